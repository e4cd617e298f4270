/*
 * Keeps the C compiler, assembler and C++ compiler include path options in step with a single
 * include path list held on the toolchain. handleValue reacts to two events: on apply it accepts either a
 * folder-level info or a configuration, and on open only a configuration. In both cases it reads
 * the list from the toolchain option Option.OPTIONID_INCLUDES_PATH and writes it through
 * setStringListToOption into each tool's own option. All other events are ignored.
 */
package com.cyralix.mbs.riscv;

import com.cyralix.logging.ide.LogManager;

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
	private final String TOOL_CCOMPILER_ID = "com.cyralix.mbs.riscv.tool.CCompiler";
	private final String TOOL_ASSEMBLER_ID = "com.cyralix.mbs.riscv.tool.assembler";
	private final String TOOL_CPPCOMPILER_ID = "com.cyralix.mbs.riscv.tool.CppCompiler";

	/**
	 * Returns true for every apply event, even when no option was found or copied. For open it
	 * returns true only when given an IConfiguration; every other case returns false.
	 */
	@Override
	public boolean handleValue(IBuildObject configuration, IHoldsOptions holder, IOption option, String extraArgument,
			int event) {

		if (event == IManagedOptionValueHandler.EVENT_APPLY) {
			// Include path handling during apply

			IConfiguration config = null;
			// A FolderInfo is replaced by its parent configuration so the toolchain-level option
			// is always read from the configuration. Any other kind of build object leaves config
			// null and skips the copy.
			if (configuration instanceof FolderInfo) {

				config = ((FolderInfo) configuration).getParent();

			} else if (configuration instanceof IConfiguration) {
				config = (IConfiguration) configuration;
			}

			IOption toolOption = null;
			if (config != null)
				toolOption = config.getToolChain().getOptionBySuperClassId(Option.OPTIONID_INCLUDES_PATH);
			if (toolOption != null) {

				String[] sReturnArray = null;
				try {

					// The three tools get the same array. A BuildException from reading, or from one
					// copy, skips the copies after it because the calls share one try block.
					sReturnArray = toolOption.getIncludePaths();

					setStringListToOption(config, TOOL_CCOMPILER_ID, Option.OPTIONID_CCOMPILER_INCLUDES_PATH,
							sReturnArray);

					setStringListToOption(config, TOOL_ASSEMBLER_ID, Option.OPTIONID_ASSEMBLER_INCLUDES_PATH,
							sReturnArray);

					setStringListToOption(config, TOOL_CPPCOMPILER_ID, Option.OPTIONID_CPPCOMPILER_INCLUDES_PATH,
							sReturnArray);

				} catch (BuildException e) {
					LogManager.getInstance().logThrowable("GDLogTest", e);
				}
			}

			return true;
		} else if (event == IManagedOptionValueHandler.EVENT_OPEN) {
			// Include path handling when a configuration is opened
			if (configuration instanceof IConfiguration) {

				IConfiguration config = (IConfiguration) configuration;
				IOption toolOption = config.getToolChain().getOptionBySuperClassId(Option.OPTIONID_INCLUDES_PATH);
				if (toolOption != null) {

					String[] sReturnArray = null;
					try {

						sReturnArray = toolOption.getIncludePaths();
						setStringListToOption(config, TOOL_CCOMPILER_ID, Option.OPTIONID_CCOMPILER_INCLUDES_PATH,
								sReturnArray);

						setStringListToOption(config, TOOL_ASSEMBLER_ID, Option.OPTIONID_ASSEMBLER_INCLUDES_PATH,
								sReturnArray);
						setStringListToOption(config, TOOL_CPPCOMPILER_ID, Option.OPTIONID_CPPCOMPILER_INCLUDES_PATH,
								sReturnArray);
					} catch (BuildException e) {
						LogManager.getInstance().logThrowable("GDLogTest", e);
					}

				}
				return true;
			}
		}
		return false;
	}

	/**
	 * Looks for tools derived from holderToolId and writes valueList into the first one that has
	 * an option derived from optId, then stops. Later matching tools are not updated. Returns
	 * false when no tool or option matches.
	 */
	Boolean setStringListToOption(IConfiguration config, String holderToolId, String optId, String[] valueList)
			throws BuildException {
		IToolChain toolchain = config.getToolChain();
		ITool[] OtherTools = toolchain.getToolsBySuperClassId(holderToolId);
		if (OtherTools != null) {
			for (ITool tool : OtherTools) {
				IOption option = tool.getOptionBySuperClassId(optId);
				if (option != null) {
					config.setOption(tool, option, valueList);
					return true;
				}
			}
		}
		return false;
	}

}
