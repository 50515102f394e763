/*
 * Writes a Thresholds value as four doubles, severe bounds first and then warning bounds, and
 * reads four doubles back into a new Thresholds, with no count, tag or version check.
 */
package com.dynatrace.diagnostics.server.serialization.serializer;

import com.dynatrace.diagnostics.core.serialization.abstracts.CommonEmitterInterface;
import com.dynatrace.diagnostics.core.serialization.abstracts.CommonResolverInterface;
import com.dynatrace.diagnostics.core.serialization.abstracts.DefaultSerializer;
import com.dynatrace.diagnostics.core.realtime.measures.Thresholds;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;

public class ClientServerThresholdsSerializer30<EmitterType extends CommonEmitterInterface,
                                                ResolverType extends CommonResolverInterface>
       extends DefaultSerializer<Thresholds, EmitterType, ResolverType>
{
	public ClientServerThresholdsSerializer30(Version version) {
		super(version);
	}

	/**
	 * Reads four doubles in sequence with no validation, so any values, including NaN, are passed
	 * on as read.
	 */
	@Override
	public Thresholds deserialize(DataInputInterface dii, ResolverType cri) throws IOException {
		double upperSevere = dii.readDouble();
		double lowerSevere = dii.readDouble();
		double lowerWarning = dii.readDouble();
		double upperWarning = dii.readDouble();

		return new Thresholds(upperSevere, lowerSevere, upperWarning, lowerWarning);
	}

	/**
	 * Calls the getters directly, so a null value throws NullPointerException before any bytes are
	 * written.
	 */
	@Override
	public void serialize(Thresholds toExport, DataOutputInterface doi, EmitterType cei) throws IOException {
		doi.writeDouble(toExport.getUpperSevere());
		doi.writeDouble(toExport.getLowerSevere());
		doi.writeDouble(toExport.getUpperWarning());
		doi.writeDouble(toExport.getLowerWarning());
	}

	/**
	 * Returns a new serializer for the given version; the layout is the same for every version.
	 */
	@Override
	public DefaultSerializer<Thresholds, EmitterType, ResolverType> newInstance(Version version) {
		return new ClientServerThresholdsSerializer30<EmitterType, ResolverType>(version);
	}
}
