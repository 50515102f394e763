/*
 * Serializes a request that names a session and an optional array of agent names, and a response
 * that is an optional collection of agent group references. Both directions use the same framing:
 * an int count, or -1 for null, followed by that many items. A null array or collection therefore
 * survives the round trip as null, distinct from an empty one. The session reference is always
 * written before the count, and readRequest consumes them in that order.
 */
package com.dynatrace.diagnostics.server.communication.requestprotocol.systemprofiles;

import com.dynatrace.diagnostics.global.AgentGroupReference;
import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestHandlerContext;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestProtocol;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Tuple;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;

public class GetAgentGroupsRequestProtocol
  implements ClientServerRequestProtocol<Tuple<SessionReference, String[]>, Collection<AgentGroupReference>>
{
  @Override
  public void writeRequest(Tuple<SessionReference, String[]> request, DataOutputInterface doi, ClientServerEmitterInterface clientServerEmitter, ProgressInfoInterface progressInfo)
    throws IOException
  {
    clientServerEmitter.emitSessionReference(doi, request.getValue1());
    String[] agents = request.getValue2();
    // -1 marks a null array
    if (agents == null) {
      doi.writeInt(-1);
    } else {
      // For {"a", "b"} this writes 2, then the two strings in array order.
      doi.writeInt(agents.length);
      for (int i = 0; i < agents.length; i++)
        clientServerEmitter.emitString(doi, agents[i]);
    }
  }

  @Override
  public Tuple<SessionReference, String[]> readRequest(DataInputInterface di, ClientServerResolverInterface clientServerResolver, ProgressInfoInterface progressInfo, ClientServerRequestHandlerContext context)
    throws IOException
  {
    SessionReference value1 = clientServerResolver.resolveSessionReference(di);
    int size = di.readInt();
    String[] agents = null;
    // Only -1 yields a null array; a count of 0 yields an empty array, so the null-versus-empty
    // distinction is kept.
    if (size != -1) {
      // Any other negative count is rejected with an IOException instead of being used as a loop
      // bound.
      if (size < 0) {
        throw new IOException("invalid number of agents: " + size);
      }
      ArrayList<String> agentList = new ArrayList<String>();
      for (int i = 0; i < size; i++)
        agentList.add(clientServerResolver.resolveString(di));
      agents = agentList.toArray(new String[agentList.size()]);
    }
    return new Tuple(value1, agents);
  }

  @Override
  public void writeResponse(Collection<AgentGroupReference> response, DataOutputInterface doi, ClientServerEmitterInterface clientServerEmitter, ClientServerRequestHandlerContext context)
    throws IOException
  {
    // Uses the same -1 null marker as the request, which readResponse turns back into null.
    if (response == null) {
      doi.writeInt(-1);
      return;
    }
    doi.writeInt(response.size());
    for (AgentGroupReference ref : response)
      clientServerEmitter.emitAgentGroupReference(doi, ref);
  }

  @Override
  public Collection<AgentGroupReference> readResponse(DataInputInterface di, ClientServerResolverInterface clientServerResolver, ProgressInfoInterface progressInfo)
    throws IOException
  {
    int size = di.readInt();
    // Only -1 is handled as null here; a count below -1 goes on to new ArrayList, which throws
    // IllegalArgumentException.
    if (size == -1) {
      return null;
    }
    Collection col = new ArrayList(size);
    for (int i = 0; i < size; i++) {
      col.add(clientServerResolver.resolveAgentGroupReference(di));
    }
    return col;
  }

  @Override
  public int getRequestCode()
  {
    return 29;
  }
}
