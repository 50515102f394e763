/*
 * Requests incident management records for a set of sessions within a time window and returns them
 * as a collection. writeRequest sends the session references, the from and to timestamps, and two
 * -1 integers. readRequest reads them in that order, drops the two integers, and turns the
 * timestamps into a TimeframeFilterCriterion on a new IncidentManagementRequest. The reply is a
 * count followed by that many records, with -1 standing for an empty collection.
 */
package com.dynatrace.diagnostics.server.communication.requestprotocol.repository.incident;

import com.dynatrace.diagnostics.core.incidents.IncidentManagementRecord;
import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.criterias.TimeframeFilterCriterion;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.timeframes.CustomTimeframe;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestHandlerContext;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestProtocol;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.server.shared.request.IncidentManagementRequest;
import com.dynatrace.diagnostics.server.shared.request.InternalRequestResponseIdentifier;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.UUID;

public class IncidentManagementRequestProtocol implements ClientServerRequestProtocol<IncidentManagementRequest, Collection<IncidentManagementRecord>> {
	
	@Override
	public int getRequestCode() {
		
		return 900;
	}

	@Override
	public void writeRequest(IncidentManagementRequest obj, DataOutputInterface dos, ClientServerEmitterInterface emitter, ProgressInfoInterface info) throws IOException {
		
		Collection<SessionReference> sessionReferences = obj.getSessionReferences(); 
		long fromTimestamp = obj.getFromTimeStamp();
		long toTimestamp = obj.getToTimeStamp();
		emitter.emitSessionReferences(dos, sessionReferences);
		dos.writeLong(fromTimestamp);
		dos.writeLong(toTimestamp);
		// These two -1 placeholders keep the layout readRequest expects. It reads and discards
		// both ints, so removing them here without changing the reader would make its two readInt
		// calls consume data beyond this request.
		dos.writeInt(-1);
		dos.writeInt(-1);
		
	}

	@Override
	public IncidentManagementRequest readRequest(DataInputInterface dis, ClientServerResolverInterface resolver, ProgressInfoInterface info, ClientServerRequestHandlerContext ctx) throws IOException {
		
		// The resolver fills a HashSet, so session references that are equal collapse into one
		// entry.
		HashSet<SessionReference> sessionReferences = new HashSet<>();
		resolver.resolveSessionReferences(dis, sessionReferences);
		long fromTimestamp = dis.readLong();
		long toTimestamp = dis.readLong();
		dis.readInt(); /* unused */
		dis.readInt(); /* unused */
		
		// A fresh random UUID is assigned on each read, so the request id is not shared with the
		// sender.
		IncidentManagementRequest request = new IncidentManagementRequest(UUID.randomUUID(), InternalRequestResponseIdentifier.IncidentManagement);
		request.setSessionReferences(sessionReferences);

		// The raw timestamps become a CustomTimeframe wrapped in a TimeframeFilterCriterion. For
		// example, from 1000 and to 5000 give a timeframe starting at 1000 and ending at 5000, and
		// nothing checks that from precedes to.
		CustomTimeframe customTimeframe = new CustomTimeframe();
		customTimeframe.setStartTime(fromTimestamp);
		customTimeframe.setEndTime(toTimestamp);
		
		TimeframeFilterCriterion timeframeFilterCriterion = new TimeframeFilterCriterion();
		timeframeFilterCriterion.setTimeframe(customTimeframe);
		request.setTimeframeFilterCriterion(timeframeFilterCriterion);	

		return request;
	}

	@Override
	public void writeResponse(Collection<IncidentManagementRecord> obj, DataOutputInterface dos, ClientServerEmitterInterface emitter, ClientServerRequestHandlerContext ctx) throws IOException {

		int objCount = obj.size();
		
		if (objCount == 0) {
			
			// Zero records are written as -1, and readResponse accepts any count of zero or less
			// as empty.
			dos.writeInt(-1);
			
		} else {
			
			dos.writeInt(objCount);
			
			for (IncidentManagementRecord record : obj) {
				
				emitter.emitIncidentManagementRecord(dos, record);
			}
		}
	}

	@Override
	public Collection<IncidentManagementRecord> readResponse(DataInputInterface dis, ClientServerResolverInterface resolver, ProgressInfoInterface info) throws IOException {

		int objCount = dis.readInt();
		
		if (objCount > 0) {
			
			Collection<IncidentManagementRecord> outputMap = new ArrayList<IncidentManagementRecord>(objCount);
			
			for (int i = 0; i < objCount; i++) {
				
				IncidentManagementRecord record = resolver.resolveIncidentManagementRecord(dis);
				outputMap.add(record);
			}
			
			return outputMap;
			
		} else
			return Collections.emptySet();
	}
}
