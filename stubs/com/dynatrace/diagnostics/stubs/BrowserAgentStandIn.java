/*
 * A stand-in for the browser agent (the add-on inside a browser, not part of this build). It
 * speaks the agent's side of the protocol that browser.server.AgentConnection reads, over TCP on
 * loopback: CONNECT, PAGE_NAV, INSTRUMENT (sends a script, receives it instrumented), EVENTS and
 * LOGOFF. Numbers are big-endian, strings are an int byte length and UTF-16LE bytes (ASCII where
 * the protocol says so). The events it sends are made from its input: the page navigates, the
 * script is loaded over the network, parsed and run, and every function the server instrumented
 * is entered and left once, with the ids the server wrote into the instrumented code.
 *
 * Arguments: [--host H] [--port P] [--name N] [--page URL] [--ie] [--disconnect] [--malformed] SCRIPT.js
 * --ie connects as the Internet Explorer agent type (else Firefox); --disconnect closes the
 * connection after the events, without LOGOFF; --malformed sends an unknown request after the
 * events. The instrumented script goes to standard output. The log folder the stand-in reports
 * is its own, browser-agent-stand-in under the temporary folder.
 */
package com.dynatrace.diagnostics.stubs;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BrowserAgentStandIn {

	private static final int REQUEST_CONNECT = 41;
	private static final int REQUEST_INSTRUMENT = 43;
	private static final int REQUEST_LOGOFF = 44;
	private static final int REQUEST_EVENTS = 45;
	private static final int REQUEST_PAGE_NAV = 47;
	private static final int UNKNOWN_REQUEST = 99;
	private static final int RESPONSE_OK = 143;

	private static final int EVENT_PROTOCOL_VERSION = 6;
	private static final int EVENT_BEFORE_NAVIGATE = 10;
	private static final int EVENT_NAVIGATE_COMPLETE = 11;
	private static final int EVENT_DOCUMENT_COMPLETE = 13;
	private static final int EVENT_PARSE_ENTER = 22;
	private static final int EVENT_PARSE_EXIT = 23;
	private static final int EVENT_SCRIPT_ENTER = 24;
	private static final int EVENT_SCRIPT_EXIT = 26;
	private static final int EVENT_FUNCTION_ENTER = 27;
	private static final int EVENT_FUNCTION_EXIT = 29;
	private static final int EVENT_JS_INIT = 37;
	private static final int EVENT_JS_SHUTDOWN = 39;
	private static final int EVENT_NETWORK_START = 50;
	private static final int EVENT_NETWORK_DNS = 51;
	private static final int EVENT_NETWORK_CONNECT = 52;
	private static final int EVENT_NETWORK_REQUEST = 53;
	private static final int EVENT_NETWORK_RESPONSE = 54;
	private static final int EVENT_NETWORK_TERMINATE = 55;
	private static final int EVENT_METRICS = 60;

	/** Internet Explorer and Firefox in the agent's numbering (Undefined, InternetExplorer, Firefox) */
	private static final int AGENT_TYPE_IE = 1, AGENT_TYPE_FIREFOX = 2;
	/** ticks per second of the time stamps sent */
	private static final long TICK_FREQUENCY = 1000000;
	private static final int THREAD = 1;
	private static final int BROWSER = 1;
	private static final int ENGINE = 1;

	/** the id the instrumented code passes to the enter marker: its last number */
	private static final Pattern ENTER = Pattern.compile("_dt_methodEnter\\((?:[^;]*, )?(\\d+)\\);");

	private final String host;
	private final int port;
	private final String name;
	private int agentType = AGENT_TYPE_FIREFOX;

	private long ticks;
	private int numEvents;

	public BrowserAgentStandIn(String host, int port, String name) {
		this.host = host;
		this.port = port;
		this.name = name;
	}

	public static void main(String[] args) throws Exception {
		String host = "127.0.0.1";
		int port = 9988;
		String name = "stand-in agent";
		String page = "http://localhost/index.html";
		boolean ie = false;
		boolean disconnect = false;
		boolean malformed = false;
		String script = null;
		for (int i = 0; i < args.length; i++) {
			if (args[i].equals("--host")) {
				host = args[++i];
			} else if (args[i].equals("--port")) {
				port = Integer.parseInt(args[++i]);
			} else if (args[i].equals("--name")) {
				name = args[++i];
			} else if (args[i].equals("--page")) {
				page = args[++i];
			} else if (args[i].equals("--ie")) {
				ie = true;
			} else if (args[i].equals("--disconnect")) {
				disconnect = true;
			} else if (args[i].equals("--malformed")) {
				malformed = true;
			} else {
				script = args[i];
			}
		}
		if (script == null) {
			System.err.println("usage: BrowserAgentStandIn [--host H] [--port P] [--name N] [--page URL] [--ie] [--disconnect] [--malformed] SCRIPT.js");
			System.exit(2);
		}
		File file = new File(script);
		String code = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
		String scriptUrl = page.substring(0, page.lastIndexOf('/') + 1) + file.getName();
		BrowserAgentStandIn agent = new BrowserAgentStandIn(host, port, name);
		if (ie) {
			agent.agentType = AGENT_TYPE_IE;
		}
		String instrumented = agent.run(page, scriptUrl, code, disconnect, malformed);
		System.out.println(instrumented == null ? "/* the server did not instrument the script */" : instrumented);
	}

	/**
	 * Records one page that loads and runs the script.
	 * 
	 * @return the script as the server instrumented it, or null when the server refused
	 */
	public String run(String page, String scriptUrl, String code, boolean disconnect, boolean malformed) throws IOException {
		Socket socket = new Socket(host, port);
		try {
			DataOutputStream out = new DataOutputStream(socket.getOutputStream());
			DataInputStream in = new DataInputStream(socket.getInputStream());
			ticks = System.nanoTime() / 1000;

			connect(out, in);

			out.writeInt(REQUEST_PAGE_NAV);
			writeUTF16(out, page);
			out.flush();

			out.writeInt(REQUEST_INSTRUMENT);
			out.writeInt(0);
			writeUTF16(out, scriptUrl);
			writeUTF16(out, code);
			out.flush();
			String instrumented = null;
			if (in.readInt() == RESPONSE_OK) {
				byte[] bytes = new byte[in.readInt()];
				in.readFully(bytes);
				instrumented = new String(bytes, StandardCharsets.UTF_16LE);
			}

			byte[] events = pageEvents(page, scriptUrl, code, instrumented);
			sendEvents(out, REQUEST_EVENTS, events);
			if (malformed) {
				out.writeInt(UNKNOWN_REQUEST);
				out.flush();
			} else if (!disconnect) {
				sendEvents(out, REQUEST_LOGOFF, new byte[0]);
			}
			return instrumented;
		} finally {
			socket.close();
		}
	}

	private void connect(DataOutputStream out, DataInputStream in) throws IOException {
		out.writeInt(REQUEST_CONNECT);
		out.writeInt(agentType);
		File logDir = new File(System.getProperty("java.io.tmpdir"), "browser-agent-stand-in");
		logDir.mkdirs();
		writeUTF16(out, logDir.getAbsolutePath());
		writeAscii(out, name);
		out.writeInt((int) ProcessHandle.current().pid());
		out.writeLong(ticks);
		out.writeLong(TICK_FREQUENCY);
		writeAscii(out, System.getProperty("os.name"));
		writeAscii(out, System.getProperty("os.version"));
		writeAscii(out, System.getProperty("os.arch"));
		for (int part : new int[] { 1, 0, 0, 0 }) {
			out.writeInt(part);
		}
		out.flush();

		if (in.readInt() != RESPONSE_OK) {
			throw new IOException("Server refused the connection");
		}
		// agent settings: 14 switches, the URLs not to instrument (UTF-16LE), the MIME types to
		// capture (ASCII), 4 more switches
		for (int i = 0; i < 14; i++) {
			in.readBoolean();
		}
		for (int list = 0; list < 2; list++) {
			int n = in.readInt();
			for (int i = 0; i < n; i++) {
				in.readFully(new byte[in.readInt()]);
			}
		}
		for (int i = 0; i < 4; i++) {
			in.readBoolean();
		}
		in.readInt(); // client window
		in.readBoolean(); // clear cache
		if (in.readBoolean()) {
			in.readFully(new byte[in.readInt()]); // url to open
		}
	}

	private void sendEvents(DataOutputStream out, int request, byte[] events) throws IOException {
		out.writeInt(request);
		out.writeLong(ticks);
		out.writeLong(0); // cpu time
		out.writeInt(1); // pages
		out.writeInt(request == REQUEST_EVENTS ? numEvents : 0);
		out.writeInt(events.length);
		out.write(events);
		out.flush();
	}

	private long tick() {
		ticks += 100;
		return ticks;
	}

	private byte[] pageEvents(String page, String scriptUrl, String code, String instrumented) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream ev = new DataOutputStream(bytes);
		ev.writeInt(EVENT_PROTOCOL_VERSION);

		event(ev, EVENT_BEFORE_NAVIGATE);
		ev.writeLong(tick());
		ev.writeLong(0);
		ev.writeInt(THREAD);
		ev.writeInt(BROWSER);
		writeUTF16(ev, page);

		event(ev, EVENT_NETWORK_START);
		ev.writeInt(THREAD);
		ev.writeLong(tick());
		ev.writeInt(1);
		writeUTF16(ev, scriptUrl);
		for (int kind : new int[] { EVENT_NETWORK_DNS, EVENT_NETWORK_CONNECT, EVENT_NETWORK_REQUEST, EVENT_NETWORK_RESPONSE }) {
			event(ev, kind);
			ev.writeLong(tick());
			ev.writeInt(1);
		}
		byte[] content = code.getBytes(StandardCharsets.UTF_8);
		event(ev, EVENT_NETWORK_TERMINATE);
		ev.writeLong(tick());
		ev.writeInt(1);
		ev.writeInt(content.length);
		ev.write(content);
		writeUTF16(ev, "GET " + scriptUrl + " HTTP/1.1\r\nHost: localhost\r\n");
		writeUTF16(ev, "HTTP/1.1 200 OK\r\nContent-Type: application/javascript\r\nContent-Length: " + content.length + "\r\n");
		ev.write(0); // not from cache
		writeUTF16(ev, "");

		event(ev, EVENT_NAVIGATE_COMPLETE);
		ev.writeLong(tick());
		ev.writeInt(BROWSER);
		writeUTF16(ev, page);

		event(ev, EVENT_JS_INIT);
		ev.writeInt(THREAD);
		ev.writeLong(tick());
		ev.writeInt(ENGINE);

		scriptEvent(ev, EVENT_PARSE_ENTER);
		scriptEvent(ev, EVENT_PARSE_EXIT);
		scriptEvent(ev, EVENT_SCRIPT_ENTER);
		List<Integer> ids = new ArrayList<Integer>();
		if (instrumented != null) {
			Matcher m = ENTER.matcher(instrumented);
			while (m.find()) {
				ids.add(Integer.valueOf(m.group(1)));
			}
		}
		// the first marker is the script's own, the others are its functions
		if (!ids.isEmpty()) {
			functionEvent(ev, EVENT_FUNCTION_ENTER, ids.get(0));
			for (int id : ids.subList(1, ids.size())) {
				functionEvent(ev, EVENT_FUNCTION_ENTER, id);
				functionEvent(ev, EVENT_FUNCTION_EXIT, id);
			}
			functionEvent(ev, EVENT_FUNCTION_EXIT, ids.get(0));
		}
		scriptEvent(ev, EVENT_SCRIPT_EXIT);

		event(ev, EVENT_DOCUMENT_COMPLETE);
		ev.writeLong(tick());
		ev.writeInt(BROWSER);

		event(ev, EVENT_METRICS);
		ev.writeLong(tick());
		ev.writeLong(1000);
		ev.writeLong(2000);
		ev.writeLong(Runtime.getRuntime().totalMemory());
		ev.writeLong(Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory());

		event(ev, EVENT_JS_SHUTDOWN);
		ev.writeLong(tick());
		ev.writeInt(ENGINE);
		return bytes.toByteArray();
	}

	private void event(DataOutputStream ev, int kind) throws IOException {
		ev.writeInt(kind);
		numEvents++;
	}

	private void scriptEvent(DataOutputStream ev, int kind) throws IOException {
		event(ev, kind);
		ev.writeLong(tick());
		ev.writeLong(0);
		ev.writeInt(THREAD);
		ev.writeInt(ENGINE);
	}

	private void functionEvent(DataOutputStream ev, int kind, int id) throws IOException {
		event(ev, kind);
		ev.writeLong(tick());
		ev.writeInt(THREAD);
		ev.writeInt(id);
	}

	private static void writeUTF16(DataOutputStream out, String s) throws IOException {
		byte[] bytes = s.getBytes(StandardCharsets.UTF_16LE);
		out.writeInt(bytes.length);
		out.write(bytes);
	}

	private static void writeAscii(DataOutputStream out, String s) throws IOException {
		byte[] bytes = s.getBytes(StandardCharsets.US_ASCII);
		out.writeInt(bytes.length);
		out.write(bytes);
	}
}
