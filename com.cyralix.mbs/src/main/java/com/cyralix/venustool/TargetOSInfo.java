package com.cyralix.venustool;

import java.io.File;

import org.eclipse.core.runtime.Platform;

/**
 * The operating system the IDE runs on.
 */
public class TargetOSInfo {

	public static boolean isWindows() {
		return Platform.getOS().equals(Platform.OS_WIN32);
	}

	public static boolean isLinux() {
		return Platform.getOS().equals(Platform.OS_LINUX);
	}

	/**
	 * The separator of the entries of PATH: ";" on Windows, ":" elsewhere.
	 */
	public static String getSystemPathSeparator() {
		return File.pathSeparator;
	}
}
