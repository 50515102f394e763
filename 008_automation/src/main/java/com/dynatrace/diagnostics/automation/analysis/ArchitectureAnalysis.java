package com.dynatrace.diagnostics.automation.analysis;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Checks transactions against architecture rules, on the XML reports of the server's dashboards
 * (GET rest/management/reports/create/DASHBOARD?type=XML, optionally with filter=bt:TRANSACTION,
 * source=PROFILE and compare=COMPARISON). The rules dashboard reports per transaction the calls and time of each API:
 * <pre>
 * &lt;dashboardreport&gt;&lt;transaction name="Shop?checkout"&gt;&lt;api name="JDBC" calls="12" time="45.0"/&gt;...
 * </pre>
 * and a transactions dashboard the transactions of a business transaction:
 * <pre>
 * &lt;dashboardreport&gt;&lt;businesstransaction name="Shop"&gt;&lt;transaction name="checkout"/&gt;...
 * </pre>
 */
public class ArchitectureAnalysis {

	private final String username;
	private final String password;
	private final String serverUrl;
	private String dashboard;
	private String source;
	private String comparison;

	public ArchitectureAnalysis(String username, String password, String serverUrl) {
		this.username = username;
		this.password = password;
		this.serverUrl = serverUrl.endsWith("/") ? serverUrl : serverUrl + "/";
	}

	/** The dashboard the rules are checked on. */
	public void setDashboard(String dashboard) {
		this.dashboard = dashboard;
	}

	/** Optional profile the reports are made from. */
	public void setSource(String source) {
		this.source = source;
	}

	/** Optional session or profile the reports compare against. */
	public void setComparison(String comparison) {
		this.comparison = comparison;
	}

	/**
	 * Checks the transaction against each rule; returns the number of rules it fails.
	 */
	public int verifyRulesForTransaction(String transactionName, List<ArchitectureRule> rules) throws Exception {
		Document report = getReport(dashboard, "bt:" + transactionName);
		Element transaction = null;
		NodeList list = report.getElementsByTagName("transaction");
		for (int i = 0; i < list.getLength() && transaction == null; i++) {
			if (transactionName.equals(((Element) list.item(i)).getAttribute("name"))) {
				transaction = (Element) list.item(i);
			}
		}
		int errors = 0;
		for (ArchitectureRule rule : rules) {
			if (transaction == null) {
				rule.noData(transactionName);
				errors++;
				continue;
			}
			long calls = 0;
			double time = 0;
			NodeList apis = transaction.getElementsByTagName("api");
			for (int i = 0; i < apis.getLength(); i++) {
				Element api = (Element) apis.item(i);
				if (rule.getApi().equals(api.getAttribute("name"))) {
					calls += Long.parseLong(api.getAttribute("calls"));
					time += Double.parseDouble(api.getAttribute("time"));
				}
			}
			if (!rule.check(transactionName, calls, time)) {
				errors++;
			}
		}
		return errors;
	}

	/**
	 * Checks each transaction of the business transaction (as BTX?NAME) against the rules; returns
	 * the number of failures.
	 */
	public int verifyRulesForTransactions(String btxName, List<String> transactionNames, List<ArchitectureRule> rules) throws Exception {
		int errors = 0;
		for (String transactionName : transactionNames) {
			errors += verifyRulesForTransaction(btxName + "?" + transactionName, rules);
		}
		return errors;
	}

	/**
	 * Adds to transactionNames the transactions on the dashboard whose names match the pattern, from
	 * the first business transaction that has any; returns that business transaction's name, or
	 * null when no name matches.
	 */
	public String getTransactionsByTraceNamePattern(String dashboardName, String namePattern, List<String> transactionNames) throws Exception {
		Pattern pattern = Pattern.compile(namePattern);
		NodeList btxs = getReport(dashboardName, null).getElementsByTagName("businesstransaction");
		for (int i = 0; i < btxs.getLength(); i++) {
			Element btx = (Element) btxs.item(i);
			NodeList transactions = btx.getElementsByTagName("transaction");
			for (int j = 0; j < transactions.getLength(); j++) {
				String name = ((Element) transactions.item(j)).getAttribute("name");
				if (pattern.matcher(name).matches()) {
					transactionNames.add(name);
				}
			}
			if (!transactionNames.isEmpty()) {
				return btx.getAttribute("name");
			}
		}
		return null;
	}

	/**
	 * Writes per rule its limits and each checked transaction with PASSED or FAILED.
	 */
	public static void printArchitectureRuleResults(List<ArchitectureRule> rules, OutputStream out) {
		PrintStream ps = new PrintStream(out, true, StandardCharsets.UTF_8);
		for (ArchitectureRule rule : rules) {
			int failed = 0;
			for (ArchitectureRule.Result result : rule.getResults()) {
				failed += result.passed ? 0 : 1;
			}
			ps.println("Rule " + rule.getName() + " (" + rule.getLimits() + "): " + failed + " of "
					+ rule.getResults().size() + " transactions failed");
			for (ArchitectureRule.Result result : rule.getResults()) {
				ps.println("  " + (result.passed ? "PASSED " : "FAILED ") + result.transaction
						+ (result.calls < 0 ? ": no data" : ": " + result.calls + " calls, " + result.time + " ms"));
			}
		}
		ps.flush();
	}

	private Document getReport(String dashboardName, String filter) throws Exception {
		StringBuilder url = new StringBuilder(serverUrl).append("rest/management/reports/create/")
				.append(encode(dashboardName).replace("+", "%20")).append("?type=XML");
		if (filter != null) {
			url.append("&filter=").append(encode(filter));
		}
		if (source != null && !source.isEmpty()) {
			url.append("&source=").append(encode(source));
		}
		if (comparison != null && !comparison.isEmpty()) {
			url.append("&compare=").append(encode(comparison));
		}
		HttpURLConnection connection = (HttpURLConnection) new URL(url.toString()).openConnection();
		try {
			if (username != null) {
				String credentials = username + ":" + (password == null ? "" : password);
				connection.setRequestProperty("Authorization",
						"Basic " + Base64.getEncoder().encodeToString(credentials.getBytes(StandardCharsets.UTF_8)));
			}
			int code = connection.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				throw new IOException("Server answered " + code + " for " + url);
			}
			try (InputStream in = connection.getInputStream()) {
				return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
			}
		} finally {
			connection.disconnect();
		}
	}

	private static String encode(String s) {
		return URLEncoder.encode(s, StandardCharsets.UTF_8);
	}
}
