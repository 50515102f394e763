/*
 * A contract for readers that pull dump objects straight from a DataInputInterface stream, each
 * call using the stream as it is and throwing IOException on failure. The main record can be read
 * into a new object or into one the caller supplies. The 30x form also takes a
 * DumpMainRecordContext30x.
 */
package com.dynatrace.diagnostics.server.interfaces.dump.io;

import com.dynatrace.diagnostics.core.serialization.abstracts.CommonResolverInterface;
import com.dynatrace.diagnostics.server.interfaces.dump.data.DumpMainRecord;
import com.dynatrace.diagnostics.server.interfaces.dump.io.serializer.DumpMainRecordContext30x;
import com.dynatrace.diagnostics.server.interfaces.sampling.data.SimpleMethodSample;
import com.dynatrace.diagnostics.server.interfaces.thread.data.SimpleThreadMonitorInfo;
import com.dynatrace.diagnostics.server.interfaces.thread.data.ThreadInfo;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;

import java.io.IOException;

/**
 * interface for all dto resolvers which are 'direct' from file
 */
public interface DumpResolverInterface extends CommonResolverInterface {

	// **********************************************
	// * Common Dump Types 
	// **********************************************

	public SimpleMethodSample resolveSamplingSimpleMethodSampleDirect(DataInputInterface nextIn) throws IOException;
	
	public ThreadInfo resolveThreadInfoDirect(DataInputInterface nextIn) throws IOException;
	
	public SimpleThreadMonitorInfo resolveSimpleThreadMonitorInfoDirect(DataInputInterface nextIn) throws IOException;

	/**
	 * This form returns a new record; the overload below fills a record the caller already has, so
	 * one instance can be reused across reads.
	 */
	public DumpMainRecord resolveDumpMainRecordStatically(DataInputInterface nextIn) throws IOException;

	public void resolveDumpMainRecordStatically(DataInputInterface nextIn, DumpMainRecord nextDumpMainRecord) throws IOException;

	/**
	 * The context object is passed in by the caller rather than created per call, so it can carry
	 * state from one 30x read to the next.
	 */
	public void resolveDumpMainRecordStatically30x(DataInputInterface nextIn, DumpMainRecord nextDumpMainRecord,
			DumpMainRecordContext30x dumpMainRecordContext30x) throws IOException;
	
}
