/*
 * Adapts a job-center operation to the session request handler contract. The constructor picks a
 * wire protocol for the given protocol version, and that protocol supplies the request code,
 * decodes requests and encodes responses. Subclasses supply only the protocol factory and the
 * operation run against the job center. Reading, writing and the request code each delegate to the
 * protocol, while the three-argument execute forwards to the subclass together with the job center
 * stored at construction.
 */
package com.dynatrace.diagnostics.scheduling.protocol;

import com.dynatrace.diagnostics.core.serialization.abstracts.CommonEmitterInterface;
import com.dynatrace.diagnostics.core.serialization.abstracts.CommonResolverInterface;
import com.dynatrace.diagnostics.scheduling.api.JobCenterInterface;
import com.dynatrace.diagnostics.scheduling.protocol.requests.JobMonitorRequestProtocol;
import com.dynatrace.diagnostics.sdk.communication.SessionRequestHandler;
import com.dynatrace.diagnostics.sdk.communication.VoidContext;
import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;

/**
 * Server side of a job monitor request: reads the request with the protocol chosen for the
 * protocol version, runs it against the job center and writes the answer.
 */
public abstract class BaseJobMonitorRequestHandler<REQ, RES> implements SessionRequestHandler<REQ, RES, VoidContext, CommonEmitterInterface, CommonResolverInterface> {

	private final JobCenterInterface jobCenter;
	private final JobMonitorRequestProtocol<REQ, RES> protocol;

	protected BaseJobMonitorRequestHandler(JobCenterInterface jobCenter, Version protocolVersion) {
		this.jobCenter = jobCenter;
		// Calls an abstract method from the constructor, so subclass implementations run before
		// the subclass's own fields are set and must depend only on the version argument.
		this.protocol = createRequestProtocol(protocolVersion);
	}

	protected abstract JobMonitorRequestProtocol<REQ, RES> createRequestProtocol(Version protocolVersion);

	protected abstract RES execute(REQ request, JobCenterInterface jobCenter, ProgressInfoInterface progressInfo) throws Exception;

	@Override
	public int getRequestCode() {
		return protocol.getRequestCode();
	}

	@Override
	public boolean likesToHandle(DataInputInterface in, CommonResolverInterface resolver) {
		// Returns true without reading from in, leaving the stream untouched for readRequest.
		return true;
	}

	@Override
	public REQ readRequest(DataInputInterface in, CommonResolverInterface resolver, ProgressInfoInterface progressInfo, VoidContext context) throws IOException {
		return protocol.readRequest(in, resolver, progressInfo, context);
	}

	@Override
	public void writeResponse(RES response, DataOutputInterface out, CommonEmitterInterface emitter, VoidContext context) throws IOException {
		protocol.writeResponse(response, out, emitter, context);
	}

	@Override
	public RES execute(REQ request, ProgressInfoInterface progressInfo, VoidContext context) throws Exception {
		// Drops the context and hands the subclass the job center given at construction.
		return execute(request, jobCenter, progressInfo);
	}
}
