package com.cyralix.venustool.mcuxmlinfo;

/**
 * A memory region of a part for its linker script.
 */
public class LDParaInfo {
	private final String origin;
	private final String size;

	public LDParaInfo(String origin, String size) {
		this.origin = origin;
		this.size = size;
	}

	public String getOrigin() {
		return origin;
	}

	public String getSize() {
		return size;
	}
}
