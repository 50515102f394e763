/*
 * Sums the CPU time spent in agent methods of one grouped thread sample by an iterative
 * depth-first walk of its call tree. A stack of StackElement cursors takes the place of recursion.
 * Each cursor steps through one array of siblings, and the parents stack holds the cursors of the
 * levels above.
 */
package com.dynatrace.diagnostics.server.interfaces.sampling.io;

import com.dynatrace.diagnostics.server.interfaces.sampling.data.GroupMethodSample;
import com.dynatrace.diagnostics.server.interfaces.sampling.data.GroupThreadSample;
import com.dynatrace.diagnostics.util.collections.Stack;
import com.dynatrace.diagnostics.util.collections.UnsynchronizedStack;

public class SamplingOverheadCalculator {



	/**
	 * Cursor over one sibling array; index marks the current node, and next() reports whether it
	 * is still inside the array.
	 */
	private static final class StackElement {
		final GroupMethodSample[] nodes;
		int index = 0;

		public StackElement(GroupMethodSample[] nodes) {
			this.nodes = nodes;
		}

		public GroupMethodSample node() {
			return nodes[index];
		}

		public boolean next() {
			return ++index < nodes.length;
		}

		public StackElement children() {
			return new StackElement(node().getChildren());
		}

		public boolean hasChildren() {
			return node().getChildCount() > 0;
		}

	}

	public static long calculate(GroupThreadSample groupThread) {

		Stack<StackElement> parents = new UnsynchronizedStack<StackElement>(100);

		StackElement current = new StackElement(groupThread.getRootNode().getChildren());

		long result = 0;
		while (current != null) {
			GroupMethodSample m = current.node();

			if (m.getMethodInfo() != null) {
				// An agent method adds its total CPU time and its subtree is not entered, so agent
				// methods nested below it add nothing more. For example, agent A with 30 plus
				// non-agent B above agent C with 10 gives 40.
				if (m.getMethodInfo().isAgentMethod()) {
					result += m.getTotalCpuTime();
				} else if (current.hasChildren()) {
					parents.push(current);
					current = current.children();
					continue;
				}
			} else if (current.hasChildren()) {
				parents.push(current);
				current = current.children();
				continue;
			}

			// move on to the next sibling, climbing up when a level is exhausted
			while (current != null && !current.next()) {
				// An empty parents stack sets current to null, which ends the outer loop.
				current = parents.isEmpty() ? null : parents.pop();
			}
		}

		return result;
	}
}
