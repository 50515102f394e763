/*
 * Reads and writes the stored header record of one root PurePath in major version 2 of the session
 * file format, covering minor versions 0 to 15. deserialize picks a reader for the effective minor
 * version. Each reader builds a root path object, has the file resolver attach the exec path, and
 * then takes fixed-size buffers in a set order: counters, durations, API, agent and thread
 * references, root API values, a flag word, and the optional fields gated by that word. Each
 * reader ends by recording where node data begins. serialize always writes the newest layout and
 * fills the meta index reference fields along the way. Readers and writer must request buffers in
 * exactly the same order, because optional fields are marked only by flag bits.
 */
package com.dynatrace.diagnostics.core.datacenter.filestore.path;

import com.dynatrace.diagnostics.core.analytics.puremodel.InvolvedTiers;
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
import com.dynatrace.diagnostics.core.datacenter.filestore.customref.HashableLongArray;
import com.dynatrace.diagnostics.core.datacenter.filestore.metaindex.PathMetaIndexInfo1;
import com.dynatrace.diagnostics.core.datacenter.filestore.session.SessionReadingOptions;
import com.dynatrace.diagnostics.core.datacenter.serapi.Range;
import com.dynatrace.diagnostics.core.datacenter.shared.PurePathState;
import com.dynatrace.diagnostics.global.PathIdentifier;
import com.dynatrace.diagnostics.global.ServerAgentRecord;
import com.dynatrace.diagnostics.global.ThreadRecord;
import com.dynatrace.diagnostics.sdk.sessions.ConfidentialStringType;
import com.dynatrace.diagnostics.types.purepath.BusinessTransactionData;
import com.dynatrace.diagnostics.core.datacenter.shared.PathAPIValue;
import com.dynatrace.diagnostics.types.purepath.ProcessibleRootExecPath;
import com.dynatrace.diagnostics.types.purepath.PurePathCorruptionReason;
import com.dynatrace.diagnostics.types.purepath.RootExecPathInterface;
import com.dynatrace.diagnostics.types.visit.VisitInterface;
import com.dynatrace.diagnostics.util.modern.FlagUtils;
import com.dynatrace.diagnostics.util.modern.exceptions.UnsupportedVersionException;
import com.dynatrace.diagnostics.util.modern.logging.LoggerFactory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

/**
 * Implementation of serialization/deserialization for {@link RootExecPathInfo}.
 */
public class RootExecPathFileEntry2 extends PoolFileEntry<RootExecPathInfo, Long> {
	private static final Logger logger = LoggerFactory.make();

	/**
	 * The major version is fixed at 2. This entry always reports the newest minor version, and
	 * serialize writes only that layout.
	 */
	@Override public int getMajorVersion() {return 2;}
	@Override public int getMinorVersion() {return MAX_MINOR_VERSION;}

	/**
	 * The readers accept minor versions 0 to 15. This range is handed to the base class in the
	 * constructor, and deserialize switches on the effective minor version inside it.
	 */
	static final int MIN_MINOR_VERSION = 0;
	static final int MAX_MINOR_VERSION = 15;
	public static final int FIRST_PATH_HEADER_BYTES = 8;
	
	/** flag indicating whether linked paths are present */
	private static final short FLAG_LINKED_PATHS = 0;

	/** flag indicating whether linked paths have to be resolved using a separate ASR */
	private static final short FLAG_SESSION_REFERENCE = 1;
	
	/** flag indicating whether API usage for {@link RootExecPath#getMethodApiMap()} is present */
	private static final short FLAG_METHOD_API_MAP = 2;

	/** flag indicating whether a visit is attached to this PurePath */
	private static final short FLAG_VISIT_REF = 3;

	/** flag indicating whether an application name is attached to this PurePath */
	private static final short FLAG_APPLICATION_NAME = 4;

	/** flag indicating whether the number of failed transactions is present */
	private static final short FLAG_FAILED_TRANSACTION_COUNT = 5;
	
	/** flag indicating whether an URI is attached to this PurePath */
	private static final short FLAG_URI = 6;

	/** flag indicating whether a query is attached to this PurePath */
	private static final short FLAG_QUERY = 7;
	
	/** flag indicating whether a HTTP tag is attached to this PurePath */
	private static final short FLAG_HTTP_TAG = 8;

	/** flag indicating whether a tag info string is attached to this PurePath */
	private static final short FLAG_TAG_INFO = 9;
	
	/** flag indicating whether the purepath has the CORRUPTED state together with a reason why it's corrupted */
	private static final short FLAG_CORRUPTION_REASON = 10;

	/** flag indicating whether the purepath has {@link RootExecPath#getCPUDuration()} set */
	private static final byte DURATION_FLAG_CPU = 0;
	/** flag indicating whether the purepath has {@link RootExecPath#getSyncDuration()} set */
	private static final byte DURATION_FLAG_SYNC = 1;
	/** flag indicating whether the purepath has {@link RootExecPath#getWaitDuration()} set */
	private static final byte DURATION_FLAG_WAIT = 2;
	/** flag indicating whether the purepath has {@link RootExecPath#getSuspensionDuration()} set */
	private static final byte DURATION_FLAG_SUSPENSION = 3;
	/** flag indicating whether the purepath has {@link RootExecPath#getExecDuration()} set */
	private static final byte DURATION_FLAG_EXEC = 4;
	/** flag indicating whether the purepath has {@link RootExecPath#getPurePathResponseTime()} set */
	private static final byte DURATION_FLAG_RESPONSE_TIME = 5;
	/** flag indicating whether the purepath has any asynchronous pure path response time */
	private static final byte DURATION_FLAG_ASYNC_RESPONSE_TIME = 6;

	/**
	 * Passes the supported range 0 to 15 and the requested minor version to the base class. The
	 * base class then reports the effective minor version that every read branch switches on.
	 */
	public RootExecPathFileEntry2(int minorVersion) throws UnsupportedVersionException {
		super(new Range(MIN_MINOR_VERSION, MAX_MINOR_VERSION), minorVersion);
	}

	@Override
	public long logicalToPhysicalOffset(Long logicalOffset) {
		// The switch has only a default branch, so every minor version converts offsets through
		// the same NullEntries correction. A new version with a different mapping would need its
		// own case.
		switch(getEffectiveMinorVersion())
		{
			default: return NullEntries.correctLogicalToPhysical(logicalOffset);
		} 
	}

	@Override
	public Long physicalToLogicalOffset(long physicalOffset) {
		switch(getEffectiveMinorVersion())
		{
			default: return NullEntries.correctPhysicalToLogical(physicalOffset);
		} 
	}

	/**
	 * A factory with the shape the pool machinery needs. It creates a new entry for the given
	 * minor version and has the same version checks as the constructor.
	 */
	public static PoolFileEntryInterface<RootExecPathInfo, Long> forMinorVersion(int minorVersion) throws UnsupportedVersionException {
		return new RootExecPathFileEntry2(minorVersion);
	}

	/**
	 * Builds the name from "session" plus the base class suffix.
	 */
	public String defaultFileName() {
		return "session" + super.fileSuffix();
	}

	@Override
	public Long nullOffset() {
		// Offset 0 is the reference that stands for "no entry".
		return 0L;
	}

	@Override
	public RootExecPathInfo deserialize(BufferDispenserInterface<ReadableBufferInterface> bdi, PrimitiveResolverInterface pri, DeserializationOptions options) throws IOException {
		// With assertions enabled, this method fails here at once. Callers are expected to pass
		// their own RootExecPathInfo to the overload below. Without assertions, it builds a stub
		// whose meta index is empty.
		assert false : "use deserialize method with targetObject";
		
		// create the stub object
		RootExecPathInfo info = new RootExecPathInfo();
		// createRootPath reads the PurePath state from metaIndex, so the meta index must exist
		// before deserializing. A freshly constructed one gives the default state.
		info.metaIndex = new PathMetaIndexInfo1();
		
		// set the stub object to the deserialize target method
		deserialize(info, bdi, pri, options);

		// finally return the stub object
		return info;
	}

	@Override
	public void deserialize(RootExecPathInfo info, BufferDispenserInterface<ReadableBufferInterface> bdi, PrimitiveResolverInterface pri, DeserializationOptions options) throws IOException {
		// read the root exec path in the layout of the effective minor version
		final SessionReadingOptions sro = (SessionReadingOptions) options;
		// Minor versions 0 and 1 share one layout, and 3 to 10 share another with branches inside
		// it. Versions 12 and above all go to readPathLatest, which itself checks for 14 and 15.
		switch (getEffectiveMinorVersion()) {
		case 0: info = readPathV1(info, bdi, pri, sro); break;
		case 1: info = readPathV1(info, bdi, pri, sro); break;
		case 2: info = readPathV2(info, bdi, pri, sro); break;
		case 3:
		case 4:
		case 5:
		case 6:
		case 7:
		case 8:
		case 9:
		case 10: info = readPathV3To10(info, bdi, pri, sro); break;
		case 11:
			info = readPathV11(info, bdi, pri, sro); break;
		default: info = readPathLatest(info, bdi, pri, sro); break;
		}
		// before minor version 9 the response time is taken from the total time
		if (getEffectiveMinorVersion() < 9) {
			// Older layouts store no separate response time, so it is copied from the total time.
			// This runs after the reader, so for minor version 8 it also replaces any flagged
			// response time that readDurationsWithResponseTime stored.
			ExecPath.cast(info.getExecPath()).getRootPath().setPurePathResponseTime(info.getExecPath().getTotalTime());
		}
	}

	private RootExecPathInfo readPathV1(RootExecPathInfo info,
			BufferDispenserInterface<ReadableBufferInterface> bdi, PrimitiveResolverInterface pri, SessionReadingOptions opt) throws IOException {
		// The root path is attached to info before resolveExecPathFromCurrentFile runs. That
		// resolver receives info and may use the path already set on it.
		final RootExecPath rep = createRootPath(info);
		info.setExecPath(rep);
		
		// resolve the pure path infos
		{
			// In this layout the first 8 bytes are the business-transaction data reference. It is
			// stored in the meta index before the exec path is resolved from the current file.
			final ReadableBufferInterface buf = bdi.nextBuffer(8);
			info.metaIndex.btDataRef = buf.getLong();
			final FileSessionPrimitiveResolverInterface fi = (FileSessionPrimitiveResolverInterface) pri;
			fi.resolveExecPathFromCurrentFile(info, opt);
		}

		{
			// Reads 48 bytes: four ints (state, skipped events, node count, total slice count) at
			// 16 bytes, then four 8-byte string references for URI, query, HTTP tag and tag info
			// at 32 bytes. All four strings are always present in this layout.
			final ReadableBufferInterface buf = bdi.nextBuffer(48);
			rep.setPurePathState(buf.getInt());
			rep.setPurePathSkippedEvents(buf.getInt());
			rep.setPurePathNodeCount(buf.getInt());
			rep.setPurePathTotalSliceCount(buf.getInt());
			rep.setUri(pri.resolveString(buf.getLong()));
			rep.setQuery(pri.resolveString(buf.getLong()));
			rep.setHttpTag(pri.resolveString(buf.getLong()));
			rep.setTagInfo(pri.resolveString(buf.getLong()));
		}

		// Version-1 durations are doubles with no exec time or response time; see
		// readDoubleDurations.
		readDoubleDurations(rep, bdi);

		ServerAgentRecord[] agents;
		{
			// Reads 18 bytes: the API long-array reference (8), the agent-array reference (8) and
			// the root API count (2). The agents are added one at a time; a null array adds none.
			final ReadableBufferInterface buf = bdi.nextBuffer(18);
			rep.setPurePathApis(PathMetaIndexInfo1.resolvePurePathApisFromLongArrayRef(pri, buf.getLong()));
			
			agents = pri.resolveAgentArray(buf.getLong());
			if (agents != null) {
				for (ServerAgentRecord agentRecord : agents) {
					rep.addInvolvedAgent(agentRecord);
				}
			}
			
			final short rootApiCount = buf.getShort();
			// A count of -1 marks "no root API values" and gives null. A count of 0 gives an empty
			// array and takes a zero-length buffer.
			if (rootApiCount == -1) {
				rep.setRootAPIValues(null);
			} else {
				// Each root API entry takes 28 bytes: an 8-byte string reference, a 4-byte node
				// count and two 8-byte doubles. For example, a count of 3 reads 84 bytes. The
				// doubles are narrowed to float when added.
				final ReadableBufferInterface buf2 = bdi.nextBuffer(rootApiCount * 28);
				PathAPIValue[] rav = new PathAPIValue[rootApiCount];
				for (int i = 0; i < rootApiCount; i++) {
					rav[i] = new PathAPIValue(pri.resolveString(buf2.getLong()));
					rav[i].addNodeCount(buf2.getInt());
					rav[i].addExecTime((float) buf2.getDouble());
					rav[i].addMSApiExecTime((float) buf2.getDouble());
				}
				rep.setRootAPIValues(rav);
			}
		}

		final byte flag;
		{
			// The version-1 flag field is a single byte. It is read in its own buffer directly
			// after the root API values.
			final ReadableBufferInterface buf = bdi.nextBuffer(1);
			flag = buf.get();
		}
		
		if (FlagUtils.isFlagSet(flag, FLAG_LINKED_PATHS)) {
			final ReadableBufferInterface buf = bdi.nextBuffer(8);
			
			// Linked paths are stored as one integer array of triples. The asserts require a
			// non-zero reference and a length divisible by 3.
			final long longArrayRef = buf.getLong(); 
			assert longArrayRef != 0;
			final HashableIntegerArray ila = pri.resolveIntegerArray(longArrayRef);
			assert ila != null;
			assert ila.intArray() != null;
			assert ila.intArray().length % 3 == 0;
			final int[] ids = ila.intArray();
			
			// Each triple yields one linked path. For example, an array of 6 ints gives 2 paths,
			// and with session references that means a 4-byte buffer of shorts.
			final int pathCount = ids.length/3;

			final boolean referenceSessions = FlagUtils.isFlagSet(flag, FLAG_SESSION_REFERENCE);
			// With FLAG_SESSION_REFERENCE set, one 2-byte session index per path follows in its
			// own buffer. Otherwise sessionRefBuf is only a placeholder and is never read.
			final ReadableBufferInterface sessionRefBuf = referenceSessions ? bdi.nextBuffer(pathCount*2) : buf;
			final List<PathIdentifier> linkedPaths = new ArrayList<>(pathCount);
			
			for (int i = 0; i < ids.length; i += 3) {
				// deserialize the ASR first
				String aSessionReference = null;
				if (referenceSessions) {
					// The short is widened to int and cast back, so the value passed on is the
					// original short index.
					final int sessionIndex = sessionRefBuf.getShort();
					aSessionReference = pri.resolveSessionReference((short) sessionIndex);
				} else {
					// Without per-path session indexes, every linked path is taken to belong to
					// the session of the file being read.
					final FileSessionPrimitiveResolverInterface fsi = (FileSessionPrimitiveResolverInterface) pri;
					aSessionReference = fsi.getSessionReference().getUniqueSessionId();
				}
				
				// The triple elements go to the PathIdentifier constructor in order: first and
				// second, then the session reference, then the third element.
				final PathIdentifier linkedPath = new PathIdentifier(ids[i], ids[i+1], aSessionReference, ids[i+2]);
				linkedPaths.add(linkedPath);
			}
			
			rep.setLinkedPaths(linkedPaths);
		}

		if (FlagUtils.isFlagSet(flag, FLAG_METHOD_API_MAP)) {
			final ReadableBufferInterface buf = bdi.nextBuffer(4);
			rep.setMethodApiMap(pri.resolveMethodApiMap(buf.getInt()));
		}

		if (FlagUtils.isFlagSet(flag, FLAG_VISIT_REF)) {
			final ReadableBufferInterface buf = bdi.nextBuffer(4);
			info.metaIndex.visitRef = buf.getInt();
		}

		if (FlagUtils.isFlagSet(flag, FLAG_APPLICATION_NAME)) {
			final ReadableBufferInterface buf = bdi.nextBuffer(8);
			rep.setApplicationName(pri.resolveString(buf.getLong()));
		}
		
		// This cast works only when createRootPath chose RootExecPathWithLinks, which happens for
		// end-user paths. It would fail if the flag were set on any other path.
		if (FlagUtils.isFlagSet(flag, FLAG_FAILED_TRANSACTION_COUNT)) {
			final ReadableBufferInterface buf = bdi.nextBuffer(4);
			((RootExecPathWithLinks) rep).setCountFailedTransaction(buf.getInt());
		}

		// Records the position right after the header. It is read at this point because everything
		// that follows belongs to the path's nodes.
		info.firstNodePos = bdi.getPosition();
		info.setExecPath(rep);
		return info;
	}

	/**
	 * Same as version 1, except the state counters have shrunk to 16 bytes and the four strings
	 * have moved behind a 2-byte flag word. There they are present only when their flag bit is
	 * set.
	 */
	private RootExecPathInfo readPathV2(RootExecPathInfo info,
			BufferDispenserInterface<ReadableBufferInterface> bdi, PrimitiveResolverInterface pri, SessionReadingOptions opt) throws IOException {
		final RootExecPath rep = createRootPath(info);
		info.setExecPath(rep);
		
		// resolve the pure path infos
		{
			final ReadableBufferInterface buf = bdi.nextBuffer(8);
			info.metaIndex.btDataRef = buf.getLong();
			final FileSessionPrimitiveResolverInterface fi = (FileSessionPrimitiveResolverInterface) pri;
			fi.resolveExecPathFromCurrentFile(info, opt);
		}

		{
			// Reads 16 bytes: the four ints for state, skipped events, node count and total slice
			// count. The strings no longer sit here.
			final ReadableBufferInterface buf = bdi.nextBuffer(16);
			rep.setPurePathState(buf.getInt());
			rep.setPurePathSkippedEvents(buf.getInt());
			rep.setPurePathNodeCount(buf.getInt());
			rep.setPurePathTotalSliceCount(buf.getInt());
		}

		readDoubleDurations(rep, bdi);
		
		ServerAgentRecord[] agents;
		{
			final ReadableBufferInterface buf = bdi.nextBuffer(18);
			rep.setPurePathApis(PathMetaIndexInfo1.resolvePurePathApisFromLongArrayRef(pri, buf.getLong()));
			
			agents = pri.resolveAgentArray(buf.getLong());
			if (agents != null) {
				for (ServerAgentRecord agentRecord : agents) {
					rep.addInvolvedAgent(agentRecord);
				}
			}
			
			final short rootApiCount = buf.getShort();
			if (rootApiCount == -1) {
				rep.setRootAPIValues(null);
			} else {
				final ReadableBufferInterface buf2 = bdi.nextBuffer(rootApiCount * 28);
				PathAPIValue[] rav = new PathAPIValue[rootApiCount];
				for (int i = 0; i < rootApiCount; i++) {
					rav[i] = new PathAPIValue(pri.resolveString(buf2.getLong()));
					rav[i].addNodeCount(buf2.getInt());
					rav[i].addExecTime((float) buf2.getDouble());
					rav[i].addMSApiExecTime((float) buf2.getDouble());
				}
				rep.setRootAPIValues(rav);
			}
		}
		
		final short fFlags;
		{
			final ReadableBufferInterface buf = bdi.nextBuffer(2);
			// From this layout on the flag word is a short, so flags 6 to 10 become available.
			fFlags = buf.getShort();
		}

		if (FlagUtils.isFlagSet(fFlags, FLAG_LINKED_PATHS)) {
			final ReadableBufferInterface buf = bdi.nextBuffer(8);

			final long longArrayRef = buf.getLong(); 
			assert longArrayRef != 0;
			final HashableIntegerArray ila = pri.resolveIntegerArray(longArrayRef);
			assert ila != null;
			assert ila.intArray() != null;
			assert ila.intArray().length % 3 == 0;
			final int[] ids = ila.intArray();
			
			final int pathCount = ids.length/3;
			
			final boolean referenceSessions = FlagUtils.isFlagSet(fFlags, FLAG_SESSION_REFERENCE);
			final ReadableBufferInterface sessionRefBuf = referenceSessions ? bdi.nextBuffer(pathCount*2) : buf;
			final List<PathIdentifier> linkedPaths = new ArrayList<>(pathCount);

			for (int i = 0; i < ids.length; i += 3) {
				// deserialize the ASR first
				String aSessionReference = null;
				if (referenceSessions) {
					final int sessionIndex = sessionRefBuf.getShort();
					aSessionReference = pri.resolveSessionReference((short) sessionIndex);
				} else {
					final FileSessionPrimitiveResolverInterface fsi = (FileSessionPrimitiveResolverInterface) pri;
					aSessionReference = fsi.getSessionReference().getUniqueSessionId();
				}
				
				final PathIdentifier linkedPath = new PathIdentifier(ids[i], ids[i+1], aSessionReference, ids[i+2]);
				linkedPaths.add(linkedPath);
			}

			rep.setLinkedPaths(linkedPaths);
		}

		{
			// Requests 32 bytes, room for all four 8-byte string references. References are read
			// in the order URI, query, HTTP tag, tag info, and only for set flags. So if only the
			// query flag is set, its reference is the first long read.
			final ReadableBufferInterface buf = bdi.nextBuffer(32);

			if (FlagUtils.isFlagSet(fFlags, FLAG_URI)) {
				rep.setUri(pri.resolveString(buf.getLong()));
			}
			if (FlagUtils.isFlagSet(fFlags, FLAG_QUERY)) {
				rep.setQuery(pri.resolveString(buf.getLong()));
			}
			if (FlagUtils.isFlagSet(fFlags, FLAG_HTTP_TAG)) {
				rep.setHttpTag(pri.resolveString(buf.getLong()));
			}
			if (FlagUtils.isFlagSet(fFlags, FLAG_TAG_INFO)) {
				rep.setTagInfo(pri.resolveString(buf.getLong()));
			}
		}

		if (FlagUtils.isFlagSet(fFlags, FLAG_METHOD_API_MAP)) {
			final ReadableBufferInterface buf = bdi.nextBuffer(4);
			rep.setMethodApiMap(pri.resolveMethodApiMap(buf.getInt()));
		}

		if (FlagUtils.isFlagSet(fFlags, FLAG_VISIT_REF)) {
			final ReadableBufferInterface buf = bdi.nextBuffer(4);
			info.metaIndex.visitRef = buf.getInt();
		}

		if (FlagUtils.isFlagSet(fFlags, FLAG_APPLICATION_NAME)) {
			final ReadableBufferInterface buf = bdi.nextBuffer(8);
			rep.setApplicationName(pri.resolveString(buf.getLong()));
		}
		
		if (FlagUtils.isFlagSet(fFlags, FLAG_FAILED_TRANSACTION_COUNT)) {
			final ReadableBufferInterface buf = bdi.nextBuffer(4);
			((RootExecPathWithLinks) rep).setCountFailedTransaction(buf.getInt());
		}
		
		info.firstNodePos = bdi.getPosition();
		info.setExecPath(rep);
		return info;
	}

	/**
	 * Covers minor versions 3 to 10 with internal branches. References are read with
	 * getFileReference, not getLong. Up to version 5 the business-transaction reference is stored
	 * in the record. Up to version 3 the state is stored. Durations change format at 5, 8 and 9.
	 * Root API values switch from doubles to floats at 5.
	 */
	private RootExecPathInfo readPathV3To10(RootExecPathInfo info,
			BufferDispenserInterface<ReadableBufferInterface> bdi, PrimitiveResolverInterface pri, SessionReadingOptions opt) throws IOException {
		final RootExecPath rep = createRootPath(info);
		info.setExecPath(rep);

		// From minor version 6 the record holds no business-transaction reference, and
		// metaIndex.btDataRef is left as it was before resolving.
		if (getEffectiveMinorVersion() <= 5) {
			final ReadableBufferInterface buf = bdi.nextBuffer(8);
			info.metaIndex.btDataRef = buf.getLong();
		}
		final FileSessionPrimitiveResolverInterface fi = (FileSessionPrimitiveResolverInterface) pri;
		fi.resolveExecPathFromCurrentFile(info, opt);

		{
			final ReadableBufferInterface buf = bdi.nextBuffer(16);
			// The 16-byte block holds the state only up to minor version 3. For later versions the
			// three counters are read from the start of the block, and this method does not set
			// the state.
			if (getEffectiveMinorVersion() <= 3) {
				rep.setPurePathState(buf.getInt());
			}
			rep.setPurePathSkippedEvents(buf.getInt());
			rep.setPurePathNodeCount(buf.getInt());
			rep.setPurePathTotalSliceCount(buf.getInt());
		}

		// Durations by version: below 5 they are doubles; 5 to 7 are floats with exec time; 8 adds
		// a flagged response time; 9 and 10 use the async layout, which has a response time always
		// present.
		if (getEffectiveMinorVersion() < 5) {
			readDoubleDurations(rep, bdi);
		} else if (getEffectiveMinorVersion() < 8) {
			readFloatDurations(rep, bdi);
		} else if (getEffectiveMinorVersion() < 9) {
			readDurationsWithResponseTime(rep, bdi);
		} else {
			readDurationsWithAsyncTime(rep, bdi);
		}
		
		ServerAgentRecord[] agents;
		{
			final ReadableBufferInterface buf = bdi.nextBuffer(18);
			rep.setPurePathApis(PathMetaIndexInfo1.resolvePurePathApisFromLongArrayRef(pri, buf.getFileReference()));
			
			agents = pri.resolveAgentArray(buf.getFileReference());
			if (agents != null) {
				for (ServerAgentRecord agentRecord : agents) {
					rep.addInvolvedAgent(agentRecord);
				}
			}
			
			final short rootApiCount = buf.getShort();
			if (rootApiCount == -1) {
				rep.setRootAPIValues(null);
			} else if (getEffectiveMinorVersion() < 5) {
				final ReadableBufferInterface buf2 = bdi.nextBuffer(rootApiCount * 28);
				PathAPIValue[] rav = new PathAPIValue[rootApiCount];
				for (int i = 0; i < rootApiCount; i++) {
					rav[i] = new PathAPIValue(pri.resolveString(buf2.getFileReference()));
					rav[i].addNodeCount(buf2.getInt());
					rav[i].addExecTime((float) buf2.getDouble());
					rav[i].addMSApiExecTime((float) buf2.getDouble());
				}
				rep.setRootAPIValues(rav);
			} else {
				// From minor version 5 each entry is 20 bytes: an 8-byte string reference, a
				// 4-byte node count and two 4-byte floats. For example, 2 entries read 40 bytes.
				final ReadableBufferInterface buf2 = bdi.nextBuffer(rootApiCount * 20);
				PathAPIValue[] rav = new PathAPIValue[rootApiCount];
				for (int i = 0; i < rootApiCount; i++) {
					rav[i] = new PathAPIValue(pri.resolveString(buf2.getFileReference()));
					rav[i].addNodeCount(buf2.getInt());
					rav[i].addExecTime(buf2.getFloat());
					rav[i].addMSApiExecTime(buf2.getFloat());
				}
				rep.setRootAPIValues(rav);
			}
		}

		final short fFlags;
		{
			final ReadableBufferInterface buf = bdi.nextBuffer(2);
			fFlags = buf.getShort();
		}

		if (FlagUtils.isFlagSet(fFlags, FLAG_LINKED_PATHS)) {
			final ReadableBufferInterface buf = bdi.nextBuffer(8);

			final long longArrayRef = buf.getFileReference(); 
			assert longArrayRef != 0;
			final HashableIntegerArray ila = pri.resolveIntegerArray(longArrayRef);
			assert ila != null;
			assert ila.intArray() != null;
			assert ila.intArray().length % 3 == 0;
			final int[] ids = ila.intArray();
			
			final int pathCount = ids.length/3;
			final boolean referenceSessions = FlagUtils.isFlagSet(fFlags, FLAG_SESSION_REFERENCE);
			final ReadableBufferInterface sessionRefBuf = referenceSessions ? bdi.nextBuffer(pathCount*2) : buf;
			final List<PathIdentifier> linkedPaths = new ArrayList<>(pathCount);

			for (int i = 0; i < ids.length; i += 3) {
				// deserialize the ASR first
				String aSessionReference = null;
				if (referenceSessions) {
					final int sessionIndex = (int) sessionRefBuf.getShort();
					aSessionReference = pri.resolveSessionReference((short) sessionIndex);
				} else {
					final FileSessionPrimitiveResolverInterface fsi = (FileSessionPrimitiveResolverInterface) pri;
					aSessionReference = fsi.getSessionReference().getUniqueSessionId();
				}
				
				final PathIdentifier linkedPath = new PathIdentifier(ids[i], ids[i+1], aSessionReference, ids[i+2]);
				linkedPaths.add(linkedPath);
			}
			
			rep.setLinkedPaths(linkedPaths);
		}

		{
			final ReadableBufferInterface buf = bdi.nextBuffer(32);

			if (FlagUtils.isFlagSet(fFlags, FLAG_URI)) {
				rep.setUri(pri.resolveString(buf.getFileReference()));
			}
			if (FlagUtils.isFlagSet(fFlags, FLAG_QUERY)) {
				rep.setQuery(pri.resolveString(buf.getFileReference()));
			}
			if (FlagUtils.isFlagSet(fFlags, FLAG_HTTP_TAG)) {
				rep.setHttpTag(pri.resolveString(buf.getFileReference()));
			}
			if (FlagUtils.isFlagSet(fFlags, FLAG_TAG_INFO)) {
				rep.setTagInfo(pri.resolveString(buf.getFileReference()));
			}
		}

		if (FlagUtils.isFlagSet(fFlags, FLAG_METHOD_API_MAP)) {
			final ReadableBufferInterface buf = bdi.nextBuffer(4);
			rep.setMethodApiMap(pri.resolveMethodApiMap(buf.getInt()));
		}

		if (FlagUtils.isFlagSet(fFlags, FLAG_VISIT_REF)) {
			final ReadableBufferInterface buf = bdi.nextBuffer(4);
			info.metaIndex.visitRef = buf.getInt();
		}

		if (FlagUtils.isFlagSet(fFlags, FLAG_APPLICATION_NAME)) {
			final ReadableBufferInterface buf = bdi.nextBuffer(8);
			rep.setApplicationName(pri.resolveString(buf.getFileReference()));
		}
		
		if (FlagUtils.isFlagSet(fFlags, FLAG_FAILED_TRANSACTION_COUNT)) {
			final ReadableBufferInterface buf = bdi.nextBuffer(4);
			((RootExecPathWithLinks) rep).setCountFailedTransaction(buf.getInt());
		}

		info.firstNodePos = bdi.getPosition();
		info.setExecPath(rep);
		return info;
	}

	/**
	 * Differs from 3 to 10 in three ways. No business-transaction reference or state is stored.
	 * Durations always use the async layout. A thread-array reference follows the agent-array
	 * reference.
	 */
	private RootExecPathInfo readPathV11(RootExecPathInfo info,
			BufferDispenserInterface<ReadableBufferInterface> bdi,
			PrimitiveResolverInterface pri, SessionReadingOptions opt)
			throws IOException {
		final RootExecPath rep = createRootPath(info);
		info.setExecPath(rep);

		final FileSessionPrimitiveResolverInterface fi = (FileSessionPrimitiveResolverInterface) pri;
		fi.resolveExecPathFromCurrentFile(info, opt);

		{
			// Requests 16 bytes but reads only skipped events, node count and total slice count,
			// because the state is not stored in this layout.
			final ReadableBufferInterface buf = bdi.nextBuffer(16);
			rep.setPurePathSkippedEvents(buf.getInt());
			rep.setPurePathNodeCount(buf.getInt());
			rep.setPurePathTotalSliceCount(buf.getInt());
		}

		readDurationsWithAsyncTime(rep, bdi);
		
		ServerAgentRecord[] agents;
		ThreadRecord[] threads;
		{
			// Reads 26 bytes: the API reference, agent-array reference and thread-array reference
			// (8 each), then the 2-byte root API count.
			final ReadableBufferInterface buf = bdi.nextBuffer(26);
			rep.setPurePathApis(PathMetaIndexInfo1.resolvePurePathApisFromLongArrayRef(pri, buf.getFileReference()));
			agents = pri.resolveAgentArray(buf.getFileReference());
			if (agents != null) {
				for (ServerAgentRecord agentRecord : agents) {
					rep.addInvolvedAgent(agentRecord);
				}
			}
			// The involved threads are added one at a time. A null array adds none.
			threads = pri.resolveThreadArray(buf.getFileReference());
			if (threads != null) {
				for (ThreadRecord threadRecord : threads) {
					rep.addInvolvedThread(threadRecord);
				}
			}
			
			final short rootApiCount = buf.getShort();
			if (rootApiCount == -1) {
				rep.setRootAPIValues(null);
			} else {
				final ReadableBufferInterface buf2 = bdi.nextBuffer(rootApiCount * 20);
				PathAPIValue[] rav = new PathAPIValue[rootApiCount];
				for (int i = 0; i < rootApiCount; i++) {
					rav[i] = new PathAPIValue(pri.resolveString(buf2.getFileReference()));
					rav[i].addNodeCount(buf2.getInt());
					rav[i].addExecTime(buf2.getFloat());
					rav[i].addMSApiExecTime(buf2.getFloat());
				}
				rep.setRootAPIValues(rav);
			}
		}

		final short fFlags;
		{
			final ReadableBufferInterface buf = bdi.nextBuffer(2);
			fFlags = buf.getShort();
		}

		if (FlagUtils.isFlagSet(fFlags, FLAG_LINKED_PATHS)) {
			final ReadableBufferInterface buf = bdi.nextBuffer(8);

			final long longArrayRef = buf.getFileReference(); 
			assert longArrayRef != 0;
			final HashableIntegerArray ila = pri.resolveIntegerArray(longArrayRef);
			assert ila != null;
			assert ila.intArray() != null;
			assert ila.intArray().length % 3 == 0;
			final int[] ids = ila.intArray();
			
			final int pathCount = ids.length/3;
			final boolean referenceSessions = FlagUtils.isFlagSet(fFlags, FLAG_SESSION_REFERENCE);
			final ReadableBufferInterface sessionRefBuf = referenceSessions ? bdi.nextBuffer(pathCount*2) : buf;
			final List<PathIdentifier> linkedPaths = new ArrayList<>(pathCount);

			for (int i = 0; i < ids.length; i += 3) {
				// deserialize the ASR first
				String aSessionReference = null;
				if (referenceSessions) {
					final int sessionIndex = sessionRefBuf.getShort();
					aSessionReference = pri.resolveSessionReference((short) sessionIndex);
				} else {
					final FileSessionPrimitiveResolverInterface fsi = (FileSessionPrimitiveResolverInterface) pri;
					aSessionReference = fsi.getSessionReference().getUniqueSessionId();
				}
				
				final PathIdentifier linkedPath = new PathIdentifier(ids[i], ids[i+1], aSessionReference, ids[i+2]);
				linkedPaths.add(linkedPath);
			}
			
			rep.setLinkedPaths(linkedPaths);
		}

		{
			final ReadableBufferInterface buf = bdi.nextBuffer(32);

			if (FlagUtils.isFlagSet(fFlags, FLAG_URI)) {
				rep.setUri(pri.resolveString(buf.getFileReference()));
			}
			if (FlagUtils.isFlagSet(fFlags, FLAG_QUERY)) {
				rep.setQuery(pri.resolveString(buf.getFileReference()));
			}
			if (FlagUtils.isFlagSet(fFlags, FLAG_HTTP_TAG)) {
				rep.setHttpTag(pri.resolveString(buf.getFileReference()));
			}
			if (FlagUtils.isFlagSet(fFlags, FLAG_TAG_INFO)) {
				rep.setTagInfo(pri.resolveString(buf.getFileReference()));
			}
		}

		if (FlagUtils.isFlagSet(fFlags, FLAG_METHOD_API_MAP)) {
			final ReadableBufferInterface buf = bdi.nextBuffer(4);
			rep.setMethodApiMap(pri.resolveMethodApiMap(buf.getInt()));
		}

		if (FlagUtils.isFlagSet(fFlags, FLAG_VISIT_REF)) {
			final ReadableBufferInterface buf = bdi.nextBuffer(4);
			info.metaIndex.visitRef = buf.getInt();
		}

		if (FlagUtils.isFlagSet(fFlags, FLAG_APPLICATION_NAME)) {
			final ReadableBufferInterface buf = bdi.nextBuffer(8);
			rep.setApplicationName(pri.resolveString(buf.getFileReference()));
		}
		
		if (FlagUtils.isFlagSet(fFlags, FLAG_FAILED_TRANSACTION_COUNT)) {
			final ReadableBufferInterface buf = bdi.nextBuffer(4);
			((RootExecPathWithLinks) rep).setCountFailedTransaction(buf.getInt());
		}

		info.firstNodePos = bdi.getPosition();
		info.setExecPath(rep);
		return info;
	}

	/**
	 * The layout for minor versions 12 to 15. Compared with 11, it adds involved tiers from 15 and
	 * a foreign-server block from 14. Linked paths are stored as indexes into a path identifier
	 * table. All flag-gated scalars now share one 53-byte block.
	 */
	private RootExecPathInfo readPathLatest(RootExecPathInfo info,
			BufferDispenserInterface<ReadableBufferInterface> bdi,
			PrimitiveResolverInterface pri, SessionReadingOptions opt)
			throws IOException {
		final RootExecPath rep = createRootPath(info);
		info.setExecPath(rep);

		final FileSessionPrimitiveResolverInterface fi = (FileSessionPrimitiveResolverInterface) pri;
		fi.resolveExecPathFromCurrentFile(info, opt);

		{
			final ReadableBufferInterface buf = bdi.nextBuffer(16);
			rep.setPurePathSkippedEvents(buf.getInt());
			rep.setPurePathNodeCount(buf.getInt());
			rep.setPurePathTotalSliceCount(buf.getInt());
		}

		readDurationsWithAsyncTime(rep, bdi);
		
		ServerAgentRecord[] agents;
		ThreadRecord[] threads;
		{
			final ReadableBufferInterface buf = bdi.nextBuffer(26);
			rep.setPurePathApis(PathMetaIndexInfo1.resolvePurePathApisFromLongArrayRef(pri, buf.getFileReference()));
			agents = pri.resolveAgentArray(buf.getFileReference());
			if (agents != null) {
				for (ServerAgentRecord agentRecord : agents) {
					rep.addInvolvedAgent(agentRecord);
				}
			}
			threads = pri.resolveThreadArray(buf.getFileReference());
			if (threads != null) {
				for (ThreadRecord threadRecord : threads) {
					rep.addInvolvedThread(threadRecord);
				}
			}
			
			final short rootApiCount = buf.getShort();
			if (rootApiCount == -1) {
				rep.setRootAPIValues(null);
			} else {
				final ReadableBufferInterface buf2 = bdi.nextBuffer(rootApiCount * 20);
				PathAPIValue[] rav = new PathAPIValue[rootApiCount];
				for (int i = 0; i < rootApiCount; i++) {
					rav[i] = new PathAPIValue(pri.resolveString(buf2.getFileReference()));
					rav[i].addNodeCount(buf2.getInt());
					rav[i].addExecTime(buf2.getFloat());
					rav[i].addMSApiExecTime(buf2.getFloat());
				}
				rep.setRootAPIValues(rav);
			}
		}

		// From minor version 15 an 8-byte reference to the root path's involved tiers follows the
		// root API values. It is attached only when it resolves to a non-null value.
		if (getEffectiveMinorVersion() >= 15) {
			final ReadableBufferInterface rb8 = bdi.nextBuffer(8);
			long rootPathInvolvedTiersOffset = rb8.getFileReference();
			InvolvedTiers involvedTiers = fi.resolveInvolvedTiers(rootPathInvolvedTiersOffset);
			if (involvedTiers != null) {
				rep.addTransactionAttachment(involvedTiers);
			}
		}

		final short fFlags;
		{
			final ReadableBufferInterface buf = bdi.nextBuffer(2);
			fFlags = buf.getShort();
		}

		if (FlagUtils.isFlagSet(fFlags, FLAG_LINKED_PATHS)) {
			// Linked paths are an int array with one path identifier index per path, not triples.
			// Each index is resolved on its own, so the session comes from the identifier and no
			// FLAG_SESSION_REFERENCE buffer is read.
			final long longArrayRef = bdi.nextBuffer(8).getFileReference();
			assert longArrayRef != 0;
			final int[] ids = pri.resolveIntegerArray(longArrayRef).intArray();
			final List<PathIdentifier> linkedPaths = new ArrayList<>(ids.length);

			for (int i = 0; i < ids.length; i++) {
				linkedPaths.add(pri.resolvePathIdentifier(ids[i]));
			}
			
			rep.setLinkedPaths(linkedPaths);
		}

		{
			// Requests 53 bytes: four 8-byte string references (32), the method API map id (4),
			// the visit reference (4), the application name reference (8), the failed transaction
			// count (4) and the corruption reason byte (1). This matches the block that serialize
			// writes.
			final ReadableBufferInterface buf = bdi.nextBuffer(32 + 21);

			if (FlagUtils.isFlagSet(fFlags, FLAG_URI)) {
				rep.setUri(pri.resolveString(buf.getFileReference()));
			}
			if (FlagUtils.isFlagSet(fFlags, FLAG_QUERY)) {
				rep.setQuery(pri.resolveString(buf.getFileReference()));
			}
			if (FlagUtils.isFlagSet(fFlags, FLAG_HTTP_TAG)) {
				rep.setHttpTag(pri.resolveString(buf.getFileReference()));
			}
			if (FlagUtils.isFlagSet(fFlags, FLAG_TAG_INFO)) {
				rep.setTagInfo(pri.resolveString(buf.getFileReference()));
			}

			// From this layout the method API map id, visit reference, application name and failed
			// count sit in the shared block. They are read in the same flag order serialize uses,
			// and only when flagged.
			if (FlagUtils.isFlagSet(fFlags, FLAG_METHOD_API_MAP)) {
				rep.setMethodApiMap(pri.resolveMethodApiMap(buf.getInt()));
			}

			if (FlagUtils.isFlagSet(fFlags, FLAG_VISIT_REF)) {
				info.metaIndex.visitRef = buf.getInt();
			}

			if (FlagUtils.isFlagSet(fFlags, FLAG_APPLICATION_NAME)) {
				rep.setApplicationName(pri.resolveString(buf.getFileReference()));
			}
			
			if (FlagUtils.isFlagSet(fFlags, FLAG_FAILED_TRANSACTION_COUNT)) {
				((RootExecPathWithLinks) rep).setCountFailedTransaction(buf.getInt());
			}

			if (FlagUtils.isFlagSet(fFlags, FLAG_CORRUPTION_REASON)) {
				// A single byte holds the corruption reason id, mapped back through
				// PurePathCorruptionReason.fromId.
				rep.setPurePathCorruptionReason(PurePathCorruptionReason.fromId(buf.get()));
			}
		}
		
		// From minor version 14 a 16-byte foreign-server block follows.
		if (getEffectiveMinorVersion() >= 14) {
			final ReadableBufferInterface buf = bdi.nextBuffer(16);
			int foreignServerId = buf.getInt();
			rep.setForeignServerId(foreignServerId);
			// A foreign server id of -1 means the three previous-hop ints are not read, even
			// though the block still has room for them.
			if (foreignServerId != -1) {
				rep.setPrevAgentId(buf.getInt());
				rep.setPrevTagId(buf.getInt());
				rep.setPrevTagHopCount(buf.getInt());				
			}
		}

		info.firstNodePos = bdi.getPosition();
		info.setExecPath(rep);
		return info;
	}
	
	/**
	 * End-user paths need RootExecPathWithLinks, because the failed transaction count is set only
	 * through that subclass. The choice depends on the PurePath state already held in the meta
	 * index.
	 */
	private RootExecPath createRootPath(RootExecPathInfo info) {
		RootExecPath re;
		if (PurePathState.isEndUserPath(info.metaIndex.getPurePathState())) {
			re = new RootExecPathWithLinks();
		} else {
			re = new RootExecPath();
		}
		// Marks the path as coming from a stored session and makes it its own root path. Readers
		// and deserialize rely on getRootPath returning this object.
		re.setOriginsFromStoredSession(true);
		re.setRootPath(re);
		return re;
	}

	@Override
	public void serialize(RootExecPathInfo targetObject, BufferDispenserInterface<WriteableBufferInterface> bdi, PrimitiveEmitterInterface pei) throws IOException {
		// The emitter must be a file-session emitter, because exec path, business-transaction,
		// involved tiers and extended meta index output all go through that interface.
		final FileSessionPrimitiveEmitterInterface fspei = (FileSessionPrimitiveEmitterInterface) pei;
		
		// write the business transactions info and link it to the session file as well
		writeBusinessTransactions(targetObject, fspei);

		// write the exec path to the current file - sets the agent index of the session file
		fspei.emitExecPathToCurrentFile(targetObject);
		
		// Only three ints are written here: skipped events, node count and total slice count. No
		// state is stored, which matches the newest readers.
		final WriteableBufferInterface buf1 = bdi.nextBuffer(4 + 4 + 4);
		final ProcessibleRootExecPath rep = targetObject.getExecPath().getRootPath();
		
		buf1.putInt(rep.getPurePathSkippedEvents());
		buf1.putInt(rep.getPurePathNodeCount());
		buf1.putInt(rep.getPurePathTotalSliceCount());
		
		// Copies the agent index set by the emitExecPathToCurrentFile call above, so this line has
		// to stay after that call.
		targetObject.metaIndex.agentRef = targetObject.agentIndex;

		// Durations are always written in the 33-byte async layout that readDurationsWithAsyncTime
		// reads.
		writeDurations(rep, bdi);
		
		{
			// The path's API strings become a bit set, which is stored as a long array. Its
			// reference is written and also kept in the meta index.
			final Long apisArrayRef = pei.emitLongArray(HashableLongArray.valueOf(pei.convertApiBitSet(rep.getPurePathApiStringsMap()).getBits()));
			// Reserves 26 bytes: the API reference, agent-array reference and thread-array
			// reference (8 each), then the 2-byte root API count. This matches what the version 11
			// and newest readers read.
			final WriteableBufferInterface buf = bdi.nextBuffer(8 + 8 + 8 + 2);
			buf.putFileReference(apisArrayRef);
			targetObject.metaIndex.allApisRef = apisArrayRef;
			
			// prepare the involved agents array
			final ServerAgentRecord[] agents = rep.getInvolvedAgents(); 
			// A null agent array is written as reference 0 both in the record and in the meta
			// index.
			if (agents == null) {
				buf.putFileReference(0);
				targetObject.metaIndex.involvedAgentsRef = 0;
			} else {
				final long agentsArrayRef = pei.emitAgentArray(agents);
				targetObject.metaIndex.involvedAgentsRef = agentsArrayRef;
				buf.putFileReference(agentsArrayRef);
			}
			
			// prepare the involved threads array
			final ThreadRecord[] threads = rep.getInvolvedThreads(); 
			if (threads == null) {
				buf.putFileReference(0);
				targetObject.metaIndex.involvedThreadsRef = 0;
			} else {
				final long threadsArrayRef = pei.emitThreadArray(threads);
				targetObject.metaIndex.involvedThreadsRef = threadsArrayRef;
				buf.putFileReference(threadsArrayRef);
			}

			final PathAPIValue[] rav = rep.getRootAPIValues();
			// A null root API array is written as count -1, which the readers map back to null. An
			// empty array writes 0 and no entries.
			if (rav == null) {
				buf.putShort((short) -1);
			} else {
				buf.putShort((short) rav.length);
				// Each entry takes 20 bytes, so for example 4 entries reserve 80 bytes after the
				// count.
				final WriteableBufferInterface buf2 = bdi.nextBuffer(rav.length * 20);
				
				for (PathAPIValue pathAPIValue : rav) {
					buf2.putFileReference(pei.emitString(pathAPIValue.getApi()));
					buf2.putInt(pathAPIValue.getNodeCount());
					buf2.putFloat((float) pathAPIValue.getExecTime());
					buf2.putFloat((float) pathAPIValue.getMSApiExecTime());
				}
			}
		}
		{
			// The involved tiers reference is always written, even when the path has no
			// InvolvedTiers attachment. Whatever emitInvolvedTiers returns for null is stored in
			// both places.
			final WriteableBufferInterface buf2 = bdi.nextBuffer(8);
			InvolvedTiers tiers = rep.getTransactionAttachment(InvolvedTiers.class);
			targetObject.metaIndex.involvedTiersRef = fspei.emitInvolvedTiers(tiers);
			buf2.putFileReference(targetObject.metaIndex.involvedTiersRef);
		}

		// Every flag has to be known before the flag short is written to bufLP, because the
		// flag-gated data follows it. The short's buffer is reserved now so it keeps its place
		// ahead of the linked-path reference.
		short fFlags = 0;
		final WriteableBufferInterface bufLP = bdi.nextBuffer(2);
		final List<PathIdentifier> linkedPaths = targetObject.getLinkedPaths();
        
        if (rep.getEntryPath().getMethodApiMap() != null) {
        	fFlags = FlagUtils.setFlag(fFlags, FLAG_METHOD_API_MAP);
        }
        if (rep.getVisit() != null) {
        	fFlags = FlagUtils.setFlag(fFlags, FLAG_VISIT_REF);
        }
        if (rep.getApplicationName() != null) {
        	fFlags = FlagUtils.setFlag(fFlags, FLAG_APPLICATION_NAME);
        }
		// A failed transaction count of 0 clears the flag and writes nothing. The reader then
		// leaves the path's default count in place.
		int countFailedTransactions = countFailedTransactions(rep);
		if (countFailedTransactions != 0) {
			fFlags = FlagUtils.setFlag(fFlags, FLAG_FAILED_TRANSACTION_COUNT);
		}
		
		if (rep.getUri() != null) {
			fFlags = FlagUtils.setFlag(fFlags, FLAG_URI);
		}
		if (rep.getQuery() != null) {
			fFlags = FlagUtils.setFlag(fFlags, FLAG_QUERY);
		}
		if (rep.getHttpTag() != null) {
			fFlags = FlagUtils.setFlag(fFlags, FLAG_HTTP_TAG);
		}
		if (rep.getTagInfo() != null) {
			fFlags = FlagUtils.setFlag(fFlags, FLAG_TAG_INFO);
		}

		// The corruption reason is written only when set. The assertion below then requires the
		// path to be marked corrupted.
		if (rep.getPurePathCorruptionReason() != null) { // set corruption flag before writing the flags short
			fFlags = FlagUtils.setFlag(fFlags, FLAG_CORRUPTION_REASON);	
		}
		
        // With no linked paths, the flag short goes out without FLAG_LINKED_PATHS and no reference
        // buffer is reserved. Both null and an empty list count as having none.
        if (linkedPaths == null || linkedPaths.isEmpty()) {
        	bufLP.putShort(fFlags);
        	targetObject.metaIndex.linkedPathsRef = 0;
        } else {
			
			// The linked-path flag is set before the short is written. The path identifiers are
			// emitted first so their indexes can be gathered into an int array.
			fFlags = FlagUtils.setFlag(fFlags, FLAG_LINKED_PATHS);
			final int[] lp = new int[linkedPaths.size()];
			{
				int index = 0;
				for (PathIdentifier pi : linkedPaths) {
					// Each linked path becomes one int index, which is what readPathLatest
					// resolves through resolvePathIdentifier.
					lp[index++] = pei.emitPathIdentifier(pi);
				}
			}

			bufLP.putShort(fFlags);
        	
        	final WriteableBufferInterface bufLPARef = bdi.nextBuffer(8);
        	// The index array's reference takes 8 bytes directly after the flag short and is also
        	// kept as linkedPathsRef.
        	final long refLP = pei.emitIntegerArray(HashableIntegerArray.valueOf(lp));
        	bufLPARef.putFileReference(refLP);
        	targetObject.metaIndex.linkedPathsRef = refLP;
		}
		
		// URI, query and HTTP tag references default to 0, so the meta index gets 0 for any string
		// that is absent.
		long refUri = 0;
		long refQuery = 0;
		long refHttpTag = 0;
		long refTagInfo = 0;
		{
			// The 53-byte block holds room for every flag-gated field: four string references,
			// method API map id, visit reference, application name reference, failed count and
			// corruption byte. Fields are written only when flagged, in the order readPathLatest
			// reads them.
			final WriteableBufferInterface buf = bdi.nextBuffer(8 + 8 + 8 + 8 + 4 + 4 + 8 + 4 + 1);
			
			if (FlagUtils.isFlagSet(fFlags, FLAG_URI)) {
				// The URI and query string are emitted through the confidential-string path with
				// their own types. The HTTP tag and tag info go through plain emitString.
				refUri = pei.emitConfidentialString(rep.getUri(), ConfidentialStringType.ServletURI);				
				buf.putFileReference(refUri);
			}
			if (FlagUtils.isFlagSet(fFlags, FLAG_QUERY)) {
				refQuery = pei.emitConfidentialString(rep.getQuery(), ConfidentialStringType.ServletQueryString);
				buf.putFileReference(refQuery);
			}
			if (FlagUtils.isFlagSet(fFlags, FLAG_HTTP_TAG)) {
				refHttpTag = pei.emitString(rep.getHttpTag());
				buf.putFileReference(refHttpTag);
			}
			if (FlagUtils.isFlagSet(fFlags, FLAG_TAG_INFO)) {
				// The tag info reference is written to the record but is not stored in the meta
				// index.
				final long refTagInfo2 = pei.emitString(rep.getTagInfo());
				buf.putFileReference(refTagInfo2);
			}
			
			targetObject.metaIndex.uriRef = refUri;
			targetObject.metaIndex.queryStringRef = refQuery;
			targetObject.metaIndex.httpTagRef = refHttpTag;
			
			if (FlagUtils.isFlagSet(fFlags, FLAG_METHOD_API_MAP)) {
				buf.putInt(rep.getEntryPath().getMethodApiMap().getId());
			}
			// The visit reference written here is whatever metaIndex.visitRef already holds. This
			// method does not compute it, and the flag depends only on the path having a visit.
			if (FlagUtils.isFlagSet(fFlags, FLAG_VISIT_REF)) {
				buf.putInt(targetObject.metaIndex.visitRef);
			}
			if (FlagUtils.isFlagSet(fFlags, FLAG_APPLICATION_NAME)) {
				final Long applicationName = pei.emitString(targetObject.getExecPath().getRootPath().getApplicationName());
				buf.putFileReference(applicationName);
				targetObject.metaIndex.applicationNameRef = applicationName;
			} else {
				targetObject.metaIndex.applicationNameRef = 0;
			}
			if (FlagUtils.isFlagSet(fFlags, FLAG_FAILED_TRANSACTION_COUNT)) {
				buf.putInt(countFailedTransactions);
			}

			if (FlagUtils.isFlagSet(fFlags, FLAG_CORRUPTION_REASON)) {
				assert rep.isPurePathCorrupted() : "The PurePath has to be marked as corrupted if a corruption reason is set";
				buf.put(rep.getPurePathCorruptionReason().getId());	
			}			
		}
		// The 16-byte foreign-server block is always reserved. When the id is -1, only the id is
		// written.
		final WriteableBufferInterface foreignBuf = bdi.nextBuffer(4+4+4+4);
        int foreignServerId = rep.getForeignServerId();
        foreignBuf.putInt(foreignServerId);
		if (foreignServerId != -1) {
			foreignBuf.putInt(rep.getEntryPath().getPrevAgentId());
			foreignBuf.putInt(rep.getEntryPath().getPrevTagId());
			foreignBuf.putInt(rep.getEntryPath().getPrevTagHopCount());    		
		}

		// A non-null uplink identifier requires the path's hasUplink flag. The identifier is
		// emitted even when it is null, and the result becomes parentPathRef.
		PathIdentifier uplinkPathIdentifier = targetObject.getUplinkPathIdentifier();
		if (uplinkPathIdentifier != null) {
			assert rep.hasUplink() : "A PurePath with an uplink path identifier has to have the hasUplink flag set";
		}
		targetObject.metaIndex.parentPathRef = pei.emitPathIdentifier(uplinkPathIdentifier);
		
		// Emitting the extended meta index must come last, because it takes the meta index after
		// every reference field above has been filled in.
		targetObject.metaIndex.extendedDataRef = fspei.emitExtendedPathMetaIndex(targetObject.metaIndex);
	}

	/**
	 * Only end-user paths carry a failed transaction count; the cast relies on such paths being
	 * RootExecPathWithLinks. Every other path gives 0, so no flag is set for it.
	 */
	private int countFailedTransactions(ProcessibleRootExecPath p) {
		if (p.isEndUserPath()) {
			return ((RootExecPathWithLinks)p).getCountFailedTransactionSerializer();			
		}
		return 0;
	}

	/**
	 * Reads 41 bytes: a flag byte and five 8-byte doubles. The duration is always present,
	 * followed by CPU, sync, wait and suspension only where their flag bits are set. There is no
	 * exec time in this layout.
	 */
	private void readDoubleDurations(RootExecPath rep, BufferDispenserInterface<ReadableBufferInterface> bdi) throws IOException {
		final ReadableBufferInterface buf = bdi.nextBuffer(1 + 8 + 8 + 8 + 8 + 8);
		final byte flag = buf.get();
		
		rep.setDuration(buf.getDouble());
		if (FlagUtils.isFlagSet(flag, DURATION_FLAG_CPU)) {
			rep.setCPUDuration(buf.getDouble());
		}
		if (FlagUtils.isFlagSet(flag, DURATION_FLAG_SYNC)) {
			rep.setSyncDuration(buf.getDouble());
		}
		if (FlagUtils.isFlagSet(flag, DURATION_FLAG_WAIT)) {
			rep.setWaitDuration(buf.getDouble());
		}
		if (FlagUtils.isFlagSet(flag, DURATION_FLAG_SUSPENSION)) {
			rep.setSuspensionDuration(buf.getDouble());
		}
	}

	/**
	 * Reads 25 bytes: a flag byte, then the duration and up to five flagged floats for exec, CPU,
	 * sync, wait and suspension, in that order.
	 */
	private void readFloatDurations(RootExecPath rep, BufferDispenserInterface<ReadableBufferInterface> bdi) throws IOException {
		final ReadableBufferInterface buf = bdi.nextBuffer(1 + 4 + 4 + 4 + 4 + 4 + 4);
		final byte flag = buf.get();

		rep.setDuration(buf.getFloat());
		if (FlagUtils.isFlagSet(flag, DURATION_FLAG_EXEC)) {
			rep.setExecDuration(buf.getFloat());
		}
		if (FlagUtils.isFlagSet(flag, DURATION_FLAG_CPU)) {
			rep.setCPUDuration(buf.getFloat());
		}
		if (FlagUtils.isFlagSet(flag, DURATION_FLAG_SYNC)) {
			rep.setSyncDuration(buf.getFloat());
		}
		if (FlagUtils.isFlagSet(flag, DURATION_FLAG_WAIT)) {
			rep.setWaitDuration(buf.getFloat());
		}
		if (FlagUtils.isFlagSet(flag, DURATION_FLAG_SUSPENSION)) {
			rep.setSuspensionDuration(buf.getFloat());
		}
	}

	/**
	 * Like readFloatDurations with one more flagged float, the response time, at the end. The size
	 * is 1 + 7 × 4 = 29 bytes.
	 */
	private void readDurationsWithResponseTime(RootExecPath rep, BufferDispenserInterface<ReadableBufferInterface> bdi) throws IOException {
		final ReadableBufferInterface buf = bdi.nextBuffer(1 + 4 + 4 + 4 + 4 + 4 + 4 + 4);
		final byte flag = buf.get();

		rep.setDuration(buf.getFloat());
		if (FlagUtils.isFlagSet(flag, DURATION_FLAG_EXEC)) {
			rep.setExecDuration(buf.getFloat());
		}
		if (FlagUtils.isFlagSet(flag, DURATION_FLAG_CPU)) {
			rep.setCPUDuration(buf.getFloat());
		}
		if (FlagUtils.isFlagSet(flag, DURATION_FLAG_SYNC)) {
			rep.setSyncDuration(buf.getFloat());
		}
		if (FlagUtils.isFlagSet(flag, DURATION_FLAG_WAIT)) {
			rep.setWaitDuration(buf.getFloat());
		}
		if (FlagUtils.isFlagSet(flag, DURATION_FLAG_SUSPENSION)) {
			rep.setSuspensionDuration(buf.getFloat());
		}
		if (FlagUtils.isFlagSet(flag, DURATION_FLAG_RESPONSE_TIME)) {
			rep.setPurePathResponseTime(buf.getFloat());
		}		
	}
	
	/**
	 * Reads the 33-byte layout written by writeDurations: flag byte, duration and response time
	 * always present, then flagged exec, CPU, sync, wait, suspension and async response time, in
	 * that order.
	 */
	private void readDurationsWithAsyncTime(RootExecPath rep, BufferDispenserInterface<ReadableBufferInterface> bdi) throws IOException {
		final ReadableBufferInterface buf = bdi.nextBuffer(1 + 4 + 4 + 4 + 4 + 4 + 4 + 4 + 4);
		final byte flag = buf.get();

		rep.setDuration(buf.getFloat());
		rep.setPurePathResponseTime(buf.getFloat());
		if (FlagUtils.isFlagSet(flag, DURATION_FLAG_EXEC)) {
			rep.setExecDuration(buf.getFloat());
		}
		if (FlagUtils.isFlagSet(flag, DURATION_FLAG_CPU)) {
			rep.setCPUDuration(buf.getFloat());
		}
		if (FlagUtils.isFlagSet(flag, DURATION_FLAG_SYNC)) {
			rep.setSyncDuration(buf.getFloat());
		}
		if (FlagUtils.isFlagSet(flag, DURATION_FLAG_WAIT)) {
			rep.setWaitDuration(buf.getFloat());
		}
		if (FlagUtils.isFlagSet(flag, DURATION_FLAG_SUSPENSION)) {
			rep.setSuspensionDuration(buf.getFloat());
		}
		if (FlagUtils.isFlagSet(flag, DURATION_FLAG_ASYNC_RESPONSE_TIME)) {
			final float resp = buf.getFloat();
			rep.setAsyncPurePathResponseTime(resp);
		}		
	}
		
	/**
	 * Each optional duration is narrowed to float first, and its flag is set only if the value is
	 * at least 0, so negative values are left out. For example, exec 12.5 and CPU -1 set only the
	 * exec flag, and only 12.5 is written after the two fixed floats.
	 */
	private void writeDurations(RootExecPathInterface rep, BufferDispenserInterface<WriteableBufferInterface> bdi) throws IOException {
		final WriteableBufferInterface buf = bdi.nextBuffer(1 + 4 + 4 + 4 + 4 + 4 + 4 + 4 + 4);
		byte flag = 0;
		
		final float execDuration = (float) rep.getExecDuration();
		final float cpuDuration = (float) rep.getCPUDuration();
		final float syncDuration = (float) rep.getSyncDuration();
		final float waitDuration = (float) rep.getWaitDuration();
		final float suspensionDuration = (float) rep.getSuspensionDuration();
		final float asyncPurePathResponseTime = (float) rep.getAsyncPurePathResponseTime();
		
		if (execDuration >= 0) {
			flag = FlagUtils.setFlag(flag, DURATION_FLAG_EXEC);
		}
		if (cpuDuration >= 0) {
			flag = FlagUtils.setFlag(flag, DURATION_FLAG_CPU);
		}
		if (syncDuration >= 0) {
			flag = FlagUtils.setFlag(flag, DURATION_FLAG_SYNC);
		}
		if (waitDuration >= 0) {
			flag = FlagUtils.setFlag(flag, DURATION_FLAG_WAIT);
		}
		if (suspensionDuration >= 0) {
			flag = FlagUtils.setFlag(flag, DURATION_FLAG_SUSPENSION);
		}
		if (asyncPurePathResponseTime >= 0) {
			flag = FlagUtils.setFlag(flag, DURATION_FLAG_ASYNC_RESPONSE_TIME);
		}

		buf.put(flag);
		
		buf.putFloat((float) rep.getDuration());
		// The response time is always written, with no flag. The async reader depends on this and
		// reads it right after the duration.
		buf.putFloat((float) rep.getPurePathResponseTime());
		if (FlagUtils.isFlagSet(flag, DURATION_FLAG_EXEC)) {
			buf.putFloat(execDuration);
		}
		if (FlagUtils.isFlagSet(flag, DURATION_FLAG_CPU)) {
			buf.putFloat(cpuDuration);
		}
		if (FlagUtils.isFlagSet(flag, DURATION_FLAG_SYNC)) {
			buf.putFloat(syncDuration);
		}
		if (FlagUtils.isFlagSet(flag, DURATION_FLAG_WAIT)) {
			buf.putFloat(waitDuration);
		}
		if (FlagUtils.isFlagSet(flag, DURATION_FLAG_SUSPENSION)) {
			buf.putFloat(suspensionDuration);
		}
		if (FlagUtils.isFlagSet(flag, DURATION_FLAG_ASYNC_RESPONSE_TIME)) {
			buf.putFloat(asyncPurePathResponseTime);
		}		
	}

	/**
	 * Emits the path's business-transaction data and keeps its reference as btDataRef. If the path
	 * has a visit, the same position is also registered with that visit under this file's session
	 * reference.
	 */
	private static void writeBusinessTransactions(final RootExecPathInfo targetObject, final FileSessionPrimitiveEmitterInterface fspei) throws IOException {
		final ProcessibleRootExecPath rep = targetObject.getExecPath().getRootPath();
		final List<BusinessTransactionData> btds = rep.getBusinessTransactions();
		final long btDataRef = writeBusinessTransactionData(btds, fspei);
		
		targetObject.metaIndex.btDataRef = btDataRef;

		// also register this POSITION (NOT POINTER) at the associated visit instance
		final VisitInterface visit = rep.getVisit();
		if (visit != null) {
			visit.addVisitRelatedBtDataStoragePosition(fspei.getSessionReference(), btDataRef);
		}
	}

	/**
	 * Both an empty list and a null list reach the emitter as null. For example, a list with 0
	 * elements takes the first branch, and a null list passes null in the second. Any non-empty
	 * list is passed through unchanged.
	 */
	public static long writeBusinessTransactionData(final List<BusinessTransactionData> btds, final FileSessionPrimitiveEmitterInterface fspei)
			throws IOException {
		if (btds != null && btds.size() == 0 ) {
			return fspei.emitBusinessTransactionData(null);
		} else {
			return fspei.emitBusinessTransactionData(btds);
		}
	}
}
