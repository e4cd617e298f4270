package com.cyralix.venustool;

import com.cyralix.venustool.baseinfo.MCUSeletorInfo;

/**
 * The part last chosen on the Target tab, which the linker-script update fills its template from.
 */
public class GlobalSelectInfo {
	private static final GlobalSelectInfo instance = new GlobalSelectInfo();

	private MCUSeletorInfo mcuSeletorInfo;

	public static GlobalSelectInfo getInstance() {
		return instance;
	}

	public MCUSeletorInfo getMcuSeletorInfo() {
		return mcuSeletorInfo;
	}

	public void setMcuSeletorInfo(MCUSeletorInfo mcuSeletorInfo) {
		this.mcuSeletorInfo = mcuSeletorInfo;
	}
}
