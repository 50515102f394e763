/*
 * Outcome of a plugin installation: the success flag, the installed plugin descriptor, whether the
 * server and the collector must restart, and an English message plus a raw message for failures.
 * The raw message may be a localized server string. getLocalizedErrorMessage resolves it through
 * LocalizedServerStringsUtil when it is one and otherwise returns it unchanged. The success flag,
 * the plugin and both restart flags are final, while the two messages can be replaced together
 * through setErrorMessage.
 */
package com.dynatrace.diagnostics.server.shared.request;

import com.dynatrace.diagnostics.core.plugins.infrastructure.PluginDesc;
import com.dynatrace.diagnostics.sdk.ui.utils.LocalizedServerStringsUtil;
import com.dynatrace.diagnostics.server.deployment.PluginInstallationResultInterface;

public class PluginInstallationResult implements PluginInstallationResultInterface {

	private final PluginDesc installedPlugin;
	private final boolean success;
	private final boolean serverRestartNecessary;
	private final boolean collectorRestartNecessary;
	private String englishErrorMessage;
	private String rawErrorMessage;
	
	/**
	 * @param englishErrorMessage can be NULL if success is true
	 * @param installedPlugin can be NULL if success is false
	 */
	public PluginInstallationResult(boolean success, 
			String englishErrorMessage, 
			String rawErrorMessage,
			PluginDesc installedPlugin,
			boolean serverRestartNecessary,
			boolean collectorRestartNecessary) {
		this.success = success;
		this.englishErrorMessage = englishErrorMessage;
		this.rawErrorMessage = rawErrorMessage;
		this.installedPlugin = installedPlugin;
		this.serverRestartNecessary = serverRestartNecessary;
		this.collectorRestartNecessary = collectorRestartNecessary;
	}
	
	/**
	 * Shortcut for a successful install: success is true and both messages start null.
	 */
	public PluginInstallationResult(PluginDesc installedPlugin, boolean serverRestartNecessary, boolean collectorRestartNecessary) {
		this(true, null, null, installedPlugin, serverRestartNecessary, collectorRestartNecessary);
	}
	
	@Override
	public PluginDesc getInstalledPlugin() {
		return installedPlugin;
	}
	
	@Override
	public boolean isSuccess() {
		return success;
	}
	
	@Override
	public boolean isServerRestartNecessary() {
		return this.serverRestartNecessary;
	}

	@Override
	public boolean isCollectorRestartNecessary() {
		return this.collectorRestartNecessary;
	}

	@Override
	public String getRawErrorMessage() {
		return this.rawErrorMessage;
	}
	
	@Override
	public String getLocalizedErrorMessage() {
		// Only raw messages that the utility recognizes as localized server strings are parsed;
		// any other message is returned exactly as stored.
		if (LocalizedServerStringsUtil.isLocalizedServerString(this.rawErrorMessage)) {
			return LocalizedServerStringsUtil.parseLocalizedServerString(rawErrorMessage);
		}
		return this.rawErrorMessage;
	}

	@Override
	public String getEnglishErrorMessage() {
		return this.englishErrorMessage;
	}
	
	/**
	 * Replaces both messages in one call; the success flag, the plugin and the restart flags stay
	 * as constructed.
	 */
	public void setErrorMessage(String englishErrorMessage, String rawErrorMessage) {
		this.englishErrorMessage = englishErrorMessage;
		this.rawErrorMessage = rawErrorMessage;
	}
}
