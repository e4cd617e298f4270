/* Stand-in for Eclipse CDT, which cannot be had here: the provider handed to environment suppliers. */
package org.eclipse.cdt.managedbuilder.envvar;

public interface IEnvironmentVariableProvider {
}
