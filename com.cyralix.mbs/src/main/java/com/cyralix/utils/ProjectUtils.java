package com.cyralix.utils;

import com.cyralix.mbs.ProjectUpdateFile;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.settings.model.ICProjectDescription;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.core.resources.IProject;

public class ProjectUtils {

	/**
	 * The active configuration of the project, or null for a project without a build model.
	 */
	public static IConfiguration getActiveConfigurationsForProject(IProject project) {
		ICProjectDescription description = CoreModel.getDefault().getProjectDescription(project, false);
		if (description == null || description.getActiveConfiguration() == null)
			return null;
		return ManagedBuildManager.getConfigurationForDescription(description.getActiveConfiguration());
	}

	/**
	 * The absolute paths of the project's .gdc files, which describe the chip of a project made from a GD
	 * configuration.
	 */
	public static List<String> getGDCList(IProject project) {
		try (Stream<Path> files = Files.walk(project.getLocation().toFile().toPath())) {
			return files.filter(f -> f.getFileName().toString().endsWith(".gdc")).map(Path::toString)
					.collect(Collectors.toList());
		} catch (IOException e) {
			e.printStackTrace();
			return new ArrayList<String>();
		}
	}

	/**
	 * The absolute path of the first file named fileName below projectPath, or "".
	 */
	public static String parseFilePath(String projectPath, String fileName) {
		return ProjectUpdateFile.parseLdFilePath(projectPath, fileName);
	}
}
