/*
 * Converts execution-path nodes to and from a versioned binary record in a session pool file.
 * serialize always writes the newest layout. That layout is a fixed header, then a short of bit
 * flags and a byte of flags that decide which optional times and trailing sections follow, then
 * tagged argument and return values, an attachments reference, error measures and the most
 * significant API string. deserialize switches on the effective minor version: it decodes 0 to 4
 * inline and hands 5 to 10, 11 to 19 and 20 up to separate helpers. The writer's flag computation
 * and the readers' flag tests must therefore stay in step. The attachment codec is picked once in
 * the constructor from the same version.
 */
package com.dynatrace.diagnostics.core.datacenter.filestore.path;

import com.dynatrace.diagnostics.core.datacenter.ExecPathLinkNode;
import com.dynatrace.diagnostics.core.datacenter.ExecPathNode;
import com.dynatrace.diagnostics.core.datacenter.filestore.attachments.AttachmentPoolFileEntry1;
import com.dynatrace.diagnostics.core.datacenter.filestore.attachments.AttachmentPoolFileEntry2;
import com.dynatrace.diagnostics.core.datacenter.filestore.attachments.AttachmentPoolFileEntry3;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.BufferDispenserInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.DeserializationOptions;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.FileSessionPrimitiveEmitterInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.NullEntries;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PoolFileEntry;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PoolFileEntryInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PrimitiveEmitterInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PrimitiveResolverInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.buffers.ReadableBufferInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.buffers.WriteableBufferInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.metaclass.MethodRef;
import com.dynatrace.diagnostics.core.datacenter.filestore.session.SessionReadingOptions;
import com.dynatrace.diagnostics.core.datacenter.serapi.Range;
import com.dynatrace.diagnostics.core.datacenter.serapi.SerializationException;
import com.dynatrace.diagnostics.core.realtime.measures.MeasureReference;
import com.dynatrace.diagnostics.eventprotocol.path.attachment.ApplicableNodeAttachment;
import com.dynatrace.diagnostics.metadata.MetaMethod;
import com.dynatrace.diagnostics.sdk.sessions.ConfidentialStringType;
import com.dynatrace.diagnostics.types.measure.MeasureReferenceInterface;
import com.dynatrace.diagnostics.types.purepath.ProcessibleExecPathNode;
import com.dynatrace.diagnostics.util.compatible.OpenBitSet;
import com.dynatrace.diagnostics.util.modern.exceptions.UnsupportedVersionException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.logging.Logger;

/**
 * Each instance decodes exactly one minor version, fixed at construction, and that version drives
 * every read branch below; serialize never consults it.
 */
public class ExecPathNodeFileEntry1
extends PoolFileEntry<ExecPathNodeInfo, Long>
{
  static final Logger LOGGER = Logger.getLogger(ExecPathNodeFileEntry1.class.getName());
  /**
   * Codec for node attachments, chosen in the constructor by version; used only where attachments
   * are stored inline in the node record, that is versions 0 to 18.
   */
  PoolFileEntry<ApplicableNodeAttachment, Long> attachmentPool;
  /**
   * Newest layout this class writes; getMinorVersion and the supported range passed in the
   * constructor repeat the same value 23.
   */
  public static final int MINOR_VERSION = 23;
  /**
   * Bits of the short flags word; the has*Flag helpers below test the same values as hex literals
   * rather than through these names. Bits 0x40 and 0x100 meant other things in older versions (see
   * the deprecated constants at the end), so how they are read depends on the effective version.
   */
  public static final int FLAG_CPU_TIME_SET = 1;
  public static final int FLAG_SYNCH_TIME_SET = 2;
  public static final int FLAG_WAIT_TIME_SET = 4;
  public static final int FLAG_CACHED_CPU_TIME_SET = 8;
  public static final int FLAG_CACHED_SYNCH_TIME_SET = 16;
  public static final int FLAG_CACHED_WAIT_TIME_SET = 32;
  public static final int FLAG_SUSPENSION_TIME_SET = 64;
  public static final int FLAG_CACHED_SUSPENSION_TIME_SET = 128;
  public static final int FLAG_HAS_PRECALCULATED_MOST_SIGNIFICANT_API = 256;
  /**
   * Value 512 (0x200) appears only as the deprecated constant at the end; readers skip its double
   * and serialize asserts it is clear.
   */
  public static final int FLAG_ERROR_FAILING_TRANSACTION_DETECTED = 1024;
  public static final int FLAG_ERROR_DETECTED = 2048;
  public static final int FLAG_ERROR_MEASURE_CONTAINED = 4096;
  public static final int FLAG_NORMALIZED_START_TIME_SET = 8192;
  public static final int FLAG_ERROR_FAILING_UEMACTION_DETECETED = 16384;
  /**
   * 32768 does not fit in a signed short, so once stored in the flags word it becomes the sign
   * bit, which hasDeepErrorFlag still detects.
   */
  public static final int FLAG_DEEP_ERROR_DETECTED = 32768;
  /**
   * Bits of the separate byte flags word that follows the short flags in the newest layout, read
   * only by versions 20 and up.
   */
  public static final byte FLAG_HAS_ARGUMENTS = 1;
  public static final byte FLAG_HAS_ATTACHMENTS = 2;
  /**
   * Reused by deserializeNodeLatest for every node instead of allocating one; each call overwrites
   * it, so a resolver that kept this object would see its contents change.
   */
  private MethodRef methodRef = new MethodRef(0L, 0);
  /**
   * Shared zero-length array given to nodes whose arguments were not stored or not requested.
   */
  private static Object[] EMPTY_ARGUMENTS = new Object[0];

  static final int DEFAULT_FLAGS = 0;

  @Override
  public int getMajorVersion()
  {
    return 1;
  }

  @Override
  public int getMinorVersion()
  {
    return 23;
  }

  public ExecPathNodeFileEntry1(int effectiveMinorVersion)
    throws UnsupportedVersionException
  {
    // The base class receives the readable range 0..23 and the requested version; the constructor
    // declares UnsupportedVersionException for versions it cannot handle.
    super(new Range(0, 23), effectiveMinorVersion);
    // Attachment encoding changed at versions 2 and 16: for example version 10 gets
    // AttachmentPoolFileEntry2 and version 20 gets AttachmentPoolFileEntry3.
    if (getEffectiveMinorVersion() < 2)
      this.attachmentPool = new AttachmentPoolFileEntry1(effectiveMinorVersion);
    else if (getEffectiveMinorVersion() < 16)
      this.attachmentPool = new AttachmentPoolFileEntry2(effectiveMinorVersion);
    else
      this.attachmentPool = new AttachmentPoolFileEntry3(effectiveMinorVersion);
  }

  /**
   * Writes one tagged value: a type byte from 0 (null) to 10 (Date) followed by a fixed-size
   * payload, so each value takes 1 to 9 bytes of the main stream. Classes are matched exactly, so
   * subclasses such as java.sql.Timestamp, like any other unlisted class, throw
   * SerializationException. skipValue and deserializeValue decode the same tags and must change
   * together with this method.
   */
  public void serializeValue(Object value, BufferDispenserInterface<WriteableBufferInterface> bdi, PrimitiveEmitterInterface pei, ConfidentialStringType type)
    throws IOException
  {
    if (value == null)
      bdi.nextBuffer(1).put((byte)0);
    else
      if (value.getClass().equals(Boolean.class)) {
        WriteableBufferInterface wbi = bdi.nextBuffer(2);
        wbi.put((byte)1);
        // Booleans are stored as one byte, 1 for true and 0 for false.
        wbi.put(((Boolean)value).booleanValue() ? (byte)1 : 0);
      } else
        if (value.getClass().equals(Byte.class)) {
          WriteableBufferInterface wbi = bdi.nextBuffer(2);
          wbi.put((byte)2);
          wbi.put(((Byte)value).byteValue());
        } else
          if (value.getClass().equals(Character.class)) {
            WriteableBufferInterface wbi = bdi.nextBuffer(3);
            wbi.put((byte)3);
            wbi.putChar(((Character)value).charValue());
          } else
            if (value.getClass().equals(Double.class)) {
              WriteableBufferInterface wbi = bdi.nextBuffer(9);
              wbi.put((byte)4);
              wbi.putDouble(((Double)value).doubleValue());
            } else
              if (value.getClass().equals(Float.class)) {
                WriteableBufferInterface wbi = bdi.nextBuffer(5);
                wbi.put((byte)5);
                wbi.putFloat(((Float)value).floatValue());
              } else
                if (value.getClass().equals(Integer.class)) {
                  WriteableBufferInterface wbi = bdi.nextBuffer(5);
                  wbi.put((byte)6);
                  wbi.putInt(((Integer)value).intValue());
                } else
                  if (value.getClass().equals(Long.class)) {
                    WriteableBufferInterface wbi = bdi.nextBuffer(9);
                    wbi.put((byte)7);
                    wbi.putLong(((Long)value).longValue());
                  } else
                    if (value.getClass().equals(Short.class)) {
                      WriteableBufferInterface wbi = bdi.nextBuffer(3);
                      wbi.put((byte)8);
                      wbi.putShort(((Short)value).shortValue());
                    } else
                      if (value.getClass().equals(String.class)) {
                        // Strings are not stored inline: the emitter stores the text under the
                        // given confidentiality type and returns an 8-byte reference that is
                        // written here. Only readers at version 6 and up decode this form.
                        WriteableBufferInterface wbi = bdi.nextBuffer(9);
                        wbi.put((byte)9);

                        wbi.putLong(pei.emitConfidentialString((String)value, type));
                      } else
                        if (value.getClass().equals(Date.class)) {
                          WriteableBufferInterface wbi = bdi.nextBuffer(9);
                          wbi.put((byte)10);
                          // Dates keep only their millisecond time value.
                          wbi.putLong(((Date)value).getTime());
                        } else {
                          throw new SerializationException("No Support for writing values of class " + value.getClass());
                        }
  }

  /**
   * Advances past one tagged value without building it; used when options do not ask for
   * arguments. Payload widths per tag must match deserializeValue. For tag 9 the width depends on
   * the version, because strings before version 6 are inline and variable in length, so they are
   * read through the resolver and discarded.
   */
  private void skipValue(BufferDispenserInterface<ReadableBufferInterface> bdi, PrimitiveResolverInterface pri)
    throws IOException
  {
    byte typeTag = bdi.nextBuffer(1).get();

    switch (typeTag) {
    // Null carries no payload after its tag.
    case 0:
      break;
    case 1:
      bdi.nextBuffer(1).skip(1);
      break;
    case 2:
      bdi.nextBuffer(1).skip(1);
      break;
    case 3:
      bdi.nextBuffer(2).skip(2);
      break;
    case 4:
      bdi.nextBuffer(8).skip(8);
      break;
    case 5:
      bdi.nextBuffer(4).skip(4);
      break;
    case 6:
      bdi.nextBuffer(4).skip(4);
      break;
    case 7:
      bdi.nextBuffer(8).skip(8);
      break;
    case 8:
      bdi.nextBuffer(2).skip(2);
      break;
    case 9:
      if (getEffectiveMinorVersion() < 2) {
        pri.resolveStringInline(bdi);

        break; }if (getEffectiveMinorVersion() < 6) {
        pri.resolveConfidentialStringInline(bdi);

        break;
      }

      bdi.nextBuffer(8).skip(8);
      break;
    case 10:
      bdi.nextBuffer(8).skip(8);
      break;
    // An unknown tag leaves the width of the following payload unknown, so reading cannot continue
    // in step and stops with an exception.
    default:
      throw new SerializationException("No deserialization for type " + typeTag);
    }
  }

  /**
   * Reverse of serializeValue: reads the tag byte, then a payload of the matching width, and boxes
   * it. Tag 9 strings come back through the resolver in one of three forms. Before version 2 they
   * are inline plain text, for versions 2 to 5 inline confidential text, and from 6 on an 8-byte
   * reference resolved to a confidential string.
   */
  public Object deserializeValue(BufferDispenserInterface<ReadableBufferInterface> bdi, PrimitiveResolverInterface pri)
    throws IOException
  {
    byte typeTag = bdi.nextBuffer(1).get();

    switch (typeTag) {
    case 0:
      return null;
    case 1:
      return Boolean.valueOf(bdi.nextBuffer(1).getBoolean());
    case 2:
      return Byte.valueOf(bdi.nextBuffer(1).get());
    case 3:
      return Character.valueOf(bdi.nextBuffer(2).getChar());
    case 4:
      return Double.valueOf(bdi.nextBuffer(8).getDouble());
    case 5:
      return Float.valueOf(bdi.nextBuffer(4).getFloat());
    case 6:
      return Integer.valueOf(bdi.nextBuffer(4).getInt());
    case 7:
      return Long.valueOf(bdi.nextBuffer(8).getLong());
    case 8:
      return Short.valueOf(bdi.nextBuffer(2).getShort());
    case 9:
      if (getEffectiveMinorVersion() < 2) {
        return pri.resolveStringInline(bdi);
      }if (getEffectiveMinorVersion() < 6) {
        return pri.resolveConfidentialStringInline(bdi);
      }

      return pri.resolveConfidentialString(bdi.nextBuffer(8).getLong());
    case 10:
      ReadableBufferInterface rbi = bdi.nextBuffer(8);
      return new Date(rbi.getLong());
    }
    // Reached for any tag above 10 or any negative tag byte.
    throw new SerializationException("No deserialization for type " + typeTag);
  }

  /**
   * Fills info from one record; which layout is read, and by which code, depends only on the
   * effective minor version. Versions 0 to 4 are decoded inline below, each in the order header,
   * method, API bit words, capture bits, arguments and return value, then attachments.
   */
  @Override
  public void deserialize(ExecPathNodeInfo info, BufferDispenserInterface<ReadableBufferInterface> bdi, PrimitiveResolverInterface pri, DeserializationOptions options)
    throws IOException
  {
    // Cleared at the start of every read, whichever version branch follows.
    info.attachmentsRead = false;

    switch (getEffectiveMinorVersion()) {
    case 0:
      // Version 0 has no flags word and stores raw start and end counters as doubles, so every
      // time field is always present.
      ReadableBufferInterface rbi = bdi.nextBuffer(112);
      info.sequenceNr = rbi.getInt();

      int eventDepth = rbi.getInt();

      int eventType = rbi.getInt();
      ExecPathNode node = createNode(info, eventType);
      node.setUniqueId(info.sequenceNr);
      node.setDepth(eventDepth);
      node.setLastEventType(eventType);
      node.setEntryTime(rbi.getDouble());
      double startCPU = rbi.getDouble();
      double startSync = rbi.getDouble();
      node.setExitTime(rbi.getDouble());
      double endCPU = rbi.getDouble();
      double endSync = rbi.getDouble();
      // Totals are derived as end minus start: for example CPU counters of 2.0 and 5.5 give a
      // total CPU time of 3.5.
      node.setTotalCPUTime(endCPU - startCPU);
      node.setTotalSyncTime(endSync - startSync);

      // The int stored at this position is read and discarded only to keep the buffer aligned; the
      // later branches do the same.
      rbi.getInt();

      MethodRef mr = new MethodRef(rbi.getLong(), rbi.getInt());

      node.setMetaMethod(pri.resolveMethod(MetaMethod.class, mr));

      node.setEntryTagHopCount(rbi.getInt());
      node.setExitTagHopCount(rbi.getInt());
      node.setCachedExeTime(rbi.getDouble());
      node.setCachedExeCPUTime(rbi.getDouble());
      node.setCachedSyncTime(rbi.getDouble());

      // Version 0 stores the count of API bit words as an int; versions 1 to 4 use one byte.
      int numApi = rbi.getInt();

      // One buffer covers the API words, the capture bit set int and the argument count byte: for
      // example numApi 2 needs 2*8+4+1 = 21 bytes.
      ReadableBufferInterface rb = bdi.nextBuffer(numApi * 8 + 4 + 1);

      long[] bits = new long[numApi];

      for (int k = 0; k < bits.length; k++)
        bits[k] = rb.getLong();
      node.setApiBits(new OpenBitSet(bits, numApi));
      node.setCaptureBitSet(rb.getInt());
      // The argument count is a signed byte, so at most 127; the arguments and then the return
      // value follow as tagged values read by deserializeValue.
      byte argCount = rb.get();
      Object[] arguments = new Object[argCount];
      for (int k = 0; k < argCount; k++)
        arguments[k] = deserializeValue(bdi, pri);
      node.setArguments(arguments);
      node.setReturnValue(deserializeValue(bdi, pri));
      int attachmentsSize = bdi.nextBuffer(4).getInt();

      // A negative count is rejected before the loop; a count of zero reads nothing further.
      if (attachmentsSize < 0) {
        throw new SerializationException("Node Attachements cannot be negative!");
      }
      for (int j = 0; j < attachmentsSize; j++) {
        // Each attachment is decoded in place by the version-specific pool codec; a null result is
        // dropped and the loop continues.
        ApplicableNodeAttachment attachment = this.attachmentPool.deserialize(bdi, pri, null);
        if (attachment != null)
          node.addNodeAttachment(attachment);
      }
      break;
    case 1:
    case 2:
      // Versions 1 and 2 add a one-byte flags field after the event type. Here bit 0x40 marks the
      // node active rather than suspension time, and each total is a stored double, present only
      // when its flag is set.
      rbi = bdi.nextBuffer(110);
      info.sequenceNr = rbi.getInt();
      eventDepth = rbi.getInt();
      eventType = rbi.getInt();
      node = createNode(info, eventType);
      node.setUniqueId(info.sequenceNr);
      node.setDepth(eventDepth);
      node.setLastEventType(eventType);
      // Casting the byte to short sign-extends it, so a byte with bit 0x80 set fills the upper
      // bits; neither this branch nor version 3 tests any bit above 0x80.
      short flags = (short)rbi.get();
      node.setActive(hasIsActiveFlag(flags));
      node.setEntryTime(rbi.getDouble());
      node.setExitTime(rbi.getDouble());

      if (hasTotalCpuTimeFlag(flags)) {
        node.setTotalCPUTime(rbi.getDouble());
      }

      if (hasTotalSyncTimeFlag(flags)) {
        node.setTotalSyncTime(rbi.getDouble());
      }

      if (hasTotalWaitTimeFlag(flags)) {
        node.setTotalWaitTime(rbi.getDouble());
      }

      rbi.getInt();

      mr = new MethodRef(rbi.getLong(), rbi.getInt());

      node.setMetaMethod(pri.resolveMethod(MetaMethod.class, mr));

      node.setEntryTagHopCount(rbi.getInt());
      node.setExitTagHopCount(rbi.getInt());
      node.setCachedExeTime(rbi.getDouble());

      if (hasCachedCpuTimeFlag(flags)) {
        node.setCachedExeCPUTime(rbi.getDouble());
      }

      if (hasCachedSyncTimeFlag(flags)) {
        node.setCachedSyncTime(rbi.getDouble());
      }

      if (hasCachedWaitTimeFlag(flags)) {
        node.setCachedWaitTime(rbi.getDouble());
      }

      // From version 1 on the API word count shrinks to a single byte.
      numApi = rbi.get();

      rb = bdi.nextBuffer(numApi * 8 + 4 + 1);

      bits = new long[numApi];

      for (int k = 0; k < bits.length; k++) {
        bits[k] = rb.getLong();
      }

      node.setApiBits(new OpenBitSet(bits, numApi));
      node.setCaptureBitSet(rb.getInt());
      argCount = rb.get();
      arguments = new Object[argCount];
      for (int k = 0; k < argCount; k++) {
        arguments[k] = deserializeValue(bdi, pri);
      }

      node.setArguments(arguments);
      node.setReturnValue(deserializeValue(bdi, pri));

      attachmentsSize = bdi.nextBuffer(4).getInt();

      if (attachmentsSize < 0) {
        throw new SerializationException("Node Attachements cannot be negative!");
      }
      for (int j = 0; j < attachmentsSize; j++) {
        ApplicableNodeAttachment attachment = this.attachmentPool.deserialize(bdi, pri, null);
        if (attachment != null) {
          node.addNodeAttachment(attachment);
        }

      }

      break;
    case 3:
      // Version 3 turns bit 0x40 into total suspension time and adds exec suspension time under
      // 0x80; setActive is no longer called.
      rbi = bdi.nextBuffer(126);

      info.sequenceNr = rbi.getInt();
      eventDepth = rbi.getInt();
      eventType = rbi.getInt();
      node = createNode(info, eventType);
      node.setUniqueId(info.sequenceNr);
      node.setDepth(eventDepth);
      node.setLastEventType(eventType);

      flags = (short)rbi.get();

      node.setEntryTime(rbi.getDouble());
      node.setExitTime(rbi.getDouble());

      if (hasTotalCpuTimeFlag(flags)) {
        node.setTotalCPUTime(rbi.getDouble());
      }

      if (hasTotalSyncTimeFlag(flags)) {
        node.setTotalSyncTime(rbi.getDouble());
      }

      if (hasTotalWaitTimeFlag(flags)) {
        node.setTotalWaitTime(rbi.getDouble());
      }

      if (hasTotalSuspensionTimeFlag(flags)) {
        node.setTotalSuspensionTime(rbi.getDouble());
      }

      rbi.getInt();

      mr = new MethodRef(rbi.getLong(), rbi.getInt());
      node.setMetaMethod(pri.resolveMethod(MetaMethod.class, mr));

      node.setEntryTagHopCount(rbi.getInt());
      node.setExitTagHopCount(rbi.getInt());
      node.setCachedExeTime(rbi.getDouble());

      if (hasCachedCpuTimeFlag(flags)) {
        node.setCachedExeCPUTime(rbi.getDouble());
      }

      if (hasCachedSyncTimeFlag(flags)) {
        node.setCachedSyncTime(rbi.getDouble());
      }

      if (hasCachedWaitTimeFlag(flags)) {
        node.setCachedWaitTime(rbi.getDouble());
      }

      if (hasExecSuspensionTimeFlag(flags)) {
        node.setExecSuspensionTime(rbi.getDouble());
      }

      numApi = rbi.get();

      rb = bdi.nextBuffer(numApi * 8 + 4 + 1);

      bits = new long[numApi];

      for (int k = 0; k < bits.length; k++) {
        bits[k] = rb.getLong();
      }

      node.setApiBits(new OpenBitSet(bits, numApi));
      node.setCaptureBitSet(rb.getInt());
      argCount = rb.get();
      arguments = new Object[argCount];
      for (int k = 0; k < argCount; k++) {
        arguments[k] = deserializeValue(bdi, pri);
      }

      node.setArguments(arguments);
      node.setReturnValue(deserializeValue(bdi, pri));

      attachmentsSize = bdi.nextBuffer(4).getInt();

      if (attachmentsSize < 0) {
        throw new SerializationException("Node Attachements cannot be negative!");
      }
      for (int j = 0; j < attachmentsSize; j++) {
        ApplicableNodeAttachment attachment = this.attachmentPool.deserialize(bdi, pri, null);
        if (attachment != null) {
          node.addNodeAttachment(attachment);
        }
      }
      break;
    case 4:
      // Version 4 widens the flags to a short and adds two obsolete doubles, under 0x100 and
      // 0x200, that are read and discarded.
      rbi = bdi.nextBuffer(143);

      info.sequenceNr = rbi.getInt();
      eventDepth = rbi.getInt();
      eventType = rbi.getInt();
      node = createNode(info, eventType);
      node.setUniqueId(info.sequenceNr);
      node.setDepth(eventDepth);
      node.setLastEventType(eventType);

      flags = rbi.getShort();

      node.setEntryTime(rbi.getDouble());
      node.setExitTime(rbi.getDouble());

      if (hasTotalCpuTimeFlag(flags)) {
        node.setTotalCPUTime(rbi.getDouble());
      }

      if (hasTotalSyncTimeFlag(flags)) {
        node.setTotalSyncTime(rbi.getDouble());
      }

      if (hasTotalWaitTimeFlag(flags)) {
        node.setTotalWaitTime(rbi.getDouble());
      }

      if (hasTotalSuspensionTimeFlag(flags)) {
        node.setTotalSuspensionTime(rbi.getDouble());
      }

      // In this version bit 0x100 marks a descheduled time, not a precalculated API as in the
      // newest layout.
      if (hasDeprecatedDescheduledFlag(flags)) {
        rbi.getDouble();
      }

      rbi.getInt();

      mr = new MethodRef(rbi.getLong(), rbi.getInt());
      node.setMetaMethod(pri.resolveMethod(MetaMethod.class, mr));

      node.setEntryTagHopCount(rbi.getInt());
      node.setExitTagHopCount(rbi.getInt());
      node.setCachedExeTime(rbi.getDouble());

      if (hasCachedCpuTimeFlag(flags)) {
        node.setCachedExeCPUTime(rbi.getDouble());
      }

      if (hasCachedSyncTimeFlag(flags)) {
        node.setCachedSyncTime(rbi.getDouble());
      }

      if (hasCachedWaitTimeFlag(flags)) {
        node.setCachedWaitTime(rbi.getDouble());
      }

      if (hasExecSuspensionTimeFlag(flags)) {
        node.setExecSuspensionTime(rbi.getDouble());
      }

      if (hasDeprecatedFlag0x200(flags)) {
        rbi.getDouble();
      }

      numApi = rbi.get();

      rb = bdi.nextBuffer(numApi * 8 + 4 + 1);

      bits = new long[numApi];

      for (int k = 0; k < bits.length; k++) {
        bits[k] = rb.getLong();
      }

      node.setApiBits(new OpenBitSet(bits, numApi));
      node.setCaptureBitSet(rb.getInt());
      argCount = rb.get();
      arguments = new Object[argCount];
      for (int k = 0; k < argCount; k++) {
        arguments[k] = deserializeValue(bdi, pri);
      }

      node.setArguments(arguments);
      node.setReturnValue(deserializeValue(bdi, pri));

      attachmentsSize = bdi.nextBuffer(4).getInt();

      if (attachmentsSize < 0) {
        throw new SerializationException("Node Attachements cannot be negative!");
      }
      for (int j = 0; j < attachmentsSize; j++) {
        ApplicableNodeAttachment attachment = this.attachmentPool.deserialize(bdi, pri, null);
        if (attachment != null) {
          node.addNodeAttachment(attachment);
        }

      }

      break;
    case 5:
    case 6:
    case 7:
    case 8:
    case 9:
    case 10:
      // Versions 5 to 10 still carry the event type and create the node; versions 11 to 19 and
      // everything from 20 on read into the node already held in info.
      deserializeNodeEarly(info, bdi, pri, options);
      break;
    case 11:
    case 12:
    case 13:
    case 14:
    case 15:
    case 16:
    case 17:
    case 18:
    case 19:
      deserializeNodeMid(info, bdi, pri, options);
      break;
    default:
      deserializeNodeLatest(info, bdi, pri, options);
    }
  }

  /**
   * Picks the node class from the event type, so link events get an ExecPathLinkNode that can
   * later take a normalized start time; the node is stored in info before the caller fills it.
   */
  private ExecPathNode createNode(ExecPathNodeInfo info, int eventType)
  {
    ExecPathNode node;
    if (ExecPathNode.isLinkNode(eventType))
      node = new ExecPathLinkNode();
    else {
      node = new ExecPathNode();
    }
    info.node = node;
    return node;
  }

  /**
   * Allocates a fresh info and fills it through the version dispatch above.
   */
  @Override
  public ExecPathNodeInfo deserialize(BufferDispenserInterface<ReadableBufferInterface> bdi, PrimitiveResolverInterface pri, DeserializationOptions options)
    throws IOException
  {
    ExecPathNodeInfo info = new ExecPathNodeInfo();
    deserialize(info, bdi, pri, options);
    return info;
  }

  /**
   * Reads versions 11 to 19. These records hold no event type, so info.node must already carry a
   * node whose last event type is set, because link-node handling depends on it. Within the range
   * the layout shifts four times. At 15 the descheduled double and the API string stop being
   * unconditional. At 17 file references replace raw longs. At 18 times shrink from double to
   * float. At 19 attachments are left in place and only their position is kept.
   */
  private void deserializeNodeMid(ExecPathNodeInfo info, BufferDispenserInterface<ReadableBufferInterface> bdi, PrimitiveResolverInterface pri, DeserializationOptions options)
    throws IOException, SerializationException
  {
    ReadableBufferInterface rbi = bdi.nextBuffer(154);

    int versionChange = getEffectiveMinorVersion();

    ExecPathNode node = ExecPathNode.cast(info.node);

    info.sequenceNr = rbi.getInt();
    node.setUniqueId(info.sequenceNr);
    node.setDepth(rbi.getInt());

    short flags = rbi.getShort();

    node.setEntryTime(rbi.getDouble());
    node.setExitTime(rbi.getDouble());

    // Below 18 each present time is a double and from 18 on a float; with all four flags set that
    // is 32 versus 16 bytes.
    if (versionChange < 18) {
      if (hasTotalCpuTimeFlag(flags))
        node.setTotalCPUTime(rbi.getDouble());
      if (hasTotalSyncTimeFlag(flags))
        node.setTotalSyncTime(rbi.getDouble());
      if (hasTotalWaitTimeFlag(flags))
        node.setTotalWaitTime(rbi.getDouble());
      if (hasTotalSuspensionTimeFlag(flags))
        node.setTotalSuspensionTime(rbi.getDouble());
    } else {
      if (hasTotalCpuTimeFlag(flags))
        node.setTotalCPUTime(rbi.getFloat());
      if (hasTotalSyncTimeFlag(flags))
        node.setTotalSyncTime(rbi.getFloat());
      if (hasTotalWaitTimeFlag(flags))
        node.setTotalWaitTime(rbi.getFloat());
      if (hasTotalSuspensionTimeFlag(flags)) {
        node.setTotalSuspensionTime(rbi.getFloat());
      }
    }

    // Before 15 bit 0x100 meant a descheduled time, whose double is skipped; from 15 the same bit
    // means a precalculated API string, read at the end.
    if ((versionChange < 15) && (hasDeprecatedDescheduledFlag(flags))) {
      rbi.getDouble();
    }

    applyErrorFlags(node, flags);

    // When options do not ask for methods the reference is still consumed: 8+4 = 12 bytes before
    // 17, or a file reference plus a 4-byte index from 17 on.
    if (SessionReadingOptions.isReadingMethod(options)) {
      // Java evaluates constructor arguments left to right, so the class reference is read before
      // the method index.
      MethodRef mr = new MethodRef(versionChange < 17 ? rbi.getLong() : rbi.getFileReference(), rbi.getInt());

      node.setMetaMethod(pri.resolveMethod(MetaMethod.class, mr));
    } else {
      if (versionChange < 17)
        rbi.skip(12);
      else {
        rbi.getFileReference();
        rbi.skip(4);
      }
    }

    node.setEntryTagHopCount(rbi.getInt());
    node.setExitTagHopCount(rbi.getInt());

    if (versionChange < 18) {
      node.setCachedExeTime(rbi.getDouble());
      if (hasCachedCpuTimeFlag(flags))
        node.setCachedExeCPUTime(rbi.getDouble());
      if (hasCachedSyncTimeFlag(flags))
        node.setCachedSyncTime(rbi.getDouble());
      if (hasCachedWaitTimeFlag(flags))
        node.setCachedWaitTime(rbi.getDouble());
      if (hasExecSuspensionTimeFlag(flags))
        node.setExecSuspensionTime(rbi.getDouble());
    } else {
      node.setCachedExeTime(rbi.getFloat());
      if (hasCachedCpuTimeFlag(flags))
        node.setCachedExeCPUTime(rbi.getFloat());
      if (hasCachedSyncTimeFlag(flags))
        node.setCachedSyncTime(rbi.getFloat());
      if (hasCachedWaitTimeFlag(flags))
        node.setCachedWaitTime(rbi.getFloat());
      if (hasExecSuspensionTimeFlag(flags)) {
        node.setExecSuspensionTime(rbi.getFloat());
      }
    }

    if (hasDeprecatedFlag0x200(flags)) {
      rbi.getDouble();
    }

    // The value is always consumed when flagged, to keep the buffer aligned, but only link nodes
    // store it.
    if (hasNormalizedStartTimeFlag(flags)) {
      double normalizedStartTime = rbi.getDouble();
      if (ExecPathNode.isLinkNode(node.getLastEventType())) {
        ((ExecPathLinkNode)node).setNormalizedStartTime(normalizedStartTime);
      }
    }

    deserializeCaptureAndArguments(bdi, pri, options, node);

    // From 19 on attachments are not decoded here; their file position is saved in info for a
    // later read.
    if (versionChange >= 19)
      info.attachmentsStartPosition = bdi.nextBuffer(8).getFileReference();
    else {
      deserializeAttachments(bdi, pri, options, node);
    }

    if (hasErrorMeasureFlag(flags)) {
      ReadableBufferInterface rbi1 = bdi.nextBuffer(8);
      long measureRef = getEffectiveMinorVersion() < 17 ? rbi1.getLong() : rbi1.getFileReference();

      node.addErrorMeasureReference(pri.resolveMeasure(MeasureReference.class, measureRef));
    }

    // Before 15 the API string reference is always present, whatever the flags say.
    if ((hasPrecalculatedApiFlag(flags)) || (getEffectiveMinorVersion() < 15))
    {
      ReadableBufferInterface rbi1 = bdi.nextBuffer(8);
      node.setMostSignificantApi(pri.resolveString(getEffectiveMinorVersion() < 17 ? rbi1.getLong() : rbi1.getFileReference()));
    }
  }

  /**
   * Reads versions 20 to 23, the layout serialize writes. Like the mid-range reader it expects
   * info.node to exist with its event type set. A second flags byte decides whether arguments and
   * attachments follow, and all times are floats.
   */
  private void deserializeNodeLatest(ExecPathNodeInfo info, BufferDispenserInterface<ReadableBufferInterface> bdi, PrimitiveResolverInterface pri, DeserializationOptions options)
    throws IOException, SerializationException
  {
    ReadableBufferInterface rbi = bdi.nextBuffer(155);

    ExecPathNode node = (ExecPathNode)info.node;
    info.sequenceNr = rbi.getInt();
    node.setUniqueId(info.sequenceNr);
    node.setDepth(rbi.getInt());

    short flags = rbi.getShort();
    // Byte flags: 0x1 means arguments or a return value are stored, 0x2 means attachments are
    // stored.
    byte byteFlags = rbi.get();

    node.setEntryTime(rbi.getDouble());
    node.setExitTime(rbi.getDouble());

    if (hasTotalCpuTimeFlag(flags)) {
      node.setTotalCPUTime(rbi.getFloat());
    }

    if (hasTotalSyncTimeFlag(flags)) {
      node.setTotalSyncTime(rbi.getFloat());
    }

    if (hasTotalWaitTimeFlag(flags)) {
      node.setTotalWaitTime(rbi.getFloat());
    }

    if (hasTotalSuspensionTimeFlag(flags)) {
      node.setTotalSuspensionTime(rbi.getFloat());
    }

    applyErrorFlags(node, flags);

    if (SessionReadingOptions.isReadingMethod(options)) {
      // Reuses the shared methodRef instead of allocating one per node; argument order again reads
      // the class reference before the index.
      this.methodRef.set(rbi.getFileReference(), rbi.getInt());
      node.setMetaMethod(pri.resolveMethod(MetaMethod.class, this.methodRef));
    } else {
      rbi.getFileReference();
      rbi.skip(4);
    }

    node.setEntryTagHopCount(rbi.getInt());
    node.setExitTagHopCount(rbi.getInt());

    node.setCachedExeTime(rbi.getFloat());
    if (hasCachedCpuTimeFlag(flags))
      node.setCachedExeCPUTime(rbi.getFloat());
    if (hasCachedSyncTimeFlag(flags))
      node.setCachedSyncTime(rbi.getFloat());
    if (hasCachedWaitTimeFlag(flags))
      node.setCachedWaitTime(rbi.getFloat());
    if (hasExecSuspensionTimeFlag(flags)) {
      node.setExecSuspensionTime(rbi.getFloat());
    }
    // serialize never sets 0x200, but data that carries it still has its double skipped here.
    if (hasDeprecatedFlag0x200(flags)) {
      rbi.getDouble();
    }

    if (hasNormalizedStartTimeFlag(flags)) {
      double normalizedStartTime = rbi.getDouble();
      if (ExecPathNode.isLinkNode(node.getLastEventType())) {
        ((ExecPathLinkNode)node).setNormalizedStartTime(normalizedStartTime);
      }
    }

    if (hasArgumentsFlag(byteFlags)) {
      deserializeCaptureAndArguments(bdi, pri, options, node);
    }
    else {
      // Without stored arguments the node gets the shared empty array, and its return value is
      // left unset.
      node.setArguments(EMPTY_ARGUMENTS);
      // From 21 on, link nodes keep their capture bit set even without arguments, matching the
      // link-node branch in serialize.
      if ((getEffectiveMinorVersion() >= 21) && (node.isLinkNode())) {
        node.setCaptureBitSet(bdi.nextBuffer(4).getInt());
      }

    }

    if (hasAttachmentsFlag(byteFlags)) {
      info.attachmentsStartPosition = bdi.nextBuffer(8).getFileReference();
    }
    else
    {
      // Zero records that the node has no attachments.
      info.attachmentsStartPosition = 0L;
    }

    if (hasErrorMeasureFlag(flags)) {
      // Before 22 there is a single measure reference; from 22 on a short count precedes that many
      // 8-byte references, so a count of 3 reads a 24-byte buffer.
      if (getEffectiveMinorVersion() < 22) {
        long measureRef = bdi.nextBuffer(8).getFileReference();
        node.addErrorMeasureReference(pri.resolveMeasure(MeasureReference.class, measureRef));
      } else {
        short errorMeasuresCount = bdi.nextBuffer(2).getShort();
        ReadableBufferInterface referencesBuffer = bdi.nextBuffer(8 * errorMeasuresCount);

        Collection errorMeasuresRefs = new ArrayList(errorMeasuresCount);
        for (int i = 0; i < errorMeasuresCount; i++) {
          errorMeasuresRefs.add(pri.resolveMeasure(MeasureReference.class, referencesBuffer.getFileReference()));
        }
        node.setErrorMeasureReferences(errorMeasuresRefs);
      }
    }

    if (hasPrecalculatedApiFlag(flags)) {
      node.setMostSignificantApi(pri.resolveString(bdi.nextBuffer(8).getFileReference()));
    }
  }

  /**
   * Reads versions 5 to 10: a full header with event type, short flags, times as doubles, raw long
   * method and measure references, and API bit words whose one-byte count ends the fixed part. The
   * error measure reference needs version 7 and its flag. The API string reference is read
   * unconditionally from 10 on.
   */
  private void deserializeNodeEarly(ExecPathNodeInfo info, BufferDispenserInterface<ReadableBufferInterface> bdi, PrimitiveResolverInterface pri, DeserializationOptions options)
    throws IOException, SerializationException
  {
    ReadableBufferInterface rbi = bdi.nextBuffer(151);

    info.sequenceNr = rbi.getInt();

    int depth = rbi.getInt();

    int eventType = rbi.getInt();
    ExecPathNode node = createNode(info, eventType);
    node.setUniqueId(info.sequenceNr);
    node.setDepth(depth);
    node.setLastEventType(eventType);

    short flags = rbi.getShort();

    node.setEntryTime(rbi.getDouble());
    node.setExitTime(rbi.getDouble());

    if (hasTotalCpuTimeFlag(flags)) {
      node.setTotalCPUTime(rbi.getDouble());
    }

    if (hasTotalSyncTimeFlag(flags)) {
      node.setTotalSyncTime(rbi.getDouble());
    }

    if (hasTotalWaitTimeFlag(flags)) {
      node.setTotalWaitTime(rbi.getDouble());
    }

    if (hasTotalSuspensionTimeFlag(flags)) {
      node.setTotalSuspensionTime(rbi.getDouble());
    }

    // In this range 0x100 is still the descheduled time, so its double is skipped.
    if (hasDeprecatedDescheduledFlag(flags)) {
      rbi.getDouble();
    }

    applyErrorFlags(node, flags);

    if (SessionReadingOptions.isReadingMethod(options)) {
      MethodRef mr = new MethodRef(rbi.getLong(), rbi.getInt());

      node.setMetaMethod(pri.resolveMethod(MetaMethod.class, mr));
    } else {
      rbi.skip(12);
    }

    node.setEntryTagHopCount(rbi.getInt());
    node.setExitTagHopCount(rbi.getInt());
    node.setCachedExeTime(rbi.getDouble());

    if (hasCachedCpuTimeFlag(flags)) {
      node.setCachedExeCPUTime(rbi.getDouble());
    }

    if (hasCachedSyncTimeFlag(flags)) {
      node.setCachedSyncTime(rbi.getDouble());
    }

    if (hasCachedWaitTimeFlag(flags)) {
      node.setCachedWaitTime(rbi.getDouble());
    }

    if (hasExecSuspensionTimeFlag(flags)) {
      node.setExecSuspensionTime(rbi.getDouble());
    }

    if (hasDeprecatedFlag0x200(flags)) {
      rbi.getDouble();
    }

    if (hasNormalizedStartTimeFlag(flags)) {
      double normalizedStartTime = rbi.getDouble();
      if (ExecPathNode.isLinkNode(node.getLastEventType())) {
        ((ExecPathLinkNode)node).setNormalizedStartTime(normalizedStartTime);
      }

    }

    // The API word count is the last byte of the fixed part; the words themselves come from a
    // separate buffer.
    deserializeApiBits(bdi, node, rbi.get());
    deserializeCaptureAndArguments(bdi, pri, options, node);

    deserializeAttachments(bdi, pri, options, node);

    if ((getEffectiveMinorVersion() >= 7) && 
      (hasErrorMeasureFlag(flags))) {
      long measureRef = bdi.nextBuffer(8).getLong();
      node.addErrorMeasureReference(pri.resolveMeasure(MeasureReference.class, measureRef));
    }

    if (getEffectiveMinorVersion() >= 10)
      node.setMostSignificantApi(pri.resolveString(bdi.nextBuffer(8).getLong()));
  }

  /**
   * Copies the error bits onto the node. The first three only ever switch their state on, while
   * the deep error state is assigned either way, so a clear bit resets it.
   */
  private void applyErrorFlags(ExecPathNode node, short flags)
  {
    if (hasErrorDetectedFlag(flags)) {
      node.setErrorDetected();
    }
    if (hasErrorFailingTransactionFlag(flags)) {
      node.setErrorFailingTransactionDetected();
    }
    if (hasErrorFailingUemActionFlag(flags)) {
      node.setErrorFailingUEMActionDetected();
    }
    node.setDeepErrorDetected(hasDeepErrorFlag(flags));
  }

  /**
   * Reads an attachment count and decodes that many attachments through the pool codec. Unlike the
   * version 0 to 4 branches, which pass null, it passes the options on. Version 13 takes the count
   * from the first byte of the 4-byte buffer; every other version uses the whole int.
   */
  private void deserializeAttachments(BufferDispenserInterface<ReadableBufferInterface> bdi, PrimitiveResolverInterface pri, DeserializationOptions options, ExecPathNode node)
    throws IOException, SerializationException
  {
    ReadableBufferInterface rbi = bdi.nextBuffer(4);
    int attachmentsSize;
    if (getEffectiveMinorVersion() == 13)
      attachmentsSize = rbi.get();
    else {
      attachmentsSize = rbi.getInt();
    }
    if (attachmentsSize < 0) {
      throw new SerializationException("Node Attachements cannot be negative!");
    }
    for (int j = 0; j < attachmentsSize; j++) {
      ApplicableNodeAttachment attachment = this.attachmentPool.deserialize(bdi, pri, options);
      if (attachment != null)
        node.addNodeAttachment(attachment);
    }
  }

  /**
   * Reads the capture bit set and the argument count. It then either decodes the arguments and
   * return value, or steps over the same count plus one tagged values, so the stream ends at the
   * same place either way. When values are skipped, the node gets the shared empty array and no
   * return value.
   */
  private void deserializeCaptureAndArguments(BufferDispenserInterface<ReadableBufferInterface> bdi, PrimitiveResolverInterface pri, DeserializationOptions options, ExecPathNode node)
    throws IOException
  {
    ReadableBufferInterface rb = bdi.nextBuffer(5);
    node.setCaptureBitSet(rb.getInt());
    byte argCount = rb.get();

    if (SessionReadingOptions.isReadingArguments(options)) {
      Object[] arguments = new Object[argCount];
      for (int k = 0; k < argCount; k++) {
        arguments[k] = deserializeValue(bdi, pri);
      }
      node.setArguments(arguments);
      node.setReturnValue(deserializeValue(bdi, pri));
    } else {
      for (int k = 0; k < argCount; k++) {
        skipValue(bdi, pri);
      }
      skipValue(bdi, pri);
      node.setArguments(EMPTY_ARGUMENTS);
    }
  }

  /**
   * Reads numApi 8-byte words into a bit set sized by that count; for example numApi 3 consumes a
   * 24-byte buffer.
   */
  private void deserializeApiBits(BufferDispenserInterface<ReadableBufferInterface> bdi, ProcessibleExecPathNode node, byte numApi)
    throws IOException
  {
    ReadableBufferInterface rb = bdi.nextBuffer(numApi * 8);
    long[] bits = new long[numApi];
    for (int i = 0; i < bits.length; i++) {
      bits[i] = rb.getLong();
    }

    node.setApiBits(new OpenBitSet(bits, numApi));
  }

  /**
   * Writes one node in the newest layout, whatever the effective version. Flags are computed first
   * and written at the head so the reader knows which optional times and sections follow; each
   * optional write below is gated by the same has*Flag test that the latest reader uses.
   */
  @Override
  public void serialize(ExecPathNodeInfo data, BufferDispenserInterface<WriteableBufferInterface> bdi, PrimitiveEmitterInterface pei)
    throws IOException
  {
    // Any failure, including an unsupported argument class, is rethrown as IOException.
    try {
      ProcessibleExecPathNode node = data.node;

      // 95 bytes is the most the fixed part can use: 4+4+2+1 header, 16 for entry and exit, 16 for
      // four totals, 8+4 method, 8 hop counts, 4+16 cached times, 8 normalized start, plus 4 for a
      // link node's capture bits.
      WriteableBufferInterface wbi = bdi.nextBuffer(95);
      wbi.putInt(data.sequenceNr);
      wbi.putInt(node.getDepth());
      short flags = computeNodeFlags(node);
      wbi.putShort(flags);
      byte byteFlags = computeNodeByteFlags(node);
      wbi.put(byteFlags);
      wbi.putDouble(node.getEntryTime());
      wbi.putDouble(node.getExitTime());
      if (hasTotalCpuTimeFlag(flags)) {
        // Times are narrowed to float, so a round trip keeps only about seven significant digits.
        wbi.putFloat((float)node.getTotalCPUTime());
      }
      if (hasTotalSyncTimeFlag(flags)) {
        wbi.putFloat((float)node.getTotalSyncTime());
      }
      if (hasTotalWaitTimeFlag(flags)) {
        wbi.putFloat((float)node.getTotalWaitTime());
      }
      if (hasTotalSuspensionTimeFlag(flags)) {
        wbi.putFloat((float)node.getTotalSuspensionTime());
      }
      // The emitter turns the method into a class file reference and an index, written in the
      // order the readers expect.
      MethodRef mr = pei.emitMethod(node.getMetaMethod());
      wbi.putFileReference(mr.getClassReference());
      wbi.putInt(mr.getMethodIndex());
      wbi.putInt(node.getEntryTagHopCount());
      wbi.putInt(node.getExitTagHopCount());
      wbi.putFloat((float)node.getCachedExeTime());
      if (hasCachedCpuTimeFlag(flags)) {
        wbi.putFloat((float)node.getCachedExeCPUTime());
      }
      if (hasCachedSyncTimeFlag(flags)) {
        wbi.putFloat((float)node.getCachedSyncTime());
      }
      if (hasCachedWaitTimeFlag(flags)) {
        wbi.putFloat((float)node.getCachedWaitTime());
      }
      if (hasExecSuspensionTimeFlag(flags)) {
        wbi.putFloat((float)node.getExecSuspensionTime());
      }
      // computeNodeFlags never sets 0x200, so no deprecated double is ever written.
      assert (!hasDeprecatedFlag0x200(flags));
      if (hasNormalizedStartTimeFlag(flags)) {
        wbi.putDouble(node.getNormalizedStartTime());
      }
      // The argument section also carries the capture bit set; link nodes without arguments write
      // it inline instead, as the latest reader expects from version 21.
      if (hasArgumentsFlag(byteFlags))
        serializeArgumentsAndReturn(bdi, pei, node);
      else if (node.isLinkNode()) {
        wbi.putInt(node.getCaptureBitSet());
      }

      if (hasAttachmentsFlag(byteFlags)) {
        // The cast requires the emitter to implement FileSessionPrimitiveEmitterInterface; the
        // attachments are stored by the emitter and only their reference lands in this record.
        serializeNodeAttachments(bdi, (FileSessionPrimitiveEmitterInterface)pei, node);
      }

      // Writes nothing when there are no error measures, which matches the error measure flag
      // being clear.
      serializeErrorMeasures(bdi, pei, node);

      if (hasPrecalculatedApiFlag(flags)) {
        wbi = bdi.nextBuffer(8);
        wbi.putFileReference(pei.emitString(node.getMostSignificantApi()));
      }
    } catch (Exception e) {
      throw new IOException("node serialization", e);
    }
  }

  /**
   * Bit 0x100 in the newest layout; older readers test the same bit as the descheduled flag.
   */
  private boolean hasPrecalculatedApiFlag(short flags) {
    if ((flags & 0x100) > 0) {
      return true;
    }
    return false;
  }

  /**
   * Writes a short count, then one 8-byte reference per measure. The count is cast to short, so
   * more than 32767 measures would be written as a negative number.
   */
  private void serializeErrorMeasures(BufferDispenserInterface<WriteableBufferInterface> bdi, PrimitiveEmitterInterface pei, ProcessibleExecPathNode node)
    throws IOException
  {
    Collection errorMeasures = node.getErrorMeasureReferences();
    if ((errorMeasures == null) || (errorMeasures.isEmpty())) {
      return;
    }
    WriteableBufferInterface wbi = bdi.nextBuffer(2 + 8 * errorMeasures.size());
    wbi.putShort((short)errorMeasures.size());
    for (MeasureReferenceInterface mri : (Collection<MeasureReferenceInterface>)errorMeasures)
      wbi.putFileReference(pei.emitMeasure(mri));
  }

  /**
   * Only the reference returned by the emitter goes into this record.
   */
  private void serializeNodeAttachments(BufferDispenserInterface<WriteableBufferInterface> bdi, FileSessionPrimitiveEmitterInterface fspei, ProcessibleExecPathNode node)
    throws IOException
  {
    WriteableBufferInterface wbi = bdi.nextBuffer(8);
    wbi.putFileReference(fspei.emitNodeAttachments(node));
  }

  /**
   * Writes the capture bits, an argument count capped at 127, that many tagged values, and then
   * the return value. With 200 arguments only the first 127 are written, and a null array writes
   * count 0. Event type 20 stores its string arguments as LoggingMessage and every other type as
   * MethodArgumentValue.
   */
  private void serializeArgumentsAndReturn(BufferDispenserInterface<WriteableBufferInterface> bdi, PrimitiveEmitterInterface pei, ProcessibleExecPathNode node)
    throws IOException, SerializationException
  {
    WriteableBufferInterface wbi = bdi.nextBuffer(5);
    wbi.putInt(node.getCaptureBitSet());

    Object[] arguments = node.getArguments();
    if (arguments == null) {
      wbi.put((byte)0);
    } else {
      byte argCount = arguments.length <= 127 ? (byte)arguments.length : Byte.MAX_VALUE;
      wbi.put(argCount);
      // A byte index is enough because argCount is at most 127 and the loop stops at it.
      for (byte i = 0; i < argCount; i++) {
        if (node.getLastEventType() == 20) {
          serializeValue(arguments[i], bdi, pei, ConfidentialStringType.LoggingMessage);
        } else {
          serializeValue(arguments[i], bdi, pei, ConfidentialStringType.MethodArgumentValue);
        }

      }

    }

    serializeValue(node.getReturnValue(), bdi, pei, ConfidentialStringType.MethodReturnValue);
  }

  /**
   * Builds the short flags word. A negative time means the value is absent, so 0.0 still sets its
   * flag while -1.0 does not. The normalized start time counts as absent only at exactly -1.0.
   */
  private short computeNodeFlags(ProcessibleExecPathNode node)
  {
    short flags = 0;

    if (node.getTotalCPUTime() >= 0.0D) {
      flags = (short)(flags | 0x1);
    }
    if (node.getTotalSyncTime() >= 0.0D) {
      flags = (short)(flags | 0x2);
    }
    if (node.getTotalWaitTime() >= 0.0D) {
      flags = (short)(flags | 0x4);
    }
    if (node.getCachedExeCPUTime() >= 0.0D) {
      flags = (short)(flags | 0x8);
    }
    if (node.getCachedSyncTime() >= 0.0D) {
      flags = (short)(flags | 0x10);
    }
    if (node.getCachedWaitTime() >= 0.0D) {
      flags = (short)(flags | 0x20);
    }
    if (node.getTotalSuspensionTime() >= 0.0D) {
      flags = (short)(flags | 0x40);
    }
    if (node.getExecSuspensionTime() >= 0.0D) {
      flags = (short)(flags | 0x80);
    }

    if (node.isErrorDetected()) {
      flags = (short)(flags | 0x800);
    }
    if (node.isErrorFailingTransactionDetected()) {
      flags = (short)(flags | 0x400);
    }
    if (node.isErrorFailingUEMActionDetected()) {
      flags = (short)(flags | 0x4000);
    }
    if (node.isDeepErrorDetected()) {
      // 0x8000 cast to short is the sign bit, so a node with a deep error has a negative flags
      // value.
      flags = (short)(flags | 0x8000);
    }

    // Must agree with serializeErrorMeasures, which writes its section only for a non-null,
    // non-empty list.
    if ((node.getErrorMeasureReferences() != null) && (!node.getErrorMeasureReferences().isEmpty())) {
      flags = (short)(flags | 0x1000);
    }

    if (node.getNormalizedStartTime() != -1.0D) {
      flags = (short)(flags | 0x2000);
    }

    if (node.hasPrecalculatedMostSignificantApi()) {
      flags = (short)(flags | 0x100);
    }

    return flags;
  }

  /**
   * Arguments are flagged when there is at least one argument or a return value, so a call with no
   * arguments that returns a value still writes the whole argument section.
   */
  private byte computeNodeByteFlags(ProcessibleExecPathNode node) {
    byte flags = 0;

    Object[] arguments = node.getArguments();
    if (((arguments != null) && (arguments.length > 0)) || (node.getReturnValue() != null)) {
      flags = (byte)(flags | 0x1);
    }

    if (node.getNodeAttachmentCount() > 0) {
      flags = (byte)(flags | 0x2);
    }
    return flags;
  }

  /**
   * Each flag test masks one bit and checks for a result above zero; since shorts widen by sign
   * extension, this still works for the top bit.
   */
  private boolean hasErrorDetectedFlag(short flags) {
    if ((flags & 0x800) > 0) {
      return true;
    }
    return false;
  }

  /**
   * With bit 15 set, widening gives a negative int such as 0xFFFF8000; masking with 0x8000 leaves
   * 32768, which is above zero, so the test is true.
   */
  private boolean hasDeepErrorFlag(short flags) {
    if ((flags & 0x8000) > 0) {
      return true;
    }
    return false;
  }

  private boolean hasErrorFailingTransactionFlag(short flags) {
    if ((flags & 0x400) > 0) {
      return true;
    }
    return false;
  }

  private boolean hasErrorFailingUemActionFlag(short flags) {
    if ((flags & 0x4000) > 0) {
      return true;
    }
    return false;
  }

  private boolean hasErrorMeasureFlag(short flags) {
    if ((flags & 0x1000) > 0) {
      return true;
    }
    return false;
  }

  private boolean hasNormalizedStartTimeFlag(short flags) {
    if ((flags & 0x2000) > 0) {
      return true;
    }
    return false;
  }

  private boolean hasTotalCpuTimeFlag(short flags) {
    if ((flags & 0x1) > 0) {
      return true;
    }
    return false;
  }

  private boolean hasTotalSyncTimeFlag(short flags) {
    if ((flags & 0x2) > 0) {
      return true;
    }
    return false;
  }

  private boolean hasTotalWaitTimeFlag(short flags) {
    if ((flags & 0x4) > 0) {
      return true;
    }
    return false;
  }

  /**
   * 0x40 is the same bit hasIsActiveFlag tests; versions 1 and 2 read it as active, later versions
   * as total suspension time.
   */
  private boolean hasTotalSuspensionTimeFlag(short flags) {
    if ((flags & 0x40) > 0) {
      return true;
    }
    return false;
  }

  private boolean hasExecSuspensionTimeFlag(short flags) {
    if ((flags & 0x80) > 0) {
      return true;
    }
    return false;
  }

  /**
   * Shares bit 0x100 with hasPrecalculatedApiFlag; callers pick one meaning by version.
   */
  @Deprecated
  private boolean hasDeprecatedDescheduledFlag(short flags) {
    return (flags & 0x100) > 0;
  }

  @Deprecated
  private boolean hasDeprecatedFlag0x200(short flags) {
    return (flags & 0x200) > 0;
  }

  private boolean hasCachedCpuTimeFlag(short flags) {
    if ((flags & 0x8) > 0) {
      return true;
    }
    return false;
  }

  private boolean hasCachedSyncTimeFlag(short flags) {
    if ((flags & 0x10) > 0) {
      return true;
    }
    return false;
  }

  private boolean hasCachedWaitTimeFlag(short flags) {
    if ((flags & 0x20) > 0) {
      return true;
    }
    return false;
  }

  @Deprecated
  private boolean hasIsActiveFlag(short flags) {
    if ((flags & 0x40) > 0) {
      return true;
    }
    return false;
  }

  /**
   * This test and the next one check the byte flags word, not the short one.
   */
  private boolean hasArgumentsFlag(byte flags) {
    if ((flags & 0x1) > 0) {
      return true;
    }
    return false;
  }

  private boolean hasAttachmentsFlag(byte flags) {
    if ((flags & 0x2) > 0) {
      return true;
    }
    return false;
  }

  /**
   * Default pool file name: "session" followed by the suffix from the base class.
   */
  public String defaultFileName() {
    return "session" + super.fileSuffix();
  }

  @Override
  public Long nullOffset()
  {
    // Zero is the logical offset reported for a null entry.
    return Long.valueOf(0L);
  }

  @Override
  public long logicalToPhysicalOffset(Long logicalOffset) {
    // The switch has no cases, so every version uses the same NullEntries correction.
    switch (getEffectiveMinorVersion()) {
    }

    return NullEntries.correctLogicalToPhysical(logicalOffset.longValue());
  }

  @Override
  public Long physicalToLogicalOffset(long physicalOffset)
  {
    // Inverse of logicalToPhysicalOffset, likewise the same for every version.
    switch (getEffectiveMinorVersion()) {
    }

    return NullEntries.correctPhysicalToLogical(physicalOffset);
  }

  /**
   * Factory equivalent to the constructor, returned through the pool entry interface.
   */
  public static PoolFileEntryInterface<ExecPathNodeInfo, Long> forMinorVersion(int minorVersion) throws UnsupportedVersionException {
    return new ExecPathNodeFileEntry1(minorVersion);
  }

  /**
   * Meaning of bit 0x40 in versions 1 and 2 only; FLAG_SUSPENSION_TIME_SET now uses the same
   * value.
   */
  @Deprecated
  public static final int FLAG_IS_ACTIVE = 64;

  /**
   * Same value as FLAG_HAS_PRECALCULATED_MOST_SIGNIFICANT_API; readers for versions 4 to 14 take
   * this meaning.
   */
  @Deprecated
  public static final int FLAG_DESCHEDULED_TIME_SET = 256;

  /**
   * Bit 0x200 is skipped on read and never written.
   */
  @Deprecated
  public static final int FLAG_CACHED_DESCHEDULED_TIME_SET = 512;
}
