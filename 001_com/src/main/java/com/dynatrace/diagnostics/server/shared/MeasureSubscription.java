/*
 * Holds a subscription: a list of measure references, each pairing a key id with a measure bound
 * to a metric. The list rejects duplicate adds, retires replaced entries by negating their runtime
 * id, and tracks a revision UUID under a mutex. Static factories build preset subscriptions by
 * walking the metric groups of a MetricGroupFactory and creating typed measures for chosen metric
 * key ids, then clear the user-defined flag and call syncParentKeyId. Static helpers add health,
 * JVM, API-breakdown and browser measures to existing collections. Restore paths create an empty
 * measure of the stored type, let the state cache fill it, and may swap it for a provider template
 * that keeps the stored thresholds and display settings.
 */
package com.dynatrace.diagnostics.server.shared;

import com.dynatrace.diagnostics.core.realtime.MetricIdentifiers;
import com.dynatrace.diagnostics.core.realtime.analyzers.shared.AppVersionDetailLevel;
import com.dynatrace.diagnostics.core.realtime.analyzers.shared.GeoDetailLevel;
import com.dynatrace.diagnostics.core.realtime.analyzers.shared.GeoDetailLevelEnum;
import com.dynatrace.diagnostics.core.realtime.measures.ApiMeasure;
import com.dynatrace.diagnostics.core.realtime.measures.BrowserPerformanceJavaScriptMeasure;
import com.dynatrace.diagnostics.core.realtime.measures.BrowserPerformanceNetworkMeasure;
import com.dynatrace.diagnostics.core.realtime.measures.BrowserPerformanceRenderingMeasure;
import com.dynatrace.diagnostics.core.realtime.measures.BrowserPerformanceServerMeasure;
import com.dynatrace.diagnostics.core.realtime.measures.DbMySQLPerformanceMeasure;
import com.dynatrace.diagnostics.core.realtime.measures.DbOraclePerformanceMeasure;
import com.dynatrace.diagnostics.core.realtime.measures.DbSqlServerPerformanceMeasure;
import com.dynatrace.diagnostics.core.realtime.measures.EjbMeasure;
import com.dynatrace.diagnostics.core.realtime.measures.EndUserErrorMeasure;
import com.dynatrace.diagnostics.core.realtime.measures.EndUserPageActionMeasure;
import com.dynatrace.diagnostics.core.realtime.measures.EndUserStreamingMediaMeasure;
import com.dynatrace.diagnostics.core.realtime.measures.EndUserVisitMeasure;
import com.dynatrace.diagnostics.core.realtime.measures.ErrorDetectionMeasure;
import com.dynatrace.diagnostics.core.realtime.measures.ExceptionMeasure;
import com.dynatrace.diagnostics.core.realtime.measures.GarbageCollectionMeasure;
import com.dynatrace.diagnostics.core.realtime.measures.HostPerformanceMeasure;
import com.dynatrace.diagnostics.core.realtime.measures.JdbcMeasure;
import com.dynatrace.diagnostics.core.realtime.measures.JmsMeasure;
import com.dynatrace.diagnostics.core.realtime.measures.JmxMeasure;
import com.dynatrace.diagnostics.core.realtime.measures.JndiMeasure;
import com.dynatrace.diagnostics.core.realtime.measures.JvmStatMeasure;
import com.dynatrace.diagnostics.core.realtime.measures.LoggingMeasure;
import com.dynatrace.diagnostics.core.realtime.measures.Measure;
import com.dynatrace.diagnostics.core.realtime.measures.MeasureReference;
import com.dynatrace.diagnostics.core.realtime.measures.MeasureReferenceReferrer;
import com.dynatrace.diagnostics.core.realtime.measures.MemoryPoolMeasure;
import com.dynatrace.diagnostics.core.realtime.measures.MethodMeasure;
import com.dynatrace.diagnostics.core.realtime.measures.MetricGroupFactory;
import com.dynatrace.diagnostics.core.realtime.measures.MetricProvider;
import com.dynatrace.diagnostics.core.realtime.measures.MetricReference;
import com.dynatrace.diagnostics.core.realtime.measures.MobileActionMeasure;
import com.dynatrace.diagnostics.core.realtime.measures.MonitorMeasure;
import com.dynatrace.diagnostics.core.realtime.measures.PerfMonMeasure;
import com.dynatrace.diagnostics.core.realtime.measures.PhpMeasure;
import com.dynatrace.diagnostics.core.realtime.measures.PmiMeasure;
import com.dynatrace.diagnostics.core.realtime.measures.ProcessPerformanceMeasure;
import com.dynatrace.diagnostics.core.realtime.measures.TierSubPathMeasure;
import com.dynatrace.diagnostics.core.realtime.measures.TransactionMeasure;
import com.dynatrace.diagnostics.core.realtime.measures.WebServiceMeasure;
import com.dynatrace.diagnostics.core.realtime.measures.WebrequestMeasure;
import com.dynatrace.diagnostics.core.realtime.measures.WebserverMeasure;
import com.dynatrace.diagnostics.global.AgentGroupReference;
import com.dynatrace.diagnostics.global.CoreMeasureInterface;
import com.dynatrace.diagnostics.global.CoreMeasureSubscription;
import com.dynatrace.diagnostics.global.MeasureType;
import com.dynatrace.diagnostics.global.ServiceContext;
import com.dynatrace.diagnostics.global.TechnologyType;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoResolver;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;
import com.dynatrace.diagnostics.sdk.string.StringMatch;
import com.dynatrace.diagnostics.sdk.uem.DtHeaderTag;
import com.dynatrace.diagnostics.sdk.uem.VisitZoneReason;
import com.dynatrace.diagnostics.sdk.uem.Zone;
import com.dynatrace.diagnostics.sdk.units.Unit;
import com.dynatrace.diagnostics.types.measure.MeasureReferenceInterface;
import com.dynatrace.diagnostics.types.measure.ProcessibleMeasureSubscription;
import com.dynatrace.diagnostics.types.purepath.ClientLocationInterface;
import com.dynatrace.diagnostics.types.purepath.MeasureInterface;
import com.dynatrace.diagnostics.server.shared.MeasureSubscriptionFilter;
import com.dynatrace.diagnostics.types.purepath.MetricGroupReferenceInterface;
import com.dynatrace.diagnostics.types.purepath.MetricInterface;
import com.dynatrace.diagnostics.types.purepath.MetricReferenceInterface;
import com.dynatrace.diagnostics.util.modern.Predicate;
import com.dynatrace.diagnostics.util.modern.Version;
import com.dynatrace.diagnostics.util.serializer.ExcludeFromSerializer;
import com.google.common.collect.ImmutableSet;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Extends the core subscription list typed on MeasureReferenceInterface and overrides set, add and
 * the finders, so equality of references, not identity, decides membership. It also resolves
 * mementos into MeasureReference objects for a state cache.
 */
@ExcludeFromSerializer("com.dynatrace.diagnostics.collector.shared.protocol.server.CollectorControlChannelSerializationFactory")
public class MeasureSubscription
		extends
		CoreMeasureSubscription<MeasureReferenceInterface<?>>
		implements
		ProcessibleMeasureSubscription, MementoResolver<MeasureReference<?>> {

	private static final long serialVersionUID = 1L;
	/**
	 * Shared logger. Duplicate adds log at WARNING, skipped null data objects log at INFO, and
	 * factory starts log only when FINE is enabled.
	 */
	private static Logger LOG = Logger.getLogger(MeasureSubscription.class.getName());
	
	/**
	 * Placed between a metric key id and an API or backend name in composite key ids. It is
	 * static, so a change affects every later key built or split in the process, while keys
	 * already built keep the old character.
	 */
	private static char apiBackendSeparator = ' ';
	/**
	 * Current revision of this subscription. The accessors below read and write it only under
	 * mutex; incrementRevision replaces it with a random UUID and clone copies it bit for bit.
	 */
	private UUID revision = new UUID(0, 0);
	
	/**
	 * Host performance metric key ids that are auto-subscribed. The default factory, the host
	 * factory's onlyAutoSubscribed filter and addNeededHealthMeasures all use this set, and
	 * matching is exact and case-sensitive.
	 */
	private static Set<String> hostPerformanceMetricIds = new HashSet<String>();
	/**
	 * Key id sets for the three database performance groups, filled once in the static block. A
	 * factory called with onlyAutoSubscribed keeps only the metrics whose key id is listed in the
	 * matching set.
	 */
	private static Set<String> sqlServerMetricIds;
	private static Set<String> oracleMetricIds;
	private static Set<String> mySqlMetricIds;

	static {
		// Filled once at class load. The set stays mutable, but no code in this class adds to it
		// after this block.
		hostPerformanceMetricIds.add("CPU System Time");
		hostPerformanceMetricIds.add("CPU Idle Time");
		hostPerformanceMetricIds.add("CPU Total Time");
		hostPerformanceMetricIds.add("CPU I/O Wait Time");
		hostPerformanceMetricIds.add("CPU Other Time");
		hostPerformanceMetricIds.add("CPU User Time");
		hostPerformanceMetricIds.add("Disk Storage Utilization");
		hostPerformanceMetricIds.add("System Load");
		hostPerformanceMetricIds.add("Page Faults per Second");
		hostPerformanceMetricIds.add("Network Bytes Received per Second");
		hostPerformanceMetricIds.add("Network Bytes Sent per Second");
		hostPerformanceMetricIds.add("Memory Used");
		hostPerformanceMetricIds.add("Memory Usable");
		hostPerformanceMetricIds.add("Disk I/O Bytes Read per Second");
		hostPerformanceMetricIds.add("Disk I/O Bytes Written per Second");

		// Lookups go through contains, so every id must equal the metric key id exactly, including
		// case and inner spacing, or the metric is not picked up by the default or auto-subscribed
		// factories.
		sqlServerMetricIds = ImmutableSet.of(
				"Batch requests per second", 
				"Db CPU usage", 
				"Db CPU idle",
				"Non DB CPU usage",
				"Number of bytes read issued per second  on the files",
				"Number of bytes written per second issued on the files",
				"running session count",
				"all sessions count", 
				"SQL Compilations per sec",
				"SQL Re-Compilations per sec",
				"Total wait time per sec"
			);

		oracleMetricIds = ImmutableSet.of(
				"User calls count",
				"Foreground CPU usage",
				"Background CPU usage",
				"CPU idle",
				"Non DB CPU usage",
				"Sql execute time",
				"PL/SQL execute elapsed time",
				"Connection management",
				"SQL parse time",
				"Time spent on other activities",
				"physical read total bytes",
				"physical write total bytes",
				"active session count",
				"all sessions count",
				"Total wait time per sec",
				"Connected Nodes",
				"Configured Nodes"
			);

		mySqlMetricIds = ImmutableSet.of(
				"Active session count", 
				"All session count",
				"Bytes read from files",
				"Bytes written to files",
				"Total wait time per sec",
				"Executed queries per second",
				"Selects per second",
				"Inserts per second",
				"Deletes per second",
				"Updates per second",
				"Table cache hit rate"
			);
	}

	/**
	 * True only when keyId is in hostPerformanceMetricIds. A null keyId gives false, because
	 * HashSet.contains accepts null.
	 */
	public static final boolean isAutoSubscribableHostMetricId(String keyId) {
		return hostPerformanceMetricIds.contains(keyId);
	}

	/**
	 * Exact, case-sensitive membership test against sqlServerMetricIds. It filters metrics when a
	 * database factory is called with onlyAutoSubscribed.
	 */
	public static final boolean isAutoSubscribableSqlServerPerformanceMetricId(String keyId) {
		return sqlServerMetricIds.contains(keyId);
	}

	/**
	 * Exact membership test against oracleMetricIds, used the same way by the matching database
	 * factory.
	 */
	public static final boolean isAutoSubscribableOraclePerformanceMetricId(String keyId) {
		return oracleMetricIds.contains(keyId);
	}

	/**
	 * Exact membership test against mySqlMetricIds, used the same way by the matching database
	 * factory.
	 */
	public static final boolean isAutoSubscribableMySQLPerformanceMetricId(String keyId) {
		return mySqlMetricIds.contains(keyId);
	}

	/**
	 * Guards revision only. It is marked to be left out by every serializer, so it never travels
	 * with the subscription.
	 */
	@ExcludeFromSerializer("ANY")
	private final Object mutex = new Object();

	@Override
	public UUID getRevision() {
		synchronized(mutex) {
			return revision;
		}
	}
	
	/**
	 * Overwrites the revision with the given value without any check; clone uses it to copy the
	 * source's revision.
	 */
	public void setRevision(UUID revision) {
		synchronized(mutex) {
			this.revision = revision;
		}
	}
	
	@Override
	public void incrementRevision() {
		synchronized(mutex) {
			revision = UUID.randomUUID();
		}
	}
	
	/**
	 * Replaces the data of the live element equal to newMeasureRef with newMeasureRef's measure.
	 * Returns true on success or when both arguments are the same object, and false when no live
	 * element matches. Before committing, each source agent group in the new measure that equals
	 * one in the old measure is swapped for the old instance, so the committed measure keeps the
	 * objects already in use.
	 */
	private boolean updateMatchingMeasure(MeasureReferenceInterface<?> oldMeasureRef, MeasureReferenceInterface<?> newMeasureRef) {
		if (oldMeasureRef == newMeasureRef) {
			return true;
		}

		// Searches again from the start rather than trusting oldMeasureRef, so the element updated
		// is the first live element equal to newMeasureRef.
		for (int i = 0; i < size(); i++) {
			MeasureReferenceInterface<?> oldMeasureRefI = get(i);
			// Skips null slots and elements with a negative runtime id. set() marks a replaced
			// element by negating its runtime id and moving it to the end, so retired entries are
			// never updated here.
			if (oldMeasureRefI == null || oldMeasureRefI.getRuntimeId() < 0) {
				continue;
			}
			if (newMeasureRef.equals(oldMeasureRefI)) {
				CoreMeasureInterface<?> oldMeasure = (CoreMeasureInterface<?>)oldMeasureRefI.getDataObjectReadOnly();
				CoreMeasureInterface<?> newMeasure = (CoreMeasureInterface<?>)newMeasureRef.getDataObjectReadOnly();
				Set<AgentGroupReference> atgids = newMeasure.getSourceGroupReferences();
				// Iterates a copy because the loop removes and re-adds entries of atgids. Example:
				// new set {A2}, old set {A1} with A1.equals(A2); A2 is removed and A1 added,
				// leaving {A1}.
				for(AgentGroupReference atgid : new ArrayList<AgentGroupReference>(atgids)){
					if(atgid == null){
						continue;
					}
					for(AgentGroupReference atgidItem : oldMeasure.getSourceGroupReferences()){
						if(atgidItem != null && atgidItem.equals(atgid)){
							atgids.remove(atgid);
							atgids.add(atgidItem);
							break;
						}
					}
				}
				// Writes the adjusted set back to the new measure before the commit, so the
				// existing reference stores the reconciled groups.
				newMeasure.setSourceGroupIds(atgids);
				// The new measure becomes the data object of the existing reference; newMeasureRef
				// itself is never placed in the list.
				oldMeasureRefI.commitNewDataObjectUntyped(newMeasure);
				return true;
			}
		}
		return false;
	}

	/**
	 * Finds the first live element equal to newMeasureRef and commits that element's own current
	 * data object again, leaving newMeasureRef's data unused. Returns true on a match or when both
	 * arguments are the same object, and false otherwise. Null slots and negative runtime ids are
	 * skipped as in updateMatchingMeasure.
	 */
	private boolean commitMatchingMeasure(MeasureReferenceInterface<?> oldMeasureRef, MeasureReferenceInterface<?> newMeasureRef) {
		if (oldMeasureRef == newMeasureRef) {
			return true;
		}

		for (int i = 0; i < size(); i++) {
			MeasureReferenceInterface<?> oldMeasureRefI = get(i);
			if (oldMeasureRefI == null || oldMeasureRefI.getRuntimeId() < 0) {
				continue;
			}
			if (newMeasureRef.equals(oldMeasureRefI)) {
				CoreMeasureInterface<?> measure = (CoreMeasureInterface<?>)oldMeasureRefI.getDataObjectReadOnly();
				oldMeasureRefI.commitNewDataObjectUntyped(measure);
				return true;
			}
		}
		return false;
	}
	
	@Override
	public MeasureReferenceInterface<?> set(int index, MeasureReferenceInterface<?> element) {
		MeasureReferenceInterface<?> measureReference = super.get(index);
		// Setting the same instance again changes nothing and returns it, so the element is not
		// negated and appended onto itself.
		if (measureReference == element) {
			return element;
		}
		if (measureReference != null && measureReference.getRuntimeId() != 0) {
			// An id that is already negative stays negative, so a retired element is never flipped
			// back to positive when it is replaced again.
			if (measureReference.getRuntimeId() > 0) {
				measureReference.setRuntimeId(-measureReference.getRuntimeId());
			}
			super.set(index, element);
			// Goes through super.add, bypassing the duplicate check in add, which could otherwise
			// reject the retired element when it equals another element in the list.
			super.add(measureReference);
			return measureReference;
		} else {
			super.set(index, element);
			return null;
		}
	}

	@Override
	public boolean add(MeasureReferenceInterface<?> element) {
		if (findMeasure(element) != null) {
			// The warning shows the rejected element's stringify text; the list is left as it was.
			LOG.log(Level.WARNING, "List already contains measure reference with '" + element.stringify() + "', new measure was NOT added ");
			return false;
		}
		return super.add(element);
	}

	@Override
	public MeasureReference<?> findMeasure(MeasureReferenceInterface<?> value) {
		for(MeasureReferenceInterface<?> m : this) {
			if(m != null) {
				if(m.equals(value)) {
					return (MeasureReference<?>) m;
				}
			}
		}
		
		return null;
	}
	
	@Override
	public MeasureReferenceInterface<?> findMeasureExt(MeasureReferenceInterface<?> value) {
		for(Iterator<MeasureReferenceInterface<?>> iterator = referenceIterator(); iterator.hasNext(); ) {
			MeasureReferenceInterface<?> m = iterator.next();
			if(m != null) {
				if(!m.equals(value)) {
					continue;
				}
				
				return m;
			}
		}
		
		return null;
	}

	@Override
	public MeasureReference<?> getMeasureByReference(MeasureReferenceInterface<?> measure) {
		for(MeasureReferenceInterface<?> m : this) {
			if(m != null) {
				if(m.hashCode() != measure.hashCode()){
					continue;
				}
				if(m.equals(measure)) {
					return (MeasureReference<?>) m;
				}
			}
		}
		
		return null;
	}

	/**
	 * Adds measureRef unless an ApiMeasure already in the collection matches its source group and
	 * has an equal metric reference. Returns true only when it added. measureRef must carry an
	 * ApiMeasure or the cast throws; a null data object returns false without adding.
	 */
	private static boolean addApiMeasureIfAbsent(Collection<MeasureReferenceInterface<?>> measures, MeasureReferenceInterface<?> measureRef){
		ApiMeasure toAddMeasure = (ApiMeasure) measureRef.getDataObjectReadOnly();
		
		if(toAddMeasure == null){
			return false;
		}
		
		boolean present = false;
		for (MeasureReferenceInterface<?> mr : measures) {
			if (mr == null) {
				continue;
			}
			// Each element's data object is cast to Measure, so every element with data must hold
			// a Measure. Non-API measures are then skipped.
			Measure<?> measure = (Measure<?>) mr.getDataObjectReadOnly();

			if (measure instanceof ApiMeasure == false) {
				continue;
			}
			ApiMeasure apiMeasure = (ApiMeasure) measure;

			if (toAddMeasure.matchesSourceGroup(apiMeasure)
					 && toAddMeasure.getMetricReference().equals(apiMeasure.getMetricReference())) {
				present = true;
				break;
			}
		}
		
		if (!present) {
			measures.add(measureRef);
		}
		
		// Reports whether an add happened; addApiBreakDownMeasures sums these results into its
		// count.
		return !present;
	}

	/**
	 * For each API Breakdown group, creates one ApiMeasure tied to apiBackendName for each
	 * execution-time and execution-CPU-time metric, and adds it when absent. Returns the number
	 * added. Example: one group with both metrics, the name JDBC and an empty collection adds two,
	 * keyed 'Execution Time JDBC' and 'Execution CPU Time JDBC' with the default separator.
	 */
	private static int addApiBreakDownMeasures(Collection<MeasureReferenceInterface<?>> measures, String apiBackendName, Collection<MetricGroupReferenceInterface> metricGroups) {
		
		int added = 0;
		for (MetricGroupReferenceInterface mgr : metricGroups) {
			if (mgr == null || "API Breakdown".equals(mgr.getKeyId()) == false) {
				continue;
			}
			for (MetricReferenceInterface mr : mgr.values()) {
				if (!"Execution Time".equals(mr.getKeyId()) && !"Execution CPU Time".equals(mr.getKeyId())) {
					continue;
				}
				ApiMeasure apiMeasure = new ApiMeasure(mr, apiBackendName);
				// These measures are aggregated across transactions but not across applications,
				// the same flags addApiMeasures sets for the default subscription.
				apiMeasure.setApplicationAggregated(false);
				apiMeasure.setAggregated(true);
				String measureKey = createKeyIDwithAPIOrBackendName(mr, apiBackendName);
				MeasureReference<ApiMeasure> apiMeasureRef = new MeasureReference<ApiMeasure>(measureKey, apiMeasure);
				// The parent key id is synced here because these references go into a caller's
				// collection and never pass through a factory's closing loop.
				apiMeasureRef.syncParentKeyId();
				boolean apiMeasureAdded = addApiMeasureIfAbsent(measures, apiMeasureRef);
				if(apiMeasureAdded){
					added++;
				}
			}
		}
		return added;
	}

	/**
	 * Joins the metric key id and the name with the current separator, so 'Execution Time' and
	 * 'JDBC' give 'Execution Time JDBC'. A null name becomes the text 'null' through string
	 * concatenation.
	 */
	public static String createKeyIDwithAPIOrBackendName(MetricReferenceInterface metricRef, String APIOrBackendName) {
		return metricRef.getKeyId() + apiBackendSeparator + APIOrBackendName;
	}
	
	/**
	 * Returns the text after the last separator, or null when there is no separator or it is the
	 * last character. With the default space: "Execution Time JDBC" gives "JDBC" (last space at
	 * index 14), "Count" gives null and "Count " gives null.
	 */
	public static String extractAPIOrBackendNameFromKeyId(String keyId) {
		// Only the last separator counts, so a name that itself contains the separator is cut
		// short. With a space, 'Execution Time Java Web Services' yields 'Services', so the round
		// trip with createKeyIDwithAPIOrBackendName holds only for names without the separator.
		int separatorPosition = keyId.lastIndexOf(apiBackendSeparator);
		
		if (separatorPosition == -1 || separatorPosition + 1 >= keyId.length()) {
			return null;
		}
		return keyId.substring(separatorPosition + 1);
	}
	
	/**
	 * Changes the separator for all later calls of both the builder and the extractor. Keys built
	 * before the change are not rewritten and no longer split on the new character.
	 */
	public static void setAPIAndBackendMeasureSeparator(char separator) {
		apiBackendSeparator = separator;
	}
	
	/**
	 * Adds API measures to given list [measures] 
	 * 
	 * @param measures list to be filled with API measures
	 * @param apiBackendNames list of API/backend names
	 * @return number of added API measures
	 */
	public static int addApiMeasuresForBreakDown(Collection<MeasureReferenceInterface<?>> measures, Collection<String> apiBackendNames) {
		
		// Null or empty names give 0 without reading any metric groups.
		if (apiBackendNames == null || apiBackendNames.isEmpty()){
			return 0;
		}
		
		int numberOfAdditions = 0;
		
		// Metric groups are read once from the shared factory instance and reused for every name.
		Collection<MetricGroupReferenceInterface> metricGroups = MetricGroupFactory.instance().getAllMetricGroups();
		for(String apiName:apiBackendNames){
			// Null and empty names are skipped one by one; each remaining name is added through
			// the absence check, so repeated names add nothing the second time.
			if (apiName != null && !apiName.isEmpty()) {
				numberOfAdditions += addApiBreakDownMeasures(measures, apiName, metricGroups);
			}
		}
		return numberOfAdditions;
	}
	
	/**
	 * Ensures measures holds process measures for the user and system CPU time metrics of the
	 * process performance group, and returns true if either was added. Returns false without any
	 * change for a null collection, or when the group or either metric is missing from the shared
	 * factory.
	 */
	public static boolean addNeededMeasureForServerProfile(Collection<MeasureReferenceInterface<?>> measures) {
		
		//check input
		if(measures == null) {
			return false;
		}
		
		MetricGroupReferenceInterface mgrppi = MetricGroupFactory.instance().getMetricGroupProvider().getMetricGroup("Process Performance");
		if(mgrppi == null) {
			return false;
		}
		
		// Each metric is looked up through a probe MetricReference built with the group. A null
		// result from either lookup aborts before anything is added, so the two measures are added
		// together or not at all.
		MetricReferenceInterface userMr = MetricGroupFactory.instance().getMetricByReference(new MetricReference("CPU time user", null, mgrppi));
		MetricReferenceInterface systemMr = MetricGroupFactory.instance().getMetricByReference(new MetricReference("CPU time system",  null, mgrppi));
		if(userMr == null || systemMr == null) {
			return false;
		}
		
		
		MeasureReference<ProcessPerformanceMeasure> userMeasure = new MeasureReference<ProcessPerformanceMeasure>(userMr.getKeyId(), new ProcessPerformanceMeasure(userMr));
		userMeasure.syncParentKeyId();
		MeasureReference<ProcessPerformanceMeasure> systemMeasure = new MeasureReference<ProcessPerformanceMeasure>(systemMr.getKeyId(), new ProcessPerformanceMeasure(systemMr));
		systemMeasure.syncParentKeyId();
		
		boolean changed = false;
		// contains uses the collection's equality, so an equal measure already present, even as a
		// different instance, prevents the add.
		if(!measures.contains(userMeasure)) {
			measures.add(userMeasure);
			changed = true;
		}
		if(!measures.contains(systemMeasure)) {
			measures.add(systemMeasure);
			changed = true;
		}
		
    	return changed;
	}
	
	/**
	 * Scans every metric of the shared factory and adds a typed measure, when absent, for the
	 * listed host performance ids, the virtual machine suspension time and three process
	 * performance metrics. Returns true if anything was added, and false for a null collection or
	 * when everything was already present.
	 */
	public static boolean addNeededHealthMeasures(Collection<MeasureReferenceInterface<?>> measures) {
		
        //check input
        if(measures == null) {
        	return false;
        }
		
        boolean changed = false;
        for (MetricReferenceInterface mr : MetricGroupFactory.instance().getMetrics().keySet()) {
			String metricKeyId = mr.getKeyId();
			// Metrics without a group are skipped, since the group key id decides which measure
			// type is built.
			if (mr.getMetricGroupReference() == null) {
				continue;
			}
			
			MeasureReference<?> measure = null;
			// The three group checks are separate ifs, but a metric has a single group key id, so
			// at most one of them sets measure.
			if("Host Performance".equals(mr.getMetricGroupReference().getKeyId())) {
				if(hostPerformanceMetricIds.contains(metricKeyId)) {
					MeasureReference<HostPerformanceMeasure> hostMeasure = new MeasureReference<HostPerformanceMeasure>(metricKeyId, new HostPerformanceMeasure(mr));
					hostMeasure.syncParentKeyId();
					measure = hostMeasure;
				}				
			}
			if("Virtual Machine".equals(mr.getMetricGroupReference().getKeyId())) {
				if("Suspension Time".equals(metricKeyId)) {
					MeasureReference<Measure<?>> measureTime = new MeasureReference<Measure<?>>(metricKeyId, new Measure(mr));
					measureTime.syncParentKeyId();
					measure = measureTime;
				}				
			}
			if("Process Performance".equals(mr.getMetricGroupReference().getKeyId())) {
				if("CPU time user".equals(metricKeyId) ||
						"CPU time system".equals(metricKeyId) ||
						"Current CPU load".equals(metricKeyId)) {
					MeasureReference<ProcessPerformanceMeasure> ppMeasure = new MeasureReference<ProcessPerformanceMeasure>(metricKeyId, new ProcessPerformanceMeasure(mr));
					ppMeasure.syncParentKeyId();
					measure = ppMeasure;
				}				
			}
			if(measure != null && !measures.contains(measure)) {
				measures.add(measure);
				changed = true;
			}
		}
        
        return changed;
	}
	
	/**
	 * Adds a JvmStatMeasure, when not already present, for each metric whose key id is one of the
	 * four memory pool usage and GC collection ids, in any group. Returns true if any was added.
	 * Metrics with no group are ignored.
	 */
	public static boolean addNeededJvmStatMeasures(Collection<MeasureReferenceInterface<?>> measures) {
		
        //check input
        if(measures == null) {
        	return false;
        }
		
        boolean changed = false;
        for (MetricReferenceInterface mr : MetricGroupFactory.instance().getMetrics().keySet()) {
			MeasureReferenceInterface<?> measure = null;
			if(mr.getMetricGroupReference() != null){
				if("Memory Pool Usage Used".equals(mr.getKeyId()) ||
						"Memory Pool Usage Committed".equals(mr.getKeyId()) ||
						"GC Collection Old Gen Time".equals(mr.getKeyId()) ||
						"GC Collection Young Gen Time".equals(mr.getKeyId())) {
					MeasureReference<JvmStatMeasure> jvmStatMeasure = new MeasureReference<JvmStatMeasure>(mr.getKeyId(), new JvmStatMeasure(mr));
					measure = jvmStatMeasure;
				}				
			}
			if(measure != null){
				// The parent key id is synced before the presence check, so any reference that
				// gets added is already synced.
				measure.syncParentKeyId();
	            if(!measures.contains(measure)) {
	            	measures.add(measure);
	    			changed = true;
	            }
			}
        }
        
        return changed;
	}
	
	@Override
	protected void migrateMeasure(MeasureReferenceInterface<?> m, Version version) {
		if (version.isVersionLess(Version.version_4_0_0_release)) {
			MeasureInterface<?> ai = m.getMeasure();
			if (ai != null) {
				MetricInterface mi = ai.getMetric();
				if (mi != null) {
					if (!mi.isAllowAgentSplit()) {
						ai.setAggregated(true);
					}
					ai.setApplicationAggregated(true);
				}
			}
		}
		// The cast assumes that a reference of this measure type holds an EndUserVisitMeasure, and
		// the geo detail level must be non-null.
		if (m.getMeasureType() == MeasureType.EndUserVisitMeasure) {
			EndUserVisitMeasure measure = (EndUserVisitMeasure) m.getMeasure();
			if (measure.getGeoDetailLevel().getDetailLevel() == GeoDetailLevelEnum.Country_US) {
				measure.setGeoDetailLevel(GeoDetailLevel.createNewCountryOrUS());
			}
		}
		if (m.getMeasureType() == MeasureType.ServletMeasure && "Geo Information".equals(m.getMetricKeyId())) {
			WebrequestMeasure measure = (WebrequestMeasure) m.getMeasure();
			String servletArg = measure.getServletArgument();
			// The old setting is recognised either from the detail level or from a servlet
			// argument equal to the Country_US name. Both are then rewritten, so the argument and
			// the level agree.
			if (measure.getGeoDetailLevel().getDetailLevel() == GeoDetailLevelEnum.Country_US ||
					(servletArg != null && servletArg.equals(GeoDetailLevelEnum.Country_US.toString()))) {
				
				GeoDetailLevel detailLevel = GeoDetailLevel.createNewCountryOrUS();
				
				measure.setServletArgument(detailLevel.getDetailLevel().toString());
				measure.setGeoDetailLevel(detailLevel);
			}
		}
		
	}
	
	
	/**
	 * Builds a page action measure over all resource types with busy duration, limited to URLs
	 * that match newUrlPattern under stringMatch, and adds it under measureName. Because add
	 * rejects equal references, a call producing an equal reference is dropped with a warning.
	 */
	private static void addPageActionUrlMeasure(MetricReferenceInterface mr, MeasureSubscription syntheticMeasureSubscription, String measureName, String newUrlPattern, StringMatch stringMatch) {
		EndUserPageActionMeasure b = new EndUserPageActionMeasure(mr);
		b.setResourceType(EndUserPageActionMeasure.ResourceType.ALL);
		b.setDurationType(EndUserPageActionMeasure.DurationType.BUSY);
		b.getUrlMatcher().setPattern(newUrlPattern);
		b.getUrlMatcher().setMatch(stringMatch);
		MeasureReference<EndUserPageActionMeasure> pm = new MeasureReference<EndUserPageActionMeasure>(measureName, b);
		syntheticMeasureSubscription.add(pm);
	}
	
	/**
	 * Builds a subscription for synthetic monitoring from the business transaction grouping group.
	 * It creates one web request measure on a header value and two on tagged header values, for
	 * the timer name and the script name. Display names are appended to suggestedMeasureNames,
	 * which must be a non-null, modifiable list; each measure is then marked not user defined and
	 * has its parent key id synced.
	 */
	public static MeasureSubscription createSyntheticMeasureSubscription(MetricGroupFactory metrigFactory, List<String> suggestedMeasureNames) {

		Collection<MetricGroupReferenceInterface> metricGroups = metrigFactory.getAllMetricGroups();

		if(LOG.isLoggable(Level.FINE)) {
			LOG.fine("creating synthetic measure subscription");
		}

		MeasureSubscription syntheticMeasureSubscription = new MeasureSubscription();

		for (MetricGroupReferenceInterface amr : metricGroups) {
			
			if ("Business Transaction Evaluation/Filter/Grouping Values".equals(amr.getKeyId())) {
				
				for (MetricReferenceInterface mr : amr.values()) {
					
					if ("Header Value".equals(mr.getKeyId())) {
						
						// Matches entry-point requests whose user-agent header contains a fixed
						// value. Only this measure gets the upper severe threshold of 1.0.
						WebrequestMeasure b = new WebrequestMeasure(mr);
						b.setServletArgument("user-agent");
						b.setValueToMatch("Gomez");
						b.setMatch(Measure.Match.contains);
						b.setUriMatch(StringMatch.equals);
						b.setQueryMatch(StringMatch.contains);
						b.setUsedMethod(Measure.UsedMethod.entryPoint);
						b.setThresholdUpperSevere(1.0);
						MeasureReference<WebrequestMeasure> pm = new MeasureReference<WebrequestMeasure>("Gomez User Agent", b);
						syntheticMeasureSubscription.add(pm);

					} else if ("Tagged Header Value".equals(mr.getKeyId())) {
						
						WebrequestMeasure b = new WebrequestMeasure(mr);
						b.setUriMatch(StringMatch.equals);
						b.setQueryMatch(StringMatch.contains);
						b.setTagging(WebrequestMeasure.Tagging.tagged);
						// The servlet argument names the header tag whose value is read; the
						// script-name measure below differs only in its tag and key.
						b.setServletArgument(DtHeaderTag.TIMER_NAME.getKey());
						b.setQueryMatch(StringMatch.contains);
						MeasureReference<WebrequestMeasure> pm1 = new MeasureReference<WebrequestMeasure>("Synthetic Step Name", b);

						syntheticMeasureSubscription.add(pm1);
							
						WebrequestMeasure b2 = new WebrequestMeasure(mr);
						b2.setUriMatch(StringMatch.equals);
						b2.setQueryMatch(StringMatch.contains);
						b2.setTagging(WebrequestMeasure.Tagging.tagged);
						b2.setServletArgument(DtHeaderTag.SCRIPT_NAME.getKey());
						b2.setQueryMatch(StringMatch.contains);
						MeasureReference<WebrequestMeasure> pm2 = new MeasureReference<WebrequestMeasure>("Synthetic Script Name", b2);

						syntheticMeasureSubscription.add(pm2);
					}
				}
			}
		}

		// Runs after all adds, so only references that passed the duplicate check are reported and
		// finalised. A reference with no data object is logged and skipped, and its name is not
		// suggested.
		for(MeasureReferenceInterface<?> ami : syntheticMeasureSubscription) {
			
			Measure<?> m = (Measure<?>) ami.getDataObjectReadOnly();
			if(m == null) {
				LOG.info("skipping measure data object for " + ami.getKeyId());
				continue;
			}
			
			suggestedMeasureNames.add(ami.getDisplayName());
			
			m.setUserdefined(false);
			ami.syncParentKeyId();
		}

		return syntheticMeasureSubscription;
	}

	/**
	 * Builds a streaming media subscription. Each of the seven listed streaming metrics yields an
	 * audio and a video measure named after the media type. The URI metric of the grouping group
	 * yields one non-chartable, aggregated URI measure. Names go to suggestedMeasureNames and the
	 * measures are finalised as in the synthetic factory.
	 */
	public static MeasureSubscription createStreamingMediaMeasureSubscription(MetricGroupFactory metrigFactory, List<String> suggestedMeasureNames) {
		
		Collection<MetricGroupReferenceInterface> metricGroups = metrigFactory.getAllMetricGroups();

		if(LOG.isLoggable(Level.FINE)) {
			LOG.fine("creating streaming media measure subscription");
		}

		MeasureSubscription syntheticMeasureSubscription = new MeasureSubscription();

		for (MetricGroupReferenceInterface amr : metricGroups) {
			
			if ("Streaming Media".equals(amr.getKeyId())) {
				
				for (MetricReferenceInterface mr : amr.values()) {
					
					// Every branch has the same shape: two measures on one metric with END_USER
					// context, differing only in media type and key.
					if ("Media Stream - Count".equals(mr.getKeyId())) {
						
						EndUserStreamingMediaMeasure b1 = new EndUserStreamingMediaMeasure(mr);
						b1.setServiceContext(ServiceContext.END_USER);
						b1.setMediaType(EndUserStreamingMediaMeasure.MediaType.AUDIO);
						MeasureReference<EndUserStreamingMediaMeasure> pm1 = new MeasureReference<EndUserStreamingMediaMeasure>("Audio Stream - Count", b1);
						syntheticMeasureSubscription.add(pm1);

						EndUserStreamingMediaMeasure b2 = new EndUserStreamingMediaMeasure(mr);
						b2.setServiceContext(ServiceContext.END_USER);
						b2.setMediaType(EndUserStreamingMediaMeasure.MediaType.VIDEO);
						MeasureReference<EndUserStreamingMediaMeasure> pm2 = new MeasureReference<EndUserStreamingMediaMeasure>("Video Stream - Count", b2);
						syntheticMeasureSubscription.add(pm2);

					} else if ("Media Stream - Length".equals(mr.getKeyId())) {
						
						EndUserStreamingMediaMeasure b1 = new EndUserStreamingMediaMeasure(mr);
						b1.setServiceContext(ServiceContext.END_USER);
						b1.setMediaType(EndUserStreamingMediaMeasure.MediaType.AUDIO);
						MeasureReference<EndUserStreamingMediaMeasure> pm1 = new MeasureReference<EndUserStreamingMediaMeasure>("Audio Stream - Length", b1);
						syntheticMeasureSubscription.add(pm1);

						EndUserStreamingMediaMeasure b2 = new EndUserStreamingMediaMeasure(mr);
						b2.setServiceContext(ServiceContext.END_USER);
						b2.setMediaType(EndUserStreamingMediaMeasure.MediaType.VIDEO);
						MeasureReference<EndUserStreamingMediaMeasure> pm2 = new MeasureReference<EndUserStreamingMediaMeasure>("Video Stream - Length", b2);
						syntheticMeasureSubscription.add(pm2);

					} else if ("Media Stream - Play Time".equals(mr.getKeyId())) {
						
						EndUserStreamingMediaMeasure b1 = new EndUserStreamingMediaMeasure(mr);
						b1.setServiceContext(ServiceContext.END_USER);
						b1.setMediaType(EndUserStreamingMediaMeasure.MediaType.AUDIO);
						MeasureReference<EndUserStreamingMediaMeasure> pm1 = new MeasureReference<EndUserStreamingMediaMeasure>("Audio Stream - Play Time", b1);
						syntheticMeasureSubscription.add(pm1);

						EndUserStreamingMediaMeasure b2 = new EndUserStreamingMediaMeasure(mr);
						b2.setServiceContext(ServiceContext.END_USER);
						b2.setMediaType(EndUserStreamingMediaMeasure.MediaType.VIDEO);
						MeasureReference<EndUserStreamingMediaMeasure> pm2 = new MeasureReference<EndUserStreamingMediaMeasure>("Video Stream - Play Time", b2);
						syntheticMeasureSubscription.add(pm2);

					} else if ("Media Stream - Viewed Percentage".equals(mr.getKeyId())) {
						
						EndUserStreamingMediaMeasure b1 = new EndUserStreamingMediaMeasure(mr);
						b1.setServiceContext(ServiceContext.END_USER);
						b1.setMediaType(EndUserStreamingMediaMeasure.MediaType.AUDIO);
						MeasureReference<EndUserStreamingMediaMeasure> pm1 = new MeasureReference<EndUserStreamingMediaMeasure>("Audio Stream - Viewed Percentage", b1);
						syntheticMeasureSubscription.add(pm1);

						EndUserStreamingMediaMeasure b2 = new EndUserStreamingMediaMeasure(mr);
						b2.setServiceContext(ServiceContext.END_USER);
						b2.setMediaType(EndUserStreamingMediaMeasure.MediaType.VIDEO);
						MeasureReference<EndUserStreamingMediaMeasure> pm2 = new MeasureReference<EndUserStreamingMediaMeasure>("Video Stream - Viewed Percentage", b2);
						syntheticMeasureSubscription.add(pm2);

					} else if ("Media Stream - Rebuffer Events".equals(mr.getKeyId())) {
						
						EndUserStreamingMediaMeasure b1 = new EndUserStreamingMediaMeasure(mr);
						b1.setServiceContext(ServiceContext.END_USER);
						b1.setMediaType(EndUserStreamingMediaMeasure.MediaType.AUDIO);
						MeasureReference<EndUserStreamingMediaMeasure> pm1 = new MeasureReference<EndUserStreamingMediaMeasure>("Audio Stream - Rebuffer Events", b1);
						syntheticMeasureSubscription.add(pm1);

						EndUserStreamingMediaMeasure b2 = new EndUserStreamingMediaMeasure(mr);
						b2.setServiceContext(ServiceContext.END_USER);
						b2.setMediaType(EndUserStreamingMediaMeasure.MediaType.VIDEO);
						MeasureReference<EndUserStreamingMediaMeasure> pm2 = new MeasureReference<EndUserStreamingMediaMeasure>("Video Stream - Rebuffer Events", b2);
						syntheticMeasureSubscription.add(pm2);

					} else if ("Media Stream - Rebuffer Ratio".equals(mr.getKeyId())) {
						
						EndUserStreamingMediaMeasure b1 = new EndUserStreamingMediaMeasure(mr);
						b1.setServiceContext(ServiceContext.END_USER);
						b1.setMediaType(EndUserStreamingMediaMeasure.MediaType.AUDIO);
						MeasureReference<EndUserStreamingMediaMeasure> pm1 = new MeasureReference<EndUserStreamingMediaMeasure>("Audio Stream - Rebuffer Ratio", b1);
						syntheticMeasureSubscription.add(pm1);

						EndUserStreamingMediaMeasure b2 = new EndUserStreamingMediaMeasure(mr);
						b2.setServiceContext(ServiceContext.END_USER);
						b2.setMediaType(EndUserStreamingMediaMeasure.MediaType.VIDEO);
						MeasureReference<EndUserStreamingMediaMeasure> pm2 = new MeasureReference<EndUserStreamingMediaMeasure>("Video Stream - Rebuffer Ratio", b2);
						syntheticMeasureSubscription.add(pm2);

					} else if ("Media Stream - Rebuffer Time".equals(mr.getKeyId())) {

						EndUserStreamingMediaMeasure b1 = new EndUserStreamingMediaMeasure(mr);
						b1.setServiceContext(ServiceContext.END_USER);
						b1.setMediaType(EndUserStreamingMediaMeasure.MediaType.AUDIO);
						MeasureReference<EndUserStreamingMediaMeasure> pm1 = new MeasureReference<EndUserStreamingMediaMeasure>("Audio Stream - Rebuffer Time", b1);
						syntheticMeasureSubscription.add(pm1);

						EndUserStreamingMediaMeasure b2 = new EndUserStreamingMediaMeasure(mr);
						b2.setServiceContext(ServiceContext.END_USER);
						b2.setMediaType(EndUserStreamingMediaMeasure.MediaType.VIDEO);
						MeasureReference<EndUserStreamingMediaMeasure> pm2 = new MeasureReference<EndUserStreamingMediaMeasure>("Video Stream - Rebuffer Time", b2);
						syntheticMeasureSubscription.add(pm2);

					} else if ("Media Stream - Play Ratio".equals(mr.getKeyId())) {
						
						EndUserStreamingMediaMeasure b1 = new EndUserStreamingMediaMeasure(mr);
						b1.setServiceContext(ServiceContext.END_USER);
						b1.setMediaType(EndUserStreamingMediaMeasure.MediaType.AUDIO);
						MeasureReference<EndUserStreamingMediaMeasure> pm1 = new MeasureReference<EndUserStreamingMediaMeasure>("Audio Stream - Play Ratio", b1);
						syntheticMeasureSubscription.add(pm1);

						EndUserStreamingMediaMeasure b2 = new EndUserStreamingMediaMeasure(mr);
						b2.setServiceContext(ServiceContext.END_USER);
						b2.setMediaType(EndUserStreamingMediaMeasure.MediaType.VIDEO);
						MeasureReference<EndUserStreamingMediaMeasure> pm2 = new MeasureReference<EndUserStreamingMediaMeasure>("Video Stream - Play Ratio", b2);
						syntheticMeasureSubscription.add(pm2);
					} 
				}
				
			} else if ("Business Transaction Evaluation/Filter/Grouping Values".equals(amr.getKeyId())) {
				
				for (MetricReferenceInterface mr : amr.values()) {
					
					if ("Media Stream - URI".equals(mr.getKeyId())) {
						
						EndUserStreamingMediaMeasure b = new EndUserStreamingMediaMeasure(mr);
						b.setServiceContext(ServiceContext.END_USER);
						// Not chartable, and aggregated at both transaction and application level,
						// the same flags the default factory gives its grouping-value measures.
						b.setChartable(false);
						b.setAggregated(true);
						b.setApplicationAggregated(true);
						b.setTransformationRegex("//.*?/([^?^#]*)\\."); //e.g. http://203.0.113.5:5698/abc/test.mp3?ttl=2097151&ft=ty --> captures abc/test
						MeasureReference<EndUserStreamingMediaMeasure> pm = new MeasureReference<EndUserStreamingMediaMeasure>("Media Stream - URI", b);
						syntheticMeasureSubscription.add(pm);
					}
				}
			} 
		}

		for(MeasureReferenceInterface<?> ami : syntheticMeasureSubscription) {
			
			Measure<?> m = (Measure<?>) ami.getDataObjectReadOnly();
			if(m == null) {
				LOG.info("skipping measure data object for " + ami.getKeyId());
				continue;
			}
			
			suggestedMeasureNames.add(ami.getDisplayName());
			
			m.setUserdefined(false);
			ami.syncParentKeyId();
		}

		return syntheticMeasureSubscription;
	}

	/**
	 * Builds the default subscription from every metric group of the factory. Each group is tested
	 * by key id against several independent checks, and each check creates typed measures for
	 * chosen metric ids; the closing loop clears the user-defined flag and syncs parent key ids.
	 * Measures are created only when both primer arguments are null. Any other value skips every
	 * group and returns an empty subscription.
	 */
	private static MeasureSubscription createDefaultMeasureSubscription(String aprimerName, String aprimerValue, MetricGroupFactory metrigFactory) {

		Collection<MetricGroupReferenceInterface> metricGroups = metrigFactory.getAllMetricGroups();
		
		if(LOG.isLoggable(Level.FINE)) {
			LOG.fine("creating default measure subscription");
		}

		MeasureSubscription defaultMeasureSubscription = null;
		defaultMeasureSubscription = new MeasureSubscription();

		for (MetricGroupReferenceInterface amr : metricGroups) {
			
			if (aprimerName == null && aprimerValue == null) { // primer not needed
				
				/* Oracle Database Performance Metrics */
				if ("Oracle Database performance".equals(amr.getKeyId())) {
					
					// Only metrics listed in oracleMetricIds get a measure. The two other database
					// groups below follow the same pattern with their own sets, which are the same
					// sets the onlyAutoSubscribed factories filter by.
					for (MetricReferenceInterface mr : amr.values()) {
						
						if (oracleMetricIds.contains(mr.getKeyId())) {
							DbOraclePerformanceMeasure b = new DbOraclePerformanceMeasure(mr);
							MeasureReference<DbOraclePerformanceMeasure> pm = new MeasureReference<DbOraclePerformanceMeasure>(
									mr.getKeyId(), b);
							defaultMeasureSubscription.add(pm);
						}
					}
					
				} else if ("SQL Server Database performance".equals(amr.getKeyId())) {
					
					for (MetricReferenceInterface mr : amr.values()) {
						
						if (sqlServerMetricIds.contains(mr.getKeyId())) {
							DbSqlServerPerformanceMeasure b = new DbSqlServerPerformanceMeasure(mr);
							MeasureReference<DbSqlServerPerformanceMeasure> pm = new MeasureReference<DbSqlServerPerformanceMeasure>(
									mr.getKeyId(), b);
							defaultMeasureSubscription.add(pm);
						}
					}
					
				} else if ("MySQL Database performance".equals(amr.getKeyId())) {
					
					for (MetricReferenceInterface mr : amr.values()) {
						
						if (mySqlMetricIds.contains(mr.getKeyId())) {
							DbMySQLPerformanceMeasure b = new DbMySQLPerformanceMeasure(mr);
							MeasureReference<DbMySQLPerformanceMeasure> pm = new MeasureReference<DbMySQLPerformanceMeasure>(
									mr.getKeyId(), b);
							defaultMeasureSubscription.add(pm);
						}
					}
					
				} else if ("Exceptions".equals(amr.getKeyId())) {
					
					for (MetricReferenceInterface mr : amr.values()) {
						
						if ("Count".equals(mr.getKeyId())) {
							ExceptionMeasure b = new ExceptionMeasure(mr, null, null);
							b.setAggregated(false); // keep them out of business transactions per default
							b.setApplicationAggregated(false); // keep them out of application per default
							MeasureReference<ExceptionMeasure> pm = new MeasureReference<ExceptionMeasure>(
									mr.getKeyId(), b);
							defaultMeasureSubscription.add(pm);
						}
					}
					
				} else if ("Logging".equals(amr.getKeyId())) {
					
					for (MetricReferenceInterface mr : amr.values()) {
						
						if ("Count".equals(mr.getKeyId())) {
							LoggingMeasure b = new LoggingMeasure(mr, null, null, null);
							MeasureReference<LoggingMeasure> pm = new MeasureReference<LoggingMeasure>(mr.getKeyId(), b);
							defaultMeasureSubscription.add(pm);
						}
					}
					
				} else if ("PurePaths".equals(amr.getKeyId())) {
					
					for (MetricReferenceInterface mr : amr.values()) {
						
						if ("PurePath Duration".equals(mr.getKeyId())) {
							// Only this duration measure is kept out of transaction and
							// application aggregation in this group; the other three metrics keep
							// the measure defaults.
							Measure<?> b = new Measure(mr);
							b.setAggregated(false); // keep them out of business transactions per default
							b.setApplicationAggregated(false); // keep them out of application per default
							MeasureReference<Measure<?>> pm = new MeasureReference<Measure<?>>(mr.getKeyId(), b);
							defaultMeasureSubscription.add(pm);
							
							
						} else if ("PurePath Duration w/o Suspension".equals(mr.getKeyId())) {
							MeasureReference<Measure<?>> pm = new MeasureReference<Measure<?>>(mr.getKeyId(), new Measure(mr));
							defaultMeasureSubscription.add(pm);

						} else if ("PurePath CPU Duration".equals(mr.getKeyId())) {
							MeasureReference<Measure<?>> pm = new MeasureReference<Measure<?>>(mr.getKeyId(), new Measure(mr));
							defaultMeasureSubscription.add(pm);

						} else if ("PurePath Response Time".equals(mr.getKeyId())) {
							Measure<?> b = new Measure(mr);
							MeasureReference<Measure<?>> pm = new MeasureReference<Measure<?>>(mr.getKeyId(), b);
							defaultMeasureSubscription.add(pm);
						}
					}
					
				} else if ("Remoting".equals(amr.getKeyId())) {
					
					for (MetricReferenceInterface mr : amr.values()) {
						
						if ("Bytes Sent".equals(mr.getKeyId())) {
							// The cast picks the constructor overload that takes a List of strings
							// as its last argument.
							MethodMeasure b = new MethodMeasure(mr, null, null, (List<String>) null);
							MeasureReference<MethodMeasure> pm = new MeasureReference<MethodMeasure>(
									mr.getKeyId(), b);
							defaultMeasureSubscription.add(pm);

						} else if ("Bytes Received".equals(mr.getKeyId())) {
							MethodMeasure b = new MethodMeasure(mr, null, null, (List<String>) null);
							MeasureReference<MethodMeasure> pm = new MeasureReference<MethodMeasure>(
									mr.getKeyId(), b);
							defaultMeasureSubscription.add(pm);
						}
					}
					
				} else if ("Web Services".equals(amr.getKeyId())) {
					
					for (MetricReferenceInterface mr : amr.values()) {
						
						if ("Bytes Received".equals(mr.getKeyId())) {
							WebServiceMeasure b = new WebServiceMeasure(mr, null, null);
							MeasureReference<WebServiceMeasure> pm = new MeasureReference<WebServiceMeasure>(
									mr.getKeyId(), b);
							defaultMeasureSubscription.add(pm);

						} else if ("Bytes Sent".equals(mr.getKeyId())) {
							WebServiceMeasure b = new WebServiceMeasure(mr, null, null);
							MeasureReference<WebServiceMeasure> pm = new MeasureReference<WebServiceMeasure>(
									mr.getKeyId(), b);
							defaultMeasureSubscription.add(pm);

						} else if ("Time".equals(mr.getKeyId())) {
							WebServiceMeasure b = new WebServiceMeasure(mr, null, null);
							MeasureReference<WebServiceMeasure> pm = new MeasureReference<WebServiceMeasure>(
									mr.getKeyId(), b);
							defaultMeasureSubscription.add(pm);
						}
					}
					
				} else if ("Tier Subpaths".equals(amr.getKeyId())) {
					
					for (MetricReferenceInterface mr : amr.values()) {
						
						if ("Count".equals(mr.getKeyId())) {
							// Two subpath measures share the Count metric and differ in the byte
							// passed to the constructor. Their keys are the metric key id plus
							// 'Backend', and plus the technology type name read back from the
							// second measure.
							TierSubPathMeasure backendPathMeasure = new TierSubPathMeasure(mr, (byte) 7);
							MeasureReference<TierSubPathMeasure> backendPathMeasureReference = new MeasureReference<TierSubPathMeasure>(
									createKeyIDwithAPIOrBackendName(mr, "Backend"), backendPathMeasure);
							defaultMeasureSubscription.add(backendPathMeasureReference);
							
							TierSubPathMeasure mySqlPathMeasure = new TierSubPathMeasure(mr, (byte) 16);
							MeasureReference<TierSubPathMeasure> mysqlPathMeasureReference = new MeasureReference<TierSubPathMeasure>(
									createKeyIDwithAPIOrBackendName(mr, TechnologyType.toString(mySqlPathMeasure.getTechType())), mySqlPathMeasure);
							defaultMeasureSubscription.add(mysqlPathMeasureReference);
						}
					}
				} else if ("Page Actions".equals(amr.getKeyId())) {
							
					for (MetricReferenceInterface mr : amr.values()) {						
						// One measure object is created for each metric before the key checks.
						// Matching branches add it, often under a display name that differs from
						// the metric key id; unmatched metrics discard it.
						EndUserPageActionMeasure b = new EndUserPageActionMeasure(mr);
						b.setServiceContext(ServiceContext.END_USER);
						
						// Count, total time, response time, DOM load and apdex are keyed by
						// display names rather than metric key ids; network latency keeps its
						// metric key id.
						if ("Count".equals(mr.getKeyId())) {
							MeasureReference<EndUserPageActionMeasure> pm = new MeasureReference<EndUserPageActionMeasure>(
									"Page Action Count", b);
							defaultMeasureSubscription.add(pm);

						} else if ("Total Time".equals(mr.getKeyId())) {
							MeasureReference<EndUserPageActionMeasure> pm = new MeasureReference<EndUserPageActionMeasure>(
									"Load Time", b);
							defaultMeasureSubscription.add(pm);

						} else if ("Page Action PurePath Response Time".equals(mr.getKeyId())) {
							
							MeasureReference<EndUserPageActionMeasure> pm = new MeasureReference<EndUserPageActionMeasure>(
									"Page Action Response Time", b);
							defaultMeasureSubscription.add(pm);

						} else if ("DOM Load Time".equals(mr.getKeyId())) {
							MeasureReference<EndUserPageActionMeasure> pm = new MeasureReference<EndUserPageActionMeasure>(
									"Document load time", b);
							defaultMeasureSubscription.add(pm);

						} else if ("Network Latency".equals(mr.getKeyId())) {
							
							MeasureReference<EndUserPageActionMeasure> pm = new MeasureReference<EndUserPageActionMeasure>(mr.getKeyId(), b);
							defaultMeasureSubscription.add(pm);

						} else if ("Apdex".equals(mr.getKeyId())) {
							
							MeasureReference<EndUserPageActionMeasure> pm = new MeasureReference<EndUserPageActionMeasure>(
									"Apdex of Page Actions", b);
							defaultMeasureSubscription.add(pm);
						} else if ("User Action Count".equals(mr.getKeyId())) {
							
							MeasureReference<EndUserPageActionMeasure> pm = new MeasureReference<EndUserPageActionMeasure>(
									"User Action Count", b);
							defaultMeasureSubscription.add(pm);
						} else if ("Client Time".equals(mr.getKeyId())) {
							
							// Client, server and network time each set a lower severe threshold of
							// 1.0; the other page action measures keep the defaults.
							b.setThresholdLowerSevere(1.0);
							
							MeasureReference<EndUserPageActionMeasure> pm = new MeasureReference<EndUserPageActionMeasure>(
									"Client Time", b);
							defaultMeasureSubscription.add(pm);
						} else if ("Server Time".equals(mr.getKeyId())) {
							
							b.setThresholdLowerSevere(1.0);
							
							MeasureReference<EndUserPageActionMeasure> pm = new MeasureReference<EndUserPageActionMeasure>(
									"Server Time", b);
							defaultMeasureSubscription.add(pm);
						} else if ("Network Time".equals(mr.getKeyId())) {
							
							b.setThresholdLowerSevere(1.0);
							
							MeasureReference<EndUserPageActionMeasure> pm = new MeasureReference<EndUserPageActionMeasure>(
									"Network Time", b);
							defaultMeasureSubscription.add(pm);
						} else if ("Perceived Render Time".equals(mr.getKeyId())) {
							
							MeasureReference<EndUserPageActionMeasure> pm = new MeasureReference<EndUserPageActionMeasure>(
									"Perceived Render Time", b);
							defaultMeasureSubscription.add(pm);
						} else if ("Third party content load time".equals(mr.getKeyId())) {
							
							// Each call adds a separate busy-time measure on this metric that
							// differs only in key, URL pattern and match mode. Regex patterns
							// escape dots so they match literal dots, and the overall measure uses
							// an empty pattern with starts.
							addPageActionUrlMeasure(mr, defaultMeasureSubscription, "Third party content load time", "", StringMatch.starts);
							addPageActionUrlMeasure(mr, defaultMeasureSubscription, "Facebook busy time", "(connect\\.facebook\\.net|www\\.facebook\\.com|static\\.ak\\.fbcdn\\.net|s-static\\.ak\\.fbcdn\\.net|fbcdn-profile-a\\.akamaihd\\.net)", StringMatch.regex);
							addPageActionUrlMeasure(mr, defaultMeasureSubscription, "Twitter busy time", "(.*\\.twitter\\.com|cdn\\.api-twitter\\.com)", StringMatch.regex);
							addPageActionUrlMeasure(mr, defaultMeasureSubscription, "LinkedIn busy time", "(www\\.linkedin\\.com|platform\\.linkedin\\.com)", StringMatch.regex);
							addPageActionUrlMeasure(mr, defaultMeasureSubscription, "Google Ad busy time", "www.googleadserverices.com", StringMatch.equals);
							addPageActionUrlMeasure(mr, defaultMeasureSubscription, "Google APIs busy time", "googleapis.com", StringMatch.ends);
							addPageActionUrlMeasure(mr, defaultMeasureSubscription, "Google Plus busy time", "(ssl\\.gstatic\\.com|plus\\.google\\.com|plusone\\.google\\.com)", StringMatch.regex);
							addPageActionUrlMeasure(mr, defaultMeasureSubscription, "Amazon S3 busy time", "S3.amazon.com", StringMatch.equals);
							addPageActionUrlMeasure(mr, defaultMeasureSubscription, "Akamai busy time", "(.*\\.akamai\\.net|.*\\.akamaihd\\.net)", StringMatch.regex);
							addPageActionUrlMeasure(mr, defaultMeasureSubscription, "Doubleclick busy time", "doubleclick.net", StringMatch.ends);
							addPageActionUrlMeasure(mr, defaultMeasureSubscription, "Advertising.com busy time", "leadback.advertising.com", StringMatch.equals);
							addPageActionUrlMeasure(mr, defaultMeasureSubscription, "Yieldmanager Ads busy time", "ads.yieldmanager.com", StringMatch.equals);
							addPageActionUrlMeasure(mr, defaultMeasureSubscription, "YUI APIs busy time", "yui.yahooapis.com", StringMatch.equals);
							addPageActionUrlMeasure(mr, defaultMeasureSubscription, "Amazon Cloud Front busy time", "cloudfront.net", StringMatch.ends);
							addPageActionUrlMeasure(mr, defaultMeasureSubscription, "Amazon Web Services busy time", "amazonws.com", StringMatch.ends);
							addPageActionUrlMeasure(mr, defaultMeasureSubscription, "AdTech busy time", "(adserver\\.adtech\\.de|aka-cdn-ns\\.adtech\\.de)", StringMatch.regex);
							addPageActionUrlMeasure(mr, defaultMeasureSubscription, "CDN busy time", "(cdn\\..*|\\.cdn-)", StringMatch.regex);
							addPageActionUrlMeasure(mr, defaultMeasureSubscription, "Metrics busy time", "(metric\\..*|metrics\\..*)", StringMatch.regex);
							
						} else if ("CDN content load time".equals(mr.getKeyId())) {
							addPageActionUrlMeasure(mr, defaultMeasureSubscription, "CDNcontent load time", "", StringMatch.starts);
							
						} else if ("URL redirection".equals(mr.getKeyId())) {
							MeasureReference<EndUserPageActionMeasure> pm = new MeasureReference<EndUserPageActionMeasure>(
									"URL redirection", b);
							defaultMeasureSubscription.add(pm);
							
						} else if ("DNS".equals(mr.getKeyId())) {
							MeasureReference<EndUserPageActionMeasure> pm = new MeasureReference<EndUserPageActionMeasure>(
									"DNS", b);
							defaultMeasureSubscription.add(pm);

						} else if ("Connect".equals(mr.getKeyId())) {
							MeasureReference<EndUserPageActionMeasure> pm = new MeasureReference<EndUserPageActionMeasure>(
									"Connect", b);
							defaultMeasureSubscription.add(pm);

						} else if ("SSL".equals(mr.getKeyId())) {
							MeasureReference<EndUserPageActionMeasure> pm = new MeasureReference<EndUserPageActionMeasure>(
									"SSL", b);
							defaultMeasureSubscription.add(pm);

						} else if ("Document request".equals(mr.getKeyId())) {
							MeasureReference<EndUserPageActionMeasure> pm = new MeasureReference<EndUserPageActionMeasure>(
									"Document request", b);
							defaultMeasureSubscription.add(pm);

						} else if ("Document response".equals(mr.getKeyId())) {
							MeasureReference<EndUserPageActionMeasure> pm = new MeasureReference<EndUserPageActionMeasure>(
									"Document response", b);
							defaultMeasureSubscription.add(pm);

						} else if ("Processing".equals(mr.getKeyId())) {
							MeasureReference<EndUserPageActionMeasure> pm = new MeasureReference<EndUserPageActionMeasure>(
									"Processing", b);
							defaultMeasureSubscription.add(pm);

						} else if ("Request Start".equals(mr.getKeyId())) {
							MeasureReference<EndUserPageActionMeasure> pm = new MeasureReference<EndUserPageActionMeasure>(
									"Request Start", b);
							defaultMeasureSubscription.add(pm);

						} else if ("Document Fetch Done".equals(mr.getKeyId())) {
							MeasureReference<EndUserPageActionMeasure> pm = new MeasureReference<EndUserPageActionMeasure>(
									"Document Fetch Done", b);
							defaultMeasureSubscription.add(pm);

						} else if ("Document Interactive".equals(mr.getKeyId())) {
							MeasureReference<EndUserPageActionMeasure> pm = new MeasureReference<EndUserPageActionMeasure>(
									"Document Interactive", b);
							defaultMeasureSubscription.add(pm);
						}
					}
				} else if ("Browser Errors".equals(amr.getKeyId())) {
							
					for (MetricReferenceInterface mr : amr.values()) {
						// Only the Count metric gets a measure, keyed 'Count Browser Errors'
						// instead of the metric key id.
						EndUserErrorMeasure b = new EndUserErrorMeasure(mr, null, null);
						b.setServiceContext(ServiceContext.END_USER);
						
						if ("Count".equals(mr.getKeyId())) {
							MeasureReference<EndUserErrorMeasure> pm = new MeasureReference<EndUserErrorMeasure>(
									"Count Browser Errors", b);
							defaultMeasureSubscription.add(pm);
						}
					}
					
				} else if ("Visits".equals(amr.getKeyId())) {
					
					for (MetricReferenceInterface mr : amr.values()) {
						EndUserVisitMeasure b = new EndUserVisitMeasure(mr);
						b.setServiceContext(ServiceContext.END_USER);

						// Visit measures mostly use the metric key id as key; user experience and
						// visit count pass the same text as a literal.
						if ("Action Count".equals(mr.getKeyId())) {
							MeasureReference<EndUserVisitMeasure> pm = new MeasureReference<EndUserVisitMeasure>(
									mr.getKeyId(), b);
							defaultMeasureSubscription.add(pm);

						} else if ("Failed Actions Count".equals(mr.getKeyId())) {
							MeasureReference<EndUserVisitMeasure> pm = new MeasureReference<EndUserVisitMeasure>(
									mr.getKeyId(), b);
							defaultMeasureSubscription.add(pm);

						} else if ("User Experience".equals(mr.getKeyId())) {
							
							MeasureReference<EndUserVisitMeasure> pm = new MeasureReference<EndUserVisitMeasure>("User Experience", b);
							defaultMeasureSubscription.add(pm);

						} else if ("Visit Duration".equals(mr.getKeyId())) {
							MeasureReference<EndUserVisitMeasure> pm = new MeasureReference<EndUserVisitMeasure>(
									mr.getKeyId(), b);
							defaultMeasureSubscription.add(pm);

						} else if ("Concurrent Visits".equals(mr.getKeyId())) {
							MeasureReference<EndUserVisitMeasure> pm = new MeasureReference<EndUserVisitMeasure>(
									mr.getKeyId(), b);
							defaultMeasureSubscription.add(pm);

						} else if ("Visit Count".equals(mr.getKeyId())) {
							
							MeasureReference<EndUserVisitMeasure> pm = new MeasureReference<EndUserVisitMeasure>("Visit Count", b);
							defaultMeasureSubscription.add(pm);
							
						} else if ("Bounce Count".equals(mr.getKeyId())) {
							
							// Bounce, crash and conversion counts are shown in percent, described
							// by the matching Messages text and keyed as rates, although their
							// metric key ids name counts.
							b.setDisplayUnit(Unit.percent);
							b.setDescription(Messages.MeasureSubscription_MEASURE_DESCRIPTION_BOUNCE_RATE);
							
							MeasureReference<EndUserVisitMeasure> pm = new MeasureReference<EndUserVisitMeasure>("Bounce Rate", b);
							defaultMeasureSubscription.add(pm);
							
						} else if ("Crash Count".equals(mr.getKeyId())) {
							
							b.setDisplayUnit(Unit.percent);
							b.setDescription(Messages.MeasureSubscription_MEASURE_DESCRIPTION_CRASH_RATE);
							
							MeasureReference<EndUserVisitMeasure> pm = new MeasureReference<EndUserVisitMeasure>("Crash Rate", b);
							defaultMeasureSubscription.add(pm);
							
						} else if ("Concurrent Visits".equals(mr.getKeyId())) {
							
							MeasureReference<EndUserVisitMeasure> pm = new MeasureReference<EndUserVisitMeasure>(mr.getKeyId(), b);
							defaultMeasureSubscription.add(pm);
							
						} else if ("Conversion Count".equals(mr.getKeyId())) {
							
							b.setDisplayUnit(Unit.percent);
							b.setDescription(Messages.MeasureSubscription_MEASURE_DESCRIPTION_CONVERSION_RATE);
							
							MeasureReference<EndUserVisitMeasure> pm = new MeasureReference<EndUserVisitMeasure>("Conversion Rate", b);
							defaultMeasureSubscription.add(pm);
						}
					}
				} else if ("PHP".equals(amr.getKeyId())) {
					for (MetricReferenceInterface mr : amr.values()) {
						
						if ("PHP Compilation Time".equals(mr.getKeyId())) {
							MeasureReference<PhpMeasure> pm = new MeasureReference<PhpMeasure>(mr.getKeyId(), new PhpMeasure(mr));
							defaultMeasureSubscription.add(pm);
						}
					}
				}
				
				/* Web Requests */
				if ("Web Requests".equals(amr.getKeyId())) {
					// These separate ifs run for every group, whatever happened in the chain
					// above. Neither this check nor the chain can match the same group twice,
					// because group key ids differ.
					for (MetricReferenceInterface mr : amr.values()) {
						if ("Web Requests - Response Time".equals(mr.getKeyId()))
							continue;
						if ("Bytes Received".equals(mr.getKeyId())) {
							WebrequestMeasure b = new WebrequestMeasure(mr, null, null, null, null);
							MeasureReference<WebrequestMeasure> pm = new MeasureReference<WebrequestMeasure>(
									mr.getKeyId(), b);
							defaultMeasureSubscription.add(pm);

						} else if ("Bytes Sent".equals(mr.getKeyId())) {
							WebrequestMeasure b = new WebrequestMeasure(mr, null, null, null, null);
							MeasureReference<WebrequestMeasure> pm = new MeasureReference<WebrequestMeasure>(
									mr.getKeyId(), b);
							defaultMeasureSubscription.add(pm);

						} else if ("Time".equals(mr.getKeyId())) {
							WebrequestMeasure b = new WebrequestMeasure(mr, null, null, null, null);
							MeasureReference<WebrequestMeasure> pm = new MeasureReference<WebrequestMeasure>(
									mr.getKeyId(), b);
							defaultMeasureSubscription.add(pm);

						} else if ("Count".equals(mr.getKeyId())) {
							// Besides 'Number of Requests', the Count metric yields two
							// entry-point filter measures that exclude image URIs and script or
							// style URIs.
							WebrequestMeasure b = new WebrequestMeasure(mr, null, null, null, null);
							MeasureReference<WebrequestMeasure> pm = new MeasureReference<WebrequestMeasure>(
									"Number of Requests", b);
							defaultMeasureSubscription.add(pm);
							
							// create further user defined webrequest measures

							// No image requests
							WebrequestMeasure b1 = new WebrequestMeasure(mr, null, null, null, null);
							b1.setUsedMethod(Measure.UsedMethod.entryPoint);
							b1.setUriMatch(StringMatch.notRegex);
							// Case-insensitive match on the URI ending. With notRegex,
							// '/img/Logo.PNG' matches the pattern and is excluded, while
							// '/index.html' passes.
							b1.setUri("(?i).*\\.(?:jpg|jpeg|gif|png|ico)$");
							b1.setQueryMatch(StringMatch.starts);
							b1.setChartable(false);
							b1.setThresholdUpperSevere(1.0);
							b1.setAggregated(true);
							b1.setApplicationAggregated(true);
							MeasureReference<WebrequestMeasure> pm1 = new MeasureReference<WebrequestMeasure>(
									"No Image Request", b1);
							defaultMeasureSubscription.add(pm1);

							// No js css requests
							WebrequestMeasure b2 = new WebrequestMeasure(mr, null, null, null, null);
							b2.setUsedMethod(Measure.UsedMethod.entryPoint);
							b2.setUriMatch(StringMatch.notRegex);
							b2.setUri("(?i).*\\.(?:js|css)$");
							b2.setQueryMatch(StringMatch.starts);
							b2.setChartable(false);
							b2.setThresholdUpperSevere(1.0);
							b2.setAggregated(true);
							b2.setApplicationAggregated(true);
							MeasureReference<WebrequestMeasure> pm2 = new MeasureReference<WebrequestMeasure>(
									"No JS, CSS Request", b2);
							defaultMeasureSubscription.add(pm2);
							
						} else if ("Web Requests - Response Time".equals(mr.getKeyId())) {
							
							MeasureReference<WebrequestMeasure> pm = new MeasureReference<WebrequestMeasure>(mr.getKeyId(), new WebrequestMeasure(mr, null, null, null, null));
							defaultMeasureSubscription.add(pm);
						}
					}
				}

				/* Databases */
				if ("Database".equals(amr.getKeyId())) {
					for (MetricReferenceInterface mr : amr.values()) {
						if ("Execution Count".equals(mr.getKeyId())) {
							// Keyed 'DB Count' rather than by the metric key id; the time metric
							// below is likewise keyed 'DB Time', while preparation count keeps its
							// metric key and default flags.
							JdbcMeasure b = new JdbcMeasure(mr, null);
							b.setAggregated(false); // do not aggregate DB over transaction
							b.setApplicationAggregated(false); // do not aggregate DB over applications per default
							MeasureReference<JdbcMeasure> pm = new MeasureReference<JdbcMeasure>("DB Count", b);
							defaultMeasureSubscription.add(pm);

						} else if ("Preparation Count".equals(mr.getKeyId())) {
							JdbcMeasure b = new JdbcMeasure(mr, null);
							MeasureReference<JdbcMeasure> pm = new MeasureReference<JdbcMeasure>(mr.getKeyId(), b);
							defaultMeasureSubscription.add(pm);

						} else if ("Time".equals(mr.getKeyId())) {
							JdbcMeasure b = new JdbcMeasure(mr, null);
							MeasureReference<JdbcMeasure> pm = new MeasureReference<JdbcMeasure>("DB Time", b);
							defaultMeasureSubscription.add(pm);
						}
					}
				}

				if ("Business Transaction Evaluation/Filter/Grouping Values".equals(amr.getKeyId())) {
					for (MetricReferenceInterface mr : amr.values()) {
						
						if ("URI Pattern Value".equals(mr.getKeyId())) {
							WebrequestMeasure b = new WebrequestMeasure(mr, null, null, null, null);
							b.setUriMatch(StringMatch.starts);
							b.setQueryMatch(StringMatch.starts);
							// The three URI measures share the metric and differ in the regex
							// given as servlet argument. For '/shop/cart;jsessionid=1', group 1 is
							// '/shop' with this pattern, 'shop' with the next and
							// 'shop/cart;jsessionid=1' with '/(.*)'. The class [^(/;\?)] stops at
							// a slash, semicolon, question mark or parenthesis.
							b.setServletArgument("(/[^(/;\\?)]*).*");
							b.setChartable(false);
							b.setThresholdUpperSevere(1.0);
							b.setAggregated(true);
							b.setApplicationAggregated(true);
							MeasureReference<WebrequestMeasure> pm = new MeasureReference<WebrequestMeasure>(
									"URI Pattern Value", b);
							defaultMeasureSubscription.add(pm);

							WebrequestMeasure b1 = new WebrequestMeasure(mr, null, null, null, null);
							b1.setUsedMethod(Measure.UsedMethod.entryPoint);
							b1.setUriMatch(StringMatch.starts);
							b1.setQueryMatch(StringMatch.starts);
							b1.setServletArgument("/([^(/;\\?)]*).*");
							b1.setChartable(false);
							b1.setThresholdUpperSevere(1.0);
							b1.setAggregated(true);
							b1.setApplicationAggregated(true);
							MeasureReference<WebrequestMeasure> pm1 = new MeasureReference<WebrequestMeasure>(
									"First Uri Path Part", b1);
							defaultMeasureSubscription.add(pm1);

							WebrequestMeasure b2 = new WebrequestMeasure(mr, null, null, null, null);
							b2.setUsedMethod(Measure.UsedMethod.entryPoint);
							b2.setUriMatch(StringMatch.starts);
							b2.setQueryMatch(StringMatch.starts);
							b2.setServletArgument("/(.*)");
							b2.setChartable(false);
							b2.setThresholdUpperSevere(1.0);
							b2.setAggregated(true);
							b2.setApplicationAggregated(true);
							MeasureReference<WebrequestMeasure> pm2 = new MeasureReference<WebrequestMeasure>(
									"Complete Uri Path", b2);
							defaultMeasureSubscription.add(pm2);

						} else if ("Web Requests - Browser".equals(mr.getKeyId())) {
							// No spiders
							WebrequestMeasure b = new WebrequestMeasure(mr, null, null, null, null);
							b.setUriMatch(StringMatch.starts);
							b.setQueryMatch(StringMatch.starts);
							b.setServletArgument(WebrequestMeasure.UserAgentDetailLevel.UserAgent.toString());
							b.setMatch(Measure.Match.notRegex);
							b.setValueToMatch("(?i).*?(?:http://|@).*");
							b.setChartable(false);
							b.setThresholdUpperSevere(1.0);
							b.setAggregated(true);
							b.setApplicationAggregated(true);
							MeasureReference<WebrequestMeasure> pm = new MeasureReference<WebrequestMeasure>(
									"No Spider Request", b);
							defaultMeasureSubscription.add(pm);

							// spiders
							WebrequestMeasure b1 = new WebrequestMeasure(mr, null, null, null, null);
							b1.setUriMatch(StringMatch.starts);
							b1.setQueryMatch(StringMatch.starts);
							b1.setServletArgument(WebrequestMeasure.UserAgentDetailLevel.UserAgent.toString());
							b1.setMatch(Measure.Match.regex);
							b1.setValueToMatch("(?i).*?(?:http://|@).*");
							b1.setChartable(false);
							b1.setThresholdUpperSevere(1.0);
							b1.setAggregated(true);
							b1.setApplicationAggregated(true);
							MeasureReference<WebrequestMeasure> pm1 = new MeasureReference<WebrequestMeasure>(
									"Spider Request", b1);
							defaultMeasureSubscription.add(pm1);

							// robots
							WebrequestMeasure b2 = new WebrequestMeasure(mr, null, null, null, null);
							b2.setUriMatch(StringMatch.starts);
							b2.setQueryMatch(StringMatch.starts);
							// Uses the client type detail level with an entry of
							// BROWSER_CLIENT_TPYE as the value to exclude.
							b2.setServletArgument(WebrequestMeasure.UserAgentDetailLevel.ClientType.toString());
							b2.setMatch(Measure.Match.notEquals);
							b2.setValueToMatch(ClientLocationInterface.BROWSER_CLIENT_TPYE[4]);
							b2.setChartable(false);
							b2.setThresholdUpperSevere(1.0);
							b2.setAggregated(true);
							b2.setApplicationAggregated(true);
							MeasureReference<WebrequestMeasure> pm2 = new MeasureReference<WebrequestMeasure>(
									"No Robot Request", b2);
							defaultMeasureSubscription.add(pm2);

						} else if ("Tagged Header Value".equals(mr.getKeyId())) {
							
							WebrequestMeasure b = new WebrequestMeasure(mr, null, null, null, null);
							b.setUriMatch(StringMatch.starts);
							b.setQueryMatch(StringMatch.starts);
							b.setTagging(WebrequestMeasure.Tagging.tagged);
							
							b.setChartable(false);
							// Unlike its partner below, this measure sets a lower severe threshold
							// of 0.0 and names no header tag.
							b.setThresholdLowerSevere(0.0);
							b.setAggregated(true);
							b.setApplicationAggregated(true);
							
							MeasureReference<WebrequestMeasure> pm = new MeasureReference<WebrequestMeasure>("No Synthetic dynaTrace Request", b);
							defaultMeasureSubscription.add(pm);
							
							WebrequestMeasure b1 = new WebrequestMeasure(mr, null, null, null, null);
							b1.setUriMatch(StringMatch.starts);
							b1.setQueryMatch(StringMatch.starts);
							b1.setTagging(WebrequestMeasure.Tagging.tagged);
							b1.setServletArgument(DtHeaderTag.TIMER_NAME.getKey());
							b1.setChartable(false);
							b1.setThresholdUpperSevere(1.0);
							b1.setAggregated(true);
							b1.setApplicationAggregated(true);
							
							MeasureReference<WebrequestMeasure> similarWebRequestMeasureRef = new MeasureReference<WebrequestMeasure>("Synthetic dynaTrace Request", b1);
							defaultMeasureSubscription.add(similarWebRequestMeasureRef);

						} else if ("Web Services - Method Value".equals(mr.getKeyId())) {
							// Web service profile
							WebServiceMeasure b = new WebServiceMeasure(mr, null, null);
							// Matches end point and operation name with starts and uses the
							// non-chartable, aggregated flags shared by the measures in this
							// group.
							b.setEndPointMatch(StringMatch.starts);
							b.setOperationNameMatch(StringMatch.starts);
							b.setChartable(false);
							b.setThresholdUpperSevere(1.0);
							b.setAggregated(true);
							b.setApplicationAggregated(true);
							MeasureReference<WebServiceMeasure> pm = new MeasureReference<WebServiceMeasure>(
									"Web Service Method Name", b);
							defaultMeasureSubscription.add(pm);

						}
						
						// From here the branches are plain ifs, not else-ifs. Each tests a
						// different key id, so at most one runs per metric.
						if ("Webapplication Id".equals(mr.getKeyId())) {
							// web server profile
							WebrequestMeasure b = new WebrequestMeasure(mr,null,null,null,null);
							b.setChartable(false);
							b.setThresholdUpperSevere(1.0);
							b.setAggregated(true);
							b.setApplicationAggregated(true);
							
							MeasureReference<WebrequestMeasure> pm = new MeasureReference<WebrequestMeasure>("Webapplication Id", b);
							defaultMeasureSubscription.add(pm);
						} 
						
						if ("Page Actions - Apdex Performance Zone".equals(mr.getKeyId())) {
							
							EndUserPageActionMeasure b = new EndUserPageActionMeasure(mr);
							b.setServiceContext(ServiceContext.END_USER);
							b.setChartable(false);
							b.setThresholdUpperSevere(1.0);
							b.setAggregated(true);
							b.setApplicationAggregated(true);
							
							MeasureReference<EndUserPageActionMeasure> pm = new MeasureReference<EndUserPageActionMeasure>(
									"Apdex performance zone for Page Actions", b);
							defaultMeasureSubscription.add(pm);
							
						} if ("Page Actions - Third party hot spot".equals(mr.getKeyId())) {
							
							EndUserPageActionMeasure b = new EndUserPageActionMeasure(mr);
							b.setServiceContext(ServiceContext.END_USER);
							b.setChartable(false);
							b.setAggregated(true);
							b.setApplicationAggregated(true);
							
							MeasureReference<EndUserPageActionMeasure> pm = new MeasureReference<EndUserPageActionMeasure>("Third party hotspot",b);
							defaultMeasureSubscription.add(pm);
							
						} if ("Page Actions - CDN hot spot".equals(mr.getKeyId())) {
							
							EndUserPageActionMeasure b = new EndUserPageActionMeasure(mr);
							b.setServiceContext(ServiceContext.END_USER);
							b.setChartable(false);
							b.setAggregated(true);
							b.setApplicationAggregated(true);
							MeasureReference<EndUserPageActionMeasure> pm = new MeasureReference<EndUserPageActionMeasure>("CDN hotspot",b);
							defaultMeasureSubscription.add(pm);
							
						} if ("Page Actions - Name".equals(mr.getKeyId())) {
							
							EndUserPageActionMeasure b = new EndUserPageActionMeasure(mr);
							b.setServiceContext(ServiceContext.END_USER);
							b.setChartable(false);
							b.setThresholdUpperSevere(1.0);
							b.setAggregated(true);
							b.setApplicationAggregated(true);
							// The two page action name measures differ in the splitting value
							// passed, 4 for the URL measure and 0 for the name measure, and in
							// their keys.
							b.setSplitting(4, true);
							MeasureReference<EndUserPageActionMeasure> pam = new MeasureReference<EndUserPageActionMeasure>(
									"URL of Page Actions", b);
							defaultMeasureSubscription.add(pam);

							EndUserPageActionMeasure b1 = new EndUserPageActionMeasure(mr);
							b1.setServiceContext(ServiceContext.END_USER);
							b1.setChartable(false);
							b1.setThresholdUpperSevere(1.0);
							b1.setAggregated(true);
							b1.setApplicationAggregated(true);
							b1.setSplitting(0, true);
							MeasureReference<EndUserPageActionMeasure> pa = new MeasureReference<EndUserPageActionMeasure>(
									"Name of Page Actions", b1);
							defaultMeasureSubscription.add(pa);

						} 
						
						if ("Mobile Actions - Name".equals(mr.getKeyId())) {
							
							// Mobile action names use the same non-chartable, aggregated flags and
							// threshold as the page action name measures.
							MobileActionMeasure b = new MobileActionMeasure(mr);
							b.setServiceContext(ServiceContext.END_USER);
							b.setChartable(false);
							b.setThresholdUpperSevere(1.0);
							b.setAggregated(true);
							b.setApplicationAggregated(true);
							
							MeasureReference<MobileActionMeasure> pam = new MeasureReference<MobileActionMeasure>("Name of Mobile Actions", b);
							defaultMeasureSubscription.add(pam);
							
						}

						/* Visits Dimensions */
						
						if ("Visits - Browser".equals(mr.getKeyId())) {
									
							// The browser metric yields nine visit measures. All but the first use
							// the client type detail level, and seven of them count occurrences
							// that equal or differ from selected entries of BROWSER_CLIENT_TPYE.
							EndUserVisitMeasure b = new EndUserVisitMeasure(mr);
							b.setServiceContext(ServiceContext.END_USER);
							b.setChartable(false);
							b.setAggregated(true);
							b.setApplicationAggregated(true);
							
							MeasureReference<EndUserVisitMeasure> pam = new MeasureReference<EndUserVisitMeasure>("Browser of Visits", b);
							defaultMeasureSubscription.add(pam);
							
							EndUserVisitMeasure b4 = new EndUserVisitMeasure(mr);
							b4.setServiceContext(ServiceContext.END_USER);
							b4.setChartable(false);
							b4.setAggregated(true);
							b4.setApplicationAggregated(true);
							b4.setUserAgentDetailLevel(WebrequestMeasure.UserAgentDetailLevel.ClientType);
							
							MeasureReference<EndUserVisitMeasure> pam4 = new MeasureReference<EndUserVisitMeasure>("Client Type of Visits", b4);
							defaultMeasureSubscription.add(pam4);
							
							EndUserVisitMeasure b3 = new EndUserVisitMeasure(mr);
							b3.setServiceContext(ServiceContext.END_USER);
							// Entries 4 and 5 of the array are each used twice, once with
							// notEquals and once with equals below, giving complementary pairs of
							// measures.
							b3.getMeasureMatcher().setMatch(Measure.Match.notEquals);
							b3.getMeasureMatcher().setValueToMatch(ClientLocationInterface.BROWSER_CLIENT_TPYE[4]);
							b3.getMeasureEvaluation().setEvaluation(Measure.Evaluation.occurrence);
							b3.setChartable(false);
							b3.setThresholdUpperSevere(1.0);
							b3.setAggregated(true);
							b3.setApplicationAggregated(true);
							b3.setUserAgentDetailLevel(WebrequestMeasure.UserAgentDetailLevel.ClientType);
							
							MeasureReference<EndUserVisitMeasure> pam3 = new MeasureReference<EndUserVisitMeasure>("No Artificial Robot Request", b3);
							defaultMeasureSubscription.add(pam3);
							
							EndUserVisitMeasure b6 = new EndUserVisitMeasure(mr);
							b6.setServiceContext(ServiceContext.END_USER);
							b6.getMeasureMatcher().setMatch(Measure.Match.notEquals);
							b6.getMeasureMatcher().setValueToMatch(ClientLocationInterface.BROWSER_CLIENT_TPYE[5]);
							b6.getMeasureEvaluation().setEvaluation(Measure.Evaluation.occurrence);
							b6.setChartable(false);
							b6.setThresholdUpperSevere(1.0);
							b6.setAggregated(true);
							b6.setApplicationAggregated(true);
							b6.setUserAgentDetailLevel(WebrequestMeasure.UserAgentDetailLevel.ClientType);
							
							MeasureReference<EndUserVisitMeasure> pam6 = new MeasureReference<EndUserVisitMeasure>("No Artificial Synthetic Agent Request", b6);
							defaultMeasureSubscription.add(pam6);
							
							EndUserVisitMeasure b5 = new EndUserVisitMeasure(mr);
							b5.setServiceContext(ServiceContext.END_USER);
							b5.getMeasureMatcher().setMatch(Measure.Match.equals);
							b5.getMeasureMatcher().setValueToMatch(ClientLocationInterface.BROWSER_CLIENT_TPYE[4]);
							b5.getMeasureEvaluation().setEvaluation(Measure.Evaluation.occurrence);
							b5.setChartable(false);
							b5.setThresholdUpperSevere(1.0);
							b5.setAggregated(true);
							b5.setApplicationAggregated(true);
							b5.setUserAgentDetailLevel(WebrequestMeasure.UserAgentDetailLevel.ClientType);
							
							MeasureReference<EndUserVisitMeasure> pam5 = new MeasureReference<EndUserVisitMeasure>("Artificial Robot Request", b5); 
							defaultMeasureSubscription.add(pam5);
							
							EndUserVisitMeasure b8 = new EndUserVisitMeasure(mr);
							b8.setServiceContext(ServiceContext.END_USER);
							b8.getMeasureMatcher().setMatch(Measure.Match.equals);
							b8.getMeasureMatcher().setValueToMatch(ClientLocationInterface.BROWSER_CLIENT_TPYE[5]);
							b8.getMeasureEvaluation().setEvaluation(Measure.Evaluation.occurrence);
							b8.setChartable(false);
							b8.setThresholdUpperSevere(1.0);
							b8.setAggregated(true);
							b8.setApplicationAggregated(true);
							b8.setUserAgentDetailLevel(WebrequestMeasure.UserAgentDetailLevel.ClientType);
							
							MeasureReference<EndUserVisitMeasure> pam8 = new MeasureReference<EndUserVisitMeasure>("Artificial Synthetic Agent Request", b8); 
							defaultMeasureSubscription.add(pam8);
							
							EndUserVisitMeasure b9 = new EndUserVisitMeasure(mr);
							b9.setServiceContext(ServiceContext.END_USER);
							b9.getMeasureMatcher().setMatch(Measure.Match.equals);
							b9.getMeasureMatcher().setValueToMatch(ClientLocationInterface.BROWSER_CLIENT_TPYE[2]);
							b9.getMeasureEvaluation().setEvaluation(Measure.Evaluation.occurrence);
							b9.setChartable(false);
							b9.setThresholdUpperSevere(1.0);
							b9.setAggregated(true);
							b9.setApplicationAggregated(true);
							b9.setUserAgentDetailLevel(WebrequestMeasure.UserAgentDetailLevel.ClientType);
							
							MeasureReference<EndUserVisitMeasure> pam9 = new MeasureReference<EndUserVisitMeasure>("Mobile App Request", b9); 
							defaultMeasureSubscription.add(pam9);
							
							EndUserVisitMeasure b10 = new EndUserVisitMeasure(mr);
							b10.setServiceContext(ServiceContext.END_USER);
							b10.getMeasureMatcher().setMatch(Measure.Match.equals);
							b10.getMeasureMatcher().setValueToMatch(ClientLocationInterface.BROWSER_CLIENT_TPYE[0]);
							b10.getMeasureEvaluation().setEvaluation(Measure.Evaluation.occurrence);
							b10.setChartable(false);
							b10.setThresholdUpperSevere(1.0);
							b10.setAggregated(true);
							b10.setApplicationAggregated(true);
							b10.setUserAgentDetailLevel(WebrequestMeasure.UserAgentDetailLevel.ClientType);
							
							MeasureReference<EndUserVisitMeasure> pam10 = new MeasureReference<EndUserVisitMeasure>("Page Action Desktop Browser Request", b10); 
							defaultMeasureSubscription.add(pam10);
							
							EndUserVisitMeasure b11 = new EndUserVisitMeasure(mr);
							b11.setServiceContext(ServiceContext.END_USER);
							b11.getMeasureMatcher().setMatch(Measure.Match.equals);
							b11.getMeasureMatcher().setValueToMatch(ClientLocationInterface.BROWSER_CLIENT_TPYE[1]);
							b11.getMeasureEvaluation().setEvaluation(Measure.Evaluation.occurrence);
							b11.setChartable(false);
							b11.setThresholdUpperSevere(1.0);
							b11.setAggregated(true);
							b11.setApplicationAggregated(true);
							b11.setUserAgentDetailLevel(WebrequestMeasure.UserAgentDetailLevel.ClientType);
							
							MeasureReference<EndUserVisitMeasure> pam11 = new MeasureReference<EndUserVisitMeasure>("Page Action Mobile Browser Request", b11); 
							defaultMeasureSubscription.add(pam11);
							
						} if ("Visits - Operating System".equals(mr.getKeyId())) {
							
							EndUserVisitMeasure b = new EndUserVisitMeasure(mr);
							b.setServiceContext(ServiceContext.END_USER);
							b.setChartable(false);
							b.setAggregated(true);
							b.setApplicationAggregated(true);
							
							MeasureReference<EndUserVisitMeasure> pam = new MeasureReference<EndUserVisitMeasure>("Operating System of Visits", b);
							defaultMeasureSubscription.add(pam);
							
						} if ("Visits - Operating System Type".equals(mr.getKeyId())) {
							
						} if ("Visits - Geo Information".equals(mr.getKeyId())) {
							
							EndUserVisitMeasure b = new EndUserVisitMeasure(mr);
							b.setServiceContext(ServiceContext.END_USER);
							// Uses the same country-or-US level that migrateMeasure converts the
							// older Country_US setting to.
							b.setGeoDetailLevel(GeoDetailLevel.createNewCountryOrUS());
							b.setChartable(false);
							b.setThresholdUpperSevere(1.0);
							b.setAggregated(true);
							b.setApplicationAggregated(true);
							
							MeasureReference<EndUserVisitMeasure> pam = new MeasureReference<EndUserVisitMeasure>("Country of Visits", b);
							defaultMeasureSubscription.add(pam);
							
						} if ("Visits - User Experience".equals(mr.getKeyId())) {
							
							EndUserVisitMeasure b = new EndUserVisitMeasure(mr);
							b.setServiceContext(ServiceContext.END_USER);
							b.setExperienceZone(Zone.UNKNOWN);
							b.setChartable(false);
							b.setAggregated(true);
							b.setApplicationAggregated(true);
							
							MeasureReference<EndUserVisitMeasure> pam = new MeasureReference<EndUserVisitMeasure>("User Experience of Visits", b);
							defaultMeasureSubscription.add(pam);
							
						} if ("Visits - User Experience Reason".equals(mr.getKeyId())) {
							
							EndUserVisitMeasure b = new EndUserVisitMeasure(mr);
							b.setServiceContext(ServiceContext.END_USER);
							b.setExperienceZoneReason(VisitZoneReason.UNKNOWN_UNKNOWN);
							b.setChartable(false);
							b.setAggregated(true);
							b.setApplicationAggregated(true);
							
							MeasureReference<EndUserVisitMeasure> pam = new MeasureReference<EndUserVisitMeasure>("User Experience of Visits Reason", b);
							defaultMeasureSubscription.add(pam);
							
						} if ("Visits - Landing Page".equals(mr.getKeyId())) {
							
							EndUserPageActionMeasure b = new EndUserPageActionMeasure(mr);
							b.setServiceContext(ServiceContext.END_USER);
							b.setSplitting(3, true);
							b.setChartable(false);
							b.setAggregated(true);
							b.setApplicationAggregated(true);
							
							MeasureReference<EndUserPageActionMeasure> pam = new MeasureReference<EndUserPageActionMeasure>("Landing Page of Visits", b);
							defaultMeasureSubscription.add(pam);
							
						} if ("Conversion Goal".equals(mr.getKeyId())) {

							EndUserVisitMeasure b = new EndUserVisitMeasure(mr);
							b.setServiceContext(ServiceContext.END_USER);
							b.setChartable(false);
							b.setAggregated(true);
							b.setApplicationAggregated(true);

							MeasureReference<EndUserVisitMeasure> pam = new MeasureReference<EndUserVisitMeasure>("Conversion Goal", b);
							defaultMeasureSubscription.add(pam);

						} if ("Visits - App Version".equals(mr.getKeyId())) {

							EndUserVisitMeasure b = new EndUserVisitMeasure(mr);
							b.setServiceContext(ServiceContext.END_USER);
							b.setChartable(false);
							b.setAggregated(true);
							b.setApplicationAggregated(true);

							AppVersionDetailLevel level = AppVersionDetailLevel.create();
							level.setSelectedAppType(AppVersionDetailLevel.AppVersionType.APP_VERSION);
							b.setAppVersionLevel(level);

							MeasureReference<EndUserVisitMeasure> pam = new MeasureReference<EndUserVisitMeasure>("Visits - App Version", b);
							defaultMeasureSubscription.add(pam);

						}
					} 

				}

				/* Java Virtual Machine Measures */
				if ("Java Virtual Machine".equals(amr.getKeyId())) {
					
					// Ten listed JVM metric ids are skipped. The four memory pool usage and GC
					// collection ids get a JvmStatMeasure, as in addNeededJvmStatMeasures, and
					// every other metric of the group gets a plain Measure.
					for (MetricReferenceInterface mr : amr.values()) {
						
						if ("Memory Pool".equals(mr.getKeyId())) {
							continue;

						} else if ("Memory Pool Utilization".equals(mr.getKeyId())) {
							continue;

						} else if ("Specific GC Collection Time".equals(mr.getKeyId())) {
							continue;

						} else if ("Specific GC Activations".equals(mr.getKeyId())) {
							continue;

						} else if ("CPU Process Time".equals(mr.getKeyId())) {
							continue;

						} else if ("Total GC Activations".equals(mr.getKeyId())) {
							continue;

						} else if ("GC Caused Suspension Count".equals(mr.getKeyId())) {
							continue;

						} else if ("GC Caused Suspension Time".equals(mr.getKeyId())) {
							continue;

						} else if ("Max Memory".equals(mr.getKeyId())) {
							continue;		
						} else if ("CPU Process Utilization".equals(mr.getKeyId())) {
							continue;
						} else if ("Memory Pool Usage Used".equals(mr.getKeyId()) ||
						"Memory Pool Usage Committed".equals(mr.getKeyId()) ||
						"GC Collection Old Gen Time".equals(mr.getKeyId()) ||
						"GC Collection Young Gen Time".equals(mr.getKeyId())) {
	            			MeasureReference<JvmStatMeasure> jvmStatPool = new MeasureReference<JvmStatMeasure>(mr.getKeyId(), new JvmStatMeasure(mr));
	            			defaultMeasureSubscription.add(jvmStatPool);
						} else {
							
							MeasureReference<Measure<?>> pm = new MeasureReference<Measure<?>>(mr.getKeyId(), new Measure(mr));
							defaultMeasureSubscription.add(pm);
						}
					}
					
				} else if (".NET Common Language Runtime".equals(amr.getKeyId()) || "Windows/.NET Perfmon Counters".equals(amr.getKeyId())) {
					
					for (MetricReferenceInterface mr : amr.values()) {
						// For these two groups, measures come from the factory's templates.
						// Metrics without a template are skipped, as is the template whose display
						// name equals the GC percentage name ignoring case. The returned reference
						// is added as it is.
						MeasureReference<?> perfmonPair = metrigFactory.getMeasureTemplate(mr);
						if (perfmonPair == null) {
							continue;
						}
						if (perfmonPair.getDisplayName().equalsIgnoreCase(".NET Garbage Collection (% in GC)")) {
							continue;
						}
						defaultMeasureSubscription.add(perfmonPair);
						
					}
					
				} else if ("Virtual Machine".equals(amr.getKeyId())) {
					
					for (MetricReferenceInterface mr : amr.values()) {
						
						if ("Suspension Time".equals(mr.getKeyId())) {
							
							MeasureReference<Measure<?>> pm = new MeasureReference<Measure<?>>(mr.getKeyId(), new Measure(mr));
							defaultMeasureSubscription.add(pm);
						}
					}
					
				} else if ("Process Performance".equals(amr.getKeyId())) {
					
					for (MetricReferenceInterface mr : amr.values()) {
						
						if ("CPU time user".equals(mr.getKeyId())) {

							MeasureReference<ProcessPerformanceMeasure> pm = new MeasureReference<ProcessPerformanceMeasure>(mr.getKeyId(), new ProcessPerformanceMeasure(mr));
							defaultMeasureSubscription.add(pm);
							
						} else if ("CPU time system".equals(mr.getKeyId())) {
							
							MeasureReference<ProcessPerformanceMeasure> pm = new MeasureReference<ProcessPerformanceMeasure>(mr.getKeyId(), new ProcessPerformanceMeasure(mr));
							defaultMeasureSubscription.add(pm);
							
						} else if ("Current Overall Memory Consumption".equals(mr.getKeyId())) {
							
							MeasureReference<ProcessPerformanceMeasure> pm = new MeasureReference<ProcessPerformanceMeasure>(mr.getKeyId(), new ProcessPerformanceMeasure(mr));
							defaultMeasureSubscription.add(pm);
							
						} else if ("Current Thread count".equals(mr.getKeyId())) {
							
							MeasureReference<ProcessPerformanceMeasure> pm = new MeasureReference<ProcessPerformanceMeasure>(mr.getKeyId(), new ProcessPerformanceMeasure(mr));
							defaultMeasureSubscription.add(pm);
							
						} else if ("Current CPU load".equals(mr.getKeyId())) {
							
							MeasureReference<ProcessPerformanceMeasure> pm = new MeasureReference<ProcessPerformanceMeasure>(mr.getKeyId(), new ProcessPerformanceMeasure(mr));
							defaultMeasureSubscription.add(pm);
						}
					}
				} else if ("Host Performance".equals(amr.getKeyId())) {
					
					for (MetricReferenceInterface mr : amr.values()) {
						// Only ids in hostPerformanceMetricIds get a measure, the same set the
						// host factory's onlyAutoSubscribed filter uses.
						if(hostPerformanceMetricIds.contains(mr.getKeyId())) {
							MeasureReference<HostPerformanceMeasure> hostMeasure = new MeasureReference<HostPerformanceMeasure>(mr.getKeyId(), new HostPerformanceMeasure(mr));
							defaultMeasureSubscription.add(hostMeasure);
						}
					}
				} else if ("Web Server".equals(amr.getKeyId())) {
					
					for (MetricReferenceInterface mr : amr.values()) {
						
						// Each listed web server metric gets a WebserverMeasure keyed by its
						// metric key id; other metrics of the group are ignored.
						if ("webserver requests".equals(mr.getKeyId())) {
							
							MeasureReference<WebserverMeasure> pm = new MeasureReference<WebserverMeasure>(mr.getKeyId(), new WebserverMeasure(mr));
							defaultMeasureSubscription.add(pm);

						} else if ("webserver request rate".equals(mr.getKeyId())) {
							
							MeasureReference<WebserverMeasure> pm = new MeasureReference<WebserverMeasure>(mr.getKeyId(), new WebserverMeasure(mr));
							defaultMeasureSubscription.add(pm);

						} else if ("webserver bytes sent".equals(mr.getKeyId())) {
							
							MeasureReference<WebserverMeasure> pm = new MeasureReference<WebserverMeasure>(mr.getKeyId(), new WebserverMeasure(mr));
							defaultMeasureSubscription.add(pm);

						} else if ("webserver transfer rate per request".equals(mr.getKeyId())) {
							
							MeasureReference<WebserverMeasure> pm = new MeasureReference<WebserverMeasure>(mr.getKeyId(), new WebserverMeasure(mr));
							defaultMeasureSubscription.add(pm);

						} else if ("webserver transfer rate per second".equals(mr.getKeyId())) {
							
							MeasureReference<WebserverMeasure> pm = new MeasureReference<WebserverMeasure>(mr.getKeyId(), new WebserverMeasure(mr));
							defaultMeasureSubscription.add(pm);

						} else if ("webserver busy threads".equals(mr.getKeyId())) {
							
							MeasureReference<WebserverMeasure> pm = new MeasureReference<WebserverMeasure>(mr.getKeyId(), new WebserverMeasure(mr));
							defaultMeasureSubscription.add(pm);

						} else if ("webserver idle threads".equals(mr.getKeyId())) {
							
							MeasureReference<WebserverMeasure> pm = new MeasureReference<WebserverMeasure>(mr.getKeyId(), new WebserverMeasure(mr));
							defaultMeasureSubscription.add(pm);

						} else if ("webserver max threads".equals(mr.getKeyId())) {
							
							MeasureReference<WebserverMeasure> pm = new MeasureReference<WebserverMeasure>(mr.getKeyId(), new WebserverMeasure(mr));
							defaultMeasureSubscription.add(pm);

						} else if ("webserver active connections".equals(mr.getKeyId())) {
							
							MeasureReference<WebserverMeasure> pm = new MeasureReference<WebserverMeasure>(mr.getKeyId(), new WebserverMeasure(mr));
							defaultMeasureSubscription.add(pm);

						} else if ("webserver handled connections rate per second".equals(mr.getKeyId())) {
							
							MeasureReference<WebserverMeasure> pm = new MeasureReference<WebserverMeasure>(mr.getKeyId(), new WebserverMeasure(mr));
							defaultMeasureSubscription.add(pm);

						} else if ("webserver dropped connections rate per second".equals(mr.getKeyId())) {
							
							MeasureReference<WebserverMeasure> pm = new MeasureReference<WebserverMeasure>(mr.getKeyId(), new WebserverMeasure(mr));
							defaultMeasureSubscription.add(pm);

						} else if ("webserver read connections".equals(mr.getKeyId())) {
							
							MeasureReference<WebserverMeasure> pm = new MeasureReference<WebserverMeasure>(mr.getKeyId(), new WebserverMeasure(mr));
							defaultMeasureSubscription.add(pm);

						} else if ("webserver write connections".equals(mr.getKeyId())) {
							
							MeasureReference<WebserverMeasure> pm = new MeasureReference<WebserverMeasure>(mr.getKeyId(), new WebserverMeasure(mr));
							defaultMeasureSubscription.add(pm);

						} else if ("webserver wait connections".equals(mr.getKeyId())) {
							
							MeasureReference<WebserverMeasure> pm = new MeasureReference<WebserverMeasure>(mr.getKeyId(), new WebserverMeasure(mr));
							defaultMeasureSubscription.add(pm);
						}
					}
				} else if ("API Breakdown".equals(amr.getKeyId())) {
					for (MetricReferenceInterface mr : amr.values()) {
						if ("Execution Time".equals(mr.getKeyId())) {
							// Creates one API measure per listed name for execution time; the CPU
							// time list below leaves out three of these names.
							addApiMeasures(mr, defaultMeasureSubscription, "JNDI", "RMI", "Servlet",
									"HttpClient",
									"JDBC", "EJB", "Java Web Services",
									"JMS", "App", "XA",
									"JTA", "Hibernate", "Struts",
									"ADO.NET", "ASP.NET", ".NET Remoting",
									".NET WCF", ".NET Web Services", 
									".NET Components", ".NET Logging", 
									".NET Exception", "AMQP");
						} else if ("Execution CPU Time".equals(mr.getKeyId())) {
							addApiMeasures(mr, defaultMeasureSubscription, "JNDI", "RMI", "Servlet",
									"HttpClient",
									"JDBC", "EJB", "Java Web Services",
									"JMS", "App", "XA",
									"JTA", "Hibernate", "Struts",
									"ADO.NET", "ASP.NET", ".NET Remoting",
									".NET WCF", ".NET Web Services", "AMQP");
						}
					}
				} else if ("Threshold Violations".equals(amr.getKeyId())) {
					continue;

				} else if ("Error Detection".equals(amr.getKeyId())) {
					
					for (MetricReferenceInterface mr : amr.values()) {
						if ("Failed Transaction Count".equals(mr.getKeyId())) {
							ErrorDetectionMeasure b = new ErrorDetectionMeasure(mr);
							MeasureReference<ErrorDetectionMeasure> pm = new MeasureReference<ErrorDetectionMeasure>(mr.getKeyId(), b);
							defaultMeasureSubscription.add(pm);

						} else if ("Failed Transaction Percentage".equals(mr.getKeyId())) {
							ErrorDetectionMeasure b = new ErrorDetectionMeasure(mr);
							b.setChartable(true);
							// The two percentage measures are chartable with an upper severe
							// threshold of 3.0; the count measures keep the defaults.
							b.setThresholdUpperSevere(3.0);
							MeasureReference<ErrorDetectionMeasure> pm = new MeasureReference<ErrorDetectionMeasure>(mr.getKeyId(), b);
							defaultMeasureSubscription.add(pm);

						} else if ("Failed Page Action Count".equals(mr.getKeyId())) {
							ErrorDetectionMeasure b = new ErrorDetectionMeasure(mr);
							MeasureReference<ErrorDetectionMeasure> pam = new MeasureReference<ErrorDetectionMeasure>(mr.getKeyId(), b);
							defaultMeasureSubscription.add(pam);

						} else if ("Failed Page Action Percentage".equals(mr.getKeyId())) {
							ErrorDetectionMeasure b = new ErrorDetectionMeasure(mr);
							b.setChartable(true);
							b.setThresholdUpperSevere(3.0);

							MeasureReference<ErrorDetectionMeasure> pam = new MeasureReference<ErrorDetectionMeasure>(
									mr.getKeyId(), b);
							defaultMeasureSubscription.add(pam);
						}
					}
				} else if ("License".equals(amr.getKeyId())) {
					for (MetricReferenceInterface mr : amr.values()) {
						String metricKeyId = mr.getKeyId();
						if("License Visit Count".equals(metricKeyId)){
							Measure<?> b = new Measure(mr);
							b.setAggregated(true);
							b.setApplicationAggregated(true);
							b.setChartable(true);
							MeasureReference<Measure<?>> pm = new MeasureReference<Measure<?>>(metricKeyId, b);
							defaultMeasureSubscription.add(pm);
						} else if(MetricIdentifiers.METRIC_AGENT_HOURS_TECHNOLOGIES.get(metricKeyId) != null) {
							Measure<?> b = new Measure(mr);
							b.setAggregated(true);
							b.setApplicationAggregated(true);
							b.setChartable(true);
							MeasureReference<Measure<?>> pm = new MeasureReference<Measure<?>>(metricKeyId, b);
							defaultMeasureSubscription.add(pm);
						} 
					}
				}
			}
		}
		
		// mark all measures as not user defined and sync their parent key ids
		for(MeasureReferenceInterface<?> ami : defaultMeasureSubscription) {
			// The cast assumes each data object is a Measure. Unlike the synthetic and streaming
			// factories, this loop reports no suggested names.
			Measure<?> m = (Measure<?>) ami.getDataObjectReadOnly();
			if(m == null) {
				LOG.info("skipping measure data object for " + ami.getKeyId());
				continue;
			}
			
			m.setUserdefined(false);
			ami.syncParentKeyId();
		}
		return defaultMeasureSubscription;
	}
	
	/**
	 * Adds one ApiMeasure per name for the metric, aggregated per transaction but not per
	 * application, keyed by the metric key id plus the name the measure reports through getApi.
	 * Duplicates are handled by the target's add, and the caller's closing loop syncs the parent
	 * key ids.
	 */
	private static void addApiMeasures(MetricReferenceInterface mr, ProcessibleMeasureSubscription defaultMeasureSubscription, String... apis) {
		for (String apiName : apis) {
			ApiMeasure apiMeasure = new ApiMeasure(mr, apiName);
			apiMeasure.setApplicationAggregated(false);
			apiMeasure.setAggregated(true);
			String typeKeyId = createKeyIDwithAPIOrBackendName(mr, apiMeasure.getApi());
			MeasureReference<ApiMeasure> pm = new MeasureReference<ApiMeasure>(typeKeyId, apiMeasure);
			defaultMeasureSubscription.add(pm);
		}
	}
	
	/**
	 * Without the secondary key this falls back to list contains, which uses equals. With it, it
	 * scans for an element whose secondary key equals the argument's. The scan calls a method on
	 * each element, so it assumes there are no null elements.
	 */
	private boolean containsMeasure(MeasureReferenceInterface<?> measure, boolean useSecondaryKey) {
		if (useSecondaryKey == false) {
			return contains(measure);
		}
		
		for (MeasureReferenceInterface<?> measureRef : this) {
			if (measureRef.equalsSecondaryKey(measure) == false) {
				continue;
			}
			
			return true;
		}
		
		return false;
	}
	
	/**
	 * Returns the argument itself, cast to MeasureReference, when some element shares its
	 * secondary key; it does not return the stored element. Null gives null, and a matching
	 * argument that is not a MeasureReference makes the cast throw.
	 */
	public MeasureReference<?> getMeasureBySecondaryKey(MeasureReferenceInterface<?> measure) {
		if (measure == null) {
			return null;
		}
		
		if (containsMeasure(measure, true) == true) {
			return (MeasureReference<?>) measure;
		}
		
		return null;
	}

	/**
	 * Returns the first element whose metric key id equals the argument's, or null. When several
	 * elements use the same metric, list order decides which one is returned.
	 */
	public MeasureReferenceInterface<?> getConcreteMeasureForDynamicMeasure(MeasureReference<?> measure) {
		for (MeasureReferenceInterface<?> measureRef : this) {
			if (measureRef.equalsMetricKeyId(measure) == false) {
				continue;
			}
			
			return measureRef;
		}
		
		return null;
	}
	
	public static MeasureSubscription createEmptyMeasureSubscription() {
		return new MeasureSubscription();
	}

	/**
	 * Starts from the host subscription and merges the three database subscriptions into it in
	 * turn. Each merge adds through add, so an element equal to one already present is dropped
	 * with a warning. The flag is passed unchanged to all four factories.
	 */
	public static MeasureSubscription createHostPerformanceAndDbPerformanceMeasureSubscription(boolean onlyAutoSubscribed) {
		MeasureSubscription mes = createHostPerformanceMeasureSubscription(onlyAutoSubscribed);
		mes = mes
			.mergeSubscription(createDbOraclePerformanceMeasureSubscription(onlyAutoSubscribed))
			.mergeSubscription(createDbSqlServerPerformanceMeasureSubscription(onlyAutoSubscribed))
			.mergeSubscription(createDbMySQLPerformanceMeasureSubscription(onlyAutoSubscribed));
		
		return mes;
	}
	
	/**
	 * merges given subscription with this
	 * @param newMeasureSub Measure Subscription that will be merged
	 * @return merged MeasureSubscription
	 */
	private MeasureSubscription mergeSubscription(MeasureSubscription newMeasureSub){		
		// Iterates newMeasureSub in order and uses this.add, so elements already present by
		// equality are skipped. It returns this to allow chaining, and newMeasureSub is left
		// unchanged.
		for (MeasureReferenceInterface<?> measureRef: newMeasureSub){
			this.add(measureRef);
		}
		return this;
	}

	/**
	 * Creates a host performance measure for each metric of a newly created host performance
	 * group. With onlyAutoSubscribed, metrics not in hostPerformanceMetricIds are skipped. Each
	 * reference has its parent key id synced before it is added, and user-defined flags stay as
	 * the measures were created.
	 */
	public static MeasureSubscription createHostPerformanceMeasureSubscription(boolean onlyAutoSubscribed) {
		MeasureSubscription hostMeasureSub = new MeasureSubscription();

		// Uses a new MetricGroupFactory rather than the shared instance, so the group comes from
		// createHostPerformanceMetricGroup and not from the shared factory's groups.
		Collection<MetricReference> metrics = new MetricGroupFactory().createHostPerformanceMetricGroup().values();
		for (MetricReferenceInterface mr : metrics) {
			if(onlyAutoSubscribed && !MeasureSubscription.isAutoSubscribableHostMetricId(mr.getKeyId())) {
				continue;
			}
			
			MeasureReference<HostPerformanceMeasure> mrefDbPerformanceMeasure = new MeasureReference<HostPerformanceMeasure>(mr.getKeyId(), new HostPerformanceMeasure(mr));
			mrefDbPerformanceMeasure.syncParentKeyId();
			hostMeasureSub.add(mrefDbPerformanceMeasure); 
		}

		return hostMeasureSub;
	}
	
	/**
	 * Same pattern as the host factory for the group from createDbOraclePerfomanceMetricGroup,
	 * filtered by oracleMetricIds when onlyAutoSubscribed is set.
	 */
	public static MeasureSubscription createDbOraclePerformanceMeasureSubscription(boolean onlyAutoSubscribed) {
		MeasureSubscription oracleMeasureSub = new MeasureSubscription();

		Collection<MetricReference> metrics = new MetricGroupFactory().createDbOraclePerfomanceMetricGroup().values();
		for (MetricReferenceInterface mr : metrics) {
			if (onlyAutoSubscribed && !MeasureSubscription.isAutoSubscribableOraclePerformanceMetricId(mr.getKeyId())) {
				continue;
			}
			
			MeasureReference<DbOraclePerformanceMeasure> mrDbOraclePerformanceMeasure = new MeasureReference<DbOraclePerformanceMeasure>(mr.getKeyId(), new DbOraclePerformanceMeasure(mr));
			mrDbOraclePerformanceMeasure.syncParentKeyId();
			oracleMeasureSub.add(mrDbOraclePerformanceMeasure); 
		}

		return oracleMeasureSub;
	}

	/**
	 * Same pattern for the group from createDbSqlServerPerfomanceMetricGroup, filtered by
	 * sqlServerMetricIds.
	 */
	public static MeasureSubscription createDbSqlServerPerformanceMeasureSubscription(boolean onlyAutoSubscribed) {
		MeasureSubscription sqlServerMeasureSub = new MeasureSubscription();

		Collection<MetricReference> metrics = new MetricGroupFactory().createDbSqlServerPerfomanceMetricGroup().values();
		for (MetricReferenceInterface mr : metrics) {
			if (onlyAutoSubscribed && !MeasureSubscription.isAutoSubscribableSqlServerPerformanceMetricId(mr.getKeyId())) {
				continue;
			}
			
			MeasureReference<DbSqlServerPerformanceMeasure> mrSqlServerPerformanceMeasure =  new MeasureReference<DbSqlServerPerformanceMeasure>(mr.getKeyId(), new DbSqlServerPerformanceMeasure(mr));
			mrSqlServerPerformanceMeasure.syncParentKeyId();
			sqlServerMeasureSub.add( mrSqlServerPerformanceMeasure ); 
		}

		return sqlServerMeasureSub;
	}

	/**
	 * Same pattern for the group from createDbMySQLPerfomanceMetricGroup, filtered by
	 * mySqlMetricIds.
	 */
	public static MeasureSubscription createDbMySQLPerformanceMeasureSubscription(boolean onlyAutoSubscribed) {
		MeasureSubscription mySqlMeasureSub = new MeasureSubscription();

		Collection<MetricReference> metrics = new MetricGroupFactory().createDbMySQLPerfomanceMetricGroup().values();
		for (MetricReferenceInterface mr : metrics) {
			if (onlyAutoSubscribed && !MeasureSubscription.isAutoSubscribableMySQLPerformanceMetricId(mr.getKeyId())) {
				continue;
			}
			
			MeasureReference<DbMySQLPerformanceMeasure> mrMySQLPerformanceMeasure =  new MeasureReference<DbMySQLPerformanceMeasure>(mr.getKeyId(), new DbMySQLPerformanceMeasure(mr));
			mrMySQLPerformanceMeasure.syncParentKeyId();
			mySqlMeasureSub.add( mrMySQLPerformanceMeasure ); 
		}

		return mySqlMeasureSub;
	}

	/**
	 * Builds the default subscription with no primer, replacing a null factory by the shared
	 * instance. Passing both primer values as null is what makes createDefaultMeasureSubscription
	 * create any measures.
	 */
	public static MeasureSubscription createAllTierMeasureSubscription(MetricGroupFactory metricFactory) {
		if (metricFactory == null) {
			metricFactory = MetricGroupFactory.instance();
		}
		
		String aprimerName = null;
		String aprimerValue = null;

		return createDefaultMeasureSubscription(aprimerName, aprimerValue, metricFactory);
	}
	
	@Override
	@Deprecated
	protected MeasureReference<?> createMeasure20(MeasureType measureType, String metricKeyId, String metricGroupKeyId) {
		if (metricKeyId == null) {
			metricKeyId = "";
		}
		if (metricGroupKeyId == null) {
			metricGroupKeyId = "";
		}
		String metricKeyIdSave = metricKeyId;

		if (metricKeyId.equals("Specific GC Collection Time") || 
				metricKeyId.equals("Specific GC Activations")) {
			// Both GC key ids map to one measure class. These key checks come first, so they win
			// over any measure type or group passed.
			return new MeasureReference<GarbageCollectionMeasure>(metricKeyIdSave, new GarbageCollectionMeasure());

		} else if (metricKeyId.equals("Memory Pool")) {
			return new MeasureReference<MemoryPoolMeasure>(metricKeyIdSave, new MemoryPoolMeasure());

		} else if (measureType != null && measureType.equals(MeasureType.PerfMonMeasure)) {
			return new MeasureReference<PerfMonMeasure>(metricKeyIdSave, new PerfMonMeasure());

		} else if (measureType != null && measureType.equals(MeasureType.JmxMeasure)) {
			return new MeasureReference<JmxMeasure>(metricKeyIdSave, new JmxMeasure());

		} else if (measureType != null && measureType.equals(MeasureType.MonitorMeasure)) {
			return new MeasureReference<MonitorMeasure>(metricKeyIdSave, new MonitorMeasure());

		} else if (measureType != null && measureType.equals(MeasureType.PmiMeasure)) {
			return new MeasureReference<PmiMeasure>(metricKeyIdSave, new PmiMeasure());

		} else if (metricGroupKeyId.equals("API Breakdown")) {
			return new MeasureReference<ApiMeasure>(metricKeyIdSave, new ApiMeasure());

		} else if (metricGroupKeyId.equals("Naming Services")) {
			return new MeasureReference<JndiMeasure>(metricKeyIdSave, new JndiMeasure());

		} else if (metricGroupKeyId.equals("Exceptions")) {
			return new MeasureReference<ExceptionMeasure>(metricKeyIdSave, new ExceptionMeasure());

		} else if (metricGroupKeyId.equals("Logging")) {
			return new MeasureReference<LoggingMeasure>(metricKeyIdSave, new LoggingMeasure());

		} else if (metricGroupKeyId.equals("Business Transaction Results")) {
			return new MeasureReference<TransactionMeasure>(metricKeyIdSave, new TransactionMeasure());

		} else if (metricGroupKeyId.equals("Database")) {
			return new MeasureReference<JdbcMeasure>(metricKeyIdSave, new JdbcMeasure());

		} else if (metricGroupKeyId.equals("Messaging")) {
			return new MeasureReference<JmsMeasure>(metricKeyIdSave, new JmsMeasure());

		} else if (metricGroupKeyId.equals("Methods")) {
			return new MeasureReference<MethodMeasure>(metricKeyIdSave, new MethodMeasure());

		} else if (metricGroupKeyId.equals("Remoting")) {
			return new MeasureReference<MethodMeasure>(metricKeyIdSave, new MethodMeasure());

		} else if (metricGroupKeyId.equals("Web Requests")) {
			return new MeasureReference<WebrequestMeasure>(metricKeyIdSave, new WebrequestMeasure());

		} else if (metricGroupKeyId.equals("Web Services")) {
			return new MeasureReference<WebServiceMeasure>(metricKeyIdSave, new WebServiceMeasure());

		} else if (metricGroupKeyId.equals("Components")) {
			return new MeasureReference<EjbMeasure>(metricKeyIdSave, new EjbMeasure());
		}
		return new MeasureReference<Measure<?>>();
	}

	@Override
	public MeasureReference<?> createMeasure(MeasureType measureType) {
		// Delegates to the static version, so instance and static restore paths build the same
		// kinds of reference.
		return createMeasureStatic(measureType);
	}

	/**
	 * Wraps the measure from createMeasureForType in a reference with a null key id. When that
	 * measure's class is exactly the base Measure, an empty reference is returned instead;
	 * subclasses pass the exact class test. The measure returned by createMeasureForType must be
	 * non-null, since getClass is called on it.
	 */
	public static MeasureReference<?> createMeasureStatic(MeasureType measureType) {
		Measure<?> m = MeasureReference.createMeasureForType(measureType);
		if(m.getClass() == Measure.class) {
			// we can not differentiate between measure types, create empty one
			return new MeasureReference<Measure<?>>();
		}
		return new MeasureReference<Measure<?>>((String) null, m);
	}
	
	@Override
	protected boolean isValid(MeasureReferenceInterface<?> measureRef) {
		return measureRef != null &&
			measureRef.getMetricKeyId() != null &&
			measureRef.getDataObjectReadOnly() != null &&
			((CoreMeasureInterface<?>)measureRef.getDataObjectReadOnly()).isValid();
	}

	@Override
	protected MeasureReferenceInterface<?> restoreMeasure20(MementoInterface mim, StatefulObjectCacheInterface stateCache) {

		MeasureReferenceInterface<?> measureRef = (MeasureReferenceInterface<?>) super.restoreMeasure20(mim, stateCache);
		
		// Checked right after the base restore, which must return a non-null reference here.
		if(measureRef.getMetricKeyId() == null) {
			return null;
		}
		
		MetricProvider provider = stateCache.getAttribute(MetricProvider.class);
		if (provider != null) {
			return resolveProvidedMeasure(measureRef, provider);
		} else {
			return measureRef;
		}
	}
	
	/**
	 * Measures from the listed metric groups are replaced by the provider's template. A measure
	 * from any other group is returned as it is.
	 */
	private static MeasureReferenceInterface<?> resolveProvidedMeasure(MeasureReferenceInterface<?> measure, MetricProvider provider) {
		// The group key id must be non-null, since equals is called on it; the nine group ids
		// listed are compared exactly and case-sensitively.
		String gKeyId = measure.getMetricGroupKeyId();
		if (gKeyId.equals("WebSphere") ||
				gKeyId.equals("JBoss") ||
				gKeyId.equals("Tomcat") ||
				gKeyId.equals("WebLogic") ||
				
				gKeyId.equals("ADO.NET") ||
				gKeyId.equals("ASP.NET") ||
				gKeyId.equals(".NET Networking") ||
				gKeyId.equals(".NET Common Language Runtime") ||
				
				gKeyId.equals("Windows/.NET Perfmon Counters")) {

			return applyMeasureTemplate(measure, provider);
		}
		return measure;
	}

	/**
	 * Returns the provider's template reference for the measure, carrying over the stored
	 * measure's user-defined flag, four thresholds, colour, display unit, rate and display
	 * aggregations. Returns null when the provider has no template. All other settings come from
	 * the template.
	 */
	private static MeasureReferenceInterface<?> applyMeasureTemplate(MeasureReferenceInterface<?> measure, MetricProvider provider) {
		MeasureReferenceInterface<?> template = provider.getMeasureTemplate(measure);
		if (template == null) {
			return null;
		}

		Measure<?> sourceMeasure = (Measure<?>) measure.getDataObjectReadOnly();
		// The changes are made on the object from getNewDataObjectForModification and reach the
		// template through commitNewDataObjectUntyped below.
		Measure<?> templateMeasure = (Measure<?>) template.getNewDataObjectForModification();
		
		templateMeasure.setUserdefined(sourceMeasure.isUserdefined());
		templateMeasure.setThresholdLowerSevere(sourceMeasure.getThresholdLowerSevere());
		templateMeasure.setThresholdLowerWarning(sourceMeasure.getThresholdLowerWarning());
		templateMeasure.setThresholdUpperWarning(sourceMeasure.getThresholdUpperWarning());
		templateMeasure.setThresholdUpperSevere(sourceMeasure.getThresholdUpperSevere());
		templateMeasure.setRgbColor(sourceMeasure.getRgbColor());
		templateMeasure.setDisplayUnit(sourceMeasure.getDisplayUnit());
		templateMeasure.setRate(sourceMeasure.getRate());
		templateMeasure.setDisplayAggregations(sourceMeasure.getDisplayAggregations());
		
		template.commitNewDataObjectUntyped(templateMeasure);
		// The template reference is returned, not the restored one, so the caller receives the
		// template in place of the stored reference.
		return template;
	}

	/**
	 * Creates an empty reference for the stored measure type and lets the state cache fill it from
	 * the memento. The lowercase 'measuretype' attribute is preferred when present; otherwise
	 * 'measureType' is read, and a missing type defaults to MeasureType.Measure.
	 */
	public MeasureReference<?> restoreMeasure(MementoInterface mim, StatefulObjectCacheInterface stateCache) {
		MeasureReference<?> measure = null;
		// getString with a null default tells whether the lowercase attribute exists at all before
		// the enum is read.
		String newMeasureTypeStr = mim.getString("measuretype", null);
		if (newMeasureTypeStr != null) {
			measure = createMeasure(mim.getEnum("measuretype", MeasureType.Measure));
		} else {
			measure = createMeasure(mim.getEnum("measureType", MeasureType.Measure));
		}

		return (MeasureReference<?>) stateCache.restoreObjectState(mim, measure);
	}

	/**
	 * Static counterpart of restoreMeasure, built on createMeasureStatic so it needs no
	 * subscription instance. The state restore is skipped if no reference was created.
	 */
	public static MeasureReference<?> resolveMeasure(MementoInterface mim, StatefulObjectCacheInterface stateCache) {

		MeasureReference<?> measure = null;
		String newMeasureTypeStr = mim.getString("measuretype", null);
		if (newMeasureTypeStr != null) {
			measure = createMeasureStatic(mim.getEnum("measuretype", MeasureType.Measure));
		} else {
			measure = createMeasureStatic(mim.getEnum("measureType", MeasureType.Measure));
		}

		if (measure != null) {
			measure = (MeasureReference<?>) stateCache.restoreObjectState(mim, measure);
		}

		return measure;
	}

	@Override
	public MeasureReference<?> resolve(String key, MementoInterface[] values, StatefulObjectCacheInterface stateCache) {
		throw new UnsupportedOperationException("MeasureSubscription.resolve");
	}

	@Override
	public void addOrReplace(MeasureReferenceInterface<?> measure) {
		addOrReplace(measure, false);
	}
	
	/**
	 * Appends measure when no equal element exists. Otherwise, with commit, the existing element
	 * re-commits its own data and the new data is not used; without commit, the existing element
	 * takes the new measure's data with its agent group references reconciled. Whenever an equal
	 * element exists, the list keeps its size and its existing reference object.
	 */
	public void addOrReplace(MeasureReferenceInterface<?> measure, boolean commit) {
		MeasureReferenceInterface<?> mi = this.findMeasure(measure);
		
		if (mi == null) {
			// super.add skips the duplicate check and warning in add, which findMeasure has
			// already covered.
			super.add(measure);
		} else {
			if (commit == true) {
				commitMatchingMeasure(mi, measure);
			} else {
				updateMatchingMeasure(mi, measure);
			}
		}
	}

	@Override
	public MeasureSubscription clone() {
		// Clones through the base class, then points the references inside referring measures at
		// this clone's own elements. The clone gets a revision with the same bits as the source,
		// held in a new UUID object equal to the source's.
		MeasureSubscription clonedSub = (MeasureSubscription) super.clone();
		clonedSub.relinkReferredMeasures();
		clonedSub.setRevision(new UUID(revision.getMostSignificantBits(), revision.getLeastSignificantBits()));
		return clonedSub;
	}
	
	private void relinkReferredMeasures() {
		// For each measure whose data refers to other measure references, looks up each referred
		// reference by equality in this subscription. If none is found, the reference is removed
		// from the referrer. If an equal but different object is found, it is collected, and at
		// the end the referrer is synchronised with all collected objects. Example: a referrer
		// pointing at r, where this list holds an equal r2, is synchronised with [r2].
		for (MeasureReferenceInterface<?> measure : this) {
			if (measure.getDataObjectReadOnly() == null || !(measure.getDataObjectReadOnly() instanceof MeasureReferenceReferrer)) {
				continue;
			}
			Collection<MeasureReferenceInterface<?>> measures = new ArrayList<MeasureReferenceInterface<?>>();
			MeasureReferenceReferrer referrer = (MeasureReferenceReferrer) measure.getDataObjectReadOnly();
			Collection<MeasureReferenceInterface<?>> referredMeasures = referrer.getReferredMeasureReferences();
			for (MeasureReferenceInterface<?> referred : referredMeasures) {
				MeasureReferenceInterface<?> found = getMeasureByReference(referred);
				if (found == null) {
					// A referred reference with no equal element here is removed from the referrer
					// rather than kept.
					referrer.removeInvalidMeasureReference(referred);
					continue;
				}
				if (found != referred) {
					measures.add(found);
				}
			}
			// Referrers whose referred references are already the elements held here are left
			// untouched.
			if (!measures.isEmpty()) {
				referrer.synchronizeMeasureReferences(measures);
			}
		}
	}
	
	/**
	 * Append needed Measure Subscription for Browser Performance Analyzer
	 * @param measSub measure subscription the measures are appended to
	 * @param metricGroupFactory factory providing the metric groups
	 */
	public static void appendBrowserPerformanceMeasureSubscription(ProcessibleMeasureSubscription measSub, MetricGroupFactory metricGroupFactory) {

		// A null subscription or factory makes the call do nothing. Measures are added through
		// measSub's add, so when it is a MeasureSubscription an equal element already present is
		// skipped with a warning.
		if(measSub == null || metricGroupFactory == null){
			return;	
		}

		Collection<MetricGroupReferenceInterface> metricGroups = metricGroupFactory.getAllMetricGroups();

		for (MetricGroupReferenceInterface amr : metricGroups) {
			// The four group checks are separate ifs, and each group key id matches at most one of
			// them. Every measure here uses the BROWSER service context.
			if ("Browser Performance - JavaScript".equals(amr.getKeyId())) {
				for (MetricReferenceInterface mr : amr.values()) {
					if ("Number of activities".equals(mr.getKeyId())) {
						BrowserPerformanceJavaScriptMeasure b = new BrowserPerformanceJavaScriptMeasure(mr);
						b.setServiceContext(ServiceContext.BROWSER);
						String keyID = mr.getKeyId();
						measSub.add(new MeasureReference<BrowserPerformanceJavaScriptMeasure>(keyID, b));
					} if ("Number of errors".equals(mr.getKeyId())) {
						BrowserPerformanceJavaScriptMeasure b = new BrowserPerformanceJavaScriptMeasure(mr);
						b.setServiceContext(ServiceContext.BROWSER);
						String keyID = mr.getKeyId();
						measSub.add(new MeasureReference<BrowserPerformanceJavaScriptMeasure>(keyID, b));
					}
				}
			} if ("Browser Performance - Network".equals(amr.getKeyId())) {
				for (MetricReferenceInterface mr : amr.values()) {
					if ("Number of resources".equals(mr.getKeyId())) {
						BrowserPerformanceNetworkMeasure b = new BrowserPerformanceNetworkMeasure(mr);
						b.setServiceContext(ServiceContext.BROWSER);
						// The resource count metric expands into nine measures keyed by the metric
						// key id plus a suffix: the total, four response code classes, three
						// content types and XHR requests.
						String keyID = mr.getKeyId()+" - Total";
						measSub.add(new MeasureReference<BrowserPerformanceNetworkMeasure>(keyID, b));
						//2xx
						BrowserPerformanceNetworkMeasure b2xx = new BrowserPerformanceNetworkMeasure(mr);
						b2xx.setServiceContext(ServiceContext.BROWSER);
						// Response classes use a one-character prefix with starts, so a code '404'
						// falls under the 4xx measure.
						b2xx.setResponseCode("2");
						b2xx.setResponseCodeMatch(StringMatch.starts);
						String keyID2xx = mr.getKeyId()+" - 2xx";
						measSub.add(new MeasureReference<BrowserPerformanceNetworkMeasure>(keyID2xx, b2xx));
						//3xx
						BrowserPerformanceNetworkMeasure b3xx = new BrowserPerformanceNetworkMeasure(mr);
						b3xx.setServiceContext(ServiceContext.BROWSER);
						b3xx.setResponseCode("3");
						b3xx.setResponseCodeMatch(StringMatch.starts);
						String keyID3xx = mr.getKeyId()+" - 3xx";
						measSub.add(new MeasureReference<BrowserPerformanceNetworkMeasure>(keyID3xx, b3xx));
						//4xx
						BrowserPerformanceNetworkMeasure b4xx = new BrowserPerformanceNetworkMeasure(mr);
						b4xx.setServiceContext(ServiceContext.BROWSER);
						b4xx.setResponseCode("4");
						b4xx.setResponseCodeMatch(StringMatch.starts);
						String keyID4xx = mr.getKeyId()+" - 4xx";
						measSub.add(new MeasureReference<BrowserPerformanceNetworkMeasure>(keyID4xx, b4xx));
						//5xx
						BrowserPerformanceNetworkMeasure b5xx = new BrowserPerformanceNetworkMeasure(mr);
						b5xx.setServiceContext(ServiceContext.BROWSER);
						b5xx.setResponseCode("5");
						b5xx.setResponseCodeMatch(StringMatch.starts);
						String keyID5xx = mr.getKeyId()+" - 5xx";
						measSub.add(new MeasureReference<BrowserPerformanceNetworkMeasure>(keyID5xx, b5xx));
						//js
						BrowserPerformanceNetworkMeasure bJS = new BrowserPerformanceNetworkMeasure(mr);
						bJS.setServiceContext(ServiceContext.BROWSER);
						// JavaScript is detected by a regex over two content type prefixes. CSS
						// and images use starts with 'text/css' and 'image/', so 'image/png'
						// counts as an image.
						bJS.setContentType("text/javascript.*|application/x-javascript.*");
						bJS.setContentTypeMatch(StringMatch.regex);
						String keyIDJS = mr.getKeyId()+" - JavaScript";
						measSub.add(new MeasureReference<BrowserPerformanceNetworkMeasure>(keyIDJS, bJS));
						//css
						BrowserPerformanceNetworkMeasure bCSS = new BrowserPerformanceNetworkMeasure(mr);
						bCSS.setServiceContext(ServiceContext.BROWSER);
						bCSS.setContentType("text/css");
						bCSS.setContentTypeMatch(StringMatch.starts);
						String keyIDCSS = mr.getKeyId()+" - CSS";
						measSub.add(new MeasureReference<BrowserPerformanceNetworkMeasure>(keyIDCSS, bCSS));
						//images
						BrowserPerformanceNetworkMeasure bIMG = new BrowserPerformanceNetworkMeasure(mr);
						bIMG.setServiceContext(ServiceContext.BROWSER);
						bIMG.setContentType("image/");
						bIMG.setContentTypeMatch(StringMatch.starts);
						String keyIDIMG = mr.getKeyId()+" - Images";
						measSub.add(new MeasureReference<BrowserPerformanceNetworkMeasure>(keyIDIMG, bIMG));
						//xhr
						BrowserPerformanceNetworkMeasure bxhr = new BrowserPerformanceNetworkMeasure(mr);
						bxhr.setServiceContext(ServiceContext.BROWSER);
						// XHR requests are selected by request source, not by content type.
						bxhr.setRequestSource(BrowserPerformanceNetworkMeasure.RequestSource.XHR);
						String keyIDxhr = mr.getKeyId()+" - XHR";
						measSub.add(new MeasureReference<BrowserPerformanceNetworkMeasure>(keyIDxhr, bxhr));
					} if ("Total resource size".equals(mr.getKeyId())) {
						BrowserPerformanceNetworkMeasure b = new BrowserPerformanceNetworkMeasure(mr);
						b.setServiceContext(ServiceContext.BROWSER);
						String keyID = mr.getKeyId();
						measSub.add(new MeasureReference<BrowserPerformanceNetworkMeasure>(keyID, b));
					} if ("Number of domains".equals(mr.getKeyId())) {
						BrowserPerformanceNetworkMeasure b = new BrowserPerformanceNetworkMeasure(mr);
						b.setServiceContext(ServiceContext.BROWSER);
						String keyID = mr.getKeyId();
						measSub.add(new MeasureReference<BrowserPerformanceNetworkMeasure>(keyID, b));
					}
				}
			} if ("Browser Performance - Rendering".equals(amr.getKeyId())) {
				for (MetricReferenceInterface mr : amr.values()) {
					if ("Number of activities".equals(mr.getKeyId())) {
						BrowserPerformanceRenderingMeasure b = new BrowserPerformanceRenderingMeasure(mr);
						b.setServiceContext(ServiceContext.BROWSER);
						String keyID = mr.getKeyId();
						measSub.add(new MeasureReference<BrowserPerformanceRenderingMeasure>(keyID, b));
					}
				}
			} if ("Browser Performance - Server".equals(amr.getKeyId())) {
				for (MetricReferenceInterface mr : amr.values()) {
					if ("Number of database operations".equals(mr.getKeyId())) {
						BrowserPerformanceServerMeasure b = new BrowserPerformanceServerMeasure(mr);
						b.setServiceContext(ServiceContext.BROWSER);
						String keyID = mr.getKeyId();
						measSub.add(new MeasureReference<BrowserPerformanceServerMeasure>(keyID, b));
					} if ("Number of exceptions".equals(mr.getKeyId())) {
						BrowserPerformanceServerMeasure b = new BrowserPerformanceServerMeasure(mr);
						b.setServiceContext(ServiceContext.BROWSER);
						String keyID = mr.getKeyId();
						measSub.add(new MeasureReference<BrowserPerformanceServerMeasure>(keyID, b));
					} if ("Number of remote service calls".equals(mr.getKeyId())) {
						BrowserPerformanceServerMeasure b = new BrowserPerformanceServerMeasure(mr);
						b.setServiceContext(ServiceContext.BROWSER);
						String keyID = mr.getKeyId();
						measSub.add(new MeasureReference<BrowserPerformanceServerMeasure>(keyID, b));
					}
				}
			} 
		}
	}
	
	@Override
	public MeasureSubscription filter(MeasureSubscriptionFilter filter) {
		Collection<MeasureReferenceInterface<?>> filteredMeasureReferences = getMatchingMeasureReferences((Predicate) filter);
		MeasureSubscription filteredSub = new MeasureSubscription();
		filteredSub.addAll(filteredMeasureReferences);
		
		return filteredSub;
	}
}
