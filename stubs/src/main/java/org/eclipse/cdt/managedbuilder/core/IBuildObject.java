/* Stand-in for Eclipse CDT, which cannot be had here: any element of the build model. */
package org.eclipse.cdt.managedbuilder.core;

public interface IBuildObject {
	String getId();

	String getName();

	/** The id without the numeric suffix an instance adds to the id of its plugin.xml element. */
	String getBaseId();
}
