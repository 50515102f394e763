package com.dynatrace.diagnostics.types.visit;

import com.dynatrace.diagnostics.types.purepath.ClientLocationInterface;
import com.dynatrace.diagnostics.sdk.uem.Bandwidth;

/**
 * What is known about the client of a visit: kind of visit, operating system, application version,
 * carrier.
 */
public interface VisitMetaInfoInterface {

	/** The kind of a visit. Stored by its ordinal. */
	enum VisitType {
		BROWSER, NATIVE_MOBILE, REAL_USER, ROBOT, SYNTHETIC;

		public static VisitType fromOrdinal(int ordinal) {
			return values()[ordinal];
		}
	}

	VisitType getType();

	String getOsFamily();

	String getOsName();

	String getApplicationVersion();

	void setApplicationVersion(String applicationVersion);

	String getClientTypeName();

	ClientLocationInterface.Channel getChannel();

	String getCarrierName();

	void setCarrierName(String carrierName);

	Bandwidth getBandwidth();

	String getDetail(OperatingSystemDetailLevelInterface level);
}
