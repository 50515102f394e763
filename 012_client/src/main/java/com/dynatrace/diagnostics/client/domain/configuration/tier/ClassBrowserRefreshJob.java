package com.dynatrace.diagnostics.client.domain.configuration.tier;

import com.dynatrace.diagnostics.client.communication.CommunicationManagerInterface;
import com.dynatrace.diagnostics.client.core.jobs.JobFeedbackListener;
import com.dynatrace.diagnostics.client.core.jobs.SessionWorkerJob;
import com.dynatrace.diagnostics.global.AgentMatching;
import com.dynatrace.diagnostics.metadata.MetaClassBrowserInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * class refresh job
 * 
 */
public class ClassBrowserRefreshJob extends SessionWorkerJob<List<MetaClassBrowserInfo>> {
	
	/**
	 * list of used agent env's
	 */
	private Collection<AgentMatching> agentMatchings;
	
	/**
	 * constructor
	 * @param name the job name
	 * @param communicationManager the communication manager used to browse classes
	 * @param feedbackListener the listener receiving the results
	 */
	public ClassBrowserRefreshJob(String name, CommunicationManagerInterface communicationManager, JobFeedbackListener<List<MetaClassBrowserInfo>> feedbackListener) {
		super(name, communicationManager, feedbackListener);
	}
	
	/**
	 * Sets environment 
	 * @param agentMatchings the agent matchings to browse
	 */
	public void setEnvironment(Collection<AgentMatching> agentMatchings) {
		// The collection is kept by reference. Without a call here before the job runs, getResults
		// returns an empty list.
		this.agentMatchings = agentMatchings;
	}
	

    /**
     * {@inheritDoc}
     */
    @Override
    protected void cleanUp() {
    	// Releases the matchings before the base cleanup so the finished job no longer holds them.
    	agentMatchings = null;
    	super.cleanUp();
    }
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	protected List<MetaClassBrowserInfo> getResults() {
		// require agent matchings
		if (agentMatchings == null || agentMatchings.isEmpty()) {
			// Null or empty matchings give an empty list without calling browseClasses.
			return new ArrayList<MetaClassBrowserInfo>(0);
		}
		
		return this.communicationManager.browseClasses(this.progressInfo, agentMatchings);		
	}
}
