/*
 * Shows a modal sensor placement dialog whose upper part depends on wizardMode: in include and
 * exclude modes a content selector tree is built, and in every other mode a method component is
 * built. Below it sits a configuration group with a Sensor Group combo, an add-group button and an
 * optional forced API. A caller constructs the dialog with classes and methods, then calls
 * opentContent, which stores the configuration, mode and communication manager before opening.
 * While the dialog is built and used, wizardMode decides which component is created and which one
 * getSelectedClassRules reads. Listeners keep selectedSensorGroup, forceApi and selectedApi
 * current, and each change re-runs validateAllComponents; after closing, the caller reads the
 * getters and checks whether the return code is OK or FINISHED.
 */
package com.dynatrace.diagnostics.client.domain.agent.instrumentation;

import com.dynatrace.diagnostics.client.Client;
import com.dynatrace.diagnostics.client.communication.CommunicationManagerInterface;
import com.dynatrace.diagnostics.client.domain.configuration.tier.ApiComboBox;
import com.dynatrace.diagnostics.client.domain.configuration.tier.SensorGroupConfigurationDialog;
import com.dynatrace.diagnostics.client.domain.configuration.tier.WizardMode;
import com.dynatrace.diagnostics.global.ClientServerConstants;
import com.dynatrace.diagnostics.metadata.MetaClass;
import com.dynatrace.diagnostics.metadata.MetaMethod;
import com.dynatrace.diagnostics.ruleset.ClassRule;
import com.dynatrace.diagnostics.ruleset.SensorGroupConfig;
import com.dynatrace.diagnostics.sdk.resources.images.ImageManager;
import com.dynatrace.diagnostics.sdk.ui.components.ComboComponent;
import com.dynatrace.diagnostics.sdk.ui.components.tree.TreeControllerSelectionListener;
import com.dynatrace.diagnostics.sdk.ui.components.tree.TreeStructureBuilder;
import com.dynatrace.diagnostics.sdk.ui.components.tree.TreeStructureBuilderSelectionListener;
import com.dynatrace.diagnostics.sdk.ui.dialogs.ConfigurationDialog;
import com.dynatrace.diagnostics.sdk.ui.utils.TextUtils;
import com.dynatrace.diagnostics.sdk.ui.utils.UiUtils;
import com.dynatrace.diagnostics.server.shared.ApplicationConfig;
import com.dynatrace.diagnostics.server.shared.ApplicationProfileConfig;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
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
 * Dialog to show instrumentation wizard.
 */
public class InstrumentationWizardDialog extends ConfigurationDialog {

    /**
	 * FINISH ID Finish Button
	 */
	public static final int FINISHED = 16;

	/**
	 * Created only outside include and exclude modes, so it stays null in those modes.
	 */
	private InstrumentationWizardMethodComponent methodsComponent = null;

	private Collection<MetaClass> metaClasses = null;

	private Map<String, List<MetaMethod>> metaMethodsMap = null;

	/**
	 * Replaced by opentContent before the dialog opens.
	 */
	private WizardMode wizardMode = WizardMode.zoominto;

	private ApplicationConfig applicationConfig = null;

	private String dialogMessage = null;

	private ComboComponent<SensorGroupConfig> sensorGroupCombo = null;

	private ApiComboBox apiCombo = null;

	private Button forceApiCheckBox = null;

	private Button createSensorGroup = null;

	private ApplicationProfileConfig selectedProfile = null;

	private SensorGroupConfig selectedSensorGroup = null;

	/**
	 * Set to "App" when no sensor group is known, and to an empty string when the API is not
	 * forced.
	 */
	private String selectedApi = null;
	
	/**
	 * Taken from the first meta class; it filters which sensor groups the combo offers.
	 */
	private ClientServerConstants.TechnologyType type = ClientServerConstants.TechnologyType.unknown;

	private boolean forceApi = false;

	private CommunicationManagerInterface communicationManager = null;

	/**
	 * Created only in include and exclude modes, so it stays null otherwise.
	 */
	private InstrumentationWizardContentSelectorComponent selectorComponent;
	
	private Button finishButton;

	/**
	 * @param parentShell
	 * @param metaClasses
	 * @param metaMethodsMap
	 */
	public InstrumentationWizardDialog(Shell parentShell,
			Collection<MetaClass> metaClasses,
			Map<String, List<MetaMethod>> metaMethodsMap) {
		super(parentShell, SWT.APPLICATION_MODAL | SWT.RESIZE);
		this.metaClasses = metaClasses;
		this.metaMethodsMap = metaMethodsMap;
		// Only the first class decides the type; with an empty collection the type stays unknown,
		// and the combo then accepts groups of every technology.
		if (metaClasses.size() > 0) {
			type = metaClasses.iterator().next().getTechnologyType();
		}

	}

	/**
	 * Size
	 */
	@Override
	protected Point getDefaultShellSize() {
		return new Point(600, 550);
	}

	/**
	 * Sets the dialog's title image for the shell..
	 */
	@Override
	protected Image getTitleImage() {
		return ImageManager.instance().getImage("dlg/addrule.gif");
	}

	/**
	 * Sets the dialog's title text.
	 */
	@Override
	protected String getTitleText() {
		return "Sensor Placement Wizard";
	}

	@Override
	protected void finalize() throws Throwable {
		Client.logDebug("FINALIZED: InstrumentationWizard Dialog");
		super.finalize();
	}

	/**
	 * Create buttons.
	 */
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		okButton = createButton(parent, IDialogConstants.OK_ID, "Next >", true);
		// FINISHED is a custom button id that buttonPressed routes to finishedPressed.
		finishButton = createButton(parent, FINISHED, IDialogConstants.FINISH_LABEL, false);
		createButton(parent, IDialogConstants.CANCEL_ID, getCancelButtonLabel(), false);
		// Outside include and exclude modes, Next and Finish start disabled until the method
		// component reports a non-empty selection; in include and exclude modes they start enabled
		// and may later be toggled by the selector listener.
		if(!(WizardMode.include==wizardMode || WizardMode.exclude==wizardMode)){
			finishButton.setEnabled(false);	
			enableOkButton(false);
		}
	}

	@Override
	protected void buttonPressed(int buttonId) {
		// Any button id other than the three created here is ignored.
		if (IDialogConstants.OK_ID == buttonId) {
			okPressed();
		} else if (FINISHED == buttonId) {
			finishedPressed();
		} else if (IDialogConstants.CANCEL_ID == buttonId) {
			cancelPressed();
		}

	}

	@Override
	protected void okPressed() {
		// An empty selection needs the user's confirmation before the dialog proceeds.
		if (!selectionCheckConfirmed()) {
			return;
		}
		super.okPressed();
	}

	protected void finishedPressed() {
		if (!selectionCheckConfirmed()) {
			return;
		}
		// The FINISHED return code lets the caller tell Finish apart from Next.
		setReturnCode(FINISHED);
		close();
	}

	/**
	 * @return true if there is a selection or the user confirms to continue without one
	 */
	private boolean selectionCheckConfirmed() {
		// Null and empty rule collections are treated alike and lead to the confirm prompt.
		if (getSelectedClassRules() == null || getSelectedClassRules().isEmpty()) {
			return MessageDialog.openConfirm(Client.getShell(),
					"Sensor Placement Wizard",
					"No selection made. Do you want to continue?");
		}
		return true;

	}

	@Override
	protected void initContent(Composite parent) {

		setTitle(dialogMessage);
		if (WizardMode.include == wizardMode || WizardMode.exclude == wizardMode) {

			selectorComponent = new InstrumentationWizardContentSelectorComponent(this,
					true, true);

			selectorComponent.init(metaClasses, communicationManager,
					metaMethodsMap, wizardMode);

			selectorComponent.createContent(parent, getContextHelpAreaComponent());			

			selectorComponent
					.addTreeStructurebuilderListner(new TreeStructureBuilderSelectionListener() {
						@Override
						public void selectionChanged(
								TreeStructureBuilder<?> treeStructureBuilder) {
							String label = treeStructureBuilder.getLabel();
							// Keeps the title in step with the tree builder's current label, for
							// example "Generate Inclusion Rules for {0}." with that label merged
							// in.
							setTitle(generateTitle(label, wizardMode));
						}
					});

			selectorComponent
					.addSelectionListener(new TreeControllerSelectionListener<InstrumentationWizardContentSelectorComponent.InputRecord>() {
						@Override
						public void notifySelectionChanged(
								Collection<InstrumentationWizardContentSelectorComponent.InputRecord> selection) {
							// A null or empty selection disables both Next and Finish.
							boolean finishNextEnbled = selection != null && selection.size() != 0;
							okButton.setEnabled(finishNextEnbled);
							finishButton.setEnabled(finishNextEnbled);
						}
					});

		} else {
			methodsComponent = new InstrumentationWizardMethodComponent(this, true, true);
			methodsComponent.setData(metaClasses, communicationManager,
					metaMethodsMap);
			methodsComponent.createContent(parent, getContextHelpAreaComponent());
			
			contextHelp.setText("");
			methodsComponent
					.addSelectionChangedListener(new ISelectionChangedListener() {
						@Override
						public void selectionChanged(SelectionChangedEvent event) {
							// The method component's selection is compared with
							// StructuredSelection.EMPTY, so any non-empty selection enables both
							// buttons.
							boolean finishNextEnabled = event.getSelection() != null &&
								!event.getSelection().equals(StructuredSelection.EMPTY);
							okButton.setEnabled(finishNextEnabled);
							finishButton.setEnabled(finishNextEnabled);
						}
					});
		}

		// Built after the content part; this call also sets selectedProfile and fills the Sensor
		// Group combo.
		createConfigurationComposite(parent);
		contextHelp
				.setText("Use the Sensor Placement Wizard to select Sensor Rules for selected Configuration, and API. "
						+ "If no API is selected the original APIs of the selected Methods will be used for the generated Sensor Rules.");
	}

	/**
	 * @param mode label inserted into the title
	 * @param wizMode
	 * @return the title for the given wizard mode, empty for other modes
	 */
	private String generateTitle(String mode, WizardMode wizMode) {

		// Zoominto and any other mode fall through to the empty title.
		switch (wizMode) {
		case exclude:
			return TextUtils.merge("Generate Exclusion Sensor Rules for {0}.",
					new Object[] { mode });
		case include:
			return TextUtils.merge("Generate Inclusion Rules for {0}.",
					new Object[] { mode });
		}

		return "";
	}

	/**
	 * Opens the dialog for the given configuration and wizard mode.
	 * 
	 * @param applicationConfig
	 * @param mode 
	 * @param communicationManager
	 * @return the dialog's return code
	 */
	public int opentContent(ApplicationConfig applicationConfig,
			WizardMode mode, CommunicationManagerInterface communicationManager) {
		// These fields must be set before open(), because the content, buttons and configuration
		// group read them while the dialog is built.
		this.communicationManager = communicationManager;
		this.applicationConfig = applicationConfig;
		this.wizardMode = mode;

		// In exclude mode, for example, "Methods" is merged into the {0} placeholder of the
		// exclusion text; zoominto uses a fixed message.
		switch (wizardMode) {
		case exclude:
			dialogMessage = TextUtils.merge(
					"Generate Exclusion Sensor Rules for {0}.",
					new Object[] { "Methods" });
			break;
		case include:
			dialogMessage = TextUtils.merge(
					"Generate Inclusion Rules for {0}.",
					new Object[] { "Methods" });
			break;
		case zoominto:
			dialogMessage = "Generate Inclusion Sensor Rules for Callee Methods.";
			break;
		}

		return open();

	}

	@Override
	public void validateAllComponents() {
		// The API check comes first, so when both the API and the configuration are missing only
		// the API message is shown.
		if (forceApi && (selectedApi == null || selectedApi.length() == 0)) {
			setValidInput("No API for Sensor Rules selected. ");
			return;
		}
		if (selectedProfile == null) {
			setValidInput("No Configuration for Sensor Rules selected.");
			return;
		}
		setValidInput(null);

	}

	/**
	 * Reads the component that matches the current wizardMode; the other component is null.
	 */
	public Collection<ClassRule> getSelectedClassRules() {
		if (WizardMode.include == wizardMode|| WizardMode.exclude == wizardMode)
			return selectorComponent.getClassRules();
		else 
			return methodsComponent.getClassRules();
	}

	public ApplicationProfileConfig getSelectedProfile() {
		return selectedProfile;
	}

	public SensorGroupConfig getSelectedSensorGroup() {
		return this.selectedSensorGroup;
	}

	/**
	 * @return the selected API, or null if the API is not forced
	 */
	public String getSelectedApi() {
		// A null return means no API is forced, so the original APIs of the selected methods are
		// used, as the context help explains.
		if (forceApi) {
			return selectedApi;
		}
		return null;
	}

	private Composite createConfigurationComposite(Composite parent) {
		Composite configComposite = UiUtils.createComposite(parent, SWT.NONE, 2, 0, 0,
				0, 4, GridData.FILL_HORIZONTAL);

		Group group = new Group(configComposite, SWT.NONE);
		group.setText("Configuration");
		GridLayout gridLayout = new GridLayout(3, false);
		GridData gridData = new GridData(GridData.FILL_BOTH);

		group.setLayout(gridLayout);
		group.setLayoutData(gridData);

		// Without an application config, selectedProfile stays null, the combo stays empty and
		// validation reports a missing configuration.
		if (applicationConfig != null) {
			selectedProfile = applicationConfig
					.getActiveProfileConfig();
		}

		new Label(group, SWT.NONE).setText("Sensor Group:");

		sensorGroupCombo = new ComboComponent<SensorGroupConfig>(group,
				SWT.DROP_DOWN | SWT.READ_ONLY, false);
		sensorGroupCombo.getComboComponent().setLayoutData(
				new GridData(GridData.FILL_HORIZONTAL));
		// Cleared so that only refreshSensorGroupCombo or a user choice sets the group.
		selectedSensorGroup = null;

		sensorGroupCombo.getComboComponent().addFocusListener(new FocusListener() {

			@Override
			public void focusGained(FocusEvent e) {
				contextHelp
						.setText("Select the Sensor Group to which the Sensor Rules belong.");
			}

			@Override
			public void focusLost(FocusEvent e) {
			}

		});

		sensorGroupCombo.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetDefaultSelected(SelectionEvent event) {
				widgetSelected(event);
			}

			@Override
			public void widgetSelected(SelectionEvent event) {
				// Changing the group re-derives the API through setApiComboState when it is
				// forced, then re-validates.
				selectedSensorGroup = sensorGroupCombo.getSelection();
				setApiComboState();

				validateAllComponents();
			}

		});

		createSensorGroup = new Button(group, SWT.PUSH);
		createSensorGroup
				.setImage(ImageManager.instance().getImage("sensors_add.gif"));
		createSensorGroup.setToolTipText("Add Sensor Group ...");

		createSensorGroup.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				addSensorGroup();
			}
		});

		forceApiCheckBox = new Button(group, SWT.CHECK);
		forceApiCheckBox.setText("API");

		apiCombo = new ApiComboBox(group);
		// Because selectedSensorGroup was cleared above, this always yields "App" at this point.
		selectedApi = selectedSensorGroup == null ? "App"
				: selectedSensorGroup.getApi();
		GridData data = new GridData();
		data.widthHint = 200;
		apiCombo.getComboComponent().setLayoutData(data);

		apiCombo.getComboComponent().addFocusListener(new FocusListener() {

			@Override
			public void focusGained(FocusEvent e) {
				contextHelp
						.setText("Select the API to which the Sensor Rules belong. If no API is selected the original APIs of the selected Methods will be used for the generated Sensor Rules.");
			}

			@Override
			public void focusLost(FocusEvent e) {
			}

		});

		// Typed text and combo selections both update selectedApi, so editing the API by hand is
		// also validated.
		apiCombo.addModifyListener(new ModifyListener() {

			@Override
			public void modifyText(ModifyEvent event) {
				selectedApi = apiCombo.getText();
				validateAllComponents();
			}
		});

		apiCombo.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetDefaultSelected(SelectionEvent event) {
				widgetSelected(event);
			}

			@Override
			public void widgetSelected(SelectionEvent event) {
				selectedApi = apiCombo.getSelection();
				validateAllComponents();
			}

		});

		// forceApi starts false, so the API combo starts disabled.
		apiCombo.setEnabled(forceApi);

		forceApiCheckBox.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetDefaultSelected(SelectionEvent event) {
				widgetSelected(event);
			}

			@Override
			public void widgetSelected(SelectionEvent event) {
				// Toggling the checkbox re-applies the combo state, which either clears
				// selectedApi or sets it from the group.
				forceApi = forceApiCheckBox.getSelection();
				setApiComboState();
			}
		});

		forceApiCheckBox.addFocusListener(new FocusListener() {

			@Override
			public void focusGained(FocusEvent e) {
				contextHelp
						.setText("Select the API to which the Sensor Rules belong. If no API is selected the original APIs of the selected Methods will be used for the generated Sensor Rules.");
			}

			@Override
			public void focusLost(FocusEvent e) {
			}
		});

		// Must run after apiCombo exists, because the refresh also reloads the API combo's
		// content.
		refreshSensorGroupCombo();

		return group;

	}

	/**
	 * Opens the Sensor Group dialog and adds the created Sensor Group.
	 */
	private void addSensorGroup() {
		SensorGroupConfigurationDialog dlg = new SensorGroupConfigurationDialog(
				this.getShell(), applicationConfig);

		SensorGroupConfig cfg = null;

		int returnVal = dlg.open();
		// Both -1 and Cancel count as no new group.
		if (returnVal != -1 && returnVal != IDialogConstants.CANCEL_ID) {
			cfg = dlg.getSensorGroupConfig();
			// Appends the new group to the list from getSensorGroupConfigs, then rebuilds the
			// combo; the rebuild selects index 0, so the new group is selected explicitly
			// afterwards.
			applicationConfig.getSensorGroupConfigs().add(cfg);
			refreshSensorGroupCombo();
			sensorGroupCombo.setSelection(cfg);
			selectedSensorGroup = sensorGroupCombo.getSelection();
		}
	}

	/**
	 * With forcing off, the combo is disabled and cleared and selectedApi becomes "". With forcing
	 * on, the API comes from the selected group, or "App" when no group is selected, and the combo
	 * shows it.
	 */
	private void setApiComboState() {
		apiCombo.setEnabled(forceApi);
		if (!forceApi) {
			apiCombo.setText("");
			selectedApi = "";
		} else {
			selectedApi = selectedSensorGroup == null ? "App"
					: selectedSensorGroup.getApi();
			apiCombo.setSelection(selectedApi);
		}
	}

	/**
	 * Fills the Sensor Group combo with the method Sensor Groups matching the technology type.
	 */
	private void refreshSensorGroupCombo() {
		// Does nothing beyond clearing the combo while selectedProfile is null.
		sensorGroupCombo.removeAll();
		if (selectedProfile != null) {
			for (SensorGroupConfig sensorGroupConfig : applicationConfig
					.getSensorGroupConfigs()) {
				// Only method-type groups with a non-null API are kept, and only when their
				// technology matches the classes' type or that type is unknown.
				if (sensorGroupConfig != null
						&& sensorGroupConfig.getApi() != null
						&& (type == ClientServerConstants.TechnologyType.unknown || type
								.matchesTechType(sensorGroupConfig.getTechnologyType()))
						&& sensorGroupConfig.getSensorGroupType() == ClientServerConstants.SensorGroupType.method) {
					String sensorGroupName = sensorGroupConfig.getApi()
							+ " (" + ClientServerConstants.TechnologyType.fromAgentTechType(sensorGroupConfig.getTechnologyType())
							+ ", "+ sensorGroupConfig.getSensorGroupType() +") ";
					// For a group whose API is "App", the label reads "Sensor Group 'App
					// (<technology>, method) '", including the trailing space.
					sensorGroupName = "Sensor Group '" + sensorGroupName + "'";
					sensorGroupCombo.addItem(sensorGroupConfig, sensorGroupName);
				}
			}
			sensorGroupCombo.applyItemSet();
			apiCombo.refreshContent(applicationConfig, true);
			// The first matching group is chosen automatically; selectedApi is not updated here.
			if (sensorGroupCombo.getItemCount() > 0) {
				sensorGroupCombo.setSelectionByIndex(0);
				selectedSensorGroup = sensorGroupCombo.getSelection();
			}
		}

	}

}
