/*
 * Counts requests per system profile and application, and during a warm-up phase records how often
 * each tag combination occurs per transaction in currentSplits. For slash-separated transactions
 * it instead records how often each value occurs at each path position. Warm-up ends when both the
 * request count and the elapsed time pass their limits. snapshotTransactions then copies the
 * frequent entries into snapSplits, choosing them by transaction mode (topx, freq or
 * slashseparated). After that, process leaves values found in the snapshot unchanged and replaces
 * the others with MORE. incReq must register a counter before process does more than abbreviate.
 * The counters are guarded by a read/write lock and the split maps by monitor; the remaining
 * methods reset, sync, rename, delete or persist this state.
 */
package com.dynatrace.diagnostics.core.realtime;

import com.dynatrace.diagnostics.sdk.logging.DebugLogger;
import com.dynatrace.diagnostics.server.shared.ApplicationConfig;
import com.dynatrace.diagnostics.server.shared.TransactionConfigContainer;
import com.dynatrace.diagnostics.server.shared.TransactionConfigReference;
import com.dynatrace.diagnostics.types.purepath.TransactionConfigInterface;
import com.dynatrace.diagnostics.types.purepath.TransactionConfigInterface.Mode;
import com.dynatrace.diagnostics.util.collections.New;
import com.dynatrace.diagnostics.util.modern.Cache;
import com.dynatrace.diagnostics.util.modern.CopyOnWriteMap;
import com.dynatrace.diagnostics.util.modern.MiniMap;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.logging.Logger;

import static java.util.logging.Level.INFO;

import javax.annotation.Nullable;

import org.apache.commons.lang3.ArrayUtils;

public final class TransactionSplitter {
	
	/**
	 * The same property enables debugLogger and, read once at class load into debugEnabled, all
	 * logger.info tracing in this class.
	 */
	private static final String DEBUG_PROPERTY = "com.dynatrace.diagnostics.realtime.transaction.debug";

	private static final Logger logger = Logger.getLogger(TransactionSplitter.class.getName());
	private static final DebugLogger debugLogger = DebugLogger.useLoggerOfThisClass()
			.logIfAnyDebugFlagIsActive(DEBUG_PROPERTY);

	/**
	 * Resolved inside the directory that writeSnap and readSnap receive, so one snapshot file
	 * exists per directory.
	 */
	private static final String SNAP_FILE_NAME = "transactionsplitter.snap.json";
	/**
	 * Upper size argument for both the per-transaction counter maps and the per-position part maps
	 * created with Cache.newLeastRecentlyUsedCache.
	 */
	private static final int LRU_CACHE_SIZE = 512;
	
	/**
	 * Both limits must be passed before an application counts as warmed up; the time is given in
	 * seconds, so the default 60 becomes 60000 ms.
	 */
	public static final int DEFAULT_WARMUP_NO_REQUESTS = Integer.getInteger("com.dynatrace.diagnostics.realtime.transaction.nrWarmupRequests", 500);
	public static final long DEFAULT_WARMUP_TIME_MS = TimeUnit.SECONDS.toMillis(Long.getLong("com.dynatrace.diagnostics.realtime.transaction.warmupTimeSecs", 60));
	/**
	 * These two read the same system properties as the two constants above; only the fallbacks
	 * (350 requests, 45 seconds) differ.
	 */
	public static final int DEFAULT_DEMO_WARMUP_NO_REQUESTS = Integer.getInteger("com.dynatrace.diagnostics.realtime.transaction.nrWarmupRequests", 350);
	public static final long DEFAULT_DEMO_WARMUP_TIME_MS = TimeUnit.SECONDS.toMillis(Long.getLong("com.dynatrace.diagnostics.realtime.transaction.warmupTimeSecs", 45));

	/**
	 * Placeholder written over values that are abbreviated, masked or not kept in the snapshot.
	 */
	public static final String MORE = "<...>";
	public static final String[] MORE_SPLITTING = new String[] { MORE };
	/**
	 * Evaluated once at class load, so changing the property later does not switch tracing on or
	 * off.
	 */
	private static final boolean debugEnabled = Boolean.parseBoolean(System.getProperty(DEBUG_PROPERTY, "false") );   

	/**
	 * Snapshot state for transaction splitting
	 */
	public enum State {
		/**
		 * System is still warming up. Finding out which requests splittings will be applied.
		 */
		warmup,

		/**
		 * No object found with current values, the first value was abbreviated.
		 */
		adapted,

		/**
		 * System is warmed up and object found. Use returned value for new display name.
		 */
		ok,
		
		/**
		 * System is warmed up and found best match for slash-separated paths.
		 */
		sepadapted
	};

	// ReentrantReadWriteLock is used to make ensure that threads get no out of date request counters.
	private final ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
	// This holds requests counters - matched by system-profile and application id
	private final Map<String, Map<String, RequestCounter>> requestCounts = new HashMap<String, Map<String,RequestCounter>>(8);

	/**
	 * Warm-up data: system id, then application id, then transaction key, then a map holding each
	 * counter as both key and value, so an equal new request finds the stored counter. Created
	 * lazily under monitor and set to null by clear.
	 */
	private Map<String, Map<String, Map<TransactionKey, Map<TagsCounter, TagsCounter>>>> currentSplits;
	/**
	 * Same shape as currentSplits, but holding only the entries kept by snapshotTransactions or
	 * loaded by readSnap; process reads it after warm-up to decide which values survive.
	 */
	private CopyOnWriteMap<String, Map<String, Map<TransactionKey, Map<TagsCounter, TagsCounter>>>> snapSplits;
	/**
	 * Guards creation and mutation of currentSplits and snapSplits in process, the snapshot,
	 * reset, rename and delete paths.
	 */
	private final Object monitor = new Object(); 

	/**
	 * Request limit used by isWarmedUp; incReq also stops counting one request past it.
	 */
	private final int warmupRequests;
	private final long warmupTimeMs;

	public TransactionSplitter() {
		this(DEFAULT_WARMUP_NO_REQUESTS, DEFAULT_WARMUP_TIME_MS);
	}

	public TransactionSplitter(int warmupRequests, long warmupTimeMs) {
		this.warmupRequests = warmupRequests;
		this.warmupTimeMs = warmupTimeMs;
	}

	/**
	 * Decides how the display value of one request is treated. Unregistered or still warming-up
	 * applications get their first String value replaced by MORE and return adapted. Once warmed
	 * up, non-slash transactions return ok when their tag combination is in the snapshot and
	 * adapted otherwise. Slash-separated ones return sepadapted after masking unknown path parts.
	 * metaData and parameters are modified in place, and result[0] receives the rebuilt path.
	 */
	public State process(String systemId, String applicationId, TransactionConfigReference transactionConfig, Map<String, Object> metaData, String[] parameters, String[] result) {
		// Null until incReq has been called for this pair, or after a reset stored null for the
		// application.
		RequestCounter requestCounter = findRequestCounter(systemId, applicationId);
		if (requestCounter == null) {
			// no request counter registered for this application
			abbreviateFirstValue(metaData);
			if (debugEnabled) {
				logger.info("abort: no req");
			}
			return State.adapted;
		}
		
		// Keys compare by keyId only, so a key built from changed settings still finds the entries
		// stored under the old settings.
		final TransactionKey key = new TransactionKey(transactionConfig);
		// A slashseparated mode with null or empty parameters falls back to counting whole tag
		// combinations like the other modes.
		final boolean slashSeperatedTransaction =
				key.getMode() == Mode.slashseparated &&
				parameters != null && parameters.length > 0;
		TagsCounter currentRequest = null;
		// A SeparatedCounter has empty tags, so every one with the same application is equal; each
		// application therefore keeps a single path counter per transaction.
		if (slashSeperatedTransaction) {
			currentRequest = new SeparatedCounter(applicationId);
		} else {
			currentRequest = new TagsCounter(metaData, applicationId, 0l);
		}

		if (debugEnabled) {
			logger.info("*** system id: " + systemId + " applicationId: " + applicationId + " transaction: " + key + " count:" + requestCounter.count);
		}

		// Breaking out of this labeled block skips the warm-up return and the snapshot step and
		// goes straight to the snapshot lookup below.
		warmUp:
		{
			if ( !isWarmedUp(requestCounter) ) {
				synchronized (monitor) {
					if ( currentSplits == null ) {
						currentSplits = new HashMap<String, Map<String,Map<TransactionKey,Map<TagsCounter,TagsCounter>>>>(16);
					}
					Map<String, Map<TransactionKey, Map<TagsCounter, TagsCounter>>> systemProfiles = currentSplits.get(systemId);
					if (systemProfiles == null) {
						systemProfiles = new HashMap<String, Map<TransactionKey, Map<TagsCounter, TagsCounter>>>(16);
						currentSplits.put(systemId, systemProfiles);
					}
					Map<TransactionKey, Map<TagsCounter, TagsCounter>> applicationTransactions = systemProfiles.get(applicationId);
					if (applicationTransactions == null) {
						applicationTransactions = new HashMap<TransactionKey, Map<TagsCounter, TagsCounter>>(1);
						systemProfiles.put(applicationId, applicationTransactions);
					}
					// Lookup and insertion rely on TransactionKey equality; the put is repeated
					// even for an existing map, which just replaces it with itself.
					Map<TagsCounter, TagsCounter> existing = applicationTransactions.get(key);
					if (existing == null) {
						existing = Cache.newLeastRecentlyUsedCache(16, LRU_CACHE_SIZE);
					}
					applicationTransactions.put(key, existing);
					// Found by tags and application only; the count plays no part, so the stored
					// counter is the one incremented.
					TagsCounter counter = existing.get(currentRequest);
					if ( counter != null ) {
						if (slashSeperatedTransaction) {
							((SeparatedCounter) counter).recordParts(parameters);
						} else {
							counter.increment();
						}
					} else {
						existing.put(currentRequest, currentRequest);
						if (slashSeperatedTransaction) {
							((SeparatedCounter) currentRequest).recordParts(parameters);
						} else {
							currentRequest.increment();
						}
					}

					// When a snapshot already exists for this key, for example one loaded by
					// readSnap or made when an earlier key warmed up, the request is still counted
					// but judged against the snapshot.
					if (isSnapped(systemId, applicationId, key)) {
						break warmUp;
					}
					
					if (debugEnabled) {
						logger.info("warm up not finished for " + systemId + " / " + applicationId + " : # req: " + requestCounter.count + "; ms: "+(System.currentTimeMillis() - requestCounter.startTimeMs));
					}

					if (debugEnabled) {
						logger.info("warmup: " + key +  ": " + metaData);
					}
					// still warm up, nothing to do other than to remove first entry.
					abbreviateFirstValue(metaData);

					return State.adapted;
				}
			}
			// The first warmed-up request whose key is not yet snapped rebuilds the snapshot for
			// the whole application, not just this key.
			if (! isSnapped(systemId, applicationId, key)) {
				synchronized (monitor) {
					if (debugEnabled) {
						logger.info("*** SNAPPING ***");
					}

					snapshotTransactions(systemId, applicationId);
				}
			}
		}

		// we are warmed up ...
		if (snapSplits == null) {
			// should never be null here ...
			abbreviateFirstValue(metaData);
			if (debugEnabled) {
				logger.info("abort: snap == null");
			}
			return State.adapted;
		}
		Map<String, Map<TransactionKey, Map<TagsCounter, TagsCounter>>> systemProfiles = snapSplits.get(systemId);
		if (systemProfiles == null) {
			// should never be null here ...
			abbreviateFirstValue(metaData);
			if (debugEnabled) {
				logger.info("abort: applications == null");
			}
			return State.adapted;
		}
		Map<TransactionKey, Map<TagsCounter, TagsCounter>> applicationTransactions = systemProfiles.get(applicationId);
		if (applicationTransactions == null) {
			// should never be null here ...
			abbreviateFirstValue(metaData);
			if (debugEnabled) {
				logger.info("abort: transactions == null");
			}
			return State.adapted;
		}
		if (!slashSeperatedTransaction) {
			// Either the transaction got no snapshot entry (mode all, limit below one, zero
			// percentage) or this tag combination was not among the kept ones; both cases mask the
			// value.
			boolean exhausted = applicationTransactions.get(key) == null || applicationTransactions.get(key).get(currentRequest) == null;
			if ( exhausted ) {
				if (debugEnabled) {
					logger.info("exhausted: " + key +  ": " + metaData);
				}
				abbreviateFirstValue(metaData);
				return State.adapted;
			}
		} else {
			if (parameters != null) {
				// adaptForBestMatch overwrites unknown entries of parameters with MORE; only a
				// true result changes metaData and result.
				if (adaptForBestMatch(parameters,
						applicationTransactions.get(key), applicationId)) {
					// Only the first entry whose value is a String is rewritten; the loop breaks
					// after it.
					for (Entry<String, Object> entry : metaData.entrySet()) {
						if (entry != null && entry.getValue() != null
								&& entry.getValue() instanceof String) {
							// Trailing MORE entries are trimmed but one is kept: for ["a", MORE,
							// MORE], i goes from 3 down to 1 and is raised to 2, giving "a/<...>";
							// an all-MORE array gives just "<...>".
							int i = parameters.length;
							while (i > 0) {
								if (MORE.equals(parameters[i-1])) {
									i--;
								} else {
									break;
								}
							}
							if (i < parameters.length) {
								i++;
							}

							StringBuilder sb = new StringBuilder(128);

							for (int k = 0; k < i; k++) {
								sb.append(parameters[k]);
								if (k < i - 1) {
									sb.append("/");
								}
							}
							String param = sb.toString();
							entry.setValue(param);
							// The caller must pass a result array of length at least one; it is
							// written only when metaData holds a String value.
							result[0] = param;
							if (debugEnabled) {
								logger.info("exhausted: " + key +  ": " + entry.getValue());
							}
							break;
						}
					}
					return State.sepadapted;
				}
			}

		}

		// ok means the display value is left unchanged; a slash path whose parts are all known
		// also ends here.
		return State.ok;
	}

	/**
	 * Synchronizes {@link #snapSplits} with System Profile configuration: resets splittings of new or changed transactions.
	 * @param profileConfig System Profile's Configuration
	 */
	public void syncSystemProfile(ApplicationConfig profileConfig) {
		// Without a snapshot there is nothing to compare against, so the configuration is ignored.
		if (this.snapSplits == null) { return; }
		if (profileConfig == null || profileConfig.getName() == null) { return; }

		debugLogger.debugLogFormat(INFO, "syncing system profile '%s'.", profileConfig.getName());
		syncSystemProfileTransactions(profileConfig);
	}

	/**
	 * Compares the snapped transactions of one profile with its configuration. A configured
	 * transaction that was never snapped restarts warm-up for all applications. One whose mode,
	 * limit or percentage changed is reset and rebuilt. Snapped transactions no longer configured
	 * with intelligent splitting are dropped from the snapshot.
	 */
	private void syncSystemProfileTransactions(ApplicationConfig profileConfig) {
		final TransactionConfigContainer profileTransactions = profileConfig.getTransactionConfigs();

		if (profileTransactions == null || profileTransactions.isEmpty()) { return; }

		final String profileName = profileConfig.getName();

		final Map<String, Map<TransactionKey, Map<TagsCounter, TagsCounter>>> snapSystemProfileSplits = this.snapSplits.get(profileName);

		if (snapSystemProfileSplits == null || snapSystemProfileSplits.isEmpty()) { return; }

		final Set<Map.Entry<String, Map<TransactionKey, Map<TagsCounter, TagsCounter>>>> snapTransactionSplits = snapSystemProfileSplits.entrySet();

		// Flattens all applications into one map; the same keyId in several applications collapses
		// to one entry, keeping the settings of whichever is put last.
		final Map<TransactionKey, Map<TagsCounter, TagsCounter>> snapSplits = new HashMap<>(16);
		for (final Map.Entry<String, Map<TransactionKey, Map<TagsCounter, TagsCounter>>> entry : snapTransactionSplits) {
			final Map<TransactionKey, Map<TagsCounter, TagsCounter>> splits = entry.getValue();

			if (splits == null || splits.isEmpty()) { continue; }

			snapSplits.putAll(splits);
		}

		if (snapSplits.isEmpty()) { return; }

		// Only transactions using intelligent splitting are candidates for a reset.
		final List<TransactionKey> profileSplits = new ArrayList<>();
		for (final TransactionConfigReference profileTransaction : profileTransactions) {
			if (profileTransaction == null || !profileTransaction.useIntelligentSplitting()) { continue; }
			profileSplits.add(new TransactionKey(profileTransaction));
		}

		boolean needReset = false;
		final Set<TransactionKey> snapKeys = snapSplits.keySet();
		for (final Iterator<TransactionKey> iterator = profileSplits.iterator(); iterator.hasNext();) {
			final TransactionKey profileSplit = iterator.next();

			TransactionKey snapKey = null;
			// Matching uses keyId equality only, so settings must be compared separately below.
			for (final TransactionKey key : snapKeys) {
				if (key == null || !key.equals(profileSplit)) { continue; }
				snapKey = key;
			}

			// A configured transaction with no snapshot entry is removed from the list so reset()
			// skips it; instead it triggers the broader counter reset further down.
			if (snapKey == null) {
				needReset = true;
				iterator.remove();
				continue;
			}

			// Needed because TransactionKey.equals ignores mode, maxSplittings and minPercentage;
			// unchanged keys leave the list.
			boolean equal = snapKey.getMode().equals(profileSplit.getMode());
			equal &= snapKey.getMaxSplittings() == profileSplit.getMaxSplittings();
			equal &= snapKey.getMinPercentage() == profileSplit.getMinPercentage();

			if (equal) { iterator.remove(); }
		}

		// What remains are transactions whose splitting settings changed since they were snapped.
		if (!profileSplits.isEmpty()) {
			final List<String> transactionNames = new ArrayList<>(profileSplits.size());
			for (final TransactionKey split : profileSplits) { transactionNames.add(split.getKeyId()); }
			debugLogger.debugLogFormat(INFO, "syncing %s transaction configurations for '%s'", transactionNames.size(), profileName);
			// With null applications, reset nulls every request counter of the profile and removes
			// these transactions from both split caches, so they warm up again.
			reset(profileName, transactionNames, null, true);
		}

		if (needReset) {
			debugLogger.debugLogFormat(INFO, "resetting reqs for system profile '%s'.", profileName);
			// Stores null for every application counter of the profile; the next incReq creates a
			// fresh counter with a new start time, restarting warm-up.
			resetReqs(profileName, null);
		}

		// Second pass over the same snapshot maps: any transaction whose keyId matches no
		// intelligent-splitting configuration is removed through its iterator.
		synchronized (monitor) {
			for (final Map.Entry<String, Map<TransactionKey, Map<TagsCounter, TagsCounter>>> entry : snapTransactionSplits) {
				final Map<TransactionKey, Map<TagsCounter, TagsCounter>> splits = entry.getValue();
				if (splits == null || splits.isEmpty()) { continue; }
				final Iterator<Entry<TransactionKey, Map<TagsCounter, TagsCounter>>> iterator = splits.entrySet().iterator();
				if (iterator == null) { continue; }
				while (iterator.hasNext()) {
					final Entry<TransactionKey, Map<TagsCounter, TagsCounter>> system = iterator.next();
					if (system == null || system.getKey() == null) { continue; }

					final String keyId = system.getKey().getKeyId();
					if (keyId == null) { continue; }

					boolean isUsed = false;
					for (final TransactionConfigReference profileTransaction : profileTransactions) {
						if (profileTransaction == null || !profileTransaction.useIntelligentSplitting()) { continue; }

						if (!profileTransaction.getKeyId().equals(keyId)) { continue; }
						isUsed = true;
						break;
					}

					if (isUsed) { continue; }

					debugLogger.debugLogFormat(INFO, "removing transaction '%s'.", keyId);
					iterator.remove();
				}
			}
		}
	}

	/**
	 * Only values whose class is exactly String are replaced, and only the first one found; an
	 * empty map or one without String values stays unchanged. The map must support Entry.setValue.
	 */
	private void abbreviateFirstValue(Map<String, Object> metaData) {
		// find first entry with a value and set shortcut as value.
		Set<Entry<String,Object>> entries = metaData.entrySet();
		for (Entry<String, Object> entry : entries) {
			if ( entry != null && entry.getValue() != null && entry.getValue().getClass() == String.class ) {
				entry.setValue(MORE);
				break;
			}
		}
	}

	/**
	 * Example with the defaults: 500 counted requests alone are not enough; the counter's start
	 * time must also lie more than 60000 ms in the past.
	 */
	private boolean isWarmedUp(RequestCounter requestCounter) {
		boolean ret = requestCounter.count >= warmupRequests;

		// A zero or negative time limit disables the time condition, leaving only the request
		// count.
		if (ret && warmupTimeMs > 0) {
			ret = (System.currentTimeMillis() - requestCounter.startTimeMs) > warmupTimeMs;
		}

		return ret;
	}

	/**
	 * @return whether or not any parts of the original request were masked out
	 */
	@SuppressWarnings("unchecked")
	public boolean adaptForBestMatch(String[] parameters,
			Map<TagsCounter, TagsCounter> applicationTransactions,
			String applicationName) {
		// With no snapshot map for the transaction, parameters are left untouched and process
		// returns ok.
		if (applicationTransactions == null) {
			return false;
		}
		Set<TagsCounter> counters = applicationTransactions.keySet();
		if (counters == null || counters.isEmpty()) {
			return false;
		}
		// Fallback with no recorded parts: if no matching counter is found, every part is unknown,
		// so ["a","b"] becomes [MORE, MORE] and true is returned.
		SeparatedCounter result = new SeparatedCounter("");
		for (TagsCounter tagsCounter : counters) {
			if (tagsCounter == null) {
				continue;
			}
			// Only exact SeparatedCounter instances of the same application count; plain
			// TagsCounter entries are skipped.
			if (tagsCounter.getClass() == SeparatedCounter.class) {
				SeparatedCounter sc = (SeparatedCounter) tagsCounter;
				if (sc.getApplication() == null
						|| applicationName == null
						|| !sc.getApplication().equals(applicationName)) {
					continue;
				}
				result = sc;
				break;
			}
		}

		return result.maskUnknownParts(parameters);
	}


	/**
	 * Builds the snapshot entries for one application from its warm-up data in currentSplits and
	 * merges them into snapSplits. Each transaction is filtered by its mode. It is called under
	 * monitor from process and removeWarmedupApplications.
	 */
	@SuppressWarnings("unchecked")
	private void snapshotTransactions(String systemId, String applicationId) {
		// With no warm-up data for the application, it returns before snapSplits is even created.
		if ( currentSplits == null || currentSplits.isEmpty() ) {
			return;
		}
		Map<String, Map<TransactionKey, Map<TagsCounter, TagsCounter>>> systemProfiles = currentSplits.get(systemId);
		if ( systemProfiles == null || systemProfiles.isEmpty() ) {
			return;
		}
		Map<TransactionKey,Map<TagsCounter,TagsCounter>> transactions = systemProfiles.get(applicationId);
		if ( transactions == null || transactions.isEmpty() ) {
			return;
		}

		if ( snapSplits == null ) {
			snapSplits = new CopyOnWriteMap<String, Map<String,Map<TransactionKey,Map<TagsCounter,TagsCounter>>>>(16);
		}

		Map<TransactionKey, Map<TagsCounter, TagsCounter>> applicationSplits = new HashMap<TransactionKey, Map<TagsCounter,TagsCounter>>(16);
		Set<Entry<TransactionKey, Map<TagsCounter, TagsCounter>>> tsEntrySet = transactions.entrySet();
		for (Iterator<Entry<TransactionKey, Map<TagsCounter, TagsCounter>>> transactionsIterator = tsEntrySet.iterator(); transactionsIterator.hasNext();) {
			Entry<TransactionKey, Map<TagsCounter, TagsCounter>> transactionEntry = transactionsIterator.next();
			TransactionKey ts = transactionEntry.getKey();
			Mode mode = ts.getMode();

			// Transactions in mode all get no snapshot entry, so isSnapped stays false for them.
			if (mode == TransactionConfigInterface.Mode.all) {
				//there is nothing to snapshot
				continue;
			}

            // Copied into a list so the counters can be sorted without reordering the cache map.
            List <TagsCounter> mdList = new ArrayList<TagsCounter>(transactionEntry.getValue().values());

			// for freqent and topx order list of splittings descending by number of counts and only keep top splittings.
			Map<TagsCounter,TagsCounter> currentSnap = null;

			if (mode == TransactionConfigInterface.Mode.topx) {
				int maxSplittings = ts.getMaxSplittings();
				// A limit below one means no splitting; the transaction gets no snapshot entry.
				if (maxSplittings < 1) {
					//do not split at all
					continue;
				}

				// compareTo orders by count descending, so the most frequent combinations come
				// first.
				Collections.sort(mdList);

				currentSnap = new HashMap<TagsCounter, TagsCounter>(Math.min(maxSplittings, mdList.size()));

				int i;
				for (i = 0; i < mdList.size(); i++) {
					TagsCounter mc = mdList.get(i);
					if (mc == null) {
						continue;
					}
					currentSnap.put(mc,mc);
					// Stops once the first maxSplittings positions are processed: with
					// maxSplittings 3 and counts 10, 7, 5, 2, the snapshot keeps 10, 7 and 5.
					if (i == maxSplittings-1) {
						break;
					}
				}
				if (debugEnabled) {
					logger.info("topx snapshot: " + systemId + " - " + ts.getKeyId() +": " + currentSnap.size());
				}

			} else if (mode == TransactionConfigInterface.Mode.freq || mode == TransactionConfigInterface.Mode.slashseparated) {
				float minPercentage = ts.getMinPercentage();
				// A zero or negative percentage leaves the transaction without a snapshot entry,
				// so its values are always masked.
				if (minPercentage <= 0) {
					// do not split at all if minpercentage is 0.
					continue;
				}

				if (mode == TransactionConfigInterface.Mode.freq) {
					// Initial capacity matches the most entries that can exceed the percentage:
					// 10% gives 11.
					currentSnap = new HashMap<TagsCounter, TagsCounter>((int)(100f / minPercentage) + 1);
					int sum = 0;
					for (TagsCounter mc : mdList) {
						if (mc == null) {
							continue;
						}
						sum += mc.getCount();
					}
					for (TagsCounter mc : mdList) {
						if (mc == null) {
							continue;
						}
						// A strict share comparison: with counts 60, 30 and 10 (sum 100) and 10%,
						// only 60 and 30 are kept because 10% is not above 10.
						if (100.0 / sum * mc.getCount() > minPercentage) {
							currentSnap.put(mc,mc);
						}
					}
					if (debugEnabled) {
						logger.info("freq snapshot: " + systemId + " - " + ts.getKeyId() +": " + currentSnap.size());
					}

				} else {
					currentSnap = new HashMap<TagsCounter, TagsCounter>();
					for (TagsCounter mc : mdList) {
						if (mc == null) {
							continue;
						}
						// Only path counters are kept for slashseparated; plain tag counters in
						// the same map are ignored.
						if (mc.getClass() == SeparatedCounter.class) {
							long totalCount = mc.getCount();
							// Example: 500 recorded paths at 5% give (long)25.0 + 1 = 26, so
							// pruning keeps values seen at least 26 times at a position.
							long threshold = (long)(totalCount / 100.0 * minPercentage) +1;


							// Pruning works on a copy, so the warm-up counters in currentSplits
							// keep all their values; the copy starts at count zero, hence
							// setCount.
							SeparatedCounter sc = ((SeparatedCounter)mc).copy();
							sc.setCount(totalCount);
							sc.pruneCounters(threshold);

							currentSnap.put(sc, sc);
						}
					}
					if (debugEnabled) {
						logger.info("slash separated snapshot: " + systemId + " - " + ts.getKeyId() +": " + currentSnap.size());
					}
				}
			}

			if (currentSnap != null) {
				applicationSplits.put(ts, currentSnap);
			}

		}

		// putAll replaces entries for the transactions just snapped and keeps the others already
		// in the snapshot for this application.
		Map<String, Map<TransactionKey, Map<TagsCounter, TagsCounter>>> systemSplits = snapSplits.get(systemId);
		if ( systemSplits == null ) {
			systemSplits = new HashMap<String, Map<TransactionKey,Map<TagsCounter,TagsCounter>>>(16);
			snapSplits.put(systemId, systemSplits);
		}
		Map<TransactionKey,Map<TagsCounter,TagsCounter>> splits = systemSplits.get(applicationId);
		if ( splits == null ) {
			splits = new HashMap<TransactionKey, Map<TagsCounter, TagsCounter>>(16);
			systemSplits.put(applicationId, splits);
		}
		splits.putAll(applicationSplits);

		// The returned total is ignored here; the call only logs statistics in debug mode.
		countSnapTransactions();
		if (debugEnabled) {
			logger.info("*** CUR ***");
			dump(currentSplits);
			
			logger.info("*** SNAP ***");
			dump(snapSplits);
		}
	}

	/**
	 * @param systemId name of the current system
	 * @param applicationId name of the current application profile
	 * @param key key of the current transaction splitting (Transaction Configuration)
	 * @return true if aggregated transaction splitter (snap) contains values for current vector.
	 */
	private boolean isSnapped(String systemId,
			String applicationId, TransactionKey key) {
		// Returns true when the snapshot has an entry for this system, application and transaction
		// keyId; any null argument gives false.
		if (snapSplits == null || systemId == null || applicationId == null || key == null) {
			return false;
		}
		Map<String, Map<TransactionKey,Map<TagsCounter,TagsCounter>>> systemProfiles = snapSplits.get(systemId);
		if (systemProfiles == null || systemProfiles.isEmpty()) {
			return false;
		}

		Map<TransactionKey, Map<TagsCounter, TagsCounter>> applicationProfiles = systemProfiles.get(applicationId);
		if (applicationProfiles == null || applicationProfiles.isEmpty()) {
			return false;
		}

		return applicationProfiles.containsKey(key);
	}

	/**
	 * Increases request counter for given system- and application profile id's
	 * @param systemProfileId name of the system profile currently working on.
	 * @param applicationProfileId the application profile that triggered this adaption
	 * @return current count of counter
	 */
	public long incReq(String systemProfileId, String applicationProfileId) {
		// Double-checked creation: a read-locked lookup first, then the write lock only when the
		// per-profile map is missing, re-checking inside because another thread may have added it.
		Map<String, RequestCounter> systemProfileCounters;
		lock.readLock().lock();
		try {
			systemProfileCounters = requestCounts.get(systemProfileId);
		} finally {
			lock.readLock().unlock();
		}
		if (systemProfileCounters == null) {
			lock.writeLock().lock();
			try {
				systemProfileCounters = requestCounts.get(systemProfileId);
				if (systemProfileCounters == null) {
					systemProfileCounters = new HashMap<String, RequestCounter>(16);
					requestCounts.put(systemProfileId, systemProfileCounters);
				}
			} finally {
				lock.writeLock().unlock();
			}
		}

		RequestCounter requestCounter;
		lock.readLock().lock();
		try {
			requestCounter = systemProfileCounters.get(applicationProfileId);
		} finally {
			lock.readLock().unlock();
		}
		if (requestCounter == null) {
			lock.writeLock().lock();
			try {
				requestCounter = systemProfileCounters.get(applicationProfileId);
				if (requestCounter == null) {
					// A new counter starts with count 0 and the current time, and is stored only
					// by the increment block below.
					requestCounter = new RequestCounter(0, System.currentTimeMillis());
				}
			} finally {
				lock.writeLock().unlock();
			}
		}

		// if still warming up, increase counter
		if (requestCounter.count <= warmupRequests) {
			lock.writeLock().lock();
			requestCounter.count++;
			try {
				systemProfileCounters.put(applicationProfileId, requestCounter);
			} finally {
				lock.writeLock().unlock();
			}
		}
		// The returned value is the count after this call, or the frozen count once warm-up is
		// reached.
		return requestCounter.count;
	}

	/**
	 * Read-locked lookup; it returns null when incReq never ran for the pair or a reset stored
	 * null for the application.
	 */
	private RequestCounter findRequestCounter(String systemId, String applicationId) {
		lock.readLock().lock();
		try {
			Map<String, RequestCounter> perSystem = requestCounts.get(systemId);
			if (perSystem == null) {
				return null;
			}
			RequestCounter counter = perSystem.get(applicationId);
			if (counter != null) {
				return counter;
			}
			return null;
		} finally {
			lock.readLock().unlock();
		}
	}

	/**
	 * Under the write lock, stores requestCounter (null through resetReqs) for every application
	 * of the system, or only for the listed ones that currently hold a counter.
	 */
	private void resetRequestCounts(String systemId, List<String> applications, RequestCounter requestCounter) {
		lock.writeLock().lock();
		try {
			Map<String, RequestCounter> perSystem = requestCounts.get(systemId);
			if (perSystem == null) {
				return;
			}
			if (applications == null || applications.isEmpty()) {
				for (Iterator<Entry<String, RequestCounter>> itApplications = perSystem.entrySet().iterator(); itApplications.hasNext();) {
					Entry<String, RequestCounter> perApplication = itApplications.next();
					perApplication.setValue(requestCounter);
				}
			} else {
				for (String application : applications) {
					RequestCounter counter = perSystem.get(application);
					// Listed applications without a counter are skipped rather than added.
					if (counter == null) {continue;}
					perSystem.put(application, requestCounter);
				}
			}
		} finally {
			lock.writeLock().unlock();
		}
	}

	/**
	 * If systemId is null, the transaction splitter caches are cleared completely.
	 */
	public void reset(String systemId, List<String> listOfTransactions, List<String> listOfApplications, boolean useCurrentSnapshot) {
		// The flag only changes a debug message; the reset is done the same way either way.
		if (!useCurrentSnapshot && debugEnabled) {
			logger.info("reset: using current snaphsot not supported");
		}

		if (debugEnabled) {
			logger.info("reset: clearing data");
		}

		// Request counters are reset before the split caches, outside monitor and under the
		// counter lock.
		resetReqs(systemId, listOfApplications);

		synchronized (monitor) {
			resetSplitCaches(currentSplits, systemId, listOfTransactions, listOfApplications);
			resetSplitCaches(snapSplits, systemId, listOfTransactions, listOfApplications);
		}
	}

	/**
	 * Passing null as the counter means the next incReq for each affected application starts
	 * warm-up from scratch.
	 */
	protected void resetReqs(String systemId, List<String> listOfApplications) {
		resetRequestCounts(systemId, listOfApplications, null);
	}

	/**
	 * Drops all request counters and both split caches; process then masks every value until
	 * incReq registers applications again.
	 */
	public void clear() {
		lock.writeLock().lock();
		try {
			requestCounts.clear();
		} finally {
			lock.writeLock().unlock();
		}

		synchronized (monitor) {
			if (currentSplits != null) {
				currentSplits.clear();
				currentSplits = null;
			}

			if (snapSplits != null) {
				snapSplits.clear();
				snapSplits = null;
			}
		}
	}

	/**
	 * A null systemId clears the whole map. Otherwise the listed transactions are removed from
	 * every application of that system, then the listed applications are removed entirely. Either
	 * list may be null or empty to skip its step.
	 */
	private void resetSplitCaches(final Map<String, Map<String, Map<TransactionKey, Map<TagsCounter, TagsCounter>>>> splits, final String systemId, final List<String> listOfTransactions, final List<String> listOfApplications) {
		if (splits == null) {
			return;
		}
		if (systemId == null) {
			// completely clear the split caches for reanalysis in next requests
			splits.clear();
		} else {
			if (listOfTransactions != null && !listOfTransactions.isEmpty()) {
				final Map<String, Map<TransactionKey, Map<TagsCounter, TagsCounter>>> applications = splits.get(systemId);
				if (applications == null || applications.isEmpty()) {return;}

				final Collection<Map<TransactionKey, Map<TagsCounter, TagsCounter>>> transactions = applications.values();
				if (transactions == null || transactions.isEmpty()) {return;}

				for (final Map<TransactionKey, Map<TagsCounter, TagsCounter>> systemProfile : transactions) {
					for (int i = 0, size = listOfTransactions.size(); i < size; i++) {
						final String transaction = listOfTransactions.get(i);
						if (transaction == null) { continue; }
						// A key built from the name alone still matches, because TransactionKey
						// equality uses keyId only.
						systemProfile.remove(new TransactionKey(transaction));
					}
				}
			}
			if (listOfApplications != null && !listOfApplications.isEmpty()) {
				// only remove applications
				Map<String, Map<TransactionKey, Map<TagsCounter, TagsCounter>>> applications = splits.get(systemId);
				if ( applications == null || applications.isEmpty() ) {
					return;
				}
				for (int i = 0, size = listOfApplications.size(); i < size; i++) {
					String application = listOfApplications.get(i);
					if ( application == null ) {
						continue;
					}
					applications.remove(application);
				}
			}

		}
	}

	/**
	 * Keeps number of satisfied requests and the warmup start time.
	 */
	private static final class RequestCounter {
		/**
		 * Holds the warm-up request count and the time the counter was created, which isWarmedUp
		 * measures against.
		 */
		public RequestCounter(long count, long startTimeMs) {
			this.count = count;
			this.startTimeMs = startTimeMs;
		}

		long count = 0;
		long startTimeMs = -1;
	}

	/**
	 * Only keyId takes part in equals and hashCode; mode, maxSplittings and minPercentage ride
	 * along for the snapshot logic and for change detection in syncSystemProfileTransactions.
	 */
	static final class TransactionKey {
		private final String keyId;
		private Mode mode;
		private int maxSplittings;
		private float minPercentage;

		TransactionKey(String keyId, Mode mode, int maxSplittings, float minPercentage) {
			this.keyId = keyId;
			this.mode = mode;
			this.maxSplittings = maxSplittings;
			this.minPercentage = minPercentage;
		}
		
		TransactionKey(TransactionConfigReference tcRef) {
			this(tcRef.getKeyId(), tcRef.getMode(), tcRef.getMaxSplittings(), tcRef.getMinPercentage());
		}

		/**
		 * Leaves mode null and the limits zero; used only to look up or remove entries by name.
		 */
		TransactionKey(String keyId) {
			this.keyId = keyId;
		}

		/**
		 * @return the key id
		 */
		String getKeyId() {
			return keyId;
		}

		/**
		 * @return the mode
		 */
		Mode getMode() {
			return mode;
		}

		/**
		 * @return the maxSplittings
		 */
		int getMaxSplittings() {
			return maxSplittings;
		}

		/**
		 * @return the minPercentage
		 */
		float getMinPercentage() {
			return minPercentage;
		}

		@Override
		public String toString() {
			return "Transaction [keyId=" + getKeyId() + ", mode=" + getMode() + ", maxSplittings=" + getMaxSplittings() + ", minPercentage=" + getMinPercentage() + "]";
		}

		@Override
		public int hashCode() {
			return Objects.hashCode(keyId);
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj) { return true; }
			if (obj == null) { return false; }
			if (getClass() != obj.getClass()) { return false; }
			final TransactionKey other = (TransactionKey) obj;
			return Objects.equals(keyId, other.keyId);
		}
	}

	/**
	 * this class is used for keeping tags identification and count for splitting
	 *
	 */
	static class TagsCounter implements Comparable<TagsCounter> {
		private final Map<String,Object> tags;
		private final String application;
		private long count = 0;
		/**
		 * The hash is cached; updateHash computes it once from tags and application.
		 */
		private volatile int hash = 0;
		private volatile boolean dirty = true;

		public TagsCounter(@Nullable Map<String,Object> tags, String application, long count) {
			// The caller's tags are copied, so later changes to the request's metaData do not
			// alter this counter's identity.
			this.tags = new MiniMap<String,Object>();
			if (tags != null) {
				this.tags.putAll(tags);
			}
			this.application = application;
			this.count = count;
			updateHash();
		}

		/**
		 * @return Returns the tags.
		 */
		Map<String, Object> getTags() {
			return tags;
		}

		/**
		 * @return Returns the application.
		 */
		String getApplication() {
			return application;
		}

		/**
		 * @return Returns the count.
		 */
		long getCount() {
			return count;
		}

		/**
		 * Increments counter
		 */
		public void increment() {
			count++;
		}

		@Override
		public int hashCode() {
			updateHash();
			return hash;
		}

		/**
		 * dirty is never set back to true, so changes made to the live tags map returned by
		 * getTags after construction would not be reflected in the hash.
		 */
		private void updateHash() {
			if(!dirty) {
				return;
			}
			hash = Objects.hash(this.tags, this.application);
			dirty = false;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj) { return true; }
			if (obj == null) { return false; }
			if (getClass() != obj.getClass()) { return false; }

			final TagsCounter other = (TagsCounter) obj;
			// Count is deliberately not compared, so a fresh request with the same tags and
			// application finds the stored counter.
			if (!Objects.equals(this.tags, other.tags)) { return false; }
			if (!Objects.equals(this.application, other.application)) { return false; }

			return true;
		}

		/**
		 * @param obj
		 * @return ordering descending by count: negative if this count is bigger, positive if smaller, 0 if equal
		 */
		public int compareCount(TagsCounter obj) {
			// Negates the natural order so sorting puts higher counts first; ordering is by count
			// while equality ignores count.
			return Long.compare(count, obj.count) * -1;
		}

		@Override
		public String toString() {
			return "TagsCounter [tags=" + tags + ", application=" + application + ", count=" + count + "]";
		}

		@Override
		public int compareTo(TagsCounter o) {
			return compareCount(o);
		};
	}

	static final class SeparatedCounter extends TagsCounter {

		/**
		 * One value-count map per path position; position i counts the values seen at index i of
		 * the split path.
		 */
		private final Map<String, Long>[] counters;

		public SeparatedCounter(String application) {
			// Fixed at 16 positions; deeper path parts are never recorded.
			this(null, application, 0, new Map[16]);
		}

		SeparatedCounter(Map<String, Object> tags, String application, long count,
				Map<String, Long>[] counters) {
			super(tags, application, count);
			this.counters = Objects.requireNonNull(counters);
		}

		Map<String, Long>[] getCounters() {
			return counters;
		}


		/**
		 * tests whether or not the parts are known and annotates them accordingly.
		 * @param parts parts planned to be recorded
		 * @return true if one or more parts are unknown to the system
		 */
		public boolean maskUnknownParts(String[] parts) {
			// Overwrites parts in place: with only "api" recorded at position 0, ["api","x"]
			// becomes ["api", MORE] and true is returned.
			boolean foundUnknown = false;
			for (int i = 0, size = parts.length; i < size; i++) {
				// Positions with no map, an empty map, or an index beyond the array are always
				// unknown.
				Map<String, Long> part = i < counters.length ? counters[i] : null;
				if (part == null || part.isEmpty()) {
					foundUnknown = true;
					parts[i] = MORE;
					continue;
				} else {
					if (!part.containsKey(parts[i])) {
						foundUnknown = true;
						parts[i] = MORE;
					}
				}
			}
			return foundUnknown;
		}

		public void recordParts(String[] parts) {
			// Parts beyond the 16 positions are ignored; each recorded position gets its own cache
			// map on first use.
			for (int i = 0, size = Math.min(parts.length, counters.length); i < size; i++) {
				Map<String, Long> part = counters[i];
				if (part == null) {
					part = Cache.newLeastRecentlyUsedCache(64, LRU_CACHE_SIZE);
					counters[i] = part;
				}

				String name = parts[i];
				Long count = part.get(name);
				if (count == null) {
					count = 0l;
				}
				count++;
				part.put(name, count);
			}
			// The overall count rises once per request, not once per part, which the
			// slashseparated threshold is based on.
			increment();
		}

		/**
		 * keeps counter entries if value is equal or above threshold
		 * @param threshold limit of counters
		 */
		public void pruneCounters(long threshold) {
			// Removes values whose count is below the threshold, so a value equal to it is kept;
			// the walk stops at the first position without data.
			for (int i = 0, size = counters.length; i < size; i++) {
				Map<String, Long> map = counters[i];
				if (map != null && !map.isEmpty()) {
					Iterator<java.util.Map.Entry<String, Long>> it = map
							.entrySet().iterator();
					while (it.hasNext()) {
						java.util.Map.Entry<String, Long> entry = it.next();
						Long count = entry.getValue();
						if (count < threshold) {
							it.remove();
						}
					}
				} else {
					// abort if array contains a null or empty map
					break;
				}
			}
		}

		/**
		 * Copies each position's map into a new HashMap, so pruning the copy does not touch the
		 * original; the count is not copied and starts at zero.
		 */
		public SeparatedCounter copy() {
			SeparatedCounter copy = new SeparatedCounter(super.getApplication());

			for (int i = 0, size = counters.length; i < size; i++) {
				Map<String, Long> source = counters[i];
				if (source != null) {
					copy.counters[i] = new HashMap<String,Long>(source);
				}
			}

			return copy;
		}

		/**
		 * Sets count
		 * @param count new count value
		 */
		public void setCount(long count) {
			// Used by snapshotTransactions to carry the original request count over to a copy.
			super.count = count;
		}

		@Override
		public int hashCode() {
			return super.hashCode();
		}

		@Override
		public boolean equals(Object obj) {
			return super.equals(obj);
		}

		@Override
		public String toString() {
			return "SeparatedCounter [counters=" + Arrays.toString(counters) + ", toString()=" + super.toString() + "]";
		}
	}

	/**
	 * Counts system profiles, named applications and transactions in the snapshot for debug
	 * logging; the return value is the transaction count, 0 when there is no snapshot.
	 */
	private int countSnapTransactions() {
		if ( snapSplits == null || snapSplits.isEmpty() )  {
			if (debugEnabled) {
				logger.info("snap: -");
			}
			return 0;
		}
		int total = 0,
				applicationCounter = 0,
				transactionsCounter = 0;

		Set<Entry<String,Map<String,Map<TransactionKey,Map<TagsCounter,TagsCounter>>>>> systemProfiles = snapSplits.entrySet();
		if (systemProfiles != null) {
			for (Entry<String,Map<String,Map<TransactionKey,Map<TagsCounter,TagsCounter>>>> system : systemProfiles) {
				total++;
				if (system.getValue() == null) {continue;}

				Set<Entry<String,Map<TransactionKey,Map<TagsCounter,TagsCounter>>>> applications = system.getValue().entrySet();
				for (Entry<String,Map<TransactionKey,Map<TagsCounter,TagsCounter>>> application : applications) {
					if (application == null || application.getKey() == null) {continue;}
					applicationCounter++;

					if (application.getValue() == null) {continue;}

					transactionsCounter += application.getValue().size();
				}

			}
		}
		if (debugEnabled) {
			logger.info("snap: " + total + " system profile(s), " + applicationCounter + " application(s), " + transactionsCounter + " transaction(s).");
		}
		return transactionsCounter;
	}

	/**
	 * Renders one line per transaction as system.application.keyId followed by its counters,
	 * logging each line when debug is on; a null map gives null.
	 */
	public String dump(Map<String, Map<String, Map<TransactionKey, Map<TagsCounter, TagsCounter>>>> splits) {
		if (splits == null) {
			return null;
		}

		Set<Entry<String,Map<String,Map<TransactionKey,Map<TagsCounter,TagsCounter>>>>> systemProfiles = splits.entrySet();
		if (systemProfiles == null) {
			return null;
		}

		StringBuffer sb = new StringBuffer();

		for (Entry<String,Map<String,Map<TransactionKey,Map<TagsCounter,TagsCounter>>>> system : systemProfiles) {
			String systemKey = system.getKey();

			if (system.getValue() == null) {continue;}

			for (Entry<String,Map<TransactionKey,Map<TagsCounter,TagsCounter>>> application : system.getValue().entrySet()) {
				String applicationKey = application.getKey();

				for (Entry<TransactionKey,Map<TagsCounter,TagsCounter>> t : application.getValue().entrySet()) {
					TransactionKey trans = t.getKey();
					Collection<TagsCounter> mdList = t.getValue().values();

					String line = systemKey + "." + applicationKey + "." + trans.getKeyId() + ": " + mdList + "\n";
					if (debugEnabled) {
						logger.info(line);
					}
					sb.append(line);
				}
			}
		}

		return sb.toString();
	}

	/**
	 * Returns the live snapshot map, not a copy; null before the first snapshot or load, or after
	 * clear.
	 */
	public CopyOnWriteMap<String, Map<String, Map<TransactionKey, Map<TagsCounter, TagsCounter>>>> getSnap() {
		return snapSplits;
	}

	public Map<String, Map<String, Map<TransactionKey, Map<TagsCounter, TagsCounter>>>> getCur() {
		return currentSplits;
	}

	/**
	 * Persists snapSplits as a SnapFile tagged with the current Version; nothing is written
	 * without a snapshot.
	 */
	public void writeSnap(final File directory) {
		if (snapSplits == null) { return; }

		debugLogger.info("persisting transaction splittings ...");

		try {
			final long start = System.currentTimeMillis();

			final Path path = snapPath(directory);
			// The file is created or truncated before the serializer opens it, so old content
			// cannot remain.
			Files.write(path, ArrayUtils.EMPTY_BYTE_ARRAY, StandardOpenOption.TRUNCATE_EXISTING, StandardOpenOption.CREATE);
			final SnapFileSerializer serializer = new SnapFileSerializer(path);

			final SnapFile snap = new SnapFile(Version.current, snapSplits);
			serializer.save(snap);

			debugLogger.debugLogFormat(INFO, "writing transaction splittings took %s ms", System.currentTimeMillis() - start);

			countSnapTransactions();

			// Only runs when assertions are enabled, reloading the file to check it round-trips.
			assert serializer.load().equals(snap) : "Written and read snaps are not equal";
		} catch (final Exception e) {
			// Any failure is logged at INFO and not rethrown.
			logger.log(INFO, "Failed to write snap", e);
		}
	}


	/**
	 * Replaces the in-memory snapshot with the one in the directory's snapshot file.
	 */
	public void readSnap(final File directory) {
		debugLogger.info("reading persisted transaction splittings ...");

		final long start = System.currentTimeMillis();

		try {

			final Path path = snapPath(directory);
			// A missing file leaves the current snapSplits unchanged.
			if (!Files.exists(path)) {
				debugLogger.debugLogFormat(INFO, "The snap file '%s' does not exist", path.toAbsolutePath());
				return;
			}

			final SnapFile snap = new SnapFileSerializer(path).load();

			// The loaded profiles replace the whole snapshot rather than being merged into it.
			this.snapSplits = new CopyOnWriteMap<>();
			this.snapSplits.putAll(snap.getSystemProfiles());

			debugLogger.debugLogFormat(INFO, "reading persisted splittings took %s ms", System.currentTimeMillis() - start);

			countSnapTransactions();

		} catch (final Exception e) {
			logger.log(INFO, "Failed to read transaction splittings from file: " + snapPath(directory).toAbsolutePath(), e);
			// After a failed load there is no snapshot, so warmed-up applications rebuild it from
			// currentSplits on their next request.
			this.snapSplits = null;
		}
	}

	private Path snapPath(File directory) {
		return directory.toPath().resolve(SNAP_FILE_NAME);
	}


	/**
	 * Renames (System Profile named) Transactions. Transaction's settings should not be changed.
	 * @param systemProfileName name of the System Profile which contains this Transaction
	 * @param keyId old Transaction key (technical name)
	 * @param newKeyId new Transaction key
	 */
	public void renameTransaction(final String systemProfileName, final String keyId, final String newKeyId) {
		debugLogger.debugLogFormat(INFO, "renaming transaction '%s' to '%s'.", keyId, newKeyId);
		synchronized (this.monitor) {
			renameTransactionIn(this.snapSplits, systemProfileName, keyId, newKeyId);
			renameTransactionIn(this.currentSplits, systemProfileName, keyId, newKeyId);
		}
	}


	/**
	 * Renames (System Profile named) Transactions. Transaction's settings should not be changed.
	 * @param splits Transactions
	 * @param systemProfileName System Profile's Name
	 * @param keyId  old Transaction key (technical name)
	 * @param newKeyId new Transaction key
	 */
	private void renameTransactionIn(final Map<String, Map<String, Map<TransactionKey, Map<TagsCounter, TagsCounter>>>> splits,
			final String systemProfileName, final String keyId, final String newKeyId) {
		// For each application of the profile, finds the key by keyId, removes it and re-adds its
		// counters under a new key carrying the same settings.
		if (splits == null) { return; }

		final Map<String, Map<TransactionKey, Map<TagsCounter, TagsCounter>>> applications = splits.get(systemProfileName);
		if (applications == null || applications.isEmpty()) { return; }

		final Collection<Map<TransactionKey, Map<TagsCounter, TagsCounter>>> transactions = applications.values();
		if (transactions == null || transactions.isEmpty()) { return; }

		for (final Map<TransactionKey, Map<TagsCounter, TagsCounter>> systemProfileSplits : transactions) {
			if (systemProfileSplits == null) { continue; }
			TransactionKey transactionKey = null;
			for (final TransactionKey k : systemProfileSplits.keySet()) {
				if (k == null || !k.getKeyId().equals(keyId)) { continue; }
				transactionKey = k;
				break;
			}

			if (transactionKey != null) {
				final Map<TagsCounter, TagsCounter> keyValue = systemProfileSplits.remove(transactionKey);
				// A transaction whose counter map is empty is removed and not re-added.
				if (keyValue == null || keyValue.isEmpty()) { continue; }
				final TransactionKey renamedTransactionKey = new TransactionKey(newKeyId, transactionKey.getMode(),
						transactionKey.getMaxSplittings(), transactionKey.getMinPercentage());
				systemProfileSplits.put(renamedTransactionKey, keyValue);
			}
		}
	}

	/**
	 * Moves the profile's entries in both caches under monitor, then its request counters under
	 * the write lock, so warm-up progress carries over to the new name.
	 */
	public void renameSystemProfile(final String oldSystemProfileName, final String newSystemProfileName) {
		debugLogger.debugLogFormat(INFO, "renaming system profile '%s' to '%s'.", oldSystemProfileName, newSystemProfileName);
		synchronized (this.monitor) {
			renameSystemProfileIn(this.snapSplits, oldSystemProfileName, newSystemProfileName);
			renameSystemProfileIn(this.currentSplits, oldSystemProfileName, newSystemProfileName);
		}
		this.lock.writeLock().lock();
		try {
			final Map<String, RequestCounter> requestCount = requestCounts.remove(oldSystemProfileName);
			if (requestCount != null) { requestCounts.put(newSystemProfileName, requestCount); }
		} finally {
			this.lock.writeLock().unlock();
		}
	}

	private void renameSystemProfileIn(final Map<String, Map<String, Map<TransactionKey, Map<TagsCounter, TagsCounter>>>> splits,
			final String oldSystemProfileName, final String newSystemProfileName) {
		if (splits == null) { return; }

		final Map<String, Map<TransactionKey, Map<TagsCounter, TagsCounter>>> systemProfiles = splits.remove(oldSystemProfileName);

		// An empty profile map is removed and not re-added under the new name.
		if (systemProfiles == null || systemProfiles.isEmpty()) { return; }

		splits.put(newSystemProfileName, systemProfiles);
	}

	/**
	 * Removes (System Profile named) Transactions used by this System Profile.
	 * @param systemProfileName System Profile's name
	 */
	public void deleteSystemProfile(final String systemProfileName) {
		debugLogger.debugLogFormat(INFO, "deleting system profile '%s'.", systemProfileName);
		synchronized (this.monitor) {
			removeSystemProfileIn(this.snapSplits, systemProfileName);
			removeSystemProfileIn(this.currentSplits, systemProfileName);
		}

		this.lock.writeLock().lock();
		try { requestCounts.remove(systemProfileName); } finally { this.lock.writeLock().unlock(); }
	}

	private void removeSystemProfileIn(final Map<String, Map<String, Map<TransactionKey, Map<TagsCounter, TagsCounter>>>> splits,
			final String systemProfileName) {
		if (splits == null) { return; }
		splits.remove(systemProfileName);
	}

	/**
	 * Checks every application: if it is warmed up, removes it from the set and
	 * updates the split cache.
	 *
	 * @param systemProfileId current system profile id
	 * @param applicationTable applications intended to check
	 * @return those applications that were already warmed up
	 */
	public Set<String> removeWarmedupApplications(final String systemProfileId, final Set<String> applicationTable) {
		// For each application of applicationTable that has warmed up, snapshots it under monitor,
		// collects it and removes it from applicationTable, whose iterator must support remove.
		// The lookup of the per-profile counters here is not under the read lock.
		final Map<String, RequestCounter> perSystem = requestCounts.get(systemProfileId);
		if (perSystem == null) { return null; }

		Set<String> result = null;
		for (final Iterator<String> iterator = applicationTable.iterator(); iterator.hasNext();) {
			final String applicationId = iterator.next();
			RequestCounter requestCounter = findRequestCounter(systemProfileId, applicationId);
			if (requestCounter != null && isWarmedUp(requestCounter)) {
				synchronized (monitor) {
					snapshotTransactions(systemProfileId, applicationId);
				}
				
				// The result set is created only when needed, so null comes back when no
				// application was warmed up, as it does when the profile has no counters.
				if (result == null) { result = New.HashSet(); }
				result.add(applicationId);
				
				iterator.remove();
			}
		}
		return result;
	}

	/**
	 * Snapshots every listed application without checking warm-up, and outside monitor; it returns
	 * early when the profile has no request counters.
	 */
	public void snapApplications(final String systemProfileId, final Set<String> applicationTable) {
		final Map<String, RequestCounter> perSystem = requestCounts.get(systemProfileId);
		if (perSystem == null) { return; }

		for (final String applicationId : applicationTable) {
			snapshotTransactions(systemProfileId, applicationId);
		}
	}
}
