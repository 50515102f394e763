package com.dynatrace.diagnostics.sdk.types;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The value type of a plugin property chosen from a list. Each shown item may stand for a key
 * that is stored instead of the item's text.
 */
public class ListType extends AbstractValueType<String> {

	private List<String> items;
	private Map<String, String> itemKeyMap;
	/** the default chosen after the type was made; null while none was chosen */
	private String defaultItem;

	public ListType() {
		this(null, null, new ArrayList<String>(), new HashMap<String, String>());
	}

	public ListType(String value, String defaultValue, List<String> items, Map<String, String> itemKeyMap) {
		super(value, defaultValue);
		this.items = items;
		this.itemKeyMap = itemKeyMap == null ? new HashMap<String, String>() : itemKeyMap;
	}

	public List<String> getItems() {
		return items;
	}

	public void setItems(List<String> items) {
		this.items = items;
	}

	/** item text to the key stored for it */
	public Map<String, String> getItemKeyMap() {
		return itemKeyMap;
	}

	/** Makes the item the default of the list. */
	public void setDefaultItem(String defaultItem) {
		this.defaultItem = defaultItem;
	}

	@Override
	public String getDefaultValue() {
		return defaultItem != null ? defaultItem : super.getDefaultValue();
	}
}
