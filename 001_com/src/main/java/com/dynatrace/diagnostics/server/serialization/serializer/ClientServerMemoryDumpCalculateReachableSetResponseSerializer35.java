/*
 * Writes and reads a reachable-set calculation response. After the inherited content-response
 * fields comes a ReachableSetCalculationResult made of an error code, an error message, dump
 * session info, an optional list of class records, an optional list of object records and a final
 * class-of-instances value. Each list is preceded by a presence boolean and, when present, a
 * count. deserialize builds a new result object, fills it in the same order and attaches it to the
 * response.
 */
package com.dynatrace.diagnostics.server.serialization.serializer;

import com.dynatrace.diagnostics.server.interfaces.memory.ReachableSetCalculationResult;
import com.dynatrace.diagnostics.server.interfaces.memory.data.DumpObjectInfo;
import com.dynatrace.diagnostics.server.interfaces.memory.data.ExtendedDumpClassInfo;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.server.shared.request.MemoryDumpCalculateReachableSetResponse;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;
import java.util.List;

public class ClientServerMemoryDumpCalculateReachableSetResponseSerializer35<ResponseType extends MemoryDumpCalculateReachableSetResponse, EmitterType extends ClientServerEmitterInterface, ResolverType extends ClientServerResolverInterface>
		extends
			ClientServerMemoryDumpContentResponseSerializer30<ResponseType, EmitterType, ResolverType>
{

	public ClientServerMemoryDumpCalculateReachableSetResponseSerializer35(Version serializedVersion)
	{
		super(serializedVersion);
	}

	@Override
	public ClientServerMemoryDumpCalculateReachableSetResponseSerializer35<ResponseType, EmitterType, ResolverType> newInstance(Version version)
	{
		return new ClientServerMemoryDumpCalculateReachableSetResponseSerializer35<ResponseType, EmitterType, ResolverType>(version);
	}

	@Override
	public void deserialize(ResponseType response, DataInputInterface dis, ResolverType tracker) throws IOException
	{
		super.deserialize(response, dis, tracker);

		ReachableSetCalculationResult result = new ReachableSetCalculationResult();

		result.setErrorCode(dis.readInt());
		result.setErrorMessage(tracker.resolveString(dis));
		result.setDumpSessionInfo(tracker.resolveMemoryDumpMainInfoStatically(dis));

		// A false marker means the list was null on the sending side, and nothing is added here;
		// true with a count of 0 also adds nothing.
		if (dis.readBoolean())
		{
			int len = dis.readInt();
			// Records are appended one at a time through addClassRecord rather than set as a whole
			// list.
			for (int x = 0; x < len; ++x)
			{
				result.addClassRecord(tracker.resolveExtendedDumpClassInfo(dis));
			}
		}

		if (dis.readBoolean())
		{
			int len = dis.readInt();
			for (int x = 0; x < len; ++x)
			{
				result.addObjectRecord(tracker.resolveDumpObjectInfo(dis));
			}
		}

		// Read last, after both lists, matching serialize.
		result.setClassOfInstances(dis.readInt());

		response.setResult(result);
	}

	@Override
	public void serialize(ResponseType response, DataOutputInterface dos, EmitterType emitter) throws IOException
	{
		super.serialize(response, dos, emitter);

		ReachableSetCalculationResult result = response.getResult();

		dos.writeInt(result.getErrorCode());
		emitter.emitString(dos, result.getErrorMessage());
		emitter.emitMemoryDumpMainInfoStatically(dos, result.getDumpSessionInfo());

		List<ExtendedDumpClassInfo> classRecords = result.getClassRecords();
		// The presence flag tells a null list apart from an empty one: null writes false, while an
		// empty list writes true and then 0.
		dos.writeBoolean(classRecords != null);
		if (classRecords != null)
		{
			dos.writeInt(classRecords.size());
			for (int x = 0; x < classRecords.size(); ++x)
			{
				emitter.emitExtendedDumpClassInfo(dos, classRecords.get(x));
			}
		}

		List<DumpObjectInfo> objectRecords = result.getObjectRecords();
		dos.writeBoolean(objectRecords != null);
		if (objectRecords != null)
		{
			dos.writeInt(objectRecords.size());
			for (int x = 0; x < objectRecords.size(); ++x)
			{
				emitter.emitDumpObjectInfo(dos, objectRecords.get(x));
			}
		}

		// This must stay after the object records, where deserialize reads it.
		dos.writeInt(result.getClassOfInstances());
	}
}
