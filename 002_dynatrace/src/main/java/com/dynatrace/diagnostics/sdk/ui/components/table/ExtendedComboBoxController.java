/*
 * Replaces the plain CCombo with the control that a ComboComponent<String> returns. The base
 * createControl still chooses between these overrides by style. Neither path here applies the
 * theme colours that the base default path sets.
 */
package com.dynatrace.diagnostics.sdk.ui.components.table;

import com.dynatrace.diagnostics.sdk.ui.components.ComboComponent;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * ComboBox controller based on ComboComponent.
 */
public class ExtendedComboBoxController<K> extends ComboBoxController {

	@Override
	public Control getDefaultControl(Composite composite, int style) {
		ComboComponent<String> component = new ComboComponent<String>(composite, style);
		return component.getComboComponent();
	}

	@Override
	public Control getDefaultControl(Composite composite) {
		ComboComponent<String> component = new ComboComponent<String>(composite, DEFAULT_STYLE);
		return component.getComboComponent();
	}


}
