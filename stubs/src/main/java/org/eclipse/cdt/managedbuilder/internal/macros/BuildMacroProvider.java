/* Stand-in for Eclipse CDT, which cannot be had here: resolves ${...} in a configuration from a few
 * project macros and the toolchain's configuration macro supplier. */
package org.eclipse.cdt.managedbuilder.internal.macros;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.cdt.managedbuilder.internal.core.Configuration;
import org.eclipse.cdt.managedbuilder.macros.IBuildMacro;
import org.eclipse.cdt.managedbuilder.macros.IBuildMacroProvider;
import org.eclipse.cdt.managedbuilder.macros.IConfigurationBuildMacroSupplier;
import org.eclipse.core.resources.IProject;

public class BuildMacroProvider implements IBuildMacroProvider {
	private static final Pattern MACRO = Pattern.compile("\\$\\{([^${}]+)\\}");

	/** Macro values may hold macros themselves; they are resolved too, up to a depth of ten. */
	public String resolveValue(String value, String nonexistentMacrosValue, String listDelimiter, int contextType,
			Object contextData) {
		Configuration configuration = (Configuration) contextData;
		for (int depth = 0; depth < 10 && MACRO.matcher(value).find(); depth++) {
			Matcher matcher = MACRO.matcher(value);
			StringBuilder resolved = new StringBuilder();
			while (matcher.find()) {
				String macro = getMacroValue(matcher.group(1), configuration);
				matcher.appendReplacement(resolved,
						Matcher.quoteReplacement(macro == null ? nonexistentMacrosValue : macro));
			}
			value = matcher.appendTail(resolved).toString();
		}
		return value;
	}

	/**
	 * This stub gives the same text as resolveValue, unlike CDT, which leaves macros that make can
	 * expand as $(NAME) references.
	 */
	public String resolveValueToMakefileFormat(String value, String nonexistentMacrosValue, String listDelimiter,
			int contextType, Object contextData) {
		return resolveValue(value, nonexistentMacrosValue, listDelimiter, contextType, contextData);
	}

	private String getMacroValue(String name, Configuration configuration) {
		IProject project = configuration.getManagedProject().getOwner();
		switch (name) {
		case "ProjName":
		case "BuildArtifactFileBaseName":
			return project.getName();
		case "ProjDirPath":
			return project.getLocation().toString();
		case "ConfigName":
			return configuration.getName();
		default:
			IConfigurationBuildMacroSupplier supplier = (IConfigurationBuildMacroSupplier) configuration
					.getToolChain().newInstance("configurationMacroSupplier");
			IBuildMacro macro = supplier == null ? null : supplier.getMacro(name, configuration, this);
			return macro == null ? null : macro.getStringValue();
		}
	}
}
