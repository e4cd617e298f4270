/*
 * Keeps the include-path option of three tools in step with one include-path option held by the
 * tool chain. When the framework applies an option value or opens a configuration, handleValue
 * finds the owning configuration and reads the tool chain's path list. It then writes that list
 * into the C compiler, the assembler and the C++ compiler through setStringListToOption, in that
 * order. A BuildException stops the remaining copies and is only printed, so later tools can keep
 * their old paths.
 */
package com.cyralix.mbs.arm;

import org.eclipse.cdt.managedbuilder.core.BuildException;
import org.eclipse.cdt.managedbuilder.core.IBuildObject;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IHoldsOptions;
import org.eclipse.cdt.managedbuilder.core.IManagedOptionValueHandler;
import org.eclipse.cdt.managedbuilder.core.IOption;
import org.eclipse.cdt.managedbuilder.core.ITool;
import org.eclipse.cdt.managedbuilder.core.IToolChain;
import org.eclipse.cdt.managedbuilder.core.ManagedOptionValueHandler;
import org.eclipse.cdt.managedbuilder.internal.core.FolderInfo;

public class IncludesManagedOptionValueHandler extends ManagedOptionValueHandler {

	private static final String TOOL_CCOMPILER_ID = "com.cyralix.mbs.arm.tool.CCompiler";

	private static final String TOOL_ASSEMBLER_ID = "com.cyralix.mbs.arm.tool.assembler";

	private static final String TOOL_CPPCOMPILER_ID = "com.cyralix.mbs.arm.tool.CppCompiler";


	public boolean handleValue(IBuildObject configuration, IHoldsOptions holder, IOption option,
			String extraArgument, int event) {

		if(event == IManagedOptionValueHandler.EVENT_APPLY){
			
			IConfiguration config = null;

			// A folder-level resource info is mapped to its parent configuration, so the tool
			// chain used is the configuration's own. Any other kind of object leaves config null,
			// and nothing is copied.
			if(configuration instanceof FolderInfo){
				config = ((FolderInfo)configuration).getParent();
			}
			else if(configuration instanceof IConfiguration){
				config = (IConfiguration)configuration;
			}
			
			IOption toolOption = null;
			if(config != null)
				toolOption = config.getToolChain().getOptionBySuperClassId(Option.OPTIONID_INCLUDES_PATH);
			
			if (toolOption != null){
				String[] sReturnArray = null;

				try{
					sReturnArray = toolOption.getIncludePaths();
					setStringListToOption(config, TOOL_CCOMPILER_ID, Option.OPTIONID_CCOMPILER_INCLUDES_PATH, sReturnArray);
					setStringListToOption(config, TOOL_ASSEMBLER_ID, Option.OPTIONID_ASSEMBLER_INCLUDES_PATH, sReturnArray);
					setStringListToOption(config, TOOL_CPPCOMPILER_ID, Option.OPTIONID_CPPCOMPILER_INCLUDES_PATH, sReturnArray);
				} 
				catch (BuildException e) {
					e.printStackTrace();
				}

			}
			
			// Apply reports true even when no tool-chain option was found and nothing was copied.
			return true;
		}

		else if(event == IManagedOptionValueHandler.EVENT_OPEN){

			// Open only acts on a whole configuration. Other objects fall through to return
			// false.
			if(configuration instanceof IConfiguration){
				IConfiguration config = (IConfiguration)configuration;
				IOption toolOption = config.getToolChain().getOptionBySuperClassId(Option.OPTIONID_INCLUDES_PATH);
				if (toolOption != null){
					String[] sReturnArray = null;

					try{
						sReturnArray = toolOption.getIncludePaths();
						setStringListToOption(config, TOOL_CCOMPILER_ID, Option.OPTIONID_CCOMPILER_INCLUDES_PATH, sReturnArray);
						setStringListToOption(config, TOOL_ASSEMBLER_ID, Option.OPTIONID_ASSEMBLER_INCLUDES_PATH, sReturnArray);
						setStringListToOption(config, TOOL_CPPCOMPILER_ID, Option.OPTIONID_CPPCOMPILER_INCLUDES_PATH, sReturnArray);
					}
					catch (BuildException e) {
						e.printStackTrace();
					}

				}

			return true;
			}
			
			
		}

		// Reached for every event other than apply and open, and for an open on anything that is
		// not a whole configuration.
		return false;
	}
	
	
	
	/**
	 * Looks up the tools in the configuration's tool chain derived from holderToolId. It writes
	 * valueList into the first of them that has an option derived from optId and returns true. It
	 * returns false when no such tool or option exists. Only one tool is updated even if several
	 * match.
	 */
	Boolean setStringListToOption(IConfiguration config, String holderToolId, String optId, String[] valueList)
	throws BuildException
	{
		IToolChain toolchain = config.getToolChain();
		ITool tool = null;
		ITool[] OtherTools = toolchain.getToolsBySuperClassId(holderToolId);

		if (OtherTools != null)
		{
			for (ITool otherTool : OtherTools)
			{
				tool = otherTool;
				IOption option = tool.getOptionBySuperClassId(optId);
				if (option != null)
				{
					config.setOption(tool, option, valueList);
					return true;
				}
			}
		}
		return false;
	}

}
