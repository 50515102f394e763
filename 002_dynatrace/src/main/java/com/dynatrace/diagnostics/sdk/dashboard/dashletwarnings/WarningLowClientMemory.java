/*
 * Marks a dashlet whose data loading exhausted client memory as a low_client_memory warning; both
 * constructors pass that fixed type on to the superclass, and the text is one Messages constant.
 */
package com.dynatrace.diagnostics.sdk.dashboard.dashletwarnings;

import com.dynatrace.diagnostics.sdk.dashboard.AbstractSourceReference;
import com.dynatrace.diagnostics.sdk.dashboard.PortletConfig;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;

/** The client ran out of memory while loading the data of the dashlet. */
public class WarningLowClientMemory extends AbstractDashletWarning {

	private static final long serialVersionUID = 1L;

	/**
	 * Full form: records the data source, session and result alongside the dashlet settings.
	 */
	public WarningLowClientMemory(AbstractSourceReference sourceReference, SessionReference sessionReference, String result, PortletConfig<?> portletConfig,
			boolean comparingDataProvider) {
		super(WarningType.low_client_memory, sourceReference, sessionReference, result, portletConfig, comparingDataProvider);
	}

	public WarningLowClientMemory(PortletConfig<?> portletConfig, boolean comparingDataProvider) {
		// Short form, without source, session or result.
		super(WarningType.low_client_memory, portletConfig, comparingDataProvider);
	}

	@Override
	protected String getBaseMessage() {
		return Messages.WARNING_LOW_CLIENT_MEMORY;
	}
}
