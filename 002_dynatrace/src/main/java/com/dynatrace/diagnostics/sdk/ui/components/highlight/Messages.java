/*
 * Holds localized UI strings: when the class loads, the static initializer has NLS fill each
 * public static String field from the entry with the same key in the bundle named by BUNDLE_NAME.
 */
package com.dynatrace.diagnostics.sdk.ui.components.highlight;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
  /**
   * Base name of the properties bundle; NLS resolves locale-specific variants from it, so it must
   * match the location and name of those files.
   */
  private static final String BUNDLE_NAME = "com.dynatrace.diagnostics.sdk.ui.components.highlight.messages"; //$NON-NLS-1$
  /**
   * The field names are the bundle keys, so renaming a field requires renaming its key too, or the
   * string will not load.
   */
  public static String ProgressComponent_AnalysisPreview;
  public static String ProgressComponent_AnalysisPreviewInfoBar;
  public static String ProgressComponent_AnalysisPreviewInfoBar_Tooltip;
  public static String ProgressComponent_AnalysisPreviewInfoBarTransactionsLabel;
  public static String ProgressComponent_AnalysisPreviewInfoBarTransactionsValues;
  public static String ProgressComponent_DIALOG_MESSAGE_DISABLE_REFRESH_START_ANALYSIS;
  public static String ProgressComponent_DIALOG_TITLE_DISABLE_REFRESH_START_ANALYSIS;
  public static String ProgressComponent_DIALOG_WARNING_OPEN_WEBBROWSER_PROBLEM;
  public static String ProgressComponent_FORMAT_TIMEFRAME_TIME;
  public static String ProgressComponent_FORMAT_TIMEFRAME_TIME_TO_TIME;
  public static String ProgressComponent_INCOMPLETE_CACHE_RESULT;
  public static String ProgressComponent_LABEL_ANALYSIS_CANCELED;
  public static String ProgressComponent_LABEL_ANALYSIS_VISIBLE_TIMEFRAME;
  public static String ProgressComponent_LABEL_ANALYZER_RESULT_LIMIT_REACHED;
  public static String ProgressComponent_LABEL_ANALYZER_RESULT_LIMIT_REACHED_WITH_RECORDS_NAME;
  public static String ProgressComponent_LABEL_HIDE_INFO;
  public static String ProgressComponent_MESSAGE_LINK_INCOMPLETE_CACHE_RESULT;
  public static String ProgressComponent_MESSAGE_LINK_INCOMPLETE_CACHE_RESULT_LESS_THAN_1_PERCENT;
  public static String ProgressComponent_ProgressComponent_LABEL_ANALYSIS_VISIBLE_TIMEFRAME_EXTENDED;
  public static String ProgressComponent_STRING_ANALYSIS_CANCELING;
  public static String ProgressComponent_STRING_ANALYZED_TIMEFRAME;
  public static String ProgressComponent_STRING_ANALYZED_TIMEFRAME2;
  public static String ProgressComponent_STRING_ANALYZING;
  public static String ProgressComponent_TOOLTIP_INCOMPLETE_CACHE_RESULT;
  static {
    // initialize resource bundle
    NLS.initializeMessages(BUNDLE_NAME, Messages.class);
  }

  /**
   * Only the static fields are used, so the class is never instantiated.
   */
  private Messages() {
  }

}
