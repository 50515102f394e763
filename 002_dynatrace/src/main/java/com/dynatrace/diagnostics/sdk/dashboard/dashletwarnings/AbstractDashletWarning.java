package com.dynatrace.diagnostics.sdk.dashboard.dashletwarnings;

import java.io.Serializable;
import java.text.MessageFormat;

import com.dynatrace.diagnostics.sdk.dashboard.AbstractSourceReference;
import com.dynatrace.diagnostics.sdk.dashboard.PortletConfig;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;

/**
 * A warning a dashlet shows above its content (e.g. in a
 * {@code com.dynatrace.diagnostics.sdk.ui.components.highlight.WarningComponent}): its type, its
 * severity, the message and, when known, the source, the session and the raw result text the
 * warning came from.
 */
public abstract class AbstractDashletWarning implements Serializable {

	private static final long serialVersionUID = 1L;

	/** How serious a warning is; {@link #low} is shown as information. */
	public enum Severity {
		low, medium, high
	}

	/** What the warning is about. */
	public enum WarningType {
		low_client_memory(Severity.high),
		low_server_memory(Severity.high),
		insufficient_license(Severity.medium),
		insufficient_permission(Severity.medium),
		license_expired(Severity.high),
		license_status(Severity.medium),
		session_not_found(Severity.medium),
		analyzer_exception(Severity.high),
		path_read_errors(Severity.low);

		private final Severity defaultSeverity;

		private WarningType(Severity defaultSeverity) {
			this.defaultSeverity = defaultSeverity;
		}

		public Severity getDefaultSeverity() {
			return defaultSeverity;
		}
	}

	private final WarningType warningType;
	private final transient AbstractSourceReference sourceReference;
	private final transient SessionReference sessionReference;
	private final String result;
	private final transient PortletConfig<?> portletConfig;
	private final boolean comparingDataProvider;

	protected AbstractDashletWarning(WarningType warningType, AbstractSourceReference sourceReference, SessionReference sessionReference,
			String result, PortletConfig<?> portletConfig, boolean comparingDataProvider) {
		if (warningType == null) {
			throw new IllegalArgumentException("warningType"); //$NON-NLS-1$
		}
		this.warningType = warningType;
		this.sourceReference = sourceReference;
		this.sessionReference = sessionReference;
		this.result = result;
		this.portletConfig = portletConfig;
		this.comparingDataProvider = comparingDataProvider;
	}

	protected AbstractDashletWarning(WarningType warningType, PortletConfig<?> portletConfig, boolean comparingDataProvider) {
		this(warningType, null, null, null, portletConfig, comparingDataProvider);
	}

	public WarningType getWarningType() {
		return warningType;
	}

	public Severity getSeverity() {
		return warningType.getDefaultSeverity();
	}

	/** The text of the warning, without details. */
	protected abstract String getBaseMessage();

	/** The text shown to the user: the warning and, if there is one, the result text. */
	public String getMessage() {
		String base = getBaseMessage();
		if (result == null || result.isEmpty()) {
			return base;
		}
		return base + ' ' + MessageFormat.format(Messages.WARNING_DETAILS, result);
	}

	public AbstractSourceReference getSourceReference() {
		return sourceReference;
	}

	public SessionReference getSessionReference() {
		return sessionReference;
	}

	public String getResult() {
		return result;
	}

	public PortletConfig<?> getPortletConfig() {
		return portletConfig;
	}

	/** Whether the warning belongs to the data of a comparison. */
	public boolean isComparingDataProvider() {
		return comparingDataProvider;
	}

	@Override
	public String toString() {
		return warningType + ": " + getMessage(); //$NON-NLS-1$
	}
}
