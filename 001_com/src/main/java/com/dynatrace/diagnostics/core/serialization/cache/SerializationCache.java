package com.dynatrace.diagnostics.core.serialization.cache;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * A cache of one kind of object that a stream writes only once: later occurrences are written as
 * a reference number. The writing side numbers the objects in the order it first writes them, the
 * reading side in the order it first reads them, so both stay in step as long as one reads what
 * the other wrote. A cache holds at most {@link #getMaxSize()} objects; further objects are
 * written in full each time.
 *
 * @param <CachedType> the type of the cached objects
 * @param <EmitKeyType> the key a written object is looked up by
 * @param <ResolveKeyType> the key a read object is looked up by
 */
public abstract class SerializationCache<CachedType, EmitKeyType, ResolveKeyType> {

	/** Width of the reference numbers written to the stream. */
	public enum ReferenceType {
		SHORT,
		INT
	}

	/** Whether written objects are told apart by equals or by identity. */
	public enum CacheType {
		EQUALITY,
		IDENTITY
	}

	/** The kind of object a cache holds; one cache of each kind is registered per stream. */
	public enum CacheElementType {
		AgentBreakdownRecordCache,
		AgentGroupReferenceCache,
		AgentInfoCache,
		AgentInstanceReferenceCache,
		AgentSettingsConfigCache,
		BaseRoleCache,
		ChartSeriesCache,
		ClassInheritanceCache,
		CmdbCollectorReferenceCache,
		CmdbHostGroupReferenceCache,
		CmdbHostReferenceCache,
		CmdbSiteReferenceCache,
		ExtendedPathIdentifierCache,
		IncidentDowntimeConfigReferenceCache,
		MasterMonitorConfigReferenceCache,
		MeasureReferenceCache,
		MementoCache,
		MetaMethodCache,
		MetricGroupReferenceCache,
		MetricReferenceCache,
		PathApiValueCache,
		PathIdentifierCache,
		RuleConfigReferenceCache,
		SamplingMethodInfoCache,
		ScheduleReferenceCache,
		ServerTaskReferenceCache,
		SessionReferenceCache,
		StringCache,
		TaskReferenceCache,
		TierKeyCache,
		TransactionConfigReferenceCache,
		UserGroupCache
	}

	private final ReferenceType referenceType;

	private final CacheType type;

	private final int maxSize;

	/** written object key -> reference number */
	private final Map<Object, Integer> emitted;

	/** The reference number the next object written for the first time gets. */
	private int nextEmitReference;

	/** reference number -> read object */
	private final List<CachedType> resolved = new ArrayList<CachedType>();

	/** A cache that tells written objects apart by equals. */
	public SerializationCache(ReferenceType referenceType) {
		this(referenceType, CacheType.EQUALITY);
	}

	public SerializationCache(ReferenceType referenceType, CacheType type) {
		this(referenceType, type, Integer.MAX_VALUE);
	}

	public SerializationCache(ReferenceType referenceType, CacheType type, int maxSize) {
		this.referenceType = referenceType;
		this.type = type;
		this.maxSize = Math.min(maxSize, referenceType == ReferenceType.SHORT ? Short.MAX_VALUE : Integer.MAX_VALUE);
		this.emitted = type == CacheType.IDENTITY ? new IdentityHashMap<Object, Integer>() : new HashMap<Object, Integer>();
	}

	public int getMaxSize() {
		return maxSize;
	}

	/**
	 * The key a written object is looked up by; the object itself unless a subclass says
	 * otherwise.
	 */
	@SuppressWarnings("unchecked")
	protected EmitKeyType getEmitKey(CachedType object) {
		return (EmitKeyType) object;
	}

	/** The reference number of an object written before, or -1. */
	public synchronized int getEmitReference(CachedType object) {
		Integer reference = emitted.get(getEmitKey(object));
		return reference == null ? -1 : reference.intValue();
	}

	/** Numbers an object written for the first time; -1 if the cache is full. */
	public synchronized int addEmitted(CachedType object) {
		if (nextEmitReference >= maxSize) {
			return -1;
		}
		int reference = nextEmitReference++;
		emitted.put(getEmitKey(object), Integer.valueOf(reference));
		return reference;
	}

	/** The object read before under the reference number, or null if it is read the first time. */
	public synchronized CachedType getResolved(int reference) {
		return reference < resolved.size() ? resolved.get(reference) : null;
	}

	/** The reference number the next object read for the first time gets; -1 if the cache is full. */
	public synchronized int getNextResolveReference() {
		return resolved.size() >= maxSize ? -1 : resolved.size();
	}

	/** Keeps an object read for the first time under the next reference number. */
	public synchronized void addResolved(CachedType object) {
		if (resolved.size() < maxSize) {
			resolved.add(object);
		}
	}

	/** Forgets every object written and read, for a new stream. */
	public synchronized void clear() {
		emitted.clear();
		nextEmitReference = 0;
		resolved.clear();
	}

	public ReferenceType getReferenceType() {
		return referenceType;
	}

	public CacheType getType() {
		return type;
	}

	/** The kind of object this cache holds. */
	public abstract CacheElementType getCacheType();

	/**
	 * A new, empty object for a reference read for the first time, which the serializer then fills
	 * in place; the key tells which class to make where the cache holds more than one. Caches of a
	 * single class override {@link #createNewEntry()} instead.
	 */
	public CachedType createNewEntry(Object key) {
		return createNewEntry();
	}

	/**
	 * A new, empty object for a reference read for the first time; null (this class) when the
	 * serializer makes the object itself.
	 */
	public CachedType createNewEntry() {
		return null;
	}
}
