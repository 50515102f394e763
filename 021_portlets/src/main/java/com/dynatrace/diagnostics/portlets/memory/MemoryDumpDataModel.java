package com.dynatrace.diagnostics.portlets.memory;

import com.dynatrace.diagnostics.portlets.chart.dataset.generic.GenericChartDataset;
import com.dynatrace.diagnostics.portlets.resourcedump.ResourceDumpDataModel;
import com.dynatrace.diagnostics.sdk.ui.components.tree.Filter;
import com.dynatrace.diagnostics.sdk.ui.components.tree.TreeNodeInterface;
import com.dynatrace.diagnostics.sdk.ui.components.virtual.ReloadingTreeNode;
import com.dynatrace.diagnostics.sdk.ui.components.virtual.VirtualRootNode;
import com.dynatrace.diagnostics.server.interfaces.dump.data.DumpSessionInfo;
import com.dynatrace.diagnostics.server.interfaces.memory.MemoryDumpType;
import com.dynatrace.diagnostics.server.interfaces.memory.data.DumpClassInfo;
import com.dynatrace.diagnostics.server.interfaces.memory.data.DumpObjectInfo;
import com.dynatrace.diagnostics.server.interfaces.memory.data.DumpRecordInfo;
import com.dynatrace.diagnostics.server.interfaces.memory.data.DynamicSizeResult;
import com.dynatrace.diagnostics.server.interfaces.memory.data.MemoryDumpSessionInfo;
import com.dynatrace.diagnostics.server.interfaces.memory.data.MemoryDumpSizeRequestResponseRecord;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Extend this class if you want to create a memory dump content table within your portlet
 */
public abstract class MemoryDumpDataModel extends ResourceDumpDataModel {
	
	/**
	 * Root of the content tree. Each direct child is a class node; its children are object nodes
	 * or a ReloadingTreeNode placeholder.
	 */
	protected VirtualRootNode classesObjectsRootNode = new VirtualRootNode();
	
	protected GenericChartDataset currentOverviewChartDataset;

	protected MemoryDumpDataModel() {
		super();	
	}


	@Override
	public void setData(DumpSessionInfo data) {
		setDumpMainInfo(data);
	}
	

	@Override
	public DumpSessionInfo getData() {
		return getDumpMainInfo();
	}
	
	@Override
	public DumpSessionInfo[] getDataObjects() {
		// Always a one-element array. The element is null when no dump is set.
		return new DumpSessionInfo[] {getData()};
	}
	
	public void clear() {
		// Only the dump main info is cleared here. Tree nodes stay until clearClassesObjects or
		// clearMemoryDumpContent is called.
		this.setData(null);
	}

	public int size() {
		// Always 0, whatever the tree holds.
		return 0;
	}
	
	@Override
	public void resetCurrentDumpMainInfo() {
		super.resetCurrentDumpMainInfo();
		// Also empties the tree, so class nodes of the previous dump are not left under a reset
		// main info.
		clearClassesObjects();
	}
	
	public TreeNodeInterface getClassesObjectsRootNode() {
		return classesObjectsRootNode;
	}
	
	public GenericChartDataset getCurrentOverviewChartDataset() {
		return currentOverviewChartDataset;
	}
	
	
	/**
	 * Removes all contents (classes/objes).
	 */
	public void clearClassesObjects() {
		classesObjectsRootNode.removeAllChildren();
	}

	/**
	 * Returns the class name unchanged.
	 * 
	 * @param className
	 * @return
	 */
	public static String formatInternalClassName(String className) {
		return className;
	}
	
	
	/**
	 * Clear dump data to client
	 */
	public void clearMemoryDumpContent()
	{
		classesObjectsRootNode.removeAllChildren();
		setDumpMainInfo(null);
	}
	
	
	/**
	 * Set dump content which received from server 
	 * @param dumpId
	 * @param dumpClassInfos
	 */
	public synchronized void setMemoryDumpContent(String dumpId, List<DumpClassInfo> dumpClassInfos)
	{
		// The tree is emptied first. If the dump ID does not resolve, the list is null, or the
		// dump is not a memory dump, the tree stays empty and the main info is cleared.
		classesObjectsRootNode.removeAllChildren();
		DumpSessionInfo dumpMainInfo = resolveDumpMainInfo(dumpId);
		if (dumpMainInfo != null && dumpClassInfos != null && dumpMainInfo instanceof MemoryDumpSessionInfo) {
			setDumpMainInfo(dumpMainInfo);
			MemoryDumpSessionInfo memDumpMainInfo = (MemoryDumpSessionInfo)dumpMainInfo;
			//Only selective dumps and dumps with references get a reloading node for server side calculation of dynamic sizes.
			MemoryDumpType memoryDumpType = memDumpMainInfo.getMemoryDumpType();
			boolean addReloadNode = (memoryDumpType == MemoryDumpType.Selective || memoryDumpType == MemoryDumpType.TotalWithReferences); 

			for (DumpClassInfo dumpClassInfo : dumpClassInfos) {
				String className = dumpClassInfo.getClassName();
				// The name is rewritten on the caller's DumpClassInfo itself, not on a copy.
				dumpClassInfo.setClassName(formatInternalClassName(className));
				DumpClassObjectTreeNode dumpClassObjectTreeNode = DumpClassObjectTreeNode.createClassNode(dumpClassInfo);
				classesObjectsRootNode.addChild(dumpClassObjectTreeNode);
				//If instance count is 0, then there's no point in reloading and calculating dynamic sizes
				if (addReloadNode && dumpClassInfo.getInstanceCount() > 0) {
					dumpClassObjectTreeNode.addChild(new ReloadingTreeNode());
				}
			}
		} else {
			this.clear();
		}
	}
	

	/**
	 * Set objects which received from server
	 * @param dumpId
	 * @param classId
	 * @param dumpObjectInfos
	 * @return
	 */
	public synchronized DumpClassObjectTreeNode setObjectsForClass(String dumpId, int classId, List<DumpObjectInfo> dumpObjectInfos) {
		// Objects are dropped and null is returned when no dump is current or they belong to
		// another dump ID, so results for an older dump never land in the current tree.
		if (currentDumpMainInfo == null) {
			return null;
		}

		if (!currentDumpMainInfo.getDumpId().equals(dumpId)) {
			return null;
		}

		DumpClassObjectTreeNode classTreeNode = resolveClassTreeNode(classId);
		if (classTreeNode == null) {
			return null;
		}

		// Removes the ReloadingTreeNode placeholder and any earlier object nodes before the new
		// objects are added. With an empty list the node ends up childless but still expanded and
		// analyzed.
		classTreeNode.removeAllChildren();
		
		DumpClassInfo dumpClassInfo = (DumpClassInfo)classTreeNode.getDumpRecordInfo();
		for (DumpObjectInfo dumpObjectInfo : dumpObjectInfos) {
			// Each object takes its class name from the class node it is attached to.
			dumpObjectInfo.setClassName(dumpClassInfo.getClassName());
			DumpClassObjectTreeNode objectTreeNode = DumpClassObjectTreeNode.createObjectNode(dumpObjectInfo);
			classTreeNode.addChild(objectTreeNode);
		}
		
		classTreeNode.setExpanded(true);
		classTreeNode.setAnalyzed(true);

		return classTreeNode;
	}

	/**
	 * After calling getMemoryDumpDynamicSize, use this method to parse result from server, set the data to client, update the sizes on the current view.
	 */
	protected synchronized void setDynamicSizeResult(DynamicSizeResult result)
	{
		if (result == null || currentDumpMainInfo == null) {
			return;
		}

		List<MemoryDumpSizeRequestResponseRecord> responseRecords = result.getResponseRecords();
		List<DumpObjectInfo> objInfos = new ArrayList<DumpObjectInfo>();
		List<DumpClassInfo> classInfos = new ArrayList<DumpClassInfo>();
		for (MemoryDumpSizeRequestResponseRecord cur : responseRecords) {
			//Need to exclude responses from dumps that have been changed meanwhile
			if (!cur.getDumpMainIdRecord().getDumpId().equals(this.currentDumpMainInfo.getDumpId())) {
				continue;
			}
			List<DumpRecordInfo> records = cur.getDumpRecords();
			for (DumpRecordInfo curRecord : records) {
				if (curRecord instanceof DumpClassInfo) {
					classInfos.add((DumpClassInfo)curRecord);
				} else if (curRecord instanceof DumpObjectInfo) {
					objInfos.add((DumpObjectInfo)curRecord);
				}
			}
		}
		
		updateObjects(objInfos);
		updateClasses(classInfos);
	}


	/**
	 * Update the sizes of objects, after calling getMemoryDumpDynamicSize
	 * @param dumpObjectInfos: objects loaded from server
	 */
	protected synchronized void updateObjects(List<DumpObjectInfo> dumpObjectInfos) {
		if (dumpObjectInfos == null || dumpObjectInfos.isEmpty()) {
			return;
		}
		
		if (currentDumpMainInfo == null) {
			return;
		}
		
		//Put all objects into a map will do fast lookup for updating
		HashMap<DumpObjectInfo, DumpObjectInfo> objectMap = new HashMap<DumpObjectInfo, DumpObjectInfo>();
		for (DumpObjectInfo dumpObjectInfo : dumpObjectInfos) {
			objectMap.put(dumpObjectInfo, dumpObjectInfo);
		}

		// Update the old object info objects with the new object infos
		for (TreeNodeInterface node : this.classesObjectsRootNode) {

			// The exact class check skips ReloadingTreeNode placeholders and any subclass of
			// DumpClassObjectTreeNode.
			if (node.getClass() != DumpClassObjectTreeNode.class) {
				continue;
			}
			DumpClassObjectTreeNode classTreeNode = (DumpClassObjectTreeNode)node;
			DumpRecordInfo dumpRecordInfo = classTreeNode.getDumpRecordInfo();

			/*
			 * Super Class, Classes
			 */
			if (dumpRecordInfo.getClass() != DumpObjectInfo.class) {
				continue;
			}

			DumpObjectInfo currentObjectInfo = (DumpObjectInfo) dumpRecordInfo;
			DumpObjectInfo newObjectInfo = objectMap.get(currentObjectInfo);
			if (newObjectInfo != null) {
				//New object info does not contain class name, because this info is same for all 
				//returned object infos
				newObjectInfo.setClassName(currentObjectInfo.getClassName());
				//Replace existing info with the new one, because it contains updated data (especially sizes)
				classTreeNode.setDumpRecordInfo(newObjectInfo);
				// Matched entries are removed so the loop can stop as soon as every returned
				// object has been placed.
				objectMap.remove(newObjectInfo);
			}
			
			if (objectMap.isEmpty()) {
				break;
			}
		}
	}
	
	/**
	 * Update the sizes of classes, after calling getMemoryDumpDynamicSize
	 * @param dumpClassInfos: classes loaded from server
	 */
	protected synchronized void updateClasses(List<DumpClassInfo> dumpClassInfos) {
		if (dumpClassInfos == null || dumpClassInfos.isEmpty()) {
			return;
		}
		
		if (currentDumpMainInfo == null) {
			return;
		}

		for (DumpClassInfo curClass : dumpClassInfos) {
			// Classes are matched by class ID. IDs with no node in the tree are ignored.
			DumpClassObjectTreeNode existingNode = resolveClassTreeNode(curClass.getClassID());
			if (existingNode != null) {
				//Only update the sizes, but keep the existing class info object.
				DumpClassInfo existingClassInfo = (DumpClassInfo)existingNode.getDumpRecordInfo();
				// Only these three sizes are copied. All other fields of the existing info keep
				// their values.
				existingClassInfo.setDynamicSize(curClass.getDynamicSize());
				existingClassInfo.setShallowSize(curClass.getShallowSize());
				existingClassInfo.setGCSize(curClass.getGCSize());
			}
		}
	}
	
	@Override
	public synchronized void updateDumpMainInfos(List<DumpSessionInfo> availableMemoryDumpInfos) {
		List<MemoryDumpSessionInfo> toAdd = new ArrayList<MemoryDumpSessionInfo>();
		// On the first call the passed list becomes the stored list as is. After that, entries
		// with a known dump ID are replaced and moved to the end, keeping the old size. Entries
		// with unknown IDs are not added. Example: existing [A, B, C] and incoming [B', D] give
		// [A, C, B'], where B' has B's size and D is dropped.
		if (availableDumpSessionInfos == null) {
			this.availableDumpSessionInfos = availableMemoryDumpInfos;
		} else {
			for (DumpSessionInfo curNew : availableMemoryDumpInfos) {
				Iterator<DumpSessionInfo> existingIt = availableDumpSessionInfos.iterator();
				boolean found = false;
				while (!found && existingIt != null && existingIt.hasNext()) {
					// Every stored entry must be a MemoryDumpSessionInfo, or this cast fails.
					MemoryDumpSessionInfo curExisting = (MemoryDumpSessionInfo)existingIt.next();
					if (curExisting.getDumpId().equals(curNew.getDumpId())) {
						found = true;
						//Remove it from the old list and put the new info at the end,
						//keeping the old size.
						existingIt.remove();
						MemoryDumpSessionInfo newMainInfo = (MemoryDumpSessionInfo)curNew;
						newMainInfo.setSize(curExisting.getSize());
						toAdd.add(newMainInfo);
					}
				}
			}
			// Appending only after the loop means a second incoming entry with an already-matched
			// ID finds nothing and is dropped, so the first duplicate wins.
			this.availableDumpSessionInfos.addAll(toAdd);
		}
	}
	

	/**
	 * Get ClassObjectTreeNode by special Class Id
	 * @param classId
	 * @return
	 */
	public synchronized DumpClassObjectTreeNode resolveClassTreeNode(int classId) {
		TreeNodeInterface[] children = classesObjectsRootNode.getChildren();
		// Linear search returning the first match. Every root child must be a
		// DumpClassObjectTreeNode, or the cast fails.
		for (TreeNodeInterface node : children) {
			DumpClassObjectTreeNode classTreeNode = (DumpClassObjectTreeNode)node;
			DumpRecordInfo dumpRecordInfo = classTreeNode.getDumpRecordInfo();
			if (dumpRecordInfo.getId() == classId) {
				return classTreeNode;
			}
		}
		return null;
	}
	
	public void clearContentFiler() {
		TreeNodeInterface[] children = classesObjectsRootNode.getChildren();
		for (TreeNodeInterface node : children) {
			// Unhides class nodes only. Object nodes below them are not touched.
			node.setHidden(false);
		}
	}
	
	public void filterContent(Filter filter) {
		TreeNodeInterface[] children = classesObjectsRootNode.getChildren();
		for (TreeNodeInterface node : children) {
			DumpClassObjectTreeNode classTreeNode = (DumpClassObjectTreeNode)node;			
			DumpClassInfo dumpClassInfo = (DumpClassInfo)classTreeNode.getDumpRecordInfo();
			// A class node is hidden when the filter rejects its class name. Its object nodes are
			// not tested on their own.
			node.setHidden(!filter.accepts(dumpClassInfo.getClassName()));
		}		
	}
}
