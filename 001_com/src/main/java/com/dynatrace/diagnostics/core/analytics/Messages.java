/*
 * Holds localized user-facing strings as public static String fields that Eclipse's NLS fills
 * once, when the class is first initialized. The static block passes the bundle base name and this
 * class to NLS.initializeMessages. That call loads the properties file for the current locale and
 * assigns each field the value stored under a key spelled exactly like the field. Callers just
 * read the fields; there is no instance and no lookup method, so renaming a field without renaming
 * its key in the properties file loses that string.
 */
package com.dynatrace.diagnostics.core.analytics;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
    
  /**
   * Resolved through the class loader as a package-qualified base name, so it points to a
   * messages.properties file, plus any locale-specific variants, in this same package. Changing it
   * without moving the files leaves every field without its text.
   */
  private static final String BUNDLE_NAME = "com.dynatrace.diagnostics.core.analytics.messages"; //$NON-NLS-1$

  /**
   * Field names must match property keys exactly. NLS assigns them reflectively, so they have to
   * stay public, static, non-final and of type String. A key missing from the bundle yields a
   * placeholder text naming the missing message rather than null, so a typo shows up in the user
   * interface instead of as an exception.
   */
  public static String AgentBreakdownAnalyzerParameters_USER_OPTION_LABEL_FIX_MISSING_POOLS;
  public static String AgentBreakdownAnalyzerParameters_USER_OPTION_LABEL_FIX_MISSING_POOLS_NO;
  public static String AgentBreakdownAnalyzerParameters_USER_OPTION_LABEL_FIX_MISSING_POOLS_YES;
  public static String AgentBreakdownAnalyzerParameters_USER_OPTION_LABEL_FIX_INSIGNIFICANT_POOLS;
  public static String AgentBreakdownAnalyzerParameters_USER_OPTION_LABEL_FIX_INSIGNIFICANT_POOLS_NO;
  public static String AgentBreakdownAnalyzerParameters_USER_OPTION_LABEL_FIX_INSIGNIFICANT_POOLS_YES;

  public static String DatabaseAnalyzerParameters_USER_OPTION_LABEL_FIX_MISSING_POOLS;
  public static String DatabaseAnalyzerParameters_USER_OPTION_LABEL_FIX_MISSING_POOLS_NO;
  public static String DatabaseAnalyzerParameters_USER_OPTION_LABEL_FIX_MISSING_POOLS_YES;
  public static String DatabaseAnalyzerParameters_USER_OPTION_LABEL_FIX_INSIGNIFICANT_POOLS;
  public static String DatabaseAnalyzerParameters_USER_OPTION_LABEL_FIX_INSIGNIFICANT_POOLS_NO;
  public static String DatabaseAnalyzerParameters_USER_OPTION_LABEL_FIX_INSIGNIFICANT_POOLS_YES;

  public static String DatabaseStatementsTableAnalyzerParameters_USER_OPTION_LABEL_FIX_MISSING_POOLS;
  public static String DatabaseStatementsTableAnalyzerParameters_USER_OPTION_LABEL_FIX_MISSING_POOLS_NO;
  public static String DatabaseStatementsTableAnalyzerParameters_USER_OPTION_LABEL_FIX_MISSING_POOLS_YES;
  public static String DatabaseStatementsTableAnalyzerParameters_USER_OPTION_LABEL_FIX_INSIGNIFICANT_POOLS;
  public static String DatabaseStatementsTableAnalyzerParameters_USER_OPTION_LABEL_FIX_INSIGNIFICANT_POOLS_NO;
  public static String DatabaseStatementsTableAnalyzerParameters_USER_OPTION_LABEL_FIX_INSIGNIFICANT_POOLS_YES;

  public static String AbstractPurePathBasedAnalyzer_Progress_CachedTransactions;
  public static String AbstractPurePathBasedAnalyzer_Progress_StoredTransactions;
  public static String AbstractPurePathBasedAnalyzer_Progress_StoredTransactionsWithEstimate;

  public static String AgentBreakdownAnalyzer_Label_Database;

  public static String AnalyzerParametersWithRecordLimit_OPTION_NAME_UNLIMITED;
  public static String AnalyzerParametersWithRecordLimit_RESULT_LIMIT_NAME;
  public static String AnalyzerParametersWithRecordLimit_RESULT_LIMIT_NAME_WITH_TYPE;

  public static String ConnectionPoolRecord_CONNECTION_POOL_DATABASE;
  public static String ConnectionPoolRecord_UNNAMED_CONNECTION_POOL;

  /**
   * Each option label needs both a field here and a key in the bundle. Adding only one of the two
   * leaves either an unused key or a field holding the missing-message placeholder.
   */
  public static String AnalyzerParametersWithRecordLimit_OPTION_NAME_GROUP_BY;
  public static String AnalyzerParametersWithRecordLimit_OPTION_GROUP_BY_CUSTOM;
  public static String DatabaseAnalyzerParameters_OPTION_NAME_GROUP_BY_SQL_STATEMENT;
  public static String DatabaseAnalyzerParameters_OPTION_NAME_GROUP_BY_SQL_STATEMENT_AND_BIND_VALUES;
  public static String EntryPointAnalyzerParameters_OPTION_NAME_GROUP_BY_AGENT;
  public static String EntryPointAnalyzerParameters_OPTION_NAME_GROUP_BY_TIER;
  public static String ExceptionAnalyzerParameters_OPTION_NAME_GROUP_BY_EXCEPTION_CLASS;
  public static String ExceptionAnalyzerParameters_OPTION_NAME_GROUP_BY_EXCEPTION_CLASS_AND_MESSAGE;
  public static String GUIControlAnalyzerParameters_OPTION_NAME_GROUP_BY_CONTROL_CAPTION;
  public static String GUIControlAnalyzerParameters_OPTION_NAME_GROUP_BY_CONTROL_CAPTION_AND_CLASS;
  public static String MethodTimesRecord_SELECTION_CRITERIA_CPU_TIME;
  public static String MethodTimesRecord_SELECTION_CRITERIA_EXECUTION_TIME;
  public static String MethodTimesRecord_SELECTION_CRITERIA_SYNCHRONIZATION_TIME;
  public static String MethodTimesRecord_SELECTION_CRITERIA_UNKNOWN;
  public static String MethodTimesRecord_SELECTION_CRITERIA_WAIT_TIME;
  public static String RemotingRecord_TYPE_LOCAL;
  public static String RemotingRecord_TYPE_REMOTE;
  public static String RemotingRecord_TYPE_UNKNOWN;

  public static String WebrequestAnalyzerParameters_OPTION_NAME_GROUP_APPLICATION_AND_URI_AND_QUERY;
  public static String WebrequestAnalyzerParameters_OPTION_NAME_GROUP_BY_APPLICATION;
  public static String WebrequestAnalyzerParameters_OPTION_NAME_GROUP_BY_APPLICATION_AND_URI;
  public static String WebrequestAnalyzerParameters_OPTION_NAME_GROUP_BY_TIER_AND_URI;
  public static String WebrequestAnalyzerParameters_OPTION_NAME_GROUP_BY_TIER_AND_URI_AND_QUERY;
  public static String WebrequestAnalyzerParameters_OPTION_NAME_GROUP_BY_WEB_APPLICATION_ID_AND_SERVLET_NAME;
  public static String WebrequestAnalyzerParameters_OPTION_NAME_SHOW;
  public static String WebrequestAnalyzerParameters_OPTION_NAME_SHOW_ALL;
  public static String WebrequestAnalyzerParameters_OPTION_NAME_SHOW_ENTRY_POINTS;

  public static String WebrequestRecord_SHORT_CLIENT;
  public static String WebrequestRecord_SHORT_CLIENT_SERVER;
  public static String WebrequestRecord_SHORT_SERVER;
  public static String WebrequestRecord_UNKNOWN;

  static {
    // Runs once on first use of the class, so every field is populated before any caller can read
    // it. The fields carry no initializers of their own, which keeps the loaded values from being
    // replaced.
    NLS.initializeMessages(BUNDLE_NAME, Messages.class);
  }

  /**
   * Do not instantiate.
   */
  private Messages() {
    // nothing to do - do not instantiate
  }

}
