/*
 * Reads and writes a memory dump content filter as a fixed sequence of fields: six booleans, a
 * count followed by that many class filter strings, the show-arrays boolean, and then a count
 * followed by that many object id ints. Serialize and deserialize must keep the same order,
 * because the stream carries no field names. Object ids use -1 to mark a null array, while the
 * class filter list has no null marker. Deserialize always builds a new filter rather than filling
 * an existing one.
 */
package com.dynatrace.diagnostics.server.serialization.serializer;

import com.dynatrace.diagnostics.core.serialization.abstracts.DefaultSerializer;
import com.dynatrace.diagnostics.server.interfaces.memory.data.MemoryDumpContentFilter;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

public class ClientServerMemoryDumpContentFilterSerializer32<EmitterType extends ClientServerEmitterInterface, ResolverType extends ClientServerResolverInterface> extends
		DefaultSerializer<MemoryDumpContentFilter, EmitterType, ResolverType> {

	public ClientServerMemoryDumpContentFilterSerializer32(Version version) {
		super(version);
	}

	@Override
	public MemoryDumpContentFilter deserialize(DataInputInterface dii, ResolverType csri) throws IOException {
		MemoryDumpContentFilter filter = new MemoryDumpContentFilter();

		// The six flags are read in the same fixed order that serialize writes them, starting with
		// show-all-classes and ending with exclude-filter-classes.
		filter.setShowAllClasses(dii.readBoolean());
		filter.setShowCollections(dii.readBoolean());
		filter.setShowMaps(dii.readBoolean());
		filter.setShowUnusedClasses(dii.readBoolean());
		filter.setIncludeOnlyFilterClasses(dii.readBoolean());
		filter.setExcludeFilterClasses(dii.readBoolean());

		// Each filter string is added one at a time, so the filter accumulates in stream order.
		int length = dii.readInt();
		for (int i = 0; i < length; i++) {
			filter.addClassFilter(csri.resolveString(dii));
		}

		filter.setShowArrays(dii.readBoolean());

		// A negative count (serialize writes -1) leaves the filter's object ids as the filter's
		// default, so a null array comes back as that default.
		length = dii.readInt();
		if (length >= 0) {
			filter.setObjectIds(readInts(dii, length));
		}
		return filter;
	}

	/**
	 * The result array starts at no more than 1024 slots and grows only as values are read,
	 * doubling each time but never past length. For example, with length 3000 it starts at 1024,
	 * grows to 2048 when i reaches 1024, and grows to min(3000, 4096) = 3000 when i reaches 2048.
	 * A length of 0 returns an empty array.
	 */
	private static int[] readInts(DataInputInterface dii, int length) throws IOException {
		int[] values = new int[Math.min(length, 1024)];
		for (int i = 0; i < length; i++) {
			if (i == values.length) {
				// The doubling is done in long arithmetic so that 2 * values.length cannot wrap
				// around before it is capped at length.
				values = Arrays.copyOf(values, (int) Math.min((long) length, 2L * values.length));
			}
			values[i] = dii.readInt();
		}
		return values;
	}

	@Override
	public void serialize(MemoryDumpContentFilter object, DataOutputInterface doi, EmitterType csei) throws IOException {

		doi.writeBoolean(object.isShowAllClasses());
		doi.writeBoolean(object.isShowCollections());
		doi.writeBoolean(object.isShowMaps());
		doi.writeBoolean(object.isShowUnusedClasses());
		doi.writeBoolean(object.isIncludeOnlyFilterClasses());
		doi.writeBoolean(object.isExcludeFilterClasses());

		// The class filter list is written without a null marker, so serializing needs a non-null
		// list.
		List<String> filter = object.getClassFilter();
		int length = filter.size();
		doi.writeInt(length);
		for (int i = 0; i < length; i++) {
			csei.emitString(doi, filter.get(i));
		}

		doi.writeBoolean(object.isShowArrays());

		int[] objectIds = object.getObjectIds();

		if (objectIds != null) {
			doi.writeInt(objectIds.length);
			for (int objectId : objectIds) {
				doi.writeInt(objectId);
			}
		} else {
			// -1 is written instead of a count so that deserialize can tell a null array apart
			// from an empty one.
			doi.writeInt(-1);
		}

	}

	@Override
	public DefaultSerializer<MemoryDumpContentFilter, EmitterType, ResolverType> newInstance(Version version) {
		return new ClientServerMemoryDumpContentFilterSerializer32<EmitterType, ResolverType>(version);
	}

}
