/* Stand-in for the Eclipse launch bar, which cannot be had here: a place a launch runs on. */
package org.eclipse.launchbar.core.target;

public interface ILaunchTarget {
}
