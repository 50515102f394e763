/*
 * Read-side contract for a visit session stored in a directory. Callers count visits, search them,
 * stream them in a time frame with a metadata filter, or fetch a single visit. They can also
 * resolve a visit's meta index and load the application config and UEM applications. The search
 * and streaming calls report progress through a monitor, and close releases all files, so it
 * belongs after the last read.
 */
package com.dynatrace.diagnostics.core.datacenter.filestore.session;

import com.dynatrace.diagnostics.core.datacenter.filestore.metaindex.VisitMetaIndex;
import com.dynatrace.diagnostics.core.datacenter.filestore.metaindex.VisitSearchResult;
import com.dynatrace.diagnostics.core.datacenter.serapi.MatchEntryInterface;
import com.dynatrace.diagnostics.core.datacenter.serapi.SerializationException;
import com.dynatrace.diagnostics.core.realtime.analyzers.enduser.VisitIdentifier;
import com.dynatrace.diagnostics.core.realtime.analyzers.enduser.VisitPosition;
import com.dynatrace.diagnostics.core.realtime.analyzers.enduser.VisitStore;
import com.dynatrace.diagnostics.global.Application;
import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.timeframes.LocationIndependentTimeframe;
import com.dynatrace.diagnostics.sdk.sessions.PathBasedSessionInfo;
import com.dynatrace.diagnostics.sdk.sessions.StoredSessionReference;
import com.dynatrace.diagnostics.server.interfaces.ApplicationSessionInterface;
import com.dynatrace.diagnostics.server.shared.ApplicationConfig;
import com.dynatrace.diagnostics.server.shared.SearchVisitsQuery;
import com.dynatrace.diagnostics.core.datacenter.SessionReadDirection;
import com.dynatrace.diagnostics.types.visit.VisitInterface;
import com.dynatrace.diagnostics.core.realtime.analyzers.enduser.VisitMetadataProvider;

import java.io.File;
import java.io.IOException;

import javax.annotation.Nullable;

public interface VisitSessionFileReader<T extends PathBasedSessionInfo> extends BaseSessionFileReaderInterface<T> {
	public File getSessionDir();

	@Override
	public void close() throws IOException; //Close all files used.


	public StoredSessionReference getSessionReference();


	public int visitCount() throws IOException; //Return number of visits in Metafile.

	/**
	 * Failures come back as SerializationException, unlike the single-visit and config lookups,
	 * which throw IOException.
	 */
	public VisitSearchResult searchVisits(SearchVisitsQuery query, boolean ignoreLocation, ProgressInfoInterface monitor) throws SerializationException;

	/**
	 * timeFrame and filter narrow the visits returned, and the SessionReadDirection argument sets
	 * the order of traversal.
	 */
	public Iterable<VisitInterface> readVisits(ProgressInfoInterface monitor, LocationIndependentTimeframe timeFrame, MatchEntryInterface<VisitMetadataProvider> filter, SessionReadDirection readForward) throws SerializationException;

	/**
	 * Takes the same arguments as readVisits plus an application session, but declares IOException
	 * instead of SerializationException, so callers switching between the two must handle a
	 * different exception.
	 */
	public Iterable<VisitInterface> recoverVisits(ProgressInfoInterface monitor, LocationIndependentTimeframe timeFrame, MatchEntryInterface<VisitMetadataProvider> filter, SessionReadDirection readForward, ApplicationSessionInterface appSession) throws IOException;

	public VisitInterface readVisit(VisitIdentifier vi ) throws IOException;

	/**
	 * Resolves and returns the meta data of a Visit. If no meta data exists, null is returned.
	 * 
	 * @param pos The visit position defining the visit.
	 * @return Meta data for the given visit.
	 * 
	 * @throws IOException
	 */
	@Nullable
	public VisitMetaIndex resolveVisitMetaIndex(VisitPosition pos) throws IOException;

	/**
	 * Gives access to the visit store behind this reader; it declares no IOException, unlike the
	 * file-based lookups.
	 */
	public VisitStore getVisitStore();
	
	public ApplicationConfig loadApplicationConfig() throws IOException;
	
	public Application resolveUEMApplication(String nameId, boolean isId) throws IOException;
}
