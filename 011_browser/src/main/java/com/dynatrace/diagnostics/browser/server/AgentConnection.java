/*
 * Serves one connected browser agent over its socket: run reads an int request code and calls the
 * matching handler, which reads that request's fields and usually writes an int response and
 * flushes. The connect request fills the shared sessionInfo and replies with agent configuration
 * and an optional launch configuration. Instrument requests pass script text through file
 * overrides and the instrumentor and return it as UTF-16LE bytes. Event and logoff payloads are
 * appended to eventBuffer, which load turns into a Session. When run ends, it releases hasFinished
 * so that logoff() can wait for it.
 */
package com.dynatrace.diagnostics.browser.server;

import com.dynatrace.diagnostics.browser.client.LaunchConfigurationEntry;
import com.dynatrace.diagnostics.browser.client.Version;
import com.dynatrace.diagnostics.browser.server.instrumentation.InstrumentorInterface;
import com.dynatrace.diagnostics.browser.server.instrumentation.rules.NativeInstrumentationRule;
import com.dynatrace.diagnostics.browser.server.instrumentation.rules.NativeInstrumentationRuleset;
import com.dynatrace.diagnostics.browser.server.metadata.SessionMetadata;
import com.dynatrace.diagnostics.browser.server.model.AbstractSessionFactory;
import com.dynatrace.diagnostics.browser.server.model.EventProcessor;
import com.dynatrace.diagnostics.browser.server.model.NetworkRequest;
import com.dynatrace.diagnostics.browser.server.model.Session;
import com.dynatrace.diagnostics.browser.server.model.SessionDescription;
import com.dynatrace.diagnostics.browser.server.model.SessionInfo;
import com.dynatrace.diagnostics.browser.util.BinaryUtil;
import com.dynatrace.diagnostics.browser.util.ByteBuffer;
import com.dynatrace.diagnostics.browser.util.ConfigUtil;
import com.dynatrace.diagnostics.browser.util.FileUtil;
import com.dynatrace.diagnostics.browser.util.MemoryUtils;
import com.dynatrace.diagnostics.javascript.PrettyPrinterVerifier;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.management.ManagementFactory;
import java.net.Socket;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Takes care of the protocol between browser agent and server
 */
public final class AgentConnection extends AbstractSessionFactory implements Runnable
{

	/**
	 * The logger is named after Server, so this class's messages go to the Server logger.
	 */
	private static final Logger log = Logger.getLogger(Server.class.getName());

	// commands
	private static final int REQUEST_CONNECT = 41;
	private static final int REQUEST_PING = 42;
	private static final int REQUEST_INSTRUMENT = 43;
	private static final int REQUEST_LOGOFF = 44;
	private static final int REQUEST_EVENTS = 45;
	private static final int REQUEST_INSTRUMENT_NATIVE = 46;
	private static final int REQUEST_PAGE_NAV = 47;

	/**
	 * Automation codes arrive through the same readInt in run as agent requests.
	 */
	private static final int AUTOMATION_FORCE_CLOSE_SESSIONS = 200;
	private static final int AUTOMATION_DELETE_ALL_SESSIONS = 201;
	private static final int AUTOMATION_CHANGE_ACTIVE_SESSION_NAME = 202;
	private static final int AUTOMATION_CLOSE_AJAX_EDITION = 203;

	// responses
	private static final int RESPONSE_OK = 143;
	private static final int RESPONSE_FAIL = 144;

	private final Server server;
	private final ServerConfiguration config;
	private final DataInputStream in;
	private final DataOutputStream out;
	private final InstrumentorInterface instrumentor;
	/**
	 * Holds navigated URLs in arrival order; getName uses the last one.
	 */
	private final List<String> pages;
	/**
	 * Holds the raw event payloads from events and logoff requests, concatenated; load reads them
	 * back.
	 */
	private final ByteBuffer eventBuffer;

	/**
	 * Starts with zero permits and is released once, in run's finally block, so acquiring it
	 * blocks until run has exited.
	 */
	private final Semaphore hasFinished = new Semaphore(0);

	/**
	 * Used by handleEvents to read the current heap usage as a fraction.
	 */
	private final MemoryUtils memoryUtils;

	public AgentConnection(final Server server, final ServerConfiguration config, final Socket socket,
			final InstrumentorInterface instrumentor)
	{
		super(new SessionInfo());

		this.server = server;
		this.config = config;
		this.instrumentor = instrumentor;

		// the installed version, as the client's update check reads it
		final Version installed = new Version(com.dynatrace.diagnostics.util.compatible.Version.getBrowserDiagnosticsVersion());
		// Rebuilds the installed version from its major, minor and revision, plus the separate
		// build number.
		this.sessionInfo.setVersionAE(new Version(installed.getMajor(), installed.getMinor(), installed.getRevision(),
				com.dynatrace.diagnostics.util.compatible.Version.getBuildNumber()));
		// The creation time becomes the session start used by getStart and getDuration.
		this.sessionInfo.setDate(System.currentTimeMillis());

		try
		{
			this.in = new DataInputStream(socket.getInputStream());
		}
		catch (final IOException e)
		{
			log.log(Level.WARNING, "Could not open input stream for connected agent", e);
			// A stream failure is rethrown unchecked, so a constructed connection always has both
			// in and out set.
			throw new RuntimeException(e);
		}

		try
		{
			this.out = new DataOutputStream(socket.getOutputStream());
		}
		catch (final IOException e)
		{
			log.log(Level.WARNING, "Could not open output stream for connected agent", e);
			throw new RuntimeException(e);
		}

		this.pages = new ArrayList<String>();
		this.eventBuffer = new ByteBuffer();

		this.memoryUtils = new MemoryUtils(ManagementFactory.getMemoryMXBean());
	}

	public long getStart()
	{
		return this.sessionInfo.getDate();
	}

	public long getDuration()
	{
		// For example, a start of 1000 ms and a current time of 4500 ms give 3500.
		return System.currentTimeMillis() - getStart();
	}

	public ByteBuffer getEvents()
	{
		return this.eventBuffer;
	}

	public SessionMetadata getMetadata()
	{
		return this.instrumentor.getMetadata();
	}

	public String getAgentName()
	{
		return this.sessionInfo.getAgentName();
	}

	public int getPid()
	{
		return this.sessionInfo.getPid();
	}

	public long getCpuTime()
	{
		return this.sessionInfo.getCpuTime();
	}

	public int getNumPages()
	{
		return this.sessionInfo.getNumPages();
	}

	public List<String> getPages()
	{
		// Returns the live list that handlePageNav appends to, not a copy.
		return pages;
	}

	public int getNumEvents()
	{
		return this.sessionInfo.getNumEvents();
	}

	@Override
	public SessionInfo getSessionInfo()
	{
		return this.sessionInfo;
	}

	@Override
	public Session load()
	{
		// Replays the buffered event bytes into a Session using the instrumentor's metadata; an
		// IOException is wrapped as unchecked.
		final InputStream eventsData = this.eventBuffer.getInputStream();
		try
		{
			return EventProcessor.load(this.sessionInfo, eventsData, this.instrumentor.getMetadata());
		}
		catch (final IOException e)
		{
			throw new RuntimeException(e);
		}
	}

	public void run()
	{
		try
		{
			while (true)
			{
				// Only the code is read here; each handler must consume exactly its request's
				// remaining fields, or the next code is read from the wrong position.
				int request = this.in.readInt();
				switch (request)
				{
					case REQUEST_CONNECT:
						handleConnect();
						// The agent is registered with the server only after the connect reply has
						// been flushed.
						this.server.addAgent(this);
						break;
						
					case REQUEST_PING:
						handlePing();
						break;
						
					case REQUEST_INSTRUMENT:
						handleInstrument();
						break;
						
					case REQUEST_LOGOFF:
						handleLogoff();
						// A logoff request leaves the loop without handleConnectionLost; the
						// finally block still releases hasFinished.
						return;
						
					case REQUEST_EVENTS:
						handleEvents();
						break;
						
					case REQUEST_INSTRUMENT_NATIVE:
						handleInstrumentNative();
						break;
						
					case REQUEST_PAGE_NAV:
						handlePageNav();
						break;

					case AUTOMATION_FORCE_CLOSE_SESSIONS:
						handleForceSessionClose();
						break;

					case AUTOMATION_DELETE_ALL_SESSIONS:
						handleDeleteAllSessions();
						break;
						
					case AUTOMATION_CHANGE_ACTIVE_SESSION_NAME:
						handleChangeActiveSessionName();
						break;
						
					case AUTOMATION_CLOSE_AJAX_EDITION:
						handleCloseAjaxEdition();
						break;
						
					default:
						// An unknown code throws, and the catch below treats it as a lost
						// connection.
						throw new RuntimeException(String.valueOf(request));
				}
			}
		}
		catch (final Throwable e)
		{
			// Socket errors are logged as a plain disconnect; any other Throwable is logged with
			// its stack trace.
			if (e instanceof SocketException)
			{
				log.log(Level.INFO, "Agent disconnected.");
			}
			else
			{
				log.log(Level.WARNING, "Connection to browser agent lost", e);
			}

			// Every exit other than a logoff request ends here, including the deliberate throws
			// from the automation handlers.
			this.server.handleConnectionLost(this);
		}
		finally
		{
			this.hasFinished.release();
		}
	}

	/**
	 * Reports every other agent to the server as lost, then throws so that this connection also
	 * ends through run's catch block.
	 */
	private void handleForceSessionClose() throws Exception
	{
		for (final AgentConnection agent : this.server.getAgents())
		{
			if (agent != this)
			{
				this.server.handleConnectionLost(agent);
			}
		}

		throw new RuntimeException("Forced all sessions to close");
	}

	/**
	 * Deletes every stored session description and passes null to addSession, then throws to end
	 * this connection.
	 */
	private void handleDeleteAllSessions() throws Exception
	{
		for (final SessionDescription sessionDesc : this.server.getSessionManager().getSessions())
		{
			sessionDesc.delete();
		}

		this.server.getSessionManager().addSession((SessionDescription) null);

		throw new RuntimeException("Cleared all sessions");
	}

	/**
	 * A non-empty name is set on every agent, this one included; a null or empty name changes
	 * nothing, but null is still passed to addSession and the connection still ends.
	 */
	private void handleChangeActiveSessionName() throws Exception
	{
		String newSessionName = readAsci();

		if (newSessionName != null && newSessionName.length() > 0)
		{
			for (final AgentConnection agent : this.server.getAgents())
			{
				agent.getSessionInfo().setAgentName(newSessionName);
			}
		}

		this.server.getSessionManager().addSession((SessionDescription) null);

		throw new RuntimeException("Changed active session name to " + newSessionName);
	}

	/**
	 * Runs the server's close callback if it has one; unlike the other automation handlers, this
	 * one keeps the read loop going.
	 */
	private void handleCloseAjaxEdition()
	{
		final Runnable closeClient = this.server.getCloseClient();
		if (closeClient == null)
		{
			log.warning("No client runs that could be closed via automation interface");
			return;
		}
		closeClient.run();
	}

	/**
	 * Closing both streams makes run's pending read fail, so run exits; the acquire then waits
	 * until run's finally block has released its permit.
	 */
	public void logoff()
	{
		try
		{
			this.in.close();
			this.out.close();

			this.hasFinished.acquire();
		}
		catch (final Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Four big-endian ints, read in the order major, minor, revision, build.
	 */
	private Version readVersion() throws IOException
	{
		final int major = this.in.readInt();
		final int minor = this.in.readInt();
		final int revision = this.in.readInt();
		final int build = this.in.readInt();
		return new Version(major, minor, revision, build);
	}

	private void handleConnect() throws IOException
	{
		// The int is an index into AgentType's constants, so their declaration order is part of
		// the protocol; an out-of-range index throws, and run treats that as a lost connection.
		this.sessionInfo.setAgentType(SessionInfo.AgentType.values()[this.in.readInt()]);
		// The fields are read in a fixed order: type, log directory, name, pid, start ticks, tick
		// frequency, OS, OS version, architecture, browser version.
		final String logDirectory = readUTF16();
		this.server.setAgentLogDir(logDirectory);
		this.sessionInfo.setAgentName(readAsci());
		this.sessionInfo.setPid(this.in.readInt());
		this.sessionInfo.setStartTicks(this.in.readLong());
		this.sessionInfo.setTickFrequency(this.in.readLong());
		this.sessionInfo.setOperatingSystem(readAsci());
		this.sessionInfo.setOperatingSystemVersion(readAsci());
		this.sessionInfo.setArchitecture(readAsci());
		this.sessionInfo.setVersionBrowser(readVersion());

		// Reply order: OK, the serialized agent config, the client window handle, then the launch
		// config section.
		this.out.writeInt(RESPONSE_OK);

		this.config.getAgentConfig().serialize(this.out);

		this.out.writeInt(this.server.getClientWindowHandle());

		// write start config if present
		LaunchConfigurationEntry nextLaunchConfig = this.server.getNextStartConfig();
		// Two booleans, clear-cache and URL-present; the URL length and bytes follow only when the
		// second is true.
		if (nextLaunchConfig == null)
		{
			// no start config -> just write that no reset is to be done, and no
			// url present
			this.out.writeBoolean(false);
			this.out.writeBoolean(false);
		}
		else
		{
			// start config -> write
			this.out.writeBoolean(nextLaunchConfig.isClearCache());
			this.out.writeBoolean(true);
			// The length sent is in bytes, so a 3-character URL sends 6.
			byte[] bytes = nextLaunchConfig.getUrl().getBytes("UTF-16LE");
			this.out.writeInt(bytes.length);
			this.out.write(bytes);
		}

		this.out.flush();
	}

	private void handlePing() throws IOException
	{
		this.out.writeInt(RESPONSE_OK);
		this.out.flush();
	}

	private void handleInstrument() throws IOException
	{
		this.in.readInt(); // unused value
		final String url = readUTF16();
		final String code = readUTF16();

		handleInstrumentGeneric(url, code);
	}

	/**
	 * Any Throwable from instrument is logged and the code is saved under javascript/errors; bytes
	 * then stays null, so the agent gets a FAIL reply instead of no reply.
	 */
	private void handleInstrumentGeneric(final String url, final String code) throws IOException
	{
		byte[] bytes = null;

		try
		{
			bytes = instrument(url, code);
		}
		catch (final Exception e)
		{
			logError(e, url, code);
		}
		// also catch errors such as StackOverflowError
		catch (final Throwable e)
		{
			logError(e, url, code);
		}

		if (bytes == null)
		{
			this.out.writeInt(RESPONSE_FAIL);
			this.out.flush();
		}
		else
		{
			this.out.writeInt(RESPONSE_OK);
			// A success reply is the OK code, the byte count, and then the UTF-16LE script bytes.
			this.out.writeInt(bytes.length);
			this.out.write(bytes);
			this.out.flush();
		}
	}

	private void handleInstrumentNative() throws IOException
	{
		final String module = readAsci();
		String guidFull = readAsci();

		String guid = null;
		// Only a non-empty prefix before the first '-' is kept: "abc-def" gives "abc", while "abc"
		// or "-abc" leave guid null.
		if (guidFull.length() > 0 && guidFull.indexOf('-') > 0)
		{
			guid = guidFull.substring(0, guidFull.indexOf('-'));
		}

		NativeInstrumentationRuleset nativeInstrumentationRuleset = NativeInstrumentationRuleset.getNativeInstrumentationRuleset(
				module, guid);

		// Without rules, only FAIL is sent; otherwise OK and the rule count are followed by each
		// rule's fields.
		if (nativeInstrumentationRuleset.getRules().size() > 0)
		{
			this.out.writeInt(RESPONSE_OK);
			this.out.writeInt(nativeInstrumentationRuleset.getRules().size());

			for (final NativeInstrumentationRule rule : nativeInstrumentationRuleset.getRules())
			{
				writeAscii(rule.getName());
				this.out.writeInt(rule.getBinarySignatures().size());

				for (final String signature : rule.getBinarySignatures())
				{
					writeAscii(signature);
				}
				this.out.writeLong(rule.getOffsetInModule());
				this.out.writeInt(rule.getCapture());
				// Flushing after every rule is needed because the agent answers each rule with a
				// long method id before the next rule is sent.
				this.out.flush();

				long methodId = this.in.readLong();
				// A method id of zero means the rule is not registered in the metadata.
				if (methodId == 0l)
				{
					continue;
				}

				// register native transformation only when we got a method id
				// back
				getMetadata().registerNativeTransformation(methodId, rule);
			}
		}
		else
		{
			this.out.writeInt(RESPONSE_FAIL);
			this.out.flush();
		}
	}

	/**
	 * A null URL (length -1) is ignored; this request gets no response.
	 */
	private void handlePageNav() throws IOException
	{
		String url = readUTF16();
		if (url != null)
		{
			this.pages.add(url);
			this.server.handlePageNavigation(this, url);
		}
	}

	/**
	 * Holds MD5 hex names of override scripts in javascript/modified under the config directory;
	 * the set is static, so it is shared by every connection, and it is synchronized. It is filled
	 * by the static initializer and by each later call to updateModifiedSources.
	 */
	private static Set<String> modifiedSources = Collections.synchronizedSet(new HashSet<String>());
	public static void updateModifiedSources() {
		try {
			modifiedSources.clear();
			File dir = new File(ConfigUtil.getConfigDirectory(), "javascript/modified");
			if (dir.exists()) {
				File[] files = dir.listFiles();
				if (files != null) {
					for (File file : files) {
						String name = file.getName();
						// Only names made of 32 lowercase hex digits plus ".js" qualify; the key
						// is those 32 digits.
						if (file.getName().matches("[0-9a-f]{32}\\.js")) {
							String hash = name.substring(0,32);
							modifiedSources.add(hash);
						}
					}
				}
			}
		} catch (Exception e) {
			// An exception is only logged, which can leave the set partly filled or empty.
			log.log(Level.SEVERE, "An unhandled exception occured: " + e.getMessage(), e);
		}
	}

	
	static {
		updateModifiedSources();
	}
	private byte[] instrument(final String url, final String original)
	{
		String code = original;
		// Verification failures are only logged and never stop instrumentation.
		if (Server.VERIFIY_INSTRUMENTATION)
		{
			try
			{
				new PrettyPrinterVerifier().verifyPrinter(code);
			}
			catch (final Exception e)
			{
				log.warning("could not pretty print" + e.getMessage());
			}			
		}
		// modified files have priority
		if (!modifiedSources.isEmpty()) {
			// check if there is a modified file copy
			byte[] hash = BinaryUtil.getMD5(original.getBytes());
			String hashStr = BinaryUtil.byteArrayToHexString(hash);
			if (modifiedSources.contains(hashStr))
			{
				File dir = new File(ConfigUtil.getConfigDirectory(), "javascript/modified");
				File file = new File(dir, hashStr+".js");
				// replace source code
				if (file.exists()) {
					code = FileUtil.text(file);
				} else {
					// A listed hash whose file is gone is dropped, so later scripts with that hash
					// skip the file check.
					modifiedSources.remove(hashStr);
				}
			}
		}

		boolean containsConditionalCompilation = false;
		if (this.sessionInfo.getAgentType() == SessionInfo.AgentType.InternetExplorer)
		{
			// conditional compilation: replace the known pattern and flag any remaining directives
			code = code.replace("/*@cc_on q=true;@if(@_win32)z=true;@elif(@_mac)w=true;@end@*/", "q=true;z=true;");
			// Any "@cc_on" that survives the replacement sets the flag passed to the instrumentor
			// and saves the original under javascript/preprocessor.
			containsConditionalCompilation = code.contains("@cc_on");
			if (containsConditionalCompilation)
			{
				final byte[] hash = BinaryUtil.getMD5(original.getBytes());
				final String hashStr = BinaryUtil.byteArrayToHexString(hash);
				log.warning("Detected IE preprocessor directive: Skipping script "+hashStr);
				writeCodeToFile("javascript/preprocessor", url, original, original);
			}

			// scripts containing L_Dialog_ErrorMessage are returned uninstrumented
			if (code.contains("L_Dialog_ErrorMessage"))
			{
				return toUTF16LE(original);
			}
		}

		if (Server.DEBUG_INSTRUMENTATION)
		{
			writeCodeToFile("javascript/original", url, original, original);
		}
		// The instrumentor receives the possibly overridden, IE-adjusted code, not necessarily the
		// original.
		code = this.instrumentor.instrument(url, code, containsConditionalCompilation, sessionInfo.getAgentType());

		if (Server.DEBUG_INSTRUMENTATION)
		{
			writeCodeToFile("javascript/instrumented", url, original, code);
		}
		if (Server.VERIFIY_INSTRUMENTATION)
		{
			try
			{
				new PrettyPrinterVerifier().verifyPrinter(code);
			}
			catch (final Exception e)
			{
				log.warning("could not pretty print instrumented code " + e.getMessage());
			}			
		}

		return toUTF16LE(code);
	}

	/**
	 * Writes each char as its low byte, then its high byte; 'A' (0x41) becomes 0x41, 0x00, so the
	 * result is twice the string's length.
	 */
	private byte[] toUTF16LE(final String string)
	{
		final int len = string.length();
		byte[] res = new byte[len * 2];
		int pos = 0;

		for (int i = 0; i < len; ++i)
		{
			char ch = string.charAt(i);
			res[pos++] = (byte) ch;
			res[pos++] = (byte) (ch >> 8);
		}

		return res;
	}

	/**
	 * Records the time of the last heap warning, so the warning is logged at most once every 30
	 * seconds.
	 */
	private long lastLog = 0;
	/**
	 * Volatile because hasLowMemory may read it from other threads.
	 */
	private volatile boolean lowMemory = false;
	private void handleEvents() throws IOException
	{
		// If heap usage is above 30%, the code requests two collections and checks again. If usage
		// is still high, the payload is read and discarded and the counters are left unchanged.
		// For example, 0.35 then 0.32 skips the payload, while 0.35 then 0.25 stores it.
		if (memoryUtils.getHeapUsage() > 0.30) {
			System.gc();
			System.gc();
			double heapUsage = memoryUtils.getHeapUsage();
			if (heapUsage > 0.3) {
				lowMemory = true;
				if (System.currentTimeMillis() > lastLog + TimeUnit.SECONDS.toMillis(30)) {
					log.severe("Too much heap memory is used, skipping browser event (message is suppressed for 30s)");
					if (log.isLoggable(Level.FINE)) {
						log.fine(String.format("The heap usage is (%.2f %%)",heapUsage*100));
					}
					lastLog = System.currentTimeMillis();
				}
				
				// These reads must match the normal path field for field, or the stream loses
				// alignment.
				this.in.readLong(); // end
				this.in.readLong(); // cpu
				this.in.readInt(); // numpages
				this.in.readInt(); // num events
				int bufferLen = this.in.readInt();
				readBytes(bufferLen);
				if (!this.config.isIgnoreEvents())
				{
					this.server.handleEvents(this);
				}
				return;
			}
		}
		lowMemory = false;
		
		this.sessionInfo.setEndTicks(this.in.readLong());
		this.sessionInfo.setCpuTime(this.in.readLong());
		this.sessionInfo.setNumPages(this.in.readInt());
		// The event count accumulates across requests, while the page count is overwritten.
		this.sessionInfo.setNumEvents(this.sessionInfo.getNumEvents() + this.in.readInt());

		int bufferLen = this.in.readInt();
		byte[] buffer= readBytes(bufferLen);
		// With ignoreEvents set, the payload is read but neither stored nor reported to the
		// server.
		if (!this.config.isIgnoreEvents())
		{
			eventBuffer.add(buffer);
			
			this.server.handleEvents(this);
		}
	}

	/**
	 * Uses the same layout as handleEvents, but stores the payload whatever ignoreEvents and
	 * memory say, and writes no response.
	 */
	private void handleLogoff() throws IOException
	{
		this.sessionInfo.setEndTicks(this.in.readLong());
		this.sessionInfo.setCpuTime(this.in.readLong());
		this.sessionInfo.setNumPages(this.in.readInt());
		this.sessionInfo.setNumEvents(this.sessionInfo.getNumEvents() + this.in.readInt());

		int bufferLen = this.in.readInt();
		byte[] buffer= readBytes(bufferLen);
		eventBuffer.add(buffer);
		this.server.handleLogoff(this);
	}

	private void logError(final Throwable t, final String url, final String code)
	{
		t.printStackTrace();
		writeCodeToFile("javascript/errors", url, code, code);
	}

	/**
	 * The file is named by the hex MD5 of the original text, and the URL, when given, is prepended
	 * as a block comment.
	 */
	private void writeCodeToFile(final String dirName, final String url, final String original, String code)
	{
		byte[] hash = BinaryUtil.getMD5(original.getBytes());
		File dir = new File(ConfigUtil.getConfigDirectory(), dirName);
		String hashStr = BinaryUtil.byteArrayToHexString(hash);
		String fileName = hashStr + ".js";
		if (url != null)
		{
			code = "/* " + url + " */\n" + code;
		}
		FileUtil.writeText(new File(dir, fileName), code);
	}

	/**
	 * The length is a byte count and -1 means null; bytes are paired little-endian, so 0x41, 0x00
	 * gives 'A' and an odd trailing byte is dropped.
	 */
	private String readUTF16() throws IOException
	{
		int len = this.in.readInt();
		if (len == -1)
		{
			return null;
		}

		byte[] data = readBytes(len);

		char[] res = new char[len / 2];
		for (int i = 0; i < len / 2; ++i)
		{
			int ch = (data[2 * i + 1] & 0xFF) << 8 | (data[2 * i] & 0xFF);
			res[i] = (char) ch;
		}

		return new String(res);
	}

	private String readAsci() throws IOException
	{
		int len = this.in.readInt();
		if (len == -1)
		{
			return null;
		}

		byte[] data = readBytes(len);

		char[] res = new char[len];
		for (int i = 0; i < len; ++i)
		{
			res[i] = (char) data[i];
		}

		return new String(res);
	}

	/**
	 * A negative length throws; reading in chunks of at most 8192 bytes means a large claimed
	 * length is not allocated up front, a length of zero returns an empty array, and an early end
	 * of stream throws EOFException.
	 */
	private byte[] readBytes(final int len) throws IOException
	{
		if (len < 0)
		{
			throw new IOException("Invalid length: " + len);
		}

		final byte[] chunk = new byte[Math.min(len, 8192)];
		final ByteArrayOutputStream bytes = new ByteArrayOutputStream(chunk.length);
		int remaining = len;
		while (remaining > 0)
		{
			final int n = this.in.read(chunk, 0, Math.min(remaining, chunk.length));
			if (n < 0)
			{
				throw new EOFException();
			}
			bytes.write(chunk, 0, n);
			remaining -= n;
		}
		return bytes.toByteArray();
	}

	/**
	 * The length sent is the char count; US-ASCII encodes one byte per char, so it equals the byte
	 * count.
	 */
	private void writeAscii(final String s) throws IOException
	{
		int len = s.length();
		this.out.writeInt(len);
		this.out.write(s.getBytes("US-ASCII"));
	}

	@Override
	public String toString()
	{
		return this.sessionInfo.toString() + " (PID=" + this.sessionInfo.getPid() + ")";
	}

	/**
	 * For example, a last page on host h with 2500 events gives "h (2K events)", and with 1000
	 * events gives "h (1000 events)".
	 */
	public String getName() {
		if (this.pages.size() == 0) {
			String agentName = this.sessionInfo.getAgentName();
			return agentName == null ? "Unknown Agent" : agentName;
		} else {
			String url = this.pages.get(this.pages.size()-1);
			// If no host can be taken from the URL, the full URL is used as the name.
			String name = NetworkRequest.getHost(url);
			if (name == null) name = url;
			int numEvents = getNumEvents();
			if (numEvents > 1000) {
				return name+" ("+ ((getNumEvents()/1000))+"K events)";
			} else {
				return name+" ("+getNumEvents()+" events)";
			}
		}
	}

	public boolean hasLowMemory() {
		return lowMemory;
	}

}
