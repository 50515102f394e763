package com.dynatrace.diagnostics.plugin.actionhelper;

import com.dynatrace.diagnostics.pdk.AgentGroupSource;
import com.dynatrace.diagnostics.pdk.AgentSource;
import com.dynatrace.diagnostics.pdk.CollectorSource;
import com.dynatrace.diagnostics.pdk.Incident;
import com.dynatrace.diagnostics.pdk.Measure;
import com.dynatrace.diagnostics.pdk.MonitorSource;
import com.dynatrace.diagnostics.pdk.ServerSource;
import com.dynatrace.diagnostics.pdk.Source;
import com.dynatrace.diagnostics.pdk.SourceType;
import com.dynatrace.diagnostics.pdk.Violation;
import com.dynatrace.diagnostics.plugin.extendedexecutor.GenericExecutor;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import org.apache.commons.lang3.StringUtils;

public class ActionHelper implements ActionConstants {

	/**
	 * Every variable is first set to "-", so a name that gets no address (no source of this type,
	 * no usable host, or more variables than hosts) still substitutes as "-". Addresses are
	 * assigned by position: with variables {A, B, C} and two resolved hosts, A and B get the
	 * addresses and C stays "-". Hosts beyond the number of variables appear only in the joined
	 * all-hosts string.
	 */
	public static void setIpAddressSourceTypeVariables(SourceType type, String[] variables, Map<String, String> substituterMap, ActionData record) {
		if (GenericExecutor.log.isLoggable(Level.FINER)) {
			GenericExecutor.log.finer("Entering setIpAddressSourceTypeVariables method");
		}
		for (int i = 0; i < variables.length; i++) {
			substituterMap.put(variables[i], "-"); //$NON-NLS-1$
		}
		
		SourceReferences sr;
		if ((sr = record.getSources().get(type)) != null) {
			List<String> list = translateHostNameToIpAddress(sr.getSourceHosts(), record);
			// An empty result (no host names, or only blank ones) leaves every variable at "-".
			if (list == null || list.isEmpty()) {
				return;
			}
			List<String> targetList;
			// Precondition: the SourceReferences address list must still be empty. Calling this
			// twice for the same record and source type ends in the RuntimeException below rather
			// than appending a second copy.
			if ((targetList = sr.getSourceHostsIpAddresses()).isEmpty()) {
				for (String ipAddress : list) {
					targetList.add(ipAddress);
				}
				sr.setAllHostsIpAddresses(StringUtils.join(list.toArray(), ", ")); //$NON-NLS-1$
				for (int i = 0; i < variables.length && i < list.size(); i++) {
					substituterMap.put(variables[i], list.get(i));
				}
			} else {
				throw new RuntimeException("setIpAddressSourceTypeVariables method: sourceHostsIpAddress array list of the SourceReference class must \be empty but it is not. Internal error"); //$NON-NLS-1$
			}
		}
	}

	/**
	 * Returns a new list and never null. Blank or whitespace-only names are skipped, so the result
	 * can be shorter than srcList and its indices need not match the input. A name that cannot be
	 * resolved still adds one entry: its mapping in the record's host-name properties, else "-". A
	 * null element in srcList fails on trim().
	 */
	public static List<String> translateHostNameToIpAddress(List<String> srcList, ActionData record) {
		List<String> list = new ArrayList<String>();
		if (GenericExecutor.log.isLoggable(Level.FINER)) {
			GenericExecutor.log.finer("Entering translateHostNameToIpAddress method");
		}
		for (String dnsName : srcList) {
			String name;
			if ((name = dnsName.trim()) != null && !name.isEmpty()) {
				try {
					// InetAddress.getByName may do a blocking DNS lookup for each name. A literal
					// IP address is returned without a lookup.
					InetAddress ipAddress = InetAddress.getByName(name);
					list.add(ipAddress.getHostAddress());
					if (GenericExecutor.log.isLoggable(Level.FINER)) {
						GenericExecutor.log.finer("translateHostNameToIpAddress method: DNS name is '" //$NON-NLS-1$
								+ name + "', IP address is '" //$NON-NLS-1$
								+ ipAddress.getHostAddress() + "'"); //$NON-NLS-1$
					}
				} catch (UnknownHostException e) {
					String strIpAddress;
					// The fallback property is looked up by the trimmed name, so keys in that
					// mapping must match without surrounding whitespace.
					list.add(strIpAddress = record.getHostNameToIpAddress().getProperty(name, "-")); //$NON-NLS-1$
					if (GenericExecutor.log.isLoggable(Level.FINER)) {
						GenericExecutor.log.finer("translateHostNameToIpAddress method: UnknownHostException exception for the DNS name '" //$NON-NLS-1$
								+ name + "', message is '" + e.getMessage() + "'"); //$NON-NLS-1$ //$NON-NLS-2$
					GenericExecutor.log.finer("translateHostNameToIpAddress method: DNS name is '" //$NON-NLS-1$
								+ name + "', IP address is '" + strIpAddress + "'"); //$NON-NLS-1$ //$NON-NLS-2$
					}
				}
			}
		}
		return list;
	}

	/**
	 * Logs at FINER with no isLoggable guard, so the message strings are built even when FINER is
	 * off. Entries are numbered from 1 in the map's iteration order.
	 */
	public static void logSubstituterMap(String caller, Map<String, String> substituterMap) {
		GenericExecutor.log.finer("Entering logSubstituterMap method"); //$NON-NLS-1$
		GenericExecutor.log.finer(caller + ": populated substituterMap hash map"); //$NON-NLS-1$
		int i = 0;
		for (Map.Entry<String, String> entry : substituterMap.entrySet()) {
			GenericExecutor.log.finer(caller + ": substituterMap: entry " //$NON-NLS-1$
					+ ++i + ": key '" + entry.getKey() + "' value '" //$NON-NLS-1$ //$NON-NLS-2$
					+ entry.getValue() + "'"); //$NON-NLS-1$
		}
	}

	/**
	 * Accepts a null collection and logs that instead of failing. Null elements produce no output
	 * but still use up an entry number.
	 */
	public static void logIncidents(Level level, String caller, Collection<Incident> incidents) {
		GenericExecutor.log.log(level, "Entering logIncidents method"); //$NON-NLS-1$
		GenericExecutor.log.log(level, caller + ": populated incidents collection: " //$NON-NLS-1$
				+ ((incidents != null) ? "size of the Incidents Collection is " //$NON-NLS-1$
				+ incidents.size() : " Collection of incidents is null")); //$NON-NLS-1$
		if (incidents != null) {
			int i = 0;
			for (Incident incident : incidents) {
				// The counter advances before the null check, so each "Entry n" is the element's
				// 1-based position in the collection, nulls included.
				i++;
				if (incident != null) {
					GenericExecutor.log.log(level, caller + ": Incidents Collection: Entry " //$NON-NLS-1$
							+ i + ": # of incident's violations: " //$NON-NLS-1$
							+ ((incident.getViolations() != null) ? incident.getViolations().size()
									: "'violations collection is null'")); //$NON-NLS-1$
					GenericExecutor.log.log(level, caller + ": Incidents Collection: Entry " //$NON-NLS-1$
							+ i + ": ServerName: '" //$NON-NLS-1$
							+ ((incident.getServerName() != null) ? incident.getServerName() : "-") //$NON-NLS-1$
							+ "'"); //$NON-NLS-1$
					GenericExecutor.log.log(level, caller + ": Incidents Collection: Entry " //$NON-NLS-1$
							+ i + ": Message: '" //$NON-NLS-1$
							+ ((incident.getMessage() != null) ? incident.getMessage() : "-") //$NON-NLS-1$
							+ "'"); //$NON-NLS-1$
					GenericExecutor.log.log(level, caller + ": Incidents Collection: Entry " //$NON-NLS-1$
							+ i + ": Incident Rule: '" //$NON-NLS-1$
							+ ((incident.getIncidentRule() != null) ? incident.getIncidentRule().getName()
									: "-") //$NON-NLS-1$
							+ "'"); //$NON-NLS-1$
					GenericExecutor.log.log(level, caller + ": Incidents Collection: Entry " //$NON-NLS-1$
							+ i + ": # of Violations: '" //$NON-NLS-1$
							+ ((incident.getViolations() != null) ? incident.getViolations().size() : "-") //$NON-NLS-1$
							+ "'"); //$NON-NLS-1$
					GenericExecutor.log.log(level, caller + ": Incidents Collection: Entry " //$NON-NLS-1$
							+ i + ": Recorded Session Id: '" //$NON-NLS-1$
							+ ((incident.getRecordedSessionId() != null) ? incident.getRecordedSessionId()
									: "-") //$NON-NLS-1$
							+ "'"); //$NON-NLS-1$
					GenericExecutor.log.log(level, caller + ": Incidents Collection: Entry " //$NON-NLS-1$
							+ i + ": Recorded Session Name: '" //$NON-NLS-1$
							+ ((incident.getRecordedSessionName() != null) ? incident.getRecordedSessionName()
									: "-") //$NON-NLS-1$
							+ "'"); //$NON-NLS-1$
					GenericExecutor.log.log(level, caller + ": Incidents Collection: Entry " //$NON-NLS-1$
							+ i + ": Start Time: '" //$NON-NLS-1$
							+ ((incident.getStartTime() != null) ? incident.getStartTime() : "-") //$NON-NLS-1$
							+ "'"); //$NON-NLS-1$
					GenericExecutor.log.log(level, caller + ": Incidents Collection: Entry " //$NON-NLS-1$
							+ i + ": End Time: '" //$NON-NLS-1$
							+ ((incident.getEndTime() != null) ? incident.getEndTime() : "-") //$NON-NLS-1$
							+ "'"); //$NON-NLS-1$
					GenericExecutor.log.log(level, caller + ": Incidents Collection: Entry " //$NON-NLS-1$
							+ i + ": Duration: '" //$NON-NLS-1$
							+ ((incident.getDuration() != null) ? incident.getDuration().getDurationInMs()
									+ "' ms" : "-'") //$NON-NLS-1$ //$NON-NLS-2$
					);
					GenericExecutor.log.log(level, caller + ": Incidents Collection: Entry " //$NON-NLS-1$
							+ i + ": is Open: '" + incident.isOpen() + "'"); //$NON-NLS-1$ //$NON-NLS-2$
					GenericExecutor.log.log(level, caller + ": Incidents Collection: Entry " //$NON-NLS-1$
							+ i + ": is Closed: '" + incident.isClosed() + "'"); //$NON-NLS-1$ //$NON-NLS-2$
					GenericExecutor.log.log(level, caller + ": Incidents Collection: Entry " //$NON-NLS-1$
							+ i + ": Severity: '" //$NON-NLS-1$
							+ ((incident.getSeverity() != null) ? Integer.valueOf(incident.getSeverity().getCode()) : "-") //$NON-NLS-1$
							+ "'"); //$NON-NLS-1$
					GenericExecutor.log.log(level, caller + ": Incidents Collection: Entry " //$NON-NLS-1$
							+ i + ": # of Pure Paths: '" //$NON-NLS-1$
							+ ((incident.getPurePaths() != null) ? incident.getPurePaths().size() : "-") //$NON-NLS-1$
							+ "'"); //$NON-NLS-1$
					GenericExecutor.log.log(level, caller + ": Incidents Collection: Entry " //$NON-NLS-1$
							+ i + ": Key: '" //$NON-NLS-1$
							+ ((incident.getKey() != null) ? incident.getKey().getUUID() : "-") //$NON-NLS-1$
							+ "'"); //$NON-NLS-1$
					GenericExecutor.log.log(level, caller + ": Incidents Collection: Entry " //$NON-NLS-1$
							+ i + ": State: '" + incident.getState()); //$NON-NLS-1$
				}
			}
		}
	}

	/**
	 * Entry numbers are 1-based positions: i for the incident, j for the violation within it. A
	 * null violation is logged as such and counted. A violation without a measure logs only the
	 * caller, with no entry numbers.
	 */
	public static void logViolations(Level level, String caller, Collection<Incident> incidents) {
		GenericExecutor.log.log(level, "Entering logViolations method"); //$NON-NLS-1$
		
		if (incidents != null) {
			int i = 0;
			for (Incident incident : incidents) {
				i++;
				Collection<Violation> violations;
				GenericExecutor.log.log(level, caller + ": Incidents Collection: Entry " //$NON-NLS-1$
						+ i + ": # of incident's violations: " //$NON-NLS-1$
						+ (((violations = incident.getViolations()) != null) ? violations.size()
								: "'violations collection is null'")); //$NON-NLS-1$
				if (violations != null) {
					int j = 0;
					for (Violation violation : violations) {
						j++;
						if (violation == null) {
							GenericExecutor.log.log(level, caller + ": Incidents Collection: Entry " //$NON-NLS-1$
									+ i + ": Violations Collection Entry " //$NON-NLS-1$
									+ j + " is null"); //$NON-NLS-1$
						} else {
							Measure measure;
							if ((measure = violation.getViolatedMeasure()) != null) {
								String prefix = caller + ": Incidents Collection: Entry " //$NON-NLS-1$
										+ i + ": Violations Collection Entry " //$NON-NLS-1$
										+ j + ": Violated Measure"; //$NON-NLS-1$
								logMeasure(level, prefix, measure);
							} else {
								GenericExecutor.log.log(level, caller + ": measure is null"); //$NON-NLS-1$
							}
							String s, s1;
							// s is the raw double taken from the threshold's value, and s1 is that
							// value's toString(). They are logged together so both forms can be
							// compared. Either is "-" when the threshold or its value is missing.
							s = ((violation.getViolatedThreshold() != null) ? (((violation
									.getViolatedThreshold().getValue() != null) ? Double.toString(violation
									.getViolatedThreshold().getValue().getValue()) : "-")) : "-"); //$NON-NLS-1$ //$NON-NLS-2$
							s1 = ((violation.getViolatedThreshold() != null) ? (((violation
									.getViolatedThreshold().getValue() != null) ? violation.getViolatedThreshold()
									.getValue().toString() : "-")) : "-"); //$NON-NLS-1$ //$NON-NLS-2$
							GenericExecutor.log.log(level, caller + ": Incidents Collection: Entry " //$NON-NLS-1$
									+ i + ": Violations Collection Entry " //$NON-NLS-1$
									+ j + ": Violation Threshold Value Original " //$NON-NLS-1$
									+ s + ": toString : " + s1); //$NON-NLS-1$
							Collection<Violation.TriggerValue> triggerValues;
							GenericExecutor.log.log(level, caller + ": Incidents Collection: Entry " //$NON-NLS-1$
									+ i + ": Violations Collection Entry " //$NON-NLS-1$
									+ j + ": Violation Trigger Values Collection size " //$NON-NLS-1$
									+ (((triggerValues = violation.getTriggerValues()) != null) ? triggerValues.size()
											: "-")); //$NON-NLS-1$
							if (triggerValues != null) {
								String prefix = caller + ": Incidents Collection: Entry " //$NON-NLS-1$
										+ i + ": Violations Collection Entry " //$NON-NLS-1$
										+ j + ": Violated Trigger Value"; //$NON-NLS-1$
								logTriggerValues(level, prefix, triggerValues);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Null-safe for the measure and for each field. A missing field prints as "-", and a missing
	 * threshold or threshold value prints as "-" instead of a number.
	 */
	public static void logMeasure(Level level, String caller, Measure measure) {
		GenericExecutor.log.log(level, "Entering logMeasure method"); //$NON-NLS-1$
		if (measure == null) {
			GenericExecutor.log.log(level, caller + ": measure is null"); //$NON-NLS-1$
			return;
		}
		GenericExecutor.log.log(level, caller + " Name: '" //$NON-NLS-1$
				+ ((measure.getName() != null) ? measure.getName() : "-") + "'"); //$NON-NLS-1$ //$NON-NLS-2$
		GenericExecutor.log.log(level, caller + " Description: '" //$NON-NLS-1$
				+ ((measure.getDescription() != null) ? measure.getDescription() : "-") + "'"); //$NON-NLS-1$ //$NON-NLS-2$
		GenericExecutor.log.log(level, caller + " Configuration Summary: '" //$NON-NLS-1$
				+ ((measure.getConfigurationSummary() != null) ? measure.getConfigurationSummary() : "-") + "'"); //$NON-NLS-1$ //$NON-NLS-2$
		GenericExecutor.log.log(level, caller + " Unit: '" //$NON-NLS-1$
				+ ((measure.getUnit() != null) ? measure.getUnit() : "-") + "'"); //$NON-NLS-1$ //$NON-NLS-2$
		GenericExecutor.log.log(level, caller + " Metric: '" //$NON-NLS-1$
				+ ((measure.getMetric() != null) ? measure.getMetric().getName() : "-") + "'"); //$NON-NLS-1$ //$NON-NLS-2$
		Source source;
		// Assumes a non-null source always has a non-null source type. A null type fails here.
		GenericExecutor.log.log(level, caller + " Source Type: '" //$NON-NLS-1$
				+ (((source = measure.getSource()) != null) ? source.getSourceType().name() : "-") + "'"); //$NON-NLS-1$ //$NON-NLS-2$
		if (source != null) {
			getSourceHostNames(level, caller, source);
		}
		GenericExecutor.log.log(level, caller + " Upper Severe Value: '" //$NON-NLS-1$
				+ ((measure.getUpperSevere() != null) ? ((measure.getUpperSevere().getValue() != null) ? measure
						.getUpperSevere().getValue().getValue() : "-") : "-") + "'"); //$NON-NLS-1$ //$NON-NLS-2$
		GenericExecutor.log.log(level, caller + " Upper Warning Value: '" //$NON-NLS-1$
				+ ((measure.getUpperWarning() != null) ? ((measure.getUpperWarning().getValue() != null) ? measure
						.getUpperWarning().getValue().getValue() : "-") : "-") + "'"); //$NON-NLS-1$ //$NON-NLS-2$
		GenericExecutor.log.log(level, caller + " Lower Severe Value: '" //$NON-NLS-1$
				+ ((measure.getLowerSevere() != null) ? ((measure.getLowerSevere().getValue() != null) ? measure
						.getLowerSevere().getValue().getValue() : "-") : "-") + "'"); //$NON-NLS-1$ //$NON-NLS-2$
		GenericExecutor.log.log(level, caller + " Upper Warning Value: '" //$NON-NLS-1$
				+ ((measure.getLowerWarning() != null) ? ((measure.getLowerWarning().getValue() != null) ? measure
						.getLowerWarning().getValue().getValue() : "-") : "-") + "'"); //$NON-NLS-1$ //$NON-NLS-2$
		GenericExecutor.log.log(level, caller + " Splittings: '" //$NON-NLS-1$
				+ ((measure.getSplittings() != null) ? Arrays.toString(measure.getSplittings().toArray()) : "-") //$NON-NLS-1$
				+ "'"); //$NON-NLS-1$
		GenericExecutor.log.log(level, caller + " Application: '" //$NON-NLS-1$
				+ ((measure.getApplication() != null) ? measure.getApplication() : "-") + "'"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Each entry's log prefix is the caller followed by " Collection Entry n:", with n starting at
	 * 1. A null or empty collection logs only the entry message.
	 */
	public static void logTriggerValues(Level level, String caller, Collection<Violation.TriggerValue> triggerValues) {
		GenericExecutor.log.log(level, "Entering logTriggerValues method"); //$NON-NLS-1$
		if (triggerValues != null && !triggerValues.isEmpty()) {
			int i = 0;
			for (Violation.TriggerValue triggerValue : triggerValues) {
				i++;
				String newCaller = caller + " Collection Entry " + i + ":"; //$NON-NLS-1$ //$NON-NLS-2$
				Source source;
				GenericExecutor.log.log(level, newCaller + " Source Type: '" //$NON-NLS-1$
						+ (((source = triggerValue.getSource()) != null) ? source.getSourceType().name() : "-") //$NON-NLS-1$
						+ "'"); //$NON-NLS-1$
				if (source != null) {
					getSourceHostNames(level, newCaller, source);
				}
				String s, s1;
				// Same pair as in logViolations: s is the raw double and s1 is the value's
				// toString(), both "-" when the value is null.
				s = ((triggerValue.getValue() != null) ? Double.toString(triggerValue.getValue().getValue()) : "-");//$NON-NLS-1$
				s1 = ((triggerValue.getValue() != null) ? triggerValue.getValue().toString() : "-");//$NON-NLS-1$
				GenericExecutor.log.log(level, newCaller + " Value: '" + s //$NON-NLS-1$
						+ "': toString: '" + s1 + "'"); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
	}

	/**
	 * Only logs; it returns nothing. The cast in each case relies on the source object being the
	 * subclass that matches its source type. Source types not listed produce no output.
	 */
	public static void getSourceHostNames(Level level, String caller, Source source) {
		// Only the entry message is guarded. The lines logged below build their strings whether or
		// not the level is enabled.
		if (GenericExecutor.log.isLoggable(level)) {
			GenericExecutor.log.log(level, "Entering getSourceHostNames method"); //$NON-NLS-1$
		}
		if (source == null) {
			return;
		}
		// The same builder is appended to for every line. The second line of the Collector and
		// Agent cases therefore repeats the first line's text, for example "X Agent Name: 'a'
		// Agent Host: 'h'".
		StringBuilder sb = new StringBuilder(caller);
		switch (source.getSourceType()) {
		case Server:
			ServerSource server;
			GenericExecutor.log.log(level, sb.append(" Server Name: '" //$NON-NLS-1$
					+ ((((server = (ServerSource) source).getName() != null)
							&& (server.getName() != null) && !server.getName().isEmpty()) ? server.getName() : "-") //$NON-NLS-1$
					+ "'").toString()); //$NON-NLS-1$
			break;
		case Collector:
			CollectorSource collector;
			GenericExecutor.log.log(level, sb.append(" Collector Name: '" //$NON-NLS-1$
					+ ((((collector = (CollectorSource) source).getName() != null)
							&& !collector.getName().isEmpty()) ? collector.getName() : "-") //$NON-NLS-1$
					+ "'").toString()); //$NON-NLS-1$
			GenericExecutor.log.log(level, sb.append(" Collector Host: '" //$NON-NLS-1$
					+ ((((collector = (CollectorSource) source).getHost() != null)
							&& !collector.getHost().isEmpty()) ? collector.getHost() : "-") //$NON-NLS-1$
					+ "'").toString()); //$NON-NLS-1$						
			break;
		case AgentGroup:
			AgentGroupSource agentGroup;
			GenericExecutor.log.log(level, sb.append(" Agent Group Names: '" //$NON-NLS-1$
					+ ((((agentGroup = (AgentGroupSource) source).getAgentGroupNames() != null)
							&& !agentGroup.getAgentGroupNames().isEmpty()) ? Arrays.toString(agentGroup
							.getAgentGroupNames().toArray()) : "-") + "'").toString()); //$NON-NLS-1$ //$NON-NLS-2$
			break;
		case Agent:
			AgentSource agent;
			GenericExecutor.log.log(level, sb.append(" Agent Name: '" //$NON-NLS-1$
					+ ((((agent = (AgentSource) source).getName() != null) && !agent.getName().isEmpty()) ? agent
							.getName() : "-") //$NON-NLS-1$
					+ "'").toString()); //$NON-NLS-1$
			GenericExecutor.log.log(level, sb.append(" Agent Host: '" //$NON-NLS-1$
					+ ((((agent = (AgentSource) source).getHost() != null) && !agent.getHost().isEmpty()) ? agent
							.getHost() : "-") //$NON-NLS-1$
					+ "'").toString()); //$NON-NLS-1$						
			break;
		case Monitor:
			MonitorSource monitor;
			GenericExecutor.log.log(level, sb.append(" Monitor Name: '" //$NON-NLS-1$
					+ ((((monitor = (MonitorSource) source).getName() != null) && !monitor.getName().isEmpty()) ? monitor
							.getName() : "-") //$NON-NLS-1$
					+ "'").toString()); //$NON-NLS-1$
			break;
		default:
			break;
		}
	}
}
