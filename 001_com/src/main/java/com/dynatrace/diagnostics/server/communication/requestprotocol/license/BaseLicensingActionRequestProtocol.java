/*
 * Shared base for licensing actions that take no input and return a LicenseResult. The request
 * carries no bytes: writeRequest writes nothing, and readRequest reads nothing and returns null.
 * Subclasses such as the free volume activation therefore only supply a request code. The response
 * is a single LicenseResult written and read with the emitter's and resolver's license result
 * methods.
 */
package com.dynatrace.diagnostics.server.communication.requestprotocol.license;

import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestHandlerContext;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestProtocol;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.server.shared.LicenseResult;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;

import java.io.IOException;

/**
 * A base request/response protocol for {@link Void} to {@link LicenseResult} mapping.
 * This protocol is no request-oriented, but the responses are transferred via {@link ClientServerEmitterInterface#emitLicenseResult(DataOutputInterface, LicenseResult)}.
 */
public abstract class BaseLicensingActionRequestProtocol implements ClientServerRequestProtocol<Void, LicenseResult> {

	@Override
	public void writeRequest(Void self, DataOutputInterface dataOutput, ClientServerEmitterInterface aEmitatable, ProgressInfoInterface aProgress) throws IOException {
		/*empty*/
	}

	@Override
	public Void readRequest(DataInputInterface dataInput, ClientServerResolverInterface aResolver, ProgressInfoInterface aProgress, ClientServerRequestHandlerContext handlerContext) throws IOException {
		// Nothing was written for the request, so nothing is read; the handler receives null as
		// its Void argument.
		return null;
	}

	@Override
	public void writeResponse(LicenseResult licenseResult, DataOutputInterface dataOutput, ClientServerEmitterInterface aEmitatable, ClientServerRequestHandlerContext handlerContext) throws IOException {
		// Must stay paired with resolveLicenseResult in readResponse, which reads this encoding
		// back.
		aEmitatable.emitLicenseResult(dataOutput, licenseResult);
	}

	@Override
	public LicenseResult readResponse(DataInputInterface dataInput, ClientServerResolverInterface aResolver, ProgressInfoInterface aProgress) throws IOException {
		return aResolver.resolveLicenseResult(dataInput);
	}
}
