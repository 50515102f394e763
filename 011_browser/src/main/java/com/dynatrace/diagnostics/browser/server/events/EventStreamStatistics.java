/*
 * Decodes a binary browser event stream only to measure it: how many bytes each event kind takes
 * and how often each decoded string repeats. read wraps the input in a CountingStream and a
 * DataInputStream, checks the leading protocol version in readStart, then readEvents calls
 * visitEvent until the stream ends. visitEvent reads one event's fields in stream order and
 * discards them, then charges the bytes consumed since the last reset to that event's kind in
 * eventSize. Strings that pass through getCached are kept in stringCache with a hit count, and
 * main prints both tables for a gzip-compressed sample session file.
 */
package com.dynatrace.diagnostics.browser.server.events;

import com.dynatrace.diagnostics.browser.util.Pair;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

public class EventStreamStatistics {

	/**
	 * Only a stream whose header int equals this value is decoded; readStart rejects both higher
	 * and lower versions.
	 */
	private static final int PROTOCOL_VERSION = 4;

	/**
	 * Event kind codes: each event starts with one of these big-endian ints. getName maps a code
	 * back to its constant name by reflection, so every public field whose name starts with EVENT
	 * must stay an int with a distinct value.
	 */
	public static final int EVENT_BHO_BEFORE_NAVIGATE = 0xa;
	public static final int EVENT_BHO_NAVIGATE_COMPLETE = 0xb;
	public static final int EVENT_BHO_NAVIGATE_ERROR = 0xc;
	public static final int EVENT_BHO_DOCUMENT_COMPLETE = 0xd;

	public static final int EVENT_JS_INSTRUMENT_ENTER = 0x14;
	public static final int EVENT_JS_INSTRUMENT_EXIT = 0x15;
	public static final int EVENT_JS_PARSE_ENTER = 0x16;
	public static final int EVENT_JS_PARSE_EXIT = 0x17;
	public static final int EVENT_JS_SCRIPT_ENTER = 0x18;
	public static final int EVENT_JS_SCRIPT_ENTER_WITH_EVENTOBJ = 0x19;
	public static final int EVENT_JS_SCRIPT_EXIT = 0x1a;
	public static final int EVENT_JS_FUNCTION_ENTER = 0x1b;
	public static final int EVENT_JS_FUNCTION_ENTER_WITH_ARGS = 0x1c;
	public static final int EVENT_JS_FUNCTION_EXIT = 0x1d;
	public static final int EVENT_JS_FUNCTION_EXIT_WITH_RETURN_VALUE = 0x1e;
	public static final int EVENT_JS_DOM_ENTER = 0x1f;
	public static final int EVENT_JS_DOM_ENTER_WITH_ARGS = 0x20;
	public static final int EVENT_JS_DOM_EXIT = 0x21;
	public static final int EVENT_JS_DOM_EXIT_WITH_RETURN_VALUE = 0x22;
	public static final int EVENT_JS_LINK_ADD = 0x23;
	public static final int EVENT_JS_LINK_RESOLVE = 0x24;
	public static final int EVENT_JS_INIT = 0x25;
	public static final int EVENT_JS_SHUTDOWN = 0x27;
	public static final int EVENT_JS_ERROR = 0x28;

	public static final int EVENT_NETWORK_START = 0x32;
	public static final int EVENT_NETWORK_DNS = 0x33;
	public static final int EVENT_NETWORK_CONNECT = 0x34;
	public static final int EVENT_NETWORK_REQUEST = 0x35;
	public static final int EVENT_NETWORK_RESPONSE = 0x36;
	public static final int EVENT_NETWORK_TERMINATE = 0x37;
	public static final int EVENT_NETWORK_LINK_RESOLVE = 0x38;

	public static final int EVENT_METRICS = 0x3c;

	public static final int EVENT_NATIVE_ENTER = 0x46;
	public static final int EVENT_NATIVE_EXIT = 0x47;
	public static final int EVENT_NATIVE_ENTER_CAPTURE = 0x48;
	public static final int EVENT_MARK = 0x49;
	
	public static final int EVENT_THREAD_ATTACH = 0x50;
	
	public static final int EVENT_THREAD_DETACH = 0x51;	
	
	/**
	 * Shared empty array for events that declare zero arguments, so no array is allocated for
	 * them.
	 */
	private static final String[] NO_ARGS = {};

	/**
	 * Upper bound on the first allocation of any length-prefixed array, list or byte buffer, so a
	 * large declared count only costs memory as its data is actually read.
	 */
	private static final int INITIAL_CAPACITY = 1024;

	/**
	 * Variant tag bytes understood by readVariant; any other tag throws.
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
	 * Counts the bytes read so that the size of each event can be recorded.
	 */
	private static class CountingStream extends InputStream {

		/**
		 * Wrapped source; every read goes through it and adds to count.
		 */
		private final InputStream stream;
		/**
		 * Bytes read since the last getAndResetCounter call.
		 */
		private int count;

		public CountingStream(InputStream stream) {
			this.stream = stream;
			this.count = 0;
		}

		/**
		 * Returns the bytes read since the previous call and starts a new tally. visitEvent calls
		 * it once per event after the last field, so each tally covers the event's fields plus its
		 * 4-byte kind.
		 */
		public int getAndResetCounter() {
			int res = this.count;
			this.count = 0;
			return res;
		}

		@Override
		public int read() throws IOException {
			this.count += 1;
			return this.stream.read();
		}

		@Override
		public int read(byte[] b) throws IOException {
			int res = this.stream.read(b);

			this.count += res;
			return res;
		}

		@Override
		public int read(byte[] b, int off, int len) throws IOException {
			int res = this.stream.read(b, off, len);

			this.count += res;
			return res;
		}

	}

	/**
	 * The same CountingStream must feed both the DataInputStream and visitEvent, otherwise the
	 * per-event byte counts would not match what was decoded.
	 */
	public void read(InputStream input) throws IOException {
		CountingStream count = new CountingStream(input);
		DataInputStream in = new DataInputStream(count);

		readStart(in);

		readEvents(in, count);
	}

	/**
	 * A version mismatch throws RuntimeException, which escapes the IOException handler. A stream
	 * shorter than 4 bytes is caught here, and readEvents then meets end of stream at once, so an
	 * empty input yields empty statistics.
	 */
	public void readStart(DataInputStream in) throws IOException {
		try {
			int version = in.readInt();
			if (version > PROTOCOL_VERSION) {
				throw new RuntimeException("Session cannot be analyzed (agent was newer than client)");
			} else if (version < PROTOCOL_VERSION) {
				throw new RuntimeException("Session cannot be analyzed (agent was older than client)");
			}
		} catch (IOException e) {
			// a missing or truncated header is ignored
		}
	}

	/**
	 * An EOFException from any read ends the loop normally, whether it comes at an event boundary
	 * or inside a truncated event. Other IOExceptions and the RuntimeException for an unknown kind
	 * propagate to the caller.
	 */
	public void readEvents(DataInputStream in, CountingStream count) throws IOException {
		try {
			while (true) {
				this.visitEvent(in, count);
			}
		} catch (EOFException e) {
			//expected, end of stream
		}
	}

	/**
	 * Total bytes per event kind, keyed by the kind code and filled by addEvent; main reports it
	 * in KiB.
	 */
	private final Map<Integer, Integer> eventSize = new HashMap<Integer, Integer>();

	/**
	 * Adds bytes to the running total for kind, starting from 0 the first time. For example, two
	 * 16-byte navigate-error events leave 32 under 0xc.
	 */
	private void addEvent(int kind, int bytes) {
		Integer count = this.eventSize.get(kind);
		if (count == null) {
			count = 0;
		}

		count += bytes;
		this.eventSize.put(kind, count);
	}

	public void visitEvent(DataInputStream in, CountingStream count) throws IOException {
		// Fields are read strictly in stream order. Reading one field too many or too few would
		// shift every following event and misread its kind.
		int kind = in.readInt();

		switch (kind) {
			case EVENT_BHO_BEFORE_NAVIGATE:
				{
					/*long webBrowser = */in.readLong();
					/*long dispatch = */in.readLong();
					/*int flags = */in.readInt();
					/*int targetFrameNameLen = */in.readInt();

					/*String url = */this.getCached(readUTF16(in));

					// Example: a before-navigate event with an empty URL is charged 4 (kind) + 8 +
					// 8 + 4 + 4 + 4 (string length prefix) = 32 bytes.
					this.addEvent(kind, count.getAndResetCounter());
					break;
				}
			case EVENT_BHO_NAVIGATE_COMPLETE:
				{
					/*long webBrowser = */in.readLong();
					/*int urlLen = */in.readInt();

					/*String url = */this.getCached(readUTF16(in));

					this.addEvent(kind, count.getAndResetCounter());
					break;
				}
			case EVENT_BHO_NAVIGATE_ERROR:
				{
					/*long webBrowser = */in.readLong();
					/*int statusCode = */in.readInt();

					this.addEvent(kind, count.getAndResetCounter());
					break;
				}
			case EVENT_BHO_DOCUMENT_COMPLETE:
				{
					/*long webBrowser = */in.readLong();
					/*int urlLen = */in.readInt();

					this.addEvent(kind, count.getAndResetCounter());
					break;
				}
			case EVENT_JS_INSTRUMENT_ENTER:
				{
					/*long startTime = */in.readLong();
					/*int functionsInstrumented = */in.readInt();

					this.addEvent(kind, count.getAndResetCounter());
					break;
				}
			case EVENT_JS_INSTRUMENT_EXIT:
				{
					/*long endTime = */in.readLong();
					/*int scriptLen = */in.readInt();

					this.addEvent(kind, count.getAndResetCounter());
					break;
				}
			case EVENT_JS_PARSE_ENTER:
				{
					/*long parseId = */in.readLong();
					/*long startTime = */in.readLong();
					/*int line = */in.readInt();
					/*int column = */in.readInt();

					this.addEvent(kind, count.getAndResetCounter());
					break;
				}
			case EVENT_JS_PARSE_EXIT:
				{
					/*long parseId = */in.readLong();
					/*long endTime = */in.readLong();
					/*int line = */in.readInt();
					/*int column = */in.readInt();

					this.addEvent(kind, count.getAndResetCounter());
					break;
				}
			case EVENT_JS_SCRIPT_ENTER:
				{
					/*long scriptId = */in.readLong();
					/*long startTime = */in.readLong();
					/*int line = */in.readInt();
					/*int column = */in.readInt();

					this.addEvent(kind, count.getAndResetCounter());
					break;
				}
			case EVENT_JS_SCRIPT_ENTER_WITH_EVENTOBJ:
				{
					/*long scriptId = */in.readLong();
					/*long startTime = */in.readLong();
					/*int line = */in.readInt();
					/*int column = */in.readInt();

					/*String eventType = */this.getCached(readUTF16(in));
					/*String elementTag = */this.getCached(readUTF16(in));
					/*String elementInnerText = */this.getCached(readUTF16(in));

					// Attribute pairs follow as a key string and a variant value. The initial
					// capacity is capped so a large count does not allocate before its data is read.
					int numElementAttributes = in.readInt();
					List<Pair<String, String>> attributes = new ArrayList<Pair<String, String>>(
							Math.min(numElementAttributes, INITIAL_CAPACITY));

					for (int i = 0; i < numElementAttributes; i++) {
						String key = this.getCached(readUTF16(in));
						// Attribute values are read without quotes, so a string value is recorded
						// bare, unlike function and DOM arguments.
						String value = readVariant(in, false);

						attributes.add(new Pair<String, String>(key, value));
					}

					this.addEvent(kind, count.getAndResetCounter());
					break;
				}
			case EVENT_JS_SCRIPT_EXIT:
				{
					/*long scriptId = */in.readLong();
					/*long endTime = */in.readLong();
					/*int line = */in.readInt();
					/*int column = */in.readInt();

					this.addEvent(kind, count.getAndResetCounter());
					break;
				}
			case EVENT_JS_FUNCTION_ENTER:
				{
					/*long startTime = */in.readLong();
					/*int linkId = */in.readInt();
					/*int line = */in.readInt();

					this.addEvent(kind, count.getAndResetCounter());
					break;
				}
			case EVENT_JS_FUNCTION_ENTER_WITH_ARGS:
				{
					/*long startTime = */in.readLong();
					/*int linkId = */in.readInt();
					/*int line = */in.readInt();

					int numArgs = in.readInt();
					
					// Starts with at most INITIAL_CAPACITY slots; the loop below enlarges the
					// array only when it fills.
					String[] args = (numArgs == 0) ? NO_ARGS : new String[Math.min(numArgs, INITIAL_CAPACITY)];
					
					for (int i = 0; i < numArgs; i++) {
						if (i == args.length) {
							// The new size is computed as a long and capped at numArgs, so it
							// neither overflows nor exceeds the count. For example, numArgs 3000
							// grows from 1024 to 2048 at i = 1024, then to 3000 at i = 2048.
							args = Arrays.copyOf(args, (int) Math.min(2L * i, numArgs));
						}
						// Arguments are read with quoting, so a string argument x is recorded as
						// "x" and cached separately from a bare x.
						args[i] = readVariant(in, true);
					}

					this.addEvent(kind, count.getAndResetCounter());
					break;
				}
			case EVENT_JS_FUNCTION_EXIT:
				{
					/*long endTime = */in.readLong();
					/*int linkId = */in.readInt();
					/*int line = */in.readInt();

					this.addEvent(kind, count.getAndResetCounter());
					break;
				}
			case EVENT_JS_FUNCTION_EXIT_WITH_RETURN_VALUE:
				{
					/*long endTime = */in.readLong();
					/*int linkId = */in.readInt();
					/*int line = */in.readInt();

					/*String returnValue = */readVariant(in, true);

					this.addEvent(kind, count.getAndResetCounter());
					break;
				}
			case EVENT_JS_DOM_ENTER:
				{
					/*long startTime = */in.readLong();
					/*int linkId = */in.readInt();
					/*int line = */in.readInt();
					
					/*String name = */this.getCached(readUTF16(in));
					
					this.addEvent(kind, count.getAndResetCounter());
					break;
				}
			case EVENT_JS_DOM_ENTER_WITH_ARGS:
				{
					/*long startTime = */in.readLong();
					/*int linkId = */in.readInt();
					/*int line = */in.readInt();
					
					/*String name = */this.getCached(readUTF16(in));
					
					// The argument count comes before the target variant in the stream, so it must
					// be read before readVariant consumes the target.
					int numArgs = in.readInt();
					/*String target = */readVariant(in, true);
					
					// Same capped, doubling growth as the function-argument case.
					String[] args = (numArgs == 0) ? NO_ARGS : new String[Math.min(numArgs, INITIAL_CAPACITY)];
					
					for (int i = 0; i < numArgs; i++) {
						if (i == args.length) {
							args = Arrays.copyOf(args, (int) Math.min(2L * i, numArgs));
						}
						args[i] = readVariant(in, true);
					}
					
					this.addEvent(kind, count.getAndResetCounter());
					break;
				}
			case EVENT_JS_DOM_EXIT:
				{
					/*long endTime = */in.readLong();
					/*int linkId = */in.readInt();
					/*int line = */in.readInt();

					this.addEvent(kind, count.getAndResetCounter());
					break;
				}
			case EVENT_JS_DOM_EXIT_WITH_RETURN_VALUE:
				{
					/*long endTime = */in.readLong();
					/*int linkId = */in.readInt();
					/*int line = */in.readInt();

					/*String returnValue = */readVariant(in, true);

					this.addEvent(kind, count.getAndResetCounter());
					break;
				}
			case EVENT_JS_LINK_ADD:
				{
					/*int linkId = */in.readInt();
					/*int titleId = */in.readInt();
					/*int linkSourceId = */in.readInt();
					/*int timerDepth = */in.readInt();

					this.addEvent(kind, count.getAndResetCounter());
					break;
				}
			case EVENT_JS_LINK_RESOLVE:
				{
					/*int titleId = */in.readInt();
					/*int linkSourceId = */in.readInt();
					/*int linkTarget = */in.readInt();

					this.addEvent(kind, count.getAndResetCounter());
					break;
				}
			case EVENT_JS_INIT:
				{
					/*int unknown = */in.readInt();
					/*long windowId = */in.readLong();
					/*int urlLen = */in.readInt();

					this.addEvent(kind, count.getAndResetCounter());
					break;
				}
			case EVENT_JS_SHUTDOWN:
				{
					/*long windowId = */in.readLong();
					/*int urlLen = */in.readInt();

					this.addEvent(kind, count.getAndResetCounter());
					break;
				}
			case EVENT_JS_ERROR:
				{
					/*long time = */in.readLong();
					/*int thread = */in.readInt();

					/*String description = */this.getCached(readUTF16(in));

					this.addEvent(kind, count.getAndResetCounter());
					break;
				}
			case EVENT_NETWORK_START:
				{
					/*int connectionId = */in.readInt();
					/*long reqTime = */in.readLong();
					/*int urlLen = */in.readInt();

					/*String url = */this.getCached(readUTF16(in));

					this.addEvent(kind, count.getAndResetCounter());
					break;
				}
			case EVENT_NETWORK_DNS:
				{
					/*long endTime = */in.readLong();
					/*int connectionId = */in.readInt();

					this.addEvent(kind, count.getAndResetCounter());
					break;
				}
			case EVENT_NETWORK_CONNECT:
				{
					/*long endTime = */in.readLong();
					/*int connectionId = */in.readInt();

					this.addEvent(kind, count.getAndResetCounter());
					break;
				}
			case EVENT_NETWORK_REQUEST:
				{
					/*long endTime = */in.readLong();
					/*int connectionId = */in.readInt();

					this.addEvent(kind, count.getAndResetCounter());
					break;
				}
			case EVENT_NETWORK_RESPONSE:
				{
					/*long endTime = */in.readLong();
					/*int connectionId = */in.readInt();

					this.addEvent(kind, count.getAndResetCounter());
					break;
				}
			case EVENT_NETWORK_TERMINATE:
				{
					/*long reqTime = */in.readLong();
					/*int connectionId = */in.readInt();

					// a negative length means no content follows
					int contentLen = in.readInt();
					byte[] content = null;
					if (contentLen >= 0) {
						// readBytes copies the content in chunks, so a large declared length is
						// only allocated as its bytes arrive.
						content = readBytes(in, contentLen);
					}

					/*String method = */this.readUTF16(in);
					/*String url = */this.readUTF16(in);

					/*boolean completed = */in.readByte();

					// The method and url here, like the name of a mark event, bypass getCached.
					// They add to the byte totals but never appear in the string statistics.
					this.addEvent(kind, count.getAndResetCounter());
					break;
				}
			case EVENT_NETWORK_LINK_RESOLVE:
				{
					/*int linkId = */in.readInt();
					/*int connectionId = */in.readInt();

					this.addEvent(kind, count.getAndResetCounter());
					break;
				}
			case EVENT_METRICS:
				{
					/*long heap = */in.readLong();
					/*long gc = */in.readLong();
					/*long cpu = */in.readLong();
					/*long executionTime = */in.readLong();
					/*long parseTime = */in.readLong();

					this.addEvent(kind, count.getAndResetCounter());
					break;
				}
			case EVENT_NATIVE_ENTER:
				{
					/*int functionId = */in.readInt();
					/*long timestamp = */in.readLong();
					/*long threadId = */in.readLong();

					this.addEvent(kind, count.getAndResetCounter());
					break;
				}
			case EVENT_NATIVE_EXIT:
				{
					/*int functionId = */in.readInt();
					/*long timestamp = */in.readLong();
					/*long threadId = */in.readLong();

					this.addEvent(kind, count.getAndResetCounter());
					break;
				}
			case EVENT_NATIVE_ENTER_CAPTURE:
				{
					/*int functionId = */in.readInt();
					/*long timestamp = */in.readLong();
					/*long threadId = */in.readLong();
					
					int stackDepth = in.readInt(); 
					
					// A depth of 0 gives an empty array and skips the loop. Larger depths grow
					// like the argument arrays, with each frame being one 8-byte long.
					long[] stack = new long[Math.min(stackDepth, INITIAL_CAPACITY)];
					
					for (int i = 0; i < stackDepth; i++) {
						if (i == stack.length) {
							stack = Arrays.copyOf(stack, (int) Math.min(2L * i, stackDepth));
						}
						stack[i] = in.readLong();
					}

					this.addEvent(kind, count.getAndResetCounter());
					break;
				}
			case EVENT_MARK:
				{
					/*int streamId = */in.readInt();
					/*long timestamp = */in.readLong();
					
					/*String name = */readUTF16(in);
															
					this.addEvent(kind, count.getAndResetCounter());
					break;
				}
			case EVENT_THREAD_ATTACH:
				{
					/*int id = */in.readInt();
					/*long baseOffset = */in.readLong();
					
					this.addEvent(kind, count.getAndResetCounter());
					break;
				}
			case EVENT_THREAD_DETACH:
				{
					/*int threadId = */in.readInt();
					/*long baseOffset = */in.readLong();
					/*long timestampOffset = */in.readLong();
					
					this.addEvent(kind, count.getAndResetCounter());
					break;
				}
			default:
				// A code without a case stops decoding, because the field layout, and with it the
				// next event boundary, would be unknown. The exception passes through readEvents.
				throw new RuntimeException("Unknown event kind " + kind);
		}
	}

	/**
	 * A stored string plus the number of times it was looked up again after first being seen.
	 */
	private static class CacheEntry {

		public final String value;
		/**
		 * Starts at 0 on first insertion, so a string seen n times has n - 1 hits.
		 */
		public int hits;

		public CacheEntry(String value) {
			this.value = value;
			this.hits = 0;
		}

	}

	/**
	 * Keyed by the decoded text itself; getCached returns the first instance stored for equal
	 * text.
	 */
	private Map<String, CacheEntry> stringCache = new HashMap<String, CacheEntry>();

	/**
	 * Reads a one-byte type tag and renders the value that follows as text. Empty, null and
	 * dispatch values carry no payload bytes.
	 */
	private String readVariant(DataInputStream in, boolean quoteStrings) throws IOException {
		int vt = in.readByte();

		switch (vt) {
			case TYPE_EMPTY:
				return "undefined";
			case TYPE_NULL:
				return "null";
			case TYPE_BOOL:
				// Only a payload byte of exactly 1 is true; any other value gives false.
				return Boolean.toString(in.readByte() == 1);
			case TYPE_I4:
				return Integer.toString(in.readInt());
			case TYPE_R8:
				return Double.toString(in.readDouble());
			case TYPE_BSTR:
				// With quoteStrings, the cached text includes the quotes, so "a" and a are
				// separate cache entries. A null string is concatenated as the text null.
				if (quoteStrings) {
					return getCached("\"" + readUTF16(in) + "\"");
				} else {
					return getCached(readUTF16(in));
				}
			case TYPE_DISPATCH:
				return "*";
			case TYPE_ELEMENT:
				// Element variants carry a tag name, rendered in lower case inside angle brackets:
				// DIV becomes <div>.
				return getCached("<" + readUTF16(in).toLowerCase() + ">");
		}

		// Reached for any tag outside 0 to 7, since the payload size of such a variant is unknown.
		throw new RuntimeException();
	}

	/**
	 * Returns the stored instance for equal text and increments its hit count, or else stores str
	 * with zero hits. Each call therefore both deduplicates the string and feeds the repeat
	 * statistics.
	 */
	private String getCached(String str) {
		CacheEntry res = stringCache.get(str);
		if (res == null) {
			res = new CacheEntry(str);
			stringCache.put(str, res);
		} else {
			res.hits++;
		}

		return res.value;
	}

	/**
	 * Reads a little-endian UTF-16 string prefixed by its byte length; a length of -1 stands for null.
	 */
	private String readUTF16(DataInput in) throws IOException {
		// The prefix counts bytes, not characters.
		int len = in.readInt();

		if (len == -1) {
			return null;
		}

		byte[] data = readBytes(in, len);

		// Two bytes per char; with an odd length the last byte is read but dropped.
		char[] res = new char[len / 2];

		for (int i = 0; i < (len / 2); i++) {
			// Low byte first: the bytes 0x41, 0x00 give char 0x0041.
			int ch = ((data[2 * i + 1] & 0xFF) << 8) | (data[2 * i] & 0xFF);
			res[i] = (char) ch;
		}

		return new String(res);
	}

	private static byte[] readBytes(DataInput in, int len) throws IOException {
		// The buffer and output start at no more than INITIAL_CAPACITY bytes, and the result grows
		// only as chunks are read. For example, len 2500 is read as 1024, 1024 and 452 bytes, and
		// len 0 returns an empty array without reading.
		byte[] buffer = new byte[Math.min(len, INITIAL_CAPACITY)];
		ByteArrayOutputStream out = new ByteArrayOutputStream(buffer.length);
		int remaining = len;
		while (remaining > 0) {
			int n = Math.min(remaining, buffer.length);
			// readFully either fills n bytes or throws EOFException, which ends readEvents if the
			// stream is cut short.
			in.readFully(buffer, 0, n);
			out.write(buffer, 0, n);
			remaining -= n;
		}
		return out.toByteArray();
	}

	/**
	 * Returns the name of the public EVENT constant whose value equals id, or null if none does.
	 * getFields sees only public fields, so the private TYPE_ and capacity constants are never
	 * matched.
	 */
	private static String getName(int id) throws Exception {
		Field[] fields = EventStreamStatistics.class.getFields();
		for (Field field : fields) {
			if (field.getName().startsWith("EVENT")) {
				// getInt(null) works because the constants are static.
				int value = field.getInt(null);
				if (value == id) {
					return field.getName();
				}
			}
		}

		return null;
	}

	public static void main(String[] args) throws Exception {
		EventStreamStatistics s = new EventStreamStatistics();

		// The sample session is read gzip-decompressed through a 64 KiB buffer, with the path
		// resolved against the working directory.
		BufferedInputStream eventStream = new BufferedInputStream(new GZIPInputStream(
				new FileInputStream("testdata/session/events")), 64 * 1024);

		s.read(eventStream);

		System.err.println("Events:");
		for (Map.Entry<Integer, Integer> entry : s.eventSize.entrySet()) {
			// Totals are printed in whole KiB by integer division, so a kind with fewer than 1024
			// bytes shows 0. The row order follows HashMap iteration and is arbitrary.
			System.err.printf("%8d %s\n", entry.getValue() / 1024, getName(entry.getKey()));
		}

		System.err.println();
		System.err.println("Strings:");
		for (Map.Entry<String, CacheEntry> entry : s.stringCache.entrySet()) {
			// Only strings repeated more than 1000 times are listed.
			if (entry.getValue().hits > 1000) {
				System.err.printf("%8d %s\n", entry.getValue().hits, entry.getKey());
			}
		}

		int total = 0;
		int uniq = 0;
		for (Map.Entry<String, CacheEntry> entry : s.stringCache.entrySet()) {
			// Size is estimated at 2 bytes per char, as in the UTF-16 stream.
			int size = entry.getKey().length() * 2;
			uniq += size;
			// total adds the size once per repeat, not once per occurrence: a 3-char string seen 3
			// times adds 6 to uniq and 12 to total.
			total += size * entry.getValue().hits;
		}

		System.err.println();
		System.err.println("Total string size: " + total);
		System.err.println("Total uniq string size: " + uniq);
	}
}
