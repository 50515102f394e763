package com.dynatrace.diagnostics.core.datacenter.filestore.session;

import com.dynatrace.diagnostics.core.datacenter.RootExecPath;
import com.dynatrace.diagnostics.core.datacenter.access.SessionPullInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PoolFileReader;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.SessionReadingErrorHandler;
import com.dynatrace.diagnostics.core.datacenter.filestore.metaindex.ExecPathSelectorMatcher;
import com.dynatrace.diagnostics.core.datacenter.filestore.metaindex.PathMetaIndexInfo1;
import com.dynatrace.diagnostics.core.datacenter.filestore.path.RootExecPathInfo;
import com.dynatrace.diagnostics.core.datacenter.serapi.SerializationException;
import com.dynatrace.diagnostics.core.datacenter.shared.PathAnalysisSkipHandler;
import com.dynatrace.diagnostics.core.datacenter.shared.SessionAnalysisContext;
import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.server.shared.DefaultExecPathSelector;
import com.dynatrace.diagnostics.server.shared.ExecPathSelector;
import com.dynatrace.diagnostics.types.purepath.ProcessibleExecPath;
import com.dynatrace.diagnostics.types.purepath.RootExecPathInterface;
import com.dynatrace.diagnostics.core.datacenter.SessionReadDirection;

import java.io.IOException;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.annotation.Nonnull;

/**
 * Pulls root paths of a file-based session through a meta-index iterator, forward or backward. It
 * tracks the min and max end dates of paths it had to resolve fully.
 */
public class FileBasedSessionPull extends AbstractFileBasedPull {
	private static final Logger LOGGER = Logger.getLogger(AbstractFileBasedPull.class.getName());
	private PathMetaIndexIterable pathMetaIndex;
	private Iterator<PathMetaIndexInfo1> pathIterator;

	/**
	 * -1 means no marker. The setters ignore negative values, and markers must be set before
	 * preparePathReading, which passes them on.
	 */
	private int lastPurePathMarker = -1;
	private int firstPurePathMarker = -1;
	private final SessionReadDirection direction;
	private ExecPathSelectorMatcher pathSelectorMatcher;

	/**
	 * Sentinels until a path is counted. getCurrentMinPurePathEndDate maps the MAX_VALUE sentinel
	 * to -1.
	 */
	private long maxPurePathEndDate = Long.MIN_VALUE;
	private long minPurePathEndDate = Long.MAX_VALUE;

	private final SessionAnalysisContext sessionAnalysisContext;

	private final PathAnalysisSkipHandler pathSkipHandler;

	private final SessionReadingErrorHandler readingErrorHandler;

	public FileBasedSessionPull(SessionFileReader sessionFileReader,
			DefaultExecPathSelector selector,
			ProgressInfoInterface progressInterface,
			EnumSet<SessionPullInterface.SessionReaderOptions> readerOptions,
			SessionReadingOptions overrideOptions,
			SessionReadDirection direction,
			PathAnalysisSkipHandler pathSkipHandler,
			@Nonnull SessionAnalysisContext sessionAnalysisContext) {
		super(sessionFileReader, selector, progressInterface, readerOptions, overrideOptions);
		this.pathSkipHandler = pathSkipHandler;
		this.pathSelectorMatcher = new ExecPathSelectorMatcher(selector, this);
		this.direction = direction;
		this.sessionAnalysisContext = Objects.requireNonNull(sessionAnalysisContext);
		this.readingErrorHandler = sessionAnalysisContext.getSessionReadingErrorHandler();
	}

	@Override
	public void setSessionReaderProvider(SessionFileReaderProvider sessionReaderProvider) {
		super.setSessionReaderProvider(sessionReaderProvider);
		// Rebuilt with the provider, replacing the matcher bound to this pull in the constructor.
		this.pathSelectorMatcher = new ExecPathSelectorMatcher(selector, sessionReaderProvider);
	}

	@Override
	protected void preparePathReading() throws IOException {
		this.pathMetaIndex = PurePathBasedAnalyzerIndexIterableFactory.createMatchingPathMetaIndexIterable(direction == SessionReadDirection.Forward ? PoolFileReader.Direction.FORWARD : PoolFileReader.Direction.BACKWARD, pathSelectorMatcher, sessionReaderProvider, localSessionFileReader, pathSkipHandler, sessionAnalysisContext, firstPurePathMarker, lastPurePathMarker);

		// init and attach progress tracker
		pathMetaIndex.initProgessCapturing(progressInfo);

		if (readingErrorHandler != null) {
			// use the session-reading-error-handler of the analysis context
			pathMetaIndex.setSessionReadingErrorHandler(readingErrorHandler);
		}

		// iterator() may wrap an IOException in a RuntimeException. It is unwrapped so callers see
		// the declared IOException; other runtime exceptions are rethrown as they are.
		try {
			pathIterator = pathMetaIndex.iterator();
		} catch (RuntimeException e) {
			if (e.getCause() instanceof IOException) {
				throw (IOException) e.getCause();
			}
			throw e;
		}
	}

	@Override
	protected RootExecPathInfo getNextPathToRead(SessionReadingOptions readingOptions) throws IOException {
		RootExecPathInfo pathInfo = null;
		while (pathIterator.hasNext()) {
			PathMetaIndexInfo1 pmi = pathIterator.next();

			if (isBeforeReadingEnd(pmi)) { // reading end reached
				// then save last reading position:
				savePathReadingPosition(pmi, pmi.id - 1);
				// stop reading:
				return null;
			}

			try {
				// Without a provider, or for paths of this session, reading is local; other
				// sessions go through the provider.
				if (sessionReaderProvider == null || isPathInCurrentSession(pmi.getSessionReference().getUniqueSessionId())) {
					pathInfo = localSessionFileReader.resolve(pmi, readingOptions);
				} else {
					pathInfo = sessionReaderProvider.readPath(pmi, readingOptions);
				}
				// A non-negative meta duration returns the path directly, without updating end
				// dates or checking selection.
				if (pmi.duration >= 0) {
					return pathInfo;
				}
				RootExecPath rootPath = RootExecPath.cast((RootExecPathInterface) pathInfo.getExecPath());
				// For example, start 1000 and duration 250.5 give 1250, because the cast truncates
				// the fraction.
				long purePathEndDate = (long) (rootPath.getStartDate() + rootPath.getDuration());
				this.maxPurePathEndDate = Math.max(purePathEndDate, this.maxPurePathEndDate);
				this.minPurePathEndDate = Math.min(purePathEndDate, this.minPurePathEndDate);
				if (isPathSelected(pathInfo)) { // paths that are not selected are counted but not returned
					return pathInfo;
				}
			} catch (SerializationException se) {
				// With a handler set, the failing path is skipped and the loop continues with the
				// next one.
				if (this.readingErrorHandler != null) {
					this.readingErrorHandler.handleError(se);
				} else {
					throw se;
				}
			}
		}
		// null signals that no further path is available.
		return null;
	}

	/**
	 * Save the reading end position of the session of the given pure path in the analysis cache cursor.
	 * @param pathMetaInfo metadata for the first path that was not read
	 * @param purePathId id of the last possible pure path that was not read
	 */
	private void savePathReadingPosition(PathMetaIndexInfo1 pathMetaInfo, int purePathId) {
		if (selector != null && selector.getAnalysisCacheCursor() != null) {
			selector.getAnalysisCacheCursor().getReadingEndPositions().put(pathMetaInfo.getSessionReference(), purePathId);
		}
	}

	/**
	 * Check whether the given pure path ends after the reading end time of the analysis cache cursor,
	 * so reading should be stopped when it is reached.
	 * @param metaInfo metadata of the next path to read
	 * @return true if reading should be stopped here, false if the given path should be read
	 */
	private boolean isBeforeReadingEnd(PathMetaIndexInfo1 metaInfo) {
		if (selector != null && selector.getAnalysisCacheCursor() != null) {
			long readingEndTime = selector.getAnalysisCacheCursor().getReadingEndTime();
			// A reading end time of 0 or below disables this stop.
			if (readingEndTime > 0 && metaInfo.getPurePathEndTime() > readingEndTime) {
				// next path was not read yet; stop here
				return true;
			}
		}
		return false;
	}

	@Override
	public long getCurrentMaxPurePathEndDate() {
		// pathMetaIndex is only set in the preparePathReading() method. This means that
		// we may get called by the analyzer before any paths were read. The correct value
		// can only be conservatively estimated by checking the current max path end date
		if (pathMetaIndex == null) {
			return this.maxPurePathEndDate;
		} else {
			// The meta index may already know later end dates than the paths read so far.
			return Math.max(this.maxPurePathEndDate, pathMetaIndex.getMaxPathEndDate());
		}
	}

	@Override
	public long getCurrentMinPurePathEndDate() {
		// pathMetaIndex is only set in the preparePathReading() method. This means that
		// we may get called by the analyzer before any paths were read. The correct value
		// can only be conservatively estimated by checking the current min path end date
		if (pathMetaIndex == null) {
			if (this.minPurePathEndDate == Long.MAX_VALUE) {
				return -1;
			} else {
				return this.minPurePathEndDate;
			}
		} else {
			long minPathEndDate = pathMetaIndex.getMinPathEndDate();
			// A non-positive index value counts as unknown, and the locally tracked minimum is
			// used instead.
			if (minPathEndDate <= 0) {
				if (this.minPurePathEndDate == Long.MAX_VALUE) {
					return -1;
				}
				return this.minPurePathEndDate;
			}
			return minPathEndDate;
		}
	}

	/**
	 * @return true if the given path was read in the expected timeframe, false if it was outside the timeframe
	 */
	private boolean isPathSelected(RootExecPathInfo pathInfo) {
		boolean isPathSelected = false;

		ProcessibleExecPath process = pathInfo.getExecPath();
		// Paths with no nodes are never selected.
		if (process.getRootPath().getPurePathNodeCount() > 0) {
			isPathSelected = true;
			if (selector.getMode() == ExecPathSelector.Mode.timeSelection || selector.getMode() == ExecPathSelector.Mode.timeAndPathSelection || selector.getMode() == ExecPathSelector.Mode.timeAndSubPathSelection
				|| selector.getMode() == ExecPathSelector.Mode.timeSelectionAndPathsByName) {
				// purePathEnd holds the start date here; the end is formed by adding the duration
				// below.
				double purePathEnd = process.getStartDate();
				double purePathDuration = process.getRootPath().getDuration();
				if (purePathDuration < 0) {
					// invalid duration: log at most every 10 seconds and treat it as 0
					long currentTime = System.currentTimeMillis();
					if (currentTime - lastInvalidDurationLogTime > 10000L) {
						LOGGER.warning("Invalid duration for stored PurePath (Agent: " + process.getTagAgent().getInstanceName() + ", TagId: " + process.getTagId() + ") of " + purePathDuration + " detected");
						lastInvalidDurationLogTime = currentTime;
					}
					purePathDuration = 0;
				}
				// mode can select a path that started before start marker if it ends after start marker
				isPathSelected = purePathDuration + purePathEnd >= selector.getTimeframe().getStartTime();
			}
		}

		return isPathSelected;
	}

	@Override
	public void setLastPurePathMarker(int lastPurePathMarker) {
		if (lastPurePathMarker >= 0) {
			this.lastPurePathMarker = lastPurePathMarker;
		}
	}

	@Override
	public void setFirstPurePathMarker(int firstPurePathMarker) {
		if (firstPurePathMarker >= 0) {
			this.firstPurePathMarker = firstPurePathMarker;
		}
	}

	@Override
	public int getCurrentPurePathCount() {
		try {
			return localSessionFileReader.pathCount();
		} catch (IOException e) {
			LOGGER.log(Level.WARNING, "Error opening file reader. Returning 0 paths", e);
			// A reader failure reports 0 paths instead of throwing.
			return 0;
		}
	}

	@Override
	public void reset() {
		super.reset();
		// Only the last marker is cleared; the first marker persists across resets.
		lastPurePathMarker = -1;
	}

	@Override
	public boolean isCurrentlyReadingFromDisk() {
		return true;
	}

}
