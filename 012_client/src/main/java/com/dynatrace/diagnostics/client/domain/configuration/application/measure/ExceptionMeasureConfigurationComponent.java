/*
 * Edits an exception measure. Beside the common measure fields it adds a throwable-class row made
 * of a match-mode combo, a text field and a button that opens a class browser. The combo and the
 * text field both push every change straight into the measure, and the browser writes its chosen
 * pattern through the text field so the same listener records it. setRealtimeSessionData supplies
 * the communication manager and application config the browser needs, and it must be called before
 * the content is built, because the button's enabled state is fixed when the button is created.
 * createContent then fills the text field from the measure.
 */
package com.dynatrace.diagnostics.client.domain.configuration.application.measure;

import com.dynatrace.diagnostics.client.communication.CommunicationManagerInterface;
import com.dynatrace.diagnostics.client.domain.configuration.agent.classbrowser.ClassBrowserDialog;
import com.dynatrace.diagnostics.core.realtime.measures.ExceptionMeasure;
import com.dynatrace.diagnostics.sdk.string.StringMatch;
import com.dynatrace.diagnostics.core.realtime.measures.MeasureReference;
import com.dynatrace.diagnostics.core.realtime.measures.MetricReference;
import com.dynatrace.diagnostics.ruleset.ClassRule;
import com.dynatrace.diagnostics.sdk.resources.images.ImageManager;
import com.dynatrace.diagnostics.sdk.ui.components.ContextHelpAreaComponent;
import com.dynatrace.diagnostics.sdk.ui.dialogs.ConfigurationDialog;
import com.dynatrace.diagnostics.sdk.ui.utils.UiUtils;
import com.dynatrace.diagnostics.server.shared.ApplicationConfig;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class ExceptionMeasureConfigurationComponent extends MeasureConfigurationComponent {

	// widgets
	private Text throwTextField = null;
	/**
	 * Match mode for the throwable class; its items are the StringMatch constants in declaration
	 * order.
	 */
	private Combo throwMatchCombo = null;
	
	// fields
	private CommunicationManagerInterface communicationManager;
	/**
	 * Stays null until setRealtimeSessionData runs; while it is null, the browse button is created
	 * disabled.
	 */
	private ApplicationConfig applicationConfig = null;
	
	protected ExceptionMeasureConfigurationComponent(ConfigurationDialog configDialog, MeasureReference<?> exceptionMeasureReference, MetricReference metricReference) {
		super(configDialog, exceptionMeasureReference, metricReference);
	}
	
	/**
	 * Must be called before createConfigurationContent to affect the browse button, which reads
	 * applicationConfig only once, when it is created.
	 */
	public void setRealtimeSessionData(CommunicationManagerInterface communicationManager, ApplicationConfig applicationConfig) {
		this.communicationManager = communicationManager;
		this.applicationConfig = applicationConfig;
	}
	
	public ExceptionMeasure getExceptionMeasure() {
		return (ExceptionMeasure) this.getMeasure();
	}
	
    /* (non-Javadoc)
	 * @see com.dynatrace.diagnostics.client.domain.configuration.application.measure.MeasureConfigurationComponent#createContent(org.eclipse.swt.widgets.Composite, com.dynatrace.diagnostics.sdk.ui.components.ContextHelpAreaComponent)
	 */
	@Override
	public Composite createContent(Composite parent, ContextHelpAreaComponent contextHelp) {
		// throwTextField is assigned only in createConfigurationContent, so that method must have
		// run within this super call, or the next line fails on null.
		Composite content = super.createContent(parent, contextHelp);
		// Setting the text fires the field's modify listener, which writes the same class name
		// back into the measure.
		this.throwTextField.setText(getExceptionMeasure().getThrowableClass());	
		
        return content;
    }

		
	@Override
	protected Composite createMeasureContent(Composite parent, ContextHelpAreaComponent contextHelp) {
		// Builds only the tab folder; the common fields are added by createConfigurationContent
		// through super.createMeasureContent.
		super.initTabs(parent, contextHelp); // init tab folder

        return parent;
    }

	@Override
	public void createDetailsContent(Composite parent, ContextHelpAreaComponent contextHelp) {
		this.createThresholdsContent(parent, contextHelp);
		this.createDisplayContent(parent, contextHelp);
		
	}

	@Override
	public Composite createConfigurationContent(Composite parent, ContextHelpAreaComponent contextHelp) {
		String metricGroupName = getMetricGroupName();

		// call super to create the base measure content
	    Composite content = super.createMeasureContent(parent, contextHelp);
	    
		Group group = new Group(content, SWT.NONE);
		// Three columns: the label, the composite holding the combo and text field, and the browse
		// button.
		group.setLayout(new GridLayout(3, false));
		group.setText(metricGroupName + " Specific Attributes");
		group.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		new Label(group, SWT.NONE).setText("Throwable Class:");
		
		Composite throwComposite = UiUtils.createComposite(group, SWT.NONE, 2, 0, 0, SWT.FILL, SWT.FILL, GridData.FILL_HORIZONTAL);
		this.throwMatchCombo = new Combo(throwComposite, SWT.BORDER | SWT.READ_ONLY | SWT.DROP_DOWN);
		// fill values
		String[] throwMatchValues = new String[StringMatch.values().length];
		for (StringMatch match : StringMatch.values()) {
			// Indexing by ordinal places each constant's text at its declaration position in the
			// array.
			throwMatchValues[match.ordinal()] = match.toString();
		}
		for (String value : throwMatchValues) {
			this.throwMatchCombo.add(value);
		}
		// A measure with no match mode shows equals. The measure itself changes only when the
		// combo fires a modify event.
		String defaultValue = getExceptionMeasure().getThrowableClassMatch() == null ? StringMatch.equals.toString() : getExceptionMeasure().getThrowableClassMatch().toString();
		if (defaultValue != null) {
			this.throwMatchCombo.setText(defaultValue);
		}
		this.throwMatchCombo.setLayoutData(new GridData());
		this.throwMatchCombo.addModifyListener(new  ModifyListener() {
			public void modifyText(ModifyEvent e) {
				String text = ((Combo) e.getSource()).getText();
				if (text == null || text.length() == 0)
					return;

				// valueOf needs the combo text to be a constant name, so StringMatch.toString must
				// return the name; otherwise this throws IllegalArgumentException. Empty text is
				// skipped above.
				getExceptionMeasure().setThrowableClassMatch(StringMatch.valueOf(text));
			}			
		});
		this.throwMatchCombo.addFocusListener(contextHelp.getInstanceOfContextHelpListener("Specify how to match the throwable class name."));
		GridData gridData = new GridData();
		gridData.widthHint = 95;
		// Replaces the plain GridData set earlier with one that carries the 95-pixel width.
		this.throwMatchCombo.setLayoutData(gridData);
		
		this.throwTextField = new Text(throwComposite, SWT.SINGLE | SWT.BORDER);		
		throwTextField.addModifyListener(new ModifyListener() {			
			public void modifyText(ModifyEvent e) {
				// Every keystroke stores the whole text as the throwable class, including an empty
				// string.
				getExceptionMeasure().setThrowableClass(throwTextField.getText());				
			}
		});
        GridData data = new GridData(GridData.FILL_HORIZONTAL);        
        throwTextField.setLayoutData(data);
        throwTextField.addFocusListener(contextHelp.getInstanceOfContextHelpListener("Declares the throwable class name (containing the entered String) causing this exception. (optional)"));
        
        Button browseClassesButton = new Button(group, SWT.PUSH);
        browseClassesButton.setImage(ImageManager.instance().getImage("addbrowse.gif"));
        browseClassesButton.setToolTipText("Browse Classes");
        // Enabled only if session data was supplied before this point.
        browseClassesButton.setEnabled(applicationConfig != null);
        data = new GridData();
        data.horizontalAlignment = GridData.END;
        browseClassesButton.setLayoutData(data);

        browseClassesButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Open class browser dialog
				ClassBrowserDialog classBrowserDialog = new ClassBrowserDialog(configDialog.getShell());
				int returnVal = classBrowserDialog.openContent(communicationManager, applicationConfig, false, null, ClassBrowserDialog.BrowseMode.throwable);
				// Return values -1 and 1 end here without touching the field; any other value goes
				// on to read the chosen rule.
				if (returnVal == -1 || returnVal == 1) {
					return;
				}
				ClassRule classRule = classBrowserDialog.getClassRule();
				// A null rule leaves the field as it is. Otherwise the pattern is set through the
				// text field, whose modify listener stores it in the measure.
				if (classRule != null) {
					// use the class name pattern, not the class name
					throwTextField.setText(classRule.getPattern());
				}		
			}
		});
		        
	    // Returns the parent, not the group.
	    return parent;
	}

	@Override
	protected Class<?> getConfigClass() {
		return ExceptionMeasure.class;
	}
	
}
