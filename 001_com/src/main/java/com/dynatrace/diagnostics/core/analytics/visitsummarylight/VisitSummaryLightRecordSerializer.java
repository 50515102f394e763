/*
 * Writes and reads a VisitSummaryLightRecord as a flat sequence: four int counters, then the key
 * as a channel byte, an experience zone byte, continent, country and region strings, and a
 * location type byte. deserialize must read the fields in exactly this order. It reads the
 * location type byte only when currentVersion is at least VERSION_6_5, and otherwise derives the
 * type from the continent. newInstance creates a serializer bound to another version.
 */
package com.dynatrace.diagnostics.core.analytics.visitsummarylight;

import com.dynatrace.diagnostics.core.serialization.NoContext;
import com.dynatrace.diagnostics.core.serialization.abstracts.AbstractSerializer;
import com.dynatrace.diagnostics.core.serialization.abstracts.DefaultSerializer;
import com.dynatrace.diagnostics.core.serialization.interfaces.PluggableEmitterInterface;
import com.dynatrace.diagnostics.core.serialization.interfaces.PluggableResolverInterface;
import com.dynatrace.diagnostics.sdk.uem.Zone;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.types.purepath.ClientLocationInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;

/**
 * Serializes Records.
 *
 * @param <EmitterType>
 *            The type of emitter to use for the serialization, needs to satisfy the PluggableEmitterInterface.
 * @param <ResolverType>
 *            The type of resolver to use for the deserialization, needs to satisfy the PluggableResolverInterface.
 */
public class VisitSummaryLightRecordSerializer <EmitterType extends ClientServerEmitterInterface & PluggableEmitterInterface, ResolverType extends ClientServerResolverInterface & PluggableResolverInterface>
		extends DefaultSerializer<VisitSummaryLightRecord, EmitterType, ResolverType> {

	/** First version that serializes the location type */
	private static final Version VERSION_6_5 = new Version(6, 5, 0, 1231);



	/**
	 * currentVersion decides whether deserialize expects a location type byte in the stream.
	 */
	public VisitSummaryLightRecordSerializer(Version currentVersion) {
		super(currentVersion);
	}

	@Override
	public AbstractSerializer<VisitSummaryLightRecord, VisitSummaryLightRecord, ? extends EmitterType, ? extends ResolverType, NoContext, NoContext> newInstance(Version currentVersion) {
		return new VisitSummaryLightRecordSerializer<EmitterType, ResolverType>(currentVersion);
	}

	@Override
	public void serialize(VisitSummaryLightRecord suR, DataOutputInterface dataOutput, EmitterType emitter) throws IOException {
		//write root object
		dataOutput.writeInt(suR.getCount());
		// The counters are written in the order deserialize reads them: count, bounced, converted,
		// crashed.
		dataOutput.writeInt(suR.getBouncedCount());
		dataOutput.writeInt(suR.getConvertedCount());
		dataOutput.writeInt(suR.getCrashedCount());

		//write complex object (key containing strings)
		VisitSummaryLightRecordKey aKey = suR.getKey();

		// serialize the enum as byte. Use -1 for null values
		dataOutput.writeByte(aKey.getChannel() != null ? (byte)aKey.getChannel().ordinal() : (byte)-1);

		// Ordinals are cast to byte. Experience zone and location type have no null marker, so the
		// key must hold non-null values for them.
		dataOutput.writeByte((byte)aKey.getExperienceZone().ordinal());
		// Strings go through the emitter, and the resolver on the read side must read them the
		// same way.
		emitter.emitString(dataOutput, aKey.getContinent());
		emitter.emitString(dataOutput, aKey.getCountry());
		emitter.emitString(dataOutput, aKey.getRegion());
		// Written for every version; deserialize reads it only from VERSION_6_5 on.
		dataOutput.writeByte((byte)aKey.getLocationType().ordinal());
	}

	@Override
	public void deserialize(VisitSummaryLightRecord suR, DataInputInterface dataInput, ResolverType resolver) throws IOException {
		// The reads must follow serialize's order exactly; one missing or extra read misaligns
		// every later field.
		suR.setCount(dataInput.readInt());
		suR.setBouncedCount(dataInput.readInt());
		suR.setConvertedCount(dataInput.readInt());
		suR.setCrashedCount(dataInput.readInt());

		// deserialize the enum as byte. Use null for -1 values - it means channel == null
		byte channel = dataInput.readByte();
		ClientLocationInterface.Channel channelEnum = channel != -1 ? ClientLocationInterface.Channel.fromOrdinal(channel) : null;

		Zone geoDV_experienceZone = Zone.fromOrdinalSave(dataInput.readByte());
		String geoDV_continent = resolver.resolveString(dataInput);
		String geoDV_country = resolver.resolveString(dataInput);
		String geoDV_region = resolver.resolveString(dataInput);

		// Default for streams that carry no location type and have no continent.
		ClientLocationInterface.LocationType geoDV_locationType = ClientLocationInterface.LocationType.UNKNOWN_LOCATION;
		if (currentVersion.isVersionGreaterOrEqual(VERSION_6_5)) {
			// Example: at or above VERSION_6_5 the type comes from the stream. Below it nothing is
			// read; a record with a continent set gets GEOGRAFIC, while an empty or null continent
			// leaves UNKNOWN_LOCATION.
			geoDV_locationType = ClientLocationInterface.LocationType.fromValue(dataInput.readByte());
		} else if (geoDV_continent != null && !geoDV_continent.isEmpty()) {
			geoDV_locationType = ClientLocationInterface.LocationType.GEOGRAFIC;
		}

		suR.setKey(new VisitSummaryLightRecordKey(geoDV_continent, geoDV_country, geoDV_region,
				channelEnum, geoDV_experienceZone, geoDV_locationType));
	}

	@Override
	public VisitSummaryLightRecord deserialize(DataInputInterface dataInput, ResolverType resolver) throws IOException {
		// Creates an empty record and fills it through the other deserialize, so both entry points
		// share one field order.
		VisitSummaryLightRecord suR = new VisitSummaryLightRecord();

		deserialize(suR, dataInput, resolver);

		return suR;
	}
}
