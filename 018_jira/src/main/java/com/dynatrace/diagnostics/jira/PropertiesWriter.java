package com.dynatrace.diagnostics.jira;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Writes the fields of the issue to create, as the JSON body of the issue tracker's create call,
 * into the file that {@link JIRACurl} sends.
 */
public class PropertiesWriter {

	private final String summary;
	private final String description;
	private final String file;
	private final String projectId;
	private final String componentId;
	private final String label;
	private final String issueTypeId;
	private final String priorityId;
	private final String reporter;
	private final String assignee;
	private final String version;

	public PropertiesWriter(String summary, String description, String file, String projectId, String componentId,
			String label, String issueTypeId, String priorityId, String reporter, String assignee, String version) {
		this.summary = summary;
		this.description = description;
		this.file = file;
		this.projectId = projectId;
		this.componentId = componentId;
		this.label = label;
		this.issueTypeId = issueTypeId;
		this.priorityId = priorityId;
		this.reporter = reporter;
		this.assignee = assignee;
		this.version = version;
	}

	/**
	 * Component, label, priority, assignee and version are written only when set.
	 */
	public void writeProperties() throws IOException {
		JsonObject project = new JsonObject();
		project.addProperty("id", projectId);

		JsonObject fields = new JsonObject();
		fields.add("project", project);
		fields.addProperty("summary", summary);
		fields.addProperty("description", description);
		JsonObject issueType = new JsonObject();
		issueType.addProperty("id", issueTypeId);
		fields.add("issuetype", issueType);
		JsonObject reporterUser = new JsonObject();
		reporterUser.addProperty("name", reporter);
		fields.add("reporter", reporterUser);
		if (priorityId != null && !priorityId.isEmpty()) {
			JsonObject priority = new JsonObject();
			priority.addProperty("id", priorityId);
			fields.add("priority", priority);
		}
		if (assignee != null && !assignee.isEmpty()) {
			JsonObject assigneeUser = new JsonObject();
			assigneeUser.addProperty("name", assignee);
			fields.add("assignee", assigneeUser);
		}
		if (version != null && !version.isEmpty()) {
			JsonObject affectedVersion = new JsonObject();
			affectedVersion.addProperty("name", version);
			JsonArray versions = new JsonArray();
			versions.add(affectedVersion);
			fields.add("versions", versions);
		}
		if (componentId != null && !componentId.isEmpty()) {
			JsonObject component = new JsonObject();
			component.addProperty("id", componentId);
			JsonArray components = new JsonArray();
			components.add(component);
			fields.add("components", components);
		}
		if (label != null && !label.isEmpty()) {
			JsonArray labels = new JsonArray();
			labels.add(label);
			fields.add("labels", labels);
		}

		JsonObject issue = new JsonObject();
		issue.add("fields", fields);
		Files.write(new File(file).toPath(), issue.toString().getBytes(StandardCharsets.UTF_8));
	}
}
