package com.dynatrace.diagnostics.core.datacenter.filestore.metaindex;

import com.dynatrace.diagnostics.core.realtime.analyzers.enduser.VisitIdentifier;
import com.dynatrace.diagnostics.sdk.sessions.StoredSessionReference;
import com.dynatrace.diagnostics.types.visit.VisitInterface;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Class that contains visit search results - visit references which are hit by search engine
 */
public class VisitSearchResult {
	
	private Collection<VisitIdentifier> entries = new ArrayList<VisitIdentifier>();
	
	public void addFromVisits(Iterable<VisitInterface> visits) {
		for (VisitInterface v: visits) {
			// No master agent or stored session reference is taken from a visit here, so -1 and
			// null are stored for them.
			addVisit(v.getVisitID(), -1, null, v.getStart(), v.getDuration());
		}
	}	
	
	/**
	 * Populate {@link VisitSearchResult} from a visit identifier iterator
	 * 
	 * @param visits the iterator which yields the visit identifiers which should be put into this search result
	 */
	public void addFromVisitIdentifiers(Iterable<VisitIdentifier> visits) {
		for (VisitIdentifier v: visits) {
			// Each identifier is stored as given, without building a new one.
			entries.add(v);
		}
	}
	
	/**
	 * Add visit to result list
	 * 
	 * @param visitID visit ID
	 * @param masterAgentID master agent ID
	 * @param ref the stored session reference
	 * @param visitStart visit start
	 * @param duration visit duration
	 */
	public final void addVisit(long visitID, int masterAgentID, StoredSessionReference ref, long visitStart, int duration) {
		entries.add(new VisitIdentifier(visitID, ref, masterAgentID, visitStart, duration));
	}
	
	
	/**
	 * This method adds all the entries to an already present search result set of entries
	 * 
	 * @param res the search result whose entries are added
	 */
	public void addSearchResult(VisitSearchResult res) {

		if(res != null && res.entries != null) {
			// Entries are appended in order and duplicates are kept. A null result is ignored.
			this.entries.addAll(res.entries);
		}
	}
	
	/**
	 * Get result entries associated with this search result
	 * 
	 * @return result entries
	 */
	public Collection<VisitIdentifier> getResultEntries() {
		// Returns the live list, not a copy, so callers that add or remove entries change this
		// result.
		return this.entries;
	}
}
