/*
 * CAS dimension data extended with the int position that CASPoolFileEntry1 stores ahead of the
 * string fields. applyCasData copies an existing CAS data object's fields into such a record so
 * that it can be serialized.
 */
package com.dynatrace.diagnostics.core.datacenter.filestore.dcrum;

import com.dynatrace.diagnostics.core.dcrum.CasUemDimensionData;
import com.dynatrace.diagnostics.core.dcrum.CasUemDimensionDataInterface;

public class CasDataStorageRecord extends CasUemDimensionData{
  /**
   * -1 marks a record whose path index was never set.
   */
  private int pathIndexLocation = -1;

  public void setPathIndexLocation(int pathIndexLocation) {
    this.pathIndexLocation = pathIndexLocation;
  }

  public int getPathIndexLocation() {
    return pathIndexLocation;
  }
  
  
  /**
   * Copies the fourteen string fields and the path identifier but leaves pathIndexLocation
   * unchanged, so callers must set it separately.
   */
  public void applyCasData(CasUemDimensionDataInterface cuddi){
    setApplication(cuddi.getApplication());
    setBrowserName(cuddi.getBrowerName());
    setBrowserVersion(cuddi.getBrowerVersion());
    setClientIp(cuddi.getClientIp());
    setClientName(cuddi.getClientName());
    setClientType(cuddi.getClientType());
    setDestinationUrl(cuddi.getDestinationUrl());
    setDeviceName(cuddi.getDeviceName());
    setDeviceManufacturer(cuddi.getDeviceManufacturer());
    setOsType(cuddi.getOsType());
    setOsVersion(cuddi.getOsVersion());
    setPageTitle(cuddi.getPageTitle());
    setSourceUrl(cuddi.getSourceUrl());
    setUserActionName(cuddi.getUserActionName());
    setPathIdentifier(cuddi.getPathIdentifier());
  }

}
