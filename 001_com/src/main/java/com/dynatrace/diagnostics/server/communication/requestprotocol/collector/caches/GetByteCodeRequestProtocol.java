/*
 * Carries a request for a transformed class's byte code between client and server. The client
 * writes the agent info, the transformation info and a flag choosing the original or the
 * instrumented class. The server reads them back in the same order and answers with one byte
 * array, which the client reads back with the matching DataIOUtil call.
 */
package com.dynatrace.diagnostics.server.communication.requestprotocol.collector.caches;

import com.dynatrace.diagnostics.global.AgentInfo;
import com.dynatrace.diagnostics.global.TransformationInfo;
import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestHandlerContext;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestProtocol;
import com.dynatrace.diagnostics.server.protocol.BaseClientServerProtocol;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.sdk.io.DataIOUtil;

import java.io.IOException;

/**
 * Fetches the byte code of a class an agent transformed: the original class or the instrumented
 * one. The answer is the class file's bytes, null when the server has none.
 */
public class GetByteCodeRequestProtocol implements ClientServerRequestProtocol<GetByteCodeRequestProtocol.ByteCodeRequestObject, byte[]> {

	/**
	 * Holds the request's three values. The protocol's write methods reach its private fields
	 * directly, which is allowed because the class is nested in the protocol.
	 */
	public static class ByteCodeRequestObject {
		private final AgentInfo agentInfo;
		private final TransformationInfo transformationInfo;
		/**
		 * true asks for the class before transformation, false for the instrumented one.
		 */
		private final boolean originalClass;

		public ByteCodeRequestObject(AgentInfo agentInfo, TransformationInfo transformationInfo, boolean originalClass) {
			this.agentInfo = agentInfo;
			this.transformationInfo = transformationInfo;
			this.originalClass = originalClass;
		}

		public AgentInfo getAgentInfo() {
			return agentInfo;
		}

		public TransformationInfo getTransformationInfo() {
			return transformationInfo;
		}

		public boolean isOriginalClass() {
			return originalClass;
		}
	}

	@Override
	public int getRequestCode() {
		// The constant from BaseClientServerProtocol that identifies this kind of request.
		return BaseClientServerProtocol.REQUEST_GET_BYTECODE;
	}

	@Override
	public void writeRequest(ByteCodeRequestObject request, DataOutputInterface dataOutput, ClientServerEmitterInterface emitter, ProgressInfoInterface progress)
			throws IOException {
		// The fields must stay in this order: agent info, transformation info, then the flag.
		// readRequest reads them in the same order, so a change to one side alone makes the other
		// side decode the wrong values.
		emitter.emitAgentInfo(dataOutput, request.agentInfo);
		emitter.emitTransformationInfo(dataOutput, request.transformationInfo);
		dataOutput.writeBoolean(request.originalClass);
	}

	@Override
	public ByteCodeRequestObject readRequest(DataInputInterface dataInput, ClientServerResolverInterface resolver, ProgressInfoInterface progress,
			ClientServerRequestHandlerContext context) throws IOException {
		AgentInfo agentInfo = resolver.resolveAgentInfo(dataInput);
		TransformationInfo transformationInfo = resolver.resolveTransformationInfo(dataInput);
		// The boolean comes last because writeRequest writes it after both infos, and it is read
		// here only after the two resolve calls above.
		return new ByteCodeRequestObject(agentInfo, transformationInfo, dataInput.readBoolean());
	}

	@Override
	public void writeResponse(byte[] response, DataOutputInterface dataOutput, ClientServerEmitterInterface emitter, ClientServerRequestHandlerContext context)
			throws IOException {
		// The whole response is one byte array in DataIOUtil's encoding, and readResponse reads it
		// with the matching DataIOUtil call.
		DataIOUtil.writeByteArray(dataOutput, response);
	}

	@Override
	public byte[] readResponse(DataInputInterface dataInput, ClientServerResolverInterface resolver, ProgressInfoInterface progress) throws IOException {
		return DataIOUtil.readByteArray(dataInput);
	}
}
