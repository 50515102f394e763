/*
 * Configures a web-service measure. On top of the shared thresholds and display sections, it adds
 * a group in which the operation name and end point each get a match-mode combo and a text field.
 * Every edit in those widgets is written straight into the WebServiceMeasure returned by
 * getWebServiceMeasure. createContent depends on createConfigurationContent having created both
 * text fields during the superclass's createContent, and afterwards it loads their starting text
 * from the measure.
 */
package com.dynatrace.diagnostics.client.domain.configuration.application.measure;

import com.dynatrace.diagnostics.sdk.string.StringMatch;
import com.dynatrace.diagnostics.core.realtime.measures.MeasureReference;
import com.dynatrace.diagnostics.core.realtime.measures.MetricReference;
import com.dynatrace.diagnostics.core.realtime.measures.WebServiceMeasure;
import com.dynatrace.diagnostics.sdk.ui.components.ContextHelpAreaComponent;
import com.dynatrace.diagnostics.sdk.ui.dialogs.ConfigurationDialog;
import com.dynatrace.diagnostics.sdk.ui.utils.UiUtils;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Configuration dialog component for WebService measures.
 */
public class WebServiceMeasureConfigurationComponent extends MeasureConfigurationComponent {

	/**
	 * The four widget fields stay null until createConfigurationContent runs.
	 */
	private Text methodTextField = null;
	private Combo methodMatchCombo = null;

	private Text endpointTextField = null;
	private Combo endpointMatchCombo = null;

	protected WebServiceMeasureConfigurationComponent(ConfigurationDialog configDialog, MeasureReference<?> webServiceMeasureReference,
			MetricReference metricReference) {
		super(configDialog, webServiceMeasureReference, metricReference);
	}

	public WebServiceMeasure getWebServiceMeasure() {
		// Assumes the configured measure is a WebServiceMeasure; any other type raises
		// ClassCastException.
		return (WebServiceMeasure) getMeasure();
	}

	
	@Override
	public Composite createContent(Composite parent, ContextHelpAreaComponent contextHelp) {
		Composite content = super.createContent(parent, contextHelp);
		// Both text fields must exist by now, or these calls throw NullPointerException. SWT also
		// rejects null text, so the operation name and end point must be non-null. Setting the
		// text fires the modify listeners, which write the same value back to the measure.
		methodTextField.setText(getWebServiceMeasure().getOperationName());
		endpointTextField.setText(getWebServiceMeasure().getEndPoint());
		return content;
	}
	
	public void createDetailsContent(Composite parent, ContextHelpAreaComponent contextHelp) {
		createThresholdsContent(parent, contextHelp);
		createDisplayContent(parent, contextHelp);
	}

	@Override
	protected Composite createMeasureContent(Composite parent, ContextHelpAreaComponent contextHelp) {
		super.initTabs(parent, contextHelp);
		
		return parent;
	}

	public Composite createConfigurationContent(Composite parent, ContextHelpAreaComponent contextHelp) {
		final String metricGroupName = getMetricGroupName();
		
		Composite content = super.createMeasureContent(parent, contextHelp);

		// Two columns: a label on the left and a nested composite on the right.
		Group group = new Group(content, SWT.NONE);
		group.setLayout(new GridLayout(2, false));
		group.setText(metricGroupName + " Specific Attributes");
		group.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		/* Method Name */
		Label label = new Label(group, SWT.NONE);
		label.setText("Method:");

		// Nested two-column composite holding the match combo and the text field side by side.
		Composite composite = UiUtils.createComposite(group, SWT.NONE, 2, 0, 0, 4, 4, GridData.FILL_HORIZONTAL);

		methodMatchCombo = new Combo(composite, SWT.DROP_DOWN | SWT.READ_ONLY | SWT.BORDER);
		// Items are indexed by ordinal, so the combo lists the match modes in enum declaration
		// order. The same array is reused for the end point combo.
		String[] matchValues = new String[StringMatch.values().length];
		for (StringMatch match : StringMatch.values()) {
			matchValues[match.ordinal()] = match.toString();
		}
		for (String value: matchValues) {
			methodMatchCombo.add(value);
		}
		// With no match set on the measure the combo shows equals. The modify listener is only
		// added afterwards, so the measure keeps its null match until the user picks a value.
		String defaultValue = (getWebServiceMeasure().getOperationNameMatch() != null) ? getWebServiceMeasure().getOperationNameMatch().toString() : StringMatch.equals.toString();
		if (defaultValue != null) {
			methodMatchCombo.setText(defaultValue);
		}
		methodMatchCombo.setLayoutData(new GridData());
		methodMatchCombo.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				String text = ((Combo) e.getSource()).getText();
				// Empty combo text is ignored rather than passed to valueOf. Mapping the text back
				// with valueOf works only while each StringMatch constant's toString equals its
				// name.
				if ((text == null) || (text.length() == 0)) {
					return;
				}

				getWebServiceMeasure().setOperationNameMatch(StringMatch.valueOf(text));
			}
		});
		methodMatchCombo.addFocusListener(contextHelp.getInstanceOfContextHelpListener("Specify how to match the given String. You can use * as separator and 'matches' to simulate 'starts' plus 'ends'."));

		// Replaces the plain GridData set above and gives the combo a width hint of 95, the same
		// as the end point combo.
		GridData gridData = new GridData();
		gridData.widthHint = 95;
		methodMatchCombo.setLayoutData(gridData);

		methodTextField = new Text(composite, SWT.SINGLE | SWT.BORDER);
		methodTextField.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				// Each keystroke copies the field's full text into the measure, so the measure
				// always mirrors the field.
				getWebServiceMeasure().setOperationName(methodTextField.getText());
			}
		});
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		methodTextField.setLayoutData(data);
		methodTextField.addFocusListener(contextHelp.getInstanceOfContextHelpListener("The method that is invoked via a WebService call. This method is usually exported via a WSDL. (optional)"));

		/* End point */
		label = new Label(group, SWT.NONE);
		label.setText("End Point:");

		composite = UiUtils.createComposite(group, SWT.NONE, 2, 0, 0, 4, 4, GridData.FILL_HORIZONTAL);

		endpointMatchCombo = new Combo(composite, SWT.DROP_DOWN | SWT.READ_ONLY | SWT.BORDER);
		for (String value: matchValues) {
			endpointMatchCombo.add(value);
		}
		// Same defaulting as for the method: equals is shown while the measure's end point match
		// stays null.
		defaultValue = (getWebServiceMeasure().getEndPointMatch() != null) ? getWebServiceMeasure().getEndPointMatch().toString() : StringMatch.equals.toString();
		if (defaultValue != null) {
			endpointMatchCombo.setText(defaultValue);
		}
		endpointMatchCombo.setLayoutData(new GridData());
		endpointMatchCombo.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				String text = ((Combo) e.getSource()).getText();
				if ((text == null) || (text.length() == 0)) {
					return;
				}

				getWebServiceMeasure().setEndPointMatch(StringMatch.valueOf(text));
			}
		});
		endpointMatchCombo.addFocusListener(contextHelp.getInstanceOfContextHelpListener("Specify how to match the given String. You can use * as separator and 'matches' to simulate 'starts' plus 'ends'."));

		gridData = new GridData();
		gridData.widthHint = 95;
		endpointMatchCombo.setLayoutData(gridData);

		endpointTextField = new Text(composite, SWT.SINGLE | SWT.BORDER);
		endpointTextField.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				getWebServiceMeasure().setEndPoint(endpointTextField.getText());
			}
		});
		data = new GridData(GridData.FILL_HORIZONTAL);
		endpointTextField.setLayoutData(data);
		endpointTextField.addFocusListener(contextHelp.getInstanceOfContextHelpListener("Measuring a client-side component, this field describes the URI to the targeted WebService. "
				+ "Measuring a server-side component, this field describes the the fully qualified name of the class declaring the exported WebService method."));

		// Returns the original parent rather than the composite from the superclass, even though
		// the group was added to that composite.
		return parent;
	}

	protected Class<?> getConfigClass() {
		// Unlike the pure path and transaction pages, this one reports the WebServiceMeasure
		// subtype as its configuration class.
		return WebServiceMeasure.class;
	}
}
