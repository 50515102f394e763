package com.dynatrace.diagnostics.server.interfaces.sampling;

import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.server.interfaces.dump.data.DumpMainIdRecord;
import com.dynatrace.diagnostics.server.interfaces.sampling.data.Sample;
import com.dynatrace.diagnostics.server.interfaces.sampling.data.SamplingContentFilter;

import java.io.File;
import java.util.List;

/**
 * This interface provides access to the CPU sampling data.
 */
public interface SamplingManagerInterface 
{
	
	/**
	 * Returns the samples stored for the given dump record and reports progress through pi.
	 */
	public List<Sample> getSamplingContent(DumpMainIdRecord dumpMainIdRecord, ProgressInfoInterface pi);
	
	/**
	 * Same lookup, with the returned samples narrowed by filter.
	 */
	public List<Sample> getSamplingContent(DumpMainIdRecord dumpMainIdRecord, SamplingContentFilter filter, ProgressInfoInterface pi);
	
	/**  
	 * @return Base sampling directory where all sampling information
	 * is stored.
	 */
	public File getSamplingBaseDirectory();
}
