package com.cyralix.venustool.mcuxmlinfo;

import com.cyralix.mbs.OptionBase;
import com.cyralix.venustool.baseinfo.MCUSeletorInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The MCU database: one file per MCU type (mcu_arm, mcu_riscv) with the parts as group, series and part, and
 * the default folders of the toolchains and build tools, relative to the IDE installation.
 */
public class McuFactory {
	private static final String[] MCU_TYPES = { "mcu_arm", "mcu_riscv" };
	private static final Map<String, Element> databases = new HashMap<String, Element>();
	private static final Map<String, List<Object>> trees = new HashMap<String, List<Object>>();

	private static synchronized Element getDatabase(String mcuType) {
		return databases.computeIfAbsent(mcuType.toLowerCase(), type -> {
			try {
				return DocumentBuilderFactory.newInstance().newDocumentBuilder()
						.parse(McuFactory.class.getResourceAsStream(type + ".xml")).getDocumentElement();
			} catch (Exception e) {
				throw new IllegalStateException("MCU database " + type, e);
			}
		});
	}

	private static List<Element> getEntries(String mcuType, String tag) {
		List<Element> entries = new ArrayList<Element>();
		NodeList nodes = getDatabase(mcuType).getElementsByTagName(tag);
		for (int i = 0; i < nodes.getLength(); i++) {
			entries.add((Element) nodes.item(i));
		}
		return entries;
	}

	/**
	 * The groups of the MCU type, each holding its series and their parts.
	 */
	public static synchronized List<Object> getMcuTree(String mcuType) {
		return trees.computeIfAbsent(mcuType.toLowerCase(), type -> {
			List<Object> groups = new ArrayList<Object>();
			getEntries(type, "group").forEach(group -> groups.add(new McuGroup(group)));
			return groups;
		});
	}

	/**
	 * The tree the part selector shows: every part of the type.
	 */
	public static List<Object> getHandlerMcuTree(String mcuType) {
		return getMcuTree(mcuType);
	}

	/**
	 * The firmware folder of a group of the type, with a closing separator, or "" for an unknown group.
	 */
	public static String getFirmwarePath(String mcuType, String groupName) {
		for (Object group : getMcuTree(mcuType)) {
			if (((McuGroup) group).getName().equalsIgnoreCase(groupName)) {
				return OptionBase.getToolsPath() + File.separator + ((McuGroup) group).getFirmware() + File.separator;
			}
		}
		return "";
	}

	private static Element getToolEntry(String tag, String core, String key) {
		for (String type : MCU_TYPES) {
			for (Element entry : getEntries(type, tag)) {
				if ((core == null || entry.getAttribute("core").equals(core))
						&& (key == null || entry.getAttribute("key").equals(key))) {
					return entry;
				}
			}
		}
		return null;
	}

	/**
	 * The default folder of the toolchain of a core ("RISCV", "NUCLEIRISCV") and GCC key, or "".
	 */
	public static String getDefaultToolChainPath(String core, String key) {
		Element entry = getToolEntry("toolchain", core, key);
		return entry == null ? "" : entry.getAttribute("path");
	}

	/**
	 * The default folder of a build tool, or "".
	 */
	public static String getDefaultToolChainBuildToolPath(String key) {
		Element entry = getToolEntry("buildtool", null, key);
		return entry == null ? "" : entry.getAttribute("path");
	}

	/**
	 * The command prefix of the toolchains of a core, such as "riscv-none-elf-", or "".
	 */
	public static String getToolChainPrefix(String core) {
		Element entry = getToolEntry("toolchain", core, null);
		return entry == null ? "" : entry.getAttribute("prefix");
	}

	/**
	 * The part with the number, looked up in the selector's tree (1) or the whole database (0), which hold
	 * the same parts. A part not in the database gives an info without a part.
	 */
	public static MCUSeletorInfo getSeletorInfoByPartNo(int fromSelectorTree, String partNo) {
		for (String type : MCU_TYPES) {
			List<Object> tree = fromSelectorTree == 1 ? getHandlerMcuTree(type) : getMcuTree(type);
			for (Object group : tree) {
				for (Object subgroup : ((McuGroup) group).getChildren()) {
					for (Object mcu : ((McuSubGroup) subgroup).getChildren()) {
						if (((MCUs) mcu).getName().equals(partNo)) {
							return new MCUSeletorInfo((MCUs) mcu);
						}
					}
				}
			}
		}
		return new MCUSeletorInfo(null);
	}
}
