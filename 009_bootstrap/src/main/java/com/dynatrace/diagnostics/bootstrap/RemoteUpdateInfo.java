package com.dynatrace.diagnostics.bootstrap;

import java.util.Collection;

/**
 * A update that has serialized it's information to disk.
 * It doesn't contain the bundle files. It is not editable.
 */
public interface RemoteUpdateInfo extends UpdateInfo {

	/**
	 * Sets that the update should be deleted
	 * <p>
	 * @param value should be deleted
	 */
	void setShouldBeDeleted(boolean value);

	/**
	 * Adds a bundle to this update. Must be called once for each bundle.
	 * <p>
	 * @param bundle the bundle
	 */
	public void addUpdateBundle(UpdateBundle bundle);

	/**
	 * Sets the Agent resources of this update.
	 * @param agentReses the Agent resources
	 */
	void setAgentResources(Collection<AgentResBundle> agentReses);

	/**
	 * This takes no cause, unlike the local fixpack variant, so only the failed flag is recorded.
	 * The shown implementation never clears it.
	 */
	void setInitializationFailed();

}
