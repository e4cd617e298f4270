/* Stand-in for Eclipse CDT, which cannot be had here: an output of a tool. */
package org.eclipse.cdt.managedbuilder.core;

public interface IOutputType extends IBuildObject {
}
