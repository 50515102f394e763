package com.dynatrace.diagnostics.sdk.communication;

import com.dynatrace.diagnostics.core.serialization.abstracts.AbstractCachedSerializers;
import com.dynatrace.diagnostics.core.serialization.interfaces.ResolverInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;

import java.io.IOException;

/**
 * A request and the response it is answered with, written and read as one pair.
 *
 * @param <ReqType> the type of the request
 * @param <ResType> the type of the response
 */
public interface RequestResponse<ReqType, ResType> {

	int getRequestId();

	ReqType getRequest();

	ResType getResponse();

	void writeRequest(DataOutputInterface output, AbstractCachedSerializers<?, ?> serializers) throws IOException;

	void readResponse(DataInputInterface input, ResolverInterface resolver) throws IOException;
}
