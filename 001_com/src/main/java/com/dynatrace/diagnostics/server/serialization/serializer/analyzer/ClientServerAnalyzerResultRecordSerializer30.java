/*
 * Reads and writes one analyzer result record, prefixed by a single byte holding the ordinal of
 * its AnalyzerResultType. That byte selects which resolver or emitter method handles the rest.
 * Path-info and node-info records are read into an object taken from the read context provider and
 * then passed through the provider's validate, so those two kinds need a provider. Generic records
 * and path-structure records are read directly by the resolver. Reads take an
 * AnalyzerResultRecordProvider as context, and writes take NoContext.
 */
package com.dynatrace.diagnostics.server.serialization.serializer.analyzer;

import com.dynatrace.diagnostics.core.analytics.Record;
import com.dynatrace.diagnostics.core.analytics.comparison.purepath.analyzer.PathStructureRecord;
import com.dynatrace.diagnostics.core.datacenter.shared.AnalyzerResultRecordInterface;
import com.dynatrace.diagnostics.core.datacenter.shared.NodeInfo;
import com.dynatrace.diagnostics.core.datacenter.shared.PathInfo;
import com.dynatrace.diagnostics.core.serialization.NoContext;
import com.dynatrace.diagnostics.core.serialization.abstracts.AbstractSerializer;
import com.dynatrace.diagnostics.core.serialization.abstracts.Serializer;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.server.shared.sdk.dashboard.analytics.AnalyzerResultRecordProvider;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;

public class ClientServerAnalyzerResultRecordSerializer30<EmitterType extends ClientServerEmitterInterface, ResolverType extends ClientServerResolverInterface> extends AbstractSerializer<AnalyzerResultRecordInterface, AnalyzerResultRecordInterface, EmitterType, ResolverType, NoContext, AnalyzerResultRecordProvider> {

	public ClientServerAnalyzerResultRecordSerializer30(Version serializingVersion) {
		super(serializingVersion);
	}

	public Serializer<AnalyzerResultRecordInterface, AnalyzerResultRecordInterface, EmitterType, ResolverType, NoContext, AnalyzerResultRecordProvider> newInstance(Version serializingVersion) {
		return new ClientServerAnalyzerResultRecordSerializer30<EmitterType, ResolverType>(serializingVersion);
	}

	public AnalyzerResultRecordInterface deserialize(DataInputInterface dataInput, ResolverType resolver, AnalyzerResultRecordProvider provider) throws IOException {
		AnalyzerResultRecordInterface record = null;
		// The tag byte is the ordinal written by serialize, so both sides must share the enum's
		// declaration order. Adding or reordering constants changes how existing streams are read.
		final AnalyzerResultRecordInterface.AnalyzerResultType type = AnalyzerResultRecordInterface.AnalyzerResultType.fromOrd(dataInput.readByte());

		switch(type) {
		case PathInfo:
			// Without a provider there is no object to fill. The read then fails with an
			// IOException after the tag byte but before any record bytes are consumed.
			if(provider == null) {
				throw new IOException("No result record provider available for analyzer: " + type);
			} else {
				record = provider.getResponseObject();
				resolver.resolvePathInfo(dataInput, record);
				// The value returned by validate replaces the filled object, so the returned
				// record may not be the instance obtained from getResponseObject.
				record = provider.validate(record);
			}
			break;
		case NodeInfo:
			if(provider == null) {
				throw new IOException("No result record provider available for analyzer: " + type);
			} else {
				record = provider.getResponseObject();
				resolver.resolveNodeInfoStatically(dataInput, record);
				record = provider.validate(record);
			}
			break;
		case Record:
			// The provider, which may be null here, is passed on to the resolver, and its result
			// is cast to the record interface.
			record = (AnalyzerResultRecordInterface) resolver.resolveRecord(dataInput, provider);
			break;
		case PathStructureRecord:
			record = resolver.resolvePathStructureRecord(dataInput);
			break;

		default:
			throw new UnsupportedOperationException("Unable to deserialize analyzer result type: " + type);
		}

		return record;
	}

	public void serialize(AnalyzerResultRecordInterface analyzerResultRecord, DataOutputInterface out, EmitterType emitter, NoContext context) throws IOException {
		final AnalyzerResultRecordInterface.AnalyzerResultType recordType = analyzerResultRecord.getAnalyzerResultType();
		// A record without a result type cannot be tagged, so it is refused before anything is
		// written to the stream.
		if(recordType == null)
			throw new IllegalArgumentException("Unable to serialize analyzer result. Result type of class " + analyzerResultRecord.getClass().getName() + " unknown!");

		// The tag is the enum ordinal cast to a byte, and deserialize reads it back through
		// fromOrd.
		out.writeByte((byte)recordType.ordinal());
		// write type specific
		switch (analyzerResultRecord.getAnalyzerResultType()) {
		case PathInfo:
			// Each case casts to the concrete class that matches the tag. A record whose type and
			// class disagree throws ClassCastException here, after the tag byte has already been
			// written.
			emitter.emitPathInfo(out, (PathInfo) analyzerResultRecord);
			break;
		case NodeInfo:
			emitter.emitNodeInfoStatically(out, (NodeInfo) analyzerResultRecord);
			break;
		case Record:
			emitter.emitRecord(out, (Record) analyzerResultRecord);
			break;
		case PathStructureRecord:
			emitter.emitPathStructureRecord(out, (PathStructureRecord) analyzerResultRecord);
			break;
		default:
			throw new UnsupportedOperationException("Unable to serialize analyzer result type " + analyzerResultRecord.getAnalyzerResultType());
		}
	}

	@Override
	public Class<AnalyzerResultRecordProvider> getReadContext() {
		return AnalyzerResultRecordProvider.class;
	}

	@Override
	public Class<NoContext> getWriteContext() {
		return NoContext.class;
	}

}
