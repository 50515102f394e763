/*
 * Carries a raw byte array from client to server and an enum result back, under request code 1553.
 * The request bytes are framed by DataIOUtil on both sides. The response travels as the enum
 * constant's name string, so writeResponse and readResponse must agree on that name-based
 * encoding.
 */
package com.dynatrace.diagnostics.server.communication.requestprotocol.license;

import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.sdk.io.DataIOUtil;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestHandlerContext;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestProtocol;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.server.shared.LicenseVolumeFileCheckResult;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;

import java.io.IOException;

public class CheckLicenseVolumeFileRequestProtocol implements ClientServerRequestProtocol<byte[], LicenseVolumeFileCheckResult> {

	@Override
	public int getRequestCode() {
		return 1553;
	}

	@Override
	public byte[] readRequest(final DataInputInterface dii, final ClientServerResolverInterface csri, final ProgressInfoInterface pii, final ClientServerRequestHandlerContext context) throws IOException {
		return DataIOUtil.readByteArray(dii);
	}

	@Override
	public void writeResponse(final LicenseVolumeFileCheckResult response, final DataOutputInterface doi, final ClientServerEmitterInterface csei,
			final ClientServerRequestHandlerContext context) throws IOException {
		// A null result is sent as a null string rather than failing. readResponse maps a null
		// string back to null, so the absence of a result survives the round trip.
		csei.emitString(doi, response == null ? null : response.name());
	}

	@Override
	public LicenseVolumeFileCheckResult readResponse(final DataInputInterface dii, final ClientServerResolverInterface csri, final ProgressInfoInterface pii)
			throws IOException {
		final String responseString = csri.resolveString(dii);
		// valueOf throws IllegalArgumentException when the received name matches no constant, so
		// renaming or removing a LicenseVolumeFileCheckResult constant breaks peers that still
		// send the old name.
		return responseString == null ? null : LicenseVolumeFileCheckResult.valueOf(responseString);
	}

	@Override
	public void writeRequest(final byte[] request, final DataOutputInterface doi, final ClientServerEmitterInterface csei, final ProgressInfoInterface pii)
			throws IOException {
		DataIOUtil.writeByteArray(doi, request);
	}

}
