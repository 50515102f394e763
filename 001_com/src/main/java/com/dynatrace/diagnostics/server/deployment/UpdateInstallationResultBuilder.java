/*
 * Collects the fields of an installation result and turns them into a
 * GenericUpdateInstallationResult in build. A builder starts from one of the static factories. The
 * success factory sets state FINE with no message template, while the failure factories set
 * UNKNOWN_ERROR and carry a message template plus its parameters. The chainable setters can then
 * override the restart flags, state, sub-results or installed plugin before build is called.
 */
package com.dynatrace.diagnostics.server.deployment;

import com.dynatrace.diagnostics.bootstrap.UpdateResult;
import com.dynatrace.diagnostics.bootstrap.UpdateResult.UpdateResultState;
import com.dynatrace.diagnostics.core.plugins.infrastructure.PluginDesc;
import com.dynatrace.diagnostics.sdk.ui.utils.BilingualMessage;
import com.dynatrace.diagnostics.server.shared.request.GenericUpdateInstallationResult;

import java.util.Collections;
import java.util.Objects;

/**
 * Builder to create immutable {@link UpdateInstallationResult} objects.<br>
 * <br>
 * To make it easy to work with it some default values are already set:
 * <ul>
 * <li>{@link #collectorRestartRequired(boolean) collectorRestartRequired} is <code>false</code></li>
 * <li>{@link #restartRequired(boolean) restartRequired} is <code>false</code></li>
 * <li>{@link #subResults(Iterable) subResults} is an empty Iterable</li>
 * <li>{@link #installedPlugin(PluginDesc) installedPlugin} is <code>null</code></li>
 * </ul>
 * To create a new builder use one of the static methods
 * {@link #newSuccessfulInstallationResultBuilder(String) newSuccessfulInstallationResultBuilder} or
 * {@link #newFailedInstallationResultBuilder(String, String, Object...) newFailedInstallationResultBuilder}.
 */
public class UpdateInstallationResultBuilder {
	private final String summary;
	private boolean collectorRestartRequired;
	private boolean restartRequired;
	private UpdateResultState resultState;
	private final String messageTemplate;
	private final Object[] messageParams;
	/**
	 * Defaults to an empty list so build never receives null sub-results; the setter keeps this by
	 * rejecting null.
	 */
	private Iterable<UpdateResult> subResults = Collections.emptyList();
	private PluginDesc installedPlugin;

	public static UpdateInstallationResultBuilder newSuccessfulInstallationResultBuilder(final String summary) {
		// The message template is null, and through the varargs messageParams becomes an empty
		// array.
		return new UpdateInstallationResultBuilder(summary, UpdateResultState.FINE, null);
	}

	public static UpdateInstallationResultBuilder newFailedInstallationResultBuilder(final String summary,
			final BilingualMessage failureReason) {
		// Copies template and parameters out of the bilingual message; a null failureReason throws
		// NullPointerException here.
		return new UpdateInstallationResultBuilder(summary, UpdateResultState.UNKNOWN_ERROR,
				failureReason.getMessageTemplate(), failureReason.getErrorMessageParams());
	}

	public static UpdateInstallationResultBuilder newFailedInstallationResultBuilder(final String summary,
			final String messageTemplate, final Object... messageParams) {
		return new UpdateInstallationResultBuilder(summary, UpdateResultState.UNKNOWN_ERROR, messageTemplate,
				messageParams);
	}

	/**
	 * Private, so the factories are the only entry points; the messageParams array is stored as
	 * passed, not copied.
	 */
	private UpdateInstallationResultBuilder(final String summary, final UpdateResultState resultState, String messageTemplate,
			final Object... messageParams) {
		this.summary = summary;
		this.resultState = resultState;
		this.messageTemplate = messageTemplate;
		this.messageParams = messageParams;
	}

	public UpdateInstallationResultBuilder collectorRestartRequired(final boolean collectorRestartRequired) {
		this.collectorRestartRequired = collectorRestartRequired;
		return this;
	}

	public UpdateInstallationResultBuilder installedPlugin(final PluginDesc installedPlugin) {
		this.installedPlugin = installedPlugin;
		return this;
	}

	/**
	 * Overrides the state chosen by the factory; the message template and parameters stay as the
	 * factory set them.
	 */
	public UpdateInstallationResultBuilder resultState(final UpdateResultState resultState) {
		this.resultState = resultState;
		return this;
	}

	public UpdateInstallationResultBuilder restartRequired(final boolean restartRequired) {
		this.restartRequired = restartRequired;
		return this;
	}

	public UpdateInstallationResultBuilder subResults(final Iterable<UpdateResult> subResults) {
		this.subResults = Objects.requireNonNull(subResults, "The sub results must not be null");
		return this;
	}

	/**
	 * Each call creates a new result from the current fields, so one builder can produce several
	 * results.
	 */
	public UpdateInstallationResult build() {
		return new GenericUpdateInstallationResult(summary, resultState, subResults, messageTemplate,
				installedPlugin, restartRequired, collectorRestartRequired, messageParams);
	}
}
