/*
 * Rebuilds one class row of a selective dump into a three-level tree: allocating class, then
 * allocating method, then one node for each dump object. setObjectsForClass groups the incoming
 * objects by raw allocating class name and method name. While doing so it totals instance counts,
 * collection sizes and ages on the method nodes and adds ages to the class nodes. It returns null,
 * leaving the tree untouched, when no dump is current, the dump id differs, or the class row
 * cannot be found.
 */
package com.dynatrace.diagnostics.portlets.memory.selective;

import com.dynatrace.diagnostics.portlets.memory.DumpClassObjectTreeNode;
import com.dynatrace.diagnostics.portlets.memory.MemoryDumpDataModel;
import com.dynatrace.diagnostics.server.interfaces.memory.data.DumpClassInfo;
import com.dynatrace.diagnostics.server.interfaces.memory.data.DumpObjectInfo;
import com.dynatrace.diagnostics.server.interfaces.memory.data.DumpWeakRefInfo;

import java.util.HashMap;
import java.util.List;

public class SelectiveDumpDataModel extends MemoryDumpDataModel {

	@Override
	public synchronized DumpClassObjectTreeNode setObjectsForClass(String dumpId, int classId, List<DumpObjectInfo> dumpObjectInfos)
	{
		if (currentDumpMainInfo == null)
			return null;
		
		if (!currentDumpMainInfo.getDumpId().equals(dumpId))
			return null;
		
		DumpClassObjectTreeNode classTreeNode = resolveClassTreeNode(classId);
		if (classTreeNode == null)
			return null;
		
		long dumpTime = currentDumpMainInfo.getBeginTimestamp();
		
		// Clearing first makes a reload of the same class replace the earlier rows instead of
		// adding a second set.
		classTreeNode.removeAllChildren();

		DumpClassInfo dumpClassInfo = (DumpClassInfo) classTreeNode.getDumpRecordInfo();
		// Local to this call, so allocating-class grouping starts fresh for every load.
		HashMap<String, AllocatingClassTreeNode> allocClassNodes = new HashMap<String, AllocatingClassTreeNode>();
		
		for (DumpObjectInfo dumpObjectInfo : dumpObjectInfos)
		{
			//Add to tree structure
			DumpWeakRefInfo dumpWeakRefInfo = (DumpWeakRefInfo) dumpObjectInfo;
			
			// Both names are read before formatting. Grouping keys use the raw class name, while
			// the stored object info receives the formatted one.
			String allocClassName = dumpWeakRefInfo.getAllocClassName();
			String allocMethodName = dumpWeakRefInfo.getAllocMethodName();
			
			dumpWeakRefInfo.setAllocClassName(formatInternalClassName(allocClassName));
			dumpObjectInfo.setClassName(dumpClassInfo.getClassName());

			AllocatingClassTreeNode allocClassNode = allocClassNodes.get(allocClassName);
		
			if (allocClassNode == null) {
				allocClassNode = new AllocatingClassTreeNode(allocClassName);
				allocClassNode.setData(new AllocatingClassDumpInfo(allocClassNode));
				allocClassNodes.put(allocClassName, allocClassNode);
				classTreeNode.addChild(allocClassNode);				
			}
					
			AllocatingMethodTreeNode allocMethodNode = allocClassNode.getAllocatingMethodTreeNode(allocMethodName);
			//Add child object node
			DumpClassObjectTreeNode objectTreeNode = DumpClassObjectTreeNode.createObjectNode(dumpObjectInfo);
			// Adds one child per dump object. The instance count below grows by the GC size when
			// it exceeds 1 and by 1 otherwise. For example, GC sizes 5, 0 and 1 give three
			// children and a count of 7.
			allocMethodNode.addChild(objectTreeNode);
			
			//Increase the immediate number of instances
			if (dumpWeakRefInfo.getGCSize() > 1)
				allocMethodNode.increaseNumberOfInstances(dumpWeakRefInfo.getGCSize());
			else
				allocMethodNode.increaseNumberOfInstances(1);
			
			allocMethodNode.incAccumulatedCollectionSize(dumpWeakRefInfo.getCollectionSize());
			
			// Age is the dump's begin time minus the allocation time. An age of zero or less, for
			// example an object allocated at or after that begin time, is added to neither the
			// method total nor the class total.
			long age = dumpTime - dumpWeakRefInfo.getAllocTime();
			if (age > 0) {
				allocMethodNode.incAccumulatedAge(age);
				allocClassNode.incAccumulatedAge(age);
			}
		}
		
		classTreeNode.setExpanded(true);
		classTreeNode.setAnalyzed(true);
		
		return classTreeNode;	
	}
	
}
