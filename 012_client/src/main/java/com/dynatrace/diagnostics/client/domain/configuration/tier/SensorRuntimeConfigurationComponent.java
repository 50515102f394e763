package com.dynatrace.diagnostics.client.domain.configuration.tier;

import com.dynatrace.diagnostics.client.core.base.BaseModel;
import com.dynatrace.diagnostics.client.dialog.EnableFeatureDialog;
import com.dynatrace.diagnostics.client.domain.configuration.application.SensorGroupEventListener;
import com.dynatrace.diagnostics.client.domain.configuration.tier.sensors.SensorPropertyDialog;
import com.dynatrace.diagnostics.client.util.DoubleRangeValidator;
import com.dynatrace.diagnostics.global.AgentGroupReference;
import com.dynatrace.diagnostics.global.AgentSettingsConfig;
import com.dynatrace.diagnostics.global.ClientServerConstants;
import com.dynatrace.diagnostics.ruleset.SensorConfig;
import com.dynatrace.diagnostics.ruleset.SensorConfigurations;
import com.dynatrace.diagnostics.ruleset.SensorGroupConfig;
import com.dynatrace.diagnostics.sdk.resources.images.ImageManager;
import com.dynatrace.diagnostics.sdk.ui.actions.AbstractAction;
import com.dynatrace.diagnostics.sdk.ui.components.ContextHelpAreaComponent;
import com.dynatrace.diagnostics.sdk.ui.components.table.ControlableTableComponent;
import com.dynatrace.diagnostics.sdk.ui.components.table.FilterableControlableTableController;
import com.dynatrace.diagnostics.sdk.ui.components.table.FilterableTableContentProvider;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableItemManager;
import com.dynatrace.diagnostics.sdk.ui.dialogs.ConfigurationDialog;
import com.dynatrace.diagnostics.sdk.ui.utils.UiUtils;
import com.dynatrace.diagnostics.server.shared.ApplicationProfileConfig;
import com.dynatrace.diagnostics.server.shared.LicenseResult;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Component listing all custom sensors and allows changing settings of the
 * custom sensors, like "Capture CPU Time" and "Capture String arguments"
 *
 * Moreover lets you browse the profile configurations through tabs
 */
public class SensorRuntimeConfigurationComponent extends SensorsConfigurationComponent implements SensorGroupEventListener {

	/**
	 * This holds the filtered sensor rules shown in the table. Its data is replaced each time the
	 * configuration area is rebuilt.
	 */
	private BaseModel<SensorConfig> finalModel = new BaseModel<SensorConfig>();

	private SensorRuntimeTableConfig		sensorRuntimeTableConfig;
	private ControlableTableComponent<SensorConfig>					sensorTable;
	private FilterableTableContentProvider<SensorConfig> sensorTableFilter;
	private FilterableControlableTableController<SensorConfig>	sensorTableController;

	// profile config of the selected tab
	private ApplicationProfileConfig selectedProfileConfig = null;

	// remember the instance
	private CTabFolder configurationsFolder = null;
	// remember the active tab
	private CTabItem   activeItem = null;
	// remember the currently selected tab item
	private Composite  tabItem = null;

	private SensorRuntimeContextMenu configurationsContextMenu = null;

	private Group sensorConfigurationOptionsGroup = null;
	private Group sensorConfigurationGroup = null;
	private Label capturedStringLengthLabel = null;
	private Text  capturedStringLengthText = null;
	private Combo percentageCombo = null;
	private Label percentageLabel = null;
	private Label syncThresholdLabel = null;
	private Text  syncThresholdText = null;
	private Button captureCPUButton = null;
	private Button captureDescheduledButton = null;

	// predefined percentage options of the combo
	private static final String[] PERCENTAGE_OPTIONS_LIST = 
		{
		"100",
		"50",
		"25",
		"10",
		"1",
		"0.1",
		"0.01",
		"0.001"
		};

	/**
	 * validate() reports an error for any threshold outside 0.0 to 0.032767. The modify listener
	 * of the threshold field depends on this lower bound to flag unparsable input.
	 */
	private static final DoubleRangeValidator syncThresholdValidator = new DoubleRangeValidator("Synchronization threshold", 0.0, 0.032767);

	/**
	 * Generic Constructor
	 * 
	 * @param configDialog JFace Dialog to hold more components
	 * @param isEditable Whether this component should be editable
	 * @param permissionGranted Whether the user is authorized to change configuration
	 * @param licenseResult License details
	 */
	public SensorRuntimeConfigurationComponent(ConfigurationDialog configDialog, boolean isEditable, boolean permissionGranted, LicenseResult licenseResult) {
		super(configDialog, isEditable, permissionGranted, licenseResult);
	}

	/**
	 * Creates the tab folder with one tab per profile configuration and the
	 * configuration area of the active tab.
	 */
	@Override
	public Composite createContent(final Composite parent, ContextHelpAreaComponent contextHelp) {

		// create composite to hold the tab folder
		Composite sensorsContent = UiUtils.createComposite(parent, SWT.NONE, 1, 0, 4, 4, SWT.NONE, GridData.FILL_BOTH);

		// reset the active tab
		activeItem = null;

		// create the CTabFolder
		configurationsFolder = new CTabFolder(sensorsContent, SWT.BORDER | SWT.TOP);
		configurationsFolder.setLayout(new GridLayout(1, false));
		configurationsFolder.setLayoutData(new GridData(GridData.FILL_BOTH));

		configurationsFolder.setSimple(true);
		configurationsFolder.setMRUVisible(true);
		configurationsContextMenu = new SensorRuntimeContextMenu(configurationsFolder);

		// find the active configuration (document)
		Collection<ApplicationProfileConfig> profileConfigs = applicationConfig.getProfileConfigs();
		ApplicationProfileConfig activeProfileConfig = applicationConfig.getActiveProfileConfig();

		// add all CTabItems
		for (ApplicationProfileConfig applicationProfileConfig : profileConfigs) {
			// create new CTabItem
			CTabItem item = new CTabItem(configurationsFolder, SWT.NONE);

			// if tabitem represents active config, set label text and select tab
			if (activeProfileConfig.equals(applicationProfileConfig)) {
				item.setText(applicationProfileConfig.getName() + "  [active]");
				// remember active tab and select it below
				activeItem = item;
				// remember profile configuration (for updating agent setting configs)
				selectedProfileConfig = applicationProfileConfig;
				// set image
				item.setImage(ImageManager.instance().getImage("rule.gif"));
			} else {
				// markup the configuration as disabled
				item.setText(applicationProfileConfig.getName());
				item.setImage(ImageManager.instance().getImage("rule_d.gif"));
			}

			// remember the corresponding data
			item.setData(applicationProfileConfig);
		}

		// store the currently selected profile's agent settings config
		// selectedProfileConfig 	is null (i.e. no selected Profile) when application had no profiles and new one was created
		// we have to set the corresponding agent settings (to initialize everything correctly)
		if (selectedProfileConfig != null) {
			// Without a matching active profile, agentSettingsConfig keeps its current value and
			// no tab is selected below.
			setAgentSettingsConfig(selectedProfileConfig.getAgentSettingsConfig(agentGroup));
		}

		// create contents of the tab item (same composite for every tab)
		tabItem = createConfigurationArea(configurationsFolder, contextHelp);

		// set the content of the active tab
		if (activeItem != null) {
			activeItem.setControl(tabItem);
			configurationsFolder.setSelection(activeItem);
		}

		// add selection listener to listen for tab selection
		configurationsFolder.addSelectionListener(new SelectionListener() {
			// on selection, show the selected view
			@Override
			public void widgetSelected(SelectionEvent event) {

				// Redrawing is suspended while widgets are disposed and recreated, and it is
				// switched back on before the layout pass below.
				parent.setRedraw(false);

				// get the associated CTabItem
				CTabFolder fld = (CTabFolder) event.getSource();
				CTabItem tab = fld.getSelection();

				// store a reference to the selected item
				activeItem = tab;

				// get the profile config of the current tab
				selectedProfileConfig = (ApplicationProfileConfig) activeItem.getData();

				// get the agent settings config for the display agent group of this new profile config
				AgentSettingsConfig displayAgentSettingsConfig = selectedProfileConfig.getAgentSettingsConfig(agentGroup);

				// take over the placement settings of the current agent settings
				displayAgentSettingsConfig.adaptPlacementSettings(agentSettingsConfig);

				// update agentSettingsConfig
				setAgentSettingsConfig(displayAgentSettingsConfig);

				// refresh the local sensor group configs
				sensorGroupConfigs = new ArrayList<SensorGroupConfig>(applicationConfig.getSensorGroupConfigs());

				// dispose widgets from previous tab selection
				disposeConfigurationArea();

				// create and store another tabitem
				tabItem = createConfigurationArea(configurationsFolder, contextHelp);

				// clear all old content
				for (CTabItem i : fld.getItems()) {
					i.setControl(null);
				}

				// set the content of the new tab
				activeItem.setControl(tabItem);

				// assign the custom menu to the new table
				sensorTable.setItemManager(new SensorConfigItemManager());

				// set components inside to editable
				setEnabled(isEditable && permissionGranted);

				parent.setRedraw(true);
				configurationsFolder.layout(true, true);
				// sensorTable now refers to the table created for the new tab.
				sensorTable.setFocus();
			}

			public void widgetDefaultSelected(SelectionEvent event) {
				widgetSelected(event);
			}
		});

		// assign the custom menu to the table
		SensorConfigItemManager itemManager = new SensorConfigItemManager();
		sensorTable.setItemManager(itemManager);

		// set components inside to editable
		setEnabled(isEditable && permissionGranted);

		return sensorsContent;
	}

	/**
	 * Creates the options and the sensor table for the selected profile
	 * configuration.
	 */
	private Composite createConfigurationArea(Composite parent, ContextHelpAreaComponent contextHelp) {
		Composite content = UiUtils.createComposite(parent, SWT.NONE, 1, 0, 0, 4, SWT.NONE, GridData.FILL_BOTH);
		content.setLayout(new GridLayout(1, false));
		content.setLayoutData(new GridData(GridData.FILL_BOTH));

		GridData data = null;
		GridLayout layout = null;

		// SENSOR CONFIGURATION AREA OPTIONS SECTION

		sensorConfigurationOptionsGroup = new Group(content, SWT.SHADOW_ETCHED_IN);
		sensorConfigurationOptionsGroup.setText("Options");
		layout = new GridLayout(1, false);
		layout.marginHeight = 8;
		layout.marginWidth = 8;
		layout.verticalSpacing = 8;
		layout.horizontalSpacing = 0;
		sensorConfigurationOptionsGroup.setLayout(layout);
		sensorConfigurationOptionsGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		// options group with left and space and right inside one row(!)/col
		Composite optionsComposite = UiUtils.createComposite(sensorConfigurationOptionsGroup, SWT.NONE, 3, false, 0, 0, 0, 0, GridData.FILL_HORIZONTAL);

		Composite leftOptionsComposite = UiUtils.createComposite(optionsComposite, SWT.NONE, 2, 0, 0, 4, 4, GridData.HORIZONTAL_ALIGN_BEGINNING | GridData.VERTICAL_ALIGN_BEGINNING);
		Composite spaceOptionsComposite = UiUtils.createComposite(optionsComposite, SWT.NONE, 1, 0, 0, 0, 0, GridData.HORIZONTAL_ALIGN_BEGINNING);
		Composite rightOptionsComposite = UiUtils.createComposite(optionsComposite, SWT.NONE, 2, 0, 0, 4, 4, GridData.FILL_HORIZONTAL | GridData.VERTICAL_ALIGN_BEGINNING);

		data = new GridData();
		data.widthHint = 30;
		data.heightHint = 1;
		spaceOptionsComposite.setLayoutData(data);

		// fill LEFT options composite

		capturedStringLengthLabel = new Label(leftOptionsComposite, SWT.NONE);
		capturedStringLengthLabel.setText("Max. String capture length:");

		capturedStringLengthText = new Text(leftOptionsComposite, SWT.BORDER | SWT.RIGHT);
		capturedStringLengthText.setLayoutData(new GridData(40, -1));
		// The initial values are read from agentSettingsConfig when the area is built. This is why
		// a tab switch rebuilds the area after replacing the agent settings.
		capturedStringLengthText.setText(String.valueOf(agentSettingsConfig.getStringCaptureLength()));
		capturedStringLengthText.addFocusListener(contextHelp.getInstanceOfContextHelpListener("Truncates captured Strings to the specified length."));

		capturedStringLengthText.addModifyListener(new ModifyListener() {

			public void modifyText(ModifyEvent e) {
				if (capturedStringLengthText.getText() == null) {
					return;
				}
				// Empty text is ignored, so clearing the field keeps the previously stored length
				// until a number is typed.
				if (capturedStringLengthText.getText().length() == 0) {
					return;
				}

				int maxStringLength;
				try {
					maxStringLength = Integer.parseInt(capturedStringLengthText.getText());

					// Out-of-range input is clamped rather than rejected. The setText call fires
					// this listener again with the clamped text, which then parses within range
					// and is stored.
					if (maxStringLength > 32767) {
						MessageDialog.openInformation(configDialog.getShell(), null, "The specified number is invalid. Please enter a valid number between 0 and 32.767.");
						maxStringLength = 32767;
						capturedStringLengthText.setText(Integer.toString(maxStringLength));
					}
					else if (maxStringLength < 0) {
						MessageDialog.openInformation(configDialog.getShell(), null, "The specified number is invalid. Please enter a valid number between 0 and 32.767.");
						maxStringLength = 0;
						capturedStringLengthText.setText(Integer.toString(maxStringLength));
					}

					// store the string length in the agent settings
					agentSettingsConfig.setStringCaptureLength((short) maxStringLength);
				} catch (NumberFormatException ex) {
					MessageDialog.openInformation(configDialog.getShell(), null, "The specified number is invalid. Please enter a valid number between 0 and 32.767.");
					capturedStringLengthText.setText(String.valueOf(agentSettingsConfig.getStringCaptureLength()));
					capturedStringLengthText.setFocus();
				}
			}
		});
		// Here only isEditable counts. setEnabled later also takes permission and the license
		// feature into account.
		capturedStringLengthLabel.setEnabled(isEditable);
		capturedStringLengthText.setEnabled(isEditable);

		// CPU capture checkbox
		captureCPUButton = new Button(leftOptionsComposite, SWT.CHECK);
		captureCPUButton.setText(" Enable CPU time capturing");
		data = new GridData();
		data.horizontalSpan = 2;
		captureCPUButton.setLayoutData(data);

		captureCPUButton.setSelection(agentSettingsConfig.isCaptureCPUTimes());
		captureCPUButton.addSelectionListener(new SelectionListener(){

	 		public void widgetDefaultSelected(SelectionEvent e) {
				widgetSelected(e);
			}

			public void widgetSelected(SelectionEvent e) {

				agentSettingsConfig.setCaptureCPUTimes(captureCPUButton.getSelection());

			}

		});
		captureCPUButton.addFocusListener(contextHelp.getInstanceOfContextHelpListener("Whether CPU times should be captured for method calls."));
		captureCPUButton.setEnabled(isEditable);

		// Virtualization suspension time capture checkbox
		captureDescheduledButton = new Button(leftOptionsComposite, SWT.CHECK);
		captureDescheduledButton.setText(" Enable virtualization suspension time capturing");
		data = new GridData();
		data.horizontalSpan = 2;
		captureDescheduledButton.setLayoutData(data);

		captureDescheduledButton.setSelection(agentSettingsConfig.isCaptureDescheduledTime());
		captureDescheduledButton.addSelectionListener(new SelectionListener(){

	 		public void widgetDefaultSelected(SelectionEvent e) {
				widgetSelected(e);
			}

			public void widgetSelected(SelectionEvent e) {

				agentSettingsConfig.setCaptureDescheduledTime(captureDescheduledButton.getSelection());

			}

		});
		captureDescheduledButton.addFocusListener(contextHelp.getInstanceOfContextHelpListener("Whether Virtualization Suspension times should be captured for method calls."
				+ "\n"
				+ "Please refer to the documentation for supported systems and how to configure it."));
		captureDescheduledButton.setEnabled(isEditable);

		syncThresholdLabel = new Label(rightOptionsComposite, SWT.NONE);
		syncThresholdLabel.setText("Synchronization threshold [ms]: ");

		syncThresholdText = new Text(rightOptionsComposite, SWT.BORDER | SWT.RIGHT);
		syncThresholdText.setLayoutData(new GridData(40, -1));
		syncThresholdText.setText(String.valueOf(agentSettingsConfig.getSyncThreshold()));
		syncThresholdText.addFocusListener(contextHelp.getInstanceOfContextHelpListener("This threshold determines the time value which indicates a blocking lock."));
		syncThresholdText.addModifyListener(new ModifyListener() {

			public void modifyText(ModifyEvent e) {

				try {
					double syncThreshold = Double.parseDouble(syncThresholdText.getText());
					agentSettingsConfig.setSyncThreshold(syncThreshold);
				} catch (NumberFormatException ex) {
					// store an out-of-range value so that validation reports the input
					agentSettingsConfig.setSyncThreshold(-1.0);
				}

				// Validation runs on every keystroke, so the dialog's error state always reflects
				// the current text of the field.
				configDialog.validateAllComponents();
			}
		});
		// The threshold is only editable while sync is enabled in the agent settings. setEnabled
		// applies the same rule.
		syncThresholdLabel.setEnabled(isEditable && agentSettingsConfig.isSyncEnabled());
		syncThresholdText.setEnabled(isEditable && agentSettingsConfig.isSyncEnabled());

		// fill RIGHT options composite

		percentageLabel = new Label(rightOptionsComposite, SWT.NONE);
		percentageLabel.setText("PurePath Percentage [0-100%]:");

		percentageCombo = new Combo(rightOptionsComposite, SWT.DROP_DOWN | SWT.SINGLE);
		percentageCombo.setLayoutData(new GridData(80, -1));
		percentageCombo.setItems(PERCENTAGE_OPTIONS_LIST);
		percentageCombo.setText(String.valueOf(agentSettingsConfig.getExecPathPercentage()));

		percentageCombo.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent e) {
				Combo combo = (Combo)e.getSource();
				// The predefined items all parse as floats. Free text typed into the drop-down is
				// handled by the modify listener below.
				agentSettingsConfig.setExecPathPercentage(Float.parseFloat(combo.getText()));
			}

			public void widgetDefaultSelected(SelectionEvent e) {
				widgetSelected(e);
			}
		});
		percentageCombo.addFocusListener(contextHelp.getInstanceOfContextHelpListener("Denotes the percentage of the traced PurePaths vs. skipped PurePaths. Reduce the percentage to lower measurement volume."));

		percentageCombo.addModifyListener(new ModifyListener() {

			public void modifyText(ModifyEvent e) {

				Combo combo = (Combo)e.getSource();

				if (combo.getText() == null) {
					return;
				}
				if (combo.getText().length() == 0) {
					return;
				}

				try {
					// The parsed value is stored first and corrected afterwards. For example,
					// "150" is stored, then replaced by 100.0, and the combo shows "100.0". The
					// setText calls fire this listener again with the corrected text.
					agentSettingsConfig.setExecPathPercentage(Float.parseFloat(combo.getText()));

					// 0% <<  x  << 100%
					if (agentSettingsConfig.getExecPathPercentage() > 100.0F) {
						MessageDialog.openInformation(configDialog.getShell(), null, "The specified number is invalid. Please enter a valid number between 0 and 100.");
						agentSettingsConfig.setExecPathPercentage(100.0F);
						combo.setText(String.valueOf(100.0F));
					}
					if (agentSettingsConfig.getExecPathPercentage() < 0.0F) {
						MessageDialog.openInformation(configDialog.getShell(), null, "The specified number is invalid. Please enter a valid number between 0 and 100.");
						agentSettingsConfig.setExecPathPercentage(0.0F);
						combo.setText(String.valueOf(0.0F));
					}
				} catch (NumberFormatException ex) {
					// Unparsable text restores the last stored percentage into the combo.
					MessageDialog.openInformation(configDialog.getShell(), null, "The specified number is invalid. Please enter a valid number between 0 and 100.");
					combo.setText(String.valueOf(agentSettingsConfig.getExecPathPercentage()));
					combo.setFocus();
				}
			}
		});

		percentageCombo.setEnabled(isEditable);
		percentageLabel.setEnabled(isEditable);


		// SENSOR PACK CONFIGURATION SECTION
		sensorConfigurationGroup = new Group(content, SWT.SHADOW_ETCHED_IN);
		sensorConfigurationGroup.setText("Sensor Configuration");
		layout = new GridLayout(1, false);
		layout.marginHeight = 8;
		layout.marginWidth = 8;
		layout.verticalSpacing = 8;
		layout.horizontalSpacing = 0;
		sensorConfigurationGroup.setLayout(layout);
		sensorConfigurationGroup.setLayoutData(new GridData(GridData.FILL_BOTH));

		updateSensorRules();

		List<SensorConfig> filteredRules = new ArrayList<SensorConfig>();

		// Disabled sensors are never shown. The javadotnet technology shows sensors of every
		// technology, and any other technology shows only sensors of the same type.
		for (SensorConfig rule : sensorRules) {
			// don't show disabled sensors
			if (!rule.isEnabled()) {
				continue;
			}
			else if (applicationConfig.getTechnologyType() == ClientServerConstants.TechnologyType.javadotnet) {
				// show all sensors
				filteredRules.add(rule);
			}
			else if (applicationConfig.getTechnologyType() == ClientServerConstants.TechnologyType.fromAgentTechType(rule.getTechnologyType())) {
				filteredRules.add(rule);
			}
		}
		finalModel.setData(filteredRules);

		// create sensor filter control
		createFilterControl(sensorConfigurationGroup, permissionGranted);

		// create sensortable for custom sensors
		sensorRuntimeTableConfig = new SensorRuntimeTableConfig(communicationManager, applicationConfig);

		sensorTableFilter = new FilterableTableContentProvider<SensorConfig>(sensorRuntimeTableConfig) {
			public List<SensorConfig> getUnfilteredData() {
				// The unfiltered data is read from finalModel at each call, so the filter always
				// works on the rules of the current tab.
				return finalModel.getData();
			}
		};

	 	// main sensortable
	 	sensorTable = new ControlableTableComponent<SensorConfig>(sensorConfigurationGroup, SWT.FULL_SELECTION | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL | SWT.MULTI);
	 	sensorTable.createTable(sensorRuntimeTableConfig);

	 	// create the sensor table controller
	 	sensorTableController = new FilterableControlableTableController<SensorConfig>(sensorRuntimeTableConfig, sensorTable.isSingleControlable(), sensorTableFilter) {

			public Image getColumnImage(Object element, int columnIndex) {
				return SensorRuntimeTableConfig.resolveSensorImage((SensorConfig)element, columnIndex);
			}

			public void notifyFocusControlChanged(String hintText) {
				configDialog.setHintBoxText(hintText);
			}
		};

		// ensure the table infos are set correctly
		sensorTable.setVirtualTableController(sensorTableController);

		sensorTable.addSelectionChangedListener(new ISelectionChangedListener() {
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				String hintText = "Change the configuration of Sensor Packs.";

				SensorConfig selectedSensorRule = sensorTable.getSelectedFirstItem();
				if (selectedSensorRule == null) {
					return;
				}
				hintText = selectedSensorRule.toDisplayString();

				configDialog.setHintBoxText(hintText);
			}
		});

		sensorTable.setEnabled(isEditable);

		sensorTable.setInput(finalModel);

		// apply the current local filter
		String localFilterString = getLocalFilterString();
		// The table is rebuilt on every tab switch, so the current local filter is applied again
		// to the new table.
		if (localFilterString != null && !localFilterString.isEmpty()) {
			applyFilter(localFilterString);
		}

		return content;
	}

	private void disposeConfigurationArea() {
		sensorConfigurationOptionsGroup.dispose();
		sensorConfigurationGroup.dispose();
		UiUtils.dispose(tabItem);
	}

	@Override
	public void setFocus() {
		sensorTable.setFocus();

		// check if we have the custom sensors feature
		if (!isFeatureEnabled) {
			// update the hint text
			String message = "Sorry, your license "
					+ (licenseStatus != null ? "'" + licenseStatus.getEditionName() + "'" : "")
					+ " does not allow to " + "configure custom sensors. "
					+ " ";
			setHintBoxText(message + "If you want to enable this feature press F1.");

			// show the 'call upgrade' message
			EnableFeatureDialog.showEnableFeatureDialog(getConfigurationDialog().getShell(), "FeatureCustomSensors", "FEATURE_CUSTOM_SENSORS", message, licenseStatus);
			return;
		}

		// update the hint box
		if (!permissionGranted) {
			setHintBoxText("Sorry, you don't have the permission to change System Profile settings.");
			return;
		}
		setHintBoxText("Change the configuration of Sensor Packs.");
	}

	@Override
	public void setEnabled(boolean isEnabled) {
		super.setEnabled(isEnabled);

		// now handle very sensor specific settings and disable accordingly
		isEnabled = isEnabled && isEditable && isFeatureEnabled;

		// top options
		if (capturedStringLengthLabel != null && !capturedStringLengthLabel.isDisposed()) {
			capturedStringLengthLabel.setEnabled(isEnabled);
		}
		if (capturedStringLengthText != null && !capturedStringLengthText.isDisposed()) {
			capturedStringLengthText.setEnabled(isEnabled);
		}
		if (syncThresholdLabel != null && !syncThresholdLabel.isDisposed()) {
			syncThresholdLabel.setEnabled(isEnabled && agentSettingsConfig.isSyncEnabled());
		}
		if (syncThresholdText != null && !syncThresholdText.isDisposed()) {
			syncThresholdText.setEnabled(isEnabled && agentSettingsConfig.isSyncEnabled());
		}
		if (percentageLabel != null && !percentageLabel.isDisposed()) {
			percentageLabel.setEnabled(isEnabled);
		}
		if (percentageCombo != null && !percentageCombo.isDisposed()) {
			percentageCombo.setEnabled(isEnabled);
		}

		// table
		if (sensorTable != null && !sensorTable.isDisposed()) {
			sensorTable.setEnabled(isEnabled);
		}
	}

	@Override
	public String validate() {
		// only validate the sync threshold value
		String errorMessage = syncThresholdValidator.isValid(agentSettingsConfig.getSyncThreshold());
		return errorMessage;
	}

	protected Class<?> getConfigClass() {
		return SensorConfig.class;
	}

	/**
	 * Local item manager to manage items of this table.
	 *
	 */
	public class SensorConfigItemManager extends TableItemManager {

		/* menu actions */
		protected SensorPropertiesAction propertiesAction = new SensorPropertiesAction();


		/* apply actions */
		protected SensorApplySettingsAction applyAllAction = new SensorApplySettingsAction("All Agent Groups", null);

		public IAction getDoubleClickAction() {
			return propertiesAction;
		}

		@Override
		public void setEnabled(boolean isEnabled) {

			// Properties are offered only for exactly one selected sensor whose type has custom
			// properties.
			boolean hasSingleSelection = sensorTable.getSelectionCount() == 1;
			boolean hasCustomProperties = false;
			if (hasSingleSelection) {
				hasCustomProperties = SensorRuntimeTableConfig.hasCustomProperties(sensorTable.getSelectedFirstItem().getSensorType());
			}

			propertiesAction.setEnabled(hasSingleSelection && isEnabled && hasCustomProperties);
		}

		public IAction[] getContextMenuActions() {
			IAction[] contextMenuActions = {
					propertiesAction,
					null, };

			return contextMenuActions;
		}


		@Override
		public MenuManager getContextMenuEntries() {
			MenuManager contextMenuEntries = super.getContextMenuEntries();

			// submenu with menus for each agent group
			MenuManager configMenu = new MenuManager("Apply Sensor Configuration To...");

			// entry for all agent groups
			configMenu.add(applyAllAction);

			// entries for single agent groups
			configMenu.add(new Separator());
			// add all agent groups
			for (AgentGroupReference ag : applicationConfig.getAgentGroups()) {
				// A new action is created for each agent group every time the menu is built, so it
				// lists the current groups. A null group stands for all groups.
				configMenu.add(new SensorApplySettingsAction(ag.getKeyId(), ag));
			}

			// add them to "default" actions
			contextMenuEntries.add(configMenu);

			return contextMenuEntries;
		}

		/**
		 * Action to display sensor properties.
		 */
		private class SensorPropertiesAction extends AbstractAction {


			protected SensorPropertiesAction() {
				super("Properties...");
				setImageDescriptor(ImageManager.instance().getImageDescriptor("preferences.gif"));
				setEnabled(false);
			}

			@Override
			public void run() {
				SensorConfig sensorRule = sensorTable.getSelectedFirstItem();
				if (sensorRule == null) {
					return;
				}

				Shell parentShell = Display.getCurrent().getActiveShell();

				SensorPropertyDialog dialog = new SensorPropertyDialog(parentShell, sensorRule);
				dialog.setRealtimeSessionData(communicationManager, applicationConfig);
				dialog.open();
			}
		}

		/**
		 * Action to apply settings to selected agent group.
		 */
		private class SensorApplySettingsAction extends AbstractAction {

			private AgentGroupReference attachedAgentGroup;

			protected SensorApplySettingsAction(String menuString, AgentGroupReference agentGroup) {
				super(menuString);
				attachedAgentGroup = agentGroup;
				setEnabled(true);
			}


			@Override
			public void run() {
				boolean success = true;
				// use all agent groups?
				if (attachedAgentGroup == null) {
					// A null group means that the configuration is applied to all agent groups.
					success = applyConfigurationSettingsToAllAgentGroups();
				}
				// only to attached agent group
				else {
					success = applyConfigurationSettingsToAgentGroup(attachedAgentGroup);
				}

				// update status line
				if (success) {
					getConfigurationDialog().setStatusLineMessage("Sensor Configuration applied successfully.");
				}
				else {
					getConfigurationDialog().setStatusLineMessage("Failed to apply Sensor Configuration.");
				}
			}
		}

	}

	@Override
	public void notifySensorGroupAdded(SensorGroupConfig cfg) {
		// generate the sensor config
		SensorConfig sensorConfig = generateSensorConfigFromSensorGroup(cfg);

		// add it to the sensor rules (for newly added spg sensors)
		sensorRules.add(sensorConfig);
		// The list is re-sorted after the append, so the new sensor appears in ORDER_COMPARATOR
		// order instead of at the end.
		Collections.sort(sensorRules, SensorConfig.ORDER_COMPARATOR);

		// update the sensor configurations
		updateSensorConfigurations(sensorConfig);
	}

	/**
	 * Adds a clone of the given sensor configuration to the agent settings
	 * of all profile configurations.
	 */
	private void updateSensorConfigurations(SensorConfig sensorConfig) {
		// loop through all configs
		for (ApplicationProfileConfig configuration : applicationConfig.getProfileConfigs()) {
			// loop through all agent settings configs
			for (AgentSettingsConfig agentSettingsConfig : configuration.getAgentSettingsConfigs()) {
				// add clone of the sensor config to the container
				agentSettingsConfig.getSensorConfigurations().addSensorConfiguration(sensorConfig.clone());
			}
		}

		// and update rules table
		updateSensorRules();
	}

	/**
	 * Removes the given sensor configuration from all profile configurations.
	 * This should be done when a sensor gets removed.
	 */
	private void removeSensorConfigurations(SensorConfig sensorConfig) {
		// loop through all configs
		for (ApplicationProfileConfig configuration : applicationConfig.getProfileConfigs()) {
			// loop through all agent settings configs
			for (AgentSettingsConfig agentSettingsConfig : configuration.getAgentSettingsConfigs()) {
				// and remove the removed custom sensors
				agentSettingsConfig.getSensorConfigurations().removeSensorConfiguration(sensorConfig.clone());
			}
		}

		// and update rules table
		updateSensorRules();
	}

	@Override
	public void notifySensorGroupChanged(SensorGroupConfig cfg) {
		// find the sensor config for the modified sensor group
		SensorConfig sensorConfig = null;
		// The first sensor rule with the group's key is used. If none matches, the change is
		// ignored.
		for (SensorConfig tmp : sensorRules) {
			if (tmp.getKey().equals(cfg.getKey())) {
				sensorConfig = tmp;
				break;
			}
		}

		// sensor pack not found?
		if (sensorConfig == null) {
			return;
		}

		// loop through all configs
		Collection<ApplicationProfileConfig> profileConfigs = applicationConfig.getProfileConfigs();
		if (profileConfigs != null) {
			for (ApplicationProfileConfig applicationProfileConfig : profileConfigs) {
				Collection<AgentSettingsConfig> agentSettingsConfigs = applicationProfileConfig.getAgentSettingsConfigs();

				// loop through all agent settings configs
				if (agentSettingsConfigs != null) {
					for (AgentSettingsConfig agentSettingsConfig : agentSettingsConfigs) {
						SensorConfigurations configContainer = agentSettingsConfig.getSensorConfigurations();

						if (configContainer != null) {
							List<SensorConfig> sensorConfigurations = configContainer.getSensorConfigurations();

							if (sensorConfigurations != null) {
								// loop through all configurations for this agent settings
								for (SensorConfig config : sensorConfigurations) {
									// we need a sensorconfig with the same key
									// and same sensor type whose description differs
									if (config.getKey().equals(cfg.getKey()) && config.getSensorType().equals(cfg.getSensorType())
											&& !config.getDescription().equals(cfg.getDisplayDescription())) {
										// remove and add again
										configContainer.removeSensorConfiguration(config);
										config.getSensorDescriptor().setDescription(cfg.getDisplayDescription());
										configContainer.addSensorConfiguration(config);
										break;
									}
								}
							}
						}
					}
				}
			}
		}
	}

	@Override
	public void notifySensorGroupRemoved(SensorGroupConfig cfg) {
		// find the sensor config for the modified sensor group
		SensorConfig sensorConfig = null;
		// The first sensor rule with the group's key is used. If none matches, the removal is
		// ignored.
		for (SensorConfig tmp : sensorRules) {
			if (tmp.getKey().equals(cfg.getKey())) {
				sensorConfig = tmp;
				break;
			}
		}

		// sensor pack not found?
		if (sensorConfig == null) {
			return;
		}

		// remove sensor configs
		removeSensorConfigurations(sensorConfig);

		// now also update rules table
		updateSensorRules();
	}

	public void applyFilter(String filter) {
		if (sensorTableController != null) {
			sensorTableController.applyFilter(filter);
			// Selection is cleared after filtering, because previously selected rows may no longer
			// be visible.
			refreshTableComponent();
		}
		if (sensorTable != null && !sensorTable.isDisposed()) {
			sensorTable.deselectAllItems();
		}
	}

	public void clearFilter() {
		if (sensorTableController != null) {
			sensorTableController.clearFilter();
			// Selection is cleared after the filter is removed, for the same reason as in
			// applyFilter.
			refreshTableComponent();
		}
		if (sensorTable != null && !sensorTable.isDisposed()) {
			sensorTable.deselectAllItems();
		}
	}

	private void refreshTableComponent() {
		sensorTableController.doAll(sensorTable);
	}

	private boolean applyConfigurationSettingsToAllAgentGroups() {
		boolean success = true;

		if (sensorTable != null && !sensorTable.isDisposed()) {
			List<SensorConfig> selectedItems = sensorTable.getSelectedItems();

			for (AgentGroupReference curAgentGroup : applicationConfig.getAgentGroups()) {
				// Because of the short-circuit, the first failing agent group stops the remaining
				// ones from being applied. With three groups where the second fails, the third is
				// skipped and false is returned. With no agent groups the result is true.
				success = success && applicationConfig.applyConfigurationSettingsToAgentGroup(curAgentGroup, selectedItems);
			}

			return success;
		}

		// Nothing is applied and failure is reported when the table is missing or disposed.
		return false;
	}

	private boolean applyConfigurationSettingsToAgentGroup(AgentGroupReference agentGroup) {
		if (sensorTable != null && !sensorTable.isDisposed()) {
			List<SensorConfig> selectedItems = sensorTable.getSelectedItems();
			return applicationConfig.applyConfigurationSettingsToAgentGroup(agentGroup, selectedItems);
		}
		// Nothing is applied and failure is reported when the table is missing or disposed.
		return false;
	}

	/**
	 * Context menu of the profile tab folder. It offers "Activate" for the profile of the tab that
	 * was right-clicked.
	 */
	private class SensorRuntimeContextMenu {

		private MenuItem activateConfigMenu = null;

		private CTabFolder folder = null;
		private Menu menu = null;

		public SensorRuntimeContextMenu(CTabFolder folder) {
			// This check only runs when assertions are enabled.
			assert (folder != null);

			this.folder = folder;

			//Attach to folder
			folder.setMenu(createMenu());
		}

		private Menu createMenu() {
			// The menu is built once. Later calls return the same menu with its listeners.
			if (menu == null) {
				// create menu
				menu = new Menu(folder);

				activateConfigMenu = new MenuItem(menu, SWT.PUSH);
				activateConfigMenu.setText("Activate");
				activateConfigMenu.setImage(ImageManager.instance().getImage("run_tool.gif"));

				registerMenuDetection();

				registerMenuListeners();
			}

			return menu;
		}

		private void registerMenuListeners() {
			activateConfigMenu.addSelectionListener(new SelectionAdapter() {

				@Override
				public void widgetSelected(SelectionEvent e) {
					Object dataObj = activateConfigMenu.getData();
					if (dataObj != null && dataObj instanceof ApplicationProfileConfig) {
						ApplicationProfileConfig profileConfig = (ApplicationProfileConfig) dataObj;

						// set active
						applicationConfig.setActiveProfileConfig(profileConfig);

						// unselect old selected
						CTabItem[] tabItems = configurationsFolder.getItems();
						for (CTabItem tabItem : tabItems) {
							Object data = tabItem.getData();
							if (data != null && data instanceof ApplicationProfileConfig) {
								ApplicationProfileConfig config = (ApplicationProfileConfig) data;

								// Identity comparison: only the very instance that was activated
								// gets the "[active]" label.
								if (config != profileConfig) {
									tabItem.setText(config.getName());
									tabItem.setImage(ImageManager.instance().getImage("rule_d.gif"));
								}
								else {
									tabItem.setText(profileConfig.getName() + "  [active]");
									tabItem.setImage(ImageManager.instance().getImage("rule.gif"));
								}
							}
						}
						configurationsFolder.redraw();
					}
				}
			});

		}

		/**
		 * Registers for mouse events and remembers clicked tab item.
		 */
		private void registerMenuDetection() {
			folder.addListener(SWT.MenuDetect, new Listener() {
				public void handleEvent(Event event) {

					// MenuDetect reports display coordinates, and getItem(Point) expects
					// coordinates relative to the folder, so the point is mapped first.
					Point point = configDialog.getShell().getDisplay().map(null, folder, new Point(event.x, event.y));

					CTabItem item = folder.getItem(point);

					if (item != null) {

						Object dataObj = item.getData();

						if (dataObj == null) {
							activateConfigMenu.setEnabled(false);
						}
						else {
							// The clicked profile is stored on the menu item so that "Activate"
							// acts on the right-clicked tab, which need not be the selected one.
							// The item is disabled for the already active profile, for blank
							// folder area and for tabs without a profile.
							activateConfigMenu.setData(dataObj);
							if (dataObj instanceof ApplicationProfileConfig) {
								ApplicationProfileConfig applicationProfileConfig = (ApplicationProfileConfig) dataObj;
								activateConfigMenu.setEnabled(!applicationProfileConfig.isActive());
							}
							else {
								activateConfigMenu.setEnabled(false);
							}
						}

					}
					else {
						activateConfigMenu.setEnabled(false);
					}

				}
			});
		}
	}
}
