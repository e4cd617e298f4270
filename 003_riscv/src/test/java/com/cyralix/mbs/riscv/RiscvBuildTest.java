package com.cyralix.mbs.riscv;

import java.io.File;

import stubs.host.ManagedBuildJobs;

public class RiscvBuildTest extends ManagedBuildJobs {

	protected String arch() {
		return "riscv";
	}

	protected String defaultPath() {
		String install = new File(System.getProperty("osgi.install.area")).getAbsolutePath();
		return install + "/Tools/BuildTools/bin:" + install + "/Tools/xpack-riscv-none-elf-gcc/15.2.0-1/bin";
	}
}
