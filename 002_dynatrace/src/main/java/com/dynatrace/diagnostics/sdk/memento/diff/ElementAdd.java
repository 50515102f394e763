package com.dynatrace.diagnostics.sdk.memento.diff;

import com.dynatrace.diagnostics.sdk.memento.MementoInterface;

/**
 * Adds an element as child of the selected elements.
 */
public class ElementAdd extends MementoChange {

	private final MementoInterface elementToAdd;

	public ElementAdd(ElementSelector selector, MementoInterface elementToAdd) {
		super(selector);
		this.elementToAdd = elementToAdd;
	}

	public MementoInterface getElementToAdd() {
		return elementToAdd;
	}
}
