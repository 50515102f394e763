/*
 * Builds a license warning whose text depends on its type; the severity comes from the type, high
 * for expired and medium for status.
 */
package com.dynatrace.diagnostics.sdk.dashboard.dashletwarnings;

import com.dynatrace.diagnostics.sdk.dashboard.AbstractSourceReference;
import com.dynatrace.diagnostics.sdk.dashboard.PortletConfig;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;

/** A warning about the state of the license: {@link WarningType#license_expired} or {@link WarningType#license_status}. */
public class LicenseStatusWarning extends AbstractDashletWarning {

	private static final long serialVersionUID = 1L;

	public LicenseStatusWarning(AbstractSourceReference sourceReference, SessionReference sessionReference, String result,
			PortletConfig<?> portletConfig, boolean comparingDataProvider, WarningType warningType) {
		// The type comes last here but first in the superclass constructor, which throws
		// IllegalArgumentException when it is null.
		super(warningType, sourceReference, sessionReference, result, portletConfig, comparingDataProvider);
	}

	public LicenseStatusWarning(PortletConfig<?> portletConfig, boolean comparingDataProvider, WarningType warningType) {
		// Without a result text, getMessage returns the base text alone.
		this(null, null, null, portletConfig, comparingDataProvider, warningType);
	}

	@Override
	protected String getBaseMessage() {
		// Any type other than license_expired gets the status text.
		return getWarningType() == WarningType.license_expired ? Messages.WARNING_LICENSE_EXPIRED : Messages.WARNING_LICENSE_STATUS;
	}
}
