package com.dynatrace.diagnostics.plugin.actionhelper;

import com.dynatrace.diagnostics.pdk.ActionEnvironment;
import com.dynatrace.diagnostics.pdk.AgentGroupSource;
import com.dynatrace.diagnostics.pdk.AgentSource;
import com.dynatrace.diagnostics.pdk.CollectorSource;
import com.dynatrace.diagnostics.pdk.Incident;
import com.dynatrace.diagnostics.pdk.Measure;
import com.dynatrace.diagnostics.pdk.Metric;
import com.dynatrace.diagnostics.pdk.MonitorSource;
import com.dynatrace.diagnostics.pdk.ServerSource;
import com.dynatrace.diagnostics.pdk.Source;
import com.dynatrace.diagnostics.pdk.SourceType;
import com.dynatrace.diagnostics.pdk.Violation;
import com.dynatrace.diagnostics.plugin.extendedexecutor.GenericExecutor;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;
import java.util.logging.Level;

/**
 * Static helpers that collect the agents, servers, monitors, collectors and agent groups named by
 * incidents. The results go into a map keyed by SourceType.
 */
public class ActionHelper implements ActionConstants {

	/**
	 * This method extracts source references from all incidents.
	 */
	public static ActionData populateSourceOfIncidents(final ActionEnvironment env) {

		if (GenericExecutor.log.isLoggable(Level.FINER))
			GenericExecutor.log.finer("Entering populateSourceOfIncidents method");

		/* Create the ActionData object which is going to be returned. */
		final ActionData actionData = new ActionData();
		
		/* Create the IncidentsServers map. */
		actionData.setSources(new HashMap<SourceType, SourceReferences>());

		final Collection<Incident> incidents;
		
		if ((incidents = env.getIncidents()) != null && !incidents.isEmpty()) {

			/* Loop through all incidents and get each incident type. */
			for (Incident incident : incidents) {

				if (incident != null) {

					final Collection<Violation> vioList = incident.getViolations();
					String message;
										
					// Messages are parsed only for incidents without violations. A message
					// containing '@' is parsed only as name@host, even if it also contains single
					// quotes.
					if (vioList == null || (vioList != null && vioList.isEmpty())) {
					
						if ((message = incident.getMessage()) != null && !message.isEmpty()) {
					
							/* we are interested only in certain messages */
							if (message.indexOf("@") != -1) { // message containing '@' symbol
								
								try {
									parseMessageAT(message, actionData);
								} catch (final RuntimeException e) {
									GenericExecutor.log.severe("populateSourceOfIncidents method: " + e.getMessage());
									throw e;
								}
								
							} else if (message.indexOf("'") != -1) { // message containing single quotes
							
								try {
									parseMessageSingleQuote(message, actionData);
								} catch (final RuntimeException e) {
									GenericExecutor.log.severe("populateSourceOfIncidents method: " + e.getMessage());
									throw e;
								}
							}
						}
					}
					
					if (vioList != null && !vioList.isEmpty()) {
					
						/* loop through the violations of an incident to extract host names */
						for (Violation vio : vioList) {

							final Measure vioMeasure;
						
							if (vio != null && (vioMeasure = vio.getViolatedMeasure()) != null) {

								Source vSource;
							
								// Non-monitor sources are recorded directly. Monitor sources are
								// handled by the measure-name parsing below.
								if ((vSource = vioMeasure.getSource())
										!= null && (!vSource.getSourceType().equals(SourceType.Monitor))) {
								
									try {
										updateSourceReferences(vSource, actionData);
									} catch (final RuntimeException e) {
										GenericExecutor.log.severe("populateSourceOfIncidents method: " + e.getMessage());
										throw e;
									}
								}
								
								String violatedMeasure;
								Metric vioMeasureMetric;
								String vioMeasureMetricName;
								
								// Monitor sources carry no host, so the host is taken from the
								// measure name. This works only when the measure name is the
								// metric name followed by a suffix.
								if ((vSource = vioMeasure.getSource()) != null
										&& vSource.getSourceType().equals(SourceType.Monitor)
										&& (violatedMeasure = vioMeasure.getName()) != null && !violatedMeasure.isEmpty()
										&& (vioMeasureMetric = vioMeasure.getMetric()) != null
										&& !(vioMeasureMetricName = vioMeasureMetric.getName()).isEmpty()) {
												
									final MonitorSource vioMonitor = (MonitorSource)vSource;
									
									// Equal names leave no suffix to take a host from.
									if (!violatedMeasure.equals(vioMeasureMetricName)) {
																
										String hostName;
										
										if (GenericExecutor.log.isLoggable(Level.FINER)) 
											GenericExecutor.log.finer("populateSourceOfIncidents method: violatedMeasure '"
													+ violatedMeasure + "'; metricName '" + vioMeasureMetricName + "'");
										
										// The metric name must be a strict prefix of the measure
										// name, or the substring below would be meaningless.
										if (violatedMeasure.length() > vioMeasureMetricName.length()
												&& violatedMeasure.startsWith(vioMeasureMetricName)) {
											
											hostName = violatedMeasure.substring(vioMeasureMetricName.length())
																.trim();

											// This checks only that '@', '(' and ')' occur
											// somewhere, not their order.
											if (hostName.length() > 2
												&& hostName.indexOf((int)'@') != -1
												&& hostName.indexOf((int)'(') != -1
													&& hostName.indexOf((int)')') != -1) {

												// The measure suffix is expected to look like
												// "(x@host:port)". Two leading characters and the
												// last one are dropped, then everything up to '@'
												// and any port. For example, metric "Load" and
												// measure "Load (x@hostA:9998)" give
												// "(x@hostA:9998)", then "@hostA:9998", then
												// "hostA:9998", and finally "hostA".
												hostName = (new StringBuilder
														(hostName.substring(2, hostName.length()-1))).toString();
											
												// Derive host name from the hostName string
												int iIndex = hostName.indexOf((int)'@');
												if (iIndex != -1 && hostName.length() > 1) {
													hostName = hostName.substring(iIndex + 1);
												}

												if (hostName.indexOf((int)':') != -1) {
												
													if (GenericExecutor.log.isLoggable(Level.FINER))
														GenericExecutor.log.finer("populateSourceOfIncidents method: location before eliminating port is '"
																+ hostName + "'");
												
													// Only the part before the first ':' is kept, which
													// drops the port.
													hostName = hostName.split(":")[0].trim();
												
													if (GenericExecutor.log.isLoggable(Level.FINER))
														GenericExecutor.log.finer("populateSourceOfIncidents method: location after eliminating port is '"
																+ hostName + "'");
												}
												
												/* The host name should be valid. */
												SourceReferences iServers = null;
												
												if (!hostName.isEmpty()) {
							
													final Map<SourceType, SourceReferences> iServersMap;
													
													/* The 'hostName' should be added to the 'iServers'. */
													if ((iServersMap = actionData.getSources()) != null //IncidentsServers
															&& (iServers = iServersMap.get(vSource.getSourceType())) != null) {
														/* Source Type already exists in IncidentsServers map. */
														final List<String> sHosts = iServers.getSourceHosts();
													
														// A host already listed for this source type is
														// skipped, so addSource runs only once per new host.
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
														// The new entry goes into the map before addSource
														// is called, so addSource sees it for this source
														// type.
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

							final Collection<Violation.TriggerValue> trValues;
							
							// Trigger value sources are recorded for every violation, including
							// Monitor sources, which the violated-measure check above excludes.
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
		
		if (GenericExecutor.log.isLoggable(Level.FINER))
			logSourceOfIncidents("populateSourceOfIncidents method: ", actionData.getSources());
		
		return actionData;
	}

	/**
	 * Adds an Agent entry for each token of the form name@host, with any ":port" removed from the
	 * host. Tokens are added only when the name or the host is non-empty.
	 */
	public static void parseMessageAT(final String message, final ActionData actionData) {

		if (GenericExecutor.log.isLoggable(Level.FINER)) {
			GenericExecutor.log.finer("Entering parseMessageAT method");
			GenericExecutor.log.finer("parseMessageAT method: message is '" + message + "'");
		}

		// These are declared outside the loop. A later '@' token that yields only a name or only a
		// host reuses the other part from an earlier token.
		String agentName = null;
		String agentHost = null;

		final Scanner oScanner = new Scanner(message);

		// Whitespace is not a delimiter, so "web1@srv2:9998" stays one token. In "Agent
		// 'web1@srv2:9998' lost" the token "web1@srv2:9998" yields name "web1" and host "srv2".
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
						
						// Only the part before the first ':' is kept, which drops the port.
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
						addSource(SourceType.Agent, actionData.getSources(), agentName, agentHost);
					} catch (final RuntimeException e) {
						// The outer scanner is closed here because the rethrow skips the close
						// after the loop.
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
	 * Same parsing as the ActionData overload, writing into the given map.
	 */
	public static void parseMessageAT(final String message,
			final Map<SourceType, SourceReferences> incidentsServers) {

		if (GenericExecutor.log.isLoggable(Level.FINER)) {
			GenericExecutor.log.finer("Entering parseMessageAT method");
			GenericExecutor.log.finer("parseMessageAT method: message is '" + message + "'");
		}

		String agentName = null;
		String agentHost = null;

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
						addSource(SourceType.Agent, incidentsServers, agentName, agentHost);
					} catch (final RuntimeException e) {
						// The outer scanner is closed here because the rethrow skips the close
						// after the loop.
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
	 * Takes the text between the single quotes as a whitespace-separated list of hosts. Each one
	 * is added as a Server with any port removed.
	 */
	public static void parseMessageSingleQuote(final String message,
			final ActionData actionData) {

		if (GenericExecutor.log.isLoggable(Level.FINER)) {
			GenericExecutor.log.finer("Entering parseMessageSingleQuote method");
			GenericExecutor.log.finer("parseMessageSingleQuote method: message is '" + message + "'");
		}

		final String[] msgTokens = message.split("'");
		
		if (GenericExecutor.log.isLoggable(Level.FINER)) 
			GenericExecutor.log.finer("parseMessageSingleQuote method: message's tokens are '" 
				+ Arrays.toString(msgTokens) + "'");
		
		// Exactly three pieces means one quoted section with text after the closing quote. split
		// drops trailing empty strings, so a message ending in the quote gives two pieces and is
		// ignored. Two quoted sections give five pieces and are ignored too.
		if (msgTokens.length == 3) {
				
			final String strMsgLst = msgTokens[1];
	
			// The default delimiter is whitespace, so each word in the quoted section is taken as
			// one host.
			final Scanner oScanner = new Scanner(strMsgLst);
			
			while (oScanner.hasNext()) {
				
				String host = oScanner.next().trim().replaceAll("[\\(\\)\\{\\}\\\"]", "");
				
				if (GenericExecutor.log.isLoggable(Level.FINER)) 
					GenericExecutor.log.finer("parseMessageSingleQuote method: host is '" + host + "'");
				
				if (host.indexOf((int)':') != -1) {
					
					if (GenericExecutor.log.isLoggable(Level.FINER))
						GenericExecutor.log.finer("parseMessageSingleQuote method: host before eliminating port is '"
								+ host + "'");
					
					// A value such as ":9998" becomes empty here and is then skipped by the
					// emptiness check.
					host = host.split(":")[0].trim();
					
					if (GenericExecutor.log.isLoggable(Level.FINER))
						GenericExecutor.log.finer("parseMessageSingleQuote method: host after eliminating port is '"
								+ host + "'");
				}
	
				if (host != null && !host.isEmpty()) {
	
					try {
						// Servers found in messages are recorded by host only, with an empty name.
						addSource(SourceType.Server, actionData.getSources(), "", host);
					} catch (final RuntimeException e) {
						// The scanner is closed here because the rethrow skips the close after the
						// loop.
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
	 * Same parsing as the ActionData overload, writing into the given map.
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
						addSource(SourceType.Server, incidentsServers, "", host);
					} catch (final RuntimeException e) {
						// The scanner is closed here because the rethrow skips the close after the
						// loop.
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
	 * Maps each source type to its name and host. A Server's name is stored as the host, and a
	 * Monitor gets an empty host. AgentGroup passes its group names, and any other type is
	 * ignored. Nothing is recorded when the map is null.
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
	 * Same mapping as the ActionData overload, for a map passed directly.
	 */
	public static void updateSourceReferences(final Source vSource,
			final Map<SourceType, SourceReferences> sources) {

		if (GenericExecutor.log.isLoggable(Level.FINER))
			GenericExecutor.log.finer("Entering updateSourceReferences method");
	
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
	 * Logs at FINER without checking the level, so callers check it first. The map must not be
	 * null.
	 */
	public static void logSourceOfIncidents(final String strMsgPref, final Map<SourceType, SourceReferences> incidentsServers) {

		GenericExecutor.log.finer("Entering logSourceOfIncidents method");

		/* The map contains entries with key SourceType and value SourceReferences. */
		final Set<Map.Entry<SourceType, SourceReferences>> entries = incidentsServers.entrySet();

		for (Map.Entry<SourceType, SourceReferences> entry : entries) {

			GenericExecutor.log.finer(
					(new StringBuilder(strMsgPref))
					.append("Source Type: ").append(entry.getKey().name())
					.append(": Source Names: ").append((Arrays.toString(entry.getValue().getSourceNames().toArray())))
					.append(": Source Hosts: ").append((Arrays.toString(entry.getValue().getSourceHosts().toArray())))
					.toString());
		}
	}

}
