/*
 * Builds command-line flag strings for an ARM build configuration, and converts tool paths between
 * absolute and tools-relative form. Option IDs are dotted strings made by joining group segments
 * onto one root when the class loads. The flag methods read these IDs from a given IConfiguration
 * through the inherited OptionBase helpers. Most of them follow one pattern: start empty, add a
 * space plus each non-empty command in a fixed order, then trim. getToolChainFlags calls four of
 * these group builders in turn, so their order sets the flag order in its result.
 */
package com.cyralix.mbs.arm;

import com.cyralix.mbs.OptionBase;

import java.io.File;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;

/**
 * Every member is static, so callers use the class directly through Option and never create an
 * instance; the OptionBase helpers are inherited statically.
 */
public class Option extends OptionBase {
	/**
	 * Gives the root segment that every ID in this class starts with; OPTIONID_PREFIX calls it
	 * during static initialisation and adds ".option".
	 */
	public static String getIdPrefix() {
		return "com.cyralix.mbs.arm";
	}

	// assign all options id and prefix
	public static final String OPTIONID_PREFIX = getIdPrefix() + ".option";

	// Optimization
	public static final String OPTIONID_OPTIMIZATION = OPTIONID_PREFIX + ".optimization.";
	/**
	 * Example: this resolves to "com.cyralix.mbs.arm.option.optimization.level". Group prefixes
	 * end in "." so each member appends a bare name. Static fields initialise in textual order, so
	 * a constant must come after every constant it concatenates.
	 */
	private static final String OPTIONID_OPTIMIZATION_LEVEL = OPTIONID_OPTIMIZATION + "level";
	/**
	 * These optimization IDs are private, unlike the other groups, so in this class only
	 * getOptimizationFlags reads them.
	 */
	private static final String OPTIONID_OPTIMIZATION_MESSAGELENGTH = OPTIONID_OPTIMIZATION + "messageLength";
	private static final String OPTIONID_OPTIMIZATION_SIGNEDCHAR = OPTIONID_OPTIMIZATION + "signedChar";
	private static final String OPTIONID_OPTIMIZATION_FUNCTIONSECTIONS = OPTIONID_OPTIMIZATION + "functionSections";
	private static final String OPTIONID_OPTIMIZATION_DATASECTIONS = OPTIONID_OPTIMIZATION + "dataSections";
	private static final String OPTIONID_OPTIMIZATION_NOCOMMON = OPTIONID_OPTIMIZATION + "noCommon";
	private static final String OPTIONID_OPTIMIZATION_PIC = OPTIONID_OPTIMIZATION + "PIC";
	private static final String OPTIONID_OPTIMIZATION_LTO = OPTIONID_OPTIMIZATION + "lto";
	private static final String OPTIONID_OPTIMIZATION_OTHER = OPTIONID_OPTIMIZATION + "other";
	public static final String OPTIONID_OPTIMIZATION_ALL_OPTION = OPTIONID_OPTIMIZATION + "allOptions";

	// Warnings
	public static final String OPTIONID_WARNINGS = OPTIONID_PREFIX + ".warnings.";
	public static final String OPTIONID_WARNINGS_SYNTAXONLY = OPTIONID_WARNINGS + "syntaxOnly";
	public static final String OPTIONID_WARNINGS_PEDANTIC = OPTIONID_WARNINGS + "pedantic";
	public static final String OPTIONID_WARNINGS_PEDANTICERRORS = OPTIONID_WARNINGS + "pedanticErrors";
	public static final String OPTIONID_WARNINGS_ALLWARN = OPTIONID_WARNINGS + "allWarn";
	public static final String OPTIONID_WARNINGS_NOWARN = OPTIONID_WARNINGS + "noWarn";
	public static final String OPTIONID_WARNINGS_EXTRAWARN = OPTIONID_WARNINGS + "extraWarn";
	public static final String OPTIONID_WARNINGS_CONVERSION = OPTIONID_WARNINGS + "conversion";
	public static final String OPTIONID_WARNINGS_UNINITIALIZED = OPTIONID_WARNINGS + "uninitialized";
	public static final String OPTIONID_WARNINGS_UNUSED = OPTIONID_WARNINGS + "unused";
	public static final String OPTIONID_WARNINGS_TOERRORS = OPTIONID_WARNINGS + "toErrors";
	public static final String OPTIONID_WARNINGS_OTHER = OPTIONID_WARNINGS + "other";
	public static final String OPTIONID_WARNINGS_ALL_OPTION = OPTIONID_WARNINGS + "allOptions";

	// Debugging
	public static final String OPTIONID_DEBUGGING = OPTIONID_PREFIX + ".debugging.";
	public static final String OPTIONID_DEBUGGING_LEVEL = OPTIONID_DEBUGGING + "level";
	public static final String OPTIONID_DEBUGGING_PROF = OPTIONID_DEBUGGING + "prof";
	public static final String OPTIONID_DEBUGGING_GPROF = OPTIONID_DEBUGGING + "gProf";
	public static final String OPTIONID_DEBUGGING_OTHER = OPTIONID_DEBUGGING + "other";
	public static final String OPTIONID_DEBUGGING_ALL_OPTION = OPTIONID_DEBUGGING + "allOptions";

	// Includes
	public static final String OPTIONID_INCLUDES = OPTIONID_PREFIX + ".CCompiler.includes.";
	/**
	 * Because the includes group sits under ".CCompiler.includes.", this resolves to
	 * "com.cyralix.mbs.arm.option.CCompiler.includes.paths", the same string as
	 * OPTIONID_CCOMPILER_INCLUDES_PATH, so both constants refer to one option.
	 */
	public static final String OPTIONID_INCLUDES_PATH = OPTIONID_INCLUDES + "paths";
	public static final String OPTIONID_INCLUDES_SYSTEMPATHS = OPTIONID_INCLUDES + "systempaths";
	public static final String OPTIONID_INCLUDES_FILES = OPTIONID_INCLUDES + "files";

	// Symbols
	public static final String OPTIONID_SYMBOLS = OPTIONID_PREFIX + ".symbols.";
	/**
	 * The generic symbols group is ".symbols." directly under the option root, separate from the
	 * C, C++ and assembler symbol groups further down.
	 */
	public static final String OPTIONID_SYMBOLS_DEF = OPTIONID_SYMBOLS + "defs";
	public static final String OPTIONID_SYMBOLS_UNDEF = OPTIONID_SYMBOLS + "undefs";

	// Output Files
	public static final String OPTIONID_OUTPUTFILE = OPTIONID_PREFIX + ".outputFile.";
	public static final String OPTIONID_OUTPUTFILE_HEX = OPTIONID_OUTPUTFILE + "hex";
	public static final String OPTIONID_OUTPUTFILE_BIN = OPTIONID_OUTPUTFILE + "bin";
	public static final String OPTIONID_OUTPUTFILE_SIZE = OPTIONID_OUTPUTFILE + "size";
	/**
	 * The objcopy, objdump and size free-text IDs share the outputFile group, e.g.
	 * "com.cyralix.mbs.arm.option.outputFile.objcopy.other".
	 */
	public static final String OPTIONID_OBJCPY_OTHER = OPTIONID_OUTPUTFILE + "objcopy.other";
	public static final String OPTIONID_OBJDUMP_OTHER = OPTIONID_OUTPUTFILE + "objdump.other";
	/**
	 * "outputFile.size.other" extends the string of OPTIONID_OUTPUTFILE_SIZE, "outputFile.size",
	 * but an exact string comparison still tells the two IDs apart.
	 */
	public static final String OPTIONID_SIZE_OTHER = OPTIONID_OUTPUTFILE + "size.other";

	// Target Processor
	public static final String OPTIONID_TARGET = OPTIONID_PREFIX + ".targetProcessor.";
	public static final String OPTIONID_TARGET_ARMFAMILY = OPTIONID_TARGET + "ARMFamily";
	public static final String OPTIONID_TARGET_ARCHITECTURE = OPTIONID_TARGET + "architecture";
	public static final String OPTIONID_TARGET_INSTRUCTIONSET = OPTIONID_TARGET + "instructionset";
	/**
	 * The ABI and FPU unit IDs contain a dot of their own ("fpu.abi", "fpu.unit"), so their value
	 * IDs below have one more segment.
	 */
	public static final String OPTIONID_TARGET_FLOATABI = OPTIONID_TARGET + "fpu.abi";
	public static final String OPTIONID_TARGET_FLOATUNIT = OPTIONID_TARGET + "fpu.unit";
	public static final String OPTIONID_TARGET_OTHER = OPTIONID_TARGET + "other";
	public static final String OPTIONID_TARGET_ALL_OPTION = OPTIONID_TARGET + "allOptions";

	/**
	 * IDs of single values of the ARMFamily option are the option ID plus "." and the value name,
	 * e.g. "com.cyralix.mbs.arm.option.targetProcessor.ARMFamily.cortex-m3".
	 */
	public static final String OPTIONID_TARGET_ARMFAMILY_PREFIX = OPTIONID_TARGET + "ARMFamily.";
	public static final String OPTIONID_TARGET_ARMFAMILY_CORTEXM3 = OPTIONID_TARGET_ARMFAMILY_PREFIX + "cortex-m3";
	public static final String OPTIONID_TARGET_ARMFAMILY_CORTEXM4 = OPTIONID_TARGET_ARMFAMILY_PREFIX + "cortex-m4";
	public static final String OPTIONID_TARGET_ARMFAMILY_CORTEXM33 = OPTIONID_TARGET_ARMFAMILY_PREFIX + "cortex-m33";

	public static final String OPTIONID_TARGET_FLOATABI_PREFEX = OPTIONID_TARGET + "fpu.abi.";
	/**
	 * Value IDs take the option ID plus a dot, e.g.
	 * "com.cyralix.mbs.arm.option.targetProcessor.fpu.abi.hard".
	 */
	public static final String OPTIONID_TARGET_FLOATABI_HARD = OPTIONID_TARGET_FLOATABI_PREFEX + "hard";
	public static final String OPTIONID_TARGET_FLOATABI_SOFTFP = OPTIONID_TARGET_FLOATABI_PREFEX + "softfp";
	public static final String OPTIONID_TARGET_FLOATABI_DEFAULT = OPTIONID_TARGET_FLOATABI_PREFEX + "default";

	public static final String OPTIONID_TARGET_FLOATUNIT_PREFEX = OPTIONID_TARGET + "fpu.unit.";
	public static final String OPTIONID_TARGET_FLOATUNIT_DEFAULT = OPTIONID_TARGET_FLOATUNIT_PREFEX + "default";
	/**
	 * The value segment here is "vfpv4d16", which differs from the constant's name; code that
	 * matches value IDs sees this string.
	 */
	public static final String OPTIONID_TARGET_FLOATUNIT_FPV4SPD16 = OPTIONID_TARGET_FLOATUNIT_PREFEX + "vfpv4d16";

	// Toolchain
	public static final String OPTIONID_TOOLCHAIN_ID = OPTIONID_PREFIX + ".toolchain.id";
	public static final String OPTIONID_TOOLCHAIN = OPTIONID_PREFIX + ".toolChain.";
	public static final String OPTIONID_TOOLCHAIN_NAME = OPTIONID_TOOLCHAIN + "name";
	public static final String OPTIONID_TOOLCHAIN_PREFIX = OPTIONID_TOOLCHAIN + "prefix";
	public static final String OPTIONID_TOOLCHAIN_C = OPTIONID_TOOLCHAIN + "c";
	public static final String OPTIONID_TOOLCHAIN_CPP = OPTIONID_TOOLCHAIN + "cpp";
	public static final String OPTIONID_TOOLCHAIN_RM = OPTIONID_TOOLCHAIN + "rm";
	public static final String OPTIONID_TOOLCHAIN_MAKE = OPTIONID_TOOLCHAIN + "make";
	public static final String OPTIONID_TOOLCHAIN_OBJCOPY = OPTIONID_TOOLCHAIN + "objcopy";
	public static final String OPTIONID_TOOLCHAIN_OBJDUMP = OPTIONID_TOOLCHAIN + "objdump";
	public static final String OPTIONID_TOOLCHAIN_SIZE = OPTIONID_TOOLCHAIN + "size";
	public static final String OPTIONID_TOOLCHAIN_AR = OPTIONID_TOOLCHAIN + "ar";
	public static final String OPTIONID_TOOLCHAIN_PATH = OPTIONID_TOOLCHAIN + "path";
	/**
	 * The build tool path lives in the toolChain group, next to the toolchain path.
	 */
	public static final String OPTIONID_BUILDTOOL_PATH = OPTIONID_TOOLCHAIN + "buildToolPath";

	// TargetMCU
	public static final String OPTIONID_TARGET_MCU = OPTIONID_PREFIX + ".targetMcu.partNo";

	// CCompiler
	public static final String OPTIONID_CCOMPILER = OPTIONID_PREFIX + ".CCompiler";

	// general
	public static final String OPTIONID_CCOMPILER_GENERAL = OPTIONID_CCOMPILER + ".general.";
	/**
	 * Sizes, bases and the code position for the C compiler are separate IDs from their C++
	 * counterparts, which use the "CppCompiler" segment.
	 */
	public static final String OPTIONID_CCOMPILER_STD = OPTIONID_CCOMPILER_GENERAL + "std";
	public static final String OPTIONID_CCOMPILER_CODEPOSITION = OPTIONID_CCOMPILER_GENERAL + "codePosition";
	public static final String OPTIONID_CCOMPILER_STACKBASE = OPTIONID_CCOMPILER_GENERAL + "stackBase";
	public static final String OPTIONID_CCOMPILER_STACKSIZE = OPTIONID_CCOMPILER_GENERAL + "stackSize";
	public static final String OPTIONID_CCOMPILER_HIDE = OPTIONID_CCOMPILER_GENERAL + "hideInfo";
	public static final String OPTIONID_CCOMPILER_CODEBASE = OPTIONID_CCOMPILER_GENERAL + "codeBase";
	public static final String OPTIONID_CCOMPILER_CODESIZE = OPTIONID_CCOMPILER_GENERAL + "codeSize";
	public static final String OPTIONID_CCOMPILER_RAMBASE = OPTIONID_CCOMPILER_GENERAL + "ramBase";
	public static final String OPTIONID_CCOMPILER_RAMSIZE = OPTIONID_CCOMPILER_GENERAL + "ramSize";

	// Symbols
	public static final String OPTIONID_CCOMPILER_SYMBOLS = OPTIONID_CCOMPILER + ".symbols.";
	/**
	 * Resolves to "com.cyralix.mbs.arm.option.CCompiler.symbols.defs", distinct from the generic
	 * OPTIONID_SYMBOLS_DEF.
	 */
	public static final String OPTIONID_CCOMPILER_SYMBOLS_DEF = OPTIONID_CCOMPILER_SYMBOLS + "defs";

	// Includes
	public static final String OPTIONID_CCOMPILER_INCLUDES = OPTIONID_CCOMPILER + ".includes.";
	public static final String OPTIONID_CCOMPILER_INCLUDES_PATH = OPTIONID_CCOMPILER_INCLUDES + "paths";
	//////////////////////////////////////////////////////////////////////////

	//////////////// ASSEMBLE ////////////////
	public static final String OPTIONID_ASSEMBLER = OPTIONID_PREFIX + ".assembler";
	// Symbols
	public static final String OPTIONID_ASSEMBLER_SYMBOLS = OPTIONID_ASSEMBLER + ".symbols.";
	/**
	 * Assembler IDs follow the same shape as the compiler ones, e.g.
	 * "com.cyralix.mbs.arm.option.assembler.includes.paths".
	 */
	public static final String OPTIONID_ASSEMBLER_SYMBOLS_DEF = OPTIONID_ASSEMBLER_SYMBOLS + "defs";
	
	// Includes
	public static final String OPTIONID_ASSEMBLER_INCLUDES = OPTIONID_ASSEMBLER + ".includes.";
	public static final String OPTIONID_ASSEMBLER_INCLUDES_PATH = OPTIONID_ASSEMBLER_INCLUDES + "paths";
	//////////////////////////////////////////////////////////////////////////

	// TargetMcu
	public static final String OPTIONID_TARGETMCU = OPTIONID_PREFIX + ".targetMcu.";
	/**
	 * This gives the same string as OPTIONID_TARGET_MCU:
	 * "com.cyralix.mbs.arm.option.targetMcu.partNo". Both name one option.
	 */
	public static final String OPTIONID_TARGETMCU_PARTNO = OPTIONID_TARGETMCU + "partNo";
	
	// CPP Compiler
	public static final String OPTIONID_CPPCOMPILER = OPTIONID_PREFIX + ".CppCompiler";

	// general
	public static final String OPTIONID_CPPCOMPILER_GENERAL = OPTIONID_CPPCOMPILER + ".general.";
	/**
	 * Same member names as the C compiler group, but under "CppCompiler", so a C and a C++ option
	 * never share an ID.
	 */
	public static final String OPTIONID_CPPCOMPILER_STD = OPTIONID_CPPCOMPILER_GENERAL + "std";
	public static final String OPTIONID_CPPCOMPILER_CODEPOSITION = OPTIONID_CPPCOMPILER_GENERAL + "codePosition";
	public static final String OPTIONID_CPPCOMPILER_STACKBASE = OPTIONID_CPPCOMPILER_GENERAL + "stackBase";
	public static final String OPTIONID_CPPCOMPILER_STACKSIZE = OPTIONID_CPPCOMPILER_GENERAL + "stackSize";
	public static final String OPTIONID_CPPCOMPILER_HIDE = OPTIONID_CPPCOMPILER_GENERAL + "hideInfo";
	public static final String OPTIONID_CPPCOMPILER_CODEBASE = OPTIONID_CPPCOMPILER_GENERAL + "codeBase";
	public static final String OPTIONID_CPPCOMPILER_CODESIZE = OPTIONID_CPPCOMPILER_GENERAL + "codeSize";
	public static final String OPTIONID_CPPCOMPILER_RAMBASE = OPTIONID_CPPCOMPILER_GENERAL + "ramBase";
	public static final String OPTIONID_CPPCOMPILER_RAMSIZE = OPTIONID_CPPCOMPILER_GENERAL + "ramSize";

	// Symbols
	public static final String OPTIONID_CPPCOMPILER_SYMBOLS = OPTIONID_CPPCOMPILER + ".symbols.";
	public static final String OPTIONID_CPPCOMPILER_SYMBOLS_DEF = OPTIONID_CPPCOMPILER_SYMBOLS + "defs";

	// Includes
	public static final String OPTIONID_CPPCOMPILER_INCLUDES = OPTIONID_CPPCOMPILER + ".includes.";
	public static final String OPTIONID_CPPCOMPILER_INCLUDES_PATH = OPTIONID_CPPCOMPILER_INCLUDES + "paths";
	//////////////////////////////////////////////////////////////////////////

	// linker settings
	public static final String OPTIONID_LINKER = OPTIONID_PREFIX + ".linker";

	// linker general settings
	public static final String TOOLID_GENERAL_SCRIPTFILE = OPTIONID_LINKER + ".general.scriptFile";

	/**
	 * Joins the target processor commands in this order: family, architecture, instruction set,
	 * float ABI, float unit, then the free-text "other" value. A null or empty piece is skipped,
	 * so a missing option adds no extra space.
	 */
	public static String getArmTargetFlags(IConfiguration config) {
		String sReturn = "";

		String sValue = getOptionEnumCommand(config, OPTIONID_TARGET_ARMFAMILY);
		if (sValue != null && sValue.length() > 0) {
			sReturn += " " + sValue;
		}
		sValue = getOptionEnumCommand(config, OPTIONID_TARGET_ARCHITECTURE);
		if (sValue != null && sValue.length() > 0) {
			sReturn += " " + sValue;
		}
		sValue = getOptionEnumCommand(config, OPTIONID_TARGET_INSTRUCTIONSET);
		if (sValue != null && sValue.length() > 0) {
			sReturn += " " + sValue;
		}
		// The FPU unit is only read when the float ABI gives a non-empty command. With an empty
		// ABI, a unit setting adds nothing.
		sValue = getOptionEnumCommand(config, OPTIONID_TARGET_FLOATABI);
		if (sValue != null && sValue.length() > 0) {
			sReturn += " " + sValue;
			sValue = getOptionEnumCommand(config, OPTIONID_TARGET_FLOATUNIT);
			if (sValue != null && sValue.length() > 0) {
				sReturn += " " + sValue;
			}
		}
		// The "other" value is the raw string option and is appended as typed, after all generated
		// commands.
		sValue = getOptionStringValue(config, OPTIONID_TARGET_OTHER);
		if (sValue != null && sValue.length() > 0) {
			sReturn += " " + sValue;
		}
		// Each append adds a leading space, so trimming turns " A B" into "A B". A result with no
		// set options is "".
		if (sReturn != null)
			sReturn = sReturn.trim();

		// The trace goes to standard output only while the plug-in's Activator reports debugging;
		// it does not change the result.
		if (Activator.getInstance().isDebugging())
			System.out.println("com.cyralix.mbs.arm.getArmTargetFlags(\" cfg=" + config + " \" ) returns "
					+ sReturn);
		return sReturn;
	}

	/**
	 * Adds the optimization level enum command, then each boolean switch in the order called here,
	 * then the free-text value. A value that is null or empty is left out.
	 */
	public static String getOptimizationFlags(IConfiguration config) {
		String sReturn = "";
		if (sReturn != null)
			sReturn = sReturn.trim();
		String sValue;

		sValue = getOptionEnumCommand(config, OPTIONID_OPTIMIZATION_LEVEL);
		if (sValue != null && sValue.length() > 0) {
			sReturn += " " + sValue;
		}
		// getOptionBooleanCommand comes from OptionBase, and whatever non-empty string it returns
		// for this option is added. Null or empty adds nothing.
		sValue = getOptionBooleanCommand(config, OPTIONID_OPTIMIZATION_MESSAGELENGTH);
		if (sValue != null && sValue.length() > 0) {
			sReturn += " " + sValue;
		}

		sValue = getOptionBooleanCommand(config, OPTIONID_OPTIMIZATION_SIGNEDCHAR);
		if (sValue != null && sValue.length() > 0) {
			sReturn += " " + sValue;
		}
		sValue = getOptionBooleanCommand(config, OPTIONID_OPTIMIZATION_FUNCTIONSECTIONS);
		if (sValue != null && sValue.length() > 0) {
			sReturn += " " + sValue;
		}
		sValue = getOptionBooleanCommand(config, OPTIONID_OPTIMIZATION_DATASECTIONS);
		if (sValue != null && sValue.length() > 0) {
			sReturn += " " + sValue;
		}
		sValue = getOptionBooleanCommand(config, OPTIONID_OPTIMIZATION_NOCOMMON);
		if (sValue != null && sValue.length() > 0) {
			sReturn += " " + sValue;
		}

		sValue = getOptionBooleanCommand(config, OPTIONID_OPTIMIZATION_PIC);
		if (sValue != null && sValue.length() > 0) {
			sReturn += " " + sValue;
		}
		sValue = getOptionBooleanCommand(config, OPTIONID_OPTIMIZATION_LTO);
		if (sValue != null && sValue.length() > 0) {
			sReturn += " " + sValue;
		}
		// The free-text optimization flags come last, after every generated flag, in the string
		// that is returned.
		sValue = getOptionStringValue(config, OPTIONID_OPTIMIZATION_OTHER);
		if (sValue != null && sValue.length() > 0) {
			sReturn += " " + sValue;
		}
		if (sReturn != null)
			sReturn = sReturn.trim();
		if (Activator.getInstance().isDebugging())
			System.out.println("com.cyralix.mbs.arm.getOptimizationFlags(\" cfg=" + config + " \" ) returns "
					+ sReturn);
		return sReturn;
	}

	/**
	 * The flags appear in the order of these calls, which is not the order the warning IDs are
	 * declared in. For example, noWarn and toErrors come before allWarn and extraWarn.
	 */
	public static String getWarningFlags(IConfiguration config) {
		String sReturn = "";
		String sValue;

		sValue = getOptionBooleanCommand(config, OPTIONID_WARNINGS_SYNTAXONLY);
		if (sValue != null && sValue.length() > 0) {
			sReturn += " " + sValue;
		}

		sValue = getOptionBooleanCommand(config, OPTIONID_WARNINGS_PEDANTIC);
		if (sValue != null && sValue.length() > 0) {
			sReturn += " " + sValue;
		}

		sValue = getOptionBooleanCommand(config, OPTIONID_WARNINGS_PEDANTICERRORS);
		if (sValue != null && sValue.length() > 0) {
			sReturn += " " + sValue;
		}
		sValue = getOptionBooleanCommand(config, OPTIONID_WARNINGS_NOWARN);
		if (sValue != null && sValue.length() > 0) {
			sReturn += " " + sValue;
		}
		sValue = getOptionBooleanCommand(config, OPTIONID_WARNINGS_TOERRORS);
		if (sValue != null && sValue.length() > 0) {
			sReturn += " " + sValue;
		}
		sValue = getOptionBooleanCommand(config, OPTIONID_WARNINGS_UNUSED);
		if (sValue != null && sValue.length() > 0) {
			sReturn += " " + sValue;
		}
		sValue = getOptionBooleanCommand(config, OPTIONID_WARNINGS_UNINITIALIZED);
		if (sValue != null && sValue.length() > 0) {
			sReturn += " " + sValue;
		}
		sValue = getOptionBooleanCommand(config, OPTIONID_WARNINGS_ALLWARN);
		if (sValue != null && sValue.length() > 0) {
			sReturn += " " + sValue;
		}

		sValue = getOptionBooleanCommand(config, OPTIONID_WARNINGS_EXTRAWARN);
		if (sValue != null && sValue.length() > 0) {
			sReturn += " " + sValue;
		}

		sValue = getOptionBooleanCommand(config, OPTIONID_WARNINGS_CONVERSION);
		if (sValue != null && sValue.length() > 0) {
			sReturn += " " + sValue;
		}

		// As in the other groups, the free-text warning value is appended after all boolean
		// switches and then the whole string is trimmed.
		sValue = getOptionStringValue(config, OPTIONID_WARNINGS_OTHER);
		if (sValue != null && sValue.length() > 0) {
			sReturn += " " + sValue;
		}
		if (sReturn != null)
			sReturn = sReturn.trim();
		if (Activator.getInstance().isDebugging())
			System.out.println("com.cyralix.mbs.arm.getWarningFlags(\" cfg=" + config + " \" ) returns " + sReturn);
		return sReturn;
	}

	/**
	 * Unlike its sibling builders, this one does not trim before returning, so a non-empty result
	 * starts with a space. For example, with only a level command A set it returns " A".
	 */
	public static String getDebuggingFlags(IConfiguration config) {
		String sReturn = "";
		if (sReturn != null)
			sReturn = sReturn.trim();
		String sValue;

		sValue = getOptionEnumCommand(config, OPTIONID_DEBUGGING_LEVEL);
		if (sValue != null && sValue.length() > 0) {
			sReturn += " " + sValue;
		}
		// Here the free-text debugging value comes before the prof and gProf switches rather than
		// last.
		sValue = getOptionStringValue(config, OPTIONID_DEBUGGING_OTHER);
		if (sValue != null && sValue.length() > 0) {
			sReturn += " " + sValue;
		}
		sValue = getOptionBooleanCommand(config, OPTIONID_DEBUGGING_PROF);
		if (sValue != null && sValue.length() > 0) {
			sReturn += " " + sValue;
		}
		sValue = getOptionBooleanCommand(config, OPTIONID_DEBUGGING_GPROF);
		if (sValue != null && sValue.length() > 0) {
			sReturn += " " + sValue;
		}
		if (Activator.getInstance().isDebugging())
			System.out.println(
					"com.cyralix.mbs.arm.getDebuggingFlags(\" cfg=" + config + " \" ) returns " + sReturn);
		return sReturn;
	}

	/**
	 * Chains the target, optimization, warning and debugging builders in that order; include and
	 * symbol flags are not part of it. With debugging on, one call prints five trace lines: one
	 * from each builder and one of its own.
	 */
	public static String getToolChainFlags(IConfiguration config) {
		String sReturn = "";
		String sValue;

		sValue = getArmTargetFlags(config);
		if (sValue != null && sValue.length() > 0) {
			sReturn += " " + sValue;
		}
		sValue = getOptimizationFlags(config);
		if (sValue != null && sValue.length() > 0) {
			sReturn += " " + sValue;
		}
		sValue = getWarningFlags(config);
		if (sValue != null && sValue.length() > 0) {
			sReturn += " " + sValue;
		}
		// getDebuggingFlags returns an untrimmed " A". Adding " " before it gives two spaces
		// inside the string, and the final trim only removes spaces at the ends.
		sValue = getDebuggingFlags(config);
		if (sValue != null && sValue.length() > 0) {
			sReturn += " " + sValue;
		}
		if (sReturn != null)
			sReturn = sReturn.trim();
		if (Activator.getInstance().isDebugging())
			System.out.println(
					"com.cyralix.mbs.arm.getToolChainFlags(\" cfg=" + config + " \" ) returns " + sReturn);
		return sReturn;
	}

	/**
	 * Adds the include path commands, then the system path commands, then the forced include file
	 * commands. Each comes from the OptionBase helper for its option kind.
	 */
	public static String getIncludeFlags(IConfiguration config) {
		String sReturn = "";
		if (sReturn != null)
			sReturn = sReturn.trim();
		String sValue;

		// Reads the ID that equals the C compiler include paths option, so the C compiler's path
		// list feeds this result.
		sValue = getOptionIncludePathCommand(config, OPTIONID_INCLUDES_PATH);
		if (sValue != null && sValue.length() > 0) {
			sReturn += " " + sValue;
		}
		sValue = getOptionIncludePathCommand(config, OPTIONID_INCLUDES_SYSTEMPATHS);
		if (sValue != null && sValue.length() > 0) {
			sReturn += " " + sValue;
		}
		sValue = getOptionIncludeFileCommand(config, OPTIONID_INCLUDES_FILES);
		if (sValue != null && sValue.length() > 0) {
			sReturn += " " + sValue;
		}
		if (sReturn != null)
			sReturn = sReturn.trim();
		if (Activator.getInstance().isDebugging())
			System.out.println(
					"com.cyralix.mbs.arm.getIncludeFlags(\" cfg=" + config + " \" ) returns " + sReturn);
		return sReturn;
	}

	public static String getSymbolFlags(IConfiguration config) {
		String sReturn = "";
		if (sReturn != null)
			sReturn = sReturn.trim();

		if (sReturn != null)
			sReturn = sReturn.trim();

		if (Activator.getInstance().isDebugging())
			System.out.println("com.cyralix.mbs.arm.getSymbolFlags(\" cfg=" + config + " \" ) returns " + sReturn);
		return sReturn;
	}

	/**
	 * Returns the trimmed free-text objcopy option, or "" when it is null or empty. This builder
	 * and the objdump and size ones print no debug trace.
	 */
	public static String getObjCpyOtherFlags(IConfiguration config) {
		String sReturn = "";
		if (sReturn != null)
			sReturn = sReturn.trim();
		String sValue;

		sValue = getOptionStringValue(config, OPTIONID_OBJCPY_OTHER);
		if (sValue != null && sValue.length() > 0) {
			sReturn += " " + sValue;
		}
		if (sReturn != null)
			sReturn = sReturn.trim();
		return sReturn;
	}

	/**
	 * Same shape as getObjCpyOtherFlags, reading the objdump free-text option.
	 */
	public static String getObjDumpOtherFlags(IConfiguration config) {
		String sReturn = "";
		if (sReturn != null)
			sReturn = sReturn.trim();
		String sValue;
		sValue = getOptionStringValue(config, OPTIONID_OBJDUMP_OTHER);
		if (sValue != null && sValue.length() > 0) {
			sReturn += " " + sValue;
		}
		if (sReturn != null)
			sReturn = sReturn.trim();
		return sReturn;
	}

	/**
	 * Same shape again, reading OPTIONID_SIZE_OTHER, not OPTIONID_OUTPUTFILE_SIZE.
	 */
	public static String getSizeOtherFlags(IConfiguration config) {
		String sReturn = "";
		if (sReturn != null)
			sReturn = sReturn.trim();
		String sValue;
		sValue = getOptionStringValue(config, OPTIONID_SIZE_OTHER);
		if (sValue != null && sValue.length() > 0) {
			sReturn += " " + sValue;
		}
		if (sReturn != null)
			sReturn = sReturn.trim();
		return sReturn;
	}

	/**
	 * Static methods are hidden, not overridden, so calls made through OptionBase still reach
	 * OptionBase.getToolsPath directly. This one only lets callers write Option.getToolsPath().
	 */
	public static String getToolsPath() {
		return OptionBase.getToolsPath();
	}

	/**
	 * Turns a tools-relative path back into an absolute one. For example, with tools path
	 * "/opt/tools", "./bin/gcc" becomes "/opt/tools" + "/bin/gcc" = "/opt/tools/bin/gcc". A null
	 * Path throws NullPointerException at the contains call.
	 */
	public static String getAbsolutePath(String Path) {
		String eclipsePath = "";
		// The test matches "./" or "." plus the platform separator anywhere in the string, but the
		// rewrite below always drops only the first character. So the marker is expected at the
		// very start.
		if (Path.contains("./") || Path.contains("." + File.separator)) {
			eclipsePath = getToolsPath();
			// No separator is added, so the one right after the dot joins the tools path to the
			// rest.
			Path = eclipsePath + Path.substring(1);
		}
		return Path;
	}

	// Make the path relative
	public static String getRelativePath(String Path) {
		if (Path == null)
			return "";
		String eclipsePath = OptionBase.getToolsPath();
		// This first pass matches the tools path exactly as OptionBase returns it.
		if (Path.contains(eclipsePath)) {
			Path = Path.replace(eclipsePath, ".");
		}

		// The second pass matches the tools path with "/" turned into the platform separator. On
		// Windows, tools path "C:/tools" and Path "C:\tools\bin\gcc.exe" miss the first pass, then
		// become ".\bin\gcc.exe", which getAbsolutePath can expand again.
		eclipsePath = eclipsePath.replace("/", File.separator);
		if (Path.contains(eclipsePath)) {
			Path = Path.replace(eclipsePath, ".");
		}
		return Path;
	}
}
