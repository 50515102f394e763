/*
 * Builds the SWT settings page for one agent group inside a configuration dialog. The page has a
 * name field, a rename button and a description field, all bound to the group's reference object.
 * Callers must supply the communication manager, the group reference and the application config
 * through setAgentConfigData, or the group alone through setAgentGroup or receiveContext. They
 * must also pass the taken names through setInvalidNames, and all of this must happen before
 * createContent runs, because createContent reads the group's key id and description at once.
 * validate checks the name with AgentGroupValidator, then asks the four sub-components attached
 * through the setters in a fixed order, stopping at the first error message.
 */
package com.dynatrace.diagnostics.client.domain.configuration.tier;

import com.dynatrace.diagnostics.client.Client;
import com.dynatrace.diagnostics.client.communication.CommunicationManagerInterface;
import com.dynatrace.diagnostics.client.communication.ServerCommunicationManager;
import com.dynatrace.diagnostics.client.components.ConfigurationComponentWithLicense;
import com.dynatrace.diagnostics.client.domain.configuration.application.RenameReferenceObjectDialog;
import com.dynatrace.diagnostics.client.domain.configuration.application.SystemProfilePreferencesDialog;
import com.dynatrace.diagnostics.client.domain.configuration.application.measure.MeasureEditorComponent;
import com.dynatrace.diagnostics.global.AgentGroupConfig;
import com.dynatrace.diagnostics.global.AgentGroupContainer;
import com.dynatrace.diagnostics.global.AgentGroupReference;
import com.dynatrace.diagnostics.sdk.core.ReferenceObjectInterface;
import com.dynatrace.diagnostics.sdk.ui.components.ContextHelpAreaComponent;
import com.dynatrace.diagnostics.sdk.ui.dialogs.ConfigurationDialog;
import com.dynatrace.diagnostics.sdk.ui.utils.UiUtils;
import com.dynatrace.diagnostics.server.shared.ApplicationConfig;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class AgentGroupConfigurationComponent extends
	ConfigurationComponentWithLicense {
	private Group settingsGroup = null;	
	private Label nameLabel = null;
	private Label descriptionLabel = null;
	/**
	 * Control that setFocus tries to focus; createContent points it at the name field, so it stays
	 * null until then.
	 */
	private Control focusedControl = null;
	
	private Text nameTextField = null;
	private Text descriptionTextField = null;
	private Button renameButton;
	/**
	 * Released by dispose when set and not yet disposed.
	 */
	private Image agentSymbol = null;
	/**
	 * Directory path ending in a file separator, computed once in the constructor.
	 */
	private String imageChooserPath = null;
	/**
	 * Checks the group's name; its list of taken names comes from setInvalidNames.
	 */
	private AgentGroupValidator validator = null;
	
	private CommunicationManagerInterface communicationManager;
	/**
	 * Group being edited; setInvalidNames compares it by reference identity, not by key id.
	 */
	private AgentGroupReference agentGroup;
	private ApplicationConfig applicationConfig;
	
	/**
	 * Sub-components whose validate results are chained after the name check in validate; they are
	 * only assigned through their setters.
	 */
	private AgentInstancesConfigurationComponent agentInstancesConfigurationComponent;
	private MeasureEditorComponent measureEditorComponent;
	private SensorPlacementConfigurationComponent sensorPlacementConfigComponent;
	private SensorRuntimeConfigurationComponent sensorRuntimeConfigurationComponent;
	
	public AgentGroupConfigurationComponent(ConfigurationDialog parentDialog,
			boolean isEditable, boolean permissionGranted) {
		super(parentDialog, isEditable, permissionGranted);
		
		validator = new AgentGroupValidator();
		
		// Resolving "." inside the external image directory yields its canonical form; on
		// IOException the client root directory's absolute path is used instead.
		try {
			imageChooserPath = new File(Client.getClientConfig().getDirectoryImageExternal(), ".").getCanonicalPath();
		} catch (IOException e) {
			imageChooserPath = Client.getClientConfig().getDirectoryRoot().getAbsolutePath();
		}
		// Appended after either branch, so a file name can be concatenated directly, e.g.
		// directory D becomes D followed by File.separator.
		imageChooserPath += File.separator;
	}
	
	
	/**
	 * Collects the key ids of every given group except this component's own group, so an unchanged
	 * name in edit mode is not reported as a duplicate. If no group has been set yet,
	 * this.agentGroup is null and nothing is skipped.
	 */
	public void setInvalidNames(
			Collection<AgentGroupReference> existingAgentGroups)  {
		ArrayList<String> invalidAgentNames = new ArrayList<String>();
		for (AgentGroupReference agentGroup : existingAgentGroups) {
			if (this.agentGroup == agentGroup) continue; // config object has already been added before - must be edit mode
			invalidAgentNames.add(agentGroup.getKeyId());
		}
		this.validator.setExistingAgentGroupNames(invalidAgentNames);
	}

	/**
	 * Stores what createContent and the rename action rely on; the application config is read
	 * later when the rename button runs.
	 */
	public void setAgentConfigData(CommunicationManagerInterface communicationManager, AgentGroupReference agentGroupConfig,
								   ApplicationConfig applicationConfig
	){
		this.communicationManager = communicationManager;
		this.agentGroup = agentGroupConfig;
		setApplicationConfig(applicationConfig);
	}
	
	public void setApplicationConfig(ApplicationConfig applicationConfig) {
		this.applicationConfig = applicationConfig;
	}


	/**
	 * Lays out a two-column grid with labels on the left and fields on the right. The name row
	 * holds a nested composite with the text field and rename button. Ends by revalidating the
	 * dialog and applying the enabled state.
	 */
	public Composite createContent(Composite parent, ContextHelpAreaComponent contextHelp) {	
		GridData data = null;
		GridLayout layout = null;
		
		// Create content composite
		Composite agentContent = UiUtils.createComposite(parent, SWT.NONE, 1, 0, 0, 0, 0, GridData.FILL_BOTH);
		
		// Create settings group
		settingsGroup = new Group(agentContent, SWT.SHADOW_ETCHED_IN);
		settingsGroup.setText("Settings");

		// Layout for settings group
		layout = new GridLayout(2, false); //columns, equal widths
		layout.marginHeight = 8;
		layout.marginWidth = 8;
		layout.verticalSpacing = 8;
		layout.horizontalSpacing = 8;
		settingsGroup.setLayout(layout);		
		settingsGroup.setLayoutData(new GridData(GridData.FILL_BOTH));

		
		// Create label for name property
		nameLabel = new Label(settingsGroup, SWT.NONE);
		nameLabel.setText("Name:");
		nameLabel.setEnabled(isEditable && permissionGranted);
		
		// Nested composite places the name field and rename button side by side in the right-hand
		// column.
		Composite textContent = UiUtils.createComposite(settingsGroup, SWT.NONE, 2, 0, 0, 0, 8, 32);
		
		// Create text field for name property
		nameTextField = new Text(textContent, SWT.BORDER | SWT.SINGLE);
		// Requires agentGroup to be set; the field starts with the group's key id.
		nameTextField.setText(agentGroup.getKeyId());	
		focusedControl = nameTextField;
		
		// On each edit, passes the new text to the dialog when it is a
		// SystemProfilePreferencesDialog, then revalidates every component. The listener does not
		// write the text into the group itself.
		ModifyListener modifyListener = new ModifyListener() {
			public void modifyText(ModifyEvent e) {				
				String agentGroupName = nameTextField.getText();
				if (configDialog instanceof SystemProfilePreferencesDialog) {
					((SystemProfilePreferencesDialog) configDialog).agentGroupNameChanged(agentGroup, agentGroupName);
				}
				
				// in order to update current page title the validation method in config dialog must be triggered
				configDialog.validateAllComponents();
			
			}
		};
		nameTextField.addModifyListener(modifyListener);
		
		data = new GridData();
		data.widthHint = 337;
		nameTextField.setLayoutData(data);
		nameTextField.addFocusListener(contextHelp.getInstanceOfContextHelpListener(
				"Specify the name of the dynaTrace Agent."));						
		// A registered group's name cannot be typed here; such groups are renamed through the
		// button instead. The setEnabled call at the end of this method recomputes this field's
		// state from isNewMode.
		nameTextField.setEnabled(isEnabled && isEditable && permissionGranted && !agentGroup.isRegistered());	
		nameTextField.setEditable(isEditable && permissionGranted);
		
		// Rename action: gathers every current key id from the application config, including this
		// group's own, and opens the rename dialog. It then compares the key id before and after.
		// For example, renaming "A" to "B" sets the field to "B", which fires the modify listener,
		// and calls renameAgentGroup(group, "B", "A"). If the name is unchanged, nothing else
		// happens.
		renameButton = SystemProfilePreferencesDialog.addRenameButton(textContent, (ReferenceObjectInterface) agentGroup,
			new Runnable() {
				@SuppressWarnings("synthetic-access")
				@Override
				public void run() {
					Set<String> existingAgentGroupKeyIds = new HashSet<String>();
					AgentGroupContainer agentGroups = applicationConfig.getAgentGroups();
					
					for (AgentGroupReference agentGroupReference : agentGroups) {
						existingAgentGroupKeyIds.add(agentGroupReference.getKeyId());
					}

					String nameBefore = agentGroup.getKeyId();
					// The communication manager must be a ServerCommunicationManager here, or the
					// cast throws.
					RenameReferenceObjectDialog.openContent(configDialog.getShell(),
							(ServerCommunicationManager)communicationManager, applicationConfig,
							(ReferenceObjectInterface) agentGroup, existingAgentGroupKeyIds);
					
					String nameAfter = agentGroup.getKeyId();
					if (!nameAfter.equals(nameBefore)) {
						nameTextField.setText(nameAfter);
						applicationConfig.renameAgentGroup(agentGroup, nameAfter, nameBefore);
					}
				}
			}
		);
		if ((renameButton != null) && !renameButton.isDisposed()) {
			// The button is shown only for registered groups, the same ones whose name field is
			// disabled above.
			renameButton.setVisible(isEditable && permissionGranted && agentGroup != null && agentGroup.isRegistered());
		}		
		
		
		
		// Create label for description property
		descriptionLabel = new Label(settingsGroup, SWT.NONE);
		descriptionLabel.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_BEGINNING));
		descriptionLabel.setText("Description:");
		descriptionLabel.setEnabled(isEditable && permissionGranted);
		
		// Create text field for description property
		descriptionTextField = new Text(settingsGroup, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL | SWT.WRAP);
		// Starts from the description stored in the group's config object.
		descriptionTextField.setText(agentGroup.getDataObjectReadOnly().getDescription());

		data = new GridData(320, 60);
		descriptionTextField.setLayoutData(data);
		// Each edit writes the text straight into the object returned by getDataObjectReadOnly, so
		// the change lives on the group's config without a separate save step.
		descriptionTextField.addModifyListener(new ModifyListener() { 	
			public void modifyText(ModifyEvent e) {
				AgentGroupConfig agentGroupConfig = agentGroup.getDataObjectReadOnly();
				agentGroupConfig.setDescription(descriptionTextField.getText());
			}
		});		
		descriptionTextField.addFocusListener(contextHelp.getInstanceOfContextHelpListener(
				"Enter a description text. (optional)."));
		descriptionTextField.setEnabled(isEditable && permissionGranted);
		descriptionTextField.setEditable(isEditable);				
		
		
		// in order to update current page title the validation method in config dialog must be triggered
		configDialog.validateAllComponents();
		// Routes through the override below, so the name field ends up enabled only in new mode.
		setEnabled((isEnabled && permissionGranted));
		
		return agentContent;
	}
	
	public Text getNameTextField() {
		return nameTextField;
	}
	
	
	/**
	 * Without permission, shows a hint and returns. Otherwise it focuses the name field if
	 * enabled, or shows the generic hint. createContent must have run first, since focusedControl
	 * is null before that.
	 */
	public void setFocus() {
		if (!permissionGranted) {
			setHintBoxText("Sorry, you don't have the permission to change System Profile settings.");
			return;
		}
		if (focusedControl.isEnabled()){
			focusedControl.forceFocus();
			return;
		}
		
		setHintBoxText("Specify the properties of the dynaTrace Agent.");
	}

	/**
	 * Passes the mode to the instances component when present and reapplies the enabled state, so
	 * the name field follows the new mode. The rename button is hidden while in new mode.
	 */
	public void setNewMode(boolean isNewMode) {
		super.setNewMode(isNewMode);
		if (agentInstancesConfigurationComponent != null) {
			agentInstancesConfigurationComponent.setNewMode(isNewMode);
		}
		setEnabled(isEnabled());
			
		if ((renameButton == null) || renameButton.isDisposed()) return;
		renameButton.setVisible(this.isEditable && this.permissionGranted && !isNewMode);
	}
	
	/**
	 * Returns null when no group is set. Otherwise it checks, in order, the name, agent instances,
	 * measures, sensor placement and sensor runtime, and the first non-null message wins.
	 */
	public String validate() {
		String errorMessage = null;
		
		if((agentGroup == null)) return errorMessage;  
		
		errorMessage = validator.isValid(agentGroup.getKeyId());
		
		if(errorMessage != null) return errorMessage;

		errorMessage = agentInstancesConfigurationComponent.validate();

		if(errorMessage != null) return errorMessage;

		errorMessage = measureEditorComponent.validate();

		if(errorMessage != null) return errorMessage;

		errorMessage = sensorPlacementConfigComponent.validate();

		if(errorMessage != null) return errorMessage;

		errorMessage = sensorRuntimeConfigurationComponent.validate();

		if(errorMessage != null) return errorMessage;

		return errorMessage;
	}	
	
	/**
	 * Releases only the image; the SWT widgets are left to their parent composite.
	 */
	public void dispose(){
		if (agentSymbol != null && !agentSymbol.isDisposed()){
			agentSymbol.dispose();
		}
	}
	
	/**
	 * The null and disposed guards let this run before createContent or after the widgets are
	 * gone. The name field is enabled only when isEnabled and isNewMode are both true.
	 */
	public void setEnabled (boolean isEnabled) {
		super.setEnabled(isEnabled);
		
		if ((nameLabel != null) && (!nameLabel.isDisposed())) {
			nameLabel.setEnabled(isEnabled);
		}

		if ((nameTextField != null) && (!nameTextField.isDisposed())) {
			nameTextField.setEnabled(isEnabled && isNewMode);
		}
	}
	

	public AgentGroupReference getAgentGroup() {
		return agentGroup;
	}
	
	public void setAgentGroup(AgentGroupReference agentGroup) {
		this.agentGroup = agentGroup;		
	}	

	/**
	 * Contexts of any other type are ignored and the current group is kept.
	 */
	public void receiveContext(Object context) {
		if (context instanceof AgentGroupReference) {
			setAgentGroup((AgentGroupReference) context);
		}
	}
	
	protected Class<?> getConfigClass() {
		return AgentGroupReference.class;
	}


	public AgentInstancesConfigurationComponent getAgentInstancesConfigurationComponent() {
		return agentInstancesConfigurationComponent;
	}

	public void setAgentInstancesConfigurationComponent(
			AgentInstancesConfigurationComponent agentInstancesConfigurationComponent) {
		this.agentInstancesConfigurationComponent = agentInstancesConfigurationComponent;
	}

	public MeasureEditorComponent getMeasureEditorComponent() {
		return measureEditorComponent;
	}

	public void setMeasureEditorComponent(MeasureEditorComponent measureEditorComponent) {
		this.measureEditorComponent = measureEditorComponent;
	}

	public SensorPlacementConfigurationComponent getSensorPlacementConfigurationComponent() {
		return sensorPlacementConfigComponent;
	}

	public void setSensorPlacementConfigurationComponent(
			SensorPlacementConfigurationComponent sensorPlacementConfigurationComponent) {
		this.sensorPlacementConfigComponent = sensorPlacementConfigurationComponent;
	}

	public SensorRuntimeConfigurationComponent getSensorRuntimeConfigurationComponent() {
		return sensorRuntimeConfigurationComponent;
	}

	public void setSensorRuntimeConfigurationComponent(
			SensorRuntimeConfigurationComponent sensorRuntimeConfigurationComponent) {
		this.sensorRuntimeConfigurationComponent = sensorRuntimeConfigurationComponent;
	}
	
}
