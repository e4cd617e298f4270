/*
 * Holds the string ids for the ARM toolchain, its option categories, tools, output types and
 * builtin-specs provider, each built by appending a suffix to a shared prefix. It also has one
 * check that reports true when a toolchain's ARM family option ends with the Cortex-M4 or
 * Cortex-M33 constant from Option. That check is the only member with behavior; all the others are
 * constants.
 */
package com.cyralix.mbs.arm;

import org.eclipse.cdt.managedbuilder.core.BuildException;
import org.eclipse.cdt.managedbuilder.core.IOption;
import org.eclipse.cdt.managedbuilder.core.IToolChain;

public class Utils {
	public static final String ARM_TOOLCHAIN_ID = "com.cyralix.mbs.arm.toolChain"; //$NON-NLS-1$

	/**
	 * Each category id is this prefix plus a suffix, so OPTIONCATEGORYID_DEBUGGING is
	 * "com.cyralix.mbs.arm.optionCategory.debugging".
	 */
	public static final String OPTIONCATEGORY_PREFIX = "com.cyralix.mbs.arm.optionCategory."; //$NON-NLS-1$
	public static final String OPTIONCATEGORYID_TARGETPROCESSOR = OPTIONCATEGORY_PREFIX + "targetProcessor"; //$NON-NLS-1$
	public static final String OPTIONCATEGORYID_OPTIMIZATION = OPTIONCATEGORY_PREFIX + "optimization"; //$NON-NLS-1$
	public static final String OPTIONCATEGORYID_DEBUGGING = OPTIONCATEGORY_PREFIX + "debugging"; //$NON-NLS-1$
	public static final String OPTIONCATEGORYID_WARNING = OPTIONCATEGORY_PREFIX + "warnings"; //$NON-NLS-1$



	/**
	 * TOOLID_CCOMPILER and TOOLID_LINKER built from this prefix equal the literal ids
	 * TargetBuildInfo uses to find those tools, so the two must be changed together.
	 */
	public static final String TOOL_PREFIX = "com.cyralix.mbs.arm.tool."; //$NON-NLS-1$
	/**
	 * Tool ID
	 */
	public static final String TOOLID_CCOMPILER = TOOL_PREFIX + "CCompiler"; //$NON-NLS-1$
	public static final String TOOLID_CPPCOMPILER = TOOL_PREFIX + "CppCompiler"; //$NON-NLS-1$
	public static final String TOOLID_ASSEMBLER = TOOL_PREFIX + "assembler"; //$NON-NLS-1$
	public static final String TOOLID_OBJDUMP_LIST = TOOL_PREFIX + "objdump.list"; //$NON-NLS-1$
	public static final String TOOLID_OBJDUMP_DUMP = TOOL_PREFIX + "objdump.dump"; //$NON-NLS-1$
	public static final String TOOLID_OBCOPY_BIN = TOOL_PREFIX + "objcopy.bin"; //$NON-NLS-1$
	public static final String TOOLID_OBCOPY_HEX = TOOL_PREFIX + "objcopy.hex"; //$NON-NLS-1$
	public static final String TOOLID_OBCOPY_MOT = TOOL_PREFIX + "objcopy.mot"; //$NON-NLS-1$
	public static final String TOOLID_SIZE = TOOL_PREFIX + "size"; //$NON-NLS-1$
	public static final String TOOLID_LINKER = TOOL_PREFIX + "linker"; //$NON-NLS-1$



	/**
	 * OUTPUTTYPE ID
	 */
	public static final String OUTPUTTYPE_OBJCOPY_PREFIX = "com.cyralix.mbs.arm.outputType.objcopy."; //$NON-NLS-1$
	public static final String OUTPUTTYPEID_OBJCOPY_BIN = OUTPUTTYPE_OBJCOPY_PREFIX + "bin"; //$NON-NLS-1$
	/**
	 * Worked value: "com.cyralix.mbs.arm.outputType.objcopy.hex".
	 */
	public static final String OUTPUTTYPEID_OBJCOPY_HEX = OUTPUTTYPE_OBJCOPY_PREFIX + "hex"; //$NON-NLS-1$
	public static final String OUTPUTTYPEID_OBJCOPY_MOT = OUTPUTTYPE_OBJCOPY_PREFIX + "mot"; //$NON-NLS-1$

	public static final String OUTPUTTYPE_OBJUMP_PREFIX = "com.cyralix.mbs.arm.outputType.objdump."; //$NON-NLS-1$
	public static final String OUTPUTTYPEID_OBJUMP_LIST = OUTPUTTYPE_OBJUMP_PREFIX + "list"; //$NON-NLS-1$
	public static final String OUTPUTTYPEID_OBJUMP_DUMP = OUTPUTTYPE_OBJUMP_PREFIX + "dump"; //$NON-NLS-1$

	public static final String OUTPUTTYPEID_SIZE = "com.cyralix.mbs.arm.outputType.size"; //$NON-NLS-1$


	public static final String ARM_PROVIDER_ID = "com.cyralix.mbs.arm.provider.GCCBuiltinSpecsDetector"; //$NON-NLS-1$



	
	/**
	 * Package-private and returns a boxed Boolean; a BuildException from reading the option is
	 * passed on to the caller, not caught.
	 */
	static Boolean IsFPUSupported(IToolChain toolchain) throws BuildException {

		// The option is looked up on the toolchain itself by superclass id, and its string value
		// holds the selected family.
		IOption opt = toolchain.getOptionBySuperClassId(Option.OPTIONID_TARGET_ARMFAMILY);
			String ARMFamilyValue = opt.getStringValue();
			// Only the end of the stored value is compared, so any value ending with either
			// constant counts, and every other family gives false.
			if (ARMFamilyValue.endsWith(Option.OPTIONID_TARGET_ARMFAMILY_CORTEXM4) ||
					ARMFamilyValue.endsWith(Option.OPTIONID_TARGET_ARMFAMILY_CORTEXM33))
				return true;

		return false;
	}
}
