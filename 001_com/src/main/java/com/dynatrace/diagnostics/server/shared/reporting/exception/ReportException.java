package com.dynatrace.diagnostics.server.shared.reporting.exception;

/**
 * Base Class for reporting exceptions
 * 
 */
public class ReportException extends Exception {

  private static final long serialVersionUID = 1L;

  /**
   * Default Constructor
   */
  public ReportException() {

  }

  /**
   * @param message
   * @param cause
   */
  public ReportException(String message, Throwable cause) {
    // Keeps the cause so the underlying failure and its stack trace travel with the reporting
    // error.
    super(message, cause);
  }

  /**
   * @param message
   */
  public ReportException(String message) {
    super(message);
  }

  /**
   * @param cause
   */
  public ReportException(Throwable cause) {
    super(cause);
  }

}
