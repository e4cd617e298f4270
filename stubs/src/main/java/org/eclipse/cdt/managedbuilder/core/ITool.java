/* Stand-in for Eclipse CDT, which cannot be had here: a tool of a toolchain. */
package org.eclipse.cdt.managedbuilder.core;

public interface ITool extends IHoldsOptions {
	/** The toolchain that holds the tool. */
	IBuildObject getParent();
}
