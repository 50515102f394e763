/*
 * Derives chart-ready statistics from the browser activity model. Each public entry point gathers
 * durations from a network request, a page, an activity node or a contributor. It then either
 * builds label, percentage and absolute-value lists as StatisticalData, or collects activities
 * into a list for the private aggregator. The aggregator turns duration and internal-duration
 * arrays into StatisticalDistribution objects holding min, max, median, sum, average, an
 * eight-bucket histogram and a 100-point percentile table. The class keeps no state besides its
 * logger and constants, so every method is an independent static call.
 */
package com.dynatrace.diagnostics.browser.server.statistics;

import com.dynatrace.diagnostics.browser.client.MessageConstants;
import com.dynatrace.diagnostics.browser.server.model.Activity;
import com.dynatrace.diagnostics.browser.server.model.ActivityNode;
import com.dynatrace.diagnostics.browser.server.model.Aggregation;
import com.dynatrace.diagnostics.browser.server.model.Contributor;
import com.dynatrace.diagnostics.browser.server.model.ContributorNode;
import com.dynatrace.diagnostics.browser.server.model.NetworkRequest;
import com.dynatrace.diagnostics.browser.server.model.Page;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Logger;

/**
 * Includes various methods for statistical calculations.
 */
public class Statistics {
	
	private static final Logger log = Logger.getLogger(Statistics.class.getName());
	/**
	 * Number of entries in each percentile table built by getStatisticalDistribution.
	 */
	private static final int PERCENTILE_POINTS = 100;

	/**
	 * Calculates statistics for a {@link ActivityKind#NETWORK} activity
	 * 
	 * @param request
	 * @return {@link NetworkStatistics} object
	 */
	public static NetworkStatistics calculateNetworkStatistics(NetworkRequest request) {
		List<String> labels = new ArrayList<String>();
		List<Double> absValues = new ArrayList<Double>();
		List<Double> relValues = new ArrayList<Double>();
		
		// Must run before the getters below, since the per-phase and total durations read
		// afterwards come from it.
		request.calculateDurations();
		
		long total = request.getDuration();
		
		// Each phase adds one entry at the same position in all three lists: its duration divided
		// by 1000, and its percentage of the request total. Wait is always present; the other four
		// appear only when the request has that phase. For example, a total of 200 with a wait of
		// 50 gives 0.05 and 25.0.
		absValues.add(request.getWaitDuration() / 1000.0);
		relValues.add(request.getWaitDuration() * 100.0 / total);
		labels.add(MessageConstants.STATISTICS_NETWORK_WAIT);
		
		if (request.hasDns()) {
			absValues.add(request.getDnsDuration() / 1000.0);
			relValues.add(request.getDnsDuration() * 100.0 / total);
			labels.add(MessageConstants.STATISTICS_NETWORK_DNS);
		}
		if (request.hasConnect()) {
			absValues.add(request.getConnectDuration() / 1000.0);
			relValues.add(request.getConnectDuration() * 100.0 / total);
			labels.add(MessageConstants.STATISTICS_NETWORK_CONNECT);
		}
		// The request flag governs the response (server) duration, and the response flag governs
		// the transfer duration.
		if (request.hasRequest()) {
			absValues.add(request.getResponseDuration() / 1000.0);
			relValues.add(request.getResponseDuration() * 100.0 / total);
			labels.add(MessageConstants.STATISTICS_NETWORK_SERVER);
		}
		if (request.hasResponse()) {
			absValues.add(request.getTransferDuration() / 1000.0);
			relValues.add(request.getTransferDuration() * 100.0 / total);
			labels.add(MessageConstants.STATISTICS_NETWORK_TRANSFER);
		}
		
		StatisticalData time = new StatisticalData(labels, relValues, absValues);

		return new NetworkStatistics(time);
	}

	/**
	 * Creates statistics for all {@link ActivityKind} that belong to the same
	 * parent {@link ActivityNode}.
	 * <p>
	 * The same as {@link #calculateActivitiesStatistics(List)} but for a
	 * {@link ActivityNode#getActivities()} sub-lists.
	 * 
	 * @param activity
	 */
	public static ActivitiesStatistics calculateActivitiesStatistics(ActivityNode activity) {
		List<Activity> activities = activity.getActivities();
		return calculateActivitiesStatistics(activities);
	}

	/**
	 * Creates statistics for all {@link ActivityKind} that belong to the same
	 * parent {@link ContributorNode}.
	 * <p>
	 * The same as {@link #calculateActivitiesStatistics(List)} but for a
	 * {@link ContributorNode} rather than {@link ActivityNode} sub-lists.
	 * 
	 * @param contributor
	 */
	public static ActivitiesStatistics calculateActivitiesStatistics(ContributorNode contributor) {
		// Flattens the activities of every child node into one list, so they are aggregated
		// together rather than per node.
		List<Activity> activities = new ArrayList<Activity>();
		for (ActivityNode a : contributor.getActivities()) {
			activities.addAll(a.getActivities());
		}
		return calculateActivitiesStatistics(activities);
	}
	
	/**
	 * Creates statistics for all {@link ActivityKind} that belong to the same
	 * parent {@link Contributor}.
	 * 
	 * @param contributor
	 */
	public static ActivitiesStatistics calculateActivitiesStatistics(Contributor contributor) {
		return calculateActivitiesStatistics(contributor.getActivities());
	}

	/**
	 * Calculates statistics for a {@link Page} activity.
	 * 
	 * @param page
	 * @return {@link PageStatistics} object
	 */
	public static PageStatistics calculatePageStatistics(Page page) {
		List<Activity> children = page.getChildren();

		// A page without children yields null instead of statistics.
		if (children.size() == 0) {
			return null;
		}

		List<Activity> parsing = new ArrayList<Activity>();
		List<Activity> execution = new ArrayList<Activity>();
		List<Activity> network = new ArrayList<Activity>();

		// Sorts top-level children by kind. Rendering activities are dropped silently; any other
		// unlisted kind is logged and also dropped.
		for (Activity activity : children) {
			switch (activity.getKind()) {
				case JAVASCRIPT_PARSING:
					parsing.add(activity);
					break;
				case JAVASCRIPT_EXECUTION:
					execution.add(activity);
					break;
				case NETWORK:
					network.add(activity);
					break;
				case RENDERING:
					// ignore
					break;
				default:
					log.warning("Unexpected toplevel activity: "
							+ activity.getKind().name());
			}
		}

		// Each category is aggregated only when non-empty, because the aggregator reads the first
		// element of the sorted array. An empty category stays null in the result.
		ActivitiesStatistics statisticsNetwork = null;
		if (!network.isEmpty()) {
			statisticsNetwork = calculateActivitiesStatistics(network);
		}

		ActivitiesStatistics statisticsParsing = null;
		if (!parsing.isEmpty()) {
			statisticsParsing = calculateActivitiesStatistics(parsing);
		}

		ActivitiesStatistics statisticsExecution = null;
		if (!execution.isEmpty()) {
			statisticsExecution = calculateActivitiesStatistics(execution);
		}

		// Idle time is whatever part of the page duration is not covered by the summed parsing and
		// execution durations; network time is not subtracted. For a page of 1000 with 200 parsing
		// and 300 execution, the entries are 20%, 30% and 50%, with absolute values 0.2, 0.3 and
		// 0.5.
		double durationTotal = page.getDuration();
		double durationParsing = statisticsParsing != null ? statisticsParsing.duration.sum : 0;
		double durationExecution = statisticsExecution != null ? statisticsExecution.duration.sum : 0;
		double durationIdle = durationTotal - durationParsing - durationExecution;

		List<String> labels = new ArrayList<String>();
		List<Double> relValues = new ArrayList<Double>();
		List<Double> absValues = new ArrayList<Double>();

		labels.add(MessageConstants.STATISTICS_LABEL_PARSING);
		relValues.add(durationParsing * 100 / durationTotal);
		absValues.add(durationParsing / 1000.0);
		labels.add(MessageConstants.STATISTICS_LABEL_EXECUTION);
		relValues.add(durationExecution * 100 / durationTotal);
		absValues.add(durationExecution / 1000.0);

		labels.add(MessageConstants.STATISTICS_LABEL_IDLE);
		relValues.add(durationIdle * 100 / durationTotal);
		absValues.add(durationIdle / 1000.0);

		StatisticalData timeDistribution = new StatisticalData(labels, relValues, absValues);

		return new PageStatistics(timeDistribution, statisticsNetwork, statisticsParsing, statisticsExecution);

	}

	/**
	 * Builds a share chart of the largest contributors under the node. Returns null when there are
	 * fewer than three contributors, or when their combined share does not exceed 5% of the total.
	 */
	public static StatisticalData getTopContributors(ActivityNode activity) {
		List<ContributorNode> contributors = Aggregation.getContributors(
				activity, Aggregation.DEFAULT_KEY_PROVIDER);

		if (contributors.size() < 3) {
			return null;
		}

		// The total sums only positive internal durations.
		long durationTotal = 0;
		for (ContributorNode c : contributors) {
			long d = c.getInternalDuration();
			if (d > 0) {
				durationTotal += d;
			}
		}

		int X = 0;
		long topX = 0;

		int MIN_CONTRIBUTOR_PERCENT = 5;
		int MIN_TOPX_PERCENT = 5;

		// Takes contributors in list order, at most 20, and stops at the first one below 5% of the
		// total (integer division). With a total of 1000 and durations 600, 300 and 40, the
		// threshold is 50, so two are taken and topX is 900.
		for (; X < contributors.size() && X < 20; ++X) {
			long time = contributors.get(X).getInternalDuration();

			if (time < 5 * durationTotal / 100) {
				break;
			}

			topX += time;
		}

		if (topX > 5 * durationTotal / 100) {
			List<String> labels = new ArrayList<String>();
			List<Double> absValues = new ArrayList<Double>();
			List<Double> relValues = new ArrayList<Double>();

			for (int i = 0; i < X; ++i) {
				labels.add(contributors.get(i).getName());
				relValues.add(contributors.get(i).getInternalDuration()
						* 100.0 / durationTotal);
				absValues.add(contributors.get(i).getInternalDuration() / 1000.0);
			}

			// The remainder goes into a trailing "other" entry; in the example above it is 100, or
			// 10%.
			labels.add(MessageConstants.STATISTICS_LABEL_OTHER);
			relValues.add((durationTotal - topX) * 100.0 / durationTotal);
			absValues.add((durationTotal - topX) / 1000.0);

			return new StatisticalData(labels, relValues, absValues);
		} else {
			return null;
		}
	}

	/**
	 * An aggregation method. A more or less ordinary statistic calculation
	 * workflow.
	 * 
	 * @param activities
	 * @return {@link ActivitiesStatistics} object
	 */
	private static ActivitiesStatistics calculateActivitiesStatistics(
			List<Activity> activities) {
		// The duration and internal-duration arrays keep the list's index order. The list must be
		// non-empty for the distribution step.
		double[] durations = new double[activities.size()];
		for (int i = 0; i < durations.length; i++) {
			durations[i] = activities.get(i).getDuration();
		}

		double[] internal = new double[activities.size()];
		for (int i = 0; i < durations.length; i++) {
			internal[i] = activities.get(i).getInternalDuration();
		}
		
		StatisticalDistribution duration = getStatisticalDistribution(durations);
		StatisticalDistribution internalDuration = getStatisticalDistribution(internal);		
		
		return new ActivitiesStatistics(duration, internalDuration);
	}

	/**
	 * Obtains the actual statistic distribution for an array of double data.
	 * 
	 * @param durations
	 * @return {@link StatisticalDistribution} object
	 */
	private static StatisticalDistribution getStatisticalDistribution(double[] durations) {
		// Sorts the given array in place, so min, max and median are read by position. The median
		// is the element at n/2, which is the upper middle one for even n.
		Arrays.sort(durations);

		double min = durations[0];
		double max = durations[durations.length - 1];
		double med = durations[durations.length / 2];

		double sum = 0;
		for (int i = 0; i < durations.length; ++i) {
			sum += durations[i];
		}
		double avg = sum / durations.length;

		// The 5th and 95th percentile positions use integer division, so for 10 values they are
		// indices 0 and 9.
		double lowerPercentile = durations[5 * durations.length / 100];
		double upperPercentile = durations[95 * durations.length / 100];
		double rangeOfGroups = upperPercentile - lowerPercentile;

		int numGroups = 8;
		int[] groups = new int[numGroups];
		double[] value = new double[numGroups];
		for (int i = 0; i < numGroups; i++) {
			// Bucket labels are eight evenly spaced values from the lower to the upper percentile,
			// in steps of range/7.
			value[i] = lowerPercentile + i * rangeOfGroups / (numGroups - 1);
		}

		// Only values between the two percentile positions are counted. The bucket index is 7*(d -
		// lower + range/16)/range, truncated. So d equal to lower gives 0.4375 and bucket 0, and d
		// equal to upper gives 7.4375 and bucket 7.
		for (int i = 5 * durations.length / 100; i <= 95 * durations.length / 100; i++) {
			double internalDuration = durations[i];

			int group = (int) ((numGroups - 1) * (internalDuration - lowerPercentile + rangeOfGroups / (2 * numGroups)) / rangeOfGroups);
			groups[group]++;
		}

		List<Double> labels = new ArrayList<Double>();
		List<Double> values = new ArrayList<Double>();

		for (int i = 0; i < numGroups; i++) {
			labels.add(value[i]);
			values.add((double) groups[i]);
		}

		double[] percentiles = new double[PERCENTILE_POINTS];
		int index = 0;
		for (int i = 0; i < PERCENTILE_POINTS; ++i) {
			// Each percentile point takes the element at round(i*n/100 + 0.5), clamped to the last
			// index. With 10 values, i=0 picks index 1, and i=99 gives 10, which is clamped to 9.
			index = (int) Math.round(i * durations.length / (double) PERCENTILE_POINTS + 0.5);
			if (index > durations.length - 1) {
				index = durations.length - 1;
			}
			percentiles[i] = durations[index];
		}

		return new StatisticalDistribution(durations.length, min, max, med, sum, avg, values, labels, percentiles);
	}

}
