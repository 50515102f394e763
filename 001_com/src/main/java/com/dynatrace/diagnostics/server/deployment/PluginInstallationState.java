package com.dynatrace.diagnostics.server.deployment;

import com.dynatrace.diagnostics.communication.tcp.progress.ProgressState;

import java.util.UUID;

/**
 * Describes the state of the plugin installation.
 * 
 */
public class PluginInstallationState {

    private final ProgressState progressState;
    private final UpdateInstallationResult pluginInstallationResult;
    private final UUID jobId;
    private final PluginInstallationParameter installationParameter;

    public PluginInstallationState(ProgressState progressState, UpdateInstallationResult pluginInstallationResult, UUID jobId,
        PluginInstallationParameter installationParameter) {
        this.progressState           = progressState;
        this.pluginInstallationResult = pluginInstallationResult;
        this.jobId                   = jobId;
        this.installationParameter   = installationParameter;
    }

    public ProgressState getProgressState() {
        return progressState;
    }

    /**
     * The result of the installation process.
     * 
     * @return the result of the installation process.
     */
    public UpdateInstallationResult getPluginInstallationResult() {
        return pluginInstallationResult;
    }

    /**
     * Did the installation process start?
     * 
     * @return {@code true} if it did start, {@code false} otherwise.
     */
    public boolean isStarted() {
        if (null == progressState) {
            return false;
        }
        // Zero progress counts as not started, and any positive progress counts as started.
        return progressState.getProgress() > 0;
    }

    /**
     * Is the installation process finished, meaning: done, canceled or it has failed?
     * 
     * @return {@code true} if the installation process is done, canceled or it has some errors, {@code false} otherwise.
     */
    public boolean isFinished() {
        // With no progress state, the job counts as neither started nor finished.
        if (null == progressState) {
            return false;
        }
        // Canceled and failed runs also count as finished, so use isSuccess to learn the outcome.
        return progressState.isDone() || progressState.isCanceled() || progressState.isErroneous();
    }

    /**
     * Did the installation process finish successfully?
     * 
     * @return {@code true} if it did finish successfully, {@code false} otherwise.
     */
    public boolean isSuccess() {
        // Both the progress state and the result must be present; if either is missing, the run is
        // not a success.
        if ((null == progressState) || (null == pluginInstallationResult)) {
            return false;
        }
        // Cancellation or an error overrides a result that reports success.
        return !progressState.isCanceled() && !progressState.isErroneous() && pluginInstallationResult.isSuccess();
    }

    /**
     * Is a server restart necessary?
     * 
     * @return {@code true} if a restart of the (main) server is necessary, {@code false} otherwise.
     */
    public boolean isServerRestartNecessary() {
        // With no result, no restart is reported.
        if (null == pluginInstallationResult) {
            return false;
        }
        return pluginInstallationResult.isServerRestartNecessary();
    }

    public String getLocalizedErrorMessage() {
        return (null == pluginInstallationResult) ? null : pluginInstallationResult.getLocalizedErrorMessage();
    }

    public String getEnglishErrorMessage() {
        return (null == pluginInstallationResult) ? null : pluginInstallationResult.getEnglishErrorMessage();
    }

    public boolean hasError() {
        // True if the result carries either message; a missing result means no error.
        return null != getLocalizedErrorMessage() || null != getEnglishErrorMessage();
    }

    /**
     * The id of the (async)job that is running the installation process.
     * 
     * @return id of the installation/async job
     */
    public UUID getJobId() {
        return jobId;
    }

    /**
     * The parameter that was (or is) used during the installation.
     * 
     * @return the used installation parameter
     */
    public PluginInstallationParameter getInstallationParameter() {
        return installationParameter;
    }

}
