/*
 * Describes one violated trigger value as mutable strings: the type, name and host of its source,
 * plus the value itself. Every field starts as an empty string, so unset parts read as empty
 * rather than null.
 */
package com.dynatrace.diagnostics.plugin.actionhelper;

public class JsonTriggerValue implements ActionConstants
{
	/**
	 * Source type is free text here; no check in this class ties it to the JsonSource classes.
	 */
	private String VIOLATED_TRIGGER_VALUE_SOURCE_TYPE;
	private String VIOLATED_TRIGGER_VALUE_SOURCE_NAME;
	private String VIOLATED_TRIGGER_VALUE_SOURCE_HOST;
	
	/**
	 * The value is kept as a string, so no numeric parsing or unit handling happens here.
	 */
	private String VIOLATED_TRIGGER_VALUE;

	public JsonTriggerValue()
	{
		this.VIOLATED_TRIGGER_VALUE_SOURCE_TYPE = "";
		this.VIOLATED_TRIGGER_VALUE_SOURCE_NAME = "";
		this.VIOLATED_TRIGGER_VALUE_SOURCE_HOST = "";
		this.VIOLATED_TRIGGER_VALUE = "";
	}
	
	public String getVIOLATED_TRIGGER_VALUE_SOURCE_TYPE()
	{
		return VIOLATED_TRIGGER_VALUE_SOURCE_TYPE;
	}

	public void setVIOLATED_TRIGGER_VALUE_SOURCE_TYPE(String vIOLATED_TRIGGER_VALUE_SOURCE_TYPE)
	{
		VIOLATED_TRIGGER_VALUE_SOURCE_TYPE = vIOLATED_TRIGGER_VALUE_SOURCE_TYPE;
	}

	public String getVIOLATED_TRIGGER_VALUE_SOURCE_NAME()
	{
		return VIOLATED_TRIGGER_VALUE_SOURCE_NAME;
	}

	public void setVIOLATED_TRIGGER_VALUE_SOURCE_NAME(String vIOLATED_TRIGGER_VALUE_SOURCE_NAME)
	{
		VIOLATED_TRIGGER_VALUE_SOURCE_NAME = vIOLATED_TRIGGER_VALUE_SOURCE_NAME;
	}

	public String getVIOLATED_TRIGGER_VALUE_SOURCE_HOST()
	{
		return VIOLATED_TRIGGER_VALUE_SOURCE_HOST;
	}

	public void setVIOLATED_TRIGGER_VALUE_SOURCE_HOST(String vIOLATED_TRIGGER_VALUE_SOURCE_HOST)
	{
		VIOLATED_TRIGGER_VALUE_SOURCE_HOST = vIOLATED_TRIGGER_VALUE_SOURCE_HOST;
	}

	public String getVIOLATED_TRIGGER_VALUE()
	{
		return VIOLATED_TRIGGER_VALUE;
	}

	public void setVIOLATED_TRIGGER_VALUE(String vIOLATED_TRIGGER_VALUE)
	{
		VIOLATED_TRIGGER_VALUE = vIOLATED_TRIGGER_VALUE;
	}
}
