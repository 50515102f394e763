/*
 * Editor controller that ignores the row data and creates a new SWT push button in the given
 * composite; the static factory also works without an instance.
 */
package com.dynatrace.diagnostics.sdk.ui.components.table;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public class ButtonController implements EditorControlInterface {

	@Override
	public Control createControl(Composite composite, Object obj) {
		return getDefaultControl(composite);
	}

	public static Control getDefaultControl(Composite composite) {
		return new Button(composite, SWT.PUSH);
	}
}
