/*
 * Builds the multi-tab dialog that edits one dashboard: refresh and drill-down settings, the data
 * source, an optional comparison source, report format and output, a header image and the order in
 * which dashlets appear in reports. Most widgets write user changes straight into the inherited
 * customConfig, while some initial states are read from config. Picking the dashboard-location
 * source before the dashboard has a location opens a save prompt, which sets newLocation.
 * okPressed copies report settings and dashlet positions back into config, lets the superclass
 * finish, and then saves the dashboard to newLocation if it differs from the opening location.
 */
package com.dynatrace.diagnostics.client.dashboard.configuration;

import com.dynatrace.diagnostics.browser.util.FileUtil;
import com.dynatrace.diagnostics.client.Client;
import com.dynatrace.diagnostics.client.core.base.BaseModel;
import com.dynatrace.diagnostics.client.dashboard.DashboardManager;
import com.dynatrace.diagnostics.client.dashboard.actions.SaveDashboardAsAction;
import com.dynatrace.diagnostics.client.dashboard.configuration.filter.DashboardCompareFilterSummaryComponent;
import com.dynatrace.diagnostics.client.dashboard.configuration.filter.DashboardFilterSummaryComponent;
import com.dynatrace.diagnostics.client.dashboard.configuration.filter.FilterSummaryComponent;
import com.dynatrace.diagnostics.client.dialog.DialogCenter;
import com.dynatrace.diagnostics.client.domain.configuration.client.ClientConfigManager;
import com.dynatrace.diagnostics.client.reporting.PortletsReportTableConfig;
import com.dynatrace.diagnostics.sdk.dashboard.AbstractSourceReference;
import com.dynatrace.diagnostics.sdk.dashboard.AbstractSourceReferenceVariable;
import com.dynatrace.diagnostics.sdk.dashboard.DashboardConfig;
import com.dynatrace.diagnostics.sdk.dashboard.DashboardLocation;
import com.dynatrace.diagnostics.sdk.dashboard.PortletConfig;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.criterias.PurePathFilterCriterion;
import com.dynatrace.diagnostics.sdk.dashboard.internal.Dashboard;
import com.dynatrace.diagnostics.sdk.dashboard.reporting.ReportDocumentOrientation;
import com.dynatrace.diagnostics.sdk.dashboard.reporting.ReportType;
import com.dynatrace.diagnostics.sdk.resources.images.ImageManager;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.sdk.ui.components.table.ControlableTableComponent;
import com.dynatrace.diagnostics.sdk.ui.components.table.ControlableTableConfiguration;
import com.dynatrace.diagnostics.sdk.ui.components.table.ControlableTableController;
import com.dynatrace.diagnostics.sdk.ui.utils.Property;
import com.dynatrace.diagnostics.sdk.ui.utils.TextUtils;
import com.dynatrace.diagnostics.sdk.ui.utils.UiUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;

/**
 * The DashboardCustomizeDialog allows to customize only a particular Dashboard.
 */
public class DashboardCustomizeDialog extends AbstractDashboardPartCustomizeDialog<DashboardConfig> {

	/**
	 * Base data source picker on the Source tab. The save prompt either points it at the
	 * dashboard-location option or undoes the user's latest pick.
	 */
	private SourceReferenceSelectionComponent baseSourceSelector;

	/**
	 * Default Compare GUI Components: Input, SourceSelector, FilterSelector
	 */
	private SourceReferenceSelectionComponent compareSourceSelector;
	/**
	 * Filter summary for the comparison source. It exists only when the Comparison tab is built,
	 * and the comparison checkbox enables and disables it together with compareSourceSelector.
	 */
	private FilterSummaryComponent compareFilterSummary;

	/**
	 * Shows the report output directory. It is disabled after being filled, and its modify
	 * listener writes the trimmed text into customConfig's report config as a File.
	 */
	private Text exportTextField;
	/**
	 * Orientation radios. Each carries its ReportDocumentOrientation as widget data, which
	 * orientationRadioSelected reads back.
	 */
	private Button portraitRadio;
	private Button landscapeRadio;

	/**
	 * Report type radios. Each carries its ReportType as widget data; none of them is selected
	 * when the stored type is CSV.
	 */
	private Button pdfRadio;
	private Button htmlRadio;
	private Button xmlRadio;

	/**
	 * Holds the two orientation radios; createOrientationComposite creates it inside
	 * csvAndOrienation.
	 */
	private Composite orientationComposite;
	private Label orientationLabel;
	private Composite csvAndOrienation;
	/**
	 * Shared listener for both orientation radios. It must be assigned before
	 * createOrientationComposite runs, because that method registers whatever this field holds at
	 * that moment.
	 */
	private SelectionListener orientationRadioSelected;

	/**
	 * Table of the dashlets that support reporting, ordered by report position; the up and down
	 * buttons reorder it.
	 */
	private ControlableTableComponent<PortletConfig<?>> portletsTable;

	/**
	 * Number fields checked by validateGeneralComponents. A field is parsed into customConfig only
	 * when both fields hold integers of at least 1.
	 */
	private Text maxLinesPerTableText;
	private Text maxLevelsPerTreeText;

	/**
	 * Preview of the custom report header image. setHeaderImage replaces its image and disposes
	 * the previous one.
	 */
	private ImageCanvas imageCanvas;

	/**
	 * The new location if the user saves the dashboard while editing the configuration.
	 */
	private DashboardLocation newLocation;

	/**
	 * Read-only display of newLocation on the general page, shown together with locationLabel.
	 * Both are hidden while there is no location.
	 */
	private Text locationText;
	/**
	 * Source option standing for the dashboard's own saved location. It is built from newLocation
	 * and receives the new location after a save from the prompt.
	 */
	private DashboardLocationSourceReference dashboardLocationSourceReference;
	private Label locationLabel;

	/**
	 * Location the dialog was opened with. okPressed compares newLocation against it to decide
	 * whether to save the dashboard to another place.
	 */
	private DashboardLocation originalLocation;

	/**
	 * Listeners that copy the report title and description text into customConfig. The name and
	 * description mirroring listeners detach and reattach them, so mirrored text is not stored as
	 * user input.
	 */
	private ModifyListener modifyTitleListener;
	private ModifyListener modifyDescriptionListener;

	/**
	 * Constructor for DashboardCustomizeDialog.
	 *
	 * @param config DashboardConfig
	 * @param location DashboardLocation
	 * @param parentShell Shell
	 */
	public DashboardCustomizeDialog(final DashboardConfig config
			, final DashboardLocation location
			, final Shell parentShell) {

		// Opens in New mode with no preselected setting.
		this(config, location, parentShell, DashboardPartCustomizeMode.New);
	}

	/**
	 * Constructor for DashboardCustomizeDialog.
	 *
	 * @param config DashboardConfig
	 * @param location DashboardLocation
	 * @param parentShell Shell
	 * @param mode DashboardPartCustomizeMode
	 */
	public DashboardCustomizeDialog(final DashboardConfig config
			, final DashboardLocation location
			, final Shell parentShell
			, final DashboardPartCustomizeMode mode) {

		// Passes no preselected setting, so the superclass receives null.
		this(config, location, parentShell, mode, null);
	}

	/**
	 * Constructor for DashboardCustomizeDialog.
	 *
	 * @param config DashboardConfig
	 * @param location DashboardLocation
	 * @param parentShell Shell
	 * @param mode DashboardPartCustomizeMode
	 * @param preselectedSetting String
	 */
	public DashboardCustomizeDialog(final DashboardConfig config
			, final DashboardLocation location
			, final Shell parentShell
			, final DashboardPartCustomizeMode mode
			, final String preselectedSetting) {

		// Both locations start equal, so okPressed saves to another place only after a save from
		// the Source tab has changed newLocation.
		super(config, parentShell, true, mode, preselectedSetting);
		this.originalLocation = location;
		this.newLocation = location;
	}

	/**
	 * Creates the GUI for the general tab and the additional tabs of this dialog.
	 * 
	 * {@inheritDoc}
	 */
	@Override
	protected void createCustomizeControls(final Composite parent, final DashboardConfig config) {
		// The refresh and drill-down controls go on the general page. The tabs follow in this
		// order, which fixes their order in the folder: Source, the optional Comparison,
		// Reporting, and Reporting Details.
		new AutoRefreshConfigComponent(config.getAutoRefreshConfig()).createControl(parent);
		createDrillDownTargetChooser(parent, config);
		createDataSourcePanel(parent, config);
		createComparisonPanel(parent, config);
		createReportingGeneral(parent, config);
		createReportingDetail(parent, config);
	}

	/**
	 * Two radios on the general page that choose where drill-downs open. Each handler writes the
	 * config flag and sets both radios explicitly, so exactly one stays selected.
	 */
	private void createDrillDownTargetChooser(final Composite parent, final DashboardConfig config) {
		Group drillDownGroup = new Group(parent, SWT.SHADOW_ETCHED_IN);
		drillDownGroup.setText("Drill Down Target");
		GridData data = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		data.horizontalSpan = 2;

		drillDownGroup.setLayoutData(data);
		drillDownGroup.setLayout(new GridLayout(2,  false));
		final Button currentDashboardButton = new Button(drillDownGroup, SWT.RADIO);
		final Button newDashboardButton = new Button(drillDownGroup, SWT.RADIO);

		// The two initial selections are complementary, so one radio is on from the start whatever
		// the flag holds.
		currentDashboardButton.setSelection(!config.getOpenDrillDownInNewDashboard());
		newDashboardButton.setSelection(config.getOpenDrillDownInNewDashboard());

		currentDashboardButton.setText("This Dashboard");
		currentDashboardButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent e) {
				config.setOpenDrillDownInNewDashboard(false);
				currentDashboardButton.setSelection(true);
				newDashboardButton.setSelection(false);
			}
		});
		newDashboardButton.setText("New Dashboard");
		newDashboardButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent e) {
				config.setOpenDrillDownInNewDashboard(true);
				newDashboardButton.setSelection(true);
				currentDashboardButton.setSelection(false);
			}
		});
	}

	/**
	 * Creates the data source panel containing the new data source management GUI.
	 * 
	 * @param parent composite.
	 * @param config dashboard config.
	 */
	protected void createDataSourcePanel(final Composite parent, final DashboardConfig config) {

		// Builds the Source tab: a source picker that offers the dashboard-location option next to
		// ordinary sources, followed by the dashboard filter summary.
		final TabFolder tabFolder = this.getFolder();

		final Composite composite = UiUtils.createComposite(tabFolder, SWT.NONE, 1, 4, 4, 12, 0, 1808);

		// Initialize given dashboard location source reference
		this.dashboardLocationSourceReference = new DashboardLocationSourceReference(this.newLocation);
		// The preset error message marks the option as unusable while the dashboard has no
		// location; askUserToSaveDashboard clears it after a successful save.
		this.dashboardLocationSourceReference
				.setErrorMessage("'Dashboard Location' as data source requires the dashboard to be saved first.");

		// Preselect source reference: if current source reference shall be taken use dashboard
		// location source reference, backup source reference otherwise
		AbstractSourceReference sourceReference = null;
		// When the stored flag is set, the picker shows the dashboard-location option instead of
		// the stored concrete reference.
		if (config.getUseDashboardLocationAsSourceReference()) {
			sourceReference = this.dashboardLocationSourceReference;
		} else {
			sourceReference = this.customConfig.getSourceReference();
		}

		// Create composite for data source selection
		this.baseSourceSelector = new SourceReferenceSelectionComponent(composite, true, false, true,
				new AbstractSourceReferenceVariable[]{this.dashboardLocationSourceReference});

		GridData sourceRefLayoutData = new GridData(SWT.FILL, SWT.FILL, true, false);
		sourceRefLayoutData.verticalIndent = 0;

		this.baseSourceSelector.getControl().setLayoutData(sourceRefLayoutData);
		this.baseSourceSelector.addMessageHandler(this.messageHandlerManager
				.createMessageHandlerForSource(this.baseSourceSelector));

		// The selection is set before the listener is attached, so the preselection cannot reach
		// the listener or trigger the save prompt.
		this.baseSourceSelector.setSelection(sourceReference, this.customConfig.getSessionReference());
		this.baseSourceSelector.addListener(new SourceReferenceSelectionComponent.SourceSelectionListener() {

			public void sourceSelected(final AbstractSourceReference reference, final boolean isUnknownSource) {
				// Identity comparison: only the exact option object created above counts as the
				// dashboard-location choice.
				if (reference == DashboardCustomizeDialog.this.dashboardLocationSourceReference) {
					if (DashboardCustomizeDialog.this.newLocation == null) {
						// Demanded source reference has no associated location (i.e. dashboard not saved yet)
						// -> ask the user to save the dashboard first
						DashboardCustomizeDialog.this.askUserToSaveDashboard();
					} else {
						// Update customConfig which sets the flag and will save the dashboard location source reference value
						DashboardCustomizeDialog.this.customConfig.setUseDashboardLocationAsSourceReference(true);
						// The config receives the option's getValue() result together with the
						// flag, not the option object itself.
						AbstractSourceReference value = DashboardCustomizeDialog.this.dashboardLocationSourceReference.getValue();
						DashboardCustomizeDialog.this.customConfig.setSourceReference(value);
					}
				} else {
					// Reset flag for "Use current dashboard location" and update customConfig with selected source reference
					DashboardCustomizeDialog.this.customConfig.setUseDashboardLocationAsSourceReference(false);
					// Any other choice clears the flag and stores the chosen reference unchanged.
					DashboardCustomizeDialog.this.customConfig.setSourceReference(reference);
				}
			}

			public void sessionSelected(final SessionReference reference, final boolean isUnknownSession) {
				// Session picks are stored as they come, whatever the dashboard-location flag
				// holds.
				DashboardCustomizeDialog.this.customConfig.setSessionReference(reference);
			}
		});

		FilterSummaryComponent filterSummary = new DashboardFilterSummaryComponent(config);
		Control controlFS = filterSummary.createControl(composite);
		GridData layoutData = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		controlFS.setLayoutData(layoutData);


		// The tab text "Source" is also the key that getPageHintText and getPageTitle match on, so
		// all three must change together.
		TabItem item = new TabItem(tabFolder, SWT.NONE);
		item.setText("Source");
		item.setImage(ImageManager.instance().getImage("datasource.gif"));
		item.setControl(composite);
	}

	protected void createComparisonPanel(final Composite parent, final DashboardConfig config) {

		// Without license support for this config, no Comparison tab is created, and
		// compareSourceSelector and compareFilterSummary stay null.
		if (!isDiffingSupportedByLicense(config)) {
			return;
		}

		final TabFolder tabFolder = this.getFolder();
		final Composite composite = UiUtils.createComposite(tabFolder, SWT.NONE, 1, 4, 4, 12, 0, 1808);

		// Add button to selection whether comparison is enabled or not
		UiUtils.createCheckbox(composite, "Compare with ", new Property<Boolean>() {

			// Checking the box prefills the comparison picker with the base source reference and
			// no session, then copies the picker's result into config; unchecking clears both. The
			// handler reads compareSourceSelector and compareFilterSummary, which are assigned
			// later in this method, so it depends on running only for user toggles after the tab
			// exists.
			public void set(Boolean value) {
				if (value) {
					DashboardCustomizeDialog.this.compareSourceSelector.setSelection(config.getSourceReference(), null, true);
					config.setCompareDataSource(DashboardCustomizeDialog.this.compareSourceSelector.getSourceReference(),
							DashboardCustomizeDialog.this.compareSourceSelector.getSessionReference());
				} else {
					DashboardCustomizeDialog.this.compareSourceSelector.clear();
					config.setCompareDataSource(null, null);
				}

				DashboardCustomizeDialog.this.compareSourceSelector.setEnabled(value);
				DashboardCustomizeDialog.this.compareFilterSummary.setEnabled(value);
			}

			// The checkbox state comes from whether config already holds comparison data.
			public Boolean get() {
				return config.hasComparisonData();
			}

		});

		this.compareSourceSelector = new SourceReferenceSelectionComponentForCompare(composite, true, false, true);

		GridData sourceRefLayoutData = new GridData(SWT.FILL, SWT.FILL, true, false);
		sourceRefLayoutData.verticalIndent = 0;
		this.compareSourceSelector.getControl().setLayoutData(sourceRefLayoutData);
		this.compareSourceSelector.addMessageHandler(this.messageHandlerManager
				.createMessageHandlerForSource(this.compareSourceSelector));

		// Disable widget if no comparison is set
		this.compareSourceSelector.setEnabled(config.hasComparisonData());
		// If comparison data exists, the stored source and session pair is shown; otherwise the
		// picker starts empty.
		if (config.hasComparisonData()) {
			this.compareSourceSelector.setSelection(config.getCompareSourceReference(), config.getCompareSessionReference());
		} else {
			this.compareSourceSelector.clear();
		}

		// Later picks update customConfig's comparison source and session separately and do not
		// touch the checkbox.
		this.compareSourceSelector.addListener(new SourceReferenceSelectionComponent.SourceSelectionListener() {

			public void sourceSelected(final AbstractSourceReference reference, final boolean isUnknownSource) {
				DashboardCustomizeDialog.this.customConfig.setCompareSourceReference(reference);
			}

			public void sessionSelected(final SessionReference reference, final boolean isUnknownSession) {
				DashboardCustomizeDialog.this.customConfig.setCompareSessionReference(reference);
			}
		});

		this.compareFilterSummary = new DashboardCompareFilterSummaryComponent(config);
		Control controlFS = this.compareFilterSummary.createControl(composite);
		GridData layoutData = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		controlFS.setLayoutData(layoutData);

		// The tab text "Comparison" must match the keys in getPageHintText and getPageTitle.
		TabItem item = new TabItem(this.getFolder(), SWT.NONE);
		item.setText("Comparison");
		item.setImage(ImageManager.instance().getImage("diff.gif"));
		item.setControl(composite);
	}

	/**
	 * Runs when the dashboard-location source is picked before a location exists. A successful
	 * save updates everything that depends on the location. Declining the question or cancelling
	 * the save dialog undoes the picker's latest selection, so the unusable option does not stay
	 * selected.
	 */
	private void askUserToSaveDashboard() {
		Client.runInDisplayThread(new Runnable() {
			public void run() {

				boolean saveDashboard = DialogCenter.openQuestionDialog(Client.getActiveShell(),
						"Use Dashboard Location",
						"'Dashboard Location' as data source requires the dashboard to be saved first. Do you want to save the dashboard now?");
				if (saveDashboard) {
					// Let user save dashboard
					SaveDashboardDialog dialog = new SaveDashboardDialog(Client.getShell());
					// Here newLocation still refers to the field, which is null on this path; the
					// local variable of the same name is declared only inside the OK branch below.
					dialog.setDashboardParameters(DashboardCustomizeDialog.this.customConfig.getName(),
							newLocation, customConfig.getSourceReference());

					int returnValue = dialog.open();
					if (returnValue == SaveDashboardDialog.OK) {
						String newName = dialog.getDashboardName();
						// This local shadows the field; the next lines copy it into the field
						// explicitly.
						DashboardLocation newLocation = dialog.getDashboardLocationToSave();

						// Update the newLocation variable and the dashboardLocationSourceReference's location
						DashboardCustomizeDialog.this.newLocation = newLocation;
						DashboardCustomizeDialog.this.updateLocationText(newLocation);

						// Clearing the error message makes the dashboard-location option usable
						// now that a location exists.
						DashboardCustomizeDialog.this.dashboardLocationSourceReference.setErrorMessage(null);
						DashboardCustomizeDialog.this.dashboardLocationSourceReference.setLocation(newLocation);

						// Use the "Current Dashboard Location" data source
						DashboardCustomizeDialog.this.customConfig.setUseDashboardLocationAsSourceReference(true);
						DashboardCustomizeDialog.this.customConfig.setSourceReference(DashboardCustomizeDialog.this.dashboardLocationSourceReference.getValue());
						// The name chosen in the save dialog replaces the config name, because the
						// dashboard is now stored under it.
						DashboardCustomizeDialog.this.customConfig.setName(newName);

						DashboardPartConfigPanel dashboardPartConfigPanel = DashboardCustomizeDialog.this.getDashboardPartConfigPanel();
						Text nameControl = dashboardPartConfigPanel.getNameControl();
						nameControl.setText(newName);
						// The name field shows the saved name and is disabled, so the name can no
						// longer be edited in this dialog.
						nameControl.setEnabled(false);

						// The config flag and source are written again after this selection and
						// the validation below, so the final config holds the dashboard-location
						// value whatever the selection call changed.
						DashboardCustomizeDialog.this.baseSourceSelector.setSelection(
								DashboardCustomizeDialog.this.dashboardLocationSourceReference,
								null,
								true);

						// Recomputes the OK button state. Validation disables the button first and
						// enables it again only when both report number fields are valid.
						DashboardCustomizeDialog.this.validateGeneralComponents();

						// Update the customConfig -> will override previously selected session reference of
						// Current Dashboard Location!
						DashboardCustomizeDialog.this.customConfig.setUseDashboardLocationAsSourceReference(true);
						AbstractSourceReference value = DashboardCustomizeDialog.this.dashboardLocationSourceReference.getValue();
 						DashboardCustomizeDialog.this.customConfig.setSourceReference(value);
					} else {
						// The save dialog was cancelled, so the previous source selection is
						// restored.
						DashboardCustomizeDialog.this.baseSourceSelector.undoLatestSourceReferenceSelection();
					}
				} else {
					DashboardCustomizeDialog.this.baseSourceSelector.undoLatestSourceReferenceSelection();
				}
			}
		}, false);
	}

	/**
	 * Appends the location label and text field to the part's configuration panel.
	 * 
	 * @param parent the parent container
	 * @param config the config object
	 */
	@Override
	protected void appendDashboardPartConfigPanel(final Composite parent, final DashboardConfig config) {

		// Create GUI components for showing dashboard location
		this.locationLabel = new Label(parent, SWT.NONE);
		this.locationLabel.setText("Location:");
		this.locationText = new Text(parent, SWT.SINGLE|SWT.READ_ONLY);
		this.locationText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// locationLabel must exist before updateLocationText is called, because that method sets
		// the label's visibility without checking it.
		this.locationText.setEditable(false);

		// Update location text field (if location is not null)
		this.updateLocationText(this.newLocation);
	}

	/**
	 * Updates the "Location" text field according to the given new location. If new location is set to null,
	 * the "Location" label and text field are hidden.
	 *
	 * @param newLocation DashboardLocation
	 */
	private void updateLocationText(final DashboardLocation newLocation) {
		// text stays null when there is no location, so the block that shows the widgets never
		// runs in that case. A local location gets the prefix "Offline - " before the formatted
		// location.
		String text = null;
		if (newLocation == null) {
			this.locationLabel.setVisible(false);
			this.locationText.setVisible(false);
		} else {
			if (newLocation.getType() == DashboardLocation.DashboardLocationType.local) {
				text = "Offline - " + DashboardManager.formatDashboardLocation(newLocation);
			} else {
				text = DashboardManager.formatDashboardLocation(newLocation);
			}
		}
		// Skips the update when the text field was never created or is already disposed.
		if (text != null && this.locationText != null && !this.locationText.isDisposed()) {
			this.locationText.setText(text);
			this.locationLabel.setVisible(true);
			this.locationText.setVisible(true);
		}
	}

	/**
	 * Returns the image to display in the title area.
	 * 
	 * @return title image
	 */
	protected Image getTitleImage() {
		return ImageManager.instance().getImage("dlg/appheader.gif");
	}

	/**
	 * Returns the title to display in the title area.
	 * 
	 * @return title text
	 */
	@Override
	protected String getTitleText() {
		// Only Customize mode shows "Dashboard Properties"; every other mode, New included, gets
		// the new-dashboard title.
		if (this.mode == DashboardPartCustomizeMode.Customize) {
			return "Dashboard Properties";
		} else {
			return "New Dashboard";
		}
	}

	/**
	 * Builds the Reporting tab: title and description, report type and orientation, and the output
	 * directory. Title and description fall back to the dashboard name and description, and they
	 * follow those fields until the user edits them here.
	 */
	private void createReportingGeneral(final Composite parent, final DashboardConfig dashboardConfig) {
		final TabFolder tabFolder = this.getFolder();

		final Composite composite = UiUtils.createComposite(tabFolder, SWT.NONE, 1, 4, 4, 12, 0, 1808);

		// Label for filename or title of report
		Composite titleComposite = UiUtils.createComposite(composite, SWT.NONE, 1, 0, 0, 4, 0, GridData.FILL_HORIZONTAL);
		Label titleLabel = new Label(titleComposite, SWT.NONE);
		titleLabel.setText("Provide a title to your report:");
		final Text titleText = new Text(titleComposite, SWT.SINGLE|SWT.BORDER);
		GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.widthHint = parent.computeSize(SWT.DEFAULT, SWT.DEFAULT).x;
		titleText.setLayoutData(gridData);
		titleText.addFocusListener(this.contextHelp.getInstanceOfContextHelpListener("Specify a title for the report. Note: The description text will be presented within the headline of the new created report."));

		// Label for description of report
		Composite descriptionComposite = UiUtils.createComposite(composite, SWT.NONE, 1, 0, 0, 4, 0, GridData.FILL_HORIZONTAL);
		Label descriptionLabel = new Label(descriptionComposite, SWT.NONE);
		descriptionLabel.setText("Provide a description to your report:");
		final Text descriptionTextField = new Text(descriptionComposite, SWT.MULTI | SWT.WRAP | SWT.V_SCROLL | SWT.BORDER);
		descriptionTextField.setTopIndex(0);
		descriptionTextField.addFocusListener(this.contextHelp.getInstanceOfContextHelpListener("Specify a description text for this report (optional). " +
				"Note: The description text will be presented within the headline of the new created report."));
		GridData data = new GridData();
		data.heightHint = 60;
		data.horizontalAlignment = GridData.FILL;
		data.grabExcessHorizontalSpace = true;
		descriptionTextField.setLayoutData(data);

		// Init report title
		String reportTitle = this.customConfig.getReportConfig().getReportTitle();
		// A title of at least one character counts as set; null or empty falls back to the
		// dashboard name.
		if ((reportTitle != null) && (reportTitle.length() >= 1)) {
			titleText.setText(reportTitle);
		} else {
			// The given report title/description is empty -> use default dashboard config name/description
			reportTitle=this.customConfig.getName();
			// This setText runs before modifyTitleListener is attached, so the fallback text is
			// not written into the report config and the stored title stays empty.
			titleText.setText(reportTitle);

			// Try to add a name change listener on the main page to keep title and name in sync
			addNameChangeListener(new ModifyListener() {
				// Mirrors name edits into the title field while the stored report title is still
				// empty. modifyTitleListener is detached around the setText, so the mirrored text
				// is not stored; the stored title therefore stays empty and mirroring continues.
				// Once the user types into the title field, the stored title becomes non-empty and
				// mirroring stops.
				public void modifyText(final ModifyEvent ev) {
					if ((DashboardCustomizeDialog.this.customConfig.getReportConfig().getReportTitle() == null) || DashboardCustomizeDialog.this.customConfig.getReportConfig().getReportTitle().length() < 1) {
						titleText.removeModifyListener(DashboardCustomizeDialog.this.modifyTitleListener);
						titleText.setText(((Text)ev.getSource()).getText());
						titleText.addModifyListener(DashboardCustomizeDialog.this.modifyTitleListener);
					}
				}
			});
		}

		// Init report description
		String reportDescription = this.customConfig.getReportConfig().getReportDescription();
		if ((reportDescription != null) && (reportDescription.length() >= 1)) {
			descriptionTextField.setText(reportDescription);
		} else {
			// The given report description is empty -> use default dashboard config name/description
			reportDescription=this.customConfig.getDescription();
			// Uses the same fallback and mirroring scheme as the title, based on the dashboard
			// description and modifyDescriptionListener.
			descriptionTextField.setText(reportDescription);

			// Try to add a description change listener on the main page to keep title and description in sync
			addDescriptionChangeListener(new ModifyListener() {
				public void modifyText(final ModifyEvent ev) {
					if ((DashboardCustomizeDialog.this.customConfig.getReportConfig().getReportDescription() == null) || DashboardCustomizeDialog.this.customConfig.getReportConfig().getReportDescription().length() < 1) {
						descriptionTextField.removeModifyListener(DashboardCustomizeDialog.this.modifyDescriptionListener);
						descriptionTextField.setText(((Text)ev.getSource()).getText());
						descriptionTextField.addModifyListener(DashboardCustomizeDialog.this.modifyDescriptionListener);
					}
				}
			});
		}

		Group formatGroup = new Group(composite, SWT.SHADOW_ETCHED_IN);
		formatGroup.setText("Format");
		GridLayout layout = new GridLayout(1, false);
		layout.marginHeight = 5;
		layout.marginWidth = 5;
		layout.verticalSpacing = 5;
		layout.horizontalSpacing = 5;
		formatGroup.setLayout(layout);

		formatGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		Composite formatComposite = UiUtils.createComposite(formatGroup, SWT.NONE, 2, 4, 4, 4, 4, GridData.FILL_HORIZONTAL);
		Point size = formatComposite.getSize();
		formatComposite.setSize(size.x,size.y + 3);
		Label filetypeLabel = new Label(formatComposite, SWT.NONE);
		filetypeLabel.setText("Type:");

		Composite filetypeComposite = UiUtils.createComposite(formatComposite, SWT.NONE, 7, 4, 0, 0, 12, GridData.FILL_HORIZONTAL);
		SelectionListener radioSelected = new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent e) {
				// Each radio stores its ReportType through setData, so one listener serves all
				// three and records the type of the button that fired.
				ReportType type = (ReportType) ((Button)e.getSource()).getData();
				DashboardCustomizeDialog.this.customConfig.getReportConfig().setReportType(type);
			}
		};

		// HTML
		htmlRadio = new Button(filetypeComposite, SWT.RADIO);
		htmlRadio.setText("HTML");
		htmlRadio.setData(ReportType.HTML);
		htmlRadio.addFocusListener(this.contextHelp.getInstanceOfContextHelpListener("Exports this report in HTML format."));
		htmlRadio.addSelectionListener(radioSelected);

		// PDF
		pdfRadio = new Button(filetypeComposite, SWT.RADIO);
		pdfRadio.setText("PDF");
		pdfRadio.setData(ReportType.PDF);
		pdfRadio.addFocusListener(this.contextHelp.getInstanceOfContextHelpListener("Exports this report in PDF format."));
		pdfRadio.addSelectionListener(radioSelected);

		// XML
		xmlRadio = new Button(filetypeComposite, SWT.RADIO);
		xmlRadio.setText("XML");
		xmlRadio.setData(ReportType.XML);
		xmlRadio.addFocusListener(this.contextHelp.getInstanceOfContextHelpListener("Exports this report in XML format."));
		xmlRadio.addSelectionListener(radioSelected);

		// The initial type is read from config, while user changes go to customConfig. HTML, PDF
		// and XML select their radio; CSV has no radio here, so all three are cleared; any other
		// type leaves the radios as created.
		ReportType type = config.getReportConfig().getReportType();

		if (type.equals(ReportType.HTML)) {
			htmlRadio.setSelection(true);
			pdfRadio.setSelection(false);
			xmlRadio.setSelection(false);
		} else
			 if (type.equals(ReportType.PDF)) {
				htmlRadio.setSelection(false);
				pdfRadio.setSelection(true);
				xmlRadio.setSelection(false);
			} else
				if (type.equals(ReportType.CSV)) {
					htmlRadio.setSelection(false);
					pdfRadio.setSelection(false);
					xmlRadio.setSelection(false);
			} else
				if (type.equals(ReportType.XML)) {
					htmlRadio.setSelection(false);
					pdfRadio.setSelection(false);
					xmlRadio.setSelection(true);
			}

		// Must be assigned before the createOrientationComposite call below, which registers this
		// field on both radios.
		orientationRadioSelected = new SelectionAdapter() {

			@Override
			public void widgetSelected(final SelectionEvent e) {
				// Reads the orientation stored on the firing radio, in the same way the report
				// type handler reads its type.
				ReportDocumentOrientation orientation = (ReportDocumentOrientation) ((Button)e.getSource()).getData();
				DashboardCustomizeDialog.this.customConfig.getReportConfig().setOrientation(orientation);
			}
		};

		// Orientation
		orientationLabel = new Label(formatComposite, SWT.NONE);
		orientationLabel.setText("Orientation:");

		csvAndOrienation = UiUtils.createComposite(formatComposite, SWT.NONE, 1, 0, 0, 0, 0, GridData.FILL_HORIZONTAL);

		createOrientationComposite();

		// Output configuration
		Group exportGroup = new Group(composite, SWT.SHADOW_ETCHED_IN);
		exportGroup.setText("Output");
		layout = new GridLayout(1, false);
		layout.marginHeight = 5;
		layout.marginWidth = 5;
		layout.verticalSpacing = 5;
		layout.horizontalSpacing = 5;
		exportGroup.setLayout(layout);
		exportGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		Composite exportComposite = UiUtils.createComposite(exportGroup, SWT.NONE, 1, 0, 0, 0, 0, GridData.FILL_HORIZONTAL);

		Composite fileComposite = UiUtils.createComposite(exportComposite, SWT.NONE, 1, 0, 0, 0, 8, GridData.FILL_HORIZONTAL);

		exportTextField = new Text(fileComposite, SWT.BORDER | SWT.SINGLE);

		// Use the saved output file location of the config, if there is one
		File outputFile = config.getReportConfig().getOutputFile();
		if (outputFile == null) {
			outputFile = Client.getClientConfig().getDirectoryReport();
		} else {
			// Drop the actual file name and use only its directory as output preset
			if (outputFile.getParent() != null) {
				outputFile = outputFile.getParentFile();
			}
		}

		// The value is stored now and then replaced below by a File built from the trimmed field
		// text, so the config holds exactly what the field shows.
		this.customConfig.getReportConfig().setOutputFile(outputFile);

		exportTextField.setText(outputFile.getAbsolutePath());
		exportTextField.addFocusListener(this.contextHelp.getInstanceOfContextHelpListener("Saves the report to a file. If this option is not selected, the report will only be generated temporarily."));
		exportTextField.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// The field is visible but disabled, so it cannot be typed into and its modify listener
		// fires only on programmatic text changes.
		exportTextField.setEnabled(false);

		outputFile = new File(exportTextField.getText().trim());
		this.customConfig.getReportConfig().setOutputFile(outputFile);

		exportTextField.addModifyListener(new ModifyListener() {
			public void modifyText(final ModifyEvent ev) {
				DashboardCustomizeDialog.this.customConfig.getReportConfig().setOutputFile(new File(DashboardCustomizeDialog.this.exportTextField.getText().trim()));
			}
		});

		// Registered only now, after the initial texts were set, so showing the fallback name and
		// description does not store them as the report title and description.
		this.modifyTitleListener = new ModifyListener() {
			public void modifyText(final ModifyEvent ev) {
				DashboardCustomizeDialog.this.customConfig.getReportConfig().setReportTitle(titleText.getText());
			}
		};
		titleText.addModifyListener(this.modifyTitleListener);

		this.modifyDescriptionListener = new ModifyListener() {
			public void modifyText(final ModifyEvent ev) {
				DashboardCustomizeDialog.this.customConfig.getReportConfig().setReportDescription(descriptionTextField.getText());
			}
		};
		descriptionTextField.addModifyListener(this.modifyDescriptionListener);

		final TabItem item = new TabItem(tabFolder, SWT.NONE);
		item.setText("Reporting");
		item.setImage(ImageManager.instance().getImage("table.gif"));
		item.setControl(composite);

		// Each tab adds its own folder listener and reacts only when its own TabItem is selected,
		// so several such listeners share the folder.
		tabFolder.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent ev) {
				if (ev.item == item) {
					setHintBoxText("Customize the default report configuration.");
				}
			}
		});
	}

	/**
	 * Creates the two orientation radios inside csvAndOrienation. The initial selection follows
	 * config's orientation, so an orientation other than portrait or landscape leaves both radios
	 * unselected. orientationRadioSelected must be set before this call.
	 */
	private void createOrientationComposite() {
		orientationComposite = UiUtils.createComposite(csvAndOrienation, SWT.NONE, 2, 4, 0, 0, 12, GridData.FILL_HORIZONTAL);
		// Portrait
		portraitRadio = new Button(orientationComposite, SWT.RADIO);
		portraitRadio.setData(ReportDocumentOrientation.portrait);
		portraitRadio.setText("Portrait");
		portraitRadio.addSelectionListener(orientationRadioSelected);
		portraitRadio.addFocusListener(this.contextHelp.getInstanceOfContextHelpListener("The page orientation of this report is set to portrait."));
		portraitRadio.setSelection((config.getReportConfig().getOrientation() == ReportDocumentOrientation.portrait));

		// Landscape
		landscapeRadio = new Button(orientationComposite, SWT.RADIO);
		landscapeRadio.setText("Landscape");
		landscapeRadio.setData(ReportDocumentOrientation.landscape);
		landscapeRadio.addSelectionListener(orientationRadioSelected);
		landscapeRadio.addFocusListener(this.contextHelp.getInstanceOfContextHelpListener("The page orientation of this report is set to landscape."));
		landscapeRadio.setSelection((config.getReportConfig().getOrientation() == ReportDocumentOrientation.landscape));
	}

	/**
	 * Builds the Reporting Details tab: the header image preview with browse and reset, the print
	 * toggles, the limits for tables and trees, and the dashlet order table.
	 */
	private void createReportingDetail(final Composite parent, final DashboardConfig dashboardConfig) {

		final TabFolder tabFolder = this.getFolder();

		Composite composite = UiUtils.createComposite(tabFolder, SWT.NONE, 1, 4, 4, 12, 0, 1808);

		composite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		// Logo Selection
		Group imageGroup = new Group(composite, SWT.SHADOW_ETCHED_IN);
		imageGroup.setText("Custom Header Image");
		GridLayout layout = new GridLayout(1, false);
		layout.marginHeight = 5;
		layout.marginWidth = 5;
		layout.verticalSpacing = 5;
		layout.horizontalSpacing = 5;
		imageGroup.setLayout(layout);
		imageGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		Composite imageComposite = UiUtils.createComposite(imageGroup, SWT.NONE, 1, 0, 0, 4, 0, GridData.FILL_HORIZONTAL);
		imageComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		imageCanvas = new ImageCanvas(imageComposite, SWT.BORDER);
		// SWT images hold native resources that the widget does not release, so the image still on
		// the canvas is disposed when the canvas is disposed.
		imageCanvas.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(final DisposeEvent event) {
				final Image image = imageCanvas.getImage();
				if (image != null) {
					image.dispose();
				}
			}
		});

		GridData gridData = new GridData();
		gridData.verticalAlignment = GridData.BEGINNING;
		gridData.grabExcessVerticalSpace = false;
		gridData.grabExcessHorizontalSpace = true;
		// - width and height of image space
		gridData.heightHint = 56;
		gridData.widthHint = 227;
		imageCanvas.setLayoutData(gridData);

		Composite imageFileComposite = UiUtils.createComposite(imageComposite, SWT.NONE, 2, 0, 0, 0, 8, GridData.FILL_HORIZONTAL);
		Button browseImageButton = new Button(imageFileComposite, SWT.NONE);
		browseImageButton.setText("Browse Image...");
		browseImageButton.addFocusListener(this.contextHelp.getInstanceOfContextHelpListener("Allows to select a custom image which appears in the header of the generated report"));
		browseImageButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent e) {

				FileDialog fileDialog = new FileDialog(Client.getShell(), SWT.OPEN | SWT.APPLICATION_MODAL);
				// The chooser starts in the client's report directory and offers only the .jpg and
				// .png patterns, each with a label built by TextUtils.merge.
				fileDialog.setFilterPath(ClientConfigManager.getInstance().getClientConfig().getDirectoryReport().toString());
				String[] REPORT_CONFIGURATION_IMAGEFILE_FILTER_EXTENSIONS = {"*.jpg", "*.png"};
				fileDialog.setFilterExtensions(REPORT_CONFIGURATION_IMAGEFILE_FILTER_EXTENSIONS);
				String[] REPORT_CONFIGURATION_IMAGEFILE_FILTER_NAMES = {TextUtils.merge("JPG ({0})", new Object[]{"*.jpg"}), TextUtils.merge("PNG ({0})", new Object[]{"*.png"})};
				fileDialog.setFilterNames(REPORT_CONFIGURATION_IMAGEFILE_FILTER_NAMES);

				String selectedFile = fileDialog.open();
				// A null result means the chooser was closed without a file.
				if (selectedFile != null) {
					File customImageFile = new File(selectedFile);
					try {
						// The bytes are stored in customConfig only if setHeaderImage could decode
						// them, so an undecodable file changes neither the preview nor the config.
						// Read failures are only printed.
						byte[] imageData = FileUtil.bytes(customImageFile);
						if (setHeaderImage(imageData)) {
							DashboardCustomizeDialog.this.customConfig.getReportConfig().setHeaderImage(imageData);
						}
					} catch (IOException e1) {
						e1.printStackTrace();
					}
				}
			}
		});
		Button resetImageButton = new Button(imageFileComposite, SWT.NONE);
		resetImageButton.setText("Reset...");
		resetImageButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent e) {
				// Reset clears the stored image and shows a blank 1x1 image, so the old image is
				// not left on the canvas.
				DashboardCustomizeDialog.this.customConfig.getReportConfig().setHeaderImage(null);
				setHeaderImage(null);
			}
		});

		// Page Configuration
		Group generalConfiguration = new Group(composite, SWT.SHADOW_ETCHED_IN);
		generalConfiguration.setText("General Configuration");
		GridLayout generalConfigLayout = new GridLayout(1, false);
		generalConfigLayout.marginHeight = 5;
		generalConfigLayout.marginWidth = 5;
		generalConfigLayout.verticalSpacing = 5;
		generalConfigLayout.horizontalSpacing = 5;
		generalConfiguration.setLayout(generalConfigLayout);
		generalConfiguration.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		Composite generalConfigComposite = UiUtils.createComposite(generalConfiguration, SWT.NONE, 1, 0, 0, 4, 0, GridData.FILL_HORIZONTAL);
		generalConfigComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		// - print images
		Button printImagesButton = new Button(generalConfigComposite, SWT.CHECK);
		printImagesButton.setText("Print Images");
		printImagesButton.addFocusListener(this.contextHelp.getInstanceOfContextHelpListener("Enable/Disable images in report"));
		printImagesButton.setSelection(this.customConfig.getReportConfig().isPrintImages());
		// Each check box writes its state into customConfig's report config on every toggle.
		printImagesButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent e) {
				DashboardCustomizeDialog.this.customConfig.getReportConfig().setPrintImages(printImagesButton.getSelection());
			}
		});

		// - print legends
		Button printLegendsButton = new Button(generalConfigComposite, SWT.CHECK);
		printLegendsButton.setText("Print Legends");
		printLegendsButton.setSelection(this.customConfig.getReportConfig().isPrintLegends());
		printLegendsButton.addFocusListener(this.contextHelp.getInstanceOfContextHelpListener("Adds a legend which further explains the column headers of the generated report table."));
		printLegendsButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent e) {
				DashboardCustomizeDialog.this.customConfig.getReportConfig().setPrintLegends(printLegendsButton.getSelection());
			}
		});

		Composite twoColsComposite = UiUtils.createComposite(generalConfiguration, SWT.NONE, 2, 0, 0, 4, 5, GridData.FILL_HORIZONTAL);
		generalConfigComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// One GridData with a width hint of 50 is set on both number fields.
		gridData = new GridData();
		gridData.widthHint = 50;

		// - number of max lines per table
		Label maxLinesPerTableLabel = new Label(twoColsComposite, SWT.NONE);
		maxLinesPerTableLabel.setText("Max. number of lines per table:");
		maxLinesPerTableText = new Text(twoColsComposite, SWT.BORDER);
		maxLinesPerTableText.setLayoutData(gridData);
		maxLinesPerTableText.setText(String.valueOf(this.customConfig.getReportConfig().getNrLinesPerTable()));
		maxLinesPerTableText.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(final KeyEvent e) {
				// Runs validation on every key release and parses only when both fields are valid,
				// so parseInt here cannot throw. While a field is invalid, customConfig keeps the
				// last valid number. For example, typing 1 then 2 stores 1 and then 12; clearing
				// the field leaves 1 stored.
				if (validateGeneralComponents()) {
					DashboardCustomizeDialog.this.customConfig.getReportConfig().setNrLinesPerTable(Integer.parseInt(maxLinesPerTableText.getText()));
				}
			}
		});

		// - number of max levels per tree
		Label maxLevelsPerTreeLabel = new Label(twoColsComposite, SWT.NONE);
		maxLevelsPerTreeLabel.setText("Max. number of levels per tree:");
		maxLevelsPerTreeText = new Text(twoColsComposite, SWT.BORDER);
		maxLevelsPerTreeText.setLayoutData(gridData);
		maxLevelsPerTreeText.setText(String.valueOf(this.customConfig.getReportConfig().getNrLevelsPerTree()));
		maxLevelsPerTreeText.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(final KeyEvent e) {
				if (validateGeneralComponents()) {
					DashboardCustomizeDialog.this.customConfig.getReportConfig().setNrLevelsPerTree(Integer.parseInt(maxLevelsPerTreeText.getText()));
				}
			}
		});

		// init logo display
		setHeaderImage(this.customConfig.getReportConfig().getHeaderImage());

		// Dashlet Reporting
		createDashletParts(composite, dashboardConfig);

		final TabItem item = new TabItem(tabFolder, SWT.NONE);
		item.setText("Reporting Details");
		item.setImage(ImageManager.instance().getImage("table.gif"));
		item.setControl(composite);

		tabFolder.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent ev) {
				if (ev.item == item) {
					// Same per-tab hint pattern as on the Reporting tab.
					setHintBoxText("Customize the default report configuration details.");
				}
			}
		});
	}

	/**
	 * Lists the dashlets whose type supports reporting, sorted by report position, in a table that
	 * cannot be sorted. The up and down buttons swap both the list entries and their stored report
	 * positions, so row order and positions stay in step.
	 */
	protected void createDashletParts(final Composite parent, final DashboardConfig dashboardConfig) {
		Group dashletReportingGroup = new Group(parent, SWT.SHADOW_ETCHED_IN);
		dashletReportingGroup.setText("Dashlets");
		GridLayout layout = new GridLayout(2, false);
		layout.marginHeight = 5;
		layout.marginWidth = 5;
		layout.verticalSpacing = 5;
		layout.horizontalSpacing = 5;
		dashletReportingGroup.setLayout(layout);
		dashletReportingGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		ArrayList<PortletConfig<?>> portletConfigs = new ArrayList<PortletConfig<?>>();

		// i counts the positions handed out. A dashlet's position is replaced only when it is
		// below i, and i grows only then. For example, positions -1, -1, 3 become 0, 1, 3, while
		// 0, 0, 5 stay unchanged because no value is below i when it is checked.
		int i = 0;
		for (PortletConfig<?> config : dashboardConfig.getPortletConfigs()) {
			if (config.getType().supportsReporting()) {
				if (config.getReportConfig().getReportPosition() < i) {
					config.getReportConfig().setReportPosition(i++);
				}
				portletConfigs.add(config);
			}
		}

		PortletConfig<?> configArray[] = portletConfigs.toArray(new PortletConfig[portletConfigs.size()]);
		// The comparator returns only the sign of the position difference. Arrays.sort on objects
		// is stable, so dashlets with equal positions keep their order from the config.
		Arrays.sort(configArray, new Comparator<PortletConfig<?>>() {
			public int compare(final PortletConfig<?> o1, final PortletConfig<?> o2) {
				int compare = o1.getReportConfig().getReportPosition() - o2.getReportConfig().getReportPosition();
				if (compare > 0) {
					return 1;
				} else
					if (compare < 0) {
					return -1;
				} else {
					return 0;
				}
			}
		});

		// create sorted collection
		portletConfigs.clear();
		portletConfigs.addAll(Arrays.asList(configArray));
		// The model wraps the sorted list; the table controller and both move buttons work on this
		// same model.
		final BaseModel<PortletConfig<?>> dataModel = new BaseModel<PortletConfig<?>>(portletConfigs);

		// table
		PortletsReportTableConfig tableConfig = new PortletsReportTableConfig();
		this.portletsTable = new ControlableTableComponent<PortletConfig<?>>(dashletReportingGroup, SWT.FULL_SELECTION | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL | SWT.SINGLE);
		this.portletsTable.createTable(tableConfig);
		// The controller supplies the table rows from dataModel.
		this.portletsTable.setVirtualTableController(new InternalControllableTableController(tableConfig, this.portletsTable.isSingleControlable(), dataModel));

		this.portletsTable.setInput(dataModel);
		this.portletsTable.getTable().addFocusListener(this.contextHelp.getInstanceOfContextHelpListener("Select the reportlets you want to include."));

		GridData portletsTableData = new GridData(GridData.FILL_HORIZONTAL);
		portletsTableData.heightHint = 100;
		this.portletsTable.getTable().setLayoutData(portletsTableData);

		// buttons
		Composite buttonsComposite = UiUtils.createComposite(dashletReportingGroup, SWT.NONE, 1, 4, 4, 12, 0, 1808);

		final Button buttonDashletUp = new Button(buttonsComposite, SWT.PUSH);
		buttonDashletUp.setImage(ImageManager.instance().getImage("arrowup_green.gif"));
		buttonDashletUp.setEnabled(false);
		buttonDashletUp.addFocusListener(this.contextHelp.getInstanceOfContextHelpListener("Move selected Dashlet Up in Report."));
		buttonDashletUp.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent e) {
				PortletConfig<?> selectedItem = DashboardCustomizeDialog.this.portletsTable.getSelectedFirstItem();

				// indexOf returns -1 when nothing is selected, so the guard turns the move into a
				// no-op. Example: with A at position 0 and B at position 1, and B selected at
				// index 1, B gets 0, A gets 1, the list swaps them and B is reselected at index 0.
				int selectedItemIndex = dataModel.getData().indexOf(selectedItem);
				if (selectedItemIndex > 0) {
					PortletConfig<?> swapConfig = dataModel.getData().get(selectedItemIndex - 1);

					// swap
					int tmp = swapConfig.getReportConfig().getReportPosition();
					swapConfig.getReportConfig().setReportPosition(selectedItem.getReportConfig().getReportPosition());
					selectedItem.getReportConfig().setReportPosition(tmp);

					dataModel.swap(selectedItemIndex, selectedItemIndex - 1);

					DashboardCustomizeDialog.this.portletsTable.refresh();
					DashboardCustomizeDialog.this.portletsTable.setSelectedItem(selectedItem);
				}
			}
		});

		final Button buttonDashletDown = new Button(buttonsComposite, SWT.PUSH);
		buttonDashletDown.setImage(ImageManager.instance().getImage("arrowdown_red.gif"));
		buttonDashletDown.setEnabled(false);
		buttonDashletDown.addFocusListener(this.contextHelp.getInstanceOfContextHelpListener("Move selected Dashlet Down in Report."));
		buttonDashletDown.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent e) {
				PortletConfig<?> selectedItem = DashboardCustomizeDialog.this.portletsTable.getSelectedFirstItem();

				int selectedItemIndex = dataModel.getData().indexOf(selectedItem);
				// Mirror of the up move: the selection swaps with the next entry unless it is
				// already last.
				if (selectedItemIndex < (dataModel.size() - 1)) {
					PortletConfig<?> swapConfig = dataModel.getData().get(selectedItemIndex + 1);

					// swap
					int tmp = swapConfig.getReportConfig().getReportPosition();
					swapConfig.getReportConfig().setReportPosition(selectedItem.getReportConfig().getReportPosition());
					selectedItem.getReportConfig().setReportPosition(tmp);

					dataModel.swap(selectedItemIndex, selectedItemIndex + 1);

					DashboardCustomizeDialog.this.portletsTable.refresh();
					DashboardCustomizeDialog.this.portletsTable.setSelectedItem(selectedItem);
				}
			}
		});

		// Up is enabled unless the first row is selected, and down unless the last row is. With a
		// single row both stay disabled, and an empty selection disables both.
		this.portletsTable.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(final SelectionChangedEvent event) {
				if (event.getSelection().isEmpty()) {
					buttonDashletUp.setEnabled(false);
					buttonDashletDown.setEnabled(false);
				} else {
					StructuredSelection sel = (StructuredSelection)event.getSelection();
					if (dataModel.getData().indexOf(sel.getFirstElement()) == 0) {
						buttonDashletUp.setEnabled(false);
					} else {
						buttonDashletUp.setEnabled(true);
					}

					if (dataModel.getData().indexOf(sel.getFirstElement()) == (dataModel.getData().size() - 1)) {
						buttonDashletDown.setEnabled(false);
					} else {
						buttonDashletDown.setEnabled(true);
					}
				}
			}
		});

		// The first dashlet is preselected only when there are at least two, which enables the
		// down button; with one dashlet or none, nothing is selected.
		if (portletConfigs.size() > 1) {
			// preselect first dashlet
			this.portletsTable.setSelection(portletConfigs.iterator().next());
		}
	}

	/**
	 * Validates the text fields on the general tab.
	 * If a text field contains invalid input, it shows an error message.
	 * @return True when validation was successful. False otherwise.
	 */
	public boolean validateGeneralComponents() {

		// OK is disabled first and enabled again only at the end, so every early return leaves it
		// disabled. Each field needs an integer of at least 1: "0" and "abc" fail and "5" passes,
		// while " 5" fails because parseInt does not trim. The lines field is checked first, so
		// its message wins when both fields are invalid.
		getButton(IDialogConstants.OK_ID).setEnabled(false);
		try {
			final int value = Integer.parseInt(maxLinesPerTableText.getText());
			// Values below 1 are sent to the same catch block as text that does not parse.
			if (value < 1) {
				throw new NumberFormatException();
			}
		} catch (NumberFormatException e) {
			setValidInput("Please enter a valid number of max. lines per table.");
			return false;
		}
		try {
			final int value = Integer.parseInt(maxLevelsPerTreeText.getText());
			if (value < 1) {
				throw new NumberFormatException();
			}
		} catch (NumberFormatException e) {
			setValidInput("Please enter a valid number of max. levels per tree.");
			return false;
		}
		setValidInput(null);
		getButton(IDialogConstants.OK_ID).setEnabled(true);
		return true;
	}

	/**
	 * A null argument installs a blank 1x1 image, so the canvas always holds an image afterwards.
	 * Bytes that SWT cannot decode throw SWTException and leave the current image in place.
	 *
	 * @return whether the canvas now holds the new image
	 */
	public boolean setHeaderImage(final byte[] data) {
		InputStream fis = null;
		try {
			Image image = null;
			// null yields a blank 1x1 image instead of none, so the canvas and its cached size
			// always have an image to use.
			if (data == null) {
				image = new Image(imageCanvas.getDisplay(), 1, 1);
			} else {
				fis = new ByteArrayInputStream(data);
				// The Image constructor decodes the stream and throws SWTException for data it
				// cannot read, which skips the dispose below.
				image = new Image(Display.getDefault(), fis);
			}
			// The old image is disposed only after the new one was created, so a failed decode
			// leaves the preview intact.
			if (imageCanvas.getImage() != null) {
				imageCanvas.getImage().dispose();
			}
			imageCanvas.setImage(image);
			imageCanvas.redraw();
			return true;
		} catch (SWTException ex) {
			// invalid image data
			// keep old image
			return false;
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					// Ignore
				}
			}
		}
	}

	/**
	 * Table controller that serves rows from the dialog's sorted dashlet list, forwards focus
	 * hints to the dialog's hint box, and turns off sorting, so the row order always matches the
	 * report positions.
	 */
	private class InternalControllableTableController extends ControlableTableController<PortletConfig<?>> {

		private static final long serialVersionUID = -623497646184425371L;

		private final BaseModel<PortletConfig<?>> dataModel;

		private InternalControllableTableController(final ControlableTableConfiguration<PortletConfig<?>> controlableTableConfig
				, final boolean isSingleControlable
				, final BaseModel<PortletConfig<?>> dataModel) {
			// isSingleControlable comes from the table component itself, so the controller matches
			// the table it serves.
			super(controlableTableConfig, isSingleControlable);

			this.dataModel = dataModel;
		}

		/**
		 * Returns the model's data list, the same list the move buttons swap.
		 */
		public List<PortletConfig<?>> getModelData() {
			return this.dataModel.getData();
		}

		public void notifyFocusControlChanged(final String hintText) {
			DashboardCustomizeDialog.this.setHintBoxText(hintText);
		}

		/**
		 * Returning false keeps the row order under the dialog's control, so rows cannot be
		 * reordered away from their report positions.
		 */
		public boolean isSortable() {
			return false;
		}
	}

	/**
	 * Canvas that paints one image at its top-left corner, scaled down per axis to fit its bounds.
	 * The dialog creates and disposes the image; this class only draws it.
	 */
	private static class ImageCanvas extends Canvas implements PaintListener {

		private Image image;

		private int imageWidth;
		private int imageHeight;

		public ImageCanvas(final Composite parent, final int style) {
			super(parent, style);
			addPaintListener(this);
		}

		/**
		 * Caches the image size for painting and needs a non-null image; setHeaderImage, the only
		 * caller in this class, always passes one.
		 */
		public void setImage(final Image image) {
			this.image = image;
			ImageData imageData = image.getImageData();
			this.imageWidth = imageData.width;
			this.imageHeight = imageData.height;
		}

		public Image getImage() {
			return this.image;
		}

		public void paintControl(final PaintEvent e) {
			// Nothing is drawn until an image has been set.
			if (this.image != null) {

				// draw image at the top left, shrunk to the canvas bounds if needed
				final Rectangle bounds = getBounds();
				// Each axis is clamped on its own, so a large image is squeezed rather than
				// cropped. A 300x100 image on a canvas 227 by 56 pixels is drawn into 227x56,
				// while a 100x40 image is drawn at its own size.
				final int displayWidth = Math.min(bounds.width, this.imageWidth);
				final int displayHeight = Math.min(bounds.height, this.imageHeight);

				// drawImage with source and destination rectangles scales the whole image into the
				// destination area.
				e.gc.drawImage(this.image, 0, 0, this.imageWidth, this.imageHeight, 0, 0, displayWidth, displayHeight);
			}
		}
	}

	/**
	 * Returns the location the dashboard was saved to while editing the configuration,
	 * or the location the dialog was opened with otherwise.
	 *
	 * @return DashboardLocation
	 */
	public DashboardLocation getNewLocation() {
		return this.newLocation;
	}

	/**
	 * Checks whether a changed data source would strand PurePath filters, then copies report
	 * settings and dashlet positions into config and lets the superclass finish. Last, it saves
	 * the dashboard to newLocation if it was saved elsewhere during editing.
	 */
	@Override
	protected void okPressed() {
		// Check if the data source has changed while PurePath filters are active
		PurePathFilterCriterion purePathFilterCriterion = this.customConfig.getFilterConfig().getCriterion(PurePathFilterCriterion.class);
		// Collects active PurePath criteria only from dashlets that use the dashboard's own source
		// reference, because only those follow a change of the dashboard's data source.
		List<PurePathFilterCriterion> portletPurePathFilterCriteria = new ArrayList<PurePathFilterCriterion>();
		for (PortletConfig<?> portletConfig : this.customConfig.getPortletConfigs()) {
			if (portletConfig.getUseDashboardSourceReference()) {
				PurePathFilterCriterion portletPurePathFilterCriterion = portletConfig.getFilterConfig().getCriterion(PurePathFilterCriterion.class);
				if ((portletPurePathFilterCriterion != null) && portletPurePathFilterCriterion.isActive()) {
					portletPurePathFilterCriteria.add(portletPurePathFilterCriterion);
				}
			}
		}

		// The prompt appears only when the dashboard has a PurePath criterion, that criterion or a
		// collected dashlet criterion is active, and the data source changed. Active dashlet
		// criteria alone do not trigger it when the dashboard has no criterion.
		if (((purePathFilterCriterion != null) && (purePathFilterCriterion.isActive() || !portletPurePathFilterCriteria.isEmpty())) && this.hasDataSourceChanged()) {
				// ask the user whether the filters shall be removed
				int result = DialogCenter.openConfirmCancelDialog("Remove Filter", "This dashboard contains PurePath filters referencing data source specific information. After changing the data source these filters will never match. Do you want to remove these filters?");
				// Cancel returns without closing the dialog. Yes sets the dashboard criterion and
				// every collected dashlet criterion to mode all. Any other answer keeps the
				// filters and continues.
				switch (result) {
					case SWT.CANCEL:
						return;
					case SWT.YES:
						purePathFilterCriterion.setMode(PurePathFilterCriterion.PurePathFilterMode.all);
						for (PurePathFilterCriterion portletPurePathFilterCriterion : portletPurePathFilterCriteria) {
							portletPurePathFilterCriterion.setMode(PurePathFilterCriterion.PurePathFilterMode.all);
						}
						break;
				}

		}

		/*
		 * Non-data-altering properties of the dashboard always apply instantly.
		 */
		config.getReportConfig().setNrLevelsPerTree(this.customConfig.getReportConfig().getNrLevelsPerTree());
		config.getReportConfig().setNrLinesPerTable(this.customConfig.getReportConfig().getNrLinesPerTable());
		config.getReportConfig().setPrintLegends(this.customConfig.getReportConfig().isPrintLegends());
		config.getReportConfig().setPrintImages(this.customConfig.getReportConfig().isPrintImages());
		// Report positions are copied by dashlet id from customConfig, and only for dashlet types
		// that support reporting, the same set the move buttons work on.
		for (PortletConfig<?> portlet : config.getPortletConfigs()) {
			if (portlet.getType().supportsReporting()) {
				PortletConfig<?> customPortlet = this.customConfig.getPortletConfigById(portlet.getId());
				portlet.getReportConfig().setReportPosition(customPortlet.getReportConfig().getReportPosition());
			}
		}
		super.okPressed();
		DashboardLocation newLocation = this.getNewLocation();
		// Runs after super.okPressed(), so the save uses config as updated there. It is skipped
		// when newLocation is null or equal to the opening location.
		if (newLocation != null && !newLocation.equals(this.originalLocation)) {
			SaveDashboardAsAction.instance().saveDashboardAs(new Dashboard(this.config), "", this.config.getName(),
					this.originalLocation, newLocation, null);
		}
	}

	/**
	 * Return the page hint string for the given page name.
	 * @param pageName the name shown as label, which has to be localized before calling.
	 */
	@Override
	protected String getPageHintText(final String pageName) {

		// The keys must equal the TabItem texts set in this class; any other page name gets an
		// empty hint.
		if ("Source".equals(pageName)) {
			return "Dashboard data sources and filters are automatically inherited by all new Dashlets. The can optionally be overridden for single Dashlets.";
		}
		if ("Comparison".equals(pageName)) {
			return "Select an additional data source with an optional filter to define dashboards for comparison purposes.";
		}
		if ("Reporting Details".equals(pageName)) {
			return "The General Configuration is automatically applied to all new Dashlets and can optionally be overridden for single Dashlets.";
		}
		if ("Reporting".equals(pageName)) {
			return "Change the default reporting settings for this dashboard. The settings can be adapted for each single report.";
		}
		return "";
	}

	/**
	 * Return the page title for the given page name.
	 * @param pageName the name shown as label, which has to be localized before calling.
	 */
	@Override
	protected String getPageTitle(final String pageName) {

		// Uses the same keys as getPageHintText; any other page name gets an empty title.
		if ("Source".equals(pageName)) {
			return "Select a data source";
		}
		if ("Comparison".equals(pageName)) {
			return "Select a comparison data source";
		}
		if ("Reporting Details".equals(pageName)) {
			return "Configure reporting details";
		}
		if ("Reporting".equals(pageName)) {
			return "Adapt the default reporting settings";
		}
		return "";
	}

	/**
	 * Returns the title of the general page.
	 * @return page title
	 */
	@Override
	protected String getGeneralPageTitle() {
		return "Edit Dashboard properties";
	}

	/**
	 * Returns the hint text of the general page.
	 * @return the text.
	 */
	@Override
	protected String getGeneralHintText() {
		return "Refresh settings are automatically inherited by all new Dashlets. " +
			"They can optionally be overridden for single Dashlets.";
	}

}
