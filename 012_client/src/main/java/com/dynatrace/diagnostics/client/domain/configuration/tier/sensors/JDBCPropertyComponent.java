/*
 * Builds the SWT panel for editing a JDBC sensor rule, with a checkbox for bind value capturing
 * and a text field for the maximum captured SQL command length. Both widgets keep the rule they
 * edit as widget data. Each checkbox selection or non-empty text change calls
 * updateSensorRuleProperty, which reads both widgets, clamps the length to 0..32767 and replaces
 * the rule's property list with one new JDBCSensorProperty. The widgets are filled from the rule's
 * existing properties after their listeners are attached.
 */
package com.dynatrace.diagnostics.client.domain.configuration.tier.sensors;

import com.dynatrace.diagnostics.client.dialog.DialogCenter;
import com.dynatrace.diagnostics.ruleset.JDBCSensorProperty;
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

public class JDBCPropertyComponent extends AbstractPropertyComponent {
		
	/**
	 * Both widgets are created only in createPropertiesComponent, and updateSensorRuleProperty is
	 * reached only from listeners attached there, so they exist whenever it runs.
	 */
	private Button enableBindValueCapturing;
	private Text capturedSQLStringLengthText;
	
	@Override
	public Point getSize() {
		return new Point(530, 300);
	}
	
	@Override
	public String getTitle() {
		return "Specify capture settings for JDBC";
	}
	
	@Override
	public Composite createPropertiesComponent(final Composite parent, final ContextHelpAreaComponent contextHelp, final SensorConfig sensorRule) {
				
		final Composite composite = UiUtils.createComposite(parent, SWT.NONE, 1, 4, 4, 12, 0, GridData.FILL_BOTH);
		
		final Composite leftColumn = UiUtils.createComposite(composite, SWT.NONE, 2, 0, 0, 0, 8, GridData.FILL_HORIZONTAL);
		this.enableBindValueCapturing = new Button(leftColumn, SWT.CHECK);
		this.enableBindValueCapturing.setText("Enable bind value capturing");
		// The rule is stored on the widget and read back in the listener, so each edit goes to the
		// rule this panel was built for.
		this.enableBindValueCapturing.setData(sensorRule);
		this.enableBindValueCapturing.addFocusListener(contextHelp.getInstanceOfContextHelpListener("The bind values of SQL-statements are captured. This option provides further information."));
		this.enableBindValueCapturing.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(final SelectionEvent e) {
				JDBCPropertyComponent.this.updateSensorRuleProperty((SensorConfig)JDBCPropertyComponent.this.enableBindValueCapturing.getData());
			}

			public void widgetDefaultSelected(final SelectionEvent e) {
				widgetSelected(e);
			}
		});
		
		final Composite captureSQLStringLengthComposite = UiUtils.createComposite(composite, SWT.NONE, 2, 0, 0, 0, 4, GridData.FILL_HORIZONTAL | GridData.VERTICAL_ALIGN_BEGINNING);
		final Label capturedSQLStringLengthLabel = new Label(captureSQLStringLengthComposite, SWT.NONE);
		capturedSQLStringLengthLabel.setText("Max. SQL Command capture length:");
		this.capturedSQLStringLengthText = new Text(captureSQLStringLengthComposite, SWT.BORDER | SWT.RIGHT);		
		this.capturedSQLStringLengthText.setLayoutData(new GridData(40, SWT.DEFAULT));
		this.capturedSQLStringLengthText.setData(sensorRule);
		this.capturedSQLStringLengthText.addFocusListener(contextHelp.getInstanceOfContextHelpListener("Truncates captured SQL Commands to the specified length (characters). Default value: 4096."));
		this.capturedSQLStringLengthText.addModifyListener(new ModifyListener() {

			public void modifyText(ModifyEvent e) {				
				if (JDBCPropertyComponent.this.capturedSQLStringLengthText.getText() == null)
					return;
				
				// An empty field is skipped so the user can clear it before typing a new number;
				// parsing an empty string would otherwise raise the invalid-number dialog and
				// reset the field.
				if (JDBCPropertyComponent.this.capturedSQLStringLengthText.getText().length() == 0)
					return;
				
				JDBCPropertyComponent.this.updateSensorRuleProperty((SensorConfig)JDBCPropertyComponent.this.capturedSQLStringLengthText.getData());
			}
		});
		
		if (sensorRule.getSensorProperties() != null && (!sensorRule.getSensorProperties().isEmpty())) { // only if there are properties available show the values
			// Each property is cast to JDBCSensorProperty and overwrites both widgets, so with
			// several entries the last one's values are shown.
			for (final SensorProperty sensorProperty : sensorRule.getSensorProperties()) {
				this.enableBindValueCapturing.setSelection(((JDBCSensorProperty)sensorProperty).isEnableBindValueCapturing());
				this.capturedSQLStringLengthText.setText(Integer.toString(((JDBCSensorProperty)sensorProperty).getMaxSQLStringLength()));
			}
		}
		return composite;
	}


	@Override
	public void setDefaultHelpText(ContextHelpAreaComponent contextHelp) {
		contextHelp.setText("Configure the properties of the JDBC Sensor.");
	}
	
	/**
	 * Builds a fresh property rather than editing the existing one, so the current checkbox state
	 * and length text are both captured on every change of either widget.
	 */
	private void updateSensorRuleProperty(final SensorConfig sensorRule) {
		final JDBCSensorProperty jDBCSensorProperty = new JDBCSensorProperty();
		jDBCSensorProperty.setEnableBindValueCapturing(this.enableBindValueCapturing.getSelection());
		
		int maxSQLStringLength;
		try {
			maxSQLStringLength = Integer.parseInt(this.capturedSQLStringLengthText.getText());

			// 32767 is the largest short, so clamping here keeps the cast below from wrapping; for
			// example 40000 becomes 32767 and the field is rewritten to show it.
			if (maxSQLStringLength > 32767) {
				DialogCenter.openInformation("The specified number is invalid. Please enter a valid number between 0 and 32.767.");
				maxSQLStringLength = 32767;
				// Rewriting the text fires the modify listener again, which re-enters this method
				// with the clamped value; that value is in range, so the second pass stores the
				// property without another dialog.
				this.capturedSQLStringLengthText.setText(Integer.toString(maxSQLStringLength));
			}
			else if (maxSQLStringLength < 0) {
				DialogCenter.openInformation("The specified number is invalid. Please enter a valid number between 0 and 32.767.");
				maxSQLStringLength = 0;
				this.capturedSQLStringLengthText.setText(Integer.toString(maxSQLStringLength));
			}
			jDBCSensorProperty.setMaxSQLStringLength((short)maxSQLStringLength);
		} catch (NumberFormatException ex) {
			DialogCenter.openInformation("The specified number is invalid. Please enter a valid number between 0 and 32.767.");
			// A non-number such as "abc" resets the field to the length a new JDBCSensorProperty
			// starts with, and that property is still stored below with that unchanged length.
			this.capturedSQLStringLengthText.setText(String.valueOf(jDBCSensorProperty.getMaxSQLStringLength()));
			this.capturedSQLStringLengthText.setFocus();
		}
		
		// Clearing first leaves the rule holding exactly this one property after every edit.
		sensorRule.getSensorProperties().clear();
		sensorRule.addSensorProperty(jDBCSensorProperty);
	}
}
