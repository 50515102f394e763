package com.dynatrace.diagnostics.layout;

import com.dynatrace.diagnostics.server.shared.ApplicationConfig;

public interface VisualizationConfigProvider {

	/**
	 * Use this method to obtain VisualizationConfig object for system profile
	 * 
	 * @return agent visualization configuration
	 */
	public AgentVisualizationConfig getVisualizationConfig();
	
	/**
	 * Use this method to obtain VisualizationConfig object for single agent / group of agents
	 * @param appConfig Application config
	 * @return agent visualization configuration
	 */
	public AgentVisualizationConfig getVisualizationConfig(ApplicationConfig appConfig);
	
	/**
	 * Sets the configuration for the whole system profile, the counterpart of the no-argument
	 * getter.
	 */
	public void setVisualizationConfig(AgentVisualizationConfig config);
	
	/**
	 * Needs both the configuration and the application config it applies to.
	 */
	public void updateVisualizationConfigForSystemProfile(AgentVisualizationConfig config, ApplicationConfig appConfig);

}
