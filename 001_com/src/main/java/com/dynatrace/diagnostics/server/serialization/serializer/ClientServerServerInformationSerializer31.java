/*
 * Writes and reads a server's description in one fixed order: version, build date, platform and
 * name strings, an int id, five memory figures as longs, and two setting flags, plus an ini-file
 * flag only for protocol 3.2 and later. deserialize rebuilds a ServerInformation from those
 * fields, and serialize emits them from the object's getters in the same sequence, so a change on
 * one side must be matched on the other.
 */
package com.dynatrace.diagnostics.server.serialization.serializer;

import com.dynatrace.diagnostics.core.serialization.abstracts.CommonEmitterInterface;
import com.dynatrace.diagnostics.core.serialization.abstracts.CommonResolverInterface;
import com.dynatrace.diagnostics.core.serialization.abstracts.DefaultSerializer;
import com.dynatrace.diagnostics.server.interfaces.ServerInformation;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;

public class ClientServerServerInformationSerializer31<EmitterType extends CommonEmitterInterface, ResolverType extends CommonResolverInterface>
	extends DefaultSerializer<ServerInformation, EmitterType, ResolverType>
{

	public ClientServerServerInformationSerializer31(Version version)
	{
		super(version);
	}

	@Override
	public DefaultSerializer<ServerInformation, EmitterType, ResolverType> newInstance(Version version)
	{
		return new ClientServerServerInformationSerializer31<EmitterType, ResolverType>(version);
	}

	@Override
	public ServerInformation deserialize(DataInputInterface in, ResolverType resolver) throws IOException
	{
		String version = resolver.resolveString(in);
		String buildDate = resolver.resolveString(in);
		String platform = resolver.resolveString(in);
		String serverName = resolver.resolveString(in);
		int serverID = Integer.MAX_VALUE;
		serverID = in.readInt();
		long heapMemory = in.readLong();
		long permMemory = in.readLong();
		long recommendedHeapMemory = in.readLong();
		long recommendedPermMemory = in.readLong();
		long availablePysicalMemory = in.readLong();
		boolean usesBestMemorySettings = in.readBoolean();
		boolean isInGreenZone = in.readBoolean();
		// Peers older than 3.2 do not send this flag, so it defaults to true for them.
		boolean iniFileExists = true;
		if (currentVersion.isVersionGreaterOrEqual(Version.version_3_2_0_release))
			iniFileExists = in.readBoolean();

		// total memory is not transferred in this protocol version
		long totalMemory = -1;

		// The arguments follow the constructor's own order, which differs from the wire order:
		// here the recommended values come after available physical memory, while the stream
		// carries them before it.
		return new ServerInformation(version, buildDate, null, heapMemory, permMemory, availablePysicalMemory,
				recommendedHeapMemory, recommendedPermMemory, usesBestMemorySettings, isInGreenZone, iniFileExists,
				serverName, serverID, totalMemory);
	}

	@Override
	public void serialize(ServerInformation object, DataOutputInterface out, EmitterType emitter) throws IOException
	{
		emitter.emitString(out, object.getVersion());
		emitter.emitString(out, object.getBuildDate());
		emitter.emitString(out, object.getPlatform());
		emitter.emitString(out, object.getServerName());
		out.writeInt(object.getServerID());
		out.writeLong(object.getHeapMemory());
		out.writeLong(object.getPermMemory());
		out.writeLong(object.getRecommendedHeapMemory());
		out.writeLong(object.getRecommendedPermMemory());
		out.writeLong(object.getAvailablePysicalMemory());
		out.writeBoolean(object.usesBestMemorySettings());
		out.writeBoolean(object.isInGreenZone());
		// This must use the same version test as deserialize, or the reader will misalign on the
		// trailing byte.
		if (currentVersion.isVersionGreaterOrEqual(Version.version_3_2_0_release))
			out.writeBoolean(object.iniFileExists());
	}
}
