package com.dynatrace.diagnostics.sdk.memento.diff;

/**
 * Removes the children that a second selector selects from the selected elements.
 */
public class ElementRemove extends MementoChange {

	private final ElementSelector elementToRemoveSelector;

	public ElementRemove(ElementSelector selector, ElementSelector elementToRemoveSelector) {
		super(selector);
		this.elementToRemoveSelector = elementToRemoveSelector;
	}

	public ElementSelector getElementToRemoveSelector() {
		return elementToRemoveSelector;
	}
}
