/*
 * Converts the map of infrastructure thresholds to and from a fixed sequence of numbers. The CPU,
 * disk, memory and network blocks always appear in that order, with no count or type tags. Because
 * the layout is positional, deserialize always returns a map with exactly those four entries.
 * serialize in turn expects the map to hold all four, each with its matching threshold class. Only
 * the CPU block varies by version: its load-active flag is present from 6.3.0.1210 on.
 */
package com.dynatrace.diagnostics.server.serialization.serializer;

import com.dynatrace.diagnostics.core.serialization.NoContext;
import com.dynatrace.diagnostics.core.serialization.abstracts.AbstractSerializer;
import com.dynatrace.diagnostics.core.serialization.abstracts.DefaultSerializer;
import com.dynatrace.diagnostics.server.infrastructure.config.BaseThreshold;
import com.dynatrace.diagnostics.server.infrastructure.config.CpuThreshold;
import com.dynatrace.diagnostics.server.infrastructure.config.DiskThreshold;
import com.dynatrace.diagnostics.server.infrastructure.config.MemoryThreshold;
import com.dynatrace.diagnostics.server.infrastructure.config.NetworkThreshold;
import com.dynatrace.diagnostics.server.infrastructure.config.ThresholdType;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class ClientServerInfrastructureThresholdSerializer63<EmitterType extends ClientServerEmitterInterface, ResolverType extends ClientServerResolverInterface>
    extends DefaultSerializer<Map<ThresholdType, BaseThreshold>, EmitterType, ResolverType> {

  /**
   * @param currentVersion version of the client-server data exchange scheme
   */
  public ClientServerInfrastructureThresholdSerializer63(Version currentVersion) {
    super(currentVersion);
  }

  /**
   * Scheme version from which the CPU block carries the load-active flag.
   */
  private static final Version loadActiveVersion = new Version(6, 3, 0, 1210);

  /**
   * Reads the thresholds from the given input.
   */
  @Override
  public Map<ThresholdType, BaseThreshold> deserialize(DataInputInterface di, ResolverType hashObjectResolver) throws IOException {

    // A new map is built on each call and holds exactly one entry per threshold type.
    Map<ThresholdType, BaseThreshold> thresholds = new HashMap<ThresholdType, BaseThreshold>();
    int cpu_violations = di.readInt();
    int cpu_samples = di.readInt();
    int cpu_idle = di.readInt();
    int cpu_load = di.readInt();
    int cpu_system = di.readInt();

    // Defaults to false for older streams. At version 6.3.0.1200, for example, no flag is read and
    // the next int is taken as the disk violations count.
    boolean isLoadActive = false;
    if (currentVersion.isVersionGreaterOrEqual(loadActiveVersion)) {
      isLoadActive = di.readBoolean();
    }

    CpuThreshold cpuThreshold = new CpuThreshold(cpu_violations, cpu_samples, cpu_idle, cpu_load, cpu_system, isLoadActive);
    thresholds.put(ThresholdType.Cpu, cpuThreshold);

    int disk_violations = di.readInt();
    int disk_samples = di.readInt();
    // The absolute minimum is a long while the percentage is an int, and these widths must match
    // the writes in serialize.
    long disk_minfreeabsolute = di.readLong();
    int disk_minfreepercentage = di.readInt();
    DiskThreshold diskThreshold = new DiskThreshold(disk_violations, disk_samples, disk_minfreeabsolute, disk_minfreepercentage);
    thresholds.put(ThresholdType.Disk, diskThreshold);

    int memory_violations = di.readInt();
    int memory_samples = di.readInt();
    long memory_availableabsolute = di.readLong();
    int memory_availablepercentage = di.readInt();
    // Read into the fifth MemoryThreshold argument; serialize writes it from
    // getPageFaultPerSecond.
    int pages_second = di.readInt();
    MemoryThreshold memoryThreshold = new MemoryThreshold(memory_violations, memory_samples, memory_availableabsolute, memory_availablepercentage, pages_second);
    thresholds.put(ThresholdType.Memory, memoryThreshold);

    int network_violations = di.readInt();
    int network_samples = di.readInt();
    int network_maxbandwidth = di.readInt();
    NetworkThreshold networkThreshold = new NetworkThreshold(network_violations, network_samples, network_maxbandwidth);
    thresholds.put(ThresholdType.Network, networkThreshold);

    return thresholds;
  }

  /**
   * Writes the given thresholds to the output.
   */
  @Override
  public void serialize(Map<ThresholdType, BaseThreshold> object, DataOutputInterface out, EmitterType hashObjectEmitter) throws IOException {
    // Each lookup is cast to its concrete class, so the map must hold an entry of the right class
    // under each of the four keys. An absent entry makes the getter call throw
    // NullPointerException, and a wrong class raises ClassCastException.
    CpuThreshold cpu = (CpuThreshold) object.get(ThresholdType.Cpu);
    out.writeInt(cpu.getViolations());
    out.writeInt(cpu.getSamples());
    out.writeInt(cpu.getIdle());
    out.writeInt(cpu.getLoad());
    out.writeInt(cpu.getSystem());

    // Mirrors the gated read in deserialize so the disk block starts at the same position on both
    // sides.
    if (currentVersion.isVersionGreaterOrEqual(loadActiveVersion)) {
      out.writeBoolean(cpu.isLoadActive());
    }

    DiskThreshold disk = (DiskThreshold) object.get(ThresholdType.Disk);
    out.writeInt(disk.getViolations());
    out.writeInt(disk.getSamples());
    out.writeLong(disk.getMinFreeAbsolute());
    out.writeInt(disk.getMinFreePercentage());

    MemoryThreshold memory = (MemoryThreshold) object.get(ThresholdType.Memory);
    out.writeInt(memory.getViolations());
    out.writeInt(memory.getSamples());
    out.writeLong(memory.getAvailableAbsolute());
    out.writeInt(memory.getAvailablePercentage());
    // This is the last value of the memory block, matching pages_second on read.
    out.writeInt(memory.getPageFaultPerSecond());

    NetworkThreshold network = (NetworkThreshold) object.get(ThresholdType.Network);
    out.writeInt(network.getViolations());
    out.writeInt(network.getSamples());
    out.writeInt(network.getMaxBandwidthUtilization());
  }

  @Override
  public AbstractSerializer<Map<ThresholdType, BaseThreshold>, Map<ThresholdType, BaseThreshold>, ? extends EmitterType, ? extends ResolverType, NoContext, NoContext> newInstance(Version currentVersion) {
    // Returns a fresh serializer bound to the given version.
    return new ClientServerInfrastructureThresholdSerializer63<>(currentVersion);
  }

}
