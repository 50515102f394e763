/*
 * Holds one memento change naming the attribute key to drop from the selected elements; selector
 * and key are fixed at construction.
 */
package com.dynatrace.diagnostics.sdk.memento.diff;

/**
 * Removes an attribute from the selected elements.
 */
public class AttributeRemove extends MementoChange {

	private final String attributeKey;

	public AttributeRemove(ElementSelector selector, String attributeKey) {
		super(selector);
		this.attributeKey = attributeKey;
	}

	public String getAttributeKey() {
		return attributeKey;
	}
}
