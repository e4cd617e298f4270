package com.cyralix.mbs;

import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

/**
 * Activator of the shared managed-build plug-in; it gives the other plug-ins the services of the platform.
 */
public class Activator extends Plugin {
	public static final String PLUGIN_ID = "com.cyralix.mbs"; //$NON-NLS-1$

	private static Activator instance;
	private BundleContext context;

	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		this.context = context;
		instance = this;
	}

	public static Activator getDefault() {
		return instance;
	}

	/**
	 * The service registered under the class, or null when there is none.
	 */
	public static Object getService(Class<?> clazz) {
		ServiceReference<?> reference = instance.context.getServiceReference(clazz);
		return reference == null ? null : instance.context.getService(reference);
	}
}
