/*
 * Converts a timeframe to and from a stream, with a first int holding the ordinal of its type or
 * -1 for null. deserialize switches on that type to decide how many values follow and which class
 * to build, while serialize decides with instanceof checks on the object. The two must pick the
 * same layout for each type, or every later value in the stream shifts. newInstance rebinds to
 * another stream version.
 */
package com.dynatrace.diagnostics.server.serialization.serializer;

import com.dynatrace.diagnostics.core.serialization.abstracts.DefaultSerializer;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.timeframes.CustomTimeframe;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.timeframes.DiagnoseTimeframe;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.timeframes.LastValue;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.timeframes.LastXTimeframe;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.timeframes.LocationIndependentTimeframe;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.timeframes.LocationIndependentTimeframe.TimeframeType;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.timeframes.OffsetTimeframe;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.timeframes.OffsetTimeframe.OffsetUnit;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.timeframes.Timeframes;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;

/**
 * A timeframe travels as its type's ordinal (-1 for none) and what its kind needs: start and end of a
 * fixed one (custom, session), the unit and count of an offset one, the length of another "last ..."
 * one, nothing for the last value. A predefined "last ..." timeframe is read back as the predefined
 * instance.
 */
public class ClientServerLocationIndependentTimeframeSerializer30<EmitterType extends ClientServerEmitterInterface, ResolverType extends ClientServerResolverInterface> extends DefaultSerializer<LocationIndependentTimeframe, EmitterType, ResolverType> {

	public ClientServerLocationIndependentTimeframeSerializer30(Version currentVersion) {
		super(currentVersion);
	}

	@Override
	public DefaultSerializer<LocationIndependentTimeframe, EmitterType, ResolverType> newInstance(Version version) {
		return new ClientServerLocationIndependentTimeframeSerializer30<EmitterType, ResolverType>(version);
	}

	@Override
	public LocationIndependentTimeframe deserialize(DataInputInterface input, ResolverType resolver) throws IOException {
		int ordinal = input.readInt();
		if (ordinal < 0) {
			return null;
		}
		// Ordinals tie the stream to the declaration order of TimeframeType: reordering or
		// inserting constants changes what existing data decodes to. An ordinal past the end
		// throws ArrayIndexOutOfBoundsException.
		TimeframeType type = TimeframeType.values()[ordinal];
		switch (type) {
		case LastValue:
			return LastValue.getInstance();
		case CustomTimeframe:
			return new CustomTimeframe(input.readLong(), input.readLong());
		case DiagnoseTimeframe:
			return new DiagnoseTimeframe(input.readLong(), input.readLong());
		case OffsetTimeframe:
			// The unit's ordinal precedes the amount, matching serialize, which writes the unit
			// and then the amount.
			OffsetUnit unit = OffsetUnit.fromOrd(input.readInt());
			return new OffsetTimeframe(input.readLong(), unit);
		default:
			// If the type has a predefined timeframe whose duration equals the value read, the
			// shared predefined instance is returned. A different duration, or no predefined
			// timeframe, builds a new LastXTimeframe from the type and the duration read. Auto is
			// looked up as Timeframes.AUTO instead of through getPredefinedTimeframe.
			long duration = input.readLong();
			LocationIndependentTimeframe predefined = type == TimeframeType.Auto ? Timeframes.AUTO : Timeframes.getPredefinedTimeframe(type);
			return predefined != null && predefined.getDuration() == duration ? predefined : new LastXTimeframe(type, duration);
		}
	}

	@Override
	public void serialize(LocationIndependentTimeframe timeframe, DataOutputInterface output, EmitterType emitter) throws IOException {
		if (timeframe == null) {
			output.writeInt(-1);
			return;
		}
		output.writeInt(timeframe.getTimeframeType().ordinal());
		// Only the type ordinal is written for a last-value timeframe, matching the reader's case,
		// which reads nothing more.
		if (timeframe instanceof LastValue) {
			return;
		}
		if (timeframe instanceof CustomTimeframe) {
			output.writeLong(timeframe.getStartTime());
			output.writeLong(timeframe.getEndTime());
		} else if (timeframe instanceof OffsetTimeframe) {
			OffsetUnit unit = ((OffsetTimeframe) timeframe).getUnit();
			output.writeInt(unit.ordinal());
			// The overload taking the unit is used here, while the other kinds write
			// getDuration(). The reader passes this value together with the unit to the
			// OffsetTimeframe constructor.
			output.writeLong(((OffsetTimeframe) timeframe).getDuration(unit));
		} else {
			output.writeLong(timeframe.getDuration());
		}
	}
}
