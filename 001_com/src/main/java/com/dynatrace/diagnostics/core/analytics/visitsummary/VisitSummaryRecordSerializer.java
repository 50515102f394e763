package com.dynatrace.diagnostics.core.analytics.visitsummary;

import com.dynatrace.diagnostics.core.serialization.NoContext;
import com.dynatrace.diagnostics.core.serialization.abstracts.AbstractSerializer;
import com.dynatrace.diagnostics.core.serialization.abstracts.DefaultSerializer;
import com.dynatrace.diagnostics.core.serialization.interfaces.PluggableEmitterInterface;
import com.dynatrace.diagnostics.core.serialization.interfaces.PluggableResolverInterface;
import com.dynatrace.diagnostics.sdk.uem.VisitZoneReason;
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
public class VisitSummaryRecordSerializer<EmitterType extends ClientServerEmitterInterface & PluggableEmitterInterface, ResolverType extends ClientServerResolverInterface & PluggableResolverInterface>
		extends DefaultSerializer<VisitSummaryRecord, EmitterType, ResolverType> {

	/** Older versions write an additional leading string in the key, which is skipped */
	private static final Version VERSION_6_2 = new Version(6, 2, 0, 1143);

	/** First version with complete support for visit zone reason */
	private static final Version VERSION_6_3 = new Version(6, 3, 0, 1066);

	/** First version that serializes the location type */
	private static final Version VERSION_6_5 = new Version(6, 5, 0, 1231);


	public VisitSummaryRecordSerializer(Version currentVersion) {
		super(currentVersion);
	}

	@Override
	public AbstractSerializer<VisitSummaryRecord, VisitSummaryRecord, ? extends EmitterType, ? extends ResolverType, NoContext, NoContext> newInstance(Version currentVersion) {
		return new VisitSummaryRecordSerializer<EmitterType, ResolverType>(currentVersion);
	}

	/**
	 * The field order written here is the stream format, and deserialize reads the same fields in
	 * the same order. A field added, removed or moved must change both methods, behind a version
	 * check for streams written earlier.
	 */
	@Override
	public void serialize(VisitSummaryRecord suR, DataOutputInterface dataOutput, EmitterType emitter) throws IOException {
		//write root object
		dataOutput.writeInt(suR.getCount());
		dataOutput.writeInt(suR.getBouncedCount());
		dataOutput.writeInt(suR.getConvertedCount());
		dataOutput.writeInt(suR.getCrashedCount());

		//write complex object (key containing strings)
		VisitSummaryRecordKey aKey = suR.getKey();

		emitter.emitString(dataOutput, aKey.getApplicationVersion());

		// serialize the enum as byte. Use -1 for null values
		dataOutput.writeByte(aKey.getChannel() != null ? (byte)aKey.getChannel().ordinal() : (byte)-1);

		emitter.emitString(dataOutput, aKey.getConnectionType());
		// The zone is stored as its ordinal in one byte, so reordering or inserting Zone constants
		// changes how stored bytes are read back.
		dataOutput.writeByte((byte)aKey.getExperienceZone().ordinal());
		emitter.emitString(dataOutput, aKey.getClientFamily());
		emitter.emitString(dataOutput, aKey.getClientVersion());
		emitter.emitString(dataOutput, aKey.getOperatingSystemFamily());
		emitter.emitString(dataOutput, aKey.getOperatingSystem());
		emitter.emitString(dataOutput, aKey.getContinent());
		emitter.emitString(dataOutput, aKey.getCountry());
		emitter.emitString(dataOutput, aKey.getRegion());
		// These two bytes are always written, but deserialize reads the location type only for
		// version 6.5 and later, and the visit zone reason only for 6.3 and later.
		dataOutput.writeByte((byte)aKey.getLocationType().ordinal());
		dataOutput.writeByte((byte)aKey.getVisitZoneReason().ordinal());
	}

	/**
	 * currentVersion decides which optional fields the stream holds: a leading string before 6.2,
	 * a visit zone reason from 6.3 on, and a location type from 6.5 on.
	 */
	@Override
	public void deserialize(VisitSummaryRecord suR, DataInputInterface dataInput, ResolverType resolver) throws IOException {
		suR.setCount(dataInput.readInt());
		suR.setBouncedCount(dataInput.readInt());
		suR.setConvertedCount(dataInput.readInt());
		suR.setCrashedCount(dataInput.readInt());

		//complex object (key)
		// skip the string only written by versions before 6.2
		if (currentVersion.isVersionLess(VERSION_6_2)) {
			// The value is read only to move past it in the stream and is then dropped.
			resolver.resolveString(dataInput);
		}
		// deserialize geoDV.applicationVersion
		String geoDV_applicationVersion = resolver.resolveString(dataInput);

		// deserialize the enum as byte. Use null for -1 values - it means channel == null
		byte channel = dataInput.readByte();

		// -1 is the null marker written by serialize. Any other byte is turned back into a channel
		// through fromOrdinal.
		ClientLocationInterface.Channel channelEnum = channel != -1 ? ClientLocationInterface.Channel.fromOrdinal(channel) : null;

		// deserialize geoDV connectionType
		String geoDV_connectionType = resolver.resolveString(dataInput);
		Zone geoDV_experienceZone = Zone.fromOrdinalSave(dataInput.readByte());
		String geoDV_clientFamily = resolver.resolveString(dataInput);
		String geoDV_clientVersion = resolver.resolveString(dataInput);
		String geoDV_operatingSystemFamily = resolver.resolveString(dataInput);
		String geoDV_operatingSystem = resolver.resolveString(dataInput);
		String geoDV_continent = resolver.resolveString(dataInput);
		String geoDV_country = resolver.resolveString(dataInput);
		String geoDV_region = resolver.resolveString(dataInput);

		// Streams before 6.5 have no location type byte. It is then derived: a non-empty continent
		// such as "Europe" gives GEOGRAFIC, and a null or "" continent leaves UNKNOWN_LOCATION.
		ClientLocationInterface.LocationType geoDV_locationType = ClientLocationInterface.LocationType.UNKNOWN_LOCATION;
		if (currentVersion.isVersionGreaterOrEqual(VERSION_6_5)) {
			geoDV_locationType = ClientLocationInterface.LocationType.fromValue(dataInput.readByte());
		} else if (geoDV_continent != null && !geoDV_continent.isEmpty()) {
			geoDV_locationType = ClientLocationInterface.LocationType.GEOGRAFIC;
		}

		// initialize with old ordinal for backwards compatibility
		VisitZoneReason visitZoneReason = VisitZoneReason.UNKNOWN_UNKNOWN;
		// Before 6.3 no reason byte follows, so UNKNOWN_UNKNOWN is kept and no byte is consumed.
		if (currentVersion.isVersionGreaterOrEqual(VERSION_6_3)) {
			visitZoneReason = VisitZoneReason.fromOrdinalSave(dataInput.readByte());
		}
		// The constructor takes the location strings before the channel, which is not the order
		// they were read in. Match arguments by name, not by position.
		suR.setKey(new VisitSummaryRecordKey(geoDV_applicationVersion, geoDV_continent, geoDV_country, geoDV_region, channelEnum,
				geoDV_connectionType, geoDV_clientFamily, geoDV_clientVersion,
				geoDV_operatingSystemFamily, geoDV_operatingSystem, geoDV_experienceZone, visitZoneReason, geoDV_locationType));
	}

	/**
	 * Creates an empty record and fills it through the overload above.
	 */
	@Override
	public VisitSummaryRecord deserialize(DataInputInterface dataInput, ResolverType resolver) throws IOException {
		VisitSummaryRecord suR = new VisitSummaryRecord();

		deserialize(suR, dataInput, resolver);

		return suR;
	}

}
