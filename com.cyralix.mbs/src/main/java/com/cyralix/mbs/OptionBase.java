package com.cyralix.mbs;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.cdt.managedbuilder.core.BuildException;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IOption;
import org.eclipse.cdt.managedbuilder.core.IToolChain;
import org.eclipse.core.runtime.Platform;

/**
 * Reads the options of a configuration's toolchain, found by superclass id, and turns them into the
 * command-line parts the ARM and RISC-V Option classes join. A getter returns null when the toolchain has no
 * such option.
 */
public class OptionBase {

	private static IOption getOption(IConfiguration config, String sOptionId) {
		IToolChain toolchain = config.getToolChain();
		return toolchain == null ? null : toolchain.getOptionBySuperClassId(sOptionId);
	}

	/**
	 * The command of the selected value of an enumerated option, e.g. "-O2" for the level "more".
	 */
	public static String getOptionEnumCommand(IConfiguration config, String sOptionId) {
		IOption option = getOption(config, sOptionId);
		if (option == null)
			return null;
		try {
			return option.getEnumCommand(option.getStringValue());
		} catch (BuildException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * The command of a boolean option while it is on, its false command while it is off.
	 */
	public static String getOptionBooleanCommand(IConfiguration config, String sOptionId) {
		IOption option = getOption(config, sOptionId);
		if (option == null)
			return null;
		try {
			return option.getBooleanValue() ? option.getCommand() : option.getCommandFalse();
		} catch (BuildException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * The value of a string option, or the id of the selected value of an enumerated one.
	 */
	public static String getOptionStringValue(IConfiguration config, String sOptionId) {
		IOption option = getOption(config, sOptionId);
		if (option == null)
			return null;
		try {
			return option.getStringValue();
		} catch (BuildException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * The command joined to the value: "-march=" and "rv32imac" give "-march=rv32imac". An empty value gives
	 * "".
	 */
	public static String getOptionStringCommandValue(IConfiguration config, String sOptionId) {
		String sValue = getOptionStringValue(config, sOptionId);
		if (sValue == null || sValue.isEmpty())
			return sValue;
		String sCommand = getOption(config, sOptionId).getCommand();
		return (sCommand == null ? "" : sCommand) + sValue;
	}

	/**
	 * Each entry of a list option after the option's command, quoted, joined by spaces: -I"inc" -I"src".
	 */
	private static String getOptionListCommand(IConfiguration config, String sOptionId) {
		IOption option = getOption(config, sOptionId);
		if (option == null)
			return null;
		List<String> commands = new ArrayList<String>();
		try {
			for (String sValue : option.getStringListValue()) {
				commands.add(option.getCommand() + "\"" + sValue + "\"");
			}
		} catch (BuildException e) {
			e.printStackTrace();
		}
		return String.join(" ", commands);
	}

	public static String getOptionIncludePathCommand(IConfiguration config, String sOptionId) {
		return getOptionListCommand(config, sOptionId);
	}

	public static String getOptionIncludeFileCommand(IConfiguration config, String sOptionId) {
		return getOptionListCommand(config, sOptionId);
	}

	/**
	 * The folder of the IDE installation, without a closing separator. The default tool paths of the ARM
	 * toolchain start with "./" and are relative to it.
	 */
	public static String getToolsPath() {
		return new File(Platform.getInstallLocation().getURL().getFile()).getAbsolutePath();
	}

	/**
	 * The folder the default path of a tool key is relative to, with a closing separator. Every toolchain and
	 * build tool is installed under the IDE installation.
	 */
	public static String getToolsPath(String toolKey) {
		return getToolsPath() + File.separator;
	}
}
