package com.dynatrace.diagnostics.sdk.ui.components.table;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

/**
 * Editor factory that creates a single-line text field for each cell. The data object is not
 * used; the table configuration fills and listens to the field.
 */
public class TextfieldController implements EditorControlInterface {

	@Override
	public Text createControl(Composite composite, Object obj) {
		return new Text(composite, SWT.SINGLE);
	}
}
