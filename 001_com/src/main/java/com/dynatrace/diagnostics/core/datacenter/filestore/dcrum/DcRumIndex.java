/*
 * Lazy index record holding two storage offsets, one into the dc rum dimension data pool and one
 * for a path identifier. Each is resolved through the inherited resolver only on first request,
 * and the result is cached. Every DimensionDataInterface getter delegates to the resolved
 * dimension data, so the first such call may do file I/O. Equality and hashing use only the two
 * offsets, so two indexes pointing at the same storage are equal whether or not anything has been
 * loaded.
 */
package com.dynatrace.diagnostics.core.datacenter.filestore.dcrum;

import com.dynatrace.diagnostics.core.datacenter.filestore.basic.FileSessionPrimitiveResolverInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.metaindex.AbstractMetaInfo;
import com.dynatrace.diagnostics.core.datacenter.serapi.SerializationException;
import com.dynatrace.diagnostics.global.PathIdentifier;
import com.dynatrace.diagnostics.core.dcrum.DimensionDataInterface;
import com.google.common.base.Throwables;

import java.io.IOException;

/**
 * Entry of the {@link DcRumIndexFileEntry1} pool, referencing dc rum dimension data and a path identifier.
 */
public class DcRumIndex extends AbstractMetaInfo implements DimensionDataInterface {

  /**
   * Offsets default to 0, so an index whose offsets were never set resolves position 0 rather than
   * failing the negative checks below.
   */
  private long offset;
  private int pathIdentifierOffset;
  private PathIdentifier pathIdentifier;
  private DimensionDataInterface dcRumData;
  
  public DcRumIndex(){
    super();
  }

  public DcRumIndex(FileSessionPrimitiveResolverInterface fspri){
    super(fspri);
  }
  
  public long getOffset() {
    return offset;
  }

  public void setOffset(long offset) {
    this.offset = offset;
  }

  public int getPathIdentifierOffset() {
    return pathIdentifierOffset;
  }

  public void setPathIdentifierOffset(int pathIdentifierOffset) {
    this.pathIdentifierOffset = pathIdentifierOffset;
  }

  /**
   * Resolves the path identifier from the file session. This method attempts to resolve lazy loaded content.
   * 
   * @return the path identifier of this record
   * @throws SerializationException
   */
  public PathIdentifier getPathIdentifier() throws SerializationException {
    // A cached value is returned without touching the resolver. Only a successful resolution is
    // cached, so after a failure the next call tries again.
    if(pathIdentifier != null){
      return pathIdentifier;
    }
    if (pathIdentifierOffset < 0) {
      throw new IllegalArgumentException("Unable to resolve dc rum record. Storage location is unknown");
    }

    try {
      pathIdentifier = resolver.resolvePathIdentifier(pathIdentifierOffset);
      return pathIdentifier;
    } catch (SerializationException e) {
      throw e;
    } catch (IOException e) {
      throw new SerializationException(e);
    }
  }

  /**
   * Resolves the dc rum dimension data reference from the {@link DcRumPoolEntryFactory} pool. 
   * This method attempts to retrieve lazy loaded content.
   * 
   * @return the dc rum dimension data
   */
  public DimensionDataInterface getDcRumData(){
    if(dcRumData != null){
      return dcRumData;
    }
    // A negative offset means the storage location is unknown, and this is reported as
    // IllegalArgumentException rather than as a serialization error.
    if (offset < 0) {
      throw new IllegalArgumentException("Unable to resolve dc rum record. Storage location is unknown");
    }
    try {
      dcRumData = resolver.resolveDcRumDimensionData(offset);
      return dcRumData;
    } catch (IOException e) {
      // Throwables.propagate always throws, here wrapping the checked IOException in a
      // RuntimeException. The return below is therefore never reached, and callers never see null
      // from this path.
      Throwables.propagate(e);
      return null;
    }
  }
  

  @Override
  public long getInterval() throws SerializationException {
    return getDcRumData().getInterval();
  }

  @Override
  public String getServerIpAsString() throws SerializationException {
    return getDcRumData().getServerIpAsString();
  }

  @Override
  public String getClientIpAsString() throws SerializationException {
    return getDcRumData().getClientIpAsString();
  }

  @Override
  public String getInternalClientIpAsString() throws SerializationException {
    return getDcRumData().getInternalClientIpAsString();
  }

  @Override
  public String getClientName() throws SerializationException {
    return getDcRumData().getClientName();
  }

  @Override
  public char getSlowType() throws SerializationException {
    return getDcRumData().getSlowType();
  }

  @Override
  public String getSoftwareService() throws SerializationException {
    return getDcRumData().getSoftwareService();
  }

  @Override
  public short getAppType() throws SerializationException {
    return getDcRumData().getAppType();
  }

  @Override
  public char getEventType() throws SerializationException {
    return getDcRumData().getEventType();
  }

  @Override
  public char getStatus() throws SerializationException {
    return getDcRumData().getStatus();
  }

  @Override
  public String getOperation() throws SerializationException {
    return getDcRumData().getOperation();
  }
  
  
  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    // Folds the long into an int by xoring its two halves. For offset 5 and pathIdentifierOffset 2
    // the result is 31*1+5 = 36, then 31*36+2 = 1118.
    result = prime * result + (int) (offset ^ (offset >>> 32));
    result = prime * result + pathIdentifierOffset;
    return result;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o)
      return true;
    if (o == null)
      return false;
    // Uses getClass rather than instanceof, so a subclass instance never equals a DcRumIndex with
    // the same offsets.
    if (getClass() != o.getClass())
      return false;
    DcRumIndex index = (DcRumIndex) o;
    if (offset != index.offset)
      return false;
    if (pathIdentifierOffset != index.pathIdentifierOffset)
      return false;
    return true;
  }


}
