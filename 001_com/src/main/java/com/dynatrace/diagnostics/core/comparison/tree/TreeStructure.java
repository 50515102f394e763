package com.dynatrace.diagnostics.core.comparison.tree;

import com.dynatrace.diagnostics.core.comparison.Structure;

/**
 * Covers an ordered set of values with the order given by
 * IDs >= 0 and smaller than the overall size of a structure.
 * 
 * @param <ValueType>
 */
public interface TreeStructure<ValueType> extends Structure<ValueType> {

	/**
	 * Get a value at some position in the structure.
	 * 
	 * @param id
	 * 		Position in the underlying structure, with 0 <= id < size().
	 * @return
	 */
	public ValueType get(int id);
	
	/**
	 * @param id A valid position in range  0 <= id < size().
	 * @return The hierarchical depth for a given id.
	 */
	public int depth(int id);
	
	/**
	 * @return The number of elements in this structure.
	 */
	public int size();
}
