/*
 * Shows a single checkbox that decides whether Tibco messages have their contents captured. When
 * the widgets are built, the box is set from the rule's existing properties. Each toggle replaces
 * the rule's whole property list with one TibcoSensorProperty holding the new setting. The rule
 * changed this way is the one passed to createPropertiesComponent, which is stored on the button.
 */
package com.dynatrace.diagnostics.client.domain.configuration.tier.sensors;

import com.dynatrace.diagnostics.ruleset.SensorConfig;
import com.dynatrace.diagnostics.ruleset.SensorProperty;
import com.dynatrace.diagnostics.ruleset.TibcoSensorProperty;
import com.dynatrace.diagnostics.sdk.ui.components.ContextHelpAreaComponent;
import com.dynatrace.diagnostics.sdk.ui.utils.UiUtils;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

public class TibcoPropertyComponent extends AbstractPropertyComponent {

	/**
	 * Set in createPropertiesComponent and read by updateSensorRuleProperty, so the widgets must
	 * be built before any update runs.
	 */
	private Button captureContent;
	
	public TibcoPropertyComponent() {
	}

	@Override
	public Point getSize() {
		return new Point(530, 300);
	}

	@Override
	public String getTitle() {
		return "Specify capture settings for Tibco Messaging";
	}

	@Override
	public Composite createPropertiesComponent(Composite parent, ContextHelpAreaComponent contextHelp, SensorConfig sensorRule) {
		Composite propertiesComponent = UiUtils.createComposite(parent, SWT.NONE, 1 ,4, 4, 12, 0, GridData.FILL_BOTH);

		// build component
		Composite captureSettings = UiUtils.createComposite(propertiesComponent, SWT.NONE, 2 , 0, 0, 0, 8, GridData.FILL_HORIZONTAL);

		captureContent = new Button(captureSettings, SWT.CHECK);
		captureContent.setText("Capture message contents");
		// Keeps the rule on the button so the selection listener can reach it without a field.
		captureContent.setData(sensorRule);
		captureContent.addFocusListener(contextHelp.getInstanceOfContextHelpListener("If activated "
				+ "the default string representation of the message object is captured."));
		captureContent.addSelectionListener(new SelectionListener() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				updateSensorRuleProperty((SensorConfig)captureContent.getData());
			}
			
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				widgetSelected(e);
			}
		});

		//set values
		if (sensorRule.getSensorProperties() != null && !sensorRule.getSensorProperties().isEmpty()) {
			// Every property is cast to TibcoSensorProperty, and the last one's flag wins; with a
			// null or empty list the box stays unchecked.
			for (SensorProperty sensorProperty : sensorRule.getSensorProperties()) {
				captureContent.setSelection(((TibcoSensorProperty) sensorProperty).isCaptureContents());
			}
		}
		
		return propertiesComponent;
	}

	@Override
	public void setDefaultHelpText(ContextHelpAreaComponent contextHelp) {
		contextHelp.setText("Change the Tibco Messaging properties.");
	}
	
	/**
	 * update sensor rule property.
	 */
	private void updateSensorRuleProperty(SensorConfig sensorRule) {
		TibcoSensorProperty tibcoSensorProperty  = new TibcoSensorProperty();
		tibcoSensorProperty.setCaptureContents(captureContent.getSelection());

		// Clearing first leaves exactly one property in the list; until the box is toggled, the
		// list is left as it was.
		sensorRule.getSensorProperties().clear();
		sensorRule.addSensorProperty(tibcoSensorProperty);
	}
}
