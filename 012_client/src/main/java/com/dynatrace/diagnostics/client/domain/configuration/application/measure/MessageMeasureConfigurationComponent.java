/*
 * Builds the configuration form for a JMS message measure: a destination row with a match-mode
 * combo and a destination name field. Both controls write straight into the JmsMeasure whenever
 * they are modified. createContent runs the base build first and then fills the destination field
 * from the measure. This relies on createConfigurationContent having created that field by the
 * time the base build returns.
 */
package com.dynatrace.diagnostics.client.domain.configuration.application.measure;

import com.dynatrace.diagnostics.core.realtime.measures.JmsMeasure;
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

public class MessageMeasureConfigurationComponent extends MeasureConfigurationComponent {

	/**
	 * Created in createConfigurationContent and filled in createContent, so it must exist before
	 * createContent sets its text.
	 */
	private Text destinationTextField = null; 
	private Combo destinationMatchCombo = null;
	protected MessageMeasureConfigurationComponent(ConfigurationDialog configDialog, MeasureReference<?> jmsMeasureReference,
			MetricReference metricReference) {
		super(configDialog, jmsMeasureReference, metricReference);
	}

	public JmsMeasure getJmsMeasure() {
		return (JmsMeasure) getMeasure();
	}
	
	@Override
	public Composite createContent(Composite parent, ContextHelpAreaComponent contextHelp) {
		Composite ret = super.createContent(parent, contextHelp);
		// Setting the text fires the field's modify listener, which writes the same name back into
		// the measure.
		destinationTextField.setText(this.getJmsMeasure().getDestinationName());
		
		return ret;
	}
	
	@Override
	protected Composite createMeasureContent(Composite parent, ContextHelpAreaComponent contextHelp) {
		super.initTabs(parent, contextHelp);
		return parent;
	}
	
	@Override
	public void createDetailsContent(Composite parent, ContextHelpAreaComponent contextHelp){
		this.createThresholdsContent(parent, contextHelp);
		this.createDisplayContent(parent, contextHelp);	
	}
	
	@Override
	public Composite createConfigurationContent(Composite parent, ContextHelpAreaComponent contextHelp) {
		// name and description
		String name = getMetricGroupName();
		
		// Calls the base class's createMeasureContent rather than this class's override, which
		// only builds the tabs.
		Composite ret = super.createMeasureContent(parent, contextHelp);
		
		Group specificAttsGroup = new Group(ret, SWT.NONE);
		specificAttsGroup.setLayout(new GridLayout(2, false));
		specificAttsGroup.setText(name + " Specific Attributes");
		specificAttsGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			
		// destination name
		Label t = new Label(specificAttsGroup, SWT.NONE);
		t.setText("Destination:");
		
		// first row
		Composite destinationComposite = UiUtils.createComposite(specificAttsGroup, SWT.NONE,		
				2, 0, 0, 4, 4, GridData.FILL_HORIZONTAL);
		destinationMatchCombo = new Combo(destinationComposite,SWT.BORDER|SWT.READ_ONLY|SWT.DROP_DOWN);
		// Each value is stored at its ordinal, so combo items follow the enum's declaration order.
		String[] destinationMatchValues = new String[StringMatch.values().length];
		for (StringMatch match : StringMatch.values()) {
			destinationMatchValues[match.ordinal()] = match.toString();
		}
		for (String value : destinationMatchValues) destinationMatchCombo.add(value);
		// A null match mode is shown as equals.
		String defaultValue = (this.getJmsMeasure().getDestinationNameMatch() == null
				? StringMatch.equals.toString()
				: this.getJmsMeasure().getDestinationNameMatch().toString());
		if (defaultValue != null) destinationMatchCombo.setText(defaultValue);
		destinationMatchCombo.setLayoutData(new GridData());
		// The listener is added after setText, so showing the default does not write it into the
		// measure; a null match stays null until the user picks a mode.
		destinationMatchCombo.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				String text = ((Combo)e.getSource()).getText();
				// Empty text is ignored, since valueOf needs a constant name.
				if (text == null || text.length() == 0) return;
				getJmsMeasure().setDestinationNameMatch(StringMatch.valueOf(text));
			}
		});
		destinationMatchCombo.addFocusListener(contextHelp.getInstanceOfContextHelpListener("Specify how to match the destination name."));
		
		GridData gridData = new GridData();
		gridData.widthHint = 95;
		// This layout data replaces the plain GridData set just above, giving the combo a width
		// hint of 95.
		destinationMatchCombo.setLayoutData(gridData);
		
		destinationTextField = new Text(destinationComposite, SWT.SINGLE|SWT.BORDER);
		destinationTextField.addModifyListener(new ModifyListener(){
			public void modifyText(ModifyEvent e) {
				// Runs on every edit, so the measure always holds the field's current text.
				getJmsMeasure().setDestinationName(destinationTextField.getText());
			}
		});
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		destinationTextField.setLayoutData(data);
		destinationTextField.addFocusListener(contextHelp.getInstanceOfContextHelpListener(
				"The name of the JMS destination, either a topic or queue, that can usually be found in an JNDI namespace. (optional)"));

		// Returns parent, not the composite from the base call.
		return parent;
	}
	
	protected Class<?> getConfigClass() {
		return JmsMeasure.class;
	}
}
