package com.dynatrace.diagnostics.bootstrap;

import java.util.Date;

/**
 * Fix pack whose dates and in-use state are set from outside instead of being read from a
 * directory.
 */
public interface RemoteFixpackInfo extends FixpackInfo, RemoteUpdateInfo {

    /**
     * Sets the activation date of a fix pack.
     * 
     * @param activationDate the activation date
     */
    void setActivationDate(final Date activationDate);

    /**
     * Sets the creation date of a fix pack.
     * 
     * @param creationDate the creation date
     */
    void setCreationDate(final Date creationDate);

    /**
     * Sets whether this fix pack is in use.
     * 
     * @param inUse
     *            <code>true</code> if the fix pack is used, <code>false</code>
     *            otherwise.
     */
    void setFixpackInUse(boolean inUse);
}
