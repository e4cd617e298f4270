/*
 * Reads build settings from a project's active configuration: the toolchain path, prefix and MCU
 * part number from toolchain options, the code base address from C compiler tools and the linker
 * script from linker tools. Each getter repeats the same null-checked lookup chain. It falls back
 * to a default (null, zero or an empty string) when the configuration, toolchain, tool or option
 * is missing, or when a BuildException is thrown, which is only printed.
 */
package com.cyralix.mbs.riscv;

import com.cyralix.utils.ProjectUtils;

import org.eclipse.cdt.managedbuilder.core.BuildException;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IOption;
import org.eclipse.cdt.managedbuilder.core.ITool;
import org.eclipse.cdt.managedbuilder.core.IToolChain;
import org.eclipse.core.resources.IProject;

public  class TargetBuildInfo {

	private final String TOOL_CCOMPILER_ID = "com.cyralix.mbs.riscv.tool.CCompiler";
	private final String TOOL_LINKER_ID = "com.cyralix.mbs.riscv.tool.linker";

	public String getToolChainPath(IProject project) {

		String toolchainPath = null;
		IConfiguration cfg = ProjectUtils.getActiveConfigurationsForProject(project);
		if (cfg != null) {
			IToolChain toolchain = cfg.getToolChain();
			if (toolchain != null) {
				IOption option = toolchain.getOptionBySuperClassId(Option.OPTIONID_TOOLCHAIN_PATH);
				if (option != null) {
					try {
						String name = option.getStringValue();
						if (!name.isEmpty()) {
							toolchainPath = name;
						}
					} catch (BuildException e) {
						e.printStackTrace();
					}
				}
			}
		}
		// Only a non-empty configured value is turned into an absolute path through
		// Option.getAbsolutePath; otherwise the result is null.
		if (toolchainPath != null) {
			return Option.getAbsolutePath(toolchainPath);
		} else {
			return null;
		}
	}

	public String getToolChainPrefix(IProject project) {

		String toolchainPrefix = null;
		IConfiguration cfg = ProjectUtils.getActiveConfigurationsForProject(project);
		if (cfg != null) {
			IToolChain toolchain = cfg.getToolChain();
			if (toolchain != null) {
				IOption option = toolchain.getOptionBySuperClassId(Option.OPTIONID_TOOLCHAIN_PREFIX);
				if (option != null) {
					try {
						String name = option.getStringValue();
						// Unlike the path getter, the prefix is returned exactly as stored, with
						// no path resolution.
						if (!name.isEmpty()) {
							toolchainPrefix = name;
						}
					} catch (BuildException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return toolchainPrefix;

	}

	public long getCodePositon(IProject project) {

		// Stays 0 when no C compiler tool carries a non-empty code base option.
		long CodePostion = 0x00000000;
		IConfiguration cfg = ProjectUtils.getActiveConfigurationsForProject(project);
		if (cfg != null) {
			IToolChain toolchain = cfg.getToolChain();
			if (toolchain != null) {
				ITool[] OtherTools = toolchain.getToolsBySuperClassId(TOOL_CCOMPILER_ID);
				if (OtherTools != null) {
					// Every matching compiler tool is visited, so when several hold a readable
					// value the last one wins.
					for (ITool tool : OtherTools) {
						IOption option = tool.getOptionBySuperClassId(Option.OPTIONID_CCOMPILER_CODEBASE);
						if (option != null) {
							try {
								String name = option.getStringValue();
								if (!name.isEmpty()) {
									// Drops the first two characters when "0x" or "0X" appears.
									// For example, "0x20000000" becomes "20000000", which parses to
									// 536870912. A value that is not hex leaves the position as it
									// was.
									if (name.toLowerCase().indexOf("0x") >= 0) {
										name = name.substring(2);
									}
									// Long.parseLong with radix 16 also throws
									// NumberFormatException for a value too large for a long,
									// which the catch below absorbs as well.
									CodePostion = Long.parseLong(name, 16);
								}
							} catch (BuildException | NumberFormatException e) {
								e.printStackTrace();
							}
						}
					}
				}
			}
		}
		return CodePostion;

	}

	public String getTargetMcuPartNo(IProject project) {

		String mcuPartNo = null;
		IConfiguration cfg = ProjectUtils.getActiveConfigurationsForProject(project);
		if (cfg != null) {

			IToolChain toolchain = cfg.getToolChain();
			if (toolchain != null) {
				IOption option = toolchain.getOptionBySuperClassId(Option.OPTIONID_TARGETMCU_PARTNO);
				if (option != null) {
					try {
						String name = option.getStringValue();
						if (!name.isEmpty()) {
							mcuPartNo = name;
						}
					} catch (BuildException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return mcuPartNo;
	}


	public String getLdFileName(IProject project) {

		// Defaults to an empty string, not null, when no linker script is configured.
		String LdFilePath = "";

		IConfiguration cfg = ProjectUtils.getActiveConfigurationsForProject(project);
		if (cfg != null) {
			IToolChain toolchain = cfg.getToolChain();
			if (toolchain != null) {
				ITool[] OtherTools = toolchain.getToolsBySuperClassId(TOOL_LINKER_ID);
				if (OtherTools != null) {
					for (ITool tool : OtherTools) {
						IOption option = tool.getOptionBySuperClassId(Option.TOOLID_GENERAL_SCRIPTFILE);
						if (option != null) {
							try {
								String[] LdFilePathList = option.getStringListValue();
								// Only the first script in each linker tool's list is taken. An
								// empty list keeps the earlier result, and a later linker tool
								// overwrites an earlier one.
								if (LdFilePathList.length > 0) {
									LdFilePath = LdFilePathList[0];
								}
							} catch (BuildException e) {
								e.printStackTrace();
							}
						}
					}
				}
			}
		}
		return LdFilePath;
	}
}
