/*
 * Requests per-technology license figures with no request payload and returns them as a list of
 * LicenseTechnologyInfo, under request code 409. Each entry goes on the wire as the technology
 * enum name, five ints and a weight string, with the weight placed between the fourth and fifth
 * int. readResponse must read these fields in exactly the order writeResponse writes them. A count
 * prefix tells the reader how many entries follow.
 */
package com.dynatrace.diagnostics.server.communication.requestprotocol.license;

import com.dynatrace.diagnostics.global.configuration.LicenseReservationTechnology;
import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.sdk.license.LicenseTechnologyInfo;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestHandlerContext;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestProtocol;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class GetLicenseAgentCountsRequestProtocol implements ClientServerRequestProtocol<Void, List<LicenseTechnologyInfo>> {

	@Override
	public int getRequestCode() {
		return 409;
	}

	@Override
	public void writeRequest(final Void request, final DataOutputInterface dataOutput, final ClientServerEmitterInterface emitter,
			final ProgressInfoInterface progress) throws IOException {
		// Not used
	}

	@Override
	public Void readRequest(final DataInputInterface dataInput, final ClientServerResolverInterface resolver, final ProgressInfoInterface progress,
			final ClientServerRequestHandlerContext context) throws IOException {
		// No bytes are read, matching the empty writeRequest, so the handler receives null as its
		// request.
		return null;
	}

	@Override
	public void writeResponse(final List<LicenseTechnologyInfo> response, final DataOutputInterface dataOutput, final ClientServerEmitterInterface emitter,
			final ClientServerRequestHandlerContext context) throws IOException {
		// The count is taken from the list itself, so it always matches the number of entries
		// written below; an empty list writes only 0.
		dataOutput.writeInt(response.size());
		for (LicenseTechnologyInfo info : response) {
			emitter.emitString(dataOutput, info.getTechnology().name());
			dataOutput.writeInt(info.getLicenseCount());
			dataOutput.writeInt(info.getConnectedUnits());
			dataOutput.writeInt(info.getRegularUnits());
			dataOutput.writeInt(info.getConsumptionBasedUnits());
			// The weight is sent as its toString form, which the BigDecimal(String) constructor on
			// the reading side parses back with its scale intact, so 1.50 stays 1.50.
			emitter.emitString(dataOutput, info.getWeight().toString());
			dataOutput.writeInt(info.getUnlicensedUnits());
		}
	}

	@Override
	public List<LicenseTechnologyInfo> readResponse(final DataInputInterface dataInput, final ClientServerResolverInterface resolver, final ProgressInfoInterface progress)
			throws IOException {
		int technologyCount = dataInput.readInt();
		List<LicenseTechnologyInfo> technologyInfos = new ArrayList<>();
		for (int i = 0; i < technologyCount; i++) {
			// valueOf throws IllegalArgumentException for a technology name this side does not
			// know, which aborts reading the whole list.
			LicenseReservationTechnology technology = LicenseReservationTechnology.valueOf(resolver.resolveString(dataInput));
			int licenses = dataInput.readInt();
			int agents = dataInput.readInt();
			int deployments = dataInput.readInt();
			int mobileDeployments = dataInput.readInt();
			BigDecimal weight = new BigDecimal(resolver.resolveString(dataInput));
			int unlicensedAgents = dataInput.readInt();
			// Values are passed in the order they were read. The local names agents, deployments
			// and mobileDeployments hold, by position, the connected, regular and
			// consumption-based unit counts that were written.
			technologyInfos.add(new LicenseTechnologyInfo(technology, licenses, agents, deployments, mobileDeployments, weight, unlicensedAgents));
		}
		return technologyInfos;
	}

}
