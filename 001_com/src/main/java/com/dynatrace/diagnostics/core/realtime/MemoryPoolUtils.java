/*
 * Reads JVM memory-pool usage through the platform management beans and reports it in megabytes
 * and percent, keyed by small byte ids. getJvmId classifies the running JVM once. The result is an
 * index into Constants.JVM_NAMES, and it selects the pool-name table in
 * Constants.JVM_MEMORY_POOLS. getSupportedMemoryPoolIds maps each live pool bean to its position
 * in that table and prunes beans whose id repeats. getMemoryPoolMeasures then finds the beans for
 * the requested ids and fills a map keyed by MemoryPoolMeasurementKey. The detected id, the bean
 * list and the id array are static caches shared by all callers.
 */
package com.dynatrace.diagnostics.core.realtime;

import com.dynatrace.diagnostics.agent.shared.Constants;
import java.lang.management.ManagementFactory;
import java.lang.management.MemoryPoolMXBean;
import java.lang.management.MemoryUsage;
import java.lang.management.OperatingSystemMXBean;
import java.lang.management.RuntimeMXBean;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * All members are static; memoryPoolBeans and supportedPoolIds are filled lazily and never reset.
 */
public class MemoryPoolUtils {

  /**
   * Logs only at FINE level: unmatched or duplicate pool names and unsupported attribute ids.
   */
  private static Logger logger = Logger.getLogger(MemoryPoolUtils.class.getName());

  // data classes for out
  public static class MemoryPoolMeasurementKey {
    /**
     * -1 marks an unset id; the constructor always overwrites all three.
     */
    private byte jvmId = -1;
    private byte poolId = -1;
    private byte poolAttributeId = -1;

    public MemoryPoolMeasurementKey(byte jvmId, byte poolId, byte poolAttributeId) {
      setJvmId(jvmId);
      setPoolId(poolId);
      setPoolAttributeId(poolAttributeId);
    }

    public void setJvmId(byte jvmId) {
      this.jvmId = jvmId;
    }

    public byte getJvmId() {
      return jvmId;
    }

    public void setPoolId(byte poolId) {
      this.poolId = poolId;
    }

    public byte getPoolId() {
      return poolId;
    }

    public void setPoolAttributeId(byte poolAttributeId) {
      this.poolAttributeId = poolAttributeId;
    }

    public byte getPoolAttributeId() {
      return poolAttributeId;
    }

    @Override
    public boolean equals(Object obj) {
      if (obj == null)
        return false;
      if (this == obj)
        return true;
      // Exact class comparison, so an instance of a subclass never equals a base-class key.
      if (getClass() != obj.getClass())
        return false;
      MemoryPoolMeasurementKey other = (MemoryPoolMeasurementKey) obj;
      if (this.getJvmId() != other.getJvmId())
        return false;
      if (this.getPoolId() != other.getPoolId())
        return false;
      if (this.getPoolAttributeId() != other.getPoolAttributeId())
        return false;
      return true;
    }

    @Override
    public int hashCode() {
      // Packs the three bytes as jvmId, poolId, attribute; e.g. (1, 2, 3) gives ((1<<8)+2)<<8+3 =
      // 66051. Bytes are signed, so negative ids sign-extend into the higher bits, but equal keys
      // still hash equally.
      return (((((jvmId) << 8) + poolId) << 8) + poolAttributeId);
    }
  }

  // data for in
  private static List<MemoryPoolMXBean> memoryPoolBeans = null;

  /**
   * Once true, getJvmId returns the cached jvmId without querying the runtime bean again.
   */
  private static boolean jvmIdDetected = false;
  /**
   * -1 means no JVM could be classified; both public query methods then return empty results.
   */
  private static byte jvmId = -1;
  /**
   * Built by getSupportedMemoryPoolIds, and that method returns this same array instance to every
   * caller.
   */
  private static byte[] supportedPoolIds = null;

  // interface

  public static EnvironmentDescriptor getEnvironmentDescriptor() {
    // Copies OS and VM identity strings into a new descriptor on each call; nothing is cached.
    RuntimeMXBean runtimeMXBean = ManagementFactory.getRuntimeMXBean();
    OperatingSystemMXBean operatingSystemMXBean = ManagementFactory.getOperatingSystemMXBean();

    EnvironmentDescriptor environmentDescriptor = new EnvironmentDescriptor();
    environmentDescriptor.setOsArch(operatingSystemMXBean.getArch());
    environmentDescriptor.setOsName(operatingSystemMXBean.getName());
    environmentDescriptor.setOsVersion(operatingSystemMXBean.getVersion());
    environmentDescriptor.setVmName(runtimeMXBean.getVmName());
    environmentDescriptor.setVmVendor(runtimeMXBean.getVmVendor());
    environmentDescriptor.setVmVersion(runtimeMXBean.getVmVersion());

    return environmentDescriptor;
  }

  public static byte getJvmId() {
    if (jvmIdDetected)
      return jvmId;

    RuntimeMXBean runtimeMXBean = ManagementFactory.getRuntimeMXBean();
    // Upper-casing the vendor string makes this check case-insensitive.
    boolean oracle = runtimeMXBean.getVmVendor().toUpperCase().indexOf("ORACLE") != -1; //$NON-NLS-1$
    // in case of Oracle vendor, the VM name additionally decides between the ids 2 and 0
    if (oracle) {
      if (runtimeMXBean.getVmName().toUpperCase().indexOf(Constants.JVM_NAMES[2]) != -1) {
        jvmId = 2;
      } else {
        jvmId = 0;
      }
      jvmIdDetected = true;
      return jvmId;
    }
    // For other vendors, each JVM_NAMES entry is split on spaces. The first entry with a token
    // found in the upper-cased runtime name, vendor or VM name gives the id, and the tokens
    // themselves are compared case-sensitively.
    int jvmNameId = 0;
    boolean found = false;
    while (jvmNameId < Constants.JVM_NAMES.length && !found) {
      String[] jvmNames = Constants.JVM_NAMES[jvmNameId].split(" "); //$NON-NLS-1$
      for (int i = 0; i < jvmNames.length; i++) {
        if (runtimeMXBean.getName().toUpperCase().indexOf(jvmNames[i]) != -1 || runtimeMXBean.getVmVendor().toUpperCase().indexOf(jvmNames[i]) != -1
            || runtimeMXBean.getVmName().toUpperCase().indexOf(jvmNames[i]) != -1) {
          found = true;
          break;
        }
      }
      // Advances only on a miss, so after the loop jvmNameId is the matching index, or
      // JVM_NAMES.length when nothing matched.
      if (!found)
        jvmNameId++;
    }

    // With no match, jvmId keeps its prior value, which is -1 unless setJvmIdForTest changed it.
    // Detection is still marked done, so the scan never repeats.
    if (jvmNameId < Constants.JVM_NAMES.length)
      jvmId = (byte) jvmNameId;

    jvmIdDetected = true;
    return jvmId;
  }

  /**
   * Replaces only the value, not jvmIdDetected or the pool-id cache. If detection has not run yet,
   * the next getJvmId call still scans and may overwrite it.
   */
  public static void setJvmIdForTest(byte jvmId) {
    MemoryPoolUtils.jvmId = jvmId;
  }

  public static synchronized byte[] getSupportedMemoryPoolIds() {
    final byte jvmId = getJvmId();
    // An unknown JVM gets a new empty array on each call, and supportedPoolIds stays unfilled.
    if (jvmId == -1)
      return new byte[0];
    if (supportedPoolIds != null)
      return supportedPoolIds;

    // The bean list is fetched once and shared with getMemoryPoolMeasures, so the pruning below
    // changes what that method later sees.
    if (memoryPoolBeans == null)
      memoryPoolBeans = ManagementFactory.getMemoryPoolMXBeans();

    ArrayList<Byte> idList = new ArrayList<Byte>();

    String[] names = Constants.JVM_MEMORY_POOLS[jvmId];
    for (Iterator<MemoryPoolMXBean> it = memoryPoolBeans.iterator(); it.hasNext();) {
      MemoryPoolMXBean poolBean = it.next();
      // only bean with data are interesting
      if (poolBean.getUsage() == null) {
        continue;
      }
      // The pool id is the index of the first table name contained in the bean name. E.g. a bean
      // whose name contains names[1] but not names[0] gets id 1.
      int i = 0;
      String poolBeanName = poolBean.getName();
      for (i = 0; i < names.length; i++) {
        if (poolBeanName.indexOf(names[i]) != -1) {
          break;
        }
      }
      // i equal to names.length means no name matched; the bean is skipped but stays in the shared
      // list.
      if (i == names.length) {
        if (logger.isLoggable(Level.FINE)) {
          logger.fine("unknown pool name:" + poolBeanName); //$NON-NLS-1$
        }
        continue;
      }

      Byte poolId = Byte.valueOf((byte) i);

      // A bean whose id is already taken is removed from the shared list through the iterator, so
      // later measurement passes skip it. Ids are listed in bean order, not table order.
      if (!idList.contains(poolId)) {
        idList.add(poolId);
      } else {
        if (logger.isLoggable(Level.FINE)) {
          logger.fine("duplicated pool name:" + poolBeanName + ". pool is ignored"); //$NON-NLS-1$ //$NON-NLS-2$
        }
        it.remove();
      }
    }

    supportedPoolIds = new byte[idList.size()];
    int i = 0;
    for (Byte id : idList) {
      supportedPoolIds[i] = id.byteValue();
      i++;
    }

    return supportedPoolIds;
  }

  /*
   * poolIds - memory pool ids filled from MemoryPoolNames in Constants class poolAttributeIds - filled from MemoryPoolAttributes
   */
  public static HashMap<MemoryPoolMeasurementKey, Double> getMemoryPoolMeasures(byte[] poolIds, byte[] poolAttributeIds) {
    // If getSupportedMemoryPoolIds has not run first, duplicate beans are not pruned. A later bean
    // matching the same id then overwrites the earlier bean's entries in the map.
    final byte jvmId = getJvmId();
    if (jvmId == -1)
      return new HashMap<MemoryPoolMeasurementKey, Double>();

    if (memoryPoolBeans == null) {
      memoryPoolBeans = ManagementFactory.getMemoryPoolMXBeans();
    }
    HashMap<MemoryPoolMeasurementKey, Double> memoryPoolMeasures = new HashMap<MemoryPoolMeasurementKey, Double>();

    String[] names = Constants.JVM_MEMORY_POOLS[jvmId];
    // Each poolIds entry must be a valid index into the name table, or the lookup throws
    // ArrayIndexOutOfBoundsException. An empty poolIds or poolAttributeIds yields an empty map.
    for (int i = 0; i < poolIds.length; i++) {
      for (MemoryPoolMXBean memBean : memoryPoolBeans) {
        if (memBean.getUsage() == null)
          continue;
        // Same substring match as in getSupportedMemoryPoolIds, so every remaining bean containing
        // the name contributes.
        if (memBean.getName().indexOf(names[poolIds[i]]) != -1)
          addMemoryPoolMeasures(memoryPoolMeasures, memBean, jvmId, poolIds[i], poolAttributeIds);

      }
    }
    return memoryPoolMeasures;
  }

  // impl
  private static void addMemoryPoolMeasures(HashMap<MemoryPoolMeasurementKey, Double> measures, MemoryPoolMXBean memBean, byte jvmId, byte memoryIds,
      byte[] poolAttributeIds) {
    // Usage is read again here, and this one snapshot serves every requested attribute, so the
    // values agree with each other.
    MemoryUsage usage = memBean.getUsage();
    if (usage == null)
      return; // Measures are valid only after a successful call to getUsage()

    for (int i = 0; i < poolAttributeIds.length; i++) {
      // 0: used MB, 1: max MB, 2: committed MB, 3: used in percent of committed
      switch (poolAttributeIds[i]) {
      case 0:
        // Bytes become megabytes by dividing by 1024 twice; e.g. 268435456 bytes gives 256.0.
        double usedBytes = (double) usage.getUsed();
        measures.put(new MemoryPoolMeasurementKey(jvmId, memoryIds, poolAttributeIds[i]), usedBytes / 1024.0 / 1024.0);
        break;
      case 1:
        // getMax reports -1 when the pool has no defined maximum, which comes out here as about
        // -9.5e-7 MB.
        double maxBytes = (double) usage.getMax();
        measures.put(new MemoryPoolMeasurementKey(jvmId, memoryIds, poolAttributeIds[i]), maxBytes / 1024.0 / 1024.0);
        break;
      case 2:
        double committedBytes = (double) usage.getCommitted();
        measures.put(new MemoryPoolMeasurementKey(jvmId, memoryIds, poolAttributeIds[i]), committedBytes / 1024.0 / 1024.0);
        break;
      case 3:
        // A percentage is stored only when the committed size is positive, which avoids dividing
        // by zero; otherwise the key is left out. E.g. 50 MB used of 200 MB committed gives 25.0.
        if (usage.getCommitted() > 0 && usage.getCommitted() > 0) {
          double usedInPrc = (double) usage.getUsed() / usage.getCommitted() * 100.0;
          measures.put(new MemoryPoolMeasurementKey(jvmId, memoryIds, poolAttributeIds[i]), usedInPrc);
        }
        break;
      // Other ids add no entry. The logged upper bound comes from the realtime Constants class,
      // not the imported agent Constants.
      default:
        if (logger.isLoggable(Level.FINE)) {
          logger.fine("unsupported poolAttributeId " + poolAttributeIds[i] //$NON-NLS-1$
              + " supported poolAttributeIds range from 0 to " //$NON-NLS-1$
              + (com.dynatrace.diagnostics.core.realtime.Constants.MEMORY_POOL_ATTRIBUTE.length - 1));
        }
      }

    }
  }
}
