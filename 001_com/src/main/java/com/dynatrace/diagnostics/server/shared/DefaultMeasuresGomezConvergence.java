/*
 * Builds the default measures for Gomez convergence and two business transactions that use them.
 * createDefaultMeasures returns eight measure references: a visit measure on browser, five
 * server-side tagged header value measures that share one metric, a header measure matching the
 * Gomez user agent, and a visit conversion count. The two BT methods fetch measures from a
 * ProcessibleMeasureSubscription by metric group key, metric key and measure name, so those
 * strings must equal the ones set in createDefaultMeasures. Each BT method drives the builder in
 * one order: init with a name, transaction settings, grouping measures, evaluated averages, an
 * optional filter, then build.
 */
package com.dynatrace.diagnostics.server.shared;

import com.dynatrace.diagnostics.core.realtime.measures.EndUserVisitMeasure;
import com.dynatrace.diagnostics.core.realtime.measures.Measure;
import com.dynatrace.diagnostics.core.realtime.measures.MeasureReference;
import com.dynatrace.diagnostics.core.realtime.measures.MetricGroupFactory;
import com.dynatrace.diagnostics.core.realtime.measures.WebrequestMeasure;
import com.dynatrace.diagnostics.global.ServiceContext;
import com.dynatrace.diagnostics.sdk.string.StringMatch;
import com.dynatrace.diagnostics.sdk.uem.DtHeaderTag;
import com.dynatrace.diagnostics.server.shared.util.BusinessTransactionBuilder;
import com.dynatrace.diagnostics.server.shared.util.TransactionConfigurationUtils;
import com.dynatrace.diagnostics.types.measure.ProcessibleMeasureSubscription;
import com.dynatrace.diagnostics.types.purepath.MetricReferenceInterface;
import com.dynatrace.diagnostics.types.purepath.TransactionConfigInterface;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Holds only static methods and no state; everything they need comes in through the factory,
 * builder, subscription and application config parameters.
 */
public class DefaultMeasuresGomezConvergence {

	// measures for BusinessTransactionConfiguration
	public static Collection<MeasureReference<?>> createDefaultMeasures(final MetricGroupFactory allMetricGroups) {
		// The names given to each MeasureReference added here reappear as the third argument of
		// getMeasureReference in the BT methods below.
		final ArrayList<MeasureReference<?>> ret = new ArrayList<MeasureReference<?>>();

		// EUM VISIT
		{
			// getMetric throws NoSuchElementException if the factory lacks this group or metric,
			// which aborts the whole method before any list is returned.
			final MetricReferenceInterface browserMetric = DefaultMeasuresUtils.getMetric(
				"Business Transaction Evaluation/Filter/Grouping Values",
				"Visits - Browser", allMetricGroups);
			final EndUserVisitMeasure measure = new EndUserVisitMeasure(browserMetric);

			measure.setServiceContext(ServiceContext.END_USER);
			measure.setChartable(false);
			measure.setAggregated(true);
			measure.setApplicationAggregated(true);
			measure.getMeasureMatcher().setMatch(Measure.Match.regex);
			// Regex alternation of four browser names; in the browser timing BT this measure is
			// used for grouping, not as a filter.
			measure.getMeasureMatcher().setValueToMatch("IE|Firefox|Chrome|Safari");
			measure.setThresholdUpperSevere(1.0);

			ret.add(new MeasureReference<>("Browser of Visits Filter", measure));
		}

		// shared by all tagged header value measures
		final MetricReferenceInterface taggedHeaderMetric = DefaultMeasuresUtils.getMetric(
			"Business Transaction Evaluation/Filter/Grouping Values",
			"Tagged Header Value", allMetricGroups);

		// Tagged Header Values for server-side
		{
			// All five tagged header measures share taggedHeaderMetric and differ only in the
			// DtHeaderTag key set as servlet argument and in their names.
			final WebrequestMeasure measure = new WebrequestMeasure(taggedHeaderMetric);

			// general
			measure.setServiceContext(ServiceContext.SERVER);
			measure.setChartable(false);
			measure.setAggregated(true);
			measure.setApplicationAggregated(true);
			measure.setServletArgument(DtHeaderTag.AI.getKey());
			// rest
			measure.setTagging(WebrequestMeasure.Tagging.tagged);
			// The same tagging and first-occurrence settings are repeated for each of the five
			// tagged measures.
			measure.setUsedMethod(Measure.UsedMethod.firstOccurrence);
			measure.setThresholdUpperSevere(1.0);

			ret.add(new MeasureReference<>("Web Requests - Tagged Header Value (AI)", measure));
		}

		// Tagged Header Values for server-side
		{
			final WebrequestMeasure measure = new WebrequestMeasure(taggedHeaderMetric);

			// general
			measure.setServiceContext(ServiceContext.SERVER);
			measure.setChartable(false);
			measure.setAggregated(true);
			measure.setApplicationAggregated(true);
			measure.setServletArgument(DtHeaderTag.MI.getKey());
			// rest
			measure.setTagging(WebrequestMeasure.Tagging.tagged);
			measure.setUsedMethod(Measure.UsedMethod.firstOccurrence);
			measure.setThresholdUpperSevere(1.0);

			ret.add(new MeasureReference<>("Web Requests - Tagged Header Value (MI)", measure));
		}

		// Tagged Header Values for server-side
		{
			final WebrequestMeasure measure = new WebrequestMeasure(taggedHeaderMetric);

			// general
			measure.setServiceContext(ServiceContext.SERVER);
			measure.setChartable(false);
			measure.setAggregated(true);
			measure.setApplicationAggregated(true);
			measure.setServletArgument(DtHeaderTag.PI.getKey());
			// rest
			measure.setTagging(WebrequestMeasure.Tagging.tagged);
			measure.setUsedMethod(Measure.UsedMethod.firstOccurrence);
			measure.setThresholdUpperSevere(1.0);

			ret.add(new MeasureReference<>("Web Requests - Tagged Header Value (PI)", measure));
		}

		// Tagged Header Values for server-side
		{
			final WebrequestMeasure measure = new WebrequestMeasure(taggedHeaderMetric);

			// general
			measure.setServiceContext(ServiceContext.SERVER);
			measure.setChartable(false);
			measure.setAggregated(true);
			measure.setApplicationAggregated(true);
			measure.setServletArgument(DtHeaderTag.TIMER_NAME.getKey());
			// rest
			measure.setTagging(WebrequestMeasure.Tagging.tagged);
			measure.setUsedMethod(Measure.UsedMethod.firstOccurrence);
			measure.setThresholdUpperSevere(1.0);

			// TIMER_NAME is registered under the suffix NA, not its own name, and the web server
			// times BT looks it up by that exact string.
			ret.add(new MeasureReference<>("Web Requests - Tagged Header Value (NA)", measure));
		}

		// Tagged Header Values for server-side
		{
			final WebrequestMeasure measure = new WebrequestMeasure(taggedHeaderMetric);

			// general
			measure.setServiceContext(ServiceContext.SERVER);
			measure.setChartable(false);
			measure.setAggregated(true);
			measure.setApplicationAggregated(true);
			measure.setServletArgument(DtHeaderTag.SCRIPT_NAME.getKey());
			// rest
			measure.setTagging(WebrequestMeasure.Tagging.tagged);
			measure.setUsedMethod(Measure.UsedMethod.firstOccurrence);
			measure.setThresholdUpperSevere(1.0);

			// SCRIPT_NAME is registered under the suffix SN, which the web server times BT must
			// use verbatim.
			ret.add(new MeasureReference<>("Web Requests - Tagged Header Value (SN)", measure));
		}

		// Header Value for server-side
		{
			// Uses the Header Value metric, not the tagged one; this is the only measure here used
			// as a BT filter, in the web server times BT.
			final MetricReferenceInterface headerMetric = DefaultMeasuresUtils.getMetric(
				"Business Transaction Evaluation/Filter/Grouping Values",
				"Header Value", allMetricGroups);
			final WebrequestMeasure measure = new WebrequestMeasure(headerMetric);

			// general
			measure.setServiceContext(ServiceContext.SERVER);
			measure.setChartable(false);
			measure.setAggregated(true);
			measure.setApplicationAggregated(true);
			// Contains match on the Gomez value set below, so a user-agent value with Gomez
			// anywhere in it matches, not only one that starts with it.
			measure.setReferrerMatch(StringMatch.contains);
			// rest
			measure.setServletArgument("user-agent");
			measure.setValueToMatch("Gomez");
			measure.setThresholdUpperSevere(1.0);

			ret.add(new MeasureReference<>("Client Type Gomez", measure));
		}

		// Conversion Count
		{
			// Taken from the Visits metric group rather than the filter and grouping group used by
			// the measures above.
			final MetricReferenceInterface visitMetric = DefaultMeasuresUtils.getMetric("Visits", "Conversion Count", allMetricGroups);
			final EndUserVisitMeasure measure = new EndUserVisitMeasure(visitMetric);

			measure.setServiceContext(ServiceContext.END_USER);
			// Unlike the other seven measures it is chartable and not application-aggregated.
			measure.setChartable(true);
			measure.setAggregated(true);
			measure.setApplicationAggregated(false);

			ret.add(new MeasureReference<>("Conversion Count", measure));
		}

		// The caller either gets all eight entries or, if any getMetric call fails, an exception
		// and no list.
		return ret;
	}

	/**
	 * Defines a browser timing BT grouped by the browser visit measure, averaging four Page
	 * Actions timings. Each getMeasureReference call throws NoSuchElementException unless
	 * defaultMeasures holds exactly one measure for its key triple, so the subscription must
	 * already contain those measures.
	 */
	public static void createGomezConvergenceBrowserTimingBT(final BusinessTransactionBuilder btBuilder, final ProcessibleMeasureSubscription defaultMeasures) {
		btBuilder.init("Gomez Convergence Browser Timing");

		// transaction configuration
		btBuilder.transactionConfig.setServiceContext(ServiceContext.END_USER);
		btBuilder.transactionConfig.setMode(TransactionConfigInterface.Mode.all);
		// Error detection is off here, whereas the web server times BT turns it on.
		btBuilder.transactionConfig.setErrorDetectionSupport(false);
		btBuilder.transactionConfig.setSplitResultMeasuresByApplication(true);

		// Same key triple as the browser measure from createDefaultMeasures: the grouping values
		// group, metric Visits - Browser and name Browser of Visits Filter.
		btBuilder.group(DefaultMeasuresUtils.getMeasureReference(
			"Business Transaction Evaluation/Filter/Grouping Values",
			"Visits - Browser",
			"Browser of Visits Filter",
			defaultMeasures));

		// Page Actions
		btBuilder.eval(DefaultMeasuresUtils.getMeasureReference("Page Actions", "Document Fetch Done", "Document Fetch Done", defaultMeasures)).avg();
		btBuilder.eval(DefaultMeasuresUtils.getMeasureReference("Page Actions", "Document Interactive", "Document Interactive", defaultMeasures)).avg();
		btBuilder.eval(DefaultMeasuresUtils.getMeasureReference("Page Actions", "Request Start", "Request Start", defaultMeasures)).avg();
		btBuilder.eval(DefaultMeasuresUtils.getMeasureReference("Page Actions", "Perceived Render Time", "Perceived Render Time", defaultMeasures)).avg();

		// build is the last builder call, after every group and eval call.
		btBuilder.build();
	}

	/**
	 * Defines a load test web server time BT grouped by the five tagged header values. It averages
	 * request, client, load, server and network times plus the standard END_USER measure, and
	 * filters on the Gomez client type measure. applicationConfig is used only for that standard
	 * measure.
	 */
	public static void createGomezConvergenceWebServerTimesBT(final BusinessTransactionBuilder btBuilder, final ProcessibleMeasureSubscription defaultMeasures,
			final ApplicationConfig applicationConfig) {
		btBuilder.init("Gomez Convergence Load Test Web Server Time");

		// transaction configuration
		btBuilder.transactionConfig.setServiceContext(ServiceContext.END_USER);
		btBuilder.transactionConfig.setMode(TransactionConfigInterface.Mode.all);
		btBuilder.transactionConfig.setErrorDetectionSupport(true);
		// Only this BT sets aggregateGroups; the browser timing BT leaves it unchanged.
		btBuilder.transactionConfig.setAggregateGroups(true);
		btBuilder.transactionConfig.setSplitResultMeasuresByApplication(true);

		// Five group calls in AI, MI, PI, NA, SN order, each naming a tagged measure exactly as
		// createDefaultMeasures registered it.
		btBuilder.group(DefaultMeasuresUtils.getMeasureReference(
			"Business Transaction Evaluation/Filter/Grouping Values",
			"Tagged Header Value",
			"Web Requests - Tagged Header Value (AI)",
			defaultMeasures));

		btBuilder.group(DefaultMeasuresUtils.getMeasureReference(
			"Business Transaction Evaluation/Filter/Grouping Values",
			"Tagged Header Value",
			"Web Requests - Tagged Header Value (MI)",
			defaultMeasures));

		btBuilder.group(DefaultMeasuresUtils.getMeasureReference(
			"Business Transaction Evaluation/Filter/Grouping Values",
			"Tagged Header Value",
			"Web Requests - Tagged Header Value (PI)",
			defaultMeasures));

		btBuilder.group(DefaultMeasuresUtils.getMeasureReference(
			"Business Transaction Evaluation/Filter/Grouping Values",
			"Tagged Header Value",
			"Web Requests - Tagged Header Value (NA)",
			defaultMeasures));

		btBuilder.group(DefaultMeasuresUtils.getMeasureReference(
			"Business Transaction Evaluation/Filter/Grouping Values",
			"Tagged Header Value",
			"Web Requests - Tagged Header Value (SN)",
			defaultMeasures));

		btBuilder.eval(DefaultMeasuresUtils.getMeasureReference("Web Requests", "Time", "Time", defaultMeasures)).avg();
		btBuilder.eval(DefaultMeasuresUtils.getMeasureReference("Page Actions", "Client Time", "Client Time", defaultMeasures)).avg();
		// Metric key Total Time and measure name Load Time differ, and both must match the
		// subscription entry exactly.
		btBuilder.eval(DefaultMeasuresUtils.getMeasureReference("Page Actions", "Total Time", "Load Time", defaultMeasures)).avg();

		btBuilder.eval(DefaultMeasuresUtils.getMeasureReference("Page Actions", "Server Time", "Server Time", defaultMeasures)).avg();
		btBuilder.eval(DefaultMeasuresUtils.getMeasureReference("Page Actions", "Network Time", "Network Time", defaultMeasures)).avg();

		// Comes from TransactionConfigurationUtils rather than a key lookup, so this measure does
		// not depend on defaultMeasures holding it.
		btBuilder.eval(TransactionConfigurationUtils.getStandardMeasureReference(ServiceContext.END_USER, applicationConfig)).avg();

		// only requests sent by Gomez clients
		btBuilder.filter(DefaultMeasuresUtils.getMeasureReference(
			"Business Transaction Evaluation/Filter/Grouping Values",
			"Header Value",
			"Client Type Gomez",
			defaultMeasures)).first();

		// The Gomez client type filter is registered just before this final build call.
		btBuilder.build();
	}
}
