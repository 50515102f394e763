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

public class VisitPoolFileEntry1 extends FixedIntOffsetPoolFileEntry<VisitEntry>
{
	private static final Logger logger = Logger.getLogger(VisitPoolFileEntry1.class.getName());
	private static final AtomicLong counter = new AtomicLong(0L);
	
	private static final int FORMAT_VERSION = 1;
	private static final int HEADER_SIZE = 35;

	/**
	 * Throws UnsupportedVersionException when the base class rejects minorVersion.
	 */
	VisitPoolFileEntry1(int minorVersion) throws UnsupportedVersionException
	{
		// HEADER_SIZE also serves as the upper end of the version range handed to the base class.
		super(new Range(0, HEADER_SIZE), minorVersion);
	}

	@Override
	public int getMajorVersion()
	{
		return FORMAT_VERSION;
	}
	
	@Override
	public int getMinorVersion()
	{
		// Reports HEADER_SIZE, which is 35, the highest minor version handled by the switches in
		// this class. Adding a minor version means raising it together with every switch.
		return HEADER_SIZE;
	}
	
	/**
	 * Byte size of one stored visit for the effective minor version. It must equal what that
	 * version's writer emits, because deserialize fetches exactly this many bytes before reading.
	 * Minor 6 writes 77 header bytes plus 107 statistics bytes, 184 in all. Minor 7 writes 48 plus
	 * 107, 155, written here as 75 + 71 + 9.
	 */
	public int entrySize()
	{
		switch (getEffectiveMinorVersion()) {
		case 0: return 89;
		case 1: return 75 + 15;
		case 2: return 98;
		case 3: return 102;
		case 4: return 106;
		case 5: return 154;
		case 6: return 184;
		case 7: return 75 + 71 + 9;
		case 8: return 163;
		case 9: return 75 + 27 + 13;
		case 10: return 75 + 87 + 1;
		case 11: return 75 + 87 + 5;
		case 12: return 75 + 87 + 5;
		// Several versions share a size: 11, 12, 13 and 15 are 167, and 26 and 27 are 249. A
		// layout change therefore does not always change the size.
		case 13: return 75 + 87 + 5;
		case 14: return 75 + 87 - 3;
		case 15: return 75 + 87 + 5;
		case 16: return 75 + 88 + 20;
		case 17: return 75 + 88 + 28;
		case 18: return 75 + 88 + 36;
		case 19: return 75 + 88 + 44;
		case 20: return 75 + 88 + 45;
		case 21: return 75 + 88 + 53;
		case 22: return 75 + 88 + 61;
		case 23: return 75 + 88 + 78;
		case 24: return 75 + 88 + 82;
		case 25: return 75 + 88 + 90;
		case 26: return 75 + 88 + 86;
		case 27: return 75 + 88 + 86;
		case 28: return 75 + 88 + 87;
		case 29: return 75 + 88 + 88;		
		case 30: return 285;		
		case 31: return 293;		
		case 32: return 294;
		case 33: return 322;
		case 34: return 350;
		case 35: return 351;
		// An unknown version here raises IllegalStateException, unlike the
		// UnsupportedVersionException thrown by the other switches.
		default: throw new IllegalStateException("unknown Visits file version: " + getEffectiveMinorVersion());
		}
	}

	/**
	 * Returns a new entry on each call, and an unsupported minor version fails in the constructor.
	 */
	public static PoolFileEntryInterface<VisitEntry, Integer> forMinorVersion(int minorVersion) throws UnsupportedVersionException
	{ return new VisitPoolFileEntry1(minorVersion); }
	
	@Override
	public VisitEntry deserialize(
		final BufferDispenserInterface<ReadableBufferInterface> bdi,
		final PrimitiveResolverInterface pri, 
		final DeserializationOptions options
	) throws IOException {
		// Visits can only be read into a VisitEntry supplied by the caller, so this overload
		// always throws.
		throw new UnsupportedVersionException("visit deserialization is only possible by handing in a visitEntry"); 
	}

	/**
	 * Fills visitEntry in place from one fixed-size entry. The resolver is cast to
	 * FileSessionPrimitiveResolverInterface, so any other implementation fails with
	 * ClassCastException.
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
		// Minors 0 and 1 share one reader.
		case 0:
		case 1: readVisitBase(visitEntry, bdi, (FileSessionPrimitiveResolverInterface)pri); break;
		case 2: readVisitWithUsername(visitEntry, bdi, (FileSessionPrimitiveResolverInterface)pri, options); break;
		case 3: readBandwidth(visitEntry, bdi, (FileSessionPrimitiveResolverInterface)pri, options); break;
		case 4: readExperienceZone(visitEntry, bdi, (FileSessionPrimitiveResolverInterface)pri, options); break;
		case 5: readMetrics(visitEntry, bdi, (FileSessionPrimitiveResolverInterface)pri, options); break;
		case 6: restoreVisitWithLocation(visitEntry, bdi, (FileSessionPrimitiveResolverInterface)pri); break;
		case 7: restoreVisit(visitEntry, bdi, (FileSessionPrimitiveResolverInterface)pri); break;
		case 8: restoreVisitWithTransactions(visitEntry, bdi, (FileSessionPrimitiveResolverInterface)pri); break;
		case 9: restoreVisitTolerant(visitEntry, bdi, (FileSessionPrimitiveResolverInterface)pri); break;
		case 10: restoreVisitByType(visitEntry, bdi, (FileSessionPrimitiveResolverInterface)pri); break;
		case 11: restoreVisitFromSession(visitEntry, bdi, (FileSessionPrimitiveResolverInterface)pri); break;
		case 12: restoreVisitWithVisitStrings(visitEntry, bdi, (FileSessionPrimitiveResolverInterface)pri); break;
		case 13: restoreVisitFromStoredSession(visitEntry, bdi, (FileSessionPrimitiveResolverInterface)pri); break;
		case 14: restoreVisitFromMetaIndex(visitEntry, bdi, (FileSessionPrimitiveResolverInterface)pri); break;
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
	 * Writes visitEntry in the layout of the effective minor version. pei must be a
	 * FileSessionPrimitiveEmitterInterface, or the cast throws ClassCastException.
	 */
	@Override
	public void serialize(
		final VisitEntry visitEntry,
		final BufferDispenserInterface<WriteableBufferInterface> bdi,
		final PrimitiveEmitterInterface pei
	) throws IOException {
		switch (getEffectiveMinorVersion()) {
		// Minors 0 and 1 share one writer.
		case 0:
		case 1: writeVisitCore(visitEntry, bdi, (FileSessionPrimitiveEmitterInterface)pei); break;
		case 2: writeUsername(visitEntry, bdi, (FileSessionPrimitiveEmitterInterface)pei); break;
		case 3: writeBandwidth(visitEntry, bdi, (FileSessionPrimitiveEmitterInterface)pei); break;
		case 4: writeExperienceZone(visitEntry, bdi, (FileSessionPrimitiveEmitterInterface)pei); break;
		case 5: writeZeroedMetrics(visitEntry, bdi, (FileSessionPrimitiveEmitterInterface)pei); break;
		case 6: serializeMinor6(visitEntry, bdi, (FileSessionPrimitiveEmitterInterface)pei); break;
		case 7: serializeMinor7(visitEntry, bdi, (FileSessionPrimitiveEmitterInterface)pei); break;
		case 8: serializeMinor8(visitEntry, bdi, (FileSessionPrimitiveEmitterInterface)pei); break;
		case 9: serializeMinor9(visitEntry, bdi, (FileSessionPrimitiveEmitterInterface)pei); break;
		case 10: serializeMinor10(visitEntry, bdi, (FileSessionPrimitiveEmitterInterface)pei); break;
		case 11: serializeMinor11(visitEntry, bdi, (FileSessionPrimitiveEmitterInterface)pei); break;
		case 12: serializeMinor12(visitEntry, bdi, (FileSessionPrimitiveEmitterInterface)pei); break;
		case 13: writeVisitExtension4(visitEntry, bdi, (FileSessionPrimitiveEmitterInterface)pei); break;
		case 14: writeVisitExtension5(visitEntry, bdi, (FileSessionPrimitiveEmitterInterface)pei); break;
		case 15: writeVisitExtension6(visitEntry, bdi, (FileSessionPrimitiveEmitterInterface)pei); break;
		case 16: writeVisitExtension7(visitEntry, bdi, (FileSessionPrimitiveEmitterInterface)pei); break;
		case 17: writeVisitExtension8(visitEntry, bdi, (FileSessionPrimitiveEmitterInterface)pei); break;
		case 18: writeVisitExtension9(visitEntry, bdi, (FileSessionPrimitiveEmitterInterface)pei); break;
		case 19: writeVisitExtension10(visitEntry, bdi, (FileSessionPrimitiveEmitterInterface)pei); break;
		case 20: writeVisitExtension11(visitEntry, bdi, (FileSessionPrimitiveEmitterInterface)pei); break;
		case 21: writeVisitExtension12(visitEntry, bdi, (FileSessionPrimitiveEmitterInterface)pei); break;
		case 22: writeVisitExtension13(visitEntry, bdi, (FileSessionPrimitiveEmitterInterface)pei); break;
		case 23: writeVisitExtension14(visitEntry, bdi, (FileSessionPrimitiveEmitterInterface)pei); break;
		case 24: writeVisitExtension15(visitEntry, bdi, (FileSessionPrimitiveEmitterInterface)pei); break;
		case 25: writeVisitExtension16(visitEntry, bdi, (FileSessionPrimitiveEmitterInterface)pei); break;
		case 26: writeVisitExtension17(visitEntry, bdi, (FileSessionPrimitiveEmitterInterface)pei); break;
		case 27: writeVisitExtension18(visitEntry, bdi, (FileSessionPrimitiveEmitterInterface)pei); break;
		case 28: writeVisitExtension19(visitEntry, bdi, (FileSessionPrimitiveEmitterInterface)pei); break;
		case 29: writeVisitExtension20(visitEntry, bdi, (FileSessionPrimitiveEmitterInterface)pei); break;
		case 30: writeVisitExtension21(visitEntry, bdi, (FileSessionPrimitiveEmitterInterface)pei); break;
		case 31: writeVisitExtension22(visitEntry, bdi, (FileSessionPrimitiveEmitterInterface)pei); break;
		case 32: writeVisitExtension23(visitEntry, bdi, (FileSessionPrimitiveEmitterInterface)pei); break;
		case 33: writeVisitExtension24(visitEntry, bdi, (FileSessionPrimitiveEmitterInterface)pei); break;
		case 34: writeVisitExtension25(visitEntry, bdi, (FileSessionPrimitiveEmitterInterface)pei); break;
		case 35: writeVisitExtension26(visitEntry, bdi, (FileSessionPrimitiveEmitterInterface)pei); break;
		default: throw new UnsupportedVersionException("unknown Visits file version: " + getEffectiveMinorVersion());
		}
	}
	
	/**
	 * Only the Visit fixup type is handled, and every other type raises
	 * UnsupportedOperationException.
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
	 * Rewrites a stored visit for the effective minor version and returns the result of that
	 * version's fixup. Minors 0 and 1 are fixed up without the emitter.
	 */
	private int fixupVisit(
			final VisitEntry visitEntry,
			final BufferDispenserInterface<WriteableBufferInterface> bdi,
			final PrimitiveEmitterInterface pei
		) throws IOException {
			switch (getEffectiveMinorVersion()) {
			case 0: return fixupMinor0(visitEntry, bdi);
			case 1: return fixupMinor1(visitEntry, bdi);
			case 2: return fixupMinor2(visitEntry, bdi, pei);
			case 3: return fixupMinor3(visitEntry, bdi, pei);
			case 4: return fixupMinor4(visitEntry, bdi, pei);
			case 5: return fixupMinor5(visitEntry, bdi, pei);
			case 6: return fixupMinor6(visitEntry, bdi, pei);
			case 7: return fixupMinor7(visitEntry, bdi, pei);
			case 8: return fixupMinor8(visitEntry, bdi, pei);
			case 9: return fixupMinor9(visitEntry, bdi, pei);
			case 10: return fixupMinor10(visitEntry, bdi, pei);
			case 11: return fixupMinor11(visitEntry, bdi, pei);
			case 12: return fixupMinor12(visitEntry, bdi, pei);
			case 13: return fixupMinor13(visitEntry, bdi, pei);
			case 14: return fixupMinor14(visitEntry, bdi, pei);
			case 15: return fixupMinor15(visitEntry, bdi, pei);
			case 16: return fixupMinor16(visitEntry, bdi, pei);
			case 17: return fixupMinor17(visitEntry, bdi, pei);
			case 18: return fixupMinor18(visitEntry, bdi, pei);
			case 19: return fixupMinor19(visitEntry, bdi, pei);
			case 20: return fixupMinor20(visitEntry, bdi, pei);
			case 21: return fixupMinor21(visitEntry, bdi, pei);
			case 22: return fixupMinor22(visitEntry, bdi, pei);
			case 23: return fixupMinor23(visitEntry, bdi, pei);
			case 24: return fixupMinor24(visitEntry, bdi, pei);
			case 25: return fixupMinor25(visitEntry, bdi, pei);
			case 26: return fixupMinor26(visitEntry, bdi, pei);
			case 27: return fixupMinor27(visitEntry, bdi, pei);
			case 28: return fixupMinor28(visitEntry, bdi, pei);
			case 29: return fixupMinor29(visitEntry, bdi, pei);
			case 30: return fixupMinor30(visitEntry, bdi, pei);	
			case 31: return fixupMinor31(visitEntry, bdi, pei);
			case 32: return fixupMinor32(visitEntry, bdi, pei);
			case 33: return fixupMinor33(visitEntry, bdi, pei);
			case 34: return fixupMinor34(visitEntry, bdi, pei);
			case 35: return fixupMinor35(visitEntry, bdi, pei);
			default: throw new UnsupportedVersionException("unknown Visits file version: " + getEffectiveMinorVersion());
			}
		}

	/**
	 * Every minor version shares the one name supplied by the factory singleton.
	 */
	public String defaultFileName() {
		return VisitPoolEntryFactory.getInstance().defaultFileName();
	}
	
	
	
	/**
	 * Writes the minor 6 layout: a 77-byte header followed by the 107-byte statistics block, 184
	 * bytes as entrySize() expects. The header is five longs (40), one int (44), one type byte
	 * (45) and four string references (77).
	 */
	public void serializeMinor6(final VisitEntry visitEntry, final BufferDispenserInterface<WriteableBufferInterface> bdi, final FileSessionPrimitiveEmitterInterface fspei) throws IOException
	{ //77 bytes
		final VisitInterface visit = visitEntry.getVisit();
		final WriteableBufferInterface wbi = bdi.nextBuffer(77);
		
		wbi.putLong(visit.getVisitID());
		wbi.putLong(fspei.emitString(visit.getSessionId()));
		wbi.putLong(fspei.emitString(visit.getClientIP()));
		// Two reserved longs, always written as zero.
		wbi.putLong(0L);
		wbi.putLong(0L);

		wbi.putInt(visit.getApdexCalculator().getThresholdSatisfied());

		// location must be non-null. Its type is stored as the enum ordinal in one byte, so
		// reordering that enum changes the meaning of stored data.
		final ClientLocationInterface location = visit.getLocation();
		wbi.put((byte)location.getType().ordinal());
		
		wbi.putLong(fspei.emitString(location.getContinent()));
		wbi.putLong(fspei.emitString(location.getCountry()));
		wbi.putLong(fspei.emitString(location.getRegion()));
		wbi.putLong(fspei.emitString(location.getCity()));

		serializeStatistics(visitEntry, bdi, fspei);
		
	}
	
	/**
	 * Minor 7 layout: 48 common bytes plus 107 statistics bytes, 155 as in entrySize().
	 */
	public void serializeMinor7(final VisitEntry visitEntry, final BufferDispenserInterface<WriteableBufferInterface> bdi, final FileSessionPrimitiveEmitterInterface fspei) throws IOException
	{ //155 bytes
		serializeCommonFields(visitEntry, bdi, fspei); //48 bytes
		serializeStatisticsWithIndex(visitEntry, bdi, fspei); //107 bytes
	}

	
	/**
	 * Writes the 48-byte head used by minors 7 to 9 and copies the ids and references it writes
	 * into the VisitMetaIndex. The index then holds exactly the values in the file. Each emitted
	 * reference is kept in a local and reused rather than emitted twice.
	 */
	private void serializeCommonFields(VisitEntry visitEntry, BufferDispenserInterface<WriteableBufferInterface> bdi, FileSessionPrimitiveEmitterInterface fspei) throws IOException 
	{
		final VisitInterface visit = visitEntry.getVisit();
		final VisitMetaIndex visitMetaIndex = visitEntry.getVisitMetaIndex();
		
		final WriteableBufferInterface wbi = bdi.nextBuffer(48); 
		long visitID=visit.getVisitID();
		wbi.putLong(visitID); // 8
		visitMetaIndex.visitID = visitID;
		wbi.putLong(fspei.emitString(visit.getSessionId())); // 16
		long clientIPRef=fspei.emitString(visit.getClientIP());
		wbi.putLong(clientIPRef); // 24
		visitMetaIndex.clientIPRef = clientIPRef;
		// Reserved slot, always zero.
		wbi.putLong(0L); // 32
		long applicationNameRef = fspei.emitString(visit.getApplication().getName());
		wbi.putLong(applicationNameRef); // 40
		visitMetaIndex.applicationNameRef = applicationNameRef;
		wbi.putInt(visit.getApdexCalculator().getThresholdSatisfied()); // 44
		
		// The location is stored as an int reference from the emitter, where minor 6 stores 33
		// inline bytes (one type byte plus four string references).
		int clientLocationRef = fspei.emitVisitClientLocation(visit.getLocation());
		wbi.putInt(clientLocationRef); // 48
		visitMetaIndex.clientLocationRef = clientLocationRef;
		
		//48 bytes
	}
	
	
	
	/**
	 * Minor 8 is 163 bytes, so after the 48 common bytes serializeStatisticsMinor8 has to account
	 * for the remaining 115.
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
	 * Minor 9 is 115 bytes, leaving 67 for serializeStatisticsMinor9 after the common 48.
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
	 * Writes the 107-byte statistics block, and the trailing comments give the running end offset.
	 * The last 48 bytes, offsets 59 to 107, are always zero. Bandwidth and experience zone must be
	 * non-null, and the zone is stored as a one-byte ordinal.
	 */
	private void serializeStatistics(final VisitEntry visitEntry, final BufferDispenserInterface<WriteableBufferInterface> bdi, final PrimitiveEmitterInterface pei) throws IOException
	{//107 bytes
		final WriteableBufferInterface wbi = bdi.nextBuffer(107);
		final VisitInterface visit = visitEntry.getVisit();
		final ApdexCalculator apdexCalculator = visit.getApdexCalculator();
		
		wbi.putLong(visit.getStart()); // 8
		wbi.putInt(visit.getNumPageViews()); // 12
		wbi.putInt(visit.getNumPageViewsAndActions()); // 16
		wbi.putInt(apdexCalculator.getCountSatisified()); // 20
		wbi.putInt(apdexCalculator.getCountTolerating()); // 24
		wbi.putInt(apdexCalculator.getCountFrustrating()); // 28
		wbi.putLong(visit.getLastModified()); // 36
		wbi.putInt(visit.getNumBrowserErrors()); // 40
		wbi.putInt(visit.getNumFailedActions()); // 44
		wbi.putBoolean(apdexCalculator.isFrustratedDueToError()); // 45
		
		wbi.put(visit.getFlags()); // 46
		
		wbi.putLong(pei.emitString(visit.getUsername())); // 54
		wbi.putFloat(visit.getBandwidth().getBandwidth()); // 58
		
		wbi.put((byte)visit.getExperienceZone().ordinal()); // 59
		
		// Six zero fields that fill the block to its fixed 107 bytes.
		wbi.putLong(0L); // 67
		wbi.putDouble(0d); // 75
		wbi.putDouble(0d); // 83
		wbi.putLong(0L); // 91
		wbi.putDouble(0d); // 99
		wbi.putDouble(0d); // 107
	}
	
	/**
	 * Writes the same 107-byte layout as serializeStatistics, byte for byte. It also copies start,
	 * duration, flags and the username reference into the VisitMetaIndex, so keep both methods in
	 * step.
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
		
		// Narrowed to int: start 1000 and lastModified 61000 give 60000. A difference above
		// Integer.MAX_VALUE wraps, and a lastModified before start gives a negative duration.
		visitMetaIndex.duration = (int)(visit.getLastModified() - visit.getStart());
		
		wbi.putInt(visit.getNumBrowserErrors()); // 40
		wbi.putInt(visit.getNumFailedActions()); // 44
		wbi.putBoolean(apdexCalculator.isFrustratedDueToError()); // 45
		
		wbi.put(visit.getFlags()); // 46
		visitMetaIndex.flags = visit.getFlags();
		
		long usernameRef = pei.emitString(visit.getUsername());
		wbi.putLong(usernameRef); // 54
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
}
