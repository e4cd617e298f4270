/* Stand-in for Eclipse CDT, which cannot be had here: an output type of a tool, read from plugin.xml. */
package org.eclipse.cdt.managedbuilder.internal.core;

import java.util.Map;

import org.eclipse.cdt.managedbuilder.core.IManagedOutputNameProvider;
import org.eclipse.cdt.managedbuilder.core.IOutputType;

public class OutputType implements IOutputType {
	private final Map<String, String> attributes;
	private final IManagedOutputNameProvider nameProvider;

	public OutputType(Map<String, String> attributes, IManagedOutputNameProvider nameProvider) {
		this.attributes = attributes;
		this.nameProvider = nameProvider;
	}

	public String getId() {
		return attributes.get("id");
	}

	public String getName() {
		return attributes.get("name");
	}

	public String getBaseId() {
		return getId();
	}

	/** The extension of the files it writes. */
	public String getOutputs() {
		return attributes.get("outputs");
	}

	/** OBJS for the objects that the link step reads. */
	public String getBuildVariable() {
		return attributes.get("buildVariable");
	}

	public IManagedOutputNameProvider getNameProvider() {
		return nameProvider;
	}
}
