/*
 * Marks a dashlet whose data analysis failed as an analyzer_exception warning; both constructors
 * pass that fixed type on to the superclass, and the text comes from one constant in Messages.
 */
package com.dynatrace.diagnostics.sdk.dashboard.dashletwarnings;

import com.dynatrace.diagnostics.sdk.dashboard.AbstractSourceReference;
import com.dynatrace.diagnostics.sdk.dashboard.PortletConfig;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;

/** The analysis of the dashlet's data failed. */
public class WarningAnalyzerException extends AbstractDashletWarning {

	private static final long serialVersionUID = 1L;

	/**
	 * Full form: gives the warning the data source, session and result it refers to, along with
	 * the dashlet settings.
	 */
	public WarningAnalyzerException(AbstractSourceReference sourceReference, SessionReference sessionReference, String result, PortletConfig<?> portletConfig,
			boolean comparingDataProvider) {
		super(WarningType.analyzer_exception, sourceReference, sessionReference, result, portletConfig, comparingDataProvider);
	}

	public WarningAnalyzerException(PortletConfig<?> portletConfig, boolean comparingDataProvider) {
		// Short form, with no source, session or result to name.
		super(WarningType.analyzer_exception, portletConfig, comparingDataProvider);
	}

	@Override
	protected String getBaseMessage() {
		return Messages.WARNING_ANALYZER_EXCEPTION;
	}
}
