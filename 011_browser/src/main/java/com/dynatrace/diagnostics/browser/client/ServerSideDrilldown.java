/*
 * Decides whether captured network requests carry a Dynatrace response header and handles the
 * drill-down request for them. The header check reads the "dynatrace" response header and tests it
 * against a pattern shared with NetworkRequest. Every public drillDown overload ends in
 * showInfoDialog, which opens ServerSideDrillDownInfoDialog on the SWT UI thread. A separate path
 * turns header payloads into PurePathIdentifier values and sends them to the client's REST
 * integration endpoint through HttpRequestHandler.
 */
package com.dynatrace.diagnostics.browser.client;

import com.dynatrace.diagnostics.browser.server.model.NetworkRequest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.swt.widgets.Display;

/**
 * Enables the integration of PurePath Drill Down for the BrowserDiagnostics.
 * 
 */
public class ServerSideDrilldown {

	public static final boolean ALWAYS_ENABLED = true;

	/**
	 * Holds the parts of one matched header; toIdWithServer joins them as, for example,
	 * "PT=7;PA=agentA;RS=s1;PS=srv".
	 */
	private static class PurePathIdentifier {

		public final String id;

		public final String agent;

		public final String session;

		public final String server;

		public PurePathIdentifier(String id, String agent, String session, String server) {
			this.id = id;
			this.agent = agent;
			this.session = session;
			this.server = server;
		}

		public String toIdWithServer() {
			return "PT=" + id + ";PA=" + agent + ";RS=" + session + ";PS=" + server;
		}

		public String toIdWithoutServer() {
			return "PT=" + id + ";PA=" + agent + ";RS=" + session;
		}
	}

	private static final String DYNATRACE_RESPONSE_PATTERN_STRING = NetworkRequest.DYNATRACE_RESPONSE_PATTERN_STRING;
	private static final Pattern DYNATRACE_RESPONSE_PATTERN = Pattern.compile(DYNATRACE_RESPONSE_PATTERN_STRING);

	/**
	 * Only the first request not served from cache decides the result, and later requests are
	 * never examined; an empty list, or one where every request is cached, yields false.
	 */
	public static boolean hasDynatraceResponseHeader(List<NetworkRequest> rawNetworkReqestModels) {
		for (NetworkRequest network : rawNetworkReqestModels) {
			if (!network.isFromCache()) {
				return matchesTagPattern(network.getResponseHeader("dynatrace"));
			}
		}
		return false;
	}

	/**
	 * A null header yields false, and the whole header value must match the pattern, not just part
	 * of it.
	 */
	static boolean matchesTagPattern(String tag) {
		if (tag != null) {
			Matcher m = DYNATRACE_RESPONSE_PATTERN.matcher(tag);
			if (m.matches()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * A cached request yields false.
	 */
	public static boolean hasDynatraceResponseHeader(NetworkRequest network) {
		return network.hasDynatraceResponseHeader();
	}

	public static void drillDown(List<NetworkRequest> rawNetworkRequestModels) {
		drillDown(rawNetworkRequestModels, MessageConstants.MSG_DRILLDOWN_NO_PP);
	}

	/**
	 * Whatever the list holds, this shows the info dialog.
	 */
	public static void drillDown(List<NetworkRequest> rawNetworkRequestModels, String msgNoPurePath) {
		showInfoDialog();
	}

	private static void showInfoDialog() {
		// syncExec runs the dialog on the UI thread, so this can be called from another thread;
		// the caller waits until run returns.
		Display.getDefault().syncExec(new Runnable() {
			@Override
			public void run() {
				new ServerSideDrillDownInfoDialog().open();
			}
		});
	}

	public static void drillDown(NetworkRequest rawNetworkRequestModel) {
		drillDown(Arrays.asList(rawNetworkRequestModel));
	}

	private static void drillDownIntoServerSidePath(List<String> responseHeaderPayloads) {
		Pattern p = Pattern.compile(DYNATRACE_RESPONSE_PATTERN_STRING);

		// assemble list of all the PurePaths to open
		List<PurePathIdentifier> paths = new ArrayList<>();

		for (String payload : responseHeaderPayloads) {
			// A payload that does not match is skipped; groups 1, 2, 4 and 5 give id, agent,
			// session and server, and group 3 is not used.
			Matcher m = p.matcher(payload);
			if (m.matches()) {
				String purePathID = m.group(1);
				String purePathAgent = m.group(2);
				String purePathSession = m.group(4);
				String purePathServer = m.group(5);

				paths.add(new PurePathIdentifier(purePathID, purePathAgent, purePathSession, purePathServer));
			}
		}

		// When no payload matched, no request is sent.
		if (paths.size() > 0) {
			callOpenPurePathWebserviceNew(paths);
		}
	}

	private static void callOpenPurePathWebserviceNew(List<PurePathIdentifier> paths) {
		StringBuilder data = new StringBuilder();
		String url;
		HttpRequestHandler.RequestType requestType;
		if (paths.size() > 1) {
			// create the PurePath list request, data in POST
			url = "/rest/integration/openpurepathlist";
			requestType = HttpRequestHandler.RequestType.POST;
		} else {
			// a single PurePath is easier to satisfy with a GET
			url = "/rest/integration/openpurepath";
			requestType = HttpRequestHandler.RequestType.GET;
		}
		// Each path adds one purepathid pair joined by "&", e.g.
		// "purepathid=PT=1;PA=a;RS=s;PS=x&purepathid=PT=2;PA=b;RS=s;PS=x" for two paths.
		for (int i = 0; i < paths.size(); ++i) {
			PurePathIdentifier path = paths.get(i);
			// prepare the data
			if (i > 0) {
				data.append("&");
			}
			data.append("purepathid");
			data.append("=");
			data.append(path.toIdWithServer());
		}

		HttpRequestHandler.doRequest(url, data.toString(), requestType);
	}

}
