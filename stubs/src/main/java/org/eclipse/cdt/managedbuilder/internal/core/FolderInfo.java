/* Stand-in for Eclipse CDT, which cannot be had here: the root folder of a configuration, which the Tool
 * Settings page hands to value handlers on Apply. */
package org.eclipse.cdt.managedbuilder.internal.core;

import org.eclipse.cdt.managedbuilder.core.IBuildObject;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;

public class FolderInfo implements IBuildObject {
	private final IConfiguration parent;

	public FolderInfo(IConfiguration parent) {
		this.parent = parent;
	}

	public IConfiguration getParent() {
		return parent;
	}

	public String getId() {
		return parent.getId() + ".root";
	}

	public String getName() {
		return "/";
	}

	public String getBaseId() {
		return getId();
	}
}
