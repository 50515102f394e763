/*
 * Lets external callers drive the client: start, stop or look up a session recording for a system
 * profile, and open a PurePath or API breakdown dashlet for a path identifier string. Entry points
 * that are not given a manager use the first server communication manager from the registry and
 * return early when there is none. Each entry point then builds an InternalConnectionListener
 * subclass and triggers a background connect. All further work starts from that listener's
 * notifyConnected hook, which issues an asynchronous server query whose call listener finishes the
 * job. Recording outcomes are reported through Client.sendSessionRecordID, where an empty string
 * means no recording ID.
 */
package com.dynatrace.diagnostics.client.domain.integration;

import com.dynatrace.diagnostics.client.Client;
import com.dynatrace.diagnostics.client.communication.CommunicationManagerEstablishmentHelper;
import com.dynatrace.diagnostics.client.communication.CommunicationManagerInterface;
import com.dynatrace.diagnostics.client.communication.CommunicationRegistry;
import com.dynatrace.diagnostics.client.communication.ConnectEvent;
import com.dynatrace.diagnostics.client.communication.DefaultCallListener;
import com.dynatrace.diagnostics.client.communication.ServerCommunicationManager;
import com.dynatrace.diagnostics.client.communication.UiSynchedCallListener;
import com.dynatrace.diagnostics.client.dashboard.ClientDashboardManagerInterface;
import com.dynatrace.diagnostics.client.dialog.DialogCenter;
import com.dynatrace.diagnostics.communication.tcp.session.Session;
import com.dynatrace.diagnostics.global.AgentInfo;
import com.dynatrace.diagnostics.global.ClientServerConstants;
import com.dynatrace.diagnostics.global.ExternalPathIdentifier;
import com.dynatrace.diagnostics.global.PathIdentifier;
import com.dynatrace.diagnostics.sdk.dashboard.PortletConfig;
import com.dynatrace.diagnostics.sdk.dashboard.PortletInterface;
import com.dynatrace.diagnostics.sdk.dashboard.PortletTypeInterface;
import com.dynatrace.diagnostics.sdk.dashboard.PortletTypeRegistry;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.FilterConfigInterface;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.criterias.PurePathFilterCriterion;
import com.dynatrace.diagnostics.sdk.events.RefreshEvent;
import com.dynatrace.diagnostics.sdk.sessions.LiveSessionReference;
import com.dynatrace.diagnostics.sdk.sessions.PurePathSessionInfo;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;

import java.util.Collection;
import java.util.List;

/** 
 * Opens PurePath related portlets and controls session recordings for a given Purepath or SystemProfile
 */
public class ClientIntegration {
	
	private static final String LOG_PATH_IS_NOT_SPECIFIED_CORRECTLY = "Path is not specified correctly (PT and/or PA attribute is missing)";	
	
	private static final String LOG_PARTH_IDENTIFIER_FOR_PLUGIN_CONTAINED_UNKNOWN_ITEM = "ParthIdentifier for plugin contained unknown item: ";
	private static final String LOG_STARTED_SESSION_RECORDING_FOR_ID = "Started Session Recording for ID ";
	private static final String LOG_GOT_SESSION_RECORDING_CALLBACK_WITH_NO_SESSION_INFO = "Got Session Recording - Callback with no SessionInfo";
	private static final String LOG_STOPPED_SESSION_RECORDING_WITH_ID = "Stopped Session Recording with ID ";
	private static final String LOG_GOT_STOP_SESSION_RECORDING_CALLBACK_WITH_NO_SESSION_INFO = "Got Stop-Session-Recording-Callback with no SessionInfo";
	private static final String LOG_API_BREAKDOWN_TYPE_NOT_AVAILABLE = "The API breakdown cannot be shown: the client has no dashlet type ";

	/**
	 * Folds the four connection establishment callbacks into two hooks: already established and
	 * successful both lead to notifyConnected, while canceled and failed both lead to notifyAbort.
	 * The inherited handling always runs before the hook.
	 */
	protected static abstract class InternalConnectionListener extends CommunicationManagerEstablishmentHelper {
		public InternalConnectionListener(CommunicationManagerInterface communicationManagerInterface) {
			super(communicationManagerInterface);
		}
		@Override
		public void notifyAlreadyEstablished(ConnectEvent connectEvent, Session session) {
			// An already open connection counts as connected, so the subclass query still runs
			// when no new establishment takes place.
			super.notifyAlreadyEstablished(connectEvent, session);
			notifyConnected();
		}
		@Override
		public void notifyEstablishmentSuccessful(ConnectEvent connectEvent, Session session) {
			super.notifyEstablishmentSuccessful(connectEvent, session);
			notifyConnected();
		}
		@Override
		public void notifyEstablishmentCanceled(ConnectEvent connectEvent) {
			// Cancellation and failure share one hook, so a subclass can report "nothing will
			// happen" in a single place.
			super.notifyEstablishmentCanceled(connectEvent);
			notifyAbort();
		}
		@Override
		public void notifyEstablishmentFailed(ConnectEvent connectEvent, Throwable throwable) {
			super.notifyEstablishmentFailed(connectEvent, throwable);
			notifyAbort();
		}
		
		protected abstract void notifyAbort();
		
		protected abstract void notifyConnected();
		
	}
	
	/**
	 * Call listener for a collection of agent infos that holds a session name, live session
	 * reference and manager, each null until assigned, and answers false to showInDialog like the
	 * other listeners here.
	 */
	protected static class FindConnectedAgentsAndStartRecording extends DefaultCallListener<Collection<AgentInfo>> {

		String sessionName = null;
		LiveSessionReference sessionRef = null;
		ServerCommunicationManager communicationManager = null;
		
		@Override
		public boolean showInDialog() {
			return false;
		}

	}
	
	
	/**
	 * Reply handler for a start recording call: it reports the new session's unique ID to the
	 * client, or an empty ID when the server returned nothing.
	 */
	protected static class StartSessionRecordingResponse extends DefaultCallListener<SessionReference> {

		@Override
		public void handleReturnValue(SessionReference returnValue) {
			// A null reply still sends an empty ID, so whoever waits for a recording ID always
			// gets an answer.
			if (returnValue == null) {
				Client.logWarning(LOG_GOT_SESSION_RECORDING_CALLBACK_WITH_NO_SESSION_INFO);
				Client.sendSessionRecordID("");
			} else {	
				Client.logInfo(LOG_STARTED_SESSION_RECORDING_FOR_ID + returnValue.getUniqueSessionId());
				Client.sendSessionRecordID(returnValue.getUniqueSessionId());				
				
				// The dashboard is refreshed only after a successful start, so its data can
				// include the new recording.
				Client.getDashboardManager().refreshActiveDashboardData(new RefreshEvent());
			}			
		}

		@Override
		public boolean showInDialog() {
			return false;
		}
		
	}
	
	/**
	 * Reply handler for a stop recording call that only logs the stopped session's key ID, or a
	 * warning when the reply is null.
	 */
	protected static class StopSessionRecordingResponse extends DefaultCallListener<PurePathSessionInfo> {		
		
		@Override
		public void handleReturnValue(PurePathSessionInfo returnValue) {
			if (returnValue == null) {
				Client.logWarning(LOG_GOT_STOP_SESSION_RECORDING_CALLBACK_WITH_NO_SESSION_INFO);
			} else {	
				Client.logInfo(LOG_STOPPED_SESSION_RECORDING_WITH_ID + returnValue.getKeyId());
			}				
		}

		@Override
		public boolean showInDialog() {
			return false;
		}

	}
	
	static Object startSessionMutex = new Object();
	static volatile boolean startComplete = false;

	/** Starts a SessionRecording for related SystemProfile. */
	public static void startSessionRecording(final String sessionName, String systemProfileName, boolean isSessionLocked, boolean appendTimestamp) {
		
		List<ServerCommunicationManager> comManagerList =
				CommunicationRegistry.getInstance().getServerCommunicationManagers();
		
		// With no server manager the caller is told right away, through an empty ID, that no
		// recording was started.
		if (comManagerList.size() < 1) {
			Client.sendSessionRecordID("");		
			return;			
		}	
		
		// Only the first registered server is used, even when several are registered.
		final ServerCommunicationManager serverCommunicationManager = comManagerList.get(0);
		final ConnectEvent event = new ConnectEvent(ConnectEvent.ConnectEventTrigger.Background);
		

		// The recording query is issued only after the connection is reported as up; an aborted
		// connection reports an empty ID instead.
		InternalConnectionListener rat = new InternalConnectionListener(serverCommunicationManager) {
				
			@Override
			protected void notifyAbort() {
				Client.sendSessionRecordID("");						
			}
			
			@Override
			protected void notifyConnected() {
				
				serverCommunicationManager.findSessionCandidatesForAutoRecording(new DefaultCallListener<List<LiveSessionReference>>() {
					
					@Override
					public void handleReturnValue(List<LiveSessionReference> returnValue) {
						String mySessionName = sessionName;
						// A null or empty name falls back to "DefaultSession"; for example, ""
						// becomes "DefaultSession", while "Load test" is kept as is.
						if (mySessionName == null || mySessionName.length() < 1) {
							mySessionName = "DefaultSession";
						}						
																					
						// Only the first candidate session returned by the server is recorded,
						// with paths and time series, and with the caller's lock and timestamp
						// flags passed through.
						if (returnValue != null && returnValue.size() > 0){		
							serverCommunicationManager.startSessionRecording(
									new StartSessionRecordingResponse(), returnValue.get(0),			
									mySessionName, "Automatically started by Plugin-Interface", ClientServerConstants.SessionRecordingOption.PATHS_TIMESERIES, isSessionLocked, appendTimestamp);
						} else {		
								// No candidate session for the profile also ends with an empty ID,
								// so every failure path of this method sends one.
								Client.sendSessionRecordID("");		
							
						}
					}   
					
				}, systemProfileName);
			}
		};
		
		// The connect comes after the listener is built, and the listener's hooks drive every
		// later step.
		serverCommunicationManager.connect(event);
		
		
	}
	
	static Object stopSessionMutex = new Object();
	static volatile boolean stopComplete = false;

	/** Stops any SessionRecording related to the given SystemProfile. */	
	public static void stopSessionRecording(String systemProfileName) {
		
		List<ServerCommunicationManager> comManagerList =
				CommunicationRegistry.getInstance().getServerCommunicationManagers();
		
		// Unlike starting, stopping reports nothing back when no server is available.
		if (comManagerList.size() < 1) {			
			return;			
		}	
		
		final ServerCommunicationManager serverCommunicationManager = comManagerList.get(0);
		final ConnectEvent event = new ConnectEvent(ConnectEvent.ConnectEventTrigger.Background);
		
		
		InternalConnectionListener rat = new InternalConnectionListener(serverCommunicationManager) {
				
			// A canceled or failed connection stops the request silently.
			@Override
			protected void notifyAbort() {				
			}
			
			@Override
			protected void notifyConnected() {
				
				serverCommunicationManager.findSessionsForAutoStopRecording(new DefaultCallListener<List<LiveSessionReference>>() {
					
					@Override
					public void handleReturnValue(List<LiveSessionReference> returnValue) {						
							// A null or empty list of recordings for the profile means there is
							// nothing to stop.
							if (returnValue == null || returnValue.size() < 1) {								
								return;
							}
							// only the first found recording is stopped
							serverCommunicationManager.stopSessionRecording(new DefaultCallListener<PurePathSessionInfo>() {

								@Override
								public void handleReturnValue(PurePathSessionInfo returnValue) {
									// The dashboard is refreshed whatever the stop call returned,
									// including null.
									Client.getDashboardManager().refreshActiveDashboardData(new RefreshEvent());
									
								}

							},returnValue.get(0));																
					}
				}, systemProfileName);
			}
		};
		
		serverCommunicationManager.connect(event);
		
		
	}
	

	/** Finds out if there is a current Session Recording for the given SystemProfile and sends its Session ID. */
	public static void findCurrentRecordingSession(final String sessionName) {

		List<ServerCommunicationManager> comManagerList = CommunicationRegistry.getInstance().getServerCommunicationManagers();

		// With no server, no ID is sent at all, unlike the empty ID sent when a connected server
		// finds no recording.
		if (comManagerList.size() < 1) {
			return;
		}

		final ServerCommunicationManager serverCommunicationManager = comManagerList.get(0);
		final ConnectEvent event = new ConnectEvent(ConnectEvent.ConnectEventTrigger.Background);


		InternalConnectionListener rat = new InternalConnectionListener(serverCommunicationManager) {

			// A canceled or failed connection sends no ID either.
			@Override
			protected void notifyAbort() {
			}

			@Override
			protected void notifyConnected() {

				// The sessionName argument goes in the same position where stopSessionRecording
				// passes the system profile name, so it is used for the same server lookup of
				// recordings that can be stopped.
				serverCommunicationManager.findSessionsForAutoStopRecording(new DefaultCallListener<List<LiveSessionReference>>() {

					@Override
					public void handleReturnValue(List<LiveSessionReference> returnValue) {
						// The first recording found is reported by its unique session ID; none
						// found is reported as an empty ID.
						if (returnValue == null || returnValue.size() < 1) {
							Client.sendSessionRecordID("");
							return;
						} else {
							Client.sendSessionRecordID(returnValue.get(0).getUniqueSessionId());
						}
					
					}
				}, sessionName);
			}
		};

		serverCommunicationManager.connect(event);

	}

	
	/** Opens a PurePath portlet for the given path identifier */
	public static void openPurePath(String purePathID) {
		List<ServerCommunicationManager> comManagerList =
				CommunicationRegistry.getInstance().getServerCommunicationManagers();		
			
		// Nothing is logged when no server is available, but a malformed identifier is logged
		// below.
		if (comManagerList.size() < 1) {			
			return;			
		}		
			
		// The header text is parsed before any connection work, so bad input never triggers a
		// connect.
		ExternalPathIdentifier pathIdentifier = convertHttpResponseHeader(purePathID);
		
		if (pathIdentifier == null) {
			Client.logWarning(LOG_PATH_IS_NOT_SPECIFIED_CORRECTLY);
			return;			
		}
			
		final ServerCommunicationManager serverCommunicationManager = comManagerList.get(0);
		openPurePath(serverCommunicationManager, pathIdentifier);		
	}

	/**
	 * Parses a header such as "RS=abc;PS=11;PT=5000;PA=6" into session "abc", agent 6 and tag
	 * 5000, ignoring PS. Returns null for null input or when PA or PT is missing or not numeric. A
	 * missing RS still yields an identifier, with a null session ID.
	 */
	public static ExternalPathIdentifier convertHttpResponseHeader(String httpResponseHeader) {
		if (httpResponseHeader == null) {
			return null;
		}
		String strSession = null;
		String agentID = null;
		String tagID = null;
		// expected format, e.g.:
		// RS=bc8389e1-d219-45bd-9b12-69eaf544df56;PS=11126655;PT=5000;PA=6
		String[] arrIdentifier = httpResponseHeader.split(";");
		for (String mItem : arrIdentifier) {
			// Keys are matched at the start of each piece and are not trimmed, so "RS=a; PT=5"
			// leaves the tag unset because the second piece begins with a space; only the values
			// are trimmed.
			if (mItem.startsWith("RS=")) {
				strSession = mItem.substring(3).trim();
			} else if (mItem.startsWith("PA=")) {
				agentID = mItem.substring(3).trim();
			} else if (mItem.startsWith("PT=")) {
				tagID = mItem.substring(3).trim();
			} else if (mItem.startsWith("PS=")) {
				// do not need path ID
			}
		}

		try {
			ExternalPathIdentifier mPathIdentifier = new ExternalPathIdentifier();
			mPathIdentifier.setSessionID(strSession);
			// Integer.parseInt throws NumberFormatException for null as well as for non-numeric
			// text, so a missing PA or PT also ends in the null return.
			mPathIdentifier.setAgentId(Integer.parseInt(agentID));
			mPathIdentifier.setTagId(Integer.parseInt(tagID));
			return mPathIdentifier;
		} catch (NumberFormatException e) {
			return null;
		}
	}


	/**
	 * Opens a PurePath portlet for the given path identifier.
	 * 
	 * @param purePathID path identifier in the format RS=...;PT=...;PA=...
	 */
	public static void openPurePath(CommunicationManagerInterface communicationManager, String purePathID) {
		
		// Same parsing as the registry-based overload, but against the given manager, so the
		// caller chooses the server.
		ExternalPathIdentifier mPathIdentifier = convertHttpResponseHeader(purePathID);
		
		if ( mPathIdentifier == null ) {
			Client.logWarning(LOG_PATH_IS_NOT_SPECIFIED_CORRECTLY);
			return;
		}
		
		openPurePath(communicationManager, mPathIdentifier);
		
	}
	
	/**
	 * Opens the PurePath dashlet in three stages: connect, ask the server for the session that
	 * holds the path, and then build a filtered dashlet config on the UI side.
	 */
	public static void openPurePath(final CommunicationManagerInterface communicationManager, ExternalPathIdentifier identifier) {
		
		final String strSession = identifier.getSessionID();
		final int iAgentID = identifier.getAgentId();
		final int iTagID = identifier.getTagId();
		
		InternalConnectionListener rat = new InternalConnectionListener(communicationManager) {
			
			@Override
			protected void notifyAbort() {
				// NOTHING TO DO
			}
			
			@Override
			protected void notifyConnected() {
				
				// A UI-synced listener is used because the result may open a dialog or add a
				// dashlet.
				communicationManager.findMatchingSessionForPath(new UiSynchedCallListener<SessionReference>() {
					@Override
					public void handleReturnValueInUI(SessionReference returnValue) {
						// The user sees an information dialog when no session contains the path;
						// the API breakdown, by contrast, stays silent in that case.
						if ( returnValue == null ) {
							// no matching session found
							DialogCenter.openInformation("Search PurePath", "A PurePath with the given identifier could not be found.", Client.getShell());							
							return;
						}
						ClientDashboardManagerInterface dashboardManager = Client.

								getDashboardManager();

						// The type is looked up by its fixed id; if it is not registered, the call
						// on the null type below throws and ends in the catch block's warning.
						PortletTypeInterface portletType = PortletTypeRegistry.getInstance().getPortletType("com.dynatrace.diagnostics.portlets.purepath.PurePath");
						
							

						try {
							PortletConfig<?> conf = portletType.createPortletConfig();

							FilterConfigInterface filterConfig = conf.getFilterConfig();
							PurePathFilterCriterion purePathFilterCriterion = filterConfig
									.getCriterion(PurePathFilterCriterion.class);
							// When the config has a PurePath filter criterion, it is narrowed to
							// the single (agent, tag) path; without one, the dashlet opens
							// unfiltered.
							if ( purePathFilterCriterion != null ) {
								PathIdentifier pi = new PathIdentifier(iAgentID, iTagID);
								purePathFilterCriterion
								.setSelectedPathIdentifiers(new PathIdentifier[] {
										pi
								});
								purePathFilterCriterion.setMode( PurePathFilterCriterion.PurePathFilterMode.selectedPaths );
							}
							
							
							
							// The dashlet is bound to the session found for the path rather than
							// to the dashboard's own data source.
							conf.setUseDashboardDataSource(false);
							conf.setDataSource(communicationManager.getSourceReference(), returnValue);
							
							// Open PurePath Portlet
							dashboardManager.addPortlet(conf, null, 0);
	
						} catch ( Exception e ) {
							// Any failure while building or adding the dashlet is only logged, so
							// the caller never sees an exception.
							Client.logWarning("The PurePath dashlet could not be opened: " + e);
						}


					}
				}, strSession, iAgentID, iTagID);
				
			}
		};
		
		communicationManager.connect(new ConnectEvent(ConnectEvent.ConnectEventTrigger.Background));
		
	}
	
	/** Opens a API Breakdown using PurePath ID. */
	public static void openApiBreakdown(String strIdentifier) {
		List<ServerCommunicationManager> comManagerList =
				CommunicationRegistry.getInstance().getServerCommunicationManagers();		
			
		if (comManagerList.size() < 1) {			
			return;			
		}	
		
		String strSession = null;
		String agentID = null;
		String tagID = null;
		
		// expected format, e.g.:
		// RS=bc8389e1-d219-45bd-9b12-69eaf544df56;PS=11126655;PT=5000;PA=6
		String[] arrIdentifier = strIdentifier.split(";");
		
		// Parses the same format as convertHttpResponseHeader, but any piece without a known key
		// is logged as a warning.
		for (String mItem : arrIdentifier) {
			if (mItem.startsWith("RS=")) {
				strSession = mItem.substring(3).trim();
			} else if (mItem.startsWith("PA=")) {
				agentID = mItem.substring(3).trim();
			} else if (mItem.startsWith("PT=")) {
				tagID = mItem.substring(3).trim();
			} else if (mItem.startsWith("PS=")) {
				// do not need path ID
			} else {
				Client.logWarning(LOG_PARTH_IDENTIFIER_FOR_PLUGIN_CONTAINED_UNKNOWN_ITEM + mItem);
			}
		}		
		
		final String sessionID = strSession;
		// A missing PA or PT becomes -1 rather than failing, so the server lookup still runs; a
		// value that is present but not numeric throws NumberFormatException to the caller before
		// any connect.
		final int iAgentID = (agentID == null) ? -1 : Integer.parseInt(agentID);
		final int iTagID = (tagID == null) ? -1 : Integer.parseInt(tagID);
				
			
		final ServerCommunicationManager serverCommunicationManager = comManagerList.get(0);

		InternalConnectionListener rat = new InternalConnectionListener(serverCommunicationManager) {
			
			@Override
			protected void notifyAbort() {
				// NOTHING TO DO
			}
			
			@Override
			protected void notifyConnected() {
				
				// A plain call listener is used here, and a missing session ends without any
				// message to the user.
				serverCommunicationManager.findMatchingSessionForPath(new DefaultCallListener<SessionReference>() {
					
					@Override
					public void handleReturnValue(SessionReference returnValue) {

						if ( returnValue == null ) {
							// no matching session found
							return;
						}

						ClientDashboardManagerInterface dashboardManager = Client.getDashboardManager();
						
						PortletTypeInterface portletType = PortletTypeRegistry.getInstance().getPortletType("com.dynatrace.diagnostics.portlets.api.Api");						
						// Without the API dashlet type registered, only a warning naming the type
						// id is logged.
						if (portletType == null) {
							Client.logWarning(LOG_API_BREAKDOWN_TYPE_NOT_AVAILABLE + "com.dynatrace.diagnostics.portlets.api.Api");
							return;
						}
						
						PortletInterface p = dashboardManager.addPortlet(portletType, serverCommunicationManager.getSourceReference(), returnValue);
						
						// Only the newly added dashlet is refreshed, and only when the dashboard
						// manager actually returned one.
						if (p != null) {
							dashboardManager.refreshActiveDashboardData(new RefreshEvent(), new PortletInterface[] {p});							
						}

					}
				}, sessionID, iAgentID, iTagID);
				
			}
		};
		
		serverCommunicationManager.connect(new ConnectEvent(ConnectEvent.ConnectEventTrigger.Background));
		
	}
}
