/*
 * Supplies build macros for a configuration by turning toolchain options into text macros.
 * getMacro answers one name by trying fixed groups in order: tool commands, toolchain and symbol
 * flags, output-file generators, then extra objcopy, objdump and size flags. getMacros builds the
 * whole list from the same sources in the same order. Command names map to options whose id is
 * Option.OPTIONID_TOOLCHAIN plus the name without "command_". Generator names map to boolean
 * options under Option.OPTIONID_OUTPUTFILE. No state is kept between calls apart from the fixed
 * name tables.
 */
package com.cyralix.mbs.riscv;

import com.cyralix.logging.ide.LogManager;

import java.util.ArrayList;

import org.eclipse.cdt.managedbuilder.core.BuildException;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IOption;
import org.eclipse.cdt.managedbuilder.core.IToolChain;
import org.eclipse.cdt.managedbuilder.internal.macros.BuildMacro;
import org.eclipse.cdt.managedbuilder.macros.IBuildMacro;
import org.eclipse.cdt.managedbuilder.macros.IBuildMacroProvider;
import org.eclipse.cdt.managedbuilder.macros.IConfigurationBuildMacroSupplier;

public class ConfigurationBuildMacroSupplier implements IConfigurationBuildMacroSupplier {
	/**
	 * Each name maps to an option id by dropping "command_", so "command_size" is looked up as
	 * Option.OPTIONID_TOOLCHAIN + "size".
	 */
	private String[] fCmds = { "command_c", "command_cpp", "command_objcopy", "command_objdump", "command_size",
			"command_ar", "command_make", "command_rm", "command_prefix" };
	private String CROSS_FLAGS = "cross_toolchain_flags";
	private String INCLUDE_FLAGS = "cross_includes";
	private String SYMBOL_FLAGS = "cross_symbols";

	/**
	 * Each name maps to an option id by dropping "generate_", so "generate_hex" is looked up as
	 * Option.OPTIONID_OUTPUTFILE + "hex".
	 */
	private String[] fileGenerateCmds = { //
			"generate_map", "generate_list", "generate_hex", "generate_bin" //
	};
	private String OBJCPY_OTHER_FLAGS = "objcpy_others";
	private String OBJDUMP_OTHER_FLAGS = "objdump_others";
	private String SIZE_OTHER_FLAGS = "size_others";

	/**
	 * Returns the macro from the first group whose name matches, or null. A name listed in fCmds
	 * or fileGenerateCmds returns inside its loop even when no option is found, so the later
	 * checks never see it. The provider argument is not read.
	 */
	public IBuildMacro getMacro(String macroName, IConfiguration configuration, IBuildMacroProvider provider) {
		IToolChain toolchain = configuration.getToolChain();

		for (String sCmd : fCmds) {
			if (sCmd.equals(macroName)) {

				String sId = Option.OPTIONID_TOOLCHAIN + sCmd.replace("command_", "");
				IOption option = toolchain.getOptionBySuperClassId(sId);

				if (option != null) {
					String sVal = (String) option.getValue();

					// Keep only the part after the last '-' (e.g. the tool name without its prefix)
					if (!sCmd.equals("command_prefix")) {
						// For example "x-elf-gcc" becomes "gcc". index > 0 means a value with no
						// '-' is kept whole, and so is one whose only '-' is its first character.
						// The prefix is excluded so it keeps its full form.
						int index = sVal.lastIndexOf("-");
						if (index > 0)
							sVal = sVal.substring(index + 1, sVal.length());
					}

					return new BuildMacro(macroName, IBuildMacro.VALUE_TEXT, sVal);
				}
				if (Activator.getInstance().isDebugging())
					System.out.println("com.cyralix.mbs.riscv.ConfigurationBuildMacroSupplier.getMacro(): "
							+ sId + "not found. ");
				return null;
			}
		}

		// Flag macros exist only for non-empty values; a null or empty value falls through to the
		// later checks and ends at the null return.
		if (CROSS_FLAGS.equals(macroName)) {
			String sValue = Option.getToolChainFlags(configuration);
			if (sValue != null && sValue.length() > 0)
				return new BuildMacro(macroName, IBuildMacro.VALUE_TEXT, sValue);
		}
		if (SYMBOL_FLAGS.equals(macroName)) {
			String sValue = Option.getSymbolFlags(configuration);
			if (sValue != null && sValue.length() > 0)
				return new BuildMacro(macroName, IBuildMacro.VALUE_TEXT, sValue);
		}

		for (String sCmd : fileGenerateCmds) {
			if (sCmd.equals(macroName)) {

				String sId = Option.OPTIONID_OUTPUTFILE + sCmd.replace("generate_", "");
				IOption option = toolchain.getOptionBySuperClassId(sId);

				if (option != null) {
					try {
						// Only an enabled option yields its command text. A disabled option, or a
						// BuildException that is logged, falls through to the null return below.
						if (option.getBooleanValue()) {
							String sVal = option.getCommand();

							return new BuildMacro(macroName, IBuildMacro.VALUE_TEXT, sVal);
						}
					} catch (BuildException e) {
						LogManager.getInstance().logThrowable("GDLogTest", e);
					}
				}
				if (Activator.getInstance().isDebugging())
					System.out.println("com.cyralix.mbs.riscv.ConfigurationBuildMacroSupplier.getMacro(): "
							+ sId + "not found. ");
				return null;
			}
		}

		if (OBJCPY_OTHER_FLAGS.equals(macroName)) {
			String sValue = Option.getObjCpyOtherFlags(configuration);
			if (sValue != null && sValue.length() > 0)
				return new BuildMacro(macroName, IBuildMacro.VALUE_TEXT, sValue);
		}
		if (OBJDUMP_OTHER_FLAGS.equals(macroName)) {
			String sValue = Option.getObjDumpOtherFlags(configuration);
			if (sValue != null && sValue.length() > 0)
				return new BuildMacro(macroName, IBuildMacro.VALUE_TEXT, sValue);
		}
		if (SIZE_OTHER_FLAGS.equals(macroName)) {
			String sValue = Option.getSizeOtherFlags(configuration);
			if (sValue != null && sValue.length() > 0)
				return new BuildMacro(macroName, IBuildMacro.VALUE_TEXT, sValue);
		}

		return null;
	}

	/**
	 * Options that are missing, disabled or empty are left out rather than added as empty macros,
	 * so the result can be an empty array but is never null.
	 */
	public IBuildMacro[] getMacros(IConfiguration configuration, IBuildMacroProvider provider) {
		IToolChain toolchain = configuration.getToolChain();
		ArrayList<IBuildMacro> oMacrosList = new ArrayList<IBuildMacro>();

		for (String cmd : fCmds) {
			String sId = Option.OPTIONID_TOOLCHAIN + cmd.replace("command_", "");
			IOption option = toolchain.getOptionBySuperClassId(sId);

			if (option != null) {
				String sValue = (String) option.getValue();

				if (!cmd.equals("command_prefix")) {
					int index = sValue.lastIndexOf("-");
					if (index > 0)
						sValue = sValue.substring(index + 1, sValue.length());
				}
				oMacrosList.add(new BuildMacro(cmd, IBuildMacro.VALUE_TEXT, sValue));
			}
		}

		String sValue = Option.getToolChainFlags(configuration);
		if (sValue != null && sValue.length() > 0)
			oMacrosList.add(new BuildMacro(CROSS_FLAGS, IBuildMacro.VALUE_TEXT, sValue));
		sValue = Option.getSymbolFlags(configuration);
		// This list requires more than two characters for the symbol flags, while getMacro accepts
		// any non-empty value, so a one- or two-character value is served by getMacro but not
		// listed here.
		if (sValue != null && sValue.length() > 2)
			oMacrosList.add(new BuildMacro(SYMBOL_FLAGS, IBuildMacro.VALUE_TEXT, sValue));

		for (String cmd : fileGenerateCmds) {
			String sId = Option.OPTIONID_OUTPUTFILE + cmd.replace("generate_", "");
			IOption option = toolchain.getOptionBySuperClassId(sId);

			if (option != null) {
				try {
					if (option.getBooleanValue()) {
						sValue = option.getCommand();
						oMacrosList.add(new BuildMacro(cmd, IBuildMacro.VALUE_TEXT, sValue));
					}
				} catch (BuildException e) {
					LogManager.getInstance().logThrowable("GDLogTest", e);
				}
			}
		}
		sValue = Option.getObjCpyOtherFlags(configuration);
		if (sValue != null && sValue.length() > 0)
			oMacrosList.add(new BuildMacro(OBJCPY_OTHER_FLAGS, IBuildMacro.VALUE_TEXT, sValue));
		sValue = Option.getObjDumpOtherFlags(configuration);
		if (sValue != null && sValue.length() > 0)
			oMacrosList.add(new BuildMacro(OBJDUMP_OTHER_FLAGS, IBuildMacro.VALUE_TEXT, sValue));
		sValue = Option.getSizeOtherFlags(configuration);
		if (sValue != null && sValue.length() > 0)
			oMacrosList.add(new BuildMacro(SIZE_OTHER_FLAGS, IBuildMacro.VALUE_TEXT, sValue));

		// toArray with a zero-length array allocates a correctly sized IBuildMacro array.
		return oMacrosList.toArray(new IBuildMacro[0]);
	}
}
