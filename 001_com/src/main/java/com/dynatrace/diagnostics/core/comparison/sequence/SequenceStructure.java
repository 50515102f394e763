package com.dynatrace.diagnostics.core.comparison.sequence;

import com.dynatrace.diagnostics.core.comparison.Structure;

/**
 * The SequenceStructure alias interface for using an ordered set of values.<br/>
 * <br/>
 * It extends the Base Structure interface to provide functionality to navigate forwards and backwards within the
 * sequence
 * 
 * @param <ValueType>
 *            the type of the element values in the set
 */
public interface SequenceStructure<ValueType> extends Structure<ValueType> {
	/**
	 * Check whether there is a previous element in the sequence
	 * 
	 * @return true if there exists a previous element in the sequence
	 */
	public boolean hasPrevious();

	/**
	 * Get previous element in the sequence without stepping down on the Stack
	 * 
	 * @return the previous element in the sequence
	 */
	public ValueType getPrevious();

	/**
	 * Step down on the Stack and get the previous element in the sequence
	 * 
	 * @return the previous element in the sequence
	 */
	public ValueType previous();

	/**
	 * Get the element at the current sequence point
	 * 
	 * @return the element at the current sequence point
	 */
	public ValueType current();

	/**
	 * Check whether there is a next element in the sequence
	 * 
	 * @return true if there exists a next element in the sequence
	 */
	public boolean hasNext();

	/**
	 * Step up on the Stack and get the next element in the sequence
	 * 
	 * @return the next element in the sequence
	 */
	public ValueType next();

	/**
	 * Get next element in the sequence without stepping up on the Stack
	 * 
	 * @return the next element in the sequence
	 */
	public ValueType getNext();

	/**
	 * Get element at specified position
	 * 
	 * @param position
	 * @return the element at the specified position
	 */
	public ValueType get(int position);

	/**
	 * Get size of the sequence ( number of items )
	 * 
	 * @return the size of the sequence
	 */
	public int size();

	/**
	 * Get state of the sequence ( position stack depth )
	 * 
	 * @return the state of the sequence
	 */
	public int getState();

	/**
	 * Restore state of the sequence ( restore position stack depth )<br/>
	 * <br/>
	 * Some implementations may not be able to handle this restore operation correctly (because of reordering or
	 * otherwise changing elements or order) and therefore might return false to indicate this is not possible ( working
	 * state not restored )
	 * 
	 * @param state
	 *            the state to restore
	 * @return true if the state was successfully restored, otherwise false
	 */
	public boolean restoreState(int state);

	/**
	 * @return a clone of the structure with the restore state set to the specified state
	 */
	public SequenceStructure<ValueType> restoreClone(int state);
}
