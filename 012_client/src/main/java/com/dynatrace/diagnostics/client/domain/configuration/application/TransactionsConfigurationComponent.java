/*
 * Shows the transactions of an application config in a filterable virtual table and lets the user
 * add, edit, delete, copy and paste them, or generate incident rules from one.
 * setApplicationConfigData has to run before createContent, because createContent loads the
 * transaction container cached there into the data model. The table controller reads its
 * unfiltered rows from that model. Every change writes to the shared TransactionConfigContainer,
 * reloads the model and refreshes the table. Measures made for a transaction are routed through
 * the application config so the transaction holds those instances, and deletion removes them
 * again. The item manager keeps the current table selection in a field that the action methods
 * read.
 */
package com.dynatrace.diagnostics.client.domain.configuration.application;

import com.dynatrace.diagnostics.server.shared.util.MeasureConfigurationUtils;
import com.dynatrace.diagnostics.types.purepath.TransactionDataConfigInterface;
import com.dynatrace.diagnostics.types.purepath.TransactionConfigInterface;
import com.dynatrace.diagnostics.types.measure.MeasureReferenceInterface;
import com.dynatrace.diagnostics.client.communication.CommunicationManagerInterface;
import com.dynatrace.diagnostics.client.communication.SystemProfilePreferencesSet;
import com.dynatrace.diagnostics.client.components.ConfigurationComponentWithLicense;
import com.dynatrace.diagnostics.client.core.actions.CopyAction;
import com.dynatrace.diagnostics.client.core.actions.PasteAction;
import com.dynatrace.diagnostics.client.core.base.CopyDataAdapter;
import com.dynatrace.diagnostics.client.core.base.PasteDataAdapter;
import com.dynatrace.diagnostics.client.core.base.ReferenceObjectBaseModel;
import com.dynatrace.diagnostics.client.dialog.DialogCenter;
import com.dynatrace.diagnostics.client.dialog.EnableFeatureDialog;
import com.dynatrace.diagnostics.client.util.IncidentRuleUtils;
import com.dynatrace.diagnostics.core.realtime.measures.MeasureReference;
import com.dynatrace.diagnostics.core.realtime.measures.MetricGroupReference;
import com.dynatrace.diagnostics.core.realtime.measures.Thresholds;
import com.dynatrace.diagnostics.global.AgentGroupReference;
import com.dynatrace.diagnostics.portlets.dnd.TransactionConfigReferenceTransfer;
import com.dynatrace.diagnostics.sdk.core.ReferenceObjectInterface;
import com.dynatrace.diagnostics.sdk.dashboard.copypaste.ClipboardAccessor;
import com.dynatrace.diagnostics.sdk.dashboard.copypaste.ClipboardFeeder;
import com.dynatrace.diagnostics.sdk.ui.actions.AbstractButtonBarAction;
import com.dynatrace.diagnostics.sdk.ui.actions.ButtonBarAction;
import com.dynatrace.diagnostics.sdk.ui.components.ContextHelpAreaComponent;
import com.dynatrace.diagnostics.sdk.ui.components.table.FilterableTableContentProvider;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableItemManager;
import com.dynatrace.diagnostics.sdk.ui.components.virtual.FilterableTableController;
import com.dynatrace.diagnostics.sdk.ui.components.virtual.VirtualTableComponent;
import com.dynatrace.diagnostics.sdk.ui.dialogs.ConfigurationDialog;
import com.dynatrace.diagnostics.sdk.ui.utils.TextUtils;
import com.dynatrace.diagnostics.sdk.ui.utils.UiUtils;
import com.dynatrace.diagnostics.server.shared.ApplicationConfig;
import com.dynatrace.diagnostics.server.shared.ApplicationProfileConfig;
import com.dynatrace.diagnostics.server.shared.LicenseResult;
import com.dynatrace.diagnostics.server.shared.MeasureSubscription;
import com.dynatrace.diagnostics.server.shared.RuleConditionConfig;
import com.dynatrace.diagnostics.server.shared.RuleConfig;
import com.dynatrace.diagnostics.server.shared.RuleConfigReference;
import com.dynatrace.diagnostics.server.shared.TransactionConfig;
import com.dynatrace.diagnostics.server.shared.TransactionConfigContainer;
import com.dynatrace.diagnostics.server.shared.TransactionConfigReference;
import com.dynatrace.diagnostics.server.shared.TransactionDataConfig;
import com.dynatrace.diagnostics.server.shared.util.TransactionConfigurationUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;

/**
 * Configuration component that lists and edits the business transactions of
 * an application configuration.
 */
class TransactionsConfigurationComponent extends
		ConfigurationComponentWithLicense {
	
	/**
	 * Used by the paste adapter to report entries that are skipped.
	 */
	protected Logger log = Logger.getLogger(getClass().getName());
	private VirtualTableComponent<TransactionConfigReference> tableComponent;
	private ReferenceObjectBaseModel<TransactionConfigReference> dataModel;
	private TransactionsConfigurationTableConfig internalTableConfiguration;
	private FilterableTableController<TransactionConfigReference> tableController;
	private ApplicationConfig applicationConfig = null;
	private ApplicationProfileConfig profileConfig = null;
	private TransactionConfigContainer transactionConfigs = null;
	private Collection<MetricGroupReference> availableMetricGroups = null;
	private Collection<AgentGroupReference> agentGroups = null;
	/**
	 * Set by TransactionItemManager.selectionChanged to the table's current selection, and null
	 * before the first selection or when reading the selection fails; the add, edit, delete and
	 * rule actions all start from this list.
	 */
	private List<TransactionConfigReference> selectedTransactionConfigs = null;
	private CommunicationManagerInterface communicationManager;
	private SystemProfilePreferencesSet systemProfilePreferencesSet;
	/**
	 * A Boolean that starts as true and is overwritten by the BTM license check in
	 * setApplicationConfigData; setFocus and handleHelpRequested only react when it is false.
	 */
	private Boolean isFeatureEnabled = true;
	private boolean isRealtime = true;

	public TransactionsConfigurationComponent(final ConfigurationDialog parentDialog,
			final CommunicationManagerInterface communicationManager, final SystemProfilePreferencesSet systemProfilePreferencesSet, final boolean isEditable, final boolean permissionGranted, LicenseResult licenseResult, boolean isRealtime) {
		super(parentDialog, isEditable, permissionGranted, licenseResult);
		this.dataModel = new ReferenceObjectBaseModel<TransactionConfigReference>();
		this.internalTableConfiguration = new TransactionsConfigurationTableConfig();
		// The anonymous provider reads dataModel on every call, so a filter always runs over the
		// model's current contents; a change reaches the table by calling dataModel.setData
		// followed by refreshTableComponent.
		this.tableController = new FilterableTableController<TransactionConfigReference>(
				new FilterableTableContentProvider<TransactionConfigReference>(
						internalTableConfiguration) {
					@Override
					public List<TransactionConfigReference> getUnfilteredData() {
						return dataModel.getData();
					}
				});
		this.communicationManager = communicationManager;
		this.systemProfilePreferencesSet = systemProfilePreferencesSet;
		this.isRealtime = isRealtime;
	}

	/**
	 * Caches the transaction container that all later edits write into. When a license status
	 * exists, the component is enabled only if permission is granted and BTM is supported;
	 * otherwise permission alone decides. For example, with permission granted and a license
	 * without BTM the component is disabled and isFeatureEnabled becomes false.
	 */
	public void setApplicationConfigData(ApplicationConfig applicationConfig,
			ApplicationProfileConfig profileConfig) {
		this.applicationConfig = applicationConfig;
		this.profileConfig = profileConfig;
		transactionConfigs = applicationConfig.getTransactionConfigs();
		// licenseStatus is inherited from the superclass and may be null, in which case
		// isFeatureEnabled keeps its previous value.
		if (licenseStatus != null) {
			isFeatureEnabled = licenseStatus.isBtmSupported();
			this.setEnabled(permissionGranted && isFeatureEnabled);
		} else {
			this.setEnabled(permissionGranted);
		}
	}

	@Override
	public Composite createContent(Composite parent,
			ContextHelpAreaComponent contextHelp) {

		Composite transactionsContent = UiUtils.createComposite(parent, SWT.NONE, 1, 0, 0, 0,
				0, GridData.FILL_BOTH);

		Group transactionsGroup = new Group(transactionsContent, SWT.SHADOW_ETCHED_IN);
		transactionsGroup.setText("Business Transactions");
		GridLayout gridLayout = new GridLayout();
		gridLayout.verticalSpacing = 1;
		transactionsGroup.setLayout(gridLayout);
		GridData gridData = new GridData(GridData.FILL_BOTH);
		transactionsGroup.setLayoutData(gridData);
		
		// create table filter
		this.createFilterControl(transactionsGroup, permissionGranted);
		
		Composite composite = new Composite(transactionsGroup, SWT.NONE);
		GridLayout layout = new GridLayout(1, false);
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		composite.setLayout(layout);
		composite.setLayoutData(new GridData(GridData.FILL_BOTH));

		// The model must hold the container before the table is wired to the controller, so the
		// refresh at the end of this method shows the rows; if setApplicationConfigData was not
		// called first, the model is given null here.
		dataModel.setData(transactionConfigs);

		int tableStyle = SWT.BORDER | SWT.FULL_SELECTION | SWT.V_SCROLL
				| SWT.H_SCROLL | SWT.MULTI;
		tableComponent = new VirtualTableComponent<TransactionConfigReference>(
				composite, tableStyle);
		tableComponent.createTable(this.internalTableConfiguration);
		// The table accepts input only if the component is editable and permission is granted.
		tableComponent.setEnabled(this.isEditable && permissionGranted);
		tableComponent.setVirtualTableController(tableController);

		TableItemManager itemManager = new TransactionItemManager();
		tableComponent.setItemManager(itemManager);
		itemManager.createButtonBar(composite);
		// Passing true does not enable every action, because the overridden setEnabled also checks
		// the component's isEnabled field and the selection. With nothing selected, only Add and
		// possibly Paste come on.
		itemManager.setEnabled(true);

		refreshTableComponent();

		return transactionsContent;
	}

	/**
	 * Works on the first selected transaction only, and returns quietly if there is no selection,
	 * no data object or no result measure.
	 */
	private void generateIncidentRule() {
		if (this.selectedTransactionConfigs == null) {
			return;
		}
		// The action that calls this is enabled only when exactly one transaction is selected, so
		// index 0 is that transaction.
		TransactionConfigReference transactionConfigReference = this.selectedTransactionConfigs
				.get(0);
		if (transactionConfigReference == null) {
			return;
		}
		TransactionConfigInterface transactionConfig = transactionConfigReference
				.getDataObjectReadOnly();
		if (transactionConfig == null) {
			return;
		}
		// The rules are generated for the first result measure of the transaction.
		MeasureReference<?> transactionMeasureReference = transactionConfig.getMeasureReferences() == null
				|| transactionConfig.getMeasureReferences().isEmpty() ? null
				: (MeasureReference<?>) transactionConfig.getMeasureReferences().get(0);
		if (transactionMeasureReference == null) {
			return;
		}
		// Builds candidate rule references for the measure; each one is then shown in an add-mode
		// rule dialog before it is stored.
		Collection<RuleConfigReference> ruleConfigs = IncidentRuleUtils
				.generateIncidentRules(this.applicationConfig,
						transactionMeasureReference, null);
		if (ruleConfigs.size() > 0) {
			for (RuleConfigReference ruleConfig : ruleConfigs) {

				// A non-null result from the dialog counts as accepted.
				boolean isModified = IncidentRuleEditDialog.openModifyRule(
						ruleConfig, this.communicationManager,
						this.systemProfilePreferencesSet,
						this.applicationConfig, this.availableMetricGroups,
						this.agentGroups, this.profileConfig, DialogMode.ADD, this.isRealtime) != null;

				// Cancelling any dialog ends the whole loop. Rules already accepted stay added and
				// later ones are dropped: with three candidates and the second cancelled, only the
				// first is added.
				if (!isModified) {
					return;
				}
				Collection<RuleConditionConfig> ruleConditionConfigs = ruleConfig
						.getDataObjectReadOnly().getRuleConditionConfigs();
				if (ruleConditionConfigs != null) {
					for (RuleConditionConfig ruleConditionConfig : ruleConditionConfigs) {
						// Each condition's measure is replaced by the instance the application's
						// measure subscription holds for it, so the rule refers to the same object
						// as the rest of the configuration.
						MeasureReferenceInterface<?> measureReference = ruleConditionConfig
								.getMeasureReference();
						if (measureReference != null) {
							ruleConditionConfig
									.setMeasureReference(applicationConfig
											.getMeasureSubscription()
											.getMeasureByReference(
													measureReference));
						}
					}
				}
				// The rule is added only after its condition measures have been remapped.
				applicationConfig.getIncidentRuleConfigs().add(ruleConfig);
			}
		}
	}

	/**
	 * Adds the result measures the transaction got from generating them to the measure
	 * subscription; the transaction then holds the instances of the subscription.
	 */
	private void storeTransactionMeasures(TransactionConfigInterface transactionConfig) {
		List<MeasureReferenceInterface<?>> storedMeasureReferences = new ArrayList<MeasureReferenceInterface<?>>();
		for (MeasureReferenceInterface<?> measureReference : transactionConfig.getMeasureReferences()) {
			// addOrReplaceMeasure returns the instance the application config keeps, and that
			// instance, not the generated one, is consolidated and collected.
			MeasureReferenceInterface<?> workingMeasureReference = applicationConfig.addOrReplaceMeasure(measureReference);
			MeasureConfigurationUtils.consolidateMeasure(workingMeasureReference, applicationConfig);
			storedMeasureReferences.add(workingMeasureReference);
		}
		// Replaces the transaction's list with the working instances, in the same order; two
		// generated measures give two stored instances.
		transactionConfig.setMeasureReferences(storedMeasureReferences);
	}

	/**
	 * A no-op when the measure is null, the application has no measure subscription, or the
	 * subscription does not contain the measure.
	 */
	private void deleteMeasure(MeasureReferenceInterface<?> transactionMeasure) {
		if (transactionMeasure == null) {
			return;
		}
		MeasureSubscription measureSubscription = applicationConfig
				.getMeasureSubscription();
		if (measureSubscription == null) {
			return;
		}
		if (!measureSubscription.contains(transactionMeasure)) {
			return;
		}
		measureSubscription.remove(transactionMeasure);
	}

	/**
	 * Edits the first selected transaction. The dialog returns the edited reference, or null on
	 * cancel, in which case nothing changes.
	 */
	private void editTransaction() {
		if (this.selectedTransactionConfigs == null) {
			return;
		}
		TransactionConfigReference selectedtransactionConfig = this.selectedTransactionConfigs
				.get(0);
		selectedtransactionConfig = TransactionEditDialog
				.openEditTransaction(selectedtransactionConfig,
						this.communicationManager,
						this.systemProfilePreferencesSet, this.applicationConfig,
						this.availableMetricGroups, this.agentGroups,
						this.profileConfig, this.isRealtime);
		if (selectedtransactionConfig == null) {
			return;
		}
		// The same generation call is used in addTransaction, with false as the last argument;
		// paste passes a value based on whether the transaction brought measures.
		MeasureReference<?> transactionMeasureReference = TransactionConfigurationUtils
				.generateTransactionMeasure(selectedtransactionConfig,
						this.availableMetricGroups, false);
		if (transactionMeasureReference == null) {
			return;
		}
		// The result measures are regenerated from the edited transaction, and the instances held
		// by the subscription are stored on it. If no measure can be generated, the method returns
		// without refreshing the table.
		storeTransactionMeasures(selectedtransactionConfig.getDataObjectReadOnly());
		refreshTableComponent();
	}

	/**
	 * Every path that changes the model ends here, so the table shows the model's contents under
	 * the active filter.
	 */
	private void refreshTableComponent() {
		tableController.doAll(tableComponent);
	}

	/**
	 * Opens the add dialog with no preset values and returns without changes if it is cancelled.
	 */
	private void addTransaction() {

		TransactionConfigReference transactionConfig = TransactionEditDialog
				.openAddTransaction(this.communicationManager,
						this.systemProfilePreferencesSet,
						this.applicationConfig, this.availableMetricGroups,
						this.agentGroups, this.profileConfig, null, null, false, this.isRealtime);

		if (transactionConfig == null) {
			return;
		}
		// The measures are registered before the transaction is added. A transaction for which no
		// measure can be generated is not added.
		MeasureReference<?> transactionMeasureReference = TransactionConfigurationUtils
				.generateTransactionMeasure(transactionConfig,
						this.availableMetricGroups, false);
		if (transactionMeasureReference == null) {
			return;
		}
		storeTransactionMeasures(transactionConfig.getDataObjectReadOnly());
		// Adding to the container changes the application config's own transaction list; the model
		// is then reloaded from it.
		transactionConfigs.add(transactionConfig);
		dataModel.setData(transactionConfigs);
		refreshTableComponent();
	}

	/**
	 * Handles each selected transaction on its own, so a dialog answer affects only that
	 * transaction. The table is refreshed once at the end; with three selected and one answered
	 * No, two are removed.
	 */
	private void deleteTransaction() {

		if (this.selectedTransactionConfigs == null) {
			return;
		}

		for (TransactionConfigReference selectedTransactionConfig : this.selectedTransactionConfigs) {
			// Entries without data are skipped and stay in the table; entries without a measure
			// are removed at once, as nothing depends on them.
			if (selectedTransactionConfig == null
					|| selectedTransactionConfig.getDataObjectReadOnly() == null) {
				continue;
			}

			List<MeasureReferenceInterface<?>> transactionMeasureReferences = selectedTransactionConfig
					.getDataObjectReadOnly().getMeasureReferences();
			if (transactionMeasureReferences == null || transactionMeasureReferences.isEmpty()) {
				transactionConfigs.remove(selectedTransactionConfig);
				dataModel.setData(transactionConfigs);
				continue;
			}

			// Returns a description of the data that depends on these measures, or null when
			// nothing does, in which case the transaction is deleted without asking.
			String info = MeasureConfigurationUtils
					.referentialIntegrityCheck(transactionMeasureReferences,
							this.applicationConfig);

			if (info != null) {
				// The question dialog has no title; answering No keeps this transaction and moves
				// on to the next selected one.
				boolean answer = MessageDialog
						.openQuestion(
								this.getConfigurationDialog().getShell(),
								null,
								"Do you really want to delete the Transaction, related data will be affected?\n" + info);
				if (!answer) {
					continue;
				}
				// Dependent data is removed before the measures themselves are taken out of the
				// subscription.
				MeasureConfigurationUtils.deleteCascade(
						transactionMeasureReferences, this.applicationConfig);
			}
			// Iterates a copy, so removing the measures does not rely on the transaction's own
			// list staying unchanged during the loop.
			for (MeasureReferenceInterface<?> transactionMeasureReference : new ArrayList<MeasureReferenceInterface<?>>(transactionMeasureReferences)) {
				this.deleteMeasure(transactionMeasureReference);
			}

			transactionConfigs.remove(selectedTransactionConfig);
			dataModel.setData(transactionConfigs);
		}
		refreshTableComponent();
	}

	/**
	 * The license check comes first, then permission; only when both pass does the table get focus
	 * and the normal hint.
	 */
	@Override
	public void setFocus() {
		// Guards against a null Boolean before unboxing.
		if (isFeatureEnabled != null && !isFeatureEnabled) {
			// The edition name appears in quotes only when a license status exists; otherwise the
			// sentence goes straight from "license" to "does not allow".
			String message = "Sorry, your license " + (licenseStatus != null ? "'" + licenseStatus.getEditionName() + "'" : "") + " does not allow to ";
			message += "configure Business Transaction settings.";
			message += " ";
			this.setHintBoxText(message + "If you want to enable this feature press F1.");
			EnableFeatureDialog.showEnableFeatureDialog(this.getConfigurationDialog().getShell(), "FeatureBTM", "FEATURE_BTM", message, licenseStatus);
			return;
		}
		if (!permissionGranted) {
			this.setHintBoxText("Sorry, you don't have the permission to configure Business Transaction settings.");
			return;
		}
		tableComponent.setFocus();
		this.setHintBoxText("Configure Business Transaction settings.");
	}
	
	/**
	 * Returns true only while the feature is disabled, which replaces the standard help with the
	 * enable-feature information.
	 */
	@Override
	public boolean handleHelpRequested() {
		if (isFeatureEnabled != null && !isFeatureEnabled) {
			DialogCenter.showEnableFeatureInfo(this.getConfigurationDialog().getShell(), "FEATURE_BTM");
			return true; // Stop event propagation and don't show HelpSystem
		}
		return false;
	}
	
	public void setAgentGroupConfigs(Collection<AgentGroupReference> agentGroupConfigs) {
		this.agentGroups = agentGroupConfigs;
	}

	public void setAvailableMetricGroups(
			Collection<MetricGroupReference> availableMetricGroups) {
		this.availableMetricGroups = availableMetricGroups;
	}
	
	/**
	 * Returns a new manager; createContent builds its own instance directly instead of calling
	 * this.
	 */
	protected TableItemManager createItemManager() {
		return new TransactionItemManager();
	}

	protected abstract class TransactionConfigurationAction extends
			AbstractButtonBarAction {
		protected TransactionConfigurationAction(String text) {
			super(text);
		}

		protected TransactionConfigurationAction(String text, String image) {
			super(text, image);
		}
	}

	/**
	 * Builds the actions for the table, exposes them to the button bar and context menu, and keeps
	 * the outer component's selection field up to date.
	 */
	protected class TransactionItemManager extends TableItemManager {
		
		/**
		 * Set up in createActions alongside the inherited default actions, and enabled by its own
		 * rule in setEnabled.
		 */
		protected GenerateIncidentRuleAction generateIncidentRuleAction;

		/**
		 * Creates five standard actions plus the incident rule action; these must exist before
		 * setEnabled runs, because setEnabled calls each of them.
		 */
		public void createActions() {
			this.defaultAddAction = new TransactionAddAction();
			this.defaultEditAction = new TransactionEditAction();
			this.defaultDeleteAction = new TransactionDeleteAction();
			this.defaultCopyAction = new TransactionCopyAction();
			this.defaultPasteAction = new TransactionPasteAction();
			this.generateIncidentRuleAction = new TransactionsConfigurationComponent.GenerateIncidentRuleAction();
		}

		/**
		 * The button bar offers rule generation, Add, Edit and Delete, but not Copy or Paste.
		 */
		public ButtonBarAction[] getButtonBarActions() {
			return new ButtonBarAction[] { this.generateIncidentRuleAction, (ButtonBarAction) this.defaultAddAction, 
					(ButtonBarAction) this.defaultEditAction,
					(ButtonBarAction) this.defaultDeleteAction };
		}

		/**
		 * The context menu has no Edit entry and contains a null element between Add and Copy.
		 */
		public IAction[] getContextMenuActions() {
			return new IAction[] { this.generateIncidentRuleAction,this.defaultAddAction, null, this.defaultCopyAction, 
					this.defaultPasteAction, this.defaultDeleteAction };
		}

		/**
		 * For example, with the component enabled and one selected transaction that has only an
		 * upper warning threshold, every action is enabled, including Generate Incident Rule. With
		 * two selected, Edit and Generate Incident Rule are disabled, while Copy and Delete stay
		 * enabled.
		 */
		@Override
		public void setEnabled(boolean isEnabled) {
			// The argument is combined with the outer component's isEnabled field, so enabling the
			// manager cannot go beyond the component's own state.
			isEnabled = isEnabled && TransactionsConfigurationComponent.this.isEnabled;
			boolean hasSelection = TransactionsConfigurationComponent.this.selectedTransactionConfigs != null && 
					!TransactionsConfigurationComponent.this.selectedTransactionConfigs.isEmpty();
			boolean hasSingleSelection = hasSelection && TransactionsConfigurationComponent.this.selectedTransactionConfigs.size() == 1;
			
			this.defaultAddAction.setEnabled(isEnabled);
			this.defaultCopyAction.setEnabled(isEnabled && hasSelection);
			// Paste depends on the clipboard contents, not on the selection.
			this.defaultPasteAction.setEnabled(isEnabled && TransactionsConfigurationComponent.this.isPasteOptionEnabled());
			this.defaultEditAction.setEnabled(isEnabled && hasSingleSelection);
			this.defaultDeleteAction.setEnabled(isEnabled && hasSelection);
			// special handling of the generateIncidentRuleAction
			TransactionConfig transactionConfig = null;
			// The data object is cast to TransactionConfig to read its thresholds. If the single
			// selected entry has no data, the rule action is disabled and the method returns; the
			// other actions have already been set.
			if (isEnabled && hasSingleSelection) {
				transactionConfig = (TransactionConfig) TransactionsConfigurationComponent.this.selectedTransactionConfigs.get(0)
						.getDataObjectReadOnly();
				if (transactionConfig == null) {
					this.generateIncidentRuleAction.setEnabled(false);
					return;
				}
			}
			// only enabled when the selected transaction has at least one threshold defined
			this.generateIncidentRuleAction.setEnabled(isEnabled && hasSingleSelection &&
					transactionConfig != null && (
					!Thresholds.isThresholdUndef(transactionConfig.getUpperSevereThreshold()) ||
					!Thresholds.isThresholdUndef(transactionConfig.getUpperWarningThreshold()) ||
					!Thresholds.isThresholdUndef(transactionConfig.getLowerSevereThreshold()) ||
					!Thresholds.isThresholdUndef(transactionConfig.getLowerWarningThreshold())));
		}
		
		/**
		 * The selection is stored before the superclass handler runs, so anything it triggers sees
		 * the new selection.
		 */
		@Override
		public void selectionChanged(SelectionChangedEvent event) {
			
			if (((TableViewer) event.getSource()).getTable().getSelection() == null) { return; }
			
			if ((StructuredSelection) event.getSelection() == null) { return; }
			
			try {
				StructuredSelection structuredSelection = (StructuredSelection) event.getSelection();
				// On any exception while reading the selection, the stored selection becomes null
				// and the action methods return early.
				TransactionsConfigurationComponent.this.selectedTransactionConfigs = structuredSelection.toList();
			} catch (Exception e) {
				TransactionsConfigurationComponent.this.selectedTransactionConfigs = null;
			}
			super.selectionChanged(event);
		}

	}
	
	/**
	 * Accepts only the transaction reference transfer and rebuilds each pasted transaction against
	 * this application config before adding it.
	 */
	private class TransactionPasteDataAdapter extends PasteDataAdapter {
		@Override
		public boolean isPasteOptionEnabled() {
			return true;
		}

		@Override
		public Transfer[] getSupportedPasteTransfers() {
			return new Transfer[]{TransactionConfigReferenceTransfer.getInstance()};
		}

		@Override
		public void paste(ClipboardAccessor clipboardAccessor) {
			// A null or empty result from the clipboard leaves the configuration unchanged.
			Collection<TransactionConfigReference> pastedTransactionConfigReferences = clipboardAccessor
					.receive(TransactionConfigReference.class, TransactionConfigReferenceTransfer.getInstance());

			if (pastedTransactionConfigReferences == null) {
				return;
			}

			if (pastedTransactionConfigReferences.isEmpty()) {
				return;
			}

			// Null entries and entries without data are skipped with a warning, and so are entries
			// whose measure cannot be generated; the others are added, and the table is refreshed
			// once after the loop.
			for (TransactionConfigReference pastedTransactionConfigReference : pastedTransactionConfigReferences) {
				if (pastedTransactionConfigReference == null) {
					if (log.isLoggable(Level.WARNING)) {
						log.
							log(
								Level.WARNING,
								"Ignoring paste operation for a null Transaction."
							);
					}

					continue;
				}

				TransactionConfigInterface pastedTransactionConfig = pastedTransactionConfigReference.getDataObjectReadOnly();
				if (pastedTransactionConfig == null) {
					if (log.isLoggable(Level.WARNING)) {
						log
							.log(
								Level.WARNING,
								TextUtils
									.merge(
										"{0} does not contain any data. Transaction will not be pasted.",
										new Object[] { pastedTransactionConfigReference }
									)
							);
					}
					continue;
				}

				// Renaming has to happen before the result measures are made, so they take the
				// pasted transaction's final key rather than one that may clash with an existing
				// transaction. Pasted result measures keep their settings; a transaction that
				// brings none gets new ones.
				pastedTransactionConfigReference.renameIfNecessary(transactionConfigs);
				boolean bringsMeasures = pastedTransactionConfig.getMeasureReferences() != null
						&& !pastedTransactionConfig.getMeasureReferences().isEmpty();
				if (TransactionConfigurationUtils.generateTransactionMeasure(pastedTransactionConfigReference,
						TransactionsConfigurationComponent.this.availableMetricGroups, !bringsMeasures) == null) {
					if (log.isLoggable(Level.WARNING)) {
						log
							.log(
								Level.WARNING,
								TextUtils
									.merge(
										"Unable to generate a valid Measure for {0}. Transaction will not be pasted",
										new Object[] { pastedTransactionConfigReference }
									)
							);
					}
					continue;
				}
				// From here on the transaction and its data configs point at the measures held by
				// the application config.
				storeTransactionMeasures(pastedTransactionConfig);
				MeasureReferenceInterface<?> workingMeasureReference;
				// Measures of the transaction's data configs are registered in the application
				// config too, so a pasted transaction does not refer to measures outside it.
				List<TransactionDataConfigInterface> transactionDataConfigs = pastedTransactionConfig.getTransactionDataConfigs();
				if (transactionDataConfigs != null && !transactionDataConfigs.isEmpty()) {
					for (TransactionDataConfigInterface transactionDataConfig : transactionDataConfigs) {
						workingMeasureReference = applicationConfig
							.addOrReplaceMeasure(transactionDataConfig.getMeasureReference());
						MeasureConfigurationUtils.consolidateMeasure(workingMeasureReference, applicationConfig);
						// After consolidation, the stored measure's parent key id is set to its
						// own key id before the data config is pointed at it.
						workingMeasureReference.setParentKeyId(workingMeasureReference.getKeyId());
						transactionDataConfig.setMeasureReference(workingMeasureReference);
					}
				}
				
				// The transaction is added only after all its measures are in place in the
				// application config.
				transactionConfigs.add(pastedTransactionConfigReference);
				dataModel.setData(transactionConfigs);
			}
			refreshTableComponent();
		}
	}

	/**
	 * Puts a fixed list of transaction references on the clipboard using the transaction transfer.
	 */
	private class TransactionCopyDataAdapter extends CopyDataAdapter {

		List<TransactionConfigReference> localTransactionConfigs = null;
		public TransactionCopyDataAdapter(List<TransactionConfigReference> transactionConfigs) {
			this.localTransactionConfigs = transactionConfigs;
		}
		
		@Override
		public Transfer[] getSupportedCopyTransfers() {
			return new Transfer[] { TransactionConfigReferenceTransfer.getInstance() };
		}

		@Override
		public Transfer getDefaultTransferForCopy() {
			return TransactionConfigReferenceTransfer.getInstance();
		}

		@Override
		public boolean isCopyOptionEnabled() {
			// Copying is offered only for a non-null, non-empty list.
			return (this.localTransactionConfigs != null && this.localTransactionConfigs.size() > 0);
		}

		@Override
		public void provideCopyDataSet(ClipboardFeeder clipboardFeeder) {
			clipboardFeeder
				.sendToClipboard(this.localTransactionConfigs, TransactionConfigReferenceTransfer.getInstance());
		}
	}

    /**
     * Asks the shared PasteAction whether the clipboard holds something this paste adapter can
     * take; the item manager uses the answer to enable Paste.
     */
    private boolean isPasteOptionEnabled() {
        final PasteAction pasteAction = PasteAction.instance();
        return pasteAction.isPasteable(new TransactionPasteDataAdapter());
    }
	
	/**
	 * Calls generateIncidentRule; it also responds to CTRL+G.
	 */
	private class GenerateIncidentRuleAction extends TransactionConfigurationAction {
		public GenerateIncidentRuleAction() {
			super("Generate Incident Rule", "export.gif");
			this.setAccelerator(Action.convertAccelerator("CTRL+G"));
		}

		@Override
		public void run() {
			generateIncidentRule();
		}
	}
	
	private class TransactionCopyAction extends TransactionConfigurationAction {
		public TransactionCopyAction() {
			super("Copy", "copy.gif");
			this.setAccelerator(Action.convertAccelerator("CTRL+C"));
		}

		@Override
		public void run() {
			copy();
		}
	}

	private class TransactionPasteAction extends TransactionConfigurationAction {
		public TransactionPasteAction() {
			super("Paste", "paste.gif");
			this.setAccelerator(Action.convertAccelerator("CTRL+V"));
		}

		@Override
		public void run() {
			paste();
		}
	}

	private class TransactionAddAction extends TransactionConfigurationAction {
		public TransactionAddAction() {
			super("Add", "add.gif");
		}

		@Override
		public void run() {
			addTransaction();
		}
	}

	private class TransactionEditAction extends TransactionConfigurationAction {
		public TransactionEditAction() {
			super("Edit", "edit.gif");
		}

		@Override
		public void run() {
			editTransaction();
		}
	}

	private class TransactionDeleteAction extends TransactionConfigurationAction {
		public TransactionDeleteAction() {
			super("Delete", "delete.gif");
		}

		@Override
		public void run() {
			deleteTransaction();
		}
	}
	
	/**
	 * Hands the adapter its own list of the selected references, separate from the selection field
	 * that later selection changes replace.
	 */
	private void copy() {
		List<TransactionConfigReference> transactionConfigs = new ArrayList<TransactionConfigReference>(1);
		transactionConfigs.addAll(selectedTransactionConfigs);

		CopyAction.instance().copyToClipboard(new TransactionCopyDataAdapter(transactionConfigs));
	}
	
	/**
	 * The shared PasteAction reads the clipboard and passes the result to the adapter's paste
	 * method.
	 */
	private void paste() {
		PasteAction.instance().pasteFromClipboard(new TransactionPasteDataAdapter());
	}
	
	protected Class<?> getConfigClass() {
		return TransactionConfigReference.class;
	}
	
	/**
	 * Applies the filter, rebuilds the table and clears the selection, so actions do not keep
	 * working on rows that may now be hidden. The deselect step is guarded for a table that has
	 * not been created or has been disposed.
	 */
	public void applyFilter(String filterPhrase) {
		tableController.applyFilter(filterPhrase);
		refreshTableComponent();
		if (tableComponent != null && !tableComponent.isDisposed()) {
			tableComponent.deselectAllItems();
		}
	}
	
	/**
	 * Does the same as applyFilter with the filter removed, and clears the selection for the same
	 * reason.
	 */
	public void clearFilter() {
		tableController.clearFilter();
		refreshTableComponent();
		if (tableComponent != null && !tableComponent.isDisposed()) {
			tableComponent.deselectAllItems();
		}
	}

}
