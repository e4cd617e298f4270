/*
 * Provides localized message strings through Eclipse NLS: loading the class fills each public
 * static String field from the properties bundle named below.
 */
package com.cyralix.mbs.riscv.ui;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
    private static final String BUNDLE_NAME = "com.cyralix.mbs.riscv.ui.messages";
    static {
        // Fields are matched to bundle keys by exact name, so renaming a field also needs its key
        // renamed.
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    public static String CTestToolChainPropertyTab_ToolchainPathNotExist;
    public static String CTestToolChainPropertyTab_FilesNotExist;
    public static String CTestToolChainPropertyTab_Information;
    public static String CTestToolChainPropertyTab_InvalidToolchainConfig;
    public static String CTestToolChainPropertyTab_Warning;

    public static String CTargetPropertyTab_Message;
    public static String CTargetPropertyTab_Warning;
    public static String CTargetPropertyTab_CrossSeriesSwitching;
    public static String CTargetPropertyTab_PartNoSwitched;
    public static String CTargetPropertyTab_FailedUpdateLdFile;

    public static String CTargetPropertyTab_askUpdateAllConfigurations;

    /**
     * The private constructor blocks instances, since the strings are only read as static fields.
     */
    private Messages() {
    }
}
