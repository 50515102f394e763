/*
 * Reads and writes evaluation events keyed by a license number. These are two maps from a
 * technology byte key to a timestamp, followed by four single license and UEM timestamps. Each map
 * is written as an int count followed by that many key and timestamp pairs, so the reader knows
 * where the next block starts.
 */
package com.dynatrace.diagnostics.server.serialization.serializer;

import com.dynatrace.diagnostics.core.serialization.abstracts.DefaultSerializer;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.server.shared.eval.EvalEvents;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;
import java.util.Map;

public class ClientServerEvalEventsSerializer56<EmitterType extends ClientServerEmitterInterface, ResolverType extends ClientServerResolverInterface>
		extends DefaultSerializer<EvalEvents, EmitterType, ResolverType> {

	public ClientServerEvalEventsSerializer56(Version currentVersion) {
		super(currentVersion);
	}

	@Override
	public DefaultSerializer<EvalEvents, EmitterType, ResolverType> newInstance(Version currentVersion) {
		return new ClientServerEvalEventsSerializer56<EmitterType, ResolverType>(currentVersion);
	}

	@Override
	public EvalEvents deserialize(DataInputInterface dii, ResolverType csri) throws IOException {
		EvalEvents evalEvents = new EvalEvents(csri.resolveString(dii));
		// A count of zero skips the loop and reads nothing. For a count of 2 the loop reads byte,
		// long, byte, long, nine bytes per entry, before the second count.
		int count = dii.readInt();
		for (int i = 0; i < count; ++i) {
			byte techKey = dii.readByte();
			long timestamp = dii.readLong();
			evalEvents.addTechConnect(techKey, timestamp);
		}
		// Reuses count for the first-data map, whose block follows the connect entries directly.
		count = dii.readInt();
		for (int i = 0; i < count; ++i) {
			byte techKey = dii.readByte();
			long timestamp = dii.readLong();
			evalEvents.addTechFirstData(techKey, timestamp);
		}
		// The four timestamps come after both maps, in the same order that serialize writes them.
		evalEvents.setLicenseInstallationTimestamp(dii.readLong());
		evalEvents.setLicenseActivationTimestamp(dii.readLong());
		evalEvents.setFirstUemTimestamp(dii.readLong());
		evalEvents.setLicenseExpiresSoonTimestamp(dii.readLong());
		return evalEvents;
	}

	@Override
	public void serialize(EvalEvents evalEvents, DataOutputInterface doi, EmitterType csei) throws IOException {
		csei.emitString(doi, evalEvents.getLicenseNumber());
		Map<Byte, Long> techConnects = evalEvents.getTechConnects();
		doi.writeInt(techConnects.size());
		// Entries are written in the map's iteration order, and the reader adds them back one by
		// one. The count written must therefore equal the number of entries emitted.
		for (Map.Entry<Byte, Long> entry : techConnects.entrySet()) {
			doi.writeByte(entry.getKey());
			doi.writeLong(entry.getValue());
		}
		Map<Byte, Long> techFirstData = evalEvents.getTechFirstData();
		doi.writeInt(techFirstData.size());
		for (Map.Entry<Byte, Long> entry : techFirstData.entrySet()) {
			doi.writeByte(entry.getKey());
			doi.writeLong(entry.getValue());
		}
		doi.writeLong(evalEvents.getLicenseInstallationTimestamp());
		doi.writeLong(evalEvents.getLicenseActivationTimestamp());
		doi.writeLong(evalEvents.getFirstUemTimestamp());
		doi.writeLong(evalEvents.getLicenseExpiresSoonTimestamp());
	}
}
