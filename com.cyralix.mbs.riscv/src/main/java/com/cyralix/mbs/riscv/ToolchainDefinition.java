/*
 * Describes a GCC cross toolchain by a display name and a command prefix. The gcc, g++, objcopy,
 * objdump, size and ar command names are derived by prefixing them, while make and rm stay
 * unprefixed. A static registry holds the known definitions and is searched by name to give an
 * index, which getToolchain turns back into a definition.
 */
package com.cyralix.mbs.riscv;

import java.util.ArrayList;
import java.util.List;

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

	public ToolchainDefinition(String name, String prefix) {
		toolchainName = name;
		toolchainPrefix = prefix;
		// For example, the prefix riscv-none-elf- yields riscv-none-elf-gcc and
		// riscv-none-elf-size.
		CCommander = this.toolchainPrefix + "gcc";
		CPPCommander = this.toolchainPrefix + "g++";
		objcopyCommander = this.toolchainPrefix + "objcopy";
		objdumpCommander = this.toolchainPrefix + "objdump";
		sizeCommander = this.toolchainPrefix + "size";
		arCommander = this.toolchainPrefix + "ar";
		makeCommander = "make";
		rmCommander = "rm";
	}

	/**
	 * Declared before the static block, so the list already exists when that block runs; static
	 * initializers run in textual order.
	 */
	private static List<ToolchainDefinition> toolchainList = new ArrayList<>();	
	
	public final static String GME_RISCV_GCC = "GNU MCU RISC-V GCC";
	public final static String DEFAULT_TOOLCHAIN_NAME = GME_RISCV_GCC;
	public final static String NUCLEI_RISCV_GCC = "MCU RISC-V GCC";

	static {
		// Registration order sets the indices: the default toolchain is index 0 and the other is
		// index 1.
		toolchainList.add(new ToolchainDefinition(GME_RISCV_GCC,"riscv-none-elf-"));
		toolchainList.add(new ToolchainDefinition(NUCLEI_RISCV_GCC,"riscv-nuclei-elf-"));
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
	 * Changes only the stored prefix; the command names keep the old one, and
	 * updateToolchainPrefix re-derives them.
	 */
	public void setToolchainPrefix(String toolchainPrefix) {
		this.toolchainPrefix = toolchainPrefix;
	}

	/**
	 * Leaves make and rm unchanged because they carry no prefix.
	 */
	public void updateToolchainPrefix(String toolchainPrefix) {
		this.toolchainPrefix = toolchainPrefix;
		CCommander = this.toolchainPrefix + "gcc";
		CPPCommander = this.toolchainPrefix + "g++";
		objcopyCommander = this.toolchainPrefix + "objcopy";
		objdumpCommander = this.toolchainPrefix + "objdump";
		sizeCommander = this.toolchainPrefix + "size";
		arCommander = this.toolchainPrefix + "ar";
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
	 * Linear search by exact name; an unknown or null name reaches the end and throws
	 * IndexOutOfBoundsException instead of returning a sentinel.
	 */
	public static int getToolchainIndex(String targetToolchainName) {
		int index = 0;
		for(ToolchainDefinition temp:toolchainList)
		{
			if (temp.toolchainName.equals(targetToolchainName))
			{
				return index;				
			}
			index++;
		}
		throw new IndexOutOfBoundsException();		
	}
	
	/**
	 * With the current registration order this returns 0.
	 */
	public static int getToolchainDefaultIndex() {
		int index = 0;
		for(ToolchainDefinition temp:toolchainList)
		{
			if (temp.toolchainName.equals(DEFAULT_TOOLCHAIN_NAME))
			{
				return index;				
			}
			index++;
		}
		throw new IndexOutOfBoundsException();		
	}

	/**
	 * An index outside the list makes List.get throw IndexOutOfBoundsException.
	 */
	public static ToolchainDefinition getToolchain(int index)
	{
		return toolchainList.get(index);
	}

	/**
	 * Returns the shared static list itself, so entries added or removed through it change every
	 * later lookup.
	 */
	public static List<ToolchainDefinition> getToolchainList() {
		return toolchainList;
	}

}
