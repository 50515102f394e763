/*
 * Converts a MemoryDumpSessionInfo to and from a fixed sequence of primitives, strings and dump
 * records, preceded by a boolean that marks null. deserialize must read exactly what serialize
 * writes, in the same order. Several blocks are present only when currentVersion is at or above a
 * given version, so both ends must be built for the same version to stay aligned. The main info,
 * class/object records and strings go through the emitter and resolver. Each top-X array is a
 * count followed by per-slot presence flags. Counts are range-checked on read, and an out-of-range
 * count raises IOException.
 */
package com.dynatrace.diagnostics.server.serialization.serializer;

import com.dynatrace.diagnostics.core.serialization.abstracts.DefaultSerializer;
import com.dynatrace.diagnostics.server.interfaces.memory.data.DumpClassInfo;
import com.dynatrace.diagnostics.server.interfaces.memory.data.DumpObjectInfo;
import com.dynatrace.diagnostics.server.interfaces.memory.data.DumpRecordInfo;
import com.dynatrace.diagnostics.server.interfaces.memory.data.MemoryDumpMainOverviewInfo;
import com.dynatrace.diagnostics.server.interfaces.memory.data.MemoryDumpMainStatisticsInfo;
import com.dynatrace.diagnostics.server.interfaces.memory.data.MemoryDumpSessionInfo;
import com.dynatrace.diagnostics.server.interfaces.memory.io.serializer.MemoryDumpMainRecordSerializer35;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ClientServerMemoryDumpSessionInfoSerializer35<EmitterType extends ClientServerEmitterInterface, ResolverType extends ClientServerResolverInterface>
		extends DefaultSerializer<MemoryDumpSessionInfo, EmitterType, ResolverType> {

	public ClientServerMemoryDumpSessionInfoSerializer35(Version currentVersion) {
		super(currentVersion);
	}

	@Override
	public MemoryDumpSessionInfo deserialize(DataInputInterface inputStream, ResolverType resolver) throws IOException {
		boolean isNotNull = inputStream.readBoolean();
		if (!isNotNull) {
			return null;
		}
		MemoryDumpSessionInfo info = new MemoryDumpSessionInfo();
		// The resolver fills the main info into the new object first, mirroring
		// emitDumpMainInfoStatically in serialize.
		resolver.resolveDumpMainInfoStatically(inputStream, info);
		MemoryDumpMainStatisticsInfo statsInfo = new MemoryDumpMainStatisticsInfo();
		// Eight statistics longs, in the same order serialize writes them.
		statsInfo.classRecordCount = inputStream.readLong();
		statsInfo.objectRecordCount = inputStream.readLong();
		statsInfo.referenceRecordCount = inputStream.readLong();
		statsInfo.objectArrayRecordCount = inputStream.readLong();
		statsInfo.primitiveArrayRecordCount = inputStream.readLong();
		statsInfo.weakRefRecordCount = inputStream.readLong();
		statsInfo.highestObjectID = inputStream.readLong();
		statsInfo.sumShallowSize = inputStream.readLong();
		info.setStatisticsInfo(statsInfo);
		MemoryDumpMainOverviewInfo overviewInfo = new MemoryDumpMainOverviewInfo();
		overviewInfo.setHeapMaxSizeBeforeDump(inputStream.readLong());
		overviewInfo.setHeapTotalSizeBeforeDump(inputStream.readLong());
		overviewInfo.setHeapFreeSizeBeforeDump(inputStream.readLong());
		// Older streams carry no overview counts, so they are taken from the statistics just read,
		// with the class count narrowed to int.
		if (currentVersion.isVersionGreaterOrEqual(MemoryDumpMainRecordSerializer35.versionWithNumClassesObjectsRefsInOverviewInfo)) {
			overviewInfo.setNumberClasses(inputStream.readInt());
			overviewInfo.setNumberObjects(inputStream.readLong());
			overviewInfo.setNumberReferences(inputStream.readLong());
		} else {
			overviewInfo.setNumberClasses((int) statsInfo.classRecordCount);
			overviewInfo.setNumberObjects(statsInfo.objectRecordCount);
			overviewInfo.setNumberReferences(statsInfo.referenceRecordCount);
		}
		if (currentVersion.isVersionGreaterOrEqual(MemoryDumpMainRecordSerializer35.versionWithProcessMemoryContained)) {
			overviewInfo.setProcessMemory(inputStream.readLong());
		}
		info.setOverviewInfo(overviewInfo);
		info.setRawStatus(inputStream.readBoolean());
		info.setErrorCode(inputStream.readInt());
		info.setStringCapturingEnabled(inputStream.readBoolean());
		info.setPrimitiveCapturingEnabled(inputStream.readBoolean());
		// The dominators flag occupies two slots in the stream, here and three reads later. Both
		// must be read to keep later fields aligned, and the second value is the one kept.
		info.setDominatorsCalculated(inputStream.readBoolean());
		info.setRootsAvailable(inputStream.readBoolean());
		info.setContainsVMReportedRoots(inputStream.readBoolean());
		info.setDominatorsCalculated(inputStream.readBoolean());
		info.setAgentTimeAtDumpStart(inputStream.readLong());
		info.setAgentTimeAtDumpEnd(inputStream.readLong());
		info.setGcRootObjectId(inputStream.readInt());
		// Three more fields exist only from build 2003 of version 3.5.0.
		if (currentVersion.isVersionGreaterOrEqual(new Version(3, 5, 0, 2003))) {
			info.setGcTriggeredBeforeDump(inputStream.readBoolean());
			info.setNonReachableObjectsRootId(inputStream.readInt());
			info.setNumNonReachableObjects(inputStream.readInt());
		}
		int num;
		
		// Allowed range is 0 to 1000. A zero count leaves the setter uncalled, so an array
		// serialized as null or as empty arrives the same way.
		num = inputStream.readInt();
		if (num < 0 || num > 1000) {
			throw new IOException("Invalid number of topX by ShallowSize: " + num);
		}
		if (num > 0) {
			DumpClassInfo[] topx = new DumpClassInfo[num];
			boolean useInstance;
			for (int i = 0; i < num; i++) {
				// A false flag means the slot was null when written and stays null here.
				useInstance = inputStream.readBoolean();
				if (useInstance) {
					topx[i] = resolver.resolveDumpClassInfo(inputStream);
				}
			}
			info.setTopXByShallow(topx);
		}
		
		num = inputStream.readInt();
		if (num < 0 || num > 1000) {
			throw new IOException("Invalid number of topX by GCSize: " + num);
		}
		if (num > 0) {
			DumpRecordInfo[] topx = new DumpRecordInfo[num];
			boolean useInstance;
			boolean isObject;
			for (int i = 0; i < num; i++) {
				useInstance = inputStream.readBoolean();
				if (useInstance) {
					// True selects an object record and false a class record, matching the
					// true/false serialize writes for DumpObjectInfo/DumpClassInfo.
					isObject = inputStream.readBoolean();
					if (isObject) {
						topx[i] = resolver.resolveDumpObjectInfo(inputStream);
					} else {
						topx[i] = resolver.resolveDumpClassInfo(inputStream);
					}
				}
			}
			info.setTopXInstances(topx);
		}
		
		num = inputStream.readInt();
		if (num < 0 || num > 1000) {
			throw new IOException("Invalid number of topX for Collections: " + num);
		}
		if (num > 0) {
			DumpRecordInfo[] topx = new DumpRecordInfo[num];
			boolean useInstance;
			boolean isClass;
			for (int i = 0; i < num; i++) {
				useInstance = inputStream.readBoolean();
				if (useInstance) {
					// Despite the name, true resolves an object record, because serialize writes
					// true for DumpObjectInfo.
					isClass = inputStream.readBoolean();
					if (isClass) {
						topx[i] = resolver.resolveDumpObjectInfo(inputStream);
					} else {
						topx[i] = resolver.resolveDumpClassInfo(inputStream);
					}
				}
			}
			info.setTopXCollections(topx);
		}
		
		if (currentVersion.isVersionGreaterOrEqual(new Version(3, 5, 0, 2015))) {
			num = inputStream.readInt();
			// Only the upper bound is checked here: serialize writes -1 for a null array, and any
			// negative count leaves the setter uncalled. A count of 0 still yields an empty array,
			// so null and empty stay distinct.
			if (num > 1000) {
				throw new IOException("Invalid number of topX for HttpSession: " + num);
			}
			DumpObjectInfo[] topxHttpSessions = null;
			if (num >= 0) {
				topxHttpSessions = new DumpObjectInfo[num];
				boolean useInstance;
				for (int i = 0; i < num; i++) {
					useInstance = inputStream.readBoolean();
					if (useInstance) {
						topxHttpSessions[i] = resolver.resolveDumpObjectInfo(inputStream);
					}
				}
				info.setTopXHttpSessions(topxHttpSessions);
			}
		}
		
		if (currentVersion.isVersionGreaterOrEqual(new Version(3, 5, 0, 2016))) {
			// Two totals, then three length-prefixed arrays of values, counts and savings. Each
			// uses -1 for null and has no upper bound on its count.
			info.setTotalStringSavingsPotential(inputStream.readLong());
			info.setTotalStringsSize(inputStream.readLong());
			String[] topXStrings = null;
			int[] topXStringCounts = null;
			long[] topXStringSavings = null;
			num = inputStream.readInt();
			if (num >= 0) {
				List<String> stringValues = new ArrayList<String>();
				for (int i = 0; i < num; i++) {
					stringValues.add(resolver.resolveString(inputStream));
				}
				topXStrings = stringValues.toArray(new String[stringValues.size()]);
			}
			num = inputStream.readInt();
			if (num >= 0) {
				// Values are collected into a boxed list and then copied into a primitive array of
				// the same length.
				List<Integer> countValues = new ArrayList<Integer>();
				for (int i = 0; i < num; i++) {
					countValues.add(inputStream.readInt());
				}
				topXStringCounts = new int[countValues.size()];
				for (int i = 0; i < topXStringCounts.length; i++) {
					topXStringCounts[i] = countValues.get(i);
				}
			}
			num = inputStream.readInt();
			if (num >= 0) {
				List<Long> savingValues = new ArrayList<Long>();
				for (int i = 0; i < num; i++) {
					savingValues.add(inputStream.readLong());
				}
				topXStringSavings = new long[savingValues.size()];
				for (int i = 0; i < topXStringSavings.length; i++) {
					topXStringSavings[i] = savingValues.get(i);
				}
			}
			// All three setters are called even when an array was read as null.
			info.setTopXStringValues(topXStrings);
			info.setTopXStringCounts(topXStringCounts);
			info.setTopXStringSavings(topXStringSavings);
		}
		
		// Each later block is gated by its own version constant and must appear in the same order
		// as in serialize.
		if (currentVersion.isVersionGreaterOrEqual(MemoryDumpMainRecordSerializer35.versionWithExactSizes)) {
			info.setExactSizeTopXInstances(inputStream.readLong());
			info.setExactSizeAllCollections(inputStream.readLong());
			info.setExactSizeTopXCollections(inputStream.readLong());
			info.setExactSizeAllHttpSessions(inputStream.readLong());
			info.setExactSizeTopXHttpSessions(inputStream.readLong());
		}
		
		if (currentVersion.isVersionGreaterOrEqual(MemoryDumpMainRecordSerializer35.versionWithTotalNumberHttpSessionInstances)) {
			info.setTotalNumberOfHttpSessionInstances(inputStream.readInt());
		}
		
		if (currentVersion.isVersionGreaterOrEqual(MemoryDumpMainRecordSerializer35.versionExtendedInfosOnOOOM)) {
			info.setTriggeredByOOM(inputStream.readBoolean());
			info.setNumPreviousOOMs(inputStream.readInt());
			info.setSecondsSinceLastOOM(inputStream.readInt());
			// The OOM message is read through the resolver, so its encoding is whatever emitString
			// produced.
			info.setOOMMessage(resolver.resolveString(inputStream));
		}
		
		return info;
	}
	
	@Override
	public void serialize(MemoryDumpSessionInfo object, DataOutputInterface outputStream, EmitterType emitter) throws IOException {
		if (object == null) {
			outputStream.writeBoolean(false);
			return;
		}
		outputStream.writeBoolean(true);
		emitter.emitDumpMainInfoStatically(outputStream, object);
		MemoryDumpMainStatisticsInfo statsInfo = object.getStatisticsInfo();
		outputStream.writeLong(statsInfo.classRecordCount);
		outputStream.writeLong(statsInfo.objectRecordCount);
		outputStream.writeLong(statsInfo.referenceRecordCount);
		outputStream.writeLong(statsInfo.objectArrayRecordCount);
		outputStream.writeLong(statsInfo.primitiveArrayRecordCount);
		outputStream.writeLong(statsInfo.weakRefRecordCount);
		outputStream.writeLong(statsInfo.highestObjectID);
		outputStream.writeLong(statsInfo.sumShallowSize);

		MemoryDumpMainOverviewInfo overviewInfo = object.getOverviewInfo();
		outputStream.writeLong(overviewInfo.getHeapMaxSizeBeforeDump());
		outputStream.writeLong(overviewInfo.getHeapTotalSizeBeforeDump());
		outputStream.writeLong(overviewInfo.getHeapFreeSizeBeforeDump());
		// For older targets the counts are omitted, and the reader derives them from the
		// statistics written above.
		if (currentVersion.isVersionGreaterOrEqual(MemoryDumpMainRecordSerializer35.versionWithNumClassesObjectsRefsInOverviewInfo)) {
			outputStream.writeInt(overviewInfo.getNumberClasses());
			outputStream.writeLong(overviewInfo.getNumberObjects());
			outputStream.writeLong(overviewInfo.getNumberReferences());
		}
		if (currentVersion.isVersionGreaterOrEqual(MemoryDumpMainRecordSerializer35.versionWithProcessMemoryContained)) {
			outputStream.writeLong(overviewInfo.getProcessMemory());
		}
		
		outputStream.writeBoolean(object.isRawStatus());
		outputStream.writeInt(object.getErrorCode());
		outputStream.writeBoolean(object.isStringCapturingEnabled());
		outputStream.writeBoolean(object.isPrimitiveCapturingEnabled());
		outputStream.writeBoolean(object.isDominatorsCalculated());
		outputStream.writeBoolean(object.isRootsAvailable());
		outputStream.writeBoolean(object.isContainsVMReportedRoots());
		// Second slot of the dominators flag, matching the second read in deserialize.
		outputStream.writeBoolean(object.isDominatorsCalculated());
		outputStream.writeLong(object.getAgentTimeAtDumpStart());
		outputStream.writeLong(object.getAgentTimeAtDumpEnd());
		outputStream.writeInt(object.getGcRootObjectId());
		if (currentVersion.isVersionGreaterOrEqual(new Version(3, 5, 0, 2003))) {
			outputStream.writeBoolean(object.isGcTriggeredBeforeDump());
			outputStream.writeInt(object.getNonReachableObjectsRootId());
			outputStream.writeInt(object.getNumNonReachableObjects());
		}

		DumpClassInfo[] topx = object.getTopXByShallow();
		if (topx == null) {
			// A null array is written as count 0, which the reader cannot tell apart from an empty
			// array.
			outputStream.writeInt(0);
		} else {
			outputStream.writeInt(topx.length);
			for (int i = 0; i < topx.length; i++) {				
				// Null slots are written as a false flag, so the count still matches the number of
				// flags that follow.
				boolean useInstance = ((topx[i] != null));
				outputStream.writeBoolean(useInstance);
				if (useInstance) {
					emitter.emitDumpClassInfo(outputStream, topx[i]);
				}
			}
		}
		DumpRecordInfo[] topxInstances = object.getTopXInstances();
		if (topxInstances == null) {
			outputStream.writeInt(0);
		} else {
			outputStream.writeInt(topxInstances.length);
			for (int i = 0; i < topxInstances.length; i++) {
				// Only object and class records can be written. Any other element, or null,
				// becomes an absent slot, keeping slot positions intact.
				boolean useInstance = ((topxInstances[i] != null)
						 && ((topxInstances[i] instanceof DumpObjectInfo) 
						|| (topxInstances[i] instanceof DumpClassInfo)));
				outputStream.writeBoolean(useInstance);
				if (useInstance) {
					if (topxInstances[i] instanceof DumpObjectInfo) {
						outputStream.writeBoolean(true);
						emitter.emitDumpObjectInfo(outputStream, (DumpObjectInfo) topxInstances[i]);
					} else if (topxInstances[i] instanceof DumpClassInfo) {
						outputStream.writeBoolean(false);
						emitter.emitDumpClassInfo(outputStream, (DumpClassInfo) topxInstances[i]);
					}
					
				}
			}
		}
		DumpRecordInfo[] topxCollections = object.getTopXCollections();
		if (topxCollections == null) {
			outputStream.writeInt(0);
		} else {
			outputStream.writeInt(topxCollections.length);
			for (int i = 0; i < topxCollections.length; i++) {
				boolean useInstance = ((topxCollections[i] != null) 
							&& ((topxCollections[i] instanceof DumpObjectInfo) || (topxCollections[i] instanceof DumpClassInfo)));
				outputStream.writeBoolean(useInstance);
				if (useInstance) {
					if (topxCollections[i] instanceof DumpObjectInfo) {
						outputStream.writeBoolean(true);
						emitter.emitDumpObjectInfo(outputStream, (DumpObjectInfo) topxCollections[i]);
					} else {
						outputStream.writeBoolean(false);
						emitter.emitDumpClassInfo(outputStream, (DumpClassInfo) topxCollections[i]);
					}
				}
			}
		}
		if (currentVersion.isVersionGreaterOrEqual(new Version(3, 5, 0, 2015))) {
			DumpObjectInfo[] topxHTTPSesses  = object.getTopXHttpSessions(); 
			if (topxHTTPSesses == null) {
				// -1 rather than 0, so the reader keeps a null array null instead of creating an
				// empty one.
				outputStream.writeInt(-1);
			} else {
				outputStream.writeInt(topxHTTPSesses.length);
				for (int i = 0; i < topxHTTPSesses.length; i++) {
					if (topxHTTPSesses[i] != null) {
						outputStream.writeBoolean(true);
						emitter.emitDumpObjectInfo(outputStream, topxHTTPSesses[i]);
					} else {
						outputStream.writeBoolean(false);
					}
				}
			}
		}
		if (currentVersion.isVersionGreaterOrEqual(new Version(3, 5, 0, 2016))) {
			outputStream.writeLong(object.getTotalStringSavingsPotential());
			outputStream.writeLong(object.getTotalStringsSize());

			String[] topXStrings = object.getTopXStringValues();
			if (topXStrings == null) {
				outputStream.writeInt(-1);
			} else {
				outputStream.writeInt(topXStrings.length);
				for (int i = 0; i < topXStrings.length; i++) {
					//limit the length of the String written into the stream
					if (topXStrings[i].length() > 65000) {
						emitter.emitString(outputStream, topXStrings[i].substring(0, 65000));
					} else {
						emitter.emitString(outputStream, topXStrings[i]);
					}
				}
			}
			int[] topXStringCounts = object.getTopXStringCounts();
			if (topXStringCounts == null) {
				// Counts and savings arrays use the same -1 convention for null.
				outputStream.writeInt(-1);
			} else {
				outputStream.writeInt(topXStringCounts.length);
				for (int i = 0; i < topXStringCounts.length; i++) {
					outputStream.writeInt(topXStringCounts[i]);
				}
			}
			long[] topxStringSavings = object.getTopXStringSavings();
			if (topxStringSavings == null) {
				outputStream.writeInt(-1);
			} else {
				outputStream.writeInt(topxStringSavings.length);
				for (int i = 0; i < topxStringSavings.length; i++) {
					outputStream.writeLong(topxStringSavings[i]);
				}
			}
		}
		// Exact sizes, total HTTP session count and OOM details follow, each under the same
		// version gate deserialize uses.
		if (currentVersion.isVersionGreaterOrEqual(MemoryDumpMainRecordSerializer35.versionWithExactSizes)) {
			outputStream.writeLong(object.getExactSizeTopXInstances());
			outputStream.writeLong(object.getExactSizeAllCollections());
			outputStream.writeLong(object.getExactSizeTopXCollections());
			outputStream.writeLong(object.getExactSizeAllHttpSessions());
			outputStream.writeLong(object.getExactSizeTopXHttpSessions());
		}
		if (currentVersion.isVersionGreaterOrEqual(MemoryDumpMainRecordSerializer35.versionWithTotalNumberHttpSessionInstances)) {
			outputStream.writeInt(object.getTotalNumberOfHttpSessionInstances());
		}
		if (currentVersion.isVersionGreaterOrEqual(MemoryDumpMainRecordSerializer35.versionExtendedInfosOnOOOM)) {
			outputStream.writeBoolean(object.isTriggeredByOOM());
			outputStream.writeInt(object.getNumPreviousOOMs());
			outputStream.writeInt(object.getSecondsSinceLastOOM());
			emitter.emitString(outputStream, object.getOOMMessage());
		}

	}

	@Override
	public DefaultSerializer<MemoryDumpSessionInfo, EmitterType, ResolverType> newInstance(Version targetVersion) {
		
		return new ClientServerMemoryDumpSessionInfoSerializer35<EmitterType, ResolverType>(targetVersion);
	}

}
