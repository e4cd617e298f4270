/* Stand-in for Eclipse CDT, which cannot be had here: the description of a project. */
package org.eclipse.cdt.core.settings.model;

public interface ICProjectDescription {
	ICConfigurationDescription[] getConfigurations();

	ICConfigurationDescription getActiveConfiguration();
}
