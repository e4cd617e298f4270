/* Stand-in for Eclipse CDT, which cannot be had here: the description of a configuration. */
package org.eclipse.cdt.core.settings.model;

public interface ICConfigurationDescription {
}
