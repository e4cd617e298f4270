/* Stand-in for Eclipse CDT, which cannot be had here: the error of macro resolution. */
package org.eclipse.cdt.core.cdtvariables;

public class CdtVariableException extends Exception {
	private static final long serialVersionUID = 1L;

	public CdtVariableException(String message) {
		super(message);
	}
}
