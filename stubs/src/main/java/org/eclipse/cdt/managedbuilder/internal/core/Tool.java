/* Stand-in for Eclipse CDT, which cannot be had here: a tool read from plugin.xml, or its instance in a
 * configuration's toolchain. */
package org.eclipse.cdt.managedbuilder.internal.core;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.eclipse.cdt.managedbuilder.core.IBuildObject;
import org.eclipse.cdt.managedbuilder.core.ITool;

public class Tool extends HoldsOptions implements ITool {
	private final ToolChain parent;
	private OutputType outputType;

	public Tool(String id, Tool superClass, Map<String, String> attributes) {
		super(id, superClass, attributes);
		parent = null;
	}

	Tool(ToolChain parent, Tool extension) {
		super(extension);
		this.parent = parent;
	}

	public IBuildObject getParent() {
		return parent;
	}

	public void setOutputType(OutputType outputType) {
		this.outputType = outputType;
	}

	public OutputType getOutputType() {
		return outputType != null || getSuperClass() == null ? outputType : ((Tool) getSuperClass()).getOutputType();
	}

	/** The extensions of the files it reads, from its inputType's sources. */
	public List<String> getSources() {
		String sources = attribute("sources");
		return sources == null ? List.of() : Arrays.asList(sources.split(","));
	}
}
