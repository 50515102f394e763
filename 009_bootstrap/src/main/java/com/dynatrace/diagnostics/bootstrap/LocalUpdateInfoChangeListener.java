package com.dynatrace.diagnostics.bootstrap;

import org.osgi.framework.Version;

/**
 * Told when a locally installed update is activated or deactivated.
 */
public interface LocalUpdateInfoChangeListener {

	void notifyUpdateEnabled(Version version);

	void notifyUpdateDisabled(Version version);
}
