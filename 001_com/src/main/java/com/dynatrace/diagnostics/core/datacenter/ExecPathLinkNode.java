package com.dynatrace.diagnostics.core.datacenter;

import com.dynatrace.diagnostics.types.purepath.ProcessibleExecPath;
import com.dynatrace.diagnostics.types.purepath.ProcessibleExecPathLinkNode;
import com.dynatrace.diagnostics.types.purepath.ProcessibleRootExecPath;
import com.dynatrace.diagnostics.types.purepath.ProcessibleRootExecPathLink;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Link node carrying child paths and linked root paths. Both lists are plain ArrayLists; volatile
 * only publishes the list reference.
 */
public class ExecPathLinkNode extends ExecPathNode implements ProcessibleExecPathLinkNode {
	
	/** list of all children for this node */
	private volatile List<ExecPath> childPaths = null;
	
	/** list of all linked paths for this node */
	private volatile List<ProcessibleRootExecPathLink> linkedPaths = null;
    
	private boolean fallbackLink;
	
	/** True if child and linked-paths are sorted by time */
	private boolean sorted;
	
	/**
	 * Explicitly set link id of this node; if unset, {@link #getLinkId()} falls back to the entry tag hop count.
	 * 
	 * Set to -1 when unused.
	 * 
	 * Use {@link #getLinkId()} to access.
	 */
	private int linkId = -1;
	
	/** The normalized PurePath start time. Set to -1.0 when unused. */
	private double normalizedStartTime = -1;
	
	@Override
	public ExecPathLinkNode clone() {
		ExecPathLinkNode result = (ExecPathLinkNode) super.clone();
		// normalizedStartTime is copied explicitly onto the clone.
		result.normalizedStartTime = normalizedStartTime;
		return result;
	}
	
	public void setLinkedPaths(List<ProcessibleRootExecPathLink> linkedPaths) {
		// Both setters may be called only once per node. That is checked only with assertions
		// enabled.
		assert this.linkedPaths == null;
		assert this.isLinkNode();
		this.linkedPaths = linkedPaths;
		// Any change to either list clears sorted, so sortChildPaths() sorts again.
		sorted = false;
	}
	
	public void addLinkedPath(ProcessibleRootExecPathLink linkedRootExecPath) {
		assert this.isLinkNode();
		if(linkedPaths == null) { 
			linkedPaths = new ArrayList<ProcessibleRootExecPathLink>(4);
		}
		linkedPaths.add(linkedRootExecPath);
		sorted = false;
	}
	
	@Override
	public List<ProcessibleRootExecPathLink> getLinkedPaths() {
		if(linkedPaths == null) {
			return Collections.emptyList();
		}
		// Returns the internal list. Modifying it does not reset sorted.
		return linkedPaths;
	}

	public void setChildPaths(List<ExecPath> childPaths) {
		assert this.childPaths == null;
		this.childPaths = childPaths;
		sorted = false;
	}
	
	/**
	 * Add the childpath to list of all childpaths.
	 * @param execPath the path to be added
	 */
	public void addChildPath(ExecPath execPath) {
		assert this.isLinkNode();
		if(childPaths == null)
			childPaths = new ArrayList<ExecPath>(4);
		
		childPaths.add(execPath);
		sorted = false;
	}
	
	@Override
	public List<? extends ProcessibleExecPath> getChildPaths() {
		// Non-link or inactive nodes report no children even if some are stored.
		if(!isLinkNode() || !isActive()) {
			return Collections.emptyList(); //no childpaths for non-linknodes or inactive linknodes
		}
		
		if(childPaths == null) {
			return Collections.emptyList();
		}
		return childPaths;
	}

	@Override
	public List<? extends ProcessibleExecPath> getChildAndLinkedCustomTaggingPaths() {
		return collectChildAndLinkedPaths(true);
	}
	
	@Override
	public List<? extends ProcessibleExecPath> getChildAndLinkedPaths() {
		return collectChildAndLinkedPaths(false);
	}

	@SuppressWarnings("unchecked")
	private List<? extends ProcessibleExecPath> collectChildAndLinkedPaths(boolean collectCustomTaggingPathsOnly) {
		if(!isLinkNode() || !isActive()) {
			return Collections.emptyList(); //no childpaths for non-linknodes or inactive linknodes
		}
		
		if(childPaths == null && linkedPaths == null) {
			return Collections.emptyList();
		}
		
		// With no linked paths, the internal child list is returned uncopied. Child paths are
		// never filtered by custom tagging, only linked ones.
		if(childPaths != null && (linkedPaths == null || linkedPaths.isEmpty())) {
			return (List<? extends ProcessibleExecPath>) childPaths;
		}
		
		//need to return a copy to prevent modification of the internal structure.
		List<ProcessibleExecPath> collectedPaths = new ArrayList<ProcessibleExecPath>(linkedPaths.size());
		for(ProcessibleRootExecPathLink link : linkedPaths) {
			ProcessibleRootExecPath downlinkPath = link.getDownlinkRootPath();
			if((downlinkPath != null) && (!collectCustomTaggingPathsOnly || downlinkPath.isCustomTagged())) {
				collectedPaths.add(downlinkPath.getEntryPath());
			}
		}
		if(childPaths != null) {
			collectedPaths.addAll(childPaths);
		}
		return collectedPaths;
	}
	
	
	@Override
	public String toString() {
		String result = super.toString();
		// Falls back to the attachments' text and may still return null.
		return result == null ? (getNodeAttachments() == null ? null : getNodeAttachments().toString()) : result;
	}
	
	/**
	 * Marks this node as a fallback link
	 */
	public void setFallbackLink() {
		fallbackLink = true;
	}
	
	/**
	 * @return true if this node is a fallback link
	 */
	public boolean isFallbackLink() {
		return fallbackLink;
	}
	
	/**
	 * This method sorts the attached Child- and LinkedPaths based on their start time.
	 * Does nothing if they are already sorted.
	 */
	public void sortChildPaths() {
		if(sorted) {
			return;
		}
		
		if(childPaths != null) {
			Collections.sort(childPaths, ExecPath.EXEC_PATH_START_COMPARATOR);
		}
		if(linkedPaths != null) {
			Collections.sort(linkedPaths, RootExecPathLink.ROOT_EXEC_PATH_LINK_START_COMPARATOR);
		}
		sorted = true;
	}
	
	/**
	 * Returns the linkId if set, otherwise defaults to {@link #getEntryTagHopCount()}.
	 * See {@link #linkId} for explanation
	 */
	public int getLinkId() {
		// -1 means unset. Setting -1 via setLinkId() restores the hop-count fallback.
		if(linkId != -1) {
			return linkId;
		}
		
		return getEntryTagHopCount();
	}

	public void setLinkId(int linkId) {
		this.linkId = linkId;
	}

	@Override
	public double getNormalizedStartTime() {
		// -1.0 until set.
		return normalizedStartTime;
	}

	public void setNormalizedStartTime(double normalizedStartTime) {
		this.normalizedStartTime = normalizedStartTime;
	}
	
	@Override
	public boolean hasChildOrLinkedPaths() {
		// Unlike getChildPaths(), this ignores isLinkNode() and isActive(). It can therefore
		// return true while getChildPaths() is empty.
		boolean hasChildPaths = childPaths != null && !childPaths.isEmpty();
		boolean hasLinkedPaths = linkedPaths != null && !linkedPaths.isEmpty();
		return hasChildPaths || hasLinkedPaths;
	}

}
