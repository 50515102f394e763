/*
 * Builds the sensor group page of an application configuration dialog. It is a tab folder with one
 * tab for each sensor group whose technology matches the application, plus a toolbar and a context
 * menu to add, edit, manage, copy, paste and delete groups. Only two content panes exist, one for
 * method rules and one for memory rules. The selected tab borrows the pane that fits its group,
 * and that pane's manager is pointed at the group's instrumentation ruleset, whose class and
 * method rules it shows as a tree and edits in place. setApplicationConfigData must run before
 * createContent, because the tabs are built from the list it stores.
 */
package com.dynatrace.diagnostics.client.domain.configuration.application;

import com.dynatrace.diagnostics.client.Client;
import com.dynatrace.diagnostics.client.communication.CommunicationManagerInterface;
import com.dynatrace.diagnostics.client.communication.UiSynchedCallListener;
import com.dynatrace.diagnostics.client.components.ConfigurationComponentWithLicense;
import com.dynatrace.diagnostics.client.core.actions.CopyAction;
import com.dynatrace.diagnostics.client.core.actions.PasteAction;
import com.dynatrace.diagnostics.client.core.base.CopyDataAdapter;
import com.dynatrace.diagnostics.client.core.base.PasteDataAdapter;
import com.dynatrace.diagnostics.client.dialog.DialogCenter;
import com.dynatrace.diagnostics.client.dialog.EnableFeatureDialog;
import com.dynatrace.diagnostics.client.dialog.SaveRulesetDialog;
import com.dynatrace.diagnostics.client.domain.configuration.agent.classbrowser.ClassBrowserDialog;
import com.dynatrace.diagnostics.client.domain.configuration.agent.classbrowser.ClassBrowserDialog.BrowseMode;
import com.dynatrace.diagnostics.client.domain.configuration.tier.ClassBrowserStatus;
import com.dynatrace.diagnostics.client.domain.configuration.tier.ClassRuleConfigurationDialog;
import com.dynatrace.diagnostics.client.domain.configuration.tier.MemoryRuleConfigurationDialog;
import com.dynatrace.diagnostics.client.domain.configuration.tier.MemoryRulesTableConfig;
import com.dynatrace.diagnostics.client.domain.configuration.tier.MethodRuleConfigurationDialog;
import com.dynatrace.diagnostics.client.domain.configuration.tier.MethodRulesTableConfig;
import com.dynatrace.diagnostics.client.domain.configuration.tier.SensorGroupConfigurationDialog;
import com.dynatrace.diagnostics.client.domain.configuration.tier.SensorGroupManageDialog;
import com.dynatrace.diagnostics.global.AgentGroupReference;
import com.dynatrace.diagnostics.global.AgentSettingsConfig;
import com.dynatrace.diagnostics.global.ClientServerConstants;
import com.dynatrace.diagnostics.global.ClientServerConstants.ClassTechnologyType;
import com.dynatrace.diagnostics.global.ClientServerConstants.SensorGroupType;
import com.dynatrace.diagnostics.global.ClientServerConstants.TechnologyType;
import com.dynatrace.diagnostics.portlets.dnd.DotNetMemorySensorRuleTransfer;
import com.dynatrace.diagnostics.portlets.dnd.DotNetSensorGroupTransfer;
import com.dynatrace.diagnostics.portlets.dnd.DotNetSensorRuleTransfer;
import com.dynatrace.diagnostics.portlets.dnd.JavaMemorySensorRuleTransfer;
import com.dynatrace.diagnostics.portlets.dnd.JavaSensorGroupTransfer;
import com.dynatrace.diagnostics.portlets.dnd.JavaSensorRuleTransfer;
import com.dynatrace.diagnostics.ruleset.ArgumentRule;
import com.dynatrace.diagnostics.ruleset.ClassRule;
import com.dynatrace.diagnostics.ruleset.MethodRule;
import com.dynatrace.diagnostics.ruleset.Rule;
import com.dynatrace.diagnostics.ruleset.Sensor;
import com.dynatrace.diagnostics.ruleset.Sensor.MatchType;
import com.dynatrace.diagnostics.ruleset.Sensor.SensorType;
import com.dynatrace.diagnostics.ruleset.SensorGroupConfig;
import com.dynatrace.diagnostics.sdk.dashboard.copypaste.ClipboardAccessor;
import com.dynatrace.diagnostics.sdk.dashboard.copypaste.ClipboardFeeder;
import com.dynatrace.diagnostics.sdk.resources.images.ImageManager;
import com.dynatrace.diagnostics.sdk.ui.actions.AbstractButtonBarAction;
import com.dynatrace.diagnostics.sdk.ui.actions.ButtonBarAction;
import com.dynatrace.diagnostics.sdk.ui.components.ContextHelpAreaComponent;
import com.dynatrace.diagnostics.sdk.ui.components.table.ControlableTableConfiguration;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableConfiguration;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableItemManager;
import com.dynatrace.diagnostics.sdk.ui.components.tree.ControlableTreeTableComponent;
import com.dynatrace.diagnostics.sdk.ui.components.tree.ControlableTreeTableController;
import com.dynatrace.diagnostics.sdk.ui.components.tree.RootTreeNode;
import com.dynatrace.diagnostics.sdk.ui.components.tree.TreeNode;
import com.dynatrace.diagnostics.sdk.ui.components.tree.TreeNodeInterface;
import com.dynatrace.diagnostics.sdk.ui.dialogs.ConfigurationDialog;
import com.dynatrace.diagnostics.sdk.ui.utils.TextUtils;
import com.dynatrace.diagnostics.sdk.ui.utils.UiUtils;
import com.dynatrace.diagnostics.server.shared.ApplicationConfig;
import com.dynatrace.diagnostics.server.shared.LicenseResult;
import com.dynatrace.diagnostics.server.shared.MeasureSubscription;
import com.dynatrace.diagnostics.util.compatible.Version;
import com.dynatrace.diagnostics.util.modern.SerializationTools;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ITableColorProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

/**
 * Three inputs decide enabling: the permission flag, the license result's custom sensor support,
 * and the base class's editable and enabled state. The nested managers read isEnabled, isEditable,
 * permissionGranted and isFeatureEnabled again each time they enable their controls.
 */
public class SensorGroupsConfigurationComponent extends ConfigurationComponentWithLicense {
	
	protected Logger log = Logger.getLogger(getClass().getName()); 
	/**
	 * Stays null until createContent runs; setSensorGroupConfig checks for that before it touches
	 * the folder.
	 */
	private CTabFolder sensorGroupFolder = null;
	
	private SensorConfigContextMenu sensorGroupContextMenu = null;
	private SensorConfigToolBar toolBarHelper = null;
	/**
	 * The tab that holds the attached pane. Selection, add, paste and manage all update it, and
	 * the selection listener falls back to it when a tab with no data is chosen.
	 */
	private CTabItem lastItem = null;
	/**
	 * The two shared panes. Only one tab at a time holds a pane as its control, so each switch
	 * first detaches the controls from all tabs.
	 */
	private Composite methodTabItem = null;
	private Composite memoryTabItem = null;
	
	/**
	 * Each manager keeps the ruleset of the group it was last given through setRootNodeConfig.
	 */
	MethodTabConfigurationManager methodTabContentManager = null;
	MemoryTabConfigurationManager memoryTabContentManager = null;
	
	/**
	 * Taken from the application config in setApplicationConfigData. Adding, removing and
	 * reordering groups change this list directly.
	 */
	protected List<SensorGroupConfig> sensorGroupConfigs = null;

	/**
	 * Classes added from outside, together with the group that was selected when they were set.
	 * The tree selects them only while that same group is shown, and drops them once the user
	 * changes the tree selection in that group.
	 */
	private Collection<ClassRule> externalAddedClasses = null;
	private SensorGroupConfig externalAdditionContext = null;
	/**
	 * When true, the method tree stays enabled for viewing even while editing is off. The license
	 * constructor forces it to false.
	 */
	private boolean isViewable = true;
	private SensorGroupConfig selectedSensorGroupConfig = null;
	
	protected ApplicationConfig applicationConfig = null; 
	protected CommunicationManagerInterface communicationManager;
	/**
	 * Boxed, so setFocus and handleHelpRequested check it for null. It stays true unless a license
	 * result reports that custom sensors aren't supported.
	 */
	private Boolean isFeatureEnabled = true;
	
	/**
	 * With a license result, the component is enabled only when permission is granted and the
	 * license supports custom sensors; without one, permission alone decides.
	 */
	public SensorGroupsConfigurationComponent(ConfigurationDialog configurationDialog, boolean isEditable, boolean permissionGranted, LicenseResult licenseResult) {
		super(configurationDialog, isEditable, permissionGranted, licenseResult);
		this.isViewable = false;
		if (licenseStatus != null){
			this.isFeatureEnabled = licenseStatus.isCustomSensorsSupported();
			setEnabled(permissionGranted && isFeatureEnabled);
		}else{
			setEnabled(permissionGranted);
		}
	}

	/**
	 * isFeatureEnabled keeps its default of true here, so only permission and editability gate
	 * editing. isViewable can keep the tree usable read-only.
	 */
	public SensorGroupsConfigurationComponent(ConfigurationDialog configurationDialog, boolean isEditable, boolean permissionGranted, boolean isViewable) {
		super(configurationDialog, isEditable, permissionGranted);
		this.isViewable = isViewable;
	}

	/**
	 * The argument is cast unchecked to a collection of class rules. The current group is recorded
	 * so that preselectAddedRules acts only while that group is shown.
	 */
	public void setExternalAddedClasses(Object externalAddedClasses) {
		this.externalAddedClasses = (Collection<ClassRule>) externalAddedClasses;
		this.externalAdditionContext = selectedSensorGroupConfig;
	}
	
	/**
	 * Stores the config and the communication manager, and caches the group list that
	 * createContent iterates. Call it before createContent.
	 */
	public void setApplicationConfigData( 
		ApplicationConfig applicationConfig, CommunicationManagerInterface communicationManager) {
		this.applicationConfig = applicationConfig;
		this.communicationManager = communicationManager;
		
		sensorGroupConfigs = applicationConfig.getSensorGroupConfigs();
	}
	
	@Override
	public void setFocus() {
		// A license without custom sensor support overrides every other state: the hint explains
		// it and the enable-feature dialog opens on each focus.
		if (isFeatureEnabled != null && !isFeatureEnabled){
			String message = "Sorry, your license " 
				+ ((licenseStatus != null) ? "'" + licenseStatus.getEditionName() + "'" : "") + " does not allow to "
				+ "configure custom sensors. " + " ";
			setHintBoxText( message + "If you want to enable this feature press F1.");
			EnableFeatureDialog.showEnableFeatureDialog(getConfigurationDialog().getShell(), "FeatureCustomSensors", "FEATURE_CUSTOM_SENSORS", message, licenseStatus);
			return;
		}else{
			if (!permissionGranted) {
				setHintBoxText( "Sorry, you don't have the permission to change Sensor settings." );
				return;
			}
			// A disabled component gets a hint naming the server to connect to. Otherwise focus
			// goes to the pane that matches the selected group's type.
			if (!isEnabled) {
				setHintBoxText( TextUtils.merge( "Please connect to {0}.", new Object[] { Version.getServerName() }));
			}else if(selectedSensorGroupConfig!=null){
				if(selectedSensorGroupConfig.getSensorGroupType()==SensorGroupType.memory){
					memoryTabContentManager.setFocus();
				}else{
					methodTabContentManager.setFocus();
				}
			}
		}
	}

	/**
	 * Consumes the help request only when the license blocks the feature, and opens the feature
	 * info instead.
	 */
	@Override
	public boolean handleHelpRequested(){
		if (isFeatureEnabled != null && !isFeatureEnabled){
			DialogCenter.showEnableFeatureInfo(getConfigurationDialog().getShell(), "FEATURE_CUSTOM_SENSORS");
			return true;
		}
		return false;
	}
	
	/**
	 * Picks one of four icons from the group type (memory or method) and its technology. Anything
	 * that doesn't map to .NET, unknown technologies included, gets the Java icon.
	 */
	private static Image getSensorGroupImage(SensorGroupConfig cfg) {
		if (cfg == null)
			return null;
		if (cfg.getSensorGroupType() == SensorGroupType.memory) {
			if (TechnologyType.fromAgentTechType(cfg.getTechnologyType()) == TechnologyType.dotnet)
				return ImageManager.instance().getImage("sensors_memory_dotnet.gif");
			else return ImageManager.instance().getImage("sensors_memory_java.gif");			
		} else {
			if (TechnologyType.fromAgentTechType(cfg.getTechnologyType()) == TechnologyType.dotnet)
				return ImageManager.instance().getImage("sensors_method_dotnet.gif");
			else return ImageManager.instance().getImage("sensors_method_java.gif");			
		}
	}
	
	@Override
	public Composite createContent(Composite parent,ContextHelpAreaComponent contextHelp) {
		// Reset so the loop below can record the tab of the remembered group instead of keeping a
		// tab from an earlier build.
		lastItem = null;
		
		Composite content = UiUtils.createComposite(parent, SWT.NONE, 1, 0, 4, 4, 0, GridData.FILL_BOTH);
		sensorGroupFolder = new CTabFolder(content, SWT.BORDER | SWT.TOP);
		sensorGroupFolder.setLayout(new GridLayout(1, false));
		sensorGroupFolder.setLayoutData(new GridData(GridData.FILL_BOTH));
		
	    // The toolbar sits in the folder's top-right corner; building it also sets the tab height
	    // to fit it.
	    toolBarHelper = new SensorConfigToolBar(sensorGroupFolder);
	    sensorGroupFolder.setTopRight(toolBarHelper.getToolBar());
	    
	    sensorGroupContextMenu = new SensorConfigContextMenu(sensorGroupFolder);
		sensorGroupFolder.setMenu(sensorGroupContextMenu.getMenu());
		
		sensorGroupFolder.setSimple(true);	 
		sensorGroupFolder.setMRUVisible(true);
				
	    // Both panes are created once here and later attached to whichever tab is selected.
	    methodTabContentManager = new MethodTabConfigurationManager();
	    methodTabItem = methodTabContentManager.createContent(sensorGroupFolder, contextHelp);
	    
	    memoryTabContentManager = new MemoryTabConfigurationManager();
	    memoryTabItem = memoryTabContentManager.createContent(sensorGroupFolder, contextHelp);
	   
		// Groups whose technology doesn't match the application's are skipped, so the folder can
		// show fewer tabs than the list holds.
		for (final SensorGroupConfig sensorGroupConfig : sensorGroupConfigs) {
			if (!applicationConfig.getTechnologyType().matchesTechType(sensorGroupConfig.getTechnologyType()))
				continue;
			
			final CTabItem item = new CTabItem(sensorGroupFolder, SWT.NONE);
			item.setText(sensorGroupConfig.getApi());
			item.setData(sensorGroupConfig);
			if (sensorGroupConfig.getDescription() != null)
				item.setToolTipText(sensorGroupConfig.getDescription());
			item.setImage(getSensorGroupImage(sensorGroupConfig));

			// Compares by identity. The first tab whose group is the one given earlier to
			// setSensorGroupConfig becomes the initial tab.
			if (selectedSensorGroupConfig != null && lastItem == null) {
				if (sensorGroupConfig == selectedSensorGroupConfig)
					lastItem = item;
			}
		}
			
		// With no remembered group the first tab is used. The chosen tab receives the pane for its
		// group's type, and that pane's manager is pointed at the group.
		if(sensorGroupFolder.getItemCount() > 0) {	
			if (lastItem == null) 
				lastItem = sensorGroupFolder.getItem(0);
			
			selectedSensorGroupConfig = (SensorGroupConfig)lastItem.getData();
			if (selectedSensorGroupConfig != null) {
				if(selectedSensorGroupConfig.getSensorGroupType()==SensorGroupType.memory){
					lastItem.setControl(memoryTabItem);
					memoryTabContentManager.setRootNodeConfig(selectedSensorGroupConfig);
				} else{
					lastItem.setControl(methodTabItem);
					methodTabContentManager.setRootNodeConfig(selectedSensorGroupConfig);
				}
			}
			sensorGroupFolder.setSelection(lastItem);
			// The manager's setEnabled still combines true with editability, permission and the
			// license, so this call doesn't override them.
			methodTabContentManager.setEnabled( true);				
		}
			
		// Keeps lastItem and selectedSensorGroupConfig in step with the folder, moves the chosen
		// group to the front of the list, and moves the matching pane onto the chosen tab.
		sensorGroupFolder.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent event) {
				CTabFolder fld = (CTabFolder)event.getSource();
				CTabItem tab = fld.getSelection();
				// the selected tab carries no sensor group config
				if (tab.getData() == null) {
					if (lastItem != null) {
						if (lastItem.isDisposed()) {
						// the last selected item is disposed, so fall back to the first tab
							fld.setSelection(0);	
							tab = fld.getItem(0);
						}
						else {
						// offer to add a sensor group, then go back to the last selected item
							addSensor(fld);				
							tab = lastItem;
							fld.setSelection(tab);
						}
					} else {
						addSensor(fld);
						// no sensor group was added, so there is no item to select
						if (lastItem == null)
							return;
						tab = lastItem;
					}
				}

				// remember the selection
				lastItem = tab;
				selectedSensorGroupConfig = (SensorGroupConfig)lastItem.getData();

				//set the item as the first, so that it will be selected when the configuration is reloaded
				if (tab.getData()!=null) {
					// Removing before inserting keeps a single entry for each group. For example,
					// [A, B, C] with C chosen becomes [C, A, B].
					sensorGroupConfigs.remove(selectedSensorGroupConfig);
					sensorGroupConfigs.add(0, selectedSensorGroupConfig);
				}
		
				// detach all controls before setting the new one
				for (CTabItem i : fld.getItems())
					i.setControl(null);
				
				// Null when a tab without data stays selected; in that case no pane is attached.
				if (selectedSensorGroupConfig != null) {
					if(selectedSensorGroupConfig.getSensorGroupType()==SensorGroupType.memory){
						lastItem.setControl(memoryTabItem);
						memoryTabContentManager.setRootNodeConfig(selectedSensorGroupConfig);
						memoryTabContentManager.setFocus();
						
					} else {
						lastItem.setControl(methodTabItem);
						methodTabContentManager.setRootNodeConfig(selectedSensorGroupConfig);
						methodTabContentManager.setFocus();
					}
				}
			}
			
			public void widgetDefaultSelected(SelectionEvent event) {
				widgetSelected(event);
			}
		});
		
		// Applies the base class's enabled state again to the widgets just built.
		setEnabled(isEnabled);
		
		// An empty folder opens the add dialog at once, so the page shows no groups only if the
		// user cancels.
		if(sensorGroupFolder.getItemCount() < 1)
			addSensor(sensorGroupFolder);
		
		return content;
	}

	/**
	 * The dialog receives the tab's config object itself. Any result other than -1 or 1
	 * (Window.CANCEL) refreshes the tab's text and tooltip from that object.
	 */
	private void editSensor(CTabItem tab) {
		SensorGroupConfig cfg = (SensorGroupConfig)tab.getData();
		SensorGroupConfigurationDialog dlg = new SensorGroupConfigurationDialog(configDialog.getShell(),
				applicationConfig, cfg);
		int returnVal = dlg.open();
		if(returnVal != -1 && returnVal != 1) {
			tab.setText(cfg.getApi());
			tab.setToolTipText(cfg.getDescription());
		}
		// Listeners are told of a change whatever the dialog returned.
		if (configDialog instanceof SensorGroupEventListener) {
			((SensorGroupEventListener)configDialog).notifySensorGroupChanged(cfg);
		}
	}
	
	/**
	 * The single group is wrapped in a list because the copy adapter's transfer choice and data
	 * set both work on lists.
	 */
	private void copySensor(CTabItem tab) {
		SensorGroupConfig cfg = (SensorGroupConfig)tab.getData();
		List<SensorGroupConfig> sensorGroupConfigList = new ArrayList<SensorGroupConfig>(1);
		sensorGroupConfigList.add( cfg );
		CopyAction.instance().copyToClipboard( new SensorGroupCopyAdapter( sensorGroupConfigList ) );
	}

	/**
	 * Pasting runs through SensorGroupPasteAdapter, which creates the tabs itself and selects the
	 * last group it adds.
	 */
	private void pasteSensors(CTabFolder folder ) {
		PasteAction.instance().pasteFromClipboard(new SensorGroupPasteAdapter());
	}
	
	/**
	 * If the create dialog is accepted, the new group gets a tab, is appended to the list, is
	 * selected and is shown in the pane for its type. No technology check is made here, unlike
	 * createContent.
	 */
	private void addSensor(CTabFolder folder) {
		SensorGroupConfigurationDialog dlg = new SensorGroupConfigurationDialog(configDialog.getShell(), applicationConfig);
		SensorGroupConfig cfg = null;
		int returnVal = dlg.open();
		if(returnVal != -1 && returnVal != 1) {			
			cfg = dlg.getSensorGroupConfig();
			CTabItem item = new CTabItem(folder, SWT.NONE);
			item.setText(cfg.getApi());
			item.setData(cfg);
			item.setImage(getSensorGroupImage(cfg));
			item.setToolTipText(cfg.getDescription());
			sensorGroupConfigs.add(cfg);
			
			// Every tab loses its control first, so the shared pane ends up attached to exactly
			// one tab.
			for (CTabItem i : folder.getItems())
				i.setControl(null);
			
			selectedSensorGroupConfig = cfg;
			// SWT sends no selection event for a programmatic setSelection, so lastItem, the pane
			// and the manager are updated by hand below.
			folder.setSelection(item);
			
			lastItem = item;
			if (selectedSensorGroupConfig != null) {
				if(selectedSensorGroupConfig.getSensorGroupType()==SensorGroupType.memory){
					lastItem.setControl(memoryTabItem);
					memoryTabContentManager.setRootNodeConfig(selectedSensorGroupConfig);
					memoryTabContentManager.setFocus();
				} else {
					lastItem.setControl(methodTabItem);
					methodTabContentManager.setRootNodeConfig(selectedSensorGroupConfig);
					methodTabContentManager.setFocus();
				}
			}
						
			if (configDialog instanceof SensorGroupEventListener) {
				((SensorGroupEventListener)configDialog).notifySensorGroupAdded(cfg);
			}
		} 
	}
	
	/**
	 * The manage dialog edits a copy of the list. On acceptance the real list takes the copy's
	 * contents, tabs whose group is gone are disposed, the remaining tabs are renamed, new groups
	 * get tabs, and the selected tab's pane is shown again.
	 */
	protected void manageSensors() {
		//temporary generate list so we don't touch the original items unless the user presses okay
		ArrayList<SensorGroupConfig> tmpSensorGroupConfigs = new ArrayList<SensorGroupConfig>(sensorGroupConfigs);
		SensorGroupManageDialog dialog = new SensorGroupManageDialog(configDialog.getShell(), tmpSensorGroupConfigs, applicationConfig);
		int returnVal = dialog.open();
		if(returnVal != -1 && returnVal != 1) {
			sensorGroupConfigs.clear();
			sensorGroupConfigs.addAll(tmpSensorGroupConfigs);
			
			// Groups that already have a tab are taken out of this working list, so it ends up
			// holding only groups that still need a tab.
			ArrayList<SensorGroupConfig> tmpConfigs = new ArrayList<SensorGroupConfig>(sensorGroupConfigs);
			for (CTabItem item: sensorGroupFolder.getItems()) {
				SensorGroupConfig cfg = (SensorGroupConfig) item.getData();
				try {
					if(cfg != null) {
						if (!tmpConfigs.contains(cfg)) {
							tmpConfigs.remove(cfg);
							// Disposing the tab takes it out of the folder.
							item.dispose();
							if (configDialog instanceof SensorGroupEventListener) {
								((SensorGroupEventListener)configDialog).notifySensorGroupRemoved(cfg);
							}
						} else if (tmpConfigs.contains(cfg)) {
							// already shown items are removed from the list so only new items are added below
							tmpConfigs.remove(cfg);
							item.setText(cfg.getApi());
							if (configDialog instanceof SensorGroupEventListener) {
								((SensorGroupEventListener)configDialog).notifySensorGroupChanged(cfg);
							}
						}
					} 
				} catch (Exception e) {
					// A failure on one tab is logged and the loop continues with the next tab.
					log.log(Level.SEVERE, "Exception occurred: ", e);
				}
			}
			// New groups whose technology doesn't match stay in the list but get no tab, as in
			// createContent.
			for (SensorGroupConfig cfg: tmpConfigs) {
				if (!applicationConfig.getTechnologyType().matchesTechType(cfg.getTechnologyType()))
					continue;
				
				CTabItem item = new CTabItem(sensorGroupFolder, SWT.NONE);
				item.setText(cfg.getApi());
				item.setData(cfg);
				item.setImage(getSensorGroupImage(cfg));
				item.setToolTipText(cfg.getDescription());
				
				// detach the control from the last tab
				if (lastItem != null && !lastItem.isDisposed())
					lastItem.setControl(null);
				
				//switch to the new tab
				sensorGroupFolder.setSelection(item);
				
				if (configDialog instanceof SensorGroupEventListener) {
					((SensorGroupEventListener)configDialog).notifySensorGroupAdded(cfg);
				}
			}
			
			// If every tab was removed, the add dialog opens straight away.
			if(sensorGroupFolder.getItemCount() < 1)
				addSensor(sensorGroupFolder);
			else {
				// show the content of the currently selected tab, since tabs may have been removed or added
				CTabItem current = sensorGroupFolder.getSelection();
				if (current != null) {
					lastItem = current;
					selectedSensorGroupConfig = (SensorGroupConfig)lastItem.getData();
					if (selectedSensorGroupConfig != null) {
						if(selectedSensorGroupConfig.getSensorGroupType()==SensorGroupType.memory){
							lastItem.setControl(memoryTabItem);
							memoryTabContentManager.setRootNodeConfig(selectedSensorGroupConfig);
							memoryTabContentManager.setFocus();
						} else {
							lastItem.setControl(methodTabItem);
							methodTabContentManager.setRootNodeConfig(selectedSensorGroupConfig);
							methodTabContentManager.setFocus();
						}
					}
				}
			}
		} 
	}	
	
	/**
	 * Builds the toolbar lazily on the first getToolBar call, with add, edit and manage buttons
	 * that call back into the component.
	 */
	private class SensorConfigToolBar { 
		private ToolItem addToolItem = null;
		private ToolItem editToolItem = null;
		private ToolItem manageToolItem = null;
		
		private CTabFolder folder = null;
		private ToolBar toolBar = null;
		
		public SensorConfigToolBar(CTabFolder folder) {
			assert (folder != null);
			this.folder = folder;
		}
		
		private ToolBar createToolBar() 
		{  
			if (toolBar == null) 
			{
				toolBar = new ToolBar(folder, SWT.FLAT | SWT.HORIZONTAL);
					
				addToolItem = new ToolItem(toolBar, SWT.PUSH);
				addToolItem.setImage(ImageManager.instance().getImage("sensors_add.gif"));
				
				editToolItem = new ToolItem(toolBar, SWT.PUSH);
				editToolItem.setImage(ImageManager.instance().getImage("sensors_edit.gif"));
				
				manageToolItem = new ToolItem(toolBar, SWT.PUSH);
				manageToolItem.setImage(ImageManager.instance().getImage("sensors_manage.gif"));
				
				toolBar.setBackground(folder.getBackground());
			    // Sets the folder's tab height to the toolbar's preferred height so the toolbar
			    // fits into the tab row.
			    folder.setTabHeight(toolBar.computeSize(SWT.DEFAULT, SWT.DEFAULT).y);
				
				addToolItem.setToolTipText("Add Sensor Group ...");
				editToolItem.setToolTipText("Edit Sensor Group ...");
				manageToolItem.setToolTipText("Manage SensorGroups ...");
				
				registerActions();
			}
		  
			return toolBar;
		}

		private void registerActions() 
		{
			addToolItem.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					addSensor(folder);
				}
			});
			editToolItem.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					CTabItem tab = folder.getSelection();
					if (tab != null)
						editSensor(tab);
				}
			});
			manageToolItem.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					manageSensors();
				}
			});
			
			// The buttons take the component's enabled state once, when the toolbar is built.
			boolean toolItemEnabled = isEnabled;
			
			addToolItem.setEnabled(toolItemEnabled);
			editToolItem.setEnabled(toolItemEnabled);
			manageToolItem.setEnabled(toolItemEnabled);
		}

		public ToolBar getToolBar() 
		{
			if (toolBar == null) {
				return createToolBar();
			} else {
				return toolBar;
			}
		}
	}
	
	/**
	 * Builds the tab-row context menu lazily. On each right-click it records the tab under the
	 * pointer in the items' data and enables the entries to suit.
	 */
	private class SensorConfigContextMenu { 
		private MenuItem addSensorMenu = null;
		private MenuItem editSensorMenu = null;
		private MenuItem copySensorMenu = null;
		private MenuItem pasteSensorMenu = null;
		private MenuItem deleteSensorMenu = null;
		
		private CTabFolder folder = null;
		private Menu menu = null;
		
		public SensorConfigContextMenu(CTabFolder folder) {
			assert (folder != null);
			this.folder = folder;
		}
		
		private Menu createMenu() 
		{  
			if (menu == null) 
			{
				menu = new Menu(folder);
					
				addSensorMenu = new MenuItem(menu, SWT.PUSH);
				editSensorMenu = new MenuItem(menu, SWT.PUSH);
				// A JFace Separator filled at index -1 is appended to the end of the SWT menu.
				new Separator().fill(menu, -1);
				copySensorMenu = new MenuItem(menu, SWT.PUSH);
				pasteSensorMenu = new MenuItem(menu, SWT.PUSH);	
				new Separator().fill(menu, -1);
				deleteSensorMenu = new MenuItem(menu, SWT.PUSH);
								
				addSensorMenu.setText("Add Sensor Group ...");
				editSensorMenu.setText("Edit Sensor Group ...");
				copySensorMenu.setText("Copy");
				pasteSensorMenu.setText("Paste");
				deleteSensorMenu.setText("Delete Sensor Group");	
				
				addSensorMenu.setImage(ImageManager.instance().getImage("sensors_add.gif"));
				editSensorMenu.setImage(ImageManager.instance().getImage("sensors_edit.gif"));
				copySensorMenu.setImage(ImageManager.instance().getImage("copy.gif"));
				pasteSensorMenu.setImage(ImageManager.instance().getImage("paste.gif"));
				deleteSensorMenu.setImage(ImageManager.instance().getImage("delete.gif"));
				
				registerMenuDetection();			
				registerMenuListeners();
			}
		  
			return menu;
		}

		private void registerMenuListeners() 
		{
			addSensorMenu.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					addSensor(folder);
				}
			});
			// Edit, copy and delete read their tab from the menu item's data, which the MenuDetect
			// listener sets just before the menu opens.
			editSensorMenu.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					MenuItem item = (MenuItem)e.getSource();
					editSensor((CTabItem)item.getData());
				}
			});
			copySensorMenu.addSelectionListener( new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					MenuItem item = (MenuItem) e.getSource();
					copySensor((CTabItem) item.getData() );
				}
			});
			pasteSensorMenu.addSelectionListener( new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					pasteSensors(folder );
				}
			});
			deleteSensorMenu.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					MenuItem item = (MenuItem)e.getSource();
					deleteSensor(item);
				}
			});
		}
		
		/**
		 * Removes the group from the list and disposes its tab. Data and control are cleared
		 * first, so the tab no longer refers to the group or to the shared pane.
		 */
		private void deleteSensor(MenuItem item) {
			CTabItem tab = (CTabItem) item.getData();
			CTabFolder folder = tab.getParent();
			
			SensorGroupConfig cfg = (SensorGroupConfig)tab.getData();
			sensorGroupConfigs.remove(cfg);
			tab.setData(null); 
			tab.setControl(null);
			tab.dispose();
			
			if (configDialog instanceof SensorGroupEventListener) {
				((SensorGroupEventListener)configDialog).notifySensorGroupRemoved(cfg);
			}
			
			// Deleting the last tab opens the add dialog.
			if(folder.getItemCount() < 1) { 
				addSensor(folder);
			}
		}
		
		private void registerMenuDetection()
		{
    		// MenuDetect reports display coordinates. They are mapped into the folder's
    		// coordinates to find the tab under the pointer, which is null when the click misses
    		// every tab.
    		folder.addListener(SWT.MenuDetect, new Listener() {
    			public void handleEvent(Event event) {
    				Point point = configDialog.getShell().getDisplay().map(null, folder, new Point(event.x, event.y));
    				CTabItem item = folder.getItem(point);
					editSensorMenu.setData(item);
					copySensorMenu.setData(item);
					deleteSensorMenu.setData(item);
					
					boolean menuEnabled = isEnabled;
					
					// Edit, copy and delete need a tab that carries a group. Paste needs pasteable
					// clipboard data for SensorGroupPasteAdapter. Add needs only the component to
					// be enabled.
					if(item != null) {
						if (item.getData() == null) {
							addSensorMenu.setEnabled(menuEnabled);
							editSensorMenu.setEnabled( false);
							copySensorMenu.setEnabled( false);
							pasteSensorMenu.setEnabled( menuEnabled && PasteAction.instance().isPasteable(new SensorGroupPasteAdapter()));
							deleteSensorMenu.setEnabled( false);
						}
						else {
							addSensorMenu.setEnabled( menuEnabled);
							editSensorMenu.setEnabled( menuEnabled);
							copySensorMenu.setEnabled( menuEnabled);
							pasteSensorMenu.setEnabled(menuEnabled && PasteAction.instance().isPasteable(new SensorGroupPasteAdapter()));
							deleteSensorMenu.setEnabled( menuEnabled);
							editSensorMenu.setData(item);
						}
					}
					else {
						addSensorMenu.setEnabled( menuEnabled);
						editSensorMenu.setEnabled( false);
						copySensorMenu.setEnabled( false);
						pasteSensorMenu.setEnabled( menuEnabled && PasteAction.instance().isPasteable(new SensorGroupPasteAdapter()));
						deleteSensorMenu.setEnabled( false);
					}
    			}
    		});
        }
		
		public Menu getMenu() 
		{
			if (menu == null) {
				return createMenu();
			} else {
				return menu;
			}
		}
	}

	/**
	 * Remembers the group to show. If the folder exists and isn't disposed, the tab holding that
	 * same object is selected; otherwise createContent selects it later.
	 */
	public void setSensorGroupConfig( SensorGroupConfig selectedSensorGroupConfig) {
		this.selectedSensorGroupConfig = selectedSensorGroupConfig;
		if (selectedSensorGroupConfig == null)
			return; //nothing to do
		if (sensorGroupFolder == null)
			return; //not yet created the dialog
		if (sensorGroupFolder.isDisposed())
			return; //dialog closed
		
		for (CTabItem item: sensorGroupFolder.getItems()) {
			if (item.getData() == null)
				continue;
			if (item.getData() == selectedSensorGroupConfig) {
				// setSelection fires no selection event, so the pane and lastItem are not switched
				// here.
				sensorGroupFolder.setSelection(item);
				return;
			} 
		}
	}
	
	/**
	 * Owns the method rules pane: a tree built from the current ruleset's class rules and their
	 * method rules, a button bar and a context menu of actions, and clipboard adapters. Edits
	 * change the ruleset's lists in place, and the tree is then rebuilt, reusing the existing tree
	 * nodes by rule identity.
	 */
	private class MethodTabConfigurationManager
	{
		protected ControlableTreeTableComponent<Rule> methodsTree = null;
		private ControlableTableConfiguration<? extends Rule> tableConfiguration = null;
		private TableItemManager itemManager = null;
		private Group methodsGroup = null;
		private RootTreeNode rootNode = null;
		protected ClassBrowserStatus classBrowserStatus = null;
		/**
		 * Starts as an empty sensor of unknown type so the tree can be built before any group is
		 * chosen; setRootNodeConfig replaces it.
		 */
		protected Sensor ruleset = new Sensor(SensorType.unknown);
		
		/**
		 * True while setRootNodeConfig rebuilds and preselects, so the tree's selection listener
		 * doesn't clear the externally added classes during that programmatic selection.
		 */
		private boolean preselecting = false;
		
		public MethodTabConfigurationManager() 
		{
		}
	
		
	    public void setInstrumentationRuleset( Sensor ruleset )
	    {
	        this.ruleset = ruleset;
	    }
		
		public void setClassBrowserStatus(ClassBrowserStatus classBrowserStatus) {
			this.classBrowserStatus = classBrowserStatus;
		}

		public ControlableTreeTableComponent<Rule> getMethodsTree() {
			return methodsTree;
		}
		
		/**
		 * Matches by identity, not equals, and removes by index. If the same instance appears more
		 * than once, the last occurrence is removed.
		 */
		private void removeClassRuleFromRuleset(ClassRule classRule) {
			int index = -1;
			List<ClassRule> classRules = ruleset.getClassRules();
			for (int i = 0; i < classRules.size(); i++) {
				ClassRule rule = classRules.get(i);
				if (rule == classRule) {
					index = i;
				}
			}
		
			ruleset.removeClassRule(index);
		}

		private List<ClassRule> getClassesOfRuleset() {
			return ruleset.getClassRules();
		}
		
		private void addClassToRuleset(ClassRule classRule) {
			ruleset.addClassRule(classRule);
		}
		
		private void addClassesToRuleset(Collection<ClassRule> classRules) {
			for (ClassRule rule : classRules) {
				addClassToRuleset(rule);
			}
		}

		private boolean isClassContainedInRuleset(ClassRule classRule) {
			List<ClassRule> classRules = ruleset.getClassRules();
			return isBaseRuleContained(classRules, classRule);
		}
		
		private boolean isBaseRuleContained(List<? extends Rule> baseRules, Rule  baseRule) {
			int index = getIndexOfBaseRule(baseRules, baseRule);
			return (index > -1);
		}
		
		/**
		 * Returns the index of the first entry that is the same instance, or -1. Because equals
		 * isn't used, an equal but separate copy isn't found.
		 */
		private int getIndexOfBaseRule(List<? extends Rule> baseRules, Rule  baseRule) {
			for (int i = 0; i < baseRules.size(); i++) {
				Rule rule = baseRules.get(i);
				if (rule == baseRule) {
					return i;
				}
			}
			
			return -1;
		}

		private void replaceClassInRuleset(ClassRule originalClassRule, ClassRule replaceClassRule) {
			List<ClassRule> classRules = getClassesOfRuleset();
			replaceClass(classRules, originalClassRule, replaceClassRule);
		}
		
		private void replaceClass(List<ClassRule> classRules, ClassRule originalClassRule, ClassRule replaceClassRule) {
			int index = getIndexOfBaseRule(classRules, originalClassRule);
			replaceClass(classRules, index, replaceClassRule);
		}
		
		/**
		 * A negative index, which means the original wasn't found, leaves the list unchanged.
		 */
		private void replaceClass(List<ClassRule> classRules, int index, ClassRule replaceClassRule) {
			if (index > -1) {
				classRules.set(index, replaceClassRule);
			}
		}
		
		private void replaceMethod(List<MethodRule> methodRules, MethodRule originalMethodRule, MethodRule replaceMethodRule) {
			int index = getIndexOfBaseRule(methodRules, originalMethodRule);
			replaceMethod(methodRules, index, replaceMethodRule);
		}
		
		private void replaceMethod(List<MethodRule> methodRules, int index, MethodRule replaceMethodRule) {
			if (index > -1) {
				methodRules.set(index, replaceMethodRule);
			}
		}

	    /**
	     * Tries the ruleset's name as a SensorType constant. Any failure, such as a null name or a
	     * name that is no constant, falls back to the application's technology, and to java when
	     * there is no application config.
	     */
	    private SensorType getDefaultSensorTypeForRuleset()
	    {
	        try
	        {
	            return SensorType.valueOf( ruleset.getName() );
	        }
	        catch ( Throwable t )
	        {
	            // fall back to the technology type of the applicationConfig
	        	if (applicationConfig == null) {
	        		return SensorType.java;
	        	}
	        	
	            TechnologyType technologyType = applicationConfig.getTechnologyType();
	            if ( technologyType == TechnologyType.dotnet ) {
	            	return SensorType.dotnet;
	            } else if (technologyType == TechnologyType.javadotnet ) {
	            	return SensorType.javadotnet;
	            }
            
	            return SensorType.java;
	        }
	    }
		
		/**
		 * Subscribes breakdown measures for the distinct APIs of the given method rules plus the
		 * default API. Nothing happens without an application config, for the one application name
		 * checked below, or with no active profile.
		 */
		private void addApiMeasureForBreakdown(List<MethodRule> methodRules, String defaultApi) {
			if (applicationConfig == null) {
				return;
			}
			
			if (applicationConfig.getName().equals("dynaTrace Self-Monitoring")) {
				// don't add measures for the self-monitoring application
				return;
			}
			
			if (applicationConfig.getActiveProfileConfig() == null) {
				return;
			}
			
            // A set, so an API shared by many rules is passed only once.
            Set<String> apis = new HashSet<String>();

            if (defaultApi != null) {
                apis.add(defaultApi);
            }

            if (methodRules != null) {
                for (MethodRule methodRule : methodRules) {
                    apis.add(methodRule.getApi());
                }
            }
			
			MeasureSubscription.addApiMeasuresForBreakDown(applicationConfig.getMeasureSubscription(), apis);
		}

		protected ControlableTableConfiguration<? extends Rule> createTableConfiguration() {
			return new MethodRulesTableConfig();
		}
		
		protected TableItemManager createItemManager() {
			return new MethodRulesItemManager();
		}
		
		protected ControlableTableConfiguration<? extends Rule> getTableConfiguration() {
			return tableConfiguration;
		}
		
		private MethodRulesTableConfig getMethodRulesTableConfig() {
			return (MethodRulesTableConfig)tableConfiguration;
		}

		
		protected String getGroupTitle() {
			return "Method Sensor Rules";
		}
		
		/**
		 * Requires a selected group. A .NET group gets a hint that mentions only a restart; every
		 * other technology gets the longer hint.
		 */
		protected String getDefaultHintText()
		{
			if ( TechnologyType.fromAgentTechType(selectedSensorGroupConfig.getTechnologyType()) == TechnologyType.dotnet )
			{
				return "Manage Method Sensor Rules.  Changes will only take effect after your application is restarted.";
			}
			
			return "Manage Method Sensor Rules.  Changes will only take effect after your application is restarted or Hot Sensor Placement is performed (requires Java 5 or higher).";
		}

		
		/**
		 * Builds the group box, the tree table and the button bar. The table configuration and the
		 * item manager come from factory methods that the memory subclass overrides, so the same
		 * code builds both panes.
		 */
		public Composite createContent(Composite parent, ContextHelpAreaComponent contextHelp) {
			GridLayout layout = null;
			
			Composite content = UiUtils.createComposite(parent, SWT.NONE, 1, 0, 0, 4, 0, GridData.FILL_BOTH);
			content.setLayout(new GridLayout(1,false));
			content.setLayoutData(new GridData(GridData.FILL_BOTH));
		
			methodsGroup = new Group(content, SWT.SHADOW_ETCHED_IN);
			methodsGroup.setText(getGroupTitle());
			layout = new GridLayout(1, false);
			layout.marginHeight = 8;
			layout.marginWidth = 8;
			layout.verticalSpacing = 8;
			layout.horizontalSpacing = 0;
			methodsGroup.setLayout(layout);
			methodsGroup.setLayoutData(new GridData(GridData.FILL_BOTH));
		
			rootNode = new RootTreeNode();
			
			tableConfiguration = createTableConfiguration();
			itemManager = createItemManager();
			
			methodsTree = new ControlableTreeTableComponent<Rule>(methodsGroup, SWT.BORDER | SWT.FULL_SELECTION | SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL);
			// The double cast fits the wildcard-typed table configuration to the tree's Rule type;
			// it is unchecked.
			methodsTree.createTreeTable((TableConfiguration<Rule>) (TableConfiguration<?>) getTableConfiguration());
			methodsTree.setTreeTableController(new MethodsTreeTableController(methodsTree));
			methodsTree.setItemManager(itemManager);
			// A selection change made by the user while the group that received external classes
			// is shown drops those classes, so later rebuilds don't select them again.
			methodsTree.addSelectionChangedListener(new ISelectionChangedListener(){

				public void selectionChanged(SelectionChangedEvent arg0) {
					if (!preselecting && externalAdditionContext == selectedSensorGroupConfig) {
						externalAddedClasses = null;
					}
				}
			});
			
			itemManager.createButtonBar(methodsGroup);
			// The first build runs without refresh, because setInput below shows the tree.
			rebuildRootNode(null, false);
		
			methodsTree.setInput(rootNode);
			setEnabled(isEnabled);
			
			itemManager.setEnabled(isEnabled); // to let the toggle place action dynamically enabled or disabled
			
			return content;
		}
		
		/**
		 * The parameter is narrowed by editability, permission and license. With isViewable the
		 * tree itself stays enabled, while the editor controls follow the narrowed value.
		 */
		public void setEnabled(boolean isEnabled) {
			isEnabled = isEnabled && isEditable && permissionGranted
			&& isFeatureEnabled;
			methodsTree.setEnabled( isEnabled);
			if (isViewable)
				methodsTree.setEnabled( true);
			methodsTree.setEditorControlsEnabled(isEnabled);
		}
	
		protected void checkValidClassRules() {
			for (ClassRule classRule : getClassesOfRuleset()) {
				checkValidClassRule(classRule);
			}
		};
	
		/**
		 * Logs a warning for each method rule whose parent reference isn't this class rule, then
		 * lets checkValidClassRuleForMethods fill in defaults. It runs on every tree rebuild.
		 */
		protected void checkValidClassRule(ClassRule classRule) {
			List<MethodRule> methodRules = classRule.getMethodRules();
			for (MethodRule methodRule : methodRules) {
				ClassRule methodClassRule = methodRule.getClassRule();
				if (methodClassRule != classRule) {
					log.log(Level.WARNING, TextUtils.merge("Ruleset integrity check failed: MethodRule ''{0}'' doesn''t use ClassRule ''{1}'' as parent!",
						new Object[] { methodRule.getPattern(), classRule.getPattern() }));
				}
			}
			checkValidClassRuleForMethods(classRule);
		}
		
		/**
		 * A class with no method rules gets one method rule with an empty pattern and the selected
		 * group's API. Requires a selected group.
		 */
		protected void checkValidClassRuleForMethods(ClassRule classRule) {
			List<MethodRule> methodRules = classRule.getMethodRules();
			if (methodRules.size() > 0) {
				return;
			}
	
			MethodRule allMethodsRule = new MethodRule("");
			allMethodsRule.setApi(selectedSensorGroupConfig.getApi());
			classRule.addMethodRule(allMethodsRule);
		}
		
		/**
		 * Reports equality only for the same instance; any other pair, null included, compares as
		 * -1.
		 */
		private Comparator<Object> identityComp = new Comparator<Object>() {

			public int compare(Object o1, Object o2) {
				if (o1 == null || o2 == null) {
					return -1;
				}
				if (o1 == o2) {
					return 0;
				}
				return -1;
			}
			
		};
		
		/**
		 * Selects the nodes of the given rules in the tree, matching them by identity through
		 * identityComp.
		 */
		public void setSelectedRules(Collection<? extends Rule> baseRules) {
			methodsTree.setSelectedObjects(baseRules, true, identityComp);
		}
		
		/**
		 * Switches the pane to a group: it takes the group's ruleset, rebuilds the tree with
		 * refresh, and preselects externally added classes. The finally block resets the flag even
		 * if the rebuild throws.
		 */
		public void setRootNodeConfig(SensorGroupConfig sensorGroupConfig) {
			this.ruleset = sensorGroupConfig.getInstrumentationRuleset();
			try {
				preselecting = true;
				rebuildRootNode(null, true);
				preselectAddedRules();
			} finally {
				preselecting = false;
			}
		}
		
		/**
		 * Selects the classes again only when the group shown now is the one that was selected
		 * when they were set.
		 */
		private void preselectAddedRules() {
			if (externalAddedClasses != null && selectedSensorGroupConfig == externalAdditionContext) {
				setSelectedRules(externalAddedClasses);
			}
		}

		/**
		 * Every current node is indexed by its rule, and also by the replacement rule that
		 * replacedRules maps to it, so an edited clone takes over the node of the rule it
		 * replaced. Nodes are gathered under a temporary root and then moved under rootNode, which
		 * the tree uses as input, so rootNode is refilled rather than replaced.
		 */
		protected void rebuildRootNode(IdentityHashMap<Rule, Rule> replacedRules, boolean refresh) {
			checkValidClassRules();

			IdentityHashMap<Rule, BaseRuleTreeNode> treeNodeLookupMap = new IdentityHashMap<Rule, BaseRuleTreeNode>();
			
			for (TreeNodeInterface node : rootNode) {
				BaseRuleTreeNode baseRuleTreeNode = (BaseRuleTreeNode)node;
				Rule baseRule = baseRuleTreeNode.getBaseRule();
				treeNodeLookupMap.put(baseRule, baseRuleTreeNode);
				
				if (replacedRules != null) {
					// A rule with no entry in the map yields null, which is then stored as a key;
					// IdentityHashMap accepts a null key.
					Rule replacedBaseRule = replacedRules.get(baseRule);
					treeNodeLookupMap.put(replacedBaseRule, baseRuleTreeNode);
				}
			}
			
			RootTreeNode temporaryRoot = rebuildClassNodes(treeNodeLookupMap);
			List<TreeNodeInterface> childrenList = temporaryRoot.getChildrenList();
			// The child list is taken from the temporary root before it is cleared, so those nodes
			// can be added under rootNode.
			temporaryRoot.removeAllChildren();
			rootNode.removeAllChildren();
			for (TreeNodeInterface child : childrenList) {
				rootNode.addChild(child);
			}

			if (refresh) {
				methodsTree.refresh();				
				}
		}

		/**
		 * Creates one class node per class rule, in ruleset order. A reused node loses its
		 * children and is moved to the temporary root, and its method nodes are then rebuilt under
		 * it.
		 */
		protected RootTreeNode rebuildClassNodes(IdentityHashMap<Rule, BaseRuleTreeNode> treeNodeLookupMap) {
			RootTreeNode temporaryRoot = new RootTreeNode();
			for (ClassRule classRule : getClassesOfRuleset()) {
				// reuse the existing tree node or create a new one
				ClassRuleTreeNode classRuleTreeNode = (ClassRuleTreeNode)treeNodeLookupMap.get(classRule);
				if (classRuleTreeNode == null) {
					classRuleTreeNode = new ClassRuleTreeNode();
					treeNodeLookupMap.put(classRule, classRuleTreeNode);
				}
		
				// set the rule and remove children from tree node
				classRuleTreeNode.setBaseRule(classRule);
				classRuleTreeNode.removeAllChildren();
				
				// add tree node to temporary root
				classRuleTreeNode.retargetParent(temporaryRoot);
				
				rebuildMethodNodes(classRule, classRuleTreeNode, treeNodeLookupMap);
			}
			
			return temporaryRoot;
		}
		
		/**
		 * Method nodes are also reused by identity and moved under their class node, in the class
		 * rule's method order.
		 */
		protected void rebuildMethodNodes(ClassRule classRule, ClassRuleTreeNode classRuleTreeNode, IdentityHashMap<Rule, BaseRuleTreeNode> treeNodeLookupMap) {
			for (MethodRule methodRule : classRule.getMethodRules()) {
				// reuse the existing tree node or create a new one
				MethodRuleTreeNode methodRuleTreeNode = (MethodRuleTreeNode)treeNodeLookupMap.get(methodRule);
				if (methodRuleTreeNode == null) {
					methodRuleTreeNode = new MethodRuleTreeNode();
					treeNodeLookupMap.put(methodRule, methodRuleTreeNode);
				}
				
				methodRuleTreeNode.setBaseRule(methodRule);
				
				// add tree node to the class tree node
				methodRuleTreeNode.retargetParent(classRuleTreeNode);
			}
		}

		/**
		 * Returns each selected node's rule in selection order; every node in this tree is a
		 * BaseRuleTreeNode, so the cast holds.
		 */
		private Collection<Rule> getSelectedBaseRules() {
			Collection<TreeNodeInterface> selectedNodes = methodsTree.getSelectedNodes();
			ArrayList<Rule> selectedBaseRules = new ArrayList<Rule>(selectedNodes.size());
			
			for (TreeNodeInterface treeNodeInterface : selectedNodes) {
				BaseRuleTreeNode baseRuleTreeNode = (BaseRuleTreeNode)treeNodeInterface;
				selectedBaseRules.add(baseRuleTreeNode.getBaseRule());
			}

			return selectedBaseRules;
		}
		
		private boolean hasSelectedItems() {
			return methodsTree.hasSelectedItems();
		}
		
		/**
		 * Debug helpers that log a ruleset with its classes, methods and argument rules, indenting
		 * one more step at each level.
		 */
		@SuppressWarnings("unused")
		protected void printRuleset(Logger log, Sensor ruleset) {
			log.info("Ruleset: " + ruleset.getName());
			for (ClassRule classRule : ruleset.getClassRules()) {
				printClassRule(log, "  ", classRule);
			}
		}

		/**
		 * Any rule that isn't a ClassRule is printed as a method rule.
		 */
		protected void printRules(Logger log, Collection<? extends Rule> rule) {
			for (Rule baseRule : rule) {
				if (baseRule instanceof ClassRule) {
					printClassRule(log, "", (ClassRule)baseRule);
				} else {
					printMethodRule(log, "", (MethodRule)baseRule);
				}
			}
		}

		@SuppressWarnings("unused")
		protected void printClassRule(Logger log, String space, ClassRule classRule) {
			log.info(space + " Class: " + classRule.getPattern());
			for (MethodRule methodRule : classRule.getMethodRules()) {
				printMethodRule(log, space + "  ", methodRule);
			}
		}

		@SuppressWarnings("unused")
		protected void printMethodRule(Logger log, String space, MethodRule methodRule) {
			log.info(space + " Method: " + methodRule.getPattern() + ", parent: " + methodRule.getClassRule().getPattern());
			for (ArgumentRule argumentRule : methodRule.getArgumentRules()) {
				log.info(space + "   Argument: " + argumentRule.getPattern() + ", isCapture: " + argumentRule.isCapture());
			}
		}
		
		/**
		 * Focuses the tree and shows the pane's hint; for the method pane the hint depends on the
		 * selected group's technology.
		 */
		public void setFocus() {
			methodsTree.getTree().setFocus();
			setHintBoxText(getDefaultHintText());
		}
		
		/**
		 * Puts class rules at index 0 and every other rule at index 1 as method rules; callers
		 * cast both entries back to lists.
		 */
		private Object[] splittedSelection(Collection<Rule> baseRules) {
			ArrayList<ClassRule> selectedClassRules = new ArrayList<ClassRule>();
			ArrayList<MethodRule> selectedMethodRules = new ArrayList<MethodRule>();
	
			for (Rule rule : baseRules) {
				if (rule instanceof ClassRule) {
					selectedClassRules.add((ClassRule)rule);
				} else {
					selectedMethodRules.add((MethodRule)rule);
				}
			}

			return new Object[] { selectedClassRules, selectedMethodRules };
		}
		
		private Object[] getSplittedSelection() {
			return splittedSelection(getSelectedBaseRules());
		}
		
		/**
		 * Returns the selected classes plus the parent class of each selected method, each class
		 * once by identity. For example, class A and a method of class B give [A, B].
		 */
		private List<ClassRule> mergeClassRules(List<ClassRule> classes, List<MethodRule> methods) {
			List<ClassRule> mergedClassRules = new ArrayList<ClassRule>(classes);
			for (MethodRule methodRule : methods) {
				ClassRule methodClassRule = methodRule.getClassRule();
				if (isBaseRuleContained(mergedClassRules, methodClassRule)) {
					continue;
				}
				mergedClassRules.add(methodClassRule);
			}
			return mergedClassRules;
		}

		/**
		 * Deep-copies each class. If some of its methods are among the given methods, the copy
		 * keeps only those; if none are, the copy keeps all of them. For example, class A with m1,
		 * m2, m3 and m2 selected gives a copy holding only m2, while A with none selected gives a
		 * copy holding all three.
		 */
		private List<ClassRule> cutMethodsFromClasses(List<ClassRule> classes, List<MethodRule> methods) {
			List<ClassRule> cuttedclassRules = new ArrayList<ClassRule>();
			for (ClassRule classRule : classes) {
				// deep copy so the result doesn't reference the original rules
				ClassRule classRuleClone = (ClassRule)SerializationTools.deepCopy(classRule);
				
				List<MethodRule> classMethodRules = classRule.getMethodRules();
				ArrayList<MethodRule> notSelectedClassMethodRules = new ArrayList<MethodRule>();
				for (MethodRule classMethodRule : classMethodRules) {
					if (!isBaseRuleContained(methods, classMethodRule)) {
						notSelectedClassMethodRules.add(classMethodRule);
					}
				}
				
				cuttedclassRules.add(classRuleClone);
				
				if (notSelectedClassMethodRules.size() == classMethodRules.size()) {
					continue;
				}
				
				for (MethodRule notSelectedClassMethodRule : notSelectedClassMethodRules) {
					int indexInOriginalList = getIndexOfBaseRule(classMethodRules, notSelectedClassMethodRule);
					// The clone's list has the original's order, so the original index finds the
					// copy of the same method; null marks it for removal.
					classRuleClone.getMethodRules().set(indexInOriginalList, null);
				}
								
				// The nulls are removed only after all marking is done, so the indexes stay valid
				// while marking.
				Iterator<MethodRule> iter = classRuleClone.getMethodRules().iterator();
				while (iter.hasNext()) {
				    if (iter.next() == null)
				        iter.remove();
				}
				
			}
			return cuttedclassRules;
		}
		
		
		/**
		 * Toggles the class and method selections separately, then refreshes the tree once.
		 */
		protected void togglePlaceState() {
			Object[] splittedSelection = getSplittedSelection();
			
			toggleClassPlaceState((Collection<ClassRule>) splittedSelection[0]);
			toggleMethodPlaceState((Collection<MethodRule>) splittedSelection[1]);
			methodsTree.refresh();
		}

		/**
		 * The first rule flips its active flag and every later rule takes the first rule's new
		 * value, so a mixed selection ends up uniform. For example, active, inactive, active
		 * becomes inactive three times.
		 */
		protected void toggleClassPlaceState(Collection<ClassRule> classRules) {
			ClassRule firstClassRule = null;
			for (ClassRule rule : classRules) {
				if (firstClassRule == null) {
					firstClassRule = rule;
					rule.setActive(!rule.isActive());
					continue;
				}
				rule.setActive(firstClassRule.isActive());
			}
		}
		
		/**
		 * The first method moves to its next state option through the table configuration, and
		 * each later method copies that option from it.
		 */
		protected void toggleMethodPlaceState(Collection<MethodRule> methodRules) {
			MethodRule firstMethodRule = null;
			for (MethodRule rule : methodRules) {
				if (firstMethodRule == null) {
					firstMethodRule = rule;
					getMethodRulesTableConfig().switchNextMethodStateOption(rule);
					continue;
				}
				getMethodRulesTableConfig().applyMethodStateOption(firstMethodRule, rule);
			}
		}
		
		
		/**
		 * Works only while connected. Builds a new user-defined sensor from the selection, adding
		 * the parent classes of selected methods and cutting them as in cutMethodsFromClasses.
		 * After the dialog confirms, the sensor is sent to the server. When that call returns, the
		 * global rulesets are fetched, the sensor is added if missing, each agent group's sensor
		 * configuration is updated, and rules are deleted when the dialog asks for removal.
		 */
		private void export() {
			if (!communicationManager.isConnected()) {
				return;
			}
			
			Object[] splittedSelection = getSplittedSelection();
			
			List<ClassRule> selectedClassRules = (List<ClassRule>)splittedSelection[0];
			List<MethodRule> selectedMethodRules = (List<MethodRule>)splittedSelection[1];
			
			List<ClassRule> mergedClassRules = mergeClassRules(selectedClassRules, selectedMethodRules);
			List<ClassRule>  classRulesToExport = cutMethodsFromClasses(mergedClassRules, selectedMethodRules);
			
			final SaveRulesetDialog saveRulesetDialog = new SaveRulesetDialog(configDialog.getShell(), true);
			if (selectedSensorGroupConfig != null) {
				saveRulesetDialog.setDescription(selectedSensorGroupConfig.getApi());
			}
			
			if (saveRulesetDialog.open() != Dialog.OK) {
				return;
			}
			
			final String key = saveRulesetDialog.getKey();
			final String description = saveRulesetDialog.getDescription();
			final String group = saveRulesetDialog.getGroup();
			
	        SensorType tDefaultSensorType = getDefaultSensorTypeForRuleset();
	        final Sensor saveRuleset = new Sensor(tDefaultSensorType);
			
			saveRuleset.setKey(key);
			saveRuleset.setGroup(group);
			saveRuleset.setDescription(description);
			saveRuleset.setUserDefined(true);
			saveRuleset.setOrder(Integer.MIN_VALUE); // New custom sensors shall be at the top of the list
						
			for (ClassRule classRule : classRulesToExport) {
				saveRuleset.addClassRule(classRule);
			}
			
            communicationManager.addOrUpdateInstrumentationGlobalRuleset( new UiSynchedCallListener<Boolean>()
            {
                @Override
                protected void handleReturnValueInUI( Boolean returnValue )
                {
                    communicationManager.getInstrumentationGlobalRulesets( new UiSynchedCallListener<List<Sensor>>()
                    {
                        @Override
                        protected void handleReturnValueInUI( List<Sensor> returnValue )
                        {
                            // A missing or empty list skips the agent group update and the removal
                            // step.
                            if ( returnValue == null || returnValue.isEmpty() )
                            {
                                return;
                            }
                            
                            List<Sensor> instrumentationRulesets = returnValue;
                            if ( !instrumentationRulesets.contains( saveRuleset ) )
                            {
                                instrumentationRulesets.add( saveRuleset );
                            }
                            
                            /* update sensor configuration of all agent groups
                             * to refresh referenced rules in there in order to 
                             * prevent stale rule references in sensor config lists */
                            for ( AgentGroupReference agentGroupConfig: applicationConfig.getAgentGroups() )
                            {
                            	AgentSettingsConfig settingsConfig = applicationConfig.getAgentSettingsConfig(agentGroupConfig);
                                settingsConfig.getSensorConfigurations().updateSensorConfigurations(instrumentationRulesets);
                            }
                            
                            if ( saveRulesetDialog.isRemove() )
                            {
                                // delete acts on the tree selection as it stands when this reply
                                // arrives.
                                MethodTabConfigurationManager.this.delete();
                            }
                        }

                        @Override
                        public boolean showInDialog()
                        {
                            return false;
                        }

                        @Override
                        protected boolean runAsyncInUI()
                        {
                            return true;
                        }
                    }, true, null );
                }

                @Override
                public boolean showInDialog()
                {
                    return false;
                }

                @Override
                protected boolean runAsyncInUI()
                {
                    return true;
                }
            }, saveRuleset, true );
		}

		
		/**
		 * Opens the class browser for the selected group's technology, or unknown when no group is
		 * selected. The chosen classes are appended to the ruleset and their methods take the
		 * group's API. The tree is then rebuilt with them selected and measures are subscribed.
		 * The change notice appears only if classes were added.
		 */
		private void browse() {
			ClientServerConstants.TechnologyType technology = TechnologyType.unknown;
			if (selectedSensorGroupConfig != null) {
				technology = TechnologyType.fromAgentTechType(selectedSensorGroupConfig.getTechnologyType());
			}

			ClassBrowserDialog classBrowserDialog = new ClassBrowserDialog(configDialog.getShell(), technology);
			int returnVal = classBrowserDialog.openContent( communicationManager, applicationConfig, false, classBrowserStatus, getClassBrowseMode() );
			if (returnVal != Window.OK) {
				return;
			}
			
			Collection<ClassRule> classRules = classBrowserDialog.getClassRules();
			List<MethodRule> addedMethodRules = new ArrayList<MethodRule>();

			String selectedApi = (selectedSensorGroupConfig != null) ? selectedSensorGroupConfig.getApi() : null;
			
			// the API of the selected sensor group is applied to the added method rules
			for (ClassRule rule : classRules) {
				addClassToRuleset(rule);
				
				if(selectedApi != null) {
    				for (MethodRule method : rule.getMethodRules()) {
    					method.setApi(selectedApi);
                    }
				}
				
				if (rule.getMethodRules() != null) {
					addedMethodRules.addAll(rule.getMethodRules());
				}
			}
			
			rebuildRootNode(null, true);
			setSelectedRules(classRules);
			addApiMeasureForBreakdown(addedMethodRules, selectedApi);
			
			if (classRules.size() > 0) { 
				notifyRulesetChanged();
			}
		}

		/**
		 * The method pane browses in all mode; the memory pane overrides this with classes.
		 */
		protected BrowseMode getClassBrowseMode() {
			return BrowseMode.all;
		}
		
		/**
		 * The message depends on the ruleset's technology and goes through DialogCenter's
		 * don't-show-again warning under the key SensorRulesChange.
		 */
		protected void notifyRulesetChanged() {
			String message;
			
			if (ruleset != null && TechnologyType.fromAgentTechType(ruleset.getTechnologyType()) == ClientServerConstants.TechnologyType.dotnet)
			{
				message = "Changes to Method Sensor Rules will only take effect after your application is restarted.";
			}
			else
			{
				message = "Changes to Method Sensor Rules will only take effect after your application is restarted or Hot Sensor Placement is performed (requires Java 5 or higher).";
			}
			
			DialogCenter.openDontShowAgainWarningDialog( configDialog.getShell(), "SensorRulesChange", message, false );
		}
		
		protected ClassRuleConfigurationDialog createClassRuleConfigurationDialog() {
			return new ClassRuleConfigurationDialog( configDialog.getShell() );
		}
		
		/**
		 * Returns a class rule with an empty pattern and the default class technology; the memory
		 * subclass also gives it default method rules.
		 */
		protected ClassRule createClassRuleForAdd() {
			ClassRule classRule = new ClassRule( "" );
			classRule.setTechtype( getDefaultClassTechnologyType() );
			return classRule;
		}
		
		/**
		 * Only a .NET group yields dotnet; no group, a Java group or any other technology yields
		 * java.
		 */
		protected ClassTechnologyType getDefaultClassTechnologyType() {
			if (selectedSensorGroupConfig == null) {
				return ClassTechnologyType.java;
			} 
			
			if (TechnologyType.fromAgentTechType(selectedSensorGroupConfig.getTechnologyType()) == TechnologyType.java) {
					return ClassTechnologyType.java;
			} 
			
			if (TechnologyType.fromAgentTechType(selectedSensorGroupConfig.getTechnologyType()) == TechnologyType.dotnet) {
					return ClassTechnologyType.dotnet;
			} 

			return ClassTechnologyType.java;
		}
		
		/**
		 * The dialog edits a one-element list holding a fresh rule. On any result other than
		 * cancel or -1, the rule is appended, the tree is rebuilt and the new class is selected.
		 */
		private void addClass() {
			ClassRule classRule = createClassRuleForAdd(); 
			List<ClassRule> classRules = new ArrayList<ClassRule>(1);
			classRules.add(classRule);
			
			ClassRuleConfigurationDialog dialog = createClassRuleConfigurationDialog();
			int returnVal = dialog.openContent(classRules, applicationConfig, false);
			if (returnVal == Window.CANCEL || returnVal == -1) {
				return;
			}
			
			addClasses(classRules, true, true);
			notifyRulesetChanged();
		}
		
		/**
		 * An empty collection does nothing. The rebuild and selectNodes flags let paste skip both
		 * steps here and do them once for classes and methods together.
		 */
		private void addClasses(Collection<ClassRule> classRules, boolean rebuild, boolean selectNodes) {
			if (classRules.isEmpty()) {
				return;
			}
			
			addClassesToRuleset(classRules);

			if (rebuild) {
				rebuildRootNode(null, true);
			}
			
			if (selectNodes) {
				setSelectedRules(classRules);
			}
		}
		
		/**
		 * The new method is configured once in the dialog, then a deep copy goes into each
		 * selected class and into the parent of each selected method. With nothing selected the
		 * dialog still opens, but no rule is added.
		 */
		private void addMethod() {
			Object[] splittedSelection = getSplittedSelection();
			List<ClassRule> selectedClassRules = (List<ClassRule>)splittedSelection[0];
			List<MethodRule> selectedMethodRules = (List<MethodRule>)splittedSelection[1];

			List<ClassRule> mergedClassRules = mergeClassRules(selectedClassRules, selectedMethodRules);
			
			MethodRule methodRule = new MethodRule("");
			// A placeholder class rule of the default technology is attached only so the dialog
			// has a parent to show.
			methodRule.setClassRule(createClassRuleForAdd());
			methodRule.setApi(selectedSensorGroupConfig.getApi());
			List<MethodRule> methodRules = new ArrayList<MethodRule>(1);
			methodRules.add(methodRule);
			
			MethodRuleConfigurationDialog dialog = new MethodRuleConfigurationDialog(configDialog.getShell());
			int returnVal = dialog.openContent(methodRules, true, false, selectedSensorGroupConfig.getApi(), applicationConfig);
			if (returnVal == Window.CANCEL || returnVal == -1) {
				return;
			}
			
			ArrayList<MethodRule> addedMethodRules = new ArrayList<MethodRule>();
			for (ClassRule classRule : mergedClassRules) {
				MethodRule methodRuleClone = (MethodRule) SerializationTools.deepCopy(methodRule);
				
				// Argument patterns that the dialog shows as "<any type>" are stored as an empty
				// pattern with starts matching; editMethods does the reverse before it opens the
				// dialog.
				if(methodRuleClone.getArgumentRules() != null) {
					for(ArgumentRule argumentRule : methodRuleClone.getArgumentRules()) {
						if("<any type>".equals(argumentRule.getPattern())) {
							argumentRule.setPattern("");
							argumentRule.setMatch(MatchType.starts);
						}
					}
				}
				
				classRule.addMethodRule(methodRuleClone);
				addedMethodRules.add(methodRuleClone);
			}
			addApiMeasureForBreakdown(addedMethodRules, null);
			
			rebuildRootNode(null, true);
			setSelectedRules(addedMethodRules);
			notifyRulesetChanged();
		}
		
		/**
		 * If any class rules are selected, only they are edited, even alongside methods; otherwise
		 * the methods are edited. The returned map from original to clone lets rebuildRootNode
		 * move each node onto its clone. A null map means cancelled or unchanged, which also skips
		 * the notice.
		 */
		private void edit() {
			Object[] splittedSelection = getSplittedSelection();
			
			IdentityHashMap<Rule, Rule> replacedRules = null;

			if (((List<ClassRule>)splittedSelection[0]).size() > 0 && ((List<MethodRule>)splittedSelection[1]).size() > 0) {
				// mixed selection: only the class rules are edited
				replacedRules = editClasses((List<ClassRule>)splittedSelection[0]);
			} else if (((List<ClassRule>)splittedSelection[0]).size() > 0) {
				replacedRules = editClasses((List<ClassRule>)splittedSelection[0]);
			} else {
				replacedRules = editMethods((List<MethodRule>)splittedSelection[1]);
			}
			
			rebuildRootNode(replacedRules, true);
			if (replacedRules != null && (!replacedRules.isEmpty())) {
				notifyRulesetChanged();
			}
		}
		
		/**
		 * The dialog works on deep copies. Cancelling, or copies that still equal the originals,
		 * change nothing. Otherwise each original is replaced by its copy in the same ruleset
		 * position and recorded in the map.
		 */
		private IdentityHashMap<Rule, Rule> editClasses(List<ClassRule> classRules ) {
			ClassRuleConfigurationDialog dialog = createClassRuleConfigurationDialog();
			List<ClassRule> classRuleClones = (List<ClassRule>) SerializationTools.deepCopy( (Serializable) classRules );
			int returnVal = dialog.openContent( classRuleClones, applicationConfig, true );
			if ( returnVal == Window.CANCEL || returnVal == -1 ) {
				return null;
			}
			
			if ( classRules.equals( classRuleClones ) ) {
				return null;
			}
			
			IdentityHashMap<Rule, Rule> replacedRules = new IdentityHashMap<Rule, Rule>();
			
			for ( int i = 0; i < classRules.size(); i++ ) {
				ClassRule classRule = classRules.get( i );
				ClassRule classRuleClone = classRuleClones.get( i );
				replaceClassInRuleset( classRule, classRuleClone );
				replacedRules.put( classRule, classRuleClone );
			}
			
			return replacedRules;
		}
		
		private IdentityHashMap<Rule, Rule> editMethods(List<MethodRule> methodRules) {
			MethodRuleConfigurationDialog dialog = new MethodRuleConfigurationDialog(configDialog.getShell());
			// The deep copy goes through Serializable, so the selected list must be serializable.
			List<MethodRule> methodRuleClones = (List<MethodRule>) SerializationTools.deepCopy((Serializable) methodRules);
	
			// Empty argument patterns are shown as "<any type>" with equals matching while the
			// dialog is open, and are turned back after it closes.
			if (methodRuleClones != null) {
				for (MethodRule methodRule : methodRuleClones) {
					if (methodRule != null && methodRule.getArgumentRules() != null) {
						for (ArgumentRule argumentRule : methodRule.getArgumentRules()) {
							String pattern = argumentRule.getPattern();
							if (pattern == null || pattern.length() == 0) {
								argumentRule.setPattern("<any type>");
								argumentRule.setMatch(MatchType.equals);
							}
						}
					}
				}
			}
			
			int returnVal = dialog.openContent(methodRuleClones, true, true, selectedSensorGroupConfig.getApi(), applicationConfig);
			if (returnVal == Window.CANCEL || returnVal == -1) {
				return null;
			}
			
			if (methodRules.equals(methodRuleClones)) {
				return null;
			}
			
			IdentityHashMap<Rule, Rule> replacedRules = new IdentityHashMap<Rule, Rule>();
			if (methodRuleClones != null) {
				for (int i = 0; i < methodRules.size(); i++) {
					MethodRule methodRule = methodRules.get(i);
					MethodRule methodRuleClone = methodRuleClones.get(i);
				
	                if(methodRuleClone.getArgumentRules() != null) {
						for(ArgumentRule argumentRule : methodRuleClone.getArgumentRules()) {
							if("<any type>".equals(argumentRule.getPattern())) {
								argumentRule.setPattern("");
								argumentRule.setMatch(MatchType.starts);
							}
						}
					}
					
					
					// The clone gets the original's parent, then takes the original's slot in the
					// parent's method list.
					ClassRule classRule = methodRule.getClassRule();
					methodRuleClone.setClassRule(classRule);
					List<MethodRule> classMethodRules = classRule.getMethodRules();
					replaceMethod(classMethodRules, methodRule, methodRuleClone);
					replacedRules.put(methodRule, methodRuleClone);
				}
			}
			
			// Measures are subscribed for the APIs of the edited methods.
			addApiMeasureForBreakdown(methodRuleClones, null);
			
			return replacedRules;
		}

		/**
		 * Selected classes are copied, cut down by the selected methods. Selected methods whose
		 * parent class isn't selected are copied on their own, so the clipboard can hold a mix of
		 * class and method rules.
		 */
		private void copy() {
		    Client.logDebug("Copy requested...");
			Object[] splittedSelection = getSplittedSelection();
			
			List<ClassRule> selectedClassRules = (List<ClassRule>)splittedSelection[0];
			List<MethodRule> selectedMethodRules = (List<MethodRule>)splittedSelection[1];
			
			List<ClassRule> cuttedClassRules = cutMethodsFromClasses(selectedClassRules, selectedMethodRules);
			List<Rule> baseRulesToCopy = new ArrayList<Rule>(cuttedClassRules);
			
			for (MethodRule methodRule : selectedMethodRules) {
				ClassRule classRule = methodRule.getClassRule();
				if (isBaseRuleContained(selectedClassRules, classRule)) {
					// if the (original) parent class rule was selected, the
					// method rule will be added in the cutting part above
					continue;
				}
				
				baseRulesToCopy.add(methodRule);
			}
			
			CopyAction.instance().copyToClipboard(new RuleCopyDataAdapter(baseRulesToCopy));
		}

		private void paste() {
		    Client.logDebug("Pasting requested...");
		    PasteAction.instance().pasteFromClipboard(new RulePasteDataAdapter());
		}

		/**
		 * Asks PasteAction with a fresh rule paste adapter; the item manager uses the answer to
		 * enable the paste action.
		 */
		private boolean isPasteOptionEnabled() {
			return PasteAction.instance().isPasteable(new RulePasteDataAdapter());
		}		
		
		/**
		 * Classes are deleted first, then methods. A method whose class was just removed is
		 * skipped by the containment check in deleteMethods.
		 */
		private void delete() {
			Object[] splittedSelection = getSplittedSelection();

			deleteClasses((List<ClassRule>)splittedSelection[0]);
			deleteMethods((List<MethodRule>)splittedSelection[1]);

			rebuildRootNode(null, true);
		}
		
		private void deleteClasses(List<ClassRule> classRules) {
			for (ClassRule rule : classRules) {
				removeClassRuleFromRuleset(rule);
			}
		}
		
		/**
		 * Removing the only method of a class asks for confirmation first, because the class goes
		 * too; if the user declines, both are kept.
		 */
		private void deleteMethods(List<MethodRule> methodRules) {
			for (MethodRule rule : methodRules) {
				ClassRule classRule = rule.getClassRule();
				
				if (!isClassContainedInRuleset(classRule)) {
					// class isn't contained in ruleset - so just removed from ruleset already
					continue;
				}
				
				List<MethodRule> methodsOfClass = classRule.getMethodRules();
				if (methodsOfClass.size() == 1 && methodsOfClass.get(0) == rule) {
					// deleting the only method of a class removes the class as well
					boolean confirmed = MessageDialog.openConfirm(configDialog.getShell(), "Delete Method",
							TextUtils.merge("Deleting the method ''{0}'' would lead to delete parent class ''{1}'' as well.\n\nDo you want to proceed deleting?",
								new Object[] { getMethodRulesTableConfig().resolvePattern(rule), getMethodRulesTableConfig().resolvePattern(classRule) } ));
					if (!confirmed) {
						continue;
					}
					
					removeClassRuleFromRuleset(classRule);
				}
				
				classRule.removeMethodRule(rule);
			}
		}
		
		/**
		 * Redraw is paused around the bulk change, and the items are refreshed afterwards.
		 */
		private void expandAll() {
			methodsTree.disableRedraw();
			methodsTree.expandAll();
			methodsTree.enableRedraw();
			methodsTree.refreshItems( null );
		}
		
		private void collapseAll() {
			methodsTree.disableRedraw();
			methodsTree.collapseAll();
			methodsTree.enableRedraw();
			methodsTree.refreshItems( null );
		};
		
		/**
		 * Moves selected classes within the ruleset and selected methods within their classes,
		 * then rebuilds the tree once.
		 */
		private void moveUp() {
			Object[] splittedSelection = getSplittedSelection();

			moveUpClasses((List<ClassRule>)splittedSelection[0]);
			moveUpMethods((List<MethodRule>)splittedSelection[1]);
			
			rebuildRootNode(null, true);
		}
		
		/**
		 * Swaps each selected class with its predecessor, in selection order. A class already at
		 * index 0 stays where it is, and so does a selected class right below one that stayed.
		 */
		private void moveUpClasses(List<ClassRule> classRules ) {
			int lastFixedIndex = -1;
			for (int i = 0; i < classRules.size(); i++) {
				ClassRule classRule = classRules.get(i);
				List<ClassRule> originalList = getClassesOfRuleset();
				int currentIndex = getIndexOfBaseRule(originalList, classRule);
				// For example, with [a, b, c] and a, b selected: a is at 0 and stays, setting
				// lastFixedIndex to 0; b is at 1, so 1 - 1 equals 0 and it stays too.
				if (currentIndex == 0 || currentIndex - 1 == lastFixedIndex) {
					lastFixedIndex = currentIndex;
					continue;
				}
				
				int newIndex = currentIndex-1;
				
				// The two set calls swap the rule with its predecessor.
				replaceClass(originalList, currentIndex, originalList.get(newIndex));
				replaceClass(originalList, newIndex, classRule);
			}
		}
		
		/**
		 * Method rules move only within their own class's list, and the first method of a class
		 * stays put, and so does a selected method right below one that stayed.
		 */
		private void moveUpMethods(List<MethodRule> methodRules ) {
			for (int i = 0; i < methodRules.size(); i++) {
				MethodRule methodsRule = methodRules.get(i);
				ClassRule classRule = methodsRule.getClassRule();
				List<MethodRule> originalList = classRule.getMethodRules();
				int currentIndex = getIndexOfBaseRule(originalList, methodsRule);
				// For example, methods [m1, m2, m3] with m2 and m3 selected: m2 moves up to give
				// [m2, m1, m3]; m3's predecessor is now m1, which isn't selected, so m3 moves up
				// to give [m2, m3, m1].
				if (currentIndex == 0 || isBaseRuleContained(methodRules, originalList.get(currentIndex-1))) {
					continue;
				}
				
				int newIndex = currentIndex-1;
				
				replaceMethod(originalList, currentIndex, originalList.get(newIndex));
				replaceMethod(originalList, newIndex, methodsRule);
			}
		}
		
		public void moveDown() {
			Object[] splittedSelection = getSplittedSelection();
			
			moveDownClasses((List<ClassRule>)splittedSelection[0]);
			moveDownMethods((List<MethodRule>)splittedSelection[1]);

			rebuildRootNode(null, true);
		}
		
		/**
		 * Walks the selection from the end so lower rules move first. For example, with [a, b, c]
		 * and a, b selected: b moves to give [a, c, b], then a moves to give [c, a, b]. A class
		 * already at the last index stays where it is, and so does a selected class right above one
		 * that stayed.
		 */
		private void moveDownClasses(List<ClassRule> classRules) {
			for (int i = classRules.size(); i > 0; i--) {
				ClassRule classRule = classRules.get(i-1);
				List<ClassRule> originalList = getClassesOfRuleset();
				int currentIndex = getIndexOfBaseRule(originalList, classRule);
				if (currentIndex >= originalList.size()-1 || isBaseRuleContained(classRules, originalList.get(currentIndex+1))) {
					continue;
				}
				
				int newIndex = currentIndex+1;
				
				replaceClass(originalList, currentIndex, originalList.get(newIndex));
				replaceClass(originalList, newIndex, classRule);
			}
		}
		
		/**
		 * Same reverse walk as moveDownClasses. Each method moves only within its own class, and
		 * the last one stays put, and so does a selected method right above one that stayed.
		 */
		private void moveDownMethods(List<MethodRule> methodRules) {
			for (int i = methodRules.size(); i > 0; i--) {
				MethodRule methodsRule = methodRules.get(i-1);
				ClassRule classRule = methodsRule.getClassRule();
				List<MethodRule> originalList = classRule.getMethodRules();
				int currentIndex = getIndexOfBaseRule(originalList, methodsRule);
				if (currentIndex >= originalList.size()-1 || isBaseRuleContained(methodRules, originalList.get(currentIndex+1))) {
					continue;
				}
				
				int newIndex = currentIndex+1;
				
				replaceMethod(originalList, currentIndex, originalList.get(newIndex));
				replaceMethod(originalList, newIndex, methodsRule);
			}
		}

		/**
		 * Refreshes the tree whenever an editor control created for a cell fires a selection
		 * event. Foreground colour comes from the table configuration for each rule and column;
		 * background is left at the default.
		 */
		private class MethodsTreeTableController extends ControlableTreeTableController<Rule> implements ITableColorProvider {
			public MethodsTreeTableController(ControlableTreeTableComponent<Rule> controlableTreeTable) {
				super(controlableTreeTable);
			}
			
			@Override
			public void notifyEditorControllerCreated( Control control, Rule data, int columnIndex )
			{
				control.addListener(SWT.Selection, new Listener(){
					public void handleEvent(Event event) {
						methodsTree.refresh();
					}
					
				});
			}

			public Color getBackground(Object element, int columnIndex) {
				// default background
				return null;
			}

			public Color getForeground(Object element, int columnIndex) {
				Rule baseRule = ((BaseRuleTreeNode)element).getBaseRule();
				return MethodRulesTableConfig.resolveForegroundColor(baseRule, columnIndex);
			}

		}
		
		/**
		 * A tree node wrapping one rule. Its name and data both come from that rule, and the rule
		 * can be swapped so rebuilds reuse the node.
		 */
		public class BaseRuleTreeNode extends TreeNode {
			protected Rule baseRule = null;
			
			public BaseRuleTreeNode() {
				super(null, null);
			}

			@Override
			public String getName() {
				// Needs a rule to be set; the rebuild methods set one right after creating each
				// node.
				return baseRule.getPattern();
			}

			public Rule getBaseRule() {
				return baseRule;
			}

			public void setBaseRule(Rule baseRule) {
				this.baseRule = baseRule;
			}

			@Override
			public Object getData() {
				return baseRule;
			}
		}
		
		public class ClassRuleTreeNode extends BaseRuleTreeNode {
			public ClassRuleTreeNode() {
				super();
			}
			
			public ClassRule getClassRule() {
				return (ClassRule)getBaseRule();
			}
		}
		
		public class MethodRuleTreeNode extends BaseRuleTreeNode {
			public MethodRuleTreeNode() {
				super();
			}
			
			public MethodRule getMethodRule() {
				return (MethodRule)getBaseRule();
			}
		}
		
		/**
		 * Shared base for the pane's actions. Each subclass only sets its text, icon or
		 * accelerator and calls back into the manager.
		 */
		protected abstract class RuleConfigurationAction extends AbstractButtonBarAction {
			protected RuleConfigurationAction(String text) {
				super(text);
			}

			protected RuleConfigurationAction(String text, String image) {
				super(text, image);
			}
		}
		
		/**
		 * Space triggers this action both through the accelerator and through
		 * MethodRulesItemManager.getActionForKeyCode.
		 */
		private class RuleTogglePlaceAction extends RuleConfigurationAction {
			public RuleTogglePlaceAction() {
				super("Toggle Place");
				setAccelerator(Action.findKeyCode("SPACE"));
			}
			
			@Override
			public void run() {
				MethodTabConfigurationManager.this.togglePlaceState();
			}
		}
		
		private class RuleExportAction extends RuleConfigurationAction {
			public RuleExportAction() {
				super("Create Sensor Pack...", "export.gif");
			}
			
			@Override
			public void run() {
				MethodTabConfigurationManager.this.export();
			}
		}
		
		private class RuleBrowseAction extends RuleConfigurationAction {
			public RuleBrowseAction() {
				super("Browse...", "addbrowse.gif");
				// Enabled when created; MethodRulesItemManager.setEnabled later sets it from the
				// component state and from whether a communication manager is present.
				setEnabled(true);
			}
			
			@Override
			public void run() {
				MethodTabConfigurationManager.this.browse();
			}
		}

		private class RuleAddClassAction extends RuleConfigurationAction {
			public RuleAddClassAction() {
				super("Add Class...", "addclass.gif");
				setEnabled(true);
			}
			
			@Override
			public void run() {
				MethodTabConfigurationManager.this.addClass();
			}
		}
		
		private class RuleAddMethodAction extends RuleConfigurationAction {
			public RuleAddMethodAction() {
				super("Add Method...", "addmethod.gif");
			}
			
			@Override
			public void run() {
				MethodTabConfigurationManager.this.addMethod();
			}
		}
		
		private class RuleEditAction extends RuleConfigurationAction {
			public RuleEditAction() {
				super("Edit...", "edit.gif");
				setAccelerator(SWT.MOD1 | 'e');
			}
			
			@Override
			public void run() {
				MethodTabConfigurationManager.this.edit();
			}
		}
		
		private class RuleCopyAction extends RuleConfigurationAction {
			public RuleCopyAction() {
				super("Copy", "copy.gif");
				setAccelerator(Action.convertAccelerator("CTRL+C"));
			}
			
			@Override
			public void run() {
				MethodTabConfigurationManager.this.copy();
			}
		}

		private class RulePasteAction extends RuleConfigurationAction {
			public RulePasteAction() {
				super("Paste", "paste.gif");
				setAccelerator(Action.convertAccelerator("CTRL+V"));
			}
			
			@Override
			public void run() {
				MethodTabConfigurationManager.this.paste();
			}
		}

		private class RuleDeleteAction extends RuleConfigurationAction {
			public RuleDeleteAction() {
				super("Delete", "delete.gif");
				setAccelerator(Action.findKeyCode("DELETE"));
			}
			
			@Override
			public void run() {
				MethodTabConfigurationManager.this.delete();
			}
		}
		
		private class RuleExpandAllAction extends RuleConfigurationAction {
			public RuleExpandAllAction() {
				super("Expand All");
			}
			
			@Override
			public void run() {
				MethodTabConfigurationManager.this.expandAll();
			}
		}
		
		private class RuleCollapseAllAction extends RuleConfigurationAction {
			public RuleCollapseAllAction() {
				super("Collapse All");
			}
			
			@Override
			public void run() {
				MethodTabConfigurationManager.this.collapseAll();
			}
		}
		
		private class RuleMoveUpAction extends RuleConfigurationAction {
			public RuleMoveUpAction() {
				super("Higher Priority", "arrowup_green.gif");
				setAccelerator(Action.convertAccelerator("CTRL+ARROW_UP"));
			}
			
			@Override
			public void run() {
				MethodTabConfigurationManager.this.moveUp();
			}
		}
		
		private class RuleMoveDownAction extends RuleConfigurationAction {
			public RuleMoveDownAction() {
				super("Lower Priority", "arrowdown_red.gif");
				setAccelerator(Action.convertAccelerator("CTRL+ARROW_DOWN"));
			}
			
			@Override
			public void run() {
				MethodTabConfigurationManager.this.moveDown();
			}
		}

		/**
		 * createActions fills the base class's default action slots, and the fields hold the other
		 * actions. The methods below decide which actions appear on the button bar, in the context
		 * menu and for key presses.
		 */
		protected class MethodRulesItemManager extends TableItemManager {
			protected RuleTogglePlaceAction togglePlaceAction = new RuleTogglePlaceAction();
			protected RuleExportAction exportAction = new RuleExportAction();
			protected RuleBrowseAction browseAction = new RuleBrowseAction();
			protected RuleAddMethodAction addMethodAction = new RuleAddMethodAction();
			protected RuleExpandAllAction expandAllAction = new RuleExpandAllAction();
			protected RuleCollapseAllAction collapseAllAction = new RuleCollapseAllAction();
			protected RuleMoveUpAction moveUpAction = new RuleMoveUpAction();
			protected RuleMoveDownAction moveDownAction = new RuleMoveDownAction();
	
			public void createActions() {
				defaultAddAction = new RuleAddClassAction();
				defaultEditAction = new RuleEditAction();
				defaultDeleteAction = new RuleDeleteAction();
				defaultCopyAction = new RuleCopyAction();
				defaultPasteAction = new RulePasteAction();
			}
			
			/**
			 * Toggle, export, copy, paste, expand and collapse are not on the bar; they appear
			 * only in the context menu.
			 */
			public ButtonBarAction[] getButtonBarActions() {
				return new ButtonBarAction[] {
					browseAction,
					(ButtonBarAction)defaultAddAction, 
					addMethodAction,
					(ButtonBarAction)defaultEditAction, 
					(ButtonBarAction)defaultDeleteAction, 
					moveUpAction, 
					moveDownAction
				};
			}
			
			@Override
			public IAction getActionForKeyCode(KeyEvent e) {
				// Keys the base class doesn't map fall back here: Ctrl with down or up moves
				// rules, and space toggles. stateMask must equal SWT.CTRL exactly, so Ctrl+Shift
				// with an arrow doesn't match.
				IAction action = super.getActionForKeyCode(e);
				if (action == null) {
					if (e.stateMask == SWT.CTRL) {
						if (e.keyCode == SWT.ARROW_DOWN) {
							return moveDownAction;
						} else if (e.keyCode == SWT.ARROW_UP) {
							return moveUpAction;
						}
					}
					if (e.keyCode == SWT.SPACE) {
						return togglePlaceAction;
					}
				}
				
				return action;
			}


			public IAction[] getContextMenuActions() {
				return new IAction[] {
					togglePlaceAction, null, exportAction, null, browseAction, defaultAddAction, addMethodAction, null, defaultCopyAction, defaultPasteAction,
					defaultDeleteAction, expandAllAction, collapseAllAction, null, moveUpAction, moveDownAction 
				};
			}
		
			/**
			 * The flag is narrowed by the component's isEnabled. Actions tied to the selection
			 * also need a selected node, browse needs a communication manager, and paste needs
			 * pasteable clipboard data.
			 */
			@Override
			public void setEnabled(boolean isEnabled) {
				isEnabled = isEnabled && SensorGroupsConfigurationComponent.this.isEnabled;
				
				boolean hasSelection = MethodTabConfigurationManager.this.hasSelectedItems();
				
				togglePlaceAction.setEnabled(isEnabled && hasSelection);
				exportAction.setEnabled(isEnabled && hasSelection);
				browseAction.setEnabled(isEnabled && communicationManager != null);
				defaultAddAction.setEnabled(isEnabled);
				addMethodAction.setEnabled(isEnabled && hasSelection);
				defaultCopyAction.setEnabled(isEnabled && hasSelection);
				defaultPasteAction.setEnabled(isEnabled && MethodTabConfigurationManager.this.isPasteOptionEnabled());
				defaultEditAction.setEnabled(isEnabled && hasSelection);
				defaultDeleteAction.setEnabled(isEnabled && hasSelection);
				expandAllAction.setEnabled(isEnabled);
				collapseAllAction.setEnabled(isEnabled);
				moveUpAction.setEnabled(isEnabled && hasSelection);
				moveDownAction.setEnabled(isEnabled && hasSelection);
			}
		}
		
		/**
		 * Chooses the clipboard transfer from the selected group's technology and type, giving one
		 * of four transfers, or null when there is no group or another technology.
		 */
		private class RuleCopyDataAdapter
			extends CopyDataAdapter
		{
			private List<Rule> baseRules = null;
			
			public RuleCopyDataAdapter(List<Rule> baseRules)
			{
				this.baseRules = baseRules;
			}

			private Transfer getCurrentTransfer()
			{
				if (selectedSensorGroupConfig == null)
					return null;
				
				if (TechnologyType.fromAgentTechType(selectedSensorGroupConfig.getTechnologyType()) == TechnologyType.java) {
					if (selectedSensorGroupConfig.getSensorGroupType() == SensorGroupType.memory) {
						return JavaMemorySensorRuleTransfer.getInstance();
					} else {
						return JavaSensorRuleTransfer.getInstance();
					}
				}
				else if (TechnologyType.fromAgentTechType(selectedSensorGroupConfig.getTechnologyType()) == TechnologyType.dotnet) {
					if (selectedSensorGroupConfig.getSensorGroupType() == SensorGroupType.memory) {
						return DotNetMemorySensorRuleTransfer.getInstance();
					} else {
						return DotNetSensorRuleTransfer.getInstance();
					}
				} 
				else 
				{
					return null;
				}
			}
			
			@Override
			public Transfer [] getSupportedCopyTransfers()
			{
				// The array holds a null element when no transfer applies.
				return new Transfer [] { getCurrentTransfer() };
			}

			@Override
			public boolean isCopyOptionEnabled()
			{
				// Copying is offered only when the rule list is non-empty.
				return baseRules != null && ( ! baseRules.isEmpty() );
			}

			@Override
			public Transfer getDefaultTransferForCopy()
			{
				if (selectedSensorGroupConfig == null) {
					return null;
				}
				
				if (TechnologyType.fromAgentTechType(selectedSensorGroupConfig.getTechnologyType()) == TechnologyType.java) {
					if (selectedSensorGroupConfig.getSensorGroupType() == SensorGroupType.memory) {
						return JavaMemorySensorRuleTransfer.getInstance();
					} else {
						return JavaSensorRuleTransfer.getInstance();
					}
				} 
				else if (TechnologyType.fromAgentTechType(selectedSensorGroupConfig.getTechnologyType()) == TechnologyType.dotnet) {
					if (selectedSensorGroupConfig.getSensorGroupType() == SensorGroupType.memory) {
						return DotNetMemorySensorRuleTransfer.getInstance();
					} else {
						return DotNetSensorRuleTransfer.getInstance();
					}
				} 
				else 
				{
					return null;
				}
			}

			@Override
			public void provideCopyDataSet(ClipboardFeeder clipboardFeeder)
			{
				// Nothing is sent when the list is empty.
				if ( ! isCopyOptionEnabled() ) {
					return;
				}
				
				clipboardFeeder.sendToClipboard( baseRules, getDefaultTransferForCopy());
			}
		}
		
		/**
		 * Class rules are appended to the ruleset, and method rules are cloned into every selected
		 * class and into the parents of selected methods. The tree is then rebuilt once with all
		 * added rules selected.
		 */
		private class RulePasteDataAdapter
			extends PasteDataAdapter
		{
			@Override
			public boolean isPasteOptionEnabled()
			{
				return true;
			}
			
			private void handleBaseRulePaste( Collection<Rule> pastedRules )
			{
				ArrayList<Rule> addedRules = new ArrayList<Rule>();
				
				Object[] splittedBaseRules = splittedSelection(pastedRules);
				Collection<ClassRule> addedClassRules = handleClassRulePaste((Collection<ClassRule>) splittedBaseRules[0]);
				Collection<MethodRule> addedMethodRules = handleMethodRulePaste((Collection<MethodRule>) splittedBaseRules[1]);
				
				addedRules.addAll(addedClassRules);
				addedRules.addAll(addedMethodRules);
				
				rebuildRootNode(null, true);
				setSelectedRules(addedRules);
			}

			private Collection<ClassRule> handleClassRulePaste( Collection<ClassRule> classRules )
			{
				// Pasted class rules are added as received, and these same objects are the ones
				// selected afterwards.
				addClasses(classRules, false, false);
				return classRules;
			}
			
			private Collection<MethodRule> handleMethodRulePaste( Collection<MethodRule> methodRules )
			{
				Object[] splittedSelection = getSplittedSelection();
				
				List<ClassRule> selectedClassRules = (List<ClassRule>)splittedSelection[0];
				List<MethodRule> selectedMethodRules = (List<MethodRule>)splittedSelection[1];
				
				List<ClassRule> mergedClassRules = mergeClassRules(selectedClassRules, selectedMethodRules);
				
				ArrayList<MethodRule> addedMethodRules = new ArrayList<MethodRule>();
				
				// Every pasted method goes into every target class as its own clone; for example,
				// two methods into three classes add six rules. With nothing selected, no method
				// is pasted.
				for (ClassRule classRule : mergedClassRules) {
					for (MethodRule methodRule : methodRules) {
						MethodRule methodRuleClone = methodRule.clone();
						classRule.addMethodRule(methodRuleClone);
						addedMethodRules.add(methodRuleClone);
					}
				}
				return addedMethodRules;
			}
			
			/**
			 * Makes the same choice as the copy adapter, so rules paste only from the transfer of
			 * the selected group's technology and type.
			 */
			private Transfer getCurrentTransfer()
			{
				if (selectedSensorGroupConfig == null)
					return null;
				
				if (TechnologyType.fromAgentTechType(selectedSensorGroupConfig.getTechnologyType()) == TechnologyType.java) {
					if (selectedSensorGroupConfig.getSensorGroupType() == SensorGroupType.memory) {
						return JavaMemorySensorRuleTransfer.getInstance();
					} else {
						return JavaSensorRuleTransfer.getInstance();
					}
				}
				else if (TechnologyType.fromAgentTechType(selectedSensorGroupConfig.getTechnologyType()) == TechnologyType.dotnet) {
					if (selectedSensorGroupConfig.getSensorGroupType() == SensorGroupType.memory) {
						return DotNetMemorySensorRuleTransfer.getInstance();
					} else {
						return DotNetSensorRuleTransfer.getInstance();
					}
				} 
				else 
				{
					return null;
				}
			}
			
			@Override
			public Transfer [] getSupportedPasteTransfers()
			{
				return new Transfer [] { getCurrentTransfer() };
			}

			@SuppressWarnings("unchecked")
			@Override
			public void paste( ClipboardAccessor clipboardAccessor )
			{
				// Reads rules from the selected group's transfer; a missing or empty result ends
				// the paste.
				Collection<Rule> pastedRules = clipboardAccessor.receive( Rule.class, getCurrentTransfer());
				if (pastedRules == null)
					return; // prevent null pointer exception
				
				if (pastedRules.isEmpty())
					return; // nothing to be pasted...
				
				handleBaseRulePaste(pastedRules);
			}
		}
	}
	
	/**
	 * Uses the same tree and actions as the method pane, with memory tables and dialogs and
	 * classes-only browsing. Method nodes are hidden outside debug mode, and each class rule is
	 * held to the default memory method rules of its technology.
	 */
	private class MemoryTabConfigurationManager extends MethodTabConfigurationManager {
		public MemoryTabConfigurationManager() {
			super();

		}


		@Override
		protected ControlableTableConfiguration<? extends Rule> createTableConfiguration() {
			return new MemoryRulesTableConfig();
		}

		@Override
		protected TableItemManager createItemManager() {
			return new ClassRulesItemManager();
		}

		@Override
		protected String getGroupTitle() {
			return "Memory Sensor Rules";
		}
		
		@Override
		protected String getDefaultHintText()
		{
			return "Manage Memory Sensor Rules. Changes will only take effect after your application is restarted.";
		}
		
		@Override
		protected BrowseMode getClassBrowseMode() {
			return BrowseMode.classes;
		}
		
		/**
		 * Requires a selected group. Sets the class technology from the group (dotnet for .NET,
		 * java otherwise) and keeps the method rules only if their count fits: two for java, one
		 * for dotnet. Any other count is cleared and replaced through DefaultMemorySensorRule;
		 * this runs on every rebuild.
		 */
		@Override
		protected void checkValidClassRuleForMethods(ClassRule classRule) {
			List<MethodRule> methodRules = classRule.getMethodRules();
			
			if (TechnologyType.fromAgentTechType(selectedSensorGroupConfig.getTechnologyType()) == TechnologyType.dotnet) {
				classRule.setTechtype(ClassTechnologyType.dotnet);
			} else if (TechnologyType.fromAgentTechType(selectedSensorGroupConfig.getTechnologyType()) == TechnologyType.java) {
				classRule.setTechtype(ClassTechnologyType.java);
			}else{
				classRule.setTechtype(ClassTechnologyType.java);
			}
			
			if(classRule.getTechtype()==ClassTechnologyType.java && methodRules.size()==2){
				// all is fine so nothing to do
				return;
			}
			else if(classRule.getTechtype()==ClassTechnologyType.dotnet && methodRules.size()==1){
				// all is fine so nothing to do
				return;
				}
			// otherwise replace the method rules with the default memory sensor rules
			classRule.clearMethodRules();
			DefaultMemorySensorRule.createMemorySensorRule(classRule);
		}
		
		/**
		 * Outside debug mode no method nodes are added, so class nodes have no children.
		 */
		@Override
		protected void rebuildMethodNodes(ClassRule classRule, ClassRuleTreeNode classRuleTreeNode,
				IdentityHashMap<Rule, BaseRuleTreeNode> treeNodeLookupMap) {
			//only show the method nodes in case of debugging
			// otherwise, lead to confusing tree structure in standard mode
			if(Client.isDebugMode()){
				super.rebuildMethodNodes(classRule, classRuleTreeNode, treeNodeLookupMap);			
			}
		}

		@Override
		protected void toggleMethodPlaceState(Collection<MethodRule> methodRules) {
			// method rules are not toggled individually
		}
		
		/**
		 * Each class is handled on its own: its first method rule moves to its next state option,
		 * and the class's other method rules copy that option.
		 */
		@Override
		protected void toggleClassPlaceState(Collection<ClassRule> classRules) {
			MemoryRulesTableConfig config = (MemoryRulesTableConfig)getTableConfiguration();
			
			for (ClassRule classRule : classRules) {
				MethodRule firstMethodRule = null;
				for (MethodRule rule : classRule.getMethodRules()) {
					if (firstMethodRule == null) {
						firstMethodRule = rule;
						config.switchNextMethodStateOption(rule);
						continue;
					}
					config.applyMethodStateOption(firstMethodRule, rule);
				}
			}
		}
		
		@Override
		protected ClassRuleConfigurationDialog createClassRuleConfigurationDialog() {
			return new MemoryRuleConfigurationDialog(configDialog.getShell());
		}
		
		@Override
		protected void notifyRulesetChanged() {
			DialogCenter.openDontShowAgainWarningDialog(configDialog.getShell(), "MemorySensorRulesChange",
					"Changes to Memory Sensor Rules will only take effect after your application is restarted.", false);
		}
	
		/**
		 * New memory classes get their default method rules right away, before the dialog shows
		 * them.
		 */
		@Override
		protected ClassRule createClassRuleForAdd() {
			ClassRule classRule = super.createClassRuleForAdd();
			checkValidClassRuleForMethods(classRule);
			return classRule;
		}

		/**
		 * Outside debug mode, add-method is dropped from both the bar and the menu, and expand and
		 * collapse are dropped from the menu.
		 */
		protected class ClassRulesItemManager extends MethodTabConfigurationManager.MethodRulesItemManager {
			protected ClassRulesItemManager() {
				super();
			}
			
			@Override
			public ButtonBarAction[] getButtonBarActions() {
				if(Client.isDebugMode()) {
					// original button bar actions
					return super.getButtonBarActions();
				} else {
					return new ButtonBarAction[] {
					browseAction,
					(ButtonBarAction)defaultAddAction, 
					(ButtonBarAction)defaultEditAction, 
					(ButtonBarAction)defaultDeleteAction, 
					moveUpAction, 
					moveDownAction
					};
				}
			}

			@Override
			public IAction[] getContextMenuActions() {
				if(Client.isDebugMode()) {
					// original context menu actions
					return super.getContextMenuActions();
				} else {
					return new IAction[] {
						togglePlaceAction, null, exportAction, null, browseAction, defaultAddAction, null, defaultCopyAction,
						defaultPasteAction, defaultDeleteAction, null, moveUpAction, moveDownAction 
					};
				}
			}
		}
	}

	
	/**
	 * Reports SensorGroupConfig as the configuration class of this component.
	 */
	protected Class<?> getConfigClass()
	{
		return SensorGroupConfig.class;
	}
	
	/**
	 * Puts sensor groups on the clipboard. For a single Java or .NET group, only that technology's
	 * transfer is offered and used.
	 */
	public class SensorGroupCopyAdapter
   	extends CopyDataAdapter
   {
		private List<SensorGroupConfig> localSensorGroupConfigs;
       public SensorGroupCopyAdapter( List<SensorGroupConfig> sensorGroupConfigLst )
       {
           localSensorGroupConfigs = sensorGroupConfigLst;
       }

       @Override
       public Transfer [] getSupportedCopyTransfers() {
    	   // Several groups, or a single group of another technology, offer both transfers.
    	   if (localSensorGroupConfigs.size()==1) {
    		   SensorGroupConfig sensorGroupConfig = localSensorGroupConfigs.get(0);
	    	   if (TechnologyType.fromAgentTechType(sensorGroupConfig.getTechnologyType()) == ClientServerConstants.TechnologyType.java) {return new Transfer[]{JavaSensorGroupTransfer.getInstance()};}
	           else if (TechnologyType.fromAgentTechType(sensorGroupConfig.getTechnologyType()) == ClientServerConstants.TechnologyType.dotnet){return new Transfer[]{DotNetSensorGroupTransfer.getInstance()};}
    	   }
    	   return new Transfer[]{JavaSensorGroupTransfer.getInstance(), DotNetSensorGroupTransfer.getInstance()};
       }
       
       @Override
	    public void provideCopyDataSet(ClipboardFeeder clipboardFeeder) {
	           if ( ! isCopyOptionEnabled() )
	               return;
	           // Data is sent only for a one-group list whose technology is Java or .NET; other
	           // lists send nothing.
	           if (localSensorGroupConfigs.size()==1){
	        	   SensorGroupConfig sensorGroupConfig = localSensorGroupConfigs.get(0);
	        	   if (TechnologyType.fromAgentTechType(sensorGroupConfig.getTechnologyType()) == ClientServerConstants.TechnologyType.java) { clipboardFeeder.sendToClipboard(localSensorGroupConfigs, JavaSensorGroupTransfer.getInstance());}
	               else if (TechnologyType.fromAgentTechType(sensorGroupConfig.getTechnologyType()) == ClientServerConstants.TechnologyType.dotnet) { clipboardFeeder.sendToClipboard(localSensorGroupConfigs, DotNetSensorGroupTransfer.getInstance());}
	           }
	    }
         
       @Override
	    public Transfer getDefaultTransferForCopy() {
	        return JavaSensorGroupTransfer.getInstance();
	    }

	    @Override
	    public boolean isCopyOptionEnabled() {
	        return localSensorGroupConfigs != null && localSensorGroupConfigs.size() > 0;
	    }
	} 

	/**
	 * Offers the group transfers that match the application's technology: both for a mixed
	 * application, none for others. paste reads both transfers, keeps groups that match the
	 * application, gives each a new key and an unused name, and adds a tab for it as addSensor
	 * does.
	 */
	public class SensorGroupPasteAdapter
		extends PasteDataAdapter {
		
		@Override
	    public Transfer [] getSupportedPasteTransfers() {
			if (applicationConfig.getTechnologyType() == ClientServerConstants.TechnologyType.java) {return new Transfer[]{JavaSensorGroupTransfer.getInstance()};}
			else if (applicationConfig.getTechnologyType() == ClientServerConstants.TechnologyType.dotnet){return new Transfer[]{DotNetSensorGroupTransfer.getInstance()};}
			else if (applicationConfig.getTechnologyType() == ClientServerConstants.TechnologyType.javadotnet){return new Transfer[]{JavaSensorGroupTransfer.getInstance(), DotNetSensorGroupTransfer.getInstance()};}
			else{ return new Transfer[]{};}
	    }
		
		@Override
	    public boolean isPasteOptionEnabled() {
	        return true;
	    }
		
		@SuppressWarnings("unchecked")
		@Override
	    public void paste(ClipboardAccessor clipboardAccessor) {
	       // Both transfers are read whichever ones were offered, and a null result from either is
	       // ignored.
	       Collection<SensorGroupConfig> pastedJavaConfigs = clipboardAccessor.receive( SensorGroupConfig.class, JavaSensorGroupTransfer.getInstance());
	       Collection<SensorGroupConfig> pastedDotNetConfigs = clipboardAccessor.receive( SensorGroupConfig.class, DotNetSensorGroupTransfer.getInstance());
	       
	       Collection<SensorGroupConfig> mergedConfigs = new ArrayList<SensorGroupConfig>();
	       if(pastedJavaConfigs != null){
	    	   mergedConfigs.addAll(pastedJavaConfigs);
	       }
	       
	       if(pastedDotNetConfigs != null){
	    	   mergedConfigs.addAll(pastedDotNetConfigs);
	       }
	       
	       for(SensorGroupConfig cfg: mergedConfigs){
	    	   try {
	    		// Groups of another technology are skipped without notice.
	    		if (!applicationConfig.getTechnologyType().matchesTechType(cfg.getTechnologyType())){
	    				continue;
	    			}else{
	    				cfg.generateNewKey();
	    				/* rename the group if it is already used */
	    				String name = cfg.getApi();
	    				int reuseIndex = 0;
	    				String newName = name;
	    				// A taken name "X" becomes "Copy of X"; if that is taken too, it becomes
	    				// "Copy of X (1)", then "Copy of X (2)" and so on. A name that already
	    				// starts with "Copy of " goes straight to numbering.
	    				while (nameIsAlreadyUsed(newName)) {
	    					if (!name.startsWith("Copy of ")) {
	    						// Rename it to "Copy of <name>"
	    						name = "Copy of " + name;
	    						newName = name;
	    					} else {
	    						// "Copy of <name>" already exists so just number it
	    						reuseIndex++;
	    						newName = name + " (" + reuseIndex + ")";
	    					}
	    				}
	    				cfg.setApi(newName);
	    				
	    				final CTabItem item = new CTabItem(sensorGroupFolder, SWT.NONE);
	    				item.setText(cfg.getApi());
	    				item.setData(cfg);
	    				item.setImage(getSensorGroupImage(cfg));
	    				item.setToolTipText(cfg.getDescription());
	    				// The group is appended before the next group's name check, so two pasted
	    				// groups with the same name get different names.
	    				sensorGroupConfigs.add(cfg);
	    				
	    				for (CTabItem i : sensorGroupFolder.getItems())
	    					i.setControl(null);
	    				
	    				selectedSensorGroupConfig = cfg;
	    				sensorGroupFolder.setSelection(item);
	    				
	    				lastItem = item;
	    				if (selectedSensorGroupConfig != null) {
	    					if(selectedSensorGroupConfig.getSensorGroupType()==SensorGroupType.memory){
	    						lastItem.setControl(memoryTabItem);
	    						memoryTabContentManager.setRootNodeConfig(selectedSensorGroupConfig);
	    						memoryTabContentManager.setFocus();
	    					} else {
	    						lastItem.setControl(methodTabItem);
	    						methodTabContentManager.setRootNodeConfig(selectedSensorGroupConfig);
	    						methodTabContentManager.setFocus();
	    					}
	    				}
	    							
	    				if (configDialog instanceof SensorGroupEventListener) {
	    					((SensorGroupEventListener)configDialog).notifySensorGroupAdded(cfg);
	    				}
	    		
	    			}
	    	   }
	       catch (Throwable t)
	       {
	           // A failure on one group is logged and the loop moves on to the next group.
	           log.log(Level.WARNING, "Cannot handle paste data: no base rule list available", t);
	       }
	       }
	    }
		
		/**
		 * Exact, case-sensitive comparison against every group in the list, including groups that
		 * have no tab.
		 */
		protected boolean nameIsAlreadyUsed(String name) {
			for (SensorGroupConfig sensorGroupConfig : sensorGroupConfigs) {
				if (name.equals(sensorGroupConfig.getApi())) {
					return true;
				}
			}
			return false;
		}
	}
}
