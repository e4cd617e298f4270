/* Stand-in for Eclipse CDT, which cannot be had here: the error a build-model call reports. */
package org.eclipse.cdt.managedbuilder.core;

public class BuildException extends Exception {
	private static final long serialVersionUID = 1L;

	public BuildException(String message) {
		super(message);
	}
}
