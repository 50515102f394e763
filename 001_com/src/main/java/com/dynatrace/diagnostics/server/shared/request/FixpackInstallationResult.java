/*
 * Installation result for a fixpack, extending the plugin result with the fixpack installer
 * content. The six-argument constructor forwards a plugin-style result and leaves the content
 * null. The three-argument one records a success with no messages and no plugin descriptor,
 * keeping only the content and the restart flags.
 */
package com.dynatrace.diagnostics.server.shared.request;

import com.dynatrace.diagnostics.core.fixpack.FixpackInstallerContent;
import com.dynatrace.diagnostics.core.plugins.infrastructure.PluginDesc;

public class FixpackInstallationResult extends PluginInstallationResult {
	
	private FixpackInstallerContent fixpackInstallerContent;
	
	public FixpackInstallationResult(boolean success, String englishErrorMessage, String rawErrorMessage,
			PluginDesc installedPlugin, boolean serverRestartNecessary, boolean collectorRestartNecessary) {
		super(success, englishErrorMessage, rawErrorMessage, installedPlugin, serverRestartNecessary,
				collectorRestartNecessary);
	}
	
	public FixpackInstallationResult(FixpackInstallerContent fixpackInstallerContent, boolean serverRestartNecessary,
			boolean collectorRestartNecessary) {
		super(true, null, null, null, serverRestartNecessary, collectorRestartNecessary);
		
		this.fixpackInstallerContent = fixpackInstallerContent;
	}

	public FixpackInstallerContent getFixpackInstallerContent() {
		return this.fixpackInstallerContent;
	}
	
	/**
	 * Delegates to the installer content, so it needs an object built with the content
	 * constructor; with the other constructor the content is null and this call throws
	 * NullPointerException.
	 */
	public String getName() {
		return this.fixpackInstallerContent.getName();
	}
}
