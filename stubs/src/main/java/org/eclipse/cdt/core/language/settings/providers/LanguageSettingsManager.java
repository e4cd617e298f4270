/* Stand-in for Eclipse CDT, which cannot be had here: the language settings providers that plug-ins
 * register in plugin.xml, by id. The built-in specs detector a registration names is not run. */
package org.eclipse.cdt.core.language.settings.providers;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LanguageSettingsManager {
	private static final Map<String, ILanguageSettingsProvider> providers = new HashMap<>();

	public static void setWorkspaceProviders(List<ILanguageSettingsProvider> workspaceProviders) {
		workspaceProviders.forEach(p -> providers.put(p.getId(), p));
	}

	public static ILanguageSettingsProvider getWorkspaceProvider(String id) {
		return providers.get(id);
	}

	public static ILanguageSettingsProvider getRawProvider(ILanguageSettingsProvider provider) {
		return provider;
	}
}
