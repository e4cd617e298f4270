/* Stand-in for Eclipse CDT, which cannot be had here: what toolchains and tools share. An element read
 * from plugin.xml is an extension; a configuration holds instances, whose superclass is the extension. */
package org.eclipse.cdt.managedbuilder.internal.core;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiPredicate;

import org.eclipse.cdt.managedbuilder.core.IHoldsOptions;
import org.eclipse.cdt.managedbuilder.core.IOption;

public abstract class HoldsOptions implements IHoldsOptions {
	private static int counter = 0;

	private final String id;
	private final HoldsOptions superClass;
	private final Map<String, String> attributes;
	protected final List<Option> options = new ArrayList<>();

	protected HoldsOptions(String id, HoldsOptions superClass, Map<String, String> attributes) {
		this.id = id;
		this.superClass = superClass;
		this.attributes = attributes;
	}

	/** An instance of extension: every option of the extension is copied into it. */
	protected HoldsOptions(HoldsOptions extension) {
		this(newId(extension.getId()), extension, new HashMap<>());
		for (Option option : extension.allOptions()) {
			options.add(new Option(this, option));
		}
	}

	static String newId(String baseId) {
		return baseId + "." + (++counter);
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return attribute("name");
	}

	public String getBaseId() {
		return id.replaceFirst("\\.\\d+$", "");
	}

	public HoldsOptions getSuperClass() {
		return superClass;
	}

	/** A plugin.xml attribute of this element, or of the nearest superclass that has it. */
	public String attribute(String name) {
		String value = attributes.get(name);
		return value != null || superClass == null ? value : superClass.attribute(name);
	}

	public void putAttribute(String name, String value) {
		attributes.put(name, value);
	}

	public void addOption(Option option) {
		options.add(option);
	}

	/** The inherited elements, each replaced by an own element that derives from it, then the other own ones. */
	static <T> List<T> inherit(List<T> inherited, List<T> own, BiPredicate<T, T> derives) {
		List<T> all = new ArrayList<>();
		for (T element : inherited) {
			all.add(own.stream().filter(o -> derives.test(o, element)).findFirst().orElse(element));
		}
		own.stream().filter(o -> !all.contains(o)).forEach(all::add);
		return all;
	}

	public List<Option> allOptions() {
		return inherit(superClass == null ? List.of() : superClass.allOptions(), options, Option::derivesFrom);
	}

	public boolean isKindOf(String baseId) {
		return id.equals(baseId) || superClass != null && superClass.isKindOf(baseId);
	}

	public boolean derivesFrom(HoldsOptions other) {
		return this == other || superClass != null && superClass.derivesFrom(other);
	}

	public IOption[] getOptions() {
		return allOptions().toArray(new IOption[0]);
	}

	public IOption getOptionById(String optionId) {
		for (Option option : options) {
			if (option.getId().equals(optionId)) {
				return option;
			}
		}
		return superClass == null ? null : superClass.getOptionById(optionId);
	}

	public IOption getOptionBySuperClassId(String optionId) {
		return allOptions().stream().filter(o -> o.isKindOf(optionId)).findFirst().orElse(null);
	}

	public IOption getOptionToSet(IOption option, boolean adjustExtension) {
		return allOptions().stream().filter(o -> o.derivesFrom(option)).findFirst().orElse(null);
	}

	@Override
	public String toString() {
		return getName();
	}
}
