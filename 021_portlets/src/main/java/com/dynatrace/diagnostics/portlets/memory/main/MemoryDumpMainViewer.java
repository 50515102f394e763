/*
 * Adds dump creation, object analysis and memory sensor rule actions to the memory dump viewer,
 * and supports copying and pasting dump task schedules. initContextActions builds every action and
 * keeps them in fields, which the menu, toolbar and enablement methods use later. The content
 * tree's context menu is rebuilt each time it opens, from the current dump's type and the tree
 * selection. Task schedule references go to a clipboard with MemoryDumpTaskReferenceTransfer. On
 * paste they are merged into the application config's scheduler and task container, and the system
 * profile is saved.
 */
package com.dynatrace.diagnostics.portlets.memory.main;

import com.dynatrace.diagnostics.global.AgentInfo;
import com.dynatrace.diagnostics.portlets.PortletsActivator;
import com.dynatrace.diagnostics.portlets.dnd.MemoryDumpTaskReferenceTransfer;
import com.dynatrace.diagnostics.portlets.dnd.XMLSpreadsheetTransfer;
import com.dynatrace.diagnostics.portlets.memory.AnalyzeReferencesAction;
import com.dynatrace.diagnostics.portlets.memory.AnalyzeRootPathsAction;
import com.dynatrace.diagnostics.portlets.memory.CalculateDynamicAndGCSizeAction;
import com.dynatrace.diagnostics.portlets.memory.CalculateDynamicSizeAction;
import com.dynatrace.diagnostics.portlets.memory.CreateMemorySensorRuleAction;
import com.dynatrace.diagnostics.portlets.memory.DumpClassObjectTreeNode;
import com.dynatrace.diagnostics.portlets.memory.MemoryDumpContentSorter;
import com.dynatrace.diagnostics.portlets.memory.MemoryDumpContentTableConfig;
import com.dynatrace.diagnostics.portlets.memory.MemoryDumpDataProvider;
import com.dynatrace.diagnostics.portlets.memory.MemoryDumpViewer;
import com.dynatrace.diagnostics.portlets.resourcedump.ResourceDumpViewer;
import com.dynatrace.diagnostics.scheduling.api.ScheduleReference;
import com.dynatrace.diagnostics.scheduling.api.TaskRecord;
import com.dynatrace.diagnostics.scheduling.api.TaskResult;
import com.dynatrace.diagnostics.scheduling.api.TaskSchedule;
import com.dynatrace.diagnostics.scheduling.api.TaskScheduleContainer;
import com.dynatrace.diagnostics.scheduling.api.TaskScheduleReference;
import com.dynatrace.diagnostics.scheduling.api.config.SchedulerConfig;
import com.dynatrace.diagnostics.sdk.dashboard.PortletInterface;
import com.dynatrace.diagnostics.sdk.dashboard.ViewerControllerInterface;
import com.dynatrace.diagnostics.sdk.dashboard.copypaste.ClipboardFeeder;
import com.dynatrace.diagnostics.sdk.dashboard.internal.ContextMenuFactory;
import com.dynatrace.diagnostics.sdk.security.Permission;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.sdk.ui.actions.AbstractAction;
import com.dynatrace.diagnostics.sdk.ui.components.tree.TreeNodeInterface;
import com.dynatrace.diagnostics.sdk.ui.utils.SecurityUtils;
import com.dynatrace.diagnostics.sdk.ui.utils.SystemSecureAction;
import com.dynatrace.diagnostics.server.interfaces.dump.data.DumpSessionInfo;
import com.dynatrace.diagnostics.server.interfaces.memory.MemoryDumpType;
import com.dynatrace.diagnostics.server.interfaces.memory.data.DumpObjectInfo;
import com.dynatrace.diagnostics.server.interfaces.memory.data.DumpRecordInfo;
import com.dynatrace.diagnostics.server.interfaces.memory.data.MemoryDumpSessionInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Composite;

/**
 * The MemoryDumpMainViewer is responsible for rendering all GUI content in the MemoryDumpMain portlet.
 * It extends MemoryDumpViewer with dump actions and the content context menu.
 */
public class MemoryDumpMainViewer extends
		MemoryDumpViewer<MemoryDumpMainDataModelConfig, MemoryDumpMainDataModel, MemoryDumpMainPortletConfig, MemoryDumpMainDataProvider> {

	/**
	 * Logs two things: a simple dump the user cancels, and a paste that fails.
	 */
	private static final Logger logger = Logger.getLogger(MemoryDumpMainViewer.class.getName());
	// Schedule dump now actions
	protected AbstractAction scheduleSimpleDumpNowAction;

	/**
	 * The four analysis actions start disabled. The context menu listener enables them again each
	 * time it opens, from the content tree selection.
	 */
	private AnalyzeReferencesAction analyzeReferencesAction;
	private CalculateDynamicAndGCSizeAction calculateDynamicAndGCSizeAction;

	private CalculateDynamicSizeAction calculateDynamicSizeAction;

	private AnalyzeRootPathsAction analyzeRootPathsAction;

	/**
	 * Both rule actions are wrapped by SecurityUtils.makeSecure. They need WriteApplicationConfig
	 * on the portlet's session, which is read once when the actions are created.
	 */
	private AbstractAction includeMemorySensorRuleAction;
	private AbstractAction excludeMemorySensorRuleAction;

	/**
	 * These are added to the base class's copy transfers in getSupportedCopyTransfers. They do not
	 * replace them.
	 */
	private static final Transfer[] myTransfers = new Transfer[] { XMLSpreadsheetTransfer.getInstance() };

	/**
	 * Creates a memory dump viewer.
	 *
	 * @param portlet
	 *        an instance of PortletInterface
	 * @param controller
	 *        an instance of ViewerControllerInterface
	 */
	public MemoryDumpMainViewer(PortletInterface portlet, ViewerControllerInterface controller) {
		super(portlet, controller);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void initContextActions() {
		// The base setup runs first, because the inherited scheduleDumpNowAction is changed right
		// after it.
		super.initContextActions();

		scheduleDumpNowAction.setText("Create Extended Dump");
		// These inherited fields set the kind of dump that the inherited action requests: a total
		// memory dump with the extended flag on.
		scheduleDumpNowDumpType = ResourceDumpViewer.DumpType.MemoryTotal;
		scheduleDumpNowIsExtendedMemDump = true;

		// The simple dump action is a SystemSecureAction. Its permission comes from
		// getRequiredPermissions and its sessions come from getSessionReferences, both below.
		scheduleSimpleDumpNowAction = new SystemSecureAction(getDataProvider()) {

			@Override
			public void privateRun() {
				List<Object> selection = getDumpsSelection();
				// An empty dump selection does nothing.
				if (selection.isEmpty()) {
					return;
				}
				List<AgentInfo> agentInfoForDump = getAgentInfosForDump(selection);

				// Exactly one agent is required. For example, a selection that covers two agents
				// gives a list of size 2, and the action returns without a dump or a message.
				if (agentInfoForDump.isEmpty() || agentInfoForDump.size() > 1) {
					return;
				}

				// A false result means the user declined after the warning about problematic VMs.
				// This is only logged.
				boolean doTheDump = warnOnProblematicVms(selection, ResourceDumpViewer.DumpType.MemoryTotal, false);
				if (!doTheDump) {
					logger.info("Dump canceled by user.");
					return;
				}

				// MemoryDumpMainViewer.this is needed because getDataProvider inside the anonymous
				// class would resolve against SystemSecureAction first.
				MemoryDumpMainViewer.this.getDataProvider().createMemoryDump(agentInfoForDump.get(0), false);
			}

			@Override
			protected SessionReference[] getSessionReferences() {
				List<Object> selection = getDumpsSelection();
				if (selection.isEmpty()) {
					// With no selection this returns null, not an empty array.
					return null;
				}
				List<SessionReference> sessionReferencesForDump = getSessionReferencesForDump(selection);
				return sessionReferencesForDump.toArray(new SessionReference[sessionReferencesForDump.size()]);
			}

			@Override
			protected Permission[] getRequiredPermissions() {
				return new Permission[] { Permission.CreateMemoryDump };
			}

		};
		scheduleSimpleDumpNowAction.setText("Create Simple Dump");
		// The action stays disabled until enableActions copies the enabled state of the extended
		// dump action.
		scheduleSimpleDumpNowAction.setEnabled(false);
		scheduleSimpleDumpNowAction.setImage("memnew.gif");

		// Each analysis action subclass gets the same two things: the viewer's data provider, cast
		// to MemoryDumpDataProvider, and the live content tree selection. The selection is read
		// when the action asks for it, not captured here.
		analyzeReferencesAction = new AnalyzeReferencesAction() {
			@Override
			protected MemoryDumpDataProvider<?, ?> getMemoryDumpDataProvider() {
				return (MemoryDumpDataProvider<?, ?>) getDataProvider();
			}

			@Override
			protected Collection<TreeNodeInterface> getSelection() {
				return contentTree.getSelectedNodes();
			}
		};
		analyzeReferencesAction.setEnabled(false);

		calculateDynamicAndGCSizeAction = new CalculateDynamicAndGCSizeAction() {
			@Override
			protected MemoryDumpDataProvider<?, ?> getMemoryDumpDataProvider() {
				return (MemoryDumpDataProvider<?, ?>) getDataProvider();
			}

			@Override
			protected Collection<TreeNodeInterface> getSelection() {
				return contentTree.getSelectedNodes();
			}
		};
		calculateDynamicAndGCSizeAction.setEnabled(false);

		calculateDynamicSizeAction = new CalculateDynamicSizeAction() {

			@Override
			protected MemoryDumpDataProvider<?, ?> getMemoryDumpDataProvider() {
				return (MemoryDumpDataProvider<?, ?>) getDataProvider();
			}

			@Override
			protected Collection<TreeNodeInterface> getSelection() {
				return contentTree.getSelectedNodes();
			}
		};
		calculateDynamicSizeAction.setEnabled(false);

		analyzeRootPathsAction = new AnalyzeRootPathsAction() {

			@Override
			protected MemoryDumpDataProvider<?, ?> getMemoryDumpDataProvider() {
				return (MemoryDumpDataProvider<?, ?>) getDataProvider();
			}

			@Override
			protected Collection<TreeNodeInterface> getSelection() {
				return contentTree.getSelectedNodes();
			}
		};
		analyzeRootPathsAction.setEnabled(false);

		// makeSecure returns a wrapper, which is cast back to AbstractAction so the menu and
		// setEnabled calls can treat it like the other actions.
		includeMemorySensorRuleAction = (AbstractAction) SecurityUtils.makeSecure(
				new CreateMemorySensorRuleAction(CreateMemorySensorRuleAction.RuleType.Include, "Include in Memory Sensor Rules") {
					@Override
					protected MemoryDumpDataProvider<?, ?> getMemoryDumpDataProvider() {
						return (MemoryDumpDataProvider<?, ?>) getDataProvider();
					}

					@Override
					protected Collection<TreeNodeInterface> getSelection() {
						return contentTree.getSelectedNodes();
					}
				}, getDataProvider(), new Permission[] { Permission.WriteApplicationConfig }, new SessionReference[] { getPortletConfig().getSessionReference() });

		// This is the same setup as the include action, with RuleType.Exclude.
		excludeMemorySensorRuleAction = (AbstractAction) SecurityUtils.makeSecure(
				new CreateMemorySensorRuleAction(CreateMemorySensorRuleAction.RuleType.Exclude, "Exclude from Memory Sensor Rules") {
					@Override
					protected MemoryDumpDataProvider<?, ?> getMemoryDumpDataProvider() {
						return (MemoryDumpDataProvider<?, ?>) getDataProvider();
					}

					@Override
					protected Collection<TreeNodeInterface> getSelection() {
						return contentTree.getSelectedNodes();
					}
				}, getDataProvider(), new Permission[] { Permission.WriteApplicationConfig }, new SessionReference[] { getPortletConfig().getSessionReference() });
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void createContextMenus(ContextMenuFactory factory) {
		super.createContextMenus(factory);

		// The menu is emptied each time it is shown, so the listener below must add every item
		// again on every show.
		final MenuManager classesObjectsMenuManager = factory.createContextMenu();
		classesObjectsMenuManager.setRemoveAllWhenShown(true);
		classesObjectsMenuManager.addMenuListener(new IMenuListener() {
			@Override
			public void menuAboutToShow(IMenuManager m) {
				DumpSessionInfo currentDumpInfo = getCurrentDumpInfo();
				// A null dump or one that is not a memory dump session ends the listener early.
				// The menu then stays empty, since all items were removed.
				if (currentDumpInfo == null || !(currentDumpInfo instanceof MemoryDumpSessionInfo)) {
					return;
				}
				MemoryDumpSessionInfo memSessionInfo = (MemoryDumpSessionInfo) currentDumpInfo;
				MemoryDumpType memoryDumpType = memSessionInfo.getMemoryDumpType();

				// The details action is created fresh on each show for the first selected element,
				// and disabled when nothing is selected.
				AbstractAction detailsAction = PortletsActivator.getActionService().createDetailsAction(getSummaryContentProvider(),
						((StructuredSelection) contentTree.getSelection()).getFirstElement(),
						getDataProvider().getDataModelConfig().getContentTableConfig());
				detailsAction.setEnabled(!contentTree.getSelection().isEmpty());
				classesObjectsMenuManager.add(detailsAction);
				classesObjectsMenuManager.add(new Separator());

				// The four analysis actions appear only for TotalWithReferences dumps. For other
				// dump types the menu goes straight from details to the sensor rule items.
				if (memoryDumpType == MemoryDumpType.TotalWithReferences) {
					classesObjectsMenuManager.add(analyzeReferencesAction);
					classesObjectsMenuManager.add(calculateDynamicSizeAction);
					classesObjectsMenuManager.add(calculateDynamicAndGCSizeAction);
					classesObjectsMenuManager.add(analyzeRootPathsAction);
					// All four are reset to disabled first, so a state left from an earlier show
					// never carries over.
					analyzeReferencesAction.setEnabled(false);
					calculateDynamicSizeAction.setEnabled(false);
					calculateDynamicAndGCSizeAction.setEnabled(false);
					analyzeRootPathsAction.setEnabled(false);

					List<TreeNodeInterface> selection = new ArrayList<TreeNodeInterface>(contentTree.getSelectedNodes());
					if (!selection.isEmpty()) {
						analyzeReferencesAction.setEnabled(true);
						calculateDynamicAndGCSizeAction.setEnabled(true);
						calculateDynamicSizeAction.setEnabled(true);
					}

					// root path analysis is only possible for a single selected object
					boolean enableRootPathAnalysis = false;
					// Root path analysis needs exactly one DumpClassObjectTreeNode whose record's
					// runtime class is exactly DumpObjectInfo. A subclass of DumpObjectInfo fails
					// the getClass check. So does a selection of two object nodes, which fails the
					// size check even though every node qualifies.
					if (selection.size() == 1 && selection.get(0) instanceof DumpClassObjectTreeNode) {
						DumpClassObjectTreeNode tn = (DumpClassObjectTreeNode) selection.get(0);
						DumpRecordInfo recInfo = tn.getDumpRecordInfo();
						if (recInfo.getClass() == DumpObjectInfo.class) {
							enableRootPathAnalysis = true;
						}
					}
					analyzeRootPathsAction.setEnabled(enableRootPathAnalysis);
				}
				classesObjectsMenuManager.add(new Separator());

				classesObjectsMenuManager.add(includeMemorySensorRuleAction);
				classesObjectsMenuManager.add(excludeMemorySensorRuleAction);

				// The selection is read again here because the earlier list belongs to the
				// TotalWithReferences branch.
				List<TreeNodeInterface> selection = new ArrayList<TreeNodeInterface>(contentTree.getSelectedNodes());
				includeMemorySensorRuleAction.setEnabled(!selection.isEmpty());
				excludeMemorySensorRuleAction.setEnabled(!selection.isEmpty());

				// The copy action is always added last, after the sensor rule items.
				addContentCopyAction(classesObjectsMenuManager);
			}
		});
		// The same MenuManager serves every show. Its listener fills the native menu each time it
		// opens.
		contentTree.getControl().setMenu(classesObjectsMenuManager.createContextMenu(contentTree.getControl()));
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void extendScheduleDumpsContextMenu(MenuManager menuManager) {
		// The simple dump entry is placed after whatever the base class puts in the schedule dumps
		// menu.
		menuManager.add(scheduleSimpleDumpNowAction);
	}

	/**
	 * Enables the context menu items according to the given selection.
	 *
	 * @param selection
	 *        list of dump sessions for which the context menu items should be enabled
	 */
	@Override
	protected void enableActions(List<Object> selection) {
		super.enableActions(selection);
		// The simple dump action follows the extended dump action, so both are enabled or disabled
		// together for any selection.
		scheduleSimpleDumpNowAction.setEnabled(scheduleDumpNowAction.isEnabled());
	}

	/**
	 * Schedule simple dump action for the toolbar
	 */
	@Override
	public void extendToolbar(IToolBarManager toolBar) {
		super.extendToolbar(toolBar);
		// The simple dump action is also on the toolbar, after the base class's toolbar items.
		toolBar.add(scheduleSimpleDumpNowAction);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void extendOptionsCustomizationControl(Composite composite, MemoryDumpMainPortletConfig configuration) {
		// This only delegates. The main portlet adds no options of its own.
		super.extendOptionsCustomizationControl(composite, configuration);
	}

	/**
	 * DnD support
	 */
	@Override
	public Transfer[] getSupportedPasteTransfers() {
		// Paste accepts only memory dump task references, which is the transfer
		// provideTasksCopyDataSet writes.
		return new Transfer[] { MemoryDumpTaskReferenceTransfer.getInstance() };
	}

	/**
	 * DnD support
	 */
	@Override
	public Transfer[] getSupportedCopyTransfers() {
		Transfer[] superTransfers = super.getSupportedCopyTransfers();
		// mergeTransfers joins the base copy transfers with XMLSpreadsheetTransfer.
		return super.mergeTransfers(superTransfers, myTransfers);
	}

	/**
	 * Copies the task schedule references of the currently selected tasks to the clipboard.
	 *
	 * @param feeder
	 *        Used to send data to a virtual clipboard
	 */
	@Override
	public void provideTasksCopyDataSet(ClipboardFeeder feeder) {
		// Without an application config, nothing is copied and the clipboard is left alone.
		if (applicationConfig != null) {
			List<TaskRecord> selectedItems = taskComposite.getTasksTable().getSelectedItems();
			ArrayList<TaskScheduleReference<?, ?>> schedules = new ArrayList<TaskScheduleReference<?, ?>>(selectedItems.size());
			for (TaskRecord taskRecord : selectedItems) {
				TaskScheduleReference<?, ?> taskReference = getTaskSchedule(taskRecord);
				// Records with no schedule reference, or with a reference whose data object is
				// null, are skipped. The rest are copied.
				if (taskReference == null) {
					continue;
				}
				TaskSchedule<?, ?> task = taskReference.getDataObjectReadOnly();
				if (task == null) {
					continue;
				}
				schedules.add(taskReference);
			}
			// If every selected record was skipped, the clipboard is left unchanged and nothing
			// empty is sent.
			if (schedules.isEmpty()) {
				return;
			}
			feeder.sendToClipboard(schedules, MemoryDumpTaskReferenceTransfer.getInstance());
		}
	}

	/**
	 * Paste referenced tasks from a virtualized clipboard.
	 */
	@Override
	protected void triggerPaste() {
		// Without a cached clipboard accessor or an application config, paste is a no-op.
		if (cachedClipboardAccessor == null) {
			return;
		}
		try {
			if (applicationConfig == null) {
				return;
			}
			@SuppressWarnings("unchecked")
			Collection<TaskScheduleReference> tasks = cachedClipboardAccessor.receive(TaskScheduleReference.class,
					MemoryDumpTaskReferenceTransfer.getInstance());
			// A null or empty clipboard result ends the paste before any config is touched, so
			// nothing is saved.
			if (tasks == null || tasks.isEmpty()) {
				return;
			}

			TaskScheduleContainer taskScheduleContainer = applicationConfig.getTaskScheduleContainer();

			for (TaskScheduleReference<?, ? extends TaskResult> taskReference : tasks) {
				if (taskReference == null) {
					continue;
				}
				TaskSchedule<?, ? extends TaskResult> task = taskReference.getDataObjectReadOnly();
				if (task == null) {
					continue;
				}
				// A public schedule is matched against the scheduler config. If one matches, the
				// task is pointed at it. If not, this schedule is added, so tasks later in the
				// same paste that share it will find it. Private schedules go in with the task
				// unchanged.
				if (!task.isSchedulePrivate()) {
					ScheduleReference scheduleReference = task.getScheduleReference();
					SchedulerConfig schedulerConfig = applicationConfig.getSchedulerConfig();
					ScheduleReference existingScheduleReference = schedulerConfig.get(scheduleReference);
					if (existingScheduleReference == null) {
						schedulerConfig.add(scheduleReference);
					} else {
						((TaskSchedule) task).setPublicScheduleReference(existingScheduleReference);
					}
				}
				// renameIfNecessary is given the target container before the add, so it also sees
				// tasks added earlier in this loop.
				taskReference.renameIfNecessary(taskScheduleContainer);
				taskScheduleContainer.add(taskReference);
			}
			// The profile is saved once, after the whole loop, and only if no exception was
			// thrown.
			getDataProvider().saveSystemProfile();
		} catch (Exception e) {
			// Any failure stops the loop. Tasks already added stay in the container but are not
			// saved. The exception is passed to the log.
			logger.log(Level.WARNING, "Cannot handle paste data", e);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected MemoryDumpContentSorter getContentSorter(MemoryDumpContentTableConfig tableConfig) {
		// The sorter's root is the classes and objects root node, so sorting applies to that
		// subtree.
		return new MemoryDumpContentSorter(tableConfig) {
			public TreeNodeInterface getRoot() {
				return getClassesObjectsRootNode();
			}
		};
	}
}
