package com.dynatrace.diagnostics.sdk.ui.components.dropdown.item;

import org.eclipse.swt.widgets.Composite;

/** The row a dropdown shows when no entry matches what the user typed. */
public final class DropdownItemWarningNoMatchComponent<T> extends AbstractDropdownItemWarningComponent<T> {

	public DropdownItemWarningNoMatchComponent(Composite parent) {
		super(parent, "No matches"); //$NON-NLS-1$
	}

	@Override
	public Type getType() {
		return Type.WARNING_NO_MATCH;
	}
}
