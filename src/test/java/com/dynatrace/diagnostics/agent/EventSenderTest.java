/*
 * Checks how EventSender writes path and method-entry events into the buffers that
 * NativeAgentStandIn keeps, and what it does when a buffer is too small. Each test reads the
 * written events back with StandInEvents.take, which also empties the record. It then decodes
 * their fields with ByteBuffer getters in the exact order they were written, so any change to a
 * field's width or position breaks these reads.
 */
package com.dynatrace.diagnostics.agent;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dynatrace.diagnostics.agent.introspection.Introspection;
import com.dynatrace.diagnostics.agent.standin.NativeAgentStandIn;
import com.dynatrace.diagnostics.agent.standin.StandInEvents;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class EventSenderTest {

	@BeforeAll
	static void startAgent() {
		// Runs once for the class, so every test here shares the agent that Agent.getInstance
		// returns.
		NativeAgentStandIn.start(42);
	}

	@BeforeEach
	void dropKeptEvents() {
		// Clears events left by earlier tests, so that each test's own take sees only what that
		// test sent.
		StandInEvents.take();
	}

	/**
	 * Decodes an int byte count followed by that many UTF-8 bytes; for "aé" the count is 3,
	 * because é takes two bytes in UTF-8.
	 */
	private static String readString(ByteBuffer b) {
		byte[] s = new byte[b.getInt()];
		b.get(s);
		return new String(s, StandardCharsets.UTF_8);
	}

	@Test
	void writesEventsIntoNativeBuffers() {
		TraceTag tag = new TraceTag();
		// The non-ASCII character checks that the tag info is written as UTF-8 bytes with a byte
		// count, not a character count.
		tag.setTagInfo("aé");
		// a new path sends its start root path event
		tag.setTag(true);

		EventSender sender = (EventSender) Agent.getInstance().getEventSender();
		// plain entry: the native call; with a captured argument: written through the provider
		sender.addMethodEntryEvent(5, tag, 11, 1000L, 2000L, false);
		Introspection.captureObject("arg", tag);
		// After an object has been captured, the same call goes through the provider path, so the
		// two entries below differ only in their tails.
		sender.addMethodEntryEvent(6, tag, 12, 3000L, 4000L, false);

		List<StandInEvents.Event> events = StandInEvents.take();
		// The expected order is the root path event from setTag, then the native entry, then the
		// provider entry.
		assertEquals(3, events.size());

		ByteBuffer root = events.get(0).buffer();
		assertEquals(38, events.get(0).type);
		// The root event holds the tag id, the thread hash, the tag info and the current thread's
		// name, in that order.
		assertEquals(tag.pathState.tagId, root.getInt());
		assertEquals(tag.getThreadHashCode(), root.getInt());
		assertEquals("aé", readString(root));
		assertEquals(Thread.currentThread().getName(), readString(root));

		ByteBuffer nativeEntry = events.get(1).buffer();
		assertEquals(1, events.get(1).type);
		assertEquals(5, nativeEntry.getInt());
		assertEquals(11, nativeEntry.getInt());
		assertEquals(1000L, nativeEntry.getLong());
		assertEquals(2000L, nativeEntry.getLong());
		// The native entry ends with the tag id, while the provider entry instead ends with two
		// single bytes and the captured name.
		assertEquals(tag.pathState.tagId, nativeEntry.getInt());

		ByteBuffer providerEntry = events.get(2).buffer();
		assertEquals(1, events.get(2).type);
		assertEquals(6, providerEntry.getInt());
		assertEquals(12, providerEntry.getInt());
		assertEquals(3000L, providerEntry.getLong());
		assertEquals(4000L, providerEntry.getLong());
		assertEquals(1, providerEntry.get());
		assertEquals(9, providerEntry.get());
		assertEquals("arg", readString(providerEntry));
	}

	@Test
	void fullBufferDropsEventAndCountsIt() {
		EventSender sender = (EventSender) Agent.getInstance().getEventSender();
		TraceTag tag = new TraceTag();
		tag.setTag(false);
		int skippedBefore = StandInEvents.skippedEvents();
		// At 16 bytes neither event fits: the provider entry alone needs 4+4+8+8+1+1+4+3 = 33
		// bytes, as traced in the test above.
		StandInEvents.setBufferSize(16);
		try {
			// a skipped method entry counts on the path
			Introspection.captureObject("arg", tag);
			sender.addMethodEntryEvent(5, tag, 11, 1000L, 2000L, false);
			assertTrue(tag.isTag());
			// The dropped entry leaves the tag set but raises the path's own skipped count from 0
			// to 1.
			assertEquals(1, tag.pathState.skippedEvents);

			// a skipped path start clears the thread's tag
			sender.addStartPathEvent(tag);
			assertFalse(tag.isTag());
		} finally {
			// Restoring the size in finally keeps later tests from running with 16-byte buffers
			// even when an assertion here fails.
			StandInEvents.setBufferSize(8192);
		}
		// Both drops, the entry and the path start, are counted by StandInEvents, and no event
		// reaches the record.
		assertEquals(skippedBefore + 2, StandInEvents.skippedEvents());
		assertTrue(StandInEvents.take().isEmpty());
	}
}
