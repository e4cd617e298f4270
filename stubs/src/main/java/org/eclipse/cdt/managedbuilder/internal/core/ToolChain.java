/* Stand-in for Eclipse CDT, which cannot be had here: a toolchain read from plugin.xml, or its instance in
 * a configuration, which holds an instance of every tool of the extension. */
package org.eclipse.cdt.managedbuilder.internal.core;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.eclipse.cdt.managedbuilder.core.IOutputType;
import org.eclipse.cdt.managedbuilder.core.ITool;
import org.eclipse.cdt.managedbuilder.core.IToolChain;

public class ToolChain extends HoldsOptions implements IToolChain {
	private final List<Tool> tools = new ArrayList<>();
	private List<IOutputType> secondaryOutputs = new ArrayList<>();

	public ToolChain(String id, ToolChain superClass, Map<String, String> attributes) {
		super(id, superClass, attributes);
	}

	ToolChain(ToolChain extension) {
		super(extension);
		for (Tool tool : extension.allTools()) {
			tools.add(new Tool(this, tool));
		}
	}

	public void addTool(Tool tool) {
		tools.add(tool);
	}

	public List<Tool> allTools() {
		ToolChain superClass = (ToolChain) getSuperClass();
		return inherit(superClass == null ? List.of() : superClass.allTools(), tools, HoldsOptions::derivesFrom);
	}

	public ITool[] getToolsBySuperClassId(String id) {
		return allTools().stream().filter(t -> t.isKindOf(id)).toArray(ITool[]::new);
	}

	public IOutputType[] getSecondaryOutputs() {
		return secondaryOutputs.toArray(new IOutputType[0]);
	}

	public void setSecondaryOutputs(String ids) {
		List<String> wanted = Arrays.asList(ids.split(";"));
		secondaryOutputs = new ArrayList<>();
		for (Tool tool : allTools()) {
			OutputType type = tool.getOutputType();
			if (type != null && wanted.contains(type.getId())) {
				secondaryOutputs.add(type);
			}
		}
	}

	/** The first tool of the toolchain's targetTool list. */
	public Tool calculateTargetTool() {
		for (String id : attribute("targetTool").split(";")) {
			ITool[] found = getToolsBySuperClassId(id);
			if (found.length > 0) {
				return (Tool) found[0];
			}
		}
		return null;
	}

	/** An instance of the class a plugin.xml attribute of the toolchain names, or null. */
	public Object newInstance(String attributeName) {
		String className = attribute(attributeName);
		try {
			return className == null ? null : Class.forName(className).getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(className, e);
		}
	}
}
