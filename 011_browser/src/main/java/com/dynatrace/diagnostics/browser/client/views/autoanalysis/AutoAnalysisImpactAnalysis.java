package com.dynatrace.diagnostics.browser.client.views.autoanalysis;

import com.dynatrace.diagnostics.browser.server.model.Activity;
import com.dynatrace.diagnostics.browser.server.model.ActivityKind;
import com.dynatrace.diagnostics.browser.server.model.Contributor;
import com.dynatrace.diagnostics.browser.server.model.NetworkActivity;
import com.dynatrace.diagnostics.browser.server.model.NetworkRequest;
import com.dynatrace.diagnostics.browser.server.model.ScriptActivity;
import com.dynatrace.diagnostics.browser.server.statistics.summary.SummaryChartDataModel;
import com.dynatrace.diagnostics.browser.server.statistics.summary.SummaryChartDataModelRecord;
import com.dynatrace.diagnostics.browser.server.statistics.summary.SummaryChartDataModelSeries;
import com.dynatrace.diagnostics.browser.server.statistics.summary.SummaryPageStatisticsRecord;
import com.dynatrace.diagnostics.browser.util.ColorPaletteGenerator;
import com.dynatrace.diagnostics.sdk.ui.components.notification.NotificationType;
import com.dynatrace.diagnostics.util.ui.RgbColor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Analyzes the impact of the various sections in the automatic analysis report
 * and calculated the possible saved time in the various categories.
 */

public class AutoAnalysisImpactAnalysis {

	/**
	 * Indices into the two-element arrays returned by calculateNetworkActivitySizeAndTime: slot 0
	 * holds summed content length, slot 1 summed duration.
	 */
	private static final int SIZE_VALUE = 0;
	private static final int TIME_VALUE = 1;

	// Conversion rates
	public static final double CONVERT_TO_MB = (1024 * 1024);
	/**
	 * Divides byte counts into kilobytes, e.g. 51200 bytes / 1024 = 50 KB.
	 */
	public static final double CONVERT_TO_KB = 1024;
	/**
	 * Durations here are kept in microseconds, so this divisor gives seconds and CONVERT_TO_MS
	 * gives milliseconds, e.g. 2500000 / 1000 = 2500 ms.
	 */
	public static final double CONVERT_TO_S = (1000 * 1000);
	public static final double CONVERT_TO_MS = 1000;

	// Grade rank thresholds
	public static final int GRADE_A_FROM = 90;
	public static final int GRADE_B_FROM = 80;
	public static final int GRADE_C_FROM = 70;
	public static final int GRADE_D_FROM = 60;
	public static final int GRADE_E_FROM = 50;

	public static final int CACHE_RANK_NUMBER_OF_NO_CACHE_OK = 5;
	public static final double CACHE_RANK_NOCACHE_FACTOR = 1.5; // how bad an
																// uncached
																// resource is
																// compared with
																// a short
																// cached
																// resource

	public static final int JAVASCRIPT_RANK_NUMBER_OF_OK_FILES = 2;
	/**
	 * One JavaScript rank point is lost per started JAVASCRIPT_RANK_POINT_BY of execution time
	 * beyond the per-contributor threshold. A single contributor adds at most
	 * JAVASCRIPT_RANK_POINT_MAX_EXEC_TIME minus JAVASCRIPT_TOTAL_TIME_THRESHOLD, i.e. 1980000.
	 */
	public static final int JAVASCRIPT_RANK_POINT_BY = 50000;
	public static final int JAVASCRIPT_RANK_POINT_MAX_EXEC_TIME = 2000000;
	public static final int JAVASCRIPT_RANK_NUMBER_OF_OK_XHRS = 5;

	public static final int APPSERVER_RANK_NUMBER_OF_REQUESTS_OK = 6;
	/**
	 * These are compared with the response duration after it is divided by CONVERT_TO_MS, so they
	 * are milliseconds.
	 */
	public static final int APPSERVER_RANK_EXECTIME_OK = 200;
	public static final int APPSERVER_RANK_EXECTIME_MINUS1 = 400;
	public static final int APPSERVER_RANK_EXECTIME_MINUS2 = 1000;

	/**
	 * Used both by getNetworkImpactRank and calculatedResourcesToMergeAcrossDomains, so changing
	 * one changes both.
	 */
	public static final int NETWORK_RANK_DECREASE_FOR_EVERY_X_IMAGES = 5;
	public static final int NETWORK_RANK_NUMBER_OF_OK_IMAGES = 6;
	public static final int NETWORK_RANK_NUMBER_OF_OK_CSS = 1;
	public static final int NETWORK_RANK_NUMBER_OF_OK_JS = 2;

	/**
	 * The overall rank loses one point per started step of this many milliseconds beyond the OK
	 * limit.
	 */
	public static final int OVERALL_RANK_PENALTY_FIRST_IMPRESSION_EVERY_MS = 200;
	public static final int OVERALL_RANK_PENALTY_ON_LOAD_EVERY_MS = 200;
	public static final int OVERALL_RANK_PENALTY_FULLY_LOADED_EVERY_MS = 500;
	public static final int OVERALL_RANK_NUMBER_OF_REQUESTS_OK = 40;
	public static final int OVERALL_RANK_NUMBER_OF_REQUESTS_ERROR = 100;

	// JS THRESHOLDS
	public static final int JAVASCRIPT_TOTAL_TIME_THRESHOLD_LARGE = 500000;
	public static final int JAVASCRIPT_TOTAL_TIME_THRESHOLD_MEDIUM = 100000;
	public static final int JAVASCRIPT_TOTAL_TIME_THRESHOLD = 20000;

	// NETWORK REQUESTS
	public static final int SERVERSIDE_TIME_THRESHOLD = 200;
	public static final int TOTAL_TRANSFER_TIME_THRESHOLD_OK = 5000;
	public static final int TOTAL_TRANSFER_TIME_THRESHOLD_ERROR = 10000;
	public static final int TOTAL_DNS_TIME_THRESHOLD_OK = 1000;
	public static final int TOTAL_DNS_TIME_THRESHOLD_ERROR = 2000;
	public static final int TOTAL_CONNECT_TIME_THRESHOLD_OK = 1000;
	public static final int TOTAL_CONNECT_TIME_THRESHOLD_ERROR = 2000;
	public static final int AVG_WAIT_TIME_THRESHOLD_OK = 20;
	public static final int AVG_WAIT_TIME_THRESHOLD_ERROR = 50;
	public static final int OK_PERCENTAGE = 90;
	public static final int WARN_PERCENTAGE = 50;

	// NETWORK TIMINGS
	public static final int FIRST_REQUEST_OK = 100;
	public static final int FIRST_REQUEST_ERROR = 500;
	public static final int FIRST_IMPRESSION_OK = 1000;
	public static final int FIRST_IMPRESSION_ERROR = 2500;
	public static final int ONLOAD_OK = 2000;
	public static final int ONLOAD_ERROR = 4000;
	public static final int LAST_IMPRESSION_OK = 2000;
	public static final int LAST_IMPRESSION_ERROR = 5000;
	public static final int SERVER_TIME_TILL_FULLY_LOADED_OK = 1000;
	public static final int SERVER_TIME_TILL_FULLY_LOADED_ERROR = 2000;
	public static final int CLIENT_TIME_TILL_FULLY_LOADED_OK = 1000;
	public static final int CLIENT_TIME_TILL_FULLY_LOADED_ERROR = 2000;

	public static final int AVG_INTERACTIVE_TIME_OK = 10;
	public static final int AVG_INTERACTIVE_TIME_ERROR = 100;

	public static final int REQUESTS_OK = 40;
	public static final int REQUESTS_ERROR = 100;

	public static final int XHRS_OK = 1;
	public static final int XHRS_ERROR = 10;

	// STATISTICS

	private static final double SERVER_SAVE_POTENTIAL = 0.5;
	private static final double SERVER_SAVE_POTENTIAL_BLOCKING = 0.8;

	private long totalPageTime;

	/**
	 * Each of these arrays has two slots indexed by SIZE_VALUE and TIME_VALUE, and each is filled
	 * once by calculateImpacts.
	 */
	private long[] totalNetwork;
	private long[] totalAppServer;
	private long[] totalAppServerUntilLoaded;
	private long[] totalBlockingAppServer;
	private long[] noExpiresSavings;
	private long[] pastExpiresSavings;
	private long[] shortExpiresSavings;

	private long[] threeHundredSavings;
	private long[] fourHundredSavings;
	private long[] fiveHundredSavings;

	private long[] overallCacheSavings;
	private long jsMergeTimeSavings; // saved time for merging JS resources
	private long cssMergeTimeSavings; // saved time for merging CSS resources
	private long imageMergeTimeSavings; // saved time for merging Image
										// resources

	private long hotSpotSavings; // in microseconds!

	private long interactiveTotalTime; // in microseconds!
	private long clientSideUntilLoadTime; // in microseconds!

	private AutoAnalysisStatistics stats;

	// Status color palette
	public static RgbColor colorError = new RgbColor(213, 60, 60);
	public static RgbColor colorWarning = new RgbColor(252, 175, 62);
	public static RgbColor colorOk = new RgbColor(163, 200, 88);
	public static RgbColor colorVeryGood = new RgbColor(0, 248, 0);

	// Notification Rank colors
	public static RgbColor colorGradeF = new RgbColor(238, 40, 0); // from
																	// #ee2800
	public static RgbColor colorGradeE = new RgbColor(238, 238, 0); // from
																	// #eeee00
	public static RgbColor colorGradeD = new RgbColor(159, 238, 0); // from
																	// #9fee00
	public static RgbColor colorGradeC = new RgbColor(119, 238, 0); // from
																	// #77ee00
	public static RgbColor colorGradeB = new RgbColor(79, 238, 0); // from
																	// #4fee00
	public static RgbColor colorGradeA = new RgbColor(0, 174, 0); // from
																	// #00ae00

	public static NotificationType getNotificationType(int rank) {
		// defines grade between 90-100 - OK, 50-90 - WARNING, 49-0 - ERROR
		NotificationType nt = null;

		// Thresholds are inclusive: 90 is OK, 89 down to 50 is WARN, and 49 is ERROR.
		if (rank >= GRADE_A_FROM)
			nt = NotificationType.OK;
		else if (rank >= GRADE_E_FROM)
			nt = NotificationType.WARN;
		else
			nt = NotificationType.ERROR;

		return nt;
	}

	public static NotificationType getNotificationType(long avgTime,
			long okLimit, long errorLimit) {
		// defines OK just under the threshold, WARNING, and ERROR otherwise.
		NotificationType nt = null;

		// The OK test runs first, so a value exactly at okLimit is OK and one exactly at
		// errorLimit is ERROR. If okLimit were not below errorLimit, OK would win for every value
		// up to okLimit.
		if (avgTime <= okLimit)
			nt = NotificationType.OK;
		else if (avgTime >= errorLimit)
			nt = NotificationType.ERROR;
		else
			nt = NotificationType.WARN;

		return nt;
	}

	/**
	 * Maps to one of six grade colors rather than the three notification colors.
	 */
	public static RgbColor getNotificationColor(int rank) {
		return getGradeColor(rank);
	}

	public static RgbColor getNotificationColor(long avgTime, long okLimit,
			long errorLimit) {
		// defines OK just under the threshold, WARNING, and ERROR otherwise.
		return (avgTime <= okLimit)
				? colorOk
				: ((avgTime >= errorLimit) ? colorError
						: colorWarning);
	}

	/**
	 * Uses the bounds GRADE_A_FROM..GRADE_E_FROM, as formatGrade does. Anything below
	 * GRADE_E_FROM, including negatives, is F.
	 */
	public static RgbColor getGradeColor(int rank) {
		RgbColor c = colorGradeF;

		if (rank >= GRADE_A_FROM) {
			c = colorGradeA;
		} else if (rank >= GRADE_B_FROM) {
			c = colorGradeB;
		} else if (rank >= GRADE_C_FROM) {
			c = colorGradeC;
		} else if (rank >= GRADE_D_FROM) {
			c = colorGradeD;
		} else if (rank >= GRADE_E_FROM) {
			c = colorGradeE;
		}
		return c;
	}

	public static String formatGrade(int rank, boolean includeRank) {
		String grade = "F";

		if (rank >= GRADE_A_FROM) {
			grade = "A";
		} else if (rank >= GRADE_B_FROM) {
			grade = "B";
		} else if (rank >= GRADE_C_FROM) {
			grade = "C";
		} else if (rank >= GRADE_D_FROM) {
			grade = "D";
		} else if (rank >= GRADE_E_FROM) {
			grade = "E";
		}

		if (includeRank) {
			// e.g. rank 85 with includeRank gives "B(85)".
			return String.format("%1$s(%2$s)", grade, rank);
		} else {
			return grade;
		}
	}

	/**
	 * Contructor for Impact Analysis
	 * 
	 * @param stats
	 */

	public AutoAnalysisImpactAnalysis(AutoAnalysisStatistics stats) {
		// All savings and totals are computed once here. The fields do not follow later changes to
		// stats, while getters that query stats directly do.
		this.stats = stats;
		calculateImpacts(stats);
	}

	public AutoAnalysisStatistics getAutoAnalysisStatistics() {
		return stats;
	}

	public SummaryPageStatisticsRecord getPageStatsRecord() {
		return stats.getPageStatsRecord();
	}

	/*
	 * Utility methods
	 */

	private long calculateScriptActivityTotal(List<ScriptActivity> list,
			boolean bExecutiontime) {
		long total = 0;
		// Sums execution or running duration depending on the flag; an empty list yields 0.
		for (ScriptActivity sa : list) {
			total += (bExecutiontime) ? sa.getTotalExecutionDuration() : sa
					.getTotalRunningDuration();
		}

		return total;
	}

	private long[] calculateNetworkActivitySizeAndTime(
			List<NetworkActivity> list, boolean bServerTime) {

		long[] results = { 0, 0 };

		for (NetworkActivity a : list) {

			NetworkRequest r = a.getRequest();
			// Zero or negative durations (unset timings) are counted as 0 so they do not reduce
			// the total. The flag picks server response time or full request duration.
			results[TIME_VALUE] += (bServerTime) ? (r.getResponseDuration() > 0 ? r
					.getResponseDuration() : 0) : (r.getDuration() > 0 ? r
					.getDuration() : 0);

			// Content length is summed as-is, without the clamping applied to durations.
			results[SIZE_VALUE] += r.getContentLength();
		}

		return results;
	}

	/**
	 * Per-host accumulator holding phase times summed across requests and the largest value of
	 * each phase.
	 */
	protected class MergeSavings {
		long maxConnect = 0;
		long maxDns = 0;
		long maxServer = 0;
		long maxWait = 0;

		long totalTime = 0;
		long saveTime = 0;

	}

	/**
	 * Estimates the time saved by merging the resources of one host into a single request. It
	 * takes the summed connect, DNS, response and wait times minus the largest of each, since one
	 * merged request would still pay each phase once. Example: two requests with connect 30/50,
	 * DNS 10/0, response 100/200 and wait 5/5 give 400 - (50+10+200+5) = 135.
	 */
	private long calculateNetworkActivityMergedTimeSavings(
			List<NetworkActivity> list) {

		// With fewer than two resources nothing can be merged.
		if (list.size() < 2) {
			return 0;
		}

		long totalSavings = 0;

		HashMap<String, MergeSavings> listMap = new HashMap<String, MergeSavings>();

		for (NetworkActivity a : list) {

			NetworkRequest r = a.getRequest();
			// HashMap accepts a null key, so requests without a host are pooled into one group.
			MergeSavings ms = listMap.get(r.getHost());
			if (ms == null) {
				ms = new MergeSavings();
				listMap.put(r.getHost(), ms);
			}

			ms.totalTime += zeroIfNotSet(r.getDuration());
			ms.saveTime += zeroIfNotSet(r.getConnectDuration())
					+ zeroIfNotSet(r.getDnsDuration())
					+ zeroIfNotSet(r.getResponseDuration())
					+ zeroIfNotSet(r.getWaitDuration());

			// Maxima start at 0, so negative (unset) timings never become the maximum. A host with
			// one request therefore contributes 0.
			ms.maxConnect = (ms.maxConnect < r.getConnectDuration()) ? r
					.getConnectDuration() : ms.maxConnect;
			ms.maxDns = (ms.maxDns < r.getDnsDuration()) ? r.getDnsDuration()
					: ms.maxDns;
			ms.maxServer = (ms.maxServer < r.getResponseDuration()) ? r
					.getResponseDuration() : ms.maxServer;
			ms.maxWait = (ms.maxWait < r.getWaitDuration()) ? r
					.getWaitDuration() : ms.maxWait;

		}

		for (Iterator<MergeSavings> it = listMap.values().iterator(); it
				.hasNext();) {
			MergeSavings ms = it.next();
			totalSavings += ms.saveTime - ms.maxConnect - ms.maxDns
					- ms.maxServer - ms.maxWait;
		}

		return totalSavings;

	}

	/**
	 * Treats zero and negative values, such as -1 for an untimed phase, as 0.
	 */
	private long zeroIfNotSet(long value) {
		if (value > 0) {
			return value;
		} else {
			return 0;
		}

	}

	/**
	 * Sums an estimated saveable share of each hotspot's time by category. The result is in the
	 * contributors' duration unit, which is microseconds as for hotSpotSavings.
	 */
	private long calculateHotSpotSaveTime(List<Contributor> list) {
		long totalSaveTime = 0;
		double saveTimePercent;

		// Compound assignment of double products to the long total truncates the fraction on each
		// addition.
		for (Contributor c : list) {

			saveTimePercent = 0.0;
			Activity a = c.getPrototype();

			if (AutoAnalysisStatistics.isjQueryMethod(c.getName())) {
				// for jQuery should be straight forward to "fix" the
				// abstraction overhead issue this JQuery method represents.

				// If someone is asking for > 20 millisec, then they probably
				// are doing it inline too much:
				// Best practice = don't grab a frequently-needed object in the
				// middle of a loop.
				// Instead grab it once outside the loop.

				if (c.getAverageTotalDuration() > 20000) {
					// jQuery calls averaging over 20 ms lose 80 percent of their total. Otherwise
					// only totals over 100 ms count, at 50 percent.
					saveTimePercent = 0.8;
					totalSaveTime += saveTimePercent * c.getTotalDuration();

				} else if (c.getTotalDuration() > 100000) {

					saveTimePercent = 0.5;
					totalSaveTime += saveTimePercent * c.getTotalDuration();
				}

			} else {
				if (a.getKind().equals(ActivityKind.JAVASCRIPT_PARSING)) {
					// re-parsing often?
					// You might have a "function creator" in use.

					if (c.getNumInvocations() > 1) {
						// Only internal parsing time counts, and only when parsing happened more
						// than once.
						saveTimePercent = 0.5;
						totalSaveTime += saveTimePercent * c.getInternalDuration();
					}

				} else if (a.getKind().equals(ActivityKind.RENDERING)) {
					// generic overhead for rendering can't be avoided

					if (c.getTotalDuration() > 100000) {
						saveTimePercent = 0.2;
						totalSaveTime += (saveTimePercent * c.getTotalDuration());
					}
				} else if (a.getParent() != null
						&& a.getParent().getKind()
								.equals(ActivityKind.JAVASCRIPT_EXECUTION)) {
					// this indicates a "script call leads to...." case...
					double t = 0.0;

					// The tiers overwrite one another, so the highest matching one wins, e.g. a
					// 600000 total gives 0.3 * 600000 = 180000. A total of 20000 or less gives
					// nothing.
					long totalExec = c.getTotalDuration();
					if (totalExec > 20000) {
						t = 0.1;
					}
					if (totalExec > 100000) {
						t = 0.2;
					}
					if (totalExec > 500000) {
						t = 0.3;
					}
					totalSaveTime += t * totalExec;

				} else {

					// This 20 percent and the invocation-count share below both apply, so up to 60
					// percent of the total can be counted.
					if (c.getAverageInternalDuration() > 50000) {
						totalSaveTime += 0.2 * c.getTotalDuration();
					}

					// anyway, reward for a faster function:
					// total_time was too large,
					// check if it's a reasonable count

					double t = 0.0;

					if (c.getNumInvocations() > 1000) {
						t = 0.1;
					}
					if (c.getNumInvocations() > 5000) {
						t = 0.2;
					}
					if (c.getNumInvocations() > 10000) {
						t = 0.4;
					}

					totalSaveTime += t * c.getTotalDuration();
				}
			}
		}

		return totalSaveTime;

	}

	/**
	 * Performs the impact analysis given a current collection of analysis
	 * statistics.
	 * 
	 * @param stats
	 */

	protected void calculateImpacts(AutoAnalysisStatistics stats) {

		// Save these stats for later use

		totalNetwork = calculateNetworkActivitySizeAndTime(
				stats.getNetworkActivitiesToAnalyze(), false);

		// Needs totalNetwork computed first. With no page stats record, only network time is
		// included.
		totalPageTime = totalNetwork[TIME_VALUE];
		if (stats.getPageStatsRecord() != null) {
			totalPageTime += stats.getPageStatsRecord().javaScriptTime
					+ stats.getPageStatsRecord().renderingTime;

		}

		// The cache lists here exclude the session snippet (true), matching getCacheImpactRank.
		noExpiresSavings = calculateNetworkActivitySizeAndTime(
				stats.getNoExpiresHeaderActivities(true), false);
		pastExpiresSavings = calculateNetworkActivitySizeAndTime(
				stats.getPastExpiresActivities(true), false);
		shortExpiresSavings = calculateNetworkActivitySizeAndTime(
				stats.getShortExpiresActivities(true), false);

		threeHundredSavings = calculateNetworkActivitySizeAndTime(
				stats.getThreeHundredActivities(), false);
		fourHundredSavings = calculateNetworkActivitySizeAndTime(
				stats.getFourHundredActivities(), false);
		fiveHundredSavings = calculateNetworkActivitySizeAndTime(
				stats.getFiveHundredActivities(), false);

		jsMergeTimeSavings = calculateNetworkActivityMergedTimeSavings(stats
				.getJavaScriptActivities());
		cssMergeTimeSavings = calculateNetworkActivityMergedTimeSavings(stats
				.getCSSActivities());
		imageMergeTimeSavings = calculateNetworkActivityMergedTimeSavings(stats
				.getImageActivities());

		ArrayList<NetworkActivity> cacheActivitiesForOverall = new ArrayList<NetworkActivity>();

		cacheActivitiesForOverall.addAll(stats
				.getNoExpiresHeaderActivities(true));
		cacheActivitiesForOverall.addAll(stats.getPastExpiresActivities(true));

		cacheActivitiesForOverall.addAll(stats
				.getShortExpiresActivities(true));

		cacheActivitiesForOverall.removeAll(stats.getJavaScriptActivities());
		cacheActivitiesForOverall.removeAll(stats.getCSSActivities());
		cacheActivitiesForOverall.removeAll(stats.getImageActivities());

		overallCacheSavings = calculateNetworkActivitySizeAndTime(
				cacheActivitiesForOverall, false);

		// Blocking requests are taken out of the slow ones, so getServerTimeSave and
		// getServerSideTime count each request once, with its own factor.
		ArrayList<NetworkActivity> appServerActivity = new ArrayList<NetworkActivity>();
		appServerActivity.addAll(stats.getSlowAppServerActivities());
		appServerActivity.removeAll(stats.getBlockingAppServerActivities());

		totalAppServer = calculateNetworkActivitySizeAndTime(appServerActivity,
				true);
		totalAppServerUntilLoaded = calculateNetworkActivitySizeAndTime(
				stats.getAllAppServerTillFullyLoadedActivities(), true);
		totalBlockingAppServer = calculateNetworkActivitySizeAndTime(
				stats.getBlockingAppServerActivities(), true);

		hotSpotSavings = calculateHotSpotSaveTime(stats
				.getHotSpotContributors());

		interactiveTotalTime = calculateScriptActivityTotal(stats
				.getInteractiveActivities(), true);

		clientSideUntilLoadTime = calculateScriptActivityTotal(stats
				.getInteractiveUntilLoadActivities(), true);

	}

	/**
	 * Calculates the cache impact rank, a value between 0..100 indicating how
	 * much the page could be optimized by better caching headers being set.
	 * 
	 * @return rank value between 0..100 indicating the effectiveness of the
	 *         caching headers
	 */

	public int getCacheImpactRank() {
		// Example: 20 resources, 9 uncached and 2 short cached give 100 - (9-5)*100*1.5/20 = 70,
		// then 70 - 2*100/20 = 60. With no resources the rank stays 100.
		int rank = 100;

		int totalCount = stats.getNetworkActivitiesToAnalyze().size();
		int shortCacheCount = getShortCacheResourceCount(true);
		int noCacheCount = getNoCacheResourceCount(true);

		if (totalCount > 0) {
			if (noCacheCount > CACHE_RANK_NUMBER_OF_NO_CACHE_OK) {
				// The right side is a double, and compound assignment truncates the result to int,
				// e.g. 100 - 7.5 gives 92.
				rank -= (noCacheCount - CACHE_RANK_NUMBER_OF_NO_CACHE_OK) * 100
						* CACHE_RANK_NOCACHE_FACTOR / totalCount;
			}
			rank -= shortCacheCount * 100 / totalCount;
		}
		// Clamped at 0; the rank never goes above 100 since only deductions are made.
		return rank > 0 ? rank : 0;
	}

	/**
	 * String explanation of the Caching Impact rank value, provides an
	 * indicaton for the user as to the possible problem areas.
	 * 
	 * @return String explaining any issues which have been found with caching
	 *         headers on the page
	 */

	public String getCacheImpactRankComment() {
		return trimRemark(getCachingRemarks());
	}

	/**
	 * Returns the possible time save for the page if the cache sections were
	 * fixed.
	 * 
	 * @return possible time saved in milliseconds
	 */

	public double getCacheImpactTime() {
		return (noExpiresSavings[TIME_VALUE]
				+ pastExpiresSavings[TIME_VALUE] + shortExpiresSavings[TIME_VALUE]) / CONVERT_TO_MS;
	}

	public long getCacheImpactSize() {
		return (noExpiresSavings[SIZE_VALUE] + pastExpiresSavings[SIZE_VALUE] + shortExpiresSavings[SIZE_VALUE]);
	}

	/**
	 * Calculates the network impact rank, a value between 0..100 indicating how
	 * well the page is organized in terms of network usage.
	 * 
	 * @return rank value between 0..100 indicating the effectiveness of the
	 *         network organization
	 */

	public int getNetworkImpactRank() {
		// One point is lost per unnecessary network activity, then per-domain penalties apply for
		// too many images, CSS and JavaScript files.
		int rank = 100;

		rank -= getAutoAnalysisStatistics()
				.getUnnecessaryNetworkActivities().size();

		List<AutoAnalysisNetworkActivity> domainActivities = getAutoAnalysisStatistics()
				.getDomainActivities(false);

		int cssCount, imageCount, jsCount;

		for (AutoAnalysisNetworkActivity activity : domainActivities) {

			imageCount = 0;
			cssCount = 0;
			jsCount = 0;

			for (NetworkRequest r : activity.getRequests()) {

				String type = r.getContentType();
				NetworkRequest.ContentTypeGroup group = NetworkRequest.ContentTypeGroup.forName(type);

				// Requests without a content type are not counted in any group.
				if (type != null) {
					if (group.equals(NetworkRequest.ContentTypeGroup.JAVASCRIPT)) {
						jsCount++;
					} else if (group.equals(NetworkRequest.ContentTypeGroup.CSS)) {
						cssCount++;
					} else if (group.equals(NetworkRequest.ContentTypeGroup.IMAGE)) {
						imageCount++;
					}
				}
			}

			if (imageCount > NETWORK_RANK_NUMBER_OF_OK_IMAGES) {
				// Integer division gives one point per full 5 images over 6, e.g. 17 images cost
				// (17-6)/5 = 2 points.
				rank -= (imageCount - NETWORK_RANK_NUMBER_OF_OK_IMAGES) / NETWORK_RANK_DECREASE_FOR_EVERY_X_IMAGES;
			}
			if (cssCount > NETWORK_RANK_NUMBER_OF_OK_CSS) {
				rank -= cssCount - NETWORK_RANK_NUMBER_OF_OK_CSS;
			}
			if (jsCount > NETWORK_RANK_NUMBER_OF_OK_JS) {
				rank -= jsCount - NETWORK_RANK_NUMBER_OF_OK_JS;
			}

		}

		return rank > 0 ? rank : 0;

	}

	/**
	 * Cached per-type counts across domains. A value of 0 also means "not computed", so a page
	 * with none of a type recalculates on each call.
	 */
	protected int totalImageCountToMerge = 0;
	protected int totalCssCountToMerge = 0;
	protected int totalJsCountToMerge = 0;

	protected int totalImageCountToMergeForRank = 0;
	protected int totalCssCountToMergeForRank = 0;
	protected int totalJsCountToMergeForRank = 0;

	/**
	 * Must classify requests exactly as getNetworkImpactRank does. The ForRank totals hold only
	 * the excess over the OK counts per domain, without the one-per-five image scaling.
	 */
	protected void calculatedResourcesToMergeAcrossDomains() {

		totalImageCountToMerge = 0;
		totalCssCountToMerge = 0;
		totalJsCountToMerge = 0;

		totalImageCountToMergeForRank = 0;
		totalCssCountToMergeForRank = 0;
		totalJsCountToMergeForRank = 0;

		List<AutoAnalysisNetworkActivity> domainActivities = getAutoAnalysisStatistics()
				.getDomainActivities(false);

		int cssCount, imageCount, jsCount;

		for (AutoAnalysisNetworkActivity activity : domainActivities) {

			imageCount = 0;
			cssCount = 0;
			jsCount = 0;

			for (NetworkRequest r : activity.getRequests()) {

				String type = r.getContentType();
				NetworkRequest.ContentTypeGroup group = NetworkRequest.ContentTypeGroup.forName(type);

				if (type != null) {
					if (group.equals(NetworkRequest.ContentTypeGroup.JAVASCRIPT)) {
						jsCount++;
					} else if (group.equals(NetworkRequest.ContentTypeGroup.CSS)) {
						cssCount++;
					} else if (group.equals(NetworkRequest.ContentTypeGroup.IMAGE)) {
						imageCount++;
					}
				}
			}

			totalImageCountToMerge += imageCount;
			totalCssCountToMerge += cssCount;
			totalJsCountToMerge += jsCount;

			if (imageCount > NETWORK_RANK_NUMBER_OF_OK_IMAGES) {
				totalImageCountToMergeForRank += imageCount - NETWORK_RANK_NUMBER_OF_OK_IMAGES;
			}
			if (cssCount > NETWORK_RANK_NUMBER_OF_OK_CSS) {
				totalCssCountToMergeForRank += cssCount - NETWORK_RANK_NUMBER_OF_OK_CSS;
			}
			if (jsCount > NETWORK_RANK_NUMBER_OF_OK_JS) {
				totalJsCountToMergeForRank += jsCount - NETWORK_RANK_NUMBER_OF_OK_JS;
			}

		}
	}

	public int getImagesThatCanBeMergedAcrossDomains(boolean forRanking) {

		// Recalculation resets all six counters, not only the image ones.
		if (totalImageCountToMerge <= 0) {
			calculatedResourcesToMergeAcrossDomains();
		}

		return forRanking ? totalImageCountToMergeForRank
				: totalImageCountToMerge;

	}

	public int getCssThatCanBeMergedAcrossDomains(boolean forRanking) {
		if (totalCssCountToMerge <= 0) {
			calculatedResourcesToMergeAcrossDomains();
		}

		return (forRanking) ? totalCssCountToMergeForRank
				: totalCssCountToMerge;
	}

	public int getJavaScriptThatCanBeMergedAcrossDomains(boolean forRanking) {
		if (totalJsCountToMerge <= 0) {
			calculatedResourcesToMergeAcrossDomains();
		}

		return (forRanking) ? totalJsCountToMergeForRank
				: totalJsCountToMerge;
	}

	/**
	 * String explanation of the Network Impact rank value, provides an
	 * indicaton for the user as to the possible problem areas.
	 * 
	 * @return String explaining any issues which have been found with network
	 *         organization on the page
	 */

	public String getNetworkImpactRankComment() {
		return trimRemark(getNetworkRemarks());
	}

	/**
	 * Returns the possible time save for the page if the network issues were
	 * fixed.
	 * 
	 * @return possible time saved in milliseconds
	 */

	public double getNetworkImpactTime() {
		// Adds status-code and merge savings as independent amounts, in microseconds before
		// conversion.
		long savedTime = threeHundredSavings[TIME_VALUE]
				+ fourHundredSavings[TIME_VALUE] + fiveHundredSavings[TIME_VALUE]
				+ jsMergeTimeSavings + cssMergeTimeSavings
				+ imageMergeTimeSavings;

		return savedTime / CONVERT_TO_MS;
	}

	/**
	 * Returns the average length of time to perform an interactive request.
	 * 
	 * @return Average time in milliseconds
	 */

	public double getAverageInteractiveTime() {
		// Guards the division when there are no interactive activities.
		if (getAutoAnalysisStatistics().getInteractiveActivities().size() == 0) {
			return 0.0;
		}
		return interactiveTotalTime / (CONVERT_TO_MS
				* getAutoAnalysisStatistics().getInteractiveActivities().size());
	}

	public double getTotalInteractiveTime() {
		return interactiveTotalTime / CONVERT_TO_MS;
	}

	/**
	 * Calculates the overall impact rank, a value between 0..100 indicating how
	 * well the page is impacting the user performance.
	 * 
	 * @return rank value between 0..100 indicating the effectiveness of the
	 *         data impact on the user
	 */

	public int getOverallImpactRank() {
		int rank = 100;

		SummaryPageStatisticsRecord pageRecord = getAutoAnalysisStatistics()
				.getPageStatsRecord();
		// Needs a non-null page statistics record. Times are truncated to whole milliseconds.
		long timeToCompare = (long) (pageRecord.firstImpressionTime / CONVERT_TO_MS);

		if (timeToCompare > FIRST_IMPRESSION_OK) {
			// Above 5000 ms the excess is fixed at 5000, capping this penalty at 25 points.
			// Otherwise one point is lost per started 200 ms over 1000, e.g. 1450 ms costs 3.
			long ms = (timeToCompare > 5000) ? 5000
					: timeToCompare - FIRST_IMPRESSION_OK;
			rank -= ms / OVERALL_RANK_PENALTY_FIRST_IMPRESSION_EVERY_MS;
			if ((ms % OVERALL_RANK_PENALTY_FIRST_IMPRESSION_EVERY_MS) > 0) {
				rank--;
			}
		}

		timeToCompare = (long) (pageRecord.loadTime / CONVERT_TO_MS);
		if (timeToCompare > ONLOAD_OK) {
			// Capped at 8000 ms, i.e. 40 points.
			long ms = (timeToCompare > 8000) ? 8000
					: timeToCompare - ONLOAD_OK;

			rank -= ms / OVERALL_RANK_PENALTY_ON_LOAD_EVERY_MS;
			if ((ms % OVERALL_RANK_PENALTY_ON_LOAD_EVERY_MS) > 0) {
				rank--;
			}
		}

		timeToCompare = (long) (pageRecord.lastImpressionTime / CONVERT_TO_MS);
		if (timeToCompare > LAST_IMPRESSION_OK) {

			// Capped at 10000 ms, i.e. 20 points at 500 ms per point.
			long ms = (timeToCompare > 10000) ? 10000
					: timeToCompare - LAST_IMPRESSION_OK;
			rank -= ms / OVERALL_RANK_PENALTY_FULLY_LOADED_EVERY_MS;
			if ((ms % OVERALL_RANK_PENALTY_FULLY_LOADED_EVERY_MS) > 0) {
				rank--;
			}
		}

		// Now counting the number of requests asked
		int totalCount = getAutoAnalysisStatistics().getTotalNetworkActivity()
				.getRequestCount();

		// One point is lost per started 5 requests over 40, e.g. 53 requests cost 3.
		if (totalCount > OVERALL_RANK_NUMBER_OF_REQUESTS_OK) {

			totalCount -= OVERALL_RANK_NUMBER_OF_REQUESTS_OK;
			rank -= totalCount / 5;
			if ((totalCount % 5) > 0) {
				rank--;
			}
		}

		// Adding in all the other category impacts
		rank = (rank * 6 + getJavaScriptImpactRank()
				+ getCacheImpactRank() + getNetworkImpactRank() + getServerImpactRank());

		// Now calculating the weighted average
		rank /= 10;

		// The timing rank weighs 6 of 10 against the four sub-ranks, e.g. 80 with sub-ranks 90,
		// 70, 100 and 60 gives (480+320)/10 = 80. The timing part can go negative before
		// weighting; only the final result is clamped.
		return (rank < 0) ? 0 : rank;
	}

	protected int getSubRankImpact(int subRank) {

		// e.g. a sub-rank of 73 gives (100-73)/10 = 2.
		subRank = 100 - subRank;
		return subRank / 10;
	}

	/**
	 * Calculates the server impact rank, a value between 0..100 indicating how
	 * well the page is performing server side.
	 * 
	 * @return rank value between 0..100 indicating the effectiveness of the
	 *         serverside performance
	 */

	public int getServerImpactRank() {
		List<NetworkActivity> appServerActivities = getAutoAnalysisStatistics()
				.getAllAppServerActivities();
		int rank = 100;

		// One point is lost per app-server request beyond 6.
		if (appServerActivities.size() > APPSERVER_RANK_NUMBER_OF_REQUESTS_OK) {
			rank -= appServerActivities.size() - APPSERVER_RANK_NUMBER_OF_REQUESTS_OK;
		}

		for (NetworkActivity activity : appServerActivities) {
			long responseDuration = (long) (activity.getRequest().getResponseDuration() / CONVERT_TO_MS);
			// Per request, over 200 ms costs 1, over 400 ms costs 2 and over 1000 ms costs 4.
			// Unset (negative) response times fall into the first bucket and cost nothing.
			if (responseDuration <= APPSERVER_RANK_EXECTIME_OK)
				continue;
			if (responseDuration <= APPSERVER_RANK_EXECTIME_MINUS1)
				rank--;
			else if (responseDuration <= APPSERVER_RANK_EXECTIME_MINUS2)
				rank -= 2;
			else if (responseDuration > APPSERVER_RANK_EXECTIME_MINUS2)
				rank = rank - 4;

		}

		return rank > 0 ? rank : 0;

	}

	/**
	 * String explanation of the Server Impact rank value, provides an
	 * indicaton for the user as to the possible problem areas.
	 * 
	 * @return String explaining any issues which have been found with server
	 *         peformance on the page
	 */
	public String getServerImpactRankComment() {
		return trimRemark(getServerSideRemarks());
	}

	/**
	 * Calculates the JavaScript impact rank, a value between 0..100 indicating
	 * how well the page is performing client side.
	 * 
	 * @return rank value between 0..100 indicating the effectiveness of the
	 *         JavaScript execution
	 */

	public int getJavaScriptImpactRank() {
		long totalExecutionTimeForRank = 0;
		int rank = 100;

		for (Contributor contributor : getAutoAnalysisStatistics().getHotSpotContributors()) {
			// jQuery call can be ignored;
			if (AutoAnalysisStatistics.isjQueryMethod(contributor.getName()))
				continue;

			long totalExecTime = contributor.getTotalExecutionTime();
			// Each contributor adds its time above the threshold, capped at 1980000. A contributor
			// below the threshold adds a negative amount.
			if (totalExecTime > JAVASCRIPT_RANK_POINT_MAX_EXEC_TIME) {
				totalExecutionTimeForRank += JAVASCRIPT_RANK_POINT_MAX_EXEC_TIME - JAVASCRIPT_TOTAL_TIME_THRESHOLD;
			} else {
				// decrease by time over the limit
				totalExecutionTimeForRank += totalExecTime - JAVASCRIPT_TOTAL_TIME_THRESHOLD;
			}
		}
		if (totalExecutionTimeForRank > 0) {
			// One point is lost per started 50000, e.g. 130000 costs 2 + 1 = 3.
			rank -= (int) totalExecutionTimeForRank / JAVASCRIPT_RANK_POINT_BY;
			if (totalExecutionTimeForRank % JAVASCRIPT_RANK_POINT_BY > 0) {
				rank--;
			}
		}
		// decrease 1 rank point for each js file more than OK limit
		int noOfJSFiles = getAutoAnalysisStatistics().getJavaScriptActivities().size();
		if (noOfJSFiles > JAVASCRIPT_RANK_NUMBER_OF_OK_FILES) {
			rank -= noOfJSFiles - JAVASCRIPT_RANK_NUMBER_OF_OK_FILES;
		}
		// decrease 1 rank point for each xhr more than OK limit
		int noXhrCalls = getAutoAnalysisStatistics().getPageStatsRecord().xhrRequests;
		if (noXhrCalls > JAVASCRIPT_RANK_NUMBER_OF_OK_XHRS) {
			rank -= noXhrCalls - JAVASCRIPT_RANK_NUMBER_OF_OK_XHRS;
		}
		return rank > 0 ? rank : 0;
	}

	/**
	 * String explanation of the JavaScript Impact rank value, provides an
	 * indicaton for the user as to the possible problem areas.
	 * 
	 * @return String explaining any issues which have been found with
	 *         JavaScript peformance on the page
	 */
	public String getJavaScriptImpactRankComment() {
		return trimRemark(getJavaScriptRemarks());
	}

	/*
	 * Network Cache Utility methods
	 */

	/**
	 * The number of resources that have no or already expired caching headers
	 * set.
	 * 
	 * @return
	 */

	public int getNoCacheResourceCount(boolean excludeSessionSnippet) {
		return getAutoAnalysisStatistics().getNoExpiresHeaderActivities(
				excludeSessionSnippet).size()
				+ getAutoAnalysisStatistics().getPastExpiresActivities(
						excludeSessionSnippet).size();
	}

	/**
	 * Returns the potential time save for resources which are having no
	 * caching headers on them.
	 * 
	 * @return time save in milliseconds
	 */

	public double getNoCacheTimeSave() {
		return ((double) noExpiresSavings[TIME_VALUE] + pastExpiresSavings[TIME_VALUE]) / CONVERT_TO_MS;
	}

	/**
	 * Returns the potential size saves for resources which are having no
	 * caching headers on them.
	 * 
	 * @return size save in Kb
	 */

	public double getNoCacheSizeSave() {
		return ((double) noExpiresSavings[SIZE_VALUE] + pastExpiresSavings[SIZE_VALUE]) / CONVERT_TO_KB;
	}

	/**
	 * The number of resources that have short caching headers set.
	 * 
	 * @return
	 */

	public int getShortCacheResourceCount(boolean excludeSessionSnippet) {
		return getAutoAnalysisStatistics().getShortExpiresActivities(
				excludeSessionSnippet).size();
	}

	/**
	 * Returns the potential time save for resources which are having short
	 * caching headers on them.
	 * 
	 * @return time save in milliseconds
	 */

	public double getShortCacheTimeSave() {

		return shortExpiresSavings[TIME_VALUE] / CONVERT_TO_MS;
	}

	/**
	 * Returns the potential size save for resources which are having short
	 * caching headers on them.
	 * 
	 * @return size save in Kb
	 */

	public double getShortCacheSizeSave() {
		return shortExpiresSavings[SIZE_VALUE] / CONVERT_TO_KB;
	}

	/*
	 * Network Error & Performance Utility methods
	 */

	/**
	 * The number of CSS resources which can be collapsed for better network
	 * performance.
	 * 
	 * @return
	 */

	public int getCSSCount() {
		return getCSSMergeActivities().size();
	}

	/**
	 * A List of CSS resources that can be collapsed for better network
	 * performance.
	 * 
	 * @return list of CSS resources
	 */

	public List<NetworkActivity> getCSSMergeActivities() {
		// Returns a shared static empty list when there are none. Callers must not add to it, as
		// every instance returns the same one.
		return (getAutoAnalysisStatistics().getCSSActivities().size() == 0) ? EMPTY_NA_LIST
				: getAutoAnalysisStatistics().getCSSActivities();
	}

	/**
	 * The potential time save by combining CSS resources collapsed for better
	 * network performance.
	 * 
	 * @return save time in milliseconds.
	 */

	public double getCSSMergeTimeSave() {
		return cssMergeTimeSavings / CONVERT_TO_MS;
	}

	/**
	 * The number of Image resources which can be combined for better network
	 * performance.
	 * 
	 * @return number of image resources
	 */

	public int getImageCount() {
		return getImageMergeActivities().size();
	}

	/**
	 * List of image sources which can be combined.
	 * 
	 * @return List of image sources
	 * 
	 */

	public List<NetworkActivity> getImageMergeActivities() {
		return (getAutoAnalysisStatistics().getImageActivities().size() == 0) ? EMPTY_NA_LIST
				: getAutoAnalysisStatistics().getImageActivities();
	}

	/**
	 * The potential time save by combining image resources collapsed for better
	 * network performance.
	 * 
	 * @return save time in milliseconds.
	 */

	public double getImageMergeTimeSave() {
		return (imageMergeTimeSavings / CONVERT_TO_MS);
	}

	/**
	 * The number of JavaScript resources which can be collapsed for better
	 * network performance.
	 * 
	 * @return
	 */

	public int getJSMergeCount() {
		return getJSMergeActivities().size();
	}

	public List<NetworkActivity> getJSMergeActivities() {
		return (getAutoAnalysisStatistics().getJavaScriptActivities().size() == 0) ? EMPTY_NA_LIST
				: getAutoAnalysisStatistics().getJavaScriptActivities();
	}

	/**
	 * Shared by all instances, so it must stay empty.
	 */
	static private ArrayList<NetworkActivity> EMPTY_NA_LIST = new ArrayList<NetworkActivity>();

	/**
	 * The potential time save by combining JavaScript resources collapsed for
	 * better network performance.
	 * 
	 * @return save time in milliseconds.
	 */

	public double getJSMergeTimeSave() {
		return jsMergeTimeSavings / CONVERT_TO_MS;
	}

	/**
	 * The number of 3XX redirects on this page.
	 * 
	 * @return
	 */

	public int getRedirectCount() {
		return getAutoAnalysisStatistics().getThreeHundredActivities().size();
	}

	/**
	 * The potential time that can be saved when redirects are removed from the
	 * page.
	 * 
	 * @return save time in milliseconds
	 */

	public double getRedirectTimeSave() {
		return threeHundredSavings[TIME_VALUE] / CONVERT_TO_MS;
	}

	/**
	 * The number of 4XX errors on this page.
	 * 
	 * @return
	 */
	public int getFourHundredCount() {
		return getAutoAnalysisStatistics().getFourHundredActivities().size();
	}

	/**
	 * The potential time that can be saved when 4XX errors are removed from the
	 * page.
	 * 
	 * @return save time in milliseconds
	 */

	public double getFourHundredTimeSave() {
		return fourHundredSavings[TIME_VALUE] / CONVERT_TO_MS;
	}

	/**
	 * The number of 5XX errors on this page.
	 * 
	 * @return
	 */
	public int getFiveHundredCount() {
		return getAutoAnalysisStatistics().getFiveHundredActivities().size();
	}

	/**
	 * The potential time that can be saved when 5XX errors are removed from the
	 * page.
	 * 
	 * @return save time in milliseconds
	 */
	public double getFiveHundredTimeSave() {
		return fiveHundredSavings[TIME_VALUE] / CONVERT_TO_MS;
	}

	/**
	 * Server-side performance in the client request scenario.
	 * 
	 * @return
	 */

	public double getServerTimeSave() {

		// e.g. 1000000 slow and 500000 blocking give (500000 + 400000)/1000 = 900 ms.
		return (SERVER_SAVE_POTENTIAL * totalAppServer[TIME_VALUE] + SERVER_SAVE_POTENTIAL_BLOCKING
				* totalBlockingAppServer[TIME_VALUE]) / CONVERT_TO_MS;

	}

	/**
	 * Determines the save time of whats in the hotspot.
	 * 
	 * @return save time in milliseconds
	 */

	public double getJSHotSpotTimeSave() {
		return hotSpotSavings / CONVERT_TO_MS;
	}

	/*
	 * Network Timing Utility Methods
	 */

	/**
	 * The number of domains.
	 * 
	 * @return
	 */

	public int getNoOfDomains() {
		return getAutoAnalysisStatistics().getDomainActivities(false).size();
	}

	/**
	 * The number of domains serving only a single request.
	 * 
	 * @return
	 */

	public int getNoOfDomainsWithOneRequest() {
		int count = 0;
		for (AutoAnalysisNetworkActivity activity : getAutoAnalysisStatistics()
				.getDomainActivities(false)) {
			if (activity.getRequestCount() == 1)
				count++;
		}
		return count;
	}

	public double getDomainConnectDNSTimeSave() {
		double save = 0.0;
		for (AutoAnalysisNetworkActivity activity : getAutoAnalysisStatistics()
				.getDomainActivities(false)) {
			// Only domains serving one resource count, and their connect and DNS time is taken as
			// saveable. Unset negative timings are skipped.
			if (activity.getRequestCount() == 1) {
				NetworkRequest networkRequest = activity.getRequests().get(0);
				if (networkRequest.getConnectDuration() > 0) {
					save += networkRequest.getConnectDuration();
				}
				if (networkRequest.getDnsDuration() > 0) {
					save += networkRequest.getDnsDuration();
				}
			}
		}
		return save / CONVERT_TO_MS;
	}

	/**
	 * The total DNS time spent in resolving host names and IP addresses on the
	 * hosts.
	 * 
	 * @return
	 */

	public double getTotalDNSTime() {
		return stats.getTotalNetworkActivity().getRequestsDNSDuration(
				stats.getReferenceDate())
				/ CONVERT_TO_MS;
	}

	/**
	 * The total page size.
	 * 
	 * @return
	 */

	public double getTotalPageSize() {
		return stats.getTotalNetworkActivity().getRequestsContentLength(
				stats.getReferenceDate())
				/ CONVERT_TO_KB;
	}

	/**
	 * The total connect time for network resources.
	 * 
	 * @return
	 */

	public double getTotalConnectTime() {
		return stats.getTotalNetworkActivity().getRequestsConnectDuration(
				stats.getReferenceDate())
				/ CONVERT_TO_MS;
	}

	/**
	 * The total transfer time for resources on the page.
	 * 
	 * @return
	 */

	public double getTotalTransferTime() {
		return stats.getTotalNetworkActivity().getRequestsTransferDuration(
				stats.getReferenceDate())
				/ CONVERT_TO_MS;
	}

	/**
	 * The total time spent waiting for the server to send a response.
	 * 
	 * @return
	 */
	public double getTotalWaitTime() {
		return stats.getTotalNetworkActivity().getRequestsWaitDuration(
				stats.getReferenceDate())
				/ CONVERT_TO_MS;
	}

	/**
	 * The average (total) time waiting for server to send a response for each
	 * resource
	 * 
	 * @return
	 */

	public double getAvgWaitTime() {
		// Average per network activity of the page, in milliseconds; 0 for a page with none.
		if (getPageStatsRecord().page.getNetworkActivity().size() != 0)
			return getTotalWaitTime()
					/ getPageStatsRecord().page.getNetworkActivity()
							.size();
		else
			return 0.0;
	}

	/*
	 * JavaScript Utility Methods
	 */

	/**
	 * The number of different resource mime types handled by the page.
	 * 
	 * @return
	 */

	public int getNoOfMimeTypes() {
		return getAutoAnalysisStatistics().getMimeActivities(false).size();
	}

	/**
	 * The number of hot spots exceeding the pre-defined threshold
	 * 
	 * @return
	 */

	public int getHotSpotCalls() {
		return getAutoAnalysisStatistics().getHotSpotContributors().size();
	}

	/**
	 * The total time to process hotspots in the pre-defined threshold
	 * 
	 * @return
	 */

	public double getHotSpotTime() {
		return getAutoAnalysisStatistics().getHotSpotTotalDuration()
				/ CONVERT_TO_MS;
	}

	/**
	 * The number of XMLHTTP requests.
	 * 
	 * @return
	 */

	public int getXHRCalls() {
		return getAutoAnalysisStatistics().getXhrActivities().size();
	}

	/**
	 * The total time spent in the XMLHTTP requests.
	 * 
	 * @return
	 */

	public double getXHRTotalTime() {
		long totalTime = 0;
		for (NetworkActivity activity : getAutoAnalysisStatistics()
				.getXhrActivities()) {
			totalTime += activity.getTotalRunningDuration();
		}

		return totalTime / CONVERT_TO_MS;
	}

	/*
	 * Server Side Utility Methods
	 */

	/**
	 * Number of server dynamic calls.
	 * 
	 * @return
	 */

	public int getNoAppServerRequests() {
		return getAutoAnalysisStatistics().getAllAppServerActivities().size();
	}

	/**
	 * Number of slow server dynamic calls.
	 * 
	 * @return
	 */

	public int getNoSlowAppServerRequests() {
		return getAutoAnalysisStatistics().getSlowAppServerActivities().size();
	}

	/**
	 * Time spent processing the dynamic requests on the server-side.
	 * 
	 * @return
	 */

	public double getServerSideTime() {
		return (totalAppServer[TIME_VALUE] + totalBlockingAppServer[TIME_VALUE])
				/ CONVERT_TO_MS;
	}

	/**
	 * Average delay for dynamic resources.
	 * 
	 * @return
	 */

	public long getAvgServerSideTime() {
		int actCount = getAutoAnalysisStatistics().getAllAppServerActivities()
				.size();
		// getServerSideTime is truncated to whole milliseconds before dividing, so the average is
		// in integer ms.
		return (actCount == 0) ? 0 : (long) getServerSideTime() / actCount;

	}

	/**
	 * Average delay for AppServer backend resources.
	 * 
	 * @return
	 */

	public double getAvgDynamicRequestTime() {
		int count = getNoAppServerRequests();
		double totalTime = getTotalDynamicRequestTime();
		// An empty list leaves totalTime at 0, so this also avoids dividing by a zero count.
		return (totalTime == 0) ? 0.0 : totalTime / count;
	}

	/**
	 * Total time spend on dynamic resources.
	 * 
	 * @return
	 */

	public double getTotalDynamicRequestTime() {
		long totalTime = 0;
		for (NetworkActivity networkActivity : getAutoAnalysisStatistics()
				.getAllAppServerActivities()) {
			// check for duration = -1 as some items aren't timed!
			long duration = networkActivity.getRequest().getDuration();
			// Only -1 is skipped as untimed.
			totalTime += (duration == -1) ? 0 : duration;
		}

		return totalTime / CONVERT_TO_MS;
	}

	public double getServerSideUntilFullyLoadedTime() {
		return totalAppServerUntilLoaded[TIME_VALUE] / CONVERT_TO_MS;
	}

	/**
	 * Removes a trailing separator from a remark.
	 * 
	 * @param remark
	 * @return
	 */
	protected String trimRemark(String remark) {
		// Removes one trailing separator; remark must not be null.
		if (remark.endsWith(", ")) {
			remark = remark.substring(0, remark.length() - 2);
		}
		return remark;
	}

	protected String getNetworkRemarks() {
		String remark = "";

		int totalRequests = getAutoAnalysisStatistics().getPage().getNetworkActivity()
				.size();
		// Uses >= here, while getOverallImpactRank penalizes only counts above 40.
		if (totalRequests >= OVERALL_RANK_NUMBER_OF_REQUESTS_OK) {
			remark += totalRequests + " Requests, ";
		}

		int totalXhrs = getPageStatsRecord().xhrRequests;
		if (totalXhrs > 1) {
			remark += totalXhrs + " XHRs, ";
		}

		if (getFiveHundredCount() > 5) {
			remark += getFiveHundredCount() + " 500s, ";
		}

		if (getFourHundredCount() > 0) {
			remark += getFourHundredCount() + " 400s, ";
		}

		if (getRedirectCount() > 0) {
			remark += getRedirectCount() + " Redirects, ";
		}

		return remark;
	}

	protected String getCachingRemarks() {
		String remark = "";
		// These counts include the session snippet (false), so they can differ from the counts
		// behind getCacheImpactRank.
		if (getNoCacheResourceCount(false) > 5) {
			remark += getNoCacheResourceCount(false) + " uncached, ";
		}

		if (getShortCacheResourceCount(false) > 5) {
			remark += getShortCacheResourceCount(false) + " short cached, ";
		}

		return remark;
	}

	protected String getNetworkTimeRemarks() {
		String remark = "";

		if (getTotalConnectTime() > TOTAL_CONNECT_TIME_THRESHOLD_OK) {
			remark += (long) getTotalConnectTime() + "ms in Connect, ";
		}

		if (getTotalDNSTime() > TOTAL_DNS_TIME_THRESHOLD_OK) {
			remark += (long) getTotalDNSTime() + "ms in DNS, ";
		}

		if (getTotalTransferTime() > TOTAL_TRANSFER_TIME_THRESHOLD_OK) {
			remark += (long) getTotalTransferTime() + "ms in Transfer, ";
		}

		if (getAvgWaitTime() > AVG_WAIT_TIME_THRESHOLD_OK) {
			remark += (long) getAvgWaitTime() + "ms in Wait, ";
		}

		return remark;
	}

	protected String getJavaScriptRemarks() {
		String remark = "";

		int hotspotCount = getAutoAnalysisStatistics().getHotSpotContributors().size();
		if (hotspotCount > 0) {
			remark += hotspotCount + " slow JS handlers, ";
		}

		return remark;
	}

	protected String getServerSideRemarks() {
		String remark = "";
		int size = getAutoAnalysisStatistics().getAllAppServerActivities().size();
		if (size > 1) {
			// Has no trailing separator, unlike the other remark builders; getRemarks does not
			// include this part.
			remark = size + " dynamic server-requests";
		}

		return remark;
	}

	public String getRemarks() {
		// Every piece ends with ", ", so they concatenate directly and one trim at the end removes
		// the last separator.
		String remark = getNetworkRemarks();

		remark += getCachingRemarks();
		remark += getNetworkTimeRemarks();

		if (getNoOfDomainsWithOneRequest() > 0) {
			remark += getNoOfDomainsWithOneRequest()
					+ " single resource domains, ";
		}

		remark += getJavaScriptRemarks();

		remark = trimRemark(remark);

		return remark;
	}

	public double getClientSideUntilFullyLoadedTime() {
		return clientSideUntilLoadTime / CONVERT_TO_MS;
	}

	public int getJSHotSpotCount() {
		return getAutoAnalysisStatistics().getHotSpotContributors().size();
	}

	/**
	 * Uses the same jQuery filter as getJavaScriptImpactRank.
	 */
	public int getJSScriptExecBlockCount() {
		int count = 0;

		for (Contributor contributor : getAutoAnalysisStatistics().getHotSpotContributors()) {
			// jQuery call can be ignored;
			if (AutoAnalysisStatistics.isjQueryMethod(contributor.getName()))
				continue;

			count++;
		}

		return count;
	}

	public SummaryChartDataModel getTotalNetworkChartData() {

		List<SummaryChartDataModelSeries> series = new ArrayList<SummaryChartDataModelSeries>();

		ColorPaletteGenerator pg = new ColorPaletteGenerator(5);

		// Series order must match the value order in the record below: DNS, Connect, Wait, Server,
		// Transfer, Client.
		series.add(SummaryChartDataModelSeries.create("DNS", "DNS", pg.next()));
		series.add(SummaryChartDataModelSeries.create("Connect", "Connect", pg
				.next()));
		series.add(SummaryChartDataModelSeries.create("Wait", "Wait", pg.next()));
		series.add(SummaryChartDataModelSeries.create("Server", "Server", pg
				.next()));
		series.add(SummaryChartDataModelSeries.create("Transfer", "Transfer",
				pg.next()));
		series.add(SummaryChartDataModelSeries.create("Client", "Client", pg
				.next()));

		List<SummaryChartDataModelRecord> overviewRecords = new ArrayList<SummaryChartDataModelRecord>();

		overviewRecords.add(new SummaryChartDataModelRecord(
				getAutoAnalysisStatistics().getPage(), new double[] {
						getTotalDNSTime(), getTotalConnectTime(),
						getTotalWaitTime(),
						getServerSideUntilFullyLoadedTime(),
						getTotalTransferTime(),
						getClientSideUntilFullyLoadedTime() }));

		return new SummaryChartDataModel(series, overviewRecords);
	}

	public SummaryChartDataModel[] getNoCacheChartData() {

		List<AutoAnalysisNetworkActivity> aaNetActivities = getAutoAnalysisStatistics()
				.getMimeActivities(false);

		List<SummaryChartDataModelSeries> chartSeries = new ArrayList<SummaryChartDataModelSeries>();

		ColorPaletteGenerator pg = new ColorPaletteGenerator(aaNetActivities
				.size());

		double[] noCacheData = new double[aaNetActivities.size()];
		double[] shortCacheData = new double[aaNetActivities.size()];
		double[] cachingData = new double[aaNetActivities.size()];

		// Index i keeps each data array aligned with the series added in the same pass. All three
		// models share this series list.
		int i = 0;
		for (AutoAnalysisNetworkActivity a : aaNetActivities) {
			chartSeries.add(SummaryChartDataModelSeries.create(a
					.getActivityType(), "", pg.next()));

			noCacheData[i] = a.getRequestsNotCachableCount(getAutoAnalysisStatistics().getReferenceDate());
			shortCacheData[i] = a.getRequestsShortCachableCount(getAutoAnalysisStatistics().getReferenceDate());
			cachingData[i] = a.getRequestsCachableCount(getAutoAnalysisStatistics().getReferenceDate());

			i++;

		}

		List<SummaryChartDataModelRecord> noCacheRecords = new ArrayList<SummaryChartDataModelRecord>();
		List<SummaryChartDataModelRecord> shortCacheRecords = new ArrayList<SummaryChartDataModelRecord>();
		List<SummaryChartDataModelRecord> cachingRecords = new ArrayList<SummaryChartDataModelRecord>();

		noCacheRecords.add(new SummaryChartDataModelRecord(
				getAutoAnalysisStatistics().getPage(), noCacheData));
		shortCacheRecords.add(new SummaryChartDataModelRecord(
				getAutoAnalysisStatistics().getPage(), shortCacheData));
		cachingRecords.add(new SummaryChartDataModelRecord(
				getAutoAnalysisStatistics().getPage(), cachingData));

		// The order is not cachable, short cachable, then cachable.
		return new SummaryChartDataModel[] {
				new SummaryChartDataModel(chartSeries, noCacheRecords),
				new SummaryChartDataModel(chartSeries, shortCacheRecords),
				new SummaryChartDataModel(chartSeries, cachingRecords) };

	}
	
}
