/*
 * Shows the cockpit as a two-column tree table and builds a right-click menu on each opening. The
 * menu entries depend on the exact class of the first selected node, on whether the portlet is a
 * read-only viewer, and on how many nodes are selected. Almost every action reads the current tree
 * selection and passes the matching node or session reference to the data provider, which carries
 * out the operation. The viewer keeps no model state of its own beyond the tree, the label
 * provider and the action objects. createContent must run before createContextMenu and the copy,
 * paste, delete and agent-selection callbacks, because they all use the tree and the actions it
 * sets up. Filter configuration changes and data model changes both end in a tree refresh.
 */
package com.dynatrace.diagnostics.portlets.cockpit;

import com.dynatrace.diagnostics.global.AgentSelectionCallbackInterface;
import com.dynatrace.diagnostics.global.AgentSelectionProviderInterface;
import com.dynatrace.diagnostics.portlets.PortletsActivator;
import com.dynatrace.diagnostics.portlets.details.CockpitSummaryDetailsProvider;
import com.dynatrace.diagnostics.portlets.internal.InternalDataProvider;
import com.dynatrace.diagnostics.portlets.realtime.global.actions.HotSensorPlacementAction;
import com.dynatrace.diagnostics.sdk.core.Deletable;
import com.dynatrace.diagnostics.sdk.dashboard.AbstractPortletViewer;
import com.dynatrace.diagnostics.sdk.dashboard.AbstractSourceReference;
import com.dynatrace.diagnostics.sdk.dashboard.LocalSourceReference;
import com.dynatrace.diagnostics.sdk.dashboard.PortletInterface;
import com.dynatrace.diagnostics.sdk.dashboard.ViewerControllerInterface;
import com.dynatrace.diagnostics.sdk.dashboard.copypaste.ClipboardAccessor;
import com.dynatrace.diagnostics.sdk.dashboard.copypaste.ClipboardFeeder;
import com.dynatrace.diagnostics.sdk.dashboard.copypaste.PasteSupportingInterface;
import com.dynatrace.diagnostics.sdk.dashboard.internal.FontDescriptor;
import com.dynatrace.diagnostics.sdk.events.DeleteEvent;
import com.dynatrace.diagnostics.sdk.resources.colors.ColorManager;
import com.dynatrace.diagnostics.sdk.resources.images.ImageManager;
import com.dynatrace.diagnostics.sdk.security.Permission;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.sdk.sessions.StoredSessionReference;
import com.dynatrace.diagnostics.sdk.ui.actions.AbstractAction;
import com.dynatrace.diagnostics.sdk.ui.components.ContextHelpAreaComponent;
import com.dynatrace.diagnostics.sdk.ui.components.details.SummaryDetailsProvider;
import com.dynatrace.diagnostics.sdk.ui.components.details.SummaryTooltip;
import com.dynatrace.diagnostics.sdk.ui.components.tree.DefaultTreeLabelProvider;
import com.dynatrace.diagnostics.sdk.ui.components.tree.TreeComponentInterface;
import com.dynatrace.diagnostics.sdk.ui.components.tree.TreeNodeInterface;
import com.dynatrace.diagnostics.sdk.ui.components.tree.TreeNodeStateAdapter;
import com.dynatrace.diagnostics.sdk.ui.components.tree.TreeTableComponent;
import com.dynatrace.diagnostics.sdk.ui.theme.AbstractTheme;
import com.dynatrace.diagnostics.sdk.ui.utils.SecureAction;
import com.dynatrace.diagnostics.sdk.ui.utils.SecurityUtils;
import com.dynatrace.diagnostics.sdk.ui.utils.SystemSecureAction;
import com.dynatrace.diagnostics.sdk.ui.utils.TextUtils;
import com.dynatrace.diagnostics.util.ui.RgbColor;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.HelpEvent;
import org.eclipse.swt.events.HelpListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;

/**
 * One object serves as portlet viewer, delete target, copy and paste source, and agent-selection
 * provider. Every interface method below works from the same tree selection.
 */
public class CockpitNewViewer extends AbstractPortletViewer<CockpitPortletConfig, CockpitNewDataProvider>
		implements Deletable, PasteSupportingInterface, AgentSelectionProviderInterface
{
	
	/**
	 * The stored and offline category menus each use their own instance of this class. run passes
	 * the tree's selected node to the provider, cast to the cockpit node type without a check.
	 */
	private class OpenSessionsOverviewAction extends AbstractAction {

		public OpenSessionsOverviewAction() {
			super("Open Session Browser");
			setImage("session_browser.gif");
			setDescription("Show Sessions");
		}

		@Override
		public void run() {
			getDataProvider().openSessionsOverview(
					(CockpitNewTreeNodeInterface) tree.getSelectedNode());
		}

		@Override
		public void checkEnabledState() {
			// Enabled only when exactly one node is selected. With zero or several nodes it stays
			// disabled even though the menu still lists it.
			setEnabled(tree.getSelectionCount() == 1);
		}

	}
	
	/**
	 * Null until createContent runs. Every selection helper, listener and interface method below
	 * uses it, so none of them may be called before then.
	 */
	private TreeComponentInterface<CockpitNewTreeNodeInterface> tree = null;

	/**
	 * detailsAction is rebuilt every time the menu opens. The other actions are created once in
	 * initContextActions and reused, so their text and enabled state carry over from the previous
	 * opening unless the menu code sets them again.
	 */
	private AbstractAction detailsAction;
	private AbstractAction preferencesAction;
	private AbstractAction copyAction;
	private AbstractAction deleteAction;
	private AbstractAction pasteAction;
	
	private AbstractAction openIncidentsStatusOverviewAction;
	private AbstractAction openOnlineSessionsOverviewAction;
	private AbstractAction openOfflineSessionsOverviewAction;
	private AbstractAction openBtmConfigurationAction;
	private AbstractAction openSystemOverviewAction;
	private AbstractAction openDiagnosticsViewAction;
	private AbstractAction openDiagnosticsViewInNewDashboardAction;
	private AbstractAction manageConfigurationsAction;
	private AbstractAction importOfflineSessionAction;
	private AbstractAction addBtmConfigurationAction;
	/**
	 * Each SystemSecureAction field supplies session references through getSessionReferences as
	 * well as its permission list. The SecureAction fields are built by SecurityUtils.makeSecure
	 * from a permission list only.
	 */
	private SystemSecureAction exportSystemProfileAction;
	
	private SystemSecureAction addAgentGroupAction;
	private SystemSecureAction startRecordingAction;
	private SystemSecureAction stopRecordingAction;
	private SystemSecureAction storeSessionAction;
	private SystemSecureAction clearSessionAction;
	private SystemSecureAction exportSessionAction;

	private SystemSecureAction enableDisableSystemProfileAction;

	private SystemSecureAction hotSensorPlacementAction;

	private SecureAction createSystemProfileAction;
	private SecureAction importSystemProfileAction;
	
	private SecureAction downloadSessionAction;
	private SecureAction exportStoredSessionAction;
	private SecureAction renameStoredSessionAction;
	private SecureAction renameSystemProfileAction;
	private SecureAction reAnalyzeSessionAction;
	private SecureAction exportStoredSessionSystemProfileAction;
	private SecureAction shutdownServerAction;
	private SecureAction restartServerAction;
	private SecureAction searchPurePathAction;

	/**
	 * Created in createContent and handed to the tree. It looks up fonts and colours through the
	 * provider's data model config, which applyTheme changes before it refreshes the tree.
	 */
	private CockpitLabelProvider treeLabelProvider;

	public CockpitNewViewer(PortletInterface portlet,
			ViewerControllerInterface controller) {
		super(portlet, controller);
	}

	@Override
	@SuppressWarnings("unchecked")
	public void createContent(Composite parent) {
		// A help request opens the manual entry keyed by this portlet's config type id.
		parent.addHelpListener(new HelpListener() {
			@Override
			public void helpRequested(HelpEvent e) {
				PortletsActivator
						.getActionService()
						.getShowManualAction(
								getPortlet().getConfig().getType().getId())
						.run();
			}
		});
		
		// A grid layout with zero margins, filling both directions, so the tree reaches the edges
		// of the portlet area.
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout gridLayout = new GridLayout();
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		composite.setLayout(gridLayout);
		composite.setLayoutData(new GridData(GridData.FILL_BOTH));

		
		treeLabelProvider = new CockpitLabelProvider();
		// Creates a TreeTableComponent with 2 columns. The unchecked cast narrows its node type to
		// cockpit nodes, and the later casts of selected nodes rely on that.
		tree = (TreeComponentInterface<CockpitNewTreeNodeInterface>) new TreeTableComponent(
				composite, 2, treeLabelProvider);
		tree.addDoubleClickListener(new IDoubleClickListener() {
			public void doubleClick(DoubleClickEvent event) {
				CockpitNewTreeNodeInterface node = (CockpitNewTreeNodeInterface) tree.getSelectedNode();
				// The provider handles the double click first. An expandable node toggles its
				// expanded state only when the provider reports the click as unhandled, so a
				// handled double click neither expands nor collapses the node.
				if (node != null) {
					boolean handled = getDataProvider().handleDoubleClick(node,
							false, isViewer());
					if (!handled && node.isExpandable()) {
						tree.setExpandedState(node, !node.isExpanded());
					}
				}
			}
		});
		
		tree.addTreeNodeStateListener(new TreeNodeStateAdapter()
		{
			@Override
			public void treeNodeCollapsed(TreeNodeInterface node)
			{
				CockpitNewTreeNodeInterface cockpitNewTreeNode = (CockpitNewTreeNodeInterface) node;
				// Only session reference nodes react. Collapsing one tells the provider to clear
				// that session's content, then refreshes the tree so the display matches the
				// model.
				if (!(cockpitNewTreeNode instanceof SessionReferenceTreeNode ))
				{
					return;
				}
				
				getDataProvider().clearSessionContent(((SessionReferenceTreeNode) cockpitNewTreeNode).getSessionReference());
				tree.refresh();
			}
			
			@Override
			public void treeNodeExpanded(TreeNodeInterface node)
			{
				CockpitNewTreeNodeInterface cockpitNewTreeNode = (CockpitNewTreeNodeInterface) node;
				if (!(cockpitNewTreeNode instanceof SessionReferenceTreeNode ))
				{
					return;
				}
				
				// Expanding a session node only requests its content. No refresh follows here; the
				// tree refreshes when dataModelChanged is called.
				getDataProvider().requestSessionContent(((SessionReferenceTreeNode) cockpitNewTreeNode).getSessionReference());
			}
		});

		// Turns off both the grid lines and the header row.
		tree.setLinesAndHeaderVisible(false, false);
		
		// update model with current filter config
		getDataModel().notifyFilterChanged(
				getPortletConfig().getCockpitFilterConfig()
						.isHideDeactivatedSystemProfiles(),
				getPortletConfig().getCockpitFilterConfig().isHideSelection(),
				getPortletConfig().getCockpitFilterConfig()
						.getSessionReferences());

		// The saved filter was pushed into the model just above, so the first rendering from the
		// root already honours it.
		tree.setInput(getRootNode());
		tree.refresh();

		// This details provider feeds the hover tooltip here. The Details menu entry casts the
		// same provider again each time the menu opens.
		SummaryDetailsProvider<CockpitNewTreeNodeInterface> detailsProvider = getSummaryContentProvider();
		detailsProvider.setViewer(this);
		SummaryTooltip.setTooltip(tree, null, detailsProvider);

		// Builds the reusable menu actions. createContextMenu reads these fields, so this call
		// must finish before the first menu opens.
		initContextActions();

		// Registers the tree's own selection provider through the base class.
		setSelectionProvider(tree.getSelectionProvider());
	}

	/**
	 * Shorthand for the provider's data model, used for filter updates and for the customize
	 * page's session list.
	 */
	private CockpitNewDataModel getDataModel() {
		return getDataProvider().getDataModel();
	}

	/**
	 * Creates each action once. Many run methods check the first selected node, and they do
	 * nothing when that node is null or not of the expected class.
	 */
	private void initContextActions() {
		preferencesAction = new AbstractAction("Preferences...") {

			@Override
			public void run() {
				CockpitNewTreeNodeInterface selectedCockpitNode = getSelectedCockpitNode();
				if (selectedCockpitNode != null) {
					getDataProvider().editPreferences(selectedCockpitNode,
							isViewer());
				}
			}

			@Override
			public void checkEnabledState() {
				// Same single-selection rule as the session browser action. The label is assigned
				// by the menu code, not here.
				setEnabled(tree.getSelectionCount() == 1);
			}
		};
		preferencesAction.setImageDescriptor(ImageManager.instance()
				.getImageDescriptor("preferences.gif"));

		// makeSecure wraps the plain action together with the data provider and the required
		// permissions. The returned wrapper is stored and shown in the menu, not the inner action.
		createSystemProfileAction = SecurityUtils.makeSecure(new AbstractAction("Create System Profile...") {

			@Override
			public void run() {
				getDataProvider().createSystemProfile();
			}

		}, getDataProvider(), new Permission[] { Permission.CreateApplicationConfig });
		
		importSystemProfileAction = SecurityUtils.makeSecure(new AbstractAction("Import System Profile...") {

			@Override
			public void run() {
				getDataProvider().importSystemProfile();
			}

		}, getDataProvider(), new Permission[] { Permission.CreateApplicationConfig });
		
		shutdownServerAction = SecurityUtils.makeSecure(new AbstractAction("Shutdown Server"){

			@Override
			public void run() {
				// The flag passed to shutdownServer is the only difference between the two server
				// actions: false here for shutdown, true in the restart action below.
				getDataProvider().shutdownServer(false);
			}
			
		}, getDataProvider(), new Permission[] { Permission.ShutdownRestartServer });
		
		restartServerAction = SecurityUtils.makeSecure(new AbstractAction("Restart Server"){
	
			@Override
			public void run() {
				getDataProvider().shutdownServer(true);
			}
			
		}, getDataProvider(), new Permission[] { Permission.ShutdownRestartServer });
		
		searchPurePathAction = SecurityUtils.makeSecure(new AbstractAction("Search PurePath..."){
			@Override
			public void run() {
				getDataProvider().searchPurePath();
			}
		}, getDataProvider(), new Permission[] { Permission.SearchPurePaths });
		// Searching needs the SearchPurePaths permission. The live, stored and offline category
		// menus all list this action.
		searchPurePathAction.setImage("find.gif");

		// Two separate instances of one class: the first for the Stored category menu, the second
		// for the Offline one.
		openOnlineSessionsOverviewAction = new OpenSessionsOverviewAction();
		openOfflineSessionsOverviewAction = new OpenSessionsOverviewAction();

		// Runs the same openDiagnosticsView call as the Open action, with the selected node and
		// false as the new-dashboard flag. It is enabled only for a single selection.
		openIncidentsStatusOverviewAction = new AbstractAction(
				"Open Incidents") {
			@Override
			public void run() {
				getDataProvider().openDiagnosticsView(
						(CockpitNewTreeNodeInterface) tree.getSelectedNode(),
						false);
			}

			@Override
			public void checkEnabledState() {
				setEnabled(tree.getSelectionCount() == 1);
			}
		};
		openIncidentsStatusOverviewAction.setImage("incident.png");

		
		// Acts only when the node's class is exactly AgentGroupsTreeNode, so subclasses do not
		// qualify. Its session references come from getSelectedLiveSessionsArray(true), which
		// climbs from the selected node to its nearest live session ancestor, because the agent
		// groups node is not a live session itself.
		addAgentGroupAction = new SystemSecureAction(getDataProvider(), new Permission[] { Permission.WriteApplicationConfig }) {
			
			@Override
			public void privateRun() {
				CockpitNewTreeNodeInterface selectedCockpitNode = getSelectedCockpitNode();
				if (selectedCockpitNode != null
						&& selectedCockpitNode.getClass() == AgentGroupsTreeNode.class) {
					CockpitNewViewer.this.getDataProvider().addAgentGroup(
							(AgentGroupsTreeNode) selectedCockpitNode);
				}
			}

			@Override
			protected SessionReference[] getSessionReferences() {
				return getSelectedLiveSessionsArray(true);
			}
		};
		addAgentGroupAction.setText("Add Agent Group...");
		addAgentGroupAction.setImage("addagents.gif");
		
		// Paste, copy and delete are shared actions from the action service. When the menu opens
		// they are asked about this viewer through checkEnabledState(this).
		pasteAction = PortletsActivator.getActionService()
		.getPasteAction();
		
		copyAction = PortletsActivator.getActionService()
		.getCopyAction();
		
		deleteAction = PortletsActivator.getActionService()
				.getDeleteAction();
		
		// Acts only on a node whose class is exactly BusinessTransactionTreeNode.
		openBtmConfigurationAction = new AbstractAction("Edit Business Transaction...") {

			@Override
			public void run() {
				CockpitNewTreeNodeInterface selectedCockpitNode = getSelectedCockpitNode();
				if (selectedCockpitNode != null
						&& selectedCockpitNode.getClass() == BusinessTransactionTreeNode.class) {
					getDataProvider().editTransaction((BusinessTransactionTreeNode) selectedCockpitNode);
				}
			}

		};
		
		openSystemOverviewAction = new AbstractAction("Open System Overview") {

			@Override
			public void run() {
				CockpitNewTreeNodeInterface selectedCockpitNode = getSelectedCockpitNode();
				// Accepts any SessionReferenceTreeNode. The menu offers this action for both live
				// and stored session nodes.
				if (selectedCockpitNode != null && selectedCockpitNode instanceof SessionReferenceTreeNode) {
					getDataProvider().openSystemOverview((SessionReferenceTreeNode) selectedCockpitNode);
				}
			}

		};
		openSystemOverviewAction.setImage("rule.gif");
		
		// Open and Open in new Dashboard differ only in the boolean passed to openDiagnosticsView.
		// Both act only when the node is an instance of DiagnosticsTreeNode or StatusTreeNode.
		openDiagnosticsViewAction = new AbstractAction("Open") {

			@Override
			public void run() {
				CockpitNewTreeNodeInterface selectedCockpitNode = getSelectedCockpitNode();
				if (selectedCockpitNode != null && (
						selectedCockpitNode instanceof DiagnosticsTreeNode ||
						selectedCockpitNode instanceof StatusTreeNode )) {
					getDataProvider().openDiagnosticsView(selectedCockpitNode,
							false);
				}
			}

		};
		
		openDiagnosticsViewInNewDashboardAction = new AbstractAction(
				"Open in new Dashboard") {

					@Override
					public void run() {
						CockpitNewTreeNodeInterface selectedCockpitNode = getSelectedCockpitNode();
						if (selectedCockpitNode != null
								&& (selectedCockpitNode instanceof DiagnosticsTreeNode || 
										selectedCockpitNode instanceof StatusTreeNode)) {
							getDataProvider()
									.openDiagnosticsView(selectedCockpitNode,
											true);
						}
					}

				};
		
		// Opens the preferences editor for a live session node, so "Manage Configurations" and
		// Preferences reach the same provider call.
		manageConfigurationsAction = new AbstractAction("Manage Configurations...") {

			@Override
			public void run() {
				CockpitNewTreeNodeInterface selectedCockpitNode = getSelectedCockpitNode();
				if (selectedCockpitNode != null
						&& selectedCockpitNode instanceof LiveSessionTreeNode) {
					getDataProvider().editPreferences(selectedCockpitNode, isViewer());
				}
			}

		};
		
		// Passes any non-null first node to addTransaction. The menu lists it only for the
		// business transactions container node.
		addBtmConfigurationAction = new AbstractAction("New Business Transaction...") {

			@Override
			public void run() {
				CockpitNewTreeNodeInterface selectedCockpitNode = getSelectedCockpitNode();
				if (selectedCockpitNode != null) {
					getDataProvider().addTransaction(selectedCockpitNode);
				}
			}

		};
		
		// Exact class check on LiveSessionTreeNode. The action starts disabled;
		// createSessionStorageMenu later sets its state from the node's recording flag. The
		// ampersand in the text marks the mnemonic letter in the menu label.
		startRecordingAction = new SystemSecureAction(getDataProvider(), new Permission[] { Permission.SessionRecording }) {
			
			@Override
			public void privateRun() {
				CockpitNewTreeNodeInterface selectedCockpitNode = getSelectedCockpitNode();
				if (selectedCockpitNode != null
						&& selectedCockpitNode.getClass() == LiveSessionTreeNode.class) {
					LiveSessionTreeNode liveSessionTreeNode = (LiveSessionTreeNode) selectedCockpitNode;
					CockpitNewViewer.this.getDataProvider().startRecording(
							liveSessionTreeNode.getSessionReference());
				}
			}

			@Override
			protected SessionReference[] getSessionReferences() {
				return getSelectedLiveSessionsArray();
			}
		};
		startRecordingAction.setText("&Start Recording...");
		startRecordingAction.setToolTipText("Start Session Recording");
		startRecordingAction.setImage("startrecord.gif");
		startRecordingAction.setDisabledImage("startrecord_d.gif");
		startRecordingAction.setEnabled(false);
		
		// Mirror of the start action with the same permission and scope. Only the provider call
		// and the labels differ.
		stopRecordingAction = new SystemSecureAction(getDataProvider(), new Permission[] { Permission.SessionRecording }) {
			
			@Override
			public void privateRun() {
				CockpitNewTreeNodeInterface selectedCockpitNode = getSelectedCockpitNode();
				if (selectedCockpitNode != null
						&& selectedCockpitNode.getClass() == LiveSessionTreeNode.class) {
					LiveSessionTreeNode liveSessionTreeNode = (LiveSessionTreeNode) selectedCockpitNode;
					CockpitNewViewer.this.getDataProvider().stopRecording(
							liveSessionTreeNode.getSessionReference());
				}
			}

			@Override
			protected SessionReference[] getSessionReferences() {
				return getSelectedLiveSessionsArray();
			}
		};
		stopRecordingAction.setText("Sto&p Recording");
		stopRecordingAction.setToolTipText("Stop Session Recording");
		stopRecordingAction.setImage("stoprecord.gif");
		stopRecordingAction.setDisabledImage("stoprecord_d.gif");
		stopRecordingAction.setEnabled(false);
		
		// Stores only the first selected live session, which is why the storage submenu enables it
		// for a single selection only.
		storeSessionAction = new SystemSecureAction(getDataProvider(), new Permission[] { Permission.StoreApplicationSession }) {
			
			@Override
			public void privateRun() {
				CockpitNewTreeNodeInterface selectedCockpitNode = getSelectedCockpitNode();
				if (selectedCockpitNode != null
						&& selectedCockpitNode.getClass() == LiveSessionTreeNode.class) {
					LiveSessionTreeNode liveSessionTreeNode = (LiveSessionTreeNode) selectedCockpitNode;
					CockpitNewViewer.this.getDataProvider().storeSession(
							liveSessionTreeNode.getSessionReference());
				}
			}

			@Override
			protected SessionReference[] getSessionReferences() {
				return getSelectedLiveSessionsArray();
			}
		};
		storeSessionAction.setText("St&ore Session...");
		storeSessionAction.setToolTipText("Store recent PurePaths to dynaTrace Session");
		storeSessionAction.setImage("store.gif");
		storeSessionAction.setDisabledImage("store_d.gif");
		
		// Clears only the first selected live session. It needs its own ClearApplicationSession
		// permission.
		clearSessionAction = new SystemSecureAction(getDataProvider(), new Permission[] { Permission.ClearApplicationSession }) {
			
			@Override
			public void privateRun() {
				CockpitNewTreeNodeInterface selectedCockpitNode = getSelectedCockpitNode();
				if (selectedCockpitNode != null
						&& selectedCockpitNode.getClass() == LiveSessionTreeNode.class) {
					LiveSessionTreeNode liveSessionTreeNode = (LiveSessionTreeNode) selectedCockpitNode;
					CockpitNewViewer.this.getDataProvider().clearSession(
							liveSessionTreeNode.getSessionReference());
				}
			}

			@Override
			protected SessionReference[] getSessionReferences() {
				return getSelectedLiveSessionsArray();
			}
		};
		clearSessionAction.setText("&Clear Session");
		clearSessionAction.setToolTipText("Clear Live Session");
		clearSessionAction.setImage("clear.gif");
		clearSessionAction.setDisabledImage("clear_d.gif");
		
		// Live export and stored export share exportSelectedSessions, which gathers every selected
		// session reference node, not just the first. Here the permission check is scoped to the
		// selected live sessions.
		exportSessionAction = new SystemSecureAction(getDataProvider(), new Permission[] { Permission.ExportApplicationSession }) {
			
			@Override
			public void privateRun() {
				exportSelectedSessions();
			}

			@Override
			protected SessionReference[] getSessionReferences() {
				return getSelectedLiveSessionsArray();
			}
		};
		exportSessionAction.setText("Export Session...");
		exportSessionAction.setToolTipText("Export entire session to a local session file");
		exportSessionAction.setImage("export_se.gif");
		
		exportStoredSessionAction = SecurityUtils.makeSecure(new AbstractAction(
				"Export Session...") {

			@Override
			public void run() {
				exportSelectedSessions();
			}

		}, getDataProvider(), new Permission[] { Permission.ExportStoredSession });
		exportStoredSessionAction.setToolTipText("Export entire session to a local session file");
		exportStoredSessionAction.setImage("export_se.gif");
		
		// Offline import is built once against the local source. The Stored category's import is
		// instead created each time the menu opens, using the portlet's configured source.
		final LocalSourceReference localSourceReference = LocalSourceReference.getInstance();
		importOfflineSessionAction = PortletsActivator.getActionService()
				.getImportAction("Import Session...", localSourceReference,
						false, false);
		// The action from the service is replaced by its secured wrapper, so the field holds only
		// the wrapped form.
		importOfflineSessionAction = SecurityUtils.makeSecure(importOfflineSessionAction, getDataProvider(), new Permission[] { Permission.ImportStoredSession });
		
		
		exportStoredSessionSystemProfileAction = SecurityUtils.makeSecure(new AbstractAction("Export System Profile...") {

			@Override
			public void run() {
				SessionReference sessionReference = null;
				
				CockpitNewTreeNodeInterface selectedCockpitNode = getSelectedCockpitNode();
				if (selectedCockpitNode != null && selectedCockpitNode instanceof SessionReferenceTreeNode) {
					sessionReference = ((SessionReferenceTreeNode) selectedCockpitNode).getSessionReference();
					// A session node without a reference ends the run without calling the
					// provider.
					if (sessionReference == null) return;
					getDataProvider().exportSystemProfile(sessionReference);
				}
			}

		}, getDataProvider(), new Permission[] { Permission.ExportStoredSessionSystemProfile });
		
		downloadSessionAction = SecurityUtils.makeSecure(new AbstractAction("Make Available Offline") {
			@Override
			public void run() {
				// Passes every selected stored session reference, so a multi-selection is
				// downloaded in one call. It needs the same permission as stored export.
				getDataProvider().downloadSessions(getSelectedStoredSessions());
			}

		}, getDataProvider(), new Permission[] { Permission.ExportStoredSession });
		downloadSessionAction.setToolTipText("Make Available Offline");
		
		// Subclassed here only to scope it to the selected live sessions. It is enabled at
		// construction, and the live session menu then sets its state by selection count.
		hotSensorPlacementAction = new HotSensorPlacementAction(this, (InternalDataProvider)getDataProvider())
				{

					@Override
					protected SessionReference[] getSessionReferences() {
						return getSelectedLiveSessionsArray();
					}};
		hotSensorPlacementAction.setEnabled(true);
		hotSensorPlacementAction.setToolTipText("Perform Hot Sensor Placement of all Agents");
		hotSensorPlacementAction.setImage("hotupdate_all.gif");
		
		reAnalyzeSessionAction = SecurityUtils.makeSecure(new AbstractAction("Process Configuration Changes...") {
				@Override
				public void run() {
					CockpitNewTreeNodeInterface selectedCockpitNode = getSelectedCockpitNode();
					// Exact class check on StoredSessionTreeNode, then reanalysis of that node's
					// stored reference. The action reuses the store icons.
					if (selectedCockpitNode != null && selectedCockpitNode.getClass() == StoredSessionTreeNode.class) {
						StoredSessionTreeNode storedSessionTreeNode = (StoredSessionTreeNode) selectedCockpitNode;
						getDataProvider().reAnalyzeSession(storedSessionTreeNode.getStoredSessionReference());
					}
				}
			}, getDataProvider(), new Permission[] { Permission.ReAnalyzerSession });
		reAnalyzeSessionAction.setToolTipText("Reanalyze stored session for configuration changes");
		reAnalyzeSessionAction.setImage("store.gif");
		reAnalyzeSessionAction.setDisabledImage("store_d.gif");
		
		renameStoredSessionAction = SecurityUtils.makeSecure(new AbstractAction("Rename...") {
			
			@Override
			public void run() {
				CockpitNewTreeNodeInterface selectedCockpitNode = getSelectedCockpitNode();
				// Stored session rename and system profile rename both end in renameSession. This
				// one passes the stored reference; the next one passes a live session's reference.
				if (selectedCockpitNode != null && selectedCockpitNode.getClass() == StoredSessionTreeNode.class) {
					StoredSessionTreeNode configurationTreeNode = (StoredSessionTreeNode) selectedCockpitNode;
					getDataProvider().renameSession(configurationTreeNode.getStoredSessionReference());
				}
			}
		}, getDataProvider(), new Permission[] { Permission.RenameSession });
		renameStoredSessionAction.setToolTipText("Rename Session");
		
		renameSystemProfileAction = SecurityUtils.makeSecure(new AbstractAction("Rename System Profile...") {

			@Override
			public void run() {
				CockpitNewTreeNodeInterface selectedCockpitNode = getSelectedCockpitNode();
				if (selectedCockpitNode != null
						&& selectedCockpitNode.getClass() == LiveSessionTreeNode.class) {
					LiveSessionTreeNode liveSessionTreeNode = (LiveSessionTreeNode) selectedCockpitNode;
					getDataProvider().renameSession(
							liveSessionTreeNode.getSessionReference());
				}
			}
		}, getDataProvider(), new Permission[] { Permission.WriteApplicationConfig });
		renameSystemProfileAction.setToolTipText("Rename System Profile");
		
		// Derives its single reference from the selection again in both run and the permission
		// query, so the two agree while the selection stays the same. With no session node
		// selected it reports an empty array and run returns at once.
		exportSystemProfileAction = new SystemSecureAction(getDataProvider(), new Permission[] { Permission.ExportApplicationSystemProfile }) {
			
			@Override
			public void privateRun() {
				SessionReference sessionReference = getSessionReference();
				if (sessionReference == null) return;
				CockpitNewViewer.this.getDataProvider().exportSystemProfile(sessionReference);
			}

			@Override
			protected SessionReference[] getSessionReferences() {
				SessionReference sessionReference = getSessionReference();
				if (sessionReference == null) return new SessionReference[0];
				return new SessionReference[] {sessionReference};
			}

			// Null unless the first selected node is a SessionReferenceTreeNode.
			private SessionReference getSessionReference() {
				SessionReference sessionReference = null;
				CockpitNewTreeNodeInterface selectedCockpitNode = getSelectedCockpitNode();
				if (selectedCockpitNode != null && selectedCockpitNode instanceof SessionReferenceTreeNode) {
					sessionReference = ((SessionReferenceTreeNode) selectedCockpitNode).getSessionReference();
				}
				return sessionReference;
			}
		};
		exportSystemProfileAction.setText("Export System Profile...");
		
		// The current text decides the direction. After checkEnabledState(true) the label reads
		// Disable, so run disables the profiles of every selected live session; after false it
		// reads Enable and run enables them. The menu calls checkEnabledState with the first
		// node's enabled flag, but the result applies to all selected live sessions.
		enableDisableSystemProfileAction = new SystemSecureAction(getDataProvider(), new Permission[] { Permission.WriteApplicationConfig }) {
			@Override
			public void privateRun() {
				List<SessionReference> sessionReferences = getSelectedLiveSessions();
				
				if(getText().equals("Disable System Profile")) {
					CockpitNewViewer.this.getDataProvider().setSystemProfileEnabled(sessionReferences, false);
				} else {
					CockpitNewViewer.this.getDataProvider().setSystemProfileEnabled(sessionReferences, true);
				}
			}

			@Override
			protected SessionReference[] getSessionReferences() {
				return getSelectedLiveSessionsArray();
			}
			
			@Override
			public void checkEnabledState(Object bool) {
				// always enabled
				setEnabled(true);

				// Any argument that is not a Boolean, null included, is treated as true and
				// selects the Disable form.
				Boolean booleanData = true;
				if (bool instanceof Boolean) {
					booleanData = (Boolean) bool;
				}
				
				if(booleanData) {
					setText("Disable System Profile");
					setToolTipText("Disable the System Profile.");
					setImage("disable_systemprofile.gif");
				} else {
					setText("Enable System Profile");
					setToolTipText("Enable the System Profile.");
					setImage("enable_systemprofile.gif");
				}
			}
		};
		// Starts in the Disable form; checkEnabledState(TRUE) also sets the matching tooltip and
		// image.
		enableDisableSystemProfileAction.setText("Disable System Profile");
		enableDisableSystemProfileAction.checkEnabledState(Boolean.TRUE);
	}

	/**
	 * Copies the selection into a list to take element 0, so "first" follows the iteration order
	 * of the tree's selection collection. Returns null for an empty selection.
	 */
	private CockpitNewTreeNodeInterface getSelectedCockpitNode() {
		List<TreeNodeInterface> selection = new ArrayList<TreeNodeInterface>(
				tree.getSelectedNodes());
		if (selection.isEmpty()) {
			return null;
		}
		return (CockpitNewTreeNodeInterface) selection.get(0);
	}

	/**
	 * Collects the reference of every selected SessionReferenceTreeNode and skips other nodes. The
	 * result is empty when none are selected.
	 */
	private Collection<SessionReference> getSelectedSessions() {
		Collection<TreeNodeInterface> selectedNodes = tree.getSelectedNodes();
		Collection<SessionReference> sessionReferences = new ArrayList<SessionReference>();

		for (TreeNodeInterface node : selectedNodes) {
			if (node instanceof SessionReferenceTreeNode) {
				SessionReferenceTreeNode sessionReferenceTreeNode = (SessionReferenceTreeNode) node;
				sessionReferences.add(sessionReferenceTreeNode
						.getSessionReference());
			}
		}
		return sessionReferences;
	}

	/**
	 * Stored-session counterpart of getSelectedSessions, using the StoredSessionTreeNode type and
	 * its stored reference.
	 */
	private Collection<StoredSessionReference> getSelectedStoredSessions() {
		Collection<TreeNodeInterface> selectedNodes = tree.getSelectedNodes();
		Collection<StoredSessionReference> selectedStoredSessions = new ArrayList<StoredSessionReference>();

		for (TreeNodeInterface node : selectedNodes) {
			if (node instanceof StoredSessionTreeNode) {
				StoredSessionTreeNode storedSessionTreeNode = (StoredSessionTreeNode) node;
				StoredSessionReference storedSessionReference = storedSessionTreeNode
						.getStoredSessionReference();
				selectedStoredSessions.add(storedSessionReference);
			}
		}
		return selectedStoredSessions;
	}

	/**
	 * Counts only directly selected live session nodes, with no parent climbing.
	 */
	private List<SessionReference> getSelectedLiveSessions() {
		return getSelectedLiveSessions(false);
	}
	
	/**
	 * Matches the exact class LiveSessionTreeNode. With checkParents set, any other node
	 * contributes its nearest LiveSessionTreeNode ancestor, found by walking getParent until null.
	 * Duplicates are kept: two agent groups under the same live session give that session's
	 * reference twice, and selecting the session plus one of its children also gives it twice.
	 */
	private List<SessionReference> getSelectedLiveSessions(boolean checkParents) {
		Collection<TreeNodeInterface> selectedNodes = tree.getSelectedNodes();
		List<SessionReference> sessionReferences = new ArrayList<SessionReference>();
		
		TreeNodeInterface treeNode;
		TreeNodeInterface parent;
		
		for (TreeNodeInterface tn : selectedNodes) {
			treeNode = tn;
			if (treeNode.getClass() == LiveSessionTreeNode.class) {
				sessionReferences.add(((LiveSessionTreeNode) treeNode).getSessionReference());
			} else {
				if (checkParents) {
					parent = treeNode.getParent();
					while (parent != null) {
						if (parent.getClass() == LiveSessionTreeNode.class) {
							sessionReferences.add(((LiveSessionTreeNode) parent).getSessionReference());
							break;
						}
						parent = parent.getParent();
					}
				}
			}
		}
		return sessionReferences;
	}
	
	/**
	 * Array form used by the secure actions' getSessionReferences. An empty selection gives a
	 * zero-length array.
	 */
	private SessionReference[] getSelectedLiveSessionsArray() {
		List<SessionReference> sessionReferences = getSelectedLiveSessions();
		return sessionReferences.toArray(new SessionReference[sessionReferences.size()]);
	}
	
	/**
	 * Array form with optional parent climbing, used by the agent group action and by this
	 * viewer's own getSessionReferences.
	 */
	private SessionReference[] getSelectedLiveSessionsArray(boolean checkParents) {
		List<SessionReference> sessionReferences = getSelectedLiveSessions(checkParents);
		return sessionReferences.toArray(new SessionReference[sessionReferences.size()]);
	}
	
	private void exportSelectedSessions() {
		Collection<SessionReference> sessions = getSelectedSessions();
		// Nothing is sent to the provider when no session node is selected.
		if (sessions.isEmpty()) return;
		getDataProvider().exportSessions(sessions);
	}

	/**
	 * Root node of the provider's model, set once as the tree input in createContent.
	 */
	private TreeNodeInterface getRootNode() {
		return getDataProvider().getDataModel().getRootNode();
	}

	@Override
	protected void configChanged(PropertyChangeEvent event) {
		// Reacts only to the "sessionfilter" property. It re-reads all three filter settings,
		// pushes them to the model, then refreshes, the same sequence createContent runs at
		// startup.
		if ("sessionfilter".equals(event
				.getPropertyName())) {
			getDataModel().notifyFilterChanged(
					getPortletConfig().getCockpitFilterConfig()
							.isHideDeactivatedSystemProfiles(),
					getPortletConfig().getCockpitFilterConfig()
							.isHideSelection(),
					getPortletConfig().getCockpitFilterConfig()
							.getSessionReferences());
			tree.refresh();
		}

	}

	/**
	 * Because removeAll is set on the manager, the listener rebuilds the menu from scratch on
	 * every opening. The order is: type-specific actions chosen by the first node's exact class,
	 * then copy, paste and delete, then Details, then marking a default entry.
	 */
	@Override
	public void createContextMenu(MenuManager menuManager) {
		menuManager.setRemoveAllWhenShown(true);
		menuManager.addMenuListener(new IMenuListener() {
			public void menuAboutToShow(IMenuManager m) {
				// enable actions
				final boolean isSingleSelection = tree.getSelectionCount() == 1;

				// Menu content is keyed to this first node even for a multi-selection.
				// isSingleSelection then disables the entries that act on one node only.
				CockpitNewTreeNodeInterface selectedCockpitNode = getSelectedCockpitNode();

				if (selectedCockpitNode != null) {
					// add all type-specific actions
					String preferencesActionLabel = getDataProvider()
							.getPreferencesActionLabel(selectedCockpitNode);
					// Preferences goes at the top only when the provider returns a label for this
					// node and the portlet is editable. The text is set anew each time because the
					// stored session branch below overwrites it.
					if (preferencesActionLabel != null && !isViewer()) {
						preferencesAction.setText(preferencesActionLabel);
						menuManager.add(preferencesAction);
						preferencesAction.checkEnabledState();
						menuManager.add(new Separator());
					}
					if (selectedCockpitNode.getClass() == CockpitNewCategoryTreeNode.class) {
						CockpitNewCategoryTreeNode categoryTreeNode = (CockpitNewCategoryTreeNode) selectedCockpitNode;
						// The Live category offers search, profile creation and import, and server
						// shutdown and restart, all hidden in viewer mode.
						if (categoryTreeNode.getCockpitCategory() == CockpitNewCategoryTreeNode.CockpitCategory.Live) {
							if (!isViewer()) {
								
								menuManager.add(searchPurePathAction);
								searchPurePathAction.checkEnabledState();
								menuManager.add(new Separator());
								
								menuManager.add(createSystemProfileAction);
								// These are enabled by selection count, unlike search, which
								// updates itself through checkEnabledState.
								createSystemProfileAction.setEnabled(isSingleSelection);
								menuManager.add(importSystemProfileAction);
								importSystemProfileAction.setEnabled(isSingleSelection);

								menuManager.add(new Separator());
								
								menuManager.add(shutdownServerAction);
								shutdownServerAction.setEnabled(isSingleSelection);
								menuManager.add(restartServerAction);
								restartServerAction.setEnabled(isSingleSelection);
								menuManager.add(new Separator());
							}
						} else if (categoryTreeNode.getCockpitCategory() == CockpitNewCategoryTreeNode.CockpitCategory.Stored) {
							
							menuManager.add(openOnlineSessionsOverviewAction);							
							openOnlineSessionsOverviewAction.checkEnabledState();
							
							menuManager.add(new Separator());
							
							// Created on each opening from the portlet's configured source
							// reference, then wrapped for the ImportStoredSession permission and
							// enabled.
							final AbstractSourceReference sourceRef = getDataProvider()
									.getPortletConfig().getSourceReference();
							AbstractAction importOnlineStoredSessionAction = PortletsActivator
									.getActionService().getImportAction(
											"Import Session...", sourceRef,
											false, false);
							importOnlineStoredSessionAction = SecurityUtils.makeSecure(importOnlineStoredSessionAction, getDataProvider(), new Permission[] { Permission.ImportStoredSession });
							importOnlineStoredSessionAction.setEnabled(true);
							menuManager.add(importOnlineStoredSessionAction);
							menuManager.add(new Separator());
							
							menuManager.add(searchPurePathAction);
							searchPurePathAction.checkEnabledState();
							menuManager.add(new Separator());
							
						} else if (categoryTreeNode.getCockpitCategory() == CockpitNewCategoryTreeNode.CockpitCategory.Offline) {
							
							menuManager.add(openOfflineSessionsOverviewAction);							
							openOfflineSessionsOverviewAction.checkEnabledState();
							
							menuManager.add(new Separator());
							
							// Offline import is enabled whatever the selection; its permission
							// comes from the wrapper built in initContextActions.
							importOfflineSessionAction.setEnabled(true);
							menuManager.add(importOfflineSessionAction);
							menuManager.add(new Separator());
							
							menuManager.add(searchPurePathAction);
							searchPurePathAction.checkEnabledState();
							menuManager.add(new Separator());

						} else if (categoryTreeNode.getCockpitCategory() == CockpitNewCategoryTreeNode.CockpitCategory.Status) {
							// The Status category shows its Open Incidents entry only to editable
							// portlets.
							if (!isViewer()) {
								menuManager.add(openIncidentsStatusOverviewAction);
								openIncidentsStatusOverviewAction
										.checkEnabledState();
								menuManager.add(new Separator());
							}
						}
					} else if (selectedCockpitNode.getClass() == LiveSessionTreeNode.class) {
						// Every live session entry sits inside this check, so a viewer-mode
						// portlet gets no type-specific items for live sessions.
						if (!isViewer()) {
							LiveSessionTreeNode liveSessionTreeNode = (LiveSessionTreeNode) selectedCockpitNode;
							
							menuManager.add(openSystemOverviewAction);
							menuManager.add(new Separator());
							
							// The storage submenu is rebuilt for this node on each opening,
							// carrying the recording state and selection count.
							menuManager.add(createSessionStorageMenu(
									menuManager, (LiveSessionTreeNode) selectedCockpitNode, isSingleSelection));
							menuManager.add(new Separator());

							menuManager.add(hotSensorPlacementAction);
							hotSensorPlacementAction.setEnabled(isSingleSelection);

							menuManager.add(clearSessionAction);
							clearSessionAction.setEnabled(isSingleSelection);

							menuManager.add(new Separator());

							// Uses the first node's enabled flag to switch the toggle's label,
							// tooltip and image before it is added.
							boolean isSystemProfileEnabled = liveSessionTreeNode.isSystemProfileEnabled();							
							enableDisableSystemProfileAction.checkEnabledState(isSystemProfileEnabled);
							menuManager.add(enableDisableSystemProfileAction);
							
							menuManager.add(exportSystemProfileAction);
							exportSystemProfileAction.setEnabled(isSingleSelection);
							
							menuManager.add(renameSystemProfileAction);
							renameSystemProfileAction
									.setEnabled(isSingleSelection);

							menuManager.add(new Separator());

							// The configurations submenu is titled with the node's active
							// configuration and lists its alternatives.
							menuManager.add(createConfigurationsMenu(
									menuManager, (LiveSessionTreeNode) selectedCockpitNode, isSingleSelection));
							menuManager.add(new Separator());
						}
					} else if (selectedCockpitNode.getClass() == BusinessTransactionsTreeNode.class ||
							selectedCockpitNode.getClass() == BusinessTransactionTreeNode.class) {
						// Business transaction nodes get both Open variants, even in viewer mode.
						menuManager.add(openDiagnosticsViewAction);
						menuManager.add(openDiagnosticsViewInNewDashboardAction);

						if (!isViewer()) {
							menuManager.add(new Separator());
							// A single transaction node gets Edit; the transactions container gets
							// New.
							if (selectedCockpitNode.getClass() == BusinessTransactionTreeNode.class) {
								menuManager.add(openBtmConfigurationAction);
								openBtmConfigurationAction
										.setEnabled(isSingleSelection);
							} else {
								menuManager.add(addBtmConfigurationAction);
								addBtmConfigurationAction
										.setEnabled(isSingleSelection);
							}
							menuManager.add(new Separator());
						}

					} else if (selectedCockpitNode.getClass() == DiagnosticsTreeNode.class) {
						// Diagnostics, status and charting nodes share the same two Open entries.
						menuManager.add(openDiagnosticsViewAction);
						menuManager.add(openDiagnosticsViewInNewDashboardAction);
						menuManager.add(new Separator());
					} else if (selectedCockpitNode.getClass() == StatusTreeNode.class) {
						menuManager.add(openDiagnosticsViewAction);
						menuManager.add(openDiagnosticsViewInNewDashboardAction);
						menuManager.add(new Separator());
					} else if (selectedCockpitNode.getClass() == ChartingTreeNode.class) {
						menuManager.add(openDiagnosticsViewAction);
						menuManager.add(openDiagnosticsViewInNewDashboardAction);
						menuManager.add(new Separator());
					}

					// A separate if, so it runs after the chain above. Stored session nodes match
					// none of those exact-class branches.
					if (selectedCockpitNode.getClass() == StoredSessionTreeNode.class) {

						if (!isViewer()) {
							menuManager.add(openSystemOverviewAction);
							menuManager.add(new Separator());
							
							CockpitNewCategoryTreeNode parent = null;
							// The casts expect the category to be the parent, or the grandparent
							// when the stored session sits inside one FolderTreeNode.
							if (selectedCockpitNode.getParent().getClass() == FolderTreeNode.class) {
								parent = (CockpitNewCategoryTreeNode) selectedCockpitNode
										.getParent().getParent();
							} else {
								parent = (CockpitNewCategoryTreeNode) selectedCockpitNode
										.getParent();
							}

							// Make Available Offline appears only under the Stored category.
							// Sessions under other categories get export but no download.
							if (parent != null
									&& parent.getCockpitCategory() == CockpitNewCategoryTreeNode.CockpitCategory.Stored) {
								menuManager.add(downloadSessionAction);
								downloadSessionAction.setEnabled(true);
							}
							menuManager.add(exportStoredSessionAction);
							exportStoredSessionAction.setEnabled(true);
							menuManager.add(new Separator());
						}
						
						// Rename is offered in viewer mode too, limited to a single selection.
						menuManager.add(renameStoredSessionAction);
						renameStoredSessionAction
								.setEnabled(isSingleSelection);
						
						if (!isViewer()) {
							menuManager.add(reAnalyzeSessionAction);
							reAnalyzeSessionAction.setEnabled(isSingleSelection);
							
							menuManager.add(exportStoredSessionSystemProfileAction);
							exportStoredSessionSystemProfileAction.setEnabled(isSingleSelection);

							// Relabels the shared preferences action. On a later opening, the
							// top-of-menu branch resets its text when the provider returns a
							// label.
							preferencesAction.setText(TextUtils.merge("Manage {0}", new Object[]{"System Profile"}));
							menuManager.add(preferencesAction);
							preferencesAction.checkEnabledState();
						}
					}

				}

				menuManager.add(new Separator());

				// proceed with general actions
				if (!isViewer()) {
					// Delete first takes its state from this viewer as Deletable. It is then
					// forced off when any selected ConfigurationTreeNode reports itself active.
					deleteAction.checkEnabledState(CockpitNewViewer.this);
					for (TreeNodeInterface treeNode : tree.getSelectedNodes())
					{
						if (treeNode instanceof ConfigurationTreeNode && ((ConfigurationTreeNode) treeNode).isActive())
						{
							deleteAction.setEnabled(false); //disable whole selection
							break;
						}
					}
					
					copyAction.checkEnabledState(CockpitNewViewer.this);
							
					menuManager.add(copyAction);

					// Paste is listed only when a node is selected. Copy and delete are always
					// listed in editable mode.
					if (selectedCockpitNode != null) {
						pasteAction.checkEnabledState(CockpitNewViewer.this);
						menuManager.add(pasteAction);
					}
					
					menuManager.add(deleteAction);

					menuManager.add(new Separator());
				} else {
					// In viewer mode, stored sessions are the only nodes that get a Delete entry.
					if (selectedCockpitNode != null && selectedCockpitNode.getClass() == StoredSessionTreeNode.class) {
						deleteAction.checkEnabledState(CockpitNewViewer.this);
						menuManager.add(deleteAction);
						menuManager.add(new Separator());
					}
				}

				@SuppressWarnings("unchecked")
				CockpitSummaryDetailsProvider detailsProvider = (CockpitSummaryDetailsProvider) getSummaryContentProvider();
				detailsProvider.setViewer(CockpitNewViewer.this);
				// A new details action is created on every opening for the current first node,
				// which may be null.
				detailsAction = PortletsActivator.getActionService()
						.createDetailsAction(detailsProvider,
								selectedCockpitNode, null);
				boolean validTreeNode = (selectedCockpitNode instanceof StoredSessionTreeNode)
						|| (selectedCockpitNode instanceof LiveSessionTreeNode)
						|| (selectedCockpitNode instanceof CockpitNewCategoryTreeNode);
				// Details is added only for one selected stored session, live session or category
				// node. Otherwise its state is still updated with null, but it stays out of the
				// menu.
				if (validTreeNode && isSingleSelection) {
					detailsAction.checkEnabledState(selectedCockpitNode);
					menuManager.add(detailsAction);
					menuManager.add(new Separator());

				} else {
					detailsAction.checkEnabledState(null);
				}

				// Runs last so the default marking sees the finished menu.
				makeMenuEntryDefault(selectedCockpitNode, menuManager);
			}
		});

		// The SWT menu is created and attached to the tree control once; the listener above
		// refills it each time it opens.
		tree.getControl().setMenu(
				menuManager.createContextMenu(tree.getControl()));
	}

	/**
	 * Picks the entry shown as default. Categories, diagnostics and status nodes use the first
	 * entry, and so do session reference nodes in an editable portlet. Session content nodes use
	 * the entry whose text equals the preferences action's current label. Other node types, and
	 * null, mark nothing.
	 */
	private void makeMenuEntryDefault(
			CockpitNewTreeNodeInterface selectedCockpitNode,
			MenuManager menuManager) {
		if (selectedCockpitNode instanceof CockpitNewCategoryTreeNode) {
			makeFirstMenuEntryDefault(menuManager);
		} else if (selectedCockpitNode instanceof SessionReferenceTreeNode) {
			if (!isViewer()) {
				makeFirstMenuEntryDefault(menuManager);
			}
		} else if (selectedCockpitNode instanceof SessionContentTreeNode) {
			makeMenuEntryDefault(menuManager,
					preferencesAction.getText());
		} else if (selectedCockpitNode instanceof DiagnosticsTreeNode) {
			makeFirstMenuEntryDefault(menuManager);
		} else if (selectedCockpitNode instanceof StatusTreeNode) {
			makeFirstMenuEntryDefault(menuManager);
		}
	}

	private void makeFirstMenuEntryDefault(MenuManager menuManager) {
		makeMenuEntryDefault(menuManager, 0);
	}

	/**
	 * Searches the SWT items for an exact text match. The updateAll(true) calls bring the items up
	 * to date before the search and again afterwards. A null title does nothing, and no match
	 * leaves the menu without a new default.
	 */
	private void makeMenuEntryDefault(MenuManager menuManager, String title) {
		if (title == null) {
			return;
		}
		menuManager.updateAll(true);
		Menu menu = menuManager.getMenu();

		for (int i = 0; i < menu.getItemCount(); i++) {
			if (title.equals(menu.getItem(i).getText())) {
				menu.setDefaultItem(menu.getItem(i));
				break;
			}
		}
		menuManager.updateAll(true);
	}

	private void makeMenuEntryDefault(MenuManager menuManager, int index) {
		if (index < 0) {
			return;
		}
		menuManager.updateAll(true);
		Menu menu = menuManager.getMenu();
		// An index at or past the item count is ignored, so index 0 on an empty menu marks
		// nothing.
		if (menu.getItemCount() > index) {
			menu.setDefaultItem(menu.getItem(index));
		}
		menuManager.updateAll(true);
	}

	/**
	 * Builds a new submenu on each opening around the shared store, export and recording actions;
	 * the parent argument is not read. Start and Stop exclude each other through the node's
	 * recording flag, and both need a single selection. Example: a recording session with one node
	 * selected gives Start off and Stop on; with two nodes selected both are off.
	 */
	private MenuManager createSessionStorageMenu(MenuManager parent,
			final LiveSessionTreeNode liveSessionTreeNode, final boolean isSingleSelection) {
		MenuManager sessionStorageMenuManger = new MenuManager(
				"Session Storage");
		SecurityUtils.makeSecure(sessionStorageMenuManger);

		boolean isRecording = liveSessionTreeNode.isRecording();
		
		sessionStorageMenuManger.add(storeSessionAction);
		storeSessionAction.setEnabled(isSingleSelection);

		sessionStorageMenuManger.add(exportSessionAction);
		// Export stays enabled whatever the selection count, since it exports every selected
		// session node.
		exportSessionAction.setEnabled(true);

		
		sessionStorageMenuManger.add(new Separator());
		
		sessionStorageMenuManger.add(startRecordingAction);
		sessionStorageMenuManger.add(stopRecordingAction);
		
		startRecordingAction.setEnabled(!isRecording && isSingleSelection);
		stopRecordingAction.setEnabled(isRecording && isSingleSelection);
		return sessionStorageMenuManger;
	}

	/**
	 * The title shows the active configuration name. With a single selection, each non-null
	 * available name becomes a radio item, checked when it equals the active name, and wrapped
	 * with write and activate permissions scoped to this node's session. With several nodes
	 * selected, only the separator and the Manage entry appear.
	 */
	private MenuManager createConfigurationsMenu(MenuManager parent,
			final LiveSessionTreeNode liveSessionTreeNode, final boolean isSingleSelection) {
		String activeConfigurationName = liveSessionTreeNode
				.getActiveConfigurationName();
		String configurationsMenuMangerName = TextUtils.merge(
				"Active Configuration <{0}>",
				new Object[] { activeConfigurationName });
		MenuManager configurationsMenuManger = new MenuManager(
				configurationsMenuMangerName);
		SecurityUtils.makeSecure(configurationsMenuManger);

		// add an entry for every configuration found for that session
		List<String> availableConfigurationNames = liveSessionTreeNode
				.getAvailableConfigurationNames();

		if (isSingleSelection && availableConfigurationNames != null) {
			final Permission[] requiredPermissions = new Permission[] {
					Permission.WriteApplicationConfig,
					Permission.ActivateApplicationProfile
			};
			for (final String availableConfigurationName : availableConfigurationNames) {
				if(availableConfigurationName == null) {continue;}

				AbstractAction configurationAction = new AbstractAction(availableConfigurationName, Action.AS_RADIO_BUTTON) {
					@Override
					public void run() {
						if (isChecked()) {
							// don't toggle, if current config is already selected
							return;
						}

						getDataProvider().changeConfiguration(
								liveSessionTreeNode,
								availableConfigurationName);
					}
				};
				// equals is called on the available name, so a null active name leaves every item
				// unchecked.
				configurationAction.setChecked(availableConfigurationName
						.equals(activeConfigurationName));
				
				SystemSecureAction secureConfigurationAction = SecurityUtils.makeSecure(configurationAction, getDataProvider(), 
						requiredPermissions, new SessionReference[]{liveSessionTreeNode.getSessionReference()});
				// The wrapper is the object added to the menu, so the inner action's check state
				// is copied onto it.
				secureConfigurationAction.setChecked(configurationAction.isChecked());
				configurationsMenuManger.add(secureConfigurationAction);
			}
		}

		configurationsMenuManger.add(new Separator());

		configurationsMenuManger.add(manageConfigurationsAction);
		manageConfigurationsAction.setEnabled(isSingleSelection);

		return configurationsMenuManger;
	}

	/**
	 * Returns false for an empty selection, for any node that is not a cockpit node, and for any
	 * node without a copy transfer. Agent group and configuration nodes, single or container, can
	 * be copied only if some selected node is, or lies under, a live session. Example: selecting
	 * only configuration nodes, none of which has a LiveSessionTreeNode ancestor, gives false.
	 */
	private boolean isCopyActionEnabled(Collection<TreeNodeInterface> treeNodes) {
		assert (treeNodes != null);
		if (treeNodes.isEmpty()) {
			return false;
		}
		List<SessionReference> liveSession = getSelectedLiveSessions(true);
		
		for (TreeNodeInterface treeNode : treeNodes) {
			if (!(treeNode instanceof CockpitNewTreeNodeInterface)) {
				return false;
			}
			if (((CockpitNewTreeNodeInterface) treeNode).getCopyTransfer() == null) {
				return false;
			}
			if (liveSession.size() == 0
					&& (treeNode instanceof AgentGroupTreeNode
							|| treeNode instanceof ConfigurationTreeNode
							|| treeNode instanceof AgentGroupsTreeNode || treeNode instanceof ConfigurationsTreeNode)) {
				return false;
			}
		}
		return true;
	}

	@Override
	public Composite createCustomizeControls(String pageName, Composite parent,
			final CockpitPortletConfig configuration,
			ContextHelpAreaComponent contextHelp) {
		// Only the Filter page is supplied. It gets the given config and the session references
		// currently in the model; any other page name returns null.
		if ("Filter".equals(pageName)) {

			final CockpitFilterComponent res = new CockpitFilterComponent(
					configuration, getDataModel().getData()
							.getSessionReferences());
			return res.createContent(parent);
		}
		return null;
	}

	/**
	 * The single page name that createCustomizeControls recognises.
	 */
	public String[] getCustomizePageNames() {
		return new String[] { "Filter" };
	}

	/**
	 * Any model change redraws the whole tree.
	 */
	@Override
	protected void dataModelChanged() {
		tree.refresh();
	}

	/**
	 * Returns null; the tree's selection provider is registered through setSelectionProvider in
	 * createContent.
	 */
	public ISelectionProvider getSelectionProvider() {
		return null;
	}

	@Override
	public void setFocus() {
		// Skips focus requests made before createContent or after the tree is disposed.
		if (tree != null && !tree.isDisposed()) {
			tree.setFocus();
		}
	}

	/**
	 * Per-node font and foreground come from the provider's data model config. Nodes that are not
	 * cockpit nodes get null from both methods.
	 */
	private class CockpitLabelProvider extends DefaultTreeLabelProvider {

		@Override
		protected FontDescriptor getFontDescripter(TreeNodeInterface node) {
			if (node instanceof CockpitNewTreeNodeInterface) {
				return (getDataProvider()
						.getDataModelConfig())
						.getFontDescriptor((CockpitNewTreeNodeInterface) node);
			}
			return null;
		}

		@Override
		protected RgbColor getForeground(TreeNodeInterface node) {
			if (node instanceof CockpitNewTreeNodeInterface) {
				return (getDataProvider()
						.getDataModelConfig())
						.getRgbColor((CockpitNewTreeNodeInterface) node);
			}
			return null;
		}

	}

	@SuppressWarnings("unchecked")
	public void delete(Object objectToDelete) {
		// Expects the list built by getObjectToDelete; null does nothing.
		if (objectToDelete == null) {
			return;
		}

		List<CockpitNewTreeNodeInterface> nodesToDelete = (List<CockpitNewTreeNodeInterface>) objectToDelete;

		getDataProvider().delete(nodesToDelete);
	}

	@SuppressWarnings("unchecked")
	public String getDeleteMessage(Object objectToDelete) {
		if (objectToDelete == null) {
			return null;
		}

		List<CockpitNewTreeNodeInterface> nodesToDelete = (List<CockpitNewTreeNodeInterface>) objectToDelete;

		return getDataProvider().getDeleteMessage(nodesToDelete);
	}

	/**
	 * The provider narrows the selection to deletable nodes. An empty result becomes null, which
	 * delete and getDeleteMessage treat as nothing to do.
	 */
	public Object getObjectToDelete(DeleteEvent deleteEvent) {
		Collection<TreeNodeInterface> selectedNodes = tree.getSelectedNodes();

		List<CockpitNewTreeNodeInterface> objectToDelete = getDataProvider()
				.getObjectToDelete(selectedNodes);
		if (objectToDelete.isEmpty()) {
			return null;
		}
		return objectToDelete;
	}

	@SuppressWarnings("unchecked")
	public Permission[] getDeletePermissions(Object objectToDelete) {
		List<CockpitNewTreeNodeInterface> objectsToDelete = (List<CockpitNewTreeNodeInterface>) objectToDelete;

		if (objectsToDelete == null || objectsToDelete.isEmpty()) {
			return null;
		}

		List<Permission> mergedPermissions = new ArrayList<Permission>();
		for (CockpitNewTreeNodeInterface treeNode : objectsToDelete) {
			List<Permission> permissions = treeNode.getDeletePermissions();
			if (permissions != null) {
				mergedPermissions.addAll(permissions);
			}
		}

		return mergedPermissions.toArray(new Permission[mergedPermissions
				.size()]);

	}

	/**
	 * Copy availability is decided by the same selection rules as isCopyActionEnabled.
	 */
	public boolean isCopyOptionEnabled() {
		return isCopyActionEnabled(tree.getSelectedNodes());
	}

	/**
	 * Both copy and paste hand the full selection, not just the first node, to the provider.
	 */
	public void provideCopyDataSet(ClipboardFeeder copyExecutor) {
		getDataProvider().provideCopyDataSet(copyExecutor,
				tree.getSelectedNodes());
	}

	public void paste(ClipboardAccessor executor) {
		getDataProvider().paste(executor, tree.getSelectedNodes());
	}

	/**
	 * Unconditionally true; what can be pasted is narrowed by getSupportedPasteTransfers.
	 */
	public boolean isPasteOptionEnabled() {
		return true;
	}

	/**
	 * Gathers each selected cockpit node's copy transfer in selection order. Returns null when the
	 * selection is empty or contains no cockpit nodes.
	 */
	public Transfer[] getSupportedCopyTransfers() {
		List<TreeNodeInterface> selection = new ArrayList<TreeNodeInterface>(
				tree.getSelectedNodes());
		if (selection.isEmpty()) {
			return null;
		}
		List<Transfer> transferList = new ArrayList<Transfer>();
		for (TreeNodeInterface treeNode : selection) {
			if (treeNode != null
					&& treeNode instanceof CockpitNewTreeNodeInterface) {
				CockpitNewTreeNodeInterface cockpitNewTreeNodeInterface = (CockpitNewTreeNodeInterface) treeNode;
				transferList.add(cockpitNewTreeNodeInterface.getCopyTransfer());
			}
		}
		if (transferList.isEmpty()) {
			return null;
		}
		return transferList.toArray(new Transfer[transferList.size()]);
	}

	public Transfer[] getSupportedPasteTransfers() {
		List<TreeNodeInterface> selection = new ArrayList<TreeNodeInterface>(
				tree.getSelectedNodes());
		if (selection.isEmpty()) {
			return null;
		}
		// With several nodes selected, the target is the first node's parent; with one node, it is
		// that node. Example: two selected sibling configurations ask their common parent for
		// transfers, while one selected node asks itself.
		TreeNodeInterface treeNode = selection.size() > 1 ? selection.get(0)
				.getParent() : selection.get(0);
		if (treeNode == null) {
			return null;
		}

		if (!(treeNode instanceof CockpitNewTreeNodeInterface)) {
			return null;
		}
		CockpitNewTreeNodeInterface cockpitNewTreeNodeInterface = (CockpitNewTreeNodeInterface) treeNode;
		return cockpitNewTreeNodeInterface.getPasteTransfers(null);
	}

	/**
	 * The theme's root node colour becomes the category colour in the model config, or
	 * DEFAULT_CATEGORY_COLOR when the theme has none. The refresh lets the label provider pick the
	 * new colour up.
	 */
	public void applyTheme(AbstractTheme theme) {
		theme.applyTo(tree.getControl());
		CockpitNewDataModelConfig dataModelConfig = getDataProvider()
				.getDataModelConfig();

		Color rootTreeNodeColor = theme.getRootTreeNodeColor();
		if (rootTreeNodeColor == null) {
			dataModelConfig
					.setCategoryColor(CockpitNewDataModelConfig.DEFAULT_CATEGORY_COLOR);
		} else {
			dataModelConfig.setCategoryColor(ColorManager.getInstance()
					.getRgbColor(rootTreeNodeColor.getRGB()));
		}
		tree.refresh();
	}

	public void requestSelectedAgents(AgentSelectionCallbackInterface callback) {
		CockpitNewTreeNodeInterface selectedCockpitNode = getSelectedCockpitNode();
		// Only a first node of exact class LiveSessionTreeNode starts a request; otherwise this
		// method never passes anything to the callback.
		if (selectedCockpitNode != null && selectedCockpitNode.getClass() == LiveSessionTreeNode.class) {
			LiveSessionTreeNode liveSessionTreeNode = (LiveSessionTreeNode) selectedCockpitNode;
			getDataProvider().requestAgentInfos(liveSessionTreeNode.getSessionReference(), callback);
		}		
	}

	/**
	 * Adds one reference per selected agent group node, taken from its owning session reference
	 * node, so two groups of one session give that reference twice. Other node types are ignored,
	 * and an empty selection gives an empty array.
	 */
	public SessionReference[] getSelectedAgentSessionReferences() {
		ArrayList<SessionReference> sessionReferences = new ArrayList<SessionReference>();
		List<TreeNodeInterface> selection = new ArrayList<TreeNodeInterface>(
				tree.getSelectedNodes());
		if (selection.isEmpty()) {
			return new SessionReference[] {};
		}
		for (TreeNodeInterface treeNode : selection) {
			if (treeNode instanceof AgentGroupTreeNode) {
				sessionReferences.add(((AgentGroupTreeNode)treeNode).getSessionReferenceTreeNode().getSessionReference());
			}
		}
		return sessionReferences.toArray(new SessionReference[] {});
	}

	/**
	 * The viewer's own session scope uses parent climbing, the same as the add agent group action.
	 */
	@Override
	public SessionReference[] getSessionReferences() {
		return getSelectedLiveSessionsArray(true);
	}
}
