/*
 * Keeps the dynamic measure references of one parent measure in a bounded cache, keyed by the
 * runtime id of each reference's agent host plus its tag map. Each host name is turned into an id
 * through the injected resolver before the cache is touched, and every cache access runs under a
 * lock on the map. A second add for the same host id and tags replaces the earlier reference.
 * Sub-dynamic measures and lookup by MeasureKey are not kept here.
 */
package com.dynatrace.diagnostics.core.realtime.analyzers;

import com.dynatrace.diagnostics.core.realtime.analyzers.shared.HostNameResolverInterface;
import com.dynatrace.diagnostics.core.realtime.analyzers.shared.MeasureKey;
import com.dynatrace.diagnostics.core.realtime.analyzers.shared.MeasureLookupContainerInterface;
import com.dynatrace.diagnostics.global.MeasureType;
import com.dynatrace.diagnostics.global.MonitorMeasureConfig;
import com.dynatrace.diagnostics.sdk.MonitorMeasureKey;
import com.dynatrace.diagnostics.types.measure.MeasureReferenceInterface;
import com.dynatrace.diagnostics.util.modern.Cache;

import java.util.Collection;
import java.util.Map;

/**
 * This is a utility class to handle dynamic measure instances. Dynamic measure references are kept unique in respect
 * to their agent host and the tag values, in a least recently used cache.
 *
 */
public class DynamicMeasureContainer implements MeasureLookupContainerInterface {

	private static final int DEFAULT_CACHE_SIZE = 10000;

	private static int cacheSize = DEFAULT_CACHE_SIZE;

	private static final String CACHE_SIZE_PROPERTY = "com.dynatrace.diagnostics.dynamicMonitorMeasureCacheSize";

	private MeasureReferenceInterface<?> parentMeasure = null;

	private final Map<MonitorMeasureKey, MeasureReferenceInterface<?>> dynamicMeasures;

	/**
	 * Reusable probe key for lookups and removals. It is changed in place, so it may only be
	 * touched while holding the dynamicMeasures lock; otherwise two threads could overwrite each
	 * other's host id and tags in the middle of a lookup.
	 */
	private final MonitorMeasureKey lookupKey;

	private HostNameResolverInterface hostNameResolver = null;

	static {
		try {
			// A missing property falls back to the default string. A non-numeric value such as
			// "abc" throws NumberFormatException, which is caught below and leaves the size at
			// 10000.
			cacheSize = Integer.parseInt(System.getProperty(CACHE_SIZE_PROPERTY, Integer.toString(DEFAULT_CACHE_SIZE)));
		} catch (final NumberFormatException ex) {
			cacheSize = DEFAULT_CACHE_SIZE;
		}
	}

	/**
	 * Constructor
	 *
	 * @param parentMeasure
	 *            corresponding parent measure associated with this cache
	 * @param hostNameResolver
	 *            host name resolving service
	 */
	public DynamicMeasureContainer(final MeasureReferenceInterface<?> parentMeasure, final HostNameResolverInterface hostNameResolver) {
		super();

		this.lookupKey = new MonitorMeasureKey();
		// Both size arguments come from cacheSize: the default of 10000 passes 100 and 10000, and
		// any setting below 100 passes 0 as the first argument.
		this.dynamicMeasures = Cache.<MonitorMeasureKey, MeasureReferenceInterface<?>> newLeastRecentlyUsedCache(
				(DynamicMeasureContainer.cacheSize / 100), DynamicMeasureContainer.cacheSize);

		this.parentMeasure = parentMeasure;
		this.hostNameResolver = hostNameResolver;
	}

	@Override
	public void addDynamicMeasure(final MeasureReferenceInterface<?> ref) {
		if (ref == null) {
			return;
		}
		if (ref.getAgentHost() == null) {
			return;
		}
		// Resolving the host name before taking the lock keeps the resolver call out of the
		// critical section.
		final int agentHostId = this.hostNameResolver.resolveHostRuntimeId(ref.getAgentHost());

		synchronized (this.dynamicMeasures) {
			// A fresh key is built here instead of the shared lookupKey, because a stored key must
			// not change after insertion.
			this.dynamicMeasures.put(new MonitorMeasureKey(agentHostId, ref.getTags()), ref);
		}
	}

	@Override
	public boolean containsDynamicMeasure(final MeasureReferenceInterface<?> measureRef) {
		if (measureRef == null) {
			return false;
		}
		if (measureRef.getAgentHost() == null) {
			return false;
		}
		final int agentHostId = this.hostNameResolver.resolveHostRuntimeId(measureRef.getAgentHost());
		synchronized (this.dynamicMeasures) {
			this.lookupKey.setMeasureRuntimeId(agentHostId);
			this.lookupKey.setTags(measureRef.getTags());
			return this.dynamicMeasures.containsKey(this.lookupKey);
		}
	}

	@Override
	public void fillDynamicMeasures(final Collection<MeasureReferenceInterface<?>> result) {
		if (result == null) {
			return;
		}
		synchronized (this.dynamicMeasures) {
			// Values are copied into the caller's collection while the lock is held, so the caller
			// can iterate over result afterwards without the lock.
			result.addAll(this.dynamicMeasures.values());
		}
	}

	@Override
	public MeasureReferenceInterface<?> getParentMeasure() {
		return this.parentMeasure;
	}

	@Override
	public void removeDynamicMeasure(final MeasureReferenceInterface<?> ref) {
		if (ref == null) {
			return;
		}
		if (ref.getAgentHost() == null) {
			return;
		}

		final Integer agentHostId = this.hostNameResolver.resolveHostRuntimeId(ref.getAgentHost());
		if (agentHostId == null) {
			return;
		}
		synchronized (this.dynamicMeasures) {
			this.lookupKey.setMeasureRuntimeId(agentHostId.intValue());
			this.lookupKey.setTags(ref.getTags());
			this.dynamicMeasures.remove(this.lookupKey);
		}
	}

	/**
	 * Looks up by an already resolved host runtime id, so the resolver is skipped. Returns null
	 * when nothing is cached for that id and tag map.
	 */
	public MeasureReferenceInterface<?> getDynamicMeasure(final int hostRuntimeId, final Map<String, Object> tags) {
		synchronized (this.dynamicMeasures) {
			this.lookupKey.setMeasureRuntimeId(hostRuntimeId);
			this.lookupKey.setTags(tags);
			return this.dynamicMeasures.get(this.lookupKey);
		}
	}

	/**
	 * Returns a monitor schedule id if applicable, otherwise null.
	 *
	 * @return a monitor schedule id or null
	 */
	public String getMonitorScheduleId() {
		// Only a MonitorMeasure parent with a non-null measure yields a schedule id, read through
		// a cast of its config to MonitorMeasureConfig.
		if ((this.parentMeasure != null) && (this.parentMeasure.getMeasure() != null)
				&& MeasureType.MonitorMeasure.equals(this.parentMeasure.getMeasureType())) {
			return ((MonitorMeasureConfig) this.parentMeasure.getMeasure().getConfig()).getMonitorScheduleId();
		}
		return null;
	}

	/**
	 * Always returns null, because this container does not index references by MeasureKey.
	 */
	@Override
	public MeasureReferenceInterface<?> getDynamicMeasureByMeasureKey(final MeasureKey key) {
		return null;
	}

	@Override
	public MeasureReferenceInterface<?> getSubDynamicMeasure(final int runtimeId, final int measureId, final int subMeasureId) {
		return null;
	}

	@Override
	public void addSubDynamicMeasure(final int runtimeId, final int measureId, final int subMeasureId, final MeasureReferenceInterface<?> ref) {
		// not supported, do nothing
	}

	@Override
	public void removeSubDynamicMeasure(final MeasureReferenceInterface<?> dynamicMeasureReference) {
		// not supported, do nothing
	}

	@Override
	public void removeMatchingSubDynamicMeasure(final int runtimeId, final int measureTypeId) {
		// not supported, do nothing
	}
}
