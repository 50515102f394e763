/*
 * Extends the object record with allocation details: app domain, allocating class, method, file
 * and line, tag ID, thread and time, each defaulting to null or -1. setValues copies these after
 * the inherited fields. The collection-size accessors reuse the inherited shallow size, and print
 * renders everything as one multi-line block.
 */
package com.dynatrace.diagnostics.server.interfaces.memory.data;

import com.dynatrace.diagnostics.util.serializer.SerializedBy;

/**
 * Data container for objects in WeakReferences
 */
@SerializedBy(value={
		"com.dynatrace.diagnostics.server.interfaces.dump.io.serializer.MemoryDumpSerializationFactory",
		"com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory"})
public class DumpWeakRefInfo extends DumpObjectInfo {
	private String appDomain = null;
	private String allocClassName = null;
	private String allocMethodName = null;
	private String fileName = null;
	private int lineNumber = -1;
	private int tagId = -1;
	private String allocThread = null;
	private long allocTime = -1;
	
	// An overload for this type: a call made through a DumpObjectInfo-typed reference resolves to
	// the parent version and leaves the allocation fields uncopied.
	public void setValues(DumpWeakRefInfo source) {
		super.setValues(source);
		this.setAppDomain(source.getAppDomain());
		this.setAllocClassName(source.getAllocClassName());
		this.setAllocMethodName(source.getAllocMethodName());
		this.setFileName(source.getFileName());
		this.setLineNumber(source.getLineNumber());
		this.setTagId(source.getTagId());
		this.setAllocThread(source.getAllocThread());
		this.setAllocTime(source.getAllocTime());
	}
	
	public String getAppDomain() {
		return appDomain;
	}
	public void setAppDomain(String appDomain) {
		this.appDomain = appDomain;
	}
	public String getAllocClassName() {
		return allocClassName;
	}
	public void setAllocClassName(String allocClassName) {
		this.allocClassName = allocClassName;
	}
	public String getAllocMethodName() {
		return allocMethodName;
	}
	public void setAllocMethodName(String allocMethodName) {
		this.allocMethodName = allocMethodName;
	}
	public String getFileName() {
		return fileName;
	}
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
	public int getLineNumber() {
		return lineNumber;
	}
	public void setLineNumber(int lineNumber) {
		this.lineNumber = lineNumber;
	}
	public int getTagId() {
		return tagId;
	}
	public void setTagId(int tagId) {
		this.tagId = tagId;
	}
	
	/**
	 * same as ShallowSize
	 * @return
	 */
	public int getCollectionSize() {
		// The narrowing cast wraps sizes above Integer.MAX_VALUE, and the unknown value -1 stays
		// -1.
		return (int) getShallowSize();
	}
	/**
	 * same as ShallowSize
	 */
	public void setCollectionSize(int collectionSize) {
		setShallowSize(collectionSize);
	}
	
	/**
	 * same as ShallowSize
	 */
	public void incrementCollectionSize(int add) {
		// Follows incrementShallowSize, so a negative add replaces the size instead of subtracting
		// from it.
		this.incrementShallowSize(add);
	}
	public String getAllocThread() {
		return allocThread;
	}
	public void setAllocThread(String allocThread) {
		this.allocThread = allocThread;
	}
	public long getAllocTime() {
		return allocTime;
	}
	public void setAllocTime(long allocTime) {
		this.allocTime = allocTime;
	}
	
	@Override
	public String print(boolean withKind) {
		// withKind is ignored; the output is always the multi-line form, with the shallow size
		// shown as the collection size.
		StringBuilder sb = new StringBuilder();
		sb.append("\nDumpWeakRefInfo: ").append(this.toString());
		sb.append("\nObjectID:       ").append(getId());
		sb.append("\nCassID:         ").append(classID);		
		sb.append("\nCollectionSize: ").append(getShallowSize());
		sb.append("\nAppDomain: \t  ").append(appDomain);
		sb.append("\nAllocClass: \t  ").append(allocClassName);
		sb.append("\nAllocMethod: \t  ").append(allocMethodName);
		sb.append("\nFile: \t      ").append(fileName);
		sb.append("\nLine: \t      ").append(lineNumber);
		sb.append("\nTagId: \t      ").append(tagId);
		sb.append("\nThread:)        ").append(allocThread);
		sb.append("\nAllocTime:      ").append(allocTime);
		sb.append("\n");
		return sb.toString();
	}
}
