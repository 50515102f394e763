/*
 * Aggregates business transaction results from PurePaths into TransactionRecord objects, keyed by
 * transaction config, splittings, application name and, in one mode, by measure. When reanalysis
 * is requested and the application config has transaction configs, the path callbacks feed each
 * root path, subpath and node to a realtime metric path analyzer driver. In every other case
 * stored business transaction data is read from the data provider. At each exec path end,
 * collectTransactions filters the transactions and creates or updates records, and getRecords
 * computes rates, drops unsplit duplicates and can keep only the top X. initialize must run before
 * the path callbacks, because it builds the driver they use.
 */
package com.dynatrace.diagnostics.core.analytics;

import com.dynatrace.diagnostics.core.analytics.GenericKeyProvider.GenericKey;
import com.dynatrace.diagnostics.core.analytics.abstractanalyzer.SessionConfigProvider;
import com.dynatrace.diagnostics.core.datacenter.RealtimeSubscriptionManager;
import com.dynatrace.diagnostics.core.datacenter.SubscriptionManagerInterface;
import com.dynatrace.diagnostics.core.datacenter.access.SessionBasedNodeDataProvider;
import com.dynatrace.diagnostics.core.datacenter.access.SessionBasedPurePathDataProvider;
import com.dynatrace.diagnostics.core.datacenter.access.SessionBasedPurePathDataUpdater;
import com.dynatrace.diagnostics.core.datacenter.filestore.session.SessionReadingOptions;
import com.dynatrace.diagnostics.core.realtime.TransactionSplitter;
import com.dynatrace.diagnostics.core.realtime.analyzers.shared.DeltaGeneratorSupport;
import com.dynatrace.diagnostics.core.realtime.analyzers.shared.OnDemandRealtimeMetricPathAnalyzerDriver;
import com.dynatrace.diagnostics.core.realtime.analyzers.shared.RealtimeMetricAnalyzer;
import com.dynatrace.diagnostics.core.realtime.analyzers.shared.RealtimeMetricPathAnalyzerInterface;
import com.dynatrace.diagnostics.core.realtime.analyzers.shared.RealtimeUtils;
import com.dynatrace.diagnostics.core.realtime.measures.MeasureCenter;
import com.dynatrace.diagnostics.core.timeseries.TimeSeriesCenterFactory;
import com.dynatrace.diagnostics.core.timeseries.TimeSeriesCenterInterface;
import com.dynatrace.diagnostics.global.counter.StatCounter;
import com.dynatrace.diagnostics.sdk.analytics.AnalyzerParameters;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.FilterConfigInterface;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.criterias.AbstractFilterCriterion;
import com.dynatrace.diagnostics.sdk.sessions.LiveSessionReference;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.sdk.sessions.SessionType;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableColumnComponent;
import com.dynatrace.diagnostics.sdk.ui.resources.global.GlobalMessageConstants;
import com.dynatrace.diagnostics.sdk.units.AggregationType;
import com.dynatrace.diagnostics.sdk.units.AggregationTypes;
import com.dynatrace.diagnostics.server.shared.ApplicationConfig;
import com.dynatrace.diagnostics.server.shared.rta.DefaultRTAConfigManager;
import com.dynatrace.diagnostics.server.shared.sdk.analytics.EndUserPathMetaInfoFilterCriterion;
import com.dynatrace.diagnostics.server.shared.sdk.analytics.TopXFilterCriterion;
import com.dynatrace.diagnostics.server.shared.sdk.analytics.TransactionMetaInfoFilterCriterion;
import com.dynatrace.diagnostics.server.shared.sdk.analytics.TransactionPattern;
import com.dynatrace.diagnostics.types.measure.MeasureReferenceInterface;
import com.dynatrace.diagnostics.types.purepath.BusinessTransactionData;
import com.dynatrace.diagnostics.types.purepath.ExecPathInterface;
import com.dynatrace.diagnostics.types.purepath.ExecPathNodeInterface;
import com.dynatrace.diagnostics.types.purepath.RootExecPathInterface;
import com.dynatrace.diagnostics.core.common.SystemIdAware;
import com.dynatrace.diagnostics.types.purepath.TransactionConfigInstance;
import com.dynatrace.diagnostics.types.purepath.TransactionConfigInterface;
import com.dynatrace.diagnostics.types.purepath.util.ApplicationNameBeautifier;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

public class TransactionAnalyzer extends AbstractPurePathBasedAnalyzer
{	
	/**
	 * Result records. Each stored key object is one that is never reused afterwards, because
	 * keyHolder is replaced right after every put.
	 */
	private final Map<GenericKey,TransactionRecord> records = new HashMap<GenericKey,TransactionRecord>();
	/**
	 * Reusable lookup keys. On every lookup, singleKey is refilled through with(...) and splitKey
	 * is nested inside it. After singleKey becomes a map key, a fresh holder is created so the
	 * stored key is not overwritten by the next lookup.
	 */
	private KeyHolder keyHolder = new KeyHolder();
	private static class KeyHolder
	{
		private final GenericKey singleKey = new GenericKey();
		private final GenericKey splitKey = new GenericKey();
	}
	/**
	 * Ids of transaction configs seen with non-null splittings. getRecords and
	 * getCurrentNumberOfResultRecords use it to drop or skip unsplit records of those configs.
	 */
	private final Set<String> transactionIdsWithSplittings = new HashSet<String>();
	/**
	 * Filled by trackSplittings only for ids that arrive unsplit after the same id has already
	 * arrived with splittings.
	 */
	private final Set<String> transactionIdsWithoutSplittings = new HashSet<String>();
	
	private ApplicationConfig applicationConfig = null;
	
	private static final Logger LOGGER = Logger.getLogger(TransactionAnalyzer.class.getName());	
	
	/**
	 * The same instance is passed as both time series arguments of the path metric analyzer and to
	 * the subscription manager. It is shut down in finalize.
	 */
	private final TimeSeriesCenterInterface timeSeriesCenter = TimeSeriesCenterFactory.createUnlimitedTimeSeriesCenter();
	private OnDemandRealtimeMetricPathAnalyzerDriver realtimeAnalyzerDriver = null;
	private SubscriptionManagerInterface subscriptionManager = null;
	/**
	 * Refreshed from the analyzer parameters at every exec path start. The subpath and node
	 * callbacks read it to decide whether to forward to the driver.
	 */
	private boolean reAnalyse = true;
	private boolean analyzeEnabled = true;
	private boolean storedSession = false;
	/**
	 * Set per root path in analyzeExecPathStart, read by analyzeExecPathEnd and
	 * collectTransactions, then cleared at the end of the path.
	 */
	private boolean hasTransactionConfigs = false;
	private Collection<TransactionMetaInfoFilterCriterion> transactionFilterCriteria = null;
	private TopXFilterCriterion topXCriterion = null;

	/**
	 * Set only in the name-filtered branch of collectTransactions, when the first record there is
	 * created. While it is null, limitToTopX returns the records unlimited.
	 */
	private TransactionConfigInstance firstTransactionConfig = null;
	
	/**
	 * Top-X column indexes below this are treated as invalid. For example, an index of 5 leaves
	 * the records unlimited, while 20 or more is applied.
	 */
	public static final int PREDEFINED_COLUMN_LENGTH = 20;
	
	/**
	 * Passed to RealtimeMetricAnalyzer.createPathMetricAnalyzer in initialize. It may be null.
	 */
	final TransactionSplitter transactionSplitter;
	
	/**
	 * Supplies the system id to the realtime analyzer and the subscription manager. Its session
	 * reference is set at the start of initialize, before either of them is created.
	 */
	private final LocalSystemIdProvider localSystemIdProvider = new LocalSystemIdProvider();
	
	public TransactionAnalyzer(AnalyzerParameters ap)
	{
		// Delegates with a null splitter.
		this(ap, null);
	}
	/**
	 * constructor
	 * @param ap analyzerparameters
	 * @param transactionSplitter splitter passed to the realtime metric analyzer, may be null
	 */
	public TransactionAnalyzer(AnalyzerParameters ap, TransactionSplitter transactionSplitter)
	{		
		super(ap);
		this.transactionSplitter = transactionSplitter;
	}

	/**
	 * Returns false only when the path is reanalysed against configured transactions, after
	 * handing it to the driver. In every other case it returns true and nothing is forwarded.
	 */
	@Override
	public boolean analyzeExecPathStart(final RootExecPathInterface repi, 
										final SessionBasedPurePathDataProvider provider) throws IOException
	{
		// When analysis is disabled, this returns before reAnalyse is refreshed, so the previous
		// value stays in effect for the other callbacks.
		if(!analyzeEnabled){
			return true;
		}
		// With no analyzer parameters, the previous reAnalyse value (true at first) is kept.
		if(getAnalyzerParameters() != null) 
			reAnalyse = getAnalyzerParameters().isReAnalyse();		
		
		if(reAnalyse){
			if(applicationConfig != null 
			   && applicationConfig.getTransactionConfigs() != null 
			   && applicationConfig.getTransactionConfigs().size() != 0)
			{
				// This flag tells analyzeExecPathEnd to close the path in the driver and tells
				// collectTransactions to take transactions from the root path.
				hasTransactionConfigs = true;
				
				// make sure the first node of the purepath is loaded
				if(repi.getFirstNode() == null) {
					// The driver needs the first node. readFirstNode is expected to attach it to
					// repi, which the assert checks when assertions are enabled.
					provider.readFirstNode();
					assert (repi.getFirstNode() != null) : "readFirstNode didn't set the read node to the execPath it belongs to";
				}

				
				// The driver is created in initialize, so initialize must have run before this
				// call.
				realtimeAnalyzerDriver.analyzeExecPathStart(repi, getProcessType());					
				return false;				
			}
			// Reanalysis without transaction configs leaves hasTransactionConfigs false, so
			// collectTransactions later reads the stored data instead.
			return true; 
		}
		return true;
	}

	/**
	 * The process type passed to the driver at path start and end. Subclasses can override it.
	 */
	protected int getProcessType() {
		return 0;
	}
	
	@Override
	public void analyzeExecPathEnd(	final RootExecPathInterface repi, 
									final SessionBasedPurePathDataProvider provider, 
									final SessionBasedPurePathDataUpdater databaseUpdater)
	{
		// Ends the path in the driver only if analyzeExecPathStart started it there, which keeps
		// start and end calls paired.
		if(hasTransactionConfigs){
			realtimeAnalyzerDriver.analyzeExecPathEnd(repi, getProcessType());			
		} 
		// This must run before the flag is cleared, since collectTransactions reads
		// hasTransactionConfigs to choose where the transactions come from.
		collectTransactions(repi, provider);	
		// Reset so that the next root path starts without configs until its own start callback
		// sets the flag again.
		hasTransactionConfigs = false;			
	}

	@Override
	public boolean analyzeSubPathStart(	final ExecPathInterface epi, 
										final ExecPathNodeInterface epni, 
										final SessionBasedNodeDataProvider provider,
										final boolean passLinkNodes) throws IOException
	{
		// This check uses only reAnalyse, not hasTransactionConfigs. When reanalysing, node
		// attachments are loaded before the driver sees the subpath, and false is returned.
		if(!reAnalyse) 
			return true;
			
		provider.readNodeAttachments();			
			
		realtimeAnalyzerDriver.analyzeSubPathStart(epi, epni);
		return false;	
	}

	@Override
	public void analyzeSubPathEnd(	final ExecPathInterface epi, 
									final ExecPathNodeInterface epni,
									final SessionBasedNodeDataProvider provider) throws IOException
	{		
		if(!reAnalyse) 
			return;					
			
		// Attachments are loaded before the driver processes the subpath end, as at the subpath
		// start.
		provider.readNodeAttachments();			
		realtimeAnalyzerDriver.analyzeSubPathEnd(epi, epni);				
		
	}	
	
	@Override
	public void analyzeExecPathNode(final ExecPathNodeInterface epni, final SessionBasedNodeDataProvider provider) throws IOException 
	{
		// Each node is forwarded only while reanalysing, with its attachments loaded first.
		if(!reAnalyse) 
			return;	
		provider.readNodeAttachments();
		realtimeAnalyzerDriver.analyzeExecPathNode(epni);
	}

	@Override
	public int getCurrentNumberOfResultRecords()
	{
		// Excludes unsplit records that getRecords will drop. Example: 3 records, 1 of them
		// unsplit with an id in transactionIdsWithSplittings, gives 2.
		int count = records.values().size();
		for (TransactionRecord tr : records.values()) {
			if (tr != null && tr.getSplittings() == null && transactionIdsWithSplittings.contains(tr.getTransactionKeyId()))
				count--;
		}
		return count;
	}

	@Override
	public Collection<TransactionRecord> getRecords()
	{
		// This mutates the record map itself. Records removed here are gone for good, and later
		// counts reflect the removal. calculateRates runs on every non-null record before the
		// removal check.
		for (Iterator<TransactionRecord> i = records.values().iterator(); i.hasNext(); ) {
			TransactionRecord tr = i.next();
			if (tr == null) continue;
			tr.calculateRates();

			// Drops a record without splittings when the same config id produced split records
			// too. For example, records A/x, A/y and an unsplit A leave only A/x and A/y.
			if((transactionIdsWithSplittings != null && !transactionIdsWithSplittings.isEmpty() && 
					tr.getSplittings() == null && transactionIdsWithSplittings.contains(tr.getTransactionKeyId()))){
				i.remove();
			}
		}					
		
		// Returns the live values view of the map when no top-X limit applies, and otherwise a new
		// list.
		return limitToTopX(records.values());
		
	}
	
	/**
	 * Only the top X records according to a given combination of column and X are returned
	 * @param unlimitedRecordsFromIterator
	 * @return
	 */
	private final Collection<TransactionRecord> limitToTopX(final Collection<TransactionRecord> unlimitedRecordsFromIterator)
	{
		// The checks below return the input unchanged for an empty input, a missing or inactive
		// criterion, no transaction config seen yet, or a column index below
		// PREDEFINED_COLUMN_LENGTH.
		if(unlimitedRecordsFromIterator == null 
			 || unlimitedRecordsFromIterator.isEmpty()
			 || topXCriterion == null
			 || !topXCriterion.isActive()
		){
			return unlimitedRecordsFromIterator;			
		}
		
		if(firstTransactionConfig == null){
			//no transaction config found yet
			return unlimitedRecordsFromIterator;
		}
		
		if(topXCriterion.getColumnIndex() < PREDEFINED_COLUMN_LENGTH){
			//invalid column index
			return unlimitedRecordsFromIterator;			
		}
					
		final int maxNrOfRecords = topXCriterion.getMaxNrOfRecords();
		// The records are copied so that sorting does not touch the map's values view.
		final List<TransactionRecord> orderedUnlimitedRecords = new ArrayList<TransactionRecord>(unlimitedRecordsFromIterator);
		//determine sorting direction
		TableColumnComponent.SortDirection sortDirection = TableColumnComponent.SortDirection.None;;
		final TopXFilterCriterion.TopXFilterMode mode = this.topXCriterion.getMode();
		final String columnLabel = topXCriterion.getColumnLabel();
		
		switch(mode){
		case highestValues:
			sortDirection = TableColumnComponent.SortDirection.Down;
			break;
		case lowestValues:
			sortDirection = TableColumnComponent.SortDirection.Up;
		}
		// Collections.sort is stable, so records with equal values keep their relative order.
		Collections.sort(orderedUnlimitedRecords, new TransactionRecordComparator(sortDirection, columnLabel ));
		final List<TransactionRecord> limitedRecords = new ArrayList<TransactionRecord>(maxNrOfRecords);
		// Takes at most maxNrOfRecords records. For example, a maximum of 10 with 4 records
		// returns all 4, and a maximum of 0 returns an empty list.
		for(int i = 0; i < maxNrOfRecords && i < orderedUnlimitedRecords.size(); i++){
			limitedRecords.add(orderedUnlimitedRecords.get(i));
		}
		return limitedRecords;
			
	}

	/**
	 * Compares transaction records by the value of the configured column.
	 */
	private static final class TransactionRecordComparator implements Comparator<TransactionRecord>{
		private final TableColumnComponent.SortDirection sortDirection;
		private String columnLabel;
		/**
		 * The default aggregation, used when the label has no aggregation part or the lookup
		 * throws.
		 */
		private AggregationType aggregationType = AggregationTypes.AVG;
		
		public TransactionRecordComparator(final TableColumnComponent.SortDirection sortDirection, final String columnLabel){
			this.sortDirection = sortDirection;
			this.columnLabel = columnLabel;
			parseColumnLabel();
		}
		
		/**
		 * Splits a label of the form "name [unit] aggregation". The trimmed text after ']' is
		 * looked up as the aggregation type, and the trimmed text before " [" becomes the alias
		 * key. If " [" is present but "] " is not, the label is still truncated and the
		 * aggregation stays AVG.
		 */
		private final void parseColumnLabel(){
			if(columnLabel == null){
				return;
			}
			final int pos = columnLabel.indexOf(" [");
			if(pos != -1){		
				int bracketEndPos = columnLabel.indexOf("] ");
				if(bracketEndPos != -1){
					final String aggregationTypeAsString = columnLabel.substring(bracketEndPos + 1).trim();
					try{				
						this.aggregationType = AggregationTypes.getAggregationType(aggregationTypeAsString);
					}catch(Exception e){
						aggregationType = AggregationTypes.AVG;
					}
				}
				this.columnLabel = columnLabel.substring(0, pos).trim();
			}
		}
		
        @Override
        public int compare(final TransactionRecord transactionRecord1, final TransactionRecord transactionRecord2) {
        	// Up sorts ascending and Down sorts descending, by flipping the result of
        	// compareValues.
        	switch(sortDirection){
        	case None:
        		return 0;
        	case Up:
        		return compareValues(transactionRecord1, transactionRecord2);
        	case Down:
        		return reverseSign(compareValues(transactionRecord1, transactionRecord2));
        	}
        	
        	return 0;
        }
        
        private int compareValues(final TransactionRecord transactionRecord1, final TransactionRecord transactionRecord2){
        	// A null record compares as equal to anything, so it keeps its position relative to
        	// the others.
        	if(transactionRecord1 == null || transactionRecord2 == null){
        		return 0;
        	}
        	
        	final double d1 = getSortValue(transactionRecord1);
        	final double d2 = getSortValue(transactionRecord2);
        	if(d1 < d2){
        		return -1;
        	}
        	if(d1 > d2){
        		return 1;
        	}
        	
        	return 0;
        }
        
        /**
         * A record without alias counters, or without a counter for the label, sorts as -1. Such
         * records come first in ascending order and last in descending order, relative to
         * non-negative values.
         */
        private double getSortValue(final TransactionRecord tr){        	
        	final Map<String, StatCounter> aliasCounters = tr.getAliasCounters();        	
        	if(aliasCounters == null)
        		return -1;
        	
        	final StatCounter statCounter = aliasCounters.get(columnLabel);
        	if(statCounter == null)
        		return -1;
        	
        	return RealtimeUtils.statCounterToValue(statCounter, aggregationType.getAggregation());            
        }
        
        /**
         * compareValues only returns -1, 0 or 1, so these three cases cover every input.
         */
        private int reverseSign(final int sign){
        	if(sign == 1){
        		return -1;
        	}
        	if(sign == -1){
        		return 1;
        	}
        	
        	return 0;
        }
    	
    }
    
	
	@Override
	@SuppressWarnings("deprecation")
	protected void initialize(final SessionConfigProvider scp) throws IOException
	{
		// The order of steps matters. The session reference goes into localSystemIdProvider before
		// the analyzer and the subscription manager, which both receive that provider, are built.
		// applicationConfig must be non-null here, because its metric group factory and measure
		// subscription are read.
		final SessionReference sessionReference = scp.getSessionReference();
		
		this.analyzeEnabled = true;
		this.storedSession = (sessionReference.getType() == SessionType.stored);
		this.applicationConfig = scp.getApplicationConfig();
		localSystemIdProvider.setSessionReference(sessionReference);
		final MeasureCenter mc = new MeasureCenter(false);
		final DefaultRTAConfigManager defaultRTAConfigManager = new DefaultRTAConfigManager(applicationConfig);
		final RealtimeMetricPathAnalyzerInterface rpma = RealtimeMetricAnalyzer.createPathMetricAnalyzer(
				timeSeriesCenter,
				timeSeriesCenter,
				localSystemIdProvider,
				/*temporaryTimeSeriesBufferReferences*/ null, 
				applicationConfig,
				mc,
				applicationConfig.getMetricGroupFactory(),
				false,
				null,
				null,
				this.transactionSplitter,
				new DeltaGeneratorSupport(10, 1000),
				null,
				defaultRTAConfigManager
		);
		
		realtimeAnalyzerDriver = new OnDemandRealtimeMetricPathAnalyzerDriver(rpma);
		// The subscription manager works on the same time series center as the analyzer and on the
		// analyzer that the driver wraps.
		subscriptionManager = new RealtimeSubscriptionManager(timeSeriesCenter, realtimeAnalyzerDriver.get(), null, localSystemIdProvider);
	
		// The subscription is synchronised once the manager exists, before any path reaches the
		// driver.
		subscriptionManager.syncSubscription(
			null,
			applicationConfig.getMeasureSubscription(),
			true
		);
		
		// The exception comes after the driver and subscriptions are already set up, so the
		// combination of continuous session recording and reanalysis is rejected only at the end.
		if(sessionReference instanceof LiveSessionReference)
		{
			final LiveSessionReference liveSessionReference = (LiveSessionReference)sessionReference;
			if(liveSessionReference.isContinuousSessionRecordingEnabled() && getAnalyzerParameters().isReAnalyse())
			{
				throw new UnsupportedOperationException(GlobalMessageConstants.WARNING_REANALYSIS_ON_CONTINUOUS_SESSION_NOT_SUPPORTED);
			}
		}
	}
	
	@Override
	public void applyExternalFilters(final FilterConfigInterface fci)
	{
		// The criteria are kept here for passesFilters, whether or not they are removed from the
		// filter config below.
		transactionFilterCriteria = fci.getCriteria(TransactionMetaInfoFilterCriterion.class);
				
		final TransactionAnalyzerParameters taps = getAnalyzerParameters();
		if(taps != null)
		{
			// storedSession is set by initialize and is false before it runs, so removal only
			// happens when initialize came first.
			if(taps.isReAnalyse() && storedSession)
			{
				//remove all used filter criteria
				if(transactionFilterCriteria!=null && !transactionFilterCriteria.isEmpty())
				{
					fci.getAllCriteria().removeAll(transactionFilterCriteria);
				}				
			}			
		}
		
		// This may be null, in which case limitToTopX applies no limit.
		topXCriterion = fci.getCriterion(TopXFilterCriterion.class);
	}
	
	@Override
	public TransactionAnalyzerParameters getAnalyzerParameters() {
		// The parameters must be TransactionAnalyzerParameters, or this cast throws
		// ClassCastException.
		return (TransactionAnalyzerParameters)super.getAnalyzerParameters();
	}
	
	/**
	 * Picks the source of the business transactions, then either builds one record per config,
	 * split and application when a name is requested, or one record per measure otherwise. Records
	 * are created on the first hit and updated on every hit.
	 */
	private void collectTransactions(final RootExecPathInterface repi, final SessionBasedPurePathDataProvider purePathDataProvider){
		final List<BusinessTransactionData> businessTransactions = new ArrayList<BusinessTransactionData>();
		// This source is used only for a reanalysed stored session with transaction configs. It
		// takes the transactions held on the root path itself.
		if(reAnalyse && storedSession && hasTransactionConfigs)
		{
			if(LOGGER.isLoggable(Level.FINEST))
				LOGGER.log(Level.FINEST, "using transactions via reanalyzed purepath");
			
			final List<BusinessTransactionData> rootTransactions = repi.getBusinessTransactions();
			if(rootTransactions != null){
				businessTransactions.addAll(rootTransactions);
			}
		}
		else
		{
			if(LOGGER.isLoggable(Level.FINEST))
				LOGGER.log(Level.FINEST, "using transactions via purepathdataprovider");
			// An IOException is logged and skipped. If the first read succeeded and the visit read
			// failed, the transactions from the first read are still recorded.
			try {
				final List<BusinessTransactionData> transactions = purePathDataProvider.readBusinessTransactionData();
				if(transactions != null)
				{
					businessTransactions.addAll(transactions);
				}
				final List<BusinessTransactionData> businessTransactionsFromVisits = purePathDataProvider.readBusinessTransactionDataFromVisits();
				if(businessTransactionsFromVisits != null)
				{
					businessTransactions.addAll(businessTransactionsFromVisits);
				}
			} catch (IOException e) {
				if(LOGGER.isLoggable(Level.WARNING))
					LOGGER.log(Level.WARNING, "Unable to get business transaction data", e);
			}				
		}
		// With no transactions, no record is created or updated.
		if(businessTransactions.isEmpty()){
			return;
		}
		
		final TransactionAnalyzerParameters taps = getAnalyzerParameters();

		// End-user paths use the UEM action failure flag, and all other paths use the transaction
		// failure flag.
		final boolean failed = repi.isEndUserPath() ? repi.isPurePathErrorFailingUEMActionDetected() :
														repi.isPurePathErrorFailingTransactionDetected();
		// With a name, records are keyed without a measure and take the transaction's first
		// measure and single value. Without a name, the else branch creates one record per
		// measure. Meta-info, context and built-in filters apply only in that else branch.
		if(taps!=null && taps.getName()!=null)
		{			
			for (BusinessTransactionData businessTransactionData : businessTransactions) {
				// Entries with no measurements are skipped, so getFirstMeasure is only reached
				// when at least one measurement exists.
				if(businessTransactionData.getMeasurements().isEmpty()) 
					continue;			
											
				final MeasureReferenceInterface mr = businessTransactionData.getFirstMeasure();
				final Double value = businessTransactionData.getValue();
				
				//skip transactions not matching the name filter
				if(!matchesNameFilter(taps, businessTransactionData))
					continue;
				
				// Splittings are tracked before the key is built, so getRecords can later drop
				// unsplit duplicates.
				trackSplittings(businessTransactionData);				
				final TransactionConfigInstance transactionConfigInstance = businessTransactionData.getTransactionConfigInstance();
				final TransactionConfigInterface transactionConfig = transactionConfigInstance.getTransactionConfig();
				// The lookup key is config id, splittings and application name, built in the
				// reusable holder. On a miss, the holder's singleKey is stored and the holder is
				// replaced.
				final GenericKey key = keyHolder.singleKey.with(
						transactionConfigInstance.getKeyId(), 
						keyHolder.splitKey.withArray(businessTransactionData.getSplittings()), 
						ApplicationNameBeautifier.getApplicationName(repi));
				
				TransactionRecord rec = records.get(key);
				if(rec == null){														
					// This is the only place firstTransactionConfig is set, which is what lets
					// top-X limiting apply.
					if(firstTransactionConfig == null){
						firstTransactionConfig = transactionConfigInstance;
					}
						
					rec = new TransactionRecord(transactionConfigInstance, mr, businessTransactionData.getSplittings(), (Map) businessTransactionData.getMeasurements());				
					rec.setContext(transactionConfig.getServiceContext());	
					records.put(keyHolder.singleKey, rec);
					keyHolder = new KeyHolder();	// use next temporary key object
				}
										
				// Drilldown data is added on every hit, not just when the record is created.
				addDrilldownDataToRecord(rec, repi);
												
				rec.update(value, repi.getDuration(), repi.getCPUDuration(), (Map) businessTransactionData.getMeasurements(), failed, repi.getVisit(), ApplicationNameBeautifier.getApplicationName(repi));
			}
			
		}
		else{
			for (BusinessTransactionData businessTransactionData : businessTransactions) {
				if (!passesFilters(businessTransactionData)) continue;
				
				final TransactionConfigInstance transactionConfigInstance = businessTransactionData.getTransactionConfigInstance();
				final TransactionConfigInterface transactionConfig = transactionConfigInstance.getTransactionConfig();
				
				// skip transactions of another context and non built-in transactions if the analyzer parameters request this
				if ((taps!=null && taps.getContext()!=null && taps.getContext()!=transactionConfig.getServiceContext())
					||	(taps!=null && taps.isCheckIsBuiltIn() && transactionConfig.isUserdefined())//user defined transaction but only build-in transactions are valid
				) continue;
				
				Map<MeasureReferenceInterface, Double> measurements = businessTransactionData.getMeasurements();
				// One record per non-null measure and value pair. For example, a transaction with
				// m1=5 and m2=7 under the same config and splitting gives two records, updated
				// with 5 and 7 respectively.
				for (Map.Entry<MeasureReferenceInterface, Double> m : measurements.entrySet()) {
				
					final MeasureReferenceInterface mr = m.getKey(); if (mr==null) continue;
					final Double value = m.getValue(); if (value==null) continue;
					
					// This is called once per measure. The set checks make repeated calls for the
					// same transaction add nothing new.
					trackSplittings(businessTransactionData);
					
					// Unlike the named branch, the key also includes the measure's key id.
					final GenericKey key = keyHolder.singleKey.with(
						transactionConfigInstance.getKeyId(), 
						mr.getKeyId(), 
						keyHolder.splitKey.withArray(businessTransactionData.getSplittings()),  
						ApplicationNameBeautifier.getApplicationName(repi));
				
					TransactionRecord rec = records.get(key);
					if (rec==null){

						// firstTransactionConfig is not set in this branch, so if only this branch
						// runs, top-X stays unlimited.
						rec = new TransactionRecord(transactionConfigInstance, mr, businessTransactionData.getSplittings(), (Map) businessTransactionData.getMeasurements());				
						rec.setContext(transactionConfig.getServiceContext());	
						records.put(keyHolder.singleKey, rec);
						keyHolder = new KeyHolder();	// use next temporary key object
					}
					
					addDrilldownDataToRecord(rec, repi);
								
					rec.update(value, repi.getDuration(), repi.getCPUDuration(), (Map) businessTransactionData.getMeasurements(), failed, repi.getVisit(), ApplicationNameBeautifier.getApplicationName(repi));
				
				}
			}
		}					
	}
	
	/**
	 * The order of arrival matters. An unsplit occurrence of an id is added to
	 * transactionIdsWithoutSplittings only if a split occurrence of that id came earlier.
	 */
	private void trackSplittings(final BusinessTransactionData businessTransactionData)
	{
		if (businessTransactionData.getSplittings() != null)
		{
			if (!transactionIdsWithSplittings.contains(businessTransactionData.getTransactionConfigInstance().getKeyId()))
				transactionIdsWithSplittings.add(businessTransactionData.getTransactionConfigInstance().getKeyId());
		}
		else
		{
			if (!transactionIdsWithoutSplittings.contains(businessTransactionData.getTransactionConfigInstance().getKeyId()) &&
				transactionIdsWithSplittings.contains(businessTransactionData.getTransactionConfigInstance().getKeyId()))
					transactionIdsWithoutSplittings.add(businessTransactionData.getTransactionConfigInstance().getKeyId());
		}		
	}
	
	/**
	 * will return true if no name filtering is necessary
	 * or if the transaction instance has the requested name
	 * @param taps
	 * @param businessTransactionData
	 * @return
	 */
	private boolean matchesNameFilter(final TransactionAnalyzerParameters taps, final BusinessTransactionData businessTransactionData)
	{
		if(taps==null){
			return true;
		}
		if(taps.getName()==null){
			return true;
		}
		
		// An exact, case-sensitive match against the config's key id.
		return taps.getName().equals(businessTransactionData.getTransactionConfigInstance().getKeyId());
	}
	
	/**
	 * Error-detection transactions always fail this check. With no criteria everything else
	 * passes. Otherwise a transaction passes only if some active criterion has a pattern with the
	 * same transaction name, and either the transaction has no split map or the pattern matches
	 * it. A non-empty list whose criteria are all null or inactive rejects every transaction.
	 */
	private boolean passesFilters(final BusinessTransactionData businessTransactionData){
		if(skipErrorDetectionTransaction(businessTransactionData)){
			return false;
		}
		if(transactionFilterCriteria == null || transactionFilterCriteria.isEmpty()){
			return true;
		}
		for(final TransactionMetaInfoFilterCriterion transactionFilterCriterion : transactionFilterCriteria){
			if (transactionFilterCriterion==null || !transactionFilterCriterion.isActive()) continue;
			//at least one pattern has to match
			for(final TransactionPattern pattern : transactionFilterCriterion.getPatterns()){
				final String transactionName1 = pattern.getTransactionName();
				final String transactionName2 = businessTransactionData.getTransactionConfigInstance().getKeyId();
				final boolean matchingTransactionName = transactionName1 != null && transactionName2 != null && transactionName1.equals(transactionName2);
				if(matchingTransactionName){
					final Map<String, String> splits = businessTransactionData.getMeasuresToSplits();
					// Without a split map, a matching name alone is enough to pass.
					if(splits == null){
						return true;
					}
					if(pattern.matchesSplitPatterns(splits)){
						return true;
					}
				}
			}			
		}
		return false;
	}
	
	/**
	 * A protected hook that subclasses can override to change which transactions passesFilters
	 * rejects first.
	 */
	protected boolean skipErrorDetectionTransaction(final BusinessTransactionData businessTransactionData){
		return businessTransactionData.getTransactionConfigInstance().getTransactionConfig().isErrorDetection();
	}

	@Override
	protected void finalize() throws Throwable 
	{
		// The time series center is shut down when this analyzer is garbage collected.
		timeSeriesCenter.shutdown();
		super.finalize();
	}
	


	@Override
	public Collection<AbstractFilterCriterion> getAnalyzerFilters() {
		return AbstractFilterCriterion.list(new EndUserPathMetaInfoFilterCriterion(true, true));
	}
	@Override
	public boolean alwaysPassLinkNodes() {
		// Always true, whatever the configuration.
		return true;
	}
	
	public TimeSeriesCenterInterface getTimeSeriesCenter()
	{
		return timeSeriesCenter;
	}
	
	/**
	 * Returns the unique id of the session given in initialize. setSessionReference must be called
	 * before getSystemId, or getSystemId dereferences null.
	 */
	private static final class LocalSystemIdProvider implements SystemIdAware
	{
		private SessionReference sessionReference;
		
		/**
		 * 
		 * @param sessionReference the sessionreference used by the wrapping transactionAnalyzer
		 */
		public void setSessionReference(SessionReference sessionReference)
		{
			this.sessionReference = sessionReference;
		}
		@Override
		public String getSystemId()
		{
			return sessionReference.getUniqueSessionId();
		}		
	}
	
	// only visits are read
	@Override
	public SessionReadingOptions getDeserializationOptions(){
		// Only readVisits is set, and the other options keep their defaults.
		SessionReadingOptions options = new SessionReadingOptions();
    	options.readVisits = true;
    	
    	return options;
	}
	
}
