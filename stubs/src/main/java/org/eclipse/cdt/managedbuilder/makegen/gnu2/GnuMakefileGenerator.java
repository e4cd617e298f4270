/* Stand-in for Eclipse CDT, which cannot be had here: writes <project>/<configuration>/makefile, with a
 * compile rule for each source of the project, the link rule of the toolchain's target tool and a rule for
 * each tool whose output type has a name provider. */
package org.eclipse.cdt.managedbuilder.makegen.gnu2;

import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;
import java.util.Vector;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.eclipse.cdt.managedbuilder.core.BuildException;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IManagedOutputNameProvider;
import org.eclipse.cdt.managedbuilder.core.IOption;
import org.eclipse.cdt.managedbuilder.core.IOptionCommandGenerator;
import org.eclipse.cdt.managedbuilder.core.IOutputType;
import org.eclipse.cdt.managedbuilder.core.ITool;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.cdt.managedbuilder.internal.core.Configuration;
import org.eclipse.cdt.managedbuilder.internal.core.Option;
import org.eclipse.cdt.managedbuilder.internal.core.OutputType;
import org.eclipse.cdt.managedbuilder.internal.core.Tool;
import org.eclipse.cdt.managedbuilder.macros.IBuildMacroProvider;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;

import stubs.host.Resources;

/**
 * This stub writes only the one makefile, unlike CDT, whose generator also writes sources.mk,
 * objects.mk and a subdir.mk for each source folder, which its makefile includes.
 */
public class GnuMakefileGenerator {
	protected static final String NEWLINE = System.getProperty("line.separator");
	private static final String DEFAULT_PATTERN = "${COMMAND} ${FLAGS} ${OUTPUT_FLAG} ${OUTPUT_PREFIX}${OUTPUT} ${INPUTS}";

	private IProject project;
	private Configuration config;
	private IPath topBuildDir;
	private final Map<String, List<IPath>> buildOutputVars = new HashMap<>();
	/** each source, relative to the project, and the tool that compiles it */
	private final Map<IPath, Tool> sources = new TreeMap<>((a, b) -> a.toString().compareTo(b.toString()));

	public void initialize(IProject project, IConfiguration config) {
		this.project = project;
		this.config = (Configuration) config;
		topBuildDir = project.getLocation().append(config.getName());
	}

	/**
	 * This stub takes no resource delta and returns nothing, unlike CDT's generateMakefiles, which
	 * takes the delta of changed resources and returns a MultiStatus.
	 */
	public void generateMakefiles() throws CoreException {
		Map<String, Tool> compilers = new HashMap<>();
		for (Tool tool : config.getToolChain().allTools()) {
			if (tool.getOutputType() != null && "OBJS".equals(tool.getOutputType().getBuildVariable())) {
				tool.getSources().forEach(extension -> compilers.put(extension, tool));
			}
		}
		java.nio.file.Path root = project.getLocation().toFile().toPath();
		List<IPath> objects = new ArrayList<>();
		try (Stream<java.nio.file.Path> files = Files.walk(root)) {
			for (java.nio.file.Path file : (Iterable<java.nio.file.Path>) files.filter(Files::isRegularFile)::iterator) {
				IPath source = new Path(root.relativize(file).toString());
				Tool tool = compilers.get(source.getFileExtension());
				if (tool != null && !isGenerated(source)) {
					sources.put(source, tool);
				}
			}
		} catch (IOException e) {
			throw new CoreException(Status.error("cannot read " + root, e));
		}
		sources.forEach((source, tool) -> {
			objects.add(new Path("./" + object(source, tool)));
			topBuildDir.append(source).removeLastSegments(1).toFile().mkdirs();
		});
		buildOutputVars.put("OBJS", objects);
		populateTopMakefile(Resources.file(topBuildDir.append("makefile")), true);
	}

	private static IPath object(IPath source, Tool tool) {
		return source.removeFileExtension().addFileExtension(tool.getOutputType().getOutputs());
	}

	/** Build folders and hidden folders hold no sources. */
	private boolean isGenerated(IPath path) {
		return Arrays.stream(path.segments()).anyMatch(s -> s.startsWith("."))
				|| config.getManagedProject().getConfigurationList().stream().anyMatch(c -> c.getName().equals(path.segment(0)));
	}

	public boolean isGeneratedResource(IResource resource) {
		return isGenerated(resource.getProjectRelativePath());
	}

	protected void populateTopMakefile(IFile fileHandle, boolean rebuild) throws CoreException {
		String artifact = project.getName() + "." + config.getArtifactExtension();
		StringBuilder makefile = new StringBuilder("# Written by the managed build\n\nRM := rm -f\n\nOBJS :=");
		buildOutputVars.get("OBJS").forEach(object -> makefile.append(" \\\n./").append(object));
		makefile.append("\n\nall: ").append(artifact).append(" secondary-outputs\n\n");
		StringBuilder clean = new StringBuilder("$(OBJS) " + artifact);

		sources.forEach((source, tool) -> rule(makefile, "./" + object(source, tool), "../" + source,
				commandLine(tool, "\"$@\"", "\"$<\"")));

		Tool target = config.calculateTargetTool();
		Vector<String> inputs = new Vector<>();
		Vector<String> dependencies = new Vector<>();
		getToolInputsOutputs(target, inputs, dependencies, new Vector<>(), new Vector<>(), new Vector<>(),
				new Vector<>(), new Vector<>(), true, new Vector<>());
		rule(makefile, artifact, String.join(" ", dependencies),
				commandLine(target, "\"" + artifact + "\"", String.join(" ", inputs)));

		Map<String, String> outputNames = new HashMap<>();
		for (Tool tool : config.getToolChain().allTools()) {
			OutputType type = tool.getOutputType();
			IManagedOutputNameProvider provider = type == null ? null : type.getNameProvider();
			IPath[] names = provider == null ? null : provider.getOutputNames(tool, new IPath[] { new Path(artifact) });
			if (names != null) {
				String name = resolve(names[0].toString());
				outputNames.put(type.getId(), name);
				clean.append(' ').append(name);
				rule(makefile, name, artifact, commandLine(tool, "\"" + name + "\"", "\"" + artifact + "\""));
			}
		}
		makefile.append("secondary-outputs:");
		for (IOutputType type : config.getToolChain().getSecondaryOutputs()) {
			makefile.append(' ').append(outputNames.get(type.getId()));
		}
		makefile.append("\n\nclean:\n\t-$(RM) ").append(clean).append("\n\n.PHONY: all clean secondary-outputs\n");
		try {
			Files.writeString(fileHandle.getLocation().toFile().toPath(), makefile);
		} catch (IOException e) {
			throw new CoreException(Status.error("cannot write " + fileHandle.getLocation(), e));
		}
	}

	private static void rule(StringBuilder makefile, String target, String prerequisites, String command) {
		makefile.append(target).append(": ").append(prerequisites).append("\n\t").append(command).append("\n\n");
	}

	/** The tool's command line pattern filled in, with every ${...} resolved. */
	private String commandLine(Tool tool, String output, String inputs) {
		String flags = tool.allOptions().stream().map(GnuMakefileGenerator::flags).filter(f -> !f.isEmpty())
				.collect(Collectors.joining(" "));
		// ${OUTPUT_PREFIX} always becomes empty in this stub, whereas CDT fills in the output
		// type's outputPrefix.
		String line = Objects.toString(tool.attribute("commandLinePattern"), DEFAULT_PATTERN)
				.replace("${COMMAND}", tool.attribute("command")).replace("${FLAGS}", flags)
				.replace("${OUTPUT_FLAG}", Objects.toString(tool.attribute("outputFlag"), ""))
				.replace("${OUTPUT_PREFIX}", "").replace("${OUTPUT}", output).replace("${INPUTS}", inputs);
		return resolve(line).trim().replaceAll(" {2,}", " ");
	}

	/** What an option puts on the command line; options without a command put nothing. */
	private static String flags(Option option) {
		IOptionCommandGenerator generator = option.getCommandGenerator();
		if (generator != null) {
			return generator.generateCommand(option, null);
		}
		String command = option.getCommand();
		Object value = option.getValue();
		try {
			switch (option.getValueType()) {
			case IOption.BOOLEAN:
				return Objects.toString((Boolean) value ? command : option.getCommandFalse(), "");
			case IOption.ENUMERATED:
				return option.getEnumCommand((String) value);
			default:
				if (command == null) {
					return "";
				}
				if (value instanceof String) {
					return ((String) value).isEmpty() ? "" : command + value;
				}
				return Arrays.stream((String[]) value).map(v -> command + v).collect(Collectors.joining(" "));
			}
		} catch (BuildException e) {
			return "";
		}
	}

	private String resolve(String value) {
		try {
			return ManagedBuildManager.getBuildMacroProvider().resolveValueToMakefileFormat(value, "", " ",
					IBuildMacroProvider.CONTEXT_CONFIGURATION, config);
		} catch (Exception e) {
			return value;
		}
	}

	protected boolean getToolInputsOutputs(ITool tool, Vector<String> inputs, Vector<String> dependencies,
			Vector<String> outputs, Vector<String> enumeratedPrimaryOutputs, Vector<String> enumeratedSecondaryOutputs,
			Vector<String> outputVariables, Vector<String> additionalTargets, boolean bTargetTool,
			Vector<String> managedProjectOutputs) {
		// This stub ignores the tool and always gives $(OBJS) and the project's artifact, unlike
		// CDT, which works the inputs and outputs out from the tool's input and output types.
		inputs.add("$(OBJS)");
		dependencies.add("$(OBJS)");
		outputs.add(project.getName() + "." + config.getArtifactExtension());
		return true;
	}

	/** A path for a rule: without surrounding quotes, and each space escaped. */
	public static String ensurePathIsGNUMakeTargetRuleCompatibleSyntax(String path) {
		if (path.length() > 1 && path.startsWith("\"") && path.endsWith("\"")) {
			path = path.substring(1, path.length() - 1);
		}
		return path.replace(" ", "\\ ");
	}

	protected IPath getTopBuildDir() {
		return topBuildDir;
	}

	protected Map<String, List<IPath>> getBuildOutputVars() {
		return buildOutputVars;
	}

	protected IConfiguration getConfig() {
		return config;
	}
}
