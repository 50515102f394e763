/*
 * Serializes the ADM health-data exchange. The request carries a timeframe, a session reference
 * and a list of host/agent records. The response maps each such record to an analyzer health
 * record. writeRequest/readRequest and writeResponse/readResponse are mirror pairs that must touch
 * fields in exactly the same order, because the stream carries no field tags or lengths. Both
 * directions share the private two-string record codec, and the response adds a fixed-order codec
 * for each health record. Lists are preceded by an int count, with -1 marking a null list or
 * response.
 */
package com.dynatrace.diagnostics.server.communication.requestprotocol.server;

import com.dynatrace.diagnostics.core.analytics.adm.ADMHealthDataRequestInfo;
import com.dynatrace.diagnostics.core.analytics.adm.ADMHealthDataRequestRecord;
import com.dynatrace.diagnostics.core.analytics.adm.AdmAnalyzerHealthRecord;
import com.dynatrace.diagnostics.core.analytics.adm.AdmHealthResponseInfo;
import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.timeframes.LocationIndependentTimeframe;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestHandlerContext;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestProtocol;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class GetADMHealthDataRequestProtocol implements ClientServerRequestProtocol<ADMHealthDataRequestInfo, AdmHealthResponseInfo> {

	public int getRequestCode() {

		return 1900;
	}

	/**
	 * Writes the timeframe, then the session reference, then the record count and each record's
	 * names. readRequest consumes them in this same order, so reordering any step here breaks the
	 * reader.
	 */
	public void writeRequest(final ADMHealthDataRequestInfo requestInfo, final DataOutputInterface output_if,
			final ClientServerEmitterInterface emitter, final ProgressInfoInterface progressInfo) throws IOException {

		emitter.emitLocationIndependentTimeframe(output_if, requestInfo.getTimeframe());
		emitter.emitSessionReference(output_if, requestInfo.getSessionReference());
		final List<ADMHealthDataRequestRecord> requestRecords = requestInfo.getRecords();
		// A null list is sent as count -1. readRequest ignores any count that is not positive, so
		// the receiver gets an info with no records added, just as for an empty list. The null and
		// empty cases are not told apart after the round trip.
		if (requestRecords == null){
			output_if.writeInt(-1);
		}else{
			// The count goes first so the reader knows how many host/agent pairs follow, for
			// example 2 followed by two pairs of strings.
			output_if.writeInt(requestRecords.size());
			for(ADMHealthDataRequestRecord record : requestRecords){
				writeHealthDataRequestRecord(record, output_if, emitter);
			}
		}
	}

	/**
	 * Builds the info from the timeframe and session reference first, then appends each decoded
	 * record through add in stream order.
	 */
	public ADMHealthDataRequestInfo readRequest(final DataInputInterface input_if,
			final ClientServerResolverInterface resolver, final ProgressInfoInterface progressInfo,
			final ClientServerRequestHandlerContext context) throws IOException {

		final LocationIndependentTimeframe timeframe = resolver.resolveLocationIndependentTimeframe(input_if);
		final SessionReference sessionRef = resolver.resolveSessionReference(input_if);
		final ADMHealthDataRequestInfo requestInfo = new ADMHealthDataRequestInfo(sessionRef, timeframe);
		final int length = input_if.readInt();

		if (length > 0){
			for (int i = 0; i < length; i++){
				requestInfo.add(readHealthDataRequestRecord(input_if,resolver));
			}
		}
		return requestInfo;
	}

	/**
	 * A null response is written as -1. Otherwise the entry count is written, followed by each key
	 * record and its health record back to back.
	 */
	public void writeResponse(final AdmHealthResponseInfo responseInfo, final DataOutputInterface output_if,
			final ClientServerEmitterInterface emitter, final ClientServerRequestHandlerContext context)
			throws IOException {

		if (responseInfo == null){
			output_if.writeInt(-1);
		}else{
			final Map<ADMHealthDataRequestRecord, AdmAnalyzerHealthRecord> responseRecords = responseInfo.getRecords();
			final Set<Map.Entry<ADMHealthDataRequestRecord, AdmAnalyzerHealthRecord>> entries = responseRecords.entrySet();
			output_if.writeInt(entries.size());

			// Key and value are written adjacently, so the reader can pair them without indices.
			// Entry order is whatever the map's entry set yields.
			for (final Map.Entry<ADMHealthDataRequestRecord, AdmAnalyzerHealthRecord> entry : entries) {
				writeHealthDataRequestRecord(entry.getKey(), output_if, emitter);
				writeAnalyzerHealthRecord(entry.getValue(), output_if, emitter);
			}


		}
	}

	/**
	 * A negative count returns null, which restores a null response from writeResponse. A count of
	 * 0 yields an empty response object. For a count of 2 it reads request, health, request,
	 * health and puts each pair.
	 */
	@Override
	public AdmHealthResponseInfo readResponse(DataInputInterface input_if, ClientServerResolverInterface resolver,
			ProgressInfoInterface progressInfo) throws IOException {

		final int nRecords = input_if.readInt();
		if (nRecords < 0){
			return null;
		}
		final AdmHealthResponseInfo responseInfo = new AdmHealthResponseInfo();
		for (int i=0; i<nRecords; i++){
			final ADMHealthDataRequestRecord requestRecord = readHealthDataRequestRecord(input_if, resolver);
			final AdmAnalyzerHealthRecord healthRecord = readAnalyzerHealthRecord(input_if, resolver);
			responseInfo.put(requestRecord, healthRecord);
		}
		return responseInfo;
	}

	/**
	 * Writes the host name and then the agent name, both through the emitter's string encoding.
	 */
	private void writeHealthDataRequestRecord(final ADMHealthDataRequestRecord record, final DataOutputInterface output_if,
			final ClientServerEmitterInterface emitter) throws IOException{
		emitter.emitString(output_if, record.getHostName());
		emitter.emitString(output_if, record.getAgentName());
	}

	private ADMHealthDataRequestRecord readHealthDataRequestRecord(final DataInputInterface input_if,
			final ClientServerResolverInterface resolver) throws IOException{
		// Java evaluates arguments left to right, so the first string read (the host name as
		// written) becomes the first constructor argument and the agent name the second. The
		// constructor's parameter order must match that.
		return new ADMHealthDataRequestRecord(resolver.resolveString(input_if), resolver.resolveString(input_if));
	}

	/**
	 * Fixed layout of 15 fields: one boolean, four strings, five bytes, one boolean, four bytes.
	 * Any field added or moved here must be added or moved at the same position in
	 * readAnalyzerHealthRecord.
	 */
	private void writeAnalyzerHealthRecord(final AdmAnalyzerHealthRecord record, final DataOutputInterface output_if,
			final ClientServerEmitterInterface emitter) throws IOException{

		/* private boolean hostAvailable;  */
		output_if.writeBoolean(record.isHostAvailable());

		// The strings go through the emitter, while the booleans and bytes are written raw; the
		// reader uses resolveString at exactly these four positions.
		emitter.emitString(output_if, record.getResolvedHostName());
		emitter.emitString(output_if, record.getCloudType());
		emitter.emitString(output_if, record.getHypervisorType());
		emitter.emitString(output_if, record.getContainerType());

		/* private byte cpuHealth;  */
		output_if.writeByte(record.getCpuHealth());

		/* private byte diskHealth;  */
		output_if.writeByte(record.getDiskHealth());

		/* private byte memHealth;  */
		output_if.writeByte(record.getMemHealth());

		/* private byte netHealth;  */
		output_if.writeByte(record.getNetHealth());

		/* private byte hostHealth;  */
		output_if.writeByte(record.getHostHealth());

		/* private boolean hasSystemProfileNameSUD; */
		output_if.writeBoolean(record.isHasSystemProfileNameSUD());

		/* private byte processHealth;  */
		output_if.writeByte(record.getProcessHealth());

		/* private byte processAvailability; */
		output_if.writeByte(record.getProcessAvailability());

		/* private byte subTechType */
		output_if.writeByte(record.getSubTechType());

		/* private byte gcHealth */
		output_if.writeByte(record.getGcHealth());
	}

	/**
	 * Starts from an empty record and fills it by setters in write order. A single skipped or
	 * swapped read shifts every later field and misreads the rest of the stream.
	 */
	private AdmAnalyzerHealthRecord readAnalyzerHealthRecord(final DataInputInterface input_if,
			final ClientServerResolverInterface resolver) throws IOException{

		final AdmAnalyzerHealthRecord healthRecord = new AdmAnalyzerHealthRecord();
		/* private boolean hostAvailable;  */
		healthRecord.setHostAvailable(input_if.readBoolean());

		// The four strings are resolved in the order they were emitted: resolved host name, cloud
		// type, hypervisor type, container type.
		healthRecord.setResolvedHostName(resolver.resolveString(input_if));
		healthRecord.setCloudType(resolver.resolveString(input_if));
		healthRecord.setHypervisorType(resolver.resolveString(input_if));
		healthRecord.setContainerType(resolver.resolveString(input_if));

		/* private byte cpuHealth;  */
		healthRecord.setCpuHealth(input_if.readByte());

		/* private byte diskHealth;  */
		healthRecord.setDiskHealth(input_if.readByte());

		/* private byte memHealth;  */
		healthRecord.setMemHealth(input_if.readByte());

		/* private byte netHealth;  */
		healthRecord.setNetHealth(input_if.readByte());

		/* private byte hostHealth;  */
		healthRecord.setHostHealth(input_if.readByte());

		/* private boolean hasSystemProfileNameSUD; */
		healthRecord.setHasSystemProfileNameSUD(input_if.readBoolean());

		/* private byte processHealth;  */
		healthRecord.setProcessHealth(input_if.readByte());

		/* private byte processAvailability; */
		healthRecord.setProcessAvailability(input_if.readByte());

		/* private byte subTechType */
		healthRecord.setSubTechType(input_if.readByte());

		/*private byte gcHealth */
		healthRecord.setGcHealth(input_if.readByte());

		// Each call consumes exactly one health record's bytes, leaving the stream at the next
		// request record or at the end.
		return healthRecord;
	}

}
