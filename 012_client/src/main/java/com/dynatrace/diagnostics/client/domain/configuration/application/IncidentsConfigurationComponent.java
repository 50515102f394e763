package com.dynatrace.diagnostics.client.domain.configuration.application;

import com.dynatrace.diagnostics.types.measure.MeasureReferenceInterface;
import com.dynatrace.diagnostics.client.communication.CommunicationManagerInterface;
import com.dynatrace.diagnostics.client.communication.ServerPreferencesSet;
import com.dynatrace.diagnostics.client.communication.SystemProfilePreferencesSet;
import com.dynatrace.diagnostics.client.communication.configuration.AbstractServerConfigurationComponent;
import com.dynatrace.diagnostics.client.core.actions.CopyAction;
import com.dynatrace.diagnostics.client.core.actions.PasteAction;
import com.dynatrace.diagnostics.client.core.base.CopyDataAdapter;
import com.dynatrace.diagnostics.client.core.base.PasteDataAdapter;
import com.dynatrace.diagnostics.client.core.base.ReferenceObjectBaseModel;
import com.dynatrace.diagnostics.client.dialog.DialogCenter;
import com.dynatrace.diagnostics.client.dialog.EnableFeatureDialog;
import com.dynatrace.diagnostics.core.realtime.measures.MeasureReference;
import com.dynatrace.diagnostics.core.realtime.measures.MetricGroupReference;
import com.dynatrace.diagnostics.global.AgentGroupReference;
import com.dynatrace.diagnostics.global.ClientServerConstants;
import com.dynatrace.diagnostics.global.CoreMeasure;
import com.dynatrace.diagnostics.portlets.dnd.IncidentRuleConfigReferenceTransfer;
import com.dynatrace.diagnostics.sdk.dashboard.copypaste.ClipboardAccessor;
import com.dynatrace.diagnostics.sdk.dashboard.copypaste.ClipboardFeeder;
import com.dynatrace.diagnostics.sdk.resources.colors.ColorManager;
import com.dynatrace.diagnostics.sdk.security.Permission;
import com.dynatrace.diagnostics.sdk.ui.actions.AbstractAction;
import com.dynatrace.diagnostics.sdk.ui.actions.AbstractButtonBarAction;
import com.dynatrace.diagnostics.sdk.ui.actions.ButtonBarAction;
import com.dynatrace.diagnostics.sdk.ui.components.ContextHelpAreaComponent;
import com.dynatrace.diagnostics.sdk.ui.components.table.FilterableTableContentProvider;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableColumnComponent;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableItemManager;
import com.dynatrace.diagnostics.sdk.ui.components.virtual.FilterableTableController;
import com.dynatrace.diagnostics.sdk.ui.components.virtual.VirtualTableComponent;
import com.dynatrace.diagnostics.sdk.ui.dialogs.ConfigurationDialog;
import com.dynatrace.diagnostics.sdk.ui.utils.Formatter;
import com.dynatrace.diagnostics.sdk.ui.utils.TextUtils;
import com.dynatrace.diagnostics.sdk.ui.utils.UiUtils;
import com.dynatrace.diagnostics.server.shared.ApplicationConfig;
import com.dynatrace.diagnostics.server.shared.ApplicationProfileConfig;
import com.dynatrace.diagnostics.server.shared.IncidentRuleConfigContainer;
import com.dynatrace.diagnostics.server.shared.LicenseResult;
import com.dynatrace.diagnostics.server.shared.RuleConditionConfig;
import com.dynatrace.diagnostics.server.shared.RuleConfig;
import com.dynatrace.diagnostics.server.shared.RuleConfigReference;
import com.dynatrace.diagnostics.util.compatible.Version;
import com.dynatrace.diagnostics.util.ui.RgbColors;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Logger;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ITableColorProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;

/**
 * Contains the Incident Rule table.
 */
public class IncidentsConfigurationComponent extends
		AbstractServerConfigurationComponent {
	/** Logging with java logger */
	protected Logger log = Logger.getLogger(this.getClass().getName());

	private VirtualTableComponent<RuleConfigReference> tableComponent;

	/** the data for this table */
	private ReferenceObjectBaseModel<RuleConfigReference> dataModel = new ReferenceObjectBaseModel<RuleConfigReference>();

	/** the table configuration - we need to keep it for label provider */
	private IncidentsConfigurationTableConfig internalTableConfiguration = new IncidentsConfigurationTableConfig();

	/** the table controller for the data model and table component */
	private FilterableTableController<RuleConfigReference> tableController = new FilterableTableController<RuleConfigReference>(new FilterableTableContentProvider<RuleConfigReference>(internalTableConfiguration) {						
		// The controller always filters the data model's current list, so every change to the
		// rules needs dataModel.setData followed by refreshTableComponent.
		@Override
		public List<RuleConfigReference> getUnfilteredData() {
			return dataModel.getData();
		}
		
	});

	/** The application config for the current selected application. */
	private ApplicationConfig applicationConfig = null;

	/**
	 * The application profile config for the selected application profile
	 * configuration.
	 */
	private ApplicationProfileConfig profileConfig = null;

	/** The config object that is used for this table component. */
	private IncidentRuleConfigContainer incidentRuleConfigs = null;

	/**
	 * This is extra information that is shown together with the {@link #incidentRuleConfigs}
	 * that hold all the rule configurations data.
	 */
	private Collection<MetricGroupReference> availableMetricGroups = null;

	/**
	 * This is extra information that is shown together with the {@link #incidentRuleConfigs}
	 * that hold all the rule configurations data.
	 */
	private Collection<AgentGroupReference> agentGroups = null;

	/** The currently selected rule configs. */
	private List<RuleConfigReference> selectedRuleConfigs = null;

	/**
	 * The pseudo panel for the interface to the server that currently is the
	 * active server.
	 */
	private CommunicationManagerInterface communicationManager = null;

	/** Holds the local preferences. May be null. */
	private SystemProfilePreferencesSet systemProfilePreferencesSet = null;
	
	/** Flag that holds if whether or not the feature is available. */
	private Boolean isFeatureEnabled = null;

	/** Flag that decides whether this is for server or dashboard config */
	private boolean isServerConfigComponent = false;

	/** Flag that holds whether table works for realtime or stored alerts */
	private boolean isRealtime = true;

	/** The currently selected rule config object. */
	private RuleConfigReference selectedRuleConfig = null;

	/**
	 * A single shared color for all instances, used as the foreground of inactive rules.
	 */
	private static final Color COLOR_INACTIVE = ColorManager.getInstance().getSwtColor(RgbColors.GREY);

	/**
	 * Default constructor.
	 * 
	 * @param parentDialog
	 *            The parent dialog for this configuration component.
	 */
	public IncidentsConfigurationComponent(ConfigurationDialog parentDialog, boolean isEditable, boolean permissionGranted, LicenseResult licenseResult, boolean isRealtime) {
		// This constructor leaves isServerConfigComponent false, so the table uses profile
		// permissions and profile hints.
		super(parentDialog, isEditable, permissionGranted, licenseResult);
		this.isRealtime = isRealtime;
	}

	public IncidentsConfigurationComponent(ConfigurationDialog parentDialog, boolean isEditable, boolean permissionGranted, LicenseResult licenseResult, boolean isServerConfiguration, boolean isRealtime) {
		super(parentDialog, isEditable, permissionGranted, licenseResult);
		this.isServerConfigComponent = isServerConfiguration;
		this.isRealtime = isRealtime;
	}

	/**
	 * Sets the application configuration data from the application
	 * configuration and its selected profile configuration and the currently
	 * active pseudo panel.
	 * 
	 * @param applicationConfig
	 *            The application configuration.
	 * @param profileConfig
	 *            The profile configuration for the given application
	 *            configuration.
	 * @param communicationManager
	 *            The currently active pseudo panel.
	 */
	public void setApplicationConfigData(
			ApplicationConfig applicationConfig,
			ApplicationProfileConfig profileConfig,
			CommunicationManagerInterface communicationManager, 
			SystemProfilePreferencesSet systemProfilePreferencesSet) {
		// values to work with
		this.applicationConfig = applicationConfig;
		this.profileConfig = profileConfig;
		this.communicationManager = communicationManager;
		this.systemProfilePreferencesSet = systemProfilePreferencesSet;

		if (this.applicationConfig != null) {
			this.incidentRuleConfigs = this.applicationConfig
					.getIncidentRuleConfigs();
		}

		// communicationManager must be non-null here. If applicationConfig is null,
		// incidentRuleConfigs keeps its previous value, and enablement still depends on it being
		// non-null.
		boolean enabled = permissionGranted && communicationManager.isConnected() && incidentRuleConfigs != null;

		// Enable content if applicable
		if (licenseStatus != null) {
			// isFeatureEnabled stays null when there is no license status. setFocus and
			// handleHelpRequested treat null as "not blocked by license", and only an explicit
			// false shows the license hint.
			isFeatureEnabled = licenseStatus.isAlertingIncidentsSupported();
			this.setEnabled(enabled &&  isFeatureEnabled);
		} else {
			this.setEnabled(enabled);
		}
	}

	/**
	 * Sets the available metric groups from the application configuration and
	 * its selected profile configuration.
	 * 
	 * @param availableMetricGroups
	 *            the available metric groups
	 */
	public void setAvailableMetricGroups(
			Collection<MetricGroupReference> availableMetricGroups) {
		this.availableMetricGroups = availableMetricGroups;
	}

	/**
	 * Sets the agent groups.
	 * 
	 * @param agentGroups
	 *            the agent groups
	 */
	public void setAgentGroups(Collection<AgentGroupReference> agentGroups) {
		this.agentGroups = agentGroups;
	}

	/**
	 * Creates the content area of tab folder in dialog and returns the lastly
	 * created composite.
	 * 
	 * @param parent
	 *            SWT container to create component in.
	 * @param contextHelp
	 *            context help component
	 * @return Composite
	 */
	public Composite createContent(Composite parent,
			ContextHelpAreaComponent contextHelp) {
		
		// The input is marked as having its server system profile accessed whenever this content
		// is built.
		if (getInput() != null) {
			getInput().setAccessedServerSystemProfile(true);
		}

		// Create the composite container, which stacks the content the top part
		// of the component in a grid
		GridLayout layout = null;
		Composite incidentsContent = UiUtils.createComposite(parent, 0, 1, 0, 0,
				0, 0, GridData.FILL_BOTH);

		// Create the incident rule part
		Group incidentsGroup = new Group(incidentsContent, SWT.SHADOW_ETCHED_IN);
		incidentsGroup.setText("Incident Rules");
		layout = new GridLayout(1, false);
		layout.marginHeight = 8;
		layout.marginWidth = 8;
		incidentsGroup.setLayout(layout);
		incidentsGroup.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		// Filter area
		createFilterControl(incidentsGroup, isEnabled);

		// The rules are loaded into the data model before the table exists, so the first refresh
		// below already shows them.
		this.dataModel.setData(this.incidentRuleConfigs);

		// create table component
		this.tableComponent = new VirtualTableComponent<RuleConfigReference>(
				incidentsGroup, SWT.NONE | SWT.BORDER | SWT.MULTI | SWT.V_SCROLL
						| SWT.H_SCROLL | SWT.FULL_SELECTION);
		this.tableComponent
				.createTable(this.internalTableConfiguration);
		// The table widget stays disabled in read-only mode even when the component itself is
		// enabled.
		this.tableComponent.setEnabled(isEnabled && isEditable);
		this.tableComponent.setVirtualTableController(tableController);
		this.tableComponent.setLabelProvider(new IncidentRuleLabelProvider());

		// create table item
		TableItemManager itemManager = new IncidentRulesItemManager();
		this.tableComponent.setItemManager(itemManager);
		itemManager.createButtonBar(incidentsGroup);
		// Passing true still leaves actions gated by the component's own enabled state; see
		// IncidentRulesItemManager.setEnabled.
		itemManager.setEnabled(true);

		// refresh
		this.refreshTableComponent();

		return incidentsContent;
	}

	@Override
	protected Permission[] getRequiredPermissions() {
		// The server-side table requires both server and self-monitoring write permission. The
		// profile table uses the inherited set.
		if (isServerConfigComponent) {
			return new Permission[] {Permission.WriteServerConfig, Permission.WriteSelfMonitoringConfig};
		} else {
			return super.getRequiredPermissions();
		}
	}

	/** the label provider for the table */
	protected class IncidentRuleLabelProvider extends LabelProvider implements
			ITableLabelProvider, ITableColorProvider {
		/**
		 * 
		 * @see org.eclipse.jface.viewers.ITableLabelProvider#getColumnText(java.lang.Object,
		 *      int)
		 */
		public String getColumnText(Object obj, int index) {
			RuleConfigReference ruleConfigReference = (RuleConfigReference) obj;
			
			Object value = internalTableConfiguration.getValueForColumn(ruleConfigReference, index);
			
			TableColumnComponent column = internalTableConfiguration.getColumnAt(index);
			Formatter formatter = column.getFormatter();
			
			if (formatter != null) {
				return formatter.format(value);
			} else {
				// Columns without a formatter must never yield a null value, because toString is
				// called directly.
				return value.toString();
			}
		}

		/**
		 * 
		 * There is no image.
		 * 
		 * @see org.eclipse.jface.viewers.ITableLabelProvider#getColumnImage(java.lang.Object,
		 *      int)
		 */
		public Image getColumnImage(Object obj, int index) {
			return null;
		}

		/**
		 * @see org.eclipse.jface.viewers.ILabelProvider#getImage(java.lang.Object)
		 */
		public Image getImage(Object obj) {
			return null;
		}

		@Override
		public Color getBackground(Object element, int columnIndex) {
			return null;
		}

		@Override
		public Color getForeground(Object element, int columnIndex) {
			RuleConfigReference ruleConfigReference = (RuleConfigReference) element;
			RuleConfig ruleConfig = ruleConfigReference.getDataObjectReadOnly();
			// Inactive rules are drawn in grey. Active rules, and references without a data
			// object, use the default color.
			if (ruleConfig != null && !ruleConfig.isActive()) {
				return COLOR_INACTIVE;
			} else {
				return null;
			}
		}
	}

	/**
	 * Controller method to modify a selected rule.
	 */
	private void editRule() {
		// Only the first selected rule is edited. selectedRuleConfig is reset first, so an empty
		// selection cannot reopen a rule chosen earlier.
		this.selectedRuleConfig = null;
		if (this.selectedRuleConfigs != null
				&& this.selectedRuleConfigs.size() > 0) {
			this.selectedRuleConfig = this.selectedRuleConfigs.get(0);
		}

		// Bail if we don't have one
		if (this.selectedRuleConfig == null) {
			return;
		}

		// Open the edit dialog and exit if user cancelled
		RuleConfigReference ruleConfigReference = IncidentRuleEditDialog
				.openModifyRule(this.selectedRuleConfig, this.communicationManager, this.systemProfilePreferencesSet, this.applicationConfig,
						this.availableMetricGroups, this.agentGroups,
						this.profileConfig, DialogMode.EDIT, isRealtime);
		if (ruleConfigReference == null) {
			return;
		}
		
		// The container is not touched. Only the table is redrawn, so the changes must already be
		// held by the reference that is in the container.
		this.refreshTableComponent();
	}

	/**
	 * Refreshes the table from the data model.
	 */
	private void refreshTableComponent() {
		// Refreshes from whatever the data model holds now. It does not reload from
		// incidentRuleConfigs.
		this.tableController.doAll(this.tableComponent);
	}

	/**
	 * Adds a new rule.
	 */
	private void addRule() {
		// Open the edit dialog and exit if user cancels
		selectedRuleConfig = IncidentRuleEditDialog.openAddRule(
				this.communicationManager, this.systemProfilePreferencesSet, this.applicationConfig,
				this.availableMetricGroups, this.agentGroups,
				this.profileConfig, isRealtime);
		if (selectedRuleConfig == null) {
			return;
		}

		// incidentRuleConfigs must be non-null here. The new rule also becomes selectedRuleConfig.
		this.incidentRuleConfigs.add(this.selectedRuleConfig);
		this.dataModel.setData(this.incidentRuleConfigs);
		this.refreshTableComponent();
	}

	/**
	 * Removes the currently selected rules.
	 */
	private void deleteRule() {
		// Bail if we don't have any
		if (this.selectedRuleConfigs == null
				|| this.selectedRuleConfigs.size() == 0) {
			return;
		}

		// Loop through and delete it
		for (RuleConfigReference selectedRuleConfig : this.selectedRuleConfigs) {
			// Rules are removed by reference. A rule not in the container leaves it unchanged.
			this.incidentRuleConfigs.remove(selectedRuleConfig);
		}
		this.dataModel.setData(this.incidentRuleConfigs);
		this.refreshTableComponent();
	}

	public void setFocus() {
		// Checks run in a fixed order: license first, then permission, then connection on the
		// server table. Only the first failing check sets a hint, and focus is then not moved to
		// the table. The license dialog opens on every focus while the feature is unavailable.
		if (isFeatureEnabled != null && !isFeatureEnabled) {
			String message = "Sorry, your license " + (licenseStatus != null ? ("'" + licenseStatus.getEditionName() + "'") : "") + " does not allow to " +
 					"configure incidents settings. ";
			setHintBoxText(message + "If you want to enable this feature press F1.");
			EnableFeatureDialog.showEnableFeatureDialog(configDialog.getShell(), "FeatureNotifications", "FEATURE_NOTIFICATIONS", message, licenseStatus);
			return;
		} else if (!permissionGranted) {
			if (isServerConfigComponent) {
				setHintBoxText("Sorry, you don't have the permission to change Server Incident settings.");
			} else {
				setHintBoxText("Sorry, you don't have the permission to change Incidents settings.");
			}
			return;
		} else if (!isEnabled && isServerConfigComponent) {
			// The connection hint applies only to the server table. The profile table falls
			// through to the normal hint even when disabled.
			setHintBoxText(TextUtils.merge("Please connect to {0}.", new Object[] {Version.getServerName()}));
			return;
		}
		
		setHintBoxText("Configure an Incident Rule by choosing a Measure and Condition, defining a Logic, determining the Sensitivity and linking to Actions.");
		this.tableComponent.getControl().forceFocus();
	}

	@Override
	public boolean handleHelpRequested() {
		// Returns true to consume F1 only when the license blocks the feature; otherwise help
		// handling is left to the caller.
		if (isFeatureEnabled != null && !isFeatureEnabled) {
			DialogCenter.showEnableFeatureInfo(configDialog.getShell(), "FEATURE_NOTIFICATIONS");
			return true;
		} 
		return false;
	}

	protected TableItemManager createItemManager() {
		return new IncidentRulesItemManager();
	}

	protected class IncidentRulesItemManager extends TableItemManager {

		protected IncidentRuleEnableDisableAction incidentRuleEnableDisableAction;

		/**
		 * {@inheritDoc}
		 */
		public void createActions() {
			this.defaultAddAction = new IncidentRuleAddAction();
			this.defaultEditAction = new IncidentRuleEditAction();
			this.defaultDeleteAction = new IncidentRuleDeleteAction();
			this.defaultCopyAction = new IncidentRuleCopyAction();
			this.defaultPasteAction = new IncidentRulePasteAction();
			this.incidentRuleEnableDisableAction = new IncidentRuleEnableDisableAction();
		}

		/**
		 * {@inheritDoc}
		 */
		public ButtonBarAction[] getButtonBarActions() {
			// Only add, edit and delete appear as buttons. Copy, paste and the active toggle are
			// reachable from the context menu only.
			return new ButtonBarAction[] {
					(ButtonBarAction) this.defaultAddAction,
					(ButtonBarAction) this.defaultEditAction,
					(ButtonBarAction) this.defaultDeleteAction };
		}

		/**
		 * {@inheritDoc}
		 */
		public IAction[] getContextMenuActions() {
			// The null entry sits between add and the clipboard actions in the context menu.
			return new IAction[] {
					this.defaultAddAction,
					null,
					this.defaultCopyAction,
					this.defaultPasteAction,
					this.defaultDeleteAction,
					this.incidentRuleEnableDisableAction,
					};
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public void setEnabled(boolean isEnabled) {
			// Actions are never enabled while the whole component is disabled, whatever the caller
			// passes.
			isEnabled = isEnabled && IncidentsConfigurationComponent.this.isEnabled;

			RuleConfigReference selectedRuleConfig = null;
			if (IncidentsConfigurationComponent.this.selectedRuleConfigs != null
					&& IncidentsConfigurationComponent.this.selectedRuleConfigs
							.size() > 0) {
				selectedRuleConfig = IncidentsConfigurationComponent.this.selectedRuleConfigs
						.get(0);
			}

			boolean hasSelection = selectedRuleConfig != null;
			boolean isSingleSelection = IncidentsConfigurationComponent.this.selectedRuleConfigs != null
					&& IncidentsConfigurationComponent.this.selectedRuleConfigs.size() == 1;

			// Enable/disable
			this.defaultAddAction.setEnabled(isEnabled);
			this.defaultCopyAction.setEnabled(isEnabled && hasSelection);
			// Paste availability is checked against the current clipboard contents each time
			// enablement is recomputed.
			this.defaultPasteAction.setEnabled(isEnabled && isPasteOptionEnabled());
			// Edit needs exactly one selected rule, because editRule opens only the first one.
			// Copy, delete and toggle accept any non-empty selection.
			this.defaultEditAction.setEnabled(isEnabled && isSingleSelection);
			this.defaultDeleteAction.setEnabled(isEnabled && hasSelection);
			this.incidentRuleEnableDisableAction.setEnabled(isEnabled && hasSelection);
		}
		
		@Override
		public void selectionChanged(SelectionChangedEvent event) {
			if (((TableViewer) event.getSource()).getTable().getSelection() == null) {
				return;
			}
			if ((StructuredSelection) event.getSelection() == null) {
				return;
			}
			
			// Get the currently selected rule configs
			try {
				// A fresh list is stored on every selection change. A copy adapter that already
				// holds the previous list is therefore not changed by later selections.
				IncidentsConfigurationComponent.this.selectedRuleConfigs = new ArrayList<RuleConfigReference>(
						IncidentsConfigurationComponent.this.tableComponent.getSelectedItems());
				// An empty selection leaves selectedRuleConfig at its last value; only the list is
				// updated.
				if (IncidentsConfigurationComponent.this.selectedRuleConfigs
						.size() > 0) {
					IncidentsConfigurationComponent.this.selectedRuleConfig = IncidentsConfigurationComponent.this.selectedRuleConfigs
							.get(0);
					// A null first item ends the handler here, and a rule without a data object
					// does the same.
					if (IncidentsConfigurationComponent.this.selectedRuleConfig == null) {
						return;
					}
					RuleConfig dataObject = IncidentsConfigurationComponent.this.selectedRuleConfig.getDataObjectReadOnly();
					if (dataObject == null) {
						return;
					}
					// The "Active" checkbox mirrors only the first selected rule, even when
					// several rules with mixed states are selected.
					incidentRuleEnableDisableAction.setChecked(dataObject.isActive());
				}
			}
			// In case the table is disposed. UI tables may be being emptied, changing selection e.g..
			catch (Exception e) {
			}

			// Update toolbar images et al
			super.selectionChanged(event);
		}
	}

	protected abstract class IncidentRuleConfigurationAction extends
			AbstractButtonBarAction {
		protected IncidentRuleConfigurationAction(String text, String image) {
			super(text, image);
		}

		protected IncidentRuleConfigurationAction(String text) {
			super(text);
		}
	}

	/** The action to add a rule config. */
	private class IncidentRuleAddAction extends IncidentRuleConfigurationAction {
		/**
		 * Sets the text and tooltip text.
		 */
		public IncidentRuleAddAction() {
			super("Add", "add.gif");
		}

		/**
		 * @see org.eclipse.jface.action.Action#run()
		 */
		public void run() {
			IncidentsConfigurationComponent.this.addRule();
		}
	}

	/** The action to modify a rule config. */
	private class IncidentRuleEditAction extends
			IncidentRuleConfigurationAction {
		/**
		 * Sets the text and tooltip text.
		 */
		public IncidentRuleEditAction() {
			super("Edit", "edit.gif");
		}

		/**
		 * @see org.eclipse.jface.action.Action#run()
		 */
		public void run() {
			IncidentsConfigurationComponent.this.editRule();
		}
	}

	/** The action to delete a rule config. */
	private class IncidentRuleDeleteAction extends
			IncidentRuleConfigurationAction {
		/**
		 * Sets the text and tooltip text.
		 */
		public IncidentRuleDeleteAction() {
			super("Delete", "delete.gif");
		}

		/**
		 * @see org.eclipse.jface.action.Action#run()
		 */
		public void run() {
			IncidentsConfigurationComponent.this.deleteRule();
		}
	}

	/** The action to copy the selected rule configs. */
	private class IncidentRuleCopyAction extends IncidentRuleConfigurationAction {
		/**
		 * Sets the text and tooltip text.
		 */
		public IncidentRuleCopyAction() {
			super("Copy", "copy.gif");
			this.setAccelerator(Action.convertAccelerator("CTRL+C"));
		}

		/**
		 * @see org.eclipse.jface.action.Action#run()
		 */
		public void run() {
			copy();
		}
	}

	/** The action to paste rule configs. */
	private class IncidentRulePasteAction extends IncidentRuleConfigurationAction {
		/**
		 * Sets the text and tooltip text.
		 */
		public IncidentRulePasteAction() {
			super("Paste", "paste.gif");
			this.setAccelerator(Action.convertAccelerator("CTRL+V"));
		}

		/**
		 * @see org.eclipse.jface.action.Action#run()
		 */
		public void run() {
			paste();
		}
	}

	private class IncidentRuleCopyDataAdapter extends CopyDataAdapter {
		List<RuleConfigReference> ruleConfigs = null;

		/**
		 * {@inheritDoc}
		 */
		@Override
		public Transfer[] getSupportedCopyTransfers() {
			return new Transfer[] { IncidentRuleConfigReferenceTransfer.getInstance() };
		}

		public IncidentRuleCopyDataAdapter(List<RuleConfigReference> ruleConfigs) {
			this.ruleConfigs = ruleConfigs;
		}

		@Override
		public Transfer getDefaultTransferForCopy() {
			return IncidentRuleConfigReferenceTransfer.getInstance();
		}

		@Override
		public boolean isCopyOptionEnabled() {
			// Copy is offered only when the captured list holds at least one rule.
			return this.ruleConfigs != null && !this.ruleConfigs.isEmpty();
		}

		@Override
		public void provideCopyDataSet(ClipboardFeeder clipboardFeeder) {
			clipboardFeeder.sendToClipboard(ruleConfigs,
					IncidentRuleConfigReferenceTransfer.getInstance());
		}
	}

	private class IncidentRulePasteDataAdapter extends PasteDataAdapter {

		/**
		 * {@inheritDoc}
		 */
		@Override
		public boolean isPasteOptionEnabled() {
			// Always true. Whether pasting is possible is decided by PasteAction against the
			// transfers listed below.
			return true;
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public Transfer[] getSupportedPasteTransfers() {
			return new Transfer[] { IncidentRuleConfigReferenceTransfer.getInstance() };
		}

		@SuppressWarnings("unchecked")
		@Override
		public void paste(ClipboardAccessor clipboardAccessor) {
			Collection<RuleConfigReference> pastedIncidentRuleConfigReferences = clipboardAccessor
					.receive(RuleConfigReference.class,
							IncidentRuleConfigReferenceTransfer.getInstance());

			// A clipboard without incident rule data, or with an empty collection, changes
			// nothing.
			if (pastedIncidentRuleConfigReferences == null) {
				return;
			}
			if (pastedIncidentRuleConfigReferences.isEmpty()) {
				return;
			}

			// Null references and references without a data object are skipped. The remaining
			// rules are added one by one, and the table is reloaded once after the loop.
			for (RuleConfigReference pastedIncidentRuleConfigReference : pastedIncidentRuleConfigReferences) {
				// Null
				if (pastedIncidentRuleConfigReference == null) {
					continue;
				}

				// Get the data object
				RuleConfig pastedRuleConfig = pastedIncidentRuleConfigReference.getDataObjectReadOnly();
				if (pastedRuleConfig == null) {
					continue;
				}

				// Process the conditions
				Collection<RuleConditionConfig> ruleConditionConfigs = pastedRuleConfig
						.getRuleConditionConfigs();
				if (ruleConditionConfigs != null
						&& !ruleConditionConfigs.isEmpty()) {
					for (RuleConditionConfig ruleConditionConfig : ruleConditionConfigs) {
						// Null
						if (ruleConditionConfig == null) {
							continue;
						}

						MeasureReferenceInterface<?> measureReference = ruleConditionConfig
								.getMeasureReference();
						if (measureReference == null) {
							continue;
						}

						// Put in the measure
						MeasureReferenceInterface<?> workingMeasureReference = applicationConfig
								.addOrReplaceMeasure(measureReference);

						// Set the parent key id of this measure reference to
						// its own key id.
						if (workingMeasureReference != null) {
							// The merged measure becomes its own parent by taking its own key id.
							workingMeasureReference
									.setParentKeyId(workingMeasureReference
											.getKeyId());

							CoreMeasure<?> coreMeasure = (CoreMeasure<?>) workingMeasureReference
									.getDataObjectReadOnly();
							if (coreMeasure != null) {
								// Get the source group reference set
								Set<AgentGroupReference> agentGroupReferenceSet = coreMeasure
										.getSourceGroupReferences();
								if (agentGroupReferenceSet != null) {
									// Copy to prevent concurrentmodification
									Set<AgentGroupReference> agentGroupReferences = new HashSet<AgentGroupReference>(
											agentGroupReferenceSet);

									// Process
									for (AgentGroupReference agentGroupReference : agentGroupReferences) {
										if (agentGroupReference == null) {
											continue;
										}

										// Is it the default AgentGroup? Then
										// just replace it with itself
										if (agentGroupReference
												.equals(ClientServerConstants.ALL_AGENT_GROUPS)) {
											agentGroupReferenceSet
													.remove(agentGroupReference);
											agentGroupReferenceSet
													.add(ClientServerConstants.ALL_AGENT_GROUPS);
											continue;
										}

										// Get the cached config agent group
										AgentGroupReference storedAgentGroupReference = applicationConfig
												.getAgentGroup(agentGroupReference
														.getKeyId());
										if (storedAgentGroupReference != null) {
											agentGroupReferenceSet
													.remove(agentGroupReference);
											agentGroupReferenceSet
													.add(storedAgentGroupReference);
										} else {
											// Otherwise just remove the entry
											agentGroupReferenceSet
													.remove(agentGroupReference);
										}
									}

									// All fails? Just put in default.
									if (agentGroupReferenceSet.isEmpty()) {
										agentGroupReferenceSet
												.add(ClientServerConstants.ALL_AGENT_GROUPS);
									}

									coreMeasure
											.setSourceGroupIds(agentGroupReferenceSet);
								}
							}
						}

						ruleConditionConfig
								.setMeasureReference(workingMeasureReference);
					}
				}

				// Rename if necessary
				pastedIncidentRuleConfigReference
						.renameIfNecessary(IncidentsConfigurationComponent.this.incidentRuleConfigs);

				// add it.
				IncidentsConfigurationComponent.this.incidentRuleConfigs
						.add(pastedIncidentRuleConfigReference);
				
			}
			IncidentsConfigurationComponent.this.dataModel.setData(IncidentsConfigurationComponent.this.incidentRuleConfigs);
			IncidentsConfigurationComponent.this.refreshTableComponent();

		
		}
	}

	/**
	 * The action to enable or disable this rule.
	 */
	private class IncidentRuleEnableDisableAction extends AbstractAction {
		/**
		 * Default constructor.
		 */
		public IncidentRuleEnableDisableAction() {
			// A check-box action, so its checked state can reflect whether the selected rule is
			// active.
			super("Active", AbstractAction.AS_CHECK_BOX);
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public void run() {
			// Bail
			if (IncidentsConfigurationComponent.this.selectedRuleConfigs == null) {
				// With no selection, nothing is toggled and the table is not refreshed.
				return;
			}
			if (IncidentsConfigurationComponent.this.selectedRuleConfigs.size() == 0) {
				return;
			}

			// Toggle the active flag of each selected rule
			for (RuleConfigReference ruleConfigReference : IncidentsConfigurationComponent.this.selectedRuleConfigs) {
				// Get a modifiable copy of the rule config
				RuleConfig dataObject = ruleConfigReference.getNewDataObjectForModification();

				// Set the flag;
				dataObject.setActive(!dataObject.isActive());
				
				ruleConfigReference.commitNewDataObject(dataObject);
			}

			// The content provider reads dataModel.getData() on every refresh, so the data is set
			// again before the table is redrawn.
			IncidentsConfigurationComponent.this.dataModel.setData(IncidentsConfigurationComponent.this.incidentRuleConfigs);
			IncidentsConfigurationComponent.this.refreshTableComponent();
		}
	}

	private void copy() {
		// Bail
		if (selectedRuleConfigs == null) {
			// Nothing is placed on the clipboard when no rule is selected.
			return;
		}
		if (selectedRuleConfigs.size() == 0) {
			return;
		}

		CopyAction.instance().copyToClipboard(new IncidentRuleCopyDataAdapter(this.selectedRuleConfigs));
	}

	private void paste() {
		PasteAction.instance().pasteFromClipboard(new IncidentRulePasteDataAdapter());
	}

	/**
	 * Checks and returns if the paste action should be enabled or not.
	 * 
	 * @return true, if incident rules can be pasted, otherwise false
	 */
	private boolean isPasteOptionEnabled() {
		return PasteAction.instance().isPasteable(
				new IncidentRulePasteDataAdapter());
	}

	protected Class<?> getConfigClass() {
		return RuleConfigReference.class;
	}

	@Override
	public void setInput(ServerPreferencesSet serverPreferencesSet) {
		ApplicationConfig applicationConfig = null;
		ApplicationProfileConfig applicationProfileConfig = null;

		if (serverPreferencesSet != null) {
			super.setInput(serverPreferencesSet);
		
			applicationConfig = serverPreferencesSet.getServerSystemProfile();
			// Without a server system profile, no metric groups, agent groups or enablement are
			// set.
			if (applicationConfig != null) {
				applicationProfileConfig = applicationConfig.getActiveProfileConfig();
				
				// update setup
				this.setEnabled(isEnabled && permissionGranted && applicationProfileConfig != null);
				this.setAgentGroups(applicationConfig.getAgentGroups());
				this.setApplicationConfigData(applicationConfig, applicationProfileConfig, serverPreferencesSet.getServerCommunicationManager(), null);
				this.setAvailableMetricGroups(applicationConfig.getMetricGroupFactory().getAllMetricGroups());
				
				// add an artificial server metric group
				Collection<MetricGroupReference> serverMetricGroups = new ArrayList<MetricGroupReference>(1);
				serverMetricGroups.add(applicationConfig.getMetricGroupFactory().createDtdServerMetricGroup());
				serverMetricGroups.add(applicationConfig.getMetricGroupFactory().createServerPerformanceMetricGroup());
				
				// This call replaces the list set a few lines above, so the edit dialogs are
				// offered only these two server metric groups.
				this.setAvailableMetricGroups(serverMetricGroups);
			}
			else {
				// With no server system profile, an empty container lets createContent and the
				// add, delete and paste paths work on a non-null container.
				this.incidentRuleConfigs = new IncidentRuleConfigContainer();
			}
		}	
		
		
	}
	
	public void applyFilter(String filter) {
		tableController.applyFilter(filter);
		refreshTableComponent();
		
		// The filter change is applied and the table refreshed before selections are cleared. The
		// dispose check guards calls made after the dialog is closed.
		if (tableComponent != null && !tableComponent.isDisposed()) {
			tableComponent.deselectAllItems();
		}
	}
	
	public void clearFilter() {
		tableController.clearFilter();
		refreshTableComponent();
		
		// The same order as applyFilter: refresh first, then clear the now-stale selection if the
		// table still exists.
		if (tableComponent != null && !tableComponent.isDisposed()) {
			tableComponent.deselectAllItems();
		}
	}
}
