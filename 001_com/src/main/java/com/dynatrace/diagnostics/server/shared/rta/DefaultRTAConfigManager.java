/*
 * Keeps one unmodifiable config snapshot and replaces it on each update, numbering snapshots from
 * a shared atomic counter. The constructor runs the first update, so getLatestConfig has a
 * snapshot from the start. Api change sets build the new snapshot with the previous one; any other
 * type rebuilds from the application config alone.
 */
package com.dynatrace.diagnostics.server.shared.rta;

import com.dynatrace.diagnostics.server.shared.ApplicationConfig;
import com.dynatrace.diagnostics.server.shared.application.ChangeSetType;
import com.dynatrace.diagnostics.server.shared.rta.impl.RTAConfigDelegator;
import com.dynatrace.diagnostics.server.shared.rta.impl.UnmodifiableRTAConfig;

import java.util.Objects;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Manages the access to the RTAConfig. Implements the initial update on the config.
 *
 */
public final class DefaultRTAConfigManager implements RTAConfigManager {

    private final AtomicInteger revisionCounter = new AtomicInteger(0);
    /**
     * Volatile so other threads see the newest snapshot without locking.
     */
    private volatile UnmodifiableRTAConfig latestConfig;

    public DefaultRTAConfigManager(final ApplicationConfig config) {
        //initial config update
        update(config);
    }

    public final void update(final ApplicationConfig config) {
        latestConfig = new UnmodifiableRTAConfig(config, revisionCounter.incrementAndGet());
    }

    public final void update(final ApplicationConfig config, final ChangeSetType type) {
        if (Objects.equals(ChangeSetType.Api, type)) {
            // Only here is the previous snapshot passed in, together with the change type.
            latestConfig = new UnmodifiableRTAConfig(config, revisionCounter.incrementAndGet(), latestConfig, type);
        } else {
            update(config);
        }
    }

    @Override
    public RTAConfig getLatestConfig() {
        return latestConfig;
    }

    @Override
    public int getConfigRevision() {
        // Reads the counter, so during an update it can be one ahead of the snapshot's revision.
        return revisionCounter.get();
    }

    @Override
    public DynamicRTAConfig createDynamicConfig() {
        return new RTAConfigDelegator(this);
    }

}
