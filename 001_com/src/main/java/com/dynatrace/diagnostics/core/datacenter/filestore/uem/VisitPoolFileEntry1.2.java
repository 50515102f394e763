package com.dynatrace.diagnostics.core.datacenter.filestore.uem;

import com.dynatrace.diagnostics.core.datacenter.filestore.basic.BufferDispenserInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.FileSessionPrimitiveEmitterInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.FixedIntOffsetPoolFileEntry;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PrimitiveEmitterInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.buffers.WriteableBufferInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.metaindex.VisitEntry;
import com.dynatrace.diagnostics.core.datacenter.filestore.metaindex.VisitMetaIndex;
import com.dynatrace.diagnostics.sdk.sessions.ConfidentialStringType;
import com.dynatrace.diagnostics.sdk.uem.ApdexCalculator;
import com.dynatrace.diagnostics.types.purepath.BrowserVisitMetaInfoInterface;
import com.dynatrace.diagnostics.types.visit.MobileVisitMetaInfoInterface;
import com.dynatrace.diagnostics.types.visit.VisitInterface;
import com.dynatrace.diagnostics.types.visit.VisitMetaInfoInterface;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;
import java.util.logging.Logger;

/**
 * {@link FixedIntOffsetPoolFileEntry} implementation for storing {@link VisitInterface}
 * objects.
 *
 */
public class VisitPoolFileEntry1 extends FixedIntOffsetPoolFileEntry<VisitEntry> {

	private static final Logger logger = Logger.getLogger(VisitPoolFileEntry1.class.getName());

	/**
	 * Shared by all instances of this class and created once, starting at zero, in the static
	 * block.
	 */
	private static final AtomicLong sequenceCounter;

	private static final int FORMAT_VERSION = 1;

	private static final int HEADER_SIZE = 35;



	/**
	 * <p>
	 * Writes the 115 byte extent of a visit in the legacy format, which holds six zero placeholder values between the
	 * experience zone and the business transaction data.
	 * </p>
	 */
	@SuppressWarnings("unused")
	private void writeLegacyVisit(VisitEntry entry, BufferDispenserInterface<WriteableBufferInterface> bdi, PrimitiveEmitterInterface pei) throws IOException {

		// The requested size has to equal the sum of all puts below: 59 bytes of fields, 48 bytes
		// of placeholders and 8 bytes of business transaction reference, 115 in all.
		WriteableBufferInterface wbi = bdi.nextBuffer(115);

		VisitInterface visit = entry.getVisit();
		VisitMetaIndex visitMetaIndex = entry.getVisitMetaIndex();
		ApdexCalculator apdexCalculator = visit.getApdexCalculator();

		wbi.putLong(visit.getStart()); // start (8) -> 8
		// The index fields are filled from the same values that go into the buffer, so the meta
		// index matches the stored record without the record being read back.
		visitMetaIndex.start = visit.getStart();
		wbi.putInt(visit.getNumPageViews()); // numpageviews (4) -> 12
		wbi.putInt(visit.getNumPageViewsAndActions()); // numactions (4) -> 16
		wbi.putInt(apdexCalculator.getCountSatisified()); // satisfied (4) -> 20
		wbi.putInt(apdexCalculator.getCountTolerating()); // tolerating (4) -> 24
		wbi.putInt(apdexCalculator.getCountFrustrating()); // frustrated (4) -> 28
		wbi.putLong(visit.getLastModified()); // end (8) -> 36
		// The duration kept in the index is the difference of the two longs narrowed to int. For
		// example, start 1000 and last modified 61000 give 60000.
		visitMetaIndex.duration = (int) (visit.getLastModified() - visit.getStart());
		wbi.putInt(visit.getNumBrowserErrors()); // nj errors (4) -> 40
		wbi.putInt(visit.getNumFailedActions()); // nj failedaction (4) -> 44
		// The boolean takes a single byte in the record.
		wbi.putBoolean(apdexCalculator.isFrustratedDueToError()); // hj (1) -> 45
		wbi.put(visit.getFlags()); // flags (1) -> 46
		visitMetaIndex.flags = visit.getFlags();
		// The username is emitted first and the returned reference is both written and kept in the
		// index, so both hold the same reference.
		long longValue = pei.emitString(visit.getUsername());
		wbi.putLong(longValue); // username (8) -> 54
		visitMetaIndex.usernameRef = longValue;
		wbi.putFloat(visit.getBandwidth().getBandwidth()); // bw (4) -> 58
		// The experience zone is stored as its enum ordinal cast to a single byte. Reordering the
		// enum constants changes how stored values are read.
		wbi.put((byte) visit.getExperienceZone().ordinal()); // experience zone (1) -> 59
		// Six placeholders of 8 bytes each, 48 bytes in all, take offsets 59 to 107. Readers of
		// this layout expect them even though they are always zero.
		wbi.putLong(0l); // placeholder (8) -> 67
		wbi.putDouble(0.0d); // placeholder (8) -> 75
		wbi.putDouble(0.0d); // placeholder (8) -> 83
		wbi.putLong(0l); // placeholder (8) -> 91
		wbi.putDouble(0.0d); // placeholder (8) -> 99
		wbi.putDouble(0.0d); // placeholder (8) -> 107

		// an empty list is stored like a missing one
		List btList = visit.getBusinessTransactionData();
		// An empty business transaction list is turned into null, so the emitter only ever sees
		// null or a non-empty list. Both cases then produce the same stored reference.
		if (btList != null && btList.size() == 0) {
			btList = null;
		}

		// Callers in this class pass a FileSessionPrimitiveEmitterInterface as pei, so the cast
		// holds for them. Any other emitter type fails here with a ClassCastException, after the
		// first 107 bytes are already in the buffer.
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

		// This is the legacy layout without the 48 placeholder bytes. It holds 59 bytes of fields
		// plus the 8 byte business transaction reference.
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

		List btList = visit.getBusinessTransactionData();
		if (btList != null && btList.size() == 0) {
			btList = null;
		}

		// The same cast as in the legacy writer. The final reference closes the extent at 59 + 8 =
		// 67 bytes, which is exactly the size requested from the dispenser.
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

		// The identity extent is requested first, followed by the 123 byte timing extent, for 163
		// bytes per visit.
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

		// This 40 byte extent is shared by writeVisitIdentityConfidential, so readers find the
		// same offsets whichever variant wrote it.
		WriteableBufferInterface wbi = bdi.nextBuffer(40);

		long longVal = visit.getVisitID();
		wbi.putLong(longVal); // visitId (8) -> 8
		visitMetaIndex.visitID = longVal;
		// The session id reference is written to the buffer but, unlike the client IP and the
		// application name, it is not kept in the meta index.
		wbi.putLong(fspei.emitString(visit.getSessionId())); // sessionId (8) -> 16
		longVal = fspei.emitString(visit.getClientIP());
		wbi.putLong(longVal); // clientip (8) -> 24
		visitMetaIndex.clientIPRef = longVal;
		longVal = fspei.emitString(visit.getApplication().getName());
		wbi.putLong(longVal); // appname (8) -> 32
		visitMetaIndex.applicationNameRef = longVal;
		// The satisfied threshold is stored as a plain int, not through the emitter.
		wbi.putInt(visit.getApdexCalculator().getThresholdSatisfied()); // apdexThreshold (4) -> 36
		// The location reference is an int and takes 4 bytes, while the string references above
		// take 8.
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

		WriteableBufferInterface wbi = bdi.nextBuffer(40);

		long longVal = visit.getVisitID();
		wbi.putLong(longVal); // 8 -> 8
		visitMetaIndex.visitID = longVal;
		wbi.putLong(fspei.emitVisitString(visit.getSessionId())); // 8 -> 16
		// Only the client IP goes through the confidential emitter, tagged as ClientIPAdress. The
		// session id and the application name are plain visit strings.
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

		// The sum of the puts must equal this size. That is 55 bytes of common fields, 4 bytes of
		// type ordinal, 56 type specific bytes and 8 bytes of business transaction reference.
		WriteableBufferInterface wbi = bdi.nextBuffer(123);

		VisitInterface visit = entry.getVisit();
		VisitMetaIndex visitMetaIndex = entry.getVisitMetaIndex();
		ApdexCalculator apdexCalculator = visit.getApdexCalculator();

		wbi.putLong(visit.getStart()); // 8 -> 8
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
		long longVal = pei.emitString(visit.getUsername());
		wbi.putLong(longVal); // 8 -> 54
		visitMetaIndex.usernameRef = longVal;
		wbi.put((byte) visit.getExperienceZone().ordinal()); // 1 -> 55

		VisitMetaInfoInterface.VisitType type = visit.getMetaInfo().getType();
		// The visit type is stored as its enum ordinal in 4 bytes. Reordering the VisitType
		// constants changes how existing records are read.
		wbi.putInt(type.ordinal()); // 4 -> 59
		// Both branches write exactly 56 bytes, so the extent keeps its fixed size of 59 + 56 + 8
		// = 123. A new branch must also write 56 bytes, or every later offset shifts.
		switch (type) {

			case BROWSER :

				BrowserVisitMetaInfoInterface visitMetaBrowser = visit.getBrowserVisitMetaInfo();

				wbi.putFloat(visitMetaBrowser.getBandwidth().getBandwidth()); // 4 -> 63
				wbi.putLong(pei.emitString(visitMetaBrowser.getUserAgent())); // 8 -> 71

				// This zero float and the five zero longs pad the browser branch. The branch holds
				// 4 + 8 + 4 + 5 * 8 = 56 bytes and so matches the seven 8 byte mobile references.
				wbi.putFloat(0f); // 4 -> 75
				wbi.putLong(0l); // 8 -> 83
				wbi.putLong(0l); // 8 -> 91
				wbi.putLong(0l); // 8 -> 99
				wbi.putLong(0l); // 8 -> 107
				wbi.putLong(0l); // 8 -> 115
				break;

			case NATIVE_MOBILE :

				MobileVisitMetaInfoInterface visitMetaMobile = visit.getMobileVisitMetaInfo();

				// In this layout the mobile branch stores the short name of the connection type as
				// a string reference and writes no bandwidth float. This differs from
				// writeVisitWithMetaInfoExtended.
				wbi.putLong(pei.emitString(visitMetaMobile.getBandwidth().getConnectionType().getShortName())); // 8 -> 67
				wbi.putLong(pei.emitString(visitMetaMobile.getOsName())); // 8 -> 75
				wbi.putLong(pei.emitString(visitMetaMobile.getVisitorId())); // 8 -> 83
				wbi.putLong(pei.emitString(visitMetaMobile.getDeviceName())); // 8 -> 91
				wbi.putLong(pei.emitString(visitMetaMobile.getApplicationName())); // 8 -> 99
				wbi.putLong(pei.emitString(visitMetaMobile.getApplicationId())); // 8 -> 107
				wbi.putLong(pei.emitString(visitMetaMobile.getResolution())); // 8 -> 115
				break;

		}

		List btList = visit.getBusinessTransactionData();
		if (btList != null && btList.size() == 0) {
			btList = null;
		}

		// This cast holds when the method is reached through serializeMinor10, which passes its
		// FileSessionPrimitiveEmitterInterface as pei. The last 8 bytes bring the extent to 123.
		wbi.putLong(((FileSessionPrimitiveEmitterInterface) pei).emitBusinessTransactionData(btList)); // 8 -> 123
	}

	/**
	 * <p>
	 * Writes the identity extent followed by the 127 byte extent written by
	 * {@link #writeVisitWithMetaInfoExtended(VisitEntry, BufferDispenserInterface, PrimitiveEmitterInterface)}.
	 * </p>
	 */
	public void serializeMinor11(VisitEntry entry, BufferDispenserInterface<WriteableBufferInterface> bdi, FileSessionPrimitiveEmitterInterface fspei) throws IOException {

		// The identity extent is requested first, followed by the 127 byte extended extent, for
		// 167 bytes per visit.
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

		writeVisitIdentityConfidential(entry, bdi, fspei);
		writeConfidentialVisit(entry, bdi, fspei);
	}

	/**
	 * Each writeVisitExtensionN method begins with the confidential 40 byte identity extent, so
	 * all of them share the same first 40 bytes and differ only in what follows.
	 */
	@SuppressWarnings("unused")
	private void writeVisitExtension1(VisitEntry entry, BufferDispenserInterface<WriteableBufferInterface> bdi, FileSessionPrimitiveEmitterInterface fspei) throws IOException {

		writeVisitIdentityConfidential(entry, bdi, fspei);
		writeConfidentialVisitWithBtData(entry, bdi, fspei);
	}

	@SuppressWarnings("unused")
	private void writeVisitExtension2(VisitEntry entry, BufferDispenserInterface<WriteableBufferInterface> bdi, FileSessionPrimitiveEmitterInterface fspei) throws IOException {

		writeVisitIdentityConfidential(entry, bdi, fspei);
		writeConfidentialVisitWithRelatedBts(entry, bdi, fspei);
	}

	@SuppressWarnings("unused")
	private void writeVisitExtension3(VisitEntry entry, BufferDispenserInterface<WriteableBufferInterface> bdi, FileSessionPrimitiveEmitterInterface fspei) throws IOException {

		writeVisitIdentityConfidential(entry, bdi, fspei);
		writeConfidentialVisitWithManufacturer(entry, bdi, fspei);
	}

	@SuppressWarnings("unused")
	private void writeVisitExtension4(VisitEntry entry, BufferDispenserInterface<WriteableBufferInterface> bdi, FileSessionPrimitiveEmitterInterface fspei) throws IOException {

		writeVisitIdentityConfidential(entry, bdi, fspei);
		writeConfidentialVisitWithAppVersion(entry, bdi, fspei);
	}

	@SuppressWarnings("unused")
	private void writeVisitExtension5(VisitEntry entry, BufferDispenserInterface<WriteableBufferInterface> bdi, FileSessionPrimitiveEmitterInterface fspei) throws IOException {

		writeVisitIdentityConfidential(entry, bdi, fspei);
		writeVisitRecordBase(entry, bdi, fspei);
	}

	@SuppressWarnings("unused")
	private void writeVisitExtension6(VisitEntry entry, BufferDispenserInterface<WriteableBufferInterface> bdi, FileSessionPrimitiveEmitterInterface fspei) throws IOException {

		writeVisitIdentityConfidential(entry, bdi, fspei);
		writeVisitRecordWithMeasures(entry, bdi, fspei);
	}

	@SuppressWarnings("unused")
	private void writeVisitExtension7(VisitEntry entry, BufferDispenserInterface<WriteableBufferInterface> bdi, FileSessionPrimitiveEmitterInterface fspei) throws IOException {

		writeVisitIdentityConfidential(entry, bdi, fspei);
		writeVisitRecordWithAdkVersion(entry, bdi, fspei);
	}

	@SuppressWarnings("unused")
	private void writeVisitExtension8(VisitEntry entry, BufferDispenserInterface<WriteableBufferInterface> bdi, FileSessionPrimitiveEmitterInterface fspei) throws IOException {

		writeVisitIdentityConfidential(entry, bdi, fspei);
		writeVisitRecordWithCrashFlag(entry, bdi, fspei);
	}

	@SuppressWarnings("unused")
	private void writeVisitExtension9(VisitEntry entry, BufferDispenserInterface<WriteableBufferInterface> bdi, FileSessionPrimitiveEmitterInterface fspei) throws IOException {
		writeVisitIdentityConfidential(entry, bdi, fspei);
		writeVisit2(entry, bdi, fspei);
	}

	@SuppressWarnings("unused")
	private void writeVisitExtension10(VisitEntry entry, BufferDispenserInterface<WriteableBufferInterface> bdi, FileSessionPrimitiveEmitterInterface fspei) throws IOException {
		writeVisitIdentityConfidential(entry, bdi, fspei);
		writeVisitWithGps(entry, bdi, fspei);
	}

	@SuppressWarnings("unused")
	private void writeVisitExtension11(VisitEntry entry, BufferDispenserInterface<WriteableBufferInterface> bdi, FileSessionPrimitiveEmitterInterface fspei) throws IOException {
		writeVisitIdentityConfidential(entry, bdi, fspei);
		writeExtendedVisit(entry, bdi, fspei, 0);
	}

	@SuppressWarnings("unused")
	private void writeVisitExtension12(VisitEntry entry, BufferDispenserInterface<WriteableBufferInterface> bdi, FileSessionPrimitiveEmitterInterface fspei) throws IOException {
		writeVisitIdentityConfidential(entry, bdi, fspei);
		writeVisitWithMarker(entry, bdi, fspei, 0);
	}

	@SuppressWarnings("unused")
	private void writeVisitExtension13(VisitEntry entry, BufferDispenserInterface<WriteableBufferInterface> bdi, FileSessionPrimitiveEmitterInterface fspei) throws IOException {
		writeVisitIdentityConfidential(entry, bdi, fspei);
		writeVisitEndTime(entry, bdi, fspei, 0);
	}

	@SuppressWarnings("unused")
	private void writeVisitExtension14(VisitEntry entry, BufferDispenserInterface<WriteableBufferInterface> bdi, FileSessionPrimitiveEmitterInterface fspei) throws IOException {
		writeVisitIdentityConfidential(entry, bdi, fspei);
		writeExtendedVisitEndTime(entry, bdi, fspei, 0);
	}

	@SuppressWarnings("unused")
	private void writeVisitExtension15(VisitEntry entry, BufferDispenserInterface<WriteableBufferInterface> bdi, FileSessionPrimitiveEmitterInterface fspei) throws IOException {
		writeVisitIdentityConfidential(entry, bdi, fspei);
		writeVisit(entry, bdi, fspei, 0);
	}

	@SuppressWarnings("unused")
	private void writeVisitExtension16(VisitEntry entry, BufferDispenserInterface<WriteableBufferInterface> bdi, FileSessionPrimitiveEmitterInterface fspei) throws IOException {
		writeVisitIdentityConfidential(entry, bdi, fspei);
		writeCrashFlag(entry, bdi, fspei, 0);
	}

	@SuppressWarnings("unused")
	private void writeVisitExtension17(VisitEntry entry, BufferDispenserInterface<WriteableBufferInterface> bdi, FileSessionPrimitiveEmitterInterface fspei) throws IOException {
		writeVisitIdentityConfidential(entry, bdi, fspei);
		writeExperienceZoneReason(entry, bdi, fspei, 0);
	}

	@SuppressWarnings("unused")
	private void writeVisitExtension18(VisitEntry entry, BufferDispenserInterface<WriteableBufferInterface> bdi, FileSessionPrimitiveEmitterInterface fspei) throws IOException {
		writeVisitIdentityConfidential(entry, bdi, fspei);
		writeLandingAndExitPages(entry, bdi, fspei, 0);
	}

	@SuppressWarnings("unused")
	private void writeVisitExtension19(VisitEntry entry, BufferDispenserInterface<WriteableBufferInterface> bdi, FileSessionPrimitiveEmitterInterface fspei) throws IOException {
		writeVisitIdentityConfidential(entry, bdi, fspei);
		writeVisitTags(entry, bdi, fspei, 0);
	}

	@SuppressWarnings("unused")
	private void writeVisitExtension20(VisitEntry entry, BufferDispenserInterface<WriteableBufferInterface> bdi, FileSessionPrimitiveEmitterInterface fspei) throws IOException {
		writeVisitIdentityConfidential(entry, bdi, fspei);
		writeSyntheticFlag(entry, bdi, fspei, 0);
	}

	@SuppressWarnings("unused")
	private void writeVisitExtension21(VisitEntry entry, BufferDispenserInterface<WriteableBufferInterface> bdi, FileSessionPrimitiveEmitterInterface fspei) throws IOException {
		writeVisitIdentityConfidential(entry, bdi, fspei);
		writeVisitMetrics(entry, bdi, fspei, 0);
	}

	@SuppressWarnings("unused")
	private void writeVisitExtension22(VisitEntry entry, BufferDispenserInterface<WriteableBufferInterface> bdi, FileSessionPrimitiveEmitterInterface fspei) throws IOException {
		writeVisitIdentityConfidential(entry, bdi, fspei);
		writeToleratingMetrics(entry, bdi, fspei, 0);
	}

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

		// The sum of the puts must equal this size. That is 55 bytes of common fields, 4 bytes of
		// type ordinal, 60 type specific bytes and 8 bytes of business transaction reference.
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

		// Each branch here writes 60 bytes. Browser writes 4 + 8 + 6 * 8 and mobile writes 4 + 7 *
		// 8, giving 59 + 60 + 8 = 127. Any branch added must keep that size.
		switch (type) {

			case BROWSER :

				BrowserVisitMetaInfoInterface visitMetaBrowser = visit.getBrowserVisitMetaInfo();

				// bandwidth and browseragent
				wbi.putFloat(visitMetaBrowser.getBandwidth().getBandwidth()); // 4 -> 63
				wbi.putLong(pei.emitString(visitMetaBrowser.getUserAgent())); // 8 -> 71

				// Six zero longs stand in for the mobile string references, so browser records
				// have the same length and offsets as mobile ones.
				wbi.putLong(0l); // 8 -> 79
				wbi.putLong(0l); // 8 -> 87
				wbi.putLong(0l); // 8 -> 95
				wbi.putLong(0l); // 8 -> 103
				wbi.putLong(0l); // 8 -> 111
				wbi.putLong(0l); // 8 -> 119
				break;

			case NATIVE_MOBILE :

				MobileVisitMetaInfoInterface visitMetaMobile = visit.getMobileVisitMetaInfo();

				// Unlike writeVisitTiming, the mobile branch starts with the bandwidth float, and
				// the connection type goes through emitString directly.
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
		sequenceCounter = new AtomicLong(0);
	}
}
