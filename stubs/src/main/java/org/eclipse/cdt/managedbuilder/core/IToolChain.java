/* Stand-in for Eclipse CDT, which cannot be had here: a toolchain of a configuration. */
package org.eclipse.cdt.managedbuilder.core;

public interface IToolChain extends IHoldsOptions {
	ITool[] getToolsBySuperClassId(String id);

	IOutputType[] getSecondaryOutputs();

	/** Output type ids separated by ';'. */
	void setSecondaryOutputs(String ids);
}
