/* Stand-in for Eclipse CDT, which cannot be had here: the entry to the build model of the open projects. */
package org.eclipse.cdt.managedbuilder.core;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.cdt.managedbuilder.internal.core.ManagedProject;
import org.eclipse.cdt.managedbuilder.internal.macros.BuildMacroProvider;
import org.eclipse.cdt.managedbuilder.macros.IBuildMacroProvider;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;

public class ManagedBuildManager {
	private static final Map<IProject, ManagedProject> projects = new HashMap<>();
	private static final IBuildMacroProvider macroProvider = new BuildMacroProvider();

	public static void addProject(ManagedProject project) {
		projects.put(project.getOwner(), project);
	}

	public static ManagedProject getManagedProject(IProject project) {
		return projects.get(project);
	}

	public static IOption setOption(IConfiguration config, IHoldsOptions holder, IOption option, String value) {
		try {
			return config.setOption(holder, option, value);
		} catch (BuildException e) {
			return null;
		}
	}

	public static boolean saveBuildInfo(IProject project, boolean force) {
		try {
			projects.get(project).save();
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * A plain cast, which only works because the stub Configuration is its own description; CDT
	 * looks the configuration up from the description's data.
	 */
	public static IConfiguration getConfigurationForDescription(ICConfigurationDescription description) {
		return (IConfiguration) description;
	}

	public static IBuildMacroProvider getBuildMacroProvider() {
		return macroProvider;
	}

	public static IPath calculateRelativePath(IPath container, IPath contents) {
		return contents.makeRelativeTo(container);
	}
}
