package com.dynatrace.diagnostics.portlets.system;

import com.dynatrace.diagnostics.global.AgentGroupConfig;
import com.dynatrace.diagnostics.global.AgentGroupReference;
import com.dynatrace.diagnostics.global.AgentInfo;
import com.dynatrace.diagnostics.global.AgentInstanceConfig;
import com.dynatrace.diagnostics.global.AgentMappingContainer;
import com.dynatrace.diagnostics.global.AgentMappingReference;
import com.dynatrace.diagnostics.global.AgentMatcher;
import com.dynatrace.diagnostics.layout.AgentVisualizationConfig;
import com.dynatrace.diagnostics.layout.SystemVisualData;
import com.dynatrace.diagnostics.layout.VisualizationConfigProvider;
import com.dynatrace.diagnostics.portlets.diagnostics.purepath.PureNodeDataModel;
import com.dynatrace.diagnostics.portlets.realtime.AgentSelectionInterface;
import com.dynatrace.diagnostics.portlets.realtime.AgentViewComponent;
import com.dynatrace.diagnostics.portlets.realtime.global.GlobalAgentDataModelConfig;
import com.dynatrace.diagnostics.sdk.ClientUtils;
import com.dynatrace.diagnostics.sdk.dashboard.PortletConfig;
import com.dynatrace.diagnostics.sdk.dashboard.ViewerControllerInterface;
import com.dynatrace.diagnostics.sdk.dashboard.internal.HumanInterface;
import com.dynatrace.diagnostics.sdk.resources.images.ImageManager;
import com.dynatrace.diagnostics.sdk.security.Permission;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.sdk.sessions.SessionType;
import com.dynatrace.diagnostics.sdk.ui.actions.AbstractAction;
import com.dynatrace.diagnostics.sdk.ui.components.tree.TreeNodeInterface;
import com.dynatrace.diagnostics.sdk.ui.theme.AbstractTheme;
import com.dynatrace.diagnostics.sdk.ui.utils.SecurityUtils;
import com.dynatrace.diagnostics.server.shared.ApplicationConfig;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.gef.EditDomain;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.GraphicalViewer;
import org.eclipse.gef.editparts.ScalableRootEditPart;
import org.eclipse.gef.editparts.ZoomManager;
import org.eclipse.gef.ui.actions.ZoomInAction;
import org.eclipse.gef.ui.actions.ZoomOutAction;
import org.eclipse.gef.ui.parts.ScrollingGraphicalViewer;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseWheelListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * Class to encapsulate the System View in the AgentsView
 * 
 */
public class SystemViewComponent {

    static Logger log = Logger.getLogger(SystemViewComponent.class.getName());

    private EditDomain systemEditDomain = null;
    private GraphicalViewer systemViewer = null;
    private AgentViewComponent agentViewComponent = null;

    private Color themeBackgroundColor = null;

    private boolean isRealtime = false;
    // reentrance lock for agent mapping
    private boolean isRendering = false;
    // true if areamodel was created
    private boolean modelCreated = false;

    // Factory for SystemParts (EditParts)
    private SystemPartFactory systemPartFactory = null;

    // System area that contains all Agent Groups and Instances
    private AreaModel areaModel = null;

    // Node Model for Path Analysis
    private PureNodeDataModel nodeModel = null;

    // context menu actions
    private AbstractAction preferencesAction = null;
    private AbstractAction alignAction = null;
    private AbstractAction storeAction = null;
    private AbstractAction resetAction = null;
    private AbstractAction selectAllAction = null;
    private AbstractAction deselectAction = null;

    // path visual mode
    private PathVisualisationInterface pathVisualisationInterface = null;

    private ArrayList<AgentInstanceLinkModel> communicationLinkModels = null;

    private BasicSystemDataProvider dataProvider = null;

    private VisualizationConfigProvider visualizationConfigProvider = null;

    // Listener to reflect system profile changes
    private PropertyChangeListener systemModelPropertyChangedListener = null;

    // Listener to reset to default layout
    private PropertyChangeListener resetToDefaultPropertyChangedListener = null;

    // Listener to store default layout
    private PropertyChangeListener storeDefaultPropertyChangedListener = null;

    // Listener for dynamic agent changes
    private PropertyChangeListener agentModelPropertyChangedListener = null;

    // Listener for SessionReference changes
    private PropertyChangeListener sessionReferencePropertyChangedListener = null;

    // Listener for visual changes
    private PropertyChangeListener visualizationPropertyChangedListener = null;

    // Listener for ControlResized
    private ControlListener resizeListener = null;

    // Listener for external selection model
    private ExternalSelectionListener externalSelectionListener = null;

    // Listener that reflects agent selection changes to an external model
    private AgentSelectionInterface agentSelectionInterface = null;

    private boolean darkMode = false;

    private boolean isRebuilding = false;

    // controller used for user confirmations
    private ViewerControllerInterface controller = null;
    
    private Control systemViewerControl;

    /***
     * Create a SystemView
     * 
     * @param dataProvider
     *            data provider to access data model
     * @param agentViewComponent
     *            agent view that provides information about agents in mappings
     */
    public SystemViewComponent(BasicSystemDataProvider dataProvider, VisualizationConfigProvider visualizationConfigProvider, AgentViewComponent agentViewComponent,
            PathVisualisationInterface pathVisualisationInterface, ViewerControllerInterface controller) {
        // The edit domain exists before any control, so createExtendedControl can add the viewer
        // to it.
        this.systemEditDomain = new EditDomain();

        this.communicationLinkModels = new ArrayList<AgentInstanceLinkModel>();

        this.pathVisualisationInterface = pathVisualisationInterface;

        // set data privider
        this.dataProvider = dataProvider;
        this.visualizationConfigProvider = visualizationConfigProvider;
        this.agentViewComponent = agentViewComponent;
        // set controller
        this.controller = controller;

        // create external selection Listener from AgentView
        if (this.agentViewComponent != null) {
            // Outgoing selections go to the agent view's listener. This view's own listener is
            // registered for incoming selections.
            this.agentSelectionInterface = this.agentViewComponent.getExternalSelectionListener();

            // create internal selection listener
            this.externalSelectionListener = new ExternalSelectionListener();

            // register listener in agent view
            this.agentViewComponent.setAgentSelectionInterface(externalSelectionListener);
        }
        // create actions
        createActions();
    }
    
    private ZoomManager zoomManager;

    // Edit-Actions
    private IAction zoomIn;
    private IAction zoomOut;

    private void updateZoom() {
        AgentVisualizationConfig agentVisualizationConfig = getVisualizationConfig();
        SystemVisualData systemVisualData = agentVisualizationConfig.getVisualData();
        // The zoom is persisted in the visual data, not only kept in the zoom manager.
        systemVisualData.setZoom(zoomManager.getZoom());
    }

    /**
     * Create GF Graphical Control for the viewer
     * 
     * @param parent
     */
    public void createExtendedControl(Composite parent) {
        // create Viewer
        this.systemViewer = new ScrollingGraphicalViewer();
        systemViewerControl = this.systemViewer.createControl(parent);

        // add resize listener to recalculate areamodel when viewer is resized
        this.resizeListener = new ControlListener() {
            @Override
            public void controlMoved(ControlEvent e) {
                // A move is handled like a resize, so the area always takes the current bounds of
                // the viewer control.
                controlResized(e);
            }

            @Override
            public void controlResized(ControlEvent e) {
                // Resize events before the area model exists are ignored. createAreaModel sizes
                // the model itself when it is built.
                if (areaModel != null) {
                    Rectangle bounds = systemViewer.getControl().getBounds();
                    areaModel.setSize(bounds.width, bounds.height);
                }
            }
        };
        // The listener sits on the parent composite, and dispose removes it from the viewer
        // control's parent, which is the same composite.
        parent.addControlListener(this.resizeListener);

        // create GEF-Edit-Domain
        this.systemEditDomain.addViewer(this.systemViewer);

        // init
        initializeGraphicalViewer();

        // allow zooming / scrolling
        this.zoomManager = ((ScalableRootEditPart) getGraphicalViewer().getRootEditPart()).getZoomManager();
        zoomManager.setZoomAnimationStyle(ZoomManager.ANIMATE_ZOOM_IN_OUT);

        // define available zoom levels
        double[] zoomLevels = { 0.01, 0.02, 0.03, 0.04, 0.05, 0.06, 0.07, 0.08, 0.09, 0.1, 0.2, 0.3, 0.4, 0.5, 0.6, 0.7, 0.8,
                0.9, 1.0, 1.5, 2.0, 2.5, 3.0, 4.0, 5.0, 6.0, 7.0, 8.0, 9.0, 10.0 };
        zoomManager.setZoomLevels(zoomLevels);

        // zoom in
        zoomIn = new ZoomInAction(zoomManager) {
            @Override
            public void run() {
                // super.run() changes the zoom first. updateZoom then stores the new value in the
                // visual data, so a later fillAreaModel restores it.
                super.run();
                updateZoom();
            }
        };
        // SWT.MOD1 is Ctrl on Windows and Linux and Command on macOS.
        zoomIn.setAccelerator(SWT.MOD1 | '+');

        // zoom out
        zoomOut = new ZoomOutAction(zoomManager) {
            @Override
            public void run() {
                super.run();
                updateZoom();
            }
        };
        zoomOut.setAccelerator(SWT.MOD1 | '-');

        // add mouse wheel listener for zooming
        getGraphicalViewer().getControl().addMouseWheelListener(new MouseWheelListener() {
            @Override
            public void mouseScrolled(MouseEvent e) {
                // Zoom happens only with MOD1 held. A positive wheel count, scrolling up, zooms
                // in, and any other count zooms out. A plain wheel keeps scrolling the viewer.
                if ((e.stateMask & SWT.MOD1) != 0) {
                    if (e.count > 0) {
                        zoomIn.run();
                    } else {
                        zoomOut.run();
                    }
                }
            }
        });

        // Keylistener for CTRL + "+"/"-" key combination to zoom in and out
        getGraphicalViewer().getControl().addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                if (e == null)
                    return;
                IAction action = getActionForKeyCode(e);
                // Disabled actions are not run from the keyboard, for example zoom in at the
                // maximum level of 10.0.
                if (action != null && action.isEnabled()) {
                    action.run();
                }
            }
        });
    }

    private IAction getActionForKeyCode(KeyEvent event) {
        // stateMask must equal MOD1 exactly. A combination with any additional modifier returns no
        // action.
        if (event.stateMask == SWT.MOD1) {
            switch (event.keyCode) {
                case '+':
                    return this.zoomIn;
                case '-':
                    return this.zoomOut;
                default:
                    return null;
            }
        }
        return null;
    }

    /***
     * initialize viewr with part factory and set editpart and selection
     * listeners
     */
    protected void initializeGraphicalViewer() {
        // create factory for Model-Creation of SystemParts
        this.systemPartFactory = new SystemPartFactory();
        this.systemViewer.setEditPartFactory(this.systemPartFactory);
        this.systemViewer.addSelectionChangedListener(new RealtimeSelectionChangedListener());
    }

    /***
     * Method to prepare create listeners and fill areamodel for SystemView
     * 
     * @param sessionReference
     *            SessionReference for data model
     */
    public void prepareCreateAndFillAreaModel(SessionReference sessionReference) {

        // Only live sessions count as realtime. A null session reference gives false, and that
        // hides the agent actions in the context menu.
        this.isRealtime = (sessionReference != null && sessionReference.getType() == SessionType.live);

        // create Listener to fill model when an event from data model has
        // arrived - triggered by System Profile Change
        this.systemModelPropertyChangedListener = new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                // Listeners match events by property-name string. A renamed property silently
                // stops the update.
                if (evt.getPropertyName().equals("systemDataModel")) {
                    if (createAreaModel()) {
                        isRebuilding = true;
                        fillAreaModel();
                        isRebuilding = false;

                    }
                    if (pathVisualisationInterface != null) {
                        visualizePath(pathVisualisationInterface.getRootForVisualisation());
                    }
                }
            }
        };
        // Add Listener as ChangeListener for Data Model Changes
        dataProvider.addPropertyChangeListener(this.systemModelPropertyChangedListener);

        // create Listener to update the physical mappings when the agent data
        // model has changed
        this.agentModelPropertyChangedListener = new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                if (evt.getPropertyName().equals("dataModelChanged")) {
                    // if SystemView is used to show treenodes, only refresh
                    // the visualized path
                    if (isPathVisualizationMode()) {
                        visualizePath(getPathVisualisationInterface().getRootForVisualisation());
                    } else {
                        try {
                            // The data model is cast to the realtime AgentModel. Any failure while
                            // reading agent infos is logged, and the view is left unchanged.
                            com.dynatrace.diagnostics.portlets.realtime.model.AgentModel agentModel = dataProvider.getDataModel();
                            Collection<AgentInfo> agentInfos = agentModel.getData();
                            if (agentInfos != null) {
                                createPhysicalMappings(agentInfos);
                                if (getGraphicalViewer() != null && getGraphicalViewer().getControl() != null) {
                                    if (getGraphicalViewer().getControl().isVisible()) {
                                        // The status line is only updated while the viewer is
                                        // visible, so background views do not overwrite it.
                                        ClientUtils.setStatusLineMessage(agentInfos.size() + " " + "Agents found");
                                    }
                                }
                            }
                        } catch (Exception e1) {
                            log.log(Level.SEVERE, "Cannot retrieve Agent Infos", e1);
                        }

                    }
                }
            }
        };

        // Add Listener as ChangeListener for Data Model Aggregator Changes
        dataProvider.addPropertyChangeListener(agentModelPropertyChangedListener);

        // add property change listener to recreate areaModel if
        // sessionReference is removed (global configuration it set back to
        // default)
        this.sessionReferencePropertyChangedListener = new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                if (evt.getPropertyName().equals("sessionRef")) {

                    // The area model is disposed and only marked for recreation. The next
                    // systemDataModel or layout event rebuilds it through createAreaModel.
                    if (areaModel != null) {
                        // dispose areamodel and mark for recreation
                        areaModel.dispose();
                        modelCreated = false;
                    }
                }
            }
        };
        this.visualizationConfigProvider.getVisualizationConfig().getParentPortletConfig()
                .addPropertyChangeListener(sessionReferencePropertyChangedListener);

        // add property change listener to redraw if agent symbol size, font
        // size or layout has changed
        this.visualizationPropertyChangedListener = new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                if (evt.getPropertyName().equals("agentsymbolimagesize")
                        || evt.getPropertyName().equals("agentlabelfontsize")
                        || evt.getPropertyName().equals("layout")) {
                    // After a rebuild every instance model is resized, so a changed symbol size
                    // also reaches models whose bounds were restored from stored data.
                    if (createAreaModel()) {
                        isRebuilding = true;
                        fillAreaModel();

                        resizeAllAgents();
                        isRebuilding = false;
                    }
                }
            }
        };

        this.visualizationConfigProvider.getVisualizationConfig().getParentPortletConfig()
                .addPropertyChangeListener(visualizationPropertyChangedListener);

        // reread system profile (without data listener, this will always use
        // the contents from the server)
        this.dataProvider.refreshApplicationConfig();

    }

    public AgentVisualizationConfig getVisualizationConfig() {
        // map from system profile if we don't have a config yet
        if ((visualizationConfigProvider.getVisualizationConfig() == null) || visualizationConfigProvider.getVisualizationConfig().getVisualData().isNew()) {
            ApplicationConfig systemProfile = systemProfileFromDataModel();
            if (systemProfile != null) {
                AgentVisualizationConfig visualizationConfig = systemProfile.getVisualizationConfig();
                visualizationConfig.setParentPortletConfig(visualizationConfigProvider.getVisualizationConfig().getParentPortletConfig());
                visualizationConfigProvider.setVisualizationConfig(visualizationConfig);
            }
        }
        return visualizationConfigProvider.getVisualizationConfig();
    }

    private ApplicationConfig systemProfileFromDataModel() {
        SystemDataModel systemDataModel = dataProvider.getSystemDataModel();
        Object[] dataObjects = systemDataModel.getDataObjects();
        // Returns null when the data model holds no objects. Otherwise only the first object is
        // used.
        if (dataObjects != null && dataObjects.length > 0) {
            return (ApplicationConfig) dataObjects[0];
        }
        return null;
    }

    public AgentVisualizationConfig getVisualizationConfig(ApplicationConfig systemProfile) {
        return visualizationConfigProvider.getVisualizationConfig(systemProfile);
    }

    public void setVisualizationConfig(AgentVisualizationConfig config) {
        visualizationConfigProvider.setVisualizationConfig(config);
    }

    public void updateVisualizationConfigForSystemProfile(AgentVisualizationConfig visualizationConfig, ApplicationConfig systemProfile) {
        visualizationConfigProvider.updateVisualizationConfigForSystemProfile(visualizationConfig, systemProfile);
    }

    public BasicSystemDataProvider getDataProvider() {
        return dataProvider;
    }

    private void resizeAllAgents() {
        List<AgentInstanceModel> agentInstanceModels = areaModel.getAllAgentInstanceModels();
        // The symbol size is read from the current visualization config, and every instance is
        // refreshed with it.
        int agentSymbolImageSize = getVisualizationConfig().getAgentSymbolImageSize();
        for (AgentInstanceModel agentInstanceModel : agentInstanceModels) {
            agentInstanceModel.setAgentSymbolSize(agentSymbolImageSize);
            agentInstanceModel.refreshVisuals();
        }
    }

    /***
     * Create the root AreaModel and set as contents
     * 
     * @return true if the area model has been created
     */
    private boolean createAreaModel() {
        // The area model is built at most once until modelCreated is reset by the sessionRef
        // listener or by dispose. It returns false, so callers skip fillAreaModel, as long as the
        // system data model holds no data objects.
        if (!modelCreated) {

            // resize if we build the area model the first time as we do not any
            // layout events to trigger that
            SystemDataModel systemDataModel = dataProvider.getSystemDataModel();
            // The first data object is taken as the system profile, as in
            // systemProfileFromDataModel.
            if (systemDataModel.getDataObjects().length > 0) {
                this.areaModel = new AreaModel(systemProfileFromDataModel(), this);
                this.areaModel.setDarkMode(this.darkMode);
                this.areaModel.setThemeBackgroundColor(this.themeBackgroundColor);
                this.systemViewer.setContents(this.areaModel);
                if (this.systemViewer.getControl() != null) {
                    // On the first build no layout event arrives, so the model is sized from the
                    // current control bounds here.
                    Rectangle bounds = this.systemViewer.getControl().getBounds();
                    this.areaModel.setSize(bounds.width, bounds.height);
                }
                this.modelCreated = true;
            }
        }
        return modelCreated;
    }

    /***
     * Recreate all SystemModule-entries rooted in the areaModel
     */
    public void fillAreaModel() {
        AgentVisualizationConfig agentVisualizationConfig = getVisualizationConfig();
        SystemVisualData systemVisualData = agentVisualizationConfig.getVisualData();
        // The stored zoom is restored before the children are rebuilt. updateZoom writes it back
        // whenever the user zooms.
        zoomManager.setZoom(systemVisualData.getZoom());
        // initialLayout stays true for the whole rebuild, including physical mapping, and is reset
        // at the end of this method.
        systemVisualData.setInitialLayout(true);
        // Old children are removed through the part factory so their edit parts are dropped before
        // new models are added.
        this.areaModel.removeAllChildren(this.systemPartFactory, true);
        SystemDataModel systemDataModel = dataProvider.getSystemDataModel();
        int agentSymbolImageSize = agentVisualizationConfig.getAgentSymbolImageSize();

        int agentLabelFontSize = agentVisualizationConfig.getAgentLabelFontSize();

        com.dynatrace.diagnostics.sdk.dashboard.resources.Rectangle agentRect;

        if (systemDataModel.getDataObjects().length > 0) {
            ApplicationConfig systemProfile = systemProfileFromDataModel();

            Iterator<AgentGroupReference> agentGroupIter = systemProfile.getAgentGroups().iterator();
            AgentGroupConfig agentGroupConfig;
            AgentGroupModel agentGroupModel;
            AgentGroupReference agentGroupReference;
            AgentInstanceModel agentInstanceModel;
            AgentInstanceConfig agentInstanceConfig;
            AgentMappingContainer agentMappingContainer;
            AgentMappingReference agentMappingReference;
            com.dynatrace.diagnostics.sdk.dashboard.resources.Rectangle groupRect = null;

            // FETCH AGENT GROUP entries from SYSTEM PROFILE
            while (agentGroupIter.hasNext()) {
                agentGroupReference = agentGroupIter.next();
                agentGroupConfig = agentGroupReference.getDataObjectReadOnly();
                if (agentGroupConfig == null)
                    continue;

                // Bounds are looked up by group key. A missing entry gets default bounds that are
                // stored back, so the next fill finds bounds for this group.
                groupRect = systemVisualData.getBoundsForAgentGroup(agentGroupReference.getKeyId());

                if (groupRect == null) {
                    groupRect = SystemVisualData.newBounds();
                    systemVisualData.setBoundsForAgentGroup(agentGroupReference.getKeyId(), groupRect);
                }

                // Remember the constraint for GF Systems Model
                agentGroupModel = new AgentGroupModel(agentGroupReference.getKeyId(), agentGroupConfig, groupRect, systemVisualData);
                agentGroupModel.setDarkMode(this.darkMode);
                agentGroupModel.setThemeBackgroundColor(this.themeBackgroundColor);
                this.areaModel.addChild(agentGroupModel);

                agentMappingContainer = agentGroupConfig.getAgentMappings();
                if (agentMappingContainer == null)
                    continue;

                // The mapping container is iterated as a raw collection. Null references and
                // references without a readable instance config are skipped.
                for (Object aAgentMappingContainer : (Collection<?>) agentMappingContainer) {
                    agentMappingReference = (AgentMappingReference) aAgentMappingContainer;
                    if (agentMappingReference == null)
                        continue;

                    agentInstanceConfig = agentMappingReference.getDataObjectReadOnly();
                    if (agentInstanceConfig == null)
                        continue;

                    // Agent bounds are keyed by group key and mapping key together, so the same
                    // mapping key in two groups keeps separate positions.
                    agentRect = systemVisualData.getBoundsForAgent(agentGroupReference.getKeyId(), agentMappingReference.getKeyId());

                    if (agentRect == null) {
                        agentRect = SystemVisualData.newBounds();
                        systemVisualData.setBoundsForAgent(agentGroupReference.getKeyId(), agentMappingReference.getKeyId(), agentRect);
                    }

                    // Remember the constraint for GF Systems Model
                    agentInstanceModel = new AgentInstanceModel(agentGroupReference.getKeyId(), agentMappingReference.getKeyId(), agentInstanceConfig, agentRect,
                            agentSymbolImageSize, agentLabelFontSize, systemVisualData);
                    agentInstanceModel.setDarkMode(this.darkMode);
                    agentInstanceModel.setThemeBackgroundColor(this.themeBackgroundColor);
                    agentGroupModel.addChild(agentInstanceModel);

                }
            }

            // Physical mappings are created only after every group and instance model exists, so
            // the matcher can see the complete tree.
            com.dynatrace.diagnostics.portlets.realtime.model.AgentModel agentModel = dataProvider
                    .getDataModel();
            Collection<AgentInfo> agentInfos = agentModel.getData();

            if (agentInfos != null) {
                createPhysicalMappings(agentInfos);
            }
        }
        // This closes the initialLayout bracket opened above. If the profile holds no data, the
        // flag is still reset here.
        systemVisualData.setInitialLayout(false);
    }

    /***
     * Return the constructed area model as root model
     * 
     * @return AreaModel
     */
    public AreaModel getAreaModel() {
        return this.areaModel;
    }

    /***
     * Return the constructed EditDomain for the SystemView
     * 
     * @return EditDomain
     */
    public EditDomain getEditDomain() {
        return this.systemEditDomain;
    }

    /***
     * Get the part factory for creating parts from models
     * 
     * @return SystemPartFactory
     */
    public SystemPartFactory getSystemPartFactory() {
        return this.systemPartFactory;
    }

    /***
     * Get GEF Viewer
     * 
     * @return graphical viewer
     */
    public GraphicalViewer getGraphicalViewer() {
        return this.systemViewer;
    }

    /***
     * Is system view realtime?
     * 
     * @return realtime
     */
    public boolean isRealtime() {
        return this.isRealtime;
    }

    /***
     * Set Focus on a System part in collection of parts
     */
    public void setFocus() {
        Collection<EditPart> collection = this.systemViewer.getEditPartRegistry().values();
        if (!collection.isEmpty()) {
            // The first entry of the edit part registry is used, and which part that is depends on
            // the registry's map order. With no parts, focus is left unchanged.
            this.systemViewer.setFocus((EditPart) collection.toArray()[0]);
        }
    }

    /***
     * Set NodeModel reference for systemviewer, needed to change aggregation
     * mode and visualize paths
     * 
     * @param nodeModel
     */
    public void setNodeModel(PureNodeDataModel nodeModel) {
        this.nodeModel = nodeModel;
    }

    /***
     * Create Actions for ContextMenu
     */
    private void createActions() {
        // deselect
        this.deselectAction = new AbstractAction() {
            public String getText() {
                return "&Deselect";
            }

            public String getToolTipText() {
                return "Deselect";
            }

            public void run() {
                systemViewer.deselectAll();
            }
        };
        this.selectAllAction = new AbstractAction() {
            public String getText() {
                return "Select &All";
            }

            public String getToolTipText() {
                return "Select all";
            }

            public void run() {
                // Only SystemPart instances are appended. appendSelection keeps parts that are
                // already selected.
                Collection<?> parts = systemViewer.getEditPartRegistry().values();
                for (Object part : parts) {
                    if (part instanceof SystemPart) {
                        systemViewer.appendSelection((SystemPart) part);
                    }
                }
            }
        };

        // align
        this.alignAction = new AbstractAction() {
            public String getText() {
                return "Align Agents";
            }

            public String getToolTipText() {
                return "Auto-aligns containing Agents";
            }

            public void run() {
                autoAlignAgentModels();
            }
        };

        // store Default
        this.storeAction = new AbstractAction() {
            public String getText() {
                return "Use as Default Visualization";
            }

            public String getToolTipText() {
                return "Save visualization as default visualization";
            }

            public void run() {
                storeDefaultLayout();
            }
        };

        // Reset to Default
        this.resetAction = new AbstractAction() {
            public String getText() {
                return "Reset to Default Visualization";
            }

            public String getToolTipText() {
                return "Reset visualization to default visualization";
            }

            public void run() {
                // The layout is only reset after the user confirms with Ok.
                if (controller.showConfirm("Reset the Visualization to the default Visualization saved in the System Profile?", "Reset Visualization") == HumanInterface.InteractionResult.Ok) {
                    resetToDefaultLayout();
                }
            }
        };

        // Preferences action
        this.preferencesAction = new AbstractAction() {
            public String getText() {
                return "Preferences...";
            }

            public ImageDescriptor getImageDescriptor() {
                return ImageManager.instance().getImageDescriptor("preferences.gif");
            }

            public void run() {

                // get selected agent group
                String groupName = "";
                // Without a suitable selection the group name stays empty. For an instance, the
                // name of its parent group is used.
                AgentModel model = getSelectedAgentModel();
                if (model != null) {
                    if (model instanceof AgentGroupModel) {
                        groupName = ((AgentGroupModel) model).getName();
                    } else if (model instanceof AgentInstanceModel) {
                        // get parent
                        SystemModel systemModel = getSelectedAgentInstanceModel().getParent();
                        if (systemModel != null) {
                            if (systemModel instanceof AgentGroupModel) {
                                groupName = ((AgentGroupModel) systemModel).getName();
                            }
                        }
                    }
                }
                dataProvider.editSystemProfilePreferences(groupName);
            }
        };
    }

    /***
     * Populate ContextMenuManager
     * 
     * @param menuManager
     *            MenuManager to be filled with menu entries
     */
    public void createContextMenu(MenuManager menuManager) {
        // Context menu
        if (isRealtime && agentViewComponent != null) {
            menuManager.add(this.agentViewComponent.getHotSensorPlacementAction());
            menuManager.add(this.agentViewComponent.getShutdownAgentAction());
            menuManager.add(new Separator());
        }
        menuManager.add(this.alignAction);
        // The store action is wrapped so that it requires WriteApplicationConfig on the portlet's
        // session references. The wrapped action replaces the field.
        this.storeAction = SecurityUtils.makeSecure(storeAction, getDataProvider(), new Permission[] { Permission.WriteApplicationConfig }, getDataProvider()
                .getPortletConfig().getSessionReferences());
        menuManager.add(this.storeAction);
        menuManager.add(this.resetAction);
        menuManager.add(this.selectAllAction);
        menuManager.add(this.deselectAction);
        menuManager.add(new Separator());
        // zoomIn and zoomOut are created in createExtendedControl, so this menu has to be built
        // after the control exists.
        menuManager.add(this.zoomIn);
        menuManager.add(this.zoomOut);
        menuManager.add(new Separator());
        menuManager.add(this.preferencesAction);

        menuManager.addMenuListener(new IMenuListener() {
            public void menuAboutToShow(IMenuManager menuManager) {
                // Hot sensor placement and agent shutdown states are recomputed every time the
                // menu opens, because they depend on the current agent view selection.
                if (agentViewComponent != null) {
                    agentViewComponent.getHotSensorPlacementAction().setEnabled(agentViewComponent.enableHotSensorPlacement());
                    agentViewComponent.getShutdownAgentAction().setEnabled(agentViewComponent.enableAgentShutdown());
                }
                // Align is enabled for exactly one selected container part, or for an empty
                // selection. With nothing selected, autoAlignAgentModels aligns the whole area.
                boolean enableAlignAction = systemViewer.getSelectedEditParts().size() == 1 && (systemViewer.getSelectedEditParts().get(0) instanceof AgentContainerPart); 
                enableAlignAction |=systemViewer.getSelectedEditParts().size() == 0;
                alignAction.setEnabled(enableAlignAction);
                
            }
        });
        this.systemViewer.setContextMenu(menuManager);
    }

    /***
     * Check if the system view is opened with the connections visualized by
     * PureNodes
     * 
     * @return true if the system view was opened with visualization of path
     */
    public boolean isPathVisualizationMode() {
        return (this.pathVisualisationInterface != null);
    }

    /***
     * RetrieveInterface for Path Visualisation
     * 
     * @return the path visualisation interface, or null if not in path mode
     */
    public PathVisualisationInterface getPathVisualisationInterface() {
        return pathVisualisationInterface;
    }

    /***
     * Dispose System Component
     */
    public void dispose() {
        // The area model is disposed and marked for recreation before the listeners are removed.
        if (this.areaModel != null) {
            this.areaModel.dispose();
            this.modelCreated = false;
        }
        this.dataProvider.removePropertyChangeListener(this.systemModelPropertyChangedListener);
        this.dataProvider.removePropertyChangeListener(this.agentModelPropertyChangedListener);
        // The store and reset listeners may still be registered if their systemDataModel event
        // never arrived.
        this.dataProvider.removePropertyChangeListener(this.storeDefaultPropertyChangedListener);
        this.dataProvider.removePropertyChangeListener(this.resetToDefaultPropertyChangedListener);
        PortletConfig<GlobalAgentDataModelConfig> portletConfig = this.dataProvider.getPortletConfig();
        portletConfig.removePropertyChangeListener(this.sessionReferencePropertyChangedListener);
        portletConfig.removePropertyChangeListener(this.visualizationPropertyChangedListener);

        // The resize listener is only removed while the viewer control still exists.
        if (this.systemViewer.getControl() != null) {
            this.systemViewer.getControl().getParent().removeControlListener(resizeListener);
        }
    }

    /**
     * shortcut for refreshModels(true)
     */
    public void refreshModels() {
        refreshModels(true);
    }

    /***
     * Refresh Models
     */
    public void refreshModels(boolean checkVisibility) {
        internalRefreshModels(checkVisibility);
    }

    /***
     * Refresh Models
     */
    private void internalRefreshModels(boolean checkVisibility) {
        // Refreshing is a no-op until the area model exists or once the control is disposed.
        if (this.areaModel == null)
            return;

        if (this.systemViewer.getControl() == null || this.systemViewer.getControl().isDisposed()) {
            return;
        } else if (checkVisibility) {
            // check if visible if wanted
            if (systemViewer.getControl().isVisible()) {
                // refresh data provider - this will trigger a event that
                // calls "fillAreaModel()" when the SystemProfile has changed
                this.dataProvider.refreshAll();
            }
        } else {
            this.dataProvider.refreshAll();
        }

    }

    public AgentInstanceConfig getSelectedAgentInstanceConfig() {
        AgentModel agentModel = getSelectedAgentModel();
        AgentInstanceConfig agentInstanceConfig = null;
        // try to get instance from model
        if (agentModel != null) {
            // Returns a config only when the selected model's matcher is an instance config. A
            // selected group gives null.
            AgentMatcher agentMatcher = agentModel.getAgentMatcher();
            // check if its an instance is selected
            if (agentMatcher instanceof AgentInstanceConfig) {
                agentInstanceConfig = (AgentInstanceConfig) agentMatcher;
            }
        }
        return agentInstanceConfig;
    }

    public SystemModel getSelectedSystemModel() {
        // Exactly one selected SystemPart is required. Empty or multiple selections return null.
        if (this.systemViewer.getSelectedEditParts().size() == 1 && this.systemViewer.getSelectedEditParts().get(0) instanceof SystemPart) {
            SystemPart systemPart = (SystemPart) this.systemViewer.getSelectedEditParts().get(0);
            return systemPart.getSystemModel();
        }
        return null;
    }

    public AgentModel getSelectedAgentModel() {
        SystemModel systemModel = getSelectedSystemModel();
        if ((systemModel != null) && (systemModel instanceof AgentModel)) {
            return (AgentModel) systemModel;
        }
        return null;
    }

    public AgentInstanceModel getSelectedAgentInstanceModel() {
        AgentModel agentModel = getSelectedAgentModel();
        if (agentModel != null && agentModel instanceof AgentInstanceModel) {
            return (AgentInstanceModel) agentModel;
        }

        return null;
    }

    /***
     * Verify all agents based on the current strategy, then create the physical
     * mappings
     * 
     * @param agentInstances
     *            current list of agents returned from server
     */
    public void createPhysicalMappings(Collection<AgentInfo> agentInstances) {
        // do not reenter from eventhandlers - check variable isRendering
        if (this.isRendering)
            return;
        AgentVisualizationConfig agentVisualizationConfig = getVisualizationConfig();
        SystemVisualData systemVisualData = agentVisualizationConfig.getVisualData();
        systemVisualData.setInitialLayout(true);
        boolean doRefresh;
        this.isRendering = true;
        // isRendering stays true while the matcher runs, so a dataModelChanged event fired during
        // mapping returns at the guard above instead of re-entering. The visual config is fetched
        // again here rather than reusing the local variable.
        doRefresh = AgentModelMatcher.createPhysicalMappings(agentInstances, this.areaModel, getVisualizationConfig(), this.systemPartFactory, this.isRealtime);
        this.isRendering = false;
        // refreshModels() checks visibility, so a hidden viewer does not reload the data provider
        // after remapping.
        if (doRefresh) {
            this.refreshModels();
        }
        systemVisualData.setInitialLayout(false);
    }

    /***
     * Create a Path from a Node-Model in the Agent View
     * 
     * @param rootNode
     *            root node of the path to be visualized
     */
    public void visualizePath(TreeNodeInterface rootNode) {

        // Nothing is visualized until the area model has been created and a system profile is
        // loaded.
        if (this.areaModel == null) {
            return;
        }

        SystemDataModel systemDataModel = dataProvider.getSystemDataModel();
        if (systemDataModel.getDataObjects().length == 0) {
            return;
        }
        AgentVisualizationConfig agentVisualizationConfig = getVisualizationConfig();
        SystemVisualData systemVisualData = agentVisualizationConfig.getVisualData();
        systemVisualData.setInitialLayout(true);
        // The old selection is cleared, and the matched agents are selected again below.
        this.systemViewer.deselectAll();

        // Remove old LinkModels
        clearCommunicationLinkModels();

        List<AgentInstanceModel> agentInstanceModels = this.areaModel.getAllAgentInstanceModels();

        // Detach all models
        for (AgentInstanceModel agentInstanceModel : agentInstanceModels) {
            // All mappings are released before rematching, so models from a previous path do not
            // stay marked.
            agentInstanceModel.releasePhysicalMapping();
        }

        // A missing or childless root only removes temporary models that did not get remapped, and
        // draws no links.
        if (rootNode == null || rootNode.getChildrenCount() < 1) {

            // delete temporary clusters
            for (AgentInstanceModel agentInstanceModel : areaModel.getAllTemporaryAgentInstanceModels()) {
                if (!agentInstanceModel.isPhysicalMapped()) {
                    deleteAgentModel(agentInstanceModel);
                }
            }

            systemVisualData.setInitialLayout(false);
            return;
        }

        // ensure NodeManager is known
        if (nodeModel == null) {
            log.log(Level.WARNING, "Path visualization failed: no Node Model found.");
            systemVisualData.setInitialLayout(false);
            return;
        }
        // Create new match of agents
        Map<String, AgentInfo> agentList = nodeModel.getAgentList();
        Map<String, PureNodeDataModel.CommunicationLink> communicationMap = nodeModel.getCommunicationMap();

        ArrayList<AgentInstanceModel> bestMatchAgentModels = new ArrayList<AgentInstanceModel>();
        // new additional model groups are created for each model we cannot find a match for
        int additionalModelsCreated = 0;
        for (Map.Entry<String, AgentInfo> entry : agentList.entrySet()) {
            AgentInfo agentInfo = entry.getValue();
            // only match agent if it belongs to a group!
            if (agentInfo.getAgentGroupId() != null) {
                // A strict match is tried first. Otherwise a non-strict match serves as template,
                // and a temporary model is added to the best matching group.
                AgentInstanceModel bestMatchingAgentModel = AgentModelMatcher.findBestMatchingModelForAgent(agentInfo, agentInstanceModels, true);
                // if no match, create temporary agent models
                if (bestMatchingAgentModel == null) {
                    bestMatchingAgentModel = AgentModelMatcher.findBestMatchingModelForAgent(agentInfo, agentInstanceModels, false);
                    // The counter is incremented before use, so the first temporary model is
                    // created with 1.
                    additionalModelsCreated++;
                    // get the model which is used as template
                    bestMatchingAgentModel = AgentModelMatcher.findBestMatchingModelForAgent(agentInfo, agentInstanceModels, false);
                    AgentModelMatcher.addAgentToBestMatchingGroup(bestMatchingAgentModel, agentInfo, getVisualizationConfig()
                            .getVisualData(), areaModel, additionalModelsCreated);
                }
                // agent not in system profile -> maybe a session from older version?
                if (bestMatchingAgentModel == null) {
                    log.log(Level.FINE, "Visualization not possible for session imported from versions prior to 3.0.");
                    continue;
                }

                // create physical mapping for agent
                bestMatchingAgentModel.createPhysicalMapping(agentInfo, false);
                bestMatchAgentModels.add(bestMatchingAgentModel);

                // select all agent models
                EditPart agentInstancePart = systemPartFactory.getEditPart(bestMatchingAgentModel);
                if (agentInstancePart != null) {
                    // Matched agents are added to the selection one by one. Each change goes
                    // through the selection listener and is forwarded to the agent view.
                    systemViewer.appendSelection(agentInstancePart);
                }

            }

        }

        // create network model only for agents which are mapped
        createCommunicationLinkModels(communicationMap, bestMatchAgentModels);

        // delete all models that have no physical mapping
        for (AgentInstanceModel agentInstanceModel : this.areaModel.getAllTemporaryAgentInstanceModels()) {
            if (!agentInstanceModel.isPhysicalMapped()) {
                deleteAgentModel(agentInstanceModel);
            }
        }
        systemVisualData.setInitialLayout(false);
    }

    /***
     * Clear existing communication links
     */
    private void clearCommunicationLinkModels() {
        for (AgentInstanceLinkModel agentInstanceLinkModel : communicationLinkModels) {
            agentInstanceLinkModel.detach();
        }
        communicationLinkModels.clear();
    }

    /***
     * Add communication Links to AgentInstanceModels
     * 
     * @param communicationLinks
     *            List of communication links
     * @param agentInstanceModels
     *            List of agent instance models to be scanned for matching communications
     */
    private void createCommunicationLinkModels(Map<String, PureNodeDataModel.CommunicationLink> communicationLinks, List<AgentInstanceModel> agentInstanceModels) {
        AgentInstanceModel sourceModel;
        AgentInstanceModel targetModel;
        for (PureNodeDataModel.CommunicationLink communicationLink : communicationLinks.values()) {
            sourceModel = findAgentInstanceForAgentName(agentInstanceModels, communicationLink.getSoucre());
            targetModel = findAgentInstanceForAgentName(agentInstanceModels, communicationLink.getTarget());
            if (sourceModel == null || targetModel == null) {
                continue;
            }

            AgentInstanceLinkModel linkModel = new AgentInstanceLinkModel(sourceModel, targetModel);
            linkModel.attach();
            communicationLinkModels.add(linkModel);
        }
    }

    /***
     * Search for the physically mapped agent instance model with the given name
     * 
     * @param agentInstanceModels
     * @param agentInstance
     * @return matching model or null
     */
    private AgentInstanceModel findAgentInstanceForAgentName(List<AgentInstanceModel> agentInstanceModels, String agentInstance) {
        for (AgentInstanceModel agentInstanceModel : agentInstanceModels) {
            if (agentInstanceModel.isPhysicalMapped()) {
                // Models are matched by instance name among mapped models only, and the first
                // match in list order wins.
                if (agentInstanceModel.getPhysicalMapping().getInstanceName().equals(agentInstance)) {
                    return agentInstanceModel;
                }
            }
        }
        return null;
    }

    /***
     * Delete Agent model from internal collection
     * 
     * @param agentModel
     */
    private void deleteAgentModel(AgentModel agentModel) {
        SystemModel childModel;
        SystemModel parentModel;
        // If this is a cluster, remove all references in part factory
        if (agentModel instanceof AgentGroupModel) {
            AgentGroupModel agentGroupModel = (AgentGroupModel) agentModel;
            // For a group, the edit parts of its children are dropped from the factory before the
            // children are removed.
            for (Object clusterChild : agentGroupModel.getChildren()) {
                childModel = (SystemModel) clusterChild;
                this.systemPartFactory.remove(childModel);
                childModel = null;
            }
            agentGroupModel.removeAllChildren(this.systemPartFactory, true);
        }

        // The model is detached from its parent before its own edit part is dropped from the
        // factory.
        parentModel = agentModel.getParent();
        if (parentModel != null) {
            parentModel.removeChild(agentModel, this.systemPartFactory);
        }
        this.systemPartFactory.remove(agentModel);
        agentModel = null;
    }

    /***
     * Action to auto align all agent models of selected cluster
     */
    public void autoAlignAgentModels() {

        List<?> selectedParts = this.systemViewer.getSelectedEditParts();

        // ignore multiselection
        if (selectedParts.size() > 1)
            return;
        if (selectedParts.size() == 0) {
            getSystemPartFactory().getRootAreaPart().alignAllModels();
        } else {

            Object o = selectedParts.get(0);

            // get cluster and auto align
            if (o instanceof AgentGroupPart) {
                autoAlignClusterModel((AgentGroupPart) o);
            }
        }
    }

    /***
     * Store current visualization as the default visualization in the system
     * profile
     */
    public void storeDefaultLayout() {
        // This is a one-shot listener. It is registered before the refresh and removes itself on
        // the first systemDataModel event, so it saves exactly once per call.
        storeDefaultPropertyChangedListener = new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                if (evt.getPropertyName().equals("systemDataModel")) {

                    // remove listener
                    dataProvider.removePropertyChangeListener(this);

                    ApplicationConfig systemProfile = systemProfileFromDataModel();
                    AgentVisualizationConfig agentVisualizationConfig = getVisualizationConfig(systemProfile);
                    // The current layout is written into the freshly loaded profile before saving,
                    // so other profile changes made meanwhile on the server are not overwritten by
                    // a stale copy.
                    systemProfile.setVisualizationConfig(agentVisualizationConfig);

                    dataProvider.saveSystemProfile();
                }
            }
        };

        // The listener is kept in a field so dispose can unregister it if no systemDataModel event
        // arrived.
        this.dataProvider.addPropertyChangeListener(this.storeDefaultPropertyChangedListener);

        // refresh profile - the listener will store the visualization
        this.dataProvider.refreshApplicationConfig();
    }

    /***
     * Reset the layout to the default set in the system profile
     */
    public void resetToDefaultLayout() {
        // define listener for resetting layout
        resetToDefaultPropertyChangedListener = new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                if (evt.getPropertyName().equals("systemDataModel")) {

                    // remove listener
                    dataProvider.removePropertyChangeListener(this);

                    // recreate visualization from system profile
                    ApplicationConfig systemProfile = systemProfileFromDataModel();
                    // The profile's stored visualization is pushed into the provider first.
                    // fillAreaModel then reads it through getVisualizationConfig.
                    updateVisualizationConfigForSystemProfile(systemProfile.getVisualizationConfig(), systemProfile);

                    // isRebuilding keeps the selection changes of the rebuild from being forwarded
                    // to the agent view.
                    isRebuilding = true;
                    fillAreaModel();
                    isRebuilding = false;
                    if (pathVisualisationInterface != null) {
                        visualizePath(pathVisualisationInterface.getRootForVisualisation());
                    }
                }
            }
        };

        // add listener to data provider
        this.dataProvider.addPropertyChangeListener(resetToDefaultPropertyChangedListener);

        // refresh provider
        this.dataProvider.refreshApplicationConfig();
    }

    /***
     * Auto align all contained agents in a cluster
     * 
     * @param clusterPart
     */
    public void autoAlignClusterModel(AgentGroupPart clusterPart) {
      
        // The group bounds are recalculated after aligning, so the group encloses its rearranged
        // children.
        clusterPart.alignAllModels();
        clusterPart.getAgentGroupModel().calculateBounds();
    }

    /***
     * AgentGroupPart selection listener to reflect selection on a external
     * Collection
     * 
     */
    private class RealtimeSelectionChangedListener implements ISelectionChangedListener {
        public RealtimeSelectionChangedListener() {
        }

        /**
         * forward new selection to all other listeners
         */
        public void selectionChanged(SelectionChangedEvent event) {
            // check if we can enable autoalign
            boolean enableAlignAction = systemViewer.getSelectedEditParts().size() == 1 && (systemViewer.getSelectedEditParts().get(0) instanceof AgentContainerPart); 
            enableAlignAction |=systemViewer.getSelectedEditParts().size() == 0;
            alignAction.setEnabled(enableAlignAction);
            
            // Selection changes caused by a rebuild in fillAreaModel are not forwarded, because
            // isRebuilding is true while the parts are recreated. The external listener is
            // switched off for the duration of the forwarding call, so the agent view's echo back
            // into agentSelectionChanged is ignored and the two views do not bounce the selection
            // back and forth.
            if (agentSelectionInterface != null && !isRebuilding) {
                // build list of agents
                ArrayList<AgentInfo> agentsToSelect = new ArrayList<AgentInfo>();

                StructuredSelection selection = ((StructuredSelection) event.getSelection());

                for (Object element : selection.toArray()) {
                    if (element instanceof AgentInstancePart) {
                        AgentInstancePart agentInstancePart = (AgentInstancePart) element;
                        if (agentInstancePart.getAgentInstanceModel().isPhysicalMapped()) {
                            // Only physically mapped instances are forwarded. Groups and unmapped
                            // instances are left out of the list.
                            agentsToSelect.add(agentInstancePart.getAgentInstanceModel().getPhysicalMapping());
                        }
                    }
                }
                // disable listener for external events
                externalSelectionListener.setListening(false);
                // call interface
                agentSelectionInterface.agentSelectionChanged(agentsToSelect);
                // activate listener
                externalSelectionListener.setListening(true);
            }
        }
    }

    /***
     * ExternalSelectionModel implementation to reflect selection changes from
     * another portlet (e.g. AgentView)
     * 
     */
    private class ExternalSelectionListener implements AgentSelectionInterface {

        private boolean isListening = true;

        /***
         * Select agent infos in System View
         * 
         * @param selectedAgents
         *            List of agents to be selected
         */
        public void agentSelectionChanged(Collection<AgentInfo> selectedAgents) {
            // While this view is pushing its own selection out, incoming selection events are
            // dropped. This stops a selection from being reapplied to the viewer that produced it.
            if (!isListening)
                return;

            ArrayList<EditPart> partsToSelect = new ArrayList<EditPart>();

            // iterate over all infos
            for (AgentInfo agentInfo : selectedAgents) {

                // find agent instance model to be selected
                for (SystemModel systemModel : areaModel.getChildren()) {
                    if (systemModel instanceof AgentGroupModel) {
                        // iterate over all children
                        for (SystemModel agentInstanceModel : systemModel.getChildren()) {
                            if (agentInstanceModel instanceof AgentInstanceModel) {
                                canSelectModel((AgentInstanceModel) agentInstanceModel, agentInfo, partsToSelect);
                            }
                        }
                    } else if (systemModel instanceof AgentInstanceModel) {
                        // directly work on instance
                        canSelectModel((AgentInstanceModel) systemModel, agentInfo, partsToSelect);
                    }
                }
            }
            // This replaces the whole viewer selection. An empty or fully unmatched agent
            // collection clears the selection.
            systemViewer.setSelection(new StructuredSelection(partsToSelect.toArray()));
        }

        /***
         * Select model if physical mapping matches
         * 
         * @param agentInstanceModel
         * @param agentInfo
         *            agent info to compare with
         * @param partsToSelect
         *            ArrayList of EditParts to select
         * @return true if the part of the model was added
         */
        private boolean canSelectModel(AgentInstanceModel agentInstanceModel, AgentInfo agentInfo, ArrayList<EditPart> partsToSelect) {
            // A part is added only when the mapping equals the agent info and an edit part exists
            // for the model.
            if (agentInstanceModel.isPhysicalMapped() && agentInstanceModel.getPhysicalMapping().equals(agentInfo)) {
                EditPart editPart = systemPartFactory.getEditPart(agentInstanceModel);
                if (editPart != null) {
                    partsToSelect.add(editPart);
                    return true;
                }
            }
            // select nothing
            return false;
        }

        /***
         * Is this ExternalSelectionModuel listening to changes in the Viewer?
         * 
         * @return
         */
        public boolean isListening() {
            return this.isListening;
        }

        /***
         * Set if this ExternalSelectionModeul is listening to changes in the
         * viewer
         * 
         * @param isListening
         */
        public void setListening(boolean isListening) {
            this.isListening = isListening;
        }

        /**
         * Every top-level child that is not an instance model is cast to AgentGroupModel, and
         * every group child is cast to AgentInstanceModel. Any other model type in the tree throws
         * ClassCastException. Returns null when no physically mapped instance equals the agent
         * info.
         */
        public AgentInstanceConfig getAgentInstanceConfig(AgentInfo agentInfo) {
            for (SystemModel systemModel : areaModel.getChildren()) {
                if (systemModel instanceof AgentInstanceModel) {
                    AgentInstanceModel agentInstanceModel = (AgentInstanceModel) systemModel;
                    if (agentInstanceModel.isPhysicalMapped() && agentInstanceModel.getPhysicalMapping().equals(agentInfo)) {
                        return (AgentInstanceConfig) agentInstanceModel.getAgentMatcher();
                    }

                } else {
                    AgentGroupModel clusterModel = (AgentGroupModel) systemModel;
                    for (SystemModel clusterChildModel : clusterModel.getChildren()) {
                        AgentInstanceModel agentInstanceModel = (AgentInstanceModel) clusterChildModel;
                        if (agentInstanceModel.isPhysicalMapped() && agentInstanceModel.getPhysicalMapping().equals(agentInfo)) {
                            return (AgentInstanceConfig) agentInstanceModel.getAgentMatcher();
                        }
                    }
                }
            }
            return null;
        }

    }

    public void applyTheme(AbstractTheme activeTheme) {
        this.themeBackgroundColor = activeTheme.getBackgroundColor();
        this.darkMode = false;

        // A theme counts as dark only when all of red, green and blue are below 30. For example,
        // (20,20,20) is dark, while (20,20,40) is not.
        if (this.themeBackgroundColor != null && this.themeBackgroundColor.getRed() < 30 && this.themeBackgroundColor.getGreen() < 30
                && this.themeBackgroundColor.getBlue() < 30) {
            this.darkMode = true;
        }
        if (this.areaModel != null) {
            // Models that already exist are updated here. Models created later take the flags in
            // fillAreaModel.
            this.applyThemeRecursively(this.areaModel, this.darkMode, this.themeBackgroundColor);
        }
    }

    private void applyThemeRecursively(SystemModel model, boolean bDarkMode, Color color) {
        // Each model gets the flags and is refreshed before its children, depth-first.
        model.setDarkMode(bDarkMode);
        model.setThemeBackgroundColor(color);
        model.refreshVisuals();

        for (SystemModel sub : model.getChildren()) {
            applyThemeRecursively(sub, bDarkMode, color);
        }

        this.systemViewer.getControl().redraw();
    }

    public interface PathVisualisationInterface {
        /***
         * get the root node for visualisation
         * 
         * @return root node of the path
         */
        TreeNodeInterface getRootForVisualisation();
    }

    public boolean isDisposed() {
        // The view also counts as disposed when the control was never created.
        return (systemViewerControl == null || systemViewerControl.isDisposed());
    }
}
