/*
 * Checks that TargetBuildInfo reads the toolchain folder, tool prefix, code position, part number
 * and linker-script name from a project's active configuration. Before any option is set, the part
 * number reads null and the script name reads "". After options are set on the debug
 * configuration, each getter returns the stored value, and the code base is parsed from hex with
 * either a "0x" or a "0X" prefix.
 */
package com.cyralix.mbs.riscv;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.File;

import org.eclipse.cdt.managedbuilder.internal.core.Configuration;
import org.eclipse.cdt.managedbuilder.internal.core.ManagedProject;
import org.eclipse.core.resources.IProject;
import org.junit.jupiter.api.Test;


import stubs.host.Host;
import stubs.host.ManagedBuildTestBase;

public class RiscvBuildTest extends ManagedBuildTestBase {

	protected String arch() {
		return "riscv";
	}

	/**
	 * Two folders under the install area are joined by ":", build tools first and the toolchain
	 * second; the test expects index 1 of the split as the toolchain path, so swapping them breaks
	 * it.
	 */
	protected String defaultPath() {
		String install = new File(System.getProperty("osgi.install.area")).getAbsolutePath();
		return install + "/Tools/BuildTools/bin:" + install + "/Tools/xpack-riscv-none-elf-gcc/15.2.0-1/bin";
	}

	@Test
	public void targetBuildInfoAnswersFromTheActiveConfiguration() throws Exception {
		ManagedProject project = project();
		IProject owner = project.getOwner();
		TargetBuildInfo info = new TargetBuildInfo();
		assertNull(info.getTargetMcuPartNo(owner));
		assertEquals("", info.getLdFileName(owner));
		Configuration debug = debug(project);
		Host.setOption(debug, Option.OPTIONID_TARGETMCU_PARTNO, "GD32VF103CBT6");
		Host.setOption(debug, Option.OPTIONID_CCOMPILER_CODEBASE, "0x08001000");
		Host.setOption(debug, Option.TOOLID_GENERAL_SCRIPTFILE, "../ld/app.lds");

		// The expected toolchain folder is the second entry of defaultPath, so the getter must
		// return exactly that folder and not the build-tools one.
		assertEquals(defaultPath().split(":")[1], info.getToolChainPath(owner));
		assertEquals("riscv-none-elf-", info.getToolChainPrefix(owner));
		assertEquals(0x08001000L, info.getCodePositon(owner));
		assertEquals("GD32VF103CBT6", info.getTargetMcuPartNo(owner));
		assertEquals("../ld/app.lds", info.getLdFileName(owner));
		assertEquals("com.cyralix.mbs.riscv.provider.GCCBuiltinSpecsDetector", SpecsProvider.getProvider().getId());
		// An upper-case "0X" prefix must parse the same way as "0x": "0X08002000" gives
		// 0x08002000L.
		Host.setOption(debug, Option.OPTIONID_CCOMPILER_CODEBASE, "0X08002000");
		assertEquals(0x08002000L, info.getCodePositon(owner));
	}
}
