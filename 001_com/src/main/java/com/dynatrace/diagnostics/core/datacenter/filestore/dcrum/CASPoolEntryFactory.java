/*
 * Singleton factory that names the CAS pool file and hands out the entry codec for a stored file
 * version. Only major version 1 is known, and its minor version is passed on to CASPoolFileEntry1.
 */
package com.dynatrace.diagnostics.core.datacenter.filestore.dcrum;

import com.dynatrace.diagnostics.core.datacenter.filestore.basic.FixedIntOffsetPoolFileEntry;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PoolFileEntryFactory;
import com.dynatrace.diagnostics.core.dcrum.CasUemDimensionDataInterface;
import com.dynatrace.diagnostics.util.modern.exceptions.UnsupportedVersionException;

public class CASPoolEntryFactory extends PoolFileEntryFactory<CasUemDimensionDataInterface, Integer> {

  private static final CASPoolEntryFactory instance = new CASPoolEntryFactory();
  
  public static CASPoolEntryFactory getInstance(){    
    return instance;
  }

  public int getDefaultMajorVersion() {
    return 1;
  }

  @Override
  public  String defaultFileName() {
    return "CAS"+super.fileSuffix();
  }

  @Override
  public FixedIntOffsetPoolFileEntry<CasUemDimensionDataInterface> getFileEntryFor(int majorVersion, int minorVersion) throws UnsupportedVersionException {
    // For example, (1, 0) yields a CASPoolFileEntry1 for minor 0, while (2, 0) throws
    // UnsupportedVersionException with both numbers in the message.
    switch(majorVersion){
      case 1:
        return CASPoolFileEntry1.forMinorVersion(minorVersion);
      default:
        throw new UnsupportedVersionException("Can't handle CASData File Version. Major:"+majorVersion+" minor: "+minorVersion);
    }
  }

}
