package com.dynatrace.diagnostics.plugin.actionhelper;

import com.dynatrace.diagnostics.pdk.ActionEnvironment;
import com.dynatrace.diagnostics.pdk.Incident;
import com.dynatrace.diagnostics.pdk.IncidentRule;
import com.dynatrace.diagnostics.pdk.Key;
import com.dynatrace.diagnostics.pdk.PurePath;
import com.dynatrace.diagnostics.pdk.Sensitivity;
import com.dynatrace.diagnostics.pdk.SourceType;
import com.dynatrace.diagnostics.pdk.Timestamp;
import com.dynatrace.diagnostics.pdk.Violation;
import com.dynatrace.diagnostics.plugin.extendedexecutor.GenericExecutor;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

/**
 * Static helper that turns an action environment's incidents into a name-to-text map for
 * substituting into action templates.
 */
public class ActionHelper implements ActionConstants {

    /**
     * Builds the substitution map used by actions from the incidents of an action environment.
     */
    public static Map<String, String> populateSubstituterMap(ActionEnvironment env, ActionData actionData) {
		// Kept for the logging at the end, which runs even when the environment has no incidents.
		List<Incident> incidents = new ArrayList<Incident>();
    	// Guarded so the message is only logged when FINER is enabled.
    	if (GenericExecutor.log.isLoggable(Level.FINER)) {
    		GenericExecutor.log.finer("Entering populateSubstituterMap method");
    	}
    	Map<String, String> substituterMap = new HashMap<String, String>();
    	Collection<Incident> dynatraceIncidents;
    	Incident incident2AAI = null;

		// Each lookup below that finds a null or empty string stores "-" instead, so templates
		// always get a printable value.
		if ((dynatraceIncidents = env.getIncidents()) != null && (!dynatraceIncidents.isEmpty())) {
			for (Incident curIncident : dynatraceIncidents) {
				// Null incidents are added before the null check, so the list given to actionData
				// and to the logging at the end can contain null elements.
				incidents.add(curIncident);
				if (curIncident == null) {
		    		if (GenericExecutor.log.isLoggable(Level.FINER)) {
		    			GenericExecutor.log.finer("populateSubstitutorMap method: Incident is null");
		    		}
		    		continue;
				}
				// Only the first non-null incident feeds the single-value fields. The *_ALL fields
				// below are also taken from this one incident.
				if (incident2AAI == null) {
					// To handle many of the AAI options, arbitrarily use the first non-null incident in the collection
					incident2AAI = curIncident;
				}
			}

			// This is reached only when the collection is non-empty and every element is null. A
			// null or empty collection skips this whole block, and the method then returns a map
			// holding only DYNATRACE_INCIDENTS.
			if (incident2AAI == null) {
	    		GenericExecutor.log.severe("populateSubstituterMap method: The Collection of Incidents objects in the implementation of the "
						+ "ActionEnvironment interface does not contain non-null Incident");
				throw new RuntimeException("The Collection of Incidents objects in the implementation of the "
						+ "ActionEnvironment interface does not contain non-null Incident");
			}
			
			// Set only when at least one incident is non-null. Otherwise the method throws above
			// or skips this block.
			actionData.setIncidents(incidents);

			Timestamp startTimeStamp;
			// The raw timestamps are stored on actionData. The strings put into the map are
			// formatted with actionData's date format.
			actionData.setStartTime(startTimeStamp = incident2AAI.getStartTime());
			Timestamp endTimeStamp;
			actionData.setEndTime(endTimeStamp = incident2AAI.getEndTime());
			String startTime = getDateAsString(startTimeStamp, actionData.getDateFormat());
			String endTime = getDateAsString(endTimeStamp, actionData.getDateFormat());
			
			String temp;
			IncidentRule temprule;
			Sensitivity tempsensitivity;
			Key tempkey;
			Violation violationOfArbitraryIncident = getViolation(incident2AAI);			

			substituterMap.put(SubstituterFields.DYNATRACE_SERVER_NAME.name(), ((temp = incident2AAI.getServerName()) == null || temp.isEmpty() ? "-" : temp));
			substituterMap.put(SubstituterFields.MESSAGE.name(), ((temp = incident2AAI.getMessage()) == null || temp.isEmpty() ? "-" : temp));
			// Only the rule is checked for null here. A null name or description from a non-null
			// rule is stored as null, not as "-".
			substituterMap.put(SubstituterFields.RULE_NAME.name(), ((temprule = incident2AAI.getIncidentRule()) == null ? "-" : temprule.getName()));
			substituterMap.put(SubstituterFields.RULE_DESCRIPTION.name(), ((temprule = incident2AAI.getIncidentRule()) == null ? "-" : temprule.getDescription()));
			// This is "-" when either the rule or its sensitivity is null.
			substituterMap.put(SubstituterFields.SENSITIVITY.name(), ((temprule = incident2AAI.getIncidentRule()) == null ? "-" : (tempsensitivity = temprule.getSensitivity()) == null ? "-" : tempsensitivity.getType().name()));
			substituterMap.put(SubstituterFields.SESSION_ID.name(), ((temp = incident2AAI.getRecordedSessionId()) == null || temp.isEmpty() ? "-" : temp));
			substituterMap.put(SubstituterFields.SESSION_NAME.name(), ((temp = incident2AAI.getRecordedSessionName()) == null || temp.isEmpty() ? "-" : temp));
			substituterMap.put(SubstituterFields.START_TIME.name(), startTime);
			substituterMap.put(SubstituterFields.END_TIME.name(), endTime);
			substituterMap.put(SubstituterFields.DURATION.name(), getDurationAsString(incident2AAI));
			// This is stored as the text "true" or "false"; the started/ended check further down
			// compares against that text.
			substituterMap.put(SubstituterFields.IS_OPEN.name(), (incident2AAI.isOpen() ? "true" : "false"));
			substituterMap.put(SubstituterFields.IS_CLOSED.name(), (incident2AAI.isClosed() ? "true" : "false"));
			substituterMap.put(SubstituterFields.SEVERITY.name(), IncidentUtils.getSeverityString(incident2AAI));
			substituterMap.put(SubstituterFields.KEY.name(), ((tempkey = incident2AAI.getKey()) == null ? "-" : tempkey.getUUID()));
			// String.valueOf turns a null state into the text "null", not "-".
			substituterMap.put(SubstituterFields.STATE.name(), String.valueOf(incident2AAI.getState()));
			substituterMap.put(SubstituterFields.SYSTEM_PROFILE.name(), ((temp = env.getSystemProfileName()) == null || temp.isEmpty() ? "-" : temp));

			// Single violation fields: 
			substituterMap.put(SubstituterFields.APPLICATION.name(), getViolatedMeasureStringFields(violationOfArbitraryIncident, SubstituterFields.APPLICATION));
			substituterMap.put(SubstituterFields.VIOLATED_MEASURE_NAME.name(), getViolatedMeasureStringFields(violationOfArbitraryIncident, SubstituterFields.VIOLATED_MEASURE_NAME));
			substituterMap.put(SubstituterFields.VIOLATED_MEASURE_DESCRIPTION.name(), getViolatedMeasureStringFields(violationOfArbitraryIncident, SubstituterFields.VIOLATED_MEASURE_DESCRIPTION));
			substituterMap.put(SubstituterFields.VIOLATED_MEASURE_VALUE.name(), String.valueOf(getViolatedTriggerValueDoubleFields(violationOfArbitraryIncident, SubstituterFields.VIOLATED_MEASURE_VALUE)));
			substituterMap.put(SubstituterFields.VIOLATED_MEASURE_UNIT.name(), getViolatedMeasureStringFields(violationOfArbitraryIncident, SubstituterFields.VIOLATED_MEASURE_UNIT));
			substituterMap.put(SubstituterFields.VIOLATED_MEASURE_SPLITTINGS.name(), getViolatedMeasureStringFields(violationOfArbitraryIncident, SubstituterFields.VIOLATED_MEASURE_SPLITTINGS));
			substituterMap.put(SubstituterFields.VIOLATED_MEASURE_TRESHOLD_UPPER_SEVERE.name(), String.valueOf(getViolatedMeasureDoubleFields(violationOfArbitraryIncident, SubstituterFields.VIOLATED_MEASURE_TRESHOLD_UPPER_SEVERE)));
			substituterMap.put(SubstituterFields.VIOLATED_MEASURE_TRESHOLD_LOWER_SEVERE.name(), String.valueOf(getViolatedMeasureDoubleFields(violationOfArbitraryIncident, SubstituterFields.VIOLATED_MEASURE_TRESHOLD_LOWER_SEVERE)));
			substituterMap.put(SubstituterFields.VIOLATED_MEASURE_TRESHOLD_UPPER_WARNING.name(), String.valueOf(getViolatedMeasureDoubleFields(violationOfArbitraryIncident, SubstituterFields.VIOLATED_MEASURE_TRESHOLD_UPPER_WARNING)));
			substituterMap.put(SubstituterFields.VIOLATED_MEASURE_TRESHOLD_LOWER_WARNING.name(), String.valueOf(getViolatedMeasureDoubleFields(violationOfArbitraryIncident, SubstituterFields.VIOLATED_MEASURE_TRESHOLD_LOWER_WARNING)));
			substituterMap.put(SubstituterFields.VIOLATED_MEASURE_METRIC_NAME.name(), getViolatedMeasureStringFields(violationOfArbitraryIncident, SubstituterFields.VIOLATED_MEASURE_METRIC_NAME));
			substituterMap.put(SubstituterFields.VIOLATED_MEASURE_METRIC_DESCRIPTION.name(), getViolatedMeasureStringFields(violationOfArbitraryIncident, SubstituterFields.VIOLATED_MEASURE_METRIC_DESCRIPTION));
			substituterMap.put(SubstituterFields.VIOLATED_MEASURE_METRIC_GROUP.name(), getViolatedMeasureStringFields(violationOfArbitraryIncident, SubstituterFields.VIOLATED_MEASURE_METRIC_GROUP));
			substituterMap.put(SubstituterFields.VIOLATED_MEASURE_METRIC_UNIT.name(), getViolatedMeasureStringFields(violationOfArbitraryIncident, SubstituterFields.VIOLATED_MEASURE_METRIC_UNIT));
			substituterMap.put(SubstituterFields.VIOLATED_TRIGGER_VALUE_SOURCE_TYPE.name(), getViolatedTriggerValueStringFields(violationOfArbitraryIncident, SubstituterFields.VIOLATED_TRIGGER_VALUE_SOURCE_TYPE));
			substituterMap.put(SubstituterFields.VIOLATED_TRIGGER_VALUE_SOURCE_NAME.name(), getViolatedTriggerValueStringFields(violationOfArbitraryIncident, SubstituterFields.VIOLATED_TRIGGER_VALUE_SOURCE_NAME));
			substituterMap.put(SubstituterFields.VIOLATED_TRIGGER_VALUE_SOURCE_HOST.name(), getViolatedTriggerValueStringFields(violationOfArbitraryIncident, SubstituterFields.VIOLATED_TRIGGER_VALUE_SOURCE_HOST ));
			substituterMap.put(SubstituterFields.VIOLATED_TRIGGER_VALUE.name(), String.valueOf(getViolatedTriggerValueDoubleFields(violationOfArbitraryIncident, SubstituterFields.VIOLATED_TRIGGER_VALUE)));

			// Deal with pure paths, defaulting to "-" if there are none
			for (int i = 1; i <= 5; i++) {
				substituterMap.put(SubstituterFields.PURE_PATH.name() + "_" + i, "-");
			}
			Collection<PurePath> purePaths = incident2AAI.getPurePaths();
			int purePathCounter = 1;
			for (PurePath p : purePaths) {
				substituterMap.put(SubstituterFields.PURE_PATH.name() + "_" + purePathCounter++, p.toString());
				// The counter is checked after the increment. Once PURE_PATH_100 is written the
				// counter is 101 and the loop stops, so keys run from PURE_PATH_1 to at most
				// PURE_PATH_100. Slots 1 to 5 always exist because of the "-" defaults above.
				if (purePathCounter > 100) break;	// Arbitrarily allow up to 100 PurePaths
			}

			// All violations fields:
			substituterMap.put(SubstituterFields.APPLICATION_ALL.name(), getViolatedMeasuresStringFields(incident2AAI, SubstituterFields.APPLICATION_ALL));
			substituterMap.put(SubstituterFields.VIOLATED_MEASURE_NAME_ALL.name(), getViolatedMeasuresStringFields(incident2AAI, SubstituterFields.VIOLATED_MEASURE_NAME_ALL));
			substituterMap.put(SubstituterFields.VIOLATED_MEASURE_DESCRIPTION_ALL.name(), getViolatedMeasuresStringFields(incident2AAI, SubstituterFields.VIOLATED_MEASURE_DESCRIPTION_ALL));
			substituterMap.put(SubstituterFields.VIOLATED_MEASURE_VALUE_ALL.name(), getViolatedTriggerValuesDoubleFields(incident2AAI, SubstituterFields.VIOLATED_MEASURE_VALUE_ALL));
			substituterMap.put(SubstituterFields.VIOLATED_MEASURE_UNIT_ALL.name(), getViolatedMeasuresStringFields(incident2AAI, SubstituterFields.VIOLATED_MEASURE_UNIT_ALL));
			substituterMap.put(SubstituterFields.VIOLATED_MEASURE_SPLITTINGS_ALL.name(), getViolatedMeasuresStringFields(incident2AAI, SubstituterFields.VIOLATED_MEASURE_SPLITTINGS_ALL));
			substituterMap.put(SubstituterFields.VIOLATED_MEASURE_TRESHOLD_UPPER_SEVERE_ALL.name(), getViolatedMeasuresDoubleFields(incident2AAI, SubstituterFields.VIOLATED_MEASURE_TRESHOLD_UPPER_SEVERE_ALL));
			substituterMap.put(SubstituterFields.VIOLATED_MEASURE_TRESHOLD_LOWER_SEVERE_ALL.name(), getViolatedMeasuresDoubleFields(incident2AAI, SubstituterFields.VIOLATED_MEASURE_TRESHOLD_LOWER_SEVERE_ALL));
			substituterMap.put(SubstituterFields.VIOLATED_MEASURE_TRESHOLD_UPPER_WARNING_ALL.name(), getViolatedMeasuresDoubleFields(incident2AAI, SubstituterFields.VIOLATED_MEASURE_TRESHOLD_UPPER_WARNING_ALL));
			substituterMap.put(SubstituterFields.VIOLATED_MEASURE_TRESHOLD_LOWER_WARNING_ALL.name(), getViolatedMeasuresDoubleFields(incident2AAI, SubstituterFields.VIOLATED_MEASURE_TRESHOLD_LOWER_WARNING_ALL));
			substituterMap.put(SubstituterFields.VIOLATED_MEASURE_METRIC_NAME_ALL.name(), getViolatedMeasuresStringFields(incident2AAI, SubstituterFields.VIOLATED_MEASURE_METRIC_NAME_ALL));
			substituterMap.put(SubstituterFields.VIOLATED_MEASURE_METRIC_DESCRIPTION_ALL.name(), getViolatedMeasuresStringFields(incident2AAI, SubstituterFields.VIOLATED_MEASURE_METRIC_DESCRIPTION_ALL));
			substituterMap.put(SubstituterFields.VIOLATED_MEASURE_METRIC_GROUP_ALL.name(), getViolatedMeasuresStringFields(incident2AAI, SubstituterFields.VIOLATED_MEASURE_METRIC_GROUP_ALL));
			substituterMap.put(SubstituterFields.VIOLATED_MEASURE_METRIC_UNIT_ALL.name(), getViolatedMeasuresStringFields(incident2AAI, SubstituterFields.VIOLATED_MEASURE_METRIC_UNIT_ALL));
			substituterMap.put(SubstituterFields.VIOLATED_TRIGGER_VALUE_SOURCE_TYPE_ALL.name(), getViolatedTriggerValuesStringFields(incident2AAI, SubstituterFields.VIOLATED_TRIGGER_VALUE_SOURCE_TYPE_ALL));
			substituterMap.put(SubstituterFields.VIOLATED_TRIGGER_VALUE_SOURCE_NAME_ALL.name(), getViolatedTriggerValuesStringFields(incident2AAI, SubstituterFields.VIOLATED_TRIGGER_VALUE_SOURCE_NAME_ALL));
			substituterMap.put(SubstituterFields.VIOLATED_TRIGGER_VALUE_SOURCE_HOST_ALL.name(), getViolatedTriggerValuesStringFields(incident2AAI, SubstituterFields.VIOLATED_TRIGGER_VALUE_SOURCE_HOST_ALL));
			substituterMap.put(SubstituterFields.VIOLATED_TRIGGER_VALUE_ALL.name(), String.valueOf(getViolatedTriggerValuesDoubleFields(incident2AAI, SubstituterFields.VIOLATED_TRIGGER_VALUE_ALL)));

			// Initialize all violation header and message fields to single empty space
			for (int i = 0; i < ViolationHeader.values().length; i++) {
				// A single space, not "-", so unused header and message slots render as blank
				// text.
				substituterMap.put(ViolationHeader.values()[i].name(), " ");
				substituterMap.put(ViolationMessage.values()[i].name(), " ");
			}
			// Populate each violation header and message
			Map<String, List<String>> violationMap = getViolations(env, incident2AAI);		// each key is a header, each value is a list of messages for the header
			// Count of header slots; each violation entry fills one header and its matching
			// message slot.
			int sizeOfViolationHeader = ViolationHeader.values().length;
			if (violationMap != null) {
				Set<Map.Entry<String, List<String>>> theEntrySet;
				if ((theEntrySet = violationMap.entrySet()) != null && !theEntrySet.isEmpty()) {
					int count = -1;					// correlates key to fields in ViolationHeader and value to ViolationMessage
					for (Map.Entry<String, List<String>> curEntry : theEntrySet) {
						// Entries beyond the number of ViolationHeader constants are dropped.
						// count is pre-incremented so that the first entry maps to index 0, and
						// the loop stops before indexing past the last header.
						if (++count >= sizeOfViolationHeader) break;
				    	if (GenericExecutor.log.isLoggable(Level.FINER)) {
				    		GenericExecutor.log.finer("populateSubstituterMap method: entry key is '" + curEntry.getKey() + "', entry value is '" + getStringOfMessages(curEntry.getValue()) + "'");
				    	}
						substituterMap.put(ViolationHeader.values()[count].name(), curEntry.getKey());
						String messages;
						// Only the first header falls back to the incident MESSAGE when its joined
						// messages are empty; later headers keep the empty string. This depends on
						// MESSAGE having been put earlier in this method.
						substituterMap.put(ViolationMessage.values()[count].name(), (((messages = getStringOfMessages(curEntry.getValue())).isEmpty() && count == 0) ?   substituterMap.get(SubstituterFields.MESSAGE.name())  :  messages));
					}
				}
			}

			// Is the incident starting or ending?
			if (substituterMap.get(SubstituterFields.IS_OPEN.name()).equals("true")) {
				substituterMap.put(SubstituterFields.INCIDENT_STARTED_ENDED.name(), "started");
				substituterMap.put(SubstituterFields.IMAGE_WARNING_OK.name(), "res/notification_email_warning.png");
			} else {
				substituterMap.put(SubstituterFields.INCIDENT_STARTED_ENDED.name(), "ended");
				substituterMap.put(SubstituterFields.IMAGE_WARNING_OK.name(), "res/notification_email_ok.png");
			}
			
			// Source type agent
			setSourceTypeVariables(SourceType.Agent, SourceTypeVariables.getAgentNames(), true, substituterMap, actionData);
			setSourceTypeVariables(SourceType.Agent, SourceTypeVariables.getAgentHosts(), false, substituterMap, actionData);
			setIpAddressSourceTypeVariables(SourceType.Agent, SourceTypeVariables.getAgentHostsIpAddresses(), substituterMap, actionData);
			
			// Just promote the _1 variables to the base name:
			substituterMap.put(SubstituterFields.AGENT_NAME.name(), substituterMap.get(SubstituterFields.AGENT_NAME_1.name()));
			substituterMap.put(SubstituterFields.AGENT_HOST.name(), substituterMap.get(SubstituterFields.AGENT_HOST_1.name()));
			substituterMap.put(SubstituterFields.AGENT_HOST_IP_ADDRESS.name(), substituterMap.get(SubstituterFields.AGENT_HOST_IP_ADDRESS_1.name()));
			
			// Source type agent group
			setSourceTypeVariables(SourceType.AgentGroup, SourceTypeVariables.getAgentGroupNames(), true, substituterMap, actionData);
			// Promote the _1 variable to the base name:
			substituterMap.put(SubstituterFields.AGENT_GROUP_NAME.name(), substituterMap.get(SubstituterFields.AGENT_GROUP_NAME_1.name()));	

			// Source type Monitor
			setSourceTypeVariables(SourceType.Monitor, SourceTypeVariables.getMonitorNames(), true, substituterMap, actionData);
			setSourceTypeVariables(SourceType.Monitor, SourceTypeVariables.getMonitorHosts(), false, substituterMap, actionData);
			setIpAddressSourceTypeVariables(SourceType.Monitor, SourceTypeVariables.getMonitorHostsIpAddresses(), substituterMap, actionData);

			// Promote the _1 variables to the base name:
			substituterMap.put(SubstituterFields.MONITOR_NAME.name(), substituterMap.get(SubstituterFields.MONITOR_NAME_1.name()));
			substituterMap.put(SubstituterFields.MONITOR_HOST_IP_ADDRESS.name(), substituterMap.get(SubstituterFields.MONITOR_HOST_IP_ADDRESS_1.name()));				

			// Source type Collector
			setSourceTypeVariables(SourceType.Collector, SourceTypeVariables.getCollectorNames(), true, substituterMap, actionData);
			setSourceTypeVariables(SourceType.Collector, SourceTypeVariables.getCollectorHosts(), false, substituterMap, actionData);
			setIpAddressSourceTypeVariables(SourceType.Collector, SourceTypeVariables.getCollectorHostsIpAddresses(), substituterMap, actionData);

			// Promote the _1 variables to the base name:
			substituterMap.put(SubstituterFields.COLLECTOR_NAME.name(), substituterMap.get(SubstituterFields.COLLECTOR_NAME_1.name()));
			substituterMap.put(SubstituterFields.COLLECTOR_HOST.name(), substituterMap.get(SubstituterFields.COLLECTOR_HOST_1.name()));
			substituterMap.put(SubstituterFields.COLLECTOR_HOST_IP_ADDRESS.name(), substituterMap.get(SubstituterFields.COLLECTOR_HOST_IP_ADDRESS_1.name()));				
			
			// Source type Server
			setSourceTypeVariables(SourceType.Server, SourceTypeVariables.getServerNames(), false, substituterMap, actionData);
			setIpAddressSourceTypeVariables(SourceType.Server, SourceTypeVariables.getServerHostsIpAddresses(), substituterMap, actionData);			
			
			// Promote the _1 variables to the base name:
			substituterMap.put(SubstituterFields.SERVER_NAME.name(), substituterMap.get(SubstituterFields.SERVER_NAME_1.name()));
			substituterMap.put(SubstituterFields.SERVER_HOST_IP_ADDRESS.name(), substituterMap.get(SubstituterFields.SERVER_HOST_IP_ADDRESS_1.name()));
			
			// All source type variables across all source types
			Map<SourceType, SourceReferences> sourcesMap;
			SourceReferences theSourceReferences;
			// When actionData has no sources map, none of the ALL_* keys or MONITOR_HOST are put
			// at all. They are absent rather than "-".
			if ((sourcesMap = actionData.getSources()) != null) {
				if (((theSourceReferences = sourcesMap.get(SourceType.Agent)) != null) && (temp = theSourceReferences.getAllNames()) != null && !temp.isEmpty()) {
					substituterMap.put(SubstituterFields.ALL_AGENT_NAMES.name(), temp); 
				} else {
					substituterMap.put(SubstituterFields.ALL_AGENT_NAMES.name(), "-");
				}
				if (((theSourceReferences = sourcesMap.get(SourceType.Agent)) != null) && (temp = theSourceReferences.getAllHosts()) != null && !temp.isEmpty()) {
					substituterMap.put(SubstituterFields.ALL_AGENT_HOSTS.name(), temp);
				} else {
					substituterMap.put(SubstituterFields.ALL_AGENT_HOSTS.name(), "-");
				}
				if (((theSourceReferences = sourcesMap.get(SourceType.Agent)) != null) && (temp = theSourceReferences.getAllHostsIpAddresses()) != null && !temp.isEmpty()) {
					substituterMap.put(SubstituterFields.ALL_AGENT_HOSTS_IP_ADDRESSES.name(), temp);
				} else {
					substituterMap.put(SubstituterFields.ALL_AGENT_HOSTS_IP_ADDRESSES.name(), "-");
				}
				if (((theSourceReferences = sourcesMap.get(SourceType.Agent)) != null) && (temp = theSourceReferences.getAllNameHosts()) != null && !temp.isEmpty()) {
					substituterMap.put(SubstituterFields.ALL_AGENTS.name(), temp);
				} else {
					substituterMap.put(SubstituterFields.ALL_AGENTS.name(), "-");
				}
				if (((theSourceReferences = sourcesMap.get(SourceType.AgentGroup)) != null) && (temp = theSourceReferences.getAllNames()) != null && !temp.isEmpty()) {
					substituterMap.put(SubstituterFields.ALL_AGENT_GROUP_NAMES.name(), temp);
				} else {
					substituterMap.put(SubstituterFields.ALL_AGENT_GROUP_NAMES.name(), "-");
				}
				if (((theSourceReferences = sourcesMap.get(SourceType.Monitor)) != null) && (temp = theSourceReferences.getAllNames()) != null && !temp.isEmpty()) {
					substituterMap.put(SubstituterFields.ALL_MONITOR_NAMES.name(), temp); 
				} else {
					substituterMap.put(SubstituterFields.ALL_MONITOR_NAMES.name(), "-");
				}
				List<String> hosts;
				// Just pick the arbitrary first one:
				if (((theSourceReferences = sourcesMap.get(SourceType.Monitor)) != null) && (hosts = theSourceReferences.getSourceHosts()) != null && !hosts.isEmpty()) {
					substituterMap.put(SubstituterFields.MONITOR_HOST.name(), hosts.get(0));
				} else {
					substituterMap.put(SubstituterFields.MONITOR_HOST.name(), "-");
				}
				if (((theSourceReferences = sourcesMap.get(SourceType.Monitor)) != null) && (temp = theSourceReferences.getAllHosts()) != null && !temp.isEmpty()) {
					substituterMap.put(SubstituterFields.ALL_MONITOR_HOSTS.name(), temp);
				} else {
					substituterMap.put(SubstituterFields.ALL_MONITOR_HOSTS.name(), "-");
				}
				if (((theSourceReferences = sourcesMap.get(SourceType.Monitor)) != null) && (temp = theSourceReferences.getAllHostsIpAddresses()) != null && !temp.isEmpty()) {
					substituterMap.put(SubstituterFields.ALL_MONITOR_HOSTS_IP_ADDRESSES.name(), temp);
				} else {
					substituterMap.put(SubstituterFields.ALL_MONITOR_HOSTS_IP_ADDRESSES.name(), "-");
				}
				if (((theSourceReferences = sourcesMap.get(SourceType.Monitor)) != null) && (temp = theSourceReferences.getAllNameHosts()) != null && !temp.isEmpty()) {
					substituterMap.put(SubstituterFields.ALL_MONITORS.name(), temp);
				} else {
					substituterMap.put(SubstituterFields.ALL_MONITORS.name(), "-");
				}
				if (((theSourceReferences = sourcesMap.get(SourceType.Collector)) != null) && (temp = theSourceReferences.getAllNames()) != null && !temp.isEmpty()) {
					substituterMap.put(SubstituterFields.ALL_COLLECTOR_NAMES.name(), temp);
				} else {
					substituterMap.put(SubstituterFields.ALL_COLLECTOR_NAMES.name(), "-");
				}
				if (((theSourceReferences = sourcesMap.get(SourceType.Collector)) != null) && (temp = theSourceReferences.getAllHosts()) != null && !temp.isEmpty()) {
					substituterMap.put(SubstituterFields.ALL_COLLECTOR_HOSTS.name(), temp);
				} else {
					substituterMap.put(SubstituterFields.ALL_COLLECTOR_HOSTS.name(), "-");
				}
				if (((theSourceReferences = sourcesMap.get(SourceType.Collector)) != null) && (temp = theSourceReferences.getAllHostsIpAddresses()) != null && !temp.isEmpty()) {
					substituterMap.put(SubstituterFields.ALL_COLLECTOR_HOSTS_IP_ADDRESSES.name(), temp);
				} else {
					substituterMap.put(SubstituterFields.ALL_COLLECTOR_HOSTS_IP_ADDRESSES.name(), "-");
				}
				if (((theSourceReferences = sourcesMap.get(SourceType.Collector)) != null) && (temp = theSourceReferences.getAllNameHosts()) != null && !temp.isEmpty()) {
					substituterMap.put(SubstituterFields.ALL_COLLECTORS.name(), temp);
				} else {
					substituterMap.put(SubstituterFields.ALL_COLLECTORS.name(), "-");
				}
				// ALL_SERVER_NAMES is filled from the host list of the Server references, not from
				// getAllNames.
				if (((theSourceReferences = sourcesMap.get(SourceType.Server)) != null) && (temp = theSourceReferences.getAllHosts()) != null && !temp.isEmpty()) {
					// ALL_SERVER_NAMES may be all capitalized
					if (actionData.isAllServerNamesCaps()) {
						// toUpperCase() without a locale uses the default locale of the JVM.
						temp = temp.toUpperCase();	
					}
					substituterMap.put(SubstituterFields.ALL_SERVER_NAMES.name(), temp);
				} else {
					substituterMap.put(SubstituterFields.ALL_SERVER_NAMES.name(), "-");
				}
				if (((theSourceReferences = sourcesMap.get(SourceType.Server)) != null) && (temp = theSourceReferences.getAllHostsIpAddresses()) != null && !temp.isEmpty()) {
					substituterMap.put(SubstituterFields.ALL_SERVER_HOSTS_IP_ADDRESSES.name(), temp);
				} else {
					substituterMap.put(SubstituterFields.ALL_SERVER_HOSTS_IP_ADDRESSES.name(), "-");
				}
			}
		}

		// Description of violations and incidents as a string representing a JSON object
		JsonIncidents jsonIncidents = getJsonIncidents(env, actionData.getDateFormat());
		// HTML escaping is disabled so that characters such as '=' are written as they are
		Gson gson = new GsonBuilder().disableHtmlEscaping().create();
		String incidentsAsJson = gson.toJson(jsonIncidents);
		substituterMap.put(SubstituterFields.DYNATRACE_INCIDENTS.name(), incidentsAsJson);

		// The full map, incidents and violations are dumped only at FINER, since these outputs can
		// be large.
		if (GenericExecutor.log.isLoggable(Level.FINER)) {
			logSubstituterMap("populateSubstitutorMap method", substituterMap);
			logIncidents(Level.FINER, "populateSubstitutorMap method", incidents);
			logViolations(Level.FINER, "populateSubstitutorMap method", incidents);
		}
		return substituterMap;
	}
}
