/*
 * Tests the values built from an action environment for substitution and JSON output. The
 * substitution map is built in two steps: first the incidents' sources are collected, then they
 * are passed in together with the environment. The tests cover a sample incident, the JSON model
 * with times shown in UTC, and an incident with only a message, whose agent name and host are
 * taken from that message.
 */
package com.dynatrace.diagnostics.plugin.actionhelper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dynatrace.diagnostics.pdk.ActionEnvironment;
import com.dynatrace.diagnostics.pdk.Incident;
import com.dynatrace.diagnostics.stubs.ActionHostExample;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import org.junit.jupiter.api.Test;

class ActionHelperTest {

	private static Map<String, String> substitutions(ActionEnvironment env) {
		// The sources collected from the incidents are handed to the map builder, so both calls
		// see the same environment.
		return ActionHelper.populateSubstituterMap(env, ActionHelper.populateSourceOfIncidents(env));
	}

	@Test
	void substitutionMapFromAnIncident() {
		Map<String, String> map = substitutions(
				ActionHostExample.environment(new HashMap<String, String>(), ActionHostExample.sampleIncident()));

		assertEquals("Response time too high", map.get("RULE_NAME"));
		assertEquals("Severe", map.get("SEVERITY"));
		assertEquals("Shop", map.get("SYSTEM_PROFILE"));
		assertEquals("shop", map.get("AGENT_NAME_1"));
		assertEquals("127.0.0.1", map.get("AGENT_HOST_1"));
		// Only one agent is present, so the second index gives "-", the placeholder used for every
		// missing value.
		assertEquals("-", map.get("AGENT_NAME_2"));
		assertEquals("Response Time", map.get("VIOLATED_MEASURE_NAME"));
		assertEquals("Web Requests", map.get("VIOLATED_MEASURE_METRIC_GROUP"));
		assertEquals("shop", map.get("VIOLATED_TRIGGER_VALUE_SOURCE_NAME"));
		// Thresholds are written as the text of a double, so 1000 becomes "1000.0"; the missing
		// lower threshold gives "-".
		assertEquals("1000.0", map.get("VIOLATED_MEASURE_TRESHOLD_UPPER_SEVERE_ALL"));
		assertEquals("-", map.get("VIOLATED_MEASURE_TRESHOLD_LOWER_SEVERE_ALL"));
		assertEquals("Response Time", map.get("VIOLATION_HEADER_1"));
		assertEquals("Was 1200.0 ms but should be lower than 1000.0 ms.", map.get("VIOLATION_MESSAGE_1"));
		// an open incident has no duration yet
		assertEquals("-", map.get("DURATION"));
		// The map also carries all incidents as one JSON text, checked here by one of its fields.
		assertTrue(map.get("DYNATRACE_INCIDENTS").contains("\"RULE_NAME\":\"Response time too high\""));
	}

	@Test
	void jsonModelFromAnIncident() {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		// The format uses UTC, so the expected start time does not depend on the machine's time
		// zone.
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		JsonIncidents model = ActionHelper.getJsonIncidents(
				ActionHostExample.environment(new HashMap<String, String>(), ActionHostExample.sampleIncident()), format);

		assertEquals("Shop", model.getSYSTEM_PROFILE());
		assertEquals(1, model.getINCIDENTS().size());
		JsonIncident incident = model.getINCIDENTS().get(0);
		assertEquals("Immediate", incident.getSENSITIVITY());
		assertEquals("2023-11-14 22:13", incident.getSTART_TIME());
		// An incident that has not ended is reported as "started".
		assertEquals("started", incident.getINCIDENT_STARTED_ENDED());
		JsonViolation violation = incident.getVIOLATIONS().get(0);
		assertEquals("1200.0", violation.getVIOLATED_MEASURE_VALUE());
		assertEquals("500.0", violation.getVIOLATED_MEASURE_TRESHOLD_UPPER_WARNING());
		assertEquals("shop", violation.getVIOLATED_MEASURE_AGENTS().get(0).getAGENT_NAME());
		assertEquals("1200.0", violation.getTRIGGER_VALUES().get(0).getVIOLATED_TRIGGER_VALUE());
	}

	@Test
	void anIncidentWithoutViolationsNamesItsAgentInTheMessage() {
		// The only value given for the incident is its message, so it has no violations to take
		// agents from.
		Incident incident = ActionHostExample.bean(Incident.class, "getMessage", "Agent 'web1@localhost:9998' lost");

		Map<String, String> map = substitutions(ActionHostExample.environment(new HashMap<String, String>(), incident));

		// From "web1@localhost:9998", the agent name is the part before "@" and the host is the
		// part between "@" and ":".
		assertEquals("web1", map.get("AGENT_NAME_1"));
		assertEquals("localhost", map.get("AGENT_HOST_1"));
		assertEquals("-", map.get("VIOLATED_MEASURE_NAME"));
	}

	@Test
	void allViolationsFieldsNameTheTriggerValueSource() {
		Map<String, String> map = substitutions(
				ActionHostExample.environment(new HashMap<String, String>(), ActionHostExample.sampleIncident()));

		// The "_ALL" field is expected to match the single-violation field, since the sample
		// incident has only one trigger-value source.
		assertEquals(map.get("VIOLATED_TRIGGER_VALUE_SOURCE_TYPE"), map.get("VIOLATED_TRIGGER_VALUE_SOURCE_TYPE_ALL"));
		assertEquals("shop", map.get("VIOLATED_TRIGGER_VALUE_SOURCE_NAME_ALL"));
	}
}
