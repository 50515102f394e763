/*
 * Converts a memory dump object request to and from the client-server stream, adding
 * object-listing fields after the ones the parent content-request serializer handles. Both
 * directions call the parent first and then walk the same version-gated sequence: a placeholder
 * int before 3.5, an optional class-info block from 3.5, a row-limit pair after 3.0, and a
 * trailing flag from 3.1 up to but not including 3.5. serialize and deserialize must keep these
 * steps in identical order for each version, because the stream carries no field tags.
 */
package com.dynatrace.diagnostics.server.serialization.serializer;

import com.dynatrace.diagnostics.server.interfaces.memory.MemoryDumpGetObjectsRequestParams;
import com.dynatrace.diagnostics.server.interfaces.memory.MemoryDumpRecordsCursor;
import com.dynatrace.diagnostics.server.interfaces.memory.data.DumpClassInfo;
import com.dynatrace.diagnostics.server.interfaces.memory.data.ExtendedDumpClassInfo;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.server.shared.request.MemoryDumpObjectsRequest;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

import java.io.IOException;

@SerializedBy("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
public class ClientServerMemoryDumpObjectsRequestSerializer30<RequestType extends MemoryDumpObjectsRequest, EmitterType extends ClientServerEmitterInterface, ResolverType extends ClientServerResolverInterface>
	extends ClientServerMemoryDumpContentRequestSerializer30<RequestType, EmitterType, ResolverType>
{

	public ClientServerMemoryDumpObjectsRequestSerializer30(Version version)
	{
		super(version);
	}

	@Override
	public ClientServerMemoryDumpObjectsRequestSerializer30<RequestType, EmitterType, ResolverType> newInstance(Version version)
	{
		return new ClientServerMemoryDumpObjectsRequestSerializer30<RequestType, EmitterType, ResolverType>(version);
	}

	@Override
	public void deserialize(RequestType object, DataInputInterface in, ResolverType resolver) throws IOException
	{
		super.deserialize(object, in, resolver);

		// Streams below 3.5 carry an int where the class-info block would be; serialize writes 0
		// there, and it is read here only to move past it.
		if (currentVersion.isVersionLess(Version.version_3_5_0_release)) in.readInt();

		MemoryDumpGetObjectsRequestParams params = new MemoryDumpGetObjectsRequestParams();
		// The params are attached before they are filled, so the request has a params object after
		// deserialize even when none of the optional fields are present.
		object.setRequestParams(params);
		if (currentVersion.isVersionGreaterOrEqual(Version.version_3_5_0_release)) {
			// Two flags lead the block: the first says whether any class info follows, the second
			// whether it is the extended form, which picks the resolver method that reads it.
			if (in.readBoolean()) {
				// boolean sayIfExtended
				DumpClassInfo dumpClassInfo = null;
				boolean extended = in.readBoolean();

				if (extended) {
					dumpClassInfo = resolver.resolveExtendedDumpClassInfo(in);
				} else {
					dumpClassInfo = resolver.resolveDumpClassInfo(in);
				}
				params.setDumpClassInfo(dumpClassInfo);
			}
		}

		// firstRow / lastRow
		if (currentVersion.isVersionGreater(Version.version_3_0_0_release)) {
			boolean notAllRecords = in.readBoolean();
			int recordsTo = in.readInt();
			// The wire flag is the inverse of allRecords. For example, serialize with allRecords
			// true and cursor end 500 writes false then 500, and this branch yields allRecords
			// true with a cursor from 0 to 500. When the flag is true the int is still read, but
			// the params keep their defaults.
			if (!notAllRecords) {
				params.setAllRecords(true);
				MemoryDumpRecordsCursor cursor = new MemoryDumpRecordsCursor();
				cursor.setFromTo(0, recordsTo);
				params.setReordsCursor(cursor);
			}
		}
		if (currentVersion.isVersionGreaterOrEqual(Version.version_3_1_0_release)) {
			if (currentVersion.isVersionLess(Version.version_3_5_0_release)) {
				// Consumes the flag that serialize writes for versions 3.1 up to 3.5, so the
				// stream stays aligned; its value is not applied to the request.
				boolean requestAllRows = in.readBoolean();
			}
		}
	}

	@Override
	public void serialize(RequestType object, DataOutputInterface out, EmitterType emitter) throws IOException
	{
		super.serialize(object, out, emitter);

		MemoryDumpGetObjectsRequestParams requestParams = object.getRequestParams();
		if (currentVersion.isVersionLess(Version.version_3_5_0_release))
		{
			out.writeInt(0);
		}
		else
		{
			// boolean sayIfExtended
			DumpClassInfo dumpClassInfo = requestParams.getDumpClassInfo();
			if(dumpClassInfo == null) {
				out.writeBoolean(false);
			} else {
				out.writeBoolean(true); // dumpclassinfo requested -> write to stream
				// The instanceof test decides both which emitter method runs and which extended
				// flag the reader sees.
				if(dumpClassInfo instanceof ExtendedDumpClassInfo) {
					out.writeBoolean(true);
					emitter.emitExtendedDumpClassInfo(out, (ExtendedDumpClassInfo) dumpClassInfo);
				} else {
					out.writeBoolean(false);
					emitter.emitDumpClassInfo(out, dumpClassInfo);
				}
			}
		}
		// firstRow / lastRow
		if (currentVersion.isVersionGreater(Version.version_3_0_0_release))
		{
			// Negated so that true on the wire means a limited row range, matching the check in
			// deserialize.
			out.writeBoolean(!requestParams.isAllRecords());
			out.writeInt(requestParams.getRecordsCursor().getTo());
		}
		if (currentVersion.isVersionGreaterOrEqual(Version.version_3_1_0_release))
		{
			if (currentVersion.isVersionLess(Version.version_3_5_0_release)) {
				out.writeBoolean(false); // requestAllRows (always false for these versions)
			}
		}
	}
}
