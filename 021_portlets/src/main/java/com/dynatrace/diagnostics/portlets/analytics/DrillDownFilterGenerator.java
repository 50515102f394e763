package com.dynatrace.diagnostics.portlets.analytics;

import com.dynatrace.diagnostics.core.analytics.ApiRecord;
import com.dynatrace.diagnostics.core.analytics.MethodCallRecord;
import com.dynatrace.diagnostics.core.analytics.TransactionRecord;
import com.dynatrace.diagnostics.core.datacenter.shared.ExtendedPathIdentifier;
import com.dynatrace.diagnostics.core.incidents.IncidentRecord;
import com.dynatrace.diagnostics.sdk.dashboard.PortletConfig;
import com.dynatrace.diagnostics.sdk.dashboard.PortletTypeInterface;
import com.dynatrace.diagnostics.sdk.string.StringMatch;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.criterias.APIFilterCriterion;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.criterias.APIReference;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.criterias.AbstractFilterCriterion;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.criterias.PurePathFilterCriterion;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.criterias.TimeframeFilterCriterion;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.timeframes.LocationIndependentTimeframe;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.sdk.sessions.SessionType;
import com.dynatrace.diagnostics.server.shared.RuleConfigReference;
import com.dynatrace.diagnostics.server.shared.sdk.analytics.AbstractAnalyzerResultFilterCriterion;
import com.dynatrace.diagnostics.server.shared.sdk.analytics.IncidentFilterCriterion;
import com.dynatrace.diagnostics.server.shared.sdk.analytics.ThreadFilterCriterion;
import com.dynatrace.diagnostics.server.shared.sdk.analytics.TransactionFilterCriterion;
import com.dynatrace.diagnostics.server.shared.sdk.analytics.TransactionPattern;
import com.dynatrace.diagnostics.server.shared.sdk.analytics.TransactionSplitPattern;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.logging.Logger;

/**
 * Class that generates a set of
 * {@link com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.criterias.AbstractFilterCriterion filter criteria} for a drill down
 * target based on the selected resources/services/chart items of a drill down source.
 *
 */
public class DrillDownFilterGenerator {
	
	private static final Logger logger = Logger.getLogger(DrillDownFilterGenerator.class.getName());

	
	/** Configuration of the drill down source */
	private PortletConfig<?> sourceConfig;
	
	/**
	 * Creates a new drill down filter generator instance.
	 * 
	 * @param sourceConfig configuration of the drill down source.
	 */
	public DrillDownFilterGenerator(PortletConfig<?> sourceConfig) {
		// The source config is required because the type, the session reference and the filter
		// config are all read from it later.
		if (sourceConfig == null)
			throw new IllegalArgumentException();
		this.sourceConfig = sourceConfig;
	}
	
	
	/**
	 * Creates the drill down target's filter criteria.
	 * 
	 * @param timeframeBySelection if the selected target was chart object, the timeframe defined by it
	 * <li>only used for targets that support a timeframe filter criterion</li>
	 * <li>overwrites the 'selectedPathIdentifiers' based timeframe, if given</li>
	 * <li>otherwise may be <code>null</code></li>
	 * @param selectedPathIdentifiers the (selected) path identifiers under the mouse cursor in regard of the drill down actor. May be empty, but not <code>null</code>
	 * @param selectedRecords the selected records of the drill down source. Must not be <code>null</code>
	 * @param threadsBySelection the threads defined by the selected charting items. May be <code>null</code>
	 * @param availableThreads the threads available for thread filtering
	 * @param targetType the drill down target's type
	 * @return filter criteria for the requested drill down target
	 */
	public Set<AbstractFilterCriterion> createDashletDrillDownTargetFilterCriteria(LocationIndependentTimeframe timeframeBySelection, Collection<ExtendedPathIdentifier> selectedPathIdentifiers, Collection<?> selectedRecords, Collection<ThreadFilterCriterion.ThreadEntry> threadsBySelection,  Collection<ThreadFilterCriterion.ThreadEntry> availableThreads, PortletTypeInterface targetType) {
		// Every branch casts these records to the record type of its source portlet, so they must
		// match the source type or a ClassCastException follows.
		if (selectedRecords == null)
			throw new IllegalArgumentException();
		
		PortletTypeInterface sourceType = sourceConfig.getType();
		
		Set<Class<? extends AbstractFilterCriterion>> supportedFilterCriterionTypes = targetType.getSupportedFilterCriterionTypes();

		boolean targetSupportsPurePathFiltering = supportedFilterCriterionTypes.contains(PurePathFilterCriterion.class);
		boolean targetSupportsTimeframeFiltering = supportedFilterCriterionTypes.contains(TimeframeFilterCriterion.class);
		boolean targetSupportsThreadFiltering = supportedFilterCriterionTypes.contains(ThreadFilterCriterion.class);
		boolean targetSupportsAPIFiltering = supportedFilterCriterionTypes.contains(APIFilterCriterion.class);
		boolean targetSupportsTransactionFiltering = supportedFilterCriterionTypes.contains(TransactionFilterCriterion.class);
		boolean targetSupportsIncidentFiltering = supportedFilterCriterionTypes.contains(IncidentFilterCriterion.class);

		// Duplicates are dropped by equals, so an active criterion copied from the source that
		// equals a new one is added only once.
		Set<AbstractFilterCriterion> filterCriteria = new HashSet<>(supportedFilterCriterionTypes.size());

		// explicitly enable API filtering for layer breakdown target if applicable
		if ("com.dynatrace.diagnostics.portlets.chart.LayerBreakdown".equals(targetType.getId())) {
			// This criterion is added before the branch chain and without checking the target's
			// supported types, so it can sit beside whatever criterion the chain adds.
			APIFilterCriterion apiFilterCriterion = new APIFilterCriterion();
			Set<APIReference> apiReferences = new HashSet<>();
			if ("com.dynatrace.diagnostics.portlets.Method".equals(sourceType.getId())) {
				for (Object record : selectedRecords){
					// For a Method source each record must be a MethodCallRecord, and its API
					// array is iterated without a null check.
					MethodCallRecord methodCallRecord = (MethodCallRecord)record;
					String[] apiStrings = methodCallRecord.getApi();
					for (String apiString: apiStrings){
						apiReferences.add(new APIReference(apiString));
					}
				}
			} else {
				// Path identifiers with no API strings add nothing. An empty selection gives an
				// empty API list in selectedAPIs mode.
				for (ExtendedPathIdentifier pathIdentifier: selectedPathIdentifiers){
					String[] apiStrings = pathIdentifier.getApiStrings();
					if(apiStrings!=null){
						for (String apiString: apiStrings){
							apiReferences.add(new APIReference(apiString));
						}
					}
				}
			}
			apiFilterCriterion.setMode(APIFilterCriterion.APIFilterMode.selectedAPIs);
			apiFilterCriterion.setSelectedAPIs(apiReferences.toArray(new APIReference[apiReferences.size()]));
			filterCriteria.add(apiFilterCriterion);
		}

		// The branches below are exclusive and tried in this order: live Transaction source, Api
		// source, Incident source, selected paths, path timeframe, thread selection, selection
		// timeframe. Only the first match adds criteria.
		SessionReference sourcePortletSessionReference = sourceConfig.getSessionReference();
		// A missing session reference counts as not live.
		boolean sourceReferencesLiveSession = sourcePortletSessionReference != null && sourcePortletSessionReference.getType() == SessionType.live;
		
		// on a live session, transaction filtering is used for drill down interaction with a 'Transaction' portlet, keeping the other active filter criteria
		if (sourceReferencesLiveSession && "com.dynatrace.diagnostics.portlets.transaction.Transaction".equals(sourceType.getId()) && targetSupportsTransactionFiltering) {
			Set<TransactionPattern> patterns = new HashSet<>();
			TransactionFilterCriterion transactionFilter = new TransactionFilterCriterion();
			for (Object record : selectedRecords){
				TransactionRecord transactionRecord = (TransactionRecord)record;
				String group = transactionRecord.getGroup();
				String transactionName = transactionRecord.getBttName();
				// Records without a business transaction name are skipped. A null or empty group
				// gives a name-only pattern; otherwise the group must match.
				if (transactionName != null) {
					if (group != null && !group.isEmpty()) {
						// the group as a split pattern without measure name, matched exactly
						TransactionPattern pattern = new TransactionPattern(transactionName);
						pattern.addSplitPattern(new TransactionSplitPattern("", group, StringMatch.equals));
						patterns.add(pattern);
					} else {
						patterns.add(new TransactionPattern(transactionName));
					}
				}
			}
			transactionFilter.setPatterns(patterns);
			filterCriteria.add(transactionFilter);

			// The source's active criteria are kept, except analyzer result criteria and a
			// criterion whose class is exactly TransactionFilterCriterion, which the new filter
			// replaces. Subclasses of it are kept. The objects are shared, not copied.
			Collection<AbstractFilterCriterion> activeCriteria = sourceConfig.getFilterConfig().getActiveCriteria();
			for (AbstractFilterCriterion activeCriterion  : activeCriteria) {
				if ( !activeCriterion.getClass().equals(TransactionFilterCriterion.class) && !(activeCriterion instanceof AbstractAnalyzerResultFilterCriterion) )
					filterCriteria.add(activeCriterion);
			}
		}
		// API filtering is used for drill down interaction with an 'Api' portlet, keeping the other active filter criteria
		else if ("com.dynatrace.diagnostics.portlets.api.Api".equals(sourceType.getId()) && targetSupportsAPIFiltering) {
			APIFilterCriterion apiFilterCriterion = new APIFilterCriterion();
			Set<APIReference> apiReferences = new HashSet<>();
			for (Object record : selectedRecords){
				// For an Api source each record must be an ApiRecord.
				ApiRecord apiRecord = (ApiRecord)record;
				String apiName = apiRecord.getApi();
				apiReferences.add(new APIReference(apiName));
			}
			apiFilterCriterion.setMode(APIFilterCriterion.APIFilterMode.selectedAPIs);
			apiFilterCriterion.setSelectedAPIs(apiReferences.toArray(new APIReference[apiReferences.size()]));
			// set filter
			filterCriteria.add(apiFilterCriterion);
			// As above, only a criterion of exactly APIFilterCriterion class is replaced, and
			// analyzer result criteria are dropped.
			Collection<AbstractFilterCriterion> activeCriteria = sourceConfig.getFilterConfig().getActiveCriteria();
			for (AbstractFilterCriterion activeCriterion  : activeCriteria) {
				if ( !activeCriterion.getClass().equals(APIFilterCriterion.class) && !(activeCriterion instanceof AbstractAnalyzerResultFilterCriterion) )
					filterCriteria.add(activeCriterion);
			}
		}
		// drill down interaction with incident portlets filters by the selected time frame and the rules of the selected incidents
		else if ("com.dynatrace.diagnostics.portlets.chart.Incident".equals(sourceType.getId()) && targetSupportsIncidentFiltering) {
			
			// The selection timeframe is set as given, even when it is null.
			TimeframeFilterCriterion timeFrameCriterion = new TimeframeFilterCriterion();
			timeFrameCriterion.setTimeframe(timeframeBySelection);
			filterCriteria.add(timeFrameCriterion);

			IncidentFilterCriterion incidentFilterCriterion = new IncidentFilterCriterion();
			// Several incidents of the same rule collapse into one rule reference.
			Collection<RuleConfigReference> rules = new HashSet<RuleConfigReference>();
			for (Object record : selectedRecords){
				IncidentRecord incidentRecord = (IncidentRecord) record;
				rules.add(incidentRecord.getRuleConfigReference());
			}
			incidentFilterCriterion.setRulesMode(IncidentFilterCriterion.RulesMode.selected);
			incidentFilterCriterion.setRules(rules);
			filterCriteria.add(incidentFilterCriterion);

		}
		// PurePath filtering by the selected paths
		else if (targetSupportsPurePathFiltering && !selectedPathIdentifiers.isEmpty()){
			// Checked before the timeframe branches, so a target that supports both gets PurePath
			// filtering whenever paths are selected.
			PurePathFilterCriterion purePathCriterion = new PurePathFilterCriterion();
			purePathCriterion.setMode(PurePathFilterCriterion.PurePathFilterMode.selectedPaths);
			purePathCriterion.setSelectedPathIdentifiersFromExtended(selectedPathIdentifiers);
			filterCriteria.add(purePathCriterion);
		}
		// time frame filtering for targets depending on a time frame filter criterion
		else if (targetSupportsTimeframeFiltering && !selectedPathIdentifiers.isEmpty()) {
			
			LocationIndependentTimeframe timeframe = timeframeBySelection;
			// A chart-defined timeframe overrides the one spanned by the selected paths.
			if (timeframeBySelection == null)
				timeframe = ExtendedPathIdentifier.getPathTimeframe(selectedPathIdentifiers);
			TimeframeFilterCriterion timeFrameCriterion = new TimeframeFilterCriterion();
			timeFrameCriterion.setTimeframe(timeframe);
			filterCriteria.add(timeFrameCriterion);
		}
		else if (targetSupportsThreadFiltering && threadsBySelection != null) {
			ThreadFilterCriterion threadCriterion = new ThreadFilterCriterion();
			threadCriterion.setAvailableThreads(availableThreads);
			threadCriterion.setSelectedThreads(threadsBySelection);
			threadCriterion.setEnabled(true);
			filterCriteria.add(threadCriterion);
		}
		// time frame filtering for targets depending on a time frame filter criterion
		else if (targetSupportsTimeframeFiltering && timeframeBySelection != null) {
			// Reached only when no paths are selected and no thread selection applies.
			TimeframeFilterCriterion timeFrameCriterion = new TimeframeFilterCriterion();
			timeFrameCriterion.setTimeframe(timeframeBySelection);
			filterCriteria.add(timeFrameCriterion);
		}
		else
			logger.warning("Drill down target has neither a PurePath filter criterion nor a time frame filter criterion!");
		
		// May hold only the layer breakdown API criterion, or nothing at all, when no branch
		// matched.
		return filterCriteria;
	}

}
