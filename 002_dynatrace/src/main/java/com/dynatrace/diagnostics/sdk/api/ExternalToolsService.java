package com.dynatrace.diagnostics.sdk.api;

import java.util.Collection;
import java.util.Map;

/**
 * An OSGi service through which plug-ins add external tools to the analysis dialogs.
 */
public interface ExternalToolsService {

	/** A dialog extension of an external tool. */
	interface ExternalToolsDialogExtension {

		/** agent property key to the key the tool reads it under; null if none */
		Map<String, String> getAgentPropertyKeyMap();
	}

	Collection<? extends ExternalToolsDialogExtension> getExtensions();
}
