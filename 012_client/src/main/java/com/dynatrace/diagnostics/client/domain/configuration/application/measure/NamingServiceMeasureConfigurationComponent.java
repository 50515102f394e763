/*
 * Builds the configuration page for a JNDI lookup measure: the base class supplies tabs,
 * thresholds and display settings, and this class adds a group with a match-mode combo and a
 * lookup-name text field. Both widgets write straight into the measure through modify listeners,
 * so edits take effect as they are typed, with no separate save step. createContent fills the text
 * field after the base content exists, which requires createConfigurationContent to have run
 * first.
 */
package com.dynatrace.diagnostics.client.domain.configuration.application.measure;

import com.dynatrace.diagnostics.core.realtime.measures.JndiMeasure;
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

/**
 * This class shows the configuration view for naming service (JNDI) measures, including the basic configuration
 * dialog configuration.
 * 
 */
public class NamingServiceMeasureConfigurationComponent extends MeasureConfigurationComponent {

	/**
	 * Assigned only in createConfigurationContent and read back in createContent to show the
	 * stored lookup name.
	 */
	private Text lookupTextField = null;
	/**
	 * Read-only combo listing every StringMatch constant; its text selects the match mode stored
	 * on the measure.
	 */
	private Combo lookupMatchCombo = null;

	/**
	 * The constructor.
	 * 
	 * @param configDialog
	 *            The Dialog object.
	 * @param jndiMeasureReference
	 *            The currently selected measure reference.
	 * @param aEventMetricReference
	 *            The reference to the parent metric.
	 */
	protected NamingServiceMeasureConfigurationComponent(final ConfigurationDialog configDialog, final MeasureReference<?> jndiMeasureReference, final MetricReference aEventMetricReference) {
		super(configDialog, jndiMeasureReference, aEventMetricReference);
	}

	/**
	 * @return the JNDI measure
	 */
	public JndiMeasure getJndiMeasure() {
		return (JndiMeasure)getMeasure();
	}

    /**
     * Creates the content and fills in the lookup name of the measure.
     * @param parent The parent component for this content.
     * @param contextHelp The context help Component.
     * @return The created content.
     */
	@Override
	public Composite createContent(Composite parent, final ContextHelpAreaComponent contextHelp) {
		// The base call must build the configuration widgets, because lookupTextField stays null
		// until createConfigurationContent runs and the next line would then fail.
		Composite content = super.createContent(parent, contextHelp);
		// SWT fires a modify event on setText, so the listener writes the same name back to the
		// measure; the value is unchanged by this round trip.
		lookupTextField.setText(getJndiMeasure().getLookupName());
		return content;
	}
	
	/**
	 * Initializes the viewer content.
	 * @param parent The parent component for this content.
	 * @param contextHelp The context help Component.
	 * @return The parent component.
	 */
	@Override
	protected Composite createMeasureContent(Composite parent, ContextHelpAreaComponent contextHelp) {		
		super.initTabs(parent, contextHelp);
		return parent;
	}		
	
	/* (non-Javadoc)
	 * @see com.dynatrace.diagnostics.client.domain.configuration.application.measure.MeasureConfigurationComponent#createDetailsContent(org.eclipse.swt.widgets.Composite, com.dynatrace.diagnostics.sdk.ui.components.ContextHelpAreaComponent)
	 */
	@Override
	public void createDetailsContent(Composite parent, final ContextHelpAreaComponent contextHelp) {
		
		createThresholdsContent(parent, contextHelp);
		createDisplayContent(parent, contextHelp);
	}

	/* (non-Javadoc)
	 * @see com.dynatrace.diagnostics.client.domain.configuration.application.measure.MeasureConfigurationComponent#createConfigurationContent(org.eclipse.swt.widgets.Composite, com.dynatrace.diagnostics.sdk.ui.components.ContextHelpAreaComponent)
	 */
	@Override
	public Composite createConfigurationContent(Composite parent,
			final ContextHelpAreaComponent contextHelp) {
		String metricGroupName = getMetricGroupName();
		Composite content = super.createMeasureContent(parent, contextHelp);

		Group group = new Group(content, SWT.NONE);
		group.setLayout(new GridLayout(2, false));
		group.setText(metricGroupName + " Specific Attributes");
		group.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
	    Label lookupLabel = new Label(group, SWT.NONE);
	    lookupLabel.setText("Lookup:");
		Composite lookupComposite = UiUtils.createComposite(group, 0, 2, 0, 0, 4, 4, GridData.FILL_HORIZONTAL);
	    lookupMatchCombo = new Combo(lookupComposite, SWT.BORDER | SWT.DROP_DOWN | SWT.READ_ONLY);
	    // Filling the array by ordinal keeps the combo items in enum declaration order, whatever
	    // order values() is iterated in.
	    String[] lookupMatchValues = new String[StringMatch.values().length];
	    for (StringMatch match : StringMatch.values()) {
	    	lookupMatchValues[match.ordinal()] = match.toString();	
	    }
	    for (String value : lookupMatchValues) {
	    	lookupMatchCombo.add(value);
	    }
	    // A measure with no match mode shows equals, so the combo always starts with a selection.
	    String defaultValue = getJndiMeasure().getLookupNameMatch() == null ? StringMatch.equals.toString() : getJndiMeasure().getLookupNameMatch().toString();
	    if (defaultValue != null) {
	    	lookupMatchCombo.setText(defaultValue);
	    }
	    lookupMatchCombo.setLayoutData(new GridData());
	    lookupMatchCombo.addModifyListener(new ModifyListener() {

			public void modifyText(ModifyEvent e) {
				String text = ((Combo)e.getSource()).getText();
				// Empty combo text is ignored, so the stored match mode is never cleared from
				// here.
				if (text == null || text.length() == 0) {
					return;
				}
				// valueOf looks up by constant name, so this relies on each item's displayed
				// toString text being that constant's name; other text would raise
				// IllegalArgumentException.
				getJndiMeasure().setLookupNameMatch(StringMatch.valueOf(text));
			}
	    });
		lookupMatchCombo.addFocusListener(contextHelp.getInstanceOfContextHelpListener(
				"Specify how to match the lookup name."));
	    GridData gridData = new GridData();
	    gridData.widthHint = 95;
	    // Fixed width keeps the combo narrow so the lookup text field can take the remaining row
	    // width.
	    lookupMatchCombo.setLayoutData(gridData);
		lookupTextField = new Text(lookupComposite, SWT.BORDER | SWT.SINGLE);
		lookupTextField.addModifyListener(new ModifyListener() {

			public void modifyText(ModifyEvent e) {
				// Each keystroke overwrites the measure's lookup name, and an empty field stores
				// an empty name.
				getJndiMeasure().setLookupName(lookupTextField.getText());
			}
			
		});

		GridData data = new GridData(GridData.FILL_HORIZONTAL);
	    lookupTextField.setLayoutData(data);
	    lookupTextField.addFocusListener(contextHelp.getInstanceOfContextHelpListener(
	    		"Declares the lookup name that access should be measured. (optional)"));
		
		// Returns parent, not the content composite built by the base class, in the same way
		// createMeasureContent does.
		return parent;
	}

	/* (non-Javadoc)
	 * @see com.dynatrace.diagnostics.client.domain.configuration.application.measure.MeasureConfigurationComponent#getConfigClass()
	 */
	protected Class<?> getConfigClass() {
		// The class returned here is JndiMeasure itself, not a separate config type.
		return JndiMeasure.class;
	}
}
