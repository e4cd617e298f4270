/*
 * Checks the linker-script update from start to finish. A template with $(name) placeholders and a
 * CRLF line end is filled from the project's link-file preferences and from the part held in
 * GlobalSelectInfo. An empty or missing template path must fail and leave the script as it was.
 */
package com.cyralix.mbs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cyralix.utils.preferences.EclipsePreferences;
import com.cyralix.venustool.GlobalSelectInfo;
import com.cyralix.venustool.mcuxmlinfo.McuFactory;

import java.io.File;
import java.nio.file.Files;

import org.eclipse.core.resources.IProject;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stubs.host.Resources;

public class ProjectUpdateFileTest {
	@TempDir
	File folder;

	@Test
	public void templateIsFilledFromThePreferencesAndTheSelectedPart() throws Exception {
		IProject project = Resources.project(folder);
		File template = new File(folder, "template.ld");
		File script = new File(folder, "ld/app.ld");
		script.getParentFile().mkdirs();
		Files.writeString(template.toPath(), "/* keep */\r\nFLASH : ORIGIN = $(flashOrigin), LENGTH = $(flashLength)K\n"
				+ "RAM : ORIGIN = $(ramOrigin), LENGTH = $(ramLength)K\nTCM : ORIGIN = $(tcmsramOrigin), LENGTH = $(tcmsramLength)\n");
		Files.writeString(script.toPath(), "old content\n");
		EclipsePreferences preferences = new EclipsePreferences("test");
		preferences.putLinkFileSrcPath(template.getPath(), project);
		preferences.putLinkFileTargetPath(script.getPath(), project);
		preferences.putLinkFileFlashOrigin("0x08000000", project);
		preferences.putLinkFileFlashlength("2048", project);
		preferences.putLinkFileRamOrigin("0x20000000", project);
		preferences.putLinkFileRamLength("192", project);
		// The update reads the part from this shared singleton, so it must be set before the call,
		// and it stays set for later tests in the same run.
		GlobalSelectInfo.getInstance().setMcuSeletorInfo(McuFactory.getSeletorInfoByPartNo(1, "GD32F450ZIT6"));

		assertTrue(ProjectUpdateFile.updateLinkFile(project, preferences));
		// The CRLF after the comment comes out as LF. The TCM line is filled from the selected
		// part's tcmsram region, not from the preferences.
		assertEquals("/* keep */\nFLASH : ORIGIN = 0x08000000, LENGTH = 2048K\nRAM : ORIGIN = 0x20000000, LENGTH = 192K\n"
				+ "TCM : ORIGIN = 0x10000000, LENGTH = 64K\n", Files.readString(script.toPath()));

		preferences.putLinkFileSrcPath("", project);
		assertFalse(ProjectUpdateFile.updateLinkFile(project, preferences));
		preferences.putLinkFileSrcPath(new File(folder, "missing.ld").getPath(), project);
		assertFalse(ProjectUpdateFile.updateLinkFile(project, preferences));
		// Neither failed call touched the script, so it still holds the first update's output.
		assertTrue(Files.readString(script.toPath()).contains("LENGTH = 2048K"));
	}
}
