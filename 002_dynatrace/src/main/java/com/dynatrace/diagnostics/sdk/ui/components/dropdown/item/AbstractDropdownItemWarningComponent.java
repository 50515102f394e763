package com.dynatrace.diagnostics.sdk.ui.components.dropdown.item;

import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

/** A row of a dropdown that shows a message in grey italics instead of an entry. */
abstract class AbstractDropdownItemWarningComponent<T> extends AbstractDropdownItemComponent<T> {

	private final Composite container;
	private final Label label;

	protected AbstractDropdownItemWarningComponent(Composite parent, String defaultText) {
		container = new Composite(parent, SWT.NONE);
		container.setLayout(GridLayoutFactory.fillDefaults().margins(3, 1).create());
		container.setBackgroundMode(SWT.INHERIT_FORCE);
		label = new Label(container, SWT.NONE);
		label.setForeground(COLOR_FOREGROUND_WARNING);
		label.setText(defaultText);
	}

	/** A null or empty text keeps the current one. */
	public void setText(String text) {
		if (text != null && !text.isEmpty() && !label.isDisposed()) {
			label.setText(text);
			container.layout(true);
		}
	}

	public String getText() {
		return label.getText();
	}

	@Override
	public final Control getControl() {
		return container;
	}
}
