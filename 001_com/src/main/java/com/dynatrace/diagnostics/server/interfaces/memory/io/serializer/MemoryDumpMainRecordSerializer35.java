/*
 * Reads and writes the main record of a memory dump as one binary stream. The stream holds a block
 * of statistics counters, then the fields handled by the DumpMainRecordSerializer31 base, then
 * heap overview values, top-X id lists, duplicate-string data, dump flags and timings, and finally
 * OOM details. Field groups added in later stream versions are read only when currentVersion is at
 * least the matching Version constant. The stream carries no field tags, so deserialize and
 * serialize must keep the same field order.
 */
package com.dynatrace.diagnostics.server.interfaces.memory.io.serializer;

import com.dynatrace.diagnostics.core.serialization.abstracts.CommonEmitterInterface;
import com.dynatrace.diagnostics.core.serialization.abstracts.CommonResolverInterface;
import com.dynatrace.diagnostics.global.AgentInfo;
import com.dynatrace.diagnostics.server.interfaces.dump.data.DumpMainRecord;
import com.dynatrace.diagnostics.server.interfaces.dump.data.MemoryDumpMainRecord;
import com.dynatrace.diagnostics.server.interfaces.dump.io.serializer.DumpMainRecordSerializer31;
import com.dynatrace.diagnostics.server.interfaces.memory.data.MemoryDumpMainOverviewInfo;
import com.dynatrace.diagnostics.server.interfaces.memory.data.MemoryDumpMainStatisticsInfo;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;

public class MemoryDumpMainRecordSerializer35<EmitterType extends CommonEmitterInterface, ResolverType extends CommonResolverInterface>
		extends
		DumpMainRecordSerializer31<MemoryDumpMainRecord, EmitterType, ResolverType> {

	/**
	 * deserialize and serialize compare currentVersion against each Version constant with
	 * isVersionGreaterOrEqual. Streams at this version or later carry the non-reachable root
	 * object id and count.
	 */
	private static final Version versionWithNonReachableRootObjects = new Version(
			3, 5, 0, 2009);
	/**
	 * Gates the explicit class, object and reference counts in the overview info. It equals
	 * versionWithProcessMemoryContained, so both groups appear from the same version on.
	 */
	public static final Version versionWithNumClassesObjectsRefsInOverviewInfo = new Version(
			3, 6, 0, 2331);
	public static final Version versionWithProcessMemoryContained = new Version(
			3, 6, 0, 2331);
	/**
	 * Gates the five exact-size longs that follow the GC-triggered flag.
	 */
	public static final Version versionWithExactSizes = new Version(3, 6, 0,
			2332);
	/**
	 * Gates the total number of HTTP session instances, an int.
	 */
	public static final Version versionWithTotalNumberHttpSessionInstances = new Version(
			3, 6, 0, 2351);
	/**
	 * Gates the OOM block: the triggered flag, the previous OOM count, the seconds since the last
	 * OOM and the message string.
	 */
	public static final Version versionExtendedInfosOnOOOM = new Version(4, 1,
			0, 2854);
	/**
	 * Gates sumShallowSize, the ninth long of the statistics block that opens the record.
	 */
	public static final Version versionWithSumShallowSizeInStatisticsInfo = new Version(
			4, 2, 0, 3012);

	public MemoryDumpMainRecordSerializer35(Version version) {
		super(version);
	}

	/**
	 * Builds a serializer of this same class bound to another stream version, keeping the emitter
	 * and resolver type parameters.
	 */
	@Override
	public MemoryDumpMainRecordSerializer35<EmitterType, ResolverType> newInstance(
			Version version) {
		return new MemoryDumpMainRecordSerializer35<EmitterType, ResolverType>(
				version);
	}

	/**
	 * Reads fields in exactly the order serialize writes them. The statistics counters come before
	 * the base fields, so they wait in a local until super.deserialize has produced the record.
	 * Throws IOException when the top-X class, instance or collection count is below 0 or above
	 * 1000.
	 */
	@Override
	public MemoryDumpMainRecord deserialize(DataInputInterface input,
			ResolverType resolver) throws IOException {
		int i;

		MemoryDumpMainStatisticsInfo infos = new MemoryDumpMainStatisticsInfo();
		infos.classRecordCount = input.readLong();
		infos.objectRecordCount = input.readLong();
		infos.referenceRecordCount = input.readLong();
		infos.objectArrayRecordCount = input.readLong();
		infos.primitiveArrayRecordCount = input.readLong();
		infos.weakRefRecordCount = input.readLong();
		infos.lowestObjectID = input.readLong();
		infos.highestObjectID = input.readLong();

		if (currentVersion
				.isVersionGreaterOrEqual(versionWithSumShallowSizeInStatisticsInfo)) {
			// sumShallowSize - Added with version 4.2-30xx
			infos.sumShallowSize = input.readLong();
		}

		// The base class reads the common dump fields and returns the record. The statistics read
		// above can only be attached after this call.
		MemoryDumpMainRecord mdmr = super.deserialize(input, resolver);

		// raw status
		mdmr.setRawStatus(input.readByte());

		// stati
		mdmr.setStatisticsInfo(infos);

		// overview info
		MemoryDumpMainOverviewInfo oinfos = new MemoryDumpMainOverviewInfo();
		oinfos.setHeapMaxSizeBeforeDump(input.readLong());
		oinfos.setHeapTotalSizeBeforeDump(input.readLong());
		oinfos.setHeapFreeSizeBeforeDump(input.readLong());
		// Older streams lack these counts, so they are taken from the statistics block instead.
		// classRecordCount is narrowed from long to int, which keeps only its low 32 bits when it
		// exceeds Integer.MAX_VALUE.
		if (currentVersion
				.isVersionGreaterOrEqual(versionWithNumClassesObjectsRefsInOverviewInfo)) {
			oinfos.setNumberClasses(input.readInt());
			oinfos.setNumberObjects(input.readLong());
			oinfos.setNumberReferences(input.readLong());
		} else {
			// Version < 3.6.0.2331
			oinfos.setNumberClasses((int) infos.classRecordCount);
			oinfos.setNumberObjects(infos.objectRecordCount);
			oinfos.setNumberReferences(infos.referenceRecordCount);
		}
		if (currentVersion
				.isVersionGreaterOrEqual(versionWithProcessMemoryContained)) {
			oinfos.setProcessMemory(input.readLong());
		}
		mdmr.setOverviewInfo(oinfos);

		// top X classes
		int numTopXClassIds = input.readInt();
		// The count is bounded to 0..1000 as a corruption check before any array is allocated, so
		// a read count of 1001 or -1 throws. A count of 0 leaves setTopXClassIds uncalled, which
		// matches serialize writing 0 for a null array.
		if ((numTopXClassIds < 0) || (numTopXClassIds > 1000))
			throw new IOException(
					"MemoryDump mainfile corrupt: read numTopXByShallowSize = "
							+ numTopXClassIds);
		if (numTopXClassIds > 0) {
			int[] topXClassIds = new int[numTopXClassIds];
			for (i = 0; i < numTopXClassIds; i++) {
				topXClassIds[i] = input.readInt();
			}
			mdmr.setTopXClassIds(topXClassIds);
		}

		// top X instances
		int numTopXInstanceIds = input.readInt();
		// Instance ids follow the same 0..1000 bound and zero-skips-setter rule as the class ids.
		// The collection ids below follow it too.
		if ((numTopXInstanceIds < 0) || (numTopXInstanceIds > 1000))
			throw new IOException(
					"MemoryDump mainfile corrupt: read numTopXByGCSize = "
							+ numTopXInstanceIds);
		if (numTopXInstanceIds > 0) {
			int[] topXInstances = new int[numTopXInstanceIds];
			for (i = 0; i < numTopXInstanceIds; i++) {
				topXInstances[i] = input.readInt();
			}
			mdmr.setTopXInstanceIds(topXInstances);
		}

		// top X collections
		int numTopXCollections = input.readInt();
		if ((numTopXCollections < 0) || (numTopXCollections > 1000))
			throw new IOException(
					"MemoryDump mainfile corrupt: read numTopXCollections = "
							+ numTopXCollections);
		if (numTopXCollections > 0) {
			int[] topXCollectionIds = new int[numTopXCollections];
			for (i = 0; i < numTopXCollections; i++) {
				topXCollectionIds[i] = input.readInt();
			}
			mdmr.setTopXCollectionIds(topXCollectionIds);
		}

		// top X http sessions
		final Version versionWithTopXHttpSessions = new Version(3, 5, 0, 2015);
		// Unlike the three lists above, this list has no upper bound and uses -1 rather than 0 for
		// absent. A negative count leaves the ids unset, while 0 sets an empty array. serialize
		// writes -1 for null and 0 for a zero-length array, so both come back as they went in.
		if (currentVersion
				.isVersionGreaterOrEqual(versionWithTopXHttpSessions)) {
			int numTopXHttpSessions = input.readInt();
			if (numTopXHttpSessions >= 0) {
				int[] topXHttpSessionIds = new int[numTopXHttpSessions];
				for (i = 0; i < numTopXHttpSessions; i++) {
					topXHttpSessionIds[i] = input.readInt();
				}
				mdmr.setTopXHttpSessionIds(topXHttpSessionIds);
			}
		}

		// dup String values data added with version 3.5.0.2016
		final Version versionWithDupStringsData = new Version(3, 5, 0, 2016);
		// Values, counts and savings each carry their own length prefix, and a negative prefix
		// leaves that array null. All three setters run either way, so a null passes through.
		// Strings use resolveStringDirect to match emitStringDirect in serialize.
		if (currentVersion
				.isVersionGreaterOrEqual(versionWithDupStringsData)) {
			String[] topXDupStringValues = null;
			int[] topXDupStringCounts = null;
			long[] topXDupStringSavings = null;

			// total duplicate string savings potential [bytes]
			mdmr.setTotalDupStringSavingsPotential(input.readLong());
			// total string size [bytes]
			mdmr.setTotalStringSize(input.readLong());
			// top X duplicate String data
			int numTopXDupStrings = input.readInt();
			if (numTopXDupStrings >= 0) {
				topXDupStringValues = new String[numTopXDupStrings];
				for (i = 0; i < topXDupStringValues.length; i++)
					topXDupStringValues[i] = resolver
							.resolveStringDirect(input);
			}

			numTopXDupStrings = input.readInt();
			if (numTopXDupStrings >= 0) {
				topXDupStringCounts = new int[numTopXDupStrings];
				for (i = 0; i < topXDupStringCounts.length; i++)
					topXDupStringCounts[i] = input.readInt();
			}

			numTopXDupStrings = input.readInt();
			if (numTopXDupStrings >= 0) {
				topXDupStringSavings = new long[numTopXDupStrings];
				for (i = 0; i < topXDupStringSavings.length; i++)
					topXDupStringSavings[i] = input.readLong();
			}

			mdmr.setTopXDupStringValues(topXDupStringValues);
			mdmr.setTopXDupStringCounts(topXDupStringCounts);
			mdmr.setTopXDupStringSavings(topXDupStringSavings);
		}

		// the error code
		mdmr.setErrorCode(input.readInt());

		// saved mem params
		mdmr.setContainsStringValues(input.readBoolean());
		mdmr.setContainsPrimitiveValues(input.readBoolean());
		mdmr.setRootsAvailable(input.readBoolean());
		mdmr.setContainsVMReportedRoots(input.readBoolean());
		mdmr.setGCRootObjectId(input.readInt());
		// Only streams at versionWithNonReachableRootObjects or later carry these two ints.
		// Earlier streams go straight from the GC root id to the dominators flag.
		if (currentVersion
				.isVersionGreaterOrEqual(versionWithNonReachableRootObjects)) {
			mdmr.setNonReachableRootObjId(input.readInt());
			mdmr.setNumNonReachableObjects(input.readInt());
		}
		mdmr.setDominatorsCalculated(input.readBoolean());
		mdmr.setAgentTimeAtDumpStart(input.readLong());
		mdmr.setAgentTimeAtDumpEnd(input.readLong());

		// gcTriggeredBeforeDump - Added with version 3.5.0.2003
		final Version versionWithGCTriggered = new Version(3, 5, 0, 2003);
		if (currentVersion.isVersionGreaterOrEqual(versionWithGCTriggered)) {
			mdmr.setGcTriggeredBeforeDump(input.readBoolean());
		}

		if (currentVersion.isVersionGreaterOrEqual(versionWithExactSizes)) {
			mdmr.setExactSizeOfTopXInstances(input.readLong());
			mdmr.setExactSizeOfAllCollections(input.readLong());
			mdmr.setExactSizeOfTopXCollections(input.readLong());
			mdmr.setExactSizeOfAllHttpSessions(input.readLong());
			mdmr.setExactSizeOfTopXHttpSessions(input.readLong());
		}

		if (currentVersion
				.isVersionGreaterOrEqual(versionWithTotalNumberHttpSessionInstances)) {
			mdmr.setTotalNumberOfHttpSessionInstances(input.readInt());
		}
		// The OOM message is read with resolveStringDirect, the counterpart of emitStringDirect on
		// write, and is the last field of the record.
		if (currentVersion.isVersionGreaterOrEqual(versionExtendedInfosOnOOOM)) {
			mdmr.setTriggeredByOOM(input.readBoolean());

			mdmr.setNumberOfPreviousOOMs(input.readInt());
			mdmr.setSeconsSinceLastOOM(input.readInt());
			mdmr.setOOMMessage(resolver.resolveStringDirect(input));

		}
		return mdmr;
	}

	/**
	 * Overrides the base factory to build a MemoryDumpMainRecord from the common dump fields.
	 * deserialize then fills this type with its memory-only setters.
	 */
	@Override
	protected DumpMainRecord createInstance(byte dumpType, byte status,
			AgentInfo aiksi, long dumpDate, Version agentVersion,
			Version vmVersion, String vmVersionVersionString,
			String idSessionId) {
		return new MemoryDumpMainRecord(dumpType, status, aiksi, dumpDate,
				agentVersion, vmVersion, vmVersionVersionString, idSessionId);
	}

	/**
	 * Writes the statistics block before the base fields, mirroring deserialize, and the order of
	 * writes here defines the stream layout. A null id array becomes a count of 0 for the class,
	 * instance and collection lists. It becomes -1 for the HTTP session list and the three
	 * duplicate-string arrays. Each of these reads back as an absent array.
	 */
	@Override
	public void serialize(MemoryDumpMainRecord element, DataOutputInterface res,
			EmitterType emitter) throws IOException {

		// getStatisticsInfo and getOverviewInfo are dereferenced without null checks, so both must
		// be set on the element before serializing.
		MemoryDumpMainStatisticsInfo infos = element.getStatisticsInfo();
		res.writeLong(infos.classRecordCount);
		res.writeLong(infos.objectRecordCount);
		res.writeLong(infos.referenceRecordCount);
		res.writeLong(infos.objectArrayRecordCount);
		res.writeLong(infos.primitiveArrayRecordCount);
		res.writeLong(infos.weakRefRecordCount);
		res.writeLong(infos.lowestObjectID);
		res.writeLong(infos.highestObjectID);
		if (currentVersion
				.isVersionGreaterOrEqual(versionWithSumShallowSizeInStatisticsInfo))
			res.writeLong(infos.sumShallowSize);

		super.serialize(element, res, emitter);

		// raw status
		res.writeByte(element.getRawStatus());

		// overview info
		MemoryDumpMainOverviewInfo oinfos = element.getOverviewInfo();

		res.writeLong(oinfos.getHeapMaxSizeBeforeDump());
		res.writeLong(oinfos.getHeapTotalSizeBeforeDump());
		res.writeLong(oinfos.getHeapFreeSizeBeforeDump());
		// The overview counts are written only from versionWithNumClassesObjectsRefsInOverviewInfo
		// on. For older targets, deserialize rebuilds them from the statistics counters instead.
		if (currentVersion
				.isVersionGreaterOrEqual(versionWithNumClassesObjectsRefsInOverviewInfo)) {
			res.writeInt(oinfos.getNumberClasses());
			res.writeLong(oinfos.getNumberObjects());
			res.writeLong(oinfos.getNumberReferences());
		}
		if (currentVersion
				.isVersionGreaterOrEqual(versionWithProcessMemoryContained)) {
			res.writeLong(oinfos.getProcessMemory());
		}

		// top X classes
		int[] topXClassIds = element.getTopXClassIds();
		if (topXClassIds == null) {
			res.writeInt(0);
		} else {
			res.writeInt(topXClassIds.length);
			for (int i = 0; i < topXClassIds.length; i++) {
				res.writeInt(topXClassIds[i]);
			}
		}

		// top X instances
		int[] topXInstanceIds = element.getTopXInstanceIds();
		if (topXInstanceIds == null) {
			res.writeInt(0);
		} else {
			res.writeInt(topXInstanceIds.length);
			for (int i = 0; i < topXInstanceIds.length; i++) {
				res.writeInt(topXInstanceIds[i]);
			}
		}

		// top X collections
		int[] topXCollectionIds = element.getTopXCollectionIds();
		if (topXCollectionIds == null) {
			res.writeInt(0);
		} else {
			res.writeInt(topXCollectionIds.length);
			for (int i = 0; i < topXCollectionIds.length; i++) {
				res.writeInt(topXCollectionIds[i]);
			}
		}

		// top X http sessions
		int[] topXHttpSessionIds = element.getTopXHttpSessionIds();
		if (topXHttpSessionIds == null) {
			res.writeInt(-1);
		} else {
			res.writeInt(topXHttpSessionIds.length);
			for (int i = 0; i < topXHttpSessionIds.length; i++) {
				res.writeInt(topXHttpSessionIds[i]);
			}
		}

		// dup String values data added with version 3.5.0.2016

		// total duplicate string savings potential [bytes]
		res.writeLong(element.getTotalDupStringSavingsPotential());
		// total string size [bytes]
		res.writeLong(element.getTotalStringSize());
		// top X duplicate String data
		String[] topXDupStringValues = element.getTopXDupStringValues();
		if (topXDupStringValues == null) {
			res.writeInt(-1);
		} else {
			res.writeInt(topXDupStringValues.length);
			// Each string is emitted directly into the stream at this position, so
			// resolveStringDirect can read it back in the same place.
			for (int i = 0; i < topXDupStringValues.length; i++)
				emitter.emitStringDirect(res, topXDupStringValues[i]);
		}
		int[] topXDupStringCounts = element.getTopXDupStringCounts();
		if (topXDupStringCounts == null) {
			res.writeInt(-1);
		} else {
			res.writeInt(topXDupStringCounts.length);
			for (int i = 0; i < topXDupStringCounts.length; i++)
				res.writeInt(topXDupStringCounts[i]);
		}
		long[] topXDupStringSavings = element.getTopXDupStringSavings();
		if (topXDupStringSavings == null) {
			res.writeInt(-1);
		} else {
			res.writeInt(topXDupStringSavings.length);
			for (int i = 0; i < topXDupStringSavings.length; i++)
				res.writeLong(topXDupStringSavings[i]);
		}

		// the error code
		res.writeInt(element.getErrorCode());

		// saved mem params
		res.writeBoolean(element.isContainsStringValues());
		res.writeBoolean(element.isContainsPrimitiveValues());
		res.writeBoolean(element.isRootsAvailable());
		res.writeBoolean(element.isContainsVMReportedRoots());
		res.writeInt(element.getGCRootObjectId());
		res.writeInt(element.getNonReachableRootObjId());
		res.writeInt(element.getNumNonReachableObjects());
		res.writeBoolean(element.isDominatorsCalculated());
		res.writeLong(element.getAgentTimeAtDumpStart());
		res.writeLong(element.getAgentTimeAtDumpEnd());

		// gcTriggeredBeforeDump - Added with version 3.5.0.2003
		res.writeBoolean(element.isGcTriggeredBeforeDump());

		if (currentVersion.isVersionGreaterOrEqual(versionWithExactSizes)) {
			res.writeLong(element.getExactSizeOfTopXInstances());
			res.writeLong(element.getExactSizeOfAllCollections());
			res.writeLong(element.getExactSizeOfTopXCollections());
			res.writeLong(element.getExactSizeOfAllHttpSessions());
			res.writeLong(element.getExactSizeOfTopXHttpSessions());
		}

		if (currentVersion
				.isVersionGreaterOrEqual(versionWithTotalNumberHttpSessionInstances)) {
			res.writeInt(element.getTotalNumberOfHttpSessionInstances());
		}
		// The OOM block goes last, in the same order deserialize reads it: flag, two ints, then
		// the message written with emitStringDirect.
		if (currentVersion.isVersionGreaterOrEqual(versionExtendedInfosOnOOOM)) {
			res.writeBoolean(element.isTriggeredByOOM());
			res.writeInt(element.getNumberOfPreviousOOMs());
			res.writeInt(element.getSecondsSinceLastOOM());
			emitter.emitStringDirect(res, element.getOOMMessage());
		}

	}

}
