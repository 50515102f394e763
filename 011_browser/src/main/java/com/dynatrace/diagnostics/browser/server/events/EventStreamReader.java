/*
 * Decodes a binary event log into calls on an EventVisitor. A stream may start with an int
 * protocol version, which readStart checks against the accepted range. After that comes a run of
 * records, each opened by an int kind that selects a fixed field layout; visitEvent reads those
 * fields and passes them to the matching visitor method. read runs readStart and then readEvents,
 * which loops until the stream ends and reports progress to the monitor bound to the calling
 * thread. Strings are length-prefixed UTF-16 and script values are tagged variants turned into
 * text; equal strings share one instance through a per-reader cache, and the version kept on the
 * instance changes the layout of network terminate records.
 */
package com.dynatrace.diagnostics.browser.server.events;

import com.dynatrace.diagnostics.browser.util.Pair;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;

public class EventStreamReader {
	
	/**
	 * The protocol versions this reader knows about; a version header must lie between the minimal
	 * and the current one, 4 to 6 inclusive.
	 */
	private static final int AE20_PROTOCOL_VERSION = 4;
	private static final int AE21_PROTOCOL_VERSION = 5;
	private static final int AE30_PROTOCOL_VERSION = 6;

	private static final int CURRENT_EVENT_PROTOCOL_VERSION = AE30_PROTOCOL_VERSION;
	private static final int MINIMAL_EVENT_PROTOCOL_VERSION = AE20_PROTOCOL_VERSION;
	
	/**
	 * Record kind tags: the int that opens each record and selects, in visitEvent, which fields
	 * follow and which visitor method receives them. They must match the values the log writer
	 * emits; any tag not listed makes visitEvent throw.
	 */
	private static final int EVENT_BHO_BEFORE_NAVIGATE = 10;
	private static final int EVENT_BHO_NAVIGATE_COMPLETE = 11;
	private static final int EVENT_BHO_NAVIGATE_ERROR = 12;
	private static final int EVENT_BHO_DOCUMENT_COMPLETE = 13;
	private static final int EVENT_JS_INSTRUMENT_ENTER = 20;
	private static final int EVENT_JS_INSTRUMENT_EXIT = 21;
	private static final int EVENT_JS_PARSE_ENTER = 22;
	private static final int EVENT_JS_PARSE_EXIT = 23;
	private static final int EVENT_JS_SCRIPT_ENTER = 24;
	private static final int EVENT_JS_SCRIPT_ENTER_WITH_EVENTOBJ = 25;
	private static final int EVENT_JS_SCRIPT_EXIT = 26;
	private static final int EVENT_JS_FUNCTION_ENTER = 27;
	private static final int EVENT_JS_FUNCTION_ENTER_WITH_ARGS = 28;
	private static final int EVENT_JS_FUNCTION_EXIT = 29;
	private static final int EVENT_JS_FUNCTION_EXIT_WITH_RETURN_VALUE = 30;
	private static final int EVENT_JS_DOM_ENTER = 31;
	private static final int EVENT_JS_DOM_ENTER_WITH_ARGS = 32;
	private static final int EVENT_JS_DOM_EXIT = 33;
	private static final int EVENT_JS_DOM_EXIT_WITH_RETURN_VALUE = 34;
	private static final int EVENT_JS_LINK_ADD = 35;
	private static final int EVENT_JS_LINK_RESOLVE = 36;
	private static final int EVENT_JS_INIT = 37;
	private static final int EVENT_JS_SHUTDOWN = 39;
	private static final int EVENT_JS_ERROR = 40;
	private static final int EVENT_JS_LATE_ERROR = 41;
	private static final int EVENT_JS_THROWN_ERROR = 42;
	private static final int EVENT_NETWORK_START = 50;
	private static final int EVENT_NETWORK_DNS = 51;
	private static final int EVENT_NETWORK_CONNECT = 52;
	private static final int EVENT_NETWORK_REQUEST = 53;
	private static final int EVENT_NETWORK_RESPONSE = 54;
	private static final int EVENT_NETWORK_TERMINATE = 55;
	private static final int EVENT_NETWORK_LINK_RESOLVE = 56;
	private static final int EVENT_METRICS = 60;
	private static final int EVENT_NATIVE_ENTER = 70;
	private static final int EVENT_NATIVE_EXIT = 71;
	private static final int EVENT_NATIVE_ENTER_CAPTURE = 72;
	private static final int EVENT_MARK = 73;
	private static final int EVENT_LOG = 74;
	private static final int EVENT_MOZ_AFTER_PAINT = 75;
	private static final int EVENT_THREAD_ATTACH = 80;
	private static final int EVENT_THREAD_DETACH = 81;
	private static final int EVENT_RENDER_WITH_BOUNDS_ENTER = 82;
	private static final int EVENT_RENDER_WITH_BOUNDS_EXIT = 83;
	
	/**
	 * Shared empty array passed wherever an event has no arguments, so no new array is allocated
	 * for each record.
	 */
	private static final String[] NO_ARGS = new String[0];
	
	/**
	 * Type tags for the one-byte header that readVariant reads before each script value; the tag
	 * decides how many payload bytes follow, from none for empty, null and dispatch up to eight
	 * for a double.
	 */
	private static final int TYPE_EMPTY = 0;
	private static final int TYPE_NULL = 1;
	private static final int TYPE_BOOL = 2;
	private static final int TYPE_I4 = 3;
	private static final int TYPE_R8 = 4;
	private static final int TYPE_BSTR = 5;
	private static final int TYPE_DISPATCH = 6;
	private static final int TYPE_ELEMENT = 7;
	
	/**
	 * Starts at the current version, so a stream without a header is decoded in the newest layout;
	 * readStart overwrites it, and only the network terminate record reads it.
	 */
	private int protocolVersion = CURRENT_EVENT_PROTOCOL_VERSION;

	/** the monitor that reading reports its progress to, per thread; none when no client runs */
	private static ThreadLocal<IProgressMonitor> currentProgressMonitor = new ThreadLocal<IProgressMonitor>();

	/**
	 * Binds the monitor to the calling thread only; because the holder is static, every reader
	 * used on that thread afterwards reports to this monitor until another value is set.
	 */
	public static void setProgressMonitor(IProgressMonitor monitor) {
		currentProgressMonitor.set(monitor);
	}

	public static IProgressMonitor getProgressMonitor() {
		return currentProgressMonitor.get();
	}
	
	/**
	 * Reads an entire binary log file and passes the decoded contents to the given event visitor.
	 * 
	 * @param numEvents expected number of events, used for progress reporting
	 */
	public void read(InputStream input, EventVisitor ev, int numEvents) throws IOException {
		DataInputStream in = new DataInputStream(input);
		
		// The header must be consumed first, because each record is read from the stream position
		// it leaves behind.
		readStart(in, ev);
		readEvents(in, ev, numEvents);
	}
	
	/**
	 * Reads the version int and stores it on this instance. If the stream fails before four bytes
	 * arrive, the previous version stays in place. A version outside 4 to 6 throws
	 * RuntimeException, which is not caught here, so visitStart is then never called.
	 */
	public void readStart(DataInputStream in, EventVisitor ev) throws IOException {
		try {
			protocolVersion = in.readInt();
			if (protocolVersion > CURRENT_EVENT_PROTOCOL_VERSION)
				throw new RuntimeException("Session cannot be analyzed (agent was newer than client)");
			if (protocolVersion < MINIMAL_EVENT_PROTOCOL_VERSION)
				throw new RuntimeException("Session cannot be analyzed (agent was older than client)");
		} catch (IOException e) {
			// a missing version header is tolerated
		}
		// visitStart runs only after the version has passed the range check, so the visitor never
		// sees the start of a stream this reader cannot decode.
		ev.visitStart();
	}
	
	/**
	 * Reads records until the stream ends. The loop has no other exit, so an EOFException raised
	 * anywhere, even partway through a record, ends reading without error, while any other
	 * exception goes to the caller.
	 */
	public void readEvents(DataInputStream in, EventVisitor ev, int numEvents) throws IOException {
		try {
			IProgressMonitor progress = getProgressMonitor();
			if (progress != null)
				progress.beginTask("Reading events", numEvents);
			// Progress is reported in hundredths of numEvents. With numEvents 1000, step is 10 and
			// worked(10) fires at events 10, 20, 30 and so on. Below 100 events step is 0,
			// nextStep stays 0 and, because i starts at 1, worked is never called.
			int step = numEvents / 100;
			int nextStep = step;
			for (int i = 1; true; ++i) {
				this.visitEvent(in, ev);
				if (progress != null)
					if (i == nextStep) {
						progress.worked(step);
						nextStep += step;
					}
			}
		} catch (EOFException e) {
			// end of stream reached
		}
	}

	/**
	 * Reads one record: the kind int, then the fields of that kind in the exact order they were
	 * written. Field order differs between kinds (some put the thread before the time), so each
	 * case must match its writer byte for byte; a misread field shifts every later record.
	 */
	public void visitEvent(DataInputStream in, EventVisitor ev) throws IOException {
		int kind = in.readInt();
		
		switch (kind) {
		case EVENT_BHO_BEFORE_NAVIGATE: {
			long time = in.readLong();
			long cpuTime = in.readLong();
			int thread = in.readInt();
			int browser = in.readInt();
			// Most strings pass through getCached, so repeated URLs, names and messages share one
			// instance; a null string from readUTF16 comes back as null.
			String url = getCached(readUTF16(in));
			
			ev.visitBhoBeforeNavigate(time, cpuTime, thread, browser, url);
		} break;
		case EVENT_BHO_NAVIGATE_COMPLETE: {
			long time = in.readLong();
			int browser = in.readInt();
			String url = getCached(readUTF16(in));
			
			ev.visitBhoNavigateComplete(time, browser, url);
		} break;
		case EVENT_BHO_NAVIGATE_ERROR: {
			long time = in.readLong();
			int browser = in.readInt();
			
			ev.visitBhoNavigateError(time, browser);
		} break;
		case EVENT_BHO_DOCUMENT_COMPLETE: {
			long time = in.readLong();
			int browser = in.readInt();
			
			ev.visitBhoDocumentComplete(time, browser);
		} break;
		case EVENT_JS_INSTRUMENT_ENTER: {
			long time = in.readLong();
			int thread = in.readInt();
			
			ev.visitJavaScriptInstrumentEnter(time, thread);
		} break;
		case EVENT_JS_INSTRUMENT_EXIT: {
			long time = in.readLong();
			int thread = in.readInt();
			
			ev.visitJavaScriptInstrumentExit(time, thread);
		} break;
		case EVENT_JS_PARSE_ENTER: {
			long time = in.readLong();
			long cpuTime = in.readLong();
			int thread = in.readInt();
			int activeScript = in.readInt();
			
			ev.visitJavaScriptParseEnter(time, cpuTime, thread, activeScript);
		} break;
		case EVENT_JS_PARSE_EXIT: {
			long time = in.readLong();
			long cpuTime = in.readLong();
			int thread = in.readInt();
			int activeScript = in.readInt();
			
			ev.visitJavaScriptParseExit(time, cpuTime, thread, activeScript);
		} break;
		case EVENT_JS_SCRIPT_ENTER: {
			long time = in.readLong();
			long cpuTime = in.readLong();
			int thread = in.readInt();
			int activeScript = in.readInt();
			
			// The plain script enter reaches the same visitor method as the variant that carries
			// an event object, with null in place of the HtmlEventObject.
			ev.visitJavaScriptExecutionEnter(time, cpuTime, thread, activeScript, null);
		} break;
		case EVENT_JS_SCRIPT_ENTER_WITH_EVENTOBJ: {
			long time = in.readLong();
			long cpuTime = in.readLong();
			int thread = in.readInt();
			int activeScript = in.readInt();
			// The event object layout is three strings, an attribute count, then that many key and
			// value pairs; attribute values are rendered without quotes, unlike function and DOM
			// arguments.
			String eventType = getCached(readUTF16(in));
			String elementTagName = getCached(readUTF16(in));
			String elementInnerText = getCached(readUTF16(in));
			int numElementAttributes = in.readInt();
			// A negative count throws IOException, which readEvents does not catch, so the read
			// stops with an error rather than skipping the loop.
			checkLength(numElementAttributes);
			List<Pair<String, String>> attributes = new ArrayList<Pair<String, String>>();
			for (int i = 0; i < numElementAttributes; ++i) {
				String key = getCached(readUTF16(in));
				String value = readVariant(in, false);
				attributes.add(new Pair<String, String>(key, value));
			}
			ev.visitJavaScriptExecutionEnter(time, cpuTime, thread, activeScript, new HtmlEventObject(eventType, elementTagName, elementInnerText, attributes));
		} break;
		case EVENT_JS_SCRIPT_EXIT: {
			long time = in.readLong();
			long cpuTime = in.readLong();
			int thread = in.readInt();
			int activeScript = in.readInt();
			
			ev.visitJavaScriptExecutionExit(time, cpuTime, thread, activeScript);
		} break;
			
		case EVENT_JS_FUNCTION_ENTER: {
			long time = in.readLong();
			int thread = in.readInt();
			int transformation = in.readInt();
			
			ev.visitJavaScriptFunctionEnter(time, thread, transformation, NO_ARGS);
		} break;
		case EVENT_JS_FUNCTION_ENTER_WITH_ARGS: {
			long time = in.readLong();
			int thread = in.readInt();
			int transformation = in.readInt();
			
			int numArgs = in.readInt();
			checkLength(numArgs);
			List<String> argList = new ArrayList<String>();
			for (int i = 0; i < numArgs; ++i)
				argList.add(this.readVariant(in, true));
			// An empty argument list becomes the shared NO_ARGS, so visitors get the same empty
			// array whether or not the record carried an argument block.
			String[] args = argList.isEmpty() ? NO_ARGS : argList.toArray(new String[argList.size()]);

			ev.visitJavaScriptFunctionEnter(time, thread, transformation, args);
		} break;
		case EVENT_JS_FUNCTION_EXIT: {
			long time = in.readLong();
			int thread = in.readInt();
			int transformation = in.readInt();
			
			ev.visitJavaScriptFunctionExit(time, thread, transformation, null);
		} break;
		case EVENT_JS_FUNCTION_EXIT_WITH_RETURN_VALUE: {
			long time = in.readLong();
			int thread = in.readInt();
			int transformation = in.readInt();
			String returnValue = this.readVariant(in, true);
			
			ev.visitJavaScriptFunctionExit(time, thread, transformation, returnValue);
		} break;
			
		case EVENT_JS_DOM_ENTER: {
			long time = in.readLong();
			int thread = in.readInt();
			int accessKind = in.readInt();
			String name = getCached(readUTF16(in));
			
			ev.visitJavaScriptDomEnter(time, thread, accessKind, name, null, NO_ARGS);
		} break;
		case EVENT_JS_DOM_ENTER_WITH_ARGS: {
			long time = in.readLong();
			int thread = in.readInt();
			int accessKind = in.readInt();
			String name = getCached(readUTF16(in));
			
			// The count comes before the receiver value, but the receiver is read first and is not
			// part of the count; with a count of 2 the record holds three variants.
			int numArgs = in.readInt();
			checkLength(numArgs);
			String thiz = this.readVariant(in, true);
			List<String> argList = new ArrayList<String>();
			for (int i = 0; i < numArgs; ++i)
				argList.add(this.readVariant(in, true));
			String[] args = argList.isEmpty() ? NO_ARGS : argList.toArray(new String[argList.size()]);
			
			ev.visitJavaScriptDomEnter(time, thread, accessKind, name, thiz, args);
		} break;
		case EVENT_JS_DOM_EXIT: {
			long time = in.readLong();
			int thread = in.readInt();
			int accessKind = in.readInt();
			
			ev.visitJavaScriptDomExit(time, thread, accessKind, null);
		} break;
		case EVENT_JS_DOM_EXIT_WITH_RETURN_VALUE: {
			long time = in.readLong();
			int thread = in.readInt();
			int accessKind = in.readInt();
			String returnValue = this.readVariant(in, true);
			
			ev.visitJavaScriptDomExit(time, thread, accessKind, returnValue);
		} break;
			
		case EVENT_JS_LINK_ADD: {
			int thread = in.readInt();
			int activeScript = in.readInt();
			int linkKind = in.readInt();
			int link = in.readInt();
			
			ev.visitJavaScriptAddLink(thread, activeScript, linkKind, link);
		} break;
		case EVENT_JS_LINK_RESOLVE: {
			int thread = in.readInt();
			int activeScript = in.readInt();
			int link = in.readInt();
			
			ev.visitJavaScriptResolveLink(thread, activeScript, link);
		} break;
		
		case EVENT_JS_INIT: {
			int thread = in.readInt();
			long time = in.readLong();
			int activeScript = in.readInt();
			
			ev.visitJavaScriptInit(thread, time, activeScript);
		} break;
		case EVENT_JS_SHUTDOWN: {
			long time = in.readLong();
			int activeScript = in.readInt();
			
			ev.visitJavaScriptShutdown(time, activeScript);
		} break;
		case EVENT_JS_ERROR: {
			long time = in.readLong();
			int thread = in.readInt();
			String description = getCached(readUTF16(in));
			
			ev.visitJavaScriptError(time, thread, description);
		} break;
		case EVENT_JS_LATE_ERROR: {
			long time = in.readLong();
			int thread = in.readInt();
			int activeScript = in.readInt();
			String filename = getCached(readUTF16(in));
			String description = getCached(readUTF16(in));
			
			ev.visitJavaScriptLateError(time, thread, activeScript, filename, description);
		} break;
		case EVENT_JS_THROWN_ERROR: {
			long time = in.readLong();
			int thread = in.readInt();
			int activeScript = in.readInt();
			String filename = getCached(readUTF16(in));
			String description = getCached(readUTF16(in));
			
			ev.visitJavaScriptThrownError(time, thread, activeScript, filename, description);
		} break;
			
		case EVENT_NETWORK_START: {
			int thread = in.readInt();
			long time = in.readLong();
			int request = in.readInt();
			String url = getCached(readUTF16(in));
			
			ev.visitNetworkStart(thread, time, request, url);
		} break;
		case EVENT_NETWORK_DNS: {
			long time = in.readLong();
			int request = in.readInt();
			
			ev.visitNetworkDns(time, request);
		} break;
		case EVENT_NETWORK_CONNECT: {
			long time = in.readLong();
			int request = in.readInt();
			
			ev.visitNetworkConnect(time, request);
		} break;
		case EVENT_NETWORK_REQUEST: {
			long time = in.readLong();
			int request = in.readInt();
			
			ev.visitNetworkRequest(time, request);
		} break;
		case EVENT_NETWORK_RESPONSE: {
			long time = in.readLong();
			int request = in.readInt();
			
			ev.visitNetworkResponse(time, request);
		} break;
		case EVENT_NETWORK_TERMINATE: {
			long time = in.readLong();
			int request = in.readInt();
			// A negative content length means no body: no bytes are read and content stays null,
			// whereas a length of 0 gives an empty array.
			int contentLen = in.readInt();
			byte[] content = null;
			if (contentLen >= 0) {
				content = readBytes(in, contentLen);
			}
			// Header strings skip getCached, so each record gets its own String instance.
			String requestHeaders = readUTF16(in);
			String responseHeaders = readUTF16(in);
			// read returns -1 at end of stream instead of throwing, so a missing flag byte reads
			// as false; any byte other than 1 also reads as false.
			boolean isFromCache = in.read() == 1;
			String cachedResponseHeaders = "";
			// The cached response headers field exists only from protocol version 5 on; for
			// version 4 streams nothing is read and the visitor gets an empty string.
			if (this.protocolVersion >= AE21_PROTOCOL_VERSION)
				cachedResponseHeaders = readUTF16(in);
			
			ev.visitNetworkTerminate(time, request, requestHeaders, responseHeaders, content, isFromCache, cachedResponseHeaders);
		} break;
		case EVENT_NETWORK_LINK_RESOLVE: {
			int request = in.readInt();
			int link = in.readInt();
			
			ev.visitNetworkLink(request, link);
		} break;
		
		case EVENT_METRICS: {
			long time = in.readLong();
			long cpuKernel = in.readLong();
			long cpuUser = in.readLong();
			long memoryPrivate = in.readLong();
			long memoryWorkingSet = in.readLong();
			
			ev.visitMetrics(time, cpuKernel, cpuUser, memoryPrivate, memoryWorkingSet);
		} break;
		
		case EVENT_NATIVE_ENTER: {
			int thread = in.readInt();
			long time = in.readLong();
			long methodId = in.readLong();
			
			ev.visitNativeEnter(thread, time, methodId);
		} break;
		case EVENT_NATIVE_EXIT: {
			int thread = in.readInt();
			long time = in.readLong();
			long methodId = in.readLong();
			
			ev.visitNativeExit(thread, time, methodId);
		} break;
		case EVENT_NATIVE_ENTER_CAPTURE: {
			int thread = in.readInt();
			long time = in.readLong();
			long methodId = in.readLong();
			int argCount = in.readInt();
			checkLength(argCount);
			// The captured values are raw longs, read one by one and copied into a primitive
			// array; a count of 0 gives an empty array.
			List<Long> argList = new ArrayList<Long>();
			for (int i = 0; i < argCount; ++i) {
				argList.add(in.readLong());
			}
			long[] args = new long[argList.size()];
			for (int i = 0; i < args.length; ++i) {
				args[i] = argList.get(i);
			}
			
			ev.visitNativeEnterCapture(thread, time, methodId, args);
		} break;
		case EVENT_MARK: {
			int thread = in.readInt();
			long time = in.readLong();
			// Mark and log names skip the string cache, unlike most other strings in the stream.
			String name = readUTF16(in);
			
			ev.visitMark(thread, time, name);
		} break;
		case EVENT_LOG: {
			int thread = in.readInt();
			long time = in.readLong();
			String name = readUTF16(in);
			
			ev.visitLog(thread, time, name);
		} break;
		case EVENT_MOZ_AFTER_PAINT: {
			int thread = in.readInt();
			long time = in.readLong();
			
			ev.visitMozAfterPaint(thread, time);
		} break;
		case EVENT_THREAD_ATTACH: {
			int thread = in.readInt();
			long time = in.readLong();

			ev.visitThreadAttach(thread, time);
		} break;
		case EVENT_THREAD_DETACH: {
			int thread = in.readInt();
			long time = in.readLong();
			long cpuTime = in.readLong();

			ev.visitThreadDetach(thread, time, cpuTime);
		} break;
		
		case EVENT_RENDER_WITH_BOUNDS_ENTER: {
			int thread = in.readInt();
			long time = in.readLong();
			long methodId = in.readLong();
			int topLeftX = in.readInt();
			int topLeftY = in.readInt();
			int width = in.readInt();
			int height = in.readInt();
			
			ev.visitRenderWithBoundsEnter(thread, time, methodId, topLeftX, topLeftY, width, height);
		} break;
		case EVENT_RENDER_WITH_BOUNDS_EXIT: {
			int thread = in.readInt();
			long time = in.readLong();
			long methodId = in.readLong();
			
			ev.visitRenderWithBoundsExit(thread, time, methodId);
		} break;
		
		default:
			// An unknown kind throws RuntimeException, not EOFException, so it escapes readEvents
			// and ends the whole read; the record's length cannot be known, so it cannot be
			// skipped.
			throw new RuntimeException("Unknown event kind " + kind);
		}
	}
	
	/**
	 * Reads a one-byte type tag and turns the value after it into display text. For example, tag
	 * TYPE_I4 followed by the int 42 gives "42", tag TYPE_BOOL with a nonzero byte gives "true",
	 * and tag TYPE_BSTR with quoteStrings set wraps the string in double quotes.
	 */
	private String readVariant(DataInputStream in, boolean quoteStrings) throws IOException {
		// readByte is signed, so any tag byte from 128 to 255 arrives as a negative number and
		// falls into default.
		int vt = in.readByte();
		
		switch (vt) {
		case TYPE_EMPTY: return "undefined";
		case TYPE_NULL: return "null";
		case TYPE_BOOL: {
			byte v = in.readByte();
			return Boolean.toString(v != 0);
		}
		case TYPE_I4: return Integer.toString(in.readInt());
		case TYPE_R8: return Double.toString(in.readDouble());
		case TYPE_BSTR: if (quoteStrings) return getCached("\"" + readUTF16(in) + "\"");
						return getCached(readUTF16(in));
		// Dispatch values carry no payload; only the marker "*" is produced and no further bytes
		// are read.
		case TYPE_DISPATCH: return "*";
		// Element values carry a tag name, which is lowercased and wrapped in angle brackets, so a
		// name read as DIV becomes "<div>".
		case TYPE_ELEMENT: return getCached("<" + readUTF16(in).toLowerCase() + ">");
		
		default:
			// Unknown tags throw RuntimeException without a message; as with unknown kinds, the
			// payload length is unknown, so reading cannot continue past it.
			throw new RuntimeException();
		}
	}

	
	/**
	 * Maps each string to the first instance seen, so equal strings across records share one
	 * object; entries last as long as this reader.
	 */
	private Map<String, String> stringCache = new HashMap<String, String>();
	
	/**
	 * Returns the stored instance for an equal string, or stores and returns str itself the first
	 * time it is seen. HashMap accepts a null key, so null maps to null and comes back unchanged.
	 */
	private String getCached(String str) {
		String res = stringCache.get(str);
		if (res == null) {
			stringCache.put(str, str);
			res = str;
		}
		return res;
	}
	
	/**
	 * Rejects negative counts and lengths with IOException; zero passes and means an empty block.
	 */
	private static void checkLength(int len) throws IOException {
		if (len < 0)
			throw new IOException("Invalid length " + len);
	}
	
	private static byte[] readBytes(DataInputStream in, int len) throws IOException {
		checkLength(len);
		byte[] buf = new byte[8192];
		// Reads in chunks of at most 8192 bytes because read may return fewer bytes than
		// requested; the loop continues until exactly len bytes are collected. The starting buffer
		// is capped the same way, so a large declared length does not reserve that much memory up
		// front.
		ByteArrayOutputStream out = new ByteArrayOutputStream(Math.min(len, buf.length));
		int remaining = len;
		while (remaining > 0) {
			int n = in.read(buf, 0, Math.min(remaining, buf.length));
			// A stream that ends before len bytes throws EOFException, which readEvents treats as
			// the end of the log.
			if (n < 0)
				throw new EOFException();
			out.write(buf, 0, n);
			remaining -= n;
		}
		return out.toByteArray();
	}
	
	/**
	 * Reads a byte length, then that many bytes of UTF-16 data; -1 stands for null, and any other
	 * negative length throws IOException from readBytes.
	 */
	private String readUTF16(DataInputStream in) throws IOException {
		int len = in.readInt();
		if (len == -1)
			return null;
		
		byte[] data = readBytes(in, len);
		
		// The length counts bytes, so the text has len / 2 chars; with an odd length the last byte
		// is read and dropped. For example, len 4 with bytes 0x41 0x00 0x42 0x00 gives "AB".
		char[] res = new char[len / 2];
		for (int i = 0; i < len / 2; ++i) {
			// UTF-16 data is stored little-endian
			int ch = (data[2 * i + 1] & 0xFF) << 8 | data[2 * i] & 0xFF;
			
			// Masking each byte with 0xFF stops sign extension of negative bytes from setting high
			// bits. Surrogate pairs are copied as two separate chars without any check.
			res[i] = (char) ch;
		}
		
		return new String(res);
	}
	
	@SuppressWarnings("unused")
	private String readUTF8(DataInputStream in) throws IOException {
		int len = in.readInt();
		if (len == -1)
			return null;
		
		byte[] data = readBytes(in, len);
		
		char[] res = new char[len];
		for (int i = 0; i < len; ++i) {
			res[i] = (char) (data[i] & 0xFF);
		}
		
		return new String(res);
	}
}
