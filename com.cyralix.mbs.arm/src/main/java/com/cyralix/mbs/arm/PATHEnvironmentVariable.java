/*
 * Supplies a PATH entry for builds, made from the configured build-tool and tool-chain
 * directories. The build prepends it to the existing PATH using the system path separator. create
 * reads both option values, makes them absolute and joins them, then resolves any build macros
 * against the configuration before wrapping the result. It returns null when both values are
 * empty. A recursive file-search helper is kept here as well.
 */
package com.cyralix.mbs.arm;

import com.cyralix.venustool.TargetOSInfo;

import java.io.File;
import java.util.List;

import org.eclipse.cdt.core.cdtvariables.CdtVariableException;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.cdt.managedbuilder.envvar.IBuildEnvironmentVariable;
import org.eclipse.cdt.managedbuilder.macros.IBuildMacroProvider;
import org.eclipse.core.runtime.Platform;

public class PATHEnvironmentVariable implements IBuildEnvironmentVariable{
	private static String environmentVariableName = "PATH";
	/**
	 * Each instance keeps the value it was created with.
	 */
	private String environmentVariableValue;
	
	public PATHEnvironmentVariable(String environmentVariable) {
		environmentVariableValue = environmentVariable;
	}

	@Override
	public String getName() {
		return environmentVariableName;
	}

	@Override
	public String getValue() {
		return environmentVariableValue;
	}

	@Override
	public int getOperation() {
		return IBuildEnvironmentVariable.ENVVAR_PREPEND;
	}

	@Override
	public String getDelimiter() {
		return TargetOSInfo.getSystemPathSeparator();
	}

	/**
	 * On Windows the name is matched ignoring case, so Path counts as PATH. On other systems the
	 * match is exact.
	 */
	public static boolean isDefined(final String variableName) {
		// variable name ignore string case in case of Windows since onlyPATH
		// exists, that is case insesitive
		if (Platform.getOS().equals(Platform.OS_WIN32))
			return variableName.equalsIgnoreCase(environmentVariableName);

		return variableName.equals(environmentVariableName);
	}

	public static IBuildEnvironmentVariable create(IConfiguration configuration) {
		
		String BuildToolPath = Option.getOptionStringValue(configuration, Option.OPTIONID_BUILDTOOL_PATH);

		String toolchainPath = Option.getOptionStringValue(configuration, Option.OPTIONID_TOOLCHAIN_PATH);


		BuildToolPath = Option.getAbsolutePath(BuildToolPath);
		toolchainPath = Option.getAbsolutePath(toolchainPath);
		
		
		// The build-tool directory comes first. With /opt/bt, /opt/tc and separator ":" the value
		// is /opt/bt:/opt/tc; with no tool-chain path it ends in the separator.
		String path = "";
		if(!BuildToolPath.isEmpty())
			path = BuildToolPath + TargetOSInfo.getSystemPathSeparator();
		if(!toolchainPath.isEmpty())
			path += toolchainPath;
		
		if(!path.isEmpty())
		{
			
			// Macro resolution runs only when a ${ reference is present.
			if (path.indexOf("${") >= 0)
			{
				path = resolveMacros(path, configuration);
			}
	
			if (Activator.getInstance().isDebugging())
				System.out.println("com.cyralix.mbs.arm.PATHEnvironmentVariable.create() PATH=\""
						+ path + "\" cfg=" + configuration + " prj="
						+ configuration.getManagedProject().getOwner().getName());
	
	
			return new PATHEnvironmentVariable(path);
		}

		
		if (Activator.getInstance().isDebugging())
			System.out.println("com.cyralix.mbs.arm.PATHEnvironmentVariable.create(" + configuration.getName()
					+ ") returns null");

		return null;
	}
	

	
	private static String resolveMacros(String pathStr, IConfiguration configuration) {
		String result = pathStr;

		try {
			// Unknown macros resolve to an empty string, and list-valued macros are joined with
			// spaces. On failure the error is logged and the unresolved text is returned.
			result = ManagedBuildManager.getBuildMacroProvider().resolveValue(pathStr, "", " ", IBuildMacroProvider.CONTEXT_CONFIGURATION, configuration);
		} catch (CdtVariableException e) {
			Activator.log("com.cyralix.mbs.arm.PATHEnvironmentVariable.resolveMacros" + " Throws:" + e.getMessage());
		}

		if (Activator.getInstance().isDebugging())
			Activator.log("com.cyralix.mbs.arm.PATHEnvironmentVariable.resolveMacros" + "(\"" + pathStr + "\"" + ", \"" + configuration.getName() + "\"" + ") returns  \"" + result + "\"");

		return result;
	}
	

	/**
	 * Walks dir recursively and appends to fileList every file or directory whose absolute path
	 * contains fileName as a substring, then returns that same list. A dir that cannot be listed,
	 * or is not a directory, adds nothing.
	 */
	public static List getALLFilesPath(File dir, String fileName, List<String> fileList) {
		File[] fs = dir.listFiles();
		if (fs == null) {
			return fileList;
		}

		for (int i = 0; i < fs.length; i++) {
			// file path
				if (fs[i].getAbsolutePath().contains(fileName)) {
					fileList.add(fs[i].getAbsolutePath());
				}

				if (fs[i].isDirectory()) {
					try {
						getALLFilesPath(fs[i], fileName, fileList);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
		}
		return fileList;
	}
}
