/*
 * Builds a CDT build-property tab for RISC-V managed-build configurations where the user picks a
 * toolchain name, prefix, toolchain directory and build-tool directory. createControls lays out
 * the widgets and fills them first from the configuration's options and then, for any field still
 * empty, from project preferences. On apply or OK, updateConfig checks that the prefixed gcc,
 * objcopy, objdump and size files exist in the chosen directory, then writes the name, paths,
 * prefix and command names into the toolchain options; the preferences and the debugger path in
 * the project's launch configuration are updated only when that succeeds. Afterwards the
 * linker-parameter string in a hidden compiler option is synced with the link-file preferences.
 * The three toolchain widgets are static, so every instance and the static accessors share the
 * most recently created controls.
 */
package com.cyralix.mbs.riscv.ui;

import com.cyralix.mbs.riscv.Activator;
import com.cyralix.mbs.riscv.Option;
import com.cyralix.mbs.riscv.ToolchainDefinition;
import com.cyralix.utils.ProjectUtils;
import com.cyralix.utils.preferences.EclipsePreferences;
import com.cyralix.venustool.TargetOSInfo;
import com.cyralix.venustool.baseinfo.MCUSeletorInfo;
import com.cyralix.venustool.mcuxmlinfo.McuFactory;

import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.cdt.core.settings.model.ICResourceDescription;
import org.eclipse.cdt.managedbuilder.core.BuildException;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IOption;
import org.eclipse.cdt.managedbuilder.core.ITool;
import org.eclipse.cdt.managedbuilder.core.IToolChain;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.cdt.managedbuilder.ui.properties.AbstractCBuildPropertyTab;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.launchbar.core.ILaunchBarManager;
import org.eclipse.launchbar.core.ILaunchDescriptor;
import org.eclipse.launchbar.core.target.ILaunchTarget;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Visible only for configurations whose toolchain base id starts with TOOLCHAIN_ID plus a dot (see
 * canBeVisible), and it accepts several configurations at once.
 */
public class CTestToolChainPropertyTab extends AbstractCBuildPropertyTab {

	/**
	 * Superclass id used to find the C compiler tools whose options carry the linker parameters
	 * and memory layout values.
	 */
	private final String TOOL_CCOMPILER_ID = "com.cyralix.mbs.riscv.tool.CCompiler"; //$NON-NLS-1$
	/**
	 * Prefix matched against the configuration's toolchain base id in isThisPlugin.
	 */
	private final String TOOLCHAIN_ID = "com.cyralix.mbs.riscv.toolChain"; //$NON-NLS-1$

	/**
	 * Static, so the accessors below and every tab instance see the widgets made by the latest
	 * createControls call; they are null until that call has run, so the static setters and
	 * getters need it to have happened first.
	 */
	private static Combo combotoolchainName;
	private static Text TextToolChainPrefix;
	private static Text TextToolChainPath;
	/**
	 * Instance field, unlike the three widgets above, so it is reachable only through this tab.
	 */
	private Text TextBuildToolPath;

	/**
	 * Project-scoped preference store taken from the activator in the constructor; it supplies
	 * values for empty fields and mirrors the link-file and memory values.
	 */
	private EclipsePreferences projPreferences;
	/**
	 * Configuration shown when the controls were built; performOK writes to it, and
	 * updateControlsForConfig replaces it once a known toolchain name is found.
	 */
	private IConfiguration fConfig;
	private IConfiguration fLastUpdatedConfig;
	private IProject project;
	/**
	 * Core keys passed to McuFactory to look up default toolchain paths and the default prefix.
	 */
	private String RISCVCore = "RISCV"; //$NON-NLS-1$
	private String NucleiRISCVCore = "NUCLEIRISCV"; //$NON-NLS-1$

	/**
	 * Replaces the whole list with one entry and selects it, so afterwards the combo offers only
	 * that name.
	 */
	static public void setCombotoolchainName(String _combotoolchainName) {
		combotoolchainName.removeAll();
		combotoolchainName.add(_combotoolchainName);
		combotoolchainName.select(0);
	}

	static public void setTextToolChainPrefix(String _TextToolChainPrefix) {
		TextToolChainPrefix.setText(_TextToolChainPrefix);
	}

	static public void setTextToolChainPath(String _TextToolChainPath) {
		TextToolChainPath.setText(_TextToolChainPath);
	}

	static public String getCombotoolchainName() {
		return combotoolchainName.getText();
	}

	static public String getTextToolChainPrefix() {
		return TextToolChainPrefix.getText();
	}

	static public String getTextToolChainPath() {
		return TextToolChainPath.getText();
	}

	/**
	 * Only the preference store is captured here; the configuration and project are read later in
	 * createControls from the page.
	 */
	public CTestToolChainPropertyTab() {
		projPreferences = Activator.getInstance().getProjectPreferences();
		Activator.setFieldEditorParent(null);
	}

	/**
	 * Builds a three-column grid in which each row is a label followed by a widget spanning two
	 * columns or by a text field plus a Browse button. Widgets take grid cells in creation order,
	 * so the build-tool Browse button, created after the first listener, still fills the last cell
	 * of the fourth row.
	 */
	@Override
	public void createControls(Composite parent) {
		super.createControls(parent);
		fConfig = getCfg();
		project = page.getProject();
		// layout of the page
		GridLayout layout = new GridLayout();
		layout.numColumns = 3;
		usercomp.setLayout(layout);
		GridData layoutData = new GridData(GridData.FILL_HORIZONTAL);
		usercomp.setLayoutData(layoutData);

		// toolchainName
		Label LbltoolchainName = new Label(usercomp, SWT.NONE);
		LbltoolchainName.setText("Toolchain name: "); //$NON-NLS-1$
		// Combo
		combotoolchainName = new Combo(usercomp, SWT.READ_ONLY | SWT.BORDER);
		// With no stored toolchain name the combo lists every known definition and selects the
		// default one; with a stored name it holds just that name at index 0, and the read-only
		// combo then offers no other choice.
		String targetToolchainName = Option.getOptionStringValue(fConfig, Option.OPTIONID_TOOLCHAIN_NAME);
		if (targetToolchainName == null) {
			for (ToolchainDefinition tempToolchain : ToolchainDefinition.getToolchainList()) {
				combotoolchainName.add(tempToolchain.getToolchainName());
			}
			combotoolchainName.select(ToolchainDefinition.getToolchainDefaultIndex());
		} else {
			combotoolchainName.add(targetToolchainName);
			combotoolchainName.select(0);
		}

		layoutData = new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1);
		combotoolchainName.setLayoutData(layoutData);

		// toolchainPrefix
		Label LbltoolchainPrefix = new Label(usercomp, SWT.NONE);
		LbltoolchainPrefix.setText("Toolchain Prefix: "); //$NON-NLS-1$
		TextToolChainPrefix = new Text(usercomp, SWT.BORDER | SWT.SINGLE);
		layoutData = new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1);
		TextToolChainPrefix.setLayoutData(layoutData);
		TextToolChainPrefix.setEditable(true);

		// toolchainPath
		Label label = new Label(usercomp, SWT.NONE);
		label.setText("ToolChain Path:"); //$NON-NLS-1$
		TextToolChainPath = new Text(usercomp, SWT.BORDER | SWT.SINGLE);

		layoutData = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		TextToolChainPath.setLayoutData(layoutData);

		Button button = new Button(usercomp, SWT.NONE);
		button.setText("Browse"); //$NON-NLS-1$
		layoutData = new GridData(SWT.LEFT, SWT.TOP, false, false, 1, 1);
		button.setLayoutData(layoutData);

		// Build Tool Path
		Label buildLabel = new Label(usercomp, SWT.NONE);
		buildLabel.setText("Build Tool Path:"); //$NON-NLS-1$

		TextBuildToolPath = new Text(usercomp, SWT.BORDER | SWT.SINGLE);
		layoutData = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		TextBuildToolPath.setLayoutData(layoutData);

		// Fills the fields from the configuration options, then from project preferences for any
		// field still empty; it changes nothing for a foreign toolchain or a configuration without
		// a toolchain name.
		updateControlsForConfig(fConfig);

		// Use directory browse panel
		button.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}

			@Override
			public void widgetSelected(SelectionEvent e) {
				DirectoryDialog dirDialog = new DirectoryDialog(usercomp.getShell(), SWT.APPLICATION_MODAL);

				// The dialog opens at the form of the current path text returned by
				// Option.getAbsolutePath.
				String ToolChainPath = TextToolChainPath.getText();
				ToolChainPath = Option.getAbsolutePath(ToolChainPath);
				dirDialog.setFilterPath(ToolChainPath);
				String browsedDirectory = dirDialog.open();
				if (browsedDirectory == null) {
					return; // OK button not pressed
				}

				// The chosen folder is kept only if the current prefix's tool files exist there;
				// otherwise checkToolchainFileExists has already shown a warning and the field
				// keeps its old text.
				if (checkToolchainFileExists(browsedDirectory, TextToolChainPrefix.getText())) {
					// Update the path field
					TextToolChainPath.setText(browsedDirectory);
				}

			}
		});

		// Use directory browse panel
		Button buildbutton = new Button(usercomp, SWT.NONE);
		buildbutton.setText("Browse"); //$NON-NLS-1$
		buildbutton.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}

			@Override
			public void widgetSelected(SelectionEvent e) {
				DirectoryDialog dirDialog = new DirectoryDialog(usercomp.getShell(), SWT.APPLICATION_MODAL);
				// Unlike the toolchain Browse button, the chosen build-tool folder is taken
				// without checking its contents.
				String BuildToolPath = TextBuildToolPath.getText();
				BuildToolPath = Option.getAbsolutePath(BuildToolPath);
				dirDialog.setFilterPath(BuildToolPath);
				String browsedDirectory = dirDialog.open();
				if (browsedDirectory == null) {
					return;
				}
				TextBuildToolPath.setText(browsedDirectory);
			}
		});
		layoutData = new GridData(SWT.LEFT, SWT.TOP, false, false, 1, 1);
		buildbutton.setLayoutData(layoutData);
	}

	/**
	 * Any exception thrown while the superclass handles a tab event is swallowed, so a failing
	 * event does not propagate out of the tab.
	 */
	@Override
	public void handleTabEvent(int kind, Object data) {
		try {
			super.handleTabEvent(kind, data);
		} catch (Exception e) {
		}
	}

	/**
	 * Whether the tab is visible for the resource
	 *
	 * @return <code>true</code> only for configurations using this plugin's toolchain
	 */
	@Override
	public boolean canBeVisible() {
		if (!isThisPlugin()) {
			return false;
		}
		return true;
	}

	/**
	 * Updates the source configuration and then the destination; a false from either, meaning a
	 * failed path check or an unknown toolchain, ends the apply before preferences or build info
	 * are touched. A BuildException is only printed, and the apply then continues.
	 */
	@Override
	protected void performApply(ICResourceDescription src, ICResourceDescription dst) {
		try {
			if (!updateConfig(getCfg(src.getConfiguration()))) {
				return;
			}
			if (!updateConfig(getCfg(dst.getConfiguration()))) {
				return;
			}
		} catch (BuildException e) {
			e.printStackTrace();
		}

		// Preferences and the debugger path are written only after both configurations have passed
		// updateConfig.
		updatePreferences();

		// Persists the changed toolchain options in the project's managed build info.
		ManagedBuildManager.saveBuildInfo(project, true);

		// The first call syncs the hidden linker string and the link-file preferences; it runs a
		// second time only when checkLinkFileUpdateNeeded finds that a code or RAM base or size
		// differs from what the preferences held.
		UpdataTemplateLdParameters();
		if (checkLinkFileUpdateNeeded(getCfg())) {
			if (!UpdataTemplateLdParameters()) {
				return;
			}
		}

	}

	@Override
	protected void performDefaults() {
	}

	@Override
	protected void updateData(ICResourceDescription cfg) {
	}

	@Override
	protected void updateButtons() {
	}

	@Override
	public boolean canSupportMultiCfg() {
		return true;
	}

	/**
	 * Update the configuration to follow the user's choices
	 *
	 * @param srcConfig
	 *            the configuration to update
	 * @throws BuildException
	 */
	private boolean updateConfig(IConfiguration srcConfig) throws BuildException {
		// The toolchain name and build-tool path options are written before the directory check,
		// so they stay set even when this method later returns false.
		IToolChain toolchain = srcConfig.getToolChain();
		IOption option;

		// Target Toolchain name
		String ToolChainName;
		ToolChainName = combotoolchainName.getText();
		option = toolchain.getOptionById(Option.OPTIONID_TOOLCHAIN_NAME);
		srcConfig.setOption(toolchain, option, ToolChainName);

		// BuildTool's Path
		String BuildToolPath;
		BuildToolPath = TextBuildToolPath.getText();
		IOption buildToolPathOption = toolchain.getOptionById(Option.OPTIONID_BUILDTOOL_PATH);
		srcConfig.setOption(toolchain, buildToolPathOption, BuildToolPath);

		// Toolchain path
		String ToolChainPath = TextToolChainPath.getText();
		// A path equal to one of the four default toolchain paths is resolved through
		// Option.getAbsolutePath before checking; any other text is checked exactly as typed, and
		// in both cases the typed text is what gets stored.
		String AbsolutePath = ToolChainPath;
		if (ToolChainPath.equals(McuFactory.getDefaultToolChainPath(RISCVCore, "STDRISCVGCC")) //$NON-NLS-1$
				|| ToolChainPath
						.equals(McuFactory.getDefaultToolChainPath(RISCVCore, "STDRISCVGCC15.2.0")) //$NON-NLS-1$
				|| ToolChainPath
						.equals(McuFactory.getDefaultToolChainPath(NucleiRISCVCore, "NUCLEIRISCVGCC")) //$NON-NLS-1$
				|| ToolChainPath
						.equals(McuFactory.getDefaultToolChainPath(NucleiRISCVCore, "NUCLEIGCC10.2.0"))) { //$NON-NLS-1$
			AbsolutePath = Option.getAbsolutePath(ToolChainPath);
		}
		// On a failed check the fields and the path option are reset to defaults for the project's
		// part number and false is returned, so the caller skips saving preferences.
		if (!checkToolchainFileExists(AbsolutePath, TextToolChainPrefix.getText())) {
			MessageDialog.openInformation(Display.getCurrent().getActiveShell(),
					Messages.CTestToolChainPropertyTab_Information,
					Messages.CTestToolChainPropertyTab_InvalidToolchainConfig);
			TextToolChainPrefix.setText(McuFactory.getToolChainPrefix(RISCVCore));
			IOption PartNumbetOption = toolchain.getOptionBySuperClassId(Option.OPTIONID_TARGETMCU_PARTNO);
			String partnumberString = PartNumbetOption.getStringValue();
			MCUSeletorInfo MCUSeletorInfoObj;
			// The first argument of the selector lookup is 1 when the project's GDC list is empty
			// and 0 otherwise.
			if (ProjectUtils.getGDCList(project).size() == 0) {
				MCUSeletorInfoObj = McuFactory.getSeletorInfoByPartNo(1, partnumberString);
			} else {
				MCUSeletorInfoObj = McuFactory.getSeletorInfoByPartNo(0, partnumberString);
			}
			String GCCVersion = MCUSeletorInfoObj.getGCCVersion();
			// A part with no GCC version falls back to the STDRISCVGCC15.2.0 default path.
			if (GCCVersion.equals("")) { //$NON-NLS-1$
				GCCVersion = "STDRISCVGCC15.2.0"; //$NON-NLS-1$
			}
			TextToolChainPath.setText(McuFactory.getDefaultToolChainPath(RISCVCore, GCCVersion));
			IOption toolchainPathOption = toolchain.getOptionById(Option.OPTIONID_TOOLCHAIN_PATH);
			srcConfig.setOption(toolchain, toolchainPathOption,
					McuFactory.getDefaultToolChainPath(RISCVCore, GCCVersion));
			// For the MCU RISC-V GCC toolchain the prefix, the path field and the path option are
			// set again from the NUCLEIGCC10.2.0 default of the NucleiRISCVCore key, replacing the
			// values written just above.
			if (ToolChainName.equals("MCU RISC-V GCC")) { //$NON-NLS-1$
				TextToolChainPrefix.setText("riscv-nuclei-elf-"); //$NON-NLS-1$
				TextToolChainPath.setText(McuFactory.getDefaultToolChainPath(NucleiRISCVCore, "NUCLEIGCC10.2.0")); //$NON-NLS-1$
				srcConfig.setOption(toolchain, toolchainPathOption,McuFactory.getDefaultToolChainPath(NucleiRISCVCore, "NUCLEIGCC10.2.0")); //$NON-NLS-1$
			}
			return false;
		} else {
			IOption toolchainPathOption = toolchain.getOptionById(Option.OPTIONID_TOOLCHAIN_PATH);
			srcConfig.setOption(toolchain, toolchainPathOption, ToolChainPath);
		}

		// The typed prefix is stored in the matching ToolchainDefinition first, so the prefix and
		// each command name read back from it below reflect the user's entry; every value is
		// trimmed before it goes into its option.
		try {
			int index = ToolchainDefinition.getToolchainIndex(ToolChainName);
			ToolchainDefinition targetToolchain = ToolchainDefinition.getToolchain(index);

			String ToolchainPrefix = TextToolChainPrefix.getText();
			targetToolchain.updateToolchainPrefix(ToolchainPrefix.trim());
			// Reset Toolchain Prefix, Commander's name
			option = toolchain.getOptionById(Option.OPTIONID_TOOLCHAIN_PREFIX);
			srcConfig.setOption(toolchain, option, targetToolchain.getToolchainPrefix().trim());

			option = toolchain.getOptionById(Option.OPTIONID_TOOLCHAIN_C);
			srcConfig.setOption(toolchain, option, targetToolchain.getCCommander().trim());

			option = toolchain.getOptionById(Option.OPTIONID_TOOLCHAIN_CPP);
			srcConfig.setOption(toolchain, option, targetToolchain.getCPPCommander().trim());

			option = toolchain.getOptionById(Option.OPTIONID_TOOLCHAIN_RM);
			srcConfig.setOption(toolchain, option, targetToolchain.getRmCommander().trim());

			option = toolchain.getOptionById(Option.OPTIONID_TOOLCHAIN_MAKE);
			srcConfig.setOption(toolchain, option, targetToolchain.getMakeCommander().trim());

			option = toolchain.getOptionById(Option.OPTIONID_TOOLCHAIN_OBJCOPY);
			srcConfig.setOption(toolchain, option, targetToolchain.getObjcopyCommander().trim());

			option = toolchain.getOptionById(Option.OPTIONID_TOOLCHAIN_OBJDUMP);
			srcConfig.setOption(toolchain, option, targetToolchain.getObjdumpCommander().trim());

			option = toolchain.getOptionById(Option.OPTIONID_TOOLCHAIN_SIZE);
			srcConfig.setOption(toolchain, option, targetToolchain.getSizeCommander().trim());

			option = toolchain.getOptionById(Option.OPTIONID_TOOLCHAIN_AR);
			srcConfig.setOption(toolchain, option, targetToolchain.getArchiverCommander().trim());

		} catch (IndexOutOfBoundsException e) {
			Activator.log("CTestToolChainPropertyTab.updateConfig():" + ToolChainName + " not found."); //$NON-NLS-1$ //$NON-NLS-2$
			System.out.println("com.cyralix.mbs.riscv" + "CTestToolChainPropertyTab.updateConfig():" + ToolChainName //$NON-NLS-1$ //$NON-NLS-2$
					+ " not found."); //$NON-NLS-1$
			return false;
		}
		return true;
	}

	/**
	 * Returns false and shows a warning when the folder is missing or when any of the prefixed
	 * gcc, objcopy, objdump and size files is absent. For example, on Linux with prefix abc- it
	 * checks P/abc-gcc, P/abc-objcopy, P/abc-objdump and P/abc-size; if the first and last are
	 * missing, one dialog lists "abc-gcc," and "abc-size," each on its own line. On Windows the
	 * names end in .exe; on any other system the list stays empty, so only the folder test
	 * applies.
	 */
	private boolean checkToolchainFileExists(String ToolChainPath, String ToolChainPrefix) {
		File folder = new File(ToolChainPath);
		if (!folder.exists() && !folder.isDirectory()) {
			MessageDialog.openInformation(Display.getCurrent().getActiveShell(),
					Messages.CTestToolChainPropertyTab_Warning,
					MessageFormat.format(Messages.CTestToolChainPropertyTab_ToolchainPathNotExist, ToolChainPath));
			return false;
		}

		List<String> toolchainList = new ArrayList<>();
		if (TargetOSInfo.isWindows()) {
			toolchainList.add(ToolChainPrefix + "gcc.exe"); //$NON-NLS-1$
			toolchainList.add(ToolChainPrefix + "objcopy.exe"); //$NON-NLS-1$
			toolchainList.add(ToolChainPrefix + "objdump.exe"); //$NON-NLS-1$
			toolchainList.add(ToolChainPrefix + "size.exe"); //$NON-NLS-1$
		} else if (TargetOSInfo.isLinux()) {
			toolchainList.add(ToolChainPrefix + "gcc"); //$NON-NLS-1$
			toolchainList.add(ToolChainPrefix + "objcopy"); //$NON-NLS-1$
			toolchainList.add(ToolChainPrefix + "objdump"); //$NON-NLS-1$
			toolchainList.add(ToolChainPrefix + "size"); //$NON-NLS-1$
		}

		boolean result = true;
		String Tips = ""; //$NON-NLS-1$
		for (int i = 0; i < toolchainList.size(); i++) {
			File file = new File(ToolChainPath + File.separator + toolchainList.get(i));
			if (!file.exists()) {
				Tips += toolchainList.get(i) + "," + System.lineSeparator(); //$NON-NLS-1$
				result = false;
			}
		}
		if (!result) {
			MessageDialog.openInformation(Display.getCurrent().getActiveShell(),
					Messages.CTestToolChainPropertyTab_Warning,
					MessageFormat.format(Messages.CTestToolChainPropertyTab_FilesNotExist, Tips));
			return false;
		}

		return true;
	}

	/**
	 * Syncs the hidden C compiler option with the link-file preferences in one direction, chosen
	 * by whether the stored link-file source path is empty: when it is empty the option is parsed
	 * and its fields copied into the preferences, otherwise the option is rebuilt from the
	 * preferences. Returns false when the option value is too short to parse or cannot be read;
	 * tools without the hidden option are skipped.
	 */
	private Boolean UpdataTemplateLdParameters() {
		// Configure LD options
		IToolChain toolchain = getCfg().getToolChain();
		ITool[] OtherTools = toolchain.getToolsBySuperClassId(TOOL_CCOMPILER_ID);
		if (OtherTools != null) {
			for (ITool tool : OtherTools) {
				IOption option = tool.getOptionBySuperClassId(Option.OPTIONID_CCOMPILER_HIDE);
				if (option != null) {
					final String sepStr = "^"; //$NON-NLS-1$
					if (projPreferences.getLinkFileSrcPath(project).isEmpty()) {
						try {
							String valueStr = option.getStringValue();
							// An empty value is first given a default string by UpdataParameters,
							// but valueStr still holds the empty text read above, so the split
							// below yields a single field and this call returns false.
							if (valueStr.equals("")) { //$NON-NLS-1$
								UpdataParameters();
							}
							// The hidden option holds 17 fields joined by '^'. The caret is
							// escaped because split takes a regular expression. The limit -1
							// keeps trailing empty fields, so all 17 elements are there.
							String[] ldinfoArray = valueStr.split("\\" + sepStr, -1); //$NON-NLS-1$
							int size = ldinfoArray.length;
							// A value with eight or fewer fields is rejected before any field is
							// read by index.
							if (size <= 8) {
								return false;
							}

							int arrayIndex = 0;

							String oldPath = ldinfoArray[arrayIndex++];
							String newPath = ldinfoArray[arrayIndex++];

							final String estack = ldinfoArray[arrayIndex++];
							final String MinStackSize = ldinfoArray[arrayIndex++];

							final String flashOrigin = ldinfoArray[arrayIndex++];
							final String flashLength = ldinfoArray[arrayIndex++];

							final String ramOrigin = ldinfoArray[arrayIndex++];
							final String ramLength = ldinfoArray[arrayIndex++];
							final String codeLocation = ldinfoArray[arrayIndex++];

							String flashBaseInFlash = ldinfoArray[arrayIndex++];
							String flashSizeInFlash = ldinfoArray[arrayIndex++];
							String ramBaseInFlash = ldinfoArray[arrayIndex++];
							String ramSizeInFlash = ldinfoArray[arrayIndex++];

							String flashBaseInRam = ldinfoArray[arrayIndex++];
							String flashSizeInRam = ldinfoArray[arrayIndex++];
							String ramBaseInRam = ldinfoArray[arrayIndex++];
							String ramSizeInRam = ldinfoArray[arrayIndex++];

							// Each field goes to its own preference key, and the single flush at
							// the end writes them all for the project.
							projPreferences.putLinkFileSrcPath(oldPath, project);
							projPreferences.putLinkFileTargetPath(newPath, project);
							projPreferences.putLinkFileCodeLoaction(codeLocation, project);
							projPreferences.putLinkFileRamLength(ramLength, project);
							projPreferences.putLinkFileRamOrigin(ramOrigin, project);
							projPreferences.putLinkFileFlashlength(flashLength, project);
							projPreferences.putLinkFileFlashOrigin(flashOrigin, project);

							projPreferences.putLinkFileStacklength(MinStackSize, project);
							projPreferences.putLinkFileStackOrigin(estack, project);

							projPreferences.putFlashBaseInFlash(flashBaseInFlash, project);
							projPreferences.putFlashSizeInFlash(flashSizeInFlash, project);
							projPreferences.putRamBaseInFlash(ramBaseInFlash, project);
							projPreferences.putRamSizeInFlash(ramSizeInFlash, project);

							projPreferences.putFlashBaseInRam(flashBaseInRam, project);
							projPreferences.putFlashSizeInRam(flashSizeInRam, project);
							projPreferences.putRamBaseInRam(ramBaseInRam, project);
							projPreferences.putRamSizeInRam(ramSizeInRam, project);
							projPreferences.flush(project);

						} catch (BuildException e) {
							e.printStackTrace();
							return false;
						}
					} else {

						String oldPath = projPreferences.getLinkFileSrcPath(project);
						String newPath = projPreferences.getLinkFileTargetPath(project);
						String estack = projPreferences.getLinkFileStackOrigin(project);
						String MinStackSize = projPreferences.getLinkFileStacklength(project);

						// Flash
						String flashOrigin = projPreferences.getLinkFileFlashOrigin(project);
						String flashLength = projPreferences.getLinkFileFlashlength(project);

						// Ram
						String ramOrigin = projPreferences.getLinkFileRamOrigin(project);
						String ramLength = projPreferences.getLinkFileRamLength(project);

						String codeLocation = projPreferences.getLinkFileCodeLoaction(project);

						String flashBaseInFlash = projPreferences.getFlashBaseInFlash(project);
						String flashSizeInFlash = projPreferences.getFlashSizeInFlash(project);
						String ramBaseInFlash = projPreferences.getRamBaseInFlash(project);
						String ramSizeInFlash = projPreferences.getRamSizeInFlash(project);

						String flashBaseInRam = projPreferences.getFlashBaseInRam(project);
						String flashSizeInRam = projPreferences.getFlashSizeInRam(project);
						String ramBaseInRam = projPreferences.getRamBaseInRam(project);
						String ramSizeInRam = projPreferences.getRamSizeInRam(project);

						// The last eight fields, flash and RAM base and size for the in-flash and
						// in-RAM layouts, are joined first and appended after codeLocation, giving
						// the same seventeen-field order that the parsing branch reads by index.
						String ldorigininfo = flashBaseInFlash + sepStr + flashSizeInFlash + sepStr + ramBaseInFlash
								+ sepStr + ramSizeInFlash + sepStr + flashBaseInRam + sepStr + flashSizeInRam + sepStr
								+ ramBaseInRam + sepStr + ramSizeInRam;
						String LdInfoStr = oldPath + sepStr + newPath + sepStr + estack + sepStr + MinStackSize + sepStr
								+ flashOrigin + sepStr + flashLength + sepStr + ramOrigin + sepStr + ramLength + sepStr
								+ codeLocation + sepStr + ldorigininfo;
						// Writes the rebuilt string into the hidden option of this tool in the
						// current configuration.
						ManagedBuildManager.setOption(getCfg(), tool, option, LdInfoStr);
					}
				}
			}
		}
		return true;
	}

	/**
	 * Writes a default linker string to the hidden option of every C compiler tool, together with
	 * matching preferences. Only the stack origin has a value, read from the tool's stack-base
	 * option; the other sixteen fields are empty. With stack base S the option becomes two carets,
	 * S, then fourteen carets: seventeen fields that a split with limit -1 returns in the same
	 * order.
	 */
	private void UpdataParameters() {
		IToolChain toolchain = getCfg().getToolChain();
		ITool[] OtherTools = toolchain.getToolsBySuperClassId(TOOL_CCOMPILER_ID);
		if (OtherTools != null) {
			for (ITool tool : OtherTools) {
				final String sepStr = "^"; //$NON-NLS-1$
				String flashSizeInFlash = "";//$NON-NLS-1$
				String flashBaseInFlash = ""; //$NON-NLS-1$
				String ramBaseInFlash = ""; //$NON-NLS-1$
				String ramSizeInFlash = ""; //$NON-NLS-1$
				String flashBaseInRam = ""; //$NON-NLS-1$
				String flashSizeInRam = ""; //$NON-NLS-1$
				String ramBaseInRam = ""; //$NON-NLS-1$
				String ramSizeInRam = ""; //$NON-NLS-1$

				String oldPath = ""; //$NON-NLS-1$
				String newPath = ""; //$NON-NLS-1$
				String estack = ""; //$NON-NLS-1$
				String MinStackSize = ""; //$NON-NLS-1$
				String codeLocation = ""; //$NON-NLS-1$
				try {
					// A BuildException leaves estack empty, so the stored string is then sixteen
					// carets and nothing else.
					estack = tool.getOptionBySuperClassId(Option.OPTIONID_CCOMPILER_STACKBASE).getStringValue();
				} catch (BuildException e) {
					e.printStackTrace();
				}
				String flashOrigin = ""; //$NON-NLS-1$
				String flashLength = ""; //$NON-NLS-1$
				String ramOrigin = ""; //$NON-NLS-1$
				String ramLength = ""; //$NON-NLS-1$

				projPreferences.putLinkFileSrcPath(oldPath, project);
				projPreferences.putLinkFileTargetPath(newPath, project);
				projPreferences.putLinkFileCodeLoaction(codeLocation, project);
				projPreferences.putLinkFileRamLength(ramLength, project);
				projPreferences.putLinkFileRamOrigin(ramOrigin, project);
				projPreferences.putLinkFileFlashlength(flashLength, project);
				projPreferences.putLinkFileFlashOrigin(flashOrigin, project);
				projPreferences.putLinkFileStacklength(MinStackSize, project);
				projPreferences.putLinkFileStackOrigin(estack, project);

				projPreferences.putFlashBaseInFlash(flashBaseInFlash, project);
				projPreferences.putFlashSizeInFlash(flashSizeInFlash, project);
				projPreferences.putRamBaseInFlash(ramBaseInFlash, project);
				projPreferences.putRamSizeInFlash(ramSizeInFlash, project);

				projPreferences.putFlashBaseInRam(flashBaseInRam, project);
				projPreferences.putFlashSizeInRam(flashSizeInRam, project);
				projPreferences.putRamBaseInRam(ramBaseInRam, project);
				projPreferences.putRamSizeInRam(ramSizeInRam, project);
				// Preferences are flushed once per tool, before the option itself is written.
				projPreferences.flush(project);

				String ldorigininfo = flashBaseInFlash + sepStr + flashSizeInFlash + sepStr + ramBaseInFlash + sepStr
						+ ramSizeInFlash + sepStr + flashBaseInRam + sepStr + flashSizeInRam + sepStr + ramBaseInRam
						+ sepStr + ramSizeInRam;
				String LdInfoStr = oldPath + sepStr + newPath + sepStr + estack + sepStr + MinStackSize + sepStr
						+ flashOrigin + sepStr + flashLength + sepStr + ramOrigin + sepStr + ramLength + sepStr
						+ codeLocation + sepStr + ldorigininfo;
				IOption option = tool.getOptionBySuperClassId(Option.OPTIONID_CCOMPILER_HIDE);
				if (option != null) {
					ManagedBuildManager.setOption(getCfg(), tool, option, LdInfoStr);
				}
			}
		}
	}

	/**
	 * Returns the option's trimmed value, or null when the tool lacks the option, the value is
	 * empty, or reading it throws a BuildException, which is printed. A value made only of spaces
	 * is returned as an empty string, since trimming happens after the length test.
	 */
	public String getOptionValueFromTool(ITool holderTool, String optId) {
		IOption option = holderTool.getOptionBySuperClassId(optId);
		if (option != null) {
			String sValue = null;
			try {
				sValue = option.getStringValue();
			} catch (BuildException e) {
				e.printStackTrace();
			}
			if (sValue != null && sValue.length() > 0) {
				sValue = sValue.trim();
				return sValue;
			}
		}
		return null;
	}

	/**
	 * Copies the code base, code size, RAM base and RAM size from each C compiler tool into the
	 * project preferences and reports whether any of them changed. For example, stored RAM base A
	 * and tool value B stores B and sets the flag; a later tool that also has B then compares
	 * equal, because each Target variable moves to the last value seen. A missing or empty tool
	 * value leaves its preference untouched.
	 */
	private Boolean checkLinkFileUpdateNeeded(IConfiguration configuration) {
		Boolean dirtyflag = false;
		String TargetCodeBase = projPreferences.getCodeBase(project);
		String TargetCodeSize = projPreferences.getCodeSize(project);
		String TargetRamBase = projPreferences.getRamBase(project);
		String TargetRamSize = projPreferences.getRamSize(project);
		IToolChain toolchain = configuration.getToolChain();
		ITool[] OtherTools = toolchain.getToolsBySuperClassId(TOOL_CCOMPILER_ID);
		if (OtherTools != null) {
			for (ITool tool : OtherTools) {
				String sValue = null;
				sValue = getOptionValueFromTool(tool, Option.OPTIONID_CCOMPILER_CODEBASE);
				if (sValue != null && sValue.length() > 0) {
					projPreferences.putCodeBase(sValue, project);
					projPreferences.flush(project);
					if (!sValue.equals(TargetCodeBase)) {
						dirtyflag = true;
					}
					TargetCodeBase = sValue;
				}
				sValue = getOptionValueFromTool(tool, Option.OPTIONID_CCOMPILER_CODESIZE);
				if (sValue != null && sValue.length() > 0) {
					projPreferences.putCodeSize(sValue, project);
					projPreferences.flush(project);

					if (!sValue.equals(TargetCodeSize)) {
						dirtyflag = true;
					}
					TargetCodeSize = sValue;
				}
				sValue = getOptionValueFromTool(tool, Option.OPTIONID_CCOMPILER_RAMBASE);
				if (sValue != null && sValue.length() > 0) {
					projPreferences.putRamBase(sValue, project);
					projPreferences.flush(project);

					if (!sValue.equals(TargetRamBase)) {
						dirtyflag = true;
					}
					TargetRamBase = sValue;
				}
				sValue = getOptionValueFromTool(tool, Option.OPTIONID_CCOMPILER_RAMSIZE);
				if (sValue != null && sValue.length() > 0) {
					projPreferences.putRamSize(sValue, project);
					projPreferences.flush(project);

					if (!sValue.equals(TargetRamSize)) {
						dirtyflag = true;
					}
					TargetRamSize = sValue;
				}
			}

			return dirtyflag;
		}
		return dirtyflag;
	}

	/**
	 * Same sequence as performApply, except that only fConfig is updated and the build info is not
	 * saved here.
	 */
	@Override
	protected void performOK() {
		try {
			if (!updateConfig(fConfig)) {
				return;
			}
		} catch (BuildException e) {
			e.printStackTrace();
		}

		updatePreferences();

		UpdataTemplateLdParameters();
		if (checkLinkFileUpdateNeeded(getCfg())) {
			if (!UpdataTemplateLdParameters()) {
				return;
			}
		}

	}

	/**
	 * Reads the current configuration's toolchain base id; TOOLCHAIN_ID followed by a dot and any
	 * suffix matches, while the bare id or another toolchain does not. A null configuration or any
	 * exception while reading counts as no match.
	 */
	private boolean isThisPlugin() {
		try {
			IConfiguration fConfig = getCfg();
			if (fConfig == null) {
				return false;
			}
			String toolchainId = fConfig.getToolChain().getBaseId();
			if (toolchainId.startsWith(TOOLCHAIN_ID + ".")) { //$NON-NLS-1$
				return true;
			} else {
				if (Activator.getInstance().isDebugging()) {
					System.out.println("com.cyralix.mbs.riscv" + "CTestToolChainPropertyTab.isThisPlugin() return false"); //$NON-NLS-1$ //$NON-NLS-2$
				}
				return false;
			}
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Fills the prefix field from the project's stored prefix.
	 */
	protected void updateToolChainPrefix(String toolchainName) {
		assert (this.fConfig != null);
		String toolchainPrefix = projPreferences.getToolchainPrefix(project);
		TextToolChainPrefix.setText(toolchainPrefix);
	}

	/**
	 * Fills the path field with the project's stored path for the given toolchain name.
	 */
	protected void updateToolchainPath(String toolchainName) {
		assert (this.fConfig != null);
		String toolchainPath;
		toolchainPath = projPreferences.getToolchainPath(toolchainName, project);
		TextToolChainPath.setText(toolchainPath);
	}

	/**
	 * Fills the build-tool path field from the project preferences.
	 */
	protected void updateBuildToolsPath() {
		assert (this.fConfig != null);
		String Path = projPreferences.getBuildToolsPath(project);
		TextBuildToolPath.setText(Path);
	}

	private void updateControlsForConfig(IConfiguration config) {
		if (Activator.getInstance().isDebugging()) {
			System.out.println("com.cyralix.mbs.riscv" + "CTestToolChainPropertyTab.updateControlsForConfig() for " //$NON-NLS-1$ //$NON-NLS-2$
					+ config.getName());
		}

		if (!isThisPlugin()) {
			return;
		}

		// A configuration without a toolchain name leaves every field as it is.
		String fSelectedToolchainName = Option.getOptionStringValue(config, Option.OPTIONID_TOOLCHAIN_NAME);
		if (fSelectedToolchainName == null || fSelectedToolchainName.length() <= 0) {
			return;
		}
		try {
			int index = ToolchainDefinition.getToolchainIndex(fSelectedToolchainName);
			ToolchainDefinition targetToolchain = ToolchainDefinition.getToolchain(index);

			this.fConfig = config;
			if (Activator.getInstance().isDebugging()) {
				System.out.println("arm.Toolchains.updateControlsForConfig() fConfig=" + fConfig); //$NON-NLS-1$
			}
			this.fLastUpdatedConfig = config;
			InitInformation(config);
			// A prefix of zero or one character counts as unset and is replaced from preferences;
			// the path and build-tool fields are replaced only when empty.
			if ((TextToolChainPrefix.getText().length() == 0) || (TextToolChainPrefix.getText().length() == 1)) {
				updateToolChainPrefix(targetToolchain.getToolchainPrefix().trim());
			}

			if (TextToolChainPath.getText().length() == 0) {
				updateToolchainPath(targetToolchain.getToolchainName());
			}

			if (TextBuildToolPath.getText().length() == 0) {
				updateBuildToolsPath();
			}
		} catch (IndexOutOfBoundsException e) {
			Activator.log("CTestToolChainPropertyTab.updateControlsForConfig():" + fSelectedToolchainName //$NON-NLS-1$
					+ " not found."); //$NON-NLS-1$
			System.out.println("com.cyralix.mbs.riscv" + "CTestToolChainPropertyTab.updateControlsForConfig():" //$NON-NLS-1$ //$NON-NLS-2$
					+ fSelectedToolchainName + " not found."); //$NON-NLS-1$
			return;
		}
	}

	/**
	 * Copies the name, toolchain path, prefix and build-tool path options into the controls,
	 * trimming each; a null or empty option leaves its control unchanged.
	 */
	private void InitInformation(IConfiguration srcConfig) {
		String value = null;
		value = Option.getOptionStringValue(srcConfig, Option.OPTIONID_TOOLCHAIN_NAME);
		if (value != null && value.length() > 0) {
			value = value.trim();
			// The index is into the full toolchain list; when the combo holds only the stored
			// name, an index above zero is out of range and SWT ignores it, so that entry stays
			// selected.
			combotoolchainName.select(ToolchainDefinition.getToolchainIndex(value));
		}

		// Toolchain Path
		value = Option.getOptionStringValue(srcConfig, Option.OPTIONID_TOOLCHAIN_PATH);
		if (value != null && value.length() > 0) {
			value = value.trim();
			TextToolChainPath.setText(value);
		}

		// Toolchain Prefix
		value = Option.getOptionStringValue(srcConfig, Option.OPTIONID_TOOLCHAIN_PREFIX);
		if (value != null && value.length() > 0) {
			value = value.trim();
			TextToolChainPrefix.setText(value);
		}

		// BuildTool Path
		value = Option.getOptionStringValue(srcConfig, Option.OPTIONID_BUILDTOOL_PATH);
		if (value != null && value.length() > 0) {
			value = value.trim();
			TextBuildToolPath.setText(value);
		}
	}

	/**
	 * Stores the name, prefix and paths for the project and flushes once; the toolchain path is
	 * stored under the toolchain name, so each name keeps its own path.
	 */
	private void updatePreferences() {
		String toolchainName = combotoolchainName.getText();
		projPreferences.putToolchainName(toolchainName, project);
		projPreferences.putToolchainPrefix(TextToolChainPrefix.getText(), project);
		// UpdateGDB reads the text fields directly, so its place among these writes does not
		// change the debugger path it sets.
		UpdateGDB();
		projPreferences.putToolchainPath(toolchainName, TextToolChainPath.getText(), project);
		projPreferences.putBuildToolsPath(TextBuildToolPath.getText(), project);
		projPreferences.flush(project);
	}

	/**
	 * Points the debugger entry of the project's launch configuration at the toolchain's gdb. With
	 * resolved path P and prefix riscv-nuclei-elf-, the attribute becomes P, File.separator and
	 * riscv-nuclei-elf-gdb, with ".exe" on Windows. An empty path or a failed working copy leaves the launch
	 * configuration unchanged.
	 */
	public void UpdateGDB() {
		ILaunchConfiguration launchConfig = getTargetLanuchConfiguration(project);
		if (launchConfig == null) {
			return;
		}

		ILaunchConfigurationWorkingCopy launchConfigTemp = null;
		try {
			launchConfigTemp = launchConfig.getWorkingCopy();
		} catch (CoreException e) {
			e.printStackTrace();
		}

		if (launchConfigTemp != null) {
			String value = TextToolChainPath.getText();
			if (value != null && value.length() > 0) {
				value = value.trim();
				// The path text is resolved with Option.getAbsolutePath before the separator, the
				// prefix and the gdb file name are appended.
				String AbsolutePath = Option.getAbsolutePath(value);
				launchConfigTemp.setAttribute("org.eclipse.cdt.dsf.gdb.DEBUG_NAME", //$NON-NLS-1$
						AbsolutePath + File.separator + TextToolChainPrefix.getText() + (TargetOSInfo.isWindows() ? "gdb.exe" : "gdb")); //$NON-NLS-1$
				try {
					launchConfigTemp.doSave();
				} catch (CoreException e) {
					e.printStackTrace();
				}
			}

		}

	}

	/**
	 * Prefers the active launch configuration when its project attribute matches the project name,
	 * ignoring case. Otherwise it scans every descriptor with its first target, and the last match
	 * wins. A descriptor with no target or configuration is passed over.
	 */
	public ILaunchConfiguration getTargetLanuchConfiguration(IProject project) {
		// The launch bar manager comes from the service lookup of the mbs Activator rather than
		// this plugin's Activator.
		ILaunchBarManager manager = (ILaunchBarManager) com.cyralix.mbs.Activator.getService(ILaunchBarManager.class);
		ILaunchConfiguration launchConfig = null;
		try {
			launchConfig = manager.getActiveLaunchConfiguration();
			if (launchConfig == null) {
				return launchConfig;
			}

			String projectName = launchConfig.getAttribute("org.eclipse.cdt.launch.PROJECT_ATTR", ""); //$NON-NLS-1$ //$NON-NLS-2$
			if (!projectName.equalsIgnoreCase(project.getName())) {
				launchConfig = null;
				ILaunchDescriptor[] descs = manager.getLaunchDescriptors();

				ILaunchConfiguration tmp = null;

				for (int i = 0; i < descs.length; i++) {
					ILaunchTarget[] targets = manager.getLaunchTargets(descs[i]);

					// Only the first target of each descriptor is tried; a descriptor without
					// targets yields null and is skipped.
					tmp = targets.length > 0 ? manager.getLaunchConfiguration(descs[i], targets[0]) : null;

					if (tmp == null) {
						continue;
					}
					String tmpName = tmp.getAttribute("org.eclipse.cdt.launch.PROJECT_ATTR", ""); //$NON-NLS-1$ //$NON-NLS-2$
					if (tmpName.equalsIgnoreCase(project.getName())) {
						launchConfig = tmp;
					}
				}
			}
		} catch (CoreException e) {
			// Any CoreException while reading configurations or attributes returns null, and
			// UpdateGDB then leaves the launch settings alone.
			e.printStackTrace();
			return null;
		}
		if (launchConfig != null) {
			return launchConfig;
		}
		return null;
	}
}
