/* Stand-in for Eclipse CDT, which cannot be had here: an option of a toolchain or tool. */
package org.eclipse.cdt.managedbuilder.core;

public interface IOption extends IBuildObject {
	int BOOLEAN = 0;
	int ENUMERATED = 1;
	int STRING = 2;
	int STRING_LIST = 3;
	int INCLUDE_PATH = 4;
	int PREPROCESSOR_SYMBOLS = 5;
	int LIBRARY_PATHS = 9;

	int getValueType() throws BuildException;

	Object getValue();

	/** A string option's value, or the selected value id of an enumerated option. */
	String getStringValue() throws BuildException;

	boolean getBooleanValue() throws BuildException;

	String[] getStringListValue() throws BuildException;

	String[] getIncludePaths() throws BuildException;

	String[] getDefinedSymbols() throws BuildException;

	String[] getLibraryPaths() throws BuildException;

	String getCommand();

	String getCommandFalse();

	String getEnumCommand(String enumId) throws BuildException;

	IOptionCategory getCategory();

	IOption getSuperClass();

	IHoldsOptions getOptionHolder();
}
