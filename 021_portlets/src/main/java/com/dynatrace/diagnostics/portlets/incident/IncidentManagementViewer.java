/*
 * Shows incident rules and incidents as a tree inside a dashboard portlet and turns context-menu
 * and toolbar actions into calls on the data provider. createContent builds the tree controller,
 * label provider and tree structure builder, and every later call depends on them; most methods
 * return early while treeController is still null. The context menu is rebuilt each time it opens,
 * in the order its listeners were added: details and drill-down, then actions for the selected
 * node type, then copy. The selection helpers turn selected tree nodes, matched by exact node
 * class, into IncidentManagementRecord or IncidentRecord lists. Drill-down time frames come from
 * session metadata or incident times and are widened to at least five minutes.
 */
package com.dynatrace.diagnostics.portlets.incident;

import com.dynatrace.diagnostics.core.datacenter.shared.ExtendedPathIdentifier;
import com.dynatrace.diagnostics.core.incidents.IncidentManagementRecord;
import com.dynatrace.diagnostics.core.incidents.IncidentRecord;
import com.dynatrace.diagnostics.portlets.PortletsActivator;
import com.dynatrace.diagnostics.portlets.analytics.AnalyticsDrillDownMenu;
import com.dynatrace.diagnostics.portlets.dnd.XMLSpreadsheetTransfer;
import com.dynatrace.diagnostics.portlets.incident.IncidentManagementTreeStructureBuilder.IncidentTreeNode;
import com.dynatrace.diagnostics.portlets.incident.IncidentManagementTreeStructureBuilder.ProfileTreeNode;
import com.dynatrace.diagnostics.portlets.incident.IncidentManagementTreeStructureBuilder.RuleTreeNode;
import com.dynatrace.diagnostics.sdk.ClientUtils;
import com.dynatrace.diagnostics.sdk.core.Deletable;
import com.dynatrace.diagnostics.sdk.dashboard.AbstractDataProvider;
import com.dynatrace.diagnostics.sdk.dashboard.AbstractPortletViewer;
import com.dynatrace.diagnostics.sdk.dashboard.PortletInterface;
import com.dynatrace.diagnostics.sdk.dashboard.ViewerControllerInterface;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.timeframes.CustomTimeframe;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.timeframes.LocationIndependentTimeframe;
import com.dynatrace.diagnostics.sdk.dashboard.copypaste.ClipboardFeeder;
import com.dynatrace.diagnostics.sdk.dashboard.copypaste.XMLSpreadSheetHelper;
import com.dynatrace.diagnostics.sdk.dashboard.diagnostics.DiagnosticsPortletViewer;
import com.dynatrace.diagnostics.sdk.dashboard.internal.ContextMenuFactory;
import com.dynatrace.diagnostics.sdk.events.DeleteEvent;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectChangeAdapter;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectChangeListener;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectInterface;
import com.dynatrace.diagnostics.sdk.security.Permission;
import com.dynatrace.diagnostics.sdk.sessions.BlockingSessionMetaDataReceiver;
import com.dynatrace.diagnostics.sdk.sessions.PurePathSessionInfo;
import com.dynatrace.diagnostics.sdk.sessions.SessionMetaDataInterface;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.sdk.sessions.StoredSessionMetaData;
import com.dynatrace.diagnostics.sdk.sessions.StoredSessionReference;
import com.dynatrace.diagnostics.sdk.ui.actions.AbstractAction;
import com.dynatrace.diagnostics.sdk.ui.components.ContextHelpAreaComponent;
import com.dynatrace.diagnostics.sdk.ui.components.details.SummaryDetailsProvider;
import com.dynatrace.diagnostics.sdk.ui.components.details.SummaryTooltip;
import com.dynatrace.diagnostics.sdk.ui.components.filter.DefaultFilterProvider;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableConfiguration;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableConfigurationComponent;
import com.dynatrace.diagnostics.sdk.ui.components.tree.TreeComponentInterface;
import com.dynatrace.diagnostics.sdk.ui.components.tree.TreeController;
import com.dynatrace.diagnostics.sdk.ui.components.tree.TreeNodeInterface;
import com.dynatrace.diagnostics.sdk.ui.theme.AbstractTheme;
import com.dynatrace.diagnostics.sdk.ui.utils.SecureAction;
import com.dynatrace.diagnostics.sdk.ui.utils.SecurityUtils;
import com.dynatrace.diagnostics.sdk.ui.utils.SystemSecureAction;
import com.dynatrace.diagnostics.server.shared.RuleConfigReference;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.HelpEvent;
import org.eclipse.swt.events.HelpListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * Implementing Deletable lets the shared delete action from the action service act on this viewer;
 * the methods at the end decide what that action deletes, the warning text it shows and the
 * permission it needs.
 */
public class IncidentManagementViewer extends DiagnosticsPortletViewer<IncidentManagementPortletConfig, IncidentManagementDataProvider> implements Deletable {

    /**
     * The single customize page name, returned by getCustomizePageNames and compared again in
     * createCustomizeControls to decide which page to build.
     */
    public static final String CUSTOMIZE_TITLE_TABLES = "Columns";

    /**
     * Viewer handed to each freshly built summary details provider when the context menu opens; it
     * starts as this viewer and nothing shown here reassigns it.
     */
    private AbstractPortletViewer<?, ?> summaryContentProviderViewer = this;
    protected AbstractAction detailsAction;
    private TreeController<IncidentManagementRecord> treeController;
    /**
     * Smallest drill-down time frame in milliseconds: 5 * 60 * 1000 = 300,000. Both time frame
     * calculations pad shorter spans evenly on each side until they reach this length.
     */
    private final static int DRILL_DOWN_MIN_TIMESPAN = 5 * 60 * 1000;// 5 min
    /**
     * Applies column changes to the tree after a table configuration finishes restoring its state;
     * createContent registers it and dispose removes it.
     */
    private StatefulObjectChangeListener tableConfigChangeListener = new StatefulObjectChangeAdapter() {

        @SuppressWarnings("unchecked")
        public void restoreStateFinished(StatefulObjectInterface statefulObject) {
            final TableConfiguration<IncidentManagementRecord> tableConfiguration = ((TableConfiguration<IncidentManagementRecord>) statefulObject);

            // asyncExec runs the update later on the SWT display thread, where widget changes have
            // to happen, whatever thread finished the restore.
            treeController.getControl().getDisplay().asyncExec(new Runnable() {

                @Override
                public void run() {
                    treeController.getViewer().updateTableConfiguration(tableConfiguration);
                }
            });
        }
    };
    private AbstractAction createIncidentRuleAction;
    private AbstractAction editIncidentRuleAction;
    private AbstractAction enableDisableIncidentRuleAction;
    private AbstractAction confirmAllIncidentsAction;
    private AbstractAction progressAllIncidentsAction;
    private AbstractAction deleteAllIncidentsAction;
    private AbstractAction confirmIncidentAction;
    private AbstractAction progressIncidentAction;
    private IncidentManagementTreeStructureBuilder incidentManagementTreestructureBuilder;

    // drill down menu for the current selection
    private AnalyticsDrillDownMenu drillDownMenu = new AnalyticsDrillDownMenu((AbstractDataProvider) getDataProvider()) {

        // These callbacks read the live selection each time they run, so this one menu instance
        // stays correct across every context-menu show.
        @Override
        protected Collection<ExtendedPathIdentifier> getPathIdentifiers() {
            return IncidentManagementViewer.this.getSelectedPathIdentifiers();
        }

        @Override
        protected LocationIndependentTimeframe getTimeFrameBySelection(Collection<?> selectedRecords) {
            return IncidentManagementViewer.this.getTimeFrame(selectedRecords);
        }

        @Override
        protected Collection<?> getSelectedRecords() {
            return IncidentManagementViewer.this.getSelection();
        }

        @Override
        protected SessionReference getDataProviderSessionReference() {
            // Returns a record only when the selected node is an incident node; otherwise the
            // drill-down uses the data provider's own session reference.
            IncidentManagementRecord incidentManagementRecord = IncidentManagementViewer.this.getSelectedFirstItem(IncidentTreeNode.class);
            if (incidentManagementRecord != null && incidentManagementRecord.getSessionReference() != null) {
                return incidentManagementRecord.getSessionReference();
            }
            return super.getDataProviderSessionReference();
        }
    };

    public IncidentManagementViewer(PortletInterface portlet, ViewerControllerInterface controller) {
        super(portlet, controller);

    }

    /**
     * Gathers the distinct session references of the selected records; every secured action
     * created in createActions asks this method for the sessions its permission check applies to.
     */
    private SessionReference[] getSessionReferencesForSelection() {
        Set<SessionReference> sessionReferences = new HashSet<SessionReference>();

        List<IncidentManagementRecord> records = getSelection();
        if (records == null || records.isEmpty()) {
            // An empty or missing selection yields null rather than an empty array. A selection
            // whose records all lack a session reference still yields an empty array.
            return null;
        }

        for (IncidentManagementRecord record : records) {
            if (record == null || record.getSessionReference() == null) {
                continue;
            }
            // The HashSet removes duplicates, so ten selected records from one session give a
            // single-element array.
            sessionReferences.add(record.getSessionReference());
        }

        return sessionReferences.toArray(new SessionReference[sessionReferences.size()]);
    }

    /**
     * Builds the eight rule and incident menu actions. Each is first made as a plain
     * AbstractAction, has its image set, and is then replaced in its field by a SystemSecureAction
     * wrapping it with the permissions it requires. Must run before the context menu first opens,
     * since updateActionsForSelection uses every one of these fields.
     */
    private void createActions() {
        // profile actions
        ////////////////////////////////////////////////////////////////////////////
        createIncidentRuleAction = new AbstractAction("Create Incident Rule...") {

            public void run() {
                // Passes null when the selected node is not a profile node, because
                // getSelectedFirstItem checks the node class first.
                getDataProvider().createIncidentRule(getSelectedFirstItem(ProfileTreeNode.class));
            }
        };
        createIncidentRuleAction.setImage("add.gif");
        // Creating a rule needs both WriteApplicationConfig and WriteIncidentConfig; the status
        // and activation actions below need only ManageIncident.
        createIncidentRuleAction = new SystemSecureAction(createIncidentRuleAction, getDataProvider(), new Permission[] { Permission.WriteApplicationConfig, Permission.WriteIncidentConfig }) {

            protected SessionReference[] getSessionReferences() {
                return getSessionReferencesForSelection();
            }
        };

        // rule actions
        ////////////////////////////////////////////////////////////////////////////
        editIncidentRuleAction = new AbstractAction("Edit Incident Rule...") {

            public void run() {
                getDataProvider().editIncidentRule(getSelectedFirstItem(RuleTreeNode.class));
            }
        };
        editIncidentRuleAction.setImage("edit.gif");
        editIncidentRuleAction = new SystemSecureAction(editIncidentRuleAction, getDataProvider(), new Permission[] { Permission.WriteApplicationConfig, Permission.WriteIncidentConfig }) {

            protected SessionReference[] getSessionReferences() {
                return getSessionReferencesForSelection();
            }
        };

        // A check-box action: updateActionsForSelection sets its checked state from the rule's
        // current active flag before the menu shows, and running it passes every selected rule
        // record to the provider.
        enableDisableIncidentRuleAction = new AbstractAction("Active", IAction.AS_CHECK_BOX) {

            public void run() {
                getDataProvider().enableDisableIncidentRules(getSelectedItems(RuleTreeNode.class));
            }
        };
        enableDisableIncidentRuleAction = new SystemSecureAction(enableDisableIncidentRuleAction, getDataProvider(), new Permission[] { Permission.ManageIncident }) {

            protected SessionReference[] getSessionReferences() {
                return getSessionReferencesForSelection();
            }
        };

        // incident actions
        ////////////////////////////////////////////////////////////////////////////
        confirmAllIncidentsAction = new AbstractAction("Confirm All Incidents") {

            public void run() {
                // The "All" actions gather incidents beneath the selected profile or rule nodes,
                // not the selected nodes themselves; see getIncidentRecordsForSelectedParents.
                getDataProvider().confirmIncidents(getIncidentRecordsForSelectedParents());
            }
        };
        confirmAllIncidentsAction.setImage("incident_status_confirmed.png");
        confirmAllIncidentsAction = new SystemSecureAction(confirmAllIncidentsAction, getDataProvider(), new Permission[] { Permission.ManageIncident }) {

            protected SessionReference[] getSessionReferences() {
                return getSessionReferencesForSelection();
            }
        };

        progressAllIncidentsAction = new AbstractAction("Set All Incidents in Progress") {

            public void run() {
                getDataProvider().progressIncidents(getIncidentRecordsForSelectedParents());
            }
        };
        progressAllIncidentsAction.setImage("incident_status_in_progress.png");
        progressAllIncidentsAction = new SystemSecureAction(progressAllIncidentsAction, getDataProvider(), new Permission[] { Permission.ManageIncident }) {

            protected SessionReference[] getSessionReferences() {
                return getSessionReferencesForSelection();
            }
        };

        deleteAllIncidentsAction = new AbstractAction("Delete All Incidents") {

            public void run() {
                // Passes true as the second argument, whereas delete(), used by the shared delete
                // action, passes false for directly selected incidents.
                getDataProvider().deleteIncidents(getIncidentRecordsForSelectedParents(), true);
            }
        };
        deleteAllIncidentsAction.setImage("delete.gif");
        deleteAllIncidentsAction = new SystemSecureAction(deleteAllIncidentsAction, getDataProvider(), new Permission[] { Permission.ManageIncident }) {

            protected SessionReference[] getSessionReferences() {
                return getSessionReferencesForSelection();
            }
        };

        // grandchildren actions
        ////////////////////////////////////////////////////////////////////////////
        confirmIncidentAction = new AbstractAction("Confirm Incident") {

            public void run() {
                // The single-incident actions act only on incident nodes that are themselves
                // selected.
                getDataProvider().confirmIncidents(getSelectedIncidentRecords());
            }
        };
        confirmIncidentAction.setImage("incident_status_confirmed.png");
        confirmIncidentAction = new SystemSecureAction(confirmIncidentAction, getDataProvider(), new Permission[] { Permission.ManageIncident }) {

            protected SessionReference[] getSessionReferences() {
                return getSessionReferencesForSelection();
            }
        };

        progressIncidentAction = new AbstractAction("Set Incident in Progress") {

            public void run() {
                getDataProvider().progressIncidents(getSelectedIncidentRecords());
            }
        };
        progressIncidentAction.setImage("incident_status_in_progress.png");
        progressIncidentAction = new SystemSecureAction(progressIncidentAction, getDataProvider(), new Permission[] { Permission.ManageIncident }) {

            protected SessionReference[] getSessionReferences() {
                return getSessionReferencesForSelection();
            }
        };
    }

    /**
     * Builds the tree control and connects it to the data model, tooltip, selection and filter
     * box. The order matters: the label provider and structure builder must exist before the
     * TreeController is constructed, and the control must be created before data, tooltips or
     * selection can be attached to it.
     */
    public void createContent(Composite parent) {
        parent.addHelpListener(new HelpListener() {

            public void helpRequested(HelpEvent e) {
                // F1 help on the portlet opens the manual entry keyed by this portlet's type id.
                PortletsActivator.getActionService().getShowManualAction(getPortlet().getConfig().getType().getId()).run();
            }
        });

        TableConfiguration<IncidentManagementRecord> tableConfiguration = getTableConfiguration();
        // The listener registered here is removed again in dispose.
        tableConfiguration.addStatefulObjectChangeListener(tableConfigChangeListener);

        IncidentManagementLabelProvider incidentManagementLabelProvider = new IncidentManagementLabelProvider(getTableConfiguration());
        this.incidentManagementTreestructureBuilder = new IncidentManagementTreeStructureBuilder();
        this.treeController = new TreeController<IncidentManagementRecord>(tableConfiguration, true, incidentManagementTreestructureBuilder, incidentManagementLabelProvider);
        // The label provider receives the controller only after the controller is constructed,
        // since the constructor itself needs the label provider.
        incidentManagementLabelProvider.setTreeController(treeController);
        treeController.createControl(parent, SWT.BORDER, true);

        // set the data model to the tree viewer
        treeController.setSourceModel(getDataProvider().getDataModel().getData());

        // create a summary tool tip
        SummaryDetailsProvider<IncidentManagementRecord> detailsProvider = getSummaryContentProvider();
        // The same provider type is rebuilt in the context-menu listener, where it is given
        // summaryContentProviderViewer instead of this.
        detailsProvider.setViewer(this);
        SummaryTooltip.setTooltip(treeController.getViewer(), tableConfiguration, detailsProvider);

        // Selection events from the tree renderer become this viewer's selection, which the
        // selection helpers and copy support read.
        setSelectionProvider(treeController.getRenderer().getSelectionProvider());

        // add view request when filtering
        registerFilterableControl(treeController.getControl(), new IncidentManagementTableFilter(), true);

    }

    /**
     * Sends the portlet filter text to both the default provider and the tree controller, so the
     * tree is filtered along with the base provider's state.
     */
    private final class IncidentManagementTableFilter extends DefaultFilterProvider {

        public void forceFilter() {
            // Re-applies whatever filter text the base provider currently holds, for example after
            // the tree has been rebuilt.
            applyFilter(getCurrentFilter());
        }

        @Override
        public void applyFilter(String filter) {
            super.applyFilter(filter);
            // The base provider is updated before the tree, so getCurrentFilter already returns
            // the new text when the tree filters.
            IncidentManagementViewer.this.treeController.applyFilter(filter);
        }

        @Override
        public void clearFilter() {
            super.clearFilter();
            IncidentManagementViewer.this.treeController.clearFilter();
        }
    }

    @Override
    public void extendToolbar(IToolBarManager toolBar) {
        // The Show...IncidentAction constructors call the structure builder, which createContent
        // assigns just before the tree controller; this guard keeps them from running before
        // createContent.
        if (this.treeController == null) {
            return;
        }

        // The three toggles start from the saved portlet config, so each restored session shows
        // the same incident states as before.
        IncidentManagementPortletConfig config = getPortletConfig();
        // incident status visibility
        ShowCreatedIncidentAction showCreatedIncidentAction = new ShowCreatedIncidentAction(config.isShowCreated());
        ShowInProgressIncidentAction showInProgressIncidentAction = new ShowInProgressIncidentAction(config.isShowInProgress());
        ShowConfirmedIncidentAction showConfirmedIncidentAction = new ShowConfirmedIncidentAction(config.isShowConfirmed());

        toolBar.add(showCreatedIncidentAction);
        toolBar.add(showInProgressIncidentAction);
        toolBar.add(showConfirmedIncidentAction);
    }

    /**
     * Toolbar toggle for showing incidents in the new state. The constructor copies the initial
     * state into the tree structure builder; run stores the choice in the portlet config and
     * re-activates the builder so the tree is rebuilt with it.
     */
    private class ShowCreatedIncidentAction extends AbstractAction {

        public ShowCreatedIncidentAction(boolean checked) {
            super("New", IAction.AS_CHECK_BOX);
            setId(getClass().getName());
            setToolTipText("New");
            setImage("incident_status_new.png");
            setChecked(checked);
            // Pushing the state into the builder here keeps the first tree build in step with the
            // toggle's checked state.
            incidentManagementTreestructureBuilder.setShowCreated(checked);
        }

        public void run() {
            if (incidentManagementTreestructureBuilder != null) {
                incidentManagementTreestructureBuilder.setShowCreated(isChecked());
                getPortletConfig().setShowCreated(isChecked());
                // Re-activating the same builder is how the tree picks up the changed visibility
                // flag; without this call the tree keeps showing the old set of incidents.
                treeController.activateTreeStructureBuilder(incidentManagementTreestructureBuilder);
            }
        }
    }

    /**
     * Same pattern as ShowCreatedIncidentAction, for incidents in progress.
     */
    private class ShowInProgressIncidentAction extends AbstractAction {

        public ShowInProgressIncidentAction(boolean checked) {
            super("In Progress", IAction.AS_CHECK_BOX);
            setId(getClass().getName());
            setToolTipText("In Progress");
            setImage("incident_status_in_progress.png");
            setChecked(checked);
            incidentManagementTreestructureBuilder.setShowInProgress(checked);
        }

        public void run() {
            if (incidentManagementTreestructureBuilder != null) {
                incidentManagementTreestructureBuilder.setShowInProgress(isChecked());
                getPortletConfig().setShowInProgress(isChecked());
                treeController.activateTreeStructureBuilder(incidentManagementTreestructureBuilder);
            }
        }
    }

    /**
     * Same pattern as ShowCreatedIncidentAction, for confirmed incidents.
     */
    private class ShowConfirmedIncidentAction extends AbstractAction {

        public ShowConfirmedIncidentAction(boolean checked) {
            super("Confirmed", IAction.AS_CHECK_BOX);
            setId(getClass().getName());
            setToolTipText("Confirmed");
            setImage("incident_status_confirmed.png");
            setChecked(checked);
            incidentManagementTreestructureBuilder.setShowConfirmed(checked);
        }

        public void run() {
            if (incidentManagementTreestructureBuilder != null) {
                incidentManagementTreestructureBuilder.setShowConfirmed(isChecked());
                getPortletConfig().setShowConfirmed(isChecked());
                treeController.activateTreeStructureBuilder(incidentManagementTreestructureBuilder);
            }
        }
    }

    // selection helper methods
    //////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    protected List<IncidentManagementRecord> getSelection() {
        // Records from the renderer's selection, in the renderer's order, whatever node type was
        // selected.
        return treeController.getRenderer().getSelectedItems();
    }

    protected IncidentManagementRecord getSelectedFirstItem() {
        return treeController.getRenderer().getSelectedFirstItem();
    }

    protected int getSelectionCount() {
        return treeController.getRenderer().getSelectionCount();
    }

    /**
     * Returns the first selected record only when the viewer's selected node is exactly of the
     * given class, compared with != on the class, so subclasses do not match. For example, with a
     * rule node selected, passing ProfileTreeNode.class yields null.
     */
    protected IncidentManagementRecord getSelectedFirstItem(Class<?> clazz) {
        TreeNodeInterface node = treeController.getViewer().getSelectedNode();
        if (node == null) {
            return null;
        }
        // The node type is taken from the viewer, while the record returned below comes from the
        // renderer's selection; both are assumed to describe the same selected item.
        if (node.getClass() != clazz) {
            return null;
        }

        return getSelectedFirstItem();
    }

    /**
     * Get all records in the selection for the specific class.
     */
    protected Collection<IncidentManagementRecord> getSelectedItems(Class<?> clazz) {
        List<IncidentManagementRecord> records = new ArrayList<IncidentManagementRecord>();

        Collection<TreeNodeInterface> nodes = treeController.getViewer().getSelectedNodes();
        if (nodes == null || nodes.isEmpty()) {
            return records;
        }

        for (TreeNodeInterface node : nodes) {
            // Uses the same exact class test as getSelectedFirstItem, so selecting two rules and
            // one incident returns only the two rule records.
            if (node == null || node.getClass() != clazz) {
                continue;
            }
            records.add((IncidentManagementRecord) node.getData());
        }

        return records;
    }

    /**
     * Incident records of the selected incident nodes only. Nodes with no data, or with data that
     * has no incident record, are skipped, so the result may be shorter than the selection.
     */
    protected List<IncidentRecord> getSelectedIncidentRecords() {
        List<IncidentRecord> records = new ArrayList<IncidentRecord>();

        Collection<TreeNodeInterface> selectedNodes = treeController.getViewer().getSelectedNodes();
        if (selectedNodes == null || selectedNodes.isEmpty()) {
            return records;
        }
        for (TreeNodeInterface node : selectedNodes) {
            if (node.getClass() != IncidentTreeNode.class) {
                continue;
            }

            IncidentManagementRecord incidentManagementRecord = (IncidentManagementRecord) node.getData();
            if (incidentManagementRecord == null || incidentManagementRecord.getIncidentRecord() == null) {
                continue;
            }
            records.add(incidentManagementRecord.getIncidentRecord());
        }

        return records;
    }

    /**
     * Collects incidents found anywhere below each selected node. A selected incident node adds
     * nothing itself, since only its children are inspected. The result is a plain list, not
     * deduplicated.
     */
    protected List<IncidentRecord> getIncidentRecordsForSelectedParents() {
        List<IncidentRecord> records = new ArrayList<IncidentRecord>();

        Collection<TreeNodeInterface> selectedNodes = treeController.getViewer().getSelectedNodes();
        if (selectedNodes == null || selectedNodes.isEmpty()) {
            return records;
        }
        for (TreeNodeInterface node : selectedNodes) {
            getIncidentRecordsForSelectedParent(node, records);
        }

        return records;
    }

    /**
     * Depth-first walk that appends to the caller's list. Incident nodes are treated as leaves and
     * every other child is searched further. For example, a selected profile with two rules
     * holding three and two incidents adds five records.
     */
    private void getIncidentRecordsForSelectedParent(TreeNodeInterface parent, List<IncidentRecord> list) {
        if (parent == null || parent.getChildrenCount() == 0) {
            return;
        }

        for (TreeNodeInterface child : parent.getChildren()) {
            if (child == null) {
                continue;
            }
            if (child.getClass() == IncidentTreeNode.class) {
                IncidentManagementRecord incidentManagementRecord = (IncidentManagementRecord) child.getData();
                if (incidentManagementRecord != null && incidentManagementRecord.getIncidentRecord() != null) {
                    list.add(incidentManagementRecord.getIncidentRecord());
                }
                // Incident nodes are not searched below, so any children they have are never
                // visited.
                continue;
            }
            // Nodes that are not incident nodes, such as rules under a profile, are searched
            // recursively.
            getIncidentRecordsForSelectedParent(child, list);
        }
    }

    // end helper methods
    //////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public void createContextMenus(ContextMenuFactory contextFactory) {
        // The menu is created before the null check, so an early return still leaves the factory's
        // menu in place, just with nothing attached to the tree.
        MenuManager menuManager = contextFactory.createContextMenu();
        if (treeController == null) {
            return;
        }

        // JFace empties the menu each time before it opens, so the listeners added below rebuild
        // every item for the current selection; items added outside a listener do not survive.
        menuManager.setRemoveAllWhenShown(true);

        menuManager.add(new Separator());

        // A first details action is built here so that, the first time the menu opens, the
        // listener has an old action id to replace.
        IncidentManagementRecord firstItem = treeController.getRenderer().getSelectedFirstItem();
        detailsAction = PortletsActivator.getActionService().createDetailsAction(getSummaryContentProvider(), firstItem, getTableConfiguration());
        menuManager.addMenuListener(new IMenuListener() {

            // Runs first among the listeners because it was added first, so details, the tree's
            // default actions and the drill-down lead the menu.
            public void menuAboutToShow(IMenuManager arg0) {
                IncidentManagementRecord firstItem = treeController.getRenderer().getSelectedFirstItem();
                AbstractAction oldDetailsAction = detailsAction;

                SummaryDetailsProvider<IncidentManagementRecord> detailsProvider = getSummaryContentProvider();
                detailsProvider.setViewer(summaryContentProviderViewer);
                detailsAction = PortletsActivator.getActionService().createDetailsAction(detailsProvider, firstItem, getTableConfiguration());

                // The new details action takes the old one's place, so the action in use always
                // matches the current first selected item.
                menuManager.replaceItem(oldDetailsAction.getId(), new ActionContributionItem(detailsAction));
                detailsAction.checkEnabledState(firstItem);
                menuManager.add(detailsAction);

                // Adds the tree viewer's default context actions to this menu.
                treeController.getViewer().addDefaultContextActions(menuManager);

                menuManager.add(new Separator());

                // drill down menu
                /////////////////////////////////////////////////////////////////////////////////////
                boolean isSingle = getSelectionCount() == 1;

                // The general drill-down appears only when exactly one item is selected and it is
                // an incident node; with two selected incidents, or a rule, it is left out.
                IncidentManagementRecord incidentManagementRecord = getSelectedFirstItem(IncidentTreeNode.class);
                if (isSingle && incidentManagementRecord != null) {
                    menuManager.add(drillDownMenu);
                    menuManager.add(new Separator());
                }
            }
        });
        // The actions must exist before addViewerContextMenus registers its listener, which adds
        // these fields to the menu.
        createActions();
        addViewerContextMenus(menuManager);
        addExcelExportContextMenu(menuManager);

        // Always true at this point because of the earlier return; attaching the menu to the tree
        // control is what makes it appear on right-click.
        if (treeController != null) {
            Control control = getControl();
            control.setMenu(menuManager.createContextMenu(control));
        }
    }

    /**
     * Contribute other contribution items here.
     * @param menuManager The menu to be contributed.
     */
    public void createContextMenu(MenuManager menuManager) {
    }

    /**
     * Requires createContent to have run; the tree controller is null before then.
     */
    protected Control getControl() {
        return this.treeController.getControl();
    }

    /**
     * Adds the listener that fills the type-specific part of the menu. The three lookups check one
     * selected node, so at most one of them is non-null, and that one picks which action group is
     * shown.
     */
    public void addViewerContextMenus(MenuManager menuManager) {
        menuManager.addMenuListener(new IMenuListener() {

            public void menuAboutToShow(IMenuManager manager) {
                IncidentManagementRecord profileRecord = getSelectedFirstItem(ProfileTreeNode.class);
                IncidentManagementRecord ruleRecord = getSelectedFirstItem(RuleTreeNode.class);
                IncidentManagementRecord incidentRecord = getSelectedFirstItem(IncidentTreeNode.class);

                boolean isSingle = getSelectionCount() == 1;

                // Profile is tested first, then rule, then incident; with none selected the call
                // below adds nothing.
                if (profileRecord != null) {
                    updateActionsForSelection(manager, ProfileTreeNode.class, profileRecord, isSingle, null);
                } else if (ruleRecord != null) {
                    updateActionsForSelection(manager, RuleTreeNode.class, ruleRecord, isSingle, null);
                } else if (incidentRecord != null) {
                    SessionReference recordedSRef = null;
                    // Only incident nodes can contribute a recorded session reference, which
                    // enables the "Drill Down to Session" submenu.
                    if (incidentRecord.getIncidentRecord() != null) {
                        recordedSRef = incidentRecord.getIncidentRecord().getRecordedSessionReference();
                    }

                    updateActionsForSelection(manager, IncidentTreeNode.class, incidentRecord, isSingle, recordedSRef);
                } else {
                    updateActionsForSelection(manager, null, null, isSingle, null);
                }
            }
        });
    }

    /**
     * Adds the actions for one node type to the menu, plus an optional drill-down into the
     * incident's recorded session, then refreshes every action's enabled state. The final
     * arguments are final because the anonymous drill-down menu reads them later, when the user
     * opens it.
     */
    private void updateActionsForSelection(IMenuManager manager, Class<?> clazz, final IncidentManagementRecord incidentRecord, final boolean isSingle, final SessionReference recordedSessionReference) {
        // A null class means no profile, rule or incident node is selected, and no items are
        // added.
        if (clazz == null) {
            return;
        }
        // The drill-down builds its paths and time frame from the recorded session rather than
        // from the live selection.
        if (recordedSessionReference != null) {

            AnalyticsDrillDownMenu drillDownSessionMenu = new AnalyticsDrillDownMenu((AbstractDataProvider) getDataProvider(), "Drill Down to Session") {

                @Override
                protected Collection<ExtendedPathIdentifier> getPathIdentifiers() {

                    if (incidentRecord != null && incidentRecord.getIncidentRecord() != null) {
                        return incidentRecord.getIncidentRecord().getExtendedPathIdentifiers();
                    }
                    return Collections.emptySet();
                }

                @Override
                protected Collection<?> getSelectedRecords() {
                    return IncidentManagementViewer.this.getSelection();
                }

                @Override
                protected LocationIndependentTimeframe getTimeFrameBySelection(Collection<?> selectedRecords) {
                    // get session information to estimate the timeframe
                    //
                    long startIime = -1;
                    long endTime = -1;
                    // The cast assumes the recorded session reference is a StoredSessionReference,
                    // since receiving metadata is done through that type.
                    StoredSessionReference sref = (StoredSessionReference) recordedSessionReference;

                    StoredSessionMetaData sinfo = null;
                    // The metadata is requested through the receiver and read back right after the
                    // request returns; when none arrives sinfo stays null and both times stay -1.
                    BlockingSessionMetaDataReceiver sessionInfoReceiver = new BlockingSessionMetaDataReceiver();
                    sref.receiveSessionMetaData(sessionInfoReceiver);
                    sinfo = sessionInfoReceiver.getReceivedSessionMetaData();

                    if (sinfo != null) {

                        // PurePath sessions give their data start and end times; other session
                        // types give their begin and end timestamps.
                        if (sinfo.getType() == SessionMetaDataInterface.StoredSessionType.purepath) {
                            PurePathSessionInfo ppInfo = (PurePathSessionInfo) sinfo;
                            startIime = ppInfo.getDataStartTime();
                            endTime = ppInfo.getDataEndTime();
                        } else {
                            startIime = sinfo.getBeginTimestamp();
                            endTime = sinfo.getEndTimestamp();
                        }

                        // fallbacks, use session times if still not valid (i.e. -1)
                        //
                        if (startIime < 0) {
                            // A negative time from the PurePath path, for example -1, falls back
                            // to the session's own begin or end timestamp.
                            startIime = sinfo.getBeginTimestamp();
                        }
                        if (endTime < 0) {
                            endTime = sinfo.getEndTimestamp();
                        }

                        // make sure, we have at least the defined minimum time span
                        //
                        if (endTime - startIime < DRILL_DOWN_MIN_TIMESPAN) {
                            // Pads both sides by half the shortfall. For example, a 60,000 ms span
                            // has diff 240,000, so 120,000 ms is added on each side, giving
                            // 300,000 ms.
                            long diff = DRILL_DOWN_MIN_TIMESPAN - (endTime - startIime);
                            startIime = startIime - (diff >> 1);
                            endTime = endTime + (diff >> 1);
                        }

                    }

                    // use the timestamps of the session if available
                    //
                    if (startIime > -1 && endTime > -1) {
                        // Otherwise the incident selection time frame is used. If both times were
                        // still -1, the padding moves start to -150,001 and end to 149,999, so
                        // start fails this test and that fallback applies.
                        return new CustomTimeframe(startIime, endTime);
                    } else {
                        // use the default selection
                        //
                        return IncidentManagementViewer.this.getTimeFrame(selectedRecords);
                    }
                }

                @Override
                protected SessionReference getDataProviderSessionReference() {
                    // The drill-down runs against the recorded session instead of the data
                    // provider's session.
                    return recordedSessionReference;
                }
            };

            manager.add(new Separator());
            manager.add(drillDownSessionMenu);

        }
        manager.add(new Separator());
        // Profiles offer only rule creation; rules and incidents share one shared delete action,
        // whose text differs by type.
        if (clazz == ProfileTreeNode.class) {
            manager.add(createIncidentRuleAction);
        } else {
            // The shared delete action has its enabled state checked against this viewer, which is
            // Deletable, and is then wrapped so it also requires ManageIncident.
            AbstractAction deleteAction = PortletsActivator.getActionService().getDeleteAction();
            deleteAction.checkEnabledState(this);
            SecureAction wrappedDeleteAction = SecurityUtils.makeSecure(deleteAction, getDataProvider(), new Permission[] { Permission.ManageIncident });

            if (clazz == RuleTreeNode.class) {
                // own status
                boolean isServerRule = false;
                boolean active = false;
                // Both flags stay false when the rule configuration object is missing; the rule is
                // then treated as editable and inactive.
                if (incidentRecord != null && incidentRecord.getRuleConfigReference().getDataObjectReadOnly() != null) {
                    // A rule whose reference equals the empty rule configuration reference counts
                    // as a server rule, and edit, delete and activation are disabled for it.
                    isServerRule = RuleConfigReference.EMPTY_RULECONFIGREFERENCE.equals(incidentRecord.getRuleConfigReference());
                    active = incidentRecord.getRuleConfigReference().getDataObjectReadOnly().isActive();
                }

                editIncidentRuleAction.setEnabled(!isServerRule);
                manager.add(editIncidentRuleAction);

                // In JFace, text after the tab is shown as the key hint, so the item reads "Delete
                // Incident Rule" with "Delete" beside it.
                wrappedDeleteAction.setText("Delete Incident Rule\tDelete");
                wrappedDeleteAction.setEnabled(!isServerRule);
                manager.add(wrappedDeleteAction);

                enableDisableIncidentRuleAction.setChecked(active);
                enableDisableIncidentRuleAction.setEnabled(!isServerRule);

                manager.add(enableDisableIncidentRuleAction);

                // incidents status
                manager.add(new Separator());
                // The "All" actions act on every incident beneath the selected rules.
                manager.add(confirmAllIncidentsAction);
                manager.add(progressAllIncidentsAction);
                manager.add(deleteAllIncidentsAction);
            } else if (clazz == IncidentTreeNode.class) {
                // own status
                manager.add(confirmIncidentAction);
                manager.add(progressIncidentAction);

                // Incident nodes get their own status actions and delete, but no rule editing.
                wrappedDeleteAction.setText("Delete Incident\tDelete");
                manager.add(wrappedDeleteAction);
            }

        }
        manager.add(new Separator());

        // All eight actions are refreshed, including ones not added for this node type, so each
        // keeps a current state against the selection.
        createIncidentRuleAction.checkEnabledState();
        editIncidentRuleAction.checkEnabledState();
        enableDisableIncidentRuleAction.checkEnabledState();
        confirmAllIncidentsAction.checkEnabledState();
        progressAllIncidentsAction.checkEnabledState();
        deleteAllIncidentsAction.checkEnabledState();

        confirmIncidentAction.checkEnabledState();
        progressIncidentAction.checkEnabledState();
    }

    /**
     * Adds a listener that puts the shared copy action at the end of the menu, because this
     * listener is registered after the others.
     */
    public void addExcelExportContextMenu(MenuManager menuManager) {
        final AbstractAction copyAction = PortletsActivator.getActionService().getCopyAction();
        menuManager.addMenuListener(new IMenuListener() {

            public void menuAboutToShow(IMenuManager arg0) {
                arg0.add(new Separator());
                arg0.add(copyAction);
                arg0.add(new Separator());
                // Checked against this viewer, so the copy action follows isCopyOptionEnabled.
                copyAction.checkEnabledState(IncidentManagementViewer.this);
            }
        });
    }

    @Override
    public boolean isCopyOptionEnabled() {
        // Copying is possible only once the tree exists and at least one row is selected.
        return treeController != null && treeController.getViewer().getSelectionCount() > 0;
    }

    @Override
    public void provideCopyDataSet(ClipboardFeeder clipboardFeeder) {
        final TextTransfer textTransfer = TextTransfer.getInstance();
        final XMLSpreadsheetTransfer xmlTransfer = XMLSpreadsheetTransfer.getInstance();
        final String text = treeController.getRenderer().getCopyData();
        final String excelXML = XMLSpreadSheetHelper.createXMLSpreadSheet(treeController.getRenderer());
        // The two arrays are paired by index: plain text goes out with the text transfer and the
        // spreadsheet XML with the spreadsheet transfer, so either kind of target can paste the
        // rows.
        clipboardFeeder.sendToClipboard(new String[] { text, excelXML }, new Transfer[] { textTransfer, xmlTransfer });
    }

    @Override
    public Transfer[] getSupportedCopyTransfers() {
        final TextTransfer textTransfer = TextTransfer.getInstance();
        return new Transfer[] { textTransfer };
    }

    public String[] getCustomizePageNames() {
        return new String[] { CUSTOMIZE_TITLE_TABLES };
    }

    @Override
    public Composite createCustomizeControls(final String pageName, final Composite parent, IncidentManagementPortletConfig config, final ContextHelpAreaComponent contextHelp) {
        // Only the "Columns" page is built; it edits the table configuration of the config passed
        // in.
        if (pageName.equals(CUSTOMIZE_TITLE_TABLES)) {
            TableConfiguration<IncidentManagementRecord> tableConfiguration = config.getDataModelConfig().getTableConfiguration();
            TableConfigurationComponent tableConfigurationComponent = new TableConfigurationComponent(tableConfiguration, contextHelp);
            return tableConfigurationComponent.createControl(parent);
        }
        // Any other page name produces no control.
        return null;
    }

    @SuppressWarnings("unchecked")
    protected void dataModelChanged() {
        // Data changes can arrive before createContent or after disposal; both cases are ignored.
        if (treeController == null || treeController.isDisposed()) {
            return;
        }

        TreeComponentInterface<IncidentManagementRecord> treeComponent = treeController.getRenderer();

        // sync with the table configuration
        treeComponent.syncWithTableConfiguration(getTableConfiguration());

        // set data model
        List<IncidentManagementRecord> data = getDataProvider().getDataModel().getData();
        // Replaces the tree's source with the provider's current list, as createContent does at
        // start.
        treeController.setSourceModel(data);

        // update the status line with the correct count of rows
        if (treeController.getRenderer().isVisible() && !treeController.getRenderer().isDisposed()) {
            // The status line shows the total and selected row counts, but only while the tree is
            // visible and not disposed.
            ClientUtils.setStatusLineMessageRowCount(treeController.getViewer().getItemCount(), treeController.getViewer().getSelectionCount());
        }
    }

    /**
     * Does nothing before the tree exists.
     */
    public void applyTheme(AbstractTheme theme) {
        if (treeController != null) {
            theme.applyTo(treeController.getControl());
        }
    }

    @Override
    public void dispose() {
        super.dispose();
        // Removes the change listener added in createContent, so later table configuration
        // restores no longer post updates to this viewer's tree.
        getTableConfiguration().removeStatefulObjectChangeListener(this.tableConfigChangeListener);
    }

    protected TableConfiguration<IncidentManagementRecord> getTableConfiguration() {
        // Read from the data provider each time, so every caller sees the provider's current
        // configuration object.
        return getDataProvider().getDataModelConfig().getTableConfiguration();
    }

    /**
     * Config changes are ignored here; the toolbar toggles apply their own changes directly to the
     * tree.
     */
    protected void configChanged(PropertyChangeEvent event) {
        // do not react on changes
    }

    /**
     * Does nothing before the tree exists.
     */
    public void setFocus() {
        if (treeController != null) {
            treeController.getViewer().setFocus();
        }
    }

    // drill down helper methods
    //////////////////////////////////////////////////////////////////////////////
    @Override
    public Collection<ExtendedPathIdentifier> getSelectedPathIdentifiers() {
        // Gathers the path identifiers of incidents under selected rules and profiles and of
        // directly selected incidents; the HashSet merges identifiers that both sources share.
        Set<ExtendedPathIdentifier> extendedPathIdentifiers = new HashSet<ExtendedPathIdentifier>();

        // Incidents with no identifiers, or an empty set of them, are skipped.
        for (IncidentRecord incident : getIncidentRecordsForSelectedParents()) {
            if (incident.getExtendedPathIdentifiers() == null || incident.getExtendedPathIdentifiers().isEmpty()) {
                continue;
            }
            extendedPathIdentifiers.addAll(incident.getExtendedPathIdentifiers());
        }

        for (IncidentRecord incident : getSelectedIncidentRecords()) {
            if (incident.getExtendedPathIdentifiers() == null || incident.getExtendedPathIdentifiers().isEmpty()) {
                continue;
            }
            extendedPathIdentifiers.addAll(incident.getExtendedPathIdentifiers());
        }

        return extendedPathIdentifiers;
    }

    @Override
    protected LocationIndependentTimeframe getTimeFrame(Collection<?> selectedRecords) {
        // Uses the same two incident sources as getSelectedPathIdentifiers; the set keeps an
        // incident found both ways from being counted twice.
        Set<IncidentRecord> incidents = new HashSet<IncidentRecord>();

        incidents.addAll(getIncidentRecordsForSelectedParents());
        incidents.addAll(getSelectedIncidentRecords());

        // With no incidents selected or beneath the selection there is no time frame, and null is
        // returned.
        if (incidents.isEmpty()) {
            return null;
        }

        // The earliest start among the incidents becomes the frame start.
        long minStartTime = Long.MAX_VALUE;
        // Starts at 0 so incidents with an end of -1 leave it unchanged.
        long maxEndTime = 0l;  // end timestamp could be set to -1

        for (IncidentRecord incident : incidents) {
            long start = incident.getStartTime();
            long end = incident.getEndTime();

            // the end timestamp is -1 for incidents without an end
            if (-1 != end) {
                // Only incidents that have an end take part, so a mix of open and closed incidents
                // ends at the latest closing time.
                maxEndTime = Math.max(maxEndTime, end);
            }
            minStartTime = Math.min(minStartTime, start);
        }

        // if maxEnd value is still zero we make sure, that timeframe will be min. 5 min long
        if (maxEndTime == 0l) {
            // When every incident is still open, the frame runs 300,000 ms from the earliest
            // start; for example, a start of 1,000,000 gives an end of 1,300,000.
            maxEndTime = minStartTime + DRILL_DOWN_MIN_TIMESPAN;
        }

        // Short frames are widened around their center. For example, start 1,000,000 and end
        // 1,060,000 give diff 240,000, so the frame becomes 880,000 to 1,180,000.
        if (maxEndTime - minStartTime < DRILL_DOWN_MIN_TIMESPAN) {
            long diff = DRILL_DOWN_MIN_TIMESPAN - (maxEndTime - minStartTime);
            minStartTime = minStartTime - (diff >> 1);
            maxEndTime = maxEndTime + (diff >> 1);
        }

        return new CustomTimeframe(minStartTime, maxEndTime);
    }

    // SDK
    //////////////////////////////////////////////////////////////////////////////
    public void delete(Object objectToDelete) {
        // A selected rule node takes priority, and every selected rule record is deleted.
        // Otherwise a selected incident node deletes the selected incidents, passing false where
        // "Delete All Incidents" passes true.
        if (getSelectedFirstItem(RuleTreeNode.class) != null) {
            Collection<IncidentManagementRecord> ruleRecords = getSelectedItems(RuleTreeNode.class);
            getDataProvider().deleteIncidentRules(ruleRecords);
        } else if (getSelectedFirstItem(IncidentTreeNode.class) != null) {
            getDataProvider().deleteIncidents(getSelectedIncidentRecords(), false);
        }
    }

    public String getDeleteMessage(Object objectToDelete) {
        // The fragment names what the selection holds; "<unknown>" remains when neither a rule nor
        // an incident node is selected.
        String msg = "<unknown>";
        if (getSelectedFirstItem(RuleTreeNode.class) != null) {
            msg = "the selected Incident Rule(s)";
        } else if (getSelectedFirstItem(IncidentTreeNode.class) != null) {
            msg = "the selected Incident(s)";
        }
        return msg;
    }

    public Permission[] getDeletePermissions(Object objectToDelete) {
        // The same single permission applies whatever is selected.
        return new Permission[] { Permission.ManageIncident };
    }

    public Object getObjectToDelete(DeleteEvent deleteEvent) {
        // Returns Boolean true as a non-null marker when a rule or incident node is selected, and
        // null otherwise; delete() reads the selection itself and ignores the object passed in.
        if (getSelectedFirstItem(RuleTreeNode.class) != null || getSelectedFirstItem(IncidentTreeNode.class) != null) {
            return true;
        }
        return null;
    }
}
