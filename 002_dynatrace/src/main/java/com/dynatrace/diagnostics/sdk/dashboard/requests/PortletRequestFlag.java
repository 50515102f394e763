package com.dynatrace.diagnostics.sdk.dashboard.requests;

import com.dynatrace.diagnostics.sdk.io.IntBitmaskProviding;

/**
 * The flags a portlet request carries in its header, each as one bit of an int. No flag is
 * defined yet, so every header carries an empty mask.
 */
public enum PortletRequestFlag implements IntBitmaskProviding {
	;

	@Override
	public int getBitNo() {
		return ordinal();
	}
}
