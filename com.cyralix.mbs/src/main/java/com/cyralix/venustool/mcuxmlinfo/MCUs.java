package com.cyralix.venustool.mcuxmlinfo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * A part. Sizes are in KB; the ld sizes and addresses, when given, are what the linker script uses instead.
 */
public class MCUs implements IMcuTree {
	private final Element element;
	private final IMcuTree parent;

	public MCUs(Element element, IMcuTree parent) {
		this.element = element;
		this.parent = parent;
	}

	public Element getElement() {
		return element;
	}

	public IMcuTree getParent() {
		return parent;
	}

	public List<Object> getChildren() {
		return new ArrayList<Object>();
	}

	public String getFlashSize() {
		return element.getAttribute("flash");
	}

	public String getRamSize() {
		return element.getAttribute("ram");
	}

	public String getldRamSize() {
		return element.getAttribute("ldRam");
	}

	public String getRamAddress() {
		return element.getAttribute("ramAddress");
	}

	public String getLdRamAddress() {
		return element.getAttribute("ldRamAddress");
	}

	/**
	 * The symbols a project for the part defines.
	 */
	public List<String> getSymbols() {
		List<String> symbols = new ArrayList<String>();
		NodeList nodes = element.getElementsByTagName("symbol");
		for (int i = 0; i < nodes.getLength(); i++) {
			symbols.add(nodes.item(i).getTextContent());
		}
		return symbols;
	}

	/**
	 * The part's further memory regions by id, such as its TCM RAM, which fill $(<id>Origin) and
	 * $(<id>Length) of a linker-script template.
	 */
	public LinkedHashMap<String, LDParaInfo> getLDParas() {
		LinkedHashMap<String, LDParaInfo> paras = new LinkedHashMap<String, LDParaInfo>();
		NodeList nodes = element.getElementsByTagName("ldpara");
		for (int i = 0; i < nodes.getLength(); i++) {
			Element para = (Element) nodes.item(i);
			paras.put(para.getAttribute("id"), new LDParaInfo(para.getAttribute("origin"), para.getAttribute("size")));
		}
		return paras;
	}
}
