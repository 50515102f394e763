package com.dynatrace.diagnostics.sdk.dashboard.requests;

import java.util.UUID;

/**
 * Asks the client to analyze the session again; without asking the user first when the dialog
 * is to be skipped.
 */
public class ReAnalyzeSessionRequest extends InteractiveSessionBasedRequest {

	private final boolean skipDialog;

	public ReAnalyzeSessionRequest(UUID portletId, boolean skipDialog) {
		super(portletId, InteractiveRequestResponseIdentifier.ReAnalyzeSession);
		this.skipDialog = skipDialog;
	}

	public boolean isSkipDialog() {
		return skipDialog;
	}
}
