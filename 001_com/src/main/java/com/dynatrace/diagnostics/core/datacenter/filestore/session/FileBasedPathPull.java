/*
 * Pulls at most one path, the one named by the selector's path identifier, from a single session
 * file. getNextPathToRead looks the path up once and returns null on every later call. Before that
 * lookup, both end date getters return -1. After it, both return the found path's end time.
 */
package com.dynatrace.diagnostics.core.datacenter.filestore.session;

import com.dynatrace.diagnostics.core.datacenter.access.SessionPullInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.path.RootExecPathInfo;
import com.dynatrace.diagnostics.global.PathIdentifier;
import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.server.shared.DefaultExecPathSelector;

import java.io.IOException;
import java.util.EnumSet;

public class FileBasedPathPull extends AbstractFileBasedPull {
	
	private PathIdentifier pathIdentifier;
	
	private boolean pathSearched = false;
	
	private long currentPurePathEndDate = Long.MIN_VALUE;
	
	public FileBasedPathPull(SessionFileReader localSessionFileReader, DefaultExecPathSelector selector, ProgressInfoInterface progressInfo,
			EnumSet<SessionPullInterface.SessionReaderOptions> requestedOptions, SessionReadingOptions readingOptions) {
		super(localSessionFileReader, selector, progressInfo, requestedOptions, readingOptions);
		pathIdentifier = selector.getPathIdentifier();
	}
	
	@Override
	protected void preparePathReading() {
		// ignore
	}
	
	@Override
	protected RootExecPathInfo getNextPathToRead(SessionReadingOptions options) throws IOException {
		// a path of another session is not read
		String currentSession = null;
		// A path identifier naming another session yields null before pathSearched is set, so both
		// end date getters keep returning -1.
		if ((currentSession = pathIdentifier.getSessionId()) != null) {
			if (!currentSession.equals(localSessionFileReader.getSessionReference().getUniqueSessionId())) {
				return null;
			}
		}
		
		if (pathSearched) {
			// we searched already...
			return null;
		}
		
		// Set before the lookup, so a path that is not found is not searched again.
		pathSearched = true;
		
		RootExecPathInfo execPathInfo = localSessionFileReader.findExecPathInfo(pathIdentifier, options);
		if (execPathInfo != null) {
			// Stays at Long.MIN_VALUE when the lookup finds nothing, and that is what both getters
			// return after the search.
			currentPurePathEndDate = execPathInfo.getExecPath().getRootPath().getPurePathEndTime();
			return execPathInfo;
		}
		
		return null;
	}
	
	@Override
	public long getCurrentMaxPurePathEndDate() {
		if (!pathSearched) {
			// not searched yet
			return -1;
		}
		return currentPurePathEndDate;
	}
	
	@Override
	public long getCurrentMinPurePathEndDate() {
		if (!pathSearched) {
			// not searched yet
			return -1;
		}
		return currentPurePathEndDate;
	}
	
	@Override
	public void setLastPurePathMarker(int lastPurePathMarker) {
	}
	
	@Override
	public void setFirstPurePathMarker(int firstPurePathMarker) {
	}
	
	/**
	 * This pull does not count paths and always reports -1.
	 */
	@Override
	public int getCurrentPurePathCount() {
		return -1;
	}
	
	/**
	 * Progress is tracked per path entry, since only one path is read.
	 */
	@Override
	protected boolean isTrackProgressOnEntries() {
		return true;
	}
	
	@Override
	public boolean isCurrentlyReadingFromDisk() {
		return true;
	}
	
}
