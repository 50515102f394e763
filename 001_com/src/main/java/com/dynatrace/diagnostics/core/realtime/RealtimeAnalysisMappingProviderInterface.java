package com.dynatrace.diagnostics.core.realtime;

import com.dynatrace.diagnostics.core.incidents.TransactionReference;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.criterias.agent.AgentReference;

import java.util.List;
import java.util.Map;

/**
 * The interface define the methods for access the agent/transaction/system collected received
 * by the server during a specific execution runtime
 */
public interface RealtimeAnalysisMappingProviderInterface {
	/**
	 * Returns a list of the systems collected by the server
	 * @return the list of systems
	 */
    List<String> getSystemIds();

	/**
	 * Gets a collection of applications started on the provided systems
	 * @param graphInstanceNames names of the systems
	 * @return a collection with application names and systemIds
	 */
    Map<String, List<String>> getApplicationsForSystemIds(List<String> graphInstanceNames);

	/**
	 * Gets a list of all the transaction entry points received by the provided systems
	 * @param graphInstanceNames names of the systems
	 * @return returns a map entry point name/list of active agents for this system
	 */
    Map<String, Map<String, List<TransactionReference>>> getTransactionsForSystemIds(List<String> graphInstanceNames);
    
	/**
	 * Gets a list of all the active agents available for the provided systems
	 * @param graphInstanceNames names of the systems
	 * @return returns a  set of agents and applications started for this system
	 */
    Map<String, Map<String, Map<TransactionReference, List<AgentReference>>>> getAgentsForSystemIds(List<String> graphInstanceNames);

	/**
	 * Gets a list of all the executed transactions for the provided system and application names 
	 * @param systemId Name of the system
	 * @param applicationName Name of the application
	 * @return list of transactions related to the system and application
	 */
    List<TransactionReference> getTransactions(String systemId, String applicationName);
    
	/**
	 * Gets a list of all the agents available for this application/system
	 * @param systemId Name of the system
	 * @param applicationName Name of the application
	 * @return returns a set of agents and applications for this transaction
	 */
    Map<TransactionReference, List<AgentReference>> getTransactionsAgents(String systemId, String applicationName);

	/**
	 * Returns the list of all the agents that served a specific transaction
	 * @param systemId Name of the system
	 * @param applicationName Name of the application
	 * @param transactionRef the reference of the transaction scanned 
	 * @return returns a set of agents that served that transaction
	 */
	List<AgentReference> getAgents(String systemId, String applicationName, TransactionReference transactionRef);
}
