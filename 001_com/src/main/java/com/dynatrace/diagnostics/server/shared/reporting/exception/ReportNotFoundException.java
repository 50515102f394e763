package com.dynatrace.diagnostics.server.shared.reporting.exception;

import com.dynatrace.diagnostics.sdk.LocalizedWebserviceExceptionInterface;

/**
 * Report Exception which tells about the Exception, that we want to print but we haven't found out what (Name of a Dashboard)
 * 
 */

public class ReportNotFoundException extends ReportException implements LocalizedWebserviceExceptionInterface {

  private static final long serialVersionUID             = 1L;

  private String            localizedMessageForWebinterface;

  /**
   * @param cause
   * @param message
   */
  public ReportNotFoundException(Throwable cause, String message, String localizedMessageForWebinterface) {
    // Keeps the cause together with both texts: the plain message and the one for the web
    // interface.
    super(message, cause);
    // The web interface shows this text, so it must be non-null and non-empty; enforced only when
    // assertions are on.
    assert localizedMessageForWebinterface != null && !localizedMessageForWebinterface.isEmpty();
    this.localizedMessageForWebinterface = localizedMessageForWebinterface;
  }

  /**
   * @param message
   */
  public ReportNotFoundException(String message, String localizedMessageForWebinterface) {
    super(message);
    assert localizedMessageForWebinterface != null && !localizedMessageForWebinterface.isEmpty();
    this.localizedMessageForWebinterface = localizedMessageForWebinterface;
  }

  /**
   * Returns the constructor's text unchanged; with assertions off it can be null or empty.
   */
  public String getLocalizedMessageForWebinterface() {
    return localizedMessageForWebinterface;
  }

}
