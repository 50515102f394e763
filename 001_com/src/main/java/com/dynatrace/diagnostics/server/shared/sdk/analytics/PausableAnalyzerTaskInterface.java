package com.dynatrace.diagnostics.server.shared.sdk.analytics;

import com.dynatrace.diagnostics.core.datacenter.storage.StoredSessionManagerInterface;
import com.dynatrace.diagnostics.sdk.analytics.AnalyzerParameters;
import com.dynatrace.diagnostics.sdk.analytics.AnalyzerType;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.FilterConfigInterface;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.server.interfaces.PartialResultTransmitter;
import com.dynatrace.diagnostics.server.shared.DefaultExecPathSelector;

/**
 * interface to get access to pausable analyzers.
 *
 */
public interface PausableAnalyzerTaskInterface extends AnalyzerTaskInterface {

	/**
	 * Tries to pause a running analyzer.
	 * 
	 * @param sessionReference
	 * @param analyzerType
	 * @return indicator whether the analyzer-run was paused or not
	 */
	public boolean pauseAnalyzer(SessionReference sessionReference, AnalyzerType analyzerType);

	/**
	 * Checks whether the analyzer can be resumed. 
	 * @param sessionReference
	 * @param analyzerTask
	 * @param execPathSelector
	 * @param filterConfig
	 * @param analyzerParameters
	 * @param sessionDataProvider
	 * @return
	 */
	boolean isResumeableAnalyzer(SessionReference sessionReference, AnalyzerType analyzerTask,
			DefaultExecPathSelector execPathSelector, FilterConfigInterface filterConfig, 
			AnalyzerParameters analyzerParameters,
			StoredSessionManagerInterface sessionDataProvider);
	
	
	/**
	 * Takes the same identifying arguments as isResumeableAnalyzer. A caller can therefore check
	 * and clear one analyzer run using the same values.
	 */
	public void clearAnalyzerState( 
		    		SessionReference sessionReference,AnalyzerType analyzerTask,
		    		DefaultExecPathSelector execPathSelector, FilterConfigInterface filterConfig, 
		    		AnalyzerParameters analyzerParameters,StoredSessionManagerInterface sessionDataProvider );
	
	/**
	 * Add partial result transmitters for the progress info stream.
	 * 
	 * @param analyzerTask
	 *            analyzer type.
	 * 
	 * @param sessionRef
	 *            session reference.
	 * 
	 * @param storeSession
	 *            session to store.
	 * 
	 * @param partialResultTransmitter
	 *            partial result transmitter.
	 */
	public void addPartialResultTransmitter(AnalyzerType analyzerTask, SessionReference sessionRef,
			StoredSessionManagerInterface storeSession, PartialResultTransmitter partialResultTransmitter);

	/**
	 * Remove all partial result transmitters.
	 * 
	 * @param analyzerTask
	 *            analyzer type.
	 * 
	 * @param sessionRef
	 *            sessionRef.
	 * 
	 * @param storeSession
	 *            stored session manager.
	 * 
	 */
	public void removeAllPartialResultTransmitters(AnalyzerType analyzerTask,
			SessionReference sessionRef, StoredSessionManagerInterface storeSession);

}
