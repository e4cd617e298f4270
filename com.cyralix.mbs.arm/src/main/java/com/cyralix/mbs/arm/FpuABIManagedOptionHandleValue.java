/*
 * Runs when the float ABI option is applied and sets the float unit to match. Nothing is changed
 * and false is returned when the toolchain has no FPU. An ABI ending in neither the hard nor the
 * softfp constant resets the float unit to its default. Otherwise the unit is set to
 * OPTIONID_TARGET_FLOATUNIT_FPV4SPD16, and only that case returns true. After either change the
 * combined target-options string is rebuilt.
 */
package com.cyralix.mbs.arm;

import org.eclipse.cdt.managedbuilder.core.BuildException;
import org.eclipse.cdt.managedbuilder.core.IBuildObject;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IHoldsOptions;
import org.eclipse.cdt.managedbuilder.core.IManagedOptionValueHandler;
import org.eclipse.cdt.managedbuilder.core.IOption;
import org.eclipse.cdt.managedbuilder.core.IToolChain;
import org.eclipse.cdt.managedbuilder.core.ManagedOptionValueHandler;
import org.eclipse.cdt.managedbuilder.internal.core.FolderInfo;

public class FpuABIManagedOptionHandleValue extends ManagedOptionValueHandler {
	
	@Override
	public boolean handleValue(IBuildObject configuration,
			IHoldsOptions holder, IOption option, String extraArgument,
			int event) {
		if (event == IManagedOptionValueHandler.EVENT_APPLY) {
			if (configuration instanceof FolderInfo) {
				IConfiguration config = ((FolderInfo) configuration).getParent();
				IToolChain toolchain = config.getToolChain();
				try {
					boolean bIsFpuSupported = Utils.IsFPUSupported(toolchain);
					if (!bIsFpuSupported) {
						return false;
					}
					
					IOption opt = toolchain.getOptionBySuperClassId(Option.OPTIONID_TARGET_FLOATABI);
					String val = opt.getStringValue();
					// The ABI value is matched by suffix, so any value ending with the hard or
					// softfp constant counts as that ABI.
					if(!val.endsWith(Option.OPTIONID_TARGET_FLOATABI_HARD) && !val.endsWith(Option.OPTIONID_TARGET_FLOATABI_SOFTFP)) {
						opt = toolchain.getOptionBySuperClassId(Option.OPTIONID_TARGET_FLOATUNIT);
						config.setOption(toolchain, opt, Option.OPTIONID_TARGET_FLOATUNIT_DEFAULT);
						updateAllOptionValue(config);
						return false;
					}							
					opt = toolchain.getOptionBySuperClassId(Option.OPTIONID_TARGET_FLOATUNIT);
					config.setOption(toolchain, opt, Option.OPTIONID_TARGET_FLOATUNIT_FPV4SPD16);
					updateAllOptionValue(config);
					return true;
				} catch (BuildException e){
					// A BuildException makes the handler report false without printing anything.
					return false;
				}
			}
		}
		return false;
	}
	
	/**
	 * Rebuilds the target flags after the float unit changes and stores them in the target
	 * all-option, so the combined string matches the new setting.
	 */
	private void updateAllOptionValue(IConfiguration config) throws BuildException {
		IToolChain toolchain = config.getToolChain();
	    String val = Option.getArmTargetFlags(config);
		IOption opt = toolchain.getOptionBySuperClassId(Option.OPTIONID_TARGET_ALL_OPTION);
		config.setOption(toolchain, opt, val);		
	}

}
