/*
 * Caches the dynamic measures derived from one parent measure in two bounded least-recently-used
 * maps. One is keyed by MeasureKey and filled with whole measure references; the other is keyed by
 * a (typeId, groupId, index) triple for sub-measures. The size limit comes from a system property
 * read once per class load, with a default of 10000. Each map is guarded by its own monitor, and
 * the sub-measure lookup reuses one scratch key that is changed only while that monitor is held.
 */
package com.dynatrace.diagnostics.core.realtime.analyzers;

import com.dynatrace.diagnostics.core.realtime.analyzers.shared.MeasureKey;
import com.dynatrace.diagnostics.core.realtime.analyzers.shared.MeasureLookupContainerInterface;
import com.dynatrace.diagnostics.core.realtime.measures.MeasureReference;
import com.dynatrace.diagnostics.types.measure.MeasureReferenceInterface;
import com.dynatrace.diagnostics.util.modern.Cache;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Maintains a registry of dynamic measures created from a single parent measure. 
 */
public class DynamicMeasureRegistry implements MeasureLookupContainerInterface {
	private static final Logger LOGGER = Logger.getLogger(DynamicMeasureRegistry.class.getName());
	
	/** default cache size if no valid size is configured */
	private static final int DEFAULT_CACHE_SIZE = 10000; // max 10k JMX, PMI or Windows Performance measures
	/** System property holding the maximum cache size for JMX, PMI or Windows Performance measures */
	private static final String CACHE_SIZE_PROPERTY = "com.dynatrace.diagnostics.dynamicMeasureCacheSize";
	/** maximum number of cache entries */
	private static int cacheSize = DEFAULT_CACHE_SIZE;
	
	static {
		try {
			// A value that fails to parse falls back to the default without logging; any parsed
			// value is accepted as is, negatives included.
			cacheSize = Integer.parseInt(System.getProperty(CACHE_SIZE_PROPERTY, String.valueOf(DEFAULT_CACHE_SIZE)));
			if (LOGGER.isLoggable(Level.INFO)) LOGGER.log(Level.INFO, "Set dynamic measure cache size for JMX/PMI/Windows Performance measures to " + cacheSize);
		} catch (NumberFormatException e) {
			cacheSize = DEFAULT_CACHE_SIZE;
		}
	}

	private final MeasureKeyBuilder keyFactory = new MeasureKeyBuilder();
	
    /**
     * Mutable key so a single instance can be reset for lookups; any key stored in the map must
     * never be reset afterwards, or its hash would no longer match its bucket.
     */
    private static class SubMeasureKey {
		private int typeId;
		private int groupId;
		private int index;

		@Override
		public int hashCode() {
			// Standard 31-multiplier hash: for (1, 2, 3) it gives ((31 + 1) * 31 + 2) * 31 + 3 =
			// 30817.
			final int prime = 31;
			int result = 1;
			result = prime * result + typeId;
			result = prime * result + groupId;
			result = prime * result + index;
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj) {
				return true;
			}
			if (obj == null) {
				return false;
			}
			if (getClass() != obj.getClass()) {
				return false;
			}
			SubMeasureKey other = (SubMeasureKey) obj;
			if (typeId != other.typeId) {
				return false;
			}
			if (groupId != other.groupId) {
				return false;
			}
			if (index != other.index) {
				return false;
			}
			return true;
		}

		public SubMeasureKey(int typeId, int groupId, int index) {
			this.typeId = typeId;
			this.groupId = groupId;
			this.index = index;
		}
		
		public SubMeasureKey reset(int typeId, int groupId, int index) {
			this.typeId = typeId;
			this.groupId = groupId;
			this.index = index;
			
			return this;
		}
    }
    
    // reusable key to avoid performance hit at measure retrieval time.
    private SubMeasureKey scratchKey = new SubMeasureKey(0, 0, 0);
    
	public DynamicMeasureRegistry(MeasureReferenceInterface<?> parentMeasure) {
		this.parentMeasure = parentMeasure;
	}

	private MeasureReferenceInterface<?> parentMeasure = null;
	/**
	 * The two size arguments are cacheSize / 500 and cacheSize, e.g. 20 and 10000 for the default;
	 * integer division makes the first 0 for sizes below 500.
	 */
	private Map<MeasureKey, MeasureReferenceInterface<?>> measureCache = Cache.newLeastRecentlyUsedCache(cacheSize / 500, cacheSize);
	private Map<SubMeasureKey, MeasureReferenceInterface<?>> subMeasureCache = Cache.newLeastRecentlyUsedCache(cacheSize / 500, cacheSize);

	public MeasureReferenceInterface<?> getParentMeasure() {
		return parentMeasure;
	}

	public void fillDynamicMeasures(Collection<MeasureReferenceInterface<?>> dynamicMeasures) {
		if (dynamicMeasures == null) {
			return;
		}

		synchronized (measureCache) {
			// Appends into the caller's collection rather than returning a copy; a null target is
			// ignored.
			dynamicMeasures.addAll(measureCache.values());
		}
	}

	public void addDynamicMeasure(MeasureReferenceInterface<?> newDynamicMeasure) {
		synchronized (measureCache) {
			// The key is built with MeasureReference.createMeasureKey, while removal and contains
			// build theirs through keyFactory.
			measureCache.put(MeasureReference.createMeasureKey(newDynamicMeasure), newDynamicMeasure);
		}
	}

	public void removeDynamicMeasure(MeasureReferenceInterface<?> measure) {
		synchronized (measureCache) {
			measureCache.remove(keyFactory.fromMeasureReference(measure));
		}
	}

	public boolean containsDynamicMeasure(MeasureReferenceInterface<?> newDynamicMeasure) {
		synchronized (measureCache) {
			return measureCache.containsKey(keyFactory.fromMeasureReference(newDynamicMeasure));
		}
	}

	public MeasureReferenceInterface<?> getDynamicMeasureByMeasureKey(MeasureKey measureKey) {
		synchronized (measureCache) {
			return measureCache.get(measureKey);
		}
	}

	public MeasureReferenceInterface<?> getSubDynamicMeasure(int typeId, int groupId, int index) {
		synchronized (subMeasureCache) {
			// Resetting the shared scratch key avoids an allocation per lookup; the lock keeps two
			// lookups from overwriting each other's key.
			return subMeasureCache.get(scratchKey.reset(typeId, groupId, index));
		}
	}

	public void addSubDynamicMeasure(int typeId, int groupId, int index, MeasureReferenceInterface<?> newSubDynamicMeasure) {
		synchronized (subMeasureCache) {
			// Stored keys are always fresh instances because the scratch key is reset on every
			// lookup.
			subMeasureCache.put(new SubMeasureKey(typeId, groupId, index), newSubDynamicMeasure);
		}
	}

	@Override
	public void removeSubDynamicMeasure(MeasureReferenceInterface<?> measure) {
		synchronized (subMeasureCache) {
			// Removes every entry whose value equals the measure, so one measure stored under
			// several triples is removed from all of them.
			for (Iterator<Map.Entry<SubMeasureKey, MeasureReferenceInterface<?>>> iterator = subMeasureCache.entrySet().iterator(); iterator.hasNext();) {
				Map.Entry<SubMeasureKey, MeasureReferenceInterface<?>> entry = iterator.next();
				if (entry.getValue().equals(measure)) {
					iterator.remove();
				}
			}
		}
	}

	@Override
	public void removeMatchingSubDynamicMeasure(int typeId, int groupId) {
		synchronized (subMeasureCache) {
			for (Iterator<Map.Entry<SubMeasureKey, MeasureReferenceInterface<?>>> iterator = subMeasureCache.entrySet().iterator(); iterator.hasNext();) {
				Map.Entry<SubMeasureKey, MeasureReferenceInterface<?>> entry = iterator.next();
				// Matches on typeId and groupId only, so entries for every index of that pair are
				// dropped.
				if (entry.getKey().typeId == typeId && entry.getKey().groupId == groupId) {
					iterator.remove();
				}
			}
		}
	}
}
