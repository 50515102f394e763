/*
 * Runs a modal dialog where the user picks one rule action, a plugin paired with one of its roles,
 * and edits that plugin's properties. The constructor calls syncPlugins first. It builds the table
 * rows from the server's plugin type configs whose roles pass the bit test, plus two built-in
 * storage entries. In edit mode it keeps only the rows matching the edited action's role key and
 * seeds their property values. initContent then shows those rows next to a property table.
 * Selecting a row points the property table at that row's plugin config and writes the choice into
 * the caller's RuleActionConfig through updateRuleActionConfig, and okPressed writes it once more
 * before closing.
 */
package com.dynatrace.diagnostics.client.domain.configuration.application;

import com.dynatrace.diagnostics.client.Client;
import com.dynatrace.diagnostics.client.communication.SystemProfilePreferencesSet;
import com.dynatrace.diagnostics.client.util.HelpManager;
import com.dynatrace.diagnostics.global.ClientServerConstants;
import com.dynatrace.diagnostics.global.PluginPropertyInstanceConfig;
import com.dynatrace.diagnostics.global.PluginPropertyTypeConfig;
import com.dynatrace.diagnostics.global.PluginRole;
import com.dynatrace.diagnostics.global.PluginTypeConfig;
import com.dynatrace.diagnostics.sdk.memento.ObjectCopyException;
import com.dynatrace.diagnostics.sdk.notification.RuleActionConfig;
import com.dynatrace.diagnostics.sdk.resources.ClientConstants;
import com.dynatrace.diagnostics.sdk.resources.images.ImageManager;
import com.dynatrace.diagnostics.sdk.types.BooleanType;
import com.dynatrace.diagnostics.sdk.types.ListType;
import com.dynatrace.diagnostics.sdk.types.LongType;
import com.dynatrace.diagnostics.sdk.ui.dialogs.ConfigurationDialog;
import com.dynatrace.diagnostics.sdk.ui.utils.UiUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.HelpEvent;
import org.eclipse.swt.events.HelpListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.TableColumn;

/**
 * Dialog to modify an existing rule action or to define a newly added rule action. 
 * 
 */
public class RuleActionEditDialog extends ConfigurationDialog 
{

	/**
	 * Shown as the shell text in initContent and returned by getTitleText.
	 */
	private String 						dialogTitle;
	/**
	 * Shown in the dialog's title area, not in the shell's title bar.
	 */
	private String 						dialogMessage;
	
	
	/**
	 * The caller's object, written in place by updateRuleActionConfig; openAddRule returns this
	 * same instance on OK.
	 */
	private RuleActionConfig 			ruleActionConfig;
	
	/** table of the selectable rule actions. */
	private TableViewer 				actionsTable;

	/**
	 * Inner class for a plugin Role Chooser used in data table.
	 */
	private class RuleActionPluginRoleChooser {
		
		/**
		 * The same PluginTypeConfig instance is shared by every chooser built for the roles of one
		 * plugin, so property values edited through one row are also seen by the other rows of
		 * that plugin.
		 */
		private PluginTypeConfig pluginTypeConfig;

		public void setPluginTypeConfig(PluginTypeConfig pluginTypeConfig) {
			this.pluginTypeConfig = pluginTypeConfig;
		}

		public PluginTypeConfig getPluginTypeConfig() {
			return pluginTypeConfig;
		}

		private PluginRole pluginRole;

		public void setPluginRole(PluginRole pluginRole) {
			this.pluginRole = pluginRole;
		}

		public PluginRole getPluginRole() {
			return pluginRole;
		}

		public RuleActionPluginRoleChooser(PluginTypeConfig pluginTypeConfig, PluginRole pluginRole) {
			this.pluginTypeConfig = pluginTypeConfig;
			this.pluginRole = pluginRole;
		}
	}

	/**
	 * Starts empty. ADD mode replaces it with the full chooser list, while EDIT mode appends only
	 * matching choosers. The table's content provider reads this field directly.
	 */
	private Collection<RuleActionPluginRoleChooser> pluginTypeRoleConfigs = new ArrayList<RuleActionPluginRoleChooser>();
	
	/** index of the name column. */
	private static final int 			COLUMN_IDX_NAME = 0;
	/** index of the description column. */	
	private static final int 			COLUMN_IDX_DESCRIPTION = 1;
	
	/** currently selected table entry. */
	private RuleActionPluginRoleChooser selectedPluginRoleConfig;

	/** width of this dialog shell. */
	private static final int ACTION_DIALOG_WIDTH = 700;
	/** height of this dialog shell. */
	private static final int ACTION_DIALOG_HEIGHT = 640;

	/**
	 * the plugins properties table.
	 */
	private PluginPropertyTableComponent propertiesTable;
	
	/**
	 * Private constructor.
	 * 
	 * @param dialogTitle The title of this dialog.
	 * @param dialogMessage The message
	 * @param ruleActionConfig The rule action config to use as initial values of this dialog. Values shown
	 * in this dialog are copied to this object when "OK"-button is pressed.
	 * @param systemProfilePreferencesSet all available plugin properties.
	 * @param mode the dialog mode.
	 */
	private RuleActionEditDialog (final String dialogTitle, final String dialogMessage, 
			final RuleActionConfig ruleActionConfig, final SystemProfilePreferencesSet systemProfilePreferencesSet, final DialogMode mode) {
		
		// The style flags are passed to the base constructor and OR'd into the shell style again,
		// so the dialog stays modal, closable and resizable whatever the base class sets.
		super (Client.getShell(), SWT.APPLICATION_MODAL | SWT.BORDER | SWT.CLOSE | SWT.RESIZE);
		this.setShellStyle (this.getShellStyle() | SWT.CLOSE | SWT.BORDER | SWT.APPLICATION_MODAL | SWT.RESIZE);
		
		this.dialogTitle = dialogTitle;
		this.dialogMessage = dialogMessage;
		this.ruleActionConfig = ruleActionConfig;
		// Runs before the dialog is opened, so pluginTypeRoleConfigs is complete by the time
		// initContent hands it to the table.
		syncPlugins(ruleActionConfig, systemProfilePreferencesSet, mode);
	}
	
	/**
	 * Sets the new plugins to the pluginRoleChooser table.
	 * 
	 * @param ruleActionConfig the rule action config to be edited or newly created.
	 * @param systemProfilePreferencesSet the collection of plugins from the server.
	 * @param mode the current dialog mode to decide.
	 */
	private void syncPlugins(final RuleActionConfig ruleActionConfig, final SystemProfilePreferencesSet systemProfilePreferencesSet, final DialogMode mode){
		// Holds every candidate row. Only in ADD mode does this whole list become the table input.
		Collection<RuleActionPluginRoleChooser> choosableActionPluginRolesConfigs = new ArrayList<RuleActionPluginRoleChooser>();
		// collect copies of the action plugin type configs
		Collection<PluginTypeConfig> availableActionPluginTypeConfigs = new ArrayList<PluginTypeConfig>();
		
		// With a null preference set, no server plugins are considered, and only the two built-in
		// storage entries below remain as candidates.
		if (systemProfilePreferencesSet != null) {
			for (PluginTypeConfig pluginConfig : systemProfilePreferencesSet.getPluginTypeConfigs(1)) {
				try 
				{
					// filter not active and not loaded plugin configs
					if (mode == DialogMode.ADD) {
						// ADD mode offers only plugins that are both active and loaded; EDIT mode
						// copies every plugin so that an existing action stays listed even if its
						// plugin is now inactive.
						if((pluginConfig.isActive()) && (pluginConfig.isExtensionLoaded()))
							availableActionPluginTypeConfigs.add(pluginConfig.clone());
					}
					else
						availableActionPluginTypeConfigs.add((PluginTypeConfig)pluginConfig.copy());
				} catch (ObjectCopyException e) {
					// A plugin that cannot be copied is left out of the list with a warning; the
					// loop continues with the next plugin.
					Client.logWarning("unable to clone plugin configuration " + pluginConfig.getDisplayname());
				}
			}
		}
		
		PluginPropertyTypeConfig pluginPropertyConfig;
		
		// filter all plugin which are no action plugins.
		Iterator<PluginTypeConfig> iter = availableActionPluginTypeConfigs.iterator();
		while (iter.hasNext()) {
			PluginTypeConfig pluginConfig = iter.next();
			for (PluginRole role : pluginConfig.getPluginRoles()) {
				// Tests only the lowest bit of the role type, so roles carrying other bits as well
				// still pass. Each passing role yields its own row, so a plugin with two such
				// roles appears twice.
				if ((role.getType() & 1) != 0) {
					choosableActionPluginRolesConfigs.add(new RuleActionPluginRoleChooser(pluginConfig, role));
				}
			}
		}
		
		// Display labels for the recording-option list; their order here is the order the list
		// offers them.
		ArrayList<String> items = new ArrayList<String> ();
		items.add("Violated PurePaths and Time Series");
		items.add("PurePaths and Time Series");
		items.add("Time Series Only");
		
		// Maps each display label to the string form of its SessionRecordingOption, and is shared
		// with the identical list property of the PurePaths Storage entry.
		HashMap<String, String> itemKeys = new HashMap<String, String>();
		itemKeys.put("Violated PurePaths and Time Series", ClientServerConstants.SessionRecordingOption.VIOLATEDPATHS_TIMESERIES.toString());
		itemKeys.put("PurePaths and Time Series", ClientServerConstants.SessionRecordingOption.PATHS_TIMESERIES.toString());
		itemKeys.put("Time Series Only", ClientServerConstants.SessionRecordingOption.TIMESERIESONLY.toString());		
		
		PluginTypeConfig defPluginConfig;
		PluginRole defPluginRole;

		defPluginConfig = new PluginTypeConfig();
		defPluginConfig.setKey("com.dynatrace.diagnostics.logging");
		defPluginConfig.setDisplayname("Logging Notification");
		defPluginConfig.setDescription("Incidents are logged to Notification View.");
		defPluginRole = new PluginRole();
		defPluginRole.setKey("com.dynatrace.diagnostics.logging");
		defPluginRole.setName("Logging Notification");

		defPluginConfig = new PluginTypeConfig(); 
		defPluginConfig.setName("com.dynatrace.diagnostics.storesessions");
		defPluginConfig.setKey("com.dynatrace.diagnostics.storesessions");
		defPluginConfig.setDisplayname("Session Storage");
		defPluginConfig.setDescription("Session is stored if an incident occurred.");	

		// Seconds before the incident. Value and default are both 120, and display order 0 puts it
		// first in the property table.
		pluginPropertyConfig = new PluginPropertyTypeConfig("intervalSecs", new LongType());
		pluginPropertyConfig.setValue ("120");
		pluginPropertyConfig.setDefaultValue ("120");
		pluginPropertyConfig.setDescription ("Stored Session contains data of past n and future m seconds.");
		pluginPropertyConfig.setLabel("Past [s]");
		pluginPropertyConfig.setDisplayOrderNumber(0);
		pluginPropertyConfig.setInputState(PluginPropertyTypeConfig.InputStateType.edit);
		defPluginConfig.addPluginPropertyConfig(pluginPropertyConfig);

		// Seconds after the incident, also defaulting to 120. Together with intervalSecs it gives
		// a 240-second window around the incident by default.
		pluginPropertyConfig = new PluginPropertyTypeConfig("nextSecs", new LongType());
		pluginPropertyConfig.setValue ("120");
		pluginPropertyConfig.setDefaultValue ("120");
		pluginPropertyConfig.setDescription ("Stored Session contains data of past n and future m seconds.");
		pluginPropertyConfig.setLabel("Future [s]");
		pluginPropertyConfig.setDisplayOrderNumber(1);
		pluginPropertyConfig.setInputState(PluginPropertyTypeConfig.InputStateType.edit);
		defPluginConfig.addPluginPropertyConfig(pluginPropertyConfig);
		
		pluginPropertyConfig = new PluginPropertyTypeConfig("sessionRecordingOption", new ListType("PurePaths and Time Series", "PurePaths and Time Series",
				items, itemKeys));
		// Value and default both come from the same client constant, so a new action starts with
		// that option preselected.
		pluginPropertyConfig.setValue (ClientConstants.PLUGIN_PROPERTY_SESSION_RECORD_OPTION_VALUE.toString());
		pluginPropertyConfig.setDefaultValue (ClientConstants.PLUGIN_PROPERTY_SESSION_RECORD_OPTION_VALUE.toString());
		pluginPropertyConfig.setDescription ("Select if all PurePaths and Time Series, Violated PurePaths or Time Series only should be recorded.");
		pluginPropertyConfig.setLabel("Session Recording Option");
		pluginPropertyConfig.setDisplayOrderNumber(2);
		pluginPropertyConfig.setInputState(PluginPropertyTypeConfig.InputStateType.edit);
		defPluginConfig.addPluginPropertyConfig(pluginPropertyConfig);

		// Stored as the string "false" to match the BooleanType, and shown fourth through display
		// order 3.
		pluginPropertyConfig = new PluginPropertyTypeConfig("locksession", new BooleanType(false, false));
		pluginPropertyConfig.setValue (Boolean.toString(false));
		pluginPropertyConfig.setDefaultValue (Boolean.toString(false));
		pluginPropertyConfig.setDescription ("A locked Session will not be deleted when a cleanup routine is started because of disk space shortage.");
		pluginPropertyConfig.setLabel("Lock Session");
		pluginPropertyConfig.setDisplayOrderNumber(3);
		pluginPropertyConfig.setInputState(PluginPropertyTypeConfig.InputStateType.edit);
		defPluginConfig.addPluginPropertyConfig(pluginPropertyConfig);
		
		// The role key equals the plugin key, so both comparisons in the matching loops below
		// (role key at 281, plugin key at 296) select this entry.
		defPluginRole = new PluginRole();
		defPluginRole.setKey("com.dynatrace.diagnostics.storesessions");
		defPluginRole.setName("Session Storage");
		choosableActionPluginRolesConfigs.add(new RuleActionPluginRoleChooser(defPluginConfig, defPluginRole));

		defPluginConfig = new PluginTypeConfig(); 
		defPluginConfig.setName("com.dynatrace.diagnostics.storepurepaths");
		defPluginConfig.setKey("com.dynatrace.diagnostics.storepurepaths");
		defPluginConfig.setDisplayname("PurePaths Storage");
		defPluginConfig.setDescription("PurePaths closely related to this incident are stored.");	
		
		// Same recording-option list as Session Storage, but here at display order 0, since this
		// entry has no time-window properties.
		pluginPropertyConfig = new PluginPropertyTypeConfig("sessionRecordingOption", new ListType("PurePaths and Time Series", "PurePaths and Time Series",
				items, itemKeys));
		pluginPropertyConfig.setValue (ClientConstants.PLUGIN_PROPERTY_SESSION_RECORD_OPTION_VALUE.toString());
		pluginPropertyConfig.setDefaultValue (ClientConstants.PLUGIN_PROPERTY_SESSION_RECORD_OPTION_VALUE.toString());
		pluginPropertyConfig.setDescription ("Select if all PurePaths and Time Series, Violated PurePaths or Time Series only should be recorded.");
		pluginPropertyConfig.setLabel("Session Recording Option");
		pluginPropertyConfig.setDisplayOrderNumber(0);
		pluginPropertyConfig.setInputState(PluginPropertyTypeConfig.InputStateType.edit);
		defPluginConfig.addPluginPropertyConfig(pluginPropertyConfig);
		
		pluginPropertyConfig = new PluginPropertyTypeConfig("locksession", new BooleanType(false, false));
		pluginPropertyConfig.setValue (Boolean.toString(false));
		pluginPropertyConfig.setDefaultValue (Boolean.toString(false));
		pluginPropertyConfig.setDescription ("A locked Session will not be deleted when a cleanup routine is started because of disk space shortage.");
		pluginPropertyConfig.setLabel("Lock Session");
		pluginPropertyConfig.setDisplayOrderNumber(1);
		pluginPropertyConfig.setInputState(PluginPropertyTypeConfig.InputStateType.edit);
		defPluginConfig.addPluginPropertyConfig(pluginPropertyConfig);
		
		defPluginRole = new PluginRole();
		defPluginRole.setKey("com.dynatrace.diagnostics.storepurepaths");
		defPluginRole.setName("PurePaths Storage");
		choosableActionPluginRolesConfigs.add(new RuleActionPluginRoleChooser(defPluginConfig, defPluginRole));
		
		// Example for EDIT mode: an action whose role key is
		// "com.dynatrace.diagnostics.storepurepaths" leaves only the PurePaths Storage row. If no
		// role key matches, or the action's key or role key is null, the table ends up empty.
		if (mode == DialogMode.ADD) {
			pluginTypeRoleConfigs = choosableActionPluginRolesConfigs;
		} else {
			for (RuleActionPluginRoleChooser pluginRoleChooser : choosableActionPluginRolesConfigs) {
				if (ruleActionConfig.getKey() != null && ruleActionConfig.getRoleKey() != null && ruleActionConfig.getRoleKey().equals(pluginRoleChooser.getPluginRole().getKey())) {
					for (PluginPropertyInstanceConfig propertyInstance : ruleActionConfig.getPluginPropertyConfigs()) {
						// Looks up the type property by the stored instance's key; stored
						// properties the plugin no longer defines are skipped.
						PluginPropertyTypeConfig property = pluginRoleChooser.getPluginTypeConfig().getPluginPropertyConfig(propertyInstance.getKey());
						if (property != null) {
							property.setValue(propertyInstance.getValue());
						}
					}
					// Only matching choosers are added, so the edited action cannot be switched to
					// a different plugin in EDIT mode.
					pluginTypeRoleConfigs.add(pluginRoleChooser);
				}
			}
		}
		
		// copy the property values of the edited rule action into the matching plugin configs

		for (RuleActionPluginRoleChooser pluginRoleChooser : pluginTypeRoleConfigs) {		
			// Matches the action's plugin key against the role key. For the built-in entries the
			// two keys are equal; when the action's key is null, as for a new action, this loop
			// changes nothing.
			if (ruleActionConfig.getKey() != null && ruleActionConfig.getKey().equals(pluginRoleChooser.getPluginRole().getKey())) {						
				for (PluginPropertyInstanceConfig srcPropertyConfig : ruleActionConfig.getPluginPropertyConfigs()) {
					Iterator destIter = pluginRoleChooser.getPluginTypeConfig().getPluginPropertyConfigs().iterator();	
					while (destIter.hasNext()) {
						PluginPropertyTypeConfig destPropertyConfig = (PluginPropertyTypeConfig) destIter.next();
						if (srcPropertyConfig.getKey().equals(destPropertyConfig.getKey())) {
							// Unlike the loop above, this converts the value with toString and
							// turns a null value into an empty string before storing it.
							String value = srcPropertyConfig.getValue() != null ? srcPropertyConfig.getValue().toString(): "";
							destPropertyConfig.setValue(value);
						}
					}
				}
			}
		}
	}

	/**
	 * Inits and configures all layout elements.
	 */
	@Override
	protected void initContent (Composite parent) {
		
		GridLayout layout = null;
		
		// The shell bar gets dialogTitle and the title area gets dialogMessage, the reverse of
		// what their setter names suggest.
		this.getShell().setText (this.dialogTitle);
		this.setTitle (this.dialogMessage);
		this.setTitleImage(ImageManager.instance().getImage("dlg/addrule.gif"));
		
		// The minimum equals the default size from getDefaultShellSize, so the user can enlarge
		// the dialog but not shrink it below 700 by 640.
		getShell().setMinimumSize(ACTION_DIALOG_WIDTH, ACTION_DIALOG_HEIGHT);
		
		Composite content = UiUtils.createComposite(parent, 0, 1, 
				0, 0, 0, 0, GridData.FILL_BOTH);

		// rule actions table
		Group actionsGroup = new Group (content, SWT.SHADOW_ETCHED_IN);
		actionsGroup.setText("Select Rule Action.");
		layout = new GridLayout (1, false);
		layout.marginHeight = 8;
		layout.marginWidth = 8;
		layout.verticalSpacing = 20;
		layout.horizontalSpacing = 0;
		actionsGroup.setLayout(layout);
		actionsGroup.setLayoutData(new GridData(GridData.FILL_BOTH));

		// SWT.SINGLE allows at most one selected row, which is why the listener reads only the
		// first element of the selection.
		actionsTable = new TableViewer (actionsGroup, 
				SWT.SINGLE | SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION | SWT.BORDER);
		actionsTable.setContentProvider(new MasterActionsTableContentProvider());
		actionsTable.setLabelProvider(new MasterActionsTableLabelProvider());
		actionsTable.addSelectionChangedListener(new ISelectionChangedListener() {

			public void selectionChanged(SelectionChangedEvent event) {
								
				if (((TableViewer) event.getSource()).getTable().getSelection() == null) {
					return;
				}
				
				if ((StructuredSelection) event.getSelection() == null) {
					return;
				}
					
				try {
					RuleActionPluginRoleChooser selectedActionConfig = (RuleActionPluginRoleChooser) ((StructuredSelection) event.getSelection()).getFirstElement();
					selectedPluginRoleConfig = selectedActionConfig;

					// propertiesTable is created later in this method, so the listener checks for
					// null. The property table is repointed before updateRuleActionConfig runs,
					// because that method reads the property values from the table's current
					// plugin config.
					if (propertiesTable != null && selectedActionConfig != null) {
						propertiesTable.setPluginConfig(selectedActionConfig.getPluginTypeConfig());
						propertiesTable.refresh();
					}
					
					if (selectedActionConfig != null) {
						// Writes the selection into ruleActionConfig at once. The caller's object
						// therefore changes on any selection, even if the dialog is cancelled
						// afterwards.
						updateRuleActionConfig();
						setHintBoxText(selectedActionConfig.getPluginTypeConfig().getDescription());
					}
				} catch(Exception e) {
					// Any failure while handling a selection is only printed.
					// selectedPluginRoleConfig may already hold the new row by then.
					e.printStackTrace();
				}
			}
		});
		
		actionsTable.getTable().addFocusListener(
				contextHelp.getInstanceOfContextHelpListener("Select Rule Action."));  

		actionsTable.getTable().setHeaderVisible (true);
		actionsTable.getTable().setLinesVisible (true);

		TableColumn col = null;

		col = new TableColumn (actionsTable.getTable(), SWT.LEFT);
		col.setText ("Plugin");
		col.setWidth (150);

		col = new TableColumn (actionsTable.getTable(), SWT.LEFT);
		col.setText ("Description");
		col.setWidth (450);

		// The input object is ignored by the content provider, which always returns the current
		// contents of pluginTypeRoleConfigs.
		actionsTable.setInput (pluginTypeRoleConfigs);

		actionsTable.getTable().setLayoutData(new GridData(GridData.FILL_BOTH));
				
		// rule action properties table
		Group propertiesGroup = new Group(content, SWT.SHADOW_ETCHED_IN);
		propertiesGroup.setText("Configure the properties of the Rule Action.");
		layout = new GridLayout(1, false);
		layout.marginHeight = 8;
		layout.marginWidth = 8;
		layout.verticalSpacing = 20;
		layout.horizontalSpacing = 0;
		propertiesGroup.setLayout(layout);
		propertiesGroup.setLayoutData(new GridData(GridData.FILL_BOTH));
		propertiesTable = new PluginPropertyTableComponent(propertiesGroup,
				SWT.SINGLE | SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION | SWT.BORDER,
				null, PluginPropertyTableComponent.Mode.configure, new PluginPropertyTableComponent.HintTextCallback() {
					
				@Override
				public void setHintText(String hintText) {
					// Hints from the property rows go to the same inherited contextHelp area that
					// also shows the rule-action table's help text.
					contextHelp.setText(hintText);
				}
		});
		// selectedPluginRoleConfig is null on the first build, so in that case the property table
		// starts without a plugin config until a row is chosen.
		if (selectedPluginRoleConfig != null) {
			propertiesTable.setPluginConfig(selectedPluginRoleConfig.getPluginTypeConfig());
		}
				
		propertiesTable.getTable().setLayoutData(new GridData(GridData.FILL_BOTH));

		// open the manual on help request
		parent.addHelpListener(new HelpListener() {
			public void helpRequested(HelpEvent e) {
				// this here is the anonymous listener, so the class passed to showManual is the
				// listener's class, not the dialog's.
				HelpManager.showManual (this.getClass());
			}});
		
	}	
	
	// -------------------------------------------------------------------------
	// Public creators and openers
	// -------------------------------------------------------------------------
	
	/**
	 * Opens the dialog to add a new rule action.
	 * 
	 * @return the new rule action config, or null if the dialog was cancelled.
	 */
	public static RuleActionConfig openAddRule(final SystemProfilePreferencesSet systemProfilePreferencesSet) {
		
		String dialogTitle = "Rule Action Editor";
		String dialogMessage = "Add a new Rule Action";
		// A fresh config that the dialog fills in place; if no row was selected before OK, it is
		// returned with nothing filled in.
		RuleActionConfig ruleActionConfig = new RuleActionConfig();
		
		RuleActionEditDialog dialog = new RuleActionEditDialog(dialogTitle, dialogMessage, ruleActionConfig, systemProfilePreferencesSet, DialogMode.ADD);
		// Any return code other than OK, including closing the window, counts as cancel and yields
		// null.
		if (dialog.open() != Window.OK) {
			return null;
		}
		return ruleActionConfig;
	}
	
	/**
	 * Opens the dialog to edit an existing rule action.
	 * 
	 * @return true if the dialog was confirmed.
	 */
	public static boolean openModifyRule(final RuleActionConfig ruleActionConfig, final SystemProfilePreferencesSet systemProfilePreferencesSet) {
		String dialogTitle = "Rule Action Editor";
		String dialogMessage = "Edit existing Rule Action";
		// The passed config is edited in place, so the caller keeps using its own reference
		// instead of receiving a new one.
		RuleActionEditDialog dialog = new RuleActionEditDialog(dialogTitle, dialogMessage, ruleActionConfig, systemProfilePreferencesSet, DialogMode.EDIT);
		if (dialog.open() != Window.OK) {
			return false;
		}
		return true;
	}

	/**
	 * Provides input for the rule actions table.
	 */
	private class MasterActionsTableContentProvider implements IStructuredContentProvider	{
		public Object[] getElements	(Object inputElement) {
			// Returns a fresh array of the field's current contents each call, so a refresh picks
			// up any change to the list.
			return pluginTypeRoleConfigs.toArray ();
		}
		public void dispose	() {
			// nothing to do.
		}
		public void inputChanged (Viewer viewer, Object oldInput, Object newInput) {
			// nothing to do.
		}
	};
	
	/**
	 * Provides labels for the rule actions table 
	 */
	private class MasterActionsTableLabelProvider extends LabelProvider	implements ITableLabelProvider {
		/**
		 * Returns an image to be displayed for a given column
		 */
		@Override
		public Image getColumnImage (Object element, int columnIndex) {
			return null;
		}
		/**
		 * Returns a string to be displayed for a given column 
		 */
		@Override
		public String getColumnText (Object element, int columnIndex) {
			// A null element, and any column index other than the two known ones, shows as an
			// empty string.
			if (element == null)
				return "";
			
			RuleActionPluginRoleChooser pluginRoleChooser = (RuleActionPluginRoleChooser) element;
			
			switch (columnIndex) {
				// Uses the role name unless it is null or empty, and falls back to the plugin's
				// display name. The built-in rows therefore show "Session Storage" and "PurePaths
				// Storage" from their roles.
				case COLUMN_IDX_NAME: return (pluginRoleChooser.getPluginRole().getName() != null && !pluginRoleChooser.getPluginRole().getName().isEmpty())?
																pluginRoleChooser.getPluginRole().getName(): 
																pluginRoleChooser.pluginTypeConfig.getDisplayname();
				case COLUMN_IDX_DESCRIPTION: return pluginRoleChooser.getPluginTypeConfig().getDescription();
			}
			return "";
		}
		/**
		 * Returns an image to be displayed for a node
		 */
		@Override
		public Image getImage (Object element) {
			return null;
		}
	}
	
	/**
	 * Transfers the current values from the various controls to the current
	 * ruleActionConfig.	
	 */
	private void updateRuleActionConfig () {
		
		// With no row chosen, the config is left as it is. This covers okPressed when the user
		// never selected anything.
		if (selectedPluginRoleConfig == null) {
			return;
		}
		
		// The type field receives the plugin's display name, while the name and key come from the
		// plugin's name and key.
		ruleActionConfig.setType(selectedPluginRoleConfig.getPluginTypeConfig().getDisplayname());
		ruleActionConfig.setName(selectedPluginRoleConfig.getPluginTypeConfig().getName());
		ruleActionConfig.setKey(selectedPluginRoleConfig.getPluginTypeConfig().getKey());
		ruleActionConfig.setSourceBundleName(selectedPluginRoleConfig.getPluginTypeConfig().getSourceBundleName());
		ruleActionConfig.setRoleKey(selectedPluginRoleConfig.getPluginRole().getKey());
		ruleActionConfig.setRoleSourceBundleName(selectedPluginRoleConfig.getPluginRole().getSourceBundleName());
		
		// update properties
		ruleActionConfig.clearPluginPropertyConfigs();

		// Reads the property table's current plugin config, which the selection listener set to
		// the selected chooser's config, so the values written are the ones the user edited in the
		// table.
		Collection<PluginPropertyTypeConfig> pluginPropertyConfigs = this.propertiesTable.getPluginconfig().getPluginPropertyConfigs();
		
		for (PluginPropertyTypeConfig pluginPropertyTypeConfig : pluginPropertyConfigs) {
			// Null property configs, and properties whose createInstance yields null, are skipped
			// and leave no entry in the action.
			if (pluginPropertyTypeConfig == null)
				continue;
			
			PluginPropertyInstanceConfig updatedProperty = pluginPropertyTypeConfig.createInstance();
			if (updatedProperty == null)
				continue;
			
			// The lookup by key means at most one instance per key is written: a key seen again
			// updates the existing instance instead of adding a second one.
			PluginPropertyInstanceConfig pluginPropertyConfig = this.ruleActionConfig.getPluginPropertyConfig(pluginPropertyTypeConfig.getKey()); 
			if (pluginPropertyConfig == null) {
				this.ruleActionConfig.addPluginPropertyConfig (updatedProperty);
			} else {
				pluginPropertyConfig.setValue(updatedProperty.getValue());
			}
		}		
	}
	

	/**
	 * Returns the default size of the dialog shell.
	 * @return the default shell size.
	 */
	@Override
	protected Point getDefaultShellSize() {
		// The same 700 by 640 that initContent sets as the minimum shell size.
		return new Point (ACTION_DIALOG_WIDTH, ACTION_DIALOG_HEIGHT);
	}
	@Override
	protected Image getTitleImage() {
		// The same image initContent sets on the title area.
		return ImageManager.instance().getImage("dlg/addrule.gif");
	}
	@Override
	protected String getTitleText() {
		return dialogTitle;
	}
	/**
	 * Performs no checks, so every state of the controls is accepted.
	 */
	@Override
	public void validateAllComponents() {
		// nothing to validate
	}
	
	@Override
	protected void okPressed() {
		// Copies the latest property edits into ruleActionConfig before the base handler closes
		// the dialog with the OK code that both openers test.
		updateRuleActionConfig();
		
		super.okPressed();
	}
}
