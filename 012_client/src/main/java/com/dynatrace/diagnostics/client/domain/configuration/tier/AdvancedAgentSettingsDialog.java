/*
 * Builds an SWT settings dialog with three groups: communication mode with buffer size and count,
 * an agent log-level override, and hot sensor placement. Each group is seeded from the data object
 * of the agent mapping reference. Control listeners only copy the user's choices into private
 * working fields. okPressed is the only place that writes those fields back to the data object.
 * Communication mode is kept as a fixed pair of blocking time and buffer saturation threshold,
 * chosen by updateCommunicationData. The placement choice round-trips through a byte at
 * capabilities index 9 via the two mapAgentCapabilities overloads, so initContent must run before
 * okPressed to load the fields.
 */
package com.dynatrace.diagnostics.client.domain.configuration.tier;

import com.dynatrace.diagnostics.agent.shared.Constants;
import com.dynatrace.diagnostics.global.AgentMappingReference;
import com.dynatrace.diagnostics.global.ClientServerConstants;
import com.dynatrace.diagnostics.sdk.resources.images.ImageManager;
import com.dynatrace.diagnostics.client.components.ComboBoxComponent;
import com.dynatrace.diagnostics.sdk.ui.components.PropertySelectionListener;
import com.dynatrace.diagnostics.sdk.ui.dialogs.ConfigurationDialog;
import com.dynatrace.diagnostics.sdk.ui.utils.UiUtils;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * Holds working copies of the agent settings in fields; widgets edit those copies, and nothing
 * reaches the data object until OK is pressed.
 */
public class AdvancedAgentSettingsDialog extends ConfigurationDialog {
	
	/**
	 * State codes shared by getAdvancedCommunicationState and updateCommunicationData: 0 stands
	 * for blocking time 0 with threshold 80, and 1 for Integer.MAX_VALUE with threshold 100.
	 */
	public final static int COMSTATE_MAXRESPONSE = 0;
	public final static int COMSTATE_MAXCORRECTNESS = 1;

	/**
	 * Buffer size and count combos carry the numeric setting as their data, while the two log
	 * level combos carry the entry's index into Constants.LOGLEVELS.
	 */
	private ComboBoxComponent<Integer> consoleCombo = null;
	private ComboBoxComponent<Integer> logfileCombo = null;
	private ComboBoxComponent<Integer> buffersizeCombo = null;
	private ComboBoxComponent<Integer> buffercountCombo = null;
	private Label consoleLogLevelLabel = null;
	private Label logfileLogLevelLabel = null;
	private Button overrideLoglevelButton = null;
	private Button blockingRadio = null;
	private Button nonBlockingRadio = null;
	private Button automaticRadio = null;
	private Button alwaysOnRadio = null;
	private Button alwaysOffRadio = null;
	private Group communicationGroup = null;
	private Group loggingGroup = null;
	private Group placementGroup = null;
	/**
	 * isEditable gates each radio button and the checkbox directly; together with isEnabled it
	 * feeds the setEnabled call at the end of initContent.
	 */
	private boolean isEnabled = false;
	private boolean isEditable = false;
	/**
	 * Checked by supportsHotSensorPlacement to decide whether the placement radios can be enabled
	 * at all.
	 */
	private ClientServerConstants.TechnologyType techType = ClientServerConstants.TechnologyType.unknown;

	enum HotSensorPlacementSetting {
		off,
		on,
		automatic;
	}
	/**
	 * Starts as automatic but is replaced in initContent by the value decoded from the
	 * capabilities list.
	 */
	private HotSensorPlacementSetting hotSensorPlacementSetting = HotSensorPlacementSetting.automatic;

	/**
	 * Mirrors the override checkbox; the two log level fields below hold list indexes, because the
	 * combos use the index as each entry's data.
	 */
	private boolean overridedLoglevel = false;
	private int consoleLoglevel;
	private int logfileLoglevel;
	// values for COMSTATE_MAXRESPONSE
	private int blockingTime = 0;
	/**
	 * These initial values equal the COMSTATE_MAXRESPONSE pair; initContent overwrites all four
	 * from the data object before the user sees them.
	 */
	private int bufferSaturationThreshold = 80;
	private int buffersize = 512;
	private int buffercount = 5;
	
	private AgentMappingReference agentMappingReference = null;

	/**
	 * Only stores the arguments; the data object is not read until initContent builds the widgets.
	 */
	public AdvancedAgentSettingsDialog(Shell parentShell, boolean isEnabled, boolean isEditable, 
			AgentMappingReference agentMappingReference, ClientServerConstants.TechnologyType techType) {
		super(parentShell, 65552);
		this.isEnabled = isEnabled;
		this.isEditable = isEditable;
		this.agentMappingReference = agentMappingReference;
		this.techType = techType;
	}

	@Override
	protected Point getDefaultShellSize() {
		return new Point(400, 580);
	}

	@Override
	protected Image getTitleImage() {
		return ImageManager.instance().getImage("dlg/appheader.gif");
	}

	@Override
	protected String getTitleText() {
		return "Advanced Agent Settings";
	}

	@Override
	protected void initContent(Composite parent) {
		setTitle("Configure Advanced Agent Setting");
		// The minimum size is 20 pixels smaller than the default in each direction, so 380 by 560.
		getShell().setMinimumSize((getDefaultShellSize().x - 20), getDefaultShellSize().y - 20);
		
		GridLayout layout = null;
		GridData data = null;
		
		// create the communication group
		this.communicationGroup = new Group(parent, SWT.SHADOW_ETCHED_IN);
		this.communicationGroup.setText("Communication Mode");
		layout = new GridLayout(2, false);
		layout.marginHeight = 8;
		layout.marginWidth = 8;
		layout.verticalSpacing = 8;
		layout.horizontalSpacing = 8;
		this.communicationGroup.setLayout(layout);
		this.communicationGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		// preset 
		this.initAdvancedCommunicationValue();

		Label communicationModeLabel = new Label(this.communicationGroup, SWT.NONE);
		communicationModeLabel.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_BEGINNING));
		communicationModeLabel.setText("Mode:");
		
		Composite radioButtonsComposite = UiUtils.createComposite(communicationGroup, SWT.NONE, 1, 0, 0, 4, SWT.NONE, GridData.FILL_HORIZONTAL);
		
		this.nonBlockingRadio = new Button(radioButtonsComposite, SWT.RADIO);
		data = new GridData(GridData.FILL_HORIZONTAL);
		this.nonBlockingRadio.setLayoutData(data);
		this.nonBlockingRadio.setText("non-blocking communication");
		// The radio reflects the blocking time of the fixed pair that
		// initAdvancedCommunicationValue has already placed in the fields.
		this.nonBlockingRadio.setSelection(this.blockingTime == 0);
		this.nonBlockingRadio.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// SWT sends a selection event to the radio being deselected as well, so the
				// getSelection check lets only the newly selected radio change the state.
				if (nonBlockingRadio.getSelection()) {
					AdvancedAgentSettingsDialog.this.updateCommunicationData(AdvancedAgentSettingsDialog.COMSTATE_MAXRESPONSE);
				}
			}
		});
		this.nonBlockingRadio.addFocusListener(this.contextHelp.getInstanceOfContextHelpListener(
				  "Adjust optimization level using non blocking communication (max. responsiveness)."));
		this.nonBlockingRadio.setEnabled(this.isEditable);
		
		this.blockingRadio = new Button(radioButtonsComposite, SWT.RADIO);
		data = new GridData(GridData.FILL_HORIZONTAL);
		this.blockingRadio.setLayoutData(data);
		this.blockingRadio.setText("blocking communication");
		// This radio is selected only when the fields hold the max correctness pair.
		this.blockingRadio.setSelection(this.blockingTime != 0);
		this.blockingRadio.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (blockingRadio.getSelection()) {
					AdvancedAgentSettingsDialog.this.updateCommunicationData(AdvancedAgentSettingsDialog.COMSTATE_MAXCORRECTNESS);
				}
			}
		});
		this.blockingRadio.addFocusListener(this.contextHelp.getInstanceOfContextHelpListener(
				"Adjust optimization level using blocking communication (max. information richness)."));
		this.blockingRadio.setEnabled(this.isEditable);
		
		// Overwrite Buffer size
		Label buffersizeLabel = new Label(this.communicationGroup, SWT.NONE);
		buffersizeLabel.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_CENTER));
		buffersizeLabel.setText("Buffer Size:");
		// separate composite for the combo box
		Composite buffersizeComboComposite = UiUtils.createComposite(this.communicationGroup, SWT.NONE, 1, 
				0, 0, 4, SWT.NONE, GridData.FILL_HORIZONTAL);
		buffersizeCombo = new ComboBoxComponent<Integer>(buffersizeComboComposite,
				SWT.BORDER | SWT.DROP_DOWN | SWT.READ_ONLY);
		data = new GridData();
		data.horizontalAlignment = GridData.HORIZONTAL_ALIGN_BEGINNING;
		data.grabExcessHorizontalSpace = false;
		// Offers 256, 512 and so on up to 2048 kb (256 times 8); each entry's data is the plain
		// number in kb.
		for (int i = 1; i <= 8; i++) {
			buffersizeCombo.add(256 * i + " " + "kb", new Integer(256 * i));
		}
		buffersizeCombo.setLayoutData(data);
		buffersizeCombo.refresh();
		// The field keeps the stored value until the user picks an entry, so pressing OK without
		// touching the combo writes the same size back.
		buffersize = agentMappingReference.getDataObjectReadOnly().getBuffersize();
		buffersizeCombo.setDefaultSelectionByValue(buffersize);
		buffersizeCombo.addPropertySelectionListener(new PropertySelectionListener<String, Integer>() {
			// A default selection, such as pressing Enter, is handled exactly like a normal pick.
			public void widgetDefaultSelected(String key, Integer value) {
				widgetSelected(key, value);
			}

			public void widgetSelected(String key, Integer value) {
				AdvancedAgentSettingsDialog.this.buffersize = value;
			}
		});
		buffersizeCombo.addFocusListener(contextHelp.getInstanceOfContextHelpListener(
				"Adjust the size of each buffer allocated by the event dispatcher."));

		// Overwrite Buffer count
		Label buffercountLabel = new Label(this.communicationGroup, SWT.NONE);
		buffercountLabel.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_CENTER));
		buffercountLabel.setText("Buffer Count:");
		// separate composite for the combo box
		Composite buffercountComboComposite = UiUtils.createComposite(this.communicationGroup, SWT.NONE, 1, 
				0, 0, 4, SWT.NONE, GridData.FILL_HORIZONTAL);
		buffercountCombo = new ComboBoxComponent<Integer>(buffercountComboComposite,
				SWT.BORDER | SWT.DROP_DOWN | SWT.READ_ONLY);
		data = new GridData();
		data.horizontalAlignment = GridData.HORIZONTAL_ALIGN_BEGINNING;
		data.grabExcessHorizontalSpace = false;
		// Offers 5, 10, 15 and 20 buffers; the entry's data is the count itself.
		for (int i = 1; i <= 4; i++) {
			buffercountCombo.add(5 * i + " " + "Buffers", new Integer(5 * i));
		}
		buffercountCombo.setLayoutData(data);
		buffercountCombo.refresh();
		// As with buffer size, the stored count stays in the field unless the user picks another
		// entry.
		buffercount = agentMappingReference.getDataObjectReadOnly().getBuffercount();
		buffercountCombo.setDefaultSelectionByValue(buffercount);
		buffercountCombo.addPropertySelectionListener(new PropertySelectionListener<String, Integer>() {
			public void widgetDefaultSelected(String key, Integer value) {
				widgetSelected(key, value);
			}

			public void widgetSelected(String key, Integer value) {
				AdvancedAgentSettingsDialog.this.buffercount = value;
			}
		});
        buffercountCombo.addFocusListener(contextHelp.getInstanceOfContextHelpListener(
				"Adjust the total number of buffers allocated by the event dispatcher."));
		

		// create the log level group		
		this.loggingGroup = new Group(parent, SWT.SHADOW_ETCHED_IN);
		this.loggingGroup.setText("Agent Log Level");
		layout = new GridLayout(1, false);
		layout.marginHeight = 8;
		layout.marginWidth = 8;
		layout.verticalSpacing = 8;
		layout.horizontalSpacing = 8;
		
		this.loggingGroup.setLayout(layout);
		this.loggingGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		overrideLoglevelButton = new Button(this.loggingGroup, SWT.CHECK);
		overrideLoglevelButton.setText(" Override local log settings of agent");
		overrideLoglevelButton.setEnabled(isEditable);
		// The checkbox must be set before the log level labels and combos are created, because
		// their enabled state is read from the checkbox.
		overridedLoglevel = agentMappingReference.getDataObjectReadOnly().isOverrideAgentLoglevel();
		overrideLoglevelButton.setSelection(overridedLoglevel);
		overrideLoglevelButton.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		overrideLoglevelButton.addFocusListener(contextHelp.getInstanceOfContextHelpListener(
		"Enable this option to override the log level settings for the dynaTrace Agent."));
		overrideLoglevelButton.addSelectionListener(new SelectionListener() {

			public void widgetDefaultSelected(SelectionEvent arg0) {
				widgetSelected(arg0);
			}

			public void widgetSelected(SelectionEvent arg0) {
				// Keeps all four log level controls in step with the checkbox each time it is
				// toggled.
				overridedLoglevel = overrideLoglevelButton.getSelection();
				consoleLogLevelLabel.setEnabled(overridedLoglevel);
				consoleCombo.getCombo().setEnabled(overridedLoglevel);
				logfileLogLevelLabel.setEnabled(overridedLoglevel);
				logfileCombo.getCombo().setEnabled(overridedLoglevel);
			}			
		});
		
		// Two columns place each label beside its combo, with a 20 pixel left indent under the
		// checkbox.
		Composite loglevelComboComposite = UiUtils.createComposite(loggingGroup, SWT.NONE, 2, 
				20, 0, 4, 4, GridData.FILL_VERTICAL);
		
		consoleLogLevelLabel = new Label(loglevelComboComposite, SWT.NONE);
		consoleLogLevelLabel.setText("Console:");
		consoleLogLevelLabel.setEnabled(overrideLoglevelButton.getSelection());
		
		consoleCombo = new ComboBoxComponent<Integer>(loglevelComboComposite, SWT.BORDER | SWT.DROP_DOWN | SWT.READ_ONLY);
		consoleCombo.getCombo().setEnabled(overrideLoglevelButton.getSelection());
		for (int i=0; i<Constants.LOGLEVELS.length; i++) {
			// The index i is used as the data, so a selected entry's data equals its position in
			// LOGLEVELS.
			consoleCombo.add(Constants.LOGLEVELS[i], i);
		}
		consoleCombo.setLayoutData(new GridData());
		consoleCombo.addPropertySelectionListener(new PropertySelectionListener<String, Integer>(){
			public void widgetDefaultSelected(String key, Integer value) {
				widgetSelected(key, value);
			}

			public void widgetSelected(String key, Integer value) {
				// Stores the selected entry's data, which is its index in LOGLEVELS.
				consoleLoglevel = consoleCombo.getSelectionData();				
			}			
		});
		consoleCombo.refresh();
		// The stored level is used directly as a combo index; for example, a stored 2 selects the
		// third name in LOGLEVELS.
		consoleLoglevel = agentMappingReference.getDataObjectReadOnly().getConsoleLoglevel();
		consoleCombo.setDefaultSelectionByIndex(consoleLoglevel);
		
		logfileLogLevelLabel = new Label(loglevelComboComposite, SWT.NONE);
		logfileLogLevelLabel.setText("Log File:");
		logfileLogLevelLabel.setEnabled(overrideLoglevelButton.getSelection());
		
		logfileCombo = new ComboBoxComponent<Integer>(loglevelComboComposite, SWT.BORDER | SWT.DROP_DOWN | SWT.READ_ONLY);
		logfileCombo.getCombo().setEnabled(overrideLoglevelButton.getSelection());
		for (int i=0; i<Constants.LOGLEVELS.length; i++) {
			logfileCombo.add(Constants.LOGLEVELS[i], i);
		}
		logfileCombo.setLayoutData(new GridData());
		logfileCombo.addPropertySelectionListener(new PropertySelectionListener<String, Integer>(){
			public void widgetDefaultSelected(String key, Integer value) {
				widgetSelected(key, value);
			}

			public void widgetSelected(String key, Integer value) {
				logfileLoglevel = logfileCombo.getSelectionData();				
			}			
		});
		logfileCombo.refresh();
		logfileLoglevel = agentMappingReference.getDataObjectReadOnly().getLogfileLoglevel();
		logfileCombo.setDefaultSelectionByIndex(logfileLoglevel);

		// create the placement group
		this.placementGroup = new Group(parent, SWT.SHADOW_ETCHED_IN);
		this.placementGroup.setText("Hot Sensor Placement");
		layout = new GridLayout(1, false);
		layout.marginHeight = 8;
		layout.marginWidth = 8;
		layout.verticalSpacing = 8;
		layout.horizontalSpacing = 8;

		this.placementGroup.setLayout(layout);
		this.placementGroup.setLayoutData(new GridData(GridData.FILL_BOTH));

		// preset
		this.hotSensorPlacementSetting = mapAgentCapabilities(
				agentMappingReference.getDataObjectReadOnly().getJvmtiCapabilities().get(9)); // index 9 is HSP

		Composite hspRadioButtonsComposite = UiUtils.createComposite(placementGroup, SWT.NONE, 1, 
				0, 0, 4, SWT.NONE, GridData.FILL_HORIZONTAL);
		this.automaticRadio = new Button(hspRadioButtonsComposite, SWT.RADIO);
		data = new GridData(GridData.FILL_HORIZONTAL);
		this.automaticRadio.setLayoutData(data);
		this.automaticRadio.setText("Automatic");
		this.automaticRadio.setSelection(this.hotSensorPlacementSetting == HotSensorPlacementSetting.automatic);
		this.automaticRadio.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				AdvancedAgentSettingsDialog.this.hotSensorPlacementSetting = HotSensorPlacementSetting.automatic;
			}
		});
		this.automaticRadio.addFocusListener(this.contextHelp.getInstanceOfContextHelpListener(
				  "Enable Hot Sensor Placement for supported JVMs."));
		// The radio is disabled unless the technology type is java or javadotnet, but its
		// selection still shows the stored setting.
		this.automaticRadio.setEnabled(this.isEditable && supportsHotSensorPlacement());
		
		this.alwaysOnRadio = new Button(hspRadioButtonsComposite, SWT.RADIO);
		data = new GridData(GridData.FILL_HORIZONTAL);
		this.alwaysOnRadio.setLayoutData(data);
		this.alwaysOnRadio.setText("Always On");
		this.alwaysOnRadio.setSelection(this.hotSensorPlacementSetting == HotSensorPlacementSetting.on);
		this.alwaysOnRadio.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				AdvancedAgentSettingsDialog.this.hotSensorPlacementSetting = HotSensorPlacementSetting.on;
			}
		});
		this.alwaysOnRadio.addFocusListener(this.contextHelp.getInstanceOfContextHelpListener(
				"Always enable Hot Sensor Placement, even for not supported JVMs."));
		this.alwaysOnRadio.setEnabled(this.isEditable && supportsHotSensorPlacement());
		
		this.alwaysOffRadio = new Button(hspRadioButtonsComposite, SWT.RADIO);
		data = new GridData(GridData.FILL_HORIZONTAL);
		this.alwaysOffRadio.setLayoutData(data);
		this.alwaysOffRadio.setText("Always Off");
		this.alwaysOffRadio.setSelection(this.hotSensorPlacementSetting == HotSensorPlacementSetting.off);
		this.alwaysOffRadio.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				AdvancedAgentSettingsDialog.this.hotSensorPlacementSetting = HotSensorPlacementSetting.off;
			}
		});
		this.alwaysOffRadio.addFocusListener(this.contextHelp.getInstanceOfContextHelpListener(
				"Always disable Hot Sensor Placement, even for supported JVMs."));
		this.alwaysOffRadio.setEnabled(this.isEditable && supportsHotSensorPlacement());

		setHintBoxText("Configure Advanced Agent Setting.");
		
		// Only the checkbox and the log level controls respond to setEnabled; the other controls
		// were already gated by isEditable above.
		this.setEnabled(this.isEditable && this.isEnabled);
	}

	/**
	 * HotSensorPlacement is supported for the Java and Java/.NET technology types.
	 * @return <code>true</code> if HotSensorPlacement is supported
	 */
	private boolean supportsHotSensorPlacement() {
		return this.techType == ClientServerConstants.TechnologyType.java || 
		       this.techType == ClientServerConstants.TechnologyType.javadotnet;
	}
	
	/**
	 * The null and disposed checks let this be called before initContent has created the widgets
	 * or after they are gone; in both cases those controls are skipped.
	 */
	public void setEnabled(boolean isEnabled) {
		// the log level controls are only enabled while the override option is selected
		boolean overrideLogging = false;
		// The checkbox is read first, so the log level widgets are enabled only when both flags
		// hold; isEnabled true with the override unchecked leaves them disabled.
		if (overrideLoglevelButton != null && !overrideLoglevelButton.isDisposed()) 
			overrideLogging = overrideLoglevelButton.getSelection(); 
		
		if (overrideLoglevelButton != null && !overrideLoglevelButton.isDisposed()) 
			overrideLoglevelButton.setEnabled(isEnabled);
		if  (logfileLogLevelLabel != null && !logfileLogLevelLabel.isDisposed()) 
			logfileLogLevelLabel.setEnabled(isEnabled && overrideLogging);
		if  (logfileCombo != null && !logfileCombo.getCombo().isDisposed()) 
			logfileCombo.getCombo().setEnabled(isEnabled && overrideLogging);
		if  (consoleLogLevelLabel != null && !consoleLogLevelLabel.isDisposed()) 
			consoleLogLevelLabel.setEnabled(isEnabled && overrideLogging);
		if  (consoleCombo != null && !consoleCombo.getCombo().isDisposed()) 
			consoleCombo.getCombo().setEnabled(isEnabled && overrideLogging);
	}
	
	@Override
	public void validateAllComponents() {
	}
	
	/**
	 * Only the exact pair (Integer.MAX_VALUE, 100) yields MAXCORRECTNESS; (5000, 100) or
	 * (Integer.MAX_VALUE, 90), for example, yield MAXRESPONSE.
	 */
	public static int getAdvancedCommunicationState(int blockingValue, int bufferValue){
		int state = COMSTATE_MAXRESPONSE;
		if (blockingValue == Integer.MAX_VALUE && bufferValue == 100) {
			state = COMSTATE_MAXCORRECTNESS;
		}
		return state;
	}
	
	private void initAdvancedCommunicationValue() {
		int state = getAdvancedCommunicationState(
				agentMappingReference.getDataObjectReadOnly().getBlockingTime(), 
				agentMappingReference.getDataObjectReadOnly().getBufferSaturationThreshold()); 
		// These loaded values are replaced straight away by updateCommunicationData with the fixed
		// pair for the state, so a stored (5000, 90) becomes (0, 80).
		this.blockingTime = agentMappingReference.getDataObjectReadOnly().getBlockingTime();
		this.bufferSaturationThreshold = agentMappingReference.getDataObjectReadOnly().getBufferSaturationThreshold();
		updateCommunicationData(state);
	}
	
	/**
	 * The default branch makes any state other than 1 behave like COMSTATE_MAXRESPONSE.
	 */
	private void updateCommunicationData(int state) {
		
		switch (state) {
		
		case COMSTATE_MAXCORRECTNESS:
			this.blockingTime = Integer.MAX_VALUE;
			this.bufferSaturationThreshold = 100;
			break;
			
		case COMSTATE_MAXRESPONSE:
		default:
			this.blockingTime = 0;
			this.bufferSaturationThreshold = 80;
			break;
		}
		
	}
	
	/**
	 * Encodes the setting in the reverse of the byte overload, with automatic as 2; a stored byte
	 * such as 7 therefore reads as automatic and is written back as 2.
	 */
	private byte mapAgentCapabilities(HotSensorPlacementSetting value) {
		if (value == HotSensorPlacementSetting.off) {
			return 0;
		}
		if (value == HotSensorPlacementSetting.on) {
			return 1;
		}
		return 2;
	}

	/**
	 * Java picks this overload when the argument is a byte, and the one above when it is a
	 * HotSensorPlacementSetting.
	 */
	private HotSensorPlacementSetting mapAgentCapabilities(byte value) {
		if (value == 0) {
			return HotSensorPlacementSetting.off; 
		}
		if (value == 1) {
			return HotSensorPlacementSetting.on; 
		}
		return HotSensorPlacementSetting.automatic; 
	}

	@Override
	protected void okPressed() {
		// Copies every working field to the data object; this is the only place in this class that
		// writes to it.
		agentMappingReference.getDataObjectReadOnly().setBlockingTime(blockingTime);
		agentMappingReference.getDataObjectReadOnly().setBufferSaturationThreshold(bufferSaturationThreshold);
		agentMappingReference.getDataObjectReadOnly().setBuffersize(buffersize);
		agentMappingReference.getDataObjectReadOnly().setBuffercount(buffercount);
		agentMappingReference.getDataObjectReadOnly().setOverrideAgentLoglevel(overridedLoglevel);
		agentMappingReference.getDataObjectReadOnly().setConsoleLoglevel(consoleLoglevel);
		agentMappingReference.getDataObjectReadOnly().setLogfileLoglevel(logfileLoglevel);
		// Writes the encoded placement choice back to index 9, the same slot initContent read.
		agentMappingReference.getDataObjectReadOnly().getJvmtiCapabilities()
				.set(9, mapAgentCapabilities(this.hotSensorPlacementSetting));

		// Called last so that all values are stored before the base class's OK handling runs.
		super.okPressed();
	}
}
