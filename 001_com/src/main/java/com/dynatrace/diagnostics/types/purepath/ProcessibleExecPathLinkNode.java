package com.dynatrace.diagnostics.types.purepath;

import java.util.List;

/**
 * A node where sub paths or other PurePaths are linked in.
 */
public interface ProcessibleExecPathLinkNode extends ProcessibleExecPathNode {

	List<ProcessibleRootExecPathLink> getLinkedPaths();

	List<? extends ProcessibleExecPath> getChildPaths();

	List<? extends ProcessibleExecPath> getChildAndLinkedCustomTaggingPaths();

	List<? extends ProcessibleExecPath> getChildAndLinkedPaths();

	boolean hasChildOrLinkedPaths();
}
