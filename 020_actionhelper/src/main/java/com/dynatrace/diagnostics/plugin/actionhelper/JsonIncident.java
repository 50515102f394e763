/*
 * Gathers what is known about one incident into a mutable bean: strings for server, rule, session,
 * timing and state, and lists of violations, of the agents, agent groups, monitors, collectors and
 * servers involved, and of pure paths. The constructor sets every string to an empty string and
 * every list to a new empty ArrayList, so a fresh instance has no null fields. Callers fill it
 * through the setters or by adding to the lists the getters return, since each getter hands back
 * the stored reference. JsonIncidents holds a list of these next to one system profile name.
 */
package com.dynatrace.diagnostics.plugin.actionhelper;

import java.util.ArrayList;
import java.util.List;

public class JsonIncident implements ActionConstants
{
	private String DYNATRACE_SERVER_NAME;

	private String MESSAGE;
	private String RULE_NAME;
	private String RULE_DESCRIPTION;
	private String SENSITIVITY;
	/**
	 * Unlike the other fields, this list has package access, so classes in this package can read
	 * or replace it without the accessors.
	 */
	List<JsonViolation> VIOLATIONS;
	private String SESSION_ID;
	private String SESSION_NAME;
	/**
	 * Start time, end time and duration are kept as plain text; nothing here parses them or checks
	 * that they agree.
	 */
	private String START_TIME;
	private String END_TIME;
	private String DURATION;
	/**
	 * The open and closed flags are separate strings, and this class does not keep them opposite
	 * to each other.
	 */
	private String IS_OPEN;
	private String IS_CLOSED;
	private String SEVERITY;
	private String KEY;
	private String STATE;
	private String INCIDENT_STARTED_ENDED;
	private String IMAGE_WARNING_OK;
	/**
	 * Each source list holds a different JsonSource implementation, kept apart so that each keeps
	 * its own fields.
	 */
	private List<JsonAgentSource> AGENTS;
	private List<JsonAgentGroupSource> AGENT_GROUPS;
	private List<JsonMonitorSource> MONITORS;
	private List<JsonCollectorSource> COLLECTORS;
	private List<JsonServerSource> SERVERS;
	
	private List<JsonPurePath> PURE_PATHS;

	public JsonIncident()
	{
		this.DYNATRACE_SERVER_NAME = "";
		this.MESSAGE = "";
		this.RULE_NAME = "";
		this.RULE_DESCRIPTION = "";
		this.SENSITIVITY = "";
		this.VIOLATIONS = new ArrayList<JsonViolation>();
		this.SESSION_ID = "";
		this.SESSION_NAME = "";
		this.START_TIME = "";
		this.END_TIME = "";
		this.DURATION = "";
		this.IS_OPEN = "";
		this.IS_CLOSED = "";
		this.SEVERITY = "";
		this.KEY = "";
		this.STATE = "";
		this.INCIDENT_STARTED_ENDED = "";
		this.IMAGE_WARNING_OK = "";
		this.AGENTS = new ArrayList<JsonAgentSource>();
		this.AGENT_GROUPS = new ArrayList<JsonAgentGroupSource>();
		this.MONITORS = new ArrayList<JsonMonitorSource>();
		this.COLLECTORS = new ArrayList<JsonCollectorSource>();
		this.SERVERS = new ArrayList<JsonServerSource>();
		this.PURE_PATHS = new ArrayList<JsonPurePath>();
	}
	
	public String getDYNATRACE_SERVER_NAME()
	{
		return DYNATRACE_SERVER_NAME;
	}

	public void setDYNATRACE_SERVER_NAME(String dYNATRACE_SERVER_NAME)
	{
		DYNATRACE_SERVER_NAME = dYNATRACE_SERVER_NAME;
	}

	public String getMESSAGE()
	{
		return MESSAGE;
	}

	public void setMESSAGE(String mESSAGE)
	{
		MESSAGE = mESSAGE;
	}

	public String getRULE_NAME()
	{
		return RULE_NAME;
	}

	public void setRULE_NAME(String rULE_NAME)
	{
		RULE_NAME = rULE_NAME;
	}

	public String getRULE_DESCRIPTION()
	{
		return RULE_DESCRIPTION;
	}

	public void setRULE_DESCRIPTION(String rULE_DESCRIPTION)
	{
		RULE_DESCRIPTION = rULE_DESCRIPTION;
	}

	public String getSENSITIVITY()
	{
		return SENSITIVITY;
	}

	public void setSENSITIVITY(String sENSITIVITY)
	{
		SENSITIVITY = sENSITIVITY;
	}

	/**
	 * Returns the live list, so adding to it changes this incident; two incidents share a list
	 * only if the same list is passed to both setters.
	 */
	public List<JsonViolation> getVIOLATIONS()
	{
		return VIOLATIONS;
	}

	/**
	 * Replaces the list reference without copying; passing null makes later getVIOLATIONS calls
	 * return null.
	 */
	public void setVIOLATIONS(List<JsonViolation> vIOLATIONS)
	{
		VIOLATIONS = vIOLATIONS;
	}

	public String getSESSION_ID()
	{
		return SESSION_ID;
	}

	public void setSESSION_ID(String sESSION_ID)
	{
		SESSION_ID = sESSION_ID;
	}

	public String getSESSION_NAME()
	{
		return SESSION_NAME;
	}

	public void setSESSION_NAME(String sESSION_NAME)
	{
		SESSION_NAME = sESSION_NAME;
	}

	public String getSTART_TIME()
	{
		return START_TIME;
	}

	public void setSTART_TIME(String sTART_TIME)
	{
		START_TIME = sTART_TIME;
	}

	public String getEND_TIME()
	{
		return END_TIME;
	}

	public void setEND_TIME(String eND_TIME)
	{
		END_TIME = eND_TIME;
	}

	public String getDURATION()
	{
		return DURATION;
	}

	public void setDURATION(String dURATION)
	{
		DURATION = dURATION;
	}

	public String getIS_OPEN()
	{
		return IS_OPEN;
	}

	public void setIS_OPEN(String iS_OPEN)
	{
		IS_OPEN = iS_OPEN;
	}

	public String getIS_CLOSED()
	{
		return IS_CLOSED;
	}

	public void setIS_CLOSED(String iS_CLOSED)
	{
		IS_CLOSED = iS_CLOSED;
	}

	public String getSEVERITY()
	{
		return SEVERITY;
	}

	public void setSEVERITY(String sEVERITY)
	{
		SEVERITY = sEVERITY;
	}

	public String getKEY()
	{
		return KEY;
	}

	public void setKEY(String kEY)
	{
		KEY = kEY;
	}

	public String getSTATE()
	{
		return STATE;
	}

	public void setSTATE(String sTATE)
	{
		STATE = sTATE;
	}

	public String getINCIDENT_STARTED_ENDED()
	{
		return INCIDENT_STARTED_ENDED;
	}

	public void setINCIDENT_STARTED_ENDED(String iNCIDENT_STARTED_ENDED)
	{
		INCIDENT_STARTED_ENDED = iNCIDENT_STARTED_ENDED;
	}

	public String getIMAGE_WARNING_OK()
	{
		return IMAGE_WARNING_OK;
	}

	public void setIMAGE_WARNING_OK(String iMAGE_WARNING_OK)
	{
		IMAGE_WARNING_OK = iMAGE_WARNING_OK;
	}

	/**
	 * As with violations, each source list getter returns the stored list, and each setter stores
	 * the given reference as is.
	 */
	public List<JsonAgentSource> getAGENTS()
	{
		return AGENTS;
	}

	public void setAGENTS(List<JsonAgentSource> aGENTS)
	{
		AGENTS = aGENTS;
	}

	public List<JsonAgentGroupSource> getAGENT_GROUPS()
	{
		return AGENT_GROUPS;
	}

	public void setAGENT_GROUPS(List<JsonAgentGroupSource> aGENT_GROUPS)
	{
		AGENT_GROUPS = aGENT_GROUPS;
	}

	public List<JsonMonitorSource> getMONITORS()
	{
		return MONITORS;
	}

	public void setMONITORS(List<JsonMonitorSource> mONITORS)
	{
		MONITORS = mONITORS;
	}

	public List<JsonCollectorSource> getCOLLECTORS()
	{
		return COLLECTORS;
	}

	public void setCOLLECTORS(List<JsonCollectorSource> cOLLECTORS)
	{
		COLLECTORS = cOLLECTORS;
	}

	public List<JsonServerSource> getSERVERS()
	{
		return SERVERS;
	}

	public void setSERVERS(List<JsonServerSource> sERVERS)
	{
		SERVERS = sERVERS;
	}

	/**
	 * Pure paths are kept as JsonPurePath wrappers, whose toString gives back the raw string.
	 */
	public List<JsonPurePath> getPURE_PATHS()
	{
		return PURE_PATHS;
	}

	public void setPURE_PATHS(List<JsonPurePath> pURE_PATHS)
	{
		PURE_PATHS = pURE_PATHS;
	}
}
