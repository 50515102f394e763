package com.dynatrace.diagnostics.client.domain.configuration.application;

import com.dynatrace.diagnostics.client.Client;
import com.dynatrace.diagnostics.client.communication.AsyncCallJob;
import com.dynatrace.diagnostics.client.communication.CallListener;
import com.dynatrace.diagnostics.client.communication.CommunicationManagerInterface;
import com.dynatrace.diagnostics.client.communication.ServerCommunicationManager;
import com.dynatrace.diagnostics.client.communication.UiSynchedCallListener;
import com.dynatrace.diagnostics.scheduling.api.ScheduleReference;
import com.dynatrace.diagnostics.scheduling.api.TimeTable;
import com.dynatrace.diagnostics.scheduling.api.TimeTableEntry;
import com.dynatrace.diagnostics.scheduling.api.config.SchedulerConfig;
import com.dynatrace.diagnostics.scheduling.protocol.RemoteJobCenterInterface;
import com.dynatrace.diagnostics.sdk.core.ReferenceObjectInterface;
import com.dynatrace.diagnostics.sdk.resources.images.ImageManager;
import com.dynatrace.diagnostics.sdk.ui.dialogs.ConfigurationDialog;
import com.dynatrace.diagnostics.sdk.ui.utils.TextUtils;
import com.dynatrace.diagnostics.sdk.ui.utils.UiUtils;
import com.dynatrace.diagnostics.server.shared.ApplicationConfig;
import com.dynatrace.diagnostics.util.compatible.Version;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;

/**
 * Dialog for editing a schedule: its name, its runs, its exclusions and its
 * timezone. Use {@link #openModifyTimeTable} to open it; the edited schedule
 * is returned if the dialog was ok'ed by the user, otherwise null.
 */
public class ScheduleTemplatesDialog extends ConfigurationDialog {

	
	/**
	 * Private class constants.
	 */
	private static final int SCHEDULE_DIALOG_HEIGHT = 700;
	private static final int SCHEDULE_DIALOG_WIDTH = 600;

	private TimeZone clientTime = null;
	private TimeZone serverTime = null;
	private TimeZone otherTime = null;
	
	private int lastSelectedTimeZone = 0;

	private String dialogTitle;
	private String dialogMessage;

	private Text timeTableNameTextField;

	private Combo timezoneCombo = null;
	private Label timezoneLabel = null;

	private AddScheduleRunAction addScheduleRunAction = null;
	private EditScheduleRunAction editScheduleRunAction = null;
	private DeleteScheduleRunAction deleteScheduleRunAction = null;

	private AddScheduleExcludeAction addScheduleExcludeAction = null;
	private EditScheduleExcludeAction editScheduleExcludeAction = null;
	private DeleteScheduleExcludeAction deleteScheduleExcludeAction = null;

	private TableViewer runsTableViewer = null;
	private TableViewer excludesTableViewer = null;

	private TimeTableEntry selectedRunEntry = null;
	private TimeTableEntry selectedExcludeEntry = null;

	protected Composite dialogContent = null;
	
	//the schedule that is modified in this dialog (a clone of the original one),
	//changes are committed to the original when the dialog is closed with ok
	private ScheduleReference scheduleReference;
	
	private List<ScheduleReference> existingTimeTables = null;
	private ApplicationConfig applicationConfig;
	private CommunicationManagerInterface communicationManager;

	private DialogMode dialogMode = DialogMode.EDIT;
	private boolean timeZoneFetched = false;
	// set when the user picks the server entry before the server zone has arrived
	private boolean serverTimeChosenBeforeFetch = false;


	/**
	 * Private constructor.
	 * 
	 * @param title
	 *            the title of the dialog.
	 * @param dialogMessage
	 *            the dialogMessage of the dialog.
	 * @param jobCenterInterface
	 *            the job center interface to request the server timezone from
	 * @param communicationManager
	 *            the communication manager used for renaming
	 * @param applicationConfig
	 *            the application config holding the schedules
	 * @param scheduleReference
	 *            the schedule to edit
	 * @param existingTimeTables
	 *            the other schedules, used to check for duplicate names
	 * @param dialogMode
	 *            the mode of the dialog
	 */
	private ScheduleTemplatesDialog(final String title, final String dialogMessage, final RemoteJobCenterInterface jobCenterInterface, CommunicationManagerInterface communicationManager, ApplicationConfig applicationConfig, ScheduleReference scheduleReference, List<ScheduleReference> existingTimeTables, DialogMode dialogMode) {
		super(Client.getShell(), 67632);
		this.dialogTitle = title;
		this.dialogMessage = dialogMessage;
		this.communicationManager = communicationManager;
		this.applicationConfig = applicationConfig;
		
		this.scheduleReference = scheduleReference;

		this.existingTimeTables = existingTimeTables; 
		
		this.dialogMode = dialogMode;
		
		//init timezones
		clientTime = TimeZone.getDefault();
		otherTime = TimeZone.getDefault();
		// Until the server answers, the server zone is the client zone and timeZoneFetched stays
		// false. If no job center is given, the flag is never set.
		serverTime = clientTime;
		
		if(jobCenterInterface != null){
			//request serverTime in a job (asynchronous)
			CallListener<TimeZone> callListener = new UiSynchedCallListener<TimeZone>() {
				@Override
				public void handleReturnValueInUI(TimeZone returnValue) {
					// A null answer leaves timeZoneFetched false, so OK stays disabled while the
					// server entry is selected. Validation still runs to update the status.
					if (returnValue != null) {
						serverTime = returnValue;

						//update server time in GUI if it is selected currently
						if (timezoneCombo != null && !timezoneCombo.isDisposed() && timezoneCombo.getSelectionIndex() == 1) {
							timezoneLabel.setText(formatTimezone(serverTime));
							if (serverTimeChosenBeforeFetch) {
								TimeTable s = scheduleReference.getNewDataObjectForModification();
								s.setTimeZone(serverTime.getID());
								scheduleReference.commitNewDataObject(s);
								runsTableViewer.refresh();
								excludesTableViewer.refresh();
							}
						}
						
						timeZoneFetched = true;
					}
					
					//update to show now allowed ok button
					if (okButton != null && !okButton.isDisposed()) {
						validateAllComponents();
					}
				}};
			
			AsyncCallJob<TimeZone> job = new AsyncCallJob<TimeZone>(title, "Requesting server timezone", callListener){
				@Override
				protected TimeZone execute(IProgressMonitor progressMonitor) {
					return jobCenterInterface.getJobCenterTimeZone(null);
				}};
			job.scheduleServerCallJob();
		}
	}

	
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		super.createButtonsForButtonBar(parent);
		
		//disable okButton until timezones have been loaded
		okButton.setEnabled(timeZoneFetched);
	}
	
	/**
	 * Validates all user inputs and displays status.
	 */
	public void validateAllComponents() {

		//check timeTableName
		String timeTableName = scheduleReference.getKeyId();
		// A null, empty or duplicate name stops validation here. The OK button state from the
		// timezone check below is then left untouched.
		if(timeTableName == null || timeTableName.length() == 0 || checkDuplicateTimeTableName(timeTableName)){
			setValidInput("Please enter an unique name for this Schedule.");
			return;
		}
		
		//no error
		setValidInput(null);
		
		//also check if timezones have been fetched
		if(timezoneCombo != null && !timezoneCombo.isDisposed() && timezoneCombo.getSelectionIndex() == 1){
			//server time selected, check if it has been successfully fetched
			okButton.setEnabled(timeZoneFetched);
		}else{
			//other timezone selected, all is well
			okButton.setEnabled(true);
		}
	}

	
	private boolean checkDuplicateTimeTableName(String timeTableName) {
		//check for duplicates
		for (ScheduleReference schedule : existingTimeTables) {
			// The edited clone is skipped by identity. Names compare case-sensitively, so "Daily"
			// and "daily" are not duplicates.
			if(schedule != scheduleReference && schedule.getKeyId().equals(timeTableName)){
				//duplicate name
				return true;
			}
		}
		return false;
	}


	/**
	 * This method is called when the dialog creates its content.
	 * 
	 * @param parent
	 *            the composite the content is created in.
	 */
	protected void initContent(Composite parent) {
		// The minimum height is 40 pixels below the default, so the minimum is 600 by 660 against
		// a default of 600 by 700.
		getShell().setMinimumSize(SCHEDULE_DIALOG_WIDTH, SCHEDULE_DIALOG_HEIGHT-40);
		dialogContent = parent;

		//create one so that everything stays nice and tidy
		Composite content = UiUtils.createComposite(parent, 0, 1, 0, 0, 0, 0, GridData.FILL_BOTH);

		// *************************************************************************
		//      create a group for the basic schedule properties
		// *************************************************************************
		Group basicGroup = new Group(content, SWT.SHADOW_ETCHED_IN);
		basicGroup.setText("Schedule");
		basicGroup.setLayout(UiUtils.createDefaultGridLayout(3));
		basicGroup.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		//
		// add name text field
		//
		Label schedulerLabel = new Label(basicGroup, SWT.NONE);
		schedulerLabel.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_CENTER));
		schedulerLabel.setText("Name:");

		final GridData textFillGridData = new GridData(GridData.FILL_HORIZONTAL);
		textFillGridData.horizontalSpan = 1;
		textFillGridData.widthHint = 320;
		
		Composite textComposite = UiUtils.createComposite(basicGroup, SWT.NONE, 2, 0, 0, 0, 8, GridData.HORIZONTAL_ALIGN_BEGINNING);
		((GridData)textComposite.getLayoutData()).horizontalSpan = 2;

		timeTableNameTextField = new Text(textComposite, SWT.SINGLE | SWT.BORDER);
		timeTableNameTextField.setTextLimit(150);
		// Registered schedules keep their name field disabled. They can only be renamed through
		// the rename button below.
		timeTableNameTextField.setEnabled(!scheduleReference.isRegistered());

		timeTableNameTextField.setLayoutData(textFillGridData);
		if(scheduleReference.getKeyId() != null){
			timeTableNameTextField.setText(scheduleReference.getKeyId());
		}

		final ModifyListener modifyListener = new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				// Every keystroke writes straight into the clone's key id, which validation then
				// reads.
				scheduleReference.setKeyId(timeTableNameTextField.getText());
				validateAllComponents();
			}
		};
		timeTableNameTextField.addModifyListener(modifyListener);

		timeTableNameTextField.addFocusListener(contextHelp.getInstanceOfContextHelpListener(TextUtils.merge(
				"Enter the name for this {0} Schedule.", "Task")));
		timeTableNameTextField.addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent focusEvent) {
				validateAllComponents();
			}
		});

		//add rename button
		if(dialogMode == DialogMode.EDIT && communicationManager != null && communicationManager instanceof ServerCommunicationManager && applicationConfig != null){
			SystemProfilePreferencesDialog.addRenameButton(textComposite, (ReferenceObjectInterface) scheduleReference, new Runnable() {

				@Override
				public void run() {
						//open rename reference object dialog
						Set<String> existingScheduleKeyIds = new HashSet<String>();
						SchedulerConfig schedulerConfig = applicationConfig.getSchedulerConfig();
						// The set also holds this schedule's own current key id.
						for (ScheduleReference scheduleReference2 : schedulerConfig) {
							existingScheduleKeyIds.add(scheduleReference2.getKeyId());
						}
						RenameReferenceObjectDialog.openContent(getShell(), (ServerCommunicationManager)communicationManager, applicationConfig, (ReferenceObjectInterface) scheduleReference, existingScheduleKeyIds);
						
						//update key id in dialog
						timeTableNameTextField.removeModifyListener(modifyListener);
						timeTableNameTextField.setText(scheduleReference.getKeyId());
						timeTableNameTextField.addModifyListener(modifyListener);
				}
			
		});
		}
		
		// *************************************************************************
		//      create a group for the schedule runs
		// *************************************************************************
		final Group scheduleRunsGroup = new Group(basicGroup, SWT.SHADOW_ETCHED_IN);
		scheduleRunsGroup.setText("Schedule Runs");
		GridData listGridData = new GridData(GridData.FILL_BOTH);
		listGridData.horizontalSpan = 3;
		scheduleRunsGroup.setLayoutData(listGridData);
		scheduleRunsGroup.setLayout(UiUtils.createDefaultGridLayout());

		TimeTable timetable = scheduleReference.getDataObjectReadOnly();
		runsTableViewer = new TableViewer(scheduleRunsGroup, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER | SWT.FULL_SELECTION);
		// content provider
		runsTableViewer.setContentProvider(new IStructuredContentProvider() {
			public Object[] getElements(Object inputElement) {
				TimeTable s = scheduleReference.getDataObjectReadOnly();
				if (s.getIncludes() == null) return null;
				return s.getIncludes().toArray();
			}
			public void dispose() { }
			public void inputChanged(Viewer viewer, Object oldInput, Object newInput) { }
		});
		// Only an initial input; the content provider reads the schedule itself.
		runsTableViewer.setInput(timetable.getIncludes());

		// label provider
		runsTableViewer.setLabelProvider(new ITableLabelProvider() {
			/**
			 * Returns the image for the label of the given column of the given
			 * element.
			 * 
			 * @param element
			 *            the object representing the entire row, or
			 *            <code>null</code> indicating that no input object is set
			 *            in the viewer
			 * @param columnIndex
			 *            the zero-based index of the column in which the label
			 *            appears
			 * @return Image or <code>null</code> if there is no image for the
			 *         given object at columnIndex
			 */
			public Image getColumnImage(Object element, int columnIndex) {
				return null;
			}

			/**
			 * Returns the text for the label of the given column of the given
			 * element.
			 * 
			 * @param element
			 *            the object representing the entire row, or
			 *            <code>null</code> indicating that no input object is set
			 *            in the viewer
			 * @param columnIndex
			 *            the zero-based index of the column in which the label
			 *            appears
			 * @return String or <code>null</code> if there is no text for the
			 *         given object at columnIndex
			 */
			public String getColumnText(Object element, int columnIndex) {
				TimeTable s = scheduleReference.getDataObjectReadOnly();
				if (columnIndex == 0) {
					// Entries are summarised in the schedule's own zone, so a zone change needs
					// both tables refreshed. TimeZone.getTimeZone returns GMT for an unknown id.
					return ((TimeTableEntry) element).getInclusionSummary(TimeZone.getTimeZone(s.getTimeZone()));
				} else {
					return null;
				}
			}
			
			public void addListener(ILabelProviderListener listener) {}
			public void dispose() {}
			public boolean isLabelProperty(Object element, String property) {
				return false;
			}
			public void removeListener(ILabelProviderListener listener) {}
		});

		// selection listener
		runsTableViewer.addSelectionChangedListener(new ISelectionChangedListener() { 
			public void selectionChanged(SelectionChangedEvent event) {
				Table table = ((TableViewer) event.getSource()).getTable();
				if (table.getSelection() == null) {
					selectedRunEntry = null;
					return;
				}
				StructuredSelection selector = (StructuredSelection) event.getSelection();
				if (selector == null) {
					selectedRunEntry = null;
					return;
				}
				// An empty selection yields null, which disables Edit and Delete.
				try {
					selectedRunEntry = (TimeTableEntry) selector.getFirstElement();
				} catch (Exception ex) {
					selectedRunEntry = null;
				}
				// The action fields are only assigned after this listener is registered. This
				// relies on no selection event arriving before the button bar below is built.
				editScheduleRunAction.setEnabled(selectedRunEntry != null);
				deleteScheduleRunAction.setEnabled(selectedRunEntry != null);
			}
		});
		// double click listener
		runsTableViewer.addDoubleClickListener(new IDoubleClickListener() {
			public void doubleClick(DoubleClickEvent event) {
				// A double-click only edits when an entry is selected, because Edit is enabled
				// only then.
				if (editScheduleRunAction.isEnabled()) {
					editScheduleRunAction.run();
				}
			}
		});

		// the list and its columns
		Table runsTable = runsTableViewer.getTable();
		runsTable.setHeaderVisible(true);
		runsTable.setLinesVisible(true);
		TableColumn runsColumn = new TableColumn(runsTable, SWT.LEFT, 0);
		runsColumn.setText("Schedule Run");
		runsColumn.setWidth(500);
		GridData gridData = new GridData(GridData.FILL_BOTH);
		gridData.grabExcessVerticalSpace = true;
		gridData.grabExcessHorizontalSpace = true;
		gridData.heightHint = 100;
		runsTable.setSortColumn(runsColumn);
		runsTable.setLayoutData(gridData);

		// The manager removes all items each time the menu is shown, so the actions are added
		// again on every opening.
		MenuManager contextMenuManagerSchedulerRuns = createContextMenu(runsTableViewer);
		contextMenuManagerSchedulerRuns.addMenuListener(new IMenuListener() {
			public void menuAboutToShow(IMenuManager manager) {
				manager.add(new Separator());
				manager.add(addScheduleRunAction);
				manager.add(editScheduleRunAction);
				manager.add(deleteScheduleRunAction);
				manager.add(new Separator());
			}
		});

		Button[] runsButtons = UiUtils.createButtonBar(scheduleRunsGroup, new String[] {"Add...", "Edit...", "Delete"}, GridData.HORIZONTAL_ALIGN_END | GridData.GRAB_HORIZONTAL, false);

		addScheduleRunAction = new AddScheduleRunAction(runsButtons[0]);
		editScheduleRunAction = new EditScheduleRunAction(runsButtons[1]);
		// No entry is selected yet, so Edit and Delete start disabled.
		editScheduleRunAction.setEnabled(selectedRunEntry != null);
		deleteScheduleRunAction = new DeleteScheduleRunAction(runsButtons[2]);
		deleteScheduleRunAction.setEnabled(selectedRunEntry != null);

		// *************************************************************************
		//       create a group for the schedule exclusions
		// *************************************************************************
		Group scheduleExclusionsGroup = new Group(basicGroup, SWT.SHADOW_ETCHED_IN);
		scheduleExclusionsGroup.setText("Schedule Exclusions");
		scheduleExclusionsGroup.setLayoutData(listGridData);
		scheduleExclusionsGroup.setLayout(UiUtils.createDefaultGridLayout());

		excludesTableViewer = new TableViewer(scheduleExclusionsGroup, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER | SWT.FULL_SELECTION);
		// content provider
		excludesTableViewer.setContentProvider(new IStructuredContentProvider() {
			public Object[] getElements(Object inputElement) {
				TimeTable s = scheduleReference.getDataObjectReadOnly();
				if (s.getExcludes() == null) return null;
				return s.getExcludes().toArray();
			}
			public void dispose() { }
			public void inputChanged(Viewer viewer, Object oldInput, Object newInput) { }
		});
		// Only an initial input; the content provider reads the schedule itself.
		excludesTableViewer.setInput(timetable.getExcludes());

		// label provider
		excludesTableViewer.setLabelProvider(new ITableLabelProvider() {
			public Image getColumnImage(Object element, int columnIndex) {
				return null;
			}
			public String getColumnText(Object element, int columnIndex) {
				TimeTable s = scheduleReference.getDataObjectReadOnly();
				if (columnIndex == 0) {
					return ((TimeTableEntry) element).getExclusionSummary(TimeZone.getTimeZone(s.getTimeZone()));
				} else {
					return null;
				}
			}
			public void addListener(ILabelProviderListener listener) { }
			public void dispose() { }
			public boolean isLabelProperty(Object element, String property) {
				return false;
			}
			public void removeListener(ILabelProviderListener listener) { }
		});

		// selection listener
		excludesTableViewer.addSelectionChangedListener(new ISelectionChangedListener() { 

			public void selectionChanged(SelectionChangedEvent event) {
				Table table = ((TableViewer) event.getSource()).getTable();
				if (table.getSelection() == null) {
					selectedExcludeEntry = null;
					return;
				}
				StructuredSelection selector = (StructuredSelection) event.getSelection();
				if (selector == null) {
					selectedExcludeEntry = null;
					return;
				}
				try {
					selectedExcludeEntry = (TimeTableEntry) selector.getFirstElement();
				} catch (Exception ex) {
					selectedExcludeEntry = null;
				}
				editScheduleExcludeAction.setEnabled(selectedExcludeEntry != null);
				deleteScheduleExcludeAction.setEnabled(selectedExcludeEntry != null);
			}
		});
		// double click listener
		excludesTableViewer.addDoubleClickListener(new IDoubleClickListener() {
			public void doubleClick(DoubleClickEvent event) {
				if (editScheduleExcludeAction.isEnabled()) {
					editScheduleExcludeAction.run();
				}
			}
		});

		// the list and its columns
		Table excludesTable = excludesTableViewer.getTable();
		excludesTable.setHeaderVisible(true);
		excludesTable.setLinesVisible(true);
		TableColumn excludesColumn = new TableColumn(excludesTable, SWT.LEFT, 0);
		excludesColumn.setText("Schedule Exclusion");
		excludesColumn.setWidth(500);
		GridData gridDataExcludes = new GridData(GridData.FILL_BOTH);
		gridDataExcludes.grabExcessVerticalSpace = true;
		gridDataExcludes.grabExcessHorizontalSpace = true;
		gridDataExcludes.heightHint = 100;
		excludesTable.setSortColumn(excludesColumn);
		excludesTable.setLayoutData(gridDataExcludes);

		MenuManager contextMenuManagerSchedulerExcludes = createContextMenu(excludesTableViewer);
		contextMenuManagerSchedulerExcludes.addMenuListener(new IMenuListener() {
			public void menuAboutToShow(IMenuManager manager) {
				manager.add(new Separator());
				manager.add(addScheduleExcludeAction);
				manager.add(editScheduleExcludeAction);
				manager.add(deleteScheduleExcludeAction);
				manager.add(new Separator());
			}
		});

		Button[] exclusionsButtons = UiUtils.createButtonBar(scheduleExclusionsGroup, new String[] {"Add...", "Edit...", "Delete"}, GridData.HORIZONTAL_ALIGN_END | GridData.GRAB_HORIZONTAL, false);

		addScheduleExcludeAction = new AddScheduleExcludeAction(exclusionsButtons[0]);
		editScheduleExcludeAction = new EditScheduleExcludeAction(exclusionsButtons[1]);
		editScheduleExcludeAction.setEnabled(selectedExcludeEntry != null);
		deleteScheduleExcludeAction = new DeleteScheduleExcludeAction(exclusionsButtons[2]);
		deleteScheduleExcludeAction.setEnabled(selectedExcludeEntry != null);

		// *************************************************************************
		//  Create the timezone combo
		// *************************************************************************
		Label l = new Label(basicGroup, SWT.NONE);
		l.setText("Timezone:");
		timezoneCombo = new Combo(basicGroup, SWT.READ_ONLY);
		timezoneCombo.add(Version.getClientName());
		timezoneCombo.add(Version.getServerName());
		timezoneCombo.add("Other...");
		// This first selection is replaced by the equality check after the label is created.
		timezoneCombo.select(getIndexForTimeZone(timetable.getTimeZone()));

		GridData textGD0 = new GridData();
		textGD0.horizontalAlignment = GridData.END;
		l.setLayoutData(textGD0);

		GridData textGD1 = new GridData();
		textGD1.horizontalAlignment = GridData.END;
		textGD1.widthHint = 120;
		timezoneCombo.setLayoutData(textGD1);
		timezoneCombo.addSelectionListener(new SelectionAdapter(){
			@Override
			public void widgetSelected(SelectionEvent arg0) {
				// The zone is written into a new data object, which is committed at the end of
				// this handler after validation. Both tables are refreshed because their summaries
				// are rendered in the schedule's zone.
				TimeTable s = scheduleReference.getNewDataObjectForModification();

				switch (timezoneCombo.getSelectionIndex()){
				case 0: //client time selected
					s.setTimeZone(clientTime.getID());
					runsTableViewer.refresh();
					excludesTableViewer.refresh();
					timezoneLabel.setText(formatTimezone(clientTime));
					lastSelectedTimeZone = 0;
					break;

				case 1: //server time selected
					s.setTimeZone(serverTime.getID());
					serverTimeChosenBeforeFetch = !timeZoneFetched;
					runsTableViewer.refresh();
					excludesTableViewer.refresh();
					
					if(timeZoneFetched) {
						timezoneLabel.setText(formatTimezone(serverTime));						
					} else{
						timezoneLabel.setText("Loading...");
					}
					lastSelectedTimeZone = 1;
					break;

				case 2: //other time selected, show another dialog with other time zones
					TimeZoneSelectionDialog timeZoneSelectionDialog = new TimeZoneSelectionDialog();
					// Zero is the OK return code. On cancel the combo goes back to the previous
					// entry and the zone is left as it was, but the unchanged data object is still
					// committed below.
					if(timeZoneSelectionDialog.open() == 0){
						otherTime = TimeZone.getTimeZone(timeZoneSelectionDialog.getTimeZoneID());
						s.setTimeZone(timeZoneSelectionDialog.getTimeZoneID());
						runsTableViewer.refresh();
						excludesTableViewer.refresh();
						timezoneLabel.setText(formatTimezone(otherTime));
						lastSelectedTimeZone = 2;
					}
					else{
						timezoneCombo.select(lastSelectedTimeZone);
					}
					break;

				default:
					//should not happen, but make sure time zone is at least one of the registered zones 
					// client time selected
					s.setTimeZone(clientTime.getID());
					timezoneLabel.setText(formatTimezone(clientTime));
					runsTableViewer.refresh();
					excludesTableViewer.refresh();
					break;
				} 
				
				validateAllComponents();

				// commit the new object
				scheduleReference.commitNewDataObject(s);
			}
		});

		//label to show selected time zone
		timezoneLabel = new Label(basicGroup, SWT.NONE);

		TimeZone timeZone = TimeZone.getTimeZone(timetable.getTimeZone());
		// The server zone is tested before the client zone, so when both are equal the server
		// entry is chosen, as the focus hint states. Until the server answers, serverTime is the
		// client zone, so a schedule stored in the client zone also starts on the server entry.
		if (timeZone.equals(serverTime)) {
			timezoneCombo.select(1);
			if(timeZoneFetched) {
				// The trailing spaces widen the label at its first layout, so longer zone text set
				// later is not cut off.
				timezoneLabel.setText(formatTimezone(timeZone) + "                                                  ");
			} else{
				timezoneLabel.setText("Loading...                                                  ");
			}
		}
		else if (timeZone.equals(clientTime)){
			timezoneCombo.select(0);
			timezoneLabel.setText(formatTimezone(timeZone) + "                                                  ");
		}
		else {
			timezoneCombo.select(2);
			timezoneLabel.setText(formatTimezone(timeZone) + "                                                  ");
		}
		
		// Remembered so that cancelling the Other... dialog can restore this entry.
		lastSelectedTimeZone = timezoneCombo.getSelectionIndex();
		
		timezoneCombo.addFocusListener(new FocusAdapter(){
			public void focusGained(FocusEvent focusEvent) {
				setHintBoxText(
						TextUtils.merge("If the timezone of the {0} and the {1} are equal, the timezone of the {2} is used.",
								Version.getClientName(),
								Version.getServerName(),
								Version.getServerName()));
			}
		});

		// *************************************************************************
		//   Last Bit - set texts
		// *************************************************************************
		setTitle(dialogMessage);
		setHintBoxText("Configure the Schedule.");
	}

	private String formatTimezone(TimeZone tz) {
		// Always uses the standard-time names. For example, America/New_York in an English locale
		// gives "EST (Eastern Standard Time)", even in summer.
		return tz.getDisplayName(false,TimeZone.SHORT) + " (" + tz.getDisplayName(false, TimeZone.LONG) + ")"; 
	}

	private int getIndexForTimeZone(String tzid) {
		// Unlike the check after the label is created, here the client zone wins when both zones
		// are equal.
		if (clientTime.getID().equals(tzid)) {
			return 0;
		} else if (serverTime.getID().equals(tzid)) {
			return 1;
		} else {
			return 2;
		}
	}

	/**
	 * Creates a context menu manager for the given viewer.
	 * 
	 * @param viewer
	 *            the viewer for which the manager has to be created
	 * @return the manager for the viewer's context menu
	 */
	public MenuManager createContextMenu(TableViewer viewer){
		MenuManager contextMenuManager;
		contextMenuManager = new MenuManager();
		// Items are cleared before each show, so callers fill the menu from a menu listener.
		contextMenuManager.setRemoveAllWhenShown(true);
		contextMenuManager.add(new Separator("additions"));
		Menu menu = contextMenuManager.createContextMenu(viewer.getControl());
		viewer.getControl().setMenu(menu);
		return contextMenuManager;
	}

	
	/**
	 * Opens a clone of the given schedule in a dialog and commits the changes
	 * to the given schedule if the dialog is ok'ed.
	 * 
	 * @param scheduleTimeTable
	 *            the schedule that should be opened.
	 * @param timeTables
	 *            the existing schedules, used to check for duplicate names
	 * @return the modified schedule, or null if the dialog was cancelled
	 */
	public static ScheduleReference openModifyTimeTable(final RemoteJobCenterInterface jobCenter, CommunicationManagerInterface communicationManager, ApplicationConfig applicationConfig, final ScheduleReference scheduleTimeTable, Iterable<ScheduleReference> timeTables, DialogMode dialogMode) {
		
		String title = "Schedules Editor";
		String message = "Configure Schedule";
		
		//schedule is cloned when dialog is opened
		ScheduleReference clone = scheduleTimeTable.clone();

		List<ScheduleReference> templates = new ArrayList<ScheduleReference>();
		// make a list without the current schedule
		if (timeTables != null) {
			for (ScheduleReference scheduleReference : timeTables) {
				// Only the original is excluded, by identity. The clone made above is never in
				// this list.
				if (scheduleReference != scheduleTimeTable) {
					templates.add(scheduleReference);
				}
			}
		}

		final ScheduleTemplatesDialog dialog = new ScheduleTemplatesDialog(title, message, jobCenter, communicationManager, applicationConfig, clone, templates, dialogMode);
		final int ret = dialog.open();
		if (ret == 0) {
			//commit changes to new data object
			scheduleTimeTable.commitNewDataObject(clone.getDataObjectReadOnly());
			scheduleTimeTable.setKeyId(clone.getKeyId());
			return scheduleTimeTable;
		}
		return null;
	}
	
	/**
	 * <B>Inherited Method</B><BR>
	 * Returns the default size of the shell.
	 * 
	 * @return Returns the default size of the shell.
	 */
	protected org.eclipse.swt.graphics.Point getDefaultShellSize() {
		return new org.eclipse.swt.graphics.Point(SCHEDULE_DIALOG_WIDTH, SCHEDULE_DIALOG_HEIGHT);
	}

	
	/**
	 * <B>Inherited Method</B><BR>
	 * Get the image for the title.
	 */
	protected Image getTitleImage() {
		return ImageManager.instance().getImage("dlg/measuresheader.gif");
	}

	
	/**
	 * This method returns the title text of the configuration dialog.
	 * 
	 * @return the title text.
	 */
	@Override
	protected String getTitleText() {
		return dialogTitle;
	}

	
	/**
	 * This class represents the action of adding a schedule run.
	 */
	public class AddScheduleRunAction extends Action {

		/**
		 * Each action is bound to one bar button. Pressing the button runs the action, and
		 * enabling the action enables the button.
		 */
		Button button = null;
		private AddScheduleRunAction(Button btn) {
			super(btn.getText());
			setImageDescriptor(ImageManager.instance().getImageDescriptor("add.gif"));
			setId(this.getClass().getName());
			this.button = btn;
			btn.setImage(ImageManager.instance().getImage("add.gif"));
			btn.addSelectionListener(new SelectionAdapter(){
				@Override
				public void widgetSelected(SelectionEvent arg0) {
					AddScheduleRunAction.this.run();
				}});
		}

		/**
		 * When this action is triggered, this method opens the schedule run
		 * dialog with a new entry.
		 */
		public void run() {
			// The run dialog works on the clone. The table is refreshed afterwards to show any
			// change it made.
			TaskSchedulerRunEditDialog.openAddSchedule(scheduleReference, new TimeTableEntry(), true);
			runsTableViewer.refresh();
			validateAllComponents();
		}

	    /**
	     * Keeps the bar button in step with the action. The button may already be disposed once
	     * the dialog is closed.
	     */
	    public void setEnabled(boolean b) {
	        super.setEnabled(b);
	        if (button != null && !button.isDisposed()) {
	            button.setEnabled(b);
	        }
	    }
	}

	/**
	 * This class represents the action of editing a schedule run.
	 */
	public class EditScheduleRunAction extends Action {

		Button button = null;
		private EditScheduleRunAction(final Button btn) {
			super(btn.getText());
			setImageDescriptor(ImageManager.instance().getImageDescriptor("edit.gif"));
			setId(this.getClass().getName());
			this.button = btn;
			btn.setImage(ImageManager.instance().getImage("edit.gif"));
			btn.setData(this);
			btn.addSelectionListener(new SelectionAdapter(){
				@Override
				public void widgetSelected(SelectionEvent arg0) {
					EditScheduleRunAction.this.run();
				}});
		}

		/**
		 * When this action is triggered, this method opens the schedule run
		 * dialog with the selected entry.
		 */
		public void run() {
			TaskSchedulerRunEditDialog.openModifySchedule(scheduleReference, selectedRunEntry, true);
			runsTableViewer.refresh();
			validateAllComponents();
		}

		public void setEnabled(boolean b) {
			super.setEnabled(b);
			if (button != null && !button.isDisposed()) {
				button.setEnabled(b);
			}
		}
	}

	
	/**
	 * This class represents the action of deleting a schedule run.
	 */
	public class DeleteScheduleRunAction extends Action {

		Button button = null;
		private DeleteScheduleRunAction(final Button btn) {
			super(btn.getText());
			setImageDescriptor(ImageManager.instance().getImageDescriptor("delete.gif"));
			setId(this.getClass().getName());
			this.button = btn;
			btn.setImage(ImageManager.instance().getImage("delete.gif"));
			btn.addSelectionListener(new SelectionAdapter(){
				@Override
				public void widgetSelected(SelectionEvent arg0) {
					DeleteScheduleRunAction.this.run();
				}});
		}

		/**
		 * When this action is triggered, this method removes the selected
		 * schedule run.
		 */
		public void run() {
			// Only the first selected entry is removed, even though the table allows multiple
			// selection. The removal goes into a new data object, and it must be committed before
			// the refresh can show it.
			TimeTable s = scheduleReference.getNewDataObjectForModification();
			// delete the schedule run
			s.getIncludes().remove(selectedRunEntry);

			//commit changes
			scheduleReference.commitNewDataObject(s);

			runsTableViewer.refresh();
			validateAllComponents();
		}

		public void setEnabled(boolean b) {
			super.setEnabled(b);
			if (button != null && !button.isDisposed()) {
				button.setEnabled(b);
			}
		}
	}

	/**
	 * This class represents the action of adding a schedule exclusion.
	 */
	public class AddScheduleExcludeAction extends Action {

		Button button = null;
		private AddScheduleExcludeAction(final Button btn) {
			super(btn.getText());
			setImageDescriptor(ImageManager.instance().getImageDescriptor("add.gif"));
			setId(this.getClass().getName());
			this.button = btn;
			btn.setImage(ImageManager.instance().getImage("add.gif"));
			btn.addSelectionListener(new SelectionAdapter(){
				@Override
				public void widgetSelected(SelectionEvent arg0) {
					AddScheduleExcludeAction.this.run();
				}});
		}

		/**
		 * When this action is triggered, this method opens the schedule
		 * exclusion dialog with a new entry.
		 */
		public void run() {
			// The exclusion dialog works on the clone. The table is refreshed afterwards to show
			// any change it made.
			TaskSchedulerExclusionEditDialog.openAddSchedule(scheduleReference, new TimeTableEntry());
			excludesTableViewer.refresh();
			validateAllComponents();
		}

		public void setEnabled(boolean b) {
			super.setEnabled(b);
			if (button != null && !button.isDisposed()) {
				button.setEnabled(b);
			}
		}
	}

	/**
	 * This class represents the action of editing a schedule exclusion.
	 */
	public class EditScheduleExcludeAction extends Action {

		Button button = null;
		private EditScheduleExcludeAction(final Button btn) {
			super(btn.getText());
			setImageDescriptor(ImageManager.instance().getImageDescriptor("edit.gif"));
			setId(this.getClass().getName());
			this.button = btn;
			btn.setImage(ImageManager.instance().getImage("edit.gif"));
			btn.setData(this);
			btn.addSelectionListener(new SelectionAdapter(){
				@Override
				public void widgetSelected(SelectionEvent arg0) {
					EditScheduleExcludeAction.this.run();
				}});
		}

		/**
		 * When this action is triggered, this method opens the schedule
		 * exclusion dialog with the selected entry.
		 */
		public void run() {
			TaskSchedulerExclusionEditDialog.openModifySchedule(scheduleReference, selectedExcludeEntry);
			excludesTableViewer.refresh();
			validateAllComponents();
		}

		public void setEnabled(boolean b) {
			super.setEnabled(b);
			if (button != null && !button.isDisposed()) {
				button.setEnabled(b);
			}
		}
	}

	
	/**
	 * This class represents the action of deleting a schedule exclusion.
	 */
	public class DeleteScheduleExcludeAction extends Action {

		Button button = null;
		private DeleteScheduleExcludeAction(final Button btn) {
			super(btn.getText());
			setImageDescriptor(ImageManager.instance().getImageDescriptor("delete.gif"));
			setId(this.getClass().getName());
			this.button = btn;
			btn.setImage(ImageManager.instance().getImage("delete.gif"));
			btn.addSelectionListener(new SelectionAdapter(){
				@Override
				public void widgetSelected(SelectionEvent arg0) {
					DeleteScheduleExcludeAction.this.run();
				}});
		}

		/**
		 * When this action is triggered, this method removes the selected
		 * schedule exclusion.
		 */
		public void run() {
			// Same rule as for runs: only the first selected exclusion is removed, and the new
			// data object is committed before the refresh.
			TimeTable s = scheduleReference.getNewDataObjectForModification();
			// delete the schedule exclusion
			s.getExcludes().remove(selectedExcludeEntry);
			
			//commit changes
			scheduleReference.commitNewDataObject(s);
			
			excludesTableViewer.refresh();
			validateAllComponents();
		}

		public void setEnabled(boolean b) {
			super.setEnabled(b);
			if (button != null && !button.isDisposed()) {
				button.setEnabled(b);
			}
		}
	}
}
