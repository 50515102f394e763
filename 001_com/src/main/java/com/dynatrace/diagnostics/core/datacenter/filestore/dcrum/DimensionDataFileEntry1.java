/*
 * Pool codec for dc rum dimension data. serialize always writes the 64-byte minor version 2
 * layout: an interval long, six string file references, an app type short and three chars.
 * deserialize picks a reader by the file's effective minor version. Minor 2 entries are read in
 * one 64-byte pass, while minor 1 entries use an older layout spread over three reads that
 * discards the unneeded fields. IP addresses are stored as text and turned back into numeric form
 * on read.
 */
package com.dynatrace.diagnostics.core.datacenter.filestore.dcrum;

import com.dynatrace.diagnostics.core.datacenter.filestore.basic.BufferDispenserInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.DeserializationOptions;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.DeserializerHelper;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.NullEntries;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PoolFileEntry;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PoolFileEntryInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PrimitiveEmitterInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PrimitiveResolverInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.buffers.ReadableBufferInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.buffers.WriteableBufferInterface;
import com.dynatrace.diagnostics.core.datacenter.serapi.Range;
import com.dynatrace.diagnostics.core.dcrum.DimensionData;
import com.dynatrace.diagnostics.sdk.net.IPAddressUtil;
import com.dynatrace.diagnostics.core.dcrum.DimensionDataInterface;
import com.dynatrace.diagnostics.util.modern.exceptions.UnsupportedVersionException;

import java.io.IOException;

public class DimensionDataFileEntry1 extends PoolFileEntry<DimensionDataInterface, Long> {

  static final int majorVersion = 1;
  static final int minorVersion = 2;

  public DimensionDataFileEntry1(int effectiveMinorVersion) throws UnsupportedVersionException {
    // Supported minor versions are 1 and 2, the two layouts deserialize can read.
    super(new Range<Integer>(1, 2), effectiveMinorVersion);
  }

  public static PoolFileEntryInterface<DimensionDataInterface, Long> forMinorVersion(int minorVersion)
      throws UnsupportedVersionException {
    return new DimensionDataFileEntry1(minorVersion);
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
  public DimensionData deserialize(BufferDispenserInterface<ReadableBufferInterface> bdi, PrimitiveResolverInterface pri,
      DeserializationOptions options) throws IOException {
    // A minor 1 file is decoded with the old layout even though serialize writes minor 2, so the
    // version read and the version written can differ.
    switch (getEffectiveMinorVersion()) {
      case 1:
        return readVersion1(bdi, pri);
      case 2:
        return readVersion2(bdi, pri);
      default:
        throw new UnsupportedVersionException("can not deserialize version " + getEffectiveMinorVersion());
    }
  }

  @Override
  public void serialize(DimensionDataInterface ddi, BufferDispenserInterface<WriteableBufferInterface> bdi,
      PrimitiveEmitterInterface pei) throws IOException {

    // 64 bytes fit 8 for the interval, 2 for the app type, 3 chars at 2 each and six 8-byte file
    // references: 8 + 2 + 6 + 48 = 64.
    WriteableBufferInterface wbi = bdi.nextBuffer(64);

    // write the interval (8 byte)
    wbi.putLong(ddi.getInterval());

    // write client name
    wbi.putFileReference(pei.emitString(ddi.getClientName()));

    // write softwareService
    wbi.putFileReference(pei.emitString(ddi.getSoftwareService()));

    // write operation name
    wbi.putFileReference(pei.emitString(ddi.getOperation()));

    // write application type enum (2 bytes)
    wbi.putShort(ddi.getAppType());

    // write event type (char 2 bytes)
    wbi.putChar(ddi.getEventType());

    // write status (char 2 bytes)
    wbi.putChar(ddi.getStatus());

    // write slow type (char 2 bytes)
    wbi.putChar(ddi.getSlowType());

    // write server Ip
    wbi.putFileReference(pei.emitString(ddi.getServerIpAsString()));

    // write client Ip
    wbi.putFileReference(pei.emitString(ddi.getClientIpAsString()));

    // write internal client Ip
    wbi.putFileReference(pei.emitString(ddi.getInternalClientIpAsString()));
  }

  private DimensionData readVersion2(BufferDispenserInterface<ReadableBufferInterface> bdi,
      PrimitiveResolverInterface pri) throws IOException {

    // read full entry into buffer
    ReadableBufferInterface rbi = bdi.nextBuffer(64);

    DimensionData data = new DimensionData();
    data.setInterval(rbi.getLong());
    data.setClientName(pri.resolveString(rbi.getFileReference()));
    data.setSoftwareService(pri.resolveString(rbi.getFileReference()));
    data.setOperation(pri.resolveString(rbi.getFileReference()));
    data.setAppType(rbi.getShort());
    data.setEventType(rbi.getChar());
    data.setStatus(rbi.getChar());
    data.setSlowType(rbi.getChar());
    // Addresses are read as text and converted to numeric form, so the resulting DimensionData
    // holds numeric IPs even though the file holds strings.
    data.setServerIp(IPAddressUtil.textToNumericFormat(pri.resolveString(rbi.getFileReference())));
    data.setClientIp(IPAddressUtil.textToNumericFormat(pri.resolveString(rbi.getFileReference())));
    data.setInternalClientIp(IPAddressUtil.textToNumericFormat(pri.resolveString(rbi.getFileReference())));

    return data;
  }

  private DimensionData readVersion1(BufferDispenserInterface<ReadableBufferInterface> bdi,
      PrimitiveResolverInterface pri) throws IOException {

    // read the stuff before files
    ReadableBufferInterface rbi = bdi.nextBuffer(58);

    DimensionData data = new DimensionData();
    // The interval is the first long in both layouts; the second long in minor 1 has no
    // counterpart in DimensionData.
    data.setInterval(rbi.getLong());
    // skip an unused long value
    rbi.getLong();
    data.setClientName(pri.resolveString(rbi.getFileReference()));
    data.setSoftwareService(pri.resolveString(rbi.getFileReference()));

    data.setAppType(rbi.getShort());

    // ignore 3 strings
    rbi.getFileReference();
    rbi.getFileReference();
    rbi.getFileReference();

    // read the stuff so we can deserialize the strings
    DeserializerHelper deserializerHelper = getDeserializerHelper();
    
    // The 56 bytes are seven 8-byte file references. The helper, not rbi, reads them, and their
    // values are dropped.
    deserializerHelper.resolve(bdi, 56, true);

    // skip 7 ignored file references to read the correct length
    deserializerHelper.getFileReference();
    deserializerHelper.getFileReference();
    deserializerHelper.getFileReference();
    deserializerHelper.getFileReference();

    deserializerHelper.getFileReference();
    deserializerHelper.getFileReference();
    deserializerHelper.getFileReference();

    // The final 30 bytes hold three chars and three file references, 6 + 24 = 30, so a minor 1
    // entry takes 58 + 56 + 30 = 144 bytes of reads.
    ReadableBufferInterface rbi1 = bdi.nextBuffer(30);

    // get the rest of the fields from the second buffer
    data.setEventType(rbi1.getChar());
    data.setStatus(rbi1.getChar());
    data.setSlowType(rbi1.getChar());
    data.setServerIp(IPAddressUtil.textToNumericFormat(pri.resolveString(rbi1.getFileReference())));
    data.setClientIp(IPAddressUtil.textToNumericFormat(pri.resolveString(rbi1.getFileReference())));
    data.setInternalClientIp(IPAddressUtil.textToNumericFormat(pri.resolveString(rbi1.getFileReference())));

    return data;
  }

  @Override
  public long logicalToPhysicalOffset(Long l) {
    // Pool offsets are Long on the logical side and long physically; the mapping in both
    // directions is left to NullEntries.
    return NullEntries.correctLogicalToPhysical(l);
  }

  @Override
  public Long physicalToLogicalOffset(long l) {
    return NullEntries.correctPhysicalToLogical(l);
  }

  @Override
  public Long nullOffset() {
    // The null offset is the logical value 0, a Long like the other logical offsets.
    return 0L;
  }

  public String defaultFileName() {
    return DcRumPoolEntryFactory.getInstance().defaultFileName();
  }

}
