package com.cyralix.venustool.mcuxmlinfo;

import java.util.List;

import org.w3c.dom.Element;

/**
 * A node of the MCU tree: a group, a series (subgroup) or a part.
 */
public interface IMcuTree {

	/**
	 * The entry of the MCU database the node was read from.
	 */
	Element getElement();

	IMcuTree getParent();

	List<Object> getChildren();

	default String getName() {
		return getElement().getAttribute("name");
	}

	default String getDescription() {
		return getElement().getAttribute("description");
	}
}
