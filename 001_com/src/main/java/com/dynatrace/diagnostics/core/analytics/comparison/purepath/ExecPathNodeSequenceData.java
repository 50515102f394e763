package com.dynatrace.diagnostics.core.analytics.comparison.purepath;

import com.dynatrace.diagnostics.core.comparison.sequence.ListSequenceData;
import com.dynatrace.diagnostics.core.comparison.sequence.SequenceStructure;
import com.dynatrace.diagnostics.core.datacenter.ExecPathNode;

import java.util.List;

/**
 * Class containing the data of ExecPathNodes as a sequence of these nodes.
 * Inactive nodes are skipped when traversing the sequence.
 */
public class ExecPathNodeSequenceData extends ListSequenceData<ExecPathNode> {
	///indexes of previous/next real nodes in the sequence
	protected int previousID = -1, nextID = -1;

	///no of nodes in the entire path
	protected int nodeCount;

	/**
	 * nodeCount is the size of the entire path, so it can differ from the list size.
	 */
	public ExecPathNodeSequenceData(List<ExecPathNode> nodes, int nodeCount) {
		super(nodes);
		this.nodeCount = nodeCount;
	}

	/**
	 * Peeks at the next active node without moving the cursor. Inactive nodes are skipped, the
	 * position found is cached in nextID, and state is restored afterwards.
	 */
	@Override
	public ExecPathNode getNext() {
		if (nextID >  -1) {
			return data.get(nextID);
		}
		int stateBackup = state;
		ExecPathNode next;
		while ((next = super.getNext()) != null)
			if (!next.isActive())
				state++;
			else
				break;
		nextID = state;
		state = stateBackup;

		return next;
	}

	@Override
	public ExecPathNode next() {
		// A cached peek lets next() jump straight to that node. Both caches are then cleared
		// because they described the old position.
		if (nextID > -1) {
			state = nextID;
			previousID = -1;
			nextID = -1;

			return current();
		}
		ExecPathNode next;
		while (!(next = super.next()).isActive())
			;
		return next;
	}

	@Override
	public ExecPathNode getPrevious() {
		if (previousID > -1) {
			return data.get(previousID);
		}
		int stateBackup = state;
		ExecPathNode previous;
		while ((previous = super.getPrevious()) != null)
			if (!previous.isActive())
				state--;
			else
				break;
		previousID = state;
		state = stateBackup;

		return previous;
	}

	@Override
	public ExecPathNode previous() {
		if (previousID > -1) {
			state = previousID;
			nextID = -1;
			previousID = -1;

			return current();
		}
		ExecPathNode previous;
		while (!(previous = super.previous()).isActive())
			;
		return previous;
	}

	/**
	 * This reports the whole path's node count, not the number of list entries.
	 */
	@Override
	public int size() {
		return nodeCount;
	}

	@Override
	public boolean restoreState(int state) {
		// Cached neighbour positions belong to the old position, so they must be dropped before
		// the state changes.
		nextID = -1;
		previousID = -1;
		return super.restoreState(state);
	}

	@Override
	public SequenceStructure<ExecPathNode> restoreClone(int state) {
		// The clone shares the same node list and starts with empty neighbour caches.
		SequenceStructure<ExecPathNode> clone = new ExecPathNodeSequenceData(data, nodeCount);
		clone.restoreState(state);
		return clone;
	}
}
