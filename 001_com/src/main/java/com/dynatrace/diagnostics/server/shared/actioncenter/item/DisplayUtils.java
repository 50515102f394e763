/*
 * Formats values for display: a null-or-empty string test and a host-and-port formatter.
 */
package com.dynatrace.diagnostics.server.shared.actioncenter.item;

import com.dynatrace.diagnostics.sdk.ui.resources.global.GlobalMessageConstants;

public class DisplayUtils {

    public static boolean isEmpty(String txt){
        return txt == null || txt.length() == 0;
    }

    /**
     * For example, "srv" and 8080 give "srv:8080". A null or empty host gives the lowercased port
     * label, then a space, then the port.
     */
    public static String formatAddress(String storeIP, int storePort) {
        if(isEmpty(storeIP)) {
            return GlobalMessageConstants.STRING_PORT.toLowerCase() + " " + storePort;
        }
        else {
            return storeIP + ":" + storePort;
        }
    }
}
