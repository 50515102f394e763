/*
 * Maps the mainframe.type property codes 1, 2, 3, 5 and 6 to tier types; code 2 gives a DB2
 * database tier.
 */
package com.dynatrace.diagnostics.core.analytics.puremodel.tierdetection.detectors;

import com.dynatrace.diagnostics.core.analytics.puremodel.TierType;

import java.util.Properties;

import javax.annotation.Nullable;

public class MainFramePropertyToTierTypeMapper implements PropertiesToTierTypeMapper {

	@Nullable
	@Override
	public TierType map(Properties properties) {
		String type = properties.getProperty("mainframe.type");
		
		if (type == null) {
			return null;
		}
		
		switch (type) {
		case "1":
			return TierType.MAINFRAME_CICS;
		case "2":
			return TierType.DATABASE_DB2;
		case "3":
			return TierType.MAINFRAME_IMS;
		case "5":
			return TierType.MAINFRAME_IMS_APP;
		case "6":
			return TierType.MAINFRAME_IMS_CONNECT;
		}
		
		// An absent property, code 4 or any other value gives null.
		return null;
	}

}
