/*
 * Carries a single string from client to server, and sends back a list of live session references.
 * writeRequest and readRequest move the string through the emitter and resolver. On the response
 * side, writeResponse hands the whole list to the emitter. readResponse expects that form to start
 * with an int count followed by that many session references, so the two sides must stay in step.
 */
package com.dynatrace.diagnostics.server.communication.requestprotocol.systemprofiles;

import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.sdk.sessions.LiveSessionReference;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestHandlerContext;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestProtocol;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FindProfilesWithAgentsRequestProtocol
  implements ClientServerRequestProtocol<String, List<LiveSessionReference>>
{
  @Override
  public void writeRequest(String request, DataOutputInterface doi, ClientServerEmitterInterface clientServerEmitter, ProgressInfoInterface progressInfo)
    throws IOException
  {
    clientServerEmitter.emitString(doi, request);
  }

  @Override
  public String readRequest(DataInputInterface di, ClientServerResolverInterface clientServerResolver, ProgressInfoInterface progressInfo, ClientServerRequestHandlerContext context)
    throws IOException
  {
    return clientServerResolver.resolveString(di);
  }

  @Override
  public void writeResponse(List<LiveSessionReference> response, DataOutputInterface doi, ClientServerEmitterInterface clientServerEmitter, ClientServerRequestHandlerContext context)
    throws IOException
  {
    // Passes a new ArrayList built from the response to the emitter, so the emitter never receives
    // the caller's own list.
    clientServerEmitter.emitSessionReferences(doi, new ArrayList(response));
  }

  @Override
  public List<LiveSessionReference> readResponse(DataInputInterface di, ClientServerResolverInterface clientServerResolver, ProgressInfoInterface progressInfo)
    throws IOException
  {
    int sessionrefs = di.readInt();
    // A zero count returns the immutable shared empty list rather than a new ArrayList, so callers
    // must not add to the result.
    if (sessionrefs == 0) return Collections.emptyList();
    // A negative count reaches the ArrayList constructor, which throws IllegalArgumentException.
    List list = new ArrayList(sessionrefs);
    for (int i = 0; i < sessionrefs; i++) {
      // The cast throws ClassCastException if the resolver yields a reference that is not a
      // LiveSessionReference.
      LiveSessionReference session = (LiveSessionReference)clientServerResolver.resolveSessionReference(di);
      list.add(session);
    }
    return list;
  }

  @Override
  public int getRequestCode()
  {
    return 800;
  }
}
