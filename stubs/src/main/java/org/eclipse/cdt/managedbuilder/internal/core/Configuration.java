/* Stand-in for Eclipse CDT, which cannot be had here: a configuration of a project, holding an instance of
 * the toolchain its plugin.xml configuration names. It is also its own description. */
package org.eclipse.cdt.managedbuilder.internal.core;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.cdt.core.settings.model.ICResourceDescription;
import org.eclipse.cdt.managedbuilder.core.BuildException;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IHoldsOptions;
import org.eclipse.cdt.managedbuilder.core.IOption;
import org.eclipse.cdt.managedbuilder.core.ITool;

public class Configuration implements IConfiguration, ICConfigurationDescription, ICResourceDescription {
	private final ManagedProject project;
	private final String name;
	private final String artifactExtension;
	private final ToolChain toolChain;
	private final FolderInfo rootFolderInfo = new FolderInfo(this);

	public Configuration(ManagedProject project, String name, ToolChain extension, String artifactExtension) {
		this.project = project;
		this.name = name;
		this.artifactExtension = artifactExtension;
		toolChain = new ToolChain(extension);
	}

	public String getId() {
		// Built from the toolchain instance's id plus the name, unlike CDT, where a
		// configuration's id comes from its own plugin.xml element.
		return toolChain.getId() + "." + name;
	}

	public String getName() {
		return name;
	}

	public String getBaseId() {
		// Returns the whole id, toolchain instance number included, where CDT strips the instance
		// suffix.
		return getId();
	}

	public ToolChain getToolChain() {
		return toolChain;
	}

	/** The toolchain, then its tools. */
	public List<HoldsOptions> getHolders() {
		List<HoldsOptions> holders = new ArrayList<>(List.of(toolChain));
		holders.addAll(toolChain.allTools());
		return holders;
	}

	private IOption set(IHoldsOptions holder, IOption option, Object value) throws BuildException {
		Option toSet = option == null ? null : (Option) holder.getOptionToSet(option, false);
		if (toSet == null) {
			throw new BuildException(holder.getId() + " holds no option " + option);
		}
		toSet.setValue(value);
		return toSet;
	}

	public IOption setOption(IHoldsOptions holder, IOption option, String value) throws BuildException {
		return set(holder, option, value);
	}

	public IOption setOption(IHoldsOptions holder, IOption option, String[] value) throws BuildException {
		return set(holder, option, value);
	}

	public ITool[] getToolsBySuperClassId(String id) {
		return toolChain.getToolsBySuperClassId(id);
	}

	public Tool calculateTargetTool() {
		return toolChain.calculateTargetTool();
	}

	public ManagedProject getManagedProject() {
		return project;
	}

	public FolderInfo getRootFolderInfo() {
		return rootFolderInfo;
	}

	public String getArtifactExtension() {
		return artifactExtension;
	}

	public ICConfigurationDescription getConfiguration() {
		return this;
	}

	@Override
	public String toString() {
		return name;
	}
}
