/*
 * Requests the system profile file of one session and streams its bytes back. The client must
 * build this protocol with an OutputStream, and readResponse copies the received bytes into it.
 * The server uses the no-argument constructor and only writes. After the data comes a boolean that
 * records whether a file was sent, so the stream is always read before the flag.
 */
package com.dynatrace.diagnostics.server.communication.requestprotocol.systemprofiles;

import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.sdk.io.DataIOUtil;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestHandlerContext;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestProtocol;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;

import java.io.IOException;
import java.io.OutputStream;

public class GetSystemprofileFileRequestProtocol
  implements ClientServerRequestProtocol<SessionReference, GetSystemprofileFileResponse>
{
  private final OutputStream outputStream;

  public GetSystemprofileFileRequestProtocol(OutputStream os)
  {
    // Rejecting null here ensures that client instances always have somewhere to copy the file
    // bytes.
    if (os == null) throw new IllegalArgumentException("stream must not be null");
    this.outputStream = os;
  }

  /**
   * Leaves the stream null, so this instance can write responses but readResponse throws
   * IllegalStateException.
   */
  public GetSystemprofileFileRequestProtocol()
  {
    this.outputStream = null;
  }

  @Override
  public void writeRequest(SessionReference sessionReference, DataOutputInterface doi, ClientServerEmitterInterface clientServerEmitter, ProgressInfoInterface progressInfo)
    throws IOException
  {
    clientServerEmitter.emitSessionReference(doi, sessionReference);
  }

  @Override
  public SessionReference readRequest(DataInputInterface di, ClientServerResolverInterface clientServerResolver, ProgressInfoInterface progressInfo, ClientServerRequestHandlerContext context)
    throws IOException
  {
    return clientServerResolver.resolveSessionReference(di);
  }

  @Override
  public void writeResponse(GetSystemprofileFileResponse response, DataOutputInterface doi, ClientServerEmitterInterface clientServerEmitter, ClientServerRequestHandlerContext context)
    throws IOException
  {
    // no file: an empty stream followed by a "not written" flag
    if (response.file == null) {
      doi.writeLong(0L);
      doi.writeBoolean(false); } else {
      // Writes the file contents through DataIOUtil, then a true flag, matching the order in which
      // readResponse consumes them.
      DataIOUtil.writeFile(doi, response.file);
      doi.writeBoolean(true);
    }
  }

  @Override
  public GetSystemprofileFileResponse readResponse(DataInputInterface di, ClientServerResolverInterface clientServerResolver, ProgressInfoInterface progressInfo)
    throws IOException
  {
    // A server-side instance has no stream to copy into, so reading a response with it fails fast.
    if (this.outputStream == null) throw new IllegalStateException("use the contructor with an outputStream argument on the client-side of this request");
    // Consumes the whole data section, including the zero-length one written when there was no
    // file, so the following readBoolean lands on the flag.
    DataIOUtil.readStream(di, this.outputStream, null);
    // The returned response carries only the flag; its file field stays null because the bytes
    // were already copied into outputStream.
    return new GetSystemprofileFileResponse(di.readBoolean()); }

  @Override
  public int getRequestCode() {
    return 37;
  }
}
