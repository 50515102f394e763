/*
 * Finds two root paths by their PathIdentifier during one analysis run, compares them and turns
 * the result into a single PurePathComparisonRecord. analyze stores the wanted identifiers and
 * then hands control to the inherited run, which calls analyzeRootExecPath for each complete root
 * path. Once both paths are known, RootExecPathComparator produces the difference and createRecord
 * converts it. getRecords then returns that record, or an empty list if it was never built. The
 * metric-related overrides return false or null.
 */
package com.dynatrace.diagnostics.core.analytics.comparison.purepath.analyzer;

import com.dynatrace.diagnostics.core.analytics.Record;
import com.dynatrace.diagnostics.core.analytics.comparison.purepath.ExecPathDifference;
import com.dynatrace.diagnostics.core.analytics.comparison.purepath.RootExecPathComparator;
import com.dynatrace.diagnostics.core.analytics.comparison.purepath.RootExecPathDifference;
import com.dynatrace.diagnostics.core.datacenter.ExecPath;
import com.dynatrace.diagnostics.core.datacenter.RootExecPath;
import com.dynatrace.diagnostics.core.datacenter.access.PurePathSessionReaderInterface;
import com.dynatrace.diagnostics.core.datacenter.shared.AnalyzerResultRecordInterface;
import com.dynatrace.diagnostics.core.datacenter.shared.NodeInfo;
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
import java.util.logging.Logger;

public class PurePathComparisonAnalyzer extends InMemoryAnalyzer {
	
	private static final Logger logger = Logger.getLogger(PurePathComparisonAnalyzer.class.getName());
	
	PathIdentifier basePathID;
	PathIdentifier comparePathID;
	
	RootExecPath base;
	RootExecPath compare;
	
	/**
	 * A single comparator is reused for every comparison this instance performs.
	 */
	RootExecPathComparator comp = new RootExecPathComparator();
	
	PurePathComparisonRecord record;
	
	public PurePathComparisonAnalyzer(PurePathSessionReaderInterface session) {
		super(session);
	}
	
	@Override
	public void analyze(ExecPathSelector execPathFilter, FilterConfigInterface filterConfig, 
			AnalyzerParameters parameters,	ProgressInfoInterface progressInfo, MemoryCheckerInterface memoryManager) throws IOException {
		
		base = null;
		compare = null;
		record = null;
		
		// The parameters must be PurePathComparisonAnalyzerParameters, otherwise the cast throws
		// ClassCastException before the run starts.
		this.basePathID = ((PurePathComparisonAnalyzerParameters)parameters).basePath;
		this.comparePathID = ((PurePathComparisonAnalyzerParameters)parameters).comparePath;
		
		super.analyze(execPathFilter, filterConfig, parameters, progressInfo, memoryManager);
	}

	@Override
	public void analyzeRootExecPath(RootExecPath execPath, AnalyzerParameters parameters) {
		if (execPath.getPathIdentifier().equals(basePathID)) {
			base = execPath;
		}
		// This check is separate from the first one, so a single path whose identifier equals both
		// wanted identifiers fills both base and compare.
		if (execPath.getPathIdentifier().equals(comparePathID)) {
			compare = execPath;
		}
		// Any root path that arrives after both are set runs the comparison again and replaces
		// record.
		if (base != null && compare != null) {
			RootExecPathDifference difference = comp.compare(base, compare);
			// Having no match at all aborts the run with an exception, so createRecord always sees
			// at least one counted match.
			if (difference.pathDifferences.matchCount < 1) {
				throw new RuntimeException("No match between paths.");
			}
			record = createRecord(difference);
		}
	}
	
	/**
	 * Converts matched differences first, then unmatched paths, then merges them so cross
	 * references resolve. Any exception is logged and null is returned.
	 */
	private PurePathComparisonRecord createRecord(RootExecPathDifference difference) {
		PurePathComparisonRecord record = new PurePathComparisonRecord();
		try {
			ArrayList<ExecPathDifferenceConverter> epdcs = new ArrayList<ExecPathDifferenceConverter>();
			for (ExecPathDifference pd : difference.pathDifferences.matchDifferences) {
				ExecPathDifferenceConverter epdc = new ExecPathDifferenceConverter(pd.getBaseElement(), pd.getCompareElement());
				epdc.create(pd);
				epdcs.add(epdc);
			}
			ArrayList<ExecPathDifferenceConverter> resolved = new ArrayList<ExecPathDifferenceConverter>();
			// Matched converters are removed from the front one at a time, so each one resolves
			// only against the converters still waiting after it.
			while(epdcs.size() > 0) {
				ExecPathDifferenceConverter epdc = epdcs.remove(0);
				epdc.resolve(epdcs);
				resolved.add(epdc);
			}
			// In each unmatched path, Insert becomes a base-side converter and Delete a
			// compare-side one, and both are created without a difference. Any other kind throws,
			// which the catch below turns into null.
			for (int i = 0; i < difference.pathDifferences.differenceCount; i++) {
				ExecPath path = difference.pathDifferences.getUnmatchedElemementForDifference(i);
				final ExecPathDifferenceConverter epdc;
				switch(difference.pathDifferences.getDifferenceKind(i)) {
				case Insert :
					epdc = new ExecPathDifferenceConverter(path, null);
					break;
				case Delete :
					epdc = new ExecPathDifferenceConverter(null, path);
					break;
				default :
					throw new IllegalArgumentException("invalid op.");
				}
				epdc.create();
				epdcs.add(epdc);
			}
			// The converters resolved earlier now also resolve against the unmatched ones, which
			// are the only entries left in epdcs.
			for (ExecPathDifferenceConverter dc : resolved) {
				dc.resolve(epdcs);
			}
			ExecPathDifferenceConverter epdc = resolved.get(0);
			// make a merged list of all converted differences so the references are resolvable.
			epdcs.addAll(0, resolved);
			// After the resolved converters are put in front, this removes the first matched
			// converter again. It then resolves against all the others, and its lists become the
			// record's content.
			epdc = epdcs.remove(0);
			epdc.resolve(epdcs);
			if (epdcs.size() > 0) {
				System.out.println("not all differences processed...");
			}
			if (epdc.references.size() > 0) {
				System.out.println("not all references satisfied...");
			}
			
			// convert long matches to 2 int
			int[] pathMatches= new int[difference.pathDifferences.matchCount * 2];
			// Each long position is split into its high and low 32 bits. For example, (3L << 32) |
			// 7 becomes the pair 3, 7.
			for (int i = 0; i < difference.pathDifferences.matchCount; i++) {
				long matchPos = difference.pathDifferences.getMatchPos(i);
				pathMatches[i*2] = (int)(matchPos >>> 32);
				pathMatches[i*2+1] = (int)(matchPos);
			}
			
			// increase the level of every node by one
			for (NodeInfo info : epdc.baseNodes) {
				info.setLevel(info.getLevel()+1);
			}
			for (NodeInfo info : epdc.compareNodes) {
				info.setLevel(info.getLevel()+1);
			}
			
			record.baseNodes = epdc.baseNodes;
			record.basePathStructures = epdc.basePathStructures;
			record.compareNodes = epdc.compareNodes;
			record.comparePathStructures = epdc.comparePathStructures;
			record.matches = epdc.matches;
			record.differences = epdc.differences;
			record.pathMatches = pathMatches;
		} catch (Exception e) {
			// Any failure during conversion is logged and turns into a null record, which
			// getRecords then reports as an empty result.
			logger.severe("Failed to convert difference: "+e.getMessage());
			e.printStackTrace();
			return null;
		}
		
		return record;
	}

	@Override
	public Collection<? extends AnalyzerResultRecordInterface> getRecords() {
		// A null record covers three cases: one of the identifiers was never seen, the conversion
		// failed, or no analysis has run yet.
		if (record == null) {
			logger.severe(String.format("Unable to compare %s (wanted %s) with %s (wanted %s)", base, basePathID, compare, comparePathID));
			return new ArrayList<AnalyzerResultRecordInterface>(0);
		}
		return Arrays.asList(record);
	}
	
	@Override
	public boolean canAnalyze(Record record) {
		return false;
	}
	
	@Override
	public String getMetricGroupName() {
		return null;
	}
	
	@Override
	public HashSet<String> getRequiredAPIs() {
		return null;
	}
	
	@Override
	protected Measure<?> instantiateMeasure(MetricReference metric, Record record) {
		return null;
	}
	
	@Override
	protected boolean isPurePath() {
		return false;
	}

}
