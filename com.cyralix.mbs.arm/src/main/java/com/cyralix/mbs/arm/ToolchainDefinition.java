/*
 * Describes toolchains as a name plus a command prefix; the gcc, g++, objcopy, objdump, size and
 * ar command names are built by appending to that prefix, while make and rm stay unprefixed. A
 * static list acts as a registry and is filled once, in a static initializer, with a single GNU
 * ARM entry using the prefix "arm-none-eabi-". Callers find an entry's position by name and then
 * fetch the entry by index. Entries are mutable and shared through the registry, so a setter
 * called on a fetched entry changes what every later caller sees.
 */
package com.cyralix.mbs.arm;

import java.util.ArrayList;
import java.util.List;

/**
 * All the toolchain we supported will be defined here
 */
public class ToolchainDefinition {

	private String toolchainName;
	private String toolchainPrefix;
	private String CCommander;
	private String CPPCommander;
	private String objcopyCommander;
	private String objdumpCommander;
	private String sizeCommander;
	private String arCommander;
	private String makeCommander;
	private String rmCommander;

	/**
	 * The prefix is joined directly to each tool name, so "arm-none-eabi-" gives the C command
	 * "arm-none-eabi-gcc".
	 */
	public ToolchainDefinition(String name, String prefix) {
		this.toolchainName = name;
		this.toolchainPrefix = prefix;
		this.CCommander = toolchainPrefix + "gcc"; //$NON-NLS-1$
		this.CPPCommander = toolchainPrefix + "g++"; //$NON-NLS-1$
		this.objcopyCommander = toolchainPrefix + "objcopy"; //$NON-NLS-1$
		this.objdumpCommander = toolchainPrefix + "objdump"; //$NON-NLS-1$
		this.sizeCommander = toolchainPrefix + "size"; //$NON-NLS-1$
		this.arCommander = toolchainPrefix + "ar"; //$NON-NLS-1$

		// make and rm do not depend on the prefix, so updateToolchainPrefix leaves them as they
		// are.
		this.makeCommander = "make";
		this.rmCommander = "rm";

	}

	/**
	 * Add all the toolchain we supported
	 */
	private static List<ToolchainDefinition> toolchainList = new ArrayList<ToolchainDefinition>();

	public static final String GNU_TOOLS_FOR_ARM_EMBEDDED_PROCESSORS = "GNU Tools for ARM Embedded Processors"; //$NON-NLS-1$

	/**
	 * The default name is the name of the single registered entry, so getToolchainDefaultIndex
	 * finds index 0.
	 */
	public static final String DEFAULT_TOOLCHAIN_NAME = GNU_TOOLS_FOR_ARM_EMBEDDED_PROCESSORS;

	static {
		// This is the only entry registered, and the indices returned by the lookup methods refer
		// to this list order.
		toolchainList.add(new ToolchainDefinition(GNU_TOOLS_FOR_ARM_EMBEDDED_PROCESSORS, "arm-none-eabi-")); 

	}

	public String getToolchainName() {
		return toolchainName;
	}

	public void setToolchainName(String toolchainName) {
		this.toolchainName = toolchainName;
	}

	public String getToolchainPrefix() {
		return toolchainPrefix;
	}

	/**
	 * Changes only the stored prefix; the derived command names keep the old prefix until
	 * updateToolchainPrefix is called.
	 */
	public void setToolchainPrefix(String toolchainPrefix) {
		this.toolchainPrefix = toolchainPrefix;
	}
	/**
	 * Rebuilds the six prefixed command names from the new prefix, so "arm-none-eabi-" gives
	 * "arm-none-eabi-objcopy"; values set earlier through their own setters are overwritten.
	 */
	public void updateToolchainPrefix(String toolchainPrefix) {
		this.toolchainPrefix = toolchainPrefix;
		this.CCommander = toolchainPrefix + "gcc"; //$NON-NLS-1$
		this.CPPCommander = toolchainPrefix + "g++"; //$NON-NLS-1$
		this.objcopyCommander = toolchainPrefix + "objcopy"; //$NON-NLS-1$
		this.objdumpCommander = toolchainPrefix + "objdump"; //$NON-NLS-1$
		this.sizeCommander = toolchainPrefix + "size"; //$NON-NLS-1$
		this.arCommander = toolchainPrefix + "ar"; //$NON-NLS-1$
	}

	public String getArchiverCommander() {
		return arCommander;
	}

	public String getCCommander() {
		return CCommander;
	}

	public void setCCommander(String cCommander) {
		CCommander = cCommander;
	}

	public String getCPPCommander() {
		return CPPCommander;
	}

	public void setCPPCommander(String cppCommander) {
		CPPCommander = cppCommander;
	}

	public String getObjcopyCommander() {
		return objcopyCommander;
	}

	public void setObjcopyCommander(String objcopyCommander) {
		this.objcopyCommander = objcopyCommander;
	}

	public String getObjdumpCommander() {
		return objdumpCommander;
	}

	public void setObjdumpCommander(String objdumpCommander) {
		this.objdumpCommander = objdumpCommander;
	}

	public String getSizeCommander() {
		return sizeCommander;
	}

	public void setSizeCommander(String sizeCommander) {
		this.sizeCommander = sizeCommander;
	}

	public String getMakeCommander() {
		return makeCommander;
	}


	public void setMakeCommander(String makeCommander) {
		this.makeCommander = makeCommander;
	}


	public String getRmCommander() {
		return rmCommander;
	}


	public void setRmCommander(String rmCommander) {
		this.rmCommander = rmCommander;
	}

	/**
	 * Get the toolchain index in the toolchainList
	 */
	public static int getToolchainIndex(String targetToolchainName) {
		// A linear scan with exact, case-sensitive equals returns the first match's position; an
		// unknown name throws IndexOutOfBoundsException instead of returning -1.
		int index = 0;
		for (ToolchainDefinition temp : toolchainList) {
			if (temp.toolchainName.equals(targetToolchainName)) {
				return index;
			}
			index++;
		}
		throw new IndexOutOfBoundsException();
	}

	/**
	 * Get the default toolchain index
	 */
	public static int getToolchainDefaultIndex() {
		// The same scan, keyed on DEFAULT_TOOLCHAIN_NAME; with the single built-in entry it gives
		// 0.
		int index = 0;
		for (ToolchainDefinition temp : toolchainList) {
			if (temp.toolchainName.equals(DEFAULT_TOOLCHAIN_NAME)) {
				return index;
			}
			index++;
		}
		throw new IndexOutOfBoundsException();
	}

	public static ToolchainDefinition getToolchain(int index) {
		// An index outside 0 to size-1 throws IndexOutOfBoundsException from List.get.
		return toolchainList.get(index);
	}

	public static List<ToolchainDefinition> getToolchainList() {
		// Returns the live static list, so adding or removing entries through it changes the
		// registry for all callers.
		return toolchainList;
	}
}
