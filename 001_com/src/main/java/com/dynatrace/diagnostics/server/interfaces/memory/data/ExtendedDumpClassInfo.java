package com.dynatrace.diagnostics.server.interfaces.memory.data;

import com.dynatrace.diagnostics.util.serializer.SerializedBy;

/**
 *
 * Extends {@link DumpClassInfo} with object IDs that belong to this class as well as the
 * maximum ID (needed in order to optimize the memory use of the object IDs collection).
 * 
 * 
 */
@SerializedBy(value= { "com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory" })
public class ExtendedDumpClassInfo extends DumpClassInfo {

	private boolean duplicateStringRecord = false;

	// Both ID sets are created lazily with maxId as it is at that moment. setMaxId afterwards does
	// not reach a set that already exists.
	private AutoOptimizingIntIdSet objectIds = null;
	private int maxId = -1;
	
	private AutoOptimizingIntIdSet referencedIds = null;


	public ExtendedDumpClassInfo() {
	}

	public ExtendedDumpClassInfo(int maxId) {
		this.maxId = maxId;
	}

	// maxId stays -1 here. applyValues does not copy ID sets.
	public ExtendedDumpClassInfo(DumpClassInfo cloneClass) {
		this.applyValues(cloneClass);
	}

	/**
	 * sets the maximum ID value as a global limit for the object IDs collection
	 *  
	 * @param maxId
	 */
	public void setMaxId(int maxId) {
		this.maxId = maxId;
	}
	
	/**
	 * gets that maximum ID value that has been used for the object IDs collection
	 * @return the maximum ID or -1 if no object has been added and maximum ID has no been specified
	 */
	public int getMaxId() {
		return this.maxId;
	}
	
	// Copies class-level values only. Object and referenced IDs stay as they are.
	public final void applyValues(DumpClassInfo cloneClass) {
		this.setId(cloneClass.getId());
		this.setShallowSize(cloneClass.getShallowSize());
		this.setGCSize(cloneClass.getGCSize());
		this.setSumGCSizeInstances(cloneClass.getSumGCSizeInstances());
		this.className = cloneClass.className;
		this.instanceCount = cloneClass.instanceCount;
		this.flags = cloneClass.flags;
		this.setReferenceKind(cloneClass.getReferenceKind());
		
		// The exact class check means a subclass of ExtendedDumpClassInfo does not pass on its
		// duplicate flag.
		if (cloneClass.getClass() == ExtendedDumpClassInfo.class) {
			ExtendedDumpClassInfo extCloneClass = (ExtendedDumpClassInfo) cloneClass;
			this.setIsDuplicateStringRecord(extCloneClass.isDuplicateStringRecord());
		}
	}
	
	
	public void setIsDuplicateStringRecord(boolean set) {
		this.duplicateStringRecord = set; 
	}
	public boolean isDuplicateStringRecord() {
		return duplicateStringRecord;
	}
	
	/**
	 * Delivers the number of object IDs added to the object IDs collection through
	 * {@link #addObjectId(int)} or {@link #setObjectIds(int[])}. In the case of 
	 * record that represents a String object, true duplicate record, if such copies
	 * existent, need to be appended explicitly through {@link #setIsDuplicateStringRecord(boolean)} to this
	 * number  since the object IDs collection only holds unique values. 
	 * <br/>
	 * If the record is therefore a duplicated String record, then this method delivers the
	 * appended duplicate count, whereas in all other cases the number of unique values in
	 * the collection. 
	 * 
	 * @return the number of unique IDs in the collection or the number of duplicates that are
	 *               extern to the collection
	 * @see #setIsDuplicateStringRecord(boolean)
	 */
	@Override
	public int getInstanceCount() {
		// For duplicate String records the count comes from instanceCount, set from outside the ID
		// set. Otherwise it is the size of the unique ID set, or 0 before any ID was added.
		if (duplicateStringRecord) {
			return instanceCount;
		} else {
			return ((objectIds != null) ? objectIds.size() : 0);
		}
	}
	
	/**
	 * adds the specified object ID to the collection. The ID may need to be a positive
	 * value according to the collection that is used 
	 * @param id the new ID to add
	 * @return the result of adding the ID to the collection
	 */
	public boolean addObjectId(int id) {
		if (objectIds == null) {
			objectIds = new AutoOptimizingIntIdSet(maxId);
		}
		return objectIds.addId(id);
	}
	
	/**
	 * sets the object IDs to the specified list
	 * @param ids an array of object IDs to set or to be added to an already existent
	 *                set of IDs
	 */
	public void setObjectIds(int[] ids) {
		// Null drops the whole set. Otherwise the IDs are handed to the existing set if there is
		// one.
		if (ids == null) {
			objectIds = null;
			return;
		}
		if (objectIds == null) {
			objectIds = new AutoOptimizingIntIdSet(maxId);
		}
		objectIds.setIds(ids);
	}

	/**
	 * returns the currently added and stored object IDs. <br/>
	 * However, this value does not include these instances that are added to an
	 * already occupied ID
	 *  
	 * @return all the IDs that are associated with this class record
	 */
	public int[] getObjectIds() {
		// Returns null, not an empty array, when no ID was ever added.
		return ((objectIds == null) ? null : objectIds.getIds());
	}

	/**
	 * returns if the specified object ID is already in the object ID collection
	 * 
	 * @param id the ID to check for
	 * @return<code>true</code> if the ID is already in the collection or <br/>
	 *                         <code>false</code> otherwise
	 */
	public boolean containsObjectId(int id) {
		return ((objectIds == null) ? false : objectIds.containsId(id));
	}
	
	/**
	 * adds a referenced object ID to the list of referenced IDs
	 * @param id the referenced object id
	 */
	public void addReferencedId(int id) {
		if (referencedIds == null) {
			referencedIds = new AutoOptimizingIntIdSet(maxId);
		}
		// The result of addId is not passed on, unlike addObjectId.
		referencedIds.addId(id);
	}
	
	/**
	 * returns the number of referenced objects that are targeted 
	 * from this class record
	 * 
	 * @return the number of referenced objects
	 */
	public int getNumReferencedIds() {
		return ((referencedIds == null) ? 0 : referencedIds.size());
	}
		
	/**
	 * returns all the referenced object IDs
	 * @return all referenced object IDs or null if none are set
	 */
	public int[] getReferencedIds() {
		return ((referencedIds == null) ? null : referencedIds.getIds());
	}
	
	/**
	 * sets the referenced IDs to the specified list
	 * @param ids an array of referenced ID to set or to be added to an already existent
	 *                set of IDs
	 */
	public void setReferencedIds(int[] ids) {
		if (ids == null) {
			referencedIds = null;
			return;
		}
		if (referencedIds == null) {
			referencedIds = new AutoOptimizingIntIdSet(maxId);
		}
		referencedIds.setIds(ids);
	}
}
