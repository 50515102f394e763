/*
 * Writes and reads a CategorizationRecord as two ints: the tag's position in the bitmask, followed
 * by the count. Deserialization maps the position back to a tag, creates the record, and then
 * fills in the count through the second deserialize overload. The stream carries no field markers,
 * so both sides must keep this field order.
 */
package com.dynatrace.diagnostics.core.analytics.categorization;

import com.dynatrace.diagnostics.core.serialization.NoContext;
import com.dynatrace.diagnostics.core.serialization.abstracts.AbstractSerializer;
import com.dynatrace.diagnostics.core.serialization.abstracts.DefaultSerializer;
import com.dynatrace.diagnostics.core.serialization.interfaces.PluggableEmitterInterface;
import com.dynatrace.diagnostics.core.serialization.interfaces.PluggableResolverInterface;
import com.dynatrace.diagnostics.global.configuration.pathcategorization.base.PathTagPosition;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;

public class CategorizationRecordSerializer<EmitterType extends ClientServerEmitterInterface & PluggableEmitterInterface, ResolverType extends ClientServerResolverInterface & PluggableResolverInterface>
	extends DefaultSerializer<CategorizationRecord, EmitterType, ResolverType> {

	public CategorizationRecordSerializer(Version version) {
		super(version);
	}

	@Override
	public CategorizationRecord deserialize(DataInputInterface dataInputInterface, ResolverType resolverType) throws IOException {
		// The position is read first because the record's key is final and must be known before
		// the record can be constructed.
		int positionBit = dataInputInterface.readInt();
		CategorizationRecord record = new CategorizationRecord(PathTagPosition.getTagAtBitPosition(positionBit));
		// Overwrites the constructor's default count of 1 with the stored value; for example, a
		// written 7 reads back as 7 rather than 1.
		deserialize(record, dataInputInterface, resolverType);
		return record;
	}

	@Override
	public void deserialize(CategorizationRecord record, DataInputInterface dataInputInterface, ResolverType resolverType) throws IOException {
		// Expects the stream to be positioned just after the position int.
		record.setCategoryCount(dataInputInterface.readInt());
	}

	@Override
	public void serialize(CategorizationRecord record, DataOutputInterface dataOutputInterface, EmitterType emitterType) throws IOException {
		// Stores the position number rather than the tag object; getTagAtBitPosition turns it back
		// into a tag on reading.
		dataOutputInterface.writeInt(record.getKey().getPositionInBitmask());
		dataOutputInterface.writeInt(record.getCategoryCount());
	}

	@Override
	public AbstractSerializer<CategorizationRecord, CategorizationRecord, ? extends EmitterType, ? extends ResolverType, NoContext, NoContext> newInstance(Version version) {
		// Gives a fresh serializer for another version, keeping the same emitter and resolver
		// types.
		return new CategorizationRecordSerializer<EmitterType, ResolverType>(version);
	}

}
