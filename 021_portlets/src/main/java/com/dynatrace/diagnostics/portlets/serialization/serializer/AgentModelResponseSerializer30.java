/*
 * Converts an AgentModelRequestResponse to and from a binary stream. serialize writes the agent
 * list and then an optional block of performance measurements, and deserialize reads the same
 * fields back in the same order, so the two methods must change together. Agent infos and every
 * string key go through the emitter and resolver, while counts, flags, doubles and unit ordinals
 * go straight to the stream. The private helpers writeValues/readValues and
 * writeValueMap/readValueMap give the measurement arrays and keyed maps one shared layout.
 */
package com.dynatrace.diagnostics.portlets.serialization.serializer;

import com.dynatrace.diagnostics.core.serialization.abstracts.DefaultExtensionPointSerializer;
import com.dynatrace.diagnostics.core.serialization.interfaces.ExtendableEmitterInterface;
import com.dynatrace.diagnostics.core.serialization.interfaces.ExtendableResolverInterface;
import com.dynatrace.diagnostics.global.AgentInfo;
import com.dynatrace.diagnostics.portlets.realtime.global.requests.AgentModelRequestResponse;
import com.dynatrace.diagnostics.portlets.realtime.model.PerformanceMeasurementMap;
import com.dynatrace.diagnostics.portlets.serialization.PortletRequestCachedSerializers;
import com.dynatrace.diagnostics.portlets.serialization.PortletRequestEmitter;
import com.dynatrace.diagnostics.portlets.serialization.PortletRequestResolver;
import com.dynatrace.diagnostics.sdk.units.Unit;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class AgentModelResponseSerializer30<EmitterType extends ClientServerEmitterInterface & ExtendableEmitterInterface,
                                            ResolverType extends ClientServerResolverInterface & ExtendableResolverInterface,
                                            CustomEmitterType extends PortletRequestEmitter,
                                            CustomResolverType extends PortletRequestResolver>
		extends DefaultExtensionPointSerializer<AgentModelRequestResponse, EmitterType, ResolverType, CustomEmitterType, CustomResolverType> {

	public AgentModelResponseSerializer30(Version currentVersion) {
		super(currentVersion);
	}

	/**
	 * Gives a fresh serializer of this class for another protocol version, with the same type
	 * arguments.
	 */
	@Override
	public DefaultExtensionPointSerializer<AgentModelRequestResponse, EmitterType, ResolverType, CustomEmitterType, CustomResolverType> newInstance(Version version) {
		return new AgentModelResponseSerializer30<EmitterType, ResolverType, CustomEmitterType, CustomResolverType>(version);
	}

	/**
	 * This getter and getCustomResolverClass both name PortletRequestCachedSerializers as the
	 * custom emitter and resolver type.
	 */
	public Class<?> getCustomEmitterClass() {
		return PortletRequestCachedSerializers.class;
	}

	public Class<?> getCustomResolverClass() {
		return PortletRequestCachedSerializers.class;
	}

	@Override
	public void deserialize(AgentModelRequestResponse output, DataInputInterface in, ResolverType resolver, CustomResolverType customResolver) throws IOException {
		int dataSize = in.readInt();
		// A negative count would make the ArrayList constructor throw, so the capacity is clamped
		// to zero. The loop then reads no agents and the list stays empty.
		Collection<AgentInfo> data = new ArrayList<AgentInfo>(Math.max(dataSize, 0));
		for (int i = 0; i < dataSize; i++) {
			data.add(resolver.resolveAgentInfo(in));
		}
		output.setData(data);
		// the performance measurements, when the server has them
		if (in.readBoolean()) {
			Double[] serverMeasurements = readValues(in);
			Map<String, Double[]> collectorMeasurements = readValueMap(in, resolver);
			Map<String, Double[]> agentMeasurements = readValueMap(in, resolver);
			Map<String, Unit> unitMap = new HashMap<String, Unit>();
			// Each unit entry is a resolved key string followed by the ordinal of its Unit, with
			// -1 for a key that has no unit.
			int units = in.readInt();
			for (int i = 0; i < units; i++) {
				String metricKeyId = resolver.resolveString(in);
				int ordinal = in.readInt();
				// The ordinal indexes Unit.values(), so both sides need the same enum constant
				// order. An ordinal at or past the number of constants throws
				// ArrayIndexOutOfBoundsException.
				unitMap.put(metricKeyId, ordinal < 0 ? null : Unit.values()[ordinal]);
			}
			output.setPerformanceMeasurementMap(new PerformanceMeasurementMap(serverMeasurements, collectorMeasurements, agentMeasurements, unitMap));
		}
	}

	@Override
	public void serialize(AgentModelRequestResponse input, DataOutputInterface out, EmitterType emitter, CustomEmitterType customEmitter) throws IOException {
		// getData() must not be null here. The count written first tells deserialize how many
		// agent infos follow.
		out.writeInt(input.getData().size());
		for (AgentInfo info : input.getData()) {
			emitter.emitAgentInfo(out, info);
		}
		PerformanceMeasurementMap map = input.getPerformanceMeasurementMap();
		// The flag lets a response without measurements skip the whole block, and deserialize then
		// leaves the measurement map unset.
		out.writeBoolean(map != null);
		if (map != null) {
			writeValues(out, map.getServerMeasurements());
			writeValueMap(out, emitter, map.getCollectorMeasurements());
			writeValueMap(out, emitter, map.getAgentMeasurements());
			out.writeInt(map.getUnitMap().size());
			for (Map.Entry<String, Unit> entry : map.getUnitMap().entrySet()) {
				emitter.emitString(out, entry.getKey());
				// A null unit becomes -1, which deserialize turns back into null.
				out.writeInt(entry.getValue() == null ? -1 : entry.getValue().ordinal());
			}
		}
	}

	/** A count, then a flag and the value for each, a missing value being null. */
	private static void writeValues(DataOutputInterface out, Double[] values) throws IOException {
		// For example, {1.5, null} is written as 2, true, 1.5, false. The array itself must not be
		// null.
		out.writeInt(values.length);
		for (Double value : values) {
			out.writeBoolean(value != null);
			if (value != null) {
				out.writeDouble(value.doubleValue());
			}
		}
	}

	private static Double[] readValues(DataInputInterface in) throws IOException {
		// A negative count makes this allocation throw NegativeArraySizeException.
		Double[] values = new Double[in.readInt()];
		for (int i = 0; i < values.length; i++) {
			values[i] = in.readBoolean() ? Double.valueOf(in.readDouble()) : null;
		}
		return values;
	}

	private static void writeValueMap(DataOutputInterface out, ClientServerEmitterInterface emitter, Map<String, Double[]> map) throws IOException {
		out.writeInt(map.size());
		for (Map.Entry<String, Double[]> entry : map.entrySet()) {
			emitter.emitString(out, entry.getKey());
			writeValues(out, entry.getValue());
		}
	}

	private static Map<String, Double[]> readValueMap(DataInputInterface in, ClientServerResolverInterface resolver) throws IOException {
		int size = in.readInt();
		// Keys go into a HashMap, so a key repeated in the stream keeps only its last array.
		Map<String, Double[]> map = new HashMap<String, Double[]>();
		for (int i = 0; i < size; i++) {
			String key = resolver.resolveString(in);
			map.put(key, readValues(in));
		}
		return map;
	}
}
