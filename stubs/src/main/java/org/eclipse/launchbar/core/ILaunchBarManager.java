/* Stand-in for the Eclipse launch bar, which cannot be had here: holds the launch configurations shown on the launch bar. */
package org.eclipse.launchbar.core;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.launchbar.core.target.ILaunchTarget;

public interface ILaunchBarManager {
	ILaunchConfiguration getActiveLaunchConfiguration() throws CoreException;

	ILaunchDescriptor[] getLaunchDescriptors() throws CoreException;

	ILaunchTarget[] getLaunchTargets(ILaunchDescriptor descriptor) throws CoreException;

	ILaunchConfiguration getLaunchConfiguration(ILaunchDescriptor descriptor, ILaunchTarget target)
			throws CoreException;
}
