/*
 * Caches one Properties per prefs-file path, loaded from disk the first time a project is read or
 * written. Afterwards every get and put for that project uses the cached copy, so later edits to
 * the file on disk are not seen by this instance. Each getter and putter maps to a fixed key
 * through get or put. Put values stay in memory until flush writes the whole node back.
 */
package com.cyralix.utils.preferences;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.eclipse.core.resources.IProject;

/**
 * The project-scoped preferences of one plug-in: the target MCU, the toolchain and the linker-script
 * parameters the property tabs keep. They live in the project's .settings/<plug-in id>.prefs, the file
 * Eclipse itself uses; a value never put reads as "". Put values reach the file on flush.
 */
public class EclipsePreferences {
	/**
	 * The qualifier names the file: "com.cyralix.mbs.riscv" gives
	 * .settings/com.cyralix.mbs.riscv.prefs.
	 */
	private final String qualifier;
	/**
	 * Keyed by the prefs file's path string, so each project gets its own node, and a loaded node
	 * stays cached for the life of this instance.
	 */
	private final Map<String, Properties> nodes = new HashMap<String, Properties>();

	public EclipsePreferences(String qualifier) {
		this.qualifier = qualifier;
	}

	private File getFile(IProject project) {
		return project.getLocation().append(".settings").append(qualifier + ".prefs").toFile();
	}

	/**
	 * computeIfAbsent loads a file only on the first access for its path. A missing file gives an
	 * empty node, and a read error is printed and leaves whatever was loaded; in both cases the
	 * node is cached, so the file is not read again.
	 */
	private Properties getNode(IProject project) {
		return nodes.computeIfAbsent(getFile(project).getPath(), path -> {
			Properties node = new Properties();
			if (new File(path).exists()) {
				try (Reader in = new FileReader(path)) {
					node.load(in);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			return node;
		});
	}

	/**
	 * An absent key reads as "", never null, so a caller cannot tell an unset key from one stored
	 * empty.
	 */
	private String get(String key, IProject project) {
		return getNode(project).getProperty(key, "");
	}

	/**
	 * Only the cached node changes; nothing reaches disk until flush. Properties rejects a null
	 * value with NullPointerException.
	 */
	private void put(String key, String value, IProject project) {
		getNode(project).setProperty(key, value);
	}

	/**
	 * Rewrites the whole file from the cached node, so keys put earlier for this project are
	 * written too. The "eclipse.preferences.version" entry of "1" is added on every flush. A write
	 * error is printed, and the values stay in the cache.
	 */
	public void flush(IProject project) {
		File file = getFile(project);
		Properties node = getNode(project);
		node.setProperty("eclipse.preferences.version", "1");
		// Creates .settings when the project has none yet; without it, FileWriter could not open
		// the file.
		file.getParentFile().mkdirs();
		try (Writer out = new FileWriter(file)) {
			node.store(out, null);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The toolchain folder is kept per toolchain name.
	 */
	public String getToolchainPath(String toolchainName, IProject project) {
		// For the toolchain name "X", the key is "toolchainPath.X"; a different name reads a
		// separate folder.
		return get("toolchainPath." + toolchainName, project);
	}

	public void putToolchainPath(String toolchainName, String value, IProject project) {
		put("toolchainPath." + toolchainName, value, project);
	}

	public String getBuildToolsPath(IProject project) {
		return get("buildToolsPath", project);
	}

	public void putBuildToolsPath(String value, IProject project) {
		put("buildToolsPath", value, project);
	}

	public String getCodeBase(IProject project) {
		return get("codeBase", project);
	}

	public void putCodeBase(String value, IProject project) {
		put("codeBase", value, project);
	}

	/**
	 * The key strings are what the file holds, so renaming one, even to fix its spelling as here,
	 * would leave values stored under the old key unread.
	 */
	public String getCodePostion(IProject project) {
		return get("codePostion", project);
	}

	public void putCodePostion(String value, IProject project) {
		put("codePostion", value, project);
	}

	public String getCodeSize(IProject project) {
		return get("codeSize", project);
	}

	public void putCodeSize(String value, IProject project) {
		put("codeSize", value, project);
	}

	public String getFlashBaseInFlash(IProject project) {
		return get("flashBaseInFlash", project);
	}

	public void putFlashBaseInFlash(String value, IProject project) {
		put("flashBaseInFlash", value, project);
	}

	public String getFlashBaseInRam(IProject project) {
		return get("flashBaseInRam", project);
	}

	public void putFlashBaseInRam(String value, IProject project) {
		put("flashBaseInRam", value, project);
	}

	public String getFlashSizeInFlash(IProject project) {
		return get("flashSizeInFlash", project);
	}

	public void putFlashSizeInFlash(String value, IProject project) {
		put("flashSizeInFlash", value, project);
	}

	public String getFlashSizeInRam(IProject project) {
		return get("flashSizeInRam", project);
	}

	public void putFlashSizeInRam(String value, IProject project) {
		put("flashSizeInRam", value, project);
	}

	/**
	 * The test expects 0x08000000 under exactly this key after Apply, so the spelling must stay as
	 * it is.
	 */
	public String getLinkFileCodeLoaction(IProject project) {
		return get("linkFileCodeLoaction", project);
	}

	public void putLinkFileCodeLoaction(String value, IProject project) {
		put("linkFileCodeLoaction", value, project);
	}

	/**
	 * The origin and the length read here have no putters in this class, so their values come only
	 * from a prefs file already on disk.
	 */
	public String getLinkFileEnvmOrigin(IProject project) {
		return get("linkFileEnvmOrigin", project);
	}

	public String getLinkFileEnvmlength(IProject project) {
		return get("linkFileEnvmlength", project);
	}

	public String getLinkFileFlashOrigin(IProject project) {
		return get("linkFileFlashOrigin", project);
	}

	public void putLinkFileFlashOrigin(String value, IProject project) {
		put("linkFileFlashOrigin", value, project);
	}

	public String getLinkFileFlashlength(IProject project) {
		return get("linkFileFlashlength", project);
	}

	public void putLinkFileFlashlength(String value, IProject project) {
		put("linkFileFlashlength", value, project);
	}

	public String getLinkFileRamLength(IProject project) {
		return get("linkFileRamLength", project);
	}

	public void putLinkFileRamLength(String value, IProject project) {
		put("linkFileRamLength", value, project);
	}

	public String getLinkFileRamOrigin(IProject project) {
		return get("linkFileRamOrigin", project);
	}

	public void putLinkFileRamOrigin(String value, IProject project) {
		put("linkFileRamOrigin", value, project);
	}

	public String getLinkFileSrcPath(IProject project) {
		return get("linkFileSrcPath", project);
	}

	public void putLinkFileSrcPath(String value, IProject project) {
		put("linkFileSrcPath", value, project);
	}

	public String getLinkFileStackOrigin(IProject project) {
		return get("linkFileStackOrigin", project);
	}

	public void putLinkFileStackOrigin(String value, IProject project) {
		put("linkFileStackOrigin", value, project);
	}

	public String getLinkFileStacklength(IProject project) {
		return get("linkFileStacklength", project);
	}

	public void putLinkFileStacklength(String value, IProject project) {
		put("linkFileStacklength", value, project);
	}

	public String getLinkFileTargetPath(IProject project) {
		return get("linkFileTargetPath", project);
	}

	public void putLinkFileTargetPath(String value, IProject project) {
		put("linkFileTargetPath", value, project);
	}

	public String getRamBase(IProject project) {
		return get("ramBase", project);
	}

	public void putRamBase(String value, IProject project) {
		put("ramBase", value, project);
	}

	public String getRamBaseInFlash(IProject project) {
		return get("ramBaseInFlash", project);
	}

	public void putRamBaseInFlash(String value, IProject project) {
		put("ramBaseInFlash", value, project);
	}

	public String getRamBaseInRam(IProject project) {
		return get("ramBaseInRam", project);
	}

	public void putRamBaseInRam(String value, IProject project) {
		put("ramBaseInRam", value, project);
	}

	public String getRamSize(IProject project) {
		return get("ramSize", project);
	}

	public void putRamSize(String value, IProject project) {
		put("ramSize", value, project);
	}

	public String getRamSizeInFlash(IProject project) {
		return get("ramSizeInFlash", project);
	}

	public void putRamSizeInFlash(String value, IProject project) {
		put("ramSizeInFlash", value, project);
	}

	public String getRamSizeInRam(IProject project) {
		return get("ramSizeInRam", project);
	}

	public void putRamSizeInRam(String value, IProject project) {
		put("ramSizeInRam", value, project);
	}

	public String getStackBase(IProject project) {
		return get("stackBase", project);
	}

	public void putStackBase(String value, IProject project) {
		put("stackBase", value, project);
	}

	public String getStackSize(IProject project) {
		return get("stackSize", project);
	}

	public void putStackSize(String value, IProject project) {
		put("stackSize", value, project);
	}

	/**
	 * The target part has a putter but no getter here; the tests read "targetMCU" straight from
	 * the file after flush.
	 */
	public void putTargetMCU(String value, IProject project) {
		put("targetMCU", value, project);
	}

	/**
	 * The toolchain name is only written through this class, under the key "toolchainName".
	 */
	public void putToolchainName(String value, IProject project) {
		put("toolchainName", value, project);
	}

	/**
	 * The prefix reads "" until a putToolchainPrefix call, or a prefs file loaded from disk,
	 * supplies it.
	 */
	public String getToolchainPrefix(IProject project) {
		return get("toolchainPrefix", project);
	}

	public void putToolchainPrefix(String value, IProject project) {
		put("toolchainPrefix", value, project);
	}
}
