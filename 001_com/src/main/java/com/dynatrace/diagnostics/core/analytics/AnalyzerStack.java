package com.dynatrace.diagnostics.core.analytics;

import com.dynatrace.diagnostics.global.AgentInfo;
import com.dynatrace.diagnostics.types.purepath.ExecPathInterface;
import com.dynatrace.diagnostics.types.purepath.ExecPathNodeInterface;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Stack;

/**
 * Tracks nested execution paths during a traversal. Each stack element carries the absolute depth
 * offset of its path and the markers set while inside it.
 */
public class AnalyzerStack {

	private static enum MarkerKind {
		ALL_SUBPATHS, DIRECT_SUBPATHS;
	}

	private static final class Marker {
		private final MarkerKind kind;
		private final Object markedObject;
		private final int depth;

		public Marker(MarkerKind kind, Object markedObject, int depth) {
			this.kind = kind;
			this.markedObject = markedObject;
			this.depth = depth;
		}
	}

	public static final class AnalyzerStackElement {
		public ExecPathInterface execPath = null;
		public ExecPathNodeInterface linkNode = null;
		public boolean blockCurSubPath = false;
		public AgentInfo execPathAgentInfo = null;
		/**
		 * true for execution paths with at least one node (the path is not
		 * empty)
		 */
		public boolean subPathHasNodes = false;
		/**
		 * Absolute offset: parent path depth plus the depth of the linking node. Example: parent
		 * depth 3 and link node depth 2 give 5.
		 */
		private int pathDepth;
		private List<Marker> markers;

		public AnalyzerStackElement(ExecPathInterface execPath, AgentInfo agentInfo, ExecPathNodeInterface linkNode,
				boolean blockCurSubPath, int pathDepth) {
			this.execPath = execPath;
			this.blockCurSubPath = blockCurSubPath;
			this.linkNode = linkNode;
			this.execPathAgentInfo = agentInfo;
			this.pathDepth = pathDepth;
		}
		public void addMarker(Marker newMarker) {
			if (markers == null) {
				markers = new LinkedList<Marker>();
			}
			markers.add(newMarker);
		}
	}

	private final Stack<AnalyzerStackElement> pathStack = new Stack<AnalyzerStackElement>();
	private AnalyzerStackElement currentElement = null;
	// set in indicateExecPathNode() and used in the markAllNodes...() methods
	private int nodeDepth;

	public int size() {
		return pathStack.size();
	}

	public int getCurrentPathDepth() {
		if (currentElement == null)
			return 0;
		return currentElement.pathDepth;
	}

	public AnalyzerStackElement getCurrentStackElement() {
		return currentElement;
	}

	public void incCurrentPathDepth() {
		if (currentElement != null) {
			currentElement.pathDepth++;
		}
	}

	public void decCurrentPathDepth(int depthDec) {
		if (currentElement != null && depthDec > 0) {
			setCurrentPathDepth(currentElement.pathDepth - depthDec);
		}
	}

	private void setCurrentPathDepth(int pathDepth) {
		// Negative results are ignored. A decrement larger than the current depth leaves the depth
		// unchanged instead of clamping to 0.
		if (currentElement != null && pathDepth >= 0) {
			currentElement.pathDepth = pathDepth;
		}
	}

	/**
	 * @param execPath
	 * @param linkNode
	 *            this node of the prior execution path has a link to the
	 *            specified execution path - or null
	 * @param blockCurSubPath
	 */
	public void indicateSubPathStart(ExecPathInterface execPath, ExecPathNodeInterface linkNode,
			boolean blockCurSubPath) {
		int pathDepth = 0;
		if (currentElement != null) {
			// indicate to the prior path that it has nodes because another
			// (sub) path starts
			currentElement.subPathHasNodes = true;
			// get the path depth of the current stack element
			pathDepth += currentElement.pathDepth;
		}
		if(linkNode != null) {
			pathDepth += linkNode.getDepth(); 
		}
		// The path must have a tag agent; it is dereferenced here.
		currentElement = new AnalyzerStackElement(execPath, execPath.getTagAgent().createAgentInfo(), linkNode, blockCurSubPath,
				// add the path depth of the parent path and the node of the
				// parent path having lead to the current path 
				pathDepth);
		pathStack.push(currentElement);
	}

	/**
	 * @param execPath
	 *            ending execution path
	 */
	public void indicateSubPathEnd(ExecPathInterface execPath) {
		// Must pair with indicateSubPathStart. Stack.pop throws EmptyStackException when no path
		// is open.
		pathStack.pop();

		if (pathStack.size() > 0) {
			currentElement = pathStack.peek();
		} else {
			// no current element because there is no open path
			currentElement = null;
		}
	}

	public void indicateExecPathNode(ExecPathNodeInterface execPathNode) {
		// store the node depth independent of the current return value of getCurrentPathDepth()
		this.nodeDepth = getCurrentPathDepth()+ execPathNode.getDepth();
		if (currentElement != null && currentElement.markers != null) {
			Iterator<Marker> currentMarkerIterator = currentElement.markers.iterator();
			while (currentMarkerIterator.hasNext()) {
				Marker nextCurrentElementMarker = currentMarkerIterator.next();
				// A marker lives only inside its node's subtree. Example: a marker at depth 4
				// survives a node at depth 5 but is dropped at depth 4 or shallower.
				if (nodeDepth <= nextCurrentElementMarker.depth){
					currentMarkerIterator.remove();
				}
			}
		}
	}

	public void markAllNodesInSubTree(Object markedObject) {
		if (currentElement != null) {
			// Uses the depth of the last node passed to indicateExecPathNode, so mark only after
			// indicating the marking node.
			currentElement.addMarker(new Marker(MarkerKind.ALL_SUBPATHS, markedObject, nodeDepth));
		}
	}

	public void markAllNodesInDirectSubPaths(Object markedObject) {
		if (currentElement != null) {
			currentElement.addMarker(new Marker(MarkerKind.DIRECT_SUBPATHS, markedObject, nodeDepth));
		}
	}

	public boolean isMarked(Object markedObject) {
		int stackSize = pathStack.size();
		for (int i = 0; i < stackSize; i++) {
			AnalyzerStackElement element = pathStack.get(i);
			if (element.markers != null) {
				for (Marker nextMarker : element.markers) {
					// Matches by identity, not equals.
					if (nextMarker.markedObject == markedObject) {
						if (nextMarker.kind == MarkerKind.ALL_SUBPATHS) {
							return true;
						} else if (nextMarker.kind == MarkerKind.DIRECT_SUBPATHS) {
							// A DIRECT_SUBPATHS marker counts only when it sits on the element
							// just below the top, so only direct sub paths of the marked path see
							// it.
							if (i == stackSize - 2) {
								return true;
							}
						}
					}

				}
			}
		}
		return false;
	}
}
