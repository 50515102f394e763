/*
 * Singleton factory for the dc rum dimension data pool, whose entries are addressed by long
 * offsets. It names the pool file and maps major version 1 to a DimensionDataFileEntry1 for the
 * requested minor version.
 */
package com.dynatrace.diagnostics.core.datacenter.filestore.dcrum;

import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PoolFileEntryFactory;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PoolFileEntryInterface;
import com.dynatrace.diagnostics.core.dcrum.DimensionDataInterface;
import com.dynatrace.diagnostics.util.modern.exceptions.UnsupportedVersionException;

public class DcRumPoolEntryFactory extends PoolFileEntryFactory<DimensionDataInterface,Long>{
  private static final DcRumPoolEntryFactory instance = new DcRumPoolEntryFactory();

  public static DcRumPoolEntryFactory getInstance() {
    return instance;
  }

  public int getDefaultMajorVersion() {
    return 1;
  }

  @Override
  public String defaultFileName() {
    return "dcrum" + super.fileSuffix();
  }

  @Override
  public PoolFileEntryInterface<DimensionDataInterface, Long> getFileEntryFor(int majorVersion, int minorVersion)
      throws UnsupportedVersionException {
    // Any major version other than 1 ends in UnsupportedVersionException. Minor versions are not
    // checked here but passed on unchanged.
    switch (majorVersion) {
      case 1:
        return DimensionDataFileEntry1.forMinorVersion(minorVersion);
      default:
        throw new UnsupportedVersionException("Can't handle Version. Major:" + majorVersion + " minor: " + minorVersion);
    }
  }
}
