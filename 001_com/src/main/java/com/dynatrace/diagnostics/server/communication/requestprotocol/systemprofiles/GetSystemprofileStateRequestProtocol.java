/*
 * Asks the server for the state of a session's system profile and gets back a state byte, an
 * optional profile and a set of overflown BT names. The request layout depends on the peer's
 * version. Peers at or above revisionOnlyVersion get a flag after the profile revision; when it is
 * true, the remaining fields are omitted. Writer and reader branch on the same version test, so
 * both sides agree on how many fields follow.
 */
package com.dynatrace.diagnostics.server.communication.requestprotocol.systemprofiles;

import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestHandlerContext;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestProtocol;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.server.shared.ApplicationConfig;
import com.dynatrace.diagnostics.server.shared.SystemProfileState;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;
import java.util.Set;
import java.util.UUID;

public class GetSystemprofileStateRequestProtocol
  implements ClientServerRequestProtocol<GetSystemProfileStateRequest, GetSystemProfileStateResponse>
{
  // peers at or above this version exchange the "compare profile revision only" flag
  static final Version revisionOnlyVersion = new Version(6, 3, 0, 1238);

  @Override
  public void writeRequest(GetSystemProfileStateRequest request, DataOutputInterface doi, ClientServerEmitterInterface clientServerEmitter, ProgressInfoInterface progressInfo)
    throws IOException
  {
    // The session reference and profile revision are always sent first, for every version and
    // mode.
    clientServerEmitter.emitSessionReference(doi, request.sessionReference);
    clientServerEmitter.emitUUID(doi, request.systemProfileRevision);

    // With an older peer the flag is skipped entirely and the full layout is always sent, so that
    // peer never sees a compare-only request.
    if (clientServerEmitter.getVersion().isVersionGreaterOrEqual(revisionOnlyVersion)) {
      if (request.shouldCompareProfileRevisionOnly()) {
        doi.writeBoolean(true);
        // In compare-only mode, the two other revisions and the trailing boolean are not written,
        // because they hold only the ignore marker.
        return;
      }
      doi.writeBoolean(false);
    }

    clientServerEmitter.emitUUID(doi, request.metricGroupRevison);
    clientServerEmitter.emitUUID(doi, request.measureSubscriptionRevision);
    // This trailing value is read back as writeOverflownBtNames. It is always true here; the
    // request's own field is not sent.
    doi.writeBoolean(true);
  }

  @Override
  public GetSystemProfileStateRequest readRequest(DataInputInterface di, ClientServerResolverInterface clientServerResolver, ProgressInfoInterface progressInfo, ClientServerRequestHandlerContext context)
    throws IOException
  {
    SessionReference sessionReference = clientServerResolver.resolveSessionReference(di);
    UUID systemProfileRevision = clientServerResolver.resolveUUID(di);

    // Has to mirror the writer's version test exactly, otherwise the next readBoolean would
    // consume part of a UUID.
    if (clientServerResolver.getVersion().isVersionGreaterOrEqual(revisionOnlyVersion)) {
      boolean revisionOnlyState = di.readBoolean();
      if (revisionOnlyState) {
        // Built through the factory method, so writeOverflownBtNames stays false in this mode.
        return GetSystemProfileStateRequest.onlyCompareSystemProfileRevision(sessionReference, systemProfileRevision);
      }
    }

    UUID metricGroupRevision = clientServerResolver.resolveUUID(di);
    UUID measureSubscriptionRevision = clientServerResolver.resolveUUID(di);
    boolean writeOverflownBtNames = di.readBoolean();

    GetSystemProfileStateRequest result = new GetSystemProfileStateRequest(sessionReference, systemProfileRevision, metricGroupRevision, measureSubscriptionRevision);

    result.writeOverflownBtNames = writeOverflownBtNames;
    return result;
  }

  @Override
  public void writeResponse(GetSystemProfileStateResponse response, DataOutputInterface doi, ClientServerEmitterInterface clientServerEmitter, ClientServerRequestHandlerContext context)
    throws IOException
  {
    doi.writeByte(response.systemProfileState.getState());
    // Only state 1 is followed by a profile; readResponse makes the same check on the byte it
    // reads.
    if (response.systemProfileState.getState() == 1) {
      SystemProfileRequestProtocolUtil.writeOptionalApplicationConfig(doi, clientServerEmitter, response.systemProfileState.getApplicationConfig());
    }

    SystemProfileRequestProtocolUtil.writeStringSet(doi, clientServerEmitter, response.overflownBtNames);
  }

  @Override
  public GetSystemProfileStateResponse readResponse(DataInputInterface di, ClientServerResolverInterface clientServerResolver, ProgressInfoInterface progressInfo)
    throws IOException
  {
    ApplicationConfig config = null;
    byte state = di.readByte();
    // For any other state, config stays null and the next data read is the name set.
    if (state == 1) {
      config = SystemProfileRequestProtocolUtil.readApplicationConfig(di, clientServerResolver);
    }
    Set overflownBTNames = SystemProfileRequestProtocolUtil.readStringSet(di, clientServerResolver);
    // The name set is passed into the SystemProfileState; the response's own overflownBtNames
    // field stays null.
    return new GetSystemProfileStateResponse(new SystemProfileState(state, config, overflownBTNames));
  }

  @Override
  public int getRequestCode()
  {
    return 33;
  }
}
