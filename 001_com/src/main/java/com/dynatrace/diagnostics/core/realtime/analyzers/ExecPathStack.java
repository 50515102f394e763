package com.dynatrace.diagnostics.core.realtime.analyzers;

import com.dynatrace.diagnostics.types.purepath.ExecPathInterface;
import com.dynatrace.diagnostics.types.purepath.ExecPathNodeInterface;
import com.dynatrace.diagnostics.types.purepath.RootExecPathInterface;
import com.dynatrace.diagnostics.util.collections.New;
import com.dynatrace.diagnostics.util.collections.Stack;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

/**
 * Stores the current ExecPath stack as a list of subpaths and their nodes.
 */
public class ExecPathStack<Node_T extends ExecPathNodeInterface, Path_T extends ExecPathInterface> {

	/**
	 * Total of nodes over all frames; pushNode and popPath keep it in step with the frames' node
	 * stacks.
	 */
	private int nodeCount = 0;
	private Stack<SubPathFrame<Node_T, Path_T>> frames = New.UnsynchronizedStack(16);

	public static class SubPathFrame<Node_T extends ExecPathNodeInterface, Path_T extends ExecPathInterface> {

		private Path_T path;
		private Stack<Node_T> nodes = New.UnsynchronizedStack(32);
		private int depth;
		private boolean active = false;

		// paths are nested in paths so an item inside a path can have a depth > 1

		public SubPathFrame(Path_T path, int depth) {
			this.path = path;
			this.depth = depth;
		}

		public ExecPathInterface getPath() {
			return path;
		}

		public Stack<Node_T> getNodes() {
			return nodes;
		}

		public int getDepth() {
			return depth;
		}

		public boolean isActive() {
			return active;
		}

		public void setActive(boolean active) {
			this.active = active;
		}

	}

	public void clear() {
		frames.clear();
		nodeCount = 0;
	}

	/**
	 * Counts nodes, not frames, so a stack holding only frames without nodes is empty.
	 */
	public boolean isEmpty() {
		return nodeCount == 0;
	}

	public Stack<SubPathFrame<Node_T, Path_T>> getFrames() {
		return frames;
	}

	public SubPathFrame<Node_T, Path_T> peekFrame() {
		if (frames.isEmpty()) {
			return null;
		}
		return frames.peek();
	}

	/**
	 * Looks only inside the top frame; the first node of a subpath has no parent here even if an
	 * enclosing frame has nodes.
	 */
	public Node_T peekParentNode() {
		if (isEmpty()) {
			return null;
		}

		final SubPathFrame<Node_T, Path_T> frame = frames.peek();
		if (frame.nodes.size() < 2) {
			return null;
		}
		return frame.nodes.get(frame.nodes.size() - 2); // get the second last entry from the list of nodes
	}

	/**
	 * Iterates a copy, so later pushes and pops do not affect an iterator already handed out.
	 */
	/**
	 * @return the node pushed just before the newest node, looking into enclosing frames when the
	 *         newest frame holds no other node, or null when there is none
	 */
	public Node_T getPreviousNode() {
		boolean skippedNewest = false;
		for (int i = frames.size() - 1; i >= 0; i--) {
			final Stack<Node_T> nodes = frames.get(i).nodes;
			for (int j = nodes.size() - 1; j >= 0; j--) {
				if (skippedNewest) {
					return nodes.get(j);
				}
				skippedNewest = true;
			}
		}
		return null;
	}

	public Iterator<Node_T> reverseIterator() {
		// FIXME this is an dirty workaround. Implement reverse iterator directly.
		return new ReverseIterator<>(collectNodes(frames, nodeCount));
	}

	public Iterator<Node_T> forwardIterator() {
		return collectNodes(frames, nodeCount).iterator();
	}

	/**
	 * Every root path starts and ends with an empty stack, whatever a previous path left behind.
	 */
	public void onRootStart(RootExecPathInterface repi) {
		clear();
	}

	public void onRootEnd(RootExecPathInterface repi) {
		clear();
	}

	public void pushPath(Path_T epi, Node_T epni) {
		int baseDepth = 0;
		int nodeDepth = 0;
		if (frames.isEmpty() == false) baseDepth = frames.peek().depth;
		if (epni != null) nodeDepth = epni.getDepth();
		// Frame depth is the enclosing frame depth plus the entry node depth plus one. Example:
		// enclosing depth 3, node depth 2 gives 6; with no frame and no node it is 1.
		frames.push(new SubPathFrame<>(epi, baseDepth + nodeDepth + 1));
	}

	public void popPath(ExecPathInterface epi, ExecPathNodeInterface epni) {
		if (frames.isEmpty()) {
			throw new IllegalStateException("Unable to pop a subpath from an empty subpath stack");
		}
		SubPathFrame<Node_T, Path_T> frame = frames.pop();
		// A popped frame takes all its nodes with it, so nodeCount drops by its node count.
		nodeCount -= frame.nodes.size();
	}

	public void pushNode(Node_T epni) {
		if (frames.isEmpty()) {
			throw new IllegalStateException("Unable to add a node to an empty subpath stack");
		}

		SubPathFrame<Node_T, Path_T> frame = frames.peek();

		// Deeper nodes are pushed on top, so the frame holds at most one node per depth along the
		// current call chain.
		if (!frame.nodes.isEmpty()) {
			/*
			 * A node on the same depth as the last node on the stack replaces it.
			 * A shallower node first removes all nodes on its depth or deeper.
			 */
			ExecPathNodeInterface lastNode = frame.nodes.peek();
			int lastDepth = lastNode.getDepth();
			int newDepth = epni.getDepth();
			if (newDepth == lastDepth) {
				frame.nodes.pop();
				nodeCount--;
			} else if (newDepth < lastDepth) {
				ExecPathNodeInterface node = lastNode;
				// Example: nodes at depths 1, 2, 3 and a new node at depth 2 pop 3 and 2, leaving
				// 1 before the new node is pushed.
				while (!frame.nodes.isEmpty() && node.getDepth() >= newDepth) {
					node = frame.nodes.pop();
					nodeCount--;
					if (!frame.nodes.isEmpty()) {
						node = frame.nodes.peek();
					}
				}
			}
		}

		nodeCount++;
		frame.nodes.push(epni);
	}

	private List<Node_T> collectNodes(Stack<SubPathFrame<Node_T, Path_T>> frames, int nodeCount) {
		final List<Node_T> nodes = new ArrayList<>(nodeCount);
		for (SubPathFrame<Node_T, Path_T> frame : frames) {
			for (Node_T node : frame.nodes) {
				nodes.add(node);
			}
		}
		return nodes;
	}

	public static class ReverseIterator<T> implements Iterator<T> {

		private final ListIterator<T> iterator;

		public ReverseIterator(List<T> list) {
			this.iterator = list.listIterator(list.size());
		}

		@Override
		public boolean hasNext() {
			return iterator.hasPrevious();
		}

		@Override
		public T next() {
			return iterator.previous();
		}

		@Override
		public void remove() {
			throw new UnsupportedOperationException();
		}

	}

	public int getNodeCount() {
		return nodeCount;
	}

	/**
	 * Example: top frame depth 3 and top node depth 2 give 5; with no frames the depth is 1.
	 */
	public int getCurrentDepth() {
		if (frames.size() == 0) {
			return 1;
		} else if (frames.peek().nodes.size() == 0) {
			return frames.peek().depth;
		} else {
			ExecPathNodeInterface epni = frames.peek().nodes.peek();
			return frames.peek().depth + epni.getDepth();
		}
	}

}
