/*
 * A contract for writers that put dump data straight onto a DataOutputInterface stream, one method
 * per type. The types are sampling method info, sampling thread info, single method samples,
 * thread info, thread monitor info and the dump main record. Each method writes one object to the
 * given output and passes stream failures on as IOException. The main record has a plain form and
 * a 30x form, and DumpResolverInterface declares a matching read for each.
 */
package com.dynatrace.diagnostics.server.interfaces.dump.io;

import com.dynatrace.diagnostics.core.sampling.SamplingMethodInfo;
import com.dynatrace.diagnostics.core.serialization.abstracts.CommonEmitterInterface;
import com.dynatrace.diagnostics.server.interfaces.dump.data.DumpMainRecord;
import com.dynatrace.diagnostics.server.interfaces.sampling.data.SamplingThreadInfo;
import com.dynatrace.diagnostics.server.interfaces.sampling.data.SimpleMethodSample;
import com.dynatrace.diagnostics.server.interfaces.thread.data.SimpleThreadMonitorInfo;
import com.dynatrace.diagnostics.server.interfaces.thread.data.ThreadInfo;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;

import java.io.IOException;

/**
 * interface for all dto emitters which are 'direct' to file
 */
public interface DumpEmitterInterface extends CommonEmitterInterface {

	// **********************************************
	// * Common Dump Types 
	// **********************************************

	public void emitSamplingMethodInfo(DataOutputInterface nextOut,	SamplingMethodInfo m) throws IOException;

	/**
	 * The output is passed on each call, so one emitter can write to several streams.
	 */
	public void emitSamplingThreadInfo(DataOutputInterface nextOut,	SamplingThreadInfo i) throws IOException;

	public void emitSamplingSimpleMethodSampleDirect(DataOutputInterface nextOut, SimpleMethodSample m) throws IOException;

	public void emitThreadInfoDirect(DataOutputInterface nextOut, ThreadInfo i) throws IOException;

	public void emitSimpleThreadMonitorInfoDirect(DataOutputInterface nextOut, SimpleThreadMonitorInfo i) throws IOException;

	/**
	 * The 30x variant takes the same record; DumpResolverInterface reads it back through a
	 * separate method that needs an extra context.
	 */
	public void emitDumpMainRecordStatically(DataOutputInterface nextOut, DumpMainRecord record) throws IOException;
	
	public void emitDumpMainRecordStatically30x(DataOutputInterface nextOut, DumpMainRecord record) throws IOException;

}
