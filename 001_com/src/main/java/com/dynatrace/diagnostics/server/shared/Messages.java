/*
 * Holds localized display strings for chart types, legend parts and positions, license states and
 * warnings, volume-file checks, measure descriptions, split orientation, threshold severities,
 * transaction restriction modes and some migration texts. The static initializer hands the class
 * to Eclipse NLS, which reads the properties bundle named by BUNDLE_NAME and writes each entry
 * into the public static String field whose name matches its key. Callers read the fields
 * directly, since the class has no lookup methods. Binding is by name, so renaming a field without
 * renaming its key in the bundle breaks the link.
 */
package com.dynatrace.diagnostics.server.shared;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	/**
	 * Base name of the properties bundle; NLS resolves it as a resource through the class loader
	 * of Messages and also tries the usual locale-suffixed variants of the name.
	 */
	private static final String BUNDLE_NAME = "com.dynatrace.diagnostics.server.shared.messages"; //$NON-NLS-1$

	/**
	 * Every field here starts out null and gets its value by reflection when the class is
	 * initialized, so the fields must stay public, static and non-final for NLS to set them.
	 */
	public static String ApplicationConfig_MIGRATION_SENSOR_RULES_FAILED_INTERNAL_ERROR_UPGRADE_DESCRIPTION;
	public static String ApplicationConfig_MIGRATION_SENSOR_RULES_FAILED_SERVER_LOG_UPGRADE_DESCRIPTION;
	public static String ApplicationConfig_SITE_HOSTS_CREATED_DURING_MIGRATING_MONITORS_DESCRIPTION;
	
	public static String ApplicationConfig_AUTOCREATED_CONVERSION_GOAL_DESCRIPTION; 
	public static String ApplicationConfig_AUTOCREATED_CONVERSION_RATE_NAME; 

	/**
	 * Bundle keys must match these field names exactly, including case and the underscore after
	 * the prefix.
	 */
	public static String ChartTypes_LABEL_AREA_CHART;
	public static String ChartTypes_LABEL_LINE_CHART;
	public static String ChartTypes_LABEL_HEAT_CHART;
	public static String ChartTypes_LABEL_CLUSTERED_BAR_CHART;
	public static String ChartTypes_LABEL_STACKED_BAR_CHART;
	public static String ChartTypes_LABEL_STACKED_PERCENTAGE_BAR_CHART;
	public static String ChartTypes_LABEL_STEP_CHART;
	public static String ChartTypes_LABEL_STACKED_AREA_CHART;
	public static String ChartTypes_LABEL_PIE_CHART_3D;
	public static String ChartTypes_LABEL_PIE_CHART;
	public static String ChartTypes_LABEL_DIFFING_CHART;
	public static String ChartTypes_LABEL_METER_CHART;
	public static String ChartTypes_LABEL_TRAFFIC_LIGHT_CHART;
	public static String ChartTypes_LABEL_INCIDENT_TRAFFIC_LIGHT_CHART;
	public static String ChartTypes_LABEL_PERCENTILE_CHART;
	
	public static String LegendComposition_LABEL_PERCENTAGE;
	public static String LegendComposition_LABEL_SCALE;
	public static String LegendComposition_LABEL_LAST;
	public static String LegendComposition_LABEL_VALUE;
	public static String LegendComposition_LABEL_AVERAGE;
	public static String LegendComposition_LABEL_AGGREGATION;
	public static String LegendComposition_LABEL_COUNT;
	public static String LegendComposition_LABEL_MEASURE_NAME;
	public static String LegendComposition_LABEL_UNIT;
	public static String LegendComposition_LABEL_SERIES_AGGREGATION_COUNT;
	public static String LegendComposition_LABEL_DYNAMIC_SERIES_NAME;
	public static String LegendComposition_LABEL_SUM;
	public static String LegendComposition_LABEL_HOST;
	public static String LegendComposition_LABEL_AGENT;
	public static String LegendComposition_LABEL_MINIMUM;
	public static String LegendComposition_LABEL_MAXIMUM;
	public static String LegendComposition_LABEL_WEB_APPLICATION_ID;
	
	public static String LegendPosition_RIGHT;
	public static String LegendPosition_BOTTOM;
	public static String LegendPosition_LEFT;
	public static String LegendPosition_TOP;
	
	public static String LicenseState_OK;
	public static String LicenseState_EXPIRED;
	public static String LicenseState_NOT_FOUND;
	public static String LicenseState_UNKNOWN;
	public static String LicenseState_NOT_ACTIVATED;
	public static String LicenseState_ISSUE_DATE_FUTURE;
	public static String LicenseState_UNKNOWN_LICENSE_TYPE;
	public static String LicenseState_DEACTIVATED;
	public static String LicenseState_EDITION_NOT_SUPPORTED;
	public static String LicenseState_LOCK_VIOLATION;
	public static String LicenseState_VERSION_CHECK_FAILED;
	public static String LicenseState_INVALID;
	public static String LicenseState_ONLINE_CHECK_FAILED;
	
	public static String LicenseUtils_WARNING_LOCK_VIOLATION_WARN;
	public static String LicenseUtils_WARNING_LOCK_VIOLATION_WARN_SEVERE;
	public static String LicenseUtils_INFO_LICENSE_OK;
	public static String LicenseUtils_WARNING_ISSUED_FUTURE;
	public static String LicenseUtils_WARNING_DEACTIVATED;
	public static String LicenseUtils_WARNING_UEM_EXHAUSTED;
	public static String LicenseUtils_WARNING_UEM_LOW;
	public static String LicenseUtils_WARNING_EXPIRED;
	public static String LicenseUtils_WARNING_CONSUMPTION_EXHAUSTED;
	public static String LicenseUtils_WARNING_CONSUMPTION_EXHAUSTED_PENDING;
	public static String LicenseUtils_WARNING_CONSUMPTION_LOW;
	public static String LicenseUtils_WARNING_NO_LICENSE;
	public static String LicenseUtils_WARNING_INVALID;
	public static String LicenseUtils_INFO_CONSUMPTION_OK;
	public static String LicenseUtils_INFO_CONSUMPTION_PENDING;
	public static String LicenseUtils_INFO_CONSUMPTION_UNAVAILABLE;
	public static String LicenseUtils_INFO_LOCALAGENTS_ONLY;
	public static String LicenseUtils_INFO_UEM_FREE_AVAILABLE;
	public static String LicenseUtils_INFO_UEM_UNAVAILABLE;
	public static String LicenseUtils_VOLUME_COUNT_IN_GRACE_PERIOD;
	public static String LicenseUtils_VOLUME_COUNT_WITH_USED_PERCENTAGE_IN_GRACE_PERIOD;
	public static String LicenseUtils_VOLUME_COUNT_WITH_USED_PERCENTAGE;
	public static String LicenseUtils_WARNING_AGENTS_EXHAUSTED;
	public static String LicenseUtils_WARNING_NOT_ACTIVATED;
	public static String LicenseUtils_WARNING_UNSUPPORTED_EDITION;
	public static String LicenseUtils_WARNING_UNSUPPORTED_LICENSE_TYPE;
	public static String LicenseUtils_WARNING_EXPIRE_GRACE;
	public static String LicenseUtils_WARNING_ONLINE_CHECK_FAILED;
	public static String LicenseUtils_WARNING_VERSION_CONFLICT;
	
	public static String LicenseResult_DESCRIPTION_FREE_TRIAL_LOCAL_ONLY;
	public static String LicenseResult_DESCRIPTION_LOCK_VIOLATION_WARNING;
	
	public static String LicenseVolumeFileCheckResult_VOLUME_OK;
	public static String LicenseVolumeFileCheckResult_NO_VOLUME;
	public static String LicenseVolumeFileCheckResult_VOLUME_VERSION_CONFLICT;
	public static String LicenseVolumeFileCheckResult_VOLUME_INVALID_ACTIVATION_KEY;
	public static String LicenseVolumeFileCheckResult_VOLUME_LICENSE_NUMBER_MISMATCH;
	public static String LicenseVolumeFileCheckResult_VOLUME_ALREADY_USED;
	
	public static String MeasureSubscription_MEASURE_DESCRIPTION_CONVERSION_RATE;
	public static String MeasureSubscription_MEASURE_DESCRIPTION_BOUNCE_RATE;
	public static String MeasureSubscription_MEASURE_DESCRIPTION_CRASH_RATE;
	
	public static String SplitConfig_VERTICAL;
	public static String SplitConfig_HORIZONTAL;
	
	public static String RuleConditionConfig_THRESHOLD_SEVERITY_TYPE_SEVERE;
	public static String RuleConditionConfig_THRESHOLD_SEVERITY_TYPE_WARNING;
	public static String RuleConditionConfig_THRESHOLD_SEVERITY_TYPE_NO_THRESHOLD;
	
	public static String TransactionConfig_RESTRICTION_MODE_NONE;
	public static String TransactionConfig_RESTRICTION_MODE_RESTRICTION;
	public static String TransactionConfig_RESTRICTION_MODE_SLASHSEPARATED;
	public static String TransactionConfig_RESTRICTION_BY_PERCENTAGE;
	public static String TransactionConfig_RESTRICTION_BY_NUMBER;
	
	static {
		// Runs once when the class is first loaded, so all fields are populated before any other
		// code can read them.
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * Never instantiated; all access goes through the static fields.
	 */
	private Messages() {
	}
}
