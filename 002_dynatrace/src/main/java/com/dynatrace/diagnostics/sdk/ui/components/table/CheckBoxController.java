/*
 * Editor controller that ignores the row data and returns a new SWT check-box button; the static
 * factory also works without an instance.
 */
package com.dynatrace.diagnostics.sdk.ui.components.table;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

public class CheckBoxController implements EditorControlInterface {

	@Override
	public Button createControl(Composite composite, Object obj) {
		return getDefaultControl(composite);
	}

	public static Button getDefaultControl(Composite composite) {
		return new Button(composite, SWT.CHECK);
	}
}
