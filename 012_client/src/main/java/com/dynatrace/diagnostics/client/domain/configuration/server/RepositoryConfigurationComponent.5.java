package com.dynatrace.diagnostics.client.domain.configuration.server;

import com.dynatrace.diagnostics.client.Client;
import com.dynatrace.diagnostics.client.communication.CommunicationManagerInterface;
import com.dynatrace.diagnostics.client.communication.DefaultCallListener;
import com.dynatrace.diagnostics.client.communication.ServerCommunicationManager;
import com.dynatrace.diagnostics.client.communication.UiSynchedCallListener;
import com.dynatrace.diagnostics.client.communication.configuration.AbstractServerConfigurationComponent;
import com.dynatrace.diagnostics.client.components.EmbeddedProgressControl;
import com.dynatrace.diagnostics.client.core.jobs.JobFeedbackAdapter;
import com.dynatrace.diagnostics.client.core.jobs.JobFeedbackListener;
import com.dynatrace.diagnostics.client.core.jobs.SessionWorkerJob;
import com.dynatrace.diagnostics.sdk.resources.ClientConstants;
import com.dynatrace.diagnostics.sdk.resources.images.ImageManager;
import com.dynatrace.diagnostics.sdk.ui.components.ContextHelpAreaComponent;
import com.dynatrace.diagnostics.sdk.ui.utils.TextUtils;
import com.dynatrace.diagnostics.sdk.ui.utils.UiUtils;
import com.dynatrace.diagnostics.server.shared.util.RepositoryConfig;
import com.dynatrace.diagnostics.server.shared.util.RepositoryStateInfo;
import com.dynatrace.diagnostics.util.compatible.Version;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;

public class RepositoryConfigurationComponent extends AbstractServerConfigurationComponent {
	
	private static final Logger logger = Logger.getLogger(RepositoryConfigurationComponent.class.getName());
	
	private EmbeddedProgressControl progressControlImport;
	private TabFolder tabFolder = null;
	private TabItem tabItemStorage = null;
	private ContextHelpAreaComponent contextHelp = null;
	private Button testMigrationConnectionsButton = null;
	private Button migrateButton = null;
	private Button changeEmbeddedPathButton = null;
	private Button cancelMigrationButton = null;
	private Button testImportConnectionsButton = null;
	private Button importButton = null;
	private Composite storageComposite = null;
	private DBMSComposite mainDbmsComposite = null;
	private DBMSComposite migrationOldRepository = null;
	private DBMSComposite migrationNewRepository = null;
	private DBMSComposite importRepositoryComposite = null;
	/**
	 * Holds the last state reported by the server; it is only replaced by a non-null, different
	 * answer.
	 */
	private RepositoryStateInfo repositoryStateInfo = RepositoryStateInfo.UNABLE_TO_CONNECT;
	private boolean serverIsConnected = false;
	/**
	 * Result callbacks read this flag before touching buttons that may already be disposed.
	 */
	private boolean isDisposed = true;
	private RepositoryConfigurationComponent thisRepositoryConfigurationComponent = null;
	
	/**
	 * Worker job for repository calls; its progress is counted in 100 work units.
	 */
	private class RepositoryWorkerJob<T> extends SessionWorkerJob<T> {

		public RepositoryWorkerJob(String name, CommunicationManagerInterface communicationManager,
				JobFeedbackListener<T> feedbackListener) {
			super(name, communicationManager, feedbackListener);
		}
		
		@Override
		protected int getMaxWork() {
			return 100;
		}
		
	}

	/**
	 * Asks the server for the repository state and, when the answer is non-null and differs from
	 * the stored one, stores it and redraws the dependent UI on the UI thread.
	 */
	private void updateRepositoryStateInfo() {		
		DefaultCallListener<RepositoryStateInfo> callListener = new UiSynchedCallListener<RepositoryStateInfo>() {
			@Override
			public void handleReturnValueInUI(RepositoryStateInfo returnValue) {
				if (returnValue == null) {
					logger.log(Level.WARNING, "Repository Communication: Return Value is null");
				}
				
				// A null answer is treated like an unchanged state: nothing is stored or rebuilt,
				// and only the main repository controls are revalidated.
				if (returnValue != null && !returnValue.equals(repositoryStateInfo)) {
					repositoryStateInfo = returnValue;
					
					// The field stays null until assigned, so the UI is only rebuilt once the
					// component exists and is not yet disposed; a changed state is still stored
					// either way.
					if (thisRepositoryConfigurationComponent != null && !thisRepositoryConfigurationComponent.isDisposed()) {
						// redraw this complete representation
						redraw();
						validateMainRepositoryUI();
						
						// redraw just the Database Schema information part of this representation
						if (storageComposite != null && !storageComposite.isDisposed()) {
							// The storage tab is rebuilt from scratch rather than refreshed. The
							// new composite must be handed back to the tab item, or the tab would
							// keep pointing at the disposed control.
							storageComposite.dispose();
							storageComposite = UiUtils.createComposite(tabFolder, SWT.NONE, 1, 4, 4, 4, 4, GridData.FILL_HORIZONTAL | GridData.FILL_VERTICAL);
							createStorageCompositeContent(storageComposite, contextHelp);
							tabItemStorage.setControl(storageComposite);
						}
						
						setSystemProfileTableInput(false);
					}
				} else {
					validateMainRepositoryUI();
				}
			}
		};
		
		// Without a server connection no request is sent, so the last known state, initially
		// UNABLE_TO_CONNECT, stays in place.
		if (serverIsConnected) getServerCommunicationManager().getRepositoryState(callListener);
	}

	/**
	 * Builds the migration group: source and target repository selectors with an arrow between
	 * them, then Test, Migrate and Cancel buttons. Migrate is only enabled after a successful
	 * test.
	 */
	private void createMigrationGroup(Composite repositoryContent, ContextHelpAreaComponent contextHelp) {
		Group migrationGroup = new Group(repositoryContent, SWT.SHADOW_ETCHED_IN);
		migrationGroup.setText("dynaTrace Repository Migration");
		
		// Three columns: source repository, arrow, target repository.
		GridLayout layout = new GridLayout(3, false);
		layout.marginHeight = 4;
		layout.marginWidth = 4;
		layout.verticalSpacing = 4;
		layout.horizontalSpacing = 15;
		migrationGroup.setLayout(layout);
		
		migrationGroup.setLayoutData(new GridData(GridData.FILL_BOTH));
	
		GridData centerDataH = new GridData(GridData.FILL_HORIZONTAL);
		centerDataH.horizontalAlignment = SWT.CENTER;
		centerDataH.minimumWidth = 130;
		GridData centerDataHuV = new GridData(GridData.FILL_HORIZONTAL);
		centerDataHuV.horizontalAlignment = SWT.CENTER;
		centerDataHuV.verticalAlignment = SWT.CENTER;
		centerDataHuV.minimumWidth = 20;
		
		Label label = new Label(migrationGroup, SWT.NONE);
		label.setText("3.x Repository");
		label.setFont(ClientConstants.FONT_SYSTEM_BOLD);
		label.setLayoutData(centerDataH);
		label.setEnabled(serverIsConnected);
		
		// Empty filler for the middle column so the second heading lands above the target
		// repository.
		label = new Label(migrationGroup, SWT.NONE);	
		
		label = new Label(migrationGroup, SWT.NONE);
		label.setText("3.x Repository");
		label.setFont(ClientConstants.FONT_SYSTEM_BOLD);
		label.setLayoutData(centerDataH);
		label.setEnabled(serverIsConnected);
		
		migrationOldRepository = new DBMSComposite(migrationGroup, true, true);
		// Changing the database type may show or hide the URL field, so the composite is
		// revalidated.
		migrationOldRepository.dbmsCombo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// selected a new target repository type, which might make the URL visible or invisible.
				validateMigrationUI(migrationOldRepository);
			}
		});
		
		label = new Label(migrationGroup, SWT.NONE);
		label.setImage(ImageManager.instance().getImage("arrowright.gif"));
		label.setLayoutData(centerDataHuV);
		label.setEnabled(isEnabled);
		
		migrationNewRepository = new DBMSComposite(migrationGroup, true, true);
		migrationNewRepository.dbmsCombo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// selected a new target repository type, which might make the URL visible or invisible.
				validateMigrationUI(migrationNewRepository);
			}
		});
		
		Button[] buttons = UiUtils.createButtonBar(migrationGroup,
				new String[] { "Test Connection", "Migrate Repository", "Cancel Migration" }, SWT.PUSH, true);
		testMigrationConnectionsButton = buttons[0];
		testMigrationConnectionsButton.setEnabled(serverIsConnected);
		migrateButton = buttons[1];
		// Stays disabled until a connection test succeeds.
		migrateButton.setEnabled(false);
		cancelMigrationButton = buttons[2];
		cancelMigrationButton.setEnabled(false);
		
		GridData data3 = new GridData();
		data3.horizontalSpan=3;
		data3.horizontalAlignment=SWT.CENTER;
		// The layout data goes on the button's grandparent so the whole button bar, not one
		// button, spans the three columns and is centred.
		testMigrationConnectionsButton.getParent().getParent().setLayoutData(data3);
		
		testMigrationConnectionsButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				DefaultCallListener<Boolean> callListener = new DefaultCallListener<Boolean>() { // Need to open Dialog in different Thread
					@Override
					public void handleReturnValue(final Boolean returnValue) {
						if (returnValue == null) {
							logger.log(Level.WARNING, "Repository Communication: Return Value is null");
						}
						
						// handleReturnValue is not the UI thread here, so widget access and the
						// dialog are posted to the display thread. By the time the runnable runs
						// the component may be gone, so the button is only touched while
						// isDisposed is false.
						Client.getDisplay().asyncExec(new Runnable() {

							@Override
							public void run() {
								// A null result counts as a failed test and disables the migrate
								// button.
								if (returnValue != null && returnValue) {
									if (!isDisposed) {
										// switch on other button
										migrateButton.setEnabled(true);
									}
									
									MessageDialog.openInformation(Client.getShell(), "Test Repository Import", "Import test was successful. Repository import can now be started.");
								} else {
									if (!isDisposed) {
										// switch off other button
										migrateButton.setEnabled(false);
									}
									
									MessageDialog.openInformation(Client.getShell(), "Test Repository Import", "Import not possible. Please re-check your settings for the repositories to migrate.");
								}
							}
							
						});
					}
				};
				getServerCommunicationManager().testMigration(callListener, 
					migrationOldRepository.getRepositoryConfig(), 
					migrationNewRepository.getRepositoryConfig()
				);
			}
		});
		
		migrateButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// inform user that execution can only be seen in Monitors View
				DefaultCallListener<Boolean> callListener = new DefaultCallListener<Boolean>() {

					@Override
					public void handleReturnValue(final Boolean returnValue) {
						if (returnValue == null) {
							logger.log(Level.WARNING, "Repository Communication: Return Value is null");
						}
						
						Client.getDisplay().asyncExec(new Runnable() {

							@Override
							public void run() {
								if (returnValue != null && returnValue) {
									// inform user that execution can only be seen in Monitors View
									Client.logSevere("Started Repository Import. The progress of the Repository Import Task can be tracked in the Tasks/Monitors overview.");
									
									MessageDialog.openInformation(Client.getShell(), "Repository Import Task started", "Started Repository Import. The progress of the Repository Import Task can be tracked in the Tasks/Monitors overview.");
								} else {
									Client.logSevere("Failed to start Repository Import Task.");
									MessageDialog.openInformation(Client.getShell(), "Repository Import failed", "Failed to start Repository Import Task.");
								}
							}
							
						});
					}
					
				};
				
				getServerCommunicationManager().doMigration(callListener,
						migrationOldRepository.getRepositoryConfig(), 
						migrationNewRepository.getRepositoryConfig(), 
						new ArrayList<>(0));
				// Disabled as soon as the request is sent, before any answer, so each migration
				// needs a fresh successful test.
				migrateButton.setEnabled(false); // set button disabled again
			}
		});
	}
	
	/**
	 * Builds the import group: one source repository selector whose data is imported into this
	 * server's main repository. The path button is visible only for the embedded type.
	 */
	private void createImportGroup(Composite repositoryContent, ContextHelpAreaComponent contextHelp) {
		Group migrationGroup = new Group(repositoryContent, SWT.SHADOW_ETCHED_IN);
		migrationGroup.setText("dynaTrace Repository Import");
		
		GridLayout layout = new GridLayout(1, false);
		layout.marginHeight = 4;
		layout.marginWidth = 4;
		layout.verticalSpacing = 4;
		layout.horizontalSpacing = 15;
		migrationGroup.setLayout(layout);
		
		migrationGroup.setLayoutData(new GridData(GridData.FILL_BOTH));
	
		GridData centerDataH = new GridData(GridData.FILL_HORIZONTAL);
		centerDataH.minimumWidth = 130;
		GridData centerDataHuV = new GridData(GridData.FILL_HORIZONTAL);
		centerDataHuV.horizontalAlignment = SWT.CENTER;
		centerDataHuV.verticalAlignment = SWT.CENTER;
		centerDataHuV.minimumWidth = 20;
		
		Label label = new Label(migrationGroup, SWT.NONE);
		label.setText("3.x Repository");
		label.setFont(ClientConstants.FONT_SYSTEM_BOLD);
		label.setLayoutData(centerDataH);
		label.setEnabled(serverIsConnected);
		
		importRepositoryComposite = new DBMSComposite(migrationGroup, false, true);
		importRepositoryComposite.dbmsCombo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Validation runs before the path button's visibility follows the newly selected
				// type.
				validateImportUI(importRepositoryComposite);
				
				if (changeEmbeddedPathButton != null && !changeEmbeddedPathButton.isDisposed()) {
					// Enum.valueOf throws if the combo text is not exactly a DBMS constant name,
					// so the combo entries must match those names.
					RepositoryConfig.DBMS dbms = RepositoryConfig.DBMS.valueOf(importRepositoryComposite.dbmsCombo.getText());
					changeEmbeddedPathButton.setVisible(dbms == RepositoryConfig.DBMS.embedded);
				}
			}
		});
		
		Button[] buttons = UiUtils.createButtonBar(migrationGroup, new String[] { "Test Import Settings", "Import Repository", "Change Repository Path..." }, SWT.PUSH, true);
		changeEmbeddedPathButton = buttons[2];
		// Replaces the label the button bar was created with.
		changeEmbeddedPathButton.setText("Change Repository Path");
		changeEmbeddedPathButton.setVisible(false);
		changeEmbeddedPathButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				EmbeddedRepositoryPathDialog dialog = new EmbeddedRepositoryPathDialog(configDialog.getShell(), 16, importRepositoryComposite.getRepositoryConfig().getEmbeddedDataPath());
				
				if (dialog.open() == Dialog.OK) {
					String embeddedPath = dialog.getEmbeddedRepositoryPath();
					// A null or empty path leaves the configuration unchanged, but the import
					// controls are still revalidated.
					if (embeddedPath != null && embeddedPath.length() > 0) {
						importRepositoryComposite.getRepositoryConfig().setEmbeddedDataPath(embeddedPath);
						importRepositoryComposite.updateRepositoryUrl(importRepositoryComposite.getRepositoryConfig());
					}
					
					validateImportUI(importRepositoryComposite);
				}
			}
		});
		
		testImportConnectionsButton = buttons[0];
		testImportConnectionsButton.setEnabled(serverIsConnected);
		importButton = buttons[1];
		importButton.setEnabled(false); // is first enabled after test
		
		// test the import settings in a worker job
		testImportConnectionsButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				
				JobFeedbackListener<Boolean> feedbackListener = new JobFeedbackAdapter<Boolean>() {

					@Override
					public void jobFinished(Object owner, final Boolean result) {
						if (result == null) {
							logger.log(Level.WARNING, "Repository Communication: Return Value is null");
						}
						
						// jobFinished is not called on the UI thread, so the button and dialog
						// updates are posted to the display thread.
						Client.getDisplay().asyncExec(new Runnable() {

							@Override
							public void run() {
								if (result != null && result) {
									if (!isDisposed) {
										// switch on other button
										importButton.setEnabled(true);
									}
									
									MessageDialog.openInformation(Client.getShell(), "Test Repository Import", "Import test was successful. Repository import can now be started.");
								} else {
									if (!isDisposed) {
										// switch off other button
										importButton.setEnabled(false);
									}
									
									MessageDialog.openInformation(Client.getShell(), "Test Repository Import", "Import not possible. Please re-check your settings for the repositories to migrate.");
								}
								
								// hide the Progress control
								progressControlImport.setVisible(false);
							}
										
						});
					}
				};

				// The import target is this server's main repository, so the test only starts
				// while that repository is connected.
				if (isRepositoryConnected()) {
					RepositoryWorkerJob<Boolean> worker = new RepositoryWorkerJob<Boolean>("Test Repository Import", getServerCommunicationManager(), feedbackListener) {
						@Override
						protected Boolean getResults() {
							// getResults runs in the worker job. The overload called takes no call
							// listener and returns the result directly, which is then passed to
							// jobFinished.
							Boolean returnValue = false;
							
							// run the last parts in a worker thread (= SWT non-UI-Thread)
							ServerCommunicationManager serverCommunicationManager = (ServerCommunicationManager) communicationManager;
							returnValue = serverCommunicationManager.testMigration(null, 
								exceptionHandler,
								importRepositoryComposite.getRepositoryConfig(), 
								mainDbmsComposite.getRepositoryConfig(),
								progressInfo
							);
							
							return returnValue;
						}
						
					};
					// The progress control shown during the job is hidden again in jobFinished.
					startRepositoryWorker(worker, progressControlImport, false);
				} else {
					// We need to tell the user that the repository needs to be connected before migration can be started.
					MessageDialog.openInformation(Client.getShell(), "Test Repository Import", TextUtils.merge("Import not possible. The Repository of this {0} needs to be connected to start migration.", new Object[] { Version.getServerName() }));
				}
			}
		});
		
		importButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// inform user that execution can only be seen in Monitors View
				DefaultCallListener<Boolean> callListener = new DefaultCallListener<Boolean>() {

					@Override
					public void handleReturnValue(final Boolean returnValue) {
						if (returnValue == null) {
							logger.log(Level.WARNING, "Repository Communication: Return Value is null");
						}
						
						Client.getDisplay().asyncExec(new Runnable() {

							@Override
							public void run() {
								if (returnValue != null && returnValue) {
									// inform user that execution can only be seen in Monitors View
									Client.logSevere("Started Repository Import. The progress of the Repository Import Task can be tracked in the Tasks/Monitors overview.");
									
									MessageDialog.openInformation(Client.getShell(), "Repository Import Task started", "Started Repository Import. The progress of the Repository Import Task can be tracked in the Tasks/Monitors overview.");
								} else {
									Client.logSevere("Failed to start Repository Import Task.");
									MessageDialog.openInformation(Client.getShell(), "Repository Import failed", "Failed to start Repository Import Task.");
								}
							}
							
						});
					}
					
				};
				
				// Source is the import composite and target is the main repository configuration,
				// the same pair the test checked.
				getServerCommunicationManager().doMigration(callListener,
						importRepositoryComposite.getRepositoryConfig(), 
						mainDbmsComposite.getRepositoryConfig(), 
						new ArrayList<>(0));
				// Disabled right after sending, like the migrate button, so another successful
				// test is needed before importing again.
				importButton.setEnabled(false); // set button disabled again
			}
		});
		
		progressControlImport = new EmbeddedProgressControl();
		progressControlImport.createContent(testImportConnectionsButton.getParent().getParent()); // even parent of UI button bar. Need to get full width!
		progressControlImport.setVisible(false);

	}
}
