/*
 * Wraps a List as a SequenceStructure with one cursor, state, which starts at -1 before the first
 * element; next and previous move the cursor and then read, while getNext and getPrevious only
 * peek and return null past either end.
 */
package com.dynatrace.diagnostics.core.comparison.sequence;

import java.util.List;

public class ListSequenceData<T> implements SequenceStructure<T> {
	protected List<T> data;
	protected int state = -1;

	public ListSequenceData(List<T> data) {
		assert data != null;

		this.data = data;
	}

	@Override
	public T current() {
		// Before the first next call the state is -1, so this read is out of range.
		return data.get(getState());
	}

	@Override
	public boolean hasNext() {
		return state + 1 < data.size();
	}

	@Override
	public T getNext() {
		if (!hasNext()) {
			return null;
		}

		return data.get(state + 1);
	}

	@Override
	public T next() {
		return data.get(++state);
	}

	@Override
	public boolean hasPrevious() {
		return state - 1 >= 0;
	}

	@Override
	public T getPrevious() {
		if (!hasPrevious()) {
			return null;
		}

		return data.get(state - 1);
	}

	@Override
	public T previous() {
		return data.get(--state);
	}

	@Override
	public T get(int state) {
		return data.get(state);
	}

	@Override
	public int size() {
		return data.size();
	}

	@Override
	public int getState() {
		return state;
	}

	@Override
	public boolean restoreState(int state) {
		this.state = state;

		return true;
	}

	@Override
	public SequenceStructure<T> restoreClone(int state) {
		// The clone shares this List, so only its cursor is independent of this one.
		SequenceStructure<T> clone = new ListSequenceData<T>(this.data);
		clone.restoreState(state);

		return clone;
	}
}
