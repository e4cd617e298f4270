/*
 * Provides build macros for a configuration, read from the toolchain's options: tool command
 * names, combined flag strings, and commands for generating map, list, hex and bin files. getMacro
 * resolves one name and returns null when it has no value. getMacros applies the same lookups to
 * every name, skips names without a value, and returns them as one array.
 */
package com.cyralix.mbs.arm;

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
	 * Dropping "command_" from a name gives the suffix appended to Option.OPTIONID_TOOLCHAIN, e.g.
	 * "command_size" looks up OPTIONID_TOOLCHAIN + "size".
	 */
	private String[] fCmds = new String[] { "command_c", "command_cpp", "command_objcopy", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			"command_objdump", "command_size", "command_ar", "command_make", "command_rm", "command_prefix" }; //$NON-NLS-1$ //$NON-NLS-2$
	private static String CROSS_FLAGS = "cross_toolchain_flags"; //$NON-NLS-1$
	private static String INCLUDE_FLAGS = "cross_includes"; //$NON-NLS-1$
	private static String SYMBOL_FLAGS = "cross_symbols"; //$NON-NLS-1$
	/**
	 * Dropping "generate_" gives the suffix appended to Option.OPTIONID_OUTPUTFILE; the macro's
	 * value is that option's command, produced only while the option is switched on.
	 */
	private String[] fileGenerateCmds = new String[] { "generate_map", "generate_list", "generate_hex", "generate_bin" }; //$NON-NLS-1$
	private static String OBJCPY_OTHER_FLAGS = "objcpy_others"; //$NON-NLS-1$
	private static String OBJDUMP_OTHER_FLAGS = "objdump_others"; //$NON-NLS-1$
	private static String SIZE_OTHER_FLAGS = "size_others"; //$NON-NLS-1$

	@Override
	public IBuildMacro getMacro(String macroName, IConfiguration configuration, IBuildMacroProvider provider) {
		IToolChain toolchain = configuration.getToolChain();
		String sVal = "";

		// A name found in fCmds always returns inside this loop, as a macro or as null, and never
		// reaches the flag checks below.
		for (String sCmd : fCmds) {
			if (sCmd.equals(macroName)) {
				final String sId = Option.OPTIONID_TOOLCHAIN + sCmd.replace("command_", ""); //$NON-NLS-1$ //$NON-NLS-2$
				IOption option = toolchain.getOptionBySuperClassId(sId);
				if (option != null) {
					sVal = (String) option.getValue();
					// Every command except the prefix keeps only the text after its last hyphen,
					// e.g. "arm-none-eabi-gcc" has its last hyphen at 13 and becomes "gcc"; index
					// > 0 keeps values with no hyphen, or only a leading one, unchanged.
					if (!sCmd.equals("command_prefix")) { //$NON-NLS-1$
						int index = sVal.lastIndexOf("-"); //$NON-NLS-1$
						if (index > 0) {
							sVal = sVal.substring(index + 1, sVal.length());
						}
					}
					return new BuildMacro(macroName, IBuildMacro.VALUE_TEXT, sVal);
				} else {
					if (Activator.getInstance().isDebugging()) {
						System.out
								.println("com.cyralix.mbs.arm.ConfigurationBuildMacroSupplier.getMacro(): " + sId + "not found. "); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					}
					return null;
				}
			}
		}

		// The flag macros are returned only when non-empty; a null or empty value falls through
		// and the method ends with null.
		if (CROSS_FLAGS.equals(macroName)) {
			sVal = Option.getToolChainFlags(configuration);
			if (sVal != null && sVal.length() > 0) {
				return new BuildMacro(macroName, IBuildMacro.VALUE_TEXT, sVal);
			}
		}

		if (SYMBOL_FLAGS.equals(macroName)) {
			sVal = Option.getSymbolFlags(configuration);
			if (sVal != null && sVal.length() > 0) {
				return new BuildMacro(macroName, IBuildMacro.VALUE_TEXT, sVal);
			}
		}

		for (String sCmd : fileGenerateCmds) {
			if (sCmd.equals(macroName)) {
				final String sId = Option.OPTIONID_OUTPUTFILE + sCmd.replace("generate_", ""); //$NON-NLS-1$ //$NON-NLS-2$
				IOption option = toolchain.getOptionBySuperClassId(sId);
				if (option != null) {
					try {
						// A generator that is switched off, missing, or throws yields null, and
						// the lookup id is logged when plugin debugging is on.
						if (option.getBooleanValue()) {
							sVal = option.getCommand();
							return new BuildMacro(macroName, IBuildMacro.VALUE_TEXT, sVal);
						}
					} catch (BuildException e) {
						e.printStackTrace();
					}
				}
				if (Activator.getInstance().isDebugging()) {
					System.out
							.println("com.cyralix.mbs.arm.ConfigurationBuildMacroSupplier.getMacro(): " + sId + "not found. "); //$NON-NLS-1$ //$NON-NLS-2$//$NON-NLS-3$
				}
				return null;
			}
		}
		if (OBJCPY_OTHER_FLAGS.equals(macroName)) {
			sVal = Option.getObjCpyOtherFlags(configuration);
			if (sVal != null && sVal.length() > 0) {
				return new BuildMacro(macroName, IBuildMacro.VALUE_TEXT, sVal);
			}
		}

		if (OBJDUMP_OTHER_FLAGS.equals(macroName)) {
			sVal = Option.getObjDumpOtherFlags(configuration);
			if (sVal != null && sVal.length() > 0) {
				return new BuildMacro(macroName, IBuildMacro.VALUE_TEXT, sVal);
			}
		}

		if (SIZE_OTHER_FLAGS.equals(macroName)) {
			sVal = Option.getSizeOtherFlags(configuration);
			if (sVal != null && sVal.length() > 0) {
				return new BuildMacro(macroName, IBuildMacro.VALUE_TEXT, sVal);
			}
		}
		
		// Names not matched by any branch above have no macro here.
		return null;
	}

	@Override
	public IBuildMacro[] getMacros(IConfiguration configuration, IBuildMacroProvider provider) {
		// The names and rules match getMacro, but lookups without a value are left out of the list
		// instead of yielding null.
		IToolChain toolchain = configuration.getToolChain();
		String sValue = "";
		ArrayList<IBuildMacro> oMacrosList = new ArrayList<IBuildMacro>();

		for (String cmd : fCmds) {
			final String sId = Option.OPTIONID_TOOLCHAIN + cmd.replace("command_", ""); //$NON-NLS-1$ //$NON-NLS-2$
			IOption option = toolchain.getOptionBySuperClassId(sId);
			if (option != null) {
				sValue = (String) option.getValue();
				if (!cmd.equals("command_prefix")) { //$NON-NLS-1$
					int index = sValue.lastIndexOf("-"); //$NON-NLS-1$
					if (index > 0) {
						sValue = sValue.substring(index + 1, sValue.length());
					}
				}
				oMacrosList.add(new BuildMacro(cmd, IBuildMacro.VALUE_TEXT, sValue));
			}
		}

		sValue = Option.getToolChainFlags(configuration);
		if (sValue != null && sValue.length() > 0) {
			oMacrosList.add(new BuildMacro(CROSS_FLAGS, IBuildMacro.VALUE_TEXT, sValue));
		}
		sValue = Option.getSymbolFlags(configuration);
		// This check needs more than two characters, while getMacro accepts any non-empty value,
		// so a two-character symbol string is returned by getMacro but not listed here.
		if (sValue != null && sValue.length() > 2) {
			oMacrosList.add(new BuildMacro(SYMBOL_FLAGS, IBuildMacro.VALUE_TEXT, sValue));
		}
		for (String cmd : fileGenerateCmds) {
			final String sId = Option.OPTIONID_OUTPUTFILE + cmd.replace("generate_", ""); //$NON-NLS-1$ //$NON-NLS-2$
			IOption option = toolchain.getOptionBySuperClassId(sId);
			if (option != null) {
				try {
					if (option.getBooleanValue()) {
						sValue = option.getCommand();
						oMacrosList.add(new BuildMacro(cmd, IBuildMacro.VALUE_TEXT, sValue));
					}
				} catch (BuildException e) {
					e.printStackTrace();
				}
			}
		}
		
		sValue = Option.getObjCpyOtherFlags(configuration);
		if (sValue != null && sValue.length() > 0) {
			oMacrosList.add(new BuildMacro(OBJCPY_OTHER_FLAGS, IBuildMacro.VALUE_TEXT, sValue));
		}

		sValue = Option.getObjDumpOtherFlags(configuration);
		if (sValue != null && sValue.length() > 0) {
			oMacrosList.add(new BuildMacro(OBJDUMP_OTHER_FLAGS, IBuildMacro.VALUE_TEXT, sValue));
		}
		
		sValue = Option.getSizeOtherFlags(configuration);
		if (sValue != null && sValue.length() > 0) {
			oMacrosList.add(new BuildMacro(SIZE_OTHER_FLAGS, IBuildMacro.VALUE_TEXT, sValue));
		}

		// Order of the result: commands, toolchain flags, symbols, file generators, then objcopy,
		// objdump and size flags.
		return oMacrosList.toArray(new IBuildMacro[0]);
	}
}
