/*
 * Shows and edits the report print settings of the dashlet picked in an optional dashlet table.
 * The picked PortletConfig is held in config. Each checkbox or text field writes its value
 * straight into that config's report settings as the user edits it. updateVisibility copies the
 * config's values back into the widgets and enables them only when the dashlet overrides the
 * dashboard defaults. validateInputFields checks both numeric fields together and switches the
 * owning dialog's OK button and its error message.
 */
package com.dynatrace.diagnostics.client.dashboard.configuration;

import com.dynatrace.diagnostics.client.Client;
import com.dynatrace.diagnostics.client.dashboard.ConfigurationInheritanceComponent;
import com.dynatrace.diagnostics.sdk.dashboard.DashboardLocation;
import com.dynatrace.diagnostics.sdk.dashboard.PortletConfig;
import com.dynatrace.diagnostics.sdk.ui.components.ContextHelpAreaComponent;
import com.dynatrace.diagnostics.sdk.ui.components.table.ControlableTableComponent;
import com.dynatrace.diagnostics.sdk.ui.dialogs.ConfigurationDialog;
import com.dynatrace.diagnostics.sdk.ui.utils.UiUtils;

import java.util.logging.Logger;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class DashletReportCustomizeControl extends Composite {

	/**
	 * Optional; when null no selection listener is added, so config changes only through
	 * setConfig.
	 */
	ControlableTableComponent<PortletConfig<?>> table;
	/**
	 * The dashlet being edited, or null when nothing is selected; every widget listener checks it
	 * for null before writing.
	 */
	PortletConfig<?> config = null;

	ConfigurationDialog dialog;
	
	private final static Logger logger = Logger.getLogger(DashletReportCustomizeControl.class.getName());

	public DashletReportCustomizeControl(Composite parent, int style,
			ConfigurationDialog dialog,
			ControlableTableComponent<PortletConfig<?>> table) {
		super(parent, style);
		this.table = table;
		this.dialog = dialog;

		// dialog must not be null here, because its context-help component is fetched at once.
		this.createContent(dialog.getContextHelpAreaComponent());
	}
	
	/**
	 * This field and the four widget fields below are only assigned inside createContent, which
	 * runs from the constructor.
	 */
	ConfigurationInheritanceComponent configurationInheritanceComponent;

	Button printImagesButtonOverride;
	Button printLegendsButtonOverride;
	Text maxLinesPerTableTextOverride;
	Text maxLevelsPerTreeTextOverride;

	private void createContent(ContextHelpAreaComponent contextHelp) {
		if (this.table != null) {
			this.table
					.addSelectionChangedListener(new ISelectionChangedListener() {

						@Override
						public void selectionChanged(
								SelectionChangedEvent event) {
							if (event.getSelection() == null) {
								setConfig(null);
							}
							// An empty selection clears the config; a StructuredSelection that is
							// empty then also reaches the next branch, where getFirstElement gives
							// null, so config still ends as null.
							if (event.getSelection().isEmpty()) {
								setConfig(null);
							}

							if (event.getSelection() instanceof StructuredSelection) {
								StructuredSelection selection = (StructuredSelection) event
										.getSelection();
								setConfig((PortletConfig<?>) selection
										.getFirstElement());
							}
						}
					});
		}

		GridLayout localLayout = new GridLayout(1, false);
		setLayout(localLayout);
		setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		String linkText = "Open Dashboard settings...";
		if (dialog instanceof DashboardCustomizeDialog) {
			// hides the link
			linkText = "";
		}

		configurationInheritanceComponent = new ConfigurationInheritanceComponent(
				this, "Enable dashlet specific Settings", linkText);
		configurationInheritanceComponent
				.addListener(new ConfigurationInheritanceComponent.ConfigurationInheritanceListener() {

					@Override
					public void selectionChanged(boolean useSpecificConfig) {
						// The override flag is stored on the dashlet before updateVisibility runs,
						// because updateVisibility reads the flag back to decide which widgets to
						// enable.
						if (config != null)
							config.getReportConfig().setOverrideDefaults(
									useSpecificConfig);
						updateVisibility();
					}

					@Override
					public void showInheritedConfig() {
						// With nothing selected there is no dashboard config to open, so the link
						// does nothing.
						if (config == null)
							return;
						DashboardLocation location = Client
								.getDashboardManager().getActiveDashboard()
								.getLocation();
						// Opens the dashboard-level settings for the selected dashlet's dashboard
						// in Customize mode, using the active dashboard's location.
						DashboardCustomizeDialog dlg = new DashboardCustomizeDialog(
								config.getDashboardConfig(), location, dialog
										.getShell(),
								AbstractDashboardPartCustomizeDialog.DashboardPartCustomizeMode.Customize);
						dlg.open();
					}
				});

		// Overriding settings elements
		Group overrideGroup = new Group(this, SWT.SHADOW_ETCHED_IN);
		overrideGroup.setText("Override Settings");
		GridLayout generalConfigLayout = new GridLayout(1, false);
		generalConfigLayout.marginHeight = 5;
		generalConfigLayout.marginWidth = 5;
		generalConfigLayout.verticalSpacing = 5;
		generalConfigLayout.horizontalSpacing = 5;
		GridData generalConfigData = new GridData(GridData.FILL_HORIZONTAL);
		generalConfigData.horizontalSpan = 2;
		overrideGroup.setLayout(generalConfigLayout);
		overrideGroup.setLayoutData(generalConfigData);

		// Print Images
		this.printImagesButtonOverride = new Button(overrideGroup, SWT.CHECK);
		this.printImagesButtonOverride.setText("Print Images");
		this.printImagesButtonOverride
				.addSelectionListener(new SelectionAdapter() {
					@Override
					public void widgetSelected(SelectionEvent e) {
						if (config != null)
							config.getReportConfig().setPrintImages(
									printImagesButtonOverride.getSelection());
					}
				});
		this.printImagesButtonOverride
				.addFocusListener(contextHelp
						.getInstanceOfContextHelpListener("Enable/Disable images in report"));

		// Print Legends
		this.printLegendsButtonOverride = new Button(overrideGroup, SWT.CHECK);
		this.printLegendsButtonOverride.setText("Print Legends");
		this.printLegendsButtonOverride
				.addSelectionListener(new SelectionAdapter() {
					@Override
					public void widgetSelected(SelectionEvent e) {
						if (config != null)
							config.getReportConfig()
									.setPrintLegends(
											printLegendsButtonOverride
													.getSelection());
					}
				});
		this.printLegendsButtonOverride
				.addFocusListener(contextHelp
						.getInstanceOfContextHelpListener("Adds a legend which further explains the column headers of the generated report table."));

		Composite twoColsComposite = UiUtils.createComposite(overrideGroup,
				SWT.NONE, 2, 0, 0, 4, 5, GridData.FILL_HORIZONTAL);
		twoColsComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		GridData data = new GridData();
		// One GridData instance with a 50-pixel width hint is given to both number fields below.
		data.widthHint = 50;

		// Max Lines per Table
		Label maxLinesPerTableLabel = new Label(twoColsComposite, SWT.NONE);
		maxLinesPerTableLabel.setText("Max. number of lines per table:");
		this.maxLinesPerTableTextOverride = new Text(twoColsComposite,
				SWT.BORDER);
		this.maxLinesPerTableTextOverride.setLayoutData(data);
		this.maxLinesPerTableTextOverride.addKeyListener(new KeyAdapter() {
			public void keyReleased(KeyEvent e) {
				// Each key release re-checks both fields; the value is written only when both hold
				// whole numbers of at least 1, so a bad entry in one field also blocks saving the
				// other.
				if (config != null) {
					if (validateInputFields()) {
						// Parsing here cannot fail, because validateInputFields has just parsed
						// this same text.
						config.getReportConfig().setNrLinesPerTable(
								Integer.parseInt(maxLinesPerTableTextOverride
										.getText()));
					}
				}
			}
		});
		// Max Levels per Tree
		Label maxLevelsPerTreeLabel = new Label(twoColsComposite, SWT.NONE);
		maxLevelsPerTreeLabel.setText("Max. number of levels per tree:");
		this.maxLevelsPerTreeTextOverride = new Text(twoColsComposite,
				SWT.BORDER);
		this.maxLevelsPerTreeTextOverride.setLayoutData(data);
		this.maxLevelsPerTreeTextOverride.addKeyListener(new KeyAdapter() {
			public void keyReleased(KeyEvent e) {
				if (config != null) {
					if (validateInputFields()) {
						config.getReportConfig().setNrLevelsPerTree(
								Integer.parseInt(maxLevelsPerTreeTextOverride
										.getText()));
					}
				}
			}
		});

		// update UI
		updateVisibility();
	}

	/**
	 * Disables OK first, then parses each field in turn and stops at the first failure, leaving OK
	 * disabled with that field's message. For example, "25" and "0" fail on the second field, and
	 * "abc" fails on the first. Only when both are at least 1 is the message cleared and OK
	 * enabled again. Without a dialog nothing is checked and true is returned.
	 */
	public boolean validateInputFields() {
		if(dialog != null) {
			// Input validation
			dialog.setDefaultOkEnabled(false);
			try {
				int value = Integer.parseInt(maxLinesPerTableTextOverride.getText());
				if (value < 1)
					throw new NumberFormatException();
			} catch (NumberFormatException e) {
				dialog.setValidInput("Please set a valid input for max. lines per table.");
				return false;
			}
			try {
				int value = Integer.parseInt(maxLevelsPerTreeTextOverride.getText());
				if (value < 1)
					throw new NumberFormatException();
			} catch (NumberFormatException e) {
				dialog.setValidInput("Please set a valid input for max. levels per tree.");
				return false;
			}
			// everythings fine
			dialog.setValidInput(null);
			dialog.setDefaultOkEnabled(true);
		} else {
			logger.warning("dialog was null");
		}
		return true;
	}

	private void updateVisibility() {
		// Without a config every control is disabled and unchecked, and the fields keep whatever
		// text they last showed.
		if (config == null) {
			configurationInheritanceComponent.setSelection(false);
			this.printImagesButtonOverride.setEnabled(false);
			this.printLegendsButtonOverride.setEnabled(false);
			this.maxLevelsPerTreeTextOverride.setEnabled(false);
			this.maxLinesPerTableTextOverride.setEnabled(false);
			return;
		}
		
		// The widgets can be edited only while dashlet-specific settings are switched on. Their
		// values are still loaded below either way, so the inherited values stay visible but
		// greyed out.
		if (config.getReportConfig().isOverrideDefaults()) {
			this.printImagesButtonOverride.setEnabled(true);
			this.printLegendsButtonOverride.setEnabled(true);
			this.maxLevelsPerTreeTextOverride.setEnabled(true);
			this.maxLinesPerTableTextOverride.setEnabled(true);
		} else {
			this.printImagesButtonOverride.setEnabled(false);
			this.printLegendsButtonOverride.setEnabled(false);
			this.maxLevelsPerTreeTextOverride.setEnabled(false);
			this.maxLinesPerTableTextOverride.setEnabled(false);
		}
		
		configurationInheritanceComponent.setSelection(config.getReportConfig()
				.isOverrideDefaults());
		this.printImagesButtonOverride.setSelection(config.getReportConfig()
				.isPrintImages());
		this.printLegendsButtonOverride.setSelection(config.getReportConfig()
				.isPrintLegends());
		// Setting the text here causes no key event, so the key listeners do not write these
		// values back.
		this.maxLevelsPerTreeTextOverride.setText(Integer.toString(config
				.getReportConfig().getNrLevelsPerTree()));
		this.maxLinesPerTableTextOverride.setText(Integer.toString(config
				.getReportConfig().getNrLinesPerTable()));
	}

	/**
	 * Refreshes the widgets at once, so callers need no separate update call.
	 */
	public void setConfig(PortletConfig<?> config) {
		this.config = config;
		updateVisibility();
	}

	public PortletConfig<?> getConfig() {
		return this.config;
	}
}
