package com.cyralix.venustool.mcuxmlinfo;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * A series of parts that share a core and a toolchain, such as GD32F103.
 */
public class McuSubGroup implements IMcuTree {
	private final Element element;
	private final IMcuTree parent;
	private final List<Object> children = new ArrayList<Object>();

	public McuSubGroup(Element element, IMcuTree parent) {
		this.element = element;
		this.parent = parent;
		NodeList mcus = element.getElementsByTagName("mcu");
		for (int i = 0; i < mcus.getLength(); i++) {
			children.add(new MCUs((Element) mcus.item(i), this));
		}
	}

	public Element getElement() {
		return element;
	}

	public IMcuTree getParent() {
		return parent;
	}

	public List<Object> getChildren() {
		return children;
	}

	/**
	 * The id of the ARM family option's value for the series' core.
	 */
	public String getCPUCore() {
		return element.getAttribute("core");
	}

	/**
	 * The folder of a toolchain the series needs instead of the configured one, or "".
	 */
	public String getToolChainPath() {
		return element.getAttribute("toolChainPath");
	}

	/**
	 * The key of the GCC the series is built with, or "".
	 */
	public String getGCCVersion() {
		return element.getAttribute("gccVersion");
	}
}
