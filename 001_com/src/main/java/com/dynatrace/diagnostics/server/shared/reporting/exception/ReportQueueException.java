package com.dynatrace.diagnostics.server.shared.reporting.exception;

/**
 * This exception is thrown in case of a report could not be queued
 * 
 */

public class ReportQueueException extends ReportException {

  /**
   * Same value as ServerSideReportingDisabledException; serialization compares it per class, so
   * the two don't clash.
   */
  private static final long serialVersionUID = 6449306944731741036L;

  public ReportQueueException(String message) {
    super(message);
  }

}
