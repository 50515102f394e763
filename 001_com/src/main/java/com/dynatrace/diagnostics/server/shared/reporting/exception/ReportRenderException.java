package com.dynatrace.diagnostics.server.shared.reporting.exception;

/**
 * Report Exception which tells about the Exception, that we wanted to print but our rendertool has an Exception thrown.
 * 
 */

public class ReportRenderException extends ReportException {

  private static final long serialVersionUID = 1L;

  /**
   * Default Constructor
   */
  public ReportRenderException() {
    super();

  }

  /**
   * @param message
   * @param cause
   */
  public ReportRenderException(String message, Throwable cause) {
    // Pass the exception raised by the render tool as cause so its details are kept.
    super(message, cause);

  }

  /**
   * @param message
   */
  public ReportRenderException(String message) {
    super(message);

  }

  /**
   * @param cause
   */
  public ReportRenderException(Throwable cause) {
    // Without a message, the cause's toString becomes the message.
    super(cause);

  }

}
