/*
 * Shows the application's schedule references in a filterable virtual table, with Add, Edit,
 * Delete, Copy and Paste actions that change the scheduler config. Call setApplicationConfigData
 * before createContent: createContent loads scheduleReferences into dataModel, and each action
 * reads communicationManager and sessionReference when it is constructed. selectionChanged stores
 * the selected rows in selectedSchedules, and ScheduleItemManager.setEnabled reads that list to
 * decide which actions are usable. Each action that changes data writes to the scheduler config,
 * passes the list back to dataModel where needed, and redraws the table through
 * tableController.doAll.
 */
package com.dynatrace.diagnostics.client.domain.configuration.application;

import com.dynatrace.diagnostics.client.Client;
import com.dynatrace.diagnostics.client.communication.CommunicationManagerInterface;
import com.dynatrace.diagnostics.client.components.ConfigurationComponentWithLicense;
import com.dynatrace.diagnostics.client.core.actions.CopyAction;
import com.dynatrace.diagnostics.client.core.actions.PasteAction;
import com.dynatrace.diagnostics.client.core.base.CopyDataAdapter;
import com.dynatrace.diagnostics.client.core.base.PasteDataAdapter;
import com.dynatrace.diagnostics.client.core.base.ReferenceObjectBaseModel;
import com.dynatrace.diagnostics.client.dialog.DialogCenter;
import com.dynatrace.diagnostics.portlets.dnd.ScheduleReferenceTransfer;
import com.dynatrace.diagnostics.scheduling.api.ScheduleReference;
import com.dynatrace.diagnostics.scheduling.api.TimeTable;
import com.dynatrace.diagnostics.scheduling.api.TimeTableEntry;
import com.dynatrace.diagnostics.scheduling.api.config.SchedulerConfig;
import com.dynatrace.diagnostics.sdk.dashboard.copypaste.ClipboardAccessor;
import com.dynatrace.diagnostics.sdk.dashboard.copypaste.ClipboardFeeder;
import com.dynatrace.diagnostics.sdk.resources.images.ImageManager;
import com.dynatrace.diagnostics.sdk.security.Permission;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.sdk.ui.actions.ButtonBarAction;
import com.dynatrace.diagnostics.sdk.ui.components.ContextHelpAreaComponent;
import com.dynatrace.diagnostics.sdk.ui.components.table.FilterableTableContentProvider;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableItemManager;
import com.dynatrace.diagnostics.sdk.ui.components.virtual.FilterableTableController;
import com.dynatrace.diagnostics.sdk.ui.components.virtual.VirtualTableComponent;
import com.dynatrace.diagnostics.sdk.ui.dialogs.ConfigurationDialog;
import com.dynatrace.diagnostics.sdk.ui.utils.SystemSecureAction;
import com.dynatrace.diagnostics.sdk.ui.utils.TextUtils;
import com.dynatrace.diagnostics.sdk.ui.utils.UiUtils;
import com.dynatrace.diagnostics.server.shared.ApplicationConfig;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;

public class ScheduleTemplatesConfigurationComponent extends ConfigurationComponentWithLicense {

	/**
	 * Every ScheduleConfigurationAction passes this permission, together with the current session
	 * reference, to SystemSecureAction.
	 */
	private static final Permission[] SYSTEM_PERMISSIONS = new Permission[] { Permission.WriteTasksMonitors };

	protected Logger log = Logger
			.getLogger(ScheduleTemplatesConfigurationComponent.class.getName());

	/**
	 * Stays null until createContent runs, so setFocus and the actions can only be used after the
	 * content exists.
	 */
	private VirtualTableComponent<ScheduleReference> tableComponent;
	// Raw: the scheduler config holds raw schedule references.
	@SuppressWarnings("rawtypes")
	private ReferenceObjectBaseModel dataModel = new ReferenceObjectBaseModel();
	/**
	 * One instance serves as the table's column configuration and as the content provider's
	 * configuration, so both use the same column indices.
	 */
	private ScheduleTemplatesTableConfig internalTableConfiguration = new ScheduleTemplatesTableConfig();
	/**
	 * The content provider pulls the unfiltered rows from dataModel each time it is asked, so
	 * filtering always works on the list most recently given to dataModel.setData.
	 */
	private FilterableTableController<ScheduleReference> tableController = new FilterableTableController<ScheduleReference>(
			new FilterableTableContentProvider<ScheduleReference>(internalTableConfiguration) {
				@Override
				public List<ScheduleReference> getUnfilteredData() {
					return dataModel.getData();
				}
			});

	private ApplicationConfig applicationConfig = null;

	/**
	 * Paste and Delete change this list in place, while Add and Edit fetch
	 * applicationConfig.getSchedulerConfig() again.
	 */
	private SchedulerConfig scheduleReferences = null;
	private SessionReference sessionReference = null;

	/**
	 * Updated by selectionChanged and reset by setFocus; null or empty means no selection.
	 */
	private List<ScheduleReference> selectedSchedules = null;

	private CommunicationManagerInterface communicationManager;
	private TableItemManager itemManager = null;

	public ScheduleTemplatesConfigurationComponent(ConfigurationDialog configDialog,
			boolean isEditable, boolean permissionGranted) {
		super(configDialog, isEditable, permissionGranted);
	}

	/**
	 * applicationConfig must not be null, because its scheduler config is read at once and kept in
	 * scheduleReferences.
	 */
	public void setApplicationConfigData(SessionReference sessionReference,
			ApplicationConfig applicationConfig,
			CommunicationManagerInterface communicationManager) {
		this.applicationConfig = applicationConfig;
		this.scheduleReferences = applicationConfig.getSchedulerConfig();
		this.communicationManager = communicationManager;
		this.sessionReference = sessionReference;
	}

	@Override
	public Composite createContent(Composite parent,
			ContextHelpAreaComponent contextHelp) {
		final Composite schedulesContent = UiUtils.createComposite(parent, 0, 1, 0, 0, 0, 0,
				GridData.FILL_BOTH);

		final Group schedulesGroup = new Group(schedulesContent, SWT.SHADOW_ETCHED_IN);
		schedulesGroup.setText("Schedules");
		GridLayout gridLayout = new GridLayout();
		gridLayout.verticalSpacing = 1;
		schedulesGroup.setLayout(gridLayout);
		schedulesGroup.setLayoutData(new GridData(GridData.FILL_BOTH));

		createFilterControl(schedulesGroup, permissionGranted);

		Composite composite = new Composite(schedulesGroup, SWT.NONE);
		GridLayout layout = new GridLayout(1, false);
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		composite.setLayout(layout);
		composite.setLayoutData(new GridData(GridData.FILL_BOTH));

		// The schedules are loaded before the table is built, so the first refresh at the end of
		// this method already shows them.
		this.dataModel.setData(this.scheduleReferences);

		tableComponent = new VirtualTableComponent<ScheduleReference>(composite, SWT.H_SCROLL
				| SWT.V_SCROLL | SWT.MULTI | SWT.FULL_SELECTION | SWT.BORDER);
		tableComponent.createTable(this.internalTableConfiguration);
		// The table accepts input only when the dialog is editable and the user holds the
		// permission.
		tableComponent.setEnabled(isEditable && permissionGranted);
		tableComponent.setVirtualTableController(tableController);

		itemManager = new ScheduleItemManager();
		tableComponent.setItemManager(itemManager);
		itemManager.createButtonBar(composite);
		// Passing true still goes through ScheduleItemManager.setEnabled, which combines it with
		// permission and selection, so with nothing selected only Add, and Paste if the clipboard
		// allows it, become enabled.
		itemManager.setEnabled(true);

		refreshTableComponent();
		return schedulesContent;
	}

	private void refreshTableComponent() {
		this.tableController.doAll(tableComponent);
	}

	@Override
	public void setFocus() {
		tableComponent.setFocus();
		// Without permission only the hint changes, and the selection and action states stay as
		// they were.
		if (!permissionGranted) {
			setHintBoxText("Sorry, you don't have the permission to change Schedule settings.");
			return;
		}
		setHintBoxText("Configure schedules for tasks and monitors.");
		// Clearing the selection before setEnabled disables Copy, Edit and Delete until the user
		// picks a row again.
		selectedSchedules = null;
		itemManager.setEnabled(true);
	}

	/**
	 * Base action for the buttons and context menu; it links an optional SWT Button to the action,
	 * so the enabled state is copied to the button and the active flag controls its visibility.
	 */
	protected abstract class ScheduleConfigurationAction extends SystemSecureAction implements
			ButtonBarAction {

		protected String image = null;
		protected Button button = null;
		protected boolean active = true;

		protected ScheduleConfigurationAction(String text, String image) {
			super(communicationManager, SYSTEM_PERMISSIONS,
					new SessionReference[] { sessionReference });
			this.image = image;
			setText(text);
			setImageDescriptor(ImageManager.instance().getImageDescriptor(this.image));
		}

		@Override
		public void setButtonControl(Button button) {
			this.button = button;
			// The button takes the action's current state when it is bound, because later changes
			// reach it only through privateSetEnabled and setActive.
			this.button.setEnabled(isEnabled());
			this.button.setVisible(active);
			this.button.setImage(ImageManager.instance().getImage(image));
			this.button.addSelectionListener(new SelectionListener() {

				@Override
				public void widgetSelected(SelectionEvent e) {
					run();
				}
				@Override
				public void widgetDefaultSelected(SelectionEvent e) {
					// A default selection is handled like a normal click, so both call run().
					widgetSelected(e);
				}
			});
		}

		@Override
		public Button getButtonControl() {
			return button;
		}

		public String getImageName() {
			return image;
		}

		@Override
		protected void privateSetEnabled(boolean isEnabled) {
			super.privateSetEnabled(isEnabled);
			// No button may be bound yet, or the bound button may already be disposed, so the
			// enabled state is applied only to a live button.
			if (button != null && !button.isDisposed()) {
				button.setEnabled(isEnabled);
			}
		}

		@Override
		public void setActive(boolean active) {
			this.active = active;
			if (button != null && !button.isDisposed()) {
				button.setVisible(active);
			}
		}

		@Override
		public boolean isActive() {
			return active;
		}
	}

	protected class ScheduleItemManager extends TableItemManager {

		@Override
		public void createActions() {
			defaultAddAction = new ScheduleAddAction();
			defaultEditAction = new ScheduleEditAction();
			defaultDeleteAction = new ScheduleDeleteAction();
			defaultCopyAction = new ScheduleCopyAction();
			defaultPasteAction = new SchedulePasteAction();
		}

		@Override
		public ButtonBarAction[] getButtonBarActions() {
			// Only Add, Edit and Delete appear as buttons; Copy and Paste are reachable only from
			// the context menu.
			return new ButtonBarAction[] { (ButtonBarAction) defaultAddAction,
					(ButtonBarAction) defaultEditAction, (ButtonBarAction) defaultDeleteAction };
		}

		@Override
		public IAction[] getContextMenuActions() {
			return new IAction[] { defaultAddAction, defaultEditAction, null, defaultCopyAction,
					defaultPasteAction,
					defaultDeleteAction };
		}

		@Override
		public void setEnabled(boolean isEnabled) {
			// Example: with permission granted, the component enabled and two rows selected, Add,
			// Copy and Delete are enabled, and Edit is disabled because it needs exactly one row;
			// Paste depends only on the clipboard.
			isEnabled = permissionGranted && isEnabled && ScheduleTemplatesConfigurationComponent.this.isEnabled;
			boolean hasSelection = selectedSchedules != null && !selectedSchedules.isEmpty();
			boolean hasSingleSelection = hasSelection && selectedSchedules.size() == 1;

			defaultAddAction.setEnabled(isEnabled);
			defaultCopyAction.setEnabled(isEnabled && hasSelection);
			defaultPasteAction.setEnabled(isEnabled && isPasteOptionEnabled());
			defaultEditAction.setEnabled(isEnabled && hasSingleSelection);
			defaultDeleteAction.setEnabled(isEnabled && hasSelection);
		}

		@Override
		public void selectionChanged(SelectionChangedEvent event) {
			// Assumes the event comes from a TableViewer, since the source is cast without a
			// check.
			if (((TableViewer) event.getSource()).getTable().getSelection() == null) {
				return;
			}
			if ((StructuredSelection) event.getSelection() == null) {
				return;
			}
			// If the selection cannot be read as a list, it is treated as no selection instead of
			// failing.
			try {
				StructuredSelection structuredSelection = (StructuredSelection) event.getSelection();
				@SuppressWarnings("unchecked")
				List<ScheduleReference> refs = structuredSelection.toList();
				selectedSchedules = refs;
			} catch (Exception e) {
				selectedSchedules = null;
			}
			// selectedSchedules is set before the base handler is called.
			super.selectionChanged(event);
		}
	}

	/**
	 * Accepts only ScheduleReferenceTransfer data; isPasteOptionEnabled always returns true, so
	 * whether Paste is offered depends on PasteAction.isPasteable.
	 */
	private class SchedulePasteDataAdapter extends PasteDataAdapter {

		@Override
		public boolean isPasteOptionEnabled() {
			return true;
		}

		@Override
		public Transfer[] getSupportedPasteTransfers() {
			return new Transfer[] { ScheduleReferenceTransfer.getInstance() };
		}

		@Override
		public void paste(ClipboardAccessor clipboardAccessor) {
			@SuppressWarnings("unchecked")
			Collection<ScheduleReference> pastedScheduleReferences = clipboardAccessor.receive(
					ScheduleReference.class, ScheduleReferenceTransfer.getInstance());
			if (pastedScheduleReferences == null) {
				return;
			}

			if (pastedScheduleReferences.isEmpty()) {
				return;

			}

			// Null references and references without a time table are logged and skipped; each
			// remaining one is renamed against the existing list if needed, then appended.
			for (ScheduleReference pastedScheduleReference : pastedScheduleReferences) {
				if (pastedScheduleReference == null) {
					if (log.isLoggable(Level.WARNING)) {
						log.log(Level.WARNING, "Ignoring paste operation for a null Schedule.");
					}
					continue;
				}

				TimeTable pastedTimeTable = pastedScheduleReference.getDataObjectReadOnly();
				if (pastedTimeTable == null) {
					if (log.isLoggable(Level.WARNING)) {
						log.log(Level.WARNING,
								TextUtils
										.merge("{0} does not contain any data. Schedule will not be pasted.",
												pastedScheduleReference));
					}
					continue;
				}

				pastedScheduleReference.renameIfNecessary(scheduleReferences);
				scheduleReferences.add(pastedScheduleReference);
				// dataModel is reset after each appended schedule, but the table is redrawn only
				// once after the loop, even when every entry was skipped.
				dataModel.setData(scheduleReferences);
			}
			refreshTableComponent();
		}
	}

	/**
	 * Holds the list of schedules to send to the clipboard; an empty or null list disables
	 * copying.
	 */
	private class ScheduleCopyDataAdapter extends CopyDataAdapter {

		List<ScheduleReference> localSchedules = null;

		public ScheduleCopyDataAdapter(List<ScheduleReference> schedules) {
			this.localSchedules = schedules;
		}

		@Override
		public Transfer[] getSupportedCopyTransfers() {
			return new Transfer[] { ScheduleReferenceTransfer.getInstance() };
		}

		@Override
		public Transfer getDefaultTransferForCopy() {
			return ScheduleReferenceTransfer.getInstance();
		}

		@Override
		public boolean isCopyOptionEnabled() {
			boolean emptyList = localSchedules == null || localSchedules.isEmpty();
			return !emptyList;
		}

		@Override
		public void provideCopyDataSet(ClipboardFeeder clipboardFeeder) {
			clipboardFeeder.sendToClipboard(localSchedules, ScheduleReferenceTransfer.getInstance());
		}
	}

	/**
	 * Builds a new adapter for each check, so Paste's state is worked out each time setEnabled
	 * runs.
	 */
	private boolean isPasteOptionEnabled() {
		return PasteAction.instance().isPasteable(new SchedulePasteDataAdapter());
	}

	private class ScheduleCopyAction extends ScheduleConfigurationAction {

		public ScheduleCopyAction() {
			super("Copy", "copy.gif");
			setAccelerator(Action.convertAccelerator("CTRL+C"));
		}

		@SuppressWarnings("null")
		@Override
		public void privateRun() {
			// The selection is copied into a new list, so later selection changes do not alter
			// what goes to the clipboard.
			List<ScheduleReference> schedules = new ArrayList<ScheduleReference>(1);
			schedules.addAll(selectedSchedules);
			CopyAction.instance().copyToClipboard(new ScheduleCopyDataAdapter(schedules));
		}
	}

	private class SchedulePasteAction extends ScheduleConfigurationAction {

		public SchedulePasteAction() {
			super("Paste", "paste.gif");
			setAccelerator(Action.convertAccelerator("CTRL+V"));
		}

		@Override
		public void privateRun() {
			PasteAction.instance().pasteFromClipboard(new SchedulePasteDataAdapter());
		}

	}

	private class ScheduleAddAction extends ScheduleConfigurationAction {

		public ScheduleAddAction() {
			super("Add", "add.gif");
		}

		/**
		 * Builds a time table with one default include entry, names it "New Schedule" and opens
		 * the dialog in ADD mode with the existing time tables; a null result leaves the config
		 * unchanged.
		 */
		@Override
		public void privateRun() {
			TimeTable timeTable = new TimeTable();
			timeTable.addInclude(new TimeTableEntry());
			ScheduleReference newSchedule = new ScheduleReference(timeTable);
			newSchedule.setKeyId("New Schedule");
			newSchedule = ScheduleTemplatesDialog
					.openModifyTimeTable(communicationManager.getJobCenter(null),
							communicationManager,
							applicationConfig,
							newSchedule,
							applicationConfig.getSchedulerConfig().getTimeTables(),
							DialogMode.ADD);
			if (newSchedule == null) {
				return;
			}
			// addOrReplace is used, so a returned schedule that matches an existing entry replaces
			// it instead of being added twice.
			applicationConfig.getSchedulerConfig().addOrReplace(newSchedule);
			dataModel.setData(applicationConfig.getSchedulerConfig());
			refreshTableComponent();
		}
	}

	private class ScheduleEditAction extends ScheduleConfigurationAction {

		public ScheduleEditAction() {
			super("Edit", "edit.gif");
		}

		@Override
		public void privateRun() {
			// Only the first selected schedule is edited; the enabling rules allow Edit only when
			// exactly one row is selected.
			if (selectedSchedules == null) {
				return;
			}
			ScheduleReference scheduleReference = selectedSchedules.get(0);
			// A schedule in use still opens for editing, but first shows an information dialog,
			// stored under the key "EditSchedule", so the user can turn it off.
			if (applicationConfig.getTaskScheduleContainer().isScheduleInUse(scheduleReference)) {
				DialogCenter.openDontShowAgainInformationDialog("EditSchedule",
						"This Schedule is used by a Task or Monitor. Changes to this Schedule will affect all Tasks and Monitors using this Schedule");
			}
			scheduleReference = ScheduleTemplatesDialog
					.openModifyTimeTable(communicationManager.getJobCenter(null),
							communicationManager,
							applicationConfig,
							scheduleReference,
							applicationConfig.getSchedulerConfig().getTimeTables(),
							DialogMode.EDIT);
			if (scheduleReference != null) {
				// The same reference stays in the list, so dataModel is not reset; the task
				// schedule container is given the edited reference before the table is redrawn.
				applicationConfig.getTaskScheduleContainer().scheduleChanged(scheduleReference);
				refreshTableComponent();
			}
		}
	}

	private class ScheduleDeleteAction extends ScheduleConfigurationAction {

		public ScheduleDeleteAction() {
			super("Delete", "delete.gif");
		}

		@SuppressWarnings("null")
		@Override
		public void privateRun() {
			// Schedules used by a task or monitor are kept and listed; all others are removed from
			// scheduleReferences. Example: selecting A (in use) and B (unused) removes B and
			// reports A.
			if (selectedSchedules == null) {
				return;
			}
			ArrayList<ScheduleReference> notDeletedTables = new ArrayList<ScheduleReference>();
			for (ScheduleReference selectedSchedule : selectedSchedules) {
				// Entries that are null or have no time table are skipped without a report.
				if (selectedSchedule == null || selectedSchedule.getDataObjectReadOnly() == null) {
					continue;
				}
				if (applicationConfig.getTaskScheduleContainer().isScheduleInUse(selectedSchedule)) {
					notDeletedTables.add(selectedSchedule);
					continue;
				}
				scheduleReferences.remove(selectedSchedule);
			}
			StringBuilder stringBuilder = new StringBuilder();
			for (ScheduleReference scheduleReference : notDeletedTables) {
				stringBuilder.append("\n");
				stringBuilder.append(scheduleReference.getKeyId());
			}
			// The dialog appears only when at least one schedule was kept; each kept name goes on
			// its own line.
			if (!notDeletedTables.isEmpty()) {
				MessageDialog
						.openInformation(
								Client.getShell(),
								"Delete Schedule",
								"Could not delete one or more Schedules, because they are in use by a Task or Monitor:\n"
										+ stringBuilder.toString());
				// setFocus clears selectedSchedules and resets the action states after the dialog
				// closes.
				ScheduleTemplatesConfigurationComponent.this.setFocus();
			}

			dataModel.setData(scheduleReferences);
			// The selection is cleared because it may refer to rows that were just removed.
			tableComponent.deselectAllItems();
			refreshTableComponent();
		}
	}

	@Override
	protected Class<?> getConfigClass() {
		return ScheduleReference.class;
	}

	/**
	 * The filter applies to the text, then the table is redrawn and the selection cleared, because
	 * selected rows may now be hidden.
	 */
	public void applyFilter(String text) {
		tableController.applyFilter(text);
		refreshTableComponent();
		if (tableComponent != null && !tableComponent.isDisposed()) {
			tableComponent.deselectAllItems();
		}

	}

	/**
	 * Removes the filter, redraws all schedules and clears the selection, in the same order as
	 * applyFilter.
	 */
	public void clearFilter() {
		tableController.clearFilter();
		refreshTableComponent();
		if (tableComponent != null && !tableComponent.isDisposed()) {
			tableComponent.deselectAllItems();
		}
	}
}
