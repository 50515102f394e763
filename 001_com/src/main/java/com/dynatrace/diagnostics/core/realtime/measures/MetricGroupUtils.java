/*
 * Maps legacy metric group and metric key ids onto their current names, and filters a collection
 * of metric group references down to those that may be listed for a given session, license, source
 * function and application configuration. The two upgrade methods and checkMetricGroupKeyId are
 * pure string lookups that return their input when no rule matches. filterMetricGroupReferences
 * builds a new list rather than removing entries from the collection it is given. The methods
 * share no state and need no particular call order.
 */
package com.dynatrace.diagnostics.core.realtime.measures;

import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.sdk.sessions.SessionType;
import com.dynatrace.diagnostics.server.shared.ApplicationConfig;
import com.dynatrace.diagnostics.server.shared.LicenseResult;
import com.dynatrace.diagnostics.types.purepath.MetricGroupReferenceInterface;
import com.dynatrace.diagnostics.types.purepath.MetricReferenceInterface;
import com.dynatrace.diagnostics.types.purepath.TransactionDataConfigInterface;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

public class MetricGroupUtils {
	
	
	/**
	 * Each rule trims the input and compares it ignoring case, so " jms " and "Jms" both become
	 * "Messaging". The first matching rule wins. When nothing matches, the original string comes
	 * back untrimmed, so " Custom " is returned as " Custom ".
	 */
	public static String upgradeMetricGroupName(String keyId) {
		// The assert is checked only when assertions are enabled; otherwise a null keyId fails
		// with a NullPointerException at the first trim call.
		assert keyId != null;
		
		if(keyId.trim().equalsIgnoreCase("RMI".trim())) {
			keyId = "Remoting";
		} else if(keyId.trim().equalsIgnoreCase("API".trim())) {
			keyId = "API Breakdown";
		} else if(keyId.trim().equalsIgnoreCase("JMS".trim())) {
			keyId = "Messaging";
		} else if(keyId.trim().equalsIgnoreCase("JDBC".trim())) {
			keyId = "Database";
		} else if(keyId.trim().equalsIgnoreCase("WebService".trim())) {
			keyId = "Web Services";
		} else if(keyId.trim().equalsIgnoreCase("Servlet".trim())) {
			keyId = "Web Requests";
		} else if(keyId.trim().equalsIgnoreCase("Exception".trim())) {
			keyId = "Exceptions";
		} else if(keyId.trim().equalsIgnoreCase("Method".trim())) {
			keyId = "Methods";
		} else if(keyId.trim().equalsIgnoreCase("JNDI".trim())) {
			keyId = "Naming Services";
		} else if(keyId.trim().equalsIgnoreCase("EJB".trim())) {
			keyId = "Components";
		} else if(keyId.trim().equalsIgnoreCase("Transaction".trim())) {
			keyId = "Business Transaction Results";
		}
		// Vendor related metrics service keyId upgrade
		else if(keyId.trim().equalsIgnoreCase("Virtual Machine Compatible".trim())) {
			keyId = "Java Virtual Machine";
		} else if(keyId.trim().equalsIgnoreCase("Windows/.NET Perfmon Counters".trim())) {
			keyId = ".NET Common Language Runtime";
		} else if (keyId.trim().equalsIgnoreCase("WebSphere - PMI".trim())) {
			keyId = "WebSphere";
		} else if (keyId.trim().equalsIgnoreCase("JBoss - JMX".trim())) {
			keyId = "JBoss";
		} else if (keyId.trim().equalsIgnoreCase("Tomcat - JMX".trim())) {
			keyId = "Tomcat";
		} else if (keyId.trim().equalsIgnoreCase("WebLogic - JMX".trim())) {
			keyId = "WebLogic";
		}
		
		return keyId;
	}
	
	/**
	 * Uses the same trimmed, case-insensitive matching as upgradeMetricGroupName. The per-interval
	 * rules drop the interval suffix, e.g. "Total GC Activations per sample interval" becomes
	 * "Total GC Activations".
	 */
	public static String upgradeMetricName(String keyId) {
		assert keyId != null;
		
		if(keyId.trim().equalsIgnoreCase("Servlet Request Attribute Value".trim())) {
			keyId = "Request Attribute Value (Servlet)";
		} else if(keyId.trim().equalsIgnoreCase("Servlet Context Attribute Value".trim())) {
			keyId = "Context Attribute Value (Servlet)";
		} else if(keyId.trim().equalsIgnoreCase("Instrumentor Response Time".trim())) {
			// This rule maps the name onto itself, so its only effect is the canonical spelling: "
			// instrumentor response time " comes back as "Instrumentor Response Time".
			keyId = "Instrumentor Response Time";
		}
		
		else if(keyId.trim().equalsIgnoreCase("CPU Process Time per sample interval".trim())) {
			keyId = "CPU Process Time";
		}
		
		else if(keyId.trim().equalsIgnoreCase("Total GC Activations per sample interval".trim())) {
			keyId = "Total GC Activations";
		}
		
		else if(keyId.trim().equalsIgnoreCase("Total GC Collection Time per sample interval".trim())) {
			keyId = "Total GC Collection Time";
		}
		
		else if(keyId.trim().equalsIgnoreCase("Skipped Events per Interval".trim())) {
			keyId = "Skipped Events";
		}
		
		else if(keyId.trim().equalsIgnoreCase("Skipped PurePaths per Interval".trim())) {
			keyId = "Skipped PurePaths";
		}
		
	
		
		return keyId;
	}
	
	/**
	 * Verifies if old metric grouping have been migrated to "Business Transaction Evaluation/Filter/Grouping Values"
	 * @param metricGroupKeyId metric group key
	 * @param metricKeyId metric key	 
	 * @return metricGroupKeyId the metric group key 
	 */
	public static String checkMetricGroupKeyId(String metricGroupKeyId, String metricKeyId) {
		
		// If either key is missing the result is null rather than the group key, so callers must
		// handle a null return.
		if (metricGroupKeyId == null || metricKeyId == null)
			return null;

		// Unlike the upgrade methods, these comparisons are exact and case-sensitive. A legacy key
		// such as "Servlet" therefore matches no branch here and is returned unchanged.
		if ("Methods".equals(metricGroupKeyId)) {
			
			// Only these three metrics move to the grouping values group. Any other metric of
			// "Methods" falls through and keeps "Methods".
			if ("Argument Value".equals(metricKeyId)
					|| "Return Value".equals(metricKeyId)
					|| "External API Service Pattern Value".equals(metricKeyId)) {

				return "Business Transaction Evaluation/Filter/Grouping Values";
			}	
				
		} else if ("Web Requests".equals(metricGroupKeyId)) {
			
			if ("Context Attribute Value (Servlet)".equals(metricKeyId)
					|| "Cookie Value (.Net)".equals(metricKeyId)
					|| "Cookie Value".equals(metricKeyId)
					|| "Header Value".equals(metricKeyId)
					|| "Parameter Value".equals(metricKeyId)
					|| "Request Attribute Value (Servlet)".equals(metricKeyId)
					|| "Server Variable Value (.Net)".equals(metricKeyId)
					|| "Session Attribute Value".equals(metricKeyId)
					|| "URI Pattern Value".equals(metricKeyId)) {

				return "Business Transaction Evaluation/Filter/Grouping Values";
			}
			
		} else if ("Transaction".equals(metricGroupKeyId) || "Business Transactions".equals(metricGroupKeyId)) {
			
			// Both of these group keys are remapped whatever the metric key is, e.g.
			// ("Transaction", "Count") gives "Business Transaction Results".
			return "Business Transaction Results";
			
		} else if ("Business Transactions (Grouping)".equals(metricGroupKeyId) || "Business Transaction Evaluation/Filter/Splitting Values".equals(metricGroupKeyId)) {

			return "Business Transaction Evaluation/Filter/Grouping Values";
		
		} else if ("Windows Performance Monitor".equals(metricGroupKeyId)) {
			
			// The performance monitor group is split by metric: the three time metrics go to the
			// CPU group and "Free Memory" goes to the memory group. Its other metrics keep the
			// original group key.
			if ("Processor Time".equals(metricKeyId) || "Idle Time".equals(metricKeyId) ||  "User Time".equals(metricKeyId)) {
				return "Windows CPU Usage";
			}
			else if("Free Memory".equals(metricKeyId)) {
				
				return "Windows Memory Usage";
			}
			
		}

		// Reached for any unlisted group, and for listed groups whose metric matched no rule.
		return metricGroupKeyId;
	}	
	
	/**
	 * Filters a list of metricgroup references by the supported capabilities of the local environment.
	 * The removed metric group references wont show up in the metric selection
	 * @param collRefss the list of metricgroup references
	 * @param sessionRef the session reference
	 * @param licenseResult the license result 
	 * @param includePlugins true, if plugin metric groups should be kept
	 * @param sourceFunction only metric groups supported by this TransactionDataConfigInterface.FunctionType are allowed to remain
	 * @param appConfig The current application configuration
	 * @param includeHidenMetricGroups if true, hidden metric groups are kept as well
	 * @return the filtered metric group references
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static Collection<MetricGroupReferenceInterface> filterMetricGroupReferences(Collection<MetricGroupReferenceInterface> collRefss,  SessionReference sessionRef, 
			LicenseResult licenseResult, boolean includePlugins, TransactionDataConfigInterface.FunctionType sourceFunction, ApplicationConfig appConfig, boolean includeHidenMetricGroups) {
		
		// Holds the kept references in the iteration order of collRefss; a null collRefss throws
		// when the loop starts.
		Collection<MetricGroupReferenceInterface> returnCollection = new ArrayList<MetricGroupReferenceInterface>();
		
		// True only for live or server sessions. A null session gives false, so without a session
		// every group that is not file-session supported is dropped by the check further down.
		boolean isOfflineSession = sessionRef == null ? false : sessionRef.getType() == SessionType.live || sessionRef.getType() == SessionType.server ? true : false;
		// Gates the six server-side statistics groups below: they are kept only for a server
		// session.
		boolean isServerSession = sessionRef == null ? false : sessionRef.getType() == SessionType.server ? true : false;
		boolean isUemSupport = licenseResult == null ? false : licenseResult.isUemSupport();
		// A zero value makes isTechnologyTypeSupported return true for every metric, so without an
		// appConfig no metric counts as unsupported.
		byte technologyTypes = (byte) 0;
		// only consider technologyTypes if an appConfig was passed as a parameter
		if (appConfig != null) {
			technologyTypes = appConfig.getTechnologyTypes();
		}
		
		for (MetricGroupReferenceInterface ref : collRefss) {

			
			// hidden metric groups are only kept when explicitly requested
			if (ref.getDataObjectReadOnly() != null && !ref.getDataObjectReadOnly().isHidden()
					|| (ref.getDataObjectReadOnly() != null && ref.getDataObjectReadOnly().isHidden() && includeHidenMetricGroups)) {
				
				// Drop server-only groups unless this is a server session
				if (!isServerSession && ref.getKeyId().equals("dynaTrace Server Statistics")) {
					continue;
				}
				if (!isServerSession && ref.getKeyId().equals("dynaTrace Collector Statistics")) {
					continue;
				}
				if (!isServerSession && ref.getKeyId().equals("dynaTrace Client Statistics")) {
					continue;
				} 
				if (!isServerSession && ref.getKeyId().equals("dynaTrace Collector Job Center Statistics")) {
					continue;
				}
				if (!isServerSession && ref.getKeyId().equals("dynaTrace System Performance")) {
					continue;
				}
				if (!isServerSession && "dynaTrace Frontend Process Statistics".equals(ref.getKeyId()))
					continue;

				
				// The "Memory" group is dropped for every session type and every flag combination.
				if (ref.getKeyId().equals("Memory")) {
					continue;
				}
				
				// no file-session-unsupported metric groups should be selectable/listable for loaded sessions
				if (!isOfflineSession && !ref.isFileSessionSupported()) {
					continue;
				}
				
				if (ref.getDataObjectReadOnly() == null) {
					continue;
				}
				
				// A group counts as a plugin group when it has a non-null monitor plugin id.
				if (!includePlugins && ref.getMonitorPluginId() != null) {
					continue;
				}
				
				// With a source function, a group must be path based and must not be "Business
				// Transaction Results". For the group function, only the grouping values group
				// passes, e.g. a path-based "Web Requests" group is dropped for group but kept for
				// other functions.
				if (sourceFunction != null) {
					if ("Business Transaction Results".equals(ref.getKeyId())) {
						continue;
					}
					if (!ref.isPathBased()) {
						continue;
					}
					if (sourceFunction == TransactionDataConfigInterface.FunctionType.group && (!"Business Transaction Evaluation/Filter/Grouping Values".equals(ref.getKeyId()))) {
						continue;
					}
				
				}

				// Check for supported Metrics on given applicationConfig and the relevant technologyTypes.
				for (Iterator<MetricReferenceInterface> iter = ((Collection<MetricReferenceInterface>) (Collection) ref.values()).iterator(); iter.hasNext();) {
					MetricReferenceInterface refMetric = iter.next();
					if (!refMetric.isTechnologyTypeSupported(technologyTypes)) {
						// unsupported metrics are currently kept
					}
				}
				
				applyUemSupport(ref, isUemSupport); 
				
				// Reached only after every exclusion rule above has let the reference through.
				returnCollection.add(ref);
			}
		}
		
		return returnCollection;
	
	}

	private static void applyUemSupport(final MetricGroupReferenceInterface ref, boolean isUemSupport) {
	}
}
