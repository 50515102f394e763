/*
 * Builds and drives a three-part agent view: a multi-select tree of agents, a table of the
 * properties of one selected agent, and a table of the sensors deployed on that agent, together
 * with the context menus of all three. The data provider pushes agent and sensor models into the
 * view through the listener callbacks, and these repaint the tables on the UI thread. Selecting
 * agents in the tree refreshes the other two tables and is passed on to an optional external
 * selection interface. If a table is hidden, its refresh is deferred by setting a flag, and the
 * table's next paint performs the refresh. The constructor registers with the provider, but the
 * callbacks touch the viewers, so the create methods must run first. Disposing the agent tree
 * control unregisters the listeners.
 */
package com.dynatrace.diagnostics.portlets.realtime;

import com.dynatrace.diagnostics.sdk.agent.shared.Constants;
import com.dynatrace.diagnostics.global.AgentInfo;
import com.dynatrace.diagnostics.global.AgentInstanceConfig;
import com.dynatrace.diagnostics.global.AgentSelectionCallbackInterface;
import com.dynatrace.diagnostics.global.AgentSelectionProviderInterface;
import com.dynatrace.diagnostics.global.TransformationInfo;
import com.dynatrace.diagnostics.portlets.PortletsActivator;
import com.dynatrace.diagnostics.portlets.dnd.XMLSpreadsheetTransfer;
import com.dynatrace.diagnostics.portlets.realtime.global.GlobalAgentDataProvider;
import com.dynatrace.diagnostics.portlets.realtime.global.actions.AgentToggleLicenseAction;
import com.dynatrace.diagnostics.portlets.realtime.global.actions.HotSensorPlacementAction;
import com.dynatrace.diagnostics.portlets.realtime.global.actions.ShutdownAgentAction;
import com.dynatrace.diagnostics.portlets.realtime.model.AgentAggregationRecord;
import com.dynatrace.diagnostics.portlets.realtime.model.AgentModel;
import com.dynatrace.diagnostics.portlets.realtime.model.AgentTreeStructureBuilder;
import com.dynatrace.diagnostics.portlets.realtime.model.AgentWithMeasurementsRecord;
import com.dynatrace.diagnostics.portlets.realtime.model.CollectorRecord;
import com.dynatrace.diagnostics.portlets.realtime.model.LogicalHierarchyBuilder;
import com.dynatrace.diagnostics.portlets.realtime.model.PerformanceMeasurementMap;
import com.dynatrace.diagnostics.portlets.realtime.model.PhysicalHierarchyBuilder;
import com.dynatrace.diagnostics.portlets.realtime.model.ServerRecord;
import com.dynatrace.diagnostics.portlets.realtime.tableconfigs.AgentPropertiesTableConfig;
import com.dynatrace.diagnostics.portlets.realtime.tableconfigs.AgentTableConfig;
import com.dynatrace.diagnostics.portlets.realtime.tableconfigs.DeployedSensorTableConfig;
import com.dynatrace.diagnostics.sdk.ClientUtils;
import com.dynatrace.diagnostics.sdk.dashboard.AbstractSourceReference;
import com.dynatrace.diagnostics.sdk.dashboard.DataProviderInterface;
import com.dynatrace.diagnostics.sdk.dashboard.PortletConfig;
import com.dynatrace.diagnostics.sdk.dashboard.ServerReference;
import com.dynatrace.diagnostics.sdk.dashboard.copypaste.ClipboardFeeder;
import com.dynatrace.diagnostics.sdk.dashboard.copypaste.CopySupportingInterface;
import com.dynatrace.diagnostics.sdk.dashboard.copypaste.XMLSpreadSheetHelper;
import com.dynatrace.diagnostics.sdk.dashboard.diagnostics.DiagnosticsPortletViewer;
import com.dynatrace.diagnostics.sdk.dashboard.internal.ContextMenuFactory;
import com.dynatrace.diagnostics.sdk.dashboard.internal.HumanInterface;
import com.dynatrace.diagnostics.sdk.dashboard.requests.HotSensorPlacementResult;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectChangeAdapter;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectChangeListener;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectInterface;
import com.dynatrace.diagnostics.sdk.resources.images.ImageReference;
import com.dynatrace.diagnostics.sdk.security.PermissionChecker;
import com.dynatrace.diagnostics.sdk.security.SystemPermissionChecker;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.sdk.sessions.SessionType;
import com.dynatrace.diagnostics.sdk.sessions.StoredSessionReference;
import com.dynatrace.diagnostics.sdk.ui.actions.AbstractAction;
import com.dynatrace.diagnostics.sdk.ui.components.details.SummaryDetailsProvider;
import com.dynatrace.diagnostics.sdk.ui.components.details.SummaryTooltip;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableColumnComponent;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableConfiguration;
import com.dynatrace.diagnostics.sdk.ui.components.tree.TreeController;
import com.dynatrace.diagnostics.sdk.ui.components.tree.TreeNodeInterface;
import com.dynatrace.diagnostics.sdk.ui.components.tree.TreeNodeViewerInterface;
import com.dynatrace.diagnostics.sdk.ui.components.virtual.VirtualRendererInterface;
import com.dynatrace.diagnostics.sdk.ui.components.virtual.VirtualTableComponent;
import com.dynatrace.diagnostics.sdk.ui.components.virtual.VirtualTableController;
import com.dynatrace.diagnostics.sdk.ui.theme.AbstractTheme;
import com.dynatrace.diagnostics.sdk.units.Unit;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;

/**
 * Takes three roles: it listens to model changes of the global agent data provider, supplies the
 * current agent selection to agent actions, and acts as the copy source for the agent properties
 * table.
 */
public class AgentViewComponent implements GlobalAgentDataProvider.ModelChangeListener,
      AgentSelectionProviderInterface, CopySupportingInterface {
   /** a logger for problems in the agent table component */
   private static final Logger logger = Logger.getLogger(AgentViewComponent.class.getName());
   
   /** all the table configurations for the contained tables */
   private AgentTableConfig agentTableConfiguration = null;
   /**
    * Set by createAgentPropertiesTable and passed to the details action of the properties context
    * menu.
    */
   private AgentPropertiesTableConfig agentPropertiesTableConfiguration = null;
   /**
    * Supplied by the constructor; both the deployed sensors tree controller and the details
    * actions of the sensors menu use it.
    */
   private TableConfiguration<TransformationInfo> deployedSensorsTableConfiguration = null;
   
   /** all the actions for the contained components */
   private HotSensorPlacementAction hotSensorPlacementAction = null;
   /**
    * Created once in initializeActions with this component as its selection source; its enabled
    * state is recomputed each time the agent tree menu opens.
    */
   private ShutdownAgentAction shutdownAgentAction = null;
   /**
    * Replaced by a new details action each time the agent tree context menu is shown for a single
    * node.
    */
   private AbstractAction detailsAction = null;
   private AbstractAction detailsActionSensors = null;
   private AbstractAction detailsActionProperties = null;
   private AgentToggleLicenseAction agentToggleLicenseAction = null;
   
   /**
    * Created once in createInstrumentationActions; each action reads the current sensor and agent
    * selection when it runs, and the submenu listeners reset their enabled states before the
    * submenu is shown.
    */
   private AbstractAction refineWithCalleesAction,
         excludeMethodsAction, includeMethodsAction,
         decompileByteCodeAction, decompileSourceCodeAction,
         decompileMixedAction, saveByteCodeAction, 
         decompileByteCodeActionInstrumented, decompileSourceCodeActionInstrumented,
         decompileMixedActionInstrumented, saveByteCodeActionInstrumented,
         openMethodInReflector;
   
   /**
    * True only when the source reference is a ServerReference. It controls whether the agent tree
    * menu shows the hot sensor placement, shutdown and license entries, whether deployed sensors
    * are requested, and whether the instrumentation submenus are built.
    */
   private boolean isRealtime = false;
   
   /** The external selection interface in case our selection should be synchronized with something else */
   private AgentSelectionInterface agentSelectionInterface = null;
   
   /**
    * The one instance handed out by getExternalSelectionListener; the tree selection listener also
    * mutes it while notifying the external interface.
    */
   private ExternalSelectionListener externalSelectionListener = null;

   /** data provider */
   private GlobalAgentDataProvider dataProvider;
   
   /** For the details area it is good to translate these cryptic property keys into more meaningful descriptions */
   private static HashMap<String, String> agentPropertyDescriptions = null;

   /** the tree controller that handles the sorting/filtering/contextMenu registration */
   TreeController<Object> agentTreeController;
   
   /** a treeViewer gets the rendered data for us in order to present it together with the configurations */
   private TreeNodeViewerInterface<Object> agentTreeViewer;
   
   /** a virtual table renderer that represents the properties of a single agent */
   private VirtualTableComponent<Map.Entry<String, String>> agentPropertiesRenderer = null;
   
   /**
    * Guards the lazy creation of the static description map, which every instance of this class
    * shares.
    */
   private static final Object mutex = new Object();
   
   /**
    * After a stored configuration has been restored, pushes it into the agent tree viewer so that
    * columns and layout match. It is added in createAgentTable and removed when the tree control
    * is disposed.
    */
   private StatefulObjectChangeListener agentTableConfigListener = new StatefulObjectChangeAdapter() {

	  @Override
	  public void restoreStateFinished(StatefulObjectInterface statefulObject) {
		 AgentTableConfig tableConfiguration = (AgentTableConfig) statefulObject;
		 agentTreeViewer.updateTableConfiguration(tableConfiguration);
	  }
   };
   /**
    * Starts as true so the first paint of the sensors table loads data; it is set again whenever
    * an update is asked for while the table is hidden.
    */
   private boolean deployedSensorsRequireUpdate = true;
   /**
    * Same deferral rule as the sensors flag, for the properties table: set while hidden, consumed
    * by the next paint.
    */
   private boolean agentPropertiesRequiresUpdate = true;
   /**
    * Created in createDeployedSensorsTable; each method that reads the sensors viewer or its
    * control needs that method to have run first.
    */
   private TreeController<TransformationInfo> deployedSensorsTableController;
   
   private TreeNodeViewerInterface<TransformationInfo> deployedSensorsViewer;
   
   private AbstractAction openInIdeAction;

   /**
    * The virtual table controller whose getModelData builds the property rows from the current
    * tree selection.
    */
   private AgentPropertiesTableController agentPropertiesTableController;
   
   /**
    * Taken from the viewer in the constructor; its "sessionRef" property decides whether the
    * physical hierarchy mode can be used.
    */
   private PortletConfig<?> portletConfig;
   
   /**
    * Calls updateViewModeVisibility whenever the portlet's session reference changes.
    */
   private PropertyChangeListener sourceListener;
   
   /**
    * Each builder instance is also the key used to look up its view mode action in the tree
    * controller, so the same objects must be kept for the life of the tree.
    */
   private LogicalHierarchyBuilder logicalHierarchyBuilder;
   private PhysicalHierarchyBuilder physicalHierarchyBuilder;
   private AgentTreeStructureBuilder agentStructureBuilder;

   /**
    * Creates a new agent view.
    * 
    * @param dataProvider
    *           The data provider which handles the data retrieval from different sources
    * @param sourceReference
    *           the source of the data; a server reference makes this a realtime view
    * @param agentTableConfiguration
    *           the table configuration for the agent table
    * @param deployedSensorTableConfig
    *           the table configuration for the deployed sensors table
    * @param controller
    *           not used by this component
    * @param viewer
    *           the viewer providing the portlet configuration
    */
   public AgentViewComponent(GlobalAgentDataProvider dataProvider,
		   AbstractSourceReference sourceReference,
		   AgentTableConfig agentTableConfiguration,
		   DeployedSensorTableConfig deployedSensorTableConfig,
		   HumanInterface controller,
		   DiagnosticsPortletViewer<? extends PortletConfig<?>, ? extends DataProviderInterface> viewer) {
      
	  // The data provider must be assigned before initializeActions, because each action is built
	  // with it.
	  this.dataProvider = dataProvider;
	  // Any other kind of source, such as a stored session, leaves the view in non-realtime mode.
	  this.isRealtime = sourceReference instanceof ServerReference;
      this.agentTableConfiguration = agentTableConfiguration;
      this.deployedSensorsTableConfiguration = deployedSensorTableConfig;
      
      // From here on the provider may call back into this view, and those callbacks use viewers
      // that exist only after the create methods have run.
      dataProvider.addListener(this);
      
      initializeActions();
      
      this.externalSelectionListener = new ExternalSelectionListener();
      // The controller parameter is not kept; only the portlet configuration of the viewer is
      // stored.
      this.portletConfig = viewer.getPortletConfig();
   }

   /**
    * Initializes the actions of the agent view component
    */
   private void initializeActions() {
      // Each action gets this component as its source, so it can ask for the selected agents
      // through requestSelectedAgents.
      this.hotSensorPlacementAction = new HotSensorPlacementAction(this, this.dataProvider);
      this.shutdownAgentAction = new ShutdownAgentAction(this, this.dataProvider);
      this.agentToggleLicenseAction = new AgentToggleLicenseAction(this, this.dataProvider);
      
      // Builds the source lookup and sensor rule actions ahead of time;
      // createInstrumentationContextMenu only adds them to menus and enables or disables them.
      createInstrumentationActions();
   }

   /**
    * Returns an external selection listener which can be used as a selection listener with the AgentView or the AgentListView
    */
   public AgentSelectionInterface getExternalSelectionListener() {
      // Returns the same instance on every call, so muting it during outgoing notifications
      // affects every holder.
      return externalSelectionListener;
   }

   /**
    * Attach a selectionChangeListener to this agentView, so as to get notified about changes with the agent selection.
    * @param agentSelectionInterface The interface which should get notified
    */
   public void setAgentSelectionInterface(AgentSelectionInterface agentSelectionInterface) {
	   // Passing null turns off outgoing selection notifications, because the tree selection
	   // listener checks for null.
	   this.agentSelectionInterface = agentSelectionInterface;
   }
   
   /**
    * Returns the currently selected agents as session references
    */
   public SessionReference[] getSelectedAgentSessionReferences() {
	   // Builds one live session reference per distinct selected agent from that agent's system
	   // profile name. Duplicates are removed by agent, not by profile, so three selected agents
	   // where two share profile "A" give an array of three with two equal references. The order
	   // follows the set's iteration order.
	   Set<AgentInfo> selectedAgents = getSelectedAgents();
	   SessionReference[] sessionReferences = new SessionReference[selectedAgents.size()];
	   int i=0;
	   for (AgentInfo agentInfo : selectedAgents) {
		   SessionReference reference = SessionReference.createSessionReference(
				   SessionType.live,
				   agentInfo.getSystemProfileName());
		   sessionReferences[i] = reference;
		   i++;
	   }
	   return sessionReferences;
   }
   
   
   /**
    * Sets up the agent tree with three switchable structure builders and wires up selection,
    * session and dispose handling. Call it before the properties and sensors tables could be
    * refreshed: the selection listener refreshes both, so they must exist first.
    */
   public void createAgentTable(Composite parent) {
	   
      // 1. Create the viewer that handles the agents tree
	   this.agentStructureBuilder = new AgentTreeStructureBuilder();
      // The builder passed to the constructor is also the one updateViewModeVisibility falls back
      // to when the physical hierarchy cannot be used.
      agentTreeController = new TreeController<Object>(agentTableConfiguration, false, agentStructureBuilder);
      
      logicalHierarchyBuilder = new LogicalHierarchyBuilder();
      // Builders are registered before createControl, so each already has a view mode action when
      // getViewModeActions asks for it.
      agentTreeController.addTreeStructureBuilder(logicalHierarchyBuilder);
      
      physicalHierarchyBuilder = new PhysicalHierarchyBuilder();
      agentTreeController.addTreeStructureBuilder(physicalHierarchyBuilder);
      
      // SWT.MULTI allows several nodes to be selected, which getSelectedAgents and the enable
      // checks handle by collecting agents from every selected node.
      agentTreeController.createControl(parent, (SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION), false);
      // The viewer exists only after createControl, and most of the rest of the class uses it.
      agentTreeViewer = agentTreeController.getViewer();
      
      // Without this listener, a restored table configuration would not reach the viewer that is
      // already shown.
      agentTableConfiguration.addStatefulObjectChangeListener(agentTableConfigListener);

      // On every tree selection change, the properties table and the sensors table are refreshed,
      // or marked for refresh if they are hidden, and the new selection is passed on.
      agentTreeViewer.addSelectionChangedListener(new ISelectionChangedListener() {
         @Override
         public void selectionChanged(SelectionChangedEvent event) {
            Set<AgentInfo> selectedAgents = getSelectedAgents();
            updateAgentProperties();
            updateDeployedSensors();
            
            if (agentSelectionInterface != null) {
            	// The external listener is muted while the external interface is notified. If the
            	// other view echoed the selection back, this tree would otherwise set its
            	// selection again and notify again.
            	externalSelectionListener.setListening(false);
            	agentSelectionInterface.agentSelectionChanged(new ArrayList<AgentInfo>(selectedAgents));
            	externalSelectionListener.setListening(true);
            }
         }

      });
      
      sourceListener = new PropertyChangeListener() {
		@Override
		public void propertyChange(PropertyChangeEvent evt) {
			updateViewModeVisibility();
		}
	  };
      
      // Applied once for the current session here, and after that on every "sessionRef" change
      // through sourceListener.
      updateViewModeVisibility();

      // The tree control defines the lifetime of the component: when it is disposed, the provider,
      // configuration and portlet listeners are removed, so no callbacks reach disposed widgets.
      agentTreeViewer.getControl().addDisposeListener(new DisposeListener() {

         @Override
         public void widgetDisposed(DisposeEvent e) {
            dataProvider.removeListener(AgentViewComponent.this);
            agentTableConfiguration.removeStatefulObjectChangeListener(agentTableConfigListener);
			portletConfig.removePropertyChangeListener("sessionRef", sourceListener);
         }
         
      });
      
      portletConfig.addPropertyChangeListener("sessionRef", sourceListener);

      // Hover tooltips on the tree use the same details provider as the details action in the
      // agent tree menu.
      SummaryTooltip.setTooltip((VirtualRendererInterface<Object>) this.agentTreeController.getRenderer(),
    		  this.agentTableConfiguration,
            new AgentViewComponentDetailsProvider(this.dataProvider));
   }
   
   /**
    * Update the view mode actions depending on the current configuration
    */
   private void updateViewModeVisibility() {
	   
	   // A stored session reference disables the physical hierarchy; any other reference leaves it
	   // available.
	   boolean disablePhysicalHierarchy = portletConfig.getSessionReference() instanceof StoredSessionReference;
       AbstractAction physicalStructureAction = agentTreeController.getTreeStructureBuilderAction(physicalHierarchyBuilder);
	   // The tree controller hands out the action for a given builder, so disabling it greys out
	   // the physical hierarchy mode wherever that action is shown.
	   physicalStructureAction.setEnabled(!disablePhysicalHierarchy);
       
       if (disablePhysicalHierarchy) {
    	   
    	   // The view mode is compared with this exact label. If a stored session is opened while
    	   // the physical view is active, the view is switched to the plain agent structure so it
    	   // never stays in a mode that is disabled.
    	   if (this.agentTableConfiguration.getViewMode().equals("Physical Hierarchy")) {
    		   agentTreeController.activateTreeStructureBuilder(this.agentStructureBuilder);
    		   // Clears the deep dirty flag of the portlet configuration after this automatic mode
    		   // switch.
    		   portletConfig.setDeepDirty(false);
    	   }
       }
   }
   
   /**
    * Returns the Control of the agent's view
    */
   public Control getAgentControl() {
      // Valid only after createAgentTable has created the tree controller.
      return agentTreeController.getControl();
   }
   
   /**
    * Returns the Control of the agent's properties view
    */
   public Control getPropertiesControl() {
      // Valid only after createAgentPropertiesTable has created the renderer.
      return agentPropertiesRenderer.getControl();
   }
   
   /**
    * Returns the Control of the deployed sensors view
    */
   public Control getDeployedSensorsControl() {
      // Valid only after createDeployedSensorsTable has created the sensors controller.
      return deployedSensorsTableController.getControl();
   }

   /**
    * Convenience overload that creates a new properties table configuration and a controller bound
    * to it.
    */
   public Control createAgentPropertiesTable(Composite parent) {
      AgentPropertiesTableConfig agentPropertiesTableConfig = new AgentPropertiesTableConfig();

      return createAgentPropertiesTable(parent, 
    		  new AgentPropertiesTableController(agentPropertiesTableConfig),
    		  agentPropertiesTableConfig);
   }

   public Control createAgentPropertiesTable(Composite parent, AgentPropertiesTableController propertiesController, AgentPropertiesTableConfig tableConfig) {
	  /* initialize description map if necessary */
	  initAgentPropertyDescriptions();

	  // Kept for the details action in the properties context menu.
	  this.agentPropertiesTableConfiguration = tableConfig;
	  // set up the renderer that represents the agent properties
	  agentPropertiesRenderer = new VirtualTableComponent<Map.Entry<String, String>>(parent,
			  (SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION));
	  agentPropertiesTableController = propertiesController;
	  agentPropertiesRenderer.setVirtualTableController(agentPropertiesTableController);
	  agentPropertiesRenderer.createTable(agentPropertiesTableConfiguration);
      // The row count is taken from the controller's current data, which is empty unless exactly
      // one agent node is already selected.
      agentPropertiesRenderer.setItemCount(agentPropertiesTableController.getData().size(), true);
      
      // Performs a refresh that was deferred while the table was hidden, on its next paint, and
      // clears the flag so later paints do not reload.
      agentPropertiesRenderer.getControl().addPaintListener(new PaintListener() {
		@Override
		public void paintControl(PaintEvent e) {
	         if (agentPropertiesRequiresUpdate) {
	        		updateAgentProperties();
	        		agentPropertiesRequiresUpdate = false;
	         }
		}
	  });
      
	  return agentPropertiesRenderer.getControl();
   }
   
   /**
    * Supplies the rows of the properties table as key/value entries from prepareAgentProperties,
    * for the single agent selected in the tree. Zero or several selected nodes give no rows.
    */
   private class AgentPropertiesTableController extends VirtualTableController<Map.Entry<String, String>> {
	   private static final long serialVersionUID = 1944600144754411343L;

	   public AgentPropertiesTableController(TableConfiguration<Map.Entry<String, String>> tableConfig) {
		   super(tableConfig);
	   }
	   
	   @Override
	   public List<Map.Entry<String, String>> getModelData() {
		   
		   ArrayList<Map.Entry<String, String>> data = new ArrayList<Map.Entry<String,String>>();

		   // Properties are only shown for exactly one selected node.
		   if (agentTreeViewer.getSelectionCount() != 1) {
			   //nothing to show, so we just return the empty list
			   return data;
		   }
		   
		   Object selectedObject = agentTreeViewer.getSelectedNode().getData();
		   AgentInfo agentInfo = null;
		   
		   // Only agent nodes and agent-with-measurements records carry an AgentInfo. Grouping
		   // nodes such as servers or collectors fall through and give an empty table.
		   if (selectedObject instanceof AgentInfo) {
			   agentInfo = (AgentInfo) selectedObject;
		   } else if (selectedObject instanceof AgentWithMeasurementsRecord) {
			   agentInfo = ((AgentWithMeasurementsRecord) selectedObject).getAgentInfo();
		   }
		   
		   if (agentInfo == null) {
			   return data;
		   }
		   
		   // A null result means the agent has no properties object at all, and that also gives an
		   // empty table.
		   Map<String, String> agentPropertyValues = prepareAgentProperties(agentInfo);
		   
		   if (agentPropertyValues == null) {
			   return data;
		   }
		   
		   data.addAll(agentPropertyValues.entrySet());
		   
		   return data;
	   }
   }
   
   /**
    * Prepare descriptions of agent properties, so that
    * we get more readable information. The descriptions
    * are initialized only once.
    */
   public static void initAgentPropertyDescriptions() {
	   // The map is created once for the whole class under the mutex, so concurrent first calls
	   // cannot both fill it.
	   synchronized (mutex) {
		   if (agentPropertyDescriptions != null) {
			   /* the check is done inside the mutex, so the map is only seen once it is fully initialized */
			   return;
		   }
		   
		   // 2. Set up agent property descriptions
		   agentPropertyDescriptions = new HashMap<String, String>();
	    
		   // Maps raw property keys to display labels; prepareAgentProperties shows any key that
		   // is not listed here under its raw name.
		   agentPropertyDescriptions.put("os.name",                                          "Operating System");
		   agentPropertyDescriptions.put("os.arch",                                          "OS Architecture");
		   agentPropertyDescriptions.put("os.version",                                       "OS Version");
		   agentPropertyDescriptions.put("os.edition",                                       "OS Edition");
		   agentPropertyDescriptions.put("os.productid",                                     "OS ProductId");
		   agentPropertyDescriptions.put("os.hypervfriendlyname",                            "Hyper-V Friendly Name");
		   agentPropertyDescriptions.put("java.vm.name",                                     "Virtual Machine");
		   agentPropertyDescriptions.put("java.vm.version",                                  "VM Version");
		   agentPropertyDescriptions.put("java.vm.vendor",                                   "VM Vendor");
		   agentPropertyDescriptions.put("java.vm.info",                                     "VM Information");
		   agentPropertyDescriptions.put("java.version",                                     "Java Version");
		   agentPropertyDescriptions.put("java.vendor",                                      "Java Vendor");
		   agentPropertyDescriptions.put("runtime.processors",                               "Processors");
		   agentPropertyDescriptions.put("runtime.maxmemory",                                "Maximum Memory");
		   agentPropertyDescriptions.put("clock.ishires",                                    "HiResClock");
		   agentPropertyDescriptions.put("clock.timer",                                      "Timer");
		   agentPropertyDescriptions.put("clock.frequency",                                  "Clock Frequency");
		   agentPropertyDescriptions.put("agent.start.tickcount",                            "Startup Tickcount");
		   agentPropertyDescriptions.put("agent.start.date",                                 "Start Date");
		   agentPropertyDescriptions.put("agent.host",                                       "Agent Host");
		   agentPropertyDescriptions.put("runtime.name",                                     "Runtime");
		   agentPropertyDescriptions.put("runtime.vendor",                                   "CLR Vendor");
		   agentPropertyDescriptions.put("runtime.version",                                  "CLR Version");
		   agentPropertyDescriptions.put("java.capability.redefineclasses",                  "Hot Sensor Placeable");
		   agentPropertyDescriptions.put("agent.version",                                    "Agent Version");
		   agentPropertyDescriptions.put("agent.recoveryenabled",                            "Recovery enabled");
		   agentPropertyDescriptions.put("agent.environment.applicationCommandLine",         "Application Command Line");
		   agentPropertyDescriptions.put("agent.environment.classPath",                      "Classpath");
		   agentPropertyDescriptions.put("agent.environment.commandLine",                    "Command Line");
		   agentPropertyDescriptions.put("agent.environment.commandLineMayBeTruncated",      "Command Line might be truncated");
		   agentPropertyDescriptions.put("agent.environment.detectedAppServer",              "Detected Application Server");
		   agentPropertyDescriptions.put("agent.environment.detectedCellName",               "Cell Name");
		   agentPropertyDescriptions.put("agent.environment.detectedAppServerMajor",         "Detected Application Server Version (major)");
		   agentPropertyDescriptions.put("agent.environment.detectedAppServerMinor",         "Detected Application Server Version (minor)");
		   agentPropertyDescriptions.put("agent.environment.detectedNodeName",               "Server Name");
		   agentPropertyDescriptions.put("agent.environment.hasApplicationCommandLine",      "Application Command Line was detected");
		   agentPropertyDescriptions.put("agent.environment.hasClassPath",                   "Classpath was detected");
		   agentPropertyDescriptions.put("agent.environment.hasCommandLine",                 "Command Line was detected");
		   agentPropertyDescriptions.put("agent.environment.hasDetectedAppServer",           "Application Server was detected");
		   agentPropertyDescriptions.put("agent.environment.hasDetectedAppServerVersion",    "Application Server Version was detected");
		   agentPropertyDescriptions.put("agent.environment.hasDetectedNodeName",            "Server Name was detected");
		   agentPropertyDescriptions.put("agent.environment.hasDetectedCellName",            "Cell Name was detected");
		   agentPropertyDescriptions.put("agent.environment.hasStartClass",                  "Start Class was detected");
		   agentPropertyDescriptions.put("agent.environment.hasStartJar",                    "Start JAR was detected");
		   agentPropertyDescriptions.put("agent.environment.hasWorkingDirectory",            "Working Directory was detected");
		   agentPropertyDescriptions.put("agent.environment.startClass",                     "Start Class");
		   agentPropertyDescriptions.put("agent.environment.startJar",                       "Start JAR");
		   agentPropertyDescriptions.put("agent.environment.workingDirectory",               "Working Directory");
		   agentPropertyDescriptions.put("agent.hostaddress",                                "Agent Host Address");
	   }
   }
   
   /**
    * Builds the flat tree table of deployed sensors. Its data comes from deployedSensorsChanged,
    * or is cleared by clearDeployedSensorViewer.
    */
   public Control createDeployedSensorsTable(Composite parent) {
		this.deployedSensorsTableController = new TreeController<TransformationInfo>(
				deployedSensorsTableConfiguration, false);
		this.deployedSensorsTableController.createControl(parent, (SWT.MULTI
				| SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION), false);
		this.deployedSensorsViewer = deployedSensorsTableController.getViewer();
		
		// As with the properties table, a request for sensors made while the table was hidden is
		// carried out on its first paint after that.
		this.deployedSensorsViewer.getControl().addPaintListener(new PaintListener() {
			@Override
			public void paintControl(PaintEvent e) {
				if (deployedSensorsRequireUpdate) {
					updateDeployedSensors();
					deployedSensorsRequireUpdate = false;
				}
			}
		});
		
		return this.deployedSensorsViewer.getControl();
   }
   /**
    * If the Agent should gain focus, delegate it to the agentTree
    */
	public void setFocus() {
		// Needs createAgentTable to have run, since the tree controller is created there.
		this.agentTreeController.getViewer().setFocus();
	}
   
   /**
    * Converts an agent's raw properties into display-label/value pairs in a TreeMap, so the rows
    * come out sorted by label. It returns null if the agent has no properties object, and needs
    * initAgentPropertyDescriptions to have run because it reads the static map directly.
    */
   public static Map<String, String> prepareAgentProperties(AgentInfo agentInfo) {
      Properties agentProperties = agentInfo.getProperties();
      
      if (agentProperties == null) {
         return null;
      }
      
      TreeMap<String, String> agentPropertyValues = new TreeMap<String, String>();
      
      for (Object object : agentProperties.keySet()) {
         // Keys are cast to String, so a Properties object holding other key types would fail
         // here.
         String propertyKey = (String) object;
         String propertyValue = null, propertyName = null;

         // Properties.getProperty returns null for values that are not strings, and those are
         // shown as "n/a".
         propertyValue = agentProperties.getProperty(propertyKey);
         
         if (propertyValue == null) {
            propertyValue = "n/a";
         }
         
         // The Java version is shown only for technology code 1; agents with any other code leave
         // this key out.
         if (propertyKey.equals("java.version") && agentInfo.getAgentTechnology() != 1) {
            // skip the agent property
            continue;
         }
         
         if (propertyKey.equals("agent.start.date")) {
            // long representation is not very human readable, convert to string
            try {
               // The start date is stored as epoch milliseconds; for example "0" becomes the
               // Date.toString of the epoch. A value that is not a number is logged and shown
               // unchanged.
               propertyValue = (new Date(Long.parseLong(propertyValue))).toString();
            } catch (NumberFormatException e) {
               logger.log(Level.WARNING, "Invalid date format in agent properties.", e);
            }
         } else if (propertyKey.equals("agent.environment.detectedAppServer")) {
            // platform id should be resolved
        	int platformid;
            try {
               // The value is an index into Constants.PLATFORM_NAMES. A non-number or an index
               // outside the array, for example "-1", is logged and replaced by index 0, so a name
               // is always shown.
               platformid = Integer.parseInt(propertyValue);
               if ((platformid < 0) || (platformid >= Constants.PLATFORM_NAMES.length)) throw new NumberFormatException();
            } catch (NumberFormatException e) {
               logger.log(Level.WARNING, "Invalid platform id: " + propertyValue);
               platformid = 0;
            }
            propertyValue = Constants.PLATFORM_NAMES[platformid];
         }

         // translate property name, if there's a specific one
         propertyName = agentPropertyDescriptions.get(propertyKey);
         if (propertyName == null) {
            propertyName = propertyKey;
         }
         
         // The map is keyed by display label, not by raw key, which is what makes the sorting
         // follow the visible names.
         agentPropertyValues.put(propertyName, propertyValue);
         
      }
      
      return agentPropertyValues;
   }
   
   /**
    * Returns true as soon as one selected agent is both connected and hot updateable; no
    * selection, or no such agent, gives false. The loop stops at the first match.
    */
   public boolean enableHotSensorPlacement() {
      
      boolean enableHotSensorPlacement = false;
      Set<AgentInfo> selectedAgents = getSelectedAgents();
      
      Iterator<AgentInfo> agentIterator = selectedAgents.iterator();
      
      if (selectedAgents.size() > 0) {
         /*
          * Check if any selected agent is connected and hot sensor placeable
          */
         while (!enableHotSensorPlacement && agentIterator.hasNext()) {
            
            AgentInfo agentInfo = agentIterator.next();
            
            if (agentInfo.getConnected() && agentInfo.isHotUpdateable()) {
               enableHotSensorPlacement = true;
            }
         }
      }

      return enableHotSensorPlacement;
   }
   
   /**
    * This method iterates over all selected Agents and determines whether an AgentShutdown action
    * should be enabled or not. <br/>
    * The action gets enabled if any of the agents is disconnected
    * 
    * @return <code>true</code> if the shutdown action should be enabled
    */
   public boolean enableAgentShutdown() {

      // The loop stops at the first disconnected agent it finds; an empty selection leaves the
      // result false.
      boolean enableAgentShutdown = false;
      Set<AgentInfo> selectedAgents = getSelectedAgents();

      Iterator<AgentInfo> agentIterator = selectedAgents.iterator();

      if (selectedAgents.size() > 0) {
         /*
          * Check if any selected agent is disconnected
          */
         while (!enableAgentShutdown && agentIterator.hasNext()) {

            AgentInfo agentInfo = agentIterator.next();

            if (!agentInfo.getConnected()) {
               enableAgentShutdown = true;
            }
         }
      }

      return enableAgentShutdown;
   }

   /**
    * Create the context menus for the agents tree, the deployed sensors and the agent properties
    */
   public void createContextMenu(ContextMenuFactory menuManagerFactory) {
      // create a menu manager for the agents tree
      MenuManager agentTreeContextMenu = menuManagerFactory.createContextMenu();
      agentTreeViewer.createContextMenu(agentTreeContextMenu);
      
      // add the agent selection listener
      agentTreeContextMenu.setRemoveAllWhenShown(true);
      agentTreeContextMenu.addMenuListener(new IMenuListener() {
         
         @Override
         public void menuAboutToShow(IMenuManager manager) {
            
            // Read before the menu items are built; the license check box below uses the first
            // agent of this set.
            Set<AgentInfo> selectedAgents = getSelectedAgents();
            
            Collection<TreeNodeInterface> selectedNodes = agentTreeController.getViewer().getSelectedNodes();
            // Single selection is counted by selected nodes, not by agents, so one group node
            // holding many agents still counts as single.
            boolean isSingleSelection = selectedNodes != null && selectedNodes.size() == 1;
            
            if (isSingleSelection) {
               
               TreeNodeInterface selectedNode = agentTreeViewer.getSelectedNode();
               Object data = selectedNode.getData();
               
               // A server node gets a details entry only when the provider has source details to
               // show.
               boolean isServerRecordWithDetails = data instanceof ServerRecord
               && dataProvider.getSourceDetails() != null;
               
               /* add a generic details action with a custom provider for our agent viewer */
               if (data instanceof AgentInfo
                     || data instanceof AgentWithMeasurementsRecord
                     || isServerRecordWithDetails
                     || data instanceof CollectorRecord
                     || data instanceof AgentAggregationRecord) {
            	   
               	 // A new details action is created for each menu display and bound to the clicked
               	 // node's data, then its enabled state is checked against that data.
               	 detailsAction = PortletsActivator.getActionService().createDetailsAction(
               			 new AgentViewComponentDetailsProvider(dataProvider),
               			 data, agentTableConfiguration);
               	 manager.add(detailsAction);
               	 detailsAction.checkEnabledState(data);
               }
            } else {
            	// With zero or several selected nodes, a details entry without data is still
            	// added, so the menu keeps the same layout.
            	manager.add(PortletsActivator.getActionService().createDetailsAction(
                       new AgentViewComponentDetailsProvider(dataProvider),
                       null, agentTableConfiguration));
            }
            
            // The named "additions" group marks where further actions can be contributed.
            manager.add(new Separator("additions"));
            
            // Hot sensor placement, shutdown and license toggling only make sense against a live
            // server, so stored sessions do not get them.
            if (AgentViewComponent.this.isRealtime) {
            	
            	manager.add(hotSensorPlacementAction);
            	manager.add(shutdownAgentAction);
            	
            	hotSensorPlacementAction.setEnabled(enableHotSensorPlacement());
            	shutdownAgentAction.setEnabled(enableAgentShutdown());
            	// The license toggle works on one node only; its check mark shows whether the
            	// first selected agent's license is ok.
            	agentToggleLicenseAction.setEnabled(isSingleSelection);
            	agentToggleLicenseAction.setChecked(isSingleSelection && selectedAgents.iterator().next().isLicenseOk());
            	
            	manager.add(new Separator());
            }
            
            // Adds the tree viewer's own actions after the agent actions, and updateAll then
            // applies the enabled states set above.
            agentTreeViewer.addDefaultContextActions(manager);
            manager.updateAll(true);
         }
      });

      MenuManager methodContextMenuManager = menuManagerFactory.createContextMenu();
      // The sensors menu needs createDeployedSensorsTable to have run, since it hangs on the
      // sensors viewer.
      deployedSensorsViewer.createContextMenu(methodContextMenuManager);
      
      methodContextMenuManager.setRemoveAllWhenShown(true);
      // One refresh action instance is created here and added again on every rebuild of the
      // sensors menu.
      final RefreshDeployedSensorsAction refreshDeployedSensorsAction = new RefreshDeployedSensorsAction();
      methodContextMenuManager.addMenuListener(new IMenuListener() {
        
			@Override
			public void menuAboutToShow(IMenuManager manager) {
				if (deployedSensorsViewer.getSelectionCount() == 1) {
					TreeNodeInterface selectedNode = deployedSensorsViewer
							.getSelectedNode();
					Object data = selectedNode.getData();
					// Only nodes whose data is exactly a TransformationInfo get a details entry
					// bound to that sensor.
					if (TransformationInfo.class.equals(data.getClass())) {
						TransformationInfo transformationInfo = (TransformationInfo) data;

						/* add a generic details action for the selected deployed sensor */
						detailsActionSensors = PortletsActivator
								.getActionService().createDetailsAction(
										new SummaryDetailsProvider(),
										transformationInfo, deployedSensorsTableConfiguration);
						manager.add(detailsActionSensors);
						detailsActionSensors.checkEnabledState(transformationInfo);
					}
				} else {
					// Zero or several selected sensors get a details entry without data, as in the
					// agent tree menu.
					manager.add(PortletsActivator.getActionService().createDetailsAction(
							new SummaryDetailsProvider(),
							null, deployedSensorsTableConfiguration));
				}
				
				manager.add(new Separator());
				// Adds the source lookup and sensor rule submenus in realtime mode; otherwise that
				// method adds nothing.
				createInstrumentationContextMenu(manager);
				manager.add(refreshDeployedSensorsAction);
			}
		});
      
      // This menu is attached directly to the properties table control, unlike the other two,
      // which are created through their viewers.
      MenuManager agentPropertiesContextMenuManager = menuManagerFactory.createContextMenu(agentPropertiesRenderer.getControl());
      agentPropertiesContextMenuManager.setRemoveAllWhenShown(true);
      agentPropertiesContextMenuManager.addMenuListener(new IMenuListener() {
         @Override
         public void menuAboutToShow(IMenuManager manager) {
        	 if (agentPropertiesRenderer.getSelectionCount() == 1) {
        		 
        		 // The selected entry's key is the display label and its value the formatted value
        		 // from prepareAgentProperties.
        		 Map.Entry<String, String> entry = agentPropertiesRenderer.getSelectedFirstItem();
        		 
        		 /* add a generic details action for our agent properties viewer */
        		if (entry != null) {
        			detailsActionProperties = PortletsActivator.getActionService().createDetailsAction(
        					new SummaryDetailsProvider(),
            				entry, agentPropertiesTableConfiguration);
        			manager.add(detailsActionProperties);
        		}
        		detailsActionProperties.checkEnabledState(entry);
			} else {
				// Zero or several selected rows get a details entry with no provider, data or
				// configuration.
				manager.add(PortletsActivator.getActionService().createDetailsAction(
						null, null, null));
			}
        	 
        	 manager.add(new Separator());
        	 // The copy action asks this component, through isCopyOptionEnabled, whether it can
        	 // run, so it only applies to the properties table.
        	 final AbstractAction copyAction = PortletsActivator.getActionService().getCopyAction();
		 	 manager.add(copyAction);
		 	 copyAction.checkEnabledState(AgentViewComponent.this);
        	 
        	 manager.add(new Separator());
         }
      });
   }

   @Override
   public boolean isCopyOptionEnabled() {
      // Copying is possible only when the properties table exists, has at least one selected row
      // and can produce text for it.
      return agentPropertiesRenderer != null
            && agentPropertiesRenderer.getSelectionCount() > 0
            && agentPropertiesRenderer.getCopyData() != null;
   }

   @Override
   public void provideCopyDataSet(ClipboardFeeder clipboardFeeder) {
	   // The selected rows are placed on the clipboard in two formats at once: plain text and an
	   // XML spreadsheet built from the same renderer. The two arrays must stay in the same order,
	   // since each string goes with the transfer at the same index.
	   String copyData = agentPropertiesRenderer.getCopyData();
	   if (copyData != null) {
		   clipboardFeeder.sendToClipboard(
	               new String[] {
	  					copyData,
	                  XMLSpreadSheetHelper.createXMLSpreadSheet(agentPropertiesRenderer)
	            },
	               new Transfer[] {
	                  TextTransfer.getInstance(),
	                  XMLSpreadsheetTransfer.getInstance()
	            });
	   } else {
		   // Shown when the renderer returns no copy data.
		   MessageDialog.openInformation(agentPropertiesRenderer.getTable().getShell(), "Copy", "Copy of Tree data is not supported");
	   }
   }

   @Override
   public Transfer[] getSupportedCopyTransfers() {
      // Lists the same two transfers that provideCopyDataSet fills, in the same order.
      return new Transfer[]{TextTransfer.getInstance(), XMLSpreadsheetTransfer.getInstance()};
   }

   /**
    * This component supplies no permission checker.
    */
   public PermissionChecker getPermissionChecker() {
      return null;
   }

   public SystemPermissionChecker getSystemPermissionChecker() {
      return null;
   }

   /**
    * These session references are always null; getSelectedAgentSessionReferences gives the
    * per-agent references.
    */
   public SessionReference[] getSessionReferences() {
      return null;
   }
   
   
   /**
    * Re-requests the sensors of the selected agent from the context menu. Its id is its class
    * name.
    */
   public class RefreshDeployedSensorsAction extends AbstractAction {
 
	   private RefreshDeployedSensorsAction() {
		   super("Refresh Deployed Sensors", new ImageReference("refresh_agents.gif"));
		   setId(getClass().getName());
	   }
	   
	   @Override
	   public void run() {
		   // Follows the same rules as the selection-driven refresh: nothing happens while the
		   // table is hidden except marking it for refresh, and nothing is requested outside
		   // realtime mode.
		   updateDeployedSensors();
	   }
   }
   
   @Override
   public void deployedSensorsChanged() {
	   // The display is taken from the viewer's control when the call comes in, so the control
	   // must exist at that moment.
	   Display display = deployedSensorsViewer.getControl().getDisplay();
       // The provider may call this off the UI thread, so the model is applied later on the
       // display thread.
       display.asyncExec(new Runnable() {
           @Override
           public void run() {
        	   Control control = deployedSensorsViewer.getControl();
        	   if (control == null || control.isDisposed()) {
        		   // portlet has been disposed, so don't bother with this update.
        		   return;
        	   }
        	   DeployedSensorsModel deployedSensorsModel = dataProvider.getDeployedSensorsModel();
        	   // A model without data leaves the table as it is rather than clearing it.
        	   if (deployedSensorsModel.getData() != null) {
        		   deployedSensorsTableController.setSourceModel(deployedSensorsModel.getData());
        	   }
           }
       });
   }
   
   /**
    * Update the deployed sensors view. 
    * Either re-request it (if the portlet is visible) or mark it as to-be-done for later.
    */
   public void updateDeployedSensors() {
	   
	   Control control = deployedSensorsViewer.getControl();
	   if (control == null || control.isDisposed()) {
		   //portlet has been disposed, so don't bother with updates.
		   return;
	   }
	   
	   //only request an update while the viewer is visible, otherwise defer it to the next paint
	   if (this.deployedSensorsViewer.isVisible()) {
		   int selectionCount = this.agentTreeViewer.getSelectionCount();
		   
		   // Outside realtime mode no sensors are requested and the table keeps whatever it shows.
		   if (!isRealtime) {
			   return;
		   }
		   
		   // Only a single agent node, or a record wrapping an agent, can have its sensors listed;
		   // a grouping node clears the table.
		   if (selectionCount == 1) {
			   TreeNodeInterface selectedNode = agentTreeViewer.getSelectedNode();
			   Object selectedData = selectedNode.getData();
			   
			   if (selectedData instanceof AgentInfo) {
				   dataProvider.requestDeployedSensorsModelRefresh((AgentInfo) selectedData);
			   } else if (selectedData instanceof AgentWithMeasurementsRecord) {
				   AgentWithMeasurementsRecord record = (AgentWithMeasurementsRecord) selectedData;
				   dataProvider.requestDeployedSensorsModelRefresh(record.getAgentInfo());
			   } else {
				   clearDeployedSensorViewer();
			   }
		   } else {
			   clearDeployedSensorViewer();
		   }
	   } else {
		   this.deployedSensorsRequireUpdate = true;
	   }
   }

   /**
    * Clear the deployed sensors set in the deployed sensor viewer.
    * This is done when the agent selection has changed.
    */
   private void clearDeployedSensorViewer() {
	   // An empty set replaces the old model, so sensors of a previously selected agent do not
	   // remain after the selection changes.
	   Collection<TransformationInfo> emptyModel = Collections.emptySet();
	   deployedSensorsTableController.setSourceModel(emptyModel);
   }
   
   /**
    * Shows the names of the removed agents in the status line and refreshes the agent model.
    */
   @Override
   public void agentsRemoved(List<String> removedAgentNames) {

	  // For an empty list nothing happens, not even a model refresh.
	  if (removedAgentNames.size() > 0) {
		  /* display a success message */
		  StringBuilder removed = new StringBuilder();
		  // The counter adds a separator after every name except the last, so the names "a", "b"
		  // and "c" give "a, b, c".
		  int i=0;
		  for (String name : removedAgentNames) {
			  removed.append(name);
			  i++;
			  if (i < removedAgentNames.size()) {
				  removed.append(", ");
			  }
		  }
		  ClientUtils.setStatusLineMessage("Agents removed successfully: " + removed.toString());
		  
		  /* refresh the model */
	      dataProvider.refreshAgentModel();
	   
      }
   }
   
   /**
    * Creates the sensor rule and source lookup actions once. Each reads the sensors viewer's
    * selection and the first selected agent only when it runs, so it always acts on what is
    * selected at that moment. The boolean passed to the data provider is false for the plain
    * actions and true for the instrumented ones.
    */
   private void createInstrumentationActions() {
	   refineWithCalleesAction = new AbstractAction("Refine with Callee Methods...") {
		   @Override
		   public void run() {
			   // Sensor rule actions use every selected sensor; the source lookup actions below
			   // use only the first one.
			   dataProvider.refineWithCallees(getSelectedMethods(), getSelectedAgent());
		   }
	   };
	   
	   excludeMethodsAction = new AbstractAction("Exclude Selected Methods...") {
		   @Override
		   public void run() {
			   dataProvider.excludeMethods(getSelectedMethods(), getSelectedAgent());
		   }
	   };
	   
	   includeMethodsAction = new AbstractAction("Include Selected Methods...") {
		   @Override
		   public void run() {
			   dataProvider.includeMethods(getSelectedMethods(), getSelectedAgent());
		   }
	   };
	   
	   decompileByteCodeAction = new AbstractAction("Decompile Byte Code") {
		   @Override
		   public void run() {
			   dataProvider.decompileByteCode(getSelectedAgent(), getFirstMethod(), false);
		   }
	   };
	   
	   decompileByteCodeActionInstrumented = new AbstractAction("Decompile Byte Code (Instrumented)") {
		   @Override
		   public void run() {
			   dataProvider.decompileByteCode(getSelectedAgent(), getFirstMethod(), true);
		   }
	   };
	   
	   decompileSourceCodeAction = new AbstractAction("Decompile Source Code") {
		   @Override
		   public void run() {
			   dataProvider.decompileSourceCode(getSelectedAgent(), getFirstMethod(), false);
		   }
	   };
	   
	   decompileSourceCodeActionInstrumented = new AbstractAction("Decompile Source Code (Instrumented)") {
		   @Override
		   public void run() {
			   dataProvider.decompileSourceCode(getSelectedAgent(), getFirstMethod(), true);
		   }
	   };
	   
	   decompileMixedAction = new AbstractAction("Decompile mixed") {
		   @Override
		   public void run() {
			   dataProvider.decompileMixed(getSelectedAgent(), getFirstMethod(), false);
		   }
	   };
	   
	   decompileMixedActionInstrumented = new AbstractAction("Decompile Mixed (Instrumented)") {
		   @Override
		   public void run() {
			   dataProvider.decompileMixed(getSelectedAgent(), getFirstMethod(), true);
		   }
	   };
	   
	   saveByteCodeAction = new AbstractAction("Save Byte Code") {
		   @Override
		   public void run() {
			   // Saving byte code takes all selected methods, not just the first, which is why its
			   // enable rule needs only a non-empty selection rather than a single one.
			   dataProvider.saveByteCode(getSelectedAgent(), getSelectedMethods(), false);
		   }
	   };
	   
	   saveByteCodeActionInstrumented = new AbstractAction("Save Byte Code (Instrumented)") {
		   @Override
		   public void run() {
			   dataProvider.saveByteCode(getSelectedAgent(), getSelectedMethods(), true);
		   }
	   };
	   
	   openMethodInReflector = new AbstractAction("Open in Reflector") {
		   @Override
		   public void run() {
			   dataProvider.decompileAssemblyInReflector(getSelectedAgent(), getFirstMethod(), false);
		   }
	   };
	   
	   openInIdeAction = new AbstractAction("Open in IDE") {
		   @Override
		   public void run() {
			   // The menu enables this action only for one selected sensor; this check guards a
			   // run with nothing selected.
			   if (getFirstMethod() != null) {
				   dataProvider.openInIde(getFirstMethod());
			   }
		   }
	   };
   }
   
   /**
    * Adds the "Source Lookup" and "Add Sensor Rules" submenus to the sensors menu, in realtime
    * mode only. Each submenu gets a listener that resets the enabled state of its actions from the
    * current selection before it opens.
    */
   private void createInstrumentationContextMenu(final IMenuManager menuManager) {
	   // Both flags are read once per menu build and captured by the listener below.
	   final boolean isJadBinaryFound = ClientUtils.getJadBinary() != null;
	   final boolean isDebugMode = ClientUtils.isDebugMode();
	   
	   if (!isRealtime) {
		   return;
	   }
	   
	   menuManager.add(new Separator());
	   
	   // The plain source lookup actions are always listed; the instrumented variants are listed
	   // only in debug mode.
	   MenuManager subMenuManager = new MenuManager("Source Lookup");
	   subMenuManager.add(openInIdeAction);
	   subMenuManager.add(decompileByteCodeAction);
	   subMenuManager.add(decompileSourceCodeAction);
	   subMenuManager.add(decompileMixedAction);
	   subMenuManager.add(saveByteCodeAction);
	   subMenuManager.add(openMethodInReflector);
	   if (ClientUtils.isDebugMode()) {
		   subMenuManager.add(new Separator());
		   subMenuManager.add(decompileByteCodeActionInstrumented);
		   subMenuManager.add(decompileSourceCodeActionInstrumented);
		   subMenuManager.add(decompileMixedActionInstrumented);
		   subMenuManager.add(saveByteCodeActionInstrumented);
	   }
	   menuManager.add(subMenuManager);
	   subMenuManager.addMenuListener(new IMenuListener() {
		   
		   @Override
		   public void menuAboutToShow(IMenuManager manager) {
			   // Runs each time the submenu opens, so the enabled states follow the current sensor
			   // and agent selection.
			   List<TransformationInfo> infos = getSelectedMethods();
			   boolean isEnabled = !infos.isEmpty();
			   AgentInfo agentInfo = getSelectedAgent();
			   // agent technology: 1 = Java, 2 = .NET, 3 = both
			   boolean isJava = agentInfo != null
						&& (agentInfo.getAgentTechnology() == 1
								|| agentInfo.getAgentTechnology() == 3);
			   boolean isDotNet = agentInfo != null
			   	&& (agentInfo.getAgentTechnology() == 2
			   		|| agentInfo.getAgentTechnology() == 3);
			   boolean isSingleSelection = infos.size() == 1;
			   
			   openInIdeAction.setEnabled(isSingleSelection);
			   // The byte code and mixed views also need isJadBinaryFound to be true; the source
			   // code view does not.
			   decompileByteCodeAction.setEnabled(isJava && isSingleSelection && isJadBinaryFound);
			   decompileSourceCodeAction.setEnabled(isJava && isSingleSelection);
			   decompileMixedAction.setEnabled(isJava && isSingleSelection && isJadBinaryFound);
			   saveByteCodeAction.setEnabled(isEnabled && isJava);
			   openMethodInReflector.setEnabled(isDotNet && isSingleSelection);
			   // Instrumented variants also require debug mode, in addition to the rules of their
			   // plain counterparts.
			   decompileByteCodeActionInstrumented.setEnabled(isJava && isSingleSelection && isJadBinaryFound && isDebugMode);
			   decompileSourceCodeActionInstrumented.setEnabled(isJava && isSingleSelection && isDebugMode);
			   decompileMixedActionInstrumented.setEnabled(isJava && isSingleSelection && isJadBinaryFound && isDebugMode);
			   saveByteCodeActionInstrumented.setEnabled(isEnabled && isJava && isDebugMode);
		   }
	   });

	   // The rule actions need at least one selected sensor but do not check the agent technology.
	   subMenuManager = new MenuManager("Add Sensor Rules");
	   subMenuManager.add(refineWithCalleesAction);
	   subMenuManager.add(excludeMethodsAction);
	   subMenuManager.add(includeMethodsAction);
	   menuManager.add(subMenuManager);
	   subMenuManager.addMenuListener(new IMenuListener() {
		   
		   @Override
		   public void menuAboutToShow(IMenuManager manager) {
			   boolean isEnabled = !getSelectedMethods().isEmpty();
			   refineWithCalleesAction.setEnabled(isEnabled);
			   excludeMethodsAction.setEnabled(isEnabled);
			   includeMethodsAction.setEnabled(isEnabled);
		   }
	   });
   }
   
   
   /**
    * Collects the agents under every selected node into one set, so an agent reached through two
    * selected group nodes appears only once.
    */
   private Set<AgentInfo> getSelectedAgents() {
	   Set<AgentInfo> selectedAgentInfos = new HashSet<AgentInfo>();
	   
	   Collection<TreeNodeInterface> selectedNodes = agentTreeController.getViewer().getSelectedNodes();
	   for (TreeNodeInterface selectedNode : selectedNodes) {
		   selectedAgentInfos.addAll(getAgentInfos(selectedNode));
	   }
	   
	   return selectedAgentInfos;
   }
   
   /**
    * Returns the node's own agent for an agent or record node, and otherwise recurses into the
    * children. A server node with two agent children, for example, gives both agents.
    */
   private Set<AgentInfo> getAgentInfos(TreeNodeInterface node) {
	   HashSet<AgentInfo> selectedAgentInfos = new HashSet<AgentInfo>();
	   
	   Object data = node.getData();
	   Class<?> dataType = data.getClass();
	   // The class test is exact, so only nodes whose data is exactly AgentInfo or exactly
	   // AgentWithMeasurementsRecord end the recursion; any other type is searched through its
	   // children.
	   if (AgentInfo.class.equals(dataType)) {
		   selectedAgentInfos.add((AgentInfo) data);
	   } else if (AgentWithMeasurementsRecord.class.equals(dataType)) {
		   selectedAgentInfos.add(((AgentWithMeasurementsRecord)data).getAgentInfo());
	   } else {
		   TreeNodeInterface[] children = node.getChildren();
		   for (TreeNodeInterface child : children) {
			   selectedAgentInfos.addAll(getAgentInfos(child));
		   }
	   }
	   
	   return selectedAgentInfos;
   }
   
   @Override
   public void requestSelectedAgents(
		   AgentSelectionCallbackInterface callback) {
	   // The selection is handed to the callback at once, on the calling thread.
	   Set<AgentInfo> selectedAgents = getSelectedAgents();
	   callback.setAgentSelection(selectedAgents);
   }

   /**
    * Needs all three tables to have been created.
    */
   public void applyTheme(AbstractTheme theme) {
      // apply the theme to the agent tree table
      theme.applyTo(agentTreeViewer.getControl());

      // apply the theme to the deployed sensors table
      theme.applyTo(deployedSensorsViewer.getControl());

      // apply the theme to the agent properties table
      theme.applyTo(agentPropertiesRenderer.getControl());
   }
   
	/**
	 * Applies a new agent model on the UI thread: column units are updated first, then the tree's
	 * source model, and then the dependent properties and sensors tables are refreshed.
	 */
	public void updateAgentTree(final AgentModel dataModel) {
		Display display = agentTreeViewer.getControl().getDisplay();
		// The update is queued on the display thread, because the provider may call this from
		// another thread.
		display.asyncExec(new Runnable() {
			@Override
			public void run() {

				Control control = agentTreeViewer.getControl();
				if (control == null || control.isDisposed()) {
					// portlet has been disposed, so don't bother with this
					// update.
					return;
				}

				Collection<AgentInfo> dataRecords = dataModel.getData();

				PerformanceMeasurementMap performanceMeasureMap = dataModel
						.getPerformanceMeasureMap();
				// Each unit in the model is assigned to the column with the matching metric key,
				// and the configuration is then pushed to the viewer so the new units show.
				if (performanceMeasureMap != null) {
					Map<String, Unit> unitMap = performanceMeasureMap
							.getUnitMap();
					for (Map.Entry<String, Unit> entry : unitMap.entrySet()) {
						TableColumnComponent column = agentTableConfiguration
								.getColumnByMetricKeyId(entry.getKey());
						column.setUnit(entry.getValue());
					}
					agentTreeViewer.updateTableConfiguration(agentTableConfiguration);
				}

				// A null record collection becomes an empty list, so the tree is cleared instead
				// of keeping old agents.
				if (dataRecords == null) {
					/* The model can return null here, so we replace it with an empty list */
					dataRecords = new ArrayList<AgentInfo>(0);
				}

				// The records are copied into a List of Object to match the type of the tree
				// controller.
				List<Object> newRecords = new ArrayList<Object>(dataRecords);
				
				/* update the agent tree view, the agent properties and the deployed sensors */
				agentTreeController.setSourceModel(newRecords);
				// Refreshing the dependent tables after the tree model changes keeps them in step
				// with the selection, which can change when the tree is rebuilt.
				updateAgentProperties();
				updateDeployedSensors();
			}
		});
	}

   
   /**
    * Update the agent properties view.
    * Either refresh it (if it is visible) or mark it as to-be-done for later.
    */
   private void updateAgentProperties() {
	  
	  Control control = agentPropertiesRenderer.getControl();
	  if (control == null || control.isDisposed()) {
		  //portlet has been disposed, so don't bother with this update.
		  return;
	  }

	  if (this.agentPropertiesRenderer != null && this.agentPropertiesRenderer.isVisible()) {
		  this.agentPropertiesRenderer.setItemCount(this.agentPropertiesTableController.getData().size(), false);
	  } else {
		  // While hidden, the table only records that it needs a refresh; its paint listener does
		  // the work later.
		  this.agentPropertiesRequiresUpdate = true;
	  }
   }
    
   /**
    * This view does not react when hot sensor placement finishes.
    */
   @Override
   public void hotSensorPlacementFinished(HotSensorPlacementResult result) {
   }
   
   private List<TransformationInfo> getSelectedMethods() {
	   // The raw cast assumes every selected object in the sensors viewer is a TransformationInfo.
	   return (List) deployedSensorsViewer.getSelectedObjects();
   }
   
   /**
    * Returns null when no sensor is selected; source lookup actions then receive null as the
    * method.
    */
   private TransformationInfo getFirstMethod() {
	   List<TransformationInfo> selectedMethods = getSelectedMethods();
	   if (selectedMethods != null && !selectedMethods.isEmpty()) {
		   return selectedMethods.get(0);
	   }
	   return null;
   }
   
   /**
    * With several selected agents this returns whichever comes first in the HashSet, which is not
    * tied to the order in the tree.
    */
   private AgentInfo getSelectedAgent() {
	   Set<AgentInfo> agents = getSelectedAgents();
	   if (agents != null && !agents.isEmpty()) {
		   return agents.iterator().next();
	   }
	   return null;
   }

   /**
    * Return the same action instances that the agent tree context menu shows, so callers share
    * their enabled and checked states.
    */
   public HotSensorPlacementAction getHotSensorPlacementAction() {
      return this.hotSensorPlacementAction;
   }

   public ShutdownAgentAction getShutdownAgentAction() {
      return this.shutdownAgentAction;
   }
   
   public AgentToggleLicenseAction getAgentToggleLicenseAction() {
      return this.agentToggleLicenseAction;
   }
   
   /**
    * Receives selection changes from another view and applies them to this tree. The tree
    * selection listener turns it off while notifying outward.
    */
   private class ExternalSelectionListener implements AgentSelectionInterface {

	   /** This listener should only listen if this variable is true */
	   private boolean isListening = true;
	   
	   @Override
	   public void agentSelectionChanged(Collection<AgentInfo> selectedAgents) {
		   // While muted, incoming selections are ignored.
		   if (!isListening) {
			   return;
		   }
		   // Setting the selection here fires this tree's own selection listener, which then
		   // refreshes the properties and sensors tables.
		   agentTreeViewer.setSelectedObjects((Collection) selectedAgents, true);
	   }

	   @Override
	   public void setListening(boolean isListening) {
		   this.isListening = isListening;
	   }
	   
	   @Override
	   public boolean isListening() {
		   return this.isListening;
	   }
	   
	   @Override
	   public AgentInstanceConfig getAgentInstanceConfig(AgentInfo agentInfo) {
		   // No per-agent instance configuration is available from this view.
		   return null;
	   }
   }

   /**
    * Returns an array of actions for the agent table which can be used to switch between
    * different views of the agent tree table. 
    */
   public AbstractAction[] getViewModeActions() {
	   // Before createAgentTable, or after the tree control is disposed, there are no view mode
	   // actions and an empty array is returned.
	   if (agentTreeController == null || agentTreeController.getControl().isDisposed()) {
		   return new AbstractAction[0];
	   }
	   // The actions are listed as agent structure, logical hierarchy, then physical hierarchy;
	   // the last one may be disabled by updateViewModeVisibility.
	   return new AbstractAction[] {
			   agentTreeController.getTreeStructureBuilderAction(agentStructureBuilder),
			   agentTreeController.getTreeStructureBuilderAction(logicalHierarchyBuilder),
			   agentTreeController.getTreeStructureBuilderAction(physicalHierarchyBuilder),
	   };
   }
}
