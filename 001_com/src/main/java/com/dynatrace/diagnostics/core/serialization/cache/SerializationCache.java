package com.dynatrace.diagnostics.core.serialization.cache;

/**
 * A cache of one kind of object that a stream writes only once: later occurrences are written as
 * a reference number. On reading, a new object for a reference is made by
 * {@link #createNewEntry(Object)} and then filled in place.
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
		BaseRoleCache,
		ChartSeriesCache,
		CmdbCollectorReferenceCache,
		CmdbHostGroupReferenceCache,
		CmdbHostReferenceCache,
		CmdbSiteReferenceCache,
		IncidentDowntimeConfigReferenceCache,
		MasterMonitorConfigReferenceCache,
		MeasureReferenceCache,
		MetricGroupReferenceCache,
		MetricReferenceCache,
		PathApiValueCache,
		RuleConfigReferenceCache,
		SamplingMethodInfoCache,
		ServerTaskReferenceCache,
		SessionReferenceCache,
		TierKeyCache,
		TransactionConfigReferenceCache,
		UserGroupCache
	}

	private final ReferenceType referenceType;

	private final CacheType type;

	/** A cache that tells written objects apart by equals. */
	public SerializationCache(ReferenceType referenceType) {
		this(referenceType, CacheType.EQUALITY);
	}

	public SerializationCache(ReferenceType referenceType, CacheType type) {
		this.referenceType = referenceType;
		this.type = type;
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
	 * A new, empty object for a reference read for the first time; the key tells which class to
	 * make where the cache holds more than one. Caches of a single class override
	 * {@link #createNewEntry()} instead.
	 */
	public CachedType createNewEntry(Object key) {
		return createNewEntry();
	}

	/** A new, empty object for a reference read for the first time. */
	public CachedType createNewEntry() {
		throw new UnsupportedOperationException(getClass().getName() + " needs a key to create an entry");
	}
}
