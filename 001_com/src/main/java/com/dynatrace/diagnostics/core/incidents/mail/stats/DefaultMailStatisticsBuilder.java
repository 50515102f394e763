/*
 * Formats incident mail statistics as plain text by appending each section to one internal buffer.
 * createSummary then hands out the whole text and clears the buffer. Sections appear in the order
 * the caller invokes them; the statistics owner calls the header first, then totals, times and
 * per-rule counts, optionally errors, and finally the summary. The class does no synchronization
 * of its own.
 */
package com.dynatrace.diagnostics.core.incidents.mail.stats;

import com.dynatrace.diagnostics.core.incidents.mail.stats.IncidentMailStatistics.BuilderFactory;
import com.dynatrace.diagnostics.core.incidents.mail.stats.IncidentMailStatistics.MailStatisticsBuilder;
import com.dynatrace.diagnostics.sdk.ui.utils.TextUtils;
import com.dynatrace.diagnostics.sdk.units.CommonUnit;

import java.util.Date;
import java.util.Map.Entry;
import java.util.SortedSet;

import org.apache.commons.lang3.StringUtils;

public class DefaultMailStatisticsBuilder implements MailStatisticsBuilder {

	/**
	 * The factory hands out a fresh builder on every call, so each report starts with an empty
	 * buffer.
	 */
	public static final BuilderFactory FACTORY = new BuilderFactory() {
		public MailStatisticsBuilder createBuilder() {
			return new DefaultMailStatisticsBuilder();
		}
	};

	private static final String rulesColumnTitle = "System profile /  Incident rule";

	/**
	 * Accumulates the report text until createSummary takes it and replaces the buffer.
	 */
	private StringBuilder buffer = new StringBuilder();

	/**
	 * Writes one line per error with its count first; for example, a count of 3 prints "3 x "
	 * followed by the message. Lines follow the iteration order of the given set.
	 */
	public void logErrorStatistics(SortedSet<Entry<String, Integer>> sortedEntries) {
		buffer.append("\nErrors: \n");
		for (Entry<String, Integer> entry : sortedEntries) {
			buffer.append(entry.getValue());
			buffer.append(" x ");
			buffer.append(entry.getKey());
			buffer.append('\n');
		}
	}

	public void logHeader(long periodStart, long periodEnd, long delayInMinutes) {
		buffer.append("Incident Mail Statistics\n");
		buffer.append(" From: ");
		buffer.append(new Date(periodStart));
		buffer.append(" to: ");
		buffer.append(new Date(periodEnd));
		buffer.append(" (");
		// The printed duration is the span between the two timestamps, passed to formatDuration
		// with an hour unit; a 60 minute period is 3600000 ms.
		buffer.append(TextUtils.formatDuration(periodEnd - periodStart, CommonUnit.Hour));
		buffer.append(")\n");
		buffer.append(" Next statistics will be logged in ");
		buffer.append(delayInMinutes);
		buffer.append(" minutes.\n\n");
	}

	public void logTotalCounts(long sentCount, long failedCount, int retries) {
		buffer.append("Total mails:\n");
		buffer.append(" Sent:    ");
		buffer.append(sentCount);
		buffer.append("\n Failed:  ");
		buffer.append(failedCount);
		buffer.append(" (after ");
		buffer.append(retries);
		buffer.append(" retries)\n\n");
	}

	/**
	 * The three values are printed in the order maximum, average, minimum, each rounded by
	 * formatMillis.
	 */
	public void logTimesPerMail(double max, double avg, double min) {
		buffer.append("Time to send a single mail:\n");
		buffer.append("  Maximum:  ");
		buffer.append(formatMillis(max));
		buffer.append('\n');
		buffer.append("  Average:  ");
		buffer.append(formatMillis(avg));
		buffer.append('\n');
		buffer.append("  Minimum:  ");
		buffer.append(formatMillis(min));
		buffer.append("\n\n");
	}

	/**
	 * Rounds to zero decimals through formatNumber and appends a " ms" suffix.
	 */
	private static String formatMillis(double value) {
		return TextUtils.formatNumber(value, 0) + " ms";
	}

	public void logStatisticsPerIncidentRules(SortedSet<Entry<String, Integer>> sortedEntries, int maxKeyLength) {
		// The column width is the wider of the longest key and the 31-character title, plus 4. A
		// longest key of 20 gives 35, and a key of 40 gives 44.
		final int rulesColumnWidth = Math.max(maxKeyLength, rulesColumnTitle.length()) + 4;
		buffer.append(StringUtils.rightPad(rulesColumnTitle, rulesColumnWidth));
		buffer.append(" Mails\n");
		// The dash line is maxKeyLength dashes plus 16 more, so its length follows the longest key
		// and not the padded column width.
		buffer.append(StringUtils.repeat("-", maxKeyLength));
		buffer.append("----------------\n");

		for (Entry<String, Integer> entry : sortedEntries) {
			// Each key is right-padded to the column width, and a space and its mail count follow
			// it.
			buffer.append(StringUtils.rightPad(entry.getKey(), rulesColumnWidth));
			buffer.append(' ');
			buffer.append(entry.getValue());
			buffer.append('\n');
		}
	}

	/**
	 * Returns the accumulated text and swaps in a new buffer, so a second call with no new
	 * sections returns an empty string.
	 */
	public String createSummary() {
		String result = buffer.toString();
		buffer = new StringBuilder();
		return result;
	}

}
