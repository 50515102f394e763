/*
 * Runs a background job that opens a client session to the configured server. runTask closes any
 * existing session, turns the ServerConnectionConfig into a ConnectionConfig with proxy, tunnel
 * and compression settings, and hands one outbound connection to the session manager's connection
 * establisher. The nested listener receives the established connections and does the rest: the
 * embedded-server license check, an optional login dialog, the handshake and session creation,
 * recording the outcome in session and status fields that runTask copies into the job result. The
 * feedback adapter forwards the job's finished, failed and canceled callbacks to the
 * ServerCommunicationManager together with the ConnectEvent the job was created for.
 */
package com.dynatrace.diagnostics.client.communication;

import com.dynatrace.diagnostics.client.Client;
import com.dynatrace.diagnostics.client.core.jobs.JobFeedbackAdapter;
import com.dynatrace.diagnostics.client.core.jobs.JobFeedbackListener;
import com.dynatrace.diagnostics.client.dashboard.ProgressMonitorWrapper;
import com.dynatrace.diagnostics.client.dialog.DialogCenter;
import com.dynatrace.diagnostics.client.dialog.LoginDialog;
import com.dynatrace.diagnostics.client.domain.configuration.client.ServerConnectionConfig;
import com.dynatrace.diagnostics.client.util.LicenseUtils;
import com.dynatrace.diagnostics.communication.tcp.auth.ProxyAuthenticationType;
import com.dynatrace.diagnostics.communication.tcp.connection.Connection;
import com.dynatrace.diagnostics.communication.tcp.connection.Durability;
import com.dynatrace.diagnostics.communication.tcp.connection.Priority;
import com.dynatrace.diagnostics.communication.tcp.connection.establisher.ConnectionEstablisher;
import com.dynatrace.diagnostics.communication.tcp.connection.establisher.ConnectionEstablisherJob;
import com.dynatrace.diagnostics.communication.tcp.connection.establisher.ConnectionEstablisherJobListenerAdapter;
import com.dynatrace.diagnostics.communication.tcp.core.ConnectionConfig;
import com.dynatrace.diagnostics.communication.tcp.core.Direction;
import com.dynatrace.diagnostics.communication.tcp.session.Session;
import com.dynatrace.diagnostics.communication.tcp.session.SessionManager;
import com.dynatrace.diagnostics.communication.tcp.session.SessionType;
import com.dynatrace.diagnostics.sdk.ui.utils.TextUtils;
import com.dynatrace.diagnostics.util.modern.DesEncrypter;

import java.io.IOException;
import java.util.Collection;
import java.util.Date;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.SSLException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.MessageDialog;

public class ServerConnectionJob extends SessionConnectionJob {

	/**
	 * Prefix of the INFO message; runTask appends the running count and a closing parenthesis, so
	 * the third counted run logs "...execution nr. 3)".
	 */
	private static final String EXECUTING_SERVERCONNECTIONJOB = "executing serverconnectionjob (this is execution nr. ";
	private static final Logger logger = Logger.getLogger(ServerConnectionJob.class.getName());
	/**
	 * Static, so it counts runs across all instances, and it is only incremented while INFO
	 * logging is enabled.
	 */
	private static int EXECUTIONS;
	private ServerCommunicationManager serverCommunicationManager;
	private ConnectEvent connectEvent;

	ServerConnectionJob(String name, Object owner, ServerCommunicationManager serverCommunicationManager, ConnectEvent connectEvent) {
		super(name, owner);
		// Works although jobFeedbackAdapter is declared below: instance field initializers run
		// right after super returns and before the rest of the constructor body, so the adapter
		// already exists here.
		setJobFeedbackListener(jobFeedbackAdapter);
		this.serverCommunicationManager = serverCommunicationManager;
		this.connectEvent = connectEvent;
	}

	/**
	 * Each callback passes the connectEvent captured at construction, so the manager can match the
	 * outcome to the connect request that started this job.
	 */
	private JobFeedbackListener<Session> jobFeedbackAdapter = new JobFeedbackAdapter<Session>() {

		@Override
		public void jobFinished(Object owner, Session result) {
			serverCommunicationManager.notifyEstablishmentSuccessful(connectEvent, result);
		}

		@Override
		public void jobFinishedWithErrors(Object owner, Throwable throwable) {
			serverCommunicationManager.notifyEstablishmentFailed(connectEvent, throwable);
		}

		@Override
		public void jobCanceled(Object owner, Session result) {
			serverCommunicationManager.notifyEstablishmentCanceled(connectEvent);
		}
	};


	@Override
	protected IStatus runTask(IProgressMonitor monitor) {
		if (logger.isLoggable(Level.INFO)) {
			EXECUTIONS++;
			logger.log(Level.INFO, EXECUTING_SERVERCONNECTIONJOB + EXECUTIONS + ")");
		}

		// if a session still exists, close it first
		if (serverCommunicationManager.getSession() != null) {
			if (logger.isLoggable(Level.INFO)) {
				logger.log(Level.INFO, "a session already exists - closing existing session before creating new one...");
			}
			try {
				serverCommunicationManager.getSession().close();
			} catch (IOException e) {
				if (logger.isLoggable(Level.FINE)) {
					logger.log(Level.FINE, "error while closing old session");
				}
			}
		}

		// get server address and port

		final ServerConnectionConfig serverConnectionConfig = serverCommunicationManager
				.getServerConnectionConfig();
		String serverAddress = serverConnectionConfig.getServerAddress();
		int serverPort = serverConnectionConfig.getServerPort();

		// An empty address ends the job with a CANCEL status carrying the exception, before any
		// connection is attempted.
		if (serverAddress.isEmpty()) {
			IllegalArgumentException e = new IllegalArgumentException("No value for server adress specified");  //$NON-NLS-1$
			return new Status(IStatus.CANCEL, Status.CANCEL_STATUS.getPlugin(), 0, "", e); //$NON-NLS-1$   // $NON-NLS-2$
		}

		ConnectionConfig connectionConfig = new ConnectionConfig(serverAddress,
				serverPort);
		connectionConfig.setUseProxy(serverConnectionConfig.isUseProxy());
		// Proxy use selects HTTP proxying and otherwise NONE, while the proxy host and port are
		// copied either way.
		connectionConfig.setProxyType(serverConnectionConfig.isUseProxy()? ConnectionConfig.ProxyType.HTTP : ConnectionConfig.ProxyType.NONE);
		connectionConfig.setProxyHost(serverConnectionConfig.getProxyAddress());
		connectionConfig.setProxyPort(serverConnectionConfig.getProxyPort());
		connectionConfig.setUseProxyAuthentication(serverConnectionConfig.isUseProxyAuthentication());
		// Proxy authentication, when enabled, is always BASIC.
		connectionConfig.setProxyAuthenticationType(serverConnectionConfig.isUseProxyAuthentication() ? ProxyAuthenticationType.BASIC : ProxyAuthenticationType.NONE);
		 connectionConfig.setProxyUsername(serverConnectionConfig.getProxyUsername());
		connectionConfig.setProxyPassword(serverConnectionConfig.getProxyPassword());
		connectionConfig.setTunnelPort(serverConnectionConfig.getTunnelPort());
		// The tunnel port is copied in every case, but tunnelling is switched on only when that
		// port is non-zero and the config asks for a tunnelled connection.
		if (serverConnectionConfig.getTunnelPort() != 0 && serverConnectionConfig.isTunnelledConnection()) {
			connectionConfig.setTunnelled(true);
		}

		// The system property overrides the stored compression setting; only the exact strings
		// "true" and "false" are accepted, so a value such as "TRUE" logs a warning and falls back
		// to the config value.
		String useCompressionPropVal = System.getProperty("com.dynatrace.client.config.useCompression");
		if (useCompressionPropVal == null) {
			connectionConfig.setCompress(serverConnectionConfig.isCompress());
		} else {
			if (useCompressionPropVal.equals("false")) {
				connectionConfig.setCompress(false);
			} else if (useCompressionPropVal.equals("true")) {
				connectionConfig.setCompress(true);
			} else {
				log.warning("property com.dynatrace.client.config.useCompression" + //$NON-NLS-1$
						" set" + //$NON-NLS-1$
						" to invalid value:" + //$NON-NLS-1$
						useCompressionPropVal +
						", using config settings");  //$NON-NLS-1$
				connectionConfig.setCompress(serverConnectionConfig.isCompress());
			}
		}


		// The current connection count is handed with the monitor to the cancel wrapper of the
		// establisher job.
		final int nrOfOutboundConnections = CommunicationRegistry
				.getInstance().getConnectionCount();

		// start the job
		monitor.beginTask(getName() + "...", -1);  //$NON-NLS-1$

		SessionManager sessionManager = serverCommunicationManager.getClientSessionManager();
		// The same random key names the job and the single connection config added to it.
		UUID connectionKey = UUID.randomUUID();

		ClientConnectionEstablisherJobListener clientConnectionEstablisherJobListener =
			new ClientConnectionEstablisherJobListener(monitor, serverConnectionConfig, sessionManager);

		ConnectionEstablisher connectionEstablisher = sessionManager.getConnectionManager().getConnectionEstablisher();
		ConnectionEstablisherJob job = connectionEstablisher.createJob(connectionKey, false);
		job.setCancelable(new ProgressMonitorWrapper(monitor,
				nrOfOutboundConnections));
		job.setListener(clientConnectionEstablisherJobListener);
		job.add(connectionConfig, connectionKey,
				Direction.Outbound, Priority.Low, Durability.Static);

		// run job
		connectionEstablisher.execute(job);

		// results is inherited from the base job; it receives the listener's session, which stays
		// null unless notifyFinished created one.
		results = clientConnectionEstablisherJobListener.getSession();
		return clientConnectionEstablisherJobListener.getStatus();
	}

	/**
	 * Collects the outcome of the connection attempt for runTask: notifyFinished writes status and
	 * session, and runTask reads them through the getters.
	 */
	private static class ClientConnectionEstablisherJobListener extends ConnectionEstablisherJobListenerAdapter {
		private final IProgressMonitor progressMonitor;
		private final ServerConnectionConfig serverConnectionConfig;
		private final SessionManager sessionManager;
		private IStatus status;
		private Session session;

		private ClientConnectionEstablisherJobListener(final IProgressMonitor progressMonitor,
				final ServerConnectionConfig serverConnectionConfig, final SessionManager sessionManager) {
			this.progressMonitor = progressMonitor;
			this.serverConnectionConfig = serverConnectionConfig;
			this.sessionManager = sessionManager;
		}

		public IStatus getStatus() {
			return status;
		}

		public Session getSession() {
			return session;
		}

		/**
		 * Returns true only for SSL failures, after queuing an error dialog on the display thread;
		 * any other IOException returns false.
		 */
		@Override
		public boolean notifyRetry(long elapsedSinceStart, IOException e) {
			if (e instanceof SSLException) {
				/* SSL Error */
				Client.runInDisplayThread(new Runnable() {
					public void run() {
						MessageDialog.openError(Client.getShell(), "Establishing SSL connection", "Error while establishing connection. Check your ssl configuration, keystore and certificates");
					}
				}, false);

				return true;
			}

			return false;
		}

		/**
		 * Used on the cancel paths so that connections opened by the establisher are not left
		 * open.
		 */
		private void closeConnections(final Collection<Connection> connections) {
			for (Connection connection : connections) {
				connection.close();
			}
		}

		@Override
		public void notifyFinished(final Collection<Connection> connections) {
			// An empty collection leaves both status and session null.
			if (!connections.isEmpty()) {
				String _userId = serverConnectionConfig.getUserId();
				String _password = serverConnectionConfig.getPassword();
				boolean _rememberPassword = serverConnectionConfig
						.isRememberPassword();

				String serverAddress = serverConnectionConfig
						.getServerAddress();
				int serverPort = serverConnectionConfig.getServerPort();

				// no further work required if license has not been checked
				// out for client
				// --> only checked out client is allowed to start against
				// embedded server
				boolean isEmbedded = ServerConnectionConfig.isEmbeddedServer(
						serverAddress, serverPort);

				// Against an embedded server the user's license must already be checked out;
				// otherwise an information dialog is queued, the connections are closed and the
				// job cancels.
				if (isEmbedded && !LicenseUtils.checkLicenseCheckout(_userId)) {
					Client.logInfo("license needs to be checked out for user '" + _userId + "'.");
					Client.runInDisplayThread(new Runnable() {
						public void run() {
							String msg = TextUtils
									.merge(
											"Please checkout license for user ''{0}'' by connecting to a Development Edition Server.",
											new Object[] { serverConnectionConfig
													.getUserId() });

							DialogCenter.openDontShowAgainInformationDialog(Client
									.getShell(), "licensecheckout",
									"License Checkout", msg);
						}
					}, false);

					closeConnections(connections);
					progressMonitor.done();
					status = Status.CANCEL_STATUS;
					// do not continue
					return;
				}

				// ask for user credentials
				if (!_rememberPassword) {
					// Without a remembered password the user is asked through a login dialog, and
					// the values entered replace the credentials and are written back into
					// serverConnectionConfig.
					final LoginDialog _loginDialog = new LoginDialog(Client
							.getShell(), serverConnectionConfig.getAlias(),
							serverConnectionConfig);

					Client.runInDisplayThread(new Runnable() {
						public void run() {
							_loginDialog.open();
						}
					}, false);

					int returnVal = _loginDialog.getReturnCode();
					// Any non-zero return code, meaning the dialog was not confirmed with OK, ends
					// the job as canceled and closes the connections.
					if (returnVal != 0) {
						// cancel job if user does not want to log in
						progressMonitor.done();
						status = Status.CANCEL_STATUS;
						closeConnections(connections);
						return;
					}
					_userId = _loginDialog.getUserId();
					_password = _loginDialog.getPassword();
					_rememberPassword = _loginDialog.isRememberPassword();

					// save user credentials
					serverConnectionConfig.setUserId(_userId);
					serverConnectionConfig.setPassword(_password);
					serverConnectionConfig
							.setRememberPassword(_rememberPassword);
				}

				// The handshaker carries the credentials; it is set as the manager's session
				// initializer and also passed to createSession, and its handshake state is read
				// afterwards to explain a missing session.
				ClientServerHandshaker clientServerHandshaker = new ClientServerHandshaker(_userId, _password);
				sessionManager.setSessionInitializer(clientServerHandshaker);

				// Get the session object corresponding to the connection
				try {
					// Only the first established connection is used for the session.
					session = sessionManager.createSession(connections.iterator().next(), SessionType.Client, clientServerHandshaker);

					progressMonitor.done();
					int handshakeState = clientServerHandshaker.getHandshakeState();

					// session could not be established
					if (session == null) {
						// wrong user name or password
						if (handshakeState == 16) {
							Client.runInDisplayThread(new Runnable() {
								public void run() {
									MessageDialog
											.openError(
													Client.getShell(),
													"Log In", //$NON-NLS-1$
													"The log in failed because the specified user name or password is incorrect.\nPlease try again."); //$NON-NLS-1$
									// Cleared so the next connection attempt shows the login
									// dialog again instead of reusing the rejected password.
									serverConnectionConfig
											.setRememberPassword(false);
								}
							}, false);
							// This status carries a LoginFailedException, unlike the plain
							// CANCEL_STATUS of the embedded-server case below.
							status = new Status(IStatus.CANCEL, Status.CANCEL_STATUS.getPlugin(), 0, "", new LoginFailedException()); // $NON-NLS-2$
							return;
						// embedded server does not accept remote clients
						} else if (handshakeState == 17) {
							Client.runInDisplayThread(new Runnable() {
								public void run() {
									MessageDialog
											.openError(
													Client.getShell(),
													"Log In", //$NON-NLS-1$
													"The log in failed because the embedded server does not support remote clients."); //$NON-NLS-1$
								}
							}, false);
							closeConnections(connections);
							status = Status.CANCEL_STATUS;
							return;
						}
					}
					// license checkout done: remember time, server and user
					if (handshakeState == 18
							&& Client.isWorkstation()) {
						// After a license checkout on a workstation, the time is stored encrypted,
						// along with the server and user, under keys prefixed by the user id; for
						// user id "u1" they are "u1.checkout.time", "u1.checkout.server" and
						// "u1.checkout.user".
						long curTime = System.currentTimeMillis();
						Client.logInfo(TextUtils.merge(
								"last checkout: ''{0}'' from ''{1}''.",
								new Object[] { new Date(curTime),
										serverConnectionConfig
												.getServerAddress() }));
						String encryptTime = DesEncrypter.getInstance()
								.encrypt("" + curTime); //$NON-NLS-1$
						Client
								.getPreferenceStore()
								.setValue(
										_userId + ".checkout.time", encryptTime); //$NON-NLS-1$
						Client
								.getPreferenceStore()
								.setValue(
										_userId + ".checkout.server", serverConnectionConfig.getServerAddress()); //$NON-NLS-1$
						Client
								.getPreferenceStore()
								.setValue(
										_userId + ".checkout.user", _userId); //$NON-NLS-1$
					}
				} catch (IOException e) {
					// A failure the user did not cancel keeps the IOException in the CANCEL
					// status; after a user cancel the plain CANCEL_STATUS is used.
					if (!progressMonitor.isCanceled()) {
						status = new Status(IStatus.CANCEL, Status.CANCEL_STATUS.getPlugin(), 0, "", e); // $NON-NLS-2$
						return;
					} else {
						status = Status.CANCEL_STATUS;
						return;
					}
				} finally {
					// The finally block runs on every exit from the try, including the early
					// returns, and releases each connection; a release failure is logged at
					// WARNING and does not change status.
					for (Connection connection : connections) {
						try {
							connection.release();
						} catch (IOException e) {
							if (logger.isLoggable(Level.WARNING)) {
								logger.log(
										Level.WARNING,
										"error while releasing connection: " + e.getMessage(), e);
							}
						}
					}

				}
				// everything ok
				status = Status.OK_STATUS;
			}
		}
	}
}
