package com.dynatrace.diagnostics.server.shared.reporting.exception;

import com.dynatrace.diagnostics.sdk.LocalizedWebserviceExceptionInterface;

/**
 * Report Exception which tells about the Exception, that we want to print a Report and don't have enough RAM for it.
 * 
 */
public class ReportLowServerMemoryException extends ReportException implements LocalizedWebserviceExceptionInterface {

  private static final long serialVersionUID = 1L;

  private String            localizedMessageForWebinterface;

  /**
   * @param message
   * @param localizedMessageForWebinterface
   */
  public ReportLowServerMemoryException(String message, String localizedMessageForWebinterface) {
    super(message);
    // The web interface shows this text, so it must be non-null and non-empty; the check only runs
    // with assertions enabled.
    assert localizedMessageForWebinterface != null && !localizedMessageForWebinterface.isEmpty();
    this.localizedMessageForWebinterface = localizedMessageForWebinterface;
  }

  /**
   * @see com.dynatrace.diagnostics.sdk.LocalizedWebserviceExceptionInterface#getLocalizedMessageForWebinterface()
   */
  public String getLocalizedMessageForWebinterface() {
    // Returns the constructor's text unchanged; with assertions off it can be null or empty.
    return this.localizedMessageForWebinterface;
  }

}
