/*
 * Adapts a ClientServerRequestWriter to the ProgressRequest contract. writeRequest, readResponse
 * and getRequestCode each delegate to the writer, passing the held request object and a separate
 * progress sink for each of the write and read phases. The overall progress sink handed to the
 * superclass drives cancellation and progress reports, while the two phase sinks go only to the
 * writer.
 */
package com.dynatrace.diagnostics.server.shared.communication;

import com.dynatrace.diagnostics.sdk.communication.ExceptionHandlerInterface;
import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestWriter;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;

import java.io.IOException;

public final class GenericProgressRequest<REQ, RES>
  extends ProgressRequest<RES>
{
  /**
   * Never reassigned after construction; the writer serializes it again on each writeRequest call.
   */
  private REQ request;
  private ClientServerRequestWriter<REQ, RES> writer;
  /**
   * Receives progress only from the writer while it serializes, apart from the overall progress
   * sink kept by ProgressRequest.
   */
  private ProgressInfoInterface writeProgress;
  private ProgressInfoInterface readProgress;
  
  protected GenericProgressRequest(ClientServerRequestWriter<REQ, RES> writer, REQ request, RES cancelResult, ExceptionHandlerInterface exceptionHandler, ProgressInfoInterface writeProgress, ProgressInfoInterface progressInfo, ProgressInfoInterface readProgress)
  {
    super(cancelResult, exceptionHandler, progressInfo);
    
    this.request = request;
    this.writer = writer;
    this.writeProgress = writeProgress;
    this.readProgress = readProgress;
  }
  
  @Override
  protected void writeRequest(DataOutputInterface doi, ClientServerEmitterInterface csei)
    throws IOException
  {
    this.writer.writeRequest(this.request, doi, csei, this.writeProgress);
  }
  
  @Override
  protected RES readResponse(DataInputInterface dii, ClientServerResolverInterface csri)
    throws IOException
  {
    // The writer's declared response type RES is trusted to match what it reads.
    return this.writer.readResponse(dii, csri, this.readProgress);
  }
  
  /**
   * Comes from the writer, so the writer instance alone fixes which request code this request
   * carries.
   */
  protected int getRequestCode()
  {
    return this.writer.getRequestCode();
  }
}
