/*
 * Indexes measure identifiers in two ways: a size-bounded cache of buckets keyed by MeasureKey,
 * where each bucket maps a measure reference to its identifier, and a map from parent reference to
 * a capped set of child references. putMeasure and addMeasure keep both in step. When a new bucket
 * pushes an older one out of the cache, the eviction listener parks it in the pending fields, and
 * unlinkPendingMeasures drops its references from their parents right after the put. suspend moves
 * a parent's children and their measures aside into the suspended maps, and resume puts them back.
 * collectMatching and the contains methods only read the bucket cache.
 */
package com.dynatrace.diagnostics.core.realtime.analyzers;

import com.dynatrace.diagnostics.core.common.UniqueMeasureIdentifier;
import com.dynatrace.diagnostics.core.datacenter.FastMapCache;
import com.dynatrace.diagnostics.core.realtime.analyzers.shared.MeasureKey;
import com.dynatrace.diagnostics.core.realtime.measures.MeasureReference;
import com.dynatrace.diagnostics.global.AgentRecord;
import com.dynatrace.diagnostics.global.MeasureConfig;
import com.dynatrace.diagnostics.server.interfaces.MeasureCenterInterface;
import com.dynatrace.diagnostics.types.measure.MeasureReferenceInterface;
import com.dynatrace.diagnostics.types.measure.UniqueMeasureIdentifierInterface;
import com.dynatrace.diagnostics.util.modern.Cache;
import com.dynatrace.diagnostics.util.modern.CacheListener;
import com.google.common.collect.Iterators;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javolution.util.FastMap;

/**
 * Class which actually contains a PUSH history which size is limited in order
 * to optimize subscription lookups.
 */
final class MeasureLookUpCache
{
	/**
	 * Maps a parent reference to its children, each child mapped to itself in a
	 * least-recently-inserted cache capped at cacheSize, so a parent keeps only its newest
	 * children.
	 */
	private final Map<MeasureReferenceInterface<?>, Map<MeasureReferenceInterface<?>, MeasureReferenceInterface<?>>> subscriptionsByParent = new HashMap<MeasureReferenceInterface<?>, Map<MeasureReferenceInterface<?>, MeasureReferenceInterface<?>>>();

	/**
	 * Holds subscriber maps taken out of subscriptionsByParent by suspend, keyed by the same
	 * parent reference, until resume puts them back.
	 */
	private final Map<MeasureReferenceInterface<?>, Map<MeasureReferenceInterface<?>, MeasureReferenceInterface<?>>> suspendedSubscriptions = new HashMap<MeasureReferenceInterface<?>, Map<MeasureReferenceInterface<?>, MeasureReferenceInterface<?>>>();
	/**
	 * Holds the measures of suspended children, grouped by the MeasureKey their bucket had in
	 * measureCache, so resume can rebuild those buckets.
	 */
	private final Map<MeasureKey, FastMap<MeasureReferenceInterface<?>, UniqueMeasureIdentifierInterface>> suspendedMeasures = new HashMap<MeasureKey, FastMap<MeasureReferenceInterface<?>, UniqueMeasureIdentifierInterface>>();

	/**
	 * Supplied by the owner to decide whether a stored measure's reference fits a query pattern;
	 * collectFromMap applies it to every candidate.
	 */
	public interface MeasureTypeMatcher {
		public boolean matchesMeasureType(MeasureReferenceInterface<?> ref, MeasureReferenceInterface<?> pattern);
	}

	/**
	 * A key's bucket can stay in the cache but be empty after removals, which is why contains and
	 * the other lookups also check isEmpty.
	 */
	private final FastMapCache<MeasureKey, FastMap<MeasureReferenceInterface<?>, UniqueMeasureIdentifierInterface>> measureCache;

	private final MeasureCenterInterface measureCenter;
	/**
	 * The exact, application-less and host-less keys use separate builders because collectMatching
	 * edits the latter two after building them while it still compares against the exact key.
	 */
	private final MeasureKeyBuilder keyBuilder = new MeasureKeyBuilder();
	private final MeasureKeyBuilder applicationlessKeyBuilder = new MeasureKeyBuilder();
	private final MeasureKeyBuilder hostlessKeyBuilder = new MeasureKeyBuilder();

	/**
	 * Scratch reference refilled on every call of containsForAllApplications and containsWithAgent
	 * and used only as a lookup key.
	 */
	private final MeasureReference<MeasureConfig> lookupReference;
	/**
	 * Capacity of each per-parent subscriber map; the bucket cache is sized by measureCacheSize
	 * instead.
	 */
	private final int cacheSize;
	private final MeasureTypeMatcher measureTypeMatcher;

	/**
	 * Set only by the eviction listener; cleared right after unlinkParents runs in putMeasure,
	 * addMeasure or resume.
	 */
	private MeasureKey pendingKey = null;
	/**
	 * Bucket evicted together with pendingKey; unlinkPendingMeasures tests only pendingKey, so the
	 * listener sets both and they are cleared together.
	 */
	private Map<MeasureReferenceInterface<?>, UniqueMeasureIdentifierInterface> pendingMeasures = null;

	/**
	 * initialSize and measureCacheSize go to the bucket cache and cacheSize to each subscriber
	 * map; a measureCacheSize of zero or less fails the assertion when assertions are enabled.
	 */
	public MeasureLookUpCache(MeasureCenterInterface measureCenter, MeasureTypeMatcher measureTypeMatcher, int initialSize, int measureCacheSize, int cacheSize) {
		assert measureCacheSize > 0;
		this.lookupReference = new MeasureReference<MeasureConfig>();
		this.measureCenter = measureCenter;
		this.measureTypeMatcher = measureTypeMatcher;
		this.measureCache = new FastMapCache<MeasureKey, FastMap<MeasureReferenceInterface<?>, UniqueMeasureIdentifierInterface>>(initialSize, measureCacheSize, new CacheListener<MeasureKey, FastMap<MeasureReferenceInterface<?>, UniqueMeasureIdentifierInterface>>() {
			// Records the evicted bucket only and unlinks nothing, so the put that caused the
			// eviction must call unlinkPendingMeasures afterwards; a second eviction before that
			// would overwrite the first.
			public void setPending(MeasureKey key, FastMap<MeasureReferenceInterface<?>, UniqueMeasureIdentifierInterface> measures) {
				if (measures != null && measures.keySet() != null) {
					pendingKey = key;
					pendingMeasures = measures;
				}
			}
			@Override
			public void onElementRemove(MeasureKey key, FastMap<MeasureReferenceInterface<?>, UniqueMeasureIdentifierInterface> value) {
				setPending(key, value);
			}
		});
		this.cacheSize = cacheSize;
	}

	//updates the subscribers lookup and the subscribed measure if not registered before
	public UniqueMeasureIdentifierInterface putMeasure(MeasureReferenceInterface<?> ref, UniqueMeasureIdentifierInterface measure, boolean skipStorage)
	{
		// Children are grouped under the lookup form of their parent; the method returns the
		// identifier previously stored for ref, or null.
		MeasureReferenceInterface<?> parentRef = ref.createParentForLookup();
		Map<MeasureReferenceInterface<?>, MeasureReferenceInterface<?>> subscribers = this.subscriptionsByParent.get(parentRef);
		if (subscribers == null)
		{
			// With no subscriber map yet, the measure center is asked whether this parent is
			// already subscribed for the measure's system; if so, its stored reference object
			// becomes the map key instead of the freshly created lookup parent.
			UniqueMeasureIdentifier umi = new UniqueMeasureIdentifier(measure.getSystemId(), parentRef);
			UniqueMeasureIdentifierInterface existing = this.measureCenter.getSubscribedMeasure(umi);
			if(existing != null && existing.getMeasureReference() != null)
			{
				parentRef = existing.getMeasureReference();
			}

			//fast key access and removal
			subscribers = Cache.newLeastRecentlyInsertedCache(this.cacheSize);
			this.subscriptionsByParent.put(parentRef, subscribers);
		}

		//removes if already registered for re-insertion
		subscribers.remove(ref);
		// Removing and then re-putting makes ref the newest entry, so the parent's capped map
		// evicts it last.
		subscribers.put(ref, ref);

		// The builder's key serves only this lookup; a new bucket is stored under a fresh key from
		// createMeasureKey.
		FastMap<MeasureReferenceInterface<?>, UniqueMeasureIdentifierInterface> measures = measureCache.get(keyBuilder.fromMeasureReference(ref));
		if (measures == null) {
			measures = new FastMap<MeasureReferenceInterface<?>, UniqueMeasureIdentifierInterface>();
			MeasureKey key = MeasureReference.createMeasureKey(ref);
			measureCache.put(key, measures);
			// Putting the new map may have evicted another key's map; its references are unlinked
			// from their parents.
			unlinkPendingMeasures();
		}
		// Removing before putting replaces the stored key object with ref and moves the entry to
		// the end of FastMap's insertion order.
		UniqueMeasureIdentifierInterface previous = measures.remove(ref);
		measures.put(ref, measure);
		return previous;
	}

	/**
	 * Adds to out the measures the matcher accepts from up to three buckets: the pattern's own
	 * key, that key with an empty application, and that key with empty host and agent; returns how
	 * many were added.
	 */
	public int collectMatching(MeasureReferenceInterface<?> pattern, List<UniqueMeasureIdentifierInterface> out) {
		int s = out.size();

		MeasureKey key = keyBuilder.fromMeasureReference(pattern);
		FastMap<MeasureReferenceInterface<?>, UniqueMeasureIdentifierInterface> measures = measureCache.get(key);
		if (measures != null) {
			collectFromMap(pattern, out, measures);
		}

		// When the pattern already has an empty application, the two keys are equal and the same
		// bucket is not scanned twice.
		MeasureKey allAppKey = this.applicationlessKeyBuilder.fromMeasureKey(key);
		allAppKey.setApplication("");
		if (!allAppKey.equals(key)) {
			measures = measureCache.get(allAppKey);
			if (measures != null) {
				collectFromMap(pattern, out, measures);
			}
		}

		MeasureKey allHosts = this.hostlessKeyBuilder.fromMeasureKey(key);
		allHosts.setHost("");
		allHosts.setAgent("");
		// Skipped if it equals either earlier key; for example, a pattern with empty application,
		// host and agent yields a single key, so only one bucket is read.
		if (!allHosts.equals(key) && !allHosts.equals(allAppKey)) {
			measures = measureCache.get(allHosts);
			if (measures != null) {
				collectFromMap(pattern, out, measures);
			}
		}
		// Counting from the starting size lets callers pass a list that already holds entries.
		return out.size() - s;
	}

	/**
	 * Unlinks the references of the map that the last put evicted, if any, from their parents.
	 * The pending fields are cleared even if unlinking throws.
	 */
	private void unlinkPendingMeasures() {
		if (pendingKey != null) {
			try {
				unlinkParents(pendingMeasures);
			} finally {
				pendingKey = null;
				pendingMeasures = null;
			}
		}
	}

	/**
	 * For each evicted reference, the parent is recomputed with createParentForLookup and the
	 * reference is dropped from that parent's subscriber map; null references and parents with no
	 * map are skipped.
	 */
	private void unlinkParents(Map<MeasureReferenceInterface<?>, UniqueMeasureIdentifierInterface> measures) {
		if (measures == null || measures.keySet() == null) return;
		for (MeasureReferenceInterface<?> ref : measures.keySet()) {
			if (ref == null) continue;
			MeasureReferenceInterface<?> parentRef = ref.createParentForLookup();
			Map<MeasureReferenceInterface<?>, MeasureReferenceInterface<?>> subscribers = subscriptionsByParent.get(parentRef);
			if (subscribers != null) {
				subscribers.remove(ref);
			}
		}
	}

	private void collectFromMap(MeasureReferenceInterface<?> pattern, List<UniqueMeasureIdentifierInterface> out, FastMap<MeasureReferenceInterface<?>, UniqueMeasureIdentifierInterface> measures) {
		// FastMap's head and tail are sentinel entries, so the loop advances before reading and
		// stops when it reaches the tail.
		for (FastMap.Entry<MeasureReferenceInterface<?>, UniqueMeasureIdentifierInterface> e = measures.head(), tail = measures.tail(); (e = e.getNext()) != tail;) {
			UniqueMeasureIdentifierInterface v = e.getValue();
			// The matcher sees the reference held by the stored identifier, not the map key.
			if (this.measureTypeMatcher.matchesMeasureType(v.getMeasureReference(), pattern)) {
				out.add(v);
			}
		}
	}

	/**
	 * Uses the exact key only; the application-less and host-less buckets that collectMatching
	 * reads are not consulted.
	 */
	public boolean contains(MeasureReferenceInterface<?> ref) {
		MeasureKey key = keyBuilder.fromMeasureReference(ref);
		FastMap<MeasureReferenceInterface<?>, UniqueMeasureIdentifierInterface> measures = this.measureCache.get(key);
		if (measures == null || measures.isEmpty()) {
			return false;
		}
		return measures.containsKey(ref);
	}

	/**
	 * Drops ref from its parent's subscriber map and from its bucket, returning the removed
	 * identifier or null; a bucket left empty stays in the cache.
	 */
	public UniqueMeasureIdentifierInterface remove(MeasureReferenceInterface<?> ref) {
		MeasureReferenceInterface<?> parentRef = ref.createParentForLookup();
		Map<MeasureReferenceInterface<?>, MeasureReferenceInterface<?>> subscribers = this.subscriptionsByParent.get(parentRef);
		if (subscribers != null) {
			subscribers.remove(ref);
		}
		MeasureKey key = keyBuilder.fromMeasureReference(ref);
		FastMap<MeasureReferenceInterface<?>, UniqueMeasureIdentifierInterface> measures = this.measureCache.get(key);
		if (measures == null) {
			return null;
		}
		return measures.remove(ref);
	}

	/**
	 * Checks whether the bucket for key holds the all-applications variant of ref, built from the
	 * agent, host and tags of key and the id fields of ref.
	 */
	public boolean containsForAllApplications(MeasureReferenceInterface<?> ref, MeasureKey key)
	{
		FastMap<MeasureReferenceInterface<?>, UniqueMeasureIdentifierInterface> measures = this.measureCache.get(key);
		if (measures == null || measures.isEmpty()) {
			return false;
		}

		String measureKeyId = ref.getKeyId();
		lookupReference.setAgentName(key.getAgent());
		lookupReference.setAgentHost(key.getHost());
		lookupReference.setApplication("<all-applications>");
		lookupReference.setTags(key.getTags());
		lookupReference.setKeyId(measureKeyId);
		lookupReference.setParentKeyId(ref.getParentKeyId());
		lookupReference.setMetricKeyId(ref.getMetricKeyId());
		lookupReference.setMetricGroupKeyId(ref.getMetricGroupKeyId());

		return measures.containsKey(lookupReference);
	}

	/**
	 * Moves ref's child subscriptions into suspendedSubscriptions and each child's identifier from
	 * its bucket into suspendedMeasures under the same key; a parent with no subscriber map is
	 * left unchanged.
	 */
	public void suspend(MeasureReferenceInterface<?> ref) {
		Map<MeasureReferenceInterface<?>, MeasureReferenceInterface<?>> children = subscriptionsByParent.remove(ref);
		if(children != null)
		{
			this.suspendedSubscriptions.put(ref, children);
			for(MeasureReferenceInterface<?> child : children.values())
			{
				MeasureKey key = MeasureReference.createMeasureKey(child);
				FastMap<MeasureReferenceInterface<?>, UniqueMeasureIdentifierInterface> measures = measureCache.get(key);
				UniqueMeasureIdentifierInterface measure = measures.remove(child);
				FastMap<MeasureReferenceInterface<?>, UniqueMeasureIdentifierInterface> suspended = suspendedMeasures.get(key);
				if (suspended == null) {
					suspended = new FastMap<MeasureReferenceInterface<?>, UniqueMeasureIdentifierInterface>();
					suspendedMeasures.put(key, suspended);
				}
				suspended.put(child, measure);
			}
		}
	}

	/**
	 * Reads the exact bucket only; returns null when either the bucket or the entry is absent.
	 */
	public UniqueMeasureIdentifierInterface get(MeasureReferenceInterface<?> ref) {
		MeasureKey key = keyBuilder.fromMeasureReference(ref);
		FastMap<MeasureReferenceInterface<?>, UniqueMeasureIdentifierInterface> measures = this.measureCache.get(key);
		if (measures != null) {
			return measures.get(ref);
		}
		return null;
	}

	/**
	 * Follows the same steps as putMeasure, using m's system id for the parent check; returns the
	 * identifier ref had before, or null.
	 */
	public UniqueMeasureIdentifierInterface addMeasure(MeasureReferenceInterface<?> ref, UniqueMeasureIdentifierInterface m) {
		MeasureReferenceInterface<?> parentRef = ref.createParentForLookup();
		Map<MeasureReferenceInterface<?>, MeasureReferenceInterface<?>> subscribers = subscriptionsByParent.get(parentRef);
		if(subscribers == null)
		{
			UniqueMeasureIdentifier umi = new UniqueMeasureIdentifier(m.getSystemId(), parentRef);
			UniqueMeasureIdentifierInterface existing = this.measureCenter.getSubscribedMeasure(umi);
			if(existing != null && existing.getMeasureReference() != null)
			{
				parentRef = existing.getMeasureReference();
			}

			//fast key access and removal
			subscribers = Cache.newLeastRecentlyInsertedCache(cacheSize);
			subscriptionsByParent.put(parentRef, subscribers);
		}

		//removes if already registered for re-insertion
		subscribers.remove(ref);
		subscribers.put(ref, ref);
		FastMap<MeasureReferenceInterface<?>, UniqueMeasureIdentifierInterface> measures = measureCache.get(keyBuilder.fromMeasureReference(ref));
		if (measures == null) {
			measures = new FastMap<MeasureReferenceInterface<?>, UniqueMeasureIdentifierInterface>();
			MeasureKey key = MeasureReference.createMeasureKey(ref);
			measureCache.put(key, measures);
			unlinkPendingMeasures();
		}
		UniqueMeasureIdentifierInterface previous = measures.remove(ref);
		measures.put(ref, m);
		return previous;
	}

	/**
	 * Registers an empty subscriber map under ref exactly as given, without the
	 * createParentForLookup step or the measure center check that putMeasure applies; an existing
	 * map is kept.
	 */
	public void ensureParent(MeasureReferenceInterface<?> ref) {
		Map<MeasureReferenceInterface<?>, MeasureReferenceInterface<?>> subscribers = this.subscriptionsByParent.get(ref);
		if (subscribers == null) {
			//fast key access and removal
			subscribers = Cache.newLeastRecentlyInsertedCache(cacheSize);
			this.subscriptionsByParent.put(ref, subscribers);
		}
	}

	/**
	 * Suspended subscriptions and measures survive this, so a later resume can still restore them.
	 */
	public void clear() {
		this.measureCache.clear();
		this.subscriptionsByParent.clear();
	}

	/**
	 * Gathers the references of every bucket still cached; suspended children are not included.
	 */
	public void collectMeasureReferences(Collection<MeasureReferenceInterface<?>> references) {
		for (FastMap<MeasureReferenceInterface<?>, UniqueMeasureIdentifierInterface> measures : measureCache.values()) {
			if (measures == null) continue;
			references.addAll(measures.keySet());
		}
	}

	public void collectMeasures(Collection<UniqueMeasureIdentifierInterface> measures) {
		for (FastMap<MeasureReferenceInterface<?>, UniqueMeasureIdentifierInterface> m : measureCache.values()) {
			if (m == null) continue;
			measures.addAll(m.values());
		}
	}

	/**
	 * For the suspended parent equal to ref, passes each of its child references with the given
	 * data to RealtimeAbstractAnalyzer.updateRenamedReference; parents that are not suspended are
	 * not touched.
	 */
	public void notifyEntries(String iat, MeasureReferenceInterface<?> ref, String dataType, String data)
	{
		for(Map.Entry<MeasureReferenceInterface<?>, Map<MeasureReferenceInterface<?>, MeasureReferenceInterface<?>>> en : this.suspendedSubscriptions.entrySet())
		{
			if(en.getKey().equals(ref))
			{
				for(Map.Entry<MeasureReferenceInterface<?>, MeasureReferenceInterface<?>> sub : en.getValue().entrySet())
				{
					RealtimeAbstractAnalyzer.updateRenamedReference(sub.getKey(), iat, dataType, data);
				}
			}
		}
	}

	/**
	 * Reverses suspend for ref: its subscriber map goes back into subscriptionsByParent, and each
	 * child's identifier goes from suspendedMeasures back into its bucket; a ref that was not
	 * suspended is ignored.
	 */
	public void resume(MeasureReferenceInterface<?> ref)
	{
		Map<MeasureReferenceInterface<?>, MeasureReferenceInterface<?>> suspended = null;
		for(Iterator<Map.Entry<MeasureReferenceInterface<?>, Map<MeasureReferenceInterface<?>, MeasureReferenceInterface<?>>>> it = this.suspendedSubscriptions.entrySet().iterator(); it.hasNext();)
		{
			Map.Entry<MeasureReferenceInterface<?>, Map<MeasureReferenceInterface<?>, MeasureReferenceInterface<?>>> en = it.next();
			if(en.getKey().equals(ref))
			{
				suspended = en.getValue();
				it.remove();
				break;
			}
		}

		if(suspended == null) return;
		// After clearing, the map is refilled from a HashMap copy, so its insertion order
		// afterwards follows the copy's iteration order.
		Map<MeasureReferenceInterface<?>, MeasureReferenceInterface<?>> copied = new HashMap<MeasureReferenceInterface<?>, MeasureReferenceInterface<?>>(suspended);
		suspended.clear();
		//re-inserts the same entries into the suspended map
		suspended.putAll(copied);
		subscriptionsByParent.put(ref, suspended);
		for(MeasureReferenceInterface<?> child : copied.values())
		{
			MeasureKey key = MeasureReference.createMeasureKey(child);
			// The child's identifier is read through a copy of its suspended bucket; the bucket
			// itself loses the child and is dropped once nothing is left in it, and with no
			// suspended bucket the child is restored with a null identifier.
			FastMap<MeasureReferenceInterface<?>, UniqueMeasureIdentifierInterface> pushHist = suspendedMeasures.get(key);
			FastMap<MeasureReferenceInterface<?>, UniqueMeasureIdentifierInterface> temp = new FastMap<MeasureReferenceInterface<?>, UniqueMeasureIdentifierInterface>();
			if(pushHist != null)
			{
				temp.putAll(pushHist);
			}
			UniqueMeasureIdentifierInterface measure = temp.remove(child);
			if(pushHist != null) pushHist.remove(child);
			if(temp.isEmpty()) suspendedMeasures.remove(key);

			// Creating the bucket may evict another one, whose references are unlinked from their
			// parents before the child is stored.
			FastMap<MeasureReferenceInterface<?>, UniqueMeasureIdentifierInterface> measures = measureCache.get(key);
			if (measures == null) {
				measures = new FastMap<MeasureReferenceInterface<?>, UniqueMeasureIdentifierInterface>();
				measureCache.put(key, measures);
				unlinkPendingMeasures();
			}
			measures.put(child, measure);
		}
	}

	/**
	 * Performs the same all-applications lookup as containsForAllApplications, built from key and
	 * ref.
	 */
	public boolean containsWithAgent(MeasureReferenceInterface<?> ref, MeasureKey key, AgentRecord record) {
		FastMap<MeasureReferenceInterface<?>, UniqueMeasureIdentifierInterface> measures = this.measureCache.get(key);
		if (measures == null || measures.isEmpty()) {
			return false;
		}
		String measureKeyId = ref.getKeyId();
		lookupReference.setAgentName(key.getAgent());
		lookupReference.setAgentHost(key.getHost());
		lookupReference.setApplication("<all-applications>");
		lookupReference.setTags(key.getTags());
		lookupReference.setKeyId(measureKeyId);
		lookupReference.setParentKeyId(ref.getParentKeyId());
		lookupReference.setMetricKeyId(ref.getMetricKeyId());
		lookupReference.setMetricGroupKeyId(ref.getMetricGroupKeyId());
		return measures.containsKey(lookupReference);
	}

	/**
	 * Uses ref directly as the parent key and returns an iterator over the live child references,
	 * or an empty iterator when ref has no subscriber map.
	 */
	public Iterator<MeasureReferenceInterface<?>> iterateSubscriptions(MeasureReferenceInterface<?> ref) {
		Map<MeasureReferenceInterface<?>, MeasureReferenceInterface<?>> subscribers = this.subscriptionsByParent.get(ref);
		if (subscribers == null) return Iterators.emptyIterator();
		return subscribers.values().iterator();
	}

}
