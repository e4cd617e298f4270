/*
 * Presents a project property tab for choosing a RISC-V toolchain by name, command prefix,
 * toolchain directory and build-tool directory. When the tab is built, the fields are filled from
 * the configuration's toolchain options, and any field still blank falls back to per-project
 * preferences. On OK or Apply, updateConfig checks that the directory holds the prefixed gcc,
 * objcopy, objdump and size executables, then writes the name, path and command options into the
 * managed-build configuration. updatePreferences then stores the fields and points the project's
 * launch configuration at the prefixed gdb. The linker-script parameters kept as a caret-separated
 * string in a hidden compiler option are then synchronised with the project preferences.
 */
package com.cyralix.mbs.riscv.ui;

import com.cyralix.mbs.riscv.Activator;
import com.cyralix.mbs.riscv.Option;
import com.cyralix.mbs.riscv.ToolchainDefinition;
import com.cyralix.utils.preferences.EclipsePreferences;
import com.cyralix.venustool.TargetOSInfo;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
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

public class CTestToolChainPropertyTab extends AbstractCBuildPropertyTab {
	/**
	 * Superclass id used to find the compiler tools whose options carry the memory settings and
	 * the caret-separated linker-script string.
	 */
	private static final String TOOL_CCOMPILER_ID = "com.cyralix.mbs.riscv.tool.CCompiler";
	/**
	 * isThisPlugin accepts only configurations whose toolchain base id starts with this value
	 * followed by a dot.
	 */
	private static final String TOOLCHAIN_ID = "com.cyralix.mbs.riscv.toolChain";
	private Combo combotoolchainName;
	/**
	 * The prefix is prepended to every tool name, so a prefix of "p-" makes the checked compiler
	 * "p-gcc" (with ".exe" on Windows).
	 */
	private Text TextToolChainPrefix;// riscv-none-embed-
	private Text TextToolChainPath;
	private Text TextBuildToolPath;
	/**
	 * Per-project preference store taken from the plugin singleton at construction. Each method
	 * that writes to it calls flush afterwards, so the values reach disk.
	 */
	private EclipsePreferences projPreferences = Activator.getInstance().getProjectPreferences();
	/**
	 * Assigned in createControls and reassigned in updateControlsForConfig; performOK writes the
	 * widget values back into this configuration.
	 */
	private IConfiguration fConfig;// 当前选中的config
	private IConfiguration fLastUpdatedConfig;
	private IProject project;

	public CTestToolChainPropertyTab() {
		super();
		Activator.setFieldEditorParent(null);

	}

	@Override
	public void createControls(Composite parent) {
		super.createControls(parent);
		// Captured before the widgets exist so that updateControlsForConfig, called below, can
		// read this configuration's options.
		fConfig = getCfg();

		project = page.getProject();

		GridLayout layout = new GridLayout();
		// Each row is label, field and Browse button. The name and prefix fields span two columns
		// because their rows have no button.
		layout.numColumns = 3;

		usercomp.setLayout(layout);

		GridData layoutData = new GridData(GridData.FILL_HORIZONTAL);
		usercomp.setLayoutData(layoutData);

		Label LbltoolchainName = new Label(usercomp, SWT.NONE);
		LbltoolchainName.setText("Toolchain name: ");
		combotoolchainName = new Combo(usercomp, SWT.BORDER | SWT.READ_ONLY);
		// Entries are added in the order of the definition list, so a combo index matches the list
		// index that InitInformation passes to select.
		for (ToolchainDefinition tempToolchain : ToolchainDefinition.getToolchainList()) {
			combotoolchainName.add(tempToolchain.getToolchainName());
		}
		// Only a starting selection; InitInformation replaces it when the configuration already
		// names a toolchain.
		combotoolchainName.select(ToolchainDefinition.getToolchainDefaultIndex());
		layoutData = new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1);
		combotoolchainName.setLayoutData(layoutData);

		Label LbltoolchainPrefix = new Label(usercomp, SWT.NONE);
		LbltoolchainPrefix.setText("Toolchain Prefix: ");
		TextToolChainPrefix = new Text(usercomp, SWT.BORDER | SWT.SINGLE);
		layoutData = new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1);
		TextToolChainPrefix.setLayoutData(layoutData);
		TextToolChainPrefix.setEditable(true);

		Label label = new Label(usercomp, SWT.NONE);
		label.setText("ToolChain Path:");
		TextToolChainPath = new Text(usercomp, SWT.BORDER | SWT.SINGLE);
		layoutData = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		TextToolChainPath.setLayoutData(layoutData);

		Button button = new Button(usercomp, SWT.NONE);
		button.setText("Browse");
		layoutData = new GridData(SWT.LEFT, SWT.TOP, false, false, 1, 1);
		button.setLayoutData(layoutData);

		Label buildLabel = new Label(usercomp, SWT.NONE);
		buildLabel.setText("Build Tool Path:");
		TextBuildToolPath = new Text(usercomp, SWT.BORDER | SWT.SINGLE);
		layoutData = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		TextBuildToolPath.setLayoutData(layoutData);

		// Must run after the four text fields exist, because it writes all of them. The build-tool
		// Browse button is created later and is not touched here.
		this.updateControlsForConfig(fConfig);

		button.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {

			}

			@Override
			public void widgetSelected(SelectionEvent e) {
				DirectoryDialog dirDialog = new DirectoryDialog(usercomp.getShell(), SWT.APPLICATION_MODAL);
				String ToolChainPath = TextToolChainPath.getText();
				// The field may hold a relative path, so it is turned into an absolute one for the
				// dialog to open at that folder.
				ToolChainPath = Option.getAbsolutePath(ToolChainPath);
				dirDialog.setFilterPath(ToolChainPath);
				String browsedDirectory = dirDialog.open();
				// A null result means the dialog was cancelled, and the field is left unchanged.
				if (browsedDirectory == null) {
					return;
				}
				// Validated against the prefix currently typed. On failure the check has already
				// shown its own warning, and the old path stays in the field.
				if (!checkToolchainFileExists(browsedDirectory, TextToolChainPrefix.getText())) {
					return;
				}
				// Stored in relative form; updateConfig and UpdateGDB turn it back into an
				// absolute path before using it.
				browsedDirectory = Option.getRelativePath(browsedDirectory);
				TextToolChainPath.setText(browsedDirectory);
			}

		});

		Button buildbutton = new Button(usercomp, SWT.NONE);
		buildbutton.setText("Browse");
		buildbutton.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {

			}

			@Override
			public void widgetSelected(SelectionEvent e) {
				DirectoryDialog dirDialog = new DirectoryDialog(usercomp.getShell(), SWT.APPLICATION_MODAL);
				String BuildToolPath = TextBuildToolPath.getText();
				BuildToolPath = Option.getAbsolutePath(BuildToolPath);
				dirDialog.setFilterPath(BuildToolPath);
				String browsedDirectory = dirDialog.open();
				// The chosen folder is stored in relative form like the toolchain path; an empty
				// result leaves the field as it was.
				browsedDirectory = Option.getRelativePath(browsedDirectory);
				if (browsedDirectory.equals("")) {
					return;
				}
				TextBuildToolPath.setText(browsedDirectory);
			}
		});
		layoutData = new GridData(SWT.LEFT, SWT.TOP, false, false, 1, 1);
		buildbutton.setLayoutData(layoutData);
		// hide build tool path control when linux;
		if (TargetOSInfo.isLinux()) {
			// The three widgets are only hidden, so the grid still reserves their row, and
			// updateConfig still writes the build-tool text into the configuration.
			buildLabel.setVisible(false);
			TextBuildToolPath.setVisible(false);
			buildbutton.setVisible(false);
		}

	}

	@Override
	public void handleTabEvent(int kind, Object data) {
		super.handleTabEvent(kind, data);
	}

	/// project 切换/更新时，是否显示本页面
	@Override
	public boolean canBeVisible() {
		// Hides the tab for configurations whose toolchain does not come from this plugin.
		if (!isThisPlugin())
			return false;

		return true;
	}

	@Override
	protected void performApply(ICResourceDescription src, ICResourceDescription dst) {
		try {
			// Writes into the destination configuration. A false result, meaning an invalid path
			// or an unknown name, skips saving the preferences, the build info and the linker
			// settings. A BuildException is only printed, and apply carries on.
			if (!updateConfig(getCfg(dst.getConfiguration()))) {
				return;
			}
		} catch (BuildException e) {
			e.printStackTrace();
		}
		updatePreferences();
		// Forces the managed-build data of the project to be saved after the options above were
		// set.
		ManagedBuildManager.saveBuildInfo(project, true);
		// update linker-script parameters
		UpdataTemplateLdParameters();
		// The second linker pass runs only when the compiler's memory options differ from the
		// stored preferences. The check also writes the new values into the preferences, so it
		// must come before that pass.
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
		// Lets the page offer this tab when several configurations are selected; the fields still
		// show the values of the configuration that getCfg returns.
		return true;
	}

	private boolean updateConfig(IConfiguration srcConfig) throws BuildException {
		// The toolchain name and build-tool path are written before the directory is checked, so
		// they stay set even when the method returns false. After a successful check, the method
		// resolves the definition by name and writes the prefix and each command from it.
		IToolChain toolchain = srcConfig.getToolChain();

		// TOOLCHAIN
		String ToolChainName = combotoolchainName.getText();
		IOption option = toolchain.getOptionById(Option.OPTIONID_TOOLCHAIN_NAME);
		srcConfig.setOption(toolchain, option, ToolChainName);

		String BuildToolPath = TextBuildToolPath.getText();
		IOption buildToolPathOption = toolchain.getOptionById(Option.OPTIONID_BUILDTOOL_PATH);
		srcConfig.setOption(toolchain, buildToolPathOption, BuildToolPath);

		String ToolChainPath = TextToolChainPath.getText();
		// The stored path may be relative, so it is checked in absolute form while the relative
		// text is what gets saved.
		if (!checkToolchainFileExists(Option.getAbsolutePath(ToolChainPath), TextToolChainPrefix.getText())) {
			MessageDialog.openInformation(Display.getCurrent().getActiveShell(), "Information ",
					"The current configuration of the toolChain is invalid and has been restored to the default configuration");

			// On a system that is neither Windows nor Linux the fields keep the rejected values.
			if (TargetOSInfo.isWindows()) {
				TextToolChainPrefix.setText("riscv-none-embed-");
				TextToolChainPath.setText(".\\Tools\\RISC-V Embedded GCC\\8.2.0-2.2-20190521-0004\\bin");
			} else if (TargetOSInfo.isLinux()) {
				TextToolChainPrefix.setText("riscv-none-embed-");
				TextToolChainPath.setText("./Tools/RISC-VEmbeddedGCC/8.2.0-2.2-20190521-0004/bin");
			}

			// False tells performOK and performApply to skip the preference and linker updates.
			return false;
		}
		IOption toolchainPathOption = toolchain.getOptionById(Option.OPTIONID_TOOLCHAIN_PATH);
		srcConfig.setOption(toolchain, toolchainPathOption, ToolChainPath);

		try {
			// An unknown toolchain name surfaces as IndexOutOfBoundsException from these lookups
			// and is handled below.
			int index = ToolchainDefinition.getToolchainIndex(ToolChainName);
			ToolchainDefinition targetToolchain = ToolchainDefinition.getToolchain(index);

			String ToolchainPrefix = TextToolChainPrefix.getText();
			// The trimmed prefix is stored in the shared definition before it is read back from
			// that definition for the prefix option below.
			targetToolchain.updateToolchainPrefix(ToolchainPrefix.trim());

			option = toolchain.getOptionById(Option.OPTIONID_TOOLCHAIN_PREFIX);
			srcConfig.setOption(toolchain, option, targetToolchain.getToolchainPrefix().trim());
			// C
			option = toolchain.getOptionById(Option.OPTIONID_TOOLCHAIN_C);
			srcConfig.setOption(toolchain, option, targetToolchain.getCCommander().trim());
			// CPP
			option = toolchain.getOptionById(Option.OPTIONID_TOOLCHAIN_CPP);
			srcConfig.setOption(toolchain, option, targetToolchain.getCPPCommander().trim());
			// RM
			option = toolchain.getOptionById(Option.OPTIONID_TOOLCHAIN_RM);
			srcConfig.setOption(toolchain, option, targetToolchain.getRmCommander().trim());
			// MAKE

			option = toolchain.getOptionById(Option.OPTIONID_TOOLCHAIN_MAKE);
			srcConfig.setOption(toolchain, option, targetToolchain.getMakeCommander().trim());
			// 		OBJCOPY
			option = toolchain.getOptionById(Option.OPTIONID_TOOLCHAIN_OBJCOPY);
			srcConfig.setOption(toolchain, option, targetToolchain.getObjcopyCommander().trim());
			// OBJDUMP
			option = toolchain.getOptionById(Option.OPTIONID_TOOLCHAIN_OBJDUMP);
			srcConfig.setOption(toolchain, option, targetToolchain.getObjdumpCommander().trim());
			//SIZE
			option = toolchain.getOptionById(Option.OPTIONID_TOOLCHAIN_SIZE);
			srcConfig.setOption(toolchain, option, targetToolchain.getSizeCommander().trim());
			//AR
			option = toolchain.getOptionById(Option.OPTIONID_TOOLCHAIN_AR);
			srcConfig.setOption(toolchain, option, targetToolchain.getArchiverCommander().trim());
			return true;
		} catch (IndexOutOfBoundsException e) {
			// An unknown name leaves the name, build-tool path and toolchain path options written,
			// but no command options.
			Activator.log("CTestToolChainPropertyTab.updateConfig():" + ToolChainName + " not found.");
			System.out.println(
					"com.cyralix.mbs.riscv" + "CTestToolChainPropertyTab.updateConfig():" + ToolChainName + " not found.");
			return false;
		}

	}

	private boolean checkToolchainFileExists(String ToolChainPath, String ToolChainPrefix) {
		// Must run on the UI thread, since its warnings use the current display's active shell. It
		// returns false after showing exactly one dialog: either for a missing directory or one
		// listing every missing tool.
		File folder = new File(ToolChainPath);
		if (!folder.exists() || !folder.isDirectory()) {
			MessageDialog.openInformation(Display.getCurrent().getActiveShell(), "Warning ",
					"The toolChain path does not exist or is not a folder. Please check the path configuration.");
			return false;
		}
		List<String> toolchainList = new ArrayList<String>();
		//check riscv-none-embed-gcc.exe riscv-none-embed-objcopy.exe riscv-none-embed-objdump.exe riscv-none-embed-size.exe
		if (TargetOSInfo.isWindows()) {
			toolchainList.add(ToolChainPrefix + "gcc.exe");
			toolchainList.add(ToolChainPrefix + "objcopy.exe");
			toolchainList.add(ToolChainPrefix + "objdump.exe");
			toolchainList.add(ToolChainPrefix + "size.exe");
		} else if (TargetOSInfo.isLinux()) {
			toolchainList.add(ToolChainPrefix + "gcc");
			toolchainList.add(ToolChainPrefix + "objcopy");
			toolchainList.add(ToolChainPrefix + "objdump");
			toolchainList.add(ToolChainPrefix + "size");
		}

		boolean result = true;
		String Tips = "";
		for (int i = 0; i < toolchainList.size(); i++) {
			File file = new File(ToolChainPath + File.separator + toolchainList.get(i));
			if (!file.exists()) {
				// Missing names are collected instead of returning at the first one, so the user
				// sees all of them in a single message.
				Tips += toolchainList.get(i) + "," + System.lineSeparator();
				result = false;
			}
		}
		if (!result) {
			MessageDialog.openInformation(Display.getCurrent().getActiveShell(), "Warning ",
					"Files: " + System.lineSeparator() + Tips + "do not exist. Please check the toolchain path configuration.");
			return false;
		}
		return true;
	}

	// get linker-script InfO from template
	private Boolean UpdataTemplateLdParameters() {
		// For each compiler tool with the hidden option: when no source path is stored, the option
		// string is parsed into preferences. Otherwise the string is rebuilt from preferences and
		// written back into the option. Returns false only on a BuildException or a string of
		// eight or fewer fields.
		IToolChain toolchain = this.getCfg().getToolChain();
		ITool[] OtherTools = toolchain.getToolsBySuperClassId(TOOL_CCOMPILER_ID);
		if (OtherTools != null) {
			for (ITool tool : OtherTools) {
				IOption option = tool.getOptionBySuperClassId(Option.OPTIONID_CCOMPILER_HIDE);
				if (option != null) {
					String sepStr = "^";
					// An empty stored source path marks the new-project case, in which the option
					// string is the source of the values.
					if (projPreferences.getLinkFileSrcPath(project).isEmpty()) {// create new project
						String oldPath, newPath, estack, MinStackSize, flashOrigin, flashLength, ramOrigin, ramLength, codeLocation;
						String flashBaseInFlash, flashSizeInFlash, ramBaseInFlash, ramSizeInFlash, flashBaseInRam, flashSizeInRam, ramBaseInRam, ramSizeInRam;
						try {
							String valueStr = option.getStringValue();
							if (valueStr.equals("")) {
								// Resets the preferences and the option. valueStr still holds the
								// empty text read above, so it splits into one field and this call
								// returns false.
								UpdataParameters();
							}
							// The caret is escaped because String.split takes a regular
							// expression, in which a bare caret is an anchor rather than a literal
							// separator. The limit -1 keeps trailing empty fields.
							String[] ldinfoArray = valueStr.split("\\" + sepStr, -1);
							int size = ldinfoArray.length;
							// The fields are read in the fixed order shown. For example, "a^b^…^q"
							// with seventeen fields stores a as the source path, b as the target
							// path, c as the stack origin and q as the RAM size in RAM.
							if (size > 8) {// upgrade
								int idx = 0;
								oldPath = ldinfoArray[idx++];
								newPath = ldinfoArray[idx++];
								estack = ldinfoArray[idx++];
								MinStackSize = ldinfoArray[idx++];
								flashOrigin = ldinfoArray[idx++];
								flashLength = ldinfoArray[idx++];
								ramOrigin = ldinfoArray[idx++];
								ramLength = ldinfoArray[idx++];
								codeLocation = ldinfoArray[idx++];
								flashBaseInFlash = ldinfoArray[idx++];
								flashSizeInFlash = ldinfoArray[idx++];
								ramBaseInFlash = ldinfoArray[idx++];
								ramSizeInFlash = ldinfoArray[idx++];
								flashBaseInRam = ldinfoArray[idx++];
								flashSizeInRam = ldinfoArray[idx++];
								ramBaseInRam = ldinfoArray[idx++];
								ramSizeInRam = ldinfoArray[idx++];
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
								// Persists the seventeen values at once.
								projPreferences.flush(project);
								// This tool's option is not rewritten; the loop moves on to the
								// next compiler tool.
								continue;
							}
							// A string of eight or fewer fields ends the whole method, so later
							// tools are not processed.
							return false;
						} catch (BuildException e) {
							e.printStackTrace();
							return false;
						}
					}
					// use preferences to fill ld parameters automatically
					String oldPath = projPreferences.getLinkFileSrcPath(project);
					String newPath = projPreferences.getLinkFileTargetPath(project);
					String estack = projPreferences.getLinkFileStackOrigin(project);
					String MinStackSize = projPreferences.getLinkFileStacklength(project);
					String flashOrigin = projPreferences.getLinkFileFlashOrigin(project);
					String flashLength = projPreferences.getLinkFileFlashlength(project);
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
					// Eight memory fields that follow the nine header fields, giving seventeen
					// caret-separated fields in the same order the parser above reads them.
					String ldorigininfo = flashBaseInFlash + sepStr + flashSizeInFlash + sepStr + ramBaseInFlash + sepStr + ramSizeInFlash + sepStr
							+ flashBaseInRam + sepStr + flashSizeInRam + sepStr + ramBaseInRam + sepStr + ramSizeInRam;
					//<Flash addr flash size ram addr flash size right-off><Ram addr flash size ram addr flash size right-off>
					String LdInfoStr = oldPath + sepStr + newPath + sepStr + estack + sepStr + MinStackSize + sepStr + flashOrigin + sepStr + flashLength
							+ sepStr + ramOrigin + sepStr + ramLength + sepStr + codeLocation + sepStr + ldorigininfo;
					// The option is set on the configuration that getCfg returns, not on the
					// destination of an apply.
					ManagedBuildManager.setOption(getCfg(), tool, option, LdInfoStr);
				}
			}
		}
		return true;
	}

	// reset the link-file preferences and the hidden ld option to their defaults
	private void UpdataParameters() {

		// For every compiler tool, clears all linker preferences except the stack origin, flushes
		// them and writes the matching string into the hidden option.
		IToolChain toolchain = this.getCfg().getToolChain();
		ITool[] OtherTools = toolchain.getToolsBySuperClassId(TOOL_CCOMPILER_ID);
		if (OtherTools != null) {
			for (ITool tool : OtherTools) {

				String sepStr = "^";
				String oldPath = "", newPath = "", estack = "", MinStackSize = "", flashOrigin = "", flashLength = "", ramOrigin = "", ramLength = "",
						codeLocation = "";
				try {
					oldPath = "";
					newPath = "";
					// Only the stack origin comes from the tool. With a stack value X the written
					// string is "^^X" followed by fourteen carets: seventeen fields with sixteen
					// separators. On a BuildException the field stays empty.
					estack = tool.getOptionBySuperClassId(Option.OPTIONID_CCOMPILER_STACKBASE).getStringValue();
					codeLocation = "";
				} catch (BuildException e) {
					e.printStackTrace();
				}
				String flashBaseInFlash = "", flashSizeInFlash = "", ramBaseInFlash = "", ramSizeInFlash = "", flashBaseInRam = "", flashSizeInRam = "",
						ramBaseInRam = "", ramSizeInRam = "";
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
				//<Flash addr flash size ram addr flash size right-off><Ram addr flash size ram addr flash size right-off>
				String ldorigininfo = flashBaseInFlash + sepStr + flashSizeInFlash + sepStr + ramBaseInFlash + sepStr + ramSizeInFlash + sepStr + flashBaseInRam
						+ sepStr + flashSizeInRam + sepStr + ramBaseInRam + sepStr + ramSizeInRam;

				//<linker file><out path><Stack Size><Min Stack Size><flash addr><flash size><ram addr><ram size><code loaction> flag
				//<Flash addr flash size ram addr flash size right-off><Ram addr flash size ram addr flash size right-off>
				String LdInfoStr = oldPath + sepStr + newPath + sepStr + estack + sepStr + MinStackSize + sepStr + flashOrigin + sepStr + flashLength + sepStr
						+ ramOrigin + sepStr + ramLength + sepStr + codeLocation + sepStr + ldorigininfo;

				IOption option = tool.getOptionBySuperClassId(Option.OPTIONID_CCOMPILER_HIDE);// find existing option from tool
				// A tool without the hidden option still has its preferences reset; only the
				// option write is skipped.
				if (option != null) {
					ManagedBuildManager.setOption(getCfg(), tool, option, LdInfoStr);
				}

			}
		}
		return;
	}

	public static String getOptionValueFromTool(ITool holderTool, String optId) {
		// Returns the trimmed value, or null when the option is absent, its value is null or
		// empty, or reading it throws. A value of only spaces passes the length check and comes
		// back as "".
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
					// For example, a stored code size of "8000" and an option value of "10000"
					// marks the settings as changed and replaces the stored value.
					if (!sValue.equals(TargetCodeBase)) {
						dirtyflag = true;
					}
					// Later tools are compared with this value instead of the original preference.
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
		}

		return dirtyflag;
	}

	private void updateLinkFile() {
		// Syncs the linker parameters first and stops if that fails. It then reads the template at
		// the source path, replaces its placeholders with values derived from the stored memory
		// settings, and writes the result to the target path.
		if (!UpdataTemplateLdParameters()) {
			return;
		}

		String oldPath = projPreferences.getLinkFileSrcPath(project);
		String newPath = projPreferences.getLinkFileTargetPath(project);
		// 获取栈信息
		String MinStackSize = projPreferences.getLinkFileStacklength(project);
		// 获取flash信息
		String flashOrigin = projPreferences.getLinkFileFlashOrigin(project);
		String flashLength = projPreferences.getLinkFileFlashlength(project);
		// 获取ram信息
		String ramOrigin = projPreferences.getLinkFileRamOrigin(project);
		String ramLength = projPreferences.getLinkFileRamLength(project);
		// 获取cidelocation信息
		String codeLocation = projPreferences.getLinkFileCodeLoaction(project);

		String TargetCodeBase = projPreferences.getCodeBase(project);
		String TargetCodeSize = projPreferences.getCodeSize(project);
		String TargetRamBase = projPreferences.getRamBase(project);
		String TargetRamSize = projPreferences.getRamSize(project);

		// Uses indexOf rather than a prefix test, so any text containing a lowercase "0x" loses
		// its first two characters: "0x08000000" becomes "08000000".
		if (TargetCodeBase.indexOf("0x") >= 0) {
			TargetCodeBase = TargetCodeBase.substring(2);
		}
		// The base must be hex digits after stripping; any other text throws NumberFormatException
		// out of this method.
		long codeBase = Long.parseLong(TargetCodeBase, 16);
		// The code's own labels treat a base at or above this value as RAM. For example,
		// "0x20000000" parses to 536870912, which is not below the threshold, so the location
		// becomes "RAM".
		if (codeBase >= 0x20000000) {
			//Data in RAM.
			flashOrigin = TargetCodeBase;
			long codeSizeVal = 0;
			// Sizes are parsed as hex without stripping a prefix, so they must be bare digits. For
			// example, "8000" is 32768, which divided by 1024 gives "32". Integer division drops
			// any remainder.
			codeSizeVal = Long.parseLong(TargetCodeSize, 16);
			codeSizeVal = codeSizeVal / 1024;
			flashLength = Long.toString(codeSizeVal);
			ramOrigin = TargetRamBase;
			long ramSizeVal = 0;
			ramSizeVal = Long.parseLong(TargetRamSize, 16);
			ramSizeVal = ramSizeVal / 1024;
			ramLength = Long.toString(ramSizeVal);
			codeLocation = "RAM";

		} else {
			//Data in flash.
			flashOrigin = TargetCodeBase;
			long codeSizeVal = 0;
			codeSizeVal = Long.parseLong(TargetCodeSize, 16);
			codeSizeVal = codeSizeVal / 1024;
			flashLength = Long.toString(codeSizeVal);
			ramOrigin = TargetRamBase;
			long ramSizeVal = 0;
			ramSizeVal = Long.parseLong(TargetRamSize, 16);
			ramSizeVal = ramSizeVal / 1024;
			ramLength = Long.toString(ramSizeVal);
			codeLocation = "FLASH";
		}

		// The flash origin came from the stripped base and gets its prefix back. The RAM origin
		// was never stripped, so it is prefixed only when it has none.
		if (flashOrigin.indexOf("0x") == -1) {
			flashOrigin = "0x" + flashOrigin;
		}
		if (ramOrigin.indexOf("0x") == -1) {
			ramOrigin = "0x" + ramOrigin;
		}
		String content = "";//string  to save ldfile
		File file = new File(newPath);
		BufferedReader read = null;
		String tempLineStr = null;
		try {
			read = new BufferedReader(new FileReader(oldPath));
			while ((tempLineStr = read.readLine()) != null) {
				// Only lines containing "$(" are rewritten, and each placeholder is replaced at
				// every position in that line.
				if (tempLineStr.indexOf("$(") >= 0) {
					tempLineStr = tempLineStr.replace("$(MinStackSize)", MinStackSize);
					tempLineStr = tempLineStr.replace("$(flashOrigin)", flashOrigin);
					tempLineStr = tempLineStr.replace("$(flashLength)", flashLength);
					tempLineStr = tempLineStr.replace("$(ramOrigin)", ramOrigin);
					tempLineStr = tempLineStr.replace("$(ramLength)", ramLength);
					tempLineStr = tempLineStr.replace("$(codeLocation)", codeLocation);
				}
				// Every line is re-ended with the platform line separator, so the output uses the
				// local line endings whatever the template used.
				content += tempLineStr + System.lineSeparator();
			}
			read.close();

		} catch (IOException e) {
			// If reading fails, the content holds the lines read so far, and the write below still
			// replaces the target file with them.
			e.printStackTrace();
		}

		try {
			// Overwrites any existing file at the target path.
			FileWriter fw = new FileWriter(file.getAbsolutePath());
			BufferedWriter bw = new BufferedWriter(fw);
			bw.write(content);
			bw.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	@Override
	protected void performOK() {
		// Same sequence as performApply, but it writes into fConfig and does not save the build
		// info itself.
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

	private boolean isThisPlugin() {
		// The local variable hides the field, so the check always uses the configuration getCfg
		// returns now. A base id equal to the constant with no dot suffix fails.
		IConfiguration fConfig = getCfg();
		String toolchainId = fConfig.getToolChain().getBaseId();

		if (!toolchainId.startsWith(TOOLCHAIN_ID + ".")) {
			if (Activator.getInstance().isDebugging()) {
				System.out.println("com.cyralix.mbs.riscvCTestToolChainPropertyTab.isThisPlugin() return false");
			}
			return false;
		}

		return true;
	}

	protected void updateToolChainPrefix(String toolchainName) {
		// Fills the prefix field from the single project-wide prefix preference.
		assert (fConfig != null);
		String fSelectedToolchainPath = projPreferences.getToolchainPrefix(project);
		TextToolChainPrefix.setText(fSelectedToolchainPath);
	}

	protected void updateToolchainPath(String toolchainName) {
		assert (fConfig != null);
		// The path preference is looked up under the toolchain name, the same key
		// updatePreferences uses when storing it.
		String fSelectedToolchainPath = projPreferences.getToolchainPath(toolchainName, project);
		TextToolChainPath.setText(fSelectedToolchainPath);
	}

	protected void updateBuildToolsPath() {
		assert (fConfig != null);
		String Path = projPreferences.getBuildToolsPath(project);
		TextBuildToolPath.setText(Path);
	}

	private void updateControlsForConfig(IConfiguration config) {
		// Options already set in the configuration are loaded first; preferences only fill fields
		// left blank. Returns without changes for a foreign toolchain or an empty name option. An
		// unknown name fills the three text fields with per-system defaults.
		if (Activator.getInstance().isDebugging()) {
			System.out.println("com.cyralix.mbs.riscvCTestToolChainPropertyTab.updateControlsForConfig() for " + config.getName());
		}

		if (!this.isThisPlugin())
			return;

		String fSelectedToolchainName = Option.getOptionStringValue(config, Option.OPTIONID_TOOLCHAIN_NAME);
		if (fSelectedToolchainName == null || fSelectedToolchainName.length() <= 0) {
			return;
		}
		try {
			int index = ToolchainDefinition.getToolchainIndex(fSelectedToolchainName);
			ToolchainDefinition targetToolchain = ToolchainDefinition.getToolchain(index);
			// 保存,便于下文正确更新消息
			fConfig = config;
			if (Activator.getInstance().isDebugging()) {
				System.out.println("arm.Toolchains.updateControlsForConfig() fConfig=" + fConfig);
			}
			// Records the configuration last loaded into the fields.
			fLastUpdatedConfig = config;
			this.InitInformation(config);

			// A prefix of zero or one character counts as blank and is replaced from preferences.
			if (this.TextToolChainPrefix.getText().length() == 0 || TextToolChainPrefix.getText().length() == 1) {
				updateToolChainPrefix(targetToolchain.getToolchainPrefix().trim());
			}
			if (this.TextToolChainPath.getText().length() == 0) {
				updateToolchainPath(targetToolchain.getToolchainName());

			}
			if (this.TextBuildToolPath.getText().length() == 0) {
				updateBuildToolsPath();
			}
		} catch (IndexOutOfBoundsException e) {
			Activator.log("CTestToolChainPropertyTab.updateControlsForConfig():" + fSelectedToolchainName + " not found.");

			System.out.println(
					"com.cyralix.mbs.riscv" + "CTestToolChainPropertyTab.updateControlsForConfig():" + fSelectedToolchainName + " not found.");

			// These defaults are written into the fields only; nothing is saved until OK or Apply.
			if (TargetOSInfo.isWindows()) {
				this.TextToolChainPrefix.setText("riscv-none-embed-");
				this.TextToolChainPath.setText("./Tools/RISC-V Embedded GCC/8.2.0-2.2-20190521-0004/bin");
				this.TextBuildToolPath.setText("./Tools/Build Tools/2.10-20180103-1919/bin");
			} else if (TargetOSInfo.isLinux()) {
				this.TextToolChainPrefix.setText("riscv-none-embed-");
				this.TextToolChainPath.setText("./Tools/RISC-VEmbeddedGCC/8.2.0-2.2-20190521-0004/bin");
				this.TextBuildToolPath.setText("./Tools/BuildTools/2.10-20180103-1919/bin");
			}

		} catch (BuildException e) {
			e.printStackTrace();
		}

	}

	private void InitInformation(IConfiguration srcConfig) throws BuildException {
		// Each of the four options is applied only when non-empty, and is trimmed. An empty option
		// leaves the field as it was, which is how the caller's blank checks detect it.
		String value = null;

		value = Option.getOptionStringValue(srcConfig, Option.OPTIONID_TOOLCHAIN_NAME);
		if (value != null && value.length() > 0) {
			value = value.trim();
			this.combotoolchainName.select(ToolchainDefinition.getToolchainIndex(value));
		}

		value = Option.getOptionStringValue(srcConfig, Option.OPTIONID_TOOLCHAIN_PATH);
		if (value != null && value.length() > 0) {
			value = value.trim();
			this.TextToolChainPath.setText(value);
		}
		value = Option.getOptionStringValue(srcConfig, Option.OPTIONID_TOOLCHAIN_PREFIX);
		if (value != null && value.length() > 0) {
			value = value.trim();
			this.TextToolChainPrefix.setText(value);
		}
		value = Option.getOptionStringValue(srcConfig, Option.OPTIONID_BUILDTOOL_PATH);
		if (value != null && value.length() > 0) {
			value = value.trim();
			this.TextBuildToolPath.setText(value);
		}

	}

	private void updatePreferences() {
		// The path is stored under the selected name, so each toolchain name keeps its own path.
		// UpdateGDB reads the text fields directly, so its place among the writes does not change
		// its result.
		String toolchainName = combotoolchainName.getText();
		projPreferences.putToolchainName(toolchainName, project);

		projPreferences.putToolchainPrefix(TextToolChainPrefix.getText(), project);

		UpdateGDB();

		projPreferences.putToolchainPath(toolchainName, TextToolChainPath.getText(), project);

		projPreferences.putBuildToolsPath(TextBuildToolPath.getText(), project);
		// Writes the four values to disk; before this they exist only in the preference store.
		projPreferences.flush(project);// store to disk
	}

	public void UpdateGDB() {

		// Rewrites the GDB path of the project's launch configuration and saves it. Nothing
		// happens when no matching configuration exists, the working copy cannot be made, or the
		// path field is empty.
		ILaunchConfiguration launchConfig = getTargetLanuchConfiguration(project);// launch configuration of this project

		if (launchConfig == null)
			return;

		ILaunchConfigurationWorkingCopy launchConfigTemp = null;
		try {
			launchConfigTemp = launchConfig.getWorkingCopy();
		} catch (CoreException e) {
			e.printStackTrace();

		}
		if (launchConfigTemp != null) {
			String value = this.TextToolChainPath.getText();
			if (value != null && value.length() > 0) {
				value = value.trim();
				// For example, on Linux the prefix "p-" and a path that resolves to D give the
				// debugger name "D/p-gdb"; on Windows the name ends in "gdb.exe" and the system
				// separator is used.
				String AbsolutePath = Option.getAbsolutePath(value);

				// gdb executable inside the toolchain path
				launchConfigTemp.setAttribute("org.eclipse.cdt.dsf.gdb.DEBUG_NAME", AbsolutePath + File.separator + TextToolChainPrefix.getText()
						+ (TargetOSInfo.isWindows() ? "gdb.exe" : "gdb"));

				try {
					// Saving the working copy is what makes the change visible in the launch
					// configuration.
					launchConfigTemp.doSave();
				} catch (CoreException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * The active launch configuration is used when its project attribute matches the project name,
	 * ignoring case. Otherwise every launch descriptor is scanned using its first target only; one
	 * without a target or configuration is passed over. The last match wins, and null is returned when
	 * nothing matches or a CoreException occurs.
	 */
	public static ILaunchConfiguration getTargetLanuchConfiguration(IProject project) {
		// The launch bar manager comes from the service lookup of a second Activator class, not
		// from this plugin's activator.
		ILaunchBarManager manager = (ILaunchBarManager) com.cyralix.mbs.Activator.getService(ILaunchBarManager.class);
		ILaunchConfiguration launchConfig = null;
		try {
			launchConfig = manager.getActiveLaunchConfiguration();
			if (launchConfig == null) {
				return null;
			}
			// A missing project attribute reads as "", which never matches a non-empty project
			// name.
			String projectName = launchConfig.getAttribute("org.eclipse.cdt.launch.PROJECT_ATTR", "");
			if (!projectName.equalsIgnoreCase(project.getName())) {
				launchConfig = null;
				ILaunchDescriptor[] descs = manager.getLaunchDescriptors();
				ILaunchConfiguration tmp = null;
				for (int i = 0; i < descs.length; i++) {
					ILaunchTarget[] targets = manager.getLaunchTargets(descs[i]);
					tmp = targets.length > 0 ? manager.getLaunchConfiguration(descs[i], targets[0]) : null;
					String tmpName = tmp != null ? tmp.getAttribute("org.eclipse.cdt.launch.PROJECT_ATTR", "") : "";
					if (tmpName.equalsIgnoreCase(project.getName())) {
						launchConfig = tmp;
					}
				}
			}
			if (launchConfig != null) {
				return launchConfig;
			}

		} catch (CoreException e) {
			e.printStackTrace();

		}
		return null;
	}

}
