/*
 * Status-line entry that shows the connectivity of all server communication managers, as a green,
 * yellow or red icon and a tooltip with one line per server. On construction it registers with the
 * CommunicationRegistry and attaches listeners to each existing server manager. Every registry,
 * session-establishment and session-status event calls refresh, which rebuilds the tooltip and
 * hands the icon and tooltip update to the display thread. A double-click opens the server
 * preferences, and the context menu offers one entry per server, each opening the preferences
 * dialog in connectivity mode.
 */
package com.dynatrace.diagnostics.client.core.internal.statusline;

import com.dynatrace.diagnostics.client.Client;
import com.dynatrace.diagnostics.client.communication.CommunicationManagerInterface;
import com.dynatrace.diagnostics.client.communication.CommunicationRegistry;
import com.dynatrace.diagnostics.client.communication.CommunicationRegistryListener;
import com.dynatrace.diagnostics.client.communication.ConnectEvent;
import com.dynatrace.diagnostics.client.communication.ManageServerPreferencesAction;
import com.dynatrace.diagnostics.client.communication.ServerCommunicationManager;
import com.dynatrace.diagnostics.client.communication.SessionEstablishmentListener;
import com.dynatrace.diagnostics.client.communication.configuration.ServerPreferencesDialog;
import com.dynatrace.diagnostics.communication.tcp.session.Session;
import com.dynatrace.diagnostics.communication.tcp.session.SessionListenerAdapter;
import com.dynatrace.diagnostics.communication.tcp.session.SessionStatus;
import com.dynatrace.diagnostics.sdk.resources.images.ImageManager;
import com.dynatrace.diagnostics.sdk.ui.actions.AbstractAction;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.action.MenuManager;
import org.eclipse.swt.graphics.Image;

public class CommunicationStatusLineComponent extends StatusLineComponent {

	/**
	 * Each constant carries the image path that refresh and the context menu pass to the
	 * ImageManager.
	 */
	private enum Status {
		
		Connected("statusbar/connection_green.png"),
		Partially_Connected("statusbar/connection_yellow.png"), 
		Disconnected("statusbar/connection_red.png");
		
		private final String icon;
		
		private Status(String icon) {
			this.icon = icon;
		}
		
		public String getIcon() {
			return icon;
		}
	}
	
	public CommunicationStatusLineComponent(String id) {
		// The help image is only an initial picture; the refresh that init triggers replaces it
		// with the computed status icon.
		this(ImageManager.instance().getImage("help.gif"), null, false, null, id);
	}
	
	public CommunicationStatusLineComponent(Image statusImage, String statusText, String statusTooltip, String id) {
		this(statusImage, statusText, false, statusTooltip, id);
	}
	
	public CommunicationStatusLineComponent(Image statusImage, String statusText, boolean swapIconAndText, String statusTooltip, String id) {
		super(statusImage, statusText, swapIconAndText, statusTooltip, id);
		// init runs after the superclass constructor, so the listeners it registers act on a fully
		// set up component.
		init();
	}
	
	private void init() {
		CommunicationRegistry communicationRegistry = CommunicationRegistry.getInstance();
		// The registry listener is added before the existing managers are walked, so a manager
		// added later is picked up through notifyCommunicationManagerAdded.
		communicationRegistry.addCommunicationRegistryListener(new InternalCommunicationRegistryListener());
		for (ServerCommunicationManager serverCommunicationManager : communicationRegistry.getServerCommunicationManagers()) {
			initServerCommunicationManager(serverCommunicationManager);
		}
		refresh();
	}
	
	private void initServerCommunicationManager(ServerCommunicationManager serverCommunicationManager) {
		// One adapter per server manager, shared with its establishment listener, so a session
		// established later gets the same adapter that an existing session gets directly below.
		InternalSessionListenerAdapter internalSessionListenerAdapter = new InternalSessionListenerAdapter();
		serverCommunicationManager.addSessionEstablishmentListener(new InternalSessionEstablishmentListener(internalSessionListenerAdapter));
		if (serverCommunicationManager.getSession() != null) {
			serverCommunicationManager.getSession().addSessionListener(internalSessionListenerAdapter);
		}
	}

	@Override
	public void performOnDoubleClick() {
		// Updates the icon and tooltip before the preferences are opened.
		refresh();
		ManageServerPreferencesAction.instance().editServerPreferences();
	}

	@Override
	public MenuManager createContextMenu() {
		return createContextMenuForConnectivity();
	}
	
	public static MenuManager createContextMenuForConnectivity() {
		MenuManager menuManager = new MenuManager();
		for (ServerCommunicationManager serverCommunicationManager : getServerCommunicationManagers()) {
			// Each entry is labelled with the server's alias and shows that server's own status,
			// which is only ever Connected or Disconnected.
			AbstractAction abstractAction = new InternalOpenServerPreferencesDialogAction(serverCommunicationManager, ServerPreferencesDialog.ServerConfigurationMode.connectivity);
			abstractAction.setText(serverCommunicationManager.getAlias());
			abstractAction.setImage(getStatus(serverCommunicationManager).getIcon());
			menuManager.add(abstractAction);
		}
		return menuManager;
	}
	
	/**
	 * Per server there are only two outcomes; Partially_Connected arises only in the aggregate
	 * below.
	 */
	private static Status getStatus(ServerCommunicationManager serverCommunicationManager) {
		final Status status;
		if (isConnected(serverCommunicationManager)) {
			status = Status.Connected;
		} else {
			status = Status.Disconnected;
		}
		return status;
	}
	
	/**
	 * Combines the per-server states. Example: Connected plus Disconnected gives
	 * Partially_Connected; two Disconnected give Disconnected; an empty collection gives
	 * Disconnected; all Connected gives Connected.
	 */
	private Status getStatus(Collection<ServerCommunicationManager> serverCommunicationManagers) {
		final Collection<Status> status = new ArrayList<Status>(serverCommunicationManagers.size());
		for (ServerCommunicationManager serverCommunicationManager : serverCommunicationManagers) {
			status.add(getStatus(serverCommunicationManager));
		}
		final Status result;
		if (status.isEmpty() || status.contains(Status.Disconnected)) {
			if (status.contains(Status.Connected)) {
				result = Status.Partially_Connected;
			} else {
				result = Status.Disconnected;
			}
		} else {
			result = Status.Connected;
		}
		return result;
	}

	private static boolean isConnected(ServerCommunicationManager serverCommunicationManager) {
		Session session = serverCommunicationManager.getSession();
		// A missing session counts as disconnected, and so does any session status other than
		// Connected.
		return (session != null && session.getSessionStatus() == SessionStatus.Connected);
	}
	
	public void refresh() {
		// Resulting text, for example: "Connectivity", then "A: Connected" and "Logged in as: u
		// (g)" for each server; the group part appears only when groups are known.
		final StringBuilder tooltip = new StringBuilder("Connectivity");
		tooltip.append("\n");
		final List<ServerCommunicationManager> serverCommunicationManagers = getServerCommunicationManagers();
		for (Iterator<ServerCommunicationManager> iterator = serverCommunicationManagers.iterator(); iterator.hasNext();) {
			final ServerCommunicationManager serverCommunicationManager = iterator.next();
			tooltip.append(serverCommunicationManager.getSourceReference().getAlias());
			tooltip.append(": ");
			if (isConnected(serverCommunicationManager)) {
				tooltip.append("Connected");
			} else {
				tooltip.append("Not connected");
			}
			
			String loggedUserId = serverCommunicationManager.getLoggedUserId();
			if (loggedUserId != null) {
				tooltip.append("\n");
				tooltip.append("Logged in as");
				tooltip.append(": ");
				tooltip.append(loggedUserId);
				String loggedUserGroups = serverCommunicationManager.getLoggedUserGroups();
				if (loggedUserGroups != null) {
					tooltip.append(" (");
					tooltip.append(loggedUserGroups);
					tooltip.append(")");
				}
			}
			
			// Line breaks go only between servers, so the tooltip has no trailing newline.
			if (iterator.hasNext()) {
				tooltip.append("\n");
			}
		}
		// The icon and tooltip are set inside this Runnable. The icon status is read from the
		// sessions when it runs, while the tooltip text was built before, so the two can differ if
		// a session changes in between.
		Client.runInDisplayThread(new Runnable() {
			@Override
			public void run() {
				setStatusImage(ImageManager.instance().getImage(getStatus(serverCommunicationManagers).getIcon()));
				setStatusTooltip(tooltip.toString());
			}
		}, true);
	}
	
	private class InternalCommunicationRegistryListener implements CommunicationRegistryListener {
		public void notifyCommunicationManagerAdded(CommunicationManagerInterface communicationManager) {
			// Managers that are not ServerCommunicationManagers are ignored when added, but every
			// removal refreshes, since the list read by refresh may have shrunk.
			if (communicationManager instanceof ServerCommunicationManager) {
				initServerCommunicationManager((ServerCommunicationManager)communicationManager);
				refresh();
			}
		}
		public void notifyCommunicationManagerRemoved(CommunicationManagerInterface communicationManager) {
			refresh();
		}
	}
	
	private class InternalSessionEstablishmentListener implements SessionEstablishmentListener {
		private final InternalSessionListenerAdapter internalSessionListenerAdapter;
		private InternalSessionEstablishmentListener(InternalSessionListenerAdapter internalSessionListenerAdapter) {
			this.internalSessionListenerAdapter = internalSessionListenerAdapter;
		}
		public void notifyEstablishmentSuccessful(ConnectEvent connectEvent, Session session) {
			// Attaches this manager's shared adapter to the new session, so its later status
			// changes also trigger refresh.
			session.addSessionListener(internalSessionListenerAdapter);
			refresh();
		}
		public void notifyAlreadyEstablished(ConnectEvent connectEvent, Session session) {
			refresh();
		}
		public void notifyEstablishing(ConnectEvent connectEvent) {
			refresh();
		}
		public void notifyEstablishmentCanceled(ConnectEvent connectEvent) {
			refresh();
		}
		public void notifyEstablishmentFailed(ConnectEvent connectEvent, 
				Throwable throwable) {
			refresh();
		}
		public void notifyEstablishmentClosed(Session session) {
			refresh();
		}
	}
	
	private class InternalSessionListenerAdapter extends SessionListenerAdapter {
		/**
		 * Any status transition or session replacement triggers a full refresh.
		 */
		public void notifyStatusChanged(SessionStatus oldStatus, SessionStatus newStatus) {
			refresh();
		}
		public void notifyRecreated(Session oldSession, Session newSession) {
			refresh();
		}
	}
	
	public static class InternalOpenServerPreferencesDialogAction extends AbstractAction {
		
		private final ServerCommunicationManager serverCommunicationManager;
		/**
		 * The connectivity default is always overwritten by the constructor argument.
		 */
		private ServerPreferencesDialog.ServerConfigurationMode serverConfigurationMode = ServerPreferencesDialog.ServerConfigurationMode.connectivity;
		
		public InternalOpenServerPreferencesDialogAction(ServerCommunicationManager serverCommunicationManager, ServerPreferencesDialog.ServerConfigurationMode serverConfigurationMode) {
			this.serverCommunicationManager = serverCommunicationManager;
			this.serverConfigurationMode = serverConfigurationMode;
		}
		
		@Override
		public void run() {
			ManageServerPreferencesAction.instance().editServerPreferences(serverCommunicationManager, serverConfigurationMode);
		}
	}
	
}
