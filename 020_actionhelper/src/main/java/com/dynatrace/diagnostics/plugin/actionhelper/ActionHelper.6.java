package com.dynatrace.diagnostics.plugin.actionhelper;

import com.dynatrace.diagnostics.pdk.ActionEnvironment;
import com.dynatrace.diagnostics.pdk.Incident;
import com.dynatrace.diagnostics.pdk.Measure;
import com.dynatrace.diagnostics.pdk.Metric;
import com.dynatrace.diagnostics.pdk.Source;
import com.dynatrace.diagnostics.pdk.SourceType;
import com.dynatrace.diagnostics.pdk.Threshold;
import com.dynatrace.diagnostics.pdk.Violation;
import com.dynatrace.diagnostics.plugin.extendedexecutor.GenericExecutor;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

public class ActionHelper implements ActionConstants {

	/**
	 * Joins the requested threshold value of every violated measure with ";". Measures without
	 * that threshold, and violations without a measure, add nothing. The result is "-" for a null
	 * incident or when no values are found. A field outside the four threshold kinds also yields
	 * "-".
	 */
	public static String getViolatedMeasuresDoubleFields(final Incident incident, final SubstituterFields field) {
		// The level check keeps the message from being built when FINER logging is off.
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
			switch(field) {
			case UPPER_SEVERE:
				 if (m.getUpperSevere() != null) {
					 sb.append(String.valueOf(m.getUpperSevere().getValue().getValue())).append(";");
				 }				
				break;
			case LOWER_SEVERE:
				 if (m.getLowerSevere() != null) {
					 sb.append(String.valueOf(m.getLowerSevere().getValue().getValue())).append(";");					
				 }
				break;
			case UPPER_WARNING:
				 if (m.getUpperWarning() != null) {
					 sb.append(String.valueOf(m.getUpperWarning().getValue().getValue())).append(";");					
				 }				
				break; 
			case LOWER_WARNING:
				 if (m.getLowerWarning() != null) {					 
					 sb.append(String.valueOf(m.getLowerWarning().getValue().getValue())).append(";");
				 }
				break;
			default:
            	break;
			}
		}
		String s = sb.toString();
        // Only the trailing separator is removed. Two values a and b produce "a;b".
        if (s.endsWith(";")) {
        	s = s.substring(0, s.length() - 1);
        }
    	if (s.isEmpty()) {
    		s = "-";
    	}
    	return s;
	}

    /**
     * Builds the same header-to-messages map as getViolations. It differs only in removing shorter
     * keys in one removeAll call and in what it logs. A null incident or a null violation
     * collection gives an empty map.
     */
    public static Map<String, List<String>> getJsonHeaderMessage(final ActionEnvironment env, final Incident incident) {
		if (GenericExecutor.log.isLoggable(Level.FINER)) {
			GenericExecutor.log.finer("Entering getViolations method");
		}
        final Map<String, List<String>> result = new HashMap<String, List<String>>();
        String headerName = null;
        Measure violatedMeasure = null;
        String location = "";
        int i = 0;
        if ((incident == null) || (incident.getViolations() == null)) {
        	return result;
        }
		if (GenericExecutor.log.isLoggable(Level.FINER)) {
			GenericExecutor.log.finer(new StringBuilder("getViolations method: incident start time ").append(incident.getStartTime()).append(", incident message '").append(incident.getMessage()).append("'").toString());
		}
        violations:
        for (final Violation violation : incident.getViolations()) {
        	// Null entries in the violation collection are skipped.
        	if (violation == null) {
        		continue;
        	}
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
        	if ((violatedMeasure != null) && ((violatedMeasureName = violatedMeasure.getName()) != null) && !violatedMeasureName.isEmpty()) {
        		final Metric metric;
        		String metricName;
        		if (((metric = violatedMeasure.getMetric()) != null) && ((metricName = metric.getName()) != null)) {
                    final Source source;
                    // Non-Monitor sources use the full measure name as the header, and no location
                    // is derived.
                    if (((source = violatedMeasure.getSource()) != null) && !source.getSourceType().equals(SourceType.Monitor)) {
                    	headerName = violatedMeasureName;
                    } else {
                        // When the source is a Monitor, or the source is null, a measure named
                        // exactly like its metric is dropped whenever the incident has more than
                        // one violation. It is kept only if it is the sole violation.
                        if (metricName.equals(violatedMeasureName) && (incident.getViolations().size() > 1)) {
                        	continue;
                        }
                        headerName = metricName;
                        if (violatedMeasureName.length() > metricName.length()) {
                        	// The location is whatever follows the first metricName.length()
                        	// characters of the measure name, trimmed. Measure "Host CPU [web01]"
                        	// with metric "Host CPU" gives "[web01]".
                        	location = violatedMeasureName.substring(metricName.length()).trim();
                        }                    	
                    }
        		} else {
        			// A metric or metric name that is missing falls back to "-", so a header key
        			// always exists.
        			headerName = "-";
        		}
        	} else {
        		// Reached when the measure is null or its name is null or empty. The metric name
        		// is used when present, else "-".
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
    		// Shorter keys are removed before checking for a threshold and trigger values. A
    		// violation that then adds no entry still removes them.
    		if (!removeList.isEmpty()) {
    			if (GenericExecutor.log.isLoggable(Level.FINER)) {
    				GenericExecutor.log.finer(new StringBuilder("getViolations method: removeList is '").append(Arrays.toString(removeList.toArray())).append("'").toString());
    			}
    			if (GenericExecutor.log.isLoggable(Level.FINER)) {
    				GenericExecutor.log.finer(new StringBuilder("getViolations method: before removing keys the result map is '").append(Arrays.toString(result.entrySet().toArray())).append("'").toString());
				}
    			result.keySet().removeAll(removeList);
    			if (GenericExecutor.log.isLoggable(Level.FINER)) {
    				GenericExecutor.log.finer(new StringBuilder("getViolations method: after removing keys the result map is '").append(Arrays.toString(result.entrySet().toArray())).append("'").toString());
				}
    		}
        	List<String> values = new ArrayList<String>();
			// The outer characters are stripped and ": " is appended. Measure "Host CPU [web01]"
			// with metric "Host CPU" gives "[web01]", then "web01: ". A location of two characters
			// or fewer is used unchanged, without the colon.
			if (location.length() > 2) {
				location = new StringBuilder(location.substring(1, location.length() - 1)).append(": ").toString();
			}
			final Threshold violatedThreshold;
			final Collection<Violation.TriggerValue> tvaluesCollection;
        	// A violation without a threshold or without trigger values contributes no map entry.
        	if (((violatedThreshold = violation.getViolatedThreshold()) != null) && ((tvaluesCollection = violation.getTriggerValues()) != null)) {
	        	for (final Violation.TriggerValue triggerValue : tvaluesCollection) {
	        		final StringBuilder triggerValueAsString = new StringBuilder(location);
					final String measuredValue = triggerValue.getValue().toString();
					final double thresholdValue = violatedThreshold.getValue().getValue();
					if (GenericExecutor.log.isLoggable(Level.FINER)) {
						GenericExecutor.log.finer(new StringBuilder("getViolations method: thresholdValue is '").append(thresholdValue).append("'").toString());
					}
					// A NaN threshold has no comparable value, so the incident message is used in
					// place of the "Was x but should be" text.
					if (!Double.valueOf(thresholdValue).isNaN()) {
						final String thresholdvalueString = violatedThreshold.getValue().toString();
						final Threshold.Type ttype = violatedThreshold.getType();
						// Upper thresholds read "lower than" and lower thresholds read "higher
						// than". Any other type appends nothing, which leaves only the location
						// prefix.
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
					// Identical messages are kept once, in first-seen order.
					if (!values.contains(s = triggerValueAsString.toString())) {
						values.add(s);
					}
	        	}
	        	// No messages, or a single empty one, are replaced by the incident message, so
	        	// every header carries some text.
	        	if ((values.size() == 0) || ((values.size() == 1) && values.get(0).isEmpty())) {
	        		(values = new ArrayList<String>()).add(incident.getMessage());
	        	}
	        	// Equal keys were already skipped above, so this put always adds a new key and
	        	// never overwrites one.
	        	result.put(headerName, values);
        	}
        }
        return result;
    }
    
    /**
     * Builds the header and messages for one violation and returns them as a list of at most one
     * JsonHeaderMessage. A null violation gives an empty list. Missing names give an empty header
     * here, where the map-building methods use "-".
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
                    // Here violationSize stands in for the incident's violation count. A measure
                    // named like its metric yields an empty list when violationSize is greater
                    // than 1.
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
		// The outer characters are stripped and ": " is appended. For example, "[web01]" becomes
		// "web01: ". A location of two characters or fewer is used unchanged.
		if (location.length() > 2) {
			location = new StringBuilder(location.substring(1, location.length() - 1)).append(": ").toString();
		}
		final Threshold violatedThreshold;
		final Collection<Violation.TriggerValue> tvaluesCollection;
    	// Without a threshold or trigger values the returned list stays empty.
    	if (((violatedThreshold = violation.getViolatedThreshold()) != null) && ((tvaluesCollection = violation.getTriggerValues()) != null)) {
        	for (final Violation.TriggerValue triggerValue : tvaluesCollection) {
        		final StringBuilder triggerValueAsString = new StringBuilder(location);
				final String measuredValue = triggerValue.getValue().toString();
				final double thresholdValue = violatedThreshold.getValue().getValue();
				if (GenericExecutor.log.isLoggable(Level.FINER)) {
					GenericExecutor.log.finer(new StringBuilder("getViolations method: thresholdValue is '").append(thresholdValue).append("'").toString());
				}
				// A NaN threshold has no comparable value, so the caller's message is used in
				// place of the comparison text.
				if (!Double.valueOf(thresholdValue).isNaN()) {
					final String thresholdvalueString = violatedThreshold.getValue().toString();
					final Threshold.Type ttype = violatedThreshold.getType();
					// Upper thresholds read "lower than" and lower thresholds read "higher than".
					// Any other type appends nothing, which leaves only the location prefix.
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
        	// No messages, or a single empty one, are replaced by the caller's message.
        	if ((values.size() == 0) || ((values.size() == 1) && values.get(0).isEmpty())) {
        		(values = new ArrayList<String>()).add(message);
        	}
        	// The header may be "" when neither a measure name nor a metric name is available.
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
        final Map<String, List<String>> result = new HashMap<String, List<String>>();
        String headerName = null;
        Measure violatedMeasure = null;
        String location = "";
        int i = 0;
        if ((incident == null) || (incident.getViolations() == null)) {
        	return result;
        }
		if (GenericExecutor.log.isLoggable(Level.FINER)) {
			GenericExecutor.log.finer(new StringBuilder("getViolations method: incident start time ").append(incident.getStartTime()).append(", incident message '").append(incident.getMessage()).append("'").toString());
		}
        violations:
        for (final Violation violation : incident.getViolations()) {
        	// Null entries in the violation collection are skipped.
        	if (violation == null) {
        		continue;
        	}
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
        	if ((violatedMeasure != null) && ((violatedMeasureName = violatedMeasure.getName()) != null) && !violatedMeasureName.isEmpty()) {
        		final Metric metric;
        		String metricName;
        		if (((metric = violatedMeasure.getMetric()) != null) && ((metricName = metric.getName()) != null)) {
                    final Source source;
                    if (((source = violatedMeasure.getSource()) != null) && !source.getSourceType().equals(SourceType.Monitor)) {
                    	headerName = violatedMeasureName;
                    } else {
                        // When the source is a Monitor, or the source is null, a measure named
                        // exactly like its metric is dropped whenever the incident has more than
                        // one violation.
                        if (metricName.equals(violatedMeasureName) && (incident.getViolations().size() > 1)) {
                        	continue;
                        }
                        headerName = metricName;
                        if (violatedMeasureName.length() > metricName.length()) {
                        	location = violatedMeasureName.substring(metricName.length()).trim();
                        }                    	
                    }
        		} else {
        			// A metric or metric name that is missing falls back to "-", so a header key
        			// always exists.
        			headerName = "-";
        		}
        	} else {
        		// Reached when the measure is null or its name is null or empty. The metric name
        		// is used when present, else "-".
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
			// Shorter keys are removed before checking for a threshold and trigger values. A
			// violation that then adds no entry still removes them.
			final Iterator<String> iterator = keysToBeRemoved.iterator();
			while (iterator.hasNext()) {
				final String s = iterator.next();
				if (GenericExecutor.log.isLoggable(Level.FINER)) {
					GenericExecutor.log.finer(new StringBuilder("getViolations method: removing from the result map the following key '").append(s).append("'").toString());
				}
				result.remove(s);
			}
        	List<String> values = new ArrayList<String>();
			// The outer characters are stripped and ": " is appended. For example, "[web01]"
			// becomes "web01: ". A location of two characters or fewer is used unchanged.
			if (location.length() > 2) {
				location = new StringBuilder(location.substring(1, location.length() - 1)).append(": ").toString();
			}
			final Threshold violatedThreshold;
			final Collection<Violation.TriggerValue> tvaluesCollection;
        	// A violation without a threshold or without trigger values contributes no map entry.
        	if (((violatedThreshold = violation.getViolatedThreshold()) != null) && ((tvaluesCollection = violation.getTriggerValues()) != null)) {
	        	for (final Violation.TriggerValue triggerValue : tvaluesCollection) {
	        		final StringBuilder triggerValueAsString = new StringBuilder(location);
					final String measuredValue = triggerValue.getValue().toString();
					final double thresholdValue = violatedThreshold.getValue().getValue();
					if (GenericExecutor.log.isLoggable(Level.FINER)) {
						GenericExecutor.log.finer(new StringBuilder("getViolations method: thresholdValue is '").append(thresholdValue).append("'").toString());
					}
					// A NaN threshold has no comparable value, so the incident message is used in
					// place of the comparison text.
					if (!Double.valueOf(thresholdValue).isNaN()) {
						final String thresholdvalueString = violatedThreshold.getValue().toString();
						final Threshold.Type ttype = violatedThreshold.getType();
						// Upper thresholds read "lower than" and lower thresholds read "higher
						// than". Any other type appends nothing, which leaves only the location
						// prefix.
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
	        	// No messages, or a single empty one, are replaced by the incident message, so
	        	// every header carries some text.
	        	if ((values.size() == 0) || ((values.size() == 1) && values.get(0).isEmpty())) {
	        		(values = new ArrayList<String>()).add(incident.getMessage());
	        	}
	        	// Equal keys were already skipped above, so this put always adds a new key and
	        	// never overwrites one.
	        	result.put(headerName, values);
        	}
        }
        return result;
    }
    
	/**
	 * Every variable is first preset to "-". Then variables are filled pairwise, in order, from
	 * the source names or hosts. Extra variables keep "-" and extra list entries are ignored. For
	 * example, three variables and two hosts leave the third as "-". A missing source type or an
	 * empty list leaves all of them "-".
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
		// The cast assumes the sources map holds SourceReferences values for each type.
		if (((sr = (SourceReferences) record.getSources().get(type)) != null)) {
			final List<String> list;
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
}
