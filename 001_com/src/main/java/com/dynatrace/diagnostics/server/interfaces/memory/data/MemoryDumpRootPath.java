/*
 * Builds a tree over dump records, each node holding one record, an optional child list and a
 * back-pointer to its parent. addPath and removePath keep both links in step. The list is created
 * on the first child and set back to null when the last one is removed, so isRoot is true exactly
 * when a node has no children.
 */
package com.dynatrace.diagnostics.server.interfaces.memory.data;

import com.dynatrace.diagnostics.util.serializer.ExcludeFromSerializer;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

import java.util.ArrayList;
import java.util.List;

@SerializedBy("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
public class MemoryDumpRootPath {
	private DumpRecordInfo dumpRecordInfo;

	/**
	 * Not carried by the client-server factory; addPath and removePath set and clear it.
	 */
	@ExcludeFromSerializer(value = "com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory",
							initializedIfParent = "com.dynatrace.diagnostics.server.interfaces.memory.data.MemoryDumpRootPath")
	private MemoryDumpRootPath parent;

	private List<MemoryDumpRootPath> paths;

	public MemoryDumpRootPath(DumpRecordInfo dumpRecordInfo) {
		this.dumpRecordInfo = dumpRecordInfo;
	}

	public DumpRecordInfo getDumpRecordInfo() {
		return dumpRecordInfo;
	}

	public int getId() {
		return dumpRecordInfo.getId();
	}

	public List<MemoryDumpRootPath> getPaths() {
		return paths;
	}

	public void setPaths(List<MemoryDumpRootPath> paths) {
		this.paths = paths;
	}

	public void addPath(MemoryDumpRootPath path){
		if (path == null){
			return;
		}

		if (paths == null){
			paths = new ArrayList<MemoryDumpRootPath>(1);
		}

		path.parent = this;
		paths.add(path);
	}

	/**
	 * Throws IllegalStateException for a null path, a path with another parent, a node without
	 * children or a failed remove; the child's parent is cleared before the remove is tried.
	 */
	public void removePath(MemoryDumpRootPath path){
		if (path == null || path.getParent() != this){
			throw new IllegalStateException("parent of path does not match");
		}
		if (paths == null){
			throw new IllegalStateException("paths are not initialized");
		}
		path.parent = null;
		boolean success = paths.remove(path);
		if (! success){
			throw new IllegalStateException("Cannot remove path from parent");
		}
		if (paths.isEmpty()){
			paths = null;
		}
	}

	public MemoryDumpRootPath getParent() {
		return parent;
	}

	public boolean isRoot(){
		return paths == null;
	}

	public String print(){
		StringBuffer buffer = new StringBuffer();
		appendTree(buffer, "");
		return buffer.toString();
	}

	/**
	 * Depth first, two more spaces per level: a root line reads "id: " plus its name and ",
	 * parent:null", and a child line starts with two spaces and ends with the root's getId value.
	 */
	private String appendTree(StringBuffer buffer, String space){
		buffer.append(space);
		buffer.append("id: ");
		if (dumpRecordInfo instanceof DumpObjectInfo){
			buffer.append(DumpObjectInfo.getInstanceName((DumpObjectInfo) dumpRecordInfo));
		}
		else{
			buffer.append(((DumpClassInfo) dumpRecordInfo).getClassName());
		}
		buffer.append(", parent:");
		if (parent == null){
			buffer.append("null");
		}
		else{
			buffer.append(parent.getId());
		}
		buffer.append("\n");
		if (paths != null){
			String space2 = space + "  ";
			for (MemoryDumpRootPath path : paths){
				path.appendTree(buffer, space2);
			}
		}
		return buffer.toString();
	}

	/**
	 * Sets only the back-pointer and leaves the child lists of the old and new parent unchanged.
	 */
	public void setParent(MemoryDumpRootPath parent) {
		this.parent = parent;
	}


}
