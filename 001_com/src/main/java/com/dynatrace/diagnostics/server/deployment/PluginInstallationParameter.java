package com.dynatrace.diagnostics.server.deployment;

import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.sdk.security.Permission;
import com.dynatrace.diagnostics.util.runnables.ParameterizedRunnable;

import java.io.File;

/**
 * Used to package together the temp-file that represents the plugin we are going to install, and the {@link TempFileCleanupRunnable}
 * that cleans this file. Also holds all other data, that is needed in some stages at plugin installation.
 * 
 */
public class PluginInstallationParameter {

    /**
     * The {@code File} that will be installed.
     */
    public final File pluginInstallFile;

    /**
     * The runnable that is responsible for cleaning {@link #pluginInstallFile}.
     */
    public final ParameterizedRunnable<File> cleanupRunnable;

    /**
     * Call-back for different stages of the installation process.
     */
    public final ProgressInfoInterface progressInfo;

    /**
     * The original name of the {@link #pluginInstallFile}, used during installation of plugins.
     */
    public final String originalFileName;

    /**
     * Constructor without clean-up task.
     * 
     * @param pluginInstallFile
     *        the plugin to install
     * @param progressInfo
     *        the {@link ProgressInfoInterface}
     * @param originalFileName
     *        the original name of the {@code pluginInstallFile}
     */
    public PluginInstallationParameter(final File pluginInstallFile, final ProgressInfoInterface progressInfo, final String originalFileName) {
        // Leaves cleanupRunnable null, so code that runs the cleanup must allow for a missing
        // runnable.
        this(pluginInstallFile, null, progressInfo, originalFileName);
    }

    /**
     * Useful, when we want to customize the {@link #progressInfo}.
     * 
     * @param progressInfo
     *        a modified {@link #progressInfo} that will replace the one in {@code this}.
     * @return new instance of this class, with different {@link #progressInfo} than in {@code this}
     */
    public PluginInstallationParameter newInstance(ProgressInfoInterface progressInfo) {
        // Subclasses override this so that the copy keeps their type. A subclass that did not
        // override it would lose its extra fields and its permission in the copy.
        return new PluginInstallationParameter(this.pluginInstallFile, this.cleanupRunnable, progressInfo, this.originalFileName);
    }

    /**
     * The constructor to be used.
     * 
     * @param pluginInstallFile
     *        the plugin to install
     * @param cleanupTask
     *        the operation to clean the {@code pluginInstallFile} after installation (can be {@code null})
     * @param progressInfo
     *        the {@link ProgressInfoInterface}
     * @param originalFileName
     *        the original name of the {@code pluginInstallFile}
     */
    public PluginInstallationParameter(final File pluginInstallFile, final ParameterizedRunnable<File> cleanupTask, final ProgressInfoInterface progressInfo,
        final String originalFileName) {
        this.pluginInstallFile = pluginInstallFile;
        this.cleanupRunnable   = cleanupTask;
        this.progressInfo      = progressInfo;
        // A null file name is stored as an empty string, so later string use needs no null check.
        this.originalFileName  = (null != originalFileName) ? originalFileName : "";
    }

    /**
     * Always {@code false}. Subclass-depended logic.
     * 
     * @return {@code false}, always.
     */
    public boolean isFixpackInstallationParameter() {
        // FixpackInstallationParameter overrides this to return true.
        return false;

    }

    /**
     * This parameter demands the permission {@link Permission#ManagePluginBundles} for its specific operations.
     * 
     * @return {@link Permission#ManagePluginBundles}
     */
    public Permission getRequiredPermission() {
        // Default permission for plugin bundles; subclasses that guard other operations override
        // it.
        return Permission.ManagePluginBundles;
    }

}
