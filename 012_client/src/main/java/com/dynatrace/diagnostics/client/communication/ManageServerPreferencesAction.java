/*
 * Menu action that opens the server preferences dialog, with helpers that shut down or restart a
 * server and auto-adjust its memory settings. Every editServerPreferences overload ends in the
 * variant taking a list and a mode. That variant makes sure at least one manager exists, fetches
 * all configurations asynchronously through ServerCommunicationManager.getAllConfigurations, and
 * opens the dialog from handleReturnValueInUI when they arrive. Saving through Apply or OK
 * synchronizes the registry's managers with the dialog's preference sets and stores the client
 * configuration when the registry reports a change. Shutdown and memory adjustment likewise hand
 * UiSynchedCallListener callbacks to a ServerCommunicationManager.
 */
package com.dynatrace.diagnostics.client.communication;

import com.dynatrace.diagnostics.client.Client;
import com.dynatrace.diagnostics.client.communication.configuration.ServerPreferencesDialog;
import com.dynatrace.diagnostics.client.core.actions.RefreshAllAction;
import com.dynatrace.diagnostics.client.dialog.DialogCenter;
import com.dynatrace.diagnostics.client.domain.configuration.client.ServerConnectionConfig;
import com.dynatrace.diagnostics.communication.tcp.session.Session;
import com.dynatrace.diagnostics.sdk.resources.images.ImageManager;
import com.dynatrace.diagnostics.sdk.ui.actions.AbstractAction;
import com.dynatrace.diagnostics.sdk.ui.utils.TextUtils;
import com.dynatrace.diagnostics.server.interfaces.ServerInformation;
import com.dynatrace.diagnostics.server.interfaces.ServerMemoryConfig;
import com.dynatrace.diagnostics.util.compatible.Version;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ManageServerPreferencesAction extends AbstractAction
{
	private static final Logger logger = Logger.getLogger(ManageServerPreferencesAction.class.getName());
	
	/**
	 * Created on the first call to instance() and reused after that.
	 */
	private static ManageServerPreferencesAction instance = null;

	public static ManageServerPreferencesAction instance()
	{
		if (instance == null)
		{
			instance = new ManageServerPreferencesAction();
		}
		return instance;
	}

	private ManageServerPreferencesAction()
	{
		super("Manage &Servers...");
		setId(this.getClass().getName());
		setToolTipText("Manage Servers");
		setImageDescriptor(ImageManager.instance().getImageDescriptor("dtdmetric.gif"));
	}

	@Override
	public void run()
	{
		editServerPreferences();
	}

	public void run(ServerPreferencesDialog.ServerConfigurationMode editMode)
	{
		editServerPreferences(editMode);
	}

	public void editServerPreferences(ServerCommunicationManager cm)
	{
		editServerPreferences(cm, ServerPreferencesDialog.ServerConfigurationMode.connectivity);
	}

	public void editServerPreferences(ServerCommunicationManager cm, ServerPreferencesDialog.ServerConfigurationMode configMode)
	{
		// Moves cm to the front, removing it first so it appears only once. For example, [A, B, C]
		// with cm = B becomes [B, A, C], and with a new D it becomes [D, A, B, C].
		List<ServerCommunicationManager> managers = CommunicationRegistry.getInstance().getServerCommunicationManagers();
		if (managers.contains(cm))
		{
			managers.remove(cm);
		}
		managers.add(0, cm);
		
		editServerPreferences(managers, configMode);
	}

	public void editServerPreferences(ServerPreferencesDialog.ServerConfigurationMode configMode)
	{
		List<ServerCommunicationManager> cm = CommunicationRegistry.getInstance().getServerCommunicationManagers();
		editServerPreferences(cm, configMode);
	}

	public void editServerPreferences()
	{
		editServerPreferences(ServerPreferencesDialog.ServerConfigurationMode.connectivity);
	}

	public void editServerPreferences(List<ServerCommunicationManager> managers)
	{
		editServerPreferences(managers, ServerPreferencesDialog.ServerConfigurationMode.connectivity);
	}

	public void editServerPreferences(List<ServerCommunicationManager> _managers, final ServerPreferencesDialog.ServerConfigurationMode editMode)
	{
		// In viewer mode the action only logs a message and opens nothing.
		if (Client.isViewerMode())
		{
			Client.logInfo("edit server preferences not supported");
			return;
		}
		
		// make sure that there's at least one server connection configured.
		// if there's no server connection managers registered, then create a 
		// default one with default host and port settings.
		List<ServerCommunicationManager> managers = _managers;
		// A null or empty list gets one manager built from a default ServerConnectionConfig, so
		// the dialog always has at least one entry.
		if (managers == null || managers.isEmpty())
		{
			if (managers == null)
			{
				managers = new ArrayList<ServerCommunicationManager>();
			}
			ServerConnectionConfig newConnection = new ServerConnectionConfig();
			ServerCommunicationManager communcationManager = CommunicationRegistry.getInstance().getCommunicationManager(
					newConnection.getServerAddress(), newConnection.getServerPort());
			// this address/port combination is already listed in configured servers; thus we won't
			// add another connection with same address/port to prevent duplicate server connection
			// managers
			if (communcationManager != null)
			{
				newConnection.setServerAddress(""); //$NON-NLS-N$
			}
			// A manager is created in both cases, with a blanked address when the default address
			// and port are already registered.
			communcationManager = CommunicationRegistry.getInstance().createServerCommunicationManager(newConnection);
			managers.add(communcationManager);
		}
		
		UiSynchedCallListener<List<ServerPreferencesSet>> callListener = new UiSynchedCallListener<List<ServerPreferencesSet>>()
		{
			protected void handleReturnValueInUI(List<ServerPreferencesSet> preferencesSets)
			{
				// A null result means the configurations could not be fetched, so no dialog is
				// opened.
				if (preferencesSets == null)
				{
					return;
				}

				ServerPreferencesSet[] preferencesSetsArray = new ServerPreferencesSet[preferencesSets.size()];
				preferencesSetsArray = preferencesSets.toArray(preferencesSetsArray);
				
				final ServerPreferencesDialog dialog = new ServerPreferencesDialog(Client.getShell());
				// Runs on Apply: it saves without closing the dialog, passing false to the
				// synchronize overload, and then sends the currently selected preference set to
				// its own server.
				Runnable saveRunnable = new Runnable() {
					public void run() {
						dialog.applyStart();
						List<ServerPreferencesSet> preferencesSetsList = dialog.getServerPreferencesSets();
						
						// save new connection configs
						boolean saveConnectionConfig = CommunicationRegistry.getInstance().synchronizeServerCommunicationManagers(preferencesSetsList, false);
						if (saveConnectionConfig)
						{
							Client.getConfigManager().storeCurrentConfiguration();
						}
						
						ServerPreferencesSet serverPrefs = dialog.getCurrentPreferencesSet();
						if (serverPrefs != null) {
							final ServerCommunicationManager cm = serverPrefs.getServerCommunicationManager();
							// The dialog's applyEnd calls are posted through
							// Client.runInDisplayThread because they arrive in this callback.
							cm.setServerPreferencesSet(serverPrefs, new VoidCallListener() {
								public void callFinished() {
									Client.runInDisplayThread(new Runnable() {
										public void run() {
											dialog.applyEndSuccess();
										}
									}, true);
								}
								public void callFinishedWithError(final Throwable t) {
									Client.runInDisplayThread(new Runnable() {
										public void run() {
											dialog.applyEndWithError(t);
										}
									}, true);
								}
							});
							
						} else {
							// With no current set, the apply is ended as failed at once, with a
							// null cause.
							dialog.applyEndWithError(null);
						}
					}
				};
				
				dialog.enableApply(saveRunnable);
				
				int returnVal = dialog.openContent(editMode, preferencesSetsArray);
				
				// 0 means the dialog was confirmed with OK
				if (returnVal == 0)
				{
					// On OK only the connection configs are synchronized, through the one-argument
					// overload. Server-side preferences are sent only by the Apply runnable.
					List<ServerPreferencesSet> preferencesSetsList = dialog.getServerPreferencesSets();
					
					// save new connection configs
					boolean saveConnectionConfig = CommunicationRegistry.getInstance().synchronizeServerCommunicationManagers(preferencesSetsList);
					if (saveConnectionConfig)
					{
						Client.getConfigManager().storeCurrentConfiguration();
					}
				}
			}

			public boolean showInDialog()
			{
				return true;
			}
		};
		
		// Only starts the fetch. The dialog opens later, in handleReturnValueInUI, when the
		// results arrive.
		ServerCommunicationManager.getAllConfigurations(callListener, true, managers);
	}

	/**
	 * restart is passed to the server's shutdown call and, on success, also decides whether to
	 * reconnect.
	 */
	public void shutdownServer(final ServerCommunicationManager communicationManager, final boolean restart) {		
		communicationManager.shutdownServer(new UiSynchedCallListener<Boolean>() {
			public boolean showInDialog() {
				return true;
			}
			protected void handleReturnValueInUI(Boolean success) {
				// On a failed shutdown the manager stays open and no status message is shown.
				if (!success) {
					return;
				}

				// The manager is closed before any reconnect attempt, so the reconnect below
				// starts a fresh session.
				communicationManager.close();
				
				// For an alias of "prod", the message becomes the server name followed by " 'prod'
				// successfully stopped", with the reconnect note appended when restarting.
				final String serverName = Version.getServerName() + " '" + communicationManager.getAlias() + "' ";
				String startMessage = serverName + "successfully stopped";
				
				if (restart) {

					startMessage += ", " + "trying to reconnect while server is restarting";
					
					// try to connect again while the server restarts
					communicationManager.connect(new ConnectEvent(ConnectEvent.ConnectEventTrigger.Background));
					
					// The listener removes itself on success, cancel, close or failure, so it
					// reports at most one restart. notifyAlreadyEstablished is handled the same
					// way as success.
					communicationManager.addSessionEstablishmentListener(new SessionEstablishmentListener() {

						public void notifyEstablishing(ConnectEvent connectEvent) { }

						public void notifyEstablishmentSuccessful(ConnectEvent connectEvent, Session session) {
							Client.runInDisplayThread(new Runnable() {
								public void run() {
									Client.setStatusLineMessage(serverName + " " + "successfully restarted");
								}
							}, true);
							communicationManager.removeSessionEstablishmentListener(this);						
						}

						public void notifyEstablishmentCanceled(ConnectEvent connectEvent) {
							communicationManager.removeSessionEstablishmentListener(this);						
						}

						public void notifyEstablishmentClosed(Session session) {
							communicationManager.removeSessionEstablishmentListener(this);						
						}

						public void notifyEstablishmentFailed(ConnectEvent connectEvent, Throwable reason) {
							communicationManager.removeSessionEstablishmentListener(this);						
						}

						public void notifyAlreadyEstablished(ConnectEvent connectEvent, Session session) {
							notifyEstablishmentSuccessful(connectEvent, session);
						}
						
					});
					
				}
				
				// Set right away. If the reconnect succeeds, the "successfully restarted" message
				// replaces it later.
				Client.setStatusLineMessage(startMessage);
				
				RefreshAllAction.instance().run();
			}
		}, restart);

	}
	
	/**
	 * Fetches the current configuration of this one server, rewrites its memory settings,
	 * optionally marks it for restart and sends it back.
	 */
	public void autoAdjustMemorySettings(final ServerCommunicationManager communicationManager, final ServerInformation serverInformation) {
		UiSynchedCallListener<List<ServerPreferencesSet>> callListener = new UiSynchedCallListener<List<ServerPreferencesSet>>()
		{
			protected void handleReturnValueInUI(List<ServerPreferencesSet> preferencesSets)
			{
				// Exactly one preference set is expected, because only one manager is queried
				// below. Anything else, or missing server information, shows an error dialog.
				if (preferencesSets == null || preferencesSets.size() != 1 || serverInformation == null) {
					logger.log(Level.WARNING, "Adjusting the memory settings failed.");
					DialogCenter.openError("Adjusting the memory settings failed.", Client.getShell());
					return;
				}

				ServerPreferencesSet preferencesSet = preferencesSets.get(0);
				ServerMemoryConfig config = preferencesSet.getServerMemoryConfig();
				if (config == null) {
					logger.log(Level.WARNING, "Adjusting the memory settings failed.");
					DialogCenter.openError("Adjusting the memory settings failed.", Client.getShell());
					return;
				}
				
				// Sun VM: initial perm 128, max perm kept at the current size (the server recommends
				// none), initial heap 768. Other VMs: initial heap 1024. Max heap follows the backend
				// heap of the server's memory category for both.
				if (config.isSunVM()) {
					config.setInitPerm(128);
					config.setMaxPerm((int)serverInformation.getPermMemory());
					config.setInitHeap(768);
				} else {
					config.setInitHeap(1024);					
				}
				// On both VM branches the maximum heap comes from the server's memory category.
				config.setMaxHeap(serverInformation.getMemoryCategory().getBackendHeapInMB());
				
				boolean restartNow = DialogCenter.openRestartServerDialog(Client.getShell(), TextUtils.merge("Do you want to restart the {0} now or apply the changed memory settings on the next restart of the {1}?", new Object[] {Version.getServerName(), Version.getServerName()}));
				if (restartNow) {
					// The restart flag goes to the server with the preferences. Without it, the
					// new settings wait for the next restart.
					preferencesSet.setRestart(true);
				}
		
				// Only failures are handled here, with a warning log and an error dialog on the
				// display thread.
				communicationManager.setServerPreferencesSet(preferencesSet, new VoidCallListener() {
					public void callFinishedWithError(Throwable throwable) {
						Client.runInDisplayThread(new Runnable() {
							public void run() {
								logger.log(Level.WARNING, "Adjusting the memory settings failed.");
								DialogCenter.openError("Adjusting the memory settings failed.", Client.getShell());
								return;
							}
						}, true);
					}					
				});
			}

			public boolean showInDialog()
			{
				return true;
			}
		};
		
		// getAllConfigurations takes a list, so the single manager is wrapped in a list of one.
		ArrayList<ServerCommunicationManager> manager = new ArrayList<ServerCommunicationManager>(1);
		manager.add(communicationManager);
		ServerCommunicationManager.getAllConfigurations(callListener, true, manager);
	}
}
