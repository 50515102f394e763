package com.dynatrace.diagnostics.server.infrastructure.config;

import com.dynatrace.diagnostics.infrastructure.InfrastructureComponent;
import com.dynatrace.diagnostics.infrastructure.InfrastructureType;

import javax.annotation.Nullable;

/**
 * Interface for notifying if an Infrastructure Component has changed.
 *
 */
public interface InfrastructureComponentListener {

	/**
	 * Notify a listener that an infrastructure component has changed.
	 *
	 * @param newComponent the new component,
	 *                     or null if the component has been removed from the cache.
	 * @param oldComponent the old component,
	 *                     or null if the component has been newly created.
	 * @param infrastructureType the type of the infrastructure component
	 *
	 */
	void notifiyInfrastructureComponentChanged(@Nullable InfrastructureComponent newComponent, @Nullable InfrastructureComponent oldComponent, InfrastructureType infrastructureType);


	/**
	 * Notify a listener that a ConfigCenter instance has changed.
	 *
	 * @param configCenter the new ConfigCenter instance
	 */
	void notifyConfigChanged(ConfigCenterInterface configCenter);

}
