package com.dynatrace.diagnostics.sdk.ui.components.dropdown.item;

/** Base of the rows of a dropdown. */
abstract class AbstractDropdownItemComponent<T> implements IDropdownItemComponent<T> {

	protected AbstractDropdownItemComponent() {
	}
}
