/*
 * Opens a set of external PurePath identifiers in the client once a server connection exists. One
 * adapter is registered per communication manager. When the connection is (or already was)
 * established, connectionValid asks the server for its ID and claims the paths meant for that
 * server. It then looks up a session for each path, using SessionReferenceFinderJob callbacks, and
 * opens one PurePath portlet per session on a named dashboard. The adapters share a worker list, a
 * return-value map and the path list. The last adapter to finish brings the client window forward
 * and logs whether any path was opened.
 */
package com.dynatrace.diagnostics.client.webservices.workers;

import com.dynatrace.diagnostics.client.Client;
import com.dynatrace.diagnostics.client.communication.CallListener;
import com.dynatrace.diagnostics.client.communication.CommunicationManagerInterface;
import com.dynatrace.diagnostics.client.communication.ConnectEvent;
import com.dynatrace.diagnostics.client.communication.ServerCommunicationManager;
import com.dynatrace.diagnostics.client.communication.SessionEstablishmentListener;
import com.dynatrace.diagnostics.client.dashboard.ClientDashboardManagerInterface;
import com.dynatrace.diagnostics.communication.tcp.session.Session;
import com.dynatrace.diagnostics.global.ExternalPathIdentifier;
import com.dynatrace.diagnostics.global.PathIdentifier;
import com.dynatrace.diagnostics.sdk.dashboard.AbstractSourceReference;
import com.dynatrace.diagnostics.sdk.dashboard.DashboardConfig;
import com.dynatrace.diagnostics.sdk.dashboard.DashboardInterface;
import com.dynatrace.diagnostics.sdk.dashboard.PortletConfig;
import com.dynatrace.diagnostics.sdk.dashboard.PortletInitializationException;
import com.dynatrace.diagnostics.sdk.dashboard.PortletTypeInterface;
import com.dynatrace.diagnostics.sdk.dashboard.PortletTypeRegistry;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.FilterConfigInterface;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.criterias.PurePathFilterCriterion;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.server.shared.ServerConfig;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.swt.widgets.Shell;

/**
 * Every callback that ends the connection attempt unregisters the listener and then calls
 * removeAndCheckLastEntry. Only the established and already-established callbacks run
 * connectionValid first.
 */
public class OpenPurePathsInClientAdapter implements SessionEstablishmentListener {

	private CommunicationManagerInterface communicationManager;
	/**
	 * Shared by all adapters of one request: each adapter's own map of path to "opened" flag. It
	 * is read by whichever adapter finishes last.
	 */
	private ConcurrentHashMap<OpenPurePathsInClientAdapter, HashMap<ExternalPathIdentifier, Boolean>> returnValueMap;
	private ArrayList<OpenPurePathsInClientAdapter> workerList;
	/**
	 * Shared list of requested paths, guarded by synchronizing on the list. A server claims and
	 * removes the paths addressed to its own ID.
	 */
	private ArrayList<ExternalPathIdentifier> pathIds;
	/**
	 * May be null, in which case unmatched paths are not reported.
	 */
	private ArrayList<ExternalPathIdentifier> unmatchedPaths;
	private String dashboardName;

	public OpenPurePathsInClientAdapter (CommunicationManagerInterface communicationManager, ArrayList<OpenPurePathsInClientAdapter> workers, ConcurrentHashMap<OpenPurePathsInClientAdapter, HashMap<ExternalPathIdentifier, Boolean>> returnValues, ArrayList<ExternalPathIdentifier> pathIds, String dashboardName, ArrayList<ExternalPathIdentifier> unmatchedPaths) {
		this.communicationManager = communicationManager;
		this.workerList = workers;
		// Registering in the constructor makes the list count this adapter as pending before any
		// callback arrives. removeAndCheckLastEntry relies on this to detect the last worker.
		this.workerList.add(this);
		this.returnValueMap = returnValues;
		this.pathIds = pathIds;
		this.dashboardName = dashboardName;
		this.unmatchedPaths = unmatchedPaths;
	}

	/* (non-Javadoc)
	 * @see com.dynatrace.diagnostics.client.communication.SessionEstablishmentListener#notifyAlreadyEstablished(com.dynatrace.diagnostics.client.communication.ConnectEvent, com.dynatrace.diagnostics.communication.tcp.session.Session)
	 */
	@Override
	public void notifyAlreadyEstablished(ConnectEvent connectEvent, Session session) {
		// Removing the listener first keeps this adapter from being notified, and so counted down,
		// a second time.
		this.communicationManager.removeSessionEstablishmentListener(this);
		this.connectionValid(connectEvent, session);
		this.removeAndCheckLastEntry();
	}

	/* (non-Javadoc)
	 * @see com.dynatrace.diagnostics.client.communication.SessionEstablishmentListener#notifyEstablishing(com.dynatrace.diagnostics.client.communication.ConnectEvent)
	 */
	@Override
	public void notifyEstablishing(ConnectEvent connectEvent) {}

	/* (non-Javadoc)
	 * @see com.dynatrace.diagnostics.client.communication.SessionEstablishmentListener#notifyEstablishmentCanceled(com.dynatrace.diagnostics.client.communication.ConnectEvent)
	 */
	@Override
	public void notifyEstablishmentCanceled(ConnectEvent connectEvent) {
		// Cancel, close and failure open nothing; they only count this adapter as finished.
		this.communicationManager.removeSessionEstablishmentListener(this);
		this.removeAndCheckLastEntry();
	}

	/* (non-Javadoc)
	 * @see com.dynatrace.diagnostics.client.communication.SessionEstablishmentListener#notifyEstablishmentClosed(com.dynatrace.diagnostics.communication.tcp.session.Session)
	 */
	@Override
	public void notifyEstablishmentClosed(Session session) {
		this.communicationManager.removeSessionEstablishmentListener(this);
		this.removeAndCheckLastEntry();
	}

	/* (non-Javadoc)
	 * @see com.dynatrace.diagnostics.client.communication.SessionEstablishmentListener#notifyEstablishmentFailed(com.dynatrace.diagnostics.client.communication.ConnectEvent, java.lang.Throwable)
	 */
	@Override
	public void notifyEstablishmentFailed(ConnectEvent connectEvent, Throwable throwable) {
		this.communicationManager.removeSessionEstablishmentListener(this);
		this.removeAndCheckLastEntry();
	}

	/* (non-Javadoc)
	 * @see com.dynatrace.diagnostics.client.communication.SessionEstablishmentListener#notifyEstablishmentSuccessful(com.dynatrace.diagnostics.client.communication.ConnectEvent, com.dynatrace.diagnostics.communication.tcp.session.Session)
	 */
	@Override
	public void notifyEstablishmentSuccessful(ConnectEvent connectEvent, Session session) {
		this.communicationManager.removeSessionEstablishmentListener(this);
		this.connectionValid(connectEvent, session);
		this.removeAndCheckLastEntry();
	}

	/**
	 * Returns the manager cached for the server ID. The result is null when the ID is unknown or
	 * its manager has been garbage-collected.
	 */
	public static ServerCommunicationManager queryCache(Integer serverID) {
		synchronized (serverIDCache) {
			if (serverIDCache.containsKey(serverID)) {
				return serverIDCache.get(serverID).get();
			}
		}
		return null;
	}

	/**
	 * A null manager drops the entry. Otherwise the entry is replaced only when it is absent,
	 * cleared, or holds a different manager, so an equal manager keeps its existing reference.
	 */
	public static void updateCache(Integer serverID, ServerCommunicationManager communicationManager) {
		synchronized (serverIDCache) {
			if (communicationManager == null) {
				serverIDCache.remove(serverID);
			} else {
				if (!serverIDCache.containsKey(serverID)
						|| serverIDCache.get(serverID).get() == null
						|| !serverIDCache.get(serverID).get().equals(communicationManager)) {

					serverIDCache.put(serverID, new WeakReference<ServerCommunicationManager>(communicationManager));
				}
			}
		}
	}
	
	/**
	 * Weak references keep the cache from holding communication managers alive.
	 */
	private static HashMap<Integer, WeakReference<ServerCommunicationManager>> serverIDCache = new HashMap<Integer, WeakReference<ServerCommunicationManager>>();

	/**
	 * The whole method works only for ServerCommunicationManager. The two 10-second polling loops
	 * make it block the calling thread for up to about 20 seconds.
	 */
	public void connectionValid(final ConnectEvent connectEvent, Session session) {

		final ConcurrentHashMap<SessionReference, ArrayList<ExternalPathIdentifier>> dashletMap = new ConcurrentHashMap<SessionReference, ArrayList<ExternalPathIdentifier>>();
		
		// Every path is preset to false before any lookup. Each early return below therefore
		// leaves this adapter reporting all paths as unopened.
		HashMap<ExternalPathIdentifier, Boolean> returnValues = new HashMap<ExternalPathIdentifier, Boolean>();
		this.returnValueMap.put(this, returnValues);
		synchronized(this.pathIds) {
			for(ExternalPathIdentifier path : this.pathIds) {
				returnValues.put(path, false);
			}
		}

		if (this.communicationManager instanceof ServerCommunicationManager) {
			// One-element arrays let the anonymous listener hand values back. A reply of any kind
			// sets worker[0] to null, and that ends the wait below.
			final CallListener<ServerConfig>[] worker = new CallListener[1];
			final int[] serverIdRef = new int[1];
			serverIdRef[0] = -1;

			final ServerCommunicationManager serverCommunicationManager = (ServerCommunicationManager) this.communicationManager;

			worker[0] = new CallListener<ServerConfig>() {
				@Override
				public void handleReturnValue(ServerConfig returnValue) {
					serverIdRef[0] = returnValue.getServerID();
					worker[0] = null;
				}

				@Override
				public void handleError(Throwable throwable) {
					worker[0] = null;
				}

				@Override
				public void handleCancel(ServerConfig returnValue) {
					worker[0] = null;
				}

				@Override
				public boolean showInDialog() {
					return false;
				}
			};

			serverCommunicationManager.getServerConfiguration(worker[0], true);
			long startTime = System.currentTimeMillis();
			while(worker[0] != null && (System.currentTimeMillis() - startTime) <= 10000); // waiting for 10 sec max.
			// The method gives up if no reply came within 10 seconds, or if the reply carried no
			// server ID. The caller still counts the adapter as finished.
			if (worker[0] != null || serverIdRef[0] == -1) {
				return;
			}

			updateCache(serverIdRef[0], serverCommunicationManager);

			HashMap<ExternalPathIdentifier, Boolean> map = new HashMap<ExternalPathIdentifier, Boolean>();

			HashMap<String, ArrayList<ExternalPathIdentifier>> pathsForSession = new HashMap<String, ArrayList<ExternalPathIdentifier>>();

			synchronized(this.pathIds) {
				for (ExternalPathIdentifier pathid : this.pathIds) {
					// A server ID of Long.MAX_VALUE acts as "any server". For example, with server
					// 3 and paths A (server 3) and B (MAX_VALUE), both are handled here. Only A is
					// removed from the shared list below, so B stays available to other adapters.
					if((pathid.getServerID() == Long.MAX_VALUE) || (pathid.getServerID() == serverIdRef[0])) {
						map.put(pathid, false);
						
						// Paths without a session ID are grouped under the empty key "".
						String sessionID = "";
						if (pathid.getSessionID() != null) { sessionID = pathid.getSessionID(); }
						
						if (!pathsForSession.containsKey(sessionID)) {
							pathsForSession.put(sessionID, new ArrayList<ExternalPathIdentifier>());
						}
						pathsForSession.get(sessionID).add(pathid);
					}
				}
				
				for(ArrayList<ExternalPathIdentifier> removeCandidates : pathsForSession.values()) {
					for(ExternalPathIdentifier removeCandidate : removeCandidates) {
						if (removeCandidate.getServerID() == serverIdRef[0]) {
							this.pathIds.remove(removeCandidate);
						}
					}
				}

			}
			
			// None of the requested paths belong to this server.
			if (map.size() < 1) {
				return;
			}
			
			final ArrayList<SessionReferenceFinderJob> workers = new ArrayList<SessionReferenceFinderJob>();
			// Each path without a session ID gets its own lookup. Matches go straight into
			// dashletMap under the found session reference.
			if (pathsForSession.get("") != null) {
				for (ExternalPathIdentifier ident : pathsForSession.get("")) {
					final SessionReferenceFinderJob finderJob = new SessionReferenceFinderJob(dashletMap, workers, ident);
					serverCommunicationManager.findMatchingSessionForPath(finderJob, "", ident.getAgentId(), ident.getTagId());
				}
			}
			
			// Each session-ID group, including "", gets one more lookup built from its first
			// path's agent and tag. The job stores a placeholder identifier holding only the
			// session ID and server ID, so the result tells which group matched.
			final ConcurrentHashMap<SessionReference, ArrayList<ExternalPathIdentifier>> tmpReturnValues = new ConcurrentHashMap<SessionReference, ArrayList<ExternalPathIdentifier>>();
			Iterator<String> sessionIdIter = pathsForSession.keySet().iterator();
			while(sessionIdIter.hasNext()) {
				String sessionId = sessionIdIter.next();
				final SessionReferenceFinderJob finderJob = new SessionReferenceFinderJob(tmpReturnValues, workers, new ExternalPathIdentifier(-1, -1, sessionId, serverIdRef[0]));
				ExternalPathIdentifier externalPathIdentifier = pathsForSession.get(sessionId).get(0);
				serverCommunicationManager.findMatchingSessionForPath(finderJob, sessionId, externalPathIdentifier.getAgentId(), externalPathIdentifier.getTagId());
			}
			
			long currentTime = System.currentTimeMillis();
			// Poll until every finder job has removed itself from workers (reply, error or
			// cancel), or until 10 seconds pass.
			while((currentTime + 10000) > System.currentTimeMillis() && workers.size() >= 1) {
				// wait for all reference-lookups or maximum 10 sec.
			}
			
			// Paths without a session ID that no per-path lookup placed into dashletMap are
			// reported to the caller. This check runs before the group results are merged in.
			if (this.unmatchedPaths != null && pathsForSession.get("") != null) {
				for (ExternalPathIdentifier path : pathsForSession.get("")) {
					boolean matched = false;
					for (ArrayList<ExternalPathIdentifier> matchedPaths : dashletMap.values()) {
						matched |= matchedPaths.contains(path);
					}
					if (!matched) {
						this.unmatchedPaths.add(path);
					}
				}
			}
			
			// For each session found by a group lookup, all paths of that group are attached to
			// it. The group is then removed from pathsForSession.
			for(SessionReference ref : tmpReturnValues.keySet()) {
				ArrayList<ExternalPathIdentifier> tmpRet = tmpReturnValues.get(ref);
				if (tmpRet != null && !tmpRet.isEmpty()) {
					String sessionId = tmpRet.get(0).getSessionID();
					ArrayList<ExternalPathIdentifier> identifiers = dashletMap.get(ref);
					if (identifiers == null) {
						identifiers = new ArrayList<ExternalPathIdentifier>();
						dashletMap.put(ref, identifiers);
					}
					identifiers.addAll(pathsForSession.get(sessionId));
					pathsForSession.remove(sessionId);
				}
			}

			
			// These flags are what removeAndCheckLastEntry later inspects through the shared
			// returnValueMap.
			for (ArrayList<ExternalPathIdentifier> pathList : dashletMap.values()) {
				for (ExternalPathIdentifier path : pathList) {
					returnValues.put(path, true);
				}
			}
			openPurePaths(serverCommunicationManager, this.dashboardName, dashletMap);
		}
	}
	
	/**
	 * Reuses an open dashboard whose name matches case-insensitively, or creates and activates a
	 * new one. It then adds one PurePath portlet per session reference, filtered to that session's
	 * paths. An empty map opens nothing.
	 */
	private static void openPurePaths(final ServerCommunicationManager communicationManager, String dashboardName, final ConcurrentHashMap<SessionReference, ArrayList<ExternalPathIdentifier>> dashletMap) {
		if (dashletMap.keySet().size() < 1) {
			return;
		}
		final AbstractSourceReference ref = communicationManager.getSourceReference();
		final ClientDashboardManagerInterface dashboardManager = Client.getDashboardManager();
		// A null or empty name falls back to "Integration".
		if(dashboardName == null || dashboardName.length() < 1) {
			dashboardName = "Integration";
		}
		
		DashboardInterface dashboard=null;
		
		for (DashboardInterface tmpDashboard: dashboardManager.getOpenedDashboards()) {
			if (tmpDashboard.getName().equalsIgnoreCase(dashboardName)) {
				dashboard = tmpDashboard;
				break;
			}
		}
		
		if(dashboard == null) {
			DashboardConfig dashboardConfig = new DashboardConfig();
			dashboardConfig.setName(dashboardName);
			// The new dashboard takes its data source from the first key the map enumerates. Each
			// portlet sets its own source below anyway.
			dashboardConfig.setDataSource(ref, dashletMap.keys().nextElement() );
			dashboardManager.createAndActivateDashboard(dashboardConfig);
		} else {
			dashboardManager.activateDashboard(dashboard);			
		} 
		
		for(SessionReference sessionReference : dashletMap.keySet()) {
			PortletTypeInterface portletType = PortletTypeRegistry.getInstance().getPortletType("com.dynatrace.diagnostics.portlets.purepath.PurePath");
			PortletConfig<?> config;
			try {
				config = portletType.createPortletConfig();
			} catch (PortletInitializationException e) {
				// A portlet type that fails to create a config skips this session, and the
				// remaining sessions are still processed.
				continue;
			}
			
			config.setUseDashboardDataSource(false);
			config.setDataSource(ref, sessionReference);
			FilterConfigInterface filterConfig=config.getFilterConfig();
			PurePathFilterCriterion purePathFilterCriterion = filterConfig.getCriterion(PurePathFilterCriterion.class);
			// Without a PurePath criterion the portlet is added unfiltered.
			if(purePathFilterCriterion!=null) {
				ArrayList<PathIdentifier> pathIdentifiers=new ArrayList<PathIdentifier>();
				ArrayList<ExternalPathIdentifier> externealPathIdentifiers = dashletMap.get(sessionReference);
				if(externealPathIdentifiers != null) {
					for(ExternalPathIdentifier pathid:externealPathIdentifiers){
						pathIdentifiers.add(new PathIdentifier(pathid));
					}
				}
				purePathFilterCriterion.setSelectedPathIdentifiers(pathIdentifiers.toArray(new PathIdentifier[ pathIdentifiers.size() ]));
				purePathFilterCriterion.setMode(PurePathFilterCriterion.PurePathFilterMode.selectedPaths);
			}
		
			dashboardManager.addPortlet(config, null, 0);
			
		}
		
	}
	
	/**
	 * Removes this adapter from the shared worker list. Only the adapter that empties the list
	 * goes on. It first brings the client shell to the front on the UI thread; syncExec blocks
	 * until that is done. It then scans every adapter's flags and returns as soon as one path is
	 * marked opened; otherwise it logs that nothing was displayed.
	 */
	private void removeAndCheckLastEntry() {
		synchronized(this.workerList) {
			this.workerList.remove(this);
			if (this.workerList.size() > 0) {
				return;
			}
			
			// this was the last worker - check for successfully opened PurePaths
			Client.getDisplay().syncExec(new Runnable() {
			
				@Override
				public void run() {

					Client.logInfo("OpenPurePathsInClientAdapter: Activating Client");
					try {
						Shell shell = Client.getShell();
						shell.setVisible(true);
						shell.setMinimized(false);
						shell.forceActive();
						shell.forceFocus();
					} catch (Exception e) {
						Client.logInfo("OpenPurePathsInClientAdapter: Failed to activate Client.", e);
					}
				}
			});

			// The shell has already been activated at this point, so this scan only decides which
			// log line is written.
			for (HashMap<ExternalPathIdentifier, Boolean> retValSet : this.returnValueMap.values()) {
				for (Boolean retVal : retValSet.values()) {
					if (retVal != null && retVal.booleanValue()) {
						// path was opened in some portlet --> return
						return;
					}
				}
			}
		}
		Client.logInfo("OpenPurePathsInClientAdapter: Nothing could be displayed - do not activate the Client");
	}
}
