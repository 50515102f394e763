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
		JsonObject fields = new JsonObject();
		fields.add("project", withProperty("id", projectId));
		fields.addProperty("summary", summary);
		fields.addProperty("description", description);
		fields.add("issuetype", withProperty("id", issueTypeId));
		fields.add("reporter", withProperty("name", reporter));
		if (priorityId != null && !priorityId.isEmpty()) {
			fields.add("priority", withProperty("id", priorityId));
		}
		if (assignee != null && !assignee.isEmpty()) {
			fields.add("assignee", withProperty("name", assignee));
		}
		if (version != null && !version.isEmpty()) {
			JsonArray versions = new JsonArray();
			versions.add(withProperty("name", version));
			fields.add("versions", versions);
		}
		if (componentId != null && !componentId.isEmpty()) {
			JsonArray components = new JsonArray();
			components.add(withProperty("id", componentId));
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

	/**
	 * A reference to another record of the tracker, such as a project by id or a user by name.
	 */
	private static JsonObject withProperty(String name, String value) {
		JsonObject object = new JsonObject();
		object.addProperty(name, value);
		return object;
	}
}
