package com.dynatrace.diagnostics.sdk.memento.diff;

/**
 * One change of a memento, applied to the elements its selector selects.
 */
public abstract class MementoChange {

	private final ElementSelector selector;

	protected MementoChange(ElementSelector selector) {
		this.selector = selector;
	}

	public ElementSelector getSelector() {
		return selector;
	}
}
