/*
 * Exchanges a single boolean request for a list of system profiles, with optional sets of
 * overflown BT names per profile. writeResponse writes the profile count, or -1 when the list is
 * null. For each profile it writes the optional config, followed by that profile's name set only
 * when the response's writeOverflownBtNames is true. readResponse reuses another protocol's reader
 * for the same layout.
 */
package com.dynatrace.diagnostics.server.communication.requestprotocol.systemprofiles;

import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestHandlerContext;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestProtocol;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.server.shared.ApplicationConfig;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;

import java.io.IOException;
import java.util.List;
import java.util.Set;

public class GetAllSystemprofilesRequestProtocol
  implements ClientServerRequestProtocol<Boolean, GetSystemProfilesResponse>
{
  @Override
  public void writeRequest(Boolean request, DataOutputInterface doi, ClientServerEmitterInterface clientServerEmitter, ProgressInfoInterface progressInfo)
    throws IOException
  {
    // Unboxing means a null request throws NullPointerException before anything is written.
    doi.writeBoolean(request.booleanValue());
  }

  @Override
  public Boolean readRequest(DataInputInterface di, ClientServerResolverInterface clientServerResolver, ProgressInfoInterface progressInfo, ClientServerRequestHandlerContext context) throws IOException
  {
    boolean hasDyntraceSystemProfile = di.readBoolean();
    return Boolean.valueOf(hasDyntraceSystemProfile);
  }

  @Override
  public void writeResponse(GetSystemProfilesResponse response, DataOutputInterface doi, ClientServerEmitterInterface clientServerEmitter, ClientServerRequestHandlerContext context)
    throws IOException
  {
    List systemProfiles = response.profiles;
    if (systemProfiles == null) {
      doi.writeInt(-1);
    } else {
      doi.writeInt(systemProfiles.size());
      for (ApplicationConfig systemProfile : (List<ApplicationConfig>)systemProfiles) {
        SystemProfileRequestProtocolUtil.writeOptionalApplicationConfig(doi, clientServerEmitter, systemProfile);

        // The flag itself is not put on the wire, so the reading side can only parse the stream if
        // it expects the same per-profile layout.
        if (response.writeOverflownBtNames) {
          // A profile with no entry in profilesAndBTNames gives a null set to writeStringSet. A
          // null map with the flag set throws NullPointerException.
          Set btNames = (Set)response.profilesAndBTNames.get(systemProfile);
          SystemProfileRequestProtocolUtil.writeStringSet(doi, clientServerEmitter, btNames);
        }
      }
    }
  }

  @Override
  public GetSystemProfilesResponse readResponse(DataInputInterface di, ClientServerResolverInterface clientServerResolver, ProgressInfoInterface progressInfo)
    throws IOException
  {
    // the same layout as the profiles of the given sessions
    return new GetSystemprofilesRequestProtocol().readResponse(di, clientServerResolver, progressInfo);
  }

  @Override
  public int getRequestCode()
  {
    return 22;
  }
}
