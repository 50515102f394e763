/*
 * Checks how the pass progress maps progress within a pass onto the client's range and passes it
 * on to a progress adapter. ClientProgress keeps the last progress and timeframe end it was given,
 * so each assertion reads what the client was told.
 */
package com.dynatrace.diagnostics.core.analytics.executor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoAdapter;

import org.junit.jupiter.api.Test;

/**
 * The progress of an offline analyzer run: each pass takes its share of the run's range, and the
 * timeframes the session readers report give the run's path end dates.
 */
class AnalyzerPassProgressTest {

	/** The progress the client sees. */
	private static class ClientProgress extends ProgressInfoAdapter {
		/**
		 * Both fields start at -1 so an assertion can tell a value never sent from a real 0.
		 */
		int progress = -1;
		double timeframeEnd = -1;

		@Override
		public void setProgress(int progress) {
			this.progress = progress;
		}

		@Override
		public void setProgress(int progress, String message) {
			this.progress = progress;
		}

		@Override
		public void setProgress(int progress, String message, double timeframeStart, double timeframeEnd) {
			this.progress = progress;
			this.timeframeEnd = timeframeEnd;
		}
	}

	@Test
	void eachPassTakesItsShareOfTheRange() {
		ClientProgress client = new ClientProgress();
		AnalyzerPassProgress progress = new AnalyzerPassProgress(client, 10, 90, 2);

		progress.nextPassStarted(50);
		// Range 10 to 90 over two passes gives 40 per pass, so 50 of 100 in the first pass maps to
		// 10 + 20 = 30.
		progress.setProgress(50);
		assertEquals(30, client.progress);

		progress.nextPassStarted(50);
		// Starting the second pass alone moves the client to that pass's start, 10 + 40 = 50.
		assertEquals(50, client.progress);
		progress.setProgress(100);
		assertEquals(90, progress.getCurrentProgress());

		progress.markAnalysisFinished();
		assertEquals(90, client.progress);
	}

	@Test
	void readerTimeframesGiveThePathEndDates() {
		ClientProgress client = new ClientProgress();
		AnalyzerPassProgress progress = new AnalyzerPassProgress(client, 1, 9, 1);
		progress.startProgress(200);

		progress.setProgress(100, "reading", 1000.0, 5000.0);
		// With one pass over 1 to 9 and 200 as the end, 100 maps to 1 + 8 × 100 / 200 = 5.
		assertEquals(5, client.progress);
		assertEquals(-1, client.timeframeEnd, "timeframes are passed on only when tracked");

		progress.trackAnalyzedTimeframe(null, null, 0, 0);
		progress.setProgress(200, "reading", 500.0, 3000.0);
		assertEquals(9, client.progress);
		assertEquals(3000.0, client.timeframeEnd);
		// The expected 500 is the second call's start and 5000 is the first call's end, so the
		// timeframe sent before tracking still counts.
		assertEquals(500, progress.getMinPathEndDate());
		assertEquals(5000, progress.getMaxPathEndDate());
	}

	@Test
	void aCanceledClientCancelsTheRun() {
		ClientProgress client = new ClientProgress();
		AnalyzerPassProgress progress = new AnalyzerPassProgress(client, 10, 90, 1);
		client.setCanceled();
		assertTrue(progress.isCanceled());
	}
}
