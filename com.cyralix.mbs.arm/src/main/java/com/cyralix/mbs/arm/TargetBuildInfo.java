/*
 * Reads target build settings for a project from its active managed-build configuration: toolchain
 * path and prefix, target MCU part number and core, the code start position from the C compiler
 * tool, and the linker script name from the linker tool. Each getter walks project, then active
 * configuration, then toolchain, then an option found by superclass id, either on the toolchain
 * itself or on its matching tools. Each returns a fallback (null, 0 or an empty string) when a
 * link in that chain is missing, the value is empty, or reading fails. No state is kept between
 * calls, so the getters can be called in any order, and a BuildException is printed, not thrown.
 */
package com.cyralix.mbs.arm;

import com.cyralix.utils.ProjectUtils;

import org.eclipse.cdt.managedbuilder.core.BuildException;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IOption;
import org.eclipse.cdt.managedbuilder.core.ITool;
import org.eclipse.cdt.managedbuilder.core.IToolChain;
import org.eclipse.core.resources.IProject;

public class TargetBuildInfo {

	/**
	 * Superclass ids for the C compiler tools whose code-position option is read and the linker
	 * tools whose script list is read.
	 */
	private static final String TOOL_CCOMPILER_ID = "com.cyralix.mbs.arm.tool.CCompiler"; //$NON-NLS-1$
	private static final String TOOL_LINKER_ID = "com.cyralix.mbs.arm.tool.linker"; //$NON-NLS-1$

	/**
	 * Get toolchain Path value from config setting
	 */
	public String getToolChainPath(IProject project) {
		String toolchainPath = null;
		// When no active configuration is found, every lookup below is skipped and the fallback is
		// returned.
		IConfiguration cfg = ProjectUtils.getActiveConfigurationsForProject(project);

		if (null != cfg) {
			IToolChain toolchain = cfg.getToolChain();
			if (null != toolchain) {
				// The option is matched by superclass id, not by the option's own id.
				IOption option = toolchain.getOptionBySuperClassId(Option.OPTIONID_TOOLCHAIN_PATH);
				if (null != option) {
					try {
						String name = option.getStringValue();
						// An empty setting counts as unset and leaves the result null.
						if (!name.isEmpty()) {
							toolchainPath = name;
						}
					} catch (BuildException e) {
						// A read failure is only printed, and the method falls through with the
						// result still null.
						e.printStackTrace();
					}
				}
			}
		}

		// Only a non-empty stored value is resolved through Option.getAbsolutePath; otherwise the
		// caller receives null and must handle it.
		if (null != toolchainPath) {
			return Option.getAbsolutePath(toolchainPath);
		} else {
			return null;
		}
	}

	/**
	 * Get toolchain prefix value from config setting
	 */
	public String getToolChainPrefix(IProject project) {
		// Same lookup chain as the path getter, but a stored prefix is returned unchanged, without
		// path resolution.
		String toolchainPrefix = null;
		IConfiguration cfg = ProjectUtils.getActiveConfigurationsForProject(project);

		if (null != cfg) {
			IToolChain toolchain = cfg.getToolChain();
			if (null != toolchain) {
				IOption option = toolchain.getOptionBySuperClassId(Option.OPTIONID_TOOLCHAIN_PREFIX);
				if (null != option) {
					try {
						String name = option.getStringValue();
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
	
	/**
	 * Get Code Position value from config setting
	 */
	public long getCodePositon(IProject project) {
		// Zero is returned when no compiler tool holds a usable value.
		long CodePostion = 0;
		IConfiguration cfg = ProjectUtils.getActiveConfigurationsForProject(project);


		if (null != cfg) {
			IToolChain toolchain = cfg.getToolChain();
			if (null != toolchain) {
				// Several C compiler tools may match, and each is read in turn, so the last one
				// with a parseable value decides the result.
				ITool[] OtherTools = toolchain.getToolsBySuperClassId(TOOL_CCOMPILER_ID);
				if (null != OtherTools) {
					for (ITool tool : OtherTools) {
						IOption option = tool.getOptionBySuperClassId(Option.OPTIONID_CCOMPILER_CODEPOSITION);
						if (null != option) {
							try {
								String name = option.getStringValue();
								if (!name.isEmpty()) {
									// The value is read as hex, with the first two characters
									// dropped when "0x" or "0X" occurs. For example, "0x08004000"
									// becomes 134234112. A value that is not hex leaves the
									// position as it was.
									if (name.toLowerCase().indexOf("0x") >= 0) {
										name = name.substring(2);
									}
									CodePostion = Long.parseLong(name, 16);
								}
							} catch (BuildException | NumberFormatException e) {
								// NumberFormatException is caught together with BuildException, so
								// the loop goes on to the next tool.
								e.printStackTrace();
							}	
						}
					}
				}
			}
		}
		return CodePostion;
	}

	/**
	 * Get target part No from config setting
	 */
	public String getTargetMcuPartNo(IProject project) {
		String mcuPartNo = null;
		IConfiguration cfg = ProjectUtils.getActiveConfigurationsForProject(project);

		if (null != cfg) {
			IToolChain toolchain = cfg.getToolChain();
			if (null != toolchain) {
				IOption option = toolchain.getOptionBySuperClassId(Option.OPTIONID_TARGETMCU_PARTNO);
				if (null != option) {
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

	/**
	 * Get target Core type from config setting
	 */
	public String getTargetMcuCoreType(IProject project) {
		String coreType = null;
		IConfiguration cfg = ProjectUtils.getActiveConfigurationsForProject(project);

		if (null != cfg) {
			IToolChain toolchain = cfg.getToolChain();
			if (null != toolchain) {
				IOption option = toolchain.getOptionBySuperClassId(Option.OPTIONID_TARGET_ARMFAMILY);
				if (null != option) {
					try {
						String coreStr = option.getStringValue();
						if (!coreStr.isEmpty()) {
							// The match ignores case, so "Cortex-M0plus" is reported as
							// "cortex-m0"; any other non-empty value, such as "cortex-m4", is
							// returned as stored.
							if(coreStr.equalsIgnoreCase("cortex-m0plus")) {
								coreType = "cortex-m0";
							} else {
								coreType = coreStr;
							}
						}
					} catch (BuildException e) {
						e.printStackTrace();
					}
				}
			}
		}

		return coreType;
	}

	/**
	 * Get Linker File Name From config setting
	 */
	public String getLdFileName(IProject project) {
		// Starts as an empty string, not null, so callers get "" when no linker tool, option or
		// list entry exists.
		String LdFilePath = "";
		IConfiguration cfg = ProjectUtils.getActiveConfigurationsForProject(project);

		if (null != cfg) {
			IToolChain toolchain = cfg.getToolChain();
			if (null != toolchain) {
				// If several linker tools match, the last one with a non-empty script list sets
				// the result.
				ITool[] OtherTools = toolchain.getToolsBySuperClassId(TOOL_LINKER_ID);
				if (null != OtherTools) {
					for (ITool tool : OtherTools) {
						IOption option = tool.getOptionBySuperClassId(Option.TOOLID_GENERAL_SCRIPTFILE);
						if (null != option) {
							try {
								String[] LdFilePathList = option.getStringListValue();
								if(LdFilePathList.length > 0) {
									// Only the first script in the list is used; later entries are
									// ignored.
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
