/* Stand-in for Eclipse CDT, which cannot be had here: a language settings provider. */
package org.eclipse.cdt.core.language.settings.providers;

public interface ILanguageSettingsProvider {
	String getId();
}
