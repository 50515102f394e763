package com.dynatrace.diagnostics.core.comparison.tree;

import java.util.List;

/**
 * list based implementation of {@link TreeStructure}.
 * @param <T> The {@link Object} to store in the tree.
 */
public class ListTreeData <T> implements TreeStructure<T> {

	List<T> data;
	int[] depth;

	/**
	 * depth[i] belongs to data.get(i), so the array needs at least data.size() entries.
	 */
	public ListTreeData(List<T> data, int[] depth) {
		this.data = data;
		this.depth = depth;
	}

	@Override
	public int depth(int state) {
		return depth[state];
	}

	@Override
	public T get(int state) {
		return data.get(state);
	}

	@Override
	public int size() {
		return data.size();
	}

}
