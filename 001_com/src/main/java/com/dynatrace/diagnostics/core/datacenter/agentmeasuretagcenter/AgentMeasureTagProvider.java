package com.dynatrace.diagnostics.core.datacenter.agentmeasuretagcenter;

import com.dynatrace.diagnostics.global.AgentInfo;

import java.util.Map;

/**
 * A provider for the agent measure tags for a given agent.
 * The provider supports a standardized fetching mechanisms which include
 * fetching everything that is available for a given agent or
 * fetching a specific set of tags we are looking for.
 * The fetching always takes the data from the agents in real-time and also provides
 * a fast caching mechanism so that asking every second the same agent for the same agent
 * measure tags is not needed.
 * <p>Also, the mechanism has been built that independent thread can asynchronously
 * fetch specific agent measure tags without putting significant burden on the system.
 *
 */

public interface AgentMeasureTagProvider {
	/**
	 * Gets all the measure tags that are available for a given agent
	 * @param agent
	 *   The agent for which we return the agent measure tags
	 * @return
	 * 	An agent measure tag map for a given agent for all base measures
	 */
	public Map<Integer, Map<Integer, Map<String,String>>> getAllAvailableAgentMeasureTags(AgentInfo agent);
	/**
	 * Get the agent measure tags for a specific base measure.
	 * @param agent
	 *   The agent for which we return the measure tags
	 * @param baseMeasureId
	 * 	 The base measure ID
	 * @return the measure tags
	 */
	public Map<Integer, Map<String,String>> getAgentMeasureTagsForBaseMeasure(AgentInfo agent, int baseMeasureId);
	/**
	 * Get the agent measure tags for a specific base measure, submeasure combination
	 * @param agent
	 *   The agent for which we return the measure tags
	 * @param baseMeasureId
	 * 	 The base measure ID
	 * @param submeasureId
	 * 	 The submeasure ID
	 * @return the measure tags
	 */
	public Map<String,String> getAgentMeasureTagsForSubMeasure(AgentInfo agent, int baseMeasureId, int submeasureId);

	/**
	 * Get the agent measure tag for a specific base measure, submeasure and tag name combination
	 * @param agent
	 *   The agent for which we return the measure tags
	 * @param baseMeasureId
	 * 	 The base measure ID
	 * @param submeasureId
	 * 	 The submeasure ID
	 * @param tagName
	 * 	 The tag name
	 * @return the measure tag value
	 */
	public String getSpecificAgentMeasureTag(AgentInfo agent, int baseMeasureId, int submeasureId, String tagName);
	/**
	 * Update the map for all measures for a given agent.
	 * Useful when getting a new agent connect event
	 * @param agent
	 */
	public void updateAllAvailableAgentMeasureTags(AgentInfo agent);

	/**
	 * Update the map for a base measure
	 * Useful when getting an agent measure added event
	 * @param agent
	 */
	public void updateAgentMeasureTagsForBaseMeasure(AgentInfo agent, int baseMeasureId);

	/**
	 * Update the agent measure tag map values for submeasure
	 * @param agent
	 *   The agent we are updating the map for
	 * @param baseMeasureId
	 *   The base measure ID
	 * @param submeasureId
	 *   The submeasure ID
	 */
	public void updateAgentMeasureTagsForSubMeasure(AgentInfo agent, int baseMeasureId, int submeasureId);

	/**
	 * Update the agent measure tag for a specific agent, base measure, submeasure and tag
	 * @param agent
	 *   The agent we are updating the map for
	 * @param baseMeasureId
	 *   The base measure ID
	 * @param submeasureId
	 *   The submeasure ID
	 * @param tagName
	 *   The tag name
	 */
	public void updateSpecificAgentMeasureTag(AgentInfo agent, int baseMeasureId, int submeasureId, String tagName);

	/**
	 * States whether the agent measure tag information is available for a given agent or not.
	 * @param agent
	 *   The agent for which we issue the request
	 * @return true if agent measure tag information is available for the specific agent.
	 */
	public boolean agentTagsAvailable(AgentInfo agent);
	/**
	 * States whether the agent measure tag information is available for a given agent or not.
	 * @param agent
	 *   The agent for which we issue the request
	 * @param baseMeasureId
	 *   The base measure ID
	 * @return true if agent measure tag information is available for the specific agent.
	 */
	public boolean agentTagsAvailable(AgentInfo agent, int baseMeasureId);
	/**
	 * States whether the agent measure tag information is available for a given agent or not.
	 * @param agent
	 *   The agent for which we issue the request
	 * @param baseMeasureId
	 *   The base measure ID
	 * @param submeasureId
	 *   The submeasure ID
	 * @return true if agent measure tag information is available for the specific agent.
	 */
	public boolean agentTagsAvailable(AgentInfo agent, int baseMeasureId, int submeasureId);
	/**
	 * States whether the agent measure tag information is available for a given agent or not.
	 * @param agent
	 *   The agent for which we issue the request
	 * @param baseMeasureId
	 *   The base measure ID
	 * @param submeasureId
	 *   The submeasure ID
	 * @param tagName
	 *   The tag name
	 * @return true if agent measure tag information is available for the specific agent.
	 */
	public boolean agentTagAvailable(AgentInfo agent, int baseMeasureId, int submeasureId, String tagName);
	/**
	 * Removes all the cached agent measure tag maps
	 */
	public void removeCachedTags();
	/**
	 * Removes all the cached tag maps for a given agent
	 */
	public void removeCachedTags(AgentInfo agent);
	/**
	 * Removes all the cached tag maps for a given agent and base measure
	 */
	public void removeCachedTags(AgentInfo agent, int baseMeasureId);
	/**
	 * Removes all the cached tag maps for a given agent, base measure, submeasure
	 */
	public void removeCachedTags(AgentInfo agent, int baseMeasureId, int subMeasureId);

	/**
	 * Removes all the cached tag maps for a given system profile
	 */
	public void removeCachedTags(int profileId);
	/**
	 * Issue asynch update for the provider.
	 * This will start the provider (if it's not already running) and will start a thread which
	 * will update the agent measure tag information in the background
	 */
	public void startAsynchUpdate();
	/**
	 * Stop asynch update for the provider.
	 * If an agent measure tag updater thread is already started, it will be shut down.
	 * If there is no update thread started, the call exits immediately
	 */
	public void stopAsynchUpdate();

}
