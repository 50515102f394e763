/*
 * Asks the server to activate a license for a product and serial number using an online licensing
 * configuration, and returns the license result. The request triple is written as two emitter
 * strings, product then serial number, followed by the config as a stateful object. readRequest
 * reads them back in exactly that order. The response is a single LicenseResult, handled by the
 * emitter's and resolver's license result methods.
 */
package com.dynatrace.diagnostics.server.communication.requestprotocol.license;

import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestHandlerContext;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestProtocol;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.server.shared.LicenseResult;
import com.dynatrace.diagnostics.server.shared.license.OnlineLicensingConfig;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Triple;

import java.io.IOException;

/**
 * A request/response protocol for {@link Triple} to {@link LicenseResult} mapping.
 * This protocol activates license for given {@code product} and {@code serialNumber} using given {@code config} configuration. 
 */
public class ActivateOnlineLicenseRequestProtocol implements ClientServerRequestProtocol<Triple<String, String, OnlineLicensingConfig>, LicenseResult> {

	@Override
	public int getRequestCode() {
		return 2513;
	}

	@Override
	public void writeRequest(Triple<String, String, OnlineLicensingConfig> self, DataOutputInterface dataOutput, ClientServerEmitterInterface aEmitatable, ProgressInfoInterface aProgress)
		throws IOException {
		// Value1 is the product and value2 the serial number. Both are plain strings, so swapping
		// these lines would silently swap them on the server.
		aEmitatable.emitString(dataOutput, self.getValue1());
		aEmitatable.emitString(dataOutput, self.getValue2());
		aEmitatable.emitStatefulObject(dataOutput, self.getValue3());
	}

	@Override
	public Triple<String, String, OnlineLicensingConfig> readRequest(DataInputInterface dataInput, ClientServerResolverInterface resolver, ProgressInfoInterface aProgress, ClientServerRequestHandlerContext handlerContext)
		throws IOException {
		// Read order must follow writeRequest: product, serial number, then config.
		String product = resolver.resolveString(dataInput);
		String serialNumber = resolver.resolveString(dataInput);
		// A fresh OnlineLicensingConfig is filled from the stream and becomes the third element of
		// the triple.
		OnlineLicensingConfig config = resolver.resolveStatefulObject(dataInput, new OnlineLicensingConfig());
		return new Triple<String, String, OnlineLicensingConfig>(product, serialNumber, config);
	}

	@Override
	public void writeResponse(LicenseResult licenseResult, DataOutputInterface dataOutput, ClientServerEmitterInterface aEmitatable, ClientServerRequestHandlerContext handlerContext)
		throws IOException {
		// Must stay paired with resolveLicenseResult in readResponse, which reads this encoding
		// back.
		aEmitatable.emitLicenseResult(dataOutput, licenseResult);
	}

	@Override
	public LicenseResult readResponse(DataInputInterface dataInput, ClientServerResolverInterface aResolver, ProgressInfoInterface aProgress) throws IOException {
		return aResolver.resolveLicenseResult(dataInput);
	}
}
