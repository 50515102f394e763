/*
 * Shows a modeless picker dialog where the user chooses measures from one tab per session source
 * and hands the chosen items to a MeasurePickerListener. The listener must be stored by
 * open(MeasurePickerListener) before the content is built, because initContent and
 * handleSelectionChanged read its communication manager. The no-argument open throws. initContent
 * works out the user's create permission and adds the tab sections. It then restores the last tab
 * for the current mode from the static MeasurePickerState. Tab, session and tree selection
 * callbacks keep activeMeasurePickerSection current and switch the Add and Create Measure buttons
 * on or off. okPressed passes the active section's selected items to the listener.
 */
package com.dynatrace.diagnostics.client.domain.configuration.application.measure.measurepicker;

import com.dynatrace.diagnostics.client.communication.CommunicationManagerInterface;
import com.dynatrace.diagnostics.core.realtime.measures.Measure;
import com.dynatrace.diagnostics.core.realtime.measures.MeasureReference;
import com.dynatrace.diagnostics.core.realtime.measures.MetricGroupReference;
import com.dynatrace.diagnostics.global.AgentGroupReference;
import com.dynatrace.diagnostics.global.ClientServerConstants;
import com.dynatrace.diagnostics.sdk.resources.images.ImageManager;
import com.dynatrace.diagnostics.sdk.security.Permission;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.sdk.sessions.SessionType;
import com.dynatrace.diagnostics.sdk.ui.components.MeasurePickerMode;
import com.dynatrace.diagnostics.sdk.ui.components.tree.TreeControllerSelectionListener;
import com.dynatrace.diagnostics.util.modern.logging.LoggerFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.logging.Logger;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;

public class MeasurePicker extends AbstractPicker {
	/**
	 * Static, so one state object is shared by every picker; each constructor replaces it, so the
	 * most recently constructed picker's state is the one all pickers read and write, including
	 * the remembered tab index per mode.
	 */
	private static MeasurePickerState measurePickerState = new MeasurePickerState();
	private static final Logger logger = LoggerFactory.make();

	/**
	 * Custom button id; buttonPressed sends it to the active section instead of to the inherited
	 * button handling.
	 */
	protected static final int CREATE_MEASURE_ID = 101;

	/**
	 * Set only by open(MeasurePickerListener); initContent, handleSelectionChanged and okPressed
	 * dereference it without a null check.
	 */
	private MeasurePickerListener measurePickerListener;

	/**
	 * Holds one section per tab, in the order the tabs were added; applyFilter and clearFilter
	 * send each call to every section.
	 */
	private Collection<MeasurePickerSection> measurePickerSections = new ArrayList<MeasurePickerSection>();

	private MeasurePickerSection activeMeasurePickerSection; //save active MeasurePickerSection. Would be more elegant to use a callback
	private TreeControllerSelectionListener<Object> treeControllerListener = null;

	/**
	 * Chooses which permissions are required for creating measures and is the key under which the
	 * last tab index is remembered.
	 */
	private MeasurePickerMode measurePickerMode;

	private Button createMeasureButton;

	private SelectionListener sessionSelectionListener;

	private boolean hasPermission; //whether current user has permission to create measures

	/**
	 * Replaces the shared static picker state with the given one, so earlier pickers also see this
	 * state from now on.
	 */
	public MeasurePicker(Shell parentShell, MeasurePickerMode measurePickerMode, MeasurePickerState measurePickerState) {
		super(parentShell, SWT.NONE);
		setShellStyle(SWT.BORDER | SWT.MAX | SWT.CLOSE | SWT.TITLE | SWT.RESIZE); //modeless dialog
		// Created here, before any section exists, because addPickerSections hands the same
		// listener instance to every section.
		initTreeControllerListener();

		this.measurePickerMode = measurePickerMode;

		setMeasurePickerState(measurePickerState);
	}

	private void initTreeControllerListener() {
		treeControllerListener = new TreeControllerSelectionListener<Object>() {
			public void notifySelectionChanged(Collection<Object> selection) {
				handleTreeSelectionChanged(selection);
			}
		};
	}

	@Override
	protected void configureShellStyle(Shell shell) {
		super.configureShellStyle(shell);
		setBlockOnOpen(false); //open() in non-blocking. All other windows can remain unblocked
	}

	protected String getHeaderText() {
		return getTitleText();
	}

	@Override
	protected Image getTitleImage(){
		return ImageManager.instance().getImage("dlg/chartheader.gif");

	}

	@Override
	protected String getTitleText() {
		return "Measure Picker";
	}

	protected void initContent(Composite parent) {
		TabFolder tabFolder = new TabFolder(parent, SWT.TOP);
		tabFolder.setLayoutData(new GridData(GridData.FILL_BOTH));

		// Default selection (for example a double-click) is routed to the same handler as a plain
		// selection; only the Live section receives this listener.
		sessionSelectionListener = new SelectionAdapter() {
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				widgetSelected(e);
			}

			@Override
			public void widgetSelected(SelectionEvent e) {
				handleSessionSelect(e);
			}
		};

		// Depends on open(MeasurePickerListener) having stored the listener first.
		CommunicationManagerInterface communicationManager = measurePickerListener.getCommunicationManager();

		//create measure button is only enabled if user has permission

		if (measurePickerMode.equals(MeasurePickerMode.INCIDENTS_ONLY))
			hasPermission = communicationManager.hasPermission(new Permission[]{Permission.WriteApplicationConfig, Permission.WriteIncidentConfig});
		else
			hasPermission = communicationManager.hasPermission(new Permission[]{Permission.WriteApplicationConfig});

		// handleSelectionChanged later casts each TabItem's data to MeasurePickerSection, so the
		// tabs must be created through sections before a tab is selected below.
		addPickerSections(tabFolder, communicationManager, measurePickerSections, hasPermission);

		tabFolder.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				handleSelectionChanged(tabFolder);
			}
		});

		// Clamps a stale remembered index; for example, if index 1 (Stored) was remembered but the
		// user now lacks ReadStoredSession, only one tab exists, so the index is reset to 0.
		if (getMeasurePickerState().getLastSelectedTabIndex(measurePickerMode) >= tabFolder.getItemCount())
			getMeasurePickerState().setLastSelectedTabIndex(0, measurePickerMode);

		tabFolder.setSelection(getMeasurePickerState().getLastSelectedTabIndex(measurePickerMode));

		// SWT does not fire selection events for a programmatic setSelection, so the handler is
		// called directly to set the active section and button states.
		handleSelectionChanged(tabFolder);
	}

	/**
	 * A local connection gets a single Offline tab over stored sessions; a server connection gets
	 * a Live tab, plus a Stored tab when ReadStoredSession is granted. Only the Live tab receives
	 * the session selection listener.
	 */
	protected void addPickerSections(TabFolder tabFolder, CommunicationManagerInterface communicationManager, Collection<MeasurePickerSection> measurePickerSection, boolean permission) {
		if (communicationManager.isLocal()) {
			measurePickerSections.add(new MeasurePickerSection(getShell(), tabFolder, "Offline", "sessions_off.gif", SessionType.stored, getMeasurePickerState(), measurePickerListener, treeControllerListener, null, measurePickerMode, permission));
		} else { //is live server

			//live sessions
			measurePickerSections.add(new MeasurePickerSection(getShell(), tabFolder, "Live", "sessions_li.gif", SessionType.live, getMeasurePickerState(), measurePickerListener, treeControllerListener, sessionSelectionListener, measurePickerMode, permission));

			//stored sessions
			if (communicationManager.hasPermission(new Permission[]{Permission.ReadStoredSession})) {
				measurePickerSections.add(new MeasurePickerSection(getShell(), tabFolder, "Stored", "sessions_st.gif", SessionType.stored, getMeasurePickerState(), measurePickerListener, treeControllerListener, null, measurePickerMode, permission));
			}
		}
	}

	protected TreeControllerSelectionListener<Object> getTreeControllerListener() {
		return treeControllerListener;
	}

	protected SelectionListener getSessionSelectionListener() {
		return sessionSelectionListener;
	}

	protected MeasurePickerListener getMeasurePickerListener() {
		return measurePickerListener;
	}

	/**
	 * Create Measure is enabled only when the active tab is live, a session is selected and the
	 * user has permission; e.g. a live tab with no selected session disables it.
	 */
	protected void handleSessionSelect(SelectionEvent e) {
		boolean enabled = false;
		if (activeMeasurePickerSection.getSessionType().equals(SessionType.live) && activeMeasurePickerSection.getSelectedSessionReference() != null){
			enabled = true;
			activeMeasurePickerSection.setServerMetricsSupported(isServerMetricsSupported());
		}

		if (createMeasureButton != null){
			createMeasureButton.setEnabled(enabled && hasPermission);
		}
	}

	/**
	 * Records the tab index for this mode, then makes the tab's section active. Create Measure is
	 * enabled on any live tab with permission, whether or not a session is selected, and the
	 * section is refreshed with the current server-metrics flag.
	 */
	protected void handleSelectionChanged(TabFolder tabFolder) {
		int selectedIndex = tabFolder.getSelectionIndex();
		getMeasurePickerState().setLastSelectedTabIndex(selectedIndex, measurePickerMode);

		TabItem selection = tabFolder.getItem(selectedIndex);
		activeMeasurePickerSection = (MeasurePickerSection) selection.getData();

		boolean enableCreateMeasureButton = false;
		if (activeMeasurePickerSection.getSessionType().equals(SessionType.live)){
			enableCreateMeasureButton = true;
		}
		if (createMeasureButton != null){
			createMeasureButton.setEnabled(enableCreateMeasureButton && hasPermission);
		}

		activeMeasurePickerSection.setServerMetricsSupported(isServerMetricsSupported());
		activeMeasurePickerSection.refreshOnSelect(measurePickerListener.getCommunicationManager());
	}

	/**
	 * Stores the listener before the inherited open runs, so content creation can reach the
	 * communication manager.
	 */
	public void open(MeasurePickerListener measurePickerListener) {
		this.measurePickerListener = measurePickerListener;
		super.open();
	}

	@Override
	public int open() {
		// Forces callers through open(MeasurePickerListener); opening without a listener would
		// leave it null.
		throw new UnsupportedOperationException("use open(MeasurePickerListener) instead");
	}

	public void applyFilter(String filter) {
		for (MeasurePickerSection measurePickerSection : measurePickerSections) {
			measurePickerSection.applyFilter(filter);
		}
	}

	public void clearFilter() {
		for (MeasurePickerSection measurePickerSection : measurePickerSections) {
			measurePickerSection.clearFilter();
		}
	}

	@Override
	protected String getOkButtonLabel() {
		return "Add";
	}

	@Override
	protected void okPressed() {
		// Add does nothing when no tab is active or the active tab has no selected session; the
		// inherited okPressed is not called here.
		if (activeMeasurePickerSection != null) {
			SessionReference selectedSessionReference = activeMeasurePickerSection.getSelectedSessionReference();
			if (selectedSessionReference != null) {
				List<MeasurePickerSelection> measurePickerSelections = activeMeasurePickerSection.getSelectedItemsAsPickerSelections();
				measurePickerListener.okPressed(measurePickerSelections);
			}
		}
	}

	@Override
	protected void buttonPressed(int buttonId) {
		if (buttonId == CREATE_MEASURE_ID) {
			activeMeasurePickerSection.createMeasureAction();
		} else {
			super.buttonPressed(buttonId);
		}
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// Add starts enabled; handleTreeSelectionChanged then enables or disables it for each tree
		// selection.
		okButton = createButton(parent, OK, getOkButtonLabel(), true);
		enableOkButton(true);
		createMeasureButton = createButton(parent, CREATE_MEASURE_ID, getCreateButtonLabel(), false);
		createMeasureButton.setEnabled(false); // default - createMeasureButton is enabled only when live tab is selected (@see handleSelectionChanged)
		createButton(parent, CANCEL, getCancelButtonLabel(), false);
	}

	protected String getCreateButtonLabel() {
		return "Create Measure";
	}

	public MeasurePickerSection getActiveMeasurePickerSection() {
		return activeMeasurePickerSection;
	}

	//handles the tree selection change events and updates the hint text and the ok button accordingly
	protected void handleTreeSelectionChanged(Collection<Object> selection) {
		// With one item selected: measures, metric groups and agent groups enable Add, while an
		// ItemEntry (such as a monitor host node) only sets the hint. With several items selected,
		// Add is enabled only when the active section reports at least one selected measure. With
		// nothing selected, Add is disabled.
		boolean enableAddButton = false;

		if (selection.size() == 1) {
			Object item = selection.iterator().next();
			if (item instanceof MeasureReference<?>) {
				MeasureReference<?> measure = (MeasureReference<?>) item;
				// The hint falls back to the measure key id when the measure has no data object,
				// and otherwise uses its description.
				String text = measure.getKeyId();
				Measure<?> m = (Measure<?>) (Object) measure.getDataObjectReadOnly();

				if (measure.getDataObjectReadOnly() != null) {
					text = m.getDescription();
				}

				setHintBoxText(text);

				if (activeMeasurePickerSection.getSessionType().equals(SessionType.live) && activeMeasurePickerSection.getSelectedSessionReference() != null && !activeMeasurePickerSection.getSelectedSessionReference().getUniqueSessionId().equals("dynaTrace Self-Monitoring")) {
					if (m != null && m.isThresholdActive()) {

					}
				}

				enableAddButton = true;
			} else if (item instanceof MetricGroupReference) {
				enableAddButton = true;
				MetricGroupReference metricGroup = (MetricGroupReference) item;
				// The "All Incidents" group gets an explanatory hint instead of its raw key id.
				if (metricGroup.getKeyId().equals("All Incidents")) {
					setHintBoxText("Adds all Incidents for the given system profile to the chart");
				} else {
					setHintBoxText(metricGroup.getKeyId());
				}
			} else if (item instanceof AgentGroupReference) {
				enableAddButton = true;
				AgentGroupReference ref = (AgentGroupReference) item;
				if (ref.equals(ClientServerConstants.ALL_AGENT_GROUPS)) {
					setHintBoxText("All agent groups");
				} else {
					setHintBoxText(ref.getKeyId());
				}
			} else if (item instanceof ItemEntry) {
				// Hint comes from the wrapped item's toString; Add stays disabled for these
				// grouping nodes.
				ItemEntry itemEntry = (ItemEntry) item;
				setHintBoxText(itemEntry.getItem().toString());
			} else {
				// Unrecognised item types get no new hint, and Add stays disabled.
				logger.warning("Unable to find a hint text for class: " + item.getClass().toString());
			}
		} else if (selection.size() > 1) { //multi select
			if (activeMeasurePickerSection.getSelectedMeasures().size() >= 1) { //TODO: really needed?
				enableAddButton = true;
			}

			setHintBoxText(getDefaultHintBoxText());
		} else {
			setHintBoxText(getDefaultHintBoxText());
		}

		// okButton is null before the button bar exists and disposed after the dialog closes, so
		// both cases are guarded.
		if (okButton != null && !okButton.isDisposed()) {
			okButton.setEnabled(enableAddButton);
		}
	}

	/**
	 * Replaces the state seen by every picker, not only this one.
	 */
	public static void setMeasurePickerState(MeasurePickerState pickerState) {
		measurePickerState = pickerState;
	}

	public static MeasurePickerState getMeasurePickerState() {
		return measurePickerState;
	}

	protected String getDefaultHintBoxText() {
		return "Select measures for the dashlet.";
	}

	/**
	 * Compares the selected session's unique id with the fixed self-monitoring session id; only
	 * that session reports server metrics.
	 */
	protected boolean isServerMetricsSupported() {

		if (activeMeasurePickerSection != null &&
				activeMeasurePickerSection.getSelectedSessionReference() != null &&
				activeMeasurePickerSection.getSelectedSessionReference() != null) {
			//server metrics are only available in the self-monitoring session
			return  activeMeasurePickerSection.getSelectedSessionReference().getUniqueSessionId().equals("dynaTrace Self-Monitoring");
		}

		// No active section or no selected session means no server metrics.
		return false;
	}
}
