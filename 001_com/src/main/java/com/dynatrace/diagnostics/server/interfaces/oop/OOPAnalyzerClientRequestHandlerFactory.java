/*
 * Turns the three OOP analyzer request codes that arrive on the analyzer client side into handler
 * objects. getRequestHandler maps a code to a new inner handler. Each handler reads its request
 * through the shared protocol, executes it against the analyzer client, and writes the Boolean or
 * data response back through the same protocol. The constructor stores the client and protocol and
 * sets the static serialization factory, which every instance shares. Unknown codes are logged and
 * yield null.
 */
package com.dynatrace.diagnostics.server.interfaces.oop;

import com.dynatrace.diagnostics.sdk.communication.SessionRequestHandler;
import com.dynatrace.diagnostics.sdk.communication.SessionRequestHandlerFactory;
import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestHandler;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestHandlerContext;
import com.dynatrace.diagnostics.server.interfaces.dump.data.DumpMainIdRecord;
import com.dynatrace.diagnostics.server.interfaces.memory.MemDumpPostProcessingResult;
import com.dynatrace.diagnostics.server.interfaces.memory.MemoryDumpAccessor;
import com.dynatrace.diagnostics.server.protocol.OOPAnalyzerProtocol;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory;
import com.dynatrace.diagnostics.server.shared.request.OOPAnalyzerGetDumpDataRequest;
import com.dynatrace.diagnostics.server.shared.request.OOPAnalyzerGetDumpDataResponse;
import com.dynatrace.diagnostics.server.shared.request.OOPAnalyzerProgressUpdateRequest;
import com.dynatrace.diagnostics.server.shared.request.OOPAnalyzerSendResultRequest;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Request-handler factory class, extracts requests and calls {@link OOPAnalyzerClient} methods.
 * 
 */
public class OOPAnalyzerClientRequestHandlerFactory implements SessionRequestHandlerFactory<ClientServerRequestHandlerContext, ClientServerEmitterInterface, ClientServerResolverInterface> {
	// Logger for this class
	private static final Logger logger = Logger.getLogger(OOPAnalyzerClientRequestHandlerFactory.class.getName());

	/** our reference to the analyzer client */
	private final OOPAnalyzerClient analyzerClient;
	
	/** the OOPAnalyzerProtocol implementation to use */
	private final OOPAnalyzerProtocol protocol;

	/** session serialization factory object */
	static ClientServerSerializationFactory<ClientServerEmitterInterface, ClientServerResolverInterface> serializationFactory;
	
	/**
	 * Static, so it is shared by every instance and set once from the current version when the
	 * class loads.
	 */
	static Version version = Version.current;

	/**
	 * Constructor.<br>
	 * Needs the {@link OOPAnalyzerClient} to be used and the {@link OOPAnalyzerProtocol} implementation to use.
	 * 
	 * @param analyzerClient the {@link OOPAnalyzerClient} object to use
	 * @param protocol the factory implementation for {@link OOPAnalyzerProtocol}
	 */
	public OOPAnalyzerClientRequestHandlerFactory(
			OOPAnalyzerClient analyzerClient, 
			OOPAnalyzerProtocol protocol) {
		this.analyzerClient = analyzerClient;
		this.protocol = protocol;
		// initialize the serialization factory
		try {
			// The result goes into a static field, so each new factory replaces the serialization
			// factory that all instances see.
			serializationFactory = (ClientServerSerializationFactory) ClientServerSerializationFactory.getInstance();
		} catch (Exception e) {
			// Any failure, including Errors caught below as Throwable, is logged and rethrown
			// unchecked, so construction fails instead of producing a factory without
			// serialization.
			logger.log(Level.SEVERE, "error while creating OOPAnalyzerClientRequestHandlerFactory", e); //$NON-NLS-1$
			throw new RuntimeException(e);
		} catch (Throwable t) {
			logger.log(Level.SEVERE, "error while creating OOPAnalyzerClientRequestHandlerFactory", t); //$NON-NLS-1$
			throw new RuntimeException(t);
		}
	}

	
	
	
    /**
     * Base for the three handlers. It accepts every request without inspecting the input and does
     * nothing once a response has been written.
     */
    private abstract class OOPRequestHandler<REQ, RES> implements ClientServerRequestHandler<REQ, RES> {

		@Override
		public boolean likesToHandle(DataInputInterface in, ClientServerResolverInterface resolver) {
			return true;
		}

		public void responseWritten(RES response) {}
    	
    }	
	
	// ------------------------------------
	// code for the request handler classes
	// ------------------------------------
	
	private class GetDumpDataRequestHandler extends OOPRequestHandler<OOPAnalyzerGetDumpDataRequest, OOPAnalyzerGetDumpDataResponse> {

		/**
		 * Must match the code that getRequestHandler maps to this handler.
		 */
		public int getRequestCode() {
			return 4;
		}

		@Override
		public OOPAnalyzerGetDumpDataRequest readRequest(DataInputInterface in,
				ClientServerResolverInterface resolver, ProgressInfoInterface clientProgressInfo, ClientServerRequestHandlerContext context) throws IOException {
			return protocol.readDumpGetDataRequest(in, resolver);
		}

		@Override
		public void writeResponse(OOPAnalyzerGetDumpDataResponse response, DataOutputInterface out,
				ClientServerEmitterInterface emitter, ClientServerRequestHandlerContext context) throws IOException {
			// Transfer progress comes from the response object itself, not from the progress info
			// passed to readRequest.
			protocol.doDumpGetDataResponse(out, emitter, response, response.getTransferProgressInfo());
		}

		@Override
		public OOPAnalyzerGetDumpDataResponse execute(OOPAnalyzerGetDumpDataRequest request, ProgressInfoInterface progressInfo, ClientServerRequestHandlerContext context) {
			// Fetches the dump data for the main record named in the request and reports progress
			// through the supplied progress info.
			return analyzerClient.getDumpData(progressInfo, request.getDumpMainRecord());
		}
		
	}

	private class ProgressUpdatehandler extends OOPRequestHandler<OOPAnalyzerProgressUpdateRequest, Boolean> {

		public int getRequestCode() {
			return 2;
		}

		@Override
		public OOPAnalyzerProgressUpdateRequest readRequest(DataInputInterface in,
				ClientServerResolverInterface resolver, ProgressInfoInterface clientProgressInfo,
				ClientServerRequestHandlerContext context) throws IOException {
			return protocol.readProgressUpdateRequest(in, resolver);
		}

		@Override
		public void writeResponse(Boolean response, DataOutputInterface out,
				ClientServerEmitterInterface emitter, ClientServerRequestHandlerContext context) throws IOException {
			protocol.doProgressUpdateResponse(out, emitter, response);
		}

		@Override
		public Boolean execute(OOPAnalyzerProgressUpdateRequest request, ProgressInfoInterface progressInfo,
				ClientServerRequestHandlerContext context) {
			// Passes every field of the progress request to the client; the Boolean it returns
			// becomes the response.
			return analyzerClient.handleProgressUpdate(request.getType(), request.getDumpMainId(), request.getProgress(), request.getProgressMessage(), request.isError(), request.isDone(), request.getErrorCode());
		}
		
	}

	private class PostProcessFinishedHandler extends OOPRequestHandler<OOPAnalyzerSendResultRequest, Boolean> {

		public int getRequestCode() {
			return 5;
		}

		@Override
		public OOPAnalyzerSendResultRequest readRequest(
				DataInputInterface in, ClientServerResolverInterface resolver, ProgressInfoInterface clientProgressInfo, ClientServerRequestHandlerContext context)
				throws IOException {
			// The main id record is read outside the try, so a failure here propagates as an
			// IOException. A successful read leaves the record available for the fallback request
			// below.
			DumpMainIdRecord dumpMainRecord = protocol.readDumpMainIdRecord(in, resolver);
			try {
				// An IOException while reading the result does not reach the caller. Instead, a
				// request carrying an error result is returned, so execute still hands the failure
				// to the client.
				return protocol.readSendResultRequest(in, resolver, analyzerClient, dumpMainRecord);
			} catch (IOException e) { 
				logger.log(Level.SEVERE, "error while post-processing using analysis-server", e); //$NON-NLS-1$
				// error-code for a failed download of the post-processed result
				int errorCode = 55;
				String errorMessage = e.getMessage();
				// Only a message that contains both "disk" and "space" switches to code 56 and a
				// disk-space text. A null message keeps code 55 and a null error message.
				if (errorMessage != null && errorMessage.contains("disk") && errorMessage.contains("space")) { //$NON-NLS-1$ //$NON-NLS-2$
					// The resource access is used as a MemoryDumpAccessor for the tier name, the
					// size estimate and the free space.
					MemoryDumpAccessor dumpAccessor = (MemoryDumpAccessor) analyzerClient.getResourceDumpAccess();
					// error-code for running out of disk-space while receiving
					errorCode = 56;
					errorMessage = "Out of disk-space on " + dumpAccessor.getTierName() + " while receiving post-processed snapshot.";  //$NON-NLS-1$//$NON-NLS-2$
					long currDumpSizeEstimate = dumpAccessor.getEstimatedSizeAfterPostprocessing(dumpMainRecord);
					long availableDiskspace = dumpAccessor.getStoredSessionManager().getFreeSpace();
					if (availableDiskspace < currDumpSizeEstimate) {
						// The shortfall is reported in whole MB, truncated by integer division.
						// For example, an estimate of 3145728000 bytes with 1048576000 bytes free
						// gives 2097152000 / 1024 / 1024 = 2000 MB.
						errorMessage += " Please free up " + ((currDumpSizeEstimate - availableDiskspace) / 1024 / 1024) + " MB of disk-space."; //$NON-NLS-1$ //$NON-NLS-2$
					}
				}

				// create request object
				OOPAnalyzerSendResultRequest requestObj = new OOPAnalyzerSendResultRequest(dumpMainRecord);

				// add storing-failed result
				MemDumpPostProcessingResult resultObj = new MemDumpPostProcessingResult();
				resultObj.setErrorCode(errorCode);
				resultObj.setErrorMessage(errorMessage);
				// The failure travels as the post-processing result, so receiveResult handles it
				// like any other outcome.
				requestObj.setPostProcessingResult(resultObj);
				
				return requestObj;

			}
		}

		@Override
		public void writeResponse(Boolean response, DataOutputInterface out,
				ClientServerEmitterInterface emitter, ClientServerRequestHandlerContext context) throws IOException {
			protocol.doSendResultResponse(out, emitter, response);
		}

		@Override
		public Boolean execute(OOPAnalyzerSendResultRequest request, ProgressInfoInterface progressInfo, ClientServerRequestHandlerContext context) {
			// Gets either the request that was read or the error fallback built in readRequest.
			// The client's Boolean answer is written back as the response.
			return analyzerClient.receiveResult(request);
		}
		
	}

	// factory method for request-handlers
	
	public SessionRequestHandler<?, ?, ClientServerRequestHandlerContext, ClientServerEmitterInterface, ClientServerResolverInterface> getRequestHandler(int requestCode) {
		
		// Each call creates a new handler; the inner classes share this factory's client and
		// protocol.
		switch (requestCode) {
		case 4: {
			return new GetDumpDataRequestHandler();
		}
		case 2: {
			return new ProgressUpdatehandler();
		}
		case 5: {
			return new PostProcessFinishedHandler();
		}
		}
		

		// Any code other than 4, 2 or 5 is logged as severe and gets no handler.
		logger.severe("unknown OOPAnalyzer request on OOPAnalyzerClient side: " + requestCode); //$NON-NLS-1$
		return null;
	}


	/**
	 * No per-request context is created, so handlers receive null as their context. None of them
	 * read it.
	 */
	@Override
	public ClientServerRequestHandlerContext createContext() {
		// no context needed here
		return null;
	}


}
