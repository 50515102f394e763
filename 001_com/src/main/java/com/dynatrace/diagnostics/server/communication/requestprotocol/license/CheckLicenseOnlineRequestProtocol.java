/*
 * Sends an online licensing configuration to the server and gets back an OnlineCheckResult. The
 * request is the config as one stateful object. The response is a success boolean, then a message
 * string, then a LicenseResult. writeResponse writes these three fields in that order, and
 * readResponse reads them in the same order straight into the OnlineCheckResult constructor.
 */
package com.dynatrace.diagnostics.server.communication.requestprotocol.license;

import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestHandlerContext;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestProtocol;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.server.shared.LicenseResult;
import com.dynatrace.diagnostics.server.shared.license.OnlineLicensingConfig;
import com.dynatrace.diagnostics.server.shared.license.ws.OnlineCheckResult;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;

import java.io.IOException;

/**
 * A request/response protocol for {@link OnlineLicensingConfig} to {@link OnlineCheckResult} mapping.
 * The result carries a success flag, a message and a {@link LicenseResult}.
 */
public class CheckLicenseOnlineRequestProtocol implements ClientServerRequestProtocol<OnlineLicensingConfig, OnlineCheckResult> {

	@Override
	public int getRequestCode() {
		return 2510;
	}
	
	@Override
	public OnlineLicensingConfig readRequest(DataInputInterface dataInput, ClientServerResolverInterface resolver, ProgressInfoInterface aProgress, ClientServerRequestHandlerContext handlerContext)
		throws IOException {
		// A new OnlineLicensingConfig is filled from the bytes that writeRequest, declared at the
		// end of the class, produced.
		return resolver.resolveStatefulObject(dataInput, new OnlineLicensingConfig());
	}

	@Override
	public void writeResponse(OnlineCheckResult onlineCheckResult, DataOutputInterface dataOutput, ClientServerEmitterInterface aEmitatable, ClientServerRequestHandlerContext handlerContext)
		throws IOException {
		// Field order is fixed: flag, message, license result; readResponse depends on this order.
		dataOutput.writeBoolean(onlineCheckResult.isSuccess());
		aEmitatable.emitString(dataOutput, onlineCheckResult.getMessage());
		aEmitatable.emitLicenseResult(dataOutput, onlineCheckResult.getLicenseResult());
	}

	@Override
	public OnlineCheckResult readResponse(DataInputInterface dataInput, ClientServerResolverInterface aResolver, ProgressInfoInterface aProgress)
		throws IOException {
		// Java evaluates constructor arguments left to right, so the boolean, the string and the
		// license result are read in exactly the order writeResponse wrote them.
		return new OnlineCheckResult(dataInput.readBoolean(), aResolver.resolveString(dataInput), aResolver.resolveLicenseResult(dataInput));
	}

	@Override
	public void writeRequest(OnlineLicensingConfig self, DataOutputInterface dataOutput, ClientServerEmitterInterface aEmitatable, ProgressInfoInterface aProgress)
		throws IOException {
		// Although declared last, this produces the request bytes that readRequest consumes.
		aEmitatable.emitStatefulObject(dataOutput, self);
	}
}
