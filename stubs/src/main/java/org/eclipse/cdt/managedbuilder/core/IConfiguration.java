/* Stand-in for Eclipse CDT, which cannot be had here: a build configuration such as Debug. */
package org.eclipse.cdt.managedbuilder.core;

public interface IConfiguration extends IBuildObject {
	IToolChain getToolChain();

	IOption setOption(IHoldsOptions holder, IOption option, String value) throws BuildException;

	IOption setOption(IHoldsOptions holder, IOption option, String[] value) throws BuildException;

	ITool[] getToolsBySuperClassId(String id);

	/** The tool that builds the configuration's artifact. */
	ITool calculateTargetTool();

	IManagedProject getManagedProject();
}
