package com.dynatrace.diagnostics.bootstrap;

import com.dynatrace.diagnostics.util.modern.Version;

import java.io.File;
import java.util.Collection;

/**
 * Preparation has two phases. startPrepareRolloutFiles must succeed before endPrepareRolloutFiles
 * does the slow work. Both calls must use the same version, and the second should run off the
 * calling thread.
 */
public interface RolloutManager {

    /**
     * Get the rollout file pouch for the specified update bundle.
     * If there is no such file, null is returned.
     * @param type of the pouch to be queried
     * @param rolloutProfileName
     * @param updateBundle   the bundle
     * @param agentResources the Agent resources
     * @return a file
     */
    File getRolloutFileFor(UpdateType type, String rolloutProfileName, UpdateBundle updateBundle, Collection<AgentResBundle> agentResources);

    /**
     * Start to prepare the pouch for the given update version.
     * <p>
     * This is a non-blocking call to light-weight preparations.
     * If this method returns true, the heavy-weight preparations <code>endPrepareRolloutFiles(...)</code>
     * should be called soon (e.g. by a timer task); otherwise, the preparation will never succeed.
         * @param id
     * @return whether the preparation was successful
     */
        boolean startPrepareRolloutFiles(Version id);

    /**
     * Do the heavy-weight preparation of directories etc.
     * This may need some time.
     * You should ensure that "startPrepareRolloutFiles()"
     * is called successfully before calling this method. The given new
     * version number must match the one previously handed over to the
     * above method "startPrepareRolloutFiles(...)".
     * You should call this method asynchronously so that JettyBooster can
     * always enqueue new update check requests.
     * @param id
     */
        void endPrepareRolloutFiles(Version id);
}
