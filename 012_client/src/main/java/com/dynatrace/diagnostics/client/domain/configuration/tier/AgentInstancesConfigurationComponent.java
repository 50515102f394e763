/*
 * Builds and runs the agent-mapping page of a configuration dialog: a multi-select table of agent
 * mappings above a settings form for the selected one. setAgentConfigData loads a group's mappings
 * into agentMappingModel, and the table reads that model through its controller. createContent
 * builds the widgets, and each form listener writes straight into the selected mapping's config,
 * then asks the dialog to revalidate. MappingItemManager.selectionChanged copies the chosen
 * mapping into the form and recomputes which widgets and actions are enabled. Add, delete and
 * paste change the group's mapping list and the model list together, and the custom symbol image
 * kept in agentSymbol is disposed when replaced and in dispose.
 */
package com.dynatrace.diagnostics.client.domain.configuration.tier;

import com.dynatrace.diagnostics.client.Client;
import com.dynatrace.diagnostics.client.communication.CommunicationManagerInterface;
import com.dynatrace.diagnostics.client.communication.ServerCommunicationManager;
import com.dynatrace.diagnostics.client.components.ConfigurationComponentWithLicense;
import com.dynatrace.diagnostics.client.core.actions.CopyAction;
import com.dynatrace.diagnostics.client.core.actions.PasteAction;
import com.dynatrace.diagnostics.client.core.base.BaseModel;
import com.dynatrace.diagnostics.client.core.base.CopyDataAdapter;
import com.dynatrace.diagnostics.client.core.base.PasteDataAdapter;
import com.dynatrace.diagnostics.client.domain.configuration.application.RenameReferenceObjectDialog;
import com.dynatrace.diagnostics.client.domain.configuration.application.SystemProfilePreferencesDialog;
import com.dynatrace.diagnostics.global.AgentGroupConfig;
import com.dynatrace.diagnostics.global.AgentGroupReference;
import com.dynatrace.diagnostics.global.AgentInstanceConfig;
import com.dynatrace.diagnostics.global.AgentMappingReference;
import com.dynatrace.diagnostics.global.ClientServerConstants;
import com.dynatrace.diagnostics.portlets.dnd.AgentMappingTransfer;
import com.dynatrace.diagnostics.sdk.dashboard.copypaste.ClipboardAccessor;
import com.dynatrace.diagnostics.sdk.dashboard.copypaste.ClipboardFeeder;
import com.dynatrace.diagnostics.sdk.resources.ClientConstants;
import com.dynatrace.diagnostics.sdk.resources.images.ImageConstants;
import com.dynatrace.diagnostics.sdk.resources.images.ImageManager;
import com.dynatrace.diagnostics.sdk.security.Permission;
import com.dynatrace.diagnostics.sdk.security.PermissionChecker;
import com.dynatrace.diagnostics.sdk.security.SystemPermissionChecker;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.sdk.ui.actions.AbstractButtonBarAction;
import com.dynatrace.diagnostics.sdk.ui.actions.ButtonBarAction;
import com.dynatrace.diagnostics.sdk.ui.components.ContextHelpAreaComponent;
import com.dynatrace.diagnostics.sdk.ui.components.table.ControlableTableComponent;
import com.dynatrace.diagnostics.sdk.ui.components.table.ControlableTableController;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableItemManager;
import com.dynatrace.diagnostics.sdk.ui.dialogs.ConfigurationDialog;
import com.dynatrace.diagnostics.sdk.ui.utils.UiUtils;
import com.dynatrace.diagnostics.server.shared.ApplicationConfig;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Works in one of two states: before createContent every widget field is null, so methods that may
 * run earlier (setAgentConfigData, updateRenamingWidgetsState, MappingItemManager.setEnabled)
 * check widgets for null or disposal first.
 */
public class AgentInstancesConfigurationComponent extends ConfigurationComponentWithLicense {

	// data
	private ControlableTableComponent<AgentMappingReference> agentInstanceTable		= null;

	/**
	 * Groups and labels are kept as fields so MappingItemManager.setEnabled can switch them on and
	 * off with the table selection.
	 */
	private Group agentMatchingGroup			= null;
	private Group settingsGroup					= null;
	
	private Group agentGroup					= null;

	private Label aliasLabel				= null;
	private Label typeLabel					= null;
	private Label hostOptionalLabel			= null;
	private Label agentNameLabel			= null;
	private Label hostLabel					= null;
	/**
	 * The control setFocus tries to focus; createContent sets it to the alias field.
	 */
	private Control focusedControl			= null;
	
	private Text aliasText					= null;
	private Button aliasRenameButton		= null;
	private Text agentNameText				= null;
	private Text hostTextField				= null;
	private Combo typeCombo					= null;
	private Combo agentNameMatcherCombo		= null;
	private Combo agentHostMatcherCombo		= null;
	
	private Button imageButton				= null;
	private Button captureButton			= null;
	
	private Button advancedAgentSettingsButton = null;
	private Button debugAgentSettingsButton	 = null;
	
	/**
	 * Created in createContent and registered with the table, so it receives the table's selection
	 * events and supplies its actions.
	 */
	MappingItemManager mappingItemManager	= null;

	// symbol
	private Image agentSymbol				= null;
	/**
	 * Start folder for the symbol file dialog; after each dialog it is set to the folder the user
	 * last browsed, so the next dialog opens there.
	 */
	private String imageChooserPath			= null;
	/**
	 * Only passed on to the advanced settings dialog.
	 */
	private ClientServerConstants.TechnologyType techType			= ClientServerConstants.TechnologyType.unknown;

	private ApplicationConfig applicationConfig;
	private AgentGroupReference agentGroupReference;
	/**
	 * Mapping whose values fill the form; null when nothing is selected, and every form listener
	 * does nothing in that case. With several rows selected it is the first one.
	 */
	private AgentMappingReference selectedAgentMapping;
	/**
	 * Reused by validate and the add action, which set its list of existing names before each
	 * check.
	 */
	private AgentValidator validator = null;
	/**
	 * Backing list for the table; filled from the group config in setAgentConfigData and kept in
	 * step with that config by the add, delete and paste actions.
	 */
	private BaseModel<AgentMappingReference> agentMappingModel = new BaseModel<AgentMappingReference>();
	private CommunicationManagerInterface communicationManager;
	/**
	 * Kept as fields so selectionChanged can detach them while it fills the fields, which stops
	 * the loaded values from being written back into the mapping and from starting a revalidation.
	 */
	private ModifyListener aliasTextModifyListener;
	private ModifyListener agentNameTextModifyListener;


	/**
	 * Builds only the validator and the image folder; widgets come later from createContent.
	 */
	public AgentInstancesConfigurationComponent(ConfigurationDialog parentDialog, boolean isEditable, boolean permissionGranted, ClientServerConstants.TechnologyType techType) {
		super(parentDialog, isEditable, permissionGranted);
		validator = new AgentValidator();
		try {
			// Resolving "." inside the external image folder gives its canonical path; if that
			// throws, the client root folder is used instead, and a separator is then added either
			// way.
			imageChooserPath = new File(Client.getClientConfig().getDirectoryImageExternal(), ".").getCanonicalPath();
		} catch (IOException e) {
			imageChooserPath = Client.getClientConfig().getDirectoryRoot().getAbsolutePath();
		}
		imageChooserPath += File.separator;
		this.techType = techType;
	}
	
	/**
	 * Can be called before or after createContent; it replaces the model contents with the group's
	 * mappings and clears the selection.
	 */
	public void setAgentConfigData(CommunicationManagerInterface communicationManager, AgentGroupReference agentGroupReference, ApplicationConfig applicationConfig) {
		this.communicationManager = communicationManager;
		this.agentGroupReference = agentGroupReference;
		this.applicationConfig = applicationConfig;

		this.agentMappingModel.clear();
		this.agentMappingModel.setData(agentGroupReference.getDataObjectReadOnly().getAgentMappings());

		// The previous selection may not belong to the new group, so it is dropped; the table is
		// only reset if it has already been built and not disposed.
		selectedAgentMapping = null;
		if (agentInstanceTable != null && !agentInstanceTable.isDisposed()) {
			agentInstanceTable.setEmptySelection();
			agentInstanceTable.refresh();
		}
	}

	/**
	 * Builds the mapping table with its button bar, then a four-column settings grid of label,
	 * field, matcher and filler cells. It wires each field to the selected mapping and finishes by
	 * validating and setting the starting enabled state.
	 */
	@Override
	public Composite createContent(Composite parent, ContextHelpAreaComponent contextHelp) {
		// create layout
		Composite agentContent = UiUtils.createComposite(parent, SWT.NONE, 1, 0, 0, 4, 0, GridData.FILL_BOTH);
		// agent mapping
		agentMatchingGroup = new Group(agentContent, SWT.SHADOW_ETCHED_IN);
		agentMatchingGroup.setText("Agent Mapping");
		agentMatchingGroup.setLayout(UiUtils.createDefaultGridLayout());
		agentMatchingGroup.setLayoutData(new GridData(GridData.FILL_BOTH));
		// table and buttons
		AgentInstancesTableConfig agentInstancesTableConfig = new AgentInstancesTableConfig();
		// SWT.MULTI allows several rows, and copy and delete act on all of them, but the form only
		// shows one mapping.
		agentInstanceTable = new ControlableTableComponent<AgentMappingReference>(agentMatchingGroup, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION | SWT.BORDER);
		agentInstanceTable.createTable(agentInstancesTableConfig);
		agentInstanceTable.getTable().setLayoutData(new GridData(GridData.FILL_BOTH));
		// The controller reads rows from agentMappingModel each time, so the actions only change
		// that list and call refresh.
		agentInstanceTable.setVirtualTableController(new ControlableTableController<AgentMappingReference>(agentInstancesTableConfig, agentInstanceTable.isSingleControlable()) {
			@Override
			public List<AgentMappingReference> getModelData() {
				return agentMappingModel.getData();
			}
		});
		agentInstanceTable.setEnabled(isEditable);
		agentInstanceTable.setInput(agentMappingModel);
		// The item manager is attached after input and focus are set; its button bar goes into the
		// same group as the table.
		agentInstanceTable.setFocus();

		mappingItemManager = new MappingItemManager();
		agentInstanceTable.setItemManager(mappingItemManager);
		mappingItemManager.createButtonBar(agentMatchingGroup);
		GridData data = null;

		// settings group
		settingsGroup = new Group(agentContent, SWT.SHADOW_ETCHED_IN);
		settingsGroup.setText("Settings");
		settingsGroup.setLayout(UiUtils.createDefaultGridLayout(4));
		settingsGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		aliasLabel = new Label(settingsGroup, SWT.NONE);
		aliasLabel.setText("Alias:");
		aliasLabel.setEnabled(isEditable && isEnabled);

		// Created read-only and disabled; updateRenamingWidgetsState decides later whether the
		// alias may be typed in directly.
		aliasText = new Text(settingsGroup, SWT.BORDER | SWT.SINGLE | SWT.READ_ONLY);
		data = new GridData();
		data.widthHint = 280;
		aliasText.setLayoutData(data);
		focusedControl = aliasText;
		this.aliasTextModifyListener = new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				// Writes each change to the mapping's key at once, so validation and the table see
				// the new alias as it is typed.
				if (selectedAgentMapping != null) {
					selectedAgentMapping.setKeyId(aliasText.getText());
					configDialog.validateAllComponents();
					agentInstanceTable.refresh();
				}
			}
		};
		aliasText.addModifyListener(aliasTextModifyListener);
		aliasText.addFocusListener(contextHelp.getInstanceOfContextHelpListener("Specify the name of the dynaTrace Agent."));
		aliasText.setEnabled(false);
		aliasText.setEditable(isEditable);
		// The rename button is for mappings that already exist. It gathers every current alias,
		// including the selected one, and opens the rename dialog, which may change the key of
		// selectedAgentMapping directly. Only when the key has changed is the field updated and
		// applicationConfig told about the old and new name.
		aliasRenameButton = SystemProfilePreferencesDialog.addRenameButton(settingsGroup, null, new Runnable() {
			@Override
			public void run() {
				Set<String> existingAliasNames = new HashSet<String>();
				List<AgentMappingReference> agentMappings = agentMappingModel.getData();
				for (AgentMappingReference agentMappingReference : agentMappings) {
					existingAliasNames.add(agentMappingReference.getKeyId());
				}
				String nameBefore = selectedAgentMapping.getKeyId();
				// The cast means this component only works with a ServerCommunicationManager here,
				// or a ClassCastException is thrown when renaming.
				RenameReferenceObjectDialog.openContent(configDialog.getShell(), (ServerCommunicationManager) communicationManager, applicationConfig, selectedAgentMapping, existingAliasNames);
				String nameAfter = selectedAgentMapping.getKeyId();
				if (!nameAfter.equals(nameBefore)) {
					aliasText.setText(nameAfter);
					applicationConfig.renameAgentMapping(selectedAgentMapping, nameAfter, nameBefore);
				}
			}
		});
		// Runs with no mapping selected, so the rename button starts hidden.
		updateRenamingWidgetsState();
		UiUtils.createCompositeSpace(settingsGroup);

		agentNameLabel = new Label(settingsGroup, SWT.NONE);
		agentNameLabel.setText("Agent Name:");
		agentNameLabel.setEnabled(isEditable && isEnabled);
		
		agentNameText = new Text(settingsGroup, SWT.BORDER | SWT.SINGLE);
		data = new GridData();
		data.widthHint = 280;
		agentNameText.setLayoutData(data);
		this.agentNameTextModifyListener = new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				if (selectedAgentMapping != null) {
					// The agent name is written into the mapping's config object itself, despite
					// the read-only getter name, and this listener is detached while
					// selectionChanged fills the form.
					selectedAgentMapping.getDataObjectReadOnly().setAgentName(agentNameText.getText());
					configDialog.validateAllComponents();
					agentInstanceTable.refresh();
				}
			}
		};
		agentNameText.addModifyListener(agentNameTextModifyListener);
		agentNameText.addFocusListener(contextHelp.getInstanceOfContextHelpListener("Enter the dynaTrace Agent name. This string must exactly match the name you have defined for dynaTrace Agent at startup."));
		agentNameText.setEnabled(isEditable && isEnabled);
		agentNameText.setEditable(isEditable);
		
		agentNameMatcherCombo = new Combo(settingsGroup, SWT.BORDER | SWT.SINGLE | SWT.READ_ONLY);
		// Both matcher combos list every AgentGroupConfig.Match constant by its toString, and the
		// listeners turn the text back with valueOf; that round trip needs toString to return the
		// constant's name.
		for (AgentGroupConfig.Match match : AgentGroupConfig.Match.values()) {
			agentNameMatcherCombo.add(match.toString());
		}
		agentNameMatcherCombo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (selectedAgentMapping != null) {
					selectedAgentMapping.getDataObjectReadOnly().setAgentNameMatch(AgentGroupConfig.Match.valueOf(agentNameMatcherCombo.getText()));
				}				
			}
		});
		agentNameMatcherCombo.setEnabled(isEditable && isEnabled);
		
		UiUtils.createCompositeSpace(settingsGroup);
		
		hostLabel = new Label(settingsGroup, SWT.NONE);
		hostLabel.setText("Agent Host:");
		hostLabel.setEnabled(isEditable && isEnabled);

		hostTextField = new Text(settingsGroup, SWT.BORDER | SWT.SINGLE);
		data = new GridData();
		data.widthHint = 280;
		hostTextField.setLayoutData(data);
		// Unlike the alias and name listeners, this one is not detached on selection changes and
		// does not trigger validation; it only stores the host and refreshes the table.
		hostTextField.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				if (selectedAgentMapping != null) {
					selectedAgentMapping.getDataObjectReadOnly().setHostName(hostTextField.getText());
					agentInstanceTable.refresh();
				}
			}
		});
		hostTextField.addFocusListener(contextHelp.getInstanceOfContextHelpListener("Specify the dynaTrace Agent's host to support clustered servers which can be " +
																						"distinguished by their host or IP address."));
		hostTextField.setEnabled(isEditable && isEnabled);
		hostTextField.setEditable(isEditable);

		agentHostMatcherCombo = new Combo(settingsGroup, SWT.BORDER | SWT.SINGLE | SWT.READ_ONLY);
		for (AgentGroupConfig.Match match : AgentGroupConfig.Match.values()) {
			agentHostMatcherCombo.add(match.toString());
		}
		agentHostMatcherCombo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (selectedAgentMapping != null) {
					selectedAgentMapping.getDataObjectReadOnly().setHostNameMatch(AgentGroupConfig.Match.valueOf(agentHostMatcherCombo.getText()));
				}				
			}
		});
		agentHostMatcherCombo.setEnabled(isEditable && isEnabled);

		hostOptionalLabel = new Label(settingsGroup, SWT.NONE);
		hostOptionalLabel.setText("(optional)");
		hostOptionalLabel.setEnabled(isEditable && isEnabled);
		
		typeLabel = new Label(settingsGroup, SWT.NONE);
		typeLabel.setText("Type:");
		typeLabel.setEnabled(isEditable && isEnabled);

		typeCombo = new Combo(settingsGroup, SWT.BORDER | SWT.SINGLE | SWT.READ_ONLY);
		data = new GridData();
		data.widthHint = 200;
		typeCombo.setLayoutData(data);
		// Items come from ClientConstants.AGENT_TYPES; index 0 is the default used by the add
		// action and by agentMappingSelected.
		typeCombo.setItems(ClientConstants.AGENT_TYPES);
		typeCombo.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				// Ignored without a selection. The new type is stored first, before any question,
				// so declining the dialog below keeps the new type and the custom symbol together.
				if (selectedAgentMapping == null) {
					return;
				}
				AgentInstanceConfig agentInstanceConfig = selectedAgentMapping.getDataObjectReadOnly();
				agentInstanceConfig.setType(typeCombo.getText());
				// A custom symbol is only replaced after the user confirms. Without one, the
				// default image is shown straight away.
				if (agentSymbol != null) {
					if (!MessageDialog.openConfirm(configDialog.getShell(), "Change Agent Symbol", "Would you like to restore the default symbol for '"
										+ typeCombo.getText() + "'" + "?")) {
						return;
					}
				}
				Image newSymbol = ImageManager.getDefaultImageForAgent(agentInstanceConfig.getType());
	            imageButton.setImage(newSymbol);
	            imageButton.redraw();
	            // The default image is shown but never put in agentSymbol, so only custom images
	            // are disposed here; an empty symbol string marks the mapping as using its type's
	            // default.
	            UiUtils.dispose(agentSymbol);
	            agentSymbol = null;
	            agentInstanceConfig.setSymbol("");
			}
			
			@Override
			public void widgetDefaultSelected (SelectionEvent e) {
				widgetSelected(e);
			}
		});
		typeCombo.addFocusListener(contextHelp.getInstanceOfContextHelpListener("Choose the type of this dynaTrace Agent."));
		typeCombo.setEnabled(isEditable && isEnabled);

		imageButton = new Button(settingsGroup, SWT.PUSH | SWT.FLAT);
		imageButton.setToolTipText("Click to change symbol");
		data = new GridData(80, 80);
		data.horizontalAlignment = GridData.BEGINNING;
		data.verticalAlignment = GridData.END;
		data.grabExcessHorizontalSpace = true;
		data.grabExcessVerticalSpace = true;
		data.horizontalSpan = 2;
		data.verticalSpan = 3;
		imageButton.setLayoutData(data);
		imageButton.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				if (selectedAgentMapping == null) {
					return;
				}
				// Does nothing without a selection. The dialog's filter path is kept even when the
				// user cancels.
				FileDialog imageChooser = new FileDialog(Client.getShell(), SWT.OPEN | SWT.APPLICATION_MODAL);
				imageChooser.setText("Choose a agent symbol");
				imageChooser.setFilterPath(imageChooserPath);
				imageChooser.setFilterNames(ImageConstants.SUPPORTED_IMAGEFORMATS_NAMES);
				imageChooser.setFilterExtensions(ImageConstants.SUPPORTED_IMAGEFORMATS_EXTENSIONS);
				String imageFileName = imageChooser.open();
				imageChooserPath = imageChooser.getFilterPath();
				if (imageFileName == null) {
					return;
				}
				File imageFile = new File(imageFileName);
				// 786432 bytes is 768 × 1024, the 768 KB limit named in the message; a directory
				// or a missing path also fails the isFile check.
				if (!imageFile.isFile() || (imageFile.length() > 786432L)) {
					MessageDialog.openError(
							configDialog.getShell(), "Change Agent Symbol",
							"The selected image is not a valid file or the image is too large.\n"
							+ "The maximum image size is 768 KB.");
					return;
				}
				Image newSymbol = ImageManager.loadExternal(imageFileName);
				if (newSymbol == null) {
					MessageDialog.openError(
							configDialog.getShell(), "Change Agent Symbol",
							"The selected image has not a valid image format or the\n"
							+ "image format is not supported.");
					return;
				}
				// scale image
				Image oldSymbol = newSymbol;
				newSymbol = ImageManager.instance().resizeImage(oldSymbol, 64, 64);
				if (newSymbol == null) {
					newSymbol = oldSymbol;
				} else {
					if (!oldSymbol.isDisposed()) {
						oldSymbol.dispose();
					}
				}
				// store symbol in the agent config
				String agentSymbolString = ImageManager.encodeBinaryToBase64(newSymbol);
				if (agentSymbolString == null) {
					MessageDialog.openError(
							configDialog.getShell(), "Change Agent Symbol",
							"The selected image cannot be converted to store within the application profile.");
					newSymbol.dispose();
					return;
				}
				selectedAgentMapping.getDataObjectReadOnly().setSymbol(agentSymbolString);
				imageButton.setImage(newSymbol);
				// The old custom image is disposed only after the button shows the new one, so the
				// button never shows a disposed image.
				UiUtils.dispose(agentSymbol);
				agentSymbol = newSymbol;
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				widgetSelected(e);
			}
		});
		imageButton.addFocusListener(contextHelp.getInstanceOfContextHelpListener("Choose a symbol representing this dynaTrace Agent within the realtime \"Visualization\" view."));
		imageButton.setEnabled(isEditable && isEnabled);

		UiUtils.createCompositeSpace(settingsGroup);

		// Its enabled state is set here and later in MappingItemManager.setEnabled.
		captureButton = new Button(settingsGroup, SWT.CHECK);
		captureButton.setText(" Capture Events");
		captureButton.setEnabled(isEditable && isEnabled);

		captureButton.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				widgetSelected(e);
			}

			@Override
			public void widgetSelected(SelectionEvent e) {
				if (selectedAgentMapping != null) {
					selectedAgentMapping.getDataObjectReadOnly().setCapture(captureButton.getSelection());
				}
			}
		});
		captureButton.addFocusListener(contextHelp.getInstanceOfContextHelpListener("Specify the event capturing for the dynaTrace Agent."));

		// Empty label fills one grid cell so the Advanced button lands in the intended column.
		new Label(settingsGroup, SWT.NONE);	// spacer

		advancedAgentSettingsButton = new Button(settingsGroup, SWT.PUSH);
		advancedAgentSettingsButton.setText("Advanced...");
		advancedAgentSettingsButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (selectedAgentMapping != null) {
					// The dialog gets the selected mapping itself, so any change it makes goes
					// straight into that mapping.
					AdvancedAgentSettingsDialog dialog = new AdvancedAgentSettingsDialog(Client.getShell(), isEnabled, isEditable, selectedAgentMapping, techType);
					dialog.open();
				}
			}
		});
		advancedAgentSettingsButton.setEnabled(isEditable && isEnabled);

		// The Debug button exists only in debug mode; otherwise debugAgentSettingsButton stays
		// null and setEnabled skips it.
		if (Client.isDebugMode()) {
			UiUtils.createCompositeSpace(settingsGroup);

			debugAgentSettingsButton = new Button(settingsGroup, SWT.PUSH);
			debugAgentSettingsButton.setText("Debug...");
			debugAgentSettingsButton.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					if (selectedAgentMapping != null) {
						DebugAgentSettingsDialog dialog = new DebugAgentSettingsDialog(Client.getShell(), isEnabled, isEditable, selectedAgentMapping);
						dialog.open();
					}
				}
			});
			debugAgentSettingsButton.setEnabled(isEditable && isEnabled);
		}
		
		this.configDialog.validateAllComponents();
		// With nothing selected the selection count is 0, so this turns off every detail widget
		// until a row is chosen.
		this.mappingItemManager.setEnabled(isEditable && isEnabled);

		return agentContent;
	}

	/**
	 * Copies the selected mapping into the form, or blanks the form when nothing is selected.
	 * Callers must first detach the alias and name modify listeners, as selectionChanged does.
	 */
	private void agentMappingSelected() {
		if (selectedAgentMapping == null) {
			aliasText.setText("");
			agentNameText.setText("");
			agentNameMatcherCombo.setText("");
			hostTextField.setText("");
			agentHostMatcherCombo.setText("");
			typeCombo.setText("");
			// With no selection the button gets whatever agentSymbol holds at that moment, which
			// may be null.
			imageButton.setImage(agentSymbol);
			imageButton.redraw();
			captureButton.setSelection(false);
		} else {
			AgentInstanceConfig agentInstanceConfig = selectedAgentMapping.getDataObjectReadOnly();
			aliasText.setText(selectedAgentMapping.getKeyId());
			agentNameText.setText(agentInstanceConfig.getAgentName());
			agentNameMatcherCombo.setText(agentInstanceConfig.getAgentNameMatch().toString());
			hostTextField.setText(agentInstanceConfig.getHostName());
			agentHostMatcherCombo.setText(agentInstanceConfig.getHostNameMatch().toString());
			// An empty or null type is replaced in the config itself, so merely selecting a
			// mapping can change its stored type to AGENT_TYPES[0].
			if ((agentInstanceConfig.getType() == null) || (agentInstanceConfig.getType().length() == 0)) {
				// set default type to prevent saving null
				agentInstanceConfig.setType(ClientConstants.AGENT_TYPES[0]);
			}
			typeCombo.setText(agentInstanceConfig.getType());
			// A stored symbol is decoded into a new image, scaled to 64×64 when possible, and kept
			// in agentSymbol. The previous image is taken off the button before it is disposed.
			if ((agentInstanceConfig.getSymbol() != null) && (agentInstanceConfig.getSymbol().length() > 0)) {
	            if (agentSymbol != null) {
	            	imageButton.setImage(null);
	            	UiUtils.dispose(agentSymbol);
	            	agentSymbol = null;
	            }
	            // decode symbol to an image, resize it, and show it
	            Image newSymbol = ImageManager.decodeBase64ToBinary(agentInstanceConfig.getSymbol());
	            if (newSymbol == null) {
					// A symbol string that cannot be decoded only shows a message; the stored
					// string stays unchanged and the type's default image is shown.
					MessageDialog.openInformation(
							configDialog.getShell(), "Change Agent Symbol",
							"The stored image data cannot be converted to an image object.\n"
							+ "The default agent type symbol will be used instead.");
				} else {
					// scale image
					agentSymbol = ImageManager.instance().resizeImage(newSymbol, 64, 64);
					if (agentSymbol == null) {
						agentSymbol = newSymbol;
					} else {
						if (!newSymbol.isDisposed()) {
							newSymbol.dispose();
						}
					}
				}
			} else {
				// A mapping with no symbol disposes any custom image left from the previous
				// selection.
				if (agentSymbol != null) {
					agentSymbol.dispose();
					agentSymbol = null;
				}
			}
			// The type's default image is the fallback whenever there is no usable custom image.
			if (agentSymbol != null && !agentSymbol.isDisposed()) {
				imageButton.setImage(agentSymbol);
			} else {
				imageButton.setImage(ImageManager.getDefaultImageForAgent(agentInstanceConfig.getType()));
			}
			imageButton.redraw();
			captureButton.setSelection(agentInstanceConfig.isCapture());
		}		
	}

	/**
	 * Keeps two ways of naming apart. A new mapping (runtime id 0) gets an editable alias field
	 * and no rename button; an existing mapping gets a read-only field and the rename dialog. For
	 * example, a mapping just added by the add action has runtime id 0, so its alias can be typed
	 * straight into the field.
	 */
	private void updateRenamingWidgetsState() {
		boolean isNewConfig = isNewConfig(selectedAgentMapping);

		if (aliasRenameButton != null && !aliasRenameButton.isDisposed()) {
			aliasRenameButton.setVisible(isEditable
					&& permissionGranted
					&& isEnabled
					&& (agentGroupReference != null)
					&& (selectedAgentMapping != null)
					&& !isNewConfig);
		}
		if (aliasText != null && !aliasText.isDisposed()) {
			aliasText.setEnabled(isEditable
					&& permissionGranted
					&& isEnabled
					&& isNewConfig);
			aliasText.setEditable(isEditable
					&& permissionGranted
					&& isEnabled
					&& isNewConfig);
		}
	}

	@Override
	public void setNewMode(boolean isNewMode) {
		super.setNewMode(isNewMode);
		updateRenamingWidgetsState();
	}

	/**
	 * Returns true only when selectedAgentMapping is one of the model's rows (compared by
	 * reference) and the given object's runtime id is 0. It returns false when nothing is selected
	 * or the selection is not in the model.
	 */
	private boolean isNewConfig(AgentMappingReference object) {
		for (AgentMappingReference agentMapping : agentMappingModel.getData()) {
			if (agentMapping == selectedAgentMapping) {
				return (object.getRuntimeId() == 0);
			}
		}
		return false;
	}

	@Override
	public void setFocus() {
		if (!permissionGranted) {
			setHintBoxText("Sorry, you don't have the permission to change System Profile settings.");
		} else {
			if (focusedControl.isEnabled()) {
				focusedControl.forceFocus();
			} else {
				setHintBoxText("Specify the properties of the dynaTrace Agent.");
			}
		}
	}

	@Override
	public String validate() {
		String errorMessage = null;
		if (selectedAgentMapping != null) {
			ArrayList<String> existingAgentNames = new ArrayList<String>();
			for (AgentMappingReference agentMappingReference : agentGroupReference.getDataObjectReadOnly().getAgentMappings()) {
				if (selectedAgentMapping != agentMappingReference) {
					existingAgentNames.add(agentMappingReference.getKeyId());
				}
			}
			validator.setExistingAgentNames(existingAgentNames);
			errorMessage = validator.isValid(selectedAgentMapping.getKeyId());
			if (errorMessage != null) {
				return errorMessage;
			}
			errorMessage = validator.isValidAgentName(selectedAgentMapping.getDataObjectReadOnly().getAgentName());
		}
		return errorMessage;
	}

	@Override
	public void dispose() {
		UiUtils.dispose(agentSymbol);
		selectedAgentMapping = null;
	}

	public AgentGroupReference getAgentGroupConfig() {
		return agentGroupReference;
	}

	@Override
	protected Class<?> getConfigClass() {
		return AgentInstanceConfig.class;
	}

	/**
	 * Grants every permission and system permission check; both clipboard adapters return it.
	 */
	private static SystemPermissionChecker PERMISSION_CHECKER = new SystemPermissionChecker() {

		@Override
		public boolean hasSystemPermission(SessionReference sessionReference, Permission... permission) {
			return true;
		}

		@Override
		public boolean hasPermission(Permission... permission) {
			return true;
		}

		@Override
		public boolean hasAnySystemPermission(SessionReference sessionReference) {
			return true;
		}
	};


	// ------------------ other handlers -----------------------------
	private class RemoveAgentMappingAction extends AbstractButtonBarAction {

		private RemoveAgentMappingAction() {
			super("Delete", "delete.gif");
		}

		@Override
		public void run() {
			List<AgentMappingReference> selectedItems = agentInstanceTable.getSelectedItems();
			AgentMappingReference agentMappingReference;
			for (Iterator<AgentMappingReference> iterator = selectedItems.iterator(); iterator.hasNext();) {
				agentMappingReference = iterator.next();
				agentGroupReference.getDataObjectReadOnly().getAgentMappings().remove(agentMappingReference);
				agentMappingModel.getData().remove(agentMappingReference);
			}
			agentInstanceTable.deselectAllItems();
			agentInstanceTable.refresh();
			// This is the action's own setEnabled, given the component's isEnabled flag.
			setEnabled(AgentInstancesConfigurationComponent.this.isEnabled);
			configDialog.validateAllComponents();
		}
	}


	// ------------------ table -----------------------------

	private class MappingCopyDataAdapter extends CopyDataAdapter {
		List<AgentMappingReference> mappings = null;

		public MappingCopyDataAdapter(List<AgentMappingReference> mappings) {
			this.mappings = mappings;
		}

		@Override
		public Transfer[] getSupportedCopyTransfers() {
			return new Transfer[] { AgentMappingTransfer.getInstance() };
		}

		@Override
		public Transfer getDefaultTransferForCopy() {
			return AgentMappingTransfer.getInstance();
		}

		@Override
		public boolean isCopyOptionEnabled() {
			return (mappings != null)
				&& !mappings.isEmpty();
		}

		@Override
		public void provideCopyDataSet(ClipboardFeeder clipboardFeeder) {
			// Checks the state again because the clipboard may ask for data some time after the
			// action was enabled.
			if (isCopyOptionEnabled()) {		//if copy action is enabled it may be necessary to check again if action should be enabled or not here
				clipboardFeeder.sendToClipboard(this.mappings, AgentMappingTransfer.getInstance());
			}
		}

		public PermissionChecker getPermissionChecker() {
			return AgentInstancesConfigurationComponent.PERMISSION_CHECKER;
		}
	}

	private class CopyAgentMappingAction extends AbstractButtonBarAction {

		private CopyAgentMappingAction() {
			super("Copy", "copy.gif");
			setAccelerator(Action.convertAccelerator("CTRL+C"));
		}

		@Override
		public void run() {
			if (isEnabled()) {
				List<AgentMappingReference> selectedItems = agentInstanceTable.getSelectedItems();
				CopyAction.instance().copyToClipboard(new MappingCopyDataAdapter(selectedItems));
			}
		}
	}

	private class MappingPasteDataAdapter extends PasteDataAdapter{

		@Override
		public boolean isPasteOptionEnabled() {
			return true;	//just allow to paste. allow opening context menu and show cope&paste items
		}

		private void pasteCopyDataObject(Collection<AgentMappingReference> pastedMappings) {
			for (AgentMappingReference mapping : pastedMappings) {
				// Pasted mappings are cloned and each gets a unique "Copy (n) " alias before being
				// added to both the group config and the model.
				AgentMappingReference newMapping = mapping.clone();
				newMapping.setKeyId(findUniqueCopyName(newMapping.getKeyId(),agentMappingModel.getData()));
				agentGroupReference.getDataObjectReadOnly().getAgentMappings().add(newMapping);
				agentMappingModel.getData().add(newMapping);
				agentInstanceTable.setSelection(mapping);
			}
			agentInstanceTable.refresh();
			configDialog.validateAllComponents();
		}

		/**
		 * n is the count of existing aliases that equal the name, or are longer, contain "Copy ("
		 * and contain the name. For example, pasting "Web" into a list holding "Web" and "Copy (1)
		 * Web" counts 2 and returns "Copy (2) Web".
		 */
		private String findUniqueCopyName(String name, Collection<AgentMappingReference> mappings) {
			int dupl = 0;
			for (AgentMappingReference mapping : mappings)
				if (mapping.getKeyId().equals(name) || (mapping.getKeyId().length() > name.length() && mapping.getKeyId().indexOf("Copy (") != -1 && mapping.getKeyId().indexOf(name) != -1))
					dupl++;
			return "Copy (" + dupl + ") " + name;
		}

		@Override
		public Transfer[] getSupportedPasteTransfers() {
			return new Transfer[] { AgentMappingTransfer.getInstance() };
		}

		@Override
		public void paste(ClipboardAccessor clipboardAccessor) {
			// An empty or missing clipboard payload is ignored, so nothing changes and nothing is
			// revalidated.
			Collection<AgentMappingReference> mappings = clipboardAccessor.receive(AgentMappingReference.class, AgentMappingTransfer.getInstance());
			if (mappings == null || mappings.isEmpty())
				return;
			pasteCopyDataObject(mappings);
		}

		public com.dynatrace.diagnostics.sdk.security.SystemPermissionChecker getSystemPermissionChecker() {
			return AgentInstancesConfigurationComponent.PERMISSION_CHECKER;
		}

		public PermissionChecker getPermissionChecker() {
			return AgentInstancesConfigurationComponent.PERMISSION_CHECKER;
		}
	}

	private class PasteAgentMappingAction extends AbstractButtonBarAction {

		private PasteAgentMappingAction() {
			super("Paste", "paste.gif");
			setAccelerator(Action.convertAccelerator("CTRL+V"));
		}

		@Override
		public void run() {
			if (isEnabled()) {
				PasteAction.instance().pasteFromClipboard(new MappingPasteDataAdapter());
			}
		}
	}

	private class AddAgentMappingAction extends AbstractButtonBarAction {

		private AddAgentMappingAction() {
			super("Add...", "add.gif");
		}

		@Override
		public void run() {
			AgentMappingReference agentMappingReference = new AgentMappingReference(new AgentInstanceConfig());
			String symbolicName = null;

			int addNumber = 0;
			boolean isSymbolicNameUnique = false;
			while (!isSymbolicNameUnique) {
				symbolicName = agentGroupReference.getKeyId();
				if (addNumber > 0) {
					symbolicName = symbolicName + "(" + addNumber + ")";
				}
				addNumber++;
				String lcSymbolicName = symbolicName.toLowerCase();
				if (lcSymbolicName.endsWith("Group".toLowerCase())) {
					symbolicName = symbolicName.substring(0, lcSymbolicName.lastIndexOf("Group".toLowerCase()));
				}
				symbolicName = symbolicName.trim();
				ArrayList<String> existingAgentNames = new ArrayList<String>();
				for (AgentMappingReference reference : agentGroupReference.getDataObjectReadOnly().getAgentMappings()) {
					existingAgentNames.add(reference.getKeyId());
				}
				validator.setExistingAgentNames(existingAgentNames);
				// The validator's existing-name check returning null is what counts as unique
				// here; the name list is rebuilt on every try.
				isSymbolicNameUnique = (validator.checkExistingAgentNames(symbolicName, symbolicName) == null);
			}

			agentMappingReference.setKeyId(symbolicName);
			AgentInstanceConfig agentMappingConfig = agentMappingReference.getDataObjectReadOnly();
			// A new mapping starts with the first agent type so it is never saved with an empty
			// type.
			agentMappingConfig.setType(ClientConstants.AGENT_TYPES[0]);
			agentGroupReference.getDataObjectReadOnly().getAgentMappings().add(agentMappingReference);
			agentMappingModel.getData().add(agentMappingReference);

			agentInstanceTable.refresh();
			// Selecting the new row starts selectionChanged, which fills the form; the mapping's
			// runtime id is 0, so its alias field is editable.
			agentInstanceTable.setSelection(agentMappingReference);
			configDialog.validateAllComponents();
			updateRenamingWidgetsState();
		}
	}

	protected class MappingItemManager extends TableItemManager {

		@Override
		public void createActions() {
			defaultPasteAction = new PasteAgentMappingAction();
			defaultCopyAction = new CopyAgentMappingAction();

			defaultAddAction = new AddAgentMappingAction();
			defaultDeleteAction = new RemoveAgentMappingAction();
		}

		@Override
		public ButtonBarAction[] getButtonBarActions() {
			return new ButtonBarAction[] { (ButtonBarAction)defaultAddAction, (ButtonBarAction)defaultDeleteAction };
		}

		@Override
		public IAction[] getContextMenuActions() {
			return new IAction[] { defaultAddAction, null, defaultCopyAction, defaultPasteAction, defaultDeleteAction };
		}

		@Override
		public void setEnabled(boolean isEnabled) {

			if (agentInstanceTable != null && !agentInstanceTable.isDisposed()) {
				boolean singleSelect = agentInstanceTable.getSelectionCount() == 1;
				boolean isNewCreated = isNewConfig(selectedAgentMapping);
				defaultAddAction.setEnabled(isEditable && isEnabled);
				defaultCopyAction.setEnabled(isEnabled && (agentInstanceTable.getSelectionCount() > 0));
				// A fresh paste adapter is built on each call only to ask PasteAction whether the
				// clipboard holds something pasteable.
				defaultPasteAction.setEnabled(isEditable && isEnabled && PasteAction.instance().isPasteable(new MappingPasteDataAdapter()));
				defaultDeleteAction.setEnabled(isEditable && isEnabled && (agentInstanceTable.getSelectionCount() > 0));
				if (agentGroup != null && !agentGroup.isDisposed()) {
					agentGroup.setEnabled(isEnabled);
				}
				if (aliasLabel != null && !aliasLabel.isDisposed()) {
					aliasLabel.setEnabled(isEnabled && singleSelect);
				}
				if (aliasText != null && !aliasText.isDisposed()) {
					aliasText.setEnabled(isEnabled && singleSelect && isNewCreated);
				}
				if (typeLabel != null && !typeLabel.isDisposed()) {
					typeLabel.setEnabled(isEnabled && singleSelect);
				}
				if (typeCombo != null && !typeCombo.isDisposed()) {
					typeCombo.setEnabled(isEnabled && singleSelect);
				}
				if (imageButton != null && !imageButton.isDisposed()) {
					imageButton.setEnabled(isEnabled && singleSelect);
				}
				if (agentNameLabel != null && !agentNameLabel.isDisposed()) {
					agentNameLabel.setEnabled(isEnabled && singleSelect);
				}
				if (agentNameText != null && !agentNameText.isDisposed()) {
					agentNameText.setEnabled(isEnabled && singleSelect);
				}
				if (agentNameMatcherCombo != null && !agentNameMatcherCombo.isDisposed()) {
					agentNameMatcherCombo.setEnabled(isEnabled && singleSelect);
				}
				if (hostLabel != null && !hostLabel.isDisposed()) {
					hostLabel.setEnabled(isEnabled && singleSelect);
				}
				if (hostTextField != null && !hostTextField.isDisposed()) {
					hostTextField.setEnabled(isEnabled && singleSelect);
				}
				if (agentHostMatcherCombo != null && !agentHostMatcherCombo.isDisposed()) {
					agentHostMatcherCombo.setEnabled(isEnabled && singleSelect);
				}
				if (hostOptionalLabel != null && !hostOptionalLabel.isDisposed()) {
					hostOptionalLabel.setEnabled(isEnabled && singleSelect);
				}
				if (captureButton != null && !captureButton.isDisposed()) {
					captureButton.setEnabled(isEnabled && singleSelect);
				}
				if (advancedAgentSettingsButton != null && !advancedAgentSettingsButton.isDisposed()) {
					advancedAgentSettingsButton.setEnabled(isEnabled && singleSelect);
				}
				if (debugAgentSettingsButton != null && !debugAgentSettingsButton.isDisposed()) {
					debugAgentSettingsButton.setEnabled(isEnabled && singleSelect);
				}
			}			
		}

		@Override
		public void selectionChanged(SelectionChangedEvent event) {
			super.selectionChanged(event);
			selectedAgentMapping = agentInstanceTable.getSelectedFirstItem();
			aliasText.removeModifyListener(aliasTextModifyListener);
			agentNameText.removeModifyListener(agentNameTextModifyListener);
			agentMappingSelected();
			aliasText.addModifyListener(aliasTextModifyListener);
			agentNameText.addModifyListener(agentNameTextModifyListener);
			setEnabled(AgentInstancesConfigurationComponent.this.isEditable && AgentInstancesConfigurationComponent.this.isEnabled);
			updateRenamingWidgetsState();
		}
		
	}

}
