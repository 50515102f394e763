package com.dynatrace.diagnostics.browser.client;

import java.io.StringReader;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Holds all information for session recording and methods for interacting with the server rest interface for session recording.
 * 
 */
public class SessionRecorder {
	private static final Logger LOGGER = Logger.getLogger(SessionRecorder.class.getName());

	/**
	 * Domain object representing a system profile.
	 */
	public static class Profile {
		String id;
		Server server;

		public Profile(Server server, String id) {
			this.server = server;
			this.id = id;
		}

		@Override
		public String toString() {
			// This is the label shown for each profile in the profile combo, e.g. "srv1: Default".
			return server.id + ": " + id;
		}

		/**
		 * Both the server id and the profile id are compared ignoring case.
		 */
		@Override
		public boolean equals(Object obj) {
			if (obj instanceof Profile) {
				Profile otherProfile = (Profile) obj;
				return server.equals(otherProfile.server) && id.equalsIgnoreCase(otherProfile.id);
			}
			return false;
		}

		@Override
		public int hashCode() {
			return server.hashCode() * 31 + id.hashCode();
		}
	}

	/**
	 * Domain object representing a server.
	 */
	public static class Server {
		String id;
		List<Profile> profiles;

		public Server(String id) {
			this.id = id;
			profiles = new ArrayList<>();
		}

		@Override
		public String toString() {
			StringBuilder builder = new StringBuilder(id);
			for (Profile profile : profiles) {
				builder.append("\n + ");
				builder.append(profile.id);
			}
			return builder.toString();
		}

		/**
		 * Equality depends only on the id, ignoring case. The profile list is not compared.
		 */
		@Override
		public boolean equals(Object obj) {
			if (obj instanceof Server) {
				Server otherServer = (Server) obj;
				return id.equalsIgnoreCase(otherServer.id);
			}
			return false;
		}

		@Override
		public int hashCode() {
			return id.hashCode();
		}

	}

	/**
	 * Domain object representing a session in the session recorder module.
	 */
	public static class Session {
		Profile profile;
		String name;
		String description;
		List<String> agentSessions;

		public Session(Profile profile, String name, String description) {
			agentSessions = new ArrayList<>();
			this.profile = profile;
			this.name = name;
			this.description = description;
		}

		/**
		 * Only the profile is compared, so two sessions on the same profile are equal whatever
		 * their name or description. startRecording relies on this to find an existing entry.
		 */
		@Override
		public boolean equals(Object obj) {
			if (obj instanceof Session) {
				Session otherSession = (Session) obj;
				if (otherSession.profile.equals(profile)) {
					return true;
				}
			}
			return false;
		}

		@Override
		public int hashCode() {
			return super.hashCode();
		}

		@Override
		public String toString() {
			return "dynaTrace-session: " + name + " (" + profile + ")";
		}

	}

	// xml handling functions
	static class ResponseHandler extends DefaultHandler {
		private static final String ATTR_ID = "id";
		private static final String ELEMENT_SERVER = "server";
		private static final String ELEMENT_PROFILE = "systemprofile";
		List<Server> servers;
		Server currentServer;

		public ResponseHandler() {
			servers = new ArrayList<>();
		}

		@Override
		public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
			if (ELEMENT_SERVER.equalsIgnoreCase(qName)) {
				servers.add(new Server(attributes.getValue(ATTR_ID)));
			} else if (ELEMENT_PROFILE.equalsIgnoreCase(qName)) {
				currentServer.profiles.add(new Profile(currentServer, attributes.getValue(ATTR_ID)));
			}
		}

	}

	// sessions started by this client
	private static List<Session> recordingSessions = new ArrayList<>();

	/**
	 * Gets all servers and their profiles registered on the Collector that the client is connected.
	 * 
	 * @return a list of servers, or null if session recording is not possible or the server list could not be read
	 */
	public static List<Server> getServers() {
		// This stays null if recording is not possible or the server list fails to parse. If a
		// later profile request fails, the servers read so far are returned, and some of them may
		// have no profiles.
		List<Server> servers = null;
		if (isSessionRecordingPossible(true)) {
			ResponseHandler handler = new ResponseHandler();
			// get and parse servers
			String response = HttpRequestHandler.doRequest("/rest/management/servers", "", HttpRequestHandler.RequestType.GET);
			try {
				SAXParserFactory factory = SAXParserFactory.newInstance();
				// do not resolve external entities
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				SAXParser parser = factory.newSAXParser();
				parser.parse(new InputSource(new StringReader(response)), handler);
				servers = handler.servers;

				// get and parse profiles
				for (Server server : servers) {
					handler.currentServer = server;
					response = HttpRequestHandler.doRequest("/rest/management/profiles/" + server.id, "", HttpRequestHandler.RequestType.GET);
					parser.parse(new InputSource(new StringReader(response)), handler);
				}

			} catch (Exception e) {
				// something went wrong: show error message
				ClientComposite.handleException(e, true);
			}
		}
		return servers;
	}

	// start and stop the recording
	/**
	 * Starts a new session using the provided session domain object. Registers the provided agentSessionID in the session object.
	 * 
	 * @param session
	 *            information on the session recording (profile, name description)
	 * @param agentSessionID
	 *            to register in the session
	 */
	public static void startRecording(Session session, String agentSessionID) {
		if (isSessionRecordingPossible(true)) {
			String params = "server=" + session.profile.server.id;
			// An empty or null name or description is left out of the request.
			if (session.name != null && session.name.length() > 0) {
				params += "&sessionname=" + URLEncoder.encode(session.name, StandardCharsets.UTF_8);
			}
			if (session.description != null && session.description.length() > 0) {
				params += "&description=" + URLEncoder.encode(session.description, StandardCharsets.UTF_8);
			}
			HttpRequestHandler.doRequest("/rest/management/profiles/" + session.profile.id + "/startrecording", params, HttpRequestHandler.RequestType.POST);

			// add to list but not twice!
			int i = recordingSessions.indexOf(session);
			if (i >= 0) {
				LOGGER.info(session + " already registered.");
				session = recordingSessions.get(i);
			} else {
				recordingSessions.add(session);
			}
			session.agentSessions.add(agentSessionID);
		}
	}

	/**
	 * Stops the provided session.
	 * 
	 * @param session
	 *            to stop
	 */
	public static void stopRecording(Session session) {
		if (isSessionRecordingPossible(true)) {
			// Stopping only sends the request. The session stays in recordingSessions.
			HttpRequestHandler.doRequest("/rest/management/profiles/" + session.profile.id + "/stoprecording", "server=" + session.profile.server.id, HttpRequestHandler.RequestType.POST);
		}
	}

	/**
	 * Checks if session recording is possible, i.e. the dynatrace client is available, and optionally shows an error message when that is not the case.
	 * 
	 * @param displayErrorMessage
	 *            whether to show an error message if session recording is not possible
	 * @return true if session recording is possible
	 */
	public static boolean isSessionRecordingPossible(boolean displayErrorMessage) {
		// All REST calls in this class go through this check first, so without a client none of
		// them are sent.
		if (!HttpRequestHandler.isDtClientAvailable()) {
			if (displayErrorMessage) {
				ClientComposite.showErrorMessage(MessageConstants.MSG_SESSIONRECORDING_ERROR_TITLE, MessageConstants.MSG_SESSIONRECORDING_NO_CLIENT);
			}
			return false;
		}
		return true;
	}
}
