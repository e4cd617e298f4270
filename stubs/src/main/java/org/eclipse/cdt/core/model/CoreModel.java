/* Stand-in for Eclipse CDT, which cannot be had here: hands out project descriptions, which here are the
 * projects' live build models. */
package org.eclipse.cdt.core.model;

import org.eclipse.cdt.core.settings.model.ICProjectDescription;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;

public class CoreModel {
	private static final CoreModel model = new CoreModel();

	public static CoreModel getDefault() {
		return model;
	}

	public ICProjectDescription getProjectDescription(IProject project, boolean write) {
		return ManagedBuildManager.getManagedProject(project);
	}

	public void setProjectDescription(IProject project, ICProjectDescription description) throws CoreException {
		ManagedBuildManager.saveBuildInfo(project, true);
	}
}
