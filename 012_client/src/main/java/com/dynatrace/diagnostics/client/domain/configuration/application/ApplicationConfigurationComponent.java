package com.dynatrace.diagnostics.client.domain.configuration.application;

import com.dynatrace.diagnostics.client.Client;
import com.dynatrace.diagnostics.client.communication.CommunicationManagerInterface;
import com.dynatrace.diagnostics.client.communication.SystemProfilePreferencesSet;
import com.dynatrace.diagnostics.client.components.ConfigurationComponentWithLicense;
import com.dynatrace.diagnostics.client.core.actions.CopyAction;
import com.dynatrace.diagnostics.client.core.actions.PasteAction;
import com.dynatrace.diagnostics.client.core.base.CopyDataAdapter;
import com.dynatrace.diagnostics.client.core.base.PasteDataAdapter;
import com.dynatrace.diagnostics.client.dialog.EnableFeatureDialog;
import com.dynatrace.diagnostics.global.AgentGroupReference;
import com.dynatrace.diagnostics.global.AgentSettingsConfig;
import com.dynatrace.diagnostics.global.ClientServerConstants.TechnologyType;
import com.dynatrace.diagnostics.global.CoreApplicationProfileConfig;
import com.dynatrace.diagnostics.portlets.dnd.ProfileConfigurationTransfer;
import com.dynatrace.diagnostics.ruleset.SensorConfig;
import com.dynatrace.diagnostics.ruleset.SensorConfigurations;
import com.dynatrace.diagnostics.sdk.dashboard.copypaste.ClipboardAccessor;
import com.dynatrace.diagnostics.sdk.dashboard.copypaste.ClipboardFeeder;
import com.dynatrace.diagnostics.sdk.resources.images.ImageManager;
import com.dynatrace.diagnostics.sdk.security.Permission;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.sdk.sessions.SessionType;
import com.dynatrace.diagnostics.sdk.ui.actions.AbstractButtonBarAction;
import com.dynatrace.diagnostics.sdk.ui.actions.ButtonBarAction;
import com.dynatrace.diagnostics.sdk.ui.components.ContextHelpAreaComponent;
import com.dynatrace.diagnostics.sdk.ui.components.table.FilterableTableContentProvider;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableItemManager;
import com.dynatrace.diagnostics.sdk.ui.components.virtual.FilterableTableController;
import com.dynatrace.diagnostics.sdk.ui.components.virtual.VirtualTableComponent;
import com.dynatrace.diagnostics.sdk.ui.dialogs.ConfigurationDialog;
import com.dynatrace.diagnostics.sdk.ui.utils.TextUtils;
import com.dynatrace.diagnostics.sdk.ui.utils.UiUtils;
import com.dynatrace.diagnostics.server.shared.ApplicationConfig;
import com.dynatrace.diagnostics.server.shared.ApplicationProfileConfig;
import com.dynatrace.diagnostics.server.shared.LicenseResult;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Component for handling all applications in the application configuration.
 */
public class ApplicationConfigurationComponent extends ConfigurationComponentWithLicense {

	private ApplicationValidator validator;
	private Control focusedControl;

	private ApplicationConfigurationTableConfig internalTableConfiguration = new ApplicationConfigurationTableConfig();

	private VirtualTableComponent<ApplicationProfileConfig> tableComponent;
	private FilterableTableController<ApplicationProfileConfig> tableController;
	/**
	 * null means nothing is selected. The list is replaced, never changed in place.
	 */
	private List<ApplicationProfileConfig> selectedAppConfigs = null;

	private SessionReference sessionReference;

	private ApplicationConfig applicationConfig;

	private CommunicationManagerInterface communicationManager;

	private SystemProfilePreferencesSet systemProfilePreferencesSet;

	private boolean isServerConfig = false;

	/**
	 * Creates a {@link ApplicationConfigurationComponent}
	 * 
	 * @param parentDialog -
	 *            the parent {@link ConfigurationDialog}
	 * @param isEditable -
	 *            indicates whether controls are enabled for editing or not
	 * @param permissionGranted -
	 *            if user has permission to edit app config
	 * @param licenseResult
	 *            - determines which functionality is enabled
	 */
	public ApplicationConfigurationComponent(
		final ConfigurationDialog parentDialog,
		final boolean isEditable,
		final boolean permissionGranted,
		final LicenseResult licenseResult) {

		super(parentDialog, isEditable, permissionGranted, licenseResult);
		tableController = new FilterableTableController<ApplicationProfileConfig>(
			new FilterableTableContentProvider<ApplicationProfileConfig>(internalTableConfiguration) {

				/**
				 * {@inheritDoc}
				 */
				@Override
				public List<ApplicationProfileConfig> getUnfilteredData() {
					// A copy is returned so table filtering and sorting never touch the config's
					// own list. Before setApplicationConfig is called, the table is empty.
					if (applicationConfig != null) return new ArrayList<ApplicationProfileConfig>(
						applicationConfig.getProfileConfigs());
					return new ArrayList<ApplicationProfileConfig>();
				}

			});
	}

	/**
	 * Sets any {@link Collection}s of names that shouldn't be allowed.
	 * 
	 * @param invalidNames {@link Collection} of names that shouldn't be valid
	 * @param invalidSystemIds {@link Collection} of system ids that shouldn't be valid
	 */
	public void setInvalidData(final Collection<String> invalidNames, final Collection<String> invalidSystemIds) {
		// If either collection is null, the previous validator, or none, stays in place. With no
		// validator, validate() accepts any name.
		if (invalidNames == null || invalidSystemIds == null) return;
		validator = new ApplicationValidator(invalidNames, invalidSystemIds);
	}

	/**
	 * Sets the configuration to be edited
	 * 
	 * @param sessionReference
	 * @param applicationConfig
	 * @param communicationManager
	 * @param systemProfilePreferencesSet
	 */
	public void setApplicationConfig(
		SessionReference sessionReference,
		final ApplicationConfig applicationConfig,
		final CommunicationManagerInterface communicationManager,
		SystemProfilePreferencesSet systemProfilePreferencesSet) {
		this.sessionReference = sessionReference;
		// For a server session the configuration table and its button bar are disabled.
		isServerConfig = sessionReference.getType() == SessionType.server;
		this.applicationConfig = applicationConfig;
		this.communicationManager = communicationManager;
		this.systemProfilePreferencesSet = systemProfilePreferencesSet;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Composite createContent(
		final Composite parent,
		final ContextHelpAreaComponent contextHelp) {
		Group applicationGroup;
		Composite applicationContent;
		Composite content;
		GridLayout layout;
		GridData data;

		//Reset the selected configs
		selectedAppConfigs = null;

		applicationContent = UiUtils.createComposite(parent, SWT.NONE, 1,
			0, 0, 0, 0, GridData.FILL_BOTH);

		applicationGroup = new Group(applicationContent, SWT.SHADOW_ETCHED_IN);
		applicationGroup.setText("General"); //$NON-NLS-1$
		layout = new GridLayout(1, false);
		layout.marginHeight = 8;
		layout.marginWidth = 8;
		layout.verticalSpacing = 28;
		layout.horizontalSpacing = 0;
		applicationGroup.setLayout(layout);
		applicationGroup.setLayoutData(new GridData(GridData.FILL_BOTH));
		content = UiUtils.createComposite(applicationGroup, SWT.NONE, 2,
			0, 0, 8, 8, GridData.FILL_BOTH);

		final Label nameLabel = new Label(content, SWT.NONE);
		nameLabel.setText("Name:"); //$NON-NLS-1$
		nameLabel.setEnabled(isEditable);

		final Composite textContent = UiUtils.createComposite(content, SWT.NONE, 2, 0, 0, 0,
			8, GridData.HORIZONTAL_ALIGN_BEGINNING);

		final Text nameTextField = new Text(textContent, SWT.BORDER | SWT.SINGLE);
		// setApplicationConfig must have been called before createContent, because the fields are
		// filled from applicationConfig.
		nameTextField.setText(applicationConfig.getName());
		// setFocus depends on this field, so createContent must run before setFocus.
		focusedControl = nameTextField;

		nameTextField.addModifyListener(new ModifyListener() {

			public void modifyText(final ModifyEvent e) {
				final String profileName = nameTextField.getText();
				applicationConfig.setName(profileName);

				// The name also drives the preferences dialog. All components are revalidated
				// because validate() checks this name.
				if (configDialog instanceof SystemProfilePreferencesDialog) {
					((SystemProfilePreferencesDialog) configDialog).systemProfileNameChanged(profileName);
				}
				configDialog.validateAllComponents();
			}
		});
		nameTextField.addFocusListener(contextHelp.getInstanceOfContextHelpListener("Specify the name of your System Profile.")); //$NON-NLS-1$
		data = new GridData();
		data.widthHint = 337;
		nameTextField.setLayoutData(data);
		// The name can be changed only while the profile is new, even when the dialog is editable.
		nameTextField.setEnabled(isEditable && isNewMode);
		nameTextField.setEditable(isEditable);
		nameTextField.setTextLimit(50);

		final Label descLabel = new Label(content, SWT.NONE);
		descLabel.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_BEGINNING));
		descLabel.setText("Description:"); //$NON-NLS-1$
		descLabel.setEnabled(isEditable);

		final Text descTextField = new Text(content, SWT.BORDER | SWT.WRAP
			| SWT.MULTI | SWT.V_SCROLL);
		descTextField.setText(applicationConfig.getDescription());

		data = new GridData(320, 60);
		descTextField.setLayoutData(data);
		descTextField.addModifyListener(new ModifyListener() {

			public void modifyText(final ModifyEvent e) {
				applicationConfig.setDescription(descTextField.getText());
			}
		});

		descTextField.addFocusListener(contextHelp.getInstanceOfContextHelpListener("Enter a description text. (optional)."));
		descTextField.setEnabled(isEditable);
		descTextField.setEditable(isEditable);

		final Label techLabel = new Label(content, SWT.NONE);
		techLabel.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_BEGINNING));
		techLabel.setText("Technology:"); //$NON-NLS-1$
		techLabel.setEnabled(isEditable);

		Composite techComposite = UiUtils.createComposite(content, SWT.NONE, 2, false, 0, 0, 0, 20, GridData.FILL_HORIZONTAL);

		final Button javaTechButton = new Button(techComposite, SWT.CHECK);
		javaTechButton.setText("Java"); //$NON-NLS-1$
		javaTechButton.setImage(ImageManager.instance().getImage("java.gif")); //$NON-NLS-1$
		javaTechButton.setEnabled(isEditable);

		// javadotnet checks both boxes. java or dotnet checks just one.
		boolean isJavaTechtype = applicationConfig.getTechnologyType() == TechnologyType.java ||
			applicationConfig.getTechnologyType() == TechnologyType.javadotnet;

		javaTechButton.setSelection(isJavaTechtype);

		final Button dotnetTechButton = new Button(techComposite, SWT.CHECK);
		dotnetTechButton.setText(".NET"); //$NON-NLS-1$
		dotnetTechButton.setImage(ImageManager.instance().getImage("dotnet.gif")); //$NON-NLS-1$
		dotnetTechButton.setEnabled(isEditable);

		boolean isDotnetTechtype = applicationConfig.getTechnologyType() == TechnologyType.dotnet ||
			applicationConfig.getTechnologyType() == TechnologyType.javadotnet;

		dotnetTechButton.setSelection(isDotnetTechtype);

		javaTechButton.addSelectionListener(new SelectionListener() {

			public void widgetDefaultSelected(SelectionEvent e) {
				widgetSelected(e);
			}

			public void widgetSelected(SelectionEvent e) {
				// Unchecking Java forces .NET on, so at least one technology always stays
				// selected. Example: with only Java checked, unchecking it checks .NET, and the
				// type becomes dotnet.
				if (!javaTechButton.getSelection()) {
					dotnetTechButton.setSelection(true);
				}
				updateTechnologySettings(javaTechButton, dotnetTechButton);
			}
		});

		dotnetTechButton.addSelectionListener(new SelectionListener() {

			public void widgetDefaultSelected(SelectionEvent e) {
				widgetSelected(e);
			}

			public void widgetSelected(SelectionEvent e) {
				// This mirrors the Java button: unchecking .NET forces Java on.
				if (!dotnetTechButton.getSelection()) {
					javaTechButton.setSelection(true);
				}
				updateTechnologySettings(javaTechButton, dotnetTechButton);
			}
		});

		UiUtils.createCompositeSpace(content);

		final Button captureButton = new Button(content, SWT.CHECK);
		captureButton.setEnabled(isEditable);
		captureButton.setText("Capture Events");
		captureButton.setSelection(applicationConfig.isCapture());
		captureButton.addSelectionListener(new SelectionListener() {

			public void widgetDefaultSelected(SelectionEvent e) {
				widgetSelected(e);
			}

			public void widgetSelected(SelectionEvent e) {
				boolean val = captureButton.getSelection();
				applicationConfig.setCapture(val);
			}
		});

		final Composite repositoryLabelContent = UiUtils.createComposite(content, SWT.NONE, 1, 0, 0, 4, 4, SWT.BEGINNING);
		final Label repositoryLabel = new Label(repositoryLabelContent, SWT.NONE);
		repositoryLabel.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_BEGINNING));
		repositoryLabel.setText("Repository:"); //$NON-NLS-1$
		repositoryLabel.setEnabled(isEditable);

		final Composite repositoryContent = UiUtils.createComposite(content, SWT.NONE, 2, 0, 0, 4, 4, GridData.FILL_HORIZONTAL);

		final Button repositoryAccessButton = new Button(repositoryContent, SWT.CHECK);
		repositoryAccessButton.setEnabled(isEditable);
		repositoryAccessButton.setText("Repository Access");
		repositoryAccessButton.setSelection(applicationConfig.isRepositoryAccessEnabled());
		repositoryAccessButton.addSelectionListener(new SelectionListener() {

			public void widgetDefaultSelected(final SelectionEvent event) {
				widgetSelected(event);
			}

			public void widgetSelected(final SelectionEvent event) {
				applicationConfig.setRepositoryAccessEnabled(repositoryAccessButton.getSelection());
			}
		});
		repositoryAccessButton.addFocusListener(contextHelp.getInstanceOfContextHelpListener("Specify whether your System Profile has repository access or not."));
		// This revalidates once the general settings show the loaded values.
		configDialog.validateAllComponents();

		applicationGroup = new Group(applicationContent, SWT.SHADOW_ETCHED_IN);
		applicationGroup.setText("Configurations"); //$NON-NLS-1$
		layout = new GridLayout(1, false);
		layout.marginHeight = 8;
		layout.marginWidth = 8;
		layout.verticalSpacing = 28;
		layout.horizontalSpacing = 0;
		applicationGroup.setLayout(layout);
		applicationGroup.setLayoutData(new GridData(GridData.FILL_BOTH));

		content = UiUtils.createComposite(applicationGroup, SWT.NONE, 2,
			0, 0, 8, 8, GridData.FILL_BOTH);

		// table
		tableComponent = new VirtualTableComponent<ApplicationProfileConfig>(
			content, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER | SWT.FULL_SELECTION);
		tableComponent.createTable(internalTableConfiguration);
		// The table accepts input only when the component is enabled and editable and the session
		// is not a server session.
		tableComponent.setEnabled(isEnabled && isEditable && !isServerConfig);

		tableComponent.setVirtualTableController(tableController);
		final TableItemManager itemManager = new AppConfigItemManager(contextHelp);
		tableComponent.setItemManager(itemManager);
		itemManager.createButtonBar(applicationGroup);
		// setEnabled also ANDs this with the component's own isEnabled flag.
		itemManager.setEnabled(!isServerConfig);

		// set data
		refreshTableComponent();
		return applicationContent;
	}

	/**
	 * Updates the technology type depending on the selection
	 * 
	 * @param javaTechButton java technology selected?
	 * @param dotnetTechButton dotnet technology selected?
	 */
	private void updateTechnologySettings(Button javaTechButton, Button dotnetTechButton) {
		// If neither box were selected, the technology type would stay unchanged. The listeners
		// prevent that case.
		if (javaTechButton.getSelection() && dotnetTechButton.getSelection()) {
			applicationConfig.setTechnologyTypes(withJavaDotnetTypes(TechnologyType.javadotnet));
		} else if (javaTechButton.getSelection()) {
			applicationConfig.setTechnologyTypes(withJavaDotnetTypes(TechnologyType.java));
		} else if (dotnetTechButton.getSelection()) {
			applicationConfig.setTechnologyTypes(withJavaDotnetTypes(TechnologyType.dotnet));
		}
	}

	/**
	 * @return the profile's technology bits with the java and dotnet bits replaced by those of the
	 *         type (the ordinals of java, dotnet and javadotnet are the bits 1, 2 and 3)
	 */
	private byte withJavaDotnetTypes(TechnologyType type) {
		return (byte) ((applicationConfig.getTechnologyTypes() & ~TechnologyType.javadotnet.ordinal()) | type.ordinal());
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setFocus() {
		// Without permission, the hint is shown and focus is never moved.
		if (!permissionGranted) {
			setHintBoxText("Sorry, you don't have the permission to change System Profile settings.");
			return;
		} else if (focusedControl.isEnabled()) {
			focusedControl.forceFocus();
			return;
		}
		setHintBoxText("Specify properties of your System Profile.");
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String validate() {
		String message = null;
		// Without a validator from setInvalidData, every name passes.
		if (validator == null) return null;
		// validate name
		message = validator.isValid(applicationConfig.getName());

		if (message != null) return message;

		// validate name as system id
		message = validator.isValidSystemId(applicationConfig.getName());
		return message;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected Class<?> getConfigClass() {
		return ApplicationConfig.class;
	}

	/**
	 * Refreshes contents of the table.
	 */
	private void refreshTableComponent() {
		tableController.doAll(tableComponent);
		configDialog.validateAllComponents();
	}

	/**
	 * Opens a dialog to edit a {@link ApplicationProfileConfig} and stores the change if valid
	 * 
	 * @param profileConfig -
	 *            the {@link ApplicationProfileConfig} to edit
	 * @param caption -
	 *            the caption of the dialog
	 */
	private void editConfig(final ApplicationProfileConfig profileConfig, final String caption) {
		final Collection<ApplicationProfileConfig> allConfigs = applicationConfig.getProfileConfigs();
		final ArrayList<String> invalidNames = new ArrayList<String>(allConfigs.size());
		for (final ApplicationProfileConfig config: allConfigs) {
			// The edited config itself is excluded by identity, so keeping its current name is
			// valid while all other names are taken.
			if (profileConfig != config) invalidNames.add(config.getName());
		}
		final RenameConfigurationDialog dialog = new RenameConfigurationDialog(Client.getShell(),
			profileConfig, caption, invalidNames);
		if (dialog.open() == Dialog.OK) {
			// A config created by addConfig is not yet in the list and gets added only on OK.
			// Cancelling discards it. An existing config is changed in place, so it is never added
			// twice.
			if (applicationConfig.getProfileConfigIndex(profileConfig) < 0) applicationConfig.addProfileConfig(profileConfig);
			refreshTableComponent();
		}
	}

	/**
	 * Opens a dialog to edit a {@link ApplicationProfileConfig} according to a selection and stores the changes if valid.
	 */
	private void editConfig() {
		ApplicationProfileConfig selectedConfig = null;

		if (selectedAppConfigs != null && selectedAppConfigs.size() > 0) {
			selectedConfig = selectedAppConfigs.get(0);
		}

		// Only the first selected config is edited. The edit action is enabled only for a single
		// selection. The table is refreshed even when nothing is selected.
		if (selectedConfig != null) editConfig(selectedConfig, "Edit Configuration");
		refreshTableComponent();
	}

	/**
	 * Creates an empty configuration and opens a dialog to edit it. Attends to store the added {@link ApplicationProfileConfig} if valid.
	 */
	private void addConfig() {
		final LicenseResult licenseResult = communicationManager.getLicenseStatus();
		if (licenseResult != null) {
			final int nrOfAllowedConfigurations = licenseResult.getNumberOfConfigurations();
			// -1 means no limit on configurations. A null license result skips the check entirely.
			// Example: 3 allowed and 3 present shows the enable-feature dialog and adds nothing.
			if (nrOfAllowedConfigurations != -1) {
				final int curSize = applicationConfig.getProfileConfigs().size();
				if (curSize >= nrOfAllowedConfigurations) { // no capacity left

					final String message = "Sorry, your license '"
						+ licenseResult.getEditionName() + "'" + " does not allow to "
						+ TextUtils.merge("add more than {0} configuration.",
							nrOfAllowedConfigurations) + " ";
					EnableFeatureDialog.showEnableFeatureDialog(Client.getShell(), "FeatureBTM",
						"FEATURE_BTM", message, licenseResult);
					return;
				}
			}
		}
		final ApplicationProfileConfig newProfileConfig = SystemProfileManipulation.createNewProfileConfig(
			applicationConfig, communicationManager, systemProfilePreferencesSet);
		editConfig(newProfileConfig, "Add Configuration");
	}

	/**
	 * removes items from data
	 */
	private void deleteConfig() {
		for (final ApplicationProfileConfig profileConfig: selectedAppConfigs) {
			applicationConfig.removeProfileConfig(profileConfig);
		}
		// The removed objects must not stay selected, so the selection is cleared before the
		// refresh.
		selectedAppConfigs = null;
		refreshTableComponent();
	}

	/**
	 * Hook for indicating whether CopyPastData can be pasted into table for configs.
	 * 
	 * @return {@code true} if paste is possible
	 */
	private boolean isPasteOptionEnabled() {
		// The paste adapter always reports itself ready, so availability depends on what
		// PasteAction finds on the clipboard.
		return PasteAction.instance().isPasteable(new ConfigurationPasteDataAdapter());
	}

	/**
	 * Copy selected configs to clipboard for Paste into another system profile.
	 */
	private void copyConfig() {
		if (selectedAppConfigs != null && selectedAppConfigs.size() > 0) {
			// selectionChanged replaces the selection list instead of changing it, so the adapter
			// keeps the configs that were selected when copying.
			CopyAction.instance().copyToClipboard(new ConfigurationCopyDataAdapter(selectedAppConfigs));
		}
	}

	/**
	 * Paste contents from clipboard to this system profile.
	 */
	private void pasteConfig() {
		PasteAction.instance().pasteFromClipboard(new ConfigurationPasteDataAdapter());
	}

	/**
	 * Action for activation of configs.
	 */
	private class ConfigActivationAction extends AbstractButtonBarAction {

		/**
		 * Creates a {@link ConfigActivationAction} for activation of configs
		 */
		public ConfigActivationAction() {
			super("Activate", "run_tool.gif"); //$NON-NLS-1$ //$NON-NLS-2$
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public void run() {
			ApplicationProfileConfig selectedConfig = null;

			if (selectedAppConfigs != null && selectedAppConfigs.size() > 0) {
				selectedConfig = selectedAppConfigs.get(0);
			}

			//activate the selected config
			if (selectedConfig != null) {
				// Only the first selected config is activated. The action is enabled only when
				// that config is not already active.
				applicationConfig.setActiveProfileConfig(selectedConfig);
			}
			refreshTableComponent();
		}
	}

	/**
	 * Action for adding new configs.
	 */
	private class AddConfigAction extends AbstractButtonBarAction {

		/**
		 * Creates a {@link AddConfigAction} for adding new configs
		 */
		public AddConfigAction() {
			super("Add", "add.gif"); //$NON-NLS-1$ //$NON-NLS-2$
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public void run() {
			addConfig();
		}
	}

	/**
	 * Action for pasting configs.
	 */
	private class PasteConfigAction extends AbstractButtonBarAction {

		/**
		 * Creates a {@link PasteConfigAction} for pasting configs
		 */
		public PasteConfigAction() {
			super("Paste", "paste.gif");
			setAccelerator(Action.convertAccelerator("CTRL+V"));
		}

		@Override
		public void run() {
			pasteConfig();
		}
	}

	/**
	 * Action for copying configs.
	 */
	private class CopyConfigAction extends AbstractButtonBarAction {

		/**
		 * Creates a {@link CopyConfigAction} for copying configs
		 */
		public CopyConfigAction() {
			super("Copy", "copy.gif");
			setAccelerator(Action.convertAccelerator("CTRL+C"));
		}

		@Override
		public void run() {
			copyConfig();
		}
	}

	/**
	 * Action for editing configs.
	 */
	private class EditConfigAction extends AbstractButtonBarAction {

		/**
		 * Creates a {@link EditConfigAction} for editing configs
		 */
		public EditConfigAction() {
			super("Edit", "edit.gif"); //$NON-NLS-1$ //$NON-NLS-2$
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public void run() {
			editConfig();
		}
	}

	/**
	 * Action for removing configs.
	 */
	private class DeleteConfigAction extends AbstractButtonBarAction {

		/**
		 * Creates a {@link DeleteConfigAction} for removing configs
		 */
		public DeleteConfigAction() {
			super("Delete", "delete.gif"); //$NON-NLS-1$ //$NON-NLS-2$
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public void run() {
			deleteConfig();
		}
	}

	/**
	 * Implementation of a {@link TableItemManager} for configs
	 */
	protected class AppConfigItemManager extends TableItemManager {

		/**
		 * Action to activate a configuration
		 */
		protected ConfigActivationAction activationAction;
		protected ContextHelpAreaComponent contextHelp = null;

		/**
		 * Creates the {@link AppConfigItemManager}
		 */
		public AppConfigItemManager(ContextHelpAreaComponent contextHelp) {
			this.contextHelp = contextHelp;
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public void createActions() {
			defaultAddAction = new AddConfigAction();
			defaultEditAction = new EditConfigAction();
			defaultDeleteAction = new DeleteConfigAction();
			defaultCopyAction = new CopyConfigAction();
			defaultPasteAction = new PasteConfigAction();
			activationAction = new ConfigActivationAction();
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public ButtonBarAction[] getButtonBarActions() {
			return new ButtonBarAction[] {
				activationAction,
				(ButtonBarAction) defaultAddAction,
				(ButtonBarAction) defaultEditAction,
				(ButtonBarAction) defaultDeleteAction};
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public IAction[] getContextMenuActions() {
			return new IAction[] {
				defaultAddAction, null,
				defaultCopyAction, defaultPasteAction, defaultDeleteAction, activationAction};
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public void setEnabled(boolean isEnabled) {
			// The outer isEnabled flag cannot be overridden by the argument, only narrowed.
			isEnabled = isEnabled && ApplicationConfigurationComponent.this.isEnabled;

			ApplicationProfileConfig selectedConfig = null;

			if (selectedAppConfigs != null && selectedAppConfigs.size() > 0) {
				selectedConfig = selectedAppConfigs.get(0);
			}
			final boolean hasSelection = selectedConfig != null;
			// Copy and delete work on any selection, but edit needs exactly one selected config.
			final boolean isSingleSelection = selectedAppConfigs != null && selectedAppConfigs.size() == 1;

			defaultAddAction.setEnabled(isEnabled);
			defaultCopyAction.setEnabled(isEnabled && hasSelection);
			defaultPasteAction.setEnabled(isEnabled && isPasteOptionEnabled());
			defaultEditAction.setEnabled(isEnabled && isSingleSelection);
			defaultDeleteAction.setEnabled(isEnabled && hasSelection);

			// Activation also needs the ActivateApplicationProfile permission for this session,
			// which is queried on every call.
			final boolean hasActivationPermission = communicationManager.hasSystemPermission(
				sessionReference, Permission.ActivateApplicationProfile);

			activationAction.setEnabled(isEnabled && hasSelection && hasActivationPermission &&
				selectedConfig != null && !selectedConfig.isActive());

		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public void selectionChanged(final SelectionChangedEvent event) {
			// A new list is created on each change so earlier holders of the old list keep their
			// contents.
			selectedAppConfigs = new ArrayList<ApplicationProfileConfig>(tableComponent.getSelectedItems());
			contextHelp.setText("Manage configurations of your System Profile.");
			super.selectionChanged(event);
		}
	}

	/**
	 * Adapter supporting DnD and drag/drop clipboard.
	 */
	private class ConfigurationCopyDataAdapter extends CopyDataAdapter {

		/**
		 * The configurations that are selected for providing copy data-set.
		 */
		List<ApplicationProfileConfig> profileConfigs = null;

		/**
		 * Create a new copy-data-adapter for provding copy-data-set for the selected {@link ApplicationProfileConfig}s.
		 * 
		 * @param profileConfigs the selected profile configs.
		 */
		public ConfigurationCopyDataAdapter(List<ApplicationProfileConfig> profileConfigs) {
			this.profileConfigs = profileConfigs;
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public Transfer[] getSupportedCopyTransfers() {
			return new Transfer[] {ProfileConfigurationTransfer.getInstance()};
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public Transfer getDefaultTransferForCopy() {
			return ProfileConfigurationTransfer.getInstance();
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public boolean isCopyOptionEnabled() {
			// A null or empty selection offers nothing to copy.
			return profileConfigs != null && !profileConfigs.isEmpty();
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public void provideCopyDataSet(ClipboardFeeder clipboardFeeder) {
			clipboardFeeder.sendToClipboard(profileConfigs, ProfileConfigurationTransfer.getInstance());
		}
	}

	/**
	 * Adapter supporting paste applications.
	 */
	private class ConfigurationPasteDataAdapter extends PasteDataAdapter {

		/**
		 * {@inheritDoc}
		 */
		@Override
		public boolean isPasteOptionEnabled() {
			return true;
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public Transfer[] getSupportedPasteTransfers() {
			return new Transfer[] {ProfileConfigurationTransfer.getInstance()};
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public void paste(ClipboardAccessor clipboardAccessor) {

			final Collection<ApplicationProfileConfig> pastedConfigReferences = clipboardAccessor.receive(ApplicationProfileConfig.class, ProfileConfigurationTransfer.getInstance());
			// An empty or unreadable clipboard pastes nothing and leaves the table untouched.
			if (pastedConfigReferences == null || pastedConfigReferences.isEmpty()) {
				// can't paste it!
				return;
			}

			//add to data
			for (final ApplicationProfileConfig profileConfig: pastedConfigReferences) {
				if (profileConfig != null) {

					// check if it already exists
					boolean configNameExists = false;

					// The taken names are rebuilt for each pasted config. Configs added earlier in
					// the same paste count as taken, so two pasted configs with one name force a
					// rename of the second.
					final Collection<ApplicationProfileConfig> allConfigs = applicationConfig.getProfileConfigs();
					final ArrayList<String> invalidNames = new ArrayList<String>(allConfigs.size());

					for (final ApplicationProfileConfig config: allConfigs) {
						// A name clash opens the rename dialog. Cancelling skips only this config,
						// and the loop goes on with the rest.
						if (profileConfig.getName().equals(config.getName())) {
							configNameExists = true;
						}
						invalidNames.add(config.getName());
					}
					if (configNameExists) {
						// show rename dialog
						final RenameConfigurationDialog dialog = new RenameConfigurationDialog(Client.getShell(), profileConfig, "Paste Configuration", invalidNames);

						// rename dialog returned has the valid configuration
						if (dialog.open() == Dialog.OK) {
							pasteConfigIntern(profileConfig);
						}
					} else {
						pasteConfigIntern(profileConfig);
					}
				}
			}
		}
	}

	/**
	 * Adds a pasted configuration, resolving its agent groups and sensor configurations against this system profile.
	 */
	private void pasteConfigIntern(ApplicationProfileConfig profileConfig) {

		final ConfigurationDialog configurationDialog = getConfigurationDialog();

		final SystemProfilePreferencesDialog parentDlg;
		if (configurationDialog instanceof SystemProfilePreferencesDialog) {
			parentDlg = (SystemProfilePreferencesDialog) configurationDialog;
		} else {
			parentDlg = null;
		}

		// A pasted config is always inactive, so pasting never changes which configuration is
		// active.
		profileConfig.setActive(false);

		//Do the agent group and agent settings reference resolution
		//i.e. if an agent group with the same key already exists, we have to re-reference to it
		//i.e. if an agent group does not yet exist, a clone of it is added before we can reference to it
		final ArrayList<CoreApplicationProfileConfig.AgentGroupSettingsMapping> agentGroupSettingsMappings = profileConfig.getAgentGroupSettingsMappings();
		if (agentGroupSettingsMappings != null) {
			for (final CoreApplicationProfileConfig.AgentGroupSettingsMapping agentGroupSettingsMapping : agentGroupSettingsMappings) {
				if (agentGroupSettingsMapping != null) {

					final boolean isNewAgentGroup;

					final AgentGroupReference agentGroup = agentGroupSettingsMapping.getAgentGroup();
					//we need to check whether there is already an "equal" AgentGroup in our (local) Systemprofile that we can "merge on"
					AgentGroupReference storedAgentGroup = applicationConfig.getAgentGroup(agentGroup.getKeyId());
					if (storedAgentGroup != null) {
						isNewAgentGroup = false;
					} else {
						storedAgentGroup = SystemProfileManipulation.createAgentGroupClone(agentGroup, applicationConfig, communicationManager, systemProfilePreferencesSet);
						isNewAgentGroup = true;

						if (parentDlg != null) {
							parentDlg.notifyAgentGroupAdded(storedAgentGroup);
						}
					}

					// The mapping is re-pointed to the local group, so the pasted config never
					// references the foreign agent group object.
					agentGroupSettingsMapping.setAgentGroup(storedAgentGroup);

					// For a new agent group, these are the sensor configs of the clone just
					// created.
					final List<SensorConfig> storedSensorConfigs = applicationConfig.getAgentSettingsConfig(storedAgentGroup).getSensorConfigurations().getSensorConfigurations();

					final AgentSettingsConfig agentSettingsConfig = agentGroupSettingsMapping.getSettingsConfig();
					if (agentSettingsConfig != null) {

						final SensorConfigurations sensorConfigurations = agentSettingsConfig.getSensorConfigurations();

						//clean up all sensor configs that do not exist anymore
						for (final SensorConfig sensorConfig : sensorConfigurations.getSensorConfigurations()) {
							if (sensorConfig != null) {
								boolean sensorConfigFound = false;
								for (final SensorConfig storedSensorConfig : storedSensorConfigs) {
									if (storedSensorConfig.getKey().equals(sensorConfig.getKey())
										&& storedSensorConfig.getDescription().equals(sensorConfig.getDescription())){
										//the sensor config was found
										sensorConfigFound = true;

										// For a freshly cloned agent group, the pasted sensor's
										// enabled flag and settings are carried over to the local
										// clone. For an agent group that already existed, the
										// local sensor configs are left untouched, and the local
										// settings take priority.
										if (isNewAgentGroup) {
											storedSensorConfig.setEnabled(sensorConfig.isEnabled());
											storedSensorConfig.adaptConfigurationSettings(sensorConfig, true);
										}
										break;
									}
								}
								if (!sensorConfigFound) {
									//sensor config not found... we need get rid of this one...
									sensorConfigurations.removeSensorConfiguration(sensorConfig);
								}
							}
						}

						// This second pass adds a clone of every local sensor config that the
						// pasted settings lack. After both passes, the pasted settings hold the
						// same key and description set as the local agent group.
						for (final SensorConfig storedSensorConfig : storedSensorConfigs) {
							boolean sensorConfigFound = false;
							for (final SensorConfig sensorConfig : sensorConfigurations.getSensorConfigurations()) {
								if (storedSensorConfig.getKey().equals(sensorConfig.getKey())
									&& storedSensorConfig.getDescription().equals(sensorConfig.getDescription())){

									sensorConfigFound = true;
									break;
								}
							}
							if (!sensorConfigFound) {
								//the profile config does not have this sensor config so we have to clone it into the profile config
								final SensorConfig newSensorConfig = storedSensorConfig.clone();
								sensorConfigurations.addSensorConfiguration(newSensorConfig);
							}
						}

					}
				}
			}
		}

		//add the agent settings configs of all stored profile configs that the pasted profile config lacks
		for (final ApplicationProfileConfig storedProfileConfig : applicationConfig.getProfileConfigs()) {
			final ArrayList<CoreApplicationProfileConfig.AgentGroupSettingsMapping> settingsMappings = storedProfileConfig.getAgentGroupSettingsMappings();

			// Each existing mapping's agent group is looked up in the pasted config. Only missing
			// groups get settings added.
			for (final CoreApplicationProfileConfig.AgentGroupSettingsMapping agentGroupSettingsMapping : settingsMappings) {

				//might be already existing
				AgentSettingsConfig agentSettingsConfig = profileConfig.getAgentSettingsConfig(agentGroupSettingsMapping.getAgentGroup());

				if (agentSettingsConfig == null) {
					//it is not defined in the paste
					profileConfig.addAgentSettingsConfig(agentGroupSettingsMapping.getAgentGroup(), agentGroupSettingsMapping.getSettingsConfig().clone());
				}
			}
		}
		// The config is added only after all references are resolved, then the table is refreshed.
		applicationConfig.addProfileConfig(profileConfig);
		refreshTableComponent();
	}
}
