/*
 * Collects the outcome of comparing a base structure with a compare structure as two lists:
 * differences (insert or delete entries, each with an unmatched element and a distance) and
 * matches (index pairs, each with a value difference and a distance). Each list keeps its index
 * pairs in a flat int array of fixed-width records, plus ArrayLists that hold entry i at index i,
 * and a running distance total that every add and remove updates. sort reorders both lists by base
 * index and then compare index, moving array records and list entries together. getDistance adds
 * the two totals, which makes the whole set usable as a Difference between the two structures.
 */
package com.dynatrace.diagnostics.core.comparison;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

public class DifferenceSet<StructureType extends Structure<ValueType>, ValueType, ValueDifferenceType extends Difference<ValueType>> implements Difference<StructureType> {

	
	/**
	 * The numeric codes are Match 1, Insert 2 and Delete 4, and they are what the differences
	 * array stores; fromValue maps them back and returns null for any other code, including the 0
	 * left in cleared slots.
	 */
	public enum DifferenceKind {
		Insert, Delete, Match;
		public static DifferenceKind fromValue(int value) {
			switch (value) {
			case 1:
				return Match;
			case 2:
				return Insert;
			case 4:
				return Delete;
			default:
				return null;
			}
		}

		/**
		 * Every non-null constant hits a case, so -1 is never returned; a null kind makes the
		 * switch throw NullPointerException.
		 */
		public static int getValue(DifferenceKind kind) {
			switch (kind) {
			case Match:
				return 1;
			case Insert:
				return 2;
			case Delete:
				return 4;
			default:
				return -1;
			}
		}

		public int getValue() {
			return DifferenceKind.getValue(this);
		}
	}

	/**
	 * Both arrays start with room for 100 records and are multiplied by SCALE (doubled) whenever
	 * the next record would not fit.
	 */
	protected final int INITIAL_SIZE = 100;
	protected final double SCALE = 2;
	// format: 	<diff_type [MATCH|INSERT|DELETE] {>
	//			<base index>
	//			<compare index> <}...>
	public int[] differences = new int[3 * INITIAL_SIZE];
	/**
	 * Record i occupies slots 3i to 3i+2, and unmatchedElements and differenceDistances hold that
	 * record's data at index i.
	 */
	public int differenceCount = 0;
	/**
	 * Kept equal to the sum of differenceDistances by addDifference and removeDifference.
	 */
	public double differenceDistance = 0;
	public ArrayList<ValueType> unmatchedElements = new ArrayList<ValueType>();
	private ArrayList<Double> differenceDistances = new ArrayList<Double>();

	// format: 	<base index>
	//			<compare index> <...>
	public int[] matches = new int[2 * INITIAL_SIZE];
	/**
	 * Record i occupies slots 2i and 2i+1; matchDifferences and matchDistances are indexed the
	 * same way, and matchDistance is their running sum.
	 */
	public int matchCount = 0;
	public double matchDistance = 0;
	public ArrayList<ValueDifferenceType> matchDifferences = new ArrayList<ValueDifferenceType>();
	private ArrayList<Double> matchDistances = new ArrayList<Double>();

	// reference to the structures
	protected StructureType base;
	protected StructureType compare;
	
	/**
	 * Creates a new sequence difference between base and compare.
	 * 
	 * @param base
	 * @param compare
	 */
	public DifferenceSet(StructureType base, StructureType compare) {
		this.base = base;
		this.compare = compare;
	}

	// add a obvious difference
	public void addDifference(int baseID, int compareID, DifferenceKind kind, ValueType unmatched) {
		// Uses a distance of 1.0 for each plain difference.
		this.addDifference(baseID, compareID, kind, unmatched, 1.0);
	}
	
	// add a obvious difference with configurable distance between the compared parts
	public void addDifference(int baseID, int compareID, DifferenceKind kind, ValueType unmatched, double distance) {
		// The array grows before the write when it is full: with 300 slots and 100 records, 3 *
		// 101 = 303 > 300, so it grows to 600.
		if (3 * (differenceCount+1) > differences.length) {
			this.expandDifferences();
		}
		differences[3 * differenceCount] = kind.getValue();
		differences[3 * differenceCount + 1] = baseID;
		differences[3 * differenceCount + 2] = compareID;
		this.unmatchedElements.add(unmatched);
		this.differenceDistances.add(distance);
		differenceCount++;
		differenceDistance += distance;
	}

	public void removeDifference(int differenceID) {
		if (differenceID < 0 || differenceID >= this.differenceCount) {
			throw new IllegalArgumentException("Invalid id: " + differenceID + " (cnt: " + this.differenceCount + ")");
		}
		// Shifts every later record left by one; with 5 records, removing id 1 copies 9 ints from
		// slot 6 to slot 3.
		System.arraycopy(differences, 3 * (differenceID + 1), differences, 3 * differenceID, 3 * (differenceCount - differenceID - 1));
		unmatchedElements.remove(differenceID);
		differenceCount--;
		// Subtracts the removed entry's own distance, so the total stays the sum of the remaining
		// entries.
		differenceDistance -= differenceDistances.remove(differenceID);
		// set end pointer to 0
		this.differences[3 * differenceCount] = 0;
		this.differences[3 * differenceCount + 1] = 0;
		this.differences[3 * differenceCount + 2] = 0;
	}
	
	private void expandDifferences() {
		int[] tmp = differences;
		// Copies only the used slots; the rest of the new array stays 0.
		differences = new int[(int) (tmp.length * SCALE)];
		System.arraycopy(tmp, 0, differences, 0, 3 * differenceCount);
	}

	/**
	 * Sorts a permutation of record ids rather than the records themselves, because each record
	 * spans three ints and has entries in two parallel lists.
	 */
	private void sortDifferences() {
		Integer[] items = new Integer[differenceCount];
		for (int i = 0; i < items.length; i++) {
			items[i] = i;
		}

		// sort difference lists
		Arrays.sort(items, new Comparator<Integer>() {
			public int compare(Integer o1, Integer o2) {
				// Orders by base index and then compare index; two records with the same pair
				// compare as 0 and are reported on stderr but stay in the list.
				int dif = differences[3 * o1 + 1] - differences[3 * o2 + 1];
				if (dif == 0) {
					dif = differences[3 * o1 + 2] - differences[3 * o2 + 2];
				}
				if (dif == 0) {
					System.err.println("invalid difference entry");
				}
				return dif;
			}
		});

		// apply to diferences and unmatchedElements
		int[] tmp = differences;
		// Rebuild both lists in sorted order. The array is trimmed to the used size, so
		// a later add expands it; room for at least one entry is kept so that expanding can grow it.
		this.differences = new int[3 * Math.max(differenceCount, 1)];
		ArrayList<ValueType> tmpL = this.unmatchedElements;
		this.unmatchedElements = new ArrayList<ValueType>(differenceCount);
		ArrayList<Double> tmpD = this.differenceDistances;
		this.differenceDistances = new ArrayList<Double>(differenceCount);
		// Copies the record at its old position into position i together with its list entries, so
		// the array and both lists stay aligned.
		for (int i = 0; i < items.length; i++) {
			int pos = items[i];
			differences[3 * i + 0] = tmp[3 * pos + 0];
			differences[3 * i + 1] = tmp[3 * pos + 1];
			differences[3 * i + 2] = tmp[3 * pos + 2];
			this.unmatchedElements.add(tmpL.get(pos));
			this.differenceDistances.add(tmpD.get(pos));
		}
	}

	/**
	 * Works like addMatch, except that the distance comes from the caller as an int and is stored
	 * as a double instead of being read from the guess.
	 */
	public void addGuess(int baseID, int compareID, ValueDifferenceType guess, int distance) {
		if (2 * (matchCount + 1) > matches.length) {
			expandMatches();
		}
		matches[2 * matchCount] = baseID;
		matches[2 * matchCount + 1] = compareID;
		matchDifferences.add(guess);
		matchDistances.add((double) distance);
		matchCount++;
		matchDistance += distance;
	}

	/**
	 * Takes the distance from difference.getDistance(), so a null difference throws
	 * NullPointerException.
	 */
	public void addMatch(int baseID, int compareID, ValueDifferenceType difference) {
		if (2 * (matchCount + 1) > matches.length) {
			expandMatches();
		}
		matches[2 * matchCount] = baseID;
		matches[2 * matchCount + 1] = compareID;
		matchDifferences.add(difference);
		matchDistances.add(difference.getDistance());
		matchCount++;
		matchDistance += difference.getDistance();
	}
	
	public void removeMatch(int matchID) {
		if (matchID < 0 || matchID >= this.matchCount) {
			throw new IllegalArgumentException("Invalid id: " + matchID + " (cnt: " + this.matchCount + ")");
		}
		// Same left shift as removeDifference, but with two ints per record.
		System.arraycopy(matches, 2 * (matchID + 1), matches, 2 * matchID, 2 * (matchCount - matchID - 1));
		ValueDifferenceType d = matchDifferences.remove(matchID);
		matchCount--;
		matchDistance -= matchDistances.remove(matchID);
		// set end pointer to 0
		this.matches[2 * matchCount] = 0;
		this.matches[2 * matchCount + 1] = 0;
	}


	private void expandMatches() {
		int[] tmp = matches;
		matches = new int[(int) (tmp.length * SCALE)];
		System.arraycopy(tmp, 0, matches, 0, 2 * matchCount);
	}

	private void sortMatches() {
		Integer[] items = new Integer[matchCount];
		for (int i = 0; i < items.length; i++) {
			items[i] = i;
		}

		Arrays.sort(items, new Comparator<Integer>() {
			public int compare(Integer o1, Integer o2) {
				int dif = matches[2 * o1 + 0] - matches[2 * o2 + 0];
				if (dif == 0) {
					dif = matches[2 * o1 + 1] - matches[2 * o2 + 1];
				}
				if (dif == 0) {
					System.err.printf("invalid match entry %d: (%d,%d) vs. %d: (%d,%d)\n", o1, matches[2 * o1 + 0], matches[2 * o1 + 1], o2, matches[2 * o2 + 0], matches[2 * o2 + 1]);
				}
				return dif;
			}
		});

		int[] tmp = matches;
		ArrayList<ValueDifferenceType> tmpL = matchDifferences;
		// Trims the array to the used size as sortDifferences does, keeping at least one record so
		// expandMatches still doubles a non-zero length.
		matches = new int[2 * Math.max(matchCount, 1)];
		matchDifferences = new ArrayList<ValueDifferenceType>(matchCount);
		ArrayList<Double> tmpD = matchDistances;
		matchDistances = new ArrayList<Double>(matchCount);
		for (int i = 0; i < items.length; i++) {
			int pos = items[i];
			matches[2 * i + 0] = tmp[2 * pos + 0];
			matches[2 * i + 1] = tmp[2 * pos + 1];
			matchDifferences.add(tmpL.get(pos));
			matchDistances.add(tmpD.get(pos));
		}
	}

	/**
	 * Packs the base index into the high 32 bits and the compare index into the low bits: base 2
	 * and compare 5 give (2 << 32) | 5 = 8589934597.
	 */
	public long getDifferencePos(int differenceID) {
		return ((long) differences[3 * differenceID + 1]) << 32 | differences[3 * differenceID + 2];
	}

	public long getMatchPos(int matchID) {
		return ((long) matches[2 * matchID + 0]) << 32 | matches[2 * matchID + 1];
	}

	/**
	 * Returns null when the stored code is not 1, 2 or 4.
	 */
	public DifferenceKind getDifferenceKind(int differenceID) {
		return DifferenceKind.fromValue(differences[3 * differenceID]);
	}

	public ValueType getUnmatchedElemementForDifference(int differenceID) {
		return unmatchedElements.get(differenceID);
	}

	public ValueDifferenceType getMatchDifference(int matchID) {
		return matchDifferences.get(matchID);
	}

	/**
	 * After sorting, an id from before the call can refer to a different entry.
	 */
	public void sort() {
		sortDifferences();
		sortMatches();
	}

	/**
	 * Prints INS or DEL for each difference and then each match; a difference of kind Match throws
	 * UnsupportedOperationException.
	 */
	public void print() {
		for (int i = 0; i < differenceCount; i++) {
			String op = "unknown";
			switch (DifferenceKind.fromValue(differences[3 * i])) {
			case Insert:
				op = "INS";
				break;
			case Delete:
				op = "DEL";
				break;
			default:
				throw new UnsupportedOperationException();
			}
			System.out.printf("%s at %d,%d\n", op, differences[3 * i + 1], differences[3 * i + 2]);
		}
		for (int i = 0; i < matchCount; i++) {
			System.out.printf("MATCH at %d,%d\n", matches[2 * i + 0], matches[2 * i + 1]);
		}
	}

	@Override
	public boolean equals(Object obj) {
		// Compares only the two raw int arrays, including any unused slots; elements, distances
		// and the base and compare structures are ignored, and hashCode uses the same two arrays.
		if (!(obj instanceof DifferenceSet<?,?,?>)) {
			return false;
		}
		DifferenceSet<?,?,?> other = (DifferenceSet<?,?,?>) obj;
		return Arrays.equals(differences, other.differences) && Arrays.equals(matches, other.matches);
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + Arrays.hashCode(differences);
		result = prime * result + Arrays.hashCode(matches);
		return result;
	}

	@Override
	public double getDistance() {
		return this.differenceDistance + this.matchDistance;
	}

	@Override
	public StructureType getBaseElement() {
		return this.base;
	}

	@Override
	public StructureType getCompareElement() {
		return this.compare;
	}
}
