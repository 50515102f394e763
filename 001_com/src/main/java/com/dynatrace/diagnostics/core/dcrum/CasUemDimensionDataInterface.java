/*
 * Read-only view of a CAS UEM dimension record that returns its text attributes as strings and
 * also carries a path identifier.
 */
package com.dynatrace.diagnostics.core.dcrum;

import com.dynatrace.diagnostics.core.datacenter.filestore.pathidentifier.RecordWithPathIdentifier;

public interface CasUemDimensionDataInterface extends RecordWithPathIdentifier, DCRumDimensionData {

	public String getApplication();

	public String getUserActionName();

	public String getOsVersion();

	public String getOsType();

	public String getClientIp();

	public String getClientName();

	public String getClientType();

	public String getPageTitle();

	public String getBrowerName();

	public String getBrowerVersion();

	public String getSourceUrl();

	public String getDestinationUrl();

	public String getDeviceName();

	public String getDeviceManufacturer();

	/**
	 * Fetches a value by field key, so callers can loop over CasUemField.getPersistableFields
	 * instead of calling each getter.
	 */
	public String getValueOf(CasUemField persistableField);

}
