/*
 * Builds the logging part of a measure's configuration dialog. A severity row holds a read-only
 * combo that chooses how the logging level string is matched, next to a text field that holds that
 * string. Modify listeners write both widgets through to the LoggingMeasure as they change.
 * createContent lets the base class build the page first and only then loads the stored level into
 * the text field. That field is created only in createConfigurationContent, so that method must
 * have run during the base call.
 */
package com.dynatrace.diagnostics.client.domain.configuration.application.measure;

import com.dynatrace.diagnostics.core.realtime.measures.LoggingMeasure;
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

public class LoggingMeasureConfigurationComponent extends MeasureConfigurationComponent {

	/**
	 * Stays null until createConfigurationContent runs, and createContent dereferences it after
	 * the base class call.
	 */
	private Text severityTextField = null;
	private Combo severityMatchCombo = null;

	protected LoggingMeasureConfigurationComponent(ConfigurationDialog configDialog,
			MeasureReference<?> loggingMeasureReference, MetricReference metricReference) {
		super(configDialog, loggingMeasureReference, metricReference);
	}

	public LoggingMeasure getLoggingMeasure() {
		return (LoggingMeasure) super.getMeasure();
	}

	@Override
	public Composite createContent(Composite parent, ContextHelpAreaComponent contextHelp) {
		final Composite content = super.createContent(parent, contextHelp);
		// Setting the text fires the field's modify listener, which writes the same level back
		// into the measure.
		severityTextField.setText(getLoggingMeasure().getLoggingLevel());
		return content;
	}

	protected Composite createMeasureContent(Composite parent, ContextHelpAreaComponent contextHelp) {
		super.initTabs(parent, contextHelp);
		return parent;
	}

	/**
	 * determine and create the GUI-components for the {@link DetailsTabItem}
	 * 
	 * @param parent
	 *            the parent container where the new content will be created
	 * @param contextHelp
	 *            the {@link ContextHelpAreaComponent}, which will be used to
	 *            link the new components with it
	 */
	public void createDetailsContent(Composite parent, ContextHelpAreaComponent contextHelp) {
		this.createThresholdsContent(parent, contextHelp);
		this.createDisplayContent(parent, contextHelp);
	}

	@Override
	public Composite createConfigurationContent(Composite parent, ContextHelpAreaComponent contextHelp) {
		final String metricGroupName = this.getMetricGroupName();

		// Calls the base class createMeasureContent rather than this class's override, which only
		// initialises the tabs.
		final Composite content = super.createMeasureContent(parent, contextHelp);

		final Group group = new Group(content, SWT.NONE);
		group.setLayout(new GridLayout(2, false));
		group.setText(metricGroupName + " Specific Attributes");
		group.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		Label label = new Label(group, SWT.NONE);
		label.setText("Severity:");

		Composite severityComposite = UiUtils.createComposite(group, 0, 2, 0, 0, 4, 4, GridData.FILL_HORIZONTAL);

		severityMatchCombo = new Combo(severityComposite, SWT.DROP_DOWN | SWT.READ_ONLY | SWT.BORDER);
		// Each StringMatch constant is placed at its ordinal, so the combo lists them in enum
		// declaration order.
		final String[] severityMatchValues = new String[StringMatch.values().length];
		for (StringMatch match : StringMatch.values()) {
			severityMatchValues[match.ordinal()] = match.toString();
		}
		for (String value : severityMatchValues) {
			severityMatchCombo.add(value);
		}

		// A measure without a match mode is displayed as equals.
		final String defaultValue = (getLoggingMeasure().getLoggingLevelMatch() == null) ? StringMatch.equals.toString()
				: getLoggingMeasure().getLoggingLevelMatch().toString();
		if (defaultValue != null) {
			severityMatchCombo.setText(defaultValue);
		}
		severityMatchCombo.setLayoutData(new GridData());

		severityMatchCombo.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				final String text = ((Combo) e.getSource()).getText();
				// Empty text is ignored and the previous mode is kept. Any other label is turned
				// back into a constant with valueOf, which expects the text to be a constant name.
				if (text != null && text.length() != 0) {
					getLoggingMeasure().setLoggingLevelMatch(StringMatch.valueOf(text));
				}
			}
		});
		severityMatchCombo.addFocusListener(contextHelp
				.getInstanceOfContextHelpListener("Specify how to match the logging level String."));
		GridData gridData = new GridData();
		gridData.widthHint = 95;
		severityMatchCombo.setLayoutData(gridData);

		// The text field sits beside the match combo in the same composite and stretches
		// horizontally.
		this.severityTextField = new Text(severityComposite, SWT.SINGLE | SWT.BORDER);
		this.severityTextField.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				// Every edit copies the full text into the measure, so clearing the field stores
				// an empty level.
				getLoggingMeasure().setLoggingLevel(severityTextField.getText());
			}
		});
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		this.severityTextField.setLayoutData(data);
		this.severityTextField
				.addFocusListener(contextHelp
						.getInstanceOfContextHelpListener("Declares the severity (containing the entered String) of the logging level. (optional)"));
		return parent;
	}

	protected Class<?> getConfigClass() {
		return LoggingMeasure.class;
	}

}
