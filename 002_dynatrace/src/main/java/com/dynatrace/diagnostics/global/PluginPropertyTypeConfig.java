package com.dynatrace.diagnostics.global;

import com.dynatrace.diagnostics.sdk.memento.AbstractStatefulObject;
import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The declaration of one property of a plugin type: key, label, description, value type, default
 * and current value (both as text), how it may be edited and when it is shown. Two declarations
 * are equal if their keys are equal.
 * <br>
 * The type id is the lower-case name of the value type's class without the ending "Type"
 * (a StringType gives "string", a ListType "list").
 */
public class PluginPropertyTypeConfig extends AbstractStatefulObject {

	public static final String MEMENTO_TYPE_ID = "pluginpropertytype";

	private static final String KEY_KEY = "key";
	private static final String LABEL_KEY = "label";
	private static final String DESCRIPTION_KEY = "description";
	private static final String TYPE_KEY = "type";
	private static final String VALUE_KEY = "value";
	private static final String DEFAULT_KEY = "default";
	private static final String INPUT_STATE_KEY = "inputstate";
	private static final String ORDER_KEY = "order";
	private static final String VISIBILITY_KEY = "visibility";
	private static final String VISIBILITY_PROPERTY_KEY = "property";
	private static final String VISIBILITY_VALUE_KEY = "value";

	/** how a property may be edited */
	public enum InputStateType {
		edit, read, hidden
	}

	private String key;
	private String label;
	private String description;
	private String typeId;
	/** the value type the property was declared with (a type of sdk.types); not saved */
	private Object valueType;
	private String value;
	private String defaultValue;
	private InputStateType inputState = InputStateType.edit;
	private int displayOrderNumber;
	/** key of another property -> the values of it for which this property is shown */
	private Map<String, Set<String>> visibility = new HashMap<String, Set<String>>();

	public PluginPropertyTypeConfig() {
	}

	public PluginPropertyTypeConfig(String key, Object valueType) {
		this(key, key, null, valueType);
	}

	public PluginPropertyTypeConfig(String key, String label, String description, Object valueType) {
		this.key = key;
		this.label = label;
		this.description = description;
		setValueType(valueType);
	}

	static String typeIdOf(Object valueType) {
		String name = valueType.getClass().getSimpleName();
		if (name.endsWith("Type")) {
			name = name.substring(0, name.length() - 4);
		}
		return name.toLowerCase();
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getTypeId() {
		return typeId;
	}

	public void setType(String typeId) {
		this.typeId = typeId;
	}

	public Object getValueType() {
		return valueType;
	}

	public void setValueType(Object valueType) {
		this.valueType = valueType;
		if (valueType != null) {
			typeId = typeIdOf(valueType);
		}
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getDefaultValue() {
		return defaultValue;
	}

	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}

	public InputStateType getInputState() {
		return inputState;
	}

	public void setInputState(InputStateType inputState) {
		this.inputState = inputState;
	}

	public int getDisplayOrderNumber() {
		return displayOrderNumber;
	}

	public void setDisplayOrderNumber(int displayOrderNumber) {
		this.displayOrderNumber = displayOrderNumber;
	}

	/**
	 * @return the visibility rules, the map itself: the property is shown while each named
	 *         property has one of the values given for it
	 */
	public Map<String, Set<String>> getVisibility() {
		return visibility;
	}

	public boolean isAlwaysVisible() {
		return visibility.isEmpty();
	}

	/**
	 * @return <code>true</code> if a value of the other property fits this property
	 */
	public boolean isTypeCompatible(PluginPropertyTypeConfig other) {
		return other != null && typeId != null && typeId.equals(other.typeId);
	}

	/**
	 * @return whether the text is a value of this property's type: "true" or "false" for a
	 *         boolean, a number for long and double; any text for other types
	 */
	public boolean checkValue(String text) {
		if (text == null || typeId == null) {
			return false;
		}
		try {
			if ("boolean".equals(typeId)) {
				return "true".equals(text) || "false".equals(text);
			} else if ("long".equals(typeId)) {
				Long.parseLong(text.trim());
			} else if ("double".equals(typeId)) {
				Double.parseDouble(text.trim());
			}
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/**
	 * @return the instance of this property: its value, or the default value if none is set
	 */
	public PluginPropertyInstanceConfig createInstance() {
		return new PluginPropertyInstanceConfig(key, typeId, value != null ? value : defaultValue);
	}

	@Override
	public String getMementoTypeId() {
		return MEMENTO_TYPE_ID;
	}

	@Override
	public void saveState(MementoInterface memento, MementoCacheInterface cache) {
		memento.putString(KEY_KEY, key);
		memento.putString(LABEL_KEY, label);
		memento.putString(DESCRIPTION_KEY, description);
		memento.putString(TYPE_KEY, typeId);
		memento.putString(VALUE_KEY, value);
		memento.putString(DEFAULT_KEY, defaultValue);
		memento.putString(INPUT_STATE_KEY, inputState.name());
		memento.putInteger(ORDER_KEY, displayOrderNumber);
		for (Map.Entry<String, Set<String>> rule : visibility.entrySet()) {
			for (String ruleValue : rule.getValue()) {
				MementoInterface child = memento.createChild(VISIBILITY_KEY);
				child.putString(VISIBILITY_PROPERTY_KEY, rule.getKey());
				child.putString(VISIBILITY_VALUE_KEY, ruleValue);
			}
		}
	}

	@Override
	protected void restoreValidatedState(MementoInterface memento, StatefulObjectCacheInterface cache) {
		key = memento.getString(KEY_KEY, key);
		label = memento.getString(LABEL_KEY, label);
		description = memento.getString(DESCRIPTION_KEY, description);
		typeId = memento.getString(TYPE_KEY, typeId);
		value = memento.getString(VALUE_KEY, value);
		defaultValue = memento.getString(DEFAULT_KEY, defaultValue);
		inputState = InputStateType.valueOf(memento.getString(INPUT_STATE_KEY, inputState.name()));
		displayOrderNumber = memento.getInteger(ORDER_KEY, displayOrderNumber);
		MementoInterface[] rules = memento.getChildren(VISIBILITY_KEY);
		if (rules != null && rules.length > 0) {
			visibility = new HashMap<String, Set<String>>();
			for (MementoInterface rule : rules) {
				String property = rule.getString(VISIBILITY_PROPERTY_KEY, null);
				Set<String> values = visibility.get(property);
				if (values == null) {
					values = new HashSet<String>();
					visibility.put(property, values);
				}
				values.add(rule.getString(VISIBILITY_VALUE_KEY, null));
			}
		}
	}

	@Override
	public PluginPropertyTypeConfig clone() {
		PluginPropertyTypeConfig clone = (PluginPropertyTypeConfig) super.clone();
		clone.visibility = new HashMap<String, Set<String>>();
		for (Map.Entry<String, Set<String>> rule : visibility.entrySet()) {
			clone.visibility.put(rule.getKey(), new HashSet<String>(rule.getValue()));
		}
		return clone;
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof PluginPropertyTypeConfig && java.util.Objects.equals(key, ((PluginPropertyTypeConfig) obj).key);
	}

	@Override
	public int hashCode() {
		return key == null ? 0 : key.hashCode();
	}

	@Override
	public String toString() {
		return key;
	}

}
