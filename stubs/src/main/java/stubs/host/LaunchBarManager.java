/* Stand-in for the Eclipse launch bar, which cannot be had here: one launch configuration per opened
 * project, with the project's name in its org.eclipse.cdt.launch.PROJECT_ATTR attribute. doSave keeps the
 * attributes in the project's .settings/launch.properties. */
package stubs.host;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

import org.eclipse.core.resources.IProject;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.launchbar.core.ILaunchBarManager;
import org.eclipse.launchbar.core.ILaunchDescriptor;
import org.eclipse.launchbar.core.target.ILaunchTarget;

public class LaunchBarManager implements ILaunchBarManager {
	private static final ILaunchTarget LOCAL = new ILaunchTarget() {
	};
	private final Map<IProject, ILaunchDescriptor> descriptors = new LinkedHashMap<>();
	private final Map<ILaunchDescriptor, ILaunchConfiguration> configurations = new LinkedHashMap<>();
	private ILaunchConfiguration active;

	/** Adds the launch configuration of the project, as last saved, and makes it the active one. */
	public void addProject(IProject project) throws IOException {
		File file = project.getLocation().append(".settings/launch.properties").toFile();
		Properties attributes = new Properties();
		if (file.exists()) {
			try (Reader in = new FileReader(file)) {
				attributes.load(in);
			}
		}
		attributes.setProperty("org.eclipse.cdt.launch.PROJECT_ATTR", project.getName());
		// Each call makes this project's configuration the active one, so the project opened last
		// is active; opening the same project again keeps its descriptor and replaces its
		// configuration.
		active = new LaunchConfiguration(attributes, null, file).proxy(ILaunchConfiguration.class);
		configurations.put(descriptors.computeIfAbsent(project, p -> new ILaunchDescriptor() {
		}), active);
	}

	public ILaunchConfiguration getActiveLaunchConfiguration() {
		return active;
	}

	public ILaunchDescriptor[] getLaunchDescriptors() {
		return configurations.keySet().toArray(new ILaunchDescriptor[0]);
	}

	public ILaunchTarget[] getLaunchTargets(ILaunchDescriptor descriptor) {
		// Every descriptor gets the same single local target here, whatever it is.
		return new ILaunchTarget[] { LOCAL };
	}

	public ILaunchConfiguration getLaunchConfiguration(ILaunchDescriptor descriptor, ILaunchTarget target) {
		return configurations.get(descriptor);
	}

	/** A launch configuration, or with an original, a working copy of it. */
	private static class LaunchConfiguration implements InvocationHandler {
		private final Properties attributes;
		private final LaunchConfiguration original;
		private final File file;
		private Object proxy;

		LaunchConfiguration(Properties attributes, LaunchConfiguration original, File file) {
			this.attributes = attributes;
			this.original = original;
			this.file = file;
		}

		<T> T proxy(Class<T> type) {
			proxy = Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { type }, this);
			return type.cast(proxy);
		}

		public Object invoke(Object self, Method method, Object[] args) throws IOException {
			switch (method.getName()) {
			case "getAttribute":
				return attributes.getProperty((String) args[0], (String) args[1]);
			case "setAttribute":
				attributes.setProperty((String) args[0], (String) args[1]);
				return null;
			case "getWorkingCopy":
				Properties copy = new Properties();
				copy.putAll(attributes);
				return new LaunchConfiguration(copy, this, file).proxy(ILaunchConfigurationWorkingCopy.class);
			case "doSave":
				original.attributes.clear();
				original.attributes.putAll(attributes);
				file.getParentFile().mkdirs();
				try (Writer out = new FileWriter(file)) {
					attributes.store(out, "launch configuration");
				}
				return original.proxy;
			case "equals":
				return self == args[0];
			case "hashCode":
				return System.identityHashCode(self);
			case "toString":
				return attributes.toString();
			// Any other method of the interface answers null in this stub.
			default:
				return null;
			}
		}
	}
}
