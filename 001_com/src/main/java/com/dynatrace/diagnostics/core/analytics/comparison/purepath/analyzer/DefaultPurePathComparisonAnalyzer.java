/*
 * Compares exactly two PurePaths and produces one PurePathComparisonRecord for them. analyze takes
 * the two filtered path identifiers, the first as base and the second as compare, and then hands
 * control to the inherited analysis. analyzeExecPathStart stores each root path it receives under
 * the matching role, and once both are present it runs RootExecPathComparator and createRecord.
 * createRecord turns the matched and unmatched path differences into ExecPathDifferenceConverter
 * objects, resolves them against each other and copies the lists of the first converter into the
 * record, which getRecords returns.
 */
package com.dynatrace.diagnostics.core.analytics.comparison.purepath.analyzer;

import com.dynatrace.diagnostics.core.analytics.AbstractAnalyzer;
import com.dynatrace.diagnostics.core.analytics.Record;
import com.dynatrace.diagnostics.core.analytics.comparison.purepath.ExecPathDifference;
import com.dynatrace.diagnostics.core.analytics.comparison.purepath.RootExecPathComparator;
import com.dynatrace.diagnostics.core.analytics.comparison.purepath.RootExecPathDifference;
import com.dynatrace.diagnostics.core.datacenter.ExecPath;
import com.dynatrace.diagnostics.core.datacenter.ExecPathNode;
import com.dynatrace.diagnostics.core.datacenter.RootExecPath;
import com.dynatrace.diagnostics.core.datacenter.access.PurePathSessionReaderInterface;
import com.dynatrace.diagnostics.core.datacenter.access.SessionBasedPurePathDataProvider;
import com.dynatrace.diagnostics.core.datacenter.access.SessionBasedPurePathDataUpdater;
import com.dynatrace.diagnostics.core.datacenter.shared.AnalyzerResultRecordInterface;
import com.dynatrace.diagnostics.core.realtime.measures.Measure;
import com.dynatrace.diagnostics.core.realtime.measures.MetricReference;
import com.dynatrace.diagnostics.global.PathIdentifier;
import com.dynatrace.diagnostics.sdk.analytics.AnalyzerParameters;
import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.FilterConfigInterface;
import com.dynatrace.diagnostics.server.shared.ExecPathSelector;
import com.dynatrace.diagnostics.util.modern.MemoryCheckerInterface;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;

public class DefaultPurePathComparisonAnalyzer extends AbstractAnalyzer
{
	
	/**
	 * Set by analyze before the inherited analysis runs; analyzeExecPathStart matches incoming
	 * paths against these two.
	 */
	PathIdentifier basePathID;
	PathIdentifier comparePathID;
	
	/**
	 * Stay null until the corresponding path has been seen; the comparison runs only when both are
	 * set.
	 */
	RootExecPath base;
	RootExecPath compare;
	
	RootExecPathComparator comp = new RootExecPathComparator();
	
	/**
	 * Null until both paths have been compared.
	 */
	PurePathComparisonRecord record;
	
	public DefaultPurePathComparisonAnalyzer(PurePathSessionReaderInterface session)
	{
		super(session);
	}
	
	@Override
	public void analyze(ExecPathSelector execPathFilter, FilterConfigInterface filterConfig, AnalyzerParameters parameters, ProgressInfoInterface progressInfo, MemoryCheckerInterface memoryManager) throws IOException
	{
		//make sure filterd IDs are correct.
		ArrayList<PathIdentifier> pathIDs = new ArrayList<PathIdentifier>(execPathFilter.getPathIdentifiers());
		
		// Requires exactly two identifiers; list order decides which one is base, so the order
		// from getPathIdentifiers matters.
		if(pathIDs.size() != 2)
		{
			throw new IllegalStateException("invalid amount of filtered purepaths: "+pathIDs.size());
		}
		
		this.basePathID = pathIDs.get(0);
		this.comparePathID = pathIDs.get(1);
		
		super.analyze(execPathFilter, filterConfig, parameters, progressInfo, memoryManager);
	}
	
	@Override
	public boolean analyzeExecPathStart(RootExecPath execPath, AnalyzerParameters parameters, SessionBasedPurePathDataProvider pathDataProvider) throws IOException
	{
        if(execPath.getPathIdentifier().equals(basePathID))
        {
            this.base = execPath;
        }
        else if(execPath.getPathIdentifier().equals(comparePathID))
        {
            this.compare = execPath;
        }
        else
        {
            // Any other path is rejected, because only the two identifiers chosen in analyze are
            // expected.
            throw new IllegalArgumentException("ExecPath "+execPath+" should have been filtered.");
        }
        
        if(base != null && compare != null)
        {
        	RootExecPathDifference difference = comp.compare(base, compare);
        	
        	this.record = createRecord(difference);
        }
		
		return false;
	}
	
	private PurePathComparisonRecord createRecord(RootExecPathDifference difference)
	{
		//create differences from StructuralDifferences
		ArrayList<ExecPathDifferenceConverter> epdcs = new ArrayList<ExecPathDifferenceConverter>();
		// One converter per matched pair of ExecPaths; the base element is the first constructor
		// argument and the compare element the second.
		for(ExecPathDifference pd : difference.pathDifferences.matchDifferences)
		{
			ExecPathDifferenceConverter epdc = new ExecPathDifferenceConverter(pd.getBaseElement(), pd.getCompareElement());
			epdc.create(pd);
			epdcs.add(epdc);
		}
		
		//resolve providers/consumers
		ArrayList<ExecPathDifferenceConverter> resolved = new ArrayList<ExecPathDifferenceConverter>();
		// Each converter is taken off the front and resolved against those still queued, so
		// earlier converters see all later ones.
		while(epdcs.size()>0)
		{
			ExecPathDifferenceConverter epdc = epdcs.remove(0);
			epdc.resolve(epdcs);
			resolved.add(epdc);
		}
		
		//process ExecPaths that are only present on one side
		//(attach them to parent nodes)
		for(int i=0; i<difference.pathDifferences.differenceCount; i++)
		{
			ExecPath path = difference.pathDifferences.getUnmatchedElemementForDifference(i);
			ExecPathDifferenceConverter epdc;
			switch(difference.pathDifferences.getDifferenceKind(i))
			{
				// Insert puts the unmatched path on the base side and Delete puts it on the
				// compare side, following the argument order used for matched pairs.
				case Insert:
					epdc = new ExecPathDifferenceConverter(path, null);
					break;
					
				case Delete:
					epdc = new ExecPathDifferenceConverter(null, path);
					break;
					
				default:
					throw new IllegalArgumentException("invalid op.");
			}
			
			epdc.create();
			epdcs.add(epdc);
		}
		
		for(ExecPathDifferenceConverter dc : resolved)
		{
			dc.resolve(epdcs);
		}
		
		//make sure the first consumer has no more providers
		ExecPathDifferenceConverter epdc = resolved.get(0);
		// Putting resolved back at the front and removing index 0 yields resolved.get(0) again,
		// which is then resolved against every other converter; resolved must hold at least one
		// converter or get(0) throws IndexOutOfBoundsException.
		epdcs.addAll(0, resolved);
		epdc = epdcs.remove(0);
		epdc.resolve(epdcs);
		
		//sanity checking
		if(epdcs.size() > 0)
		{
			// Leftover converters or unsatisfied references are only reported to standard output;
			// the record is still built.
			System.out.println("not all differences processed...");
		}
		
		if(epdc.references.size() > 0)
		{
			System.out.println("not all references satisfied...");
		}
		
		// Each 64-bit match position is split into two ints, high half first: matchPos (3L<<32)|7
		// puts 3 at index 2i and 7 at index 2i+1.
		int[] pathMatches = new int[difference.pathDifferences.matchCount*2];
		for(int i=0; i<difference.pathDifferences.matchCount; i++)
		{
			long matchPos = difference.pathDifferences.getMatchPos(i);
			pathMatches[i*2] = (int)(matchPos >>> 32);
			pathMatches[i*2+1] = (int)(matchPos);
		}
        
        PurePathComparisonRecord record = new PurePathComparisonRecord();
        // The record takes its node, structure, match and difference lists only from this first
        // converter.
        record.baseNodes = epdc.baseNodes;
        record.basePathStructures = epdc.basePathStructures;
        record.compareNodes = epdc.compareNodes;
        record.comparePathStructures = epdc.comparePathStructures;
        record.matches = epdc.matches;
        record.differences = epdc.differences;
        record.pathMatches = pathMatches;
        
        
        return record;
	}
	
	/**
	 * The node and subpath hooks below are empty; all comparison work happens in
	 * analyzeExecPathStart.
	 */
	@Override
	public void analyzeExecPathEnd(RootExecPath execPath, AnalyzerParameters parameters, SessionBasedPurePathDataProvider pathDataProvider, SessionBasedPurePathDataUpdater purePathDataUpdater)
	{
		
	}
	
	@Override
	public boolean analyzeSubPathStart(ExecPath subPath, ExecPathNode parentLinkNode, AnalyzerParameters parameters)
	{
		return false;
		
	}
	
	@Override
	public void analyzeSubPathEnd(ExecPath subPath, ExecPathNode parentLinkNode, AnalyzerParameters parameters)
	{
		
	}
	
	@Override
	public void analyzeExecPathNode(ExecPathNode execPathNode, AnalyzerParameters parameters)
	{
		
	}
	
	@Override
	public boolean canAnalyze(Record record)
	{
		return false;
	}
	
	@Override
	public String getMetricGroupName()
	{
		
		return null;
	}
	
	@Override
	public HashSet<String> getRequiredAPIs()
	{
		
		return null;
	}
	
	@Override
	protected Measure<?> instantiateMeasure(MetricReference metric, Record record)
	{
		
		return null;
	}
	
	@Override
	protected boolean isPurePathNode()
	{
		return true;
	}
	
	@Override
	public Collection<? extends AnalyzerResultRecordInterface> getRecords()
	{
		// Always a one-element list, which holds null if no record was created.
		return Arrays.asList(record);
	}
	
}
