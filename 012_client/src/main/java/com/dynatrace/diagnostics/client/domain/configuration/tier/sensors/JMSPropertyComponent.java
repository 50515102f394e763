/*
 * Builds the SWT panel for editing a JMS sensor rule, which has a single checkbox for capturing
 * message contents. The checkbox keeps the edited rule as widget data, and each selection calls
 * updateSensorRuleProperty, which replaces the rule's property list with one new JMSSensorProperty
 * holding the checkbox state. The checkbox is set from the rule's existing properties after its
 * listener is attached.
 */
package com.dynatrace.diagnostics.client.domain.configuration.tier.sensors;

import com.dynatrace.diagnostics.ruleset.JMSSensorProperty;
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

public class JMSPropertyComponent extends AbstractPropertyComponent {

	private Button captureContent;

	@Override
	public Point getSize() {
		return new Point(530, 300);
	}

	@Override
	public String getTitle() {
		return "Specify capture settings for JMS";
	}
	
	@Override
	public Composite createPropertiesComponent(final Composite parent, final ContextHelpAreaComponent contextHelp, final SensorConfig sensorRule) {

		final Composite composite = UiUtils.createComposite(parent, SWT.NONE, 1, 4, 4, 12, 0, GridData.FILL_BOTH);
		final Composite leftColumn = UiUtils.createComposite(composite, SWT.NONE, 2, 0, 0, 0, 8, GridData.FILL_HORIZONTAL);

		this.captureContent = new Button(leftColumn, SWT.CHECK);
		this.captureContent.setText("Capture message contents");
		// The listener reads the rule back from the widget data, so edits go to the rule passed in
		// here.
		this.captureContent.setData(sensorRule);
		this.captureContent.addFocusListener(contextHelp.getInstanceOfContextHelpListener("If activated the default string representation of the message object is captured (up to 32k length)."));
		this.captureContent.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(final SelectionEvent e) {
				JMSPropertyComponent.this.updateSensorRuleProperty((SensorConfig)JMSPropertyComponent.this.captureContent.getData());
			}

			public void widgetDefaultSelected(final SelectionEvent e) {
				widgetSelected(e);
			}
		});

		if (sensorRule.getSensorProperties() != null && (!sensorRule.getSensorProperties().isEmpty())) { // only if there are properties available show the values
			// Each property is cast to JMSSensorProperty and sets the checkbox, so the last entry
			// in the list decides the initial state; a null or empty list leaves it unchecked.
			for (final SensorProperty sensorProperty : sensorRule.getSensorProperties()) {
				this.captureContent.setSelection(((JMSSensorProperty)sensorProperty).isCaptureContents());
			}
		}
		return composite;
	}


	@Override
	public void setDefaultHelpText(final ContextHelpAreaComponent contextHelp) {
		contextHelp.setText("Change the JMS properties.");
	}
	
	/**
	 * Builds a new property from the checkbox and swaps it in for the whole list, so the rule
	 * holds exactly one JMS property after any toggle.
	 */
	private void updateSensorRuleProperty(final SensorConfig sensorRule) {
		final JMSSensorProperty jmsSensorProperty = new JMSSensorProperty();
		jmsSensorProperty.setCaptureContents(this.captureContent.getSelection());
		sensorRule.getSensorProperties().clear();
		sensorRule.addSensorProperty(jmsSensorProperty);
	}
}
