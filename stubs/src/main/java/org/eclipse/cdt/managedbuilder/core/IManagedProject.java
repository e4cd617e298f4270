/* Stand-in for Eclipse CDT, which cannot be had here: the build model of a project. */
package org.eclipse.cdt.managedbuilder.core;

import org.eclipse.core.resources.IResource;

public interface IManagedProject {
	IResource getOwner();
}
