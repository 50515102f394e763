package com.dynatrace.diagnostics.sdk.communication;

import com.dynatrace.diagnostics.core.serialization.abstracts.AbstractCachedSerializers;
import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;

import java.io.IOException;

/**
 * Base of a request/response pair: the request is checked, then written after a standard header
 * (its request id) unless the subclass writes its own; the response is read into the pair.
 *
 * @param <ReqType> the type of the request
 * @param <ResType> the type of the response
 */
public abstract class AbstractRequestResponse<ReqType, ResType> implements RequestResponse<ReqType, ResType> {

	protected final ExceptionHandlerInterface exceptionHandler;
	protected final ReqType request;
	protected final ProgressInfoInterface progressInfo;
	protected ResType response;
	private String errorMessage;

	protected AbstractRequestResponse(ExceptionHandlerInterface exceptionHandler, ReqType request, ProgressInfoInterface progressInfo, ResType response) {
		this.exceptionHandler = exceptionHandler;
		this.request = request;
		this.progressInfo = progressInfo;
		this.response = response;
	}

	@Override
	public ReqType getRequest() {
		return request;
	}

	@Override
	public ResType getResponse() {
		return response;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	protected void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	/**
	 * Throws if the request must not be written.
	 */
	protected void validateRequest() {
	}

	/**
	 * @return whether the request id is written before the request data
	 */
	protected boolean writeStandardHeader() {
		return true;
	}

	@Override
	public void writeRequest(DataOutputInterface output, AbstractCachedSerializers<?, ?> serializers) throws IOException {
		validateRequest();
		if (writeStandardHeader()) {
			output.writeInt(getRequestId());
		}
		writeRequestData(output, serializers);
	}

	public abstract void writeRequestData(DataOutputInterface output, AbstractCachedSerializers<?, ?> serializers) throws IOException;
}
