/*
 * Holds a memory dump root path together with an int child count, as two package-visible mutable
 * fields set by the constructor.
 */
package com.dynatrace.diagnostics.server.serialization.serializer;

import com.dynatrace.diagnostics.server.interfaces.memory.data.MemoryDumpRootPath;

class RootPathNumChildsPair
{
	MemoryDumpRootPath rootPath;
	int childCount;
	public RootPathNumChildsPair(MemoryDumpRootPath rootPath, int childCount)
	{
		this.rootPath = rootPath;
		this.childCount = childCount;
	}
}
