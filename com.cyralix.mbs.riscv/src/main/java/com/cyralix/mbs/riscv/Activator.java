/*
 * Keeps the plug-in instance the framework starts, a preferences store named by PLUGIN_ID, and one
 * shared slot for the options page composite.
 */
package com.cyralix.mbs.riscv;

import com.cyralix.utils.preferences.EclipsePreferences;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.widgets.Composite;
import org.osgi.framework.BundleContext;

/**
 * Activator of the GD RISC-V managed-build plug-in.
 */
public class Activator extends Plugin {
	public static final String PLUGIN_ID = "com.cyralix.mbs.riscv"; //$NON-NLS-1$

	/**
	 * Null until start runs, so getInstance returns null and log cannot be called before the
	 * bundle starts.
	 */
	private static Activator instance;
	/**
	 * The composite of the options page being shown, or null when none is registered.
	 */
	private static Composite fieldEditorParent;
	private final EclipsePreferences projectPreferences = new EclipsePreferences(PLUGIN_ID);

	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		instance = this;
	}

	public static Activator getInstance() {
		return instance;
	}

	public EclipsePreferences getProjectPreferences() {
		return projectPreferences;
	}

	public static void log(String message) {
		// Always logs at INFO severity under PLUGIN_ID.
		instance.getLog().log(new Status(IStatus.INFO, PLUGIN_ID, message));
	}

	public static Composite getFieldEditorParent() {
		return fieldEditorParent;
	}

	/**
	 * Passing null clears the registered options page.
	 */
	public static void setFieldEditorParent(Composite parent) {
		fieldEditorParent = parent;
	}
}
