/*
 * Holds per-business-transaction splitting limits read from system properties once, when the class
 * is initialized. The global limit comes from maxSplittingsPerBT. The static block parses the
 * overrule property into a profile-to-transaction-to-limit map, which getOverruledLimit looks up.
 * getPropertyValueForMisconfiguredBTs goes the other way and builds a -D argument in the overrule
 * format.
 */
package com.dynatrace.diagnostics.core.datacenter;

import com.dynatrace.diagnostics.util.SystemPropertyUtil;
import com.dynatrace.diagnostics.util.collections.New;
import com.dynatrace.diagnostics.util.modern.logging.LoggerFactory;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class is a helper for the "OverruleMaxSplittings" feature. <br/>
 * On system property level: <br/>
 * There is the property <b>com.dynatrace.diagnostics.server.maxSplittingsPerBT=the_limit</b>. If it is not set, the default value will be used (DEFAULT_MAX_SPLITTINGS = 50000).<br/>
 * The value of maxSplittingsPerBT applies to all BTs that don't have a special overruling.<br/>
 * 
 * If a BT has a special overrule, this will be defined via a special system property:<br/>
 * <b>com.dynatrace.diagnostics.server.OverruleMaxSplittingsBTs=profileName1:btName1=specificLimit1,profileName2:btName2=specificLimit2,...</b><br/>
 * The BT defaults to the value of maxSplittingsPerBT, if it is not part of the property  "<b>com.dynatrace.diagnostics.server.OverruleMaxSplittingsBTs</b>".
 */
final public class OverruleMaxSplittingsHelper {

	private final static Logger logger = LoggerFactory.make();
	public static final int DEFAULT_MAX_SPLITTINGS = 50000;
	/**
	 * Read once at class load, falling back to DEFAULT_MAX_SPLITTINGS when the property is not
	 * set.
	 */
	public static final int MAX_SPLITTINGS_PER_BT = SystemPropertyUtil.getIntSystemProperty("com.dynatrace.diagnostics.server.maxSplittingsPerBT", DEFAULT_MAX_SPLITTINGS);
	public static final String SYS_PROP_OVERRULED_BTS = "com.dynatrace.diagnostics.server.OverruleMaxSplittingsBTs";

	/**
	 * Empty string when unset, which makes the static block skip parsing and leaves the map empty.
	 */
	private static final String overruledBts = SystemPropertyUtil.getStringSystemProperty(SYS_PROP_OVERRULED_BTS, "");  
	
	private static final Map<String, Map<String, Integer>> perBtSplittingLimits = New.HashMap(); 
	static {		
		if (!overruledBts.equals("")) {
			// Example: "P1:Checkout=20000,P1:Login=abc" registers P1 -> Checkout -> 20000, while
			// P1:Login=abc is skipped with a warning by the NumberFormatException handler.
			StringTokenizer tok = new StringTokenizer(overruledBts, ",");
			while(tok.hasMoreTokens()) {
				String overruledBt = tok.nextToken();
				
				if (overruledBt.indexOf(":") == -1) {
					if(logger.isLoggable(Level.WARNING)) {
						logger.warning("Skipping invalid BT limit overrule specification: " + overruledBt + ". Valid format: <profile name>:<transaction name>=<limit>. E.g. MyProfile:MyTransaction=10000");
					}
					continue;
				}
				
				// Exactly one ':' is required, so a profile or transaction name that itself
				// contains ':' makes the entry invalid.
				final String[] nameParts = overruledBt.split(":");
				if (nameParts == null || nameParts.length != 2) {
					if(logger.isLoggable(Level.WARNING)) {
						logger.warning("Skipping invalid BT limit overrule specification: " + overruledBt + ". Valid format: <profile name>:<transaction name>=<limit>. E.g. MyProfile:MyTransaction=10000");
					}
					continue;
				}
				
				final String profileName = nameParts[0];
				final String specPart = nameParts[1];

				if (specPart.indexOf("=") == -1) {
					if(logger.isLoggable(Level.WARNING)) {
						logger.warning("Skipping invalid BT limit overrule specification: " + overruledBt + ". Valid format: <profile name>:<transaction name>=<limit>. E.g. MyProfile:MyTransaction=10000");
					}
					continue;
				}
				// String.split drops trailing empty strings, so "Checkout=" splits into one part
				// and is rejected here, as is any spec with a second '='.
				final String[] parts =  specPart.split("=");
				if (parts == null || parts.length != 2) {
					if(logger.isLoggable(Level.WARNING)) {
						logger.warning("Skipping invalid BT limit overrule specification: " + overruledBt + ". Valid format: <profile name>:<transaction name>=<limit>. E.g. MyProfile:MyTransaction=10000");
					}
					continue;
				}
				final String btName = parts[0];
				String limit = parts[1];
				try {
					final Integer btSplittings = new Integer(limit);
					Map<String, Integer> data = perBtSplittingLimits.get(profileName);
					if (data == null) {
						data = New.HashMap();
						perBtSplittingLimits.put(profileName, data);
					}
					// A repeated profile and transaction pair overwrites the earlier limit, so the
					// last occurrence in the property wins.
					data.put(btName, btSplittings);
					if(logger.isLoggable(Level.INFO)) {
						logger.info("Registered following BT splitting overriding: '" + profileName + ":" + btName + "=" + btSplittings + "'");
					}					
				} catch (NumberFormatException e) {
					if(logger.isLoggable(Level.WARNING)) {
						logger.warning("Skipping invalid BT limit overrule specification: " + overruledBt +  ". Valid format: <profile name>:<transaction name>=<limit>. E.g. MyProfile:MyTransaction=10000");
					}
				}
			}
		}
	}

	/**
	 * Returns null when the pair has no overrule; the isEmpty check only short-circuits the case
	 * where no overrules are configured.
	 */
	public static Integer getOverruledLimit(final String profileName, final String btName) {
		if (perBtSplittingLimits.isEmpty()) {
			return null;
		}
		
		final Map<String, Integer> data = perBtSplittingLimits.get(profileName);
		if (data == null) {
			return null;
		}
		
		return data.get(btName);
	}
	
	public static Map<String, Map<String, Integer>> getPerBtSplittingLimits() {
		// Returns the internal map itself, so changes made through it are seen by
		// getOverruledLimit.
		return perBtSplittingLimits;
	}
	
	public static String getPropertyValueForMisconfiguredBTs(final TreeMap<String, List<String>> misconfiguredBTs) {
		final StringBuilder sb = new StringBuilder();
		sb.append("-");
		sb.append("D");
		sb.append(SYS_PROP_OVERRULED_BTS);
		sb.append("=");

		// TreeMap iteration puts profiles in key order, and each transaction list is sorted in
		// place, which reorders the caller's lists; null or empty lists add nothing.
		for (Map.Entry<String, List<String>> profileName : misconfiguredBTs.entrySet()) {
			if (profileName.getValue() == null || profileName.getValue().isEmpty()) {
				continue;
			}
			Collections.sort(profileName.getValue());
			
			for (String btName : profileName.getValue()) {
				sb.append(profileName.getKey());
				sb.append(":");
				sb.append(btName);
				sb.append("=");
				// Every entry is written with DEFAULT_MAX_SPLITTINGS, independent of the
				// configured MAX_SPLITTINGS_PER_BT.
				sb.append(DEFAULT_MAX_SPLITTINGS);
				sb.append(",");
			}
		}
		
		// Strips the trailing comma, so {P=[b, a]} gives
		// -Dcom.dynatrace.diagnostics.server.OverruleMaxSplittingsBTs=P:a=50000,P:b=50000. An
		// input with no entries keeps its final '=' because lastIndexOf returns -1.
		if (sb.lastIndexOf(",") == (sb.length() - 1)) {
			sb.deleteCharAt(sb.length() - 1);
		}
		return sb.toString();
	}
}
