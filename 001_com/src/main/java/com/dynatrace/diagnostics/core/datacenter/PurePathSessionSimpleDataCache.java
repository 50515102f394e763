package com.dynatrace.diagnostics.core.datacenter;

import com.dynatrace.diagnostics.util.modern.DebugFlagUtils;
import com.dynatrace.diagnostics.util.modern.DebugFlagUtils.LongDebugProperty;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.SessionReadingStats;
import com.dynatrace.diagnostics.core.datacenter.filestore.session.SessionFileReader;
import com.dynatrace.diagnostics.core.realtime.RealtimeAnalysisMappingCenterInterface;
import com.dynatrace.diagnostics.core.status.StatusCenterInterface;
import com.dynatrace.diagnostics.global.Application;
import com.dynatrace.diagnostics.global.UEMConfig;
import com.dynatrace.diagnostics.global.transactionsampling.api.MethodApiMap;
import com.dynatrace.diagnostics.global.transactionsampling.api.MethodApiMapEntry;
import com.dynatrace.diagnostics.ruleset.InstrumentationGlobalRulesetStorage;
import com.dynatrace.diagnostics.ruleset.Sensor;
import com.dynatrace.diagnostics.sdk.sessions.StoredSessionReference;
import com.dynatrace.diagnostics.server.infrastructure.config.ConfigCenterInterface;
import com.dynatrace.diagnostics.server.shared.ApplicationConfig;
import com.dynatrace.diagnostics.server.shared.availability.AvailabilityCenterInterface;
import com.dynatrace.diagnostics.types.measure.MeasureReferenceInterface;
import com.dynatrace.diagnostics.types.measure.UniqueMeasureIdentifierInterface;
import com.dynatrace.diagnostics.util.collections.New;

import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Caches simple data for one {@link PurePathFileSession}
 */
public class PurePathSessionSimpleDataCache {

	private static final Logger logger = Logger.getLogger(PurePathSessionSimpleDataCache.class.getName());

	public static final String DEBUG_FLAG_REMOTE_INVALIDATE_INTERVAL = "com.dynatrace.diagnostics.filestore.remoteSimpleDataCacheInterval";
	/**
	 * Minimum gap in milliseconds between non-forced listener notifications. It defaults to 60000
	 * (one minute) and can be overridden through the debug flag named above.
	 */
	private static final LongDebugProperty invalidateIntervalProperty = DebugFlagUtils.getLongProperty(DEBUG_FLAG_REMOTE_INVALIDATE_INTERVAL, 60000L); // 1 minute

	// 1st-cache
	private ApplicationConfig applicationConfig;

	/**
	 * Each cached value has its own lock, so loading one value from the session does not block
	 * callers waiting for another.
	 */
	private final Object applicationConfigLock = new Object();

	// 2nd-cache
	private List<UniqueMeasureIdentifierInterface> availableMeasures;

	private final Object availableMeasuresLock = new Object();

	// 3rd-cache
	private List<Sensor> sensors;

	private final Object sensorsLock = new Object();

	// 4th-cache
	private ConfigCenterInterface infrastructureConfigCenter;

	private final Object infrastructureConfigCenterLock = new Object();

	// 5th-cache
	private Collection<String> apiCollection;

	private final Object apiCollectionLock = new Object();

	// 6th-cache
	private volatile Map<Integer,MethodApiMap> methodApiMaps;

	private final Object methodApiMapsLock = new Object();

	// 7th-cache
	private AvailabilityCenterInterface availabilityCenter;

	private final Object availabilityCenterLock = new Object();

	// 8th-cache
	private StatusCenterInterface statusCenter;

	private final Object statusCenterLock = new Object();

	// 9th-cache
	private SoftReference<RealtimeAnalysisMappingCenterInterface> realtimeAnalysisMappingCenter;

	/**
	 * Held through a SoftReference, so the garbage collector may drop it under memory pressure.
	 * The getters then load it again from the session.
	 */
	private final Object realtimeAnalysisMappingCenterLock = new Object();

	private final PurePathSessionSimpleDataCacheInvalidateListener invalidateListener;

	private final StoredSessionReference sessionReference;

	/**
	 * Time in milliseconds of the last listener notification. Starting at 0 means that, with the
	 * default interval, the first non-forced notification always fires.
	 */
	private long lastInvalidateTime = 0;

	/**
	 * invalidateListener may be null, in which case no notifications are sent. sessionReference is
	 * required because it is what the listener receives.
	 */
	public PurePathSessionSimpleDataCache(StoredSessionReference sessionReference, PurePathSessionSimpleDataCacheInvalidateListener invalidateListener) {
		if (sessionReference == null) {
			throw new IllegalArgumentException("SessionReference must not be null");
		}
		this.invalidateListener = invalidateListener;
		this.sessionReference = sessionReference;
	}

	/**
	 * Retrieves whether no cached data is available
	 * @return true if no data is cached, false if any data is cached
	 */
	public synchronized boolean isEmpty() {
		// Covers the application config, measures, sensors, infrastructure config center, API
		// collection and method API maps. The availability center, status center and mapping
		// center are not considered.
		return applicationConfig == null && availableMeasures == null && sensors == null && infrastructureConfigCenter == null && apiCollection == null
				&& methodApiMaps == null;
	}

	// applicationConfig

	public void setApplicationConfig(ApplicationConfig config) {
		synchronized (applicationConfigLock) {
			applicationConfig = config;
		}
	}

	/**
	 * Retrieves the {@link ApplicationConfig} of this {@link PurePathFileSession}
	 * 
	 * The file reader is kept open on the session.
	 * @param reader the reader
	 * @return the application config
	 * @throws IOException if the application config is not available
	 */
	public ApplicationConfig getApplicationConfig(SessionFileReader reader) throws IOException {
		// Loads the config once and keeps it. A null result throws IOException and leaves the
		// field null, so the next call tries again. Holding the lock across the load makes
		// concurrent callers wait and then reuse the result.
		synchronized (applicationConfigLock) {
			assert (reader != null);
			if (applicationConfig != null) {
				return applicationConfig;
			}
			applicationConfig = reader.loadApplicationConfig();
			if (applicationConfig == null) {
				throw new IOException("system profile is not available");
			}
			// Auto-detected applications are merged in before the config is returned to this or
			// any waiting caller.
			attachAutoDetectedApplications(reader, applicationConfig);
			return applicationConfig;
		}
	}

	/**
	 * Adds the applications that realtime analysis detected for this config's name to its UEM
	 * application set. The config is left unchanged unless the mapping center returns exactly one
	 * entry with a non-empty list.
	 */
	private void attachAutoDetectedApplications(SessionFileReader reader, ApplicationConfig config) {
		try {
			RealtimeAnalysisMappingCenterInterface mappingCenter = loadRealtimeAnalysisMappingCenter(reader);
			Map<String, List<String>> detectedApps = mappingCenter.getApplicationsForSystemIds(Collections.singletonList(config.getName()));
			if (detectedApps == null || detectedApps.size() != 1) {
				return;
			}
			List<String> apps = detectedApps.entrySet().iterator().next().getValue();
			if (apps == null || apps.isEmpty()) {
				return;
			}
			UEMConfig uemConfig = config.getUEMConfig();
			Set<Application> applications = New.HashSet(uemConfig.getApplications());
			for (String app : apps) {
				// A detected application carries only its name.
				Application a = new Application();
				a.setName(app);
				applications.add(a);
			}
			uemConfig.setApplications(applications);
		} catch (Exception ex) {
			logger.log(Level.WARNING, "unable to attach auto-detected applications", ex);
		}
	}

	/**
	 * Retrieves the {@link ApplicationConfig} of this {@link PurePathFileSession}
	 * 
	 * Keeps the PurePathSession open while this method is executed
	 * @return the ApplicationConfig of this PurePathSession
	 * @throws IOException if the ApplicationConfig is not available
	 */
	public ApplicationConfig getApplicationConfig(PurePathFileSession session) throws IOException {
		// A reader is opened only on a cache miss and is closed even when loading throws.
		// applicationConfigLock is reentrant, so the nested overload can take it again.
		synchronized (applicationConfigLock) {
			assert (session != null);
			if (applicationConfig != null) {
				return applicationConfig;
			}
			SessionFileReader reader = null;
			try {
				reader = session.createSessionFileReader(SessionReadingStats.nonAnalyzerReadingsStats());
				return getApplicationConfig(reader);
			} finally {
				if (reader != null) {
					reader.close();
				}
			}
		}
	}

	// infrastructureConfigCenter

	/**
	 * Retrieves the {@link ConfigCenterInterface} of this {@link PurePathFileSession}
	 * 
	 * @return the {@link ConfigCenterInterface} of this PurePathSession
	 * @throws IOException if the {@link ConfigCenterInterface} is not available
	 */
	public ConfigCenterInterface getInfrastructureConfigCenter(PurePathFileSession session) throws IOException {
		// Same load-once pattern as the application config. A null result throws and is not
		// cached.
		synchronized (infrastructureConfigCenterLock) {
			assert (session != null);
			if (infrastructureConfigCenter != null) {
				return infrastructureConfigCenter;
			}
			SessionFileReader reader = null;
			try {
				reader = session.createSessionFileReader(SessionReadingStats.nonAnalyzerReadingsStats());
				infrastructureConfigCenter = reader.loadInfrastructureConfig();
				if (infrastructureConfigCenter == null) {
					throw new IOException("infrastructure information is not available");
				}
				return infrastructureConfigCenter;
			} finally {
				if (reader != null) {
					reader.close();
				}
			}
		}
	}

	/**
	 * Retrieves the {@link AvailabilityCenterInterface} of this {@link PurePathFileSession}
	 * 
	 * @return the reference availability center
	 * @throws IOException
	 */
	public AvailabilityCenterInterface getAvailabilityCenter(PurePathFileSession session) throws IOException {
		synchronized (availabilityCenterLock) {
			assert (session != null);
			if (availabilityCenter != null) {
				return availabilityCenter;
			}
			SessionFileReader reader = null;
			try {
				reader = session.createSessionFileReader(SessionReadingStats.nonAnalyzerReadingsStats());
				// A null result is stored as null, so the next call opens a new reader and tries
				// again.
				availabilityCenter = reader.loadAvailabilityCenter();
				return availabilityCenter;
			} finally {
				if (reader != null) {
					reader.close();
				}
			}
		}
	}

	/**
	 * Retrieves the {@link StatusCenterInterface} of this {@link PurePathFileSession}
	 * 
	 * @return the reference status center
	 * @throws IOException
	 */
	public StatusCenterInterface getStatusCenter(PurePathFileSession session) throws IOException {
		synchronized (statusCenterLock) {
			assert (session != null);
			if (statusCenter != null) {
				return statusCenter;
			}
			SessionFileReader reader = null;
			try {
				reader = session.createSessionFileReader(SessionReadingStats.nonAnalyzerReadingsStats());
				// A null result is stored as null, so the next call opens a new reader and tries
				// again.
				statusCenter = reader.loadStatusCenter();
				return statusCenter;
			} finally {
				if (reader != null) {
					reader.close();
				}
			}
		}
	}

	/**
	 * Retrieves the {@link RealtimeAnalysisMappingCenterInterface} of this {@link PurePathFileSession}
	 */
	public RealtimeAnalysisMappingCenterInterface getRealtimeAnalysisMappingCenter(PurePathFileSession session) throws IOException {
		synchronized (realtimeAnalysisMappingCenterLock) {
			assert (session != null);
			// Reuses the mapping center only while the soft reference still holds it.
			RealtimeAnalysisMappingCenterInterface cached = realtimeAnalysisMappingCenter != null ? realtimeAnalysisMappingCenter.get() : null;
			if (cached != null) {
				return cached;
			}
			SessionFileReader reader = null;
			try {
				reader = session.createSessionFileReader(SessionReadingStats.nonAnalyzerReadingsStats());
				return loadRealtimeAnalysisMappingCenter(reader);
			} finally {
				if (reader != null) {
					reader.close();
				}
			}
		}
	}

	/**
	 * this method does not check, whether a valid FileReader to this session is provided
	 * @param reader a FileReader for this session
	 * @return the mapping center
	 * @throws IOException if an I/O error occurs
	 */
	private RealtimeAnalysisMappingCenterInterface loadRealtimeAnalysisMappingCenter(SessionFileReader reader) throws IOException {
		// Uses the caller's reader and never closes it. A null load is still wrapped, so get()
		// returns null and the next call loads again.
		assert (reader != null);
		RealtimeAnalysisMappingCenterInterface cached = realtimeAnalysisMappingCenter != null ? realtimeAnalysisMappingCenter.get() : null;
		if (cached != null) {
			return cached;
		}
		RealtimeAnalysisMappingCenterInterface ramci = reader.loadRealtimeAnalysisMappingCenter();
		realtimeAnalysisMappingCenter = new SoftReference<RealtimeAnalysisMappingCenterInterface>(ramci);
		return ramci;
	}

	// availableMeasures

	/**
	 * Retrieves the {@link List} of {@link UniqueMeasureIdentifierInterface}s stored in this {@link PurePathFileSession}
	 * 
	 * This method keeps the {@link PurePathSession} open while executed
	 * @return a {@link List} of {@link UniqueMeasureIdentifierInterface}s
	 * @throws IOException
	 */
	public List<UniqueMeasureIdentifierInterface> getAvailableMeasures(PurePathFileSession session) throws IOException {
		synchronized (availableMeasuresLock) {
			assert (session != null);
			if (availableMeasures != null) {
				return availableMeasures;
			}
			SessionFileReader reader = null;
			try {
				reader = session.createSessionFileReader(SessionReadingStats.nonAnalyzerReadingsStats());
				return getAvailableMeasures(reader);
			} finally {
				if (reader != null) {
					reader.close();
				}
			}
		}
	}

	/**
	 * The caller owns the reader and closes it. A null result leaves the cache empty, so the next
	 * call reads again.
	 */
	public List<UniqueMeasureIdentifierInterface> getAvailableMeasures(SessionFileReader reader) {
		synchronized (availableMeasuresLock) {
			assert (reader != null);
			if (availableMeasures != null) {
				return availableMeasures;
			}
			availableMeasures = reader.readAvailableMeasures();
			return availableMeasures;
		}
	}

	/**
	 * Has to be called if a new {@link MeasureReferenceInterface} was emitted to the {@link PurePathSession}
	 * @param mri the new {@link MeasureReferenceInterface}
	 */
	public void newMeasureEmitted(MeasureReferenceInterface<?> mri) {
		// The emitted measure is not merged; the whole list is dropped and read again from the
		// session on the next request.
		synchronized (availableMeasuresLock) {
			availableMeasures = null;
		}
		// Notification happens after releasing availableMeasuresLock. It is non-forced, so it is
		// throttled by the interval.
		notifyInvalidateListener(false);
	}

	// methodApiMaps

	/**
	 * Retrieves the {@link Map} of {@link MethodApiMap}s assigned to this {@link PurePathFileSession}
	 * @param reader the {@link SessionFileReader} of this {@link PurePathFileSession}
	 * @return a {@link Map} of {@link MethodApiMap}s objects keyed to the session context
	 * @throws IOException if an I/O error occurs during reading the method map
	 */
	public Map<Integer,MethodApiMap> getMethodApiMaps(SessionFileReader reader) throws IOException {
		// Returns the cached map itself. This class only ever replaces the field with null and
		// never changes the map's contents.
		synchronized (methodApiMapsLock) {
			assert (reader != null);
			if (methodApiMaps != null) {
				return methodApiMaps;
			}
			methodApiMaps = reader.resolveAllMethodApiMaps();
			return methodApiMaps;
		}
	}

	public Collection<MethodApiMap> getMethodApiMaps(PurePathFileSession session) throws IOException {
		synchronized (methodApiMapsLock) {
			assert (session != null);
			if (methodApiMaps != null) {
				// A view of the cached map's values, not a copy.
				return methodApiMaps.values();
			}
			SessionFileReader reader = null;
			try {
				reader = session.createSessionFileReader(SessionReadingStats.nonAnalyzerReadingsStats());
				return getMethodApiMaps(reader).values();
			} finally {
				if (reader != null) {
					reader.close();
				}
			}
		}
	}

	/**
	 * Has to be called if a new {@link MethodApiMapEntry} was emitted to the {@link PurePathSession}
	 */
	public void newMethodApiMapEntryEmitted(MethodApiMapEntry entry) {
		// The entry is not merged; the whole map is dropped and resolved again on the next read.
		synchronized (methodApiMapsLock) {
			methodApiMaps = null;
		}
		notifyInvalidateListener(false);
	}

	/**
	 * Has to be called if new {@link MethodApiMapEntry}s were emitted to the {@link PurePathSession}
	 */
	public void methodApiMapEntriesEmitted(Collection<MethodApiMapEntry> entries) {
		// The entries are not merged; the whole map is dropped and resolved again on the next
		// read.
		synchronized (methodApiMapsLock) {
			methodApiMaps = null;
		}
		notifyInvalidateListener(false);
	}

	/**
	 * Has to be called if new {@link MethodApiMap}s were added to the {@link PurePathSession}
	 */
	public void methodApiMapsEmitted(Collection<MethodApiMap> maps) {
		// The maps are not merged; the whole map is dropped and resolved again on the next read.
		synchronized (methodApiMapsLock) {
			methodApiMaps = null;
		}
		notifyInvalidateListener(false);
	}

	// sensors

	public List<Sensor> getSensors(PurePathFileSession session) {
		synchronized (sensorsLock) {
			assert (session != null);
			// Read from the session directory on first use. invalidate() never clears this cache.
			// A null result is read again on the next call.
			if (this.sensors == null) {
				this.sensors = InstrumentationGlobalRulesetStorage.readStoredSensors(session.getSessionMetaData().getDirectory());
			}
			return sensors;
		}
	}

	// apiCollection

	/**
	 * Retrieves the API collection stored in a {@link PurePathFileSession}
	 * 
	 * @param session the PurePathFileSession for which the API collection should be read
	 * @return a {@link Collection} of API names
	 * @throws IOException if the file is not available or is not readable
	 */
	public Collection<String> getApiCollection(PurePathFileSession session) throws IOException {
		synchronized (apiCollectionLock) {
			assert (session != null);
			if (apiCollection != null) {
				return apiCollection;
			}
			SessionFileReader reader = null;
			try {
				reader = session.createSessionFileReader(SessionReadingStats.nonAnalyzerReadingsStats());
				// A null result stays uncached, so the next call reads again.
				apiCollection = reader.loadApiCollection();
				return apiCollection;
			} finally {
				if (reader != null) {
					reader.close();
				}
			}
		}
	}

	/**
	 * Has to be called if a new {@link CollectableAPIStrings} was emitted to the {@link PurePathSession}
	 */
	public void apiStringMapChanged() {
		synchronized (apiCollectionLock) {
			apiCollection = null;
		}
		notifyInvalidateListener(false);
	}

	private void clearApplicationConfig() {
		synchronized (applicationConfigLock) {
			applicationConfig = null;
		}
		notifyInvalidateListener(false);
	}

	/**
	 * Clears all cached data
	 */
	public synchronized void invalidate() {
		// Recording the time first suppresses the four non-forced notifications from the clear
		// calls below when the interval is positive. The listener is then told exactly once, by
		// the forced call at the end.
		lastInvalidateTime = System.currentTimeMillis();
		apiStringMapChanged();
		// The argument is ignored by these methods; passing null only triggers the clearing.
		newMethodApiMapEntryEmitted(null);
		newMeasureEmitted(null);
		clearApplicationConfig();
		notifyInvalidateListener(true);
	}

	/**
	 * Forced calls always notify. Others notify only once the interval has passed since the last
	 * notification. For example, with interval 60000 and the last notification at 1000, calls
	 * before 61000 are dropped, and one at 61000 fires and moves the mark to 61000. invalidate()
	 * already holds this monitor; it is reentrant.
	 */
	private synchronized void notifyInvalidateListener(boolean forced) {
		if (invalidateListener == null) {
			return;
		}
		final long now = System.currentTimeMillis();
		if (forced || lastInvalidateTime + invalidateIntervalProperty.getValue() <= now) {
			invalidateListener.invalidateSimpleDataCache(sessionReference);
			lastInvalidateTime = now;
		}
	}
}
