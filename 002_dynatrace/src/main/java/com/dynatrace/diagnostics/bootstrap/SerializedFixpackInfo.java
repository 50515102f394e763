/*
 * Holds fix pack state in plain fields set from outside rather than reading it from a directory,
 * serving the remote fix pack view. Activation and deactivation only flip the active flag and
 * always report success. Both dates stay null until their setters are called.
 */
package com.dynatrace.diagnostics.bootstrap;

import java.util.Date;

import org.osgi.framework.Version;

/**
 * Simple fix pack info which does not encapsulate a real directory, but instead
 * holds information that has been set from outside.
 *
 */
class SerializedFixpackInfo extends AbstractFixpackInfo implements RemoteFixpackInfo {

    private boolean initializationFailed = false;

    private boolean toBeDeleted = false;

    private boolean active;

    private Date activationDate;

    private Date creationDate;

    /**
     * This constructor marks the fix pack as not in use.
     */
    public SerializedFixpackInfo(Version version, boolean isFixpackActive) {
        this(version, isFixpackActive, false);
    }

    SerializedFixpackInfo(Version version, boolean isFixpackActive, boolean isFixpackInUse) {
        super(version, isFixpackInUse);
        this.active = isFixpackActive;
    }

    /**
     * The fix pack is ignored exactly when it is not active.
     */
    @Override
    public final boolean isFixpackIgnored() {
        return !active;
    }

	public final void setFixpackIsInUse() {
		super.setFixpackInUse(true);
	}

    /**
     * Sets a flag that hasInstallationFailed then reports; nothing in this class clears it.
     */
    @Override
    public void setInitializationFailed() {
        this.initializationFailed = true;
    }

    @Override
    public boolean hasInstallationFailed() {
        return this.initializationFailed;
    }

    @Override
    public boolean isActive() {
        return this.active;
    }

    @Override
    public Date getCreationDate() {
        return this.creationDate;
    }

    @Override
    public Date getActivationDate() {
        return this.activationDate;
    }

    /**
     * Both arguments are ignored and no activation date is recorded, so getActivationDate keeps
     * returning whatever setActivationDate stored.
     */
    @Override
    public boolean activate(long revisionNumber, String activationDateFormat) {
        this.active = true;
        return true;
    }

    @Override
    public boolean deactive() {
        this.active = false;
        return true;
    }

    @Override
    public void setActivationDate(Date activationDate) {
        this.activationDate = activationDate;
    }

    @Override
    public void setCreationDate(Date creationDate) {
        this.creationDate = creationDate;
    }

    @Override
    public void setShouldBeDeleted(boolean toBeDeleted) {
        this.toBeDeleted = toBeDeleted;
    }

    @Override
    public boolean shouldBeDeleted() {
        return toBeDeleted;
    }

    @Override
    public void setFixpackInUse(boolean inUse) {
        super.setFixpackInUse(inUse);
    }
}
