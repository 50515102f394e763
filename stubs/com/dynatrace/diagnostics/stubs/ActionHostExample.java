/*
 * An example that does the part of the server that hosts action plug-ins (the server is not part
 * of this build): it creates the issue action plug-in, hands it an action environment with one
 * incident, and calls setup, execute and teardown as the server would. The issue tracker is
 * IssueTrackerStandIn on loopback. Then it maps the same incident through ActionHelper (020) and
 * prints some of the substitution fields a plug-in built on it gets.
 */
package com.dynatrace.diagnostics.stubs;

import com.dynatrace.diagnostics.jira.CreateIssueActionPlugin;
import com.dynatrace.diagnostics.pdk.Action;
import com.dynatrace.diagnostics.pdk.ActionEnvironment;
import com.dynatrace.diagnostics.pdk.AgentSource;
import com.dynatrace.diagnostics.pdk.Condition;
import com.dynatrace.diagnostics.pdk.Duration;
import com.dynatrace.diagnostics.pdk.Incident;
import com.dynatrace.diagnostics.pdk.IncidentRule;
import com.dynatrace.diagnostics.pdk.Key;
import com.dynatrace.diagnostics.pdk.Measure;
import com.dynatrace.diagnostics.pdk.Metric;
import com.dynatrace.diagnostics.pdk.Sensitivity;
import com.dynatrace.diagnostics.pdk.SourceType;
import com.dynatrace.diagnostics.pdk.Status;
import com.dynatrace.diagnostics.pdk.Threshold;
import com.dynatrace.diagnostics.pdk.Timestamp;
import com.dynatrace.diagnostics.pdk.Value;
import com.dynatrace.diagnostics.pdk.Violation;
import com.dynatrace.diagnostics.plugin.actionhelper.ActionHelper;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ActionHostExample {

	/**
	 * An object of the given interface whose getters answer the given values ("getName", "x", ...;
	 * "toString" for its text). Other getters answer null, an empty list, false or 0.
	 */
	public static <T> T bean(Class<T> type, Object... namesAndValues) {
		final Map<String, Object> values = new HashMap<String, Object>();
		for (int i = 0; i < namesAndValues.length; i += 2) {
			values.put((String) namesAndValues[i], namesAndValues[i + 1]);
		}
		return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (proxy, method, args) -> {
			String name = method.getName();
			if (name.equals("equals")) {
				return proxy == args[0];
			}
			if (name.equals("hashCode")) {
				return System.identityHashCode(proxy);
			}
			if (name.equals("toString")) {
				return values.containsKey(name) ? values.get(name) : type.getSimpleName();
			}
			if (name.equals("getConfigString") || name.equals("getConfigPassword")) {
				return ((Map<?, ?>) values.get("config")).get(args[0]);
			}
			if (values.containsKey(name)) {
				return values.get(name);
			}
			Class<?> result = method.getReturnType();
			if (Collection.class.isAssignableFrom(result)) {
				return new ArrayList<Object>();
			}
			if (result == boolean.class) {
				return false;
			}
			if (result == long.class) {
				return 0L;
			}
			if (result == double.class) {
				return 0d;
			}
			return null;
		}));
	}

	private static Value value(double value, String unit) {
		return bean(Value.class, "getValue", value, "toString", value + " " + unit);
	}

	/**
	 * An open incident of the rule "Response time too high": the response time measured by the
	 * agent "shop" on host 127.0.0.1 is 1200 ms, above its severe threshold of 1000 ms.
	 */
	public static Incident sampleIncident() {
		AgentSource agent = bean(AgentSource.class, "getSourceType", SourceType.Agent, "getName", "shop",
				"getHost", "127.0.0.1", "toString", "shop@127.0.0.1");
		Measure measure = bean(Measure.class, "getName", "Response Time", "getDescription", "Response time of the shop",
				"getUnit", "ms", "getSource", agent, "getApplication", "Shop",
				"getSplittings", new ArrayList<String>(Arrays.asList("checkout")),
				"getMetric", bean(Metric.class, "getName", "Time", "getDescription", "Response time", "getGroup", "Web Requests", "getUnit", "ms"),
				"getUpperSevere", bean(Threshold.class, "getType", Threshold.Type.UpperSevere, "getValue", value(1000, "ms")),
				"getUpperWarning", bean(Threshold.class, "getType", Threshold.Type.UpperWarning, "getValue", value(500, "ms")));
		Violation.TriggerValue triggerValue = bean(Violation.TriggerValue.class, "getSource", agent, "getValue", value(1200, "ms"));
		Violation violation = bean(Violation.class, "getViolatedMeasure", measure,
				"getViolatedThreshold", measure.getUpperSevere(),
				"getTriggerValues", new ArrayList<Violation.TriggerValue>(Collections.singletonList(triggerValue)));
		IncidentRule rule = bean(IncidentRule.class, "getName", "Response time too high",
				"getDescription", "The shop answers slowly",
				"getCondition", bean(Condition.class, "toString", "Response Time > 1000 ms"),
				"getSensitivity", bean(Sensitivity.class, "getType", Sensitivity.Type.Immediate));
		return bean(Incident.class, "getIncidentRule", rule,
				"getKey", bean(Key.class, "getUUID", "0f8fad5b-d9cb-469f-a165-70867728950e"),
				"getMessage", "Response time of the shop is 1200 ms",
				"getServerName", "server1",
				"getSeverity", Incident.Severity.Error,
				"getState", Incident.State.Open,
				"isOpen", true,
				"getStartTime", bean(Timestamp.class, "getTimestampInMs", 1700000000000L, "toString", "2023-11-14 22:13:20"),
				"getEndTime", bean(Timestamp.class, "getTimestampInMs", 1700000060000L, "toString", "2023-11-14 22:14:20"),
				"getDuration", bean(Duration.class, "getDurationInMs", 60000L, "isSet", true, "toString", "1 min"),
				"getViolations", new ArrayList<Violation>(Collections.singletonList(violation)));
	}

	/** The environment the server hands an action: its configured properties and the incidents. */
	public static ActionEnvironment environment(Map<String, String> config, Incident... incidents) {
		return bean(ActionEnvironment.class, "config", config, "getSystemProfileName", "Shop",
				"getIncidents", new ArrayList<Incident>(Arrays.asList(incidents)));
	}

	/** Runs the plug-in as the server would: setup, execute, teardown. */
	public static Status run(Action action, ActionEnvironment env) throws Exception {
		Status status = action.setup(env);
		if (status.getStatusCode() != Status.StatusCode.Success) {
			return status;
		}
		try {
			return action.execute(env);
		} finally {
			action.teardown(env);
		}
	}

	/** The plug-in's properties for a tracker at that URL; the request body goes to the given file. */
	public static Map<String, String> trackerConfig(String url, String password, File body) {
		Map<String, String> config = new HashMap<String, String>();
		config.put("jira_properties", body.getAbsolutePath());
		config.put("jira_url", url);
		config.put("jira_username", "reporter");
		config.put("jira_password", password);
		config.put("jira_projectId", "10000");
		config.put("jira_issueTypeId", "1");
		config.put("jira_reporter", "reporter");
		config.put("jira_label", "incident");
		return config;
	}

	public static void main(String[] args) throws Exception {
		try (IssueTrackerStandIn tracker = new IssueTrackerStandIn(0, "reporter", "secret")) {
			File body = File.createTempFile("issue", ".json");
			body.deleteOnExit();
			Status status = run(new CreateIssueActionPlugin(),
					environment(trackerConfig(tracker.getUrl(), "secret", body), sampleIncident()));
			System.out.println("status: " + status.getStatusCode());
			List<?> issues = tracker.getIssues();
			System.out.println("issues kept by the tracker: " + issues.size());
		}
		// What a plug-in built on ActionHelper gets for the same incident: its substitution fields.
		ActionEnvironment env = environment(new HashMap<String, String>(), sampleIncident());
		Map<String, String> fields = ActionHelper.populateSubstituterMap(env, ActionHelper.populateSourceOfIncidents(env));
		System.out.println("ActionHelper's substitution fields: " + fields.size() + ", among them");
		for (String name : new String[] { "RULE_NAME", "SEVERITY", "STATE", "SYSTEM_PROFILE", "AGENT_NAME_1", "AGENT_HOST_1",
				"VIOLATED_MEASURE_NAME", "VIOLATED_MEASURE_VALUE", "VIOLATED_MEASURE_TRESHOLD_UPPER_SEVERE", "VIOLATION_MESSAGE_1" }) {
			System.out.println("  " + name + " = " + fields.get(name));
		}
	}
}
