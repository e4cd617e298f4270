/*
 * Supplies a single build environment variable, PATH, whose value PATHEnvironmentVariable builds
 * from the configuration's tool paths. Lookup by name and the full list both depend on
 * PATHEnvironmentVariable.create returning non-null.
 */
package com.cyralix.mbs.riscv;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.envvar.IBuildEnvironmentVariable;
import org.eclipse.cdt.managedbuilder.envvar.IConfigurationEnvironmentVariableSupplier;
import org.eclipse.cdt.managedbuilder.envvar.IEnvironmentVariableProvider;

public class ConfigurationEnvironmentVariableSupplier implements IConfigurationEnvironmentVariableSupplier {

	public IBuildEnvironmentVariable getVariable(String variableName, IConfiguration configuration,
			IEnvironmentVariableProvider provider) {
		// Only names accepted by isDefined are answered; even then the result is null when create
		// finds no paths to add.
		if (PATHEnvironmentVariable.isDefined(variableName))
			return PATHEnvironmentVariable.create(configuration);

		return null;
	}

	public IBuildEnvironmentVariable[] getVariables(IConfiguration configuration, IEnvironmentVariableProvider provider) {
		IBuildEnvironmentVariable path = PATHEnvironmentVariable.create(configuration);
		if (path != null)
			return new IBuildEnvironmentVariable[] { path };
		if (Activator.getInstance().isDebugging())
			System.out.println(
					"com.cyralix.mbs.riscv.ConfigurationEnvironmentVariableSupplier.getVariable(...) returns empty array. ");
		// An empty array rather than null is returned when there is no PATH to add.
		return new IBuildEnvironmentVariable[0];
	}
}
