/* The stand-in host for Eclipse CDT, which cannot be had here: what Eclipse and CDT do around the plug-ins.
 * It starts an embedded OSGi framework and the plug-ins' activators, reads their plugin.xml into the build
 * model, opens project folders, sets options as the Tool Settings page does and builds. */
package stubs.host;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.ServiceLoader;
import java.util.jar.Attributes;
import java.util.jar.Manifest;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.cdt.core.language.settings.providers.ILanguageSettingsProvider;
import org.eclipse.cdt.core.language.settings.providers.LanguageSettingsManager;
import org.eclipse.cdt.managedbuilder.core.BuildException;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IManagedOptionValueHandler;
import org.eclipse.cdt.managedbuilder.core.IManagedOutputNameProvider;
import org.eclipse.cdt.managedbuilder.core.IOptionCommandGenerator;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.cdt.managedbuilder.envvar.IBuildEnvironmentVariable;
import org.eclipse.cdt.managedbuilder.envvar.IConfigurationEnvironmentVariableSupplier;
import org.eclipse.cdt.managedbuilder.internal.core.Configuration;
import org.eclipse.cdt.managedbuilder.internal.core.HoldsOptions;
import org.eclipse.cdt.managedbuilder.internal.core.ManagedProject;
import org.eclipse.cdt.managedbuilder.internal.core.Option;
import org.eclipse.cdt.managedbuilder.internal.core.OptionCategory;
import org.eclipse.cdt.managedbuilder.internal.core.OutputType;
import org.eclipse.cdt.managedbuilder.internal.core.Tool;
import org.eclipse.cdt.managedbuilder.internal.core.ToolChain;
import org.eclipse.cdt.managedbuilder.makegen.gnu2.GnuMakefileGenerator;
import org.eclipse.core.internal.runtime.InternalPlatform;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.launchbar.core.ILaunchBarManager;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;
import org.osgi.framework.launch.Framework;
import org.osgi.framework.launch.FrameworkFactory;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class Host {
	public static final LaunchBarManager launchBar = new LaunchBarManager();
	private static BundleContext context;
	private static final Map<String, OptionCategory> categories = new HashMap<>();
	private static final Map<String, Option> options = new HashMap<>();
	private static final Map<String, Tool> tools = new HashMap<>();
	private static final Map<String, ToolChain> toolChains = new HashMap<>();
	/** the configurations of each project type: their plugin.xml elements */
	private static final Map<String, List<Element>> projectTypes = new LinkedHashMap<>();
	/** class and name of each property tab */
	private static final List<String[]> tabs = new ArrayList<>();

	private record Provider(String getId) implements ILanguageSettingsProvider {
	}

	/** Starts the framework and the GD plug-ins on the class path: each has a plugin.xml. */
	public static synchronized void boot() throws Exception {
		if (context != null) {
			return;
		}
		Map<String, String> properties = new HashMap<>();
		properties.put(Constants.FRAMEWORK_STORAGE, Files.createTempDirectory("osgi").toString());
		properties.put(Constants.FRAMEWORK_STORAGE_CLEAN, Constants.FRAMEWORK_STORAGE_CLEAN_ONFIRSTINIT);
		properties.put("osgi.install.area",
				new File(System.getProperty("osgi.install.area", "stubs/install")).toURI().toString());
		Framework framework = ServiceLoader.load(FrameworkFactory.class).iterator().next().newFramework(properties);
		framework.start();
		context = framework.getBundleContext();
		InternalPlatform.getDefault().start(context);
		context.registerService(ILaunchBarManager.class, launchBar, null);
		List<ILanguageSettingsProvider> providers = new ArrayList<>();
		for (URL plugin : Collections.list(Host.class.getClassLoader().getResources("plugin.xml"))) {
			URL manifestUrl = new URL(plugin.toString().replaceFirst("plugin\\.xml$", "META-INF/MANIFEST.MF"));
			Attributes manifest = new Manifest(manifestUrl.openStream()).getMainAttributes();
			// Only bundles whose symbolic name starts with com.cyralix. are read here; the
			// plugin.xml of every other bundle is skipped, so its extensions never reach the build
			// model, tabs or providers, unlike Eclipse, whose extension registry reads the
			// plugin.xml of each resolved bundle.
			if (!manifest.getValue("Bundle-SymbolicName").startsWith("com.cyralix.")) {
				continue; // a platform bundle: the host does its part itself
			}
			((Plugin) newInstance(manifest.getValue("Bundle-Activator"))).start(context);
			read(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(plugin.openStream())
					.getDocumentElement(), providers);
		}
		LanguageSettingsManager.setWorkspaceProviders(providers);
	}

	public static Object newInstance(String className) throws ReflectiveOperationException {
		return className.isEmpty() ? null : Class.forName(className).getDeclaredConstructor().newInstance();
	}

	private static List<Element> children(Element parent, String tag) {
		List<Element> children = new ArrayList<>();
		for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (node instanceof Element && (tag == null || tag.equals(node.getNodeName()))) {
				children.add((Element) node);
			}
		}
		return children;
	}

	private static Map<String, String> attributes(Element element) {
		Map<String, String> attributes = new HashMap<>();
		for (int i = 0; i < element.getAttributes().getLength(); i++) {
			Node attribute = element.getAttributes().item(i);
			attributes.put(attribute.getNodeName(), attribute.getNodeValue());
		}
		return attributes;
	}

	private static void read(Element plugin, List<ILanguageSettingsProvider> providers)
			throws ReflectiveOperationException {
		for (Element extension : children(plugin, "extension")) {
			// Only the three extension points below are read; an extension of any other point
			// falls to the empty default and is dropped.
			switch (extension.getAttribute("point")) {
			case "org.eclipse.cdt.managedbuilder.core.buildDefinitions":
				for (Element element : children(extension, null)) {
					if (element.getTagName().equals("optionCategory")) {
						categories.put(element.getAttribute("id"),
								new OptionCategory(element.getAttribute("id"), element.getAttribute("name")));
					} else if (element.getTagName().equals("tool")) {
						readTool(element);
					} else if (element.getTagName().equals("projectType")) {
						List<Element> configurations = children(element, "configuration");
						for (Element configuration : configurations) {
							readToolChain(children(configuration, "toolChain").get(0));
						}
						projectTypes.put(element.getAttribute("id"), configurations);
					}
				}
				break;
			case "org.eclipse.cdt.ui.cPropertyTab":
				children(extension, "tab").forEach(t -> tabs.add(new String[] { t.getAttribute("class"), t.getAttribute("name") }));
				break;
			case "org.eclipse.cdt.core.LanguageSettingsProvider":
				children(extension, "provider").forEach(p -> providers.add(new Provider(p.getAttribute("id"))));
				break;
			default:
			}
		}
	}

	private static void readToolChain(Element element) throws ReflectiveOperationException {
		ToolChain toolChain = new ToolChain(element.getAttribute("id"), toolChains.get(element.getAttribute("superClass")),
				attributes(element));
		toolChains.put(toolChain.getId(), toolChain);
		for (Element child : children(element, null)) {
			if (child.getTagName().equals("option")) {
				toolChain.addOption(readOption(child, toolChain));
			} else if (child.getTagName().equals("tool")) {
				toolChain.addTool(readTool(child));
			} else if (child.getTagName().equals("builder")) {
				toolChain.putAttribute("buildfileGenerator", child.getAttribute("buildfileGenerator"));
			}
		}
	}

	private static Tool readTool(Element element) throws ReflectiveOperationException {
		Tool tool = new Tool(element.getAttribute("id"), tools.get(element.getAttribute("superClass")), attributes(element));
		tools.put(tool.getId(), tool);
		for (Element child : children(element, null)) {
			if (child.getTagName().equals("option")) {
				tool.addOption(readOption(child, tool));
			} else if (child.getTagName().equals("inputType")) {
				tool.putAttribute("sources", child.getAttribute("sources"));
			} else if (child.getTagName().equals("outputType")) {
				tool.setOutputType(new OutputType(attributes(child),
						(IManagedOutputNameProvider) newInstance(child.getAttribute("nameProvider"))));
			}
		}
		return tool;
	}

	private static Option readOption(Element element, HoldsOptions holder) throws ReflectiveOperationException {
		Option option = new Option(element.getAttribute("id"), holder, options.get(element.getAttribute("superClass")),
				attributes(element));
		options.put(option.getId(), option);
		List<String[]> values = new ArrayList<>();
		for (Element value : children(element, "enumeratedOptionValue")) {
			values.add(new String[] { value.getAttribute("id"), value.getAttribute("name"), value.getAttribute("command"),
					value.getAttribute("isDefault") });
		}
		option.setup(values.isEmpty() ? null : values, categories.get(element.getAttribute("category")),
				(IManagedOptionValueHandler) newInstance(element.getAttribute("valueHandler")),
				(IOptionCommandGenerator) newInstance(element.getAttribute("commandGenerator")));
		if (element.hasAttribute("defaultValue")) {
			option.setValue(option.parse(element.getAttribute("defaultValue")));
		}
		List<Element> list = children(element, "listOptionValue");
		if (!list.isEmpty()) {
			option.setValue(list.stream().map(v -> v.getAttribute("value")).toArray(String[]::new));
		}
		return option;
	}

	public static List<String[]> tabs() {
		return tabs;
	}

	/**
	 * Opens the project of a folder as it was last saved. A new one gets the configurations of the first
	 * project type of the arch ("arm" or "riscv"). Every option's value handler is then told EVENT_OPEN.
	 */
	public static ManagedProject open(File folder, String arch) throws Exception {
		folder.mkdirs();
		IProject project = Resources.project(folder);
		String type = ManagedProject.read(folder).getProperty("projectType", projectTypes.keySet().stream()
				.filter(t -> t.startsWith("com.cyralix.mbs." + arch + ".")).findFirst().orElseThrow());
		ManagedProject managed = new ManagedProject(project, type);
		for (Element configuration : projectTypes.get(type)) {
			managed.addConfiguration(new Configuration(managed, configuration.getAttribute("name"),
					toolChains.get(children(configuration, "toolChain").get(0).getAttribute("id")),
					configuration.getAttribute("artifactExtension")));
		}
		managed.load();
		ManagedBuildManager.addProject(managed);
		launchBar.addProject(project);
		for (Configuration configuration : managed.getConfigurationList()) {
			for (HoldsOptions holder : configuration.getHolders()) {
				for (Option option : holder.allOptions()) {
					if (option.getValueHandler() != null) {
						// The extra argument is always the empty string; any
						// valueHandlerExtraArgument attribute in plugin.xml is not passed to the
						// handler.
						option.getValueHandler().handleValue(configuration, holder, option, "",
								IManagedOptionValueHandler.EVENT_OPEN);
					}
				}
			}
		}
		return managed;
	}

	/**
	 * Sets an option of the toolchain or of one of its tools as the Tool Settings page does: the value is
	 * stored, then the option's value handler is told EVENT_APPLY with the root folder of the configuration.
	 * A list is given one entry per line.
	 */
	public static void setOption(IConfiguration configuration, String optionId, String value) throws BuildException {
		Configuration config = (Configuration) configuration;
		for (HoldsOptions holder : config.getHolders()) {
			// The first holder, in the order getHolders gives, with an option of that superclass
			// id wins; if none of them has one, the BuildException below is thrown.
			Option option = (Option) holder.getOptionBySuperClassId(optionId);
			if (option != null) {
				option.setValue(option.parse(value));
				if (option.getValueHandler() != null) {
					// As on open, the handler gets the empty string as its extra argument,
					// whatever plugin.xml declares.
					option.getValueHandler().handleValue(config.getRootFolderInfo(), holder, option, "",
							IManagedOptionValueHandler.EVENT_APPLY);
				}
				return;
			}
		}
		throw new BuildException(configuration.getName() + " has no option " + optionId);
	}

	/** Writes the configuration's makefile through the builder's generator; returns the PATH the build prepends. */
	public static String build(IConfiguration configuration) throws CoreException {
		Configuration config = (Configuration) configuration;
		GnuMakefileGenerator generator = (GnuMakefileGenerator) config.getToolChain().newInstance("buildfileGenerator");
		generator.initialize(config.getManagedProject().getOwner(), config);
		// Only the makefiles are written and make is never run, so no objects or artifact come of
		// this call.
		generator.generateMakefiles();
		IConfigurationEnvironmentVariableSupplier supplier = (IConfigurationEnvironmentVariableSupplier) config
				.getToolChain().newInstance("configurationEnvironmentSupplier");
		// PATH is taken from the toolchain's configurationEnvironmentSupplier alone; with no
		// supplier, or none that answers PATH, the result is null.
		IBuildEnvironmentVariable path = supplier == null ? null : supplier.getVariable("PATH", config, null);
		return path == null ? null : path.getValue();
	}
}
