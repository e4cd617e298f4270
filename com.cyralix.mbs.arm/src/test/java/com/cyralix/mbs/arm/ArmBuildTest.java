/*
 * Tests how the ARM managed-build options depend on each other, using the ManagedBuildTestBase
 * helpers. Each test gets a project and its debug configuration, sets options with Host.setOption,
 * and reads derived values back by key through value. Setting the CPU family or the float ABI can
 * change the float unit, the ABI and the combined targetProcessor.allOptions flag string. The last
 * test checks that TargetBuildInfo answers with the values set on the debug configuration.
 */
package com.cyralix.mbs.arm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.File;

import org.eclipse.cdt.managedbuilder.internal.core.Configuration;
import org.eclipse.cdt.managedbuilder.internal.core.ManagedProject;
import org.eclipse.core.resources.IProject;
import org.junit.jupiter.api.Test;

import stubs.host.Host;
import stubs.host.ManagedBuildTestBase;

public class ArmBuildTest extends ManagedBuildTestBase {

	protected String arch() {
		return "arm";
	}

	/**
	 * Joins two bin folders under the osgi.install.area directory with a colon. The
	 * TargetBuildInfo test takes the element after the colon as the expected toolchain path, so
	 * the toolchain folder must stay second.
	 */
	protected String defaultPath() {
		String install = new File(System.getProperty("osgi.install.area")).getAbsolutePath();
		return install + "/Tools/BuildTools/2.10-20180103-1919/bin:" + install
				+ "/Tools/GNUToolsARMEmbedded/xpack-arm-none-eabi-gcc/9.2.1-1.1/bin";
	}

	@Test
	public void hardFloatAbiSetsTheUnitAndAFamilyWithoutFpuResetsBoth() throws Exception {
		ManagedProject project = project();
		Configuration debug = debug(project);
		// The family is set before the ABI. With cortex-m4 present, hard fills the unit with
		// fpv4-sp-d16, and allOptions joins -mcpu, -mthumb, -mfloat-abi and -mfpu in that order.
		Host.setOption(debug, Option.OPTIONID_TARGET_ARMFAMILY, "cortex-m4");
		Host.setOption(debug, Option.OPTIONID_TARGET_FLOATABI, "hard");
		assertEquals(Option.OPTIONID_TARGET_FLOATUNIT_FPV4SPD16, value(project, "targetProcessor.fpu.unit"));
		assertEquals("-mcpu=cortex-m4 -mthumb -mfloat-abi=hard -mfpu=fpv4-sp-d16", value(project, "targetProcessor.allOptions"));

		// Switching to a family without an FPU resets both the ABI and the unit to their defaults,
		// and allOptions drops both float flags.
		Host.setOption(debug, Option.OPTIONID_TARGET_ARMFAMILY, "cortex-m3");
		assertEquals(Option.OPTIONID_TARGET_FLOATABI_DEFAULT, value(project, "targetProcessor.fpu.abi"));
		assertEquals(Option.OPTIONID_TARGET_FLOATUNIT_DEFAULT, value(project, "targetProcessor.fpu.unit"));
		assertEquals("-mcpu=cortex-m3 -mthumb", value(project, "targetProcessor.allOptions"));
	}

	@Test
	public void floatUnitFollowsOnlyHardOrSoftfpOnAnFpu() throws Exception {
		ManagedProject project = project();
		Configuration debug = debug(project);
		// With no family set, hard leaves the unit at its default, so the unit depends on the
		// family as well as on the ABI.
		Host.setOption(debug, Option.OPTIONID_TARGET_FLOATABI, "hard");
		assertEquals(Option.OPTIONID_TARGET_FLOATUNIT_DEFAULT, value(project, "targetProcessor.fpu.unit"));

		Host.setOption(debug, Option.OPTIONID_TARGET_ARMFAMILY, "cortex-m33");
		// On cortex-m33, softfp picks the same unit that hard picks on cortex-m4. Going back to
		// soft resets the unit but keeps -mfloat-abi=soft in allOptions.
		Host.setOption(debug, Option.OPTIONID_TARGET_FLOATABI, "softfp");
		assertEquals(Option.OPTIONID_TARGET_FLOATUNIT_FPV4SPD16, value(project, "targetProcessor.fpu.unit"));
		Host.setOption(debug, Option.OPTIONID_TARGET_FLOATABI, "soft");
		assertEquals(Option.OPTIONID_TARGET_FLOATUNIT_DEFAULT, value(project, "targetProcessor.fpu.unit"));
		assertEquals("-mcpu=cortex-m33 -mthumb -mfloat-abi=soft", value(project, "targetProcessor.allOptions"));
	}

	@Test
	public void targetBuildInfoAnswersFromTheActiveConfiguration() throws Exception {
		ManagedProject project = project();
		IProject owner = project.getOwner();
		TargetBuildInfo info = new TargetBuildInfo();
		// Before any option is set, the part number is null and the linker file name is empty.
		assertNull(info.getTargetMcuPartNo(owner));
		assertEquals("", info.getLdFileName(owner));
		Configuration debug = debug(project);
		Host.setOption(debug, Option.OPTIONID_TARGETMCU_PARTNO, "GD32F103C8T6");
		Host.setOption(debug, Option.OPTIONID_TARGET_ARMFAMILY, "cortex-m4");
		Host.setOption(debug, Option.OPTIONID_CCOMPILER_CODEPOSITION, "0x08004000");
		// The script option holds two paths on separate lines, and getLdFileName returns only the
		// first.
		Host.setOption(debug, Option.TOOLID_GENERAL_SCRIPTFILE, "../ld/app.ld\n../ld/more.ld");

		assertEquals(defaultPath().split(":")[1], info.getToolChainPath(owner));
		assertEquals("arm-none-eabi-", info.getToolChainPrefix(owner));
		// The hex string "0x08004000" comes back parsed as the long 0x08004000L.
		assertEquals(0x08004000L, info.getCodePositon(owner));
		assertEquals("GD32F103C8T6", info.getTargetMcuPartNo(owner));
		assertEquals(Option.OPTIONID_TARGET_ARMFAMILY_CORTEXM4, info.getTargetMcuCoreType(owner));
		assertEquals("../ld/app.ld", info.getLdFileName(owner));
		assertEquals(Utils.ARM_PROVIDER_ID, SpecsProvider.getProvider().getId());
	}
}
