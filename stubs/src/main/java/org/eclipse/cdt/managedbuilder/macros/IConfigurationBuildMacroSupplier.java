/* Stand-in for Eclipse CDT, which cannot be had here: a toolchain's source of build macros. */
package org.eclipse.cdt.managedbuilder.macros;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;

public interface IConfigurationBuildMacroSupplier {
	IBuildMacro getMacro(String macroName, IConfiguration configuration, IBuildMacroProvider provider);

	IBuildMacro[] getMacros(IConfiguration configuration, IBuildMacroProvider provider);
}
