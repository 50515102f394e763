/*
 * Edits the ADO.NET sensor's bind-value capturing flag and its maximum SQL command capture length
 * for one rule. The two widgets hold the rule in their data, and every change calls
 * updateSensorRuleProperty. That method reads both widgets, builds a new property and makes it the
 * rule's only property. Values outside 0 to 32767 are clamped, and text that is not a number
 * resets the field to the default, with an info dialog in both cases.
 */
package com.dynatrace.diagnostics.client.domain.configuration.tier.sensors;

import com.dynatrace.diagnostics.client.dialog.DialogCenter;
import com.dynatrace.diagnostics.ruleset.DotNetAdoSensorProperty;
import com.dynatrace.diagnostics.ruleset.SensorConfig;
import com.dynatrace.diagnostics.ruleset.SensorProperty;
import com.dynatrace.diagnostics.sdk.ui.components.ContextHelpAreaComponent;
import com.dynatrace.diagnostics.sdk.ui.utils.UiUtils;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Visual component used to edit custom properties of the ADO.NET sensor
 */
public class DotNetAdoPropertyComponent extends AbstractPropertyComponent {
	
	/**
	 * Created in createPropertiesComponent; updateSensorRuleProperty reads it, so it must be built
	 * before any update.
	 */
	private Button enableBindValueCapturing;
	private Text capturedSQLStringLengthText;
	
	@Override
	public Point getSize() {
		return new Point(530, 300);
	}
	
	@Override
	public String getTitle() {
		return "Specify capture settings for ADO.NET";
	}
	
	@Override
	public Composite createPropertiesComponent(Composite parent, ContextHelpAreaComponent contextHelp, SensorConfig sensorRule) {
		
		Composite composite = UiUtils.createComposite(parent, 0, 1, 4, 4, 12, 0, 1808);
		
		Composite usageComposite = UiUtils.createComposite(composite, 0, 2, 0, 0, 0, 8, 768);
		
		enableBindValueCapturing = new Button(usageComposite, SWT.CHECK);
		enableBindValueCapturing.setText("Enable bind value capturing");
		// Each listener gets the edited rule back from the widget's data rather than from a field.
		enableBindValueCapturing.setData(sensorRule);
		enableBindValueCapturing.addFocusListener(contextHelp.getInstanceOfContextHelpListener("The bind values of SQL-statements are captured. This option provides further information."));
		enableBindValueCapturing.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent e) {
				updateSensorRuleProperty((SensorConfig) enableBindValueCapturing.getData());
			}
			
			public void widgetDefaultSelected(SelectionEvent e) {
				widgetSelected(e);
			}
		});

		Composite captureSQLStringLengthComposite = UiUtils.createComposite(composite, 0, 2, 0, 0, 0, 4, 770);
		Label capturedSQLStringLengthLabel = new Label(captureSQLStringLengthComposite, SWT.NONE);
		capturedSQLStringLengthLabel.setText("Max. SQL Command capture length:");
		capturedSQLStringLengthText = new Text(captureSQLStringLengthComposite, SWT.BORDER | SWT.RIGHT);
		capturedSQLStringLengthText.setLayoutData(new GridData(40, -1));
		capturedSQLStringLengthText.setData(sensorRule);
		capturedSQLStringLengthText.addFocusListener(contextHelp.getInstanceOfContextHelpListener(
				"Truncates captured SQL Commands to the specified length (characters). Default value: 4096."));
		capturedSQLStringLengthText.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				// Empty text is skipped, so clearing the field while typing does not trigger the
				// invalid-number dialog.
				if (capturedSQLStringLengthText.getText() == null) return;
				if (capturedSQLStringLengthText.getText().length() == 0) return;
				updateSensorRuleProperty((SensorConfig) capturedSQLStringLengthText.getData());
			}
		});
		
		// Each property is cast to DotNetAdoSensorProperty, and each pass overwrites the widgets,
		// so the last property in the list decides what is shown.
		if(sensorRule.getSensorProperties() != null && !sensorRule.getSensorProperties().isEmpty()) {
			for(SensorProperty sensorProperty : sensorRule.getSensorProperties()) {
				enableBindValueCapturing.setSelection(((DotNetAdoSensorProperty) sensorProperty).isEnableBindValueCapturing());
				capturedSQLStringLengthText.setText(Integer.toString(((DotNetAdoSensorProperty) sensorProperty).getMaxSQLStringLength()));
			}
		} else {
			// With no stored property, the field shows the default length of a new property.
			capturedSQLStringLengthText.setText(String.valueOf(new DotNetAdoSensorProperty().getMaxSQLStringLength()));
		}
		
		// Writes the widget state back once, so the rule ends up with exactly one property even if
		// it had none before.
		updateSensorRuleProperty((SensorConfig) capturedSQLStringLengthText.getData());
		
		return composite;
	}
	
	@Override
	public void setDefaultHelpText(ContextHelpAreaComponent contextHelp) {
		contextHelp.setText("Configure the properties of the ADO.NET Sensor.");
	}
	
	/**
	 * Always builds a new property from the widget state rather than changing the existing one.
	 */
	private void updateSensorRuleProperty(SensorConfig sensorRule) {

		DotNetAdoSensorProperty adoDotNetSensorProperty = new DotNetAdoSensorProperty();
		adoDotNetSensorProperty.setEnableBindValueCapturing(enableBindValueCapturing.getSelection());

		try {
			int maxSQLStringLength = Integer.parseInt(capturedSQLStringLengthText.getText());
			// Values above 32767 do not fit in a short. For example, 40000 shows the dialog, puts
			// 32767 in the field and stores 32767. The setText call fires the modify listener
			// again, and that nested call stores the clamped value too.
			if (maxSQLStringLength > 32767) {
				DialogCenter.openInformation(
						"The specified number is invalid. Please enter a valid number between 0 and 32.767.");
				maxSQLStringLength = 32767;
				capturedSQLStringLengthText.setText(Integer.toString(maxSQLStringLength));
			} else if (maxSQLStringLength < 0) {
				DialogCenter.openInformation(
						"The specified number is invalid. Please enter a valid number between 0 and 32.767.");
				maxSQLStringLength = 0;
				capturedSQLStringLengthText.setText(Integer.toString(maxSQLStringLength));
			}
			// The cast is lossless here because the value has already been clamped to 0 to 32767.
			adoDotNetSensorProperty.setMaxSQLStringLength((short) maxSQLStringLength);
		} catch (NumberFormatException ex) {
			// For input such as "abc", the field is reset to the new property's default and gets
			// focus back; the stored property keeps that default length.
			DialogCenter.openInformation(
					"The specified number is invalid. Please enter a valid number between 0 and 32.767.");
			capturedSQLStringLengthText.setText(String
					.valueOf(adoDotNetSensorProperty.getMaxSQLStringLength()));
			capturedSQLStringLengthText.setFocus();
		}

		// Removes every existing property so the rule holds only this one.
		sensorRule.getSensorProperties().clear();
		sensorRule.addSensorProperty(adoDotNetSensorProperty);
	}
}
