/*
 * Carries a session-export request from client to server and streams the exported file back. The
 * client-side instance is built with a target file. writeRequest sends a two-flag header worked
 * out from the exec path selector, then the session references, names, the selector and the
 * available disk space. The server-side instance uses the no-argument constructor; it reads that
 * same layout back into an ExportSessionRequestInfo and writes the result. When the result names
 * an exported file, the file's raw bytes follow it in the stream. readResponse copies those bytes
 * into the client's target file.
 */
package com.dynatrace.diagnostics.server.communication.requestprotocol.sessionstorage;

import com.dynatrace.diagnostics.global.PathIdentifier;
import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.sdk.io.DataIOUtil;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestHandlerContext;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestProtocolWithHeader;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.server.shared.DefaultExecPathSelector;
import com.dynatrace.diagnostics.server.shared.ExecPathSelector;
import com.dynatrace.diagnostics.server.shared.util.ExportSessionRequestInfo;
import com.dynatrace.diagnostics.server.shared.util.ExportSessionsResult;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;

/**
 * Protocol for Performance Warehouse; way to request export sessions
 */
public class ExportSessionRequestProtocol extends ClientServerRequestProtocolWithHeader<ExportSessionRequestProtocol.ExportSessionRequestHeader, ExportSessionRequestInfo, ExportSessionsResult> {
	/**
	 * Target for the exported session on the client side; null on a server-side instance, which
	 * only reads requests and writes responses.
	 */
	private File exportFile;
	
	
	/**
	 * Dummy default constructor used on the server side
	 */
	public ExportSessionRequestProtocol() {}
	
	/**
	 * Real constructor for usage on the client side, to export session to given target export file ..file would be overwritten! 
	 * 
	 * @param exportFile target file for the exported session
	 */
	public ExportSessionRequestProtocol(File exportFile) {
		this.exportFile = exportFile;
	}
	

	@Override
	protected void writeRequestHeader(ExportSessionRequestHeader header, DataOutputInterface dataOutput) throws IOException {
		// The two header flags are written in a fixed order, and readRequestHeader must read them
		// in that same order.
		dataOutput.writeBoolean(header.isRequiresProcessingPaths());
		dataOutput.writeBoolean(header.isRequiresPerformanceWarehouseData());
	}

	@Override
	public ExportSessionRequestHeader readRequestHeader(DataInputInterface dataInput) throws IOException {
		// Uses the private no-argument constructor and sets the fields straight from the stream,
		// because the receiving side has only the two wire values and no selector to compute them
		// from.
		ExportSessionRequestHeader header = new ExportSessionRequestHeader();
		header.requiresProcessingPaths = dataInput.readBoolean();
		header.requiresPerformanceWarehouseData = dataInput.readBoolean();
		return header;
	}

	@Override
	public void writeRequest(ExportSessionRequestInfo requestInfo, DataOutputInterface dataOutput, ClientServerEmitterInterface emitter, ProgressInfoInterface progressInfo) throws IOException {
		// The header comes before the body and is derived from the selector, so
		// getExecPathSelector must not return null here.
		writeRequestHeader(new ExportSessionRequestHeader(requestInfo.getExecPathSelector()), dataOutput);
		// readRequest expects an int count followed by that many session references, so this call
		// has to produce that layout.
		emitter.emitSessionReferences(dataOutput, requestInfo.getSessionReference());
		emitter.emitString(dataOutput, requestInfo.getName());
		emitter.emitString(dataOutput, requestInfo.getSessionName());
		emitter.emitString(dataOutput, requestInfo.getSessionDescription());
		emitter.emitExecPathSelector(dataOutput, requestInfo.getExecPathSelector());
		// Disk space is the last field, written as a raw long.
		dataOutput.writeLong(requestInfo.getAvailableDiskspace());
	}

	@Override
	public ExportSessionRequestInfo readRequest(DataInputInterface dataInput, ClientServerResolverInterface resolver, ProgressInfoInterface progressInfo, ClientServerRequestHandlerContext context) throws IOException {
		// The header is read and discarded only so the stream position moves past its two booleans
		// to the session reference count.
		readRequestHeader(dataInput); //not using the information here
		int size = dataInput.readInt();
		// A negative count is rejected before any reference is resolved; a count of zero yields an
		// empty collection.
		if (size < 0) {
			throw new IOException("Invalid number of session references: " + size);
		}
		Collection<SessionReference> collection = new ArrayList<SessionReference>();
		for (int i = 0; i < size; i++) {
			collection.add(resolver.resolveSessionReference(dataInput));
		}
		
		String name = resolver.resolveString(dataInput);
		String sessionName = resolver.resolveString(dataInput);
		String sessionDescription = resolver.resolveString(dataInput);
		DefaultExecPathSelector selector = resolver.resolveExecPathSelector(dataInput);
		long availableDiskspace = dataInput.readLong();
		
		// The constructor takes the selector before sessionName and sessionDescription, which is
		// not the order in which they were read.
		return new ExportSessionRequestInfo(collection, name, selector, sessionName, sessionDescription, availableDiskspace);
	}

	@Override
	public void writeResponse(ExportSessionsResult response, DataOutputInterface dataOutput, ClientServerEmitterInterface emitter, ClientServerRequestHandlerContext context) throws IOException {
		// The result always goes first. The file bytes follow only when the result names a file,
		// and readResponse tests the same condition to decide whether to read them.
		emitter.emitExportSessionResult(dataOutput, response);
		if (response.getExportedSessionFile() != null) {
			DataIOUtil.writeFile(dataOutput, response.getExportedSessionFile());
		}
	}

	@Override
	public ExportSessionsResult readResponse(DataInputInterface dataInput, ClientServerResolverInterface resolver, ProgressInfoInterface progressInfo) throws IOException {
		// Only a client-side instance built with a target file may read a response. This check
		// runs only when assertions are enabled.
		assert exportFile != null : "The " + this.getClass().getSimpleName() + " has to be initialized with a target location for the exported file";
		
		ExportSessionsResult response = resolver.resolveExportSessionResult(dataInput); 
		if (response.getExportedSessionFile() != null) {
			//the exported file content follows in the stream
			response.setExportedSessionFile(exportFile);
			DataIOUtil.readFile(dataInput, exportFile, progressInfo);
		}
		
		return response;
	}

	@Override
	public int getRequestCode() {
		return 47;
	}

	//header information computed by the client before sending the request
	
	public static class ExportSessionRequestHeader {

		
		/** Whether at least one {@link PathIdentifier} has no known storage location ({@link PathIdentifier#isStorageLocationKnown()}) */
		private boolean requiresProcessingPaths;
		/** Whether the StorageOption of the {@link ExecPathSelector#getStorageOptions()} is not {@link ExecPathSelector.StorageOptions#PURE_PATHS_ONLY} */
		private boolean requiresPerformanceWarehouseData;

		private ExportSessionRequestHeader() { }
		
		private ExportSessionRequestHeader(DefaultExecPathSelector execPathSelector) {
			// Any storage option other than PURE_PATHS_ONLY marks the request as needing
			// performance warehouse data.
			if (execPathSelector.getStorageOptions() == ExecPathSelector.StorageOptions.PURE_PATHS_ONLY) {
				requiresPerformanceWarehouseData = false;
			} else {
				requiresPerformanceWarehouseData = true;
			}
			
			// Set to true as soon as one identifier has no known storage location, and the loop
			// stops there. For example, with identifiers [known, unknown, known] it becomes true
			// at the second one. A null identifier list leaves it false.
			requiresProcessingPaths = false;
			if (execPathSelector.getPathIdentifiers() != null) {
				for (PathIdentifier pathIdentifier : execPathSelector.getPathIdentifiers()) {
					if (!pathIdentifier.isStorageLocationKnown( )) {
						requiresProcessingPaths = true;
						break;
					}
				}
			}
		}
		
		public boolean isRequiresProcessingPaths() {
			return requiresProcessingPaths;
		}
		
		/**
		 * Whether performance warehouse data is required
		 * 
		 * @return whether performance warehouse data is required
		 */
		public boolean isRequiresPerformanceWarehouseData() {
			return requiresPerformanceWarehouseData;
		}

	}
}
