/*
 * Drives the Properties dialog in a test shell and checks what Apply and Cancel leave in the
 * project's options, its .prefs files and a copy reopened from disk. Each test opens a saved riscv
 * project with a given part and script value through open. It then changes widgets, queues the
 * answers to any questions that Apply raises, and presses a button. The shell is set by open and
 * disposed after each test, so every test must call open before it touches the dialog.
 */
package com.cyralix.mbs.riscv;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.List;

import org.eclipse.cdt.managedbuilder.core.IOption;
import org.eclipse.cdt.managedbuilder.internal.core.Configuration;
import org.eclipse.cdt.managedbuilder.internal.core.ManagedProject;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import stubs.host.Fixture;
import stubs.host.Host;
import stubs.host.PropertiesDialog;

/** The Target and Toolchain tabs in the project Properties dialog, driven as a user would. */
public class RiscvPropertiesTest {
	private Shell shell;

	@AfterEach
	public void close() {
		shell.dispose();
	}

	/**
	 * The dialog is built on the saved project, and its shell is kept so that Fixture.choose,
	 * field and press act on this dialog.
	 */
	private ManagedProject open(String part, String script) throws Exception {
		ManagedProject project = Fixture.savedProject("riscv", part, script);
		shell = new PropertiesDialog(project).getShell();
		return project;
	}

	/**
	 * Reads one given configuration, while option always reads the active one; the string getter
	 * may throw BuildException, hence the throws clause.
	 */
	private static String value(Configuration configuration, String id) throws Exception {
		return configuration.getToolChain().getOptionBySuperClassId(id).getStringValue();
	}

	private static IOption option(ManagedProject project, String id) {
		return project.getActiveConfiguration().getToolChain().getOptionBySuperClassId(id);
	}

	@Test
	public void appliedPartGoesIntoEveryConfigurationOnYes() throws Exception {
		ManagedProject project = open("", "");
		// The toolchain folder is captured before the change so the test can check that applying a
		// part leaves it the same in every configuration.
		String folder = value(project.getActiveConfiguration(), Option.OPTIONID_TOOLCHAIN_PATH);
		Fixture.choose(shell, "GD32VF103CBT6");
		// The FLASH field follows the chosen part at once, before Apply: GD32VF103CBT6 shows 128.
		assertEquals("128", Fixture.field(shell, "FLASH(KB): ").getText());
		// Answers must be queued before pressing Apply, because the questions are asked during the
		// press; the returned list collects the questions asked, and exactly one is expected.
		List<String> questions = Fixture.answer("Yes");
		Fixture.press(shell, "Apply");

		assertEquals(List.of("The part has changed. Do you want to apply it to all configurations?"), questions);
		// Reopening from the project folder shows the values were saved to disk, not only held by
		// the open project.
		ManagedProject restarted = Host.open(project.getOwner().getLocation().toFile(), "riscv");
		for (Configuration configuration : restarted.getConfigurationList()) {
			assertEquals("GD32VF103CBT6", value(configuration, Option.OPTIONID_TARGETMCU_PARTNO));
			assertEquals(folder, value(configuration, Option.OPTIONID_TOOLCHAIN_PATH));
			assertEquals("riscv-none-elf-gcc", value(configuration, Option.OPTIONID_TOOLCHAIN_C));
		}
		assertEquals("GD32VF103CBT6", Fixture.properties(project, ".settings/com.cyralix.mbs.riscv.prefs").get("targetMCU"));

		// A new choice followed by Cancel must leave both the saved configurations and the prefs
		// file at the part applied earlier.
		Fixture.choose(shell, "GD32VF103C8T6");
		Fixture.press(shell, "Cancel");
		for (Configuration configuration : Host.open(project.getOwner().getLocation().toFile(), "riscv").getConfigurationList()) {
			assertEquals("GD32VF103CBT6", value(configuration, Option.OPTIONID_TARGETMCU_PARTNO));
		}
		assertEquals("GD32VF103CBT6", Fixture.properties(project, ".settings/com.cyralix.mbs.riscv.prefs").get("targetMCU"));
	}

	@Test
	public void switchedPartRebuildsTheScriptFromTheTemplate() throws Exception {
		ManagedProject project = open("GD32VF103C8T6", "\"../ld/app.lds\"");
		Fixture.choose(shell, "GD32VF103CBT6");
		// Two answers are queued. The test checks only that the template question was among those
		// asked, and then checks the rewritten script and the two configurations' part values.
		List<String> questions = Fixture.answer("Yes", "No");
		Fixture.press(shell, "Apply");

		assertTrue(questions.contains("Part No. has switched, do you want to update your ld file to the original template file?"));
		String script = Fixture.read(project, "ld/app.lds");
		// The rebuilt script must carry the new part's sizes: 128K of flash and 32K of RAM at
		// 0x20000000.
		assertTrue(script.contains("LENGTH = 128K\n  RAM (wxa!ri)   : ORIGIN = 0x20000000, LENGTH = 32K\n"), script);
		assertEquals("GD32VF103CBT6", option(project, Option.OPTIONID_TARGETMCU_PARTNO).getStringValue());
		// Only the active configuration gets the new part here; the second configuration still
		// reads "".
		assertEquals("", value(project.getConfigurationList().get(1), Option.OPTIONID_TARGETMCU_PARTNO));
	}

	@Test
	public void partWithItsOwnToolchainSetsTheToolchainTabAndCrossSeriesNoKeepsThePart() throws Exception {
		ManagedProject project = open("GD32VF103C8T6", "");
		// Choosing a part that has its own toolchain fills the Toolchain tab before Apply: the
		// toolchain combo, the prefix and the path all change.
		Fixture.choose(shell, "GD32VW553HMQ7");
		assertEquals("MCU RISC-V GCC", Fixture.find(shell, Combo.class).get(1).getText());
		assertEquals("riscv-nuclei-elf-", Fixture.field(shell, "Toolchain Prefix: ").getText());
		assertEquals("Tools/nuclei-riscv-gcc/10.2.0/bin", Fixture.field(shell, "ToolChain Path:").getText());

		// "No" answers the cross-series question; the part then stays GD32VF103C8T6 on both the
		// tab and the active option, and the two "OK" answers close the messages that follow.
		List<String> messages = Fixture.answer("No", "OK", "OK");
		Fixture.press(shell, "Apply");
		assertTrue(messages.contains("Currently it is a cross-series switching project, would you like to continue?"));
		assertEquals("GD32VF103C8T6", Fixture.field(shell, "MCU: ").getText());
		assertEquals("GD32VF103C8T6", option(project, Option.OPTIONID_TARGETMCU_PARTNO).getStringValue());
	}

	@Test
	public void appliedToolchainFolderSetsTheCommandsPreferencesAndDebugger() throws Exception {
		ManagedProject project = open("", "");
		// The folder is made with tools under the prefix "my-", so the apply step finds the files
		// it checks for.
		String folder = Fixture.toolchain("my-");
		Fixture.field(shell, "Toolchain Prefix: ").setText("my-");
		Fixture.field(shell, "ToolChain Path:").setText(folder);
		// The option is set straight on the configuration before Apply; afterwards the prefs file
		// is expected to hold 0x08000000 under linkFileCodeLoaction.
		Host.setOption(project.getActiveConfiguration(), Option.OPTIONID_CCOMPILER_HIDE,
				"app.lds^ld/app.lds^0x20008000^1^0x08000000^128^0x20000000^32^0x08000000^^^^^^^^");
		Fixture.press(shell, "Apply");

		assertEquals("0x08000000", Fixture.properties(project, ".settings/com.cyralix.mbs.riscv.prefs").get("linkFileCodeLoaction"));
		// Each pair is "option suffix:tool"; the suffix joined to OPTIONID_TOOLCHAIN selects the
		// option, whose value must be the prefix plus the tool, e.g. "c:gcc" expects "my-gcc".
		for (String tool : new String[] { "c:gcc", "cpp:g++", "objcopy:objcopy", "objdump:objdump", "size:size", "ar:ar" }) {
			assertEquals("my-" + tool.split(":")[1],
					option(project, Option.OPTIONID_TOOLCHAIN + tool.split(":")[0]).getStringValue());
		}
		assertEquals(folder, Fixture.properties(project, ".settings/com.cyralix.mbs.riscv.prefs")
				.get("toolchainPath." + ToolchainDefinition.DEFAULT_TOOLCHAIN_NAME));
		// The debugger path is the folder, the platform separator, the prefix and "gdb", stored in
		// launch.properties.
		assertEquals(folder + File.separator + "my-gdb", Fixture.properties(project, ".settings/launch.properties")
				.get("org.eclipse.cdt.dsf.gdb.DEBUG_NAME"));
		// The build path must end with ":" and the applied folder, so that folder comes last in
		// the joined path.
		assertTrue(Host.build(project.getActiveConfiguration()).endsWith(":" + folder));
	}

	@Test
	public void toolchainFolderWithoutTheToolsFallsBackToThePartsGcc() throws Exception {
		ManagedProject project = open("GD32VF103C8T6", "");
		// Only gcc and size are made under the folder, so objcopy and objdump are missing when
		// Apply checks it.
		String folder = Fixture.toolchain("riscv-none-elf-", "gcc", "size");
		Fixture.field(shell, "ToolChain Path:").setText(folder);
		List<String> messages = Fixture.answer("OK", "OK");
		Fixture.press(shell, "Apply");

		String nl = System.lineSeparator();
		// The missing files are listed one per line with the platform line separator, each
		// followed by a comma.
		assertTrue(messages.contains("Files: riscv-none-elf-objcopy," + nl + "riscv-none-elf-objdump," + nl
				+ "do not exist. Please check the toolchain path configuration."), messages.toString());
		// After the warning, the option and the field both hold the same folder under Tools, not
		// the folder that was typed.
		assertEquals("Tools/xpack-riscv-none-elf-gcc/13.2.0-2/bin", option(project, Option.OPTIONID_TOOLCHAIN_PATH).getStringValue());
		assertEquals("Tools/xpack-riscv-none-elf-gcc/13.2.0-2/bin", Fixture.field(shell, "ToolChain Path:").getText());
	}
}
