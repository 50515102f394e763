package com.dynatrace.diagnostics.core.comparison.core;

/**
 * Implementation of the LCS Algorithm<br/>
 * <br/>
 * This algorithm finds a LCS ( Longest Common Subsequence ) based on matches and not on similarities as normal sequence
 * comparators work.
 * 
 * @param <SequenceType>
 *            the type of the Structure this comparator will work with
 * @param <DifferenceType>
 *            the type of the Difference instance this comparator will operate with
 */
public abstract class LCSComparator<SequenceType, DifferenceType> {
	/**
	 * These flags are compile-time constants and no code shown here reads them.
	 */
	private static final boolean PRINT_MS_PROGRESS = false;
	private static final boolean PRINT_PROGRESS = false;
	private static final boolean PRINT_OPS = false;
	private static final boolean PRINT_MATCHES = false;

	protected static enum DifferenceKind {
		Match, Insert, Delete
	}

	/**
	 * Match two elements based on their current location<br/>
	 * <br/>
	 * The same element may be matched multiple times with different counterparts.
	 * 
	 * @param base
	 *            The base sequence
	 * @param baseIndex
	 *            Location within the base sequence to check
	 * @param compare
	 *            The compare sequence
	 * @param compareIndex
	 *            Location within the compare sequence to check
	 * @return true if they match
	 */
	protected abstract boolean match(SequenceType base, int baseIndex, SequenceType compare, int compareIndex);

	/**
	 * Add a difference to the DifferenceType
	 * 
	 * @param difference
	 *            The Difference instance to which to add
	 * @param kind
	 *            Kind of difference to add - match, insert or delete
	 * @param base
	 *            The base sequence
	 * @param baseIndex
	 *            The location within the base sequence considered to calculate the StructureLocation
	 * @param compare
	 *            The compare sequence
	 * @param compareIndex
	 *            The location within the compare sequence considered to calculate the StructureLocation
	 */
	protected abstract void addDifference(DifferenceType difference, DifferenceKind kind,
	                                      SequenceType base, int baseIndex, SequenceType compare, int compareIndex);

	/**
	 * Returns the edit distance between the two subranges. It reuses the middle-snake search,
	 * whose fifth element carries the distance.
	 */
	protected final int findLCSD(SequenceType base, int bStart, int bEnd, SequenceType compare, int cStart, int cEnd) {
		int d;

		if ((bEnd - bStart) == 0) {
			d = cEnd - cStart;
		} else if ((cEnd - cStart) == 0) {
			d = bEnd - bStart;
		} else {
			int[] ms = findMS(base, bStart, bEnd, compare, cStart, cEnd);
			d = ms[4];
		}

		return d;
	}

	/**
	 * optimized for distance instead of finding MS as the lcs() operation does 
	 * 
	 * @param base
	 * @param bStart
	 * @param bEnd
	 * @param compare
	 * @param cStart
	 * @param cEnd
	 * @return the number of edits needed
	 */
	@Deprecated
	protected final int findLCSD_(SequenceType base, int bStart, int bEnd, SequenceType compare, int cStart,
			int cEnd) {
		int N = (bEnd - bStart);
		int M = (cEnd - cStart);
		int MAX = N + M;
		// Diagonals k run from -MAX to MAX and are shifted by vOffset. The extra slot covers the k
		// + 1 read at D = 0.
		int[] forwardV = new int[(2 * MAX) + 2];
		int vOffset = MAX;
		int D;

		// Seeds diagonal 1 so that the D = 0 pass on diagonal 0 starts at x = bStart.
		forwardV[vOffset + 1] = bStart; // X start

		for (D = 0; D <= MAX; D++) {
			// forward search
			for (int k = -D; k <= D; k += 2) {
				// downward
				int x;
				// At the lowest diagonal only a downward move from k + 1 is possible, so x stays
				// the same.
				if (k == -D) {
					x = forwardV[vOffset + k + 1];
				} else if (k != D && forwardV[vOffset + k + 1] > forwardV[vOffset + k - 1]) {
					x = forwardV[vOffset + k + 1];
				} else {
					x = forwardV[vOffset + k - 1] + 1;
				}

				int y = x - k + cStart - bStart;

				// common path
				while (x < bEnd && y < cEnd && match(base, x, compare, y)) {
					x++;
					y++;
				}

				forwardV[vOffset + k] = x;

				// check for LCSD (Longest Common Sub Sequence Distance)
				if (x >= bEnd && y >= cEnd) {
					return D;
				}
			}
		}

		return D;
	}

	/**
	 * Find the longest common subsequence AND <code>add</code> the resulting differences to <code>difference</code>.
	 * 
	 * @param difference
	 *            the DifferenceType to which to add the DifferenceType
	 * @param base
	 *            the base sequence
	 * @param bStart
	 *            the start element offset of the base sequence sublist
	 * @param bEnd
	 *            the end element offset ( non-inclusive ) of the base sequence sublist
	 * @param compare
	 *            the compare sequence
	 * @param cStart
	 *            the start element offset of the compare sequence sublist
	 * @param cEnd
	 *            the end element offset ( non-inclusive ) of the compare sequence sublist
	 */
	protected final void lcs(DifferenceType difference, SequenceType base, int bStart, int bEnd, SequenceType compare,
			int cStart, int cEnd) {
		// try matching front part
		while (bStart < bEnd && cStart < cEnd && match(base, bStart, compare, cStart)) {
			addDifference(difference, DifferenceKind.Match, base, bStart, compare, cStart);

			bStart++;
			cStart++;
		}

		// try matching back part
		while (bStart < bEnd && cStart < cEnd && match(base, bEnd - 1, compare, cEnd - 1)) {
			addDifference(difference, DifferenceKind.Match, base, bEnd - 1, compare, cEnd - 1);

			bEnd--;
			cEnd--;
		}

		/*
		 * call delete/insert operations if we have a list only containing chars of 1 list, we don't need to find the MS
		 */
		if (bStart == bEnd) {
			for (; cStart < cEnd; cStart++) {
				addDifference(difference, DifferenceKind.Insert, base, bStart, compare, cStart);
			}
		} else if (cStart == cEnd) {
			for (; bStart < bEnd; bStart++) {
				addDifference(difference, DifferenceKind.Delete, base, bStart, compare, cStart);
			}
		} else {
			int[] ms = findMS(base, bStart, bEnd, compare, cStart, cEnd);

			// An empty snake reports no match, but the recursion below still splits the ranges at
			// its corner.
			if (ms[0] == ms[2]) {
				// no match

			} else {
				// match

				if (!((ms[3] - ms[1]) == (ms[2] - ms[0]))) {
					throw new RuntimeException("Invalid middlesnake");
				}

				int i = ms[0];
				int j = ms[1];

				while (i < ms[2]) {
					addDifference(difference, DifferenceKind.Match, base, i, compare, j);

					i++;
					j++;
				}
			}

			/*
			 * handle the parts before and after the middle snake recursively
			 */
			lcs(difference, base, bStart, ms[0], compare, cStart, ms[1]);
			lcs(difference, base, ms[2], bEnd, compare, ms[3], cEnd);
		}
	}

	/**
	 * Find the "middle snake".
	 * 
	 * @param base
	 *            the base sequence
	 * @param bStart
	 *            the start element offset of the base sequence sublist
	 * @param bEnd
	 *            the end element offset ( non-inclusive ) of the base sequence sublist
	 * @param compare
	 *            the compare sequence
	 * @param cStart
	 *            the start element offset of the compare sequence sublist
	 * @param cEnd
	 *            the end element offset ( non-inclusive ) of the compare sequence sublist
	 * @return the "middle snake" of the base and compare sequences as an int[] of size 5:<br>
	 *         - element 0 = start of the base sequence "middle snake"<br>
	 *         - element 1 = start of the compare sequence "middle snake"<br>
	 *         - element 2 = end of the base sequence "middle snake"<br>
	 *         - element 3 = end of the compare sequence "middle snake"<br>
	 *         - element 4 = Longest Common Sub Sequence Distance (LCSD)<br>
	 * <br>
	 *         If no "middle snake" could be found, the returned value is {bStart,cEnd,bStart,cEnd,2D} ( meaning
	 *         delete base and insert compare )<br>
	 * <br>
	 *         The "middle snake" marks the middle of the edit script. Of all possible edit scripts with a minimum
	 *         length, it is the path with the most elements matching inbetween ( the most "diagonal" snake ).
	 */
	private final int[] findMS(SequenceType base, int bStart, int bEnd, SequenceType compare, int cStart, int cEnd) {
		int N = (bEnd - bStart);
		int M = (cEnd - cStart);
		// The reverse search is centred on diagonal Delta, where the forward search would end.
		int Delta = N - M;
		// Shifts y into absolute compare indices. For example, with bStart = 3 and cStart = 5,
		// diagonal 0 maps x = 3 to y = 5.
		int DeltaStart = cStart - bStart;
		// The middle snake lies within half of the at most N + M edits. For example, N = 3 and M =
		// 2 gives MAX = 3.
		int MAX = (int) Math.ceil((N + M) / 2.0);
		int[] forwardV = new int[(2 * MAX) + 2];
		int[] reverseV = new int[(2 * MAX) + 2];
		int vOffset = MAX;
		int D;

		forwardV[vOffset + 1] = bStart; // X start
		// x = forwardV[vOffset + 1] = bStart
		// y = x - k + DeltaStart

		reverseV[vOffset - 1] = bEnd; // X start
		// x = reverseV[vOffset - 1] = bEnd
		// y = x - k - Delta + DeltaStart

		// k = upper matrix diagonal
		// x = horizontal position ( along k diagonal )
		// y = vertical position ( along k diagonal )

		for (D = 0; D < MAX; D++) {
			// forward search
			for (int k = -D; k <= D; k += 2) {
				// downward
				int x;

				if (k == -D) {
					x = forwardV[vOffset + k + 1];

				} else if (k != D && forwardV[vOffset + k + 1] > forwardV[vOffset + k - 1]) {
					x = forwardV[vOffset + k + 1];

				} else {
					x = forwardV[vOffset + k - 1] + 1;

				}

				int y = x - k + DeltaStart;
				// u and v keep the snake start before the matches are followed, so the whole snake
				// can be returned.
				int u = x;
				int v = y;

				// common path
				while (x < bEnd && y < cEnd && match(base, x, compare, y)) {
					x++;
					y++;
				}

				forwardV[vOffset + k] = x;

				// if we have an odd delta, check for intersection
				if (Delta % 2 != 0 && (Delta - (D - 1)) <= k && k <= (Delta + (D - 1))
						&& forwardV[vOffset + k] >= reverseV[vOffset + k - Delta]) {
					// we found a "Middle Snake", return start,end position
					// of both sequences as well as minimum number of edits
					// required to get from base to compare

					return new int[] { u, v, x, y, (2 * D) - 1 };
				}
			}

			// reverse search
			for (int k = D; k >= -D; k -= 2) {
				// upward
				int x;

				if (k == D) {
					x = reverseV[vOffset + k - 1];
				} else if (k != -D && reverseV[vOffset + k - 1] < reverseV[vOffset + k + 1]) {
					x = reverseV[vOffset + k - 1];
				} else {
					x = reverseV[vOffset + k + 1] - 1;
				}

				int y = x - k - Delta + DeltaStart;
				int u = x;
				int v = y;

				// common path backwards
				while (x > bStart && y > cStart && match(base, x - 1, compare, y - 1)) {
					x--;
					y--;
				}

				reverseV[vOffset + k] = x;

				// if we have an even delta, check for intersection
				if (Delta % 2 == 0 && (-D <= (k + Delta) && (k + Delta) <= D)
						&& reverseV[vOffset + k] <= forwardV[vOffset + k + Delta]) {
					// we found a "Middle Snake", return start,end position
					// of both sequences as well as minimum number of edits
					// required to get from base to compare

					return new int[] { x, y, u, v, 2 * D };
				}
			}

		}

		// ok, couldn't find any D
		for (int k = -D; k <= D; k += 2) {
			int x;

			if (k == -D) {
				x = forwardV[vOffset + k + 1];

			} else if (k != D && forwardV[vOffset + k + 1] > forwardV[vOffset + k - 1]) {
				x = forwardV[vOffset + k + 1];

			} else {
				x = forwardV[vOffset + k - 1] + 1;

			}

			int y = x - k + DeltaStart;
			int u = x;
			int v = y;

			// common path
			while (x < bEnd && y < cEnd && match(base, x, compare, y)) {
				x++;
				y++;
			}

			forwardV[vOffset + k] = x;

			// if we have an odd delta, check for intersection
			if (Delta % 2 != 0 && (Delta - (D - 1)) <= k && k <= (Delta + (D - 1))
					&& forwardV[vOffset + k] >= reverseV[vOffset + k - Delta]) {
				// we found a "Middle Snake", return start,end position
				// of both sequences as well as minimum number of edits
				// required to get from base to compare

				return new int[] { u, v, x, y, (2 * D) - 1 };
			}
		}

		// return union edit script
		return new int[] { bStart, cEnd, bStart, cEnd, 2 * D };
	}
}
