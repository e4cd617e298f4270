/* Stand-in for Eclipse CDT, which cannot be had here: builds an option's command line part. */
package org.eclipse.cdt.managedbuilder.core;

import org.eclipse.cdt.utils.cdtvariables.IVariableSubstitutor;

public interface IOptionCommandGenerator {
	String generateCommand(IOption option, IVariableSubstitutor macroSubstitutor);
}
