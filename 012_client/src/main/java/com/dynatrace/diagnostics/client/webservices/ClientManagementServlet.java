/*
 * Serves two kinds of HTTP request: a fixed cross-domain policy XML document, and requests ending
 * in OpenPurePath whose numbered parameters are parsed into three parallel lists of path, agent
 * and session IDs. openPurePath finds or creates a ServerCommunicationManager for the requested
 * server and port, registers a ConnectionEstablishmentListener that carries the lists, and starts
 * connecting; that listener opens the paths once the session is up. When the hand-off is made, the
 * client's main shell is brought to the front on the display thread. Any other URL gets a plain
 * success line.
 */
package com.dynatrace.diagnostics.client.webservices;

import com.dynatrace.diagnostics.client.Client;
import com.dynatrace.diagnostics.client.communication.CommunicationRegistry;
import com.dynatrace.diagnostics.client.communication.ServerCommunicationManager;
import com.dynatrace.diagnostics.client.domain.configuration.client.ClientConfigManager;
import com.dynatrace.diagnostics.client.domain.configuration.client.ServerConnectionConfig;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.swt.widgets.Shell;

public class ClientManagementServlet extends HttpServlet {

	private static final long serialVersionUID = 1L;

	public static final String CROSSDOMAIN_XML_PATH = "crossdomain.xml";

	/**
	 * Request path suffix describing that purepaths should be opened with this request.
	 */
	public static final String OPEN_PURE_PATH = "OpenPurePath";
	/**
	 * Parmaeter describing how many purepaths should be opened with this request.
	 */
	public static final String PURE_PATH_COUNT = "PurePathCount";
	/**
	 * The ip of the server the data for the purepaths should be loaded from.
	 * If this is not defined, localhost will be used.
	 */
	public static final String SERVER = "Server";
	/**
	 * The port of the server the data for the purepaths should be loaded from.
	 */
	public static final String SERVER_PORT = "ServerPort";
	
	/**
	 * The ID of the i'th PurePath that should be opened within this request.
	 */
	private static final String PUREPATHID = "PurePathID";
	private static final String AGENTID = "AgentID";
	private static final String SESSIONID = "SessionID";

	private static final String ALLOWED_REQUEST_SERVER = "localhost";
	
	private static final String COMMUNICATION_ERROR_MSG = "Could not find ServerCommunicationManager for the ServerConnectionConfig";

	/**
	 * The policy grants access only to the host named by ALLOWED_REQUEST_SERVER.
	 */
	private static final String CROSSDOMAIN_XML_CONTENT = "<?xml version=\"1.0\"?>\n" +
										"<!DOCTYPE cross-domain-policy SYSTEM \"http://www.macromedia.com/xml/dtds/cross-domain-policy.dtd\"> \n" +
										"<cross-domain-policy>\n" +
										"   <allow-access-from domain=\"" + ALLOWED_REQUEST_SERVER + "\" />\n" +
										"</cross-domain-policy>";

	private static Logger logger = Logger.getLogger(ClientManagementServlet.class.getName());

	@Override
	protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		handleRequest(req, resp);
	}

	@Override
	protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		handleRequest(req, resp);
	}

	protected void handleRequest(HttpServletRequest req, HttpServletResponse resp) throws IOException {
		// The suffix test is case-insensitive, so a URL ending in "CrossDomain.XML" also gets the
		// policy, while the OpenPurePath test below is case-sensitive.
		if (req.getRequestURL().toString().toLowerCase().endsWith(CROSSDOMAIN_XML_PATH)) {
			resp.setCharacterEncoding("utf-8");
			resp.setContentType("text/xml");
			// The content length comes from the UTF-8 byte count rather than the character count,
			// so the header matches the bytes written.
			byte[] content = CROSSDOMAIN_XML_CONTENT.getBytes("utf-8");
			resp.setContentLength(content.length);
			resp.getOutputStream().write(content);
		} else {
			if (req.getRequestURL().toString().endsWith(OPEN_PURE_PATH)) {
				resp.getWriter();
				
				String purepathCount = req.getParameter(PURE_PATH_COUNT);
				String server = req.getParameter(SERVER);
				String serverport = req.getParameter(SERVER_PORT);
				
				// A missing or empty Server parameter falls back to localhost; the port has no
				// default.
				if(server == null || server.length() == 0){
					server = ALLOWED_REQUEST_SERVER;
				}
				
				// Without a count or port the request ends with an empty body and the default
				// status; no error is reported to the caller.
				if (purepathCount == null || serverport == null) {
					return;
				}

				int count;
				int port;
				try {
					count = Integer.parseInt(purepathCount);
					port = Integer.parseInt(serverport);
				} catch(NumberFormatException nfe) {
					return;
				}
				
				// The three lists stay parallel: the entry at index k in each belongs to the same
				// accepted PurePath, and ConnectionEstablishmentListener reads them by shared
				// index.
				ArrayList<Integer> PurePathIDs = new ArrayList<Integer>();
				ArrayList<Integer> AgentIDs = new ArrayList<Integer>();
				ArrayList<String> SessionIDs = new ArrayList<String>();

				// Parameters are numbered from 1 to count, so count=2 reads PurePathID1, AgentID1,
				// SessionID1, then PurePathID2, AgentID2, SessionID2. A count of zero or less
				// reads nothing and leaves the lists empty.
				for(int i = 1; i <= count; i++) {
					String purepathIdParam = req.getParameter(PUREPATHID + i);
					String agentIdParam = req.getParameter(AGENTID + i);
					String sessionIdParam = req.getParameter(SESSIONID + i);

					// An incomplete triple is skipped while the remaining indexes are still
					// processed, so the lists can end up shorter than count.
					if(purepathIdParam == null || agentIdParam == null || sessionIdParam == null) {
						continue;
					}

					int agentId;
					int purepathId;
					try {
						// Long.decode accepts decimal, hex with a 0x or # prefix, and octal with a
						// leading 0, so "0x1F" gives 31; intValue keeps only the low 32 bits of
						// larger values. A value that fails to parse skips only this index.
						agentId = Long.decode(agentIdParam).intValue();
						purepathId = Long.decode(purepathIdParam).intValue();
					}catch(NumberFormatException nfe) {
						continue;
					}

					PurePathIDs.add(purepathId);
					AgentIDs.add(agentId);
					SessionIDs.add(sessionIdParam);
				}

				// syncExec blocks the request thread until the shell has been raised; an exception
				// while raising it is printed and not passed on.
				if(openPurePath(PurePathIDs, SessionIDs, AgentIDs, server, port)) {
					
					Client.getDisplay().syncExec(new Runnable() { 
						@Override
						public void run() {
							try {
								Shell shell = Client.getShell();
								shell.setVisible(true);
								shell.setMinimized(false);
								shell.forceActive();
								shell.forceFocus();
							} catch(Exception e) {
								e.printStackTrace();
							}
						}
					});
				}
			} else {
				PrintWriter writer = resp.getWriter();
				writer.println("PurePath Service Request successful");
			}
		}
	}
	
	/**
	 * Returns true once connecting has been started, not once the paths are open; returns false
	 * for an empty ID list, a missing registry, or when no manager can be found or created.
	 */
	private boolean openPurePath(final ArrayList<Integer> purepathIDs, final ArrayList<String> sessionIDs, final ArrayList<Integer> agentIDs, String server, int port) {
		if(purepathIDs.size() == 0) {
			return false;
		}
		
		CommunicationRegistry communicationRegistry = CommunicationRegistry.getInstance();
		if(communicationRegistry == null) {
			return false;
		}

		// An existing manager for the same address and port is reused before a new connection is
		// built.
		ServerCommunicationManager communicationManager = communicationRegistry.getCommunicationManager(server, port);
		if(communicationManager == null) {
			communicationManager = createServerConnection(server, port);
		} 
		
		if(communicationManager == null) {
			logger.severe(COMMUNICATION_ERROR_MSG);
			return false;
		}
		
		// The listener is added before connect is called, so outcomes raised by connect reach it;
		// the listener detaches itself after any final outcome.
		communicationManager.addSessionEstablishmentListener(new ConnectionEstablishmentListener(communicationManager, purepathIDs, sessionIDs, agentIDs));
		
		communicationManager.connect();
		return true;
	}

	/**
	 * Builds a connection config with an empty user ID and password and no remembered password,
	 * checks the registry once more, and creates a manager only when none exists. Adding the new
	 * manager to the registry and storing the client configuration are queued onto the display
	 * thread, while the manager is returned straight away.
	 */
	private ServerCommunicationManager createServerConnection(String server, int port) { 
		ServerConnectionConfig connectionConfig = new ServerConnectionConfig();
		connectionConfig.setServerAddress(server);
		connectionConfig.setServerPort(port);
		connectionConfig.setPassword("");
		connectionConfig.setUserId("");
		connectionConfig.setRememberPassword(false);

		ServerCommunicationManager communicationManager = null;
		final CommunicationRegistry communicationRegistry = CommunicationRegistry.getInstance();
		communicationManager = communicationRegistry.getCommunicationManager(connectionConfig.getServerAddress(), connectionConfig.getServerPort());

		if (communicationManager == null) {
			communicationManager = communicationRegistry.createServerCommunicationManager(connectionConfig);
			communicationManager.getServerReference();
			final ServerCommunicationManager runnableCommunicationManger = communicationManager;
			Client.runInDisplayThread(new Runnable() { 
				@Override
				public void run() {
					communicationRegistry.addServerCommunicationManager(runnableCommunicationManger);
					ClientConfigManager.getInstance().storeCurrentConfiguration();
				}
			}, false);
		}
		return communicationManager;
	}
}
