package com.cyralix.venustool.mcuxmlinfo;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * A family of parts, such as GD32F10x; its firmware folder holds the family's linker-script template.
 */
public class McuGroup implements IMcuTree {
	private final Element element;
	private final List<Object> children = new ArrayList<Object>();

	public McuGroup(Element element) {
		this.element = element;
		NodeList subgroups = element.getElementsByTagName("subgroup");
		for (int i = 0; i < subgroups.getLength(); i++) {
			children.add(new McuSubGroup((Element) subgroups.item(i), this));
		}
	}

	public Element getElement() {
		return element;
	}

	public IMcuTree getParent() {
		return null;
	}

	public List<Object> getChildren() {
		return children;
	}

	/**
	 * The family's firmware folder, relative to the IDE installation.
	 */
	public String getFirmware() {
		return element.getAttribute("firmware");
	}
}
