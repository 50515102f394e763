/*
 * Writes and reads a thread dump comparison request. It carries the inherited thread dump content
 * request fields, then the compared id, then an optional list of thread ids. The list is prefixed
 * by its length, and -1 stands for a null array, so an empty array (length 0) and a missing one
 * stay distinct in the stream.
 */
package com.dynatrace.diagnostics.server.serialization.serializer;

import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.server.shared.request.ThreadDumpComparisonRequest;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ClientServerThreadDumpComparisonRequestSerializer30<
	EmitterType extends ClientServerEmitterInterface, 
	ResolverType extends ClientServerResolverInterface
> 
	extends ClientServerThreadDumpContentRequestSerializer30<ThreadDumpComparisonRequest,EmitterType,ResolverType> {

	public ClientServerThreadDumpComparisonRequestSerializer30(Version version) {
		super(version);
	}

	@Override
	public ClientServerThreadDumpComparisonRequestSerializer30<EmitterType, ResolverType> newInstance(Version version) {
		return new ClientServerThreadDumpComparisonRequestSerializer30<EmitterType, ResolverType>(version);
	}

	@Override
	public void deserialize(ThreadDumpComparisonRequest obj, DataInputInterface dataInput, ResolverType clientResolver) throws IOException {
		// The superclass fields come first in the stream, so this call must stay ahead of the
		// reads below, matching the order in serialize.
		super.deserialize(obj, dataInput, clientResolver);
		obj.setComparedId(dataInput.readInt());

		int count = dataInput.readInt();
		// A negative count, which is written for a null array, skips setThreadIds and leaves the
		// object's thread ids as they were. A count of 0 sets an empty array.
		if (count >= 0) {
			List<Integer> idList = new ArrayList<Integer>();
			for (int i=0; i<count; i++) {
				idList.add(dataInput.readInt());
			}
			// Copies the boxed list into a primitive int array of the same length for
			// setThreadIds.
			int[] ids = new int[idList.size()];
			for (int i=0; i<ids.length; i++) {
				ids[i] = idList.get(i);
			}
			obj.setThreadIds(ids);
		}
	}

	@Override
	public void serialize(ThreadDumpComparisonRequest obj, DataOutputInterface output, EmitterType clientEmitter) throws IOException {
		super.serialize(obj, output, clientEmitter);
		output.writeInt(obj.getComparedId());

		int[] ids = obj.getThreadIds();
		if (ids != null) {
			output.writeInt(ids.length);
			for (int i=0; i<ids.length; i++) {
				output.writeInt(ids[i]);
			}
			
		} else {
			// -1 tells deserialize that no array follows and that no ids should be read.
			output.writeInt(-1);
		}
	}

}
