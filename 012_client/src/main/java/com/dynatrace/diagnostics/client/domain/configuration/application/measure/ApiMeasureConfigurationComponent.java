/*
 * Builds the settings UI for an API measure on top of the shared measure component. It provides
 * tabs, a details page with thresholds and display settings, and a configuration page with a
 * match-mode combo and an API name field. Both widgets write into the ApiMeasure on every change,
 * so no separate apply step exists here. createContent fills the API field only after the base
 * build returns, which relies on createConfigurationContent having created the field during that
 * build.
 */
package com.dynatrace.diagnostics.client.domain.configuration.application.measure;

import com.dynatrace.diagnostics.core.realtime.measures.ApiMeasure;
import com.dynatrace.diagnostics.sdk.string.StringMatch;
import com.dynatrace.diagnostics.core.realtime.measures.MeasureReference;
import com.dynatrace.diagnostics.core.realtime.measures.MetricReference;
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

public class ApiMeasureConfigurationComponent extends MeasureConfigurationComponent {
	
	/**
	 * Both widgets are created in createConfigurationContent and stay null until then.
	 */
	private Text apiTextField = null;
	private Combo apiMatchCombo = null;
	
	protected ApiMeasureConfigurationComponent(ConfigurationDialog configDialog, MeasureReference<?> apiMeasure, MetricReference metricReference) {
		super(configDialog, apiMeasure, metricReference);
	}
  
	public ApiMeasure getApiMeasure() {
		// getConfigClass reports ApiMeasure.class, and this cast throws ClassCastException if the
		// reference holds any other measure type.
		return (ApiMeasure)this.getMeasure();
	}
	
	@Override
	public Composite createContent(Composite parent, ContextHelpAreaComponent contextHelp){
		Composite result = super.createContent(parent, contextHelp);
		// This must run after the base build so the field exists; in SWT, setText fires the modify
		// listener, which writes the same text back into the measure.
		this.apiTextField.setText(this.getApiMeasure().getApi());
		return result;
	}
		
	@Override
	protected Composite createMeasureContent(Composite parent, ContextHelpAreaComponent contextHelp) {
		// Tabs are set up by the base class instead of building a single page.
		super.initTabs(parent,contextHelp);
		return parent;
	}
	
	@Override
	public void createDetailsContent(Composite parent, ContextHelpAreaComponent contextHelp) {
		this.createThresholdsContent(parent, contextHelp);
		this.createDisplayContent(parent, contextHelp);
	}

	@Override
	public Composite createConfigurationContent(Composite parent, ContextHelpAreaComponent contextHelp) {
		String metricGroupName = this.getMetricGroupName();
		// Calls the base createMeasureContent, not the override in this class, to get the
		// container holding the shared measure fields; the API group is added into it.
		Composite composite =  super.createMeasureContent(parent,contextHelp);
		Group apiComposite = new Group(composite, SWT.NONE);
		apiComposite.setLayout(new GridLayout(2, false));
		apiComposite.setText(metricGroupName + " Specific Attributes");
		apiComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));


		Label apiLabel = new Label(apiComposite, SWT.NONE);
		apiLabel.setText("API:");
				
		// api match combo and text area
		Composite apiTextFieldComposite = UiUtils.createComposite(apiComposite, SWT.NONE, 2, 0, 0, 4, 4, GridData.FILL_HORIZONTAL);
		
			// api match combo
			this.apiMatchCombo = new Combo(apiTextFieldComposite, SWT.DROP_DOWN | SWT.READ_ONLY | SWT.BORDER );
			// Each enum value is placed at its ordinal, so the combo lists the match modes in
			// declaration order; for example, the constant with ordinal 2 lands in slot 2.
			StringMatch[] stringMatchValues = StringMatch.values();
			String[] apiMatchAllowedValues = new String[stringMatchValues.length];
			for (StringMatch availableMatch : StringMatch.values()) {
				apiMatchAllowedValues[availableMatch.ordinal()] = availableMatch.toString(); 
			}		
			for (String valueToAdd : apiMatchAllowedValues) {
				this.apiMatchCombo.add(valueToAdd);
			};

			// When the measure has no match mode stored, the combo shows equals.
			String defaultText = this.getApiMeasure().getApiMatchCompatible() == null ? StringMatch.equals.toString() : this.getApiMeasure().getApiMatchCompatible().toString();
			if(defaultText!=null){
				this.apiMatchCombo.setText(defaultText);
			}
			this.apiMatchCombo.setLayoutData(new GridData());
			this.apiMatchCombo.addModifyListener(new ModifyListener() {
					public void modifyText(final ModifyEvent e) {
						String text = ((Combo) e.getSource()).getText();
						// Empty text is skipped. Otherwise valueOf maps the shown text back to the
						// enum, which requires each toString to equal the constant's name, or
						// valueOf throws IllegalArgumentException.
						if (text == null || text.length()==0) {
							return;
						}
						ApiMeasureConfigurationComponent.this.getApiMeasure().setApiMatchCompatible(StringMatch.valueOf(text));
					}
				}
				);
			this.apiMatchCombo.addFocusListener(contextHelp.getInstanceOfContextHelpListener("Specify how to match the API." 
					+ "You can use * as separator and 'matches' to simulate 'starts' plus 'ends'."));
			

			GridData dataMatch = new GridData();
			dataMatch.widthHint = 95;
			// Replaces the plain GridData set earlier, fixing the combo at 95 pixels wide.
			this.apiMatchCombo.setLayoutData(dataMatch);
			
			// api text area
			this.apiTextField = new Text(apiTextFieldComposite, SWT.BORDER | SWT.SINGLE);
			this.apiTextField.addModifyListener(new ModifyListener() {
				public void modifyText(final ModifyEvent e) {	
					// Every edit copies the whole field into the measure, so clearing the field
					// stores an empty string.
					ApiMeasureConfigurationComponent.this.getApiMeasure().setApi(apiTextField.getText());
				}
			});
			GridData data = new GridData(GridData.FILL_HORIZONTAL);
			this.apiTextField.setLayoutData(data);
			this.apiTextField.addFocusListener(contextHelp.getInstanceOfContextHelpListener("The API name that qualifies the measure. "
					+ "The name has to match an API defined by the ruleset. (optional)"));
		
		
		// Returns the parent, not the container from the base call, to the caller.
		return parent;
	}

	@Override
	protected Class<?> getConfigClass() {
		// The measure type this component edits.
		return ApiMeasure.class;
	}

}
