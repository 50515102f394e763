/*
 * Builds the settings panel for the messaging sensor. Three radio buttons choose how messages are
 * tagged: no tagging, the Extension property or the Label property. When the panel opens, the
 * buttons take their state from the rule's existing properties. Each user choice replaces the
 * rule's property list with one new property carrying tag 0, 1 or 2. The single shared listener
 * identifies the clicked button by comparing it with the three fields.
 */
package com.dynatrace.diagnostics.client.domain.configuration.tier.sensors;

import com.dynatrace.diagnostics.ruleset.DotNetMessagingSensorProperty;
import com.dynatrace.diagnostics.ruleset.SensorConfig;
import com.dynatrace.diagnostics.ruleset.SensorProperty;
import com.dynatrace.diagnostics.sdk.ui.components.ContextHelpAreaComponent;
import com.dynatrace.diagnostics.sdk.ui.utils.UiUtils;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

public class DotNetMessagingPropertyComponent extends AbstractPropertyComponent {

	private Button tagNothing;
	private Button tagExtension;
	private Button tagLabel;

	@Override
	public Point getSize() {
		return new Point(530, 300);
	}

	@Override
	public String getTitle() {
		return "Specify tagging settings for MSMQ";
	}

	@Override
	public Composite createPropertiesComponent(Composite parent, final ContextHelpAreaComponent contextHelp, final SensorConfig sensorRule) {
		Composite composite = UiUtils.createComposite(parent, 0, 1, 4, 4, 12, 0, 1808);
		Composite usageComposite = UiUtils.createComposite(composite, 0, 1, 0, 0, 0, 8, 1040);

		// One listener serves all three buttons. It tells them apart by reference comparison with
		// the fields, which are assigned below before any user event can arrive.
		SelectionListener listener = new SelectionListener() {

			public void widgetSelected(SelectionEvent e) {
				Button source = (Button) e.widget;
				// Without this check, the button losing its selection would also write a property,
				// using its own tag value.
				if (!source.getSelection()) {
					return; // deselection event of the previously chosen button
				}

				// Any source other than the Extension and Label buttons (that is, tagNothing)
				// keeps 0. For example, clicking the Label button yields tag 2.
				int tag = 0; // no tagging

				if (source == tagExtension) {
					tag = 1; // tag using EXTENSION
				}
				if (source == tagLabel) {
					tag = 2; // tag using LABEL
				}

				DotNetMessagingSensorProperty msmqSensorProperty = new DotNetMessagingSensorProperty();
				msmqSensorProperty.setTag(tag);

				// Clearing before adding leaves the rule with exactly one property. This line
				// assumes the list is non-null, unlike the guarded read further down.
				sensorRule.getSensorProperties().clear();
				sensorRule.addSensorProperty(msmqSensorProperty);
			}

			public void widgetDefaultSelected(SelectionEvent e) {
				// ignore
			}
		};

		tagNothing = new Button(usageComposite, SWT.RADIO);
		tagNothing.setText("No tagging");
		tagNothing.addFocusListener(contextHelp.getInstanceOfContextHelpListener("Do not attach tagging information to messages"));
		tagNothing.addSelectionListener(listener);

		tagExtension = new Button(usageComposite, SWT.RADIO);
		tagExtension.setText("Use 'Extension' property for tagging");
		tagExtension.addFocusListener(contextHelp.getInstanceOfContextHelpListener("Attach tagging information to the 'Extension' property"));
		tagExtension.addSelectionListener(listener);

		tagLabel = new Button(usageComposite, SWT.RADIO);
		tagLabel.setText("Use 'Label' property for tagging");
		tagLabel.addFocusListener(contextHelp.getInstanceOfContextHelpListener("Attach tagging information to the 'Label' property"));
		tagLabel.addSelectionListener(listener);

		// Every property is cast to the messaging type, and each one overwrites the buttons, so
		// the last one decides. A tag outside 0 to 2 leaves all three unselected. A null or empty
		// list also leaves none selected.
		if (sensorRule.getSensorProperties() != null && !sensorRule.getSensorProperties().isEmpty()) {
			for (SensorProperty sensorProperty : sensorRule.getSensorProperties()) {
				int tag = ((DotNetMessagingSensorProperty)sensorProperty).getTag();

				// Programmatic setSelection raises no SWT selection event, so loading the state
				// does not rewrite the rule.
				tagNothing.setSelection(tag == 0);
				tagExtension.setSelection(tag == 1);
				tagLabel.setSelection(tag == 2);
			}
		}

		return composite;
	}

	@Override
	public void setDefaultHelpText(ContextHelpAreaComponent contextHelp) {
		contextHelp.setText("This sensor has to attach tracing information to a message. " +
				"Select the message property that can be used for tagging.");
	}

}
