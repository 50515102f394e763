/*
 * Sends a synthetic monitoring configuration to the handling side for a test and returns a single
 * int result. The request is one stateful object, decoded into a new
 * ClientSyntheticMonitoringConfig. The response is one raw int, so each direction has exactly one
 * write matched by one read.
 */
package com.dynatrace.diagnostics.server.communication.requestprotocol.repository;

import com.dynatrace.diagnostics.global.configuration.ClientSyntheticMonitoringConfig;
import com.dynatrace.diagnostics.global.configuration.SyntheticMonitoringConfig;
import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestHandlerContext;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestProtocol;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;

import java.io.IOException;

/**
 * Request protocol used for testing a synthetic monitoring configuration.
 */
public class TestSyntheticMonitoringRequestProtocol implements ClientServerRequestProtocol<SyntheticMonitoringConfig, Integer> {

	@Override
	public int getRequestCode() {
		return 2401;
	}

	@Override
	public void writeRequest(SyntheticMonitoringConfig syntheticMonitoringConfig, DataOutputInterface dataOutput, ClientServerEmitterInterface emitter,
							 ProgressInfoInterface progress) throws IOException {
		emitter.emitStatefulObject(dataOutput, syntheticMonitoringConfig);
	}

	@Override
	public SyntheticMonitoringConfig readRequest(DataInputInterface dataInput, ClientServerResolverInterface resolver, ProgressInfoInterface progress,
										  ClientServerRequestHandlerContext requestHandlerContext) throws IOException {
		// The resolver fills the new ClientSyntheticMonitoringConfig and its return value is cast
		// back to SyntheticMonitoringConfig; the cast throws ClassCastException if the resolver
		// hands back any other type.
		return (SyntheticMonitoringConfig) resolver.resolveStatefulObject(dataInput, new ClientSyntheticMonitoringConfig());
	}

	/**
	 * Writes the result of the test.
	 * @param testResult - result of the test
	 */
	@Override
	public void writeResponse(Integer testResult, DataOutputInterface dataOutput, ClientServerEmitterInterface emitter,
							  ClientServerRequestHandlerContext context) throws IOException {
		// testResult is unboxed here, so a null result throws NullPointerException before anything
		// is written.
		dataOutput.writeInt(testResult);
	}

	@Override
	public Integer readResponse(DataInputInterface dataInput, ClientServerResolverInterface resolver, ProgressInfoInterface progress)
			throws IOException {
		// The int is boxed on return, so the caller never gets null from this method.
		return dataInput.readInt();
	}

}
