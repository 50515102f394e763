/*
 * Marks a dashlet whose session is not known as a session_not_found warning; both constructors
 * pass that fixed type on to the superclass, and the text is one Messages constant.
 */
package com.dynatrace.diagnostics.sdk.dashboard.dashletwarnings;

import com.dynatrace.diagnostics.sdk.dashboard.AbstractSourceReference;
import com.dynatrace.diagnostics.sdk.dashboard.PortletConfig;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;

/** The session the dashlet reads from is not known. */
public class WarningUnknownSession extends AbstractDashletWarning {

	private static final long serialVersionUID = 1L;

	/**
	 * Full form: names the data source, session and result along with the dashlet settings.
	 */
	public WarningUnknownSession(AbstractSourceReference sourceReference, SessionReference sessionReference, String result, PortletConfig<?> portletConfig,
			boolean comparingDataProvider) {
		super(WarningType.session_not_found, sourceReference, sessionReference, result, portletConfig, comparingDataProvider);
	}

	public WarningUnknownSession(PortletConfig<?> portletConfig, boolean comparingDataProvider) {
		// Short form, with no source, session or result.
		super(WarningType.session_not_found, portletConfig, comparingDataProvider);
	}

	@Override
	protected String getBaseMessage() {
		return Messages.WARNING_UNKNOWN_SESSION;
	}
}
