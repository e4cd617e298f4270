/* Stand-in for Eclipse CDT, which cannot be had here: a variable of the build environment. */
package org.eclipse.cdt.managedbuilder.envvar;

public interface IBuildEnvironmentVariable {
	int ENVVAR_PREPEND = 3;

	String getName();

	String getValue();

	int getOperation();

	String getDelimiter();
}
