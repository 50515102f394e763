/*
 * Fetches UEM reservation data under request code 408 with no request payload. The data is a map
 * from UUID to consumption figures plus a map from string keys to string sets. The consumption
 * section comes first: each entry is a UUID, a used long and, only when the peer version is at
 * least INTERVAL_USAGE_VERSION, an interval-used long. The key-to-set section follows in
 * count-prefixed form. Both sides gate the extra long on the version their emitter or resolver
 * reports, so they must see the same version or the stream misaligns.
 */
package com.dynatrace.diagnostics.server.communication.requestprotocol.license;

import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestHandlerContext;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestProtocol;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.server.shared.UEMReservationInfo;
import com.dynatrace.diagnostics.server.shared.license.UEMConsumptionInfo;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.UUID;

public class GetUEMReservationInfosRequestProtocol implements ClientServerRequestProtocol<Void, UEMReservationInfo> {
	/**
	 * Threshold version from which each consumption entry carries the interval-used value.
	 * Comparing against it on both sides lets older peers keep the shorter entry layout.
	 */
	private static final Version INTERVAL_USAGE_VERSION = new Version(6, 5, 0, 1201);

	@Override
	public int getRequestCode() {
		return 408;
	}

	@Override
	public void writeRequest(final Void request, final DataOutputInterface dataOutput, final ClientServerEmitterInterface emitter,
			final ProgressInfoInterface progress) throws IOException {
	}

	@Override
	public Void readRequest(final DataInputInterface dataInput, final ClientServerResolverInterface resolver, final ProgressInfoInterface progress,
			final ClientServerRequestHandlerContext context) throws IOException {
		return null;
	}

	@Override
	public void writeResponse(final UEMReservationInfo response, final DataOutputInterface dataOutput, final ClientServerEmitterInterface emitter,
			final ClientServerRequestHandlerContext context) throws IOException {
		// response must not be null, and neither may either of its maps, since both sizes are
		// written unconditionally.
		final Map<UUID, UEMConsumptionInfo> consumption = response.getConsumption();
		final Map<String, Set<String>> systemProfileAgentGroups = response.getSystemProfileApplications();
		dataOutput.writeInt(consumption.size());
		for (Entry<UUID, UEMConsumptionInfo> reservationInfo : consumption.entrySet()) {
			emitter.emitUUID(dataOutput, reservationInfo.getKey());
			dataOutput.writeLong(reservationInfo.getValue().getUsed());
			// For an older peer the interval value is left out, and that peer's reader does not
			// expect it.
			if (emitter.getVersion().isVersionGreaterOrEqual(INTERVAL_USAGE_VERSION)) {
				dataOutput.writeLong(reservationInfo.getValue().getIntervalUsed());
			}
		}
		// The profile section starts only after every consumption entry, so the reader must finish
		// the first loop before reading this count.
		dataOutput.writeInt(systemProfileAgentGroups.size());
		for (Entry<String, Set<String>> systemProfileAgentGroup : systemProfileAgentGroups.entrySet()) {
			emitter.emitString(dataOutput, systemProfileAgentGroup.getKey());
			dataOutput.writeInt(systemProfileAgentGroup.getValue().size());
			for (String agentGroup : systemProfileAgentGroup.getValue()) {
				emitter.emitString(dataOutput, agentGroup);
			}
		}
	}

	@Override
	public UEMReservationInfo readResponse(final DataInputInterface dataInput, final ClientServerResolverInterface resolver, final ProgressInfoInterface progress)
			throws IOException {
		final Map<UUID, UEMConsumptionInfo> consumption = new HashMap<>();
		final Map<String, Set<String>> systemProfileAgentGroups = new HashMap<>();
		final int reservationsCount = dataInput.readInt();
		for (int reservationIndex = 0; reservationIndex < reservationsCount; reservationIndex++) {
			final UUID uuid = resolver.resolveUUID(dataInput);
			final long used = dataInput.readLong();
			final long intervalUsed;
			if (resolver.getVersion().isVersionGreaterOrEqual(INTERVAL_USAGE_VERSION)) {
				intervalUsed = dataInput.readLong();
			} else {
				// Without the field, interval usage defaults to 0, so a response from an older
				// peer yields 0 rather than failing.
				intervalUsed = 0;
			}
			consumption.put(uuid, new UEMConsumptionInfo(used, intervalUsed));
		}
		final int systemProfilesCount = dataInput.readInt();
		for (int systemProfileIndex = 0; systemProfileIndex < systemProfilesCount; ++systemProfileIndex) {
			final String systemProfile = resolver.resolveString(dataInput);
			final int agentGroupsCount = dataInput.readInt();
			// The count only presizes the set; a negative count would make the HashSet constructor
			// throw IllegalArgumentException.
			final Set<String> agentGroups = new HashSet<>(agentGroupsCount);
			for (int agentGroupIndex = 0; agentGroupIndex < agentGroupsCount; ++agentGroupIndex) {
				agentGroups.add(resolver.resolveString(dataInput));
			}
			systemProfileAgentGroups.put(systemProfile, agentGroups);
		}

		// The constructor takes the profile map first and the consumption map second, the reverse
		// of the order in which they were read.
		return new UEMReservationInfo(systemProfileAgentGroups, consumption);
	}
}
