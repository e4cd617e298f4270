/* Stand-in for Eclipse CDT, which cannot be had here: a text build macro. */
package org.eclipse.cdt.managedbuilder.internal.macros;

import org.eclipse.cdt.managedbuilder.macros.IBuildMacro;

public class BuildMacro implements IBuildMacro {
	private final String value;

	public BuildMacro(String name, int type, String value) {
		this.value = value;
	}

	public String getStringValue() {
		return value;
	}
}
