/*
 * Keeps a combined "all options" string in step with the individual options of four categories:
 * target processor, optimization, debugging and warnings. The option's category id picks which
 * Option helper builds the flag string and which toolchain option stores it. On apply, the build
 * object is a folder-level FolderInfo. If the ARM family changes on a toolchain without an FPU,
 * float ABI and float unit are reset before the string is rebuilt. On open, the build object is
 * the configuration and the string is simply recomputed. For string-valued options,
 * updateAllOptionValue writes the result into the open settings page's widgets.
 */
package com.cyralix.mbs.arm;

import org.eclipse.cdt.managedbuilder.core.BuildException;
import org.eclipse.cdt.managedbuilder.core.IBuildObject;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IHoldsOptions;
import org.eclipse.cdt.managedbuilder.core.IManagedOptionValueHandler;
import org.eclipse.cdt.managedbuilder.core.IOption;
import org.eclipse.cdt.managedbuilder.core.IOptionCategory;
import org.eclipse.cdt.managedbuilder.core.IToolChain;
import org.eclipse.cdt.managedbuilder.core.ManagedOptionValueHandler;
import org.eclipse.cdt.managedbuilder.internal.core.FolderInfo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class AllOptionsManagedOptionHandleValue extends ManagedOptionValueHandler {
	
	/**
	 * Compared with option.getCategory().getId() to choose which flag helper and which all-option
	 * the event updates.
	 */
	private static final String optionCategoryID_TargetProcessor = "com.cyralix.mbs.arm.optionCategory.targetProcessor"; //$NON-NLS-1$
	private static final String optionCategoryID_Optimization = "com.cyralix.mbs.arm.optionCategory.optimization"; //$NON-NLS-1$
	private static final String optionCategoryID_Debugging = "com.cyralix.mbs.arm.optionCategory.debugging"; //$NON-NLS-1$
	private static final String optionCategoryID_Warning = "com.cyralix.mbs.arm.optionCategory.warnings"; //$NON-NLS-1$
	
	@Override
	public boolean handleValue(IBuildObject configuration,
			IHoldsOptions holder, IOption option, String extraArgument,
			int event) {
		// Only APPLY and OPEN are handled; any other event, or a build object of an unexpected
		// type, ends in the final return false.
		if (event == IManagedOptionValueHandler.EVENT_APPLY) {
			
			if (configuration instanceof FolderInfo) {
				// The toolchain and its options are reached through the configuration that owns
				// this folder info.
				IConfiguration config = ((FolderInfo) configuration).getParent();
				IToolChain toolchain = config.getToolChain();
				IOptionCategory optCategory = option.getCategory();
				String optCategoryIds = optCategory.getId();
				IOption opt = null;
				String val = null;
				if (optCategoryIds.equals(optionCategoryID_TargetProcessor)) {
					// A family without an FPU cannot keep float settings, so float ABI and float
					// unit are reset to their defaults before the target flags below are computed;
					// doing it afterwards would leave stale float flags in the combined string.
					if (option.getBaseId().equals(Option.OPTIONID_TARGET_ARMFAMILY)) {
						try {
							boolean bIsFpuSupported = Utils.IsFPUSupported(toolchain);
							if (!bIsFpuSupported) {
								opt = toolchain.getOptionBySuperClassId(Option.OPTIONID_TARGET_FLOATABI);
								config.setOption(toolchain, opt, Option.OPTIONID_TARGET_FLOATABI_DEFAULT);
								opt = toolchain.getOptionBySuperClassId(Option.OPTIONID_TARGET_FLOATUNIT);
								config.setOption(toolchain, opt, Option.OPTIONID_TARGET_FLOATUNIT_DEFAULT);
							}
						} catch (BuildException e) {
							e.printStackTrace();
						}
					}
				    val = Option.getArmTargetFlags(config);
					opt = toolchain.getOptionBySuperClassId(Option.OPTIONID_TARGET_ALL_OPTION);
				}else if(optCategoryIds.equals(optionCategoryID_Optimization)){
					val = Option.getOptimizationFlags(config);
					opt = toolchain.getOptionBySuperClassId(Option.OPTIONID_OPTIMIZATION_ALL_OPTION);
				}else if(optCategoryIds.equals(optionCategoryID_Debugging)){
					val = Option.getDebuggingFlags(config);
					opt = toolchain.getOptionBySuperClassId(Option.OPTIONID_DEBUGGING_ALL_OPTION);
				}else if(optCategoryIds.equals(optionCategoryID_Warning)){
					val = Option.getWarningFlags(config);
					opt = toolchain.getOptionBySuperClassId(Option.OPTIONID_WARNINGS_ALL_OPTION);
				}
				try {
					updateAllOptionValue(config, option, opt, val);
				} catch (BuildException e){
					e.printStackTrace();
				}
				// The event is reported handled even when a BuildException was printed above.
				return true;
			}
		} else if (event == IManagedOptionValueHandler.EVENT_OPEN){
			if (configuration instanceof IConfiguration) {
				IConfiguration config = (IConfiguration) configuration;
				IToolChain toolchain = config.getToolChain();
				IOptionCategory optCategory = option.getCategory();
				String optCategoryIds = optCategory.getId();
				IOption opt = null;
				String val = null;
				if (optCategoryIds.equals(optionCategoryID_TargetProcessor)) {
				    val = Option.getArmTargetFlags(config);
					opt = toolchain.getOptionBySuperClassId(Option.OPTIONID_TARGET_ALL_OPTION);
				}else if(optCategoryIds.equals(optionCategoryID_Optimization)){
					val = Option.getOptimizationFlags(config);
					opt = toolchain.getOptionBySuperClassId(Option.OPTIONID_OPTIMIZATION_ALL_OPTION);
				}else if(optCategoryIds.equals(optionCategoryID_Debugging)){
					val = Option.getDebuggingFlags(config);
					opt = toolchain.getOptionBySuperClassId(Option.OPTIONID_DEBUGGING_ALL_OPTION);
				}else if(optCategoryIds.equals(optionCategoryID_Warning)){
					val = Option.getWarningFlags(config);
					opt = toolchain.getOptionBySuperClassId(Option.OPTIONID_WARNINGS_ALL_OPTION);
				}
				try {
					// Recomputing on open makes the all-options field show flags that match the
					// current option values when the page appears.
					config.setOption(toolchain, opt, val);
				} catch (BuildException e) {
					e.printStackTrace();
				}
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Non-string options get the combined value stored in the configuration. For a string option
	 * the value goes only to the page's widgets, and only when a page is open. The loop finds the
	 * Label whose text equals the option name, ignoring case, and takes the control just after it
	 * as that option's text field.
	 */
	private void updateAllOptionValue(IConfiguration config, IOption currentOption, IOption allOption, String value) throws BuildException {
		IToolChain toolchain = config.getToolChain();
		if(currentOption.getValueType() != IOption.STRING){
			config.setOption(toolchain, allOption, value);
		}else{
			int i = 0;
			String currentOptionName = currentOption.getName();
			Composite fieldEditorParent  = Activator.getFieldEditorParent();
			if(fieldEditorParent != null){
				Control[] cols = fieldEditorParent.getChildren();
				// the last control of the page holds the combined "all options" text
				Text allOptionText = (Text)cols[cols.length-1];
				allOptionText.setText(value);
				
				// After the loop, i is the index of the matching label, or cols.length when no
				// label matched.
				for(i=0;i<cols.length; i++){
					Control temp = cols[i];
					if(temp instanceof Label){
						if(currentOptionName.equalsIgnoreCase(((Label)temp).getText())){
							break;
						}
					}
				}
				// The bound keeps i+1 inside the array: with 5 controls and the label at index 2,
				// cols[3] is used; with no match, i is 5 and nothing more happens.
				if(i<cols.length-1){
					Text currentOptionText = (Text)cols[i+1];
					String currentOptValue =  currentOption.getStringValue();
					// Moves the caret to the end of the option's current value, e.g. position 6
					// for a six-character value.
					currentOptionText.setSelection(currentOptValue.length());
				}
			}
		}
	}

}
