/*
 * Collects the agents, agent groups, monitors, collectors and servers behind a set of incidents.
 * It turns them, with incident, violation and threshold fields, into a text substitution map and a
 * JSON model for notification actions. Sources come from three places: the incident message when
 * an incident has no violations, the source or monitor measure name of each violated measure, and
 * the source of each trigger value. Each found source ends in one of the two addSource overloads,
 * which grow a SourceReferences entry per SourceType in a map the caller owns.
 * populateSourceOfIncidents fills that map inside a new ActionData, and populateSubstituterMap
 * then reads it, resolves its hosts to IP addresses and writes them back, so the calls go in that
 * order and the second must not be repeated on one ActionData, because filled IP lists make it
 * throw.
 */
package com.dynatrace.diagnostics.plugin.actionhelper;

import com.dynatrace.diagnostics.pdk.ActionEnvironment;
import com.dynatrace.diagnostics.pdk.AgentGroupSource;
import com.dynatrace.diagnostics.pdk.AgentSource;
import com.dynatrace.diagnostics.pdk.CollectorSource;
import com.dynatrace.diagnostics.pdk.Incident;
import com.dynatrace.diagnostics.pdk.IncidentRule;
import com.dynatrace.diagnostics.pdk.Key;
import com.dynatrace.diagnostics.pdk.Measure;
import com.dynatrace.diagnostics.pdk.Metric;
import com.dynatrace.diagnostics.pdk.MonitorSource;
import com.dynatrace.diagnostics.pdk.PurePath;
import com.dynatrace.diagnostics.pdk.Sensitivity;
import com.dynatrace.diagnostics.pdk.ServerSource;
import com.dynatrace.diagnostics.pdk.Source;
import com.dynatrace.diagnostics.pdk.SourceType;
import com.dynatrace.diagnostics.pdk.Threshold;
import com.dynatrace.diagnostics.pdk.Timestamp;
import com.dynatrace.diagnostics.pdk.Violation;
import com.dynatrace.diagnostics.plugin.extendedexecutor.GenericExecutor;
import com.dynatrace.diagnostics.sdk.resources.DurationFormat;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;
import java.util.logging.Level;

import org.apache.commons.lang3.StringUtils;

/**
 * This class contains logic that is shared between action classes.<br><br>
 *
 * It contains helper methods to perform certain tasks like query
 * the data objects for certain data fields, populate collections,
 * combining the passed in messages with data fields, etc<br><br>
 *
 * Static helpers that collect the agents, servers, monitors, collectors and agent groups named by
 * incidents. The results go into a map keyed by SourceType.
 * Static helpers that collect, per SourceType, the distinct source names and hosts into a map the
 * caller owns. Entries are changed in place. Each entry keeps both a list and a ", "-joined string
 * of the same values.
 * Static helper that turns an action environment's incidents into a name-to-text map for
 * substituting into action templates.
 * Builds the JSON model used by notification actions from the incidents, violations and sources in
 * an action environment. Text fields that are null or empty become "-" rather than being left out.
 */
public class ActionHelper implements ActionConstants {

	/**
	 * This method extracts source references from all incidents.
	 */
	public static ActionData populateSourceOfIncidents(final ActionEnvironment env) {

		// Returns a new ActionData whose sources map is created here and stays non-null even when
		// there are no incidents, so later readers such as setSourceTypeVariables can use it
		// without a null check. Each non-null incident is read either from its message, when it
		// has no violations, or from its violations, never from both.
		if (GenericExecutor.log.isLoggable(Level.FINER))
			GenericExecutor.log.finer("Entering populateSourceOfIncidents method");

		/* Create the ActionData object which is going to be returned. */
		final ActionData actionData = new ActionData();
		
		/* Create the IncidentsServers map. */
		actionData.setSources(new HashMap<SourceType, SourceReferences>());

		final Collection<Incident> incidents;
		
		// A null or empty incident collection skips all the work below; the returned ActionData
		// then carries an empty sources map.
		if ((incidents = env.getIncidents()) != null && !incidents.isEmpty()) {

			/* Loop through all incidents and get each incident type. */
			for (Incident incident : incidents) {

				// Null incidents in the collection are skipped without any log entry, and the
				// remaining incidents are still processed.
				if (incident != null) {

					final Collection<Violation> vioList = incident.getViolations();
					String message;
										
					// The message is the only source of information for an incident without
					// violations. '@' is tested before the single quote, so a message containing
					// both is handed to parseMessageAT alone and the quote parser never sees it.
					if (vioList == null || (vioList != null && vioList.isEmpty())) {
					
						if ((message = incident.getMessage()) != null && !message.isEmpty()) {
					
							/* we are interested only in certain messages */
							if (message.indexOf("@") != -1) { // message containing '@' symbol
								
								// Example: the message "Agent 'app@host1:9998' disconnected"
								// contains '@', so parseMessageAT records the agent name "app"
								// with host "host1" under SourceType.Agent, and addSource also
								// records "host1" under SourceType.Server.
								try {
									parseMessageAT(message, actionData);
								} catch (final RuntimeException e) {
									GenericExecutor.log.severe("populateSourceOfIncidents method: " + e.getMessage());
									// The exception is logged with this method's prefix and
									// rethrown unchanged, so one failing incident aborts the whole
									// call and no partly filled ActionData is returned to the
									// caller.
									throw e;
								}
								
							} else if (message.indexOf("'") != -1) { // message containing single quotes
							
								// Example: "Server 'web01 web02:8080' unreachable" splits at its
								// quotes into three parts, so the middle part yields the server
								// hosts "web01" and "web02", the port being dropped from the
								// second.
								try {
									parseMessageSingleQuote(message, actionData);
								} catch (final RuntimeException e) {
									GenericExecutor.log.severe("populateSourceOfIncidents method: " + e.getMessage());
									throw e;
								}
							}
						}
					}
					
					// Violations are read only for incidents that have them; each violation
					// contributes the source of its violated measure and, in a separate step, the
					// sources of all its trigger values.
					if (vioList != null && !vioList.isEmpty()) {
					
						/* loop through the violations of an incident to extract host names */
						for (Violation vio : vioList) {

							final Measure vioMeasure;
						
							// A null violation skips everything for that entry; a violation whose
							// measure is null skips only the measure part and still reaches the
							// trigger values further down.
							if (vio != null && (vioMeasure = vio.getViolatedMeasure()) != null) {

								Source vSource;
							
								// Sources other than monitors are recorded directly from the
								// source object; a monitor source is left to the next block, where
								// its host is recovered from the measure name instead.
								if ((vSource = vioMeasure.getSource())
										!= null && (!vSource.getSourceType().equals(SourceType.Monitor))) {
								
									try {
										// For an agent or collector this adds its name, host and
										// name@host pair under its own type and mirrors the host
										// under Server; servers and agent groups follow the rules
										// in updateSourceReferences.
										updateSourceReferences(vSource, actionData);
									} catch (final RuntimeException e) {
										GenericExecutor.log.severe("populateSourceOfIncidents method: " + e.getMessage());
										throw e;
									}
								}
								
								String violatedMeasure;
								Metric vioMeasureMetric;
								String vioMeasureMetricName;
								
								// The monitor branch needs a non-empty measure name and a metric
								// whose name is non-empty, because the host is read from the text
								// the measure name carries after the metric name.
								if ((vSource = vioMeasure.getSource()) != null
										&& vSource.getSourceType().equals(SourceType.Monitor)
										&& (violatedMeasure = vioMeasure.getName()) != null && !violatedMeasure.isEmpty()
										&& (vioMeasureMetric = vioMeasure.getMetric()) != null
										&& !(vioMeasureMetricName = vioMeasureMetric.getName()).isEmpty()) {
												
									final MonitorSource vioMonitor = (MonitorSource)vSource;
									
									// When the measure name equals the metric name there is no
									// suffix to read, so nothing is recorded for this monitor
									// measure and only its trigger values remain.
									if (!violatedMeasure.equals(vioMeasureMetricName)) {
																
										String hostName;
										
										if (GenericExecutor.log.isLoggable(Level.FINER)) 
											GenericExecutor.log.finer("populateSourceOfIncidents method: violatedMeasure '"
													+ violatedMeasure + "'; metricName '" + vioMeasureMetricName + "'");
										
										// Only a measure name that starts with the metric name and
										// is longer than it has a suffix; the trimmed remainder
										// becomes the candidate location string.
										if (violatedMeasure.length() > vioMeasureMetricName.length()
												&& violatedMeasure.startsWith(vioMeasureMetricName)) {
											
											hostName = violatedMeasure.substring(vioMeasureMetricName.length())
																.trim();

											// The suffix must be longer than two characters and
											// contain '@', '(' and ')'; any other suffix adds no
											// source for this monitor measure.
											if (hostName.length() > 2
												&& hostName.indexOf((int)'@') != -1
												&& hostName.indexOf((int)'(') != -1
													&& hostName.indexOf((int)')') != -1) {

												// The first two characters and the last one are cut
												// off. Example: metric "Host CPU" and measure "Host
												// CPU (n@web01:8080)" give the suffix
												// "(n@web01:8080)", which becomes "@web01:8080"
												// here, then "web01:8080" after the '@' step and
												// "web01" after the port step.
												hostName = (new StringBuilder
														(hostName.substring(2, hostName.length()-1))).toString();
											
												// Derive host name from the hostName string
												int iIndex = hostName.indexOf((int)'@');
												// When an '@' remains, everything up to and
												// including the first one is dropped, so only the
												// host part is kept.
												if (iIndex != -1 && hostName.length() > 1) {
													hostName = hostName.substring(iIndex + 1);
												}

												if (hostName.indexOf((int)':') != -1) {
												
													if (GenericExecutor.log.isLoggable(Level.FINER))
														GenericExecutor.log.finer("populateSourceOfIncidents method: location before eliminating port is '"
																+ hostName + "'");
												
													// Only the text before the first ':' is kept, which
													// removes a port: "web01:8080" becomes "web01", and
													// a name without a colon never enters this block.
													hostName = hostName.split(":")[0].trim();
												
													if (GenericExecutor.log.isLoggable(Level.FINER))
														GenericExecutor.log.finer("populateSourceOfIncidents method: location after eliminating port is '"
																+ hostName + "'");
												}
												
												/* The host name should be valid. */
												SourceReferences iServers = null;
												
												// An empty result adds nothing. Example: the suffix
												// "(n@)" is cut to "@", and dropping up to the '@'
												// leaves an empty string.
												if (!hostName.isEmpty()) {
							
													final Map<SourceType, SourceReferences> iServersMap;
													
													/* The 'hostName' should be added to the 'iServers'. */
													if ((iServersMap = actionData.getSources()) != null //IncidentsServers
															&& (iServers = iServersMap.get(vSource.getSourceType())) != null) {
														/* Source Type already exists in IncidentsServers map. */
														final List<String> sHosts = iServers.getSourceHosts();
													
														if (!sHosts.contains(hostName)) {
															sHosts.add(hostName);
															
															try {
																addSource(vSource.getSourceType(),
																		iServersMap, vioMonitor.getName(), hostName);
															} catch (final RuntimeException e) {
																GenericExecutor.log.severe("populateSourceOfIncidents method: " + e.getMessage());
																throw e;
															}
														}
													} else {
														/* Source Type does not exist in IncidentsServers map. */
														if (iServersMap == null || iServers != null) {
															GenericExecutor.log.severe("populateSourceOfIncidents method: IncidentsServers map should not be null");
															throw new RuntimeException("IncidentsServers map should not be null");
														}
														// A new Monitor entry is created holding the host
														// and stored in the map; addSource then takes its
														// existing-entry path and adds the monitor name, the
														// name@host pair, the joined host string and the
														// Server mirror.
														iServers = new SourceReferences();
													
														if (hostName != null && !hostName.isEmpty())
															iServers.getSourceHosts().add(hostName);
														/* Add the new entry in the IncidentsServers map 
														 * with its source type and the iServers object. */
														iServersMap.put(vSource.getSourceType(), iServers);

														try {
															addSource(vSource.getSourceType(),
																	iServersMap, vioMonitor.getName(), hostName);
														} catch (final RuntimeException e) {
															GenericExecutor.log.severe("populateSourceOfIncidents method: " + e.getMessage());
															throw e;
														}
													}
												}
											}
										}
									} 
								}
							}

							// Trigger values are read for every non-null violation, including
							// monitor ones; a monitor trigger source records only the monitor
							// name, because updateSourceReferences passes an empty host for
							// monitors.
							final Collection<Violation.TriggerValue> trValues;
							
							if (vio != null && (trValues = vio.getTriggerValues())
									!= null && !trValues.isEmpty()) {
							
								/* Get the triggerValue for the violation. */
								for (Violation.TriggerValue trValue : trValues) {
								
									final Source triggerSrc;
									
									if ((triggerSrc = trValue.getSource())
											!= null) {
									
										if (GenericExecutor.log.isLoggable(Level.FINER))
											GenericExecutor.log.finer("populateSourceOfIncidents method: triggerValue source '"
													+ trValue.getSource() + "'; triggerValue source type '" + trValue.getSource().getSourceType().name()
													+ "'; value is '" + trValue.getValue().getValue() + "'");
										
										try {
											// Each trigger value source is added through the same
											// dispatch as a measure source, so duplicates across
											// violations are merged by addSource rather than
											// listed twice.
											updateSourceReferences(triggerSrc, actionData);
										} catch (final RuntimeException e) {
											GenericExecutor.log.severe("populateSourceOfIncidents method: " + e.getMessage());
											throw e;
										}
									}
								}
							}
						}
					}
				}
			}
		}
		
		// The full dump of the collected map is built only when FINER is enabled, which saves the
		// string building for every entry otherwise.
		if (GenericExecutor.log.isLoggable(Level.FINER))
			logSourceOfIncidents("populateSourceOfIncidents method: ", actionData.getSources());
		
		return actionData;
	}

	/**
	 * Splits the message into words at commas, parentheses, braces and single and double quotes,
	 * and records every word containing '@' as an agent: the part before the '@' is the name, the
	 * part after it the host. Example: "Connection to 'app@host1:9998' lost" gives the word
	 * "app@host1:9998", recorded as agent "app" on host "host1".
	 */
	public static void parseMessageAT(final String message, final ActionData actionData) {

		if (GenericExecutor.log.isLoggable(Level.FINER)) {
			GenericExecutor.log.finer("Entering parseMessageAT method");
			GenericExecutor.log.finer("parseMessageAT method: message is '" + message + "'");
		}

		String agentName = null;
		String agentHost = null;

		final Scanner oScanner = new Scanner(message);

		// Each character of the class is a delimiter on its own; whitespace is not, so text
		// between two delimiters forms one word that may contain spaces and is trimmed at both
		// ends.
		oScanner.useDelimiter("[,\\(\\)\\{\\}\\'\\\"]");

		/* create a scanner consisting of tokens from the message */
		while (oScanner.hasNext()) {

			final String word = oScanner.next().trim();

			if (GenericExecutor.log.isLoggable(Level.FINER))
				GenericExecutor.log.finer("parseMessageAT method: Word is '" + word + "'");

			/* You are looking for tokens of the form 'name'@'host' */
			if (word.indexOf((int)'@') != -1) {

				// A second scanner splits the word at '@'; only its first two pieces are read, so
				// for "a@b@c" the name is "a", the host "b", and "c" is ignored.
				final Scanner oScanner_1 = new Scanner(word);

				oScanner_1.useDelimiter("[@]");

				/* if there is something left in the scanner, it has to be
				 * the 'name'.
				 */
				if (oScanner_1.hasNext()) {

					agentName = oScanner_1.next().trim().replaceAll("[\\(\\)\\{\\}\\\"]", "");

					if (GenericExecutor.log.isLoggable(Level.FINER))
						GenericExecutor.log.finer("parseMessageAT method: name is '" + agentName + "'");
				}

				/* if there is something left in the scanner, it has to be
				 * the 'host' name.
				 */
				if (oScanner_1.hasNext()) {

					agentHost = oScanner_1.next().trim().replaceAll("[\\(\\)\\{\\}\\\"]", "");

					if (GenericExecutor.log.isLoggable(Level.FINER))
						GenericExecutor.log.finer("parseMessageAT method: host is '" + agentHost + "'");

					// A port suffix is removed: "host1:9998" becomes "host1". The colon test keeps
					// a plain host untouched.
					if (agentHost.indexOf((int)':') != -1) {
						
						if (GenericExecutor.log.isLoggable(Level.FINER))
							GenericExecutor.log.finer("parseMessageAT method: host before eliminating port is '"
									+ agentHost + "'");
						
						agentHost = agentHost.split(":")[0].trim();
						
						if (GenericExecutor.log.isLoggable(Level.FINER))
							GenericExecutor.log.finer("parseMessageAT method: host after eliminating port is '"
									+ agentHost + "'");
					}
				}
				oScanner_1.close();

				// An entry is added when either part is non-empty; an empty name is ignored inside
				// addSource while the host is still recorded under Agent and Server.
				if ( ((agentName != null && !agentName.isEmpty())
					|| (agentHost) != null && !agentHost.isEmpty())) {

					try {
						// actionData.getSources() must be non-null here, because addSource reads
						// the map with containsKey before any check.
						addSource(SourceType.Agent, actionData.getSources(), agentName, agentHost);
					} catch (final RuntimeException e) {
						// The outer scanner is closed before rethrowing, since the close at the
						// end of the method is skipped on this path.
						oScanner.close();
						GenericExecutor.log.severe("parseMessageAT method: " + e.getMessage());
						throw e;
					}
				}
			}
		}
		oScanner.close();
	}

	/**
	 * Same parsing as the ActionData overload, but writes into the map the caller passes, which
	 * lets getJsonIncidentSources collect the sources of one incident in a map of its own.
	 */
	public static void parseMessageAT(final String message,
			final Map<SourceType, SourceReferences> incidentsServers) {

		if (GenericExecutor.log.isLoggable(Level.FINER)) {
			GenericExecutor.log.finer("Entering parseMessageAT method");
			GenericExecutor.log.finer("parseMessageAT method: message is '" + message + "'");
		}

		String agentName = null;
		String agentHost = null;

		// The scanner and its delimiters follow the overload above exactly, so both produce the
		// same words and the same agent entries for one message.
		final Scanner oScanner = new Scanner(message);

		oScanner.useDelimiter("[,\\(\\)\\{\\}\\'\\\"]");

		/* create a scanner consisting of tokens from the message */
		while (oScanner.hasNext()) {

			final String word = oScanner.next().trim();

			if (GenericExecutor.log.isLoggable(Level.FINER))
				GenericExecutor.log.finer("parseMessageAT method: Word is '" + word + "'");

			/* You are looking for tokens of the form 'name'@'host' */
			if (word.indexOf((int)'@') != -1) {

				final Scanner oScanner_1 = new Scanner(word);

				oScanner_1.useDelimiter("[@]");

				/* if there is something left in the scanner, it has to be
				 * the 'name'.
				 */
				if (oScanner_1.hasNext()) {

					agentName = oScanner_1.next().trim().replaceAll("[\\(\\)\\{\\}\\\"]", "");

					if (GenericExecutor.log.isLoggable(Level.FINER))
						GenericExecutor.log.finer("parseMessageAT method: name is '" + agentName + "'");
				}

				/* if there is something left in the scanner, it has to be
				 * the 'host' name.
				 */
				if (oScanner_1.hasNext()) {

					agentHost = oScanner_1.next().trim().replaceAll("[\\(\\)\\{\\}\\\"]", "");

					if (GenericExecutor.log.isLoggable(Level.FINER))
						GenericExecutor.log.finer("parseMessageAT method: host is '" + agentHost + "'");

					if (agentHost.indexOf((int)':') != -1) {
						
						if (GenericExecutor.log.isLoggable(Level.FINER))
							GenericExecutor.log.finer("parseMessageAT method: host before eliminating port is '"
									+ agentHost + "'");
						
						agentHost = agentHost.split(":")[0].trim();
						
						if (GenericExecutor.log.isLoggable(Level.FINER))
							GenericExecutor.log.finer("parseMessageAT method: host after eliminating port is '"
									+ agentHost + "'");
					}
				}
				oScanner_1.close();

				if ( ((agentName != null && !agentName.isEmpty())
					|| (agentHost) != null && !agentHost.isEmpty())) {

					try {
						// incidentsServers must be non-null, as addSource reads it before any
						// check; the JSON callers always pass a freshly created map.
						addSource(SourceType.Agent, incidentsServers, agentName, agentHost);
					} catch (final RuntimeException e) {
						oScanner.close();
						GenericExecutor.log.severe("parseMessageAT method: " + e.getMessage());
						throw e;
					}
				}
			}
		}
		oScanner.close();
	}

	/**
	 * Treats the text between the first pair of single quotes as a whitespace-separated list of
	 * hosts and records each one under SourceType.Server with an empty name.
	 */
	public static void parseMessageSingleQuote(final String message,
			final ActionData actionData) {

		if (GenericExecutor.log.isLoggable(Level.FINER)) {
			GenericExecutor.log.finer("Entering parseMessageSingleQuote method");
			GenericExecutor.log.finer("parseMessageSingleQuote method: message is '" + message + "'");
		}

		// String.split drops trailing empty strings, so three parts means exactly two quotes with
		// non-empty text after the closing one. Example: "Servers 'web01 web02:8080' down" gives
		// three parts, while "Servers 'web01'" gives only two and records nothing.
		final String[] msgTokens = message.split("'");
		
		if (GenericExecutor.log.isLoggable(Level.FINER)) 
			GenericExecutor.log.finer("parseMessageSingleQuote method: message's tokens are '" 
				+ Arrays.toString(msgTokens) + "'");
		
		if (msgTokens.length == 3) {
				
			final String strMsgLst = msgTokens[1];
	
			// The Scanner here keeps its default whitespace delimiter, so each host is one token
			// without spaces inside.
			final Scanner oScanner = new Scanner(strMsgLst);
			
			while (oScanner.hasNext()) {
				
				String host = oScanner.next().trim().replaceAll("[\\(\\)\\{\\}\\\"]", "");
				
				if (GenericExecutor.log.isLoggable(Level.FINER)) 
					GenericExecutor.log.finer("parseMessageSingleQuote method: host is '" + host + "'");
				
				if (host.indexOf((int)':') != -1) {
					
					if (GenericExecutor.log.isLoggable(Level.FINER))
						GenericExecutor.log.finer("parseMessageSingleQuote method: host before eliminating port is '"
								+ host + "'");
					
					host = host.split(":")[0].trim();
					
					if (GenericExecutor.log.isLoggable(Level.FINER))
						GenericExecutor.log.finer("parseMessageSingleQuote method: host after eliminating port is '"
								+ host + "'");
				}
	
				// The host is never null at this point; the empty test drops a token such as
				// ":8080", which becomes empty once the port is removed.
				if (host != null && !host.isEmpty()) {
	
					try {
						// With SourceType.Server and an empty name, addSource records only the
						// host in the hosts list and allHosts string, and no Server mirroring
						// happens because the type is already Server.
						addSource(SourceType.Server, actionData.getSources(), "", host);
					} catch (final RuntimeException e) {
						oScanner.close();
						GenericExecutor.log.severe("parseMessageSingleQuote method: " + e.getMessage());
						throw e;
					}
				}
			}
			oScanner.close();
		}
	}

	/**
	 * Same quote parsing as the ActionData overload, for a map the caller owns;
	 * getJsonIncidentSources uses it to gather the servers named by one incident message.
	 */
	public static void parseMessageSingleQuote(final String message, final Map<SourceType, SourceReferences> incidentsServers) {

		if (GenericExecutor.log.isLoggable(Level.FINER)) {
			GenericExecutor.log.finer("Entering parseMessageSingleQuote method");
			GenericExecutor.log.finer("parseMessageSingleQuote method: message is '" + message + "'");
		}

		final String[] msgTokens = message.split("'");
		
		if (GenericExecutor.log.isLoggable(Level.FINER)) 
			GenericExecutor.log.finer("parseMessageSingleQuote method: message's tokens are '" 
				+ Arrays.toString(msgTokens) + "'");
		
		if (msgTokens.length == 3) {
				
			final String strMsgLst = msgTokens[1];
	
			final Scanner oScanner = new Scanner(strMsgLst);
			
			while (oScanner.hasNext()) {
				
				String host = oScanner.next().trim().replaceAll("[\\(\\)\\{\\}\\\"]", "");
				
				if (GenericExecutor.log.isLoggable(Level.FINER)) 
					GenericExecutor.log.finer("parseMessageSingleQuote method: host is '" + host + "'");
				
				if (host.indexOf((int)':') != -1) {
					
					if (GenericExecutor.log.isLoggable(Level.FINER))
						GenericExecutor.log.finer("parseMessageSingleQuote method: host before eliminating port is '"
								+ host + "'");
					
					host = host.split(":")[0].trim();
					
					if (GenericExecutor.log.isLoggable(Level.FINER))
						GenericExecutor.log.finer("parseMessageSingleQuote method: host after eliminating port is '"
								+ host + "'");
				}
	
				if (host != null && !host.isEmpty()) {
	
					try {
						// incidentsServers must be non-null here, since addSource checks
						// containsKey on it before anything else.
						addSource(SourceType.Server, incidentsServers, "", host);
					} catch (final RuntimeException e) {
						oScanner.close();
						GenericExecutor.log.severe("parseMessageSingleQuote method: " + e.getMessage());
						throw e;
					}
				}
			}
			oScanner.close();
		}
	}

	/**
	 * Records one source into the ActionData's map according to its reported type. vSource must be
	 * non-null, while a null sources map makes the call return without doing anything.
	 */
	public static void updateSourceReferences(final Source vSource,
			final ActionData actionData) {
	
		if (GenericExecutor.log.isLoggable(Level.FINER))
			GenericExecutor.log.finer("Entering updateSourceReferences method");

		final Map<SourceType, SourceReferences> sources;

		if ( ((sources = actionData.getSources()) != null)) {
		
			/* Get the Source. */
			switch (vSource.getSourceType()) {
			case Agent:
			
				/* Get the agent name and host from the source. */
				final AgentSource agent = (AgentSource)vSource;		                        
				// The cast relies on the reported type matching the concrete source class; name
				// and host both go to addSource, which also mirrors the host under Server.
				addSource(SourceType.Agent, sources, agent.getName(), agent.getHost());	                        
				break;
			case Monitor:
				/* Get the MonitorSource from the Source. */
				final MonitorSource monitor = (MonitorSource)vSource;
				// Monitors are recorded by name only; the empty host means nothing is mirrored
				// under Server and no name@host pair is built.
				addSource(SourceType.Monitor, sources, monitor.getName(), "");
				break;
			case Server:
				final ServerSource server = (ServerSource)vSource;
				// A server's name is stored as its host with an empty name, so servers appear only
				// in the host list and allHosts string of the Server entry.
				addSource(SourceType.Server, sources, "", server.getName());
				break;
			case AgentGroup:
				final AgentGroupSource agentGroup = (AgentGroupSource)vSource;
				// Agent groups go through the collection overload, which records group names only
				// and never touches hosts or the Server entry.
				addSource(SourceType.AgentGroup, sources, agentGroup.getAgentGroupNames());
				break;
			case Collector:
				final CollectorSource collector = (CollectorSource)vSource;
				// Collectors are recorded like agents: name, host, the name@host pair and the host
				// mirrored under Server.
				addSource(SourceType.Collector, sources, collector.getName(), collector.getHost());
				break;
			default:
				// Any other source type is ignored and leaves the map unchanged.
				break;
			}
		}
	}
	
	/**
	 * Same dispatch as the ActionData overload, for a map the caller owns; used to build the
	 * per-violation and per-trigger-value maps of the JSON model.
	 */
	public static void updateSourceReferences(final Source vSource,
			final Map<SourceType, SourceReferences> sources) {

		if (GenericExecutor.log.isLoggable(Level.FINER))
			GenericExecutor.log.finer("Entering updateSourceReferences method");
	
		// A null map makes the call a no-op, while vSource itself must be non-null because its
		// type is read first.
		if (sources != null) {
		
			/* Get the Source. */
			switch (vSource.getSourceType()) {
			case Agent:
			
				/* Get the agent name and host from the source. */
				final AgentSource agent = (AgentSource)vSource;		                        
				addSource(SourceType.Agent, sources, agent.getName(), agent.getHost());
				break;
			case Monitor:
				/* Get the MonitorSource from the Source. */
				final MonitorSource monitor = (MonitorSource)vSource;
				addSource(SourceType.Monitor, sources, monitor.getName(), "");
				break;
			case Server:
				final ServerSource server = (ServerSource)vSource;
				addSource(SourceType.Server, sources, "", server.getName());
				break;
			case AgentGroup:
				final AgentGroupSource agentGroup = (AgentGroupSource)vSource;
				addSource(SourceType.AgentGroup, sources, agentGroup.getAgentGroupNames());
				break;
			case Collector:
				final CollectorSource collector = (CollectorSource)vSource;
				addSource(SourceType.Collector, sources, collector.getName(), collector.getHost());
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Writes one FINER line per source type with its name and host lists. The map, each value and
	 * both lists must be non-null, since they are read without checks.
	 */
	public static void logSourceOfIncidents(final String strMsgPref, final Map<SourceType, SourceReferences> incidentsServers) {

		GenericExecutor.log.finer("Entering logSourceOfIncidents method");

		/* The map contains entries with key SourceType and value SourceReferences. */
		final Set<Map.Entry<SourceType, SourceReferences>> entries = incidentsServers.entrySet();

		for (Map.Entry<SourceType, SourceReferences> entry : entries) {

			// Each line reads like "Source Type: Agent: Source Names: [app]: Source Hosts:
			// [host1]", prefixed by the caller's text.
			GenericExecutor.log.finer(
					(new StringBuilder(strMsgPref))
					.append("Source Type: ").append(entry.getKey().name())
					.append(": Source Names: ").append((Arrays.toString(entry.getValue().getSourceNames().toArray())))
					.append(": Source Hosts: ").append((Arrays.toString(entry.getValue().getSourceHosts().toArray())))
					.toString());
		}
	}

    
	/**
	 * Add a source type to the report
	 * @param type  : the type of source reference
	 * @param map   : a map to count sources and names per type 
	 * @param names : a list of names to be associated to the source
	 * @throws RuntimeException if  {@link SourceReferences} object is null or unusable
	 */
	public static void addSource(SourceType type, Map<SourceType, SourceReferences> map, Collection<String> names) {

		// Unlike the name-and-host overload, this one records names only and mirrors nothing under
		// SourceType.Server, so agent groups never add hosts.
		if (GenericExecutor.log.isLoggable(Level.FINER)) {
			GenericExecutor.log.finer("Entering addSource(SourceType type, Map<SourceType, SourceReferences> map, Collection<String> names) method");
		}
		SourceReferences sourceRefs;
		List<String> sourceNamesList;

        // A key that exists but maps to null is treated as broken map state and fails the call.
        if (map.containsKey(type) ) {
            //SourceType is already in the result so we need to get the SourceReferences object from the result
        	sourceRefs = map.get(type);
        	if (sourceRefs == null) {
        		GenericExecutor.log.severe("addSource agent-group method: SourceReference object must not be null");
        		throw new RuntimeException ("SourceReference object must not be null");
        	} else
        		sourceNamesList = sourceRefs.getSourceNames();

    		// With an existing entry, a null or empty names collection leaves the entry unchanged;
    		// a null names list inside the entry is checked first and fails the call.
    		if (sourceNamesList == null || names == null || names.isEmpty() ) {
    			if (sourceNamesList == null) {
    				GenericExecutor.log.severe("addSource agent-group method:  SourceNames should not be null");
    				throw new RuntimeException (" SourceNames should not be null");
    			}
    			else
    				return;
    		}

        	for (String name : names) {
				if (GenericExecutor.log.isLoggable(Level.FINER)) {
					GenericExecutor.log.finer("addSource agent-group method: source name '"+name+"'");
				}
                // Names that are null, empty, exactly "@" or already listed are skipped, so
                // repeating a call with the same group names changes nothing.
                if (name != null && !name.isEmpty() &&  !name.equals("@") && !sourceNamesList.contains(name)) {
					if (GenericExecutor.log.isLoggable(Level.FINER)) {
						GenericExecutor.log.finer("addSource agent-group method: sourceNames.contains(name) " +sourceNamesList.contains(name));
					}
                    sourceNamesList.add(name);
                    // add name to all names to the end
        			String allNames;
        			// The joined string grows as "g1", then "g1, g2"; it is set directly while
        			// still null or empty, so its first value has no leading separator.
        			if  ((allNames = sourceRefs.getAllNames()) != null && !allNames.isEmpty()) {
        				if (!allNames.contains(name)) {
        					sourceRefs.setAllNames(new StringBuilder(allNames).append(", ").append(name).toString());
        				}
        			} else
        				sourceRefs.setAllNames(name);
					if (GenericExecutor.log.isLoggable(Level.FINER)) {
						GenericExecutor.log.finer("addSource agent-group method: add name to the ALL_NAMES variable: '"+sourceRefs.getAllNames()+"'");
					}
                }
        	}
	    } else {
			if (GenericExecutor.log.isLoggable(Level.FINER)) {
				GenericExecutor.log.finer("addSource agent-group method: New type '"+type.name()+"'");
			}
	    	// A new entry is stored even when every name was filtered out, so the key then exists
	    	// with an empty names list and getJsonSources produces no items for it.
	    	sourceRefs = new SourceReferences();
	    	sourceNamesList = sourceRefs.getSourceNames();
    		if (names != null && !names.isEmpty() ) {
    	    	for (String name : names) {
    				if (GenericExecutor.log.isLoggable(Level.FINER)) {
    					GenericExecutor.log.finer("addSource agent-group method: source name '"+name+"'");
    				}
		            if (name != null && !name.isEmpty() &&  !name.equals("@") && !sourceNamesList.contains(name)) {
		                sourceNamesList.add(name);
						String allNames;
						if  ((allNames = sourceRefs.getAllNames()) != null && !allNames.isEmpty()) {
							if (!allNames.contains(name)) {
								sourceRefs.setAllNames(new StringBuilder(allNames).append(", ").append(name).toString());
							}
						} else
							sourceRefs.setAllNames(name);
						if (GenericExecutor.log.isLoggable(Level.FINER)) {
							GenericExecutor.log.finer("addSource agent-group method: add name to the ALL_NAMES variable: '"+sourceRefs.getAllNames()+"'");
						}
		            }
		        }
	    	}    	        
	        map.put(type, sourceRefs);
	    }
	}

	/**
	 * Add a source type with host name to the report
	 * @param type  : the type of source reference
	 * @param map   : a map to count sources and names per type 
	 * @param name  : the name to be associated to the source
	 * @param host  : the host to be associated to the source
	 * @throws RuntimeException if a  {@link SourceReferences} object or one of its lists is null
	 */
	public static void addSource(SourceType type, Map<SourceType, SourceReferences> map, String name, String host) {
		// Example on an empty map: (Agent, "app", "host1") gives an Agent entry with names [app],
		// allNames "app", allNameHosts "app@host1", hosts [host1], allHosts "host1", plus a new
		// Server entry with hosts [host1]. A second call (Agent, "app2", "host1") makes allNames
		// "app, app2" and allNameHosts "app@host1, app2@host1", while the host list and Server
		// entry stay unchanged.
		if (GenericExecutor.log.isLoggable(Level.FINER)) {
			GenericExecutor.log.finer("Entering addSource(SourceType type, Map<SourceType, SourceReferences> map, String name, String host) method");
		}

		SourceReferences sourceRefs;
		List<String> sourceNamesList;
		List<String> sourceHostsList;
		// sNameHost stays empty unless both name and host are usable, so no "name@" or "@host"
		// pair is ever stored.
		String sNameHost = "";
		String sNameHostAll = "";

		if (GenericExecutor.log.isLoggable(Level.FINER)) {
			GenericExecutor.log.finer("entering method addSource(SourceType type, Map<SourceType, SourceReferences> map, String name, String host)...");
		}

		// The existing-entry path updates lists and strings in place; the new-entry path below
		// builds a SourceReferences and stores it only at its end.
		if (map.containsKey(type) ) {
			//SourceType is already in the result so we need to get the SourceReferences object from the result
			if (GenericExecutor.log.isLoggable(Level.FINER)) {
				GenericExecutor.log.finer("addSource method: Existing type '"+type.name()+"'");
			}

			sourceRefs = map.get(type);
			// As in the other overload, a key mapped to null fails the call instead of being
			// replaced.
			if (sourceRefs == null) {
				GenericExecutor.log.severe("addSource method: SourceReference object must not be null");
				throw new RuntimeException ("SourceReference object must not be null");
			}	        	
			// A name or host equal to "-" is treated as missing, the same as null or empty.
			if (name != null && !name.isEmpty() &&  !name.equals("-")) {
				// we have a name so we need to check whether to add it to the list of all names and the name@host entries
				if  ((sourceNamesList = sourceRefs.getSourceNames()) != null && !sourceNamesList.contains(name)) {
					// there is a List already and we need to add the name
					if (GenericExecutor.log.isLoggable(Level.FINER)) {
						GenericExecutor.log.finer("addSource method: source name '"+name+"'");
					}
					sourceNamesList.add(name);
				} else {
					if (sourceNamesList == null) {
						GenericExecutor.log.severe("addSource method: allNames List object must not be null");
						throw new RuntimeException ("allNames List object must not be null");
					}
				}	
				// add name to all names to the end of it
				String allNames;
				// allNames is updated even when the name was already listed, but the containment
				// test keeps it from being appended a second time.
				if  ((allNames = sourceRefs.getAllNames()) != null && !allNames.isEmpty()) {
					if (!allNames.contains(name)) {
						sourceRefs.setAllNames(new StringBuilder(allNames).append(", ").append(name).toString());
					}
				} else
					sourceRefs.setAllNames(name);
				if (GenericExecutor.log.isLoggable(Level.FINER)) {
					GenericExecutor.log.finer("addSource method: add name to the ALL_NAMES variable: '"+sourceRefs.getAllNames()+"'");
				}
				if (host != null && !host.isEmpty() &&  !host.equals("-")) {
					sNameHost = new StringBuilder(name).append("@").append(host).toString();
				}
				// A null allNameHosts is replaced by the pair, an empty one is set to it, and
				// otherwise the pair is appended after ", " unless the string already contains it.
				if (!sNameHost.isEmpty() && ((sNameHostAll = sourceRefs.getAllNameHosts()) != null)) {
					if (GenericExecutor.log.isLoggable(Level.FINER)) {
						GenericExecutor.log.finer("addSource method: sNameHost variable: '"+sNameHost+"'");
					}
					if (!sNameHostAll.isEmpty() && !sNameHostAll.contains(sNameHost)) {
						sourceRefs.setAllNameHosts(new StringBuilder(sNameHostAll).append(", ").append(sNameHost).toString());
					} else if (sNameHostAll.isEmpty())
						sourceRefs.setAllNameHosts(sNameHost);
				} else if (!sNameHost.isEmpty())
					sourceRefs.setAllNameHosts(sNameHost);

				if (GenericExecutor.log.isLoggable(Level.FINER)) {
					GenericExecutor.log.finer("addSource method: add host to the ALL_NAME_HOSTS variable: '"+sourceRefs.getAllNameHosts()+"'");
				}

			}
			// The host is handled independently of the name, so a call with an empty name, as
			// parseMessageSingleQuote makes, still records the host.
			if (host != null && !host.isEmpty() &&  !host.equals("-")) {
				// we have got a host
				if ((sourceHostsList = sourceRefs.getSourceHosts()) != null && !sourceHostsList.contains(host)) {
					if (GenericExecutor.log.isLoggable(Level.FINER)) {
						GenericExecutor.log.finer("addSource method: source host '"+host+"'");
					}
					sourceHostsList.add(host);
				} else {
					if (sourceHostsList == null) {
						GenericExecutor.log.severe("addSource method: allHosts List object must not be null");
						throw new RuntimeException ("allHosts List object must not be null");
					}
				}	
				String allHosts;
				// The joined host string follows the same rule as the name string: set when null
				// or empty, otherwise appended after ", " if not yet contained.
				if ((allHosts = sourceRefs.getAllHosts()) != null && !allHosts.isEmpty()) {
					if (!allHosts.contains(host))
						sourceRefs.setAllHosts(new StringBuilder(allHosts).append(", ").append(host).toString());
				} else 
					sourceRefs.setAllHosts(host);
				if (GenericExecutor.log.isLoggable(Level.FINER)) {
					GenericExecutor.log.finer("addSource method: add host to the ALL_HOSTS variable: '"+sourceRefs.getAllHosts()+"'");
				}
			}
		} else {
			if (GenericExecutor.log.isLoggable(Level.FINER)) {
				GenericExecutor.log.finer("addSource method: New type '"+type.name()+"'");
			}
			// we need to create a result for a new type an init it
			sourceRefs = new SourceReferences();
			// A new entry receives a name and a host only when each is usable; with both missing
			// it is still stored, with empty lists.
			if (name != null && !name.isEmpty() &&  !name.equals("-")) {
				if (GenericExecutor.log.isLoggable(Level.FINER)) {
					GenericExecutor.log.finer("addSource method: source name '"+name+"'");
				}
				sourceRefs.getSourceNames().add(name);
				sourceRefs.setAllNames(name);
				if (GenericExecutor.log.isLoggable(Level.FINER)) {
					GenericExecutor.log.finer("addSource method: add name to the ALL_NAMES variable: '"+sourceRefs.getAllNames()+"'");
				}
				if (host != null && !host.isEmpty() &&  !host.equals("-"))
					sNameHost = new StringBuilder(name).append("@").append(host).toString();
				else
					sNameHost = "";
				if (GenericExecutor.log.isLoggable(Level.FINER)) {
					GenericExecutor.log.finer("addSource method: sNameHost variable: '"+sNameHost+"'");
				}
				if (!sNameHost.isEmpty())
					sourceRefs.setAllNameHosts(sNameHost);
				if (GenericExecutor.log.isLoggable(Level.FINER)) {
					GenericExecutor.log.finer("addSource method: add name@host to the ALL_NAME_HOSTS variable: '"+sourceRefs.getAllNameHosts()+"'");
				}
			}
			if (host != null && !host.isEmpty() &&  !host.equals("-")) {
				if (GenericExecutor.log.isLoggable(Level.FINER)) {
					GenericExecutor.log.finer("addSource method: source host '"+host+"'");
				}
				sourceRefs.getSourceHosts().add(host);
				sourceRefs.setAllHosts(host);
			}
			if (GenericExecutor.log.isLoggable(Level.FINER)) {
				GenericExecutor.log.finer("addSource method: add host to the ALL_HOSTS variable: '"+sourceRefs.getAllHosts()+"'");
			}
			// The new entry is put only after it is filled, so the Server mirroring below sees the
			// map with this type already present.
			map.put(type, sourceRefs);
		}


		// Every type other than Server also records its host under SourceType.Server, so the
		// Server entry gathers the hosts of agents, collectors and located monitors besides the
		// servers themselves.
		if (!(type.name()).equals(SourceType.Server.name())){
			// also record the host under the Server SourceType
			sourceRefs = map.get(SourceType.Server) ;
			// With a Server entry present, the host enters its list and allHosts string at most
			// once; a null allHosts is simply set to the host.
			if (sourceRefs != null) {
				if (host != null && !host.isEmpty() &&  !host.equals("-")) {
					if ((sourceHostsList = sourceRefs.getSourceHosts()) != null && !sourceHostsList.contains(host)) {
						sourceRefs.getSourceHosts().add(host);
					}   else {
						if (sourceHostsList == null) {
							GenericExecutor.log.severe("addSource method: allHosts List object must not be null");
							throw new RuntimeException ("allHosts List object must not be null");
						}
					}	
					String allHosts;
					if ((allHosts = sourceRefs.getAllHosts()) != null) {
						if (GenericExecutor.log.isLoggable(Level.FINER)) {
							GenericExecutor.log.finer("addSource method: add host to the allHosts string of the Server SourceType, source host '"+host+"', allHosts string is '"+allHosts+"'");
						}
						if (!allHosts.isEmpty() && !allHosts.contains(host)) {
							sourceRefs.setAllHosts(new StringBuilder(allHosts).append(", ").append(host).toString());
						} else if (allHosts.isEmpty())
							sourceRefs.setAllHosts(host);
					} else 
						sourceRefs.setAllHosts(host);
					if (GenericExecutor.log.isLoggable(Level.FINER)) {
						GenericExecutor.log.finer("addSource method: add host to the ALL_HOSTS variable of the SourceType Server: '"+sourceRefs.getAllHosts()+"'");
					}
				}
			} else {
				// Without a Server entry, one is created holding only this host; with an empty
				// host nothing is created and sourceRefs stays null for the log below.
				if (host != null && !host.isEmpty()) {
					// we have to create a new SourceReference for the Server SourceType with only host information
					sourceRefs = new SourceReferences();
					sourceRefs.getSourceHosts().add(host);
					sourceRefs.setAllHosts(host);
					map.put(SourceType.Server, sourceRefs);
				}
			}
			if (GenericExecutor.log.isLoggable(Level.FINER)) {
				if (sourceRefs != null) 
					GenericExecutor.log.finer("addSource method: add host to the ALL_HOSTS variable of the SourceType Server: '"+sourceRefs.getAllHosts()+"'");
				else
					GenericExecutor.log.finer("addSource method: add host to the ALL_HOSTS variable of the SourceType Server is not defined yet because sourceReference object is null");
			}
		}
	}


    /**
     * Builds the substitution map used by actions from the incidents of an action environment.
     */
    public static Map<String, String> populateSubstituterMap(ActionEnvironment env, ActionData actionData) {
		// Every incident, null ones included, is copied into this list for ActionData and the
		// final logs, while the single-value keys come from one representative incident.
		List<Incident> incidents = new ArrayList<Incident>();
    	if (GenericExecutor.log.isLoggable(Level.FINER)) {
    		GenericExecutor.log.finer("Entering populateSubstituterMap method");
    	}
    	Map<String, String> substituterMap = new HashMap<String, String>();
    	Collection<Incident> dynatraceIncidents;
    	Incident incident2AAI = null;

		// With no incidents this block is skipped and the returned map holds only the JSON entry
		// added at the end.
		if ((dynatraceIncidents = env.getIncidents()) != null && (!dynatraceIncidents.isEmpty())) {
			for (Incident curIncident : dynatraceIncidents) {
				incidents.add(curIncident);
				if (curIncident == null) {
		    		if (GenericExecutor.log.isLoggable(Level.FINER)) {
		    			GenericExecutor.log.finer("populateSubstitutorMap method: Incident is null");
		    		}
		    		continue;
				}
				// The first non-null incident becomes the representative one, so the iteration
				// order of env.getIncidents() decides whose fields fill the single-value keys.
				if (incident2AAI == null) {
					// To handle many of the AAI options, arbitrarily use the first non-null incident in the collection
					incident2AAI = curIncident;
				}
			}

			// A collection that is non-empty but holds only nulls fails the call instead of
			// producing a map of placeholders.
			if (incident2AAI == null) {
	    		GenericExecutor.log.severe("populateSubstituterMap method: The Collection of Incidents objects in the implementation of the "
						+ "ActionEnvironment interface does not contain non-null Incident");
				throw new RuntimeException("The Collection of Incidents objects in the implementation of the "
						+ "ActionEnvironment interface does not contain non-null Incident");
			}
			
			actionData.setIncidents(incidents);

			Timestamp startTimeStamp;
			// Both timestamps are stored on ActionData besides being formatted; a missing or
			// non-positive timestamp formats as "-".
			actionData.setStartTime(startTimeStamp = incident2AAI.getStartTime());
			Timestamp endTimeStamp;
			actionData.setEndTime(endTimeStamp = incident2AAI.getEndTime());
			String startTime = getDateAsString(startTimeStamp, actionData.getDateFormat());
			String endTime = getDateAsString(endTimeStamp, actionData.getDateFormat());
			
			String temp;
			IncidentRule temprule;
			Sensitivity tempsensitivity;
			Key tempkey;
			// All single-violation keys below read this one violation, chosen by getViolation,
			// which prefers violations from named agents.
			Violation violationOfArbitraryIncident = getViolation(incident2AAI);			

			// Text fields fall back to "-" when null or empty, so every key written here has a
			// value a template can show.
			substituterMap.put(SubstituterFields.DYNATRACE_SERVER_NAME.name(), ((temp = incident2AAI.getServerName()) == null || temp.isEmpty() ? "-" : temp));
			substituterMap.put(SubstituterFields.MESSAGE.name(), ((temp = incident2AAI.getMessage()) == null || temp.isEmpty() ? "-" : temp));
			// Rule name, description and sensitivity become "-" when the incident has no rule;
			// sensitivity also when the rule has none.
			substituterMap.put(SubstituterFields.RULE_NAME.name(), ((temprule = incident2AAI.getIncidentRule()) == null ? "-" : temprule.getName()));
			substituterMap.put(SubstituterFields.RULE_DESCRIPTION.name(), ((temprule = incident2AAI.getIncidentRule()) == null ? "-" : temprule.getDescription()));
			substituterMap.put(SubstituterFields.SENSITIVITY.name(), ((temprule = incident2AAI.getIncidentRule()) == null ? "-" : (tempsensitivity = temprule.getSensitivity()) == null ? "-" : tempsensitivity.getType().name()));
			substituterMap.put(SubstituterFields.SESSION_ID.name(), ((temp = incident2AAI.getRecordedSessionId()) == null || temp.isEmpty() ? "-" : temp));
			substituterMap.put(SubstituterFields.SESSION_NAME.name(), ((temp = incident2AAI.getRecordedSessionName()) == null || temp.isEmpty() ? "-" : temp));
			substituterMap.put(SubstituterFields.START_TIME.name(), startTime);
			substituterMap.put(SubstituterFields.END_TIME.name(), endTime);
			substituterMap.put(SubstituterFields.DURATION.name(), getDurationAsString(incident2AAI));
			substituterMap.put(SubstituterFields.IS_OPEN.name(), (incident2AAI.isOpen() ? "true" : "false"));
			substituterMap.put(SubstituterFields.IS_CLOSED.name(), (incident2AAI.isClosed() ? "true" : "false"));
			substituterMap.put(SubstituterFields.SEVERITY.name(), IncidentUtils.getSeverityString(incident2AAI));
			substituterMap.put(SubstituterFields.KEY.name(), ((tempkey = incident2AAI.getKey()) == null ? "-" : tempkey.getUUID()));
			substituterMap.put(SubstituterFields.STATE.name(), String.valueOf(incident2AAI.getState()));
			substituterMap.put(SubstituterFields.SYSTEM_PROFILE.name(), ((temp = env.getSystemProfileName()) == null || temp.isEmpty() ? "-" : temp));

			// Single violation fields: 
			substituterMap.put(SubstituterFields.APPLICATION.name(), getViolatedMeasureStringFields(violationOfArbitraryIncident, SubstituterFields.APPLICATION));
			substituterMap.put(SubstituterFields.VIOLATED_MEASURE_NAME.name(), getViolatedMeasureStringFields(violationOfArbitraryIncident, SubstituterFields.VIOLATED_MEASURE_NAME));
			substituterMap.put(SubstituterFields.VIOLATED_MEASURE_DESCRIPTION.name(), getViolatedMeasureStringFields(violationOfArbitraryIncident, SubstituterFields.VIOLATED_MEASURE_DESCRIPTION));
			// Numeric fields go through String.valueOf(double), so a missing value becomes the
			// text "NaN" rather than "-".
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
				// PURE_PATH_1 to PURE_PATH_5 always exist with "-"; real paths then overwrite them
				// from _1 upwards and may create keys beyond _5.
				substituterMap.put(SubstituterFields.PURE_PATH.name() + "_" + i, "-");
			}
			Collection<PurePath> purePaths = incident2AAI.getPurePaths();
			int purePathCounter = 1;
			for (PurePath p : purePaths) {
				substituterMap.put(SubstituterFields.PURE_PATH.name() + "_" + purePathCounter++, p.toString());
				// The counter is tested after each put, so at most PURE_PATH_1 to PURE_PATH_100
				// are written. Example: three paths fill _1 to _3 while _4 and _5 stay "-".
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
				substituterMap.put(ViolationHeader.values()[i].name(), " ");
				substituterMap.put(ViolationMessage.values()[i].name(), " ");
			}
			// Populate each violation header and message
			Map<String, List<String>> violationMap = getViolations(env, incident2AAI);		// each key is a header, each value is a list of messages for the header
			int sizeOfViolationHeader = ViolationHeader.values().length;
			if (violationMap != null) {
				Set<Map.Entry<String, List<String>>> theEntrySet;
				if ((theEntrySet = violationMap.entrySet()) != null && !theEntrySet.isEmpty()) {
					int count = -1;					// correlates key to fields in ViolationHeader and value to ViolationMessage
					for (Map.Entry<String, List<String>> curEntry : theEntrySet) {
						// count is raised before the bound test; headers beyond the number of
						// slots are dropped.
						if (++count >= sizeOfViolationHeader) break;
				    	if (GenericExecutor.log.isLoggable(Level.FINER)) {
				    		GenericExecutor.log.finer("populateSubstituterMap method: entry key is '" + curEntry.getKey() + "', entry value is '" + getStringOfMessages(curEntry.getValue()) + "'");
				    	}
						substituterMap.put(ViolationHeader.values()[count].name(), curEntry.getKey());
						String messages;
						// Messages are joined with ';', e.g. ["a", "b"] gives "a;b". Only the
						// first slot falls back to the MESSAGE value when its join is empty; other
						// slots keep the empty string.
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
			// Unlike agents and collectors, MONITOR_HOST is not promoted from a _1 key; it is set
			// from the first monitor host in the ALL_ block below.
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
			if ((sourcesMap = actionData.getSources()) != null) {
				// Each ALL_ key takes the joined string of its entry, or "-" when the entry or the
				// string is missing or empty.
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
				// Server names come from the allHosts string of the Server entry, which also
				// contains hosts mirrored from agents, collectors and located monitors; ActionData
				// may request them in upper case.
				if (((theSourceReferences = sourcesMap.get(SourceType.Server)) != null) && (temp = theSourceReferences.getAllHosts()) != null && !temp.isEmpty()) {
					// ALL_SERVER_NAMES may be all capitalized
					if (actionData.isAllServerNamesCaps()) {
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
		// The JSON model is built from env alone and re-derives its sources, without reading
		// ActionData; with no incidents its incident list is simply empty.
		String incidentsAsJson = gson.toJson(jsonIncidents);
		substituterMap.put(SubstituterFields.DYNATRACE_INCIDENTS.name(), incidentsAsJson);

		if (GenericExecutor.log.isLoggable(Level.FINER)) {
			// These logs run only at FINER and receive the full incident list, null entries
			// included.
			logSubstituterMap("populateSubstitutorMap method", substituterMap);
			logIncidents(Level.FINER, "populateSubstitutorMap method", incidents);
			logViolations(Level.FINER, "populateSubstitutorMap method", incidents);
		}
		return substituterMap;
	}


	/**
	 * Builds one JsonIncident per incident with its own fields, sources, pure paths and
	 * violations, unlike populateSubstituterMap, which uses one representative. A null formatter
	 * makes dates use Date.toString().
	 */
	public static JsonIncidents getJsonIncidents(ActionEnvironment env, SimpleDateFormat sdf) {
		
		if (GenericExecutor.log.isLoggable(Level.FINER)) GenericExecutor.log.finer("entering getJsonIncidents method");
		
		if (GenericExecutor.log.isLoggable(Level.FINER)) GenericExecutor.log.finer("Entering getJsonIncidents method");
		JsonIncidents jsonIncidents = new JsonIncidents();
		
		String s;
		
		// The profile name is the only top-level field besides the incident list; "-" replaces a
		// null or empty name.
		jsonIncidents.setSYSTEM_PROFILE((s = env.getSystemProfileName()) != null && !s.isEmpty() ? s : "-");
		
		List<JsonIncident> jsonIncidentList = new ArrayList<JsonIncident>();
		Collection<Incident> incidents;
		
		if ((incidents = env.getIncidents()) != null && !incidents.isEmpty()) {
			
			for (Incident incident : incidents) {
				
				JsonIncident jsonIncident = new JsonIncident();
				
				// Incident-level sources come from the message only, so an incident with
				// violations gets five empty source lists and its sources appear per violation
				// instead.
				Map<SourceType, SourceReferences> sources = getJsonIncidentSources(incident);
				
				// getJsonSources returns a List<?>; these unchecked casts hold because each case
				// builds the list type matching its SourceType.
				jsonIncident.setAGENTS((List<JsonAgentSource>) getJsonSources(sources, SourceType.Agent));
				jsonIncident.setAGENT_GROUPS((List<JsonAgentGroupSource>) getJsonSources(sources, SourceType.AgentGroup));
				jsonIncident.setMONITORS((List<JsonMonitorSource>) getJsonSources(sources, SourceType.Monitor));
				jsonIncident.setCOLLECTORS((List<JsonCollectorSource>) getJsonSources(sources, SourceType.Collector));
				jsonIncident.setSERVERS((List<JsonServerSource>) getJsonSources(sources, SourceType.Server));
				
				Timestamp startTime = incident.getStartTime();
				Timestamp endTime = incident.getEndTime();
				
				String startTimeString = getDateAsString(startTime, sdf);
				String endTimeString = getDateAsString(endTime, sdf);
				
				// The same "-" rule as populateSubstituterMap, applied to each incident instead of
				// one representative.
				jsonIncident.setDYNATRACE_SERVER_NAME((s = incident.getServerName())  != null && !s.isEmpty() ? s : "-");
				jsonIncident.setMESSAGE((s = incident.getMessage()) != null && !s.isEmpty() ? s : "-");
				
				IncidentRule rule;
				jsonIncident.setRULE_NAME((rule = incident.getIncidentRule()) !=null ? rule.getName() : "-");
				jsonIncident.setRULE_DESCRIPTION((rule = incident.getIncidentRule()) !=null ? rule.getDescription() : "-");
				
				Sensitivity sensitivity;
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
				
				
				if (jsonIncident.getIS_OPEN().equals("true")) {
					jsonIncident.setINCIDENT_STARTED_ENDED("started");
					jsonIncident.setIMAGE_WARNING_OK("res/notification_email_warning.png");
				} else {
					jsonIncident.setINCIDENT_STARTED_ENDED("ended");
					jsonIncident.setIMAGE_WARNING_OK("res/notification_email_ok.png");
				}
				
				// Every pure path is included with no upper limit, and a null collection yields an
				// empty list.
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
						
						// Violations whose measure name equals their metric name, including the
						// case where both are "-", are left out of the JSON entirely, because the
						// add below is inside this block.
						if (!(jsonViolation.getVIOLATED_MEASURE_NAME()).equals(jsonViolation.getVIOLATED_MEASURE_METRIC_NAME())) {
							
						    jsonViolation.setAPPLICATION(getViolatedMeasureStringFields(violation, SubstituterFields.APPLICATION));
						    jsonViolation.setVIOLATED_MEASURE_DESCRIPTION(getViolatedMeasureStringFields(violation, SubstituterFields.VIOLATED_MEASURE_DESCRIPTION));

						    jsonViolation.setVIOLATED_MEASURE_VALUE(String.valueOf(getViolatedTriggerValueDoubleFields(violation, SubstituterFields.VIOLATED_MEASURE_VALUE)));							
						    jsonViolation.setVIOLATED_MEASURE_UNIT(getViolatedMeasureStringFields(violation, SubstituterFields.VIOLATED_MEASURE_UNIT));
						    // Splittings are stored as a list here, not as a joined string as in
						    // the substitution map.
						    jsonViolation.setVIOLATED_MEASURE_SPLITTINGS(getSplittings(violation));						
						    jsonViolation.setVIOLATED_MEASURE_TRESHOLD_UPPER_SEVERE(String.valueOf(getViolatedMeasureDoubleFields(violation, SubstituterFields.VIOLATED_MEASURE_TRESHOLD_UPPER_SEVERE)));
						    jsonViolation.setVIOLATED_MEASURE_TRESHOLD_LOWER_SEVERE(String.valueOf(getViolatedMeasureDoubleFields(violation, SubstituterFields.VIOLATED_MEASURE_TRESHOLD_LOWER_SEVERE)));
						    jsonViolation.setVIOLATED_MEASURE_TRESHOLD_UPPER_WARNING(String.valueOf(getViolatedMeasureDoubleFields(violation, SubstituterFields.VIOLATED_MEASURE_TRESHOLD_UPPER_WARNING)));
						    jsonViolation.setVIOLATED_MEASURE_TRESHOLD_LOWER_WARNING(String.valueOf(getViolatedMeasureDoubleFields(violation, SubstituterFields.VIOLATED_MEASURE_TRESHOLD_LOWER_WARNING)));
						    jsonViolation.setVIOLATED_MEASURE_METRIC_DESCRIPTION(getViolatedMeasureStringFields(violation, SubstituterFields.VIOLATED_MEASURE_METRIC_DESCRIPTION));
						    jsonViolation.setVIOLATED_MEASURE_METRIC_GROUP(getViolatedMeasureStringFields(violation, SubstituterFields.VIOLATED_MEASURE_METRIC_GROUP));
						    jsonViolation.setVIOLATED_MEASURE_METRIC_UNIT(getViolatedMeasureStringFields(violation, SubstituterFields.VIOLATED_MEASURE_METRIC_UNIT));
	
						    // sources is reused for the violation's own map; the trigger value
						    // loop replaces it again for each value.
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
									// The map may hold the source's own type plus a Server entry
									// that addSource creates for its host; only the first entry in
									// the map's iteration order is read.
									if (!sources.isEmpty()) {
										Map.Entry<SourceType, SourceReferences> entry = sources.entrySet().iterator().next();
										jsonTriggerValue.setVIOLATED_TRIGGER_VALUE_SOURCE_TYPE(entry.getKey().name());
										
										SourceReferences sr;
										// For other source types the first name and first host are
										// used, and when the IP list has entries its first IP
										// replaces the host value.
										if (entry.getKey() != SourceType.AgentGroup) {
											if ((sr = entry.getValue()) != null) {
												if (sr.getSourceNames() != null && !sr.getSourceNames().isEmpty())
													jsonTriggerValue.setVIOLATED_TRIGGER_VALUE_SOURCE_NAME(sr.getSourceNames().get(0));
												if (sr.getSourceHosts() != null && !sr.getSourceHosts().isEmpty())
													jsonTriggerValue.setVIOLATED_TRIGGER_VALUE_SOURCE_HOST(sr.getSourceHosts().get(0));
												if (sr.getSourceHosts() != null && !sr.getSourceHostsIpAddresses().isEmpty())
													jsonTriggerValue.setVIOLATED_TRIGGER_VALUE_SOURCE_HOST(entry.getValue().getSourceHostsIpAddresses().get(0));
											}
										} else {
											// Agent groups contribute only their first group name
											// and no host.
											if ((sr = entry.getValue()) != null && sr.getSourceNames() != null && !sr.getSourceNames().isEmpty())
												jsonTriggerValue.setVIOLATED_TRIGGER_VALUE_SOURCE_NAME(entry.getValue().getSourceNames().get(0));
										}
									}
									jsonTriggerValues.add(jsonTriggerValue);
								}
							}
							
							jsonViolation.setTRIGGER_VALUES(jsonTriggerValues);
							
							// The violation count of the incident is passed so a monitor measure
							// that is just its metric is skipped when the incident has more than
							// one violation.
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
	 * Applies the message rules of populateSourceOfIncidents to one incident, writing into a new
	 * map; a null incident, an incident with violations, or a message without '@' or quotes gives
	 * an empty map.
	 */
	public static Map<SourceType, SourceReferences> getJsonIncidentSources(Incident incident) {

		if (GenericExecutor.log.isLoggable(Level.FINER)) GenericExecutor.log.finer("entering getJsonSources method");

		Map<SourceType, SourceReferences> sources = new HashMap<SourceType, SourceReferences>();
		
		if (incident != null) {
			Collection<Violation> violations = incident.getViolations();
			String message;

			if (violations == null || violations != null && violations.isEmpty()) {
				
				if ((message = incident.getMessage()) != null && !message.isEmpty()) {
					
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
	 * Applies the violated-measure rules of populateSourceOfIncidents to one violation, writing
	 * into a new map; trigger values are not read here.
	 */
	public static Map<SourceType, SourceReferences> getJsonViolationSources(Violation violation) {

		if (GenericExecutor.log.isLoggable(Level.FINER)) GenericExecutor.log.finer("entering getJsonViolationSources method");

		Map<SourceType, SourceReferences> sources = new HashMap<SourceType, SourceReferences>();
		
		Measure measure;
		
		if (violation != null && (measure = violation.getViolatedMeasure()) != null) {
			
			Source source;
			
			// Non-monitor sources go through updateSourceReferences, which also mirrors their host
			// into a Server entry in this map.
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
					
					// The suffix rules match populateSourceOfIncidents: metric "Host CPU" with
					// measure "Host CPU (n@web01:8080)" yields the location "web01".
					if (violatedMeasureName.length() > metricName.length() && violatedMeasureName.startsWith(metricName)) {
						
						String location = violatedMeasureName.substring(metricName.length()).trim();
						if (location.length() > 2 && location.indexOf('@') != -1 && location.indexOf('(') != -1 && location.indexOf(')') != -1) {
							
							// Appending the empty string leaves the cut value unchanged.
							location = location.substring(2, location.length() - 1) + "";
							
							int i = location.indexOf('@');
							if (i != -1 && location.length() > 1) {
								location = location.substring(i + 1);
							}	
							
							if  (location.indexOf(':') != -1) {
								
								if (GenericExecutor.log.isLoggable(Level.FINER)) {
									GenericExecutor.log.finer("populateIncidentsSources method: location before eliminating port is " + "'" + location + "'");
								}
								
								location = location.split(":")[0].trim();
								
								if (GenericExecutor.log.isLoggable(Level.FINER)) {
									GenericExecutor.log.finer("populateIncidentsSources method: location after eliminating port is " + "'" + location + "'");
								}								
							}

							SourceReferences sr = null;
							
							// An empty location, such as from the suffix "(n@)", records nothing
							// for this monitor.
							if (!location.isEmpty()) {
								
								if ((sr = sources.get(source.getSourceType())) != null) {
									
									List<String> hosts;
									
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
									
									// A new Monitor entry starts with the host; addSource then
									// adds the monitor name and pair and mirrors the host into a
									// Server entry of the same map.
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
	 * Records one trigger value's source in a new map; a null source gives an empty map, which the
	 * JSON caller tests before reading.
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
		
		// A null type fails the call before the switch, which would otherwise throw on the null.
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
					// The hosts list sets how many entries are built, since servers are recorded
					// by host. IPs are matched to hosts by index and become "-" once their list
					// runs out. For example, hosts [a, b] with IPs [x] give b the IP "-".
					for (int i = 0; i < sr.getSourceHosts().size(); i++) {
						js = new JsonServerSource();
						js.setSERVER_NAME(sr.getSourceHosts().get(i));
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
					// Collector, agent and monitor lists take their length from the names list and
					// pair hosts and IP addresses by index, using "-" past the end. Example: names
					// [a1, a2] with hosts [h1] give a2 the host "-".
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
					// Agent group entries carry only their name, one item per recorded name.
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
			// Reached only for a type outside the five handled constants; the message names the
			// accepted values.
			default: {
				String msg;
				GenericExecutor.log.severe(msg = "getJsonSources method: SourceType argument is " + "'" + type.name() + "' is not recognized. Expected values are Agent, AgentGroup, Monitor, Collector, and Server.");
				throw new RuntimeException(msg);
			}
		}
	}

	/**
	 * Lazily built tables that the switches below index with an enum constant's ordinal; their
	 * case labels are therefore the ordinal plus one, and reordering the enum constants changes
	 * which case matches.
	 */
	private static int[] $SWITCH_TABLE$com$dynatrace$diagnostics$pdk$SourceType;
	private static int[] $SWITCH_TABLE$com$dynatrace$diagnostics$plugin$actionhelper$SubstituterFields;

	/** Each constant maps to its position in its enum, counted from 1. */
	private static int[] $SWITCH_TABLE$com$dynatrace$diagnostics$pdk$SourceType() {
		// Built on first use and reused for every later call.
		if ($SWITCH_TABLE$com$dynatrace$diagnostics$pdk$SourceType == null) {
			$SWITCH_TABLE$com$dynatrace$diagnostics$pdk$SourceType = positions(SourceType.values());
		}
		return $SWITCH_TABLE$com$dynatrace$diagnostics$pdk$SourceType;
	}

	private static int[] $SWITCH_TABLE$com$dynatrace$diagnostics$plugin$actionhelper$SubstituterFields() {
		if ($SWITCH_TABLE$com$dynatrace$diagnostics$plugin$actionhelper$SubstituterFields == null) {
			$SWITCH_TABLE$com$dynatrace$diagnostics$plugin$actionhelper$SubstituterFields = positions(SubstituterFields.values());
		}
		return $SWITCH_TABLE$com$dynatrace$diagnostics$plugin$actionhelper$SubstituterFields;
	}

	/**
	 * Example: three constants give [1, 2, 3], since each slot holds its own index plus one.
	 */
	private static int[] positions(Enum<?>[] values) {
		int[] table = new int[values.length];
		for (Enum<?> value : values) {
			table[value.ordinal()] = value.ordinal() + 1;
		}
		return table;
	}

	/**
	 * Obtain violated measure splittings
	 * 
	 * @param env The ActionEnvironment containing incidents and violations
	 * @return String representing a string concatenation of measure splittings
	 */
	public static String getViolatedMeasureSplittings(ActionEnvironment env) {
		// Walks every violation of every incident and joins all splittings with ", ". Example:
		// splittings [a, b] and [c] give "a, b, c". The incident and violation collections, each
		// measure and each splittings list must be non-null, since none is checked.
		if (GenericExecutor.log.isLoggable(Level.FINER)) {
			GenericExecutor.log.finer("entering getViolatedMeasureSplittings method");
		}

		StringBuilder sb = new StringBuilder();
		Measure measure = null;
		Collection<Incident> ins = env.getIncidents();
		Collection<Violation> vios;
		List<String> splittings;
		for (Incident incident : ins) {
			vios = incident.getViolations();
			for (Violation violation : vios) {
				measure = violation.getViolatedMeasure();
				splittings = measure.getSplittings();
				for (String s : splittings) {
					sb.append(s).append(", ");
				}
			}
		}
		// The trailing ", " is cut off; a length below 2 means nothing was appended, and "-" is
		// returned.
		int l = sb.length();
		if (l >= 2) {
			return sb.substring(0, l - 2);
		} else {
			return "-";
		}
	}

	/**
	 * Concatenates a list of strings into a one semi-colon separated string of message fields of an incident
	 *
	 * @param msgs The list of messages to combine
	 * @return semi-colon separated string
	 */
	public static String getStringOfMessages(List<String> msgs) {
		if (GenericExecutor.log.isLoggable(Level.FINER)) {
			GenericExecutor.log.finer("Entering getStringOfMessages method");
		}
		StringBuilder sb = new StringBuilder("");
		if (msgs != null && !msgs.isEmpty()) {
			for (String s : msgs) {
				sb.append(s).append(";");
			}

			if (GenericExecutor.log.isLoggable(Level.FINER)) {
				GenericExecutor.log.finer("getStringOfMessages method: combined string is '" + sb.toString() + "'");
			}

			// Every message adds a ';', so the last character is always that separator and is
			// removed: ["a", "b"] gives "a;b", and a list holding one empty string gives "".
			String str = sb.toString();
			int semi;
			if ((semi = str.length()) > 0) {
				str = str.substring(0, semi - 1);
			}

			if (GenericExecutor.log.isLoggable(Level.FINER)) {
				GenericExecutor.log.finer("getStringOfMessages method: combined string without ';' is '" + str + "'");
			}

			return str;
		}
		return "";
	}

	/**
	 * Obtain a date being formatted as a string based on the timestamp and the given date format
	 * @param d The Timestamp to format to a Date
	 * @param s The format to use; when null, Date.toString() is used
	 * @return String The transformed date as string, or "-" if there is no valid timestamp.
	 */
	public static String getDateAsString(Timestamp d, SimpleDateFormat s) {
		if (GenericExecutor.log.isLoggable(Level.FINER)) {
			GenericExecutor.log.finer("Entering getDateAsString method");
		}
		String dateToBeReturned;
		// Zero or negative timestamps count as missing and format as "-".
		if (d != null && d.getTimestampInMs() > 0) {
			if (s != null) {
				try {
					// SimpleDateFormat keeps internal state while formatting, so the shared
					// formatter is locked for the call.
					synchronized (s) {
						dateToBeReturned = s.format(d.getTimestampInMs());
					}
				} catch (Exception e) {
					dateToBeReturned = "-";
					// A failure while turning the exception into text is swallowed, and the result
					// stays "-".
					try {
						GenericExecutor.log.warning("populateSubstituterMap method: format method threw the following exception '" + HelperUtils.getExceptionAsString(e) + "'");
					} catch (UnsupportedEncodingException uee) {
					}
				}
			} else {
				dateToBeReturned = new Date(d.getTimestampInMs()).toString();
			}
		} else {
			dateToBeReturned = "-";
		}

		if (GenericExecutor.log.isLoggable(Level.FINER)) {
			GenericExecutor.log.finer("getDateAsString method: timeString is '" + dateToBeReturned + "'");
		}
		return dateToBeReturned;
	}


	/**
	 * 
	 * Obtain most important violation to display in case multiple exist per incident<br>
	 * A violation whose measure comes from a named agent is preferred, then one from a monitor
	 * whose measure name contains '@'; otherwise the first violation is returned.
	 * 
	 * @param incident Incident given by Dynatrace
	 * @return Selected Violation
	 */
	public static Violation getViolation(Incident incident) {
		if (GenericExecutor.log.isLoggable(Level.FINER)) {
			GenericExecutor.log.finer("Entering getViolation method");
		}

		if (incident == null) {
			return null;
		}
		Measure measure = null;

		String agentName;
		Collection<Violation> vios = incident.getViolations();
		if (vios != null && !vios.isEmpty()) {
			Source source;
			for (Violation violation : vios) {
				// An agent source wins only with a non-empty name; an agent with an empty name
				// does not stop the search.
				if (violation != null && (measure = violation.getViolatedMeasure()) != null && (source = measure.getSource()) instanceof AgentSource) {
					if ((agentName = ((AgentSource)source).getName()) != null && !agentName.isEmpty()) {
						return violation;
					}
				} else if (violation != null && measure != null && measure.getSource() instanceof MonitorSource) {
					String mn = measure.getName();
					if (mn.indexOf("@") != -1) {
						return violation;
					}
				}
			}
			//Not found in any of the previous loops
			return vios.iterator().next();
		}		
		return null;
	}


	/**
	* Obtain violation Duration and convert to String format significant to seconds. 
	*****************************************************************************/
	public static String getDurationAsString(Incident incident) {
		if (GenericExecutor.log.isLoggable(Level.FINER)) {
			GenericExecutor.log.finer("Entering getDurationAsString method");
		}

		String durationToBeReturned;

		// Only closed incidents get a formatted duration; open ones get "-".
		if (incident.isClosed()) {
			// Integer division truncates to whole seconds: 90500 ms gives 90.
			long durationInSeconds = incident.getDuration().getDurationInMs() / 1000L;
			// A negative duration yields "?" instead of being formatted.
			if (durationInSeconds < 0) {
				durationToBeReturned = "?";
			} else {
				durationToBeReturned = DurationFormat.formatDuration(durationInSeconds);
			}
		} else {
			durationToBeReturned = "-";
		}
		return durationToBeReturned;
	}

	/**
	 * Obtain violation Splittings
	 * 
	 * @param v Violation to check
	 * @return List<String> Collection of splittings of the violation
	 */
	public static List<String> getSplittings(Violation v) {
		if (GenericExecutor.log.isLoggable(Level.FINER)) {
			GenericExecutor.log.finer("Entering getViolatedMeasureStringFields method");
		}

		// A null violation, a missing measure or empty splittings give a new empty list, so
		// callers can always iterate the result.
		if (v == null) {
			return new ArrayList<String>();
		}

		Measure m;
		if (((m = v.getViolatedMeasure()) != null) && m.getSplittings() != null && !m.getSplittings().isEmpty()) { 
			return m.getSplittings();
		} else {
			return new ArrayList<String>();
		}
	}

	/**
	 * Obtain information about the Measure that was violated, based on the enumeration passed as parameter
	 * 
	 *
	 * @param v Violation to check
	 * @param sf SubstituterFields element that selects which field is read
	 * @return the requested field of the violated measure, or "-"
	 */
	public static String getViolatedMeasureStringFields(Violation v, SubstituterFields sf) {
		// Returns "-" unless the requested field of the violated measure is present. The switch
		// value is the field's ordinal plus one via the table above, and a field without a case
		// gives "-". Source-based cases answer only when the source has the matching class.
		String response = "-";
		if (GenericExecutor.log.isLoggable(Level.FINER)) {
			GenericExecutor.log.finer("Entering getViolatedMeasureStringFields method");
		}

		if (v == null) {
			return response;
		}

		Measure m;
		if ((m = v.getViolatedMeasure()) != null) {
			Source source;
			switch ($SWITCH_TABLE$com$dynatrace$diagnostics$plugin$actionhelper$SubstituterFields()[sf.ordinal()]) {
				case 7: // agent host
					if ((source = m.getSource()) != null && source instanceof AgentSource) {
						response = ((AgentSource)source).getHost();
					}
					break;
				case 1: // agent name
					if ((source = m.getSource()) != null && source instanceof AgentSource) {
						response = ((AgentSource)source).getName();
					}
					break;
				// Group names are joined with ", " through collectionAsString.
				case 23: // agent group names
					if ((source = m.getSource()) != null && source instanceof AgentGroupSource) {
						response = collectionAsString(((AgentGroupSource)source).getAgentGroupNames());
					}
					break;
				case 106:
					if (m.getApplication() != null && !m.getApplication().isEmpty()) {
						response = m.getApplication();
					}
					break;
				case 107:
					if (m.getName() != null && !m.getName().isEmpty()) {
						response = m.getName();
					}
					break;
				case 108:
					if (m.getDescription() != null && !m.getDescription().isEmpty()) {
						response = m.getDescription();
					}
					break;
				case 110:
					if (m.getUnit() != null && !m.getUnit().isEmpty()) {
						response = m.getUnit();
					}
					break;
				case 111:
					if (m.getSplittings() != null && !m.getSplittings().isEmpty()) {
						// Splittings are joined with ", " here, whereas the multi-violation
						// variant uses "; ".
						response = collectionAsString(m.getSplittings());
					}
					break;
				case 58: // collector host
					if ((source = m.getSource()) != null && source instanceof CollectorSource) {
						response = ((CollectorSource)source).getHost();
					}
					break;
				case 52: // collector name
					if ((source = m.getSource()) != null && source instanceof CollectorSource) {
						response = ((CollectorSource)source).getName();
					}
					break;
				case 30: // monitor name
					if ((source = m.getSource()) != null && source instanceof MonitorSource) {
						response = ((MonitorSource)source).getName();
					}
					break;
				case 116:
					Metric metric;
					if ((metric = m.getMetric()) != null && metric.getName() != null && !metric.getName().isEmpty()) {
						response = metric.getName();
					}
					break;
				case 117:
					if ((metric = m.getMetric()) != null && metric.getDescription() != null && !metric.getDescription().isEmpty()) {
						response = metric.getDescription();
					}
					break;
				case 118:
					if ((metric = m.getMetric()) != null && metric.getGroup() != null && !metric.getGroup().isEmpty()) {
						response = metric.getGroup();
					}
					break;
				case 119:
					if ((metric = m.getMetric()) != null && metric.getUnit() != null && !metric.getUnit().isEmpty()) {
						response = metric.getUnit();
					}
					break;
				default:
					break;
			}
		}
		return response;
	}

	/**
	 * Obtain information about the Measures that violate an incident, based on the enumeration passed as parameter
	 * 
	 * @param incident the incident to be queried
	 * @param sf SubstituterFields element that selects which field is read
	 * @return semi-colon separated field values, or "-"
	 */
	public static String getViolatedMeasuresStringFields(Incident incident, SubstituterFields sf) {
		if (GenericExecutor.log.isLoggable(Level.FINER)) {
			GenericExecutor.log.finer("Entering getViolatedMeasuresStringFields method");
		}

		StringBuilder sb = new StringBuilder();

		if (incident == null) {
			return "-";
		}

		Measure m;
		// incident.getViolations() must be non-null; each violation contributes at most one value
		// followed by ';'.
		for (Violation v : incident.getViolations()) {
			if ((m = v.getViolatedMeasure()) != null) {
				switch ($SWITCH_TABLE$com$dynatrace$diagnostics$plugin$actionhelper$SubstituterFields()[sf.ordinal()]) {
					case 142:
						if (m.getName() != null && !m.getName().isEmpty()) {
							sb.append(m.getName()).append(";");
						}
						break;
					case 143:
						if (m.getDescription() != null && !m.getDescription().isEmpty()) {
							sb.append(m.getDescription()).append(";");
						}
						break;
					case 145:
						if (m.getUnit() != null && !m.getUnit().isEmpty()) {
							sb.append(m.getUnit()).append(";");
						}
						break;
					case 141:
						if (m.getApplication() != null && !m.getApplication().isEmpty()) {
							sb.append(m.getApplication()).append(";");
						}
						break;
					case 146:
						if (m.getSplittings() != null && !m.getSplittings().isEmpty()) {
							// Example: splittings [x, y] and [z] on two violations give "x; y;z",
							// since each violation's splittings are joined with "; " and
							// violations are separated by ';'.
							sb.append(collectionAsStringSC(m.getSplittings())).append(";");
						}
						break;
					case 151:
						Metric metric;
						if ((metric = m.getMetric()) != null && metric.getName() != null && !metric.getName().isEmpty()) {
							sb.append(metric.getName()).append(";");
						}
						break;
					case 152:
						if ((metric = m.getMetric()) != null && metric.getDescription() != null && !metric.getDescription().isEmpty()) {
							sb.append(metric.getDescription()).append(";");
						}
						break;
					case 153:
						if ((metric = m.getMetric()) != null && metric.getGroup() != null && !metric.getGroup().isEmpty()) {
							sb.append(metric.getGroup()).append(";");
						}
						break;
					case 154:
						if ((metric = m.getMetric()) != null && metric.getUnit() != null && !metric.getUnit().isEmpty()) {
							sb.append(metric.getUnit()).append(";");
						}
						break;
					default:
						break;
				}
			}
		}
		String msg;
		// The trailing ';' is removed; when nothing was collected the result is "-".
		if ((msg = sb.toString()).endsWith(";")) {
			msg = msg.substring(0, msg.length()-1);
		}
		if (msg.isEmpty()) {
			msg = "-";
		}
		return msg;
	}

	/**
	 * Obtain information about the TriggerValue, based on the enumeration passed as parameter, for fields related with Source
	 * 
	 * @param v Violation objects to be queried
	 * @param sf SubstituterFields element that selects which field is read
	 * @return String representing the field being asked
	 */
	public static String getViolatedTriggerValueStringFields(Violation v, SubstituterFields sf) {
		String response = "-";
		if (GenericExecutor.log.isLoggable(Level.FINER)) {
			GenericExecutor.log.finer("Entering getViolatedTriggerValueStringFields method");
		}

		if (v == null) {
			return response;
		}

		Collection<Violation.TriggerValue> t;
		Violation.TriggerValue tv;
		Source source;
		// Only the first trigger value of the violation is read; without one, or without a source,
		// the result is "-".
		if ((t = v.getTriggerValues()) != null && !t.isEmpty() && (tv = t.iterator().next()) != null && (source = tv.getSource()) != null) {
			// The type case returns at once, the name case returns per source class, the host case
			// falls through to the second switch, and any other field returns "-".
			switch ($SWITCH_TABLE$com$dynatrace$diagnostics$plugin$actionhelper$SubstituterFields()[sf.ordinal()]) {
				case 120: // source type
					response = source.getSourceType().name();
					return response;
				case 121: // source name
					switch ($SWITCH_TABLE$com$dynatrace$diagnostics$pdk$SourceType()[source.getSourceType().ordinal()]) {
						case 1:
							response = ((ServerSource)source).getName();
							return response;
						case 2:
							response = ((CollectorSource)source).getName();
							return response;
						case 3:
							// Arrays.toString gives "[g1, g2]", and cutting the brackets leaves
							// "g1, g2".
							response = Arrays.toString(((AgentGroupSource)source).getAgentGroupNames().toArray());
							response = response.substring(1, response.length()-1);
							return response;
						case 4:
							response = ((AgentSource)source).getName();
							return response;
						case 5:
							response = ((MonitorSource)source).getName();
							return response;
						default:
							break;
					}
					break;
				case 122: // source host
					break;
				default:
					return response;
			}
			// host of the source; a server reports its name here
			switch ($SWITCH_TABLE$com$dynatrace$diagnostics$pdk$SourceType()[source.getSourceType().ordinal()]) {
				case 1:
					response = ((ServerSource)source).getName();
					break;
				case 2:
					response = ((CollectorSource)source).getHost();
					break;
				case 4:
					response = ((AgentSource)source).getHost();
					break;
				case 5:
					// For a monitor the host is the part of its name from the '@' on, the '@'
					// included: "mon@web01" gives "@web01", and a name without '@' is returned
					// whole.
					response = ((MonitorSource)source).getName();
					int i = response.indexOf((int)'@');
					if (i != -1) {
						response = response.substring(i);
					}
					break;
				default:
					break;
			}
		}
		return response;
	}


	/**
	 * Obtain information about the TriggerValues, based on the enumeration passed as parameter, for fields related with Source
	 * 
	 * @param incident the incident to be queried
	 * @param sf SubstituterFields element that selects which field is read
	 * @return semi-colon separated strings with the parameter requested, or "-"
	 */
	public static String getViolatedTriggerValuesStringFields(Incident incident, SubstituterFields sf) {
		if (GenericExecutor.log.isLoggable(Level.FINER)) {
			GenericExecutor.log.finer("Entering getViolatedTriggerValuesStringFields method");
		}

		if (incident == null) {
			return "-";
		}

		StringBuilder sb = new StringBuilder();
		Collection<Violation.TriggerValue> t;
		Violation.TriggerValue tv;
		Source source;
		// Each violation contributes the source of its first trigger value only;
		// incident.getViolations() must be non-null.
		for (Violation v : incident.getViolations()) {
			if ((t = v.getTriggerValues()) != null && !t.isEmpty() && (tv = t.iterator().next()) != null && (source = tv.getSource()) != null) {
				// The switch uses the constant itself, so a single-value constant and its _ALL
				// twin give the same result. Example: two violations from agents app1 and app2
				// with the name field give "app1;app2".
				switch (sf) {
					case VIOLATED_TRIGGER_VALUE_SOURCE_TYPE:
					case VIOLATED_TRIGGER_VALUE_SOURCE_TYPE_ALL: // source type
						sb.append(source.getSourceType().name()).append(";");
						// continue here moves on to the next violation, skipping the host switch
						// below.
						continue;
					case VIOLATED_TRIGGER_VALUE_SOURCE_NAME:
					case VIOLATED_TRIGGER_VALUE_SOURCE_NAME_ALL: // source name
						switch ($SWITCH_TABLE$com$dynatrace$diagnostics$pdk$SourceType()[source.getSourceType().ordinal()]) {
							case 1:
								sb.append(((ServerSource)source).getName()).append(";");
								continue;
							case 2:
								sb.append(((CollectorSource)source).getName()).append(";");
								continue;
							case 3:
								String s = Arrays.toString(((AgentGroupSource)source).getAgentGroupNames().toArray());
								s = s.substring(1, s.length()-1);
								sb.append(s).append(";");
								continue;
							case 4:
								sb.append(((AgentSource)source).getName()).append(";");
								continue;
							case 5:
								sb.append(((MonitorSource)source).getName()).append(";");
								continue;
							default:
								break;
						}
						break;
					case VIOLATED_TRIGGER_VALUE_SOURCE_HOST:
					case VIOLATED_TRIGGER_VALUE_SOURCE_HOST_ALL: // source host
						break;
					default:
						// Any other field adds nothing for this violation and the loop continues.
						continue;
				}
				// host of the source; a server reports its name here
				switch ($SWITCH_TABLE$com$dynatrace$diagnostics$pdk$SourceType()[source.getSourceType().ordinal()]) {
					case 1:
						sb.append(((ServerSource)source).getName()).append(";");
						break;
					case 2:
						sb.append(((CollectorSource)source).getHost()).append(";");
						break;
					case 4:
						sb.append(((AgentSource)source).getHost()).append(";");
						break;
					case 5:
						String monitorName = ((MonitorSource)source).getName(); 
						int i = monitorName.indexOf((int)'@');
						if (i != -1) {
							monitorName = monitorName.substring(i);
						}
						sb.append(monitorName).append(";");
						break;
					default:
						break;
				}
			}
		}
		String msg;
		// The trailing ';' is removed; an empty result becomes "-".
		if ((msg = sb.toString()).endsWith(";")) {
			msg = msg.substring(0, msg.length()-1);
		}
		if (msg.isEmpty()) {
			msg = "-";
		}
		return msg;
	}	


	/**
	 * Joins the strings of the collection, separated by a comma and a space
	 * 
	 * @param c the strings to join
	 * @return the joined string, or "-" if the collection is empty
	 */
	public static String collectionAsString(Collection<String> c) {
		// Example: ["a", "b"] gives "a, b"; an empty collection gives "-", while [""] gives ""
		// because removing the separator leaves nothing. c must be non-null.
		StringBuilder sb = new StringBuilder(256);
		if (GenericExecutor.log.isLoggable(Level.FINER)) {
			GenericExecutor.log.finer("Entering collectionAsString method");
		}

		for (String e : c) {
			sb.append(e).append(", ");
		}
		String ret = sb.toString();
		if (!ret.isEmpty()) {
			ret = ret.substring(0, ret.length() - 2); //taking off comma and space
		} else {
			ret = "-";
		}

		return ret;
	}


	/**
	 * Joins the strings of the collection, separated by a semicolon and a space
	 * 
	 * @param c the strings to join
	 * @return the joined string, or "-" if the collection is empty
	 */
	public static String collectionAsStringSC(Collection<String> c) {
		if (GenericExecutor.log.isLoggable(Level.FINER)) {
			GenericExecutor.log.finer("Entering collectionAsStringSC method");
		}

		// Example: ["a", "b"] gives "a; b"; an empty collection gives "-". c must be non-null.
		StringBuilder sb = new StringBuilder(256);
		for (String e : c) {
			sb.append(e).append("; ");
		}
		String ret = sb.toString();
		if (!ret.isEmpty()) {
			ret = ret.substring(0, ret.length() - 2); //taking off semicolon and space
		} else {
			ret = "-";
		}

		return ret;
	}

	/**
	 * Obtain information about the TriggerValue, based on the enumeration passed as parameter, and fields of type double
	 * 
	 * @param v Violation to be queried
	 * @param sf SubstituterFields element that selects which field is read
	 * @return the requested value, or NaN
	 */
	public static double getViolatedTriggerValueDoubleFields(Violation v, SubstituterFields sf) {
		if (GenericExecutor.log.isLoggable(Level.FINER)) {
			GenericExecutor.log.finer("Entering getViolatedTriggerValueDoubleFields method");
		}

		// The boxed NaN is unboxed on return, so callers see a plain double.
		Double d = Double.NaN;
		if (v == null) {
			return d;
		}
		Collection<Violation.TriggerValue> t;
		Violation.TriggerValue tv;

		if ((t = v.getTriggerValues()) != null && !t.isEmpty()) {		
			// Only two case positions read a value, both taking the first trigger value; every
			// other field leaves NaN.
			switch ($SWITCH_TABLE$com$dynatrace$diagnostics$plugin$actionhelper$SubstituterFields()[sf.ordinal()]) {
				case 109:
				case 123:
					if ((tv = t.iterator().next()) != null && tv.getValue() != null) {
						d = tv.getValue().getValue();
					}
					break;
				default:
					break;
			}
		}
		return d;
	}


	/**
	 * Obtain information about the TriggerValues, based on the enumeration passed as parameter, for fields of type double
	 * 
	 * @param incident the incident to be queried
	 * @param sf SubstituterFields element that selects which field is read
	 * @return semi-colon separated values, "-" if there are none, or "" if the incident is null
	 */
	public static String getViolatedTriggerValuesDoubleFields(Incident incident, SubstituterFields sf) {
		if (GenericExecutor.log.isLoggable(Level.FINER)) {
			GenericExecutor.log.finer("Entering getViolatedTriggerValuesDoubleFields method");
		}

		StringBuilder sb = new StringBuilder();

		if (incident == null) {
			return "";
		}

		Collection<Violation.TriggerValue> tvs;
		String ret;
		// incident.getViolations() must be non-null. Every trigger value of every violation is
		// joined: values 12.5 and 40.0 give "12.5;40.0".
		for (Violation vio : incident.getViolations()) {
			switch ($SWITCH_TABLE$com$dynatrace$diagnostics$plugin$actionhelper$SubstituterFields()[sf.ordinal()]) {
				case 144:
				case 158:
					if ((tvs = vio.getTriggerValues()) != null && !tvs.isEmpty()) {
						for (Violation.TriggerValue tv : tvs) {
							if (tv.getValue() != null) {
								sb.append(String.valueOf(tv.getValue().getValue())).append(";");
							}
						}
					}
					break;
				default:
					break;
			}			
		}
		// The trailing ';' is removed; nothing collected gives "-", unlike the "" returned for a
		// null incident.
		if ((ret = sb.toString()).endsWith(";")) {
			ret = ret.substring(0, ret.length()-1);
		}
		if (ret.isEmpty()) {
			ret = "-";
		}
		return ret;
	}


	/**
	 * Obtain information about the Measure, based on the enumeration passed as parameter, and fields of type double
	 * 
	 * @param v Violation to be queried
	 * @param sf SubstituterFields element that selects which threshold is read
	 * @return the requested threshold value, or NaN
	 */
	public static double getViolatedMeasureDoubleFields(Violation v, SubstituterFields sf) {
		double d = Double.NaN;
		if (GenericExecutor.log.isLoggable(Level.FINER)) {
			GenericExecutor.log.finer("Entering getViolatedMeasureDoubleFields method");
		}

		if (v == null) {
			return d;
		}

		Measure m;
		if ((m = v.getViolatedMeasure()) != null) {
			// Each case reads its threshold's number, leaving NaN when that threshold is missing;
			// other fields also give NaN.
			switch ($SWITCH_TABLE$com$dynatrace$diagnostics$plugin$actionhelper$SubstituterFields()[sf.ordinal()]) {
				case 112: // upper severe threshold
					if (m.getUpperSevere() != null) {
						d = m.getUpperSevere().getValue().getValue();
					}
					break;
				case 113: // lower severe threshold
					if (m.getLowerSevere() != null) {
						d = m.getLowerSevere().getValue().getValue();
					}
					break;
				case 114: // upper warning threshold
					if (m.getUpperWarning() != null) {
						d = m.getUpperWarning().getValue().getValue();
					}
					break;
				case 115: // lower warning threshold
					if (m.getLowerWarning() != null) {
						d = m.getLowerWarning().getValue().getValue();
					}
					break;
				default:
					break;
			}
		}
		return d;
	}


	public static String getViolatedMeasuresDoubleFields(final Incident incident, final SubstituterFields field) {
		if (GenericExecutor.log.isLoggable(Level.FINER)) {
			GenericExecutor.log.finer("Entering getViolatedMeasuresDoubleFields method");
		}
		if (incident == null) {
			return "-";
		}
		final StringBuilder sb = new StringBuilder();
    	Measure m;
        for (final Violation v : incident.getViolations()) {
            if ((m = v.getViolatedMeasure()) == null) {
            	continue;
            }
			// The switch uses the constants themselves, and only the four _ALL threshold constants
			// produce output; any other field gives "-". Example: upper severe thresholds 90.0 and
			// 80.0 give "90.0;80.0".
			switch(field) {
			case VIOLATED_MEASURE_TRESHOLD_UPPER_SEVERE_ALL:
				 if (m.getUpperSevere() != null) {
					 sb.append(String.valueOf(m.getUpperSevere().getValue().getValue())).append(";");
				 }				
				break;
			case VIOLATED_MEASURE_TRESHOLD_LOWER_SEVERE_ALL:
				 if (m.getLowerSevere() != null) {
					 sb.append(String.valueOf(m.getLowerSevere().getValue().getValue())).append(";");					
				 }
				break;
			case VIOLATED_MEASURE_TRESHOLD_UPPER_WARNING_ALL:
				 if (m.getUpperWarning() != null) {
					 sb.append(String.valueOf(m.getUpperWarning().getValue().getValue())).append(";");					
				 }				
				break; 
			case VIOLATED_MEASURE_TRESHOLD_LOWER_WARNING_ALL:
				 if (m.getLowerWarning() != null) {					 
					 sb.append(String.valueOf(m.getLowerWarning().getValue().getValue())).append(";");
				 }
				break;
			default:
            	break;
			}
		}
		String s = sb.toString();
        if (s.endsWith(";")) {
        	s = s.substring(0, s.length() - 1);
        }
    	if (s.isEmpty()) {
    		s = "-";
    	}
    	return s;
	}

    /**
     * Builds the same header-to-messages map as getViolations; superseded keys are removed in one
     * removeAll call instead of one by one.
     */
    public static Map<String, List<String>> getJsonHeaderMessage(final ActionEnvironment env, final Incident incident) {
		if (GenericExecutor.log.isLoggable(Level.FINER)) {
			GenericExecutor.log.finer("Entering getViolations method");
		}
        final Map<String, List<String>> result = new HashMap<String, List<String>>();
        String headerName = null;
        Measure violatedMeasure = null;
        int i = 0;
        if ((incident == null) || (incident.getViolations() == null)) {
        	return result;
        }
		if (GenericExecutor.log.isLoggable(Level.FINER)) {
			GenericExecutor.log.finer(new StringBuilder("getViolations method: incident start time ").append(incident.getStartTime()).append(", incident message '").append(incident.getMessage()).append("'").toString());
		}
        // The label lets the key scan below skip the whole violation from inside its inner loop.
        violations:
        for (final Violation violation : incident.getViolations()) {
        	if (violation == null) {
        		continue;
        	}
        	String location = "";
			if (GenericExecutor.log.isLoggable(Level.FINER)) {
				GenericExecutor.log.finer(new StringBuilder("getViolations method: violated measure '").append(violation.getViolatedMeasure().getName()).append("', violated measure source type '").append(violation.getViolatedMeasure().getSource().getSourceType().name()).append("'").toString());
			}
			if (GenericExecutor.log.isLoggable(Level.FINER) && (violation.getViolatedMeasure() != null) && (violation.getViolatedMeasure().getMetric() != null)) {
				GenericExecutor.log.finer(new StringBuilder("getViolations method: Violation #").append(++i).append(". violated measure name: '").append(violation.getViolatedMeasure().getName()).append("'; Violated metric name: '").append(violation.getViolatedMeasure().getMetric().getName()).append("'; Violated metric group: '").append(violation.getViolatedMeasure().getMetric().getGroup()).append("'").toString());
				
				for (final Violation.TriggerValue triggerValue : violation.getTriggerValues()) {
					if ((triggerValue != null) && (triggerValue.getValue() != null)) {
						GenericExecutor.log.finer(new StringBuilder("getViolations method:     trigger value: '").append(triggerValue.getValue().getValue()).append("'").toString());
					}
				}
			}
			String violatedMeasureName;
			violatedMeasure = violation.getViolatedMeasure();
        	// Header choice: the measure name for non-monitor sources; for monitor or missing
        	// sources the metric name, with the rest of the measure name as location; the metric
        	// name when the measure has no name; "-" when nothing is usable.
        	if ((violatedMeasure != null) && ((violatedMeasureName = violatedMeasure.getName()) != null) && !violatedMeasureName.isEmpty()) {
        		final Metric metric;
        		String metricName;
        		if (((metric = violatedMeasure.getMetric()) != null) && ((metricName = metric.getName()) != null)) {
                    final Source source;
                    if (((source = violatedMeasure.getSource()) != null) && !source.getSourceType().equals(SourceType.Monitor)) {
                    	headerName = violatedMeasureName;
                    } else {
                        // A monitor measure that is exactly its metric is skipped when the
                        // incident has more than one violation; a sole violation is still
                        // reported.
                        if (metricName.equals(violatedMeasureName) && (incident.getViolations().size() > 1)) {
                        	continue;
                        }
                        headerName = metricName;
                        if (violatedMeasureName.length() > metricName.length()) {
                        	location = violatedMeasureName.substring(metricName.length()).trim();
                        }                    	
                    }
        		} else {
        			headerName = "-";
        		}
        	} else {
        		Metric metric1;
        		if (((violatedMeasure = violation.getViolatedMeasure()) != null) && ((metric1 = violatedMeasure.getMetric()) != null) && (metric1.getName() != null) && !metric1.getName().isEmpty()) {
        			headerName = metric1.getName();
        		} else { 
        			headerName = "-";
        		}
        	}
			if (GenericExecutor.log.isLoggable(Level.FINER)) {
				GenericExecutor.log.finer(new StringBuilder("getViolations method: headerName = '").append(headerName).append("' location = '").append(location).append("'").toString());
			}
        	final List<String> removeList = new ArrayList<String>();
        	// shorter keys contained in this header are replaced; if a key already covers it, the violation is skipped
        	for (final String s : result.keySet()) {
        		if (headerName.length() > s.length()) {
                	if (headerName.indexOf(s) != -1) {
                		removeList.add(s);
                	}
                	continue;
        		} else if ((headerName.length() < s.length()) ? (s.indexOf(headerName) != -1) : headerName.equals(s)) {
                	continue violations;
                }
        	}
    		if (!removeList.isEmpty()) {
    			if (GenericExecutor.log.isLoggable(Level.FINER)) {
    				GenericExecutor.log.finer(new StringBuilder("getViolations method: removeList is '").append(Arrays.toString(removeList.toArray())).append("'").toString());
    			}
    			if (GenericExecutor.log.isLoggable(Level.FINER)) {
    				GenericExecutor.log.finer(new StringBuilder("getViolations method: before removing keys the result map is '").append(Arrays.toString(result.entrySet().toArray())).append("'").toString());
				}
    			// Keys are collected first and removed after the scan, since removing while
    			// iterating the key set would throw ConcurrentModificationException.
    			result.keySet().removeAll(removeList);
    			if (GenericExecutor.log.isLoggable(Level.FINER)) {
    				GenericExecutor.log.finer(new StringBuilder("getViolations method: after removing keys the result map is '").append(Arrays.toString(result.entrySet().toArray())).append("'").toString());
				}
    		}
        	List<String> values = new ArrayList<String>();
			// Example: the location "(n@web01)" loses its first and last character and becomes
			// "n@web01: ", the prefix of every message for this header.
			if (location.length() > 2) {
				location = new StringBuilder(location.substring(1, location.length() - 1)).append(": ").toString();
			}
			final Threshold violatedThreshold;
			final Collection<Violation.TriggerValue> tvaluesCollection;
        	// A violation without threshold or trigger values adds no entry, although any shorter
        	// keys its header covered were already removed above.
        	if (((violatedThreshold = violation.getViolatedThreshold()) != null) && ((tvaluesCollection = violation.getTriggerValues()) != null)) {
	        	for (final Violation.TriggerValue triggerValue : tvaluesCollection) {
	        		final StringBuilder triggerValueAsString = new StringBuilder(location);
					final String measuredValue = triggerValue.getValue().toString();
					final double thresholdValue = violatedThreshold.getValue().getValue();
					if (GenericExecutor.log.isLoggable(Level.FINER)) {
						GenericExecutor.log.finer(new StringBuilder("getViolations method: thresholdValue is '").append(thresholdValue).append("'").toString());
					}
					// A NaN threshold cannot be compared in words, so the incident message is used
					// instead.
					if (!Double.valueOf(thresholdValue).isNaN()) {
						final String thresholdvalueString = violatedThreshold.getValue().toString();
						final Threshold.Type ttype = violatedThreshold.getType();
						if (ttype == Threshold.Type.UpperSevere) {
							// Upper thresholds produce "should be lower than" and lower ones
							// "should be higher than"; severe and warning read the same.
							triggerValueAsString.append(MessageFormat.format("Was {0} but should be lower than {1}.", measuredValue, thresholdvalueString));
						} else if (ttype == Threshold.Type.UpperWarning) {
							triggerValueAsString.append(MessageFormat.format("Was {0} but should be lower than {1}.", measuredValue, thresholdvalueString));
						} else if (ttype == Threshold.Type.LowerSevere) {
							triggerValueAsString.append(MessageFormat.format("Was {0} but should be higher than {1}.", measuredValue, thresholdvalueString));
						} else if (ttype == Threshold.Type.LowerWarning) {
							triggerValueAsString.append(MessageFormat.format("Was {0} but should be higher than {1}.", measuredValue, thresholdvalueString));
						}
					} else {
						triggerValueAsString.append(incident.getMessage());
					}
					if (GenericExecutor.log.isLoggable(Level.FINER)) {
						GenericExecutor.log.finer(new StringBuilder("getViolations method: triggerValueAsString = '").append(triggerValueAsString.toString()).append("'").toString());
					}
		        	String s;
					// Identical messages within one header are kept once.
					if (!values.contains(s = triggerValueAsString.toString())) {
						values.add(s);
					}
	        	}
	        	// With no messages, or only an empty one, the list is replaced by the incident
	        	// message alone.
	        	if ((values.size() == 0) || ((values.size() == 1) && values.get(0).isEmpty())) {
	        		(values = new ArrayList<String>()).add(incident.getMessage());
	        	}
	        	result.put(headerName, values);
        	}
        }
        return result;
    }
    
    /**
     * Per-violation form of the header logic used for the JSON model. It returns at most one
     * element, and an empty list for a null violation, a skipped monitor measure, or a violation
     * without threshold or trigger values. Unusable names give the header "" instead of "-".
     */
    public static List<JsonHeaderMessage> getJsonHeaderMessage(final Violation violation, final String message, final int violationSize) {
		if (GenericExecutor.log.isLoggable(Level.FINER)) {
			GenericExecutor.log.finer("Entering getViolations method");
		}
        final List<JsonHeaderMessage> result = new ArrayList<JsonHeaderMessage>();
		if (violation == null) {
    		return result;
    	}
        String headerName = null;
        Measure violatedMeasure = null;
        String location = "";
		if(((violatedMeasure = violation.getViolatedMeasure()) != null) && ((violatedMeasure.getName() != null)) && !violatedMeasure.getName().isEmpty()) {
    		final Metric metric;
    		String metricName;
    		if (((metric = violatedMeasure.getMetric()) != null) && ((metricName = metric.getName()) != null)) {
    			final Source source;
                if (((source = violatedMeasure.getSource()) != null) && !source.getSourceType().equals(SourceType.Monitor)) {
                	headerName = violatedMeasure.getName();
                } else {
                    // violationSize stands in for the incident's violation count, so a bare
                    // monitor metric is dropped only when other violations exist.
                    if (metricName.equals(violatedMeasure.getName()) && (violationSize > 1)) {
                    	return result;
                    }
                    headerName = metricName;
                    if (violatedMeasure.getName().length() > metricName.length()) {
                    	location = violatedMeasure.getName().substring(metricName.length()).trim();
                    }                    	
                }
    		} else {
    			headerName = "";
    		}
    	} else {
    		Metric metric1;
    		if (((violatedMeasure = violation.getViolatedMeasure()) != null) && ((metric1 = violatedMeasure.getMetric()) != null) && (metric1.getName() != null) && !metric1.getName().isEmpty()) {
    			headerName = metric1.getName();
    		} else { 
    			headerName = "";
    		}
    	}
		if (GenericExecutor.log.isLoggable(Level.FINER)) {
			GenericExecutor.log.finer(new StringBuilder("getViolations method: headerName = '").append(headerName).append("' location = '").append(location).append("'").toString());
		}
    	List<String> values = new ArrayList<String>();
		// The location loses its outer characters and gains ": ", e.g. "(n@web01)" becomes
		// "n@web01: ".
		if (location.length() > 2) {
			location = new StringBuilder(location.substring(1, location.length() - 1)).append(": ").toString();
		}
		final Threshold violatedThreshold;
		final Collection<Violation.TriggerValue> tvaluesCollection;
    	if (((violatedThreshold = violation.getViolatedThreshold()) != null) && ((tvaluesCollection = violation.getTriggerValues()) != null)) {
        	for (final Violation.TriggerValue triggerValue : tvaluesCollection) {
        		final StringBuilder triggerValueAsString = new StringBuilder(location);
				final String measuredValue = triggerValue.getValue().toString();
				final double thresholdValue = violatedThreshold.getValue().getValue();
				if (GenericExecutor.log.isLoggable(Level.FINER)) {
					GenericExecutor.log.finer(new StringBuilder("getViolations method: thresholdValue is '").append(thresholdValue).append("'").toString());
				}
				if (!Double.valueOf(thresholdValue).isNaN()) {
					final String thresholdvalueString = violatedThreshold.getValue().toString();
					final Threshold.Type ttype = violatedThreshold.getType();
					if (ttype == Threshold.Type.UpperSevere) {
						triggerValueAsString.append(MessageFormat.format("Was {0} but should be lower than {1}.", measuredValue, thresholdvalueString));
					} else if (ttype == Threshold.Type.UpperWarning) {
						triggerValueAsString.append(MessageFormat.format("Was {0} but should be lower than {1}.", measuredValue, thresholdvalueString));
					} else if (ttype == Threshold.Type.LowerSevere) {
						triggerValueAsString.append(MessageFormat.format("Was {0} but should be higher than {1}.", measuredValue, thresholdvalueString));
					} else if (ttype == Threshold.Type.LowerWarning) {
						triggerValueAsString.append(MessageFormat.format("Was {0} but should be higher than {1}.", measuredValue, thresholdvalueString));
					}
				} else {
					// A NaN threshold uses the incident message passed by the caller.
					triggerValueAsString.append(message);
				}
				if (GenericExecutor.log.isLoggable(Level.FINER)) {
					GenericExecutor.log.finer(new StringBuilder("getViolations method: triggerValueAsString = '").append(triggerValueAsString.toString()).append("'").toString());
				}
	        	String s;
				if (!values.contains(s = triggerValueAsString.toString())) {
					values.add(s);
				}
        	}
        	// An empty result is replaced by the incident message, so every returned element has
        	// at least one message.
        	if ((values.size() == 0) || ((values.size() == 1) && values.get(0).isEmpty())) {
        		(values = new ArrayList<String>()).add(message);
        	}
        	final JsonHeaderMessage jhm = new JsonHeaderMessage();
        	jhm.setVIOLATION_HEADER(headerName);
        	jhm.setVIOLATION_MESSAGE(values);
        	result.add(jhm);
        }
    	return result;
    }
    
	/**
     * Obtain the set of violations for the specified incident.
     *
     * @param env
     *            The action environment.
     * @param incident
     *            The incident to obtain the violations for.
     * @return A map of violation headers (e.g. measure names) associated with a set of violation messages (for that
     *         particular measure)
     */
    public static Map<String, List<String>> getViolations(final ActionEnvironment env, final Incident incident) {
		if (GenericExecutor.log.isLoggable(Level.FINER)) {
			GenericExecutor.log.finer("Entering getViolations method");
		}
        // The key logic runs per violation in collection order, so which header survives can
        // depend on that order when headers contain one another.
        final Map<String, List<String>> result = new HashMap<String, List<String>>();
        String headerName = null;
        Measure violatedMeasure = null;
        int i = 0;
        if ((incident == null) || (incident.getViolations() == null)) {
        	return result;
        }
		if (GenericExecutor.log.isLoggable(Level.FINER)) {
			GenericExecutor.log.finer(new StringBuilder("getViolations method: incident start time ").append(incident.getStartTime()).append(", incident message '").append(incident.getMessage()).append("'").toString());
		}
        violations:
        for (final Violation violation : incident.getViolations()) {
        	if (violation == null) {
        		continue;
        	}
        	String location = "";
			if (GenericExecutor.log.isLoggable(Level.FINER)) {
				GenericExecutor.log.finer(new StringBuilder("getViolations method: violated measure '").append(violation.getViolatedMeasure().getName()).append("', violated measure source type '").append(violation.getViolatedMeasure().getSource().getSourceType().name()).append("'").toString());
			}
			if (GenericExecutor.log.isLoggable(Level.FINER) && (violation.getViolatedMeasure() != null) && (violation.getViolatedMeasure().getMetric() != null)) {
				GenericExecutor.log.finer(new StringBuilder("getViolations method: Violation #").append(++i).append(". violated measure name: '").append(violation.getViolatedMeasure().getName()).append("'; Violated metric name: '").append(violation.getViolatedMeasure().getMetric().getName()).append("'; Violated metric group: '").append(violation.getViolatedMeasure().getMetric().getGroup()).append("'").toString());
				
				for (final Violation.TriggerValue triggerValue : violation.getTriggerValues()) {
					if ((triggerValue != null) && (triggerValue.getValue() != null)) {
						GenericExecutor.log.finer(new StringBuilder("getViolations method:     trigger value: '").append(triggerValue.getValue().getValue()).append("'").toString());
					}
				}
			}
			String violatedMeasureName;
			violatedMeasure = violation.getViolatedMeasure();
        	// Header choice: measure name for non-monitor sources; metric name for monitor or
        	// missing sources, with the remaining measure name as location; metric name for an
        	// unnamed measure; "-" otherwise.
        	if ((violatedMeasure != null) && ((violatedMeasureName = violatedMeasure.getName()) != null) && !violatedMeasureName.isEmpty()) {
        		final Metric metric;
        		String metricName;
        		if (((metric = violatedMeasure.getMetric()) != null) && ((metricName = metric.getName()) != null)) {
                    final Source source;
                    if (((source = violatedMeasure.getSource()) != null) && !source.getSourceType().equals(SourceType.Monitor)) {
                    	headerName = violatedMeasureName;
                    } else {
                        // A monitor measure that is exactly its metric is skipped when the
                        // incident has more than one violation.
                        if (metricName.equals(violatedMeasureName) && (incident.getViolations().size() > 1)) {
                        	continue;
                        }
                        headerName = metricName;
                        if (violatedMeasureName.length() > metricName.length()) {
                        	location = violatedMeasureName.substring(metricName.length()).trim();
                        }                    	
                    }
        		} else {
        			headerName = "-";
        		}
        	} else {
        		Metric metric1;
        		if (((violatedMeasure = violation.getViolatedMeasure()) != null) && ((metric1 = violatedMeasure.getMetric()) != null) && (metric1.getName() != null) && !metric1.getName().isEmpty()) {
        			headerName = metric1.getName();
        		} else { 
        			headerName = "-";
        		}
        	}
			if (GenericExecutor.log.isLoggable(Level.FINER)) {
				GenericExecutor.log.finer(new StringBuilder("getViolations method: headerName = '").append(headerName).append("' location = '").append(location).append("'").toString());
			}
        	final List<String> keysToBeRemoved = new ArrayList<String>();
        	// shorter keys contained in this header are replaced; if a key already covers it, the violation is skipped
        	for (final String s : result.keySet()) {
        		if (headerName.length() > s.length()) {
                	if (headerName.indexOf(s) != -1) {
                		keysToBeRemoved.add(s);
                	}
                	continue;
        		} else if ((headerName.length() < s.length()) ? (s.indexOf(headerName) != -1) : headerName.equals(s)) {
                	continue violations;
                }
        	}
			if (GenericExecutor.log.isLoggable(Level.FINER)) {
				GenericExecutor.log.finer(new StringBuilder("getViolations method: size of the list with to be removed keys is ").append(keysToBeRemoved.size()).toString());
			}
			// Removal happens after the scan because changing the map while iterating its key set
			// would throw ConcurrentModificationException.
			final Iterator<String> iterator = keysToBeRemoved.iterator();
			while (iterator.hasNext()) {
				final String s = iterator.next();
				if (GenericExecutor.log.isLoggable(Level.FINER)) {
					GenericExecutor.log.finer(new StringBuilder("getViolations method: removing from the result map the following key '").append(s).append("'").toString());
				}
				result.remove(s);
			}
        	List<String> values = new ArrayList<String>();
			// Example: "(n@web01)" becomes "n@web01: ", which prefixes each message of this
			// header.
			if (location.length() > 2) {
				location = new StringBuilder(location.substring(1, location.length() - 1)).append(": ").toString();
			}
			final Threshold violatedThreshold;
			final Collection<Violation.TriggerValue> tvaluesCollection;
        	// Without threshold or trigger values no entry is added, though shorter keys were
        	// already removed above.
        	if (((violatedThreshold = violation.getViolatedThreshold()) != null) && ((tvaluesCollection = violation.getTriggerValues()) != null)) {
	        	for (final Violation.TriggerValue triggerValue : tvaluesCollection) {
	        		final StringBuilder triggerValueAsString = new StringBuilder(location);
					final String measuredValue = triggerValue.getValue().toString();
					final double thresholdValue = violatedThreshold.getValue().getValue();
					if (GenericExecutor.log.isLoggable(Level.FINER)) {
						GenericExecutor.log.finer(new StringBuilder("getViolations method: thresholdValue is '").append(thresholdValue).append("'").toString());
					}
					// A NaN threshold falls back to the incident message.
					if (!Double.valueOf(thresholdValue).isNaN()) {
						final String thresholdvalueString = violatedThreshold.getValue().toString();
						final Threshold.Type ttype = violatedThreshold.getType();
						if (ttype == Threshold.Type.UpperSevere) {
							triggerValueAsString.append(MessageFormat.format("Was {0} but should be lower than {1}.", measuredValue, thresholdvalueString));
						} else if (ttype == Threshold.Type.UpperWarning) {
							triggerValueAsString.append(MessageFormat.format("Was {0} but should be lower than {1}.", measuredValue, thresholdvalueString));
						} else if (ttype == Threshold.Type.LowerSevere) {
							triggerValueAsString.append(MessageFormat.format("Was {0} but should be higher than {1}.", measuredValue, thresholdvalueString));
						} else if (ttype == Threshold.Type.LowerWarning) {
							triggerValueAsString.append(MessageFormat.format("Was {0} but should be higher than {1}.", measuredValue, thresholdvalueString));
						}
					} else {
						triggerValueAsString.append(incident.getMessage());
					}
					if (GenericExecutor.log.isLoggable(Level.FINER)) {
						GenericExecutor.log.finer(new StringBuilder("getViolations method: triggerValueAsString = '").append(triggerValueAsString.toString()).append("'").toString());
					}
		        	String s;
					if (!values.contains(s = triggerValueAsString.toString())) {
						values.add(s);
					}
	        	}
	        	// An empty list, or one with a single empty string, becomes the incident message
	        	// alone.
	        	if ((values.size() == 0) || ((values.size() == 1) && values.get(0).isEmpty())) {
	        		(values = new ArrayList<String>()).add(incident.getMessage());
	        	}
	        	result.put(headerName, values);
        	}
        }
        return result;
    }
    
	/**
	 * Presets every variable to "-", then copies list elements in order until either runs out.
	 * Example: variables [A1, A2, A3] with names [x] give A1 = "x" and A2, A3 = "-".
	 * record.getSources() must be non-null.
	 */
	public static void setSourceTypeVariables(final SourceType type, final String[] variables, final boolean isNames, final Map<String, String> substituterMap, final ActionData record) {
		if (GenericExecutor.log.isLoggable(Level.FINER)) {
			GenericExecutor.log.finer("Entering setSourceTypeVariables method");
		}
		int i;
		for (i = 0; i < variables.length; i++) {
			substituterMap.put(variables[i], "-");
		}
		final SourceReferences sr;
		if (((sr = record.getSources().get(type)) != null)) {
			final List<String> list;
			// isNames picks the names list; false picks the host list, as used for servers.
			if (isNames) {
				list = sr.getSourceNames();
			} else {
				list = sr.getSourceHosts();
			}
			if ((list != null) && !list.isEmpty()) {
	            int i1 = 0;
	            for (i = 0; (i < variables.length) && (i1 < list.size()); ++i, ++i1) {
					substituterMap.put(variables[i], list.get(i1));
				}
	            return;
			}
		}
	}


	/**
	 * Presets every variable to "-", then resolves the entry's hosts, stores the IP list and its
	 * ", "-joined string in the entry, and copies IPs into the variables in order.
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
			// Hosts that cannot be resolved still yield a value, from the ActionData lookup or
			// "-", so the IP list can be non-empty when DNS fails.
			List<String> list = translateHostNameToIpAddress(sr.getSourceHosts(), record);
			if (list == null || list.isEmpty()) {
				return;
			}
			List<String> targetList;
			// The IP list must be empty, so this runs once per entry; reusing an ActionData whose
			// IPs were already filled makes it throw.
			if ((targetList = sr.getSourceHostsIpAddresses()).isEmpty()) {
				for (String ipAddress : list) {
					targetList.add(ipAddress);
				}
				// StringUtils.join separates the IPs with ", ", matching the other joined strings
				// of the entry.
				sr.setAllHostsIpAddresses(StringUtils.join(list.toArray(), ", ")); //$NON-NLS-1$
				for (int i = 0; i < variables.length && i < list.size(); i++) {
					substituterMap.put(variables[i], list.get(i));
				}
			} else {
				throw new RuntimeException("setIpAddressSourceTypeVariables method: sourceHostsIpAddress array list of the SourceReference class must \be empty but it is not. Internal error"); //$NON-NLS-1$
			}
		}
	}

	public static List<String> translateHostNameToIpAddress(List<String> srcList, ActionData record) {
		List<String> list = new ArrayList<String>();
		if (GenericExecutor.log.isLoggable(Level.FINER)) {
			GenericExecutor.log.finer("Entering translateHostNameToIpAddress method");
		}
		for (String dnsName : srcList) {
			String name;
			// trim never returns null; blank names are skipped, so the result can be shorter than
			// srcList.
			if ((name = dnsName.trim()) != null && !name.isEmpty()) {
				try {
					// InetAddress.getByName may block on a DNS lookup; a literal IP address string
					// is returned as it is.
					InetAddress ipAddress = InetAddress.getByName(name);
					list.add(ipAddress.getHostAddress());
					if (GenericExecutor.log.isLoggable(Level.FINER)) {
						GenericExecutor.log.finer("translateHostNameToIpAddress method: DNS name is '" //$NON-NLS-1$
								+ name + "', IP address is '" //$NON-NLS-1$
								+ ipAddress.getHostAddress() + "'"); //$NON-NLS-1$
					}
				} catch (UnknownHostException e) {
					String strIpAddress;
					// An unresolvable name is looked up in the ActionData properties, with "-" as
					// the default.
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
	 * Logs every map entry at FINER with a running number; the caller checks the level beforehand.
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
	 * Writes one line per incident field at the given level; null incidents are counted but not
	 * described.
	 */
	public static void logIncidents(Level level, String caller, Collection<Incident> incidents) {
		GenericExecutor.log.log(level, "Entering logIncidents method"); //$NON-NLS-1$
		GenericExecutor.log.log(level, caller + ": populated incidents collection: " //$NON-NLS-1$
				+ ((incidents != null) ? "size of the Incidents Collection is " //$NON-NLS-1$
				+ incidents.size() : " Collection of incidents is null")); //$NON-NLS-1$
		if (incidents != null) {
			int i = 0;
			for (Incident incident : incidents) {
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
					// A null duration is logged as "-", otherwise the raw milliseconds.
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
	 * For each incident logs its violations, and per violation its measure, threshold and trigger
	 * values. Incidents must be non-null here, as getViolations is called on each.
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
							// The threshold is logged both as its plain double and through
							// toString, with "-" when missing.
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
	 * Logs each field of the measure with "-" for null values, and the source details through
	 * getSourceHostNames.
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
	 * Logs each trigger value's source and its value as double and as toString, numbering entries
	 * from 1.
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
				s = ((triggerValue.getValue() != null) ? Double.toString(triggerValue.getValue().getValue()) : "-");//$NON-NLS-1$
				s1 = ((triggerValue.getValue() != null) ? triggerValue.getValue().toString() : "-");//$NON-NLS-1$
				GenericExecutor.log.log(level, newCaller + " Value: '" + s //$NON-NLS-1$
						+ "': toString: '" + s1 + "'"); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
	}

	/**
	 * Logs the names and hosts of one source by its type; despite the name it returns nothing and
	 * only writes log lines.
	 */
	public static void getSourceHostNames(Level level, String caller, Source source) {
		if (GenericExecutor.log.isLoggable(level)) {
			GenericExecutor.log.log(level, "Entering getSourceHostNames method"); //$NON-NLS-1$
		}
		if (source == null) {
			return;
		}
		// The builder starts from the caller's prefix and is appended to for each line written.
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
