package com.dynatrace.diagnostics.client.domain.configuration.server;

import com.dynatrace.diagnostics.client.Client;
import com.dynatrace.diagnostics.client.communication.CommunicationManagerInterface;
import com.dynatrace.diagnostics.client.communication.ServerCommunicationManager;
import com.dynatrace.diagnostics.client.communication.configuration.AbstractServerConfigurationComponent;
import com.dynatrace.diagnostics.client.components.EmbeddedProgressControl;
import com.dynatrace.diagnostics.client.core.jobs.JobFeedbackAdapter;
import com.dynatrace.diagnostics.client.core.jobs.JobFeedbackListener;
import com.dynatrace.diagnostics.client.core.jobs.SessionWorkerJob;
import com.dynatrace.diagnostics.sdk.ui.components.ContextHelpAreaComponent;
import com.dynatrace.diagnostics.sdk.ui.utils.TextUtils;
import com.dynatrace.diagnostics.sdk.ui.utils.UiUtils;
import com.dynatrace.diagnostics.server.shared.util.RepositoryConfig;
import com.dynatrace.diagnostics.server.shared.util.RepositoryStateInfo;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;

/**
 * Server configuration page for the repository connection and schema. Every server call runs in a
 * RepositoryWorkerJob, and its result is applied back on the display thread.
 */
public class RepositoryConfigurationComponent extends AbstractServerConfigurationComponent {
	private static final Logger logger = Logger.getLogger(RepositoryConfigurationComponent.class.getName());

	/** session worker job reporting its progress on a scale of 100. */
	private class RepositoryWorkerJob<T> extends SessionWorkerJob<T> {

		public RepositoryWorkerJob(final String name, final CommunicationManagerInterface communicationManager,
				final JobFeedbackListener<T> feedbackListener) {
			super(name, communicationManager, feedbackListener);
		}

		@Override
		protected int getMaxWork() {
			// The setProgress(50) calls in the connect and test jobs mean half of this total.
			return 100;
		}
	}

	private EmbeddedProgressControl progressControlConnection;

	private TabFolder tabFolder = null;

	/** tab, container for {@link #storageComposite} */
	private TabItem tabItemStorage = null;

	/** button to connect disconnect the repository. */
	private Button connectDisconnectButton = null;
	/** button to test the repository connection. */
	private Button testConnectionButton = null;
	/** button to create the repository schema. */
	private Button createSchemaButton = null;
	/**
	 * composite with the Connect and Test Connection
	 */
	private Composite connectionComposite = null;

	/**
	 * Composite with dB Management widgets
	 */
	private Composite storageComposite = null;

	/**
	 * Composite with the dbms selection and the connection fields
	 */
	private DBMSComposite mainDbmsComposite = null;
	/**
	 * Holds the composite being replaced only while createRepositoryConfigurationGroup runs, and
	 * is reset once its values are taken over.
	 */
	private DBMSComposite oldMainDbmsComposite = null;
	/** repository configuration. */
	private RepositoryConfig mainRepositoryConfig = null;

	/** container group around the `mainDbmsComposite' for repository connect, disconnect and test. */
	private Group repositoryGroup = null;

	/** All repository status fetched from the repository. */
	private RepositoryStateInfo repositoryStateInfo = RepositoryStateInfo.UNABLE_TO_CONNECT;

	/** whether the server is connected. */
	private boolean serverIsConnected = false;

	/** `true' when the whole UI is disposed. */
	private boolean isDisposed = true;
	/**
	 * Cleared while createRepositoryConfigurationGroup runs updateRepositoryStateInfo so a nested
	 * call does not refresh again.
	 */
	private boolean allowRefresh = true;

	/**
	 * Builds the repository group and replaces any earlier DBMS composite, carrying over its
	 * values. It wires Connect, Rebuild Schema and Test Connection, plus Destroy Schema in debug
	 * mode. It refreshes the repository state unless a refresh is already running.
	 */
	private void createRepositoryConfigurationGroup(final Composite repositoryContent,
			final ContextHelpAreaComponent contextHelp) {

		// Group for repository configuration details
		repositoryGroup = new Group(repositoryContent, SWT.SHADOW_ETCHED_IN);
		repositoryGroup.setText("dynaTrace Repository Details");
		final GridLayout layout = new GridLayout(2, false);
		layout.marginHeight = 4;
		layout.marginWidth = 4;
		layout.verticalSpacing = 4;
		layout.horizontalSpacing = 4;
		repositoryGroup.setLayout(layout);
		repositoryGroup.setLayoutData(new GridData(GridData.FILL_BOTH));

		oldMainDbmsComposite = mainDbmsComposite;
		mainDbmsComposite = new DBMSComposite(repositoryGroup);

		// check it the DBMSComposite is already provided by the current set of life objects there.
		// if so, move the values to the new composite, discard the old composite.
		if (oldMainDbmsComposite != null && !oldMainDbmsComposite.composite.isDisposed()) {
			// A previous composite that is still live holds the user's current field values and
			// status. They are copied over in place of the cached repositoryStateInfo and
			// mainRepositoryConfig.
			mainDbmsComposite.setStatus(oldMainDbmsComposite.getStatus());
			mainDbmsComposite.setRepositoryConfig(oldMainDbmsComposite.getRepositoryConfig());

			// remove the old widgets
			connectionComposite.getChildren()[0].dispose();
			// Clearing the reference here means the refresh check near the end of this method sees
			// no live old composite.
			oldMainDbmsComposite = null;
		} else {
			// With no live predecessor, the fields come from the last fetched state and the stored
			// configuration.
			mainDbmsComposite.setStatus(repositoryStateInfo);
			mainDbmsComposite.setRepositoryConfig(mainRepositoryConfig);
		}

		// True only when the server is connected and the repository is not. Without a server
		// connection every field gated by it stays disabled.
		final boolean isDisconnected = serverIsConnected && !isRepositoryConnected();
		// dB connection fields and credentials required, except for embedded dB
		final boolean show3rdPartyDBFields = serverIsConnected && !isEmbeddedDB(mainDbmsComposite.getDbms());

		// The DBMS choice can change only while disconnected. The name, user, password, host and
		// port fields are also disabled for the embedded DB, which needs none of them.
		mainDbmsComposite.dbmsCombo.setEnabled(isEnabled && isDisconnected);
		mainDbmsComposite.dBNameLabel.setEnabled(isEnabled && isDisconnected && show3rdPartyDBFields);
		mainDbmsComposite.dBNameText.setEnabled(isEnabled && isDisconnected && show3rdPartyDBFields);
		mainDbmsComposite.userLabel.setEnabled(isEnabled && isDisconnected && show3rdPartyDBFields);
		mainDbmsComposite.userText.setEnabled(isEnabled && isDisconnected && show3rdPartyDBFields);
		mainDbmsComposite.passwordLabel.setEnabled(isEnabled && isDisconnected && show3rdPartyDBFields);
		mainDbmsComposite.passwordText.setEnabled(isEnabled && isDisconnected && show3rdPartyDBFields);
		mainDbmsComposite.hostLabel.setEnabled(isEnabled && isDisconnected && show3rdPartyDBFields);
		mainDbmsComposite.hostText.setEnabled(isEnabled && isDisconnected && show3rdPartyDBFields);
		mainDbmsComposite.portLabel.setEnabled(isEnabled && isDisconnected && show3rdPartyDBFields);
		mainDbmsComposite.portText.setEnabled(isEnabled && isDisconnected && show3rdPartyDBFields);
		// URL, status and DBMS labels follow only isEnabled, so they stay readable while the
		// repository is connected.
		mainDbmsComposite.urlLabel.setEnabled(isEnabled);
		mainDbmsComposite.urlText.setEnabled(isEnabled);
		mainDbmsComposite.statusLabel1.setEnabled(isEnabled);
		mainDbmsComposite.statusLabel2.setEnabled(isEnabled);
		mainDbmsComposite.dbmsLabel.setEnabled(isEnabled);

		// Composite with the Buttons "Connect", "Rebuild Schema" and "Test Connection"
		final Button[] buttons = UiUtils.createButtonBar(repositoryGroup, new String[] { "Connect", "Rebuild Schema",
				"Test Connection" }, 8, true);
		// Indexes follow the label order passed to createButtonBar.
		connectDisconnectButton = buttons[0];
		createSchemaButton = buttons[1];
		testConnectionButton = buttons[2];
		final GridData data = new GridData();
		data.horizontalSpan = 2;
		// Spans both columns of the two-column group layout so the bar gets its own row.
		testConnectionButton.getParent().getParent().setLayoutData(data);

		connectDisconnectButton.setEnabled(isEnabled);
		if (isEnabled) {
			// The label reflects the live state only when enabled. A disabled page always shows
			// "Connect".
			connectDisconnectButton.setText(isRepositoryConnected() ? "Disconnect" : "Connect");
		} else {
			connectDisconnectButton.setText("Connect");
		}
		connectDisconnectButton.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(final SelectionEvent arg0) {
				final JobFeedbackListener<Map.Entry<RepositoryStateInfo, String>> feedbackListener = new JobFeedbackAdapter<Map.Entry<RepositoryStateInfo, String>>() {

					@Override
					public void jobFinished(final Object owner, final Map.Entry<RepositoryStateInfo, String> result) {
						if (result == null) {
							logger.log(Level.WARNING, "Repository Communication: Return Value is null"); //$NON-NLS-1$
						}
						// SWT widgets may only be touched on the display thread, so all UI work is
						// posted through asyncExec. The page may be gone by the time it runs,
						// hence the isDisposed check.
						Client.getDisplay().asyncExec(new Runnable() {
							@Override
							public void run() {
								if (!isDisposed()) {
									progressControlConnection.setVisible(false);
									if (result != null) {
										// UNABLE_TO_CONNECT leaves repositoryStateInfo unchanged
										// and only shows the server's message.
										if (!result.getKey().equals(RepositoryStateInfo.UNABLE_TO_CONNECT)) {
											repositoryStateInfo = result.getKey();
											updateDiskspaceLabels();
											redraw();
										} else {
											// connected failed. show the error message.
											MessageDialog.openError(configDialog.getShell(), "Connect Repository",
													result.getValue());
										}
									}

									// Overrides the value set before the job started, so
									// connectOnStartup matches the state actually reached, even
									// after a failed attempt.
									mainRepositoryConfig.setConnectOnStartup(isRepositoryConnected());

									// recreate the storage tab content
									storageComposite.dispose();
									storageComposite = UiUtils.createComposite(tabFolder, 0, 1, 4, 4, 4, 4,
											GridData.FILL_BOTH);
									createStorageCompositeContent(storageComposite, contextHelp);

									tabItemStorage.setControl(storageComposite);

									// Right after connecting, an empty repository prompts once for
									// schema creation. Declining leaves it connected without a
									// schema.
									if (repositoryStateInfo == RepositoryStateInfo.CONNECTED_NO_SCHEMA) {
										final boolean createSchema = MessageDialog
												.openConfirm(configDialog.getShell(), "Connect Repository",
														"The Repository contains no Schema. Do you want to create a Schema?");
										if (createSchema) {
											final JobFeedbackListener<Map.Entry<Boolean, String>> createFeedbackListener = new JobFeedbackAdapter<Map.Entry<Boolean, String>>() {

												@Override
												public void jobFinished(final Object owner,
														final Map.Entry<Boolean, String> createResult) {
													if (createResult == null) {
														logger.log(Level.WARNING,
																"Repository Communication: Return Value is null"); //$NON-NLS-1$
													}
													Client.getDisplay().asyncExec(new Runnable() {
														@Override
														public void run() {
															if (createResult != null) {
																if (createResult.getKey()) {
																	MessageDialog.openInformation(Client.getShell(),
																			"Create Schema",
																			"Creating Schema finished successfully.");
																	if (!isDisposed) {
																		updateRepositoryStateInfo();
																		setSystemProfileTableInput(false);
																	}
																}
															}
															// Runs whether or not creation succeeded, so the
															// progress control never stays visible after the
															// job.
															progressControlConnection.setVisible(false);
														}
													});
												}
											};

											final RepositoryWorkerJob<Map.Entry<Boolean, String>> worker = new RepositoryWorkerJob<Map.Entry<Boolean, String>>(
													"Create Schema", getServerCommunicationManager(),
													createFeedbackListener) {

												@Override
												protected Map.Entry<Boolean, String> getResults() {
													Map.Entry<Boolean, String> returnValue = null;
													final ServerCommunicationManager serverCommunicationManager = ((ServerCommunicationManager) communicationManager);
													// True is passed by every create job and false by
													// every destroy job.
													returnValue = serverCommunicationManager.createOrDestroySchema(
															null, exceptionHandler, true, progressInfo);
													return returnValue;
												}
											};
											startRepositoryWorker(worker, progressControlConnection, true);
										}
									} else if (repositoryStateInfo == RepositoryStateInfo.CONNECTED_INCOMPATIBLE_SCHEMA) {
										MessageDialog
												.openInformation(configDialog.getShell(), "Connect Repository",
														"The Repository contains an incompatible Schema. Please rebuild the Schema or delete it manually.");
									}
								}
							}
						});
					}
				};

				final String msg;
				// Decided from the state at click time. It picks the job label and the optimistic
				// connectOnStartup value, while the job re-reads the state when it runs.
				final boolean connect = !isRepositoryConnected();

				if (connect) {
					msg = "Connecting to repository";
				} else {
					msg = "Disconnecting from repository";
				}

				// reflect the selected option in the configuration.
				mainRepositoryConfig.setConnectOnStartup(connect);

				final RepositoryWorkerJob<Map.Entry<RepositoryStateInfo, String>> worker = new RepositoryWorkerJob<Map.Entry<RepositoryStateInfo, String>>(
						msg, getServerCommunicationManager(), feedbackListener) {

					@Override
					protected Map.Entry<RepositoryStateInfo, String> getResults() {
						Map.Entry<RepositoryStateInfo, String> returnValue = null;
						// Half of the 100 units from getMaxWork, reported before the blocking
						// server call.
						progressInfo.setProgress(50);
						final ServerCommunicationManager serverCommunicationManager = ((ServerCommunicationManager) communicationManager);
						returnValue = serverCommunicationManager.connectOrDisconnectRepository(null, exceptionHandler,
								!isRepositoryConnected(), mainDbmsComposite.getRepositoryConfig());
						return returnValue;
					}
				};

				// The job takes the composite's current configuration, so unsaved field edits are
				// used for the attempt.
				startRepositoryWorker(worker, progressControlConnection, false);
			}
		});

		testConnectionButton.setEnabled(isEnabled);
		testConnectionButton.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(final SelectionEvent arg0) {
				// Testing applies only while disconnected. Clicking while connected does nothing.
				if (!isRepositoryConnected()) {
					final JobFeedbackListener<Map.Entry<RepositoryStateInfo, String>> feedbackListener = new JobFeedbackAdapter<Map.Entry<RepositoryStateInfo, String>>() {

						@Override
						public void jobFinished(final Object owner, final Map.Entry<RepositoryStateInfo, String> result) {
							if (result == null) {
								logger.log(Level.WARNING, "Repository Communication: Return Value is null"); //$NON-NLS-1$
							}
							Client.getDisplay().asyncExec(new Runnable() {
								@Override
								public void run() {
									if (result != null && result.getKey().equals(RepositoryStateInfo.UNABLE_TO_CONNECT)) {
										MessageDialog.openError(configDialog.getShell(), "Connect Repository",
												result.getValue());
									} else if (result != null) {
										MessageDialog.openInformation(configDialog.getShell(), "Connect Repository",
												TextUtils.merge("The connection attempt to the {0} was successful",
														new Object[] { "dynaTrace Repository" }) + " "
														+ "and" + " " + result.getValue());
									} else {
										MessageDialog.openInformation(configDialog.getShell(), "Connect Repository",
												TextUtils.merge("The connection attempt to the {0} was successful",
														new Object[] { "dynaTrace Repository" }));
									}
									progressControlConnection.setVisible(false);
								}
							});
						}
					};

					final RepositoryWorkerJob<Map.Entry<RepositoryStateInfo, String>> worker = new RepositoryWorkerJob<Map.Entry<RepositoryStateInfo, String>>(
							"The connection attempt to the {0} was successful", getServerCommunicationManager(),
							feedbackListener) {

						@Override
						protected Map.Entry<RepositoryStateInfo, String> getResults() {
							Map.Entry<RepositoryStateInfo, String> returnValue = null;
							progressInfo.setProgress(50);
							final ServerCommunicationManager serverCommunicationManager = ((ServerCommunicationManager) communicationManager);
							returnValue = serverCommunicationManager.testRepositoryConnection(null, exceptionHandler,
									mainDbmsComposite.getRepositoryConfig());
							return returnValue;
						}
					};

					startRepositoryWorker(worker, progressControlConnection, false);
				}
			}
		});

		createSchemaButton.setEnabled(isEnabled && isRepositoryConnected());
		// This label selects the action taken on click. Only CONNECTED_NO_SCHEMA yields "Create
		// Schema". Every other state keeps "Rebuild Schema" from the button bar and takes the
		// destroy-then-create path.
		if (repositoryStateInfo.equals(RepositoryStateInfo.CONNECTED)
				|| repositoryStateInfo.equals(RepositoryStateInfo.CONNECTED_INCOMPATIBLE_SCHEMA)) {
			createSchemaButton.setText("Rebuild Schema");
		} else if (repositoryStateInfo.equals(RepositoryStateInfo.CONNECTED_NO_SCHEMA)) {
			createSchemaButton.setText("Create Schema");
		}
		createSchemaButton.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(final SelectionEvent e) {
				// Dispatches on the visible label rather than on repositoryStateInfo, so the two
				// always agree with what the user saw.
				if (createSchemaButton.getText().equals("Create Schema")) {
					final JobFeedbackListener<Map.Entry<Boolean, String>> createFeedbackListener = new JobFeedbackAdapter<Map.Entry<Boolean, String>>() {

						@Override
						public void jobFinished(final Object owner, final Map.Entry<Boolean, String> result) {
							if (result == null) {
								logger.log(Level.WARNING, "Repository Communication: Return Value is null"); //$NON-NLS-1$
							}
							Client.getDisplay().asyncExec(new Runnable() {
								@Override
								public void run() {
									if (result != null && result.getKey()) {
										MessageDialog.openInformation(Client.getShell(), "Create Schema",
												"Creating Schema finished successfully.");
										if (!isDisposed) {
											updateRepositoryStateInfo();
											setSystemProfileTableInput(false);
										}
									}
									progressControlConnection.setVisible(false);
								}
							});
						}
					};

					final RepositoryWorkerJob<Map.Entry<Boolean, String>> worker = new RepositoryWorkerJob<Map.Entry<Boolean, String>>(
							"Create Schema", getServerCommunicationManager(), createFeedbackListener) {

						@Override
						protected Map.Entry<Boolean, String> getResults() {
							Map.Entry<Boolean, String> returnValue = null;
							final ServerCommunicationManager serverCommunicationManager = ((ServerCommunicationManager) communicationManager);
							returnValue = serverCommunicationManager.createOrDestroySchema(null, exceptionHandler, true,
									progressInfo);
							return returnValue;
						}
					};
					startRepositoryWorker(worker, progressControlConnection, false);
				} else {
					// Cancelling returns before any job is created, so nothing is sent to the
					// server.
					if (!MessageDialog
							.openConfirm(
									Client.getShell(),
									"Rebuild Schema",
									"Do you really want to rebuild the Schema? All recorded data will be lost. This can not be undone.")) {
						return;
					}

					// Second stage of a rebuild. It is attached to the create job that the destroy
					// listener below starts.
					final JobFeedbackListener<Map.Entry<Boolean, String>> resetCreateFeedbackListener = new JobFeedbackAdapter<Map.Entry<Boolean, String>>() {

						@Override
						public void jobFinished(final Object owner, final Map.Entry<Boolean, String> result) {
							if (result == null) {
								logger.log(Level.WARNING, "Repository Communication: Return Value is null"); //$NON-NLS-1$
							}
							Client.getDisplay().asyncExec(new Runnable() {

								@Override
								public void run() {
									if (result != null && result.getKey()) {
										MessageDialog.openInformation(Client.getShell(), "Rebuild Schema",
												"Rebuilding Schema finished successfully.");
										if (!isDisposed) {
											updateRepositoryStateInfo();
											setSystemProfileTableInput(false);
										}
									}
									progressControlConnection.setVisible(false);
								}
							});
						}
					};

					// First stage of a rebuild. Only a successful destroy starts the create job.
					// On failure the state is re-read so the page shows what remains.
					final JobFeedbackListener<Map.Entry<Boolean, String>> resetDestroyFeedbackListener = new JobFeedbackAdapter<Map.Entry<Boolean, String>>() {

						@Override
						public void jobFinished(final Object owner, final Map.Entry<Boolean, String> result) {
							if (result == null) {
								logger.log(Level.WARNING, "Repository Communication: Return Value is null"); //$NON-NLS-1$
							}
							Client.getDisplay().asyncExec(new Runnable() {

								@Override
								public void run() {
									if (result != null && result.getKey()) {
										final RepositoryWorkerJob<Map.Entry<Boolean, String>> worker = new RepositoryWorkerJob<Map.Entry<Boolean, String>>(
												"Create Schema", getServerCommunicationManager(), resetCreateFeedbackListener) {

											@Override
											protected Map.Entry<Boolean, String> getResults() {
												Map.Entry<Boolean, String> returnValue = null;
												final ServerCommunicationManager serverCommunicationManager = ((ServerCommunicationManager) communicationManager);
												returnValue = serverCommunicationManager.createOrDestroySchema(null,
														exceptionHandler, true, progressInfo);
												return returnValue;
											}
										};

										startRepositoryWorker(worker, progressControlConnection, false);
									} else {
										if (!isDisposed) {
											updateRepositoryStateInfo();
											setSystemProfileTableInput(false);
										}
									}
									progressControlConnection.setVisible(false);
								}
							});
						}
					};

					// A rebuild always destroys first. The create job starts only from
					// resetDestroyFeedbackListener.
					final RepositoryWorkerJob<Map.Entry<Boolean, String>> worker = new RepositoryWorkerJob<Map.Entry<Boolean, String>>(
							"Destroy Schema", getServerCommunicationManager(), resetDestroyFeedbackListener) {

						@Override
						protected Map.Entry<Boolean, String> getResults() {
							Map.Entry<Boolean, String> returnValue = null;
							final ServerCommunicationManager serverCommunicationManager = ((ServerCommunicationManager) communicationManager);
							returnValue = serverCommunicationManager.createOrDestroySchema(null, exceptionHandler,
									false, progressInfo);
							return returnValue;
						}
					};

					startRepositoryWorker(worker, progressControlConnection, false);
				}
			}
		});

		// The destroy-only button exists only in debug mode. Its enabled state depends on the
		// repository connection alone.
		if (Client.isDebugMode()) {
			final Button destroySchemaButton = new Button(repositoryGroup, SWT.PUSH);
			destroySchemaButton.setEnabled(isRepositoryConnected());
			destroySchemaButton.setText("Destroy Schema");
			destroySchemaButton.addSelectionListener(new SelectionAdapter() {

				@Override
				public void widgetSelected(final SelectionEvent e) {
					final JobFeedbackListener<Map.Entry<Boolean, String>> destroyFeedbackListener = new JobFeedbackAdapter<Map.Entry<Boolean, String>>() {

						@Override
						public void jobFinished(final Object owner, final Map.Entry<Boolean, String> result) {
							if (result == null) {
								logger.log(Level.WARNING, "Repository Communication: Return Value is null"); //$NON-NLS-1$
							}
							Client.getDisplay().asyncExec(new Runnable() {
								@Override
								public void run() {
									if (result != null && result.getKey()) {
										MessageDialog.openInformation(Client.getShell(), "Destroy Schema",
												"Rebuilding Schema finished successfully.");
										if (!isDisposed) {
											updateRepositoryStateInfo();
											setSystemProfileTableInput(false);
										}
									}
									progressControlConnection.setVisible(false);
								}
							});
						}
					};

					final RepositoryWorkerJob<Map.Entry<Boolean, String>> worker = new RepositoryWorkerJob<Map.Entry<Boolean, String>>(
							"Destroy Schema", getServerCommunicationManager(), destroyFeedbackListener) {

						@Override
						protected Map.Entry<Boolean, String> getResults() {
							Map.Entry<Boolean, String> returnValue = null;
							final ServerCommunicationManager serverCommunicationManager = ((ServerCommunicationManager) communicationManager);
							returnValue = serverCommunicationManager.createOrDestroySchema(null, exceptionHandler,
									false, progressInfo);
							return returnValue;
						}
					};

					startRepositoryWorker(worker, progressControlConnection, false);
				}
			});
		}

		// By this point oldMainDbmsComposite is always null or disposed, so only allowRefresh
		// decides. The flag is cleared around the call so any nested call into this method during
		// updateRepositoryStateInfo skips the refresh instead of recursing.
		if (allowRefresh && (oldMainDbmsComposite == null || oldMainDbmsComposite.composite.isDisposed())) {
			allowRefresh = false;
			updateRepositoryStateInfo();
			allowRefresh = true;
		}

		// Created last, in the button bar's outer container, and hidden until a job starts. All
		// listeners above read this field when clicked, so it is set before any click can happen.
		progressControlConnection = new EmbeddedProgressControl();
		progressControlConnection.createContent(connectDisconnectButton.getParent().getParent());
		progressControlConnection.setVisible(false);
	}

}
