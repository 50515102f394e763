/*
 * Keeps the per-class comparison data of several memory dumps, keyed by class id. The first
 * content call fills the map. Later calls update sizes and slopes by class name and clear each
 * class's loaded details, which setComparisonDetailsForClass rebuilds per dump from parallel
 * lists. Dynamic and GC size results are then written into those per-dump records, found by dump
 * id and class id. Both content setters are synchronized on the model.
 */
package com.dynatrace.diagnostics.portlets.memory.compare;

import com.dynatrace.diagnostics.portlets.memory.DumpClassComparisonRecord;
import com.dynatrace.diagnostics.portlets.memory.MemoryDumpDataModel;
import com.dynatrace.diagnostics.server.interfaces.dump.data.DumpMainIdRecord;
import com.dynatrace.diagnostics.server.interfaces.dump.data.DumpSessionInfo;
import com.dynatrace.diagnostics.server.interfaces.memory.data.DumpClassCompareInfo;
import com.dynatrace.diagnostics.server.interfaces.memory.data.DumpClassContentInfo;
import com.dynatrace.diagnostics.server.interfaces.memory.data.DumpClassInfo;
import com.dynatrace.diagnostics.server.interfaces.memory.data.DumpRecordInfo;
import com.dynatrace.diagnostics.server.interfaces.memory.data.DynamicSizeResult;
import com.dynatrace.diagnostics.server.interfaces.memory.data.MemoryDumpSizeRequestResponseRecord;
import com.dynatrace.diagnostics.util.modern.IntHashMap;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;

public class MemoryDumpCompareDataModel extends MemoryDumpDataModel {

	/**
	 * One shared instance, created with the no-argument constructor.
	 */
	public static final DumpClassCompareInfo reloadingClassCompareInfo = new DumpClassCompareInfo();

	private IntHashMap<DumpClassCompareInfo> compareInfosMap = new IntHashMap<DumpClassCompareInfo>(); // compare infos keyed by class id
	/**
	 * Only stored and returned here; no method of this class reads it.
	 */
	private boolean initialCompareDataRequested = false;

	public Collection<DumpClassCompareInfo> getCompareInfos() {
		return compareInfosMap.values();
	}
	
	public boolean isInitialCompareDataRequested() {
		return initialCompareDataRequested;
	}
	public void setInitialCompareDataRequested(boolean requested) {
		this.initialCompareDataRequested = requested;
	}
	
	protected boolean isSelective() {
		return false;
	}

	@Override
	protected void setDynamicSizeResult(DynamicSizeResult result) {
		// Each response record belongs to one dump. Each of its records is cast to DumpClassInfo
		// and matched to a compare info through the dump id and class id, then to that dump's
		// comparison record. Classes with no compare info or no loaded details are skipped, so
		// sizes reach only classes whose details were requested.
		List<MemoryDumpSizeRequestResponseRecord> responseRecords = result.getResponseRecords();
		for(MemoryDumpSizeRequestResponseRecord curResponseRecord : responseRecords) {
			DumpMainIdRecord mainIdRecord = curResponseRecord.getDumpMainIdRecord();
			List<DumpRecordInfo> resultRecords = curResponseRecord.getDumpRecords();
			for(DumpRecordInfo curClass : resultRecords) {
				DumpClassInfo clsInfo = (DumpClassInfo) curClass;
				DumpClassCompareInfo compareInfo = resolveComparInfoByDumpIdClassId(mainIdRecord.getDumpId(),clsInfo.getClassID());
				DumpClassComparisonRecord record = compareInfo == null ? null : resolveComparisonRecordByComparedClassID(mainIdRecord.getDumpId(),compareInfo.getClassID());
				if(record != null) {
					record.setDynamicSize(curClass.getDynamicSize());
					record.setGCSize(curClass.getGCSize());
				}
			}
		}
	}
	
	protected DumpClassComparisonRecord resolveComparisonRecordByComparedClassID(String dumpId, int classId) {
		// Looks up by the compare info's own class id, then scans its details linearly for the
		// record whose session has the given dump id.
		DumpClassCompareInfo dumpClassCompareInfo = compareInfosMap.get(classId);
		if(dumpClassCompareInfo == null) return null;
		Collection<DumpClassContentInfo> classContent = dumpClassCompareInfo.getClassContent();
		if(classContent == null) return null;
		for(DumpClassContentInfo cur : classContent) {
			DumpClassComparisonRecord rec = (DumpClassComparisonRecord)cur;
			if(rec.getDumpMainInfo().getDumpId().equals(dumpId)) return rec;
		}
		return null;
	}
	protected DumpClassCompareInfo resolveComparInfoByDumpIdClassId(String dumpId, int classId) {
		// Scans every compare info and each of its dump and class id pairs. It returns the first
		// whose class id and dump id both match, or null; cost grows with the total number of
		// pairs.
		Collection<DumpClassCompareInfo> values = compareInfosMap.values();
		for(DumpClassCompareInfo cur : values) {
			List<DumpClassCompareInfo.InternalDumpIdClassIdRecord> dumpIdClassIdRecords = cur.getDumpIdClassIdRecords();
			for(DumpClassCompareInfo.InternalDumpIdClassIdRecord curDumpIdClassId : dumpIdClassIdRecords) {
				if(curDumpIdClassId.getClassId() != classId) continue;
				if(curDumpIdClassId.getDumpId().equals(dumpId)) return cur;
			}
		}
		return null;
	}
	
	public synchronized void setMemoryDumpComparisonContent(List<DumpMainIdRecord> dumpMainIdRecords, List<DumpClassCompareInfo> dumpClassCompareInfos) {
		// An empty map means first load, and it is filled with one entry per class id; a later
		// duplicate id replaces the earlier one. Any later call updates existing entries instead
		// and adds no new classes.
		if(compareInfosMap == null || compareInfosMap.isEmpty()) {
			compareInfosMap = new IntHashMap<DumpClassCompareInfo>();
			for(DumpClassCompareInfo cur : dumpClassCompareInfos) {
				compareInfosMap.put(cur.getClassID(), cur);
			}
		} else { // update selected dumps
			updateMemoryDumpComparisonContent(dumpMainIdRecords, dumpClassCompareInfos);
		}
	}
	
	protected void updateMemoryDumpComparisonContent(List<DumpMainIdRecord> dumpMainIdRecords, List<DumpClassCompareInfo> dumpClassCompareInfos) {
		for(DumpClassCompareInfo cur : dumpClassCompareInfos) {
			Collection<DumpClassCompareInfo> values = compareInfosMap.values();
			for(DumpClassCompareInfo curCompareInfo : values) {
				// Matches by class name, not id, across all existing entries, so each incoming
				// info costs a full scan. Content cleared below makes ChartComparisonAction
				// request that class again.
				if(curCompareInfo.getClassName().equals(cur.getClassName())) {
					curCompareInfo.setDynamicSize(cur.getDynamicSize());
					curCompareInfo.setGCSize(cur.getGCSize());
					curCompareInfo.setShallowSizeSlope(cur.getShallowSizeSlope());
					curCompareInfo.setDynamicSizeSlope(cur.getDynamicSizeSlope());
					curCompareInfo.setGCSizeSlope(cur.getGCSizeSlope());

					// reset class content
					curCompareInfo.setClassContent(null);
				}
			}
		}
	}
	

	public synchronized DumpClassCompareInfo setComparisonDetailsForClass(int comparedClassId, List<DumpMainIdRecord> dumpMainIdRecords, List<DumpClassInfo> dumpClassInfos, MemoryDumpCompareDataModelConfig dmc) {
		// The two lists are parallel: entry idx of one belongs to entry idx of the other. A null
		// list or differing sizes return null, as does an unknown class id.
		if(dumpMainIdRecords == null || dumpClassInfos == null || dumpMainIdRecords.size() != dumpClassInfos.size()) return null;
		DumpClassCompareInfo dumpClassCompareInfo = compareInfosMap.get(comparedClassId);
		if(dumpClassCompareInfo == null) return null;
		HashMap<String,DumpClassContentInfo> compareRecords = new HashMap<String,DumpClassContentInfo>();
		for(int idx=0;idx<dumpMainIdRecords.size();idx++) {
			DumpMainIdRecord curMainIdRecord = dumpMainIdRecords.get(idx);
			DumpClassInfo curDumpClassInfo = dumpClassInfos.get(idx);
			// Entries are merged per dump id. The first entry builds the record, and later ones
			// add their instance count and only sizes above zero, so a shallow size of 0 or -1
			// leaves the sum unchanged.
			DumpClassComparisonRecord compareRecord = (DumpClassComparisonRecord)compareRecords.get(curMainIdRecord.getDumpId());
			if(compareRecord == null) {
				DumpSessionInfo mainInfo = getDumpMainInfo(dmc,curMainIdRecord.getDumpId());
				compareRecord = new DumpClassComparisonRecord(mainInfo, curDumpClassInfo);
				compareRecords.put(curMainIdRecord.getDumpId(),compareRecord);
			} else {
				compareRecord.incrementInstanceCount(curDumpClassInfo.getInstanceCount());
				if(curDumpClassInfo.getShallowSize() > 0) compareRecord.incrementShallowSize(curDumpClassInfo.getShallowSize());
				if(curDumpClassInfo.getDynamicSize() > 0) compareRecord.incrementDynamicSize(curDumpClassInfo.getDynamicSize());
				if(curDumpClassInfo.getGCSize() > 0) compareRecord.incrementGCSize(curDumpClassInfo.getGCSize());
			}
		}
		// The details become the values of this per-call map: one record per dump, in no fixed
		// order.
		dumpClassCompareInfo.setClassContent(compareRecords.values());
		return dumpClassCompareInfo;
		
	}

	private DumpSessionInfo getDumpMainInfo(MemoryDumpCompareDataModelConfig dmc, String dumpID) {
		// Returns the first session in the config with that dump id, or null. A null result
		// becomes the new record's session.
		for(DumpSessionInfo cur : dmc.getDumpMainInfos()) {
			if(cur.getDumpId().equals(dumpID)) return cur; 
		}
		return null;
	}
}
