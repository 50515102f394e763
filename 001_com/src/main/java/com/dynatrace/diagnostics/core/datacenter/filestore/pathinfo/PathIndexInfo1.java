/*
 * Holds one path index entry: a fixed file offset and a mutable entry count.
 */
package com.dynatrace.diagnostics.core.datacenter.filestore.pathinfo;

public class PathIndexInfo1 {
	public final long offset;
	@Deprecated
	public int entryCount;	
	
	public PathIndexInfo1(long offset) {
		this.offset = offset;
	}
}
