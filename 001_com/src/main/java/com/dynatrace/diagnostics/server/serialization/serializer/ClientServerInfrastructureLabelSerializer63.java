/*
 * Converts a host label to and from the client-server stream as three strings followed by the
 * default flag. serialize accepts any HostLabel and writes only what its getters return, while
 * deserialize always builds an InfrastructureLabel. A label of another HostLabel type therefore
 * comes back as an InfrastructureLabel. No field depends on the scheme version, although the
 * version is still passed to the base class.
 */
package com.dynatrace.diagnostics.server.serialization.serializer;

import com.dynatrace.diagnostics.core.serialization.NoContext;
import com.dynatrace.diagnostics.core.serialization.abstracts.AbstractSerializer;
import com.dynatrace.diagnostics.core.serialization.abstracts.DefaultSerializer;
import com.dynatrace.diagnostics.infrastructure.HostLabel;
import com.dynatrace.diagnostics.server.infrastructure.config.InfrastructureLabel;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;

public class ClientServerInfrastructureLabelSerializer63<EmitterType extends ClientServerEmitterInterface, ResolverType extends ClientServerResolverInterface>
    extends DefaultSerializer<HostLabel, EmitterType, ResolverType> {

  /**
   * @param currentVersion version of the client-server data exchange scheme
   */
  public ClientServerInfrastructureLabelSerializer63(Version currentVersion) {
    super(currentVersion);
  }

  /**
   * Reads a label from the given input.
   */
  @Override
  public HostLabel deserialize(DataInputInterface di, ResolverType hashObjectResolver) throws IOException {
    // Fields are read in the exact order serialize writes them: id, name, description, flag.
    String id = hashObjectResolver.resolveString(di);
    String name = hashObjectResolver.resolveString(di);
    String description = hashObjectResolver.resolveString(di);
    boolean isDefault = di.readBoolean();
    // An InfrastructureLabel is built whatever concrete HostLabel was serialized.
    return new InfrastructureLabel(id, name, description, isDefault);
  }

  /**
   * Writes the given label to the output.
   */
  @Override
  public void serialize(HostLabel object, DataOutputInterface out, EmitterType hashObjectEmitter) throws IOException {
    hashObjectEmitter.emitString(out, object.getId());
    hashObjectEmitter.emitString(out, object.getName());
    hashObjectEmitter.emitString(out, object.getDescription());
    out.writeBoolean(object.isDefault());
  }

  @Override
  public AbstractSerializer<HostLabel, HostLabel, ? extends EmitterType, ? extends ResolverType, NoContext, NoContext> newInstance(Version currentVersion) {
    // Returns a fresh serializer bound to the given version.
    return new ClientServerInfrastructureLabelSerializer63<>(currentVersion);
  }

}
