/*
 * Builds a PATH entry that puts the build tool directory and then the toolchain directory, both
 * read from configuration options and made absolute, in front of the existing PATH. create
 * assembles the string, resolves any ${...} macros through CDT's build macro provider, and returns
 * a new variable, or null when both paths are empty. Each variable keeps its own value. A
 * separate recursive helper collects file paths that contain a given text.
 */
package com.cyralix.mbs.riscv;

import com.cyralix.logging.ide.LogManager;
import com.cyralix.venustool.TargetOSInfo;

import java.io.File;
import java.util.List;

import org.eclipse.cdt.core.cdtvariables.CdtVariableException;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.cdt.managedbuilder.envvar.IBuildEnvironmentVariable;
import org.eclipse.cdt.managedbuilder.macros.IBuildMacroProvider;
import org.eclipse.core.runtime.Platform;

public class PATHEnvironmentVariable implements IBuildEnvironmentVariable {
	private static String environmentVariableName = "PATH";
	/**
	 * Each instance keeps the value it was created with.
	 */
	private String environmentVariableValue;

	public PATHEnvironmentVariable(String environmentVariable) {
		environmentVariableValue = environmentVariable;
	}

	public String getName() {
		return environmentVariableName;
	}

	public String getValue() {
		return environmentVariableValue;
	}

	public int getOperation() {
		// Prepending puts these directories ahead of the existing PATH entries, so their tools are
		// found first.
		return IBuildEnvironmentVariable.ENVVAR_PREPEND;
	}

	public String getDelimiter() {
		return TargetOSInfo.getSystemPathSeparator();
	}

	public static boolean isDefined(String variableName) {
		// Match PATH case-insensitively on Windows, exactly elsewhere.
		return Platform.getOS().equals(Platform.OS_WIN32) ? variableName.equalsIgnoreCase(environmentVariableName)
				: variableName.equals(environmentVariableName);
	}

	/**
	 * The parts are joined as build tool path, separator, toolchain path. With build tool "B" and
	 * toolchain "T" the value is "B", separator, "T". With only "B" the value keeps a trailing
	 * separator, and with only "T" it is just "T".
	 */
	public static IBuildEnvironmentVariable create(IConfiguration configuration) {
		String BuildToolPath = Option.getOptionStringValue(configuration, Option.OPTIONID_BUILDTOOL_PATH);

		String toolchainPath = Option.getOptionStringValue(configuration, Option.OPTIONID_TOOLCHAIN_PATH);

		BuildToolPath = Option.getAbsolutePath(BuildToolPath);
		toolchainPath = Option.getAbsolutePath(toolchainPath);
		String path = "";

		if (!BuildToolPath.isEmpty()) {
			path = BuildToolPath + TargetOSInfo.getSystemPathSeparator();
		}
		if (!toolchainPath.isEmpty()) {
			path = path + toolchainPath;
		}

		if (!path.isEmpty()) {
			// The macro provider is called only when the text contains "${"; plain paths are used
			// as they are.
			if (path.indexOf("${") >= 0)
				path = resolveMacros(path, configuration);

			if (Activator.getInstance().isDebugging()) {
				System.out.println("com.cyralix.mbs.riscv.PATHEnvironmentVariable.create() PATH=\""
						+ path + "\" cfg=" + configuration + " prj="
						+ configuration.getManagedProject().getOwner().getName());
			}

			return new PATHEnvironmentVariable(path);
		}
		if (Activator.getInstance().isDebugging())
			System.out.println("com.cyralix.mbs.riscv.PATHEnvironmentVariable.create(" + configuration.getName()
					+ ") returns null");
		return null;
	}

	private static String resolveMacros(String pathStr, IConfiguration configuration) {
		String result = pathStr;
		try {
			// Undefined macros resolve to an empty string and list values are joined with spaces.
			// On CdtVariableException the message is logged and the unresolved input is returned.
			result = ManagedBuildManager.getBuildMacroProvider().resolveValue(pathStr, "", " ", IBuildMacroProvider.CONTEXT_CONFIGURATION, configuration);
		} catch (CdtVariableException e) {
			Activator.log("com.cyralix.mbs.riscv.PATHEnvironmentVariable.resolveMacros Throws:" + e.getMessage());
		}
		if (Activator.getInstance().isDebugging()) {
			Activator.log("com.cyralix.mbs.riscv.PATHEnvironmentVariable.resolveMacros(\"" + pathStr + "\", \""
					+ configuration.getName() + "\") returns  \"" + result + "\"");
		}
		return result;
	}

	/**
	 * 递归收集目录下绝对路径包含 fileName 的所有文件和目录
	 */
	public static List getALLFilesPath(File dir, String fileName, List<String> fileList) {
		// listFiles returns null for a path that is not a directory or cannot be read, in which
		// case fileList is returned unchanged.
		File[] fs = dir.listFiles();
		if (fs != null) {
			for (int i = 0; i < fs.length; i++) {
				// The test runs on the full absolute path, so if fileName appears in a parent
				// directory's name, every entry below that directory is added. Directories that
				// match are added and are then searched as well.
				if (fs[i].getAbsolutePath().contains(fileName)) {
					fileList.add(fs[i].getAbsolutePath());
				}
				if (fs[i].isDirectory()) {
					try {
						// A failure inside one subdirectory is logged, and the loop goes on with
						// the remaining entries. The same fileList object is filled and returned
						// at every level.
						getALLFilesPath(fs[i], fileName, fileList);
					} catch (Exception e) {
						LogManager.getInstance().logThrowable("GDLogTest", e);
					}
				}

			}
			return fileList;
		} else {
			return fileList;
		}
	}
}
