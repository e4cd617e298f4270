/* Stand-in for Eclipse CDT, which cannot be had here: an option category read from plugin.xml. */
package org.eclipse.cdt.managedbuilder.internal.core;

import org.eclipse.cdt.managedbuilder.core.IOptionCategory;

public class OptionCategory implements IOptionCategory {
	private final String id;
	private final String name;

	public OptionCategory(String id, String name) {
		this.id = id;
		this.name = name;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getBaseId() {
		return id;
	}
}
