package com.dynatrace.diagnostics.core.comparison.sequence;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;

/**
 * Holds the elements of baseStructure that were not filtered out, plus a map back to their base
 * positions.
 */
public abstract class FilteredListSequence<StructureType extends SequenceStructure<ValueType>, ValueType> extends ListSequenceData<ValueType> implements
		FilteredSequenceStructure<ValueType> {
	/**
	 * Contains the base structure to filter from
	 */
	protected StructureType baseStructure;
	/**
	 * Contains the location mapping from the original structure, so that mapping[x] = y refers to
	 * baseStructure.get(y).
	 */
	protected int[] mapping;

	public FilteredListSequence(StructureType baseStructure) {
		// The base size is an upper bound on the retained count, and the list is trimmed after
		// filtering.
		super(new ArrayList<ValueType>(baseStructure.size()));

		this.baseStructure = baseStructure;
	}

	/**
	 * The cast relies on data still being the ArrayList created by the constructor.
	 */
	@SuppressWarnings(value = { "unchecked" })
	protected void filterData() {
		ArrayList<Integer> mapping = new ArrayList<Integer>(baseStructure.size());
		filterData(baseStructure, data, mapping);

		// mapping[i] is the base index of the i-th retained element. For example, dropping indices
		// 1 and 3 of five gives {0, 2, 4}.
		this.mapping = new int[mapping.size()];
		int i = 0;
		for (Integer m : mapping) {
			this.mapping[i++] = m;
		}

		((ArrayList<ValueType>) data).trimToSize();
	}

	protected void filterData(StructureType base, List<ValueType> result, List<Integer> mapping) {
		for (int i = 0; i < base.size(); i++) {
			if (!filterElement(base, i)) {
				result.add(base.get(i));
				mapping.add(i);
			}
		}
	}

	/**
	 * Whether to filter out an element
	 * 
	 * @param base
	 * @param position
	 * @return true to filter the element out
	 */
	protected abstract boolean filterElement(StructureType base, int position);

	/**
	 * This needs filterData to have run, because mapping is null until then.
	 */
	public BitSet getRetainedElements() {
		BitSet b = new BitSet(baseStructure.size());

		for (int pos = 0; pos < mapping.length; pos++) {
			b.set(mapping[pos]);
		}

		return b;
	}

	public StructureType getBaseStructure() {
		return baseStructure;
	}

	/**
	 * Returns the internal array itself, so callers share it.
	 */
	public int[] getMapping() {
		return mapping;
	}
}
