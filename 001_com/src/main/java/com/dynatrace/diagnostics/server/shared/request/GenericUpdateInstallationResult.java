/*
 * Result of installing an update, built on GenericUpdateResult and exposed through
 * UpdateInstallationResult. It keeps the full result state itself, while the superclass receives
 * only a success flag. It also adds the installed plugin and whether a collector restart is
 * needed, and every field is final.
 */
package com.dynatrace.diagnostics.server.shared.request;

import com.dynatrace.diagnostics.bootstrap.UpdateResult;
import com.dynatrace.diagnostics.core.fixpack.GenericUpdateResult;
import com.dynatrace.diagnostics.core.plugins.infrastructure.PluginDesc;
import com.dynatrace.diagnostics.server.deployment.UpdateInstallationResult;

public class GenericUpdateInstallationResult extends GenericUpdateResult implements UpdateInstallationResult {

	private final PluginDesc installedPlugin;
	
	private final boolean collectorRestartNecessary;

	private final UpdateResult.UpdateResultState state;
	
	public GenericUpdateInstallationResult(
			final String title, 
			final UpdateResult.UpdateResultState state,
			final Iterable<UpdateResult> results,
			final String fixpackId,
			final PluginDesc installedPlugin,
			final boolean serverRestartRequired,
			final boolean collectorRestartNecessary,
			final Object... parameters) {
		
		// The superclass receives true only for state FINE, so any other state, null included,
		// counts as not successful.
		super(title, state == UpdateResult.UpdateResultState.FINE, results, serverRestartRequired, fixpackId, parameters);
		this.state = state;
		
		this.installedPlugin = installedPlugin;
		this.collectorRestartNecessary = collectorRestartNecessary;
	}

	@Override
	public UpdateResult.UpdateResultState getResultState() {
		return state;
	}

	/* (non-Javadoc)
	 * @see com.dynatrace.diagnostics.server.deployment.UpdateInstallationResult#getInstalledPlugin()
	 */
	@Override
	public PluginDesc getInstalledPlugin() {
		return installedPlugin;
	}

	/* (non-Javadoc)
	 * @see com.dynatrace.diagnostics.server.deployment.UpdateInstallationResult#isServerRestartNecessary()
	 */
	@Override
	public boolean isServerRestartNecessary() {
		// The server restart answer comes from the superclass flag set from serverRestartRequired,
		// while the collector restart flag is stored here.
		return this.isRestartRequired();
	}

	/* (non-Javadoc)
	 * @see com.dynatrace.diagnostics.server.deployment.UpdateInstallationResult#isCollectorRestartNecessary()
	 */
	@Override
	public boolean isCollectorRestartNecessary() {
		return collectorRestartNecessary;
	}
	
}
