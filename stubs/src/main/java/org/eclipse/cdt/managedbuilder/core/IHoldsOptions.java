/* Stand-in for Eclipse CDT, which cannot be had here: a toolchain or tool that holds options. */
package org.eclipse.cdt.managedbuilder.core;

public interface IHoldsOptions extends IBuildObject {
	IOption[] getOptions();

	/** Searches this holder's options, then those of its superclass. */
	IOption getOptionById(String id);

	/** Finds an option whose own id or any id up its superClass chain equals id. */
	IOption getOptionBySuperClassId(String id);

	/** The option of this holder that is, or derives from, option. */
	IOption getOptionToSet(IOption option, boolean adjustExtension) throws BuildException;
}
