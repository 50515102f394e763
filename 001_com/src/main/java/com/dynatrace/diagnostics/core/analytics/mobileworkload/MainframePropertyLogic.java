/*
 * Reads the mainframe properties a z/OS agent reports and turns them into the two values the
 * analyzer groups by: an LPAR name built from three properties, and a product ID looked up from
 * two. When something is missing, both methods log a warning and return null, and the analyzer
 * then skips the node.
 */
package com.dynatrace.diagnostics.core.analytics.mobileworkload;

import java.util.Properties;
import java.util.logging.Logger;

/**
 * Setting for the LPAR aggregation in this analyzer is a bit complex. The LPAR
 * agent must provide the custom mainframe properties, this is the reason for
 * special logic.
 *
 */

class MainframePropertyLogic {
    /**
     * Messages go to the logger named after MobileWorkloadAnalyzer, so they appear alongside that
     * analyzer's output.
     */
    private static final Logger logger = Logger.getLogger(MobileWorkloadAnalyzer.class.getName());

	static String buildLparName(Properties sysProps) {
		String mainframeCpuModel = sysProps.getProperty("mainframe.cpumodel");
        String mainframeCpuSerialNumber = sysProps.getProperty("mainframe.cpuserialnumber");
        String mainframeLparName = sysProps.getProperty("mainframe.lparname");

		if (mainframeCpuModel == null || mainframeCpuSerialNumber == null || mainframeLparName == null) {
            logger.warning(String.format("Not all of the LPAR agent properties were found; cpuModel=%s, cpuSerialNumber=%s, lparName=%s", mainframeCpuModel, mainframeCpuSerialNumber, mainframeLparName));
			return null;
		}

		// Example: cpumodel "M", cpuserialnumber "S" and lparname "L" give "M-S:L".
		return mainframeCpuModel + "-" + mainframeCpuSerialNumber + ":" + mainframeLparName;
	}

    static String lookupProductId(final Properties mobilePros) {
		String mainframeType = mobilePros.getProperty("mainframe.type");
		String mainframeRelease = mobilePros.getProperty("mainframe.release");

		if (mainframeType == null || mainframeRelease == null) {
            logger.warning(String.format("Not all of the PRODUCT ID agent properties were found; mainframeType=%s, mainframeRelease=%s", mainframeType, mainframeRelease));
			return null;
		}

		// Both properties are known to be non-null here, which IbmProductIdTable.lookupProductId
		// requires of the type argument.
		String productId = IbmProductIdTable.lookupProductId(mainframeType,mainframeRelease);

		if (productId == null) {
            logger.warning(String.format("Lookup for PRODUCT ID returned null; mainframeType=%s, mainframeRelease=%s" , mainframeType, mainframeRelease));
			return null;
		}

		return productId;
	}
}
