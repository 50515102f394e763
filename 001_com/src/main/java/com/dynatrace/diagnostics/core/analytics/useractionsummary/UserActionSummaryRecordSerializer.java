/*
 * Writes and reads UserActionSummaryRecord in a binary layout: seven counters and sums, then the
 * key's three strings and its location type as one byte. serialize always writes that newest
 * layout, while deserialize branches on the serializer's version. Before VERSION_6_2 the stream
 * holds extra discarded values, from VERSION_6_2 up to VERSION_6_5 it has no location type byte,
 * and from VERSION_6_5 on the byte is read. newInstance gives a serializer bound to another
 * version.
 */
package com.dynatrace.diagnostics.core.analytics.useractionsummary;

import com.dynatrace.diagnostics.core.serialization.NoContext;
import com.dynatrace.diagnostics.core.serialization.abstracts.AbstractSerializer;
import com.dynatrace.diagnostics.core.serialization.abstracts.DefaultSerializer;
import com.dynatrace.diagnostics.core.serialization.interfaces.PluggableEmitterInterface;
import com.dynatrace.diagnostics.core.serialization.interfaces.PluggableResolverInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.types.purepath.ClientLocationInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;

public class UserActionSummaryRecordSerializer<EmitterType extends ClientServerEmitterInterface & PluggableEmitterInterface, 
											   ResolverType extends ClientServerResolverInterface & PluggableResolverInterface>
					extends DefaultSerializer<UserActionSummaryRecord, EmitterType, ResolverType> {

	/**
	 * Format boundaries that deserialize compares against currentVersion.
	 */
	private static final Version VERSION_6_2 = new Version(6, 2, 0, 1153);
	private static final Version VERSION_6_5 = new Version(6, 5, 0, 1231);

	public UserActionSummaryRecordSerializer(Version version) {
		super(version);
	}

	@Override
	public AbstractSerializer<UserActionSummaryRecord, UserActionSummaryRecord, ? extends EmitterType, ? extends ResolverType, NoContext, NoContext> newInstance(Version version) {
		return new UserActionSummaryRecordSerializer<EmitterType, ResolverType>(version);
	}

	@Override
	public void serialize(UserActionSummaryRecord obj, DataOutputInterface dataoutput, EmitterType emitter) throws IOException {
		// The order here matches the VERSION_6_2-and-later read path: count, error count, response
		// time, third-party time, CDN time, apdex sum and apdex count.
		dataoutput.writeLong(obj.getCount());
		dataoutput.writeLong(obj.getWithErrorCount());
		dataoutput.writeDouble(obj.getResponseTime());
		dataoutput.writeDouble(obj.getThirdPartyTime());
		dataoutput.writeDouble(obj.getCdnTime());
		dataoutput.writeDouble(obj.getApdex());
		dataoutput.writeLong(obj.getApdexCount());
		UserActionSummaryRecordKey key = obj.getKey();
		emitter.emitString(dataoutput, key.getContinent());
		emitter.emitString(dataoutput, key.getCountry());
		emitter.emitString(dataoutput, key.getRegion());
		// The location type goes out as its ordinal in one byte; deserialize turns it back with
		// LocationType.fromValue for VERSION_6_5 and later.
		dataoutput.writeByte((byte) key.getLocationType().ordinal());
	}

	@Override
	public void deserialize(UserActionSummaryRecord result,
			DataInputInterface datainp, ResolverType clientserverconnection)
					throws IOException {
		// These three values come first in every layout.
		result.setCount(datainp.readLong());
		result.setWithErrorCount(datainp.readLong());
		result.setResponseTime(datainp.readDouble());

		if (currentVersion.isVersionLess(VERSION_6_2)) {
			// older format interleaves values that are no longer used; they are read and discarded
			datainp.readLong();
			result.setThirdPartyTime(datainp.readDouble());
			datainp.readLong();
			result.setCdnTime(datainp.readDouble());
			datainp.readLong();
			result.setApdex(datainp.readDouble());
			result.setApdexCount(datainp.readLong());
			datainp.readDouble();
			datainp.readDouble();
			clientserverconnection.resolveString(datainp);

		} else {
			 // In the newer layout the four remaining values follow directly, with nothing between
			 // them.
			 result.setThirdPartyTime(datainp.readDouble());
			 result.setCdnTime(datainp.readDouble());
			 result.setApdex(datainp.readDouble());
			 result.setApdexCount(datainp.readLong());
		}
		
		String continent = null;
		String country = null;
		String region = null;
		// Used when the stream carries no location type and the continent is null or empty.
		ClientLocationInterface.LocationType locationType = ClientLocationInterface.LocationType.UNKNOWN_LOCATION;

		if (currentVersion.isVersionLess(VERSION_6_2)) {
			// obsolete field, discarded
			clientserverconnection.resolveString(datainp);

			// In the oldest layout the three key parts sit between one leading string and a
			// trailing string, boolean and string.
			continent = clientserverconnection.resolveString(datainp);
			country = clientserverconnection.resolveString(datainp);
			region = clientserverconnection.resolveString(datainp);
			// obsolete fields, discarded
			clientserverconnection.resolveString(datainp);
			datainp.readBoolean();
			clientserverconnection.resolveString(datainp);
			// The type is inferred here: continent "A" gives GEOGRAFIC, while a null or ""
			// continent keeps UNKNOWN_LOCATION.
			if (continent != null && !continent.isEmpty()) {
				locationType = ClientLocationInterface.LocationType.GEOGRAFIC;
			}
		} else {
			continent = clientserverconnection.resolveString(datainp);
			country = clientserverconnection.resolveString(datainp);
			region = clientserverconnection.resolveString(datainp);
			// Only VERSION_6_5 and later streams carry the byte that serialize writes; older ones
			// infer the type the same way as the oldest layout.
			if (currentVersion.isVersionGreaterOrEqual(VERSION_6_5))
			{
				locationType = ClientLocationInterface.LocationType.fromValue(datainp.readByte());
			} else {
				if (continent != null && !continent.isEmpty()) {
					locationType = ClientLocationInterface.LocationType.GEOGRAFIC;
				}
			}
		}

		// The key is built last because its hash is fixed at construction and needs all four
		// fields.
		result.setKey(new UserActionSummaryRecordKey(continent, country, region, locationType));
	}

	@Override
	public UserActionSummaryRecord deserialize(DataInputInterface datainp, ResolverType clientserverconnection)
			throws IOException {
		// A record made with the no-argument constructor starts with no key; the other deserialize
		// sets every field, including the key.
		UserActionSummaryRecord record = new UserActionSummaryRecord();
		deserialize(record, datainp, clientserverconnection);
		return record;
	}

}
