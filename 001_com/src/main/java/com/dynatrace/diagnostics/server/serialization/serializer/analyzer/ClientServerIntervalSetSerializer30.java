/*
 * Writes an IntervalSet as an int count and that many doubles, and rebuilds it from them, with a
 * negative count standing for a null set. The count comes first so that deserialize can size its
 * array before it reads any values. The values travel exactly as getAsArray returns them and go
 * back whole into the IntervalSet constructor.
 */
package com.dynatrace.diagnostics.server.serialization.serializer.analyzer;

import com.dynatrace.diagnostics.core.serialization.abstracts.CommonEmitterInterface;
import com.dynatrace.diagnostics.core.serialization.abstracts.CommonResolverInterface;
import com.dynatrace.diagnostics.core.serialization.abstracts.DefaultSerializer;
import com.dynatrace.diagnostics.util.IntervalSet;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;

/**
 * Serialization for {@link IntervalSet}, the sub node intervals of a PurePath node: the number of
 * values, -1 for none, then start and end of each interval as {@link IntervalSet#getAsArray()} gives them.
 */
public class ClientServerIntervalSetSerializer30<EmitterType extends CommonEmitterInterface, ResolverType extends CommonResolverInterface>
	extends DefaultSerializer<IntervalSet, EmitterType, ResolverType> {

	public ClientServerIntervalSetSerializer30(Version contractVersion) {
		super(contractVersion);
	}

	@Override
	public IntervalSet deserialize(DataInputInterface dii, ResolverType cri) throws IOException {
		int size = dii.readInt();
		// Any negative count is read as null, not only the -1 that serialize writes. A count of 0
		// instead builds an IntervalSet from an empty array, so an empty set and a null set stay
		// distinct.
		if (size < 0) {
			return null;
		}
		double[] data = new double[size];
		for (int i = 0; i < size; i++) {
			data[i] = dii.readDouble();
		}
		return new IntervalSet(data);
	}

	@Override
	public void serialize(IntervalSet obj, DataOutputInterface doi, EmitterType cei) throws IOException {
		if (obj == null) {
			doi.writeInt(-1);
			return;
		}
		// The count written is the length of this value array, so it counts doubles, not
		// intervals.
		double[] data = obj.getAsArray();
		doi.writeInt(data.length);
		for (double value : data) {
			doi.writeDouble(value);
		}
	}

	@Override
	public DefaultSerializer<IntervalSet, EmitterType, ResolverType> newInstance(Version contractVersion) {
		return new ClientServerIntervalSetSerializer30<EmitterType, ResolverType>(contractVersion);
	}
}
