package com.dynatrace.diagnostics.server.serialization.serializer.analyzer;

import com.dynatrace.diagnostics.core.analytics.ExtensionBaseRecord;
import com.dynatrace.diagnostics.sdk.core.MemoryManagerInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;

/**
 * Serializer for {@link com.dynatrace.diagnostics.core.analytics.ExtensionBaseRecord}s
 * 
 *
 * @param <RecordType>	the type of {@link com.dynatrace.diagnostics.core.analytics.ExtensionBaseRecord} to be (de)serialized (must be a subclass of ExtensionBaseRecord) 
 * @param <EmitterType>	the {@link ClientServerEmitterInterface} to be used
 * @param <ResolverType> the {@link ClientServerResolverInterface} to be used
 */
public class ClientServerExtensionBaseRecordSerializer35<RecordType extends ExtensionBaseRecord, EmitterType extends ClientServerEmitterInterface, ResolverType extends ClientServerResolverInterface> extends ClientServerBaseRecordBasedSerializer<RecordType, EmitterType, ResolverType> {

	/**
	 * Creates an ExtensionBaseRecordSerializer using the given version.
	 *
	 * @param version the version to use.
	 */
	public ClientServerExtensionBaseRecordSerializer35(Version version) {
		super(version);
	}

	/**
	 * Creates a serializer of the same type for the given version, with the same generic
	 * parameters.
	 */
	@Override
	public ClientServerExtensionBaseRecordSerializer35<RecordType, EmitterType, ResolverType> newInstance(Version version) {
		return new ClientServerExtensionBaseRecordSerializer35<RecordType, EmitterType, ResolverType>(version);
	}
		
	/**
	 * Fills an existing record with the base-record part only. The stream for this type holds
	 * nothing beyond what resolveBaseRecordStatically consumes.
	 */
	@Override
	public void deserialize(RecordType record, DataInputInterface dii, ResolverType csri, MemoryManagerInterface mmi) throws IOException {
		csri.resolveBaseRecordStatically(dii, record, mmi);
	}

	/**
	 * Writes only the base-record part. It must stay the mirror of the in-place deserialize above,
	 * so both sides consume the same bytes.
	 */
	@Override
	public void serialize(RecordType record, DataOutputInterface doi, EmitterType csei) throws IOException {
		csei.emitBaseRecordStatically(doi, record);
	}

	@Override
	public RecordType deserialize(DataInputInterface dii, ResolverType csri, MemoryManagerInterface mmi) throws IOException {
		return null;
	}
}
