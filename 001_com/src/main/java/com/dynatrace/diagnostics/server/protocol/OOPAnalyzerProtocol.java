/*
 * Declares the wire codec between the server and an out-of-process analyzer. Each exchange has a
 * writer, named do… or doWrite…, and a reader, named read… or doRead…, that must share one layout.
 * The exchanges cover connection tests, memory dump post-processing, dump data fetches, progress
 * updates, cancellation, sending results, listing and fetching virtual files, component records, a
 * restart reason, and certificate and private key entities. Writers take a DataOutputInterface and
 * mostly an emitter; readers take a DataInputInterface and mostly a resolver, while the Boolean,
 * test-connection and available-files-request readers take only the raw input.
 */
package com.dynatrace.diagnostics.server.protocol;

import com.dynatrace.diagnostics.global.ComponentRecord;
import com.dynatrace.diagnostics.global.FileReference;
import com.dynatrace.diagnostics.global.VirtualFileType;
import com.dynatrace.diagnostics.keystore.obj.DynaTraceCertificateEntity;
import com.dynatrace.diagnostics.keystore.obj.DynaTracePrivateKeyEntity;
import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.server.interfaces.dump.data.DumpMainIdRecord;
import com.dynatrace.diagnostics.server.interfaces.oop.OOPAnalyzerClient;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.server.shared.request.OOPAnalyzerCancelRequest;
import com.dynatrace.diagnostics.server.shared.request.OOPAnalyzerGetDumpDataRequest;
import com.dynatrace.diagnostics.server.shared.request.OOPAnalyzerGetDumpDataResponse;
import com.dynatrace.diagnostics.server.shared.request.OOPAnalyzerPostProcessMemDumpRequest;
import com.dynatrace.diagnostics.server.shared.request.OOPAnalyzerPostProcessMemDumpResponse;
import com.dynatrace.diagnostics.server.shared.request.OOPAnalyzerProgressUpdateRequest;
import com.dynatrace.diagnostics.server.shared.request.OOPAnalyzerSendResultRequest;
import com.dynatrace.diagnostics.server.shared.request.OOPAnalyzerTestConnectionResponse;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import java.io.File;
import java.io.IOException;
import java.util.Collection;

/**
 * Encodes and decodes the requests and responses exchanged between the server and an out-of-process
 * analyzer.
 */
public interface OOPAnalyzerProtocol {

	/**
	 * The test connection pair uses only raw streams, with no emitter or resolver on either side.
	 */
	OOPAnalyzerTestConnectionResponse readTestConnectionResponse(DataInputInterface dii) throws IOException;

	void doTestConnectionResponse(DataOutputInterface doi, OOPAnalyzerTestConnectionResponse response) throws IOException;

	/**
	 * The post-processing request pair takes no progress; the response pair below does, so only
	 * the answer's transfer reports progress.
	 */
	void doMemDumpPostProcessingRequest(DataOutputInterface doi, ClientServerEmitterInterface csei, OOPAnalyzerPostProcessMemDumpRequest request) throws IOException;

	OOPAnalyzerPostProcessMemDumpRequest readMemDumpPostProcessingRequest(DataInputInterface dii, ClientServerResolverInterface csri) throws IOException;

	void doMemDumpPostProcessingResponse(DataOutputInterface doi, ClientServerEmitterInterface csei, OOPAnalyzerPostProcessMemDumpResponse response, ProgressInfoInterface progress) throws IOException;

	OOPAnalyzerPostProcessMemDumpResponse readMemDumpPostProcessingResponse(DataInputInterface dii, ClientServerResolverInterface csri, ProgressInfoInterface progress) throws IOException;

	/**
	 * Requests for dump data go out through the emitter and come in through the resolver.
	 */
	void doDumpGetDataRequest(DataOutputInterface doi, ClientServerEmitterInterface csei, OOPAnalyzerGetDumpDataRequest request) throws IOException;

	OOPAnalyzerGetDumpDataRequest readDumpGetDataRequest(DataInputInterface dii, ClientServerResolverInterface csri) throws IOException;

	/**
	 * The reader receives a temporary directory, which it can use for response data taken from the
	 * stream; both it and its writer take progress.
	 */
	OOPAnalyzerGetDumpDataResponse readDumpGetDataResponse(DataInputInterface dii, ClientServerResolverInterface csri, File tmpDirectory, ProgressInfoInterface progress) throws IOException;

	void doDumpGetDataResponse(DataOutputInterface doi, ClientServerEmitterInterface csei, OOPAnalyzerGetDumpDataResponse resp, ProgressInfoInterface progress) throws IOException;

	void doProgressUpdateRequest(DataOutputInterface doi, ClientServerEmitterInterface csei, OOPAnalyzerProgressUpdateRequest request) throws IOException;

	OOPAnalyzerProgressUpdateRequest readProgressUpdateRequest(DataInputInterface dii, ClientServerResolverInterface csri) throws IOException;

	/**
	 * Progress updates are answered with a Boolean; the writer takes an emitter, but
	 * readProgressUpdateResponse takes only the input.
	 */
	void doProgressUpdateResponse(DataOutputInterface doi, ClientServerEmitterInterface csei, Boolean result) throws IOException;

	Boolean readProgressUpdateResponse(DataInputInterface dii) throws IOException;

	void doCancelRequest(DataOutputInterface doi, ClientServerEmitterInterface csei, OOPAnalyzerCancelRequest request) throws IOException;

	/**
	 * Cancellation is answered with a Boolean in the same way, read back by readCancelResponse
	 * from raw input.
	 */
	void doCancelResponse(DataOutputInterface doi, ClientServerEmitterInterface csei, Boolean bool) throws IOException;

	OOPAnalyzerCancelRequest readCancelRequest(DataInputInterface dii, ClientServerResolverInterface csri) throws IOException;

	Boolean readCancelResponse(DataInputInterface dii) throws IOException;

	/**
	 * Sending a result writes with progress, unlike the other request writers.
	 */
	void doSendResultRequest(DataOutputInterface doi, ClientServerEmitterInterface csei, OOPAnalyzerSendResultRequest request, ProgressInfoInterface progress) throws IOException;

	/**
	 * Returns a DumpMainIdRecord, which readSendResultRequest takes as an argument, so a caller
	 * has the record before reading the send-result request.
	 */
	DumpMainIdRecord readDumpMainIdRecord(DataInputInterface dii, ClientServerResolverInterface csri) throws IOException;

	/**
	 * Besides the record, the reader also receives the analyzer client.
	 */
	OOPAnalyzerSendResultRequest readSendResultRequest(DataInputInterface dii, ClientServerResolverInterface csri, OOPAnalyzerClient oopAnalyzerClient, DumpMainIdRecord record) throws IOException;

	void doSendResultResponse(DataOutputInterface doi, ClientServerEmitterInterface csei, Boolean res) throws IOException;

	Boolean readSendResultResponse(DataInputInterface dii) throws IOException;

	/**
	 * Reads the requested VirtualFileType from raw input; doWriteGetAvailableFilesRequest writes
	 * it without an emitter.
	 */
	VirtualFileType doReadGetAvailableFilesRequest(DataInputInterface input) throws IOException;

	/**
	 * Available files are answered with a collection of FileReference, read back by
	 * doReadGetAvailableFilesResponse.
	 */
	void doWriteGetAvailableFilesResponse(DataOutputInterface output, ClientServerEmitterInterface emitter, Collection<FileReference> fileReferences) throws IOException;

	/**
	 * The component record answer goes through the emitter and is read back by
	 * doReadGetComponentRecordResponse.
	 */
	void doWriteGetComponentRecordResponse(DataOutputInterface output, ClientServerEmitterInterface emitter, ComponentRecord resolved) throws IOException;

	/**
	 * File contents requests and responses each carry a FileReference, written with an emitter and
	 * read with a resolver.
	 */
	FileReference doReadGetFileContentsRequest(DataInputInterface input, ClientServerResolverInterface resolver) throws IOException;

	void doWriteGetFileContentsResponse(DataOutputInterface output, ClientServerEmitterInterface emitter, FileReference fileReference) throws IOException;

	ComponentRecord doReadGetComponentRecordResponse(DataInputInterface input, ClientServerResolverInterface resolver) throws IOException;

	void doWriteGetFileContentsRequest(DataOutputInterface output, ClientServerEmitterInterface emitter, FileReference fileReference) throws IOException;

	FileReference doReadGetFileContentsResponse(DataInputInterface input, ClientServerResolverInterface resolver) throws IOException;

	void doWriteGetAvailableFilesRequest(DataOutputInterface output, VirtualFileType type) throws IOException;

	Collection<FileReference> doReadGetAvailableFilesResponse(DataInputInterface input, ClientServerResolverInterface resolver) throws IOException;

	/**
	 * Writes a restart command with a reason string; readRestartReason is its reader.
	 */
	void doRestartServer(DataOutputInterface output, ClientServerEmitterInterface emitter, String reason) throws IOException;

	String readRestartReason(DataInputInterface input, ClientServerResolverInterface resolver) throws IOException;

	/**
	 * Writes the given certificate entity to the output through the emitter.
	 */
	void getDynaTraceCertificatesFromAnalyzer(DynaTraceCertificateEntity certs, DataOutputInterface doi, ClientServerEmitterInterface csei) throws IOException;

	/**
	 * Writes the given private key entity to the output through the emitter.
	 */
	void getDynaTracePrivateKeysFromAnalyzer(DynaTracePrivateKeyEntity keys, DataOutputInterface doi, ClientServerEmitterInterface csei) throws IOException;

	/**
	 * Reads a private key entity from the input through the resolver and returns it; it is the
	 * reading counterpart of the private key writer above.
	 */
	DynaTracePrivateKeyEntity addDynaTracePrivateKeysToAnalyzerKeystore(DataInputInterface dii, ClientServerResolverInterface csri) throws IOException;
}
