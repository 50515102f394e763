/*
 * Fetches one session's system profile along with its overflown BT names. Before writing,
 * writeResponse copies the response's detected applications into the profile's UEM config, then
 * writes the optional profile and a name set. readResponse reads both and syncs the names into the
 * profile's overflow states. The names therefore reach the caller through the profile, not through
 * the response fields.
 */
package com.dynatrace.diagnostics.server.communication.requestprotocol.systemprofiles;

import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestHandlerContext;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestProtocol;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.server.shared.ApplicationConfig;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Tuple;

import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.Set;

public class GetSystemprofileRequestProtocol
  implements ClientServerRequestProtocol<Tuple<SessionReference, Boolean>, GetSystemProfileResponse>
{
  @Override
  public void writeRequest(Tuple<SessionReference, Boolean> request, DataOutputInterface doi, ClientServerEmitterInterface clientServerEmitter, ProgressInfoInterface progressInfo)
    throws IOException
  {
    clientServerEmitter.emitSessionReference(doi, request.getValue1());
    // Always writes true; the Boolean in the request tuple is never sent.
    doi.writeBoolean(true);
  }

  @Override
  public Tuple<SessionReference, Boolean> readRequest(DataInputInterface di, ClientServerResolverInterface clientServerResolver, ProgressInfoInterface progressInfo, ClientServerRequestHandlerContext context)
    throws IOException
  {
    SessionReference value1 = clientServerResolver.resolveSessionReference(di);
    boolean value2 = di.readBoolean();
    return new Tuple(value1, Boolean.valueOf(value2));
  }

  @Override
  public void writeResponse(GetSystemProfileResponse response, DataOutputInterface doi, ClientServerEmitterInterface clientServerEmitter, ClientServerRequestHandlerContext context)
    throws IOException
  {
    ApplicationConfig systemProfile = response.systemProfile;
    Collection autodetectedApplications = response.autodetectedApplications;
    // Sets the UEM config's detected applications on every non-null profile, using null when the
    // response has none, so a list the profile already held is not serialized.
    if (systemProfile != null) {
      if (autodetectedApplications != null)
      {
        systemProfile.getUEMConfig().setAutodetectedApplications(autodetectedApplications);
      } else {
        systemProfile.getUEMConfig().setAutodetectedApplications(null);
      }
    }
    SystemProfileRequestProtocolUtil.writeOptionalApplicationConfig(doi, clientServerEmitter, systemProfile);

    // A null set is replaced by an empty one, so the reader always finds a set after the profile.
    if (response.overflownBtNames != null)
      SystemProfileRequestProtocolUtil.writeStringSet(doi, clientServerEmitter, response.overflownBtNames);
    else
      SystemProfileRequestProtocolUtil.writeStringSet(doi, clientServerEmitter, Collections.EMPTY_SET);
  }

  @Override
  public GetSystemProfileResponse readResponse(DataInputInterface di, ClientServerResolverInterface clientServerResolver, ProgressInfoInterface progressInfo)
    throws IOException
  {
    ApplicationConfig systemProfile = SystemProfileRequestProtocolUtil.readApplicationConfig(di, clientServerResolver);
    Set overflownBTNames = SystemProfileRequestProtocolUtil.readStringSet(di, clientServerResolver);

    if (systemProfile != null) {
      // Clearing first means the profile ends up with exactly the received names as overflown,
      // with none left from an earlier sync.
      systemProfile.clientSideClearBtOverflowStates();
      systemProfile.clientSideSyncBtOverflowStates(overflownBTNames);
    }
    // autodetectedApplications and overflownBtNames stay null in the returned response; the
    // received names live only in the profile's overflow states.
    return new GetSystemProfileResponse(systemProfile);
  }

  @Override
  public int getRequestCode()
  {
    return 24;
  }
}
