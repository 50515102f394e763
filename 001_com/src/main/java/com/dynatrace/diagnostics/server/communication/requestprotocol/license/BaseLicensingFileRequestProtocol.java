/*
 * Shared base for licensing requests that send raw file bytes and return a LicenseResult. The
 * request is one byte array written and read with DataIOUtil. The response is a single
 * LicenseResult written and read with the emitter's and resolver's license result methods.
 * Subclasses such as the license key file check only supply the request code, so they all share
 * this wire layout.
 */
package com.dynatrace.diagnostics.server.communication.requestprotocol.license;

import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.sdk.io.DataIOUtil;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestHandlerContext;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestProtocol;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.server.shared.LicenseResult;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;

import java.io.IOException;

/**
 * A base request/response protocol for {@code byte[]} (as file buffer) to {@link LicenseResult} mapping.
 * The responses are transferred via {@link ClientServerEmitterInterface#emitLicenseResult(DataOutputInterface, LicenseResult)}.
 */
public abstract class BaseLicensingFileRequestProtocol implements ClientServerRequestProtocol<byte[], LicenseResult> {

	@Override
	public void writeRequest(byte[] fileContent, DataOutputInterface dataOutput, ClientServerEmitterInterface aEmitatable, ProgressInfoInterface aProgress) throws IOException {
		// The whole buffer goes out as one array; readRequest reads it back with the matching
		// DataIOUtil call.
		DataIOUtil.writeByteArray(dataOutput, fileContent);
	}

	@Override
	public byte[] readRequest(DataInputInterface dataInput, ClientServerResolverInterface aResolver, ProgressInfoInterface aProgress, ClientServerRequestHandlerContext handlerContext) throws IOException {
		// Returns the bytes as received; nothing here checks that they form a license file.
		return DataIOUtil.readByteArray(dataInput);
	}

	@Override
	public void writeResponse(LicenseResult licenseResult, DataOutputInterface dataOutput, ClientServerEmitterInterface aEmitatable, ClientServerRequestHandlerContext handlerContext) throws IOException {
		// Uses the same license result encoding as the action base, mirrored by
		// resolveLicenseResult in readResponse.
		aEmitatable.emitLicenseResult(dataOutput, licenseResult);
	}

	@Override
	public LicenseResult readResponse(DataInputInterface dataInput, ClientServerResolverInterface aResolver, ProgressInfoInterface aProgress) throws IOException {
		return aResolver.resolveLicenseResult(dataInput);
	}
}
