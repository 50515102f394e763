package com.dynatrace.diagnostics.server.interfaces;

import com.dynatrace.diagnostics.core.fixpack.AgentRolloutCfgMemento;
import com.dynatrace.diagnostics.core.plugins.infrastructure.PluginBundle;
import com.dynatrace.diagnostics.core.plugins.infrastructure.PluginBundleLocations;
import com.dynatrace.diagnostics.core.plugins.infrastructure.PluginDesc;
import com.dynatrace.diagnostics.global.FileCopyDescriptor;
import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.server.deployment.UpdateInstallationResult;
import com.dynatrace.diagnostics.util.runnables.ParameterizedRunnable;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.List;

/**
 * Plugin and fix pack deployment on the server, including the scan of the deployment directory.
 */
public interface DeploymentManagementInterface {
	
	public String getDeploymentDir();

	/**
	 * Lets callers check whether a restart is still outstanding.
	 */
	public boolean isRestartPending();

	public void update();

	public void scanDeploymentDir();

	public List<PluginDesc> getAvailablePlugins();
	/**
	 * Selection methods take the chosen plugins as a collection of PluginDesc; instance selects
	 * which plugin instance the locations are for.
	 */
	public List<PluginBundleLocations> getPluginBundleLocations(Collection<PluginDesc> selectedPlugins, PluginBundle.PluginInstance instance);

	public PluginDesc getSystemPluginMetaInformation(File pluginJarFile) throws IOException;

	/**
	 * The outcome is reported as an UpdateInstallationResult, not an exception; only the metadata
	 * read above declares IOException.
	 */
	public UpdateInstallationResult installPlugin(File pluginJarFile, String targetFileName, ProgressInfoInterface progressInfo);
	
	/**
	 * Returns the subset of the given collection that can be updated, i.e. different plugins of the same name.
	 * @param selectedPlugins
	 */
	public Collection<PluginDesc> getUpdatablePlugins(Collection<PluginDesc> selectedPlugins);
	
	/**
	 * Returns the list of copy planned for copying the selection plugins
	 * @param selectedPlugins
	 * @param instance
	 */
	public List<FileCopyDescriptor> getCopyFiles(Collection<PluginDesc> selectedPlugins, PluginBundle.PluginInstance instance);
	
	/**
	 * Install FixPack
	 * @param fixPackFile
	 * @param targetFileName
	 */
	public UpdateInstallationResult installFixPack(File fixPackFile, String targetFileName, ParameterizedRunnable<File> activator, ProgressInfoInterface progressInfo, boolean ignoreRestart, AgentRolloutCfgMemento agentRolloutConfig, String fixPackID);	
}
