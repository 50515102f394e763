/*
 * Builds heap-dump and thread-dump collector protocols. Both methods take the client version
 * first, but they pass the server version first and the client version second to the constructors
 * they call.
 */
package com.dynatrace.diagnostics.server.protocol;

import com.dynatrace.diagnostics.util.modern.Version;

public class ResourceDumpProtocolFactory {

	public static HeapDumpCollectorProtocol getHeapDumpCollectorProtocol(Version clientVersion, Version serverVersion) {
		return new HeapDumpCollectorProtocol30(serverVersion, clientVersion);
		
	}

	public static ThreadDumpCollectorProtocol getThreadDumpCollectorProtocol(Version clientVersion, Version serverVersion) {
		return new ThreadDumpCollectorProtocol30(serverVersion, clientVersion);
	}
}
