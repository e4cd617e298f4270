/* Stand-in for Eclipse CDT, which cannot be had here: resolves ${...} references. */
package org.eclipse.cdt.managedbuilder.macros;

import org.eclipse.cdt.core.cdtvariables.CdtVariableException;

public interface IBuildMacroProvider {
	int CONTEXT_CONFIGURATION = 3;

	/** Macros nobody knows become nonexistentMacrosValue. */
	String resolveValue(String value, String nonexistentMacrosValue, String listDelimiter, int contextType,
			Object contextData) throws CdtVariableException;

	String resolveValueToMakefileFormat(String value, String nonexistentMacrosValue, String listDelimiter,
			int contextType, Object contextData) throws CdtVariableException;
}
