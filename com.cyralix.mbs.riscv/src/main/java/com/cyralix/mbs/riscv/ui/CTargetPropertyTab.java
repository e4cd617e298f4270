/*
 * Presents a target-part selector inside the managed-build property page and writes the chosen
 * part number into the toolchain's part-number option. Picking a leaf in the device tree fills the
 * read-only MCU, flash and RAM fields. It also loads toolchain name, prefix and path into static
 * fields of CTestToolChainPropertyTab through updateToolChain. On Apply or OK, updateMCUAttribute
 * refreshes link-file preferences, can refuse a cross-series switch and can replace the project's
 * linker script. The part is then written to one or more configurations, and
 * updateAllConfigurations copies the toolchain statics back into every editable configuration. The
 * fields shared between these steps are beginTargetMCU, the one-entry PreSelMcuGroupNameMap and
 * the two all-configuration flags.
 */
package com.cyralix.mbs.riscv.ui;

import com.cyralix.mbs.ProjectUpdateFile;
import com.cyralix.mbs.riscv.Activator;
import com.cyralix.mbs.riscv.Option;
import com.cyralix.templates.core.ProjectSetOptionValue;
import com.cyralix.templates.core.TreeContentProvider;
import com.cyralix.templates.core.TreeLabelProvider;
import com.cyralix.utils.ProjectUtils;
import com.cyralix.utils.preferences.EclipsePreferences;
import com.cyralix.venustool.GlobalSelectInfo;
import com.cyralix.venustool.mcuxmlinfo.MCUs;
import com.cyralix.venustool.mcuxmlinfo.McuFactory;
import com.cyralix.venustool.mcuxmlinfo.McuGroup;
import com.cyralix.venustool.mcuxmlinfo.McuSubGroup;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.cdt.core.settings.model.ICProjectDescription;
import org.eclipse.cdt.core.settings.model.ICResourceDescription;
import org.eclipse.cdt.managedbuilder.core.BuildException;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IOption;
import org.eclipse.cdt.managedbuilder.core.IToolChain;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.cdt.managedbuilder.ui.properties.AbstractCBuildPropertyTab;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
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

/**
 * The tab is shown only for configurations whose toolchain base id starts with TOOLCHAIN_ID
 * followed by a dot (see isThisPlugin); the text in targetMCU is what Apply and OK write out.
 */
public class CTargetPropertyTab extends AbstractCBuildPropertyTab {

  	/**
  	 * Stays null when the project has GDC files, because the tree is then never built.
  	 */
  	private TreeViewer treeviewer;
 	/**
 	 * Read-only field whose text is the part number that performApply, performOK and the
 	 * all-configuration updates read and write.
 	 */
 	private  Text targetMCU;
	private  Text flashSize;
	private  Text ramSize;
	/**
	 * Last leaf picked in the tree; the fields are filled from it at selection time.
	 */
	private MCUs selMCU;
	/**
	 * Key passed to McuFactory for every tree lookup, and upper-cased when building the firmware
	 * path of the source linker script.
	 */
	private String mcuType="mcu_riscv";
	/**
	 * Filled from the matched part's symbol list in updateMCUAttribute; if no part matches, it
	 * keeps its previous contents.
	 */
	private String [] symbols;
	
	private String TOOL_CCOMPILER_ID = "com.cyralix.mbs.riscv.tool.CCompiler";
	/**
	 * isThisPlugin appends a dot before the prefix test, so a base id of TOOLCHAIN_ID + ".release"
	 * matches while TOOLCHAIN_ID + "X" does not.
	 */
	private String TOOLCHAIN_ID  = "com.cyralix.mbs.riscv.toolChain";

	/**
	 * Per-project store for the target part and the link-file values; each group of puts in this
	 * class is followed by flush(project).
	 */
	private EclipsePreferences projPreferences=Activator.getInstance().getProjectPreferences();
	
	/**
	 * Configuration the fields reflect; set in createControls and replaced in handleTabEvent when
	 * the page switches configuration.
	 */
	private IConfiguration fConfig;
	private IProject project;
	
	private ProjectSetOptionValue SetOptionValue = new ProjectSetOptionValue();
	
	/**
	 * Replaced by ProjectUtils.getGDCList in createControls; a non-empty list means the device
	 * tree is not created.
	 */
	public List<String> gdcList;
	/**
	 * After updateMCUAttribute it holds exactly one entry, group name to [part number, flash size,
	 * RAM size], because it is cleared before each put. Empty means no part was recorded, so
	 * neither the cross-series question nor a linker-script update can be triggered.
	 */
	private LinkedHashMap<String, List<String>> PreSelMcuGroupNameMap = new LinkedHashMap<String, List<String>>();
	/**
	 * Set by checkLinkFileUpdateNeeded and forced to false when the part is empty; when true,
	 * updateMCUAttribute asks before replacing the linker script.
	 */
	private boolean updateLdFileFlag;
	
	/**
	 * Appended to the upper-cased group name to name the source script, e.g. group "gx" gives
	 * "GX.lds".
	 */
	public static String  RISCVLdSuffix =".lds";
	/**
	 * Part number stored in the configuration when it was loaded, or the part last written by an
	 * all-configuration update; performOK compares the field against it and skips everything when
	 * they match.
	 */
	public String beginTargetMCU = "";
	/**
	 * True after the user accepts the all-configuration question in Apply; performOK then updates
	 * all configurations without asking again, and performCancel re-runs the update.
	 */
	public boolean updateAllConfigurationFlag = false;
    /**
     * Cleared when the user declines the question in Apply, so performOK does not ask a second
     * time.
     */
    public boolean	defaultUpdateAllConfigurationFlag = true;
	
	public CTargetPropertyTab() {
		gdcList = new ArrayList<String>();
	}

	@Override
	public void createControls(Composite parent) {
	    super.createControls(parent);
	    // Taken before the controls are built because updateControlsForConfig at the end of this
	    // method reads it.
	    fConfig = getCfg();
        project = page.getProject();
	    GridLayout layout = new GridLayout();	
		// Six columns hold the three label/text pairs on one row; the tree composite spans all six
		// above them.
		layout.numColumns=6;
		usercomp.setLayout(layout);
		GridData layoutData = new GridData(GridData.FILL_HORIZONTAL);
		usercomp.setLayoutData(layoutData);
		

     	gdcList.clear();
		// The clear above affects only the previous list object, since the field is then replaced
		// by the returned list.
		gdcList = ProjectUtils.getGDCList(project);
		if(gdcList.size()==0){//没有GDC文件时才显示芯片选择树
		
			   // The tree gets its own composite because TreeColumnLayout must be the layout of
			   // the composite that holds only the tree.
			   Composite treeComposite=new Composite(usercomp, SWT.NONE);
			   treeviewer = new TreeViewer(treeComposite, SWT.SINGLE | SWT.BORDER);

     		   GridData gridData = new GridData();
     		   gridData.grabExcessHorizontalSpace = true;
     		   gridData.horizontalAlignment = GridData.FILL;
     		   gridData.heightHint =200;
     		   gridData.horizontalSpan = 6;
     		   treeComposite.setLayoutData(gridData);

     		   Tree treev = treeviewer.getTree();
     		   treev.setHeaderVisible(true);
     		   treev.setLinesVisible(true);
 		   
     		   // Column widths come from the ColumnPixelData entries given to this layout.
     		   TreeColumnLayout layoutt = new TreeColumnLayout();
     		   treeComposite.setLayout(layoutt);

     		   TreeColumn nameColumn = new TreeColumn(treev, SWT.NONE);
     		   nameColumn.setText("Device");
     		   layoutt.setColumnData(nameColumn, new ColumnPixelData(200));

     		   TreeColumn descriptionColumn = new TreeColumn(treev, SWT.NONE);
    	       descriptionColumn.setAlignment(SWT.LEFT);
     		   descriptionColumn.setText("Description");
     		   descriptionColumn.setWidth(450);
     		   layoutt.setColumnData(descriptionColumn, new ColumnPixelData(400));
     		   treeviewer.setContentProvider(new TreeContentProvider());
     		   treeviewer.setLabelProvider(new TreeLabelProvider());
     		   // The viewer input is the handler tree McuFactory returns for mcuType, walked by
     		   // the content and label providers from the templates core.
     		   treeviewer.setInput(McuFactory.getHandlerMcuTree(mcuType));
     		   // The listener uses targetMCU, flashSize and ramSize, which are created below;
     		   // selection events only arrive after this method has finished.
     		   treeviewer.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent e) {
				// An empty selection leaves the fields as they were.
				if(!e.getSelection().isEmpty()){
				IStructuredSelection is=(IStructuredSelection) e.getSelection();
		   	    Object selectNode = is.getFirstElement();  //返回被选中的值;
		   	    // Only a part fills the fields; a group or subgroup blanks them.
		   	    if (selectNode instanceof MCUs) { //用户选择的是叶子节点
					   selMCU=(MCUs)is.getFirstElement();
					   targetMCU.setText(selMCU.getName());
					   flashSize.setText(selMCU.getFlashSize());
					   ramSize.setText(selMCU.getRamSize());
					   
					   // Loads the toolchain statics before the preference write so that the
					   // toolchain tab and a later all-configuration update see values that match
					   // the new part.
					   updateToolChain(selMCU.getName());
					   
					   // The pick is stored in project preferences at once, before Apply or OK;
					   // Cancel puts back the applied part.
					   projPreferences.putTargetMCU(selMCU.getName (),project);
					   projPreferences.flush(project);
  				    }else{
  				    	targetMCU.setText("");
						flashSize.setText("");
						ramSize.setText("");
					}
				}
			}
		});
		
		}

		Label LblMCU= new Label(usercomp,SWT.NONE);
		LblMCU.setText("MCU: ");
		targetMCU = new Text(usercomp, SWT.SINGLE|SWT.READ_ONLY|SWT.BORDER);
		layoutData = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		targetMCU.setLayoutData(layoutData);

		Label LblFlash= new Label(usercomp,SWT.NONE);
		LblFlash.setText("FLASH(KB): ");
		flashSize = new Text(usercomp, SWT.SINGLE|SWT.READ_ONLY|SWT.BORDER);
		layoutData = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		flashSize.setLayoutData(layoutData);
		
		Label LblRam= new Label(usercomp,SWT.NONE);
		LblRam.setText("RAM(KB): ");
		ramSize = new Text(usercomp, SWT.SINGLE|SWT.READ_ONLY|SWT.BORDER);
		layoutData = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		ramSize.setLayoutData(layoutData);
		
        // Needs the three text fields above, because it writes the configuration's part into them.
        updateControlsForConfig(fConfig);
		
	}

	@Override
	public void handleTabEvent(int kind, Object data) {
		try {
			super.handleTabEvent(kind, data);
			if (!(data instanceof ICResourceDescription)) {
				return;
			}
			ICResourceDescription resDesc = (ICResourceDescription) data;
			ICConfigurationDescription configDesc = resDesc.getConfiguration();
			if (configDesc == null) {
				return;
			}
			IConfiguration newConfig = getCfg(configDesc);
			if (newConfig == null) {
				return;
			}
			fConfig = newConfig;
			// Resets the baseline to the new configuration's stored part, so Apply and OK compare
			// against what that configuration holds.
			beginTargetMCU = Option.getOptionStringValue(newConfig,
					Option.OPTIONID_TARGETMCU_PARTNO);
			targetMCU.setText(beginTargetMCU);
			if (!(beginTargetMCU.equals(""))) {
				// Clearing first makes updateMCUAttribute treat the loaded part as the first one,
				// so switching configurations never asks the cross-series question or offers a
				// linker-script update.
				PreSelMcuGroupNameMap.clear();
				updateMCUAttribute(beginTargetMCU);
			} else {
				flashSize.setText("");
				ramSize.setText("");
			}
		} catch (Exception e) {
			return;
		}
	}

	@Override
	public boolean canBeVisible() {
		if (!isThisPlugin()){
			return false;
		}
		return true;
	}

	@Override
	protected void performApply(ICResourceDescription src, ICResourceDescription dst) {
		
		//更新MCU属性
		updateMCUAttribute(targetMCU.getText());
		
		IConfiguration srcConfig = null;
		try {
			// Writes the part to both the source and the destination description's configurations;
			// updateConfig skips a configuration that already holds the part.
			srcConfig = getCfg(src.getConfiguration());
			updateConfig(srcConfig);
			IConfiguration dstConfig = getCfg(dst.getConfiguration());
			updateConfig(dstConfig);

		} catch (BuildException e) {
			e.printStackTrace();
		}
		projPreferences.putTargetMCU(targetMCU.getText(),project);
		projPreferences.flush(project);
		
		// The question is asked only for a non-empty part that differs from the baseline. E.g.
		// baseline "A", field "B", answer yes: both updates set beginTargetMCU to "B", so the
		// following OK returns early.
		if (!(targetMCU.getText().isEmpty()) && !(beginTargetMCU.equals(targetMCU.getText()))) {
			updateAllConfigurationFlag = false;
			boolean yesFlag = MessageDialog.openQuestion(
					Display.getCurrent().getActiveShell(),
					Messages.CTargetPropertyTab_Message,
					Messages.CTargetPropertyTab_askUpdateAllConfigurations);
			if (yesFlag) {
				try {
					updateAllConfigurationFlag = true;
					// The CoreModel pass writes every configuration of a fresh writable project
					// description; the second call writes the same values into the editable
					// configurations the page holds.
					updateAllConfigurationsCoreModel();
					updateAllConfigurations();
				} catch (BuildException e) {
					e.printStackTrace();
				}
			} else {
				// Remembers the refusal so performOK does not ask again.
				defaultUpdateAllConfigurationFlag = false;
			}
		}

		
	}

    /**
     * Puts the preference back to the part stored in fConfig, undoing the immediate preference
     * writes made by tree selections.
     */
    protected void performCancel() {
    	// updateAllConfigurationFlag stays true after an Apply whose all-configurations question
    	// was accepted. Cancel then rewrites every editable configuration with the part number and
    	// toolchain values, unless another part has been picked since that Apply.
    	projPreferences.putTargetMCU(Option.getOptionStringValue(fConfig, Option.OPTIONID_TARGETMCU_PARTNO), project);
    	projPreferences.flush(project);
    	if(updateAllConfigurationFlag && beginTargetMCU.equals(targetMCU.getText())) {
            try {
				updateAllConfigurations();
			} catch (BuildException e) {
				e.printStackTrace();
			}
        }
    }

	@Override
	protected void performDefaults() {
		targetMCU.setText("");
		flashSize.setText("");
		ramSize.setText("");
	}

	@Override
	protected void updateButtons() {
		
	}

	protected void updateData(ICResourceDescription cfg) {
        // Intentionally left empty.
    }

    /**
     * Lets the tab appear when several configurations are edited at once.
     */
    public boolean canSupportMultiCfg() {
        return true;
    }

	/**
	 * Writes the field text, including an empty one, into the given configuration's part-number
	 * option only when it differs from the stored value.
	 */
	private void updateConfig(IConfiguration srcConfig) throws BuildException {
		IToolChain toolchain = srcConfig.getToolChain();

		String targetMCUPartNo = targetMCU.getText();
		String fTargetMCUPartNo = Option.getOptionStringValue(srcConfig, Option.OPTIONID_TARGETMCU_PARTNO);
		if (!targetMCUPartNo.equals(fTargetMCUPartNo)) {
			IOption option = toolchain.getOptionById(Option.OPTIONID_TARGETMCU_PARTNO);
			srcConfig.setOption(toolchain, option, targetMCUPartNo);
		}
	}
	@Override
	protected void performOK() {

		if (beginTargetMCU.equals(targetMCU.getText())) {
			return; // 如果目标型号没有改变，则不进行更新。
		}
		// 更新MCU属性
		updateMCUAttribute(targetMCU.getText());

		try {
			updateConfig(fConfig);
			if (!(targetMCU.getText().isEmpty())&& !(beginTargetMCU.equals(targetMCU.getText()))) {				
			
				// A yes given earlier in Apply updates all configurations without asking;
				// otherwise the question is asked unless Apply's question was declined.
				if(updateAllConfigurationFlag) {
					updateAllConfigurations();
				}else if(defaultUpdateAllConfigurationFlag) {
					boolean yesFlag = MessageDialog.openQuestion(
					Display.getCurrent().getActiveShell(),
					Messages.CTargetPropertyTab_Message,
					Messages.CTargetPropertyTab_askUpdateAllConfigurations);
					if(yesFlag) {
						updateAllConfigurations();//更新所有配置，工具链信息会在这里更新；
					}
				}
			}

		} catch (BuildException e) {
			e.printStackTrace();
		}
		
		// Runs even after a BuildException above, so the preference follows the field regardless.
		projPreferences.putTargetMCU(targetMCU.getText(),project);
		projPreferences.flush(project);
	}

	/**
	 * Reads the configuration afresh through getCfg; the local variable hides the field. Any
	 * exception counts as not this plugin.
	 */
	private boolean isThisPlugin() {
		try {
			IConfiguration fConfig = getCfg();
			if (fConfig == null)
				return false;
			if (Activator.getInstance().isDebugging()){
				System.out.println("riscv.Toolchains.isThisPlugin() fConfig="+ fConfig);
			}
			
			IToolChain toolchain = fConfig.getToolChain();
			String  sToolchainId =toolchain.getBaseId();
			if(!sToolchainId.startsWith (TOOLCHAIN_ID+"."))
				return false;
		} catch (Exception e) {
			return false;
		}
		return true;
	}
    
	/**
	 * Walks groups, subgroups and parts looking for targetMCUNumber. A match whose subgroup has a
	 * toolchain path sets a fixed toolchain name, fixed prefix and that path on the toolchain
	 * tab's statics. The break leaves only the innermost loop, so scanning continues in later
	 * subgroups.
	 */
	protected void updateToolChain(String targetMCUNumber){
		boolean updateFlag = false;
		Object[] MCUList = McuFactory.getMcuTree(mcuType).toArray();
		for (int i = 0; i < MCUList.length; i++) {
				McuGroup McuGroupObj = (McuGroup) MCUList[i];
				List<Object> McuSubGroupList = McuGroupObj.getChildren();
				for (int j = 0; j < McuSubGroupList.size(); j++) {
					McuSubGroup McuSubGroupObj = (McuSubGroup) McuSubGroupList.get(j);
					String SpecialToolChainPath = McuSubGroupObj.getToolChainPath();
					List<Object> McuList = McuSubGroupObj.getChildren();
					for (int n = 0; n < McuList.size(); n++) {
						MCUs mcuobj = (MCUs) McuList.get(n);
						if (mcuobj.getName().equals(targetMCUNumber)) {
							if (!(SpecialToolChainPath.equals(""))) {
								CTestToolChainPropertyTab.setCombotoolchainName("MCU RISC-V GCC");
								CTestToolChainPropertyTab.setTextToolChainPrefix("riscv-nuclei-elf-");
								CTestToolChainPropertyTab.setTextToolChainPath(SpecialToolChainPath);
								updateFlag = true;
							}
							break;
						}		
					}

				}
		}
		// Falls back to the configuration's stored toolchain values when no subgroup path was
		// applied, or when the picked part is the one already configured. E.g. stored part "X";
		// picking "Y" with path "/p" sets "/p", picking "X" again restores the configured path
		// even if X's subgroup has its own.
		String partNo = Option.getOptionStringValue(fConfig, Option.OPTIONID_TARGETMCU_PARTNO);
		if(!updateFlag||targetMCUNumber.equals(partNo)){
			String targetToolchainName = Option.getOptionStringValue(fConfig,
					Option.OPTIONID_TOOLCHAIN_NAME);
			    String ToolChainPrefix = Option.getOptionStringValue(fConfig,
					Option.OPTIONID_TOOLCHAIN_PREFIX);
		        String ToolChainPath = Option
					.getOptionStringValue(fConfig,
							Option.OPTIONID_TOOLCHAIN_PATH);
		        CTestToolChainPropertyTab.setCombotoolchainName(targetToolchainName);
		        CTestToolChainPropertyTab.setTextToolChainPrefix(ToolChainPrefix);
		        CTestToolChainPropertyTab.setTextToolChainPath(ToolChainPath);
		}
		
	}
	
	/**
	 * Returns early for an empty part; otherwise may ask about a cross-series switch, then records
	 * the part's sizes and RAM origin in the preferences, remembers its group, and may ask to
	 * replace the linker script.
	 */
	protected void updateMCUAttribute(String targetMCUNumber) {
		//更新MCU属性
		if (targetMCUNumber.isEmpty()){//未选择MCU的情况
			updateLdFileFlag=false;
			return;
		}
		    
			// Yields "" when the part is not in the tree, which counts as a different group
			// whenever a previous part is recorded.
			String McuGroupName=GetMCUGroupName(targetMCUNumber);
		    if (PreSelMcuGroupNameMap.size()!=0&&!(PreSelMcuGroupNameMap.containsKey(McuGroupName))) {//跨系列切换需要用户确认
				boolean yesFlag = MessageDialog.openQuestion(
						Display.getCurrent().getActiveShell(),Messages.CTargetPropertyTab_Message,
						Messages.CTargetPropertyTab_CrossSeriesSwitching);
				if (!yesFlag) {
					//切换失败，需要切换回原来的MCU;
					for (String PreMcuGroupName : PreSelMcuGroupNameMap.keySet()) {
						List<String> McuSubGroupInfo = PreSelMcuGroupNameMap.get(PreMcuGroupName);
						targetMCU.setText(McuSubGroupInfo.get(0));
						flashSize.setText(McuSubGroupInfo.get(1));
						ramSize.setText(McuSubGroupInfo.get(2));
					}
					return;
				}
			}
		    //判断是否需要同步修改链接文件！！
		    updateLdFileFlag=checkLinkFileUpdateNeeded(targetMCUNumber);
			
			// No break follows a match, so if a part name appears in several subgroups the last
			// one sets the fields and preferences.
			Object[] MCUList = McuFactory.getMcuTree(mcuType).toArray();
			MCUs mcuObj = null;
			String chipGroupName = "";
			for (int i = 0; i < MCUList.length; i++) {
				McuGroup McuGroupObj = (McuGroup) MCUList[i];
				List<Object> McuSubGroupList = McuGroupObj.getChildren();

				for (int j = 0; j < McuSubGroupList.size(); j++) {
					McuSubGroup McuSubGroupObj = (McuSubGroup) McuSubGroupList.get(j);
					List<Object> McuList = McuSubGroupObj.getChildren();
					for (int n = 0; n < McuList.size(); n++) {
						MCUs mcuobj = (MCUs) McuList.get(n);
						if (mcuobj.getName().equals(targetMCUNumber)) {
							chipGroupName = McuGroupObj.getName();
							mcuObj = mcuobj ;
							GlobalSelectInfo.getInstance().setMcuSeletorInfo(McuFactory.getSeletorInfoByPartNo(1, targetMCUNumber));
							flashSize.setText(mcuObj.getFlashSize());
							ramSize.setText(mcuObj.getRamSize());
							projPreferences.putLinkFileFlashlength(mcuObj.getFlashSize (), project); //更新flash长度
							
							// A dedicated linker RAM size or address is used when present; an
							// empty value falls back to the part's plain RAM size or address.
							String ldramSize = mcuObj.getldRamSize ();
							if (!ldramSize.equals("")) {//ram长度与mem的长度（实际要使用的）可能不相等
								projPreferences.putLinkFileRamLength(mcuObj.getldRamSize (), project); 
							}else {
								projPreferences.putLinkFileRamLength(mcuObj.getRamSize (), project);
							}
							String ldramAddress = mcuObj.getLdRamAddress ();
							if (!ldramAddress.equals("")) {//同上
								projPreferences.putLinkFileRamOrigin(ldramAddress,project); 
							}else {
								projPreferences.putLinkFileRamOrigin(mcuObj.getRamAddress (),project); 
							}
							
							String CurMcuGroupName = McuGroupObj.getName();
							// Replaces the record so the map keeps one entry for the part just
							// accepted.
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
			
		int len;
		// When no part matched, symbols keeps its previous contents.
		if(mcuObj!=null){
			len=mcuObj.getSymbols().size();
			symbols=new String[len];
			for (int i = 0; i < len; i++) {
				symbols[i]=mcuObj.getSymbols().get(i);
			}
		}
    
		//更新链接文件(需要确认是否更新)
		if(updateLdFileFlag) {
			boolean flag = MessageDialog.openQuestion(
					Display.getCurrent().getActiveShell(),
					Messages.CTargetPropertyTab_Message,
					Messages.CTargetPropertyTab_PartNoSwitched);
			if (flag) {
				// Takes the script names from the linker tool's script-file option and uses the
				// first one as the destination file name.
				String [] LdFileList = ProjectUpdateFile.getLdFileListFormProjectConfig(project, "com.cyralix.mbs.riscv.tool.linker", Option.TOOLID_GENERAL_SCRIPTFILE);
				String LdFileName = ProjectUpdateFile.getFirstLdFileNameFromLdList(LdFileList);
				// Built from the firmware path for the upper-cased mcuType and lower-cased group,
				// plus the upper-cased group and ".lds".
				String srcLdFilePath = McuFactory.getFirmwarePath(mcuType.toUpperCase(), chipGroupName.toLowerCase()) + chipGroupName.toUpperCase() + RISCVLdSuffix;
				String dstLdFilePath = ProjectUtils.parseFilePath(project.getLocation().toOSString(),LdFileName);
				boolean updateSuccessFlag = false;
				// An empty destination path skips the copy and leaves updateSuccessFlag false,
				// which produces the warning below.
				if(!(dstLdFilePath.equals(""))) {
					projPreferences.putLinkFileSrcPath(srcLdFilePath,project);
					projPreferences.putLinkFileTargetPath(dstLdFilePath,project);
					//更新链接文件
					updateSuccessFlag = ProjectUpdateFile.updateLinkFile(project,projPreferences);
				}
				if(!updateSuccessFlag) {
					MessageDialog.openWarning(
							Display.getCurrent().getActiveShell(),
							Messages.CTargetPropertyTab_Warning,
							MessageFormat.format(Messages.CTargetPropertyTab_FailedUpdateLdFile, LdFileName));
				}				
			}
		}
		
	}

	/**
	 * When the tab does not belong to this toolchain the fields stay empty and the baseline is
	 * left unchanged.
	 */
	private void updateControlsForConfig(IConfiguration config) {
		if (Activator.getInstance().isDebugging()){
			System.out.println("riscv.Toolchains.updateControlsForConfig() " + config.getName());
		}
		if (!isThisPlugin()) {
			if (Activator.getInstance().isDebugging()){
				System.out.println("not this plugin");
			}
			return;
		}
        beginTargetMCU=Option.getOptionStringValue(config, Option.OPTIONID_TARGETMCU_PARTNO);
		targetMCU.setText(beginTargetMCU);
		// On first load the map is empty, so no cross-series question or linker-script prompt can
		// appear here.
		updateMCUAttribute(beginTargetMCU);
	}
	/**
	 * True only when a part was recorded and differs from the new one: recorded "A" with target
	 * "B" gives true, target "A" gives false, and an empty map gives false.
	 */
	private Boolean checkLinkFileUpdateNeeded(String targetMCUNumber)
	{
		String preSelMcuSubGroupName = "";
		for(String PreMcuGroupName : PreSelMcuGroupNameMap.keySet())
		{
			List<String> McuSubGroupInfo = PreSelMcuGroupNameMap.get(PreMcuGroupName);
			preSelMcuSubGroupName = McuSubGroupInfo.get(0);
		}
		if(!targetMCUNumber.equals(preSelMcuSubGroupName) && !preSelMcuSubGroupName.equals("")) {
			return true;
		}
		return false;
	}
	/**
	 * Takes a part number and returns the name of the group containing it; the last match wins,
	 * and "" is returned when nothing matches.
	 */
	private String GetMCUGroupName(String MCUSubGroupName)
	{
		String McuGroupName = "";
		Object[] MCUList = McuFactory.getMcuTree(mcuType).toArray();

		for (int i = 0; i < MCUList.length; i++) {
				McuGroup McuGroupObj = (McuGroup) MCUList[i];
				List<Object> McuSubGroupList = McuGroupObj.getChildren();

				for (int j = 0; j < McuSubGroupList.size(); j++) {
					McuSubGroup McuSubGroupObj = (McuSubGroup) McuSubGroupList
							.get(j);
					List<Object> McuList = McuSubGroupObj.getChildren();
					for (int n = 0; n < McuList.size(); n++) {
						MCUs mcuobj = (MCUs) McuList.get(n);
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
	 * Maps "4" and "6" to "1", "8" and "B" to "2", and any other label, including lowercase "b",
	 * to the default "1"; matching is exact and case-sensitive.
	 */
	public String getCurPartNoMinStackSize(String lable) {
		String minStackSize = "1";
		if (lable.equals("4")||lable.equals("6")) {
			minStackSize = "1";
		} else if (lable.equals("8")||lable.equals("B")) {
			minStackSize = "2";
		}
		return minStackSize;
	}
	
	/**
	 * Writes the part number and toolchain values into each editable configuration the page holds,
	 * skipping descriptions with no managed configuration, then saves the build info. Any failure
	 * is wrapped into a BuildException carrying the original message.
	 */
	private void updateAllConfigurations() throws BuildException {
	    try {
	        
	        ICConfigurationDescription[] configDescs = page.getCfgsEditable();
	        IConfiguration[] configs = new IConfiguration[configDescs.length];
	        String targetMCUPartNo = targetMCU.getText();
	        
	        for (int i = 0; i < configDescs.length; i++) {
	            configs[i] = ManagedBuildManager.getConfigurationForDescription(configDescs[i]);
	        }
	        
	        for (IConfiguration config : configs) {
	            if (config != null) {
	                IToolChain toolchain = config.getToolChain();
	                
	                // 更新目标MCU部分编号
	                IOption partNoOption = toolchain.getOptionById(Option.OPTIONID_TARGETMCU_PARTNO);
	                if (partNoOption != null) {
	                    // getOptionToSet returns the option instance that belongs to this
	                    // configuration's holder, which is what ManagedBuildManager.setOption
	                    // needs.
	                    IOption optionToSet = config.getToolChain().getOptionToSet(partNoOption, false);
	                    ManagedBuildManager.setOption(config, optionToSet.getOptionHolder(), optionToSet, targetMCUPartNo);
	                    // Moving the baseline to the written part makes a later performOK return
	                    // early and lets performCancel's check succeed.
	                    beginTargetMCU = targetMCUPartNo;
	                }
	                
	                // 更新所有工具链相关信息（名称、前缀、路径、以及各种工具）
	                updateToolChainInfoByConfig(config);
	            }
	        }
	        
	        // 保存项目构建信息
	        ManagedBuildManager.saveBuildInfo(project, true);
	        
	    } catch (Exception e) {
	        e.printStackTrace();
	        throw new BuildException("更新所有配置时发生错误: " + e.getMessage());
	    }
	}
	
	/**
	 * 根据配置对象更新工具链相关信息
	 * @param config 要更新的配置对象
	 */
	private void updateToolChainInfoByConfig(IConfiguration config) {
	    try {
	        IToolChain toolchain = config.getToolChain();
	        
	        // 更新工具链名称
	        IOption targetToolchainNameOption = toolchain.getOptionById(Option.OPTIONID_TOOLCHAIN_NAME);
	        if (targetToolchainNameOption != null) {
	            IOption optionToSet = config.getToolChain().getOptionToSet(targetToolchainNameOption, false);
	            ManagedBuildManager.setOption(config, optionToSet.getOptionHolder(), optionToSet, CTestToolChainPropertyTab.getCombotoolchainName());
	        }
	        
	        // 更新工具链前缀
	        IOption ToolChainPrefixOption = toolchain.getOptionById(Option.OPTIONID_TOOLCHAIN_PREFIX);
	        if (ToolChainPrefixOption != null) {
	            IOption optionToSet = config.getToolChain().getOptionToSet(ToolChainPrefixOption, false);
	            ManagedBuildManager.setOption(config, optionToSet.getOptionHolder(), optionToSet, CTestToolChainPropertyTab.getTextToolChainPrefix());
	        }
	        
	        // 更新工具链路径
	        IOption ToolChainPathOption = toolchain.getOptionById(Option.OPTIONID_TOOLCHAIN_PATH);
	        if (ToolChainPathOption != null) {
	            IOption optionToSet = config.getToolChain().getOptionToSet(ToolChainPathOption, false);
	            ManagedBuildManager.setOption(config, optionToSet.getOptionHolder(), optionToSet, CTestToolChainPropertyTab.getTextToolChainPath());
	        }
	        
	        // 更新C编译器
	        IOption toolchainCoption = toolchain.getOptionById(Option.OPTIONID_TOOLCHAIN_C);
	        if (toolchainCoption != null) {
	            IOption optionToSet = config.getToolChain().getOptionToSet(toolchainCoption, false);
	            ManagedBuildManager.setOption(config, optionToSet.getOptionHolder(), optionToSet, CTestToolChainPropertyTab.getTextToolChainPrefix() + "gcc");
	        }
	        
	        // 更新C++编译器
	        IOption TOOLCHAIN_CPPoption = toolchain.getOptionById(Option.OPTIONID_TOOLCHAIN_CPP);
	        if (TOOLCHAIN_CPPoption != null) {
	            IOption optionToSet = config.getToolChain().getOptionToSet(TOOLCHAIN_CPPoption, false);
	            ManagedBuildManager.setOption(config, optionToSet.getOptionHolder(), optionToSet, CTestToolChainPropertyTab.getTextToolChainPrefix() + "g++");
	        }
	        
	        // 更新对象复制工具
	        IOption TOOLCHAIN_OBJCOPYoption = toolchain.getOptionById(Option.OPTIONID_TOOLCHAIN_OBJCOPY);
	        if (TOOLCHAIN_OBJCOPYoption != null) {
	            IOption optionToSet = config.getToolChain().getOptionToSet(TOOLCHAIN_OBJCOPYoption, false);
	            ManagedBuildManager.setOption(config, optionToSet.getOptionHolder(), optionToSet, CTestToolChainPropertyTab.getTextToolChainPrefix() + "objcopy");
	        }
	        
	        // 更新对象转储工具
	        IOption TOOLCHAIN_OBJDUMPoption = toolchain.getOptionById(Option.OPTIONID_TOOLCHAIN_OBJDUMP);
	        if (TOOLCHAIN_OBJDUMPoption != null) {
	            IOption optionToSet = config.getToolChain().getOptionToSet(TOOLCHAIN_OBJDUMPoption, false);
	            ManagedBuildManager.setOption(config, optionToSet.getOptionHolder(), optionToSet, CTestToolChainPropertyTab.getTextToolChainPrefix() + "objdump");
	        }
	        
	        // 更新大小工具
	        IOption TOOLCHAIN_SIZEoption = toolchain.getOptionById(Option.OPTIONID_TOOLCHAIN_SIZE);
	        if (TOOLCHAIN_SIZEoption != null) {
	            IOption optionToSet = config.getToolChain().getOptionToSet(TOOLCHAIN_SIZEoption, false);
	            ManagedBuildManager.setOption(config, optionToSet.getOptionHolder(), optionToSet, CTestToolChainPropertyTab.getTextToolChainPrefix() + "size");
	        }
	        
	        // 更新存档工具
	        IOption TOOLCHAIN_ARoption = toolchain.getOptionById(Option.OPTIONID_TOOLCHAIN_AR);
	        if (TOOLCHAIN_ARoption != null) {
	            IOption optionToSet = config.getToolChain().getOptionToSet(TOOLCHAIN_ARoption, false);
	            ManagedBuildManager.setOption(config, optionToSet.getOptionHolder(), optionToSet, CTestToolChainPropertyTab.getTextToolChainPrefix() + "ar");
	        }
	        
	    } catch (BuildException e) {
	        e.printStackTrace();
	    }
	}
	/**
	 * 使用 CoreModel 方式更新所有配置
	 * @throws BuildException 构建异常
	 */
	private void updateAllConfigurationsCoreModel() throws BuildException {
	    try {
	        String targetMCUPartNo = targetMCU.getText();
	        
	        // 获取项目描述（可编辑）
	        ICProjectDescription projectDesc = CoreModel.getDefault().getProjectDescription(project, true);
	        if (projectDesc == null) {
	            throw new BuildException("无法获取项目描述");
	        }
	        
	        // 获取所有配置描述
	        ICConfigurationDescription[] allConfigDescs = projectDesc.getConfigurations();
	        
	        for (ICConfigurationDescription configDesc : allConfigDescs) {
	            IConfiguration config = ManagedBuildManager.getConfigurationForDescription(configDesc);
	            // A description without a managed configuration is skipped after a console note,
	            // so the remaining configurations still get updated.
	            if (config == null) {
	                System.out.println("  警告: 无法获取配置对象，跳过");
	                continue;
	            }
	            
	            IToolChain toolchain = config.getToolChain();
	            
	            // 更新目标MCU
	            IOption partNoOption = toolchain.getOptionById(Option.OPTIONID_TARGETMCU_PARTNO);
	            if (partNoOption != null) {
	                IOption optionToSet = config.getToolChain().getOptionToSet(partNoOption, false);
	                ManagedBuildManager.setOption(config, optionToSet.getOptionHolder(), optionToSet, targetMCUPartNo);
	                beginTargetMCU = targetMCUPartNo;
	            }
	            
	            // 更新工具链相关信息
	            updateToolChainInfoByConfig(config);
	        }
	        
	        // 保存构建信息
	        ManagedBuildManager.saveBuildInfo(project, true);
	        
	        // 写回项目描述
	        CoreModel.getDefault().setProjectDescription(project, projectDesc);
	        
	        // 刷新项目
	        project.refreshLocal(IResource.DEPTH_INFINITE, null);
	        
	    } catch (CoreException e) {
	        e.printStackTrace();
	        throw new BuildException("CoreModel配置更新失败: " + e.getMessage());
	    } catch (Exception e) {
	        e.printStackTrace();
	        throw new BuildException("CoreModel配置更新出现未知错误: " + e.getMessage());
	    }
	}

}
