/*
 * Writes an event stream by hand with DataOutputStream (big-endian numbers), runs
 * EventStreamStatistics.read over it, and takes its private eventSize map by reflection. That map
 * totals the bytes per event kind. The expected sizes add up the fields as written: a 4-byte kind,
 * 8-byte longs, 4-byte ints, single bytes, and strings written as a 4-byte length plus two bytes
 * per character.
 */
package com.dynatrace.diagnostics.browser.server.events;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Map;

import org.junit.jupiter.api.Test;

class EventStreamStatisticsTest {

	private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
	private final DataOutputStream out = new DataOutputStream(bytes);

	/** A little-endian UTF-16 string after its byte length. */
	private void writeUTF16(String s) throws IOException {
		// The length counts bytes, not characters: "err" is written as 6 followed by 6 bytes.
		out.writeInt(s.length() * 2);
		for (char c : s.toCharArray()) {
			// Low byte first, then the high byte, which makes the text little-endian.
			out.writeByte(c & 0xFF);
			out.writeByte(c >> 8);
		}
	}

	@SuppressWarnings("unchecked")
	private Map<Integer, Integer> read() throws Exception {
		// A new statistics object and input stream on each call, over everything written so far.
		EventStreamStatistics statistics = new EventStreamStatistics();
		statistics.read(new ByteArrayInputStream(bytes.toByteArray()));
		Field sizes = EventStreamStatistics.class.getDeclaredField("eventSize");
		sizes.setAccessible(true);
		return (Map<Integer, Integer>) sizes.get(statistics);
	}

	@Test
	void readsDomExitWithReturnValueAndScriptError() throws Exception {
		out.writeInt(4);
		// the header's 4 bytes count to the first event
		out.writeInt(EventStreamStatistics.EVENT_JS_DOM_EXIT);
		// A DOM exit is 4 + 8 + 4 + 4 = 20 bytes; the first one also carries the 4 header bytes,
		// which makes 24.
		out.writeLong(1L);
		out.writeInt(2);
		out.writeInt(3);
		out.writeInt(EventStreamStatistics.EVENT_JS_DOM_EXIT_WITH_RETURN_VALUE);
		out.writeLong(1L);
		out.writeInt(2);
		out.writeInt(3);
		// 20 bytes as for a plain exit, plus 1 for this byte and 4 + 2 for "x", gives 27.
		out.writeByte(5);
		writeUTF16("x");
		out.writeInt(EventStreamStatistics.EVENT_JS_ERROR);
		out.writeLong(1L);
		out.writeInt(2);
		// 4 + 8 + 4 for kind, long and int, plus 4 + 6 for "err", gives 26.
		writeUTF16("err");
		// A second DOM exit shows that sizes of one kind add up: 24 + 20.
		out.writeInt(EventStreamStatistics.EVENT_JS_DOM_EXIT);
		out.writeLong(1L);
		out.writeInt(2);
		out.writeInt(3);

		Map<Integer, Integer> sizes = read();
		assertEquals(24 + 20, sizes.get(EventStreamStatistics.EVENT_JS_DOM_EXIT));
		assertEquals(27, sizes.get(EventStreamStatistics.EVENT_JS_DOM_EXIT_WITH_RETURN_VALUE));
		assertEquals(26, sizes.get(EventStreamStatistics.EVENT_JS_ERROR));
	}

	@Test
	void readsEventObjectAttributeValuesAsVariants() throws Exception {
		out.writeInt(4);
		// 4 + 8 + 8 + 4 + 4 = 28 bytes before the strings. The strings "click", "A" and "go" add
		// 14, 6 and 8, and the header's 4 bytes count here too.
		out.writeInt(EventStreamStatistics.EVENT_JS_SCRIPT_ENTER_WITH_EVENTOBJ);
		out.writeLong(1L);
		out.writeLong(2L);
		out.writeInt(3);
		out.writeInt(4);
		writeUTF16("click");
		writeUTF16("A");
		writeUTF16("go");
		// An attribute count of 1 (4 bytes), then the name "href" (12) and the value: one byte
		// plus "#" (7). The total is 83.
		out.writeInt(1);
		writeUTF16("href");
		out.writeByte(5);
		writeUTF16("#");
		out.writeInt(EventStreamStatistics.EVENT_JS_DOM_EXIT);
		out.writeLong(1L);
		out.writeInt(2);
		out.writeInt(3);

		Map<Integer, Integer> sizes = read();
		assertEquals(4 + 28 + 14 + 6 + 8 + 4 + 12 + 7, sizes.get(EventStreamStatistics.EVENT_JS_SCRIPT_ENTER_WITH_EVENTOBJ));
		// 20 with no header bytes, because this exit is not the first event.
		assertEquals(20, sizes.get(EventStreamStatistics.EVENT_JS_DOM_EXIT));
	}
}
