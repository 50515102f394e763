package com.dynatrace.diagnostics.server.shared.rta;

/**
 * getLatestConfig returns the current config, while a dynamic config follows later updates through
 * update().
 */
public interface RTAConfigManager {

    /**
     * Returns a latest config
     *
     * @return
     */
    RTAConfig getLatestConfig();

    /**
     * Creates dynamic config.
     * Dynamic config can be updated without needing to get a new reference (#update())
     *
     * @return dynamic config
     */
    DynamicRTAConfig createDynamicConfig();

    /**
     * Returns a revision used for last update.
     *
     * @return
     */
    int getConfigRevision();

}
