/* Stand-in for Eclipse CDT, which cannot be had here: a build macro and its value. */
package org.eclipse.cdt.managedbuilder.macros;

public interface IBuildMacro {
	int VALUE_TEXT = 1;

	String getStringValue();
}
