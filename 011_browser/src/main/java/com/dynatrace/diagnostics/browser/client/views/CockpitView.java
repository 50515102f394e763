package com.dynatrace.diagnostics.browser.client.views;

import com.dynatrace.diagnostics.browser.client.Client;
import com.dynatrace.diagnostics.browser.client.ClientComposite;
import com.dynatrace.diagnostics.browser.client.FeatureEnablement;
import com.dynatrace.diagnostics.browser.client.ImageManager;
import com.dynatrace.diagnostics.browser.client.MenuBuilder;
import com.dynatrace.diagnostics.browser.client.MessageConstants;
import com.dynatrace.diagnostics.browser.client.View;
import com.dynatrace.diagnostics.browser.client.actions.AbstractUiAction;
import com.dynatrace.diagnostics.browser.client.details.CockpitDetailsProvider;
import com.dynatrace.diagnostics.browser.server.AgentConnection;
import com.dynatrace.diagnostics.browser.server.AgentListener;
import com.dynatrace.diagnostics.browser.server.ChangeListener;
import com.dynatrace.diagnostics.browser.server.Server;
import com.dynatrace.diagnostics.browser.server.model.AbstractSessionFactory;
import com.dynatrace.diagnostics.browser.server.model.Session;
import com.dynatrace.diagnostics.browser.server.model.SessionDescription;
import com.dynatrace.diagnostics.browser.server.model.SessionFactory;
import com.dynatrace.diagnostics.browser.server.model.SessionInfo;
import com.dynatrace.diagnostics.browser.server.statistics.summary.SummaryStatistics;
import com.dynatrace.diagnostics.browser.server.statistics.summary.SummaryStatisticsWriter;
import com.dynatrace.diagnostics.client.dialog.DialogCenter;
import com.dynatrace.diagnostics.portlets.cockpit.CockpitNewDataModelConfig;
import com.dynatrace.diagnostics.sdk.ClientUtils;
import com.dynatrace.diagnostics.sdk.dashboard.internal.FontDescriptor;
import com.dynatrace.diagnostics.sdk.resources.images.ImageReference;
import com.dynatrace.diagnostics.sdk.ui.actions.AbstractAction;
import com.dynatrace.diagnostics.sdk.ui.components.details.SummaryTooltip;
import com.dynatrace.diagnostics.sdk.ui.components.tree.DefaultTreeLabelProvider;
import com.dynatrace.diagnostics.sdk.ui.components.tree.TreeNode;
import com.dynatrace.diagnostics.sdk.ui.components.tree.TreeNodeInterface;
import com.dynatrace.diagnostics.sdk.ui.components.tree.TreeTableComponent;
import com.dynatrace.diagnostics.sdk.ui.components.virtual.VirtualRootNode;
import com.dynatrace.diagnostics.sdk.ui.utils.TextUtils;
import com.dynatrace.diagnostics.util.modern.FileTools;
import com.dynatrace.diagnostics.util.modern.RingBuffer;
import com.dynatrace.diagnostics.util.ui.RgbColor;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.zip.ZipException;

import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;

/**
 * View containing a tree table of connected agents, locally saved sessions and
 * context actions.
 * <p>
 * {@link CockpitView} also manages the integrity of the tree when new agents connect or
 * disconnect and when sessions are added, renamed or deleted.
 * <p>
 * Allows the user to do context actions on the nodes of the tree:
 * <ul>
 * <li>Session: show analysis tabs, rename, export, import,
 * delete</li>
 * <li>Agent: show analysis tabs</li>
 * </ul>
 *
 */
public class CockpitView implements View {

	private static final String[] SESSION_FILTER_EXTENSION = new String[] { "*.dtas" };
	private static final String[] SESSION_SUMMARY_EXTENSION = new String[] { "*.xml" };
	private static final String[] FIDDLER_SESSION_FILTER_EXTENSION = new String[] { "*.saz" };

	/**
	 * Ring buffer to internally store shown low memory warnings and avoid
	 * shown them again.
	 */
	private final RingBuffer<String> shownWarnings = new RingBuffer<String>(5);

	enum SessionSortOrder {
		ALPHABETICALLY_INC, ALPHABETICALLY_DEC, CHRONOLOGICALLY_INC, CHRONOLOGICALLY_DEC;
	}

	/**
	 * {@link Comparator} that sorts the sessions in different orders
	 */
	private class SessionComparator implements Comparator<SessionDescription> {

		/**
		 * Default order is newest first, until the user picks a sort action.
		 */
		private SessionSortOrder sortOrder = SessionSortOrder.CHRONOLOGICALLY_DEC;

		public void setSortOrder(SessionSortOrder order) {
			this.sortOrder = order;
		}

		public SessionSortOrder getSortOrder() {
			return sortOrder;
		}

		@Override
		public int compare(SessionDescription o1, SessionDescription o2) {
			switch (sortOrder) {
			case ALPHABETICALLY_INC: {
				// Names are compared without regard to case, so "abc" and "ABC" compare as equal.
				return o1.getName().compareToIgnoreCase(o2.getName());
			}
			case ALPHABETICALLY_DEC: {
				return o2.getName().compareToIgnoreCase(o1.getName());
			}
			case CHRONOLOGICALLY_INC: {
				// When the dates are equal, this case falls through into CHRONOLOGICALLY_DEC,
				// which also returns nothing for equal dates, so both end at return 0.
				if (o1.getDate() > o2.getDate())
					return 1;
				else if (o1.getDate() < o2.getDate())
					return -1;
			}
			case CHRONOLOGICALLY_DEC: {
				// Newest first: for dates 10 and 20, compare(10, 20) returns 1, so the session
				// dated 20 sorts before the one dated 10.
				if (o2.getDate() > o1.getDate())
					return 1;
				else if (o2.getDate() < o1.getDate())
					return -1;
			}
			}
			return 0;
		}
	}

	public static class CategoryTreeNode extends TreeNode {
		public CategoryTreeNode(String name, ImageReference img) {
			super(name, img);
		}
	}

	public static class AgentRootTreeNode extends CategoryTreeNode {
		public AgentRootTreeNode() {
			super(MessageConstants.COCKPIT_NODE_AGENTS, ImageManager.getReference("agents.gif"));
		}
	}

	public static class SessionRootTreeNode extends CategoryTreeNode {
		public SessionRootTreeNode() {
			super(MessageConstants.COCKPIT_NODE_SESSIONS, ImageManager.getReference("sessions.png"));
		}
	}

	/**
	 * Tree node representing a {@link SessionFactory} like an {@link AgentConnection} or a {@link SessionDescription}.
	 * @see SummaryTreeNode
	 * @see UserExperienceReportNode
	 * @see TimelineTreeNode
	 * @see PurePathTreeNode
	 * @see WebrequestsTreeNode
	 * @see HotspotsTreeNode
	 */
	public static class SessionFactoryTreeNode extends TreeNode {

		/** internal session representation */
		public final SessionFactory factory;

		/**
		 * Creates a new session factory tree node for the given session factory.
		 * @param factory the session factory that this tree node will represent
		 */
		SessionFactoryTreeNode(SessionFactory factory) {
			this.factory = factory;
		}
	}

	public static class AgentTreeNode extends SessionFactoryTreeNode {

		AgentTreeNode(AgentConnection agent) {
			super(agent);
			super.setData(agent);
			setName(agent.getName());
			// Any agent type other than Firefox gets the IE icon.
			if (agent.getSessionInfo().getAgentType() == SessionInfo.AgentType.Firefox) {
				setImage(ImageManager.getReference("ff16.png"));
			} else {
				setImage(ImageManager.getReference("ie16.png"));
			}
		}
	}

	public static class SessionTreeNode extends SessionFactoryTreeNode {

		SessionTreeNode(SessionDescription session) {
			super(session);
			super.setData(session);
			setName(session.toString());
			boolean isFirefoxSession = session.getSessionInfo().getAgentType() == SessionInfo.AgentType.Firefox;
			// Any agent type other than Firefox gets the IE session icon.
			setImage(ImageManager.getReference(isFirefoxSession ? "session_firefox.png" : "session_ie.png"));
		}
	}

	/**
	 * Abstract class to represent, override and manage different kinds of
	 * analysis views.
	 * <p>
	 * Subclasses show f.e. purepaths, timeline or webrequests when {@link #run()} is called.
	 *
	 */
	public static abstract class AnalysisTreeNode extends TreeNode {

		protected AnalysisData analysisData;

		public AnalysisTreeNode(AnalysisData analysisData) {
			this.analysisData = analysisData;
		}

		public abstract void buildMenu(MenuManager m);

		public abstract void run();
	}

	/**
	 * Action that triggers the default action for the selected tree node.
	 * <p>
	 * Examples:
	 * <ul>
	 * <li>If an agent or session node is selected, it opens the first analysis view.</li>
	 * <li>If an analysis node is selected, it opens this analyis view.</li>
	 * </ul>
	 *
	 */
	private class DoubleClickAction extends AbstractUiAction {

		public DoubleClickAction(String text, ImageReference imageRef) {
			super(text, imageRef);
		}

		@Override
		public void exec() {
			handleDoubleClick();
		}

		@Override
		public boolean isEnabled() {
			// The default action needs exactly one selected node; handleDoubleClick reads only the
			// single selected node.
			return tree.getSelectionCount() == 1;
		}
	}

	/**
	 * Performance report analysis view.
	 *
	 */
	private class SummaryTreeNode extends AnalysisTreeNode {

		public SummaryTreeNode(AnalysisData analysisData) {
			super(analysisData);
			setName(MessageConstants.TAB_PERFORMANCEREPORT);
			setImage(ImageManager.getReference("analyse.gif"));
		}

		@Override
		public void buildMenu(MenuManager m) {
			m.markDirty();
			m.updateAll(true);
			m.add(new DoubleClickAction(MessageConstants.MENU_ITEMSHOW_PERFORMANCEREPORT_VIEW, ImageManager
					.getReference("analyse.gif")));
			makeMenuEntryDefault(m, 0);
		}

		@Override
		public void run() {
			client.createAutoAnalysisView(analysisData, null);
		}
	}

	/**
	 * User experience report analysis view.
	 *
	 */
	private class UserExperienceReportNode extends AnalysisTreeNode {

		public UserExperienceReportNode(AnalysisData analysisData) {
			super(analysisData);
			setName(MessageConstants.TAB_USER_EXPERIENCE_REPORT);
			setImage(ImageManager.getReference("UE_Report_16x16.png"));
		}

		@Override
		public void buildMenu(MenuManager m) {
			m.markDirty();
			m.updateAll(true);
			m.add(new DoubleClickAction(MessageConstants.MENU_ITEMSHOW_USER_EXPERIENCE_REPORT, ImageManager
					.getReference("UE_Report_16x16.png")));
			makeMenuEntryDefault(m, 0);
		}

		@Override
		public void run() {
			// The parent is the agent or session node, so the report is titled with that node's
			// name.
			String sessionName = parent.getName(); 
			client.createUserExperienceReportView(analysisData, sessionName);
		}
	}

	/**
	 * PurePath analysis view.
	 *
	 */
	private class PurePathTreeNode extends AnalysisTreeNode {

		public PurePathTreeNode(AnalysisData analysisData) {
			super(analysisData);
			setName(MessageConstants.TAB_PUREPATHS);
			setImage(ImageManager.getReference("path.gif"));
		}

		@Override
		public void buildMenu(MenuManager m) {
			m.markDirty();
			m.updateAll(true);
			m.add(new DoubleClickAction(MessageConstants.MENU_ITEMSHOW_PUREPATH_VIEW, ImageManager
					.getReference("analyse.gif")));
			makeMenuEntryDefault(m, 0);
		}

		@Override
		public void run() {
			client.createPurePathView(analysisData, null);
		}
	}

	/**
	 * Webrequests analysis view.
	 *
	 */
	private class WebrequestsTreeNode extends AnalysisTreeNode {

		public WebrequestsTreeNode(AnalysisData analysisData) {
			super(analysisData);
			setName(MessageConstants.TAB_NETWORKREQUESTS);
			setImage(ImageManager.getReference("network/webrequest.gif"));
		}

		@Override
		public void buildMenu(MenuManager m) {
			m.markDirty();
			m.updateAll(true);
			m.add(new DoubleClickAction(MessageConstants.MENU_ITEMSHOW_NETWORK_VIEW, ImageManager
					.getReference("analyse.gif")));
			makeMenuEntryDefault(m, 0);
		}

		@Override
		public void run() {
			client.createNetworkView(analysisData, null);
		}
	}

	/**
	 * Timeline analysis view.
	 *
	 */
	private class TimelineTreeNode extends AnalysisTreeNode {

		public TimelineTreeNode(AnalysisData analysisData) {
			super(analysisData);
			setName("Timeline");
			setImage(ImageManager.getReference("timeline.png"));
		}

		@Override
		public void buildMenu(MenuManager m) {
			m.markDirty();
			m.updateAll(true);
			m.add(new DoubleClickAction("Show timeline", ImageManager.getReference("analyse.gif")));
			makeMenuEntryDefault(m, 0);
		}

		@Override
		public void run() {
			client.createTimeLineView(analysisData, null);
		}
	}

	/**
	 * Hotspots analysis view.
	 *
	 */
	private class HotspotsTreeNode extends AnalysisTreeNode {

		public HotspotsTreeNode(AnalysisData analysisData) {
			super(analysisData);
			setName(MessageConstants.TAB_HOTSPOTS);
			setImage(ImageManager.getReference("methodstat.gif"));
		}

		@Override
		public void buildMenu(MenuManager m) {
			m.markDirty();
			m.updateAll(true);
			m.add(new DoubleClickAction(MessageConstants.MENU_ITEMSHOW_HOTSPOT_VIEW, ImageManager
					.getReference("analyse.gif")));
			makeMenuEntryDefault(m, 0);
		}

		@Override
		public void run() {
			client.createHotspotView(analysisData, null);
		}
	}

	/**
	 * {@link Action} triggering a {@link #handleDoubleClick()} in {@link CockpitView}.
	 */
	private AbstractAction analyzeLiveAction = new AbstractUiAction(MessageConstants.MENU_ITEM_ANALYZE_LIVE, ImageManager
			.getReference("analyse.gif")) {

		@Override
		public void exec() {
			handleDoubleClick();
		}

		@Override
		public boolean isEnabled() {
			return tree.getSelectionCount() == 1;
		}
	};

	/**
	 * {@link Action} triggering a {@link #handleDoubleClick()} in {@link CockpitView}.
	 */
	private AbstractAction analyzeSessionAction = new AbstractUiAction(MessageConstants.MENU_ITEM_ANALYZE_SESSION,
			ImageManager.getReference("analyse.gif")) {

		@Override
		public void exec() {
			handleDoubleClick();
		}

		@Override
		public boolean isEnabled() {
			return tree.getSelectionCount() == 1;
		}
	};

	/**
	 * Navigate to the details tab from the context menu.
	 */
	private AbstractAction detailsAction = new AbstractUiAction(MessageConstants.MENU_ITEM_DETAILS, ImageManager
			.getReference("lense.gif")) {

		@Override
		public void exec() {
			detailsProvider.createDetailsContent(tree.getTree(), (TreeNode) tree.getSelectedNode(), null);
		}

		@Override
		public boolean isEnabled() {
			return tree.getSelectionCount() == 1;
		}
	};

	/**
	 * Opens the script browser for the first analysis node of the selection.
	 */
	private AbstractAction scriptBrowserAction = new AbstractUiAction("Open Script Browser...", null) {

		@Override
		public void exec() {
			TreeNodeInterface selected = tree.getSelectedNode();
			// Casts the first child, so this is only valid when an agent or session node is
			// selected; those are the only menus that contain this action.
			AnalysisTreeNode summary = (AnalysisTreeNode)selected.getFirstChild();
			client.openScriptBrowser(summary.analysisData, null);
		}

		@Override
		public boolean isEnabled() {
			return tree.getSelectionCount() == 1;
		}
	};

	/**
	 * {@link Action} showing a {@link #renameSession(SessionDescription)} dialog for the selected session.
	 */
	private AbstractAction renameSessionAction = new AbstractUiAction(MessageConstants.MENU_ITEM_RENAME_SESSION,
			ImageManager.getReference("rename.png")) {
		@Override
		public void exec() {
			renameSession(getSelectedSession());
		}

		@Override
		public boolean isEnabled() {
			return tree.getSelectionCount() == 1;
		}
	};

	/** {@link Action} showing an {@link #importSession(String)} dialog. */
	private AbstractAction importSessionAction = new AbstractUiAction(MessageConstants.MENU_ITEM_IMPORT_SESSION,
			ImageManager.getReference("import.gif")) {

		@Override
		public void exec() {
			String fileName = getFileName(SWT.OPEN, MessageConstants.DIALOG_IMPORT_SESSION_TEXT,
					SESSION_FILTER_EXTENSION);
			if (fileName != null)
				importSession(fileName);
		}
	};

	/**
	 * {@link Action} showing a {@link #exportSession(SessionDescription, String)} export dialog
	 * for the selected session.
	 */
	private AbstractAction exportSessionAction = new AbstractUiAction(MessageConstants.MENU_ITEM_EXPORT_SESSION,
			ImageManager.getReference("export_se.gif")) {

		@Override
		public void exec() {
			SessionDescription session = getSelectedSession();
			if (session != null) {
				String fileName = getFileName(SWT.SAVE, MessageConstants.DIALOG_EXPORT_SESSION_TEXT,
						SESSION_FILTER_EXTENSION);
				if (fileName != null) {
					try {
						exportSession(session, fileName);
					} catch (ZipException e) {
						ClientComposite.handleException(e);
					} catch (IOException e) {
						ClientComposite.handleException(e);
					}
				}
			}
		}

		@Override
		public boolean isEnabled() {
			return tree.getSelectionCount() == 1;
		}
	};

	/**
	 * {@link Action} showing a {@link #exportFiddlerSession(SessionDescription, String)}
	 * export dialog for the selected session.
	 */
	private AbstractAction exportFiddlerSessionAction = new AbstractUiAction(	MessageConstants.MENU_ITEM_EXPORT_FIDDLER_SESSION,
																				ImageManager.getReference("export_fiddler.png")) {
		@Override
		public void exec() {
			SessionDescription session = getSelectedSession();
			if (session != null) {
				String fileName = getFileName(	SWT.SAVE, MessageConstants.DIALOG_EXPORT_FIDDLER_SESSION_TEXT,
												FIDDLER_SESSION_FILTER_EXTENSION);
				if (fileName != null) {
					try {
						exportFiddlerSession(session, fileName);
					} catch (ZipException e) {
						ClientComposite.handleException(e);
					} catch (IOException e) {
						ClientComposite.handleException(e);
					}
				}
			}
		}

		@Override
		public boolean isEnabled() {
			return tree.getSelectionCount() == 1;
		}
	};

	/**
	 * {@link Action} deleting the sessions of the selected nodes.
	 */
	private AbstractAction deleteSessionAction = new AbstractUiAction(MessageConstants.MENU_ITEM_DELETE_SESSION,
			ImageManager.getReference("delete.gif")) {
		@Override
		public void exec() {
			// The DEL key listener calls run() directly, without checking enablement, so the guard
			// is repeated here.
			if (!isEnabled())
				return;
			if (MessageDialog.openQuestion(null, MessageConstants.DIALOG_TITLE_DELETE_SESSIONS,
					MessageConstants.DIALOG_MSG_DELETE_SESSIONS)) {
				for (TreeNodeInterface node : tree.getSelectedNodes()) {
					Object data = node.getData();
					TreeNodeInterface parent = node;
					// Walks up from the selected node until it finds a node holding a
					// SessionDescription. Selecting an analysis child therefore deletes its
					// session. Agent nodes and category roots have no such ancestor and are
					// skipped.
					while (parent != null && !(data instanceof SessionDescription)) {
						parent = parent.getParent();
						if (parent != null)
							data = parent.getData();
					}
					if (data instanceof SessionDescription)
						((SessionDescription) data).delete();
				}
				// Refreshes once, after all selected sessions are deleted, not once per node.
				refreshSessions();
			}
		}

		@Override
		public boolean isEnabled() {
			// Unlike the other session actions, delete accepts a multiple selection.
			return tree.getSelectionCount() > 0;
		}
	};

	/** {@link Action} sorting the displayed sessions alphabetically. */
	private AbstractAction sortAlphabetically = new AbstractUiAction("Sort by name", ImageManager.getReference("sort_az.gif")) {

		protected void exec() {
			// Toggles between increasing and decreasing name order. From any date order, the first
			// click gives increasing name order.
			if (sessionComparator.getSortOrder() == SessionSortOrder.ALPHABETICALLY_INC) {
				sessionComparator.setSortOrder(SessionSortOrder.ALPHABETICALLY_DEC);
				super.setImageReference(ImageManager.getReference("sort_az.gif"));
			} else {
				sessionComparator.setSortOrder(SessionSortOrder.ALPHABETICALLY_INC);
				super.setImageReference(ImageManager.getReference("sort_za.gif"));
			}
			refreshSessions();
			// Resets the date action's icon, because the date order no longer applies.
			sortChronologically.setImageReference(ImageManager.getReference("sort_etad.gif"));
		}
	};

	/** {@link Action} sorting the displayed sessions by date. */
	private AbstractAction sortChronologically = new AbstractUiAction("Sort by date", ImageManager.getReference("sort_date.gif")) {
		protected void exec() {
			// From the default newest-first order, the first click gives oldest first; from any
			// other order, it gives newest first.
			if (sessionComparator.getSortOrder() == SessionSortOrder.CHRONOLOGICALLY_DEC) {
				sessionComparator.setSortOrder(SessionSortOrder.CHRONOLOGICALLY_INC);
				super.setImageReference(ImageManager.getReference("sort_etad.gif"));
			} else {
				sessionComparator.setSortOrder(SessionSortOrder.CHRONOLOGICALLY_DEC);
				super.setImageReference(ImageManager.getReference("sort_date.gif"));
			}
			refreshSessions();
			// Resets the name action's icon, because the name order no longer applies.
			sortAlphabetically.setImageReference(ImageManager.getReference("sort_az.gif"));
		}
	};

	private AbstractAction exportSummary = new AbstractUiAction("Export Summary", null) {

		@Override
		protected void exec() {
			exportSummary();
		}
	};

	/**
	 * Label provider that allows to set categories to client recommended
	 * colors and style.
	 */
	private class CockpitLabelProvider extends DefaultTreeLabelProvider {

		@Override
		protected FontDescriptor getFontDescripter(TreeNodeInterface node) {
			FontDescriptor fd = super.getFontDescripter(node);
			if (node instanceof CategoryTreeNode)
				return CockpitNewDataModelConfig.SYSTEM_FONT_BOLT;
			else
				return fd;
		}

		@Override
		protected RgbColor getForeground(TreeNodeInterface node) {
			if (node instanceof CategoryTreeNode)
				return CockpitNewDataModelConfig.DEFAULT_CATEGORY_COLOR;
			else
				return super.getForeground(node);
		}
	}

	private TreeTableComponent<TreeNode> tree = null;

	private final ClientComposite client;

	private final Server server;

	/** Root node of the tree. */
	private TreeNodeInterface root;

	/** Node containing all nodes of connected agents. */
	private TreeNode connectedAgents;

	/** Node containing all stored sessions. */
	private TreeNode storedSessions;

	/** Provides the details at the details tab. */
	private final CockpitDetailsProvider detailsProvider = new CockpitDetailsProvider();

	/** Sort order of the stored sessions. */
	private final SessionComparator sessionComparator = new SessionComparator();

	/**
	 * Creates a new cockpit view.
	 * @param server the back-end server instance
	 */
	public CockpitView(ClientComposite client, Server server) {
		this.client = client;
		this.server = server;
	}

	@Override
	public void createContent(final Display display, final Shell shell, Composite parent) {

		// create tree component
		tree = new TreeTableComponent<TreeNode>(parent, 2, new CockpitLabelProvider());
		tree.setLinesAndHeaderVisible(false, false);
		tree.getControl().setLayoutData(new GridData(GridData.FILL_BOTH));
		tree.addDoubleClickListener(new IDoubleClickListener() {

			@Override
			public void doubleClick(DoubleClickEvent event) {
				handleDoubleClick();
			}
		});
		tree.addSelectionChangedListener(new ISelectionChangedListener() {

			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				handleSingleClick();
			}
		});
		tree.getTree().addKeyListener(new KeyListener() {

			@Override
			public void keyReleased(KeyEvent event) {
			}

			@Override
			public void keyPressed(KeyEvent event) {
				if (event.keyCode == SWT.DEL)
					deleteSessionAction.run();
			}
		});

		// Must run before the listeners are registered, because updateAgentName iterates
		// connectedAgents.
		buildBaseTree();

		// update model if new agents connect or disconnect
		server.addAgentListener(new AgentListener() {
			@Override
			public void agentAdded(AgentConnection agent) {
				refreshAgentsAsync();

			}

			@Override
			public void agentRemoved(AgentConnection agent) {
				refreshAgentsAsync();
			}

			@Override
			public void pageNavigation(AgentConnection agent, String url) {
				updateAgentName(agent);
			}

			@Override
			public void receivedEvents(AgentConnection agent) {
				updateAgentName(agent);
				updateLowMemory(agent);
			}

			/**
			 * Re-renders the agent tree nodes in the display thread.
			 */
			private void refreshAgentsAsync() {
				// Agent events arrive from the server, so the tree is rebuilt on the display
				// thread.
				display.asyncExec(new Runnable() {
					@Override
					public void run() {
						refreshAgents();
					}
				});
			}

			/**
			 * Shows a low memory warning once per agent.
			 * @param agent the agent affected to run out of memory
			 */
			private void updateLowMemory(final AgentConnection agent) {
				// Only live agents that report low memory schedule a warning; the once-per-name
				// check happens later, on the display thread.
				if (agent.hasLowMemory() && agent.isAlive()) {
					display.asyncExec(new Runnable() {
						@Override
						public void run() {
							// The check and the put both run on the display thread, so the dialog
							// is shown at most once for each name held in the buffer (capacity 5).
							if (shownWarnings.contains(agent.getAgentName()))
								return;
							CockpitView.this.shownWarnings.put(agent.getAgentName());
							DialogCenter.openWarning(MessageConstants.DIALOG_TO_MUCH_HEAP_USED);
						}
					});
				}
			}

			/**
			 * Update the agent name in the display thread.
			 */
			private void updateAgentName(final AgentConnection agent) {
				// Every child of connectedAgents is an AgentTreeNode, because refreshAgents adds
				// only those. Agents are matched by identity with the node's factory.
				display.asyncExec(new Runnable() {
					@Override
					public void run() {
						for (TreeNodeInterface n : connectedAgents.getChildren()) {
							AgentTreeNode node = (AgentTreeNode) n;
							if (node.factory == agent) {
								// The name and the tree refresh are both handled on the display
								// thread.
								node.setName(agent.getName());
								tree.refresh(true);
								// Stops at the first matching node; each agent has at most one node.
								return;
							}
						}
					}
				});
			}
		});

		// Refresh sessions
		server.getSessionManager().addSessionListener(new ChangeListener() {

			@Override
			public void changed() {
				display.asyncExec(new Runnable() {

					@Override
					public void run() {
						// The runnable can run after the view has been disposed; in that case
						// there is nothing to refresh.
						if (!tree.isDisposed())
							refreshSessions();
					}
				});
			}
		});

		// build the tree
		refreshAgents();
		refreshSessions();

		// make action buttons unavailable, will be updated later.
		exportSessionAction.setEnabled(false);
		// Both export actions start disabled; handleSingleClick enables them once exactly one
		// session node is selected.
		exportFiddlerSessionAction.setEnabled(false);

		// Create tooltip
		SummaryTooltip.setTooltip(tree, null, detailsProvider);
	}

	@Override
	public void createContextMenus(MenuBuilder builder) {
	}

	/**
	 * Create the context menu selected by the type of object which is selected.
	 */
	public void createContextMenu(MenuManager mm) {
		final MenuManager menuManager = new MenuManager();
		// Menu items are removed every time the menu is shown and rebuilt by the listener below,
		// so the menu always matches the current selection.
		menuManager.setRemoveAllWhenShown(true);
		menuManager.addMenuListener(new IMenuListener() {
			@Override
			public void menuAboutToShow(IMenuManager m) {
				if (tree.getSelectionCount() == 1) {
					TreeNodeInterface selectedNode = tree.getSelectedNode();
					if (selectedNode instanceof AnalysisTreeNode) {
						AnalysisTreeNode node = (AnalysisTreeNode) selectedNode;
						// For a single analysis node, this adds the node's own entry. The type
						// check below then finds no agent, session or session root class, so
						// nothing else is added.
						node.buildMenu(menuManager);
					}
				}
				if (tree.getSelectionCount() > 0) {
					Collection<TreeNodeInterface> selectedNodes = tree.getSelectedNodes();
					// The first selected node sets the prototype class. The menu is built only if
					// every later node's class passes the assignability check against it; the loop
					// stops at the first node that fails.
					Class<?> prototype = null;
					boolean sameType = true;
					for (TreeNodeInterface node : selectedNodes) {
						if (prototype == null) {
							prototype = getPrototypeClass(node);
						} else if (!node.getClass().isAssignableFrom(prototype)) {
							sameType = false;
							break;
						}
					}
					if (sameType) {
						if (prototype.equals(AgentTreeNode.class)) {
							buildAgentContextMenu(menuManager);
						} else if (prototype.equals(SessionTreeNode.class)) {
							buildSessionContextMenu(menuManager);
						} else if (prototype.equals(SessionRootTreeNode.class)) {
							buildSessionRootContextMenu(menuManager);
						}
					}
				}
			}
		});
		tree.getControl().setMenu(menuManager.createContextMenu(tree.getControl()));
	}

	/**
	 * Returns the base class for the given {@link TreeNodeInterface}.
	 * Only comparing between agent and session nodes.
	 *
	 * @param node the tree node to get class prototype for
	 * @return {@link AgentTreeNode} if node is an {@link AgentTreeNode}; {@link SessionTreeNode} if node is an {@link SessionTreeNode}; else node.getClass()
	 */
	private Class<?> getPrototypeClass(TreeNodeInterface node) {
		if (node != null) {
			// The agent check runs before the session check, so the agent check decides for any
			// class that both checks would match.
			if (node.getClass().isAssignableFrom(AgentTreeNode.class))
				return AgentTreeNode.class;
			else if (node.getClass().isAssignableFrom(SessionTreeNode.class)) {
				return SessionTreeNode.class;
			} else {
				return node.getClass();
			}
		}
		return null;
	}

	/**
	 * Agent context menu
	 */
	private void buildAgentContextMenu(MenuManager m) {
		m.markDirty();
		m.updateAll(true);
		m.add(analyzeLiveAction);
		m.add(new Separator());
		m.add(detailsAction);
		m.add(scriptBrowserAction);
		makeMenuEntryDefault(m, 0);
	}

	/**
	 * Session context menu
	 */
	private void buildSessionContextMenu(MenuManager m) {
		m.markDirty();
		m.updateAll(true);
		m.add(analyzeSessionAction);
		m.add(new Separator());
		m.add(detailsAction);
		m.add(scriptBrowserAction);
		m.add(new Separator());
		// Rename, export and delete apply only to stored sessions; they are never offered for live
		// agents.
		m.add(renameSessionAction);
		m.add(exportSessionAction);
		m.add(deleteSessionAction);
		// The Fiddler export, and the summary export when automation is enabled, are offered only
		// in debug mode.
		if (ClientUtils.isDebugMode()) {
			m.add(new Separator());
			m.add(exportFiddlerSessionAction);
			if (FeatureEnablement.PLUGIN_AUTOMATION.isEnabled()) {
				m.add(exportSummary);
			}
		}
		makeMenuEntryDefault(m, 0);
	}

	/**
	 * SessionRoot context menu
	 */
	private void buildSessionRootContextMenu(MenuManager m) {
		m.markDirty();
		m.updateAll(true);
		m.add(importSessionAction);
		m.add(new Separator());
		m.add(sortAlphabetically);
		m.add(sortChronologically);
	}

	/**
	 * Builds the base tree structure (without any agents etc.).
	 */
	private void buildBaseTree() {
		// set model for the tree
		root = new VirtualRootNode();

		// create first level tree nodes
		connectedAgents = new AgentRootTreeNode();
		storedSessions = new SessionRootTreeNode();

		// add nodes to tree
		root.addChild(connectedAgents);
		root.addChild(storedSessions);
		tree.setInput(root);
		tree.refresh();
	}

	/**
	 * Updates agent tree nodes.
	 */
	private void refreshAgents() {
		// Rebuilds all agent nodes. Live agents get expanded children (true), while stored
		// sessions stay collapsed.
		connectedAgents.removeAllChildren();
		List<AgentConnection> agents = server.getAgents();
		for (AgentConnection connection : agents) {
			AgentTreeNode node = new AgentTreeNode(connection);
			connectedAgents.addChild(node);
			appendSessionTreeNodes(node, true);
		}
		if (connectedAgents.getChildrenCount() > 0)
			connectedAgents.setExpanded(true);
		tree.refresh();
	}

	/**
	 * Updates sessions nodes (sort, new and deleted nodes).
	 */
	private void refreshSessions() {
		// Rebuilds all session nodes from the server, so the expansion state of individual session
		// nodes is not kept.
		storedSessions.removeAllChildren();
		List<SessionDescription> sessions = server.getSessions();
		// Sorted with the current comparator; the sort actions change the order and then call this
		// method.
		Collections.sort(sessions, sessionComparator);
		for (SessionDescription sd : sessions) {
			SessionTreeNode node = new SessionTreeNode(sd);
			storedSessions.addChild(node);
			appendSessionTreeNodes(node, false);
		}
		// The sessions root is expanded only when it has children; an empty root keeps its
		// previous expansion state.
		if (storedSessions.getChildrenCount() > 0)
			storedSessions.setExpanded(true);
		tree.refresh();
	}

	/**
	 * Updates all menu items, then sets the item at the given
	 * index as the default entry.
	 */
	private static void makeMenuEntryDefault(MenuManager menuManager, int index) {
		if (index < 0) {
			return;
		}
		// Items must be updated before getMenu() is read, so that the SWT items exist for the
		// index lookup.
		menuManager.updateAll(true);
		Menu menu = menuManager.getMenu();
		// If the menu has no item at the index, no default is set.
		if (menu.getItemCount() > index) {
			menu.setDefaultItem(menu.getItem(index));
		}
		menuManager.updateAll(true);
	}

	/**
	 * @return the selected session or null if no session is selected.
	 */
	private SessionDescription getSelectedSession() {
		// Returns null for analysis children as well, even though they belong to a session.
		if (tree.getSelectedNode() instanceof SessionTreeNode)
			return (SessionDescription) tree.getSelectedNode().getData();
		return null;
	}

	/**
	 * Shows a dialog on top that can be used for renaming the specified session.
	 *
	 * @param session
	 *            Session to be renamed.
	 */
	private boolean renameSession(SessionDescription session) {
		InputDialog dlg = new InputDialog(Display.getCurrent().getActiveShell(),
				MessageConstants.DIALOG_RENAME_SESSION_TITLE, MessageConstants.DIALOG_RENAME_SESSION_TEXT,
				session.getName(), null);
		// Returns true only when the rename succeeds; a cancel or an IOException returns false,
		// and callers rely on this to decide whether to refresh.
		if (dlg.open() == InputDialog.OK) {
			try {
				session.rename(dlg.getValue());
				refreshSessions();
				return true;
			} catch (IOException e) {
				ClientComposite.handleException(e);
				return false;
			}
		}
		return false;
	}

	/**
	 * Imports a session from a file and lets the user select a name for it.
	 *
	 * @param fileName
	 *            Name of the zip file containing the session.
	 */
	private void importSession(String fileName) {
		try {
			SessionDescription session = server.importSession(fileName);
			if (session != null) {
				// refresh sessions in case an error occurs while renaming
				// and make sure new session is selected
				if (!renameSession(session))
					refreshSessions();
				TreeNodeInterface sessionNode = selectSession(session);
				// The imported session is opened only if its node was found and selected.
				if (sessionNode != null)
					handleDoubleClick();
			}
		} catch (Exception e) {
			ClientComposite.handleException(e);
		}
	}

	/**
	 * Asks for a session name and imports the session from the given file.
	 *
	 * @param fileName
	 */
	public void importSessionDirect(String fileName) {
		try {
			InputDialog dlg = new InputDialog(Display.getCurrent().getActiveShell(),
					MessageConstants.DIALOG_IMPORT_SESSION_TITLE,
					TextUtils.merge(MessageConstants.DIALOG_IMPORT_SESSION_DIRECT_TEXT, new Object[] { fileName }),
					"New Session Name", null);
			// Nothing is imported unless the name dialog is confirmed with OK.
			if (dlg.open() == InputDialog.OK) {
				SessionDescription session = server.importSession(fileName);
				if (session != null) {
					session.rename(dlg.getValue());
					refreshSessions();
					TreeNodeInterface sessionNode = selectSession(session);
					if (sessionNode != null)
						handleDoubleClick();
				}
			}
		} catch (Exception e) {
			ClientComposite.handleException(e);
		}
	}

	/**
	 * Exports a session to the specified file.
	 *
	 * @param session
	 *            The session to be exported.
	 * @param fileName
	 *            Name of the zip file the session will be exported to.
	 */
	private void exportSession(SessionDescription session, String fileName) throws IOException {
		if (session != null) {
			File target = new File(fileName);
			// Prevent from overwriting an existing file
			if (!target.exists()) {
				// First, make sure that everything we need to export the
				// session is there ...
				File description = new File(session.getDirectory(), "description");
				File events = new File(session.getDirectory(), "events");
				File metadata = new File(session.getDirectory(), "metadata");
				// The session is exported only if the description, events and metadata files all
				// exist; otherwise no file is written.
				if (description.isFile() && events.isFile() && metadata.isFile())
					FileTools.zipDirectoryRec(session.getDirectory().getParentFile().getAbsoluteFile(), session
							.getDirectory(), "", target);
				else
					throw new IOException("Session files are missing in " + session.getDirectory());
			} else {
				throw new IOException("File already exists: " + fileName);
			}
		}
	}

	/**
	 * Exports a session to the specified file as a Fiddler session.
	 *
	 * (Note: This method is currently only available in debug mode)
	 * @param session
	 *            The session to be exported.
	 * @param fileName
	 *            Name of the saz file the session will be exported to.
	 */
	private void exportFiddlerSession(SessionDescription session, String fileName) throws IOException {
		if (session != null) {
			File target = new File(fileName);
			// Prevent from overwriting an existing file
			if (!target.exists()) {
				session.export(fileName);
			} else {
				throw new IOException("File already exists: " + fileName);
			}
		}
	}

	/**
	 * Shows a file dialog on top and returns the selected filename.
	 *
	 * @param dlgStyle The dialog style
	 * @param dlgText The dialog text
	 * @param filterExtensions The file extensions
	 * @return String Filename
	 */
	private String getFileName(int dlgStyle, String dlgText, String[] filterExtensions) {
		// setup the file dialog
		FileDialog fd = new FileDialog(Display.getCurrent().getActiveShell(), dlgStyle);
		fd.setText(dlgText);
		fd.setFilterPath("C:/");
		fd.setFilterExtensions(filterExtensions);
		// FileDialog.open returns null when the dialog is cancelled; every caller checks for null.
		return fd.open();
	}

	/**
	 * Handles double click events by opening the first tab of the tree selection
	 * (for agents and sessions) or the tab itself.
	 */
	private void handleDoubleClick() {
		// Runs through Client.exec rather than directly; the selection is read inside the
		// runnable, so it is whatever is selected when the runnable runs.
		Client.exec(new Runnable() { public void run() {

			TreeNodeInterface node = tree.getSelectedNode();
			if (node == null)
				return;

			// check session compatibility
			if (node instanceof SessionTreeNode || node.getParent() instanceof SessionTreeNode) {
				SessionDescription desc;
				if (node instanceof SessionTreeNode)
					desc = (SessionDescription) ((SessionTreeNode) node).factory;
				else
					desc = (SessionDescription) ((SessionTreeNode) node.getParent()).factory;
				if (!desc.getSessionInfo().isCompatible()) {
					ClientComposite.showErrorMessage(	"Session not compatible",
														"The selected session can not be analyzed, due to session format incompatibilities.");
					return;
				}
			}

			// agent or session node double clicked, tab root -> open first tab
			if (node instanceof AgentTreeNode || node instanceof SessionTreeNode) {
				node.setExpanded(true);
				tree.refresh();
				// Child 0 is always the SummaryTreeNode, because appendSessionTreeNodes adds it
				// first, so opening an agent or session opens the performance report.
				node = node.getChild(0);
			}

			// analysis node double clicked from live agent
			if (node.getParent() instanceof AgentTreeNode && node instanceof AnalysisTreeNode) {
				AnalysisTreeNode analysis = (AnalysisTreeNode) node;
				// appendSessionTreeNodes gives all six children of one parent the same
				// AnalysisData. For a live agent, a new AnalysisData built from the shared one
				// replaces it on this node before the view opens, so this node stops sharing its
				// instance with its siblings.
				analysis.analysisData = new AnalysisData(analysis.analysisData);
			}

			if (node instanceof AnalysisTreeNode) {
				AnalysisTreeNode analysis = (AnalysisTreeNode) node;
				analysis.run();
			}
		} });
	}

	/**
	 * Handle single click by enabling and disabling the export actions.
	 * <p>
	 * Enabled for valid local session and disabled for live sessions.
	 */
	private void handleSingleClick() {
		TreeNodeInterface node = tree.getSelectedNode();
		// Enabled only when exactly one stored session is selected; agent nodes never enable
		// export.
		exportSessionAction.setEnabled(node instanceof SessionTreeNode && tree.getSelectionCount() == 1);
		exportFiddlerSessionAction.setEnabled(node instanceof SessionTreeNode && tree.getSelectionCount() == 1);
	}

	/**
	 * Adds analysis tab children to the given tree node and expands it.
	 *
	 * @param parent Parent node referring to the {@link SessionFactoryTreeNode} just built.
	 * @param expand If to expand once the tree nodes are added
	 */
	private void appendSessionTreeNodes(TreeNodeInterface parent, boolean expand) {
		SessionFactoryTreeNode factoryNode = (SessionFactoryTreeNode) parent;
		SessionFactory factory = factoryNode.factory;

		// create all tabs
		AnalysisData data = new AnalysisData(factory);
		// The order of these children matters: handleDoubleClick, scriptBrowserAction and
		// exportSummary all take child 0 and expect the summary tab.
		parent.addChild(new SummaryTreeNode(data));
		parent.addChild(new UserExperienceReportNode(data));
		parent.addChild(new TimelineTreeNode(data));
		parent.addChild(new PurePathTreeNode(data));
		parent.addChild(new WebrequestsTreeNode(data));
		parent.addChild(new HotspotsTreeNode(data));
		parent.setExpanded(expand);
	}

	/**
	 * @return The export session action to be used in the main window action
	 *         bar.
	 */
	public AbstractAction getExportSessionAction() {
		return exportSessionAction;
	}

	/**
	 * @return The export fiddler session action to be used in the main window
	 *         action bar.
	 */
	public AbstractAction getExportFiddlerSessionAction() {
		return exportFiddlerSessionAction;
	}

	/**
	 * @return The import session action to be used in the main window action
	 *         bar.
	 */
	public AbstractAction getImportSessionAction() {
		return importSessionAction;
	}

	/**
	 * Select and highlight the session in the Cockpit view.
	 *
	 * @param data
	 */
	public void setSelectedSession(SessionFactory data) {
		selectSession(data);
	}

	/**
	 * Finds and selects if available the session from the Cockpit view based
	 * on the given parameter.
	 *
	 * @param data
	 * @return TreeNodeInterface
	 */
	private TreeNodeInterface selectSession(SessionFactory data) {
		if (data != null) {
			// Depth-first search from the input root; the agent subtree is searched before stored
			// sessions, and the first match is selected.
			TreeNodeInterface node = find(tree.getInput(), data);
			if (node != null) {
				tree.setSelectedNode(node);
				return node;
			}
		} else {
			// A null argument clears the selection instead of searching.
			tree.setEmptySelection();
		}
		return null;
	}

	/**
	 * Scan recursively for the appropriate session.
	 *
	 * @param node
	 * @param data
	 * @return TreeNodeInterface
	 */
	private TreeNodeInterface find(TreeNodeInterface node, SessionFactory data) {
		// Matches on equals() against each node's data, so the argument must be the same object or
		// an equal one.
		if (data.equals(node.getData()))
			return node;
		for (TreeNodeInterface child : node.getChildren()) {
			TreeNodeInterface res = find(child, data);
			if (res != null)
				return res;
		}
		return null;
	}

	/**
	 * Export summary. For internal use only.
	 * (Note: This method is currently only available in debug mode)
	 */
	private void exportSummary() {
		TreeNodeInterface node = tree.getSelectedNode();
		// The name is taken before node may move to its first child, so it is the selected node's
		// name.
		String sessionName = node.getName();
		// An agent or session node is replaced by its summary tab, child 0, to reach its
		// AnalysisData.
		if (node instanceof SessionFactoryTreeNode)
			node = node.getChild(0);
		if (node instanceof AnalysisTreeNode) {
			AnalysisTreeNode analysis = (AnalysisTreeNode) node;
			Session session = analysis.analysisData.getSession();
			AbstractSessionFactory factory = (AbstractSessionFactory) analysis.analysisData.getFactory();
			SummaryStatistics stats = SummaryStatistics.create(session);
			try {
				String filename = getFileName(SWT.SAVE, "Export Session Summary", SESSION_SUMMARY_EXTENSION);
				if (filename != null) {
					SessionDescription desc = getSelectedSession();
					SummaryStatisticsWriter writer = new SummaryStatisticsWriter();
					writer.write(new File(filename), sessionName, factory.getSessionInfo(), stats, desc.getDirectory());
				}
			} catch (IOException e) {
				ClientComposite.handleException(e);
			}
		}
	}
}
