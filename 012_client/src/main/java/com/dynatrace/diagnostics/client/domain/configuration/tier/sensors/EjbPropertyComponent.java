/*
 * Builds the settings panel for the EJB sensor, with two checkboxes that skip sensor placement in
 * getter or setter methods, followed by a note label. Both checkbox listeners call
 * updateSensorRuleProperty. That method reads both fields, so each change rewrites the rule from
 * the state of both boxes together. When the panel opens, the boxes are loaded from the rule's
 * existing properties. The rule object travels to the listeners through each button's widget data.
 */
package com.dynatrace.diagnostics.client.domain.configuration.tier.sensors;

import com.dynatrace.diagnostics.ruleset.EjbSensorProperty;
import com.dynatrace.diagnostics.ruleset.SensorConfig;
import com.dynatrace.diagnostics.ruleset.SensorProperty;
import com.dynatrace.diagnostics.sdk.ui.components.ContextHelpAreaComponent;
import com.dynatrace.diagnostics.sdk.ui.utils.UiUtils;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class EjbPropertyComponent extends AbstractPropertyComponent {

	private Button ignoreGetters;
	private Button ignoreSetters;

	@Override
	public Point getSize() {
		return new Point(530, 300);
	}

	@Override
	public String getTitle() {
		return "Specify capture settings for EJBs";
	}

	@Override
	public Composite createPropertiesComponent(Composite parent, final ContextHelpAreaComponent contextHelp, final SensorConfig sensorRule) {
		Composite composite = UiUtils.createComposite(parent, 0, 1, 4, 4, 12, SWT.NONE, 1808);
		Composite usageComposite = UiUtils.createComposite(composite, SWT.NONE, 2, 0, 0, 0, 8, 768);

		ignoreGetters = new Button(usageComposite, SWT.CHECK);
		ignoreGetters.setText("Ignore getter methods");
		// The rule stored here is the same object as the parameter, and the listener reads it back
		// to know which rule to update.
		ignoreGetters.setData(sensorRule);
		ignoreGetters.addFocusListener(contextHelp.getInstanceOfContextHelpListener(
				"Activating omits a placement of sensors in any getter method."));
		ignoreGetters.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Both boxes are read, so toggling one keeps the other's state. For example,
				// checking getters and then setters produces a property with both flags true.
				updateSensorRuleProperty((SensorConfig) ignoreGetters.getData());
			}
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				// Default selection is handled exactly like a normal toggle.
				widgetSelected(e);
			}

		});

		ignoreSetters = new Button(usageComposite, SWT.CHECK);
		ignoreSetters.setText("Ignore setter methods");
		ignoreSetters.setData(sensorRule);
		ignoreSetters.addFocusListener(contextHelp.getInstanceOfContextHelpListener(
				"Activating omits a placement of sensors in any setter method."));
		ignoreSetters.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				updateSensorRuleProperty((SensorConfig) ignoreSetters.getData());
			}
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				widgetSelected(e);
			}
		});

		// Each property is cast to the EJB type, and the last one in the list sets the boxes. A
		// null or empty list leaves both unchecked. setSelection fires no listener, so the rule
		// stays unchanged until the user clicks.
		if (sensorRule.getSensorProperties() != null && !sensorRule.getSensorProperties().isEmpty()) {
			for (SensorProperty sensorProperty : sensorRule.getSensorProperties()) {
				ignoreGetters.setSelection(((EjbSensorProperty) sensorProperty).isIgnoreGetters());
				ignoreSetters.setSelection(((EjbSensorProperty) sensorProperty).isIgnoreSetters());
			}
		}

		// The empty label spans two columns so that it forms a full blank row separating the
		// checkboxes from the note.
		Label emptyLabel = new Label(usageComposite, SWT.NONE);
		GridData gridData = new GridData();
		gridData.horizontalSpan = 2;
		emptyLabel.setLayoutData(gridData);

		Label label = new Label(usageComposite, SWT.NONE);
		// The same two-column layout data is reused, so the note also spans the full row.
		label.setLayoutData(gridData);
		label.setText("Note: These settings also affect methods instrumented by the RMI Sensor.");

		return composite;
	}

	@Override
	public void setDefaultHelpText(ContextHelpAreaComponent contextHelp) {
		contextHelp.setText("Activating this filter omits a placement of sensors in any accessor method.");
	}

	/**
	 * Builds a fresh property from the current state of both boxes, then clears the list and adds
	 * it, so the rule ends with exactly one property. The rule's property list must be non-null.
	 */
	private void updateSensorRuleProperty(SensorConfig sensorRule) {
		EjbSensorProperty ejbSensorProperty = new EjbSensorProperty();
		ejbSensorProperty.setIgnoreGetters(ignoreGetters.getSelection());
		ejbSensorProperty.setIgnoreSetters(ignoreSetters.getSelection());

		sensorRule.getSensorProperties().clear();
		sensorRule.addSensorProperty(ejbSensorProperty);
	}

}
