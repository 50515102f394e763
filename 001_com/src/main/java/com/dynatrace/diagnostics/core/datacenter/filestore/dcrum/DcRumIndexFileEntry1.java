/*
 * Fixed-size codec for DcRumIndex records: each entry is 12 bytes, a long offset into the
 * dimension data pool followed by an int path identifier offset. deserialize builds an index bound
 * to the file session resolver without resolving either offset, leaving the loading to DcRumIndex.
 */
package com.dynatrace.diagnostics.core.datacenter.filestore.dcrum;

import com.dynatrace.diagnostics.core.datacenter.filestore.basic.BufferDispenserInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.DeserializationOptions;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.FileSessionPrimitiveResolverInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.FixedIntOffsetPoolFileEntry;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PoolFileEntryInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PrimitiveEmitterInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PrimitiveResolverInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.buffers.ReadableBufferInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.buffers.WriteableBufferInterface;
import com.dynatrace.diagnostics.core.datacenter.serapi.Range;
import com.dynatrace.diagnostics.util.modern.exceptions.UnsupportedVersionException;

import java.io.IOException;

/**
 * Entry in the dc rum index that contains a path identifier offset and an offset that references a dimension data
 * entry in the dc rum pool entry file. 
 */
public class DcRumIndexFileEntry1 extends FixedIntOffsetPoolFileEntry<DcRumIndex> {
  static final int majorVersion = 1;
  /**
   * Minor 1 is both the version written and the only one in the supported range passed to the
   * superclass.
   */
  static final int minorVersion = 1;
  static final int entrySize = 8 + 4;// long + int

  public static PoolFileEntryInterface<DcRumIndex, Integer> forMinorVersion(int minorVersion)
      throws UnsupportedVersionException {
    return new DcRumIndexFileEntry1(minorVersion);
  }

  public DcRumIndexFileEntry1(int effectiveMinorVersion) throws UnsupportedVersionException {
    super(new Range<Integer>(minorVersion, minorVersion), effectiveMinorVersion);
  }

  @Override
  public int getMajorVersion() {
    return majorVersion;
  }

  @Override
  public int getMinorVersion() {
    return minorVersion;
  }

  @Override
  public DcRumIndex deserialize(BufferDispenserInterface<ReadableBufferInterface> bdi, PrimitiveResolverInterface pri,
      DeserializationOptions options) throws IOException {
    ReadableBufferInterface rbi = bdi.nextBuffer(entrySize);
    // The resolver must be a FileSessionPrimitiveResolverInterface, or the cast throws
    // ClassCastException; the index keeps it for its lazy lookups.
    DcRumIndex index = new DcRumIndex((FileSessionPrimitiveResolverInterface) pri);
    // The read order must mirror serialize: offset first, then the path identifier offset.
    index.setOffset(rbi.getLong());
    index.setPathIdentifierOffset(rbi.getInt());
    return index;
  }

  @Override
  public void serialize(DcRumIndex index, BufferDispenserInterface<WriteableBufferInterface> bdi,
      PrimitiveEmitterInterface pei) throws IOException {
    // The emitter is not used, because both values are raw offsets already held by the index
    // rather than primitives to emit.
    WriteableBufferInterface wbi = bdi.nextBuffer(entrySize);
    wbi.putLong(index.getOffset());
    wbi.putInt(index.getPathIdentifierOffset());
  }

  public String defaultFileName() {
    return DcRumIndexPoolEntryFactory.getInstance().defaultFileName();
  }

  public int entrySize() {
    return entrySize;
  }
}
