/*
 * Builds a configuration page listing the monitor measures tied to one monitor task schedule, and
 * lets the user add, edit, delete and subscribe to or unsubscribe from them. In edit mode the rows
 * come from the application's existing measure subscriptions whose monitor schedule id equals the
 * task's key id. Otherwise they are built from measure templates for the metric groups of the
 * task's plugin role key. Every action changes the single list held by measuresModel and then
 * calls modelDataChanged, which resizes and redraws the table and re-evaluates which actions are
 * enabled. createContent must run before any action or validateActions is used, because the table
 * and the actions are created there.
 */
package com.dynatrace.diagnostics.client.domain.configuration.application;

import com.dynatrace.diagnostics.global.CoreMeasureInterface;
import com.dynatrace.diagnostics.server.shared.util.MeasureConfigurationUtils;
import com.dynatrace.diagnostics.types.measure.MeasureReferenceInterface;
import com.dynatrace.diagnostics.client.Client;
import com.dynatrace.diagnostics.client.communication.CommunicationManagerInterface;
import com.dynatrace.diagnostics.client.core.base.BaseModel;
import com.dynatrace.diagnostics.client.domain.configuration.application.measure.MeasureConfigurationDialog;
import com.dynatrace.diagnostics.client.domain.configuration.application.measure.MeasurePropertiesDialog;
import com.dynatrace.diagnostics.core.plugin.AbstractPluginScheduleConfig;
import com.dynatrace.diagnostics.core.realtime.measures.Measure;
import com.dynatrace.diagnostics.core.realtime.measures.MeasureReference;
import com.dynatrace.diagnostics.core.realtime.measures.MetricGroupReference;
import com.dynatrace.diagnostics.core.realtime.measures.MetricReference;
import com.dynatrace.diagnostics.core.realtime.measures.MonitorMeasure;
import com.dynatrace.diagnostics.global.CoreMeasure;
import com.dynatrace.diagnostics.global.MonitorMeasureConfig;
import com.dynatrace.diagnostics.scheduling.api.TaskSchedule;
import com.dynatrace.diagnostics.scheduling.api.TaskScheduleReference;
import com.dynatrace.diagnostics.sdk.InternalStatus;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.resources.images.ImageManager;
import com.dynatrace.diagnostics.sdk.resources.images.ImageReference;
import com.dynatrace.diagnostics.sdk.ui.components.ContextHelpAreaComponent;
import com.dynatrace.diagnostics.sdk.ui.components.table.ControlableTableComponent;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableConfiguration;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableSortManager;
import com.dynatrace.diagnostics.sdk.ui.dialogs.ConfigurationDialog;
import com.dynatrace.diagnostics.sdk.ui.utils.TextUtils;
import com.dynatrace.diagnostics.sdk.ui.utils.UiUtils;
import com.dynatrace.diagnostics.server.shared.ApplicationConfig;
import com.dynatrace.diagnostics.server.shared.ApplicationProfileConfig;
import com.dynatrace.diagnostics.server.shared.MeasureSubscription;

import java.util.Collection;
import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * The settings page for a monitor task's measures. The list returned by getMeasures carries the
 * result out of the page.
 */
public class MonitorResultsComponent extends PluggableTaskSettingsComponent {

	/** MENU ACTIONS */
	private SubscriptionMeasureAction subscriptionMeasureAction=null;

	/** ALWAYS VISIBLE ACTIONS */
	private AddMeasureAction addMeasureAction=null;
	private EditMeasureAction editMeasureAction=null;
	private DeleteMeasureAction deleteMeasureAction=null;

	/**
	 * Created in createContent and null before then. It stays null when task is null.
	 */
	private ControlableTableComponent<MeasureReference<MonitorMeasureConfig>> measuresTable=null;
	private TableConfiguration<MeasureReference<MonitorMeasureConfig>> measuresTableConfiguration=null;

	/**
	 * The one list of rows. The table, the sort manager, the content provider, every action and
	 * getMeasures all read or change it through getData().
	 */
	private BaseModel<MeasureReference<MonitorMeasureConfig>> measuresModel=null;

	/**
	 * The key id of this schedule is written as the monitor schedule id into each measure the page
	 * keeps. A null task makes createContent show only an error label.
	 */
	private TaskScheduleReference<AbstractPluginScheduleConfig, InternalStatus> task = null;
	private CommunicationManagerInterface communicationManager = null;
	private ApplicationConfig applicationConfig = null;
	
	/**
	 * Chooses how createContent fills the list. True loads existing subscriptions for this task,
	 * and false builds new rows from templates.
	 */
	private boolean editMode;
	
	/**
	 * Constructor
	 * 
	 */
	public MonitorResultsComponent(
			ConfigurationDialog configDialog, boolean isEditable, boolean permissionGranted, 
			MementoInterface parameters, TaskScheduleReference<AbstractPluginScheduleConfig, InternalStatus> task, 
			CommunicationManagerInterface communicationManager, ApplicationConfig applicationConfig, boolean editMode, boolean testMode) {
		
		// The inherited configDialog is used later for the shell of the delete confirmation
		// dialogs.
		super(configDialog, isEditable, permissionGranted, parameters);

		// Built in the constructor rather than in createContent, because the table, the sort
		// comparator and the label provider all read this same configuration.
		measuresTableConfiguration = new MonitorMeasuresTableConfig( testMode);
		measuresModel = new BaseModel<MeasureReference<MonitorMeasureConfig>>();

		this.task = task;
		this.communicationManager = communicationManager;
		this.applicationConfig = applicationConfig;
		this.editMode = editMode;
	}

	/**
	 * Overrides
	 * 
	 */
	@Override
	public Composite createContent(Composite parent, ContextHelpAreaComponent contextHelp)
	{
		// The table fills both directions across two grid columns, and the button bar is placed at
		// the bottom-right end of the same two columns.
		final GridData span2Fill = new GridData(GridData.FILL_BOTH);
		span2Fill.horizontalSpan = 2;
		
		final GridData span2FillH = new GridData(GridData.GRAB_HORIZONTAL | GridData.FILL_HORIZONTAL);
		span2FillH.horizontalSpan = 2;

		final GridData span2End = new GridData(SWT.END, SWT.END, true, false, 2, 1);
		
		Composite content = parent;

        // Without a task there is no schedule id to match or stamp, so only an error label is
        // shown. Table and actions are left null.
        if (task == null)
        {
            Label errorLabel = new Label(content, 4);
            errorLabel.setText("Monitor Task not valid. Please try again.");
			return content;
		}
		
		// MULTI selection matters here: delete and subscribe act on every selected row, while edit
		// needs exactly one.
		measuresTable = new ControlableTableComponent<MeasureReference<MonitorMeasureConfig>>(parent, (SWT.MULTI | SWT.BORDER | SWT.FULL_SELECTION | SWT.H_SCROLL | SWT.V_SCROLL), new MeasureContentProvider(), new MeasureLabelProvider());
		measuresTable.createTable(measuresTableConfiguration);
		measuresTable.getTable().setLayoutData(span2Fill);
		// The comparator sorts the same list the content provider returns, so the sorted order is
		// what the table shows.
		measuresTable.enableSorting(new MeasureSortComparator());
		measuresTable.addCellPaintListener(new MonitorMeasuresTableCellPaintListener());
		measuresTable.addSelectionChangedListener(new ISelectionChangedListener(){
			@Override
			public void selectionChanged(SelectionChangedEvent event)
			{
				validateActions();
			}
		});
		// Double-click calls run directly without checking the enabled state; run itself returns
		// unless exactly one row is selected.
		measuresTable.addDoubleClickListener(new IDoubleClickListener(){
			@Override
			public void doubleClick(DoubleClickEvent event) {

				editMeasureAction.run();
			}});

		MenuManager tableContextMenuManager = measuresTable.createContextMenu();
		// validateActions runs before the items are added, so the Subscribe/Unsubscribe label
		// matches the selection at the moment the menu opens.
		tableContextMenuManager.addMenuListener(new IMenuListener(){

			@Override
			public void menuAboutToShow(IMenuManager manager)
			{
				validateActions();
				manager.add(new Separator());
				manager.add(editMeasureAction);
				manager.add(new Separator());
				manager.add(subscriptionMeasureAction);
				manager.add(new Separator());
			}});
		
		// Keeps only subscriptions that are MonitorMeasures for this task. Example: with task key
		// T1 and subscriptions for a monitor measure on T1, one on T2 and a non-monitor measure,
		// only the first becomes a row. References with a null measure are skipped.
		if (editMode) {
			for (MeasureReferenceInterface<?> subscribed : applicationConfig.getMeasureSubscription()) {
				@SuppressWarnings("unchecked")
				MeasureReference<MonitorMeasureConfig> measureReference = (MeasureReference<MonitorMeasureConfig>) subscribed;
				Measure<?> measure = measureReference.getDataObjectReadOnly();
				
				if (measure == null)
					continue;
				
				if (measure instanceof MonitorMeasure) {
					if (((MonitorMeasure) measure).getConfig().getMonitorScheduleId().equals(task.getKeyId()))
						measuresModel.getData().add(measureReference);
				}
		
			}
		}
		
		// The plugin config's role key selects the metric groups, and each metric's template
		// becomes a candidate row.
		if (!editMode) {
			AbstractPluginScheduleConfig pluginScheduleConfig = (AbstractPluginScheduleConfig) ((TaskSchedule) task.getDataObjectReadOnly()).getParam();
			String monitorTypeId = pluginScheduleConfig.getPluginConfig().getRoleKey();

			Collection<MetricGroupReference> matchingMetricGroups = applicationConfig.getMetricGroupFactory().getMetricGroupsForMonitorType(monitorTypeId);
			
			for (MetricGroupReference metricGroup : matchingMetricGroups) {
				for (MetricReference metric : metricGroup.values()) {
					MeasureReference<?> newMeasureReference = applicationConfig.getMetricGroupFactory().getMeasureTemplate(metric);
								
					if (newMeasureReference != null) {
						
						Measure<?> newMeasure = newMeasureReference.getDataObjectReadOnly();
				
						// Only templates that are auto-subscribable MonitorMeasures are kept. Each
						// one is stamped with the task key as both schedule id and agent name, and
						// with the schedule's target as agent host.
						if ((newMeasure != null) && (newMeasure instanceof MonitorMeasure) && (newMeasure.isAutoSubscribable())) { 
							((MonitorMeasure) newMeasure).getConfig().setMonitorScheduleId(task.getKeyId());
							newMeasureReference.setAgentName(task.getKeyId());
							newMeasureReference.setAgentHost(((TaskSchedule) task.getDataObjectReadOnly()).getTarget());
							
							measuresModel.getData().add((MeasureReference<MonitorMeasureConfig>) newMeasureReference);
						}
					}			
				}
			}
		}

		//
        // Button Bar
		//

		Button[] buttons = UiUtils.createButtonBar(content, new String[] {"Add...", "Edit...", "Delete"}, 640, false);
		// The layout data goes on the button bar's grandparent so the whole bar, not only the
		// buttons, is aligned at the end.
		buttons[0].getParent().getParent().setLayoutData(span2End);

		// Actions are bound to buttons by position, in the order of the labels Add, Edit, Delete.
		// The subscription action has no button and appears only in the context menu.
		addMeasureAction = new AddMeasureAction(buttons[0]);
		editMeasureAction = new EditMeasureAction(buttons[1]);
		deleteMeasureAction = new DeleteMeasureAction(buttons[2]);
		subscriptionMeasureAction = new SubscriptionMeasureAction();
		// This must follow the action creation, because modelDataChanged calls validateActions,
		// which uses every action.
		modelDataChanged();

		return content;
	}

	/**
	 * Called after every change to the list. It sets the table's item count from the list size,
	 * redraws the table, and then re-evaluates which actions are enabled.
	 */
	private void modelDataChanged() {
		
		measuresTable.setItemCount(measuresModel.getData().size(), false);
		measuresTable.refresh();
		validateActions();
	}

	/**
	 * Add is always enabled. Delete and subscribe need one or more selected rows, and edit needs
	 * exactly one. The menu label follows only the first selected row: if it is subscribed, the
	 * label reads Unsubscribe, even when other selected rows are not subscribed.
	 */
	public void validateActions()
	{
		addMeasureAction.setEnabled(true);
		deleteMeasureAction.setEnabled(measuresTable.getSelectionCount() > 0);
		editMeasureAction.setEnabled(measuresTable.getSelectionCount() == 1);
		subscriptionMeasureAction.setEnabled(measuresTable.getSelectionCount() > 0);
		
		MeasureReference<MonitorMeasureConfig> monitorMeasure = measuresTable.getSelectedFirstItem();
		if(monitorMeasure != null && ((MonitorMeasureConfig)(monitorMeasure.getDataObjectReadOnly()).getConfig()).isSubscribed())
			subscriptionMeasureAction.setText("Unsubscribe");
		else
			subscriptionMeasureAction.setText("Subscribe");
	}
	
	/**
	 * Returns the model's list, the same one the actions edit.
	 */
	public List<MeasureReference<MonitorMeasureConfig>> getMeasures() {
		return measuresModel.getData();
	}

	/**
	 * Feeds the table's sort manager the shared configuration and row list.
	 */
	class MeasureSortComparator extends TableSortManager<MeasureReference<MonitorMeasureConfig>>
	{
        private static final long	serialVersionUID	= -6408466434536406069L;

		@Override
		public TableConfiguration<MeasureReference<MonitorMeasureConfig>> getTableConfiguration() {
			return measuresTableConfiguration;
		}

		@Override
		public List<MeasureReference<MonitorMeasureConfig>> getData() {
			return measuresModel.getData();
		}
	}

	/**
	 * Ignores the viewer input and returns the current model list as an array on every call.
	 */
	class MeasureContentProvider implements IStructuredContentProvider
	{
		@Override
		public Object[] getElements(Object inputElement) {
			return measuresModel.getData().toArray();
		}

		@Override
		public void dispose() {
		}

		@Override
		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		}
	}

	/**
	 * Both image and text are produced by the table configuration for each column index.
	 */
	class MeasureLabelProvider extends LabelProvider implements ITableLabelProvider
	{

		@SuppressWarnings({ "unchecked", "rawtypes" })
		@Override
		public Image getColumnImage(Object element, int columnIndex) {
			ImageReference imageReference;
			imageReference = measuresTableConfiguration.getImageReferenceForColumn((MeasureReference)element, columnIndex);
			if(imageReference!=null)
			{
				return ImageManager.instance().createImage(imageReference);
			}
			return null;
		}
		
		@SuppressWarnings({ "unchecked", "rawtypes" })
		@Override
		public String getColumnText(Object element, int columnIndex) {
			switch (columnIndex) {
				// Column 7 gets no text; every other index is formatted by the table
				// configuration.
				case 7:
					return null;
				default:
					return measuresTableConfiguration.getFormattedValueForColumn((MeasureReference)element, columnIndex);
			}
		}
	}
	
	//
	// ACTIONS
	//
	public class AddMeasureAction extends Action
	{
		/**
		 * Null when the action was built from a title only; setEnabled then updates just the
		 * action.
		 */
		Button button = null;
		
		/**
		 * Takes its label from the button. Both normal and default selection of the button run the
		 * action.
		 */
		private AddMeasureAction(Button button)
		{
			super(button.getText());
			this.setImageDescriptor(ImageManager.instance().getImageDescriptor("add.gif"));
			setId(this.getClass().getName());
			this.button = button;
			button.setImage(ImageManager.instance().getImage("add.gif"));
			button.addSelectionListener(new SelectionListener(){
				@Override
				public void widgetSelected(SelectionEvent e) {
					run();
				}
				@Override
				public void widgetDefaultSelected(SelectionEvent e) {
					widgetSelected(e);
				}
			});
		}
		
		private AddMeasureAction(String title)
		{
			super(title);
			this.setImageDescriptor(ImageManager.instance().getImageDescriptor("add.gif"));
			setId(this.getClass().getName());
		}

		/**
		 * Opens the measure configuration dialog on a working copy of the current rows, then
		 * rebuilds the list from that working copy.
		 */
		@Override
		public void run ()
		{
			MeasureConfigurationDialog measureConfigurationDialog = new MeasureConfigurationDialog(Client.getShell());

			// get monitor metric groups
			
			String monitorId = ((AbstractPluginScheduleConfig) ((TaskSchedule) task.getDataObjectReadOnly()).getParam()).getPluginConfig().getRoleKey();
			
			// Limits the dialog to the metric groups of this task's monitor role key.
			Collection<MetricGroupReference> metricGroupsForMonitorType = applicationConfig.getMetricGroupFactory().getMetricGroupsForMonitorType(monitorId);

			// A temporary application config holding only this task, built on the real config's
			// metric group factory.
			ApplicationConfig newApplicationConfig = new ApplicationConfig(applicationConfig.getMetricGroupFactory());
			newApplicationConfig.getTaskScheduleContainer().add(task);
			
			measureConfigurationDialog.setShowMonitorMetricGroups(true);

			// The current rows are collected into a temporary subscription so the dialog can work
			// on them.
			MeasureSubscription tempMeasureSubscription = new MeasureSubscription();
			
			for (MeasureReference<MonitorMeasureConfig> measureReference : measuresModel.getData()) {
				tempMeasureSubscription.add(measureReference);
			}

			measureConfigurationDialog.setWorkingMeasureSubscription(tempMeasureSubscription);

				
			measureConfigurationDialog.openContent(communicationManager, newApplicationConfig, metricGroupsForMonitorType, null, true);
			
			// The dialog's return value is not examined; the list is cleared and refilled from the
			// temporary subscription. Null entries and non-monitor measures are dropped, and each
			// kept measure gets this task's key as schedule id.
			measuresModel.getData().clear();
			for (MeasureReferenceInterface<?> measureReference : tempMeasureSubscription) {
				if ((measureReference == null) || !(measureReference.getMeasure() instanceof MonitorMeasure) )
					continue;
				
				MonitorMeasure monitorMeasure = (MonitorMeasure) measureReference.getMeasure();
				monitorMeasure.getConfig().setMonitorScheduleId(task.getKeyId());
				@SuppressWarnings( "unchecked" )
				MeasureReference<MonitorMeasureConfig> monitorMeasureReference = (MeasureReference<MonitorMeasureConfig>) measureReference;
				measuresModel.getData().add(monitorMeasureReference);
			}
			
			modelDataChanged();
		}
		
		/**
		 * Mirrors the enabled state onto the bound button, unless there is none or it has been
		 * disposed.
		 */
		@Override
		public void setEnabled(boolean enabled)
		{
			super.setEnabled(enabled);
			if(button!=null&&!button.isDisposed())
			{
				button.setEnabled(enabled);
			}
		}
	}
	
	public class EditMeasureAction extends Action
	{
		Button button = null;

		/**
		 * Besides the listener, the button stores this action as its data.
		 */
		private EditMeasureAction(Button button)
		{
			super(button.getText());
			this.setImageDescriptor(ImageManager.instance().getImageDescriptor("edit.gif"));
			setId(this.getClass().getName());
			this.button = button;
			button.setImage(ImageManager.instance().getImage("edit.gif"));
			button.setData(this);
			button.addSelectionListener(new SelectionListener(){
				@Override
				public void widgetSelected(SelectionEvent e) {
					run();
				}
				@Override
				public void widgetDefaultSelected(SelectionEvent e) {
					widgetSelected(e);
				}
			});
		}
		
		private EditMeasureAction(String title)
		{
			super(title);
			this.setImageDescriptor(ImageManager.instance().getImageDescriptor("edit.gif"));
			setId(this.getClass().getName());
		}

		@Override
		public void run()
		{
			// Guards the double-click path, which reaches run even when the action is disabled.
			if(measuresTable.getSelectionCount()!=1)return;

			MeasurePropertiesDialog measurePropertiesDialog = new MeasurePropertiesDialog(Client.getShell());
			
			measuresTable.getSelectedFirstItem().getNewDataObjectForModification();
			
			// The properties dialog edits a clone, so the selected row is changed only after the
			// dialog closes with OK.
			MeasureReference<?> clonedMeasureReference = (MeasureReference<?>) measuresTable.getSelectedFirstItem().clone();
			
			// setup temp application for measure properties dialog
			ApplicationConfig newApplicationConfig = new ApplicationConfig(applicationConfig.getMetricGroupFactory());
			// The temporary config carries the task, the application name, a profile named like
			// the active profile, and the original revision.
			newApplicationConfig.getTaskScheduleContainer().add(task);
			newApplicationConfig.setName(applicationConfig.getName());
			newApplicationConfig.addProfileConfig(new ApplicationProfileConfig(applicationConfig.getActiveProfileConfig().getName()));
			
			newApplicationConfig.setOriginalRevision(applicationConfig.getOriginalRevision());
			// Cancel, or a clone left without a measure, leaves the row unchanged.
			if (measurePropertiesDialog.openContent(communicationManager, newApplicationConfig, clonedMeasureReference, null) != Dialog.OK)
				return;
			
			if (clonedMeasureReference.getMeasure() == null)
				return;
			
			// If the dialog gave the measure a new key id, the row takes that key and parent key,
			// and the real config takes the revision from the temporary config.
			if(!measuresTable.getSelectedFirstItem().getKeyId().equals(clonedMeasureReference.getKeyId())) {
				measuresTable.getSelectedFirstItem().setKeyId(clonedMeasureReference.getKeyId());
				measuresTable.getSelectedFirstItem().setParentKeyId(clonedMeasureReference.getParentKeyId());
				applicationConfig.setOriginalRevision(newApplicationConfig.getOriginalRevision());
			}
	
			MeasureReference<MonitorMeasureConfig> measureReference = measuresTable.getSelectedFirstItem();
			// The edited measure from the clone is committed into the row itself.
			measureReference.commitNewDataObject((CoreMeasureInterface) clonedMeasureReference.getMeasure());
			
			modelDataChanged();
		}
		
		@Override
		public void setEnabled(boolean enabled)
		{
			super.setEnabled(enabled);
			if(button!=null&&!button.isDisposed())
			{
				button.setEnabled(enabled);
			}
		}
	}
	
	public class DeleteMeasureAction extends Action
	{
		Button button = null;
		
		private DeleteMeasureAction(Button button)
		{
			super(button.getText());
			this.setImageDescriptor(ImageManager.instance().getImageDescriptor("delete.gif"));
			setId(this.getClass().getName());
			this.button = button;
			button.setImage(ImageManager.instance().getImage("delete.gif"));
			button.addSelectionListener(new SelectionListener(){
				@Override
				public void widgetSelected(SelectionEvent e) {
					run ();
				}
				@Override
				public void widgetDefaultSelected(SelectionEvent e) {
					widgetSelected(e);
				}
			});
		}
		
		private DeleteMeasureAction(String title)
		{
			super(title);
			this.setImageDescriptor(ImageManager.instance().getImageDescriptor("delete.gif"));
			setId(this.getClass().getName());
		}

		/**
		 * With one selection, a non-null result from the referential integrity check is shown in
		 * the question; a null result deletes without asking. With several, the first referenced
		 * measure triggers a single question and stops the loop. Example: with three selected and
		 * the second referenced, the user is asked once about deleting 3 Measures.
		 */
		@Override
		public void run() {
			boolean ok;
			if(measuresTable.getSelectionCount()==0) return;
			if(measuresTable.getSelectionCount()==1) {
				MeasureReference<?> measure = measuresTable.getSelectedFirstItem();
				String info = MeasureConfigurationUtils.referentialIntegrityCheck(measure, applicationConfig);
				ok = (info==null) || MessageDialog.openQuestion(configDialog.getShell(), null,
						"Do you really want to delete the Measure, related detail data will be affected?\n"+info);
			}
			else {
				// ask only once, and only if any of the selected measures is still referenced
				ok = true;
				for (MeasureReference<MonitorMeasureConfig> measure : measuresTable.getSelectedItems()) {
					if (MeasureConfigurationUtils.referentialIntegrityCheck(measure, applicationConfig) != null) {
						ok = MessageDialog.openQuestion(configDialog.getShell(), null, TextUtils.merge(
								"Do you really want to delete {0} Measures, related detail data will be affected?", 
								measuresTable.getSelectionCount()));
						break;
					}
				}
			}
			if (!ok) return;

			// Removes each selected reference from the list.
			for (MeasureReference<?> measure : measuresTable.getSelectedItems()) {
				measuresModel.getData().remove(measure);
			}
			
			// Clearing the selection first lets validateActions disable edit, delete and subscribe
			// on the emptied selection.
			measuresTable.deselectAllItems();
			modelDataChanged();
		}
		
		@Override
		public void setEnabled(boolean enabled)
		{
			super.setEnabled(enabled);
			if(button!=null&&!button.isDisposed())
			{
				button.setEnabled(enabled);
			}
		}
	}
	
	public class SubscriptionMeasureAction extends Action
	{
		/**
		 * The initial label is replaced by validateActions before the menu is shown.
		 */
		private SubscriptionMeasureAction()
		{
			super("Unsubscribe");
			setId(this.getClass().getName());
		}
		
		@Override
		public void run()
		{
			if(measuresTable.getSelectionCount() == 0)
			{
				return;
			}
			
			// The first selected row's state decides the direction for all selected rows. Example:
			// if the first is subscribed and the second is not, both end up unsubscribed.
			boolean isSubscribed = ((MonitorMeasureConfig)((CoreMeasure<?>)(measuresTable.getSelectedFirstItem().getDataObjectReadOnly())).getConfig()).isSubscribed();
			
			for (MeasureReference<MonitorMeasureConfig> measureReference : measuresTable.getSelectedItems()) {
				@SuppressWarnings("unchecked")
				CoreMeasure<MonitorMeasureConfig> newMeasureObject = (CoreMeasure<MonitorMeasureConfig>) measureReference.getNewDataObjectForModification();
				newMeasureObject.getConfig().setSubscribed(!isSubscribed);
				measureReference.commitNewDataObject((CoreMeasureInterface) newMeasureObject);
			}

			modelDataChanged();
		}
		
		/**
		 * Creates the action with a given label instead of the default.
		 */
		private SubscriptionMeasureAction(String title)
		{
			super(title);
			setId(this.getClass().getName());
		}
	}
}
