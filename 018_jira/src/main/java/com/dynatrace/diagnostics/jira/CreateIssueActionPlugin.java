/*
 * Turns the incidents handed to this monitoring action into issue text and posts it to the JIRA
 * REST issue endpoint. execute reads the connection and field settings from the action
 * configuration and builds a wiki-markup table for each incident from its rule, timing, severity,
 * violations and trigger values. It then passes the rule name as the summary, plus that table, to
 * createJiraIssue. createJiraIssue fills a PropertiesWriter and writes it out before JIRACurl
 * creates the ticket. setup and teardown keep no state.
 */
package com.dynatrace.diagnostics.jira;

import com.dynatrace.diagnostics.pdk.Action;
import com.dynatrace.diagnostics.pdk.ActionEnvironment;
import com.dynatrace.diagnostics.pdk.Incident;
import com.dynatrace.diagnostics.pdk.Status;
import com.dynatrace.diagnostics.pdk.Violation;
import com.dynatrace.diagnostics.sdk.resources.BaseConstants;

import java.io.IOException;
import java.util.Collection;
import java.util.logging.Logger;

/**
 * JIRA action plugin: create Issue the found Violations
 * 
 *
 */
public class CreateIssueActionPlugin implements Action {

	private static final Logger log = Logger.getLogger(CreateIssueActionPlugin.class.getName());

	private static final String TD_NOWRAP_A_ID_VERSION = "<td nowrap><a id=\"version_";

	/**
	 * {@inheritDoc}
	 */
	public Status setup(ActionEnvironment env) throws Exception {
		// No preparation is needed, so setup reports success for every environment.
		return new Status(Status.StatusCode.Success);
	}

	/**
	 * {@inheritDoc}
	 */
	public Status execute(ActionEnvironment env) throws Exception {
		log.info("----------------------Executing JIRA - Create Issue Action Plugin-----------------------------");

		String data = env.getConfigString("jira_properties");
		String jiraURL = env.getConfigString("jira_url");
		String jiraUsername = env.getConfigString("jira_username");
		// The password is read through the password accessor and is masked as asterisks in the log
		// line below.
		String jiraPassword = env.getConfigPassword("jira_password");
		String jiraProjectId = env.getConfigString("jira_projectId");
		String jiraIssueTypeId = env.getConfigString("jira_issueTypeId");
		String jiraComponentId = env.getConfigString("jira_componentId");
		String jiraPriorityId = env.getConfigString("jira_priorityId");
		String jiraReporter = env.getConfigString("jira_reporter");
		String jiraAssignee = env.getConfigString("jira_assignee");
		String jiraVersion = env.getConfigString("jira_version");
		String jiraProjectName = env.getConfigString("jira_projectName");
		String jiraLabel = env.getConfigString("jira_label");

		log.info("Parameters are: data= " + data + ", jiraURL= " + jiraURL + ", jiraUsername= " + jiraUsername
				+ ", jiraPassword= " + "*******" + ", jiraProjectId= " + jiraProjectId + ", jiraIssueTypeId= "
				+ jiraIssueTypeId + ", jiraComponentId= " + jiraComponentId + ", jiraPriorityId= " + jiraPriorityId
				+ ", jiraReporter= " + jiraReporter + ", jiraAssignee= " + jiraAssignee + ", jiraVersion= "
				+ jiraVersion + ", jiraProjectName= " + jiraProjectName + ", jiraLabel =" + jiraLabel);
		
		// Missing or empty required settings are only logged; execution goes on, and a missing URL
		// is handled later by skipping the post.
		if (jiraURL==null || jiraUsername==null || jiraPassword==null || jiraProjectId==null || jiraIssueTypeId==null 
				|| jiraReporter==null || jiraURL.isEmpty() || jiraUsername.isEmpty() || jiraPassword.isEmpty() || jiraProjectId.isEmpty() || jiraIssueTypeId.isEmpty() || jiraReporter.isEmpty()) {
			log.severe("Message=" + "\"Required parameters to create issue in JIRA not present\"");
		}

		// A trailing slash is added so that appending the REST path gives a base ending in jira
		// the path jira/rest/api/2/issue/ and not jirarest/api/2/issue/.
		if (jiraURL != null && !jiraURL.endsWith("/")) {
			jiraURL = jiraURL + "/";
		}
		
		log.info("number_of_incidents= " + env.getIncidents().size());
		for (Incident incident : env.getIncidents()) {
			StringBuilder description = new StringBuilder();
			// Each appendln call writes one line of JIRA wiki markup. A "||" opens a header cell
			// and a "|" opens a plain cell. The Java literal "\\n" puts a backslash and an n into
			// the text, and appendln then adds a real newline.
			appendln(description, "*Beschreibung*");
			appendln(description, "\\n ", incident.getIncidentRule().getDescription());
			appendln(description, " \\n||Details|| ||");
			appendln(description, " \\n|Severity| ", getSeverityAsString(incident), "|");
			appendln(description, " \\n|Startzeit| ", incident.getStartTime().toString(), "|");
			appendln(description, " \\n|Endzeit| ", incident.getEndTime().toString(), "|");
			appendln(description, " \\n|Dauer| ", incident.getDuration().toString(), "|");
			appendln(description, " \\n|Status| ", incident.isClosed() ? "Closed" : "Open", "|");
			appendln(description, " \\n|Server| ", incident.getServerName(), "|");

			appendln(description, "\\n||Incident Rule|| ||");
			appendln(description, "  \\n|Name | ", incident.getIncidentRule().getName(), "|");
			appendln(description, "  \\n|Auslösende Bedingung | " + incident.getIncidentRule().getCondition(), "|");

			if (!incident.getViolations().isEmpty()) {
				// show violations only when not empty
				appendln(description, "\\n||Violations|| ||");
				for (Violation violation : incident.getViolations()) {
					// Every violation adds four rows: measure name, source, critical threshold and
					// warning threshold. Its trigger values follow, appended without line breaks.
					appendln(description, " \\n|   Messwert|", violation.getViolatedMeasure().getName(), "|");
					appendln(description, " \\n|   Betroffener Server| ",
							violation.getViolatedMeasure().getSource().toString(), "|");
					appendln(description, " \\n|   Schwellwert Critical| ",
							violation.getViolatedMeasure().getUpperSevere().getValue().toString(), "|");
					appendln(description, " \\n|   Schwellwert Warning| ",
							violation.getViolatedMeasure().getUpperWarning().getValue().toString(), "|");

					appendTriggerValues(violation, description);
				}
			}

			String summary = "";
			summary = incident.getIncidentRule().getName();
			// With no URL every incident is skipped, and the method falls through to report
			// success even though nothing was posted.
			if (jiraURL == null || jiraURL.isEmpty()) {
				continue; // Don't try to post to jira if the url is not
							// set
			}
			try {
				// The return ends the loop, so only the first incident that reaches this point is
				// posted. Any later incidents in the same call get no issue.
				return createJiraIssue(data, jiraURL, jiraUsername, jiraPassword, jiraProjectId, jiraIssueTypeId,
						jiraComponentId, jiraPriorityId, jiraVersion, jiraReporter, jiraAssignee, summary,
						description.toString(), jiraLabel);
			} catch (IOException e) {
				// Only IOException becomes an infrastructure error status; any other exception
				// propagates out of execute.
				log.severe("Exception while raising issue in JIRA: Exception=" + e);
				return new Status(Status.StatusCode.ErrorInfrastructure);
			}
		}
		// Reached when there are no incidents or when no JIRA URL is configured.
		return new Status(Status.StatusCode.Success);

	}

	private Status createJiraIssue(String data, String jiraURL, String jiraUsername, String jiraPassword,
			String jiraProjectId, String jiraIssueTypeId, String jiraComponentId, String jiraPriorityId,
			String jiraVersion, String jiraReporter, String jiraAssignee, String summary, String description,
			String jiraLabel) throws IOException {

		// The trailing slash added in execute is what makes this concatenation a valid path.
		String urlString = jiraURL + "rest/api/2/issue/";
		log.info("URL=" + urlString);

		PropertiesWriter pw = new PropertiesWriter(summary, description, data, jiraProjectId, jiraComponentId, jiraLabel,
				jiraIssueTypeId, jiraPriorityId, jiraReporter, jiraAssignee, jiraVersion);

		JIRACurl jiraCurlAction = new JIRACurl(data, jiraUsername, jiraPassword, urlString);
		pw.writeProperties();
		jiraCurlAction.createTicket();

		return new Status(Status.StatusCode.Success);
	}

	
	/**
	 * Error is reported as "Severe". A null severity or any value not listed yields an empty
	 * string, which leaves the Severity cell blank.
	 */
	private String getSeverityAsString(Incident incident) {
		if (incident.getSeverity() != null) {
			
			switch (incident.getSeverity()) {
			case Error:
				return "Severe";
			case Warning:
				return "Warning";
			case Informational:
				return "Informational";
			default:
				break;
			}
		}
		return "";
	}

	public void teardown(ActionEnvironment env) throws Exception {
		// nothing to do
	}

	/**
	 * Differs from append only by the real newline written after all items.
	 */
	private void appendln(StringBuilder builder, String... items) {
		for (String item : items) {
			builder.append(item);
		}
		builder.append("\n");
	}

	/**
	 * Writes no newline, so trigger-value text stays on the line where it starts.
	 */
	private void append(StringBuilder builder, String... items) {
		for (String item : items) {
			builder.append(item);
		}
	}

	private void appendTriggerValues(Violation violation, StringBuilder description) {

		// Each trigger value adds a cell holding its source and value. When it differs from the
		// violated threshold, the absolute gap, the measure unit and its direction follow after
		// the closing pipe.
		Collection<Violation.TriggerValue> trigValues = violation.getTriggerValues();
		if (!trigValues.isEmpty()) {
			for (Violation.TriggerValue value : trigValues) {
				append(description, "  \\n|    ", value.getSource().toString(), ": ", value.getValue().toString(),
						"|");

				double num1 = value.getValue().getValue();
				double num2 = violation.getViolatedThreshold().getValue().getValue();

				// Example: a value of 120 against a threshold of 100 gives a diff of 20. Because
				// 120 is not below 100, " über Schwellwert" is written.
				double diff = Math.abs(num1 - num2);
				// Values equal to the threshold get no parenthetical, because a zero gap carries
				// no direction.
				if (diff != 0d) {
					append(description, " (", BaseConstants.FORMAT_INTERNAL_DECIMAL.format(diff),
							violation.getViolatedMeasure().getUnit());
					append(description, num1 < num2 ? " unter Schwellwert" : " über Schwellwert", ")");
				}
			}
		}
	}
}
