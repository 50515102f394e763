/*
 * Holds one memento change that gives an attribute key a new value on the elements its selector
 * picks; selector, key and new value are fixed at construction.
 */
package com.dynatrace.diagnostics.sdk.memento.diff;

/**
 * Gives an attribute of the selected elements a new value.
 */
public class AttributeReplace extends MementoChange {

	private final String attributeKey;
	private final String newAttributeValue;

	public AttributeReplace(ElementSelector selector, String attributeKey, String newAttributeValue) {
		super(selector);
		this.attributeKey = attributeKey;
		this.newAttributeValue = newAttributeValue;
	}

	public String getAttributeKey() {
		return attributeKey;
	}

	public String getNewAttributeValue() {
		return newAttributeValue;
	}
}
