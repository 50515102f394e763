/*
 * Declares per-object lookups for where its referee, referrer or dominated list starts, split into
 * a low int and a high byte, plus a single reference's kind and field index.
 */
package com.dynatrace.diagnostics.server.interfaces.memory.io;

public interface MemoryDumpExternalStartIndexProvider
{
	class ExternalStartIndexProviderEntry
	{
		public int startIndexLowInt;
		public byte startIndexHighByte;
		public byte singleRefkind;
		public short singleRefFieldIdx;
	}
	
	public ExternalStartIndexProviderEntry getRefereeStart(int objId);
	public ExternalStartIndexProviderEntry getReferrerStart(int objId);
	public ExternalStartIndexProviderEntry getDominatedStart(int objId);
}
