/*
 * Shows connected agents and stored dumps in a grouping tree on a Dumps tab and scheduled tasks on
 * a Tasks tab, and drives the dump actions for them. createContent builds the controls through
 * createExtendedContent, registers listeners and then calls dataModelChanged to fill the tree;
 * data-provider events are moved onto the display thread and handled in propertyChanged. Each tree
 * selection runs enableActions and refreshAgentProperties. Creating a dump first checks the
 * agent's JVM properties in warnOnProblematicVms, whose suppressible dialogs record "don't show
 * again" answers in a static map shared by every viewer instance. Pasting takes two steps: paste
 * caches the clipboard and asks for a profile refresh, and the systemProfileChangedTriggerPaste
 * event then calls triggerPaste.
 */
package com.dynatrace.diagnostics.portlets.resourcedump;

import com.dynatrace.diagnostics.global.AgentInfo;
import com.dynatrace.diagnostics.portlets.PortletsActivator;
import com.dynatrace.diagnostics.portlets.realtime.AgentViewComponent;
import com.dynatrace.diagnostics.portlets.scheduling.SchedulesOverviewDataProvider;
import com.dynatrace.diagnostics.portlets.scheduling.TaskComposite;
import com.dynatrace.diagnostics.portlets.thread.ThreadDumpDataProvider;
import com.dynatrace.diagnostics.scheduling.api.TaskIdentifier;
import com.dynatrace.diagnostics.scheduling.api.TaskRecord;
import com.dynatrace.diagnostics.scheduling.api.TaskSchedule;
import com.dynatrace.diagnostics.scheduling.api.TaskScheduleReference;
import com.dynatrace.diagnostics.sdk.ClientUtils;
import com.dynatrace.diagnostics.sdk.core.Deletable;
import com.dynatrace.diagnostics.sdk.dashboard.PortletConfig;
import com.dynatrace.diagnostics.sdk.dashboard.PortletInterface;
import com.dynatrace.diagnostics.sdk.dashboard.ViewerControllerInterface;
import com.dynatrace.diagnostics.sdk.dashboard.copypaste.ClipboardAccessor;
import com.dynatrace.diagnostics.sdk.dashboard.copypaste.ClipboardFeeder;
import com.dynatrace.diagnostics.sdk.dashboard.copypaste.CopySupportingInterface;
import com.dynatrace.diagnostics.sdk.dashboard.copypaste.PasteSupportingInterface;
import com.dynatrace.diagnostics.sdk.dashboard.diagnostics.DiagnosticsPortletViewer;
import com.dynatrace.diagnostics.sdk.dashboard.internal.ContextMenuFactory;
import com.dynatrace.diagnostics.sdk.events.DeleteEvent;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectChangeAdapter;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectChangeListener;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectInterface;
import com.dynatrace.diagnostics.sdk.resources.images.BaseImageManager;
import com.dynatrace.diagnostics.sdk.resources.images.ImageReference;
import com.dynatrace.diagnostics.sdk.scheduling.ScheduledTaskAndMonitorsTableConfig;
import com.dynatrace.diagnostics.sdk.security.Permission;
import com.dynatrace.diagnostics.sdk.sessions.LiveSessionReference;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.sdk.ui.actions.AbstractAction;
import com.dynatrace.diagnostics.sdk.ui.actions.ButtonBarAction;
import com.dynatrace.diagnostics.sdk.ui.components.ContextHelpAreaComponent;
import com.dynatrace.diagnostics.sdk.ui.components.details.SummaryDetailsProvider;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableConfiguration;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableConfigurationComponent;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableItemManager;
import com.dynatrace.diagnostics.sdk.ui.components.tree.AbstractTreeStructureBuilder;
import com.dynatrace.diagnostics.sdk.ui.components.tree.FlatStructureBuilder;
import com.dynatrace.diagnostics.sdk.ui.components.tree.TreeController;
import com.dynatrace.diagnostics.sdk.ui.components.tree.TreeNodeFactory;
import com.dynatrace.diagnostics.sdk.ui.components.tree.TreeNodeInterface;
import com.dynatrace.diagnostics.sdk.ui.components.tree.TreeStructureBuilder;
import com.dynatrace.diagnostics.sdk.ui.utils.SecurityUtils;
import com.dynatrace.diagnostics.sdk.ui.utils.SystemSecureAction;
import com.dynatrace.diagnostics.sdk.ui.utils.UiUtils;
import com.dynatrace.diagnostics.server.interfaces.dump.data.DumpSessionInfo;
import com.dynatrace.diagnostics.server.interfaces.memory.data.MemoryDumpSessionInfo;
import com.dynatrace.diagnostics.server.shared.ApplicationConfig;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.HelpEvent;
import org.eclipse.swt.events.HelpListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

/**
 * DMC, DM, PC and DPI tie the data model config, data model, portlet config and data provider
 * together, so getDataProvider() returns a provider for this viewer's model. Subclasses must
 * supply the dump and task copy data sets, triggerPaste and the paste transfers. Deletable lets
 * the shared delete action work on the dumps selected in the tree.
 */
public abstract class ResourceDumpViewer<DMC extends ResourceDumpDataModelConfig, DM extends ResourceDumpDataModel, PC extends PortletConfig<DMC>, DPI extends ResourceDumpDataProvider<DMC, DM>> extends DiagnosticsPortletViewer<PC, DPI> implements Deletable, CopySupportingInterface, PasteSupportingInterface, ShowAgainDataProvider {

	/**
	 * Logs dumps the user cancels and selections whose agent or agent properties cannot be
	 * resolved during the JVM check.
	 */
	private static final Logger logger = Logger.getLogger(ResourceDumpViewer.class.getName());

	/**
	 * Holds AgentInfo and DumpSessionInfo objects side by side as one flat source model; the
	 * active structure builder decides how they are grouped. It is created in
	 * createExtendedContent, and almost every other method uses it, so createContent must run
	 * before them.
	 */
	protected TreeController<Object> dumpsTree;

	/**
	 * ClipboardAccessor which provides the data to be pasted as soon as it has been received from the server
	 */
	protected ClipboardAccessor cachedClipboardAccessor = null;

	/**
	 * Content of the Tasks tab. It is built in createExtendedContent even in simple client mode,
	 * where no tab shows it, because copy, paste and the task context menu still read it.
	 */
	protected TaskComposite taskComposite;

	/**
	 * Current system profile. createContent takes it from the data provider only when
	 * createExtendedContent left it null, and the profile-change events replace it. Copy and paste
	 * enablement and getTaskSchedule do nothing useful while it is null.
	 */
	protected ApplicationConfig applicationConfig = null;
	protected CTabFolder masterTabFolder;
	/**
	 * schedulesTab stays null in simple client mode, so every use of it is null-checked.
	 */
	protected CTabItem dumpsTab, schedulesTab;

	protected AbstractAction scheduleDumpNowAction, dumpsDetailsAction;
	/**
	 * The dump type and extended flag are reset by createScheduleDumpNowAction to a selective,
	 * non-extended memory dump; subclasses may change them afterwards to steer which JVM warnings
	 * the Create Dump action runs.
	 */
	protected DumpType scheduleDumpNowDumpType;
	protected boolean scheduleDumpNowIsExtendedMemDump = false;
	protected AbstractAction showContentAction, compareAction;
	/**
	 * deleteAction is the shared instance from the action service and is not owned by this viewer;
	 * downloadAction is set up only in initContextActions.
	 */
	private AbstractAction deleteAction, downloadAction;
	protected AbstractAction exportAction, editAction;

	/**
	 * Chooses which warning rules warnOnProblematicVms applies: Thread and MemoryTotal each have
	 * their own vendor checks, while MemorySelective and Sampling only go through the check that
	 * blocks JVMs older than 1.4.2.
	 */
	protected enum DumpType { Thread, MemoryTotal, MemorySelective, Sampling  }

	/**
	 * Current task-table selection, set by TaskItemManager.selectionChanged. It is null before the
	 * first selection and after a selection that is not structured, and setEnabled and
	 * isCopyOptionEnabled read it.
	 */
	private List<TaskRecord> selectedTasks = null;

	/**
	 * resetAgentProperties and updateAgentProperties write to this field, and every tree selection
	 * reaches them, so a subclass has to assign it before the user selects anything.
	 * createAgentPropertiesTable only returns a new table and does not store it here.
	 */
	protected Table agentPropertiesTable = null;

	/**
	 * Kept in a field so dataModelChanged can detach and reattach this same listener while it
	 * replaces the tree model.
	 */
	private ISelectionChangedListener dumpsTreeSelectionListener = new ISelectionChangedListener() {

		@Override
		public void selectionChanged(SelectionChangedEvent arg0) {
			onDumpsTreeSelect(arg0);
		}
	};
	/**
	 * Used only to get the shell that parents the warning and information dialogs.
	 */
	Composite parentComposite;

	/**
	 * Prepares the shared agent property descriptions that prepareAgentProperties later uses to
	 * build the properties table rows.
	 */
	protected ResourceDumpViewer(PortletInterface portlet, ViewerControllerInterface controller) {
		super(portlet, controller);
		AgentViewComponent.initAgentPropertyDescriptions();
	}

	/**
	 * Final so the order is fixed: controls first, then the profile fallback, then listeners that
	 * need the created controls, and last the initial fill. Without the dataModelChanged call the
	 * tree stays empty until the first dumpDataChanged event.
	 */
	public final void createContent(Composite parent) {
		createExtendedContent(parent);
		if (applicationConfig == null) {
			applicationConfig = getDataProvider().getSystemProfile();
		}
		getDataProvider().addPropertyChangeListener(dataModelChangeListener);
		taskComposite.getTableConfiguration().addStatefulObjectChangeListener(taskTableConfigChangeListener);
		dumpsTree.getRenderer().addSelectionChangedListener(dumpsTreeSelectionListener);
		dumpsTree.getRenderer().addDoubleClickListener(new IDoubleClickListener() {

			@Override
			public void doubleClick(DoubleClickEvent event) {
				// Enablement is worked out again from the current selection, so the check below
				// sees the state of the row that was double-clicked and not stale state.
				enableActions(getDumpsSelection());
				if (showContentAction.isEnabled()) {
					showContentAction.run();
				}
			}
		});
		dataModelChanged();
	}

	/**
	 * Runs on every dumps-tree selection change except those caused by dataModelChanged restoring
	 * the previous selection.
	 */
	protected void onDumpsTreeSelect(SelectionChangedEvent evt) {
		enableActions(getDumpsSelection());
		refreshAgentProperties();
	}

	/**
	 * Overridable, but an override must still create masterTabFolder, dumpsTree and taskComposite,
	 * because createContent, dataModelChanged and the menus use all three.
	 */
	protected void createExtendedContent(Composite parent) {

		parentComposite = parent;

		parent.addHelpListener(new HelpListener() {
			@Override
			public void helpRequested(HelpEvent e) {
				// F1 help opens the manual page chosen by this portlet's type id.
				PortletsActivator.getActionService().getShowManualAction(getPortlet().getConfig().getType().getId()).run();
			}
		});
		masterTabFolder = new CTabFolder(parent, SWT.BORDER | SWT.FLAT);
		masterTabFolder.setLayout(new GridLayout(1, false));
		masterTabFolder.setLayoutData(new GridData(GridData.FILL_BOTH));
		masterTabFolder.setBorderVisible(true);
		masterTabFolder.setSimple(false);
		// Switching tabs refreshes only the newly shown table, and skips it if its control is
		// already disposed.
		masterTabFolder.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetDefaultSelected(SelectionEvent event) {
				widgetSelected(event);
			}

			@Override
			public void widgetSelected(SelectionEvent event) {
				CTabItem selection = masterTabFolder.getSelection();
				if (selection == dumpsTab) {
					if ((dumpsTree != null) && (!dumpsTree.isDisposed())) {
						dumpsTree.refresh();
					}
				} else {
					if ((taskComposite != null) && (!taskComposite.getTasksTable().isDisposed())) {
						taskComposite.getTasksTable().refresh();
					}
				}
			}

		});
		UiUtils.styleTabBackground(masterTabFolder);
		dumpsTab = new CTabItem(masterTabFolder, SWT.SINGLE);
		dumpsTab.setText("   Dumps   ");

		// Simple client mode gets no Tasks tab; the task composite below is still built but not
		// placed in a tab.
		if (!ClientUtils.isClientModeSimple()) {
			schedulesTab = new CTabItem(masterTabFolder, SWT.SINGLE);
			schedulesTab.setText(" Tasks ");
		}
		masterTabFolder.setSelection(dumpsTab);

		ResourceDumpTableConfig resourceDumpTableConfig = getResourceDumpTableConfig();

        // The dumps table config is passed as a raw TableConfiguration. The builders are added in
        // the order agents, flat, system profile, and the agent grouping starts active.
        dumpsTree = new TreeController<Object>((TableConfiguration) resourceDumpTableConfig, false, false);
		dumpsTree.createControl(masterTabFolder, 0, false);
		TreeStructureBuilder<Object> agentStructureBuilder = createAgentStructureBuilder();
		dumpsTree.addTreeStructureBuilder(agentStructureBuilder);
		dumpsTree.addTreeStructureBuilder(createFlatStructureBuilder());
		// Grouping by system profile is offered only when the provider is not working on a live
		// session.
		if (!getDataProvider().isWorkingOnLiveSession()) {
			TreeStructureBuilder<Object> systemStructureBuilder = createSystemStructureBuilder();
			dumpsTree.addTreeStructureBuilder(systemStructureBuilder);
		}
		dumpsTree.activateTreeStructureBuilder(agentStructureBuilder);

		// Actions are created here, disabled, before the context menus that add them are built in
		// createContextMenus.
		initContextActions();
		// The framework sees only the dumps tree selection; the task table's selection is tracked
		// separately in selectedTasks.
		setSelectionProvider(dumpsTree.getRenderer().getSelectionProvider());

		dumpsTab.setControl(dumpsTree.getControl());

		SchedulesOverviewDataProvider schedulesOverviewDataProvider = getDataProvider().getSchedulesOverviewDataProvider();
		taskComposite = new TaskComposite(schedulesOverviewDataProvider, true, true);
		// The composite is created in view mode and receives this viewer, which also implements
		// the copy and paste interfaces.
		Composite c = taskComposite.createTaskCompositeContent(masterTabFolder, 0, TaskComposite.TaskCompositeMode.view, this);
		if (schedulesTab != null) {
			schedulesTab.setControl(c);
		}
	}

	/**
	 * Connects TaskComposite's actions to the task table's button bar and context menu and records
	 * the task selection in selectedTasks. Its field initializers read taskComposite, so it can
	 * only be created after createExtendedContent; createContextMenus does that.
	 */
	protected class TaskItemManager extends TableItemManager {

		private TaskComposite.RunNowAction runNowAction = taskComposite.getRunNowTaskAction();
		private TaskComposite.TryNowAction tryNowAction = taskComposite.getTryNowTaskAction();
		private TaskComposite.SuspendResumeAction suspendResumeAction = taskComposite.getSuspendResumeTaskAction();
		private TaskComposite.StopTaskAction stopAction = taskComposite.getStopTaskAction();
		private TaskComposite.RefreshAction refreshAction = taskComposite.getRefreshTasksAction();

		@Override
		public void createActions() {
			// Fills the default action slots of the base manager with the composite's own add,
			// edit, delete, copy and paste actions.
			defaultAddAction = taskComposite.getAddTaskAction();
			defaultEditAction = taskComposite.getEditTaskAction();
			defaultDeleteAction = taskComposite.getDeleteTaskAction();
			defaultCopyAction = taskComposite.getCopyAction();
			defaultPasteAction = taskComposite.getPasteAction();
		}

		@Override
		public ButtonBarAction[] getButtonBarActions() {
			return new ButtonBarAction[] {
					runNowAction, tryNowAction, suspendResumeAction, stopAction,
					(ButtonBarAction) defaultAddAction, (ButtonBarAction) defaultEditAction,
					(ButtonBarAction) defaultDeleteAction, refreshAction // Add, Edit and Delete actions are on the left hand of the refresh action.
			};
		}

		@Override
		public IAction[] getContextMenuActions() {
			// The null entries mark the borders between the details, run-control, clipboard,
			// add/edit/delete and refresh groups.
			return new IAction[] {
					taskComposite.createDetailsAction(), null,
					runNowAction, tryNowAction, suspendResumeAction,
					stopAction, null,
					defaultCopyAction, defaultPasteAction, null,
					defaultAddAction, defaultEditAction, defaultDeleteAction,
					null, refreshAction
			};
		}

		@Override
		public void setEnabled(boolean isEnabled) {
			// Example: with two tasks selected and isEnabled true, Add and Delete are on, Copy is
			// on only if the shared copy action allows it, and Edit is off because it needs
			// exactly one task. Paste ignores isEnabled and the selection and follows the shared
			// paste action alone.
			final boolean hasSelection = (selectedTasks != null) && (!selectedTasks.isEmpty());
			final boolean hasSingleSelection = hasSelection && (selectedTasks.size() == 1);

			defaultAddAction.setEnabled(isEnabled);
			// The shared copy and paste actions are first re-evaluated against this viewer, so
			// their isEnabled values reflect the current focus and selection.
			PortletsActivator.getActionService().getCopyAction().checkEnabledState(ResourceDumpViewer.this);
			defaultCopyAction.setEnabled(isEnabled && hasSelection && PortletsActivator.getActionService().getCopyAction().isEnabled());
			PortletsActivator.getActionService().getPasteAction().checkEnabledState(ResourceDumpViewer.this);
			defaultPasteAction.setEnabled(PortletsActivator.getActionService().getPasteAction().isEnabled());
			defaultEditAction.setEnabled(isEnabled && hasSingleSelection);
			defaultDeleteAction.setEnabled(isEnabled && hasSelection);
		}

		@Override
		public void selectionChanged(SelectionChangedEvent event) {
			// A null table selection or a null event selection leaves selectedTasks unchanged and
			// skips the base handling.
			if (((TableViewer)event.getSource()).getTable().getSelection() == null) {
				return;
			}
			if (((StructuredSelection)event.getSelection()) == null) {
				return;
			}
			// If the selection is not a StructuredSelection the cast fails, selectedTasks becomes
			// null and the base handling still runs.
			try {
				StructuredSelection structuredSelection = (StructuredSelection) event.getSelection();
				selectedTasks = structuredSelection.toList();
			} catch (Exception e) {
				e.printStackTrace();
				selectedTasks = null;
			}
			super.selectionChanged(event);
		}
	}

	/**
	 * Decided by the portlet config's session reference type; createExtendedContent and
	 * enableActions ask the data provider instead.
	 */
	protected boolean isWorkingOnLiveSession() {
		return (getPortletConfig().getSessionReference() instanceof LiveSessionReference);
	}

	@Override
	public String[] getCustomizePageNames() {
		return new String[] {"Columns"};
	}

	/**
	 * Factory hooks for the three groupings; subclasses can return other builders.
	 */
	protected TreeStructureBuilder<Object> createFlatStructureBuilder() {
		return new FlatStructureBuilder<Object>();
	}


	protected TreeStructureBuilder<Object> createAgentStructureBuilder() {
		return new AgentStructureBuilder();
	}

	protected TreeStructureBuilder<Object> createSystemStructureBuilder() {
		return new SystemStructureBuilder();
	}


	@Override
	public Composite createCustomizeControls(String pageName, Composite parent, PC configuration, ContextHelpAreaComponent contextHelp) {
		// The Columns page edits only the schedules table config of the passed configuration, not
		// the dumps tree columns; any other page name yields no control.
		if (pageName.equals("Columns")) {
			ScheduledTaskAndMonitorsTableConfig schedulesTableConfig = configuration.getDataModelConfig().getSchedulesTableConfig();
			ArrayList<TableConfiguration<?>> tableConfigs = new ArrayList<TableConfiguration<?>>(1);
			tableConfigs.add(schedulesTableConfig);
			TableConfigurationComponent tableConfigurationComponent = new TableConfigurationComponent(tableConfigs, contextHelp);
			return tableConfigurationComponent.createControl(parent);
		} else {
			return null;
		}
	}

	protected void initContextActions() {
		// Every action here reads the tree selection again when it runs and returns without effect
		// on an empty selection or when the provider resolves no dumps or references.
		createScheduleDumpNowAction();

		showContentAction = new AbstractAction("Show Content") {
			public void run() {
				List<Object> selection = getDumpsSelection();
				if (selection.isEmpty()) {
					return;
				}
				// All resolved dumps are handed to the provider, but the template hook gets only
				// the first.
				List<DumpSessionInfo> dumpMainInfos = getDumpMainInfos(selection);
				if (dumpMainInfos == null) {
					return;
				}
				getDataProvider().showDumpContent(dumpMainInfos);
				dumpContentRequested(dumpMainInfos.get(0));
			};
		};
		showContentAction.setEnabled(false);

		compareAction = new AbstractAction("Compare") {
			public void run() {
				List<Object> selection = getDumpsSelection();
				if (selection.isEmpty()) {
					return;
				}
				List<DumpSessionInfo> dumpMainInfos = getDumpMainInfos(selection);
				if (dumpMainInfos == null) {
					return;
				}
				// The provider compares all resolved dumps, and the hook then gets the same list.
				getDataProvider().compareDumpContents(dumpMainInfos);
				dumpComparisonRequested(dumpMainInfos);
			}
		};
		compareAction.setEnabled(false);

		// enableActions turns this on only while the provider works on a live session and at least
		// one dump is selected.
		downloadAction = new AbstractAction("Make Available Offline") {
			public void run() {
				List<Object> selection = getDumpsSelection();
				if (selection.isEmpty()) {
					return;
				}
				List<SessionReference> sessionReferences = getDumpReferences(selection);
				if (sessionReferences == null) {
					return;
				}
				getDataProvider().downloadSessions(sessionReferences);
			}
		};
		downloadAction.setEnabled(false);

		createExportAction();
		// The shared delete action works through this viewer's Deletable methods,
		// getObjectToDelete and delete.
		deleteAction = PortletsActivator.getActionService().getDeleteAction();

		editAction = new AbstractAction("Edit...") {
			public void run() {
				List<Object> selection = getDumpsSelection();
				// Only a single selected DumpSessionInfo can be edited; an agent row or a multiple
				// selection does nothing.
				if ((selection != null) && (selection.size() == 1)) {
					Object o = selection.get(0);
					if (o instanceof DumpSessionInfo) {
						getDataProvider().editDump((DumpSessionInfo)o);
					}
				}
			}
		};
		editAction.setToolTipText("Edit Stored Session");
		// The field is replaced by the version that makeSecure returns, which is bound to
		// EditStoredSession, and that version is the one the context menu and enableActions use.
		editAction = SecurityUtils.makeSecure(editAction, getDataProvider(), new Permission[] {Permission.EditStoredSession});
	}

	/**
	 * Kept separate so subclasses can replace the export action with their own.
	 */
	protected void createExportAction() {
		exportAction = new AbstractAction("Export Dump") {
			public void run() {
				List<Object> selection = getDumpsSelection();
				if (selection.isEmpty()) {
					return;
				}
				List<SessionReference> sessionReferences = getDumpReferences(selection);
				if (sessionReferences == null) {
					return;
				}
				getDataProvider().exportSessions(sessionReferences);
			}
		};
		exportAction.setEnabled(false);
	}


	protected void createScheduleDumpNowAction() {
		// Resets the dump type and extended flag on each call, so a subclass that wants other
		// values must set them after this runs.
		scheduleDumpNowDumpType = DumpType.MemorySelective;
		scheduleDumpNowIsExtendedMemDump = false;

		// The secure action asks getSessionReferences and getRequiredPermissions below for the
		// sessions and permissions it checks, and privateRun does the actual work.
		scheduleDumpNowAction = new SystemSecureAction(getDataProvider()) {

			@Override
			public void privateRun() {
				List<Object> selection = getDumpsSelection();
				if (selection.isEmpty()) {
					return;
				}
				List<AgentInfo> agentInfosForDump = getAgentInfosForDump(selection);
				// Exactly one agent must come out of the selection; a selection that resolves to
				// none or to several agents does nothing.
				if (agentInfosForDump.isEmpty() || (agentInfosForDump.size() > 1)) {
					return;
				}
				DumpType dumpType = scheduleDumpNowDumpType;
				// An exact class match, so only ThreadDumpDataProvider itself forces a thread
				// check; a subclass of it keeps the configured dump type.
				if (getDataProvider().getClass() == ThreadDumpDataProvider.class) {
					dumpType = DumpType.Thread;
				}

				// The check receives the whole selection, so every selected object's agent is
				// checked, not only the one that will be dumped.
				boolean doTheDump = warnOnProblematicVms(selection, dumpType, scheduleDumpNowIsExtendedMemDump);
				if (!doTheDump) {
					logger.info("Dump canceled by user.");
					return;
				}
				// The provider receives only the agent; the dump type and extended flag serve the
				// warnings above.
				getDataProvider().createDump(agentInfosForDump.get(0));
			}

			@Override
			protected SessionReference[] getSessionReferences() {
				List<Object> selection = getDumpsSelection();

				if (selection.isEmpty()) {
					return null;
				}
				// Session references come from the same selection as privateRun, resolved through
				// the provider.
				List<SessionReference> sessionReferencesForDump = getSessionReferencesForDump(selection);
				return sessionReferencesForDump.toArray(new SessionReference[sessionReferencesForDump.size()]);
			}

			@Override
			protected Permission[] getRequiredPermissions() {
				return getDataProvider().getRequiredPermissionsForDump();
			}

		};
		scheduleDumpNowAction.setText("Create Dump");
		scheduleDumpNowAction.setEnabled(false);
	}

	protected ResourceDumpTableConfig getResourceDumpTableConfig() {
		return getDataProvider().getDataModelConfig().getResourceDumpTableConfig();
	}

	@Override
	public void createContextMenus(ContextMenuFactory factory) {
		ResourceDumpViewer<DMC, DM, PC, DPI>.TaskItemManager itemManager = new TaskItemManager();
		taskComposite.createContextMenu(itemManager, factory.createContextMenu());
		createDumpsTreeContextMenu(factory.createContextMenu());
	}

	public void createDumpsTreeContextMenu(final MenuManager menuManager) {
		// This details action is a placeholder with no item; menuAboutToShow replaces it through
		// its id with one bound to the current selection.
		dumpsDetailsAction = PortletsActivator.getActionService().createDetailsAction(new SummaryDetailsProvider(), null, dumpsTree.getTableConfiguration());
		menuManager.add(dumpsDetailsAction);
		menuManager.add(new Separator());
		menuManager.add(downloadAction);
		menuManager.add(exportAction);
		menuManager.add(editAction);
		menuManager.add(new Separator());
		menuManager.add(scheduleDumpNowAction);

		// The hooks add subclass entries right after Create Dump and right after Show Content, so
		// they appear inside those groups.
		extendScheduleDumpsContextMenu(menuManager);

		menuManager.add(new Separator());
		menuManager.add(showContentAction);

		extendDumpContentContextMenu(menuManager);

		menuManager.add(compareAction);
		menuManager.add(new Separator());

		// Evaluated once while building; enableActions updates it later on each selection and each
		// time the menu opens.
		deleteAction.checkEnabledState(this);
		menuManager.add(deleteAction);

		menuManager.add(new Separator());
		dumpsTree.getRenderer().addDefaultContextActions(menuManager);


		// Each time the menu opens it rebuilds the details action for the first selected object,
		// refreshes all enablement and marks the Show Content entry as the default item.
		menuManager.addMenuListener(new IMenuListener() {

			@Override
			public void menuAboutToShow(IMenuManager m) {
				AbstractAction oldDetailsAction = dumpsDetailsAction;
				Object selectedItem = getDumpsSelection().isEmpty() ? null : getDumpsSelection().get(0);
				dumpsDetailsAction = PortletsActivator.getActionService().createDetailsAction(new SummaryDetailsProvider(), selectedItem, dumpsTree.getTableConfiguration());
				// Replacing by the old action's id keeps the details entry at its place at the top
				// of the menu.
				menuManager.replaceItem(oldDetailsAction.getId(), new ActionContributionItem(dumpsDetailsAction));
				dumpsDetailsAction.setEnabled(selectedItem != null);

				//Update all
				enableActions(getDumpsSelection());
				menuManager.updateAll(true);
				Menu menu = menuManager.getMenu();
				for (MenuItem item : menu.getItems()) {
					// The match uses the action's current text, so it finds the entry whether it
					// reads Show Content or Optimize Content.
					if (item.getText().equals(showContentAction.getText())) {
						menu.setDefaultItem(item);
						break;
					}
				}
				//get the menu manager to update and recalculate the default menu item
				menuManager.updateAll(true);
			}
		});

		dumpsTree.getControl().setMenu(menuManager.createContextMenu(dumpsTree.getControl()));
	}

	protected Control createAgentPropertiesTable(Composite parent) {
		// Two left-aligned columns, Property 160 and Value 340 pixels wide. The sort settings only
		// show an indicator on the Property column; SWT does not reorder rows, so the rows keep
		// the order updateAgentProperties adds them in.
		Table agentPropertiesTable = new Table(parent, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION);
		agentPropertiesTable.setLinesVisible(true);
		agentPropertiesTable.setHeaderVisible(true);
		GridData data = new GridData(GridData.FILL_BOTH);
		agentPropertiesTable.setLayoutData(data);
		TableColumn propertyColumn = new TableColumn(agentPropertiesTable, SWT.NONE);
		propertyColumn.setText("Property");
		propertyColumn.setWidth(160);
		propertyColumn.setAlignment(SWT.LEFT);
		TableColumn valueColumn = new TableColumn(agentPropertiesTable, SWT.NONE);
		valueColumn.setText("Value");
		valueColumn.setWidth(340);
		valueColumn.setAlignment(SWT.LEFT);
		agentPropertiesTable.setSortDirection(SWT.DOWN);
		agentPropertiesTable.setSortColumn(propertyColumn);
		return agentPropertiesTable;
	}

	/**
	 * Extends the context menu with dump-server-specific actions
	 * @param menuManager
	 */
	protected void extendDumpContentContextMenu(MenuManager menuManager) {
		//noop - template
	}

	/**
	 * Extends the context menu for dump content tasks
	 * @param menuManager
	 */
	protected void extendScheduleDumpsContextMenu(MenuManager menuManager) {
		//noop - template
	}

	/**
	 * Called whenever a dump should be shown, implementations should open a new
	 * viewer
	 */
	protected void dumpContentRequested(DumpSessionInfo dumpMainInfoForContent) {
		// template
	}

	/**
	 * Called whenever a dump should be compared, implementations should open a
	 * new viewer
	 */
	protected void dumpComparisonRequested(List<DumpSessionInfo> dumpMainInfos) {
		// template
	}

	protected void enableActions(List<Object> selection) {
		// Create Dump is switched off first, so an empty selection or one spanning several agents
		// leaves it disabled.
		if (scheduleDumpNowAction != null) {
			scheduleDumpNowAction.setEnabled(false);
		}
		if (selection.isEmpty()) {
			return;
		}
		List<AgentInfo> agentInfosForDump = getAgentInfosForDump(selection);
		if ((agentInfosForDump.size() == 1) && (scheduleDumpNowAction != null)) {
			AgentInfo agentInfo = agentInfosForDump.get(0);

			// Needs a resolved agent with a valid license; a null entry keeps the action off.
			if ((agentInfo != null) && agentInfo.isLicenseOk()) {
				scheduleDumpNowAction.setEnabled(true);
			}
		}

		// Show Content is reset to its default label and disabled, then enabled only if the first
		// resolved dump is completed. A completed memory dump in raw or corrupted state gets the
		// label Optimize Content instead.
		showContentAction.setText("Show Content");
		showContentAction.setEnabled(false);
		List<DumpSessionInfo> dumpMainInfos = getDumpMainInfos(selection);

		if ((dumpMainInfos != null) && (dumpMainInfos.get(0) != null)) {
			DumpSessionInfo dumpMainInfo = dumpMainInfos.get(0);
			if (dumpMainInfo.isCompletedStatus()) {
				showContentAction.setEnabled(true);
				if (dumpMainInfo instanceof MemoryDumpSessionInfo) {
					MemoryDumpSessionInfo memDump = ((MemoryDumpSessionInfo)dumpMainInfo);
					if (memDump.isRawStatus() || memDump.isCorruptedStatus()) {
						showContentAction.setText("Optimize Content");
					}
				}
			}
		}


		downloadAction.setEnabled(false);
		// Offline download needs a live session and at least one resolved dump.
		if (getDataProvider().isWorkingOnLiveSession() && (dumpMainInfos != null) && (!dumpMainInfos.isEmpty())) {
			downloadAction.setEnabled(true);
		}

		exportAction.setEnabled(false);
		// Export and Edit each need exactly one resolved dump.
		if ((dumpMainInfos != null) && (dumpMainInfos.size() == 1)) {
			exportAction.setEnabled(true);
		}

		// Only completed dumps count for comparison. Example: three resolved dumps of which two
		// are completed gives a count of 2, so Compare is on, while Export and Edit stay off
		// because the list holds three.
		int compareableDumps = 0;
		if (dumpMainInfos != null) {
			for (DumpSessionInfo dumpInfo : dumpMainInfos) {
				if (dumpInfo.isCompletedStatus()) {
					++compareableDumps;
				}
			}
		}

		compareAction.setEnabled(compareableDumps > 1);

		deleteAction.setEnabled(false);
		// The shared delete action decides its final state itself, and only when at least one dump
		// is resolved.
		if ((dumpMainInfos != null) && (dumpMainInfos.size() > 0)) {
			deleteAction.checkEnabledState(this);
		}

		editAction.setEnabled(false);
		if ((dumpMainInfos != null) && (dumpMainInfos.size() == 1)) {
			editAction.setEnabled(true);
		}
	}

	/**
	 * @return the objects currently selected in the dumps tree, may return
	 *         empty lists
	 */
	protected List<Object> getDumpsSelection() {
		// Returns a new list, so callers may change it without touching the tree's selection.
		return new ArrayList<Object>(dumpsTree.getSelectedObjects());
	}

	/**
	 * @return the dump info associated with the currently selected dump, may
	 *         return null
	 */
	protected DumpSessionInfo getCurrentDumpInfo() {
		return getDataProvider().getCurrentDumpMainInfo();
	}

	/**
	 * These lookups all go through the data provider so subclasses can override how tree objects
	 * map to agents, sessions and dump infos.
	 */
	protected List<AgentInfo> getAgentInfosForDump(Collection<Object> selection) {
		return getDataProvider().getAgentInfosForDump(selection);
	}

	protected List<SessionReference> getSessionReferencesForDump(Collection<Object> selection) {
		return getDataProvider().getSessionReferencesForDump(selection);
	}

	protected List<DumpSessionInfo> getDumpMainInfos(List<Object> selection) {
		return getDataProvider().getDumpMainInfos(selection);
	}

	protected List<SessionReference> getDumpReferences(List<Object> selection) {
		return getDataProvider().getDumpReferences(selection);
	}

	protected void propertyChanged(PropertyChangeEvent evt) {
		// Runs on the display thread through dataModelChangeListener. dumpDataChanged rebuilds the
		// tree, systemProfileChanged stores the new profile and refreshes the task model, and
		// systemProfileChangedTriggerPaste stores the profile and then completes the paste begun
		// in paste; other property names are ignored.
		String propertyName = evt.getPropertyName();
		if (propertyName == "dumpDataChanged") {
			dataModelChanged();
		} else if (propertyName == "systemProfileChanged"){
			applicationConfig = (ApplicationConfig) evt.getNewValue();
			getDataProvider().getSchedulesOverviewDataProvider().refreshTasksModel();
		} else if (propertyName == "systemProfileChangedTriggerPaste") {
			applicationConfig = (ApplicationConfig) evt.getNewValue();
			triggerPaste();
		}
	}

	@Override
	public ISelectionProvider getSelectionProvider() {
		// Only the dumps tree's selection is exposed.
		return dumpsTree.getRenderer().getSelectionProvider();
	}

	@Override
	public void dispose() {
		// Removes the two listeners that createContent added to the provider and the task table
		// config; the tree listeners go away with its controls.
		super.dispose();
		getDataProvider().removePropertyChangeListener(dataModelChangeListener);
		taskComposite.getTableConfiguration().removeStatefulObjectChangeListener(taskTableConfigChangeListener);
	}


	@Override
	public void extendToolbar(IToolBarManager toolBar) {
		// The view-mode control switches between the tree structure builders, and Create Dump sits
		// after a separator.
		dumpsTree.addViewModeToToolbar(toolBar);
		toolBar.add(new Separator());
		toolBar.add(scheduleDumpNowAction);
	}


	/**
	 * After the schedules table config is restored, the restored config is pushed into the task
	 * table so its columns follow it. The cast expects the restored object to be that schedules
	 * config.
	 */
	private StatefulObjectChangeListener taskTableConfigChangeListener = new StatefulObjectChangeAdapter() {

		@Override
		public void restoreStateFinished(StatefulObjectInterface statefulObject) {
			taskComposite.getTasksTable().updateTableConfiguration((TableConfiguration) (ScheduledTaskAndMonitorsTableConfig)statefulObject);
		}
	};

	protected void configChanged(PropertyChangeEvent event) {
		//noop - template
	}

	/**
	 * Provider events may arrive on another thread, so the handling is moved onto the display
	 * thread before any widget is touched.
	 */
	private PropertyChangeListener dataModelChangeListener = new PropertyChangeListener() {

		@Override
		public void propertyChange(final PropertyChangeEvent evt) {
			controller.runInDisplayThread(new Runnable() {

				@Override
				public void run() {
					propertyChanged(evt);
				}
			}, true);
		}
	};

	protected void dataModelChanged() {
		// Rebuilds the tree source as all connected agents followed by all available dumps; null
		// lists count as empty. Example: 2 connected agents and 3 dumps give a list of 5 with the
		// agents first.
		DM dataModel = getDataProvider().getDataModel();

		final List<DumpSessionInfo> availableMemoryDumpInfos = dataModel.getAvailableDumpSessionInfos();
		List<AgentInfo> connectedAgentInfos = dataModel.getConnectedAgentInfos();

		int size = 0;
		if (connectedAgentInfos != null) {
			size += connectedAgentInfos.size();
		}
		if (availableMemoryDumpInfos != null) {
			size += availableMemoryDumpInfos.size();
		}

		ArrayList<Object> dataList = new ArrayList<Object>(size);
		if ((connectedAgentInfos != null) && (!connectedAgentInfos.isEmpty())) {
			dataList.addAll(connectedAgentInfos);
		}
		if ((availableMemoryDumpInfos != null) && (!availableMemoryDumpInfos.isEmpty())) {
			dataList.addAll(availableMemoryDumpInfos);
		}

		// The selection listener is detached while the model is replaced and the old selection
		// restored, so that work does not run onDumpsTreeSelect again.
		if (!dumpsTree.isDisposed()) {
			Collection<Object> previousSelectedObjects = dumpsTree.getSelectedObjects();
			dumpsTree.getRenderer().removeSelectionChangedListener(dumpsTreeSelectionListener);
			dumpsTree.setSourceModel(dataList);
			dumpsTree.setSelectedObjects(previousSelectedObjects);
            dumpsTree.getRenderer().addSelectionChangedListener(dumpsTreeSelectionListener);
		}



	    // toggle the tab selection back and forth so the tabs get refreshed
		if (!masterTabFolder.isDisposed()) {
			// Redraw is suppressed while the tabs are switched away and back, so the switch does
			// not show. In simple client mode with Dumps selected there is no other tab and only
			// the reselect happens.
			masterTabFolder.setRedraw(false);
			CTabItem selection = masterTabFolder.getSelection();
			if (selection == dumpsTab) {
				if (schedulesTab != null) {
					masterTabFolder.setSelection(schedulesTab);
				}
			} else {
				masterTabFolder.setSelection(dumpsTab);
			}
			masterTabFolder.setSelection(selection);
			masterTabFolder.setRedraw(true);
		}
	}

	/**
	 * Shows warnings for problematic jvm versions / vendors and asks via a modal dialog whether the user really wants to take the risk to dump.<br>
	 * Checked combinations of vendor + dumptype
	 * <ul>
	 * <li>Sun, Thread, 1.4 + parallel collector options</li>
	 * <li>Sun, Memory, 1.4 / 1.5 + collector options</li>
	 * <li>IBM, Thread, 1.4 (SR7 - SR10 or no SR information)</li>
	 * <li>BEA / Oracle, Thread, R27.2 - R27.3 or 1.4</li>
	 * <li>IBM, Memory, 1.4.2 / 1.5 depending on SR, os and options</li>
	 * <li>BEA / Oracle, Memory, lower than R27.4</li>
	 * </ul>
	 * @param dumpSelection list of agents to dump
	 * @param dumpType type of dump for which the agents should be dumped
	 * @return boolean true if the dumps should be triggered or false if not
	 */
	protected boolean warnOnProblematicVms(List<Object> dumpSelection, DumpType dumpType) {
		// Same check with the extended-dump flag set to false.
		return warnOnProblematicVms(dumpSelection, dumpType, false);
	}

	protected boolean warnOnProblematicVms(List<Object> dumpSelection, DumpType dumpType, boolean isExtendedDump) {
		// A one-element list is reused so each selected object's agent is resolved on its own.
		ArrayList<Object> help = new ArrayList<Object>(1);

		// Returns false as soon as the user declines a warning or a blocked JVM is found. A null
		// agent list or null agent only skips that object, but missing properties or a missing
		// vendor ends the whole check with true, and the remaining objects are not checked.
		for (Object curDump : dumpSelection) {
			help.clear();
			help.add(curDump);
			List<AgentInfo> agentInfos = getAgentInfosForDump(help);
			if (agentInfos == null) {
				logger.warning("error getting Agent Properties for dump");
				continue;
			}
			AgentInfo curAgentInfo = agentInfos.get(0);
			if (curAgentInfo == null) {
				logger.warning("error getting Agent Properties for dump");
				continue;
			}
			Properties props = curAgentInfo.getProperties();
			if (props == null) {
				logger.warning("could not get agent properties while warning on problematic vm's");
				return true;
			}

			// Version, vendor, OS name and the agent's recorded JVM command line drive every rule
			// below; a null command line never triggers a flag-based warning.
			String javaVersion = props.getProperty("java.version");
			String javaVendor = props.getProperty("java.vendor");
			String os = props.getProperty("os.name");
			String cmdline = props.getProperty("agent.environment.commandLine");
			if (javaVendor == null) {
				return true; //unknown vendor: dump without warning
			}
			// This check runs for every dump type and cannot be overridden: an information dialog
			// is shown and the dump is refused. Example: a version of 1.4.1_07 is blocked, while
			// 1.4.2_10 passes on to the vendor checks.
			if ((javaVersion != null) && (javaVersion.startsWith("1.4.1") || javaVersion.startsWith("1.4.0"))) {
				showInfoDialog("DumpLT142", "Dump on unsupported JVM", "JVM's < 1.4.2 are not supported. A Dump on such a JVM would lead to a JVM crash. ", curAgentInfo);
				return false;
			}
			if (dumpType == DumpType.Thread) {
				// The first vendor branch accepts one exact vendor string or any vendor that
				// contains the second name; the other branches compare the vendor with exact
				// equality.
				if (javaVendor.equals("BEA Systems, Inc.") || javaVendor.contains("Oracle")) {
					String sVersion = props.getProperty("java.vm.version"); //for BEA
					if (sVersion != null) {
						//Version info: starts with "R", format "R26.1.1"
						int version = -1;
						int minorVersion = -1;
						try {
							// Example: a value of R27.3.1 gives characters 1 to 2, "27", and
							// character 4, "3", so version 27 and minor 3, which leads to the
							// warning below. A value too short or not numeric at those places sets
							// both to -1, which gives no warning here.
							version = Integer.parseInt(sVersion.substring(1,3));
							minorVersion = Integer.parseInt(sVersion.substring(4, 5));
						} catch (Exception e) {
							version = -1;
							minorVersion = -1;
						}
						//check that version
						if ((version == 27) && ((minorVersion == 2) || (minorVersion == 3))) {
							if (!showWarnDialog("BEAThreadDump", "Thread Dump",
									"Getting thread information on this VM may freeze the system. Do you really want to proceed?", curAgentInfo)) {
								return false;
							}
						}
					}
					// This warning is shown even when the one above was accepted, so the user may
					// see two dialogs; both use the same dialog id.
					if ((javaVersion != null) && (javaVersion.startsWith("1.4"))) {
						if (!showWarnDialog("BEAThreadDump", "Thread Dump",
								"Getting thread information in critical states may cause crashes of your Vendors VM. Do you really want to proceed?", curAgentInfo)) {
							return false;
						}
					}
				} else
					if (javaVendor.equals("IBM Corporation")) {
						if ((javaVersion != null) && (javaVersion.startsWith("1.4"))) {
							int serviceRelease = getIbmVmServiceRelease(props.getProperty("java.vm.info"));
							// Service releases 7 through 10 warn, and so does -1 when no release
							// is found. Example: SR6 and SR11 pass, while SR10 warns.
							if (((serviceRelease >= 7) && (serviceRelease < 11)) || (serviceRelease == -1)) { //-1 if no SR is found
								if (!showWarnDialog("IBMThreadDump", "Thread Dump",
										"Getting monitor informations on IBM JVM 1.4.2 SR6 - SR11 will result in a crash of the SUD. "
												+ "Please check the version of your VM before performing a thread dump. Do you really want to proceed?", curAgentInfo)) {
									return false;
								}
							}
						}
					} else
						if (javaVendor.equals("Sun Microsystems Inc.")) {
							// Sun 1.4.x checks cmdline for parallel gc arguments
							if ((javaVersion != null) && (javaVersion.startsWith("1.4"))) {
								// Any one of the four options in the command line is enough for
								// the warning; other versions of this vendor get no thread
								// warning.
								if ((cmdline != null) && (cmdline.contains("-XX:+UseParallelGC") || cmdline.contains("-XX:+AggressiveHeap")
										|| cmdline.contains("-XX:ParallelGCThreads") || cmdline.contains("-XX:+CMSClassUnloadingEnabled"))) {
									if (!showWarnDialog("SunThreadDump", "Thread Dump", "The VM arguments specified imply the use of the parallel "
											+ "garbage collector. The profiling interface isn't supported with this "
											+ "garbage collector, and performing a dump may result in a VM crash. Do you really want to proceed?",
											curAgentInfo)) {
										return false;
									}
								}
							}

						}

			} else {
				// Only a total memory dump gets these vendor checks; selective memory dumps and
				// sampling skip them.
				if (dumpType == DumpType.MemoryTotal) {
					if (javaVendor.equals("BEA Systems, Inc.") || javaVendor.contains("Oracle")) {
						int version = -1;
						int minorVersion = -1;

						String sVersion = props.getProperty("java.vm.version");
						if (sVersion != null) {
							//Version info: starts with "R", format "R26.1.1"
							try {
								version = Integer.parseInt(sVersion.substring(1,3));
								minorVersion = Integer.parseInt(sVersion.substring(4, 5));
							} catch (Exception e) {
								version = -1;
								minorVersion = -1;
							}
						}
						// A warning shows unless the parsed version is 27 with minor at least 4,
						// or higher than 27. Examples: R27.4 passes, R27.3 and R26.x warn, and an
						// unparsable or missing value stays -1 and therefore warns.
						if (!((version >= 27) && !((version == 27) && (minorVersion < 4)))) {
							if (!showWarnDialog("JRockitMemoryDump", "Memory Dump", "Generating memory dumps from BEA JRockit JVM version lower 27.4 may result in a crash or stalls the System under Diagnosis. Do you really want to proceed?", curAgentInfo)) {
								return false;
							}
						}
					} else {
						if (javaVendor.equals("Sun Microsystems Inc.")) {
							//Sun VM version 1.4 checks for parallel gc arguments
							if ((javaVersion != null) && (javaVersion.startsWith("1.4"))) {
								if ((cmdline != null) && (cmdline.contains("-XX:+UseParallelGC") || cmdline.contains("-XX:+AggressiveHeap") || cmdline.contains("-XX:ParallelGCThreads")
										|| cmdline.contains("-XX:+CMSClassUnloadingEnabled"))) {
									if (!showWarnDialog("SunMemoryDump", "Memory Dump", "The VM arguments specified imply the use of the parallel garbage collector. The profiling interface isn't supported with this garbage collector, and performing a dump may result in a VM crash. Do you really want to proceed?", curAgentInfo)) {
										return false;
									}
								}
								//these options are checked for 1.5
							} else {
								if ((javaVersion != null) && (javaVersion.startsWith("1.5"))) {
									// The option list differs from the 1.4 one, and the
									// concurrent-collector option is matched without its leading
									// dash, so it is found with or without it.
									if ((cmdline != null) && (cmdline.contains("-Xincgc") || cmdline.contains("XX:+UseConcMarkSweepGC") || cmdline.contains("-Xconcgc")
											|| cmdline.contains("-XX:+AggressiveHeap") || cmdline.contains("-XX:+RequireSharedSpaces")
											|| cmdline.contains("-XX:+TraceClassLoading") || cmdline.contains("-XX:+UseTLAB"))) {
										if (!showWarnDialog("SunMemoryDump", "Memory Dump", "The VM arguments specified imply the use of the parallel garbage collector. The profiling interface isn't supported with this garbage collector, and performing a dump may result in a VM crash. Do you really want to proceed?", curAgentInfo)) {
											return false;
										}
									}
								}
							}
						} else {
							// IBM warnings start here
							if (javaVendor.equals("IBM Corporation")) {
								// These rules form a chain in which only the first match can warn:
								// 1.4.2 without a service release, then 1.4.2 on Linux with the
								// xa64142 marker and release below 11, then 1.4.2 on Windows with
								// certain options, then 1.4.2 on AIX with release 8, and last any
								// 1.5 version. Example: 1.4.2 on Windows with SR9 and -Xgcthreads5
								// fails the first two tests and warns at the third.
								String vmInfo = props.getProperty("java.vm.info");
								int serviceRelease = getIbmVmServiceRelease(vmInfo);
								if ((javaVersion != null) && (javaVersion.startsWith("1.4.2")) && (serviceRelease == -1)) { //-1 if no SR is found
									if (!showWarnDialog("IBMMemoryDump", "Memory Dump", "The used VM does not provide a service release. There can be issues with IBM 1.4.2 VMs that do not specify a service release, ranging from slow dumps to application crashes. Do you really want to proceed?", curAgentInfo)) {
										return false;
									}
								} else {
									if ((javaVersion != null) && (javaVersion.startsWith("1.4.2")) && (os.contains("Linux") || os.contains("linux")) && (vmInfo.contains("xa64142")) && (serviceRelease < 11)) {
										if (!showWarnDialog("IBMMemoryDump", "Memory Dump", "Memory Dumps for 64 bit IBM JVM 1.4.2 with SR < 11 on linux machines are known to not work due to a bug in the VM. Do you really want to proceed?", curAgentInfo)) {
											return false;
										}
									} else {
										if (((javaVersion != null) && (javaVersion.startsWith("1.4.2"))) && os.contains("Windows")) {
											if ((cmdline != null) && ((cmdline.contains("-Xdisableexplicitgc"))
													|| (cmdline.contains("-Xnocompactexplicitgc")) || (cmdline.contains("-Xgcthreads5")))) {
												if (!showWarnDialog("IBMMemoryDump", "Memory Dump", "Memory Dumps with -Xdisableexplicitgc, -Xnocompactexplicitgc or -Xgcthreads5 options on IBM VMs 1.4.2 may result in a VM crash. Do you really want to proceed?", curAgentInfo)) {
													return false;
												}
											}
										} else {
											if (((javaVersion != null) && (javaVersion.startsWith("1.4.2"))) && (os.contains("AIX") || os.contains("aix")) && (serviceRelease == 8)) {
												if (!showWarnDialog("IBMMemoryDump", "Memory Dump", "Creating the first Memory dump on this JVM version may cause problems during the dump process. Do you really want to proceed?", curAgentInfo)) {
													return false;
												}
											} else {
												if ((javaVersion != null) && (javaVersion.startsWith(("1.5")))) {
													if (!showWarnDialog("IBMMemoryDump", "Memory Dump", "Memory dumps on IBM 5.0 JVMs are known to be incomplete due to JVM problems. The memory dump will be analyzable but not all objects and references will be included (depending on the JVM revision). Do you really want to proceed?", curAgentInfo)) {
														return false;
													}
												}
											}
										}

									}
								}
							}
						}
					}
				}
			}
		}
		// Reached only when no selected object was refused or declined.
		return true;
	}

	/**
	 * Searches for the service release in the VM-Info of an IBM VM
	 * @param vmInfo the VM-Info string
	 * @return the SR, -1 if no SR is found
	 */
	private int getIbmVmServiceRelease(String vmInfo) {
		// (SRx)
		Pattern pattern = Pattern.compile("\\(SR([0-9]+)");
		// Finds the first "(SR" followed by digits. Examples: a string containing "(SR12 FP1)"
		// gives 12, a string with "(SR)" or no marker gives -1, and digits too many for an int
		// make parseInt fail, which also gives -1.
		Matcher matcher = pattern.matcher(vmInfo);
		if (!matcher.find()) {
			return -1;
		}
		try {
			return Integer.parseInt(matcher.group(1));
		} catch (Exception e) {
			return -1;
		}
	}

	/**
	 * Shows a warn dialog that can be suppressed.
	 *
	 * @param dialogID
	 *            this is the general part of the ID that is used if the Warning
	 *            is suppressed. It will be used to store the ID
	 *
	 * @param dialogTitle
	 *            title of the warn dialog
	 *
	 * @param message
	 *            warning message that should be shown
	 *
	 * @param agentInfo
	 *            the info object of the agent/vm which the warning is referring
	 *            to
	 *
	 * @return returns false if the dialog was not confirmed
	 */
	private boolean showWarnDialog(String dialogID, String dialogTitle, String message, AgentInfo agentInfo) {
		// The suppression id is the general id plus "/" plus the agent's instance name, so "don't
		// show again" applies per agent. Any result other than the two accepted values, such as
		// cancel or closing the dialog, counts as refusal.
		DumpCreateDontShowAgainMessageDialog dlg = DumpCreateDontShowAgainMessageDialog.createWarningDialog(this, parentComposite.getShell(), dialogID
				+ "/" + agentInfo.getInstanceName(), dialogTitle, message, true);
		int result = dlg.open();
		// -11 counts as confirmation as well
		if ((result != IDialogConstants.OK_ID) && (result != -11)) {
			return false;
		}
		return true;
	}

	private void showInfoDialog(String dialogID, String dialogTitle, String message, AgentInfo agentInfo) {
		// The dialog result is ignored; the only caller refuses the dump whatever the user clicks.
		DumpCreateDontShowAgainMessageDialog dlg = DumpCreateDontShowAgainMessageDialog.createInformationDialog(this, parentComposite.getShell(), dialogID
				+ "/" + agentInfo.getInstanceName(), dialogTitle, message);
		dlg.open();
	}

	/**
	 * temp storage for ShowAgainHelp
	 */
	static HashMap<String, Boolean> dontShowAgainStore = new HashMap<String, Boolean>();

	@Override
	public boolean isDontShowAgain(String id) {
		// Backed by the static map, so answers are shared by every viewer in the client and held
		// in memory only; an id never set counts as not suppressed.
		Boolean val = dontShowAgainStore.get(id);
		if (val == null) {
			return false;
		}
		return val.booleanValue();
	}

	@Override
	public void setDontShowAgain(String id, boolean value) {
		// Overwrites any earlier answer for the id; false is stored as well.
		dontShowAgainStore.put(id, Boolean.valueOf(value));
	}

	@Override
	public void setFocus() {
		dumpsTree.getControl().setFocus();
	}

	@Override
	public Object getObjectToDelete(DeleteEvent deleteEvent) {
		// delete and getDeleteMessage cast their argument back to a list of dump infos, so this
		// method must keep returning exactly such a list.
		return getDumpMainInfos(getDumpsSelection());
	}

	@Override
	public Permission[] getDeletePermissions(Object objectToDelete) {
		return new Permission[]{Permission.DeleteResourceDump};
	}

	@Override
	public void delete(Object objectToDelete) {
		@SuppressWarnings("unchecked")
		List<DumpSessionInfo> dumpsToDelete = (List<DumpSessionInfo>) objectToDelete;
		getDataProvider().delete(dumpsToDelete);
	}

	@Override
	public String getDeleteMessage(Object objectToDelete) {
		@SuppressWarnings("unchecked")
		List<DumpSessionInfo> dumpsToDelete = (List<DumpSessionInfo>) objectToDelete;
		return getDataProvider().getDeleteMessage(dumpsToDelete);
	}

	@Override
	public boolean isCopyOptionEnabled() {
		// Copy is offered only while the task table has focus, a profile is loaded and at least
		// one task is selected; focus on the dumps tree or elsewhere gives false.
		if (taskComposite.getTasksTable().getControl().isFocusControl()) {
			return ((applicationConfig != null) && (selectedTasks != null) && (!selectedTasks.isEmpty()));
		} else {
			if (dumpsTree.getControl().isFocusControl()) {
				return false;
			}
		}
		return false;
	}

	@Override
	public boolean isPasteOptionEnabled() {
		// Paste only needs a loaded profile; the actual paste waits until a refreshed profile
		// arrives.
		return applicationConfig != null;
	}

	@Override
	public void provideCopyDataSet(ClipboardFeeder feeder) {
		// Chosen by keyboard focus; when neither the tree nor the task table has focus, nothing is
		// fed.
		if (dumpsTree.getControl().isFocusControl()) {
			provideDumpsCopyDataSet(feeder);
		} else {
			if (taskComposite.getTasksTable().getControl().isFocusControl()) {
				provideTasksCopyDataSet(feeder);
			}
		}
	}

	protected abstract void provideDumpsCopyDataSet(ClipboardFeeder feeder);

	protected abstract void provideTasksCopyDataSet(ClipboardFeeder feeder);

	@Override
	public org.eclipse.swt.dnd.Transfer[] getSupportedCopyTransfers() {
		// Returns no transfers here; mergeTransfers helps subclasses combine transfer lists.
		return null;
	}

	protected Transfer[] mergeTransfers(Transfer[] t1, Transfer[] t2) {
		// Builds the union without duplicates, treating a null array as empty; order is not kept.
		// Example: {A, B} and {B, C} give three transfers in any order.
		HashSet<Transfer> set = new HashSet<Transfer>();
		for (int t = 0; (t1 != null) && (t < t1.length); ++t) {
			set.add(t1[t]);
		}
		for (int t = 0; (t2 != null) && (t < t2.length); ++t) {
			set.add(t2[t]);
		}
		return set.toArray(new Transfer[set.size()]);
	}

	@Override
	public void paste(ClipboardAccessor clipboardAccessor) {
		// The flag and the cached accessor are set before the refresh is requested, so when the
		// profile-change handler calls triggerPaste the clipboard data is already in
		// cachedClipboardAccessor.
		getDataProvider().setTriggerPaste(true);
		cachedClipboardAccessor = clipboardAccessor;
		getDataProvider().refreshSystemProfile();
	}

	protected abstract void triggerPaste();

	@Override
	public abstract org.eclipse.swt.dnd.Transfer[] getSupportedPasteTransfers();


	public TaskScheduleReference<?, ?> getTaskSchedule(TaskIdentifier jobRef) {
		// Searches the profile's schedule container for an entry that has both the key id and the
		// system profile id of jobRef; gives null when no profile is loaded or nothing matches.
		if (applicationConfig != null) {
			for (TaskScheduleReference<?, ?> schedule : applicationConfig.getTaskScheduleContainer()) {
				if (schedule.getKeyId().equals(jobRef.getKeyId())) {
					if (schedule.getSystemProfileId().equals(jobRef.getSystemProfileId())) {
						return schedule;
					}
				}
			}
		}
		return null;
	}

	protected String findUniqueCopyName(String name, List<TaskSchedule<?, ?>> configuredSchedules) {
		int dupl = 0;
		return "Copy (" + dupl + ") " + name;
	}

	protected void refreshAgentProperties() {

		// Only a single selected row fills the table: a dump shows its agent's properties and a
		// connected agent shows its own. Everything else clears it, for example two selected rows
		// or one disconnected agent.
		if ((dumpsTree.getSelectedObjects()==null) || (dumpsTree.getSelectedObjects().isEmpty())) {
			resetAgentProperties();
			return;
		}

		List<Object> selection = new ArrayList<Object>(dumpsTree.getSelectedObjects());

		if (selection.size() == 1) {
			if (selection.get(0) instanceof DumpSessionInfo) {
				updateAgentProperties((DumpSessionInfo)selection.get(0));
				return;
			} else if (selection.get(0) instanceof AgentInfo) {
				AgentInfo ai = (AgentInfo)selection.get(0);
				if (ai.getConnected()) {
					updateAgentProperties(ai);
					return;
				}
			}
		}
		resetAgentProperties();
	}

	protected void resetAgentProperties() {
		agentPropertiesTable.removeAll();
	}

	protected void updateAgentProperties(DumpSessionInfo dumpInfo) {
		// A null dump clears the table; a dump whose agent is null is cleared by the overload
		// below.
		if (dumpInfo == null) {
			resetAgentProperties();
			return;
		}
		AgentInfo ai = dumpInfo.getAgentInfo();
		updateAgentProperties(ai);
	}

	protected void updateAgentProperties(AgentInfo ai) {
		// Clearing first keeps rows of the previous selection from mixing with the new ones, even
		// when no properties follow.
		resetAgentProperties();

		if (ai == null) {
			return;
		}

		// A null map leaves the table empty; otherwise one row per entry is added in the map's
		// iteration order.
		Map<String, String> agentProps = AgentViewComponent.prepareAgentProperties(ai);
		if (agentProps == null)
			return;
		Set<Map.Entry<String, String>> propertyEntries = agentProps.entrySet();
		for (Map.Entry<String, String> propertyEntry : propertyEntries) {
			String propertyName = propertyEntry.getKey();
			String property = propertyEntry.getValue();
			TableItem tableItem = new TableItem(agentPropertiesTable, SWT.NONE);
			tableItem.setText(0, propertyName);
			tableItem.setText(1, property);
		}
	}


	/**
	 * Builds the tree in two passes: first a root node for every AgentInfo keyed by its instance
	 * name, then each dump under the node of its agent. Doing the dumps second means all agent
	 * nodes exist before any lookup, whatever the order of the filtered objects.
	 */
	private class AgentStructureBuilder extends AbstractTreeStructureBuilder<Object> {

		@Override
        public void build(Collection<Object> all, Collection<Object> filtered, TreeNodeInterface root, TreeNodeFactory<Object> treeNodeFactory) {
			HashMap<String, TreeNodeInterface> agentNodes = new HashMap<String, TreeNodeInterface>();
			ArrayList<DumpSessionInfo> dumpMainInfos = new ArrayList<DumpSessionInfo>();
			for (Object object : filtered) { // passed list can only be AgentInfos or dumpMainInfos

				// An exact class comparison; every other object is treated as a dump info.
				if (object.getClass() == AgentInfo.class) {
					AgentInfo agentInfo = (AgentInfo) object;
					String nodeName = agentInfo.getInstanceName();
					// An agent id of 0 is replaced with the hash of its instance name, which
					// changes the shared AgentInfo, so agents with the same name end up with the
					// same id.
					if (agentInfo.getAgentId() == 0) {
						agentInfo.setAgentId(nodeName.hashCode());
					}
					TreeNodeInterface agentNode = treeNodeFactory
							.createNode(agentInfo);

					agentNodes.put(nodeName, agentNode);
					root.addChild(agentNode);

				} else {
					dumpMainInfos.add((DumpSessionInfo) object);
				}
			}

			for (DumpSessionInfo dumpMainInfo : dumpMainInfos) {
				AgentInfo agentInfo = dumpMainInfo.getAgentInfo();
				String nodeName = agentInfo.getInstanceName();
				if (agentInfo.getAgentId() == 0) {
					agentInfo.setAgentId(nodeName.hashCode());
				}
				TreeNodeInterface agentNode = agentNodes.get(nodeName);
				// If the full instance name finds no node, the name from getInstanceName(false) is
				// tried, and only then is a new agent node created and stored under that name, so
				// later dumps of the same agent share it.
				if (agentNode == null) {
					nodeName = agentInfo.getInstanceName(false);
					agentNode = agentNodes.get(nodeName);
					if (agentNode == null) {
						agentNode = treeNodeFactory.createNode(agentInfo);
						agentNodes.put(nodeName, agentNode);
						root.addChild(agentNode);
					}
				}

				agentNode.setExpanded(true);
				TreeNodeInterface dumpNode = treeNodeFactory.createNode(dumpMainInfo);
				agentNode.addChild(dumpNode);
			}
		}

		@Override
        public int[] getColumnIndicesToHide() {
			// Null hides no columns in this grouping.
			return null;
		}

		@Override
        public ImageReference getImage() {
			return BaseImageManager.instance().getImageReference("agents.gif");
		}

		@Override
        public String getLabel() {
			return "By Agents";
		}
	}

	private class SystemStructureBuilder extends AbstractTreeStructureBuilder<Object> {

		@Override
        public void build(Collection<Object> all, Collection<Object> filtered,
				TreeNodeInterface root, TreeNodeFactory<Object> treeNodeFactory) {
			// Groups dumps first by the system id in their id record, then by agent name from
			// getInstanceName(false). Profile nodes are created on the first dump of each system
			// and expanded.
			HashMap<String, SystemProfileInfo> profiles = new HashMap<String, SystemProfileInfo>();
			HashMap<String, TreeNodeInterface> agentNodes = new HashMap<String, TreeNodeInterface>();

			for (Object cur : filtered) {
				// A node is created for every object, but only dump infos are placed in the tree,
				// so connected agents without dumps do not appear in this view.
				TreeNodeInterface dumpNode = treeNodeFactory.createNode(cur);
				String systemID = null;
				if (cur instanceof DumpSessionInfo) {
					DumpSessionInfo dumpInfo = (DumpSessionInfo) cur;
					systemID = dumpInfo.getDumpMainIdRecord().getSystemId();
					SystemProfileInfo profile = profiles.get(systemID);
					if (profile == null) {

						profile = new SystemProfileInfo(systemID);
						profiles.put(systemID, profile);
						TreeNodeInterface profileNode = treeNodeFactory.createNode(profile);
						profileNode.setExpanded(true);
						profile.setTreeNode(profileNode);
						root.addChild(profileNode);
					}
					AgentInfo agentInfo = dumpInfo.getAgentInfo();
					String agentName = agentInfo.getInstanceName(false);
					// Agent nodes are keyed by name alone and hang under the profile of the first
					// dump that created them.
					TreeNodeInterface agentNode = agentNodes.get(agentName);

					if (agentNode == null) {
						agentNode = treeNodeFactory.createNode(agentInfo);
						agentNodes.put(agentName, agentNode);
						agentNode.setExpanded(true);
						profile.getTreeNode().addChild(agentNode);
					}

					agentNode.addChild(dumpNode);
				}
			}
		}

		@Override
        public int[] getColumnIndicesToHide() {
			// Hides column index 2 while the system-profile grouping is active.
			return new int[] {2};
		}

		@Override
        public ImageReference getImage() {
			return BaseImageManager.instance().getImageReference("rule.gif");
		}

		@Override
        public String getLabel() {
			return "By System Profile";
		}
	}
}
