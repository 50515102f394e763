/*
 * Holds the localised summary and label texts for the analytics filter criteria as public static
 * strings. The static initializer calls NLS.initializeMessages, which reads the bundle named by
 * BUNDLE_NAME and assigns each field the property whose key equals the field name. Callers then
 * read the fields directly. The fields are not final so that NLS can set them by reflection when
 * the class loads.
 */
package com.dynatrace.diagnostics.server.shared.sdk.analytics;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	/**
	 * Base name of the properties files, resolved against the classpath, so the files must sit in
	 * this package and be named messages, with optional locale suffixes.
	 */
	private static final String BUNDLE_NAME = "com.dynatrace.diagnostics.server.shared.sdk.analytics.messages"; //$NON-NLS-1$
	
	/**
	 * Each field name is its lookup key, so renaming a field needs the same rename in every
	 * properties file, or the field gets the NLS missing-message text.
	 */
	public static String BrowserPathTypeFilterCriterion_SUMMARY;
	public static String BthVisitTimeframeFilterCriterion_SUMMARY_TIMEFRAME_MODIFICATION_BY_VISITS_ON;
	public static String BthVisitTimeframeFilterCriterion_SUMMARY_TIMEFRAME_MODIFICATION_OFF;
	public static String EndUserPathMetaInfoFilterCriterion_SUMMARY_WITH_BOOLEAN_FLAGS;
	public static String ErrorDetectionFilterCriterion_SUMMARY;
	public static String HeaderTagPatternsConfiguration_FILTER_SUMMARY;
	/**
	 * The incident texts come in near-duplicate pairs, such as _STATE and _INCIDENT_STATE; each
	 * pair has two separate keys, and both must exist in the bundle.
	 */
	public static String IncidentFilterCriterion_SUMMARY_ALL;
	public static String IncidentFilterCriterion_SUMMARY_CONFIRMED_INCIDENT_STATE;
	public static String IncidentFilterCriterion_SUMMARY_CONFIRMED_STATE;
	public static String IncidentFilterCriterion_SUMMARY_CREATED_INCIDENT_STATE;
	public static String IncidentFilterCriterion_SUMMARY_CREATED_STATE;
	public static String IncidentFilterCriterion_SUMMARY_IN_PROGRESS_INCIDENT_STATE;
	public static String IncidentFilterCriterion_SUMMARY_IN_PROGRESS_STATE;
	public static String IncidentFilterCriterion_SUMMARY_INCIDENT_RULE;
	public static String IncidentFilterCriterion_SUMMARY_INCIDENT_RULES;
	public static String IncidentFilterCriterion_SUMMARY_INFORMATIONAL_INCIDENT_SEVERITY;
	public static String IncidentFilterCriterion_SUMMARY_INFORMATIONAL_SEVERITY;
	public static String IncidentFilterCriterion_SUMMARY_NUMBER_OF_INCIDENT_SEVERITIES;
	public static String IncidentFilterCriterion_SUMMARY_NUMBER_OF_INCIDENT_STATES;
	public static String IncidentFilterCriterion_SUMMARY_NUMBER_OF_SEVERITIES;
	public static String IncidentFilterCriterion_SUMMARY_NUMBER_OF_STATES;
	public static String IncidentFilterCriterion_SUMMARY_SEVERE_INCIDENT_SEVERITY;
	public static String IncidentFilterCriterion_SUMMARY_SEVERE_SEVERITY;
	public static String IncidentFilterCriterion_SUMMARY_UNHANDLED_INCIDENT_SEVERITY;
	public static String IncidentFilterCriterion_SUMMARY_UNHANDLED;
	public static String IncidentFilterCriterion_SUMMARY_UNHANDLED_SEVERITY;
	public static String IncidentFilterCriterion_SUMMARY_WARNING_INCIDENT_SEVERITY;
	public static String IncidentFilterCriterion_SUMMARY_WARNING_SEVERITY;
	public static String IncompletePathsFilterCriterion_SUMMARY_EXCLUDE_INCOMPLETE_PATHS;
	public static String IncompletePathsFilterCriterion_SUMMARY_INCLUDE_INCOMPLETE_PATHS;
	public static String RiaNodeFilterCriterion_SUMMARY;
	public static String SpecialJavaScriptNodeFilterCriterion_SUMMARY;
	public static String ThreadFilterCriterion_SUMMARY_NUMBER_OF_THREADS;
	public static String ThreadFilterCriterion_SUMMARY_ONE_THREAD;
	public static String ThreadFilterCriterion_THREAD_NAME_UNKNOWN;
	public static String TopXFilterCriterion_SUMMARY_NUMBER_OF_HIGHEST_COLUMN_NAME_VALUES;
	public static String TopXFilterCriterion_SUMMARY_NUMBER_OF_HIGHEST_VALUES;
	public static String TopXFilterCriterion_SUMMARY_NUMBER_OF_LOWEST_COLUMN_NAME_VALUES;
	public static String TopXFilterCriterion_SUMMARY_NUMBER_OF_LOWEST_VALUE;
	public static String TransactionFilterCriterion_SUMMARY_BUSINESS_TRANSACTION_WITH_NAME;
	public static String TransactionFilterCriterion_SUMMARY_NUMBER_OF_BUSINESS_TRANSACTIONS;
	public static String TransactionMetaInfoFilterCriterion_SUMMARY_BUSINESS_TRANSACTION_WITH_ONE_SPLITTING;
	public static String TransactionMetaInfoFilterCriterion_TransactionFilterCriterion_SUMMARY_BUSINESS_TRANSACTION_WITH_NAME_AND_MULTIPLE_SPLITTINGS;
	public static String TransactionMetaInfoFilterCriterion_TransactionFilterCriterion_SUMMARY_BUSINESS_TRANSACTION_WITH_NAME_AND_ONE_SPLITTING;
	
	/**
	 * The TransactionPattern keys use a mixed-case suffix, such as emptyStringPattern; lookup
	 * matches the field name exactly, so the properties key must use the same case.
	 */
	public static String TransactionPattern_emptyStringPattern;
	public static String TransactionPattern_SPLIT_PATERN_AND;
	public static String TransactionPattern_SPLIT_PATTERN_BY;
	public static String TransactionPattern_TO_STRING_CONFIGURED_FOR_FULL_SPLIT;
	public static String TransactionPattern_TO_STRING_LEGACYMODE;
	
	/**
	 * The visit summaries have separate keys for one visit and for several visits.
	 */
	public static String VisitFilterCriterion_ONE_VISIT_SUMMARY_TEXT;
	public static String VisitFilterCriterion_X_VISITS_SUMMARY_TEXT;
	public static String VisitFilterCriterion_SUMMARY_VISIT_END_TIME;
	public static String WebPageFilterCriterion_SUMMARY;
	public static String WebRequestFilterCriterion_SUMMARY;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * The private constructor blocks instantiation, since all access is through the static fields.
	 */
	private Messages() {
	}
}
