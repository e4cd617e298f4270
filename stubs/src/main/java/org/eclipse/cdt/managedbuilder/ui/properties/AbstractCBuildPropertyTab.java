/* Stand-in for Eclipse CDT, which cannot be had here: a tab of the project Properties dialog, which hands
 * it the dialog's events. */
package org.eclipse.cdt.managedbuilder.ui.properties;

import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.cdt.core.settings.model.ICResourceDescription;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.cdt.ui.newui.ICPropertyProvider;
import org.eclipse.cdt.ui.newui.ICPropertyTab;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;

public abstract class AbstractCBuildPropertyTab implements ICPropertyTab {
	protected Composite usercomp;
	protected ICPropertyProvider page;

	/** Hands the tab its page, then builds its controls if it can be shown. */
	public void createControls(Composite parent, ICPropertyProvider provider) {
		page = provider;
		if (canBeVisible()) {
			createControls(parent);
		}
	}

	public void createControls(Composite parent) {
		usercomp = new Composite(parent, SWT.NONE);
		usercomp.setLayoutData(new GridData(GridData.FILL_BOTH));
	}

	public IConfiguration getCfg() {
		return getCfg(page.getResDesc().getConfiguration());
	}

	public IConfiguration getCfg(ICConfigurationDescription cfgd) {
		return ManagedBuildManager.getConfigurationForDescription(cfgd);
	}

	public void handleTabEvent(int kind, Object data) {
		if (!canBeVisible()) {
			return;
		}
		switch (kind) {
		case OK:
			performOK();
			break;
		case APPLY:
			performApply(page.getResDesc(), (ICResourceDescription) data);
			break;
		case CANCEL:
			performCancel();
			break;
		case DEFAULTS:
			performDefaults();
			break;
		case UPDATE:
			updateData((ICResourceDescription) data);
			break;
		// Other kinds, such as VISIBLE and DISPOSE, do nothing in this stub, unlike CDT, which
		// shows or hides the tab's controls and disposes of them.
		default:
		}
	}

	public boolean canBeVisible() {
		return true;
	}

	public boolean canSupportMultiCfg() {
		return false;
	}

	protected abstract void performApply(ICResourceDescription src, ICResourceDescription dst);

	protected abstract void performDefaults();

	protected abstract void updateData(ICResourceDescription cfg);

	protected abstract void updateButtons();

	protected void performOK() {
	}

	protected void performCancel() {
	}
}
