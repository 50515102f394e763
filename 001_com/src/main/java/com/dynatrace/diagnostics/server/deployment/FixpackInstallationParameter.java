package com.dynatrace.diagnostics.server.deployment;

import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.sdk.security.Permission;
import com.dynatrace.diagnostics.util.runnables.ParameterizedRunnable;

import java.io.File;
import java.util.Objects;

/**
 * Used to package together the temp-file that represents the {@code Fixpack} we are going to install, and the
 * {@link TempFileCleanupRunnable} that cleans this file. Also holds all other data, that is needed in some stages at
 * plugin installation.
 * 
 */
public class FixpackInstallationParameter extends PluginInstallationParameter {

    public static final String ENFORCE_INSTALLATION_PARAM_NAME = "enforceupdateinstallation";

    /**
     * If {@code true} we will activate the freshly uploaded {@code Fixpack} instantly.
     */
    public final boolean activateInstantly;

    private final String installUser;
    private final boolean installationEnforced;

    /**
     * @copydoc {@link PluginInstallationParameter#newInstance(ProgressInfoInterface)}
     */
    @Override
    public FixpackInstallationParameter newInstance(ProgressInfoInterface pii) {
        // Copies every field, including the activation flag, the user and the enforce flag. The
        // copy therefore keeps its fixpack type and its permission, and only the progress callback
        // changes.
        return new FixpackInstallationParameter(
            pluginInstallFile, cleanupRunnable, pii, originalFileName, activateInstantly, installUser, installationEnforced
        );
    }

    /**
     * @param pluginInstallFile
     *            the fixpack to install
     * @param cleanupRunnable
     *            the operation to clean the {@code pluginInstallFile} after installation (can be {@code null})
     * @param progressInfo
     *            the {@link ProgressInfoInterface} that represents the progress.
     * @param originalFileName
     *            the original name of the {@code pluginInstallFile}
     * @param activateInstantly
     *            if the {@code Fixpack} should be activated instantly after installation.
     * @param installUser
     *            the name of the user who triggered the installation, must not be {@code null}
     * @param installationEnforced
     *            is {@code true}, if {@code pluginInstallFile} will be installed, even when the {@code Fixpack} is marked as
     *            "older" than existing ones.
     */
    public FixpackInstallationParameter(File pluginInstallFile, ParameterizedRunnable<File> cleanupRunnable, ProgressInfoInterface progressInfo,
        String originalFileName, boolean activateInstantly,
        String installUser, boolean installationEnforced) {
        // The base constructor turns a null original file name into an empty string.
        super(pluginInstallFile, cleanupRunnable, progressInfo, originalFileName);

        this.activateInstantly = activateInstantly;
        this.installationEnforced = installationEnforced;
        // Fails at once with a NullPointerException when the user is missing, so
        // getFixpackInstallUser never returns null.
        this.installUser = Objects
            .requireNonNull(installUser, "The name of the user who triggered the FixPack installation must not be null");
    }

    /**
     * Always {@code true}.
     * 
     * @return {@code true}, always.
     */
    @Override
    public boolean isFixpackInstallationParameter() {
        // Lets callers choose fixpack handling without an instanceof check on the parameter.
        return true;
    }

    /**
     * This parameter demands the permission {@link Permission#ManageFixpacks} for its specific operations.
     * 
     * @return {@link Permission#ManageFixpacks}
     */
    @Override
    public Permission getRequiredPermission() {
        // Replaces the base ManagePluginBundles requirement, so fixpack operations are checked
        // against the fixpack permission instead.
        return Permission.ManageFixpacks;
    }

    /**
     * The username of the user that triggered this fixpack installation.
     * 
     * @return the username of the user
     */
    public String getFixpackInstallUser() {
        return this.installUser;
    }

    /**
     * Determines, that this {@code Fixpack} should be installed, even if it's marked as older than a pre-existing one.
     * 
     * @return {@code true}, if we force installation of this {@code Fixpack}. {@code false} otherwise.
     */
    public boolean isInstallationEnforced() {
        return this.installationEnforced;
    }

}
