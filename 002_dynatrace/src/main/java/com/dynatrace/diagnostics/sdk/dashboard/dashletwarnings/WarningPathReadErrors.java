/*
 * Reports how many paths failed to read as a path_read_errors warning and formats that count into
 * a Messages pattern. There is only a short constructor, so no source, session or result is ever
 * given.
 */
package com.dynatrace.diagnostics.sdk.dashboard.dashletwarnings;

import java.text.MessageFormat;

import com.dynatrace.diagnostics.sdk.dashboard.PortletConfig;

/** Some PurePaths could not be read; the rest of the data is shown. Shown as information. */
public class WarningPathReadErrors extends AbstractDashletWarning {

	private static final long serialVersionUID = 1L;

	private final int numberOfReadErrors;

	public WarningPathReadErrors(PortletConfig<?> portletConfig, boolean comparingDataProvider, int numberOfReadErrors) {
		super(WarningType.path_read_errors, portletConfig, comparingDataProvider);
		this.numberOfReadErrors = numberOfReadErrors;
	}

	public int getNumberOfReadErrors() {
		return numberOfReadErrors;
	}

	@Override
	protected String getBaseMessage() {
		// MessageFormat fills in the count as argument 0 of the pattern; for example, three failed
		// reads pass 3.
		return MessageFormat.format(Messages.WARNING_PATH_READ_ERRORS, Integer.valueOf(numberOfReadErrors));
	}
}
