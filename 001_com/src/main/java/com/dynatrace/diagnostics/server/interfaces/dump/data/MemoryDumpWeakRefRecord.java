/*
 * An object record whose per-object data is a DumpWeakRefInfo. The constructor passes the WeakRef
 * element type to the base, puts a new DumpWeakRefInfo into the inherited dumpObjectInfo field and
 * resets it. Every accessor then casts that field and forwards the call to it. If dumpObjectInfo
 * is replaced with another type, these accessors throw ClassCastException.
 */
package com.dynatrace.diagnostics.server.interfaces.dump.data;

import com.dynatrace.diagnostics.server.interfaces.memory.data.DumpWeakRefInfo;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

@SerializedBy("com.dynatrace.diagnostics.server.interfaces.dump.io.serializer.DumpSerializationFactory")
public class MemoryDumpWeakRefRecord extends MemoryDumpObjectRecord {

	public MemoryDumpWeakRefRecord() {
		super(MemoryDumpFileIndexRecord.ElementType.WeakRef);
		// This must come before resetValues, which casts dumpObjectInfo and writes into it.
		dumpObjectInfo = new DumpWeakRefInfo();
		resetValues();
	}

	public DumpWeakRefInfo getDumpWeakRefInfo() {
		return (DumpWeakRefInfo) dumpObjectInfo;
	}

	@Override
	public void resetValues() {
		// The base fields are reset first, then the weak-ref fields. Strings go to null and
		// numbers go to -1 to mean unset.
		super.resetValues();

		// Reset / Clear Non-Base fields.
		DumpWeakRefInfo dumpWeakRefInfo = getDumpWeakRefInfo();
		dumpWeakRefInfo.setAppDomain(null);
		dumpWeakRefInfo.setAllocClassName(null);
		dumpWeakRefInfo.setAllocMethodName(null);
		dumpWeakRefInfo.setFileName(null);
		dumpWeakRefInfo.setLineNumber(-1);
		dumpWeakRefInfo.setCollectionSize(-1);
		dumpWeakRefInfo.setTagId(-1);
	}

	public String getAppDomain() {
		return getDumpWeakRefInfo().getAppDomain();
	}

	public void setAppDomain(String appDomain) {
		getDumpWeakRefInfo().setAppDomain(appDomain);
	}

	/**
	 * The class name lives in the info object too, but this reset does not clear it, so a reused
	 * record keeps the old name until it is set.
	 */
	public String getClassName() {
		return getDumpWeakRefInfo().getClassName();
	}

	public void setClassName(String className) {
		getDumpWeakRefInfo().setClassName(className);
	}

	public String getAllocClassName() {
		return getDumpWeakRefInfo().getAllocClassName();
	}

	public void setAllocClassName(String allocClassName) {
		getDumpWeakRefInfo().setAllocClassName(allocClassName);
	}

	public String getAllocMethodName() {
		return getDumpWeakRefInfo().getAllocMethodName();
	}

	public void setAllocMethodName(String allocMethodName) {
		getDumpWeakRefInfo().setAllocMethodName(allocMethodName);
	}

	public String getFileName() {
		return getDumpWeakRefInfo().getFileName();
	}

	public void setFileName(String fileName) {
		getDumpWeakRefInfo().setFileName(fileName);
	}

	public int getLineNumber() {
		return getDumpWeakRefInfo().getLineNumber();
	}

	public void setLineNumber(int lineNumber) {
		getDumpWeakRefInfo().setLineNumber(lineNumber);
	}

	public int getCollectionSize() {
		return getDumpWeakRefInfo().getCollectionSize();
	}

	public void setCollectionSize(int collectionSize) {
		getDumpWeakRefInfo().setCollectionSize(collectionSize);
	}

	public int getTagId() {
		return getDumpWeakRefInfo().getTagId();
	}

	public void setTagId(int tagId) {
		getDumpWeakRefInfo().setTagId(tagId);
	}

	/**
	 * allocThread and allocTime are forwarded like the other fields, but resetValues leaves them
	 * unchanged, so they carry over when a record is reused.
	 */
	public void setAllocThread(String allocThread) {
		getDumpWeakRefInfo().setAllocThread(allocThread);
	}

	public String getAllocThread() {
		return getDumpWeakRefInfo().getAllocThread();
	}

	public void setAllocTime(long allocTime) {
		getDumpWeakRefInfo().setAllocTime(allocTime);
	}

	public long getAllocTime() {
		return getDumpWeakRefInfo().getAllocTime();
	}

}
