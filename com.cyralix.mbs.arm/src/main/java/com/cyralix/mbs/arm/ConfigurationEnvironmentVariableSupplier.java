/*
 * Supplies one PATH build environment variable per configuration, built by
 * PATHEnvironmentVariable.create. getVariable answers only names that
 * PATHEnvironmentVariable.isDefined accepts. getVariables returns the variable in a one-element
 * array, or an empty array when create gives null.
 */
package com.cyralix.mbs.arm;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.envvar.IBuildEnvironmentVariable;
import org.eclipse.cdt.managedbuilder.envvar.IConfigurationEnvironmentVariableSupplier;
import org.eclipse.cdt.managedbuilder.envvar.IEnvironmentVariableProvider;

public class ConfigurationEnvironmentVariableSupplier implements IConfigurationEnvironmentVariableSupplier {
	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.cdt.managedbuilder.envvar.IConfigurationEnvironmentVariableSupplier
	 * #getVariable(java.lang.String,
	 * org.eclipse.cdt.managedbuilder.core.IConfiguration,
	 * org.eclipse.cdt.managedbuilder.envvar.IEnvironmentVariableProvider)
	 */
	public IBuildEnvironmentVariable getVariable(String variableName, IConfiguration configuration,
			IEnvironmentVariableProvider provider) {
		// Any other name yields null from this supplier.
		if (PATHEnvironmentVariable.isDefined(variableName)) {
			return PATHEnvironmentVariable.create(configuration);
		}
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.cdt.managedbuilder.envvar.IConfigurationEnvironmentVariableSupplier
	 * #getVariables(org.eclipse.cdt.managedbuilder.core.IConfiguration,
	 * org.eclipse.cdt.managedbuilder.envvar.IEnvironmentVariableProvider)
	 */
	public IBuildEnvironmentVariable[] getVariables(IConfiguration configuration,
			IEnvironmentVariableProvider provider) {
		// The variable is built again on each call, so it follows the configuration's current
		// state.
		IBuildEnvironmentVariable path = PATHEnvironmentVariable.create(configuration);
		if (path != null) {
			return new IBuildEnvironmentVariable[] { path };
		} else {
			if (Activator.getInstance().isDebugging()) {
				System.out.println(
						"com.cyralix.mbs.arm.ConfigurationEnvironmentVariableSupplier.getVariable(...) returns empty array. "); //$NON-NLS-1$
			}
			// An empty array, not null, is returned when no PATH can be built; the message is
			// printed only when plugin debugging is on.
			return new IBuildEnvironmentVariable[0];
		}
	}
}
