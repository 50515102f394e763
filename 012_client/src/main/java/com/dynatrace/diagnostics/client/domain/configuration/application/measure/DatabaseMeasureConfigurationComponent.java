/*
 * Builds the settings UI for a JDBC measure on the shared measure component. The configuration
 * page adds an SQL statement field and a combo for how that statement is matched, next to the
 * tabbed thresholds and display settings. Each widget writes into the JdbcMeasure as soon as it
 * changes, so no separate save step is needed here. createContent sets the SQL text only after the
 * base build returns, because the field is created inside createConfigurationContent during that
 * build.
 */
package com.dynatrace.diagnostics.client.domain.configuration.application.measure;

import com.dynatrace.diagnostics.core.realtime.measures.JdbcMeasure;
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

public class DatabaseMeasureConfigurationComponent extends MeasureConfigurationComponent {
	
	/**
	 * Created in createConfigurationContent; null before the content is built.
	 */
	private Text sqlTextField = null;
	private Combo sqlMatchCombo = null;
	
	protected DatabaseMeasureConfigurationComponent(ConfigurationDialog configDialog, MeasureReference<?> jdbcMeasureReference, MetricReference metricReference) {
		super(configDialog, jdbcMeasureReference, metricReference);
	}
  
	public JdbcMeasure getJdbcMeasure() {
		// getConfigClass names JdbcMeasure.class, and this cast throws ClassCastException if the
		// reference points to a different measure type.
		return (JdbcMeasure)this.getMeasure();
	}
	
	@Override
	public Composite createContent(Composite parent, ContextHelpAreaComponent contextHelp){
		Composite result = super.createContent(parent, contextHelp);
		// Setting the text fires the SWT modify listener, which stores the same SQL back into the
		// measure; a null SQL reaching setText would make SWT throw.
		this.sqlTextField.setText(this.getJdbcMeasure().getSql());
		return result;
	}
	
	@Override
	protected Composite createMeasureContent(Composite parent, ContextHelpAreaComponent contextHelp) {
		// Delegates the page layout to the tab setup of the base class.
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
		// Uses the base createMeasureContent, not this class's override, to obtain the container
		// for the shared fields; the SQL group goes inside it.
		Composite composite =  super.createMeasureContent(parent,contextHelp);
		Group sqlComposite = new Group(composite, SWT.NONE);
		sqlComposite.setLayout(new GridLayout(2, false));
		sqlComposite.setText(metricGroupName + " Specific Attributes");
		sqlComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		Label sqlLabel = new Label(sqlComposite, SWT.NONE);
		sqlLabel.setText("SQL Statement:");

		// sql match combo and text area
		Composite sqlTextFieldComposite = 	UiUtils.createComposite(sqlComposite, SWT.NONE, 2, 0, 0, 4, 4, GridData.FILL_HORIZONTAL);
		
			// sql match combo
			this.sqlMatchCombo = new Combo(sqlTextFieldComposite, SWT.DROP_DOWN | SWT.READ_ONLY | SWT.BORDER );
			// Slots are filled by ordinal, so the combo lists match modes in enum declaration
			// order; a constant with ordinal 0 becomes the first entry.
			StringMatch[] stringMatchValues = StringMatch.values();
			String[] sqlMatchAllowedValues = new String[stringMatchValues.length];
			for (StringMatch availableMatch : StringMatch.values()) {
				sqlMatchAllowedValues[availableMatch.ordinal()] = availableMatch.toString(); 
			}		
			for (String valueToAdd : sqlMatchAllowedValues) {
				this.sqlMatchCombo.add(valueToAdd);
			};

			// A measure without a stored match mode shows equals in the combo.
			String defaultText = this.getJdbcMeasure().getSqlMatch() == null ? StringMatch.equals.toString() : this.getJdbcMeasure().getSqlMatch().toString();
			if(defaultText!=null){
				this.sqlMatchCombo.setText(defaultText);
			}
			this.sqlMatchCombo.setLayoutData(new GridData());
			this.sqlMatchCombo.addModifyListener(new ModifyListener() {
					public void modifyText(final ModifyEvent e) {
						String text = ((Combo) e.getSource()).getText();
						// Empty text is ignored. Otherwise the text is turned back into the enum
						// with valueOf, which only succeeds when the shown string equals a
						// constant's name.
						if (text == null || text.length()==0) {
							return;
						}
						DatabaseMeasureConfigurationComponent.this.getJdbcMeasure().setSqlMatch(StringMatch.valueOf(text));
					}
				}
				);
			this.sqlMatchCombo.addFocusListener(contextHelp.getInstanceOfContextHelpListener("Specify how to match the SQL statement." 
					+ "You can use * as separator and 'matches' to simulate 'starts' plus 'ends'."));
			
			GridData dataMatch = new GridData();
			dataMatch.widthHint = 95;
			// Overrides the earlier plain layout data so the combo is 95 pixels wide.
			this.sqlMatchCombo.setLayoutData(dataMatch);
			// sql text area
			this.sqlTextField = new Text(sqlTextFieldComposite,  SWT.BORDER | SWT.SINGLE);
			this.sqlTextField.addModifyListener(new ModifyListener() {
				public void modifyText(final ModifyEvent e) {	
					// Each change copies the full field text into the measure; an emptied field
					// stores an empty string.
					DatabaseMeasureConfigurationComponent.this.getJdbcMeasure().setSql(sqlTextField.getText());
				}
			});
			GridData data = new GridData(GridData.FILL_HORIZONTAL);
			this.sqlTextField.setLayoutData(data);
			this.sqlTextField.addFocusListener(contextHelp.getInstanceOfContextHelpListener("The SQL statement that qualifies the measure. (optional)"));
		
		
		// The caller gets the parent back, not the group created above.
		return parent;
	}

	@Override
	protected Class<?> getConfigClass() {
		// The measure type this component edits.
		return JdbcMeasure.class;
	}

}
