/*
 * Exports the analysis of a recorded browser session in two JSON forms. exportHAR builds a
 * HAR-style document by string formatting and writes it to a file. uploadBeacon builds a beacon
 * object through JSONStringer, then either puts it on the SWT clipboard or POSTs it to an upload
 * URL. getJsonString calls a fixed sequence of add* helpers, and each helper closes every named
 * object it opens, so the writer's nesting stays balanced. Model durations are divided by 1000: in
 * HAR output -1 (unknown) stays -1, while in the beacon convertMicroSecToMilliSec turns it into 0.
 */
package com.dynatrace.diagnostics.browser.client.views.autoanalysis;

import com.dynatrace.diagnostics.browser.server.model.NetworkActivity;
import com.dynatrace.diagnostics.browser.server.model.NetworkRequest;
import com.dynatrace.diagnostics.browser.server.model.NetworkRequest.ContentTypeGroup;
import com.dynatrace.diagnostics.browser.server.model.Page;
import com.dynatrace.diagnostics.browser.server.model.Session;
import com.dynatrace.diagnostics.browser.server.model.SessionDescription;
import com.dynatrace.diagnostics.browser.server.model.SessionInfo;
import com.dynatrace.diagnostics.browser.server.statistics.summary.SummaryChartDataModel;
import com.dynatrace.diagnostics.browser.server.statistics.summary.SummaryPageStatisticsRecord;
import com.dynatrace.diagnostics.browser.server.statistics.summary.SummaryStatistics;
import com.dynatrace.diagnostics.sdk.ClientUtils;
import com.dynatrace.diagnostics.util.compatible.Version;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Display;
import org.json.JSONException;

public class AutoAnalysisExport {

	private static final Logger log = Logger.getLogger(AutoAnalysisExport.class.getName());

	/**
	 * Returns the header objects joined by commas but without the surrounding brackets, which the
	 * caller supplies inside "headers": [...]. A null map gives an empty string, so the array
	 * comes out empty. Entries follow the map's iteration order, and double quotes in each value
	 * get a backslash in front.
	 */
	private String getHARHeaders(Map<String, String> headers) {
		if (headers == null) {
			return "";
		}
		StringBuffer sb = new StringBuffer();

		// The separator is written before every element except the first, so no trailing comma
		// appears.
		boolean addComma = false;
		for (String header : headers.keySet()) {
			if (addComma) {
				sb.append(",");
			} else {
				addComma = true;
			}

			sb.append(String.format("{\"name\":\"%1$s\",\"value\":\"%2$s\"}", header, headers.get(header).replace("\"", "\\\"")));
		}
		return sb.toString();
	}

	/**
	 * Builds the whole document in a StringBuffer and then writes it to fileName. It walks
	 * exportResults twice: first for the pages array, then for a single entries array. Both walks
	 * number pages by list position, so an entry's pagerefid matches the id of its page.
	 */
	public void exportHAR(List<SummaryPageStatisticsRecord> exportResults, Session session, SessionInfo sessionInfo,
			String fileName) throws Exception {

		// Timestamps get milliseconds and a numeric zone offset, for example
		// 2000-01-01T00:00:00.000+0100.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");

		StringBuffer sb = new StringBuffer();
		sb.append("{");
		sb.append("\"log\":{\n");
		sb.append("\"version\":\"1.1\",");
		sb.append(String.format("\"creator\":{\"name\":\"dynaTrace\",\"version\":\"%1$s\"},", sessionInfo.getVersionAE()
				.toString()));
		sb.append(String.format("\"browser\":{\"name\":\"%1$s\",\"version\":\"%2$s\"},", sessionInfo.getAgentType()
				.getName(), sessionInfo.getVersionBrowser().toString()));

		sb.append("\n\"pages\": [");

		int pageCount = 0;
		Date referenceDate;
		for (SummaryPageStatisticsRecord page : exportResults) {
			// Absolute start = session date + page offset/1000 + page start/1000. Example: session
			// date 1,000,000, offset 5,000,000 and start 2,000,000 give 1,000,000 + 5,000 + 2,000
			// = 1,007,000.
			referenceDate = new Date(session.getDate() + (page != null ? page.page.getOffset() / 1000 : 0));
			if (pageCount > 0) {
				sb.append(",");
			}
			sb.append("{");
			sb.append(String.format("\"startedDateTime\":\"%1$s\",",
					sdf.format(new Date(page.page.getStart() / 1000 + referenceDate.getTime()))));
			sb.append(String.format("\"id\":\"page_%1$s\",", pageCount));
			sb.append(String.format("\"title\":\"%1$s\",", page.page.getUrl()));
			// onContentLoad is always written as -1. onLoad is loadTime/1000, or -1 when loadTime
			// is -1.
			sb.append(String
					.format("\"pageTimings\": {\"onContentLoad\": %1$s, \"onLoad\": %2$s}", -1, page.loadTime == -1 ? -1
							: (page.loadTime / 1000)));
			sb.append("}");

			pageCount++;
		}
		sb.append("],");
		sb.append("\n\"entries\": [\n");

		// Reset so the entries loop numbers pages exactly as the pages loop did.
		pageCount = 0;
		boolean addComma = false;
		for (SummaryPageStatisticsRecord page : exportResults) {
			referenceDate = new Date(session.getDate() + (page != null ? page.page.getOffset() / 1000 : 0));

			// entries of all pages share one array, separated via addComma
			for (NetworkActivity act : page.page.getNetworkActivity()) {
				if (addComma) {
					sb.append(",\n");
				} else {
					addComma = true;
				}
				NetworkRequest req = act.getRequest();

				sb.append("{");
				sb.append(String.format("\"pagerefid\":\"page_%1$s\",", pageCount));
				sb.append(String.format("\"startedDateTime\":\"%1$s\",",
						sdf.format(new Date(req.getStart() / 1000 + referenceDate.getTime()))));
				// Duration/1000, keeping -1 as -1. Example: 250,000 becomes 250.
				sb.append(String.format("\"time\":%1$s,", (act.getDuration() == -1 ? -1 : (act.getDuration() / 1000))));
				// The method is always "GET" and the version always "HTTP/1.1", and both sizes are
				// -1. Request headers come from getRequestHeaders(false).
				sb.append(String
						.format("\"request\": {\"method\": \"%1$s\", \"url\": \"%2$s\", \"httpVersion\": \"%3$s\", \"cookies\": [], \"headers\": [%4$s], \"queryString\": [], \"headersSize\": %5$s, \"bodySize\": %6$s},",
								"GET", req.url, "HTTP/1.1", getHARHeaders(req.getRequestHeaders(false)), -1, -1));

				// Splits the status line on spaces. For example, "HTTP/1.1 200 OK" gives version
				// HTTP/1.1, status 200 and text OK. A null or empty status falls back to HTTP/0.0,
				// 0 and "-". The status is written unquoted, as a JSON number.
				StringTokenizer tokenizer = new StringTokenizer((req.getResponseStatus() != null ? req
						.getResponseStatus() : ""), " ");
				String httpVersion = tokenizer.hasMoreTokens() ? tokenizer.nextToken() : "HTTP/0.0";
				String httpStatus = tokenizer.hasMoreTokens() ? tokenizer.nextToken() : "0";
				String httpStatusText = tokenizer.hasMoreTokens() ? tokenizer.nextToken() : "-";

				sb.append(String
						.format("\"response\": {\"status\": %1$s, \"statusText\": \"%2$s\", \"httpVersion\": \"%3$s\", \"cookies\": [], \"headers\": [%4$s], \"content\": {\"size\":%5$s,\"compression\":0,\"mimeType\":\"%6$s\",\"text\":\"%7$s\"}, \"redirectURL\": \"%8$s\", \"headersSize\": %9$s, \"bodySize\": %10$s},",
								httpStatus, httpStatusText, httpVersion, getHARHeaders(req.getResponseHeaders(false)),
								req.getContentLength(), req.getContentType(), "", "", -1, -1));
				sb.append("\"cache\": {},");

				// Mapping from model to HAR fields: blocked takes the wait duration, wait takes
				// the response duration and receive takes the transfer duration, each divided by
				// 1000 with -1 kept. send is always -1.
				sb.append(String
						.format("\"timings\": {\"blocked\": %1$s,\"dns\": %2$s, \"connect\": %3$s, \"send\": -1, \"wait\": %4$s, \"receive\": %5$s}",
								req.getWaitDuration() == -1 ? -1 : req.getWaitDuration() / 1000, req.getDnsDuration() == -1 ? -1
										: req.getDnsDuration() / 1000, req.getConnectDuration() == -1 ? -1
										: req.getConnectDuration() / 1000, req.getResponseDuration() == -1 ? -1
										: req.getResponseDuration() / 1000, req.getTransferDuration() == -1 ? -1
										: req.getTransferDuration() / 1000));

				sb.append("}");
			}

			pageCount++;
		}

		// Closes the entries array, then the log object, then the root object.
		sb.append("]");
		sb.append("}");
		sb.append("}");

		// The OutputStreamWriter encodes with the platform's default charset.
		FileOutputStream fos = new FileOutputStream(fileName);
		OutputStreamWriter osw = new OutputStreamWriter(fos);
		osw.write(sb.toString());
		osw.close();
	}

  /**
   * Builds the beacon JSON once. With copyToClipboard it only goes to the clipboard and nothing is
   * sent; otherwise it is POSTed and the reply is printed.
   */
  public void uploadBeacon(AutoAnalysisImpactAnalysis analysis, String beaconUploadUrl, boolean copyToClipboard, SessionDescription sessionDescription, Session session) throws Exception {
    String jsonString = getJsonString(analysis, sessionDescription, session);

    if (copyToClipboard) {
      log.info("Copy dynaTrace Beacon to Clipboard");

      // Display.getCurrent() is null off the SWT UI thread, so this branch expects to run on that
      // thread. An empty JSON string leaves the clipboard unchanged.
      Clipboard clipboard = new Clipboard(Display.getCurrent());
      if (jsonString.length() > 0) {
        clipboard.setContents(new Object[] { jsonString.toString() }, new Transfer[] { TextTransfer.getInstance() });
      }
    }
    else {
    	
      log.info("Sending the following dynaTrace Beacon to showslow:");
      log.info(jsonString);

      // A null URL falls back to AutoAnalysisView.BEACON_UPLOAD_URL. A trailing slash is then
      // added if missing, so a path ending in "beacon" becomes "beacon/".
      if (beaconUploadUrl == null) {
        beaconUploadUrl = AutoAnalysisView.BEACON_UPLOAD_URL;
      }
      if (!beaconUploadUrl.endsWith("/"))
        beaconUploadUrl += "/";
      URL url = new URL(beaconUploadUrl);
      HttpURLConnection conn = (HttpURLConnection) url.openConnection();

      // setDoOutput(true) makes HttpURLConnection send the body as a POST request.
      conn.setDoOutput(true);
      conn.setDoInput(true);

      OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
      wr.write(jsonString);
      wr.flush();
      wr.close();

      // Each line of the server's reply is echoed to standard output.
      try {
        BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));

        String line;
        while ((line = rd.readLine()) != null) {
          System.out.println(line);
        }
        wr.close();
        rd.close();
        
      } catch (IOException ioex) {
        // getInputStream throws IOException for error statuses. In that case the error body is
        // printed and the exception is rethrown to the caller.
        BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getErrorStream()));

        String line;
        while ((line = rd.readLine()) != null) {
          System.out.println(line);
        }
        wr.close();
        rd.close();
      	
        throw ioex;
      }
    }
    
   }

  /**
   * Assembles the beacon object, and the order of the add* calls decides the key order. The ranks
   * come from the analysis passed in. The KPIs and recommendations come from the impact analysis
   * cached in pageRecord.tagObject, which may be a different instance.
   */
  private String getJsonString(AutoAnalysisImpactAnalysis analysis, SessionDescription sessionDescription, Session session)
			throws Exception {
		AutoAnalysisStatistics stats = analysis.getAutoAnalysisStatistics();

		SummaryPageStatisticsRecord pageRecord = stats.getPageStatsRecord();
		Page page = stats.getPage();
		AutoAnalysisNetworkActivity totalNetwork = stats.getTotalNetworkActivity();
		AutoAnalysisImpactAnalysis autoImpact = (AutoAnalysisImpactAnalysis) pageRecord.tagObject;
		// If no cached analysis exists, a new one is built from the same statistics and stored
		// back on the record, so later calls reuse it.
		if (autoImpact == null) {
			pageRecord.tagObject = autoImpact = new AutoAnalysisImpactAnalysis(stats);
		}

		JSONStringer writer = new JSONStringer();
		writer.object();
		addPrefix(writer, page, sessionDescription);
		addRanks(writer, analysis);
		addKPIs(writer, stats, pageRecord, page, totalNetwork, autoImpact);
		addResourcesGroup(writer, page);
		addRecommendations(writer, autoImpact);
		addJavaScriptTriggers(writer, session, page);
		writer.endObject();
		return writer.toString();
	}

	/**
	 * Writes version, url and sessiondir. sessiondir is the canonical path of the session
	 * directory, or "" when there is no description or the path cannot be resolved; that failure
	 * is only logged as a warning.
	 */
	private void addPrefix(JSONStringer writer, Page page, SessionDescription sessionDescription) throws JSONException {
		writer.addKeyValue("version", Version.getBrowserDiagnosticsVersion());
		writer.addKeyValue("url", page.getUrl());
		
		String dir = "";
		if(sessionDescription != null) {
			try {
				dir = sessionDescription.getDirectory().getCanonicalPath();
			} catch (IOException e) {
				log.log(Level.WARNING, "Cannot get session directory", e);
			}
		}
		writer.addKeyValue("sessiondir", dir);
		
	}

	/**
	 * Writes the overall rank at the top level. It then writes a "ranks" object with cache, net,
	 * server and js children, each holding a rank and a comment. The final endObject closes
	 * "ranks".
	 */
	private void addRanks(JSONStringer writer, AutoAnalysisImpactAnalysis analysis) throws JSONException {
		writer.addKeyValue("rank", analysis.getOverallImpactRank());

		writer.namedObject("ranks");

		writer.namedObject("cache");
		writer.addKeyValue("rank", analysis.getCacheImpactRank());
		writer.addKeyValue("comment", analysis.getCacheImpactRankComment());
		writer.endObject();

		writer.namedObject("net");
		writer.addKeyValue("rank", analysis.getNetworkImpactRank());
		writer.addKeyValue("comment", analysis.getNetworkImpactRankComment());
		writer.endObject();

		writer.namedObject("server");
		writer.addKeyValue("rank", analysis.getServerImpactRank());
		writer.addKeyValue("comment", analysis.getServerImpactRankComment());
		writer.endObject();

		writer.namedObject("js");
		writer.addKeyValue("rank", analysis.getJavaScriptImpactRank());
		writer.addKeyValue("comment", analysis.getJavaScriptImpactRankComment());
		writer.endObject();

		writer.endObject();
	}

	/**
	 * Every child of "recommendation" has a savetime. Only the two cache entries also carry
	 * savekb.
	 */
	private void addRecommendations(JSONStringer writer, AutoAnalysisImpactAnalysis autoImpact) throws JSONException {
		writer.namedObject("recommendation");

		writer.namedObject("nochache");
		writer.addKeyValue("savekb", autoImpact.getNoCacheSizeSave());
		writer.addKeyValue("savetime", autoImpact.getNoCacheTimeSave());
		writer.endObject();

		writer.namedObject("shortcache");
		writer.addKeyValue("savekb", autoImpact.getShortCacheSizeSave());
		writer.addKeyValue("savetime", autoImpact.getShortCacheTimeSave());
		writer.endObject();

		writer.namedObject("networkredirects");
		writer.addKeyValue("savetime", autoImpact.getRedirectTimeSave());
		writer.endObject();

		writer.namedObject("networkcss");
		writer.addKeyValue("savetime", autoImpact.getCSSMergeTimeSave());
		writer.endObject();

		writer.namedObject("networkimages");
		writer.addKeyValue("savetime", autoImpact.getImageMergeTimeSave());
		writer.endObject();

		writer.namedObject("networkjavascript");
		writer.addKeyValue("savetime", autoImpact.getJSMergeTimeSave());
		writer.endObject();

		writer.namedObject("serverside");
		writer.addKeyValue("savetime", autoImpact.getServerTimeSave());
		writer.endObject();

		writer.endObject();
	}

	/**
	 * Recomputes summary statistics for the whole session and looks for overview records equal to
	 * page. Trigger values are read from triggers.rows at the same index i, so rows must line up
	 * with overview records by position.
	 */
	private void addJavaScriptTriggers(JSONStringer writer, Session session, Page page) throws JSONException {
		SummaryStatistics statistics = SummaryStatistics.create(session);
		SummaryChartDataModel triggers = statistics.triggers;

		writer.namedObject("jstriggers");

		for (int i = 0; i < statistics.overview.records.size(); i++) {
			SummaryPageStatisticsRecord record = statistics.overview.records.get(i);
			if (record.page.equals(page))
				for (int j = 0; j < triggers.series.size(); j++) {
					String name = triggers.series.get(j).name;
					// remove illegal characters
					name = name.replaceAll("[<>]", "");
					double d = triggers.rows.get(i).values[j];

					writer.addKeyValue(name, d);
				}
		}

		writer.endObject();
	}

	/**
	 * Values from pageRecord pass through convertMicroSecToMilliSec. Sizes are measured against
	 * the statistics' reference date. Values from autoImpact are written unconverted.
	 */
	private void addKPIs(JSONStringer writer,  AutoAnalysisStatistics stats, SummaryPageStatisticsRecord pageRecord, Page page, 
			AutoAnalysisNetworkActivity totalNetwork, AutoAnalysisImpactAnalysis autoImpact) throws JSONException {
		// Performance metrics
		writer.addKeyValue("timetoimpression", convertMicroSecToMilliSec(pageRecord.firstImpressionTime));
		writer.addKeyValue("timetoonload", convertMicroSecToMilliSec(pageRecord.loadTime));
		writer.addKeyValue("timetofullload", convertMicroSecToMilliSec(pageRecord.lastImpressionTime));
		// Counts every network activity of the page, whether cached or not.
		writer.addKeyValue("reqnumber", page.getNetworkActivity().size());
		writer.addKeyValue("xhrnumber", pageRecord.xhrRequests);
		writer.addKeyValue("pagesize", totalNetwork.getRequestsContentLength(stats.getReferenceDate()));
		writer.addKeyValue("cachablesize", totalNetwork.getRequestsCachableContentLength(stats.getReferenceDate()));
		writer.addKeyValue("noncachablesize", totalNetwork.getRequestsNotCachableContentLength(stats.getReferenceDate()));
		writer.addKeyValue("timeonnetwork", convertMicroSecToMilliSec(pageRecord.networkTime));
		writer.addKeyValue("timeinjs", convertMicroSecToMilliSec(pageRecord.javaScriptTime));
		writer.addKeyValue("timeinrendering", convertMicroSecToMilliSec(pageRecord.renderingTime));
		writer.addKeyValue("timetofirstrequest", convertMicroSecToMilliSec(pageRecord.page.getFirstRequestTime()));
		if (ClientUtils.isDebugMode()) {
			// clutchTime is only included when the client runs in debug mode.
			writer.addKeyValue("clutchTime", convertMicroSecToMilliSec(pageRecord.clutchTime));
		}

		// timeonserver holds the "server side
		// until fully loaded" value
		writer.addKeyValue("timeonserver", autoImpact.getServerSideUntilFullyLoadedTime());
		writer.addKeyValue("timeonclient", autoImpact.getClientSideUntilFullyLoadedTime());
		writer.addKeyValue("avginteractive", autoImpact.getAverageInteractiveTime());
		writer.addKeyValue("dnstime", autoImpact.getTotalDNSTime());
		writer.addKeyValue("connecttime", autoImpact.getTotalConnectTime());
		writer.addKeyValue("transfertimer", autoImpact.getTotalTransferTime());
		writer.addKeyValue("avgwaittime", autoImpact.getAvgWaitTime());
		writer.addKeyValue("totaldynamicrequesttime", autoImpact.getTotalDynamicRequestTime());
		writer.addKeyValue("avgdynamicrequesttime", autoImpact.getAvgDynamicRequestTime());
	}

	/**
	 * Uncached requests are reported under "network" and cached ones under "cache", each broken
	 * down by content-type group.
	 */
	private void addResourcesGroup(JSONStringer writer, Page page) throws JSONException {
		List<NetworkRequest> cachedRequests = page.getCachedNetworkRequests();
		List<NetworkRequest> uncachedRequests = page.getUncachedNetworkRequests();
		HashMap<ContentTypeGroup, CountSizePair> cachedStat = getCountAndSizePerContentType(cachedRequests);
		HashMap<ContentTypeGroup, CountSizePair> uncachedStat = getCountAndSizePerContentType(uncachedRequests);

		writer.namedObject("resources");

		writer.namedObject("network");
		writeCountAndSizePerContentType(writer, uncachedStat);
		writer.endObject();

		writer.namedObject("cache");
		writeCountAndSizePerContentType(writer, cachedStat);
		writer.endObject();

		writer.endObject();
	}

	private void writeCountAndSizePerContentType(JSONStringer writer, HashMap<ContentTypeGroup, CountSizePair> stat)
			throws JSONException {
		Set<ContentTypeGroup> keySet = stat.keySet();
		for (ContentTypeGroup contentTypeGroup : keySet) {
			// The key is the group's toString in lower case. Keys appear in HashMap iteration
			// order, and groups with no requests are left out.
			String groupName = contentTypeGroup.toString().toLowerCase();
			writer.namedObject(groupName);
			CountSizePair countSizePair = stat.get(contentTypeGroup);
			writer.addKeyValue("count", countSizePair.count);
			writer.addKeyValue("size", countSizePair.size);
			writer.endObject();
		}
	}

	/**
	 * Counts requests and sums their content lengths per content-type group. A length of -1 counts
	 * as 0. Example: lengths 1000, -1 and 500 in one group give count 3 and size 1500. An empty
	 * list gives an empty map.
	 */
	private HashMap<ContentTypeGroup, CountSizePair> getCountAndSizePerContentType(List<NetworkRequest> requests) {
		HashMap<ContentTypeGroup, CountSizePair> result = new HashMap<ContentTypeGroup, CountSizePair>();
		for (NetworkRequest request : requests) {
			ContentTypeGroup group = ContentTypeGroup.forName(request.getContentType());
			// Gets the existing pair or creates a new one. Putting it back is needed only for a
			// newly created pair.
			CountSizePair p = result.get(group) == null ? new CountSizePair() : result.get(group);
			p.count++;
			p.size += request.getContentLength() == -1 ? 0 : request.getContentLength();
			result.put(group, p);
		}

		return result;
	}

	/**
	 * -1 becomes 0; any other value is divided by 1000.0, so 2500 gives 2.5.
	 */
	private double convertMicroSecToMilliSec(long seconds) {
		if (seconds == -1) {
			return 0;
		}
		return seconds / 1000.0;
	}

	/**
	 * Mutable accumulator that getCountAndSizePerContentType updates in place for each group.
	 */
	private class CountSizePair {
		public int count = 0;
		public int size = 0;
	}
}
