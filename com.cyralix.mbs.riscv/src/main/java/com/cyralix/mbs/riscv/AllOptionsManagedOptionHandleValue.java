/*
 * Keeps an aggregate "all options" entry in the tool chain in step with the options of four
 * categories: target processor, optimization, debugging and warnings. handleValue reacts to apply
 * and open events and uses the changed option's category id to pick two things: a flag-building
 * helper on Option, and the matching aggregate option, found by super-class id. It then writes the
 * built string into that aggregate option. On open the value goes straight into the configuration;
 * on apply it goes through updateAllOptionValue, which for enumerated options edits the settings
 * page widgets instead of the stored option.
 */
package com.cyralix.mbs.riscv;

import org.eclipse.cdt.managedbuilder.core.BuildException;
import org.eclipse.cdt.managedbuilder.core.IBuildObject;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IHoldsOptions;
import org.eclipse.cdt.managedbuilder.core.IOption;
import org.eclipse.cdt.managedbuilder.core.IOptionCategory;
import org.eclipse.cdt.managedbuilder.core.IToolChain;
import org.eclipse.cdt.managedbuilder.core.ManagedOptionValueHandler;
import org.eclipse.cdt.managedbuilder.internal.core.FolderInfo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class AllOptionsManagedOptionHandleValue extends ManagedOptionValueHandler
{
	/**
	 * Only an option whose category id equals one of these four strings selects an aggregate
	 * option; for any other category opt and val stay null.
	 */
	private final String optionCategoryID_TargetProcessor = "com.cyralix.mbs.riscv.optionCategory.targetProcessor";
	private final String optionCategoryID_Optimization = "com.cyralix.mbs.riscv.optionCategory.optimization";
	private final String optionCategoryID_Debugging = "com.cyralix.mbs.riscv.optionCategory.debugging";
	private final String optionCategoryID_Warning = "com.cyralix.mbs.riscv.optionCategory.warnings";
	public AllOptionsManagedOptionHandleValue()
	{
		super();
	}
	
	/**
	 * Returns true once an apply or open event has been processed, and false for any other event
	 * or when the build object has the wrong type for that event. A BuildException while writing
	 * is only printed, and the method still returns true.
	 */
	@Override
	public boolean handleValue(IBuildObject configuration,IHoldsOptions holder,
			final IOption option,
			String extraArgument,
			int event) 
	{
		String optCategoryIds;
		String val = null;
		
		// Apply arrives with a FolderInfo, so the configuration is reached through its parent;
		// open arrives with the IConfiguration itself.
		if (event == EVENT_APPLY) 
		{
			// Guard for a folder info
			if (! (configuration instanceof FolderInfo)) 
			{
				return false;
			}
			
			FolderInfo info = (FolderInfo)configuration;
			IConfiguration config = info.getParent();
			IToolChain toolchain = config.getToolChain();
			IOptionCategory optCategory = option.getCategory();
			optCategoryIds = optCategory.getId();
			IOption opt = null;
			
			// Each branch pairs a category with its flag builder and with the aggregate option
			// looked up in the configuration's tool chain.
			if(optCategoryIds.equals(optionCategoryID_TargetProcessor))
			{
				val = Option.getRiscvTargetFlags(config);
				opt = toolchain.getOptionBySuperClassId(Option.OPTIONID_TARGET_ALL_OPTION);
			}
			else if(optCategoryIds.equals(optionCategoryID_Optimization))
			{
				val = Option.getOptimizationFlags(config);
				opt = toolchain.getOptionBySuperClassId(Option.OPTIONID_OPTIMIZATION_ALL_OPTION);
			}
			else if(optCategoryIds.equals(optionCategoryID_Debugging))
			{
				val = Option.getDebuggingFlags(config);
				opt = toolchain.getOptionBySuperClassId(Option.OPTIONID_DEBUGGING_ALL_OPTION);
			}
			else if(optCategoryIds.equals(optionCategoryID_Warning))
			{
				val = Option.getWarningFlags(config);
				opt = toolchain.getOptionBySuperClassId(Option.OPTIONID_WARNINGS_ALL_OPTION);
			}
			try
			{
				// Apply goes through updateAllOptionValue so that enumerated options update the
				// visible page rather than the stored value.
				updateAllOptionValue(config,option,opt,val);
			}
			catch (BuildException e1)
			{
				e1.printStackTrace();
			}
			return true;
		}
		else if(event == EVENT_OPEN)
		{
			// Guard for a configuration
			if (! (configuration instanceof IConfiguration)) 
			{
				return false;
			}
			
			IConfiguration config = (IConfiguration)configuration;
			IToolChain toolchain = config.getToolChain();
			IOptionCategory optCategory = option.getCategory();
			optCategoryIds = optCategory.getId();
			IOption opt = null;
			
			if(optCategoryIds.equals(optionCategoryID_TargetProcessor))
			{
				val = Option.getRiscvTargetFlags(config);
				opt = toolchain.getOptionBySuperClassId(Option.OPTIONID_TARGET_ALL_OPTION);
			}
			else if(optCategoryIds.equals(optionCategoryID_Optimization))
			{
				val = Option.getOptimizationFlags(config);
				opt = toolchain.getOptionBySuperClassId(Option.OPTIONID_OPTIMIZATION_ALL_OPTION);
			}
			else if(optCategoryIds.equals(optionCategoryID_Debugging))
			{
				val = Option.getDebuggingFlags(config);
				opt = toolchain.getOptionBySuperClassId(Option.OPTIONID_DEBUGGING_ALL_OPTION);
			}
			else if(optCategoryIds.equals(optionCategoryID_Warning))
			{
				val = Option.getWarningFlags(config);
				opt = toolchain.getOptionBySuperClassId(Option.OPTIONID_WARNINGS_ALL_OPTION);
			}
			try
			{
				// On open the aggregate option is written directly, whatever the value type of the
				// triggering option.
				config.setOption(toolchain,opt,val);
			}
			catch (BuildException e1)
			{
				e1.printStackTrace();
			}
			return true;
		}
		return false;
	}

	// update the all options val.
	private void updateAllOptionValue(IConfiguration config,
			IOption currentOption,
			IOption allOption,
			String value
			) throws BuildException
	{
	 	// For a non-enumerated option, value is stored in allOption through the configuration. For
	 	// an enumerated option, the stored option is left untouched and only the controls under
	 	// the field editor parent from Activator change; nothing happens at all when that parent
	 	// is null.
	 	IToolChain toolchain = config.getToolChain();
		if(currentOption.getValueType() != IOption.ENUMERATED)
		{
			config.setOption(toolchain,allOption,value);
		}
		else
		{
			int i = 0;
			
			String currentOptionName = currentOption.getName();
			Composite fieldEditorParent = Activator.getFieldEditorParent();
			if(fieldEditorParent != null)
			{
				// Relies on the order of the parent's children: the last child is the aggregate
				// text field, and each option's Label is directly followed by its Text.
				Control cols[] = fieldEditorParent.getChildren();
				Text allOptionText = (Text)cols[cols.length - 1];
				allOptionText.setText(value);//设置All Options的值
			
				// Stops at the first Label whose text matches the option name, ignoring case; with
				// no match, i ends equal to cols.length.
				for(i=0; i<cols.length; i++)
				{
					Control temp = cols[i];
					if(temp instanceof Label)
					{
						if(currentOptionName.equalsIgnoreCase(((Label)temp).getText()))
						{
							break;
						}
					}
				}
				// Example: with 6 children and the matching Label at index 3, the Text at index 4
				// gets its caret moved. A match at index 5 (the last child) or no match (i = 6) is
				// skipped, since no control follows.
				if(i < cols.length-1)
				{
					Text currentOptionText = (Text)cols[i + 1];
					String currentOptValue = currentOption.getStringValue();
					currentOptionText.setSelection(currentOptValue.length());//光标定在最后
				}
			}
		}
	}
}
