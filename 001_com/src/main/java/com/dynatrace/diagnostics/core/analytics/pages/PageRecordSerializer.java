/*
 * Writes a PageRecord as eight ints, a double and the page title, then reads it back in the same
 * order. The counters go straight to the data stream, while the emitter and resolver handle the
 * title string. The two-argument deserialize creates a keyless record and fills it, setting the
 * key last.
 */
package com.dynatrace.diagnostics.core.analytics.pages;

import com.dynatrace.diagnostics.core.serialization.NoContext;
import com.dynatrace.diagnostics.core.serialization.abstracts.AbstractSerializer;
import com.dynatrace.diagnostics.core.serialization.abstracts.DefaultSerializer;
import com.dynatrace.diagnostics.core.serialization.interfaces.PluggableEmitterInterface;
import com.dynatrace.diagnostics.core.serialization.interfaces.PluggableResolverInterface;
import com.dynatrace.diagnostics.sdk.uem.Zone;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;

public class PageRecordSerializer<EmitterType extends ClientServerEmitterInterface&PluggableEmitterInterface, ResolverType extends ClientServerResolverInterface & PluggableResolverInterface> extends DefaultSerializer<PageRecord, EmitterType, ResolverType> {

	public PageRecordSerializer(Version version) {
		super(version);
	}

	@Override
	public AbstractSerializer<PageRecord, PageRecord, ? extends EmitterType, ? extends ResolverType, NoContext, NoContext> newInstance(Version version) {
		return new PageRecordSerializer<EmitterType, ResolverType>(version);
	}

	@Override
	public void serialize(PageRecord record, DataOutputInterface out, EmitterType emitter) throws IOException {
		// The wire order is count, bounced, converted, failed, then the SATISFIED, TOLERATING,
		// FRUSTRATED and UNKNOWN zones, then response time, then the title. The record must have a
		// key, because its title is written last.
		out.writeInt(record.getCount());
		out.writeInt(record.getBouncedCount());
		out.writeInt(record.getConvertedCount());
		out.writeInt(record.getFailedCount());
		out.writeInt(record.getZoneCount(Zone.SATISFIED));
		out.writeInt(record.getZoneCount(Zone.TOLERATING));
		out.writeInt(record.getZoneCount(Zone.FRUSTRATED));
		out.writeInt(record.getZoneCount(Zone.UNKNOWN));
		out.writeDouble(record.getResponseTime());
		// write record's key using the emitter
		emitter.emitString(out, record.getKey().getPageTitle());
	}

	@Override
	public void deserialize(PageRecord record, DataInputInterface in, ResolverType resolver) throws IOException {
		// Reads fields in the exact order serialize wrote them; reordering either side alone would
		// shift every later value.
		record.setCount(in.readInt());
		record.setBouncedCount(in.readInt());
		record.setConvertedCount(in.readInt());
		record.setFailedCount(in.readInt());
		record.setZoneCount(Zone.SATISFIED, in.readInt());
		record.setZoneCount(Zone.TOLERATING, in.readInt());
		record.setZoneCount(Zone.FRUSTRATED, in.readInt());
		record.setZoneCount(Zone.UNKNOWN, in.readInt());
		record.setResponseTime(in.readDouble());
		// read record's key using the resolver
		record.setKey(new PageRecordKey(resolver.resolveString(in)));
	}

	@Override
	public PageRecord deserialize(DataInputInterface in, ResolverType resolver) throws IOException {
		// Starts from the keyless constructor; the overload above sets the key from the resolved
		// title.
		PageRecord pageRecord = new PageRecord();
		deserialize(pageRecord, in, resolver);
		return pageRecord;
	}

}
