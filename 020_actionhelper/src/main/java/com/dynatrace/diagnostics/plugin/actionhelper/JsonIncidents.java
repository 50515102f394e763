/*
 * Top-level container that pairs a system profile name with a list of JsonIncident objects; the
 * name starts empty and the list starts as a new empty ArrayList.
 */
package com.dynatrace.diagnostics.plugin.actionhelper;

import java.util.ArrayList;
import java.util.List;

public class JsonIncidents implements ActionConstants
{
	private String SYSTEM_PROFILE;
	private List<JsonIncident> INCIDENTS;

	public JsonIncidents()
	{
		this.SYSTEM_PROFILE = "";
		this.INCIDENTS = new ArrayList<JsonIncident>();
	}
	
	public String getSYSTEM_PROFILE()
	{
		return SYSTEM_PROFILE;
	}

	public void setSYSTEM_PROFILE(String sYSTEM_PROFILE)
	{
		SYSTEM_PROFILE = sYSTEM_PROFILE;
	}

	public List<JsonIncident> getINCIDENTS()
	{
		return INCIDENTS;
	}

	public void setINCIDENTS(List<JsonIncident> iNCIDENTS)
	{
		INCIDENTS = iNCIDENTS;
	}
}
