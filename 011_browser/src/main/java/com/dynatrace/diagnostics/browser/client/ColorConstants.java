/*
 * Defines the fixed colors used for the network-time and page-time distributions, keyed by the
 * MessageConstants label of each slice. A static block fills both maps once, when the class loads.
 */
package com.dynatrace.diagnostics.browser.client;

import com.dynatrace.diagnostics.util.ui.RgbColor;

import java.util.HashMap;
import java.util.Map;

public class ColorConstants {

	/**
	 * Public, non-final and mutable; lookups use the label strings from MessageConstants, so a
	 * changed label needs a matching entry here.
	 */
	public static Map<String, RgbColor> NETWORK_TIME_DISTRIBUTION_COLORS;
	public static Map<String, RgbColor> PAGE_TIME_DISTRIBUTION_COLORS;
	static {
		// Five shades that run from strong red (R1) to light gray (R5), each step less saturated
		// than the one before.
		RgbColor R1 = new RgbColor(241, 99, 99);
		RgbColor R2 = new RgbColor(227,134, 134);
		RgbColor R3 = new RgbColor(218, 165, 165);
		RgbColor R4 = new RgbColor(213,191, 191);
		RgbColor R5 = new RgbColor(230, 230, 230);
		
		// Server time gets the strongest red and waiting gets the gray, with DNS, transfer and
		// connect in between in that order.
		RgbColor NETWORK_WAIT = R5;
		RgbColor NETWORK_DNS = R2; 
		RgbColor NETWORK_CONNECT = R4; 
		RgbColor NETWORK_SERVER = R1; 
		RgbColor NETWORK_TRANSFER = R3;
		
		NETWORK_TIME_DISTRIBUTION_COLORS = new HashMap<String, RgbColor>();
		NETWORK_TIME_DISTRIBUTION_COLORS.put(MessageConstants.STATISTICS_NETWORK_WAIT, NETWORK_WAIT);
		NETWORK_TIME_DISTRIBUTION_COLORS.put(MessageConstants.STATISTICS_NETWORK_DNS, NETWORK_DNS);
		NETWORK_TIME_DISTRIBUTION_COLORS.put(MessageConstants.STATISTICS_NETWORK_CONNECT, NETWORK_CONNECT);
		NETWORK_TIME_DISTRIBUTION_COLORS.put(MessageConstants.STATISTICS_NETWORK_SERVER, NETWORK_SERVER);
		NETWORK_TIME_DISTRIBUTION_COLORS.put(MessageConstants.STATISTICS_NETWORK_TRANSFER, NETWORK_TRANSFER);

		PAGE_TIME_DISTRIBUTION_COLORS = new HashMap<String, RgbColor>();
		// Idle gets the lightest and parsing the darkest of the three page-time reds.
		PAGE_TIME_DISTRIBUTION_COLORS.put(MessageConstants.STATISTICS_LABEL_IDLE, new RgbColor(238, 204, 204));
		PAGE_TIME_DISTRIBUTION_COLORS.put(MessageConstants.STATISTICS_LABEL_EXECUTION, new RgbColor(238, 136, 136));
		PAGE_TIME_DISTRIBUTION_COLORS.put(MessageConstants.STATISTICS_LABEL_PARSING, new RgbColor(238, 68, 68));
	}
}
