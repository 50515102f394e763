package com.dynatrace.diagnostics.server.dataexport.datatypes;

import com.dynatrace.diagnostics.types.visit.MobileVisitMetaInfoInterface;
import com.dynatrace.diagnostics.types.visit.VisitInterface;

/**
 * Bean-like structure. DO NOT MODIFY.
 */
public class MobileVisitClientDetails extends ExportClientDetails {
	private String manufacturer;
	private String deviceName;
	private String modelId;
	private String resolution;
	private String cpuInfo;
	private int rooted;
	private String adkVersion;
	private GpsCoordinates gpsCoordinates;
	private String applicationBuildVersion;

	@Override
	public void fill(VisitInterface vi) {
		// A null visit leaves every field unset. A visit without mobile meta info leaves only
		// the mobile fields unset; the ExportClientDetails fields are still filled.
		if (vi == null) {
			return;
		}
		MobileVisitMetaInfoInterface mvmii = vi.getMobileVisitMetaInfo();
		if (mvmii == null) {
			super.fill(vi);
			return;
		}
		this.manufacturer = mvmii.getManufacturer();
		this.deviceName = mvmii.getDeviceName();
		this.modelId = mvmii.getModelId();
		this.adkVersion = mvmii.getMobileAdkVersion();
		this.resolution = mvmii.getResolution();
		this.cpuInfo = mvmii.getCpuInfo();
		// Stored as 1 for rooted and 0 otherwise.
		this.setRooted(mvmii.isRooted());
		this.applicationBuildVersion = mvmii.getApplicationBuildVersion();
		// North maps to lat and east to lon. Without a location the coordinates keep their
		// previous value, which is null on a fresh instance.
		if (mvmii.getGpsLocation() != null) {
			this.gpsCoordinates = new GpsCoordinates(mvmii.getGpsLocation().getNorth(), mvmii.getGpsLocation().getEast());
		}
		// Runs after the mobile fields when meta info exists.
		super.fill(vi);
	}

	/** Return a manufacturer. */
	public final String getManufacturer() {
		return manufacturer;
	}

	/** Set a manufacturer. */
	public final void setManufacturer(String manufacturer) {
		this.manufacturer = manufacturer;
	}

	/** Return a device name. */
	public final String getDeviceName() {
		return deviceName;
	}

	/** Set a device name. */
	public final void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	/** Return a model ID. */
	public final String getModelId() {
		return modelId;
	}

	/** Set a model ID. */
	public final void setModelId(String modelId) {
		this.modelId = modelId;
	}

	/** Return a resolution. */
	public final String getResolution() {
		return resolution;
	}

	/** Set a resolution. */
	public final void setResolution(String resolution) {
		this.resolution = resolution;
	}

	/** Return a CPU info. */
	public final String getCpuInfo() {
		return cpuInfo;
	}

	/** Set a CPU info. */
	public final void setCpuInfo(String cpuInfo) {
		this.cpuInfo = cpuInfo;
	}

	/** Return a rooted flag. */
	public final int getIsRooted() {
		return rooted;
	}

	/** Set a rooted flag. */
	public final void setRooted(boolean rooted) {
		this.rooted = rooted ? 1 : 0;
	}

	/** Return an ADK version. */
	public final String getAdkVersion() {
		return adkVersion;
	}

	/** Set an ADK version. */
	public final void setAdkVersion(String adkVersion) {
		this.adkVersion = adkVersion;
	}

	/** Return a GPS coordinates. */
	public final GpsCoordinates getGpsCoordinates() {
		return gpsCoordinates;
	}

	/** Set a GPS coordinates. */
	public final void setGpsCoordinates(GpsCoordinates gpsCoordinates) {
		this.gpsCoordinates = gpsCoordinates;
	}

	/** Return an application build version. */
	public final String getApplicationBuildVersion() {
		return applicationBuildVersion;
	}

	/** Set an application build version. */
	public final void setApplicationBuildVersion(String applicationBuildVersion) {
		this.applicationBuildVersion = applicationBuildVersion;
	}
}
