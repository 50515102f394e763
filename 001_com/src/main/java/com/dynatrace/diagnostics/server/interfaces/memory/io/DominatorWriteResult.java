/*
 * Holds the two dominated-set arrays that DominatorTreeWriter builds from a dominator array. Both
 * stay null if that build is canceled before it finishes.
 */
package com.dynatrace.diagnostics.server.interfaces.memory.io;

/**
 * Container for the results of the DominatorTreeWriter class.
 */

public class DominatorWriteResult
{
	/**
	 * Indexed by object ID; an entry is null unless the object dominates two or more objects, and
	 * then slot 0 holds the next free index and later slots hold the dominated IDs.
	 */
	private int[][] nonSingleDominatedSets;
	/**
	 * Indexed by object ID: the negated ID of its only dominated object, the count when there are
	 * several, or 0 when there are none.
	 */
	private int[] singleDominatedSets;
	
	public int[][] getNonSingleDominatedSets()
	{
		return nonSingleDominatedSets;
	}

	public void setNonSingleDominatedSets(int[][] nonSingleDominatedSets)
	{
		this.nonSingleDominatedSets = nonSingleDominatedSets;
	}

	public int[] getSingleDominatedSets()
	{
		return singleDominatedSets;
	}

	public void setSingleDominatedSets(int[] singleDominatedSets)
	{
		this.singleDominatedSets = singleDominatedSets;
	}
}
