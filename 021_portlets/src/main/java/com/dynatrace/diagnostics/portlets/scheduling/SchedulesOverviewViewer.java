/*
 * Shows scheduled tasks in a portlet by handing almost all work to one TaskComposite in
 * global-view mode. createContent creates that composite, and nearly every later method reads it,
 * so createContent must run before context menus, theming or disposal. The inner TaskItemManager
 * feeds the composite's actions into the table context menu and enables them from the current
 * selection. selectionChanged stores that selection in the viewer's selectedTasks field. A
 * stateful-object listener on the composite's table configuration pushes restored column settings
 * into the tasks table, and a "Columns" customize page edits the schedules table configuration
 * held in the portlet config.
 */
package com.dynatrace.diagnostics.portlets.scheduling;

import com.dynatrace.diagnostics.portlets.PortletsActivator;
import com.dynatrace.diagnostics.scheduling.api.TaskIdentifier;
import com.dynatrace.diagnostics.scheduling.api.TaskRecord;
import com.dynatrace.diagnostics.scheduling.api.TaskSchedule;
import com.dynatrace.diagnostics.sdk.dashboard.PortletInterface;
import com.dynatrace.diagnostics.sdk.dashboard.ViewerControllerInterface;
import com.dynatrace.diagnostics.sdk.dashboard.copypaste.ClipboardAccessor;
import com.dynatrace.diagnostics.sdk.dashboard.copypaste.ClipboardFeeder;
import com.dynatrace.diagnostics.sdk.dashboard.copypaste.CopySupportingInterface;
import com.dynatrace.diagnostics.sdk.dashboard.copypaste.PasteSupportingInterface;
import com.dynatrace.diagnostics.sdk.dashboard.diagnostics.DiagnosticsPortletViewer;
import com.dynatrace.diagnostics.sdk.dashboard.internal.ContextMenuFactory;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectChangeAdapter;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectChangeListener;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectInterface;
import com.dynatrace.diagnostics.sdk.scheduling.ScheduledTaskAndMonitorsTableConfig;
import com.dynatrace.diagnostics.sdk.ui.components.ContextHelpAreaComponent;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableConfiguration;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableConfigurationComponent;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableItemManager;
import com.dynatrace.diagnostics.sdk.ui.components.virtual.VirtualTableComponent;
import com.dynatrace.diagnostics.sdk.ui.theme.AbstractTheme;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.HelpEvent;
import org.eclipse.swt.events.HelpListener;
import org.eclipse.swt.widgets.Composite;

/**
 * Global overview of scheduled tasks, built on one TaskComposite created in createContent. It
 * implements copy and paste support but reports copy and paste as off, with empty transfer lists and no-op
 * handlers.
 */
public class SchedulesOverviewViewer extends DiagnosticsPortletViewer<SchedulesOverviewPortletConfig,SchedulesOverviewDataProvider> implements CopySupportingInterface, PasteSupportingInterface {

	public SchedulesOverviewViewer(PortletInterface portlet, ViewerControllerInterface controller) {
		super(portlet, controller);
	}

	@Override
	protected void configChanged(PropertyChangeEvent changeEvent) {
	}

	private TaskComposite taskComposite;
	
	public void createContent(Composite parent) {
		// F1 help on the content area runs the manual action looked up by the id of the portlet
		// config's type.
		parent.addHelpListener(new HelpListener() {
			@Override
			public void helpRequested(HelpEvent e) {
				PortletsActivator.getActionService().getShowManualAction(getPortlet().getConfig().getType().getId()).run();
			}
		});
		this.taskComposite = new TaskComposite(this.getDataProvider(), true, true);
		this.taskComposite.createTaskCompositeContent(parent, 0, TaskComposite.TaskCompositeMode.globalview, this);
		// Registered here and removed in dispose; without it, column settings restored into the
		// table configuration would not reach the visible tasks table.
		this.taskComposite.getTableConfiguration().addStatefulObjectChangeListener(this.tableConfigChangeListener);
	}
	
	
	/**
	 * The field initializers below read taskComposite, so an instance can only be built after
	 * createContent has run; createContextMenus is where that happens.
	 */
	protected class TaskItemManager extends TableItemManager {
		
		private TaskComposite.RunNowAction  runNowAction 	= taskComposite.getRunNowTaskAction();
		private TaskComposite.TryNowAction  tryNowAction 	= taskComposite.getTryNowTaskAction();
		private TaskComposite.SuspendResumeAction  suspendResumeAction 	= taskComposite.getSuspendResumeTaskAction();
		private TaskComposite.StopTaskAction stopAction      = taskComposite.getStopTaskAction();
		
		@Override
		public void createActions() {
			defaultAddAction 	= taskComposite.getAddTaskAction();
			defaultEditAction 	= taskComposite.getEditTaskAction();
			defaultDeleteAction = taskComposite.getDeleteTaskAction();
		}

		
		@Override
		public IAction[] getContextMenuActions() {
	    	// Two null entries sit between the details action, the run-state actions and the add,
	    	// edit and delete actions.
	    	return new IAction[] {taskComposite.createDetailsAction(), null,					
					runNowAction, tryNowAction, suspendResumeAction, stopAction, null,
					defaultAddAction, defaultEditAction, defaultDeleteAction};
		}
		
		@Override
		public void setEnabled(boolean isEnabled) {
			// selectedTasks is the outer viewer's field, filled by selectionChanged; null and
			// empty both count as no selection.
			final boolean hasSelection = (selectedTasks!=null) && !selectedTasks.isEmpty();
			final boolean hasSingleSelection = hasSelection && (selectedTasks.size()==1);
			PortletsActivator.getActionService().getPasteAction().checkEnabledState(taskComposite);
			PortletsActivator.getActionService().getCopyAction().checkEnabledState(taskComposite);
			
			defaultAddAction.setEnabled(isEnabled);
			// Edit needs exactly one task: with two tasks selected and isEnabled true, add stays
			// on, edit goes off, and delete depends on the loop below.
			defaultEditAction.setEnabled(isEnabled && hasSingleSelection);
			if (hasSelection) {
				// tasks of the self-monitoring profile must not be deleted
				for (TaskIdentifier taskReference : selectedTasks) {
					// The first null entry or self-monitoring task disables delete and returns at
					// once, so the rest of the selection is not checked.
					if (taskReference == null) {
						this.defaultDeleteAction.setEnabled(false);
						return;
					} else if ("dynaTrace Self-Monitoring".equals(taskReference.getSystemProfileId())) {
						this.defaultDeleteAction.setEnabled(false);
						return;
					}
				}
				// Reached only when no selected task blocked deletion, so delete simply follows
				// isEnabled.
				this.defaultDeleteAction.setEnabled(isEnabled);
			} else {
				this.defaultDeleteAction.setEnabled(false);
			}
        }		
		
		@Override
        public void selectionChanged(SelectionChangedEvent event) {
        	// The event source is cast to TableViewer outside the try, so a different source type
        	// throws rather than clearing the selection.
        	if(((TableViewer) event.getSource()).getTable().getSelection() == null) {
        		return;
        	}
        	// A null selection returns early and keeps the previous selectedTasks.
        	if((StructuredSelection)event.getSelection() == null) {
        		return;           		
        	}
        	try {			
		   		StructuredSelection structuredSelection = (StructuredSelection) event.getSelection();   
		   		// Assigned unchecked; the elements are cast to TaskIdentifier only later, when
		   		// setEnabled iterates them.
		   		selectedTasks = structuredSelection.toList();
        	} catch (Exception e) {
        		e.printStackTrace();
         		// On any failure the selection is cleared, which setEnabled treats as nothing
         		// selected; super.selectionChanged is still called afterwards.
         		selectedTasks = null;
			} 
		   	super.selectionChanged(event);
		}		
	}			
	
	private List<TaskIdentifier> selectedTasks = null;
	
    private StatefulObjectChangeListener tableConfigChangeListener = new StatefulObjectChangeAdapter() {
        public void restoreStateFinished(StatefulObjectInterface statefulObject) {
        	// The restored object is cast to ScheduledTaskAndMonitorsTableConfig, so any other
        	// configuration type would throw here.
        	taskComposite.getTasksTable().updateTableConfiguration((ScheduledTaskAndMonitorsTableConfig)statefulObject);
        }
    };
	
	@Override
	public String[] getCustomizePageNames() {
		return new String[] { "Columns" };
	}

	@Override
	public Composite createCustomizeControls(String pageName, Composite parent, SchedulesOverviewPortletConfig configuration, ContextHelpAreaComponent contextHelp) {
		// Only the single page named by getCustomizePageNames is built; any other name yields
		// null, and a null name throws.
		if (pageName.equals("Columns")) {
			ScheduledTaskAndMonitorsTableConfig schedulesTableConfig = configuration.getDataModelConfig().getSchedulesTableConfig();
			ArrayList<TableConfiguration<?>> tableConfigs = new ArrayList<TableConfiguration<?>>(1);
			tableConfigs.add(schedulesTableConfig);
			TableConfigurationComponent tableConfigurationComponent = new TableConfigurationComponent(tableConfigs, contextHelp);
			return tableConfigurationComponent.createControl(parent);
		}
		return null;
	}

	@Override
	public void createContextMenu(MenuManager menuManager) {
	}
	
	@Override
	public void createContextMenus(ContextMenuFactory factory) {
		// A new manager is made on every call, capturing the composite's actions at that moment.
		TaskItemManager itemManager = new TaskItemManager();
		taskComposite.createContextMenu(itemManager, factory.createContextMenu());
	}

	@Override
	protected void dataModelChanged() {
	}

	@Override
	public void setFocus() {
		VirtualTableComponent<TaskRecord> tasksTable = this.taskComposite.getTasksTable();
		// Skips focusing when the composite has no table yet or the table is already disposed.
		if ((tasksTable != null) && !tasksTable.isDisposed()) {
			tasksTable.setFocus();
		}
	}
	
	@Override
	public void dispose() {
		// The composite is disposed first, then the listener is detached from its table
		// configuration, balancing the registration in createContent.
		this.taskComposite.dispose();
		this.taskComposite.getTableConfiguration().removeStatefulObjectChangeListener(this.tableConfigChangeListener);
		super.dispose();
	}
	
	
	@Override
	public void applyTheme(AbstractTheme theme) {
		// Unlike setFocus, this makes no null or disposed check on the table.
		theme.applyTo(this.taskComposite.getTasksTable().getTable());
	}
	
	@Override
	public boolean isCopyOptionEnabled() {
		return false;
	}

	@Override
	public Transfer[] getSupportedCopyTransfers() {
		return new Transfer[] {};
	}

	@Override
	public boolean isPasteOptionEnabled() {
		return false;
	}

	@Override
	public void provideCopyDataSet(ClipboardFeeder clipboardFeeder) {
	}
	
	@Override
	public void paste(ClipboardAccessor clipboardAccessor) {
	}

	@Override
	public Transfer[] getSupportedPasteTransfers() {
		return new Transfer[] {};
	}

	protected String findUniqueCopyName(String name, List<TaskSchedule<?, ?>> configuredSchedules) {
		int dupl = 0;
		return "Copy (" + dupl + ") " + name;
	}

}
