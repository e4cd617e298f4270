/*
 * Turns the option values of a managed build configuration into space-separated switch strings for
 * makefile fragments, and converts toolchain paths between a full form and a stored form. Each
 * flag getter reads a fixed list of option IDs through the OptionBase lookups (enum, boolean,
 * string, include path) in the order written. It appends each non-empty result after one space and
 * trims the joined string. getToolChainFlags chains the target, optimization, warning and
 * debugging groups into one line. getAbsolutePath and getRelativePath are inverse lookups over the
 * same six tool keys. All state is static constants, so nothing carries over between calls.
 */
package com.cyralix.mbs.riscv;

import com.cyralix.mbs.OptionBase;
import com.cyralix.venustool.mcuxmlinfo.McuFactory;

import java.io.File;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;

/**
 * Wrapper class for the options in a managed build project.
 * 
 * They are translated into compiler and linker switches.
 * 
 * The methods get${OPTIONNAME}Flags() contain a concatenation of all options but without tool names such as "gcc" or "g++".
 * 
 */

public class Option extends OptionBase
{
	// ///////////////////////////////////////////////////////////////////////
	// Option IDs
	// ///////////////////////////////////////////////////////////////////////

	private static String getIdPrefix ()
	{
		// Every option ID below is built from this root. Changing it renames all of them at once,
		// and any configuration queried with the old IDs then yields nothing.
		return "com.cyralix.mbs.riscv";
	}
	/**
	 * Group prefixes end in a dot so a leaf name can be appended directly. For example,
	 * OPTIONID_OPTIMIZATION + "level" gives getIdPrefix() + ".option.optimization.level".
	 */
	public static final String OPTIONID_PREFIX = getIdPrefix() + ".option";

	public static final String OPTIONID_OPTIMIZATION = OPTIONID_PREFIX + ".optimization.";
	/**
	 * The optimization leaf IDs are private, so outside code reaches these options only through
	 * getOptimizationFlags. OPTIONID_OPTIMIZATION_ALL_OPTION stays public.
	 */
	private static final String OPTIONID_OPTIMIZATION_LEVEL = OPTIONID_OPTIMIZATION + "level";
	private static final String OPTIONID_OPTIMIZATION_MESSAGELENGTH = OPTIONID_OPTIMIZATION + "messageLength";
	private static final String OPTIONID_OPTIMIZATION_SIGNEDCHAR = OPTIONID_OPTIMIZATION + "signedChar";
	private static final String OPTIONID_OPTIMIZATION_FUNCTIONSECTIONS = OPTIONID_OPTIMIZATION + "functionSections";
	private static final String OPTIONID_OPTIMIZATION_DATASECTIONS = OPTIONID_OPTIMIZATION + "dataSections";
	private static final String OPTIONID_OPTIMIZATION_NOCOMMON = OPTIONID_OPTIMIZATION + "noCommon";
	private static final String OPTIONID_OPTIMIZATION_PIC = OPTIONID_OPTIMIZATION + "PIC";
	private static final String OPTIONID_OPTIMIZATION_LTO = OPTIONID_OPTIMIZATION + "lto";
	private static final String OPTIONID_OPTIMIZATION_OTHER = OPTIONID_OPTIMIZATION + "other";
	public static final String OPTIONID_OPTIMIZATION_ALL_OPTION = OPTIONID_OPTIMIZATION + "allOptions";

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

	public static final String OPTIONID_DEBUGGING = OPTIONID_PREFIX + ".debugging.";
	public static final String OPTIONID_DEBUGGING_LEVEL = OPTIONID_DEBUGGING + "level";
	public static final String OPTIONID_DEBUGGING_PROF = OPTIONID_DEBUGGING + "prof";
	public static final String OPTIONID_DEBUGGING_GPROF = OPTIONID_DEBUGGING + "gProf";
	public static final String OPTIONID_DEBUGGING_OTHER = OPTIONID_DEBUGGING + "other";
	public static final String OPTIONID_DEBUGGING_ALL_OPTION = OPTIONID_DEBUGGING + "allOptions";

	/**
	 * This prefix is spelled out from getIdPrefix() rather than OPTIONID_PREFIX, but it yields the
	 * same string as OPTIONID_CCOMPILER_INCLUDES. OPTIONID_INCLUDES_PATH therefore equals
	 * OPTIONID_CCOMPILER_INCLUDES_PATH, and getIncludeFlags reads the C compiler's include list.
	 */
	public static final String OPTIONID_INCLUDES = getIdPrefix() + ".option.CCompiler.includes.";
	public static final String OPTIONID_INCLUDES_PATH = OPTIONID_INCLUDES + "paths";
	public static final String OPTIONID_INCLUDES_SYSTEMPATHS = OPTIONID_INCLUDES + "systempaths";
	public static final String OPTIONID_INCLUDES_FILES = OPTIONID_INCLUDES + "files";

	public static final String OPTIONID_SYMBOLS = OPTIONID_PREFIX + ".symbols.";
	public static final String OPTIONID_SYMBOLS_DEF = OPTIONID_SYMBOLS + "defs";
	public static final String OPTIONID_SYMBOLS_UNDEF = OPTIONID_SYMBOLS + "undefs";

	public static final String OPTIONID_OUTPUTFILE = OPTIONID_PREFIX + ".outputFile.";
	public static final String OPTIONID_OUTPUTFILE_HEX = OPTIONID_OUTPUTFILE + "hex";
	public static final String OPTIONID_OUTPUTFILE_BIN = OPTIONID_OUTPUTFILE + "bin";
	public static final String OPTIONID_OUTPUTFILE_SIZE = OPTIONID_OUTPUTFILE + "size";
	public static final String OPTIONID_OBJCPY_OTHER = OPTIONID_OUTPUTFILE + "objcopy.other";
	public static final String OPTIONID_OBJDUMP_OTHER = OPTIONID_OUTPUTFILE + "objdump.other";
	public static final String OPTIONID_SIZE_OTHER = OPTIONID_OUTPUTFILE + "size.other";

	public static final String OPTIONID_TARGET = OPTIONID_PREFIX + ".targetProcessor.";
	public static final String OPTIONID_TARGET_ISA = OPTIONID_TARGET + "isa";
	public static final String OPTIONID_TARGET_ISA_RV32IMAC = OPTIONID_TARGET + "isa.rv32imac";
	public static final String OPTIONID_TARGET_ISA_RV32IMAFC = OPTIONID_TARGET + "isa.rv32imafc";
	public static final String OPTIONID_TARGET_ISA_RV32IMAFDC = OPTIONID_TARGET + "isa.rv32imafdc";
	public static final String OPTIONID_TARGET_ABI_INTEGER = OPTIONID_TARGET + "abi.integer";
	public static final String OPTIONID_TARGET_CODEMODEL = OPTIONID_TARGET + "codeModel";
	public static final String OPTIONID_TARGET_SMALLDATALIMIT = OPTIONID_TARGET + "smallDataLimit";
	public static final String OPTIONID_TARGET_SAVERESTORE = OPTIONID_TARGET + "saveRestore";
	public static final String OPTIONID_TARGET_DIV = OPTIONID_TARGET + "div";
	public static final String OPTIONID_TARGET_OTHER = OPTIONID_TARGET + "other";
	public static final String OPTIONID_TARGET_ALL_OPTION = OPTIONID_TARGET + "allOptions";

	/**
	 * This ID sits under ".toolchain." in lower case, while the group below uses ".toolChain.".
	 * The lookups compare IDs case-sensitively, so the two are separate namespaces.
	 */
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
	public static final String OPTIONID_BUILDTOOL_PATH = OPTIONID_TOOLCHAIN + "buildToolPath";

	public static final String OPTIONID_CCOMPILER = OPTIONID_PREFIX + ".CCompiler";
	public static final String OPTIONID_CCOMPILER_GENERAL = OPTIONID_CCOMPILER + ".general.";
	public static final String OPTIONID_CCOMPILER_STD = OPTIONID_CCOMPILER_GENERAL + "std";
	/**
	 * The C stack IDs are "stackbase" and "stacksize" in lower case, while the C++ ones further
	 * down are "stackBase" and "stackSize". Copy the exact spelling when adding a lookup, since
	 * IDs are matched as plain strings.
	 */
	public static final String OPTIONID_CCOMPILER_CODEPOSITION = OPTIONID_CCOMPILER_GENERAL + "codePosition";
	public static final String OPTIONID_CCOMPILER_STACKBASE = OPTIONID_CCOMPILER_GENERAL + "stackbase";
	public static final String OPTIONID_CCOMPILER_STACKSIZE = OPTIONID_CCOMPILER_GENERAL + "stacksize";
	public static final String OPTIONID_CCOMPILER_HIDE = OPTIONID_CCOMPILER_GENERAL + "hideInfo";
	public static final String OPTIONID_CCOMPILER_CODEBASE	= OPTIONID_CCOMPILER_GENERAL + "codeBase";
	public static final String OPTIONID_CCOMPILER_CODESIZE = OPTIONID_CCOMPILER_GENERAL + "codeSize";
	public static final String OPTIONID_CCOMPILER_RAMBASE = OPTIONID_CCOMPILER_GENERAL + "ramBase";
	public static final String OPTIONID_CCOMPILER_RAMSIZE = OPTIONID_CCOMPILER_GENERAL + "ramSize";
	public static final String OPTIONID_CCOMPILER_SYMBOLS = OPTIONID_CCOMPILER + ".symbols.";
	public static final String OPTIONID_CCOMPILER_SYMBOLS_DEF = OPTIONID_CCOMPILER_SYMBOLS + "defs";
	public static final String OPTIONID_CCOMPILER_INCLUDES = OPTIONID_CCOMPILER + ".includes.";
	public static final String OPTIONID_CCOMPILER_INCLUDES_PATH = OPTIONID_CCOMPILER_INCLUDES + "paths";

	public static final String OPTIONID_ASSEMBLER = OPTIONID_PREFIX + ".assembler";
	public static final String OPTIONID_ASSEMBLER_SYMBOLS = OPTIONID_ASSEMBLER + ".symbols.";
	public static final String OPTIONID_ASSEMBLER_SYMBOLS_DEF = OPTIONID_ASSEMBLER_SYMBOLS + "defs";
	public static final String OPTIONID_ASSEMBLER_INCLUDES = OPTIONID_ASSEMBLER + ".includes.";
	public static final String OPTIONID_ASSEMBLER_INCLUDES_PATH = OPTIONID_ASSEMBLER_INCLUDES + "paths";

	public static final String OPTIONID_TARGETMCU = OPTIONID_PREFIX + ".targetMcu.";
	public static final String OPTIONID_TARGETMCU_PARTNO = OPTIONID_TARGETMCU + "partNo";

	public static final String OPTIONID_CPPCOMPILER = OPTIONID_PREFIX + ".CppCompiler";
	public static final String OPTIONID_CPPCOMPILER_GENERAL = OPTIONID_CPPCOMPILER + ".general.";
	public static final String OPTIONID_CPPCOMPILER_STD = OPTIONID_CPPCOMPILER_GENERAL + "std";
	public static final String OPTIONID_CPPCOMPILER_CODEPOSITION = OPTIONID_CPPCOMPILER_GENERAL + "codePosition";
	public static final String OPTIONID_CPPCOMPILER_STACKBASE = OPTIONID_CPPCOMPILER_GENERAL + "stackBase";
	public static final String OPTIONID_CPPCOMPILER_STACKSIZE = OPTIONID_CPPCOMPILER_GENERAL + "stackSize";
	public static final String OPTIONID_CPPCOMPILER_HIDE = OPTIONID_CPPCOMPILER_GENERAL + "hideInfo";
	public static final String OPTIONID_CPPCOMPILER_CODEBASE= OPTIONID_CPPCOMPILER_GENERAL + "codeBase";
	public static final String OPTIONID_CPPCOMPILER_CODESIZE= OPTIONID_CPPCOMPILER_GENERAL + "codeSize";
	public static final String OPTIONID_CPPCOMPILER_RAMBASE= OPTIONID_CPPCOMPILER_GENERAL + "ramBase";
	public static final String OPTIONID_CPPCOMPILER_RAMSIZE= OPTIONID_CPPCOMPILER_GENERAL + "ramSize";
	public static final String OPTIONID_CPPCOMPILER_SYMBOLS = OPTIONID_CPPCOMPILER + ".symbols.";
	public static final String OPTIONID_CPPCOMPILER_SYMBOLS_DEF = OPTIONID_CPPCOMPILER_SYMBOLS + "defs";
	public static final String OPTIONID_CPPCOMPILER_INCLUDES = OPTIONID_CPPCOMPILER + ".includes.";
	public static final String OPTIONID_CPPCOMPILER_INCLUDES_PATH = OPTIONID_CPPCOMPILER_INCLUDES + "paths";

	public static final String OPTIONID_LINKER = OPTIONID_PREFIX + ".linker";
	/**
	 * Although named TOOLID, this value is an option ID under the linker prefix: getIdPrefix() +
	 * ".option.linker.general.scriptFile".
	 */
	public static final String TOOLID_GENERAL_SCRIPTFILE = OPTIONID_LINKER + ".general.scriptFile";

	// ///////////////////////////////////////////////////////////////////////
	// MAKEFILE-FRAGMENT GENERATOR FUNCTIONS
	// ///////////////////////////////////////////////////////////////////////

	public static String getOptimizationFlags (IConfiguration cfg)
	{
		// The result is built by appending " " + value for each non-empty lookup, then trimming
		// once at the end. For example, if the level lookup gives "-O2" and only the no-common
		// switch is set to "-fno-common", the string grows to " -O2 -fno-common" and is returned
		// as "-O2 -fno-common".
		String retval = "";
		String tempValue = "";
		if(retval != null)
			retval = retval.trim();

		// The level is an enum option and goes through the enum lookup. The following switches are
		// on/off options read through the boolean lookup. A null or empty result adds nothing, so
		// unset options leave no stray spaces.
		tempValue = getOptionEnumCommand (cfg, OPTIONID_OPTIMIZATION_LEVEL);
		if (tempValue != null && tempValue.length() > 0)
		{
			retval += " " + tempValue;
		}
		
		tempValue = getOptionBooleanCommand (cfg, OPTIONID_OPTIMIZATION_MESSAGELENGTH);
		if (tempValue != null && tempValue.length() > 0)
		{
			retval += " " + tempValue;
		}

		tempValue = getOptionBooleanCommand (cfg, OPTIONID_OPTIMIZATION_SIGNEDCHAR);
		if (tempValue != null && tempValue.length() > 0)
		{
			retval += " " + tempValue;
		}

		tempValue = getOptionBooleanCommand (cfg, OPTIONID_OPTIMIZATION_FUNCTIONSECTIONS);
		if (tempValue != null && tempValue.length() > 0)
		{
			retval += " " + tempValue;
		}

		tempValue = getOptionBooleanCommand (cfg, OPTIONID_OPTIMIZATION_DATASECTIONS);
		if (tempValue != null && tempValue.length() > 0)
		{
			retval += " " + tempValue;
		}

		tempValue = getOptionBooleanCommand (cfg, OPTIONID_OPTIMIZATION_NOCOMMON);
		if (tempValue != null && tempValue.length() > 0)
		{
			retval += " " + tempValue;
		}

		tempValue = getOptionBooleanCommand (cfg, OPTIONID_OPTIMIZATION_PIC);
		if (tempValue != null && tempValue.length() > 0)
		{
			retval += " " + tempValue;
		}

		tempValue = getOptionBooleanCommand (cfg, OPTIONID_OPTIMIZATION_LTO);
		if (tempValue != null && tempValue.length() > 0)
		{
			retval += " " + tempValue;
		}

		// The free-text field is appended last and as typed. Any switches the user enters there
		// follow the generated ones and are not checked or split.
		tempValue = getOptionStringValue (cfg, OPTIONID_OPTIMIZATION_OTHER);
		if (tempValue != null && tempValue.length() > 0)
		{
			retval += " " + tempValue;
		}

		// This trim removes the single leading space left by the first append. When nothing was
		// set, the result stays "".
		if(retval != null)
			retval = retval.trim();
		
		// The trace goes to standard output only while the plugin's Activator reports debugging.
		// It does not change the returned value.
		if (Activator.getInstance().isDebugging())
			System.out.println("com.cyralix.mbs.riscv.getOptimizationFlags(\" cfg=" + cfg + " \" ) returns " + retval);
		
		return retval;
	}

	/**
	 * The switches land in the order of the appends below, not the declaration order of the IDs.
	 * noWarn and toErrors come before unused, and the free-text field comes last. Keep this order
	 * if command-line position matters.
	 */
	public static String getWarningFlags (IConfiguration cfg)
	{
		String retval = "";
		String tempValue = "";
		
		tempValue = getOptionBooleanCommand (cfg, OPTIONID_WARNINGS_SYNTAXONLY);
		if (tempValue != null && tempValue.length() > 0)
		{
			retval += " " + tempValue;
		}
		
		tempValue = getOptionBooleanCommand (cfg, OPTIONID_WARNINGS_PEDANTIC);
		if (tempValue != null && tempValue.length() > 0)
		{
			retval += " " + tempValue;
		}

		tempValue = getOptionBooleanCommand (cfg, OPTIONID_WARNINGS_PEDANTICERRORS);
		if (tempValue != null && tempValue.length() > 0)
		{
			retval += " " + tempValue;
		}

		tempValue = getOptionBooleanCommand (cfg, OPTIONID_WARNINGS_NOWARN);
		if (tempValue != null && tempValue.length() > 0)
		{
			retval += " " + tempValue;
		}

		tempValue = getOptionBooleanCommand (cfg, OPTIONID_WARNINGS_TOERRORS);
		if (tempValue != null && tempValue.length() > 0)
		{
			retval += " " + tempValue;
		}

		tempValue = getOptionBooleanCommand (cfg, OPTIONID_WARNINGS_UNUSED);
		if (tempValue != null && tempValue.length() > 0)
		{
			retval += " " + tempValue;
		}

		tempValue = getOptionBooleanCommand (cfg, OPTIONID_WARNINGS_UNINITIALIZED);
		if (tempValue != null && tempValue.length() > 0)
		{
			retval += " " + tempValue;
		}

		tempValue = getOptionBooleanCommand (cfg, OPTIONID_WARNINGS_ALLWARN);
		if (tempValue != null && tempValue.length() > 0)
		{
			retval += " " + tempValue;
		}

		tempValue = getOptionBooleanCommand (cfg, OPTIONID_WARNINGS_EXTRAWARN);
		if (tempValue != null && tempValue.length() > 0)
		{
			retval += " " + tempValue;
		}

		tempValue = getOptionBooleanCommand (cfg, OPTIONID_WARNINGS_CONVERSION);
		if (tempValue != null && tempValue.length() > 0)
		{
			retval += " " + tempValue;
		}

		// Whatever is typed in the warnings "other" field is appended unchanged after all
		// generated warning switches.
		tempValue = getOptionStringValue (cfg, OPTIONID_WARNINGS_OTHER);
		if (tempValue != null && tempValue.length() > 0)
		{
			retval += " " + tempValue;
		}

		if(retval != null)
			retval = retval.trim();
		
		if (Activator.getInstance().isDebugging())
			System.out.println("com.cyralix.mbs.riscv.getWarningFlags(\" cfg=" + cfg + " \" ) returns " + retval);
		
		return retval;
	}

	/**
	 * The debug level comes first, then the free-text field, then the two profiling switches. Here
	 * the free text is not last, so switches typed there come before the profiling ones.
	 */
	public static String getDebuggingFlags (IConfiguration cfg)
	{
		String retval = "";
		String tempValue = "";
		
		if(retval != null)
			retval = retval.trim();
		
		tempValue = getOptionEnumCommand (cfg, OPTIONID_DEBUGGING_LEVEL);
		if (tempValue != null && tempValue.length() > 0)
		{
			retval += " " + tempValue;
		}

		tempValue = getOptionStringValue (cfg, OPTIONID_DEBUGGING_OTHER);
		if (tempValue != null && tempValue.length() > 0)
		{
			retval += " " + tempValue;
		}

		tempValue = getOptionBooleanCommand (cfg, OPTIONID_DEBUGGING_PROF);
		if (tempValue != null && tempValue.length() > 0)
		{
			retval += " " + tempValue;
		}

		tempValue = getOptionBooleanCommand (cfg, OPTIONID_DEBUGGING_GPROF);
		if (tempValue != null && tempValue.length() > 0)
		{
			retval += " " + tempValue;
		}

		// There is no closing trim here. A non-empty result begins with a space, for example "
		// -g3" when only the level is set. getToolChainFlags then adds its own separator in front
		// of it.
		if (Activator.getInstance().isDebugging())
			System.out.println("com.cyralix.mbs.riscv.getDebuggingFlags(\" cfg=" + cfg + " \" ) returns " + retval);
		
		return retval;
	}

	/**
	 * The ISA and the small-data limit are read through the string-command lookup. The ABI comes
	 * from getRiscvTargetAbi, the code model from the enum lookup, and the remaining switches from
	 * the boolean lookup. Free text is appended last.
	 */
	public static String getRiscvTargetFlags (IConfiguration cfg)
	{
		String retval = "";
		String tempValue = "";
		
		if(retval != null)
			retval = retval.trim();

		tempValue = getOptionStringCommandValue (cfg, OPTIONID_TARGET_ISA);
		if (tempValue != null && tempValue.length() > 0)
		{
			retval += " " + tempValue;
		}

		tempValue = getRiscvTargetAbi (cfg);
		if (tempValue != null && tempValue.length() > 0)
		{
			retval += " " + tempValue;
		}

		tempValue = getOptionEnumCommand (cfg, OPTIONID_TARGET_CODEMODEL);
		if (tempValue != null && tempValue.length() > 0)
		{
			retval += " " + tempValue;
		}

		tempValue = getOptionStringCommandValue (cfg, OPTIONID_TARGET_SMALLDATALIMIT);
		if (tempValue != null && tempValue.length() > 0)
		{
			retval += " " + tempValue;
		}

		tempValue = getOptionBooleanCommand (cfg, OPTIONID_TARGET_SAVERESTORE);
		if (tempValue != null && tempValue.length() > 0)
		{
			retval += " " + tempValue;
		}

		tempValue = getOptionBooleanCommand (cfg, OPTIONID_TARGET_DIV);
		if (tempValue != null && tempValue.length() > 0)
		{
			retval += " " + tempValue;
		}

		tempValue = getOptionStringValue (cfg, OPTIONID_TARGET_OTHER);
		if (tempValue != null && tempValue.length() > 0)
		{
			retval += " " + tempValue;
		}
		
		// As in getDebuggingFlags, there is no trim before returning, so a non-empty result starts
		// with a space.
		if (Activator.getInstance().isDebugging())
			System.out.println("com.cyralix.mbs.riscv.getRiscvTargetFlags(\" cfg=" + cfg + " \" ) returns " + retval);
		
		return retval;
	}

	/**
	 * Combines the four groups in a fixed order: target, optimization, warnings, debugging. Each
	 * non-empty group is added after a space, and the whole is trimmed. Leading spaces that the
	 * target and debugging groups carry stay as double spaces inside the string, for example "...
	 * -Wall  -g3". Only the outer ends are trimmed.
	 */
	public static String getToolChainFlags (IConfiguration cfg)
	{
		String retval = "";
		String tempValue = "";

		// The target group is queried first so the ISA and ABI switches open the combined line.
		tempValue = getRiscvTargetFlags (cfg);
		if (tempValue != null && tempValue.length() > 0)
		{
			retval += " " + tempValue;
		}
		
		tempValue = getOptimizationFlags (cfg);
		if (tempValue != null && tempValue.length() > 0)
		{
			retval += " " + tempValue;
		}

		tempValue = getWarningFlags (cfg);
		if (tempValue != null && tempValue.length() > 0)
		{
			retval += " " + tempValue;
		}

		tempValue = getDebuggingFlags (cfg);
		if (tempValue != null && tempValue.length() > 0)
		{
			retval += " " + tempValue;
		}

		if(retval != null)
			retval = retval.trim();
		
		if (Activator.getInstance().isDebugging())
			System.out.println("com.cyralix.mbs.riscv.getToolChainFlags(\" cfg=" + cfg + " \" ) returns " + retval);
		
		return retval;
	}

	/**
	 * Reads only the integer ABI enum and returns its command with no leading space, because
	 * getRiscvTargetFlags adds the separator itself. An unset option gives "".
	 */
	private static String getRiscvTargetAbi (IConfiguration cfg)
	{
		String retval = "";
		String tempValue = "";
		
		tempValue = getOptionEnumCommand (cfg, OPTIONID_TARGET_ABI_INTEGER);

		if (tempValue != null && tempValue.length() > 0)
		{
			retval += tempValue;
		}
		if(retval != null)
			retval = retval.trim();
		
		return retval;
	}

	/**
	 * Appends user include paths, then system include paths, then forced include files. Each is
	 * read through OptionBase's include lookups. Because of how OPTIONID_INCLUDES is spelled,
	 * these are the C compiler's include IDs.
	 */
	public static String getIncludeFlags (IConfiguration cfg)
	{
		String retval = "";
		String tempValue = "";
		
		if(retval != null)
			retval = retval.trim();
		
		tempValue = getOptionIncludePathCommand (cfg, OPTIONID_INCLUDES_PATH);
		if (tempValue != null && tempValue.length() > 0)
		{
			retval += " " + tempValue;
		}

		tempValue = getOptionIncludePathCommand (cfg, OPTIONID_INCLUDES_SYSTEMPATHS);
		if (tempValue != null && tempValue.length() > 0)
		{
			retval += " " + tempValue;
		}

		tempValue = getOptionIncludeFileCommand (cfg, OPTIONID_INCLUDES_FILES);
		if (tempValue != null && tempValue.length() > 0)
		{
			retval += " " + tempValue;
		}

		if(retval != null)
			retval = retval.trim();
		
		if (Activator.getInstance().isDebugging())
			System.out.println("com.cyralix.mbs.riscv.getIncludeFlags(\" cfg=" + cfg + " \" ) returns " + retval);
		
		return retval;
	}

	public static String getSymbolFlags (IConfiguration cfg)
	{
		String retval = "";
		
		if(retval != null)
			retval = retval.trim();
		
		if(retval != null)
			retval = retval.trim();
		
		if (Activator.getInstance().isDebugging())
			System.out.println("com.cyralix.mbs.riscv.getSymbolFlags(\" cfg=" + cfg + " \" ) returns " + retval);
		
		return retval;
	}
	/**
	 * Passes the single free-text objcopy field through, trimmed. An unset or blank field yields
	 * "". Unlike the compiler groups, this getter and the two below print no trace.
	 */
	public static String getObjCpyOtherFlags (IConfiguration cfg)
	{
		String retval = "";
		if(retval != null)
			retval = retval.trim();

		String tempValue = "";
		tempValue = getOptionStringValue (cfg, OPTIONID_OBJCPY_OTHER);
		if (tempValue != null && tempValue.length() > 0)
		{
			retval += " " + tempValue;
		}

		if(retval != null)
			retval = retval.trim();
		return retval;
	}

	/**
	 * Same pattern as getObjCpyOtherFlags, applied to the objdump free-text field.
	 */
	public static String getObjDumpOtherFlags (IConfiguration cfg)
	{
		String retval = "";
		if(retval != null)
			retval = retval.trim();

		String tempValue = "";
		tempValue = getOptionStringValue (cfg, OPTIONID_OBJDUMP_OTHER);
		if (tempValue != null && tempValue.length() > 0)
		{
			retval += " " + tempValue;
		}

		if(retval != null)
			retval = retval.trim();
		return retval;
	}

	/**
	 * Same pattern as getObjCpyOtherFlags, applied to the size free-text field.
	 */
	public static String getSizeOtherFlags (IConfiguration cfg)
	{
		String retval = "";
		if(retval != null)
			retval = retval.trim();

		String tempValue = "";
		tempValue = getOptionStringValue (cfg, OPTIONID_SIZE_OTHER);
		if (tempValue != null && tempValue.length() > 0)
		{
			retval += " " + tempValue;
		}

		if(retval != null)
			retval = retval.trim();
		return retval;
	}

	/**
	 * Delegates to OptionBase. Because this static method has the same signature, calls made
	 * inside this class bind here.
	 */
	public static String getToolsPath(String toolName) {
		return OptionBase.getToolsPath(toolName);
	}
	/**
	 * Normalizes the input by trimming it and turning backslashes into slashes. It then compares
	 * it in turn with each default relative path from McuFactory, using exact, case-sensitive
	 * equality. On the first match, the tools directory for that key is prefixed. For example, if
	 * the RISCV/STDRISCVGCC default is "x/y" and the input is " x\y ", the result is
	 * getToolsPath("STDRISCVGCC") + "x/y". A null argument fails at trim().
	 */
	public static String getAbsolutePath(String Path) {
		String tempPath = Path.trim().replace("\\", "/");
		String defaultPath = "";
		if(tempPath.equals(McuFactory.getDefaultToolChainPath("RISCV", "STDRISCVGCC"))) {
			defaultPath = getToolsPath("STDRISCVGCC");
		}
		else if(tempPath.equals(McuFactory.getDefaultToolChainPath("RISCV", "STDRISCVGCC15.2.0"))) {
			defaultPath = getToolsPath("STDRISCVGCC15.2.0");
		}
		else if(tempPath.equals(McuFactory.getDefaultToolChainPath("NUCLEIRISCV", "NUCLEIRISCVGCC"))) {
			defaultPath = getToolsPath("NUCLEIRISCVGCC");
		}
		else if(tempPath.equals(McuFactory.getDefaultToolChainPath("NUCLEIRISCV", "NUCLEIGCC10.2.0"))) {
			defaultPath = getToolsPath("NUCLEIGCC10.2.0");
		}
		else if(tempPath.equals(McuFactory.getDefaultToolChainBuildToolPath("BuildTools"))) {
			defaultPath = getToolsPath("BuildTools");
		}
		else if(tempPath.equals(McuFactory.getDefaultToolChainBuildToolPath("MAKE4.2.1"))) {
			defaultPath = getToolsPath("MAKE4.2.1");
		}
		// This branch is taken when no key matched or when the matched key has an empty tools
		// directory. The original argument is then returned untouched, without the trim or slash
		// normalization.
		if(defaultPath.isEmpty()) {
			return Path;
		}
		else {
			// The directory and the relative path are joined with no separator added.
			// getRelativePath rebuilds full paths the same way, so its comparison matches what
			// this method produces.
			return defaultPath + tempPath;
		}
	}
	/**
	 * Reverses getAbsolutePath. It rebuilds each known full path and, on the first match, returns
	 * the stored relative default. For example, getRelativePath(getAbsolutePath("x/y")) gives back
	 * "x/y" when "x/y" is the default for a key with a non-empty tools directory.
	 */
	public static String getRelativePath(String path) {
	    // 先处理空值
	    if (path == null) {
	        return null;
	    }

	    String normalizedPath = path.trim().replace("\\", "/");

	    // Column 0 is the key passed to getToolsPath, and column 1 is the default relative path
	    // from McuFactory. The rows follow the same order as the chain in getAbsolutePath, so if
	    // two keys produce the same full path, the earlier row wins in both directions.
	    String[][] entries = {
	        {"STDRISCVGCC",       McuFactory.getDefaultToolChainPath("RISCV", "STDRISCVGCC")},
	        {"STDRISCVGCC15.2.0", McuFactory.getDefaultToolChainPath("RISCV", "STDRISCVGCC15.2.0")},
	        {"NUCLEIRISCVGCC",    McuFactory.getDefaultToolChainPath("NUCLEIRISCV", "NUCLEIRISCVGCC")},
	        {"NUCLEIGCC10.2.0",   McuFactory.getDefaultToolChainPath("NUCLEIRISCV", "NUCLEIGCC10.2.0")},
	        {"BuildTools",        McuFactory.getDefaultToolChainBuildToolPath("BuildTools")},
	        {"MAKE4.2.1",         McuFactory.getDefaultToolChainBuildToolPath("MAKE4.2.1")},
	    };

	    for (String[] entry : entries) {
	        String toolsPath = getToolsPath(entry[0]);
	        // 跳过空值和空字符串
	        if (toolsPath == null || toolsPath.isEmpty()) {
	            continue;
	        }
	        String fullPath = toolsPath + entry[1];
	        // The match uses isSamePath, which is more lenient than getAbsolutePath's exact
	        // equality. It ignores trailing slashes, and on Windows it also ignores case.
	        if (isSamePath(normalizedPath, fullPath)) {
	            return entry[1];
	        }
	    }

	    // With no match, the trimmed, forward-slash form of the input is returned.
	    // getAbsolutePath, by contrast, hands back its argument unchanged.
	    return normalizedPath;
	}

	/**
	 * Only trailing slashes are removed. Repeated slashes inside a path, as in "a//b" against
	 * "a/b", still make the paths differ. For example, "C:\T\x\" and "c:/t/x" compare equal on
	 * Windows but not on other systems.
	 */
	private static boolean isSamePath(String path1, String path2) {
	    // 1. 先统一把 / 和 \ 都换成 /
	    // 2. 去掉末尾所有多余的斜杠（处理 xxx/// 这种情况）
	    String p1 = path1.replace("\\", "/").replaceAll("/+$", "");
	    String p2 = path2.replace("\\", "/").replaceAll("/+$", "");
	    // --------------------------------------------------------
	    // 判断操作系统：Windows 不区分大小写，Linux/Mac 区分大小写
	    // --------------------------------------------------------
	    if (File.separatorChar == '\\') {
	        // 当前系统是 Windows → 忽略大小写比较
	        return p1.equalsIgnoreCase(p2);
	    } else {
	        // 当前系统是 Linux / macOS → 大小写必须完全对上
	        return p1.equals(p2);
	    }
	}
}
