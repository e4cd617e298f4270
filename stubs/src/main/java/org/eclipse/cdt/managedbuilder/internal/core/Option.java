/* Stand-in for Eclipse CDT, which cannot be had here: an option read from plugin.xml, or its instance in a
 * configuration. What an instance does not set itself comes from its superclass. */
package org.eclipse.cdt.managedbuilder.internal.core;

import java.util.List;
import java.util.Map;

import org.eclipse.cdt.managedbuilder.core.BuildException;
import org.eclipse.cdt.managedbuilder.core.IHoldsOptions;
import org.eclipse.cdt.managedbuilder.core.IManagedOptionValueHandler;
import org.eclipse.cdt.managedbuilder.core.IOption;
import org.eclipse.cdt.managedbuilder.core.IOptionCategory;
import org.eclipse.cdt.managedbuilder.core.IOptionCommandGenerator;

public class Option implements IOption {
	/**
	 * The value type is the index of the valueType attribute in this list, so a valueType not
	 * listed here, such as libFiles or tree, gives -1 in this stub, while CDT's Option knows those
	 * as value types of their own.
	 */
	private static final List<String> TYPES = List.of("boolean", "enumerated", "string", "stringList", "includePath",
			"definedSymbols", "libs", "userObjs", "includeFiles", "libPaths");

	private final String id;
	private final HoldsOptions holder;
	private final Option superClass;
	private final Map<String, String> attributes;
	/** id, name, command and isDefault of each enumerated value */
	private List<String[]> enumValues;
	private IOptionCategory category;
	private IManagedOptionValueHandler valueHandler;
	private IOptionCommandGenerator commandGenerator;
	private Object value;

	public Option(String id, HoldsOptions holder, Option superClass, Map<String, String> attributes) {
		this.id = id;
		this.holder = holder;
		this.superClass = superClass;
		this.attributes = attributes;
	}

	Option(HoldsOptions holder, Option extension) {
		this(HoldsOptions.newId(extension.getId()), holder, extension, Map.of());
	}

	public String getId() {
		return id;
	}

	public String getBaseId() {
		return id.replaceFirst("\\.\\d+$", "");
	}

	public String getName() {
		return attribute("name");
	}

	public String attribute(String name) {
		String own = attributes.get(name);
		return own != null || superClass == null ? own : superClass.attribute(name);
	}

	public boolean isKindOf(String optionId) {
		return id.equals(optionId) || superClass != null && superClass.isKindOf(optionId);
	}

	public boolean derivesFrom(IOption option) {
		return this == option || superClass != null && superClass.derivesFrom(option);
	}

	public void setup(List<String[]> enumValues, IOptionCategory category, IManagedOptionValueHandler valueHandler,
			IOptionCommandGenerator commandGenerator) {
		this.enumValues = enumValues;
		this.category = category;
		this.valueHandler = valueHandler;
		this.commandGenerator = commandGenerator;
	}

	public List<String[]> getEnumValues() {
		return enumValues != null || superClass == null ? enumValues : superClass.getEnumValues();
	}

	public IOptionCategory getCategory() {
		return category != null || superClass == null ? category : superClass.getCategory();
	}

	public IManagedOptionValueHandler getValueHandler() {
		return valueHandler != null || superClass == null ? valueHandler : superClass.getValueHandler();
	}

	public IOptionCommandGenerator getCommandGenerator() {
		return commandGenerator != null || superClass == null ? commandGenerator : superClass.getCommandGenerator();
	}

	public int getValueType() {
		String type = attribute("valueType");
		return type == null ? STRING : TYPES.indexOf(type);
	}

	public boolean isList() {
		return getValueType() > STRING;
	}

	public Object getValue() {
		if (value != null) {
			return value;
		}
		if (superClass != null) {
			return superClass.getValue();
		}
		if (getValueType() == BOOLEAN) {
			return Boolean.FALSE;
		}
		if (getValueType() == ENUMERATED) {
			List<String[]> values = getEnumValues();
			return values.stream().filter(v -> "true".equals(v[3])).findFirst().orElse(values.get(0))[0];
		}
		// Lists are String arrays in this stub, while CDT's Option holds a list value as an
		// ArrayList of strings and makes the array only in getters such as getStringListValue.
		return isList() ? new String[0] : "";
	}

	public void setValue(Object value) {
		this.value = value;
	}

	/** Whether this instance holds a value of its own rather than its superclass's. */
	public boolean isSet() {
		return value != null;
	}

	/** Reads a value as plugin.xml and the project file write it: a list is one entry per line. */
	public Object parse(String text) {
		if (getValueType() == BOOLEAN) {
			return Boolean.valueOf(text);
		}
		if (isList()) {
			return text.isEmpty() ? new String[0] : text.split("\n");
		}
		return getValueType() == ENUMERATED ? enumId(text) : text;
	}

	public String format() {
		Object v = getValue();
		return v instanceof String[] ? String.join("\n", (String[]) v) : String.valueOf(v);
	}

	public String getStringValue() throws BuildException {
		if (getValueType() != STRING && getValueType() != ENUMERATED) {
			throw new BuildException(id + " holds no string");
		}
		return (String) getValue();
	}

	public boolean getBooleanValue() throws BuildException {
		if (getValueType() != BOOLEAN) {
			throw new BuildException(id + " is not a boolean option");
		}
		return (Boolean) getValue();
	}

	public String[] getStringListValue() throws BuildException {
		if (!isList()) {
			throw new BuildException(id + " is not a list option");
		}
		return (String[]) getValue();
	}

	private String[] list(int type) throws BuildException {
		if (getValueType() != type) {
			throw new BuildException(id + " is not a list of type " + TYPES.get(type));
		}
		return (String[]) getValue();
	}

	public String[] getIncludePaths() throws BuildException {
		return list(INCLUDE_PATH);
	}

	public String[] getDefinedSymbols() throws BuildException {
		return list(PREPROCESSOR_SYMBOLS);
	}

	public String[] getLibraryPaths() throws BuildException {
		return list(LIBRARY_PATHS);
	}

	public String getCommand() {
		return attribute("command");
	}

	public String getCommandFalse() {
		return attribute("commandFalse");
	}

	public String getEnumCommand(String enumId) throws BuildException {
		if (getValueType() != ENUMERATED) {
			throw new BuildException(id + " is not enumerated");
		}
		return getEnumValues().stream().filter(v -> v[0].equals(enumId)).map(v -> v[2]).findFirst().orElse("");
	}

	/** The id of the enumerated value whose id is text or ends in "." and text; else text. */
	private String enumId(String text) {
		return getEnumValues().stream().map(v -> v[0]).filter(v -> v.equals(text) || v.endsWith("." + text))
				.findFirst().orElse(text);
	}

	public IOption getSuperClass() {
		return superClass;
	}

	public IHoldsOptions getOptionHolder() {
		return holder;
	}

	@Override
	public String toString() {
		return id;
	}
}
