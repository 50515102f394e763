/*
 * Holds fixpack state in plain fields, as created by RemoteFixpackInfo.create from values read
 * from a stream. All flags, dates and the rollout configuration are set by the reader through
 * setters and returned unchanged. Activation and deactivation only flip the active flag and always
 * report success.
 */
package com.dynatrace.diagnostics.bootstrap;

import java.util.Date;

import org.osgi.framework.Version;

class SerializedFixpackInfo extends AbstractFixpackInfo implements RemoteFixpackInfo {

	private boolean initializationFailed = false;
	private boolean shouldBeDeleted = false;
	private boolean active;
	private Date activationDate;
	private Date creationDate;

	private AgentRolloutCfg agentRolloutCfg;

	public SerializedFixpackInfo(Version version, boolean active) {
		// The two-argument form always starts with the fixpack not in use.
		this(version, active, false);
	}

	/**
	 * Creates a Fixpack to control an active/inactive state
	 *
	 * @param version  of the fixpack
	 * @param active   whether this is to be installed
	 * @param inUse    whether this fixpack is currently installed
	 */
	SerializedFixpackInfo(Version version, boolean active, boolean inUse) {
		super(version, inUse);
		this.active = active;
	}

	@Override
	public final boolean isFixpackIgnored() {
		// Ignored is the inverse of the active flag.
		return !this.active;
	}

	/**
	 * Shortcut that marks the fixpack in use; it cannot clear the flag, unlike
	 * setFixpackInUse(boolean).
	 */
	public final void setFixpackIsInUse() {
		super.setFixpackInUse(true);
	}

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


	@Override
	public boolean activate(final long time, final String username) {

		// Time and username are not used and the activation date stays unchanged;
		// setActivationDate must be called separately.
		this.active = true;
		return true;
	}


	@Override
	public boolean deactive() {

		this.active = false;
		return true;
	}


	@Override
	public void setActivationDate(final Date value) {
		this.activationDate = value;
	}


	@Override
	public void setCreationDate(final Date value) {
		this.creationDate = value;
	}


	@Override
	public void setShouldBeDeleted(final boolean deleted) {
		this.shouldBeDeleted = deleted;
	}


	@Override
	public boolean shouldBeDeleted() {
		return this.shouldBeDeleted;
	}

	@Override
	public void setFixpackInUse(final boolean value) {
		super.setFixpackInUse (value);
	}

	@Override
	public AgentRolloutCfg getAgentRolloutCfg() {
		return agentRolloutCfg;
	}

	@Override
	public void setAgentRolloutCfg(AgentRolloutCfg agentRolloutCfg) {
		this.agentRolloutCfg = agentRolloutCfg;
	}
}
