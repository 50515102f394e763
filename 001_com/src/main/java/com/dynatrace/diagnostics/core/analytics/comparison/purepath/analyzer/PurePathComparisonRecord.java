package com.dynatrace.diagnostics.core.analytics.comparison.purepath.analyzer;

import com.dynatrace.diagnostics.core.datacenter.shared.AnalyzerResultRecordInterface;
import com.dynatrace.diagnostics.core.datacenter.shared.NodeInfo;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

import java.util.ArrayList;
import java.util.List;

/**
 * Every field is null until PurePathComparisonAnalyzer fills it.
 */
@SerializedBy("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
public class PurePathComparisonRecord implements AnalyzerResultRecordInterface {

	// flat list with nodes from base
	public List<NodeInfo> baseNodes;

	// base path structures, based on baseNodes
	public List<PathStructureInfo> basePathStructures;

	// flat list with nodes from compare
	public List<NodeInfo> compareNodes;
	
	// compare path structures, based on compareNodes
	public List<PathStructureInfo> comparePathStructures;

	// merged information from the matches found by the algorithm
	public ArrayList<ExecPathDifferenceConverter.StructuralMatch> matches;

	// additional info on differences between matches
	public ArrayList<ExecPathDifferenceConverter.StructuralDifference> differences;

	// path match positions, two ints per match
	public int[] pathMatches;

	@Override
	public AnalyzerResultType getAnalyzerResultType() {
		return AnalyzerResultType.PurePathComparisonRecord;
	}

	/**
	 * A no-op, so all fields keep their values.
	 */
	@Override
	public void reset() {
		
	}
	
}
