package com.dynatrace.diagnostics.client.domain.configuration.server;

import com.dynatrace.diagnostics.client.Client;
import com.dynatrace.diagnostics.client.communication.CommunicationManagerInterface;
import com.dynatrace.diagnostics.client.communication.DefaultCallListener;
import com.dynatrace.diagnostics.client.communication.configuration.AbstractServerConfigurationComponent;
import com.dynatrace.diagnostics.client.core.jobs.JobFeedbackListener;
import com.dynatrace.diagnostics.client.core.jobs.SessionWorkerJob;
import com.dynatrace.diagnostics.server.shared.util.RepositoryConfig;
import com.dynatrace.diagnostics.server.shared.util.RepositoryStateInfo;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class RepositoryConfigurationComponent extends
		AbstractServerConfigurationComponent {

	private boolean serverIsConnected = false;
	private boolean isReconnecting;

	private class DBMSComposite {

		private boolean migration = false;

		private RepositoryStateInfo status = RepositoryStateInfo.UNABLE_TO_CONNECT;

		private RepositoryConfig.DBMS dbms = RepositoryConfig.DBMS.embedded;
		private String dBName = ""; //$NON-NLS-1$
		private String user = ""; //$NON-NLS-1$
		private String password = ""; //$NON-NLS-1$
		private String host = ""; //$NON-NLS-1$
		private String port = ""; //$NON-NLS-1$

		private String url = ""; //$NON-NLS-1$

		private RepositoryConfig repositoryConfig = new RepositoryConfig();

		Label statusLabel2 = null;
		Combo dbmsCombo = null;
		Text dBNameText = null;
		Text userText = null;
		Text passwordText = null;
		Text hostText = null;
		Text portText = null;
		Text urlText = null;

		private void updateRepositoryUrl(RepositoryConfig repositoryConfig) {
			// The real password is shown only in debug mode; otherwise it is masked.
			urlText.setText(calculateRepositoryUrl(repositoryConfig,
					Client.isDebugMode()));
		}

		public String calculateRepositoryUrl(RepositoryConfig repositoryConfig,
				boolean showPassword) {
			// Embedded URLs use only the data path, so user, password, host and port are ignored.
			// A path of "/data" gives "jdbc:derby:/data/dynaTrace30".
			if (dbms == RepositoryConfig.DBMS.embedded) {
				return "jdbc:derby:" + repositoryConfig.getEmbeddedDataPath() + "/" + "dynaTrace30"; //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
			}
			String pwd = password;
			if (pwd == null) {
				pwd = ""; //$NON-NLS-1$
			}
			// Masks the password with one asterisk per character, so "abc" is shown as "***" and
			// keeps its length.
			if (!showPassword) {
				int length = pwd.length();
				pwd = ""; //$NON-NLS-1$
				for (int i = 1; i <= length; i++) {
					pwd += "*"; //$NON-NLS-1$
				}
			}
			if (dbms == RepositoryConfig.DBMS.SQLServer) {
				return "jdbc:jtds:sqlserver://" + host + ":" + port + "/" + dBName + ";user=" + user + ";password=" + pwd; //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$
			} else if (dbms == RepositoryConfig.DBMS.Oracle){
				return "jdbc:oracle:thin:" + user + "/" + pwd + "@" + host + ":" + port + ":" + dBName;
			} else if (dbms == RepositoryConfig.DBMS.DB2){
				return "jdbc:db2://" + host + ":" + port + "/" + dBName + ":user=" + user + ";password=" + pwd + ";";
			} else if (dbms == RepositoryConfig.DBMS.PostgreSQL){
				return "jdbc:postgresql://" + host + ":" + port + "/" + dBName + ":user=" + user + ";password=" + pwd + ";";
			} else {
				// Returned for any DBMS value not listed above, so callers get text rather than
				// null.
				return "unknown dbms"; //$NON-NLS-1$
			}
		}

		public RepositoryStateInfo getStatus() {
			return status;
		}

		public void setStatus(RepositoryStateInfo status) {
			this.status = status;
			// While migrating, the status is still stored, but the label keeps its current text.
			if (!migration) {
				statusLabel2.setText(getStatusString(status));
			}
		}

		public String getStatusString(RepositoryStateInfo status) {
			switch (status) {
				case CONNECTED:
					return "Repository is connected";
				case UNABLE_TO_CONNECT:
					// This branch queries the server each time the status text is built for
					// UNABLE_TO_CONNECT.
					if (isRepositoryInReconnectionMode()) {
						return "Repository is disconnected. Server is trying to reconnect";
					} else {
						return "Could not connect to repository";
					}
				case USER_DISCONNECTED:
					return "Repository is disconnected";
				case CONNECTED_NO_SCHEMA:
					return "Repository Schema is missing";
				case CONNECTED_INCOMPATIBLE_SCHEMA:
					return "Repository has incompatible Schema";
				default:
					return ""; //$NON-NLS-1$
			}
		}

		public RepositoryConfig.DBMS getDbms() {
			return dbms;
		}

		public void setDbms(RepositoryConfig.DBMS dbms) {
			this.dbms = dbms;
			dbmsCombo.setText(dbms.toString());
			repositoryConfig.setDBMS(dbms);
		}

		public String getDBName() {
			return dBName;
		}

		public void setDBName(String name) {
			// For embedded, only the text box is cleared; the field and repositoryConfig keep
			// their old values.
			if (dbms != RepositoryConfig.DBMS.embedded) {
				dBNameText.setText(name);
				dBName = name;
				repositoryConfig.setDBName(name);
			} else {
				dBNameText.setText(""); //$NON-NLS-1$
			}
		}

		public String getUser() {
			return user;
		}

		public void setUser(String user) {
			if (dbms != RepositoryConfig.DBMS.embedded) {
				userText.setText(user);
				this.user = user;
				repositoryConfig.setUser(user);
			} else {
				userText.setText(""); //$NON-NLS-1$
			}
		}

		public String getPassword() {
			return password;
		}

		public void setPassword(String password) {
			if (dbms != RepositoryConfig.DBMS.embedded) {
				this.password = password;
				passwordText.setText(password);
				repositoryConfig.setPassword(password);
			} else {
				passwordText.setText(""); //$NON-NLS-1$
			}
		}

		public String getHost() {
			return host;
		}

		public void setHost(String host) {
			if (dbms != RepositoryConfig.DBMS.embedded) {
				hostText.setText(host);
				this.host = host;
				repositoryConfig.setHost(host);
			} else {
				hostText.setText(""); //$NON-NLS-1$
			}
		}

		public String getPort() {
			return port;
		}

		public void setPort(String port) {
			if (dbms != RepositoryConfig.DBMS.embedded) {
				portText.setText(port);
				this.port = port;
				repositoryConfig.setPort(port);
			} else {
				portText.setText(""); //$NON-NLS-1$
			}
		}

		public String getUrl() {
			return url;
		}

		public void setUrl(String url) {
			this.url = url;
			urlText.setText(url);
		}

		public RepositoryConfig getRepositoryConfig() {
			return repositoryConfig;
		}

		public void setRepositoryConfig(RepositoryConfig repositoryConfig) {
			// Does nothing while the server is disconnected or the config is null, so the fields
			// keep their earlier values.
			if (serverIsConnected && repositoryConfig != null) {
				this.repositoryConfig = repositoryConfig;
				// setDbms must run first, because the setters below check dbms and ignore their
				// values when it is embedded.
				setDbms(repositoryConfig.getDBMS());
				setDBName(repositoryConfig.getDBName());
				setUser(repositoryConfig.getUser());
				setPassword(repositoryConfig.getPassword());
				setHost(repositoryConfig.getHost());
				setPort(repositoryConfig.getPort());
				setUrl(repositoryConfig.getUrl());

				validate();
			}
		}
	}

	protected Class<?> getConfigClass() {
		return null;
	}

	/**
	 * Recomputes the disk space values on every selection change.
	 */
	private class UpdateDiskspaceValuesSelectionListener extends
			SelectionAdapter {
		@Override
		public void widgetSelected(SelectionEvent e) {
			updateDiskspaceValues();
		}
	}

	/**
	 * Recomputes the disk space values on every text edit.
	 */
	private class UpdateDiskspaceValuesModifyListener implements ModifyListener {
		public void modifyText(ModifyEvent e) {
			updateDiskspaceValues();
		}
	}

	private class RepositoryWorkerJob<T> extends SessionWorkerJob<T> {

		public RepositoryWorkerJob(final String name,
				final CommunicationManagerInterface communicationManager,
				final JobFeedbackListener<T> feedbackListener) {
			super(name, communicationManager, feedbackListener);
		}

		@Override
		protected int getMaxWork() {
			// Passes 100 to SessionWorkerJob as the job's maximum work.
			return 100;
		}
	}

	/**
	 * checks whether the server is in repository reconnection mode or not
	 *
	 * @return true, if the server tries to reconnect the repository
	 */
	private boolean isRepositoryInReconnectionMode() {
		boolean mode = false;
		// The value returned is whatever isReconnecting holds once the call returns. The listener
		// sets that field, so if the reply arrives later, this call returns the answer from an
		// earlier query, or false if none has arrived yet.
		DefaultCallListener<Boolean> callListener = new DefaultCallListener<Boolean>() {
			@Override
			public void handleReturnValue(Boolean returnValue) {
				setRepoReconnectMode(returnValue);
			}
		};

		getServerCommunicationManager().isRepositoryInReconnectionMode(callListener);
		mode = isReconnecting;
		return mode;
	}

	/**
	 * @param mode if set to true, the server is in repository reconnection mode
	 */
	private void setRepoReconnectMode(boolean mode) {
		isReconnecting = mode;
	}

}
