/*
 * Marks a dashlet whose analysis exhausted server memory as a low_server_memory warning; both
 * constructors pass that fixed type on to the superclass, and the text is one Messages constant.
 */
package com.dynatrace.diagnostics.sdk.dashboard.dashletwarnings;

import com.dynatrace.diagnostics.sdk.dashboard.AbstractSourceReference;
import com.dynatrace.diagnostics.sdk.dashboard.PortletConfig;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;

/** The server ran out of memory while analyzing the data of the dashlet. */
public class WarningLowServerMemory extends AbstractDashletWarning {

	private static final long serialVersionUID = 1L;

	/**
	 * Full form: records the data source, session and result alongside the dashlet settings.
	 */
	public WarningLowServerMemory(AbstractSourceReference sourceReference, SessionReference sessionReference, String result, PortletConfig<?> portletConfig,
			boolean comparingDataProvider) {
		super(WarningType.low_server_memory, sourceReference, sessionReference, result, portletConfig, comparingDataProvider);
	}

	public WarningLowServerMemory(PortletConfig<?> portletConfig, boolean comparingDataProvider) {
		// Short form, without source, session or result.
		super(WarningType.low_server_memory, portletConfig, comparingDataProvider);
	}

	@Override
	protected String getBaseMessage() {
		return Messages.WARNING_LOW_SERVER_MEMORY;
	}
}
