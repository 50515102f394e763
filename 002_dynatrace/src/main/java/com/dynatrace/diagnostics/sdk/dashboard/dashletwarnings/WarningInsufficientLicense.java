/*
 * Marks a dashlet whose data the license does not cover as an insufficient_license warning; both
 * constructors pass that fixed type on to the superclass, and the text is a single Messages
 * constant.
 */
package com.dynatrace.diagnostics.sdk.dashboard.dashletwarnings;

import com.dynatrace.diagnostics.sdk.dashboard.AbstractSourceReference;
import com.dynatrace.diagnostics.sdk.dashboard.PortletConfig;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;

/** The license does not cover the data of the dashlet. */
public class WarningInsufficientLicense extends AbstractDashletWarning {

	private static final long serialVersionUID = 1L;

	/**
	 * Full form: ties the warning to the data source, session and result as well as the dashlet
	 * settings.
	 */
	public WarningInsufficientLicense(AbstractSourceReference sourceReference, SessionReference sessionReference, String result, PortletConfig<?> portletConfig,
			boolean comparingDataProvider) {
		super(WarningType.insufficient_license, sourceReference, sessionReference, result, portletConfig, comparingDataProvider);
	}

	public WarningInsufficientLicense(PortletConfig<?> portletConfig, boolean comparingDataProvider) {
		// Short form, for when no source, session or result is at hand.
		super(WarningType.insufficient_license, portletConfig, comparingDataProvider);
	}

	@Override
	protected String getBaseMessage() {
		return Messages.WARNING_INSUFFICIENT_LICENSE;
	}
}
