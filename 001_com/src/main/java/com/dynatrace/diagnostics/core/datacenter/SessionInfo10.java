/*
 * Holds a session header as a Properties map, with typed getters and setters that read and write
 * fixed keys. Name, id, description and version are cast to String, and the start date is stored
 * and cast as a Date object. Min and max time are never set here; they are read as strings and
 * parsed to long.
 */
package com.dynatrace.diagnostics.core.datacenter;

import java.util.Date;
import java.util.Properties;

public class SessionInfo10 extends Properties {
	private static final long serialVersionUID = 1L;
	public static final String SESSIONID = "sessionId";
	public static final String SESSIONNAME = "sessionName";
	public static final String DESCRIPTION = "desc";
	public static final String MINTIME = "minTime";
	public static final String MAXTIME = "maxTime";
	public static final String VERSION = "version";
	public static final String STARTDATE = "startDate";

	public SessionInfo10() {

	}

	/**
	 * The name-only constructor leaves every other key absent, so their getters return null until
	 * set.
	 */
	public SessionInfo10(String n) {
		setSessionName(n);
	}

	public String getSessionId() {
		return (String) get(SESSIONID);
	}

	public void setSessionId(String id) {
		put(SESSIONID, id);
	}

	public String getSessionName() {
		return (String) get(SESSIONNAME);
	}

	public void setSessionName(String name) {
		put(SESSIONNAME, name);
	}

	public String getDescription() {
		return (String) get(DESCRIPTION);
	}

	public void setDescription(String desc) {
		put(DESCRIPTION, desc);
	}

	public Date getStartDate() {
		return (Date) get(STARTDATE);
	}

	public void setStartDate(Date startDate) {
		put(STARTDATE, startDate);
	}

	/**
	 * A missing key reaches Long.parseLong(null), which throws NumberFormatException rather than
	 * returning 0.
	 */
	public long getMinTime() {
		return Long.parseLong((String) get(MINTIME));
	}

	public long getMaxTime() {
		return Long.parseLong((String) get(MAXTIME));
	}

	public String getVersion() {
		return (String) get(VERSION);
	}

}
