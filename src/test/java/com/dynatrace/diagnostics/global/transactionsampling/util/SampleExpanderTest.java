/*
 * Checks how expandSlices turns resolved slices of one sampled thread into full samples. Each
 * slice states how many frames of the previous stack to keep and lists the frames that follow
 * them. Tick stamps become timestamps relative to the first slice through the agent record. A
 * slice whose kept-frame count does not fit the previous stack ends the sequence with an error,
 * and no slices or no agent give the shared empty sequence.
 */
package com.dynatrace.diagnostics.global.transactionsampling.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dynatrace.diagnostics.global.AgentRecord;
import com.dynatrace.diagnostics.global.transactionsampling.MethodRecord;
import com.dynatrace.diagnostics.global.transactionsampling.MethodTable;
import com.dynatrace.diagnostics.global.transactionsampling.ResolvedSlice;
import com.dynatrace.diagnostics.global.transactionsampling.Sample;
import com.dynatrace.diagnostics.global.transactionsampling.SampleSequence;
import com.dynatrace.diagnostics.util.compatible.OpenBitSet;
import com.dynatrace.diagnostics.util.modern.Version;

import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;

import org.junit.jupiter.api.Test;

/**
 * Slices of a sampled thread are stitched into full call stacks.
 */
class SampleExpanderTest {

	/**
	 * Fixed method records used as frames; each stack array lists the outermost frame first and
	 * the leaf last.
	 */
	private static final MethodRecord MAIN = new MethodRecord("main", "([Ljava/lang/String;)V", "app.Main");
	private static final MethodRecord SERVE = new MethodRecord("serve", "()V", "app.Server");
	private static final MethodRecord READ = new MethodRecord("read", "()I", "java.io.InputStream");
	private static final MethodRecord QUERY = new MethodRecord("query", "()V", "app.Dao");

	/** Ticks count from 1000; two ticks are one millisecond. */
	private final AgentRecord agent = new AgentRecord(Version.current, 1, "agent", "host", 42, 1, 0L, 0L, 1000L, 0.5d, null);

	/**
	 * Builds a slice whose diff is the count of frames kept from the previous stack, and marks the
	 * given stack positions as instrumented in a bit set sized to the stack.
	 */
	private static ResolvedSlice slice(long tick, int diff, MethodRecord[] stack, int... instrumented) {
		OpenBitSet bits = new OpenBitSet(stack.length);
		for (int i : instrumented) {
			bits.set(i);
		}
		return new ResolvedSlice((byte) 1, tick, (short) diff, stack, bits);
	}

	@Test
	void slicesExpandToFullStacks() {
		// Trace: the first slice is a full stack; the second keeps MAIN and SERVE (diff 2) and
		// adds QUERY; the third keeps only MAIN (diff 1) and adds READ.
		SampleSequence sequence = SampleExpander.expandSlices(Arrays.asList(
				slice(1000, 0, new MethodRecord[] { MAIN, SERVE, READ }, 1),
				slice(1020, 2, new MethodRecord[] { QUERY }),
				slice(1040, 1, new MethodRecord[] { READ })), agent);

		assertFalse(sequence.isEmpty());
		assertEquals(3, sequence.size());
		Iterator<Sample> samples = sequence.iterator();

		Sample first = samples.next();
		assertArrayEquals(new MethodRecord[] { MAIN, SERVE, READ }, first.getMethods());
		assertEquals(0, first.getDiffStartIndex());
		// The first slice's tick of 1000 is the zero point of the timestamps.
		assertEquals(0d, first.getTimeStamp());
		// The leaf index is that of the last frame, 2 for this three-frame stack.
		assertEquals(2, first.getLeafIdx());

		Sample second = samples.next();
		assertArrayEquals(new MethodRecord[] { MAIN, SERVE, QUERY }, second.getMethods());
		assertEquals(2, second.getDiffStartIndex());
		// Tick 1020 lies 20 ticks after 1000, and at two ticks per millisecond that gives 10.
		assertEquals(10d, second.getTimeStamp());
		assertTrue(second.isInstrumented(1), "instrumentation of kept frames is carried over");
		// QUERY is new in this slice and the slice marks no position, so index 2 is not
		// instrumented.
		assertFalse(second.isInstrumented(2));

		Sample third = samples.next();
		assertArrayEquals(new MethodRecord[] { MAIN, READ }, third.getMethods());
		assertEquals(1, third.getDiffStartIndex());
		assertFalse(samples.hasNext());

		// the instrumented method is matchable wherever it shows up again
		MethodTable.MatchableResolver resolver = sequence.getMatchableResolver();
		// A hand-built sample puts SERVE at index 0, while SERVE was marked at index 1 in the
		// first slice, so the resolver goes by method rather than by position.
		Sample elsewhere = new Sample((byte) 1, new MethodRecord[] { SERVE, READ }, 0, 0d, null);
		assertTrue(resolver.isMatchable(elsewhere, 0));
		assertFalse(resolver.isMatchable(elsewhere, 1));
	}

	@Test
	void sliceThatDoesNotFitEndsTheSequence() {
		// The second slice asks to keep 3 frames while the previous stack holds only MAIN, so it
		// cannot be joined.
		SampleSequence sequence = SampleExpander.expandSlices(Arrays.asList(
				slice(1000, 0, new MethodRecord[] { MAIN }),
				slice(1002, 3, new MethodRecord[] { READ }),
				slice(1004, 0, new MethodRecord[] { MAIN })), agent);
		Iterator<Sample> samples = sequence.iterator();

		// The first sample still comes out; the error is only raised once iteration reaches the
		// bad slice, not by expandSlices itself.
		samples.next();
		assertThrows(SamplingCorrelationFailedException.class, samples::next);
		assertFalse(samples.hasNext(), "no sample follows a failed correlation");
	}

	@Test
	void noSlicesGiveTheEmptySequence() {
		assertSame(SampleSequence.EMPTY_SAMPLE_SEQUENCE, SampleExpander.expandSlices(Collections.<ResolvedSlice>emptyList(), agent));
		// A missing agent record also yields the empty sequence, even when a slice is present.
		assertSame(SampleSequence.EMPTY_SAMPLE_SEQUENCE, SampleExpander.expandSlices(Arrays.asList(slice(1000, 0, new MethodRecord[] { MAIN })), null));
		assertFalse(SampleSequence.EMPTY_SAMPLE_SEQUENCE.iterator().hasNext());
	}
}
