/*
 * Records pairs of base and compare indices in one flat int array, two slots per pair, and doubles
 * the array when the next pair would not fit; print writes each pair as base-compare.
 */
package com.dynatrace.diagnostics.core.comparison;

/**
 * Set of fuzzy matches.
 * 
 */
public class MatchSet {

	protected final int INITIAL_SIZE = 100;
	protected final double SCALE = 2;

	// format: <base index>
	// <compare index> <...>
	public int[] matches = new int[2 * INITIAL_SIZE];
	/**
	 * Number of stored pairs; the slots from 2 * count onward are unused.
	 */
	public int count = 0;

	public void addMatch(int baseID, int compareID) {
		if (2 * (count + 1) > matches.length) {
			this.expand();
		}
		matches[2 * count] = baseID;
		matches[2 * count + 1] = compareID;
		count++;
	}

	private void expand() {
		int[] tmp = matches;
		matches = new int[(int) (tmp.length * SCALE)];
		System.arraycopy(tmp, 0, matches, 0, 2 * count);
	}

	public void print() {
		for (int i = 0; i < count; i++) {
			System.out.printf("%d-%d\n", matches[2 * i], matches[2 * i + 1]);
		}
	}

}
