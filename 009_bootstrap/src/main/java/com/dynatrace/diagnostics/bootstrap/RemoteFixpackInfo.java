package com.dynatrace.diagnostics.bootstrap;

import org.osgi.framework.Version;

import java.util.Date;

/**
 * A Fixpack that has serialized it's information to disk.
 * It doesn't contain the bundle files. It is not editable.
 */
public interface RemoteFixpackInfo extends FixpackInfo, RemoteUpdateInfo {

	/**
	 * The dates are stored exactly as handed in. They are not read from disk.
	 */
	void setActivationDate(Date value);

	void setCreationDate(Date value);

	/**
	 * Sets the fixpack in use (loaded, installed)
	 * <p>
	 * @param value whether the fixpack is in use
	 */
	void setFixpackInUse(boolean value);

	/**
	 * Sets the {@link AgentRolloutCfg}.
	 * @param agentRolloutCfg
	 */
	void setAgentRolloutCfg(final AgentRolloutCfg agentRolloutCfg);

	/**
	 * @return a new fixpack of the given version as read from a stream
	 */
	static RemoteFixpackInfo create(Version version, boolean active) {
		return new SerializedFixpackInfo(version, active);
	}
}
