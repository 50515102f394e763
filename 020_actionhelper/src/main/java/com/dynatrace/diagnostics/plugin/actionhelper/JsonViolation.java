/*
 * Holds the details of one measure violation as a mutable bean: the application, the measure's
 * name, description, value, unit and splittings, its four thresholds, the metric it is based on,
 * the sources it came from by type, header messages and trigger values. Each field is reached only
 * through its own getter and setter. Scalar fields start as empty strings and list fields as empty
 * lists, so a freshly built instance returns no nulls until a setter is given one.
 */
package com.dynatrace.diagnostics.plugin.actionhelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the data of a single measure violation.
 *
 */
public class JsonViolation implements ActionConstants {

	/**
	 * Every scalar field starts as "" rather than null, so callers can concatenate or compare an
	 * unset value without a null check; passing null to a setter removes that guarantee for the
	 * field.
	 */
	private String APPLICATION								= "";
	private String VIOLATED_MEASURE_NAME					= "";
	private String VIOLATED_MEASURE_DESCRIPTION				= "";
	private String VIOLATED_MEASURE_VALUE					= "";
	private String VIOLATED_MEASURE_UNIT					= "";
	/**
	 * Starts as an empty list, so reading the splittings of an unfilled violation gives size 0,
	 * not a NullPointerException.
	 */
	private List<String> VIOLATED_MEASURE_SPLITTINGS		= new ArrayList<String>();
	/**
	 * The four thresholds are kept as strings, like the measured value, and nothing in this class
	 * parses or checks them, so any numeric comparison must parse them first.
	 */
	private String VIOLATED_MEASURE_TRESHOLD_UPPER_SEVERE   = "";
	private String VIOLATED_MEASURE_TRESHOLD_LOWER_SEVERE   = "";
	private String VIOLATED_MEASURE_TRESHOLD_UPPER_WARNING  = "";
	private String VIOLATED_MEASURE_TRESHOLD_LOWER_WARNING  = "";
	/**
	 * The metric fields are separate from the measure fields: VIOLATED_MEASURE_UNIT and
	 * VIOLATED_MEASURE_METRIC_UNIT are independent, and setting one leaves the other unchanged.
	 */
	private String VIOLATED_MEASURE_METRIC_NAME				= "";
	private String VIOLATED_MEASURE_METRIC_DESCRIPTION		= "";
	private String VIOLATED_MEASURE_METRIC_GROUP			= "";	
	private String VIOLATED_MEASURE_METRIC_UNIT				= "";
	/**
	 * One list per source type (agents, agent groups, monitors, collectors, servers), each
	 * starting empty; a violation may fill any number of them, including none.
	 */
	private List<JsonAgentSource> VIOLATED_MEASURE_AGENTS			= new ArrayList<JsonAgentSource>();
	private List<JsonAgentGroupSource> VIOLATED_MEASURE_AGENT_GROUPS	= new ArrayList<JsonAgentGroupSource>();
	private List<JsonMonitorSource> VIOLATED_MEASURE_MONITORS		= new ArrayList<JsonMonitorSource>();
	private List<JsonCollectorSource> VIOLATED_MEASURE_COLLECTORS	 	= new ArrayList<JsonCollectorSource>();
	private List<JsonServerSource> VIOLATED_MEASURE_SERVERS		= new ArrayList<JsonServerSource>();
	/**
	 * Header messages and trigger values are also lists, so one violation can carry several of
	 * each; both start empty.
	 */
	private List<JsonHeaderMessage>	HEADER_MESSAGE							= new ArrayList<JsonHeaderMessage>();
	private List<JsonTriggerValue> TRIGGER_VALUES							= new ArrayList<JsonTriggerValue>();
		
	
	public String getAPPLICATION() {
		return APPLICATION;
	}
	public void setAPPLICATION(String aPPLICATION) {
		APPLICATION = aPPLICATION;
	}
	public String getVIOLATED_MEASURE_NAME() {
		return VIOLATED_MEASURE_NAME;
	}
	public void setVIOLATED_MEASURE_NAME(String vIOLATED_MEASURE_NAME) {
		VIOLATED_MEASURE_NAME = vIOLATED_MEASURE_NAME;
	}
	public String getVIOLATED_MEASURE_DESCRIPTION() {
		return VIOLATED_MEASURE_DESCRIPTION;
	}
	public void setVIOLATED_MEASURE_DESCRIPTION(String vIOLATED_MEASURE_DESCRIPTION) {
		VIOLATED_MEASURE_DESCRIPTION = vIOLATED_MEASURE_DESCRIPTION;
	}
	public String getVIOLATED_MEASURE_VALUE() {
		return VIOLATED_MEASURE_VALUE;
	}
	public void setVIOLATED_MEASURE_VALUE(String vIOLATED_MEASURE_VALUE) {
		VIOLATED_MEASURE_VALUE = vIOLATED_MEASURE_VALUE;
	}
	public String getVIOLATED_MEASURE_UNIT() {
		return VIOLATED_MEASURE_UNIT;
	}
	public void setVIOLATED_MEASURE_UNIT(String vIOLATED_MEASURE_UNIT) {
		VIOLATED_MEASURE_UNIT = vIOLATED_MEASURE_UNIT;
	}
	/**
	 * Returns the field itself, not a copy, so adding to the returned list changes this
	 * violation's splittings directly.
	 */
	public List<String> getVIOLATED_MEASURE_SPLITTINGS() {
		return VIOLATED_MEASURE_SPLITTINGS;
	}
	/**
	 * Stores the given reference without copying, so later changes the caller makes to that list
	 * show up here; a null argument makes the getter return null afterwards.
	 */
	public void setVIOLATED_MEASURE_SPLITTINGS(List<String> vIOLATED_MEASURE_SPLITTINGS) {
		VIOLATED_MEASURE_SPLITTINGS = vIOLATED_MEASURE_SPLITTINGS;
	}	
	public String getVIOLATED_MEASURE_TRESHOLD_UPPER_SEVERE() {
		return VIOLATED_MEASURE_TRESHOLD_UPPER_SEVERE;
	}
	public void setVIOLATED_MEASURE_TRESHOLD_UPPER_SEVERE(String vIOLATED_MEASURE_TRESHOLD_UPPER_SEVERE) {
		VIOLATED_MEASURE_TRESHOLD_UPPER_SEVERE = vIOLATED_MEASURE_TRESHOLD_UPPER_SEVERE;
	}
	public String getVIOLATED_MEASURE_TRESHOLD_LOWER_SEVERE() {
		return VIOLATED_MEASURE_TRESHOLD_LOWER_SEVERE;
	}
	public void setVIOLATED_MEASURE_TRESHOLD_LOWER_SEVERE(String vIOLATED_MEASURE_TRESHOLD_LOWER_SEVERE) {
		VIOLATED_MEASURE_TRESHOLD_LOWER_SEVERE = vIOLATED_MEASURE_TRESHOLD_LOWER_SEVERE;
	}
	public String getVIOLATED_MEASURE_TRESHOLD_UPPER_WARNING() {
		return VIOLATED_MEASURE_TRESHOLD_UPPER_WARNING;
	}
	public void setVIOLATED_MEASURE_TRESHOLD_UPPER_WARNING(String vIOLATED_MEASURE_TRESHOLD_UPPER_WARNING) {
		VIOLATED_MEASURE_TRESHOLD_UPPER_WARNING = vIOLATED_MEASURE_TRESHOLD_UPPER_WARNING;
	}
	public String getVIOLATED_MEASURE_TRESHOLD_LOWER_WARNING() {
		return VIOLATED_MEASURE_TRESHOLD_LOWER_WARNING;
	}
	public void setVIOLATED_MEASURE_TRESHOLD_LOWER_WARNING(String vIOLATED_MEASURE_TRESHOLD_LOWER_WARNING) {
		VIOLATED_MEASURE_TRESHOLD_LOWER_WARNING = vIOLATED_MEASURE_TRESHOLD_LOWER_WARNING;
	}
	public String getVIOLATED_MEASURE_METRIC_NAME() {
		return VIOLATED_MEASURE_METRIC_NAME;
	}
	public void setVIOLATED_MEASURE_METRIC_NAME(String vIOLATED_MEASURE_METRIC_NAME) {
		VIOLATED_MEASURE_METRIC_NAME = vIOLATED_MEASURE_METRIC_NAME;
	}
	public String getVIOLATED_MEASURE_METRIC_DESCRIPTION() {
		return VIOLATED_MEASURE_METRIC_DESCRIPTION;
	}
	public void setVIOLATED_MEASURE_METRIC_DESCRIPTION(String vIOLATED_MEASURE_METRIC_DESCRIPTION) {
		VIOLATED_MEASURE_METRIC_DESCRIPTION = vIOLATED_MEASURE_METRIC_DESCRIPTION;
	}
	public String getVIOLATED_MEASURE_METRIC_GROUP() {
		return VIOLATED_MEASURE_METRIC_GROUP;
	}
	public void setVIOLATED_MEASURE_METRIC_GROUP(String vIOLATED_MEASURE_METRIC_GROUP) {
		VIOLATED_MEASURE_METRIC_GROUP = vIOLATED_MEASURE_METRIC_GROUP;
	}
	public String getVIOLATED_MEASURE_METRIC_UNIT() {
		return VIOLATED_MEASURE_METRIC_UNIT;
	}
	public void setVIOLATED_MEASURE_METRIC_UNIT(String vIOLATED_MEASURE_METRIC_UNIT) {
		VIOLATED_MEASURE_METRIC_UNIT = vIOLATED_MEASURE_METRIC_UNIT;
	}
	/**
	 * Like every list getter here, this returns the live list, so callers may fill the agent
	 * sources by adding to it instead of building a list and calling the setter.
	 */
	public List<JsonAgentSource> getVIOLATED_MEASURE_AGENTS() {
		return VIOLATED_MEASURE_AGENTS;
	}
	/**
	 * Replaces the whole agent list by reference; entries added earlier through the getter are
	 * dropped.
	 */
	public void setVIOLATED_MEASURE_AGENTS(List<JsonAgentSource> vIOLATED_MEASURE_AGENTS) {
		VIOLATED_MEASURE_AGENTS = vIOLATED_MEASURE_AGENTS;
	}
	public List<JsonAgentGroupSource> getVIOLATED_MEASURE_AGENT_GROUPS() {
		return VIOLATED_MEASURE_AGENT_GROUPS;
	}
	public void setVIOLATED_MEASURE_AGENT_GROUPS(List<JsonAgentGroupSource> vIOLATED_MEASURE_AGENT_GROUPS) {
		VIOLATED_MEASURE_AGENT_GROUPS = vIOLATED_MEASURE_AGENT_GROUPS;
	}
	public List<JsonMonitorSource> getVIOLATED_MEASURE_MONITORS() {
		return VIOLATED_MEASURE_MONITORS;
	}
	public void setVIOLATED_MEASURE_MONITORS(List<JsonMonitorSource> vIOLATED_MEASURE_MONITORS) {
		VIOLATED_MEASURE_MONITORS = vIOLATED_MEASURE_MONITORS;
	}
	public List<JsonCollectorSource> getVIOLATED_MEASURE_COLLECTORS() {
		return VIOLATED_MEASURE_COLLECTORS;
	}
	public void setVIOLATED_MEASURE_COLLECTORS(List<JsonCollectorSource> vIOLATED_MEASURE_COLLECTORS) {
		VIOLATED_MEASURE_COLLECTORS = vIOLATED_MEASURE_COLLECTORS;
	}
	public List<JsonServerSource> getVIOLATED_MEASURE_SERVERS() {
		return VIOLATED_MEASURE_SERVERS;
	}
	public void setVIOLATED_MEASURE_SERVERS(List<JsonServerSource> vIOLATED_MEASURE_SERVERS) {
		VIOLATED_MEASURE_SERVERS = vIOLATED_MEASURE_SERVERS;
	}
	/**
	 * The field holds a list, so a violation can carry any number of header messages.
	 */
	public List<JsonHeaderMessage> getHEADER_MESSAGE() {
		return HEADER_MESSAGE;
	}
	public void setHEADER_MESSAGE(List<JsonHeaderMessage> hEADER_MESSAGE) {
		HEADER_MESSAGE = hEADER_MESSAGE;
	}
	public List<JsonTriggerValue> getTRIGGER_VALUES() {
		return TRIGGER_VALUES;
	}
	/**
	 * Same by-reference replacement as the other list setters; null is accepted and stored as is.
	 */
	public void setTRIGGER_VALUES(List<JsonTriggerValue> tRIGGER_VALUES) {
		TRIGGER_VALUES = tRIGGER_VALUES;
	}
	
}
