/*
 * Reads worker monitor task records by creating an empty WorkerMonitorTaskRecord and letting the
 * inherited TaskRecordSerializer30 logic fill its fields from the stream. This class does not
 * override writing, so the base class serialize is used.
 */
package com.dynatrace.diagnostics.server.serialization.serializer;

import com.dynatrace.diagnostics.core.serialization.serializer.TaskRecordSerializer30;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.server.shared.WorkerMonitorTaskRecord;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;

public class ClientServerWorkerTaskRecordSerializer35<EmitterType extends ClientServerEmitterInterface, ResolverType  extends ClientServerResolverInterface >
extends TaskRecordSerializer30 <WorkerMonitorTaskRecord, EmitterType, ResolverType> {

	public ClientServerWorkerTaskRecordSerializer35(Version th) {
		super(th);
	}

	@Override
	public ClientServerWorkerTaskRecordSerializer35<EmitterType, ResolverType> newInstance(Version forVersion) {
		return new ClientServerWorkerTaskRecordSerializer35<EmitterType, ResolverType>(forVersion);
	}


	@Override
	public WorkerMonitorTaskRecord deserialize(final DataInputInterface dii, final ResolverType cri) throws IOException {
		WorkerMonitorTaskRecord result = new WorkerMonitorTaskRecord();
		// Calls the base class overload that fills an existing record. This class chooses the
		// record type, while the field layout comes from the base class.
		deserialize(result, dii, cri);
		
		return result;
	}
}
