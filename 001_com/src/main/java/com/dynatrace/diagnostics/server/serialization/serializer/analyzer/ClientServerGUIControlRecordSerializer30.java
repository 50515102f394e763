/*
 * Writes a GUIControlRecord to a data stream and rebuilds it from one as a fixed sequence of
 * fields. serialize first emits the shared base-record part through the emitter, then the control
 * type as a short, the label and class strings, and three stat counters. deserialize reads the
 * same items back through the resolver, in exactly that order, into a new record. The two methods
 * form one wire format, so any field added, removed or reordered in one must be matched in the
 * other.
 */
package com.dynatrace.diagnostics.server.serialization.serializer.analyzer;

import com.dynatrace.diagnostics.core.analytics.GUIControlRecord;
import com.dynatrace.diagnostics.sdk.core.MemoryManagerInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;

/**
 * Serializer for {@link GUIControlRecord}s
 * 
 * @param <EmitterType>	the {@link ClientServerEmitterInterface} to be used
 * @param <ResolverType> the {@link ClientServerResolverInterface} to be used
 */
public class ClientServerGUIControlRecordSerializer30<EmitterType extends ClientServerEmitterInterface, ResolverType extends ClientServerResolverInterface> extends ClientServerBaseRecordBasedSerializer<GUIControlRecord, EmitterType, ResolverType> {

	/**
	 * Creates an ClientServerGUIControlRecordSerializer30 using the given version.
	 *
	 * @param version the version to use.
	 */
	public ClientServerGUIControlRecordSerializer30(Version version) {
		super(version);
	}

	@Override
	public ClientServerGUIControlRecordSerializer30<EmitterType, ResolverType> newInstance(Version version) {
		return new ClientServerGUIControlRecordSerializer30<EmitterType, ResolverType>(version);
	}
		
	@Override
	public GUIControlRecord deserialize(DataInputInterface dii, ResolverType csri, MemoryManagerInterface mmi) throws IOException {
		// A fresh record is built for each call, and the resolver fills its base-record fields
		// before the GUI-specific ones are read.
		GUIControlRecord rec = new GUIControlRecord();
		csri.resolveBaseRecordStatically(dii, rec, mmi);
		rec.setControlType(dii.readShort());
		rec.setControlLabel(csri.resolveString(dii));
		rec.setControlClass(csri.resolveString(dii));
		// The three counters come in the order total time, CPU total time, execution time,
		// mirroring the emit order in serialize.
		rec.setTotalTimeCounter(csri.resolveStatCounter(dii));
		rec.setCpuTotalTimeCounter(csri.resolveStatCounter(dii));
		rec.setExecTimeCounter(csri.resolveStatCounter(dii));		
		return rec;
	}
		
	@Override
	public void serialize(GUIControlRecord record, DataOutputInterface doi, EmitterType csei) throws IOException {
		csei.emitBaseRecordStatically(doi, record);
		// The control type travels as a 16-bit value, which is why deserialize reads it back with
		// readShort.
		doi.writeShort(record.getControlType());
		csei.emitString(doi, record.getControlLabel());
		csei.emitString(doi, record.getControlClass());
		csei.emitStatCounter(doi, record.getTotalTimeCounter());
		csei.emitStatCounter(doi, record.getCpuTotalTimeCounter());
		csei.emitStatCounter(doi, record.getExecTimeCounter());
	}
}
