/*
 * A dropdown row that carries a DropdownItem; its listeners receive the component itself and read
 * the data through getItem.
 */
package com.dynatrace.diagnostics.sdk.ui.components.dropdown.item;

import com.dynatrace.diagnostics.sdk.ui.components.dropdown.DropdownItem;

public interface IDropdownItemDataComponent<T> extends IDropdownItemComponent<T> {

	public DropdownItem<T> getItem();

	public interface Listener<U> {

		public void hovered(IDropdownItemDataComponent<U> component);

		public void selected(IDropdownItemDataComponent<U> component);
	}
}
