/*
 * Converts an infrastructure host to and from the client-server stream. The host is written as six
 * identifying strings, a label id set and optional own thresholds, followed by version-gated fqdn
 * and process-config data. deserialize reads the fields in exactly the order serialize writes
 * them. Both methods check the inherited currentVersion against version constants held by
 * ClientServerInfrastructureChangesSerializer62. The threshold block is present only when the
 * host's own-thresholds flag is set, so that flag acts as a presence marker for it.
 */
package com.dynatrace.diagnostics.server.serialization.serializer;

import com.dynatrace.diagnostics.core.serialization.NoContext;
import com.dynatrace.diagnostics.core.serialization.abstracts.AbstractSerializer;
import com.dynatrace.diagnostics.core.serialization.abstracts.DefaultSerializer;
import com.dynatrace.diagnostics.server.infrastructure.config.BaseThreshold;
import com.dynatrace.diagnostics.server.infrastructure.config.InfrastructureHost;
import com.dynatrace.diagnostics.server.infrastructure.config.ProcessConfig;
import com.dynatrace.diagnostics.server.infrastructure.config.ThresholdType;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class ClientServerInfrastructureHostSerializer63<EmitterType extends ClientServerEmitterInterface, ResolverType extends ClientServerResolverInterface>
    extends DefaultSerializer<InfrastructureHost, EmitterType, ResolverType> {

  /**
   * @param currentVersion version of the client-server data exchange scheme
   */
  public ClientServerInfrastructureHostSerializer63(Version currentVersion) {
    super(currentVersion);
  }

  /**
   * Reads a host from the given input.
   */

  @Override
  public InfrastructureHost deserialize(DataInputInterface di, ResolverType hashObjectResolver) throws IOException {
    String id = hashObjectResolver.resolveString(di);
    String name = hashObjectResolver.resolveString(di);
    String description = hashObjectResolver.resolveString(di);
    String address = hashObjectResolver.resolveString(di);
    String siteId = hashObjectResolver.resolveString(di);
    String hostGroupId = hashObjectResolver.resolveString(di);

    //read labels
    Set<String> labelIds = new HashSet<String>();
    int labelCount = di.readInt();
    for (int i = 0; i < labelCount; i++) {
      labelIds.add(hashObjectResolver.resolveString(di));
    }

    boolean useOwnThresholds = di.readBoolean();
    // Stays null, and no threshold data is read, when the host does not use its own thresholds.
    Map<ThresholdType, BaseThreshold> thresholds = null;
    if (useOwnThresholds) {
      thresholds = hashObjectResolver.resolveInfrastructureThreshold(di);
    }

    // Stays null for streams older than infrastructureChangesV62.
    String fqdn = null;
    if (currentVersion.isVersionGreaterOrEqual(ClientServerInfrastructureChangesSerializer62.infrastructureChangesV62)) {
      fqdn = hashObjectResolver.resolveString(di);
    }

    boolean useProcessConfig = false;
    // Older streams leave process config disabled with an empty map.
    Map<String, ProcessConfig> processConfigs = new HashMap<String, ProcessConfig>();
    if (currentVersion.isVersionGreaterOrEqual(ClientServerInfrastructureChangesSerializer62.infrastructureChangesV63First)) {
      useProcessConfig = di.readBoolean();
      int pcCount = di.readInt();
      for (int i = 0; i < pcCount; i++) {
        int min = di.readInt();
        int max = di.readInt();
        String pattern = hashObjectResolver.resolveString(di);
        // Before infrastructureChangesV63Second only the pattern is sent, and it doubles as the
        // name.
        String pName = pattern;
        if (currentVersion.isVersionGreaterOrEqual(ClientServerInfrastructureChangesSerializer62.infrastructureChangesV63Second)) {
          pName = hashObjectResolver.resolveString(di);
        }
        // Keyed by pattern, so a repeated pattern keeps only the later entry.
        processConfigs.put(pattern, new ProcessConfig(min, max, pattern, pName));
      }
    }

    // The literal false fills the eighth constructor argument, which has no counterpart in the
    // stream.
    return new InfrastructureHost(id, name, description, address, siteId, hostGroupId,
        labelIds, false, useOwnThresholds, thresholds, fqdn, useProcessConfig, processConfigs);
  }

  /**
   * Writes the given host to the output.
   */
  @Override
  public void serialize(InfrastructureHost object, DataOutputInterface out, EmitterType hashObjectEmitter) throws IOException {
    hashObjectEmitter.emitString(out, object.getId());
    hashObjectEmitter.emitString(out, object.getName());
    hashObjectEmitter.emitString(out, object.getDescription());
    hashObjectEmitter.emitString(out, object.getAddress());
    hashObjectEmitter.emitString(out, object.getSiteId());
    hashObjectEmitter.emitString(out, object.getHostGroupId());

    //serialize labels
    out.writeInt(object.getLabelIds().size());
    for (String l : object.getLabelIds()) {
      hashObjectEmitter.emitString(out, l);
    }

    out.writeBoolean(object.isUseOwnThresholds());
    // The flag just written decides whether the threshold block follows, matching the reader's
    // check.
    if (object.isUseOwnThresholds()) {
      hashObjectEmitter.emitInfrastructureThreshold(out, object.getThresholds());
    }

    if (currentVersion.isVersionGreaterOrEqual(ClientServerInfrastructureChangesSerializer62.infrastructureChangesV62)) {
      // orNull unwraps the fqdn and passes null to the emitter when none is set.
      hashObjectEmitter.emitString(out, object.getFqdn().orNull());
    }

    if (currentVersion.isVersionGreaterOrEqual(ClientServerInfrastructureChangesSerializer62.infrastructureChangesV63First)) {
      // The flag is written before the count, in the same order deserialize reads them.
      out.writeBoolean(object.isUseProcessConfig());
      Map<String, ProcessConfig> processConfigs = object.getProcessConfigs();
      out.writeInt(processConfigs.size());
      for (ProcessConfig pc : processConfigs.values()) {
        out.writeInt(pc.getMin());
        out.writeInt(pc.getMax());
        hashObjectEmitter.emitString(out, pc.getPattern());
        if (currentVersion.isVersionGreaterOrEqual(ClientServerInfrastructureChangesSerializer62.infrastructureChangesV63Second)) {
          hashObjectEmitter.emitString(out, pc.getName());
        }
      }
    }
  }

  @Override
  public AbstractSerializer<InfrastructureHost, InfrastructureHost, ? extends EmitterType, ? extends ResolverType, NoContext, NoContext> newInstance(Version currentVersion) {
    // Returns a fresh serializer bound to the given version.
    return new ClientServerInfrastructureHostSerializer63<>(currentVersion);
  }

}
