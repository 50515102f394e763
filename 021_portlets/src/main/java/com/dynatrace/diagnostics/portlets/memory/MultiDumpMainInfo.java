/*
 * Wraps a list of dump sessions in one DumpSessionInfo that the client-server serializer excludes.
 * The superclass gets null, zero and a file "Multiple Dumps" under the current directory, and the
 * list is stored and returned as given.
 */
package com.dynatrace.diagnostics.portlets.memory;

import com.dynatrace.diagnostics.server.interfaces.dump.data.DumpSessionInfo;
import com.dynatrace.diagnostics.util.serializer.ExcludeFromSerializer;

import java.io.File;
import java.util.List;

@ExcludeFromSerializer("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
public class MultiDumpMainInfo extends DumpSessionInfo {
	private List<DumpSessionInfo> dumpMainInfos;
	
	public MultiDumpMainInfo(List<DumpSessionInfo> dumpMainInfos) {
		super(null, (byte)0, new File(".", "Multiple Dumps"), null);
		this.dumpMainInfos = dumpMainInfos;
	}
	public List<DumpSessionInfo> getDumpMainInfos() {
		return dumpMainInfos;
	}
}
