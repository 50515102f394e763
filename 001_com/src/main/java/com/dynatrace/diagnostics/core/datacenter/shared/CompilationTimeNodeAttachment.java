/*
 * Accumulates compilation times for a node. Each call records a file's elapsed and CPU time,
 * merging calls with the same path name into one entry whose totals and count grow. Node-wide
 * elapsed time goes to the superclass and CPU time to totalCpuTime. Entries are held both in a map
 * for lookup by path and in a list that the merging path re-sorts by duration, longest first, so
 * the index-based getters read the slowest files first.
 */
package com.dynatrace.diagnostics.core.datacenter.shared;

import com.dynatrace.diagnostics.types.purepath.nodeattachment.AttachmentType;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

@SerializedBy("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
public class CompilationTimeNodeAttachment extends RuntimeSuspensionNodeAttachment
{

	public static final AttachmentType<CompilationTimeNodeAttachment> TYPE = AttachmentType.create(54);

	private static final long serialVersionUID = 1L;
	
	private class FileCompilation
		{
		    public double duration;
		    public double cpuTime;
		    public String pathName;
		    /**
		     * Starts at 1 for a new path and rises by one per merged compilation.
		     */
		    public int count;  // number of compilations

		    // Create from saved attribute info.
			public FileCompilation(double _duration, double _cpuTime, String _pathname, int _count)
			{
				duration = _duration;
				cpuTime = _cpuTime;
				pathName = _pathname;
				count = _count;
			}
			
			// Add a new compilation time to the existing totals.
			public void add(double _duration, double _cpuTime)
			{
				duration += _duration;
				// Non-positive CPU times add nothing to the entry; only the duration and count
				// change.
				if (_cpuTime > 0)
				{
					cpuTime += _cpuTime;
				}
				++count;
			}
		}
	
	private double totalCpuTime = 0;  // Total CPU time across all compilations.
	/**
	 * The list and the map hold the same FileCompilation objects, so a merge found through the map
	 * updates the entry the list sorts.
	 */
	private ArrayList<FileCompilation> fileCompilationTimes = new ArrayList<FileCompilation>();   // Individual file compilations (duration, and cpu time)
	private HashMap<String,FileCompilation> fileCompilationMap = new HashMap<String,FileCompilation>();
	
	static {
		registerAttachement(CompilationTimeNodeAttachment.class, 54);
	}
	
	private void recordFileCompilation(double _duration, double _cpuTime, String _pathname)
	{
		FileCompilation fileCompilation = this.fileCompilationMap.get(_pathname);
		if (fileCompilation == null)
		{
			fileCompilation = new FileCompilation(_duration, _cpuTime, _pathname, 1);
			this.fileCompilationTimes.add(fileCompilation);
			this.fileCompilationMap.put(_pathname,fileCompilation);
		}
		else
		{
			// We've seen this file before.
			// Add it to the one we already have.
			fileCompilation.add(_duration, _cpuTime);
		}
		
		// Sort the entries by compile duration, longest first.
		Collections.sort(this.fileCompilationTimes, new Comparator<FileCompilation>() {


			@Override
			public int compare(FileCompilation lhs,FileCompilation rhs)
			{
				// The arguments are reversed for descending order: durations 5.0 then 8.0 give
				// list order 8.0, 5.0, so index 0 is the longest. The list is re-sorted after
				// every record.
				return Double.compare(rhs.duration,lhs.duration);
			}} );
	}
	
	/**
	 * Add elapsed and CPU times to the totals for
	 * the node.
	 */
	private void addCompilationTotals(double _duration, double _CPUTime)
	{
		add(_duration);
		
		// Negative CPU times are skipped, so the total counts only reported values.
		if (_CPUTime >= 0)
		{
			this.totalCpuTime += _CPUTime;
		}
	}

	public CompilationTimeNodeAttachment(double _duration, double _CPUTime, String _pathname)
	{
		super(_duration, (byte) 8);
		// CPU time is added directly and the duration goes to the superclass constructor, instead
		// of both going through addCompilationTotals.
		if (_CPUTime >= 0)
		{
			this.totalCpuTime += _CPUTime;
		}
		this.recordFileCompilation( _duration,  _CPUTime,  _pathname);
	}	
	
	public CompilationTimeNodeAttachment() {
		super(0.0, 0, (byte) 8);
	}

	@Override
	public byte getId() {
		return 54;
	}
	
	/**
	 * Appends a fresh entry with the given count instead of merging or re-sorting. A repeated path
	 * makes the map point at this newest entry while the list keeps both.
	 */
	public void addCompilationTime(double duration, double _CPUTime, String _pathname, int _count)
	{
		FileCompilation fileCompilation = new FileCompilation(duration, _CPUTime, _pathname, _count);
		this.fileCompilationTimes.add(fileCompilation);
		this.fileCompilationMap.put(_pathname,fileCompilation);

		addCompilationTotals(duration, _CPUTime);
	}

	public void addCompilationTime(double duration, double _CPUTime, String _pathname)
	{
		this.recordFileCompilation(duration, _CPUTime, _pathname);

		addCompilationTotals(duration, _CPUTime);
	}
	
	public double getTotalCompilationTime() { return super.getDuration(); }
	public int getNumberOfFileCompilations() { return this.fileCompilationTimes.size(); }
	public double getTotalCpuTime() { return this.totalCpuTime; }
	
	public String getFileCompilationPath(int _idx) { 
		if (_idx >= this.fileCompilationTimes.size()) return null;
		return this.fileCompilationTimes.get(_idx).pathName;
	}
	
	public double getCompilationDuration(int _idx) { 
		// Out-of-range indices give -1.0 instead of throwing; the CPU-time getter below does the
		// same.
		if (_idx >= this.fileCompilationTimes.size() || _idx < 0) return -1.0;
		return this.fileCompilationTimes.get(_idx).duration;
	}

	public double getCompilationCpuTime(int _idx) { 
		if (_idx >= this.fileCompilationTimes.size() || _idx < 0) return -1.0;
		return this.fileCompilationTimes.get(_idx).cpuTime;
	}

	public int getCompilationCount(int _idx)
	{
		// Out-of-range indices report zero compilations.
		if (_idx >= this.fileCompilationTimes.size() || _idx < 0) return 0;
		return this.fileCompilationTimes.get(_idx).count;
	}
}
