/*
 * Reads stored root execution-path records from a session file for minor versions 0 through 21 of
 * major version 1, turning each record into a RootExecPath. Each record is stored into a
 * RootExecPathInfo together with its business-transaction reference (from minor 5) and the
 * dispenser position where reading continues. deserialize picks one reader by the effective minor
 * version. From minor 12 the readers nest: deserializeLatest calls deserializeMinor12To13, which
 * calls deserializeMinor8To11, and each layer reads only the fields appended after the inner
 * layout. Every reader pulls sized buffers from the dispenser in a fixed order, so the read
 * sequence must match the stored byte layout exactly. serialize refuses writing, and performFixup
 * can only rewrite the business-transaction reference of a record that was already read.
 */
package com.dynatrace.diagnostics.core.datacenter.filestore.path;

import com.dynatrace.diagnostics.core.datacenter.ExecPath;
import com.dynatrace.diagnostics.core.datacenter.RootExecPath;
import com.dynatrace.diagnostics.core.datacenter.RootExecPathWithLinks;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.BufferDispenserInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.DeserializationOptions;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.FileSessionPrimitiveEmitterInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.FileSessionPrimitiveResolverInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.NullEntries;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PoolFileEntry;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PoolFileEntryInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PrimitiveEmitterInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PrimitiveResolverInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.buffers.ReadableBufferInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.buffers.WriteableBufferInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.customref.HashableIntegerArray;
import com.dynatrace.diagnostics.core.datacenter.filestore.metaindex.PathMetaIndexInfo1;
import com.dynatrace.diagnostics.core.datacenter.filestore.session.SessionReadingOptions;
import com.dynatrace.diagnostics.core.datacenter.serapi.Range;
import com.dynatrace.diagnostics.core.datacenter.shared.PurePathState;
import com.dynatrace.diagnostics.global.PathIdentifier;
import com.dynatrace.diagnostics.global.ServerAgentRecord;
import com.dynatrace.diagnostics.core.datacenter.shared.PathAPIValue;
import com.dynatrace.diagnostics.types.purepath.ProcessibleRootExecPath;
import com.dynatrace.diagnostics.types.purepath.RootExecPathInterface;
import com.dynatrace.diagnostics.types.visit.VisitInterface;
import com.dynatrace.diagnostics.util.compatible.OpenBitSet;
import com.dynatrace.diagnostics.util.modern.FlagUtils;
import com.dynatrace.diagnostics.util.modern.exceptions.UnsupportedVersionException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Serialization logic for/of root execution paths.
 */
public class RootExecPathFileEntry1 extends PoolFileEntry<RootExecPathInfo, Long> {

	/**
	 * The lowest supported minor version for this entry.
	 */
	static final int MIN_MINOR_VERSION = 0;

	/**
	 * The highest supported minor version for this entry.
	 */
	static final int MAX_MINOR_VERSION = 21;

	/**
	 * Size of data read for root paths, minor 0.
	 */
	public static final int DATA_BYTES_0 = 128;

	/**
	 * Size of data read for root paths, minor 1.
	 */
	public static final int DATA_BYTES_1 = 126;

	/**
	 * Size of data read for root paths, minor 2.
	 */
	public static final int DATA_BYTES_2 = 126;

	/**
	 * Size of data read for root paths, minor 4.
	 */
	public static final int DATA_BYTES_4 = 134;

	/**
	 * Size of data read for root paths, minor 5.
	 * added btDataRef long
	 */
	public static final int DATA_BYTES_5 = 150;

	/**
	 * Size of data read for root paths, minor 6.
	 */
	public static final int DATA_BYTES_6 = 163;

	/**
	 * Size of data read for root paths, minor 7.
	 * added slices
	 */
	public static final int DATA_BYTES_7 = 171;

	/**
	 * Size of data read for root paths, minor 8.
	 */
	public static final int DATA_BYTES_8 = 175;

	/**
	 * Number of bytes read when being called the first time.
	 */
	public static final int FIRST_PATH_HEADER_BYTES = 8;

	/**
	 * Bit arguments passed to FlagUtils.isFlagSet when the flags byte in front of the linked paths
	 * is read, from minor 20 on.
	 */
	private static final byte FLAG_NONE = 0;
	private static final byte FLAG_SET = 1;

	/**
	 * Major version 1 is fixed for this entry; the minor range declared below decides which record
	 * layouts it can read.
	 */
	@Override
	public int getMajorVersion() {
		return 1;
	}

	/**
	 * Reports the newest minor this entry knows, not the minor of the file being read; the readers
	 * below branch on getEffectiveMinorVersion instead.
	 */
	@Override
	public int getMinorVersion() {
		return MAX_MINOR_VERSION;
	}

	/**
	 * Creates the entry for the given version specifications.
	 * @param minorVersion the file minor version to use
	 * @throws UnsupportedVersionException if no entries can be created for the given parameters
	 */
	public RootExecPathFileEntry1(final int minorVersion) throws UnsupportedVersionException {
		// Hands the supported range 0..21 and the requested minor to PoolFileEntry.
		super(new Range(MIN_MINOR_VERSION, MAX_MINOR_VERSION), minorVersion);
	}

	/**
	 * Converts flags written only before file version 2.0 into PurePathState.
 	 *
	 * @param flags State flags as stored only before file version 2.0.
	 * @return The corresponding state representation.
	 */
	public static int getRootExecPathStateForPriorV2Flags(final int flags){
		// Maps the old flags int to a PurePathState value, starting from an empty state. For
		// example, 0x30 gives ping-event completion, 0x50 gives timeout completion, 0x10 alone
		// gives standard completion, and 0x20 without 0x10 gives nothing.
		int result = 0;
		// Completion bits only count when 0x10 is set, and 0x20 is checked before 0x40, so 0x70
		// still counts as ping-event completion.
		if((flags & 0x10) > 0){
			if((flags & 0x20) > 0){
				result = PurePathState.setPurePathCompletedPingEvent(result, true);
			} else if((flags & 0x40) > 0){
				result = PurePathState.setPurePathCompletedTimeout(result, true);
			} else {
				result = PurePathState.setPurePathCompletedStandard(result, true);
			}
		}
		// Truncation does not depend on completion: 0x80 alone gives a truncated state that is not
		// completed, and 0x90 gives standard completion plus truncation.
		if((flags & 0x80) > 0){
			result = PurePathState.setPurePathTruncated(result, true);
		}
		return result;
	}
	
	/**
	 * Reads the minor 0 layout. The fixed part sits in one buffer; a single int-sized bitset
	 * length follows, then the involved-agent references. The same flags int feeds both state
	 * values.
	 */
	public RootExecPathInfo deserializeMinor0(final RootExecPathInfo targetObject,
			final BufferDispenserInterface<ReadableBufferInterface> bufferDispenser, final PrimitiveResolverInterface resolver) throws IOException {

		ReadableBufferInterface buffer = bufferDispenser.nextBuffer(DATA_BYTES_0);
		int storageId = buffer.getInt();
		// The stored size is read only to move the buffer past it; nothing in this reader uses it.
		long cSize = buffer.getLong();

		RootExecPath rootNode = new RootExecPath();
		rootNode.setOriginsFromStoredSession(true);
		// A root path is its own root, so code that walks getRootPath() from any node of this
		// record ends here.
		rootNode.setRootPath(rootNode);
		// The resolver must be a FileSessionPrimitiveResolverInterface; any other resolver fails
		// this cast with a ClassCastException.
		rootNode.setStorageLocation(((FileSessionPrimitiveResolverInterface) resolver).getSessionReference(), storageId);
		// do not set Total Path Time in minor 0
		int flags = buffer.getInt();
		// Minor 0 has no separate state shorts: both the node state and the PurePath state come
		// from this one flags int through the two legacy converters.
		rootNode.setState(ExecPathFileEntry1.getExecPathStateForPriorV30Flags(flags));	
		rootNode.setPurePathState(getRootExecPathStateForPriorV2Flags(flags));
		rootNode.setTagId(buffer.getInt());
		long sarRef = buffer.getLong();
		// The tag agent must resolve to a record, because its API string map decodes the API
		// bitset further down.
		ServerAgentRecord agent = resolver.resolveAgent(ServerAgentRecord.class, sarRef);
		rootNode.setTagAgent(agent);
		rootNode.setStartDate(buffer.getLong());
		rootNode.setDuration(buffer.getDouble());
		rootNode.setCPUDuration(buffer.getDouble());
		rootNode.setSyncDuration(buffer.getDouble());
		rootNode.setWaitDuration(buffer.getDouble());
		rootNode.setNodeCount(buffer.getInt());
		rootNode.setPurePathNodeCount(buffer.getInt());
		rootNode.setThreadId(buffer.getInt());
		// Strings are stored as references into the session's string pool, and the resolver turns
		// each 8-byte reference back into text.
		rootNode.setThreadName(resolver.resolveString(buffer.getLong()));
		rootNode.setUri(resolver.resolveString(buffer.getLong()));
		rootNode.setQuery(resolver.resolveString(buffer.getLong()));
		rootNode.setHttpTag(resolver.resolveString(buffer.getLong()));
		rootNode.setTagInfo(resolver.resolveString(buffer.getLong()));

		// read BitSet
		int bitSetLen = buffer.getInt();
		// The int gives the number of longs in the bitset, and the extra 4 bytes cover the
		// involved-agent count that follows. For example, 3 longs request 3*8+4 = 28 bytes.
		buffer = bufferDispenser.nextBuffer(bitSetLen * 8 + 4);
		long[] bitSetArr = new long[bitSetLen];
		for (int i = 0; i < bitSetArr.length; i++) {
			bitSetArr[i] = buffer.getLong();
		}
		// Minor 0 stores one bitset only, so the same OpenBitSet object serves both as the decoded
		// PurePath API list and as the raw API bits.
		OpenBitSet apiBits = new OpenBitSet(bitSetArr, bitSetLen);
		rootNode.setPurePathApis(agent.getApiStringMap().getApis(apiBits));
		rootNode.setApiBits(apiBits);

		int relAgentCount = buffer.getInt();
		// Each involved agent is an 8-byte reference. A count of 0 requests a zero-length buffer
		// and adds no agents.
		buffer = bufferDispenser.nextBuffer(relAgentCount * 8);
		for (int i=0; i<relAgentCount; i++) {
			sarRef = buffer.getLong();
			agent = resolver.resolveAgent(ServerAgentRecord.class, sarRef);
			rootNode.addInvolvedAgent(agent);
		}
		rootNode.setOriginsFromStoredSession(true);
		// Records the dispenser position just past everything this reader consumed, where reading
		// of this path continues.
		targetObject.firstNodePos = bufferDispenser.getPosition();
		targetObject.setExecPath(rootNode);
		return targetObject;
	}

	/**
	 * Reads the layout of minors 1 and 2. It matches minor 0 except for the bitset section: two
	 * byte-sized lengths describe two separate bitsets, one for the PurePath APIs and one for the
	 * raw API bits.
	 */
	public RootExecPathInfo deserializeMinor1(final RootExecPathInfo targetObject,
											  final BufferDispenserInterface<ReadableBufferInterface> bufferDispenser, final PrimitiveResolverInterface resolver) throws IOException {

		ReadableBufferInterface buffer = bufferDispenser.nextBuffer(DATA_BYTES_1);
		int storageId = buffer.getInt();
		long cSize = buffer.getLong();

		RootExecPath rootNode = new RootExecPath();
		rootNode.setOriginsFromStoredSession(true);
		rootNode.setRootPath(rootNode);
		rootNode.setStorageLocation(((FileSessionPrimitiveResolverInterface) resolver).getSessionReference(), storageId);
		// do not set Total Path Time in minor 1
		int flags = buffer.getInt();
		rootNode.setState(ExecPathFileEntry1.getExecPathStateForPriorV30Flags(flags));	
		rootNode.setPurePathState(getRootExecPathStateForPriorV2Flags(flags));
		rootNode.setTagId(buffer.getInt());
		long sarRef = buffer.getLong();
		ServerAgentRecord agent = resolver.resolveAgent(ServerAgentRecord.class, sarRef);
		rootNode.setTagAgent(agent);
		rootNode.setStartDate(buffer.getLong());
		rootNode.setDuration(buffer.getDouble());
		rootNode.setCPUDuration(buffer.getDouble());
		rootNode.setSyncDuration(buffer.getDouble());
		rootNode.setWaitDuration(buffer.getDouble());
		rootNode.setNodeCount(buffer.getInt());
		rootNode.setPurePathNodeCount(buffer.getInt());
		rootNode.setThreadId(buffer.getInt());
		rootNode.setThreadName(resolver.resolveString(buffer.getLong()));
		rootNode.setUri(resolver.resolveString(buffer.getLong()));
		rootNode.setQuery(resolver.resolveString(buffer.getLong()));
		rootNode.setHttpTag(resolver.resolveString(buffer.getLong()));
		rootNode.setTagInfo(resolver.resolveString(buffer.getLong()));

		// read BitSet
		byte bitSetLen = buffer.get();
		byte apiBitsLen = buffer.get();
		// Both bitsets and the agent count share one buffer. For example, bitSetLen 2 and
		// apiBitsLen 1 request (2+1)*8+4 = 28 bytes: 16 and 8 bytes of longs, then 4 bytes for the
		// count.
		buffer = bufferDispenser.nextBuffer((bitSetLen + apiBitsLen) * 8 + 4);
		long[] bitSetArr = new long[bitSetLen];
		for (int i = 0; i < bitSetArr.length; i++) {
			bitSetArr[i] = buffer.getLong();
		}
		OpenBitSet apiBits = new OpenBitSet(bitSetArr, bitSetLen);
		// Only the first bitset is decoded into API values through the tag agent's map; the second
		// is kept as raw API bits.
		rootNode.setPurePathApis(agent.getApiStringMap().getApis(apiBits));
		bitSetArr = new long[apiBitsLen];
		for (int i = 0; i < bitSetArr.length; i++) {
			bitSetArr[i] = buffer.getLong();
		}
		rootNode.setApiBits(new OpenBitSet(bitSetArr, apiBitsLen));

		int relAgentCount = buffer.getInt();
		buffer = bufferDispenser.nextBuffer(relAgentCount * 8);
		for (int i=0; i<relAgentCount; i++) {
			sarRef = buffer.getLong();
			agent = resolver.resolveAgent(ServerAgentRecord.class, sarRef);
			rootNode.addInvolvedAgent(agent);
		}
		rootNode.setOriginsFromStoredSession(true);
		targetObject.firstNodePos = bufferDispenser.getPosition();
		targetObject.setExecPath(rootNode);
		return targetObject;
	}


	/**
	 * Reads minor 3. The two states are now stored as shorts, so the flags conversion is gone, and
	 * the start date is read as a double. The fixed part still uses the minor 1 size.
	 */
	public RootExecPathInfo deserializeMinor3(final RootExecPathInfo targetObject,
											  final BufferDispenserInterface<ReadableBufferInterface> bufferDispenser, final PrimitiveResolverInterface resolver) throws IOException {

		ReadableBufferInterface buffer = bufferDispenser.nextBuffer(DATA_BYTES_1);
		int storageId = buffer.getInt();
		long timeStamp = buffer.getLong();

		RootExecPath rootNode = new RootExecPath();
		rootNode.setOriginsFromStoredSession(true);
		rootNode.setRootPath(rootNode);
		rootNode.setStorageLocation(((FileSessionPrimitiveResolverInterface) resolver).getSessionReference(), storageId);
		// The PurePath state short comes before the node state short in this layout; swapping the
		// two reads would swap the values.
		rootNode.setPurePathState(buffer.getShort());
		rootNode.setState(buffer.getShort());
		rootNode.setTagId(buffer.getInt());
		long sarRef = buffer.getLong();
		ServerAgentRecord agent = resolver.resolveAgent(ServerAgentRecord.class, sarRef);
		rootNode.setTagAgent(agent);
		rootNode.setStartDate(buffer.getDouble());
		rootNode.setDuration(buffer.getDouble());
		rootNode.setCPUDuration(buffer.getDouble());
		rootNode.setSyncDuration(buffer.getDouble());
		rootNode.setWaitDuration(buffer.getDouble());
		rootNode.setNodeCount(buffer.getInt());
		rootNode.setPurePathNodeCount(buffer.getInt());
		rootNode.setThreadId(buffer.getInt());
		rootNode.setThreadName(resolver.resolveString(buffer.getLong()));
		rootNode.setUri(resolver.resolveString(buffer.getLong()));
		rootNode.setQuery(resolver.resolveString(buffer.getLong()));
		rootNode.setHttpTag(resolver.resolveString(buffer.getLong()));
		rootNode.setTagInfo(resolver.resolveString(buffer.getLong()));

		// read BitSet
		byte bitSetLen = buffer.get();
		byte apiBitsLen = buffer.get();
		buffer = bufferDispenser.nextBuffer((bitSetLen + apiBitsLen) * 8 + 4);
		long[] bitSetArr = new long[bitSetLen];
		for (int i = 0; i < bitSetArr.length; i++) {
			bitSetArr[i] = buffer.getLong();
		}
		OpenBitSet apiBits = new OpenBitSet(bitSetArr, bitSetLen);
		rootNode.setPurePathApis(agent.getApiStringMap().getApis(apiBits));
		bitSetArr = new long[apiBitsLen];
		for (int i = 0; i < bitSetArr.length; i++) {
			bitSetArr[i] = buffer.getLong();
		}
		rootNode.setApiBits(new OpenBitSet(bitSetArr, apiBitsLen));

		int relAgentCount = buffer.getInt();
		buffer = bufferDispenser.nextBuffer(relAgentCount * 8);
		for (int i=0; i<relAgentCount; i++) {
			sarRef = buffer.getLong();
			agent = resolver.resolveAgent(ServerAgentRecord.class, sarRef);
			rootNode.addInvolvedAgent(agent);
		}
		rootNode.setOriginsFromStoredSession(true);
		targetObject.firstNodePos = bufferDispenser.getPosition();
		targetObject.setExecPath(rootNode);
		return targetObject;
	}

	/**
	 * Reads minor 4. It matches minor 3 except for a suspension duration after the wait duration,
	 * which is why DATA_BYTES_4 is 8 bytes larger: 126 + 8 = 134.
	 */
	public RootExecPathInfo deserializeMinor4(final RootExecPathInfo targetObject,
			final BufferDispenserInterface<ReadableBufferInterface> bufferDispenser, final PrimitiveResolverInterface resolver) throws IOException {

		ReadableBufferInterface buffer = bufferDispenser.nextBuffer(DATA_BYTES_4);
		int storageId = buffer.getInt();
		long timeStamp = buffer.getLong();

		RootExecPath rootNode = new RootExecPath();
		rootNode.setOriginsFromStoredSession(true);
		rootNode.setRootPath(rootNode);
		rootNode.setStorageLocation(((FileSessionPrimitiveResolverInterface) resolver).getSessionReference(), storageId);
		rootNode.setPurePathState(buffer.getShort());
		rootNode.setState(buffer.getShort());
		rootNode.setTagId(buffer.getInt());
		long sarRef = buffer.getLong();
		ServerAgentRecord agent = resolver.resolveAgent(ServerAgentRecord.class, sarRef);
		rootNode.setTagAgent(agent);
		rootNode.setStartDate(buffer.getDouble());
		rootNode.setDuration(buffer.getDouble());
		rootNode.setCPUDuration(buffer.getDouble());
		rootNode.setSyncDuration(buffer.getDouble());
		rootNode.setWaitDuration(buffer.getDouble());
		rootNode.setSuspensionDuration(buffer.getDouble());
		rootNode.setNodeCount(buffer.getInt());
		rootNode.setPurePathNodeCount(buffer.getInt());
		rootNode.setThreadId(buffer.getInt());
		rootNode.setThreadName(resolver.resolveString(buffer.getLong()));
		rootNode.setUri(resolver.resolveString(buffer.getLong()));
		rootNode.setQuery(resolver.resolveString(buffer.getLong()));
		rootNode.setHttpTag(resolver.resolveString(buffer.getLong()));
		rootNode.setTagInfo(resolver.resolveString(buffer.getLong()));

		// read BitSet
		byte bitSetLen = buffer.get();
		byte apiBitsLen = buffer.get();
		buffer = bufferDispenser.nextBuffer((bitSetLen + apiBitsLen) * 8 + 4);
		long[] bitSetArr = new long[bitSetLen];
		for (int i = 0; i < bitSetArr.length; i++) {
			bitSetArr[i] = buffer.getLong();
		}
		OpenBitSet apiBits = new OpenBitSet(bitSetArr, bitSetLen);
		rootNode.setPurePathApis(agent.getApiStringMap().getApis(apiBits));
		bitSetArr = new long[apiBitsLen];
		for (int i = 0; i < bitSetArr.length; i++) {
			bitSetArr[i] = buffer.getLong();
		}
		rootNode.setApiBits(new OpenBitSet(bitSetArr, apiBitsLen));

		int relAgentCount = buffer.getInt();
		buffer = bufferDispenser.nextBuffer(relAgentCount * 8);
		for (int i=0; i<relAgentCount; i++) {
			sarRef = buffer.getLong();
			agent = resolver.resolveAgent(ServerAgentRecord.class, sarRef);
			rootNode.addInvolvedAgent(agent);
		}
		rootNode.setOriginsFromStoredSession(true);
		targetObject.firstNodePos = bufferDispenser.getPosition();
		targetObject.setExecPath(rootNode);
		return targetObject;
	}

	/**
	 * Reads minor 5. It adds the business-transaction reference right after the timestamp, plus
	 * one unused double, giving 134 + 8 + 8 = 150 bytes for the fixed part.
	 */
	private RootExecPathInfo deserializeMinor5(final RootExecPathInfo targetObject,
									final BufferDispenserInterface<ReadableBufferInterface> bufferDispenser, final PrimitiveResolverInterface resolver) throws IOException {

		ReadableBufferInterface buffer = bufferDispenser.nextBuffer(DATA_BYTES_5);
		int storageId = buffer.getInt();
		long timeStamp = buffer.getLong();
		// The reference goes into the meta index, not onto the path. performFixup later rewrites
		// this same slot, which is why fixups need minor 5 or later.
		targetObject.metaIndex.btDataRef = buffer.getLong();

		RootExecPath rootNode = new RootExecPath();
		rootNode.setOriginsFromStoredSession(true);
		rootNode.setRootPath(rootNode);
		rootNode.setStorageLocation(((FileSessionPrimitiveResolverInterface) resolver).getSessionReference(), storageId);
		rootNode.setPurePathState(buffer.getShort());
		rootNode.setState(buffer.getShort());
		rootNode.setTagId(buffer.getInt());
		long sarRef = buffer.getLong();
		ServerAgentRecord agent = resolver.resolveAgent(ServerAgentRecord.class, sarRef);
		rootNode.setTagAgent(agent);
		rootNode.setStartDate(buffer.getDouble());
		rootNode.setDuration(buffer.getDouble());
		rootNode.setCPUDuration(buffer.getDouble());
		rootNode.setSyncDuration(buffer.getDouble());
		rootNode.setWaitDuration(buffer.getDouble());
		rootNode.setSuspensionDuration(buffer.getDouble());
		buffer.getDouble(); // stored value not used
		rootNode.setNodeCount(buffer.getInt());
		rootNode.setPurePathNodeCount(buffer.getInt());
		rootNode.setThreadId(buffer.getInt());
		rootNode.setThreadName(resolver.resolveString(buffer.getLong()));
		rootNode.setUri(resolver.resolveString(buffer.getLong()));
		rootNode.setQuery(resolver.resolveString(buffer.getLong()));
		rootNode.setHttpTag(resolver.resolveString(buffer.getLong()));
		rootNode.setTagInfo(resolver.resolveString(buffer.getLong()));

		// read BitSet
		byte bitSetLen = buffer.get();
		byte apiBitsLen = buffer.get();
		buffer = bufferDispenser.nextBuffer((bitSetLen + apiBitsLen) * 8 + 4);
		long[] bitSetArr = new long[bitSetLen];
		for (int i = 0; i < bitSetArr.length; i++) {
			bitSetArr[i] = buffer.getLong();
		}
		OpenBitSet apiBits = new OpenBitSet(bitSetArr, bitSetLen);
		rootNode.setPurePathApis(agent.getApiStringMap().getApis(apiBits));
		bitSetArr = new long[apiBitsLen];
		for (int i = 0; i < bitSetArr.length; i++) {
			bitSetArr[i] = buffer.getLong();
		}
		rootNode.setApiBits(new OpenBitSet(bitSetArr, apiBitsLen));

		int relAgentCount = buffer.getInt();
		buffer = bufferDispenser.nextBuffer(relAgentCount * 8);
		for (int i=0; i<relAgentCount; i++) {
			sarRef = buffer.getLong();
			agent = resolver.resolveAgent(ServerAgentRecord.class, sarRef);
			rootNode.addInvolvedAgent(agent);
		}
		rootNode.setOriginsFromStoredSession(true);
		targetObject.firstNodePos = bufferDispenser.getPosition();
		targetObject.setExecPath(rootNode);
		return targetObject;
	}

	/**
	 * Reads minor 6. The timestamp is gone, and new fields appear: a creation sensor id, skipped
	 * events and total time. After the involved agents come two sections, each in its own buffer:
	 * the root API values and a reference to the linked paths.
	 */
	private RootExecPathInfo deserializeMinor6(final RootExecPathInfo targetObject,
									final BufferDispenserInterface<ReadableBufferInterface> bufferDispenser, final PrimitiveResolverInterface resolver) throws IOException {

		ReadableBufferInterface buffer = bufferDispenser.nextBuffer(DATA_BYTES_6);
		int storageId = buffer.getInt();
		targetObject.metaIndex.btDataRef = buffer.getLong();

		RootExecPath rootNode = new RootExecPath();
		rootNode.setOriginsFromStoredSession(true);
		rootNode.setRootPath(rootNode);
		rootNode.setStorageLocation(((FileSessionPrimitiveResolverInterface) resolver).getSessionReference(), storageId);
		rootNode.setPurePathState(buffer.getShort());
		// In this layout the one-byte creation sensor id sits between the two state shorts.
		rootNode.setCreationSensorId(buffer.get());
		rootNode.setState(buffer.getShort());
		rootNode.setPurePathSkippedEvents(buffer.getInt());
		rootNode.setTagId(buffer.getInt());
		long sarRef = buffer.getLong();
		ServerAgentRecord agent = resolver.resolveAgent(ServerAgentRecord.class, sarRef);
		rootNode.setTagAgent(agent);
		rootNode.setStartDate(buffer.getDouble());
		rootNode.setDuration(buffer.getDouble());
		rootNode.setCPUDuration(buffer.getDouble());
		rootNode.setSyncDuration(buffer.getDouble());
		rootNode.setWaitDuration(buffer.getDouble());
		rootNode.setSuspensionDuration(buffer.getDouble());
		rootNode.setNodeCount(buffer.getInt());
		rootNode.setPurePathNodeCount(buffer.getInt());
		rootNode.setThreadId(buffer.getInt());
		rootNode.setThreadName(resolver.resolveString(buffer.getLong()));
		// Total time lies between the thread name and the URI. Reading it from this minor on is
		// what gives deserialize a value to copy into the response time.
		rootNode.setTotalTime(buffer.getDouble());
		rootNode.setUri(resolver.resolveString(buffer.getLong()));
		rootNode.setQuery(resolver.resolveString(buffer.getLong()));
		rootNode.setHttpTag(resolver.resolveString(buffer.getLong()));
		rootNode.setTagInfo(resolver.resolveString(buffer.getLong()));

		// read BitSet
		byte bitSetLen = buffer.get();
		byte apiBitsLen = buffer.get();
		buffer = bufferDispenser.nextBuffer((bitSetLen + apiBitsLen) * 8 + 4);
		long[] bitSetArr = new long[bitSetLen];
		for (int i = 0; i < bitSetArr.length; i++) {
			bitSetArr[i] = buffer.getLong();
		}
		OpenBitSet apiBits = new OpenBitSet(bitSetArr, bitSetLen);
		rootNode.setPurePathApis(agent.getApiStringMap().getApis(apiBits));
		bitSetArr = new long[apiBitsLen];
		for (int i = 0; i < bitSetArr.length; i++) {
			bitSetArr[i] = buffer.getLong();
		}
		rootNode.setApiBits(new OpenBitSet(bitSetArr, apiBitsLen));

		int relAgentCount = buffer.getInt();
		buffer = bufferDispenser.nextBuffer(relAgentCount * 8);
		for (int i=0; i<relAgentCount; i++) {
			sarRef = buffer.getLong();
			agent = resolver.resolveAgent(ServerAgentRecord.class, sarRef);
			rootNode.addInvolvedAgent(agent);
		}

		// A size of -1 stores null root API values, while 0 gives an empty array backed by a
		// zero-length buffer. Each entry takes 8+4+8+8 = 28 bytes, so 3 entries request 84 bytes.
		short rootAPISize = bufferDispenser.nextBuffer(2).getShort();
		if (rootAPISize == -1) {
			rootNode.setRootAPIValues(null);
		} else {
			buffer = bufferDispenser.nextBuffer(rootAPISize * (/* mstring */8 + /* count */ 4 + /* xtime */ 8 + /* mxtime */8));
			PathAPIValue[] rootAPI = new PathAPIValue[rootAPISize];
			for (int i = 0; i < rootAPISize; i++) {
				// Each entry resolves its name reference and then adds the stored count and two
				// times, which are stored as doubles and narrowed to float.
				rootAPI[i] = new PathAPIValue(resolver.resolveString(Long.valueOf(buffer.getLong())));
				rootAPI[i].addNodeCount(buffer.getInt());
				rootAPI[i].addExecTime((float) buffer.getDouble());
				rootAPI[i].addMSApiExecTime((float) buffer.getDouble());
			}
			rootNode.setRootAPIValues(rootAPI);
		}

		// A reference of 0 means no linked paths. Otherwise the resolved int array holds (first,
		// second) pairs, so [5, 7, 9, 11] gives the PathIdentifiers (5, 7) and (9, 11). A null or
		// empty array leaves the linked paths unset.
		long linkedPathsRef = bufferDispenser.nextBuffer(8).getLong();
		if (linkedPathsRef != 0) {
			HashableIntegerArray sessionInfos = resolver.resolveIntegerArray(linkedPathsRef);
			if (sessionInfos != null && sessionInfos.intArray() != null && sessionInfos.intArray().length > 0) {
				int[] detailIds = sessionInfos.intArray();
				List<PathIdentifier> linkedPaths = new ArrayList<>(detailIds.length / 2);
				for (int i = 0; i < detailIds.length; i+=2) {
					// no TimeStamps
					PathIdentifier pathIdentifier = new PathIdentifier(detailIds[i], detailIds[i + 1]);
					linkedPaths.add(pathIdentifier);
				}
				rootNode.setLinkedPaths(linkedPaths);
			}
		}
		rootNode.setOriginsFromStoredSession(true);
		targetObject.firstNodePos = bufferDispenser.getPosition();
		targetObject.setExecPath(rootNode);
		return targetObject;
	}

	/**
	 * Reads minor 7, which adds a slices reference after the total time: 163 + 8 = 171 bytes for
	 * the fixed part. Everything else matches minor 6.
	 */
	private RootExecPathInfo deserializeMinor7(final RootExecPathInfo targetObject,
									final BufferDispenserInterface<ReadableBufferInterface> bufferDispenser, final PrimitiveResolverInterface resolver) throws IOException {

		ReadableBufferInterface buffer = bufferDispenser.nextBuffer(DATA_BYTES_7);
		int storageId = buffer.getInt();
		targetObject.metaIndex.btDataRef = buffer.getLong();

		RootExecPath rootNode = new RootExecPath();
		rootNode.setOriginsFromStoredSession(true);
		rootNode.setRootPath(rootNode);
		rootNode.setStorageLocation(((FileSessionPrimitiveResolverInterface) resolver).getSessionReference(), storageId);
		rootNode.setPurePathState(buffer.getShort());
		rootNode.setCreationSensorId(buffer.get());
		rootNode.setState(buffer.getShort());
		rootNode.setPurePathSkippedEvents(buffer.getInt());
		rootNode.setTagId(buffer.getInt());
		long sarRef = buffer.getLong();
		ServerAgentRecord agent = resolver.resolveAgent(ServerAgentRecord.class, sarRef);
		rootNode.setTagAgent(agent);
		rootNode.setStartDate(buffer.getDouble());
		rootNode.setDuration(buffer.getDouble());
		rootNode.setCPUDuration(buffer.getDouble());
		rootNode.setSyncDuration(buffer.getDouble());
		rootNode.setWaitDuration(buffer.getDouble());
		rootNode.setSuspensionDuration(buffer.getDouble());
		rootNode.setNodeCount(buffer.getInt());
		rootNode.setPurePathNodeCount(buffer.getInt());
		rootNode.setThreadId(buffer.getInt());
		rootNode.setThreadName(resolver.resolveString(buffer.getLong()));
		rootNode.setTotalTime(buffer.getDouble());
		long slicesRef = buffer.getLong();
		// In this minor the slices are resolved eagerly, with no options check; from minor 8 on
		// that depends on the deserialization options.
		rootNode.setSlices(resolver.resolveSlices(slicesRef));
		rootNode.setUri(resolver.resolveString(buffer.getLong()));
		rootNode.setQuery(resolver.resolveString(buffer.getLong()));
		rootNode.setHttpTag(resolver.resolveString(buffer.getLong()));
		rootNode.setTagInfo(resolver.resolveString(buffer.getLong()));

		// read BitSet
		byte bitSetLen = buffer.get();
		byte apiBitsLen = buffer.get();
		buffer = bufferDispenser.nextBuffer((bitSetLen + apiBitsLen) * 8 + 4);
		long[] bitSetArr = new long[bitSetLen];
		for (int i = 0; i < bitSetArr.length; i++) {
			bitSetArr[i] = buffer.getLong();
		}
		OpenBitSet apiBits = new OpenBitSet(bitSetArr, bitSetLen);
		rootNode.setPurePathApis(agent.getApiStringMap().getApis(apiBits));
		bitSetArr = new long[apiBitsLen];
		for (int i = 0; i < bitSetArr.length; i++) {
			bitSetArr[i] = buffer.getLong();
		}
		rootNode.setApiBits(new OpenBitSet(bitSetArr, apiBitsLen));

		int relAgentCount = buffer.getInt();
		buffer = bufferDispenser.nextBuffer(relAgentCount * 8);
		for (int i=0; i<relAgentCount; i++) {
			sarRef = buffer.getLong();
			agent = resolver.resolveAgent(ServerAgentRecord.class, sarRef);
			rootNode.addInvolvedAgent(agent);
		}

		short rootAPISize = bufferDispenser.nextBuffer(2).getShort();
		if (rootAPISize == -1) {
			rootNode.setRootAPIValues(null);
		} else {
			buffer = bufferDispenser.nextBuffer(rootAPISize * (/* mstring */8 + /* count */ 4 + /* xtime */ 8 + /* mxtime */8));
			PathAPIValue[] rootAPI = new PathAPIValue[rootAPISize];
			for (int i = 0; i < rootAPISize; i++) {
				rootAPI[i] = new PathAPIValue(resolver.resolveString(Long.valueOf(buffer.getLong())));
				rootAPI[i].addNodeCount(buffer.getInt());
				rootAPI[i].addExecTime((float) buffer.getDouble());
				rootAPI[i].addMSApiExecTime((float) buffer.getDouble());
			}
			rootNode.setRootAPIValues(rootAPI);
		}

		long linkedPathsRef = bufferDispenser.nextBuffer(8).getLong();
		if (linkedPathsRef != 0) {
			HashableIntegerArray sessionInfos = resolver.resolveIntegerArray(linkedPathsRef);
			if (sessionInfos != null && sessionInfos.intArray() != null && sessionInfos.intArray().length > 0) {
				int[] detailIds = sessionInfos.intArray();
				List<PathIdentifier> linkedPaths = new ArrayList<>(detailIds.length / 2);
				for (int i = 0; i < detailIds.length; i+=2) {
					// no TimeStamps
					PathIdentifier pathIdentifier = new PathIdentifier(detailIds[i], detailIds[i + 1]);
					linkedPaths.add(pathIdentifier);
				}
				rootNode.setLinkedPaths(linkedPaths);
			}
		}
		rootNode.setOriginsFromStoredSession(true);
		targetObject.firstNodePos = bufferDispenser.getPosition();
		targetObject.setExecPath(rootNode);
		return targetObject;
	}

	/**
	 * Reads minors 8 to 11 directly, and serves as the base layer of the readers for minor 12 and
	 * later. Branches on the effective minor handle the later changes: a wider state at 17, API
	 * and agent references at 16, a flagged linked-path format from 20, and extra API data from 10
	 * and 11.
	 */
	private RootExecPathInfo deserializeMinor8To11(final RootExecPathInfo targetObject,
									final BufferDispenserInterface<ReadableBufferInterface> bufferDispenser,
									final PrimitiveResolverInterface primitiveResolver,
									final DeserializationOptions options) throws IOException {

		ReadableBufferInterface buffer;
		final int minorVersion = this.getEffectiveMinorVersion();

		// From minor 17 the PurePath state is an int instead of a short, so the fixed part grows
		// by 2 bytes.
		if (minorVersion < 17) {
			buffer = bufferDispenser.nextBuffer(DATA_BYTES_8);
		} else {
			buffer = bufferDispenser.nextBuffer(DATA_BYTES_8 + 2);
		}

		int storageId = buffer.getInt();
		targetObject.metaIndex.btDataRef = buffer.getLong();
		int purePathState;

		if (minorVersion < 17) {
			purePathState = buffer.getShort();
		} else {
			purePathState = buffer.getInt();
		}

		// The state is read before the node is created because it decides the concrete class;
		// createPathForState also sets up the root link and the stored-session origin.
		RootExecPath rootNode = createPathForState(purePathState);
		rootNode.setStorageLocation(((FileSessionPrimitiveResolverInterface) primitiveResolver).getSessionReference(), storageId);
		rootNode.setPurePathState(purePathState);
		rootNode.setCreationSensorId(buffer.get());
		rootNode.setState(buffer.getShort());
		rootNode.setPurePathSkippedEvents(buffer.getInt());
		rootNode.setTagId(buffer.getInt());
		long sarRef = buffer.getLong();
		ServerAgentRecord agent = primitiveResolver.resolveAgent(ServerAgentRecord.class, sarRef);
		rootNode.setTagAgent(agent);
		rootNode.setStartDate(buffer.getDouble());
		rootNode.setDuration(buffer.getDouble());
		rootNode.setCPUDuration(buffer.getDouble());
		rootNode.setSyncDuration(buffer.getDouble());
		rootNode.setWaitDuration(buffer.getDouble());
		rootNode.setSuspensionDuration(buffer.getDouble());
		rootNode.setNodeCount(buffer.getInt());
		rootNode.setPurePathNodeCount(buffer.getInt());
		rootNode.setThreadId(buffer.getInt());
		rootNode.setThreadName(primitiveResolver.resolveString(buffer.getLong()));
		rootNode.setTotalTime(buffer.getDouble());
		// The total slice count is new in minor 8 and makes the fixed part 171 + 4 = 175 bytes.
		rootNode.setPurePathTotalSliceCount(buffer.getInt());
		// The slices reference is always consumed to keep the position aligned. It is resolved
		// only when the options ask for sampling data, and otherwise the slices stay unset.
		long slicesRef = buffer.getLong();
		if (SessionReadingOptions.isReadingSamplingData(options)) {
			rootNode.setSlices(primitiveResolver.resolveSlices(slicesRef));
		}
		rootNode.setUri(primitiveResolver.resolveString(buffer.getLong()));
		rootNode.setQuery(primitiveResolver.resolveString(buffer.getLong()));
		rootNode.setHttpTag(primitiveResolver.resolveString(buffer.getLong()));
		rootNode.setTagInfo(primitiveResolver.resolveString(buffer.getLong()));

		// From minor 16 a 9-byte buffer holds a long reference to the stored API list and a
		// one-byte length for the raw API bits, which readOpenBitSet then reads.
		if (this.getEffectiveMinorVersion() >= 16) {
			buffer = bufferDispenser.nextBuffer(9); // long plus 1 byte
			rootNode.setPurePathApis(PathMetaIndexInfo1.resolvePurePathApisFromLongArrayRef(primitiveResolver, buffer.getLong()));
			rootNode.setApiBits(readOpenBitSet(bufferDispenser, buffer.get()));
		} else {
			// Before minor 16 two byte-sized lengths come first, and each bitset is then read in
			// its own buffer; unlike the earlier readers, the agent count gets a separate 4-byte
			// buffer.
			buffer = bufferDispenser.nextBuffer(2);
			byte bitSetlen = buffer.get();
			byte apiBitsLen = buffer.get();
			OpenBitSet bitSet = readOpenBitSet(bufferDispenser, bitSetlen);
			rootNode.setPurePathApis(agent.getApiStringMap().getApis(bitSet));
			rootNode.setApiBits(readOpenBitSet(bufferDispenser, apiBitsLen));
		}

		if (this.getEffectiveMinorVersion() >= 16) {
			// From minor 16 the involved agents are one array reference. A null array adds no
			// agents.
			buffer = bufferDispenser.nextBuffer(8);
			long ref = buffer.getLong();
			final ServerAgentRecord[] agents = primitiveResolver.resolveAgentArray(ref);
			if (agents != null) {
				for (final ServerAgentRecord involvedAgent : agents) {
					rootNode.addInvolvedAgent(involvedAgent);
				}
			}
		} else {
			buffer = bufferDispenser.nextBuffer(4); // int
			final int relAgentCount = buffer.getInt();
			buffer = bufferDispenser.nextBuffer(relAgentCount * 8);
			for (int i = 0; i < relAgentCount; i++) {
				sarRef = buffer.getLong();
				agent = primitiveResolver.resolveAgent(ServerAgentRecord.class, sarRef);
				rootNode.addInvolvedAgent(agent);
			}
		}

		// Same root API layout as in minor 6: -1 for null, otherwise 28 bytes per entry.
		buffer = bufferDispenser.nextBuffer(2);
		short rootAPISize = buffer.getShort();
		if (rootAPISize == -1) {
			rootNode.setRootAPIValues(null);
		} else {
			buffer = bufferDispenser.nextBuffer(rootAPISize * (/* mstring */8 + /* count */ 4 + /* xtime */ 8 + /* mxtime */8));
			PathAPIValue[] rootAPI = new PathAPIValue[rootAPISize];
			for (int i = 0; i < rootAPISize; i++) {
				rootAPI[i] = new PathAPIValue(primitiveResolver.resolveString(Long.valueOf(buffer.getLong())));
				rootAPI[i].addNodeCount(buffer.getInt());
				rootAPI[i].addExecTime((float) buffer.getDouble());
				rootAPI[i].addMSApiExecTime((float) buffer.getDouble());
			}
			rootNode.setRootAPIValues(rootAPI);
		}

		// Before minor 20 the linked paths are a plain reference to pairs, as in minor 6. From
		// minor 20 a flags byte comes first and each path is a triple of ints.
		if (getEffectiveMinorVersion() < 20) {
			long linkedPathsRef = bufferDispenser.nextBuffer(8).getLong();
			if (linkedPathsRef != 0) {
				HashableIntegerArray sessionInfos = primitiveResolver.resolveIntegerArray(linkedPathsRef);
				if (sessionInfos != null && sessionInfos.intArray() != null && sessionInfos.intArray().length > 0) {
					int[] detailIds = sessionInfos.intArray();
					List<PathIdentifier> linkedPaths = new ArrayList<PathIdentifier>(detailIds.length / 2);
					for (int i = 0; i < detailIds.length; i+=2) {
						// no TimeStamps
						PathIdentifier pathIdentifier = new PathIdentifier(detailIds[i], detailIds[i + 1]);
						linkedPaths.add(pathIdentifier);
					}
					rootNode.setLinkedPaths(linkedPaths);
				}
			}
		} else {
			byte flags = bufferDispenser.nextBuffer(1).get();

			// A reference follows only when isFlagSet reports FLAG_NONE for this byte; otherwise
			// nothing more is read for linked paths and they stay unset.
			if (FlagUtils.isFlagSet(flags, FLAG_NONE)) {

				buffer = bufferDispenser.nextBuffer(8);
				long linkedPathsRef = buffer.getLong();
				// These asserts check the layout only when assertions are enabled. Minor 20 allows
				// an empty array, while minor 21 requires at least one triple.
				assert linkedPathsRef != 0;

				HashableIntegerArray sessionInfos = primitiveResolver.resolveIntegerArray(linkedPathsRef);
				assert sessionInfos != null;
				assert sessionInfos.intArray() != null;
				if (getEffectiveMinorVersion() >= 21) {
					assert sessionInfos.intArray().length > 0;
				} else {
					assert sessionInfos.intArray().length >= 0;
				}
				assert sessionInfos.intArray().length % 3 == 0;

				int[] detailIds = sessionInfos.intArray();
				// Three ints describe each path, so an array of 9 ints gives 3 PathIdentifiers.
				int detailIdsLength = detailIds.length / 3; // we have 3x int

				final boolean isSessionFlagSet = FlagUtils.isFlagSet(flags, FLAG_SET);
				if (isSessionFlagSet) {
					// With the session flag set, one short per path follows, so 3 paths take 6
					// bytes; these shorts are read in step with the triples below.
					buffer = bufferDispenser.nextBuffer(detailIdsLength * 2); // we have one short for each session reference in pathId
				}

				List<PathIdentifier> linkedPaths = new ArrayList<PathIdentifier>(detailIdsLength);
				for (int i = 0; i < detailIds.length; i += 3) {
					final PathIdentifier pathIdentifier;
					if (isSessionFlagSet) {
						// The stored short is resolved to a session reference. Without the flag,
						// each path is given the unique id of the session being read.
						String sessionReference = primitiveResolver.resolveSessionReference(buffer.getShort());
						pathIdentifier = new PathIdentifier(detailIds[i], detailIds[i + 1], sessionReference, detailIds[i + 2]);
					} else {
						// the linked path belongs to the stored session itself
						pathIdentifier = new PathIdentifier(detailIds[i], detailIds[i + 1],
								((FileSessionPrimitiveResolverInterface) primitiveResolver).getSessionReference().getUniqueSessionId(),
								detailIds[i + 2]);
					}
					linkedPaths.add(pathIdentifier);
				}
				rootNode.setLinkedPaths(linkedPaths);
			}
		}

		// Minor 10 and later carry API statistics. Minors 10 to 14 also store timing records after
		// them, which are skipped so that the next read starts at the right place.
		if (this.getEffectiveMinorVersion() >= 10) {
			rootNode.setApiStats(ExecPathFileEntry1.readApiStats(bufferDispenser, primitiveResolver));
			if (getEffectiveMinorVersion() < 15) {
				skipTimingRecords(bufferDispenser);
			}
		}
		if (this.getEffectiveMinorVersion() >= 11) {
			buffer = bufferDispenser.nextBuffer(4); // int
			// From minor 11 a single int is resolved into the method-to-API map.
			int mids = buffer.getInt();
			rootNode.setMethodApiMap(primitiveResolver.resolveMethodApiMap(mids));
		}

		rootNode.setOriginsFromStoredSession(true);
		targetObject.firstNodePos = bufferDispenser.getPosition();
		targetObject.setExecPath(rootNode);
		return targetObject;
	}

	/**
	 * Paths whose state marks an end-user path become RootExecPathWithLinks; deserializeLatest
	 * relies on this when it casts to set the failed transaction count.
	 */
	private RootExecPath createPathForState(final int state) {
		RootExecPath path;
		if (PurePathState.isEndUserPath(state)) {
			path = new RootExecPathWithLinks();
		} else {
			path = new RootExecPath();
		}
		path.setOriginsFromStoredSession(true);
		path.setRootPath(path);
		return path;
	}

	/**
	 * Reads an Open BitSet from the buffer.
	 *
	 * @param bufferDispenser The Buffer Dispenser.
	 * @param bitSetLen       The number of long fields that represent the bit set to read.
	 * @return The OpenBitSet.
	 * @throws IOException Exception when unable to read.
	 */
	static OpenBitSet readOpenBitSet(final BufferDispenserInterface<ReadableBufferInterface> bufferDispenser, final byte bitSetLen) throws IOException {
		// Fetches bitSetLen longs as one buffer; a length of 0 requests zero bytes and yields an
		// empty bitset. For example, a length of 2 reads 16 bytes.
		final ReadableBufferInterface buffer = bufferDispenser.nextBuffer(bitSetLen * 8);
		final long[] bitSetArr = new long[bitSetLen];
		for (int i = 0; i < bitSetArr.length; i++) {
			bitSetArr[i] = buffer.getLong();
		}
		return new OpenBitSet(bitSetArr, bitSetLen);
	}

	/**
	 * Reads minor 8 to 11 data followed by the visit reference and, from minor 13, the start time.
	 */
	private RootExecPathInfo deserializeMinor12To13(final RootExecPathInfo targetObject,
													final BufferDispenserInterface<ReadableBufferInterface> bufferDispenser,
													final FileSessionPrimitiveResolverInterface primitiveResolver,
													final DeserializationOptions options) throws IOException {
		// The minor 8 to 11 fields come first; the visit id and start time follow them in the
		// stream.
		RootExecPathInfo result = deserializeMinor8To11(targetObject, bufferDispenser, primitiveResolver, options);

		ReadableBufferInterface buffer = bufferDispenser.nextBuffer(4);
		int visitId = buffer.getInt();

		// The 4-byte visit id is always consumed, but only a positive id is resolved and attached
		// to the root path.
		if (visitId > 0) {
			VisitInterface visit = primitiveResolver.resolveVisit(visitId);
			ExecPath.cast(result.getExecPath()).getRootPath().setVisit(visit);
		}

		// Minor 13 adds a start time, stored as a double.
		if (getEffectiveMinorVersion() >= 13) {
			buffer = bufferDispenser.nextBuffer(8);
			double startTime = buffer.getDouble();
			result.getExecPath().setStartTime(startTime);
		}

		// Moves firstNodePos past the extra fields, replacing the position the inner reader
		// recorded.
		result.firstNodePos = bufferDispenser.getPosition();
		return result;
	}

	/**
	 * Reads minor 14 and later. It runs the minor 12 to 13 reader first, then reads an application
	 * name reference, and from minor 18 and 19 a failed count and the total times.
	 */
	private RootExecPathInfo deserializeLatest(final RootExecPathInfo targetObject,
											   final BufferDispenserInterface<ReadableBufferInterface> bufferDispenser,
											   final PrimitiveResolverInterface primitiveResolver,
											   final DeserializationOptions options) throws IOException {
		RootExecPathInfo result = deserializeMinor12To13(targetObject, bufferDispenser, (FileSessionPrimitiveResolverInterface) primitiveResolver, options);

		ReadableBufferInterface buffer = bufferDispenser.nextBuffer(8);
		long applicationNameRef = buffer.getLong();

		ExecPath execPath = ExecPath.cast(result.getExecPath());
		RootExecPath rootNode = execPath.getRootPath();
		// A reference of 0 or less leaves the application name unset, but its 8 bytes are consumed
		// anyway.
		if (applicationNameRef > 0) {
			rootNode.setApplicationName(primitiveResolver.resolveString(applicationNameRef));
		}

		// The failed count is read from minor 18 whether or not this is an end-user path, to keep
		// the position aligned. It is stored only on end-user paths, which createPathForState
		// built as RootExecPathWithLinks.
		if (getEffectiveMinorVersion() >= 18) {
			buffer = bufferDispenser.nextBuffer(4);
			int failedCount = buffer.getInt();
			if (rootNode.isEndUserPath()) {
				((RootExecPathWithLinks) rootNode).setCountFailedTransaction(failedCount);
			}
		}

		if (getEffectiveMinorVersion() >= 19) {
			// From minor 19 the total times are read through ExecPathFileEntry1.readTotalTimes.
			ExecPathFileEntry1.readTotalTimes(bufferDispenser, execPath);
		}


		// Moves firstNodePos past the fields added in this layer.
		result.firstNodePos = bufferDispenser.getPosition();
		return result;
	}

	/**
	 * Builds a fresh info with a new PathMetaIndexInfo1, so that readers from minor 5 on have a
	 * meta index to put the business-transaction reference into.
	 */
	@Override
	public RootExecPathInfo deserialize(final BufferDispenserInterface<ReadableBufferInterface> bufferDispenser,
			final PrimitiveResolverInterface resolver, DeserializationOptions options) throws IOException {
		assert false : "use deserialize method with targetObject";
		RootExecPathInfo targetObject = new RootExecPathInfo();
		targetObject.metaIndex = new PathMetaIndexInfo1();
		deserialize(targetObject, bufferDispenser, resolver, options);
		return targetObject;
	}

	/**
	 * Callers of this variant must supply a targetObject whose metaIndex is set for minor 5 and
	 * later, since those readers write into it directly.
	 */
	@Override
	public void deserialize(final RootExecPathInfo targetObject,
			final BufferDispenserInterface<ReadableBufferInterface> bufferDispenser,
			final PrimitiveResolverInterface resolver, DeserializationOptions options) throws IOException {
		final RootExecPathInfo info;

		// Picks the reader by effective minor. Minor 2 shares the minor 1 reader, 9 to 11 share
		// the 8 reader, 13 shares the 12 reader, and every minor from 14 up goes to
		// deserializeLatest.
		switch (getEffectiveMinorVersion()) {
		case 0:
			info = deserializeMinor0(targetObject, bufferDispenser, resolver);
			break;
		case 1:
		case 2:
			info = deserializeMinor1(targetObject, bufferDispenser, resolver);
			break;
		case 3:
			info = deserializeMinor3(targetObject, bufferDispenser, resolver);
			break;
		case 4:
			info = deserializeMinor4(targetObject, bufferDispenser, resolver);
			break;
		case 5:
			info = deserializeMinor5(targetObject, bufferDispenser, resolver);
			break;
		case 6:
			info = deserializeMinor6(targetObject, bufferDispenser, resolver);
			break;
		case 7:
			info = deserializeMinor7(targetObject, bufferDispenser, resolver);
			break;
		case 8:
		case 9:
		case 10:
		case 11:
			info = deserializeMinor8To11(targetObject, bufferDispenser, resolver, options);
			break;
		case 12:
		case 13:
			info = deserializeMinor12To13(targetObject, bufferDispenser, (FileSessionPrimitiveResolverInterface) resolver, options);
			break;
		default:
			info = deserializeLatest(targetObject, bufferDispenser, resolver, options); // minor 14+
		}
		// at this point rootExec is set
		RootExecPath root = ExecPath.cast(targetObject.getExecPath()).getRootPath();
		// Copies the path's total time into the PurePath response time. The readers for minors 0
		// to 5 never call setTotalTime.
		root.setPurePathResponseTime(targetObject.getExecPath().getTotalTime());

		// Sets the final position after every layer has read its fields.
		info.firstNodePos = bufferDispenser.getPosition();
	}

	/**
	 * Rewrites the stored business-transaction reference of the record just read; PurePathBTs is
	 * the only fixup type accepted.
	 */
	@Override
	public int performFixup(final RootExecPathInfo lastSuccessfullyRead,
			final BufferDispenserInterface<WriteableBufferInterface> bufferDispenser, final PrimitiveEmitterInterface fixupResolver,
			final PoolFileEntryInterface.PoolFileEntryFixupType fixupType) throws IOException {
		// Before minor 5 a record has no slot for the business-transaction reference, so there is
		// nothing to rewrite.
		if (getEffectiveMinorVersion() < 5) {
			throw new UnsupportedVersionException(
					"Updating business transaction data not supported, as file version is < 3.1");
		}

		switch (fixupType) {
		case PurePathBTs:
			// The reference is written as one 8-byte long into the slot the dispenser hands out.
			final WriteableBufferInterface buf = bufferDispenser.nextBuffer(8);
			writeBusinessTransactions(lastSuccessfullyRead, fixupResolver, buf);
			break;
		default:
			throw new UnsupportedOperationException("Invalid fixup-type: " + fixupType);
		}
		return 4;
	}

	/**
	 * Emits the root path's business transactions and writes the resulting reference into the
	 * given buffer.
	 */
	private void writeBusinessTransactions(final RootExecPathInfo lastSuccessfullyRead,
			final PrimitiveEmitterInterface primitiveEmitter, final WriteableBufferInterface btDataRefBuffer) throws IOException {
		List businessTransactions = ((RootExecPathInterface) lastSuccessfullyRead.getExecPath().getRootPath())
			.getBusinessTransactions();
		// An empty list is turned into null before emitting, so empty and missing business
		// transactions are stored the same way.
		if (businessTransactions != null && businessTransactions.size() == 0) {
			// empty lists are stored as null
			businessTransactions = null;
		}
		// The emitter must be a FileSessionPrimitiveEmitterInterface, or this cast fails.
		long btDataRef = ((FileSessionPrimitiveEmitterInterface) primitiveEmitter).emitBusinessTransactionData(businessTransactions);
		btDataRefBuffer.putLong(btDataRef);
		// Updates the in-memory meta index too, so it matches the reference just written to the
		// file.
		lastSuccessfullyRead.metaIndex.btDataRef = btDataRef;
	}

	/**
	 * Writing is refused for every minor version; this entry only reads records and patches the
	 * business-transaction reference.
	 */
	@Override
	public void serialize(final RootExecPathInfo toWrite,
			final BufferDispenserInterface<WriteableBufferInterface> bufferDispenser,
			final PrimitiveEmitterInterface fixupResolver) throws IOException {
		throw new UnsupportedVersionException("Unable to write PurePaths to an old session!");
	}	
	
	/**
	 * Skips the per-execPath timing records stored before minor 15.
	 */
	private static void skipTimingRecords(final BufferDispenserInterface<ReadableBufferInterface> bufferDispenser) throws IOException {
		// Skips the timing records kept before minor 15 without building anything from them.
		ReadableBufferInterface buffer;
		// A 2-byte count comes first, and a count of 0 consumes only those 2 bytes.
		int size = bufferDispenser.nextBuffer(2).getShort();
		if(size==0) return;
		byte flags;
		for(int i=0; i<size;i++) {
			// Each record gets its own 121-byte buffer, which is the size with all three flags
			// set: 1 flag byte + 8 + three groups of up to four doubles (96) + up to four ints
			// (16). Which optional fields are read inside it depends on the flag bits.
			buffer = bufferDispenser.nextBuffer(121);
			// read line 
			flags = buffer.get();
			buffer.getLong();
			buffer.getDouble(); // total 
			if(ExecPathFileEntry1.timesHasCpu(flags)) buffer.getDouble();
			if(ExecPathFileEntry1.timesHasSync(flags)) buffer.getDouble();
			if(ExecPathFileEntry1.timesHasWait(flags)) buffer.getDouble();
			buffer.getDouble(); // wall clock
			if(ExecPathFileEntry1.timesHasCpu(flags)) buffer.getDouble();
			if(ExecPathFileEntry1.timesHasSync(flags)) buffer.getDouble();
			if(ExecPathFileEntry1.timesHasWait(flags)) buffer.getDouble();
			buffer.getDouble(); // server time
			if(ExecPathFileEntry1.timesHasCpu(flags)) buffer.getDouble();
			if(ExecPathFileEntry1.timesHasSync(flags)) buffer.getDouble();
			if(ExecPathFileEntry1.timesHasWait(flags)) buffer.getDouble();
			buffer.getInt(); // Node Count
			if(ExecPathFileEntry1.timesHasCpu(flags)) buffer.getInt();
			if(ExecPathFileEntry1.timesHasSync(flags)) buffer.getInt();
			if(ExecPathFileEntry1.timesHasWait(flags)) buffer.getInt();
		}
	}

	@Override
	public long logicalToPhysicalOffset(final Long logicalOffset) {
		// The switch has only a default branch, so every minor uses the NullEntries conversion.
		switch (getEffectiveMinorVersion()) {
			default:
				return NullEntries.correctLogicalToPhysical(logicalOffset);
		}
	}

	@Override
	public Long physicalToLogicalOffset(final long physicalOffset) {
		// Inverse of logicalToPhysicalOffset, again the same for every minor.
		switch (getEffectiveMinorVersion()) {
			default:
				return NullEntries.correctPhysicalToLogical(physicalOffset);
		}
	}

	/**
	 * @param minorVersion
	 *    The file minor version to use.
	 * @return
	 *    The entry meeting the specified conditions
	 * @throws UnsupportedVersionException
	 *    if no entry can be found or created meeting the specified conditions
	 */
	public static PoolFileEntryInterface<RootExecPathInfo, Long> forMinorVersion(final int minorVersion) throws UnsupportedVersionException {
		// Creates a new entry for the given minor; unsupported minors fail in the constructor.
		return new RootExecPathFileEntry1(minorVersion);
	}
	
	/**
	 * The default name of the session file.
	 * @return	the default name of the session file
	 */
	public String defaultFileName() {
		// Combines the fixed base name with the suffix from the base class.
		return "session" + super.fileSuffix();
	}

	/**
	 * Returns the offset representing the "null" data entry. This is by convention stored
	 * at offset 0 of a data file.
	 * It is used to distinguish a real 0-reference (meaning NULL) from an actual offset.
	 * 
	 * @return  the NULL entry.
	 */
	@Override
	public Long nullOffset() {
		// Offset 0 marks the null entry, so a stored reference of 0 is read as no data.
		return Long.valueOf(0);
	}	
	
	// shared methods
	public static int getPurePathStorageState(final ProcessibleRootExecPath mutablePath) {
		// A path that was read from a stored session keeps its state unchanged. For a live path, a
		// pending uplink is cleared, and the path is marked incomplete unless it is both completed
		// and real-time analyzed.
		int storeState = mutablePath.getPurePathState();
		// check if the session writer works on live session or rewrites processed session 
		if(mutablePath.originsFromStoredSession()) return storeState;
		// The uplink-pending bit is cleared only when the state has an uplink; other bits stay as
		// they are.
		if(PurePathState.hasUplink(storeState)) storeState = PurePathState.setUplinkStatePending(storeState, false);
		// Failing either check is enough: a completed path that was not real-time analyzed is
		// still marked incomplete.
		if(!mutablePath.isPurePathCompleted() || !mutablePath.isRealTimeAnalyzed()) {
			storeState = PurePathState.setPurePathIncomplete(storeState, true);
		}
		return storeState;
	}
}
