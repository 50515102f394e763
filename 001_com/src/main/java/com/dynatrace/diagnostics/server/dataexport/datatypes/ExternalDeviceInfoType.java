package com.dynatrace.diagnostics.server.dataexport.datatypes;

/**
 * Says which device attribute an external device info name stands for.
 */
public enum ExternalDeviceInfoType {
	MANUFACTURER,
	MODEL;
}
