/*
 * Serializes a BrowseResponseInfo as two int counters, the collector count and the
 * unsupported-version collector count. These are followed by an int class count and that many
 * class browser entries. The reader collects the classes into a HashSet, so entries equal to one
 * another end up as a single element even if the count was higher.
 */
package com.dynatrace.diagnostics.server.serialization.serializer;

import com.dynatrace.diagnostics.core.serialization.abstracts.CommonEmitterInterface;
import com.dynatrace.diagnostics.core.serialization.abstracts.CommonResolverInterface;
import com.dynatrace.diagnostics.core.serialization.abstracts.DefaultSerializer;
import com.dynatrace.diagnostics.metadata.MetaClassBrowserInfo;
import com.dynatrace.diagnostics.sdk.core.BrowseResponseInfo;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class ClientServerBrowseResponseInfoSerializer35<EmitterType extends CommonEmitterInterface, ResolverType extends CommonResolverInterface> extends
		DefaultSerializer<BrowseResponseInfo, EmitterType, ResolverType> {

	public ClientServerBrowseResponseInfoSerializer35(Version version) {
		super(version);
	}

	@Override
	public BrowseResponseInfo deserialize(DataInputInterface in, ResolverType resolver) throws IOException {
		// Fields are read in the order serialize writes them: both counters first, then the class
		// list.
		BrowseResponseInfo info = new BrowseResponseInfo();
		info.setCollectorCount(in.readInt());
		info.setUnsupportedVersionCollectorCount(in.readInt());
		int cCount = in.readInt();
		// A HashSet collapses equal entries. For example, a count of 3 with two equal entries
		// gives a set of size 2.
		Set<MetaClassBrowserInfo> classes = new HashSet<>();
		for (int i = 0; i < cCount; i++) {
			classes.add(resolver.resolveMetaClassBrowserInfo(in));
		}
		info.setClasses(classes);

		return info;
	}

	@Override
	public void serialize(BrowseResponseInfo info, DataOutputInterface out, EmitterType emitter) throws IOException {

		out.writeInt(info.getCollectorCount());
		out.writeInt(info.getUnsupportedVersionCollectorCount());
		Collection<MetaClassBrowserInfo> classes = info.getClasses();
		// The size of the collection from getClasses is written, and exactly that many entries
		// follow.
		out.writeInt(classes.size());
		for (MetaClassBrowserInfo metaClassInfo : classes) {
			emitter.emitMetaClassBrowserInfo(out, metaClassInfo);
		}

	}

	/**
	 * Returns the concrete serializer type, built for the given stream version.
	 */
	@Override
	public ClientServerBrowseResponseInfoSerializer35<EmitterType, ResolverType> newInstance(Version streamVersion) {
		return new ClientServerBrowseResponseInfoSerializer35<EmitterType, ResolverType>(streamVersion);
	}

}
