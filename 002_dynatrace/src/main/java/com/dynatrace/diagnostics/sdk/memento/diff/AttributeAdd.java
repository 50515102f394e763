/*
 * Holds one memento change that adds an attribute key with its value to the elements its selector
 * picks; selector, key and value are fixed at construction.
 */
package com.dynatrace.diagnostics.sdk.memento.diff;

/**
 * Adds an attribute to the selected elements.
 */
public class AttributeAdd extends MementoChange {

	private final String attributeKey;
	private final String attributeValue;

	public AttributeAdd(ElementSelector selector, String attributeKey, String attributeValue) {
		super(selector);
		this.attributeKey = attributeKey;
		this.attributeValue = attributeValue;
	}

	public String getAttributeKey() {
		return attributeKey;
	}

	public String getAttributeValue() {
		return attributeValue;
	}
}
