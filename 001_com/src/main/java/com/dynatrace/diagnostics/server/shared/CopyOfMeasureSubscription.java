package com.dynatrace.diagnostics.server.shared;

import com.dynatrace.diagnostics.core.realtime.analyzers.shared.GeoDetailLevel;
import com.dynatrace.diagnostics.core.realtime.measures.ApiMeasure;
import com.dynatrace.diagnostics.core.realtime.measures.BrowserPerformanceJavaScriptMeasure;
import com.dynatrace.diagnostics.core.realtime.measures.BrowserPerformanceNetworkMeasure;
import com.dynatrace.diagnostics.core.realtime.measures.BrowserPerformanceRenderingMeasure;
import com.dynatrace.diagnostics.core.realtime.measures.BrowserPerformanceServerMeasure;
import com.dynatrace.diagnostics.core.realtime.measures.EjbMeasure;
import com.dynatrace.diagnostics.core.realtime.measures.EndUserPageActionMeasure;
import com.dynatrace.diagnostics.core.realtime.measures.EndUserPageActionMeasure.DurationType;
import com.dynatrace.diagnostics.core.realtime.measures.EndUserPageActionMeasure.ResourceType;
import com.dynatrace.diagnostics.core.realtime.measures.EndUserStreamingMediaMeasure;
import com.dynatrace.diagnostics.core.realtime.measures.EndUserStreamingMediaMeasure.MediaType;
import com.dynatrace.diagnostics.core.realtime.measures.EndUserVisitMeasure;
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
import com.dynatrace.diagnostics.core.realtime.measures.MemoryPoolMeasure;
import com.dynatrace.diagnostics.core.realtime.measures.MethodMeasure;
import com.dynatrace.diagnostics.core.realtime.measures.MetricGroupFactory;
import com.dynatrace.diagnostics.core.realtime.measures.MetricGroupReference;
import com.dynatrace.diagnostics.core.realtime.measures.MetricProvider;
import com.dynatrace.diagnostics.core.realtime.measures.MetricReference;
import com.dynatrace.diagnostics.core.realtime.measures.MonitorMeasure;
import com.dynatrace.diagnostics.core.realtime.measures.PerfMonMeasure;
import com.dynatrace.diagnostics.core.realtime.measures.PmiMeasure;
import com.dynatrace.diagnostics.core.realtime.measures.ProcessPerformanceMeasure;
import com.dynatrace.diagnostics.core.realtime.measures.TransactionMeasure;
import com.dynatrace.diagnostics.core.realtime.measures.WebServiceMeasure;
import com.dynatrace.diagnostics.core.realtime.measures.WebrequestMeasure;
import com.dynatrace.diagnostics.global.AgentGroupReference;
import com.dynatrace.diagnostics.global.CoreMeasure;
import com.dynatrace.diagnostics.global.CoreMeasureSubscription;
import com.dynatrace.diagnostics.global.MeasureType;
import com.dynatrace.diagnostics.global.ServiceContext;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;
import com.dynatrace.diagnostics.sdk.string.StringMatch;
import com.dynatrace.diagnostics.util.modern.Version;
import com.dynatrace.diagnostics.util.serializer.ExcludeFromSerializer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

@ExcludeFromSerializer("com.dynatrace.diagnostics.collector.shared.protocol.server.CollectorControlChannelSerializationFactory")
public class CopyOfMeasureSubscription extends CoreMeasureSubscription<MeasureReference<?>> implements MeasureSubscriptionInterface {

	private static final long serialVersionUID = 1L;
	/**
	 * Static, so it is never serialized with the subscription.
	 */
	private static Logger logger = Logger.getLogger(CopyOfMeasureSubscription.class.getName());

	/** The separator between a api ID and a backend name. */
	private static char separator = ' ';

	
	/** revision ID of the subscription */
	private UUID revision = new UUID(0,0);
	
	/**
	 * The mutex is left out of every serializer and exists only to guard revision.
	 */
	@ExcludeFromSerializer("ANY")
	private final Object mutex = new Object();
	
	
	/**
	 * Key ids of the Host Performance metrics which are added by addNeededHealthMeasures().
	 */
	private static Set<String> hostPerformanceKeyIds = new HashSet<String>();
	
	static {	
		hostPerformanceKeyIds.add("CPU System Time");
		hostPerformanceKeyIds.add("CPU Idle Time");
		hostPerformanceKeyIds.add("CPU I/O Wait Time");
		hostPerformanceKeyIds.add("CPU Other Time");
		hostPerformanceKeyIds.add("CPU User Time");
		hostPerformanceKeyIds.add("Disk Storage Utilization");
		hostPerformanceKeyIds.add("System Load");
		hostPerformanceKeyIds.add("Page Faults per Second");
		hostPerformanceKeyIds.add("Network Bytes Received per Second");
		hostPerformanceKeyIds.add("Network Bytes Sent per Second");
		hostPerformanceKeyIds.add("Memory Used");
		hostPerformanceKeyIds.add("Memory Usable");
		hostPerformanceKeyIds.add("Disk I/O Bytes Read per Second");
		hostPerformanceKeyIds.add("Disk I/O Bytes Written per Second");
	}
	

	
	public UUID getRevision() {
		synchronized (mutex) {
			return revision;
		}
	}

	public void setRevision(UUID revision) {
		synchronized (mutex) {
			this.revision = revision;
		}
	}

	public void incrementRevision() {
		synchronized (mutex) {
			// A random UUID marks a change. Revisions can only be compared for equality, not
			// ordered.
			this.revision = UUID.randomUUID();
		}				
	}

	/**
	 * Commits the data object of <code>measure2</code> into the first active measure of this list
	 * which equals <code>measure2</code>. Agent group references already known by that measure are reused.
	 * 
	 * @see #set(int, MeasureReference)
	 * 
	 * @param measure old measure reference
	 * @param measure2 new measure reference
	 * 
	 * @return <code>true</code> if a measure is updated.
	 */
	private boolean updateMeasure(MeasureReference<?> measure, MeasureReference<?> measure2) {
		if (measure == measure2) return true;
		
			for (int i = 0; i < size(); i++) {
				MeasureReference<?> m = get(i);
				if (m != null && m.getRuntimeId() >= 0) { 
					if (measure2.equals(m)) {						
						// reuse agent group references already known by the existing measure
						CoreMeasure mData2 = (CoreMeasure) measure2.getDataObjectReadOnly();
						CoreMeasure mData = (CoreMeasure) m.getDataObjectReadOnly();
						// This works on the set returned by mData2 itself, so mData2's source
						// groups are changed in place before the commit. After the loop, every
						// group that also exists on the stored measure is held by the stored
						// measure's own reference instance.
						Set<AgentGroupReference<?>> agRefs = mData2.getSourceGroupReferences();
						
						// The loop runs over a copy because agRefs is changed inside it. Iterating
						// the set directly while removing and adding would fail on the next step.
						List<AgentGroupReference<?>> clone = new ArrayList<AgentGroupReference<?>>(agRefs);
						for (AgentGroupReference<?> agRef : clone) {

							if (agRef == null) continue;
							for (AgentGroupReference<?> oldAgRef : mData.getSourceGroupReferences()) {
								if (oldAgRef != null && oldAgRef.equals(agRef)) { // we found an existing agentgroup
									// Removing first and then adding is what swaps the instance.
									// Adding oldAgRef while an equal agRef is still in the set
									// would leave the new instance in place.
									agRefs.remove(agRef);									
									agRefs.add(oldAgRef);
									break; // for oldAgRef
								}
							}
						}

						
						mData2.setSourceGroupIds(agRefs);
						
						// The stored entry m keeps its identity and takes on measure2's data
						// object. The caller's measure2 is never stored itself.
						m.commitNewDataObjectUntyped(mData2); // replace
						return true;
					}
				}
			}
		return false;
	}

	private boolean commitMeasure(MeasureReference<?> measure, MeasureReference<?> measure2) {
		if (measure == measure2) return true;
		
			for (int i = 0; i < size(); i++) {
				MeasureReference<?> m = get(i);
				if (m != null && m.getRuntimeId() >= 0) { 
					if (measure2.equals(m)) {
						// Only the stored measure's own data object is committed again. measure2
						// is used just to find the entry, so none of its settings are taken over.
						m.commitNewDataObjectUntyped((CoreMeasure) m.getDataObjectReadOnly()); // just commit
						return true;
					}
				}
			}
		return false;
	}
	
	
	
	@Override
	public MeasureReference<?> set(int index, MeasureReference<?> element) {
		MeasureReference<?> oldEntry = super.get(index);

		if (oldEntry == element) return element;
		
		// A null slot or an entry with runtime id 0 is simply overwritten, and null is returned as
		// if nothing had been replaced. Only entries with a nonzero id are kept as retired copies.
		if (oldEntry == null || oldEntry.getRuntimeId() == 0) {
			super.set(index, element);
			return null;
		}
		
		// A live entry being replaced is not dropped. Its runtime id is negated and it is appended
		// at the end of the list, so the list grows by one and the old entry stays reachable.
		// Entries with a negative id are skipped by updateMeasure and commitMeasure. An id that is
		// already negative stays negative, so retiring an entry twice does not flip it back to
		// active.
		if (oldEntry.getRuntimeId() > 0) oldEntry.setRuntimeId(-oldEntry.getRuntimeId());
		super.set(index, element);
		super.add(oldEntry);
		
		return oldEntry;
	}
	
	
	@Override
	public boolean add(MeasureReference<?> item) {
		// Duplicates are decided by equals. A rejected item is logged and returns false; it is not
		// merged, so use addOrReplace when an update is intended.
		MeasureReference<?> mf = findMeasure(item);
		if (mf != null) {
			logger.log(Level.WARNING, "List already contains measure reference with '" + item.stringify() + "', new measure was NOT added ");

			return false;
				
		}
		return super.add(item);
	}

	public MeasureReference<?> findMeasure(MeasureReference<?> measureReference) {
		for (MeasureReference<?> mRef : this) {
			if (mRef == null || ! mRef.equals(measureReference)) continue;
			
			
			return mRef;
		}
		return null;
	}
	
	public MeasureReference<?> findMeasureExt(MeasureReference<?> measureReference) {
		for (Iterator<MeasureReference<?>> i = referenceIterator(); i.hasNext();) {
			MeasureReference<?> mRef = i.next();
			if (mRef != null && mRef.equals(measureReference)) {
			
				return mRef;
			}
		}
		return null;
	}

	/**
	* Uses hashCode method to get the measure reference.
	*/
	@Override
	public MeasureReference<?> getMeasureByReference(MeasureReference<?> measureReference) {
		for (MeasureReference<?> mRef : this) {
			// Comparing hash codes first is a cheap pre-filter, and equals makes the final
			// decision. A null argument throws when its hashCode is called.
			if (mRef != null && mRef.hashCode() == measureReference.hashCode()) {
				if (mRef.equals(measureReference)) return mRef;
			}
			
		}
		return null;
	}
	
	/**
	 * Adds a measure reference to the collection only if the collection does not already contain an API measure
	 * with a matching source group and the same metric.
	 * 
	 * @param toCollection
	 * @param apiMeasureRef
	 * @return false if collection already contains such an api measure, otherwise true
	 */
	private static boolean addUniqueApiMeasure(Collection<MeasureReference<?>> toCollection, MeasureReference<?> apiMeasureRef) {			
		ApiMeasure apiMeasure = (ApiMeasure) apiMeasureRef.getDataObjectReadOnly();

		// A reference with no data object is neither added nor counted.
		if (apiMeasure == null) return false;
		
		boolean found = false;

		for (MeasureReference<?> mRef : toCollection) {
			if (mRef == null) continue;
			Measure<?> m = (Measure<?>) mRef.getDataObjectReadOnly();
			if (m instanceof ApiMeasure) {
				ApiMeasure apiM = (ApiMeasure)m;
				// A measure counts as a duplicate when it matches the source group and has an
				// equal metric reference. Its key id is not compared.
				if (apiMeasure.matchesSourceGroup(apiM) && apiMeasure.getMetricReference().equals(apiM.getMetricReference())) {
					found = true;
					break;
				}
			}
		}

		if (!found) {
			toCollection.add(apiMeasureRef);
		}
		return !found;				
	}
	
	private static int addApiMeasuresForGroups(Collection<MeasureReference<?>> toCollection, String apiId, Collection<MetricGroupReference> groups) {
		int numApiMeasuresAdded = 0;
		
		for (MetricGroupReference mgr : groups) {
			// Only the "API Breakdown" group is used, and within it only Execution Time and
			// Execution CPU Time. That makes at most two measures per API name, aggregated across
			// agents but not across applications.
			if (mgr != null && "API Breakdown".equals(mgr.getKeyId())) {
				for (MetricReference mr : mgr.values()) {
					if ("Execution Time".equals(mr.getKeyId())
							|| "Execution CPU Time".equals(mr.getKeyId())) {
										
						ApiMeasure apiMeasure = new ApiMeasure(mr, apiId);
						apiMeasure.setApplicationAggregated(false);
						apiMeasure.setAggregated(true);
						

						String keyId = createKeyIDwithAPIOrBackendName(mr, apiId);
						MeasureReference<?> mRef = new MeasureReference("" + keyId, apiMeasure);
						mRef.syncParentKeyId();

						
						// Measures already present are skipped, so the count includes only those
						// actually added.
						if (addUniqueApiMeasure(toCollection, mRef)) numApiMeasuresAdded++;
					}
				}
			}
		}
		
		return numApiMeasuresAdded;
	}
	
	/** 
	 * Creates a unique key id with API or backend name and measure specific suffix. 
	 * 
	 * @param mr metric reference to access the API breakdown metric
	 * @param apiOrBackend name of the API or backend
	 * @return unique metric name
	 * 
	 * @see #extractAPIOrBackendNameFromKeyId(String)
	 */
	public static String createKeyIDwithAPIOrBackendName(MetricReference mr, String apiOrBackend) {
		// Example with the default ' ': the metric "Execution Time" and the API "MyApi" give the
		// key "Execution Time MyApi".
		return "" + mr.getKeyId() + separator + apiOrBackend;
	}
	
	/** 
	 * Returns the part of a unique key id after its last separator. 
	 * 
	 * @param apiKey
	 * @return the part after the separator, <code>null</code> if key id does not contain a name after the separator
	 * 
	 * @see #createKeyIDwithAPIOrBackendName(MetricReference, String)
	 */
	public static String extractAPIOrBackendNameFromKeyId(String apiKey) {
		// lastIndexOf splits at the last separator. With the default ' ', the key "Execution Time
		// MyApi" gives "MyApi". A name that itself contains the separator splits inside
		// the name: "Execution Time My Api" gives "Api". A key ending in the
		// separator, or with no separator at all, gives null.
		int separatorPos = apiKey.lastIndexOf(separator);
		if (separatorPos != -1 && (separatorPos + 1) < apiKey.length()) {
			return apiKey.substring(separatorPos + 1);
		}
		
		return null; // apiKey does not contain API or backend name!
	}
	
	/** 
	 * Sets the separator character required within api metric names.
	 * A separator character is part of a suffix   
	 * 
	 * @param separatorChar 
	 * @see #createKeyIDwithAPIOrBackendName(MetricReference, String)
	 */
	public static void setAPIAndBackendMeasureSeparator(char separatorChar) {
		CopyOfMeasureSubscription.separator = separatorChar;
	}

	
	/**
	 * Sets API Measures for all environments for API Breakdown.
	 * 
	 * <p>
	 * <b>Note:</b> Execution Time and Execution CPU Time are added.
	 * <b>Note:</b> For several environments several measures are added.
	 *
	 * @param toCollection
	 * @param environmentIds
	 * @return number of added measures
	 */
	public static int addApiMeasuresForBreakDown(Collection<MeasureReference<?>> toCollection,
			Collection<String> environmentIds) {
		if (environmentIds == null || environmentIds.isEmpty()) return 0;

		int count = 0;
		// add all Environments
		Collection<MetricGroupReference> groups = MetricGroupFactory.instance().getAllMetricGroups();

		for (String apiOrBackendName : environmentIds) {
			// Null and empty names are skipped so that no key ends in a bare separator, because
			// extractAPIOrBackendNameFromKeyId returns null for such keys.
			if (apiOrBackendName == null || apiOrBackendName.isEmpty()) continue;
			
			count += addApiMeasuresForGroups(toCollection, apiOrBackendName, groups);
		}

		return count;
	}
	

	
	

	/**
	 * Adds User CPU Time and System CPU Time Measure if it doesn't exists.
	 * 
	 * @param toCollection
	 */
	public static void addNeededMeasureForServerProfile(Collection<MeasureReference<?>> toCollection) {
		if (toCollection == null) return;
		
		MetricGroupReference metricGroup = MetricGroupFactory.instance().getMetricGroupProvider().getMetricGroup("Process Performance");
		// no "Process Performance" metric group available
		if (metricGroup == null) return; 

		MetricReference userCPUTime = MetricGroupFactory.instance().getMetricByReference(new MetricReference("CPU time user", null, metricGroup));
		MetricReference systemCPUTime = MetricGroupFactory.instance().getMetricByReference(new MetricReference("CPU time system", null, metricGroup));
		
		// Nothing is added unless both CPU metrics resolve, so the pair is always added together
		// or not at all.
		if (userCPUTime == null || systemCPUTime == null) return;
		

		// metric keyId is used as measure keyId
		MeasureReference<?> measureUserCPUTime = new MeasureReference(""+userCPUTime.getKeyId(), new ProcessPerformanceMeasure(userCPUTime));
		measureUserCPUTime.syncParentKeyId();

		MeasureReference<?> measureSystemCPUTime = new MeasureReference(""+systemCPUTime.getKeyId(), new ProcessPerformanceMeasure(systemCPUTime));
		measureSystemCPUTime.syncParentKeyId();
		
		// contains relies on equals, so a measure that is already present is left as it is.
		if (!toCollection.contains(measureUserCPUTime)) toCollection.add(measureUserCPUTime);
		if (!toCollection.contains(measureSystemCPUTime)) toCollection.add(measureSystemCPUTime);
	}

	/**
	 * <p>
	 * A set of Host Performance measures from the Health measure collection or 
	 * Suspension Time must be added. If they don't exists.
	 * 
	 * @param toCollection
	 */
	public static void addNeededHealthMeasures(Collection<MeasureReference<?>> toCollection) {
		if (toCollection == null) return;
		
		for (MetricReference mr : MetricGroupFactory.instance().getMetrics().keySet()) {
			String id = mr.getKeyId();
			if (mr.getMetricGroupReference() == null) continue;
			
			MeasureReference<?> mRef = null;
			// Search for Host Performance measures from the Health measure collection
			if ("Host Performance".equals(mr.getMetricGroupReference().getKeyId()) && hostPerformanceKeyIds.contains(id)) {
				mRef = new MeasureReference(id, new HostPerformanceMeasure(mr));
				mRef.syncParentKeyId();
			}
			
			// Search for Suspension Time
			if ("Virtual Machine".equals(mr.getMetricGroupReference().getKeyId()) && 
						"Suspension Time".equals(id)) {
				mRef = new MeasureReference(id, new Measure(mr));
				mRef.syncParentKeyId();
			}

			if (mRef != null && !toCollection.contains(mRef)) toCollection.add(mRef);
			
		}
	}

	/**
	 * Adds the JVM stat measures Memory Pool Usage Used, Memory Pool Usage Committed,
	 * GC Collection Old Gen Time and GC Collection Young Gen Time if they don't exist.
	 *
	 * @param toCollection
	 */

    public static void addNeededJvmStatMeasures(Collection<MeasureReference<?>> toCollection) {
        if (toCollection == null) {
            return;
        }

        for (MetricReference mr : MetricGroupFactory.instance().getMetrics().keySet()) {
            MeasureReference<?> measureReference = null;

            if (mr.getMetricGroupReference() == null) {
                continue;
            }

			// Matching is by metric key id only. A metric with one of these ids is taken from any
			// group, as long as it has a group at all.
			if ("Memory Pool Usage Used".equals(mr.getKeyId()) || "Memory Pool Usage Committed".equals(mr.getKeyId())
					|| "GC Collection Old Gen Time".equals(mr.getKeyId())
					|| "GC Collection Young Gen Time".equals(mr.getKeyId())) {
				measureReference = new MeasureReference<String>(mr.getKeyId(), new JvmStatMeasure(mr));
			}

            if (measureReference != null) {
                measureReference.syncParentKeyId();
                if (!toCollection.contains(measureReference)) {
                    toCollection.add(measureReference);
                }
            }
        }
    }
	
	
	/**
	 * @see #restoreMeasure(MementoInterface, StatefulObjectCacheInterface)
	 */
	@Override
	protected void migrateMeasure(MeasureReference<?> mref, Version restoredVersion) {
		// This applies only to mementos older than 4.0. Application aggregation is always switched
		// on, while agent aggregation is switched on only for metrics that do not allow an agent
		// split. The geo steps below run on every restore, whatever the version.
		if (restoredVersion.isVersionLess(Version.version_4_0_0_release)) {
			Measure m = mref.getMeasure();
			if (m != null && m.getMetric() != null) {
				if (! (m.getMetric().isAllowAgentSplit())) { 
					m.setAggregated(true);
				} 
				m.setApplicationAggregated(true);
			}
			
		}		
		
		if (mref.getMeasureType() == MeasureType.EndUserVisitMeasure) {
			EndUserVisitMeasure m = (EndUserVisitMeasure)mref.getMeasure();
			if (m.getGeoDetailLevel().getDetailLevel() == GeoDetailLevel.GeoDetailLevelEnum.Country_US) {
				m.setGeoDetailLevel(GeoDetailLevel.createNewCountryOrUS());
			}
		}
		
		if (mref.getMeasureType() == MeasureType.ServletMeasure && "Geo Information".equals(mref.getMetricKeyId())) {
			WebrequestMeasure m = (WebrequestMeasure) mref.getMeasure();
			String s = m.getServletArgument();
			// The old Country_US level is checked both on the measure and in the servlet argument
			// string. Both are then rewritten from the same new level so that they stay
			// consistent.
			if (m.getGeoDetailLevel().getDetailLevel() == GeoDetailLevel.GeoDetailLevelEnum.Country_US
					|| (s != null && s.equals(GeoDetailLevel.GeoDetailLevelEnum.Country_US.toString()))) {
				GeoDetailLevel gdl = GeoDetailLevel.createNewCountryOrUS();
				m.setServletArgument(gdl.getDetailLevel().toString());
				m.setGeoDetailLevel(gdl);
			}
		}    			
	}
	
	private static void addPageActionMeasure(MetricReference etuMetric, CopyOfMeasureSubscription subscription, String keyId, String pattern, StringMatch match) {
		EndUserPageActionMeasure userMeasure;
		userMeasure = new EndUserPageActionMeasure(etuMetric);
		userMeasure.setTpDurationResource(ResourceType.ALL);
		userMeasure.setTpDurationType(DurationType.BUSY);
		userMeasure.getThirdPartyDomain().setPattern(pattern);
		userMeasure.getThirdPartyDomain().setMatch(match);
		// add rejects a measure that is already present, so calling this twice with an equal
		// measure has no effect.
		subscription.add(new MeasureReference<String>(keyId, userMeasure));
	}
	
	private static CopyOfMeasureSubscription createDefaultSubscription(String domain, String testLabel, MetricGroupFactory factory) {
		Collection<MetricGroupReference> mgrCollection = factory.getAllMetricGroups();
		if (logger.isLoggable(Level.FINE)) logger.fine("creating default measure subscription");
		CopyOfMeasureSubscription subscription = new CopyOfMeasureSubscription();
		for (MetricGroupReference mgr : mgrCollection) {
			// Streaming media measures are added only to the all-tier subscription, where both
			// domain and testLabel are null. One metric produces an audio measure and a video
			// measure, which differ in media type and key.
			if (domain == null && testLabel == null && "Streaming Media".equals(mgr.getKeyId())) {
				for (MetricReference mr : mgr.values()) {
					if ("Media Stream - Rebuffer Events".equals(mr.getKeyId())) {
						EndUserStreamingMediaMeasure userMeasure;
						userMeasure = new EndUserStreamingMediaMeasure(mr);
						userMeasure.setServiceContext(ServiceContext.END_USER);
						userMeasure.setMediaType(MediaType.AUDIO);
						subscription.add(new MeasureReference<String>("Audio Stream - Rebuffer Events", userMeasure));
						userMeasure = new EndUserStreamingMediaMeasure(mr);
						userMeasure.setServiceContext(ServiceContext.END_USER);
						userMeasure.setMediaType(MediaType.VIDEO);
						subscription.add(new MeasureReference<String>("Video Stream - Rebuffer Events", userMeasure));
					}
				}
			}
		}

		// Every default measure is marked as not user-defined and synced. A reference without a
		// data object is logged and left unchanged.
		for (MeasureReference<?> mRef : subscription) {
			Measure<?> m = (Measure<?>) mRef.getDataObjectReadOnly();
			if (m == null) {
				logger.info("skipping measure data object for " + mRef.getKeyId());
				continue;
			}
			m.setUserdefined(false);
			mRef.syncParentKeyId();
		}
		return subscription;
	}

	private static void addApiMeasureVariants(MetricReference apiBreakDown, CopyOfMeasureSubscription subscription, String...environments) {
		// For ApiMeasure/ApiMeasureDataQuery
		MeasureReference<?> measure;

		for (String e : environments) {
			ApiMeasure apiMeasure = new ApiMeasure(apiBreakDown, e);
			apiMeasure.setApplicationAggregated(false);
			apiMeasure.setAggregated(true);

			// The key is built from the API name stored on the measure, in the same format
			// createKeyIDwithAPIOrBackendName produces elsewhere.
			String keyId = createKeyIDwithAPIOrBackendName(apiBreakDown, apiMeasure.getApi());
			measure = new MeasureReference<String>(keyId, apiMeasure);
			subscription.add(measure);
		}
	}

	/**
	 * @param mref
	 * @param ignoreDynaIDs compare by secondary key instead of using contains()
	 * @return true if a matching measure is contained
	 */
	private boolean containsMeasure(MeasureReference<?> mref, boolean ignoreDynaIDs) {
		boolean result = false;
		
		if (!ignoreDynaIDs) {
			result = contains(mref);
		} else {
			for (MeasureReference<?> next : this) {
				// With ignoreDynaIDs set, matching uses equalsSecondaryKey instead of equals. A
				// null entry in the list would throw here.
				if (next.equalsSecondaryKey(mref)) {
					result = true;
					break;
				}
			}
		}
		
		return result;
	}
	
	
	/**
	 * Returns the given measure if a measure with an equal secondary key is contained, otherwise <code>null</code>.
	 */
	public MeasureReference<?> getMeasureBySecondaryKey(MeasureReference<?> mref) {
		if (mref == null) return null;
		
		MeasureReference<?> result = null;
		if (containsMeasure(mref, true)) {
			// The argument itself is returned, not the stored entry with the matching secondary
			// key. Callers that need the stored instance have to look it up separately.
			result = mref;
		}

		return result;
	}
	
	/**
	 * For dynamic Measure <code>mref</code> a matching measure is searched having same metric Id.
	 * 
	 */
	public MeasureReference<?> getConcreteMeasureForDynamicMeasure(MeasureReference<?> mref) {
		MeasureReference<?> result = null;
		
		// The first entry in list order whose metric key id matches wins, even if several entries
		// share that metric.
		for (MeasureReference<?> m : this) {
			if (m.equalsMetricKeyId(mref)) {
				result = m;
				break;
			}
		}

		return result;
	}
	/** Create a new empty measure subscription. */
	public static CopyOfMeasureSubscription createEmptyMeasureSubscription() {
		return new CopyOfMeasureSubscription();
	}

	/** Create an unconfigured measure subscription valid for all agent groups and all tiers. */
	public static CopyOfMeasureSubscription createAllTierMeasureSubscription(MetricGroupFactory factory) {
		if (factory == null)
			factory = MetricGroupFactory.instance();
		
		return createDefaultSubscription(null, null, factory);
	}

    @Override
	@Deprecated
	protected MeasureReference<?> createMeasure20(MeasureType mType, String metricID, String mgid) {
		if (metricID == null) metricID = "";
		if (mgid == null) mgid = "";
		
		// The order of checks matters. Specific metric ids come first, then the measure type, then
		// the metric group id. Null inputs were turned into "" above, so the equals calls cannot
		// throw. If nothing matches, an empty reference is returned.
		if (metricID.equals("Specific GC Collection Time") || 
				metricID.equals("Specific GC Activations"))
			return new MeasureReference<Integer>(metricID, new GarbageCollectionMeasure());
		
		if (metricID.equals("Memory Pool"))
			return new MeasureReference<MemoryPoolMeasure>(metricID, new MemoryPoolMeasure());
		
		if (mType != null && mType.equals(MeasureType.PerfMonMeasure))
			return new MeasureReference<Integer>(metricID, new PerfMonMeasure());
		
		if (mType != null && mType.equals(MeasureType.JmxMeasure))
			return new MeasureReference<Integer>(metricID, new JmxMeasure());
		
		if (mType != null && mType.equals(MeasureType.MonitorMeasure))
			return new MeasureReference<MonitorMeasure>(metricID, new MonitorMeasure());
		
		if (mType != null && mType.equals(MeasureType.PmiMeasure))
			return new MeasureReference<PmiMeasure>(metricID, new PmiMeasure());
		
		if (mgid.equals("API Breakdown"))			
			return new MeasureReference<ApiMeasure>(metricID, new ApiMeasure());		
		if (mgid.equals("Naming Services"))
			return new MeasureReference<String>(metricID, new JndiMeasure());
		if (mgid.equals("Exceptions"))
			return new MeasureReference<ExceptionMeasure>(metricID, new ExceptionMeasure());
		
		if (mgid.equals("Logging"))
			return new MeasureReference<LoggingMeasure>(metricID, new LoggingMeasure());

		if (mgid.equals("Business Transaction Results"))
			return new MeasureReference<TransactionMeasure>(metricID, new TransactionMeasure());
		
		if (mgid.equals("Database"))
			return new MeasureReference<JdbcMeasure>(metricID, new JdbcMeasure());

		if (mgid.equals("Messaging"))
			return new MeasureReference<JmsMeasure>(metricID, new JmsMeasure());

		if (mgid.equals("Methods"))
			return new MeasureReference<MethodMeasure>(metricID, new MethodMeasure());
	
		if (mgid.equals("Remoting"))
			return new MeasureReference<MethodMeasure>(metricID, new MethodMeasure());
		
		if (mgid.equals("Web Requests"))
			return new MeasureReference<WebrequestMeasure>(metricID, new WebrequestMeasure());
	
		if (mgid.equals("Web Services"))
			return new MeasureReference<WebServiceMeasure>(metricID, new WebServiceMeasure());
		
		if (mgid.equals("Components"))
			return new MeasureReference<EjbMeasure>(metricID, new EjbMeasure());
		return new MeasureReference<Measure<?>>();
	}
	

	@Override
	public MeasureReference<?> createMeasure(MeasureType mType) {
		return createMeasureStatic(mType);
	}
	
	public static MeasureReference<?> createMeasureStatic(MeasureType mType) {
		Measure<?> measure = MeasureReference.createMeasureForType(mType);
		// Types that map only to the plain Measure class give an empty reference with no key and
		// no data object, which is the same fallback createMeasure20 uses.
		if (measure.getClass() == Measure.class) return new MeasureReference<Measure<?>>();
		return new MeasureReference(null, measure);
	}
	
	@Override
	protected boolean isValid(MeasureReference<?> mRef) {
		// All four checks must pass, and the cast assumes that the data object is a CoreMeasure.
		if (mRef != null && 
				mRef.getMetricKeyId() != null && 
				mRef.getDataObjectReadOnly() != null 
				&& ((CoreMeasure)mRef.getDataObjectReadOnly()).isValid()) {
				return true;
			} 
		return false;
	}

	@Override
	protected MeasureReference<?> restoreMeasure20(MementoInterface memento, StatefulObjectCacheInterface cache) {
		MeasureReference<?> mRef = super.restoreMeasure20(memento, cache);
		// When the cache holds a MetricProvider, the result of applyTemplateForGroup is returned
		// as is. That result is null for a measure of a listed group without a template, so such
		// measures also restore as null.
		if (mRef.getMetricKeyId() == null) return null;
		
		// We need to transfer the local configuration data of any user-defined (i.e. not from template) measures
		MetricProvider metrics = (MetricProvider) cache.getAttribute(MetricProvider.class);
		if (metrics != null) {
			return applyTemplateForGroup(mRef, metrics);
		}

		return mRef;
	}
	
	@SuppressWarnings("unchecked")
	private static MeasureReference<?> applyTemplateForGroup(MeasureReference mRef, MetricProvider metrics) {
		String groupID = mRef.getMetricGroupKeyId();

		if (groupID.equals("WebSphere") || groupID.equals("JBoss") 
				|| groupID.equals("Tomcat") || groupID.equals("WebLogic")
				|| groupID.equals("ADO.NET") || groupID.equals("ASP.NET") || groupID.equals(".NET Networking") 
				|| groupID.equals(".NET Common Language Runtime") || groupID.equals("Windows/.NET Perfmon Counters")) {
			return applyTemplateSettings(mRef, metrics);
		} 

		return mRef;
	}

	@SuppressWarnings("unchecked")
	private static MeasureReference<?> applyTemplateSettings(MeasureReference mRef, MetricProvider metrics) {
		MeasureReference<?> replacement = metrics.getMeasureTemplate(mRef);
		if (replacement ==  null) return null;
		
		// copy settings from measure into replacement
		Measure<?> cfgOrg = (Measure<?>)mRef.getDataObjectReadOnly();
		Measure<?> cfgNew = (Measure<?>)replacement.getNewDataObjectForModification();
		cfgNew.setUserdefined(cfgOrg.isUserdefined());
		cfgNew.setThresholdLowerSevere(cfgOrg.getThresholdLowerSevere());
		cfgNew.setThresholdLowerWarning(cfgOrg.getThresholdLowerWarning());
		cfgNew.setThresholdUpperWarning(cfgOrg.getThresholdUpperWarning());
		cfgNew.setThresholdUpperSevere(cfgOrg.getThresholdUpperSevere());
		
		cfgNew.setRgbColor(cfgOrg.getRgbColor());
		cfgNew.setDisplayUnit(cfgOrg.getDisplayUnit());
		cfgNew.setRate(cfgOrg.getRate());
		cfgNew.setDisplayAggregations(cfgOrg.getDisplayAggregations());

		replacement.commitNewDataObjectUntyped(cfgNew);
		
		return replacement;
	}


	public MeasureReference<?> restoreMeasure(MementoInterface memento, StatefulObjectCacheInterface cache) {
		MeasureReference<?> mCfg = null;

		// The lowercase "measuretype" key is read first. If it is absent, the older "measureType"
		// key is used. If neither is present, the type defaults to Measure.
		if  (memento.getString("measuretype", null) != null) {
			mCfg = createMeasure(memento.getEnum("measuretype", MeasureType.Measure));
		} else { // deprecated
			mCfg = createMeasure(memento.getEnum("measureType", MeasureType.Measure));
		}
		return (MeasureReference<?>)cache.restoreObjectState(memento, mCfg);
	}

	public static MeasureReference<?> resolveMeasure(MementoInterface memento, StatefulObjectCacheInterface cache) {
		MeasureReference<?> mCfg = null;
		if  (memento.getString("measuretype", null) != null) {
			mCfg = createMeasureStatic(memento.getEnum("measuretype", MeasureType.Measure));
		} else { // deprecated
			mCfg = createMeasureStatic(memento.getEnum("measureType", MeasureType.Measure));
		}
		if (mCfg != null)
			mCfg = (MeasureReference<?>)cache.restoreObjectState(memento, mCfg);
		
		return mCfg;
	}

	@Override
	public MeasureReference<?> resolve(String key, MementoInterface[] mementos, StatefulObjectCacheInterface cache) {
		// Resolving by key is not supported and always throws.
		throw new UnsupportedOperationException("MeasureSubscription.resolve");
	}

	/**
	 * Adds a measure to the collection. It uses the measure reference to find an existing measure reference,
	 * <p>
	 * <b>Attention:</b> Call this method with extra care for Measure History Overrides.
	 * 
	 * @see #addOrReplace(MeasureReference, boolean)
	 */
	@Override
	public void addOrReplace(MeasureReference<?> measure) {
		addOrReplace(measure, false);
	}
	
	
	/**
	 * Adds a measure to the collection or replaces an existing equal measure reference.
	 * <p>
	 * <b>Attention:</b> Call this method with extra care for Measure History Overrides.
	 * 
	 * @see #addOrReplace(MeasureReference)
	 *
	 */
	public void addOrReplace(MeasureReference<?> measure, boolean ignoreDynaIDs) {
		// Lookup is by equals through findMeasure. A new measure goes in through super.add, since
		// the duplicate check in add has effectively already been done here.
		MeasureReference<?> old = findMeasure(measure);

		if (old == null) {
            // a) Measure is new ==> add new measure
			super.add(measure);
		}
        else { 
        	// b) Measure exists ==> replace existing one
    		if (ignoreDynaIDs) {
    			commitMeasure(old, measure);
    		} else {
    			updateMeasure(old, measure);
    		}
        }
	}

	/**
	 * Returns a clone of the measure subscription including a copy of its revision.
	 */
	@Override
	public CopyOfMeasureSubscription clone() {
		CopyOfMeasureSubscription cloned = (CopyOfMeasureSubscription) super.clone();
         
        // The revision is read without the mutex. The clone gets its own UUID with the same value.
        UUID origin = revision;
		cloned.setRevision(new UUID(origin.getMostSignificantBits(), origin.getLeastSignificantBits()));
		
		return cloned;
	}
	
    /**
	 * Appends measures which belong to browser performance. 
	 * 
	 * @param c the measure subscription to append to
	 * @param metricGroups factory providing the metric groups
     */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    public static void appendBrowserPerformanceMeasureSubscription(CopyOfMeasureSubscription c, MetricGroupFactory metricGroups) {
        if (c == null || metricGroups == null) return;

        for (MetricGroupReference metricGroup : metricGroups.getAllMetricGroups()) {
            if ("Browser Performance - JavaScript".equals(metricGroup.getKeyId())) {
            	for (MetricReference metric : metricGroup.values()) {
    				if ("Number of activities".equals(metric.getKeyId())) {
    					BrowserPerformanceJavaScriptMeasure measure = new BrowserPerformanceJavaScriptMeasure(metric);
    					measure.setServiceContext(ServiceContext.BROWSER);

    					String keyId = metric.getKeyId();

    					c.add(new MeasureReference(keyId, measure));
    				}
    				// Number (of errors)
    				if ("Number of errors".equals(metric.getKeyId())) {
    					BrowserPerformanceJavaScriptMeasure measure = new BrowserPerformanceJavaScriptMeasure(metric);
    					measure.setServiceContext(ServiceContext.BROWSER);

    					String keyId = metric.getKeyId();

    					c.add(new MeasureReference(keyId, measure));
    				}
    			}
	            
            }
            if ("Browser Performance - Network".equals(metricGroup.getKeyId())) {
            	for (MetricReference metric : metricGroup.values()) {
					if ("Number of resources".equals(metric.getKeyId())) {
						// Number (of total resources)
						BrowserPerformanceNetworkMeasure measure = new BrowserPerformanceNetworkMeasure(metric);
						measure.setServiceContext(ServiceContext.BROWSER);
						// All nine measures come from the same metric, so only the key suffix and
						// the filter settings tell them apart.
						String keyId = metric.getKeyId() + " - Total";
						c.add(new MeasureReference(keyId, measure));

						// Number (of 2xx response codes)
						measure = new BrowserPerformanceNetworkMeasure(metric);
						measure.setServiceContext(ServiceContext.BROWSER);
						// A prefix match on the first digit groups all status codes of a class.
						// For example, "2" matches 200 and 204.
						measure.setResponseCode("2");
						measure.setResponseCodeMatch(StringMatch.starts);
						keyId = metric.getKeyId() + " - 2xx";
						c.add(new MeasureReference(keyId, measure));

						// Number (of 3xx response codes)
						measure = new BrowserPerformanceNetworkMeasure(metric);
						measure.setServiceContext(ServiceContext.BROWSER);
						measure.setResponseCode("3");
						measure.setResponseCodeMatch(StringMatch.starts);
						keyId = metric.getKeyId() + " - 3xx";
						c.add(new MeasureReference(keyId, measure));

						// Number (of 4xx response codes)
						measure = new BrowserPerformanceNetworkMeasure(metric);
						measure.setServiceContext(ServiceContext.BROWSER);
						measure.setResponseCode("4");
						measure.setResponseCodeMatch(StringMatch.starts);
						keyId = metric.getKeyId() + " - 4xx";
						c.add(new MeasureReference(keyId, measure));

						// Number (of 5xx response codes)
						measure = new BrowserPerformanceNetworkMeasure(metric);
						measure.setServiceContext(ServiceContext.BROWSER);
						measure.setResponseCode("5");
						measure.setResponseCodeMatch(StringMatch.starts);
						keyId = metric.getKeyId() + " - 5xx";
						c.add(new MeasureReference(keyId, measure));

						// Number (of JavaScript responses)
						measure = new BrowserPerformanceNetworkMeasure(metric);
						measure.setServiceContext(ServiceContext.BROWSER);
						// This is the only content type given as a regex. The trailing ".*" lets
						// parameters such as a charset follow the type.
						measure.setContentType("text/javascript.*|application/x-javascript.*");
						measure.setContentTypeMatch(StringMatch.regex);
						keyId = metric.getKeyId() + " - JavaScript";
						c.add(new MeasureReference(keyId, measure));

						// Number (of CSS responses)
						measure = new BrowserPerformanceNetworkMeasure(metric);
						measure.setServiceContext(ServiceContext.BROWSER);
						measure.setContentType("text/css");
						measure.setContentTypeMatch(StringMatch.starts);
						keyId = metric.getKeyId() + " - CSS";
						c.add(new MeasureReference(keyId, measure));

						// Number (of image responses)
						measure = new BrowserPerformanceNetworkMeasure(metric);
						measure.setServiceContext(ServiceContext.BROWSER);
						measure.setContentType("image/");
						measure.setContentTypeMatch(StringMatch.starts);
						keyId = metric.getKeyId() + " - Images";
						c.add(new MeasureReference(keyId, measure));

						// Number (of XHRs)
						measure = new BrowserPerformanceNetworkMeasure(metric);
						measure.setServiceContext(ServiceContext.BROWSER);
						measure.setRequestSource(BrowserPerformanceNetworkMeasure.RequestSource.XHR);
						keyId = metric.getKeyId() + " - XHR";
						c.add(new MeasureReference(keyId, measure));
					}

					if ("Total resource size".equals(metric.getKeyId())) {
						BrowserPerformanceNetworkMeasure measure = new BrowserPerformanceNetworkMeasure(metric);
						measure.setServiceContext(ServiceContext.BROWSER);
						String keyId = metric.getKeyId();
						c.add(new MeasureReference(keyId, measure));
					}

					if ("Number of domains".equals(metric.getKeyId())) {
						BrowserPerformanceNetworkMeasure measure = new BrowserPerformanceNetworkMeasure(metric);
						measure.setServiceContext(ServiceContext.BROWSER);
						String keyId = metric.getKeyId();
						c.add(new MeasureReference(keyId, measure));
					}
				}
            }
            if ("Browser Performance - Rendering".equals(metricGroup.getKeyId())) {
            	for (MetricReference metric : metricGroup.values()) {
    				if ("Number of activities".equals(metric.getKeyId())) {
    					BrowserPerformanceRenderingMeasure measure = new BrowserPerformanceRenderingMeasure(metric);
    					measure.setServiceContext(ServiceContext.BROWSER);

    					String keyId = metric.getKeyId();

    					c.add(new MeasureReference(keyId, measure));
    				}
            	}
            }
            if ("Browser Performance - Server".equals(metricGroup.getKeyId())) {
            	for (MetricReference metric : metricGroup.values()) {
    				if ("Number of database operations".equals(metric.getKeyId())) {
    					BrowserPerformanceServerMeasure measure = new BrowserPerformanceServerMeasure(metric);
    					measure.setServiceContext(ServiceContext.BROWSER);
    					String keyId = metric.getKeyId();
    					c.add(new MeasureReference(keyId, measure));
    				}
    				if ("Number of exceptions".equals(metric.getKeyId())) {
    					BrowserPerformanceServerMeasure measure = new BrowserPerformanceServerMeasure(metric);
    					measure.setServiceContext(ServiceContext.BROWSER);
    					String keyId = metric.getKeyId();
    					c.add(new MeasureReference(keyId, measure));
    				}
    				if ("Number of remote service calls".equals(metric.getKeyId())) {
    					BrowserPerformanceServerMeasure measure = new BrowserPerformanceServerMeasure(metric);
    					measure.setServiceContext(ServiceContext.BROWSER);
    					String keyId = metric.getKeyId();
    					c.add(new MeasureReference(keyId, measure));
    				}
    			}
            }
        }
    }
	
	/**
	 * Filtering dedicated measures based on an immutable filter.
	 * 
	 * Notice that this is a filter on measures and not on the targets (tiers, ...)
	 * 
	 * 
	 * @param filter
	 * @return filtered MeasureSubscription
	 */
	public CopyOfMeasureSubscription filter(MeasureSubscriptionFilter filter) {
		Collection<MeasureReference<?>> collection = getMatchingMeasureReferences(filter);
		// The new subscription starts with the all-zero revision. It does not inherit this
		// subscription's revision.
		CopyOfMeasureSubscription filtered = new CopyOfMeasureSubscription();
		
		filtered.addAll(collection);
		return filtered;
	}
}
