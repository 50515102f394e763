package com.dynatrace.diagnostics.server.shared.reporting.exception;

/**
 * Exception that will show up if someone wants to execute a Report and the ability for Reports is turned off.
 */
public class ServerSideReportingDisabledException extends ReportException {

  private static final long serialVersionUID = 6449306944731741036L;

  /**
   * @param message
   */
  public ServerSideReportingDisabledException(String message) {
    // Only a message constructor exists, so this exception never carries a cause.
    super(message);
  }

}
