/* Stand-in for Eclipse CDT, which cannot be had here: a tab of the project Properties dialog. */
package org.eclipse.cdt.ui.newui;

public interface ICPropertyTab {
	int OK = 0;
	int APPLY = 1;
	int CANCEL = 2;
	int DEFAULTS = 3;
	int UPDATE = 222;

	void handleTabEvent(int kind, Object data);

	boolean canBeVisible();
}
