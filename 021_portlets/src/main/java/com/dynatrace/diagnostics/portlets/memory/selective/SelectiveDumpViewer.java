/*
 * Shows the content tree of a selective memory dump together with its dump tasks, and adds three
 * things on top of the base memory dump viewer: copying and pasting memory dump task references
 * through their own clipboard transfer, a context menu for the content tree, and an analytics
 * drill-down. For the drill-down, the selected tree nodes are resolved into weak reference infos
 * that carry a tag id. That resolution walks allocating class, allocating method and class/object
 * nodes. Path identifiers and a timeframe are then built from those infos. A paste adds the
 * received tasks to the application config's task container, matches each public schedule against
 * the scheduler config, and then saves the system profile.
 */
package com.dynatrace.diagnostics.portlets.memory.selective;

import com.dynatrace.diagnostics.core.datacenter.shared.ExtendedPathIdentifier;
import com.dynatrace.diagnostics.global.PathIdentifier;
import com.dynatrace.diagnostics.portlets.PortletsActivator;
import com.dynatrace.diagnostics.portlets.analytics.AnalyticsDrillDownMenu;
import com.dynatrace.diagnostics.portlets.dnd.SelectiveMemoryDumpTaskReferenceTransfer;
import com.dynatrace.diagnostics.portlets.memory.DumpClassObjectTreeNode;
import com.dynatrace.diagnostics.portlets.memory.MemoryDumpContentSorter;
import com.dynatrace.diagnostics.portlets.memory.MemoryDumpContentTableConfig;
import com.dynatrace.diagnostics.portlets.memory.MemoryDumpViewer;
import com.dynatrace.diagnostics.scheduling.api.ScheduleReference;
import com.dynatrace.diagnostics.scheduling.api.TaskRecord;
import com.dynatrace.diagnostics.scheduling.api.TaskResult;
import com.dynatrace.diagnostics.scheduling.api.TaskSchedule;
import com.dynatrace.diagnostics.scheduling.api.TaskScheduleContainer;
import com.dynatrace.diagnostics.scheduling.api.TaskScheduleReference;
import com.dynatrace.diagnostics.scheduling.api.config.SchedulerConfig;
import com.dynatrace.diagnostics.sdk.dashboard.AbstractDataProvider;
import com.dynatrace.diagnostics.sdk.dashboard.PortletInterface;
import com.dynatrace.diagnostics.sdk.dashboard.ViewerControllerInterface;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.timeframes.CustomTimeframe;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.timeframes.LocationIndependentTimeframe;
import com.dynatrace.diagnostics.sdk.dashboard.copypaste.ClipboardFeeder;
import com.dynatrace.diagnostics.sdk.dashboard.internal.ContextMenuFactory;
import com.dynatrace.diagnostics.sdk.ui.actions.AbstractAction;
import com.dynatrace.diagnostics.sdk.ui.components.tree.TreeNodeInterface;
import com.dynatrace.diagnostics.server.interfaces.memory.data.DumpClassInfo;
import com.dynatrace.diagnostics.server.interfaces.memory.data.DumpObjectInfo;
import com.dynatrace.diagnostics.server.interfaces.memory.data.DumpWeakRefInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.dnd.Transfer;

/**
 * Displays the content of a selective memory dump.
 * 
 */
public class SelectiveDumpViewer extends
		MemoryDumpViewer<SelectiveDumpDataModelConfig, SelectiveDumpDataModel, SelectiveDumpPortletConfig, SelectiveDumpDataProvider> {

	/**
	 * Used only to log failures while handling pasted data.
	 */
	private static final Logger logger = Logger.getLogger(SelectiveDumpViewer.class.getName());

	/**
	 * Added to the base class's copy transfers in getSupportedCopyTransfers, so the viewer can
	 * copy both the base formats and task references.
	 */
	private static final Transfer[] myTransfers = { SelectiveMemoryDumpTaskReferenceTransfer.getInstance() };

	/**
	 * Field initializers run after the superclass constructor returns, so getDataProvider() here
	 * sees what that constructor set up. The overrides read contentTree only when the menu asks
	 * for data, not at construction.
	 */
	AnalyticsDrillDownMenu drillDownMenu = new AnalyticsDrillDownMenu((AbstractDataProvider) getDataProvider()) {
		@Override
		protected Collection<ExtendedPathIdentifier> getPathIdentifiers() {
			Collection<TreeNodeInterface> selectedNodes = contentTree.getSelectedNodes();
			if (selectedNodes.isEmpty()) {
				// empty selection -> no path identifiers
				return new ArrayList<ExtendedPathIdentifier>(0);
			}
			return myGetPathIdentifiers(selectedNodes);
		}

		@Override
		protected LocationIndependentTimeframe getTimeFrameBySelection(Collection<?> selectedNodes) {
			// With zero or one selected node the base timeframe is used. With several nodes, the
			// timeframe spans the allocation times of their tagged objects, and the base timeframe
			// is used again when none are tagged and null comes back.
			if (selectedNodes.size() <= 1) {
				return super.getTimeFrameBySelection(selectedNodes);
			}

			LocationIndependentTimeframe timeframe = myGetTimeFrame((Collection<TreeNodeInterface>) selectedNodes);
			return timeframe != null ? timeframe : super.getTimeFrameBySelection(selectedNodes);
		}

		@Override
		protected Collection<?> getSelectedRecords() {
			Collection<TreeNodeInterface> selectedNodes = contentTree.getSelectedNodes();
			return selectedNodes;
		}

	};

	public SelectiveDumpViewer(PortletInterface portlet, ViewerControllerInterface viewerControllerInterface) {
		super(portlet, viewerControllerInterface);
	}

	@Override
	public Transfer[] getSupportedPasteTransfers() {
		// Paste accepts only task references in the selective memory dump format, and a new array
		// is returned on each call.
		return new Transfer[] { SelectiveMemoryDumpTaskReferenceTransfer.getInstance() };
	}

	@Override
	public Transfer[] getSupportedCopyTransfers() {
		Transfer[] superTransfers = super.getSupportedCopyTransfers();
		return super.mergeTransfers(superTransfers, myTransfers);
	}

	@Override
	public void provideTasksCopyDataSet(ClipboardFeeder feeder) {
		// Without an application config no task can be resolved, so nothing goes to the clipboard.
		if (applicationConfig == null) {
			return;
		}
		List<TaskRecord> selectedItems = taskComposite.getTasksTable().getSelectedItems();

		ArrayList<TaskScheduleReference<?, ?>> tasks = new ArrayList<TaskScheduleReference<?, ?>>(
				selectedItems.size());
		// Skips a record when it has no task reference, when the reference has no schedule object,
		// or when the executor id differs.
		for (TaskRecord taskRecord : selectedItems) {
			TaskScheduleReference<?, ?> taskReference = getTaskSchedule(taskRecord);
			if (taskReference == null) {
				continue;
			}

			TaskSchedule<?, ?> task = taskReference.getDataObjectReadOnly();
			if (task == null) {
				continue;
			}		

			// The string matches the one passed to the MemoryDumpTaskSchedule constructor when the
			// tasks overview creates new tasks.
			if (!task.getExecutorId().equals("MemoryDumpTask")) {
				continue;
			}

			tasks.add(taskReference);
		}

		// When no selected record qualifies, the clipboard is left untouched.
		if (tasks.isEmpty()) {
			return;
		}

		feeder.sendToClipboard(tasks, SelectiveMemoryDumpTaskReferenceTransfer.getInstance());
	}

	@Override
	protected void triggerPaste() {
		// Both the clipboard accessor and the application config are needed, and either one
		// missing ends the paste silently.
		if (cachedClipboardAccessor == null) {
			return;
		}

		try {

			if (applicationConfig == null) {
				return;
			}

			Collection<TaskScheduleReference> tasks = cachedClipboardAccessor.receive(
					TaskScheduleReference.class, SelectiveMemoryDumpTaskReferenceTransfer.getInstance());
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

				// A private schedule is not matched against the scheduler config. A public one
				// must resolve through the scheduler config, so either the pasted reference is
				// registered, or the task is switched to the reference already registered.
				if (!task.isSchedulePrivate()) {
					// ensure reference schedule is present
					ScheduleReference scheduleReference = task.getScheduleReference();
					SchedulerConfig schedulerConfig = applicationConfig.getSchedulerConfig();
					ScheduleReference existingScheduleReference = schedulerConfig
							.get(scheduleReference);
					if (existingScheduleReference == null) {
						// schedule is missing, store pasted one
						schedulerConfig.add(scheduleReference);
					}
					else {
						// already present - replace the schedule reference in the paste
						((TaskSchedule) task).setPublicScheduleReference(existingScheduleReference);
					}
				}

				// rename the taskreference if necessary (if name is already in use)
				// and store the task in the task container in any case
				taskReference.renameIfNecessary(taskScheduleContainer);
				// The task is added whether or not a rename took place, so a duplicate name never
				// blocks the paste.
				taskScheduleContainer.add(taskReference);
			}

			// The profile is saved once, after all tasks are added. An exception anywhere in the
			// loop is logged, and the save is skipped.
			getDataProvider().saveSystemProfile();
		} catch (Exception e) {
			logger.log(Level.WARNING, "Cannot handle paste data", e);
		}
	}

	@Override
	protected MemoryDumpContentSorter getContentSorter(MemoryDumpContentTableConfig tableConfig) {
		// The sorter's root is the classes/objects root node, so sorting works on that tree.
		return new SelectiveDumpContentSorter(tableConfig) {
			private static final long serialVersionUID = -4714765634721096517L;

			public TreeNodeInterface getRoot() {
				return getClassesObjectsRootNode();
			}

		};
	}

	@Override
	public void initContextActions() {
		super.initContextActions();
	}

	@Override
	public void createContextMenus(ContextMenuFactory factory) {
		// The content table config is read once and then captured by the listener for every menu
		// display.
		final MemoryDumpContentTableConfig contentTableConfig = (getDataProvider()
				.getDataModelConfig()).getContentTableConfig();

		super.createContextMenus(factory);
		final MenuManager classesObjectsMenuManager = factory.createContextMenu();
		// The menu is cleared before each display, so the listener rebuilds it from the current
		// selection every time.
		classesObjectsMenuManager.setRemoveAllWhenShown(true);
		classesObjectsMenuManager.addMenuListener(new IMenuListener() {
			public void menuAboutToShow(IMenuManager m) {
				// details
				AbstractAction detailsAction = PortletsActivator.getActionService().createDetailsAction(
						getSummaryContentProvider(),
						((StructuredSelection) contentTree.getSelection()).getFirstElement(),
						contentTableConfig);

				Collection<TreeNodeInterface> selectedNodes = SelectiveDumpViewer.this.contentTree
						.getSelectedNodes();		
				// Details is disabled on an empty selection. The action is still created, with a
				// null first element.
				detailsAction.setEnabled(!selectedNodes.isEmpty());
				classesObjectsMenuManager.add(detailsAction);

				// analytics drill down if any record has stored objecs
				if (containsAnalyzedNode(selectedNodes)) {
					// The same drill-down menu instance is added each time the menu is rebuilt.
					classesObjectsMenuManager.add(drillDownMenu);
				}

				// copy
				addContentCopyAction(classesObjectsMenuManager);
			}
		});
		contentTree.getControl().setMenu(classesObjectsMenuManager.createContextMenu(contentTree.getControl()));
	}

	/**
	 * Spans the earliest to the latest allocation time of the tagged objects. For example, times
	 * 100, 250 and 180 give 100..250. With no tagged objects null is returned.
	 */
	private LocationIndependentTimeframe myGetTimeFrame(Collection<TreeNodeInterface> selectedNodes) {
		Collection<DumpWeakRefInfo> infos = getWeakRefInfosWithPPIds(selectedNodes);
		if (infos.isEmpty()) {
			return null;
		}
		// Because both bounds start at the opposite extremes, the first info sets both. A single
		// info at time 100 gives the empty span 100..100.
		long minTime = Long.MAX_VALUE;
		long maxTime = Long.MIN_VALUE;
		for (DumpWeakRefInfo cur : infos) {
			if (cur.getAllocTime() < minTime) {
				minTime = cur.getAllocTime();
			}
			if (cur.getAllocTime() > maxTime) {
				maxTime = cur.getAllocTime();
			}
		}
		return new CustomTimeframe(minTime, maxTime);
	}

	/**
	 * Builds one identifier for each info with a non-negative tag id. For example, agent 7 and tag
	 * 42 give PathIdentifier(7, 42). An info reached through two selected nodes gives two
	 * identifiers, because the collected infos form a list.
	 */
	private Collection<ExtendedPathIdentifier> myGetPathIdentifiers(
			Collection<TreeNodeInterface> selectedNodes) {
		Collection<DumpWeakRefInfo> infos = getWeakRefInfosWithPPIds(selectedNodes);

		Collection<ExtendedPathIdentifier> pathIdentifiers = new ArrayList<ExtendedPathIdentifier>();
		// Every identifier uses the agent of the dump currently shown.
		int agentId = getDataProvider().getCurrentDumpMainInfo().getAgentInfo().getAgentId();
		for (DumpWeakRefInfo cur : infos) {
			int tagID = cur.getTagId();
			if (tagID < 0) {
				continue;
			}
			ExtendedPathIdentifier identifier = new ExtendedPathIdentifier();
			identifier.applyPathIdentifier(new PathIdentifier(agentId, tagID));
			pathIdentifiers.add(identifier);
		}
		return pathIdentifiers;
	}

	/**
	 * Collects the weak reference infos carrying a tag id from the selected nodes.
	 */
	private Collection<DumpWeakRefInfo> getWeakRefInfosWithPPIds(Collection<TreeNodeInterface> selection) {
		// The result is a list, so infos found through several selected nodes appear once per
		// node. Node types not handled below add nothing.
		List<DumpWeakRefInfo> infos = new ArrayList<DumpWeakRefInfo>();
		if (selection == null || selection.isEmpty()) {
			return infos;
		}
		
		for(TreeNodeInterface cur: selection) {
			if (cur instanceof AllocatingClassTreeNode) {
				AllocatingClassTreeNode allocClassNode = (AllocatingClassTreeNode) cur;
				infos.addAll(getWeakRefInfosWithPPId(allocClassNode));
			} else if (cur instanceof AllocatingMethodTreeNode) {
				AllocatingMethodTreeNode methodeNode = (AllocatingMethodTreeNode) cur;
				infos.addAll(getWeakRefInfosWithPPId(methodeNode));
			} else if (cur instanceof DumpClassObjectTreeNode) {
				DumpClassObjectTreeNode classObjNode = (DumpClassObjectTreeNode) cur;
				Object data = classObjNode.getData();
				// For a class node, only its direct AllocatingClassTreeNode children are searched.
				// A weak reference node counts itself when its tag id is zero or more.
				if (data instanceof DumpClassInfo) {
					List<TreeNodeInterface> childrenList = classObjNode.getChildrenList();
					for(TreeNodeInterface child : childrenList) {
						if (child instanceof AllocatingClassTreeNode) {
							AllocatingClassTreeNode classNode = (AllocatingClassTreeNode) child;
							infos.addAll(getWeakRefInfosWithPPId(classNode));
						}
					}
				} else if (data instanceof DumpWeakRefInfo) {
					DumpWeakRefInfo obj = (DumpWeakRefInfo) data;
					if (obj.getTagId() >= 0) {
						infos.add(obj);
					}
				}
			}
		}
		return infos;
	}

	/**
	 * Merges the infos of all allocating methods in a HashSet, so the same info reached through
	 * two methods of the class counts once, going by its equals and hashCode.
	 */
	private Collection<DumpWeakRefInfo> getWeakRefInfosWithPPId(AllocatingClassTreeNode allocClassNode) {
		HashSet<DumpWeakRefInfo> ret = new HashSet<DumpWeakRefInfo>();
		Collection<AllocatingMethodTreeNode> allocMethNodes = allocClassNode.getAllocatingMethodTreeNodes();
		for (AllocatingMethodTreeNode curMethodNode : allocMethNodes) {
			Collection<DumpWeakRefInfo> curPPIDs = getWeakRefInfosWithPPId(curMethodNode);
			ret.addAll(curPPIDs);
		}
		return ret;
	}

	/**
	 * A null children array yields an empty set. Only DumpClassObjectTreeNode children are
	 * checked, and each one's data is cast to DumpWeakRefInfo and kept when its tag id is greater
	 * than zero.
	 */
	private Collection<DumpWeakRefInfo> getWeakRefInfosWithPPId(AllocatingMethodTreeNode allocMethodNode) {
		HashSet<DumpWeakRefInfo> ret = new HashSet<DumpWeakRefInfo>();
		TreeNodeInterface[] children = allocMethodNode.getChildren();
		for (int t = 0; children != null && t < children.length; t++) {
			if (children[t] instanceof DumpClassObjectTreeNode) {
				DumpClassObjectTreeNode node = (DumpClassObjectTreeNode) children[t];
				Object data = node.getData();
				DumpWeakRefInfo weakRefInfo = (DumpWeakRefInfo) data;
				if (weakRefInfo.getTagId() > 0) {
					ret.add(weakRefInfo);
				}
			}
		}
		return ret;
	}

	/**
	 * Returns at the first match. A class/object node matches when it is analyzed or holds a
	 * DumpObjectInfo, and any allocating class or method node matches. An empty selection gives
	 * false.
	 */
	private boolean containsAnalyzedNode(Collection<TreeNodeInterface> selection) {
		for (TreeNodeInterface cur : selection) {
			if (cur instanceof DumpClassObjectTreeNode) {
				DumpClassObjectTreeNode node = (DumpClassObjectTreeNode) cur;
				if (node.isAnalyzed() || node.getData() instanceof DumpObjectInfo) {
					return true;
				}
				continue;
			}
			if (cur instanceof AllocatingClassTreeNode) {
				return true;
			}
			if (cur instanceof AllocatingMethodTreeNode) {
				return true;
			}
		}
		return false;
	}

}
