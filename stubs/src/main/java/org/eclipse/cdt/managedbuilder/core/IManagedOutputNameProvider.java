/* Stand-in for Eclipse CDT, which cannot be had here: names the outputs of a tool. */
package org.eclipse.cdt.managedbuilder.core;

import org.eclipse.core.runtime.IPath;

public interface IManagedOutputNameProvider {
	IPath[] getOutputNames(ITool tool, IPath[] primaryInputNames);
}
