/*
 * Lets the user pick a measure for one data entry of a business transaction. The user either
 * chooses from the measure subscription in this dialog or, when a new measure is wanted, goes
 * through BusinessTransactionMeasureConfigurationDialog. Both static entry points build a filtered
 * working copy of the application's measure subscription and keep it in a static field shared by
 * every instance. The user edits or adds to that copy, and syncMeasureSubscription then writes its
 * entries back into the ApplicationConfig. The chosen reference is stored in a
 * TransactionDataConfig. The working copy must be built, in createDialogArea or before the
 * configuration dialog opens, before the sync reads it.
 */
package com.dynatrace.diagnostics.client.domain.configuration.application;

import com.dynatrace.diagnostics.types.measure.MeasureReferenceInterface;
import com.dynatrace.diagnostics.client.Client;
import com.dynatrace.diagnostics.client.communication.CommunicationManagerInterface;
import com.dynatrace.diagnostics.client.communication.SystemProfilePreferencesSet;
import com.dynatrace.diagnostics.client.domain.configuration.application.measure.BusinessTransactionMeasureConfigurationDialog;
import com.dynatrace.diagnostics.client.domain.configuration.application.measure.MeasureTreeNode;
import com.dynatrace.diagnostics.client.util.HelpManager;
import com.dynatrace.diagnostics.core.datacenter.shared.AbstractNodeAttachment;
import com.dynatrace.diagnostics.core.realtime.measures.Measure;
import com.dynatrace.diagnostics.core.realtime.measures.MeasureReference;
import com.dynatrace.diagnostics.core.realtime.measures.MetricGroupReference;
import com.dynatrace.diagnostics.global.AgentGroupReference;
import com.dynatrace.diagnostics.sdk.resources.images.ImageManager;
import com.dynatrace.diagnostics.sdk.ui.utils.UiUtils;
import com.dynatrace.diagnostics.global.AggregatorType;
import com.dynatrace.diagnostics.server.shared.ApplicationConfig;
import com.dynatrace.diagnostics.server.shared.ApplicationProfileConfig;
import com.dynatrace.diagnostics.server.shared.MeasureSubscription;
import com.dynatrace.diagnostics.server.shared.TransactionDataConfig;

import java.util.Collection;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.HelpEvent;
import org.eclipse.swt.events.HelpListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;

public class TransactionDataEditDialog extends TitleAreaDialog {
	
	private static final int TRANSACTION_DIALOG_HEIGHT = 480;
	private static final int TRANSACTION_DIALOG_WIDTH = 640;
	private String dialogTitle;
	private String dialogMessage;

	private TransactionDataConfig transactionDataConfig;
   
	private Group measuresGroup;
	private SubscriptionTreeTableComponent subscriptionTreeTableComponent = null;
	private CommunicationManagerInterface communicationManager;	
	private SystemProfilePreferencesSet systemProfilePreferencesSet;	
	private Collection<MetricGroupReference> availableMetricGroups = null;
	private Collection<AgentGroupReference> agentGroupReferences = null;
	private ApplicationProfileConfig profileConfig = null;
	private ApplicationConfig applicationConfig = null;	
	private Collection<MeasureReference<?>> defaultMeasures = null;
	private Collection<AbstractNodeAttachment> nodeAttachments = null;
	/**
	 * Working copy shared by all calls. It is rebuilt whenever a dialog area is created or a
	 * new-measure dialog starts, and syncMeasureSubscription reads it afterwards.
	 */
	private static MeasureSubscription workingMeasureSubscription = null;
	//In default, is chartable
	private boolean isChartable = true;
	
	private boolean isRealtime = true;
	
	private TransactionDataEditDialog(String dialogTitle, String dialogMessage, TransactionDataConfig transactionDataConfig, CommunicationManagerInterface communicationManager, SystemProfilePreferencesSet systemProfilePreferencesSet, ApplicationConfig applicationConfig, Collection<MetricGroupReference> availableMetricGroups, Collection<AgentGroupReference> agentGroupReferences, final ApplicationProfileConfig profileConfig, Collection<MeasureReference<?>> defaultMeasures, Collection<AbstractNodeAttachment> nodeAttachments, boolean isChartable, boolean isRealtime) {
		super(Client.getShell());
		// The style must be set before open() creates the shell. It adds resizing and application
		// modality to the default dialog style.
		setShellStyle( getShellStyle() | SWT.RESIZE | SWT.BORDER | SWT.APPLICATION_MODAL | SWT.TITLE);
		this.dialogTitle = dialogTitle;
		this.dialogMessage = dialogMessage;
		this.transactionDataConfig = transactionDataConfig;
		this.communicationManager = communicationManager;
		this.systemProfilePreferencesSet = systemProfilePreferencesSet;
		this.availableMetricGroups = availableMetricGroups;
		this.agentGroupReferences = agentGroupReferences;
		this.profileConfig = profileConfig;
		this.applicationConfig = applicationConfig;
		this.defaultMeasures = defaultMeasures;
		this.nodeAttachments = nodeAttachments;
		this.isChartable=isChartable;
		
		// always realtime, the isRealtime parameter is ignored
		this.isRealtime = true;
	}
	
	@Override
	protected Control createContents(Composite parent) {
		parent.addHelpListener(new HelpListener() {
			public void helpRequested(HelpEvent e) {
				HelpManager.showManual(this.getClass());				
			}			
		});
		Control control = super.createContents(parent);		
		getShell().setText(dialogTitle);
		setTitle(dialogMessage);
		setTitleImage(ImageManager.instance().getImage("dlg/addrule.gif"));		
		// Sets the minimum size to 640x480 and opens at exactly that size, so the user can only
		// make the dialog larger.
		getShell().setMinimumSize(TRANSACTION_DIALOG_WIDTH , TRANSACTION_DIALOG_HEIGHT);
		getShell().setSize(getShell().getMinimumSize());		
		return control;
	}
	
	/**
	 * Returns a new TransactionDataConfig holding the chosen measure, the given function (or one
	 * taken from the configuration dialog's mode) and aggregation last. It returns null if the
	 * user cancels or selects nothing. With provideNewMeasure set, the new or edited measure is
	 * also written into applicationConfig.
	 */
	public static TransactionDataConfig openAddTransactionData(CommunicationManagerInterface communicationManager, SystemProfilePreferencesSet systemProfilePreferencesSet, ApplicationConfig applicationConfig, Collection<MetricGroupReference> availableMetricGroups,
			Collection<AgentGroupReference> agentGroupReferences, final ApplicationProfileConfig profileConfig, Collection<MeasureReference<?>> defaultMeasures, Collection<AbstractNodeAttachment> nodeAttachments, boolean provideNewMeasure, boolean isChartable, TransactionDataConfig.FunctionType function, boolean isRealtime) {
		
		String dialogTitle = "Measure Selection";
		String dialogMessage = "Add a Measure to the Transaction";
		
		TransactionDataConfig transactionDataConfig = new TransactionDataConfig();
		MeasureReference<?> measureReference = null;
		
		if (!provideNewMeasure) {
			TransactionDataEditDialog dialog = new TransactionDataEditDialog(dialogTitle, dialogMessage, transactionDataConfig, communicationManager,  systemProfilePreferencesSet, applicationConfig, availableMetricGroups, agentGroupReferences, profileConfig, defaultMeasures, nodeAttachments, isChartable, isRealtime);
			
			// Cancelling returns null before any sync happens, so applicationConfig stays
			// unchanged on this path.
			if (dialog.open() != IDialogConstants.OK_ID) {
				transactionDataConfig = null;
				return null;
			}
			// The component keeps the last selection. The OK button could only be pressed while a
			// measure node was selected.
			measureReference = dialog.subscriptionTreeTableComponent.getCurrentMeasureReference();
		} else {

			// The configuration dialog edits this static copy, so it must be built here;
			// syncMeasureSubscription later reads the same field.
			workingMeasureSubscription = createWorkingMeasureSubscription(applicationConfig.getMeasureSubscription());
			
			BusinessTransactionMeasureConfigurationDialog measureConfigurationDialog = new BusinessTransactionMeasureConfigurationDialog(Client.getShell());
			measureConfigurationDialog.setWorkingMeasureSubscription(workingMeasureSubscription);
			measureConfigurationDialog.setDefaultMeasures(defaultMeasures);
			measureConfigurationDialog.setNodeAttachments(nodeAttachments);
			measureConfigurationDialog.setChartable(isChartable);
			//Filter and Group
			
			
			int returnVal = measureConfigurationDialog.openContent(communicationManager, applicationConfig, availableMetricGroups,
					agentGroupReferences, true, true);
			
			// A return value of -1 or 1 leaves at once, without touching applicationConfig or the
			// working copy.
			if (returnVal == -1 || returnVal == 1){
				return null;
			}
			
			// Only the filter and group modes replace function. Any other mode keeps the caller's
			// value, for example evaluate.
			BusinessTransactionMeasureConfigurationDialog.Mode mode = measureConfigurationDialog.getMode();
			if (mode.equals(BusinessTransactionMeasureConfigurationDialog.Mode.filter))
				function = TransactionDataConfig.FunctionType.filter;
			else if (mode.equals(BusinessTransactionMeasureConfigurationDialog.Mode.group))
				function = TransactionDataConfig.FunctionType.group;
			measureReference = measureConfigurationDialog.getSelectedMeasureReference();
			
			if (measureReference != null)
			{
				{
					// The measure is stored in both the application config and the working copy,
					// so the sync below sees it as well.
					applicationConfig.addOrReplaceMeasure(measureReference);
					workingMeasureSubscription.addOrReplace(measureReference);
				}
			}
			
		}
		
		if (measureReference == null)
		{
			transactionDataConfig = null;
			return null;
		}
		
		// Copies every working measure back into applicationConfig, which keeps the edits made
		// while the dialog was open.
		syncMeasureSubscription(applicationConfig);
		
		transactionDataConfig.setMeasureReference(measureReference);
		transactionDataConfig.setFunction(function);
		transactionDataConfig.setAggregation(AggregatorType.last);

		return transactionDataConfig;
	}
	
	/**
	 * Replaces only the measure reference of the given config and leaves its function and
	 * aggregation as they were. It returns false, with the config untouched, on cancel or an empty
	 * selection. No default measures or node attachments are passed, and the dialog is always
	 * chartable.
	 */
	public static boolean openModifyTransactionData(final TransactionDataConfig transactionDataConfig, CommunicationManagerInterface communicationManager, SystemProfilePreferencesSet systemProfilePreferencesSet, final ApplicationConfig applicationConfig, Collection<MetricGroupReference> availableMetricGroups,
			Collection<AgentGroupReference> agentGroupReferences, final ApplicationProfileConfig profileConfig, boolean isRealtime) {

		String dialogTitle = "Measure Selection";
		String dialogMessage = "Edit existing Transaction Data";
		
		TransactionDataEditDialog dialog = new TransactionDataEditDialog(dialogTitle, dialogMessage, transactionDataConfig, communicationManager,  systemProfilePreferencesSet, applicationConfig, availableMetricGroups, agentGroupReferences, profileConfig, null, null, true, isRealtime);

		if (dialog.open() != IDialogConstants.OK_ID)
			return false;
				
		MeasureReference<?> measureReference = dialog.subscriptionTreeTableComponent.getCurrentMeasureReference();
		
		if (measureReference == null)
			return false;
		
		syncMeasureSubscription(applicationConfig);
		transactionDataConfig.setMeasureReference(measureReference);
			
		return true;
	}
	
	/**
	 * Uses addOrReplaceMeasure, so a measure that is already present is overwritten rather than
	 * added twice. Null entries are skipped.
	 */
	private static void syncMeasureSubscription(ApplicationConfig profileConfig)
	{
		for (MeasureReferenceInterface<?> workingMeasureReference : workingMeasureSubscription) {
			if (workingMeasureReference == null) continue;
			profileConfig.addOrReplaceMeasure(workingMeasureReference);
		}
	}	

	@Override
	protected Control createDialogArea(Composite parent) {
		GridLayout layout = null;
		Composite measuresContent = UiUtils.createComposite(parent, SWT.NONE, 1, 0, 0, 0, 0, GridData.FILL_BOTH);
		
		measuresGroup = new Group(measuresContent, SWT.SHADOW_ETCHED_IN);
		measuresGroup.setText("Measures");
		layout = new GridLayout(1, false);
		layout.marginHeight = 8;
		layout.marginWidth = 8;
		layout.verticalSpacing = 10;
		layout.horizontalSpacing = 0;
		measuresGroup.setLayout(layout);
		measuresGroup.setLayoutData(new GridData(GridData.FILL_BOTH));

		subscriptionTreeTableComponent = new SubscriptionTreeTableComponent(getShell(), measuresGroup, communicationManager, systemProfilePreferencesSet, availableMetricGroups, true, null, false, isRealtime);
		
		// The copy is built here, so each time the dialog opens it starts again from the
		// application's current subscription.
		workingMeasureSubscription = createWorkingMeasureSubscription(applicationConfig.getMeasureSubscription());
		subscriptionTreeTableComponent.setApplicationConfigData(applicationConfig, profileConfig, workingMeasureSubscription);
		subscriptionTreeTableComponent.setAgentGroups(agentGroupReferences);
		subscriptionTreeTableComponent.setDefaultMeasures(defaultMeasures);
		subscriptionTreeTableComponent.setNodeAttachments(nodeAttachments);
		subscriptionTreeTableComponent.setSuppressGenerateRuleButton(true);
		subscriptionTreeTableComponent.setChartable(isChartable);
		subscriptionTreeTableComponent.setMonitorMeasuresSupported(true);
		
		// Runs after every data setter so the tree shows the working copy that was just set.
		subscriptionTreeTableComponent.refresh();
		
		subscriptionTreeTableComponent.addSelectionChangedListener(new ISelectionChangedListener() {

			public void selectionChanged(SelectionChangedEvent event) {
				// An empty selection leaves the OK button as it was.
				if(event.getSelection().isEmpty()) return;
				
				// OK is enabled only when the first selected element is a measure node, so other
				// kinds of rows cannot be confirmed.
				if(!(((StructuredSelection)event.getSelection()).getFirstElement() instanceof MeasureTreeNode)) {
					getButton(IDialogConstants.OK_ID).setEnabled(false);
				} else {
					getButton(IDialogConstants.OK_ID).setEnabled(true);
				}
			}
		});
		
		//No Preselection
		if (transactionDataConfig == null)
			return measuresContent;
		
		// Searches the full subscription, not the working copy, and preselects the first reference
		// equal to the edited one. For a new, empty config nothing matches, because its reference
		// is null.
		for (MeasureReferenceInterface<?> measureReference : applicationConfig.getMeasureSubscription()) {
			if( (transactionDataConfig.getMeasureReference()!=null) && (transactionDataConfig.getMeasureReference().equals(measureReference))){
				subscriptionTreeTableComponent.preselectMeasure((MeasureReference<?>) measureReference);
				break;
			}
		}
			
		return measuresContent;
	}
	
	/**
	 * Copies references into a fresh subscription. It skips those whose measure or metric
	 * reference is missing, and the metric keyed Value in the Business Transactions group. For
	 * example, three measures with one such entry give a copy of two.
	 */
	private static MeasureSubscription createWorkingMeasureSubscription(MeasureSubscription measureSubscription) {
		MeasureSubscription workingMeasureSubscription = MeasureSubscription.createEmptyMeasureSubscription();
		for (MeasureReferenceInterface<?> measureReference: measureSubscription) {
			Measure<?> measure = (Measure<?>)measureReference.getDataObjectReadOnly();
			if(measure == null) continue;
			if(measure.getMetricReference() == null) continue;
			if(measure.getMetricReference().getMetricGroupReference().getKeyId().equals("Business Transactions") && measure.getMetricReference().getKeyId().equals("Value"))continue;
			workingMeasureSubscription.add(measureReference);
		}
		return workingMeasureSubscription;
	}
}
