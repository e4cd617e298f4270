package com.cyralix.mbs.arm.ui;

import com.cyralix.mbs.arm.Activator;
import com.cyralix.mbs.arm.Option;
import com.cyralix.mbs.arm.ToolchainDefinition;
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

import javax.swing.JOptionPane;

import org.eclipse.cdt.core.settings.model.ICResourceDescription;
import org.eclipse.cdt.managedbuilder.core.BuildException;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IOption;
import org.eclipse.cdt.managedbuilder.core.ITool;
import org.eclipse.cdt.managedbuilder.core.IToolChain;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.cdt.managedbuilder.ui.properties.AbstractCBuildPropertyTab;
import org.eclipse.cdt.ui.newui.ICPropertyTab;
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
 * The widgets are instance fields created in createControls, so that method must run before
 * updateConfig, updatePreferences or UpdateGDB read or write them.
 */
public class CTestToolChainPropertyTab extends AbstractCBuildPropertyTab implements ICPropertyTab {

	/**
	 * Superclass id used to find the C compiler tools whose options hold the code position, stack,
	 * memory and hidden link-file values.
	 */
	private static final String TOOL_CCOMPILER_ID = "com.cyralix.mbs.arm.tool.CCompiler";
	/**
	 * Base-id prefix for the toolchains this tab accepts; isThisPlugin requires the base id to
	 * start with this value followed by a dot.
	 */
	private static final String TOOLCHAIN_ID = "com.cyralix.mbs.arm.toolChain";

	private Combo combotoolchainName;
	private Text TextToolChainPrefix;
	private Text TextToolChainPath;
	private Text TextBuildToolPath;
	/**
	 * Project-scoped preference store shared by every read and write below; each group of writes
	 * is persisted with flush(project).
	 */
	private EclipsePreferences projPreferences = Activator.getInstance().getProjectPreferences();
	// 当前显示的配置，防止重复载入
	private IConfiguration fConfig;
	/**
	 * Records the configuration that updateControlsForConfig last loaded into the widgets; it is
	 * set at the same point as fConfig.
	 */
	private IConfiguration fLastUpdatedConfig;
	/**
	 * Project that owns the page, taken in createControls; it keys every preference access and is
	 * the name matched against launch configurations.
	 */
	private IProject project;

	/**
	 * Runs when the tab is instantiated, so the null field-editor parent is in place before
	 * createControls builds anything.
	 */
	public CTestToolChainPropertyTab() {
		// 强制所有editor用UI给的Composite
		Activator.setFieldEditorParent(null);
	}

	@Override
	public void createControls(Composite parent) {
		// The superclass creates usercomp and sets page, and both are used right after, so this
		// call has to come first.
		super.createControls(parent);
		
		// Starts as the page's current configuration; updateControlsForConfig replaces it once the
		// stored toolchain name resolves.
		fConfig = getCfg();
		project = page.getProject();
		GridLayout layout = new GridLayout();
		// Three columns: label, field and Browse button. Rows without a button let their field
		// span two columns so the grid stays aligned.
		layout.numColumns = 3;
		usercomp.setLayout(layout);
		GridData layoutData = new GridData(GridData.FILL_HORIZONTAL);
		usercomp.setLayoutData(layoutData);
		
		Label LbltoolchainName = new Label(usercomp,SWT.NONE);
		LbltoolchainName.setText("Toolchain Name: ");
		combotoolchainName = new Combo(usercomp, SWT.BORDER | SWT.READ_ONLY);
		
		// Combo entries follow the order of getToolchainList(), so a combo index matches the index
		// that getToolchainIndex returns in InitInformation.
		for(ToolchainDefinition tempToolchain : ToolchainDefinition.getToolchainList()) {
			combotoolchainName.add(tempToolchain.getToolchainName());
		}
		// Default selection, replaced by InitInformation when the configuration stores a toolchain
		// name.
		combotoolchainName.select(ToolchainDefinition.getToolchainDefaultIndex());
		layoutData = new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1);
		combotoolchainName.setLayoutData(layoutData);
		
		Label LbltoolchainPrefix = new Label(usercomp,SWT.NONE);
		LbltoolchainPrefix.setText("Toolchain Prefix: ");
		TextToolChainPrefix = new Text(usercomp, SWT.SINGLE | SWT.BORDER);
		layoutData = new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1);
		TextToolChainPrefix.setLayoutData(layoutData);
		TextToolChainPrefix.setEditable(true);
		
		Label label = new Label(usercomp,SWT.NONE);
		label.setText("ToolChain Path:");
		TextToolChainPath = new Text(usercomp,SWT.SINGLE | SWT.BORDER);
		// One column wide, so the Browse button takes the third column of this row.
		layoutData = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		TextToolChainPath.setLayoutData(layoutData);
		
		Button button = new Button(usercomp, SWT.NONE);
		button.setText("Browse");
		layoutData = new GridData(SWT.LEFT, SWT.TOP, false, false, 1, 1);
		button.setLayoutData(layoutData);
		
		Label buildLabel = new Label(usercomp,SWT.NONE);
		buildLabel.setText("Build Tool Path:");
		TextBuildToolPath = new Text(usercomp,SWT.SINGLE | SWT.BORDER);
		layoutData = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		TextBuildToolPath.setLayoutData(layoutData);

		
		Button buildbutton = new Button(usercomp, SWT.NONE);
		buildbutton.setText("Browse");
		layoutData = new GridData(SWT.LEFT, SWT.TOP, false, false, 1, 1);
		buildbutton.setLayoutData(layoutData);
		// On Linux the build-tool row is only hidden. Its field still exists, and its text is
		// still written to the configuration and preferences on apply.
		if(TargetOSInfo.isLinux()) {
			buildLabel.setVisible(false);
			TextBuildToolPath.setVisible(false);
			buildbutton.setVisible(false);
		}
		
		// Loads the configuration's stored values now that every widget exists. For a
		// configuration from another toolchain it returns early, leaving the text fields empty and
		// the combo on its default.
		updateControlsForConfig(fConfig);

		button.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Modal directory chooser that opens at the current field value resolved to an
				// absolute path, so a relative value opens at its real location.
				DirectoryDialog dirDialog = new DirectoryDialog(usercomp.getShell(), SWT.APPLICATION_MODAL);
				String ToolChainPath = TextToolChainPath.getText();
				ToolChainPath = Option.getAbsolutePath(ToolChainPath);
				dirDialog.setFilterPath(ToolChainPath);

				String browsedDirectory = dirDialog.open();
				// A cancelled dialog returns null, and the field is left unchanged.
				if (browsedDirectory == null) {
					return;
				}
				// The folder is accepted only if it holds the prefixed gcc, objcopy, objdump and
				// size executables for the current OS. Otherwise checkToolchainFileExists has
				// already shown a warning, and the field keeps its old text.
				if(checkToolchainFileExists(browsedDirectory, TextToolChainPrefix.getText())) {
					// Stored in relative form; Option.getAbsolutePath turns it back into a real
					// path wherever the field is used.
					browsedDirectory = Option.getRelativePath(browsedDirectory);
					TextToolChainPath.setText(browsedDirectory);
				}
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});
		
		buildbutton.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				DirectoryDialog dirDialog = new DirectoryDialog(usercomp.getShell(), SWT.APPLICATION_MODAL);
				String BuildToolPath = TextBuildToolPath.getText();
				BuildToolPath = Option.getAbsolutePath(BuildToolPath);
				dirDialog.setFilterPath(BuildToolPath);

				String browsedDirectory = dirDialog.open();
				// Unlike the toolchain button, this one does not check the chosen folder for any
				// tools. An empty result from getRelativePath leaves the field unchanged.
				browsedDirectory = Option.getRelativePath(browsedDirectory);
				if(browsedDirectory.equals("")) {
					return;
				}else {
					TextBuildToolPath.setText(browsedDirectory);					
				}
			}
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});
	}
	
	@Override
	public void handleTabEvent(int kind, Object data) {
		super.handleTabEvent(kind, data);
	}
	
	/**
	 * Function is used to determine if the tab is visible on the page is active
	 */
	public boolean canBeVisible() {
		// 不是本plugin的页面不显示
		if(!isThisPlugin()) return false;
		return true;
	}
	
	/**
	 * Writes the destination configuration, then the preferences, saves the build info, and
	 * refreshes link-file data if the compiler's code position or stack options changed. A failed
	 * folder or name check stops after the first step. A BuildException is only printed, and the
	 * later steps still run.
	 */
	protected void performApply(ICResourceDescription src, ICResourceDescription dst) {
		try {
			// updateConfig returns false when the toolchain folder fails the check or the selected
			// name is not in the toolchain list.
			if(!updateConfig(getCfg(dst.getConfiguration()))) return;
		} catch (BuildException e) {
			e.printStackTrace();
		}
		updatePreferences();
		// Persists the option values set by updateConfig to the project's build info.
		ManagedBuildManager.saveBuildInfo(project, true);
		// 更新link文件参数
		if(checkLinkFileUpdateNeeded(getCfg())) {
			if(!UpdataTemplateLdParameters()) {
				return;
			}
		}
	}
	
	/**
	 * Defaults, per-configuration refresh and button-state updates are no-ops in this tab.
	 */
	protected void performDefaults() {
	}
	
	protected void updateData(ICResourceDescription cfg) {}
	
	protected void updateButtons() { }
	
	/**
	 * Returning true lets the tab stay available when several configurations are selected at once.
	 */
	public boolean canSupportMultiCfg() {
		return true;
	}
	
	/**
	 * Copies widget values into srcConfig's toolchain options. The name and build-tool path are
	 * written first. Only if the folder passes checkToolchainFileExists are the folder, prefix and
	 * tool commands written. A failed check therefore leaves the first two written and the rest at
	 * their old values. Returns true only when every option was set.
	 */
	private boolean updateConfig(IConfiguration srcConfig) throws BuildException {
		IToolChain toolchain = srcConfig.getToolChain();
		IOption option = null;
		
		//apply toolchain Name
		String ToolChainName = combotoolchainName.getText();
		option = toolchain.getOptionById(Option.OPTIONID_TOOLCHAIN_NAME);
		srcConfig.setOption(toolchain, option, ToolChainName);
		
		//apply BuildToolPath
		String BuildToolPath=TextBuildToolPath.getText();
		IOption buildToolPathOption = toolchain.getOptionById(Option.OPTIONID_BUILDTOOL_PATH);
		srcConfig.setOption(toolchain, buildToolPathOption, BuildToolPath);
		
		//apply toolchain Path
		String ToolChainPath = TextToolChainPath.getText();
		// The field may hold a relative path, so it is resolved before the check, while the
		// unresolved text is what gets stored.
		if(!checkToolchainFileExists(Option.getAbsolutePath(ToolChainPath), TextToolChainPrefix.getText())) {
			// On failure the prefix and path fields are reset to the OS default relative install
			// location (unchanged on other OSes). Returning false makes the caller skip the
			// preference and link-file updates.
			MessageDialog.openInformation(Display.getCurrent().getActiveShell(), "Information ", "The current configuration of the toolChain is invalid and has been restored to the default configuration");
			if(TargetOSInfo.isWindows()) {
				TextToolChainPrefix.setText("arm-none-eabi-");
				TextToolChainPath.setText(".\\Tools\\GNU Tools ARM Embedded\\xpack-arm-none-eabi-gcc\\9.2.1-1.1\\bin");
			}else if(TargetOSInfo.isLinux()) {
				TextToolChainPrefix.setText("arm-none-eabi-");
				TextToolChainPath.setText("./Tools/GNUToolsARMEmbedded/xpack-arm-none-eabi-gcc/9.2.1-1.1/bin");
			}
			return false;
		}
		IOption toolchainPathOption = toolchain.getOptionById(Option.OPTIONID_TOOLCHAIN_PATH);
		srcConfig.setOption(toolchain, toolchainPathOption, ToolChainPath);
		
		try {
			// An unknown name surfaces as IndexOutOfBoundsException, which the catch below
			// handles.
			int index = ToolchainDefinition.getToolchainIndex(ToolChainName);
			ToolchainDefinition targetToolchain = ToolchainDefinition.getToolchain(index);
			//apply toolchain prefix
			String ToolchainPrefix = TextToolChainPrefix.getText();
			// The trimmed prefix updates the selected ToolchainDefinition, and the value read back
			// from it is what goes into the prefix option.
			targetToolchain.updateToolchainPrefix(ToolchainPrefix.trim());
			
			option = toolchain.getOptionById(Option.OPTIONID_TOOLCHAIN_PREFIX);
			srcConfig.setOption(toolchain, option, targetToolchain.getToolchainPrefix().trim());
			
			// Each command option receives the trimmed value from the selected definition, in
			// order: C, C++, rm, make, objcopy, objdump, size and archiver.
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
			
			return true;
		}
		catch(IndexOutOfBoundsException e) {
			Activator.log("CTestToolChainPropertyTab.updateConfig():" + ToolChainName + " not found.");
			System.out.println("com.cyralix.mbs.arm" + "CTestToolChainPropertyTab.updateConfig():" + ToolChainName + " not found.");
			return false;
		}
	}
	
	/**
	 * Checks a folder for four executables named from the prefix: gcc, objcopy, objdump and size,
	 * with .exe on Windows. Shows a dialog and returns false if the folder is missing or is not a
	 * directory, or if any file is absent. On an OS that is neither Windows nor Linux the list
	 * stays empty, so any existing directory passes.
	 */
	private boolean checkToolchainFileExists(String ToolChainPath, String ToolChainPrefix) {
		File folder = new File(ToolChainPath);
		if(!folder.exists() || !folder.isDirectory()) {
			MessageDialog.openInformation(Display.getCurrent().getActiveShell(), "Warning ", "The toolChain path does not exist or is not a folder. Please check the path configuration.");
			return false;
		}
		
		List<String> toolchainList = new ArrayList<String>();
		
		if(TargetOSInfo.isWindows()) {
			toolchainList.add(ToolChainPrefix + "gcc.exe");
			toolchainList.add(ToolChainPrefix + "objcopy.exe");
			toolchainList.add(ToolChainPrefix + "objdump.exe");
			toolchainList.add(ToolChainPrefix + "size.exe");
		}else if(TargetOSInfo.isLinux()) {
			toolchainList.add(ToolChainPrefix + "gcc");
			toolchainList.add(ToolChainPrefix + "objcopy");
			toolchainList.add(ToolChainPrefix + "objdump");
			toolchainList.add(ToolChainPrefix + "size");
		}
		
		boolean result = true;
		String Tips = "";
		// Every file is checked instead of stopping at the first miss, so the warning names all
		// missing tools at once. Example: on Windows with prefix arm-none-eabi- and only gcc
		// present, it lists arm-none-eabi-objcopy.exe, arm-none-eabi-objdump.exe and
		// arm-none-eabi-size.exe.
		for(int i = 0; i < toolchainList.size(); i++) {
			File file = new File(ToolChainPath + File.separator + toolchainList.get(i));
			if(!file.exists()) {
				Tips += (toolchainList.get(i) + "," + System.lineSeparator());
				result = false;
			}
		}
		if(!result) {
			MessageDialog.openInformation(Display.getCurrent().getActiveShell(), "Warning ", "Files: " + System.lineSeparator() + Tips + "do not exist. Please check the toolchain path configuration.");
			return false;
		}
		return true;
	}
	
	/*
	 * Synchronizes the link file parameters between the project preferences
	 * and the hidden compiler option.
	 */
	private Boolean UpdataTemplateLdParameters() {
		IToolChain toolchain = getCfg().getToolChain(); 
		// Every compiler tool derived from TOOL_CCOMPILER_ID is visited; tools without the hidden
		// option are skipped.
		ITool[] OtherTools = toolchain.getToolsBySuperClassId(TOOL_CCOMPILER_ID); 
		if (OtherTools != null) { 
			for (ITool tool : OtherTools) { 
				IOption option =  tool.getOptionBySuperClassId(Option.OPTIONID_CCOMPILER_HIDE);
				if (option != null) { 
					String sepStr = "^";
					// The direction depends on the stored link-file source path. If it is empty,
					// preferences are filled from the hidden option string; otherwise the option
					// string is rebuilt from preferences.
					if(projPreferences.getLinkFileSrcPath(project).isEmpty()) {
						try {
							String valueStr = option.getStringValue(); 
							// An empty option first runs UpdataParameters, which writes a fresh
							// string into the option and the preferences. valueStr keeps the
							// earlier empty text, though, and splitting "" gives one element.
							if(valueStr.equals("")) {
								UpdataParameters();
							}
							// The caret is a regex metacharacter, hence the escape. Field order:
							// source path, target path, stack origin, minimum stack size, flash
							// origin, flash length, RAM origin, RAM length, code location. split
							// drops trailing empty fields, so a string ending in empty values can
							// come back shorter than it was written.
							String[] ldinfoArray = valueStr.split("\\" + sepStr);
							int size = ldinfoArray.length;
							// size > 8 means nine or more fields; anything past the ninth, such as
							// the memory fields UpdataParameters appends, is ignored.
							if(size > 8) {
								int partIndex = 0;
								String oldPath = ldinfoArray[partIndex++];
								String newPath = ldinfoArray[partIndex++];
								String estack = ldinfoArray[partIndex++];
								String MinStackSize = ldinfoArray[partIndex++];
								String flashOrigin = ldinfoArray[partIndex++];
								String flashLength = ldinfoArray[partIndex++];
								String ramOrigin = ldinfoArray[partIndex++];
								String ramLength = ldinfoArray[partIndex++];
								String codeLocation = ldinfoArray[partIndex++];
								
								projPreferences.putLinkFileSrcPath(oldPath, project); 
								projPreferences.putLinkFileTargetPath(newPath, project); 
								projPreferences.putLinkFileCodeLoaction(codeLocation, project); 
								projPreferences.putLinkFileRamLength(ramLength, project); 
								projPreferences.putLinkFileRamOrigin(ramOrigin, project); 
								projPreferences.putLinkFileFlashlength(flashLength, project); 
								projPreferences.putLinkFileFlashOrigin(flashOrigin, project); 
								projPreferences.putLinkFileStacklength(MinStackSize, project); 
								projPreferences.putLinkFileStackOrigin(estack, project); 
								
								projPreferences.flush(project);
							}else {
								// Fewer than nine fields leaves the preferences untouched and
								// reports false, so the caller stops.
								return false;
							}
						} catch (BuildException e) {
							e.printStackTrace();
							return false;
						} 
					}else {
						String oldPath = projPreferences.getLinkFileSrcPath(project); 
						String newPath = projPreferences.getLinkFileTargetPath(project); 
						
						String estack = projPreferences.getLinkFileStackOrigin(project); 
						String MinStackSize = projPreferences.getLinkFileStacklength(project); 
						String flashOrigin = projPreferences.getLinkFileFlashOrigin(project); 
						String flashLength = projPreferences.getLinkFileFlashlength(project); 
						String ramOrigin = projPreferences.getLinkFileRamOrigin(project); 
						String ramLength = projPreferences.getLinkFileRamLength(project); 
						String codeLocation = projPreferences.getLinkFileCodeLoaction(project);
						// Rebuilt in the same nine-field order the parse branch reads. Example:
						// values a through i give a^b^c^d^e^f^g^h^i.
						String LdInfoStr = oldPath +sepStr+ newPath+sepStr+estack+sepStr+MinStackSize+sepStr+flashOrigin+sepStr+flashLength+
									sepStr+ramOrigin+sepStr+ramLength+sepStr+codeLocation;
						
						// Writes the rebuilt string into the page's current configuration for this
						// tool.
						ManagedBuildManager.setOption(getCfg(), tool, option, LdInfoStr);
					}
				}
			}
		}
		return true;
	}
	
	/**
	 * Seeds the link-file preferences and the hidden option from the compiler's stack-base,
	 * code-base, code-size, RAM-base and RAM-size options. The paths, minimum stack size and code
	 * location start empty, as do the eight in-flash and in-RAM memory preferences.
	 */
	private void UpdataParameters() {
		
		IToolChain toolchain = getCfg().getToolChain(); 
		ITool[] OtherTools = toolchain.getToolsBySuperClassId(TOOL_CCOMPILER_ID); 
		if (OtherTools != null) { 
			for (ITool tool : OtherTools) {
				String sepStr = "^";
				
				String oldPath ="";
				String newPath ="";
				String estack = "";
				String MinStackSize ="";
				String flashOrigin ="";
				String flashLength ="";
				String ramOrigin ="";
				String ramLength ="";
				String codeLocation = "";
				// If an option read throws BuildException, values read before it are kept, the
				// rest stay empty, and the writes below still run.
				try {
					oldPath = "";
					newPath ="";
					estack = tool.getOptionBySuperClassId(Option.OPTIONID_CCOMPILER_STACKBASE).getStringValue();
					flashOrigin = tool.getOptionBySuperClassId(Option.OPTIONID_CCOMPILER_CODEBASE).getStringValue();
					flashLength = tool.getOptionBySuperClassId(Option.OPTIONID_CCOMPILER_CODESIZE).getStringValue();
					ramOrigin = tool.getOptionBySuperClassId(Option.OPTIONID_CCOMPILER_RAMBASE).getStringValue();
					ramLength = tool.getOptionBySuperClassId(Option.OPTIONID_CCOMPILER_RAMSIZE).getStringValue();
					codeLocation = "";
				} catch (BuildException e) { 
					e.printStackTrace();
				}
				
				String flashBaseInFlash = "";
				String flashSizeInFlash = "";
				String ramBaseInFlash = "";
				String ramSizeInFlash = "";
				String flashBaseInRam = "";
				String flashSizeInRam = "";
				String ramBaseInRam = "";
				String ramSizeInRam = "";
				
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
				// Eight empty values joined by seven carets, so this part is "^^^^^^^".
				String ldorigininfo = flashBaseInFlash + sepStr +flashSizeInFlash +
							sepStr+ramBaseInFlash+sepStr+ramSizeInFlash+
							sepStr +flashBaseInRam+ sepStr +flashSizeInRam +
							sepStr+ramBaseInRam+sepStr+ramSizeInRam ;
				// Seventeen caret-separated fields: the nine link-file fields followed by the
				// eight memory fields.
				String LdInfoStr = oldPath +sepStr+ newPath+sepStr+estack+sepStr+MinStackSize+sepStr+flashOrigin+sepStr+flashLength+
							sepStr+ramOrigin+sepStr+ramLength+sepStr+codeLocation+sepStr+ldorigininfo;
				
				IOption option =  tool.getOptionBySuperClassId(Option.OPTIONID_CCOMPILER_HIDE);
				if (option != null) { 
					ManagedBuildManager.setOption(getCfg(), tool, option, LdInfoStr);
				}
			}		
		}
	}
	
	/**
	 * Returns the trimmed value of the tool option with this superclass id, or null when the
	 * option is absent, reading it fails, or the value is empty. A value of only spaces passes the
	 * length check and comes back as "".
	 */
	public static String getOptionValueFromTool(ITool holderTool, String optId) {
		IOption option = holderTool.getOptionBySuperClassId(optId);
		if (option != null) {
			String sValue = null;
			try {
				sValue = option.getStringValue();
			} catch (BuildException e) {
				e.printStackTrace();
			}
			if (sValue != null && sValue.length() > 0) {
				// 有效值可能会左右都有空格
				sValue = sValue.trim();
				return sValue;
			}
		}
		return null;
	}
	
	/**
	 * Compares each compiler tool's code position, stack base and stack size with the values saved
	 * in preferences, storing and flushing each non-empty current value as it goes. Returns true
	 * if any differs. With several tools, each is compared against the previous tool's value,
	 * because the Target variables are updated in the loop. Missing or empty options neither count
	 * as a change nor overwrite preferences.
	 */
	private Boolean checkLinkFileUpdateNeeded(IConfiguration configuration) {
		Boolean dirtyflag = false;
		 // 原来保存的 FLASH/RAM 设置
		 String TargetCodePostion = projPreferences.getCodePostion(project);

		 String TargetStackBase = projPreferences.getStackBase(project);

		 String TargetStackSize = projPreferences.getStackSize(project);
		IToolChain toolchain = configuration.getToolChain();
		ITool[] OtherTools = toolchain.getToolsBySuperClassId(TOOL_CCOMPILER_ID); 
		if (OtherTools != null) { 
			for (ITool tool : OtherTools) {
				//code position
				String sValue = getOptionValueFromTool(tool, Option.OPTIONID_CCOMPILER_CODEPOSITION);
				if (sValue != null && sValue.length() > 0) {
					projPreferences.putCodePostion(sValue, project);
					projPreferences.flush(project);
					if (!sValue.equals(TargetCodePostion)) {
						dirtyflag = true;
					}
					TargetCodePostion = sValue;
				}
				sValue = getOptionValueFromTool(tool, Option.OPTIONID_CCOMPILER_STACKBASE);
				if (sValue != null && sValue.length() > 0) {
					projPreferences.putStackBase(sValue, project);
					projPreferences.flush(project);
					if (!sValue.equals(TargetStackBase)) {
						dirtyflag = true;
					}
					TargetStackBase = sValue;
				}
				sValue = getOptionValueFromTool(tool, Option.OPTIONID_CCOMPILER_STACKSIZE);
				if (sValue != null && sValue.length() > 0) {
					projPreferences.putStackSize(sValue, project);
					projPreferences.flush(project);
					if (!sValue.equals(TargetStackSize)) {
						dirtyflag = true;
					}
					TargetStackSize = sValue;
				}
			}
		}
		return dirtyflag;
	}
	
	// 根据代码位置和栈设置由模板生成link文件
	private void updateLinkFile() {
		
		// The link-file preferences must be synced with the hidden option first; if that fails, no
		// file is written.
		if(!UpdataTemplateLdParameters()) return;
		
		String oldPath = projPreferences.getLinkFileSrcPath(project); 
		String newPath = projPreferences.getLinkFileTargetPath(project);
		String estack = projPreferences.getLinkFileStackOrigin(project); 
		String MinStackSize = projPreferences.getLinkFileStacklength(project); 
		String flashOrigin = projPreferences.getLinkFileFlashOrigin(project); 
		String flashLength = projPreferences.getLinkFileFlashlength(project); 
		String ramOrigin = projPreferences.getLinkFileRamOrigin(project); 
		String ramLength = projPreferences.getLinkFileRamLength(project); 
		String codeLocation = projPreferences.getLinkFileCodeLoaction(project);
		
		String TargetCodePostion = projPreferences.getCodePostion(project);//FLASH & RAM

		String TargetStackBase = projPreferences.getStackBase(project);//ldscript 

		String TargetStackSize = projPreferences.getStackSize(project);//ldscript
		// The stack values come from the compiler options saved by checkLinkFileUpdateNeeded and
		// replace those in the link-file preferences.
		estack = TargetStackBase;
		MinStackSize = TargetStackSize;
		//update ram&flash  config
		
		if(TargetCodePostion.indexOf("0x") >= 0) TargetCodePostion = TargetCodePostion.substring(2);	
		// Parsed as hex whether or not it had an 0x prefix. A non-hex value throws
		// NumberFormatException out of this method.
		long codePostion=Long.parseLong(TargetCodePostion,16);
		
		// 8 * 65536 * 1024 equals 0x20000000. Positions at or above it take the RAM branch; lower
		// ones take the FLASH branch.
		if(codePostion >= 8 * 65536 * 1024) {
			/*
			 * 地址在RAM上
			 */
			long ramOriginVal = 0;
			long ramLengthVal = 0;
			
			if(ramOrigin.indexOf("0x") >= 0) ramOrigin = ramOrigin.substring(2);	
			// The origin is hex. The length counts kilobytes: read as hex when prefixed with 0x,
			// as decimal otherwise. Both 128 and 0x80 give 131072 bytes.
			ramOriginVal = Long.parseLong(ramOrigin,16);
			
			if(ramLength.indexOf("0x") >= 0) {
				ramLength = ramLength.substring(2);	
				ramLengthVal = 1024*Long.parseLong(ramLength,16);
			}else {
				ramLengthVal = 1024*Long.parseLong(ramLength);
			}
			
			// A position past the region's end is rejected with a dialog, and nothing is written.
			// A position exactly at the end passes and leaves zero length.
			if(codePostion > ramOriginVal + ramLengthVal){
				Object[] options = {"OK"};
				JOptionPane.showOptionDialog(null, "The codePostion is beyond the address range of RAM, please reconfigure", "Message", JOptionPane.DEFAULT_OPTION, JOptionPane.INFORMATION_MESSAGE, null, options, options[0]);
				return;
			}
			
			// The region is cut to start at the code position. Example: origin 0x20000000, length
			// 128, position 0x20004000 gives an offset of 16384 and a new length of 114688 bytes,
			// written as 112, with origin 0x20004000.
			long offsetValue = codePostion - ramOriginVal;
			
			ramLengthVal = ramLengthVal - offsetValue;
			ramOriginVal = codePostion;
			ramOrigin = "0x" + Long.toHexString(ramOriginVal);
			// Integer division by 1024 drops any partial kilobyte.
			ramLength = Long.toString(ramLengthVal / 1024);
			
			codeLocation = "RAM";
			
		}else {
			/*
			 * 地址在FLASH上
			 */
			long flashOriginVal = 0;
			long flashLengthVal = 0;
			
			if(flashOrigin.indexOf("0x") >= 0) flashOrigin = flashOrigin.substring(2);	
			flashOriginVal = Long.parseLong(flashOrigin,16);
			
			// The same kilobyte rule as the RAM branch: a 0x prefix means hex, otherwise decimal.
			if(flashLength.indexOf("0x") >= 0) {
				flashLength = flashLength.substring(2);	
				flashLengthVal = 1024*Long.parseLong(flashLength,16);
			}else {
				flashLengthVal = 1024*Long.parseLong(flashLength);
			}
			
			if(codePostion > flashOriginVal + flashLengthVal){
				Object[] options = {"OK"};
				JOptionPane.showOptionDialog(null, "The codePostion is beyond the address range of FLASH, please reconfigure", "Message", JOptionPane.DEFAULT_OPTION, JOptionPane.INFORMATION_MESSAGE, null, options, options[0]);
				return;
			}
			
			
			// Example: flash origin 0x8000000, length 512, position 0x8004000 gives an offset of
			// 0x4000, a new length of 496 and origin 0x8004000.
			long offsetValue = codePostion - flashOriginVal;
			
			flashLengthVal = flashLengthVal - offsetValue;
			flashOriginVal = codePostion;
			flashOrigin = "0x" + Long.toHexString(flashOriginVal);
			flashLength = Long.toString(flashLengthVal / 1024);
			
			codeLocation = "FLASH";
		}
		
		
		// Stack values get an 0x prefix when missing, so the template receives hex literals;
		// 20008000 becomes 0x20008000.
		if(estack.indexOf("0x") ==  -1) estack = "0x" + estack;
		if(MinStackSize.indexOf("0x") ==  -1) MinStackSize = "0x" + MinStackSize;
		
		String content = "";
		File file = new File(newPath);
		BufferedReader read = null;
		String tempLineStr = null;
		try {
			// Reads the template at the source path line by line. Only lines containing "$(" are
			// scanned for the estack, MinStackSize and codeLocation placeholders, and every line
			// is rejoined with the platform line separator.
			read = new BufferedReader(new FileReader(oldPath));
			while ((tempLineStr = read.readLine()) != null) 
			{ 
				if(tempLineStr.indexOf("$(")>=0)
				{ 
					tempLineStr=tempLineStr.replace("$(estack)", estack); 
					tempLineStr=tempLineStr.replace("$(MinStackSize)", MinStackSize); 
					tempLineStr = tempLineStr.replace("$(codeLocation)", codeLocation); 
				} 
				content += tempLineStr+System.lineSeparator();
			}
			read.close();
		} catch (IOException e) {
			// On a read error, content holds the lines read so far, and those are still written
			// below.
			e.printStackTrace();
		}
		try {
			// Overwrites the file at the target path with the substituted text, using FileWriter's
			// default charset.
			FileWriter fw = new FileWriter(file.getAbsolutePath());
			BufferedWriter bw = new BufferedWriter(fw);
			bw.write(content); 
			bw.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The same sequence as performApply, but it writes fConfig, the configuration last loaded into
	 * the widgets, and does not call saveBuildInfo.
	 */
	protected void performOK() {
		try {
			if(!updateConfig(fConfig)) return;
		} catch (BuildException e) {
			e.printStackTrace();
		}
		updatePreferences();
		// 更新link文件参数
		if(checkLinkFileUpdateNeeded(getCfg())) {
			if(!UpdataTemplateLdParameters()) return;
		}
	}
	
	private boolean isThisPlugin() {
		// This local shadows the field, so the check reads getCfg() rather than fConfig.
		IConfiguration fConfig = getCfg();
		String toolchainId = fConfig.getToolChain().getBaseId();
		// TOOLCHAIN_ID itself, with no further suffix, fails this test, because the trailing dot
		// is required.
		if(!toolchainId.startsWith(TOOLCHAIN_ID+".")) {
			if(Activator.getInstance().isDebugging())
				System.out.println("com.cyralix.mbs.arm" + "CTestToolChainPropertyTab.isThisPlugin() " + "return false");
			return false;
		}
		return true;
	}
	
	protected void updateToolChainPrefix(String toolchainName) {
		assert fConfig != null;
		// The prefix preference is keyed by project only.
		String toolchainPrefix = projPreferences.getToolchainPrefix(project);
		TextToolChainPrefix.setText(toolchainPrefix);
	}
	
	protected void updateToolchainPath(String toolchainName) {
		assert fConfig != null;
		// Unlike the prefix, the path preference is keyed by both toolchain name and project.
		String toolchainPath = projPreferences.getToolchainPath(toolchainName, project);
		TextToolChainPath.setText(toolchainPath);
	}
	
	protected void updateBuildToolsPath() {
		assert fConfig != null;
		String Path = projPreferences.getBuildToolsPath(project);
		TextBuildToolPath.setText(Path);
	}
	
	/**
	 * Loads a configuration only when its toolchain belongs to this plugin and stores a non-empty
	 * name. An unknown name resets the fields to the OS default relative paths. A BuildException
	 * is printed and leaves the fields as far as they got.
	 */
	private void updateControlsForConfig(IConfiguration config) {
		if(Activator.getInstance().isDebugging())
			System.out.println("com.cyralix.mbs.arm" + "CTestToolChainPropertyTab.updateControlsForConfig() for " + config.getName());
		// 不是本plugin的页面不显示
		if(!isThisPlugin()) return;
		String fSelectedToolchainName = Option.getOptionStringValue(config, Option.OPTIONID_TOOLCHAIN_NAME);
		// 给控件赋合适的编译参数信息
		if (fSelectedToolchainName != null && fSelectedToolchainName.length() > 0) {
			try {
				int index = ToolchainDefinition.getToolchainIndex(fSelectedToolchainName);
				ToolchainDefinition targetToolchain = ToolchainDefinition.getToolchain(index);
				// fConfig and fLastUpdatedConfig change only here, once the name resolves to a
				// toolchain.
				fConfig = config;
				if(Activator.getInstance().isDebugging())
					System.out.println("arm" + ".Toolchains.updateControlsForConfig() "  + "fConfig=" + fConfig);
				fLastUpdatedConfig = config;
				InitInformation(config);
				// Each field falls back on its own, so a stored option takes priority over the
				// matching preference.
				if (TextToolChainPrefix.getText().length()==0)
					updateToolChainPrefix(targetToolchain.getToolchainPrefix().trim());	
				if (TextToolChainPath.getText().length()==0)
					updateToolchainPath(targetToolchain.getToolchainName());	
				if (TextBuildToolPath.getText().length()==0)
					updateBuildToolsPath();
			}catch(IndexOutOfBoundsException e) {
				Activator.log("CTestToolChainPropertyTab.updateControlsForConfig():" + fSelectedToolchainName + " not found.");
				System.out.println("com.cyralix.mbs.arm" + "CTestToolChainPropertyTab.updateControlsForConfig():" + fSelectedToolchainName + " not found.");
				if(TargetOSInfo.isWindows()) {
					TextToolChainPrefix.setText("arm-none-eabi-");
					TextToolChainPath.setText("./Tools/" + "GNU Tools ARM Embedded/xpack-arm-none-eabi-gcc/9.2.1-1.1/bin");
					TextBuildToolPath.setText("./Tools/" + "Build Tools/2.10-20180103-1919/bin");
				}else if(TargetOSInfo.isLinux()) {
					TextToolChainPrefix.setText("arm-none-eabi-");
					TextToolChainPath.setText("./Tools/" + "GNUToolsARMEmbedded/xpack-arm-none-eabi-gcc/9.2.1-1.1/bin");
					TextBuildToolPath.setText("./Tools/" + "BuildTools/2.10-20180103-1919/bin");
				}
				return;
			}catch (BuildException e) {
				e.printStackTrace();
			}
		}
	}
	
	
	/**
	 * Copies the name, path, prefix and build-tool path options into the widgets and skips empty
	 * ones, so updateControlsForConfig can fill those from preferences.
	 */
	private void InitInformation(IConfiguration srcConfig) throws BuildException {
		String value = null;
		
		//apply toolchain name
		value = Option.getOptionStringValue(srcConfig, Option.OPTIONID_TOOLCHAIN_NAME);
		value = value.trim();
		if(value != null && value.length() > 0) {
			// The index is used directly as a combo index, which relies on the combo being filled
			// in toolchain-list order.
			combotoolchainName.select(ToolchainDefinition.getToolchainIndex(value));
		}
		
		//apply toolchain path
		value = Option.getOptionStringValue(srcConfig, Option.OPTIONID_TOOLCHAIN_PATH);
		if(value != null && value.length() > 0) {
			value = value.trim();
			
			if(TargetOSInfo.isLinux()) {
				/*
				 *去掉Linux路径中的空格 
				 */
				value = value.replaceAll(" ", "");
			}
			TextToolChainPath.setText(value);
		}
		//apply toolchain prefix
		value = Option.getOptionStringValue(srcConfig, Option.OPTIONID_TOOLCHAIN_PREFIX);
		if(value != null && value.length() > 0) {
			value = value.trim();
			TextToolChainPrefix.setText(value);
		}
		
		 value = Option.getOptionStringValue(srcConfig, Option.OPTIONID_BUILDTOOL_PATH);
		 if(value != null && value.length() > 0) {
				value = value.trim();
				TextBuildToolPath.setText(value);
		}
	}
	
	private void updatePreferences() {
		// The combo name also keys the stored toolchain path, so switching toolchains keeps a
		// separate path for each.
		String toolchainName = combotoolchainName.getText();
		projPreferences.putToolchainName(toolchainName, project);
		projPreferences.putToolchainPrefix(TextToolChainPrefix.getText(), project);
		// UpdateGDB reads the text fields directly, so running it between these writes does not
		// depend on their order. Everything is flushed once at the end.
		UpdateGDB();
		projPreferences.putToolchainPath(toolchainName, TextToolChainPath.getText(), project);
		projPreferences.putBuildToolsPath(TextBuildToolPath.getText(), project);
		projPreferences.flush(project);
	}
	/**
	 * Points the project's launch configuration at the debugger in the toolchain folder. For
	 * example, prefix "arm-none-eabi-" gives the absolute folder path followed by
	 * arm-none-eabi-gdb, with ".exe" on Windows. Nothing is saved when there is no launch configuration or the path
	 * field is empty.
	 */
	public void UpdateGDB() {
		
		ILaunchConfiguration launchConfig = getTargetLanuchConfiguration(project);
		
		if(launchConfig == null) return;
		
		ILaunchConfigurationWorkingCopy launchConfigTemp = null;
		try {
			launchConfigTemp = launchConfig.getWorkingCopy();
		} catch (CoreException e) {
			e.printStackTrace();
		}
		if(launchConfigTemp == null) return;
		
		// The path is trimmed before resolving, but the prefix is appended exactly as typed.
		String value = TextToolChainPath.getText();
		if(value != null && value.length() > 0) {
			value = value.trim();

			String AbsolutePath = Option.getAbsolutePath(value);
			
			launchConfigTemp.setAttribute("org.eclipse.cdt.dsf.gdb.DEBUG_NAME",AbsolutePath + File.separator + (TextToolChainPrefix.getText())+(TargetOSInfo.isWindows() ? "gdb.exe" : "gdb"));
			try {
				// doSave writes the working copy back to the launch configuration.
				launchConfigTemp.doSave();
			} catch (CoreException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Prefers the active launch configuration. When it belongs to another project, every
	 * descriptor is checked with its first target, and the last one whose project name matches,
	 * ignoring case, is returned; a descriptor without a target or configuration is passed over. Returns null when none matches or a CoreException occurs.
	 */
	public static ILaunchConfiguration getTargetLanuchConfiguration(IProject project) {
		
		// The launch bar manager is looked up through the service helper of the com.cyralix.mbs
		// Activator, not the one imported here.
		ILaunchBarManager manager = (ILaunchBarManager) com.cyralix.mbs.Activator.getService(ILaunchBarManager.class);
		ILaunchConfiguration launchConfig = null;
		try {
			launchConfig = manager.getActiveLaunchConfiguration();
			if(launchConfig == null) return null;
			// Matching uses the CDT project attribute, which defaults to "" when it is absent,
			// compared with the project name ignoring case.
			String projectName = launchConfig.getAttribute("org.eclipse.cdt.launch.PROJECT_ATTR", "");
			// The current selected configuration is not the project, and all configurations are traversed to find the configuration of the project.
			if (!projectName.equalsIgnoreCase(project.getName())) {
				launchConfig = null;
				ILaunchDescriptor[] descs = manager.getLaunchDescriptors();
				ILaunchConfiguration tmp = null;
				for (int i = 0; i < descs.length; ++i) {
					ILaunchTarget[] targets = manager.getLaunchTargets(descs[i]);
					tmp = targets.length > 0 ? manager.getLaunchConfiguration(descs[i], targets[0]) : null;
					String tmpName = tmp != null ? tmp.getAttribute("org.eclipse.cdt.launch.PROJECT_ATTR", "") : "";
					if (tmpName.equalsIgnoreCase(project.getName())) {
						// There is no break, so a later matching descriptor replaces an earlier
						// one.
						launchConfig = tmp;
					}
				}
			}
			if(launchConfig != null)
				return launchConfig;
			else
				return null;
		} catch (CoreException e) {
			e.printStackTrace();
		}
		return null;
	}
}
