/*
 * Receives connection callbacks from a ServerCommunicationManager on behalf of an OpenPurePath
 * request and holds that request's parallel lists of PurePath, agent and session IDs. When the
 * session is established, or was already established, it groups the paths by session ID, creates
 * and activates a "PurePaths" dashboard, and adds one PurePath portlet for each distinct session,
 * filtered to that session's paths. On success, cancellation, closing or failure it then
 * unregisters itself from the manager; only the establishing notice leaves it registered.
 */
package com.dynatrace.diagnostics.client.webservices;

import com.dynatrace.diagnostics.client.Client;
import com.dynatrace.diagnostics.client.communication.ConnectEvent;
import com.dynatrace.diagnostics.client.communication.ServerCommunicationManager;
import com.dynatrace.diagnostics.client.communication.SessionEstablishmentListener;
import com.dynatrace.diagnostics.client.dashboard.ClientDashboardManagerInterface;
import com.dynatrace.diagnostics.communication.tcp.session.Session;
import com.dynatrace.diagnostics.global.PathIdentifier;
import com.dynatrace.diagnostics.sdk.dashboard.AbstractSourceReference;
import com.dynatrace.diagnostics.sdk.dashboard.DashboardConfig;
import com.dynatrace.diagnostics.sdk.dashboard.PortletConfig;
import com.dynatrace.diagnostics.sdk.dashboard.PortletInitializationException;
import com.dynatrace.diagnostics.sdk.dashboard.PortletTypeInterface;
import com.dynatrace.diagnostics.sdk.dashboard.PortletTypeRegistry;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.FilterConfigInterface;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.criterias.PurePathFilterCriterion;
import com.dynatrace.diagnostics.sdk.sessions.LiveSessionReference;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ConnectionEstablishmentListener implements SessionEstablishmentListener {
	/**
	 * The three lists are read by shared index; sessionIDs.size() drives the loop, so the other
	 * two must be at least as long.
	 */
	ArrayList<Integer> purepathIDs;
	ArrayList<Integer> agentIDs;
	ArrayList<String> sessionIDs;

	ServerCommunicationManager communicationManager;

	public ConnectionEstablishmentListener(ServerCommunicationManager communicationManager, ArrayList<Integer> purePathIDs, ArrayList<String> sessionIDs, ArrayList<Integer> agentIDs) {
		this.communicationManager = communicationManager;
		this.purepathIDs = purePathIDs;
		this.sessionIDs = sessionIDs;
		this.agentIDs = agentIDs;
	}

	@Override
	public void notifyAlreadyEstablished(ConnectEvent connectEvent, Session session) {
		// The paths are opened first, and then the listener detaches so that later connection
		// events do not open them again.
		openPurePath();
		communicationManager.removeSessionEstablishmentListener(this);
	}

	/**
	 * Only an intermediate state, so the listener stays registered and waits for a final outcome.
	 */
	@Override
	public void notifyEstablishing(ConnectEvent connectEvent) {
	}

	@Override
	public void notifyEstablishmentCanceled(ConnectEvent connectEvent) {
		communicationManager.removeSessionEstablishmentListener(this);
	}

	@Override
	public void notifyEstablishmentClosed(Session session) {
		communicationManager.removeSessionEstablishmentListener(this);
	}

	@Override
	public void notifyEstablishmentFailed(ConnectEvent connectEvent, Throwable throwable) {
		communicationManager.removeSessionEstablishmentListener(this);
	}

	@Override
	public void notifyEstablishmentSuccessful(ConnectEvent connectEvent, Session session) {
		openPurePath();
		communicationManager.removeSessionEstablishmentListener(this);
	}

	private void openPurePath() {
		ClientDashboardManagerInterface dashboardManager = Client.getDashboardManager();
		DashboardConfig dashboardConfig = new DashboardConfig();
		AbstractSourceReference sourceReference = communicationManager.getSourceReference();

		// Maps each session ID to its path identifiers; Hashtable iteration order is unspecified,
		// so the portlets may be added in an order that differs from the request's.
		Hashtable<String, ArrayList<PathIdentifier>> SessionPaths = new Hashtable<String, ArrayList<PathIdentifier>>();

		String sessionId = null;
		ArrayList<PathIdentifier> pathIdentifiers = null;

		SessionReference firstSessionReference = null;
		for(int i = 0; i < sessionIDs.size(); i++) {
			sessionId = sessionIDs.get(i);
			pathIdentifiers = SessionPaths.get(sessionId);

			if(pathIdentifiers == null) {
				pathIdentifiers = new ArrayList<PathIdentifier>();
				SessionPaths.put(sessionId, pathIdentifiers);

				// The dashboard's own data source uses the first distinct session in request
				// order. For sessions [A, B, A] the map holds A→[p0, p2] and B→[p1], and the
				// dashboard gets A.
				if(firstSessionReference == null) {
					firstSessionReference = new LiveSessionReference(sessionId);
				}
			}

			pathIdentifiers.add(new PathIdentifier(agentIDs.get(i), purepathIDs.get(i)));
		}

		// With no session IDs the dashboard still gets a session reference named "unknown", and
		// the loop below adds no portlets.
		if(firstSessionReference == null) {
			firstSessionReference = new LiveSessionReference("unknown");
		}

		dashboardConfig.setDataSource(sourceReference, firstSessionReference);
		dashboardConfig.setName("PurePaths");
		// The dashboard is created and activated before any portlet is added through the same
		// dashboard manager.
		dashboardManager.createAndActivateDashboard(dashboardConfig);

		for(String tmpSessionId : SessionPaths.keySet()) {
			// The portlet type is looked up by a fixed ID; if its config cannot be created, a
			// warning is logged and only that session is skipped.
			PortletTypeInterface portletType = PortletTypeRegistry.getInstance().getPortletType("com.dynatrace.diagnostics.portlets.purepath.PurePath");
			LiveSessionReference sessionReference = new LiveSessionReference(tmpSessionId);

			PortletConfig<?> config;
			try {
				config = portletType.createPortletConfig();
			} catch (PortletInitializationException e) {
				Logger.getLogger(ConnectionEstablishmentListener.class.getName()).log(Level.WARNING, "Could not create PurePath portlet configuration for session " + tmpSessionId, e);
				continue;
			}
			// Each portlet uses its own session as its data source instead of the dashboard's, so
			// sessions other than the first also show their own data.
			config.setUseDashboardDataSource(false);
			config.setDataSource(sourceReference, sessionReference);
			FilterConfigInterface filterConfig = config.getFilterConfig();
			PurePathFilterCriterion purePathFilterCriterion = filterConfig.getCriterion(PurePathFilterCriterion.class);
			// If the config has no PurePath criterion, the portlet is added without a path filter.
			if (purePathFilterCriterion != null) {
				pathIdentifiers = SessionPaths.get(tmpSessionId);
				purePathFilterCriterion.setSelectedPathIdentifiers(pathIdentifiers.toArray(new PathIdentifier[pathIdentifiers.size()]));
				purePathFilterCriterion.setMode(PurePathFilterCriterion.PurePathFilterMode.selectedPaths);
			}

			dashboardManager.addPortlet(config, null, 0);
		}
	}
}
