/*
 * Returns the workspace-level language settings provider registered under the built-in specs
 * detector id, passed through getRawProvider to get the underlying provider.
 */
package com.cyralix.mbs.arm;

import org.eclipse.cdt.core.language.settings.providers.ILanguageSettingsProvider;
import org.eclipse.cdt.core.language.settings.providers.LanguageSettingsManager;

public class SpecsProvider {

	private static final String PROVIDER_ID = "com.cyralix.mbs.arm.provider.GCCBuiltinSpecsDetector";
	
	public static ILanguageSettingsProvider getProvider() {
		ILanguageSettingsProvider p = LanguageSettingsManager.getWorkspaceProvider(PROVIDER_ID);
		return LanguageSettingsManager.getRawProvider(p);
	}
}
