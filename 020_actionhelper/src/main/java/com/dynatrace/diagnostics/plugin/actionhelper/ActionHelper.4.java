package com.dynatrace.diagnostics.plugin.actionhelper;

import com.dynatrace.diagnostics.pdk.ActionEnvironment;
import com.dynatrace.diagnostics.pdk.Incident;
import com.dynatrace.diagnostics.pdk.IncidentRule;
import com.dynatrace.diagnostics.pdk.Key;
import com.dynatrace.diagnostics.pdk.Measure;
import com.dynatrace.diagnostics.pdk.Metric;
import com.dynatrace.diagnostics.pdk.MonitorSource;
import com.dynatrace.diagnostics.pdk.PurePath;
import com.dynatrace.diagnostics.pdk.Sensitivity;
import com.dynatrace.diagnostics.pdk.Source;
import com.dynatrace.diagnostics.pdk.SourceType;
import com.dynatrace.diagnostics.pdk.Timestamp;
import com.dynatrace.diagnostics.pdk.Violation;
import com.dynatrace.diagnostics.plugin.extendedexecutor.GenericExecutor;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

/**
 * Builds the JSON model used by notification actions from the incidents, violations and sources in
 * an action environment. Text fields that are null or empty become "-" rather than being left out.
 */
public class ActionHelper implements ActionConstants {

	/**
	 * Returns a model holding one entry per incident in the environment, or an empty incident list
	 * when there are none. The date format is used for the start and end times.
	 */
	public static JsonIncidents getJsonIncidents(ActionEnvironment env, SimpleDateFormat sdf) {
		
		if (GenericExecutor.log.isLoggable(Level.FINER)) GenericExecutor.log.finer("entering getJsonIncidents method");
		
		if (GenericExecutor.log.isLoggable(Level.FINER)) GenericExecutor.log.finer("Entering getJsonIncidents method");
		JsonIncidents jsonIncidents = new JsonIncidents();
		
		String s;
		
		jsonIncidents.setSYSTEM_PROFILE((s = env.getSystemProfileName()) != null && !s.isEmpty() ? s : "-");
		
		List<JsonIncident> jsonIncidentList = new ArrayList<JsonIncident>();
		Collection<Incident> incidents;
		
		// A null or empty incident collection yields an empty INCIDENTS list, never null.
		if ((incidents = env.getIncidents()) != null && !incidents.isEmpty()) {
			
			for (Incident incident : incidents) {
				
				JsonIncident jsonIncident = new JsonIncident();
				
				// Incident-level sources come only from parsing the incident message, and only
				// when the incident has no violations.
				Map<SourceType, SourceReferences> sources = getJsonIncidentSources(incident);
				
				// Each cast matches the element type getJsonSources builds for the requested
				// SourceType.
				jsonIncident.setAGENTS((List<JsonAgentSource>) getJsonSources(sources, SourceType.Agent));
				jsonIncident.setAGENT_GROUPS((List<JsonAgentGroupSource>) getJsonSources(sources, SourceType.AgentGroup));
				jsonIncident.setMONITORS((List<JsonMonitorSource>) getJsonSources(sources, SourceType.Monitor));
				jsonIncident.setCOLLECTORS((List<JsonCollectorSource>) getJsonSources(sources, SourceType.Collector));
				jsonIncident.setSERVERS((List<JsonServerSource>) getJsonSources(sources, SourceType.Server));
				
				Timestamp startTime = incident.getStartTime();
				Timestamp endTime = incident.getEndTime();
				
				String startTimeString = getDateAsString(startTime, sdf);
				String endTimeString = getDateAsString(endTime, sdf);
				
				jsonIncident.setDYNATRACE_SERVER_NAME((s = incident.getServerName())  != null && !s.isEmpty() ? s : "-");
				jsonIncident.setMESSAGE((s = incident.getMessage()) != null && !s.isEmpty() ? s : "-");
				
				IncidentRule rule;
				jsonIncident.setRULE_NAME((rule = incident.getIncidentRule()) !=null ? rule.getName() : "-");
				jsonIncident.setRULE_DESCRIPTION((rule = incident.getIncidentRule()) !=null ? rule.getDescription() : "-");
				
				Sensitivity sensitivity;
				// SENSITIVITY is "-" when either the rule or its sensitivity is missing.
				jsonIncident.setSENSITIVITY((rule = incident.getIncidentRule()) !=null ? (sensitivity = rule.getSensitivity()) != null ? sensitivity.getType().name() : "-" : "-");				
				
				jsonIncident.setSESSION_ID((s = incident.getRecordedSessionId()) != null && !s.isEmpty() ? s : "-");
				jsonIncident.setSESSION_NAME((s = incident.getRecordedSessionName()) != null && !s.isEmpty() ? s : "-");

				jsonIncident.setSTART_TIME(startTimeString);
				jsonIncident.setEND_TIME(endTimeString);
				jsonIncident.setDURATION(getDurationAsString(incident));
				jsonIncident.setIS_OPEN(incident.isOpen() ? "true" : "false");
				jsonIncident.setIS_CLOSED(incident.isClosed() ? "true" : "false");
				
				jsonIncident.setSEVERITY(IncidentUtils.getSeverityString(incident));
				
				Key key;
				jsonIncident.setKEY((key = incident.getKey()) != null ? key.getUUID() : "-");
				jsonIncident.setSTATE(String.valueOf(incident.getState()));
				
				
				// Anything not open, including closed incidents, is reported as "ended" with the
				// ok image.
				if (jsonIncident.getIS_OPEN().equals("true")) {
					jsonIncident.setINCIDENT_STARTED_ENDED("started");
					jsonIncident.setIMAGE_WARNING_OK("res/notification_email_warning.png");
				} else {
					jsonIncident.setINCIDENT_STARTED_ENDED("ended");
					jsonIncident.setIMAGE_WARNING_OK("res/notification_email_ok.png");
				}
				
				// A null pure path collection gives an empty list. Each entry holds only the pure
				// path's toString text.
				Collection<PurePath> pps = incident.getPurePaths();
				List<JsonPurePath> l = new ArrayList<JsonPurePath>();
				if (pps != null) {
					for (PurePath p : pps) {
						l.add(new JsonPurePath(p.toString()));
					}
				}
				jsonIncident.setPURE_PATHS(l);			
				
				List<JsonViolation> jsonViolationList = new ArrayList<JsonViolation>();
				Collection<Violation> violations;
				
				if ((violations = incident.getViolations()) != null && !violations.isEmpty()) {
					
					for (Violation violation : violations) {
						
						JsonViolation jsonViolation = new JsonViolation();
						
						jsonViolation.setVIOLATED_MEASURE_NAME(getViolatedMeasureStringFields(violation, SubstituterFields.VIOLATED_MEASURE_NAME));
						jsonViolation.setVIOLATED_MEASURE_METRIC_NAME(getViolatedMeasureStringFields(violation, SubstituterFields.VIOLATED_MEASURE_METRIC_NAME));						
						
						// Violations whose measure name equals the metric name are dropped
						// entirely. Both their detail fields and the add to jsonViolationList sit
						// inside this branch.
						if (!(jsonViolation.getVIOLATED_MEASURE_NAME()).equals(jsonViolation.getVIOLATED_MEASURE_METRIC_NAME())) {
							
						    jsonViolation.setAPPLICATION(getViolatedMeasureStringFields(violation, SubstituterFields.APPLICATION));
						    jsonViolation.setVIOLATED_MEASURE_DESCRIPTION(getViolatedMeasureStringFields(violation, SubstituterFields.VIOLATED_MEASURE_DESCRIPTION));

						    jsonViolation.setVIOLATED_MEASURE_VALUE(String.valueOf(getViolatedTriggerValueDoubleFields(violation, SubstituterFields.VIOLATED_MEASURE_VALUE)));							
						    jsonViolation.setVIOLATED_MEASURE_UNIT(getViolatedMeasureStringFields(violation, SubstituterFields.VIOLATED_MEASURE_UNIT));
						    jsonViolation.setVIOLATED_MEASURE_SPLITTINGS(getSplittings(violation));						
						    jsonViolation.setVIOLATED_MEASURE_TRESHOLD_UPPER_SEVERE(String.valueOf(getViolatedMeasureDoubleFields(violation, SubstituterFields.VIOLATED_MEASURE_TRESHOLD_UPPER_SEVERE)));
						    jsonViolation.setVIOLATED_MEASURE_TRESHOLD_LOWER_SEVERE(String.valueOf(getViolatedMeasureDoubleFields(violation, SubstituterFields.VIOLATED_MEASURE_TRESHOLD_LOWER_SEVERE)));
						    jsonViolation.setVIOLATED_MEASURE_TRESHOLD_UPPER_WARNING(String.valueOf(getViolatedMeasureDoubleFields(violation, SubstituterFields.VIOLATED_MEASURE_TRESHOLD_UPPER_WARNING)));
						    jsonViolation.setVIOLATED_MEASURE_TRESHOLD_LOWER_WARNING(String.valueOf(getViolatedMeasureDoubleFields(violation, SubstituterFields.VIOLATED_MEASURE_TRESHOLD_LOWER_WARNING)));
						    jsonViolation.setVIOLATED_MEASURE_METRIC_DESCRIPTION(getViolatedMeasureStringFields(violation, SubstituterFields.VIOLATED_MEASURE_METRIC_DESCRIPTION));
						    jsonViolation.setVIOLATED_MEASURE_METRIC_GROUP(getViolatedMeasureStringFields(violation, SubstituterFields.VIOLATED_MEASURE_METRIC_GROUP));
						    jsonViolation.setVIOLATED_MEASURE_METRIC_UNIT(getViolatedMeasureStringFields(violation, SubstituterFields.VIOLATED_MEASURE_METRIC_UNIT));
	
						    // This reuses the incident's sources variable. The incident lists were
						    // already copied into jsonIncident above, so overwriting it here does
						    // not change them.
						    sources = getJsonViolationSources(violation);
						    			
						    jsonViolation.setVIOLATED_MEASURE_AGENTS((List<JsonAgentSource>) getJsonSources(sources, SourceType.Agent));
						    jsonViolation.setVIOLATED_MEASURE_AGENT_GROUPS((List<JsonAgentGroupSource>) getJsonSources(sources, SourceType.AgentGroup));
						    jsonViolation.setVIOLATED_MEASURE_MONITORS((List<JsonMonitorSource>) getJsonSources(sources, SourceType.Monitor));
						    jsonViolation.setVIOLATED_MEASURE_COLLECTORS((List<JsonCollectorSource>) getJsonSources(sources, SourceType.Collector));
						    jsonViolation.setVIOLATED_MEASURE_SERVERS((List<JsonServerSource>) getJsonSources(sources, SourceType.Server));
						    
							Collection<Violation.TriggerValue> triggerValues = violation.getTriggerValues();
							List<JsonTriggerValue> jsonTriggerValues = new ArrayList<JsonTriggerValue>();
							if (triggerValues != null && !triggerValues.isEmpty()) {
								for (Violation.TriggerValue tv : triggerValues) {
									JsonTriggerValue jsonTriggerValue = new JsonTriggerValue();
									jsonTriggerValue.setVIOLATED_TRIGGER_VALUE(Double.toString(tv.getValue().getValue()));
									sources = getJsonTriggerValuesSources(tv);
									if (!sources.isEmpty()) {
										// Only the first entry in the map's iteration order is
										// used. A HashMap has no fixed order, so the result is
										// predictable only when the map holds a single source
										// type.
										Map.Entry<SourceType, SourceReferences> entry = sources.entrySet().iterator().next();
										jsonTriggerValue.setVIOLATED_TRIGGER_VALUE_SOURCE_TYPE(entry.getKey().name());
										
										SourceReferences sr;
										// Agent groups carry only a name. Every other type also
										// reports the first host.
										if (entry.getKey() != SourceType.AgentGroup) {
											if ((sr = entry.getValue()) != null) {
												if (sr.getSourceNames() != null && !sr.getSourceNames().isEmpty())
													jsonTriggerValue.setVIOLATED_TRIGGER_VALUE_SOURCE_NAME(sr.getSourceNames().get(0));
												if (sr.getSourceHosts() != null && !sr.getSourceHosts().isEmpty())
													jsonTriggerValue.setVIOLATED_TRIGGER_VALUE_SOURCE_HOST((String) sr.getSourceHosts().get(0));
												// When an IP address is present it overwrites the
												// host name set just above, because both are written
												// to the same field.
												if (sr.getSourceHosts() != null && !sr.getSourceHostsIpAddresses().isEmpty())
													jsonTriggerValue.setVIOLATED_TRIGGER_VALUE_SOURCE_HOST(entry.getValue().getSourceHostsIpAddresses().get(0));
											}
										} else {
											if ((sr = entry.getValue()) != null && sr.getSourceNames() != null && !sr.getSourceNames().isEmpty())
												jsonTriggerValue.setVIOLATED_TRIGGER_VALUE_SOURCE_NAME(entry.getValue().getSourceNames().get(0));
										}
									}
									// A trigger value is added even when it has no source, with
									// only its value set.
									jsonTriggerValues.add(jsonTriggerValue);
								}
							}
							
							jsonViolation.setTRIGGER_VALUES(jsonTriggerValues);
							
							// The count passed is the incident's total number of violations,
							// including any skipped by the name check above.
							List<JsonHeaderMessage> jhmList = getJsonHeaderMessage(violation, incident.getMessage(), incident.getViolations().size());
							jsonViolation.setHEADER_MESSAGE(jhmList);
							
							jsonViolationList.add(jsonViolation);
      				
						}
					}
				}
				jsonIncident.setVIOLATIONS(jsonViolationList);
				jsonIncidentList.add(jsonIncident);
			}			
		}
		jsonIncidents.setINCIDENTS(jsonIncidentList);
		
		return jsonIncidents;
	}
	
	/**
	 * Returns an empty map when the incident is null, has violations, or has an empty message.
	 * Parse failures are logged and rethrown.
	 */
	public static Map<SourceType, SourceReferences> getJsonIncidentSources(Incident incident) {

		if (GenericExecutor.log.isLoggable(Level.FINER)) GenericExecutor.log.finer("entering getJsonSources method");

		Map<SourceType, SourceReferences> sources = new HashMap<SourceType, SourceReferences>();
		
		if (incident != null) {
			Collection<Violation> violations = incident.getViolations();
			String message;

			if (violations == null || violations != null && violations.isEmpty()) {
				
				if ((message = incident.getMessage()) != null && !message.isEmpty()) {
					
					// A message containing '@' is always parsed by parseMessageAT, even if it also
					// contains single quotes.
					if (message.indexOf("@") != -1) {
						
						try {
							
							parseMessageAT(message, sources);
							
						} catch (RuntimeException e) {
							GenericExecutor.log.severe("getJsonIncidentSources method: " + e.getMessage());
							throw e;
						}
						
					} else if (message.indexOf("'") != -1) {
						
						try {
							
							parseMessageSingleQuote(message, sources);							
							
						} catch (RuntimeException e) {
							GenericExecutor.log.severe("getJsonIncidentSources method: " + e.getMessage());
							throw e;
						}
						
					}
				}
			}
		}
		
		return sources;
	}
	
	/**
	 * Returns the sources behind a violation's measure. A monitor source is not added directly;
	 * its host is recovered from the measure name below.
	 */
	public static Map<SourceType, SourceReferences> getJsonViolationSources(Violation violation) {

		if (GenericExecutor.log.isLoggable(Level.FINER)) GenericExecutor.log.finer("entering getJsonViolationSources method");

		Map<SourceType, SourceReferences> sources = new HashMap<SourceType, SourceReferences>();
		
		Measure measure;
		
		if (violation != null && (measure = violation.getViolatedMeasure()) != null) {
			
			Source source;
			
			if ((source = measure.getSource()) != null && !source.getSourceType().equals(SourceType.Monitor)) {
				
				try {
					
					updateSourceReferences(source, sources);
					
				} catch (RuntimeException e) {
					GenericExecutor.log.severe("populateIncidentsSources method: " +  e.getMessage());
					throw e;
				}
			}
			
			String violatedMeasureName, metricName;
			Metric metric;
			
			// walking through monitors to find hosts associated 
			if ((source = measure.getSource()) != null && source.getSourceType().equals(SourceType.Monitor)
				&& (violatedMeasureName = measure.getName()) != null && !violatedMeasureName.isEmpty()
				&& (metric = measure.getMetric()) != null && !(metricName = metric.getName()).isEmpty()) {

				MonitorSource monitor = (MonitorSource) source;
				
				if (!violatedMeasureName.equals(metricName)) {
					
					if (GenericExecutor.log.isLoggable(Level.FINER)) {
						GenericExecutor.log.finer("populateIncidentsSources method: violatedMeasure " + "'" + violatedMeasureName + "'" + "; metricName " + "'" + metricName + "'");
					}
					
					// This works only when the measure name is the metric name followed by a
					// location suffix.
					if (violatedMeasureName.length() > metricName.length() && violatedMeasureName.startsWith(metricName)) {
						
						String location = violatedMeasureName.substring(metricName.length()).trim();
						// A worked example: the remainder "(mon@host1:8080)" loses its first two
						// characters and its last one, giving "on@host1:8080". The part after '@'
						// is "host1:8080", and dropping the port leaves "host1".
						if (location.length() > 2 && location.indexOf('@') != -1 && location.indexOf('(') != -1 && location.indexOf(')') != -1) {
							
							location = location.substring(2, location.length() - 1) + "";
							
							int i = location.indexOf('@');
							// If the '@' was among the two dropped leading characters, indexOf
							// returns -1 and the whole trimmed text is kept as the location.
							if (i != -1 && location.length() > 1) {
								location = location.substring(i + 1);
							}	
							
							if  (location.indexOf(':') != -1) {
								
								if (GenericExecutor.log.isLoggable(Level.FINER)) {
									GenericExecutor.log.finer("populateIncidentsSources method: location before eliminating port is " + "'" + location + "'");
								}
								
								// Only the text before the first ':' is kept. A location that
								// starts with ':' becomes empty and is skipped below.
								location = location.split(":")[0].trim();
								
								if (GenericExecutor.log.isLoggable(Level.FINER)) {
									GenericExecutor.log.finer("populateIncidentsSources method: location after eliminating port is " + "'" + location + "'");
								}								
							}

							SourceReferences sr = null;
							
							// An empty location adds nothing, so the map may stay without a
							// Monitor entry.
							if (!location.isEmpty()) {
								
								if ((sr = sources.get(source.getSourceType())) != null) {
									
									List<String> hosts;
									
									// A host already listed for this source type is not added
									// again, and addSource is not called for it.
									if (!(hosts = sr.getSourceHosts()).contains(location)) {
										hosts.add(location);
										try {
											addSource(source.getSourceType(), sources, monitor.getName(), location);
										} catch (RuntimeException e) {
											GenericExecutor.log.severe("populateIncidentsSources method: " + e.getMessage());
											throw e;
										}
									}
									
								} else {
									
									// The first monitor location creates the Monitor entry with
									// this host already in its host list before addSource runs.
									sr = new SourceReferences();
									if (location != null && !location.isEmpty()) sr.getSourceHosts().add(location);
									sources.put(source.getSourceType(), sr);
									
									try {
										addSource(source.getSourceType(), sources, monitor.getName(), location);
									} catch (RuntimeException e) {
										GenericExecutor.log.severe("populateIncidentsSources method: " + e.getMessage());
										throw e;
									}
								}
							}
						}
					}
				}
			}			
		}
		
		return sources;
	}

	/**
	 * Returns the sources for a single trigger value, or an empty map when it has no source.
	 * Failures are logged and rethrown.
	 */
	public static Map<SourceType, SourceReferences> getJsonTriggerValuesSources(Violation.TriggerValue triggerValue) {
		
		if (GenericExecutor.log.isLoggable(Level.FINER)) GenericExecutor.log.finer("entering getJsonTriggerValuesSources method");
		
		Map<SourceType, SourceReferences> sources = new HashMap<SourceType, SourceReferences>();
		
		Source source;
		
		if ((source = triggerValue.getSource()) != null) {
			
			if (GenericExecutor.log.isLoggable(Level.FINER))
				GenericExecutor.log.finer("getJsonTriggerValuesSources method: triggerValue source " + "'" + triggerValue.getSource() + "'"
									+ "; triggerValue source type " + "'" + triggerValue.getSource().getSourceType().name() + "'"
									+ "; value is " + "'" + triggerValue.getValue().getValue() + "'");
			
			try {
				
				updateSourceReferences(source, sources);
				
			} catch (RuntimeException e) {
				GenericExecutor.log.severe("populateIncidentsSources method: " +  e.getMessage());
				throw e;
			}
		}
		
		return sources;
	}
	
	/**
	 * This is utility method to get appropriate list of "sources" associated with particular incident/violation/triggerValue 
	 * @param sources source references grouped by source type
	 * @param type the source type to build the list for
	 * @return list of JSON source objects of the given type
	 */
	public static List<?> getJsonSources(Map<SourceType, SourceReferences> sources, SourceType type) {
		
		if (GenericExecutor.log.isLoggable(Level.FINER)) GenericExecutor.log.finer("entering getSources method");
		
		if (type == null) {
			String msg;
			GenericExecutor.log.severe(msg = "getJsonSources method: SourceType argument must not be null");
			throw new RuntimeException(msg);
		}
		
		switch (type) {
			case Server: {
				List<JsonServerSource> slist = new ArrayList<JsonServerSource>();
				if (sources != null && sources.containsKey(type)) {
					JsonServerSource js;
					SourceReferences sr = sources.get(type);
					// The names list sets how many entries are built. Hosts and IPs are matched to
					// names by index and become "-" once their list runs out. For example, names
					// [a, b] with IPs [x] give b the IP "-".
					for (int i = 0; i < sr.getSourceNames().size(); i++) {
						js = new JsonServerSource();
						js.setSERVER_NAME(sr.getSourceNames().get(i));
						// Server entries carry a name and IP only, with no host field.
						js.setSERVER_HOST_IP_ADDRESS(i < sr.getSourceHostsIpAddresses().size() ? sr.getSourceHostsIpAddresses().get(i) : "-");
						slist.add(js);
					}
				}
				return slist;
			}
			case Collector: {
				List<JsonCollectorSource> clist = new ArrayList<JsonCollectorSource>();
				if (sources != null && sources.containsKey(type)) {
					JsonCollectorSource js;
					SourceReferences sr = sources.get(type);
					for (int i = 0; i < sr.getSourceNames().size(); i++) {
						js = new JsonCollectorSource();
						js.setCOLLECTOR_NAME(sr.getSourceNames().get(i));
						js.setCOLLECTOR_HOST(i < sr.getSourceHosts().size() ? sr.getSourceHosts().get(i) : "-");
						js.setCOLLECTOR_HOST_IP_ADDRESS(i < sr.getSourceHostsIpAddresses().size() ? sr.getSourceHostsIpAddresses().get(i) : "-");
						clist.add(js);
					}					
				}
				return clist;
			}
			case AgentGroup: {
				List<JsonAgentGroupSource> aglist = new ArrayList<JsonAgentGroupSource>();
				if (sources != null && sources.containsKey(type)) {
					JsonAgentGroupSource js;
					SourceReferences sr = sources.get(type);
					for (int i = 0; i < sr.getSourceNames().size(); i++) {
						js = new JsonAgentGroupSource();
						js.setAGENT_GROUP_NAME(sr.getSourceNames().get(i));
						aglist.add(js);
					}					
				}
				return aglist;
			}
			case Agent: {
				List<JsonAgentSource> alist = new ArrayList<JsonAgentSource>();
				if (sources != null && sources.containsKey(type)) {
					JsonAgentSource js;
					SourceReferences sr = sources.get(type);
					for (int i = 0; i < sr.getSourceNames().size(); i++) {
						js = new JsonAgentSource();
						js.setAGENT_NAME(sr.getSourceNames().get(i));
						js.setAGENT_HOST(i < sr.getSourceHosts().size() ? sr.getSourceHosts().get(i) : "-");
						js.setAGENT_HOST_IP_ADDRESS(i < sr.getSourceHostsIpAddresses().size() ? sr.getSourceHostsIpAddresses().get(i) : "-");
						alist.add(js);
					}
				}
				return alist;
			}
			case Monitor: {
				List<JsonMonitorSource> mlist = new ArrayList<JsonMonitorSource>();
				if (sources != null && sources.containsKey(type)) {
					JsonMonitorSource js;
					SourceReferences sr = sources.get(type);
					for (int i = 0; i < sr.getSourceNames().size(); i++) {
						js = new JsonMonitorSource();
						js.setMONITOR_NAME(sr.getSourceNames().get(i));
						js.setMONITOR_HOST(i < sr.getSourceHosts().size() ? sr.getSourceHosts().get(i) : "-");
						js.setMONITOR_HOST_IP_ADDRESS(i < sr.getSourceHostsIpAddresses().size() ? sr.getSourceHostsIpAddresses().get(i) : "-");
						mlist.add(js);
					}
				}
				return mlist;
			}
			// This is reached only for SourceType constants not handled above.
			default: {
				String msg;
				GenericExecutor.log.severe(msg = "getJsonSources method: SourceType argument is " + "'" + type.name() + "' is not recognized. Expected values are Agent, AgentGroup, Monitor, Collector, and Server.");
				throw new RuntimeException(msg);
			}
		}
	}
	
}
