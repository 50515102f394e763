package com.dynatrace.diagnostics.core.analytics.comparison.purepath;

import com.dynatrace.diagnostics.core.analytics.comparison.purepath.analyzer.PathStructureInfo;
import com.dynatrace.diagnostics.core.datacenter.shared.NodeInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds node paths from flat structure records that index into one shared node list.
 */
public class NodeInfoPurePathConverter {

	public NodeInfoPurePath createPurePath(List<PathStructureInfo> allPaths, List<NodeInfo> allNodes) {
		
		ArrayList<NodeInfoPath> paths = new ArrayList<NodeInfoPath>( allPaths.size() );
		for (PathStructureInfo pathInfo : allPaths ) {
			NodeInfoPath path = createPath(pathInfo, allPaths, allNodes);
			paths.add(path);
		}
		
		return new NodeInfoPurePath(paths, allPaths);
	}
	
	/**
	 * Takes the path's node range [nodeBegin, nodeEnd) and cuts out each sub-path's range. For
	 * example, 0..10 with one sub-path over 3..6 keeps nodes 0..2 and 6..9. Sub-paths must come in
	 * node order, or subList throws.
	 */
	public NodeInfoPath createPath(PathStructureInfo pathInfo, List<PathStructureInfo> allPaths, List<NodeInfo> allNodes) {
		
		ArrayList<NodeInfo> nodes = new ArrayList<NodeInfo>();
		
		// we cannot simply copy all nodes of the path, because in some cases sub paths are started
		// below the root node.
		
		// get info of root path
		int from = pathInfo.nodeBegin;
		
		for ( int subPathIdx = pathInfo.subPathBegin; subPathIdx < pathInfo.subPathEnd; ) {
			
			// subpath starts after this node
			PathStructureInfo subPathInfo = allPaths.get(subPathIdx);
			
			int to = subPathInfo.nodeBegin;  
			
			// copy nodeInfo objects between "from" and "to" (end is exclusive)
			nodes.addAll(allNodes.subList(from, to)); 
			
			from = subPathInfo.nodeEnd;
	
			/// next subpath.
			do {
				// Always steps at least once, then on to the sub-path's own subPathEnd. This skips
				// paths nested in it, whose nodes already lie inside the cut range.
				subPathIdx ++;
			} while ( subPathIdx < subPathInfo.subPathEnd );
		}
		
		// last one
		int to = pathInfo.nodeEnd;
		nodes.addAll(allNodes.subList(from, to)); 
		
		return new NodeInfoPath(pathInfo, nodes);
	}

}
