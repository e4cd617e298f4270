/* Stand-in for Eclipse CDT, which cannot be had here: the Properties page a tab lives on. */
package org.eclipse.cdt.ui.newui;

import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.cdt.core.settings.model.ICResourceDescription;
import org.eclipse.core.resources.IProject;

public interface ICPropertyProvider {
	IProject getProject();

	ICConfigurationDescription[] getCfgsEditable();

	/** The configuration chosen on the page. */
	ICResourceDescription getResDesc();
}
