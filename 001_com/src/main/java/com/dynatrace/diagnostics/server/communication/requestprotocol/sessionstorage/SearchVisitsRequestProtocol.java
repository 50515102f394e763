/*
 * Sends a visit search over a stored session and returns its result. writeRequest sends the
 * session reference, the query timeframe, five query strings, a counted list of location keywords,
 * the read direction and an optional transaction filter memento. readRequest rebuilds a
 * SearchVisitsQuery by reading the same fields in the same order. The response holds an error flag
 * with an optional error ordinal, a counted list of visit longs and two long bounds; writeResponse
 * writes it and readResponse reads it back. Both enums travel as ordinals, so their constant order
 * must match on both ends.
 */
package com.dynatrace.diagnostics.server.communication.requestprotocol.sessionstorage;

import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestHandlerContext;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestProtocol;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.server.shared.SearchVisitsQuery;
import com.dynatrace.diagnostics.server.shared.request.SearchVisitsRequestInfo;
import com.dynatrace.diagnostics.server.shared.request.SearchVisitsResponse;
import com.dynatrace.diagnostics.server.shared.sdk.analytics.TransactionMetaInfoFilterCriterion;
import com.dynatrace.diagnostics.core.datacenter.SessionReadDirection;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class SearchVisitsRequestProtocol implements ClientServerRequestProtocol<SearchVisitsRequestInfo, SearchVisitsResponse> {
	
	public void writeRequest(SearchVisitsRequestInfo requestInfo, DataOutputInterface doi, ClientServerEmitterInterface csei, ProgressInfoInterface pii) throws IOException {
		csei.emitSessionReference(doi, requestInfo.getSessionReference());
		
		SearchVisitsQuery query = requestInfo.getSearchQuery();
		csei.emitLocationIndependentTimeframe(doi, query.getTimeframe());
		
		csei.emitString(doi, query.getApplicationName());
		csei.emitString(doi, query.getUsername());
		csei.emitString(doi, query.getClientIp());
		csei.emitString(doi, query.getLocationContinent());
		csei.emitString(doi, query.getLocationCountry());
		String[] locationKeywords = query.getLocationKeywords();
		// Keywords go out as a count followed by that many strings. getLocationKeywords must
		// return an array, even an empty one, because its length is read here.
		doi.writeInt(locationKeywords.length);
		for (String keyword : locationKeywords) {
			csei.emitString(doi, keyword);
		}

		// The direction is sent as its enum ordinal and read back through
		// SessionReadDirection.fromOrd. Reordering the enum constants therefore changes the
		// meaning of the values sent.
		doi.writeInt(query.getDirection().ordinal());
		
		TransactionMetaInfoFilterCriterion filterCriterion = query.getTransactionFilter();
		boolean hasFilterCriterion = filterCriterion != null;
		// A presence flag comes before the optional filter: false means nothing more follows, and
		// true means the filter's saved memento follows.
		doi.writeBoolean(hasFilterCriterion);
		if (hasFilterCriterion) {
			csei.emitMemento(doi, filterCriterion.saveState());
		}
	}
	
	public SearchVisitsRequestInfo readRequest(DataInputInterface dii, ClientServerResolverInterface csri, ProgressInfoInterface pii, ClientServerRequestHandlerContext crhcomp) throws IOException {
		SessionReference sessionReference = csri.resolveSessionReference(dii);
		// The timeframe is read first because the query is built from it. The remaining fields are
		// then set in the exact order writeRequest emitted them.
		SearchVisitsQuery query = new SearchVisitsQuery(csri.resolveLocationIndependentTimeframe(dii));
		query.setApplicationName(csri.resolveString(dii));
		query.setUsername(csri.resolveString(dii));
		query.setClientIp(csri.resolveString(dii));
		query.setLocationContinent(csri.resolveString(dii));
		query.setLocationCountry(csri.resolveString(dii));
		int numKeywords = dii.readInt();
		// writeRequest always writes an array length here, so a negative count is rejected as a
		// stream error before any string is read. A count of zero yields an empty keyword array.
		if (numKeywords < 0) {
			throw new IOException("Invalid number of location keywords: " + numKeywords);
		}
		List<String> keywordList = new ArrayList<>();
		for (int i = 0; i < numKeywords; i++) {
			keywordList.add(csri.resolveString(dii));
		}
		// For example, a count of 2 followed by "a" and "b" gives the array {"a", "b"} in the
		// order sent.
		String[] keywords = keywordList.toArray(new String[0]);
		query.setLocationKeywords(keywords);
		query.setDirection(SessionReadDirection.fromOrd(dii.readInt()));
		
		boolean hasFilterCriterion = dii.readBoolean();
		if (hasFilterCriterion) {
			// The filter is rebuilt by creating an empty criterion and restoring into it the state
			// that saveState produced on the writing side.
			TransactionMetaInfoFilterCriterion filterCriterion = new TransactionMetaInfoFilterCriterion();
			filterCriterion.restoreState(csri.resolveMemento(dii));
			query.setTransactionFilter(filterCriterion);
		}
		
		return new SearchVisitsRequestInfo(sessionReference, query);
	}

	public SearchVisitsResponse readResponse(DataInputInterface dii, ClientServerResolverInterface csri, ProgressInfoInterface pii) throws IOException {
		// The error ordinal is present only when the flag is true. Otherwise errorCode stays 0 and
		// is never used.
		boolean hasError = dii.readBoolean();
		int errorCode = 0;
		if (hasError) {
			errorCode = dii.readInt();
		}
		// A negative visit count is rejected the same way as a negative keyword count. Each visit
		// is then read as one long.
		int numVisits = dii.readInt();
		if (numVisits < 0) {
			throw new IOException("Invalid number of visits: " + numVisits);
		}
		List<Long> visits = new ArrayList<>();
		for (int i = 0; i < numVisits; i++) {
			visits.add(dii.readLong());
		}
		// The two bounds follow the visit list whether or not there is an error, so they are
		// always read.
		long firstVisitStart = dii.readLong();
		long lastVisitEnd = dii.readLong();

		// An error response still carries visits and bounds; only the constructor differs. The
		// error ordinal is mapped back through Error.fromOrd.
		return hasError
			? new SearchVisitsResponse(SearchVisitsResponse.Error.fromOrd(errorCode), visits, firstVisitStart, lastVisitEnd)
			: new SearchVisitsResponse(visits, firstVisitStart, lastVisitEnd);
	}

	public void writeResponse(SearchVisitsResponse responseInfo, DataOutputInterface doi, ClientServerEmitterInterface csei, ClientServerRequestHandlerContext crhcomp) throws IOException {
		// hasError is called twice here and must give the same answer both times, so the flag and
		// the optional ordinal stay consistent.
		doi.writeBoolean(responseInfo.hasError());
		if (responseInfo.hasError()) {
			doi.writeInt(responseInfo.getError().ordinal());
		}
		Collection<Long> visits = responseInfo.getVisits();
		// The size is written before the elements so readResponse can read a count-prefixed list.
		// For visits [5, 9], the stream holds 2, 5, 9 and then the two bounds.
		doi.writeInt(visits.size());
		for (Long visit : visits) {
			doi.writeLong(visit);
		}
		doi.writeLong(responseInfo.getFirstVisitStart());
		doi.writeLong(responseInfo.getLastVisitEnd());
	}
	
	public int getRequestCode() {
		return 1570;
	}
}
