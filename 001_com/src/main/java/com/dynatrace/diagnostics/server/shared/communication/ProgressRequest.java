/*
 * Base for client requests that report progress to a ProgressInfoInterface, take cancellation from
 * it, and fall back to a fixed cancel result. execute sends the request through the session's
 * Client service, either with a five-minute timeout at high priority or on a given connection. A
 * missing session returns the cancel result directly; an IOException is first passed to the
 * exception handler and then yields the same result.
 */
package com.dynatrace.diagnostics.server.shared.communication;

import com.dynatrace.diagnostics.communication.tcp.connection.Connection;
import com.dynatrace.diagnostics.communication.tcp.connection.Priority;
import com.dynatrace.diagnostics.communication.tcp.session.ServiceId;
import com.dynatrace.diagnostics.communication.tcp.session.Session;
import com.dynatrace.diagnostics.sdk.communication.ExceptionHandlerInterface;
import com.dynatrace.diagnostics.sdk.dashboard.communication.PartialResultProvider;
import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.sdk.ui.components.ProgressMonitorWrapper;

import java.io.IOException;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

public abstract class ProgressRequest<R>
  extends ClientLongTermRequest<R>
{
  /**
   * 5 minutes is 300,000 ms; it applies only when execute gets no connection.
   */
  private static final long TIMEOUT_MILLIS = TimeUnit.MINUTES.toMillis(5L);
  private final R cancelResult;
  private final ExceptionHandlerInterface exceptionHandler;
  private final ProgressInfoInterface progressInfo;
  
  /**
   * The cancel result may be null; a null exception handler or progress info throws
   * NullPointerException here.
   */
  protected ProgressRequest(R cancelResult, ExceptionHandlerInterface exceptionHandler, ProgressInfoInterface progressInfo)
  {
    this.cancelResult = cancelResult;
    this.exceptionHandler = Objects.requireNonNull(exceptionHandler, "Exception handler must not be null");
    this.progressInfo = Objects.requireNonNull(progressInfo, "Progress info must not be null");
  }
  
  @Override
  public boolean isCanceled()
  {
    // Copies the progress info's cancel flag into the superclass first, so a cancel made on the
    // progress side is seen on the next poll.
    setCanceled(this.progressInfo.isCanceled());
    return super.isCanceled();
  }
  
  public void notifyProgressUpdated()
  {
    double analyzedTimeFrameStart = getAnalyzedTimeFrameStart();
    double analyzedTimeFrameEnd = getAnalyzedTimeFrameEnd();
    
    this.progressInfo.setProgress(getProgress(), getProgressMessage(), analyzedTimeFrameStart, analyzedTimeFrameEnd);
  }
  
  @Override
  protected boolean readCancelResult()
  {
    // A ProgressMonitorWrapper decides whether results are still read after a cancel; any other
    // progress info keeps the superclass behaviour.
    if ((this.progressInfo instanceof ProgressMonitorWrapper)) {
      return ((ProgressMonitorWrapper)this.progressInfo).getResultsAfterCancel();
    }
    return super.readCancelResult();
  }
  
  public void notifyPartialResultAvailable(R partialResult)
  {
    // Partial results are dropped unless the progress info is a PartialResultProvider.
    if ((this.progressInfo instanceof PartialResultProvider)) {
      ((PartialResultProvider)this.progressInfo).handlePartialResult(partialResult);
    }
  }
  
  public void notifyMaxProgressUpdated()
  {
    this.progressInfo.startProgress(getMaxProgress());
  }
  
  public R getCancelResult()
  {
    return this.cancelResult;
  }
  
  /**
   * Wraps the server's message in a RemoteServerError and passes it to the exception handler like
   * any other exception, returning the cancel result.
   */
  public R handleErrorMessage(String message)
    throws IOException
  {
    return handleException(new RemoteServerError(message));
  }
  
  @Override
  public R handleException(Throwable e)
  {
    this.exceptionHandler.handleException(e);
    return this.cancelResult;
  }
  
  public R execute(Session session)
  {
    return execute(session, null);
  }
  
  public R execute(Session session, Connection connection)
  {
    try
    {
      // A null session returns the cancel result without calling the exception handler.
      if (session == null) {
        return this.cancelResult;
      }
      if (connection == null) {
        return session.getService(ServiceId.Client).executeRequest(this, this.progressInfo, TIMEOUT_MILLIS, Priority.High);
      }
      return session.getService(ServiceId.Client).executeRequestOnConnection(connection, this, false);
    }
    catch (IOException e)
    {
      return handleException(e);
    }
  }
}
