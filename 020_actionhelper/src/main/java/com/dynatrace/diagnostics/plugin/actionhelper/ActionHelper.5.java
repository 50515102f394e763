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
import com.dynatrace.diagnostics.pdk.Timestamp;
import com.dynatrace.diagnostics.pdk.Violation;
import com.dynatrace.diagnostics.plugin.extendedexecutor.GenericExecutor;
import com.dynatrace.diagnostics.sdk.resources.DurationFormat;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;

/**
 * This class contains logic that is shared between action classes.<br><br>
 * 
 * It contains helper methods to perform certain tasks like query
 * the data objects for certain data fields, populate collections,
 * combining the passed in messages with data fields, etc<br><br>
 */
public class ActionHelper implements ActionConstants {
	/**
	 * Lookup tables indexed by enum ordinal. The switches below match on the values these tables
	 * hold, so their case labels are those table values, not the ordinals themselves.
	 */
	private static int[] $SWITCH_TABLE$com$dynatrace$diagnostics$pdk$SourceType;
	private static int[] $SWITCH_TABLE$com$dynatrace$diagnostics$plugin$actionhelper$SubstituterFields;

	/**
	 * Obtain violated measure splittings
	 * 
	 * @param env The ActionEnvironment containing incidents and violations
	 * @return String representing a string concatenation of measure splittings
	 */
	public static String getViolatedMeasureSplittings(ActionEnvironment env) {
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
		int l = sb.length();
		// Removes the trailing ", ". For example, splittings "a" and "b" give "a, b, " (length 6),
		// which becomes "a, b". With no splittings the result is "-".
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

			String str = sb.toString();
			int semi;
			// At least one ";" was appended, so this always removes exactly the trailing
			// separator. For example, ["x", "y"] gives "x;y;" and then "x;y". Empty elements are
			// kept, so ["", ""] gives ";".
			if ((semi = str.length()) > 0) {
				str = str.substring(0, semi - 1);
			}

			if (GenericExecutor.log.isLoggable(Level.FINER)) {
				GenericExecutor.log.finer("getStringOfMessages method: combined string without ';' is '" + str + "'");
			}

			return str;
		}
		// A null or empty list gives "", not "-".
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
		// A timestamp of zero or below is treated as absent and yields "-", the same as a null
		// timestamp.
		if (d != null && d.getTimestampInMs() > 0) {
			if (s != null) {
				try {
					// SimpleDateFormat is not thread-safe, so callers sharing one format instance
					// are serialized by locking on it.
					synchronized (s) {
						// DateFormat.format(Object) accepts a Number as epoch milliseconds, so the
						// boxed long is formatted as a date.
						dateToBeReturned = s.format(d.getTimestampInMs());
					}
				} catch (Exception e) {
					// Any formatting failure still yields "-". If the exception text cannot be
					// converted, the warning is dropped.
					dateToBeReturned = "-";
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
				// Returns the first violation, in iteration order, that matches either rule. An
				// agent match does not outrank a monitor match that comes earlier. An agent source
				// with a null or empty name goes on to the next violation without trying the
				// monitor rule.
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

		// An open incident has no final duration, so it yields "-".
		if (incident.isClosed()) {
			// Integer division truncates, e.g. 1999 ms gives 1 s. Any value from -999 to -1 ms
			// becomes 0 and is formatted, not reported as "?".
			long durationInSeconds = incident.getDuration().getDurationInMs() / 1000L;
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

		// Never returns null. A missing violation, measure or splitting list gives an empty list.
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
			// Any field not handled here, or a source of a different type, leaves the "-" default.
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
				case 23: // agent group names
					if ((source = m.getSource()) != null && source instanceof AgentGroupSource) {
						// An empty agent-group name collection gives "-" from collectionAsString.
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
		// Adds one ";"-terminated entry per violation and skips null or empty fields. Splittings
		// are joined with "; " inside an entry, so [a, b] and [c] give "a; b;c;".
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
		// Removes the final separator. If nothing was collected, the result is "-".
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
		// Only the first trigger value of the violation is consulted, and only when it has a
		// source.
		if ((t = v.getTriggerValues()) != null && !t.isEmpty() && (tv = t.iterator().next()) != null && (source = tv.getSource()) != null) {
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
							// Arrays.toString gives "[a, b]". Removing the brackets leaves "a, b".
							// An empty group gives "[]", then "".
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
					// Source types not handled above reach the host switch. Its default also
					// leaves "-".
					break;
				case 122: // source host
					// Breaking out of the outer switch leads into the host lookup below. Every
					// other field returns "-" right away.
					break;
				default:
					return response;
			}
			// host of the source; a server reports its name here
			switch ($SWITCH_TABLE$com$dynatrace$diagnostics$pdk$SourceType()[source.getSourceType().ordinal()]) {
				// An agent group has no host, so case 3 keeps "-".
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
					response = ((MonitorSource)source).getName();
					// The substring keeps the '@', e.g. "jmx@host1" gives "@host1". A name without
					// '@' is returned whole.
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
		for (Violation v : incident.getViolations()) {
			// Same lookup as the single-violation form, applied per violation. `continue` moves to
			// the next violation once an entry is appended.
			if ((t = v.getTriggerValues()) != null && !t.isEmpty() && (tv = t.iterator().next()) != null && (source = tv.getSource()) != null) {
				switch ($SWITCH_TABLE$com$dynatrace$diagnostics$plugin$actionhelper$SubstituterFields()[sf.ordinal()]) {
					case 120: // source type
						sb.append(source.getSourceType().name()).append(";");
						continue;
					case 121: // source name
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
					case 122: // source host
						break;
					default:
						// Unsupported fields add nothing for this violation. If nothing is added
						// for any violation, the result is "-".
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
						// Keeps the '@', e.g. "jmx@host1" gives "@host1".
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
		// Removes the final separator and falls back to "-" when nothing was collected.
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
		StringBuilder sb = new StringBuilder(256);
		if (GenericExecutor.log.isLoggable(Level.FINER)) {
			GenericExecutor.log.finer("Entering collectionAsString method");
		}

		// c must not be null. For example, ["a", "b"] gives "a, b". [""] gives ", ", which trims
		// to "", not "-".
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

		StringBuilder sb = new StringBuilder(256);
		// c must not be null. For example, ["a", "b"] gives "a; b".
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

		// NaN marks "no value". The boxed Double is unboxed on return.
		Double d = Double.NaN;
		if (v == null) {
			return d;
		}
		Collection<Violation.TriggerValue> t;
		Violation.TriggerValue tv;

		if ((t = v.getTriggerValues()) != null && !t.isEmpty()) {		
			switch ($SWITCH_TABLE$com$dynatrace$diagnostics$plugin$actionhelper$SubstituterFields()[sf.ordinal()]) {
				// Both fields read the same thing: the value of the first trigger value only.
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

		// Returns "" for a null incident, unlike the "-" used when no values are found.
		if (incident == null) {
			return "";
		}

		Collection<Violation.TriggerValue> tvs;
		String ret;
		for (Violation vio : incident.getViolations()) {
			switch ($SWITCH_TABLE$com$dynatrace$diagnostics$plugin$actionhelper$SubstituterFields()[sf.ordinal()]) {
				case 144:
				case 158:
					if ((tvs = vio.getTriggerValues()) != null && !tvs.isEmpty()) {
						// Unlike the single-violation form, this includes every trigger value of
						// every violation. String.valueOf(double) renders 3 as "3.0" and 12.5 as
						// "12.5".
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
			// A missing threshold, a missing measure, or an unhandled field leaves NaN.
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
}
