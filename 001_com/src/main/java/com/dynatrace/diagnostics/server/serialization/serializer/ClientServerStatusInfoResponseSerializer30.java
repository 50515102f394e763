/*
 * Transfers a server status reply as a license string, a repository state carried by its enum
 * constant name, a node count, a skipped-events count and a count-prefixed list of dashboard
 * storage states. deserialize reads these in order and fills a new ServerStatusInfoResponse, while
 * serialize writes the same fields from the response's getters.
 */
package com.dynatrace.diagnostics.server.serialization.serializer;

import com.dynatrace.diagnostics.core.datacenter.shared.ServerStatusInfoResponse;
import com.dynatrace.diagnostics.core.serialization.abstracts.DefaultSerializer;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.server.shared.util.RepositoryStateInfo;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;

public class ClientServerStatusInfoResponseSerializer30<EmitterType extends ClientServerEmitterInterface, ResolverType extends ClientServerResolverInterface>
    extends DefaultSerializer<ServerStatusInfoResponse, EmitterType, ResolverType> {

  public ClientServerStatusInfoResponseSerializer30(final Version version) {
    super(version);
  }

  @Override
  public ServerStatusInfoResponse deserialize(final DataInputInterface in, final ResolverType resolver) throws IOException {
    ServerStatusInfoResponse response = new ServerStatusInfoResponse();
    String licenseInfo = resolver.resolveString(in);
    // The state round-trips by name: serialize emits name() and valueOf maps it back, so a name
    // this side does not know makes valueOf throw IllegalArgumentException.
    RepositoryStateInfo repositoryInfo = RepositoryStateInfo.valueOf(resolver.resolveString(in));
    long repostorySize = in.readLong();
    long skippedEventsCount = in.readLong();
    int amount = in.readInt();
    // Each listed entry is resolved to move past it in the stream; the results are not kept on the
    // response.
    for(int i = 0; i < amount; i++)
      resolver.resolveDashboardConfigStorageState(in);

    response.setLicenseInfo(licenseInfo);
    response.setRepositoryStateInfo(repositoryInfo);
    // The long read from the stream is stored as the total node count, which matches what
    // serialize writes from getTotalNodeCount.
    response.setTotalNodeCount(repostorySize);
    response.setSkippedEventsCount(skippedEventsCount);

    return response;
  }

  @Override
  public void serialize(final ServerStatusInfoResponse object, final DataOutputInterface out, final EmitterType emitter) throws IOException {
    String licenseInfo = object.getLicenseInfo();
    RepositoryStateInfo repositoryInfo = object.getRepositoryStateInfo();
    emitter.emitString(out, licenseInfo);
    emitter.emitString(out, repositoryInfo.name());
    out.writeLong(object.getTotalNodeCount());
    out.writeLong(object.getSkippedEventsCount());
    // A zero count means no dashboard storage states follow, so the reader's loop runs zero times.
    out.writeInt(0);
  }

  @Override
  public DefaultSerializer<ServerStatusInfoResponse, EmitterType, ResolverType> newInstance(final Version version) {
    return new ClientServerStatusInfoResponseSerializer30<EmitterType, ResolverType>(version);
  }

}
