/*
 * Drives the ARM Target and Toolchain tabs through a PropertiesDialog shell, much as a user would.
 * Each test opens a project, fills fields or picks tree items by their text, queues dialog answers
 * with Fixture.answer, and presses Apply. It then checks the toolchain options, the prefs files
 * under .settings and the tab's fields. Fixture.answer returns the messages that were shown, so
 * tests assert on the exact dialog text. Every test sets shell before close runs, because close
 * reads its display.
 */
package com.cyralix.mbs.arm;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.List;

import org.eclipse.cdt.managedbuilder.core.IOption;
import org.eclipse.cdt.managedbuilder.internal.core.ManagedProject;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import stubs.host.Fixture;
import stubs.host.Host;
import stubs.host.PropertiesDialog;

/** The Target and Toolchain tabs in the project Properties dialog, driven as a user would. */
public class ArmPropertiesTest {
	private Shell shell;

	@AfterEach
	public void close() {
		// Disposes every shell on the display, not only the dialog, so no shell from one test is
		// still open in the next.
		for (Shell open : shell.getDisplay().getShells()) {
			open.dispose();
		}
	}

	/**
	 * The part and script are passed to Fixture.savedProject, and tests pass "" when they want
	 * neither.
	 */
	private ManagedProject open(String part, String script) throws Exception {
		ManagedProject project = Fixture.savedProject("arm", part, script);
		shell = new PropertiesDialog(project).getShell();
		return project;
	}

	/**
	 * Reads from the active configuration's toolchain by superclass id, so each check sees what
	 * Apply wrote to the project.
	 */
	private static IOption option(ManagedProject project, String id) {
		return project.getActiveConfiguration().getToolChain().getOptionBySuperClassId(id);
	}

	@Test
	public void appliedPartWritesItsNumberSymbolsFamilyAndPreferences() throws Exception {
		ManagedProject project = open("", "");
		Fixture.choose(shell, "GD32F450ZIT6");
		assertEquals("2048", Fixture.field(shell, "FLASH(KB): ").getText());
		assertEquals("256", Fixture.field(shell, "RAM(KB): ").getText());
		// Clearing the tree selection and firing Selection by hand checks that an empty selection
		// leaves the chosen part in the MCU field for Apply.
		Tree tree = Fixture.find(shell, Tree.class).get(0);
		tree.deselectAll();
		tree.notifyListeners(SWT.Selection, new Event());
		assertEquals("GD32F450ZIT6", Fixture.field(shell, "MCU: ").getText());
		Fixture.press(shell, "Apply");

		// Apply writes the part number, its symbols and its core family to the toolchain options,
		// and writes the part name to the project prefs file.
		assertEquals("GD32F450ZIT6", option(project, Option.OPTIONID_TARGETMCU_PARTNO).getStringValue());
		assertArrayEquals(new String[] { "GD32F450", "USE_STDPERIPH_DRIVER" },
				option(project, Option.OPTIONID_SYMBOLS_DEF).getDefinedSymbols());
		assertEquals(Option.OPTIONID_TARGET_ARMFAMILY_CORTEXM4, option(project, Option.OPTIONID_TARGET_ARMFAMILY).getStringValue());
		assertEquals("GD32F450ZIT6", Fixture.properties(project, ".settings/com.cyralix.mbs.arm.prefs").get("targetMCU"));
		// Reopening the project from its folder shows that the part number was saved, not only
		// held in memory.
		ManagedProject restarted = Host.open(project.getOwner().getLocation().toFile(), "arm");
		assertEquals("GD32F450ZIT6", option(restarted, Option.OPTIONID_TARGETMCU_PARTNO).getStringValue());
	}

	@Test
	public void switchedPartRebuildsTheScriptFromTheTemplateOrWarnsWithoutIt() throws Exception {
		// The project starts with a part already set and a quoted relative script path.
		ManagedProject project = open("GD32F103C8T6", "\"../ld/app.ld\"");
		Fixture.choose(shell, "GD32F103RCT6");
		List<String> questions = Fixture.answer("Yes");
		Fixture.press(shell, "Apply");
		assertTrue(questions.contains("Part No. has switched, do you want to update your ld file to the original template file?"));
		String script = Fixture.read(project, "ld/app.ld");
		// A switch within the same series asks about the template. On Yes, it rewrites ld/app.ld
		// with the new part's FLASH and RAM lengths.
		assertTrue(script.contains("FLASH (rx) : ORIGIN = 0x08000000, LENGTH = 256K\n  RAM (xrw)  : ORIGIN = 0x20000000, LENGTH = 48K\n"), script);

		// The script option now names a file that does not exist. The next switch gets Yes to the
		// question and OK to the warning, and app.ld keeps its earlier content.
		Host.setOption(project.getActiveConfiguration(), Option.TOOLID_GENERAL_SCRIPTFILE, "\"../ld/other.ld\"");
		Fixture.choose(shell, "GD32F103C8T6");
		List<String> warnings = Fixture.answer("Yes", "OK");
		Fixture.press(shell, "Apply");
		assertTrue(warnings.contains("Failed to update the ld file, please check if there is an \"other.ld\" file in the project."));
		assertEquals(script, Fixture.read(project, "ld/app.ld"));
	}

	@Test
	public void declinedCrossSeriesSwitchKeepsThePreviousPart() throws Exception {
		ManagedProject project = open("GD32F103C8T6", "");
		Fixture.choose(shell, "GD32F450ZIT6");
		// Answering No to the cross-series question puts the previous part back in the fields and
		// leaves the option unchanged.
		List<String> questions = Fixture.answer("No");
		Fixture.press(shell, "Apply");

		assertTrue(questions.contains("Currently it is a cross-series switching project, would you like to continue?"));
		assertEquals("GD32F103C8T6", Fixture.field(shell, "MCU: ").getText());
		assertEquals("64", Fixture.field(shell, "FLASH(KB): ").getText());
		assertEquals("GD32F103C8T6", option(project, Option.OPTIONID_TARGETMCU_PARTNO).getStringValue());
	}

	@Test
	public void appliedToolchainFolderSetsTheCommandsPreferencesAndDebugger() throws Exception {
		ManagedProject project = open("", "");
		// Called with only a prefix, this folder passes the check on Apply. The refusal test
		// passes "gcc" as well, and the other tools are then reported missing.
		String folder = Fixture.toolchain("my-");
		Fixture.field(shell, "Toolchain Prefix: ").setText("my-");
		Fixture.field(shell, "ToolChain Path:").setText(folder);
		Fixture.press(shell, "Apply");

		// Each entry pairs an option id suffix with a tool name. For example, "c:gcc" expects the
		// option OPTIONID_TOOLCHAIN + "c" to hold "my-gcc".
		for (String tool : new String[] { "c:gcc", "cpp:g++", "objcopy:objcopy", "objdump:objdump", "size:size", "ar:ar" }) {
			assertEquals("my-" + tool.split(":")[1],
					option(project, Option.OPTIONID_TOOLCHAIN + tool.split(":")[0]).getStringValue());
		}
		assertEquals(folder, option(project, Option.OPTIONID_TOOLCHAIN_PATH).getStringValue());
		assertEquals(folder, Fixture.properties(project, ".settings/com.cyralix.mbs.arm.prefs")
				.get("toolchainPath." + ToolchainDefinition.DEFAULT_TOOLCHAIN_NAME));
		// The debugger name in launch.properties is the folder, a separator, and the prefixed gdb.
		assertEquals(folder + File.separator + "my-gdb", Fixture.properties(project, ".settings/launch.properties")
				.get("org.eclipse.cdt.dsf.gdb.DEBUG_NAME"));
		// The string returned by Host.build must end with a colon followed by the chosen folder.
		assertTrue(Host.build(project.getActiveConfiguration()).endsWith(":" + folder));
	}

	@Test
	public void toolchainFolderWithoutTheToolsIsRefused() throws Exception {
		ManagedProject project = open("", "");
		// This is read before Apply so the refused change can be compared against it.
		String configured = option(project, Option.OPTIONID_TOOLCHAIN_PATH).getStringValue();
		Fixture.field(shell, "Toolchain Prefix: ").setText("my-");
		Fixture.field(shell, "ToolChain Path:").setText(Fixture.toolchain("my-", "gcc"));
		List<String> messages = Fixture.answer("OK", "OK");
		Fixture.press(shell, "Apply");

		String nl = System.lineSeparator();
		// Only gcc exists, so the message names objcopy, objdump and size, each followed by a
		// comma and a line break. The g++ and ar tools are not named.
		assertTrue(messages.contains("Files: " + nl + "my-objcopy," + nl + "my-objdump," + nl + "my-size," + nl
				+ "do not exist. Please check the toolchain path configuration."), messages.toString());
		// After the refusal, neither the path nor the prefix option is written, and the path field
		// goes back to the relative default.
		assertEquals(configured, option(project, Option.OPTIONID_TOOLCHAIN_PATH).getStringValue());
		assertEquals("arm-none-eabi-", option(project, Option.OPTIONID_TOOLCHAIN_PREFIX).getStringValue());
		assertEquals("./Tools/GNUToolsARMEmbedded/xpack-arm-none-eabi-gcc/9.2.1-1.1/bin",
				Fixture.field(shell, "ToolChain Path:").getText());
	}

	@Test
	public void emptyToolchainPathIsTakenFromThePreferences() throws Exception {
		// The test uses Fixture.project instead of open, so the option can be cleared and the
		// preference set before the dialog reads them.
		ManagedProject project = Fixture.project("arm");
		Host.setOption(project.getActiveConfiguration(), Option.OPTIONID_TOOLCHAIN_PATH, "");
		Activator.getInstance().getProjectPreferences()
				.putToolchainPath(ToolchainDefinition.DEFAULT_TOOLCHAIN_NAME, "/opt/arm/bin", project.getOwner());
		shell = new PropertiesDialog(project).getShell();
		// With the option empty, the field shows the path stored in the preferences for the
		// default toolchain name.
		assertEquals("/opt/arm/bin", Fixture.field(shell, "ToolChain Path:").getText());
	}
}
