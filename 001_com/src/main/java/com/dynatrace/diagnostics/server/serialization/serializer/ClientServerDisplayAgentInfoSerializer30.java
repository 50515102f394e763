/*
 * Writes and reads a DisplaySourceInfo as its map from SourceInfo keys to strings. The format is
 * an int entry count, then, for each entry, the key's ordinal as an int followed by the value
 * string. For example, a map with one entry is written as 1, that key's ordinal, the value.
 */
package com.dynatrace.diagnostics.server.serialization.serializer;

import com.dynatrace.diagnostics.core.serialization.abstracts.CommonEmitterInterface;
import com.dynatrace.diagnostics.core.serialization.abstracts.CommonResolverInterface;
import com.dynatrace.diagnostics.core.serialization.abstracts.DefaultSerializer;
import com.dynatrace.diagnostics.server.shared.chartprocessing.DisplaySourceInfo;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Serialization for {@link DisplaySourceInfo}.
 * If {@link com.dynatrace.diagnostics.server.shared.chartprocessing.DisplaySourceInfo.SourceInfo} enum changes
 * then serialization must be updated.
 * Do not change enum ordinals and serialization at the same time.
 */
public class ClientServerDisplayAgentInfoSerializer30<EmitterType extends CommonEmitterInterface, ResolverType extends CommonResolverInterface>
	extends DefaultSerializer<DisplaySourceInfo, EmitterType, ResolverType> {

	public ClientServerDisplayAgentInfoSerializer30(Version contractVersion) {
		super(contractVersion);
	}

	@Override
	public DisplaySourceInfo deserialize(DataInputInterface dii, ResolverType cri) throws IOException {
		int size = dii.readInt();
		// Keys are rebuilt from ordinals through fromOrd into a new HashMap, so the written entry
		// order is not kept. If a key repeats in the stream, its last value wins.
		HashMap<DisplaySourceInfo.SourceInfo, String> data = new HashMap<DisplaySourceInfo.SourceInfo, String>();
		for(int i=0; i<size; i++) {
			DisplaySourceInfo.SourceInfo key = DisplaySourceInfo.SourceInfo.fromOrd(dii.readInt());
			String value = cri.resolveString(dii);
			data.put(key, value);
		}
		return new DisplaySourceInfo(data);
	}

	@Override
	public void serialize(DisplaySourceInfo obj, DataOutputInterface doi, EmitterType cei) throws IOException {
		// obj and its data map must be non-null, because no null marker is written.
		Set<Map.Entry<DisplaySourceInfo.SourceInfo, String>> data = obj.getData().entrySet();
		doi.writeInt(data.size());
		for(Map.Entry<DisplaySourceInfo.SourceInfo, String> entry : data) {
			doi.writeInt(entry.getKey().ordinal());
			cei.emitString(doi, entry.getValue());
		}
	}

	@Override
	public DefaultSerializer<DisplaySourceInfo, EmitterType, ResolverType> newInstance(Version contractVersion) {
		return new ClientServerDisplayAgentInfoSerializer30<EmitterType, ResolverType>(contractVersion);
	}
}
