package com.dynatrace.diagnostics.analysisstream.api;

import java.util.UUID;

/**
 * One exported record of an analysis stream run: its JSON text with the id, type, time stamp,
 * system profile and parent id the connector files it under.
 */
public class AnalysisStreamExportItem {

	private final UUID exportId;
	private String id;
	private String json;
	private long timeStamp;
	private String type;
	private String sysProfileName;
	private String parent;

	/**
	 * @param exportId the id of the export run the item belongs to
	 */
	public AnalysisStreamExportItem(UUID exportId) {
		this.exportId = exportId;
	}

	public UUID getExportId() {
		return exportId;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getJson() {
		return json;
	}

	public void setJson(String json) {
		this.json = json;
	}

	public long getTimeStamp() {
		return timeStamp;
	}

	public void setTimeStamp(long timeStamp) {
		this.timeStamp = timeStamp;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getSysProfileName() {
		return sysProfileName;
	}

	public void setSysProfileName(String sysProfileName) {
		this.sysProfileName = sysProfileName;
	}

	public String getParent() {
		return parent;
	}

	public void setParent(String parent) {
		this.parent = parent;
	}
}
