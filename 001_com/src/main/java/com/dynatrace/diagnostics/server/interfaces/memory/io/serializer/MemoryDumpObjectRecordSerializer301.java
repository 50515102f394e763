/*
 * Reads and writes the untyped memory-dump object record. It holds the object id, class id,
 * shallow size, a zero placeholder long and the GC size, plus a second trailing zero long only
 * when currentVersion is below the 3.1.0 release. The two-argument deserialize fills a record
 * supplied by the caller. The one-argument form creates a plain MemoryDumpObjectRecord and
 * delegates to it. entrySize and performFixup return byte counts tied to this layout.
 */
package com.dynatrace.diagnostics.server.interfaces.memory.io.serializer;

import com.dynatrace.diagnostics.core.serialization.NoContext;
import com.dynatrace.diagnostics.core.serialization.abstracts.CommonEmitterInterface;
import com.dynatrace.diagnostics.core.serialization.abstracts.CommonResolverInterface;
import com.dynatrace.diagnostics.core.serialization.abstracts.DefaultLogicalOffsetSerializer;
import com.dynatrace.diagnostics.core.serialization.abstracts.Serializer;
import com.dynatrace.diagnostics.core.serialization.interfaces.BufferManagerInterface;
import com.dynatrace.diagnostics.server.interfaces.dump.data.MemoryDumpObjectRecord;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;
import java.nio.ByteBuffer;

public class MemoryDumpObjectRecordSerializer301<ObjectRecordType extends MemoryDumpObjectRecord, EmitterType extends CommonEmitterInterface, ResolverType extends CommonResolverInterface>
		extends
		DefaultLogicalOffsetSerializer<ObjectRecordType, EmitterType, ResolverType> {

	public MemoryDumpObjectRecordSerializer301(Version currentVersion) {
		super(currentVersion);

	}

	@SuppressWarnings("unchecked")
	@Override
	public Serializer<ObjectRecordType, ObjectRecordType, EmitterType, ResolverType, NoContext, NoContext> newInstance(
			Version version) {
		return (Serializer<ObjectRecordType, ObjectRecordType, EmitterType, ResolverType, NoContext, NoContext>) new MemoryDumpObjectRecordSerializer301<ObjectRecordType, EmitterType, ResolverType>(
				version);
	}

	/**
	 * Hands a freshly created MemoryDumpObjectRecord to the two-argument form and returns it. Both
	 * casts to ObjectRecordType are unchecked, hence the suppression.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public ObjectRecordType deserialize(DataInputInterface input,
			ResolverType resolver) throws IOException {
		MemoryDumpObjectRecord objectRecord = new MemoryDumpObjectRecord();
		deserialize((ObjectRecordType) objectRecord, input, resolver);
		return (ObjectRecordType) objectRecord;
	}

	/**
	 * Reads every field into locals, including any trailing placeholder, before assigning
	 * anything. An IOException partway through therefore leaves objectRecord unchanged.
	 */
	@Override
	public void deserialize(ObjectRecordType objectRecord,
			DataInputInterface input, ResolverType resolver)
			throws IOException {
		int objectID = input.readInt();

		int classID = input.readInt();

		long shallowSize = input.readLong();

		// The placeholder long that serialize writes as 0 is read and discarded.
		input.readLong();

		long gcSize = input.readLong();

		// Streams older than the 3.1.0 release carry an extra trailing long, which is read and
		// dropped. Newer streams end after the GC size.
		if (currentVersion.isVersionLess(Version.version_3_1_0_release)) {
			input.readLong();
		}

		objectRecord.setObjectID(objectID);
		objectRecord.setClassID(classID);
		objectRecord.setShallowSize(shallowSize);
		// calculated GC size, we are using it as internal variable for
		// transporting aggregated gcSize
		objectRecord.setGCSize(gcSize);

	}

	/**
	 * Writes the same layout deserialize reads, including the version-dependent trailing zero, so
	 * each record takes exactly entrySize bytes. That is 32 bytes for the 3.1.0 release and later,
	 * 40 before.
	 */
	@Override
	public void serialize(ObjectRecordType input, DataOutputInterface res,
			EmitterType emitter) throws IOException {
		res.writeInt(input.getObjectID());
		res.writeInt(input.getClassID());
		res.writeLong(input.getShallowSize());
		res.writeLong(0);
		res.writeLong(input.getGCSize());
		if (currentVersion.isVersionLess(Version.version_3_1_0_release)) {
			res.writeLong(0);
		}
	}

	/**
	 * Rewrites the placeholder and GC size pair in the order serialize wrote them. It returns 8 +
	 * 8 = 16, the bytes written. Unlike the typed MemoryDumpObjectRecordSerializer30, the count
	 * starts at 0.
	 */
	@Override
	public int performFixup(ObjectRecordType entry,
			BufferManagerInterface<ByteBuffer> file) throws IOException {
		int ptr = 0;
		file.writeLong(0);
		ptr += 8;
		file.writeLong(entry.getGCSize());
		ptr += 8;
		return ptr;
	}

	/**
	 * The size is 32 bytes (4 + 4 + 8 + 8 + 8), plus 8 for the extra trailing long in streams older than 3.1.0 release.
	 */
	@Override
	public int entrySize() {
		if (currentVersion.isVersionLess(Version.version_3_1_0_release)) {
			return 4 + 4 + 8 + 8 + 8 + 8;
		}
		return 4 + 4 + 8 + 8 + 8;
	}

}
