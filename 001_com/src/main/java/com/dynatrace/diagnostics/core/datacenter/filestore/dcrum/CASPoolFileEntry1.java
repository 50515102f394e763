/*
 * Fixed-size codec for CAS user-experience records. serialize writes a path index int followed by
 * fourteen string references produced by the emitter, and deserialize reads them back in the same
 * order through the resolver into a new CasDataStorageRecord. Each record is 116 bytes, matching
 * entrySize. The field order in serialize and readRecord must stay identical, or every field after
 * a change is misread. Only minor version 0 can be read.
 */
package com.dynatrace.diagnostics.core.datacenter.filestore.dcrum;

import com.dynatrace.diagnostics.core.datacenter.filestore.basic.BufferDispenserInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.DeserializationOptions;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.FixedIntOffsetPoolFileEntry;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PrimitiveEmitterInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PrimitiveResolverInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.buffers.ReadableBufferInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.buffers.WriteableBufferInterface;
import com.dynatrace.diagnostics.core.datacenter.serapi.Range;
import com.dynatrace.diagnostics.core.dcrum.CasUemDimensionDataInterface;
import com.dynatrace.diagnostics.util.modern.exceptions.UnsupportedVersionException;

import java.io.IOException;

public class CASPoolFileEntry1 extends FixedIntOffsetPoolFileEntry<CasUemDimensionDataInterface> {

  /**
   * These are the major and minor versions this code writes; initialMinorVersion forms the
   * supported-minor range, which holds only 0.
   */
  private static final int majorVersion = 1;
  private static final int minorVersion = 0;
  private static final int initialMinorVersion = 0;

  protected CASPoolFileEntry1(Range<Integer> supportedVersions, int effectiveMinorVersion) throws UnsupportedVersionException {
    super(new Range<Integer>(initialMinorVersion,initialMinorVersion), effectiveMinorVersion);
  }

  /**
   * The effective minor version is the version of the file being read, and deserialize refuses
   * anything other than 0.
   */
  public CASPoolFileEntry1(int effectiveMinorVersion) throws UnsupportedVersionException {
    super(new Range<Integer>(initialMinorVersion,initialMinorVersion), effectiveMinorVersion);
  }

  @Override
  public int getMajorVersion() {
    return majorVersion;
  }

  @Override
  public int getMinorVersion() {
    return minorVersion;
  }
  
  public static FixedIntOffsetPoolFileEntry<CasUemDimensionDataInterface> forMinorVersion(int minorVersion) throws UnsupportedVersionException{
    return new CASPoolFileEntry1(minorVersion);
  }

  public String defaultFileName() {
    return CASPoolEntryFactory.getInstance().defaultFileName();
  }

  // one int followed by 14 string references stored as longs
  public int entrySize() {
    // 4 bytes for the int plus 14 × 8 bytes for the references gives 4 + 112 = 116.
    return 116;
  }

  @Override
  public void serialize(CasUemDimensionDataInterface cuddi, BufferDispenserInterface<WriteableBufferInterface> bdi,
      PrimitiveEmitterInterface pei) throws IOException {
    // The argument must be a CasDataStorageRecord, because the path index exists only there; any
    // other implementation makes the cast throw ClassCastException.
    WriteableBufferInterface wbi = bdi.nextBuffer(116);
    CasDataStorageRecord record = (CasDataStorageRecord)cuddi;
    // The path index is written first. A record on which it was never set holds -1, and that value
    // is stored as is.
    wbi.putInt(record.getPathIndexLocation());    
    wbi.putLong(pei.emitString(record.getApplication()));
    wbi.putLong(pei.emitString(record.getBrowerName()));
    wbi.putLong(pei.emitString(record.getBrowerVersion()));
    wbi.putLong(pei.emitString(record.getClientIp()));
    wbi.putLong(pei.emitString(record.getClientName()));
    wbi.putLong(pei.emitString(record.getClientType()));
    wbi.putLong(pei.emitString(record.getDestinationUrl()));
    wbi.putLong(pei.emitString(record.getDeviceName()));
    wbi.putLong(pei.emitString(record.getDeviceManufacturer()));
    wbi.putLong(pei.emitString(record.getOsType()));
    wbi.putLong(pei.emitString(record.getOsVersion()));
    wbi.putLong(pei.emitString(record.getPageTitle()));
    wbi.putLong(pei.emitString(record.getSourceUrl()));
    wbi.putLong(pei.emitString(record.getUserActionName()));    
  }

  @Override
  public CasUemDimensionDataInterface deserialize(BufferDispenserInterface<ReadableBufferInterface> bdi,
      PrimitiveResolverInterface pri, DeserializationOptions options) throws IOException {
    // Dispatch is on the version the file was written with, not the one this class writes, so
    // files of another minor version fail with UnsupportedVersionException instead of being
    // misread.
    switch(getEffectiveMinorVersion()){
      case 0:
       return readRecord(bdi, pri);
      default:
        throw new UnsupportedVersionException("unsupported CAS data version: "+getEffectiveMinorVersion());
    }
  }
  
  
  private CasUemDimensionDataInterface readRecord(BufferDispenserInterface<ReadableBufferInterface> bdi,
      PrimitiveResolverInterface pri) throws IOException {
    // Reads from the buffer handed out by getBuffer; the getInt and getLong calls consume the 116
    // bytes in exactly the order serialize wrote them.
    ReadableBufferInterface rbi = bdi.getBuffer();
    CasDataStorageRecord record = new CasDataStorageRecord();
    record.setPathIndexLocation(rbi.getInt());
    record.setApplication(pri.resolveString(rbi.getLong()));
    record.setBrowserName(pri.resolveString(rbi.getLong()));
    record.setBrowserVersion(pri.resolveString(rbi.getLong()));
    record.setClientIp(pri.resolveString(rbi.getLong()));
    record.setClientName(pri.resolveString(rbi.getLong()));
    record.setClientType(pri.resolveString(rbi.getLong()));
    record.setDestinationUrl(pri.resolveString(rbi.getLong()));
    record.setDeviceName(pri.resolveString(rbi.getLong()));
    record.setDeviceManufacturer(pri.resolveString(rbi.getLong()));
    record.setOsType(pri.resolveString(rbi.getLong()));
    record.setOsVersion(pri.resolveString(rbi.getLong()));
    record.setPageTitle(pri.resolveString(rbi.getLong()));
    record.setSourceUrl(pri.resolveString(rbi.getLong()));
    record.setUserActionName(pri.resolveString(rbi.getLong()));
    return record;
  }


}
