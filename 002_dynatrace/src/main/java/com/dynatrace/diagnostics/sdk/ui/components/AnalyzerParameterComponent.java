/*
 * Builds one row per user option the parameters offer, a label and a read-only drop-down of its
 * values with the current value preselected. Each selection writes the chosen value straight back
 * to the parameters, so the component keeps no state of its own.
 */
package com.dynatrace.diagnostics.sdk.ui.components;

import java.util.Arrays;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import com.dynatrace.diagnostics.sdk.analytics.AnalyzerParameters;

/**
 * Shows the user options of an analyzer, each as a label and a drop-down of its values; choosing
 * a value sets it in the parameters.
 */
public class AnalyzerParameterComponent {

	private final AnalyzerParameters analyzerParameters;

	public AnalyzerParameterComponent(AnalyzerParameters analyzerParameters) {
		this.analyzerParameters = analyzerParameters;
	}

	public Composite createControl(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout(2, false));
		// With no parameters an empty two-column composite is still returned, so callers always
		// get a control to place.
		if (analyzerParameters == null) {
			return composite;
		}
		for (Map.Entry<String, String[]> option : analyzerParameters.getAvailableUserOptions().entrySet()) {
			final String optionName = option.getKey();
			// A null value array becomes empty so that setItems and indexOf do not fail; that
			// option then shows an empty drop-down.
			final String[] values = option.getValue() == null ? new String[0] : option.getValue();
			Label label = new Label(composite, SWT.NONE);
			label.setText(optionName + ":"); //$NON-NLS-1$
			final Combo combo = new Combo(composite, SWT.DROP_DOWN | SWT.READ_ONLY);
			combo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
			combo.setItems(values);
			// indexOf gives -1 when the current value is unset or not among the values, and then
			// nothing is preselected; with values {"a", "b"} and current value "b", index 1 is
			// selected.
			int selected = Arrays.asList(values).indexOf(analyzerParameters.getUserOption(optionName));
			if (selected >= 0) {
				combo.select(selected);
			}
			combo.addListener(SWT.Selection, e -> {
				int index = combo.getSelectionIndex();
				if (index >= 0) {
					analyzerParameters.setUserOption(optionName, values[index]);
				}
			});
		}
		return composite;
	}
}
