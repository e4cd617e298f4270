/* Part of the stand-in host for Eclipse CDT: the project Properties dialog. It has a configuration selector,
 * one tab per registered cPropertyTab that can be shown, all created when it opens, and Restore Defaults,
 * Apply, Cancel and OK. Apply and OK save the build settings; Cancel puts back the ones last saved. */
package stubs.host;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.cdt.core.settings.model.ICResourceDescription;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.cdt.managedbuilder.internal.core.Configuration;
import org.eclipse.cdt.managedbuilder.internal.core.ManagedProject;
import org.eclipse.cdt.managedbuilder.ui.properties.AbstractCBuildPropertyTab;
import org.eclipse.cdt.ui.newui.ICPropertyProvider;
import org.eclipse.cdt.ui.newui.ICPropertyTab;
import org.eclipse.core.resources.IProject;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;

public class PropertiesDialog implements ICPropertyProvider {
	private final ManagedProject project;
	private final Shell shell;
	private final List<AbstractCBuildPropertyTab> tabs = new ArrayList<>();
	private Configuration configuration;

	public PropertiesDialog(ManagedProject project) throws ReflectiveOperationException {
		this.project = project;
		configuration = project.getActiveConfiguration();
		shell = new Shell(Display.getDefault(), SWT.SHELL_TRIM);
		shell.setText("Properties for " + project.getOwner().getName());
		shell.setLayout(new GridLayout());
		Combo selector = new Combo(shell, SWT.READ_ONLY);
		project.getConfigurationList().forEach(c -> selector.add(c.getName()));
		selector.select(project.getConfigurationList().indexOf(configuration));
		selector.addListener(SWT.Selection, e -> {
			configuration = project.getConfigurationList().get(selector.getSelectionIndex());
			send(ICPropertyTab.UPDATE, configuration);
		});
		TabFolder folder = new TabFolder(shell, SWT.NONE);
		folder.setLayoutData(new GridData(GridData.FILL_BOTH));
		for (String[] registered : Host.tabs()) {
			AbstractCBuildPropertyTab tab = (AbstractCBuildPropertyTab) Host.newInstance(registered[0]);
			TabItem item = new TabItem(folder, SWT.NONE);
			Composite page = new Composite(folder, SWT.NONE);
			page.setLayout(new GridLayout());
			// Controls are created before canBeVisible is asked, so a hidden tab is still built
			// once, then its page and item are disposed and it never gets an event.
			tab.createControls(page, this);
			if (tab.canBeVisible()) {
				item.setText(registered[1]);
				item.setControl(page);
				tabs.add(tab);
			} else {
				item.dispose();
				page.dispose();
			}
		}
		Composite buttons = new Composite(shell, SWT.NONE);
		buttons.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));
		buttons.setLayout(new RowLayout());
		// DEFAULTS goes with null data to every tab that is shown, not only the selected one.
		button(buttons, "Restore Defaults", () -> send(ICPropertyTab.DEFAULTS, null));
		button(buttons, "Apply", () -> {
			send(ICPropertyTab.APPLY, configuration);
			ManagedBuildManager.saveBuildInfo(getProject(), true);
		});
		button(buttons, "Cancel", () -> {
			send(ICPropertyTab.CANCEL, null);
			try {
				// Cancel reloads the project's build settings from disk after the tabs are told.
				project.load();
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
			shell.close();
		});
		button(buttons, "OK", () -> {
			send(ICPropertyTab.OK, null);
			ManagedBuildManager.saveBuildInfo(getProject(), true);
			shell.close();
		});
		shell.setSize(800, 600);
		shell.open();
	}

	private static void button(Composite parent, String text, Runnable action) {
		Button button = new Button(parent, SWT.PUSH);
		button.setText(text);
		button.addListener(SWT.Selection, e -> action.run());
	}

	private void send(int kind, Object data) {
		tabs.forEach(tab -> tab.handleTabEvent(kind, data));
	}

	public Shell getShell() {
		return shell;
	}

	/** Runs the dialog until it is closed. */
	public void run() {
		while (!shell.isDisposed()) {
			if (!shell.getDisplay().readAndDispatch()) {
				shell.getDisplay().sleep();
			}
		}
	}

	public IProject getProject() {
		return project.getOwner();
	}

	public ICConfigurationDescription[] getCfgsEditable() {
		// Every configuration of the project is offered as editable.
		return project.getConfigurations();
	}

	public ICResourceDescription getResDesc() {
		return configuration;
	}
}
