/*
 * Base class for stored-session managers that keep each session in its own directory, two levels
 * below a root directory. The constructor starts a Timer that runs a FileSessionMonitor at a fixed
 * interval, and builds a provider that picks a handler for each session type. close() clears the
 * monitor and stops that timer. PurePath queries combine the caller's predicates and a timeframe
 * check into one predicate and pass it to getAvailableSessions, restricted to the purepath type.
 * Each matching metadata entry is then opened through getFileSession; sessions that cannot be
 * found are logged and skipped, and the rest are sorted by begin timestamp in the requested
 * direction.
 */
package com.dynatrace.diagnostics.core.datacenter.filestore.manager;

import com.dynatrace.diagnostics.util.modern.DebugFlagUtils;
import com.dynatrace.diagnostics.util.modern.DebugFlagUtils.IntegerDebugProperty;
import com.dynatrace.diagnostics.core.datacenter.FileSessionInterface;
import com.dynatrace.diagnostics.core.datacenter.PurePathFileSession;
import com.dynatrace.diagnostics.core.datacenter.filestore.metaindex.ExecPathSelectorMatcher;
import com.dynatrace.diagnostics.core.datacenter.filestore.session.SessionFileFilters;
import com.dynatrace.diagnostics.core.datacenter.storage.StoredSessionAccessor;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.timeframes.LocationIndependentTimeframe;
import com.dynatrace.diagnostics.sdk.sessions.SessionMetaDataInterface.StoredSessionType;
import com.dynatrace.diagnostics.sdk.sessions.StoredSessionMetaData;
import com.dynatrace.diagnostics.sdk.sessions.StoredSessionReference;
import com.dynatrace.diagnostics.sdk.ui.utils.CompareUtils;
import com.dynatrace.diagnostics.server.interfaces.memory.io.MemoryDumpIOFactoryInterface;
import com.dynatrace.diagnostics.server.shared.exceptions.SessionNotFoundException;
import com.dynatrace.diagnostics.core.datacenter.SessionReadDirection;
import com.dynatrace.diagnostics.util.modern.Predicate;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Timer;
import java.util.logging.Logger;

public abstract class AbstractFileBasedSessionManager implements StoredSessionAccessor {

	private static final Logger logger = Logger.getLogger(AbstractFileBasedSessionManager.class.getName());

	/**
	 * True when the handler provider has a handler for the given type.
	 */
	protected boolean handlesSessionOfType(StoredSessionType type) {
		return sessionTypeHandlerProvider.canHandleType(type);
	}

	protected final SessionTypeDependentManagementHandlerProvider sessionTypeHandlerProvider;

	/**
	 * Interval in milliseconds for the monitor timer, read as a debug property, with a default of
	 * 1000 * 60 = 60000 ms (one minute).
	 */
	private static final IntegerDebugProperty closeCheckIntervalProperty = DebugFlagUtils.getIntegerProperty("com.dynatrace.diagnostics.filestore.maxCloseCheckInterval",
			1000 * 60);

	private final File directory;
	private final FileSessionMonitor sessionMonitor;
	private final Timer sessionMonitorTimer;

	public AbstractFileBasedSessionManager(File directory, MemoryDumpIOFactoryInterface ioFactory) {
		this.directory = directory;

		this.sessionMonitor = new FileSessionMonitor();
		// The identity hash of the monitor is appended so that timer threads of different manager
		// instances get different names.
		this.sessionMonitorTimer = new Timer("FileSessionMonitor" + System.identityHashCode(sessionMonitor));
		// The same value is used as both the initial delay and the period, so with the default the
		// first check runs one minute after construction and then once a minute until close()
		// cancels the timer.
		this.sessionMonitorTimer.schedule(sessionMonitor, closeCheckIntervalProperty.getValue(), closeCheckIntervalProperty.getValue());

		this.sessionTypeHandlerProvider = new SessionTypeDependentManagementHandlerProvider(ioFactory);
	}

	@Override
	public void close() {
		// The monitor is cleared first, then the timer is cancelled so no further runs are
		// scheduled, and purge drops the cancelled tasks from the timer queue.
		sessionMonitor.clear();
		sessionMonitorTimer.cancel();
		sessionMonitorTimer.purge();
	}

	public final FileSessionMonitor getFileSessionMonitor() {
		return sessionMonitor;
	}

	/**
	 * @return the directory
	 */
	@Override
	public File getDirectory() {
		return directory;
	}

	/**
	 * Scans in two levels: first the subdirectories of the root, then the subdirectories of each
	 * of those, which are the session directories. listFiles returns null when the root is not a
	 * readable directory, and that case yields an empty list.
	 */
	protected Collection<File> getAllSessionDirectories() {
		File[] sessionDirectories = getDirectory().listFiles(SessionFileFilters.DIRECTORY_FILTER);
		if (sessionDirectories == null) {
			return Collections.emptyList();
		}

		List<File> allSessionDirs = new ArrayList<File>();
		for (File systemProfileDirectory : sessionDirectories) {
			allSessionDirs.addAll(getAllSessionsDirsOfDirectory(systemProfileDirectory));
		}
		return allSessionDirs;
	}

	/**
	 * The assertion only fires when assertions are enabled, so the explicit null check still
	 * returns an empty list otherwise. The result of Arrays.asList is a fixed-size list backed by
	 * the array.
	 */
	protected Collection<File> getAllSessionsDirsOfDirectory(File storageDir) {
		assert storageDir != null : "argument must not be null";
		if (storageDir == null || !storageDir.exists() || !storageDir.isDirectory()) {
			return Collections.emptyList();
		}

		File[] sessionDirectories = storageDir.listFiles(SessionFileFilters.DIRECTORY_FILTER);
		if (sessionDirectories == null) {
			return Collections.emptyList();
		}

		return Arrays.asList(sessionDirectories);
	}

	/**
	 * A null type accepts every type and a null predicate collection skips predicate checks; an
	 * empty collection accepts too. Evaluation stops at the first predicate that returns false.
	 */
	protected static boolean acceptSession(StoredSessionMetaData metaData, StoredSessionType filteredSessionType,
			Collection<? extends Predicate<StoredSessionMetaData>> sessionPredicates) {

		if (filteredSessionType != null && metaData.getType() != filteredSessionType) {
			return false;
		}

		if (sessionPredicates != null) {
			for (Predicate<StoredSessionMetaData> predicate : sessionPredicates) {
				if (!predicate.eval(metaData)) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * A reference to a session of another type raises IllegalArgumentException rather than
	 * SessionNotFoundException, and the cast below relies on that check.
	 */
	@Override
	public PurePathFileSession getPurePathSession(StoredSessionReference sessionReference)
			throws SessionNotFoundException {
		FileSessionInterface<?> fileSession = getFileSession(sessionReference);

		if (fileSession.getSessionMetaData().getType() != StoredSessionType.purepath) {
			throw new IllegalArgumentException("The sessionReference with session id '"
					+ sessionReference.getUniqueSessionId() + "' references a session of type '"
					+ fileSession.getSessionMetaData().getType() + "'");
		}

		return (PurePathFileSession) fileSession;
	}

	/**
	 * The returned list can be shorter than the input when lookups fail, and the input order is
	 * replaced by the timestamp sort.
	 */
	protected List<PurePathFileSession> getPurePathSessionSortedByReadDirection(
			List<? extends StoredSessionMetaData> metaDataList,
			final SessionReadDirection direction) {

		List<PurePathFileSession> sessions = new ArrayList<PurePathFileSession>(metaDataList.size());

		// generate session readers
		for (StoredSessionMetaData metaData : metaDataList) {
			try {
				PurePathFileSession fileReader = getPurePathSession(metaData.getSessionReference());
				sessions.add(fileReader);
			} catch (SessionNotFoundException e) {
				logger.warning("Unable to get session reader for session "
						+ metaData.getSessionReference().getAlias() + " ("
						+ metaData.getSessionReference().getUniqueSessionId() + ")");
			}
		}

		sortPurePathSessionsByReadDirection(sessions, direction);

		return sessions;
	}

	/**
	 * Sorts sessions by {@link SessionReadDirection}
	 * 
	 * @param sessions
	 *            sessions to sort
	 * @param direction
	 *            the direction to sort by
	 */
	public static void sortPurePathSessionsByReadDirection(List<PurePathFileSession> sessions,
			final SessionReadDirection direction) {

		// Compares begin timestamps; Collections.sort is stable, and negating zero is still zero,
		// so sessions with equal begin times keep their insertion order in both directions.
		// Example: begins 100, 300, 200 sort to 100, 200, 300 for Forward and to 300, 200, 100 for
		// Backward.
		Collections.sort(sessions, new Comparator<PurePathFileSession>() {

			@Override
			public int compare(PurePathFileSession o1, PurePathFileSession o2) {

				int result = CompareUtils.compareLong(o1.getSessionMetaData().getBeginTimestamp(),
						o2.getSessionMetaData().getBeginTimestamp());

				// flip the order when reading backwards
				switch (direction) {
					case Backward:
						// Only Backward flips the order; every other direction falls through to
						// ascending order.
						return -result;
				}

				return result;
			}
		});

	}

	@Override
	public List<PurePathFileSession> getPurePathSessions(final LocationIndependentTimeframe timeframe,
			final Predicate<StoredSessionMetaData> predicate, SessionReadDirection direction) {

		// A null caller predicate means no extra filter; the session is kept only if its data
		// start and end times match the timeframe.
		Predicate<StoredSessionMetaData> sessionFilter = new Predicate<StoredSessionMetaData>() {

			@Override
			public boolean eval(StoredSessionMetaData arg) {
				if (predicate != null && !predicate.eval(arg)) {
					return false;
				}

				if (!ExecPathSelectorMatcher
						.matchTimeframe(timeframe, arg.getDataStartTime(), arg.getDataEndTime())) {
					return false;
				}

				return true;
			}
		};

		// The purepath type is applied by getAvailableSessions before the combined filter runs.
		return getPurePathSessionSortedByReadDirection(
				getAvailableSessions(StoredSessionType.purepath, Collections.singleton(sessionFilter)), direction);
	}

	@Override
	public List<PurePathFileSession> getPurePathSessions(final LocationIndependentTimeframe timeframe,
			final Collection<Predicate<StoredSessionMetaData>> predicates, SessionReadDirection direction) {
		// Same as the single-predicate overload, except that every predicate in the collection
		// must pass; a null or empty collection applies only the timeframe check.
		Predicate<StoredSessionMetaData> sessionFilter = new Predicate<StoredSessionMetaData>() {

			@Override
			public boolean eval(StoredSessionMetaData arg) {
				if (predicates != null) {
					for (Predicate<StoredSessionMetaData> predicate : predicates) {
						if (!predicate.eval(arg)) {
							return false;
						}
					}
				}

				if (!ExecPathSelectorMatcher
						.matchTimeframe(timeframe, arg.getDataStartTime(), arg.getDataEndTime())) {
					return false;
				}

				return true;
			}
		};

		return getPurePathSessionSortedByReadDirection(
				getAvailableSessions(StoredSessionType.purepath, Collections.singleton(sessionFilter)), direction);
	}

	protected SessionTypeDependentManagementHandler getManagementHandler(StoredSessionType sessionType)
			throws IllegalArgumentException {
		return sessionTypeHandlerProvider.getManagementHandler(sessionType);
	}

}
