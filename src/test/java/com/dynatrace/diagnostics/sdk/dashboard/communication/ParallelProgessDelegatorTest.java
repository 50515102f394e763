/*
 * Checks how a progress delegator with maximum 100 and one sub-progress scales the sub-progress by
 * its own maximum before passing it to the outer progress info, including after the sub-progress
 * is restarted.
 */
package com.dynatrace.diagnostics.sdk.dashboard.communication;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class ParallelProgessDelegatorTest {

	/** Remembers the last progress the delegator passed on. */
	private static final class Recorder extends ProgressInfoAdapter {
		/**
		 * Set to -1 so that any progress passed on shows up as a change.
		 */
		int progress = -1;

		@Override
		public void setProgress(int progress) {
			this.progress = progress;
		}
	}

	@Test
	void subProgressIsReadInUnitsOfItsOwnMaximum() {
		Recorder recorder = new Recorder();
		ParallelProgessDelegator delegator = ParallelProgessDelegator.startProgress(recorder, 100, 1);
		ProgressInfoInterface sub = delegator.getSubProgressInfos().iterator().next();
		// Progress 100 of 200 gives 50 of the outer 100. After a restart with maximum 10, progress
		// 5 gives 50 again, so the new maximum replaces the old one.
		sub.startProgress(200);
		sub.setProgress(100);
		assertEquals(50, recorder.progress);
		sub.done();
		assertEquals(100, recorder.progress);

		sub.startProgress(10);
		sub.setProgress(5);
		assertEquals(50, recorder.progress);
		sub.done();
		assertEquals(100, recorder.progress);
	}
}
