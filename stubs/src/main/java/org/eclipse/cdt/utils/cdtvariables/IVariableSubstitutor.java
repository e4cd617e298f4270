/* Stand-in for Eclipse CDT, which cannot be had here: handed to option command generators. */
package org.eclipse.cdt.utils.cdtvariables;

public interface IVariableSubstitutor {
}
