/* Stand-in for Eclipse CDT, which cannot be had here: the build model of a project, which is also its
 * description. The option values set in its configurations are kept in the project's .buildinfo file. */
package org.eclipse.cdt.managedbuilder.internal.core;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.cdt.core.settings.model.ICProjectDescription;
import org.eclipse.cdt.managedbuilder.core.IManagedProject;
import org.eclipse.core.resources.IProject;

/**
 * This stub implements ICProjectDescription itself, unlike CDT, where the project description and
 * the managed project are separate objects.
 */
public class ManagedProject implements IManagedProject, ICProjectDescription {
	private final IProject owner;
	private final String projectType;
	private final List<Configuration> configurations = new ArrayList<>();
	private Configuration active;

	public ManagedProject(IProject owner, String projectType) {
		this.owner = owner;
		this.projectType = projectType;
	}

	public IProject getOwner() {
		return owner;
	}

	public void addConfiguration(Configuration configuration) {
		configurations.add(configuration);
		if (active == null) {
			active = configuration;
		}
	}

	public List<Configuration> getConfigurationList() {
		return configurations;
	}

	public ICConfigurationDescription[] getConfigurations() {
		return configurations.toArray(new ICConfigurationDescription[0]);
	}

	public Configuration getActiveConfiguration() {
		return active;
	}

	private static File file(File projectFolder) {
		return new File(projectFolder, ".buildinfo");
	}

	private static String key(Configuration configuration, HoldsOptions holder, Option option) {
		return configuration.getName() + "/" + holder.getBaseId() + "/" + option.getBaseId();
	}

	public void save() throws IOException {
		Properties values = new Properties();
		values.setProperty("projectType", projectType);
		values.setProperty("activeConfiguration", active.getName());
		for (Configuration configuration : configurations) {
			for (HoldsOptions holder : configuration.getHolders()) {
				for (Option option : holder.allOptions()) {
					if (option.isSet()) {
						values.setProperty(key(configuration, holder, option), option.format());
					}
				}
			}
		}
		// Settings are written to .buildinfo in this stub, unlike CDT, which keeps a project's
		// build settings in its .cproject file.
		try (Writer out = new FileWriter(file(owner.getLocation().toFile()))) {
			values.store(out, "build settings of " + owner.getName());
		}
	}

	/** What was last saved for the project in a folder; nothing for a new one. */
	public static Properties read(File projectFolder) throws IOException {
		Properties values = new Properties();
		if (file(projectFolder).exists()) {
			try (Reader in = new FileReader(file(projectFolder))) {
				values.load(in);
			}
		}
		return values;
	}

	/** Puts back the values last saved; values set since are dropped. */
	public void load() throws IOException {
		Properties values = read(owner.getLocation().toFile());
		for (Configuration configuration : configurations) {
			if (configuration.getName().equals(values.getProperty("activeConfiguration"))) {
				active = configuration;
			}
			for (HoldsOptions holder : configuration.getHolders()) {
				for (Option option : holder.allOptions()) {
					String value = values.getProperty(key(configuration, holder, option));
					option.setValue(value == null ? null : option.parse(value));
				}
			}
		}
	}
}
