package com.dynatrace.diagnostics.automation.analysis;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * A limit on the calls to one API (or the time spent in it) per transaction, with the results of
 * the transactions checked against it. Read from the validation file:
 * <pre>
 * &lt;architecturevalidation dashboard="Architecture"&gt;
 *   &lt;rule name="few-db-calls" api="JDBC" maxcalls="10"/&gt;
 *   &lt;rule name="fast-db" api="JDBC" maxtime="50"/&gt;
 * </pre>
 * The dashboard gives, per transaction, the calls and the time (ms) of each API.
 */
public class ArchitectureRule {

	/** The outcome of one transaction. */
	public static class Result {
		public final String transaction;
		public final long calls;
		public final double time;
		public final boolean passed;

		Result(String transaction, long calls, double time, boolean passed) {
			this.transaction = transaction;
			this.calls = calls;
			this.time = time;
			this.passed = passed;
		}
	}

	private final String name;
	private final String api;
	/** Null when not limited. */
	private final Long maxCalls;
	private final Double maxTime;
	private final List<Result> results = new ArrayList<Result>();

	public ArchitectureRule(String name, String api, Long maxCalls, Double maxTime) {
		this.name = name;
		this.api = api;
		this.maxCalls = maxCalls;
		this.maxTime = maxTime;
	}

	public String getName() {
		return name;
	}

	public String getApi() {
		return api;
	}

	public List<Result> getResults() {
		return results;
	}

	/** Checks a transaction's calls to the API and time in it; keeps and returns the outcome. */
	public boolean check(String transaction, long calls, double time) {
		boolean passed = (maxCalls == null || calls <= maxCalls) && (maxTime == null || time <= maxTime);
		results.add(new Result(transaction, calls, time, passed));
		return passed;
	}

	/** Records a transaction the server had no data for, which fails the rule. */
	public void noData(String transaction) {
		results.add(new Result(transaction, -1, -1, false));
	}

	/** E.g. "JDBC: at most 10 calls, at most 50.0 ms". */
	public String getLimits() {
		StringBuilder sb = new StringBuilder(api).append(":");
		if (maxCalls != null) {
			sb.append(" at most ").append(maxCalls).append(" calls");
		}
		if (maxTime != null) {
			sb.append(maxCalls != null ? "," : "").append(" at most ").append(maxTime).append(" ms");
		}
		return sb.toString();
	}

	/**
	 * Adds the file's rules to the list and returns the name of the dashboard they are checked on.
	 */
	public static String loadRulesFromXmlFile(String fileName, List<ArchitectureRule> rules) throws Exception {
		Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(fileName));
		NodeList list = document.getElementsByTagName("rule");
		for (int i = 0; i < list.getLength(); i++) {
			Element element = (Element) list.item(i);
			String maxCalls = element.getAttribute("maxcalls");
			String maxTime = element.getAttribute("maxtime");
			rules.add(new ArchitectureRule(element.getAttribute("name"), element.getAttribute("api"),
					maxCalls.isEmpty() ? null : Long.valueOf(maxCalls),
					maxTime.isEmpty() ? null : Double.valueOf(maxTime)));
		}
		return document.getDocumentElement().getAttribute("dashboard");
	}

	/** The rules of those names, in the order of the names; an unknown name is an error. */
	public static List<ArchitectureRule> getRulesByNames(List<String> names, List<ArchitectureRule> rules) {
		List<ArchitectureRule> result = new ArrayList<ArchitectureRule>();
		for (String name : names) {
			ArchitectureRule found = null;
			for (ArchitectureRule rule : rules) {
				if (rule.getName().equals(name)) {
					found = rule;
					break;
				}
			}
			if (found == null) {
				throw new IllegalArgumentException("Unknown architecture rule: " + name);
			}
			result.add(found);
		}
		return result;
	}
}
