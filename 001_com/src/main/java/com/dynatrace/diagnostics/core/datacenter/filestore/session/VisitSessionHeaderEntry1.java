/*
 * Encodes and decodes the metadata record of a visit session file. The static methods handle a
 * 16-byte session header made of a magic value and the major and minor version. serialize and
 * deserialize pick a body layout from the effective minor version: a fixed block of numbers (44
 * bytes for version 0, 72 for version 1), then a shared string section holding name, description,
 * system profile id, server id and a label set. Each write step has a read step in the same order,
 * so both sides must change together. Offsets are converted between logical and physical form
 * through NullEntries.
 */
package com.dynatrace.diagnostics.core.datacenter.filestore.session;

import com.dynatrace.diagnostics.core.datacenter.filestore.basic.BufferDispenserInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.DeserializationOptions;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.NullEntries;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PoolFileEntry;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PrimitiveEmitterInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PrimitiveResolverInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.buffers.ReadableBufferInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.buffers.WriteableBufferInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.string.StringPoolFileEntry1;
import com.dynatrace.diagnostics.core.datacenter.serapi.Range;
import com.dynatrace.diagnostics.core.datacenter.serapi.SerializationException;
import com.dynatrace.diagnostics.sdk.sessions.SessionMetaDataInterface;
import com.dynatrace.diagnostics.sdk.sessions.VisitSessionInfo;
import com.dynatrace.diagnostics.util.modern.Tuple;
import com.dynatrace.diagnostics.util.modern.exceptions.UnsupportedVersionException;

import java.io.IOException;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class VisitSessionHeaderEntry1 extends PoolFileEntry<VisitSessionInfo, Long> {
   /**
    * Highest minor layout this entry handles; supportedRange spans 0 up to it, so raising it needs
    * a new case in serialize and in deserialize.
    */
   static int minorVersion = 1;
   static Range<Integer> supportedRange = new Range(Integer.valueOf(0), Integer.valueOf(minorVersion));

   public int getMajorVersion() {
      return 1;
   }

   public int getMinorVersion() {
      return minorVersion;
   }

   /**
    * Hands forcedVersion to the superclass together with the supported range 0 to 1; a version the
    * entry cannot handle ends in UnsupportedVersionException.
    */
   public VisitSessionHeaderEntry1(int forcedVersion) throws UnsupportedVersionException {
      super(supportedRange, forcedVersion);
   }

   public String defaultFileName() {
      return "metaSession.dtsf";
   }

   /**
    * Writes the magic as 8 bytes, then the major and minor version as 4-byte ints, 8+4+4 = 16
    * bytes. The size check comes before any put, so a short buffer gets no partial header.
    */
   public static void serializeHeader(VisitSessionHeader1 h, WriteableBufferInterface buf) throws IOException {
      if(buf.remaining() < 16) {
         throw new SerializationException("Buffer has not enough bytes. Needed 16, " + buf.remaining());
      } else {
         buf.putLong(h.magic);
         buf.putInt(h.sessionMajorVersion);
         buf.putInt(h.sessionMinorVersion);
      }
   }

   /**
    * Reads in the same order serializeHeader writes. The magic is checked before the versions are
    * read, so a file of another kind fails at once, with both values shown in hex.
    */
   public static VisitSessionHeader1 deserializeHeader(ReadableBufferInterface buf) throws IOException {
      if(buf.remaining() < 16) {
         throw new SerializationException("Buffer has not enough bytes. Needed 16, " + buf.remaining());
      } else {
         VisitSessionHeader1 h = new VisitSessionHeader1();
         h.magic = buf.getLong();
         if(h.magic != SessionConstants.MAGIC_BYTES) {
            throw new SerializationException("Session Magic does not match! Got : " + Long.toHexString(h.magic) + " / expected: " + Long.toHexString(SessionConstants.MAGIC_BYTES));
         } else {
            h.sessionMajorVersion = buf.getInt();
            h.sessionMinorVersion = buf.getInt();
            return h;
         }
      }
   }

   /**
    * Version 0 writes the base block and version 1 the extended block; any other effective version
    * throws before anything is written.
    */
   public void serialize(VisitSessionInfo meta, BufferDispenserInterface<WriteableBufferInterface> bb, PrimitiveEmitterInterface out) throws IOException {
      switch(this.getEffectiveMinorVersion()) {
      case 0:
         this.serializeBaseFields(meta, bb, out);
         return;
      case 1:
         this.serializeExtendedFields(meta, bb, out);
         return;
      default:
         throw new UnsupportedVersionException("version " + this.getEffectiveMinorVersion() + " not supported");
      }
   }

   /**
    * Version 0 block is five 8-byte values plus the state as a 4-byte int, 5*8+4 = 44 bytes in one
    * buffer. State is stored by enum ordinal, so reordering the State constants would change how
    * stored files are read back.
    */
   private void serializeBaseFields(VisitSessionInfo meta, BufferDispenserInterface<WriteableBufferInterface> bb, PrimitiveEmitterInterface out) throws IOException {
      WriteableBufferInterface bw = bb.nextBuffer(44);
      bw.putLong(meta.getBeginTimestamp());
      bw.putLong(meta.getEndTimestamp());
      bw.putLong(meta.getDataStartTime());
      bw.putLong(meta.getDataEndTime());
      bw.putLong(meta.getSize());
      bw.putInt(meta.getState().ordinal());
      this.serializeStringFields(meta, bb, out);
   }

   /**
    * Version 1 block is five longs (40), visit count and state (8), min and max visit id (16),
    * flags (4), then four single bytes (4), 40+8+16+4+4 = 72. The order must match
    * deserializeExtendedFields exactly.
    */
   private void serializeExtendedFields(VisitSessionInfo meta, BufferDispenserInterface<WriteableBufferInterface> bb, PrimitiveEmitterInterface out) throws IOException {
      WriteableBufferInterface bw = bb.nextBuffer(72);
      bw.putLong(meta.getBeginTimestamp());
      bw.putLong(meta.getEndTimestamp());
      bw.putLong(meta.getDataStartTime());
      bw.putLong(meta.getDataEndTime());
      bw.putLong(meta.getSize());
      bw.putInt(meta.getNumVisits());
      bw.putInt(meta.getState().ordinal());
      bw.putLong(meta.getMinVisitId());
      bw.putLong(meta.getMaxVisitId());
      bw.putInt(meta.getFlags());
      bw.putBoolean(meta.isDeletionLocked());
      // The cast keeps only the low 8 bits of the recording type.
      bw.put((byte) meta.getRecordingType());
      bw.putBoolean(meta.containsConfidentialStrings());
      bw.putBoolean(meta.getFileReferenceCompression());
      this.serializeStringFields(meta, bb, out);
   }

   /**
    * The four fixed strings share one buffer sized to their sum, then the label count and each
    * label follow in buffers of their own. Lengths and the count are narrowed to short; on
    * reading, checkLength rejects negative ones.
    */
   private void serializeStringFields(VisitSessionInfo meta, BufferDispenserInterface<WriteableBufferInterface> bb, PrimitiveEmitterInterface out) throws IOException {
      int lengthName = StringPoolFileEntry1.calculateByteArrayLength(meta.getName());
      int lengthDescription = StringPoolFileEntry1.calculateByteArrayLength(meta.getDescription());
      int lengthProfile = StringPoolFileEntry1.calculateByteArrayLength(meta.getSystemProfileId());
      int lengthServer = StringPoolFileEntry1.calculateByteArrayLength(meta.getServerId());
      // each string is prefixed by a 2-byte length
      int totalLength = lengthName + 2 + lengthDescription + 2 + lengthProfile + 2 + lengthServer + 2;
      WriteableBufferInterface bw = bb.nextBuffer(totalLength);
      bw.putShort((short)lengthName);
      byte[] b = StringPoolFileEntry1.serialize(meta.getName());
      // When serialize returns null only the prefix is written; the reader still takes as many
      // bytes as that prefix states.
      if(b != null) {
         bw.put(b);
      }

      bw.putShort((short)lengthDescription);
      b = StringPoolFileEntry1.serialize(meta.getDescription());
      if(b != null) {
         bw.put(b);
      }

      bw.putShort((short)lengthProfile);
      b = StringPoolFileEntry1.serialize(meta.getSystemProfileId());
      if(b != null) {
         bw.put(b);
      }

      bw.putShort((short)lengthServer);
      b = StringPoolFileEntry1.serialize(meta.getServerId());
      if(b != null) {
         bw.put(b);
      }

      // The label count gets its own 2-byte buffer, then each label asks for exactly 2 plus its
      // byte length.
      bw = bb.nextBuffer(2);
      Collection labels = meta.getLabels();
      short labelCount = (short)labels.size();
      bw.putShort(labelCount);
      Iterator labelIterator = labels.iterator();

      // Labels are written in the order the collection's iterator yields them. The reader gathers
      // them into a HashSet, so that order is not kept.
      for(short i = 0; i < labelCount; ++i) {
         byte[] raw = StringPoolFileEntry1.serialize((String)labelIterator.next());
         bw = bb.nextBuffer(2 + raw.length);
         bw.putShort((short)raw.length);
         bw.put(raw);
      }

   }

   /**
    * Uses the same version dispatch as serialize; the options argument is not read.
    */
   public VisitSessionInfo deserialize(BufferDispenserInterface<ReadableBufferInterface> bb, PrimitiveResolverInterface in, DeserializationOptions options) throws IOException {
      switch(this.getEffectiveMinorVersion()) {
      case 0:
         return this.deserializeBaseFields(bb, in);
      case 1:
         return this.deserializeExtendedFields(bb, in);
      default:
         throw new UnsupportedVersionException("version " + this.getEffectiveMinorVersion() + " not supported");
      }
   }

   /**
    * Reads the 44-byte version 0 block, then the string section. Fields version 0 does not store
    * (visit count, visit id range, flags, deletion lock, recording type and the two boolean
    * settings) keep whatever the VisitSessionInfo constructor gives them.
    */
   private VisitSessionInfo deserializeBaseFields(BufferDispenserInterface<ReadableBufferInterface> bb, PrimitiveResolverInterface in) throws IOException {
      ReadableBufferInterface br = bb.nextBuffer(44);
      long beginTimestamp = br.getLong();
      long endTimestamp = br.getLong();
      long dataStartTime = br.getLong();
      long dataEndTime = br.getLong();
      long bytes = br.getLong();
      SessionMetaDataInterface.State state = SessionMetaDataInterface.State.fromOrd(br.getInt());
      Tuple<VisitSessionHeaderEntry1.StaticStrings, Set<String>> deserialized = this.deserializeStringFields(bb, in);
      VisitSessionHeaderEntry1.StaticStrings ss = deserialized.getValue1();
      Set labels = (Set)deserialized.getValue2();
      // The base directory comes from the resolver; VisitSessionInfoReader63 supplies the session
      // file's parent directory.
      VisitSessionInfo meta = new VisitSessionInfo(in.getBaseDirectory(), ss.serverId, ss.systemProfileId);
      meta.setDescription(ss.description);
      meta.setName(ss.name);
      meta.setBeginTimestamp(beginTimestamp);
      meta.setEndTimestamp(endTimestamp);
      meta.setDataStartTime(dataStartTime);
      meta.setDataEndTime(dataEndTime);
      meta.setSize(bytes);
      meta.setState(state);
      meta.setLabels(labels);
      return meta;
   }

   /**
    * Reads the 72-byte block in the order serializeExtendedFields writes it, then the string
    * section, and copies every value into a new VisitSessionInfo.
    */
   private VisitSessionInfo deserializeExtendedFields(BufferDispenserInterface<ReadableBufferInterface> bb, PrimitiveResolverInterface in) throws IOException {
      ReadableBufferInterface br = bb.nextBuffer(72);
      long beginTimestamp = br.getLong();
      long endTimestamp = br.getLong();
      long dataStartTime = br.getLong();
      long dataEndTime = br.getLong();
      long bytes = br.getLong();
      int numVisits = br.getInt();
      SessionMetaDataInterface.State state = SessionMetaDataInterface.State.fromOrd(br.getInt());
      long minVisitId = br.getLong();
      long maxVisitId = br.getLong();
      int flags = br.getInt();
      boolean isDeletionLocked = br.getBoolean();
      byte recordingType = br.get();
      boolean containsConfidentialStrings = br.getBoolean();
      boolean fileReferenceCompression = br.getBoolean();
      Tuple<VisitSessionHeaderEntry1.StaticStrings, Set<String>> deserialized = this.deserializeStringFields(bb, in);
      VisitSessionHeaderEntry1.StaticStrings ss = deserialized.getValue1();
      Set labels = (Set)deserialized.getValue2();
      VisitSessionInfo meta = new VisitSessionInfo(in.getBaseDirectory(), ss.serverId, ss.systemProfileId);
      meta.setDescription(ss.description);
      meta.setName(ss.name);
      meta.setBeginTimestamp(beginTimestamp);
      meta.setEndTimestamp(endTimestamp);
      meta.setDataStartTime(dataStartTime);
      meta.setDataEndTime(dataEndTime);
      meta.setSize(bytes);
      meta.setNumVisits(numVisits);
      meta.setState(state);
      meta.setMinVisitId(minVisitId);
      meta.setMaxVisitId(maxVisitId);
      meta.setLabels(labels);
      meta.setFlags(flags);
      meta.setDeletionLock(isDeletionLocked);
      meta.setRecordingType(recordingType);
      meta.setContainsConfidentialStrings(containsConfidentialStrings);
      meta.setFileReferenceCompression(fileReferenceCompression);
      return meta;
   }

   /**
    * Buffers are cut differently from the writer: after the first 2-byte prefix, each request
    * covers one string plus the next string's 2-byte length. Example: a 3-byte name and an empty
    * description give nextBuffer(2) for the name length, nextBuffer(5) for the name and the
    * description length, then nextBuffer(2) for no description bytes and the profile length.
    */
   private Tuple<VisitSessionHeaderEntry1.StaticStrings, Set<String>> deserializeStringFields(BufferDispenserInterface<ReadableBufferInterface> bb, PrimitiveResolverInterface in) throws IOException {
      ReadableBufferInterface br = bb.nextBuffer(2);
      short length = checkLength(br.getShort());
      // each buffer also holds the length of the following string
      br = bb.nextBuffer(length + 2);
      byte[] nameBytes = new byte[length];
      br.get(nameBytes);
      String name = StringPoolFileEntry1.deserialize(nameBytes);
      length = checkLength(br.getShort());
      br = bb.nextBuffer(length + 2);
      byte[] descriptionBytes = new byte[length];
      br.get(descriptionBytes);
      String description = StringPoolFileEntry1.deserialize(descriptionBytes);
      length = checkLength(br.getShort());
      br = bb.nextBuffer(length + 2);
      byte[] profileBytes = new byte[length];
      br.get(profileBytes);
      String profile = StringPoolFileEntry1.deserialize(profileBytes);
      length = checkLength(br.getShort());
      // The server id is the last of the four, so its buffer holds only its own bytes, and the
      // label count comes from a fresh 2-byte buffer.
      br = bb.nextBuffer(length);
      byte[] serverBytes = new byte[length];
      br.get(serverBytes);
      String server = StringPoolFileEntry1.deserialize(serverBytes);
      VisitSessionHeaderEntry1.StaticStrings ss = new VisitSessionHeaderEntry1.StaticStrings(name, description, profile, server);
      br = bb.nextBuffer(2);
      short labelCount = checkLength(br.getShort());
      // Presized to the stored count; duplicate labels in the file collapse into one entry.
      Object labels = new HashSet(labelCount);

      for(short i = 0; i < labelCount; ++i) {
         br = bb.nextBuffer(2);
         short labelLength = checkLength(br.getShort());
         byte[] labelBytes = new byte[labelLength];
         // The label bytes come from a buffer separate from the 2-byte prefix buffer read just
         // above.
         bb.nextBuffer(labelLength).get(labelBytes);
         ((Set)labels).add(StringPoolFileEntry1.deserialize(labelBytes));
      }

      return new Tuple(ss, labels);
   }

   /**
    * Lengths are signed shorts. Rejecting a negative value here keeps new byte[] and nextBuffer
    * from getting a negative size; zero passes and yields an empty array.
    */
   private static short checkLength(short length) throws IOException {
      if(length < 0) {
         throw new SerializationException("Invalid length in session file: " + length);
      }
      return length;
   }

   /**
    * There is only a default branch, so every minor version uses the same NullEntries correction.
    */
   public long logicalToPhysicalOffset(Long logicalOffset) {
      switch(this.getEffectiveMinorVersion()) {
      default:
         return NullEntries.correctLogicalToPhysical(logicalOffset.longValue());
      }
   }

   /**
    * Zero serves as the null offset.
    */
   public Long nullOffset() {
      return Long.valueOf(0L);
   }

   /**
    * Inverse of logicalToPhysicalOffset, and likewise the same for every version.
    */
   public Long physicalToLogicalOffset(long physicalOffset) {
      switch(this.getEffectiveMinorVersion()) {
      default:
         return NullEntries.correctPhysicalToLogical(physicalOffset);
      }
   }

   /**
    * Carries the four fixed strings out of deserializeStringFields together with the labels in one
    * Tuple.
    */
   private static class StaticStrings {
      final String name;
      final String description;
      final String systemProfileId;
      final String serverId;

      StaticStrings(String name, String description, String systemProfileId, String serverId) {
         this.name = name;
         this.description = description;
         this.systemProfileId = systemProfileId;
         this.serverId = serverId;
      }
   }
}
