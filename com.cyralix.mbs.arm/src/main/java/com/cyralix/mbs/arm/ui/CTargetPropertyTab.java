/*
 * Provides a CDT build-property tab where the user picks a target ARM part from a device tree, and
 * writes that part into the build configuration and the project preferences. createControls builds
 * the tree (only when no .gdc file is found under the project) and three read-only fields, then
 * loads the configured part through updateControlsForConfig, which calls updateMCUAttribute.
 * updateMCUAttribute looks the part up in the MCU tree, stores its flash and RAM lengths and
 * symbols, remembers its group in PreSelMcuGroupNameMap, and may offer to replace the project's
 * linker script with the group template. performApply and performOK run updateMCUAttribute before
 * updateConfig, because updateConfig writes the symbols gathered there.
 */
package com.cyralix.mbs.arm.ui;

import com.cyralix.mbs.ProjectUpdateFile;
import com.cyralix.mbs.arm.Activator;
import com.cyralix.mbs.arm.Option;
import com.cyralix.templates.core.TreeContentProvider;
import com.cyralix.templates.core.TreeLabelProvider;
import com.cyralix.utils.preferences.EclipsePreferences;
import com.cyralix.venustool.GlobalSelectInfo;
import com.cyralix.venustool.mcuxmlinfo.MCUs;
import com.cyralix.venustool.mcuxmlinfo.McuFactory;
import com.cyralix.venustool.mcuxmlinfo.McuGroup;
import com.cyralix.venustool.mcuxmlinfo.McuSubGroup;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.eclipse.cdt.core.settings.model.ICResourceDescription;
import org.eclipse.cdt.managedbuilder.core.BuildException;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IHoldsOptions;
import org.eclipse.cdt.managedbuilder.core.IOption;
import org.eclipse.cdt.managedbuilder.core.IToolChain;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.cdt.managedbuilder.ui.properties.AbstractCBuildPropertyTab;
import org.eclipse.cdt.ui.newui.ICPropertyTab;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.TreeColumnLayout;
import org.eclipse.jface.viewers.ColumnPixelData;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;

public class CTargetPropertyTab extends AbstractCBuildPropertyTab implements ICPropertyTab {
	/**
	 * Stays null when a .gdc file is found, because the tree is then never built.
	 */
	private TreeViewer treeviewer;
	private Text targetMCU;
	private Text flashSize;
	private Text ramSize;
	
	/**
	 * Set only by the tree listener, so it is null when the part came only from the configuration,
	 * and updateConfig then leaves the ARM family option as it is.
	 */
	private MCUs selMCU;
	
	/**
	 * Key given to McuFactory for the device tree; it is upper-cased when building the firmware
	 * path of the linker template.
	 */
	private String mcuType = "mcu_arm";

	/**
	 * Symbols of the last part found by updateMCUAttribute, written by updateConfig; null until a
	 * part has been found.
	 */
	private String[] symbols;
	/**
	 * isThisPlugin accepts a tool chain only when its base id starts with this value followed by a
	 * dot.
	 */
	private String TOOLCHAIN_ID = "com.cyralix.mbs.arm.toolChain";
	
	private EclipsePreferences projPreferences = Activator.getInstance().getProjectPreferences();
	private IConfiguration fConfig;
	private IProject project;
	/**
	 * Static, so shared by every instance of the tab; createControls clears gdcList and then
	 * replaces it with the list getALLFilesPath returns, which is filegdcList itself.
	 */
	public static List<String> filegdcList = new ArrayList<String>();
	public static List<String> gdcList = new ArrayList<String>();
	/**
	 * After any successful lookup it holds exactly one entry: the group name of the last part
	 * found, mapped to its name, flash size and RAM size in that order. While it is empty, no
	 * cross-series question is asked.
	 */
	private LinkedHashMap<String,List<String>> PreSelMcuGroupNameMap = new LinkedHashMap<String, List<String>>();
	/**
	 * True only when a different part was chosen after an earlier one; it decides whether the
	 * linker script question is shown.
	 */
	private boolean updateLdFileFlag;

	/**
	 * Appended to the lower-cased group name, so a group named "ABC12" gives the template
	 * "abc12_flash.ld".
	 */
	public static String ARMLdSuffix = "_flash.ld";

	@Override
	public void createControls(Composite parent) {
		super.createControls(parent);
		
		// Captured once; performOK and performCancel use this configuration, while performApply
		// reads the configurations of its arguments.
		fConfig = getCfg();
		this.project = page.getProject();
		
		GridLayout layout = new GridLayout();
		layout.numColumns = 6;
		usercomp.setLayout(layout);

		GridData layoutData = new GridData(GridData.FILL_HORIZONTAL);
		usercomp.setLayoutData(layoutData);
		
		// Every file and directory below the project location is scanned for a path containing
		// ".gdc".
		String projectPath = project.getLocation().toString();
        File file = new File(projectPath);
		gdcList.clear();
		gdcList = getALLFilesPath(file, ".gdc", filegdcList);
		// the device tree is only offered when the project has no .gdc file
		if (gdcList.size() == 0)
		{
			// TreeColumnLayout sizes the columns of the only tree in its composite, so the tree
			// gets its own composite.
			Composite treeComposite = new Composite(usercomp, SWT.NONE);
			treeviewer = new TreeViewer(treeComposite, SWT.SINGLE|SWT.BORDER);
			GridData gridData = new GridData();
			gridData.grabExcessHorizontalSpace = true;
			gridData.horizontalAlignment = GridData.FILL;
			gridData.heightHint = 200;
			gridData.horizontalSpan = 6;
			treeComposite.setLayoutData(gridData);
			
			Tree treev = treeviewer.getTree();
			treev.setHeaderVisible(true);//显示头  
			treev.setLinesVisible(true);//显示网格  
	        
	        TreeColumnLayout layoutt = new TreeColumnLayout();
	        treeComposite.setLayout(layoutt);
	        
	        TreeColumn nameColumn = new TreeColumn(treev,SWT.NONE);
	        nameColumn.setText("Device");
	        layoutt.setColumnData(nameColumn, new ColumnPixelData(200));
	        
	        //描述列  
	        TreeColumn descriptionColumn = new TreeColumn(treev, SWT.NONE);  
	        descriptionColumn.setAlignment(SWT.LEFT);//左对齐  
	        descriptionColumn.setText("Description");  
	        descriptionColumn.setWidth(450);
	        layoutt.setColumnData(descriptionColumn, new ColumnPixelData(400));
	        
			treeviewer.setContentProvider(new TreeContentProvider());
			treeviewer.setLabelProvider(new TreeLabelProvider());
			// The input is a list of groups whose children are subgroups whose children are parts,
			// the nesting that updateMCUAttribute and updateConfig cast to.
			treeviewer.setInput(McuFactory.getMcuTree(mcuType));
			
			treeviewer.addSelectionChangedListener(new ISelectionChangedListener() {
				@Override
				public void selectionChanged(SelectionChangedEvent e) {
					
					if (!e.getSelection().isEmpty()) {
						IStructuredSelection is = (IStructuredSelection)e.getSelection();
						Object selectNode = is.getFirstElement();
						// Only a part fills the fields; choosing a group or subgroup blanks them.
						if(selectNode instanceof MCUs) {
							selMCU = (MCUs)is.getFirstElement();
							targetMCU.setText(selMCU.getName());
							flashSize.setText(selMCU.getFlashSize());
							ramSize.setText(selMCU.getRamSize());
							// A tree choice is written to the project preferences at once, before
							// Apply or OK; Cancel puts back the applied part.
							projPreferences.putTargetMCU(selMCU.getName(), project);
							projPreferences.flush(project);
						}
						else {
							targetMCU.setText("");
							flashSize.setText("");
							ramSize.setText("");
						}
					}
				}
			});
		}
		
		// Three label and field pairs fill the six grid columns of one row; the tree above spans
		// all six.
		Label LblMCU = new Label(usercomp, SWT.NONE);
		LblMCU.setText("MCU: ");
		
		targetMCU = new Text(usercomp, SWT.READ_ONLY|SWT.SINGLE|SWT.BORDER);
		layoutData = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		targetMCU.setLayoutData(layoutData);
		

		Label LblFlash = new Label(usercomp, SWT.NONE);
		LblFlash.setText("FLASH(KB): ");
		
		flashSize = new Text(usercomp, SWT.READ_ONLY|SWT.SINGLE|SWT.BORDER);
		layoutData = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		flashSize.setLayoutData(layoutData);
		
		Label LblRam = new Label(usercomp, SWT.NONE);
		LblRam.setText("RAM(KB): ");
		
		ramSize = new Text(usercomp, SWT.READ_ONLY|SWT.SINGLE|SWT.BORDER);
		layoutData = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		ramSize.setLayoutData(layoutData);

		
		// Loads the part stored in the configuration into the fields and runs the same lookup as
		// Apply.
		updateControlsForConfig(fConfig);
	}
	
	@Override
	public void handleTabEvent(int kind, Object data) {
		super.handleTabEvent(kind, data);
	}
	
	/**
	 * Hides the tab for any configuration whose tool chain is not this plugin's.
	 */
	public boolean canBeVisible() {
		if(!isThisPlugin()) return false;
		return true;
	}
	
	/**
	 * The part lookup runs first so symbols are current; both configurations are then written, and
	 * a BuildException is only printed, so the preferences are still saved.
	 */
	protected void performApply(ICResourceDescription src, ICResourceDescription dst) {
		updateMCUAttribute(targetMCU.getText());
		try {
			updateConfig(getCfg(src.getConfiguration()));
			updateConfig(getCfg(dst.getConfiguration()));
		} catch (BuildException e) {
			e.printStackTrace();
		}
		
		projPreferences.putTargetMCU(targetMCU.getText(), project);
		projPreferences.flush(project);

		ManagedBuildManager.saveBuildInfo(project, true);

	}
	
	/**
	 * getOptionToSet returns an option that can be set on this holder, and the value is set on
	 * that option's own holder; a BuildException is logged to the plugin log rather than thrown.
	 */
	public static void setOption(IConfiguration config, IHoldsOptions holder, String optId, String optValue) {
		try {
			IOption optionTmp = holder.getOptionById(optId);
			IOption option= holder.getOptionToSet(optionTmp, false);
			ManagedBuildManager.setOption(config, option.getOptionHolder(), option, optValue);
		} catch (BuildException ex) {
			Activator.getDefault().getLog().log(new Status(IStatus.ERROR, "com.cyralix.mbs.arm", "Error setting String option.", ex));
		}
	}
	
	/**
	 * Writes nothing unless the field's part differs from the configuration's part option: with
	 * both "X", even the symbols stay as they are. The part, the symbols (when that option exists)
	 * and, when selMCU is set, the core of its subgroup are written.
	 */
	private void updateConfig(IConfiguration srcConfig) throws BuildException {
		IToolChain toolchain = srcConfig.getToolChain();
		
		String targetMCUPartNo = targetMCU.getText();
		String fTargetMCUPartNo = Option.getOptionStringValue(srcConfig, Option.OPTIONID_TARGETMCU_PARTNO);
		if(!targetMCUPartNo.equals(fTargetMCUPartNo)) {
			IOption option;
			option = toolchain.getOptionById(Option.OPTIONID_TARGETMCU_PARTNO);
			srcConfig.setOption(toolchain, option, targetMCUPartNo);
			
			IOption symbolsOption;
			symbolsOption = toolchain.getOptionById(Option.OPTIONID_SYMBOLS_DEF);
			if(symbolsOption != null) {
				srcConfig.setOption(toolchain, symbolsOption, symbols);
			}
			
			IOption armFamilyOption;
			armFamilyOption = toolchain.getOptionById(Option.OPTIONID_TARGET_ARMFAMILY);
			if(selMCU != null) {
				String MCUCore = ((McuSubGroup)selMCU.getParent()).getCPUCore();
				srcConfig.setOption(toolchain, armFamilyOption, MCUCore);
			}
		}
		
	}

	/**
	 * Undoes a tree choice written by the listener by putting back the part stored in fConfig.
	 */
	protected void performCancel() {
		projPreferences.putTargetMCU(Option.getOptionStringValue(fConfig, Option.OPTIONID_TARGETMCU_PARTNO), project);
		projPreferences.flush(project);
	}

	protected void performDefaults() {
	}

	protected void updateData(ICResourceDescription cfg) {
	}
	
	protected void updateButtons() {
	}

	/**
	 * Unlike performApply, only fConfig is updated.
	 */
	@Override
	protected void performOK() {
		updateMCUAttribute(targetMCU.getText());
		try {
			updateConfig(fConfig);
		} catch (BuildException e) {
			e.printStackTrace();
		}
		
		projPreferences.putTargetMCU(targetMCU.getText(), project);
		projPreferences.flush(project);
		
	}
	
	/**
	 * The local fConfig reads the page's current configuration, not the field; a base id
	 * "com.cyralix.mbs.arm.toolChain.debug" passes, while one equal to the prefix without a dot
	 * fails.
	 */
	private boolean isThisPlugin() {
		IConfiguration fConfig = getCfg();
		if(Activator.getInstance().isDebugging()) System.out.println("arm.Toolchains.isThisPlugin() fConfig=" + fConfig);

		IToolChain toolchain = fConfig.getToolChain();
		String sToolchainId = toolchain.getBaseId();
		if(!sToolchainId.startsWith(TOOLCHAIN_ID+".")) return false;
		
		return true;
	}
	
	protected void updateMCUAttribute(String targetMCUNumber) {

		// An empty part leaves the map, the fields and the preferences unchanged.
		if(targetMCUNumber.isEmpty())
		{
			updateLdFileFlag = false;
			return;
		}
		
		// "" when the part is not in the tree; since no group name is stored as "", such a part
		// triggers the cross-series question once a part is remembered.
		String McuGroupName = GetMCUGroupName(targetMCUNumber); 		
		if (PreSelMcuGroupNameMap.size() != 0)
		{
			if (!PreSelMcuGroupNameMap.containsKey(McuGroupName))
			{
				boolean yesFlag = MessageDialog.openQuestion(Display.getCurrent().getActiveShell(), "Message", 
						"Currently it is a cross-series switching project, would you like to continue?");
				if(!yesFlag) 
				{
					// The map holds one entry, so this runs once and restores the previous part in
					// the fields; after the return, updateConfig reads that restored part, so
					// declining leaves the configuration on the earlier part.
					for (String PreMcuGroupName : PreSelMcuGroupNameMap.keySet()) 
					{
						List<String> McuSubGroupInfo = PreSelMcuGroupNameMap.get(PreMcuGroupName);
						targetMCU.setText(McuSubGroupInfo.get(0));
						flashSize.setText(McuSubGroupInfo.get(1));
						ramSize.setText(McuSubGroupInfo.get(2));
					}
					return;
				}
			}
		}

		// Must run before the map is replaced below, because it compares the new part with the
		// previous one.
		updateLdFileFlag = checkLinkFileUpdateNeeded(targetMCUNumber);
		
		String  chipGroupName = "";
		Object[] MCUList = McuFactory.getMcuTree(mcuType).toArray();
		MCUs mcuObj=null;		
	
		// Every group is searched with no early exit, so if a name appeared twice the last match
		// would win.
		for(int i=0;i < MCUList.length;i++)
		{
			McuGroup McuGroupObj = (McuGroup) MCUList[i];
			List<Object> McuSubGroupList = McuGroupObj.getChildren();
			for(int j=0;j < McuSubGroupList.size();j++)
			{
				McuSubGroup McuSubGroupObj = (McuSubGroup) McuSubGroupList.get(j);
				List<Object> McuList = McuSubGroupObj.getChildren();
				for(int n=0;n < McuList.size();n++)
				{
					MCUs mcuobj=(MCUs) McuList.get(n);
					if (mcuobj.getName().equals(targetMCUNumber))
					{
						chipGroupName = McuGroupObj.getName();
						mcuObj = mcuobj;
						GlobalSelectInfo.getInstance().setMcuSeletorInfo(McuFactory.getSeletorInfoByPartNo(1, targetMCUNumber));
						
				        flashSize.setText(mcuObj.getFlashSize());
					    ramSize.setText(mcuObj.getRamSize());	

						projPreferences.putLinkFileFlashlength(mcuObj.getFlashSize(), project);
						String ldramSize = mcuObj.getldRamSize();
						// The linker RAM length uses the part's ld RAM size when one is given and
						// falls back to its plain RAM size.
						if (!ldramSize.equals("")) {
							projPreferences.putLinkFileRamLength(mcuObj.getldRamSize(), project);
						} else {
							projPreferences.putLinkFileRamLength(mcuObj.getRamSize(), project);
						}
						
						String CurMcuGroupName = McuGroupObj.getName();
							
						// Clearing first keeps exactly one remembered group.
						PreSelMcuGroupNameMap.clear();
						List<String> MCUInfo = new ArrayList<String>();
						MCUInfo.add(targetMCUNumber);
						MCUInfo.add(mcuObj.getFlashSize());
						MCUInfo.add(mcuObj.getRamSize());
						PreSelMcuGroupNameMap.put(CurMcuGroupName, MCUInfo);
						projPreferences.flush(project);
					}
				}
			}
		}
		
		// When the part is not found, symbols keeps its previous value.
		if(mcuObj != null) {
			int len = mcuObj.getSymbols().size();
			symbols = new String[len];
			for(int i=0; i<len; i++) {
				symbols[i] = mcuObj.getSymbols().get(i);
			}
		}
		
		if (updateLdFileFlag)
		{
			boolean flag = MessageDialog.openQuestion(Display.getCurrent().getActiveShell(), "Message", 
				"Part No. has switched, do you want to update your ld file to the original template file?");
		
			if(flag)
			{
				// The destination is the first script named in the linker tool's script option.
				String[] LdFileList = ProjectUpdateFile.getLdFileListFormProjectConfig(project, "com.cyralix.mbs.arm.tool.linker", Option.TOOLID_GENERAL_SCRIPTFILE);
				String LdFileName = ProjectUpdateFile.getFirstLdFileNameFromLdList(LdFileList);
				// For group "ABC12" this is the firmware path of "MCU_ARM" and "abc12" followed by
				// "abc12_flash.ld".
				String srcLdFilePath = McuFactory.getFirmwarePath(mcuType.toUpperCase(), chipGroupName.toLowerCase()) + chipGroupName.toLowerCase() + ARMLdSuffix;
				String dstLdFilePath = ProjectUpdateFile.parseLdFilePath(project.getLocation().toOSString(), LdFileName);
				boolean updateSuccessFlag = false;
				
				// An empty destination path skips the copy and reports it through the warning
				// below.
				if(!dstLdFilePath.equals(""))
				{
					projPreferences.putLinkFileSrcPath(srcLdFilePath, project);
					projPreferences.putLinkFileTargetPath(dstLdFilePath, project);
					
					updateSuccessFlag = ProjectUpdateFile.updateLinkFile(project,projPreferences);
				}
				if(!updateSuccessFlag)
				{
					MessageDialog.openWarning(Display.getCurrent().getActiveShell() , "Warning", "Failed to update the ld file, please check if there is an \"" + LdFileName + "\""+" file in the project.");
				}		
			}
		}
	}	
	/**
	 * Returns true only when a part is remembered and differs from the new one: previous "A1" and
	 * new "A2" give true, no previous part gives false.
	 */
	private Boolean  checkLinkFileUpdateNeeded(String targetMCUNumber)
	{
		String preSelMcuSubGroupName = "" ; 
		for (String PreMcuGroupName : PreSelMcuGroupNameMap.keySet()) 
		{
			List<String> McuSubGroupInfo = PreSelMcuGroupNameMap.get(PreMcuGroupName);
		
			preSelMcuSubGroupName = McuSubGroupInfo.get(0);		
		}
		
		if (targetMCUNumber.equals(preSelMcuSubGroupName) || preSelMcuSubGroupName.equals(""))
		{
			return false;
		}

		return true;
	}
	
	/**
	 * Returns early for other tool chains, where the fields stay empty.
	 */
	private void updateControlsForConfig(IConfiguration config) {
		if(Activator.getInstance().isDebugging()) System.out.println("arm.Toolchains.updateControlsForConfig() " + config.getName());
		
		if(!isThisPlugin()) {
			if(Activator.getInstance().isDebugging()) System.out.println("not this plugin");
			return;
		}

		String ftargetMCU = Option.getOptionStringValue(config, Option.OPTIONID_TARGETMCU_PARTNO);
		targetMCU.setText(ftargetMCU);
		
		updateMCUAttribute(ftargetMCU);
	}
	
	private void CheckAddressSetting()
	{
			
	}
	
	/**
	 * Returns the name of the group holding the part, or "" when no part matches.
	 */
	private String GetMCUGroupName(String MCUSubGroupName) {

		String  McuGroupName = "";
		Object[] MCUList = McuFactory.getMcuTree(mcuType).toArray();
	
		for(int i=0;i < MCUList.length;i++)
		{
			McuGroup McuGroupObj = (McuGroup) MCUList[i];
			List<Object> McuSubGroupList = McuGroupObj.getChildren();
			for(int j=0;j < McuSubGroupList.size();j++)
			{
				McuSubGroup McuSubGroupObj = (McuSubGroup) McuSubGroupList.get(j);
				List<Object> McuList = McuSubGroupObj.getChildren();
				for(int n=0;n < McuList.size();n++)
				{
					MCUs mcuobj=(MCUs) McuList.get(n);
					if (mcuobj.getName().equals(MCUSubGroupName))
					{
						McuGroupName = McuGroupObj.getName();
					}
				}
			}
		}
		return McuGroupName;
	}
	

	/**
	 * Recursive; any absolute path containing fileName matches, directories included, and the
	 * paths are appended to and returned in the list given. When listFiles returns null, the list
	 * comes back unchanged.
	 */
	public static List getALLFilesPath(File dir, String fileName, List<String> fileList) {
        File[] fs = dir.listFiles();
        if (fs != null) {
            for (int i = 0; i < fs.length; i++) {
                if (fs[i].getAbsolutePath().contains(fileName)) {
                    fileList.add(fs[i].getAbsolutePath());
                }
                if (fs[i].isDirectory()) {
                    try {
                        getALLFilesPath(fs[i], fileName, fileList);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            return fileList;
        }
        else {
            return fileList;
        }
    }
	
	/**
	 * "4" or "6" give "1", "8" or "B" give "2", and any other value also gives "1".
	 */
	public String getCurPartNoMinStackSize(String lable)
	{
		String minStackSize = "1";

		if (lable.equals("4") || lable.equals("6"))
		{
			minStackSize = "1";
		}
		else if(lable.equals("8") || lable.equals("B"))
		{
			minStackSize = "2";
		}
		return minStackSize;
	}
	
}
