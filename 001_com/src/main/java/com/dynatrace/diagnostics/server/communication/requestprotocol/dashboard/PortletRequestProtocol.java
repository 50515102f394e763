package com.dynatrace.diagnostics.server.communication.requestprotocol.dashboard;

import com.dynatrace.diagnostics.core.serialization.SerializationManager;
import com.dynatrace.diagnostics.sdk.dashboard.AbstractDashboardPartConfig;
import com.dynatrace.diagnostics.sdk.dashboard.PortletInitializationException;
import com.dynatrace.diagnostics.sdk.dashboard.PortletTypeInterface;
import com.dynatrace.diagnostics.sdk.dashboard.RequestResponseHandlerInterface;
import com.dynatrace.diagnostics.sdk.dashboard.ZeroUtils;
import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.timeframes.LocationIndependentTimeframe;
import com.dynatrace.diagnostics.sdk.dashboard.requests.CustomPortletResponse;
import com.dynatrace.diagnostics.sdk.dashboard.requests.CustomSessionBasedRequest;
import com.dynatrace.diagnostics.sdk.dashboard.requests.InteractivePortletRequest;
import com.dynatrace.diagnostics.sdk.dashboard.requests.PortletRequestInterface;
import com.dynatrace.diagnostics.sdk.dashboard.requests.PortletResponseInterface;
import com.dynatrace.diagnostics.sdk.dashboard.requests.RequestResponseCreatorInterface;
import com.dynatrace.diagnostics.sdk.dashboard.requests.RequestResponseType;
import com.dynatrace.diagnostics.sdk.dashboard.requests.SessionBasedRequest;
import com.dynatrace.diagnostics.sdk.io.DataIOUtil;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.sdk.sessions.SessionType;
import com.dynatrace.diagnostics.sdk.sessions.StoredSessionReference;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestHandlerContext;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestProtocol;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.server.shared.request.InternalPortletRequest;
import com.dynatrace.diagnostics.server.shared.request.MemoryDumpFieldValuesRequest;
import com.dynatrace.diagnostics.server.shared.request.ResourceDumpContentRequest;
import com.dynatrace.diagnostics.server.shared.sdk.dashboard.analytics.PortletRequestInfo;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.logging.LoggerFactory;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class implements the {@link ClientServerRequestProtocol} interface for a
 * request for the server to provide dashboard data information in form of a
 * {@link PortletRequestInterface} object. When this protocol is used, the client
 * thread expects the deserialized response to be the
 * {@link PortletResponseInterface} data object filled with the requested
 * information.
 * 
 */
public class PortletRequestProtocol implements
		ClientServerRequestProtocol<PortletRequestInfo, PortletResponseInterface>, ResponseDeserializer {

	private static final Logger logger = LoggerFactory.make();

	/**
	 * Wrapper class for error response codes that can be sent via the dashboard
	 * service contract for portlet requests.
	 */
	public static class IllegalPortletResponseException extends IOException {

		private static final long serialVersionUID = 1L;
		
		/** the referenced response code */
		private final int responseCode;
		
		public int getResponseCode() {
			return responseCode;
		}
		
		/**
		 * Creates a new instance of the exception with the given response-code
		 * @param responseCode
		 */
		public IllegalPortletResponseException(int responseCode) {
			this.responseCode = responseCode;
		}
	}

	/**
	 * Reference to the portlet type object for this request
	 */
	private final PortletTypeInterface portletType;

	/**
	 * Response object that will be filled with the deserialized response data.
	 */
	private final PortletResponseInterface response;

	/** default constructor without portlet type and response object */
	public PortletRequestProtocol() {
		// Instances built this way have neither a portlet type nor a response, so they suit only
		// readRequest and writeResponse, which take both from the stream or their arguments;
		// writeRequest and readResponse need the other constructor.
		this.portletType = null;
		this.response = null;
	}

	/**
	 * Creates a new instance of portlet request protocol.
	 * 
	 * @param portletType
	 *            the portlet type of the data responding portlet instance
	 * @param response
	 *            an instance of the response object that will be filled with the
	 *            deserialized response values of the request
	 */
	public PortletRequestProtocol(PortletTypeInterface portletType, PortletResponseInterface response) {
		this.response = response;
		this.portletType = portletType;
	}

	@Override
	public int getRequestCode() {
		return 10;
	}

	@Override
	public void writeRequest(PortletRequestInfo request, DataOutputInterface output,
			ClientServerEmitterInterface emitter, ProgressInfoInterface progressInfo) throws IOException {
		// Only checked with assertions enabled; otherwise a null type fails later in
		// writePortletHeader.
		assert (this.portletType != null) : "A portlet type member is required to write a portlet request";
		PortletRequestInterface pri = request.getPortletRequestInterface();

		// write the request 'header'
		writePortletHeader(pri, output, emitter);
		
		// write the request type as integer to the stream
		output.writeInt(pri.getRequestType().ordinal());
		
		// write the request-id to the stream
		output.writeInt(pri.getRequestId());
		
		// write the requests counter
		output.writeLong(pri.getInternalRequestCounter());

		// write the contents of the request
		SerializationManager.serializeObject(pri, request.getPortletRequestInterface().getClass(), output, emitter,
			this.portletType.getPluginSerializerSpaceID()	);
	}

	/**
	 * Reads the request data for a portlet request
	 * @param input the data input
	 * @param resolver the resolver for the deserialization
	 * @param portletType the portlet type
	 * @param pri the portlet request object
	 * @throws IOException
	 */
	public static void readPortletRequest(final DataInputInterface input, final ClientServerResolverInterface resolver,
			final PortletTypeInterface portletType, final PortletRequestInterface pri) throws IOException {
		// read the object deserialized
		if (portletType != null) {
			// The plugin serializer space of the portlet type lets plugin-specific fields resolve;
			// without a type the default space is used.
			SerializationManager.deserializeObject(pri, pri.getClass(), input, resolver, portletType.getPluginSerializerSpaceID());
		} else {
			SerializationManager.deserializeObject(pri, pri.getClass(), input, resolver);
		}
	}

	/**
	 * Reads and returns the request header of a portlet request.
	 * @param input the data input
	 * @param resolver the resolver for de-serializing objects
	 * @return the resolved request-header object
	 * @throws IOException in case of a de-serialization issue
	 */
	public static PortletRequestHeader readRequestHeader(final DataInputInterface input,
			final ClientServerResolverInterface resolver) throws IOException {
		// first is a string value that is the id of the portlet type in question
		final String portletTypeId = resolver.resolveString(input);
		// Returns null for an unknown id; the rest of the header is still read so the caller sees
		// the id in its error.
		final PortletTypeInterface portletType = AbstractDashboardPartConfig.getPortletTypeRegistry().getPortletType(portletTypeId);

		// next value is the request flags bitmask
		final int requestFlags = input.readInt();
	
		// check if session-based-flag is set
		SessionType sessionType = null;
		String sessionIdentifier = null;
		// The session type and id are only present when this flag is true, matching
		// writePortletHeader.
		final boolean sessionRequest = input.readBoolean();
		if (sessionRequest) {
			// read the session type and identifier in case of a session-based request
			sessionType = SessionType.fromOrd(input.readInt());
			sessionIdentifier = resolver.resolveString(input);
		}
		
		// return request header wrapper object
		return new PortletRequestHeader(portletTypeId, portletType, sessionRequest, sessionType, sessionIdentifier, requestFlags);
	}
	
	/**
	 * Writes the 'header'(the non-data-object information written on every request verb) of a portlet-requests
	 * 
	 * @param pri
	 *            the portlet request that is between client and server
	 * @param output
	 *            the data output
	 * @param emitter
	 *            the emitter doing the stream serialization
	 * 
	 * @throws IOException
	 */
	private void writePortletHeader(PortletRequestInterface pri, DataOutputInterface output,
			ClientServerEmitterInterface emitter) throws IOException {
		// always write the portlet type id as string 
		emitter.emitString(output, this.portletType.getId());
		
		// write the request flags
		int requestFlags = DataIOUtil.createIntBitmask(pri.getRequestFlags());
		output.writeInt(requestFlags);
		
		// handle session-based-requests
		boolean sessionBasedRequest = requiresSessionReference(pri);
		output.writeBoolean(sessionBasedRequest);
		if (sessionBasedRequest) {
			// write the session type and the sessions unique identifier (in that order)
			SessionReference sessionReference = null;
			// Any other request flagged by requiresSessionReference is cast to
			// CustomSessionBasedRequest, so the dump request types listed there must implement it.
			if (pri instanceof SessionBasedRequest) {
				sessionReference = ((SessionBasedRequest)pri).getSessionReference();
			} else {
				sessionReference = ((CustomSessionBasedRequest)pri).getSessionReference();
				if (sessionReference == null) {
					// A missing reference is replaced so a type and id are still written and the
					// reader's fixed layout holds.
					sessionReference = new StoredSessionReference(null);
				}
			}
			output.writeInt(sessionReference.getType().ordinal());
			emitter.emitString(output, sessionReference.getUniqueSessionId());
		}
	}

	/**
	 * Returns whether or not the passed portlet request requires a session reference to be sent via the client/server API.
	 * @param pri the portlet request 
	 * @return true if a session reference must be sent, false if not
	 */
	private boolean requiresSessionReference(PortletRequestInterface pri) {
		// add all session-based-requests to that check
		boolean requiresSessionRef = false;
		// A request type that needs a session but is not listed here gets a header without session
		// fields.
		requiresSessionRef |= (pri instanceof SessionBasedRequest);
		
		// add session-specific requests
		requiresSessionRef |= (pri instanceof ResourceDumpContentRequest);
		requiresSessionRef |= (pri instanceof MemoryDumpFieldValuesRequest);
		
		return requiresSessionRef;
	}

	@Override
	public PortletRequestInfo readRequest(DataInputInterface input, ClientServerResolverInterface resolver,
			ProgressInfoInterface progressInfo, ClientServerRequestHandlerContext context) throws IOException {
		PortletRequestInfo requestInfo = null;
		
		// read the request header object
		PortletRequestHeader requestHeader = readRequestHeader(input, resolver);
		final PortletTypeInterface portletType = requestHeader.getPortletType(); 
		// Skips the body when the type is unknown: an error is recorded, null is returned and
		// nothing after the header is read.
		requestHeader.getRequestFlags();
		
		// make sure there is a portlet type object available
		if (portletType == null) {
			progressInfo.error("Unable to resolve portlet with id '" + requestHeader.getPortletTypeId() + "'");
		} else {
			RequestResponseCreatorInterface creator = null;
			RequestResponseHandlerInterface handler = null;
			try {
				// If either factory throws, the exception is only logged; with no creator the body
				// is not read and null is returned.
				creator = portletType.createRequestResponseCreator();
				handler = portletType.createRequestResponseHandler();
			} catch (PortletInitializationException rre) {
				logger.log(Level.WARNING, "error while creating request-response creator/handler: " + rre.getMessage(), rre);
			}
			if (creator != null) {
				// read the type of the request and create the correct request instance to read the data into.
				final int typeOrdinal = input.readInt();
				// Ordinal as written by writeRequest.
				RequestResponseType requestType = RequestResponseType.values()[typeOrdinal];
				
				// read the request-id and counter
				int requestId = input.readInt();
				long requestCounter = input.readLong();

				PortletRequestInterface request = creator.createPortletRequest(requestType, requestId);
				// Copied onto the response below so the client can match the answer to its
				// request.
				request.setInternalRequestCounter(requestCounter);
				readPortletRequest(input, resolver, portletType, request);

				// Create an empty response object for the incoming portlet request type.
				PortletResponseInterface request_response = creator.createPortletResponse(request);

				// a request without response object is finished right away
				if (request_response != null) {
					request_response.setInternalRequestCounter(request.getInternalRequestCounter());
					if (request_response instanceof CustomPortletResponse) {
						((CustomPortletResponse)request_response).setPortletType(portletType);
					}
					
					// build the request-info if there was no error while resolving objects
					if (!progressInfo.isCanceled() && !progressInfo.isErroneous()) {
						requestInfo = new PortletRequestInfo(handler, portletType, request, request_response);
					}
				} else {
					progressInfo.done();
				}
			}

		}
		return requestInfo;

	}

	@Override
	public void writeResponse(PortletResponseInterface response, DataOutputInterface output,
			ClientServerEmitterInterface emitter, ClientServerRequestHandlerContext context) throws IOException {
		PortletTypeInterface responsePortletType = null;
		if (response instanceof CustomPortletResponse) {
			responsePortletType = ((CustomPortletResponse)response).getPortletType();
		}
		
		// Responses that are also interactive or internal requests are rejected before anything is
		// written.
		if (response instanceof InteractivePortletRequest) {
			throw new UnsupportedOperationException("Interactive responses are not intended to be serialized");
		} else if (response instanceof InternalPortletRequest) {
			throw new UnsupportedOperationException("Internal responses are not intended to be serialized");
		}

		// Response layout: response id, counter, timeframe flag with optional timeframe, object
		// body, then the footer (session reference, session-error flag). readResponseWithoutFooter
		// and readResponseFooter must read in this order.
		if (response != null) {
			// write the response-id first
			output.writeInt(response.getResponseId());
			
			// write the response counter
			output.writeLong(response.getInternalRequestCounter());
			
			// check if the response carries some extra auto-timeframe information that needs to be read on client side
			LocationIndependentTimeframe autoTimeframe = response.getAutoTimeframe();
			if (autoTimeframe == null) {
				output.writeBoolean(false);
			} else {
				output.writeBoolean(true);
				emitter.emitLocationIndependentTimeframe(output, autoTimeframe);
			}
			
			// Now serialize the response class
			if (responsePortletType != null) {
				// Uses the same plugin serializer space that readRequest handed to the custom
				// response.
				SerializationManager.serializeObject(response, response.getClass(), output, emitter,
						responsePortletType.getPluginSerializerSpaceID());
			} else {
				SerializationManager.serializeObject(response, response.getClass(), output, emitter);
			}
			
			// write the updated session reference that must be written with the response
			emitter.emitSessionReference(output, response.getUpdatedSessionReference());
			// write the session-error flag
			output.writeBoolean(response.isSessionError());
		} else {
			// Only the marker is written; the reader stops at the id check and reads no footer.
			output.writeInt(-2);
		}
	}

	@Override
	public PortletResponseInterface readResponse(DataInputInterface input, ClientServerResolverInterface resolver,
		ProgressInfoInterface progressInfo) throws IOException {
		// Relies on the response passed to the two-argument constructor; its response id is
		// checked against the stream.
		readResponseWithoutFooter(this, input, resolver, progressInfo, this.portletType, this.response);
		readResponseFooter(input, resolver, response);
		return this.response;
	}

	/**
	 * Reads the footer part of a portlet-response
	 * 
	 * @param input data input
	 * @param resolver the current resolver
	 * @param response the portlet response to write the response into
	 * @throws IOException
	 */
	private static void readResponseFooter(DataInputInterface input, ClientServerResolverInterface resolver, PortletResponseInterface response) throws IOException {
		// Set the updated session reference sent by the server
		response.setUpdatedSessionReference(resolver.resolveSessionReference(input));
		
		// Set the session-error flag
		response.setSessionError(input.readBoolean());
	}

	/**
	 * Reads the response of a portletRequest without the footer part of the
	 * response.
	 * 
	 * @param deser
	 *            the de-serializer that will be called to de-serialize the
	 *            {@link PortletResponseInterface} object.
	 * @param input
	 *            tha data input
	 * @param resolver
	 *            the current resolver
	 * @param progressInfo
	 *            the current progress info
	 * @param portletType
	 *            portlet type used for serialization plugins
	 * @param response
	 *            the portlet response to write the response into
	 * 
	 * @throws IOException
	 *             in case of a exchange related error.
	 */
	public static void readResponseWithoutFooter(ResponseDeserializer deser, DataInputInterface input, ClientServerResolverInterface resolver,
		ProgressInfoInterface progressInfo, PortletTypeInterface portletType, PortletResponseInterface response) throws IOException {
		
		// First check the response-id as integer
		final int responseId = input.readInt();

		// -2 is written by the server when there was no response
		if (!ZeroUtils.isZeroDashboardActive() && responseId == -2) {
			throw new IllegalPortletResponseException(responseId);
		}

		// The response-id must match the objects response-id
		if (response.getResponseId() != responseId) {
			throw new IOException("Unexpected response id received by portlet request: " + responseId);
		}
		readResponseBody(deser, input, resolver, portletType, response);
	}

	/**
	 * Reads a portlet response whose response id has already been read and checked: the body and
	 * the footer. The serializer space is the one of the response's portlet type, as on writing.
	 */
	public static void readResponseAfterId(DataInputInterface input, ClientServerResolverInterface resolver,
		PortletResponseInterface response) throws IOException {
		PortletTypeInterface portletType = response instanceof CustomPortletResponse ? ((CustomPortletResponse) response).getPortletType() : null;
		readResponseBody(new PortletRequestProtocol(), input, resolver, portletType, response);
		readResponseFooter(input, resolver, response);
	}

	/**
	 * Reads what follows the response id: counter, optional auto-timeframe and the data object.
	 */
	private static void readResponseBody(ResponseDeserializer deser, DataInputInterface input, ClientServerResolverInterface resolver,
		PortletTypeInterface portletType, PortletResponseInterface response) throws IOException {
		// read the response counter and set it on the response
		final long responseCounter = input.readLong();
		response.setInternalRequestCounter(responseCounter);
		
		// check if an extra auto-timeframe object is expected
		boolean autoTimeframeExists = input.readBoolean();
		if (autoTimeframeExists) {
			response.setAutoTimeframe(resolver.resolveLocationIndependentTimeframe(input));
		}
		
		// now read the data object
		if (portletType != null) {
			deser.deserialize(response, input, resolver, portletType.getPluginSerializerSpaceID());
		} else {
			deser.deserialize(response, input, resolver, null);
		}
	}

	/**
	 * this method will be called by the {@link #readResponse(DataInputInterface, ClientServerResolverInterface, ProgressInfoInterface)}
	 * method to de-serialize the {@link PortletResponseInterface} object.
	 */
	@Override
	public <T extends PortletResponseInterface> void deserialize(T response, DataInputInterface input,
			ClientServerResolverInterface resolver, String serializerSpaceId) throws IOException {
		// Default deserializer; other protocols pass their own ResponseDeserializer to
		// readResponseWithoutFooter.
		SerializationManager.deserializeObject(response, response.getClass(), input, resolver, serializerSpaceId);
	}
}
