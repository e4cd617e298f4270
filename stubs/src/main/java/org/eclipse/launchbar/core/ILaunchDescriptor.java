/* Stand-in for the Eclipse launch bar, which cannot be had here: a thing that can be launched. */
package org.eclipse.launchbar.core;

public interface ILaunchDescriptor {
}
