/*
 * Edits only the Web Services sensor's byte-counting flag. It uses one checkbox that writes
 * straight to the SensorConfig it was built with, and it adds no sensor properties.
 */
package com.dynatrace.diagnostics.client.domain.configuration.tier.sensors;

import com.dynatrace.diagnostics.ruleset.SensorConfig;
import com.dynatrace.diagnostics.sdk.ui.components.ContextHelpAreaComponent;
import com.dynatrace.diagnostics.sdk.ui.utils.UiUtils;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

/**
 * Class service specific settings for Webservices
 */
public class WebservicePropertyComponent extends AbstractPropertyComponent {

	/**
	 * Constructor
	 */
	public WebservicePropertyComponent() {
	}

	@Override
	public Point getSize() {
		// With the dialog's 400 x 600 floor, this preferred size opens as 530 x 600 unless a size
		// was saved.
		return new Point(530, 300);
	}

	@Override
	public String getTitle() {
		return "Specify capture settings for Web Services";
	}

	@Override
	public Composite createPropertiesComponent(Composite parent, ContextHelpAreaComponent contextHelp, SensorConfig sensorRule) {
		Composite propertiesComponent = UiUtils.createComposite(parent, SWT.NONE, 1 ,4, 4, 12, 0, GridData.FILL_BOTH);

		// build component
		Button enableByteCounting = new Button(propertiesComponent, SWT.CHECK);
		enableByteCounting.setText("Enable Byte Counting");
		enableByteCounting.setSelection(sensorRule.isEnableByteCounting());
		// The listener reads the config back from the button data rather than from a field.
		enableByteCounting.setData(sensorRule);
		enableByteCounting.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		enableByteCounting.addFocusListener(contextHelp.getInstanceOfContextHelpListener("Enable byte-counting Feature for this sensor. Increases overhead."));
		enableByteCounting.addSelectionListener(new SelectionListener() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				Button enableByteCounting = (Button) e.getSource();
				SensorConfig config = (SensorConfig)enableByteCounting.getData();
				// Sets the flag on the dialog's working copy; SensorPropertyDialog.okPressed then
				// copies isEnableByteCounting to the original.
				config.setEnableByteCounting(enableByteCounting.getSelection());
			}
			
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				// A default selection is handled the same as a normal click.
				widgetSelected(e);
			}
		});

		return propertiesComponent;
	}

	@Override
	public void setDefaultHelpText(ContextHelpAreaComponent contextHelp) {
		contextHelp.setText("Configure Web Service Sensor Properties.");
	}
}
