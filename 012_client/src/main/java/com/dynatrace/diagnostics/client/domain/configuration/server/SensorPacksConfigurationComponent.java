/*
 * Manages the server's sensor packs on a configuration dialog page. A table lists the packs of the
 * current input, and buttons plus a context menu import, export, rename, edit, delete and reorder
 * them, with each change sent to the server through the communication manager. setInput reads the
 * license and the ruleset list, createContent builds the table and the actions, and
 * enableSensorTypeActions recomputes which actions are allowed after every selection or filter
 * change. The rulesets list is shared state: reordering replaces it locally, while the import,
 * delete, edit, rename and restore replies reload it from the server. Orders are renumbered from
 * list position and default order when OK is pressed or before a pack is edited.
 */
package com.dynatrace.diagnostics.client.domain.configuration.server;

import com.dynatrace.diagnostics.client.Client;
import com.dynatrace.diagnostics.client.communication.CommunicationManagerInterface;
import com.dynatrace.diagnostics.client.communication.ServerPreferencesSet;
import com.dynatrace.diagnostics.client.communication.UiSynchedCallListener;
import com.dynatrace.diagnostics.client.communication.configuration.AbstractServerConfigurationComponent;
import com.dynatrace.diagnostics.client.dialog.DialogCenter;
import com.dynatrace.diagnostics.client.dialog.EnableFeatureDialog;
import com.dynatrace.diagnostics.client.dialog.ModifySensorTypeDialog;
import com.dynatrace.diagnostics.client.domain.configuration.tier.SensorsConfigurationComponent;
import com.dynatrace.diagnostics.client.util.FileUtils;
import com.dynatrace.diagnostics.ruleset.Sensor;
import com.dynatrace.diagnostics.sdk.resources.images.ImageManager;
import com.dynatrace.diagnostics.sdk.security.Permission;
import com.dynatrace.diagnostics.sdk.ui.components.ContextHelpAreaComponent;
import com.dynatrace.diagnostics.sdk.ui.components.table.FilterableTableContentProvider;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableColumnComponent;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableConfiguration;
import com.dynatrace.diagnostics.sdk.ui.components.virtual.VirtualTableComponent;
import com.dynatrace.diagnostics.sdk.ui.components.virtual.FilterableTableController;
import com.dynatrace.diagnostics.sdk.ui.dialogs.ConfigurationDialog;
import com.dynatrace.diagnostics.sdk.ui.utils.TextUtils;
import com.dynatrace.diagnostics.sdk.ui.utils.UiUtils;
import com.dynatrace.diagnostics.util.compatible.Version;
import com.dynatrace.diagnostics.util.modern.JDomHelper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.jdom2.Element;

/**
 * Extends the server configuration page base; configDialog, input, isEnabled, permissionGranted
 * and licenseStatus used below are not declared here and come from it.
 */
public class SensorPacksConfigurationComponent extends AbstractServerConfigurationComponent {
	/**
	 * Names of the archive entries and the XML elements and attributes that importSensorPack reads
	 * to find a pack's key before uploading it.
	 */
	private final static String FILENAME_PLUGIN_XML = "plugin.xml"; //$NON-NLS-1$
	private final static String FILENAME_RULES_XML = "rules.xml"; //$NON-NLS-1$
	private final static String ELEMENT_DYNATRACE = "dynatrace"; //$NON-NLS-1$
	private final static String ATTRIBUTE_ID = "id"; //$NON-NLS-1$
	private final static String ELEMENT_EXTENSION = "extension"; //$NON-NLS-1$
	private final static String ELEMENT_PLUGIN = "plugin"; //$NON-NLS-1$
	private final static String ATTRIBUTE_KEY = "key"; //$NON-NLS-1$
	private final static String ELEMENT_INSTRUMENTATION = "instrumentation"; //$NON-NLS-1$
	private final static String ELEMENT_RULESET = "ruleset"; //$NON-NLS-1$

	/**
	 * Keys of four built-in packs that the table hides outside debug mode.
	 */
	private final static String KNOWLEDGESENSOR_DOTNET_HEAP = "com.dynatrace.diagnostics.knowledgesensor.dotnet.heap"; //$NON-NLS-1$
	private final static String KNOWLEDGESENSOR_DOTNET_DEFAULT = "com.dynatrace.diagnostics.knowledgesensor.dotnet.default"; //$NON-NLS-1$
	private final static String KNOWLEDGESENSOR_JAVA_MEMORY = "com.dynatrace.diagnostics.knowledgesensor.java.memory"; //$NON-NLS-1$
	private final static String KNOWLEDGESENSOR_JAVA_DEFAULT = "com.dynatrace.diagnostics.knowledgesensor.java.default"; //$NON-NLS-1$
	
	private List<Sensor> rulesets;                        // rulesets of current system profile
	/**
	 * Set from the table on each selection change and reset to null in createContent; null makes
	 * enableSensorTypeActions disable every selection-based action, and the rename, edit, export
	 * and delete paths check it before use.
	 */
	private List<Sensor> selectedSensors;      // selected elements of current status

	private ImportSensorPackAction importSensorPackAction;
	private ExportSensorPackAction exportSensorPackAction;
	private EditSensorPackAction editSensorPackAction;
	private RenameSensorPackAction renameSensorPackAction;
	private DeleteSensorPackAction deleteSensorPackAction;
	private MoveUpAction moveUpAction;
	private MoveDownAction moveDownAction;

	private RestoreDefaultsAction restoreDefaultsAction;
	private SaveDefaultsAction saveDefaultsAction;

	private TableConfiguration<Sensor> sensorTableConfiguration;
	private VirtualTableComponent<Sensor>  sensorTable;
	private FilterableTableController<Sensor>  sensorTableController;
	private FilterableTableContentProvider<Sensor> sensorTableFilter;

	private ContextHelpAreaComponent contextHelp;
	
	private CommunicationManagerInterface communicationManager = null;
	
	/**
	 * True while a filter is applied; moving rows and restoring or saving the order are disabled
	 * while it is set.
	 */
	private boolean isFiltered = false;
	/**
	 * Cleared by setInput when the license does not support custom sensors; it then disables the
	 * page and drives the hints in setFocus and handleHelpRequested.
	 */
	private boolean isFeatureEnabled = true;
	
	public SensorPacksConfigurationComponent(ConfigurationDialog parentDialog, boolean isEditable, boolean permissionGranted) {
		super(parentDialog, isEditable, permissionGranted);
	}

	@Override
	protected Permission[] getRequiredPermissions() {
		// Only the sensor pack write permission is required for this page.
		return new Permission[] { Permission.WriteSensorPacks };
	}

	@Override
	public void setInput(ServerPreferencesSet input) {
		super.setInput(input);
		// The manager is kept for every later server call; if it is null, the license check is
		// skipped and isFeatureEnabled keeps its previous value.
		communicationManager = input.getServerCommunicationManager();

		if (communicationManager != null) {
			//feature check
			licenseStatus = communicationManager.getLicenseStatus();
			if (licenseStatus != null) {
				isFeatureEnabled = licenseStatus.isCustomSensorsSupported();
			}
		}

		// Runs after the license check, so isFeatureEnabled is already known when the enabled
		// state is computed.
		setSensorPacksConfigurationData(input.getRulesets());
	}

	public void setSensorPacksConfigurationData(List<Sensor> rulesets) {
		this.rulesets = rulesets;
		// The page stays enabled only if it was enabled, the user has the permission, the input
		// has a ruleset list and the license allows custom sensors; any one false value disables
		// it.
		setEnabled(isEnabled && permissionGranted && rulesets != null && isFeatureEnabled);
		// A disabled page works on an empty list, so the content provider, which iterates
		// rulesets, never meets null.
		if (!isEnabled) {
			this.rulesets = new ArrayList<Sensor>(0);
		}
	}
	
	/**
	 * Sets isFiltered even before the table exists, so the action states computed in createContent
	 * already reflect it.
	 */
	public void applyFilter(String filter) {
		isFiltered = true;
		// The controller is null until createContent has run; after that the filter is applied,
		// rows are recounted and action states are recomputed, because moving depends on
		// isFiltered.
		if (sensorTableController != null) {
			sensorTableController.applyFilter(filter);
			refreshTable();
			enableSensorTypeActions();
		}
	}
	
	/**
	 * Mirror of applyFilter; clearing the filter lets the move and order actions be enabled again
	 * for a selection.
	 */
	public void clearFilter() {
		isFiltered = false;
		if (sensorTableController != null) {
			sensorTableController.clearFilter();
			refreshTable();
			enableSensorTypeActions();
		}
	}
	
	@Override
	public Composite createContent(Composite parent, final ContextHelpAreaComponent contextHelp) {
		GridLayout layout = null;
		this.contextHelp = contextHelp;

		Composite sensorTypesContent = UiUtils.createComposite(parent, SWT.NONE, 1, 0, 0, 4, SWT.NONE, GridData.FILL_BOTH);
		
		Group sensorGroup = new Group(sensorTypesContent, SWT.SHADOW_ETCHED_IN);
		sensorGroup.setText("Sensor Packs");
		layout = new GridLayout(1, false);
		layout.marginHeight = 8;
		layout.marginWidth = 8;
		layout.verticalSpacing = 4;
		layout.horizontalSpacing = 4;
		sensorGroup.setLayout(layout);
		sensorGroup.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		// Filter Control
		createFilterControl(sensorGroup, permissionGranted);

		// Sensor Types
		sensorTableConfiguration = new SensorTableConfiguration();
		// SWT.MULTI allows several packs to be selected; delete works on all of them, while
		// export, rename, edit and moving need exactly one.
		sensorTable = new VirtualTableComponent<Sensor>(sensorGroup, SWT.MULTI|SWT.H_SCROLL|SWT.V_SCROLL|SWT.BORDER|SWT.FULL_SELECTION);
		sensorTable.createTable(sensorTableConfiguration);
		// Supplies the rows; refreshTable calls filter() on this provider and reads the item count
		// from it.
		sensorTableFilter = new FilterableTableContentProvider<Sensor>(sensorTableConfiguration) {
			@Override
			public List<Sensor> getUnfilteredData() {
				// The four built-in knowledge sensor keys and both agent-overhead types are hidden
				// unless in debug mode. The rows and the item count (see refreshTable) come from here.
				ArrayList<Sensor> data = new ArrayList<Sensor>(rulesets.size());
				for (Sensor sensor : rulesets) {
					if (Client.isDebugMode() ||
							(!KNOWLEDGESENSOR_JAVA_DEFAULT.equals(sensor.getKey()) &&
							 !KNOWLEDGESENSOR_JAVA_MEMORY.equals(sensor.getKey()) &&
							 !KNOWLEDGESENSOR_DOTNET_DEFAULT.equals(sensor.getKey()) &&
							 !KNOWLEDGESENSOR_DOTNET_HEAP.equals(sensor.getKey()) &&
							 sensor.getSensorType()!=Sensor.SensorType.javaagentoverhead &&
							 sensor.getSensorType()!=Sensor.SensorType.dotnetagentoverhead)) {
						data.add(sensor);
					}
				}
				return data;
			}
		};
		sensorTableController = new FilterableTableController<Sensor>(sensorTableFilter) {
			@Override
			public Image getColumnImage(Object element, int columnIndex) {
				// Only the Sensor Pack column has an image, chosen from the pack's sensor type and
				// whether it is user defined.
				Sensor rule = (Sensor)element;
				if (columnIndex == SensorTableConfiguration.COLUMN_SENSOR)
					return SensorsConfigurationComponent.getSensorImage(rule.getSensorType(), rule.isUserDefined());
				else
					return null;
			}
			// Sorting is off, so rows keep the list order, which the move actions treat as
			// priority.
			@Override
			public boolean isSortable() {
				return false;
			}
		};
		sensorTable.setVirtualTableController(sensorTableController);
		sensorTable.addSelectionChangedListener(new ISelectionChangedListener() {
		    public void selectionChanged(SelectionChangedEvent event) {
		    	// Keeps the selection for the actions; with exactly one pack the context help
		    	// shows its details, otherwise it shows the general text.
		    	selectedSensors = sensorTable.getSelectedItems();
		    	enableSensorTypeActions();
		    	if (selectedSensors.size()==1)
		    		// sensor info
		    	    contextHelp.setText(selectedSensors.get(0).toDisplayString());
		    	else
		    		// default info
		    	    contextHelp.setText("A Sensor Pack is a set of sensor rules. Customized Sensor Packs can be defined."); //$NON-NLS-1$
		    }
		});
		sensorTable.addDoubleClickListener(new IDoubleClickListener() {
			public void doubleClick(DoubleClickEvent arg0) {
				// Double click edits only when the edit action is enabled, that is, when the page
				// is enabled and exactly one pack is selected.
				if (editSensorPackAction.isEnabled())
					editSensorPackAction.run();
			}
		});

		sensorTable.getTable().setEnabled(isEnabled);
		// The selection starts empty, so enableSensorTypeActions disables all selection-based
		// actions; createButtons must run before that call because it creates the actions the
		// method enables.
		selectedSensors = null;
		createButtons(sensorGroup);
		enableSensorTypeActions();
		
		// Uses the list from the input without a server round trip; a disabled page never fills
		// the table here.
		if (isEnabled)
			refreshRulesTable(false);
		
		//keyboard shortcuts for moving, editing and deleting Sensor Packs
		sensorTable.getTable().addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				// stateMask must equal Ctrl exactly, so Ctrl+Shift+arrow does nothing. Up, down and
				// delete run only when their action is enabled; edit checks the selection itself.
				if (e.stateMask == SWT.CTRL) {
					if (e.keyCode == SWT.ARROW_DOWN) {
						if (moveDownAction.isEnabled())
							moveDownAction.run();
						return;
					}
					if (e.keyCode == SWT.ARROW_UP) {
						if (moveUpAction.isEnabled())
							moveUpAction.run();
						return;
					}
				}
				
				if (e.stateMask == SWT.MOD1 && e.keyCode == 101) {
					//SWT.MOD1+e == SWT.CTRL+e for Windows
					editSensorPackAction.run();
					return;
				}
				
				//e.keyCode == 127: SWT.DEL is not unicode, 127 is the char
				if (e.keyCode == 127) {
					if (deleteSensorPackAction.isEnabled())
						deleteSensorPackAction.run();
					return;
				}

			}
		});
		
		
		//pop-up menu actions
		MenuManager menuManager = new MenuManager();
		// The context menu offers the same action objects as the buttons, so enabling or disabling
		// an action covers both.
		sensorTable.getTable().setMenu(menuManager.createContextMenu(sensorTable.getTable()));
		menuManager.add(new Separator());
	
		menuManager.add(importSensorPackAction);
		menuManager.add(new Separator());
		menuManager.add(exportSensorPackAction);
		menuManager.add(new Separator());
		
		menuManager.add(renameSensorPackAction);
		menuManager.add(editSensorPackAction);
		menuManager.add(deleteSensorPackAction);
		menuManager.add(new Separator());
		
		menuManager.add(moveUpAction);
		menuManager.add(moveDownAction);
		menuManager.add(new Separator());
		
		// Focus on the table shows the general context help text.
		sensorTable.getTable().addFocusListener(this.contextHelp.getInstanceOfContextHelpListener("A Sensor Pack is a set of sensor rules. Customized Sensor Packs can be defined.")); //$NON-NLS-1$
		
		return sensorTypesContent;
	}
	
	@Override
	public void setFocus() {
		// The checks run in this order, so a disconnected page shows the connect hint even when
		// the license or permission would also block it; the table gets focus only when all three
		// pass.
		if (!isEnabled) {
			setHintBoxText(TextUtils.merge("Please connect to {0}.", new Object[] {Version.getServerName()}));
			return;
		}
		if (!isFeatureEnabled) {
			// The edition name is added only when a license status is known.
			String message = "Sorry, your license " +
			(licenseStatus != null ? "'" + licenseStatus.getEditionName() + "'" : "") +
			" does not allow to " +
			"configure custom sensors. " +
			" ";
			setHintBoxText(message + "If you want to enable this feature press F1.");
			// Besides the hint, the enable-feature dialog opens each time the page gets focus
			// while the license blocks it.
			EnableFeatureDialog.showEnableFeatureDialog(this.getConfigurationDialog().getShell(), "FeatureCustomSensors", "FEATURE_CUSTOM_SENSORS", message, licenseStatus);
			return;
		}
		if (!permissionGranted) {
			setHintBoxText("Sorry, you don't have the permission to change Sensor Pack settings.");
			return;
		}
		sensorTable.getTable().forceFocus();
	}
	
	@Override
	public boolean handleHelpRequested() {
		// Returns true when the feature info was shown for a blocked license; false leaves the
		// help request to the caller.
		if (!isFeatureEnabled) {
			DialogCenter.showEnableFeatureInfo(this.getConfigurationDialog().getShell(), "FEATURE_CUSTOM_SENSORS");		
			return true;
		}
		return false;
	}
	
	protected Class<?> getConfigClass() {
		return null;
	}

	/**
	 * Refilters the table content and shows the rows anew.
	 */
	private void refreshTable() {
		// Server replies arrive here asynchronously, so the table may already be disposed.
		if (sensorTable.isDisposed())
			return;
		sensorTableFilter.filter();
		sensorTable.setItemCount(sensorTableFilter.getItemCount(), true);
	}
	
	/**
	 * With forceReload, the list is fetched from the server asynchronously and stored both here
	 * and in the input; without it, only the local list is shown again.
	 */
	private void refreshRulesTable(boolean forceReload) {
		if (forceReload) {
			communicationManager.getInstrumentationGlobalRulesets(	new UiSynchedCallListener<List<Sensor>>(){
				protected void handleReturnValueInUI(List<Sensor> returnValue){
					rulesets = returnValue;
					// A null reply becomes an empty list so the content provider can iterate it.
					if (rulesets==null) {
						rulesets = new ArrayList<Sensor>(0);
					}
					input.setRulesets(rulesets);
					refreshTable();
				}
				@Override
				public boolean showInDialog() {
					return false;
				}
				@Override
				protected boolean runAsyncInUI() {
					return true;
				}
			}, true, null);
		} else {
			refreshTable();
		}
	}

	private void enableSensorTypeActions() {
	    // Starts from allowed and narrows. A null selection disables the selection actions, and
	    // any selected pack that is not user defined marks the selection as containing built-in
	    // packs.
	    boolean enableSelectAction = true;
	    boolean debug = Client.isDebugMode();
    	boolean enableConfigAction = true;
    	boolean isKnowledge = false;
    	// filters knowledge sensors for non-debug mode
    	if (selectedSensors == null)
    		enableSelectAction = false;
    	else if (selectedSensors.size() >= 1) {
    		// One built-in pack in a multi-selection is enough to block delete and export outside
    		// debug mode.
    		for (Sensor selectedSensor : selectedSensors) {
    			if(!selectedSensor.isUserDefined()){
    				isKnowledge = true;
    				break;
    			}
			}
    	}
    	
    	boolean isSingle = true;
    	if (enableSelectAction) {
    		// The table's own selection is checked too: an empty selection disables the selection
    		// actions, and more than one row clears isSingle.
    		ISelection selection = sensorTable.getSelection();
    		if (selection==null || selection.isEmpty())
   				enableSelectAction = false;
    		if (selection instanceof StructuredSelection) {
    			StructuredSelection s = (StructuredSelection)selection;
    			if (s.size()>1)
    				isSingle = false;
    		}
    	}

    	// Resulting rules: import whenever the page is enabled; export one user-defined pack, or
    	// any pack in debug mode; rename and edit one pack; delete one or more user-defined packs,
    	// or any in debug mode; move one pack, only when unfiltered; restore order only when
    	// unfiltered; save order only in debug mode and unfiltered.
    	importSensorPackAction.setEnabled(isEnabled && enableConfigAction);
    	exportSensorPackAction.setEnabled(isEnabled && enableSelectAction && enableConfigAction && isSingle && (debug || !isKnowledge));
    	renameSensorPackAction.setEnabled(isEnabled && enableSelectAction && isSingle);
    	editSensorPackAction.setEnabled(isEnabled && enableSelectAction && isSingle);
    	deleteSensorPackAction.setEnabled(isEnabled && enableSelectAction && (debug || !isKnowledge));
    	moveUpAction.setEnabled(isEnabled && enableSelectAction && !isFiltered && isSingle);
    	moveDownAction.setEnabled(isEnabled && enableSelectAction && !isFiltered && isSingle);
    	restoreDefaultsAction.setEnabled(isEnabled && !isFiltered);
    	saveDefaultsAction.setEnabled(isEnabled && enableConfigAction && debug && !isFiltered);
	}

	protected void createButtons(Composite parent) {
	    // The label order fixes the indices used below: 0 import, 1 export, 2 rename, 3 edit, 4
	    // delete, 5 up, 6 down, 7 restore, 8 save. Changing the labels array means changing these
	    // indices.
	    Button[] buttons = UiUtils.createWrappingButtonBar(parent, new String[] {
	    		"Import...", "Export...", "Rename...", "Edit...", "Delete", "Higher Priority", "Lower Priority", "Restore Order", "Save Order"},
	    		640, false);

	    importSensorPackAction = new ImportSensorPackAction(buttons[0]);
	    exportSensorPackAction = new ExportSensorPackAction(buttons[1]);
	    
	    renameSensorPackAction = new RenameSensorPackAction(buttons[2]);
	    editSensorPackAction = new EditSensorPackAction(buttons[3]);
	    deleteSensorPackAction = new DeleteSensorPackAction(buttons[4]);

	    moveUpAction = new MoveUpAction(buttons[5]);
	    buttons[5].addFocusListener(this.contextHelp.getInstanceOfContextHelpListener("Set the sensor placement priority of the Sensor Pack. The Sensor Pack on the top has the highest priority and supersedes conflicting rules with lower priority."));
	    moveDownAction = new MoveDownAction(buttons[6]);
	    buttons[6].addFocusListener(this.contextHelp.getInstanceOfContextHelpListener("Set the priority of the Sensor Pack. The Sensor Pack on the bottom has the lowest priority and is superseded by conflicting rules with higher priority."));
	    
	    restoreDefaultsAction = new RestoreDefaultsAction(buttons[7]);
	    buttons[7].addFocusListener(this.contextHelp.getInstanceOfContextHelpListener("Restore the default sensor placement priorities of the Sensor Packs. The Sensor Pack on the top has the highest priority."));
	    saveDefaultsAction = new SaveDefaultsAction(buttons[8]);
	    buttons[8].addFocusListener(this.contextHelp.getInstanceOfContextHelpListener("Save the default sensor placement priorities of the Sensor Packs. The Sensor Pack on the top has the highest priority."));
	}
	
	@Override
	public void okButtonPressed() {
		// Pressing OK renumbers the orders from the current list and sends the whole list to the
		// server.
		transferRulesets();
	}
	
	private void transferRulesets() {
		if (isEnabled && rulesets != null){
			// custom packs without default order come first, the rest follow by default order
			Iterator<Sensor> iter = rulesets.iterator();
			// Custom packs with no default order get 0, 1, and so on in list order; every other
			// pack gets that count plus its default order. Example: [X custom d0, K built-in d3, Y
			// custom d0, L built-in d1] gives X=0, Y=1, K=2+3=5, L=2+1=3. Only packs whose order
			// changed get a revision increase.
			int idx = 0;
			while (iter.hasNext()) {
				Sensor ruleset = iter.next();
				if (ruleset.isUserDefined() && ruleset.getDefaultorder() == 0){
					if (ruleset.getOrder() != idx) {
						ruleset.setOrder(idx);
						ruleset.increaseRevision();
					}
					idx++;
				}
			}
			iter = rulesets.iterator();
			while (iter.hasNext()) {
				Sensor ruleset = iter.next();
				if (ruleset.isUserDefined() && ruleset.getDefaultorder() == 0)
					continue;
				int newOrder = idx + ruleset.getDefaultorder();
				if (ruleset.getOrder() != newOrder){
					ruleset.setOrder(newOrder);
					ruleset.increaseRevision();
				}
			}
			// The reply is ignored, so the table is not reloaded after this call.
			communicationManager.applyInstrumentationGlobalRulesets(new UiSynchedCallListener<Boolean>(){
				protected void handleReturnValueInUI(Boolean returnValue){
				}
				@Override
				public boolean showInDialog() {
					return false;
				}
				@Override
				protected boolean runAsyncInUI() {
					return true;
				}
			}, rulesets, true);
		}
	}
	
	private void transferRuleset(Sensor ruleset){
		// Sends one changed pack; on reply the whole list is reloaded from the server, so the
		// table shows the server's state.
		communicationManager.addOrUpdateInstrumentationGlobalRuleset(new UiSynchedCallListener<Boolean>(){
			protected void handleReturnValueInUI(Boolean returnValue){
				refreshRulesTable(true);
			}
			@Override
			public boolean showInDialog() {
				return false;
			}
			@Override
			protected boolean runAsyncInUI() {
				return true;
			}
		}, ruleset, true);
	}
	
	/**
	 * Action to restore the sensor types order defaults.
	 */
	public class RestoreDefaultsAction extends Action {
		/**
		 * Button that mirrors this action's enabled state; the button stores the action as data so
		 * its listener can run it.
		 */
		Button button = null;

		private RestoreDefaultsAction(Button button) {
			super(button.getText());
			setImageDescriptor(ImageManager.instance().getImageDescriptor("rule.gif")); //$NON-NLS-1$
			setId(getClass().getName());

			this.button = button;
			button.setImage(ImageManager.instance().getImage("rule.gif")); //$NON-NLS-1$
			button.setData(this);
			
			button.addSelectionListener(new SelectionListener() {
				public void widgetSelected(SelectionEvent e) {
					// The action is taken from the button's data, set above, rather than from this
					// object.
					Button button = (Button)e.getSource();
					((Action)button.getData()).run();
				}
				public void widgetDefaultSelected(SelectionEvent e) {
					// Default selection runs the action the same way as a normal selection.
					widgetSelected(e);
				}
			});
		}

		public void run() {
			restoreDefaults();
		}

		/**
		 * Keeps the button in step with the action, skipping a button that is null or already
		 * disposed.
		 */
		public void setEnabled(boolean enabled) {
			super.setEnabled(enabled);
			if (button != null && !button.isDisposed())
				button.setEnabled(enabled);
		}
	}
	/**
	 * Action to save the sensor types order defaults.
	 */
	public class SaveDefaultsAction extends Action {
		Button button = null;

		private SaveDefaultsAction(Button button) {
			super(button.getText());
			setImageDescriptor(ImageManager.instance().getImageDescriptor("rule.gif")); //$NON-NLS-1$
			setId(getClass().getName());

			this.button = button;
			button.setImage(ImageManager.instance().getImage("rule.gif")); //$NON-NLS-1$
			button.setData(this);
			
			button.addSelectionListener(new SelectionListener() {
				public void widgetSelected(SelectionEvent e) {
					Button button = (Button)e.getSource();
					((Action)button.getData()).run();
				}
				public void widgetDefaultSelected(SelectionEvent e) {
					widgetSelected(e);
				}
			});
		}

		public void run() {
			// Runs saveDefaults, which makes each pack's current list position both its order and
			// its default order.
			saveDefaults();
		}

		public void setEnabled(boolean enabled) {
			super.setEnabled(enabled);
			if (button != null && !button.isDisposed())
				button.setEnabled(enabled);
		}
	}

	/**
	 * Action to lower the priority of the selected Sensor Pack.
	 */
	public class MoveDownAction extends Action {
		Button button = null;

		private MoveDownAction(Button button) {
			super(button.getText());
			setImageDescriptor(ImageManager.instance().getImageDescriptor("arrowdown_red.gif")); //$NON-NLS-1$
			setId(getClass().getName());
			
			this.button = button;
			button.setImage(ImageManager.instance().getImage("arrowdown_red.gif")); //$NON-NLS-1$
			button.setData(this);
			
			button.addSelectionListener(new SelectionListener() {
				public void widgetSelected(SelectionEvent e) {
					Button button = (Button)e.getSource();
					((Action)button.getData()).run();
				}
				public void widgetDefaultSelected(SelectionEvent e) {
					widgetSelected(e);
				}
			});
		}

		public void run() {
			// Runs down(), which moves the selected row one step toward the end of the list, to a
			// lower priority.
			down();
		}

		public void setEnabled(boolean enabled) {
			super.setEnabled(enabled);
			if (button != null && !button.isDisposed())
				button.setEnabled(enabled);
		}
	}
	/**
	 * Action to raise the priority of the selected Sensor Pack.
	 */
	public class MoveUpAction extends Action {
		Button button = null;

		private MoveUpAction(Button button) {
			super(button.getText());
			setImageDescriptor(ImageManager.instance().getImageDescriptor("arrowup_green.gif")); //$NON-NLS-1$
			setId(getClass().getName());
			
			this.button = button;
			button.setImage(ImageManager.instance().getImage("arrowup_green.gif")); //$NON-NLS-1$
			button.setData(this);
			
			button.addSelectionListener(new SelectionListener() {
				public void widgetSelected(SelectionEvent e) {
					Button button = (Button)e.getSource();
					((Action)button.getData()).run();
				}
				public void widgetDefaultSelected(SelectionEvent e) {
					widgetSelected(e);
				}
			});
		}

		public void run() {
			// Runs up(), which moves the selected row one step toward the top, to a higher
			// priority.
			up();
		}

		public void setEnabled(boolean enabled) {
			super.setEnabled(enabled);
			if (button != null && !button.isDisposed())
				button.setEnabled(enabled);
		}
	}
	/**
	 * Action to import Sensor.
	 */
	public class ImportSensorPackAction extends Action {
		Button button = null;

		private ImportSensorPackAction(Button button) {
			super(button.getText());
			setImageDescriptor(ImageManager.instance().getImageDescriptor("import.gif")); //$NON-NLS-1$
			setId(getClass().getName());
			
			this.button = button;
			button.setImage(ImageManager.instance().getImage("import.gif")); //$NON-NLS-1$
			button.setData(this);
			
			button.addSelectionListener(new SelectionListener() {
				public void widgetSelected(SelectionEvent e) {
					Button button = (Button)e.getSource();
					((Action)button.getData()).run();
				}
				public void widgetDefaultSelected(SelectionEvent e) {
					widgetSelected(e);
				}
			});
		}

		public void run() {
			// Runs the import flow, which does not depend on the selection.
			importSensorPack();
		}

		public void setEnabled(boolean enabled) {
			super.setEnabled(enabled);
			if (button != null && !button.isDisposed())
				button.setEnabled(enabled);
		}
	}
	/**
	 * Action to export selected Sensor.
	 */
	public class ExportSensorPackAction extends Action {
		Button button = null;

		private ExportSensorPackAction(Button button) {
			super(button.getText());
			setImageDescriptor(ImageManager.instance().getImageDescriptor("export.gif")); //$NON-NLS-1$
			setId(getClass().getName());
			
			this.button = button;
			button.setImage(ImageManager.instance().getImage("export.gif")); //$NON-NLS-1$
			button.setData(this);
			
			button.addSelectionListener(new SelectionListener() {
				public void widgetSelected(SelectionEvent e) {
					Button button = (Button)e.getSource();
					((Action)button.getData()).run();
				}
				public void widgetDefaultSelected(SelectionEvent e) {
					widgetSelected(e);
				}
			});
		}

		public void run() {
			// The export action is enabled only for a single selection, and exportSensorType
			// checks the count again.
			exportSensorType(selectedSensors.get(0));
		}

		public void setEnabled(boolean enabled) {
			super.setEnabled(enabled);
			if (button != null && !button.isDisposed())
				button.setEnabled(enabled);
		}
	}

	private void restoreDefaults() {
		if (isEnabled && rulesets != null){
			Iterator<Sensor> iter = rulesets.iterator();
			// Unlike transferRulesets, idx is increased before use, so custom packs with no
			// default order get 1, 2, and so on. With [X custom d0, K d3, Y custom d0, L d1] this
			// gives X=1, Y=2, K=2+3=5, L=2+1=3.
			int idx = 0;
			while (iter.hasNext()) {
				Sensor ruleset = iter.next();
				if (ruleset.isUserDefined() && ruleset.getDefaultorder() == 0){
					idx++;
					if (ruleset.getOrder() != idx) {
						ruleset.setOrder(idx);
						ruleset.increaseRevision();
					}
				}
			}
			iter = rulesets.iterator();
			while (iter.hasNext()) {
				Sensor ruleset = iter.next();
				if (!ruleset.isUserDefined() || ruleset.getDefaultorder() != 0){
					int newOrder = idx + ruleset.getDefaultorder();
					if (ruleset.getOrder() != newOrder){
						ruleset.setOrder(newOrder);
						ruleset.increaseRevision();
					}
				}
				// Every pack's revision is increased here whether or not its order changed; packs
				// whose order changed get two increases.
				ruleset.increaseRevision();
			}
			communicationManager.applyInstrumentationGlobalRulesets(new UiSynchedCallListener<Boolean>(){
				protected void handleReturnValueInUI(Boolean returnValue){
					// After the server replies, the list is reloaded and the user is told that
					// custom packs now come first.
					refreshRulesTable(true);
					MessageDialog.openInformation(configDialog.getShell(), "Sensor Packs", "Order of predefined Knowledge Sensor Packs has been restored.\n" +
																															"User defined Custom Sensor Packs were moved to top\n" +
																															"and have maximum priority.");
				}
				@Override
				public boolean showInDialog() {
					return false;
				}
				@Override
				protected boolean runAsyncInUI() {
					return true;
				}
			}, rulesets, true);
		}
	}
	private void saveDefaults() {
		if (isEnabled && rulesets != null){
			// Each pack's order and default order become its list position, so the third row gets
			// 2 for both; revisions are not increased here and the reply is ignored.
			int idx = 0;
			Iterator<Sensor> iter = rulesets.iterator();
			while (iter.hasNext()) {
				Sensor ruleset = iter.next();
				ruleset.setOrder(idx);
				ruleset.setDefaultorder(idx);
				idx++;
			}
			communicationManager.applyInstrumentationGlobalRulesets(new UiSynchedCallListener<Boolean>(){
				protected void handleReturnValueInUI(Boolean returnValue){
				}
				@Override
				public boolean showInDialog() {
					return false;
				}
				@Override
				protected boolean runAsyncInUI() {
					return true;
				}
			}, rulesets, true);
		}
	}
	
	private void exportSensorType(Sensor ruleset){
		if (selectedSensors != null && selectedSensors.size() == 1) {
			String exportFileName = null;
			try {
				// The dialog starts in the client's root directory, using the canonical path when
				// it can be resolved and the absolute path otherwise.
				exportFileName = new File(Client.getClientConfig().getDirectoryRoot(), ".").getCanonicalPath();//$NON-NLS-1$
			} catch (IOException e) {
				exportFileName = Client.getClientConfig().getDirectoryRoot().getAbsolutePath();
			}
			exportFileName = exportFileName + File.separator;

			// Built-in packs are offered with the .dtks extension and user-defined ones with
			// .dtcs; the suggested file name is the pack key plus that extension.
			boolean isKnowledge = !ruleset.isUserDefined();
			
			FileDialog fileDialog = new FileDialog(configDialog.getShell(), SWT.SAVE|SWT.APPLICATION_MODAL);
			fileDialog.setText(TextUtils.merge("Export Sensor Pack{0}{1}", new Object[] {" ","..."}));
			fileDialog.setFilterPath(exportFileName);
			
			final String[] FILE_FILTER_SENSOR_TYPES_CONFIGURATION_EXTENSIONS_KNOWLEDGE = new String[] {"*.dtks"};//$NON-NLS-1$
			final String[] FILE_FILTER_SENSOR_TYPES_CONFIGURATION_EXTENSIONS_CUSTOM = new String[] {"*.dtcs"};//$NON-NLS-1$
			final String[] filterExtensions = isKnowledge ? FILE_FILTER_SENSOR_TYPES_CONFIGURATION_EXTENSIONS_KNOWLEDGE : FILE_FILTER_SENSOR_TYPES_CONFIGURATION_EXTENSIONS_CUSTOM;
			final String[] FILE_FILTER_SENSOR_TYPES_CONFIGURATION_NAMES_KNOWLEDGE = { "*.dtks" }; //$NON-NLS-1$
			final String[] FILE_FILTER_SENSOR_TYPES_CONFIGURATION_NAMES_CUSTOM = { "*.dtcs" }; //$NON-NLS-1$
			final String[] filterNames = isKnowledge ? FILE_FILTER_SENSOR_TYPES_CONFIGURATION_NAMES_KNOWLEDGE : FILE_FILTER_SENSOR_TYPES_CONFIGURATION_NAMES_CUSTOM;
			final String extension = isKnowledge ? ".dtks" : ".dtcs"; //$NON-NLS-1$ //$NON-NLS-2$
			
			fileDialog.setFileName(ruleset.getKey() + extension);
			fileDialog.setFilterExtensions(filterExtensions);
			fileDialog.setFilterNames(filterNames);
			
			final String fileName = fileDialog.open();
			if (fileName == null) {
				return;
			}

			final File sensorTypeFile = new File(fileName);

			// Rejects a directory, or a name without the expected extension, before anything is
			// written.
			if (sensorTypeFile.isDirectory() || sensorTypeFile.getName().endsWith(extension) == false) {
				DialogCenter.openError(new StringBuilder("Cannot export System Profile Configuration '").append(sensorTypeFile.getName()).append("'").append(".").toString()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				return;	
			}
			StringBuilder tempString=new StringBuilder(fileName);
			// Paths longer than 50 characters are shortened for the messages: the first 10 and
			// last 20 characters stay, joined by '...', so an 80-character path becomes 33
			// characters.
			if(tempString.length() > 50)
				tempString.replace(10, tempString.length() - 20, "...");
			if (sensorTypeFile.exists()) {
				// Overwriting an existing file needs YES from the confirm dialog.
				if (DialogCenter.openConfirmDialog(TextUtils.merge("File ''{0}'' already exists.\nDo you want to replace it?", new Object[] {tempString.toString()})) != SWT.YES) return;
			}
			final StringBuilder tempString1 = tempString;
			communicationManager.exportSensorPack(new UiSynchedCallListener<Boolean>(){
				protected void handleReturnValueInUI(Boolean returnValue){
					// Success is judged by the file itself, not by the returned value: a non-empty
					// file counts as exported, while an empty file is deleted and reported as a
					// failure.
					if (sensorTypeFile.exists()) {
						if (sensorTypeFile.length() > 0) {
							DialogCenter.openInformation("Sensor Pack exported to " + tempString1);
							return;
						} else {
							sensorTypeFile.delete();
							sensorTypeFile.deleteOnExit();
						}
					}
					DialogCenter.openInformation("Cannot export Sensor Pack to " + tempString1);
				}

				@Override
				public boolean showInDialog() {
					return false;
				}

				@Override
				protected boolean runAsyncInUI() {
					return true;
				}
			}, ruleset.getKey(), sensorTypeFile, true);
		} else {
			DialogCenter.openInformation("Please select Sensor Pack to export");
		}
	}

	private void importSensorPack(){
		// Reads the pack key from the chosen archive to ask before replacing an existing pack,
		// then uploads the raw file bytes.
		boolean doActivate = true;
		
		String importFileName = null;
		try {
			importFileName = new File(Client.getClientConfig().getDirectoryRoot(), ".").getCanonicalPath();//$NON-NLS-1$
		} catch (IOException e) {
			importFileName = Client.getClientConfig().getDirectoryRoot().getAbsolutePath();
		}
		// The filter path is the client root directory followed by '*.*'.
		importFileName = importFileName + File.separator + "*.*";//$NON-NLS-1$
		
		// Two filter entries, one for the current pack extensions and one for the 2.x ones; each
		// entry lists two patterns joined by ';'.
		final String[] FILE_FILTER_SENSOR_TYPES_CONFIGURATION_EXTENSIONS = new String[] { "*.dtks;*.dtcs", "*.dtdks;*.dtdcs" }; //$NON-NLS-1$ //$NON-NLS-2$
		final String[] FILE_FILTER_SENSOR_TYPES_CONFIGURATION_NAMES = new String[] {
				TextUtils.merge("Sensor Packs ({0};{1})", new Object[]{"*.dtks","*.dtcs"}),
				TextUtils.merge("Sensor Packs 2.x ({0};{1})", new Object[]{"*.dtdks","*.dtdcs"})};
		
		FileDialog fileDialog = new FileDialog(configDialog.getShell(), SWT.OPEN|SWT.APPLICATION_MODAL);
		fileDialog.setText(TextUtils.merge("Import Sensor Pack{0}", new Object[] {"..."}));
		fileDialog.setFilterPath(importFileName);
		fileDialog.setFilterExtensions(FILE_FILTER_SENSOR_TYPES_CONFIGURATION_EXTENSIONS);
		fileDialog.setFilterNames(FILE_FILTER_SENSOR_TYPES_CONFIGURATION_NAMES);
		String fileName = fileDialog.open();
		String key = null;
		if (fileName == null){
			return;
		}

		// read the key of the Sensor Pack from the archive to detect duplicates
		try (ZipFile zipFile = new ZipFile(fileName)) {

			// Stops at the first file entry ending in plugin.xml or rules.xml. The key comes from
			// the extension id in the first case and from the ruleset key in the second.
			Enumeration<? extends ZipEntry> enumeration = zipFile.entries();
			while (enumeration.hasMoreElements()) {
				ZipEntry zipEntry = (ZipEntry) enumeration.nextElement();
				if (zipEntry.isDirectory()){
					continue;
				}
				if (zipEntry.getName().endsWith(FILENAME_PLUGIN_XML)){
					InputStream in = zipFile.getInputStream(zipEntry);
					Element rootElement = JDomHelper.loadDocument(in, ELEMENT_PLUGIN, "1.0", null, false);//$NON-NLS-1$
					Element child = rootElement.getChild(ELEMENT_EXTENSION);
					key = child.getAttributeValue(ATTRIBUTE_ID);
					in.close();
					break;
				}
				if (zipEntry.getName().endsWith(FILENAME_RULES_XML)){
					InputStream in = zipFile.getInputStream(zipEntry);
					Element rootElement = JDomHelper.loadDocument(in, ELEMENT_DYNATRACE, "1.0", null, false);//$NON-NLS-1$
					Element instrumentationElement = rootElement.getChild(ELEMENT_INSTRUMENTATION);
					Element rulesetElement = instrumentationElement.getChild(ELEMENT_RULESET);
					key = rulesetElement.getAttributeValue(ATTRIBUTE_KEY);
					// A rules.xml key without a dot is doubled around a dot, so 'abc' becomes
					// 'abc.abc'.
					if (key!=null && key.length()>0 && !key.contains("."))
						key = key + "." +key;//$NON-NLS-1$
					in.close();
					break;
				}
			}
		} catch (Throwable e) {
			// Any failure while reading, including a missing element, shows a warning but leaves
			// key null, so the duplicate check is skipped and the import continues.
			DialogCenter.openWarning(TextUtils.merge("Cannot open file ''{0}''.", new Object[]{fileName}));
		}
		if (key!=null){
			// A matching key asks before replacing: yes stops the search and continues, no ends
			// the import.
			for (Sensor ruleset: rulesets) {
				if (ruleset!=null && ruleset.getKey()!=null && ruleset.getKey().equals(key)){
					if (MessageDialog.openQuestion(configDialog.getShell(), "Import Sensor Pack",TextUtils.merge("Sensor ''{0}'' already exists. Do you want to replace this Sensor?",new Object[] {key}))){
						break;
					}else
						return;
				}
			}
		}
		byte[] bytes = null;
		try {
			// The whole file is read into memory and sent; an unreadable file ends the import with
			// a warning.
			bytes = FileUtils.getBytesFromFile(fileName);
		}
		catch (IOException e) {
			DialogCenter.openWarning(TextUtils.merge("Cannot open file ''{0}''.",new Object[]{fileName})); 
			return;
		}
		// The user's answer decides whether the server activates the pack for all system profiles.
		doActivate = MessageDialog.openQuestion(configDialog.getShell(), "Import Sensor Pack", "Activate Sensor Pack for all System Profiles?");
		communicationManager.importSensorPack(new UiSynchedCallListener<Boolean>(){
			@Override
			protected void handleReturnValueInUI(Boolean returnValue){
				// After the upload, the list is reloaded from the server.
				refreshRulesTable(true);
				DialogCenter.openInformation("Sensor Pack imported.");
			}
			@Override
			public boolean showInDialog() {
				return false;
			}
			@Override
			protected boolean runAsyncInUI() {
				return true;
			}
		}, bytes, true, doActivate);
	}
	
	/**
	 * Action to edit the rules of the selected Sensor Pack.
	 */
	public class EditSensorPackAction extends Action {
		Button button = null;

		private EditSensorPackAction(Button button) {
			super(button.getText());
			setImageDescriptor(ImageManager.instance().getImageDescriptor("edit.gif")); //$NON-NLS-1$
			setId(getClass().getName());
			
			this.button = button;
			button.setImage(ImageManager.instance().getImage("edit.gif")); //$NON-NLS-1$
			button.setData(this);
			
			button.addSelectionListener(new SelectionListener() {
				public void widgetSelected(SelectionEvent e) {
					Button button = (Button)e.getSource();
					((Action)button.getData()).run();
				}
				public void widgetDefaultSelected(SelectionEvent e) {
					widgetSelected(e);
				}
			});
		}

		public void run() {
			// Runs editSensorType, which edits a clone of the selected pack in the sensor pack
			// dialog.
			editSensorType();
		}

		public void setEnabled(boolean enabled) {
			super.setEnabled(enabled);
			if (button != null && !button.isDisposed())
				button.setEnabled(enabled);
		}
	}

	/**
	 * Action to rename the selected Sensor Pack.
	 */
	public class RenameSensorPackAction extends Action {
		Button button = null;

		private RenameSensorPackAction(Button button) {
			super(button.getText());
			setImageDescriptor(ImageManager.instance().getImageDescriptor("rename.png")); //$NON-NLS-1$
			setId(getClass().getName());
			
			this.button = button;
			button.setImage(ImageManager.instance().getImage("rename.png")); //$NON-NLS-1$
			button.setData(this);
			
			button.addSelectionListener(new SelectionListener() {
				public void widgetSelected(SelectionEvent e) {
					Button button = (Button)e.getSource();
					((Action)button.getData()).run();
				}
				public void widgetDefaultSelected(SelectionEvent e) {
					widgetSelected(e);
				}
			});
		}

		public void run() {
			// Runs modifySensorPack, which changes only the group, description and hint.
			modifySensorPack();
		}

		public void setEnabled(boolean enabled) {
			super.setEnabled(enabled);
			if (button != null && !button.isDisposed())
				button.setEnabled(enabled);
		}
	}
	
	private void modifySensorPack() {
		if (selectedSensors != null && selectedSensors.size() == 1) {
			Sensor selectedSensor = selectedSensors.get(0);
			// Sends the current orders first, so a pending reorder is not lost when the later
			// reload replaces the list with the server's copy.
			transferRulesets();
			ModifySensorTypeDialog modifySensorTypeDialog = new ModifySensorTypeDialog(configDialog.getShell(), selectedSensor.getGroup(), selectedSensor.getDescription(), selectedSensor.getHint());
			// Cancel leaves the pack unchanged, but the orders have already been sent.
			if (modifySensorTypeDialog.open() != Dialog.OK) return;				
			
			String description = modifySensorTypeDialog.getSensorDesc();
			String group = modifySensorTypeDialog.getSensorGroup();
			String hint = modifySensorTypeDialog.getSensorHint();

			// The selected object is changed in place and then put back into rulesets at the index
			// whose key matches.
			selectedSensor.setGroup(group);
			selectedSensor.setDescription(description);
			selectedSensor.setHint(hint);
			for (int i=0;i<rulesets.size();i=i+1){
				if (selectedSensor.getKey().equals(rulesets.get(i).getKey())){
					rulesets.set(i, selectedSensor);
					break;
				}
			}
			// The revision is raised before the single pack is sent; the reply reloads the whole
			// list.
			selectedSensor.increaseRevision();
			transferRuleset(selectedSensor);
		} else {
			DialogCenter.openInformation("Please select Sensor Pack to edit");
		}
	}
	
	private void editSensorType() {
		if (selectedSensors != null && selectedSensors.size() == 1) {
			Sensor selectedSensor = selectedSensors.get(0);
			transferRulesets();
			// The dialog edits a clone, so Cancel leaves the listed pack untouched; on OK the
			// clone replaces the entry with the same key.
			Sensor rulesetClone = selectedSensor.clone();
			SensorPacksConfigurationDialog configurationDialog = new SensorPacksConfigurationDialog(configDialog.getShell(), communicationManager, input.getServerSystemProfile(), rulesetClone);
			
			if(configurationDialog.open() != Dialog.OK) return;
			selectedSensor = rulesetClone;
			for (int i=0;i<rulesets.size();i=i+1){
				if (selectedSensor.getKey().equals(rulesets.get(i).getKey())){
					rulesets.set(i, selectedSensor);
					break;
				}
			}
			selectedSensor.increaseRevision();
			transferRuleset(rulesetClone);
		} else {
			DialogCenter.openInformation("Please select Sensor Pack to edit");
		}
	}
	
	/**
	 * Action to delete the selected Sensor Packs.
	 */
	public class DeleteSensorPackAction extends Action {
		Button button = null;

		private DeleteSensorPackAction(Button button) {
			super(button.getText());
			setImageDescriptor(ImageManager.instance().getImageDescriptor("delete.gif")); //$NON-NLS-1$
			setId(getClass().getName());
			
			this.button = button;
			button.setImage(ImageManager.instance().getImage("delete.gif")); //$NON-NLS-1$
			button.setData(this);
			
			button.addSelectionListener(new SelectionListener() {
				public void widgetSelected(SelectionEvent e) {
					Button button = (Button)e.getSource();
					((Action)button.getData()).run();
				}
				public void widgetDefaultSelected(SelectionEvent e) {
					widgetSelected(e);
				}
			});
		}

		public void run() {
			deleteSensorType();
		}

		public void setEnabled(boolean enabled) {
			super.setEnabled(enabled);
			if (button != null && !button.isDisposed())
				button.setEnabled(enabled);
		}
	}

	private void deleteSensorType(){
		if (selectedSensors != null && selectedSensors.size() >= 1) {
			int retVal = DialogCenter.openConfirmDialog("Do you really want to delete these Sensor Packs?");
			if (retVal == SWT.YES) {
				// One delete call is made per selected pack key, and each reply reloads the full
				// list, so the table refreshes once per deleted pack.
				for (Sensor selectedSensor : selectedSensors) {
					communicationManager.deleteSensorPack(new UiSynchedCallListener<Boolean>(){
						protected void handleReturnValueInUI(Boolean returnValue){
							refreshRulesTable(true);
						}
						@Override
						public boolean showInDialog() {
							return false;
						}
						@Override
						protected boolean runAsyncInUI() {
							return true;
						}
					},selectedSensor.getKey(), true);
				}
			}
		} else {
			DialogCenter.openInformation("Please select Sensor Pack to delete");
		}
	}
	
	private void moveUp(List<Sensor> toMoveUp) {
		// canMoveUp checks the table's selection indices, while the move itself works on rulesets
		// using the selected objects.
		if (!canMoveUp())
			return;
		if (toMoveUp.size() > 0) {
			setElements(moveUp(rulesets, toMoveUp));
		}
	}
	
	private void moveDown(List<Sensor> toMoveDown) {
		if (!canMoveDown())
			return;
		if (toMoveDown.size() > 0) {
			// Moving down reuses moveUp on the reversed list: reverse, move up one step, reverse
			// back. For example, [A,B,C,D] with C selected gives [A,B,D,C].
			setElements(reverse(moveUp(reverse(rulesets), toMoveDown)));
		}
	}

	private List<Sensor> reverse(List<Sensor> list) {
		// Builds a new list and leaves the argument unchanged.
		List<Sensor> reverse = new ArrayList<Sensor>(list.size());
		for (int i=list.size()-1;i>=0;i=i-1) {
			reverse.add(list.get(i));
		}
		return reverse;
	}
	
	private void up() {
		List<Sensor> selectedItems = sensorTable.getSelectedItems();
		moveUp(selectedItems);
		// The same objects are selected again after the list is replaced, so the selection follows
		// the moved pack.
		sensorTable.setSelection(selectedItems);
	}

	private void down() {
		List<Sensor> selectedItems = sensorTable.getSelectedItems();
		moveDown(selectedItems);
		sensorTable.setSelection(selectedItems);
	}
	
	private boolean canMoveUp() {
		int[] indc = sensorTable.getTable().getSelectionIndices();
		for (int i = 0; i < indc.length; i++) {
			// Moving up is possible only when the selection is not a block at the top: indices
			// [0,1] give false, while [0,2] or [1] give true.
			if (indc[i] != i)
				return true;
		}
		return false;
	}
	
	private boolean canMoveDown() {
		int[] indc = sensorTable.getTable().getSelectionIndices();
		// Compares the selection, from its end, with the last positions of rulesets: with 5 packs,
		// [3,4] gives false, while [2,4] or [3] gives true.
		int k = rulesets.size() - 1;
		for (int i = indc.length - 1; i >= 0; i--, k--) {
			if (indc[i] != k) {
				return true;
			}
		}
		return false;
	}
	
	private List<Sensor> moveUp(List<Sensor> elements, List<Sensor> move) {
		int nElements = elements.size();
		List<Sensor> res = new ArrayList<Sensor>(nElements);
		// Each unselected element is held back as floating and written only when the next
		// unselected one appears, so each selected element passes the unselected element just
		// above it. Example: [A,B,C,D] with C selected: A floats, B writes A, C is written, D
		// writes B, the end writes D, giving [A,C,B,D]. With B and C selected in [A,B,C], the
		// result is [B,C,A].
		Sensor floating = null;
		for (int i = 0; i < nElements; i++) {
			Sensor curr = elements.get(i);
			if (move.contains(curr)) {
				res.add(curr);
			} else {
				if (floating != null) {
					res.add(floating);
				}
				floating = curr;
			}
		}
		if (floating != null) {
			res.add(floating);
		}
		return res;
	}

	public void setElements(Collection<Sensor> elements) {
		// Copies the collection into a new list, so later moves do not change the caller's
		// collection, then shows it again; nothing reaches the server until a call that sends the
		// whole list.
		this.rulesets = new ArrayList<Sensor>(elements);
		refreshTable();
	}

	/**
	 * Two columns and no sorting, because compare returns 0 for every pair.
	 */
	private static class SensorTableConfiguration extends TableConfiguration<Sensor> {
		public static final int COLUMN_SENSOR = 0;
		public static final int COLUMN_TYPE = 1;

		protected void initializeTable() {
			setTableParameters("Sensor Configuration", SWT.NONE);
		}

		@Override
		protected void initializeColumns() {
			setColumn("Sensor Pack", 220, TableColumnComponent.ColumnFormat.None);
			setColumn("Category", 150, TableColumnComponent.ColumnFormat.None);
		}

		@Override
		public Object getValueForColumn(Sensor sensor, int columnIndex) {
			switch (columnIndex) {
				// The Sensor Pack column shows the description with a leading space, and the
				// Category column shows the group.
				case COLUMN_SENSOR: return " " + sensor.getDescription();
				case COLUMN_TYPE: return sensor.getGroup();
				default: return "unknown column";
			}
		}

		@Override
		public int compare(Sensor e1, Sensor e2, int columnIndex) {
			return 0;
		}
	}
		
}
