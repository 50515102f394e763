/*
 * Pairs a violation header string with a list of message lines, both starting empty; the getter
 * and setter pass the list by reference.
 */
package com.dynatrace.diagnostics.plugin.actionhelper;

import java.util.ArrayList;
import java.util.List;

public class JsonHeaderMessage implements ActionConstants
{
	private String VIOLATION_HEADER;
	private List<String> VIOLATION_MESSAGE;

	public JsonHeaderMessage()
	{
		this.VIOLATION_HEADER = "";
		this.VIOLATION_MESSAGE = new ArrayList<String>();
	}

	public String getVIOLATION_HEADER()
	{
		return VIOLATION_HEADER;
	}

	public void setVIOLATION_HEADER(String vIOLATION_HEADER)
	{
		VIOLATION_HEADER = vIOLATION_HEADER;
	}

	/**
	 * Returns the stored list itself, so callers can append lines in place.
	 */
	public List<String> getVIOLATION_MESSAGE()
	{
		return VIOLATION_MESSAGE;
	}

	public void setVIOLATION_MESSAGE(List<String> vIOLATION_MESSAGE)
	{
		VIOLATION_MESSAGE = vIOLATION_MESSAGE;
	}
}
