/*
 * Modal dialog in which the user picks one measure for a rule condition from a subscription tree
 * table. The static openers build the dialog and open it. After OK they read the current measure
 * reference from the tree component and switch the measure to time series. They then store it in
 * the application configuration and set it on the rule condition. createContents sets the heading,
 * image and size, and createDialogArea builds the tree, ties the OK button to the selection and
 * preselects the condition's current measure. The subscriptionTreeTableComponent field is only
 * assigned in createDialogArea, so the openers can read it only after open has built the dialog
 * area.
 */
package com.dynatrace.diagnostics.client.domain.configuration.application;

import com.dynatrace.diagnostics.types.measure.MeasureReferenceInterface;
import com.dynatrace.diagnostics.client.Client;
import com.dynatrace.diagnostics.client.communication.CommunicationManagerInterface;
import com.dynatrace.diagnostics.client.communication.SystemProfilePreferencesSet;
import com.dynatrace.diagnostics.client.domain.configuration.application.measure.MeasureTreeNode;
import com.dynatrace.diagnostics.client.util.HelpManager;
import com.dynatrace.diagnostics.core.realtime.measures.Measure;
import com.dynatrace.diagnostics.core.realtime.measures.MeasureReference;
import com.dynatrace.diagnostics.core.realtime.measures.MetricGroupReference;
import com.dynatrace.diagnostics.global.AgentGroupReference;
import com.dynatrace.diagnostics.sdk.resources.images.ImageManager;
import com.dynatrace.diagnostics.sdk.ui.utils.UiUtils;
import com.dynatrace.diagnostics.server.shared.ApplicationConfig;
import com.dynatrace.diagnostics.server.shared.ApplicationProfileConfig;
import com.dynatrace.diagnostics.types.purepath.ConcatenatorType;
import com.dynatrace.diagnostics.server.shared.RuleConditionConfig;

import java.util.Collection;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.HelpEvent;
import org.eclipse.swt.events.HelpListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;

public class RuleConditionEditDialog extends TitleAreaDialog {

	/**
	 * Pixel sizes used by createContents as both the minimum and the initial shell size, 660 wide
	 * by 480 high.
	 */
	private static final int RULE_DIALOG_HEIGHT = 480;
	private static final int RULE_DIALOG_WIDTH = 660;

	private String dialogTitle;
	private String dialogMessage;
	private RuleConditionConfig ruleConditionConfig;
	private Group measuresGroup;
	/**
	 * Assigned during createDialogArea and read by the static openers once open returns, to fetch
	 * the chosen measure.
	 */
	private SubscriptionTreeTableComponent subscriptionTreeTableComponent = null;

	private CommunicationManagerInterface communicationManager;
	private SystemProfilePreferencesSet systemProfilePreferencesSet;
	private Collection<MetricGroupReference> availableMetricGroups = null;
	private Collection<AgentGroupReference> agentGroupReferences = null;
	private ApplicationProfileConfig profileConfig = null;
	private ApplicationConfig applicationConfig = null;
	/**
	 * Passed unchanged to the SubscriptionTreeTableComponent constructor.
	 */
	private boolean isRealtime = true;

	private RuleConditionEditDialog(String dialogTitle, String dialogMessage, RuleConditionConfig ruleConditionConfig,
			CommunicationManagerInterface communicationManager, SystemProfilePreferencesSet systemProfilePreferencesSet,
			ApplicationConfig applicationConfig, Collection<MetricGroupReference> availableMetricGroups,
			Collection<AgentGroupReference> agentGroupReferences, ApplicationProfileConfig profileConfig, boolean isRealtime) {
		// set dialog stuff
		super(Client.getShell());
		// The flags are ORed onto the inherited style, so JFace's defaults stay in place; RESIZE
		// lets the user enlarge the shell beyond the minimum set later.
		this.setShellStyle(this.getShellStyle() |
				SWT.TITLE |
				SWT.BORDER |
				SWT.APPLICATION_MODAL |
				SWT.RESIZE );


		// set internal parameters
		this.dialogTitle = dialogTitle;
		// The constructor only stores its arguments; no widgets exist until open calls
		// createContents and createDialogArea.
		this.dialogMessage = dialogMessage;
		this.ruleConditionConfig = ruleConditionConfig;
		this.communicationManager = communicationManager;
		this.systemProfilePreferencesSet = systemProfilePreferencesSet;
		this.isRealtime = isRealtime;
		this.availableMetricGroups = availableMetricGroups;
		this.agentGroupReferences = agentGroupReferences;
		this.profileConfig = profileConfig;
		this.applicationConfig = applicationConfig;
	}

	/**
	 * This method sets the title, icon, and the size of the dialog.
	 */
	@Override
	protected Control createContents(Composite parent) {

		// Help requests on the parent open the manual; this.getClass() here is evaluated inside
		// the anonymous listener, so the listener's own class is passed.
		parent.addHelpListener(new HelpListener() {

			public void helpRequested(HelpEvent e) {
				HelpManager.showManual(this.getClass());
			}
		});

		// pass parent to TitleAreaDialog class to generate an initial dialog
		Control control = super.createContents(parent);

		// set dialog title, message and icon
		this.getShell().setText(dialogTitle);
		// The message goes into the title area as its heading, while dialogTitle becomes the
		// window caption one line above.
		this.setTitle(dialogMessage);
		this.setTitleImage(ImageManager.instance().getImage("dlg/addrule.gif")); //$NON-NLS-1$s

		// set size of user dialog
		getShell().setMinimumSize(RULE_DIALOG_WIDTH,
				RULE_DIALOG_HEIGHT);
		// Runs after the minimum is set, so the dialog opens at exactly 660 by 480.
		getShell().setSize(getShell().getMinimumSize());
		return control;
	}

	/**
	 * This static method creates and opens the dialog for a new rule condition.
	 * If the dialog returns with an Ok, the selected measure is added to the
	 * application configuration and a new rule condition for it is returned.
	 */
	public static RuleConditionConfig openAddRule(
			CommunicationManagerInterface communicationManager,
			SystemProfilePreferencesSet systemProfilePreferencesSet,
			ApplicationConfig applicationConfig,
			Collection<MetricGroupReference> availableMetricGroups,
			Collection<AgentGroupReference> agentGroupReferences,
			ApplicationProfileConfig profileConfig,
			boolean isRealtime) {

		String dialogTitle = "Rule Condition Editor";
		String dialogMessage = "Add a new Rule Condition";
		RuleConditionConfig ruleConditionConfig = new RuleConditionConfig();

		// initialize dialog
		RuleConditionEditDialog dialog = new RuleConditionEditDialog(dialogTitle,
				dialogMessage, ruleConditionConfig, communicationManager,
				systemProfilePreferencesSet, applicationConfig,
				availableMetricGroups, agentGroupReferences, profileConfig, isRealtime);

		// open the dialog and on OK store its contents
		if (dialog.open() != Window.OK) {
			ruleConditionConfig = null;
			return null;
		}

		// Reached only after OK; a null reference means no measure was chosen, and the method
		// returns before the configuration is touched.
		MeasureReference<?> measureReference = dialog.subscriptionTreeTableComponent.getCurrentMeasureReference();
		if (measureReference == null) {
			ruleConditionConfig = null;
			return null;
		}

		// The cast assumes the reference's data object is a Measure; a null measure also returns
		// null with nothing stored.
		Measure<?> measure = (Measure<?>) measureReference.getDataObjectReadOnly();

		if (measure == null)
			return null;

		// always add timeseries aggregation to rule measure
		if (!measure.isTimeSeries()) {
			Client.logInfo("adding aggregated time series to " + measureReference.getDisplayName());
			// The measure object itself is changed, so the time-series flag stays on for every
			// holder of this same object.
			measure.setTimeSeries(true);
		}

		// The application configuration changes only on this path, after OK with a non-null
		// measure; cancelling or choosing nothing leaves it as it was.
		applicationConfig.addOrReplaceMeasure(measureReference);

		ruleConditionConfig.setMeasureReference(measureReference);
		// A new condition is always joined with and; openModifyRule does not set a concatenator,
		// so an edited condition keeps its own.
		ruleConditionConfig.setConcatenator(ConcatenatorType.and);

		return ruleConditionConfig;
	}

	/**
	 * This static method creates and opens the dialog for an existing rule condition.
	 * If the dialog returns with an Ok, the selected measure is added to the
	 * application configuration and set on the given rule condition.
	 */
	public static boolean openModifyRule(
			RuleConditionConfig ruleConditionConfig,
			CommunicationManagerInterface communicationManager,
			SystemProfilePreferencesSet systemProfilePreferencesSet,
			ApplicationConfig applicationConfig,
			Collection<MetricGroupReference> availableMetricGroups,
			Collection<AgentGroupReference> agentGroupReferences,
			ApplicationProfileConfig profileConfig,
			boolean isRealtime) {

		String dialogTitle = "Rule Condition Editor";
		String dialogMessage = "Edit existing Rule Condition";

		// initialize dialog
		RuleConditionEditDialog dialog = new RuleConditionEditDialog(dialogTitle,
				dialogMessage, ruleConditionConfig, communicationManager,
				systemProfilePreferencesSet, applicationConfig,
				availableMetricGroups, agentGroupReferences, profileConfig, isRealtime);

		// open the dialog and on OK store its contents
		if (dialog.open() != Window.OK) {
			// Cancel returns false and leaves both the rule condition and the application
			// configuration unchanged.
			return false;
		}

		MeasureReference<?> measureReference = dialog.subscriptionTreeTableComponent.getCurrentMeasureReference();
		// OK without a selected measure is reported as false, the same as cancel.
		if (measureReference == null)
			return false;

		Measure<?> measure = (Measure<?>) measureReference.getDataObjectReadOnly();
		if (measure == null)
			return false;

		// always add timeseries aggregation to rule measure
		if (!measure.isTimeSeries()) {
			Client.logInfo("adding aggregated time series to " + measureReference.getDisplayName());
			measure.setTimeSeries(true);
		}

		applicationConfig.addOrReplaceMeasure(measureReference);

		// The caller's condition object is updated in place; the true result tells the caller it
		// was changed.
		ruleConditionConfig.setMeasureReference(measureReference);

		return true;
	}

	/**
	 * This method creates the user dialog.
	 */
	@Override
	protected Control createDialogArea(Composite parent) {

		// create layout data
		GridLayout layout = null;

		// Built straight on parent without calling super.createDialogArea, so this composite is
		// the whole dialog area returned below.
		Composite measuresContent = UiUtils.createComposite(parent, SWT.NONE, 1,
				4, 4, 4, 0, GridData.FILL_BOTH);

		// measures configuration
		measuresGroup = new Group(measuresContent, SWT.SHADOW_ETCHED_IN);
		measuresGroup.setText("Measures");
		layout = new GridLayout(1, false);
		layout.marginHeight = 8;
		layout.marginWidth = 8;
		layout.verticalSpacing = 10;
		layout.horizontalSpacing = 0;
		measuresGroup.setLayout(layout);
		measuresGroup.setLayoutData(new GridData(GridData.FILL_BOTH));

		// Server metrics are offered only when the application name equals that exact string,
		// compared case-sensitively; getName must not return null here.
		boolean isServerMetricsSupported = applicationConfig.getName().equals("dynaTrace Self-Monitoring");

		subscriptionTreeTableComponent = new SubscriptionTreeTableComponent(
				this.getShell(), measuresGroup, communicationManager,
				systemProfilePreferencesSet, availableMetricGroups, true, null,
				false, isRealtime);
		// The application's measure subscription is handed to the component along with both
		// configs; the same subscription is searched below for the preselection.
		subscriptionTreeTableComponent.setApplicationConfigData(applicationConfig, profileConfig, applicationConfig.getMeasureSubscription());
		subscriptionTreeTableComponent.setAgentGroups(agentGroupReferences);
		subscriptionTreeTableComponent.setSuppressGenerateRuleButton(true);
		subscriptionTreeTableComponent.setServerMetricsSupported(isServerMetricsSupported);
		subscriptionTreeTableComponent.setMonitorMeasuresSupported(true);
		// Called after every setter so the tree is built with all options already in place.
		subscriptionTreeTableComponent.refresh();

		subscriptionTreeTableComponent.addSelectionChangedListener(
				new ISelectionChangedListener() {
					public void selectionChanged(SelectionChangedEvent event) {
						// An empty selection, for example after the tree is cleared, leaves the OK
						// button as it was.
						if(event.getSelection().isEmpty())
							return;
						Object selectedElement = ((StructuredSelection)event.getSelection()).getFirstElement();
						// OK is enabled only while the first selected element is a
						// MeasureTreeNode; selecting any other kind of node disables it, so OK
						// cannot confirm a non-measure node.
						if (!(selectedElement instanceof MeasureTreeNode))
							getButton(IDialogConstants.OK_ID).setEnabled(false);
						else {
							getButton(IDialogConstants.OK_ID).setEnabled(true);
						}
					}
				});
		
		// For an existing condition, the first subscribed measure equal to its reference is
		// preselected; if none matches, nothing is selected.
		if (ruleConditionConfig != null) {
			for(MeasureReferenceInterface<?> measureReference : applicationConfig.getMeasureSubscription()) {
				if (ruleConditionConfig.getMeasureReference() != null
						&& ruleConditionConfig.getMeasureReference().equals(measureReference)) {
					// The instance taken from the subscription is preselected, cast to
					// MeasureReference, rather than the condition's own reference object.
					subscriptionTreeTableComponent.preselectMeasure((MeasureReference<?>) measureReference);
					break;
				}
			}
		}

		// Returning the outer composite lets TitleAreaDialog place it below the title area and
		// above the button bar.
		return measuresContent;
	}

}
