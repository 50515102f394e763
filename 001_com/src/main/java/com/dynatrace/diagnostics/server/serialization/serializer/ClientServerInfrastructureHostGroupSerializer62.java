/*
 * Converts an infrastructure host group to and from the client-server stream. The group is written
 * as id, name and description, then the pattern list, the threshold map and two flags. After those
 * come fields that are present only from certain scheme versions on. deserialize and serialize
 * walk the same field order and apply the same version checks against the inherited
 * currentVersion, so the two methods must change together or the reader falls out of step with the
 * writer. Strings pass through the emitter and resolver, while counts, flags and numbers are
 * written directly. Fields missing from an older stream fall back to fixed defaults on read.
 */
package com.dynatrace.diagnostics.server.serialization.serializer;

import com.dynatrace.diagnostics.core.serialization.NoContext;
import com.dynatrace.diagnostics.core.serialization.abstracts.AbstractSerializer;
import com.dynatrace.diagnostics.core.serialization.abstracts.DefaultSerializer;
import com.dynatrace.diagnostics.server.infrastructure.config.BaseThreshold;
import com.dynatrace.diagnostics.server.infrastructure.config.InfrastructureConstants;
import com.dynatrace.diagnostics.server.infrastructure.config.InfrastructureHostGroup;
import com.dynatrace.diagnostics.server.infrastructure.config.InfrastructurePattern;
import com.dynatrace.diagnostics.server.infrastructure.config.PatternType;
import com.dynatrace.diagnostics.server.infrastructure.config.ProcessConfig;
import com.dynatrace.diagnostics.server.infrastructure.config.ThresholdType;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ClientServerInfrastructureHostGroupSerializer62<EmitterType extends ClientServerEmitterInterface, ResolverType extends ClientServerResolverInterface>
    extends DefaultSerializer<InfrastructureHostGroup, EmitterType, ResolverType> {

  /**
   * @param currentVersion version of the client-server data exchange scheme
   */
  public ClientServerInfrastructureHostGroupSerializer62(Version currentVersion) {
    super(currentVersion);
  }

  /* private static final fields */
  private static final Version timeoutVersion = new Version(6, 2, 0, 1176);
  /**
   * Scheme versions from which each trailing field is present, with timeoutVersion on the line
   * above. Each one gates the matching block in both deserialize and serialize.
   */
  private static final Version priorityVersion = new Version(6, 2, 0, 1191);
  private static final Version processConfigVersion = new Version(6, 3, 0, 1059);
  private static final Version hostAvailabilityVersion = new Version(6, 3, 0, 1116);

  /**
   * Reads a host group from the given input.
   */

  @Override
  public InfrastructureHostGroup deserialize(DataInputInterface di, ResolverType hashObjectResolver) throws IOException {
    // The three leading strings are read in the order serialize emits them.
    String id = hashObjectResolver.resolveString(di);
    String name = hashObjectResolver.resolveString(di);
    String description = hashObjectResolver.resolveString(di);
    //Patterns
    int patterCount = di.readInt();
    List<InfrastructurePattern> patterns = new ArrayList<>();
    for (int i = 0; i < patterCount; i++) {
      String patternId = hashObjectResolver.resolveString(di);
      // The pattern type travels as its enum name and is rebuilt with valueOf, so a name this side
      // does not know throws IllegalArgumentException and aborts the read.
      PatternType pt = PatternType.valueOf(hashObjectResolver.resolveString(di));
      String text = hashObjectResolver.resolveString(di);
      String patternDescription = hashObjectResolver.resolveString(di);
      patterns.add(new InfrastructurePattern(patternId, pt, text, patternDescription));
    }

    // The threshold map is decoded by the resolver, mirroring emitInfrastructureThreshold in
    // serialize.
    Map<ThresholdType, BaseThreshold> thresholds = hashObjectResolver.resolveInfrastructureThreshold(di);
    boolean isDefault = di.readBoolean();
    boolean usePattern = di.readBoolean();

    // Default used when the stream predates the timeout field. With a scheme version of
    // 6.2.0.1180, for example, the timeout is read but the check against 6.2.0.1191 fails, so
    // priority stays -1.
    long timeout = InfrastructureConstants.DEFAULTTIMEOUT;
    if (currentVersion.isVersionGreaterOrEqual(timeoutVersion)) {
      timeout = di.readLong();
    }

    long priority = -1;
    if (currentVersion.isVersionGreaterOrEqual(priorityVersion)) {
      priority = di.readLong();
    }

    // Stays empty rather than null when the version carries no process configs.
    Map<String, ProcessConfig> processConfigs = new HashMap<String, ProcessConfig>();
    if (currentVersion.isVersionGreaterOrEqual(processConfigVersion)) {
      int pcCount = di.readInt();
      for (int i = 0; i < pcCount; i++) {
        int min = di.readInt();
        int max = di.readInt();
        String pattern = hashObjectResolver.resolveString(di);
        // Before infrastructureChangesV63Second no separate name is sent, so the pattern doubles
        // as the name.
        String pName = pattern;
        if (currentVersion.isVersionGreaterOrEqual(ClientServerInfrastructureChangesSerializer62.infrastructureChangesV63Second)) {
          pName = hashObjectResolver.resolveString(di);
        }
        // Keyed by pattern, so two entries with the same pattern leave only the later one.
        processConfigs.put(pattern, new ProcessConfig(min, max, pattern, pName));
      }
    }

    // Zero counts and a false flag are used when the stream predates hostAvailabilityVersion.
    int minHosts = 0;
    int maxHosts = 0;
    boolean hostAvailability = false;
    if (currentVersion.isVersionGreaterOrEqual(hostAvailabilityVersion)) {
      minHosts = di.readInt();
      maxHosts = di.readInt();
      hostAvailability = di.readBoolean();
    }

    return new InfrastructureHostGroup(id, name, description, patterns, thresholds, isDefault, usePattern, timeout, priority, processConfigs, minHosts, maxHosts, hostAvailability);
  }

  /**
   * Writes the given host group to the output.
   */
  @Override
  public void serialize(InfrastructureHostGroup object, DataOutputInterface out, EmitterType hashObjectEmitter) throws IOException {
    hashObjectEmitter.emitString(out, object.getId());
    hashObjectEmitter.emitString(out, object.getName());
    hashObjectEmitter.emitString(out, object.getDescription());

    // The count precedes the entries so the reader knows how many four-string groups follow.
    out.writeInt(object.getPatterns().size());
    for (InfrastructurePattern ip : object.getPatterns()) {
      hashObjectEmitter.emitString(out, ip.getId());
      hashObjectEmitter.emitString(out, ip.getPatternType().name());
      hashObjectEmitter.emitString(out, ip.getText());
      hashObjectEmitter.emitString(out, ip.getDescription());
    }
    hashObjectEmitter.emitInfrastructureThreshold(out, object.getThresholds());
    out.writeBoolean(object.isDefault());
    out.writeBoolean(object.isUsePattern());

    // Each gated block mirrors the matching read in deserialize. Writing a field the peer's
    // version does not expect would shift every later read.
    if (currentVersion.isVersionGreaterOrEqual(timeoutVersion)) {
      out.writeLong(object.getTimeout());
    }

    if (currentVersion.isVersionGreaterOrEqual(priorityVersion)) {
      out.writeLong(object.getPriority());
    }

    if (currentVersion.isVersionGreaterOrEqual(processConfigVersion)) {
      Map<String, ProcessConfig> processConfigs = object.getProcessConfigs();
      out.writeInt(processConfigs.size());
      // HashMap iteration order is unspecified, which does not matter here because the reader
      // re-keys each entry by its pattern.
      for (ProcessConfig pc : processConfigs.values()) {
        out.writeInt(pc.getMin());
        out.writeInt(pc.getMax());
        hashObjectEmitter.emitString(out, pc.getPattern());
        if (currentVersion.isVersionGreaterOrEqual(ClientServerInfrastructureChangesSerializer62.infrastructureChangesV63Second)) {
          hashObjectEmitter.emitString(out, pc.getName());
        }
      }
    }

    if (currentVersion.isVersionGreaterOrEqual(hostAvailabilityVersion)) {
      out.writeInt(object.getMinHosts());
      out.writeInt(object.getMaxHosts());
      out.writeBoolean(object.isHostAvailability());
    }
  }

  @Override
  public AbstractSerializer<InfrastructureHostGroup, InfrastructureHostGroup, ? extends EmitterType, ? extends ResolverType, NoContext, NoContext> newInstance(Version currentVersion) {
    // Returns a fresh serializer bound to the given version and leaves this instance's version
    // unchanged.
    return new ClientServerInfrastructureHostGroupSerializer62<>(currentVersion);
  }

}
