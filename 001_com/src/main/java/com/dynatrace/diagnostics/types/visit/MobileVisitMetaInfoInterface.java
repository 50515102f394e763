/*
 * Adds to the general visit meta info the read-only facts of a mobile visit: device, app and its
 * build, connection, GPS position, CPU and whether the device is rooted.
 */
package com.dynatrace.diagnostics.types.visit;

import com.dynatrace.diagnostics.core.datacenter.events.GpsLocation;

/**
 * What is known about the mobile device and app of a visit.
 */
public interface MobileVisitMetaInfoInterface extends VisitMetaInfoInterface {

	String getVisitorId();

	String getDeviceName();

	String getManufacturer();

	String getApplicationName();

	String getApplicationId();

	String getApplicationBuildVersion();

	String getMobileAdkVersion();

	String getResolution();

	String getConnectionType();

	GpsLocation getGpsLocation();

	String getModelId();

	String getCpuInfo();

	boolean isSynthetic();

	/**
	 * Unlike the other members declared here, the synthetic flag can also be changed after the
	 * meta info exists.
	 */
	void setSynthetic(boolean synthetic);

	boolean isRooted();
}
