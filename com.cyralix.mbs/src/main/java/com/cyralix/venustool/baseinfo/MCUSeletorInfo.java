package com.cyralix.venustool.baseinfo;

import com.cyralix.venustool.mcuxmlinfo.MCUs;
import com.cyralix.venustool.mcuxmlinfo.McuSubGroup;

/**
 * A part of the MCU database, as the selector found it; the part is null when it is not in the database.
 */
public class MCUSeletorInfo {
	private final MCUs mcuObj;

	public MCUSeletorInfo(MCUs mcuObj) {
		this.mcuObj = mcuObj;
	}

	public MCUs getMcuObj() {
		return mcuObj;
	}

	/**
	 * The key of the GCC the part's series is built with, or "" when the series names none.
	 */
	public String getGCCVersion() {
		return mcuObj == null ? "" : ((McuSubGroup) mcuObj.getParent()).getGCCVersion();
	}
}
