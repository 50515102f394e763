package com.dynatrace.diagnostics.sdk.ui.components.table;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * Interface, which defines methods for inits of controls, which can be used for
 * editing. This interface has to be implemented by classes, which should be valid
 * as "editor controller" (editor factories).
 */
public interface EditorControlInterface {

	/**
	 * Method for creating the control object, which represents the editor.
	 * @param parent the parent, where the control should be appended to
	 * @param data the table data object (e.g. table item the control should be added to)
	 * @return the created control or null, if the current controller is not valid
	 */
	public Control createControl(Composite parent, Object data);
}
