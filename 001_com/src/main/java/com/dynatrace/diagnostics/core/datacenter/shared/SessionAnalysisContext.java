/*
 * Carries per-analysis state: an optional reading error handler fixed at construction, and a
 * lazily created set of paths marked as matched by the DC RUM filter. setPathMatchedByDcRumFilter
 * and isPathMatchedByDcRumFilter both key paths by agent and tag id packed into one long.
 */
package com.dynatrace.diagnostics.core.datacenter.shared;

import com.dynatrace.diagnostics.core.datacenter.filestore.basic.SessionReadingErrorHandler;
import com.dynatrace.diagnostics.global.PathIdentifier;
import com.dynatrace.diagnostics.server.interfaces.memory.LongSet;
import com.dynatrace.diagnostics.types.purepath.SessionAnalysisContextInterface;

import javax.annotation.Nullable;

public class SessionAnalysisContext implements SessionAnalysisContextInterface {
	
	/**
	 * Stays null until the first path is marked, so lookups before that return false without
	 * allocating.
	 */
	private LongSet pathMatchFilter = null;
	
	private final SessionReadingErrorHandler readingErrorHandler;
	
	public SessionAnalysisContext() {
		this.readingErrorHandler = null;
	}
	
	public SessionAnalysisContext(@Nullable SessionReadingErrorHandler readingErrorHandler) {
		this.readingErrorHandler = readingErrorHandler;
	}

	public @Nullable SessionReadingErrorHandler getSessionReadingErrorHandler() {
		return readingErrorHandler;
	}
	
	public boolean isPathMatchedByDcRumFilter(PathIdentifier identifier) {
		if (pathMatchFilter == null) {
			return false;
		}
		long key = packAgentAndTag(identifier.getAgentId(), identifier.getTagId());
		return pathMatchFilter.contains(key);
	}
	
	/**
	 * Marks the given path as matched by the DC RUM filter.
	 * @param identifier
	 */
	public void setPathMatchedByDcRumFilter(PathIdentifier identifier) {
		if (pathMatchFilter == null) {
			pathMatchFilter = new LongSet();
		}
		long key = packAgentAndTag(identifier.getAgentId(), identifier.getTagId());
		pathMatchFilter.add(key);
	}
	
	/**
	 * Puts the agent id in the upper 32 bits and the tag id in the lower 32. Masking stops a
	 * negative tag from sign-extending over the agent bits: agent 1 with tag -1 gives
	 * 0x00000001FFFFFFFF.
	 */
	private static long packAgentAndTag(int agentId, int tagId) {
		long key;
		key = (long)agentId;
		key <<= 32;
		key |= tagId & 0xFFFFFFFFL;
		return key;
	}
}
