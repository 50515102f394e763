/*
 * Builds an XML summary of one recorded browser session and writes it to a file, but only when a
 * system property turns it on. The constructor reads its settings from system properties and
 * environment variables. The first write overload loads statistics over the agent connection,
 * picks the target file and hands off to the second overload. That overload creates the root
 * element and fills an overview section and a per-page section before storing the document. The
 * root element lives in a field that the private helpers extend, so they must only run from inside
 * write, after that field has been set.
 */
package com.dynatrace.diagnostics.browser.server.statistics.summary;

import com.dynatrace.diagnostics.browser.client.views.autoanalysis.AutoAnalysisImpactAnalysis;
import com.dynatrace.diagnostics.browser.client.views.autoanalysis.AutoAnalysisNetworkActivity;
import com.dynatrace.diagnostics.browser.client.views.autoanalysis.AutoAnalysisStatistics;
import com.dynatrace.diagnostics.browser.server.AgentConnection;
import com.dynatrace.diagnostics.browser.server.model.SessionInfo;
import com.dynatrace.diagnostics.browser.util.Formatter;
import com.dynatrace.diagnostics.util.modern.JDomHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

import org.jdom2.Element;

public class SummaryStatisticsWriter {

	/**
	 * Read from the system property first; the environment variable below is used only when the
	 * property is absent, and with neither set the summary lands in the session output directory.
	 */
	private static final String PROP_SUMMARY_DIR = "com.dynatrace.diagnostics.ajax.summary.dir";
	/**
	 * This switch has no environment fallback: without the system property the writer stays
	 * disabled.
	 */
	private static final String PROP_BOOL_WRITE_SUMMARY = "com.dynatrace.diagnostics.ajax.automation.writesummary";
	private static final String ENV_SUMMARY_DIR = "DT_AE_SUMMARY_DIR";

	/**
	 * Same precedence as the directory: a set system property wins even if the environment
	 * variable says otherwise.
	 */
	private static final String PROP_SUMMARY_APPENDTIMESTAMP = "com.dynatrace.diagnostics.ajax.summary.appendtimestamp";
	private static final String ENV_SUMMARY_APPENDTIMESTAMP = "DT_AE_SUMMARY_APPENDTIMESTAMP";

	/**
	 * The output nests as summary, then overview and pages, then page elements, each page carrying
	 * chart elements built from value children.
	 */
	private static final String TAG_SUMMARY = "summary";
	private static final String TAG_OVERVIEW = "overview";
	private static final String TAG_PAGES = "pages";

	private static final String TAG_PAGE = "page";
	private static final String TAG_VALUE = "value";

	private static final String TAG_BREAKDOWN_RESOURCES = "resources";
	private static final String TAG_BREAKDOWN_RESOURCES_CACHED = "resources_cached";
	private static final String TAG_BREAKDOWN_NETWORK = "network";
	private static final String TAG_BREAKDOWN_JAVASCRIPT = "javascript";
	private static final String TAG_BREAKDOWN_API = "api";

	private static final String ATTR_LOAD = "loadtime";
	private static final String ATTR_RENDERING = "rendering";
	private static final String ATTR_NETWORK = "network";
	private static final String ATTR_JAVASCRIPT = "javascript";
	private static final String ATTR_NAME = "name";
	private static final String ATTR_URL = "url";
	private static final String ATTR_START = "start";
	private static final String ATTR_VALUE = "value";

	private static final String ATTR_IEVERSION = "ie_version";

	private static final String ATTR_SESSION_DIR = "session_directory";

	private static final String ATTR_FIRST_IMPRESSION = "firstimpression";
	private static final String ATTR_LAST_IMPRESSION = "fullyloaded";

	private static final String ATTR_SERVER_TIME = "servertime";
	private static final String ATTR_CLIENT_TIME = "clienttime";

	private static final String ATTR_TOTAL_INTERACTIVE_TIME = "total_interactivetime";
	private static final String ATTR_AVG_INTERACTIVE_TIME = "avg_interactivetime";
	private static final String ATTR_AVG_WAIT_TIME = "avg_waittime";
	private static final String ATTR_AVG_SERVER_TIME = "avg_servertime";
	private static final String ATTR_TRANSFER_TIME = "transfertime";

	private static final String ATTR_XHR_REQUESTS = "xhrs";
	private static final String ATTR_NETWORK_REQUESTS = "no_requests";

	private static final String ATTR_REQUESTS_CACHABLE_BYTES = "cachablebytes";
	private static final String ATTR_REQUESTS_NON_CACHABLE_BYTES = "noncachablebytes";
	private static final String ATTR_REQUESTS_TOTAL_BYTES = "totalbytes";

	private static final String ATTR_TOTAL_RANK = "total_rank";
	private static final String ATTR_CACHE_RANK = "cache_rank";
	private static final String ATTR_NETWORK_RANK = "network_rank";
	private static final String ATTR_SERVER_RANK = "server_rank";
	private static final String ATTR_JAVASCRIPT_RANK = "js_rank";

	private static final String ATTR_TOTAL_RANK_COMMENT = "total_rank_comment";
	private static final String ATTR_CACHE_RANK_COMMENT = "cache_rank_comment";
	private static final String ATTR_NETWORK_RANK_COMMENT = "network_rank_comment";
	private static final String ATTR_SERVER_RANK_COMMENT = "server_rank_comment";
	private static final String ATTR_JAVASCRIPT_RANK_COMMENT = "js_rank_comment";

	private static final String ATTR_DOMAIN_COUNT = "no_domains";
	private static final String ATTR_SINGLE_REQUEST_DOMAIN_COUNT = "no_single_domains";

	private static final String ATTR_500_REQUESTS = "http500";
	private static final String ATTR_400_REQUESTS = "http400";
	private static final String ATTR_300_REQUESTS = "http300";

	private static final String ATTR_NO_SLOW_JAVASCRIPT = "no_js_hotspots";

	private static final String ATTR_TOTAL_DYNAMIC_TIME = "total_dynamic_requesttime";
	private static final String ATTR_AVG_DYNAMIC_TIME = "avg_dynamic_requesttime";

	/**
	 * Both flags stay false unless the constructor finds a value that Boolean.parseBoolean
	 * accepts.
	 */
	private boolean isEnabled = false;
	private boolean appendTimestamp = false;
	private String summaryDir;

	/**
	 * Replaced on every call to the second write overload, so two writes running at once on one
	 * instance would build into the same field.
	 */
	private Element docRoot;

	/**
	 * Boolean.parseBoolean yields true only for "true" in any letter case, so a value such as
	 * "yes" or "1" leaves a flag false.
	 */
	public SummaryStatisticsWriter() {
		String str = System.getProperty(PROP_BOOL_WRITE_SUMMARY);
		if (str != null) {
			isEnabled = Boolean.parseBoolean(str);
		}

		str = System.getProperty(PROP_SUMMARY_APPENDTIMESTAMP);
		if (str != null) {
			appendTimestamp = Boolean.parseBoolean(str);
		} else {
			str = System.getenv(ENV_SUMMARY_APPENDTIMESTAMP);
			if (str != null) {
				appendTimestamp = Boolean.parseBoolean(str);
			}
		}

		summaryDir = System.getProperty(PROP_SUMMARY_DIR);
		if (summaryDir == null) {
			summaryDir = System.getenv(ENV_SUMMARY_DIR);
		}
	}

	public boolean isEnabled() {
		return isEnabled;
	}

	/**
	 * When disabled this returns at once without loading statistics from the agent connection.
	 */
	public void write(String sessionName, String versionAE, SessionInfo sessionInfo, File fileOutputDir, AgentConnection agentConnection) throws IOException {
		if (isEnabled()) {
			SummaryStatistics statistics = SummaryStatistics.create(agentConnection.load());

			File summaryFile;

			if (summaryDir != null) {
				File summaryDirObj = new File(summaryDir);
				// The result of mkdirs is not checked; if the directory cannot be created, opening
				// the output stream later fails with an IOException.
				if (!summaryDirObj.exists()) {
					summaryDirObj.mkdirs();
				}

				// For a session named "checkout" this gives "checkout.xml", or "checkout_" plus
				// the current epoch milliseconds plus ".xml" when timestamps are appended.
				summaryFile = new File(summaryDirObj, createSummaryFileName(sessionName));
			} else {
				summaryFile = new File(fileOutputDir, createSummaryFileName(sessionName));
			}

			write(summaryFile, sessionName, sessionInfo, statistics, fileOutputDir);
		}
	}

	/**
	 * Unlike the first overload, this one does not check isEnabled and always writes. It builds
	 * the whole tree in memory before opening the file, so a failure while collecting statistics
	 * leaves no partial output.
	 */
	public void write(File summaryFile, String sessionName, SessionInfo sessionInfo, SummaryStatistics statistics, File fileOutputDir) throws IOException {

		docRoot = new Element(TAG_SUMMARY);

		docRoot.setAttribute(ATTR_NAME, sessionName);
		docRoot.setAttribute(ATTR_IEVERSION, sessionInfo.getVersionBrowser().toString());
		// Resolving the canonical path touches the file system and can itself throw an
		// IOException.
		docRoot.setAttribute(ATTR_SESSION_DIR, fileOutputDir.getCanonicalPath());

		writeOverview(statistics);
		writePages(statistics);

		// FileOutputStream truncates an existing file of the same name, so without appended
		// timestamps a rerun of the same session overwrites the earlier summary.
		FileOutputStream fos = new FileOutputStream(summaryFile);
		try {
			// The stored document is stamped with the session's own date, converted from its
			// millisecond value, rather than the time of writing.
			JDomHelper.storeDocument(fos, docRoot, sessionInfo.getVersionAE().toString(), new Date(sessionInfo.getDate()));
		} finally {
			fos.close();
		}
	}

	/**
	 * The timestamp keeps repeated runs of the same session from overwriting each other, since the
	 * milliseconds differ between runs.
	 */
	private String createSummaryFileName(String sessionName) {

		if (appendTimestamp) {
			return sessionName + "_" + Long.toString(System.currentTimeMillis()) + ".xml";
		} else {
			return sessionName + ".xml";
		}
	}

	/**
	 * Page records come first and the five totals charts follow them, all inside the same pages
	 * element of the overview.
	 */
	private void writeOverview(SummaryStatistics statistics) throws IOException {

		Element eOverview = new Element(TAG_OVERVIEW);
		docRoot.addContent(eOverview);

		Element eRecords = new Element(TAG_PAGES);
		eOverview.addContent(eRecords);

		for (SummaryPageStatisticsRecord record : statistics.overview.records) {
			writeRecord(eRecords, record, statistics);
		}

		// Row -1 makes writeChart emit each model's totals instead of one page's values.
		writeChart(eRecords, TAG_BREAKDOWN_RESOURCES, statistics.networkNonCached, -1);
		writeChart(eRecords, TAG_BREAKDOWN_RESOURCES_CACHED, statistics.networkCached, -1);
		writeChart(eRecords, TAG_BREAKDOWN_NETWORK, statistics.network, -1);
		writeChart(eRecords, TAG_BREAKDOWN_JAVASCRIPT, statistics.triggers, -1);
		writeChart(eRecords, TAG_BREAKDOWN_API, statistics.apis, -1);
	}

	/**
	 * Writes one page element. Its duration attributes go through Formatter as milliseconds and
	 * micros, while counts, byte sizes, ranks and the times from the impact analysis are written
	 * with String.valueOf.
	 */
	private void writeRecord(Element eRecords, SummaryPageStatisticsRecord record, SummaryStatistics statistics) throws IOException {
		Element eRecord = new Element(TAG_PAGE);
		eRecords.addContent(eRecord);

		eRecord.setAttribute(ATTR_URL, record.page.getUrl());
		eRecord.setAttribute(ATTR_START, Formatter.getDurationInMillisecondsAndMicros(record.page.getOffset()));

		eRecord.setAttribute(ATTR_NETWORK, Formatter.getDurationInMillisecondsAndMicros(record.networkTime));
		eRecord.setAttribute(ATTR_JAVASCRIPT, Formatter.getDurationInMillisecondsAndMicros(record.javaScriptTime));
		eRecord.setAttribute(ATTR_RENDERING, Formatter.getDurationInMillisecondsAndMicros(record.renderingTime));
		eRecord.setAttribute(ATTR_LOAD, Formatter.getDurationInMillisecondsAndMicros(record.loadTime));

		AutoAnalysisImpactAnalysis autoImpact = null;

		// the impact analysis is computed once and cached on the record
		if (record.tagObject == null) {
			// Storing the analysis on record.tagObject lets later calls for the same record reuse
			// it; a non-null tagObject of any other type would fail the cast below with a
			// ClassCastException.
			AutoAnalysisStatistics autoStatistics = AutoAnalysisStatistics.create(statistics.session, record);
			autoImpact = new AutoAnalysisImpactAnalysis(autoStatistics);
			record.tagObject = autoImpact;
		} else {
			autoImpact = (AutoAnalysisImpactAnalysis) record.tagObject;
		}

		eRecord.setAttribute(ATTR_FIRST_IMPRESSION, Formatter.getDurationInMillisecondsAndMicros(record.firstImpressionTime));
		eRecord.setAttribute(ATTR_LAST_IMPRESSION, Formatter.getDurationInMillisecondsAndMicros(record.lastImpressionTime));

		eRecord.setAttribute(ATTR_XHR_REQUESTS, String.valueOf(record.xhrRequests));
		// The request count is the size of the page's own network activity list, not a figure
		// taken from the impact analysis.
		eRecord.setAttribute(ATTR_NETWORK_REQUESTS, String.valueOf(record.page.getNetworkActivity().size()));

		AutoAnalysisStatistics autoStats = autoImpact.getAutoAnalysisStatistics();
		AutoAnalysisNetworkActivity totalActivity = autoStats.getTotalNetworkActivity();

		eRecord.setAttribute(ATTR_DOMAIN_COUNT, String.valueOf(autoImpact.getNoOfDomains()));
		eRecord.setAttribute(ATTR_SINGLE_REQUEST_DOMAIN_COUNT, String.valueOf(autoImpact.getNoOfDomainsWithOneRequest()));

		// All three byte totals come from the combined network activity and are evaluated against
		// the same reference date from the analysis statistics.
		eRecord.setAttribute(ATTR_REQUESTS_CACHABLE_BYTES, String.valueOf(totalActivity.getRequestsCachableContentLength(autoStats.getReferenceDate())));
		eRecord.setAttribute(ATTR_REQUESTS_NON_CACHABLE_BYTES, String.valueOf(totalActivity.getRequestsNotCachableContentLength(autoStats.getReferenceDate())));
		eRecord.setAttribute(ATTR_REQUESTS_TOTAL_BYTES, String.valueOf(totalActivity.getRequestsContentLength(autoStats.getReferenceDate())));

		eRecord.setAttribute(ATTR_SERVER_TIME, String.valueOf(autoImpact.getServerSideUntilFullyLoadedTime()));
		eRecord.setAttribute(ATTR_CLIENT_TIME, String.valueOf(autoImpact.getClientSideUntilFullyLoadedTime()));

		eRecord.setAttribute(ATTR_AVG_INTERACTIVE_TIME, String.valueOf(autoImpact.getAverageInteractiveTime()));
		eRecord.setAttribute(ATTR_AVG_WAIT_TIME, String.valueOf(autoImpact.getAvgWaitTime()));
		eRecord.setAttribute(ATTR_TOTAL_INTERACTIVE_TIME, String.valueOf(autoImpact.getTotalInteractiveTime()));

		eRecord.setAttribute(ATTR_AVG_SERVER_TIME, String.valueOf(autoImpact.getAvgServerSideTime()));
		eRecord.setAttribute(ATTR_TRANSFER_TIME, String.valueOf(autoImpact.getTotalTransferTime()));

		eRecord.setAttribute(ATTR_500_REQUESTS, String.valueOf(autoImpact.getFiveHundredCount()));
		eRecord.setAttribute(ATTR_400_REQUESTS, String.valueOf(autoImpact.getFourHundredCount()));
		eRecord.setAttribute(ATTR_300_REQUESTS, String.valueOf(autoImpact.getRedirectCount()));

		eRecord.setAttribute(ATTR_NO_SLOW_JAVASCRIPT, String.valueOf(autoImpact.getHotSpotCalls()));

		// Each rank below is paired with a comment attribute further down; the overall rank's
		// comment comes from getRemarks.
		eRecord.setAttribute(ATTR_TOTAL_RANK, String.valueOf(autoImpact.getOverallImpactRank()));
		eRecord.setAttribute(ATTR_CACHE_RANK, String.valueOf(autoImpact.getCacheImpactRank()));
		eRecord.setAttribute(ATTR_NETWORK_RANK, String.valueOf(autoImpact.getNetworkImpactRank()));
		eRecord.setAttribute(ATTR_SERVER_RANK, String.valueOf(autoImpact.getServerImpactRank()));
		eRecord.setAttribute(ATTR_JAVASCRIPT_RANK, String.valueOf(autoImpact.getJavaScriptImpactRank()));

		eRecord.setAttribute(ATTR_TOTAL_RANK_COMMENT, String.valueOf(autoImpact.getRemarks()));
		eRecord.setAttribute(ATTR_CACHE_RANK_COMMENT, String.valueOf(autoImpact.getCacheImpactRankComment()));
		eRecord.setAttribute(ATTR_NETWORK_RANK_COMMENT, String.valueOf(autoImpact.getNetworkImpactRankComment()));
		eRecord.setAttribute(ATTR_SERVER_RANK_COMMENT, String.valueOf(autoImpact.getServerImpactRankComment()));
		eRecord.setAttribute(ATTR_JAVASCRIPT_RANK_COMMENT, String.valueOf(autoImpact.getJavaScriptImpactRankComment()));

		eRecord.setAttribute(ATTR_TOTAL_DYNAMIC_TIME, String.valueOf(autoImpact.getTotalDynamicRequestTime()));
		eRecord.setAttribute(ATTR_AVG_DYNAMIC_TIME, String.valueOf(autoImpact.getAvgDynamicRequestTime()));
	}

	// row -1 writes the totals, any other row the values of that page
	private void writeChart(Element eRecords, String name, SummaryChartDataModel model, int row) throws IOException {
		// One element named after the chart, holding one value child per series. Both model.total
		// and each row's values array are indexed by series position, so they must be at least as
		// long as the series list. For example, series "images" and "scripts" with totals 3 and 5
		// give two value children with those names and values.
		Element eDomTreeTime = new Element(name);
		eRecords.addContent(eDomTreeTime);

		for (int i = 0; i < model.series.size(); i++) {
			Element eValue = new Element(TAG_VALUE);
			eDomTreeTime.addContent(eValue);

			eValue.setAttribute(ATTR_NAME, model.series.get(i).name);

			if (row == -1) {
				eValue.setAttribute(ATTR_VALUE, String.valueOf(model.total[i]));
			} else {
				eValue.setAttribute(ATTR_VALUE, String.valueOf(model.rows.get(row).values[i]));
			}
		}
	}

	/**
	 * Uses the record's position as the chart row, so row i of every chart model must describe
	 * overview record i. A model with fewer rows than there are records throws an
	 * IndexOutOfBoundsException.
	 */
	private void writePages(SummaryStatistics statistics) throws IOException {

		Element eRecords = new Element(TAG_PAGES);
		docRoot.addContent(eRecords);

		for (int i = 0; i < statistics.overview.records.size(); i++) {
			SummaryPageStatisticsRecord record = statistics.overview.records.get(i);

			Element ePage = new Element(TAG_PAGE);
			eRecords.addContent(ePage);

			// Only the URL is repeated here; the timing attributes appear solely in the overview's
			// page elements.
			ePage.setAttribute(ATTR_URL, record.page.getUrl());

			writeChart(ePage, TAG_BREAKDOWN_RESOURCES, statistics.networkNonCached, i);
			writeChart(ePage, TAG_BREAKDOWN_RESOURCES_CACHED, statistics.networkCached, i);
			writeChart(ePage, TAG_BREAKDOWN_NETWORK, statistics.network, i);
			writeChart(ePage, TAG_BREAKDOWN_JAVASCRIPT, statistics.triggers, i);
			writeChart(ePage, TAG_BREAKDOWN_API, statistics.apis, i);
		}
	}
}
