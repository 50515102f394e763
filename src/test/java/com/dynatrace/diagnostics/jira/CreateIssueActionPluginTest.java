/*
 * Runs the create-issue action plugin through a sample action host against a local issue tracker
 * that accepts one user and password and keeps the issues it receives. The tests check the fields
 * of the filed issue, built from a sample incident and the configuration. They also check that a
 * tracker refusing the password gives an infrastructure error and no issue, and that a
 * configuration without a tracker URL succeeds without writing the issue body file.
 */
package com.dynatrace.diagnostics.jira;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dynatrace.diagnostics.pdk.Status;
import com.dynatrace.diagnostics.stubs.ActionHostExample;
import com.dynatrace.diagnostics.stubs.IssueTrackerStandIn;
import com.google.gson.JsonObject;

import java.io.File;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CreateIssueActionPluginTest {

	@TempDir
	Path dir;

	/**
	 * Hands the plugin and an environment built from the configuration and the sample incident to
	 * the host, and returns the plugin's status.
	 */
	private Status run(Map<String, String> config) throws Exception {
		return ActionHostExample.run(new CreateIssueActionPlugin(),
				ActionHostExample.environment(config, ActionHostExample.sampleIncident()));
	}

	@Test
	void filesAnIssueFromTheIncidentAtTheTracker() throws Exception {
		// The tracker listens on a free port and accepts only the user 'reporter' with the
		// password 'secret'.
		try (IssueTrackerStandIn tracker = new IssueTrackerStandIn(0, "reporter", "secret")) {
			// The password matches the tracker's, and the issue body file lies in the temporary
			// directory.
			Status status = run(ActionHostExample.trackerConfig(tracker.getUrl(), "secret", dir.resolve("issue.json").toFile()));

			assertEquals(Status.StatusCode.Success, status.getStatusCode());
			List<JsonObject> issues = tracker.getIssues();
			assertEquals(1, issues.size());
			JsonObject fields = issues.get(0).getAsJsonObject("fields");
			assertEquals("10000", fields.getAsJsonObject("project").get("id").getAsString());
			assertEquals("Response time too high", fields.get("summary").getAsString());
			assertEquals("incident", fields.getAsJsonArray("labels").get(0).getAsString());
			String description = fields.get("description").getAsString();
			assertTrue(description.contains("|Severity| Severe|"), description);
			// The description must match exactly, partly German text and the padding inside the
			// table cells included.
			assertTrue(description.contains("|   Schwellwert Critical| 1000.0 ms|"), description);
			// 1200 ms measured against the threshold of 1000 ms
			assertTrue(description.contains("shop@127.0.0.1: 1200.0 ms| (200.00ms über Schwellwert)"), description);
		}
	}

	@Test
	void theIssueCarriesTypePriorityPeopleAndVersion() throws Exception {
		try (IssueTrackerStandIn tracker = new IssueTrackerStandIn(0, "reporter", "secret")) {
			Map<String, String> config = ActionHostExample.trackerConfig(tracker.getUrl(), "secret", dir.resolve("issue.json").toFile());
			// These keys add priority, assignee and affected version on top of the base
			// configuration.
			config.put("jira_priorityId", "3");
			config.put("jira_assignee", "operator");
			config.put("jira_version", "7.0");

			assertEquals(Status.StatusCode.Success, run(config).getStatusCode());
			JsonObject fields = tracker.getIssues().get(0).getAsJsonObject("fields");
			assertEquals("1", fields.getAsJsonObject("issuetype").get("id").getAsString());
			assertEquals("3", fields.getAsJsonObject("priority").get("id").getAsString());
			assertEquals("reporter", fields.getAsJsonObject("reporter").get("name").getAsString());
			assertEquals("operator", fields.getAsJsonObject("assignee").get("name").getAsString());
			assertEquals("7.0", fields.getAsJsonArray("versions").get(0).getAsJsonObject().get("name").getAsString());
		}
	}

	@Test
	void aRefusingTrackerGivesAnInfrastructureError() throws Exception {
		try (IssueTrackerStandIn tracker = new IssueTrackerStandIn(0, "reporter", "secret")) {
			// 'wrong' differs from the tracker's password 'secret', so the tracker refuses the
			// request.
			Status status = run(ActionHostExample.trackerConfig(tracker.getUrl(), "wrong", dir.resolve("issue.json").toFile()));

			assertEquals(Status.StatusCode.ErrorInfrastructure, status.getStatusCode());
			assertTrue(tracker.getIssues().isEmpty());
		}
	}

	@Test
	void withoutATrackerUrlNothingIsSent() throws Exception {
		File body = dir.resolve("issue.json").toFile();
		// trackerConfig gets no URL, and the URL key is removed as well, so the plugin finds no
		// tracker address at all.
		Map<String, String> config = ActionHostExample.trackerConfig(null, "secret", body);
		config.remove("jira_url");

		assertEquals(Status.StatusCode.Success, run(config).getStatusCode());
		// Success here means nothing was done: the body file is never written.
		assertTrue(!body.exists());
	}
}
