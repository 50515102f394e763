/*
 * Keeps two trees, one for referrers and one for referees, built from the same record list, with a
 * placeholder child under each node until its references arrive. Before a provider asks the server
 * for a node's references, it registers the node in a map under a random UUID. setReferences later
 * removes the node by that id, replaces its children, marks loops and flags it analyzed. The
 * direction of a node is found by walking up to whichever root holds it. Dynamic and GC sizes from
 * a size result are copied onto every matching node that the two roots' iterators yield.
 */
package com.dynatrace.diagnostics.portlets.memory.reference;

import com.dynatrace.diagnostics.portlets.memory.DumpClassObjectTreeNode;
import com.dynatrace.diagnostics.portlets.memory.MemoryDumpDataModel;
import com.dynatrace.diagnostics.sdk.ui.components.tree.TreeNodeInterface;
import com.dynatrace.diagnostics.sdk.ui.components.virtual.ReloadingTreeNode;
import com.dynatrace.diagnostics.sdk.ui.components.virtual.VirtualRootNode;
import com.dynatrace.diagnostics.server.interfaces.memory.data.DumpClassInfo;
import com.dynatrace.diagnostics.server.interfaces.memory.data.DumpObjectInfo;
import com.dynatrace.diagnostics.server.interfaces.memory.data.DumpRecordInfo;
import com.dynatrace.diagnostics.server.interfaces.memory.data.DynamicSizeResult;
import com.dynatrace.diagnostics.server.interfaces.memory.data.ExtendedDumpClassInfo;
import com.dynatrace.diagnostics.server.interfaces.memory.data.MemoryDumpSizeRequestResponseRecord;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Logger;

public class MemoryDumpReferenceDataModel extends MemoryDumpDataModel {

	private final static Logger log = Logger.getLogger(MemoryDumpReferenceDataModel.class.getName());
	
	/**
	 * Both roots stay the same objects for the model's lifetime; determineDirection compares nodes
	 * to them by identity, so they must never be replaced.
	 */
	private VirtualRootNode referrersRootNode = new VirtualRootNode();
	private VirtualRootNode referreesRootNode = new VirtualRootNode();

	/**
	 * Results of determineDirection. UNKNOWN means the node is attached to neither root.
	 */
	private int DIRECTION_UNKNOWN = 0;
	private int DIRECTION_REFERRER = 1;
	private int DIRECTION_REFERREE = 2;

	/**
	 * Pending reference requests keyed by the UUID sent with each request. Every access holds this
	 * object's lock. An entry is removed when its response is handled, so a repeated or late
	 * response finds nothing.
	 */
	private Map<UUID, DumpClassObjectTreeNode> referenceRequestMap = new HashMap<UUID, DumpClassObjectTreeNode>();

	public TreeNodeInterface getReferrersRootNode() {
		return referrersRootNode;
	}

	public TreeNodeInterface getReferreesRootNode() {
		return referreesRootNode;
	}

	public void clearReferrers() {
		referrersRootNode.removeAllChildren();
	}

	public void clearReferrees() {
		referreesRootNode.removeAllChildren();
	}

	/**
	 * Each tree gets its own nodes built from the same list, so expanding a node in one tree
	 * leaves the other tree untouched.
	 */
	void setDumpRecordInfos(List<DumpRecordInfo> dumpRecordInfos) {
		referrersRootNode.removeAllChildren();
		buildInitialTree(dumpRecordInfos, referrersRootNode);
		referreesRootNode.removeAllChildren();
		buildInitialTree(dumpRecordInfos, referreesRootNode);
	}

	/**
	 * The pending-request map is cleared under the lock, so responses still in flight for the old
	 * dump find no node and are dropped.
	 */
	public void clear() {
		super.clear();
		synchronized (this) {
			referenceRequestMap.clear();
		}
	}

	/**
	 * The returned id must travel with the server request so that setReferences can match the
	 * response back to this node.
	 */
	synchronized UUID registerReferenceNodeRequest(DumpClassObjectTreeNode classObjectTreeNode) {
		UUID referenceNodeId = UUID.randomUUID();
		referenceRequestMap.put(referenceNodeId, classObjectTreeNode);
		return referenceNodeId;
	}

	private synchronized DumpClassObjectTreeNode unregisterReferenceNodeRequest(UUID referenceNodeId) {
		return referenceRequestMap.remove(referenceNodeId);
	}

	/**
	 * Records whose class is exactly DumpObjectInfo become object nodes, and any other record is
	 * cast to DumpClassInfo. Each node gets a ReloadingTreeNode placeholder so it can be expanded
	 * before its references are known.
	 */
	private void buildInitialTree(List<DumpRecordInfo> dumpRecordInfos, VirtualRootNode rootNode) {

		DumpClassObjectTreeNode dumpClassObjectTreeNode;
		for (DumpRecordInfo dumpRecordInfo : dumpRecordInfos) {
			dumpClassObjectTreeNode = null;
			if (dumpRecordInfo.getClass() == DumpObjectInfo.class) {
				DumpObjectInfo dumpObjectInfo = (DumpObjectInfo) dumpRecordInfo;
				dumpClassObjectTreeNode = DumpClassObjectTreeNode.createObjectNode(dumpObjectInfo);
			} else {
				DumpClassInfo dumpClassInfo = (DumpClassInfo) dumpRecordInfo;
				dumpClassObjectTreeNode = DumpClassObjectTreeNode.createClassNode(dumpClassInfo);
			}
			rootNode.addChild(dumpClassObjectTreeNode);
			// add dummy child
			dumpClassObjectTreeNode.addChild(new ReloadingTreeNode());
		}
	}

	/**
	 * Drops responses for any dump other than the current one, and responses whose id is unknown
	 * or already used.
	 */
	void setReferences(String dumpId, UUID referenceNodeId, boolean forObjects, List<DumpRecordInfo> dumpRecordInfos) {
		if (currentDumpMainInfo == null || !currentDumpMainInfo.getDumpId().equals(dumpId)) {
			return;
		}
		// Removing the entry here means a second response with the same id gets null and returns
		// early.
		DumpClassObjectTreeNode classObjectTreeNode = unregisterReferenceNodeRequest(referenceNodeId);
		if (classObjectTreeNode == null) {
			return;
		}
		int direction = determineDirection(classObjectTreeNode);

		// An empty result leaves the image of a referee-tree node unchanged. In the referrer tree
		// the node itself is left alone, and each new child has the flag set instead.
		if (direction == DIRECTION_REFERREE && dumpRecordInfos.size() > 0) {
			classObjectTreeNode.setReferenceImage(false);
		}
		// This also removes the placeholder that made the node expandable.
		classObjectTreeNode.removeAllChildren();
		DumpClassObjectTreeNode newChild;
		for (DumpRecordInfo dumpRecordInfo : dumpRecordInfos) {
			newChild = null;
			if (dumpRecordInfo instanceof DumpObjectInfo) {
				DumpObjectInfo dumpObjectInfo = (DumpObjectInfo) dumpRecordInfo;
				newChild = DumpClassObjectTreeNode.createObjectNode(dumpObjectInfo);
				if (direction == DIRECTION_REFERRER) {
					newChild.setReferenceImage(true);
				}
			} else {
				DumpClassInfo dumpClassInfo = (DumpClassInfo) dumpRecordInfo;
				String className = dumpClassInfo.getClassName();
				// The class name is rewritten in place on the received record before it becomes a
				// node.
				dumpClassInfo.setClassName(formatInternalClassName(className));
				newChild = DumpClassObjectTreeNode.createClassNode(dumpClassInfo);
				if (direction == DIRECTION_REFERRER) {
					newChild.setReferenceImage(true);
				}
			}
			classObjectTreeNode.addChild(newChild);

			// check for loop elements
			if (forObjects) {
				// Loop detection runs only when the results are objects.
				checkLoop(newChild);
			}

			// add dummy child
			newChild.addChild(new ReloadingTreeNode());
		}
		// Once this is set, requestReferences skips the node, so it is never fetched again.
		classObjectTreeNode.setAnalyzed(true);
	}

	/**
	 * The node may be a root itself; otherwise its parents are walked until one is a root. A node
	 * detached from both trees, for example after clearReferrers, yields UNKNOWN. setReferences
	 * then neither sets nor clears any reference image for it.
	 */
	private int determineDirection(TreeNodeInterface node) {
		if (node == referrersRootNode) {
			return DIRECTION_REFERRER;
		}
		if (node == referreesRootNode) {
			return DIRECTION_REFERREE;
		}
		while (node.getParent() != null) {
			if (node.getParent() == referrersRootNode) {
				return DIRECTION_REFERRER;
			} else if (node.getParent() == referreesRootNode) {
				return DIRECTION_REFERREE;
			}
			node = node.getParent();
		}
		return DIRECTION_UNKNOWN;
	}

	/**
	 * Walks every ancestor of the node and stops at the nearest one of the same kind (class or
	 * object) with the same record id. For example, in object 7 → object 12 → object 7, the second
	 * 7 is linked to the first one. Ancestors that are not exactly DumpClassObjectTreeNode, such
	 * as a root, are skipped.
	 */
	private void checkLoop(DumpClassObjectTreeNode classObjectTreeNode) {
		int nodeId;
		int parentId;
		TreeNodeInterface parent = classObjectTreeNode.getParent();
		while (parent != null) {
			if (parent.getClass()==DumpClassObjectTreeNode.class) {
				DumpClassObjectTreeNode classObjectTreeNodeParent = (DumpClassObjectTreeNode) parent;
				if (classObjectTreeNodeParent.isClass()==classObjectTreeNode.isClass()) {
					nodeId = classObjectTreeNode.getDumpRecordInfo().getId();
					parentId = classObjectTreeNodeParent.getDumpRecordInfo().getId();
					if (nodeId==parentId) {
						classObjectTreeNode.setLoopTargetNode(classObjectTreeNodeParent);
						break; // exit on the first occurrence
					}
				}
			}
			parent = parent.getParent();
		}
	}
	
	/**
	 * Records from another dump are skipped one by one rather than rejecting the whole result. An
	 * object updates at most one node per tree, the first match found; a class can update several.
	 * In every case both the dynamic size and the GC size are overwritten.
	 */
	public void setDynamicSize(DynamicSizeResult result) {
		List<MemoryDumpSizeRequestResponseRecord> respRecords = result.getResponseRecords();
		
		for (MemoryDumpSizeRequestResponseRecord curResponseRecord : respRecords) {
			// skip records that belong to another dump
			if 	(currentDumpMainInfo == null || !currentDumpMainInfo.getDumpId().equals(curResponseRecord.getDumpMainIdRecord().getDumpId())) continue;
			
			// process Dump object infos from the result to find all matching objects
			for (DumpObjectInfo curObj : curResponseRecord.getDumpObjectInfos()) {
				DumpClassObjectTreeNode referreesNode = resolveObjectTreeNode(referreesRootNode, curObj);
				DumpClassObjectTreeNode referrerNode = resolveObjectTreeNode(referrersRootNode, curObj);
				if (referreesNode!=null) {
					referreesNode.getDumpRecordInfo().setDynamicSize(curObj.getDynamicSize());
					referreesNode.getDumpRecordInfo().setGCSize(curObj.getGCSize());
				}
				if (referrerNode!=null) {
					referrerNode.getDumpRecordInfo().setDynamicSize(curObj.getDynamicSize());
					referrerNode.getDumpRecordInfo().setGCSize(curObj.getGCSize());
				}
			}
			
			// process Dump class infos from the result to find all matching classes
			for (DumpClassInfo curClass : curResponseRecord.getDumpClassInfos()) {
				List<DumpClassObjectTreeNode> referreesNodes = resolveClassTreeNode(referreesRootNode, curClass);
				List<DumpClassObjectTreeNode> referrerNodes = resolveClassTreeNode(referrersRootNode, curClass);
				
				if (referreesNodes!=null) {
					for (DumpClassObjectTreeNode referreesNode : referreesNodes) {
						referreesNode.getDumpRecordInfo().setDynamicSize(curClass.getDynamicSize());
						referreesNode.getDumpRecordInfo().setGCSize(curClass.getGCSize());
					}
				}				
				if (referrerNodes!=null) {
					for (DumpClassObjectTreeNode referrerNode : referrerNodes) {
						referrerNode.getDumpRecordInfo().setDynamicSize(curClass.getDynamicSize());
						referrerNode.getDumpRecordInfo().setGCSize(curClass.getGCSize());
					}
				}				
			}
		}		
	}
	
	/**
	 * Scans the root's iterator in a straight line, comparing ids only for records whose class is
	 * exactly DumpObjectInfo. Returns the first match, or null when there is none.
	 */
	private DumpClassObjectTreeNode resolveObjectTreeNode(VirtualRootNode rootNode, DumpObjectInfo dumpObject) {
		if (rootNode==null || dumpObject==null) return null;
		
		Iterator<TreeNodeInterface> nodeIterator = rootNode.iterator();
		TreeNodeInterface treeNode;
		DumpClassObjectTreeNode curNode;
		DumpRecordInfo curNodeRecInfo;
		
		while (nodeIterator.hasNext()) {
			treeNode = nodeIterator.next();
			if (treeNode.getClass()==DumpClassObjectTreeNode.class) {
				curNode = (DumpClassObjectTreeNode) treeNode;
				curNodeRecInfo = curNode.getDumpRecordInfo();
				if (curNodeRecInfo.getClass()==DumpObjectInfo.class) {
					DumpObjectInfo curObj = (DumpObjectInfo) curNodeRecInfo;
					if (curObj.getId()==dumpObject.getId()) return curNode;
				}
			}
		}
		return null;
	}
	
	/**
	 * A match needs the same runtime class. Plain DumpClassInfo matches by id;
	 * ExtendedDumpClassInfo matches by element-wise equal object-id arrays, so order matters, for
	 * example [3,5] does not match [5,3]. Returns null only for null arguments, otherwise a list
	 * that may be empty.
	 */
	private List<DumpClassObjectTreeNode> resolveClassTreeNode(VirtualRootNode rootNode, DumpClassInfo dumpClass) {
		if (rootNode==null || dumpClass==null) return null;
		
		List<DumpClassObjectTreeNode> ret = new ArrayList<DumpClassObjectTreeNode>();
		
		Iterator<TreeNodeInterface> nodeIterator = rootNode.iterator();
		TreeNodeInterface treeNode;
		DumpClassObjectTreeNode curNode;
		DumpRecordInfo curNodeRecInfo;
		
		while (nodeIterator.hasNext()) {
			treeNode = nodeIterator.next();
			if (treeNode.getClass()==DumpClassObjectTreeNode.class) {
				curNode = (DumpClassObjectTreeNode) treeNode;
				curNodeRecInfo = curNode.getDumpRecordInfo();
				
				if (curNodeRecInfo.getClass()==dumpClass.getClass()) {
					if (dumpClass.getClass()==DumpClassInfo.class) {
						DumpClassInfo curClass = (DumpClassInfo) curNodeRecInfo;
						if (curClass.getId()==dumpClass.getId()) ret.add(curNode);
					} else if (dumpClass.getClass()==ExtendedDumpClassInfo.class) {
						ExtendedDumpClassInfo xNodeRecInfo = (ExtendedDumpClassInfo) curNodeRecInfo;
						ExtendedDumpClassInfo xClassInfo = (ExtendedDumpClassInfo) dumpClass;
						if (Arrays.equals(xNodeRecInfo.getObjectIds(), xClassInfo.getObjectIds())) ret.add(curNode);
					} else {
						// Any other DumpClassInfo subclass is logged and matches no node.
						log.severe("unknown DumpClassInfo:"+dumpClass.getClass().getName());
					}
				}
			}
		}
		return ret;
	}
	
}
