/*
 * Property tab for managed-build configurations whose toolchain base id starts with the plugin's
 * toolchain id followed by a dot. It lets the user pick a part from a three-level tree of groups,
 * subgroups and parts supplied by McuFactory, and shows the chosen part's name, flash size and RAM
 * size. Picking a part writes its name to the project preferences straight away. On Apply or OK,
 * updateMCUAttribute runs first: it looks the part up, stores link-file lengths, remembers the
 * selection, fills the symbols array and may offer to restore the ld template. updateConfig then
 * writes the part number and symbols into the toolchain options, and the build info is saved.
 */
package com.cyralix.mbs.riscv.ui;

import com.cyralix.mbs.ProjectUpdateFile;
import com.cyralix.mbs.riscv.Activator;
import com.cyralix.mbs.riscv.Option;
import com.cyralix.templates.core.ProjectSetOptionValue;
import com.cyralix.templates.core.TreeContentProvider;
import com.cyralix.templates.core.TreeLabelProvider;
import com.cyralix.utils.preferences.EclipsePreferences;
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
import org.eclipse.cdt.managedbuilder.core.IOption;
import org.eclipse.cdt.managedbuilder.core.IToolChain;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.cdt.managedbuilder.ui.properties.AbstractCBuildPropertyTab;
import org.eclipse.core.resources.IProject;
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

public class CTargetPropertyTab extends AbstractCBuildPropertyTab 
	{

	//The part number tree
	private TreeViewer treeviewer;
	
	/**
	 * Read-only fields, filled by the tree listener or by updateMCUAttribute. targetMCU's text is
	 * what Apply and OK write into the configuration.
	 */
	private Text targetMCU;
	private Text flashSize;
	private Text ramSize;
	
	/**
	 * Last part picked in the tree; the listener reads its name and sizes from here.
	 */
	private MCUs selMCU;
	private String mcuType = "mcu_riscv";
	/**
	 * Filled by updateMCUAttribute from the matched part and written to the symbols option by
	 * updateConfig; it keeps its previous contents when no part matches.
	 */
	private String[] symbols;
	private String TOOL_CCOMPILER_ID = "com.cyralix.mbs.riscv.tool.CCompiler";
	private String TOOLCHAIN_ID = "com.cyralix.mbs.riscv.toolChain";
	
	private EclipsePreferences projPreferences = Activator.getInstance().getProjectPreferences();
	
	private IConfiguration fConfig;
	private IProject project;
	
	private ProjectSetOptionValue SetOptionValue = new ProjectSetOptionValue();
	/**
	 * Set in performApply when the link-file target path preference is empty.
	 */
	private boolean flagToolSettingUpdate;
	/**
	 * Both lists are static, so they are shared by every tab instance. getALLFilesPath appends
	 * into filegdcList and returns that same list, so after createControls gdcList refers to
	 * filegdcList.
	 */
	public static List<String> filegdcList = new ArrayList<String>();
	public static List<String> gdcList = new ArrayList<String>();
	/**
	 * Holds at most one entry, because it is cleared before each put: group name mapped to [part
	 * number, flash size, RAM size]. It stays empty until a part is first matched.
	 */
	private LinkedHashMap<String,List<String>> PreSelMcuGroupNameMap = new LinkedHashMap<String,List<String>>();
	private boolean updateLdFileFlag; 
	/**
	 * Appended to the lower-cased group name, so a group named "ABC" gives "abc.lds".
	 */
	public static String RISCVLdSuffix = ".lds";
	
	@Override
	public void createControls(Composite parent) 
		{
		super.createControls(parent);
		 
		// The configuration is captured once here; performOK and performCancel use this instance
		// rather than one passed in.
		fConfig = getCfg();	
		project = page.getProject();
		GridLayout layout = new GridLayout();
		layout.numColumns = 6;
		usercomp.setLayout(layout);
		GridData layoutData = new GridData(GridData.FILL_HORIZONTAL);
		usercomp.setLayoutData(layoutData);
		
		// Searches the project tree for paths containing ".gdc". The part tree is built only when
		// none are found. Otherwise treeviewer is never created and only the fields are shown.
		String projectPath = project.getLocation().toString();
    	File file = new File(projectPath);
    	gdcList.clear();
    	gdcList = getALLFilesPath(file,".gdc", filegdcList);
    	if(gdcList.size() == 0)
    		{
			Composite treeComposite = new Composite(usercomp,SWT.NONE);
		    this.treeviewer = new TreeViewer(treeComposite,SWT.SINGLE | SWT.BORDER);
			GridData gridData = new GridData();
			gridData.grabExcessHorizontalSpace = true;
			gridData.horizontalAlignment = GridData.FILL;
			gridData.heightHint =200;
			gridData.horizontalSpan = 6;
			treeComposite.setLayoutData(gridData);
			   
			Tree treev = treeviewer.getTree();
			treev.setHeaderVisible(true);
			treev.setLinesVisible(true);
			 
			//set layout with columnheader
			TreeColumnLayout layoutt = new TreeColumnLayout();
			treeComposite.setLayout(layoutt);
			//setup the columns
			TreeColumn nameColumn = new TreeColumn(treev, SWT.NONE);
			nameColumn.setText("Device");
			layoutt.setColumnData(nameColumn, new ColumnPixelData(200));
			TreeColumn descriptionColumn = new TreeColumn(treev, SWT.NONE);
			descriptionColumn.setAlignment(SWT.LEFT);
			descriptionColumn.setText("Description");
			descriptionColumn.setWidth(450);
			layoutt.setColumnData(descriptionColumn, new ColumnPixelData(400));
			  	
			 this.treeviewer.setContentProvider(new TreeContentProvider());
			 this.treeviewer.setLabelProvider(new TreeLabelProvider());
			 // Root input is the group list McuFactory returns for "mcu_riscv"; the content
			 // provider expands groups into subgroups and parts.
			 this.treeviewer.setInput(McuFactory.getMcuTree(mcuType));
			 this.treeviewer.addSelectionChangedListener(new ISelectionChangedListener(){
				 
				 @Override
	             public void selectionChanged(SelectionChangedEvent e) {
	                 // An empty selection changes nothing, so the fields keep their last values.
	                 if(!e.getSelection().isEmpty())
	                 	{
	                	 IStructuredSelection is = ((IStructuredSelection)e.getSelection());
		                 Object selectNode = is.getFirstElement();
		                 // Only a part fills the fields. Its name goes to the project preferences
		                 // at once, before Apply or OK; Cancel puts back the applied part.
		                 if(selectNode instanceof MCUs)
		                 	{
		                	 selMCU = ((MCUs)((IStructuredSelection)e.getSelection()).getFirstElement());
		                	 targetMCU.setText(selMCU.getName());
		                	 flashSize.setText(selMCU.getFlashSize());
		                	 ramSize.setText(selMCU.getRamSize());
		                	 projPreferences.putTargetMCU(selMCU.getName(),project);
		                	 projPreferences.flush(project);
		                 	}
		                 else
		                 	{		         
		                	 targetMCU.setText("");
		                	 flashSize.setText("");		                	
		                	 ramSize.setText("");
		                 	}
	                 	}
	             }
						 
					 });
    		}

		Label LblMCU = new Label(usercomp,SWT.NONE);
		LblMCU.setText("MCU: ");
		
		targetMCU = new Text(usercomp, SWT.SINGLE | SWT.READ_ONLY | SWT.BORDER);
		layoutData = new GridData(SWT.FILL, SWT.CENTER, true, false,1,1);
		targetMCU.setLayoutData(layoutData);
		
		Label LblFlash = new Label(usercomp ,SWT.NONE);
		LblFlash.setText("FLASH(KB): ");
		
		flashSize = new Text(usercomp, SWT.SINGLE | SWT.READ_ONLY | SWT.BORDER);
		layoutData = new GridData(SWT.FILL, SWT.CENTER, true, false,1,1);
		flashSize.setLayoutData(layoutData);
		
		Label LblRam = new Label(usercomp,SWT.NONE);
		LblRam.setText("RAM(KB): ");
		
		ramSize = new Text(usercomp, SWT.SINGLE | SWT.READ_ONLY | SWT.BORDER);
		layoutData = new GridData(SWT.FILL, SWT.CENTER, true, false,1,1);
		ramSize.setLayoutData(layoutData);
		
		// Must run after the three text widgets exist, because it sets their text from the
		// configuration.
		updateControlsForConfig(fConfig);
		}
	
	@Override
	public void handleTabEvent(int kind, Object data) 
		{
		super.handleTabEvent(kind, data);
		}
	
	//Visible only for configurations using this plugin's toolchain
	public boolean canBeVisible() 
		{
		if (!isThisPlugin())
			{
			return false;
			}
		return true;
		}
	
	

	@Override
	protected void performApply(ICResourceDescription src, ICResourceDescription dst) 
		{
		// Runs before updateConfig so that symbols is filled and, if the user declines a series
		// switch, the fields are reverted before updateConfig reads them.
		updateMCUAttribute(this.targetMCU.getText());
		
		if (checkLinkFileIsNull()) 
			{
			flagToolSettingUpdate = true;
			}
		try 
			{
			// Both source and destination configurations get the part; a BuildException is only
			// printed and does not stop the preference write below.
			updateConfig(getCfg(src.getConfiguration()));
			updateConfig(getCfg(dst.getConfiguration()));
			} 
		catch (BuildException e) 
			{			
			e.printStackTrace();
			}
		projPreferences.putTargetMCU(targetMCU.getText(),project);
		projPreferences.flush(project);
		
		ManagedBuildManager.saveBuildInfo(project, true);
		}
	

	@Override
	protected void performCancel() 
		{
		// Puts back the part number stored in the configuration option, undoing the preference
		// write that the tree listener makes on each selection.
		projPreferences.putTargetMCU(Option.getOptionStringValue(fConfig, Option.OPTIONID_TARGETMCU_PARTNO), project);
		projPreferences.flush(project);
		}

	@Override
	protected void performDefaults() 
		{
		}

	@Override
	protected void updateData(ICResourceDescription cfg) 
		{
		}

	@Override
	protected void updateButtons()
		{
		}
	//indicate the multi configurations available
	@Override
	public boolean canSupportMultiCfg() {
		return true;
	}

	//write the selected part number and its symbols into the given configuration
	private void updateConfig(IConfiguration srcConfig) throws BuildException 
		{
		IToolChain toolchain = srcConfig.getToolChain();

		String targetMCUPartNo = targetMCU.getText();
		// Current part number held in the configuration, compared with the text field below.
		String fTargetMCUPartNo = Option.getOptionStringValue(srcConfig, Option.OPTIONID_TARGETMCU_PARTNO);

		
		// Options are written only on a change. If the configuration already holds "X" and the
		// field shows "X", neither the part number nor the symbols are rewritten.
		if (!targetMCUPartNo.equals(fTargetMCUPartNo)) 
		 //if the targetMCUPartNo is not equal to the fTargetMCUPartNo ,enter the following:
			{
			IOption option = toolchain.getOptionById(Option.OPTIONID_TARGETMCU_PARTNO);
			srcConfig.setOption(toolchain, option, targetMCUPartNo);
			// A toolchain without the symbols option gets only the part number.
			IOption symbolsOption = toolchain.getOptionById(Option.OPTIONID_SYMBOLS_DEF);
			if(symbolsOption != null)
				{
				srcConfig.setOption(toolchain, symbolsOption, symbols);
				}
			}
		}
	
	//apply changes to fConfig
	protected void performOK() 
		{
		// Same order as performApply, but only fConfig is updated and the link-file path is not
		// checked.
		updateMCUAttribute(this.targetMCU.getText());
		try 
			{
			updateConfig(fConfig);
			} 
		catch (BuildException e) 
			{
			e.printStackTrace();
			}
		projPreferences.putTargetMCU(targetMCU.getText(),project);
		projPreferences.flush(project);
		ManagedBuildManager.saveBuildInfo(project, true);
		}

	private boolean isThisPlugin() 
		{
		
		IConfiguration fConfig = getCfg();
		if ( Activator.getInstance().isDebugging() )
			{
			System.out.println("riscv.Toolchains.isThisPlugin() fConfig=" + fConfig);
			}
		IToolChain toolchain = fConfig.getToolChain();
		String sToolchainId = toolchain.getBaseId();
		// The base id must carry a suffix after the dot: TOOLCHAIN_ID + ".debug" passes, while
		// TOOLCHAIN_ID on its own fails.
		if (!sToolchainId.startsWith(TOOLCHAIN_ID + ".")) //$NON-NLS-1$ //$NON-NLS-2$
			{
			return false;
			}
		return true;
		}
	
	protected void updateMCUAttribute(String targetMCUNumber)
		{
		// An empty part number clears the ld-update flag and skips the lookup, so symbols and the
		// preferences stay unchanged.
		if(targetMCUNumber.isEmpty())
			{
			updateLdFileFlag =false;
			return;
			}
		// GetMCUGroupName returns "" for an unknown part, which also differs from any remembered
		// group and so triggers the prompt.
		String McuGroupName =GetMCUGroupName(targetMCUNumber);
		if(PreSelMcuGroupNameMap.size() != 0 && !(PreSelMcuGroupNameMap.containsKey(McuGroupName)))
			{
			boolean yesFlag = MessageDialog.openQuestion(Display.getCurrent().getActiveShell(),"Message","Currently it is a cross-series switching project, would you like to continue?");
			if(!yesFlag)
				{
				//restore the previous MCU information
				for(String PreMcuGroupName:PreSelMcuGroupNameMap.keySet())
					{
					List<String> McuSubGroupInfo = PreSelMcuGroupNameMap.get(PreMcuGroupName);
		    	    targetMCU.setText(McuSubGroupInfo.get(0));
		    	    flashSize.setText(McuSubGroupInfo.get(1));
		    	    ramSize.setText(McuSubGroupInfo.get(2));
					}
				// Declining leaves the symbols, the preferences and the remembered entry
				// unchanged.
				return;
				}
			}
		// Must run before the lookup below, because a match clears the map and would overwrite the
		// previous part it compares against.
		updateLdFileFlag = checkLinkFileUpdateNeeded(targetMCUNumber);
		
		String chipGroupName ="";
		// Walks group, subgroup and part; the casts assume McuFactory returns exactly that
		// three-level shape.
		Object[] MCUList = McuFactory.getMcuTree(mcuType).toArray();	
		MCUs mcuObj=null;
		
		for(int i=0;i<MCUList.length;i++)
			{
			McuGroup McuGroupObj =(McuGroup)MCUList[i];
			List<Object> McuSubGroupList = McuGroupObj.getChildren();
			for(int j = 0; j<McuSubGroupList.size() ;j++)
				{
				McuSubGroup McuSubGroupObj =(McuSubGroup)McuSubGroupList.get(j);
				List<Object> McuList = McuSubGroupObj.getChildren();
				for(int n = 0;n<McuList.size();n++)
					{
					MCUs mcuobj = (MCUs)McuList.get(n);					
					
					// Matching is by exact name. If the same name appears more than once, each
					// match overwrites the previous one, so the last one wins.
					if(mcuobj.getName().equals(targetMCUNumber))
						{
						chipGroupName = McuGroupObj.getName();
						mcuObj =mcuobj ;	
						flashSize.setText(mcuObj.getFlashSize());
						ramSize.setText(mcuObj.getRamSize());
						projPreferences.putLinkFileFlashlength(mcuObj.getFlashSize(),project);
						// The ld RAM size is preferred when it is non-empty; otherwise the plain
						// RAM size is used as the link-file RAM length.
						String ldramSize = mcuObj.getldRamSize();
						if(!ldramSize.equals("")) 
							{
							projPreferences.putLinkFileRamLength(mcuObj.getldRamSize(),project);
							}
						else 
							{
							projPreferences.putLinkFileRamLength(mcuObj.getRamSize(),project);
							}
						
						//Store the current part no.
						String CurMcuGroupName = McuGroupObj.getName();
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
		// Symbols are rebuilt only when a part matched; otherwise the array from an earlier call
		// stays in place.
		if(mcuObj!=null)
			{
			int len = mcuObj.getSymbols().size();
			symbols = new String[len];
			
			for (int i = 0;i<len;i++)
				{
				symbols[i] = mcuObj.getSymbols().get(i);
				}
			}
		
		if(updateLdFileFlag == true)
			{
			boolean flag = MessageDialog.openQuestion(Display.getCurrent().getActiveShell(),"Message","Part No. has switched, do you want to update your ld file to the original template file?");
			if(flag)
				{
					// Takes the first script file listed in the linker tool's general script-file
					// option.
					String LdFileListFormProjectConfig[] = ProjectUpdateFile.getLdFileListFormProjectConfig(project, "com.cyralix.mbs.riscv.tool.linker",Option.TOOLID_GENERAL_SCRIPTFILE);
					String LdFileName = ProjectUpdateFile.getFirstLdFileNameFromLdList(LdFileListFormProjectConfig);
					
					// The template path is the firmware folder for the upper-cased type
					// ("MCU_RISCV") and the lower-cased group, followed by the lower-cased group
					// name and ".lds".
					String srcLdFilePath = McuFactory.getFirmwarePath(mcuType.toUpperCase(), chipGroupName.toLowerCase())+chipGroupName.toLowerCase() + RISCVLdSuffix;
					String dstLdFilePath = ProjectUpdateFile.parseLdFilePath(project.getLocation().toOSString(),LdFileName);
					boolean updateSuccessFlag = false;
					// An empty destination path means no ld file was resolved in the project. The
					// copy is then skipped and the warning below is shown.
					if(!dstLdFilePath.equals(""))
						{
						projPreferences.putLinkFileSrcPath(srcLdFilePath, project);
						projPreferences.putLinkFileTargetPath(dstLdFilePath,project);
						updateSuccessFlag = ProjectUpdateFile.updateLinkFile(project, projPreferences);
						}
						
					if(!updateSuccessFlag)
						{
						MessageDialog.openWarning(Display.getCurrent().getActiveShell(),"Warning","Failed to update the ld file, please check if there is an \""
								+ LdFileName + "\"" + " file in the project.");
						}
							
				}
			}
		}
	
	private void updateControlsForConfig(IConfiguration config) 
		{
		if ( Activator.getInstance().isDebugging() ) { System.out.println("riscv.Toolchains.updateControlsForConfig() " + config.getName()) ; }

		if (!isThisPlugin()) { if ( Activator.getInstance().isDebugging() ) 
			{System.out.println("not this plugin"); 
			
			} return; 			
		
		}
		
		// On the first call the map is empty, so neither the series prompt nor the ld prompt
		// appears; this call seeds the remembered part.
		String ftargetMCU = Option.getOptionStringValue(config, Option.OPTIONID_TARGETMCU_PARTNO);
		targetMCU.setText(ftargetMCU);
		//update the mcu information to ld file
		
		updateMCUAttribute(ftargetMCU);
		}
	
	/**
	 * Returns true only when a part is remembered and differs from the new one. With "A"
	 * remembered: "B" gives true, "A" gives false, and an empty map gives false.
	 */
	private Boolean checkLinkFileUpdateNeeded(String targetMCUNumber)
		{
		//Determine whether an update is required for the linkfile
		String preSelMcuSubGroupName = "";
		for(String PreMcuGroupName:PreSelMcuGroupNameMap.keySet())
			{
			List<String> McuSubGroupInfo = PreSelMcuGroupNameMap.get(PreMcuGroupName);
			preSelMcuSubGroupName = McuSubGroupInfo.get(0);
			}
		if(!targetMCUNumber.equals(preSelMcuSubGroupName) && !preSelMcuSubGroupName.equals(""))
			{
			return true;
			}
		return false;
		}
		
	/**
	 * True only when the code/RAM base and size preferences equal the link-file origin and length
	 * preferences, and both size pairs are empty.
	 */
	private Boolean checkProjectIsNull()
		{
		Boolean ProjectIsNull = false;
			String TargetCodeBase = projPreferences.getCodeBase(project);
			String TargetCodeSize = projPreferences.getCodeSize(project);
			String TargetRamBase = projPreferences.getRamBase(project); 
			String TargetRamSize = projPreferences.getRamSize(project);
				
			String flashOrigin =   projPreferences.getLinkFileFlashOrigin(project);
			String flashLength = projPreferences.getLinkFileFlashlength(project);
			String ramOrigin = projPreferences.getLinkFileRamOrigin(project);
			String ramLength = projPreferences.getLinkFileRamLength(project);	
			
			if(TargetCodeBase.equals(flashOrigin) && TargetCodeSize.equals(flashLength) && 
					(TargetCodeSize.equals("") && flashLength.equals("")) &&
					TargetRamBase.equals(ramOrigin) && TargetRamSize.equals(ramLength) &&
					(TargetRamSize.equals("") && ramLength.equals("")))
				{
				ProjectIsNull = true;
				}
			return ProjectIsNull;
		}
	/**
	 * True when no link-file target path has been stored for the project.
	 */
	private Boolean checkLinkFileIsNull()
		{
		Boolean LinkFileIsNull = false;
		String newPath = projPreferences.getLinkFileTargetPath(project);
		if(newPath.equals(""))
			{
			LinkFileIsNull =true;
			}
		return LinkFileIsNull;
		}
	
	/**
	 * Recursively appends every absolute path containing fileName anywhere, directory names
	 * included, into fileList and returns that same list. listFiles gives null for a non-directory
	 * or on an I/O error, and the list is then returned unchanged.
	 */
	public static List getALLFilesPath(File dir,String fileName,List<String> fileList) 
		{
	    File[] fs = dir.listFiles();
	    if(fs != null)
	    	{
	    for(int i=0; i<fs.length; i++)
		    {		  	
	        if(fs[i].getAbsolutePath().contains(fileName))
	        	{
	            fileList.add(fs[i].getAbsolutePath());
	        	}	        
	        // Directories are descended into after their own path is tested, so a matching
	        // directory is listed along with its contents.
	        if(fs[i].isDirectory())
	        	{
	            try
		            {
	                getALLFilesPath(fs[i],fileName,fileList);
		            } 
	            catch (Exception e) 
	            	{
	                e.printStackTrace();
	            	}
	        	}
	    	}
	    return fileList;
	    }
	    return fileList;		    
		}
	
	/**
	 * Returns the name of the last group holding a part with this exact name, or "" when no part
	 * matches.
	 */
	private String GetMCUGroupName(String MCUSubGroupName)
		{	
		String McuGroupName = "";
		Object[] MCUList = McuFactory.getMcuTree(mcuType).toArray();	
		for(int i=0;i<MCUList.length;i++)
			{
			McuGroup McuGroupObj =(McuGroup)MCUList[i];
			List<Object> McuSubGroupList = McuGroupObj.getChildren();
			for(int j = 0; j<McuSubGroupList.size() ;j++)
				{
				McuSubGroup McuSubGroupObj =(McuSubGroup)McuSubGroupList.get(j);
				List<Object> McuList = McuSubGroupObj.getChildren();
				for(int n = 0;n<McuList.size();n++)
					{
					MCUs mcuobj = (MCUs)McuList.get(n);									
					if(mcuobj.getName().equals(MCUSubGroupName))
						{
						McuGroupName = McuGroupObj.getName();
						}
					}
				}
			}
		return McuGroupName ;
		}
	
	/**
	 * Maps the label to a minimum stack size string: "4" or "6" give "1", "8" or "B" give "2", and
	 * any other label also gives "1".
	 */
	public String getCurPartNoMinStackSize(String lable)
		{
		String minStackSize= "1";
		if(lable.equals("4") || lable.equals("6"))
			{
			minStackSize = "1";
			}
		else if(lable.equals("8")||lable.equals("B"))
			{
			minStackSize = "2";
			}
		return minStackSize;
		}

}
