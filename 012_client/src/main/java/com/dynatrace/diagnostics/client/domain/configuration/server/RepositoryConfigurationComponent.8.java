package com.dynatrace.diagnostics.client.domain.configuration.server;
import com.dynatrace.diagnostics.client.communication.CommunicationManagerInterface;
import com.dynatrace.diagnostics.client.communication.DefaultCallListener;
import com.dynatrace.diagnostics.client.communication.configuration.AbstractServerConfigurationComponent;
import com.dynatrace.diagnostics.client.components.EmbeddedProgressControl;
import com.dynatrace.diagnostics.client.core.jobs.JobFeedbackListener;
import com.dynatrace.diagnostics.client.core.jobs.JobManager;
import com.dynatrace.diagnostics.client.core.jobs.SessionWorkerJob;
import com.dynatrace.diagnostics.sdk.ui.components.ContextHelpAreaComponent;
import com.dynatrace.diagnostics.sdk.ui.utils.UiUtils;
import com.dynatrace.diagnostics.server.shared.util.RepositoryConfig;
import com.dynatrace.diagnostics.server.shared.util.RepositoryConfig.DBMS;
import com.dynatrace.diagnostics.server.shared.util.RepositoryStateInfo;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class RepositoryConfigurationComponent extends AbstractServerConfigurationComponent {

	private static final Logger logger = Logger.getLogger(RepositoryConfigurationComponent.class.getName());

	private ContextHelpAreaComponent contextHelp = null;
	private Button migrateButton = null;

	private Button importButton = null;

	private DBMSComposite mainDbmsComposite = null;
	private RepositoryConfig mainRepositoryConfig = null;

	private RepositoryConfig repositoryConfigClone = new RepositoryConfig();

	private RepositoryStateInfo repositoryStateInfo = RepositoryStateInfo.UNABLE_TO_CONNECT;

	private boolean serverIsConnected = false;
	private boolean allowRefresh = true;

	private class RepositoryWorkerJob<T> extends SessionWorkerJob<T> {

		public RepositoryWorkerJob(String jobName, CommunicationManagerInterface serverState, JobFeedbackListener<T> jobFeedbackListener) {
			super(jobName, serverState, jobFeedbackListener);
		}

		@Override
		protected int getMaxWork() {
			return 100;
		}

	}

	/**
	 * Reverts a changed repository connection to the settings captured in repositoryConfigClone.
	 * It acts only when the server is connected, the config is dirty and its connection settings
	 * differ from the clone; otherwise cancelling leaves the repository alone.
	 */
	public void cancelPressed() {
		if (serverIsConnected) {
			if (mainRepositoryConfig != null) {
				if (mainRepositoryConfig.isDirty()) {
					if (!mainRepositoryConfig.equalConnectionSettings(repositoryConfigClone)) {
						// Declared before reconnectCallListener because that listener chains into
						// it. On a null result the previous repositoryStateInfo is kept and only a
						// warning is logged.
						DefaultCallListener<Map.Entry<RepositoryStateInfo, String>> emptyCallListener = new DefaultCallListener<Map.Entry<RepositoryStateInfo, String>>() {
							@Override
							public void handleReturnValue(Map.Entry<RepositoryStateInfo, String> returnValue) {
								// remember the new repository connection state
								if (returnValue == null) {
									logger.log(Level.WARNING, "Repository Communication: Return Value is null");  //$NON-NLS-1$
								}
								if (returnValue != null) {
									repositoryStateInfo = returnValue.getKey();
								}
								mainRepositoryConfig.setConnectOnStartup(isRepositoryConnected());
							}
						};
						// Runs after the disconnect. It reconnects with the clone only if the
						// clone was set to connect on startup, so a repository that was not meant
						// to autoconnect stays disconnected.
						DefaultCallListener<Map.Entry<RepositoryStateInfo, String>> reconnectCallListener = new DefaultCallListener<Map.Entry<RepositoryStateInfo, String>>() {
							@Override
							public void handleReturnValue(Map.Entry<RepositoryStateInfo, String> returnValue) {
								// remember the new repository connection state
								if (returnValue == null) {
									logger.log(Level.WARNING, "Repository Communication: Return Value is null");  //$NON-NLS-1$
								}
								if (repositoryConfigClone.isConnectOnStartup()) {
									getServerCommunicationManager().connectOrDisconnectRepository(emptyCallListener, true, repositoryConfigClone);
								}
								if (returnValue != null) {
									repositoryStateInfo = returnValue.getKey();
								}
								// Mirrors the resulting state into connectOnStartup, so the main
								// config autoconnects only if the repository is connected now.
								mainRepositoryConfig.setConnectOnStartup(isRepositoryConnected());
							}
						};

						// A live connection must be dropped first, using the settings it was
						// opened with, before the clone's settings can be applied in the callback.
						if (isRepositoryConnected()) {
							getServerCommunicationManager().connectOrDisconnectRepository(reconnectCallListener, false, mainDbmsComposite.getRepositoryConfig());
						} else {
							if (repositoryConfigClone.isConnectOnStartup()) {
								getServerCommunicationManager().connectOrDisconnectRepository(emptyCallListener, true, repositoryConfigClone);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Any connected state counts, including no schema and incompatible schema. The
	 * connection-field enablement and the cancel logic depend on this broad meaning.
	 */
	private boolean isRepositoryConnected() {
		return (repositoryStateInfo.equals(RepositoryStateInfo.CONNECTED) || repositoryStateInfo.equals(RepositoryStateInfo.CONNECTED_NO_SCHEMA) || repositoryStateInfo
			.equals(RepositoryStateInfo.CONNECTED_INCOMPATIBLE_SCHEMA));
	}

	/**
	 * prepareNewProgress must run before the job gets the control, so stale progress is reset
	 * before the job reports. The cancel button may be absent or already disposed, so it is
	 * checked first.
	 */
	private <T> void startRepositoryWorker(RepositoryWorkerJob<T> repositoryWorker, EmbeddedProgressControl progressControl, boolean cancelVisible) {
		progressControl.prepareNewProgress();
		repositoryWorker.setProgressInfo(progressControl);
		progressControl.setVisible(true);
		Button cancelButton = progressControl.getCancelButton();
		if (cancelButton != null && !cancelButton.isDisposed()) {
			cancelButton.setVisible(cancelVisible);
		}
		JobManager.instance().forceSchedule(repositoryWorker, false);
	}

	/**
	 * One set of DBMS connection fields. The main instance edits the live repository config. A
	 * migration instance defaults to DB2 and has no status row.
	 */
	private class DBMSComposite {
		private boolean migration = false;
		private Composite composite = null;
		/**
		 * Anonymous listeners below use self, because inside them this is the listener.
		 */
		private RepositoryConfigurationComponent.DBMSComposite self = null;

		private RepositoryStateInfo status = RepositoryStateInfo.UNABLE_TO_CONNECT;
		private DBMS dbms = DBMS.embedded;

		private String dBName = ""; //$NON-NLS-1$
		private String user = ""; //$NON-NLS-1$
		private String password = ""; //$NON-NLS-1$
		private String host = ""; //$NON-NLS-1$
		private String port = ""; //$NON-NLS-1$
		private String url = ""; //$NON-NLS-1$

		private RepositoryConfig repositoryConfig = new RepositoryConfig();

		Label statusLabel1 = null;
		Label statusLabel2 = null;
		Label dbmsLabel = null;
		Label urlLabel = null;
		Combo dbmsCombo = null;
		Label dBNameLabel = null;
		Text dBNameText = null;
		Label userLabel = null;
		Text userText = null;
		Label passwordLabel = null;
		Text passwordText = null;
		Label hostLabel = null;
		Text hostText = null;
		Label portLabel = null;
		Text portText = null;
		Text urlText = null;

		private int width = 150;

		public DBMSComposite(Composite parent) {
			this(parent, false, false);
		}

		public DBMSComposite(Composite parent, boolean slim, boolean migration) {
			self = this;
			this.migration = migration;
			if (slim) {
				// Slim layout: 150 becomes 130, so the combo hint (width - 17) becomes 113 instead
				// of 133.
				width -= 20;
			}
			createComponent(parent);
		}

		private Composite createComponent(Composite parent) {
			// With migration, the DB2 defaults are set here, before the widgets are created, so
			// the text fields start with port 50000 and name dT30.
			composite = UiUtils.createComposite(parent, SWT.NONE, 2, 0, 0, 4, 4, 1);
			if (migration) {
				dbms = DBMS.DB2;
				repositoryConfig.setDBMS(dbms);
				repositoryConfig.setPort("50000"); //$NON-NLS-1$
				port = "50000"; //$NON-NLS-1$
				repositoryConfig.setDBName("dT30"); //$NON-NLS-1$
				dBName = "dT30"; //$NON-NLS-1$
			}
			if (!migration) {
				statusLabel1 = new Label(composite, SWT.NONE);
				statusLabel1.setText("Status:"); //$NON-NLS-1$

				statusLabel2 = new Label(composite, SWT.NONE);
				statusLabel2.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
				statusLabel2.setText(getStatusString(status));
			}
			dbmsLabel = new Label(composite, SWT.NONE);
			dbmsLabel.setText("Driver/DBMS:"); //$NON-NLS-1$
			dbmsCombo = new Combo(composite, SWT.DROP_DOWN | SWT.READ_ONLY | SWT.BORDER);

			for (DBMS curDbms : DBMS.values()) {
				dbmsCombo.add(curDbms.toString());
			}
			dbmsCombo.setText(dbms.toString());

			GridData data = new GridData();
			data.widthHint = width - 17;
			dbmsCombo.setLayoutData(data);

			dbmsCombo.addFocusListener(new FocusListener() {
				public void focusGained(FocusEvent e) {
					setDBMSHintText(self);
				}

				public void focusLost(FocusEvent e) {
				}
			});

			dbmsCombo.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					if (dbmsCombo.getText() != null && dbmsCombo.getText().length() != 0) {
						DBMS oldDbms = dbms;
						String embeddedPath = null;
						try {
							// An unparsable entry is ignored and dbms keeps its previous value.
							dbms = DBMS.valueOf(dbmsCombo.getText());
						} catch (Exception e1) {
						}
						if (dbms == DBMS.embedded && migration) {
							EmbeddedRepositoryPathDialog dialog = new EmbeddedRepositoryPathDialog(configDialog.getShell(), SWT.RESIZE, getRepositoryConfig().getEmbeddedDataPath());
							// If the path dialog is not confirmed, the previous DBMS is restored
							// and the handler runs again, so its defaults are re-applied.
							if (dialog.open() != 0) {
								dbms = oldDbms;
								dbmsCombo.setText(dbms.toString());
								widgetSelected(e);
								return;
							}
							embeddedPath = dialog.getEmbeddedRepositoryPath();
						}
						repositoryConfig.setDBMS(dbms);
						repositoryConfig.setDirty(true);
						if (migration) {
							if (migrateButton != null) {
								migrateButton.setEnabled(false);
							}
							importButton.setEnabled(false);
						}

						// Each third-party DBMS gets its default port. For embedded, the port is
						// left as is, and in migration mode only the data path changes.
						if (dbms == DBMS.Oracle) {
							repositoryConfig.setPort("1521"); //$NON-NLS-1$
						} else if (dbms == DBMS.SQLServer) {
							repositoryConfig.setPort("1433"); //$NON-NLS-1$
						} else if (dbms == DBMS.DB2) {
							repositoryConfig.setPort("50000"); //$NON-NLS-1$
						} else if (dbms == DBMS.PostgreSQL) {
							repositoryConfig.setPort("5432"); //$NON-NLS-1$
						} else if (dbms == DBMS.embedded && migration && embeddedPath != null) {
							repositoryConfig.setEmbeddedDataPath(embeddedPath);
							updateRepositoryUrl(repositoryConfig);
						}

						// Embedded keeps its current database name. Every other non-DB2 system
						// gets dynaTrace30.
						if (dbms.equals(DBMS.DB2)) {
							repositoryConfig.setDBName("dT30"); //$NON-NLS-1$
						} else if (dbms != DBMS.embedded) {
							repositoryConfig.setDBName("dynaTrace30"); //$NON-NLS-1$
						}

						setDBMSHintText(self);

						// The config is filled before the texts are set. The modify listeners then
						// write the same values back, and for embedded they do nothing.
						updateRepositoryUrl(repositoryConfig);
						dBNameText.setText(repositoryConfig.getDBName());
						userText.setText(repositoryConfig.getUser());
						passwordText.setText(repositoryConfig.getPassword());
						hostText.setText(repositoryConfig.getHost());
						portText.setText(repositoryConfig.getPort());

						boolean isDisconnected = serverIsConnected && !isRepositoryConnected();
						// Enablement follows the main composite's DBMS and the live repository
						// state, even when the migration composite changed. Fields are editable
						// only while the server is connected, the repository is disconnected and
						// the DBMS is not embedded.
						boolean show3rdPartyDBFields = serverIsConnected && !isEmbeddedDB(mainDbmsComposite.getDbms());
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

						if (self == mainDbmsComposite) {
							// allowRefresh is cleared only around this redraw, so the refresh path
							// can tell a DBMS switch in the main composite apart from other
							// redraws.
							allowRefresh = false;
							redraw();
							allowRefresh = true;
						}
					}
				}
			});

			dBNameLabel = new Label(composite, SWT.NONE);
			dBNameLabel.setText("Database Name:"); //$NON-NLS-1$
			dBNameText = new Text(composite, SWT.BORDER);
			dBNameText.setText(dBName);
			data = new GridData();
			data.widthHint = width;
			dBNameText.setLayoutData(data);
			// The help text is chosen once, from the initial DBMS. It does not change when another
			// DBMS is selected later.
			if (dbms.equals(DBMS.DB2)) {
				// contextHelp must be non-null before any composite is built.
				dBNameText.addFocusListener(contextHelp.getInstanceOfContextHelpListener("Specify the database name. The database must exist and be accessible (default name: dT30).")); //$NON-NLS-1$
			} else {
				dBNameText.addFocusListener(contextHelp.getInstanceOfContextHelpListener("Specify the database name. The database must exist and be accessible (default name: dynaTrace30).")); //$NON-NLS-1$
			}
			// Edits are stored only for non-embedded systems. In migration mode any edit disables
			// migrate and import, so a changed connection has to be checked again first.
			// importButton is dereferenced without a null check, so it must exist before editing.
			dBNameText.addModifyListener(new ModifyListener() {
				public void modifyText(ModifyEvent e) {
					if (dbms != DBMS.embedded) {
						dBName = dBNameText.getText();
						repositoryConfig.setDBName(dBName);
						checkValidation(self);
						if (migration) {
							if (migrateButton != null) {
								migrateButton.setEnabled(false);
							}
							importButton.setEnabled(false);
						}
					}
				}
			});
			userLabel = new Label(composite, SWT.NONE);
			userLabel.setText("User:"); //$NON-NLS-1$
			userText = new Text(composite, SWT.BORDER);
			userText.setText(user);
			data = new GridData();
			data.widthHint = width;
			userText.setLayoutData(data);
			userText.addFocusListener(contextHelp.getInstanceOfContextHelpListener("Specify the database user.")); //$NON-NLS-1$
			userText.addModifyListener(new ModifyListener() {
				public void modifyText(ModifyEvent e) {
					if (dbms != DBMS.embedded) {
						user = userText.getText();
						repositoryConfig.setUser(user);
						checkValidation(self);
						if (migration) {
							if (migrateButton != null) {
								migrateButton.setEnabled(false);
							}
							importButton.setEnabled(false);
						}
					}
				}
			});
			passwordLabel = new Label(composite, SWT.NONE);
			passwordLabel.setText("Password:"); //$NON-NLS-1$
			passwordText = new Text(composite, SWT.PASSWORD | SWT.BORDER);
			passwordText.setText(password);
			data = new GridData();
			data.widthHint = width;
			passwordText.setLayoutData(data);
			passwordText.addFocusListener(contextHelp.getInstanceOfContextHelpListener("Specify the database password.")); //$NON-NLS-1$
			passwordText.addModifyListener(new ModifyListener() {
				public void modifyText(ModifyEvent e) {
					if (dbms != DBMS.embedded) {
						password = passwordText.getText();
						repositoryConfig.setPassword(password);
						checkValidation(self);
						if (migration) {
							if (migrateButton != null) {
								migrateButton.setEnabled(false);
							}
							importButton.setEnabled(false);
						}
					}
				}
			});
			hostLabel = new Label(composite, SWT.NONE);
			hostLabel.setText("Host:"); //$NON-NLS-1$
			hostText = new Text(composite, SWT.BORDER);
			hostText.setText(host);
			data = new GridData();
			data.widthHint = width;
			hostText.setLayoutData(data);
			hostText.addFocusListener(contextHelp.getInstanceOfContextHelpListener("Specify the IP or host of the database.")); //$NON-NLS-1$
			hostText.addModifyListener(new ModifyListener() {
				public void modifyText(ModifyEvent e) {
					if (dbms != DBMS.embedded) {
						host = hostText.getText();
						repositoryConfig.setHost(host);
						checkValidation(self);
						if (migration) {
							if (migrateButton != null) {
								migrateButton.setEnabled(false);
							}
							importButton.setEnabled(false);
						}
					}
				}
			});
			portLabel = new Label(composite, SWT.NONE);
			portLabel.setText("Port:"); //$NON-NLS-1$
			portText = new Text(composite, SWT.SINGLE | SWT.RIGHT | SWT.BORDER);
			portText.setText(port);
			// Five characters is enough for any TCP port, up to 65535.
			portText.setTextLimit(5);
			data = new GridData();
			data.widthHint = 50;
			portText.setLayoutData(data);
			portText.addFocusListener(contextHelp.getInstanceOfContextHelpListener("Specify the database port (default value - Oracle: 1521, DB2: 50000, SQLServer: 1433).")); //$NON-NLS-1$
			portText.addModifyListener(new ModifyListener() {
				public void modifyText(ModifyEvent e) {
					if (dbms != DBMS.embedded) {
						port = portText.getText();
						repositoryConfig.setPort(port);
						checkValidation(self);
						if (migration) {
							if (migrateButton != null) {
								migrateButton.setEnabled(false);
							}
							importButton.setEnabled(false);
						}
					}
				}
			});
			urlLabel = new Label(composite, SWT.NONE);
			data = new GridData();
			data.verticalAlignment = SWT.BEGINNING;
			urlLabel.setLayoutData(data);
			urlLabel.setText("URL:"); //$NON-NLS-1$
			urlText = new Text(composite, SWT.READ_ONLY | SWT.V_SCROLL | SWT.WRAP | SWT.MULTI | SWT.BORDER);
			urlText.setText(url);
			data = new GridData();
			data.widthHint = width;
			// Four text lines tall, so a long JDBC URL wraps and scrolls instead of widening the
			// dialog.
			data.heightHint = 4 * urlText.getLineHeight();
			urlText.setLayoutData(data);
			urlText.setEditable(false);
			return composite;
		}

	}

}
