package com.dynatrace.diagnostics.core.datacenter.access;

import com.dynatrace.diagnostics.core.datacenter.filestore.metaindex.VisitSearchResult;
import com.dynatrace.diagnostics.core.realtime.analyzers.enduser.VisitIdentifier;
import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.server.interfaces.SessionInterface;
import com.dynatrace.diagnostics.server.shared.SearchVisitsQuery;
import com.dynatrace.diagnostics.types.visit.VisitInterface;

import java.io.IOException;
import java.util.Collection;

/**
 * readVisit returns null for an unknown id, while readVisits leaves unfound ids out. The result
 * can therefore be smaller than the visitIds passed in.
 */
public interface VisitSessionInterface extends SessionInterface
{
	/**
	 * Looks for the visit with the given visit id within the session. If no
	 * matching visit is found, {@code null} will be returned.
	 * 
	 * @param visitId the identifier of the visit
	 * @return the visit or {@code null} if no matching visit is found
	 * @throws IOException if I/O operations failed.
	 */
	public VisitInterface readVisit(VisitIdentifier visitId)
			throws IOException;
	
	/**
	 * Looks for all the visits matching the given collection of visit identifiers.
	 * Some visits might not have been found if the corresponding visit identifiers
	 * are not found
	 * 
	 * @param visitIds a collection of visit identifiers.
	 * @throws IOException if the search operations failed
	 */
	public Collection<VisitInterface> readVisits(Collection<VisitIdentifier> visitIds)
			throws IOException;
    
	/**
	 * Same signature as PurePathSessionReaderInterface.searchVisits, whose javadoc describes
	 * includeDetails as adding aggregate statistics on the matching visits.
	 */
	public VisitSearchResult searchVisits(SearchVisitsQuery query, boolean includeDetails,
			ProgressInfoInterface progress
	) throws IOException;
}
