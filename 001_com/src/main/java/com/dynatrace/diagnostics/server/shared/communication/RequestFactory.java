/*
 * Builds ProgressRequest instances, backed by GenericProgressRequest, from a request writer and a
 * request object. Every overload funnels into the seven-argument form, which fills in a null
 * response and new ProgressInfoAdapter instances for omitted arguments.
 */
package com.dynatrace.diagnostics.server.shared.communication;

import com.dynatrace.diagnostics.sdk.communication.ExceptionHandlerInterface;
import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoAdapter;
import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestWriter;

public class RequestFactory
{
  private RequestFactory() {}
  
  /**
   * Without a response argument the cancel result is null, so execute returns null for a missing
   * session or an I/O failure.
   */
  public static <RES, REQ> ProgressRequest<RES> createProgressRequest(ClientServerRequestWriter<REQ, RES> writer, REQ request, ExceptionHandlerInterface exceptionHandler)
  {
    return createProgressRequest(writer, request, null, exceptionHandler, new ProgressInfoAdapter());
  }
  
  public static <RES, REQ> ProgressRequest<RES> createProgressRequest(ClientServerRequestWriter<REQ, RES> writer, REQ request, ExceptionHandlerInterface exceptionHandler, ProgressInfoInterface progressInfo)
  {
    return createProgressRequest(writer, request, null, exceptionHandler, progressInfo);
  }
  
  public static <RES, REQ> ProgressRequest<RES> createProgressRequest(ClientServerRequestWriter<REQ, RES> writer, REQ request, RES response, ExceptionHandlerInterface exceptionHandler)
  {
    return createProgressRequest(writer, request, response, exceptionHandler, new ProgressInfoAdapter());
  }
  
  /**
   * The given progress info becomes the overall progress sink, and the write and read phases each
   * get a new adapter.
   */
  public static <RES, REQ> ProgressRequest<RES> createProgressRequest(ClientServerRequestWriter<REQ, RES> writer, REQ request, RES response, ExceptionHandlerInterface exceptionHandler, ProgressInfoInterface progressInfo)
  {
    return createProgressRequest(writer, request, response, exceptionHandler, new ProgressInfoAdapter(), progressInfo, new ProgressInfoAdapter());
  }
  
  public static <RES, REQ> ProgressRequest<RES> createProgressRequest(ClientServerRequestWriter<REQ, RES> writer, REQ request, RES response, ExceptionHandlerInterface exceptionHandler, ProgressInfoInterface writeProgress, ProgressInfoInterface progressInfo, ProgressInfoInterface readProgress)
  {
    // Each null sink is replaced by a new adapter, because ProgressRequest rejects a null progress
    // info. The exception handler gets no default, so passing null throws NullPointerException.
    if (writeProgress == null) {
      writeProgress = new ProgressInfoAdapter();
    }
    if (readProgress == null) {
      readProgress = new ProgressInfoAdapter();
    }
    if (progressInfo == null) {
      progressInfo = new ProgressInfoAdapter();
    }
    return new GenericProgressRequest<>(writer, request, response, exceptionHandler, writeProgress, progressInfo, readProgress);
  }
}
