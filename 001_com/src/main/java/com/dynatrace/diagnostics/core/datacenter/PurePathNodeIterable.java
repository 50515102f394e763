/*
 * Walks every non-link node of a root PurePath, going through each sub path first and the entry
 * path last, and serves as both Iterable and Iterator over the same state. hasNext does the
 * advancing and stores the found path and node index, while next only returns that node. So call
 * hasNext exactly once before each next, and iterate an instance only once.
 */
package com.dynatrace.diagnostics.core.datacenter;

import com.dynatrace.diagnostics.types.purepath.ProcessibleExecPath;
import com.dynatrace.diagnostics.types.purepath.ProcessibleExecPathNode;
import com.dynatrace.diagnostics.types.purepath.ProcessibleRootExecPath;

import java.util.Iterator;
import java.util.List;

/**
 * Utility Iterable to iterate of ProcessibleExecPathNode over an ProcessibleExecPath 
 * that contains all it's SubPaths
 */
class PurePathNodeIterable implements Iterable<ProcessibleExecPathNode>, Iterator<ProcessibleExecPathNode> {

	ProcessibleExecPath[] paths = null;
	List<? extends ProcessibleExecPathNode> currentNodes = null;
	int pathIndex = 0;
	/**
	 * Starts at -1 so the first search begins at node 0 of paths[0].
	 */
	int nodeIndex = -1;
	
	public PurePathNodeIterable(ProcessibleRootExecPath rootPath){
		// One extra slot: toArray sets the element after the copied sub paths to null, and the
		// entry path is then placed there.
		paths = new ProcessibleExecPath[rootPath.getSubPaths().size() + 1];
		rootPath.getSubPaths().toArray(paths);
		assert(paths[paths.length-1]==null);
		paths[paths.length-1] = rootPath.getEntryPath();
		currentNodes = paths[0].getNodes();
	}
	
	@Override
	public Iterator<ProcessibleExecPathNode> iterator() {
		return this;
	}
	
	@Override
	public boolean hasNext(){
		return findNextNonLinkNode(pathIndex, false);
	}
	
	private boolean findNextNonLinkNode(int pathIx, boolean begin){
		boolean found = false;
		while(!found && paths.length > pathIx){
			int startId = 0;
			if(begin){
				startId = 0;
				currentNodes = paths[pathIx].getNodes();
			} else {
				startId = nodeIndex+1;
			}
			for(int i = startId; i < currentNodes.size(); i++){
				if(!currentNodes.get(i).isLinkNode()){
					nodeIndex = i;
					found = true;
					break;
				}
			}
			if(!found){
				pathIx++;
				begin = true;
			}
		}
		if(found)pathIndex = pathIx;
		return found;
	}
	
	@Override
	public ProcessibleExecPathNode next(){
		return currentNodes.get(nodeIndex);
	}
	
	@Override
	public void remove(){
		//no remove
	}
}
