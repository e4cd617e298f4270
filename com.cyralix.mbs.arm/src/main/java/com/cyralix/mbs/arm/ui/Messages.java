/*
 * Holds localized user-interface strings for the toolchain and target property tabs, filled once
 * from a properties bundle when the class loads.
 */
package com.cyralix.mbs.arm.ui;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	/**
	 * Base name of the properties file; each key in it must match one of the field names below
	 * exactly.
	 */
	private static final String BUNDLE_NAME = "com.cyralix.mbs.arm.ui.messages"; //$NON-NLS-1$

	/**
	 * Private so the class is never instantiated and serves only as a holder of static strings.
	 */
	private Messages() {
	}

	public static String CTestToolChainPropertyTab_Information;
	public static String CTestToolChainPropertyTab_InvalidToolchainConfig;
	public static String CTestToolChainPropertyTab_Warning;
	public static String CTestToolChainPropertyTab_ToolchainPathNotExist;
	public static String CTestToolChainPropertyTab_FilesNotExist;
	public static String CTargetPropertyTab_Message;
	public static String CTargetPropertyTab_Warning;
	public static String CTargetPropertyTab_CrossSeriesSwitching;
	public static String CTargetPropertyTab_PartNoSwitched;
	public static String CTargetPropertyTab_FailedUpdateLdFile;
	public static String CTargetPropertyTab_askUpdateAllConfigurations;
	public static String CTargetPropertyTab_ldUpdateFail;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}
}
