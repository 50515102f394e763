/*
 * Marks a dashlet whose data the user may not see as an insufficient_permission warning and keeps
 * the denial exception so its text can follow the base message. The short constructor delegates to
 * the full one with null source, session and result, so the exception is stored the same way on
 * both paths.
 */
package com.dynatrace.diagnostics.sdk.dashboard.dashletwarnings;

import com.dynatrace.diagnostics.sdk.dashboard.AbstractSourceReference;
import com.dynatrace.diagnostics.sdk.dashboard.PortletConfig;
import com.dynatrace.diagnostics.sdk.security.PermissionDeniedException;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;

/** The user lacks a permission needed for the data of the dashlet; the exception (may be null) names it. */
public class WarningInsufficientPermission extends AbstractDashletWarning {

	private static final long serialVersionUID = 1L;

	/**
	 * Kept as given, possibly null; getBaseMessage checks it before use.
	 */
	private final PermissionDeniedException exception;

	public WarningInsufficientPermission(AbstractSourceReference sourceReference, SessionReference sessionReference, String result,
			PortletConfig<?> portletConfig, boolean comparingDataProvider, PermissionDeniedException exception) {
		super(WarningType.insufficient_permission, sourceReference, sessionReference, result, portletConfig, comparingDataProvider);
		this.exception = exception;
	}

	public WarningInsufficientPermission(PortletConfig<?> portletConfig, boolean comparingDataProvider, PermissionDeniedException exception) {
		this(null, null, null, portletConfig, comparingDataProvider, exception);
	}

	public PermissionDeniedException getException() {
		return exception;
	}

	@Override
	protected String getBaseMessage() {
		// Both checks are needed, because concatenating a null message would append the word
		// "null". For example, an exception message "X" gives the constant, one space, then "X".
		if (exception != null && exception.getMessage() != null) {
			return Messages.WARNING_INSUFFICIENT_PERMISSION + ' ' + exception.getMessage();
		}
		return Messages.WARNING_INSUFFICIENT_PERMISSION;
	}
}
