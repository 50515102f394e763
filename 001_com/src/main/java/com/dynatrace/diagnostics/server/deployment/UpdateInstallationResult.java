package com.dynatrace.diagnostics.server.deployment;

import com.dynatrace.diagnostics.bootstrap.UpdateResult;
import com.dynatrace.diagnostics.core.plugins.infrastructure.PluginDesc;

/**
 * This acts as some sort of wrapper, that will provide some additional information about the InstallationResult.
 * 
 */
public interface UpdateInstallationResult extends UpdateResult {

    /**
     * In case the installation process has manipulated some plugins in ways, you can access that info, thru this
     * one-liner. {@code null} otherwise.
     * 
     * @return reference to the {@link PluginDesc} or {@code null}.
     */
    public PluginDesc getInstalledPlugin();

    /**
     * Returns, if the update processor thinks that server restart is needed after this update.
     * 
     * @return {@code true} if a server restart is needed, {@code false} otherwise.
     */
    public boolean isServerRestartNecessary();

    /**
     * Returns, if the update processor thinks that collector restart is needed after this update.
     * 
     * @return {@code true} if a collector restart is needed, {@code false} otherwise.
     */
    public boolean isCollectorRestartNecessary();

}
