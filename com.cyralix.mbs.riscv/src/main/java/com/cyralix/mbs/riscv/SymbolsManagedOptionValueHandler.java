/*
 * Keeps the C compiler, assembler and C++ compiler symbol definition options in step with a single
 * symbol list held on the toolchain. handleValue reacts to two events: on apply it accepts either
 * a folder-level info or a configuration, and on open only a configuration. In both cases it reads
 * the defined symbols from the toolchain option Option.OPTIONID_SYMBOLS_DEF and writes them
 * through setStringListToOption into each of the three tools. All other events are ignored.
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

public class SymbolsManagedOptionValueHandler extends ManagedOptionValueHandler {
	private final String TOOL_CCOMPILER_ID = "com.cyralix.mbs.riscv.tool.CCompiler";
	private final String TOOL_ASSEMBLER_ID = "com.cyralix.mbs.riscv.tool.assembler";
	private final String TOOL_CPPCOMPILER_ID = "com.cyralix.mbs.riscv.tool.CppCompiler";

	/**
	 * Returns true for every apply event, even when nothing was copied. For open it returns true
	 * only when given an IConfiguration; every other case returns false.
	 */
	@Override
	public boolean handleValue(IBuildObject configuration, IHoldsOptions holder, IOption option, String extraArgument,
			int event) {

		if (event == IManagedOptionValueHandler.EVENT_APPLY) {
			// Macro handling during apply

			IConfiguration config = null;
			// A FolderInfo is replaced by its parent configuration so the toolchain-level option
			// is read from the configuration. Any other kind of build object leaves config null
			// and skips the copy.
			if (configuration instanceof FolderInfo) {

				config = ((FolderInfo) configuration).getParent();

			} else if (configuration instanceof IConfiguration) {
				config = (IConfiguration) configuration;
			}

			IOption toolOption = null;
			if (config != null)
				toolOption = config.getToolChain().getOptionBySuperClassId(Option.OPTIONID_SYMBOLS_DEF);
			if (toolOption != null) {

				String[] sReturnArray = null;
				try {

					// All three tools get the same array. The three copies share one try block, so
					// a BuildException in an earlier copy skips the later ones: a C compiler
					// failure leaves both the assembler and the C++ compiler unchanged.
					sReturnArray = toolOption.getDefinedSymbols();
					setStringListToOption(config, TOOL_CCOMPILER_ID, Option.OPTIONID_CCOMPILER_SYMBOLS_DEF,
							sReturnArray);
					setStringListToOption(config, TOOL_ASSEMBLER_ID, Option.OPTIONID_ASSEMBLER_SYMBOLS_DEF,
							sReturnArray);
					setStringListToOption(config, TOOL_CPPCOMPILER_ID, Option.OPTIONID_CPPCOMPILER_SYMBOLS_DEF,
							sReturnArray);
				} catch (BuildException e) {
					LogManager.getInstance().logThrowable("GDLogTest", e);
				}
			}

			return true;
		} else if (event == IManagedOptionValueHandler.EVENT_OPEN) {
			// Macro handling when a configuration is opened
			if (configuration instanceof IConfiguration) {

				IConfiguration config = (IConfiguration) configuration;
				IOption toolOption = config.getToolChain().getOptionBySuperClassId(Option.OPTIONID_SYMBOLS_DEF);
				if (toolOption != null) {

					String[] sReturnArray = null;
					try {

						sReturnArray = toolOption.getDefinedSymbols();
						setStringListToOption(config, TOOL_CCOMPILER_ID, Option.OPTIONID_CCOMPILER_SYMBOLS_DEF,
								sReturnArray);
						setStringListToOption(config, TOOL_ASSEMBLER_ID, Option.OPTIONID_ASSEMBLER_SYMBOLS_DEF,
								sReturnArray);
						setStringListToOption(config, TOOL_CPPCOMPILER_ID, Option.OPTIONID_CPPCOMPILER_SYMBOLS_DEF,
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
	 * Finds tools derived from holderToolId, writes valueList into the first one that has an
	 * option derived from optId, and stops. Other matching tools keep their old value. Returns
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
