/*
 * Converts an infrastructure site to and from the client-server stream as id, name and description
 * strings followed by the default flag. The layout has no version-gated fields, so both methods
 * handle the same four items for every scheme version. deserialize must read them in exactly the
 * order serialize writes them.
 */
package com.dynatrace.diagnostics.server.serialization.serializer;

import com.dynatrace.diagnostics.core.serialization.NoContext;
import com.dynatrace.diagnostics.core.serialization.abstracts.AbstractSerializer;
import com.dynatrace.diagnostics.core.serialization.abstracts.DefaultSerializer;
import com.dynatrace.diagnostics.server.infrastructure.config.InfrastructureSite;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;

public class ClientServerInfrastructureSiteSerializer63<EmitterType extends ClientServerEmitterInterface, ResolverType extends ClientServerResolverInterface>
    extends DefaultSerializer<InfrastructureSite, EmitterType, ResolverType> {

  /**
   * @param currentVersion version of the client-server data exchange scheme
   */
  public ClientServerInfrastructureSiteSerializer63(Version currentVersion) {
    super(currentVersion);
  }

  /**
   * Reads a site from the given input.
   */
  @Override
  public InfrastructureSite deserialize(DataInputInterface di, ResolverType hashObjectResolver) throws IOException {
    // Strings come through the resolver in the order the emitter wrote them.
    String id = hashObjectResolver.resolveString(di);
    String name = hashObjectResolver.resolveString(di);
    String description = hashObjectResolver.resolveString(di);
    // The flag is the last item, written directly rather than through the emitter.
    boolean isDefault = di.readBoolean();
    return new InfrastructureSite(id, name, description, isDefault);
  }

  /**
   * Writes the given site to the output.
   */
  @Override
  public void serialize(InfrastructureSite object, DataOutputInterface out, EmitterType hashObjectEmitter) throws IOException {
    hashObjectEmitter.emitString(out, object.getId());
    hashObjectEmitter.emitString(out, object.getName());
    hashObjectEmitter.emitString(out, object.getDescription());
    out.writeBoolean(object.isDefault());
  }

  @Override
  public AbstractSerializer<InfrastructureSite, InfrastructureSite, ? extends EmitterType, ? extends ResolverType, NoContext, NoContext> newInstance(Version currentVersion) {
    // Returns a fresh serializer bound to the given version.
    return new ClientServerInfrastructureSiteSerializer63<>(currentVersion);
  }

}
