package com.dynatrace.diagnostics.core.realtime.measures;

import com.dynatrace.diagnostics.core.common.LightweightUniqueMeasureIdentifier;
import com.dynatrace.diagnostics.server.shared.Localizer;
import com.dynatrace.diagnostics.server.shared.chartprocessing.UmiChartSource;
import com.dynatrace.diagnostics.server.shared.util.TransactionConfigurationUtils;

import java.util.Map;

/**
 * Builds display names for measures from either a chart source or a measure reference. Both entry
 * points feed the same builder, so the output format is identical for both.
 */
public class MeasureDisplayNameUtil {
	
	/**
	 * Flag for use in {@link #getDisplayName(int, MeasureReference)} to display the measure name (falling back to the metric name) and the collector id.
	 */
	public static final int FLAG_DISPLAY_NAME_ALIAS 		= 1 << 0;
	
	/**
	 * Flag for use in {@link #getDisplayName(int, MeasureReference)} to display the attributes of the metric, if there are any.
	 */
	public static final int FLAG_DISPLAY_NAME_ATTRIBUTES 	= 1 << 1;
	
	/**
	 * Flag for use in {@link #getDisplayName(int, MeasureReference)} to display the agent name together with the host name for the given metric, if it is dynamic.
	 */
	public static final int FLAG_DISPLAY_NAME_DYNAMIC_AGENT = 1 << 2;
	
	/**
	 * Flag for use in {@link #getDisplayName(int, MeasureReference)} for the application of a dynamic measure.
	 */
	public static final int FLAG_DISPLAY_NAME_DYNAMIC_APPLICATION = 1 << 3;
	
	/**
	 * Flag for use in {@link #getDisplayName(int, MeasureReference)} for the splitting information of a dynamic measure.
	 */
	public static final int FLAG_DISPLAY_NAME_DYNAMIC_SPLITTING = 1 << 4;
	
	/**
	 * Flag for use in {@link #getDisplayName(int, MeasureReference)} to use the raw measure name instead of the localized one. Only used internally.
	 */
	static final int FLAG_DISPLAY_NAME_NOT_LOCALIZED = 1 << 5;
	
	/**
	 * Does not include FLAG_DISPLAY_NAME_NOT_LOCALIZED, so names stay localized unless that flag
	 * is added explicitly.
	 */
	public static final int FLAG_DISPLAY_NAME_ALL = FLAG_DISPLAY_NAME_ALIAS | FLAG_DISPLAY_NAME_ATTRIBUTES | FLAG_DISPLAY_NAME_DYNAMIC_AGENT | FLAG_DISPLAY_NAME_DYNAMIC_APPLICATION | FLAG_DISPLAY_NAME_DYNAMIC_SPLITTING;
	
	/**
	 * Same as FLAG_DISPLAY_NAME_ALL but without the metric attributes.
	 */
	public static final int FLAG_DISPLAY_NAME_FOR_INCIDENT = FLAG_DISPLAY_NAME_ALIAS | FLAG_DISPLAY_NAME_DYNAMIC_AGENT | FLAG_DISPLAY_NAME_DYNAMIC_APPLICATION | FLAG_DISPLAY_NAME_DYNAMIC_SPLITTING;
	
	/**
	 * Returns a name suitable for display for the given chart source.
	 */
	public static String getDisplayName(int displayFlags, UmiChartSource umi) {
		
		String collectorId = umi.getCollectorId();
		String displayAttributes = umi.getDisplayAttributes();
		boolean isUserDefined = umi.isUserDefined();
		
		LightweightUniqueMeasureIdentifier measureIdentifier = umi.getLightweightUniqueMeasureIdentifier();
		
		boolean isDynamic = measureIdentifier.isDynamicMeasure();
		Map<String, Object> tags = measureIdentifier.getTags();
		String application = measureIdentifier.getApplication();
		String agentHost = measureIdentifier.getAgentHost();
		String agentName = measureIdentifier.getAgentName();
		String metricKeyId = measureIdentifier.getMetricKeyId();
		
		// A chart source has no simple metric display name, so null is passed in its place.
		return buildDisplayName(displayFlags,
				displayAttributes,
				measureIdentifier.getKeyId(),
				metricKeyId,
				null,
				measureIdentifier.getMetricGroupKeyId(),
				collectorId,
				isDynamic,
				tags,
				application,
				agentHost,
				agentName,
				isUserDefined);
	}
	
	/**
	 * Returns a name suitable for display. Supports a combination of flags to display certain additional parts of a measure.
	 * 
	 * @param displayFlags Controls what parts of the measure name are displayed.
	 * @param mr Measure reference to display.
	 * @return Display name of the measure.
	 */
	public static String getDisplayName(int displayFlags, MeasureReference<?> mr) {
		
		String collectorId = mr.getCollectorId();
		boolean isDynamic = mr.isDynamic();
		Map<String, Object> tags = mr.getTags();
		String application = mr.getApplication();
		String agentHost = mr.getAgentHost();
		String agentName = mr.getAgentName();
		boolean isUserDefined = mr.isUserdefined();
		String metricKeyId = mr.getMetricKeyId();
		String metricSimpleDisplayName = mr.getMetricSimpleDisplayName();
		String keyId = mr.getKeyId();
		
		return buildDisplayName(displayFlags,
				mr.getDisplayAttributesDelegate(),
				keyId,
				metricKeyId,
				metricSimpleDisplayName,
				mr.getMetricGroupKeyId(),
				collectorId,
				isDynamic,
				tags,
				application,
				agentHost,
				agentName,
				isUserDefined);
	}
	
	/**
	 * Parts are appended in a fixed order: name and collector, attributes, splitting, application,
	 * agent. Each part after the name starts with a space. Only the agent part checks its own
	 * flag. Splitting and application are appended for every dynamic measure. Example: name "CPU",
	 * collector "c1", application "shop", agent "a1" on host "h1" gives "CPU [c1] shop (a1@h1)".
	 */
	private static String buildDisplayName(
			int displayFlags,
			String displayAttributes,
			String keyId,
			String metricKeyId,
			String metricSimpleDisplayName,
			String zoneId,
			String collectorId,
			boolean isDynamic,
			Map<String, Object> tags,
			String application,
			String agentHost,
			String agentName,
			boolean isUserDefined) {
		StringBuilder dname = new StringBuilder();
		if ((displayFlags & FLAG_DISPLAY_NAME_ALIAS) == FLAG_DISPLAY_NAME_ALIAS) {
			// Localization is on unless FLAG_DISPLAY_NAME_NOT_LOCALIZED is set.
			String localizedKeyName = getMeasureName(keyId, metricKeyId, metricSimpleDisplayName, zoneId, isUserDefined, (displayFlags & FLAG_DISPLAY_NAME_NOT_LOCALIZED) == 0);
			dname.append(localizedKeyName);
			
			// Null and empty collector ids are both skipped, so no empty "[]" appears.
			if (collectorId != null && !collectorId.isEmpty()) {
				dname.append(" ");
				dname.append("[");
				dname.append(collectorId);
				dname.append("]");
			}
		}
		
		if ((displayFlags & FLAG_DISPLAY_NAME_ATTRIBUTES) == FLAG_DISPLAY_NAME_ATTRIBUTES && displayAttributes != null && displayAttributes.length() > 0) {
			dname.append(" ");
			dname.append(displayAttributes);
		}
		
		if (isDynamic) {
			if (tags != null && !tags.isEmpty()) {
				String splittedByString = null;
				// The space is appended before the splitting text is computed. It is appended even
				// when that text turns out to be null.
				dname.append(" ");
				// check if this one is a BT splitting measure
				if (TransactionConfigurationUtils.isBtSplitting(tags)) {
					splittedByString = TransactionConfigurationUtils.convertToGroupingString(tags);
				} else {
					StringBuffer splitPostfix = new StringBuffer();
					MeasureReference.stringifyTags(splitPostfix, tags);
					splittedByString = splitPostfix.toString();
				}
				
				// ensure that some splitting information was computed
				if (splittedByString != null) {
					dname.append("[");
					dname.append(splittedByString);
					dname.append("]");
				}
			}
			
			// add application
			if (application != null && !application.equals("") && !application.equals("-")) {
				dname.append(" ");
				dname.append(application);
			}
						
			// "-" and "" mean the agent is unknown. The part is shown only when both name and host
			// are known. With this flag set on a dynamic measure, agentName and agentHost must be
			// non-null.
			if ((displayFlags & FLAG_DISPLAY_NAME_DYNAMIC_AGENT) == FLAG_DISPLAY_NAME_DYNAMIC_AGENT
					&& !agentName.equals("-")
					&& !agentHost.equals("-")
					&& !agentName.equals("")
					&& !agentHost.equals("")) {
				dname.append(" ");
				dname.append("(");
				dname.append(agentName);
				dname.append("@");
				dname.append(agentHost);
				dname.append(")");
			}
		}
		
		// The trim removes the leading space left when FLAG_DISPLAY_NAME_ALIAS is off and only
		// later parts were added.
		return dname.toString().trim();
	}
		
	/**
	 * Utility function to get the measure name.
	 */
	private static String getMeasureName (String keyId, String metricId, String metricDisplayName, String zoneId, boolean isUserDefined, boolean localized) {
		if (localized) {
			String localizedName = Localizer.getLocalizedMeasureName(keyId, metricId, metricDisplayName, zoneId);
			if (localizedName == null || localizedName.isEmpty()) {
				localizedName = Localizer.getLocalizedMetricName(metricId, metricDisplayName, zoneId);
				if (localizedName == null || localizedName.isEmpty()) {
					localizedName = "Measure w/o Metric";
				}
			}
			return localizedName;
		}
		
		// A null or empty keyId falls back to metricId. An empty metricId is returned as is; only
		// a null one gets the fixed text.
		return (keyId == null || keyId.isEmpty()) ? ((metricId == null) ? "Measure w/o Metric" : metricId) : keyId;
	}
}
