/*
 * Links dump records into a tree in which each node holds one record, a parent link and a lazily
 * created child list. containsIDUpwards follows parent links to check whether an id already lies
 * on the path to the root. debugPrint writes the subtree's ids to standard output, indented by
 * depth.
 */
package com.dynatrace.diagnostics.server.interfaces.memory.data;

import java.util.ArrayList;
import java.util.List;

/**
 * <P><h4>Internal:</h4></P> <CODE>{@link MemoryDumpClassObjectTree}</CODE>
 * is built up as tree from a start-object<br> 
 * the start is normally one record containing many
 * IDs to count 
 * (not a several start records)
 * 
 * @topic internalCache
 *
 */
public class MemoryDumpClassObjectTree {
	private MemoryDumpClassObjectTree parent = null;
	private List<MemoryDumpClassObjectTree> children = null;
	private DumpRecordInfo record;
	
	public MemoryDumpClassObjectTree() {
	}
	public MemoryDumpClassObjectTree(DumpRecordInfo rec) {
		this.record = rec;
	}
	
	public void setParent(MemoryDumpClassObjectTree parent) {
		this.parent = parent;
	}
	public MemoryDumpClassObjectTree getParent() {
		return parent;
	}
	
	/**
	 * Does not set the child's parent; setParent must also be called for containsIDUpwards to
	 * reach this node from the child.
	 */
	public void addChild(MemoryDumpClassObjectTree child) {
		if (children == null) {
			children = new ArrayList<MemoryDumpClassObjectTree>();
		}
		children.add(child);
	}
	/**
	 * Null, not an empty list, until the first addChild.
	 */
	public List<MemoryDumpClassObjectTree> getChildren() {
		return children;
	}
	/**
	 * Scans linearly and returns the first child whose record has this id, or null.
	 */
	public MemoryDumpClassObjectTree getChild(int id) {
		if (children == null) {
			return null;
		}
		for (MemoryDumpClassObjectTree child : children) {
			if (child.record.getId() == id) {
				return child;
			}
		}
		return null;
	}
	
	/**
	 * Recurses once per ancestor and reads record at each level, so every node on the path needs a
	 * record set.
	 */
	public boolean containsIDUpwards(int id) {
		if (record.getId() == id) {
			return true;
		}
		if (parent != null) {
			return parent.containsIDUpwards(id);
		}
		return false;
	}

	public void debugPrint() {
		System.out.println("------------------");
		this.printSubtree(0);
		
	}
	private void printSubtree(int count) {
		// Indents three spaces per level, so a grandchild of the start node is indented six
		// spaces.
		for (int i=0; i<count; i++) {
			System.out.print("   ");
		}
		System.out.println(this.record.getId());
		if (children == null) {
			return;
		} 
		for (MemoryDumpClassObjectTree child : children) {
			child.printSubtree(count+1);
		}
	}
}
