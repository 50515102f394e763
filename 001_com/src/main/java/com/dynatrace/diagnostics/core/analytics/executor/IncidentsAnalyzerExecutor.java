/*
 * Gives an IncidentsAnalyzer the incident records of one session. The constructor looks up the
 * session's incident record provider, its unique id, and whether it is live or the self-monitoring
 * session. analyze runs one provider query, chosen by the active timeframe and pure path criteria
 * or, failing both, by whether the session is live. It then removes records by rule, severity and
 * state, and by a pure path name pattern. Ignored self-monitoring incidents are dropped next. Each
 * remaining record widens the diagnose timeframe before analyzeIncident receives it.
 */
package com.dynatrace.diagnostics.core.analytics.executor;

import com.dynatrace.diagnostics.core.analytics.IncidentsAnalyzer;
import com.dynatrace.diagnostics.core.analytics.abstractanalyzer.AbstractAnalyzerExecutor;
import com.dynatrace.diagnostics.core.datacenter.access.PurePathSessionReaderInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.SessionReadingErrorHandler;
import com.dynatrace.diagnostics.core.datacenter.shared.ExtendedPathIdentifier;
import com.dynatrace.diagnostics.core.incidents.IncidentRecord;
import com.dynatrace.diagnostics.core.incidents.IncidentRecordProvider;
import com.dynatrace.diagnostics.global.PathIdentifier;
import com.dynatrace.diagnostics.sdk.communication.NotCancelable;
import com.dynatrace.diagnostics.sdk.dashboard.communication.CancelableState;
import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.TextPattern;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.FilterConfigInterface;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.criterias.PurePathFilterCriterion;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.criterias.TimeframeFilterCriterion;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.timeframes.LocationIndependentTimeframe;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.timeframes.Timeframes;
import com.dynatrace.diagnostics.sdk.sessions.SessionType;
import com.dynatrace.diagnostics.server.shared.DefaultExecPathSelector;
import com.dynatrace.diagnostics.server.shared.sdk.analytics.IncidentFilterCriterion;
import com.dynatrace.diagnostics.types.purepath.ExecPathInterface;
import com.dynatrace.diagnostics.types.purepath.RootExecPathInterface;
import com.dynatrace.diagnostics.util.modern.MemoryCheckerInterface;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A simplistic executor just taking a session and add all incidents to the 
 * analyzer. Filter criteria and incident filter are applied.
 */
public class IncidentsAnalyzerExecutor extends AbstractAnalyzerExecutor<IncidentsAnalyzer> {
	/**
	 * Named after the analyzer class, not this executor.
	 */
	static final Logger LOGGER = Logger.getLogger(IncidentsAnalyzer.class.getName());

	
	/**
	 * Stays null when no provider was obtained, so analyze then passes nothing to the analyzer.
	 */
	private Collection<IncidentRecord> incidentRecords;
	/**
	 * Null when getIncidentRecordProvider threw; analyze checks for this.
	 */
	private IncidentRecordProvider incidentRecordProvider;
	/**
	 * A one-element list, because the provider queries take a collection of session ids.
	 */
	private final List<String> sessionIds = new ArrayList<String>(1);
	private final boolean selfMonitoring;
	private boolean liveSession = true;

	/**
	 * Constructor
	 * @param ppsri the session reader to take the incidents from
	 * @param incidentsAnalyzer the analyzer receiving the incidents
	 */
	public IncidentsAnalyzerExecutor(PurePathSessionReaderInterface ppsri, IncidentsAnalyzer incidentsAnalyzer) {
		super(ppsri, incidentsAnalyzer);
		// A failing lookup is only logged, so the executor is still built and analyze finds no
		// incident data.
		try {
			this.incidentRecordProvider = ppsri.getIncidentRecordProvider();
		} catch (IOException e) {
			if(LOGGER.isLoggable(Level.WARNING)) 
				LOGGER.log(Level.WARNING, "Unable to get incident provider of session "+ppsri.getSessionReference(), e);
		}
		this.sessionIds.add(ppsri.getSessionReference().getUniqueSessionId());
		// On the one-element list this is true only when the session's unique id equals that
		// string.
		this.selfMonitoring = this.sessionIds.contains("dynaTrace Self-Monitoring");
		this.liveSession = ppsri.getSessionReference().getType() == SessionType.live;
	}

	/**
	 * @see com.dynatrace.diagnostics.core.analytics.abstractanalyzer.AbstractAnalyzerExecutor#analyze(com.dynatrace.diagnostics.server.shared.DefaultExecPathSelector,
	 *      com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.FilterConfigInterface,
	 *      com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface,
	 *      com.dynatrace.diagnostics.util.modern.MemoryCheckerInterface,
	 *      com.dynatrace.diagnostics.core.datacenter.filestore.basic.SessionReadingErrorHandler)
	 */
	@Override
	protected void analyze(final DefaultExecPathSelector execPathSelector,
						   final FilterConfigInterface filterConfig,
						   final ProgressInfoInterface progressInfo,
						   @SuppressWarnings("deprecation") final MemoryCheckerInterface memoryChecker,
						   SessionReadingErrorHandler sessionReadingErrorHandler) throws IOException {
		
		// skip if session has no incident data
		if (this.incidentRecordProvider != null) {
			
			// check filter criteria
			TimeframeFilterCriterion tf = filterConfig.getCriterion(TimeframeFilterCriterion.class);
			// A criterion counts only when it is present and active; the same rule holds for the
			// other two.
			boolean timeframeCriterionActive = tf != null && tf.isActive();
			
			PurePathFilterCriterion pp = filterConfig.getCriterion(PurePathFilterCriterion.class);
			boolean purePathCriterionActive = pp != null && pp.isActive();
			
			IncidentFilterCriterion ic = filterConfig.getCriterion(IncidentFilterCriterion.class);
			boolean incidentCriterionActive = ic != null && ic.isActive();
			
			// In name mode the paths are not narrowed by the query but later, by matching the
			// pattern against each root path's tag value.
			boolean purePathFilterIsNameFilter = purePathCriterionActive && pp.getMode() == PurePathFilterCriterion.PurePathFilterMode.pathsByName;
			
			// Without a memory checker the query can never be cancelled. Otherwise isCanceled asks
			// doCheckAvailableMemory again on every call.
			final CancelableState cancelableState = memoryChecker == null ? NotCancelable.getInstance() : new CancelableState() {
				
				@Override
				public boolean isCanceled() {
					return doCheckAvailableMemory(memoryChecker);
				}
				
			};
			
			// Timeframe plus paths queries the selected ids within the window, and paths alone
			// queries them over the full long range. With neither criterion, a live session gets
			// the last 15 minutes and any other session gets everything. For example, a live
			// session with only an incident criterion active takes the 15-minute branch.
			if (timeframeCriterionActive && purePathCriterionActive) {
				
				// get selected pure path identifiers
				Set<ExtendedPathIdentifier> identifiers = toExtendedPathIdentifiers(pp.getSelectedPathIdentifiers());
				LocationIndependentTimeframe timeframe = tf.getTimeframe();
				
				// request incident list and filter paths
				this.incidentRecords = this.incidentRecordProvider.getIncidentRecords(cancelableState, this.sessionIds,
						identifiers, timeframe.getStartTime(), timeframe.getEndTime());
			
			} else if (timeframeCriterionActive) {
				
				// time period without path selection
				LocationIndependentTimeframe timeframe = tf.getTimeframe();
				
				// request incident list
				this.incidentRecords = this.incidentRecordProvider.getIncidentRecords(cancelableState, this.sessionIds, 
						timeframe.getStartTime(), timeframe.getEndTime());
			
			} else if (purePathCriterionActive) {
				
				// get selected pure path identifiers
				Set<ExtendedPathIdentifier> identifiers = toExtendedPathIdentifiers(pp.getSelectedPathIdentifiers());
				
				// request incident list and filter paths
				this.incidentRecords = this.incidentRecordProvider.getIncidentRecords(cancelableState, this.sessionIds, identifiers, 
						Long.MIN_VALUE, Long.MAX_VALUE);
				
			} else if (this.liveSession) {
				
				// we don't have a time frame, so use last 15 minutes
				LocationIndependentTimeframe timeframe = Timeframes.LAST_15_MIN;
				
				// request incident list
				this.incidentRecords = this.incidentRecordProvider.getIncidentRecords(cancelableState, this.sessionIds, 
						timeframe.getStartTime(), timeframe.getEndTime());
				
			} else {
				
				// request all without filter
				this.incidentRecords = this.incidentRecordProvider.getIncidentRecords(cancelableState, this.sessionIds, 
						Long.MIN_VALUE, Long.MAX_VALUE);
				
			}
			
			// filter by incident criteria
			if (incidentCriterionActive || purePathFilterIsNameFilter) {
				
				// Defaults leave every dimension unfiltered, so an inactive incident criterion
				// removes nothing here.
				boolean filterRules = false;
				boolean filterSeverities = false;
				boolean filterStates = false;

				Collection<?> rules = Collections.emptyList();
				Collection<?> severities = Collections.emptyList();
				Collection<?> states = Collections.emptyList();
				
				TextPattern pattern = null;
				
				if (incidentCriterionActive) {
					
					// A dimension filters only in the selected mode; in any other mode all values
					// pass.
					filterRules = ic.getRulesMode() == IncidentFilterCriterion.RulesMode.selected;
					filterSeverities = ic.getSeveritiesMode() == IncidentFilterCriterion.SeveritiesMode.selected;
					filterStates = ic.getStatesMode() == IncidentFilterCriterion.StatesMode.selected;
					
					rules = ic.getRules();
					severities = ic.getSeverities();
					states = ic.getStates();
				}
				
				if (purePathFilterIsNameFilter) {
					pattern = pp.getNamePattern();
				}
				
				// An explicit iterator lets records be removed in place, so the collection
				// returned by the provider must support Iterator.remove.
				for (Iterator<IncidentRecord> incIt = this.incidentRecords.iterator(); incIt.hasNext(); ) {
					IncidentRecord incidentRecordInterface = incIt.next();
					
					// A record is removed when any selected dimension excludes it. For example,
					// with severities selected as {error}, a warning record is removed even if its
					// rule is among the selected rules.
					if ((filterRules && !rules.contains(incidentRecordInterface.getRuleConfigReference()))
							|| (filterSeverities && !severities.contains(incidentRecordInterface.getSeverity()))
							|| (filterStates && !states.contains(incidentRecordInterface.getIncidentState()))) {
						incIt.remove();
						continue;
					}

					// A record is kept if at least one of its paths has a root tag value matching
					// the pattern. The search stops at the first match, and a record without path
					// identifiers is removed.
					if (pattern != null) {

						boolean patternNotMatching = true;

						for (PathIdentifier identifier : incidentRecordInterface.getPathIdentifiers()) {

							@SuppressWarnings("deprecation")
							ExecPathInterface path = sessionReader.findExecPath(identifier);
							RootExecPathInterface rootExecPathInterface = path.getRootPath();
							// Paths without a root path cannot match and are passed over.
							if (rootExecPathInterface != null) {
								if (pattern.matches(rootExecPathInterface.getTagValue())) {
									patternNotMatching = false;
									break;
								}
							}

						}

						if (patternNotMatching) {
							incIt.remove();
						}
					}
				}
			}
			
			// Runs after whichever query branch and filters were applied.
			removeIgnoredIncidents(this.incidentRecords);
		}
		
		if (this.incidentRecords != null) {
			for (IncidentRecord incidentRecordInterface : this.incidentRecords) { // NOSONAR -- use for-each loop
				
				long startDate = incidentRecordInterface.getStartTime();
				long endDate   = incidentRecordInterface.getEndTime();
				
				// A negative bound is treated as unset. For example, with bounds 1000 to 2000 and
				// a record from 900 to 1500, only updateDiagnoseTimeframeStart(900) is called.
				double diagnoseTimeframeStart = this.analyzer.getDiagnoseTimeframeStart();
				double diagnoseTimeframeEnd   = this.analyzer.getDiagnoseTimeframeEnd();
				
				if (diagnoseTimeframeStart < 0 || startDate < diagnoseTimeframeStart) {
					this.updateDiagnoseTimeframeStart(startDate);
				}
				if (diagnoseTimeframeEnd < 0 || endDate > diagnoseTimeframeEnd) {
					this.updateDiagnoseTimeframeEnd(endDate);
				}
				
				this.analyzer.analyzeIncident(incidentRecordInterface);
			}
		}
	}

	/**
	 * A null selection yields null, not an empty set. Identifiers whose ExtendedPathIdentifier
	 * wrappers are equal collapse into one entry.
	 */
	Set<ExtendedPathIdentifier> toExtendedPathIdentifiers(PathIdentifier[] selectedPathIdentifiers) {
		
		if (selectedPathIdentifiers == null) {
			return null;
		}
		
		Set<ExtendedPathIdentifier> set = new HashSet<ExtendedPathIdentifier>();
		
		for (PathIdentifier pathIdentifier : selectedPathIdentifiers) {
			set.add(new ExtendedPathIdentifier(pathIdentifier));
		}
		
		return set;
	}
	
	/**
	 * @see com.dynatrace.diagnostics.core.analytics.abstractanalyzer.AbstractAnalyzerExecutor#getTotalNumberOfMatchingItems()
	 */
	@Override
	public long getTotalNumberOfMatchingItems() {
		// Reports zero regardless of how many incidents were analyzed.
		return 0;
	}
	
	/** 
	 * remove ignore incidents
	 * @param incidentRecords incidents
	 */
	private void removeIgnoredIncidents(Collection<IncidentRecord> incidentRecords) {
		if (incidentRecords != null) {
			for (Iterator<IncidentRecord> incIt = incidentRecords.iterator(); incIt.hasNext(); ) {
				IncidentRecord incidentRecord = incIt.next();
				if (this.isIgnoredIncident(incidentRecord)) {
					incIt.remove();
				}
			}
		}		
	}
	
	/**
	 * @param incidentRecord to check
	 * @return true if this is an ignored incident
	 */
	private boolean isIgnoredIncident(IncidentRecord incidentRecord) {
		// Only live sessions ignore anything, and the self-monitoring session keeps all its
		// records. For any other live session, records whose system id equals the self-monitoring
		// id are dropped.
		if (!this.liveSession) {
			return false;
		}
		if (this.selfMonitoring) {
			return false;
		}
		if (incidentRecord.getSystemId().equals("dynaTrace Self-Monitoring")) {
			return true;
		}
		return false;
	}
	

}
