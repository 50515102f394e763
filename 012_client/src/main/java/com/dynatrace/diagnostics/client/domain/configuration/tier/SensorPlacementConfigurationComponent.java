/*
 * Builds the sensor placement page of a configuration dialog: check boxes that write agent options
 * straight into agentSettingsConfig, and a table of sensor rules filtered by technology type and
 * debug mode. The table shows sensorTableModel through a filterable content provider, and every
 * edit (space bar, double-click, priority moves) changes SensorConfig objects in place and then
 * redraws through refreshTableComponent. Priority moves swap order values between neighbouring
 * rows and re-sort the inherited sensorRules list, which holds the same objects. As a sensor group
 * listener it keeps sensorRules and the agent's sensor configurations in step with added, changed
 * and removed groups. The context menu copies the selected rows' placement to one or all agent
 * groups. The table and its controller exist only after createContent has run.
 */
package com.dynatrace.diagnostics.client.domain.configuration.tier;

import com.dynatrace.diagnostics.client.core.base.BaseModel;
import com.dynatrace.diagnostics.client.dialog.DialogCenter;
import com.dynatrace.diagnostics.client.dialog.EnableFeatureDialog;
import com.dynatrace.diagnostics.client.domain.configuration.application.SensorGroupEventListener;
import com.dynatrace.diagnostics.client.domain.configuration.tier.sensors.SensorPropertyDialog;
import com.dynatrace.diagnostics.global.AgentGroupReference;
import com.dynatrace.diagnostics.global.ClientServerConstants;
import com.dynatrace.diagnostics.ruleset.Sensor;
import com.dynatrace.diagnostics.ruleset.SensorConfig;
import com.dynatrace.diagnostics.ruleset.SensorConfigurations;
import com.dynatrace.diagnostics.ruleset.SensorGroupConfig;
import com.dynatrace.diagnostics.sdk.ClientUtils;
import com.dynatrace.diagnostics.sdk.resources.images.ImageManager;
import com.dynatrace.diagnostics.sdk.ui.actions.AbstractAction;
import com.dynatrace.diagnostics.sdk.ui.actions.AbstractButtonBarAction;
import com.dynatrace.diagnostics.sdk.ui.actions.ButtonBarAction;
import com.dynatrace.diagnostics.sdk.ui.components.ContextHelpAreaComponent;
import com.dynatrace.diagnostics.sdk.ui.components.details.SummaryDetailsProvider;
import com.dynatrace.diagnostics.sdk.ui.components.details.SummaryTooltip;
import com.dynatrace.diagnostics.sdk.ui.components.table.ControlableTableComponent;
import com.dynatrace.diagnostics.sdk.ui.components.table.FilterableControlableTableController;
import com.dynatrace.diagnostics.sdk.ui.components.table.FilterableTableContentProvider;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableItemManager;
import com.dynatrace.diagnostics.sdk.ui.dialogs.ConfigurationDialog;
import com.dynatrace.diagnostics.sdk.ui.utils.UiUtils;
import com.dynatrace.diagnostics.server.shared.LicenseResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;

/**
 * This UI Component is responsible for the Sensor Placement Configuration.
 *
 */
public class SensorPlacementConfigurationComponent extends SensorsConfigurationComponent implements
	SensorGroupEventListener {
	/**
	 * Rows shown in the table. Its list order is the display order: moveSensorUp and
	 * moveSensorDown swap positions within it, and sensorTableFilter reads it as the unfiltered
	 * data.
	 */
	private BaseModel<SensorConfig> sensorTableModel = new BaseModel<SensorConfig>();
	private SensorPlacementTableConfig sensorPlacementTableConfig = new SensorPlacementTableConfig();
	private ControlableTableComponent<SensorConfig> sensorTable;
	/**
	 * Reads the model's current list on each call, so the list set later in createContent is
	 * picked up without rebuilding the provider.
	 */
	private FilterableTableContentProvider<SensorConfig> sensorTableFilter = 
		new FilterableTableContentProvider<SensorConfig>(sensorPlacementTableConfig) {
			@Override
			public List<SensorConfig> getUnfilteredData() {
				return sensorTableModel.getData();
			}
	};
	/**
	 * Assigned in createContent and null before that, which applyFilter and clearFilter check.
	 */
	private FilterableControlableTableController<SensorConfig> sensorTableController;
	private org.eclipse.swt.widgets.Group sensorPlacementOptionsGroup = null;
	private org.eclipse.swt.widgets.Group sensorPlacementGroup = null;
	private Button ignoreBeanPatternButton = null;
	private Button captureStringsButton = null;
	private Button captureEventsButton = null;
	private Button enableSyncButton = null;
	/**
	 * Set by applyFilter and cleared by clearFilter. While it is true, the item manager disables
	 * the priority moves, because those moves index into the full model list rather than the
	 * filtered view.
	 */
	private boolean isFiltered = false;
	
	/**
	 * Creates a new Component.
	 * @param parentDialog	the parent dialog to report the hint text to
	 */
	public SensorPlacementConfigurationComponent(ConfigurationDialog parentDialog, boolean isEditable,
		boolean permissionGranted, LicenseResult licenseResult) {
		super(parentDialog, isEditable, permissionGranted, licenseResult);
	}

	/**
	 * Creates the Component's GUI.
	 */
	@Override
	public Composite createContent(Composite parent, ContextHelpAreaComponent contextHelp) {
		GridData data = null;
		GridLayout layout = null;
		Composite sensorsContent = UiUtils.createComposite(parent, SWT.NONE, 1, 0, 0, 4, 0,
			GridData.FILL_BOTH);

		this.sensorPlacementOptionsGroup = new Group(sensorsContent, SWT.SHADOW_ETCHED_IN);
		this.sensorPlacementOptionsGroup.setText("Placement Options");
		layout = new GridLayout(1, false);
		layout.marginHeight = 8;
		layout.marginWidth = 8;
		layout.verticalSpacing = 8;
		layout.horizontalSpacing = 0;
		this.sensorPlacementOptionsGroup.setLayout(layout);
		this.sensorPlacementOptionsGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		// Three columns: left check boxes, a spacer, and the right check box.
		Composite optionsComposite = UiUtils.createComposite(this.sensorPlacementOptionsGroup, SWT.NONE, 3, false,
			0, 0, 0, 0, GridData.FILL_HORIZONTAL);

		// Create the columns by using another sub-composite for each column
		Composite leftOptionsComposite = UiUtils.createComposite(optionsComposite, SWT.NONE, 1, 0, 0, 4, 4,
			GridData.HORIZONTAL_ALIGN_BEGINNING | GridData.VERTICAL_ALIGN_BEGINNING);

		Composite spaceOptionsComposite = UiUtils.createComposite(optionsComposite, SWT.NONE, 1, 0, 0, 0,
			0, GridData.HORIZONTAL_ALIGN_BEGINNING);

		Composite rightOptionsComposite = UiUtils.createComposite(optionsComposite, SWT.NONE, 1, 0, 0, 4,
			4, GridData.FILL_HORIZONTAL | GridData.VERTICAL_ALIGN_BEGINNING);

		// A width hint of 30 and a height hint of 1 make the middle composite a fixed gap between
		// the two option columns.
		data = new GridData();
		data.widthHint = 30;
		data.heightHint = 1;
		spaceOptionsComposite.setLayoutData(data);

		// The CheckButton to avoid the Java Bean Pattern!
		this.ignoreBeanPatternButton = UiUtils.createCheckButton(leftOptionsComposite,
			"Ignore getter and setter methods (primitive, instrumentation)");
		// Each option box starts from the stored agent setting and writes the new value back on
		// every click, so these options need no separate save step on this page.
		this.ignoreBeanPatternButton.setSelection(this.agentSettingsConfig.isIgnoreGetterSetter());
		this.ignoreBeanPatternButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(org.eclipse.swt.events.SelectionEvent e) {
				agentSettingsConfig.setIgnoreGetterSetter(ignoreBeanPatternButton.getSelection());
			}
		});
		this.ignoreBeanPatternButton.setLayoutData(new GridData());
		this.ignoreBeanPatternButton.addFocusListener(
			contextHelp.getInstanceOfContextHelpListener("Activating this filter omits a placement of sensors in any "
				+ "accessor method that contains primitive field access code."));
		this.ignoreBeanPatternButton.setEnabled(isEditable);

		this.captureStringsButton = UiUtils.createCheckButton(leftOptionsComposite, "Capture Strings automatically "
			+ "(instrumentation)");
		this.captureStringsButton.setSelection(this.agentSettingsConfig.isAutoCaptureStrings());
		this.captureStringsButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(org.eclipse.swt.events.SelectionEvent event) {
				agentSettingsConfig.setAutoCaptureStrings(captureStringsButton.getSelection());
			}
		});
		this.captureStringsButton.setLayoutData(new GridData());
		this.captureStringsButton.addFocusListener(contextHelp.getInstanceOfContextHelpListener("If capturing "
			+ "Strings is enabled, the first String of the first three arguments will be recorded."));
		this.captureStringsButton.setEnabled(isEditable);
			
		// Start of the "feature" CheckButton!
		this.enableSyncButton = UiUtils.createCheckButton(rightOptionsComposite, "Enable synchronization diagnosis");
		// Stores the new flag, then shows a warning that can be suppressed under its key, since
		// the change only applies after the application restarts.
		this.enableSyncButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(org.eclipse.swt.events.SelectionEvent e) {
				agentSettingsConfig.setSyncEnabled(SensorPlacementConfigurationComponent.this.enableSyncButton.getSelection());

				DialogCenter.openDontShowAgainWarningDialog("EnableSynchronizationDiagnostics", "Enabling/Disabling Synchronization Diagnostics will only take effect after your application is restarted.", false);
			}
		});

		this.enableSyncButton.addFocusListener(contextHelp.getInstanceOfContextHelpListener("If synchronization diagnostics is enabled, "
				+ "all classes containing synchronized methods are prepared for measuring (requires Java 5 or higher). "
				+ "Note that synchronization measurements must be explicitly enabled in the \"Method Sensor Rules\"."));
		
		// For .NET-only applications, synchronization diagnosis is forced off in the widget and
		// also in the stored settings, overwriting any saved value. Other technology types show
		// the saved value.
		if(applicationConfig.getTechnologyType() == ClientServerConstants.TechnologyType.dotnet) {
			enableSyncButton.setSelection(false);
			enableSyncButton.setEnabled(false);
			agentSettingsConfig.setSyncEnabled(false);
		}
		else {
			this.enableSyncButton.setSelection(this.agentSettingsConfig.isSyncEnabled());
			this.enableSyncButton.setEnabled(isEditable && applicationConfig.getTechnologyType() != ClientServerConstants.TechnologyType.dotnet);
		}
		
		sensorPlacementGroup = new Group(sensorsContent, SWT.SHADOW_ETCHED_IN);
		sensorPlacementGroup.setText("Sensor Placement");
		layout = new GridLayout(1, false);
		layout.marginHeight = 8;
		layout.marginWidth = 8;
		layout.verticalSpacing = 8;
		layout.horizontalSpacing = 0;
		sensorPlacementGroup.setLayout(layout);
		sensorPlacementGroup.setLayoutData(new GridData(GridData.FILL_BOTH));

		// Create the filter control
		createFilterControl(sensorPlacementGroup, permissionGranted);

		// Refreshes the inherited sensorRules before they are copied into a new filtered list. The
		// table model gets that new list, not sensorRules itself.
		updateSensorRules(); // Make sure the sensor rules are up to date
		
		//filter out agent overhead sensors (only visible when debug mode is active) and sensors of other technologies
		ArrayList<SensorConfig> filteredRules = new ArrayList<SensorConfig>();
		// Agent-overhead rules (Java or .NET) pass only in debug mode. Mixed Java/.NET
		// applications then keep every remaining rule, while other applications keep only rules
		// whose agent technology maps to their own type. For example, a dotnet application drops a
		// rule that maps to java.
		for(SensorConfig rule : sensorRules) {
			if(rule.getSensorType() == Sensor.SensorType.javaagentoverhead || rule.getSensorType() == Sensor.SensorType.dotnetagentoverhead) {
				if(!ClientUtils.isDebugMode()) {
					continue;
				}
			}
			if(applicationConfig.getTechnologyType() == ClientServerConstants.TechnologyType.javadotnet) {
				filteredRules.add(rule);
			}
			else if(applicationConfig.getTechnologyType() == ClientServerConstants.TechnologyType.fromAgentTechType(rule.getTechnologyType())) {
				filteredRules.add(rule);
			}
		}
		this.sensorTableModel.setData(filteredRules);

		// MULTI lets the space bar and the apply actions work on several rows at once.
		this.sensorTable = new ControlableTableComponent<SensorConfig>(this.sensorPlacementGroup
			, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER | SWT.FULL_SELECTION);
		this.sensorTable.createTable(this.sensorPlacementTableConfig);
 
		// build the controller for the table
		this.sensorTableController = new FilterableControlableTableController<SensorConfig>(
				sensorPlacementTableConfig, this.sensorTable.isSingleControlable(), this.sensorTableFilter) {

			@Override
			public Image getColumnImage(Object element, int columnIndex) {
				return SensorPlacementTableConfig.resolveSensorImage((SensorConfig)element, columnIndex);
			}

			@Override
			public void notifyFocusControlChanged(String hintText) {
				configDialog.setHintBoxText(hintText);
			}

			@Override
			public String getColumnText(Object element, int columnIndex) {
				// Column 3 (hot placeable) shows only its image, so its text is blank.
				if (columnIndex == 3) {
					return ""; // no label beside the image
				}
				return super.getColumnText(element, columnIndex);
			}
			
			@Override
			public boolean isSortable() {
				return false;
			}
		};
		this.sensorTable.setVirtualTableController(this.sensorTableController);
		// Space bar handling. If every selected row is enabled, all of them are disabled;
		// otherwise all of them are enabled. For example, with one enabled and one disabled row,
		// allEnabled ends false and both become enabled. The first loop only computes the flag, so
		// every selected row gets the same new state.
		this.sensorTable.getTable().addListener(SWT.KeyDown, new Listener() {
			public void handleEvent(Event e) {
				// Handle space bar key
				if(e.keyCode == (int)' ') {
					try {
						ISelection selection;
						selection = sensorTable.getSelection();
						if(selection instanceof StructuredSelection) {
							StructuredSelection ss = (StructuredSelection)selection;
							Iterator<?> it = ss.iterator();
							boolean allEnabled = true;
							while(it.hasNext()) {
								SensorConfig sc = (SensorConfig) it.next();
								allEnabled &= sc.isEnabled();
							}
							it = ss.iterator();
							while(it.hasNext()) {
								SensorConfig sc = (SensorConfig) it.next();
								sc.setEnabled(!allEnabled);
							}
							refreshTableComponent();
						}
					}catch(Exception ex) {}
				}
			}
		});
		this.sensorTable.setEnabled(isEditable);
		this.sensorTable.setInput(this.sensorTableModel);

		// Adds the button bar below the table and supplies the table's actions, key bindings and
		// context menu.
		SensorPlacementItemManager itemManager = new SensorPlacementItemManager();
		itemManager.createButtonBar(this.sensorPlacementGroup);
		this.sensorTable.setItemManager(itemManager);
		
		// setEnabled also ANDs in the license feature flag, so a page without the feature stays
		// disabled even when it is editable and permitted.
		this.setEnabled(isEditable && permissionGranted);
		//tooltip
		SummaryTooltip.setTooltip(sensorTable, sensorPlacementTableConfig, new SummaryDetailsProvider());

		return sensorsContent;
	}

	/**
	 * Focuses the table, then picks the hint in priority order: a missing license feature first,
	 * then missing permission, otherwise the normal prompt. In the license case, the
	 * enable-feature dialog opens on every focus, and the edition name is quoted only when
	 * licenseStatus is non-null.
	 */
	@Override
	public void setFocus() {
		// Set the FOCUS at the beginning.
		this.sensorTable.setFocus();

		// Check Feature first!
		if (!isFeatureEnabled) {
			String message = "Sorry, your license " +
				(licenseStatus != null ? "'" + licenseStatus.getEditionName() + "'" : "");
			message += " does not allow to " + "configure custom sensors. ";
			message += " ";
			this.setHintBoxText(message + "If you want to enable this feature press F1.");
			EnableFeatureDialog.showEnableFeatureDialog(
				this.getConfigurationDialog().getShell(), 
				"FeatureCustomSensors", 
				"FEATURE_CUSTOM_SENSORS", 
				message, 
				licenseStatus);
		} else if (!this.permissionGranted) {
			this.setHintBoxText("Sorry, you don't have the permission to change System Profile settings.");
		} else {
			this.setHintBoxText("Change the placement of Sensor Packs.");
		}
	}
	
	/**
	 * Combines the requested state with isEditable and isFeatureEnabled, so passing true cannot
	 * enable a read-only or unlicensed page. Each widget is checked for null and disposal because
	 * this can run before createContent or after the widgets are gone. The sync box also stays
	 * disabled for .NET applications.
	 */
	@Override
	public void setEnabled(boolean isEnabled) {
		super.setEnabled(isEnabled);
		isEnabled = isEnabled && this.isEditable && this.isFeatureEnabled;
		if (this.sensorPlacementOptionsGroup != null && !this.sensorPlacementOptionsGroup.isDisposed())
			this.sensorPlacementOptionsGroup.setEnabled(isEnabled);
		if (this.sensorPlacementGroup != null && !this.sensorPlacementGroup.isDisposed())
			this.sensorPlacementGroup.setEnabled(isEnabled);
		if (this.ignoreBeanPatternButton != null && !this.ignoreBeanPatternButton.isDisposed())
			this.ignoreBeanPatternButton.setEnabled(isEnabled);
			if (this.captureStringsButton != null && !this.captureStringsButton.isDisposed())
				this.captureStringsButton.setEnabled(isEnabled);
		if (this.captureEventsButton != null && !this.captureEventsButton.isDisposed())
			this.captureEventsButton.setEnabled(isEnabled);
		if (this.enableSyncButton != null && !this.enableSyncButton.isDisposed())
			this.enableSyncButton.setEnabled(isEnabled && applicationConfig.getTechnologyType() != ClientServerConstants.TechnologyType.dotnet);
		if (this.sensorTable != null && !this.sensorTable.isDisposed())
			this.sensorTable.setEnabled(isEnabled);
	}

	protected Class<?> getConfigClass() {
		return null;
	}

	/**
	 * Moves the selected sensor up and therefore assigns
	 * it a higher priority.
	 */
	public void moveSensorUp() {
		// Acts only on exactly one selected row. The top row (index 0) and a row not found in the
		// model (index -1) return unchanged. For example, a row at index 4 with order 7 above
		// which sits order 6 ends with order 6 at index 3, and its neighbour takes 7 at index 4.
		// Because sensorRules holds the same objects, re-sorting it by order brings the full list
		// into the new priority.
		if (this.sensorTable.getSelectionCount() == 1) {
			SensorConfig cfg = this.sensorTable.getSelectedFirstItem();
			int index = this.sensorTableModel.getData().indexOf(cfg);

			if (index <= 0) {
				return;
			}

			int swapindex = index - 1;
			SensorConfig swapcfg = this.sensorTableModel.getData().get(swapindex);
			int o1 = swapcfg.getOrder();
			swapcfg.setOrder(cfg.getOrder());
			cfg.setOrder(o1);

			this.sensorTableModel.swap(index, swapindex);
			refreshTableComponent();
			// Reselects the moved row so repeated Ctrl+Up presses keep moving the same sensor.
			this.sensorTable.setSelectedItem(cfg);
			//refresh main list
			Collections.sort(sensorRules, SensorConfig.ORDER_COMPARATOR);
		}
	}

	/**
	 * Moves the selected sensor down and therefore assigns
	 * it a lower priority.
	 */
	public void moveSensorDown() {
		// Mirror of moveSensorUp that swaps with the next row. The last row (index size - 1)
		// returns unchanged.
		if (this.sensorTable.getSelectionCount() == 1) {
			SensorConfig cfg = this.sensorTable.getSelectedFirstItem();
			int index = this.sensorTableModel.getData().indexOf(cfg);

			if (index >= this.sensorTableModel.getData().size() - 1) {
				return;
			}

			int swapindex = index + 1;
			SensorConfig swapcfg = this.sensorTableModel.getData().get(swapindex);
			int o1 = swapcfg.getOrder();
			swapcfg.setOrder(cfg.getOrder());
			cfg.setOrder(o1);

			this.sensorTableModel.swap(index, swapindex);
			this.refreshTableComponent();
			this.sensorTable.setSelectedItem(cfg);
			//refresh main list
			Collections.sort(sensorRules, SensorConfig.ORDER_COMPARATOR);
		}
	}

	/**
	 * A concrete implementation of the ItemManager that
	 * adapts the methods of the ITableItemManager.
	 */
	public class SensorPlacementItemManager extends TableItemManager {
		/**
		 * Each action is created once per manager and shared by the button bar, key bindings and
		 * context menu, so enabling or disabling it affects all three.
		 */
		protected SensorMoveUpAction moveUpAction = new SensorMoveUpAction();
		protected SensorMoveDownAction moveDownAction = new SensorMoveDownAction();
		protected SensorPropertiesAction propertiesAction = new SensorPropertiesAction();
		/**
		 * A null agent group makes this action apply to every agent group.
		 */
		protected SensorApplySettingsAction applyAllAction = new SensorApplySettingsAction("All Agent Groups", null);

		public ButtonBarAction[] getButtonBarActions() {
			// Only the two priority actions become buttons; Properties appears only in the context
			// menu.
			return new SensorPlacementConfigurationAction[] { moveUpAction, moveDownAction};
		}

		/**
		 * Toggles the placement of the selected sensor when double-clicked.
		 */
		public IAction getDoubleClickAction() {
			// Unlike the space bar, a double-click flips only the first selected row's placement.
			return new AbstractAction("Toggle Place") {
				@Override
				public void run() {
					SensorConfig sensorRule = sensorTable.getSelectedFirstItem();
					if (sensorRule == null) {
						return;
					}
					sensorRule.setEnabled(!sensorRule.isEnabled());
					refreshTableComponent();
				}
			};
		}

		@Override
		public IAction getActionForKeyCode(KeyEvent e) {
			// The state mask must equal CTRL exactly, so Ctrl+Shift+arrow returns no action.
			if (e.stateMask == SWT.CTRL) {
				if (e.keyCode == SWT.ARROW_DOWN)
					return this.moveDownAction;
				if (e.keyCode == SWT.ARROW_UP)
					return this.moveUpAction;
			}
			return null;
		}

		@Override
		public void setEnabled(boolean isEnabled) {
			// The priority moves need a single selection, an enabled page and no active filter.
			// Properties additionally needs a sensor type for which SensorRuntimeTableConfig
			// reports custom properties.
			boolean hasSingleSelection = sensorTable.getSelectionCount() == 1;

			// Enable the Move Up Action
			this.moveUpAction.setEnabled(hasSingleSelection && isEnabled && !isFiltered);

			// Enable the Move Down Action
			this.moveDownAction.setEnabled(hasSingleSelection && isEnabled && !isFiltered);

			// Enable the Properties Action
			boolean hasCustomProperties = false;
			if (hasSingleSelection) {
				hasCustomProperties = SensorRuntimeTableConfig.hasCustomProperties(
					sensorTable.getSelectedFirstItem().getSensorType());
			}
			this.propertiesAction.setEnabled(hasSingleSelection && isEnabled && hasCustomProperties);
		}

		/**
		 * Same action instances as the button bar, with Properties last.
		 */
		public IAction[] getContextMenuActions() {
			// Depending on the selected Sensor, the corresponding Properties Dialog
			// will be opened if available..

			return new IAction[] { this.moveUpAction, this.moveDownAction, null, this.propertiesAction };
		}
		
		@Override
		public MenuManager getContextMenuEntries() {
			// Adds a placement submenu to the base menu: the all-groups entry first, then one
			// entry per current agent group labelled by its key id. The per-group actions are
			// built fresh on each call, so the list follows the current agent groups.
			MenuManager contextMenuEntries = super.getContextMenuEntries();
			AbstractAction applyAction;

			contextMenuEntries.add(new Separator());
			MenuManager placementMenu = new MenuManager("Apply Sensor Placement To...");
			placementMenu.add(applyAllAction);
			placementMenu.add(new Separator());
			for(AgentGroupReference ag : applicationConfig.getAgentGroups()) {
				applyAction = new SensorApplySettingsAction(ag.getKeyId(), ag);
				placementMenu.add(applyAction);
			}
			
			contextMenuEntries.add(placementMenu);

			return contextMenuEntries;
		}
		
		/**
		 * With exactly one row selected, the hint shows that sensor's display string; otherwise it
		 * shows the generic space-bar hint. A null first item returns without changing the hint.
		 */
		@Override
		public void selectionChanged(SelectionChangedEvent event) {
			super.selectionChanged(event);

			String hintText = "Change the placement of Sensor Packs (Hit Space).";

			if (sensorTable.getSelectionCount() == 1) {
				SensorConfig selectedSensorRule = sensorTable.getSelectedFirstItem();
				if (selectedSensorRule == null) {
					return;
				}
				hintText = selectedSensorRule.toDisplayString();
			}

			// Notify focus change
			configDialog.setHintBoxText(hintText);
		}

		/**
		 * Common base type, so getButtonBarActions can return both move actions as one array type.
		 */
		protected abstract class SensorPlacementConfigurationAction extends AbstractButtonBarAction {
			protected SensorPlacementConfigurationAction(String text) {
				super(text);
			}

			protected SensorPlacementConfigurationAction(String text, String image) {
				super(text, image);
			}

		}

		private class SensorMoveUpAction extends SensorPlacementConfigurationAction {
			public SensorMoveUpAction() {
				super("Higher Priority", "arrowup_green.gif");
				// The accelerator text matches the Ctrl+Up binding in getActionForKeyCode.
				setAccelerator(Action.convertAccelerator("CTRL+ARROW_UP"));
			}

			@Override
			public void run() {
				moveSensorUp();
			}
		}

		/**
		 * Mirrors SensorMoveUpAction, moving the selected row down with Ctrl+Down.
		 */
		private class SensorMoveDownAction extends SensorPlacementConfigurationAction {
			public SensorMoveDownAction() {
				super("Lower Priority", "arrowdown_red.gif");
				setAccelerator(Action.convertAccelerator("CTRL+ARROW_DOWN"));
			}

			@Override
			public void run() {
				moveSensorDown();
			}
		}

		private class SensorPropertiesAction extends AbstractAction {
			protected SensorPropertiesAction() {
				super("Properties...");
				setImageDescriptor(ImageManager.instance()
					.getImageDescriptor("preferences.gif"));
				setEnabled(false);
			}

			@Override
			public void run() {
				// Opens the property dialog for the first selected sensor only, parented to the
				// current display's active shell.
				SensorConfig sensorRule = sensorTable.getSelectedFirstItem();
				if (sensorRule == null) {
					return;
				}

				Shell parentShell = Display.getCurrent().getActiveShell();
				SensorPropertyDialog dialog = new SensorPropertyDialog(parentShell, sensorRule);
				dialog.open();
			}
		}
		
		private class SensorApplySettingsAction extends AbstractAction {
			
			private AgentGroupReference attachedAgentGroup;
			
			protected SensorApplySettingsAction(String menuString, AgentGroupReference agentGroup) {
				super(menuString);
				this.attachedAgentGroup = agentGroup;
				setEnabled(true);
			}
			
			@Override
			public void run() {
				// Reports the boolean result of the apply helper on the dialog's status line.
				boolean success = true;
				if(this.attachedAgentGroup == null) {
					success = applyPlacementSettingsToAllAgentGroups();

				} else {
					success = applyPlacementSettingsToAgentGroup(this.attachedAgentGroup);

				}
				if(success) {
					getConfigurationDialog().setStatusLineMessage("Sensor Placement applied successfully.");
				} else {
					getConfigurationDialog().setStatusLineMessage("Failed to apply Sensor Placement.");
				}
			}
		}
		
		
	}

	@Override
	public void notifySensorGroupAdded(SensorGroupConfig cfg) {
		// Builds a SensorConfig for the new group. If the agent settings already hold a
		// configuration with the same key, that existing entry gets order -1 and the new one is
		// not added there; otherwise the new one is added. In both cases the new object is
		// appended to sensorRules before the orders are updated.
		SensorConfig sensorConfig = generateSensorConfigFromSensorGroup(cfg);

		SensorConfigurations configs = agentSettingsConfig.getSensorConfigurations();
		boolean hasThisConfig = false;
		for (SensorConfig conf : configs.getSensorConfigurations()) {
			if (conf.getKey().equals(cfg.getKey())) {
				hasThisConfig = true;
				conf.setOrder(-1);
				break;
			} 
		}
		if (!hasThisConfig) {
			configs.addSensorConfiguration(sensorConfig);
		}

		// Now add SensorConfig to sensorRules
		sensorRules.add(sensorConfig);
	    	//refresh main list
		updateSensorConfigOrder();
	}

	@Override
	public void notifySensorGroupChanged(SensorGroupConfig cfg) {
		// Find the corresponding SensorConfig by key!
		SensorConfig sensorConfig = null;
		// Matches by key and copies only the description. If no rule matches, nothing changes.
		for (SensorConfig tmp : sensorRules) {
			if (tmp.getKey().equals(cfg.getKey())) {
				sensorConfig = tmp;
				break;
			}
		}
		if (sensorConfig == null) {
			return;
		}

		sensorConfig.getSensorDescriptor().setDescription(cfg.getDisplayDescription());
	}

	@Override
	public void notifySensorGroupRemoved(SensorGroupConfig cfg) {
		// Find the corresponding SensorConfig by key!
		SensorConfig sensorConfig = null;
		// The rule found by key in sensorRules is the same object removed from the agent settings.
		// If no rule matches, the agent settings are left untouched.
		for (SensorConfig tmp : sensorRules) {
			if (tmp.getKey().equals(cfg.getKey())) {
				sensorConfig = tmp;
				break;
			}
		}
		if (sensorConfig == null) {
			return;
		}

		// Remove from the agent settings configuration
		SensorConfigurations configs = agentSettingsConfig.getSensorConfigurations();
		configs.removeSensorConfiguration(sensorConfig);

		// Now remove SensorConfig from sensorRules
		sensorRules.remove(sensorConfig);
		//refresh main list
		updateSensorConfigOrder();
	}

	/**
	 * The flag is set even before the controller exists, so later item-manager enablement still
	 * honours it. The selection is cleared because selected rows may now be hidden.
	 */
	public void applyFilter(String filter) {
		this.isFiltered = true;
		if(this.sensorTableController != null) {
			this.sensorTableController.applyFilter(filter);
			refreshTableComponent();
		}
		if (this.sensorTable != null && !this.sensorTable.isDisposed())
			this.sensorTable.deselectAllItems();
	}

	/**
	 * Restores the unfiltered view and clears the flag, so the priority moves can be enabled
	 * again.
	 */
	public void clearFilter() {
		this.isFiltered = false;
		if(this.sensorTableController != null) {
			this.sensorTableController.clearFilter();
			refreshTableComponent();
		}
		if (this.sensorTable != null && !this.sensorTable.isDisposed())
			this.sensorTable.deselectAllItems();
	}

	/**
	 * Needs both the controller and the table from createContent.
	 */
	private void refreshTableComponent() {
		this.sensorTableController.doAll(this.sensorTable);
	}

	/**
	 * Applies only the selected rows. Because && short-circuits, once one agent group fails, the
	 * remaining groups are not called and the result is false. With no agent groups the result is
	 * true; a missing or disposed table gives false.
	 */
	private boolean applyPlacementSettingsToAllAgentGroups() {
		boolean success = true;
		if (this.sensorTable != null && !this.sensorTable.isDisposed()) {
			List<SensorConfig> selectedItems = this.sensorTable.getSelectedItems(); 
			
			for(AgentGroupReference curAgentGroup : this.applicationConfig.getAgentGroups()) {
				success = success && 
						this.applicationConfig.applyPlacementSettingsToAgentGroup(curAgentGroup, selectedItems);
			}
			
			return success;
		} else {
			return false;
		}
		
	}

	/**
	 * Returns the application config's result for one group, or false when the table is missing or
	 * disposed.
	 */
	private boolean applyPlacementSettingsToAgentGroup(AgentGroupReference agentGroup) {
		if (this.sensorTable != null && !this.sensorTable.isDisposed()) {
			List<SensorConfig> selectedItems = this.sensorTable.getSelectedItems(); 
			return this.applicationConfig.applyPlacementSettingsToAgentGroup(agentGroup, selectedItems);
		} else {
			return false;
		}
	}
	
}
