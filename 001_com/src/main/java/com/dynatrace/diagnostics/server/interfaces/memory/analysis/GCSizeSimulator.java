package com.dynatrace.diagnostics.server.interfaces.memory.analysis;

import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.server.interfaces.dump.data.MemoryDumpBaseRecord;
import com.dynatrace.diagnostics.server.interfaces.dump.data.MemoryDumpClassRecord;
import com.dynatrace.diagnostics.server.interfaces.dump.data.MemoryDumpFileIndexRecord;
import com.dynatrace.diagnostics.server.interfaces.dump.data.MemoryDumpObjectRecord;
import com.dynatrace.diagnostics.server.interfaces.memory.analysis.utils.IDListStack;
import com.dynatrace.diagnostics.server.interfaces.memory.analysis.utils.IntegerIDList;
import com.dynatrace.diagnostics.server.interfaces.memory.io.MemoryDumpReaderInterface;
import com.dynatrace.diagnostics.server.interfaces.memory.io.MemoryDumpReferenceKindFilter;
import com.dynatrace.diagnostics.util.compatible.OpenBitSet;
import com.dynatrace.diagnostics.util.modern.FileReference;
import com.dynatrace.diagnostics.util.modern.IntegerWrapper;

import java.io.IOException;
import java.util.HashSet;

/**
 * Walks referrer chains of a heap dump upward from one object until it reaches an object with no
 * referrers, skipping chosen objects on the way. Each stack level holds the ids still to expand at
 * that depth, and the head of each list is the one being worked on.
 */
public class GCSizeSimulator {
	private MemoryDumpReaderInterface reader = null;
	/**
	 * Reused for every record lookup in getPathToRoot_IgnoreWholeClass, so one instance should
	 * serve one call at a time.
	 */
	FileReference fileReference = new FileReference(1);
	
	public GCSizeSimulator(MemoryDumpReaderInterface reader) {
		this.reader = reader;
	}

	/**
	 * Returns the stack at the moment an object with no referrers is reached. Returns null when
	 * the search runs out, is cancelled or throws. Objects of ignoredClassID are never expanded
	 * and never returned as the root.
	 */
	public IDListStack<IntegerIDList> getPathToRoot_IgnoreWholeClass(Integer objectID, int ignoredClassID, ProgressInfoInterface monitor) {
		try {
			IDListStack<IntegerIDList> idStack = new IDListStack<IntegerIDList>();
			OpenBitSet visitedObjectSet = new OpenBitSet(objectID.intValue()); //TODO: could be too big for today's objects (number should be all saved objects of the dump!
			IntegerIDList firstBuffer = new IntegerIDList();
			firstBuffer.add(objectID.intValue());
			idStack.push(firstBuffer);

			IntegerIDList idList;
			while(!idStack.isEmpty()) {
				if(monitor != null && monitor.isCanceled()) { //user aborted operation
					return null;
				}
				
				idList = idStack.get();
				if(!idList.isEmpty()) {
					int curId = idList.getFirst();
					visitedObjectSet.set(curId);
					fileReference.setInt(curId);
					MemoryDumpObjectRecord objRec = reader.getObjectRecord(fileReference);
					// Dropping the head without expanding it cuts every chain that passes through
					// this class.
					if(objRec.getClassID() == ignoredClassID) { //ignore this class => do not follow up
						idList.removeFirst();
						continue;
					}
						
					IntegerIDList newIDList = new IntegerIDList();
					boolean hasReferences = false;
					for(MemoryDumpBaseRecord baseRec : reader.getReferrers(curId, MemoryDumpReferenceKindFilter.DynamicAndGCSize, false)) {
						if(monitor != null && monitor.isCanceled()) { //user aborted operation
							return null;
						}						
						// Any referrer counts here, including non-object ones. An object held only
						// by such a record is therefore not reported as the root.
						hasReferences = true;
						if(baseRec.getElementType() != MemoryDumpFileIndexRecord.ElementType.Object) {
							continue;
						}
						
						MemoryDumpObjectRecord curObjRec = (MemoryDumpObjectRecord)baseRec;
						int id = curObjRec.getObjectID();
						// Ids are marked when queued, not when expanded, so an object shared by
						// two referrers is queued only once.
						if (visitedObjectSet.get(id)) {
							continue;
						}
						visitedObjectSet.set(id);
						newIDList.add(id);
					}
					// This returns before removeFirst, so the head of the top list is the object
					// without referrers.
					if(!hasReferences) {
						return idStack; //found GC cause (without being ignored)
					}
					if(!newIDList.isEmpty()) {
						idStack.push(newIDList);
					}
					// The head is removed only after its referrers were pushed, so the loop
					// continues with the new top list.
					idList.removeFirst();
				} else { // buffer for objectID is empty (all elements have been processed) => remove from stack
					idStack.pop();
				}
			}

			return null;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Same search as getPathToRoot_IgnoreWholeClass, but it skips the ids found in
	 * finalizedObjectIDs. A null set skips nothing.
	 */
	public IDListStack<IntegerIDList> getPathToRoot_IgnoreMultipleInstances(Integer objectID, HashSet<Integer> finalizedObjectIDs, ProgressInfoInterface monitor) {
		try {
			IDListStack<IntegerIDList> idStack = new IDListStack<IntegerIDList>();
			OpenBitSet visitedObjectSet = new OpenBitSet(objectID.intValue()); //TODO: could be too big for today's objects (number should be all saved objects of the dump!
			IntegerIDList firstBuffer = new IntegerIDList();
			firstBuffer.add(objectID.intValue());
			idStack.push(firstBuffer);

			IntegerIDList idList;
			// One reused wrapper serves every set lookup.
			IntegerWrapper helper = new IntegerWrapper(0);
			while(!idStack.isEmpty()) {
				if(monitor != null && monitor.isCanceled()) { //user aborted operation
					return null;
				}
				
				idList = idStack.get();
				if(!idList.isEmpty()) {
					//check if we found a GC root: referrers have all been finalized already => we found the grand gc cause!
					int curId = idList.getFirst();
					visitedObjectSet.set(curId);
					helper.setInt(curId);
					if(finalizedObjectIDs != null && finalizedObjectIDs.contains(helper)) {
						idList.removeFirst();
						continue;
					}						
					
					IntegerIDList newIDList = new IntegerIDList();
					boolean hasReferences = false;
					for(MemoryDumpBaseRecord baseRec : reader.getReferrers(curId, MemoryDumpReferenceKindFilter.DynamicAndGCSize, false)) {
						if(monitor != null && monitor.isCanceled()) { //user aborted operation
							return null;
						}						
						hasReferences = true;
						if(baseRec.getElementType() != MemoryDumpFileIndexRecord.ElementType.Object) {
							continue;
						}
						
						MemoryDumpObjectRecord curObjRec = (MemoryDumpObjectRecord)baseRec;
						int id = curObjRec.getObjectID();
						if (visitedObjectSet.get(id)) {
							continue;
						}
						visitedObjectSet.set(id);
						newIDList.add(id);
					}
					if(!hasReferences) {
						return idStack; //found GC cause (without being ignored)
					}
					if(!newIDList.isEmpty()) {
						idStack.push(newIDList);
					}
					idList.removeFirst();
				} else { // buffer for objectID is empty (all elements have been processed) => remove from stack
					idStack.pop();
				}
			}

			return null;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}	

	/**
	 * Same search, but it skips only the object whose id equals ignoredObjectID. The int id widens
	 * to long for the compare.
	 */
	public IDListStack<IntegerIDList> getPathToRoot_IgnoreOneInstance(Integer objectID, long ignoredObjectID, ProgressInfoInterface monitor) {
		try {
			IDListStack<IntegerIDList> idStack = new IDListStack<IntegerIDList>();
			OpenBitSet visitedObjectSet = new OpenBitSet(objectID.intValue()); //TODO: could be too big for today's objects (number should be all saved objects of the dump!
			IntegerIDList firstBuffer = new IntegerIDList();
			firstBuffer.add(objectID.intValue());
			idStack.push(firstBuffer);

			IntegerIDList idList;
			while(!idStack.isEmpty()) {
				if(monitor != null && monitor.isCanceled()) { //user aborted operation
					return null;
				}
				
				idList = idStack.get();
				if(!idList.isEmpty()) {
					//check if we found a GC root: referrers have all been finalized already => we found the grand gc cause!
					int curId = idList.getFirst();
					visitedObjectSet.set(curId);
					if(curId == ignoredObjectID) {
						idList.removeFirst();
						continue;
					}
						
					IntegerIDList newIDList = new IntegerIDList();
					boolean hasReferences = false;
					for(MemoryDumpBaseRecord baseRec : reader.getReferrers(curId, MemoryDumpReferenceKindFilter.DynamicAndGCSize, false)) {
						if(monitor != null && monitor.isCanceled()) { //user aborted operation
							return null;
						}						
						hasReferences = true;
						if(baseRec.getElementType() != MemoryDumpFileIndexRecord.ElementType.Object) {
							continue;
						}
						
						MemoryDumpObjectRecord curObjRec = (MemoryDumpObjectRecord)baseRec;
						int id = curObjRec.getObjectID();
						if (visitedObjectSet.get(id)) {
							continue;
						}
						visitedObjectSet.set(id);
						newIDList.add(id);
					}
					if(!hasReferences) {
						return idStack; //found GC cause (without being ignored)
					}
					if(!newIDList.isEmpty()) {
						idStack.push(newIDList);
					}
					idList.removeFirst();
				} else { // buffer for objectID is empty (all elements have been processed) => remove from stack
					idStack.pop();
				}
			}

			return null;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}	

	private String print(int id) throws IOException {
		MemoryDumpObjectRecord objectRecord = reader.getObjectRecord(id);
		MemoryDumpClassRecord classRecord = reader.getClassRecord(objectRecord.getClassID());
		return classRecord.getClassName() + "@" + objectRecord.getObjectID();
	}

	/**
	 * Pops every list, so the stack is empty afterwards. Each non-empty list adds its current
	 * head, and empty lists add nothing.
	 */
	public IntegerIDList convertStack(IDListStack<IntegerIDList> idStack) {
		IntegerIDList ret = new IntegerIDList();
		while(!idStack.isEmpty()) {
			IntegerIDList curList = idStack.pop();
			if(!curList.isEmpty()) {
				int pathID = curList.getFirst();
				ret.add(pathID);
			}
		}
		
		return ret;
	}
	
	/**
	 * Consumes curList, which is empty on return. An id whose record cannot be read still gets its
	 * index and a newline, with no name.
	 */
	public String printList(IntegerIDList curList) {
		int count = 0;
		StringBuffer retBuffer = new StringBuffer();
		while(!curList.isEmpty()) {
			int pathID = curList.getFirst();
			curList.removeFirst();			
			retBuffer.append(count++);
			retBuffer.append(": ");
			try {
				retBuffer.append(print(pathID));
			} catch (IOException e) {
				e.printStackTrace();
			}
			retBuffer.append("\n");
		}
		
		return retBuffer.toString();
	}	
}
