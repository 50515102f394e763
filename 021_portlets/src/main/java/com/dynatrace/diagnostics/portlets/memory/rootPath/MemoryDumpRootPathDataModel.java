/*
 * Holds the tree shown by the root path view of a memory dump. Setting the selected records builds
 * one expanded node per class or object under a virtual root, each with a reloading placeholder
 * child. Root path results later replace those nodes with nested paths, and dynamic and GC size
 * results are written into matching object nodes. The selected records are kept so the tree can be
 * rebuilt without placeholders.
 */
package com.dynatrace.diagnostics.portlets.memory.rootPath;

import com.dynatrace.diagnostics.portlets.memory.DumpClassObjectTreeNode;
import com.dynatrace.diagnostics.portlets.memory.MemoryDumpDataModel;
import com.dynatrace.diagnostics.sdk.ui.components.tree.TreeNodeInterface;
import com.dynatrace.diagnostics.sdk.ui.components.virtual.ReloadingTreeNode;
import com.dynatrace.diagnostics.sdk.ui.components.virtual.VirtualRootNode;
import com.dynatrace.diagnostics.server.interfaces.memory.data.DumpClassInfo;
import com.dynatrace.diagnostics.server.interfaces.memory.data.DumpObjectInfo;
import com.dynatrace.diagnostics.server.interfaces.memory.data.DumpRecordInfo;
import com.dynatrace.diagnostics.server.interfaces.memory.data.DynamicSizeResult;
import com.dynatrace.diagnostics.server.interfaces.memory.data.MemoryDumpRootPath;
import com.dynatrace.diagnostics.server.interfaces.memory.data.MemoryDumpSizeRequestResponseRecord;

import java.util.Iterator;
import java.util.List;

public class MemoryDumpRootPathDataModel extends MemoryDumpDataModel
{

	/**
	 * The single virtual root that every method here rebuilds or searches; its children are the
	 * visible top-level entries.
	 */
	private VirtualRootNode rootNode = new VirtualRootNode();

	/**
	 * Records last passed to setDumpRecordInfos, reused by clearRootPaths for rebuilding.
	 */
	private List<DumpRecordInfo> dumpRecordInfos;

	public TreeNodeInterface getReferrersRootNode()
	{
		return this.rootNode;
	}

	public void clearReferrers()
	{
		this.rootNode.removeAllChildren();
	}

	/**
	 * Stores the list and replaces the whole tree, so repeated calls never pile up entries;
	 * placeholders are requested here.
	 */
	void setDumpRecordInfos(List<DumpRecordInfo> dumpRecordInfos)
	{
		this.dumpRecordInfos = dumpRecordInfos;
		this.rootNode.removeAllChildren();
		buildInitialTree(dumpRecordInfos, this.rootNode, true);
	}

	public List<DumpRecordInfo> getDumpRecordInfos()
	{
		return this.dumpRecordInfos;
	}

	private void buildInitialTree(List<DumpRecordInfo> dumpRecordInfos, VirtualRootNode rootNode, boolean addReloadNode)
	{
		for (DumpRecordInfo dumpRecordInfo : dumpRecordInfos)
		{
			DumpClassObjectTreeNode dumpClassObjectTreeNode = null;
			// Compares exact runtime classes, so a record becomes an object node only when its
			// class is DumpObjectInfo itself; anything else is cast to DumpClassInfo.
			if (dumpRecordInfo.getClass() == DumpObjectInfo.class)
			{
				DumpObjectInfo dumpObjectInfo = (DumpObjectInfo) dumpRecordInfo;
				dumpClassObjectTreeNode = DumpClassObjectTreeNode.createObjectNode(dumpObjectInfo);
			}
			else
			{
				DumpClassInfo dumpClassInfo = (DumpClassInfo) dumpRecordInfo;
				dumpClassObjectTreeNode = DumpClassObjectTreeNode.createClassNode(dumpClassInfo);
			}
			rootNode.addChild(dumpClassObjectTreeNode);
			if (addReloadNode)
			{
				// The placeholder child is added only by setDumpRecordInfos; clearRootPaths
				// rebuilds with the flag false.
				dumpClassObjectTreeNode.addChild(new ReloadingTreeNode());
			}
			dumpClassObjectTreeNode.setExpanded(true);
		}
	}

	/**
	 * Restores the selected records as plain top-level nodes without placeholder children.
	 */
	public void clearRootPaths()
	{
		this.rootNode.removeAllChildren();
		this.buildInitialTree(dumpRecordInfos, this.rootNode, false);
	}

	/**
	 * A null list leaves the current children in place but still expands the root.
	 */
	public void setRootPaths(String dumpId, List<MemoryDumpRootPath> rootPaths)
	{
		if (rootPaths != null)
		{
			this.rootNode.removeAllChildren();
			for (MemoryDumpRootPath curRootPath : rootPaths)
			{
				addPath(this.rootNode, curRootPath);
			}
		}
		this.rootNode.setExpanded(true);
	}

	/**
	 * Adds one path node under a tree node and recurses depth first into its child paths. A record
	 * that is neither a class nor an object is skipped together with its whole subtree, and a null
	 * child list ends the branch.
	 */
	private void addPath(DumpClassObjectTreeNode treeNode, MemoryDumpRootPath path)
	{
		DumpClassObjectTreeNode objNode = createNode(path.getDumpRecordInfo());
		if (objNode == null)
		{
			return;
		}
		treeNode.addChild(objNode);
		objNode.setExpanded(true);
		List<MemoryDumpRootPath> children = path.getPaths();
		if (children == null)
		{
			return;
		}
		for (MemoryDumpRootPath curChild : children)
		{
			addPath(objNode, curChild);
		}
	}

	/**
	 * Does the same steps for the top level, which needs its own overload because the virtual root
	 * is a different node type from the path nodes.
	 */
	private void addPath(VirtualRootNode rootNode, MemoryDumpRootPath path)
	{
		DumpClassObjectTreeNode objNode = createNode(path.getDumpRecordInfo());
		if (objNode == null)
		{
			return;
		}
		rootNode.addChild(objNode);
		objNode.setExpanded(true);
		List<MemoryDumpRootPath> children = path.getPaths();
		if (children == null)
		{
			return;
		}
		for (MemoryDumpRootPath curChild : children)
		{
			addPath(objNode, curChild);
		}
	}

	/**
	 * Maps a record to a class or object node by its exact class; any other type yields null.
	 */
	private DumpClassObjectTreeNode createNode(DumpRecordInfo record)
	{
		if (record.getClass() == DumpClassInfo.class)
		{
			return DumpClassObjectTreeNode.createClassNode((DumpClassInfo) record);
		}
		else if (record.getClass() == DumpObjectInfo.class)
		{
			return DumpClassObjectTreeNode.createObjectNode((DumpObjectInfo) record);
		}
		return null;
	}

	/**
	 * Applies size results only to the dump currently shown. Records with a different dump id are
	 * skipped, and so are all of them when no dump is current. Objects without a matching node are
	 * ignored.
	 */
	public void setDynamicSize(DynamicSizeResult result)
	{
		for (MemoryDumpSizeRequestResponseRecord cur : result.getResponseRecords())
		{
			if (this.currentDumpMainInfo == null || !this.currentDumpMainInfo.getDumpId().equals(cur.getDumpMainIdRecord().getDumpId()))
			{
				continue;
			}
			for (DumpObjectInfo curObj : cur.getDumpObjectInfos())
			{
				DumpClassObjectTreeNode treeNode = resolveObjectTreeNode(curObj);
				if (treeNode != null)
				{
					treeNode.getDumpRecordInfo().setDynamicSize(curObj.getDynamicSize());
					treeNode.getDumpRecordInfo().setGCSize(curObj.getGCSize());
				}
			}
		}
	}

	/**
	 * Walks the nodes yielded by the root's iterator and returns the first object node whose id
	 * matches, or null; class nodes are passed over.
	 */
	private DumpClassObjectTreeNode resolveObjectTreeNode(DumpObjectInfo dumpObject)
	{
		Iterator<TreeNodeInterface> nodeIterator = this.rootNode.iterator();
		while (nodeIterator.hasNext())
		{
			DumpClassObjectTreeNode curNode = (DumpClassObjectTreeNode) nodeIterator.next();
			DumpRecordInfo curNodeRecInfo = curNode.getDumpRecordInfo();
			if (curNodeRecInfo.getClass() == DumpObjectInfo.class)
			{
				DumpObjectInfo curObj = (DumpObjectInfo) curNodeRecInfo;
				if (curObj.getId() == dumpObject.getId())
				{
					return curNode;
				}
			}
		}
		return null;
	}
}
