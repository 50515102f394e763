/*
 * Extends the resource dump content response format with a list of thread infos. It carries the
 * inherited fields, then the list size as an int, then each thread info, written by the emitter
 * and read by the resolver in the same order.
 */
package com.dynatrace.diagnostics.server.serialization.serializer;

import com.dynatrace.diagnostics.server.interfaces.thread.data.ThreadInfo;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.server.shared.request.ThreadDumpContentResponse;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ClientServerThreadDumpContentResponseSerializer30<
	ResponseType extends ThreadDumpContentResponse,
	EmitterType extends ClientServerEmitterInterface, 
	ResolverType extends ClientServerResolverInterface
> 
	extends ClientServerResourceDumpContentResponseSerializer30<ResponseType,EmitterType,ResolverType> {

	public ClientServerThreadDumpContentResponseSerializer30(Version version) {
		super(version);
	}

    @Override
	public ClientServerThreadDumpContentResponseSerializer30<ResponseType,EmitterType,ResolverType> newInstance(Version version) {
		return new ClientServerThreadDumpContentResponseSerializer30<ResponseType,EmitterType,ResolverType>(version);
	}


	@Override
	public void deserialize(ResponseType obj, DataInputInterface dataInput, ResolverType clientResolver) throws IOException {
		super.deserialize(obj, dataInput, clientResolver);

		int count = dataInput.readInt();
		// A new list is filled and set on the response, replacing any earlier one. A count of zero
		// or below gives an empty list.
		List<ThreadInfo> tis = new ArrayList<ThreadInfo>();
		for (int i=0; i<count; i++) {
			ThreadInfo ti = clientResolver.resolveThreadInfo(dataInput);
			tis.add(ti);
		}
		obj.setThreadInfos(tis);
	}

	@Override
	public void serialize(ResponseType obj, DataOutputInterface output, EmitterType clientEmitter) throws IOException {
		super.serialize(obj, output, clientEmitter);

		List<ThreadInfo> tis = obj.getThreadInfos();
		// This list has no null marker, so getThreadInfos must return a list. The reader relies on
		// this count to know how many entries to resolve.
		output.writeInt(tis.size());
		for (ThreadInfo ti : tis) {
			clientEmitter.emitThreadInfo(output, ti);
		}
	}

}
