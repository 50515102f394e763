/*
 * Stores one visit per entry of a session's visit pool file and rebuilds it on load, with one
 * fixed binary layout for each minor version from 0 to 35. serialize and deserialize switch on
 * getEffectiveMinorVersion() and pass the entry to one writer or reader for that version. Newer
 * layouts are built from chained methods: each one first calls the method for the preceding field
 * group, then appends its own fields to the buffer it gets back, so the nesting of calls fixes the
 * byte order. Writers replace strings and lists with references from the file-session emitter, and
 * most of them copy key values into the entry's VisitMetaIndex. Readers resolve those references,
 * fall back to default application and UEM configuration objects when lookups return null, and
 * register unfinished visits with a logical session-storage offset.
 */
package com.dynatrace.diagnostics.core.datacenter.filestore.uem;

import com.dynatrace.diagnostics.core.datacenter.filestore.basic.BufferDispenserInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.DeserializationOptions;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.FileSessionPrimitiveEmitterInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.FileSessionPrimitiveResolverInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.FixedIntOffsetPoolFileEntry;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PoolFileEntryInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PrimitiveEmitterInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PrimitiveResolverInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.buffers.ReadableBufferInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.buffers.WriteableBufferInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.metaindex.VisitEntry;
import com.dynatrace.diagnostics.core.datacenter.filestore.metaindex.VisitMetaIndex;
import com.dynatrace.diagnostics.core.datacenter.serapi.Range;
import com.dynatrace.diagnostics.sdk.uem.ApdexCalculator;
import com.dynatrace.diagnostics.types.purepath.ClientLocationInterface;
import com.dynatrace.diagnostics.types.visit.VisitInterface;
import com.dynatrace.diagnostics.util.modern.exceptions.UnsupportedVersionException;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicLong;
import java.util.logging.Logger;
import com.dynatrace.diagnostics.sdk.sessions.ConfidentialStringType;
import com.dynatrace.diagnostics.types.purepath.BrowserVisitMetaInfoInterface;
import com.dynatrace.diagnostics.types.visit.MobileVisitMetaInfoInterface;
import com.dynatrace.diagnostics.types.visit.VisitMetaInfoInterface;
import java.util.List;
import com.dynatrace.diagnostics.core.realtime.analyzers.enduser.Visit;
import com.dynatrace.diagnostics.global.StaticMeasureKey;
import java.util.Map;
import org.mortbay.util.ajax.JSON;
import com.dynatrace.diagnostics.core.datacenter.events.GpsLocation;
import com.dynatrace.diagnostics.core.datacenter.filestore.customref.HashableLongArray;
import com.dynatrace.diagnostics.sdk.sessions.StoredSessionReference;
import com.dynatrace.diagnostics.core.realtime.analyzers.enduser.VisitMetadataProvider;
import com.dynatrace.diagnostics.types.visit.VisitMetricsInterface;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import com.dynatrace.diagnostics.core.realtime.analyzers.enduser.AbstractVisitMetaInfo;
import com.dynatrace.diagnostics.core.realtime.analyzers.enduser.BrowserVisitMetaInfo;
import com.dynatrace.diagnostics.core.realtime.analyzers.enduser.ClientLocation;
import com.dynatrace.diagnostics.core.realtime.analyzers.enduser.MobileVisitMetaInfo;
import com.dynatrace.diagnostics.core.realtime.analyzers.enduser.VisitStore;
import com.dynatrace.diagnostics.global.Application;
import com.dynatrace.diagnostics.global.ApplicationUEMConfiguration;
import com.dynatrace.diagnostics.sdk.uem.Zone;
import java.util.logging.Level;
import com.dynatrace.diagnostics.types.visit.VisitMetaInfoInterface.VisitType;
import com.dynatrace.diagnostics.core.datacenter.serapi.IncorrectSessionPositionException;
import com.dynatrace.diagnostics.sdk.uem.VisitZoneReason;
import com.dynatrace.diagnostics.util.LogUtil;

/**
 * {@link FixedIntOffsetPoolFileEntry} implementation for storing {@link VisitInterface}
 * objects.
 *
 *
 * Writes one visit as a fixed-order binary record and mirrors some of its fields into the visit's
 * meta index. The variants share the same leading layout and differ in the username string type,
 * where the BT data pointer is kept, and which mobile fields follow.
 *
 * Holds four fixed-size visit record layouts. Each writer must keep its field order exactly,
 * because the record is a flat run of primitives with no tags. Any reordering or insertion changes
 * every later offset.
 *
 * This class defines the behaviour and the persisted memory layout of a Visit object.
 *
 *
 * Writes VisitEntry records as a chain of layered writers, each appending its fields after the
 * layer it wraps, and copies key fields into the entry's VisitMetaIndex as it goes.
 *
 * A pool entry storing visits.
 *
 * Pool file entry that rebuilds a Visit from a stored body. All four restore methods read the same
 * field order. They differ only in how string references are resolved, where the
 * business-transaction position comes from, and whether the visit is marked as coming from a
 * stored session.
 *
 * Restores Visit objects from a file-session buffer in three record layouts: basic, extended (one
 * more mobile string reference) and crash flag (extended plus one boolean). Every get call
 * advances the shared buffer. Each reader must consume fields in exactly the order and widths they
 * were written.
 *
 * Rebuilds Visit objects from visit records in a session file. Each restore method matches one
 * record layout and reads its fields in the exact order they were written. Adding, dropping or
 * reordering a single read shifts every later field, so a layout change needs a new method, not an
 * edit.
 *
 * Reads and writes visit entries of the visit pool file.
 *
 * Entry layout, in file order: visit core fields and flags, username id, bandwidth, experience
 * zone ordinal, then 48 bytes of metrics. Each write and read method first calls the one for the
 * preceding field, so the nesting of calls sets the field order, and both chains must stay in
 * step.
 */
public class VisitPoolFileEntry1 extends FixedIntOffsetPoolFileEntry<VisitEntry>
{

	/**
	 * Receives warnings when a username or business-transaction reference cannot be resolved
	 * during restore. It also receives SEVERE entries when the stored converted-by measures JSON
	 * or visit-tag JSON cannot be parsed.
	 */
	private static final Logger logger = Logger.getLogger(VisitPoolFileEntry1.class.getName());
	private static final AtomicLong counter = new AtomicLong(0L);
	
	/**
	 * Major format version reported by getMajorVersion. All 36 minor layouts, 0 through 35, share
	 * this one value, so layouts are told apart only by the minor version.
	 */
	private static final int FORMAT_VERSION = 1;
	/**
	 * Upper end of the Range(0, MAX_MINOR_VERSION) handed to the base class, and the value
	 * getMinorVersion reports. entrySize, deserialize and serialize each carry one case per minor
	 * version up to this number, so all three must grow together.
	 */
	private static final int MAX_MINOR_VERSION = 35;

	
	/**
	 * Shared by every instance and created in the static initializer further down. It is handed to
	 * LogUtil.logThrottledErrorMessage when readVisitCoreWithoutEnd meets an
	 * IncorrectSessionPositionException.
	 */
	private static final AtomicLong sequenceCounter;

	/**
	 * Package-private; code outside this package gets instances through forMinorVersion. The
	 * accepted range and the requested minor version go to the base class, which supplies the
	 * getEffectiveMinorVersion() value that every switch in this class depends on.
	 */
	VisitPoolFileEntry1(int minorVersion) throws UnsupportedVersionException
	{
		// MAX_MINOR_VERSION is the upper end of the version range handed to the base class.
		super(new Range(0, MAX_MINOR_VERSION), minorVersion);
	}

	/**
	 * Returns the same constant for every instance, whatever minor version the instance was
	 * created for.
	 */
	@Override
	public int getMajorVersion()
	{
		return FORMAT_VERSION;
	}
	
	@Override
	public int getMinorVersion()
	{
		// Reports MAX_MINOR_VERSION, which is 35, the highest minor version handled by the switches in
		// this class. Adding a minor version means raising it together with every switch.
		return MAX_MINOR_VERSION;
	}
	
	/**
	 * Returns the byte count that deserialize requests with bdi.nextBuffer before it dispatches to
	 * a reader. Several cases are written as a 75-byte term plus a remainder. For example, version
	 * 7 gives 75 + 71 + 9 = 155, which equals the 48 bytes of serializeCommonFields plus the 107
	 * bytes of serializeStatisticsWithIndex.
	 */
	public int entrySize()
	{
		switch (getEffectiveMinorVersion()) {
		// Version 0 is the writeVisitCore block without flags: five 8-byte slots (40), the
		// threshold int (44), the start long (52), five int counters (72), the last-modified long
		// (80), two int error counts (88) and one boolean (89).
		case 0: return 89;
		// 75 + 15 = 90: the version 0 block plus the flags byte that writeVisitCore and
		// readVisitBase add from version 1 on.
		case 1: return 75 + 15;
		// 90 + 8 = 98, for the username reference that writeUsername appends.
		case 2: return 98;
		// 98 + 4 = 102, for the bandwidth float that writeBandwidth appends.
		case 3: return 102;
		// 102 + 4 = 106. In this older chain the experience zone is stored as a 4-byte int, not as
		// a single byte.
		case 4: return 106;
		// 106 + 48 = 154, for the six zeroed 8-byte slots of writeZeroedMetrics.
		case 5: return 154;
		// 77 bytes from serializeMinor6 plus 107 from serializeStatistics make 184.
		// restoreVisitWithLocation requests the same amount.
		case 6: return 184;
		// 75 + 71 + 9 = 155. restoreVisit requests the same 155 bytes.
		case 7: return 75 + 71 + 9;
		// 163, the size restoreVisitWithTransactions requests: the 155 bytes of version 7 plus an
		// 8-byte business-transaction position.
		case 8: return 163;
		// 75 + 27 + 13 = 115, the size restoreVisitTolerant requests. That layout drops the six
		// 8-byte statistics slots of version 8 (163 - 48 = 115).
		case 9: return 75 + 27 + 13;
		// 75 + 87 + 1 = 163: the 40-byte identity block plus the 123 bytes of writeVisitTiming.
		case 10: return 75 + 87 + 1;
		// 75 + 87 + 5 = 167: the 40-byte identity block plus the 127 bytes of
		// writeVisitWithMetaInfoExtended.
		case 11: return 75 + 87 + 5;
		// Version 12 keeps 167 bytes. Its reader resolves the string references with
		// resolveVisitString instead of resolveString.
		case 12: return 75 + 87 + 5;
		// Version 13 also keeps 167 bytes. Its reader resolves the username as a confidential
		// visit string and marks the visit as coming from a stored session.
		case 13: return 75 + 87 + 5;
		// 75 + 87 - 3 = 159.
		case 14: return 75 + 87 - 3;
		// 75 + 87 + 5 = 167.
		case 15: return 75 + 87 + 5;
		// From here on the middle term is 88: 75 + 88 + 20 = 183.
		case 16: return 75 + 88 + 20;
		// 75 + 88 + 28 = 191, eight more than version 16.
		case 17: return 75 + 88 + 28;
		// 75 + 88 + 36 = 199, eight more than version 17.
		case 18: return 75 + 88 + 36;
		// 75 + 88 + 44 = 207, eight more than version 18.
		case 19: return 75 + 88 + 44;
		// 75 + 88 + 45 = 208. The single extra byte is the frustrated-due-to-crash boolean that
		// version 20 inserts after the frustrated-due-to-error flag.
		case 20: return 75 + 88 + 45;
		// 75 + 88 + 53 = 216, eight more for the carrier-name slot of writeVisit2.
		case 21: return 75 + 88 + 53;
		// 75 + 88 + 61 = 224, eight more for the GPS location slot of writeVisitWithGps.
		case 22: return 75 + 88 + 61;
		// 75 + 88 + 78 = 241, seventeen more for the model ID and CPU info references plus the
		// trailing boolean of writeExtendedVisit.
		case 23: return 75 + 88 + 78;
		// 75 + 88 + 82 = 245, four more for the int marker of writeVisitWithMarker.
		case 24: return 75 + 88 + 82;
		// 75 + 88 + 90 = 253, eight more for the end time that writeVisitEndTime appends after the
		// marker.
		case 25: return 75 + 88 + 90;
		// 75 + 88 + 86 = 249. Version 26 keeps the end time but has no 4-byte marker (253 - 4).
		case 26: return 75 + 88 + 86;
		// Version 27 keeps 249 bytes.
		case 27: return 75 + 88 + 86;
		// 75 + 88 + 87 = 250, one more for the crashed flag that readCrashed reads.
		case 28: return 75 + 88 + 87;
		// 75 + 88 + 88 = 251, one more for the experience-zone reason byte.
		case 29: return 75 + 88 + 88;		
		// 285 = 251 + 34: two page-title references, two 8-byte values and two booleans, the group
		// readLandingAndExitPages consumes.
		case 30: return 285;		
		// 293 = 285 + 8, for the reference to the visit-tag JSON string.
		case 31: return 293;		
		// 294 = 293 + 1, for the synthetic flag.
		case 32: return 294;
		// 322 = 294 + 28, for the seven int counters that writeVisitMetrics appends.
		case 33: return 322;
		// 350 = 322 + 28, for the seven tolerating counters.
		case 34: return 350;
		// 351 = 350 + 1, for the end-reason ordinal byte.
		case 35: return 351;
		// This throws IllegalStateException, while the switches in deserialize and serialize throw
		// UnsupportedVersionException. deserialize calls entrySize() before its own switch, so
		// when reading, an unknown version is reported here first.
		default: throw new IllegalStateException("unknown Visits file version: " + getEffectiveMinorVersion());
		}
	}

	/**
	 * Public way to build an instance for a stored minor version. UnsupportedVersionException from
	 * the constructor passes through unchanged.
	 */
	public static PoolFileEntryInterface<VisitEntry, Integer> forMinorVersion(int minorVersion) throws UnsupportedVersionException
	{ return new VisitPoolFileEntry1(minorVersion); }
	
	/**
	 * Always throws. Every reader fills an existing VisitEntry: it reads the entry's
	 * application-system sequence number and, from version 14 on, its VisitMetaIndex. Callers must
	 * use the overload that takes the entry.
	 */
	@Override
	public VisitEntry deserialize(
		final BufferDispenserInterface<ReadableBufferInterface> bdi,
		final PrimitiveResolverInterface pri, 
		final DeserializationOptions options
	) throws IOException {
		throw new UnsupportedVersionException("visit deserialization is only possible by handing in a visitEntry"); 
	}

	/**
	 * Fills the given entry in place rather than returning a new one. After fetching entrySize()
	 * bytes it picks the reader for the effective minor version. Every branch casts the resolver
	 * to FileSessionPrimitiveResolverInterface, so any other resolver fails with
	 * ClassCastException. Readers from version 14 on take the business-transaction position from
	 * the entry's VisitMetaIndex, so that index should be filled before this call.
	 */
	@Override
	public void deserialize(
		final VisitEntry visitEntry,
		final BufferDispenserInterface<ReadableBufferInterface> bdi,
		final PrimitiveResolverInterface pri, 
		final DeserializationOptions options
	) throws IOException
	{
		bdi.nextBuffer(entrySize()); // fetch the whole entry before reading its fields
		switch (getEffectiveMinorVersion()) {
		// Versions 0 and 1 share one reader, which checks the effective version itself to decide
		// whether a flags byte follows the core fields.
		case 0:
		case 1: readVisitBase(visitEntry, bdi, (FileSessionPrimitiveResolverInterface)pri); break;
		// Versions 2 to 5 form a chain. Each reader first calls the reader for the previous
		// version, then requests and reads its own extra bytes, so a version 5 entry passes
		// through all five methods down to readVisitBase.
		case 2: readVisitWithUsername(visitEntry, bdi, (FileSessionPrimitiveResolverInterface)pri, options); break;
		case 3: readBandwidth(visitEntry, bdi, (FileSessionPrimitiveResolverInterface)pri, options); break;
		case 4: readExperienceZone(visitEntry, bdi, (FileSessionPrimitiveResolverInterface)pri, options); break;
		case 5: readMetrics(visitEntry, bdi, (FileSessionPrimitiveResolverInterface)pri, options); break;
		// For versions 6 to 23 each reader reads the whole record from the first field onward.
		// Versions 24 and 25 wrap the version 23 reader and read a few more bytes after it.
		case 6: restoreVisitWithLocation(visitEntry, bdi, (FileSessionPrimitiveResolverInterface)pri); break;
		case 7: restoreVisit(visitEntry, bdi, (FileSessionPrimitiveResolverInterface)pri); break;
		case 8: restoreVisitWithTransactions(visitEntry, bdi, (FileSessionPrimitiveResolverInterface)pri); break;
		case 9: restoreVisitTolerant(visitEntry, bdi, (FileSessionPrimitiveResolverInterface)pri); break;
		case 10: restoreVisitByType(visitEntry, bdi, (FileSessionPrimitiveResolverInterface)pri); break;
		case 11: restoreVisitFromSession(visitEntry, bdi, (FileSessionPrimitiveResolverInterface)pri); break;
		case 12: restoreVisitWithVisitStrings(visitEntry, bdi, (FileSessionPrimitiveResolverInterface)pri); break;
		case 13: restoreVisitFromStoredSession(visitEntry, bdi, (FileSessionPrimitiveResolverInterface)pri); break;
		case 14: restoreVisitFromMetaIndex(visitEntry, bdi, (FileSessionPrimitiveResolverInterface)pri); break;
		// Versions 15, 16 and 17 reach methods that always throw UnsupportedVersionException, so
		// entries of those versions cannot be restored.
		case 15: restoreVisitFromIndex(visitEntry, bdi, (FileSessionPrimitiveResolverInterface)pri); break;
		case 16: restoreVisitWithClientInfo(visitEntry, bdi, (FileSessionPrimitiveResolverInterface)pri); break;
		case 17: restoreVisitWithLocationFlags(visitEntry, bdi, (FileSessionPrimitiveResolverInterface)pri); break;
		case 18: restoreVisitBasic(visitEntry, bdi, (FileSessionPrimitiveResolverInterface)pri); break;
		case 19: restoreVisitExtended(visitEntry, bdi, (FileSessionPrimitiveResolverInterface)pri); break;
		case 20: restoreVisitWithCrashFlag(visitEntry, bdi, (FileSessionPrimitiveResolverInterface)pri); break;
		case 21: restoreVisit2(visitEntry, bdi, (FileSessionPrimitiveResolverInterface) pri); break;
		case 22: restoreVisitWithGps(visitEntry, bdi, (FileSessionPrimitiveResolverInterface) pri); break;
		case 23: restoreVisitWithMeasures(visitEntry, bdi, (FileSessionPrimitiveResolverInterface) pri); break;
		case 24: restoreVisitAndSkipInt(visitEntry, bdi, (FileSessionPrimitiveResolverInterface) pri); break;
		case 25: restoreVisitEnd(visitEntry, bdi, (FileSessionPrimitiveResolverInterface) pri); break;
		// From version 26 the readers chain again. Versions 26 and 27 read the core record plus
		// the end time, and each later version calls the reader of the previous one before reading
		// its own additions.
		case 26: readVisitEnd(visitEntry, bdi, (FileSessionPrimitiveResolverInterface) pri); break;
		case 27: readVisitCore(visitEntry, bdi, (FileSessionPrimitiveResolverInterface) pri); break;
		case 28: readCrashed(visitEntry, bdi, (FileSessionPrimitiveResolverInterface) pri); break;
		case 29: readExperienceZoneReason(visitEntry, bdi, (FileSessionPrimitiveResolverInterface) pri); break;
		case 30: readLandingAndExitPages(visitEntry, bdi, (FileSessionPrimitiveResolverInterface) pri); break;
		case 31: readVisitTags(visitEntry, bdi, (FileSessionPrimitiveResolverInterface) pri); break;
		case 32: readSynthetic(visitEntry, bdi, (FileSessionPrimitiveResolverInterface) pri); break;
		case 33: readFrustrationCounts(visitEntry, bdi, (FileSessionPrimitiveResolverInterface) pri); break;
		case 34: readToleratingCounts(visitEntry, bdi, (FileSessionPrimitiveResolverInterface) pri); break;
		case 35: readEndReason(visitEntry, bdi, (FileSessionPrimitiveResolverInterface) pri); break;
		default: throw new UnsupportedVersionException("unknown Visits file version: " + getEffectiveMinorVersion());
		}
	}
	

	/**
	 * Writes the entry in the layout of the effective minor version. The writer picked here and
	 * the reader picked in deserialize must agree field by field, because the record holds no tags
	 * or lengths. Every branch casts the emitter to FileSessionPrimitiveEmitterInterface, and from
	 * version 7 on the writers also fill VisitMetaIndex fields as they write.
	 */
	@Override
	public void serialize(
		final VisitEntry visitEntry,
		final BufferDispenserInterface<WriteableBufferInterface> bdi,
		final PrimitiveEmitterInterface pei
	) throws IOException {
		switch (getEffectiveMinorVersion()) {
		case 0:
		// Because of the cast, Java picks the writeVisitCore overload that takes a
		// FileSessionPrimitiveEmitterInterface (the 89- or 90-byte core writer), not the overload
		// for the generic emitter. The same applies to writeUsername, writeBandwidth and
		// writeExperienceZone in the next cases.
		case 1: writeVisitCore(visitEntry, bdi, (FileSessionPrimitiveEmitterInterface)pei); break;
		case 2: writeUsername(visitEntry, bdi, (FileSessionPrimitiveEmitterInterface)pei); break;
		case 3: writeBandwidth(visitEntry, bdi, (FileSessionPrimitiveEmitterInterface)pei); break;
		case 4: writeExperienceZone(visitEntry, bdi, (FileSessionPrimitiveEmitterInterface)pei); break;
		// Version 5 reaches the core through nested calls, writeZeroedMetrics →
		// writeExperienceZone → writeBandwidth → writeUsername → writeVisitCore. Each one appends
		// after the one it calls.
		case 5: writeZeroedMetrics(visitEntry, bdi, (FileSessionPrimitiveEmitterInterface)pei); break;
		// Versions 6 to 12 use the serializeMinorN writers, which write the identity part and the
		// rest of the record as separately requested buffers.
		case 6: serializeMinor6(visitEntry, bdi, (FileSessionPrimitiveEmitterInterface)pei); break;
		case 7: serializeMinor7(visitEntry, bdi, (FileSessionPrimitiveEmitterInterface)pei); break;
		case 8: serializeMinor8(visitEntry, bdi, (FileSessionPrimitiveEmitterInterface)pei); break;
		case 9: serializeMinor9(visitEntry, bdi, (FileSessionPrimitiveEmitterInterface)pei); break;
		case 10: serializeMinor10(visitEntry, bdi, (FileSessionPrimitiveEmitterInterface)pei); break;
		case 11: serializeMinor11(visitEntry, bdi, (FileSessionPrimitiveEmitterInterface)pei); break;
		case 12: serializeMinor12(visitEntry, bdi, (FileSessionPrimitiveEmitterInterface)pei); break;
		// From version 13 on, version N uses writeVisitExtension(N - 12). Each of these starts
		// with the 40-byte confidential identity block and then calls the body writer for its
		// version.
		case 13: writeVisitExtension1(visitEntry, bdi, (FileSessionPrimitiveEmitterInterface)pei); break;
		case 14: writeVisitExtension2(visitEntry, bdi, (FileSessionPrimitiveEmitterInterface)pei); break;
		case 15: writeVisitExtension3(visitEntry, bdi, (FileSessionPrimitiveEmitterInterface)pei); break;
		case 16: writeVisitExtension4(visitEntry, bdi, (FileSessionPrimitiveEmitterInterface)pei); break;
		case 17: writeVisitExtension5(visitEntry, bdi, (FileSessionPrimitiveEmitterInterface)pei); break;
		case 18: writeVisitExtension6(visitEntry, bdi, (FileSessionPrimitiveEmitterInterface)pei); break;
		case 19: writeVisitExtension7(visitEntry, bdi, (FileSessionPrimitiveEmitterInterface)pei); break;
		case 20: writeVisitExtension8(visitEntry, bdi, (FileSessionPrimitiveEmitterInterface)pei); break;
		case 21: writeVisitExtension9(visitEntry, bdi, (FileSessionPrimitiveEmitterInterface)pei); break;
		case 22: writeVisitExtension10(visitEntry, bdi, (FileSessionPrimitiveEmitterInterface)pei); break;
		case 23: writeVisitExtension11(visitEntry, bdi, (FileSessionPrimitiveEmitterInterface)pei); break;
		case 24: writeVisitExtension12(visitEntry, bdi, (FileSessionPrimitiveEmitterInterface)pei); break;
		case 25: writeVisitExtension13(visitEntry, bdi, (FileSessionPrimitiveEmitterInterface)pei); break;
		case 26: writeVisitExtension14(visitEntry, bdi, (FileSessionPrimitiveEmitterInterface)pei); break;
		case 27: writeVisitExtension15(visitEntry, bdi, (FileSessionPrimitiveEmitterInterface)pei); break;
		case 28: writeVisitExtension16(visitEntry, bdi, (FileSessionPrimitiveEmitterInterface)pei); break;
		case 29: writeVisitExtension17(visitEntry, bdi, (FileSessionPrimitiveEmitterInterface)pei); break;
		case 30: writeVisitExtension18(visitEntry, bdi, (FileSessionPrimitiveEmitterInterface)pei); break;
		case 31: writeVisitExtension19(visitEntry, bdi, (FileSessionPrimitiveEmitterInterface)pei); break;
		case 32: writeVisitExtension20(visitEntry, bdi, (FileSessionPrimitiveEmitterInterface)pei); break;
		case 33: writeVisitExtension21(visitEntry, bdi, (FileSessionPrimitiveEmitterInterface)pei); break;
		case 34: writeVisitExtension22(visitEntry, bdi, (FileSessionPrimitiveEmitterInterface)pei); break;
		case 35: writeVisitExtension23(visitEntry, bdi, (FileSessionPrimitiveEmitterInterface)pei); break;
		default: throw new UnsupportedVersionException("unknown Visits file version: " + getEffectiveMinorVersion());
		}
	}
	
	/**
	 * Only PoolFileEntryFixupType.Visit is handled. Any other type raises
	 * UnsupportedOperationException before anything is written.
	 */
	@Override
	public int performFixup(
		final VisitEntry visitEntry,
		final BufferDispenserInterface<WriteableBufferInterface> bdi,
		final PrimitiveEmitterInterface pei,
		final PoolFileEntryInterface.PoolFileEntryFixupType fixupType
	) throws IOException {
		switch (fixupType) {
		case Visit:
			return fixupVisit(visitEntry, bdi, pei);
		default:
			throw new UnsupportedOperationException("Invalid fixup-type: " + fixupType);
		}
	}
	
	/**
	 * Rewrites a whole stored visit in place in the layout of the effective minor version, so the
	 * rewrite starts at offset 0 of the entry.
	 */
	private int fixupVisit(
			final VisitEntry visitEntry,
			final BufferDispenserInterface<WriteableBufferInterface> bdi,
			final PrimitiveEmitterInterface pei
		) throws IOException {
			// Goes through serialize's dispatch, including its cast of the generic emitter to
			// FileSessionPrimitiveEmitterInterface and the VisitMetaIndex updates the chosen
			// writer makes.
			serialize(visitEntry, bdi, pei);
			return 0;
		}

	/*
	 * The layouts below are not held in this code base: their versions are refused, not guessed.
	 */
	private UnsupportedVersionException noLayout(String part) {
		// Builds the exception but does not throw it. Each caller writes "throw noLayout(...)", so
		// the compiler sees every such method end in a throw. The message names the part and the
		// effective version, e.g. "no layout of writeVisitCore1 for Visits file version 1".
		return new UnsupportedVersionException("no layout of " + part + " for Visits file version " + getEffectiveMinorVersion());
	}

	/**
	 * Minor version 15 reader. It always throws, so reading a version 15 entry fails after
	 * deserialize has already fetched entrySize() bytes.
	 */
	private void restoreVisitFromIndex(final VisitEntry visitEntry, final BufferDispenserInterface<ReadableBufferInterface> bdi, final FileSessionPrimitiveResolverInterface fspri) throws IOException {
		throw noLayout("restoreVisitFromIndex");
	}

	/**
	 * Minor version 16 reader; always throws.
	 */
	private void restoreVisitWithClientInfo(final VisitEntry visitEntry, final BufferDispenserInterface<ReadableBufferInterface> bdi, final FileSessionPrimitiveResolverInterface fspri) throws IOException {
		throw noLayout("restoreVisitWithClientInfo");
	}

	/**
	 * Minor version 17 reader; always throws.
	 */
	private void restoreVisitWithLocationFlags(final VisitEntry visitEntry, final BufferDispenserInterface<ReadableBufferInterface> bdi, final FileSessionPrimitiveResolverInterface fspri) throws IOException {
		throw noLayout("restoreVisitWithLocationFlags");
	}

	/**
	 * Called by serializeMinor8 after serializeCommonFields has already written 48 bytes and set
	 * four VisitMetaIndex fields; always throws.
	 */
	private void serializeStatisticsMinor8(final VisitEntry visitEntry, final BufferDispenserInterface<WriteableBufferInterface> bdi, final FileSessionPrimitiveEmitterInterface fspei) throws IOException {
		throw noLayout("serializeStatisticsMinor8");
	}

	/**
	 * Called by serializeMinor9 after the same 48-byte block and index updates; always throws.
	 */
	private void serializeStatisticsMinor9(final VisitEntry visitEntry, final BufferDispenserInterface<WriteableBufferInterface> bdi, final FileSessionPrimitiveEmitterInterface fspei) throws IOException {
		throw noLayout("serializeStatisticsMinor9");
	}

	/**
	 * Called by serializeMinor12 after the 40-byte confidential identity block has been written
	 * and indexed; always throws.
	 */
	private void writeConfidentialVisit(final VisitEntry visitEntry, final BufferDispenserInterface<WriteableBufferInterface> bdi, final FileSessionPrimitiveEmitterInterface fspei) throws IOException {
		throw noLayout("writeConfidentialVisit");
	}

	/**
	 * Reached through emitFileSessionVisit; always throws.
	 */
	private void writeFileSessionVisit(final VisitEntry visitEntry, final BufferDispenserInterface<WriteableBufferInterface> bdi, final FileSessionPrimitiveEmitterInterface fspei) throws IOException {
		throw noLayout("writeFileSessionVisit");
	}

	/**
	 * Reached through the writeVisitCore overload that takes a generic emitter; always throws.
	 */
	private void writeVisitCore1(final VisitEntry visitEntry, final BufferDispenserInterface<WriteableBufferInterface> bdi, final FileSessionPrimitiveEmitterInterface fspei, final int pos) throws IOException {
		throw noLayout("writeVisitCore1");
	}

	/**
	 * Reached through writeVisitCounters; always throws.
	 */
	private void writeVisitCounters1(final VisitEntry visitEntry, final BufferDispenserInterface<WriteableBufferInterface> bdi, final FileSessionPrimitiveEmitterInterface fspei, final int pos) throws IOException {
		throw noLayout("writeVisitCounters1");
	}

	/**
	 * Reached through writeVisitErrors; always throws.
	 */
	private void writeVisitErrors1(final VisitEntry visitEntry, final BufferDispenserInterface<WriteableBufferInterface> bdi, final FileSessionPrimitiveEmitterInterface fspei, final int pos) throws IOException {
		throw noLayout("writeVisitErrors1");
	}

	/**
	 * Reached through writeVisitActions; always throws.
	 */
	private void writeVisitActions1(final VisitEntry visitEntry, final BufferDispenserInterface<WriteableBufferInterface> bdi, final FileSessionPrimitiveEmitterInterface fspei, final int pos) throws IOException {
		throw noLayout("writeVisitActions1");
	}

	/**
	 * Reached through writeVisitLocation; always throws.
	 */
	private void writeVisitLocation1(final VisitEntry visitEntry, final BufferDispenserInterface<WriteableBufferInterface> bdi, final FileSessionPrimitiveEmitterInterface fspei, final int pos) throws IOException {
		throw noLayout("writeVisitLocation1");
	}

	/**
	 * Reached through writeVisitMeta; always throws.
	 */
	private void writeVisitMeta1(final VisitEntry visitEntry, final BufferDispenserInterface<WriteableBufferInterface> bdi, final FileSessionPrimitiveEmitterInterface fspei, final int pos) throws IOException {
		throw noLayout("writeVisitMeta1");
	}

	/**
	 * Delegates to the VisitPoolEntryFactory singleton, so instances of every minor version report
	 * the same name the factory gives.
	 */
	public String defaultFileName() {
		return VisitPoolEntryFactory.getInstance().defaultFileName();
	}
	
	
	
	/**
	 * Version 6 layout. It writes a 77-byte identity block with the client location spelled out as
	 * a type byte and four string references, then the 107-byte statistics block of
	 * serializeStatistics, 184 bytes in total. Unlike the writers for later versions, it leaves
	 * the VisitMetaIndex untouched.
	 */
	public void serializeMinor6(final VisitEntry visitEntry, final BufferDispenserInterface<WriteableBufferInterface> bdi, final FileSessionPrimitiveEmitterInterface fspei) throws IOException
	{ //77 bytes
		final VisitInterface visit = visitEntry.getVisit();
		// The 77 bytes are five 8-byte slots (40), the threshold int (44), the location type byte
		// (45) and four location string references (77).
		final WriteableBufferInterface wbi = bdi.nextBuffer(77);
		
		wbi.putLong(visit.getVisitID());
		// Strings are stored as the references emitString returns, not as text.
		// restoreVisitWithLocation turns them back with resolveString.
		wbi.putLong(fspei.emitString(visit.getSessionId()));
		wbi.putLong(fspei.emitString(visit.getClientIP()));
		// Reserved slot, always written as zero, then the application name.
		wbi.putLong(0L);
		// restoreVisitWithLocation reads the zero slot above as a referrer reference, and this
		// slot as the application ID it passes to resolveUEMApplication.
		wbi.putLong(fspei.emitString(visit.getApplication().getName()));

		// The satisfied threshold is needed on restore to build a new ApdexCalculator before the
		// stored counts are set on it.
		wbi.putInt(visit.getApdexCalculator().getThresholdSatisfied());

		final ClientLocationInterface location = visit.getLocation();
		// The type ordinal fits in one byte. restoreVisitWithLocation rebuilds the type with
		// ClientLocationInterface.LocationType.fromValue.
		wbi.put((byte)location.getType().ordinal());
		
		// Continent, country, region and city are written in this order. The reader passes them to
		// setContinent, setCountry, setRegion and setCity in the same order.
		wbi.putLong(fspei.emitString(location.getContinent()));
		wbi.putLong(fspei.emitString(location.getCountry()));
		wbi.putLong(fspei.emitString(location.getRegion()));
		wbi.putLong(fspei.emitString(location.getCity()));

		// Requests its own 107-byte buffer, so the statistics block directly follows the identity
		// block: 77 + 107 = 184.
		serializeStatistics(visitEntry, bdi, fspei);
		
	}
	
	/**
	 * Version 7: the 48-byte identity block plus the 107-byte statistics block, 155 bytes. Unlike
	 * version 6, the location is one int reference, and both halves copy key values into the
	 * VisitMetaIndex.
	 */
	public void serializeMinor7(final VisitEntry visitEntry, final BufferDispenserInterface<WriteableBufferInterface> bdi, final FileSessionPrimitiveEmitterInterface fspei) throws IOException
	{ //155 bytes
		serializeCommonFields(visitEntry, bdi, fspei); //48 bytes
		serializeStatisticsWithIndex(visitEntry, bdi, fspei); //107 bytes
	}

	
	/**
	 * Writes the 48-byte identity block shared by versions 7 to 9. It copies the visit ID and the
	 * client IP, application name and client location references into the VisitMetaIndex, so the
	 * index holds the same values as the record.
	 */
	private void serializeCommonFields(VisitEntry visitEntry, BufferDispenserInterface<WriteableBufferInterface> bdi, FileSessionPrimitiveEmitterInterface fspei) throws IOException 
	{
		final VisitInterface visit = visitEntry.getVisit();
		final VisitMetaIndex visitMetaIndex = visitEntry.getVisitMetaIndex();
		
		final WriteableBufferInterface wbi = bdi.nextBuffer(48); 
		long visitID=visit.getVisitID();
		wbi.putLong(visitID); // 8
		// The index gets the numeric visit ID. The session ID reference below is written to the
		// record only.
		visitMetaIndex.visitID = visitID;
		wbi.putLong(fspei.emitString(visit.getSessionId())); // 16
		long clientIPRef=fspei.emitString(visit.getClientIP());
		wbi.putLong(clientIPRef); // 24
		visitMetaIndex.clientIPRef = clientIPRef;
		// Zero slot between client IP and application name; restoreVisit reads it as a referrer
		// reference.
		wbi.putLong(0L); // 32
		long applicationNameRef = fspei.emitString(visit.getApplication().getName());
		wbi.putLong(applicationNameRef); // 40
		visitMetaIndex.applicationNameRef = applicationNameRef;
		wbi.putInt(visit.getApdexCalculator().getThresholdSatisfied()); // 44
		
		// emitVisitClientLocation returns an int reference, so the whole location takes four bytes
		// here instead of the type byte and four string references of version 6. The readers turn
		// it back with resolveVisitClientLocation.
		int clientLocationRef = fspei.emitVisitClientLocation(visit.getLocation());
		wbi.putInt(clientLocationRef); // 48
		visitMetaIndex.clientLocationRef = clientLocationRef;
		
		//48 bytes
	}
	
	
	
	/**
	 * Version 8 writes the same 48-byte identity block as version 7 and fills the same index
	 * fields, then hands the rest to serializeStatisticsMinor8, which always throws.
	 */
	public void serializeMinor8(
			final VisitEntry visitEntry,
			final BufferDispenserInterface<WriteableBufferInterface> bdi,
			final FileSessionPrimitiveEmitterInterface fspei
	) throws IOException {
		serializeCommonFields(visitEntry, bdi, fspei); //48 bytes

		serializeStatisticsMinor8(visitEntry, bdi, fspei);
	}
	
	/**
	 * Version 9 follows the same path as version 8 and ends in serializeStatisticsMinor9, which
	 * always throws.
	 */
	public void serializeMinor9(
			final VisitEntry visitEntry,
			final BufferDispenserInterface<WriteableBufferInterface> bdi,
			final FileSessionPrimitiveEmitterInterface fspei
	) throws IOException {
		serializeCommonFields(visitEntry, bdi, fspei); //48 bytes

		serializeStatisticsMinor9(visitEntry, bdi, fspei);
	}
	
	/**
	 * Writes the 107-byte block that restoreVisitWithLocation, restoreVisit and
	 * restoreVisitWithTransactions read after the identity part: counters, times, flags, the
	 * username reference, bandwidth, the zone ordinal and six zero slots. It takes the generic
	 * emitter and does not touch the VisitMetaIndex.
	 */
	private void serializeStatistics(final VisitEntry visitEntry, final BufferDispenserInterface<WriteableBufferInterface> bdi, final PrimitiveEmitterInterface pei) throws IOException
	{//107 bytes
		final WriteableBufferInterface wbi = bdi.nextBuffer(107);
		final VisitInterface visit = visitEntry.getVisit();
		final ApdexCalculator apdexCalculator = visit.getApdexCalculator();
		
		// Start and last-modified are stored as full longs. Readers pass the start to
		// Visit.createVisit and the last-modified value to setLastModified.
		wbi.putLong(visit.getStart()); // 8
		wbi.putInt(visit.getNumPageViews()); // 12
		wbi.putInt(visit.getNumPageViewsAndActions()); // 16
		// On restore the three counts go into a fresh ApdexCalculator built from the stored
		// threshold.
		wbi.putInt(apdexCalculator.getCountSatisified()); // 20
		wbi.putInt(apdexCalculator.getCountTolerating()); // 24
		wbi.putInt(apdexCalculator.getCountFrustrating()); // 28
		wbi.putLong(visit.getLastModified()); // 36
		wbi.putInt(visit.getNumBrowserErrors()); // 40
		wbi.putInt(visit.getNumFailedActions()); // 44
		// The error-frustration boolean comes before the flags byte. Readers take it with
		// getBoolean and then the flags with get.
		wbi.putBoolean(apdexCalculator.isFrustratedDueToError()); // 45
		
		wbi.put(visit.getFlags()); // 46
		
		// Here the username is emitted as a plain string. Later layouts use visit strings and then
		// confidential visit strings, and each version's reader has to use the matching resolve
		// method.
		wbi.putLong(pei.emitString(visit.getUsername())); // 54
		// Readers take this float back as the weight argument of Visit.createVisit.
		wbi.putFloat(visit.getBandwidth().getBandwidth()); // 58
		
		// One byte for the zone ordinal; readers map it back with Zone.fromOrdinalSave.
		wbi.put((byte)visit.getExperienceZone().ordinal()); // 59
		
		// Six zero slots in long, double, double, long, double, double order.
		// restoreVisitWithLocation reads them as two groups of page-module reference, error rate
		// and key performance metric, and discards the values.
		wbi.putLong(0L); // 67
		wbi.putDouble(0d); // 75
		wbi.putDouble(0d); // 83
		wbi.putLong(0L); // 91
		wbi.putDouble(0d); // 99
		wbi.putDouble(0d); // 107
	}
	
	/**
	 * Writes exactly the bytes of serializeStatistics and also records start, duration, flags and
	 * the username reference in the VisitMetaIndex. Version 7 records therefore have these index
	 * fields set, while version 6 records do not.
	 */
	private void serializeStatisticsWithIndex(VisitEntry visitEntry, BufferDispenserInterface<WriteableBufferInterface> bdi, PrimitiveEmitterInterface pei) throws IOException {
		final WriteableBufferInterface wbi = bdi.nextBuffer(107);
		final VisitInterface visit = visitEntry.getVisit();
		final VisitMetaIndex visitMetaIndex = visitEntry.getVisitMetaIndex();
		final ApdexCalculator apdexCalculator = visit.getApdexCalculator();
		
		wbi.putLong(visit.getStart()); // 8
		visitMetaIndex.start = visit.getStart();
		
		wbi.putInt(visit.getNumPageViews()); // 12
		wbi.putInt(visit.getNumPageViewsAndActions()); // 16
		wbi.putInt(apdexCalculator.getCountSatisified()); // 20
		wbi.putInt(apdexCalculator.getCountTolerating()); // 24
		wbi.putInt(apdexCalculator.getCountFrustrating()); // 28
		wbi.putLong(visit.getLastModified()); // 36
		
		// Duration is last-modified minus start, cast to int. For example start 1000 and
		// last-modified 61000 give 60000. A difference above 2147483647 wraps to a negative int
		// under the narrowing cast.
		visitMetaIndex.duration = (int)(visit.getLastModified() - visit.getStart());
		
		wbi.putInt(visit.getNumBrowserErrors()); // 40
		wbi.putInt(visit.getNumFailedActions()); // 44
		wbi.putBoolean(apdexCalculator.isFrustratedDueToError()); // 45
		
		wbi.put(visit.getFlags()); // 46
		visitMetaIndex.flags = visit.getFlags();
		
		long usernameRef = pei.emitString(visit.getUsername());
		wbi.putLong(usernameRef); // 54
		// The index keeps the same reference that goes into the record, so both point at one
		// emitted string.
		visitMetaIndex.usernameRef = usernameRef;
		wbi.putFloat(visit.getBandwidth().getBandwidth()); // 58
		
		wbi.put((byte)visit.getExperienceZone().ordinal()); // 59
		
		wbi.putLong(0L); // 67
		wbi.putDouble(0d); // 75
		wbi.putDouble(0d); // 83
		wbi.putLong(0L); // 91
		wbi.putDouble(0d); // 99
		wbi.putDouble(0d); // 107
	}



	/**
	 * <p>
	 * Writes the 115 byte extent of a visit in the legacy format, which holds six zero placeholder values between the
	 * experience zone and the business transaction data.
	 * </p>
	 */
	@SuppressWarnings("unused")
	private void writeLegacyVisit(VisitEntry entry, BufferDispenserInterface<WriteableBufferInterface> bdi, PrimitiveEmitterInterface pei) throws IOException {

		// The whole extent is written into one buffer, so the running totals in the trailing
		// comments must end at the requested 115.
		WriteableBufferInterface wbi = bdi.nextBuffer(115);

		VisitInterface visit = entry.getVisit();
		VisitMetaIndex visitMetaIndex = entry.getVisitMetaIndex();
		ApdexCalculator apdexCalculator = visit.getApdexCalculator();

		wbi.putLong(visit.getStart()); // start (8) -> 8
		// Besides the record, the index gets start, duration, flags and the username reference, as
		// in serializeStatisticsWithIndex.
		visitMetaIndex.start = visit.getStart();
		wbi.putInt(visit.getNumPageViews()); // numpageviews (4) -> 12
		wbi.putInt(visit.getNumPageViewsAndActions()); // numactions (4) -> 16
		wbi.putInt(apdexCalculator.getCountSatisified()); // satisfied (4) -> 20
		wbi.putInt(apdexCalculator.getCountTolerating()); // tolerating (4) -> 24
		wbi.putInt(apdexCalculator.getCountFrustrating()); // frustrated (4) -> 28
		wbi.putLong(visit.getLastModified()); // end (8) -> 36
		visitMetaIndex.duration = (int) (visit.getLastModified() - visit.getStart());
		wbi.putInt(visit.getNumBrowserErrors()); // nj errors (4) -> 40
		wbi.putInt(visit.getNumFailedActions()); // nj failedaction (4) -> 44
		wbi.putBoolean(apdexCalculator.isFrustratedDueToError()); // hj (1) -> 45
		wbi.put(visit.getFlags()); // flags (1) -> 46
		visitMetaIndex.flags = visit.getFlags();
		long longValue = pei.emitString(visit.getUsername());
		wbi.putLong(longValue); // username (8) -> 54
		visitMetaIndex.usernameRef = longValue;
		wbi.putFloat(visit.getBandwidth().getBandwidth()); // bw (4) -> 58
		wbi.put((byte) visit.getExperienceZone().ordinal()); // experience zone (1) -> 59
		// These six zero values keep the legacy offsets. writeCompactVisit writes the same fields
		// without them, which moves the business-transaction position from offset 107 to 59.
		wbi.putLong(0l); // placeholder (8) -> 67
		wbi.putDouble(0.0d); // placeholder (8) -> 75
		wbi.putDouble(0.0d); // placeholder (8) -> 83
		wbi.putLong(0l); // placeholder (8) -> 91
		wbi.putDouble(0.0d); // placeholder (8) -> 99
		wbi.putDouble(0.0d); // placeholder (8) -> 107

		// an empty list is stored like a missing one
		List btList = visit.getBusinessTransactionData();
		if (btList != null && btList.size() == 0) {
			btList = null;
		}

		// emitBusinessTransactionData needs the file-session emitter, so a generic emitter fails
		// this cast with ClassCastException. The returned position goes only into the record;
		// visitMetaIndex.visitBtWritePos is not set.
		wbi.putLong(((FileSessionPrimitiveEmitterInterface) pei).emitBusinessTransactionData(btList)); // 8 -> 115
	}

	/**
	 * <p>
	 * Writes the 67 byte extent of a visit in a compact format. Compared to
	 * {@link #writeLegacyVisit(VisitEntry, BufferDispenserInterface, PrimitiveEmitterInterface)}, the six zero placeholder values are skipped.
	 * </p>
	 *
	 */
	@SuppressWarnings("unused")
	private void writeCompactVisit(VisitEntry entry, BufferDispenserInterface<WriteableBufferInterface> bdi, PrimitiveEmitterInterface pei) throws IOException {

		// Same field order as writeLegacyVisit up to the zone byte at offset 59, followed directly
		// by the 8-byte business-transaction position, 67 bytes in all.
		WriteableBufferInterface wbi = bdi.nextBuffer(67);

		VisitInterface visit = entry.getVisit();
		VisitMetaIndex visitMetaIndex = entry.getVisitMetaIndex();
		ApdexCalculator apdexCalculator = visit.getApdexCalculator();

		wbi.putLong(visit.getStart()); // start (8) -> 8
		visitMetaIndex.start = visit.getStart();
		wbi.putInt(visit.getNumPageViews()); // numpageviews (4) -> 12
		wbi.putInt(visit.getNumPageViewsAndActions()); // numactions (4) -> 16
		wbi.putInt(apdexCalculator.getCountSatisified()); // satisfied (4) -> 20
		wbi.putInt(apdexCalculator.getCountTolerating()); // tolerating (4) -> 24
		wbi.putInt(apdexCalculator.getCountFrustrating()); // frustrated (4) -> 28
		wbi.putLong(visit.getLastModified()); // end (8) -> 36
		visitMetaIndex.duration = (int) (visit.getLastModified() - visit.getStart());
		wbi.putInt(visit.getNumBrowserErrors()); // nj errors (4) -> 40
		wbi.putInt(visit.getNumFailedActions()); // nj failedaction (4) -> 44
		wbi.putBoolean(apdexCalculator.isFrustratedDueToError()); // hj (1) -> 45
		wbi.put(visit.getFlags()); // flags (1) -> 46
		visitMetaIndex.flags = visit.getFlags();
		long longValue = pei.emitString(visit.getUsername());
		wbi.putLong(longValue); // username (8) -> 54
		visitMetaIndex.usernameRef = longValue;
		wbi.putFloat(visit.getBandwidth().getBandwidth()); // bw (4) -> 58
		wbi.put((byte) visit.getExperienceZone().ordinal()); // experience zone (1) -> 59

		// An empty list is handled like a missing one, as in writeLegacyVisit, before its position
		// is emitted.
		List btList = visit.getBusinessTransactionData();
		if (btList != null && btList.size() == 0) {
			btList = null;
		}

		// Only the record gets this position; the index field visitBtWritePos is not set.
		wbi.putLong(((FileSessionPrimitiveEmitterInterface) pei).emitBusinessTransactionData(btList)); // 8 -> 67
	}

	/**
	 * <p>
	 * Writes a {@link VisitInterface} to the given buffer, replacing any already serialized
	 * objects with {@link PrimitiveEmitterInterface} -referenced objects.
	 * </p>
	 */
	@SuppressWarnings("unused")
	public void serializeMinor10(VisitEntry entry, BufferDispenserInterface<WriteableBufferInterface> bdi, FileSessionPrimitiveEmitterInterface fspei) throws IOException {

		// Version 10: 40 + 123 = 163 bytes, the value entrySize reports. The identity block needs
		// the file-session emitter for emitVisitClientLocation. The timing block takes it as a
		// generic emitter and casts it back for the business-transaction data.
		writeVisitIdentity(entry, bdi, fspei);
		writeVisitTiming(entry, bdi, fspei);
	}

	/**
	 * <p>
	 * Writes the first 40 byte extent of the given visit to the supplied {@link BufferDispenserInterface} and records the
	 * written references in the visit's {@link VisitMetaIndex}.
	 * </p>
	 * <p>
	 * The following order of fields is used:
	 * </p>
	 * <ol>
	 * <li>{@link VisitInterface#getVisitID()} (8 bytes)</li>
	 * <li>{@link VisitInterface#getSessionId()} (8 bytes)</li>
	 * <li>{@link VisitInterface#getClientIP()} (8 bytes)</li>
	 * <li>{@link VisitInterface#getApplication()} name (8 bytes)</li>
	 * <li>{@link VisitInterface#getApdexCalculator()} -> {@link ApdexCalculator#getThresholdSatisfied()} (4 bytes)</li>
	 * <li>{@link VisitInterface#getLocation()} (4 bytes)</li>
	 * </ol>
	 */
	private void writeVisitIdentity(VisitEntry entry, BufferDispenserInterface<WriteableBufferInterface> bdi, FileSessionPrimitiveEmitterInterface fspei) throws IOException {

		VisitInterface visit = entry.getVisit();
		VisitMetaIndex visitMetaIndex = entry.getVisitMetaIndex();

		// The identity block requests its own 40-byte buffer, so the block after it starts in a
		// fresh buffer of its own size.
		WriteableBufferInterface wbi = bdi.nextBuffer(40);

		long longVal = visit.getVisitID();
		wbi.putLong(longVal); // visitId (8) -> 8
		visitMetaIndex.visitID = longVal;
		// Of the four string slots, only the session ID reference is not copied into the index.
		wbi.putLong(fspei.emitString(visit.getSessionId())); // sessionId (8) -> 16
		longVal = fspei.emitString(visit.getClientIP());
		wbi.putLong(longVal); // clientip (8) -> 24
		visitMetaIndex.clientIPRef = longVal;
		longVal = fspei.emitString(visit.getApplication().getName());
		wbi.putLong(longVal); // appname (8) -> 32
		visitMetaIndex.applicationNameRef = longVal;
		// The threshold is needed on restore to rebuild the ApdexCalculator.
		wbi.putInt(visit.getApdexCalculator().getThresholdSatisfied()); // apdexThreshold (4) -> 36
		// The location is stored as the int reference from emitVisitClientLocation, and the same
		// reference goes into the index.
		int intVal = fspei.emitVisitClientLocation(visit.getLocation());
		wbi.putInt(intVal); // clientlocation (4) -> 40
		visitMetaIndex.clientLocationRef = intVal;
	}

	/**
	 * <p>
	 * Writes the same 40 byte extent as
	 * {@link #writeVisitIdentity(VisitEntry, BufferDispenserInterface, FileSessionPrimitiveEmitterInterface)}, but emits the
	 * strings as visit strings and the client IP as a confidential visit string.
	 * </p>
	 */
	private void writeVisitIdentityConfidential(VisitEntry entry, BufferDispenserInterface<WriteableBufferInterface> bdi, FileSessionPrimitiveEmitterInterface fspei) throws IOException {

		VisitInterface visit = entry.getVisit();
		VisitMetaIndex visitMetaIndex = entry.getVisitMetaIndex();

		// Same 40-byte layout as writeVisitIdentity. The bytes do not record which emit method was
		// used, so each version's reader must resolve these slots with the matching resolve
		// method.
		WriteableBufferInterface wbi = bdi.nextBuffer(40);

		long longVal = visit.getVisitID();
		wbi.putLong(longVal); // 8 -> 8
		visitMetaIndex.visitID = longVal;
		// Session ID and application name become visit strings instead of plain strings.
		wbi.putLong(fspei.emitVisitString(visit.getSessionId())); // 8 -> 16
		// The client IP is emitted as a confidential visit string of type
		// ConfidentialStringType.ClientIPAdress, and the index stores that same reference.
		longVal = fspei.emitConfidentialVisitString(visit.getClientIP(), ConfidentialStringType.ClientIPAdress);
		wbi.putLong(longVal); // 8 -> 24
		visitMetaIndex.clientIPRef = longVal;
		longVal = fspei.emitVisitString(visit.getApplication().getName());
		wbi.putLong(longVal); // 8 -> 32
		visitMetaIndex.applicationNameRef = longVal;
		wbi.putInt(visit.getApdexCalculator().getThresholdSatisfied()); // 4 -> 36
		int intVal = fspei.emitVisitClientLocation(visit.getLocation());
		wbi.putInt(intVal); // 4 -> 40
		visitMetaIndex.clientLocationRef = intVal;
	}

	/**
	 * <p>
	 * Writes the next 123 byte extent of the given visit to the supplied {@link BufferDispenserInterface}.
	 * </p>
	 * <p>
	 * The following order of fields is used:
	 * </p>
	 * <ol>
	 * <li>{@link VisitInterface#getStart()} (8 bytes)</li>
	 * <li>{@link VisitInterface#getNumPageViews()} (4 bytes)</li>
	 * <li>{@link VisitInterface#getNumPageViewsAndActions()} (4 bytes)</li>
	 * <li>{@link VisitInterface#getApdexCalculator()} -> {@link ApdexCalculator#getCountSatisified()} (4 bytes)</li>
	 * <li>{@link VisitInterface#getApdexCalculator()} -> {@link ApdexCalculator#getCountTolerating()} (4 bytes)</li>
	 * <li>{@link VisitInterface#getApdexCalculator()} -> {@link ApdexCalculator#getCountFrustrating()} (4 bytes)</li>
	 * <li>{@link VisitInterface#getLastModified()} (8 bytes)</li>
	 * <li>{@link VisitInterface#getNumBrowserErrors()} (4 bytes)</li>
	 * <li>{@link VisitInterface#getNumFailedActions()} (4 bytes)</li>
	 * <li>{@link VisitInterface#getApdexCalculator()} -> {@link ApdexCalculator#isFrustratedDueToError()} ? (1 byte)</li>
	 * <li>{@link VisitInterface#getFlags()} (1 byte)</li>
	 * <li>{@link VisitInterface#getUsername()} (8 bytes)</li>
	 * <li>{@link VisitInterface#getExperienceZone()} (1 bytes)</li>
	 * <li>{@link VisitInterface#getMetaInfo()} -> {@link VisitMetaInfoInterface#getType()} (4 bytes)</li>
	 * <li>Fields specific to the type of the {@link VisitInterface}'s {@link VisitMetaInfoInterface} (56 bytes)</li>
	 * <li>{@link VisitInterface#getBusinessTransactionData()} (8 bytes)</li>
	 * </ol>
	 */
	private void writeVisitTiming(VisitEntry entry, BufferDispenserInterface<WriteableBufferInterface> bdi, PrimitiveEmitterInterface pei) throws IOException {

		// Requests all 123 bytes at once. The type-specific part is padded so the
		// business-transaction position always lands at offset 115.
		WriteableBufferInterface wbi = bdi.nextBuffer(123);

		VisitInterface visit = entry.getVisit();
		VisitMetaIndex visitMetaIndex = entry.getVisitMetaIndex();
		ApdexCalculator apdexCalculator = visit.getApdexCalculator();

		wbi.putLong(visit.getStart()); // 8 -> 8
		// Start, duration, flags and the username reference are copied into the index, as in the
		// older writers.
		visitMetaIndex.start = visit.getStart();
		wbi.putInt(visit.getNumPageViews()); // 4 -> 12
		wbi.putInt(visit.getNumPageViewsAndActions()); // 4 -> 16
		wbi.putInt(apdexCalculator.getCountSatisified()); // 4 -> 20
		wbi.putInt(apdexCalculator.getCountTolerating()); // 4 -> 24
		wbi.putInt(apdexCalculator.getCountFrustrating()); // 4 -> 28
		wbi.putLong(visit.getLastModified()); // 8 -> 36
		visitMetaIndex.duration = (int) (visit.getLastModified() - visit.getStart());
		wbi.putInt(visit.getNumBrowserErrors()); // 4 -> 40
		wbi.putInt(visit.getNumFailedActions()); // 4 -> 44
		wbi.putBoolean(apdexCalculator.isFrustratedDueToError()); // 1 -> 45
		wbi.put(visit.getFlags()); // 1 -> 46
		visitMetaIndex.flags = visit.getFlags();
		// The username is a plain emitted string in this layout.
		long longVal = pei.emitString(visit.getUsername());
		wbi.putLong(longVal); // 8 -> 54
		visitMetaIndex.usernameRef = longVal;
		// Unlike serializeStatistics, no bandwidth float follows the zone byte; for browser visits
		// the bandwidth is written in the type-specific part instead.
		wbi.put((byte) visit.getExperienceZone().ordinal()); // 1 -> 55

		// The type ordinal is stored as a 4-byte int and read back through VisitType.fromOrdinal,
		// so reordering the VisitType constants would change how stored records are read.
		VisitMetaInfoInterface.VisitType type = visit.getMetaInfo().getType();
		wbi.putInt(type.ordinal()); // 4 -> 59
		// Each branch writes exactly 56 bytes: browser 4 + 8 + 4 + 5 × 8, mobile 7 × 8. The
		// business-transaction position therefore starts at 115 for either type. A type that
		// matches neither case writes nothing here.
		switch (type) {

			case BROWSER :

				BrowserVisitMetaInfoInterface visitMetaBrowser = visit.getBrowserVisitMetaInfo();

				wbi.putFloat(visitMetaBrowser.getBandwidth().getBandwidth()); // 4 -> 63
				wbi.putLong(pei.emitString(visitMetaBrowser.getUserAgent())); // 8 -> 71

				// Zero padding fills the slots that mobile visits use for strings.
				// restoreVisitByType skips them with one getFloat and five getLong calls.
				wbi.putFloat(0f); // 4 -> 75
				wbi.putLong(0l); // 8 -> 83
				wbi.putLong(0l); // 8 -> 91
				wbi.putLong(0l); // 8 -> 99
				wbi.putLong(0l); // 8 -> 107
				wbi.putLong(0l); // 8 -> 115
				break;

			case NATIVE_MOBILE :

				MobileVisitMetaInfoInterface visitMetaMobile = visit.getMobileVisitMetaInfo();

				// Mobile visits store the connection type's short name instead of a bandwidth
				// float, so the mobile part is seven 8-byte references.
				wbi.putLong(pei.emitString(visitMetaMobile.getBandwidth().getConnectionType().getShortName())); // 8 -> 67
				wbi.putLong(pei.emitString(visitMetaMobile.getOsName())); // 8 -> 75
				wbi.putLong(pei.emitString(visitMetaMobile.getVisitorId())); // 8 -> 83
				wbi.putLong(pei.emitString(visitMetaMobile.getDeviceName())); // 8 -> 91
				wbi.putLong(pei.emitString(visitMetaMobile.getApplicationName())); // 8 -> 99
				wbi.putLong(pei.emitString(visitMetaMobile.getApplicationId())); // 8 -> 107
				wbi.putLong(pei.emitString(visitMetaMobile.getResolution())); // 8 -> 115
				break;

		}

		// An empty list is stored like a missing one before its position is emitted.
		List btList = visit.getBusinessTransactionData();
		if (btList != null && btList.size() == 0) {
			btList = null;
		}

		// Only the record gets this position; this writer does not set
		// visitMetaIndex.visitBtWritePos.
		wbi.putLong(((FileSessionPrimitiveEmitterInterface) pei).emitBusinessTransactionData(btList)); // 8 -> 123
	}

	/**
	 * <p>
	 * Writes the identity extent followed by the 127 byte extent written by
	 * {@link #writeVisitWithMetaInfoExtended(VisitEntry, BufferDispenserInterface, PrimitiveEmitterInterface)}.
	 * </p>
	 */
	public void serializeMinor11(VisitEntry entry, BufferDispenserInterface<WriteableBufferInterface> bdi, FileSessionPrimitiveEmitterInterface fspei) throws IOException {

		// Version 11: 40 + 127 = 167 bytes. restoreVisitFromSession reads the block that follows
		// the identity part.
		writeVisitIdentity(entry, bdi, fspei);
		writeVisitWithMetaInfoExtended(entry, bdi, fspei);
	}

	/**
	 * <p>
	 * Writes the identity extent with confidential strings
	 * ({@link #writeVisitIdentityConfidential(VisitEntry, BufferDispenserInterface, FileSessionPrimitiveEmitterInterface)})
	 * followed by the rest of the visit.
	 * </p>
	 */
	@SuppressWarnings("unused")
	public void serializeMinor12(VisitEntry entry, BufferDispenserInterface<WriteableBufferInterface> bdi, FileSessionPrimitiveEmitterInterface fspei) throws IOException {

		// Version 12 writes and indexes the 40-byte confidential identity block, then throws from
		// writeConfidentialVisit.
		writeVisitIdentityConfidential(entry, bdi, fspei);
		writeConfidentialVisit(entry, bdi, fspei);
	}

	/**
	 * Version 13: confidential identity block plus writeConfidentialVisitWithBtData. That writer
	 * also records the business-transaction position in the index and emits the related-BT arrays.
	 */
	@SuppressWarnings("unused")
	private void writeVisitExtension1(VisitEntry entry, BufferDispenserInterface<WriteableBufferInterface> bdi, FileSessionPrimitiveEmitterInterface fspei) throws IOException {

		writeVisitIdentityConfidential(entry, bdi, fspei);
		writeConfidentialVisitWithBtData(entry, bdi, fspei);
	}

	/**
	 * Version 14: the body no longer writes the business-transaction position into the record;
	 * restoreVisitFromMetaIndex takes it from the index instead.
	 */
	@SuppressWarnings("unused")
	private void writeVisitExtension2(VisitEntry entry, BufferDispenserInterface<WriteableBufferInterface> bdi, FileSessionPrimitiveEmitterInterface fspei) throws IOException {

		writeVisitIdentityConfidential(entry, bdi, fspei);
		writeConfidentialVisitWithRelatedBts(entry, bdi, fspei);
	}

	/**
	 * Version 15: adds the mobile manufacturer slot to the body.
	 */
	@SuppressWarnings("unused")
	private void writeVisitExtension3(VisitEntry entry, BufferDispenserInterface<WriteableBufferInterface> bdi, FileSessionPrimitiveEmitterInterface fspei) throws IOException {

		writeVisitIdentityConfidential(entry, bdi, fspei);
		writeConfidentialVisitWithManufacturer(entry, bdi, fspei);
	}

	/**
	 * Version 16: adds the application version and build version slots.
	 */
	@SuppressWarnings("unused")
	private void writeVisitExtension4(VisitEntry entry, BufferDispenserInterface<WriteableBufferInterface> bdi, FileSessionPrimitiveEmitterInterface fspei) throws IOException {

		writeVisitIdentityConfidential(entry, bdi, fspei);
		writeConfidentialVisitWithAppVersion(entry, bdi, fspei);
	}

	/**
	 * Version 17: adds the audio and video stream counts before the visit type.
	 */
	@SuppressWarnings("unused")
	private void writeVisitExtension5(VisitEntry entry, BufferDispenserInterface<WriteableBufferInterface> bdi, FileSessionPrimitiveEmitterInterface fspei) throws IOException {

		writeVisitIdentityConfidential(entry, bdi, fspei);
		writeVisitRecordBase(entry, bdi, fspei);
	}

	/**
	 * Version 18: adds the reference to the converted-by measures JSON after the stream counts.
	 */
	@SuppressWarnings("unused")
	private void writeVisitExtension6(VisitEntry entry, BufferDispenserInterface<WriteableBufferInterface> bdi, FileSessionPrimitiveEmitterInterface fspei) throws IOException {

		writeVisitIdentityConfidential(entry, bdi, fspei);
		writeVisitRecordWithMeasures(entry, bdi, fspei);
	}

	/**
	 * Version 19: adds the mobile ADK version slot.
	 */
	@SuppressWarnings("unused")
	private void writeVisitExtension7(VisitEntry entry, BufferDispenserInterface<WriteableBufferInterface> bdi, FileSessionPrimitiveEmitterInterface fspei) throws IOException {

		writeVisitIdentityConfidential(entry, bdi, fspei);
		writeVisitRecordWithAdkVersion(entry, bdi, fspei);
	}

	/**
	 * Version 20: adds the frustrated-due-to-crash boolean right after the frustrated-due-to-error
	 * flag.
	 */
	@SuppressWarnings("unused")
	private void writeVisitExtension8(VisitEntry entry, BufferDispenserInterface<WriteableBufferInterface> bdi, FileSessionPrimitiveEmitterInterface fspei) throws IOException {

		writeVisitIdentityConfidential(entry, bdi, fspei);
		writeVisitRecordWithCrashFlag(entry, bdi, fspei);
	}

	/**
	 * Version 21: adds the carrier-name slot.
	 */
	@SuppressWarnings("unused")
	private void writeVisitExtension9(VisitEntry entry, BufferDispenserInterface<WriteableBufferInterface> bdi, FileSessionPrimitiveEmitterInterface fspei) throws IOException {
		writeVisitIdentityConfidential(entry, bdi, fspei);
		writeVisit2(entry, bdi, fspei);
	}

	/**
	 * Version 22: adds the GPS location slot for mobile visits.
	 */
	@SuppressWarnings("unused")
	private void writeVisitExtension10(VisitEntry entry, BufferDispenserInterface<WriteableBufferInterface> bdi, FileSessionPrimitiveEmitterInterface fspei) throws IOException {
		writeVisitIdentityConfidential(entry, bdi, fspei);
		writeVisitWithGps(entry, bdi, fspei);
	}

	/**
	 * Version 23: writeExtendedVisit with no extra room requested; it adds model ID, CPU info and
	 * a trailing boolean.
	 */
	@SuppressWarnings("unused")
	private void writeVisitExtension11(VisitEntry entry, BufferDispenserInterface<WriteableBufferInterface> bdi, FileSessionPrimitiveEmitterInterface fspei) throws IOException {
		writeVisitIdentityConfidential(entry, bdi, fspei);
		writeExtendedVisit(entry, bdi, fspei, 0);
	}

	/**
	 * Version 24: the extended body followed by a 4-byte marker. writeVisitWithMarker reserves
	 * room for the marker in the same buffer.
	 */
	@SuppressWarnings("unused")
	private void writeVisitExtension12(VisitEntry entry, BufferDispenserInterface<WriteableBufferInterface> bdi, FileSessionPrimitiveEmitterInterface fspei) throws IOException {
		writeVisitIdentityConfidential(entry, bdi, fspei);
		writeVisitWithMarker(entry, bdi, fspei, 0);
	}

	/**
	 * Version 25: extended body, marker and end time. writeVisitEndTime passes 8 and
	 * writeVisitWithMarker adds 4, so writeExtendedVisit requests 209 + 12 = 221 bytes.
	 */
	@SuppressWarnings("unused")
	private void writeVisitExtension13(VisitEntry entry, BufferDispenserInterface<WriteableBufferInterface> bdi, FileSessionPrimitiveEmitterInterface fspei) throws IOException {
		writeVisitIdentityConfidential(entry, bdi, fspei);
		writeVisitEndTime(entry, bdi, fspei, 0);
	}

	/**
	 * Version 26: extended body and end time with no marker; writeExtendedVisit requests 209 + 8 =
	 * 217 bytes.
	 */
	@SuppressWarnings("unused")
	private void writeVisitExtension14(VisitEntry entry, BufferDispenserInterface<WriteableBufferInterface> bdi, FileSessionPrimitiveEmitterInterface fspei) throws IOException {
		writeVisitIdentityConfidential(entry, bdi, fspei);
		writeExtendedVisitEndTime(entry, bdi, fspei, 0);
	}

	/**
	 * Version 27: the four-argument writeVisit. It adds index-only references, and it writes the
	 * end time itself.
	 */
	@SuppressWarnings("unused")
	private void writeVisitExtension15(VisitEntry entry, BufferDispenserInterface<WriteableBufferInterface> bdi, FileSessionPrimitiveEmitterInterface fspei) throws IOException {
		writeVisitIdentityConfidential(entry, bdi, fspei);
		writeVisit(entry, bdi, fspei, 0);
	}

	/**
	 * Version 28: adds the crashed flag after the version 27 body.
	 */
	@SuppressWarnings("unused")
	private void writeVisitExtension16(VisitEntry entry, BufferDispenserInterface<WriteableBufferInterface> bdi, FileSessionPrimitiveEmitterInterface fspei) throws IOException {
		writeVisitIdentityConfidential(entry, bdi, fspei);
		writeCrashFlag(entry, bdi, fspei, 0);
	}

	/**
	 * Version 29: adds the experience-zone reason byte, which is also kept in the index.
	 */
	@SuppressWarnings("unused")
	private void writeVisitExtension17(VisitEntry entry, BufferDispenserInterface<WriteableBufferInterface> bdi, FileSessionPrimitiveEmitterInterface fspei) throws IOException {
		writeVisitIdentityConfidential(entry, bdi, fspei);
		writeExperienceZoneReason(entry, bdi, fspei, 0);
	}

	/**
	 * Version 30: adds landing and exit page data, 34 bytes.
	 */
	@SuppressWarnings("unused")
	private void writeVisitExtension18(VisitEntry entry, BufferDispenserInterface<WriteableBufferInterface> bdi, FileSessionPrimitiveEmitterInterface fspei) throws IOException {
		writeVisitIdentityConfidential(entry, bdi, fspei);
		writeLandingAndExitPages(entry, bdi, fspei, 0);
	}

	/**
	 * Version 31: adds the visit-tag JSON reference.
	 */
	@SuppressWarnings("unused")
	private void writeVisitExtension19(VisitEntry entry, BufferDispenserInterface<WriteableBufferInterface> bdi, FileSessionPrimitiveEmitterInterface fspei) throws IOException {
		writeVisitIdentityConfidential(entry, bdi, fspei);
		writeVisitTags(entry, bdi, fspei, 0);
	}

	/**
	 * Version 32: adds the synthetic flag.
	 */
	@SuppressWarnings("unused")
	private void writeVisitExtension20(VisitEntry entry, BufferDispenserInterface<WriteableBufferInterface> bdi, FileSessionPrimitiveEmitterInterface fspei) throws IOException {
		writeVisitIdentityConfidential(entry, bdi, fspei);
		writeSyntheticFlag(entry, bdi, fspei, 0);
	}

	/**
	 * Version 33: adds seven frustration counters and stores the visit end time in the index.
	 */
	@SuppressWarnings("unused")
	private void writeVisitExtension21(VisitEntry entry, BufferDispenserInterface<WriteableBufferInterface> bdi, FileSessionPrimitiveEmitterInterface fspei) throws IOException {
		writeVisitIdentityConfidential(entry, bdi, fspei);
		writeVisitMetrics(entry, bdi, fspei, 0);
	}

	/**
	 * Version 34: adds seven tolerating counters.
	 */
	@SuppressWarnings("unused")
	private void writeVisitExtension22(VisitEntry entry, BufferDispenserInterface<WriteableBufferInterface> bdi, FileSessionPrimitiveEmitterInterface fspei) throws IOException {
		writeVisitIdentityConfidential(entry, bdi, fspei);
		writeToleratingMetrics(entry, bdi, fspei, 0);
	}

	/**
	 * Version 35: adds the end-reason byte. Starting from pos 0, the layers add 1, 28, 28, 1, 8,
	 * 34, 1 and 8 on the way down, so writeVisit requests 209 + 109 + 8 + 8 = 334 bytes in one
	 * buffer.
	 */
	@SuppressWarnings("unused")
	private void writeVisitExtension23(VisitEntry entry, BufferDispenserInterface<WriteableBufferInterface> bdi, FileSessionPrimitiveEmitterInterface fspei) throws IOException {

		writeVisitIdentityConfidential(entry, bdi, fspei);
		writeEndReason(entry, bdi, fspei, 0);
	}

	/**
	 * Writes the 127 byte extent of a {@link VisitInterface} to the given buffer, replacing strings
	 * with {@link PrimitiveEmitterInterface} -referenced objects. This writer also writes the mobile/browser visit meta
	 * data.
	 */
	private void writeVisitWithMetaInfoExtended(VisitEntry entry, BufferDispenserInterface<WriteableBufferInterface> bdi, PrimitiveEmitterInterface pei) throws IOException {

		// 127 bytes, the same as writeVisitTiming up to the type ordinal at offset 59. Here the
		// browser and mobile parts are each a float plus seven 8-byte slots, 60 bytes, so the
		// business-transaction position sits at 119.
		WriteableBufferInterface wbi = bdi.nextBuffer(127);

		VisitInterface visit = entry.getVisit();
		VisitMetaIndex visitMetaIndex = entry.getVisitMetaIndex();
		ApdexCalculator apdexCalculator = visit.getApdexCalculator();

		wbi.putLong(visit.getStart()); // start (8) -> 8
		visitMetaIndex.start = visit.getStart();
		wbi.putInt(visit.getNumPageViews()); // numpageviews (4) -> 12
		wbi.putInt(visit.getNumPageViewsAndActions()); // numactions (4) -> 16
		wbi.putInt(apdexCalculator.getCountSatisified()); // satisfied (4) -> 20
		wbi.putInt(apdexCalculator.getCountTolerating()); // tolerating (4) -> 24
		wbi.putInt(apdexCalculator.getCountFrustrating()); // frustrated (4) ->
																												// 28
		wbi.putLong(visit.getLastModified()); // end (8) -> 36
		visitMetaIndex.duration = (int) (visit.getLastModified() - visit.getStart());
		wbi.putInt(visit.getNumBrowserErrors()); // nj errors (4) -> 40
		wbi.putInt(visit.getNumFailedActions()); // nj failedaction (4) -> 44
		wbi.putBoolean(apdexCalculator.isFrustratedDueToError()); // hj (1) -> 45
		wbi.put(visit.getFlags()); // flags (1) -> 46
		visitMetaIndex.flags = visit.getFlags();
		long longValue = pei.emitString(visit.getUsername());
		wbi.putLong(longValue); // username (8) -> 54
		visitMetaIndex.usernameRef = longValue;
		wbi.put((byte) visit.getExperienceZone().ordinal()); // experience
																												// zone (1) -> 55

		// Now the MetaInfo fields
		VisitMetaInfoInterface.VisitType type = visit.getMetaInfo().getType();
		wbi.putInt(type.ordinal()); // 4 -> 59

		switch (type) {

			case BROWSER :

				BrowserVisitMetaInfoInterface visitMetaBrowser = visit.getBrowserVisitMetaInfo();

				// bandwidth and browseragent
				wbi.putFloat(visitMetaBrowser.getBandwidth().getBandwidth()); // 4 -> 63
				wbi.putLong(pei.emitString(visitMetaBrowser.getUserAgent())); // 8 -> 71

				// The six zero slots stand where mobile visits store OS, visitor, device,
				// application name, application ID and resolution. restoreVisitFromSession skips
				// them with six getLong calls.
				wbi.putLong(0l); // 8 -> 79
				wbi.putLong(0l); // 8 -> 87
				wbi.putLong(0l); // 8 -> 95
				wbi.putLong(0l); // 8 -> 103
				wbi.putLong(0l); // 8 -> 111
				wbi.putLong(0l); // 8 -> 119
				break;

			case NATIVE_MOBILE :

				MobileVisitMetaInfoInterface visitMetaMobile = visit.getMobileVisitMetaInfo();

				// Mobile visits keep the bandwidth float, and the connection type is a string
				// reference in the slot browser visits use for the user agent.
				wbi.putFloat(visitMetaMobile.getBandwidth().getBandwidth()); // 4 -> 63
				wbi.putLong(pei.emitString(visitMetaMobile.getConnectionType())); // 8 -> 71
				wbi.putLong(pei.emitString(visitMetaMobile.getOsName())); // 8 -> 79
				wbi.putLong(pei.emitString(visitMetaMobile.getVisitorId())); // 8 -> 87
				wbi.putLong(pei.emitString(visitMetaMobile.getDeviceName())); // 8 -> 95
				wbi.putLong(pei.emitString(visitMetaMobile.getApplicationName())); // 8 -> 103
				wbi.putLong(pei.emitString(visitMetaMobile.getApplicationId())); // 8 -> 111
				wbi.putLong(pei.emitString(visitMetaMobile.getResolution())); // 8 -> 119
				break;

		}

		List btList = visit.getBusinessTransactionData();
		if (btList != null && btList.size() == 0) {
			btList = null;
		}

		// finally the business transaction data
		wbi.putLong(((FileSessionPrimitiveEmitterInterface) pei).emitBusinessTransactionData(btList)); // 8 -> 127
	}


	static {
		// Runs once when the class is loaded, before any instance can log through the counter.
		sequenceCounter = new AtomicLong(0);
	}

	// Plain username, BT data pointer stored in the record.
	private void writeVisit(VisitEntry entry, BufferDispenserInterface<WriteableBufferInterface> bufferDispenser, FileSessionPrimitiveEmitterInterface emitter) throws IOException {
		// 127 bytes at the same offsets as writeVisitWithMetaInfoExtended. The username, user
		// agent and mobile strings are emitted as visit strings instead of plain strings.
		WriteableBufferInterface buffer = bufferDispenser.nextBuffer(127);
		VisitInterface visit = entry.getVisit();		
		VisitMetaIndex index = entry.getVisitMetaIndex();
		ApdexCalculator apdexCalc = visit.getApdexCalculator();

		buffer.putLong(visit.getStart());
		index.start = visit.getStart();
		buffer.putInt(visit.getNumPageViews());
		buffer.putInt(visit.getNumPageViewsAndActions());
		buffer.putInt(apdexCalc.getCountSatisified());
		buffer.putInt(apdexCalc.getCountTolerating());
		buffer.putInt(apdexCalc.getCountFrustrating());
    	buffer.putLong( visit.getLastModified() );
		index.duration = (int) (visit.getLastModified() - visit.getStart());    	
    	buffer.putInt( visit.getNumBrowserErrors() );
    	buffer.putInt( visit.getNumFailedActions() );
    	buffer.putBoolean( apdexCalc.isFrustratedDueToError() );
    	buffer.put( visit.getFlags() );
    	index.flags = visit.getFlags();
    	// Here the username reference is a visit string, not a confidential one.
    	final long usernameRef = emitter.emitVisitString( visit.getUsername() );
    	buffer.putLong( usernameRef );
    	index.usernameRef = usernameRef;
    	
    	buffer.put( (byte) visit.getExperienceZone().ordinal() );

    	final VisitMetaInfoInterface.VisitType visitType = visit.getMetaInfo().getType();
    	buffer.putInt( visitType.ordinal() );
        // A type other than BROWSER or NATIVE_MOBILE falls to default and writes nothing for this
        // part.
        switch( visitType ) {
        case BROWSER:
            BrowserVisitMetaInfoInterface bvmi = visit.getBrowserVisitMetaInfo();
        	buffer.putFloat( bvmi.getBandwidth().getBandwidth() );
        	buffer.putLong( emitter.emitVisitString( bvmi.getUserAgent() ));
            buffer.putLong( 0 ); //os name
            buffer.putLong( 0 ); //visitor id
            buffer.putLong( 0 ); //device name
            buffer.putLong( 0 ); //application name
            buffer.putLong( 0 ); //application id
            buffer.putLong( 0 ); //resolution
            break;
            
        case NATIVE_MOBILE:
            MobileVisitMetaInfoInterface mvmi = visit.getMobileVisitMetaInfo();
        	buffer.putFloat( mvmi.getBandwidth().getBandwidth() );
        	buffer.putLong( emitter.emitVisitString( mvmi.getConnectionType() ));
            buffer.putLong( emitter.emitVisitString( mvmi.getOsName() ));
            buffer.putLong( emitter.emitVisitString( mvmi.getVisitorId() ));
            buffer.putLong( emitter.emitVisitString( mvmi.getDeviceName() ));
            buffer.putLong( emitter.emitVisitString( mvmi.getApplicationName() ));
            buffer.putLong( emitter.emitVisitString( mvmi.getApplicationId() ));
            buffer.putLong( emitter.emitVisitString( mvmi.getResolution() ));
            break;    	
    	default:
    		break;
    	}
    	
    	List businessTransactionData = visit.getBusinessTransactionData();
    	if(businessTransactionData != null && businessTransactionData.size() == 0) {
    		businessTransactionData = null;
    	}
    	// Only the record gets this position; visitBtWritePos in the index is not assigned.
    	buffer.putLong(emitter.emitBusinessTransactionData(businessTransactionData));
	}

	// Confidential username, BT data pointer stored in the record and in the meta index.
	private void writeConfidentialVisitWithBtData(VisitEntry entry, BufferDispenserInterface<WriteableBufferInterface> bufferDispenser, FileSessionPrimitiveEmitterInterface emitter) throws IOException {
		// Same 127-byte layout as the three-argument writeVisit. In the bytes, only the username's
		// emit method differs.
		WriteableBufferInterface buffer = bufferDispenser.nextBuffer(127);
		VisitInterface visit = entry.getVisit();		
		VisitMetaIndex index = entry.getVisitMetaIndex();
		ApdexCalculator apdexCalc = visit.getApdexCalculator();

		buffer.putLong(visit.getStart());
		index.start = visit.getStart();
		buffer.putInt(visit.getNumPageViews());
		buffer.putInt(visit.getNumPageViewsAndActions());
		buffer.putInt(apdexCalc.getCountSatisified());
		buffer.putInt(apdexCalc.getCountTolerating());
		buffer.putInt(apdexCalc.getCountFrustrating());
    	buffer.putLong( visit.getLastModified() );
		index.duration = (int) (visit.getLastModified() - visit.getStart());    	
    	buffer.putInt( visit.getNumBrowserErrors() );
    	buffer.putInt( visit.getNumFailedActions() );
    	buffer.putBoolean( apdexCalc.isFrustratedDueToError() );
    	buffer.put( visit.getFlags() );
    	index.flags = visit.getFlags();
    	// The username is emitted as a confidential visit string of type UEMVisitTag. Readers from
    	// version 13 on resolve it with resolveConfidentialVisitString.
    	final long usernameRef = emitter.emitConfidentialVisitString( visit.getUsername(), ConfidentialStringType.UEMVisitTag );
    	buffer.putLong( usernameRef );
    	index.usernameRef = usernameRef;
    	
    	buffer.put( (byte) visit.getExperienceZone().ordinal() );

    	final VisitMetaInfoInterface.VisitType visitType = visit.getMetaInfo().getType();
    	buffer.putInt( visitType.ordinal() );
        switch( visitType ) {
        case BROWSER:
            BrowserVisitMetaInfoInterface bvmi = visit.getBrowserVisitMetaInfo();
        	buffer.putFloat( bvmi.getBandwidth().getBandwidth() );
        	buffer.putLong( emitter.emitVisitString( bvmi.getUserAgent() ));
            buffer.putLong( 0 ); //os name
            buffer.putLong( 0 ); //visitor id
            buffer.putLong( 0 ); //device name
            buffer.putLong( 0 ); //application name
            buffer.putLong( 0 ); //application id
            buffer.putLong( 0 ); //resolution
            break;
            
        case NATIVE_MOBILE:
            MobileVisitMetaInfoInterface mvmi = visit.getMobileVisitMetaInfo();
        	buffer.putFloat( mvmi.getBandwidth().getBandwidth() );
        	buffer.putLong( emitter.emitVisitString( mvmi.getConnectionType() ));
            buffer.putLong( emitter.emitVisitString( mvmi.getOsName() ));
            buffer.putLong( emitter.emitVisitString( mvmi.getVisitorId() ));
            buffer.putLong( emitter.emitVisitString( mvmi.getDeviceName() ));
            buffer.putLong( emitter.emitVisitString( mvmi.getApplicationName() ));
            buffer.putLong( emitter.emitVisitString( mvmi.getApplicationId() ));
            buffer.putLong( emitter.emitVisitString( mvmi.getResolution() ));
            break;    	
    	default:
    		break;
    	}
    	
    	List businessTransactionData = visit.getBusinessTransactionData();
    	if(businessTransactionData != null && businessTransactionData.size() == 0) {
    		businessTransactionData = null;
    	}
    	// The position is written to the record and also kept in the index, where
    	// restoreVisitFromMetaIndex and the later readers look for it.
    	long pointer = emitter.emitBusinessTransactionData(businessTransactionData);
    	buffer.putLong(pointer);
    	
    	entry.getVisitMetaIndex().visitBtWritePos = pointer;
    	// This cast needs the entry's visit to be the concrete Visit class, whose related-BT
    	// storage positions are passed on. Any other VisitInterface implementation fails here with
    	// ClassCastException.
    	Visit xVisit = (Visit)entry.getVisit();

    	// Emits the server-side BT position arrays per stored session and stores the position of
    	// the combined array in visitMetaIndex.visitPathBtWritePos.
    	handleVisitRelatedBts(entry.getVisitMetaIndex(), xVisit.getVisitRelatedBtDataStoragePosition(), emitter);
	}

	// Confidential username, BT data pointer kept only in the meta index.
	private void writeConfidentialVisitWithRelatedBts(VisitEntry entry, BufferDispenserInterface<WriteableBufferInterface> bufferDispenser, FileSessionPrimitiveEmitterInterface emitter) throws IOException {
    	// Requests 127 bytes but writes only up to the end of the type-specific part, offset 119.
    	// The business-transaction position goes to the index only.
    	WriteableBufferInterface buffer = bufferDispenser.nextBuffer(127);
		VisitInterface visit = entry.getVisit();		
		VisitMetaIndex index = entry.getVisitMetaIndex();
		ApdexCalculator apdexCalc = visit.getApdexCalculator();

		buffer.putLong(visit.getStart());
		index.start = visit.getStart();
		buffer.putInt(visit.getNumPageViews());
		buffer.putInt(visit.getNumPageViewsAndActions());
		buffer.putInt(apdexCalc.getCountSatisified());
		buffer.putInt(apdexCalc.getCountTolerating());
		buffer.putInt(apdexCalc.getCountFrustrating());
    	buffer.putLong( visit.getLastModified() );
		index.duration = (int) (visit.getLastModified() - visit.getStart());    	
    	buffer.putInt( visit.getNumBrowserErrors() );
    	buffer.putInt( visit.getNumFailedActions() );
    	buffer.putBoolean( apdexCalc.isFrustratedDueToError() );
    	buffer.put( visit.getFlags() );
    	index.flags = visit.getFlags();
    	final long usernameRef = emitter.emitConfidentialVisitString( visit.getUsername(), ConfidentialStringType.UEMVisitTag );
    	buffer.putLong( usernameRef );
    	index.usernameRef = usernameRef;
    	
    	buffer.put( (byte) visit.getExperienceZone().ordinal() );

    	final VisitMetaInfoInterface.VisitType visitType = visit.getMetaInfo().getType();

    	buffer.putInt( visitType.ordinal() );
        switch( visitType ) {
        case BROWSER:
            BrowserVisitMetaInfoInterface bvmi = visit.getBrowserVisitMetaInfo();
        	buffer.putFloat( bvmi.getBandwidth().getBandwidth() );
        	buffer.putLong( emitter.emitVisitString( bvmi.getUserAgent() ));
            buffer.putLong( 0 ); //os name
            buffer.putLong( 0 ); //visitor id
            buffer.putLong( 0 ); //device name
            buffer.putLong( 0 ); //application name
            buffer.putLong( 0 ); //application id
            buffer.putLong( 0 ); //resolution
            break;
            
        case NATIVE_MOBILE:
            MobileVisitMetaInfoInterface mvmi = visit.getMobileVisitMetaInfo();
        	buffer.putFloat( mvmi.getBandwidth().getBandwidth() );
        	buffer.putLong( emitter.emitVisitString( mvmi.getConnectionType() ));
            buffer.putLong( emitter.emitVisitString( mvmi.getOsName() ));
            buffer.putLong( emitter.emitVisitString( mvmi.getVisitorId() ));
            buffer.putLong( emitter.emitVisitString( mvmi.getDeviceName() ));
            buffer.putLong( emitter.emitVisitString( mvmi.getApplicationName() ));
            buffer.putLong( emitter.emitVisitString( mvmi.getApplicationId() ));
            buffer.putLong( emitter.emitVisitString( mvmi.getResolution() ));
            break;    	
    	default:
    		break;
    	}
    	
    	List businessTransactionData = visit.getBusinessTransactionData();
    	if(businessTransactionData != null && businessTransactionData.size() == 0) {
    		businessTransactionData = null;
    	}
    	// The data is still emitted, so it exists in the session file, but its position is kept
    	// only in visitMetaIndex.visitBtWritePos.
    	long pointer = emitter.emitBusinessTransactionData(businessTransactionData);
    	
    	entry.getVisitMetaIndex().visitBtWritePos = pointer;
    	Visit xVisit = (Visit)entry.getVisit();

    	handleVisitRelatedBts(entry.getVisitMetaIndex(), xVisit.getVisitRelatedBtDataStoragePosition(), emitter);
	}

	// As above, with the mobile manufacturer added.
	private void writeConfidentialVisitWithManufacturer(VisitEntry entry, BufferDispenserInterface<WriteableBufferInterface> bufferDispenser, FileSessionPrimitiveEmitterInterface emitter) throws IOException {
		// Requests 135 bytes, 8 more than the previous variant, for the manufacturer slot. For
		// mobile visits it sits between device name and application name.
		WriteableBufferInterface buffer = bufferDispenser.nextBuffer(135);
		VisitInterface visit = entry.getVisit();		
		VisitMetaIndex index = entry.getVisitMetaIndex();
		ApdexCalculator apdexCalc = visit.getApdexCalculator();

		buffer.putLong(visit.getStart());
		index.start = visit.getStart();
		buffer.putInt(visit.getNumPageViews());
		buffer.putInt(visit.getNumPageViewsAndActions());
		buffer.putInt(apdexCalc.getCountSatisified());
		buffer.putInt(apdexCalc.getCountTolerating());
		buffer.putInt(apdexCalc.getCountFrustrating());
    	buffer.putLong( visit.getLastModified() );
		index.duration = (int) (visit.getLastModified() - visit.getStart());    	
    	buffer.putInt( visit.getNumBrowserErrors() );
    	buffer.putInt( visit.getNumFailedActions() );
    	buffer.putBoolean( apdexCalc.isFrustratedDueToError() );
    	buffer.put( visit.getFlags() );
    	index.flags = visit.getFlags();
    	final long usernameRef = emitter.emitConfidentialVisitString( visit.getUsername(), ConfidentialStringType.UEMVisitTag );
    	buffer.putLong( usernameRef );
    	index.usernameRef = usernameRef;
    	
    	buffer.put( (byte) visit.getExperienceZone().ordinal() );

    	final VisitMetaInfoInterface.VisitType visitType = visit.getMetaInfo().getType();
    	buffer.putInt( visitType.ordinal() );
        switch( visitType ) {
        case BROWSER:
            BrowserVisitMetaInfoInterface bvmi = visit.getBrowserVisitMetaInfo();
        	buffer.putFloat( bvmi.getBandwidth().getBandwidth() );
        	buffer.putLong( emitter.emitVisitString( bvmi.getUserAgent() ));
            buffer.putLong( 0 ); //os name
            buffer.putLong( 0 ); //visitor id
            buffer.putLong( 0 ); //device name
            buffer.putLong( 0 ); //manufacturer
            buffer.putLong( 0 ); //application name
            buffer.putLong( 0 ); //application id
            buffer.putLong( 0 ); //resolution
            break;
            
        case NATIVE_MOBILE:
            MobileVisitMetaInfoInterface mvmi = visit.getMobileVisitMetaInfo();
        	buffer.putFloat( mvmi.getBandwidth().getBandwidth() );
        	buffer.putLong( emitter.emitVisitString( mvmi.getConnectionType() ));
            buffer.putLong( emitter.emitVisitString( mvmi.getOsName() ));
            buffer.putLong( emitter.emitVisitString( mvmi.getVisitorId() ));
            buffer.putLong( emitter.emitVisitString( mvmi.getDeviceName() ));
            buffer.putLong( emitter.emitVisitString( mvmi.getManufacturer() ));
            buffer.putLong( emitter.emitVisitString( mvmi.getApplicationName() ));
            buffer.putLong( emitter.emitVisitString( mvmi.getApplicationId() ));
            buffer.putLong( emitter.emitVisitString( mvmi.getResolution() ));
            break;    	
    	default:
    		break;
    	}
    	
    	List businessTransactionData = visit.getBusinessTransactionData();
    	if(businessTransactionData != null && businessTransactionData.size() == 0) {
    		businessTransactionData = null;
    	}
    	// As in the previous variant, the position is kept only in the index.
    	long pointer = emitter.emitBusinessTransactionData(businessTransactionData);
    	
    	entry.getVisitMetaIndex().visitBtWritePos = pointer;
    	Visit xVisit = (Visit)entry.getVisit();

    	handleVisitRelatedBts(entry.getVisitMetaIndex(), xVisit.getVisitRelatedBtDataStoragePosition(), emitter);
	}

	// As above, with the application version and build version added.
	private void writeConfidentialVisitWithAppVersion(VisitEntry entry, BufferDispenserInterface<WriteableBufferInterface> bufferDispenser, FileSessionPrimitiveEmitterInterface emitter) throws IOException {
		// Requests 151 bytes, 16 more for the application version and build version slots, which
		// come after resolution.
		WriteableBufferInterface buffer = bufferDispenser.nextBuffer(151);
		VisitInterface visit = entry.getVisit();		
		VisitMetaIndex index = entry.getVisitMetaIndex();
		ApdexCalculator apdexCalc = visit.getApdexCalculator();

		buffer.putLong(visit.getStart());
		index.start = visit.getStart();
		buffer.putInt(visit.getNumPageViews());
		buffer.putInt(visit.getNumPageViewsAndActions());
		buffer.putInt(apdexCalc.getCountSatisified());
		buffer.putInt(apdexCalc.getCountTolerating());
		buffer.putInt(apdexCalc.getCountFrustrating());
    	buffer.putLong( visit.getLastModified() );
		index.duration = (int) (visit.getLastModified() - visit.getStart());    	
    	buffer.putInt( visit.getNumBrowserErrors() );
    	buffer.putInt( visit.getNumFailedActions() );
    	buffer.putBoolean( apdexCalc.isFrustratedDueToError() );
    	buffer.put( visit.getFlags() );
    	index.flags = visit.getFlags();
    	final long usernameRef = emitter.emitConfidentialVisitString( visit.getUsername(), ConfidentialStringType.UEMVisitTag );
    	buffer.putLong( usernameRef );
    	index.usernameRef = usernameRef;
    	
    	buffer.put( (byte) visit.getExperienceZone().ordinal() );

    	final VisitMetaInfoInterface.VisitType visitType = visit.getMetaInfo().getType();
    	buffer.putInt( visitType.ordinal() );
        switch( visitType ) {
        case BROWSER:
            BrowserVisitMetaInfoInterface bvmi = visit.getBrowserVisitMetaInfo();
        	buffer.putFloat( bvmi.getBandwidth().getBandwidth() );
        	buffer.putLong( emitter.emitVisitString( bvmi.getUserAgent() ));
            buffer.putLong( 0 ); //os name
            buffer.putLong( 0 ); //visitor id
            buffer.putLong( 0 ); //device name
            buffer.putLong( 0 ); //manufacturer
            buffer.putLong( 0 ); //application name
            buffer.putLong( 0 ); //application id
            buffer.putLong( 0 ); //resolution
            buffer.putLong( 0 ); //App version
            buffer.putLong( 0 ); //App build version
            
            break;
            
        case NATIVE_MOBILE:
            MobileVisitMetaInfoInterface mvmi = visit.getMobileVisitMetaInfo();
        	buffer.putFloat( mvmi.getBandwidth().getBandwidth() );
        	buffer.putLong( emitter.emitVisitString( mvmi.getConnectionType() ));
            buffer.putLong( emitter.emitVisitString( mvmi.getOsName() ));
            buffer.putLong( emitter.emitVisitString( mvmi.getVisitorId() ));
            buffer.putLong( emitter.emitVisitString( mvmi.getDeviceName() ));
            buffer.putLong( emitter.emitVisitString( mvmi.getManufacturer() ));
            buffer.putLong( emitter.emitVisitString( mvmi.getApplicationName() ));
            buffer.putLong( emitter.emitVisitString( mvmi.getApplicationId() ));
            buffer.putLong( emitter.emitVisitString( mvmi.getResolution() ));
            buffer.putLong( emitter.emitVisitString( mvmi.getApplicationVersion() ));
            buffer.putLong( emitter.emitVisitString( mvmi.getApplicationBuildVersion() ));
            break;    	
    	default:
    		break;
    	}
    	
    	List businessTransactionData = visit.getBusinessTransactionData();
    	if(businessTransactionData != null && businessTransactionData.size() == 0) {
    		businessTransactionData = null;
    	}
    	long pointer = emitter.emitBusinessTransactionData(businessTransactionData);
    	
    	entry.getVisitMetaIndex().visitBtWritePos = pointer;
    	Visit xVisit = (Visit)entry.getVisit();

    	handleVisitRelatedBts(entry.getVisitMetaIndex(), xVisit.getVisitRelatedBtDataStoragePosition(), emitter);
	}

	// Writes the basic visit record (no view port measures, no ADK version).
	private void writeVisitRecordBase(VisitEntry visitEntry, BufferDispenserInterface<WriteableBufferInterface> bufferDispenserInterface, FileSessionPrimitiveEmitterInterface fileSessionPrimitiveEmitterInterface) throws IOException {
		// Requests 159 bytes: the 151-byte layout plus two 4-byte stream counts between the zone
		// byte and the visit type.
		WriteableBufferInterface buf = bufferDispenserInterface.nextBuffer(159);

		VisitInterface visit = visitEntry.getVisit();
		VisitMetaIndex index = visitEntry.getVisitMetaIndex(); 
		ApdexCalculator apdexCalculator = visit.getApdexCalculator();
		buf.putLong(visit.getStart());
		index.start = visit.getStart();
		buf.putInt(visit.getNumPageViews());
		buf.putInt(visit.getNumPageViewsAndActions());
		buf.putInt(apdexCalculator.getCountSatisified());
		buf.putInt(apdexCalculator.getCountTolerating());
		buf.putInt(apdexCalculator.getCountFrustrating());
		buf.putLong(visit.getLastModified());
		index.duration =  (int)(visit.getLastModified() - visit.getStart());
		buf.putInt(visit.getNumBrowserErrors());
		buf.putInt(visit.getNumFailedActions());
		buf.putBoolean(apdexCalculator.isFrustratedDueToError());
		buf.put(visit.getFlags());
		index.flags = visit.getFlags();

		// The username is a confidential visit string of type UEMVisitTag, and the index keeps the
		// same reference.
		long currUserName = fileSessionPrimitiveEmitterInterface.emitConfidentialVisitString(visit.getUsername(), ConfidentialStringType.UEMVisitTag);
		buf.putLong(currUserName);
		index.usernameRef = currUserName;
		
		buf.put((byte) visit.getExperienceZone().ordinal());
		
		// From this layout on, the audio and video stream counts come before the type ordinal.
		// restoreVisitBasic and the later readers expect them in this position.
		buf.putInt(visit.getAudioStreamCount());
		buf.putInt(visit.getVideoStreamCount());

		MobileVisitMetaInfoInterface mobileMetaInfo;
		VisitMetaInfoInterface.VisitType type = visit.getMetaInfo().getType();
		buf.putInt(type.ordinal());

		// Browser visits write the user agent plus nine zero slots, and mobile visits write ten
		// references, so both parts take 4 + 80 = 84 bytes.
		switch (type) {
			case BROWSER:
				BrowserVisitMetaInfoInterface info = visit.getBrowserVisitMetaInfo();
				buf.putFloat(info.getBandwidth().getBandwidth());
				buf.putLong(fileSessionPrimitiveEmitterInterface.emitVisitString(info.getUserAgent()));
				buf.putLong(0);
				buf.putLong(0);
				buf.putLong(0);
				buf.putLong(0);
				buf.putLong(0);
				buf.putLong(0);
				buf.putLong(0);
				buf.putLong(0);
				buf.putLong(0);
				break;
			case NATIVE_MOBILE:
				mobileMetaInfo = visit.getMobileVisitMetaInfo();
				buf.putFloat(mobileMetaInfo.getBandwidth().getBandwidth());
				buf.putLong(fileSessionPrimitiveEmitterInterface.emitVisitString(mobileMetaInfo.getConnectionType()));
				buf.putLong(fileSessionPrimitiveEmitterInterface.emitVisitString(mobileMetaInfo.getOsName()));
				buf.putLong(fileSessionPrimitiveEmitterInterface.emitVisitString(mobileMetaInfo.getVisitorId()));
				buf.putLong(fileSessionPrimitiveEmitterInterface.emitVisitString(mobileMetaInfo.getDeviceName()));
				buf.putLong(fileSessionPrimitiveEmitterInterface.emitVisitString(mobileMetaInfo.getManufacturer()));
				buf.putLong(fileSessionPrimitiveEmitterInterface.emitVisitString(mobileMetaInfo.getApplicationName()));
				buf.putLong(fileSessionPrimitiveEmitterInterface.emitVisitString(mobileMetaInfo.getApplicationId()));
				buf.putLong(fileSessionPrimitiveEmitterInterface.emitVisitString(mobileMetaInfo.getResolution()));
				buf.putLong(fileSessionPrimitiveEmitterInterface.emitVisitString(mobileMetaInfo.getApplicationVersion()));
				buf.putLong(fileSessionPrimitiveEmitterInterface.emitVisitString(mobileMetaInfo.getApplicationBuildVersion()));
				break;
		}

		List pageViewsBTList = visit.getBusinessTransactionData();
		if (pageViewsBTList != null && pageViewsBTList.size() == 0) {
			pageViewsBTList = null;
		}

		// Only the index gets this position; the record has no slot for it.
		long propertyValuesListPos = fileSessionPrimitiveEmitterInterface.emitBusinessTransactionData(pageViewsBTList);
		visitEntry.getVisitMetaIndex().visitBtWritePos = propertyValuesListPos;

		// This cast needs the entry's visit to be a Visit. Its related-BT positions are emitted
		// and their combined position is indexed.
		handleVisitRelatedBts(visitEntry.getVisitMetaIndex(), ((Visit)visitEntry.getVisit()).getVisitRelatedBtDataStoragePosition(), fileSessionPrimitiveEmitterInterface);
	}

	// Writes the visit record including the view port measures as a JSON string reference.
	private void writeVisitRecordWithMeasures(VisitEntry visitEntry, BufferDispenserInterface<WriteableBufferInterface> bufferDispenserInterface, FileSessionPrimitiveEmitterInterface fileSessionPrimitiveEmitterInterface) throws IOException {
		WriteableBufferInterface buf = bufferDispenserInterface.nextBuffer(167);

		VisitInterface visit = visitEntry.getVisit();
		VisitMetaIndex index = visitEntry.getVisitMetaIndex(); 
		ApdexCalculator apdexCalculator = visit.getApdexCalculator();
		buf.putLong(visit.getStart());
		index.start = visit.getStart();
		buf.putInt(visit.getNumPageViews());
		buf.putInt(visit.getNumPageViewsAndActions());
		buf.putInt(apdexCalculator.getCountSatisified());
		buf.putInt(apdexCalculator.getCountTolerating());
		buf.putInt(apdexCalculator.getCountFrustrating());
		buf.putLong(visit.getLastModified());
		index.duration =  (int)(visit.getLastModified() - visit.getStart());
		buf.putInt(visit.getNumBrowserErrors());
		buf.putInt(visit.getNumFailedActions());
		buf.putBoolean(apdexCalculator.isFrustratedDueToError());
		buf.put(visit.getFlags());
		index.flags = visit.getFlags();

		long currUserName = fileSessionPrimitiveEmitterInterface.emitConfidentialVisitString(visit.getUsername(), ConfidentialStringType.UEMVisitTag);
		buf.putLong(currUserName);
		index.usernameRef = currUserName;
		
		buf.put((byte) visit.getExperienceZone().ordinal());
		
		buf.putInt(visit.getAudioStreamCount());
		buf.putInt(visit.getVideoStreamCount());
		
		{
			// Each converted-by measure key becomes a property map, and the array is emitted as
			// one JSON string. An empty list still produces a JSON string, for an empty array.
			@SuppressWarnings("unchecked")
			List<StaticMeasureKey> viewPortMeasures = (List) visit.getConvertedByMeasures();
			// The array length equals the list size, so each measure key gets exactly one property
			// map, in list order.
			Map[] keyPropsMap = new Map[viewPortMeasures.size()];
			int i = 0;
			for(StaticMeasureKey measureKey : viewPortMeasures) {
				keyPropsMap[i++] = StaticMeasureKey.asPropertyMap(measureKey);
			}
			// The JSON is emitted with emitString as a plain string, while the other text fields
			// use visit strings. readConvertedMeasures resolves it with resolveString to match.
			buf.putLong(fileSessionPrimitiveEmitterInterface.emitString(JSON.toString(keyPropsMap)));
		}

		MobileVisitMetaInfoInterface mobileMetaInfo;
		VisitMetaInfoInterface.VisitType type = visit.getMetaInfo().getType();
		buf.putInt(type.ordinal());

		switch (type) {
			case BROWSER:
				BrowserVisitMetaInfoInterface info = visit.getBrowserVisitMetaInfo();
				buf.putFloat(info.getBandwidth().getBandwidth());
				buf.putLong(fileSessionPrimitiveEmitterInterface.emitVisitString(info.getUserAgent()));
				buf.putLong(0);
				buf.putLong(0);
				buf.putLong(0);
				buf.putLong(0);
				buf.putLong(0);
				buf.putLong(0);
				buf.putLong(0);
				buf.putLong(0);
				buf.putLong(0);
				break;
			case NATIVE_MOBILE:
				mobileMetaInfo = visit.getMobileVisitMetaInfo();
				buf.putFloat(mobileMetaInfo.getBandwidth().getBandwidth());
				buf.putLong(fileSessionPrimitiveEmitterInterface.emitVisitString(mobileMetaInfo.getConnectionType()));
				buf.putLong(fileSessionPrimitiveEmitterInterface.emitVisitString(mobileMetaInfo.getOsName()));
				buf.putLong(fileSessionPrimitiveEmitterInterface.emitVisitString(mobileMetaInfo.getVisitorId()));
				buf.putLong(fileSessionPrimitiveEmitterInterface.emitVisitString(mobileMetaInfo.getDeviceName()));
				buf.putLong(fileSessionPrimitiveEmitterInterface.emitVisitString(mobileMetaInfo.getManufacturer()));
				buf.putLong(fileSessionPrimitiveEmitterInterface.emitVisitString(mobileMetaInfo.getApplicationName()));
				buf.putLong(fileSessionPrimitiveEmitterInterface.emitVisitString(mobileMetaInfo.getApplicationId()));
				buf.putLong(fileSessionPrimitiveEmitterInterface.emitVisitString(mobileMetaInfo.getResolution()));
				buf.putLong(fileSessionPrimitiveEmitterInterface.emitVisitString(mobileMetaInfo.getApplicationVersion()));
				buf.putLong(fileSessionPrimitiveEmitterInterface.emitVisitString(mobileMetaInfo.getApplicationBuildVersion()));
				break;
		}

		List pageViewsBTList = visit.getBusinessTransactionData();
		if (pageViewsBTList != null && pageViewsBTList.size() == 0) {
			pageViewsBTList = null;
		}

		long propertyValuesListPos = fileSessionPrimitiveEmitterInterface.emitBusinessTransactionData(pageViewsBTList);
		visitEntry.getVisitMetaIndex().visitBtWritePos = propertyValuesListPos;

		handleVisitRelatedBts(visitEntry.getVisitMetaIndex(), ((Visit)visitEntry.getVisit()).getVisitRelatedBtDataStoragePosition(), fileSessionPrimitiveEmitterInterface);
	}

	// Writes the visit record including view port measures and the mobile ADK version.
	private void writeVisitRecordWithAdkVersion(VisitEntry visitEntry, BufferDispenserInterface<WriteableBufferInterface> bufferDispenserInterface, FileSessionPrimitiveEmitterInterface fileSessionPrimitiveEmitterInterface) throws IOException {
		// Requests 175 bytes: 167 plus the mobile ADK version slot, with a tenth zero slot for
		// browser visits.
		WriteableBufferInterface buf = bufferDispenserInterface.nextBuffer(175);

		VisitInterface visit = visitEntry.getVisit();
		VisitMetaIndex index = visitEntry.getVisitMetaIndex(); 
		ApdexCalculator apdexCalculator = visit.getApdexCalculator();
		buf.putLong(visit.getStart());
		index.start = visit.getStart();
		buf.putInt(visit.getNumPageViews());
		buf.putInt(visit.getNumPageViewsAndActions());
		buf.putInt(apdexCalculator.getCountSatisified());
		buf.putInt(apdexCalculator.getCountTolerating());
		buf.putInt(apdexCalculator.getCountFrustrating());
		buf.putLong(visit.getLastModified());
		index.duration =  (int)(visit.getLastModified() - visit.getStart());
		buf.putInt(visit.getNumBrowserErrors());
		buf.putInt(visit.getNumFailedActions());
		buf.putBoolean(apdexCalculator.isFrustratedDueToError());
		buf.put(visit.getFlags());
		index.flags = visit.getFlags();

		long currUserName = fileSessionPrimitiveEmitterInterface.emitConfidentialVisitString(visit.getUsername(), ConfidentialStringType.UEMVisitTag);
		buf.putLong(currUserName);
		index.usernameRef = currUserName;
		
		buf.put((byte) visit.getExperienceZone().ordinal());
		
		buf.putInt(visit.getAudioStreamCount());
		buf.putInt(visit.getVideoStreamCount());
		
		{
			@SuppressWarnings("unchecked")
			List<StaticMeasureKey> viewPortMeasures = (List) visit.getConvertedByMeasures();
			Map[] keyPropsMap = new Map[viewPortMeasures.size()];
			int i = 0;
			for(StaticMeasureKey measureKey : viewPortMeasures) {
				keyPropsMap[i++] = StaticMeasureKey.asPropertyMap(measureKey);
			}
			buf.putLong(fileSessionPrimitiveEmitterInterface.emitString(JSON.toString(keyPropsMap)));
		}

		MobileVisitMetaInfoInterface mobileMetaInfo;
		VisitMetaInfoInterface.VisitType type = visit.getMetaInfo().getType();
		buf.putInt(type.ordinal());

		switch (type) {
			case BROWSER:
				BrowserVisitMetaInfoInterface info = visit.getBrowserVisitMetaInfo();
				buf.putFloat(info.getBandwidth().getBandwidth());
				buf.putLong(fileSessionPrimitiveEmitterInterface.emitVisitString(info.getUserAgent()));
				buf.putLong(0);
				buf.putLong(0);
				buf.putLong(0);
				buf.putLong(0);
				buf.putLong(0);
				buf.putLong(0);
				buf.putLong(0);
				buf.putLong(0);
				buf.putLong(0);
				buf.putLong(0);
				break;
			case NATIVE_MOBILE:
				mobileMetaInfo = visit.getMobileVisitMetaInfo();
				buf.putFloat(mobileMetaInfo.getBandwidth().getBandwidth());
				buf.putLong(fileSessionPrimitiveEmitterInterface.emitVisitString(mobileMetaInfo.getConnectionType()));
				buf.putLong(fileSessionPrimitiveEmitterInterface.emitVisitString(mobileMetaInfo.getOsName()));
				buf.putLong(fileSessionPrimitiveEmitterInterface.emitVisitString(mobileMetaInfo.getVisitorId()));
				buf.putLong(fileSessionPrimitiveEmitterInterface.emitVisitString(mobileMetaInfo.getDeviceName()));
				buf.putLong(fileSessionPrimitiveEmitterInterface.emitVisitString(mobileMetaInfo.getManufacturer()));
				buf.putLong(fileSessionPrimitiveEmitterInterface.emitVisitString(mobileMetaInfo.getApplicationName()));
				buf.putLong(fileSessionPrimitiveEmitterInterface.emitVisitString(mobileMetaInfo.getApplicationId()));
				buf.putLong(fileSessionPrimitiveEmitterInterface.emitVisitString(mobileMetaInfo.getResolution()));
				buf.putLong(fileSessionPrimitiveEmitterInterface.emitVisitString(mobileMetaInfo.getApplicationVersion()));
				buf.putLong(fileSessionPrimitiveEmitterInterface.emitVisitString(mobileMetaInfo.getApplicationBuildVersion()));
				buf.putLong(fileSessionPrimitiveEmitterInterface.emitVisitString(mobileMetaInfo.getMobileAdkVersion()));
				break;
		}

		List pageViewsBTList = visit.getBusinessTransactionData();
		if (pageViewsBTList != null && pageViewsBTList.size() == 0) {
			pageViewsBTList = null;
		}

		long propertyValuesListPos = fileSessionPrimitiveEmitterInterface.emitBusinessTransactionData(pageViewsBTList);
		visitEntry.getVisitMetaIndex().visitBtWritePos = propertyValuesListPos;

		handleVisitRelatedBts(visitEntry.getVisitMetaIndex(), ((Visit)visitEntry.getVisit()).getVisitRelatedBtDataStoragePosition(), fileSessionPrimitiveEmitterInterface);
	}

	// Writes the visit record including measures, ADK version and the frustrated-due-to-crash flag.
	private void writeVisitRecordWithCrashFlag(VisitEntry visitEntry, BufferDispenserInterface<WriteableBufferInterface> bufferDispenserInterface, FileSessionPrimitiveEmitterInterface fileSessionPrimitiveEmitterInterface) throws IOException {
		WriteableBufferInterface buf = bufferDispenserInterface.nextBuffer(176);

		VisitInterface visit = visitEntry.getVisit();
		VisitMetaIndex index = visitEntry.getVisitMetaIndex(); 
		ApdexCalculator apdexCalculator = visit.getApdexCalculator();
		buf.putLong(visit.getStart());
		index.start = visit.getStart();
		buf.putInt(visit.getNumPageViews());
		buf.putInt(visit.getNumPageViewsAndActions());
		buf.putInt(apdexCalculator.getCountSatisified());
		buf.putInt(apdexCalculator.getCountTolerating());
		buf.putInt(apdexCalculator.getCountFrustrating());
		buf.putLong(visit.getLastModified());
		index.duration =  (int)(visit.getLastModified() - visit.getStart());
		buf.putInt(visit.getNumBrowserErrors());
		buf.putInt(visit.getNumFailedActions());
		buf.putBoolean(apdexCalculator.isFrustratedDueToError());
		// Inserted directly after the error flag, so every later field moves by one byte.
		// restoreVisitWithCrashFlag reads the two booleans back to back.
		buf.putBoolean(apdexCalculator.isFrustratedDueToCrash());
		buf.put(visit.getFlags());
		index.flags = visit.getFlags();

		long currUserName = fileSessionPrimitiveEmitterInterface.emitConfidentialVisitString(visit.getUsername(), ConfidentialStringType.UEMVisitTag);
		buf.putLong(currUserName);
		index.usernameRef = currUserName;
		
		buf.put((byte) visit.getExperienceZone().ordinal());
		
		buf.putInt(visit.getAudioStreamCount());
		buf.putInt(visit.getVideoStreamCount());
		
		{
			@SuppressWarnings("unchecked")
			List<StaticMeasureKey> viewPortMeasures = (List) visit.getConvertedByMeasures();
			Map[] keyPropsMap = new Map[viewPortMeasures.size()];
			int i = 0;
			for(StaticMeasureKey measureKey : viewPortMeasures) {
				keyPropsMap[i++] = StaticMeasureKey.asPropertyMap(measureKey);
			}
			buf.putLong(fileSessionPrimitiveEmitterInterface.emitString(JSON.toString(keyPropsMap)));
		}

		MobileVisitMetaInfoInterface mobileMetaInfo;
		VisitMetaInfoInterface.VisitType type = visit.getMetaInfo().getType();
		buf.putInt(type.ordinal());

		switch (type) {
			case BROWSER:
				BrowserVisitMetaInfoInterface info = visit.getBrowserVisitMetaInfo();
				buf.putFloat(info.getBandwidth().getBandwidth());
				buf.putLong(fileSessionPrimitiveEmitterInterface.emitVisitString(info.getUserAgent()));
				buf.putLong(0);
				buf.putLong(0);
				buf.putLong(0);
				buf.putLong(0);
				buf.putLong(0);
				buf.putLong(0);
				buf.putLong(0);
				buf.putLong(0);
				buf.putLong(0);
				buf.putLong(0);
				break;
			case NATIVE_MOBILE:
				mobileMetaInfo = visit.getMobileVisitMetaInfo();
				buf.putFloat(mobileMetaInfo.getBandwidth().getBandwidth());
				buf.putLong(fileSessionPrimitiveEmitterInterface.emitVisitString(mobileMetaInfo.getConnectionType()));
				buf.putLong(fileSessionPrimitiveEmitterInterface.emitVisitString(mobileMetaInfo.getOsName()));
				buf.putLong(fileSessionPrimitiveEmitterInterface.emitVisitString(mobileMetaInfo.getVisitorId()));
				buf.putLong(fileSessionPrimitiveEmitterInterface.emitVisitString(mobileMetaInfo.getDeviceName()));
				buf.putLong(fileSessionPrimitiveEmitterInterface.emitVisitString(mobileMetaInfo.getManufacturer()));
				buf.putLong(fileSessionPrimitiveEmitterInterface.emitVisitString(mobileMetaInfo.getApplicationName()));
				buf.putLong(fileSessionPrimitiveEmitterInterface.emitVisitString(mobileMetaInfo.getApplicationId()));
				buf.putLong(fileSessionPrimitiveEmitterInterface.emitVisitString(mobileMetaInfo.getResolution()));
				buf.putLong(fileSessionPrimitiveEmitterInterface.emitVisitString(mobileMetaInfo.getApplicationVersion()));
				buf.putLong(fileSessionPrimitiveEmitterInterface.emitVisitString(mobileMetaInfo.getApplicationBuildVersion()));
				buf.putLong(fileSessionPrimitiveEmitterInterface.emitVisitString(mobileMetaInfo.getMobileAdkVersion()));
				break;
		}

		List pageViewsBTList = visit.getBusinessTransactionData();
		if (pageViewsBTList != null && pageViewsBTList.size() == 0) {
			pageViewsBTList = null;
		}

		long propertyValuesListPos = fileSessionPrimitiveEmitterInterface.emitBusinessTransactionData(pageViewsBTList);
		visitEntry.getVisitMetaIndex().visitBtWritePos = propertyValuesListPos;

		handleVisitRelatedBts(visitEntry.getVisitMetaIndex(), ((Visit)visitEntry.getVisit()).getVisitRelatedBtDataStoragePosition(), fileSessionPrimitiveEmitterInterface);
	}


	/**
	 * Write the visit object with a marker, followed by its end time
	 */
	private void writeVisitEndTime(VisitEntry entry, BufferDispenserInterface<WriteableBufferInterface> output, 
			FileSessionPrimitiveEmitterInterface e_interface, int metaIndexSize) throws IOException {
		// Reserves 8 bytes for the end time on top of the caller's reservation;
		// writeVisitWithMarker then adds 4 for its marker, and the end time is appended after the
		// marker.
		WriteableBufferInterface buffer = writeVisitWithMarker(entry, output, e_interface, 8 + metaIndexSize);
		VisitInterface vi = entry.getVisit();
		buffer.putLong(vi.getEnd());
	}

	/**
	 * Store the end time of an extended visit record: we do not use a marker
	 */
	private WriteableBufferInterface writeExtendedVisitEndTime(VisitEntry entry, BufferDispenserInterface<WriteableBufferInterface> output, 
			FileSessionPrimitiveEmitterInterface e_interface, int metaIndexSize) throws IOException {
		// Reserves 8 bytes for the end time and writes no marker. readVisitEnd reads this end time
		// directly after the body.
		WriteableBufferInterface buffer = writeExtendedVisit(entry,  output, e_interface, 8 + metaIndexSize);
		buffer.putLong(entry.getVisit().getEnd());
		return buffer;
	}


	/**
	 * Writes the extended body with 4 more bytes reserved, then a -1 int. restoreVisitAndSkipInt
	 * later consumes that int without checking its value. The buffer is returned so callers can
	 * append more.
	 */
	private WriteableBufferInterface writeVisitWithMarker(VisitEntry entry, BufferDispenserInterface<WriteableBufferInterface> output,
			FileSessionPrimitiveEmitterInterface e_interface, int metaIndexSize) throws IOException {
		// Passes 4 plus the caller's reservation down, so the marker and whatever the caller
		// appends fit into the single buffer.
		WriteableBufferInterface buffer = writeExtendedVisit(entry, output, e_interface, 4 + metaIndexSize);
		VisitInterface vi = entry.getVisit();

		// marker value
		buffer.putInt(-1);

		return buffer;
	}

	private void writeVisit2(VisitEntry entry, BufferDispenserInterface<WriteableBufferInterface> output,
			FileSessionPrimitiveEmitterInterface e_interface) throws IOException {
		// Requests 184 bytes: the crash-flag layout plus the carrier-name slot for mobile visits
		// and an eleventh zero slot for browser visits.
		final WriteableBufferInterface buffer = output.nextBuffer(184);
		final VisitInterface vi = entry.getVisit();
		final VisitMetaIndex metaIndex = entry.getVisitMetaIndex();;

		final ApdexCalculator apdex = vi.getApdexCalculator();

		buffer.putLong(vi.getStart()); metaIndex.start = vi.getStart();
		buffer.putInt(vi.getNumPageViews());
		buffer.putInt(vi.getNumPageViewsAndActions());

		buffer.putInt(apdex.getCountSatisified());
		buffer.putInt(apdex.getCountTolerating());
		buffer.putInt(apdex.getCountFrustrating());

		buffer.putLong(vi.getLastModified()); metaIndex.duration = (int) (vi.getLastModified() - vi.getStart());
		buffer.putInt(vi.getNumBrowserErrors());
		buffer.putInt(vi.getNumFailedActions());

		buffer.putBoolean(apdex.isFrustratedDueToError());
		buffer.putBoolean(apdex.isFrustratedDueToCrash());

		buffer.put(vi.getFlags()); metaIndex.flags = vi.getFlags();
		final long usernameRef;
		usernameRef = e_interface.emitConfidentialVisitString(vi.getUsername(), ConfidentialStringType.UEMVisitTag);

		buffer.putLong(usernameRef); metaIndex.usernameRef = usernameRef;
		buffer.put((byte)vi.getExperienceZone().ordinal());

		buffer.putInt(vi.getAudioStreamCount());
		buffer.putInt(vi.getVideoStreamCount());
		{
			// The converted-by measures are written the same way as in the previous writers:
			// property maps in list order, emitted as one plain JSON string.
			final List<StaticMeasureKey> measures = (List<StaticMeasureKey>) (List) vi.getConvertedByMeasures();
			final Map[] semiConverted = new Map[measures.size()];
			int i = 0;
			for(final StaticMeasureKey smk : measures) {
				semiConverted[i++] = StaticMeasureKey.asPropertyMap(smk); 
			}
			buffer.putLong(e_interface.emitString(JSON.toString(semiConverted)));
		}

		final VisitMetaInfoInterface.VisitType vt = vi.getMetaInfo().getType();
		buffer.putInt(vt.ordinal());

		switch(vt) {
		case BROWSER:
		    final BrowserVisitMetaInfoInterface browserMeta = vi.getBrowserVisitMetaInfo();

		    // Bandwidth is already a float and fills the 4-byte slot.
		    buffer.putFloat(browserMeta.getBandwidth().getBandwidth());
			buffer.putLong(e_interface.emitVisitString(browserMeta.getUserAgent()));
			buffer.putLong(0);
			buffer.putLong(0);
			buffer.putLong(0);
			buffer.putLong(0);
			buffer.putLong(0);
			buffer.putLong(0);
			buffer.putLong(0);
			buffer.putLong(0);
			buffer.putLong(0);
			buffer.putLong(0);
			buffer.putLong(0);
			break;
		case NATIVE_MOBILE:
		    final MobileVisitMetaInfoInterface mobileMeta = vi.getMobileVisitMetaInfo();

		    buffer.putFloat(mobileMeta.getBandwidth().getBandwidth());
			buffer.putLong(e_interface.emitVisitString(mobileMeta.getConnectionType()));
			buffer.putLong(e_interface.emitVisitString(mobileMeta.getOsName()));
			buffer.putLong(e_interface.emitVisitString(mobileMeta.getVisitorId()));
			buffer.putLong(e_interface.emitVisitString(mobileMeta.getDeviceName()));
			buffer.putLong(e_interface.emitVisitString(mobileMeta.getManufacturer()));
			buffer.putLong(e_interface.emitVisitString(mobileMeta.getApplicationName()));
			buffer.putLong(e_interface.emitVisitString(mobileMeta.getApplicationId()));
			buffer.putLong(e_interface.emitVisitString(mobileMeta.getResolution()));
			buffer.putLong(e_interface.emitVisitString(mobileMeta.getApplicationVersion()));
			buffer.putLong(e_interface.emitVisitString(mobileMeta.getApplicationBuildVersion()));
			buffer.putLong(e_interface.emitVisitString(mobileMeta.getMobileAdkVersion()));
			buffer.putLong(e_interface.emitVisitString(mobileMeta.getCarrierName()));
			break;
		}
		// the business transactions if there are any
		List btData = vi.getBusinessTransactionData();
		// An empty list is passed on as null, like a missing one.
		if ( (btData != null) && (btData.size() == 0) ) btData = null;
		final long bt_write = e_interface.emitBusinessTransactionData(btData);
		// The index keeps the position; the record has no slot for it in this layout.
		entry.getVisitMetaIndex().visitBtWritePos = bt_write;

		// Now also write the BT Data stored in the visit object...
		handleVisitRelatedBts(entry.getVisitMetaIndex(), ((Visit)entry.getVisit()).getVisitRelatedBtDataStoragePosition(), e_interface);
	}


	private void writeVisitWithGps(VisitEntry entry, BufferDispenserInterface<WriteableBufferInterface> output,
			FileSessionPrimitiveEmitterInterface e_interface) throws IOException {
		// Requests 192 bytes: the 184-byte layout plus the GPS location slot.
		final WriteableBufferInterface buffer = output.nextBuffer(192);
		final VisitInterface vi = entry.getVisit();
		final VisitMetaIndex metaIndex = entry.getVisitMetaIndex();;

		final ApdexCalculator apdex = vi.getApdexCalculator();

		buffer.putLong(vi.getStart()); metaIndex.start = vi.getStart();
		buffer.putInt(vi.getNumPageViews());
		buffer.putInt(vi.getNumPageViewsAndActions());

		buffer.putInt(apdex.getCountSatisified());
		buffer.putInt(apdex.getCountTolerating());
		buffer.putInt(apdex.getCountFrustrating());

		buffer.putLong(vi.getLastModified()); metaIndex.duration = (int) (vi.getLastModified() - vi.getStart());
		buffer.putInt(vi.getNumBrowserErrors());
		buffer.putInt(vi.getNumFailedActions());

		buffer.putBoolean(apdex.isFrustratedDueToError());
		buffer.putBoolean(apdex.isFrustratedDueToCrash());

		buffer.put(vi.getFlags()); metaIndex.flags = vi.getFlags();
		final long usernameRef;
		usernameRef = e_interface.emitConfidentialVisitString(vi.getUsername(), ConfidentialStringType.UEMVisitTag);

		buffer.putLong(usernameRef); metaIndex.usernameRef = usernameRef;
		buffer.put((byte)vi.getExperienceZone().ordinal());

		buffer.putInt(vi.getAudioStreamCount());
		buffer.putInt(vi.getVideoStreamCount());
		{
			final List<StaticMeasureKey> measures = (List<StaticMeasureKey>) (List) vi.getConvertedByMeasures();
			final Map[] semiConverted = new Map[measures.size()];
			int i = 0;
			for(final StaticMeasureKey smk : measures) {
				semiConverted[i++] = StaticMeasureKey.asPropertyMap(smk); 
			}
			buffer.putLong(e_interface.emitString(JSON.toString(semiConverted)));
		}

		final VisitMetaInfoInterface.VisitType vt = vi.getMetaInfo().getType();
		buffer.putInt(vt.ordinal());

		switch(vt) {
		case BROWSER:
		    final BrowserVisitMetaInfoInterface browserMeta = vi.getBrowserVisitMetaInfo();

		    buffer.putFloat(browserMeta.getBandwidth().getBandwidth());
			buffer.putLong(e_interface.emitVisitString(browserMeta.getUserAgent()));
			buffer.putLong(0);
			buffer.putLong(0);
			buffer.putLong(0);
			buffer.putLong(0);
			buffer.putLong(0);
			buffer.putLong(0);
			buffer.putLong(0);
			buffer.putLong(0);
			buffer.putLong(0);
			buffer.putLong(0);
			buffer.putLong(0);
			buffer.putLong(0);
			break;
		case NATIVE_MOBILE:
		    final MobileVisitMetaInfoInterface mobileMeta = vi.getMobileVisitMetaInfo();

		    buffer.putFloat(mobileMeta.getBandwidth().getBandwidth());
			buffer.putLong(e_interface.emitVisitString(mobileMeta.getConnectionType()));
			buffer.putLong(e_interface.emitVisitString(mobileMeta.getOsName()));
			buffer.putLong(e_interface.emitVisitString(mobileMeta.getVisitorId()));
			buffer.putLong(e_interface.emitVisitString(mobileMeta.getDeviceName()));
			buffer.putLong(e_interface.emitVisitString(mobileMeta.getManufacturer()));
			buffer.putLong(e_interface.emitVisitString(mobileMeta.getApplicationName()));
			buffer.putLong(e_interface.emitVisitString(mobileMeta.getApplicationId()));
			buffer.putLong(e_interface.emitVisitString(mobileMeta.getResolution()));
			buffer.putLong(e_interface.emitVisitString(mobileMeta.getApplicationVersion()));
			buffer.putLong(e_interface.emitVisitString(mobileMeta.getApplicationBuildVersion()));
			buffer.putLong(e_interface.emitVisitString(mobileMeta.getMobileAdkVersion()));
			buffer.putLong(e_interface.emitVisitString(mobileMeta.getCarrierName()));
			
			final GpsLocation gpsLocation = mobileMeta.getGpsLocation();
			
			// A missing GPS location is emitted as an empty visit string, so the slot always holds
			// a reference. restoreVisitWithGps converts it back with
			// GpsLocation.locationFromString.
			buffer.putLong(e_interface.emitVisitString(gpsLocation != null ? gpsLocation.toString() : ""));
			break;
		}
		// the business transactions if there are any
		List btData = vi.getBusinessTransactionData();
		if ( (btData != null) && (btData.size() == 0) ) btData = null;
		final long bt_write = e_interface.emitBusinessTransactionData(btData);
		entry.getVisitMetaIndex().visitBtWritePos = bt_write;

		// Now also write the BT Data stored in the visit object...
		handleVisitRelatedBts(entry.getVisitMetaIndex(), ((Visit)entry.getVisit()).getVisitRelatedBtDataStoragePosition(), e_interface);
	}
	
	
	/**
	 * Base of the chained writers from version 23 on. It writes the visit body and returns the
	 * buffer so callers can append to it. metaIndexSize is the number of bytes those callers will
	 * append, and it is added to the request so everything fits in one buffer.
	 */
	private WriteableBufferInterface writeExtendedVisit(VisitEntry entry, BufferDispenserInterface<WriteableBufferInterface> output,
			FileSessionPrimitiveEmitterInterface e_interface, int metaIndexSize) throws IOException {
		// Called with 0 for version 23, this requests 209 bytes. For version 25, the two wrapping
		// layers raise the request to 221.
		final WriteableBufferInterface buffer = output.nextBuffer(209 + metaIndexSize);
		final VisitInterface vi = entry.getVisit();
		final VisitMetaIndex metaIndex = entry.getVisitMetaIndex();;

		final ApdexCalculator apdex = vi.getApdexCalculator();

		buffer.putLong(vi.getStart()); metaIndex.start = vi.getStart();
		buffer.putInt(vi.getNumPageViews());
		buffer.putInt(vi.getNumPageViewsAndActions());

		buffer.putInt(apdex.getCountSatisified());
		buffer.putInt(apdex.getCountTolerating());
		buffer.putInt(apdex.getCountFrustrating());

		buffer.putLong(vi.getLastModified()); metaIndex.duration = (int) (vi.getLastModified() - vi.getStart());
		buffer.putInt(vi.getNumBrowserErrors());
		buffer.putInt(vi.getNumFailedActions());

		buffer.putBoolean(apdex.isFrustratedDueToError());
		buffer.putBoolean(apdex.isFrustratedDueToCrash());

		buffer.put(vi.getFlags()); metaIndex.flags = vi.getFlags();
		final long usernameRef;
		usernameRef = e_interface.emitConfidentialVisitString(vi.getUsername(), ConfidentialStringType.UEMVisitTag);

		buffer.putLong(usernameRef); metaIndex.usernameRef = usernameRef;
		buffer.put((byte)vi.getExperienceZone().ordinal());

		buffer.putInt(vi.getAudioStreamCount());
		buffer.putInt(vi.getVideoStreamCount());
		{
			final List<StaticMeasureKey> measures = (List<StaticMeasureKey>) (List) vi.getConvertedByMeasures();
			final Map[] semiConverted = new Map[measures.size()];
			int i = 0;
			for(final StaticMeasureKey smk : measures) {
				semiConverted[i++] = StaticMeasureKey.asPropertyMap(smk); 
			}
			buffer.putLong(e_interface.emitString(JSON.toString(semiConverted)));
		}

		final VisitMetaInfoInterface.VisitType vt = vi.getMetaInfo().getType();
		buffer.putInt(vt.ordinal());

		switch(vt) {
		case BROWSER:
		    final BrowserVisitMetaInfoInterface browserMeta = vi.getBrowserVisitMetaInfo();

		    buffer.putFloat(browserMeta.getBandwidth().getBandwidth());
			buffer.putLong(e_interface.emitVisitString(browserMeta.getUserAgent()));
			buffer.putLong(0);
			buffer.putLong(0);
			buffer.putLong(0);
			buffer.putLong(0);
			buffer.putLong(0);
			buffer.putLong(0);
			buffer.putLong(0);
			buffer.putLong(0);
			buffer.putLong(0);
			buffer.putLong(0);
			buffer.putLong(0);
			buffer.putLong(0);
			buffer.putLong(0);
			buffer.putLong(0);
			// Browser visits write fourteen zero slots and then true into the one-byte slot where
			// mobile visits store the rooted flag. The readers skip that boolean for browser
			// visits.
			buffer.putBoolean(true); 
			break;
		case NATIVE_MOBILE:
		    final MobileVisitMetaInfoInterface mobileMeta = vi.getMobileVisitMetaInfo();

		    buffer.putFloat(mobileMeta.getBandwidth().getBandwidth());
			buffer.putLong(e_interface.emitVisitString(mobileMeta.getConnectionType()));
			buffer.putLong(e_interface.emitVisitString(mobileMeta.getOsName()));
			buffer.putLong(e_interface.emitVisitString(mobileMeta.getVisitorId()));
			buffer.putLong(e_interface.emitVisitString(mobileMeta.getDeviceName()));
			buffer.putLong(e_interface.emitVisitString(mobileMeta.getManufacturer()));
			buffer.putLong(e_interface.emitVisitString(mobileMeta.getApplicationName()));
			buffer.putLong(e_interface.emitVisitString(mobileMeta.getApplicationId()));
			buffer.putLong(e_interface.emitVisitString(mobileMeta.getResolution()));
			buffer.putLong(e_interface.emitVisitString(mobileMeta.getApplicationVersion()));
			buffer.putLong(e_interface.emitVisitString(mobileMeta.getApplicationBuildVersion()));
			buffer.putLong(e_interface.emitVisitString(mobileMeta.getMobileAdkVersion()));
			buffer.putLong(e_interface.emitVisitString(mobileMeta.getCarrierName()));
			
			final GpsLocation gpsLocation = mobileMeta.getGpsLocation();
			
			// As in writeVisitWithGps, a missing GPS location is stored as a reference to an empty
			// string.
			buffer.putLong(e_interface.emitVisitString(gpsLocation != null ? gpsLocation.toString() : ""));
			buffer.putLong(e_interface.emitVisitString(mobileMeta.getModelId()));
			buffer.putLong(e_interface.emitVisitString(mobileMeta.getCpuInfo()));
			// The rooted flag fills the one-byte slot that ends the mobile part.
			buffer.putBoolean(mobileMeta.isRooted());

			break;
		}
		// the business transactions if there are any
		List btData = vi.getBusinessTransactionData();
		if ( (btData != null) && (btData.size() == 0) ) btData = null;
		final long bt_write = e_interface.emitBusinessTransactionData(btData);
		// The index keeps the position; the record has no slot for it.
		entry.getVisitMetaIndex().visitBtWritePos = bt_write;

		// Now also write the BT Data stored in the visit object...
		handleVisitRelatedBts(entry.getVisitMetaIndex(), ((Visit)entry.getVisit()).getVisitRelatedBtDataStoragePosition(), e_interface);

		// Returned so wrapping writers such as writeVisitWithMarker keep appending into this same
		// buffer.
		return buffer;
	}

	/**
	 * Body writer for version 27 and base of the chain up to version 35. Compared with
	 * writeExtendedVisit, it also stores several references only in the VisitMetaIndex, writes the
	 * carrier name and application version for browser visits, emits related BTs only when the
	 * entry asks for them, and ends with the visit end time.
	 */
	private WriteableBufferInterface writeVisit(VisitEntry rec, BufferDispenserInterface<WriteableBufferInterface> bdi, FileSessionPrimitiveEmitterInterface emitter, int pos) throws IOException {
		// Requests 209 + pos + 8 + 8 bytes in one buffer. pos is the total the wrapping writers
		// added, for example 109 when the chain starts from writeEndReason with 0.
		WriteableBufferInterface vb = bdi.nextBuffer(209 + pos + 8 + 8);
		
		VisitInterface visit = rec.getVisit();
		VisitMetaIndex metaIndex = rec.getVisitMetaIndex();
		ApdexCalculator apdexCalculator = visit.getApdexCalculator();
		
		vb.putLong(visit.getStart());
			metaIndex.start = visit.getStart();
		vb.putInt(visit.getNumPageViews());
		vb.putInt(visit.getNumPageViewsAndActions());
		vb.putInt(apdexCalculator.getCountSatisified());
		vb.putInt(apdexCalculator.getCountTolerating());
		vb.putInt(apdexCalculator.getCountFrustrating());
		vb.putLong(visit.getLastModified());
			metaIndex.duration = (int)(visit.getLastModified() - visit.getStart());

		vb.putInt(visit.getNumBrowserErrors());
		vb.putInt(visit.getNumFailedActions());
		vb.putBoolean(apdexCalculator.isFrustratedDueToError());
		vb.putBoolean(apdexCalculator.isFrustratedDueToCrash());
		vb.put(visit.getFlags());
			metaIndex.flags = visit.getFlags();
		long usernameRef = emitter.emitConfidentialVisitString(visit.getUsername(), ConfidentialStringType.UEMVisitTag);
		vb.putLong(usernameRef);
			metaIndex.usernameRef = usernameRef;
			// The zone ordinal is stored in the index first, and the record byte is taken from
			// that index field, so both hold the same value.
			metaIndex.expZone = (byte) visit.getExperienceZone().ordinal();
		vb.put(metaIndex.expZone);
		vb.putInt(visit.getAudioStreamCount());
		vb.putInt(visit.getVideoStreamCount());
		// The converted-by measures become property maps in list order and are emitted as one
		// plain JSON string.
		Map[] convByMeasures = new Map[visit.getConvertedByMeasures().size()];
		int pi = 0;
		for (StaticMeasureKey mKey : visit.getConvertedByMeasures()) {
			convByMeasures[pi++] = StaticMeasureKey.asPropertyMap(mKey);
		}
		vb.putLong(emitter.emitString(JSON.toString(convByMeasures)));
		VisitMetaInfoInterface minfo = visit.getMetaInfo();
			// OS version, OS family, client family, client version and connection type are emitted
			// as visit strings. Together with the channel ordinal they are stored only in the
			// index; no record bytes are written for them.
			metaIndex.osVersionRef = emitter.emitVisitString(visit.getOsVersion()); 
	        metaIndex.osFamilyRef = emitter.emitVisitString(visit.getOsFamily());
	        metaIndex.clientFamilyRef =  emitter.emitVisitString(visit.getClientFamily());
			metaIndex.clientVersionRef = emitter.emitVisitString(visit.getClientVersion());
				metaIndex.channel = (byte) visit.getChannel().ordinal();
				metaIndex.connectionTypeRef = emitter.emitVisitString(visit.getConnectionType());
		VisitMetaInfoInterface.VisitType type = minfo.getType();
		vb.putInt(type.ordinal());
		switch (type) {
		case BROWSER:
			BrowserVisitMetaInfoInterface bMinfo = visit.getBrowserVisitMetaInfo();
			vb.putFloat(bMinfo.getBandwidth().getBandwidth());
				vb.putLong(emitter.emitVisitString(bMinfo.getUserAgent()));
				// Browser visits also carry carrier name and application version here, in two
				// slots that writeExtendedVisit fills with zeros. Twelve zero slots and the
				// boolean follow, so the browser part keeps the same size.
				vb.putLong(emitter.emitVisitString(bMinfo.getCarrierName()));
				// The application version is stored both in the record and in the index, for
				// browser and mobile visits alike.
				metaIndex.applicationVersionRef = emitter.emitVisitString(bMinfo.getApplicationVersion());
				vb.putLong(metaIndex.applicationVersionRef);
			// the mobile-only references stay empty for browser visits
			vb.putLong(0);
			vb.putLong(0);
			vb.putLong(0);
			vb.putLong(0);
			vb.putLong(0);
			vb.putLong(0);
			vb.putLong(0);
			vb.putLong(0);
			vb.putLong(0);
			vb.putLong(0);
			vb.putLong(0);
			vb.putLong(0);
			// True in the boolean slot, as in writeExtendedVisit; the readers skip it for browser
			// visits.
			vb.putBoolean(true);
			break;
		case NATIVE_MOBILE:
			MobileVisitMetaInfoInterface mMinfo = visit.getMobileVisitMetaInfo();
			vb.putFloat(mMinfo.getBandwidth().getBandwidth());
				vb.putLong(emitter.emitVisitString(mMinfo.getConnectionType()));
				vb.putLong(emitter.emitVisitString(mMinfo.getOsName()));
				vb.putLong(emitter.emitVisitString(mMinfo.getVisitorId()));
				vb.putLong(emitter.emitVisitString(mMinfo.getDeviceName()));
				vb.putLong(emitter.emitVisitString(mMinfo.getManufacturer()));
				vb.putLong(emitter.emitVisitString(mMinfo.getApplicationName()));
				vb.putLong(emitter.emitVisitString(mMinfo.getApplicationId()));
				vb.putLong(emitter.emitVisitString(mMinfo.getResolution()));
				metaIndex.applicationVersionRef = emitter.emitVisitString(mMinfo.getApplicationVersion());
				vb.putLong(metaIndex.applicationVersionRef);
				vb.putLong(emitter.emitVisitString(mMinfo.getApplicationBuildVersion()));
				vb.putLong(emitter.emitVisitString(mMinfo.getMobileAdkVersion()));
				vb.putLong(emitter.emitVisitString(mMinfo.getCarrierName()));
				GpsLocation gpsLocation = mMinfo.getGpsLocation();
				vb.putLong(emitter.emitVisitString(gpsLocation != null ? gpsLocation.toString() : ""));
				vb.putLong(emitter.emitVisitString(mMinfo.getModelId()));
				vb.putLong(emitter.emitVisitString(mMinfo.getCpuInfo()));
				vb.putBoolean(mMinfo.isRooted());
			break;
		default:
			break;
		}

		// The list is copied into a new ArrayList before it is emitted, and an empty or missing
		// list is passed as null.
		ArrayList btData = null;
		List collected = visit.getBusinessTransactionData();
		if(collected != null && !collected.isEmpty()) {
			btData = new ArrayList<>(collected);
		}
		long btDataWritePos = emitter.emitBusinessTransactionData(btData);
		rec.getVisitMetaIndex().visitBtWritePos = btDataWritePos;
		// Related BT arrays are emitted only when the entry asks for them. Otherwise
		// visitPathBtWritePos is not assigned by this writer.
		if(rec.shouldHandleVisitRelatedBts()) {
			handleVisitRelatedBts(rec.getVisitMetaIndex(), ((Visit)rec.getVisit()).getVisitRelatedBtDataStoragePosition(), emitter);
		}
		// The end time closes this body. readVisitCore and readVisitEnd read it right after the
		// type-specific part.
		vb.putLong(visit.getEnd());
		// Returned so the chained writers above can append their fields after the end time.
		return vb;
	}
	
	/**
	 * Adds 8 to pos before delegating, then appends the crashed flag as one boolean after the end
	 * time, where readCrashed expects it.
	 */
	private WriteableBufferInterface writeCrashFlag(VisitEntry rec, BufferDispenserInterface<WriteableBufferInterface> bdi, FileSessionPrimitiveEmitterInterface emitter, int pos) throws IOException {
		WriteableBufferInterface vb = writeVisit(rec, bdi, emitter, pos + 8);
		vb.putBoolean(rec.getVisit().isCrashed());
		return vb;
	}

	/**
	 * Appends the experience-zone reason ordinal as one byte after the crashed flag, and keeps the
	 * same byte in visitMetaIndex.expZoneReason.
	 */
	private WriteableBufferInterface writeExperienceZoneReason(VisitEntry rec, BufferDispenserInterface<WriteableBufferInterface> bdi, FileSessionPrimitiveEmitterInterface emitter, int pos) throws IOException {
		WriteableBufferInterface vb = writeCrashFlag(rec, bdi, emitter, pos + 1);
		VisitInterface visit = rec.getVisit();
		rec.getVisitMetaIndex().expZoneReason = (byte)visit.getExperienceZoneReason().ordinal();
		vb.put((byte)visit.getExperienceZoneReason().ordinal());
		return vb;
	}
	
	private WriteableBufferInterface writeLandingAndExitPages(VisitEntry rec, BufferDispenserInterface<WriteableBufferInterface> bdi, FileSessionPrimitiveEmitterInterface emitter, int pos) throws IOException {
		// The 34 reserved bytes are two 8-byte title references, two 8-byte response times and two
		// booleans. readLandingAndExitPages reads these six values in the same order.
		WriteableBufferInterface vb = writeExperienceZoneReason(rec, bdi, emitter, pos + 34); // landingPageTitleRef, exitPageTitleRef, landingPageRespTime, exitPageRespTime, isLandingPageFailed, isExitPageFailed;
		VisitInterface visit = rec.getVisit();
		vb.putLong(emitter.emitVisitString(visit.getLandingPageTitle()));
		vb.putLong(emitter.emitVisitString(visit.getExitPageTitle()));
		vb.putLong(visit.getLandingPageResponseTime());
		vb.putLong(visit.getExitPageResponseTime());
		vb.putBoolean(visit.isLandingPageFailed());
		vb.putBoolean(visit.isExitPageFailed());
		return vb;
	}
	
	/**
	 * Each tag key becomes its property map, with the tag's value added under "tagValue". The
	 * array is emitted as one plain JSON string, which readVisitTags turns back into a map.
	 */
	private WriteableBufferInterface writeVisitTags(VisitEntry rec, BufferDispenserInterface<WriteableBufferInterface> bdi, FileSessionPrimitiveEmitterInterface emitter, int pos) throws IOException {
		WriteableBufferInterface vb = writeLandingAndExitPages(rec, bdi, emitter, pos + 8);
		VisitInterface visit = rec.getVisit();
		Map visitTags = visit.getVisitTags();
		// A visit without tags emits an empty JSON array, so the 8-byte slot is always filled.
		Map[] visitTagsSer = new Map[visitTags.size()];
		int index = 0;
		for (Object key : visitTags.keySet()) {
			Map tagMap = StaticMeasureKey.asPropertyMap((StaticMeasureKey)key);
			// The value is added to the map returned by asPropertyMap. readVisitTags reads it back
			// from the same key and casts it to String.
			tagMap.put("tagValue", visitTags.get(key));
			visitTagsSer[index++] = tagMap;
		}
		vb.putLong(emitter.emitString(JSON.toString(visitTagsSer)));
		return vb;
	}
	
	/**
	 * Appends false for visits without mobile meta info, so this byte is present for browser
	 * visits too.
	 */
	private WriteableBufferInterface writeSyntheticFlag(VisitEntry rec, BufferDispenserInterface<WriteableBufferInterface> bdi, FileSessionPrimitiveEmitterInterface emitter, int pos) throws IOException {
		WriteableBufferInterface vb = writeVisitTags(rec, bdi, emitter, pos + 1);
		VisitInterface visit = rec.getVisit();
		MobileVisitMetaInfoInterface mobileMetaInfo = visit.getMobileVisitMetaInfo();
		vb.putBoolean(mobileMetaInfo != null && mobileMetaInfo.isSynthetic());
		return vb;
	}
	
	/**
	 * Appends seven 4-byte counters from the visit's metrics, 28 bytes, and copies the visit end
	 * time into the index.
	 */
	private WriteableBufferInterface writeVisitMetrics(VisitEntry rec, BufferDispenserInterface<WriteableBufferInterface> bdi, FileSessionPrimitiveEmitterInterface emitter, int pos) throws IOException {
		WriteableBufferInterface vb = writeSyntheticFlag(rec, bdi, emitter, pos + 28); // serverSideErrors, clientSideErrors, 5x frustratingHigh..Counts
		VisitInterface visit = rec.getVisit();
		VisitMetricsInterface visitMetrics = visit.getVisitMetrics();
		vb.putInt(visitMetrics.getServerSideErrors());
		vb.putInt(visitMetrics.getClientSideErrors());
		vb.putInt(visitMetrics.getFrustratingHighCdnCount());
		vb.putInt(visitMetrics.getFrustratingHighServerCount());
		vb.putInt(visitMetrics.getFrustratingHighNetworkCount());
		vb.putInt(visitMetrics.getFrustratingHighFirstPartyCount());
		vb.putInt(visitMetrics.getFrustratingHighThirdPartyCount());
		// Among the writers in this class, only this layer and the ones wrapping it assign the
		// index's end field.
		rec.getVisitMetaIndex().end = rec.getVisit().getEnd();
		return vb;
	}
	
	/**
	 * Seven more counters, 28 bytes, in the order readToleratingCounts reads them.
	 */
	private WriteableBufferInterface writeToleratingMetrics(VisitEntry rec, BufferDispenserInterface<WriteableBufferInterface> bdi, FileSessionPrimitiveEmitterInterface emitter, int pos) throws IOException {
		WriteableBufferInterface vb = writeVisitMetrics(rec, bdi, emitter, pos + 28); // toleratingSlowActions, frustratingSlowActions, 5x toleratingHigh..Counts
		VisitInterface visit = rec.getVisit();
		VisitMetricsInterface visitMetrics = visit.getVisitMetrics();
		vb.putInt(visitMetrics.getToleratingSlowActions());
		vb.putInt(visitMetrics.getFrustratingSlowActions());
		vb.putInt(visitMetrics.getToleratingHighCdnCount());
		vb.putInt(visitMetrics.getToleratingHighServerCount());
		vb.putInt(visitMetrics.getToleratingHighNetworkCount());
		vb.putInt(visitMetrics.getToleratingHighFirstPartyCount());
		vb.putInt(visitMetrics.getToleratingHighThirdPartyCount());
		return vb;
	}
	
	/**
	 * Last layer: one byte for the end-reason ordinal, read back with
	 * VisitEndReason.fromOrdinalSave.
	 */
	private WriteableBufferInterface writeEndReason(VisitEntry rec, BufferDispenserInterface<WriteableBufferInterface> bdi, FileSessionPrimitiveEmitterInterface emitter, int pos) throws IOException {
		WriteableBufferInterface vb = writeToleratingMetrics(rec, bdi, emitter, pos + 1);
		vb.put((byte)rec.getVisit().getEndReason().ordinal());
		return vb;
	}
	
	/**
	 * For every stored session whose server-side path BT positions are non-empty, emits the
	 * positions as a long array and records a pair of (session reference, array position). The
	 * pairs are packed into one long array, which is emitted too, and its position goes into
	 * metaIndex.visitPathBtWritePos. Example: three sessions, two of them with positions, give an
	 * array of 6 slots with 4 used, trimmed to 4 before emitting.
	 */
	public static void handleVisitRelatedBts(VisitMetaIndex metaIndex, Map<StoredSessionReference, VisitMetadataProvider.SingleSessionVisitStorageLocations> visitRelatedBtDataPositions, 
			FileSessionPrimitiveEmitterInterface emitter) throws IOException {
		// Iterates over a HashMap copy, so changes to the caller's map after this line do not
		// affect the loop. A null map throws NullPointerException here, and the pair order follows
		// HashMap iteration order.
		Map<StoredSessionReference, VisitMetadataProvider.SingleSessionVisitStorageLocations> copy = new HashMap<>(visitRelatedBtDataPositions);
		// Sized for the case where every session contributes one pair.
		long[] visitPathBtPositions = new long[copy.size() * 2];
		int visitPathBtWritePosIndex = 0;
		for(Map.Entry<StoredSessionReference, VisitMetadataProvider.SingleSessionVisitStorageLocations> entry : copy.entrySet()) {
			StoredSessionReference ref = entry.getKey();
			VisitMetadataProvider.SingleSessionVisitStorageLocations locations = entry.getValue();
			if(locations.getServerSidePathBtPositions() != null && !locations.getServerSidePathBtPositions().isEmpty()) {
				// The session reference is reduced to its shortValue() before being widened into
				// the long array, so only its short value is stored.
				visitPathBtPositions[visitPathBtWritePosIndex++] = emitter.emitSessionReference(ref.getUniqueSessionId()).shortValue();
				// Each session's positions are emitted as their own long array, and that array's
				// position follows the session reference.
				long relatedPathBts = emitter.emitLongArray(HashableLongArray.valueOf(locations.getServerSidePathBtPositionsArray()));
				visitPathBtPositions[visitPathBtWritePosIndex++] = relatedPathBts;
			}
		}
		// keep only the written items
		if(visitPathBtWritePosIndex < visitPathBtPositions.length) {
			visitPathBtPositions = Arrays.copyOf(visitPathBtPositions, visitPathBtWritePosIndex);
		}
		// Emitted even when no session qualified. An empty array is then written and its position
		// is still stored in the index.
		long visitPathBtWritePos = emitter.emitLongArray(HashableLongArray.valueOf(visitPathBtPositions));
		metaIndex.visitPathBtWritePos = visitPathBtWritePos;
	}
	
	/**
	 * Each emit method from here on calls one writer and returns a constant.
	 */
	private int emitStatistics(VisitEntry obj, BufferDispenserInterface<WriteableBufferInterface> bdi, PrimitiveEmitterInterface emitter) throws IOException {
		serializeStatistics(obj, bdi, emitter);
		return 77;
	}

	private int emitStatisticsWithIndex(VisitEntry obj, BufferDispenserInterface<WriteableBufferInterface> bdi, PrimitiveEmitterInterface emitter) throws IOException {
		serializeStatisticsWithIndex(obj, bdi, emitter);
		return 48;
	}

	private int emitLegacyVisit(VisitEntry obj, BufferDispenserInterface<WriteableBufferInterface> bdi, PrimitiveEmitterInterface emitter) throws IOException {
		writeLegacyVisit(obj, bdi, emitter);
		return 48;
	}

	private int emitCompactVisit(VisitEntry obj, BufferDispenserInterface<WriteableBufferInterface> bdi, PrimitiveEmitterInterface emitter) throws IOException {
		writeCompactVisit(obj, bdi, emitter);
		return 48;
	}

	private int emitVisitTiming(VisitEntry obj, BufferDispenserInterface<WriteableBufferInterface> bdi, PrimitiveEmitterInterface emitter) throws IOException {
		writeVisitTiming(obj, bdi, emitter);
		return 40;
	}

	private int emitVisitCounters(VisitEntry obj, BufferDispenserInterface<WriteableBufferInterface> bdi, PrimitiveEmitterInterface emitter) throws IOException {
		writeVisitCounters(obj, bdi, emitter);
		return 40;
	}

	/**
	 * Wrappers whose writer needs the file-session emitter cast the generic emitter, so they fail
	 * with ClassCastException for any other emitter type.
	 */
	private int emitFileSessionVisit(VisitEntry obj, BufferDispenserInterface<WriteableBufferInterface> bdi, PrimitiveEmitterInterface emitter) throws IOException {
		writeFileSessionVisit(obj, bdi, (FileSessionPrimitiveEmitterInterface)emitter);
		return 40;
	}

	private int emitConfidentialVisitWithBtData(VisitEntry obj, BufferDispenserInterface<WriteableBufferInterface> bdi, PrimitiveEmitterInterface emitter) throws IOException {
		writeConfidentialVisitWithBtData(obj, bdi, (FileSessionPrimitiveEmitterInterface)emitter);
		return 40;
	}

	private int emitConfidentialVisitWithRelatedBts(VisitEntry obj, BufferDispenserInterface<WriteableBufferInterface> bdi, PrimitiveEmitterInterface emitter) throws IOException {
		writeConfidentialVisitWithRelatedBts(obj, bdi, (FileSessionPrimitiveEmitterInterface)emitter);
		return 40;
	}

	private int emitConfidentialVisitWithManufacturer(VisitEntry obj, BufferDispenserInterface<WriteableBufferInterface> bdi, PrimitiveEmitterInterface emitter) throws IOException {
		writeConfidentialVisitWithManufacturer(obj, bdi, (FileSessionPrimitiveEmitterInterface)emitter);
		return 40;
	}

	private int emitConfidentialVisitWithAppVersion(VisitEntry obj, BufferDispenserInterface<WriteableBufferInterface> bdi, PrimitiveEmitterInterface emitter) throws IOException {
		writeConfidentialVisitWithAppVersion(obj, bdi, (FileSessionPrimitiveEmitterInterface)emitter);
		return 40;
	}
	
	private int emitVisitRecordBase(VisitEntry obj, BufferDispenserInterface<WriteableBufferInterface> bdi, PrimitiveEmitterInterface emitter) throws IOException {
		writeVisitRecordBase(obj, bdi, (FileSessionPrimitiveEmitterInterface)emitter);
		return 40;
	}
	
	private int emitVisitRecordWithMeasures(VisitEntry obj, BufferDispenserInterface<WriteableBufferInterface> bdi, PrimitiveEmitterInterface emitter) throws IOException {
		writeVisitRecordWithMeasures(obj, bdi, (FileSessionPrimitiveEmitterInterface)emitter);
		return 40;
	}	
	
	private int emitVisitRecordWithAdkVersion(VisitEntry obj, BufferDispenserInterface<WriteableBufferInterface> bdi, PrimitiveEmitterInterface emitter) throws IOException {
		writeVisitRecordWithAdkVersion(obj, bdi, (FileSessionPrimitiveEmitterInterface)emitter);
		return 40;
	}
	
	private int emitVisitRecordWithCrashFlag(VisitEntry obj, BufferDispenserInterface<WriteableBufferInterface> bdi, PrimitiveEmitterInterface emitter) throws IOException {
		writeVisitRecordWithCrashFlag(obj, bdi, (FileSessionPrimitiveEmitterInterface)emitter);
		return 40;
	}
	
	private int emitVisit2(VisitEntry obj, BufferDispenserInterface<WriteableBufferInterface> bdi, PrimitiveEmitterInterface emitter) throws IOException {
		writeVisit2(obj, bdi, (FileSessionPrimitiveEmitterInterface)emitter);
		return 40;
	}	
	
	private int emitVisitWithGps(VisitEntry obj, BufferDispenserInterface<WriteableBufferInterface> bdi, PrimitiveEmitterInterface emitter) throws IOException {
		writeVisitWithGps(obj, bdi, (FileSessionPrimitiveEmitterInterface)emitter);
		return 40;
	}	
	
	/**
	 * Calls writeExtendedVisit with no extra room, as version 23 does.
	 */
	private int emitExtendedVisit(VisitEntry obj, BufferDispenserInterface<WriteableBufferInterface> bdi, PrimitiveEmitterInterface emitter) throws IOException {
		writeExtendedVisit(obj, bdi, (FileSessionPrimitiveEmitterInterface)emitter, 0);
		return 40;
	}	
	
	private int emitVisitWithMarker(VisitEntry obj, BufferDispenserInterface<WriteableBufferInterface> bdi, PrimitiveEmitterInterface emitter) throws IOException {
		writeVisitWithMarker(obj, bdi, (FileSessionPrimitiveEmitterInterface)emitter, 0);
		return 40;
	}	
	
	private int emitVisitEndTime(VisitEntry obj, BufferDispenserInterface<WriteableBufferInterface> bdi, PrimitiveEmitterInterface emitter) throws IOException {
		writeVisitEndTime(obj, bdi, (FileSessionPrimitiveEmitterInterface)emitter, 0);
		return 40;
	}	
	
	private int emitExtendedVisitEndTime(VisitEntry obj, BufferDispenserInterface<WriteableBufferInterface> bdi, PrimitiveEmitterInterface emitter) throws IOException {
		writeExtendedVisitEndTime(obj, bdi, (FileSessionPrimitiveEmitterInterface)emitter, 0);
		return 40;
	}
	
	private int emitVisit(VisitEntry obj, BufferDispenserInterface<WriteableBufferInterface> bdi, PrimitiveEmitterInterface emitter) throws IOException {
		writeVisit(obj, bdi, (FileSessionPrimitiveEmitterInterface)emitter, 0);
		return 40;
	}
	
	private int emitCrashFlag(VisitEntry obj, BufferDispenserInterface<WriteableBufferInterface> bdi, PrimitiveEmitterInterface emitter) throws IOException {
		writeCrashFlag(obj, bdi, (FileSessionPrimitiveEmitterInterface)emitter, 0);
		return 40;
	}

	/**
	 * This overload takes the generic emitter. serialize passes a
	 * FileSessionPrimitiveEmitterInterface and so binds to the more specific writeVisitCore
	 * further down. This overload delegates to writeVisitCore1, which always throws.
	 */
	private int writeVisitCore(VisitEntry visitEntry, BufferDispenserInterface<WriteableBufferInterface> bufferDispenser, PrimitiveEmitterInterface primitiveEmitter) throws IOException {
		writeVisitCore1(visitEntry, bufferDispenser, (FileSessionPrimitiveEmitterInterface) primitiveEmitter, 0);
		return 40;
	}

	/**
	 * This method and the ones after it delegate with pos 0 to a method that always throws.
	 */
	private int writeVisitCounters(VisitEntry visitEntry, BufferDispenserInterface<WriteableBufferInterface> bufferDispenser, PrimitiveEmitterInterface primitiveEmitter) throws IOException {
		writeVisitCounters1(visitEntry, bufferDispenser, (FileSessionPrimitiveEmitterInterface) primitiveEmitter, 0);
		return 40;
	}

	private int writeVisitErrors(VisitEntry visitEntry, BufferDispenserInterface<WriteableBufferInterface> bufferDispenser, PrimitiveEmitterInterface primitiveEmitter) throws IOException {
		writeVisitErrors1(visitEntry, bufferDispenser, (FileSessionPrimitiveEmitterInterface) primitiveEmitter, 0);
		return 40;
	}

	private int writeVisitActions(VisitEntry visitEntry, BufferDispenserInterface<WriteableBufferInterface> bufferDispenser, PrimitiveEmitterInterface primitiveEmitter) throws IOException {
		writeVisitActions1(visitEntry, bufferDispenser, (FileSessionPrimitiveEmitterInterface) primitiveEmitter, 0);
		return 40;
	}

	private int writeVisitLocation(VisitEntry visitEntry, BufferDispenserInterface<WriteableBufferInterface> bufferDispenser, PrimitiveEmitterInterface primitiveEmitter) throws IOException {
		writeVisitLocation1(visitEntry, bufferDispenser, (FileSessionPrimitiveEmitterInterface) primitiveEmitter, 0);
		return 40;
	}

	private int writeVisitMeta(VisitEntry visitEntry, BufferDispenserInterface<WriteableBufferInterface> bufferDispenser, PrimitiveEmitterInterface primitiveEmitter) throws IOException {
		writeVisitMeta1(visitEntry, bufferDispenser, (FileSessionPrimitiveEmitterInterface) primitiveEmitter, 0);
		return 40;
	}

		/**
		 * Version 6 reader. It reads the 77-byte identity block with the location spelled out and
		 * then the 107-byte statistics block, 184 bytes, in the order serializeMinor6 and
		 * serializeStatistics wrote them, and only then builds the visit. All fields are read
		 * before any object is created.
		 */
		private void restoreVisitWithLocation(VisitEntry entry, BufferDispenserInterface<ReadableBufferInterface> bufferDispenser, FileSessionPrimitiveResolverInterface primitiveResolver)
				throws IOException {
			
			// The position is taken before the buffer is requested. It is used at the end to
			// register an unfinished visit with its session storage.
			long startPos = bufferDispenser.getPosition();
			// Requests 184 bytes in addition to the entrySize() fetch made in deserialize.
			ReadableBufferInterface buffer1 = bufferDispenser.nextBuffer(184);


			// visit data
			long vId = buffer1.getLong();									// sId
			String sessionId = primitiveResolver.resolveString(buffer1.getLong());		// sessionId
			String clientIP = primitiveResolver.resolveString(buffer1.getLong());		// clientIP
			// The fourth slot, written as zero, is read as a referrer reference and passed to
			// createVisit.
			String referrer = primitiveResolver.resolveString(buffer1.getLong());		// referrer
			String applicationId = primitiveResolver.resolveString(buffer1.getLong());	// applicationId
			int apdexThreshold = buffer1.getInt();									// apdexThreshold
			// The location type is one byte, converted with LocationType.fromValue below.
			byte locationType = buffer1.get();										// location type
			String continent = primitiveResolver.resolveString(buffer1.getLong());		// visitor continent
			String countryId = primitiveResolver.resolveString(buffer1.getLong());		// visitorCountryId
			String localSubdivision = primitiveResolver.resolveString(buffer1.getLong());// visitorLocalSubdivision
			String city = primitiveResolver.resolveString(buffer1.getLong());			// visitorCity
			long startTime = buffer1.getLong();										// startTime
			int numPageViews = buffer1.getInt();									// numPageViews
			int numPageViewsAndActions = buffer1.getInt();							// numPageViewsAndActions
			int apdexSatisfied = buffer1.getInt();									// apdexSatisfied
			int apdexTolerating = buffer1.getInt();									// apdexTolerating
			int apdexFrustrated = buffer1.getInt();									// apdexFrustrated
			long lastModified = buffer1.getLong();									// lastModified
			int numBrowserErrors = buffer1.getInt();								// numBrowserErrors
			int failedActions = buffer1.getInt();									// failedActions
			boolean apdexFrustratedDueToError = buffer1.getBoolean();				// apdexFrustratedDueToError
			byte flags = buffer1.get();												// flags
			String userName = primitiveResolver.resolveString(buffer1.getLong());		// userName
			// The bandwidth float is restored as the visit weight.
			float weight = buffer1.getFloat();										// weight
			// This byte is the experience-zone ordinal that serializeStatistics wrote; it is
			// passed to Zone.fromOrdinalSave below.
			byte userActionType = buffer1.get();									// userActionType

			// visit timing
			String endPageModule = primitiveResolver.resolveString(buffer1.getLong());	// endPageModule - no longer used
			double errorRateEndPage = buffer1.getDouble();						// errorRateEndPage - no longer used
			double keyPerformanceMetricEndPage = buffer1.getDouble();			// keyPerformanceMetricEndPage - no longer used
			String landingPageModule = primitiveResolver.resolveString(buffer1.getLong());	// landingPageModule - no longer used
			double errorRateLandingPage = buffer1.getDouble();						// errorRateLandingPage - no longer used
			double keyPerformanceMetricLandingPage = buffer1.getDouble();			// keyPerformanceMetricLandingPage - no longer used

			// The second argument is false here. Later readers pass true only for native mobile
			// visits.
			Application appDO = primitiveResolver.resolveUEMApplication(applicationId, false);
			// A null application falls back to Application.createDefault(). The UEM configuration
			// falls back first to the resolver's default and then to
			// ApplicationUEMConfiguration.createDefault(), so createVisit gets a value from one of
			// these sources.
			if(appDO == null){
				appDO = Application.createDefault();
			}
			ApplicationUEMConfiguration requestUEMConfig = appDO.getAppUEMConfig();
			if(requestUEMConfig == null) {
				requestUEMConfig = primitiveResolver.resolveDefaultUEMConfig();
			}
			if(requestUEMConfig == null) {
				requestUEMConfig = ApplicationUEMConfiguration.createDefault();
			}
			
			// Builds the location from the type byte and the four resolved strings, because this
			// layout has no location reference.
			ClientLocationInterface clientLocation = new ClientLocation(ClientLocationInterface.LocationType.fromValue(locationType));
			clientLocation.setContinent(continent);
			clientLocation.setCountry(countryId);
			clientLocation.setRegion(localSubdivision);
			clientLocation.setCity(city);

			VisitStore visitStore = primitiveResolver.getVisitStore();
			// Uses the createVisit overload that takes a referrer and a weight. Readers from
			// version 10 on use the one that takes a visit meta-info object.
			VisitInterface visit = Visit.createVisit(vId, entry.getApplicationSystemSequenceNumber(), sessionId, appDO, requestUEMConfig,
							startTime, clientIP, clientLocation, referrer, weight, visitStore);
			entry.setVisit(visit);
			
			visit.setNumPageViews(numPageViews);
			visit.setNumPageViewsAndActions(numPageViewsAndActions);

			// A fresh calculator is built from the stored threshold, filled with the stored counts
			// and flag, and then attached to the visit.
			ApdexCalculator apdexC = new ApdexCalculator(apdexThreshold);
			apdexC.setCountSatisified(apdexSatisfied);
			apdexC.setCountTolerating(apdexTolerating);
			apdexC.setCountFrustrating(apdexFrustrated);
			apdexC.setFrustratedDueToError(apdexFrustratedDueToError);
			visit.setApdexCalculator(apdexC);

			visit.setLastModified(lastModified);
			visit.setNumBrowserErrors(numBrowserErrors);
			visit.setNumFailedActions(failedActions);

			visit.setFlags(flags);
			visit.setUsername(userName);
			visit.setExperienceZone(Zone.fromOrdinalSave(userActionType));
			
			if(!visit.isFinished()) {
				// for previously active visits, we need to add a link to the session storage
				long physicalOffset = startPos - 24L;
				// The body position minus 24 is converted to a logical offset, and that offset is
				// registered on the visit together with the current session reference.
				Integer virtualOffset = physicalToLogicalOffset(physicalOffset);
				visit.addSessionStorageData(primitiveResolver.getSessionReference(), virtualOffset);
			}

		}

		/**
		 * Version 7 reader. It reads 155 bytes in the same order as version 6, except that the
		 * location is one int reference resolved with resolveVisitClientLocation.
		 */
		private void restoreVisit(VisitEntry entry, BufferDispenserInterface<ReadableBufferInterface> bufferDispenser, FileSessionPrimitiveResolverInterface primitiveResolver)
				throws IOException {

		long startPos = bufferDispenser.getPosition();
		// Requests 155 bytes, the entrySize of version 7.
		ReadableBufferInterface buffer1 = bufferDispenser.nextBuffer(155);
		
			// visit data
			long sId = buffer1.getLong();					// sId
			String sessionId = primitiveResolver.resolveString(buffer1.getLong());			// sessionId
			String ip = primitiveResolver.resolveString(buffer1.getLong());					// ip
			// Reads the zero slot of serializeCommonFields as a referrer reference.
			String referrer = primitiveResolver.resolveString(buffer1.getLong());			// referrer
			String applicationId = primitiveResolver.resolveString(buffer1.getLong());			// applicationId
			int apdexThreshold = buffer1.getInt();			// apdexThreshold
			// One int reference replaces the type byte and four strings of version 6.
			ClientLocationInterface clientLocation = primitiveResolver.resolveVisitClientLocation(buffer1.getInt());
			long startTime = buffer1.getLong();				// startTime
			int numPageViews = buffer1.getInt();			// numPageViews
			int numPageViewsAndActions = buffer1.getInt();	// numPageViewsAndActions
			int apdexSatisfied = buffer1.getInt();			// apdexSatisfied
			int apdexTolerating = buffer1.getInt();			// apdexTolerating
			int apdexFrustrated = buffer1.getInt();			// apdexFrustrated
			long lastModified = buffer1.getLong();			// lastModified
			int numBrowserErrors = buffer1.getInt();		// numBrowserErrors
			int failedActions = buffer1.getInt();			// failedActions

			boolean _apdexFrustratedDueToError = buffer1.getBoolean();	// apdexFrustratedDueToError
			byte flags = buffer1.get();						// flags
			String userName = primitiveResolver.resolveString(buffer1.getLong());		// userName
			// As in version 6, the bandwidth float becomes the weight.
			float weight = buffer1.getFloat(); 				// weight
			byte typeByte = buffer1.get(); 					// user action type byte

			String endPageModule = primitiveResolver.resolveString(buffer1.getLong());		// endPageModule - no longer used
			double errorRateEndPage = buffer1.getDouble();				// errorRateEndPage - no longer used
			double keyPerformanceMetricEndPage = buffer1.getDouble();	// keyPerformanceMetricEndPage - no longer used
			String landingPageModule = primitiveResolver.resolveString(buffer1.getLong());		// landingPageModule - no longer used
			double errorRateLandingPage = buffer1.getDouble();				// errorRateLandingPage - no longer used
			double keyPerformanceMetricLandingPage = buffer1.getDouble();	// keyPerformanceMetricLandingPage - no longer used

			Application appDO = primitiveResolver.resolveUEMApplication(applicationId, false);
			if(appDO == null){
				appDO = Application.createDefault();
			}
			ApplicationUEMConfiguration requestUEMConfig = appDO.getAppUEMConfig();
			if(requestUEMConfig == null) {
				requestUEMConfig = primitiveResolver.resolveDefaultUEMConfig();
			}
			if(requestUEMConfig == null) {
				requestUEMConfig = ApplicationUEMConfiguration.createDefault();
			}

			VisitStore visitStore = primitiveResolver.getVisitStore();
			VisitInterface visit = Visit.createVisit(sId, entry.getApplicationSystemSequenceNumber(), sessionId, appDO, requestUEMConfig,
					startTime, ip, clientLocation, referrer, weight, visitStore);
			entry.setVisit(visit);
			
			visit.setNumPageViews(numPageViews);
			visit.setNumPageViewsAndActions(numPageViewsAndActions);

			ApdexCalculator apdexC = new ApdexCalculator(apdexThreshold);
			apdexC.setCountSatisified(apdexSatisfied);
			apdexC.setCountTolerating(apdexTolerating);
			apdexC.setCountFrustrating(apdexFrustrated);
			apdexC.setFrustratedDueToError(_apdexFrustratedDueToError);
			visit.setApdexCalculator(apdexC);

			visit.setLastModified(lastModified);
			visit.setNumBrowserErrors(numBrowserErrors);
			visit.setNumFailedActions(failedActions);

			visit.setFlags(flags);
			visit.setUsername(userName);
			visit.setExperienceZone(Zone.fromOrdinalSave(typeByte));
			
			if(!visit.isFinished()) {
				// for previously active visits, we need to add a link to the session storage
				long physicalOffset = startPos - 24L;
				Integer virtualOffset = physicalToLogicalOffset(physicalOffset);
				visit.addSessionStorageData(primitiveResolver.getSessionReference(), virtualOffset);
			}

		}

		/**
		 * Version 8 reader: the version 7 fields plus an 8-byte business-transaction position at
		 * the end, 163 bytes. If that position cannot be resolved, the IOException propagates to
		 * the caller.
		 */
		private void restoreVisitWithTransactions(VisitEntry entry, BufferDispenserInterface<ReadableBufferInterface> bufferDispenser, FileSessionPrimitiveResolverInterface primitiveResolver)
				throws IOException {

		long startPos = bufferDispenser.getPosition();
		ReadableBufferInterface buffer1 = bufferDispenser.nextBuffer(163);
		

			// visit data
			long sId = buffer1.getLong();					// sId
			String sessionId = primitiveResolver.resolveString(buffer1.getLong());			// sessionId
			String ip = primitiveResolver.resolveString(buffer1.getLong());					// ip
			String referrer = primitiveResolver.resolveString(buffer1.getLong());			// referrer
			String applicationId = primitiveResolver.resolveString(buffer1.getLong());			// applicationId
			int apdexThreshold = buffer1.getInt();			// apdexThreshold
			ClientLocationInterface clientLocation = primitiveResolver.resolveVisitClientLocation(buffer1.getInt());
			long startTime = buffer1.getLong();				// startTime
			int numPageViews = buffer1.getInt();			// numPageViews
			int numPageViewsAndActions = buffer1.getInt();	// numPageViewsAndActions
			int apdexSatisfied = buffer1.getInt();			// apdexSatisfied
			int apdexTolerating = buffer1.getInt();			// apdexTolerating
			int apdexFrustrated = buffer1.getInt();			// apdexFrustrated
			long lastModified = buffer1.getLong();			// lastModified
			int numBrowserErrors = buffer1.getInt();		// numBrowserErrors
			int failedActions = buffer1.getInt();			// failedActions

			boolean _apdexFrustratedDueToError = buffer1.getBoolean();	// apdexFrustratedDueToError
			byte flags = buffer1.get();						// flags
			String userName = primitiveResolver.resolveString(buffer1.getLong());		// userName
			float weight = buffer1.getFloat(); 				// weight
			byte typeByte = buffer1.get(); 					// user action type byte

			String endPageModule = primitiveResolver.resolveString(buffer1.getLong());		// endPageModule - no longer used
			double errorRateEndPage = buffer1.getDouble();				// errorRateEndPage - no longer used
			double keyPerformanceMetricEndPage = buffer1.getDouble();	// keyPerformanceMetricEndPage - no longer used
			String landingPageModule = primitiveResolver.resolveString(buffer1.getLong());		// landingPageModule - no longer used
			double errorRateLandingPage = buffer1.getDouble();				// errorRateLandingPage - no longer used
			double keyPerformanceMetricLandingPage = buffer1.getDouble();	// keyPerformanceMetricLandingPage - no longer used

			// The position is resolved before the visit is created, and the list is attached
			// afterwards with setBusinessTransactionData.
			long visitTransactionsId  = buffer1.getLong();
			List visitTransactions = primitiveResolver.resolveBusinessTransactionData(visitTransactionsId);

			Application appDO = primitiveResolver.resolveUEMApplication(applicationId, false);
			if(appDO == null){
				appDO = Application.createDefault();
			}
			ApplicationUEMConfiguration requestUEMConfig = appDO.getAppUEMConfig();
			if(requestUEMConfig == null) {
				requestUEMConfig = primitiveResolver.resolveDefaultUEMConfig();
			}
			if(requestUEMConfig == null) {
				requestUEMConfig = ApplicationUEMConfiguration.createDefault();
			}

			VisitStore visitStore = primitiveResolver.getVisitStore();
			VisitInterface visit = Visit.createVisit(sId, entry.getApplicationSystemSequenceNumber(), sessionId, appDO, requestUEMConfig,
					startTime, ip, clientLocation, referrer, weight, visitStore);
			entry.setVisit(visit);
			
			visit.setNumPageViews(numPageViews);
			visit.setNumPageViewsAndActions(numPageViewsAndActions);

			ApdexCalculator apdexC = new ApdexCalculator(apdexThreshold);
			apdexC.setCountSatisified(apdexSatisfied);
			apdexC.setCountTolerating(apdexTolerating);
			apdexC.setCountFrustrating(apdexFrustrated);
			apdexC.setFrustratedDueToError(_apdexFrustratedDueToError);
			visit.setApdexCalculator(apdexC);

			visit.setLastModified(lastModified);
			visit.setNumBrowserErrors(numBrowserErrors);
			visit.setNumFailedActions(failedActions);

			visit.setFlags(flags);
			visit.setUsername(userName);
			visit.setExperienceZone(Zone.fromOrdinalSave(typeByte));
			
			visit.setBusinessTransactionData(visitTransactions);
			
			if(!visit.isFinished()) {
				// for previously active visits, we need to add a link to the session storage
				long physicalOffset = startPos - 24L;
				Integer virtualOffset = physicalToLogicalOffset(physicalOffset);
				visit.addSessionStorageData(primitiveResolver.getSessionReference(), virtualOffset);
			}

		}

		/**
		 * Version 9 reader: 115 bytes, the version 8 layout without the six discarded statistics
		 * slots. Unlike the readers before it, a failed username or business-transaction
		 * resolution is logged as a warning, and the visit is still built with a null value in its
		 * place.
		 */
		private void restoreVisitTolerant(VisitEntry entry, BufferDispenserInterface<ReadableBufferInterface> bufferDispenser, FileSessionPrimitiveResolverInterface primitiveResolver) 
				throws IOException {
		
		long startPos = bufferDispenser.getPosition();
		ReadableBufferInterface buffer1 = bufferDispenser.nextBuffer(115);
		
		// visit data
		long sId = buffer1.getLong();					// sId
		String sessionId = primitiveResolver.resolveString(buffer1.getLong());			// sessionId
		String ip = primitiveResolver.resolveString(buffer1.getLong());					// ip
		String referrer = primitiveResolver.resolveString(buffer1.getLong());			// referrer
		String applicationId = primitiveResolver.resolveString(buffer1.getLong());			// applicationId
		int apdexThreshold = buffer1.getInt();			// apdexThreshold
		ClientLocationInterface clientLocation = primitiveResolver.resolveVisitClientLocation(buffer1.getInt());
		long startTime = buffer1.getLong();				// startTime
		int numPageViews = buffer1.getInt();			// numPageViews
		int numPageViewsAndActions = buffer1.getInt();	// numPageViewsAndActions
		int apdexSatisfied = buffer1.getInt();			// apdexSatisfied
		int apdexTolerating = buffer1.getInt();			// apdexTolerating
		int apdexFrustrated = buffer1.getInt();			// apdexFrustrated
		long lastModified = buffer1.getLong();			// lastModified
		int numBrowserErrors = buffer1.getInt();		// numBrowserErrors
		int failedActions = buffer1.getInt();			// failedActions

		boolean _apdexFrustratedDueToError = buffer1.getBoolean();	// apdexFrustratedDueToError
		byte flags = buffer1.get();						// flags

		String userName=null;
		try {
			// getLong runs before resolveString can throw, so the 8 bytes are consumed even on
			// failure and the reads after it stay aligned.
			userName = primitiveResolver.resolveString(buffer1.getLong());		// userName
		} catch (java.io.IOException e) {
			logger.warning("Unable to restore username of visit " + sId + " from session " + primitiveResolver.getSessionReference() + ": " + e.getMessage()); //$NON-NLS-1$
		}

		float weight = buffer1.getFloat(); 				// weight
		byte typeByte = buffer1.get(); 					// user action type byte

		// The position is read outside the try, so the buffer advances whether or not resolution
		// succeeds.
		long visitTransactionsId  = buffer1.getLong();
		List visitTransactions = null;
		try {
			visitTransactions = primitiveResolver.resolveBusinessTransactionData(visitTransactionsId);
		} catch (java.io.IOException e) {
			logger.warning("Unable to restore the business transactions of visit " + sId + " from session " + primitiveResolver.getSessionReference() + ": " + e.getMessage()); //$NON-NLS-1$
		}

		Application appDO = primitiveResolver.resolveUEMApplication(applicationId, false); 
		if(appDO == null) {
			appDO = Application.createDefault();
		}
		ApplicationUEMConfiguration requestUEMConfig = appDO.getAppUEMConfig();
		if(requestUEMConfig == null) {
			requestUEMConfig = primitiveResolver.resolveDefaultUEMConfig();
		}
		if(requestUEMConfig == null) {
			requestUEMConfig = ApplicationUEMConfiguration.createDefault();
		}

		VisitStore visitStore = primitiveResolver.getVisitStore();
		VisitInterface visit = Visit.createVisit(sId, entry.getApplicationSystemSequenceNumber(), sessionId, appDO, requestUEMConfig,
				startTime, ip, clientLocation, referrer, weight, visitStore);
		entry.setVisit(visit);

		visit.setNumPageViews(numPageViews);
		visit.setNumPageViewsAndActions(numPageViewsAndActions);

		ApdexCalculator apdexC = new ApdexCalculator(apdexThreshold);
		apdexC.setCountSatisified(apdexSatisfied);
		apdexC.setCountTolerating(apdexTolerating);
		apdexC.setCountFrustrating(apdexFrustrated);
		apdexC.setFrustratedDueToError(_apdexFrustratedDueToError);
		visit.setApdexCalculator(apdexC);

		visit.setLastModified(lastModified);
		visit.setNumBrowserErrors(numBrowserErrors);
		visit.setNumFailedActions(failedActions);

		visit.setFlags(flags);
		visit.setUsername(userName);
		visit.setExperienceZone(Zone.fromOrdinalSave(typeByte));
		
		// This is null if resolution failed above.
		visit.setBusinessTransactionData(visitTransactions);

		if(!visit.isFinished()) {
			// for previously active visits, we need to add a link to the session storage
			long physicalOffset = startPos - 24L;
			Integer virtualOffset = physicalToLogicalOffset(physicalOffset);
			visit.addSessionStorageData(primitiveResolver.getSessionReference(), virtualOffset);
		}

	}
	
	/**
	 * Version 10 reader: 163 bytes, written as the 40-byte identity block and the 123-byte timing
	 * block. There is no referrer slot. The visit-type int selects a browser or mobile meta-info
	 * object, and the application lookup is told whether the visit is native mobile.
	 */
	private void restoreVisitByType(VisitEntry entry, BufferDispenserInterface<ReadableBufferInterface> bufferDispenser, FileSessionPrimitiveResolverInterface primitiveResolver) 
			throws IOException {
	
	long startPos = bufferDispenser.getPosition();
    ReadableBufferInterface buffer1 = bufferDispenser.nextBuffer(163);

		// visit data
		long sId = buffer1.getLong();					// sId
		String sessionId = primitiveResolver.resolveString(buffer1.getLong());			// sessionId
		String ip = primitiveResolver.resolveString(buffer1.getLong());					// ip
		// The third string is the application reference. Without a referrer slot, the identity
		// block ends after the threshold and location reference at 40 bytes.
		String applicationId = primitiveResolver.resolveString(buffer1.getLong());			// applicationId
		int apdexThreshold = buffer1.getInt();			// apdexThreshold
		ClientLocationInterface clientLocation = primitiveResolver.resolveVisitClientLocation(buffer1.getInt());
		long startTime = buffer1.getLong();				// startTime
		int numPageViews = buffer1.getInt();			// numPageViews
		int numPageViewsAndActions = buffer1.getInt();	// numPageViewsAndActions
		int apdexSatisfied = buffer1.getInt();			// apdexSatisfied
		int apdexTolerating = buffer1.getInt();			// apdexTolerating
		int apdexFrustrated = buffer1.getInt();			// apdexFrustrated
		long lastModified = buffer1.getLong();			// lastModified
		int numBrowserErrors = buffer1.getInt();		// numBrowserErrors
		int failedActions = buffer1.getInt();			// failedActions

		boolean _apdexFrustratedDueToError = buffer1.getBoolean();	// apdexFrustratedDueToError
		byte flags = buffer1.get();						// flags

		String userName=null;
		try {
		userName = primitiveResolver.resolveString(buffer1.getLong());		// userName
		} catch (java.io.IOException e) {
			logger.warning("Unable to restore username of visit " + sId + " from session " + primitiveResolver.getSessionReference() + ": " + e.getMessage()); //$NON-NLS-1$
		}

		// The zone byte comes right after the username, with no bandwidth float in between as in
		// the earlier layouts.
		byte typeByte = buffer1.get(); 					// user action type byte

		// The type int written by writeVisitTiming decides which 56-byte branch follows.
		VisitMetaInfoInterface.VisitType type = VisitMetaInfoInterface.VisitType.fromOrdinal(buffer1.getInt());
		AbstractVisitMetaInfo result = null;
		float weight;
		
		switch (type) {
			case BROWSER:
				// For browser visits this float is read as the weight.
				weight = buffer1.getFloat(); 				// weight
				String userAgentDisplayString = primitiveResolver.resolveString(buffer1.getLong());		// browser
				
				result = new BrowserVisitMetaInfo(userAgentDisplayString, weight);
				
			  // Skips the padding, one float and five longs, 4 + 40 bytes, which completes the
			  // 56-byte part.
			  buffer1.getFloat();		// unused
			  buffer1.getLong();		// unused
			  buffer1.getLong();		// unused
			  buffer1.getLong();		// unused
			  buffer1.getLong();		// unused
			  buffer1.getLong();		// unused
			  
			  break;
		  	case NATIVE_MOBILE:
		    // Mobile visits have seven references, 56 bytes. They are passed to
		    // MobileVisitMetaInfo by position, with empty strings and fixed values for the other
		    // arguments.
		    String manufacturer = primitiveResolver.resolveString(buffer1.getLong());		// manufacturer
		    String deviceName = primitiveResolver.resolveString(buffer1.getLong());		// deviceName
		    String osName = primitiveResolver.resolveString(buffer1.getLong());		// osName
		    String osVersion = primitiveResolver.resolveString(buffer1.getLong());		// osVersion
		    String mobileAppId = primitiveResolver.resolveString(buffer1.getLong());		// mobileAppId
		    String mobileAppVersion = primitiveResolver.resolveString(buffer1.getLong());		// mobileAppVersion
		    String mobileAdkVersion = primitiveResolver.resolveString(buffer1.getLong());		// mobileAdkVersion
		    
		    result = new MobileVisitMetaInfo(osVersion, osName, "", deviceName, manufacturer, //$NON-NLS-1$
		    		mobileAppId, mobileAppVersion, "", "", //$NON-NLS-1$ //$NON-NLS-2$
		    		"", mobileAdkVersion, "", -1.0F, null, "", "", false, false); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		    break;
		  	// Any other type reads nothing here and leaves the meta info null.
		  	default: break;
		}
		
		// Read at offset 115 of the timing block whatever the type, because both branches consumed
		// 56 bytes.
		long visitTransactionsId  = buffer1.getLong();
		List visitTransactions = null;
		try {
			visitTransactions = primitiveResolver.resolveBusinessTransactionData(visitTransactionsId);
		} catch (java.io.IOException e) {
			logger.warning("Unable to restore the business transactions of visit " + sId + " from session " + primitiveResolver.getSessionReference() + ": " + e.getMessage()); //$NON-NLS-1$
		}
		
		// Passes true for native mobile visits and false otherwise.
		Application appDO = primitiveResolver.resolveUEMApplication(applicationId, type == VisitMetaInfoInterface.VisitType.NATIVE_MOBILE); 
		if(appDO == null) {
			appDO = Application.createDefault();
		}
		ApplicationUEMConfiguration requestUEMConfig = appDO.getAppUEMConfig();
		if(requestUEMConfig == null) {
			requestUEMConfig = primitiveResolver.resolveDefaultUEMConfig();
		}
		if(requestUEMConfig == null) {
			requestUEMConfig = ApplicationUEMConfiguration.createDefault();
		}

		VisitStore visitStore = primitiveResolver.getVisitStore();
		// Uses the overload that takes the meta-info object instead of a referrer and a weight.
		VisitInterface visit = Visit.createVisit(sId, entry.getApplicationSystemSequenceNumber(), sessionId, appDO, requestUEMConfig,
				startTime, ip, clientLocation, visitStore, result);
		entry.setVisit(visit);
		
		visit.setNumPageViews(numPageViews);
		visit.setNumPageViewsAndActions(numPageViewsAndActions);

		ApdexCalculator apdexC = new ApdexCalculator(apdexThreshold);
		apdexC.setCountSatisified(apdexSatisfied);
		apdexC.setCountTolerating(apdexTolerating);
		apdexC.setCountFrustrating(apdexFrustrated);
		apdexC.setFrustratedDueToError(_apdexFrustratedDueToError);
		visit.setApdexCalculator(apdexC);

		visit.setLastModified(lastModified);
		visit.setNumBrowserErrors(numBrowserErrors);
		visit.setNumFailedActions(failedActions);

		visit.setFlags(flags);
		visit.setUsername(userName);
		visit.setExperienceZone(Zone.fromOrdinalSave(typeByte));

		visit.setBusinessTransactionData(visitTransactions);
		
		if(!visit.isFinished()) {
			// for previously active visits, we need to add a link to the session storage
			long physicalOffset = startPos - 24L;
			Integer virtualOffset = physicalToLogicalOffset(physicalOffset);
			visit.addSessionStorageData(primitiveResolver.getSessionReference(), virtualOffset);
		}

	}

	/**
	 * Version 11 reader. It reads from the buffer the dispenser already holds, following
	 * writeVisitIdentity and writeVisitWithMetaInfoExtended, 167 bytes. The browser and mobile
	 * parts each consume a float and seven 8-byte slots, 60 bytes, before the business-transaction
	 * position.
	 */
	private void restoreVisitFromSession(VisitEntry visitEntry, BufferDispenserInterface<ReadableBufferInterface> buffer, FileSessionPrimitiveResolverInterface primitiveResolver) throws IOException
	{
		long pos = buffer.getPosition(); // should point to the body

		// read the data.
		ReadableBufferInterface r = buffer.getBuffer();
		
		// Fields come from getBuffer() rather than from a new nextBuffer request, unlike the
		// readers for versions 6 to 10.
		long visitId = r.getLong();
		String visitorID = primitiveResolver.resolveString(r.getLong());
		String sessionID = primitiveResolver.resolveString(r.getLong());
		String appName = primitiveResolver.resolveString(r.getLong());
		int apdexThreshold = r.getInt();
		ClientLocationInterface clientLocation = primitiveResolver.resolveVisitClientLocation(r.getInt());
		long startTime = r.getLong();
		
		int numPageViews = r.getInt();
		int numPageViewsAndActions = r.getInt();
	
		int apdexSatisfied = r.getInt();
		int apdexTolerating = r.getInt();
		int apdexFrustrated = r.getInt();
		
		long lastModified = r.getLong();
		int numBrowserErrors = r.getInt();
		int numFailedActions = r.getInt();
		boolean wasFrustratedDueToError = r.getBoolean();
		byte flags = r.get();
		String username = null;
		try {
			username = primitiveResolver.resolveString(r.getLong());
		} catch (IOException e) {
			logger.warning("Unable to restore username of visit " + visitId + " from session " + primitiveResolver.getSessionReference() + ": "+e.getMessage());
			// keep going
		}
		// Zone ordinal byte, followed by the 4-byte type ordinal.
		byte experienceZoneOrdinal = r.get();
		VisitMetaInfoInterface.VisitType visitType = VisitMetaInfoInterface.VisitType.fromOrdinal(r.getInt());
		AbstractVisitMetaInfo visitMetaInfo = null;
		switch (visitType)
		{
		case BROWSER:
			// Browser part: the bandwidth float, the user-agent reference and six ignored slots.
			float clientScreenResolution = r.getFloat();
			String clientPlatform = primitiveResolver.resolveString(r.getLong());
			visitMetaInfo = new BrowserVisitMetaInfo(clientPlatform, clientScreenResolution);
			r.getLong(); // ignore
			r.getLong(); // ignore
			r.getLong(); // ignore
			r.getLong(); // ignore
			r.getLong(); // ignore
			r.getLong(); // ignore
			break;
		case NATIVE_MOBILE:
			// Mobile part: the bandwidth float, then seven references.
			clientScreenResolution = r.getFloat();
			String screenOrientation = primitiveResolver.resolveString(r.getLong());
			clientPlatform = primitiveResolver.resolveString(r.getLong());
			String firstOpenOfApp = primitiveResolver.resolveString(r.getLong());
			String crash = primitiveResolver.resolveString(r.getLong());
			String lastSwipe = primitiveResolver.resolveString(r.getLong());
			String lastHomeButtonClick = primitiveResolver.resolveString(r.getLong());
			String error = primitiveResolver.resolveString(r.getLong());
			visitMetaInfo = new MobileVisitMetaInfo(crash, firstOpenOfApp, "", clientPlatform, screenOrientation, lastSwipe, lastHomeButtonClick, "", "", "", error, "", clientScreenResolution, null, "", "", false, false);
			break;
		default:
			break;
		}
		// In this version the business-transaction position is read from the record.
		long btInfoPos = r.getLong();
		
		List businessTransactions = null;
		try {
			businessTransactions = primitiveResolver.resolveBusinessTransactionData(btInfoPos);
		} catch (IOException e) {
			logger.warning("Unable to restore the business transactions of visit " + visitId + " from session " + primitiveResolver.getSessionReference() + ": "+e.getMessage());
			// keep going
		}
		
		// create the visit object.
		Application app = primitiveResolver.resolveUEMApplication(appName, visitType == VisitMetaInfoInterface.VisitType.NATIVE_MOBILE) ;
		if (app == null) 
			app = Application.createDefault();
		ApplicationUEMConfiguration appUEMconfig = app.getAppUEMConfig();
		if (appUEMconfig == null) {
			appUEMconfig = primitiveResolver.resolveDefaultUEMConfig();
		}
		if (appUEMconfig == null) {
			appUEMconfig = ApplicationUEMConfiguration.createDefault();
		}
		
		final VisitStore visitStore = primitiveResolver.getVisitStore(); 
		
		VisitInterface visit = Visit.createVisit(visitId, visitEntry.getApplicationSystemSequenceNumber(), visitorID,
				                                 app, appUEMconfig, startTime, sessionID, clientLocation, visitStore, visitMetaInfo);
		visitEntry.setVisit(visit);
		visit.setNumPageViews(numPageViews);
		visit.setNumPageViewsAndActions(numPageViewsAndActions);
		ApdexCalculator apdexCalculator = new ApdexCalculator(apdexThreshold);
		apdexCalculator.setCountSatisified(apdexSatisfied);
		apdexCalculator.setCountTolerating(apdexTolerating);
		apdexCalculator.setCountFrustrating(apdexFrustrated);
		apdexCalculator.setFrustratedDueToError(wasFrustratedDueToError);
		visit.setApdexCalculator(apdexCalculator);
		
		visit.setLastModified(lastModified);
		visit.setNumBrowserErrors(numBrowserErrors);
		visit.setNumFailedActions(numFailedActions);
		visit.setFlags(flags);
		visit.setUsername(username);
		visit.setExperienceZone(Zone.fromOrdinalSave(experienceZoneOrdinal));
		
		visit.setBusinessTransactionData(businessTransactions);
		
		if (!visit.isFinished())
		{
			// pos is the position read before any field. Minus 24, it is converted to the logical
			// offset registered for an unfinished visit.
			Integer sessionStore = physicalToLogicalOffset(pos - 24L);
			visit.addSessionStorageData(primitiveResolver.getSessionReference(), sessionStore);
		}
	}


	/**
	 * Version 12 reader: the same layout as version 11, but every string reference, including the
	 * username, is resolved with resolveVisitString.
	 */
	private void restoreVisitWithVisitStrings(VisitEntry visitEntry, BufferDispenserInterface<ReadableBufferInterface> buffer, FileSessionPrimitiveResolverInterface primitiveResolver) throws IOException
	{
		long pos = buffer.getPosition(); // should point to the body

		// read the data.
		ReadableBufferInterface r = buffer.getBuffer();
		
		long visitId = r.getLong();
		String visitorID = primitiveResolver.resolveVisitString(r.getLong());
		String sessionID = primitiveResolver.resolveVisitString(r.getLong());
		String appName = primitiveResolver.resolveVisitString(r.getLong());
		int apdexThreshold = r.getInt();
		ClientLocationInterface clientLocation = primitiveResolver.resolveVisitClientLocation(r.getInt());
		long startTime = r.getLong();
		
		int numPageViews = r.getInt();
		int numPageViewsAndActions = r.getInt();
	
		int apdexSatisfied = r.getInt();
		int apdexTolerating = r.getInt();
		int apdexFrustrated = r.getInt();
		
		long lastModified = r.getLong();
		int numBrowserErrors = r.getInt();
		int numFailedActions = r.getInt();
		boolean wasFrustratedDueToError = r.getBoolean();
		byte flags = r.get();
		String username = null;
		try {
			// A resolution failure is logged and the username stays null; the 8 bytes have already
			// been consumed.
			username = primitiveResolver.resolveVisitString(r.getLong());
		} catch (IOException e) {
			logger.warning("Unable to restore username of visit " + visitId + " from session " + primitiveResolver.getSessionReference() + ": "+e.getMessage());
			// keep going
		}
		byte experienceZoneOrdinal = r.get();
		VisitMetaInfoInterface.VisitType visitType = VisitMetaInfoInterface.VisitType.fromOrdinal(r.getInt());
		AbstractVisitMetaInfo visitMetaInfo = null;
		switch (visitType)
		{
		case BROWSER:
			float clientScreenResolution = r.getFloat();
			String clientPlatform = primitiveResolver.resolveVisitString(r.getLong());
			visitMetaInfo = new BrowserVisitMetaInfo(clientPlatform, clientScreenResolution);
			r.getLong(); // ignore
			r.getLong(); // ignore
			r.getLong(); // ignore
			r.getLong(); // ignore
			r.getLong(); // ignore
			r.getLong(); // ignore
			break;
		case NATIVE_MOBILE:
			clientScreenResolution = r.getFloat();
			String screenOrientation = primitiveResolver.resolveVisitString(r.getLong());
			clientPlatform = primitiveResolver.resolveVisitString(r.getLong());
			String firstOpenOfApp = primitiveResolver.resolveVisitString(r.getLong());
			String crash = primitiveResolver.resolveVisitString(r.getLong());
			String lastSwipe = primitiveResolver.resolveVisitString(r.getLong());
			String lastHomeButtonClick = primitiveResolver.resolveVisitString(r.getLong());
			String error = primitiveResolver.resolveVisitString(r.getLong());
			visitMetaInfo = new MobileVisitMetaInfo(crash, firstOpenOfApp, "", clientPlatform, screenOrientation, lastSwipe, lastHomeButtonClick, "", "", "", error, "", clientScreenResolution, null, "", "", false, false);
			break;
		default:
			break;
		}
		long btInfoPos = r.getLong();
		
		List businessTransactions = null;
		try {
			businessTransactions = primitiveResolver.resolveBusinessTransactionData(btInfoPos);
		} catch (IOException e) {
			logger.warning("Unable to restore the business transactions of visit " + visitId + " from session " + primitiveResolver.getSessionReference() + ": "+e.getMessage());
			// keep going
		}
		
		// create the visit object.
		Application app = primitiveResolver.resolveUEMApplication(appName, visitType == VisitMetaInfoInterface.VisitType.NATIVE_MOBILE) ;
		if (app == null) 
			app = Application.createDefault();
		ApplicationUEMConfiguration appUEMconfig = app.getAppUEMConfig();
		if (appUEMconfig == null) {
			appUEMconfig = primitiveResolver.resolveDefaultUEMConfig();
		}
		if (appUEMconfig == null) {
			appUEMconfig = ApplicationUEMConfiguration.createDefault();
		}

		final VisitStore visitStore = primitiveResolver.getVisitStore(); 
		
		VisitInterface visit = Visit.createVisit(visitId, visitEntry.getApplicationSystemSequenceNumber(), visitorID,
				                                 app, appUEMconfig, startTime, sessionID, clientLocation, visitStore, visitMetaInfo);
		visitEntry.setVisit(visit);
		visit.setNumPageViews(numPageViews);
		visit.setNumPageViewsAndActions(numPageViewsAndActions);
		ApdexCalculator apdexCalculator = new ApdexCalculator(apdexThreshold);
		apdexCalculator.setCountSatisified(apdexSatisfied);
		apdexCalculator.setCountTolerating(apdexTolerating);
		apdexCalculator.setCountFrustrating(apdexFrustrated);
		apdexCalculator.setFrustratedDueToError(wasFrustratedDueToError);
		visit.setApdexCalculator(apdexCalculator);
		
		visit.setLastModified(lastModified);
		visit.setNumBrowserErrors(numBrowserErrors);
		visit.setNumFailedActions(numFailedActions);
		visit.setFlags(flags);
		visit.setUsername(username);
		visit.setExperienceZone(Zone.fromOrdinalSave(experienceZoneOrdinal));
		
		visit.setBusinessTransactionData(businessTransactions);
		
		if (!visit.isFinished())
		{
			Integer sessionStore = physicalToLogicalOffset(pos - 24L);
			visit.addSessionStorageData(primitiveResolver.getSessionReference(), sessionStore); 
		}
	}


	/**
	 * Version 13 reader: version 12's layout, with the username resolved as a confidential visit
	 * string and the visit marked as coming from a stored session.
	 */
	private void restoreVisitFromStoredSession(VisitEntry visitEntry, BufferDispenserInterface<ReadableBufferInterface> buffer, FileSessionPrimitiveResolverInterface primitiveResolver) throws IOException
	{
		long pos = buffer.getPosition(); // should point to the body

		// read the data.
		ReadableBufferInterface r = buffer.getBuffer();
		
		long visitId = r.getLong();
		String visitorID = primitiveResolver.resolveVisitString(r.getLong());
		String sessionID = primitiveResolver.resolveVisitString(r.getLong());
		String appName = primitiveResolver.resolveVisitString(r.getLong());
		int apdexThreshold = r.getInt();
		ClientLocationInterface clientLocation = primitiveResolver.resolveVisitClientLocation(r.getInt());
		long startTime = r.getLong();
		
		int numPageViews = r.getInt();
		int numPageViewsAndActions = r.getInt();
	
		int apdexSatisfied = r.getInt();
		int apdexTolerating = r.getInt();
		int apdexFrustrated = r.getInt();
		
		long lastModified = r.getLong();
		int numBrowserErrors = r.getInt();
		int numFailedActions = r.getInt();
		boolean wasFrustratedDueToError = r.getBoolean();
		byte flags = r.get();
		String username = null;
		try {
			// If resolution fails, the assert fires only when assertions are enabled. Otherwise a
			// warning is logged and the username stays null.
			username = primitiveResolver.resolveConfidentialVisitString(r.getLong());
		} catch (IOException e) {
			// should not happen
			assert false : "Unable to restore username of visit " + visitId + " from session " + primitiveResolver.getSessionReference() + ": "+e.getMessage();
			logger.warning("Unable to restore username of visit " + visitId + " from session " + primitiveResolver.getSessionReference() + ": "+e.getMessage());
			// keep going
		}
		byte experienceZoneOrdinal = r.get();
		VisitMetaInfoInterface.VisitType visitType = VisitMetaInfoInterface.VisitType.fromOrdinal(r.getInt());
		AbstractVisitMetaInfo visitMetaInfo = null;
		switch (visitType)
		{
		case BROWSER:
			float clientScreenResolution = r.getFloat();
			String clientPlatform = primitiveResolver.resolveVisitString(r.getLong());
			visitMetaInfo = new BrowserVisitMetaInfo(clientPlatform, clientScreenResolution);
			r.getLong(); // ignore
			r.getLong(); // ignore
			r.getLong(); // ignore
			r.getLong(); // ignore
			r.getLong(); // ignore
			r.getLong(); // ignore
			break;
		case NATIVE_MOBILE:
			clientScreenResolution = r.getFloat();
			String screenOrientation = primitiveResolver.resolveVisitString(r.getLong());
			clientPlatform = primitiveResolver.resolveVisitString(r.getLong());
			String firstOpenOfApp = primitiveResolver.resolveVisitString(r.getLong());
			String crash = primitiveResolver.resolveVisitString(r.getLong());
			String lastSwipe = primitiveResolver.resolveVisitString(r.getLong());
			String lastHomeButtonClick = primitiveResolver.resolveVisitString(r.getLong());
			String error = primitiveResolver.resolveVisitString(r.getLong());
			visitMetaInfo = new MobileVisitMetaInfo(crash, firstOpenOfApp, "", clientPlatform, screenOrientation, lastSwipe, lastHomeButtonClick, "", "", "", error, "", clientScreenResolution, null, "", "", false, false);
			break;
		default:
			break;
		}
		long btInfoPos = r.getLong();
		
		List businessTransactions = null;
		try {
			businessTransactions = primitiveResolver.resolveBusinessTransactionData(btInfoPos);
		} catch (IOException e) {
			assert false : "Unable to restore the business transactions of visit " + visitId + " from session " + primitiveResolver.getSessionReference() + ": "+e.getMessage();
			logger.warning("Unable to restore the business transactions of visit " + visitId + " from session " + primitiveResolver.getSessionReference() + ": "+e.getMessage());
			// keep going
		}
		
		// create the visit object.
		Application app = primitiveResolver.resolveUEMApplication(appName, visitType == VisitMetaInfoInterface.VisitType.NATIVE_MOBILE) ;
		if (app == null) 
			app = Application.createDefault();
		ApplicationUEMConfiguration appUEMconfig = app.getAppUEMConfig();
		if (appUEMconfig == null) {
			appUEMconfig = primitiveResolver.resolveDefaultUEMConfig();
		}
		if (appUEMconfig == null) {
			appUEMconfig = ApplicationUEMConfiguration.createDefault();
		}

		final VisitStore visitStore = primitiveResolver.getVisitStore(); 
		
		VisitInterface visit = Visit.createVisit(visitId, visitEntry.getApplicationSystemSequenceNumber(), visitorID,
				                                 app, appUEMconfig, startTime, sessionID, clientLocation, visitStore, visitMetaInfo);
		// Set right after creation, before the entry receives the visit. Every reader from version
		// 13 on does this.
		visit.setOriginsFromStoredSession(true);

		visitEntry.setVisit(visit);
		visit.setNumPageViews(numPageViews);
		visit.setNumPageViewsAndActions(numPageViewsAndActions);
		ApdexCalculator apdexCalculator = new ApdexCalculator(apdexThreshold);
		apdexCalculator.setCountSatisified(apdexSatisfied);
		apdexCalculator.setCountTolerating(apdexTolerating);
		apdexCalculator.setCountFrustrating(apdexFrustrated);
		apdexCalculator.setFrustratedDueToError(wasFrustratedDueToError);
		visit.setApdexCalculator(apdexCalculator);
		
		visit.setLastModified(lastModified);
		visit.setNumBrowserErrors(numBrowserErrors);
		visit.setNumFailedActions(numFailedActions);
		visit.setFlags(flags);
		visit.setUsername(username);
		visit.setExperienceZone(Zone.fromOrdinalSave(experienceZoneOrdinal));
		
		visit.setBusinessTransactionData(businessTransactions);
		
		if (!visit.isFinished())
		{
			Integer sessionStore = physicalToLogicalOffset(pos - 24L);
			visit.addSessionStorageData(primitiveResolver.getSessionReference(), sessionStore); 
		}
	}

	
	/**
	 * Version 14 reader. It reads the same fields as version 13, but takes the
	 * business-transaction position from the entry's VisitMetaIndex instead of the record. This
	 * matches a writer that keeps the position only in the index. Without an index, the list stays
	 * null.
	 */
	private void restoreVisitFromMetaIndex(VisitEntry visitEntry, BufferDispenserInterface<ReadableBufferInterface> buffer, FileSessionPrimitiveResolverInterface primitiveResolver) throws IOException
	{
		long pos = buffer.getPosition(); // should point to the body

		// read the data.
		ReadableBufferInterface r = buffer.getBuffer();
		
		long visitId = r.getLong();
		String visitorID = primitiveResolver.resolveVisitString(r.getLong());
		String sessionID = primitiveResolver.resolveVisitString(r.getLong());
		String appName = primitiveResolver.resolveVisitString(r.getLong());
		int apdexThreshold = r.getInt();
		ClientLocationInterface clientLocation = primitiveResolver.resolveVisitClientLocation(r.getInt());
		long startTime = r.getLong();
		
		int numPageViews = r.getInt();
		int numPageViewsAndActions = r.getInt();
	
		int apdexSatisfied = r.getInt();
		int apdexTolerating = r.getInt();
		int apdexFrustrated = r.getInt();
		
		long lastModified = r.getLong();
		int numBrowserErrors = r.getInt();
		int numFailedActions = r.getInt();
		boolean wasFrustratedDueToError = r.getBoolean();
		byte flags = r.get();
		String username = null;
		try {
			username = primitiveResolver.resolveConfidentialVisitString(r.getLong());
		} catch (IOException e) {
			// should not happen
			assert false : "Unable to restore username of visit " + visitId + " from session " + primitiveResolver.getSessionReference() + ": "+e.getMessage();
			logger.warning("Unable to restore username of visit " + visitId + " from session " + primitiveResolver.getSessionReference() + ": "+e.getMessage());
			// keep going
		}
		byte experienceZoneOrdinal = r.get();
		VisitMetaInfoInterface.VisitType visitType = VisitMetaInfoInterface.VisitType.fromOrdinal(r.getInt());
		AbstractVisitMetaInfo visitMetaInfo = null;
		switch (visitType)
		{
		case BROWSER:
			float clientScreenResolution = r.getFloat();
			String clientPlatform = primitiveResolver.resolveVisitString(r.getLong());
			visitMetaInfo = new BrowserVisitMetaInfo(clientPlatform, clientScreenResolution);
			r.getLong(); // ignore
			r.getLong(); // ignore
			r.getLong(); // ignore
			r.getLong(); // ignore
			r.getLong(); // ignore
			r.getLong(); // ignore
			break;
		case NATIVE_MOBILE:
			clientScreenResolution = r.getFloat();
			String screenOrientation = primitiveResolver.resolveVisitString(r.getLong());
			clientPlatform = primitiveResolver.resolveVisitString(r.getLong());
			String firstOpenOfApp = primitiveResolver.resolveVisitString(r.getLong());
			String crash = primitiveResolver.resolveVisitString(r.getLong());
			String lastSwipe = primitiveResolver.resolveVisitString(r.getLong());
			String lastHomeButtonClick = primitiveResolver.resolveVisitString(r.getLong());
			String error = primitiveResolver.resolveVisitString(r.getLong());
			visitMetaInfo = new MobileVisitMetaInfo(crash, firstOpenOfApp, "", clientPlatform, screenOrientation, lastSwipe, lastHomeButtonClick, "", "", "", error, "", clientScreenResolution, null, "", "", false, false);
			break;
		default:
			break;
		}
		
		List businessTransactions = null;
		// Runs only when the entry carries an index. With assertions enabled, the assert checks
		// that the index belongs to this visit ID.
		if (visitEntry.getVisitMetaIndex() != null)
		{
			assert visitEntry.getVisitMetaIndex().getVisitID() == visitId;
			// visitBtWritePos is the position the writer stored in the index.
			long btVisitInfoPos = visitEntry.getVisitMetaIndex().visitBtWritePos;
			
			try {
				businessTransactions = primitiveResolver.resolveBusinessTransactionData(btVisitInfoPos);
			} catch (IOException e) {
				assert false : "Unable to restore the business transactions of visit " + visitId + " from session " + primitiveResolver.getSessionReference() + ": "+e.getMessage();
				logger.warning("Unable to restore the business transactions of visit " + visitId + " from session " + primitiveResolver.getSessionReference() + ": "+e.getMessage());
				// keep going
			}
		}
		
		// create the visit object.
		Application app = primitiveResolver.resolveUEMApplication(appName, visitType == VisitMetaInfoInterface.VisitType.NATIVE_MOBILE) ;
		if (app == null) 
			app = Application.createDefault();
		ApplicationUEMConfiguration appUEMconfig = app.getAppUEMConfig();
		if (appUEMconfig == null) {
			appUEMconfig = primitiveResolver.resolveDefaultUEMConfig();
		}
		if (appUEMconfig == null) {
			appUEMconfig = ApplicationUEMConfiguration.createDefault();
		}

		final VisitStore visitStore = primitiveResolver.getVisitStore(); 
		
		VisitInterface visit = Visit.createVisit(visitId, visitEntry.getApplicationSystemSequenceNumber(), visitorID,
				                                 app, appUEMconfig, startTime, sessionID, clientLocation, visitStore, visitMetaInfo);
		visit.setOriginsFromStoredSession(true);

		visitEntry.setVisit(visit);
		visit.setNumPageViews(numPageViews);
		visit.setNumPageViewsAndActions(numPageViewsAndActions);
		ApdexCalculator apdexCalculator = new ApdexCalculator(apdexThreshold);
		apdexCalculator.setCountSatisified(apdexSatisfied);
		apdexCalculator.setCountTolerating(apdexTolerating);
		apdexCalculator.setCountFrustrating(apdexFrustrated);
		apdexCalculator.setFrustratedDueToError(wasFrustratedDueToError);
		visit.setApdexCalculator(apdexCalculator);
		
		visit.setLastModified(lastModified);
		visit.setNumBrowserErrors(numBrowserErrors);
		visit.setNumFailedActions(numFailedActions);
		visit.setFlags(flags);
		visit.setUsername(username);
		visit.setExperienceZone(Zone.fromOrdinalSave(experienceZoneOrdinal));
		
		visit.setBusinessTransactionData(businessTransactions);
		
		if (!visit.isFinished())
		{
			Integer sessionStore = physicalToLogicalOffset(pos - 24L);
			visit.addSessionStorageData(primitiveResolver.getSessionReference(), sessionStore); 
		}
	}

    /**
     * Version 18 reader. After the zone byte it reads the audio and video stream counts and the
     * converted-by measures reference; the browser or mobile part is a float and ten 8-byte slots.
     * The business-transaction position comes from the index.
     */
    @SuppressWarnings("unchecked")
	private void restoreVisitBasic(VisitEntry poolEntry, BufferDispenserInterface<ReadableBufferInterface> bd, FileSessionPrimitiveResolverInterface r) throws IOException
    {
        // The position before any read, used later for the session-storage offset of an unfinished
        // visit.
        long far_sz = bd.getPosition();
        ReadableBufferInterface fb = bd.getBuffer();

        long id = fb.getLong();

        String sessionID = r.resolveVisitString(fb.getLong());
        String userID = r.resolveVisitString(fb.getLong());
        String applicationID = r.resolveVisitString(fb.getLong());
        int apdexThreshold = fb.getInt();
        ClientLocationInterface clientLoc = r.resolveVisitClientLocation(fb.getInt());

        long startTime = fb.getLong();
        int pageViews = fb.getInt();
        int pageViewsAndActions = fb.getInt();
        int satisfiedCount = fb.getInt();
        int toleratingCount= fb.getInt();
        int frustratedCount= fb.getInt();
        long lastModified = fb.getLong();

        int browserErrors = fb.getInt();
        int cancelledActions = fb.getInt();
        boolean frustratedDueToError = fb.getBoolean();
        byte flags = fb.get();

		String username = null;
        try {
            username = r.resolveConfidentialVisitString(fb.getLong());
        } catch (IOException e) {
            assert false : "Unable to restore username of visit " + id + " from session " + r.getSessionReference() + ": " + e.getMessage();
            logger.warning("Unable to restore username of visit " + id + " from session " + r.getSessionReference() + ": " + e.getMessage());
        }
        byte zoneOrdinal = fb.get();
        int audioStreamCount = fb.getInt();
        int videoStreamCount = fb.getInt();
        
		// readConvertedMeasures consumes the 8-byte reference whether or not the JSON can be
		// parsed.
		List<StaticMeasureKey> convertedByMeasures = readConvertedMeasures(r, fb);
        
        VisitMetaInfoInterface.VisitType visitType = VisitMetaInfoInterface.VisitType.fromOrdinal(fb.getInt());
        float cpm = 0f;
        String brUserAgent = null;		
        AbstractVisitMetaInfo visitInfo = null;

        switch(visitType) {
            case BROWSER:
                cpm = fb.getFloat();
                brUserAgent = r.resolveVisitString(fb.getLong());
                visitInfo = new BrowserVisitMetaInfo(brUserAgent, cpm);
                // Nine skipped slots complete the ten 8-byte slots of the browser part.
                fb.getLong(); // skip mobile specific string stuff
                fb.getLong();
                fb.getLong();
                fb.getLong();
                fb.getLong();
                fb.getLong();
                fb.getLong();
                fb.getLong();
                fb.getLong();
            break;
            case NATIVE_MOBILE: 
                cpm = fb.getFloat();
                // Mobile part: ten references, passed to MobileVisitMetaInfo by position.
                String userAgent = r.resolveVisitString(fb.getLong());
                String hardwareIdentifier = r.resolveVisitString(fb.getLong());
                String operatingSystemVersion = r.resolveVisitString(fb.getLong());
                String operatingSystemVersionLong = r.resolveVisitString(fb.getLong());
                String operatingSystem = r.resolveVisitString(fb.getLong());
                String applicationState = r.resolveVisitString(fb.getLong());
                String deviceOrientation = r.resolveVisitString(fb.getLong());
                String supportId = r.resolveVisitString(fb.getLong());
                String applicationVersion = r.resolveVisitString(fb.getLong());
                String applicationVersionLabel = r.resolveVisitString(fb.getLong());
                visitInfo = new MobileVisitMetaInfo(operatingSystemVersionLong, operatingSystemVersion, operatingSystem,
							hardwareIdentifier, userAgent, applicationState, deviceOrientation,
							applicationVersion, applicationVersionLabel, "", supportId, "", cpm, null, "", "", false, false);
				break;
            default:
                break;
        }

        // No position is read from the record; it comes from the index when there is one.
        List businessTransactionData = null;
        if(poolEntry.getVisitMetaIndex() != null){
            assert poolEntry.getVisitMetaIndex().getVisitID() == id;
            long pos = poolEntry.getVisitMetaIndex().visitBtWritePos;
            try {
                businessTransactionData = r.resolveBusinessTransactionData(pos);
            } catch (IOException e) {
                assert false : "Unable to restore the business transactions of visit " + id + " from session " + r.getSessionReference() + ": " + e.getMessage();
                logger.warning("Unable to restore the business transactions of visit " + id + " from session " + r.getSessionReference() + ": " + e.getMessage());
            }
        }
        
        Application app = r.resolveUEMApplication(applicationID, visitType == VisitMetaInfoInterface.VisitType.NATIVE_MOBILE);
        if(app == null) {
        	app = Application.createDefault();
        }
        
        ApplicationUEMConfiguration appUEMConfig = app.getAppUEMConfig();
        if (appUEMConfig == null)
			appUEMConfig = r.resolveDefaultUEMConfig();
        if (appUEMConfig == null) {
        	appUEMConfig = ApplicationUEMConfiguration.createDefault();
        }

        VisitStore visitStore = r.getVisitStore();
        
        
        final VisitInterface vRet = Visit.createVisit(
            id, poolEntry.getApplicationSystemSequenceNumber(),
            sessionID, app, appUEMConfig, startTime, userID, clientLoc, visitStore, visitInfo);
            
        // Marked as coming from a stored session, as in the readers for versions 13 and 14.
        vRet.setOriginsFromStoredSession(true);
        poolEntry.setVisit(vRet);

        vRet.setNumPageViews(pageViews);
        vRet.setNumPageViewsAndActions(pageViewsAndActions);
        ApdexCalculator apdexCalculator = new ApdexCalculator(apdexThreshold);
        apdexCalculator.setCountSatisified(satisfiedCount);
        apdexCalculator.setCountTolerating(toleratingCount);
        apdexCalculator.setCountFrustrating(frustratedCount);
        apdexCalculator.setFrustratedDueToError(frustratedDueToError);
        vRet.setApdexCalculator(apdexCalculator);
        vRet.setLastModified(lastModified);
        vRet.setNumBrowserErrors(browserErrors);
        vRet.setNumFailedActions(cancelledActions);
        vRet.setFlags(flags);
        vRet.setUsername(username);
        vRet.setExperienceZone(Zone.fromOrdinalSave(zoneOrdinal));
        // Stream counts and measures are applied after creation; the earlier layouts have no such
        // fields.
        vRet.setAudioStreamCount(audioStreamCount);
        vRet.setVideoStreamCount(videoStreamCount);
		vRet.setConvertedByMeasures(convertedByMeasures);
        vRet.setBusinessTransactionData(businessTransactionData);

        if (!vRet.isFinished()){
            Integer logicalOffsetInt = physicalToLogicalOffset(far_sz - 24L);
            vRet.addSessionStorageData(r.getSessionReference(), logicalOffsetInt);
        }
    }

    /**
     * Reads the 8-byte JSON reference and rebuilds StaticMeasureKeys from the array of property
     * maps. Plain strings in the array are skipped, and a null JSON string gives an empty list.
     * Any exception, such as a failed resolution or a result that is not an array, is logged as
     * SEVERE, and the keys parsed so far are returned.
     */
    @SuppressWarnings("unchecked")
	private static final List<StaticMeasureKey> readConvertedMeasures(FileSessionPrimitiveResolverInterface fspri, ReadableBufferInterface fb) {
        // Starts with capacity 1; the returned list is never null.
        List<StaticMeasureKey> keys = new ArrayList<StaticMeasureKey>(1);		
        try {
            // getLong runs first, so even when resolution or parsing fails the buffer has moved
            // past the 8-byte slot.
            final String jsonData = fspri.resolveString(fb.getLong());
            if(jsonData != null ) {
                Object[] data = (Object[])JSON.parse(jsonData);
                for(Object object : data) {
                    // Elements that are not strings are cast to Map. Any other type raises
                    // ClassCastException, which ends the loop through the catch below.
                    if(!(object instanceof String)) {
                        keys.add(StaticMeasureKey.fromPropertyMap((Map)object));
                    }
                }
            }
        } catch(Exception e) {
            logger.log(Level.SEVERE, "Could not restore StaticMeasureKeys for converted measure! ", e);
        }
        return keys;
    }

    /**
     * Version 19 reader: version 18 plus the mobile ADK version reference. Browser visits skip ten
     * slots and mobile visits read eleven references.
     */
    @SuppressWarnings("unchecked")
	private void restoreVisitExtended(VisitEntry poolEntry, BufferDispenserInterface<ReadableBufferInterface> bd, FileSessionPrimitiveResolverInterface r) throws IOException
    {
        long far_sz = bd.getPosition();
        ReadableBufferInterface fb = bd.getBuffer();

        long id = fb.getLong();

        String sessionID = r.resolveVisitString(fb.getLong());
        String userID = r.resolveVisitString(fb.getLong());
        String applicationID = r.resolveVisitString(fb.getLong());
        int apdexThreshold = fb.getInt();
        ClientLocationInterface clientLoc = r.resolveVisitClientLocation(fb.getInt());

        long startTime = fb.getLong();
        int pageViews = fb.getInt();
        int pageViewsAndActions = fb.getInt();
        int satisfiedCount = fb.getInt();
        int toleratingCount= fb.getInt();
        int frustratedCount= fb.getInt();
        long lastModified = fb.getLong();

        int browserErrors = fb.getInt();
        int cancelledActions = fb.getInt();
        boolean frustratedDueToError = fb.getBoolean();
        byte flags = fb.get();

		String username = null;
        try {
            username = r.resolveConfidentialVisitString(fb.getLong());
        } catch (IOException e) {
            assert false : "Unable to restore username of visit " + id + " from session " + r.getSessionReference() + ": " + e.getMessage();
            logger.warning("Unable to restore username of visit " + id + " from session " + r.getSessionReference() + ": " + e.getMessage());
        }
        byte zoneOrdinal = fb.get();
        int audioStreamCount = fb.getInt();
        int videoStreamCount = fb.getInt();
        
        List<StaticMeasureKey> convertedByMeasures = readConvertedMeasures(r, fb);
        
        VisitMetaInfoInterface.VisitType visitType = VisitMetaInfoInterface.VisitType.fromOrdinal(fb.getInt());
        float cpm = 0f;
        String brUserAgent = null;		
        AbstractVisitMetaInfo visitInfo = null;

        switch(visitType) {
            case BROWSER:
                cpm = fb.getFloat();
                brUserAgent = r.resolveVisitString(fb.getLong());
                visitInfo = new BrowserVisitMetaInfo(brUserAgent, cpm);
                fb.getLong(); // skip mobile specific string stuff
                fb.getLong();
                fb.getLong();
                fb.getLong();
                fb.getLong();
                fb.getLong();
                fb.getLong();
                fb.getLong();
                fb.getLong();
                fb.getLong();
            break;
            case NATIVE_MOBILE: 
                cpm = fb.getFloat();
                // Eleven mobile references in stored order; the last is passed to
                // MobileVisitMetaInfo in the position that was an empty string in version 18.
                String userAgent = r.resolveVisitString(fb.getLong());
                String hardwareIdentifier = r.resolveVisitString(fb.getLong());
                String operatingSystemVersion = r.resolveVisitString(fb.getLong());
                String operatingSystemVersionLong = r.resolveVisitString(fb.getLong());
                String operatingSystem = r.resolveVisitString(fb.getLong());
                String applicationState = r.resolveVisitString(fb.getLong());
                String deviceOrientation = r.resolveVisitString(fb.getLong());
                String supportId = r.resolveVisitString(fb.getLong());
                String applicationVersion = r.resolveVisitString(fb.getLong());
                String applicationVersionLabel = r.resolveVisitString(fb.getLong());
                String applicationVersionLong = r.resolveVisitString(fb.getLong());
                visitInfo = new MobileVisitMetaInfo(operatingSystemVersionLong, operatingSystemVersion, operatingSystem,
							hardwareIdentifier, userAgent, applicationState, deviceOrientation,
							applicationVersion, applicationVersionLabel, applicationVersionLong, supportId, "", cpm, null, "", "", false, false);
				break;
            default:
                break;
        }

        List businessTransactionData = null;
        if(poolEntry.getVisitMetaIndex() != null){
            assert poolEntry.getVisitMetaIndex().getVisitID() == id;
            long pos = poolEntry.getVisitMetaIndex().visitBtWritePos;
            try {
                businessTransactionData = r.resolveBusinessTransactionData(pos);
            } catch (IOException e) {
                assert false : "Unable to restore the business transactions of visit " + id + " from session " + r.getSessionReference() + ": " + e.getMessage();
                logger.warning("Unable to restore the business transactions of visit " + id + " from session " + r.getSessionReference() + ": " + e.getMessage());
            }
        }
        
        Application app = r.resolveUEMApplication(applicationID, visitType == VisitMetaInfoInterface.VisitType.NATIVE_MOBILE);
        if(app == null) {
        	app = Application.createDefault();
        }
        
        ApplicationUEMConfiguration appUEMConfig = app.getAppUEMConfig();
        if (appUEMConfig == null)
			appUEMConfig = r.resolveDefaultUEMConfig();
        if (appUEMConfig == null) {
        	appUEMConfig = ApplicationUEMConfiguration.createDefault();
        }

        VisitStore visitStore = r.getVisitStore();
        
        
        final VisitInterface vRet = Visit.createVisit(
            id, poolEntry.getApplicationSystemSequenceNumber(),
            sessionID, app, appUEMConfig, startTime, userID, clientLoc, visitStore, visitInfo);
            
        vRet.setOriginsFromStoredSession(true);
        poolEntry.setVisit(vRet);

        vRet.setNumPageViews(pageViews);
        vRet.setNumPageViewsAndActions(pageViewsAndActions);
        ApdexCalculator apdexCalculator = new ApdexCalculator(apdexThreshold);
        apdexCalculator.setCountSatisified(satisfiedCount);
        apdexCalculator.setCountTolerating(toleratingCount);
        apdexCalculator.setCountFrustrating(frustratedCount);
        apdexCalculator.setFrustratedDueToError(frustratedDueToError);
        vRet.setApdexCalculator(apdexCalculator);
        vRet.setLastModified(lastModified);
        vRet.setNumBrowserErrors(browserErrors);
        vRet.setNumFailedActions(cancelledActions);
        vRet.setFlags(flags);
        vRet.setUsername(username);
        vRet.setExperienceZone(Zone.fromOrdinalSave(zoneOrdinal));
        vRet.setAudioStreamCount(audioStreamCount);
        vRet.setVideoStreamCount(videoStreamCount);
		vRet.setConvertedByMeasures(convertedByMeasures);
        vRet.setBusinessTransactionData(businessTransactionData);

        if (!vRet.isFinished()){
            Integer logicalOffsetInt = physicalToLogicalOffset(far_sz - 24L);
            vRet.addSessionStorageData(r.getSessionReference(), logicalOffsetInt);
        }
    }

    /**
     * Version 20 reader: version 19 plus the frustrated-due-to-crash boolean, which is applied to
     * the calculator.
     */
    @SuppressWarnings("unchecked")
	private void restoreVisitWithCrashFlag(VisitEntry poolEntry, BufferDispenserInterface<ReadableBufferInterface> bd, FileSessionPrimitiveResolverInterface r) throws IOException
    {
        long far_sz = bd.getPosition();
        ReadableBufferInterface fb = bd.getBuffer();

        long id = fb.getLong();

        String sessionID = r.resolveVisitString(fb.getLong());
        String userID = r.resolveVisitString(fb.getLong());
        String applicationID = r.resolveVisitString(fb.getLong());
        int apdexThreshold = fb.getInt();
        ClientLocationInterface clientLoc = r.resolveVisitClientLocation(fb.getInt());

        long startTime = fb.getLong();
        int pageViews = fb.getInt();
        int pageViewsAndActions = fb.getInt();
        int satisfiedCount = fb.getInt();
        int toleratingCount= fb.getInt();
        int frustratedCount= fb.getInt();
        long lastModified = fb.getLong();

        int browserErrors = fb.getInt();
        int cancelledActions = fb.getInt();
        boolean frustratedDueToError = fb.getBoolean();
        // Read directly after the error flag, matching the order writeVisitRecordWithCrashFlag
        // used.
        boolean frustratedDueToCrash = fb.getBoolean();
        byte flags = fb.get();

		String username = null;
        try {
            username = r.resolveConfidentialVisitString(fb.getLong());
        } catch (IOException e) {
            assert false : "Unable to restore username of visit " + id + " from session " + r.getSessionReference() + ": " + e.getMessage();
            logger.warning("Unable to restore username of visit " + id + " from session " + r.getSessionReference() + ": " + e.getMessage());
        }
        byte zoneOrdinal = fb.get();
        int audioStreamCount = fb.getInt();
        int videoStreamCount = fb.getInt();
        
        List<StaticMeasureKey> convertedByMeasures = readConvertedMeasures(r, fb);
        
        VisitMetaInfoInterface.VisitType visitType = VisitMetaInfoInterface.VisitType.fromOrdinal(fb.getInt());
        float cpm = 0f;
        String brUserAgent = null;		
        AbstractVisitMetaInfo visitInfo = null;

        switch(visitType) {
            case BROWSER:
                cpm = fb.getFloat();
                brUserAgent = r.resolveVisitString(fb.getLong());
                visitInfo = new BrowserVisitMetaInfo(brUserAgent, cpm);
                fb.getLong(); // skip mobile specific string stuff
                fb.getLong();
                fb.getLong();
                fb.getLong();
                fb.getLong();
                fb.getLong();
                fb.getLong();
                fb.getLong();
                fb.getLong();
                fb.getLong();
            break;
            case NATIVE_MOBILE: 
                cpm = fb.getFloat();
                String userAgent = r.resolveVisitString(fb.getLong());
                String hardwareIdentifier = r.resolveVisitString(fb.getLong());
                String operatingSystemVersion = r.resolveVisitString(fb.getLong());
                String operatingSystemVersionLong = r.resolveVisitString(fb.getLong());
                String operatingSystem = r.resolveVisitString(fb.getLong());
                String applicationState = r.resolveVisitString(fb.getLong());
                String deviceOrientation = r.resolveVisitString(fb.getLong());
                String supportId = r.resolveVisitString(fb.getLong());
                String applicationVersion = r.resolveVisitString(fb.getLong());
                String applicationVersionLabel = r.resolveVisitString(fb.getLong());
                String applicationVersionLong = r.resolveVisitString(fb.getLong());
                visitInfo = new MobileVisitMetaInfo(operatingSystemVersionLong, operatingSystemVersion, operatingSystem,
							hardwareIdentifier, userAgent, applicationState, deviceOrientation,
							applicationVersion, applicationVersionLabel, applicationVersionLong, supportId, "", cpm, null, "", "", false, false);
				break;
            default:
                break;
        }

        List businessTransactionData = null;
        if(poolEntry.getVisitMetaIndex() != null){
            assert poolEntry.getVisitMetaIndex().getVisitID() == id;
            long pos = poolEntry.getVisitMetaIndex().visitBtWritePos;
            try {
                businessTransactionData = r.resolveBusinessTransactionData(pos);
            } catch (IOException e) {
                assert false : "Unable to restore the business transactions of visit " + id + " from session " + r.getSessionReference() + ": " + e.getMessage();
                logger.warning("Unable to restore the business transactions of visit " + id + " from session " + r.getSessionReference() + ": " + e.getMessage());
            }
        }
        
        Application app = r.resolveUEMApplication(applicationID, visitType == VisitMetaInfoInterface.VisitType.NATIVE_MOBILE);
        if(app == null) {
        	app = Application.createDefault();
        }
        
        ApplicationUEMConfiguration appUEMConfig = app.getAppUEMConfig();
        if (appUEMConfig == null)
			appUEMConfig = r.resolveDefaultUEMConfig();
        if (appUEMConfig == null) {
        	appUEMConfig = ApplicationUEMConfiguration.createDefault();
        }

        VisitStore visitStore = r.getVisitStore();
        
        
        final VisitInterface vRet = Visit.createVisit(
            id, poolEntry.getApplicationSystemSequenceNumber(),
            sessionID, app, appUEMConfig, startTime, userID, clientLoc, visitStore, visitInfo);
            
        vRet.setOriginsFromStoredSession(true);
        poolEntry.setVisit(vRet);

        vRet.setNumPageViews(pageViews);
        vRet.setNumPageViewsAndActions(pageViewsAndActions);
        ApdexCalculator apdexCalculator = new ApdexCalculator(apdexThreshold);
        apdexCalculator.setCountSatisified(satisfiedCount);
        apdexCalculator.setCountTolerating(toleratingCount);
        apdexCalculator.setCountFrustrating(frustratedCount);
        apdexCalculator.setFrustratedDueToError(frustratedDueToError);
        // The crash flag is set on the same calculator that receives the counts and the error
        // flag.
        apdexCalculator.setFrustratedDueToCrash(frustratedDueToCrash);
        vRet.setApdexCalculator(apdexCalculator);
        vRet.setLastModified(lastModified);
        vRet.setNumBrowserErrors(browserErrors);
        vRet.setNumFailedActions(cancelledActions);
        vRet.setFlags(flags);
        vRet.setUsername(username);
        vRet.setExperienceZone(Zone.fromOrdinalSave(zoneOrdinal));
        vRet.setAudioStreamCount(audioStreamCount);
        vRet.setVideoStreamCount(videoStreamCount);
		vRet.setConvertedByMeasures(convertedByMeasures);
        vRet.setBusinessTransactionData(businessTransactionData);

        if (!vRet.isFinished()){
            Integer logicalOffsetInt = physicalToLogicalOffset(far_sz - 24L);
            vRet.addSessionStorageData(r.getSessionReference(), logicalOffsetInt);
        }
    }	

	/**
	 * Version 21 reader: adds the carrier reference, so browser visits skip eleven slots and
	 * mobile visits read twelve references.
	 */
	private void restoreVisit2(VisitEntry fe, BufferDispenserInterface<ReadableBufferInterface> bdi, FileSessionPrimitiveResolverInterface fspri) throws IOException {
		long start = bdi.getPosition();
		ReadableBufferInterface rbi = bdi.getBuffer();
		// visitId
		long visitId = rbi.getLong();
		// visitName
		String visitName = fspri.resolveVisitString(rbi.getLong());
		// user login
		String userLogin = fspri.resolveVisitString(rbi.getLong());
		// application
		String applicationId = fspri.resolveVisitString(rbi.getLong());
        int apdexThreshold = rbi.getInt();
		// client location
		ClientLocationInterface location = fspri.resolveVisitClientLocation(rbi.getInt());
		// start time
		long startTime = rbi.getLong();
		// number of page views
		int numPageViews = rbi.getInt();
		// number of actions
		int numActions = rbi.getInt();
        // number of satisifed / tolerating and frustrating requests (for calculating average Apdex)
        int satisfied = rbi.getInt();
        int tolerating = rbi.getInt();
        int frustrating = rbi.getInt();
		// last modified
		long lastModified = rbi.getLong();
        // browser errors
        int numBrowserEmptyError = rbi.getInt();
        // JavaScript errors
        int numJsErrors = rbi.getInt();
        // experience
        boolean frustratedDueToError = rbi.getBoolean();
        // Read right after the error flag, as in version 20.
        boolean frustratedDueToCrash = rbi.getBoolean();
		// flags
		byte flags = rbi.get();
		// raw username
		String rawUsername = null;
		try {
			rawUsername = fspri.resolveConfidentialVisitString(rbi.getLong());
		} catch (IOException e) {
			assert false : "Unable to restore username of visit " + visitId + " from session " + fspri.getSessionReference() + ": " + e.getMessage();
			logger.warning("Unable to restore username of visit " + visitId + " from session " + fspri.getSessionReference() + ": " + e.getMessage());
		}
        // zone
        byte zone = rbi.get();
        // audio streams
        int audioStreams = rbi.getInt();
        // video streams
        int videoStreams = rbi.getInt();
        // converted-by measures
        List<StaticMeasureKey> convertedByMeasures = readConvertedMeasures(fspri, rbi);

		// visit metadata
		VisitType visitType = VisitType.fromOrdinal(rbi.getInt());
		AbstractVisitMetaInfo visitMetaInfo = null;
        float frontendTime = 0.0f;
		switch (visitType) {
		case BROWSER:
            frontendTime = rbi.getFloat();
            String userAgent = fspri.resolveVisitString(rbi.getLong());
			visitMetaInfo = new BrowserVisitMetaInfo(userAgent, frontendTime);
            // skip the following 11 longs
            rbi.getLong();
            rbi.getLong();
            rbi.getLong();
            rbi.getLong();
            rbi.getLong();
            rbi.getLong();
            rbi.getLong();
            rbi.getLong();
            rbi.getLong();
            rbi.getLong();
            rbi.getLong();

			break;
		case NATIVE_MOBILE:
            frontendTime = rbi.getFloat();
            String deviceId = fspri.resolveVisitString(rbi.getLong());
            String platform = fspri.resolveVisitString(rbi.getLong());
            String os = fspri.resolveVisitString(rbi.getLong());
	        String apiLevel = fspri.resolveVisitString(rbi.getLong());
            String deviceModel = fspri.resolveVisitString(rbi.getLong());
            String deviceManufacturer = fspri.resolveVisitString(rbi.getLong());
            String locale = fspri.resolveVisitString(rbi.getLong());
            String appName = fspri.resolveVisitString(rbi.getLong());
            String appver = fspri.resolveVisitString(rbi.getLong());
            String code = fspri.resolveVisitString(rbi.getLong());
            String rami = fspri.resolveVisitString(rbi.getLong());
            String rama = fspri.resolveVisitString(rbi.getLong());

			// The twelve references are passed to MobileVisitMetaInfo by position. This layout has
			// no GPS location, so null is passed for it.
			visitMetaInfo = new MobileVisitMetaInfo(apiLevel, os, deviceModel, platform, deviceId, deviceManufacturer, locale, appver,
												code, rami, appName, rama, frontendTime, null, "", "", false, false);
			break;
		// Other types read nothing here and leave the meta info null.
		default:
		}


		// business transactions
		List businessTransactionList = null;
		// The business-transaction position comes from the index, as in the readers since version
		// 14.
		if (fe.getVisitMetaIndex() != null) {
			assert (fe.getVisitMetaIndex().getVisitID() == visitId);

			long visitBtWritePos = fe.getVisitMetaIndex().visitBtWritePos;
			try {
				businessTransactionList = fspri.resolveBusinessTransactionData(visitBtWritePos);
			} catch (IOException e) {
				assert false : "Unable to restore the business transactions of visit " + visitId + " from session " + fspri.getSessionReference() + ": " + e.getMessage();
				logger.warning("Unable to restore the business transactions of visit " + visitId + " from session " + fspri.getSessionReference() + ": " + e.getMessage());
			}
		}

		// application
        Application app = fspri.resolveUEMApplication(applicationId, visitType == VisitType.NATIVE_MOBILE);
        if (app == null)
            app = Application.createDefault();

        // UEM configuration, falling back to defaults
        ApplicationUEMConfiguration appUEMConfig = app.getAppUEMConfig();
        if (appUEMConfig == null) {
            appUEMConfig = fspri.resolveDefaultUEMConfig();
        }
        if (appUEMConfig == null) {
            appUEMConfig = ApplicationUEMConfiguration.createDefault();
        }

		// visit
		final VisitStore visitStore = fspri.getVisitStore();
        VisitInterface visit = Visit.createVisit(visitId, fe.getApplicationSystemSequenceNumber(), visitName, app, appUEMConfig, startTime,
				userLogin, location, visitStore, visitMetaInfo);
        visit.setOriginsFromStoredSession(true);
		fe.setVisit(visit);

		// number of page views
		visit.setNumPageViews(numPageViews);
        visit.setNumPageViewsAndActions(numActions);

        // set apdex helper
        ApdexCalculator apdexCalculator = new ApdexCalculator(apdexThreshold);
        apdexCalculator.setCountSatisified(satisfied);
        apdexCalculator.setCountTolerating(tolerating);
        apdexCalculator.setCountFrustrating(frustrating);
        apdexCalculator.setFrustratedDueToError(frustratedDueToError);
        apdexCalculator.setFrustratedDueToCrash(frustratedDueToCrash);
        visit.setApdexCalculator(apdexCalculator);

		// last modified
		visit.setLastModified(lastModified);

		// errors
        visit.setNumBrowserErrors(numBrowserEmptyError);
        visit.setNumFailedActions(numJsErrors);
        visit.setFlags(flags);
		visit.setUsername(rawUsername);
        visit.setExperienceZone(Zone.fromOrdinalSave(zone));
        visit.setAudioStreamCount(audioStreams);
        visit.setVideoStreamCount(videoStreams);
        visit.setConvertedByMeasures(convertedByMeasures);

		// business transactions
		visit.setBusinessTransactionData(businessTransactionList);

        if (!visit.isFinished()) {
            // remember where the unfinished visit is stored
            Integer offset = this.physicalToLogicalOffset(start - 24L);
            visit.addSessionStorageData(fspri.getSessionReference(), offset);
        }
    }

    /**
     * Version 22 reader: adds the GPS location reference, which is converted with
     * GpsLocation.locationFromString. Browser visits skip twelve slots.
     */
    private void restoreVisitWithGps(VisitEntry fe, BufferDispenserInterface<ReadableBufferInterface> bdi, FileSessionPrimitiveResolverInterface fspri) throws IOException {
        long start = bdi.getPosition();
        ReadableBufferInterface rbi = bdi.getBuffer();
        
        // visitId
        long visitId = rbi.getLong();
        // visitName
        String visitName = fspri.resolveVisitString(rbi.getLong());
        // user login
        String loginName = fspri.resolveVisitString(rbi.getLong());
        // application
        String applicationId = fspri.resolveVisitString(rbi.getLong());
        int apdexThreshold = rbi.getInt();
        // client location
        ClientLocationInterface location = fspri.resolveVisitClientLocation(rbi.getInt());
        // start time
        long startTime = rbi.getLong();
        // number of page views
        int numPageViews = rbi.getInt();
        // number of actions
        int numActions = rbi.getInt();
        // number of satisifed / tolerating and frustrating requests (for calculating average Apdex)
        int satisfied = rbi.getInt();
        int tolerating = rbi.getInt();
        int frustrating = rbi.getInt();
        // last modified
        long lastModified = rbi.getLong();
        // browser errors
        int numBrowserEmptyError = rbi.getInt();
        // JavaScript errors
        int numJsErrors = rbi.getInt();
        // experience
        boolean frustratedDueToError = rbi.getBoolean();
        boolean frustratedDueToCrash = rbi.getBoolean();
        // flags
        byte flags = rbi.get();
        // raw username
        String rawUsername = null;
        try {
            rawUsername = fspri.resolveConfidentialVisitString(rbi.getLong());
        } catch (IOException e) {
            assert false : "Unable to restore username of visit " + visitId + " from session " + fspri.getSessionReference() + ": " + e.getMessage();
            logger.warning("Unable to restore username of visit " + visitId + " from session " + fspri.getSessionReference() + ": " + e.getMessage());
        }
        // zone
        byte zone = rbi.get();
        // audio streams
        int audioStreams = rbi.getInt();
        // video streams
        int videoStreams = rbi.getInt();
        // converted-by measures
        List<StaticMeasureKey> convertedByMeasures = readConvertedMeasures(fspri, rbi);

        // visit metadata
        VisitType visitType = VisitType.fromOrdinal(rbi.getInt());
        AbstractVisitMetaInfo visitMetaInfo = null;
        float frontendTime = 0.0f;
        switch (visitType) {
        case BROWSER:
            frontendTime = rbi.getFloat();
            String userAgent = fspri.resolveVisitString(rbi.getLong());
            visitMetaInfo = new BrowserVisitMetaInfo(userAgent, frontendTime);
            // skip the following 12 longs
            rbi.getLong();
            rbi.getLong();
            rbi.getLong();
            rbi.getLong();
            rbi.getLong();
            rbi.getLong();
            rbi.getLong();
            rbi.getLong();
            rbi.getLong();
            rbi.getLong();
            rbi.getLong();
            rbi.getLong();
            break;
        case NATIVE_MOBILE:
            frontendTime = rbi.getFloat();
            String deviceId = fspri.resolveVisitString(rbi.getLong());
            String platform = fspri.resolveVisitString(rbi.getLong());
            String os = fspri.resolveVisitString(rbi.getLong());
            String apiLevel = fspri.resolveVisitString(rbi.getLong());
            String deviceModel = fspri.resolveVisitString(rbi.getLong());
            String deviceManufacturer = fspri.resolveVisitString(rbi.getLong());
            String locale = fspri.resolveVisitString(rbi.getLong());
            String appName = fspri.resolveVisitString(rbi.getLong());
            String appver = fspri.resolveVisitString(rbi.getLong());
            String code = fspri.resolveVisitString(rbi.getLong());
            String rami = fspri.resolveVisitString(rbi.getLong());
            String rama = fspri.resolveVisitString(rbi.getLong());
            // Read as a visit string and parsed by GpsLocation.locationFromString. The writer
            // stores an empty string when the visit has no location.
            String locationInfo = fspri.resolveVisitString(rbi.getLong());

            visitMetaInfo = new MobileVisitMetaInfo(apiLevel, os, deviceModel, platform, deviceId, deviceManufacturer, locale, appver, code, rami, appName, rama, frontendTime,
                    GpsLocation.locationFromString(locationInfo), "", "", false, false);
            break;

        default:
        }

        // business transactions
        List businessTransactionList = null;
        if (fe.getVisitMetaIndex() != null) {
            assert (fe.getVisitMetaIndex().getVisitID() == visitId);

            long visitBtWritePos = fe.getVisitMetaIndex().visitBtWritePos;
            try {
                businessTransactionList = fspri.resolveBusinessTransactionData(visitBtWritePos);
            } catch (IOException e) {
                assert false : "Unable to restore the business transactions of visit " + visitId + " from session " + fspri.getSessionReference() + ": " + e.getMessage();
                logger.warning("Unable to restore the business transactions of visit " + visitId + " from session " + fspri.getSessionReference() + ": " + e.getMessage());
            }
        }

        // application
        Application app = fspri.resolveUEMApplication(applicationId, visitType == VisitType.NATIVE_MOBILE);
        if (app == null)
            app = Application.createDefault();

        // UEM configuration, falling back to defaults
        ApplicationUEMConfiguration appUEMConfig = app.getAppUEMConfig();
        if (appUEMConfig == null) {
            appUEMConfig = fspri.resolveDefaultUEMConfig();
        }
        if (appUEMConfig == null) {
            appUEMConfig = ApplicationUEMConfiguration.createDefault();
        }

        // visit
        final VisitStore visitStore = fspri.getVisitStore();
        VisitInterface visit = Visit.createVisit(visitId, fe.getApplicationSystemSequenceNumber(), visitName, app, appUEMConfig,
                startTime, loginName, location, visitStore, visitMetaInfo);
        visit.setOriginsFromStoredSession(true);
        fe.setVisit(visit);

        // number of page views
        visit.setNumPageViews(numPageViews);
        visit.setNumPageViewsAndActions(numActions);

        // set apdex helper
        ApdexCalculator apdexCalculator = new ApdexCalculator(apdexThreshold);
        apdexCalculator.setCountSatisified(satisfied);
        apdexCalculator.setCountTolerating(tolerating);
        apdexCalculator.setCountFrustrating(frustrating);
        apdexCalculator.setFrustratedDueToError(frustratedDueToError);
        apdexCalculator.setFrustratedDueToCrash(frustratedDueToCrash);
        visit.setApdexCalculator(apdexCalculator);

        // last modified
        visit.setLastModified(lastModified);

        // errors
        visit.setNumBrowserErrors(numBrowserEmptyError);
        visit.setNumFailedActions(numJsErrors);
        visit.setFlags(flags);
        visit.setUsername(rawUsername);
        visit.setExperienceZone(Zone.fromOrdinalSave(zone));
        visit.setAudioStreamCount(audioStreams);
        visit.setVideoStreamCount(videoStreams);
        visit.setConvertedByMeasures(convertedByMeasures);

        // business transactions
        visit.setBusinessTransactionData(businessTransactionList);

        if (!visit.isFinished()) {
            // remember where the unfinished visit is stored
            Integer offset = this.physicalToLogicalOffset(start - 24L);
            visit.addSessionStorageData(fspri.getSessionReference(), offset);
        }
    }

    /**
     * Version 23 reader, which versions 24 and 25 wrap. It adds model ID, CPU info and a trailing
     * boolean to the mobile part, and returns the buffer so the wrappers can read further fields.
     */
    private ReadableBufferInterface restoreVisitWithMeasures(VisitEntry fe, BufferDispenserInterface<ReadableBufferInterface> bdi, FileSessionPrimitiveResolverInterface fspri) throws IOException {
        long start = bdi.getPosition();
        ReadableBufferInterface rbi = bdi.getBuffer();
        
        // visitId
        long visitId = rbi.getLong();
        // visitName
        String visitName = fspri.resolveVisitString(rbi.getLong());
        // user login
        String loginName = fspri.resolveVisitString(rbi.getLong());
        // application
        String applicationId = fspri.resolveVisitString(rbi.getLong());
        int apdexThreshold = rbi.getInt();
        // client location
        ClientLocationInterface location = fspri.resolveVisitClientLocation(rbi.getInt());
        // start time
        long startTime = rbi.getLong();
        // number of page views
        int numPageViews = rbi.getInt();
        // number of actions
        int numActions = rbi.getInt();
        // number of satisifed / tolerating and frustrating requests (for calculating average Apdex)
        int satisfied = rbi.getInt();
        int tolerating = rbi.getInt();
        int frustrating = rbi.getInt();
        // last modified
        long lastModified = rbi.getLong();
        // page view errors
        int numBrowserEmptyError = rbi.getInt();
        // action errors
        int numJsErrors = rbi.getInt();
        // experience
        boolean frustratedDueToError = rbi.getBoolean();
        boolean frustratedDueToCrash = rbi.getBoolean();
        // flags
        byte flags = rbi.get();
        // raw username
        String rawUsername = null;
        try {
            rawUsername = fspri.resolveConfidentialVisitString(rbi.getLong());
        } catch (IOException e) {
			assert false : "Unable to restore username of visit " + visitId + " from session " + fspri.getSessionReference() + ": " + e.getMessage();
			logger.warning("Unable to restore username of visit " + visitId + " from session " + fspri.getSessionReference() + ": " + e.getMessage());
        }
        // zone
        byte zone = rbi.get();
        // audio streams
        int audioStreams = rbi.getInt();
        // video streams
        int videoStreams = rbi.getInt();
        // converted-by measures
		List<StaticMeasureKey> convertedByMeasures = new ArrayList<>(1);
		// Parses the measures inline without readConvertedMeasures' null check. A null or
		// unparsable JSON string also ends in the catch, which logs it and leaves the list empty
		// or partial.
		try {
			// The reference is read before parsing, so a failure here still leaves the buffer
			// aligned for the reads that follow.
			Object[] convertedByMeasuresJsonStrings = (Object[]) JSON.parse(fspri.resolveString(rbi.getLong()));
			for (Object candidate : convertedByMeasuresJsonStrings) {
				if (candidate instanceof String) {
					// strings are skipped
				} else {
					convertedByMeasures.add(StaticMeasureKey.fromPropertyMap((Map<String,Object>)candidate));
				}
			}
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Could not restore StaticMeasureKeys for converted measure! ", e);
		}

        // visit metadata
        VisitType visitType = VisitType.fromOrdinal(rbi.getInt());
        AbstractVisitMetaInfo visitMetaInfo = null;
        float frontendTime = 0.0f;
        switch (visitType) {
        case BROWSER:
            frontendTime = rbi.getFloat();
            String userAgent = fspri.resolveVisitString(rbi.getLong());
            visitMetaInfo = new BrowserVisitMetaInfo(userAgent, frontendTime);
            // skip the following 14 longs and one boolean
            rbi.getLong();
            rbi.getLong();
            rbi.getLong();
            rbi.getLong();
            rbi.getLong();
            rbi.getLong();
            rbi.getLong();
            rbi.getLong();
            rbi.getLong();
            rbi.getLong();
            rbi.getLong();
            rbi.getLong();
            rbi.getLong();
            rbi.getLong();
            // The final boolean is the true value writeExtendedVisit writes for browser visits,
            // and it is discarded.
            rbi.getBoolean();
            break;
        case NATIVE_MOBILE:
            frontendTime = rbi.getFloat();
            String deviceId = fspri.resolveVisitString(rbi.getLong());
            String platform = fspri.resolveVisitString(rbi.getLong());
            String os = fspri.resolveVisitString(rbi.getLong());
            String apiLevel = fspri.resolveVisitString(rbi.getLong());
            String deviceModel = fspri.resolveVisitString(rbi.getLong());
            String deviceManufacturer = fspri.resolveVisitString(rbi.getLong());
            String locale = fspri.resolveVisitString(rbi.getLong());
            String appName = fspri.resolveVisitString(rbi.getLong());
            String appver = fspri.resolveVisitString(rbi.getLong());
            String code = fspri.resolveVisitString(rbi.getLong());
            String rami = fspri.resolveVisitString(rbi.getLong());
            String rama = fspri.resolveVisitString(rbi.getLong());
            String locationInfo = fspri.resolveVisitString(rbi.getLong());
            String carrierInfo = fspri.resolveVisitString(rbi.getLong());
            String botString = fspri.resolveVisitString(rbi.getLong());
            // The trailing boolean is passed to MobileVisitMetaInfo as the collectedWithPlugin
            // argument.
            boolean collectedWithPlugin = rbi.getBoolean();

            visitMetaInfo = new MobileVisitMetaInfo(apiLevel, os, deviceModel, platform, deviceId, deviceManufacturer, locale, appver,
                                                code, rami, appName, rama, frontendTime, GpsLocation.locationFromString(locationInfo),
                                                carrierInfo, botString, collectedWithPlugin, false);
            break;

        default:
        }

        // business transactions
        List businessTransactionList = null;
        if (fe.getVisitMetaIndex() != null) {
            assert (fe.getVisitMetaIndex().getVisitID() == visitId);

            long visitBtWritePos = fe.getVisitMetaIndex().visitBtWritePos;
            try {
                businessTransactionList = fspri.resolveBusinessTransactionData(visitBtWritePos);
            } catch (IOException e) {
                assert false : "Unable to restore the business transactions of visit " + visitId + " from session " + fspri.getSessionReference() + ": " + e.getMessage();
                logger.warning("Unable to restore the business transactions of visit " + visitId + " from session " + fspri.getSessionReference() + ": " + e.getMessage());
            }
        }

        // application
        Application app = fspri.resolveUEMApplication(applicationId, visitType == VisitType.NATIVE_MOBILE);
        if (app == null)
            app = Application.createDefault();

        // UEM configuration, falling back to defaults
        ApplicationUEMConfiguration appUEMConfig = app.getAppUEMConfig();
        if (appUEMConfig == null) {
            appUEMConfig = fspri.resolveDefaultUEMConfig();
        }
        if (appUEMConfig == null) {
            appUEMConfig = ApplicationUEMConfiguration.createDefault();
        }

        // visit
        final VisitStore visitStore = fspri.getVisitStore();
        VisitInterface visit = Visit.createVisit(visitId, fe.getApplicationSystemSequenceNumber(), visitName, app, appUEMConfig,
                startTime, loginName, location, visitStore, visitMetaInfo);
        visit.setOriginsFromStoredSession(true);
        fe.setVisit(visit);

        // number of page views
        visit.setNumPageViews(numPageViews);
        visit.setNumPageViewsAndActions(numActions);

        // set apdex helper
        ApdexCalculator apdexCalculator = new ApdexCalculator(apdexThreshold);
        apdexCalculator.setCountSatisified(satisfied);
        apdexCalculator.setCountTolerating(tolerating);
        apdexCalculator.setCountFrustrating(frustrating);
        apdexCalculator.setFrustratedDueToError(frustratedDueToError);
        apdexCalculator.setFrustratedDueToCrash(frustratedDueToCrash);
        visit.setApdexCalculator(apdexCalculator);

        // last modified
        visit.setLastModified(lastModified);

        // errors
        visit.setNumBrowserErrors(numBrowserEmptyError);
        visit.setNumFailedActions(numJsErrors);
        visit.setFlags(flags);
        visit.setUsername(rawUsername);
        visit.setExperienceZone(Zone.fromOrdinalSave(zone));
        visit.setAudioStreamCount(audioStreams);
        visit.setVideoStreamCount(videoStreams);
        visit.setConvertedByMeasures(convertedByMeasures);

        // business transactions
        visit.setBusinessTransactionData(businessTransactionList);

        if (!visit.isFinished()) {
            // remember where the unfinished visit is stored
            Integer offset = this.physicalToLogicalOffset(start - 24L);
            visit.addSessionStorageData(fspri.getSessionReference(), offset);
        }

        // Returned so restoreVisitAndSkipInt can continue reading after the type-specific part.
        return rbi;
    }

    /**
     * Version 24 reader: the version 23 record followed by the 4-byte marker of
     * writeVisitWithMarker, which is read and discarded without checking its value.
     */
    private ReadableBufferInterface restoreVisitAndSkipInt(VisitEntry fe, BufferDispenserInterface<ReadableBufferInterface> bdi, FileSessionPrimitiveResolverInterface fspri) throws IOException {
        ReadableBufferInterface rbi = restoreVisitWithMeasures(fe, bdi, fspri);
        // skip an int that is not used
        rbi.getInt();
        return rbi;
    }

	/**
	 * Version 25 reader: after the marker, reads the end time that writeVisitEndTime appended.
	 */
	private void restoreVisitEnd(VisitEntry fe, BufferDispenserInterface<ReadableBufferInterface> bdi, FileSessionPrimitiveResolverInterface fspri) throws IOException {
        ReadableBufferInterface rbi = restoreVisitAndSkipInt(fe, bdi, fspri);
        // End
        fe.getVisit().setEnd(rbi.getLong());
	}
			
	/**
	 * Version 26 reader: the core record with no marker, then the 8-byte end time.
	 */
	private ReadableBufferInterface readVisitEnd(final VisitEntry erdo, final BufferDispenserInterface<ReadableBufferInterface> bdi, final FileSessionPrimitiveResolverInterface fspri) throws IOException {
		final ReadableBufferInterface rbi = readVisitCoreWithoutEnd(erdo, bdi, fspri);
		final VisitInterface visit = erdo.getVisit();
		final long end = rbi.getLong();
		visit.setEnd(end);
		return rbi;
	}

	/**
	 * Version 27 reader and base of the chain up to version 35. It does the same reads as
	 * readVisitEnd and returns the buffer positioned just after the end time.
	 */
	private ReadableBufferInterface readVisitCore(final VisitEntry erdo, final BufferDispenserInterface<ReadableBufferInterface> bdi, final FileSessionPrimitiveResolverInterface fspri) throws IOException {
		final ReadableBufferInterface rbi = readVisitCoreWithoutEnd(erdo, bdi, fspri);
		final long end = rbi.getLong();
		erdo.getVisit().setEnd(end);
		return rbi;
	}

	/**
	 * Reads the body written by the four-argument writeVisit up to, but not including, the end
	 * time, builds the visit, and returns the buffer so callers can read the end time and later
	 * fields. The browser and mobile parts are each a float, fifteen 8-byte slots and a boolean.
	 */
	private ReadableBufferInterface readVisitCoreWithoutEnd(final VisitEntry erdo, final BufferDispenserInterface<ReadableBufferInterface> bdi, final FileSessionPrimitiveResolverInterface fspri) throws IOException {
		// The position before any read, used at the end for the session-storage offset of an
		// unfinished visit.
		final long position = bdi.getPosition();
		final ReadableBufferInterface rbi = bdi.getBuffer();
		final long visitIdPositionStart = rbi.getLong();
		final String sessionId = fspri.resolveVisitString(rbi.getLong());
		final String clientIP = fspri.resolveVisitString(rbi.getLong());
		final String applicationName = fspri.resolveVisitString(rbi.getLong());
		final int apdexThresholdSatisfied = rbi.getInt();
		final ClientLocationInterface clientLocation = fspri.resolveVisitClientLocation(rbi.getInt());
		final long start = rbi.getLong();
		final int numPageViews = rbi.getInt();
		final int numPageViewsAndOnlyWaitActions = rbi.getInt();
		final int apdexNumSatisfied = rbi.getInt();
		final int apdexNumTolerating = rbi.getInt();
		final int apdexNumFrustrating = rbi.getInt();
		final long lastModified = rbi.getLong();
		final int numBrowserErrors = rbi.getInt();
		final int numFailedActions = rbi.getInt();
		final boolean apdexFrustratedDueToError = rbi.getBoolean();
		// The crash flag follows the error flag directly, as in the layouts since version 20.
		final boolean frustratedDueToCrash = rbi.getBoolean();
		final byte flags = rbi.get();
		String username = null;
		try {
			username = fspri.resolveConfidentialVisitString(rbi.getLong());
		} catch (final IOException e) {
			assert false : "Unable to restore username of visit " + visitIdPositionStart + " from session "
					+ fspri.getSessionReference() + ": " + e.getMessage();
			logger.warning("Unable to restore username of visit " + visitIdPositionStart + " from session "
					+ fspri.getSessionReference() + ": " + e.getMessage());
		}
		final byte experienceZoneOrdinal = rbi.get();
		final int audioStreams = rbi.getInt();
		final int videoStreams = rbi.getInt();
		// Consumes the measures reference whether or not the JSON parses.
		final List convertedByMeasures = readConvertedMeasures(fspri, rbi);
		final int visitType = rbi.getInt();
		// The switch has no default case: a type other than BROWSER or NATIVE_MOBILE reads nothing
		// and leaves the meta info null.
		final VisitMetaInfoInterface.VisitType type = VisitMetaInfoInterface.VisitType.fromOrdinal(visitType);
		AbstractVisitMetaInfo visitMetaInfo = null;
		float clientTimeOffset = 0;
		switch (type) {
			case BROWSER:
				clientTimeOffset = rbi.getFloat();
				// The first three browser references are resolved and passed to
				// BrowserVisitMetaInfo by position. The remaining twelve slots and the boolean are
				// skipped.
				final String browserName = fspri.resolveVisitString(rbi.getLong());
				final String browserVersion = fspri.resolveVisitString(rbi.getLong());
				final String browserProduct = fspri.resolveVisitString(rbi.getLong());
				visitMetaInfo = new BrowserVisitMetaInfo(browserName, clientTimeOffset, browserVersion, browserProduct);
				// skip the remaining stored browser fields, they are not restored
				rbi.getLong();
				rbi.getLong();
				rbi.getLong();
				rbi.getLong();
				rbi.getLong();
				rbi.getLong();
				rbi.getLong();
				rbi.getLong();
				rbi.getLong();
				rbi.getLong();
				rbi.getLong();
				rbi.getLong();
				rbi.getBoolean();
				break;
			case NATIVE_MOBILE:
				clientTimeOffset = rbi.getFloat();
				// Mobile visits resolve fifteen references and one boolean and pass them to
				// MobileVisitMetaInfo by position.
				final String mobileDeviceId = fspri.resolveVisitString(rbi.getLong());
				final String applicationVersion = fspri.resolveVisitString(rbi.getLong());
				final String applicationId = fspri.resolveVisitString(rbi.getLong());
				final String deviceName = fspri.resolveVisitString(rbi.getLong());
				final String deviceOs = fspri.resolveVisitString(rbi.getLong());
				final String deviceOsVersion = fspri.resolveVisitString(rbi.getLong());
				final String applicationName_2 = fspri.resolveVisitString(rbi.getLong());
				final String deviceModel = fspri.resolveVisitString(rbi.getLong());
				final String connectionTyoe = fspri.resolveVisitString(rbi.getLong());
				final String connectionQuality = fspri.resolveVisitString(rbi.getLong());
				final String currentConnectionType = fspri.resolveVisitString(rbi.getLong());
				final String carrier = fspri.resolveVisitString(rbi.getLong());
				final String gpsLocation = fspri.resolveVisitString(rbi.getLong());
				final String clientIPAddress = fspri.resolveVisitString(rbi.getLong());
				final String userAgent = fspri.resolveVisitString(rbi.getLong());
				final boolean isSynthetic = rbi.getBoolean();
				visitMetaInfo = new MobileVisitMetaInfo(deviceName, applicationId, deviceOs, applicationVersion, mobileDeviceId, deviceOsVersion, applicationName_2, connectionTyoe, connectionQuality, currentConnectionType, deviceModel, carrier, clientTimeOffset, GpsLocation.locationFromString(gpsLocation), clientIPAddress, userAgent, isSynthetic, false);
				break;
		}
		
		List businessTransactionData = null;
		// The position comes from the index. The assert checks, when assertions are enabled, that
		// the index belongs to this visit.
		if (erdo.getVisitMetaIndex() != null) {
			assert erdo.getVisitMetaIndex().getVisitID() == visitIdPositionStart;
			final long bwp = erdo.getVisitMetaIndex().visitBtWritePos;
			try {
				businessTransactionData = fspri.resolveBusinessTransactionData(bwp);
			} catch (IncorrectSessionPositionException e) {
				LogUtil.logThrottledErrorMessage(logger, Level.WARNING, sequenceCounter, "ignoring invalid bt-data reference: " + e.getMessage() + " at position " + e.getFilePosition() + " in file " + e.getSessionFileName() + " of session " + e.getSessionReference(), e);
			} catch (IOException e) {
				assert false : "Unable to restore the business transactions of visit " + visitIdPositionStart + " from session "
						+ fspri.getSessionReference() + ": " + e.getMessage();
				logger.warning("Unable to restore the business transactions of visit " + visitIdPositionStart + " from session "
						+ fspri.getSessionReference() + ": " + e.getMessage());
			}
		}
		
		// Passes true only for native mobile visits, as in the readers since version 10.
		Application app = fspri.resolveUEMApplication(applicationName, type == VisitMetaInfoInterface.VisitType.NATIVE_MOBILE);
		if (app == null) {
			 app = Application.createDefault();
		}
		
		ApplicationUEMConfiguration uemConfig = app.getAppUEMConfig();
		if (uemConfig == null) {
			uemConfig = fspri.resolveDefaultUEMConfig();
		}
		if (uemConfig == null) {
			uemConfig = ApplicationUEMConfiguration.createDefault();
		}
		
		final VisitStore visitStore = fspri.getVisitStore();

		final VisitInterface visit = Visit.createVisit(visitIdPositionStart, erdo.getApplicationSystemSequenceNumber(), sessionId, app, uemConfig, start, clientIP, clientLocation, visitStore, visitMetaInfo);
		visit.setOriginsFromStoredSession(true);
		erdo.setVisit(visit);
		visit.setNumPageViews(numPageViews);
		visit.setNumPageViewsAndActions(numPageViewsAndOnlyWaitActions);
		final ApdexCalculator apdexCalculator = new ApdexCalculator(apdexThresholdSatisfied);
		apdexCalculator.setCountSatisified(apdexNumSatisfied);
		apdexCalculator.setCountTolerating(apdexNumTolerating);
		apdexCalculator.setCountFrustrating(apdexNumFrustrating);
		apdexCalculator.setFrustratedDueToError(apdexFrustratedDueToError);
		apdexCalculator.setFrustratedDueToCrash(frustratedDueToCrash);
		visit.setApdexCalculator(apdexCalculator);
		visit.setLastModified(lastModified);
		visit.setNumBrowserErrors(numBrowserErrors);
		visit.setNumFailedActions(numFailedActions);
		visit.setFlags(flags);
		visit.setUsername(username);
		visit.setExperienceZone(Zone.fromOrdinalSave(experienceZoneOrdinal));
		visit.setAudioStreamCount(audioStreams);
		visit.setVideoStreamCount(videoStreams);
		visit.setConvertedByMeasures(convertedByMeasures);
		visit.setBusinessTransactionData(businessTransactionData);
		if (!visit.isFinished()) {
			// The body position minus 24 is converted to a logical offset for an unfinished visit,
			// as in the other readers.
			final Integer offset = physicalToLogicalOffset(position - 24); 
			visit.addSessionStorageData(fspri.getSessionReference(), offset);
		}
		return rbi;
	}

	/**
	 * Version 28: the boolean after the end time sets the crashed state.
	 */
	private ReadableBufferInterface readCrashed(final VisitEntry erdo, final BufferDispenserInterface<ReadableBufferInterface> bdi, final FileSessionPrimitiveResolverInterface fspri) throws IOException {
		final ReadableBufferInterface rbi = readVisitCore(erdo, bdi, fspri);
		final VisitInterface visit = erdo.getVisit();
		visit.setCrashed(rbi.getBoolean());
		return rbi;
	}
	
	/**
	 * Version 29: the next byte is mapped with VisitZoneReason.fromOrdinalSave.
	 */
	private ReadableBufferInterface readExperienceZoneReason(final VisitEntry erdo, final BufferDispenserInterface<ReadableBufferInterface> bdi, final FileSessionPrimitiveResolverInterface fspri) throws IOException {
		final ReadableBufferInterface rbi = readCrashed(erdo, bdi, fspri);
		final VisitInterface visit = erdo.getVisit();
		final VisitZoneReason reason = VisitZoneReason.fromOrdinalSave(rbi.get());
		visit.setExperienceZoneReason(reason);
		return rbi;
	}

	/**
	 * Version 30: two visit-string references, two longs and two booleans, the 34 bytes
	 * writeLandingAndExitPages appended.
	 */
	private ReadableBufferInterface readLandingAndExitPages(final VisitEntry erdo, final BufferDispenserInterface<ReadableBufferInterface> bdi, final FileSessionPrimitiveResolverInterface fspri) throws IOException {
		final ReadableBufferInterface rbi = readExperienceZoneReason(erdo, bdi, fspri);
		final VisitInterface visit = erdo.getVisit();
		final String landingPage = fspri.resolveVisitString(rbi.getLong());
		final String exitPage = fspri.resolveVisitString(rbi.getLong());
		final long landingPageTagId = rbi.getLong();
		final long exitPageTagId = rbi.getLong();
		final boolean isActionGroupLandingPage = rbi.getBoolean();
		final boolean isActionGroupExitPage = rbi.getBoolean();
		// The landing page is applied with the visit start as its time, and the exit page with
		// Long.MAX_VALUE.
		visit.updateLandingPage(visit.getStart(), landingPage, landingPageTagId, isActionGroupLandingPage);
		visit.updateExitPage(Long.MAX_VALUE, exitPage, exitPageTagId, isActionGroupExitPage);
		return rbi;
	}
	
	/**
	 * Version 31: resolves the tag JSON and rebuilds a map from key to value using the array
	 * entries that are maps with a non-null "tagValue".
	 */
	private ReadableBufferInterface readVisitTags(final VisitEntry erdo, final BufferDispenserInterface<ReadableBufferInterface> bdi,
			final FileSessionPrimitiveResolverInterface fspri) throws IOException {
		final ReadableBufferInterface rbi = readLandingAndExitPages(erdo, bdi, fspri);
		final VisitInterface visit = erdo.getVisit();

		// The map is set on the visit even if parsing fails, so a restored visit always gets a tag
		// map, which may be empty or partial.
		Map<StaticMeasureKey, String> visitTags = new HashMap<StaticMeasureKey, String>(1);
		try {
			// The reference is read before parsing, so the buffer is positioned correctly for the
			// next layer even if parsing fails.
			Object parsedObjects[] = (Object[]) JSON.parse(fspri.resolveString(rbi.getLong()));

			for (Object parsedObject : parsedObjects) {
				if (parsedObject instanceof Map) {
					@SuppressWarnings("unchecked")
					Map<String, Object> props = (Map<String, Object>) parsedObject;
					// A value that is not a string makes this cast throw; the catch logs it, and
					// the tags collected so far are kept.
					String value = (String) props.get("tagValue");
					if (value != null)
						visitTags.put(StaticMeasureKey.fromPropertyMap(props), value);
				}
			}
		} catch (final Exception e) {
			logger.log(Level.SEVERE, "Could not restore StaticMeasureKeys & values for visit tags! ", e);
		}
		visit.setVisitTags(visitTags);

		return rbi;
	}
	
	/**
	 * Version 32: the flag byte is always consumed, but it is applied only when the visit has
	 * mobile meta info.
	 */
	private ReadableBufferInterface readSynthetic(final VisitEntry erdo, final BufferDispenserInterface<ReadableBufferInterface> bdi,
			final FileSessionPrimitiveResolverInterface fspri) throws IOException {
		final ReadableBufferInterface rbi = readVisitTags(erdo, bdi, fspri);

		// Read before the visit is examined, so the buffer advances for browser visits too.
		final boolean isSynthetic = rbi.getBoolean();
		
		final VisitInterface visit = erdo.getVisit();
		MobileVisitMetaInfoInterface viti = visit.getMobileVisitMetaInfo();
		if (viti != null) {
			viti.setSynthetic(isSynthetic);
		}

		return rbi;
	}

	/**
	 * Version 33: seven ints are always consumed; they are applied only when the visit has a
	 * metrics object.
	 */
	private ReadableBufferInterface readFrustrationCounts(final VisitEntry erdo, final BufferDispenserInterface<ReadableBufferInterface> bdi,
			final FileSessionPrimitiveResolverInterface fspri) throws IOException {
		final ReadableBufferInterface rbi = readSynthetic(erdo, bdi, fspri);

		final int errorsServer = rbi.getInt();
		final int errorsClient = rbi.getInt();
		final int frustratedCdn = rbi.getInt();
		final int frustratedServer = rbi.getInt();
		final int frustratedNetwork = rbi.getInt();
		final int frustratedFirstParty = rbi.getInt();
		final int frustratedThirdParty = rbi.getInt();
		
		final VisitInterface visit = erdo.getVisit();
		final VisitMetricsInterface metrics = visit.getVisitMetrics();
		// Without a metrics object the seven values are dropped, but the buffer has already moved
		// past them.
		if (metrics != null) {
			metrics.setServerSideErrors(errorsServer);
			metrics.setClientSideErrors(errorsClient);
			metrics.setFrustratingHighCdnCount(frustratedCdn);
			metrics.setFrustratingHighServerCount(frustratedServer);
			metrics.setFrustratingHighNetworkCount(frustratedNetwork);
			metrics.setFrustratingHighFirstPartyCount(frustratedFirstParty);
			metrics.setFrustratingHighThirdPartyCount(frustratedThirdParty);
		}
		
		return rbi;
	}

	/**
	 * Version 34: seven more ints, in the order writeToleratingMetrics wrote them, with the same
	 * null check on the metrics object.
	 */
	private ReadableBufferInterface readToleratingCounts(final VisitEntry erdo, final BufferDispenserInterface<ReadableBufferInterface> bdi,
			final FileSessionPrimitiveResolverInterface fspri) throws IOException {
		final ReadableBufferInterface rbi = readFrustrationCounts(erdo, bdi, fspri);

		final int toleratingSlowActions = rbi.getInt();
		final int frustratingSlowActions = rbi.getInt();
		final int toleratingCdn = rbi.getInt();
		final int toleratingServer = rbi.getInt();
		final int toleratingNetwork = rbi.getInt();
		final int toleratingFirstParty = rbi.getInt();
		final int toleratingThirdParty = rbi.getInt();
		
		final VisitInterface visit = erdo.getVisit();
		final VisitMetricsInterface metrics = visit.getVisitMetrics();
		if (metrics != null) {
			metrics.setToleratingSlowActions(toleratingSlowActions);
			metrics.setFrustratingSlowActions(frustratingSlowActions);
			metrics.setToleratingHighCdnCount(toleratingCdn);
			metrics.setToleratingHighServerCount(toleratingServer);
			metrics.setToleratingHighNetworkCount(toleratingNetwork);
			metrics.setToleratingHighFirstPartyCount(toleratingFirstParty);
			metrics.setToleratingHighThirdPartyCount(toleratingThirdParty);
		}
		
		return rbi;
	}
	
	/**
	 * Version 35, end of the chain: one byte mapped with VisitEndReason.fromOrdinalSave.
	 */
	private ReadableBufferInterface readEndReason(final VisitEntry erdo, final BufferDispenserInterface<ReadableBufferInterface> bdi,
			final FileSessionPrimitiveResolverInterface fspri) throws IOException {
		final ReadableBufferInterface rbi = readToleratingCounts(erdo, bdi, fspri);

		final byte endReasonOrdinal = rbi.get();
		final VisitInterface.VisitEndReason endReason = VisitInterface.VisitEndReason.fromOrdinalSave(endReasonOrdinal);
		final VisitInterface visit = erdo.getVisit();
		visit.setEndReason(endReason);
		return rbi;
	}
	
	
	/**
	 * Core writer for versions 0 to 5, reached because of serialize's cast. It writes 89 bytes,
	 * plus the flags byte from version 1 on. The fourth 8-byte slot is always zero, and
	 * readVisitBase reads it as a user-agent reference.
	 */
	private void writeVisitCore(final VisitEntry erdo, final BufferDispenserInterface<WriteableBufferInterface> bdi, final FileSessionPrimitiveEmitterInterface fspei) throws IOException {
		// 1 for version 1 and later, 0 for version 0. It sizes the buffer to 90 or 89 bytes and
		// must agree with the flags check below.
		int minorVersionSize = getEffectiveMinorVersion() >= 1 ? 1 : 0;
		
		final WriteableBufferInterface wbi = bdi.nextBuffer(89 + minorVersionSize); 
		final VisitInterface visit = erdo.getVisit();
		wbi.putLong(visit.getVisitID());
		wbi.putLong(fspei.emitString(visit.getSessionId()));
		wbi.putLong(fspei.emitString(visit.getClientIP()));
		wbi.putLong(0); // unused slot, always written as 0
		wbi.putLong(fspei.emitString(visit.getApplication().getName()));
		final ApdexCalculator apdexCalculator = visit.getApdexCalculator();
		wbi.putInt(apdexCalculator.getThresholdSatisfied());
		wbi.putLong(visit.getStart());
		wbi.putInt(visit.getNumPageViews());
		wbi.putInt(visit.getNumPageViewsAndActions());
		wbi.putInt(apdexCalculator.getCountSatisified());
		wbi.putInt(apdexCalculator.getCountTolerating());
		wbi.putInt(apdexCalculator.getCountFrustrating());
		wbi.putLong(visit.getLastModified());
		wbi.putInt(visit.getNumBrowserErrors());
		wbi.putInt(visit.getNumFailedActions());
		wbi.putBoolean(apdexCalculator.isFrustratedDueToError());
		// Same condition as minorVersionSize above, so the flags byte is written exactly when the
		// buffer has room for it.
		if (getEffectiveMinorVersion() >= 1) {
			wbi.put(visit.getFlags());			
		}
	}
	
	/**
	 * Versions 2 to 5: the core block, then an 8-byte username reference in a buffer of its own.
	 */
	private void writeUsername(final VisitEntry erdo, final BufferDispenserInterface<WriteableBufferInterface> bdi, final FileSessionPrimitiveEmitterInterface fspei) throws IOException {
		writeVisitCore(erdo, bdi, fspei);
		final WriteableBufferInterface wbi = bdi.nextBuffer(8);
		final VisitInterface visit = erdo.getVisit();
		wbi.putLong(fspei.emitString(visit.getUsername()));		
	}
	
	
	/**
	 * Versions 3 to 5: appends the 4-byte bandwidth float.
	 */
	private void writeBandwidth(final VisitEntry erdo, final BufferDispenserInterface<WriteableBufferInterface> bdi, final FileSessionPrimitiveEmitterInterface fspei) throws IOException {
		writeUsername(erdo, bdi, fspei);
		final WriteableBufferInterface wbi = bdi.nextBuffer(4);
		final VisitInterface visit = erdo.getVisit();
		wbi.putFloat(visit.getBandwidth().getBandwidth());
	}

	/**
	 * Versions 4 and 5: appends the zone ordinal as a 4-byte int, which readExperienceZone reads
	 * with getInt.
	 */
	private void writeExperienceZone(final VisitEntry erdo, final BufferDispenserInterface<WriteableBufferInterface> bdi, final FileSessionPrimitiveEmitterInterface fspei) throws IOException {
		writeBandwidth(erdo, bdi, fspei);
		final WriteableBufferInterface wbi = bdi.nextBuffer(4);
		wbi.putInt(erdo.getVisit().getExperienceZone().ordinal());
	}
	
	/**
	 * Version 5: appends 48 bytes of zeros, which readMetrics reads and discards.
	 */
	private void writeZeroedMetrics(final VisitEntry erdo, final BufferDispenserInterface<WriteableBufferInterface> bdi, final FileSessionPrimitiveEmitterInterface fspei) throws IOException {
		writeExperienceZone(erdo, bdi, fspei);
		final WriteableBufferInterface wbi = bdi.nextBuffer(6*8);
		wbi.putLong(0);
		wbi.putDouble(0);
		wbi.putDouble(0);
		wbi.putLong(0);
		wbi.putDouble(0);
		wbi.putDouble(0);
	}

	
	/**
	 * Reader for versions 0 and 1 and base of the chain up to version 5. These layouts store no
	 * location, so it builds one from the client IP with ClientLocation.createFromIpAddress. The
	 * remaining numbers are read straight into the setters, so the order of the statements below
	 * is the order of the bytes.
	 */
	private VisitEntry readVisitBase(final VisitEntry erdo, final BufferDispenserInterface<ReadableBufferInterface> bdi, final FileSessionPrimitiveResolverInterface fspri) throws IOException {
		int minorVersionSize = getEffectiveMinorVersion() >= 1 ? 1 : 0;
		final long position = bdi.getPosition();
		// Requests 89 or 90 bytes, the same as writeVisitCore.
		final ReadableBufferInterface rbi = bdi.nextBuffer(89 + minorVersionSize); 
		final long visitIdLong = rbi.getLong();
		final String sessionId = fspri.resolveString(rbi.getLong());
		final String clientIP = fspri.resolveString(rbi.getLong());
		// The zero-written fourth slot is read as a user-agent reference and passed to createVisit
		// after the location.
		final String userAgent = fspri.resolveString(rbi.getLong());
		final String applicationName = fspri.resolveString(rbi.getLong());
		final int apdexThresholdSatisfied = rbi.getInt();
		final long start = rbi.getLong();
		Application app = fspri.resolveUEMApplication(applicationName, false);
		if (app == null) {
			 app = Application.createDefault();
		}
		
		ApplicationUEMConfiguration uemConfig = app.getAppUEMConfig();
		if (uemConfig == null) {
			uemConfig = fspri.resolveDefaultUEMConfig();
		}
		if (uemConfig == null) {
			uemConfig = ApplicationUEMConfiguration.createDefault();
		}
		final VisitStore visitStore = fspri.getVisitStore();
		final VisitInterface visit = Visit.createVisit(visitIdLong, erdo.getApplicationSystemSequenceNumber(), sessionId, app, uemConfig, start, clientIP, ClientLocation.createFromIpAddress(clientIP), userAgent, visitStore);
		erdo.setVisit(visit);
		// From here on each rbi read is the argument of a setter, so statement order decides which
		// stored value each setter gets.
		visit.setNumPageViews(rbi.getInt());
		visit.setNumPageViewsAndActions(rbi.getInt());
		final ApdexCalculator apdexCalculator = new ApdexCalculator(apdexThresholdSatisfied);
		apdexCalculator.setCountSatisified(rbi.getInt());
		apdexCalculator.setCountTolerating(rbi.getInt());
		apdexCalculator.setCountFrustrating(rbi.getInt());
		visit.setApdexCalculator(apdexCalculator);
		visit.setLastModified(rbi.getLong());
		visit.setNumBrowserErrors(rbi.getInt());
		visit.setNumFailedActions(rbi.getInt());
		// The flag is read after the two error counts, matching the write order, and set on the
		// calculator created above.
		apdexCalculator.setFrustratedDueToError(rbi.getBoolean());
		// Version 0 has no flags byte, so nothing is read for it.
		if (getEffectiveMinorVersion() >= 1) {
			visit.setFlags(rbi.get());
		}
		
		// An unfinished visit is registered with the logical offset of its body position minus 24,
		// as in the newer readers.
		if (!visit.isFinished()) {
			final Integer offset = physicalToLogicalOffset(position - 24); 
			visit.addSessionStorageData(fspri.getSessionReference(), offset);
		}
		
		// Returns the same entry it was given.
		return erdo;
	}
	
	/**
	 * Version 2: after the core, requests 8 more bytes for the username reference and resolves it
	 * as a plain string.
	 */
	private void readVisitWithUsername(final VisitEntry erdo, final BufferDispenserInterface<ReadableBufferInterface> bdi, final FileSessionPrimitiveResolverInterface fspri, final DeserializationOptions options) throws IOException {
		readVisitBase(erdo, bdi, fspri);
		final ReadableBufferInterface rbi1 = bdi.nextBuffer(8);
		final VisitInterface visit = erdo.getVisit();
		final String username = fspri.resolveString(rbi1.getLong());
		visit.setUsername(username);
	}

	/**
	 * Reads the visit and then reads and discards the stored bandwidth.
	 * @param entry the VisitEntry
	 * @param bdi the dispenser
	 * @param fspri the resolver
	 * @param options the deserialisation options
	 * @throws IOException if the file can't be accessed
	 */
	private void readBandwidth(final VisitEntry entry, final BufferDispenserInterface<ReadableBufferInterface> bdi, final FileSessionPrimitiveResolverInterface fspri, final DeserializationOptions options) throws IOException {

		this.readVisitWithUsername(entry, bdi, fspri, options);

		// Requests these 4 bytes separately, after the buffers the inner readers requested.
		final ReadableBufferInterface rbi = bdi.nextBuffer(4);

		// the bandwidth value is skipped
		rbi.getFloat();
	}

	/**
	 * Reads the experience zone from the file and sets it to the visit of this entry.
	 * @param entry the VisitEntry
	 * @param bdi the dispenser
	 * @param fspri the resolver
	 * @param options the deserialisation options
	 * @throws IOException if the file can't be accessed
	 */
	private VisitEntry readExperienceZone(final VisitEntry entry, final BufferDispenserInterface<ReadableBufferInterface> bdi, final FileSessionPrimitiveResolverInterface fspri, final DeserializationOptions options) throws IOException {

		this.readBandwidth(entry, bdi, fspri, options);

		final ReadableBufferInterface rbi = bdi.nextBuffer(4);
		// Reads the 4-byte int written by writeExperienceZone and maps it with
		// Zone.fromOrdinalSave.
		entry.getVisit().setExperienceZone(Zone.fromOrdinalSave(rbi.getInt()));

		return entry;
	}

	/**
	 * Reads and discards the stored metrics of this entry.
	 * @param entry the VisitEntry
	 * @param bdi the dispenser
	 * @param fspri the resolver
	 * @param options the deserialisation options
	 * @throws IOException if the file can't be accessed
	 */
	private VisitEntry readMetrics(final VisitEntry entry, final BufferDispenserInterface<ReadableBufferInterface> bdi, final FileSessionPrimitiveResolverInterface fspri, final DeserializationOptions options) throws IOException {

		this.readExperienceZone(entry, bdi, fspri, options);

		// Consumes the 48 zero bytes in the long, double, double, long, double, double order in
		// which they were written.
		final ReadableBufferInterface rbi = bdi.nextBuffer(48);

		// the metric values are skipped
		rbi.getLong();
		rbi.getDouble();
		rbi.getDouble();
		rbi.getLong();
		rbi.getDouble();
		rbi.getDouble();

		return entry;
	}

	/**
	 * Writes the core fields of the visit to the buffer.
	 * @param entry the VisitEntry
	 * @param bdi the dispenser
	 * @return the size of the core visit fields
	 * @throws IOException if the file can't be accessed
	 */
	private int writeVisitCore(final VisitEntry entry, final BufferDispenserInterface<WriteableBufferInterface> bdi) throws IOException {
		// This two-argument overload writes no identity fields: only start, counts, times and the
		// error flag, 8 + 5 × 4 + 8 + 2 × 4 + 1 = 45 bytes.
		final VisitInterface v = entry.getVisit();
		final WriteableBufferInterface wbi = bdi.nextBuffer(45);

		wbi.putLong(v.getStart());
		wbi.putInt(v.getNumPageViews());
		wbi.putInt(v.getNumPageViewsAndActions());
		final ApdexCalculator apdexCalculator = v.getApdexCalculator();
		wbi.putInt(apdexCalculator.getCountSatisified());
		wbi.putInt(apdexCalculator.getCountTolerating());
		wbi.putInt(apdexCalculator.getCountFrustrating());
		wbi.putLong(v.getLastModified());
		wbi.putInt(v.getNumBrowserErrors());
		wbi.putInt(v.getNumFailedActions());
		wbi.putBoolean(apdexCalculator.isFrustratedDueToError());

		// With assertions enabled, this requires entrySize() to be 89, which among the entrySize
		// cases holds only for version 0.
		assert 89 == this.entrySize();

		return 44;
	}

	/**
	 * Writes the core fields and the flags of the visit to the buffer.
	 * @param entry the VisitEntry
	 * @param bdi the dispenser
	 * @return the size of the core visit fields
	 * @throws IOException if the file can't be accessed
	 */
	private int writeVisitWithFlags(final VisitEntry entry, final BufferDispenserInterface<WriteableBufferInterface> bdi) throws IOException {
		// The same 45 bytes plus the flags byte, 46 in all.
		final VisitInterface v = entry.getVisit();
		final WriteableBufferInterface wbi = bdi.nextBuffer(46);

		wbi.putLong(v.getStart());
		wbi.putInt(v.getNumPageViews());
		wbi.putInt(v.getNumPageViewsAndActions());
		final ApdexCalculator apdexCalculator = v.getApdexCalculator();
		wbi.putInt(apdexCalculator.getCountSatisified());
		wbi.putInt(apdexCalculator.getCountTolerating());
		wbi.putInt(apdexCalculator.getCountFrustrating());
		wbi.putLong(v.getLastModified());
		wbi.putInt(v.getNumBrowserErrors());
		wbi.putInt(v.getNumFailedActions());
		wbi.putBoolean(apdexCalculator.isFrustratedDueToError());
		wbi.put(v.getFlags());

		return 44;
	}

	/**
	 * Writes the visit and the id of its username to the buffer.
	 * @param entry the VisitEntry
	 * @param bdi the dispenser
	 * @param pei the PrimitiveEmitterInterface that emits the username
	 * @return the size returned by the preceding write
	 * @throws IOException if the file can't be accessed
	 */
	private int writeUsername(final VisitEntry entry, final BufferDispenserInterface<WriteableBufferInterface> bdi, final PrimitiveEmitterInterface pei) throws IOException {
		// This overload is chosen only when the argument's static type is the generic emitter.
		// serialize passes a file-session emitter and so binds to writeUsername further up.
		final int size = this.writeVisitWithFlags(entry, bdi);
		final WriteableBufferInterface wbi = bdi.nextBuffer(8);
		wbi.putLong(pei.emitString(entry.getVisit().getUsername()));
		return size;
	}

	/**
	 * Writes the bandwidth to the buffer.
	 * @param entry the VisitEntry
	 * @param bdi the dispenser
	 * @param pei the PrimitiveEmitterInterface
	 * @return the size returned by the preceding write
	 * @throws IOException if the file can't be accessed
	 */
	private int writeBandwidth(final VisitEntry entry, final BufferDispenserInterface<WriteableBufferInterface> bdi, final PrimitiveEmitterInterface pei) throws IOException {
		// Each method of this chain passes the size from writeVisitWithFlags through unchanged, so
		// all of them return 44.
		final int size = this.writeUsername(entry, bdi, pei);
		final WriteableBufferInterface wbi = bdi.nextBuffer(4);
		wbi.putFloat(entry.getVisit().getBandwidth().getBandwidth());
		return size;
	}

	/**
	 * Writes the experience zone to the buffer.
	 * @param entry the VisitEntry
	 * @param bdi the dispenser
	 * @param pei the PrimitiveEmitterInterface
	 * @return the size returned by the preceding write
	 * @throws IOException if the file can't be accessed
	 */
	private int writeExperienceZone(final VisitEntry entry, final BufferDispenserInterface<WriteableBufferInterface> bdi, final PrimitiveEmitterInterface pei) throws IOException {
		final int size = this.writeBandwidth(entry, bdi, pei);
		final WriteableBufferInterface wbi = bdi.nextBuffer(4);
		wbi.putInt(entry.getVisit().getExperienceZone().ordinal());
		return size;
	}

	/**
	 * Writes zeroed metric values to the buffer.
	 * @param entry the VisitEntry
	 * @param bdi the dispenser
	 * @param pei the PrimitiveEmitterInterface
	 * @return the size returned by the preceding write
	 * @throws IOException if the file can't be accessed
	 */
	private int writeEmptyMetrics(final VisitEntry entry, final BufferDispenserInterface<WriteableBufferInterface> bdi, final PrimitiveEmitterInterface pei) throws IOException {
		final int size = this.writeExperienceZone(entry, bdi, pei);
		// 48 zero bytes, the same shape that writeZeroedMetrics writes.
		final WriteableBufferInterface wbi = bdi.nextBuffer(48);
		wbi.putLong(0);
		wbi.putDouble(0d);
		wbi.putDouble(0d);
		wbi.putLong(0);
		wbi.putDouble(0d);
		wbi.putDouble(0d);
		return size;
	}
}
