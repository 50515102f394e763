/*
 * Shows a Development tab that lists local plugin projects in a virtual table and drives their
 * lifecycle: new, open, edit, delete, build, test and deploy. The table reads the live projects
 * list, which refresh rebuilds from the parent's plugin project configuration, dropping and
 * logging projects whose directory is gone or whose load failed. A private items manager enables
 * each action from the selected project's status and declared roles. The action classes call back
 * into the parent component to build, test and install. The user's selection is mirrored into
 * preselection, so each refresh can restore it and the add, new and checkout paths can choose the
 * row to highlight.
 */
package com.dynatrace.diagnostics.client.domain.configuration.server;

import com.dynatrace.diagnostics.client.Client;
import com.dynatrace.diagnostics.client.communication.ServerCommunicationManager;
import com.dynatrace.diagnostics.client.communication.UiSynchedCallListener;
import com.dynatrace.diagnostics.client.components.EmbeddedProgressControl;
import com.dynatrace.diagnostics.client.core.base.BaseModel;
import com.dynatrace.diagnostics.client.details.PluginProjectSummaryDetailsProvider;
import com.dynatrace.diagnostics.client.dialog.DialogCenter;
import com.dynatrace.diagnostics.client.dialog.DontShowAgainMessageDialog;
import com.dynatrace.diagnostics.client.domain.configuration.application.DevPluginsTableConfiguration;
import com.dynatrace.diagnostics.client.domain.configuration.client.SelectPdeFolderAction;
import com.dynatrace.diagnostics.client.domain.configuration.client.pde.EditPluginWizard;
import com.dynatrace.diagnostics.discovery.BundleInstallState;
import com.dynatrace.diagnostics.global.PluginTypeConfig;
import com.dynatrace.diagnostics.pde.JavaTools;
import com.dynatrace.diagnostics.pde.PluginProject;
import com.dynatrace.diagnostics.pde.PluginProjectConfig;
import com.dynatrace.diagnostics.pde.RoleExtension;
import com.dynatrace.diagnostics.pdk.Status;
import com.dynatrace.diagnostics.sdk.InternalStatus;
import com.dynatrace.diagnostics.sdk.security.Permission;
import com.dynatrace.diagnostics.sdk.security.SystemPermissionChecker;
import com.dynatrace.diagnostics.sdk.ui.actions.AbstractButtonBarAction;
import com.dynatrace.diagnostics.sdk.ui.actions.AbstractButtonBarSecureAction;
import com.dynatrace.diagnostics.sdk.ui.actions.ButtonBarAction;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableItemManager;
import com.dynatrace.diagnostics.sdk.ui.components.virtual.VirtualTableComponent;
import com.dynatrace.diagnostics.sdk.ui.components.virtual.VirtualTableController;
import com.dynatrace.diagnostics.sdk.ui.dialogs.ConfigurationWizardDialog;
import com.dynatrace.diagnostics.sdk.ui.utils.TextUtils;
import com.dynatrace.diagnostics.sdk.ui.utils.UiUtils;
import com.dynatrace.diagnostics.server.shared.ServerConfig;
import com.dynatrace.diagnostics.util.modern.logging.LoggerFactory;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;

/**
 * Listens for plugin checkouts only to preselect the checked-out project; everything else is
 * driven by the table actions.
 */
public class DevPluginSection implements PluginCheckoutListener {

	private static Logger log = LoggerFactory.make();

	/**
	 * Content of the Development tab; the table, the button bar and the progress control are all
	 * created inside it.
	 */
	private Composite pluginComposite;
	private VirtualTableComponent<PluginProject> devPluginsTable;

	private AddPluginAction addPluginAction = null;
	private BuildPluginAction buildPluginAction = null;
	private TestPluginAction testPluginAction = null;
	private DeployPluginAction deployPluginAction = null;

	/**
	 * Master switch combined into every action's enablement; refresh forces it to false whenever
	 * serverConfig is null.
	 */
	private boolean isEnabled = true;
	private PluginConfigurationComponent parent;
	private ServerConfig serverConfig;
	private DetailsPluginAction detailsPluginAction;
	/**
	 * Folder last chosen in the Open dialog, reused as its starting path; it stays null until the
	 * first successful choice.
	 */
	private String lastAddPath;
	private PluginProjectConfig pluginProjectConfig = null;
	private EmbeddedProgressControl devProgressControl;

	/**
	 * Backing list shared by the table controller and the viewer input, so refresh must clear and
	 * refill this instance rather than replace it.
	 */
	private List<PluginProject> projects = new ArrayList<PluginProject>();
	/**
	 * Projects to select again after the table is rebuilt; it is kept in step with the user's
	 * selection and overwritten by the add, new and checkout paths.
	 */
	private Collection<PluginProject> preselection = new ArrayList<PluginProject>();
	private final ServerCommunicationManager serverCommunicationManager;
	private DevPluginsTableItemsManager devPluginsTableItemsManager;

	public DevPluginSection(TabFolder tabFolder,
			PluginConfigurationComponent parentComponent,
			ServerConfig serverConfig,
			ServerCommunicationManager serverCommunicationManager, ISelectionChangedListener selectionListener, PluginProjectConfig pluginProjectConfig) {
		this.parent = parentComponent;
		this.serverCommunicationManager = serverCommunicationManager;
		// The SWT style and layout numbers are passed through unchanged to the utility.
		this.pluginComposite = UiUtils.createComposite(tabFolder, 0, 1, false, 8, 8, 8, 8, 1808);
		this.serverConfig = serverConfig;

		TabItem installedTabItem = new TabItem(tabFolder, 0);
		installedTabItem.setText("Development"); //$NON-NLS-1$
		installedTabItem.setControl(pluginComposite);

		this.pluginProjectConfig = pluginProjectConfig;
		devPluginsTable = new VirtualTableComponent<PluginProject>(pluginComposite, 68354);
		
		DevPluginsTableConfiguration devPluginsTableConfiguration = new DevPluginsTableConfiguration();
		devPluginsTableItemsManager = new DevPluginsTableItemsManager();
		devPluginsTable.setItemManager(devPluginsTableItemsManager);
		devPluginsTable.addSelectionChangedListener(selectionListener);
		// The controller returns the projects field itself, so any change refresh makes to that
		// list is what the table shows and sorts.
		VirtualTableController<PluginProject> virtualTableController = new VirtualTableController<PluginProject>(devPluginsTableConfiguration) {

			private static final long serialVersionUID = 685752099771386884L;

			@Override
			public boolean isSortable() {
				return true;
			}

			@Override
			public List<PluginProject> getModelData() {
				return projects;
			}

		};

		// Copies every selection change into preselection, so the selection survives the
		// clear-and-refill done in refresh.
		devPluginsTable.addSelectionChangedListener(new ISelectionChangedListener() {
			
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				preselection.clear();
				Collection<PluginProject> selectedObjects = getSelectedObjects();
				if (selectedObjects != null) {
					preselection.addAll(selectedObjects);
				}
			}
		});
		
		// The table is created before the controller and the input are attached; both refer to the
		// same projects list.
		devPluginsTable.createTable(devPluginsTableConfiguration);
		devPluginsTable.setVirtualTableController(virtualTableController);
		devPluginsTable.getTableViewer().setInput(new BaseModel<PluginProject>(projects));
		
		// The button bar is built before createPluginComponents triggers the first refresh,
		// because the items manager's setEnabled dereferences every action field.
		devPluginsTableItemsManager.createButtonBar(pluginComposite);
		
		createPluginComponents();
	}
	
	/**
	 * The progress control starts hidden with Cancel disabled; the build, test and deploy
	 * callbacks hide it again once their result arrives.
	 */
	private void createPluginComponents() {
		this.devProgressControl = new EmbeddedProgressControl();
		devProgressControl.createContent(pluginComposite);
		devProgressControl.getCancelButton().setEnabled(false);
		devProgressControl.setVisible(false);

		refresh();
	}

	/**
	 * A true value does not stick if serverConfig is null, because refresh turns it back off.
	 */
	public void setEnabled(boolean enabled) {
		isEnabled = enabled;
		refresh();
	}
	
	/**
	 * Updates enablement first and, when disabled, returns before reloading, so the table keeps
	 * its old rows greyed out. When enabled, it refills the projects list from the parent's
	 * current configuration and restores the surviving selection.
	 */
	public void refresh() {
		if (serverConfig == null) {
			isEnabled = false;
		}
		if (!devPluginsTable.isDisposed()) {
			devPluginsTable.setEnabled(isEnabled);
		}
		devPluginsTableItemsManager.setEnabled(isEnabled);
		if (!isEnabled) {
			return;
		}
		this.projects.clear();
		// The configuration is fetched from the parent on every refresh, replacing the one passed
		// to the constructor.
		pluginProjectConfig = parent.getPluginProjectConfig();
		Set<PluginProject> projects = pluginProjectConfig.getProjects();
		Iterator<PluginProject> projectsIt = projects.iterator();
		List<PluginProject> projectsToRemove = new ArrayList<PluginProject>();
		while(projectsIt.hasNext()) {
			PluginProject project = projectsIt.next();
			// Kept only if all three hold: the base directory exists, a status is set, and the
			// status is not LOAD_FAILED. A project with a null status is removed just like a
			// failed one.
			if (project.getBaseDir().exists() && project.getStatus() != null && !project.getStatus().equals(PluginProject.Status.LOAD_FAILED)) {
				this.projects.add(project);
			} else {
				projectsToRemove.add(project);
			}
		}
		// Removals are collected first and applied after the loop, so the configuration's set is
		// not changed while it is being iterated.
		for (PluginProject project : projectsToRemove) {
			pluginProjectConfig.removeProject(project);
			if (log.isLoggable(Level.WARNING)) {
				log.log(Level.WARNING, TextUtils.merge("Removing Plugin project because load failed - {0} does not exist or project is inconsistent.", project.getBaseDir()));
			}
		}
		
		// drop preselected items that are no longer part of the configuration
		if (preselection != null && preselection.size() > 0) {
			Iterator<PluginProject> preselectedItemIt = preselection.iterator();
			while(preselectedItemIt.hasNext()) {
				// The check uses the local set fetched from the configuration, which shadows the
				// projects field, and not the table's list.
				if (!projects.contains(preselectedItemIt.next())) {
					preselectedItemIt.remove();
				}
			}
		}

		devPluginsTable.setItemCount(projects.size());
		// A copy is passed, so the table cannot change preselection through the list it receives.
		devPluginsTable.setSelectedItems(new ArrayList<PluginProject>(preselection));
		devPluginsTable.refresh();
	}

	public Collection<PluginProject> getSelectedObjects() {
		return devPluginsTable.getSelectedItems();
	}

	/**
	 * Replaces one plugin type entry in serverConfig by removing the old value and then adding the
	 * new one.
	 */
	public void updateConfig(PluginTypeConfig oldValue,
			PluginTypeConfig newValue) {
		serverConfig.removePluginTypeConfig(oldValue);
		serverConfig.addPluginTypeConfig(newValue);
	}

	/**
	 * Computes every action's enabled state from the single selected project. With zero or several
	 * rows selected, only Details, New and Open follow the enabled flag and all other actions are
	 * disabled.
	 */
	private class DevPluginsTableItemsManager extends TableItemManager {

		@Override
		public void setEnabled(boolean enabled) {
			// The caller's flag is ANDed with the section-wide switch, so no caller can enable
			// actions while the section is disabled.
			enabled &= isEnabled;

			List<PluginProject> selectedItems = devPluginsTable.getSelectedItems();
			boolean selected = false;
			PluginProject project = null;
			if (selectedItems != null) {
				if (selectedItems.size() == 1) {
					selected = true;
					project = selectedItems.iterator().next();
				}

			}
			
			detailsPluginAction.setEnabled(enabled);
			
			defaultAddAction.setEnabled(enabled);
			addPluginAction.setEnabled(enabled);

			// Edit needs a status ordinal at or after LOADED. The multi-configuration check uses
			// the same key as the refusal dialog in EditPluginAction, so once the user suppresses
			// that dialog, Edit is simply disabled instead of doing nothing.
			boolean editEnabled = enabled && selected && project != null && (project.getStatus().ordinal() >= PluginProject.Status.LOADED.ordinal());
			if (project != null && project.getPluginXml().getPluginConfigs().size() > 1) {
				editEnabled &= !DontShowAgainMessageDialog.isDontShowAgain("PluginMultipleConfigurations");
			}
			defaultEditAction.setEnabled(editEnabled);

			defaultDeleteAction.setEnabled(enabled && selected);

			buildPluginAction.setEnabled(enabled && selected && project != null && (project.getStatus().ordinal() >= PluginProject.Status.LOADED.ordinal()));

			boolean hasMonitor = false;
			boolean hasTask = false;
			boolean hasAction = false;
			// Roles are matched by exact extension point string; a project may declare several
			// roles, and each flag is set independently.
			if (project != null) {
				List<RoleExtension> roles = project.getPluginXml().getRoles();
				for (RoleExtension role : roles) {
					if (role.getPoint().equals("com.dynatrace.diagnostics.pdk.monitor")) {
						hasMonitor = true;
					}
					if (role.getPoint().equals("com.dynatrace.diagnostics.pdk.task")) {
						hasTask = true;
					}
					if (role.getPoint().equals("com.dynatrace.diagnostics.pdk.action")) {
						hasAction = true;
					}
				}
			}

			// Test needs at least one monitor, task or action role, must not be a metric group
			// project, and needs a status ordinal at or after COMPILED.
			boolean testEnabled = enabled 
					&& selected 
					&& project != null 
					&& (hasMonitor || hasTask || hasAction) 
					&& !project.isMetricGroupProject() 
					&& (project.getStatus().ordinal() >= PluginProject.Status.COMPILED.ordinal());
			testPluginAction.setEnabled(testEnabled);

			boolean compiled = project != null && (project.getStatus().ordinal() >= PluginProject.Status.COMPILED.ordinal());
			boolean hasOnlyAction = hasAction && !hasTask && !hasMonitor;
			// Deploy counts as tested when the status has reached TESTED, when the project is a
			// metric group, or when its only role is action. For example, a COMPILED project whose
			// only role is action can be deployed without ever being tested.
			boolean tested = project != null 
					&& (project.getStatus().ordinal() >= PluginProject.Status.TESTED.ordinal() 
							|| project.isMetricGroupProject()
							|| hasOnlyAction);
			boolean deployEnabled = enabled && selected && compiled && tested;
			deployPluginAction.setEnabled(deployEnabled);
		}

		/**
		 * Fills the inherited default add, edit and delete slots together with the outer class's
		 * action fields. Test and deploy also receive the permission each one needs.
		 */
		@Override
		public void createActions() {
			defaultAddAction = new NewPluginAction("New..."); //$NON-NLS-1$
			addPluginAction = new AddPluginAction("Open..."); //$NON-NLS-1$
			defaultEditAction = new EditPluginAction("Edit..."); //$NON-NLS-1$
			defaultDeleteAction = new DeleteDevPluginAction("Delete"); //$NON-NLS-1$
			buildPluginAction = new BuildPluginAction("Build"); //$NON-NLS-1$
			testPluginAction = new TestPluginAction("Test...", parent.getServerCommunicationManager(), Permission.TestBundle); //$NON-NLS-1$
			deployPluginAction = new DeployPluginAction("Deploy", parent.getServerCommunicationManager(), Permission.ManagePluginBundles); //$NON-NLS-1$
			detailsPluginAction = new DetailsPluginAction("Details");
		}

		@Override
		public IAction getDoubleClickAction() {
			return defaultEditAction;
		}
		
		@Override
		public IAction[] getContextMenuActions() {
			return new IAction[] {
					detailsPluginAction,
					null,
					defaultAddAction,
					addPluginAction, 
					defaultEditAction, 
					defaultDeleteAction, 
					null,
					buildPluginAction,
					testPluginAction,
					deployPluginAction
			};
		}

		@Override
		public ButtonBarAction[] getButtonBarActions() {
			// Details is offered only in the context menu. The casts rely on the default actions
			// being the button bar subclasses assigned in createActions.
			return new ButtonBarAction[] {
					(ButtonBarAction) defaultAddAction,
					addPluginAction,
					(ButtonBarAction) defaultEditAction,
					(ButtonBarAction) defaultDeleteAction,
					buildPluginAction,
					testPluginAction,
					deployPluginAction
			};
		}

	}

	/**
	 * Opens the summary details for exactly one selected project; any other selection shows an
	 * error dialog instead.
	 */
	private class DetailsPluginAction extends AbstractButtonBarAction {

		private DetailsPluginAction(String title) {
			super(title, "lense.gif");
		}

		@Override
		public void run() {
			Collection<PluginProject> selectedObjects = getSelectedObjects();
			if (selectedObjects == null || selectedObjects.size() != 1) {
				MessageDialog.openError(Client.getShell(), "Invalid Selection", "Selection is not valid. Please select a valid item.");
				return;
			}
			PluginProject pluginProject = selectedObjects.iterator().next();
			final PluginProjectSummaryDetailsProvider summaryComponent = new PluginProjectSummaryDetailsProvider();
			summaryComponent.createDetailsContent(Client.getShell(), pluginProject, null);
		}

	}
	
	/**
	 * Creates a new plugin project on disk through the wizard. If no usable base folder is
	 * configured, the user is asked for one first, and the action stops when a folder still does
	 * not exist.
	 */
	private class NewPluginAction extends AbstractButtonBarAction {

		private NewPluginAction(String title) {
			super(title, "newdb.gif");
		}

		@Override
		public void run() {
			if (pluginProjectConfig.getBaseDir() == null || !pluginProjectConfig.getBaseDir().isDirectory()) {
				SelectPdeFolderAction selectBaseFolderAction = new SelectPdeFolderAction("", pluginProjectConfig);
				selectBaseFolderAction.run();
			}
			if (pluginProjectConfig.getBaseDir() == null || !pluginProjectConfig.getBaseDir().exists()) {
				return ;
			}
			// An empty list stands in for the installed library bundles when there is no parent,
			// and the null project makes the wizard start a new one.
			EditPluginWizard editPluginWizard = new EditPluginWizard(null, parent == null ? new ArrayList<>() : parent.getInstalledLibraryBundles(), serverCommunicationManager);
			ConfigurationWizardDialog wizardDialog = new ConfigurationWizardDialog(Client.getShell(), editPluginWizard);
			if (Window.OK != wizardDialog.open()) {
				return;
			}
			IOException exception = null;
			PluginProject pluginProject = editPluginWizard.getProject();
			try {
				pluginProject.create(pluginProjectConfig.getBaseDir());
				pluginProject.getPluginManifest().setRequiredBundles(editPluginWizard.getRequiredBundles());
				// Resource and library copy failures are returned rather than thrown, so save
				// still runs. If both fail, only the resource error is reported.
				exception = pluginProject.setResources(editPluginWizard.getResources());
				IOException libraryException = pluginProject.setLibraries(editPluginWizard.getLibraries());
				if (exception == null) {
					exception = libraryException;
				}
				pluginProject.save();

				// The configuration is reloaded, the new project preselected and the view
				// refreshed only when addProject returns true.
				if (parent.getPluginProjectConfig().addProject(pluginProject)) {
					parent.getPluginProjectConfig().loadProjects();
					if (preselection != null) {
						preselection.clear();
						preselection.add(pluginProject);
					}
					refresh();
					parent.updateEmptyDetailsView();
				}
			} catch (Throwable ex) {
				DialogCenter.openError("An error occurred: " + ex.getMessage());
			}
			if (exception != null) {
				DialogCenter.openError("Could not copy all files into the Plugin directory: " + exception.getMessage());
			}
		}

	}
	
	/**
	 * Imports an existing plugin directory through the parent component. On success, it preselects
	 * the configured project whose base directory equals the chosen folder.
	 */
	private class AddPluginAction extends AbstractButtonBarAction {

		private AddPluginAction(String title) {
			super(title, "add.gif");
		}

		@Override
		public void run() {
			// The style value is passed through to SWT unchanged.
			DirectoryDialog directoryDialog = new DirectoryDialog(Client.getShell(), 69632);
			directoryDialog.setText("Choose the Plugin directory");
			directoryDialog.setFilterPath(lastAddPath);
			String dirName = directoryDialog.open();
			if (dirName == null) {
				return;
			}
			lastAddPath = dirName;
			File baseDir = new File(dirName);
			boolean importSuccessful = parent.addPluginProject(baseDir);
			if (importSuccessful) {
				Set<PluginProject> projects = parent.getPluginProjectConfig().getProjects();
				if (projects != null && projects.size() > 0) {
					for (PluginProject project : projects) {
						// java.io.File equality compares path strings, so a project registered
						// under a differently spelled path to the same folder is not matched and
						// nothing is preselected.
						if (baseDir.equals(project.getBaseDir())) {
							if (preselection != null) {
								preselection.clear();
								preselection.add(project);
							}
						}
					}
				}
				refresh();
				parent.updateEmptyDetailsView();
			} else {
				DialogCenter.openError(TextUtils.merge("An error occurred while adding plugin project from directory {0}. Please check directory structure. No plugin project was added.", dirName));
			}
		}

	}
	
	/**
	 * Edits the single selected project in the wizard. Projects with more than one plugin
	 * configuration are refused with a dialog the user can suppress, which is why setEnabled also
	 * checks that dialog's key.
	 */
	private class EditPluginAction extends AbstractButtonBarAction {

		private EditPluginAction(String title) {
			super(title, "edit.gif");
		}

		@Override
		public void run() {
			Collection<PluginProject> selectedObjects = getSelectedObjects();
			if (selectedObjects == null || selectedObjects.size() != 1) {
				return;
			}
			PluginProject project = selectedObjects.iterator().next();
			if (project.getPluginXml().getPluginConfigs().size() > 1) {
				DialogCenter.openDontShowAgainInformationDialog("PluginMultipleConfigurations", "This plugin cannot be edited because it contains multiple configurations. Please edit the .xml file directly.");
				return;
			}
			EditPluginWizard editPluginWizard = new EditPluginWizard(project, parent == null ? new ArrayList<>() : parent.getInstalledLibraryBundles(), serverCommunicationManager);
			ConfigurationWizardDialog wizardDialog = new ConfigurationWizardDialog(Client.getShell(), editPluginWizard);
			// The wizard edits the project object in place, so cancelling reloads it from disk. A
			// load failure is stored on the project instead of being raised.
			if (Window.OK != wizardDialog.open()) {
				// discard unsaved changes by reloading the project from disk
				try {
					project.load();
				} catch (Exception ex) {
					project.setException(ex);
				}
			} else {
				IOException exception = null;
				PluginProject pluginProject = editPluginWizard.getProject();
				try {
					pluginProject.getPluginManifest().setRequiredBundles(editPluginWizard.getRequiredBundles());
					exception = pluginProject.setResources(editPluginWizard.getResources());
					IOException libraryException = pluginProject.setLibraries(editPluginWizard.getLibraries());
					if (exception == null) {
						exception = libraryException;
					}
					pluginProject.save();

					// After a successful save the status is reset to LOADED, so the COMPILED and
					// TESTED checks in setEnabled have to be met again before Test or Deploy are
					// enabled.
					pluginProject.setStatus(PluginProject.Status.LOADED);
				} catch (Throwable ex) {
					DialogCenter.openError("An error occurred: " + ex.getMessage());
				}
				if (exception != null) {
					DialogCenter.openError("Could not copy all files into the Plugin directory: " + exception.getMessage());
				}
			}
			// Runs for both cancel and OK, so the table and the details view always show the
			// reloaded or saved state.
			refresh();
			parent.updateDetailsView(project);
		}

	}
	
	/**
	 * Removes the selected project from the configuration after a Yes/No/Cancel question. Only Yes
	 * also deletes the project directory from disk.
	 */
	private class DeleteDevPluginAction extends AbstractButtonBarAction {

		private DeleteDevPluginAction(String title) {
			super(title, "delete.gif");
		}

		@Override
		public void run() {
			Collection<PluginProject> selectedObjects = getSelectedObjects();
			if (selectedObjects == null || selectedObjects.size() != 1) {
				return;
			}
			PluginProject project = selectedObjects.iterator().next();

			String name = project.getPluginXml().getName();
			String key = project.getPluginXml().getId();
			// Missing name, id or version are shown as "-" in the question.
			String version = project.getPluginManifest().getBundleVersion().toString();

			final String[] buttonLabels = new String[] { IDialogConstants.YES_LABEL, IDialogConstants.NO_LABEL, IDialogConstants.CANCEL_LABEL };
			MessageDialog dialog = new MessageDialog(Client.getShell(), "Delete Plugin", null, 
					TextUtils.merge("You have selected to delete the Plugin ''{0}'' ({1}) version {2}.\nDo you also want to delete the Plugin directory, including all Plugin files?", 
							new Object[] { (name == null ? "-" : name), (key == null ? "-" : key), (version == null ? "-" : version) }),
					MessageDialog.QUESTION, buttonLabels, 1); 
			int result = dialog.open();
			// 0 = yes (also delete directory), 1 = no, 2 = cancel
			if (result == 2) {
				return;
			}
			// The configuration entry is removed for both Yes and No. Selection and details are
			// cleared only when removeProject reports true.
			if (pluginProjectConfig.removeProject(project)) {
				if (preselection != null) {
					preselection.clear();
				}
				refresh();
				parent.updateEmptyDetailsView();
			}
			// The directory is deleted even when removeProject returned false. A deletion error is
			// shown but does not undo the removal from the configuration.
			if (result == 0) {
				try {
					project.delete();
				} catch (IOException ex) {
					DialogCenter.openError("Could not delete the Plugin directory: " + ex.getMessage());
				}
			}
		}

	}
	
	/**
	 * Compiles the selected project through the parent, with build output streamed into the
	 * feedback text. The outcome is stored as the project's status once the call returns.
	 */
	private class BuildPluginAction extends AbstractButtonBarAction {

		private BuildPluginAction(String title) {
			super(title, "package_obj.gif");
		}

		@Override
		public void run() {
			// The build is refused before any selection check when no Java compiler can be found.
			if (!JavaTools.compilerAvailable()) {
				DialogCenter.openError("The Java compiler could not be located.");
				return;				
			}
			
			Collection<PluginProject> selectedObjects = getSelectedObjects();
			if (selectedObjects == null || selectedObjects.size() != 1) {
				return;
			}
			PluginProject project = selectedObjects.iterator().next();
			// The notice depends on isEnabled: when enabled, it warns that the build folder is
			// cleared and JARs are downloaded; when disabled, it warns that JARs must already be
			// cached locally.
			if (isEnabled) {
				DialogCenter.openDontShowAgainInformationDialog("PluginCleanBuild", "The 'build' directory will be cleared before compilation and JAR files, that are required for the build process, will be downloaded from the server. This may take a while, please be patient.");
			} else {
				DialogCenter.openInformation("The client is not connected, but some JAR files from the server are required for the build process. If these files cannot be found in the client's temporary directory, the build will fail.");
			}
			final PluginProject finalProject = project;
			
			// The feedback text is cleared before a new writer starts appending into it.
			parent.getFeedbackText().setText("");
			final FeedbackWriter feedbackWriter = new FeedbackWriter(parent.getFeedbackText());
			parent.buildPlugin(new UiSynchedCallListener<Boolean>() {

				@Override
				protected boolean runAsyncInUI() {
					return true;
				}

				@Override
				public boolean showInDialog() {
					return true;
				}
				
				@Override
				protected void handleReturnValueInUI(Boolean returnValue) {
					// A null result counts as a failure, so the project becomes
					// COMPILATION_FAILED, which keeps Test and Deploy disabled.
					if ((returnValue == null) || (!returnValue.booleanValue())) {
						DialogCenter.openError(TextUtils.merge("An error occurred while trying to build the Plugin: {0}", finalProject.getPluginManifest().getSymbolicName()));
						finalProject.setStatus(PluginProject.Status.COMPILATION_FAILED);
					} else {
						finalProject.setStatus(PluginProject.Status.COMPILED);
					}
					devProgressControl.setVisible(false);
					try {
						// The writer is closed here, in the result handler; a close failure is
						// only logged.
						feedbackWriter.close();
					} catch (IOException e) {
						if (log.isLoggable(Level.WARNING)) {
							log.log(Level.WARNING, "Exception during close of feedback writer", e);
						}
					}
					
					parent.updateDetailsView(finalProject);
					refresh();
				}
			}, finalProject, feedbackWriter, devProgressControl);
			// Runs right after the build call is issued. The handler refreshes again once the new
			// status is set.
			refresh();
		}

	}
	
	/**
	 * Runs the selected project's test on the server through the parent. It is guarded by the
	 * TestBundle permission that the secure base action checks before calling privateRun.
	 */
	private class TestPluginAction extends AbstractButtonBarSecureAction {
		private TestPluginAction(String title, SystemPermissionChecker systemPermissionChecker, Permission... requiredPermissions) {
			super(title, "workflow/runtest.gif", systemPermissionChecker, requiredPermissions);
		}

		@Override
		public void privateRun() {
			Collection<PluginProject> selectedObjects = getSelectedObjects();
			if (selectedObjects == null || selectedObjects.size() != 1) {
				return;
			}
			
			parent.getFeedbackText().setText("");
			final FeedbackWriter feedbackWriter = new FeedbackWriter(parent.getFeedbackText());
			
			PluginProject project = selectedObjects.iterator().next();
			final PluginProject finalProject = project;
			// The progress control and the writer are passed in the opposite order to buildPlugin.
			parent.testPlugin(new UiSynchedCallListener<InternalStatus>() {

				@Override
				protected boolean runAsyncInUI() {
					return true;
				}

				@Override
				public boolean showInDialog() {
					return true;
				}
				
				@Override
				protected void handleReturnValueInUI(InternalStatus returnValue) {
					if (returnValue != null) {
						// The test counts as passed only when the returned base status equals the
						// Success base code. A null result leaves the project's test flag
						// unchanged.
						finalProject.setTestSuccess(returnValue.getBaseStatus() == Status.StatusCode.Success.getBaseCode());
						try {
							feedbackWriter.append(returnValue.toString());
						} catch (IOException e) {
							if (log.isLoggable(Level.WARNING)) {
								log.log(Level.WARNING, "Appending to feedback writer caused an exception: " + e.getMessage());
							}
						}
					}
					refresh();
					devProgressControl.setVisible(false);
				}
			}, finalProject, devProgressControl, feedbackWriter);
			refresh();
		}

	}
	
	/**
	 * Installs the selected project's built JAR on the server, guarded by the ManagePluginBundles
	 * permission.
	 */
	private class DeployPluginAction extends AbstractButtonBarSecureAction {
		private DeployPluginAction(String title, SystemPermissionChecker systemPermissionChecker, Permission... requiredPermissions) {
			super(title, "arrowup_green.gif", systemPermissionChecker, requiredPermissions);
		}

		@Override
		public void privateRun() {

			Collection<PluginProject> selectedObjects = getSelectedObjects();
			if (selectedObjects == null || selectedObjects.size() != 1) {
				return;
			}
			
			PluginProject project = selectedObjects.iterator().next();
			final PluginProject finalProject = project;
			File jarFile = project.getJarFile();
			// The JAR must already exist as a regular file; otherwise the user is told to build
			// first and nothing is sent.
			if (!jarFile.isFile()) {
				DialogCenter.openError(TextUtils.merge("Could not find the file ''{0}''. Please build the Plugin.", jarFile.getAbsolutePath()));
				return;
			}

			parent.installBundle(new UiSynchedCallListener<BundleInstallState>() {

				@Override
				protected boolean runAsyncInUI() {
					return true;
				}

				@Override
				public boolean showInDialog() {
					return true;
				}
				
				@Override
				protected void handleReturnValueInUI(BundleInstallState returnValue) {
					// The details view is cleared only for a non-null result. The notification and
					// the server config update below also run when the result is null.
					if (returnValue != null) {
						parent.updateEmptyDetailsView();
					}
					refresh();
					devProgressControl.setVisible(false);
					parent.notifyDeployedBundleInstallState(returnValue);
					// Records the deployed project's bundle information in the server
					// configuration through the parent.
					parent.addBundleInfoToServerConfig(finalProject);
				}
			}, jarFile, project, true, devProgressControl);
			
			refresh();
		}

	}

	/**
	 * Only replaces preselection. The checked-out project appears selected at the next refresh,
	 * which this method does not trigger.
	 */
	@Override
	public void pluginCheckedOut(PluginProject pluginProject) {
		if (preselection != null) {
			preselection.clear();
			preselection.add(pluginProject);
		}
	}

}
