package com.dynatrace.diagnostics.portlets.chart.core;

import java.util.List;
import java.util.UUID;

/**
 * {@link SelectionAware} defines an object which has a state, the selection.
 * The state can be changed by selecting single elements.
 * 
 */
public interface SelectionAware {
	/**
	 * gets none, one or more uuids of the selection.
	 * 
	 * @return none, one or more uuids of the selection. If no element is
	 *         selected the list has no elements. you cannot remove something in
	 *         the list.
	 * 
	 */
	List<UUID> getSelection();

	/**
	 * 
	 * @return uuid of the topmost(last) selected element, so the most recent
	 *         selected item. null, if no element on selection list.
	 */
	UUID getSelectedFirst();

	/**
	 * checks whether something is selected
	 * 
	 * @param id
	 * @return true, if id is selected
	 */
	boolean contains(UUID id);

	/**
	 * checks whether at least one id is selected
	 * 
	 * @return true, if at least one element is selected
	 */
	boolean hasSelection();

	/**
	 * @return 0 if there is no selection
	 */
	int selectionSize();

	/**
	 * clears the selection list and adds one (selects just one).
	 * 
	 * @param id
	 */
	void select(UUID id);

	/**
	 * clears complete selection by removing <b>all</b> selected elements
	 */
	void clearSelection();

	/**
	 * adds a listener to this object. The listener will be notified about
	 * selection changes of every kind.
	 * 
	 * @param listener
	 */
	void addSelectionListener(SelectionChangedListener listener);

	/**
	 * removes a listener.
	 * 
	 * @param listener
	 */
	void removeSelectionListener(SelectionChangedListener listener);
}
