/*
 * Edits one incident rule in a modal dialog: its name, description, incident severity,
 * sensitivity, conditions and actions. openAddRule and openModifyRule build or clone a
 * RuleConfigReference, open the dialog and return that reference only when the dialog closes with
 * return code 0. Widgets write straight into the RuleConfig held in ruleConfig, so saving amounts
 * to committing that object. initContent builds the groups first, because the refresh and enable
 * helpers after them read the tables and action objects those groups create. The email and
 * session-storage actions are lazily built singletons compared by identity, and check boxes add
 * them to or remove them from the rule's action collection.
 */
package com.dynatrace.diagnostics.client.domain.configuration.application;

import com.dynatrace.diagnostics.client.Client;
import com.dynatrace.diagnostics.client.communication.CommunicationManagerInterface;
import com.dynatrace.diagnostics.client.communication.ServerCommunicationManager;
import com.dynatrace.diagnostics.client.communication.ServerPreferencesSet;
import com.dynatrace.diagnostics.client.communication.SystemProfilePreferencesSet;
import com.dynatrace.diagnostics.client.communication.UiSynchedCallListener;
import com.dynatrace.diagnostics.client.domain.configuration.application.measure.MeasurePropertiesDialog;
import com.dynatrace.diagnostics.core.realtime.measures.Measure;
import com.dynatrace.diagnostics.core.realtime.measures.MeasureReference;
import com.dynatrace.diagnostics.core.realtime.measures.MetricGroupReference;
import com.dynatrace.diagnostics.core.realtime.measures.Thresholds;
import com.dynatrace.diagnostics.global.AgentGroupReference;
import com.dynatrace.diagnostics.global.ClientServerConstants;
import com.dynatrace.diagnostics.global.PluginPropertyInstanceConfig;
import com.dynatrace.diagnostics.global.PluginPropertyTypeConfig;
import com.dynatrace.diagnostics.global.PluginTypeConfig;
import com.dynatrace.diagnostics.global.configuration.RuleIntervalConfig;
import com.dynatrace.diagnostics.sdk.core.ReferenceObjectInterface;
import com.dynatrace.diagnostics.sdk.notification.RuleActionConfig;
import com.dynatrace.diagnostics.sdk.resources.images.ImageManager;
import com.dynatrace.diagnostics.sdk.ui.dialogs.ConfigurationDialog;
import com.dynatrace.diagnostics.sdk.ui.utils.Property;
import com.dynatrace.diagnostics.sdk.ui.utils.TextUtils;
import com.dynatrace.diagnostics.sdk.ui.utils.UiUtils;
import com.dynatrace.diagnostics.global.AggregatorType;
import com.dynatrace.diagnostics.server.shared.ApplicationConfig;
import com.dynatrace.diagnostics.server.shared.ApplicationProfileConfig;
import com.dynatrace.diagnostics.types.purepath.ConcatenatorType;
import com.dynatrace.diagnostics.server.shared.IncidentRuleConfigContainer;
import com.dynatrace.diagnostics.server.shared.RuleConditionConfig;
import com.dynatrace.diagnostics.server.shared.RuleConfig;
import com.dynatrace.diagnostics.server.shared.RuleConfigReference;
import com.dynatrace.diagnostics.server.shared.security.UserDataConfig;
import com.dynatrace.diagnostics.server.shared.security.UserPermissionConfig;
import com.dynatrace.diagnostics.util.serializer.ExcludeFromSerializer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.UUID;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.custom.TableEditor;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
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
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

/**
 * Dialog for creating or editing an incident rule.
 */
public class IncidentRuleEditDialog extends ConfigurationDialog {

	/**
	 * Serves both as the shell's minimum size, set in initContent, and as the default size from
	 * getDefaultShellSize, so the dialog opens at its smallest allowed size and can only grow.
	 */
	private static final int DIALOG_INCIDENT_RULE_EDIT_WIDTH = 778;
	private static final int DIALOG_INCIDENT_RULE_EDIT_HEIGHT = 740;
	
	/**
	 * dialogTitle is returned by getTitleText; dialogMessage is passed to setTitle at the end of
	 * initContent, so it becomes the title-area text.
	 */
	private String dialogTitle;
	private String dialogMessage;

	/**
	 * The reference being edited; in edit mode it is the clone made by openModifyRule.
	 * validateAllComponents writes each accepted name into its key id, and the rename button reads
	 * and changes it as well.
	 */
	private RuleConfigReference ruleConfigReference;
	/**
	 * Edits here change this object in place: the description, the action and condition
	 * collections, severities and the interval settings all go into it, and openModifyRule commits
	 * it on OK.
	 */
	private RuleConfig ruleConfig;

	/**
	 * Both viewers take the rule's collections as input; their cell editors are rebuilt from
	 * scratch by the refresh*TableDetails methods after additions, removals and edits.
	 */
	private TableViewer conditionsTable;
	private TableViewer actionsTable;

	/**
	 * Hold the first element of the last selection in each table. They start as null, which keeps
	 * Edit disabled in enableConditionActions and enableActionActions, and the edit and delete
	 * methods return early while they are null.
	 */
	private RuleConditionConfig selectedRuleConditionConfig;
	private RuleActionConfig selectedRuleActionConfig;
	
	/**
	 * Created by createConditionButtons, createActionButtons and createIntervalButtons while the
	 * groups are built; the context menus, key bindings and enable helpers dereference them, so
	 * those builders must run first.
	 */
	private AddRuleConditionAction addRuleConditionAction;
	private EditRuleConditionAction editRuleConditionAction;
	private DeleteRuleConditionAction deleteRuleConditionAction;
	private AddRuleActionAction addRuleActionAction;
	private EditRuleActionAction editRuleActionAction;
	private DeleteRuleActionAction deleteRuleActionAction;
	private EditRuleIntervalAction editRuleIntervalAction;

	/**
	 * Read-only multi-line text that shows the current sensitivity as built by
	 * toSensitivityStringRepresentation. The sensitivity combo listener writes to it; it is
	 * assigned later in createSensitivityGroup, before any selection event can reach that
	 * listener.
	 */
	private Text sensitivityTextLable;
	private Combo sensitivityCombo;

	/**
	 * Shows the severity of the rule's logging action; selection changes are written through
	 * getLoggingActionConfig.
	 */
	private Combo loggingSeverityCombo;
	
	/**
	 * Item order in each option array must match its index constants, because the
	 * get/set*ComboSelection helpers translate between combo indices and enum values purely by
	 * position. Here index 0 is and, index 1 is or.
	 */
	private static final String[] CONCAT_OPTIONS_LIST = {ConcatenatorType.and.toString(), ConcatenatorType.or.toString()};
	private static final int CONCAT_OPTION_AND = 0;
	private static final int CONCAT_OPTION_OR = 1;

	/**
	 * Used by the incident severity combo and by every severity cell in the actions table; indices
	 * 0, 1 and 2 map to informational, warning and severe.
	 */
	private static final String[] SEVERITY_OPTIONS_LIST = {
		ClientServerConstants.Severity.informational.toString(),
		ClientServerConstants.Severity.warning.toString(),
		ClientServerConstants.Severity.severe.toString()
	};
	private static final int SEVERITY_OPTION_INFORMATIONAL = 0;
	private static final int SEVERITY_OPTION_WARNING = 1;
	private static final int SEVERITY_OPTION_SEVERE = 2;

	/**
	 * Labels for a condition's threshold severity cell; index 1 is stored as
	 * ThresholdSeverityType.warning even though its label offers both levels.
	 */
	private static final String[] THRESHOLD_SEVERITY_OPTIONS_LIST = {"no threshold", "warning or severe", RuleConditionConfig.ThresholdSeverityType.severe.toString()}; 
	private static final int THRESHOLD_SEVERITY_OPTION_NOTHRESHOLD = 0;
	private static final int THRESHOLD_SEVERITY_OPTION_WARNING = 1;
	private static final int THRESHOLD_SEVERITY_OPTION_SEVERE = 2;

	/**
	 * Execution cell options; indices 0 to 2 map to RaisePoint begin, end and beginAndEnd.
	 */
	private static final String[] RAISEPOINT_OPTIONS_LIST = {RuleActionConfig.RaisePoint.begin.stringify(), RuleActionConfig.RaisePoint.end.stringify(), RuleActionConfig.RaisePoint.beginAndEnd.stringify()};
	private static final int RAISEPOINT_OPTION_BEGIN = 0;
	private static final int RAISEPOINT_OPTION_END = 1;
	private static final int RAISEPOINT_OPTION_BEGINEND = 2;

	/**
	 * Full aggregator list, in the same order fillAggregationCombo uses for a reduced list;
	 * getAggregationComboSelection matches entries by name, not by index.
	 */
	private static final String[] AGGREGATION_OPTIONS_LIST = {AggregatorType.count.toString(), AggregatorType.avg.toString(), AggregatorType.sum.toString(),
			AggregatorType.max.toString(), AggregatorType.min.toString(), AggregatorType.last.toString()};

	/**
	 * Passed unchanged into the condition, measure, rename and action sub-dialogs;
	 * communicationManager is checked for ServerCommunicationManager before each server call.
	 */
	private CommunicationManagerInterface communicationManager;
	private SystemProfilePreferencesSet systemProfilePreferencesSet;
	private Collection<MetricGroupReference> availableMetricGroups;
	private Collection<AgentGroupReference> agentGroups;
    private ApplicationProfileConfig profileConfig;
    private ApplicationConfig applicationConfig;
	/**
	 * Initialized true and not reassigned in this class; the enable checks across the dialog
	 * combine with it.
	 */
	private boolean isEditable = true;
	/**
	 * Forwarded only to RuleConditionEditDialog.openAddRule.
	 */
	private boolean isRealtime = true;

	/**
	 * Display order of the sensitivity combo; the constants below give each label's index. Custom
	 * maps to SensitivityType.userdefined and is the one option that enables the interval Edit
	 * button.
	 */
	private static final String[] SENSITIVITY_OPTIONS_LIST = {"Per Violation", "Instant", "Sustained", "Custom"};
	
	private static final int SENSITIVITY_OPTION_PER_VIOLATION = 0;
	private static final int SENSITIVITY_OPTION_IMMEDIATE = 1;
	private static final int SENSITIVITY_OPTION_AFTER_60S_VIOLATION = 2;
	private static final int SENSITIVITY_OPTION_USERDEFINED = 3;

	/**
	 * Cache of the custom interval values. The preset options overwrite the interval config with
	 * fixed numbers, so switching from Custom to Instant and back restores these cached values
	 * rather than keeping Instant's 0/0/60.
	 */
	private int userDefinedDuration = 0;
    private int userDefinedSuppression = 0;
    private int userDefinedMinNonViolatedPeriod = 0;

    /**
     * ADD checks every name for uniqueness; EDIT skips the check while the name equals origName,
     * and only EDIT gets a rename button.
     */
    private DialogMode dialogMode = DialogMode.EDIT;

    private Text ruleNameTextField;
    
    /**
     * Key id present when the dialog opened; stays null for a reference without one, and then any
     * typed name is checked for uniqueness.
     */
    private String origName;
    
    
    /**
     * Lazily created by getStorePPAction and getEmailAction and then reused, so add and remove
     * calls on the rule's action collection refer to the same instance each time.
     */
    private RuleActionConfig storePPAction;
    private RuleActionConfig emailAction;
	/**
	 * Both check boxes are built with a PropertyDummy, so their state is set by
	 * initCommonTabSettings and the selection listeners rather than by the property.
	 */
	private Button storeSessionCheckbox;
	private Button sendMailCheckbox;
	private Button smartSessionStorageButton;
	private Button smartEmailNotifyButton;
	/**
	 * Two-way picker: available holds known users not yet chosen, recipients holds the chosen
	 * ones; each add and each successful remove on recipients rewrites the email action's to
	 * property.
	 */
	private ListComponent<UserDataConfig> available;
	private ListComponent<UserDataConfig> recipients;
	/**
	 * Containers whose enabled state follows the matching check box through
	 * UiUtils.setEnabledRecursively.
	 */
	private Composite sendMailChooserComposite;
	private Composite storeSessionComposite;

	/**
	 * Users with a non-empty mail address, filled asynchronously from the server settings in
	 * initContent; stays empty when the communication manager is not a ServerCommunicationManager.
	 */
	private List<UserDataConfig> userList;

	/**
	 * Computed once at class initialization from the sensitivity labels and used as the context
	 * help text of the sensitivity combo.
	 */
	private static String HINT_SENSITIVITY = getSensitivityHint(SENSITIVITY_OPTIONS_LIST);
	
	/**
	 * Uses the client's main shell as parent and otherwise matches the constructor below.
	 */
	private IncidentRuleEditDialog(String dialogTitle, String dialogMessage, RuleConfigReference ruleConfig,
			CommunicationManagerInterface communicationManager,
			SystemProfilePreferencesSet systemProfilePreferencesSet, ApplicationConfig applicationConfig,
			Collection<MetricGroupReference> availableMetricGroups,
			Collection<AgentGroupReference> agentGroups,
			ApplicationProfileConfig profileConfig, DialogMode dialogMode, boolean isRealtime) {
		this(Client.getShell(), dialogTitle, dialogMessage, ruleConfig, communicationManager, systemProfilePreferencesSet,
				applicationConfig, availableMetricGroups, agentGroups, profileConfig, dialogMode, isRealtime);
	}
	
	private IncidentRuleEditDialog(Shell parent, String dialogTitle, String dialogMessage, RuleConfigReference ruleConfig, CommunicationManagerInterface communicationManager,
			SystemProfilePreferencesSet systemProfilePreferencesSet, ApplicationConfig applicationConfig,
			Collection<MetricGroupReference> availableMetricGroups,
			Collection<AgentGroupReference> agentGroups,
			ApplicationProfileConfig profileConfig, DialogMode dialogMode, boolean isRealtime) {
		// Resizable, titled and application-modal, so input to the client's other windows is
		// blocked while the rule is edited.
		super(parent, SWT.RESIZE | SWT.TITLE | SWT.BORDER | SWT.APPLICATION_MODAL);
		this.dialogTitle = dialogTitle;
		this.dialogMessage = dialogMessage;
		this.ruleConfigReference = ruleConfig;
		this.ruleConfig = ruleConfig.getDataObjectReadOnly();
		this.communicationManager = communicationManager;
		this.systemProfilePreferencesSet = systemProfilePreferencesSet;
		this.availableMetricGroups = availableMetricGroups;
		this.agentGroups = agentGroups;
		this.profileConfig = profileConfig;
		this.applicationConfig = applicationConfig;
		this.dialogMode = dialogMode;
		this.isRealtime = isRealtime;
		// Starts empty; the server callback in initContent appends to it.
		this.userList = new ArrayList<UserDataConfig>();
	}

	/**
	 * Runs on each change to the name field and once from createButtonsForButtonBar. It needs the
	 * OK button, so it must not run before the button bar exists; that is why createGeneralGroup
	 * sets the initial name before attaching the modify listener.
	 */
	@Override
	public void validateAllComponents()
	{
		String newName = ruleNameTextField.getText();
		
		// An empty name shows the uniqueness prompt and blocks OK.
		if (newName == null || newName.length() == 0) 
		{
			setValidInput("Please enter an unique name for this Incident Rule.");
			getButton(IDialogConstants.OK_ID).setEnabled(false);
			return;
		}

		// Example: editing a rule opened as "R1" with the name left as "R1" skips the loop; typing
		// "R2" while another rule has key id "R2" sets the error and disables OK. In ADD mode the
		// loop runs for every name.
		if (dialogMode != DialogMode.EDIT || !newName.equals(origName))
		{
			// Key ids are matched with String.equals, so the check is case-sensitive.
			for (RuleConfigReference ruleConfigReference : applicationConfig.getIncidentRuleConfigs()) {
				if (ruleConfigReference.getKeyId().equals(newName)) {
					setValidInput("Please enter an unique name for this Incident Rule." +
							newName + " is already in use.");
					getButton(IDialogConstants.OK_ID).setEnabled(false);
					return;
				}
			}
		}

		setValidInput(null);
		getButton(IDialogConstants.OK_ID).setEnabled(true);
		// Reached only for an accepted name, so the reference's key id follows the text field as
		// it changes, and openModifyRule copies it back on OK.
		ruleConfigReference.setKeyId(newName);
	}

	/**
	 * Order matters: the three create*Group calls build the tables and the action objects, which
	 * the refresh and enable calls after them dereference.
	 */
	protected void initContent(Composite parent)
	{
		getShell().setMinimumSize(DIALOG_INCIDENT_RULE_EDIT_WIDTH,
				DIALOG_INCIDENT_RULE_EDIT_HEIGHT);

		Composite content = UiUtils.createComposite(parent, SWT.NONE, 1,
				0, 0, 0, 0, (GridData.FILL_HORIZONTAL | GridData.FILL_VERTICAL));

		createGeneralGroup(content);
		createSensitivityGroup(content);
		createActionsGroup(content);

		refreshConditionsTableDetails();
		refreshActionsTableDetails();
		enableConditionActions();
		enableActionActions();

		setTitle(dialogMessage);
		
		
		// Requests the user list from the server. Users without a mail address are dropped; the
		// list widgets are not touched here but are refilled from userList whenever the Actions
		// tab is selected, so a tab switch after the reply shows the users.
		if (communicationManager instanceof ServerCommunicationManager) {
			ServerCommunicationManager serverComm = (ServerCommunicationManager) communicationManager;
			serverComm.getAllConfigurations(new UiSynchedCallListener<ServerPreferencesSet>() {

				@Override
				public boolean showInDialog() {
					return false;
				}

				@Override
				public void handleReturnValueInUI(
						ServerPreferencesSet returnValue) {
					UserPermissionConfig userPermissionConfig = returnValue.getUserPermissionConfig();
					List<UserDataConfig> userList = userPermissionConfig.getUserList();
					for (UserDataConfig userDataConfig : userList) {
						if (userDataConfig.getMailAddress() != null && userDataConfig.getMailAddress().length() > 0) {
							IncidentRuleEditDialog.this.userList.add(userDataConfig);
						}
					}
				}
				
			}, false);
		}
	}

	/**
	 * Builds the name row, with a rename button for editable rules in edit mode, then the
	 * description field and the incident severity combo.
	 */
	private Group createGeneralGroup(Composite content)
	{
		Group groupGeneral = new Group(content, SWT.SHADOW_ETCHED_IN);

	    groupGeneral.setText("General");
	    GridLayout layout = new GridLayout(2, false);
	    layout.marginHeight = 8;
	    layout.marginWidth = 8;
	    layout.verticalSpacing = 4;
	    groupGeneral.setLayout(layout);
	    groupGeneral.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

	    Label ruleNameLabel = new Label(groupGeneral, SWT.NONE);
	    ruleNameLabel.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_CENTER));
	    ruleNameLabel.setText("Rulename:");

	    // Two columns: the name field and, when it is added, the rename button.
	    Composite textContent = UiUtils.createComposite(groupGeneral, SWT.NONE, 2, 0, 0, 0, 8, GridData.HORIZONTAL_ALIGN_BEGINNING);
        ruleNameTextField = new Text(textContent, SWT.BORDER | SWT.SINGLE);
        // A registered reference keeps its name field disabled; its name is then changed through
        // the rename button instead.
        ruleNameTextField.setEnabled(isEditable && !ruleConfigReference.isRegistered());
        ruleNameTextField.setTextLimit(100);

        // Set before the modify listener is attached, so filling in the existing name does not
        // call validateAllComponents before the OK button exists.
        if (ruleConfigReference.getKeyId() != null) {
        	ruleNameTextField.setText(ruleConfigReference.getKeyId());
        	origName = ruleConfigReference.getKeyId();
        }

		final ModifyListener modifyListener = new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				validateAllComponents();
			}
		};
        ruleNameTextField.addModifyListener(modifyListener);
        ruleNameTextField.addFocusListener(contextHelp.getInstanceOfContextHelpListener("Enter the name for this Incident Rule."));

	    GridData data = new GridData();
	    data.widthHint = 337;
	    ruleNameTextField.setLayoutData(data);

	    // The rename button needs a server connection and the application config, which supplies
	    // the existing rule names.
	    if (isEditable && dialogMode == DialogMode.EDIT
				&& communicationManager != null && communicationManager instanceof ServerCommunicationManager
				&& applicationConfig != null) {
			SystemProfilePreferencesDialog.addRenameButton(textContent, (ReferenceObjectInterface) ruleConfigReference, new Runnable() {
				@Override
				public void run() {
					// Collects every current rule key id, the reference's own included, and passes
					// them to the rename dialog.
					Set<String> existingRuleConfigKeyIds = new HashSet<String>();
					IncidentRuleConfigContainer incidentRuleConfigs = applicationConfig.getIncidentRuleConfigs();
					for (RuleConfigReference ruleConfigReference : incidentRuleConfigs) {
						existingRuleConfigKeyIds.add(ruleConfigReference.getKeyId());
					}
					RenameReferenceObjectDialog.openContent(getShell(), (ServerCommunicationManager) communicationManager, applicationConfig, (ReferenceObjectInterface) ruleConfigReference,
							existingRuleConfigKeyIds);
					
					// The listener is detached while the renamed key id is shown, so this
					// programmatic update does not run validateAllComponents against the rule
					// list.
					ruleNameTextField.removeModifyListener(modifyListener);
					ruleNameTextField.setText(ruleConfigReference.getKeyId());
					ruleNameTextField.addModifyListener(modifyListener);
				}
			});
		}

	    Label descLabel = new Label(groupGeneral, SWT.NONE);
	    descLabel.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_BEGINNING));
	    descLabel.setText("Description:");

	    final Text descTextField = new Text(groupGeneral, SWT.WRAP | SWT.BORDER | SWT.MULTI | SWT.V_SCROLL);
	    descTextField.setEnabled(isEditable);
	    if (ruleConfig.getDescription() != null)
	    {
	    	descTextField.setText(ruleConfig.getDescription());
	    }
	    data = new GridData(320, 60);
	    descTextField.setLayoutData(data);
        descTextField.setTextLimit(500);
        // Each keystroke writes the description straight into ruleConfig.
        descTextField.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent e) {
            	ruleConfig.setDescription(descTextField.getText());
            }
        });
        descTextField.addFocusListener(contextHelp.getInstanceOfContextHelpListener("Enter the description for this Incident Rule."));
	    
	    Label loggingSeverityLabel = new Label(groupGeneral, SWT.NONE);
	    loggingSeverityLabel.setText("Incident Severity: ");

	    loggingSeverityCombo = new Combo(groupGeneral, SWT.DROP_DOWN | SWT.READ_ONLY);
	    loggingSeverityCombo.setLayoutData(new GridData(160, -1));
	    loggingSeverityCombo.setItems(SEVERITY_OPTIONS_LIST);

	    // Writes the chosen severity into the rule's logging action. When the rule has none,
	    // getLoggingActionConfig returns a new detached config and the choice is not kept.
	    SelectionAdapter loggingSeverityComboListener = new SelectionAdapter()
		{
	      @Override
	       public void widgetSelected(SelectionEvent e)
	       {
	    	  setSeverityComboSelection(getLoggingActionConfig(ruleConfig), loggingSeverityCombo.getSelectionIndex());
	       }
	     };

	     loggingSeverityCombo.addSelectionListener(loggingSeverityComboListener);
	     // Selects the current severity; an unmatched severity maps to index 0.
	     loggingSeverityCombo.select(getSeverityComboSelection(getLoggingActionConfig(ruleConfig)));
	     loggingSeverityCombo.addFocusListener(contextHelp.getInstanceOfContextHelpListener("Select the Incident Severity for this Incident Rule."));
	     loggingSeverityCombo.setEnabled(isEditable);
	     // Writes the shown selection back at once, so a logging action whose severity matched no
	     // case is stored as informational, the option that was selected.
	     setSeverityComboSelection(getLoggingActionConfig(ruleConfig), loggingSeverityCombo.getSelectionIndex());
		
		return groupGeneral;
	}
	
	/**
	 * Joins the labels with ", " and cuts the trailing separator; for {"A", "B"} the builder holds
	 * "A, B, " and the substring gives "A, B", which is merged into the hint sentence.
	 */
	private static String getSensitivityHint(String[] options) {
		StringBuilder hintBuilder = new StringBuilder();
		for (String sensitivityString : options)
		{
			hintBuilder.append(sensitivityString).append(", ");
		}
		String optionString = hintBuilder.substring(0, hintBuilder.length() - 2);
		
		String hintSensitivity = TextUtils.merge("Select the sensitivity ({0}) for this Incident Rule.", new Object[] {
				optionString
		});
		return hintSensitivity;
	}
	
	/**
	 * Builds the sensitivity row (label, combo, Edit button) and the description text beneath it.
	 */
	private Group createSensitivityGroup(final Composite content)
	{
		Group groupInterval = new Group(content, SWT.SHADOW_ETCHED_IN);
	    groupInterval.setText("Sensitivity");
	    GridLayout layout = new GridLayout(1, false);
	    layout.marginHeight = 8;
	    layout.marginWidth = 8;
	    layout.verticalSpacing = 4;
	    groupInterval.setLayout(layout);
	    groupInterval.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		// Seeds the custom cache from a rule already set to Custom, so the
		// setSensitivityComboSelection call further down writes the rule's own values back instead
		// of zeros. A rule without an interval config also counts as Custom here, and its values
		// come from a new RuleIntervalConfig.
		if (ruleConfig != null && getSensitivityType(ruleConfig) == RuleIntervalConfig.SensitivityType.userdefined )
		{
			RuleIntervalConfig ruleIntervalConfig = getRuleIntervalConfig(ruleConfig);
			userDefinedDuration = ruleIntervalConfig.getMinDuration();
			userDefinedSuppression = ruleIntervalConfig.getSuppression();
			userDefinedMinNonViolatedPeriod = ruleIntervalConfig.getMinNonViolatedPeriod();
		}
		
	    // Three columns: label, combo and the Edit button bar.
	    Composite sensitivityOptionsComposite = UiUtils.createComposite(groupInterval, SWT.NONE, 3, 0, 0, 4, 0, (GridData.FILL_HORIZONTAL | GridData.VERTICAL_ALIGN_BEGINNING));

		Label sensitivityLabel = new Label(sensitivityOptionsComposite, SWT.NONE);
		sensitivityLabel.setText("Sensitivity: ");


		sensitivityCombo = new Combo(sensitivityOptionsComposite, SWT.DROP_DOWN | SWT.READ_ONLY);
		sensitivityCombo.setLayoutData(new GridData(160, -1));
		sensitivityCombo.setItems(SENSITIVITY_OPTIONS_LIST);

	    SelectionAdapter sensitivityComboListener =  new SelectionAdapter()
		{
	      @Override
	       public void widgetSelected(SelectionEvent e)
	       {
	    	  // Applies the chosen preset or the cached custom values, then refreshes the
	    	  // description, the Edit button and the layout, since the description's line count
	    	  // can change.
	    	  setSensitivityComboSelection(getRuleIntervalConfig(ruleConfig), sensitivityCombo.getSelectionIndex());
	    	  sensitivityTextLable.setText(toSensitivityStringRepresentation(ruleConfig, getIntervalType(ruleConfig)));
	    	  refreshIntervalButtons();
	    	  content.layout(true);
	       }
	     };

	     sensitivityCombo.addSelectionListener(sensitivityComboListener);
	     // Selects the current type; a null config or unmatched type selects Custom.
	     sensitivityCombo.select(getSensitivityComboSelection(getRuleIntervalConfig(ruleConfig)));
	     sensitivityCombo.addFocusListener(contextHelp.getInstanceOfContextHelpListener(HINT_SENSITIVITY));
	     sensitivityCombo.setEnabled(isEditable);
	     // Creates the Edit button before the next call, which relies on the custom cache seeded
	     // above.
	     createIntervalButtons(sensitivityOptionsComposite);
	     // Normalizes the stored interval to the selected option: a preset rule gets that preset's
	     // fixed numbers, a custom rule its cached values.
	     setSensitivityComboSelection(getRuleIntervalConfig(ruleConfig), sensitivityCombo.getSelectionIndex());
	     
	     sensitivityTextLable = new Text(groupInterval, SWT.FLAT | SWT.MULTI | SWT.WRAP | SWT.READ_ONLY);
		 sensitivityTextLable.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
		 sensitivityTextLable.setBackground(sensitivityTextLable.getShell().getDisplay().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
		 sensitivityTextLable.setText(toSensitivityStringRepresentation(ruleConfig, getIntervalType(ruleConfig)));

	     return groupInterval;
		
	}

	/**
	 * Builds the conditions tab: a table with one text column and three combo columns, its button
	 * bar and a right-click menu.
	 */
	private Composite createMeasuresAndConditionsGroup(Composite content)
	{
		Composite composite = new Composite(content, SWT.NONE);
		composite.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).create());
	    GridLayout layout = new GridLayout(1, false);
	    layout.marginHeight = 8;
	    layout.marginWidth = 8;
	    layout.verticalSpacing = 4;
	    composite.setLayout(layout);

		conditionsTable = new TableViewer(composite, SWT.SINGLE | SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION | SWT.BORDER);
		conditionsTable.getTable().setEnabled(isEditable);
		conditionsTable.setContentProvider(new ConditionTableContentProvider());
		conditionsTable.setLabelProvider(new ConditionTableLabelProvider());

		// Stores the first selected condition; a failed cast is swallowed and leaves the previous
		// value. enableConditionActions then updates the buttons.
		conditionsTable.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				if (((TableViewer)event.getSource()).getTable().getSelection() == null) {
					return;
				}
				if (event.getSelection() == null) {
					return;
				}

				try {
					selectedRuleConditionConfig = (RuleConditionConfig)((IStructuredSelection)event.getSelection()).getFirstElement();
				} catch (Exception e) {
				}
				enableConditionActions();
			}
		});
		// Double-click edits only while the Edit action is enabled, matching the button state.
		conditionsTable.addDoubleClickListener(new IDoubleClickListener() {
			@Override
			public void doubleClick(DoubleClickEvent event) {
				if (editRuleConditionAction.isEnabled()) {
					editRuleConditionAction.run();
				}
			};
		});
		conditionsTable.getTable().addFocusListener(contextHelp.getInstanceOfContextHelpListener("Configure Measures and Conditions for the Incident Rules."));
		conditionsTable.getTable().setHeaderVisible(true);
		conditionsTable.getTable().setLinesVisible(true);

		// Column 0 text comes from ConditionTableLabelProvider; columns 1 to 3 are covered by the
		// combo editors made in refreshConditionsTableDetails.
		TableColumn col = new TableColumn(conditionsTable.getTable(), SWT.LEFT);
		col.setText("Measure and Condition");
		col.setWidth(300);
		col = new TableColumn(conditionsTable.getTable(), SWT.LEFT);
		col.setText("Threshold Severity");
		col.setWidth(200);
		col = new TableColumn(conditionsTable.getTable(), SWT.LEFT);
		col.setText("Aggregate");
		col.setWidth(100);
		col = new TableColumn(conditionsTable.getTable(), SWT.LEFT);
		col.setText("Logic");
		col.setWidth(70);

		// The content provider ignores this input and reads ruleConfig directly.
		conditionsTable.setInput(ruleConfig.getRuleConditionConfigs());
		conditionsTable.getTable().setLayoutData(GridDataFactory.fillDefaults().grab(true, true).create());
		// MOD1 plus E edits and Delete removes the selected condition; both methods return at once
		// when no condition is selected.
		conditionsTable.getTable().addKeyListener(new KeyAdapter() {
				public void keyPressed(KeyEvent e) {
					if (e.stateMask == SWT.MOD1 && e.keyCode == 'e') {
						editRuleConditionAction.run();
					} else if (e.keyCode == SWT.DEL) {
						deleteRuleConditionAction.run();
					}
				}
		});

		// Must come before the menu, which adds the action objects this call creates.
		createConditionButtons(composite);

		MenuManager menuConditionManager = new MenuManager();
		menuConditionManager.add(new org.eclipse.jface.action.Separator());
		menuConditionManager.add(addRuleConditionAction);
		menuConditionManager.add(editRuleConditionAction);
		menuConditionManager.add(deleteRuleConditionAction);
		menuConditionManager.add(new org.eclipse.jface.action.Separator());
		// Button 3 is the right mouse button; a new context menu is created from the manager on
		// each such release.
		conditionsTable.getTable().addMouseListener(new MouseAdapter() {
	
			public void mouseUp(MouseEvent mouseEvent) {
				if (mouseEvent.button != 3) {
					return;
				}
				menuConditionManager.createContextMenu(conditionsTable.getControl()).setVisible(true);
			}
		});

		return composite;
	}
	
	/**
	 * Creates the three tabs in order: conditions, common actions, extended action table. Because
	 * createCommonContent runs before createActionsTable, actionsTable is still null while the
	 * common controls are built, which is why the add and remove helpers test it.
	 */
	private Group createActionsGroup(final Composite content)
	{
		Group actionsGroup = new Group(content, SWT.NONE);
		actionsGroup.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).create());

		actionsGroup.setLayout(new GridLayout(1, false));
		actionsGroup.setText("Settings");
		
		final TabFolder tabFolder = new TabFolder(actionsGroup, SWT.TOP);
		tabFolder.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).create());
		
		final TabItem conditionsTab = new TabItem(tabFolder, SWT.NONE);
		conditionsTab.setText("Measures/Conditions");
		final Composite measuresAndConditionsGroup = createMeasuresAndConditionsGroup(tabFolder);
		conditionsTab.setControl(measuresAndConditionsGroup);
		conditionsTab.setImage(ImageManager.instance().getImage("methodstat.gif"));

		final TabItem actionsTab = new TabItem(tabFolder, SWT.NONE);
		actionsTab.setText("Actions");
		final Composite commonContent = createCommonContent(tabFolder);
		actionsTab.setControl(commonContent);
		actionsTab.setImage(ImageManager.instance().getImage("run.gif"));
		
		
		final TabItem extendedTab = new TabItem(tabFolder, SWT.NONE);
		extendedTab.setText("Extended");
		Composite extendedContent = createActionsTable(tabFolder);
		extendedTab.setControl(extendedContent);
		extendedTab.setImage(ImageManager.instance().getImage("configure.gif"));

		// Selecting the Actions tab re-syncs the common controls from the rule each time, and each
		// tab sets its own help text.
		tabFolder.addSelectionListener(new SelectionAdapter()
		{
	      @Override
	       public void widgetSelected(SelectionEvent e)
	       {
	    	   TabItem selectedTab = tabFolder.getItem(tabFolder.getSelectionIndex());
	    	   if(actionsTab == selectedTab)
	    	   {
	    		   initCommonTabSettings();
	    		   getContextHelpAreaComponent().setText("Configure actions for the Incident Rule. To set up email notifications the 'Email Notification Plug-In' needs to be configured and activated on dynaTrace Server.");
	    		   
	    	   }
	    	   else if(conditionsTab == selectedTab)
	    	   {
	    		   getContextHelpAreaComponent().setText("Configure Measures and Conditions for the Incident Rules.");
	    	   }
	    	   else if(extendedTab == selectedTab)
	    	   {
	    		   getContextHelpAreaComponent().setText("The extended tab allows in depth configuration of Action Plug-Ins for the Incident Rule.");
	    	   }
	       }
	     });
		
		return actionsGroup;
	}

	/**
	 * Adds the email singleton to the rule and, once the extended table exists, refreshes it and
	 * its cell editors. The matching remove relies on the identity equals of
	 * RuleActionConfigIdentityWrapper.
	 */
	private void addEmailAction() {
		ruleConfig.getRuleActionConfigs().add(getEmailAction());
		if(actionsTable != null) {
			actionsTable.refresh();
			refreshActionsTableDetails();
		}
	}
	
	private void removeEmailAction() {
		ruleConfig.getRuleActionConfigs().remove(getEmailAction());
		if(actionsTable != null) {
			actionsTable.refresh();
			refreshActionsTableDetails();
		}
	}

	/**
	 * Same pattern as the email helpers, for the session-storage singleton.
	 */
	private void addStorePurePathAction() {
		ruleConfig.getRuleActionConfigs().add(getStorePPAction());
		if(actionsTable != null) {
			actionsTable.refresh();
			refreshActionsTableDetails();
		}
	}
	
	private void removeStorePurePathAction() {
		ruleConfig.getRuleActionConfigs().remove(getStorePPAction());
		if(actionsTable != null) {
			actionsTable.refresh();
			refreshActionsTableDetails();
		}
	}
	
	/**
	 * Sets the check box and enables or disables each control under the section's composite to
	 * match.
	 */
	private void setPurePathSectionEnabledState(boolean enabled) {
		storeSessionCheckbox.setSelection(enabled);
		UiUtils.setEnabledRecursively(storeSessionComposite, enabled);
	}

	private void setEmailSectionEnabledState(boolean enabled) {
		sendMailCheckbox.setSelection(enabled);
		UiUtils.setEnabledRecursively(sendMailChooserComposite, enabled);
	}

	
	/**
	 * Takes over an email or storage action already in the rule: its state is copied into the
	 * dialog's singleton and the loaded object is replaced by the singleton, so later check box
	 * changes add and remove one known instance. On later visits the action found by key is the
	 * singleton itself, so the steps just re-add it.
	 */
	private void initCommonTabSettings() {
		RuleActionConfig existingEmailAction = getRuleActionConfigByKey(getEmailAction().getKey());
		RuleActionConfig existingStorePPAction = getRuleActionConfigByKey(getStorePPAction().getKey());
		
		sendMailCheckbox.setSelection(false);
		storeSessionCheckbox.setSelection(false);
		if (existingStorePPAction != null) {
			 // Reads the recording option of the singleton, which getStorePPAction seeds with
			 // PROPERTY_RECORDING_OPTION_VIOLATED_PP. When it differs, the check box stays cleared
			 // and the section's enabled state is left as it was.
			 PluginPropertyInstanceConfig recordingOption = getStorePPAction().getPluginPropertyConfig(PurePathStorageContants.PROPERTY_RECORDING_OPTION);
			 boolean configuredPPAction = PurePathStorageContants.PROPERTY_RECORDING_OPTION_VIOLATED_PP.equals(recordingOption.getValue()); 
			 if (configuredPPAction) {
				 getStorePPAction().copyStateFrom(existingStorePPAction);
				 ruleConfig.getRuleActionConfigs().remove(existingStorePPAction);
				 setPurePathSectionEnabledState(true);
				 removeStorePurePathAction();
				 addStorePurePathAction();
			 }
		}
		else {
			setPurePathSectionEnabledState(false);
		}
		
		// Refills the available list from userList; recipients starts empty, and clear does not
		// notify listeners, so the to property is not rewritten here.
		available.clear();
		recipients.clear();
		
		for (UserDataConfig userDataConfig : userList) {
			if (userDataConfig.getMailAddress() != null && userDataConfig.getMailAddress().length() > 0) {
				available.add(userDataConfig, formatUserDataConfig(userDataConfig));
			}
		}
		
		// The state copy sets the to property first; updateSendMailLists then moves those
		// addresses into the lists.
		if (existingEmailAction != null) {
			 getEmailAction().copyStateFrom(existingEmailAction);
			 ruleConfig.getRuleActionConfigs().remove(existingEmailAction);
			 sendMailCheckbox.setSelection(true);
			 updateSendMailLists();
		}
		// The section is enabled exactly when the rule already had an email action.
		setEmailSectionEnabledState(existingEmailAction != null);

		// Mirrors the smart alert flags; both singletons start with true when first created.
		smartEmailNotifyButton.setSelection(getEmailAction().isSmartAlert());
		smartSessionStorageButton.setSelection(getStorePPAction().isSmartAlert());
	}

	/**
	 * Splits the to property on ";", moves each known user with a listed address from available to
	 * recipients, and adds an entry for each address left over. StringTokenizer skips empty tokens
	 * and the set drops repeats: "m1;m2;m1" with only m1 known yields recipients [m1 user, m2
	 * entry]. Each recipients.add rewrites to, which ends as "m1;m2", known users first.
	 */
	private void updateSendMailLists() {
		String recipientsString = getEmailAction().getPluginPropertyConfig(EmailNotificationConstants.PROPERTY_TO).getValue();
		StringTokenizer tokenizer = new StringTokenizer(recipientsString, ";");
		Set<String> emailList = new HashSet<String>();
		while (tokenizer.hasMoreTokens()) {
			String email = tokenizer.nextToken();
			emailList.add(email);
		}
		Collection<UserDataConfig> availableUsers = available.getAll();
		
		List<UserDataConfig> usersToAdd = new ArrayList<UserDataConfig>();
		for (UserDataConfig availableUser : availableUsers) {
			if (emailList.contains(availableUser.getMailAddress())) {
				usersToAdd.add(availableUser);
				emailList.remove(availableUser.getMailAddress());
			}
		}

		// Leftover addresses get a UserDataConfig with a random id, so they are kept apart from
		// the known users in the list.
		for (String email : emailList) {
			UserDataConfig data = new UserDataConfig(UUID.randomUUID().toString());
			data.setMailAddress(email);
			usersToAdd.add(data);
		}
		
		for (UserDataConfig user : usersToAdd) {
			available.remove(user);
			recipients.add(user, formatUserDataConfig(user));
		}
		
		// Remove then add leaves the singleton in the rule and refreshes the extended table.
		removeEmailAction();
		addEmailAction();
	}

	/**
	 * Lays out the Actions tab: the session storage group on top, the email group below taking the
	 * extra space.
	 */
	private Composite createCommonContent(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout(1, false);
		layout.marginHeight = 8;
		layout.marginWidth = 8;
	    layout.verticalSpacing = 0;
		composite.setLayout(layout);
		composite.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		Group sessionStorageGroup = new Group(composite, SWT.NONE);
		sessionStorageGroup.setLayoutData(GridDataFactory.fillDefaults().create());
		sessionStorageGroup.setLayout(GridLayoutFactory.fillDefaults().margins(4, 4).create());
		addPurePathSection(sessionStorageGroup);
		
		Group emailGroup = new Group(composite, SWT.NONE);
		emailGroup.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).create());
		emailGroup.setLayout(GridLayoutFactory.fillDefaults().margins(4, 4).create());
		addEmailSection(emailGroup);
		
		return composite;
	}
	
	/**
	 * Builds the storage check box and, indented below it, the smart option.
	 */
	private void addPurePathSection(Composite composite) {
		storeSessionCheckbox = UiUtils.createCheckbox(composite, "Store Session (Violated PurePaths and all Timeseries recorded during Incident duration)", getContextHelpAreaComponent(),
				"", new PropertyDummy());
		
		storeSessionComposite = new Composite(composite, SWT.NONE);
		storeSessionComposite.setLayout(GridLayoutFactory.fillDefaults().create());
		storeSessionComposite.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).indent(20, 0).create());
		// Checking adds the storage singleton to the rule, clearing removes it, and the section's
		// controls follow the box.
		storeSessionCheckbox.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				UiUtils.setEnabledRecursively(storeSessionComposite, storeSessionCheckbox.getSelection());
				if(storeSessionCheckbox.getSelection()) {
					ruleConfig.getRuleActionConfigs().add(getStorePPAction());
				}
				else {
					ruleConfig.getRuleActionConfigs().remove(getStorePPAction());
				}
				if(actionsTable != null) {
					actionsTable.refresh();
					refreshActionsTableDetails();
				}
			}
		});
		
		smartSessionStorageButton = new Button(storeSessionComposite, SWT.CHECK);
		smartSessionStorageButton.setLayoutData(GridDataFactory.fillDefaults().create());
		smartSessionStorageButton.setText("Store one session and then disable until incident is confirmed");
		// Sets the flag on the singleton, then removes and re-adds it, so the rule holds it and
		// the extended table is redrawn with the new flag.
		smartSessionStorageButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				Button button = (Button) e.getSource();
				getStorePPAction().setSmartAlert(button.getSelection());
				ruleConfig.getRuleActionConfigs().remove(getStorePPAction());
				ruleConfig.getRuleActionConfigs().add(getStorePPAction());
				if(actionsTable != null) {
					actionsTable.refresh();
					refreshActionsTableDetails();
				}
			}
		});
	}

	
	/**
	 * Property that reads false and discards writes; it lets UiUtils.createCheckbox build a box
	 * whose state this dialog sets itself.
	 */
	private static class PropertyDummy implements Property<Boolean>
	{
		public Boolean get()
		{
			return false;
		}

		public void set(Boolean value)
		{

		}
	}

	/**
	 * Builds the email section: check box, a three-column picker of available users, move buttons
	 * and recipients, a free-text receiver field and the smart option.
	 */
	private void addEmailSection(Composite parent) {
		Composite main = new Composite(parent, SWT.NONE);

		main.setLayout(GridLayoutFactory.fillDefaults().create());
		main.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).create());
		
		this.sendMailCheckbox = UiUtils.createCheckbox(main, "Email Notification", getContextHelpAreaComponent(),
				"", new PropertyDummy());
		
		sendMailChooserComposite = new Composite(main, SWT.NONE);
		sendMailChooserComposite.setLayout(GridLayoutFactory.fillDefaults().numColumns(3).create());
		sendMailChooserComposite.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).indent(20, 0).create());

		
		// Checking adds the email singleton to the rule, clearing removes it.
		sendMailCheckbox.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				UiUtils.setEnabledRecursively(sendMailChooserComposite, sendMailCheckbox.getSelection());
				if (sendMailCheckbox.getSelection()) {
					addEmailAction();
				}
				else {
					removeEmailAction();
				}
			}
		});
		
		Label label = new Label(sendMailChooserComposite, SWT.NONE);
		label.setLayoutData(GridDataFactory.fillDefaults().align(SWT.CENTER, SWT.CENTER).create());
		label.setText("Available Users");
		
		Label spacer = new Label(sendMailChooserComposite, SWT.NONE);
		spacer.setLayoutData(GridDataFactory.fillDefaults().create());
		
		
		Label label2 = new Label(sendMailChooserComposite, SWT.NONE);
		label2.setLayoutData(GridDataFactory.fillDefaults().align(SWT.CENTER, SWT.CENTER).create());
		label2.setText("Email Recipients");
		
		available = new ListComponent<UserDataConfig>(sendMailChooserComposite, SWT.BORDER | SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL);
		available.getList().setLayoutData(GridDataFactory.fillDefaults().grab(true, true).minSize(300, 30).create());
		
		Composite center = new Composite(sendMailChooserComposite, SWT.NONE);
		center.setLayoutData(GridDataFactory.fillDefaults().align(SWT.CENTER, SWT.CENTER).create());
		center.setLayout(GridLayoutFactory.fillDefaults().create());
		
		Button add = new Button(center, SWT.PUSH);
		add.setLayoutData(GridDataFactory.fillDefaults().hint(-1, 20).align(SWT.CENTER, SWT.CENTER).create());
		add.setImage(ImageManager.instance().getImage("arrowright_green.gif"));
		
		Button remove = new Button(center, SWT.PUSH);
		remove.setLayoutData(GridDataFactory.fillDefaults().hint(-1, 20).align(SWT.CENTER, SWT.CENTER).create());
		remove.setImage(ImageManager.instance().getImage("arrowleft_red.gif"));
		
		
		recipients = new ListComponent<UserDataConfig>(sendMailChooserComposite, SWT.BORDER | SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL);
		recipients.getList().setLayoutData(GridDataFactory.fillDefaults().grab(true, true).minSize(300, 30).create());
		// Each add and each successful remove on recipients passes the full recipient list to
		// setEmailTo, keeping the to property in step with the list.
		recipients.addModifyListener(new ListComponent.ListComponentListener<UserDataConfig>() {
			public void notifyChanged(Collection<UserDataConfig> selection) {
				setEmailTo(selection);
			}
		});
		
		Composite addComposite = new Composite(sendMailChooserComposite, SWT.NONE);
		addComposite.setLayout(GridLayoutFactory.fillDefaults().numColumns(3).create());
		addComposite.setLayoutData(GridDataFactory.fillDefaults().span(3, 1).grab(true, false).create());
		Label addReceiverLabel = new Label(addComposite, SWT.NONE);
		addReceiverLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		addReceiverLabel.setText("Add Receiver:");
		final Text addReceiverText = new Text(addComposite, SWT.LEFT | SWT.BORDER | SWT.SINGLE);
		addReceiverText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		Button addArbitraryEmail = new Button(addComposite, SWT.PUSH);
		addArbitraryEmail.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		addArbitraryEmail.setImage(ImageManager.instance().getImage("add.gif"));
		// Any non-empty text is accepted as an address and added as a new recipient with a random
		// id; the field is then cleared.
		SelectionAdapter addReceiverSelectionListener = new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				String mail = addReceiverText.getText();
				if (mail != null && mail.length() > 0) {
					UserDataConfig userDataConfig = new UserDataConfig(UUID.randomUUID().toString());
					userDataConfig.setMailAddress(mail);
					recipients.add(userDataConfig, formatUserDataConfig(userDataConfig));
					addReceiverText.setText("");
				}
			}
		};
		addArbitraryEmail.addSelectionListener(addReceiverSelectionListener);

		// The selection is captured before items move, so removing items from available does not
		// shift the indices being read.
		add.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				Collection<UserDataConfig> selected = available.getSelected();
				for (UserDataConfig userDataConfig : selected) {
					available.remove(userDataConfig);
					recipients.add(userDataConfig, formatUserDataConfig(userDataConfig));
				}
			}
		});
		
		remove.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				Collection<UserDataConfig> selected = recipients.getSelected();
				for (UserDataConfig userDataConfig : selected) {
					recipients.remove(userDataConfig);
					available.add(userDataConfig, formatUserDataConfig(userDataConfig));
				}
			}
		});
		
		// Same remove-and-re-add pattern as the storage smart option, applied to the email
		// singleton.
		smartEmailNotifyButton = new Button(sendMailChooserComposite, SWT.CHECK);
		smartEmailNotifyButton.setLayoutData(GridDataFactory.fillDefaults().span(3, 1).create());
		smartEmailNotifyButton.setText("Send one email and then disable until incident is confirmed");
		smartEmailNotifyButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				Button button = (Button) e.getSource();
				getEmailAction().setSmartAlert(button.getSelection());
				ruleConfig.getRuleActionConfigs().remove(getEmailAction());
				ruleConfig.getRuleActionConfigs().add(getEmailAction());
				if(actionsTable != null) {
					actionsTable.refresh();
					refreshActionsTableDetails();
				}
			}
		});
	}
	
	/**
	 * With full name F and address M the label is "F (M)"; with no full name it is just M.
	 */
	private static String formatUserDataConfig(UserDataConfig data) {
		StringBuilder sb = new StringBuilder();
		if (data.getFullName() != null && data.getFullName().length() > 0) {
			sb.append(data.getFullName()).append(" (").append(data.getMailAddress()).append(")");
		}
		else {
			sb.append(data.getMailAddress());
		}
		return sb.toString();
	}
	
	/**
	 * Equality is identity, so a remove call given this object finds this exact instance and not
	 * another config with equal values. The annotation names a serialization factory that is to
	 * leave this class out.
	 */
	@ExcludeFromSerializer(value = { "com.dynatrace.diagnostics.core.serialization.CommonSerializationFactory" })
	private static class RuleActionConfigIdentityWrapper extends RuleActionConfig {

		private static final long serialVersionUID = 1L;

		@Override
		public boolean equals(Object obj) {
			return this == obj;
		}
		
	}
	
	/**
	 * Builds the storage action once, with informational severity, smart alert on, and two
	 * properties: the recording option set to PROPERTY_RECORDING_OPTION_VIOLATED_PP and the
	 * session lock set to true.
	 */
	private RuleActionConfig getStorePPAction() {
		if (storePPAction == null) {
			storePPAction = new RuleActionConfigIdentityWrapper();
			 storePPAction.setType("PurePaths Storage");
			 storePPAction.setName("com.dynatrace.diagnostics.storepurepaths");
			 storePPAction.setKey("com.dynatrace.diagnostics.storepurepaths");
			 storePPAction.setRoleKey("com.dynatrace.diagnostics.storepurepaths");
			 storePPAction.setSeverity(ClientServerConstants.Severity.informational);
			 // Clearing first leaves exactly the two properties added below.
			 storePPAction.clearPluginPropertyConfigs();
			 storePPAction.setSmartAlert(true);
			 
			 PluginPropertyInstanceConfig sessionRecordingOption = new PluginPropertyInstanceConfig(PurePathStorageContants.PROPERTY_RECORDING_OPTION);
			 sessionRecordingOption.setTypeId(PurePathStorageContants.PROPERTY_TYPE_LIST);
			 sessionRecordingOption.setValue(PurePathStorageContants.PROPERTY_RECORDING_OPTION_VIOLATED_PP);

			 PluginPropertyInstanceConfig sessionLock = new PluginPropertyInstanceConfig(PurePathStorageContants.PROPERTY_LOCK_SESSION);
			 sessionLock.setTypeId(PurePathStorageContants.PROPERTY_TYPE_BOOLEAN);
			 sessionLock.setValue(PurePathStorageContants.PROPERTY_TYPE_BOOLEAN_VALUE_TRUE);
			 
			 storePPAction.addPluginPropertyConfig(sessionRecordingOption);
			 storePPAction.addPluginPropertyConfig(sessionLock);
		}
		
		return storePPAction;
	}
	
	/**
	 * Builds the email action once from local defaults, then asks the server for its plugins. When
	 * the reply arrives, the matching plugin's property definitions replace the local defaults,
	 * except to, which holds the recipients.
	 */
	private RuleActionConfig getEmailAction() {
		if (emailAction == null) {
			emailAction = new RuleActionConfigIdentityWrapper();
			 emailAction.setName(EmailNotificationConstants.PLUGIN_ID);
			 emailAction.setKey(EmailNotificationConstants.KEY);
			 emailAction.setRoleKey(EmailNotificationConstants.ROLE_KEY);
			 emailAction.setType(EmailNotificationConstants.TYPE);
			 emailAction.setRoleType(1);
			 emailAction.setSourceBundleName(EmailNotificationConstants.SOURCE_BUNDLE_NAME);
			 emailAction.setRoleSourceBundleName(EmailNotificationConstants.ROLE_SOURCE_BUNDLE_NAME);
			 emailAction.setSeverity(ClientServerConstants.Severity.informational);
			 emailAction.setRaisePoint(RuleActionConfig.RaisePoint.begin);
			 emailAction.clearPluginPropertyConfigs();
			 emailAction.setSmartAlert(true);

			 PluginPropertyInstanceConfig smtp = new PluginPropertyInstanceConfig(EmailNotificationConstants.PROPERTY_HOST);
			 smtp.setTypeId(EmailNotificationConstants.PROPERTY_TYPE_STRING);
			 smtp.setValue(EmailNotificationConstants.PROPERTY_HOST_VALUE);

			 PluginPropertyInstanceConfig smtpPort = new PluginPropertyInstanceConfig(EmailNotificationConstants.PROPERTY_PORT);
			 smtpPort.setTypeId(EmailNotificationConstants.PROPERTY_TYPE_LONG);
			 smtpPort.setValue(EmailNotificationConstants.PROPERTY_PORT_VALUE);

			 PluginPropertyInstanceConfig smtpUser = new PluginPropertyInstanceConfig(EmailNotificationConstants.PROPERTY_USER);
			 smtpUser.setTypeId(EmailNotificationConstants.PROPERTY_TYPE_STRING);
			 smtpUser.setValue("");

			 PluginPropertyInstanceConfig smtpPassword = new PluginPropertyInstanceConfig(EmailNotificationConstants.PROPERTY_PASSWORD);
			 smtpPassword.setTypeId(EmailNotificationConstants.PROPERTY_TYPE_PASSWORD);
			 smtpPassword.setValue("");


			 PluginPropertyInstanceConfig from = new PluginPropertyInstanceConfig(EmailNotificationConstants.PROPERTY_FROM);
			 from.setTypeId(EmailNotificationConstants.PROPERTY_TYPE_STRING);
			 from.setValue("");

			 PluginPropertyInstanceConfig to = new PluginPropertyInstanceConfig(EmailNotificationConstants.PROPERTY_TO);
			 to.setTypeId(EmailNotificationConstants.PROPERTY_TYPE_STRING);
			 to.setValue("");

			 PluginPropertyInstanceConfig cc = new PluginPropertyInstanceConfig(EmailNotificationConstants.PROPERTY_CC);
			 cc.setTypeId(EmailNotificationConstants.PROPERTY_TYPE_STRING);
			 cc.setValue("");

			 PluginPropertyInstanceConfig bcc = new PluginPropertyInstanceConfig(EmailNotificationConstants.PROPERTY_BCC);
			 bcc.setTypeId(EmailNotificationConstants.PROPERTY_TYPE_STRING);
			 bcc.setValue("");

			 PluginPropertyInstanceConfig bounce = new PluginPropertyInstanceConfig(EmailNotificationConstants.PROPERTY_BOUNCE);
			 bounce.setTypeId(EmailNotificationConstants.PROPERTY_TYPE_STRING);
			 bounce.setValue("");

			 PluginPropertyInstanceConfig subjectPrefix = new PluginPropertyInstanceConfig(EmailNotificationConstants.PROPERTY_SUBJECT_PREFIX);
			 subjectPrefix.setTypeId(EmailNotificationConstants.PROPERTY_TYPE_STRING);
			 subjectPrefix.setValue(EmailNotificationConstants.PROPERTY_SUBJECT_PREFIX_VALUE);

			 emailAction.addPluginPropertyConfig(smtp);
			 emailAction.addPluginPropertyConfig(smtpPort);
			 emailAction.addPluginPropertyConfig(smtpUser);
			 emailAction.addPluginPropertyConfig(smtpPassword);
			 emailAction.addPluginPropertyConfig(from);
			 emailAction.addPluginPropertyConfig(to);
			 emailAction.addPluginPropertyConfig(cc);
			 emailAction.addPluginPropertyConfig(bcc);
			 emailAction.addPluginPropertyConfig(bounce);
			 emailAction.addPluginPropertyConfig(subjectPrefix);
			 // The plugin query is sent only on first creation and only through a
			 // ServerCommunicationManager.
			 if (communicationManager instanceof ServerCommunicationManager) {
					final ServerCommunicationManager serverComm = (ServerCommunicationManager) communicationManager;
					serverComm.getPlugins(new UiSynchedCallListener<Collection<PluginTypeConfig>>() {
						@Override
						protected void handleReturnValueInUI(Collection<PluginTypeConfig> returnValue) {
							Iterator<PluginTypeConfig> it = returnValue.iterator();
							boolean emailPluginConfigured = false;
							while (it.hasNext()) {
								PluginTypeConfig pluginTypeConfig = it.next();
								if (EmailNotificationConstants.KEY.equals(pluginTypeConfig.getKey())) {
									Collection<PluginPropertyTypeConfig> pluginPropertyConfigs = pluginTypeConfig.getPluginPropertyConfigs();
									for (PluginPropertyTypeConfig pluginPropertyTypeConfig : pluginPropertyConfigs) {
										if (EmailNotificationConstants.PROPERTY_TO.equals(pluginPropertyTypeConfig.getKey())) {
											continue;
										}
										// Replaces any property with the same key by a fresh
										// instance from the server definition.
										PluginPropertyInstanceConfig dummyConfig = emailAction
												.getPluginPropertyConfig(pluginPropertyTypeConfig.getKey());
										if (dummyConfig != null) {
											emailAction.removePluginPropertyConfig(dummyConfig);
										}
										emailAction.addPluginPropertyConfig(pluginPropertyTypeConfig.createInstance());
									}
									// Stays false when no plugin has the email key, so a missing
									// or inactive plugin disables the email check box and section.
									emailPluginConfigured = pluginTypeConfig.isActive();
								}
							}
							if (!emailPluginConfigured) {
								sendMailCheckbox.setEnabled(false);
								setEmailSectionEnabledState(false);
							}
						}
					}, 1, false);
				} 
		}
		
		return emailAction;
	}
	
	/**
	 * Returns the first action whose key equals the argument, or null.
	 */
	private RuleActionConfig getRuleActionConfigByKey(String key) {
		Collection<RuleActionConfig> ruleActionConfigs = ruleConfig.getRuleActionConfigs();
		for (RuleActionConfig ruleActionConfig : ruleActionConfigs) {
			if (key.equals(ruleActionConfig.getKey())) {
				return ruleActionConfig;
			}
		}
		return null;
	}
	
	private void setEmailTo(String to) {
		getEmailAction().getPluginPropertyConfig(EmailNotificationConstants.PROPERTY_TO).setValue(to);
	}
	
	/**
	 * Joins addresses with ";" and no trailing separator: [m1, m2] gives "m1;m2", an empty list
	 * gives "".
	 */
	private void setEmailTo(Collection<UserDataConfig> recipients) {
		StringBuilder sb = new StringBuilder();
		int cnt = 0;
		for (UserDataConfig data : recipients) {
			if (cnt++ > 0) {
				sb.append(";");
			}
			sb.append(data.getMailAddress());
		}
		setEmailTo(sb.toString());
	}
	
	/**
	 * Builds the Extended tab: the actions the content provider keeps, with smart alert, type,
	 * severity and execution columns, a button bar and a right-click menu.
	 */
	private Composite createActionsTable(Composite parent)
	{
		Composite composite = new Composite(parent, SWT.NONE);
	    GridLayout layout = new GridLayout(1, false);
	    layout.marginHeight = 8;
	    layout.marginWidth = 8;
	    layout.verticalSpacing = 4;
		composite.setLayout(layout);
		composite.setLayoutData(new GridData(GridData.FILL_BOTH));

		actionsTable = new TableViewer(composite, SWT.SINGLE | SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION | SWT.BORDER);
		actionsTable.getTable().setEnabled(isEditable);
		actionsTable.setContentProvider(new ActionTableContentProvider());
		actionsTable.setLabelProvider(new ActionTableLabelProvider());

		actionsTable.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				if (((TableViewer)event.getSource()).getTable().getSelection() == null) {
					return;
				}
				if (event.getSelection() == null) {
					return;
				}

				try {
					// Same selection handling as the conditions table, feeding
					// enableActionActions.
					selectedRuleActionConfig = (RuleActionConfig)((IStructuredSelection)event.getSelection()).getFirstElement();
				} catch (Exception e) {
				}
				enableActionActions();
			}
		});
		actionsTable.addDoubleClickListener(new IDoubleClickListener() {
			@Override
			public void doubleClick(DoubleClickEvent event) {
				if (editRuleActionAction.isEnabled()) {
					editRuleActionAction.run();
				}
			};
		});
		actionsTable.getTable().addFocusListener(contextHelp.getInstanceOfContextHelpListener("Configure actions for the Incident Rules (e.g. email notifications)."));
		actionsTable.getTable().setHeaderVisible(true);
		actionsTable.getTable().setLinesVisible(true);

		TableColumn col = new TableColumn(actionsTable.getTable(), SWT.LEFT);
		col.setText("Smart Alert");
		col.setWidth(120);
		col = new TableColumn(actionsTable.getTable(), SWT.LEFT);
		col.setText("Action");
		col.setWidth(350);
		col = new TableColumn(actionsTable.getTable(), SWT.LEFT);
		col.setText("Action Severity");
		col.setWidth(160);
		col = new TableColumn(actionsTable.getTable(), SWT.LEFT);
		col.setText("Execution");
		col.setWidth(150);

		// The content provider reads ruleConfig itself and filters out the logging action.
		actionsTable.setInput(ruleConfig.getRuleActionConfigs());
		actionsTable.getTable().setLayoutData(new GridData(GridData.FILL_BOTH));
		// Both bindings check the action's enabled state first, so they follow the button rules
		// from enableActionActions.
		actionsTable.getTable().addKeyListener(new KeyAdapter() {
				public void keyPressed(KeyEvent e) {
					if (e.stateMask == SWT.MOD1 && e.keyCode == 'e') {
						if (editRuleActionAction.isEnabled()) {
							editRuleActionAction.run();
						}
					} else if (e.keyCode == SWT.DEL && deleteRuleActionAction.isEnabled()) {
						deleteRuleActionAction.run();
					}
				}
		});

		createActionButtons(composite);

		MenuManager menuActionManager = new MenuManager();
		menuActionManager.add(new org.eclipse.jface.action.Separator());
		menuActionManager.add(addRuleActionAction);
		menuActionManager.add(editRuleActionAction);
		menuActionManager.add(deleteRuleActionAction);
		menuActionManager.add(new org.eclipse.jface.action.Separator());
		actionsTable.getTable().addMouseListener(new MouseAdapter() {
	
			public void mouseUp(MouseEvent mouseEvent) {
				if (mouseEvent.button != 3) {
					return;
				}
				menuActionManager.createContextMenu(actionsTable.getControl()).setVisible(true);
			}
		});

		return composite;
	}

	/**
	 * The OK button exists only after the super call, so the first validation runs here and sets
	 * its initial enabled state.
	 */
	@Override
	protected void createButtonsForButtonBar(Composite parent)
	{
	    super.createButtonsForButtonBar(parent);

	    validateAllComponents();
	}

	/**
	 * Brings a condition's threshold severity in line with its measure: inactive thresholds give
	 * noThreshold; a defined severe bound keeps warning if chosen and otherwise gives severe;
	 * warning bounds alone give warning; active with none defined leaves it unchanged. Example:
	 * picking "no threshold" on a measure with an upper severe bound stores severe and shows the
	 * info message.
	 */
	private void syncThresholdSeverity(RuleConditionConfig config)
	{
		RuleConditionConfig.ThresholdSeverityType thresholdSeverityType = config.getThresholdSeverity();
		Measure<?> measure = config.getMeasure();
		// Without a measure nothing is changed and the message is left as it is.
		if (measure == null) {
			return;
		}
		if (measure.isThresholdActive())
		{
			boolean isSevere = (!Thresholds.isThresholdUndef(measure.getThresholdLowerSevere()) || !Thresholds.isThresholdUndef(measure.getThresholdUpperSevere()));
			boolean isWarning = (!Thresholds.isThresholdUndef(measure.getThresholdLowerWarning()) || !Thresholds.isThresholdUndef(measure.getThresholdUpperWarning()));

			if (isSevere)
			{
				if (thresholdSeverityType == RuleConditionConfig.ThresholdSeverityType.warning) {
					config.setThresholdSeverity(RuleConditionConfig.ThresholdSeverityType.warning);
				} else {
					config.setThresholdSeverity(RuleConditionConfig.ThresholdSeverityType.severe);
				}
			}
			else if (isWarning)
			{
				config.setThresholdSeverity(RuleConditionConfig.ThresholdSeverityType.warning);
			}
		}
		else
		{
			config.setThresholdSeverity(RuleConditionConfig.ThresholdSeverityType.noThreshold);
		}
		// Compares with the value read on entry to tell the user when their choice was overridden.
		if (thresholdSeverityType != config.getThresholdSeverity())
		{
			setMessage("Severity was readjusted to the condition measure's threshold.", IMessageProvider.INFORMATION);
		}
		else
		{
			setMessage("Configure Measures and Conditions for the Incident Rules.");
		}
	}

	/**
	 * Disposes the previous cell editors and creates three combos per row, each bound to its
	 * condition through setData. Called after each change to the condition list, since the combos
	 * are tied to table items.
	 */
	private void refreshConditionsTableDetails()
	{
		UiUtils.removeCellEditors(conditionsTable.getTable());

		Point queryRowsSize;

		// idx counts rows so the last one can be spotted; for four rows lastIdx is 3.
		int idx = -1;
		int lastIdx = conditionsTable.getTable().getItemCount()-1;

		for (TableItem item : conditionsTable.getTable().getItems()) {
			idx++;

			final RuleConditionConfig config = (RuleConditionConfig) item.getData();

			TableEditor thresholdSeverityEditor = new TableEditor(conditionsTable.getTable());
		    final CCombo thresholdSeverityCombo = new CCombo(conditionsTable.getTable(), SWT.DROP_DOWN | SWT.READ_ONLY);
		    thresholdSeverityCombo.setItems(THRESHOLD_SEVERITY_OPTIONS_LIST);
		    thresholdSeverityCombo.pack();
		    queryRowsSize = thresholdSeverityCombo.computeSize(SWT.DEFAULT, SWT.DEFAULT);
		    thresholdSeverityEditor.minimumHeight = queryRowsSize.y - 4;
		    thresholdSeverityEditor.minimumWidth = queryRowsSize.x;
		    thresholdSeverityEditor.horizontalAlignment = SWT.LEFT;
		    thresholdSeverityEditor.grabHorizontal = true;
		    thresholdSeverityEditor.setEditor(thresholdSeverityCombo, item, 1);
			// The condition is stored on the combo so the listener reads it from the event source.
			thresholdSeverityCombo.setData(config);
			thresholdSeverityCombo.addSelectionListener(new SelectionAdapter() {

			      @Override
			       public void widgetSelected(SelectionEvent e)
			       {
			    	   CCombo combo = (CCombo) e.getSource();
			    	   RuleConditionConfig config = (RuleConditionConfig) combo.getData();
			    	   // Stores the pick, lets syncThresholdSeverity correct it, then reselects so
			    	   // the combo shows the value actually kept.
			    	   setThresholdSeverityComboSelection(config, combo.getSelectionIndex());
			    	   syncThresholdSeverity(config);
			    	   thresholdSeverityCombo.select(getThresholdSeverityComboSelection(config));
			    	   thresholdSeverityCombo.setBackground(conditionsTable.getTable().getBackground());
			    	   thresholdSeverityCombo.setVisible(true);

			    	   if(config.getThresholdSeverity() == RuleConditionConfig.ThresholdSeverityType.noThreshold)
			    	   {
			    		   contextHelp.setText("Configure Measures and Conditions for the Incident Rules. This measure will be skipped during rule condition check.");
			    	   }
			    	   else
			    	   {
			    		   contextHelp.setText("Configure Measures and Conditions for the Incident Rules.");
			    	   }
			       }
			     });

			// Also runs for each row on every refresh, so opening a rule can already adjust stored
			// severities.
			syncThresholdSeverity(config);

			thresholdSeverityCombo.select(getThresholdSeverityComboSelection(config));
			thresholdSeverityCombo.setBackground(conditionsTable.getTable().getBackground());
			thresholdSeverityCombo.setVisible(true);

			TableEditor aggregationEditor = new TableEditor(conditionsTable.getTable());
			final CCombo aggregationCombo = new CCombo(conditionsTable.getTable(), SWT.DROP_DOWN | SWT.READ_ONLY);
			// Items depend on the measure, so each row's aggregation combo can list different
			// choices.
			fillAggregationCombo(aggregationCombo, config);
			aggregationCombo.pack();
			queryRowsSize = aggregationCombo.computeSize(SWT.DEFAULT, SWT.DEFAULT);
			aggregationEditor.minimumHeight = queryRowsSize.y - 4;
			aggregationEditor.minimumWidth = queryRowsSize.x;
			aggregationEditor.horizontalAlignment = SWT.LEFT;
			aggregationEditor.grabHorizontal = true;
			aggregationEditor.setEditor(aggregationCombo, item, 2);
			aggregationCombo.setData(config);
			aggregationCombo.addSelectionListener(new SelectionAdapter() {

			      @Override
			       public void widgetSelected(SelectionEvent e)
			       {
			    	   CCombo combo = (CCombo) e.getSource();
			    	   RuleConditionConfig config = (RuleConditionConfig) combo.getData();
			    	   setAggregationComboSelection(config, combo.getSelectionIndex(), combo);
			       }
			     });
			aggregationCombo.addFocusListener(contextHelp.getInstanceOfContextHelpListener(TextUtils.merge(
					"Select the aggregation type for the measurements per {0} (count, avg, sum, max, min, last).", new Object[] {
							"PurePath"
					})));
			// An aggregation missing from the combo yields the item count, an index past the last
			// item.
			aggregationCombo.select(getAggregationComboSelection(config, aggregationCombo));
			aggregationCombo.setBackground(conditionsTable.getTable().getBackground());
			aggregationCombo.setVisible(true);

			TableEditor concatEditor = new TableEditor(conditionsTable.getTable());
			final CCombo concatCombo = new CCombo(conditionsTable.getTable(), SWT.DROP_DOWN | SWT.READ_ONLY);
			concatCombo.setItems(CONCAT_OPTIONS_LIST);
			concatCombo.pack();
			queryRowsSize = concatCombo.computeSize(SWT.DEFAULT, SWT.DEFAULT);
			concatEditor.minimumHeight = queryRowsSize.y - 4;
			concatEditor.minimumWidth = queryRowsSize.x;
			concatEditor.horizontalAlignment = SWT.LEFT;
			concatEditor.grabHorizontal = true;
			concatEditor.setEditor(concatCombo, item, 3);
			concatCombo.setData(config);
			concatCombo.addSelectionListener(new SelectionAdapter() {

			      @Override
			       public void widgetSelected(SelectionEvent e)
			       {
			    	   CCombo combo = (CCombo) e.getSource();
			    	   RuleConditionConfig config = (RuleConditionConfig) combo.getData();
			    	   setConcatComboSelection(config, combo.getSelectionIndex());
			       }
			     });

			concatCombo.select(getConcatComboSelection(config));
			concatCombo.setBackground(conditionsTable.getTable().getBackground());
			// The logic combo is hidden on the last row and shown on all others.
			concatCombo.setVisible(idx != lastIdx ? true : false);

		}

	}

	/**
	 * Offers the aggregations the measure allows: the full list when the 31 check passes,
	 * otherwise flags 16, 1, 8, 2 and 4 add count, avg, sum, max and min in that order, and last
	 * is appended in every case. 31 is the sum of those five flags. A null config or reference
	 * gives the full list; a missing measure leaves the combo empty.
	 */
	private void fillAggregationCombo(CCombo aggregationCombo, RuleConditionConfig config)
	{
		if (config == null || config.getMeasureReference() == null)
		{
			aggregationCombo.setItems(AGGREGATION_OPTIONS_LIST);
			return;
		}

		Measure<?> measure = config.getMeasure();
		if (measure == null) {
			return;
		}
		if (measure.isDisplayAggrMatch(31))
		{
			aggregationCombo.setItems(AGGREGATION_OPTIONS_LIST);
		}
		else
		{
		    aggregationCombo.removeAll();
			if (measure.isDisplayAggrMatch(16)) {
				aggregationCombo.add(AggregatorType.count.toString());
			}
			if (measure.isDisplayAggrMatch(1)) {
				aggregationCombo.add(AggregatorType.avg.toString());
			}
			if (measure.isDisplayAggrMatch(8)) {
				aggregationCombo.add(AggregatorType.sum.toString());
			}
			if (measure.isDisplayAggrMatch(2)) {
				aggregationCombo.add(AggregatorType.max.toString());
			}
			if (measure.isDisplayAggrMatch(4)) {
				aggregationCombo.add(AggregatorType.min.toString());
			}
			aggregationCombo.add(AggregatorType.last.toString());
		}
	}

	/**
	 * Rebuilds the action cell editors: a smart alert check box in column 0, severity in column 2
	 * and execution point in column 3, each writing straight into its action.
	 */
	private void refreshActionsTableDetails()
	{
		UiUtils.removeCellEditors(actionsTable.getTable());

		for (TableItem item : actionsTable.getTable().getItems()) {

			final RuleActionConfig config = (RuleActionConfig) item.getData();

			TableEditor smartAlertEditor = new TableEditor(actionsTable.getTable());
			final Button smartAlertCheckBox = new Button(actionsTable.getTable(), SWT.CHECK);
			smartAlertCheckBox.pack();
		    Point queryRowsSize = smartAlertCheckBox.computeSize(SWT.DEFAULT, SWT.DEFAULT);
		    smartAlertEditor.minimumHeight = queryRowsSize.y - 4;
		    smartAlertEditor.minimumWidth = queryRowsSize.x;
		    smartAlertEditor.horizontalAlignment = SWT.LEFT;
		    smartAlertEditor.grabHorizontal = true;
		    smartAlertEditor.setEditor(smartAlertCheckBox, item, 0);
			smartAlertCheckBox.setData(config);
			smartAlertCheckBox.addSelectionListener(new SelectionAdapter() {

			      @Override
			       public void widgetSelected(SelectionEvent e)
			       {
			    	   Button checkBox = (Button) e.getSource();
			    	   RuleActionConfig config = (RuleActionConfig) checkBox.getData();
			    	   setSmartAlertSelection(config, checkBox.getSelection());
			       }
			     });

			smartAlertCheckBox.setSelection(getSmartAlertSelection(config));
			smartAlertCheckBox.setBackground(actionsTable.getTable().getBackground());
			smartAlertCheckBox.setVisible(true);
			// The check box is disabled for the logging action.
			smartAlertCheckBox.setEnabled(!"com.dynatrace.diagnostics.logging".equals(config.getName()));

			
			TableEditor severityEditor = new TableEditor(actionsTable.getTable());
			final CCombo severityCombo = new CCombo(actionsTable.getTable(), SWT.DROP_DOWN | SWT.READ_ONLY);
			severityCombo.setItems(SEVERITY_OPTIONS_LIST);
			severityCombo.pack();
		    queryRowsSize = severityCombo.computeSize(SWT.DEFAULT, SWT.DEFAULT);
		    severityEditor.minimumHeight = queryRowsSize.y - 4;
		    severityEditor.minimumWidth = queryRowsSize.x;
		    severityEditor.horizontalAlignment = SWT.LEFT;
		    severityEditor.grabHorizontal = true;
		    severityEditor.setEditor(severityCombo, item, 2);
			severityCombo.setData(config);
			severityCombo.addSelectionListener(new SelectionAdapter() {

			      @Override
			       public void widgetSelected(SelectionEvent e)
			       {
			    	   CCombo combo = (CCombo) e.getSource();
			    	   RuleActionConfig config = (RuleActionConfig) combo.getData();
			    	   setSeverityComboSelection(config, combo.getSelectionIndex());
			       }
			     });

			severityCombo.select(getSeverityComboSelection(config));
			severityCombo.setBackground(actionsTable.getTable().getBackground());
			severityCombo.setVisible(true);

			TableEditor pointInTimeEditor = new TableEditor(actionsTable.getTable());
			final CCombo pointInTimeCombo = new CCombo(actionsTable.getTable(), SWT.DROP_DOWN | SWT.READ_ONLY);
			pointInTimeCombo.setItems(RAISEPOINT_OPTIONS_LIST);
			pointInTimeCombo.pack();
		    queryRowsSize = pointInTimeCombo.computeSize(SWT.DEFAULT, SWT.DEFAULT);
		    pointInTimeEditor.minimumHeight = queryRowsSize.y - 4;
		    pointInTimeEditor.minimumWidth = queryRowsSize.x;
		    pointInTimeEditor.horizontalAlignment = SWT.LEFT;
		    pointInTimeEditor.grabHorizontal = true;
		    pointInTimeEditor.setEditor(pointInTimeCombo, item, 3);
			pointInTimeCombo.setData(config);
			pointInTimeCombo.addSelectionListener(new SelectionAdapter() {

			      @Override
			       public void widgetSelected(SelectionEvent e)
			       {
			    	   CCombo combo = (CCombo) e.getSource();
			    	   RuleActionConfig config = (RuleActionConfig) combo.getData();
			    	   setRaisePointComboSelection(config, combo.getSelectionIndex());
			       }
			     });

			pointInTimeCombo.select(getRaisePointComboSelection(config));
			pointInTimeCombo.setBackground(actionsTable.getTable().getBackground());
			pointInTimeCombo.setVisible(true);

		}

	}

	/**
	 * Creates a rule with a transaction interval and one action whose key and role key are set to
	 * its default name, opens the dialog in ADD mode and returns the new reference on return code
	 * 0, or null otherwise. The rule is not added to applicationConfig here.
	 */
	public static RuleConfigReference openAddRule(CommunicationManagerInterface communicationManager,
			SystemProfilePreferencesSet systemProfilePreferencesSet, ApplicationConfig applicationConfig,
			Collection<MetricGroupReference> availableMetricGroups,
			Collection<AgentGroupReference> agentGroups,
			ApplicationProfileConfig profileConfig, boolean isRealtime) {
		RuleConfig ruleConfig = new RuleConfig();
		RuleIntervalConfig ruleIntervalConfig = new RuleIntervalConfig();
		ruleIntervalConfig.setIntervalType(RuleIntervalConfig.IntervalType.transaction);
		ruleConfig.setRuleIntervalConfig(ruleIntervalConfig);
		RuleActionConfig ruleActionConfig = new RuleActionConfig();
		ruleActionConfig.setKey(ruleActionConfig.getName());
		ruleActionConfig.setRoleKey(ruleActionConfig.getName());
		ruleConfig.getRuleActionConfigs().add(ruleActionConfig);
		RuleConfigReference ruleConfigReference = new RuleConfigReference(ruleConfig);
		String dialogMessage = "Add a new Incident Rule";
        String dialogTitle = "Incident Rule Editor";

		IncidentRuleEditDialog dialog = new IncidentRuleEditDialog(dialogTitle, dialogMessage, ruleConfigReference, communicationManager, systemProfilePreferencesSet, applicationConfig, availableMetricGroups, agentGroups, profileConfig, DialogMode.ADD, isRealtime);
		int rc = dialog.open();
		if (rc != 0) {
			return null;
		}
		return ruleConfigReference;
	}

	/**
	 * Opens in EDIT mode on the client's main shell through the overload below.
	 */
	public static RuleConfigReference openModifyRule(RuleConfigReference ruleConfig,
			CommunicationManagerInterface communicationManager,
			SystemProfilePreferencesSet systemProfilePreferencesSet, ApplicationConfig applicationConfig,
			Collection<MetricGroupReference> availableMetricGroups,
			Collection<AgentGroupReference> agentGroups,
			ApplicationProfileConfig profileConfig,
			DialogMode dlgMode, boolean isRealtime) {
		return openModifyRule(Client.getShell(), ruleConfig, communicationManager,
				systemProfilePreferencesSet, applicationConfig, availableMetricGroups, agentGroups, profileConfig, isRealtime);
	}
	
	/**
	 * Edits a clone, so cancelling leaves the passed reference unchanged; on OK the clone's data
	 * object and key id are committed to it. Measure edits from editRuleCondition go to
	 * applicationConfig at once and stay even on cancel.
	 */
	public static RuleConfigReference openModifyRule(Shell parent, RuleConfigReference ruleConfig,
			CommunicationManagerInterface communicationManager,
			SystemProfilePreferencesSet systemProfilePreferencesSet, ApplicationConfig applicationConfig,
			Collection<MetricGroupReference> availableMetricGroups,
			Collection<AgentGroupReference> agentGroupConfigs,
			ApplicationProfileConfig profileConfig, boolean isRealtime) {
		RuleConfigReference cloneRuleConfig = ruleConfig.clone();
		String dialogMessage = "Edit existing Incident Rule";
		String dialogTitle = "Incident Rule Editor";
		IncidentRuleEditDialog dialog = new IncidentRuleEditDialog(parent, dialogTitle, dialogMessage, cloneRuleConfig, communicationManager, systemProfilePreferencesSet, applicationConfig, availableMetricGroups, agentGroupConfigs, profileConfig, DialogMode.EDIT, isRealtime);
		int rc = dialog.open();
		if (rc != 0) {
			return null;
		}
		ruleConfig.commitNewDataObject(cloneRuleConfig.getDataObjectReadOnly());
		ruleConfig.setKeyId(cloneRuleConfig.getKeyId());
		return ruleConfig;
	}

	/**
	 * Reads the condition collection from ruleConfig, ignoring the viewer input; a null collection
	 * yields null.
	 */
	private class ConditionTableContentProvider implements IStructuredContentProvider {

		public Object[] getElements(Object inputElement) {
			if (ruleConfig.getRuleConditionConfigs() == null) {
				return null;
			}
			return ruleConfig.getRuleConditionConfigs().toArray();
		}

		public void dispose() {
		}

		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		}

	}

	/**
	 * Only column 0 has text: the measure's key id, or empty when there is no measure reference.
	 */
	private static class ConditionTableLabelProvider extends LabelProvider implements ITableLabelProvider
	{
	    /**
	     * Creates the viewer's label provider.
	     */
	    public ConditionTableLabelProvider()
	    {

	    }

		@Override
		public Image getColumnImage(Object element, int columnIndex) {
			return null;
		}

		@Override
		public String getColumnText(Object element, int columnIndex) {
			if (element == null) {
				return "";
			}
			RuleConditionConfig config = (RuleConditionConfig) element;
			if (columnIndex == 0) {
				return config.getMeasureReference() != null ? config.getMeasureReference().getKeyId() : "";
			}
			return "";
		}

	    public Image getImage(Object element)
	    {
	    	return null;
	    }

	}

	/**
	 * Hides the logging action and any action lacking key or role key; the logging action's
	 * severity is edited in the General group instead.
	 */
	private class ActionTableContentProvider implements IStructuredContentProvider {

		public Object[] getElements(Object inputElement) {
			if (ruleConfig.getRuleActionConfigs() == null) {
				return null;
			}
			Collection<RuleActionConfig> ruleActionConfigs = ruleConfig.getRuleActionConfigs();
			Collection<RuleActionConfig> filteredActionConfigs = new ArrayList<RuleActionConfig>();
			for (RuleActionConfig ruleActionConfig : ruleActionConfigs) {
				if ("com.dynatrace.diagnostics.logging".equals(ruleActionConfig.getName())||
						ruleActionConfig.getKey() == null ||
						ruleActionConfig.getRoleKey() == null
						) {
					continue; // exclude the logging action and actions without key or role key
				}
				filteredActionConfigs.add(ruleActionConfig);
			}
			return filteredActionConfigs.toArray();
		}

		public void dispose() {
		}

		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		}

	}

	/**
	 * Only column 1 has text, the action type.
	 */
	private class ActionTableLabelProvider extends LabelProvider implements ITableLabelProvider
	{
	    public ActionTableLabelProvider()
	    {

	    }

		@Override
		public Image getColumnImage(Object element, int columnIndex) {
			return null;
		}

		@Override
		public String getColumnText(Object element, int columnIndex) {
			if (element == null) {
				return "";
			}
			RuleActionConfig config = (RuleActionConfig) element;
			if (columnIndex == 1) {
				return config.getType();
			}
			return "";
		}

	    public Image getImage(Object element)
	    {
	    	return null;
	    }

	}

	/**
	 * The buttons come back in label order, so Add, Edit and Delete receive the matching actions.
	 */
	protected void createConditionButtons(Composite parent) {
		Button[] buttons = UiUtils.createButtonBar(parent, new String[] {
				"Add...", "Edit...", "Delete"
		}, GridData.HORIZONTAL_ALIGN_END | GridData.GRAB_HORIZONTAL, false);

		addRuleConditionAction = new AddRuleConditionAction(buttons[0]);
		editRuleConditionAction = new EditRuleConditionAction(buttons[1]);
		deleteRuleConditionAction = new DeleteRuleConditionAction(buttons[2]);
	}

	/**
	 * Binds an action to a bar button: the button stores the action as data and runs it on
	 * selection, and setEnabled keeps the button's state in step with the action. The other action
	 * classes below follow the same pattern.
	 */
	public class EditRuleConditionAction extends Action {

		private Button button;

		private EditRuleConditionAction(Button button) {
			super(button.getText());
			setImageDescriptor(ImageManager.instance().getImageDescriptor("edit.gif"));
			setId(this.getClass().getName());
			this.button = button;
			button.setImage(ImageManager.instance().getImage("edit.gif"));
			button.setData(this);
			button.addSelectionListener(new SelectionListener() {
				public void widgetSelected(SelectionEvent e) {
					Button button = (Button) e.getSource();
					((IAction) button.getData()).run();
				}

				public void widgetDefaultSelected(SelectionEvent e) {
					widgetSelected(e);
				}
			});
		}

		public void run() {
			editRuleCondition();
		}

		@Override
		public void setEnabled(boolean enabled) {
			super.setEnabled(enabled);
			if (button != null && !button.isDisposed()) {
				button.setEnabled(enabled);
			}
		}
	}

	public class AddRuleConditionAction extends Action {

		private Button button;

		private AddRuleConditionAction(Button button) {
			super(button.getText());
			setImageDescriptor(ImageManager.instance().getImageDescriptor("add.gif"));
			setId(this.getClass().getName());
			this.button = button;
			button.setImage(ImageManager.instance().getImage("add.gif"));
			button.setData(this);
			button.addSelectionListener(new SelectionListener() {
				public void widgetSelected(SelectionEvent e) {
					Button button = (Button) e.getSource();
					((IAction) button.getData()).run();
				}

				public void widgetDefaultSelected(SelectionEvent e) {
					widgetSelected(e);
				}
			});
		}

		public void run() {
			addRuleCondition();
		}

		@Override
		public void setEnabled(boolean enabled) {
			super.setEnabled(enabled);
			if (button != null && !button.isDisposed()) {
				button.setEnabled(enabled);
			}
		}
	}

	public class DeleteRuleConditionAction extends Action {

		private Button button;

		private DeleteRuleConditionAction(Button button) {
			super(button.getText());
			setImageDescriptor(ImageManager.instance().getImageDescriptor("delete.gif"));
			setId(this.getClass().getName());
			this.button = button;
			button.setImage(ImageManager.instance().getImage("delete.gif"));
			button.setData(this);
			button.addSelectionListener(new SelectionListener() {
				public void widgetSelected(SelectionEvent e) {
					Button button = (Button) e.getSource();
					((IAction) button.getData()).run();
				}

				public void widgetDefaultSelected(SelectionEvent e) {
					widgetSelected(e);
				}
			});
		}

		public void run() {
			deleteRuleCondition();
		}

		@Override
		public void setEnabled(boolean enabled) {
			super.setEnabled(enabled);
			if (button != null && !button.isDisposed()) {
				button.setEnabled(enabled);
			}
		}
	}

	/**
	 * Edits the selected condition's measure on a clone; when the measure dialog returns anything
	 * but -1 or 1, the clone is committed into the original reference and stored in
	 * applicationConfig. The tables are refreshed either way.
	 */
	private void editRuleCondition() {
		if (selectedRuleConditionConfig == null) {
			return;
		}
		MeasureReference<?> measureReference = (MeasureReference<?>) selectedRuleConditionConfig.getMeasureReference();
		if (measureReference == null)
		{
			return;
		}
		MeasureReference<?> measureReferenceClone = measureReference.clone();

		MeasurePropertiesDialog measurePropertiesDialog = new MeasurePropertiesDialog(getShell());
		int returnVal = measurePropertiesDialog.openContent(communicationManager, applicationConfig, measureReferenceClone, agentGroups);
		if (returnVal != -1 && returnVal != 1) {
			Measure<?> measureClone = measureReferenceClone.getMeasure();
			if (measureClone == null) {
				return;
			}
			// A measure that is not a time series is switched to one, with an info log line.
			if (!measureClone.isTimeSeries()) {
				Client.logInfo("adding aggregated time series to " + measureReference.getDisplayName());
				measureClone.setTimeSeries(true);
			}
			measureReference.commitNewDataObjectUntyped(measureClone);
			applicationConfig.addOrReplaceMeasure(measureReference);
			selectedRuleConditionConfig.setMeasureReference(measureReference);
		}
		conditionsTable.refresh();
		refreshConditionsTableDetails();
	}

	/**
	 * Opens the condition dialog and appends the returned condition; a cancelled dialog or a rule
	 * without a condition collection adds nothing.
	 */
	private void addRuleCondition() {
		RuleConditionConfig ruleConditionConfig = RuleConditionEditDialog.openAddRule(communicationManager, systemProfilePreferencesSet, applicationConfig, availableMetricGroups, agentGroups, profileConfig, isRealtime);
		if (ruleConditionConfig == null) {
			return;
		}
		if (ruleConfig.getRuleConditionConfigs() == null) {
			return;
		}
		ruleConfig.getRuleConditionConfigs().add(ruleConditionConfig);
		conditionsTable.refresh();
		refreshConditionsTableDetails();
	}

	/**
	 * Removes the selected condition and rebuilds the table editors.
	 */
	private void deleteRuleCondition() {
		if (ruleConfig == null) {
			return;
		}
		if (selectedRuleConditionConfig == null) {
			return;
		}
		if (ruleConfig.getRuleConditionConfigs() == null) {
			return;
		}
		ruleConfig.getRuleConditionConfigs().remove(selectedRuleConditionConfig);
		conditionsTable.refresh();
		refreshConditionsTableDetails();
	}

	/**
	 * Creates the interval Edit button and sets its initial enabled state.
	 */
	protected void createIntervalButtons(Composite parent) {
		Button[] buttons = UiUtils.createButtonBar(parent, new String[] {
				"Edit..."
		}, GridData.HORIZONTAL_ALIGN_END | GridData.GRAB_HORIZONTAL, false);

		editRuleIntervalAction = new EditRuleIntervalAction(buttons[0]);
		
		refreshIntervalButtons();
	}

	/**
	 * Enables Edit only for Custom sensitivity in an editable dialog; a rule without an interval
	 * config counts as Custom.
	 */
	private void refreshIntervalButtons()
	{
		boolean isUserDefined = false;
		
		if (ruleConfig != null)
		{
			isUserDefined = getSensitivityType(ruleConfig) == RuleIntervalConfig.SensitivityType.userdefined;
		}
		
		editRuleIntervalAction.setEnabled(isEditable && isUserDefined);
	}
	
	public class EditRuleIntervalAction extends Action {

		private Button button;

		private EditRuleIntervalAction(Button button) {
			super(button.getText());
			setImageDescriptor(ImageManager.instance().getImageDescriptor("edit.gif"));
			setId(this.getClass().getName());
			this.button = button;
			button.setImage(ImageManager.instance().getImage("edit.gif"));
			button.setData(this);
			button.addSelectionListener(new SelectionListener() {
				public void widgetSelected(SelectionEvent e) {
					Button button = (Button) e.getSource();
					((IAction) button.getData()).run();
				}

				public void widgetDefaultSelected(SelectionEvent e) {
					widgetSelected(e);
				}
			});
		}

		public void run() {
			editRuleInterval();
		}

		@Override
		public void setEnabled(boolean enabled) {
			super.setEnabled(enabled);
			if (button != null && !button.isDisposed()) {
				button.setEnabled(enabled);
			}
		}
	}
	
	/**
	 * RuleIntervalEditDialog edits the config in place; when it reports a change, the custom cache
	 * and description are refreshed so a later switch to a preset and back to Custom restores the
	 * new values.
	 */
	private void editRuleInterval() {
		
		RuleIntervalConfig selectedRuleIntervalConfig = getRuleIntervalConfig(ruleConfig);
		boolean isModified = RuleIntervalEditDialog.openModifyRule(selectedRuleIntervalConfig);
		if (isModified)
		{
			RuleIntervalConfig ruleIntervalConfig = getRuleIntervalConfig(ruleConfig);
			userDefinedDuration = ruleIntervalConfig.getMinDuration();
			userDefinedSuppression = ruleIntervalConfig.getSuppression();
			userDefinedMinNonViolatedPeriod = ruleIntervalConfig.getMinNonViolatedPeriod();
			sensitivityTextLable.setText(toSensitivityStringRepresentation(ruleConfig, getIntervalType(ruleConfig)));
		}
	}
	
	/**
	 * Same layout as the condition buttons; the three actions bind to Add, Edit and Delete.
	 */
	protected void createActionButtons(Composite parent) {
		Button[] buttons = UiUtils.createButtonBar(parent, new String[] {
				"Add...", "Edit...", "Delete"
		}, GridData.HORIZONTAL_ALIGN_END | GridData.GRAB_HORIZONTAL, false);

		addRuleActionAction = new AddRuleActionAction(buttons[0]);
		editRuleActionAction = new EditRuleActionAction(buttons[1]);
		deleteRuleActionAction = new DeleteRuleActionAction(buttons[2]);
	}

	public class EditRuleActionAction extends Action {

		private Button button;

		private EditRuleActionAction(Button button) {
			super(button.getText());
			setImageDescriptor(ImageManager.instance().getImageDescriptor("edit.gif"));
			setId(this.getClass().getName());
			this.button = button;
			button.setImage(ImageManager.instance().getImage("edit.gif"));
			button.setData(this);
			button.addSelectionListener(new SelectionListener() {
				public void widgetSelected(SelectionEvent e) {
					Button button = (Button) e.getSource();
					((IAction) button.getData()).run();
				}

				public void widgetDefaultSelected(SelectionEvent e) {
					widgetSelected(e);
				}
			});
		}

		public void run() {
			editRuleAction();
		}

		@Override
		public void setEnabled(boolean enabled) {
			super.setEnabled(enabled);
			if (button != null && !button.isDisposed()) {
				button.setEnabled(enabled);
			}
		}
	}

	public class AddRuleActionAction extends Action {

		private Button button;

		private AddRuleActionAction(Button button) {
			super(button.getText());
			setImageDescriptor(ImageManager.instance().getImageDescriptor("add.gif"));
			setId(this.getClass().getName());
			this.button = button;
			button.setImage(ImageManager.instance().getImage("add.gif"));
			button.setData(this);
			button.addSelectionListener(new SelectionListener() {
				public void widgetSelected(SelectionEvent e) {
					Button button = (Button) e.getSource();
					((IAction) button.getData()).run();
				}

				public void widgetDefaultSelected(SelectionEvent e) {
					widgetSelected(e);
				}
			});
		}

		public void run() {
			addRuleAction();
		}

		@Override
		public void setEnabled(boolean enabled) {
			super.setEnabled(enabled);
			if (button != null && !button.isDisposed()) {
				button.setEnabled(enabled);
			}
		}
	}

	public class DeleteRuleActionAction extends Action {

		private Button button;

		private DeleteRuleActionAction(Button button) {
			super(button.getText());
			setImageDescriptor(ImageManager.instance().getImageDescriptor("delete.gif"));
			setId(this.getClass().getName());
			this.button = button;
			button.setImage(ImageManager.instance().getImage("delete.gif"));
			button.setData(this);
			button.addSelectionListener(new SelectionListener() {
				public void widgetSelected(SelectionEvent e) {
					Button button = (Button) e.getSource();
					((IAction) button.getData()).run();
				}

				public void widgetDefaultSelected(SelectionEvent e) {
					widgetSelected(e);
				}
			});
		}

		public void run() {
			deleteRuleAction();
		}

		@Override
		public void setEnabled(boolean enabled) {
			super.setEnabled(enabled);
			if (button != null && !button.isDisposed()) {
				button.setEnabled(enabled);
			}
		}
	}

	/**
	 * Edits the selected action in RuleActionEditDialog; the tables are refreshed only when it
	 * reports a change.
	 */
	private void editRuleAction() {
		if (selectedRuleActionConfig == null) {
			return;
		}

		boolean isModified = RuleActionEditDialog.openModifyRule(selectedRuleActionConfig, systemProfilePreferencesSet);
		if (isModified == false) {
			return;
		}

		actionsTable.refresh();
		refreshActionsTableDetails();
	}

	/**
	 * Appends the action returned by RuleActionEditDialog; null means nothing is added.
	 */
	private void addRuleAction() {
		RuleActionConfig ruleActionConfig = RuleActionEditDialog.openAddRule(systemProfilePreferencesSet);
		if (ruleActionConfig == null) {
			return;
		}
		if (ruleConfig.getRuleActionConfigs() == null) {
			return;
		}
		ruleConfig.getRuleActionConfigs().add(ruleActionConfig);
		actionsTable.refresh();
		refreshActionsTableDetails();
	}

	/**
	 * Removes the selected action from the rule and rebuilds the table editors.
	 */
	private void deleteRuleAction() {
		if (ruleConfig == null) {
			return;
		}
		if (selectedRuleActionConfig == null) {
			return;
		}
		if (ruleConfig.getRuleActionConfigs() == null) {
			return;
		}
		ruleConfig.getRuleActionConfigs().remove(selectedRuleActionConfig);
		actionsTable.refresh();
		refreshActionsTableDetails();
	}

	/**
	 * Defaults to transaction when the rule has no interval config.
	 */
	private RuleIntervalConfig.IntervalType getIntervalType(RuleConfig ruleConfig)
	{
		RuleIntervalConfig ruleIntervalConfig = ruleConfig.getRuleIntervalConfig();
		if (ruleIntervalConfig != null) {
			return ruleIntervalConfig.getIntervalType();
		}
		return RuleIntervalConfig.IntervalType.transaction;
	}

	/**
	 * Returns a new, detached config when the rule has none, so writes to it are not kept in the
	 * rule.
	 */
	private RuleIntervalConfig getRuleIntervalConfig(RuleConfig ruleConfig)
	{
		if (ruleConfig.getRuleIntervalConfig() != null)
		{
			return ruleConfig.getRuleIntervalConfig();
		}
		return new RuleIntervalConfig();
	}

	/**
	 * Returns the first non-null action named as the logging action, or a new detached config when
	 * none exists.
	 */
	private RuleActionConfig getLoggingActionConfig(RuleConfig ruleConfig)
	{
		if (ruleConfig.getRuleActionConfigs() != null) {
			for (RuleActionConfig ruleActionConfig : ruleConfig.getRuleActionConfigs()) {
				if (ruleActionConfig == null || !ruleActionConfig.getName().equals("com.dynatrace.diagnostics.logging")) {
					continue;
				}
				return ruleActionConfig;
			}
		}
		return new RuleActionConfig();
	}

	/**
	 * A missing interval config counts as Custom.
	 */
	private RuleIntervalConfig.SensitivityType getSensitivityType(RuleConfig ruleConfig)
	{
		if (ruleConfig.getRuleIntervalConfig() != null)
		{
			RuleIntervalConfig config = ruleConfig.getRuleIntervalConfig();
			return config.getSensitivityType();
		}
		return RuleIntervalConfig.SensitivityType.userdefined;
	}
	
	/**
	 * For the transaction type, builds the description from the stored numbers. Example: Sustained
	 * (60s duration, 60s quiet period) gives "After min. 60s of threshold violation an incident is
	 * raised." plus a closing line with 60s. Custom also takes the last branch. Without an
	 * interval config or for another type it returns IntervalType.transaction.toString().
	 */
	private String toSensitivityStringRepresentation(RuleConfig ruleConfig, RuleIntervalConfig.IntervalType intervalType) {
	
		StringBuilder buf = new StringBuilder();
		if (ruleConfig.getRuleIntervalConfig() != null) {
			RuleIntervalConfig config = ruleConfig.getRuleIntervalConfig();
			switch (intervalType) {
			case transaction:
				if (config.getSensitivityType() == RuleIntervalConfig.SensitivityType.perViolation)
				{
					buf.append("Each threshold violation begins an incident. The incident ends immediately");
				}
				else if (config.getSensitivityType() == RuleIntervalConfig.SensitivityType.immediate)
				{
					buf.append("A threshold violation immediately raises an incident.");
					
					buf.append("\n");
					buf.append(TextUtils.merge("The incident is closed if for a period of {0}s no threshold violation occurs.", new Object[] {
							config.getMinNonViolatedPeriod()
					}));
				}
				else
				{
					buf.append(TextUtils.merge("After min. {0}s of threshold violation an incident is raised.", new Object[] {
							config.getMinDuration()
					}));
					
					buf.append("\n");
					buf.append(TextUtils.merge("The incident is closed if for a period of {0}s no threshold violation occurs.", new Object[] {
							config.getMinNonViolatedPeriod()
					}));
				}
				return buf.toString();
			default:
				break;
			}
		}
		return RuleIntervalConfig.IntervalType.transaction.toString();
	}
	
	/**
	 * Maps the connector to the logic combo index; a null condition or any other connector gives
	 * and.
	 */
	private int getConcatComboSelection(RuleConditionConfig ruleConditionConfig) {
		if (ruleConditionConfig == null) {
			return 0;
		}
		switch (ruleConditionConfig.getConcatenator()) {
		case and:
			return CONCAT_OPTION_AND;
		case or:
			return CONCAT_OPTION_OR;
		default:
			return CONCAT_OPTION_AND;
		}
	}

	/**
	 * Indices other than 0 and 1 leave the connector unchanged.
	 */
	private void setConcatComboSelection(RuleConditionConfig ruleConditionConfig, int index) {
		if (ruleConditionConfig == null) {
			return;
		}
		switch (index) {
		case CONCAT_OPTION_AND:
			ruleConditionConfig.setConcatenator(ConcatenatorType.and);
			break;
		case CONCAT_OPTION_OR:
			ruleConditionConfig.setConcatenator(ConcatenatorType.or);
			break;
		default:
			break;
		}
	}

	/**
	 * A null action or unmatched severity selects informational.
	 */
	private int getSeverityComboSelection(RuleActionConfig ruleActionConfig) {
		if (ruleActionConfig == null) {
			return SEVERITY_OPTION_INFORMATIONAL;
		}
		switch (ruleActionConfig.getSeverity()) {
		case informational:
			return SEVERITY_OPTION_INFORMATIONAL;
		case warning:
			return SEVERITY_OPTION_WARNING;
		case severe:
			return SEVERITY_OPTION_SEVERE;
		default:
			return SEVERITY_OPTION_INFORMATIONAL;
		}
	}

	/**
	 * An index of -1 or any other out-of-range value changes nothing.
	 */
	private void setSeverityComboSelection(RuleActionConfig ruleActionConfig, int index) {
		if (ruleActionConfig == null) {
			return;
		}
		switch (index) {
		case SEVERITY_OPTION_INFORMATIONAL:
			ruleActionConfig.setSeverity(ClientServerConstants.Severity.informational);
			break;
		case SEVERITY_OPTION_WARNING:
			ruleActionConfig.setSeverity(ClientServerConstants.Severity.warning);
			break;
		case SEVERITY_OPTION_SEVERE:
			ruleActionConfig.setSeverity(ClientServerConstants.Severity.severe);
			break;
		default:
			break;
		}
	}

	/**
	 * A null condition or unmatched type selects no threshold.
	 */
	private int getThresholdSeverityComboSelection(RuleConditionConfig ruleConditionConfig) {
		if (ruleConditionConfig == null) {
			return THRESHOLD_SEVERITY_OPTION_NOTHRESHOLD;
		}
		switch (ruleConditionConfig.getThresholdSeverity()) {
		case noThreshold:
			return THRESHOLD_SEVERITY_OPTION_NOTHRESHOLD;
		case warning:
			return THRESHOLD_SEVERITY_OPTION_WARNING;
		case severe:
			return THRESHOLD_SEVERITY_OPTION_SEVERE;
		default:
			return THRESHOLD_SEVERITY_OPTION_NOTHRESHOLD;
		}
	}

	/**
	 * Out-of-range indices leave the raise point unchanged.
	 */
	private void setRaisePointComboSelection(RuleActionConfig ruleActionConfig, int index) {
		if (ruleActionConfig == null) {
			return;
		}
		switch (index) {
		case RAISEPOINT_OPTION_BEGIN:
			ruleActionConfig.setRaisePoint(RuleActionConfig.RaisePoint.begin);
			break;
		case RAISEPOINT_OPTION_END:
			ruleActionConfig.setRaisePoint(RuleActionConfig.RaisePoint.end);
			break;
		case RAISEPOINT_OPTION_BEGINEND:
			ruleActionConfig.setRaisePoint(RuleActionConfig.RaisePoint.beginAndEnd);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Null actions are ignored on write and read as false by the getter below.
	 */
	private void setSmartAlertSelection(RuleActionConfig ruleActionConfig, boolean selected) {
		if (ruleActionConfig == null) {
			return;
		}
		ruleActionConfig.setSmartAlert(selected);
	}
	
	private boolean getSmartAlertSelection(RuleActionConfig ruleActionConfig) {
		if (ruleActionConfig == null) {
			return false;
		}
		return ruleActionConfig.isSmartAlert();
	}

	/**
	 * A null action or unmatched raise point selects begin.
	 */
	private int getRaisePointComboSelection(RuleActionConfig ruleActionConfig) {
		if (ruleActionConfig == null) {
			return RAISEPOINT_OPTION_BEGIN;
		}
		switch (ruleActionConfig.getRaisePoint()) {
		case begin:
			return RAISEPOINT_OPTION_BEGIN;
		case end:
			return RAISEPOINT_OPTION_END;
		case beginAndEnd:
			return RAISEPOINT_OPTION_BEGINEND;
		default:
			return RAISEPOINT_OPTION_BEGIN;
		}
	}

	/**
	 * Writes the threshold type for index 0 to 2; syncThresholdSeverity may override it right
	 * after.
	 */
	private void setThresholdSeverityComboSelection(RuleConditionConfig ruleConditionConfig, int index) {
		if (ruleConditionConfig == null) {
			return;
		}
		switch (index) {
		case THRESHOLD_SEVERITY_OPTION_NOTHRESHOLD:
			ruleConditionConfig.setThresholdSeverity(RuleConditionConfig.ThresholdSeverityType.noThreshold);
			break;
		case THRESHOLD_SEVERITY_OPTION_WARNING:
			ruleConditionConfig.setThresholdSeverity(RuleConditionConfig.ThresholdSeverityType.warning);
			break;
		case THRESHOLD_SEVERITY_OPTION_SEVERE:
			ruleConditionConfig.setThresholdSeverity(RuleConditionConfig.ThresholdSeverityType.severe);
			break;
		default:
			break;
		}
	}

	/**
	 * Maps the stored type to a combo index; userdefined and any unmatched type fall to Custom,
	 * index 3.
	 */
	private int getSensitivityComboSelection(RuleIntervalConfig ruleIntervalConfig) {
		if (ruleIntervalConfig == null) {
			return SENSITIVITY_OPTION_USERDEFINED;
		}
    	switch (ruleIntervalConfig.getSensitivityType()) {
		case immediate:
			return SENSITIVITY_OPTION_IMMEDIATE;
		case after60s:
			return SENSITIVITY_OPTION_AFTER_60S_VIOLATION;
		case perViolation:
			return SENSITIVITY_OPTION_PER_VIOLATION;
		default:
			return SENSITIVITY_OPTION_USERDEFINED;
		}
	}

	/**
	 * Each preset writes fixed numbers for duration, suppression and quiet period: Per Violation
	 * 0/0/0, Instant 0/0/60, Sustained 60/0/60; Custom writes the cached values.
	 */
	private void setSensitivityComboSelection(RuleIntervalConfig ruleIntervalConfig, int index) {
		if (ruleIntervalConfig == null) {
			return;
		}
		switch (index) {
		case SENSITIVITY_OPTION_PER_VIOLATION:
			ruleIntervalConfig.setSensitivityType(RuleIntervalConfig.SensitivityType.perViolation);
			ruleIntervalConfig.setMinDuration(0);
			ruleIntervalConfig.setSuppression(0);
			ruleIntervalConfig.setMinNonViolatedPeriod(0);
			break;
		case SENSITIVITY_OPTION_IMMEDIATE:
			ruleIntervalConfig.setSensitivityType(RuleIntervalConfig.SensitivityType.immediate);
			ruleIntervalConfig.setMinDuration(0);
			ruleIntervalConfig.setSuppression(0);
			ruleIntervalConfig.setMinNonViolatedPeriod(60);
			break;
		case SENSITIVITY_OPTION_AFTER_60S_VIOLATION:
			ruleIntervalConfig.setSensitivityType(RuleIntervalConfig.SensitivityType.after60s);
			ruleIntervalConfig.setMinDuration(60);
			ruleIntervalConfig.setSuppression(0);
			ruleIntervalConfig.setMinNonViolatedPeriod(60);
			break;
		case SENSITIVITY_OPTION_USERDEFINED:
			ruleIntervalConfig.setSensitivityType(RuleIntervalConfig.SensitivityType.userdefined);
			ruleIntervalConfig.setMinDuration(userDefinedDuration);
			ruleIntervalConfig.setSuppression(userDefinedSuppression);
			ruleIntervalConfig.setMinNonViolatedPeriod(userDefinedMinNonViolatedPeriod);			
			break;
		default:
			break;
		}
	}
	
	/**
	 * Matches the condition's aggregation by name. Example: avg with items [count, avg, last]
	 * returns 1; max with those items returns 3, the item count.
	 */
	private int getAggregationComboSelection(RuleConditionConfig ruleConditionConfig, CCombo combo) {
		if (ruleConditionConfig == null) {
			return combo.getItemCount();
		}
		String aggr = ruleConditionConfig.getAggregation().toString();
		for (int i = 0; i < combo.getItemCount(); i++) {
			if (combo.getItems()[i].equals(aggr)) {
				return i;
			}
		}
		return combo.getItemCount();
	}

	/**
	 * Converts the picked label back with valueOf; a bad index or unknown name is swallowed and
	 * the previous aggregation is kept.
	 */
	private void setAggregationComboSelection(RuleConditionConfig ruleConditionConfig, int index, CCombo combo) {
		if (ruleConditionConfig == null) {
			return;
		}
		try {
			ruleConditionConfig.setAggregation(AggregatorType.valueOf(combo.getItem(index)));
		} catch (Exception t) {

		}
	}

	/**
	 * Add follows isEditable alone, Edit needs a selection in an editable dialog, and Delete needs
	 * just a selection.
	 */
	private void enableConditionActions() {
		boolean isSelected = selectedRuleConditionConfig != null;
		addRuleConditionAction.setEnabled(isEditable);
		editRuleConditionAction.setEnabled(isSelected && isEditable);
		deleteRuleConditionAction.setEnabled(isSelected);
	}

	/**
	 * The logging action cannot be edited and can be deleted only while the rule holds more than
	 * one: with two logging actions the count is 2 and Delete is enabled for either.
	 */
	private void enableActionActions() {
		boolean isSelected = selectedRuleActionConfig != null;
		boolean isPredefinedAction = isSelected && selectedRuleActionConfig.getName().equals("com.dynatrace.diagnostics.logging");
		int predefinedActionsCount = 0;
		if (ruleConfig != null)
    	{
    		if (ruleConfig.getRuleActionConfigs() != null) {
    			for (RuleActionConfig ruleActionConfig : ruleConfig.getRuleActionConfigs()) {
    				if (ruleActionConfig == null || !"com.dynatrace.diagnostics.logging".equals(ruleActionConfig.getName())) {
    					continue; // count only the predefined logging actions
    				}
    				predefinedActionsCount++;
    			}
    		}
    	}

		addRuleActionAction.setEnabled(isEditable);
		editRuleActionAction.setEnabled(isSelected && isEditable && !isPredefinedAction);
		deleteRuleActionAction.setEnabled(isSelected && isEditable && (!isPredefinedAction || (isPredefinedAction && predefinedActionsCount > 1)));
	}

	protected Point getDefaultShellSize() {
		return new Point(DIALOG_INCIDENT_RULE_EDIT_WIDTH, DIALOG_INCIDENT_RULE_EDIT_HEIGHT);
	}

	protected Image getTitleImage() {
	    return ImageManager.instance().getImage("dlg/addrule.gif");
	}
	
	@Override
	protected String getTitleText() {
		return dialogTitle;
	}
	
	/**
	 * OK is accepted only after checkConditionsThresholds agrees; a No answer keeps the dialog
	 * open.
	 */
	@Override
	protected void okPressed() {
		if (!checkConditionsThresholds(ruleConfig)) {
			return;
		}
		super.okPressed();
	}

	/**
	 * Collects the display names of condition measures whose thresholds are inactive, one
	 * tab-indented line each, and asks whether to continue. Returns true when there are no such
	 * measures or on a Yes answer.
	 */
	private boolean checkConditionsThresholds(RuleConfig ruleConfig) {
		StringBuilder buf = new StringBuilder();
		for (RuleConditionConfig ruleConditionConfig : ruleConfig.getRuleConditionConfigs()) {
			if (ruleConditionConfig == null) {
				continue;
			}
			MeasureReference<?> measureReference = (MeasureReference<?>) ruleConditionConfig.getMeasureReference();
			Measure<?> measure = measureReference != null ? measureReference.getMeasure() : null;
			if (measure != null && !measure.isThresholdActive()) {
				buf.append("\t").append(measureReference.getDisplayName()).append("\n");
			}
		}
		if (buf.length() > 0) {
			return MessageDialog.openQuestion(getShell(), null, "No threshold(s) are defined for the following condition measure(s):\n" + buf.toString() + "If you continue, these condition measures will be skipped from evaluation.\nDo you want to continue?");
		}
		return true;
	}
	
	
	/**
	 * Keeps an SWT list and a parallel items list in the same order, so an index in one addresses
	 * the same entry in the other. Modify listeners get all keys after each add and successful
	 * remove; selection listeners get the selected keys on widget selection.
	 */
	private static class ListComponent<T> {
		
		private org.eclipse.swt.widgets.List list;
		private ArrayList<Item<T>> items;
		
		private List<ListComponentListener<T>> selectionListeners;
		private List<ListComponentListener<T>> modifyListeners;


		public interface ListComponentListener<T> {
			public void notifyChanged(Collection<T> selection);
		}

		/**
		 * Equality and hash use only the key, so remove can find an entry by probing with a null
		 * label.
		 */
		private static class Item<T> {
			
			private T key;
			private String label;
			

			public Item(T key, String label) {
				this.key = key;
				this.label = label;
			}

			@Override
			public int hashCode() {
				final int prime = 31;
				int result = 1;
				result = prime * result + ((key == null) ? 0 : key.hashCode());
				return result;
			}

			@SuppressWarnings("rawtypes")
			@Override
			public boolean equals(Object obj) {
				if (this == obj) return true;
				if (obj == null) return false;
				if (getClass() != obj.getClass()) return false;
				Item other = (Item) obj;
				if (key == null) {
					if (other.key != null)
						return false;
				} else if (!key.equals(other.key))
					return false;
				return true;
			}
			
		} 
		
		/**
		 * Scroll bars and multi-selection are added to whatever style is given.
		 */
		public ListComponent(Composite parent, int style) {
			list = new org.eclipse.swt.widgets.List(parent, SWT.V_SCROLL | SWT.H_SCROLL | SWT.MULTI | style);
			list.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
			items = new ArrayList<Item<T>>();
			list.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					notifySelectionChanged();
				}
			});
			selectionListeners = new ArrayList<ListComponentListener<T>>();
			modifyListeners = new ArrayList<ListComponentListener<T>>();
		}
		
		/**
		 * Passes the currently selected keys to each non-null selection listener.
		 */
		private void notifySelectionChanged() {
			Collection<T> selected = getSelected();
			for (ListComponentListener<T> listener : selectionListeners) {
				if (listener != null) {
					listener.notifyChanged(selected);
				}
			}
		}
		
		/**
		 * Passes every key, not just the selected ones, to the modify listeners.
		 */
		private void notifyModification() {
			Collection<T> selected = getAll();
			for (ListComponentListener<T> listener : modifyListeners) {
				if (listener != null) {
					listener.notifyChanged(selected);
				}
			}
		}
		
		public void addSelectionListener(ListComponentListener<T> listener) {
			selectionListeners.add(listener);
		}
		
		public void removeSelectionListener(ListComponentListener<T> listener) {
			selectionListeners.remove(listener);
		}
		
		public void addModifyListener(ListComponentListener<T> listener) {
			modifyListeners.add(listener);
		}
		
		public void removeModifyListener(ListComponentListener<T> listener) {
			modifyListeners.remove(listener);
		}
		
		/**
		 * Appends to both lists; duplicates are not checked.
		 */
		public void add(T element, String label) {
			list.add(label);
			items.add(new Item<T>(element, label));
			notifyModification();
		}
		
		/**
		 * Removes the first entry whose key equals the element from both lists at the same index;
		 * an unknown element changes nothing and sends no notification.
		 */
		public void remove(T element) {
			int idx = items.indexOf(new Item<T>(element, null));
			if (idx >= 0) {
				items.remove(idx);
				list.remove(idx);
				notifyModification();
			}
		}
		
		/**
		 * Returns a new list of the keys in display order.
		 */
		public Collection<T> getAll() {
			ArrayList<T> list = new ArrayList<T>(items.size());
			for (Item<T> item : items) {
				list.add(item.key);
			}
			return list;
		}
		
		
		/**
		 * Maps the widget's selected indices to keys through the parallel list.
		 */
		public Collection<T> getSelected() {
			int[] selectionIndices = list.getSelectionIndices();
			ArrayList<T> selection = new ArrayList<T>();
			for (int i : selectionIndices) {
				Item<T> item = items.get(i);
				selection.add(item.key);
			}
			return selection;
		}
		
		public Collection<String> getSelectedLabels() {
			int[] selectionIndices = list.getSelectionIndices();
			ArrayList<String> selection = new ArrayList<String>();
			for (int i : selectionIndices) {
				Item<T> item = items.get(i);
				selection.add(item.label);
			}
			return selection;
		}
		
		/**
		 * Empties both lists without notifying listeners.
		 */
		public void clear() {
			list.removeAll();
			items.clear();
		}
		
		public org.eclipse.swt.widgets.List getList() {
			return list;
		}
	}
	
	/**
	 * Defaults for the email action, used until the server's plugin definitions replace them;
	 * PROPERTY_TO is also the key read and written for the recipients.
	 */
	private interface EmailNotificationConstants {
		static final String PLUGIN_ID = "Email Notification Plug-In";
		static final String KEY = "com.dynatrace.diagnostics.plugins.EmailNotification";
		static final String ROLE_KEY = "com.dynatrace.diagnostics.plugins.EmailNotificationAction";
		static final String TYPE = "Email Notification Plug-In";
		static final String SOURCE_BUNDLE_NAME = "com.dynatrace.diagnostics.samples.EmailNotification";
		static final String ROLE_SOURCE_BUNDLE_NAME = "com.dynatrace.diagnostics.samples.EmailNotification";
		
		static final String PROPERTY_HOST = "smtpHost";
		static final String PROPERTY_PORT = "smtpPort";
		static final String PROPERTY_USER = "smtpUser";
		static final String PROPERTY_PASSWORD = "smtpPassword";
		static final String PROPERTY_FROM = "from";
		static final String PROPERTY_TO = "to";
		static final String PROPERTY_CC = "cc";
		static final String PROPERTY_BCC = "bcc";
		static final String PROPERTY_BOUNCE = "bounce";
		static final String PROPERTY_SUBJECT_PREFIX = "subjectPrefix";
		
		static final String PROPERTY_TYPE_STRING = "string";
		static final String PROPERTY_TYPE_LONG = "long";
		static final String PROPERTY_TYPE_PASSWORD = "password";
		
		static final String PROPERTY_SUBJECT_PREFIX_VALUE = "[dynaTrace]";
		static final String PROPERTY_HOST_VALUE = "localhost";
		static final String PROPERTY_PORT_VALUE = "25";

	}
	
	/**
	 * Property keys and values for the storage action; the recording option value is also what
	 * initCommonTabSettings compares against.
	 */
	private interface PurePathStorageContants {
		static final String PROPERTY_RECORDING_OPTION = "sessionRecordingOption";
		static final String PROPERTY_LOCK_SESSION = "locksession";
		
		static final String PROPERTY_TYPE_LIST = "list";
		static final String PROPERTY_TYPE_BOOLEAN = "boolean";
		static final String PROPERTY_TYPE_BOOLEAN_VALUE_TRUE = "true";

		static final String PROPERTY_RECORDING_OPTION_VIOLATED_PP = "VIOLATEDPATHS_TIMESERIES";
	}
}
