package stubs.host;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.eclipse.cdt.managedbuilder.core.IOption;
import org.eclipse.cdt.managedbuilder.core.ITool;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.cdt.managedbuilder.envvar.IBuildEnvironmentVariable;
import org.eclipse.cdt.managedbuilder.envvar.IConfigurationEnvironmentVariableSupplier;
import org.eclipse.cdt.managedbuilder.internal.core.Configuration;
import org.eclipse.cdt.managedbuilder.internal.core.ManagedProject;
import org.eclipse.cdt.managedbuilder.internal.core.Option;
import org.junit.jupiter.api.Test;

/** The build tests of a toolchain plug-in, through the host as the example drives it; each plug-in runs them. */
public abstract class ManagedBuildTestBase {
	private static final String[] SOURCES = { "src/main.c", "int main(void) { return 0; }\n", "src/util.c",
			"void util(void) {}\n", "startup.S", ".text\n", "ld/app.ld", "/* script */\n" };

	/** arm or riscv */
	protected abstract String arch();

	/** The PATH a new project's build prepends. */
	protected abstract String defaultPath();

	protected String id(String option) {
		return "com.cyralix.mbs." + arch() + ".option." + option;
	}

	protected ManagedProject project() throws Exception {
		return Fixture.project(arch(), SOURCES);
	}

	protected static Configuration debug(ManagedProject project) {
		return project.getActiveConfiguration();
	}

	protected String value(ManagedProject project, String option) {
		return debug(project).getHolders().stream().map(h -> (Option) h.getOptionBySuperClassId(id(option)))
				.filter(o -> o != null).findFirst().orElseThrow().format();
	}

	/** The build line of the makefile's rule for target. */
	protected static String command(String makefile, String target) {
		List<String> lines = Arrays.asList(makefile.split("\n"));
		return lines.get(lines.indexOf(lines.stream().filter(l -> l.startsWith(target + ":")).findFirst().orElseThrow()) + 1).trim();
	}

	private static String makefile(ManagedProject project) throws Exception {
		Host.build(debug(project));
		return Fixture.read(project, "Debug/makefile");
	}

	@Test
	public void linkReadsObjectsListAndDependsOnScript() throws Exception {
		ManagedProject project = project();
		Host.setOption(debug(project), id("linker.general.scriptFile"), "../ld/app.ld");
		String makefile = makefile(project);
		String artifact = project.getOwner().getName() + ".elf";

		assertTrue(makefile.contains("\n" + artifact + ": $(OBJS) ../ld/app.ld\n"), makefile);
		String link = command(makefile, artifact);
		assertTrue(link.contains(" -T ../ld/app.ld ") && link.endsWith("-o \"" + artifact + "\" @\"objects.list\""), link);
		assertEquals("\"./startup.o\"\n\"./src/util.o\"\n\"./src/main.o\"\n",
				Fixture.read(project, "Debug/objects.list").replace(System.lineSeparator(), "\n"));
	}

	@Test
	public void bareScriptNameIsFoundInTheLibraryPaths() throws Exception {
		ManagedProject project = project();
		Host.setOption(debug(project), id("linker.general.scriptFile"), "app.ld");
		Host.setOption(debug(project), id("linker.libraries.paths"), "../lib\n../ld");
		String artifact = project.getOwner().getName() + ".elf";
		assertTrue(makefile(project).contains(artifact + ": $(OBJS) " + Fixture.file(project, "ld/app.ld") + "\n"));

		Host.setOption(debug(project), id("linker.libraries.paths"), "\"" + Fixture.file(project, "ld") + "\"");
		assertTrue(makefile(project).contains(artifact + ": $(OBJS) " + Fixture.file(project, "ld/app.ld") + "\n"));

		Host.setOption(debug(project), id("linker.libraries.paths"), "../lib");
		assertTrue(makefile(project).contains(artifact + ": $(OBJS)\n"));
	}

	@Test
	public void macrosFillTheCommandLines() throws Exception {
		ManagedProject project = project();
		Configuration debug = debug(project);
		Host.setOption(debug, id("toolChain.prefix"), "my-");
		Host.setOption(debug, id("toolChain.c"), "my-cc");
		Host.setOption(debug, id("optimization.level"), "most");
		Host.setOption(debug, id("outputFile.hex"), "false");
		Host.setOption(debug, id("outputFile.objcopy.other"), "--gap-fill=0xff");
		String makefile = makefile(project);
		String name = project.getOwner().getName();

		String compile = command(makefile, "./src/main.o");
		assertTrue(compile.startsWith("my-cc ") && compile.contains(" -O3 ") && compile.contains(" -Wall "), compile);
		assertTrue(command(makefile, name + ".elf").contains(" -Wl,-Map," + name + ".map "), makefile);
		assertEquals("my-objcopy -O binary --gap-fill=0xff \"" + name + ".elf\" \"" + name + ".bin\"",
				command(makefile, name + ".bin"));
		assertEquals("my-objcopy --gap-fill=0xff \"" + name + ".elf\" \"" + name + ".hex\"",
				command(makefile, name + ".hex"));
	}

	@Test
	public void pathHoldsTheBuildToolAndToolchainFolders() throws Exception {
		ManagedProject project = project();
		assertEquals(defaultPath(), Host.build(debug(project)));
		IBuildEnvironmentVariable first = ((IConfigurationEnvironmentVariableSupplier) debug(project).getToolChain()
				.newInstance("configurationEnvironmentSupplier")).getVariable("PATH", debug(project), null);

		Host.setOption(debug(project), id("toolChain.buildToolPath"), "${ProjDirPath}/tools");
		Host.setOption(debug(project), id("toolChain.path"), "/opt/gcc/bin");
		assertEquals(project.getOwner().getLocation() + "/tools:/opt/gcc/bin", Host.build(debug(project)));
		assertEquals(defaultPath(), first.getValue());

		Host.setOption(debug(project), id("toolChain.buildToolPath"), "");
		Host.setOption(debug(project), id("toolChain.path"), "");
		assertNull(Host.build(debug(project)));
	}

	@Test
	public void flashImageListingAndSizeAreSecondaryOutputsOnce() throws Exception {
		ManagedProject project = project();
		makefile(project);
		String makefile = makefile(project);
		String name = project.getOwner().getName();

		String outputs = " " + name + ".bin " + name + ".hex " + name + ".mot " + name + ".lst " + name + ".dump " + name + ".siz";
		assertTrue(makefile.contains("\nsecondary-outputs:" + outputs + "\n"), makefile);
		assertEquals(6, debug(project).getToolChain().getSecondaryOutputs().length);
		assertTrue(command(makefile, name + ".dump").endsWith("objdump -D \"" + name + ".elf\" > \"" + name + ".dump\""));
	}

	@Test
	public void applyingAnOptionRebuildsItsCategorysAllOptions() throws Exception {
		ManagedProject project = project();
		assertFalse(value(project, "optimization.allOptions").contains("-flto"));
		Host.setOption(debug(project), id("optimization.lto"), "true");
		assertTrue(value(project, "optimization.allOptions").endsWith(" -flto"));

		Host.setOption(debug(project), id("warnings.extraWarn"), "true");
		assertEquals("-Wall -Wextra", value(project, "warnings.allOptions"));
	}

	@Test
	public void openingRebuildsTheAllOptions() throws Exception {
		ManagedProject project = project();
		IOption level = debug(project).getToolChain().getOptionBySuperClassId(id("debugging.level"));
		debug(project).setOption(debug(project).getToolChain(), level, id("debugging.level.minimal"));
		ManagedBuildManager.saveBuildInfo(project.getOwner(), true);

		ManagedProject reopened = Host.open(project.getOwner().getLocation().toFile(), arch());
		assertEquals(" -g1", value(reopened, "debugging.allOptions"));
	}

	@Test
	public void toolchainIncludesAndSymbolsReachTheTools() throws Exception {
		ManagedProject project = project();
		Host.setOption(debug(project), id("CCompiler.includes.paths"), "inc\nlib/inc");
		Host.setOption(debug(project), id("symbols.defs"), "USE_HAL");
		for (String tool : new String[] { "CCompiler", "assembler", "CppCompiler" }) {
			ITool holder = debug(project).getToolsBySuperClassId("com.cyralix.mbs." + arch() + ".tool." + tool)[0];
			assertArrayEquals(new String[] { "inc", "lib/inc" },
					holder.getOptionBySuperClassId(id(tool + ".includes.paths")).getIncludePaths());
			assertArrayEquals(new String[] { "USE_HAL" },
					holder.getOptionBySuperClassId(id(tool + ".symbols.defs")).getDefinedSymbols());
		}
		assertTrue(command(makefile(project), "./startup.o").contains(" -DUSE_HAL -Iinc -Ilib/inc "));
	}
}
