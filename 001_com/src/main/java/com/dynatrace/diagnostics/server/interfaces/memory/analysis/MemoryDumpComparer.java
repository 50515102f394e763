package com.dynatrace.diagnostics.server.interfaces.memory.analysis;

import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoAdapter;
import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.server.interfaces.dump.data.DumpMainIdRecord;
import com.dynatrace.diagnostics.server.interfaces.dump.data.MemoryDumpMainRecord;
import com.dynatrace.diagnostics.server.interfaces.memory.MemoryDumpAccessor;
import com.dynatrace.diagnostics.server.interfaces.memory.data.DumpClassCompareInfo;
import com.dynatrace.diagnostics.server.interfaces.memory.data.DumpClassCompareInfo.InternalDumpIdClassIdRecord;
import com.dynatrace.diagnostics.server.interfaces.memory.data.DumpClassInfo;
import com.dynatrace.diagnostics.server.interfaces.memory.data.MemoryDumpContentFilter;
import com.dynatrace.diagnostics.server.interfaces.memory.io.MemoryDumpMainRecordReader;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Merges per-class statistics from several dumps into one DumpClassCompareInfo per class name,
 * processing the dumps in timestamp order.
 */
public class MemoryDumpComparer {
	
    private static Logger logger = Logger.getLogger(MemoryDumpComparer.class.getName()); 
    
	/** Returns a list of DumpClassCompareInfo objects. has null-check */
	public static List<DumpClassCompareInfo> compareMemoryDumps(MemoryDumpAccessor dumpAccessor, List<DumpMainIdRecord> dumpInfoList, MemoryDumpContentFilter filter, ProgressInfoInterface progressInfo) {
		// A null or empty list gives an empty result and an error on the progress info, if one is
		// given; nothing else is read.
		if (dumpInfoList == null || dumpInfoList.isEmpty()) {
			String message = "Unable to compare memory dumps because no dumps are specified";
			if (progressInfo != null) {
				progressInfo.error(message);
			}
			logger.log(Level.WARNING, message);
			return new ArrayList<DumpClassCompareInfo>(0);
		}
		
		final int percentDone = 100;
		double progress = 0.0, progressUnit = 0.0;
		ProgressInfoAdapter internalProgressInfo = new ProgressInfoAdapter();
		
		// Sorts the caller's list in place, oldest dump first, so the update calls below see the
		// dumps in time order.
		Collections.sort(dumpInfoList, new Comparator<DumpMainIdRecord>() {
			/** Compares the two dumps with each other, based on their timestamp (when they where taken). */
			@Override
			public int compare(DumpMainIdRecord d1, DumpMainIdRecord d2) {
				return Long.compare(d1.getTimestamp(), d2.getTimestamp());
			}
		});
		
		MemoryDumpContentFilter filterInt = (filter == null) ? new MemoryDumpContentFilter() : filter;		
		HashMap<String, Boolean> allFoundClassNamesMap = new HashMap<String, Boolean>();
		
		// The first pass collects every class name across all dumps, so the second pass can add a
		// zero entry for a class missing from a given dump, even one that only appears in a later
		// dump.
		for (DumpMainIdRecord dumpInfo : dumpInfoList) {
			List<DumpClassInfo> diList = dumpAccessor.getMemoryDumpContentWithUncachedReader(dumpInfo, filterInt, internalProgressInfo);
			if (diList == null) {
				continue;
			}
			for (DumpClassInfo dumpInfo1 : diList) {
				String className = dumpInfo1.getClassName();
				allFoundClassNamesMap.put(className, false);
			}
		}

		// do this now, as it may take a while to read-in the comparing-dumps
		if (progressInfo != null) {
			progressInfo.startProgress(percentDone);
		}		
			
		// Each processed dump adds an equal share of 100, e.g. 4 dumps give 25 per dump.
		progressUnit = ((double)percentDone / dumpInfoList.size());
		progress = 0.0;

		HashMap<String, DumpClassCompareInfo> classMap = new HashMap<String, DumpClassCompareInfo>();
		
		// classID cannot be the ClassID from a DumpClassInfo because that might be the same in another dump, in another heap!
		// so we assign ClassIDs internally
		int currentClassID = 0;
		
		// A dump whose main record cannot be read is skipped and gets no records at all.
		for (DumpMainIdRecord dumpInfo : dumpInfoList) {
			
			byte techTypeID = 0;
			File resourceDir = dumpAccessor.getResourceDumpDirectory(dumpInfo);
			try {
				MemoryDumpMainRecord reader = new MemoryDumpMainRecordReader().readMainRecord(resourceDir);
				techTypeID = reader.getDecodedType();
			} catch (IOException e) {
				logger.warning("could not read mainRecord of "+dumpInfo.getDumpId()+", skipping this dump");
				continue;
			}
			
			String sessionname = dumpInfo.getDumpId();
			long timestamp = dumpInfo.getTimestamp();

			// first, give a nice progress message
			if (progressInfo != null) {
				// The accumulated double is only reported while it stays within the 0..100 range
				// given to startProgress.
				if (progress <= 100) {
					progressInfo.setProgress((int)progress, "Comparing dump '" + sessionname + "'...");
				}
				// On cancel the loop stops, but the dumps merged so far are still returned with
				// statistics applied.
				if (progressInfo.isCanceled()) {
					break;
				}
			}
			List<DumpClassInfo> diList = dumpAccessor.getMemoryDumpContentWithUncachedReader(dumpInfo, filterInt, internalProgressInfo);
			
			progress = progress + progressUnit;
			
			// skip dumps whose content could not be read
			if (diList == null) {
				continue;
			}

			// Merges entries with the same class name within one dump, summing counts and sizes;
			// each merged name gets a fresh internal class id.
			HashMap<String, DumpClassCompareInfo> classMap2 = new HashMap<String, DumpClassCompareInfo>();
			
			for (DumpClassInfo dumpInfo1 : diList) {
				String className = dumpInfo1.getClassName();
				
				DumpClassCompareInfo ci = classMap2.get(className);
				// new class-name, create a new DumpClassCompareInfo
				if (ci == null) {
					ci = new DumpClassCompareInfo(dumpInfo1, false, timestamp, techTypeID);
					ci.setClassID(currentClassID++);
					classMap2.put(className, ci);
				} else {
					// existing class-name, add to existing  DumpClassCompareInfo
					ci.incrementLongInstanceCount(dumpInfo1.getInstanceCount());
					ci.incrementSumGCSize(dumpInfo1.getSumGCSizeInstances());
					ci.incrementShallowSize(dumpInfo1.getShallowSize());
				}
				// Keeps the class id from this dump, so the class can be looked up again in that
				// dump later.
				InternalDumpIdClassIdRecord dicir = new InternalDumpIdClassIdRecord(sessionname, dumpInfo1.getClassID());
				ci.addDumpIdClassIdRecord(dicir);
			}
			
			// Now we have all the ClassCompareInfo from the current file
			// Let's check, if it is new (append) or a extension (update)
			for (Entry<String, DumpClassCompareInfo> entry : classMap2.entrySet()) {
				DumpClassCompareInfo newCci = entry.getValue();
				newCci.update(timestamp, techTypeID);
				
				String className = newCci.getClassName();
				DumpClassCompareInfo cci = classMap.get(className);
				// if the class was missing in the old mem-dump, it will generate a new DumpClassCompareInfo here
				// new Class
				if (cci == null) {
					classMap.put(className, newCci);
				} else {
					// existing class
					cci.update(newCci, timestamp, techTypeID); 
					cci.addDumpIdClassIdRecords(newCci.getDumpIdClassIdRecords());
				}
				allFoundClassNamesMap.put(newCci.getClassName(), true);
			}
			
			// Handle into existing nodes which have no entry
			Map<String, DumpClassInfo> diMap = null;
			Set<Entry<String, Boolean>> set0 = allFoundClassNamesMap.entrySet(); 
			for (Entry<String, Boolean> entry : set0) {
				String className = entry.getKey();
				Boolean wasFoundThisDump = entry.getValue();
				// A class not seen in this dump gets an empty entry and a record with class id -1,
				// so every class has one record per processed dump.
				if (!wasFoundThisDump) {
					
					// create an empty DumpClassInfo
					DumpClassInfo emptyDi = new DumpClassInfo();
					emptyDi.setInstanceCount(0);
					emptyDi.setShallowSize(0);
					emptyDi.setGCSize(0);
					emptyDi.setClassName(className);			
					
					// this will be a new class-name
					DumpClassCompareInfo cci1 = classMap.get(entry.getKey());
					if (cci1 == null) {
						cci1 = new DumpClassCompareInfo(emptyDi, true, timestamp, techTypeID);
						cci1.setClassID(currentClassID++);
						classMap.put(className, cci1);
					} else {
						
						// this will be an existing class that is missing in this dump
						cci1.update(emptyDi, timestamp, techTypeID);
					}
					InternalDumpIdClassIdRecord dicirEmpty = new InternalDumpIdClassIdRecord(sessionname, -1);
					cci1.addDumpIdClassIdRecord(dicirEmpty);
					
				} else {
					
					// were present in this dump, so update the flags
					DumpClassCompareInfo cci1 = classMap.get(entry.getKey());
					// The name lookup is built lazily, once per dump.
					if (diMap == null) {
						diMap = new HashMap<String, DumpClassInfo>(diList.size());
						for (DumpClassInfo di : diList) {
							diMap.put(di.getClassName(), di);
						}
					}
					DumpClassInfo di = diMap.get(className);
					if (di != null) {
						cci1.setFlags(di.getFlags());
					}
				}
			}

			// reset the content of allFoundClassNamesMap
			for (Entry<String, Boolean> entry : set0) {
				entry.setValue(false);
			}
		}

		// now take the internal results and prepare them for output to the caller
		Collection<DumpClassCompareInfo> cciList = classMap.values();
		List<DumpClassCompareInfo> resultList = new ArrayList<DumpClassCompareInfo>(cciList.size());
		for (DumpClassCompareInfo cci : cciList) {
			// Statistics are applied once per class, only after all dumps have been merged.
			cci.applyStatistics();
			resultList.add(cci);
		}

		// give final progress message for this method
		if (progressInfo != null) {
			progressInfo.setProgress(percentDone);
		}

		return resultList;
	}
    
}
