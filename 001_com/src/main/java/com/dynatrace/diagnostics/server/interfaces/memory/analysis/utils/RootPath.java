/*
 * Tree node that wraps a DumpObjectInfo, keeping its children in paths, with each child linked
 * back through parent. addPath and removePath keep both links consistent. print renders the
 * subtree depth-first, indenting each level two more spaces.
 */
package com.dynatrace.diagnostics.server.interfaces.memory.analysis.utils;

import com.dynatrace.diagnostics.server.interfaces.memory.data.DumpObjectInfo;

import java.util.ArrayList;
import java.util.List;

public class RootPath {
	private DumpObjectInfo dumpInfo;
	private RootPath parent;
	private List<RootPath> paths;

	public RootPath(DumpObjectInfo objectInfo) {
		this.dumpInfo = objectInfo;
	}

	public int getId() {
		return dumpInfo.getId();
	}

	public List<RootPath> getPaths() {
		return paths;
	}

	public void addPath(RootPath path) {
		if (path == null) {
			return;
		}

		// Created lazily with capacity 1, so childless nodes hold no list.
		if (paths == null) {
			paths = new ArrayList<RootPath>(1);
		}

		path.parent = this;
		paths.add(path);
	}

	public void removePath(RootPath path) {
		// Rejects a node attached elsewhere; its parent is cleared before it is removed from the
		// list.
		if (path == null || path.getParent() != this) {
			throw new IllegalStateException("parent of path does not match");
		}

		if (paths == null) {
			throw new IllegalStateException("paths are not initialized");
		}

		path.parent = null;
		if (paths.remove(path) == false) {
			throw new IllegalStateException("Cannot remove path from parent");
		}

		// Reset to null so isRoot reports true again once the last child leaves.
		if (paths.isEmpty()) {
			paths = null;
		}
	}

	public RootPath getParent() {
		return parent;
	}

	/**
	 * True when the node has no children; parent is not consulted.
	 */
	public boolean isRoot() {
		return paths == null;
	}

	public String print() {
		StringBuffer s = new StringBuffer();
		appendTo(s, "");
		return s.toString();
	}

	private String appendTo(StringBuffer stringBuffer, String indent) {
		stringBuffer.append(indent);
		stringBuffer.append("id: ");
		stringBuffer.append(DumpObjectInfo.getInstanceName(dumpInfo));
		stringBuffer.append("\n");
		if (paths != null) {
			String innerIndend = indent + "  ";
			for (RootPath child : paths) {
				child.appendTo(stringBuffer, innerIndend);
			}
		}
		// Returns the whole buffer so far; print ignores this value.
		return stringBuffer.toString();
	}
}
