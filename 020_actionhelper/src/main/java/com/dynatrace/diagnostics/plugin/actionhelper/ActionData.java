package com.dynatrace.diagnostics.plugin.actionhelper;

import com.dynatrace.diagnostics.pdk.Incident;
import com.dynatrace.diagnostics.pdk.SourceType;
import com.dynatrace.diagnostics.pdk.Timestamp;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * The Class ActionData.
 */

public class ActionData {
	private List<Incident> incidents;
	private Timestamp startTime;
	private Timestamp endTime;
	private SimpleDateFormat dateFormat;
	private String command;
	private String[] tokenizedCommand;
	private Map<SourceType, SourceReferences> sources = new HashMap<SourceType, SourceReferences>();
	private Long dtPort;
	private Properties hostNameToIpAddress = new Properties();
	private boolean allServerNamesCaps;
	private List<Map<SourceType, SourceReferences>> incidentsSources;

	/**
	 * Gets the incidents.
	 *
	 * @return the incidents
	 */
	public List<Incident> getIncidents() {
		return incidents;
	}

	/**
	 * Sets the incidents.
	 *
	 * @param incidents the new incidents
	 */
	public void setIncidents(List<Incident> incidents) {
		this.incidents = incidents;
	}

	/**
	 * Gets the date format.
	 *
	 * @return the date format
	 */
	public SimpleDateFormat getDateFormat() {
		return dateFormat;
	}

	/**
	 * Sets the date format.
	 *
	 * @param dateFormat the new date format
	 */
	public void setDateFormat(SimpleDateFormat dateFormat) {
		this.dateFormat = dateFormat;
	}

	/**
	 * Gets the command.
	 *
	 * @return the command
	 */
	public synchronized String getCommand() {
		return command;
	}

	/**
	 * Sets the command.
	 *
	 * @param command the new command
	 */
	public synchronized void setCommand(String command) {
		this.command = command;
	}

	/**
	 * Gets the tokenized command.
	 *
	 * @return the tokenized command
	 */
	public String[] getTokenizedCommand() {
		return tokenizedCommand;
	}

	/**
	 * Sets the tokenized command.
	 *
	 * @param tokenizedCommand the new tokenized command
	 */
	public void setTokenizedCommand(String[] tokenizedCommand) {
		this.tokenizedCommand = tokenizedCommand;
	}

	/**
	 * Gets the sources.
	 *
	 * @return the sources
	 */
	public Map<SourceType, SourceReferences> getSources() {
		return sources;
	}

	/**
	 * Sets the sources.
	 *
	 * @param sources the sources
	 */
	public void setSources(Map<SourceType, SourceReferences> sources) {
		this.sources = sources;
	}

	/**
	 * Gets the start time.
	 *
	 * @return the start time
	 */
	public Timestamp getStartTime() {
		return startTime;
	}

	/**
	 * Sets the start time.
	 *
	 * @param startTime the new start time
	 */
	public void setStartTime(Timestamp startTime) {
		this.startTime = startTime;
	}

	/**
	 * Gets the end time.
	 *
	 * @return the end time
	 */
	public Timestamp getEndTime() {
		return endTime;
	}

	/**
	 * Sets the end time.
	 *
	 * @param endTime the new end time
	 */
	public void setEndTime(Timestamp endTime) {
		this.endTime = endTime;
	}

	/**
	 * Gets the dt port.
	 *
	 * @return the dt port
	 */
	public Long getDtPort() {
		return dtPort;
	}

	/**
	 * Sets the dt port.
	 *
	 * @param dtPort the new dt port
	 */
	public void setDtPort(Long dtPort) {
		this.dtPort = dtPort;
	}

	/**
	 * Gets the host name to ip address.
	 *
	 * @return the host name to ip address
	 */
	public Properties getHostNameToIpAddress() {
		return hostNameToIpAddress;
	}

	/**
	 * Sets the host name to ip address.
	 *
	 * @param hostNameToIpAddress the new host name to ip address
	 */
	public void setHostNameToIpAddress(Properties hostNameToIpAddress) {
		this.hostNameToIpAddress = hostNameToIpAddress;
	}

	/**
	 * Checks if is all server names caps.
	 *
	 * @return true, if is all server names caps
	 */
	public boolean isAllServerNamesCaps() {
		return allServerNamesCaps;
	}

	/**
	 * Sets the all server names caps.
	 *
	 * @param allServerNamesCaps the new all server names caps
	 */
	public void setAllServerNamesCaps(boolean allServerNamesCaps) {
		this.allServerNamesCaps = allServerNamesCaps;
	}

	public List<Map<SourceType, SourceReferences>> getIncidentsSources() {
		return incidentsSources;
	}

	public void setIncidentsSources(List<Map<SourceType, SourceReferences>> incidentsSources) {
		this.incidentsSources = incidentsSources;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("ActionData [incidents=");
		builder.append(incidents != null ? Arrays.toString(incidents.toArray()) : "null");
		builder.append(", startTime=");
		builder.append(startTime);
		builder.append(", endTime=");
		builder.append(endTime);
		builder.append(", dateFormat=");
		builder.append(dateFormat);
		builder.append(", command=");
		builder.append(command);
		builder.append(", tokenizedCommand=");
		builder.append(tokenizedCommand != null ? Arrays.toString(tokenizedCommand) : "null");
		builder.append(", sources=");
		builder.append(sources != null ? Arrays.toString(sources.entrySet().toArray()) : "null");
		builder.append(", dtPort=");
		builder.append(dtPort);
		builder.append(", hostNameToIpAddress=");
		builder.append(hostNameToIpAddress);
		builder.append(", allServerNamesCaps=");
		builder.append(allServerNamesCaps);
		builder.append(", incidentsSources=");
		builder.append(incidentsSources != null ? Arrays.toString(incidentsSources.toArray()) : "null");

		builder.append("]");
		return builder.toString();
	}

}
