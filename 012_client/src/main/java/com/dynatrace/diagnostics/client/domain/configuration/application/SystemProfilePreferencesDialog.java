/*
 * Edits one system profile in a modal dialog whose left-hand expand bar has one item for the
 * profile and one item per agent group. Each link in an item is bound to a configuration component
 * that fills the right side when the link is selected. openContent stores the input configs and
 * the start mode and then calls open(); createMenuBar uses the components and links that
 * fillMenuBar assigns, so fillMenuBar must have run before its switch. The profile item and the
 * agent group items share expandItemMap, allAgentGroupConfigComponents and
 * sensorGroupChangeListeners. The add, copy, paste and delete actions, together with the agent
 * group notifications, keep these three structures in step with the expand bar. Sensor group
 * changes are synced into their ruleset and then forwarded to each agent group's sensor placement
 * and sensor runtime components.
 */
package com.dynatrace.diagnostics.client.domain.configuration.application;

import com.dynatrace.diagnostics.client.Client;
import com.dynatrace.diagnostics.client.communication.CommunicationManagerInterface;
import com.dynatrace.diagnostics.client.communication.SystemProfilePreferencesSet;
import com.dynatrace.diagnostics.client.components.DynamicLabel;
import com.dynatrace.diagnostics.client.components.DynamicManagementLabel;
import com.dynatrace.diagnostics.client.core.actions.CopyAction;
import com.dynatrace.diagnostics.client.core.actions.PasteAction;
import com.dynatrace.diagnostics.client.core.base.CopyDataAdapter;
import com.dynatrace.diagnostics.client.core.base.PasteDataAdapter;
import com.dynatrace.diagnostics.client.domain.configuration.ExpandBarConfigurationDialog;
import com.dynatrace.diagnostics.client.domain.configuration.application.measure.MeasureEditorComponent;
import com.dynatrace.diagnostics.client.domain.configuration.tier.AgentGroupConfigurationComponent;
import com.dynatrace.diagnostics.client.domain.configuration.tier.AgentInstancesConfigurationComponent;
import com.dynatrace.diagnostics.client.domain.configuration.tier.ClassBrowserStatus;
import com.dynatrace.diagnostics.client.domain.configuration.tier.SensorPlacementConfigurationComponent;
import com.dynatrace.diagnostics.client.domain.configuration.tier.SensorRuntimeConfigurationComponent;
import com.dynatrace.diagnostics.core.realtime.measures.MetricGroupReference;
import com.dynatrace.diagnostics.global.AgentGroupConfig;
import com.dynatrace.diagnostics.global.AgentGroupReference;
import com.dynatrace.diagnostics.global.AgentMappingContainer;
import com.dynatrace.diagnostics.global.AgentMappingReference;
import com.dynatrace.diagnostics.global.AgentSettingsConfig;
import com.dynatrace.diagnostics.global.ClientServerConstants;
import com.dynatrace.diagnostics.global.CoreApplicationProfileConfig;
import com.dynatrace.diagnostics.portlets.dnd.AgentGroupTransfer;
import com.dynatrace.diagnostics.ruleset.Sensor;
import com.dynatrace.diagnostics.ruleset.SensorGroupConfig;
import com.dynatrace.diagnostics.sdk.core.ReferenceObjectInterface;
import com.dynatrace.diagnostics.sdk.dashboard.copypaste.ClipboardAccessor;
import com.dynatrace.diagnostics.sdk.dashboard.copypaste.ClipboardFeeder;
import com.dynatrace.diagnostics.sdk.resources.images.ImageManager;
import com.dynatrace.diagnostics.sdk.security.Permission;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.sdk.sessions.SessionType;
import com.dynatrace.diagnostics.sdk.ui.actions.AbstractAction;
import com.dynatrace.diagnostics.sdk.ui.utils.SystemSecureAction;
import com.dynatrace.diagnostics.sdk.ui.utils.TextUtils;
import com.dynatrace.diagnostics.server.shared.ApplicationConfig;
import com.dynatrace.diagnostics.server.shared.ApplicationProfileConfig;
import com.dynatrace.diagnostics.server.shared.LicenseResult;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.ExpandBar;
import org.eclipse.swt.widgets.ExpandItem;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Provides a SystemProfile Preferences dialog.
 * 
 *  This dialog contains a Menu in the upper Part.
 *  The Menu represents an Hierarchical Structure of SystemProfile and AgentGroups.
 *  Based on the selected Menu Items, the Contents (Configuration Components) on 
 *  the right side of the dialog will be replaced. 
 * 
 */
public class SystemProfilePreferencesDialog extends ExpandBarConfigurationDialog implements SensorGroupEventListener, ClientServerConstants.HasTechnologyType {
	private static final Logger logger = Logger.getLogger(SystemProfilePreferencesDialog.class.getName());

	/**
	 * Holds the current Session Reference.
	 */
	private SessionReference sessionReference;
	private CommunicationManagerInterface communicationManager;
	private SystemProfilePreferencesSet systemProfilePreferencesSet;
	private ApplicationConfig applicationConfig;
	private ApplicationProfileConfig profileConfig;
	private SensorGroupConfig sensorGroupConfig;
	private AgentGroupReference agentGroup; // the AgentGroup of the selected Component
	/**
	 * Filled by createAgentGroupMenuItem with the sensor placement and sensor runtime component of
	 * each agent group item it builds. The three notifySensorGroup methods forward to every entry
	 * in insertion order.
	 */
	private Collection<SensorGroupEventListener> sensorGroupChangeListeners;
	
	/**
	 * Set only by openContent when the mode is newSystem. It selects the "Create new System
	 * Profile" title text and is handed to the general component through setNewMode.
	 */
	private boolean isNewSystemMode = false;  // indicating, if we should display the "new SystemProfile" mode
	/**
	 * Compared by identity in fillMenuBar, so only the exact reference object passed to
	 * openContent starts in new mode.
	 */
	private AgentGroupReference newAgentGroupReference; // the new AgentGroup in "new AgentGroup" mode
	
	/**
	 * Both flags default to true and are replaced on each openContent call. Every component
	 * constructor in this dialog receives them.
	 */
	private boolean isEditable = true;
	private boolean permissionGranted = true;
	
	/**
	 * Turned on by openContent for the newSystem, system and incidentrules modes. fillMenuBar
	 * applies it to the profile item, so other modes open with that item collapsed.
	 */
	private boolean isApplicationExpanded = false;
	
	// ---------------------------------------------------- Menu Navigation elements --------------------------------- //
	private ExpandItem systemProfileExpandItem;

	// SystemProfile Menu Items
	private DynamicLabel applicationGeneralLink;
	/**
	 * Each of these links stays null when its feature is not licensed or not supported for the
	 * session type. createMenuBar then falls back to the General link.
	 */
	private DynamicLabel transactionsLink;
	private DynamicLabel incidentRulesLink;
	private DynamicLabel sensorGroupsLink;
	private DynamicLabel tasksLink;
	private DynamicLabel scheduleTemplatesLink;
	private DynamicLabel measureEditorLink;
	private DynamicLabel monitorsLink;

	// AgentGroup Menu Items
	private DynamicLabel agentSettingsLink;

	/**
	 * Created once in the constructor by createActions. Add and paste go on the toolbar, while
	 * delete and copy are reached through the management label of each agent group item.
	 */
	private SystemSecureAction addAgentGroupAction;
	private SystemSecureAction deleteAgentGroupAction;

	private SystemSecureAction copyAgentGroupAction;
	private SystemSecureAction pasteAgentGroupAction;

	// ---------------------------------------------------- Configuration Elements --------------------------------- //
	private ApplicationConfigurationComponent applicationConfigComponent;
	private MeasureEditorComponent measureEditorComponent;
	private TransactionsConfigurationComponent transactionsConfigurationComponent;
	private IncidentsConfigurationComponent incidentRulesConfigurationComponent;
	private SensorGroupsConfigurationComponent sensorGroupsConfigurationComponent;
	/**
	 * Holds only the component of the agent group the dialog was opened for, or the component of
	 * the most recently added group. The agentgroup mode in createMenuBar shows this component.
	 */
	private AgentGroupConfigurationComponent agentGroupConfigComponent;
	private TaskConfigurationComponent taskConfigurationComponent;
	private ScheduleTemplatesConfigurationComponent scheduleTemplatesConfigurationComponent;
	private TaskConfigurationComponent monitorConfigurationComponent;
	/**
	 * Holds one component per agent group item built in this dialog. validateAllComponents checks
	 * each one, and notifySystemProfileUpdated takes each one out of new mode.
	 */
	private ArrayList<AgentGroupConfigurationComponent> allAgentGroupConfigComponents;

	private Collection<String> invalidApplicationNames; // used to validate
														// name in
														// ApplicationConfigurationComponent
	private Collection<String> invalidSystemIds; // used to validate
													// SystemID in
													// ApplicationConfigurationComponent
	
	private ConfigurationMode configurationMode = ConfigurationMode.system;

	/**
	 * openContent rewrites newSystem to system and newAgentgroup to agentgroup. configuration has
	 * no case in createMenuBar and ends in the default branch, which shows the General component.
	 */
	public enum ConfigurationMode { 
		system, 
		newSystem, 
		configuration, 
		measure,
		agentgroup, 
		newAgentgroup, 
		tasks, 
		monitors,
		sensorgroupMethods,
		schedules,
		incidentrules
	}

	/**
	 * Read once in fillMenuBar and shared by the profile measure editor, the transaction and
	 * incident components and every per-group measure editor.
	 */
	private Collection<MetricGroupReference> localMetricGroups; // all Metric Groups used in the System Profile
	
	/**
	 * The anonymous actions in createActions pass this field as the owning dialog; inside them,
	 * `this` would refer to the action.
	 */
	private SystemProfilePreferencesDialog self = null;  // needed for passing 'this' 

	/**
	 * Set by handleSpecialSourceLink just before it runs the delete or copy action.
	 * AgentGroupCopySupport and the delete action read it at run time.
	 */
	private AgentGroupReference selectedAgentGroup = null; // needed for Delete/Copy AgentGroup

	/**
	 * Maps each {@link AgentGroupReference} to its {@link ExpandItem}
	 * in the menu expand bar.
	 */
	private Map<AgentGroupReference, ExpandItem> expandItemMap = new HashMap<AgentGroupReference, ExpandItem>();
	
	/**
	 * Filled through addCustomData before the dialog opens. fillMenuBar reads only the
	 * "addedclasses" key and hands that value to the sensor groups component.
	 */
	private Map<String, Object> customData = new HashMap<String, Object>();
	// set once the Apply button was pressed
	private boolean applyWasPressed = false; 
	
	// Constants
	private static final String CONTEXT_KEY = "context";
	/**
	 * Each menu link's control stores its owning ExpandItem under CONTEXT_KEY and a header pattern
	 * with a {0} placeholder under HEADER_KEY. updateTitleMessage combines the two.
	 */
	private static final String HEADER_KEY = "header";
    /**
     * Stays true when there is no session, and is false for any session type other than live. It
     * is passed to the transaction and incident components.
     */
    private boolean isRealtime = true;

	/**
	 * Create the dialog
	 * 
	 * @param parentShell
	 * @param sessionReference
	 * @param communicationManager
	 * @param systemProfilePreferencesSet
	 */
	public SystemProfilePreferencesDialog(Shell parentShell, SessionReference sessionReference, CommunicationManagerInterface communicationManager, SystemProfilePreferencesSet systemProfilePreferencesSet) {
		// The dialog is application modal and can be resized.
		super(parentShell, SWT.APPLICATION_MODAL | SWT.RESIZE);
		
		self = this;
		
		sensorGroupChangeListeners = new ArrayList<SensorGroupEventListener>();
		this.sessionReference = sessionReference;
		this.communicationManager = communicationManager;
		this.systemProfilePreferencesSet = systemProfilePreferencesSet;
		
		// Without a session, isRealtime keeps its default value of true.
		if(sessionReference != null){
			this.isRealtime = sessionReference.getType() == SessionType.live;
		}

		// createActions runs here so the actions exist before createMenuBar puts add and paste on
		// the toolbar and before the agent group items attach delete and copy. createActions calls
		// sessionReference.getType(), so the constructor needs a non-null session.
		createActions();
	}

	/* (non-Javadoc)
	 * @see com.dynatrace.diagnostics.client.domain.configuration.ExpandBarConfigurationDialog#getTitleText()
	 */
	@Override
	protected String getTitleText() {
		return "System Profile Preferences";
	}
	
	/* (non-Javadoc)
	 * @see com.dynatrace.diagnostics.client.domain.configuration.ExpandBarConfigurationDialog#getTitleImage()
	 */
	protected Image getTitleImage() {
		return ImageManager.instance().getImage("dlg/appheader.gif");
	}
	
	/* (non-Javadoc)
	 * @see com.dynatrace.diagnostics.client.domain.configuration.ExpandBarConfigurationDialog#getDefaultShellSize()
	 */
	protected Point getDefaultShellSize() {
		return new Point(1020, 600);
	}
	
	/**
	 * @see ExpandBarConfigurationDialog#selectLabel(DynamicLabel)
	 * 
	 * @param sourceLink to select
	 */
	@Override
	protected void selectLabel(DynamicLabel sourceLink) {
		// The header message depends on which link is current, so it is rebuilt after the base
		// class has changed the selection. A null link leaves the message unchanged.
		super.selectLabel(sourceLink);
		if (sourceLink != null) {
			updateTitleMessage();
		}
	}

	/**
	 * Keeps the profile item's label and the dialog title in step with a new profile name.
	 */
	public void systemProfileNameChanged(String newName) {
		systemProfileExpandItem.setText(newName);
		updateTitleMessage();
	}

	/**
	 * Renames an agent group's item. The entry is removed from expandItemMap before any key field
	 * changes and is put back afterwards, so the map always holds the reference in its renamed
	 * state. A null reference is ignored.
	 */
	public void agentGroupNameChanged(AgentGroupReference agentGroup, String newName) {
		if (agentGroup == null) {
			return;
		}

		// A direct lookup can miss when the caller holds a different reference object, so the loop
		// below falls back to matching on the runtime ID.
		ExpandItem agentGroupItem = expandItemMap.get(agentGroup);
		if (agentGroupItem == null) {
			// search for AgentGroupReference in Map by RuntimeID
			Set<Map.Entry<AgentGroupReference, ExpandItem>> entrySet = expandItemMap.entrySet();
			Iterator<Map.Entry<AgentGroupReference, ExpandItem>> entryIterator = entrySet.iterator();
			AgentGroupReference curAgentGroup = null;
			while (entryIterator.hasNext()) {
				Map.Entry<AgentGroupReference, ExpandItem> curEntry = entryIterator.next();
				if (curEntry != null && curEntry.getKey() != null && curEntry.getKey().getRuntimeId() == agentGroup.getRuntimeId()) {
					agentGroupItem = curEntry.getValue(); // the matching ExpandItem
					// keep the AgentGroupReference used in the Map and update it below
					// with the data from the given Reference
					curAgentGroup = curEntry.getKey();
					// Removing through the iterator is the only way to drop the entry while the
					// entry set is being iterated without a ConcurrentModificationException.
					entryIterator.remove(); // remove the old Entry, it will be replaced by a new entry below
				}
			}
	
			// When no entry matches, the map's keys are logged and no label or title changes.
			if (agentGroupItem == null || curAgentGroup == null) {
				Logger.getLogger(this.getClass().getName()).warning("Unable to find AgentGroup " + agentGroup + " in expandItemMap.");
				Logger.getLogger(this.getClass().getName()).warning("expandItemMap contains:");
				for (AgentGroupReference cur : expandItemMap.keySet()) {
					Logger.getLogger(this.getClass().getName()).warning("    #" + cur.getKeyId() + "#");
				}
				return;
			} else {
				// copy Key ID, RuntimeId and Revision from the given AgentGroupReference
				curAgentGroup.setKeyId(agentGroup.getKeyId());
				// The map's own reference object takes the key ID, runtime ID and revision of the
				// given one. Code that already holds that object, such as the item's data,
				// therefore sees the new values, and the object is then re-inserted because its
				// fields changed.
				curAgentGroup.setRuntimeId(agentGroup.getRuntimeId());
				curAgentGroup.setRevision(agentGroup.getRevision());
	
				// and set new key entry in the map for new AgentGroup
				expandItemMap.put(curAgentGroup, agentGroupItem);
	
				agentGroupItem.setText(newName);
				updateTitleMessage();
				return;
			}
		}

		// put a new entry for renamed AgentGroupReference
		expandItemMap.remove(agentGroup); // removing old entry
		
		// The name is stored as the reference's key ID. updateTitleMessage and the item text both
		// show that key ID.
		agentGroup.setKeyId(newName); // set the modified Name in the AgentGroup
		
		expandItemMap.put(agentGroup, agentGroupItem);
		agentGroupItem.setText(newName);
		updateTitleMessage();
	}

	@Override
	public byte getTechnologyType() {
		// Reads the technology types from the config stored by openContent, so it fails if called
		// before openContent or after close.
		return applicationConfig.getTechnologyTypes(); 
	}
	
	/* (non-Javadoc)
	 * @see com.dynatrace.diagnostics.client.domain.configuration.ExpandBarConfigurationDialog#handleHelpRequested()
	 */
	@Override
	protected void handleHelpRequested() {
		// Only the general, transactions and incidents components get the first chance to handle
		// help. If one of them returns false, or another component is showing, the base dialog
		// handles the request.
		if ((currentConfigContent == applicationConfigComponent) || 
		    (currentConfigContent == transactionsConfigurationComponent) ||
		    (currentConfigContent == incidentRulesConfigurationComponent)) {
			if (currentConfigContent.handleHelpRequested()) {
				// handled
				return;
			}
		}
		
		// not handled, pass it to parent
		super.handleHelpRequested();
	}
	
	/* (non-Javadoc)
	 * @see com.dynatrace.diagnostics.client.domain.configuration.ExpandBarConfigurationDialog#createMenuBar(org.eclipse.swt.widgets.Composite)
	 */
	@Override
	protected void createMenuBar(Composite parent) {
		// The base menu bar is built first. The composite added after it holds a toolbar with the
		// add and paste agent group actions inside an etched group.
		super.createMenuBar(parent);
		
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout(1, false);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		layout.marginLeft = 5;
		composite.setLayout(layout);
		composite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		Group group = new Group(composite, SWT.SHADOW_ETCHED_IN);

		layout = new GridLayout(1, false);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		group.setLayout(layout);
		group.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		ToolBarManager toolBarManager = new ToolBarManager(8520192);
		ActionContributionItem addAgentAction = new ActionContributionItem(addAgentGroupAction);
		// MODE_FORCE_TEXT shows the action's text next to its image instead of the image alone.
		addAgentAction.setMode(ActionContributionItem.MODE_FORCE_TEXT);
		toolBarManager.add(addAgentAction);
		ActionContributionItem pasteAgentaction = new ActionContributionItem(pasteAgentGroupAction);
		pasteAgentaction.setMode(ActionContributionItem.MODE_FORCE_TEXT);
		toolBarManager.add(pasteAgentaction);
		toolBarManager.createControl(group);

		// ExpandBar can't be created here, because it was already created from Parent Class,
        // we can create only Items
		
		// set configuration content, based on selected configuration mode and link
		switch (configurationMode) {
			// Each mode picks the component and link that fillMenuBar assigned to the fields.
			// newSystem and newAgentgroup never reach this switch because openContent has already
			// rewritten them, and configuration lands in default.
			case system: 
				currentConfigContent = applicationConfigComponent;
				currentSelectedLink = applicationGeneralLink;
				break;
			case tasks:
				currentConfigContent = taskConfigurationComponent;
				currentSelectedLink = tasksLink;
				break;
			case schedules:
				currentConfigContent = scheduleTemplatesConfigurationComponent;
				currentSelectedLink = scheduleTemplatesLink;
				break;			
			case measure:
				currentConfigContent = measureEditorComponent;
				currentSelectedLink = measureEditorLink;
				break;
			case monitors:
				currentConfigContent = monitorConfigurationComponent;
				currentSelectedLink = monitorsLink;
				break;
			case agentgroup:
				currentConfigContent = agentGroupConfigComponent;
				currentSelectedLink = agentSettingsLink;
				break;
			case incidentrules:
				currentConfigContent = incidentRulesConfigurationComponent;
				currentSelectedLink = incidentRulesLink;
				break;
			case sensorgroupMethods:
				currentConfigContent = sensorGroupsConfigurationComponent;
				currentSelectedLink = sensorGroupsLink;
				break;
			default:
				currentConfigContent = applicationConfigComponent;
				currentSelectedLink = applicationGeneralLink;
				break;
		}
		// A component or link is null when its feature was not built, for example schedules or
		// incidents without a license, or agentgroup when no item matched this.agentGroup. In that
		// case the General component of the profile is shown.
		if (currentConfigContent == null || currentSelectedLink == null) {
			// for any invalid situation, display the General Component
			currentConfigContent = applicationConfigComponent;
			currentSelectedLink = applicationGeneralLink;
		}

		// update the own custom title message
		updateTitleMessage();
	}

	/**
	 * Sets the title from the profile name, then builds the header message from the current link.
	 * For example, the Measures link with the pattern "Measures for {0}" in a profile named Shop
	 * gives "Measures for Shop". currentSelectedLink must be non-null here, because its control is
	 * read without a check.
	 */
	private void updateTitleMessage() {
		String titleMessage;
		if (isNewSystemMode) { 
			// create, the application name input can be direct used
			titleMessage =  TextUtils.merge("Create new System Profile {0}", new Object[] { applicationConfig.getName() });
		} else { 
			// system edit
			titleMessage =  TextUtils.merge("System Profile ({0})", new Object[] { applicationConfig.getName() });
		}
		setTitle(titleMessage);

		DynamicLabel label = currentSelectedLink;
		// A disposed control can no longer return its data, so the header message is left as it
		// is.
		if (label.getControl().isDisposed()) {
			return;
		}
		Object header = label.getControl().getData(HEADER_KEY);
		Object context = label.getControl().getData(CONTEXT_KEY);

		String contextName = "";
		// The title has already been set at this point; only the header message is skipped when
		// the data is missing.
		if ((header == null) || (context == null)) {
			// we should always have a header and context, but if not, report it
			logger.warning("No data for Label " + label);
			return;
		} else {
			// CONTEXT_KEY stores the owning ExpandItem. Its data is the ApplicationConfig for
			// profile links (set in fillMenuBar) or the AgentGroupReference for group links (set
			// in createAgentGroupMenuItem).
			context = ((ExpandItem) context).getData();
			if (context instanceof ApplicationConfig) {
				contextName = ((ApplicationConfig) context).getName();
			} else if (context instanceof AgentGroupReference) {
				contextName = ((AgentGroupReference) context).getKeyId();
			} else {
				// For an unknown context type, contextName stays empty, so the pattern is filled
				// with an empty name.
				logger.warning("Unkown Context " + context + " for Label " + label);
			}
			String headerMessage = TextUtils.merge((String) header, new Object[] { contextName });
			setMessage(headerMessage);
		}
	}

	/**
	 * Create all the Components and Add Items to the Menu ExpandBar
	 */
	@Override
	protected void fillMenuBar(ExpandBar expandBar) {
		// When no license result is available, every feature is shown, except that sensor groups
		// remain hidden for server sessions.
		boolean isIncidentSupported = true;
		boolean isSensorGroupsSupported = sessionReference.getType() != SessionType.server;
		boolean isTransactionsSupported = true;
		boolean isSchedulingSupported = true;

		// evaluate license status
		LicenseResult licenseStatus = communicationManager.getLicenseStatus();
		if (licenseStatus != null) {
			isIncidentSupported = licenseStatus.isAlertingIncidentsSupported();
			isSensorGroupsSupported = licenseStatus.isCustomSensorsSupported() && sessionReference.getType() != SessionType.server;
			isTransactionsSupported = licenseStatus.isBtmSupported();
			isSchedulingSupported = licenseStatus.isScheduledReportingAndDumpsSupported();
		}

		// now, we have to fill the ExpandBar in dialog tab menuItem
		localMetricGroups = applicationConfig.getMetricGroupFactory().getAllMetricGroups();

		// Create General Application Profile Config Component
		applicationConfigComponent = new ApplicationConfigurationComponent(this, isEditable, permissionGranted, licenseStatus);
		// The invalid names and system IDs come from setInvalidApplicationData, which must be
		// called before open; otherwise the component receives null for both.
		applicationConfigComponent.setApplicationConfig(sessionReference, applicationConfig, communicationManager, systemProfilePreferencesSet);
		applicationConfigComponent.setInvalidData(invalidApplicationNames, invalidSystemIds);
		applicationConfigComponent.setNewMode(isNewSystemMode);

		// Index 0 puts the profile item above the agent group items, which are appended after it.
		systemProfileExpandItem = new ExpandItem(expandBar, 0, 0);
		Composite applicationComposite = createMenuBarComposite(expandBar);

		// SystemProfile General Menu Item
		Label applicationGeneralLabel = new Label(applicationComposite, SWT.NONE);
		applicationGeneralLabel.setImage(ImageManager.instance().getImage("dlg/app.gif"));
		// createDynamicLabel binds the link to its component. Selecting the link later shows that
		// component in the content area.
		applicationGeneralLink = createDynamicLabel(applicationComposite, "General", applicationConfigComponent);
		
		// updateTitleMessage consumes the context and header set here. Each profile link below
		// sets the same pair, with its own pattern.
		applicationGeneralLink.getControl().setData(CONTEXT_KEY, systemProfileExpandItem);
		applicationGeneralLink.getControl().setData(HEADER_KEY, "General settings for {0}");
		
		// SystemProfile Sensors Menu Item
		if (isSensorGroupsSupported) {
			// The sensor groups component and its link exist only when this block runs; otherwise
			// the sensorgroupMethods mode falls back to General.
			sensorGroupsConfigurationComponent = new SensorGroupsConfigurationComponent(this, isEditable, permissionGranted, licenseStatus);
			sensorGroupsConfigurationComponent.setApplicationConfigData(applicationConfig, communicationManager);
			sensorGroupsConfigurationComponent.setSensorGroupConfig(sensorGroupConfig);
			// If no "addedclasses" entry was added through addCustomData, the component receives
			// null.
			sensorGroupsConfigurationComponent.setExternalAddedClasses(customData.get("addedclasses"));

			Label profileSensorGroupsLabel = new Label(applicationComposite, SWT.NONE);
			profileSensorGroupsLabel.setImage(ImageManager.instance().getImage("dlg/methods.gif"));
			// Create Link with Configuration Content
			sensorGroupsLink = new DynamicLabel(applicationComposite, SWT.NONE);
			createDynamicLabel(sensorGroupsLink, "Sensors", sensorGroupsConfigurationComponent);
			
			sensorGroupsLink.getControl().setData(CONTEXT_KEY, systemProfileExpandItem);
			sensorGroupsLink.getControl().setData(HEADER_KEY, "Sensors for {0}");
		}

		// SystemProfile Measures
		measureEditorComponent = new MeasureEditorComponent(this, communicationManager, systemProfilePreferencesSet, true, permissionGranted, 
                                                            sessionReference);		
		// This profile-level measure editor has no active agent group. The per-group editors built
		// in createAgentGroupMenuItem are scoped to one group each.
		measureEditorComponent.setApplicationConfigData(applicationConfig, profileConfig);
		measureEditorComponent.setAvailableMetricGroups(localMetricGroups);
		measureEditorComponent.setAgentGroups(applicationConfig.getAgentGroups());

		Label profileMeasuresLabel = new Label(applicationComposite, SWT.NONE);
		profileMeasuresLabel.setImage(ImageManager.instance().getImage("dlg/measures.gif"));
		measureEditorLink = createDynamicLabel(applicationComposite, "Measures", measureEditorComponent);
				
		measureEditorLink.getControl().setData(CONTEXT_KEY, systemProfileExpandItem);
		measureEditorLink.getControl().setData(HEADER_KEY, "Measures for {0}");



		// SystemProfile Transactions Menu Item
		if (isTransactionsSupported) {
			// Server sessions skip the permission check and keep transaction editing allowed.
			boolean hasTransactionPermission = true;
			if (sessionReference.getType() != SessionType.server) {
				// Transactions configuration permission
				hasTransactionPermission = communicationManager.hasSystemPermission(sessionReference, 
						new Permission[] { Permission.WriteTransactionConfig });
			}
			// The transactions component is editable only when the dialog-wide permission and the
			// transaction permission are both granted.
			transactionsConfigurationComponent = new TransactionsConfigurationComponent(this, communicationManager, 
						systemProfilePreferencesSet, true, permissionGranted && hasTransactionPermission, licenseStatus, isRealtime);
			transactionsConfigurationComponent.setApplicationConfigData(applicationConfig, profileConfig);
			transactionsConfigurationComponent.setAvailableMetricGroups(localMetricGroups);
			transactionsConfigurationComponent.setAgentGroupConfigs(applicationConfig.getAgentGroups());

			Label profileTransactionsLabel = new Label(applicationComposite, SWT.NONE);
			profileTransactionsLabel.setImage(ImageManager.instance().getImage("dlg/transactions.gif"));
			transactionsLink = new DynamicLabel(applicationComposite, SWT.NONE);
			createDynamicLabel(transactionsLink, "Business Transactions", transactionsConfigurationComponent);

			transactionsLink.getControl().setData(CONTEXT_KEY, systemProfileExpandItem);
			transactionsLink.getControl().setData(HEADER_KEY, "Business Transactions for {0}");
		}

		// The schedules link and component are built only when scheduled reporting is licensed.
		if (isSchedulingSupported) {
			// Schedules Template
			scheduleTemplatesConfigurationComponent = new ScheduleTemplatesConfigurationComponent(this, isEditable, permissionGranted);
			scheduleTemplatesConfigurationComponent.setApplicationConfigData(sessionReference, applicationConfig, communicationManager);
			
			Label schedulesLabel = new Label(applicationComposite, SWT.NONE);
			schedulesLabel.setImage(ImageManager.instance().getImage("dlg/scheduler.gif"));
			scheduleTemplatesLink = new DynamicLabel(applicationComposite, SWT.NONE);
			createDynamicLabel(scheduleTemplatesLink, "Schedules", scheduleTemplatesConfigurationComponent);
			
			scheduleTemplatesLink.getControl().setData(CONTEXT_KEY, systemProfileExpandItem);
			scheduleTemplatesLink.getControl().setData(HEADER_KEY, "Schedules for {0}");
		}

		// One permission check covers both tasks and monitors; server sessions skip it and keep
		// true.
		boolean hasTasksMonitorsPermission = true;
		if (sessionReference.getType() != SessionType.server) {
			// Tasks and Monitors permission
			hasTasksMonitorsPermission = communicationManager.hasSystemPermission(sessionReference, new Permission[] { Permission.WriteTasksMonitors });
		}
		
		// Tasks
		taskConfigurationComponent = new TaskConfigurationComponent(this, isEditable, permissionGranted && hasTasksMonitorsPermission, true);
		// Tasks and monitors are both TaskConfigurationComponent instances; only the last
		// constructor argument differs, true here and false for monitors.
		taskConfigurationComponent.setApplicationConfigData(sessionReference, applicationConfig, communicationManager, systemProfilePreferencesSet);
		Label taskSchedulerLabel = new Label(applicationComposite, SWT.NONE);
		taskSchedulerLabel.setImage(ImageManager.instance().getImage("dlg/tasks.gif"));

		tasksLink = new DynamicLabel(applicationComposite, SWT.NONE);
		createDynamicLabel(tasksLink, "Tasks", taskConfigurationComponent);
		tasksLink.getControl().setData(CONTEXT_KEY, systemProfileExpandItem);
		tasksLink.getControl().setData(HEADER_KEY, "Tasks for {0}");
		
		// Monitors
		monitorConfigurationComponent = new TaskConfigurationComponent(this, isEditable, permissionGranted && hasTasksMonitorsPermission, false);
		monitorConfigurationComponent.setApplicationConfigData(sessionReference, applicationConfig, communicationManager, systemProfilePreferencesSet);
		Label monitorsLabel = new Label(applicationComposite, SWT.NONE);
		monitorsLabel.setImage(ImageManager.instance().getImage("dlg/monitor.gif"));

		monitorsLink = new DynamicLabel(applicationComposite, SWT.NONE);
		createDynamicLabel(monitorsLink, "Monitors", monitorConfigurationComponent);
		monitorsLink.getControl().setData(CONTEXT_KEY, systemProfileExpandItem);
		monitorsLink.getControl().setData(HEADER_KEY, "Monitors for {0}");


		// SystemProfile Incidents Menu Item
		if (isIncidentSupported) {
			// The incidents component is built only when alerting incidents are licensed. It
			// receives isRealtime like the transactions component.
			incidentRulesConfigurationComponent = new IncidentsConfigurationComponent(this, isEditable, permissionGranted,
					licenseStatus, isRealtime);
			incidentRulesConfigurationComponent.setApplicationConfigData(applicationConfig, profileConfig,
					communicationManager, systemProfilePreferencesSet);
			incidentRulesConfigurationComponent.setAvailableMetricGroups(localMetricGroups);
			incidentRulesConfigurationComponent.setAgentGroups(applicationConfig.getAgentGroups());

			Label profileIncidentsLabel = new Label(applicationComposite, SWT.NONE);
			profileIncidentsLabel.setImage(ImageManager.instance().getImage("dlg/notif.gif"));
			incidentRulesLink = new DynamicLabel(applicationComposite, SWT.NONE);
			createDynamicLabel(incidentRulesLink, "Incidents", incidentRulesConfigurationComponent);

			
			incidentRulesLink.getControl().setData(CONTEXT_KEY, systemProfileExpandItem);
			incidentRulesLink.getControl().setData(HEADER_KEY, "Incidents for {0}");
		}

		// final SystemProfile Menu Item settings
		systemProfileExpandItem.setText(applicationConfig.getName());
		systemProfileExpandItem.setHeight(applicationComposite.computeSize(SWT.DEFAULT, SWT.DEFAULT).y);
		systemProfileExpandItem.setControl(applicationComposite);
		systemProfileExpandItem.setImage(ImageManager.instance().getImage("rule.gif"));
		systemProfileExpandItem.setExpanded(isApplicationExpanded);
		// updateTitleMessage reads this data to get the profile name for every profile link's
		// header.
		systemProfileExpandItem.setData(applicationConfig);

		// The list is recreated on each menu build, and only groups that get an item are added to
		// it.
		allAgentGroupConfigComponents = new ArrayList<AgentGroupConfigurationComponent>();

		// create a menu item for each AgentGroupReference in the ApplicationConfig
		for (AgentGroupReference agentGroup : applicationConfig.getAgentGroups()) {
			
			String agentGroupName = agentGroup.getKeyId();
			if (agentGroupName == null || agentGroupName.length() == 0) {
				agentGroupName = "New Agent Group";
			}
			
			// A group without agent settings in profileConfig gets an error dialog and is skipped:
			// it has no item, no component and no entry in allAgentGroupConfigComponents.
			AgentSettingsConfig agentSettingsConfig = profileConfig.getAgentSettingsConfig(agentGroup);
			if (agentSettingsConfig == null) {
				MessageDialog.openError(getShell(), "Properties...", "There is no agent settings configuration available for agent '"
						+ agentGroup.getKeyId() + "'" + ".");
				continue;
			}
			
			// expand the AgentGroup the dialog was opened for
			boolean isAgentGroupExpanded = this.agentGroup == agentGroup;
			
			AgentGroupConfigurationComponent agentGroupConfigComponent = new AgentGroupConfigurationComponent(this, isEditable, permissionGranted);
			agentGroupConfigComponent.setAgentConfigData(communicationManager, agentGroup, applicationConfig);
			// Identity comparison again: only the reference given with the newAgentgroup mode
			// starts in new mode.
			agentGroupConfigComponent.setNewMode(newAgentGroupReference == agentGroup);
			
			createAgentGroupMenuItem(expandBar, agentGroup, agentSettingsConfig, agentGroupConfigComponent, isAgentGroupExpanded);

			// save for later search
			if (isAgentGroupExpanded) {
				// The field keeps only the component of the expanded group; createMenuBar shows it
				// for the agentgroup mode.
				this.agentGroupConfigComponent = agentGroupConfigComponent;
			}
			// save for validation and notification
			allAgentGroupConfigComponents.add(agentGroupConfigComponent);
		}

		// Runs after all items exist, so the hint reflects the final agent group count.
		updateCreateAgentGroupMessage();
	}

	/**
	 * With zero agent groups an information hint is shown. Otherwise the message is cleared, which
	 * also replaces any header message set before.
	 */
	private void updateCreateAgentGroupMessage() {
		if (applicationConfig.getAgentGroups().size() == 0) {
			setMessage("Create an AgentGroup if you do not want to use this SystemProfile for Monitoring only.", IMessageProvider.INFORMATION);
		} else {
			setMessage(null);
		}
	}

	/**
	 * Notification from SensorGroupsConfigurationComponent
	 * 
	 * sync all instrumentation rulesets and notify all listeners
	 * 
	 * @see SensorGroupEventListener#notifySensorGroupAdded(SensorGroupConfig)
	 */
    @Override
    public void notifySensorGroupAdded(SensorGroupConfig cfg) {
    	// The ruleset is synced before the listeners are notified, so each sensor placement and
    	// sensor runtime component sees the updated ruleset.
    	cfg.syncInstrumentationRuleset();
		for (SensorGroupEventListener listener : sensorGroupChangeListeners) {
			listener.notifySensorGroupAdded(cfg);
		}
	}

    /**
     * Notification from SensorGroupsConfigurationComponent
     *    
	 * @see SensorGroupEventListener#notifySensorGroupRemoved(SensorGroupConfig)
	 */
    @Override
    public void notifySensorGroupRemoved(SensorGroupConfig cfg) {
    	// Same order as for an added group: sync the ruleset first, then notify every registered
    	// component.
    	cfg.syncInstrumentationRuleset();
		for (SensorGroupEventListener listener : sensorGroupChangeListeners) {
			listener.notifySensorGroupRemoved(cfg);
		}
	}
	
    /**
     * Notification from SensorGroupsConfigurationComponent
     *   
	 * @see SensorGroupEventListener#notifySensorGroupChanged(SensorGroupConfig)
	 */
    @Override
    public void notifySensorGroupChanged(SensorGroupConfig cfg) {
    	// Same order again: the ruleset is synced before any listener sees the change.
    	cfg.syncInstrumentationRuleset();
		for (SensorGroupEventListener listener : sensorGroupChangeListeners) {
			listener.notifySensorGroupChanged(cfg);
		}
	}

	/**
	 * Creates the menu item with all sub links for an AgentGroup.
	 * 
	 * @param expandBar
	 * @param agentGroup
	 * @param agentSettingsConfig
	 * @param agentGroupConfigurationComponent
	 * @param isAgentGroupExpanded 
	 * @return the menu holding the General link of the AgentGroup
	 */
	private AgentGroupConfigurationMenu createAgentGroupMenuItem(ExpandBar expandBar, AgentGroupReference agentGroup,
			AgentSettingsConfig agentSettingsConfig, AgentGroupConfigurationComponent agentGroupConfigurationComponent, boolean isAgentGroupExpanded) {
		// Menu Items for AgentGroup
		LicenseResult licenseResult = communicationManager.getLicenseStatus();
		// Builds one agent group item with the General, Agent Mapping, Sensor Placement, Sensor
		// Configuration and Measure Subscription links, followed by the delete and copy labels. It
		// registers the item in expandItemMap and returns a holder for the General link so callers
		// can select it. The two sensor links are added only when a session exists.
		DynamicLabel sensorRuntimeLink;
		
		// Without an index the item is appended below all existing items.
		ExpandItem agentGroupItem = new ExpandItem(expandBar, SWT.NONE);

		Composite agentComposite = createMenuBarComposite(expandBar);

		// General Menu Item
		DynamicLabel agentSettingsLink = null;
		Label agentSettingsLabel = new Label(agentComposite, SWT.NONE);
		agentSettingsLabel.setImage(ImageManager.instance().getImage("dlg/app.gif"));
		agentSettingsLink = createDynamicLabel(agentComposite, "General", agentGroupConfigurationComponent);
		
		// The context is this group's item, whose data is set to the group reference at the end of
		// this method.
		agentSettingsLink.getControl().setData(CONTEXT_KEY, agentGroupItem);
		agentSettingsLink.getControl().setData(HEADER_KEY, "General settings for dynaTrace Agent Group {0}");
		
		if (isAgentGroupExpanded) {
			// Only the expanded group's General link goes into the field that createMenuBar uses
			// for the agentgroup mode.
			this.agentSettingsLink = agentSettingsLink;
		}

		// Agent Mapping Menu Item
		AgentInstancesConfigurationComponent agentInstancesConfigComponent = null;
		agentInstancesConfigComponent = new AgentInstancesConfigurationComponent(this, isEditable, permissionGranted, applicationConfig
				.getTechnologyType());
		agentInstancesConfigComponent.setAgentConfigData(communicationManager, agentGroup, applicationConfig);
		// The group's General component receives its agent mapping, sensor placement, sensor
		// runtime and measure components as they are built. This wires all the sub-components of
		// one group to that component.
		agentGroupConfigurationComponent.setAgentInstancesConfigurationComponent(agentInstancesConfigComponent);
		Label agentInstancesLabel = new Label(agentComposite, SWT.NONE);
		agentInstancesLabel.setImage(ImageManager.instance().getImage("dlg/settings.gif"));
		
		DynamicLabel agentInstancesLink = createDynamicLabel(agentComposite, "Agent Mapping", agentInstancesConfigComponent, 
			agentGroupConfigurationComponent);
		
		agentInstancesLink.getControl().setData(CONTEXT_KEY, agentGroupItem);
		agentInstancesLink.getControl().setData(HEADER_KEY, "Agent Mapping for dynaTrace Agent Group {0}");

		// AgentGroup Sensor Placement
		List<Sensor> instrumentationRulesets = null;
		// The rulesets collected from the preferences set and from every sensor group with a
		// ruleset are pushed into this group's sensor configurations. Without a preferences set
		// this step is skipped and the sensor configurations are not updated.
		if (systemProfilePreferencesSet != null) {
			instrumentationRulesets = systemProfilePreferencesSet.getRulesets();
			if (instrumentationRulesets == null) {
				instrumentationRulesets = new ArrayList<Sensor>(0);
			}
			for (SensorGroupConfig sensorGroupConfig : this.applicationConfig.getSensorGroupConfigs()) {
				if (sensorGroupConfig != null)
					if(sensorGroupConfig.getInstrumentationRuleset() != null)
						instrumentationRulesets.add(sensorGroupConfig.getInstrumentationRuleset());
			}
			// update the sensor configurations with the collected rulesets
			agentSettingsConfig.getSensorConfigurations().updateSensorConfigurations(instrumentationRulesets);
		}

		// The placement component is created and registered as a sensor group listener even when
		// there is no session; only its link is left out.
		SensorPlacementConfigurationComponent sensorPlacementConfigComponent = new SensorPlacementConfigurationComponent(this,
				isEditable, permissionGranted, licenseResult);
		sensorPlacementConfigComponent.setApplicationConfig(applicationConfig);
		sensorPlacementConfigComponent.setAgentGroup(agentGroup);
		sensorPlacementConfigComponent.setAgentSettingsConfig(agentSettingsConfig);
		// Registration happens for each item built, including items added later by the add and
		// paste actions.
		sensorGroupChangeListeners.add(sensorPlacementConfigComponent);
		agentGroupConfigurationComponent.setSensorPlacementConfigurationComponent(sensorPlacementConfigComponent);

		DynamicLabel sensorPlacementLink = null;
		// Without a session no link is added, so the component exists but cannot be selected from
		// the menu.
		if (sessionReference != null) {
			// display agentgroup sensor placement only if there is an active session
			Label agentSensorPlacementLabel = new Label(agentComposite, SWT.NONE);
			agentSensorPlacementLabel.setImage(ImageManager.instance().getImage("dlg/sensplace.gif"));
			sensorPlacementLink = createDynamicLabel(agentComposite, "Sensor Placement", sensorPlacementConfigComponent);

			sensorPlacementLink.getControl().setData(CONTEXT_KEY, agentGroupItem);
			sensorPlacementLink.getControl().setData(HEADER_KEY, "Sensor Placement for dynaTrace Agent Group {0}");
		}

		// AgentGroup Sensor Configuration
		SensorRuntimeConfigurationComponent sensorRuntimeConfigurationComponent = new SensorRuntimeConfigurationComponent(this,
				isEditable, permissionGranted, licenseResult);
		sensorRuntimeConfigurationComponent.setApplicationConfig(applicationConfig);
		sensorRuntimeConfigurationComponent.setCommunicationManager(communicationManager);
		sensorRuntimeConfigurationComponent.setAgentGroup(agentGroup);
		sensorRuntimeConfigurationComponent.setAgentSettingsConfig(agentSettingsConfig);
		// Like the placement component, the runtime component receives sensor group notifications
		// whether or not it has a link.
		sensorGroupChangeListeners.add(sensorRuntimeConfigurationComponent);
		agentGroupConfigurationComponent.setSensorRuntimeConfigurationComponent(sensorRuntimeConfigurationComponent);

		sensorRuntimeLink = null;
		if (sessionReference != null) {
			// display agentgroup sensor runtime configuration only if there is an active session
			Label agentSensorsLabel = new Label(agentComposite, SWT.NONE);
			agentSensorsLabel.setImage(ImageManager.instance().getImage("dlg/sensconf.gif"));
			sensorRuntimeLink = createDynamicLabel(agentComposite, "Sensor Configuration", sensorRuntimeConfigurationComponent);

			sensorRuntimeLink.getControl().setData(CONTEXT_KEY, agentGroupItem);
			sensorRuntimeLink.getControl().setData(HEADER_KEY, "Sensor Configuration for dynaTrace Agent Group {0}");
		}

		// AgentGroup Measures
		MeasureEditorComponent measureEditorComponent = new MeasureEditorComponent(this, communicationManager, systemProfilePreferencesSet, isEditable, permissionGranted, 
                                                            sessionReference);		
		measureEditorComponent.setApplicationConfigData(applicationConfig, profileConfig);
		measureEditorComponent.setAvailableMetricGroups(localMetricGroups);
		measureEditorComponent.setAgentGroups(applicationConfig.getAgentGroups());
		// setActiveAgentGroupConfig scopes this measure editor to this one group, unlike the
		// profile-level editor.
		measureEditorComponent.setActiveAgentGroupConfig(agentGroup);
		agentGroupConfigurationComponent.setMeasureEditorComponent(measureEditorComponent);

		Label profileMeasuresLabel = new Label(agentComposite, SWT.NONE);
		profileMeasuresLabel.setImage(ImageManager.instance().getImage("dlg/measures.gif"));
		DynamicLabel measureEditorLink = createDynamicLabel(agentComposite, "Measure Subscription", measureEditorComponent);
		
		measureEditorLink.getControl().setData(CONTEXT_KEY, agentGroupItem);
		measureEditorLink.getControl().setData(HEADER_KEY, "Measure Subscription for dynaTrace Agent Group {0}");

		// Separator
		new Label(agentComposite, SWT.NONE);

		// The write permission decides how the delete and copy labels are created for this group.
		boolean hasPermission = communicationManager.hasSystemPermission(sessionReference, new Permission[] { Permission.WriteApplicationConfig });		
		// These labels carry the group as context and the delete and copy actions as data.
		// handleSpecialSourceLink reads both back when a label is clicked.
		createDynamicDeleteAndCopyLabel(agentComposite, deleteAgentGroupAction, copyAgentGroupAction, agentGroup, hasPermission);
		
		AgentGroupConfigurationMenu agentConfigurationMenu = new AgentGroupConfigurationMenu();
		agentConfigurationMenu.setAgentDynamicLabel(agentSettingsLink);

		// The item text is the key ID, which may be empty for a group that has just been created.
		agentGroupItem.setText(agentGroup.getKeyId());
		agentGroupItem.setHeight(agentComposite.computeSize(SWT.DEFAULT, SWT.DEFAULT).y);
		agentGroupItem.setControl(agentComposite);
		agentGroupItem.setImage(ImageManager.instance().getImage("agents.gif"));
		
		agentGroupItem.setExpanded(isAgentGroupExpanded);
		// updateTitleMessage and handleSpecialSourceLink rely on the group reference stored as the
		// item's data.
		agentGroupItem.setData(agentGroup);

		// The key is this exact reference object. agentGroupNameChanged and the delete action look
		// items up by it.
		expandItemMap.put(agentGroup, agentGroupItem);
		return agentConfigurationMenu;
	}

	/**
	 * Must be called before open, because fillMenuBar hands both collections to the general
	 * component.
	 */
	public void setInvalidApplicationData(Collection<String> invalidApplicationNames, Collection<String> invalidSystemIds) {
		this.invalidApplicationNames = invalidApplicationNames;
		this.invalidSystemIds = invalidSystemIds;
	}

	/**
	 * Entries must be added before open to reach the components; fillMenuBar reads the
	 * "addedclasses" key.
	 */
	public void addCustomData(String key, Object value) {
		customData.put(key, value);		
	}

	/**
	 * Open the content of the Dialog.
	 * This method sets the input data and calls open() method.
	 * 
	 */
	public int openContent(ApplicationConfig applicationConfig, ApplicationProfileConfig profileConfig, SensorGroupConfig sensorGroupConfig,  
			AgentGroupReference agentGroupReference, ClassBrowserStatus classBrowserStatus,
			ConfigurationMode configurationMode, SystemProfilePreferencesSet systemProfilePreferencesSet, boolean isEditable, boolean permissionGranted) 
	{

		// Only stores the input here; the components are built later, when open() runs fillMenuBar
		// and createMenuBar.
		this.applicationConfig = applicationConfig;
		this.profileConfig = profileConfig;
		this.sensorGroupConfig = sensorGroupConfig;
		
		this.agentGroup = agentGroupReference;
		this.configurationMode = configurationMode;
		this.isEditable = isEditable;
		this.permissionGranted = permissionGranted;

		// Reset on each call so new-mode flags from an earlier open do not carry over.
		isNewSystemMode = false;
		newAgentGroupReference = null;
		// map the "new" modes to their edit modes
		if (this.configurationMode == ConfigurationMode.newSystem) {
			// The new profile is edited like an existing one, with the "Create new" title and the
			// profile item expanded.
			isNewSystemMode = true;
			this.configurationMode = ConfigurationMode.system;
			isApplicationExpanded = true;
		} else if (this.configurationMode == ConfigurationMode.newAgentgroup) {
			// The new group is edited in agentgroup mode. fillMenuBar matches this reference by
			// identity, so it must be the same object that applicationConfig.getAgentGroups()
			// returns.
			newAgentGroupReference = agentGroupReference;
			this.configurationMode = ConfigurationMode.agentgroup;
		} else if (	this.configurationMode == ConfigurationMode.system ) {
			isApplicationExpanded = true;
		} else if (	this.configurationMode == ConfigurationMode.incidentrules ) {
			isApplicationExpanded = true;
		} else if (this.configurationMode == ConfigurationMode.sensorgroupMethods && sensorGroupsConfigurationComponent != null) {
			// On a first open the component is still null; fillMenuBar passes the same
			// sensorGroupConfig field when it builds the component, so the config reaches it
			// either way.
			sensorGroupsConfigurationComponent.setSensorGroupConfig(sensorGroupConfig);
		}

		// Returns the result of open() as the dialog's return code.
		return open();
	}
	
	/* (non-Javadoc)
	 * @see com.dynatrace.diagnostics.client.domain.configuration.ExpandBarConfigurationDialog#createButtonsForButtonBar(org.eclipse.swt.widgets.Composite)
	 */
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// In viewer mode, OK and Apply are disabled right after the base class creates them.
		super.createButtonsForButtonBar(parent);
		
		// if viewer mode is active you never could store
		if (Client.isViewerMode()) {
			if ((okButton != null) && (!okButton.isDisposed())) {
				okButton.setEnabled(false);
			}
			if ((applyButton != null) && (!applyButton.isDisposed())) {
				applyButton.setEnabled(false);
			}
			return;
		}
	}
	

	/* (non-Javadoc)
	 * @see com.dynatrace.diagnostics.client.domain.configuration.ExpandBarConfigurationDialog#enableOkButton(boolean)
	 */
	@Override
	public void enableOkButton(boolean enabled) {
		// if viewer mode is active you never could store
		if (Client.isViewerMode()) {
			// The requested state is ignored in viewer mode, so a component that asks to enable
			// the buttons cannot turn them back on.
			if ((okButton != null) && (!okButton.isDisposed())) {
				okButton.setEnabled(false);
			}
			if ((applyButton != null) && (!applyButton.isDisposed())) {
				applyButton.setEnabled(false);
			}
			return;
		}
		
		super.enableOkButton(enabled);
	}
	
	/**
	 * Tell the dialog that its system profile was successfully updated.
	 */
	public void notifySystemProfileUpdated() {
		// Requires the components built by fillMenuBar; after close() these fields are null.
		taskConfigurationComponent.notifyApplicationConfigUpdated();
		monitorConfigurationComponent.notifyApplicationConfigUpdated();

		// the AgentGroups are no longer new
		for (AgentGroupConfigurationComponent agentGroupConfigurationComponent : allAgentGroupConfigComponents) {
			agentGroupConfigurationComponent.setNewMode(false);
		}
	}
	
	
	/**
	 * @see com.dynatrace.diagnostics.client.domain.configuration.ExpandBarConfigurationDialog#close()
	 */
	@Override
	public boolean close() {
		// Drops the references to links, components and configs before the base class closes the
		// dialog. Methods that read these fields fail if they are called after close.
		applicationGeneralLink = null;
		measureEditorLink = null;
		agentSettingsLink = null;
		
		incidentRulesLink = null;
		transactionsLink = null;
		sensorGroupsLink = null;


		applicationConfigComponent = null;
		taskConfigurationComponent = null;
		scheduleTemplatesConfigurationComponent = null;
		monitorConfigurationComponent = null;
		incidentRulesConfigurationComponent = null;
		transactionsConfigurationComponent = null;
		sensorGroupsConfigurationComponent = null;
		measureEditorComponent = null;
		agentGroupConfigComponent = null;
		allAgentGroupConfigComponents = null;

		applicationConfig = null;
		sessionReference = null;
		profileConfig = null;
		agentGroup = null;

		return super.close();
	}
	
	/* (non-Javadoc)
	 * @see com.dynatrace.diagnostics.client.domain.configuration.ExpandBarConfigurationDialog#okPressed()
	 */
	@Override
	protected void okPressed() {
		// The task and monitor components take over their edits before the base class handles OK.
		updateTasksAndMonitors();
	    super.okPressed();
	}
	
	/* (non-Javadoc)
	 * @see com.dynatrace.diagnostics.client.domain.configuration.ExpandBarConfigurationDialog#applyPressed()
	 */
	@Override
	protected void applyPressed() {
		// The flag is set before the base apply runs, and it is never reset in this class.
		updateTasksAndMonitors();
		applyWasPressed = true;
	    super.applyPressed();
	}

	/**
	 * Lets the caller find out after the dialog ends whether Apply was used at least once.
	 */
	public boolean applyWasPressed() {
		return applyWasPressed;
	}
	
	/**
	 * Lets the task and monitor components take over their changes.
	 */
	private void updateTasksAndMonitors() {
		// Both components must still exist, so this is valid only between fillMenuBar and close().
		taskConfigurationComponent.okButtonPressed();
		monitorConfigurationComponent.okButtonPressed();
	}

	// AgentGroupConfigurationMenu
	private class AgentGroupConfigurationMenu {
		/**
		 * Holds the General link of one agent group item so callers of createAgentGroupMenuItem
		 * can select it.
		 */
		private DynamicLabel agentDynamicLabel = null;
	
		public DynamicLabel getAgentDynamicLabel() {
			return agentDynamicLabel;
		}
	
		public void setAgentDynamicLabel(DynamicLabel agentDynamicLabel) {
			this.agentDynamicLabel = agentDynamicLabel;
		}
	}

	/**
	 * validate all available Components
	 */
	@Override
	public void validateAllComponents() {
		// validate ApplicationConfigurationComponent
		if(!isComponentValid(applicationConfigComponent)){
			// Validation stops at the first invalid component, so setValidInput(null) is reached
			// only when the general component and every agent group component pass.
			return;
		}
		
		// SystemProfile's agent groups will validated depending on other AgentGroup Components
		for (AgentGroupConfigurationComponent agentGroupConfigComponent : allAgentGroupConfigComponents) {
			// call the set invalid Names explicitly for the Components here
			agentGroupConfigComponent.setInvalidNames(applicationConfig.getAgentGroups());
			// The invalid names are refreshed from the current group list before each check, so
			// renames and additions are taken into account.
			if(!isComponentValid(agentGroupConfigComponent)){
				return;
			}
		}

		// reset InputValidation message
		setValidInput(null);
	}
	
	/**
	 * create all the needed Actions
	 */
	private void createActions() {
		// Adds a group through SystemProfileManipulation, builds its expanded item, selects its
		// General link and focuses the name field. If the profile has no agent settings for the
		// new group, an error is shown and no item is built.
		addAgentGroupAction = new SystemSecureAction(communicationManager, new Permission[] { Permission.WriteApplicationConfig }, new SessionReference[] { sessionReference }) {
			public void privateRun() {
				AgentGroupReference newAgentGroup = SystemProfileManipulation.createNewAgentGroup(applicationConfig, communicationManager, systemProfilePreferencesSet);
				
				updateCreateAgentGroupMessage();
				
				AgentSettingsConfig agentSettingsConfig = profileConfig.getAgentSettingsConfig(newAgentGroup);

				if (agentSettingsConfig == null) {
					MessageDialog.openError(SystemProfilePreferencesDialog.this.getShell(), "Properties...", "There is no agent settings configuration available for agent '"
							+ (newAgentGroup != null ? newAgentGroup.getKeyId() : null) + "'" + ".");
					return;
				}

				// The owner is passed as self because `this` here is the anonymous action.
				AgentGroupConfigurationComponent agentGroupConfigComponent = new AgentGroupConfigurationComponent(self, isEditable, permissionGranted);
				agentGroupConfigComponent.setAgentConfigData(communicationManager, newAgentGroup, applicationConfig);
				agentGroupConfigComponent.setNewMode(true);

				AgentInstancesConfigurationComponent agentInstancesConfigComponent = null;
				agentInstancesConfigComponent = new AgentInstancesConfigurationComponent(self, isEditable, permissionGranted, applicationConfig.getTechnologyType());
				agentInstancesConfigComponent.setAgentConfigData(communicationManager, newAgentGroup, applicationConfig);
				
				measureEditorComponent = new MeasureEditorComponent(self, communicationManager, systemProfilePreferencesSet, true, permissionGranted, 
																	sessionReference);
				measureEditorComponent.setApplicationConfigData(applicationConfig, profileConfig);
				measureEditorComponent.setAvailableMetricGroups(localMetricGroups);
				measureEditorComponent.setAgentGroups(applicationConfig.getAgentGroups());
				measureEditorComponent.setActiveAgentGroupConfig(newAgentGroup);				
				
				// expandBar is the inherited menu bar; the new item is expanded and appended below
				// the existing items.
				AgentGroupConfigurationMenu agentGroupMenu = createAgentGroupMenuItem(expandBar, newAgentGroup, agentSettingsConfig, agentGroupConfigComponent, true);

				// remember the new component as the current agent group component
				self.agentGroupConfigComponent = agentGroupConfigComponent;

				allAgentGroupConfigComponents.add(agentGroupConfigComponent);
				// Selecting the General link shows the new group's component and rebuilds the
				// header through selectLabel.
				selectLabel(agentGroupMenu.getAgentDynamicLabel());

				// select the name so it can be typed over
				Text nameTextField = agentGroupConfigComponent.getNameTextField();
				// The default name is selected so that typing replaces it.
				nameTextField.selectAll();
				nameTextField.setFocus();

				validateAllComponents();
				expandBar.redraw();
			}
		};

		addAgentGroupAction.setText("Add Agent Group");
		addAgentGroupAction.setToolTipText("Add a new Agent Group");
		addAgentGroupAction.setImageDescriptor(ImageManager.instance().getImageDescriptor("addagents.gif"));
		// Adding, copying and deleting agent groups are disabled for server sessions.
		addAgentGroupAction.setEnabled(sessionReference.getType() != SessionType.server);

		// One copy adapter and one paste adapter are shared by the action closures below. They
		// read selectedAgentGroup and applicationConfig at run time, not at creation time.
		AgentGroupCopySupport agentGroupCopySupport = new AgentGroupCopySupport();
		AgentGroupPasteSupport agentGroupPasteSupport = new AgentGroupPasteSupport();
		
		copyAgentGroupAction = new SystemSecureAction(communicationManager, new Permission[] { Permission.WriteApplicationConfig }, new SessionReference[] { sessionReference }) {
			public void privateRun() {
				// After a copy, the clipboard may hold an agent group, so paste enablement is
				// recomputed.
				CopyAction.instance().copyToClipboard(agentGroupCopySupport);
				pasteAgentGroupAction.setEnabled(PasteAction.instance().isPasteable(agentGroupPasteSupport));
			}
		};
		
		copyAgentGroupAction.setId("Copy Agent Group");
		copyAgentGroupAction.setText("Copy Agent Group");
		copyAgentGroupAction.setToolTipText("Copy Agent Group");
		copyAgentGroupAction.setImageDescriptor(ImageManager.instance().getImageDescriptor("copy.gif"));
		copyAgentGroupAction.setEnabled(sessionReference.getType() != SessionType.server);
		
		pasteAgentGroupAction = new SystemSecureAction(communicationManager, new Permission[] { Permission.WriteApplicationConfig }, new SessionReference[] { sessionReference }) {
			public void privateRun() {
				PasteAction.instance().pasteFromClipboard(agentGroupPasteSupport); 
			}
		};
		pasteAgentGroupAction.setId("Paste Agent Group");
		pasteAgentGroupAction.setText("Paste Agent Group");
		pasteAgentGroupAction.setToolTipText("Paste Agent Group");
		pasteAgentGroupAction.setImageDescriptor(ImageManager.instance().getImageDescriptor("paste.gif"));
		// The initial paste state depends on the clipboard contents when the dialog is constructed
		// and on the session not being a server session.
		pasteAgentGroupAction.setEnabled(PasteAction.instance().isPasteable(agentGroupPasteSupport) && sessionReference.getType() != SessionType.server);
		
		deleteAgentGroupAction = new SystemSecureAction(communicationManager, new Permission[] { Permission.WriteApplicationConfig }, new SessionReference[] { sessionReference }) {
			public void privateRun() {
				// The group to delete is the one handleSpecialSourceLink stored just before
				// running this action.
				SystemProfileManipulation.DeleteAgentGroupResult deleteAgentGroupResult = 
					SystemProfileManipulation.deleteAgentGroup(communicationManager, applicationConfig, selectedAgentGroup);
			
				// Deleted removes the group's component, map entry and item; Canceled only resets
				// the selection; any other result leaves the menu as it is.
				switch (deleteAgentGroupResult) {
					case Deleted:
						// remove the component of the deleted agent group from the allAgentGroupConfigComponents list
						Iterator<AgentGroupConfigurationComponent> iterator = allAgentGroupConfigComponents.iterator();
						boolean componentRemoved = false;
						while (iterator.hasNext() && !componentRemoved) {
							AgentGroupConfigurationComponent component = iterator.next();
							AgentGroupReference agentGroup = component.getAgentGroup();
							if (agentGroup != null) {
								// Components are matched by key ID, and the loop stops after the
								// first one removed.
								if (agentGroup.getKeyId().equals(selectedAgentGroup.getKeyId())) {
									iterator.remove();
									componentRemoved = true;
								}
							}
						}

						updateCreateAgentGroupMessage();
						
						ExpandItem expandItem = expandItemMap.remove(selectedAgentGroup);
						// The profile's General link is selected before the item is disposed, so
						// the current selection and content move off the group being removed.
						selectLabel(applicationGeneralLink);
						disposeExpandItem(expandItem);
						validateAllComponents();
						expandBar.redraw();
						
						break;

					// the agent group was not deleted
					case Canceled:
						// Even when the deletion is canceled, the selection moves to the profile's
						// General link.
						selectLabel(applicationGeneralLink);
						expandBar.redraw();
						break;
				}				
			}
		};
		
		deleteAgentGroupAction.setId("Delete Agent Group");
		deleteAgentGroupAction.setText("Delete Agent Group");
		deleteAgentGroupAction.setToolTipText("Remove an existing Agent Group");
		deleteAgentGroupAction.setImageDescriptor(ImageManager.instance().getImageDescriptor("delete.gif"));
		deleteAgentGroupAction.setEnabled(sessionReference.getType() != SessionType.server);
	}
	
	/**
	 * Handle the delete and copy links of an AgentGroup menu item
	 * 
	 * @param sourceLink
	 */
	@Override
	protected void handleSpecialSourceLink(DynamicLabel sourceLink) {
		// The exact class comparison means subclasses of DynamicManagementLabel are not handled
		// here.
		if (sourceLink.getClass() == DynamicManagementLabel.class) {
			DynamicManagementLabel dynamicManagementLabel = (DynamicManagementLabel)sourceLink;
			
			Control cursorControl = getShell().getDisplay().getCursorControl();
			// The control under the cursor tells which part of the management label was clicked;
			// its context is the agent group and its data is the action to run.
			Object context = dynamicManagementLabel.getContext(cursorControl);
			// Contexts that are not agent groups are ignored and nothing runs.
			if (context instanceof AgentGroupReference) {
				selectedAgentGroup = (AgentGroupReference)context;
				((AbstractAction)dynamicManagementLabel.getData(cursorControl)).run();
				return;
			}
		}
	}

	/**
	 * Creates a Rename... push button that runs the given runnable. The button is shown only for a
	 * non-null reference object that reports itself as registered.
	 */
	public static Button addRenameButton(Composite parent, ReferenceObjectInterface<?> referenceObject, final Runnable runnable) {
		Button renameButton = new Button(parent, SWT.PUSH);
		renameButton.setText("Rename...");
		renameButton.addSelectionListener( new SelectionListener() {			
			public void widgetDefaultSelected(SelectionEvent e) {
				// A default selection (for example pressing Enter) is treated like a normal click.
				widgetSelected(e);
			}			
			@Override
			public void widgetSelected(SelectionEvent e) {
				runnable.run();	
			}
		});
			
		renameButton.setLayoutData(new GridData());
		renameButton.setVisible(referenceObject != null && referenceObject.isRegistered());
		return renameButton;
	}

	

	@Override
	protected String getApplyTargetString() {
		// The profile name is wrapped in single quotes, for example 'Shop'.
		return "'" + applicationConfig.getName() + "'";
	}


	/**
	 * Aggregator to handle copy AgentGroup.
	 */
	private class AgentGroupCopySupport extends CopyDataAdapter {

		/* (non-Javadoc)
		 * @see com.dynatrace.diagnostics.client.core.base.CopyDataAdapter#getDefaultTransferForCopy()
		 */
		@Override
		public Transfer getDefaultTransferForCopy() {
			return AgentGroupTransfer.getInstance();
		}

		/* (non-Javadoc)
		 * @see com.dynatrace.diagnostics.client.core.base.CopyDataAdapter#getSupportedCopyTransfers()
		 */
		@Override
		public Transfer[] getSupportedCopyTransfers() {
			return new Transfer[] {AgentGroupTransfer.getInstance()};
		}
		

		@Override
		public boolean isCopyOptionEnabled() {
			// Copying is possible only after a group has been chosen through its copy label.
			return selectedAgentGroup != null;
		}

		@Override
		public void provideCopyDataSet(ClipboardFeeder clipboardFeeder) {
			if (isCopyOptionEnabled()) {
				// The settings come from the application's active profile config, not from the
				// profileConfig passed to openContent.
				ApplicationProfileConfig activeProfileConfig = applicationConfig.getActiveProfileConfig();
				AgentSettingsConfig agentSettingsConfig = activeProfileConfig.getAgentSettingsConfig(selectedAgentGroup);
	
				// The list holds at most one mapping; it is sent even when empty because the group
				// has no settings in the active profile.
				ArrayList<CoreApplicationProfileConfig.AgentGroupSettingsMapping> agentGroupsToCopy = new ArrayList<CoreApplicationProfileConfig.AgentGroupSettingsMapping>(1);
				if (selectedAgentGroup != null && agentSettingsConfig != null) {
					agentGroupsToCopy.add(new CoreApplicationProfileConfig.AgentGroupSettingsMapping(selectedAgentGroup, agentSettingsConfig));
				}				
			
				clipboardFeeder.sendToClipboard(agentGroupsToCopy, getDefaultTransferForCopy());
			}
		}
	}

	/**
	 * Aggregator to handle paste AgentGroup.
	 */
	private class AgentGroupPasteSupport extends PasteDataAdapter {
		
		/* (non-Javadoc)
		 * @see com.dynatrace.diagnostics.client.core.base.PasteDataAdapter#getSupportedPasteTransfers()
		 */
		@Override
		public Transfer[] getSupportedPasteTransfers() {
			return new Transfer[] {AgentGroupTransfer.getInstance()};
		}

		/* (non-Javadoc)
		 * @see com.dynatrace.diagnostics.client.core.base.PasteDataAdapter#isPasteOptionEnabled()
		 */
		@Override
		public boolean isPasteOptionEnabled() {
			// Always true; whether pasting is possible is left to the clipboard check in
			// PasteAction.isPasteable.
			return true;
		}

		/* (non-Javadoc)
		 * @see com.dynatrace.diagnostics.client.core.base.PasteDataAdapter#paste(com.dynatrace.diagnostics.sdk.dashboard.copypaste.ClipboardAccessor)
		 */
		@Override
		public void paste(ClipboardAccessor clipboardAccessor) {
			// Each received mapping pairs a group with its settings; mappings missing either part
			// are skipped below.
			Collection<CoreApplicationProfileConfig.AgentGroupSettingsMapping> data = clipboardAccessor.receive(CoreApplicationProfileConfig.AgentGroupSettingsMapping.class, AgentGroupTransfer.getInstance());
			
			for (CoreApplicationProfileConfig.AgentGroupSettingsMapping agentGroupSettingsMapping : data) {
				AgentGroupReference agentGroup = agentGroupSettingsMapping.getAgentGroup();
				AgentSettingsConfig settingsConfig = agentGroupSettingsMapping.getSettingsConfig();
	
				if (agentGroup != null && settingsConfig != null) {
	
					// The edit target starts as the clipboard object and is replaced by the first
					// clone and then by the active profile's clone. For profiles A (inactive), B
					// (active) and C, it ends as B's clone; with no active profile it stays as A's
					// clone.
					AgentSettingsConfig settingsConfigForEdit = settingsConfig;
	
					/* Update AG to have unique name */
					SystemProfileManipulation.checkCopyOfAgentGroupNameUniqueness(agentGroup, applicationConfig.getAgentGroups());
	
					/* Add settings to all profiles */
					Collection<ApplicationProfileConfig> profileConfigs = applicationConfig.getProfileConfigs();
					if (profileConfigs != null) {
						for (ApplicationProfileConfig applicationProfileConfig : profileConfigs) {
							// Each profile gets its own clone, so edits in one profile do not
							// change the settings of another.
							AgentSettingsConfig settingsConfigClone = settingsConfig.clone();
							applicationProfileConfig.addAgentSettingsConfig(agentGroup, settingsConfigClone);
	
							if (settingsConfigForEdit == settingsConfig || applicationProfileConfig.isActive()) {
								settingsConfigForEdit = settingsConfigClone;
							}
						}
					}
	
					/* Delete RID from all Agent Mappings */
					AgentGroupConfig agentGroupConfig = (AgentGroupConfig) (Object) agentGroup.getDataObjectReadOnly();
					if (agentGroupConfig != null) {
						AgentMappingContainer agentMappings = agentGroupConfig.getAgentMappings();
						if (agentMappings != null) {
							for (AgentMappingReference agentMappingReference : agentMappings) {
								if (agentMappingReference != null) {
									agentMappingReference.setRuntimeId(0);
								}
							}
						}
					}
					// and now finally add AgentGroup into the ApplicationConfig
					applicationConfig.addAgentGroup(agentGroup, false);
	
					// from here on the same as in addAgentGroupAction
					AgentGroupConfigurationComponent agentGroupConfigComponent = new AgentGroupConfigurationComponent(SystemProfilePreferencesDialog.this, isEditable, permissionGranted);
					// Unlike the add action, this path does not update the
					// agentGroupConfigComponent field; the new component only goes into
					// allAgentGroupConfigComponents.
					agentGroupConfigComponent.setAgentConfigData(communicationManager, agentGroup, applicationConfig);
					agentGroupConfigComponent.setNewMode(true);
	
					AgentGroupConfigurationMenu agentGroupMenuItem = createAgentGroupMenuItem(expandBar, agentGroup, settingsConfigForEdit, agentGroupConfigComponent, true);
					allAgentGroupConfigComponents.add(agentGroupConfigComponent);
	
					DynamicLabel agentDynamicLabel = agentGroupMenuItem.agentDynamicLabel;
					// Selecting the pasted group's General link shows its component right away.
					agentDynamicLabel.select();
				}
			}
		}
	}
	
	/**
	 * Adds the menu item and components for the given new AgentGroup.
	 * 
	 * @param newAgentGroup 
	 */
	public void notifyAgentGroupAdded(AgentGroupReference newAgentGroup) {
		// Builds the item and components for a group added elsewhere. The new item is collapsed
		// and not selected. A null group or missing agent settings returns without an error
		// dialog.
		if (newAgentGroup == null) {
			return;
		}
		
		// The hint is refreshed before the settings check, so it reflects the new group count even
		// when no item is built.
		updateCreateAgentGroupMessage();
		
		AgentSettingsConfig agentSettingsConfig = profileConfig.getAgentSettingsConfig(newAgentGroup);

		if (agentSettingsConfig == null) {
			return;
		}

		AgentGroupConfigurationComponent agentGroupConfigComponent = new AgentGroupConfigurationComponent(self, isEditable, permissionGranted);
		agentGroupConfigComponent.setAgentConfigData(communicationManager, newAgentGroup, applicationConfig);
		agentGroupConfigComponent.setNewMode(true);

		AgentInstancesConfigurationComponent agentInstancesConfigComponent = null;
		agentInstancesConfigComponent = new AgentInstancesConfigurationComponent(self, isEditable, permissionGranted, applicationConfig.getTechnologyType());
		agentInstancesConfigComponent.setAgentConfigData(communicationManager, newAgentGroup, applicationConfig);
		
		measureEditorComponent = new MeasureEditorComponent(self, communicationManager, systemProfilePreferencesSet, true, permissionGranted, 
															sessionReference);
		measureEditorComponent.setApplicationConfigData(applicationConfig, profileConfig);
		measureEditorComponent.setAvailableMetricGroups(localMetricGroups);
		measureEditorComponent.setAgentGroups(applicationConfig.getAgentGroups());
		measureEditorComponent.setActiveAgentGroupConfig(newAgentGroup);				
		
		// Passing false creates the item collapsed, so the current selection stays where it was.
		createAgentGroupMenuItem(expandBar, newAgentGroup, agentSettingsConfig, agentGroupConfigComponent, false);

		// remember the new component as the current agent group component
		this.agentGroupConfigComponent = agentGroupConfigComponent;

		allAgentGroupConfigComponents.add(agentGroupConfigComponent);

		// The new component is already in the list, so validation includes it and checks its name
		// against the current groups.
		validateAllComponents();
		expandBar.redraw();
	}
}
