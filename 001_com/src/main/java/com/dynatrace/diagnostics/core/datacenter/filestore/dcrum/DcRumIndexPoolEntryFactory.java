/*
 * Singleton factory that names the dc rum index pool file and returns the DcRumIndexFileEntry1
 * codec for major version 1, passing the requested minor version on. Any other major version is
 * rejected.
 */
package com.dynatrace.diagnostics.core.datacenter.filestore.dcrum;

import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PoolFileEntryFactory;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PoolFileEntryInterface;
import com.dynatrace.diagnostics.util.modern.exceptions.UnsupportedVersionException;

public class DcRumIndexPoolEntryFactory extends PoolFileEntryFactory<DcRumIndex, Integer> {

  private static final DcRumIndexPoolEntryFactory instance = new DcRumIndexPoolEntryFactory();

  public static DcRumIndexPoolEntryFactory getInstance() {
    return instance;
  }

  public int getDefaultMajorVersion() {
    return 1;
  }

  @Override
  public String defaultFileName() {
    return "dcrumIndex" + super.fileSuffix();
  }

  @Override
  public PoolFileEntryInterface<DcRumIndex, Integer> getFileEntryFor(int majorVersion, int minorVersion)
      throws UnsupportedVersionException {
    // For example, (1, 1) gives a DcRumIndexFileEntry1 for minor 1, and (3, 1) throws
    // UnsupportedVersionException.
    switch (majorVersion) {
      case 1:
        return DcRumIndexFileEntry1.forMinorVersion(minorVersion);
      default:
        throw new UnsupportedVersionException("Can't handle Version. Major:" + majorVersion + " minor: " + minorVersion);
    }
  }
}
