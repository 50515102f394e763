package com.dynatrace.diagnostics.client.domain.configuration.application.measure.measurepicker;

import com.dynatrace.diagnostics.sdk.types.ItemType;

/**
 * An entry of the measure picker that is no measure itself: an item (a monitor's id, a measure,
 * an incident rule, a session id) and the type that tells what the item is.
 */
public class ItemEntry {

	private final Object item;

	private final ItemType itemType;

	public ItemEntry(Object item, ItemType itemType) {
		this.item = item;
		this.itemType = itemType;
	}

	public Object getItem() {
		return item;
	}

	public ItemType getItemType() {
		return itemType;
	}
}
