/*
 * Returns the workspace-level language settings provider registered under PROVIDER_ID, unwrapped
 * by LanguageSettingsManager.getRawProvider so callers reach the underlying provider object.
 */
package com.cyralix.mbs.riscv;

import org.eclipse.cdt.core.language.settings.providers.ILanguageSettingsProvider;
import org.eclipse.cdt.core.language.settings.providers.LanguageSettingsManager;

public class SpecsProvider{

	private static String PROVIDER_ID = "com.cyralix.mbs.riscv.provider.GCCBuiltinSpecsDetector";

	public static ILanguageSettingsProvider getProvider() {
		ILanguageSettingsProvider p = LanguageSettingsManager.getWorkspaceProvider(PROVIDER_ID);
		return LanguageSettingsManager.getRawProvider(p);
	}

}
