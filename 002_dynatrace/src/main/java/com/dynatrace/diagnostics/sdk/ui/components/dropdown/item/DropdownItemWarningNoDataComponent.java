package com.dynatrace.diagnostics.sdk.ui.components.dropdown.item;

import org.eclipse.swt.widgets.Composite;

/** The row a dropdown shows when it has no entries at all. */
public final class DropdownItemWarningNoDataComponent<T> extends AbstractDropdownItemWarningComponent<T> {

	public DropdownItemWarningNoDataComponent(Composite parent) {
		super(parent, "No data available"); //$NON-NLS-1$
	}

	@Override
	public Type getType() {
		return Type.WARNING_NO_DATA;
	}
}
