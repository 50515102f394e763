/*
 * Checks that each statistics run reports mail send times only for mails sent since the previous
 * run. The builder records just the max, average and min triple of each run and ignores the other
 * sections. The clock supplier always returns 0.
 */
package com.dynatrace.diagnostics.core.incidents.mail.stats;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import java.util.ArrayList;
import java.util.List;
import java.util.Map.Entry;
import java.util.SortedSet;

import org.junit.jupiter.api.Test;

class IncidentMailStatisticsTest {

	@Test
	void sendTimesCoverOnlyTheReportedPeriod() {
		List<double[]> times = new ArrayList<double[]>();
		IncidentMailStatistics statistics = new IncidentMailStatistics(null, () -> new IncidentMailStatistics.MailStatisticsBuilder() {
			public void logHeader(long periodStart, long periodEnd, long delayInMinutes) {}
			public void logTotalCounts(long sentCount, long failedCount, int retries) {}
			public void logTimesPerMail(double max, double avg, double min) {
				times.add(new double[] { max, avg, min });
			}
			public void logStatisticsPerIncidentRules(SortedSet<Entry<String, Integer>> sortedEntries, int maxKeyLength) {}
			public void logErrorStatistics(SortedSet<Entry<String, Integer>> sortedEntries) {}
			public String createSummary() {
				return "";
			}
		}, () -> 0L);

		// The first period has one mail at 900 and the second has one at 100. If the first period
		// were not cleared, the second run would report a max of 900 and an average of 500.
		statistics.notifyMailSent("Disk full", "Prod", "", 900);
		statistics.run();
		statistics.notifyMailSent("Disk full", "Prod", "", 100);
		statistics.run();

		// Index 1 is the triple from the second run.
		assertArrayEquals(new double[] { 100, 100, 100 }, times.get(1));
	}
}
