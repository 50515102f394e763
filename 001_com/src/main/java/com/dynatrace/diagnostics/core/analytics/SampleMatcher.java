package com.dynatrace.diagnostics.core.analytics;

import com.dynatrace.diagnostics.global.transactionsampling.MethodRecord;
import com.dynatrace.diagnostics.global.transactionsampling.MethodTable;
import com.dynatrace.diagnostics.global.transactionsampling.Sample;
import com.dynatrace.diagnostics.metadata.MetaMethod;
import com.dynatrace.diagnostics.metadata.MetaMethodProviding;
import com.dynatrace.diagnostics.util.collections.CollectionUtil;

import java.util.Arrays;
import java.util.List;

/**
 * Class to find matching samples for references.
 */
public class SampleMatcher {
	/** bonus factor for time match between ref and matches */
	public static final double SAMPLING_TIME_MATCH_BONUS = 1.3;

	/**
	 * Finds a match and, if the reference holds a match, checks that the match indices agree with it.
	 * 
	 * @param params a list of metamethod providing the prims beginning with the root
	 */
	public static boolean matches(Sample sample, MatchInfo reference, List<? extends MetaMethodProviding> params, 
			MatchInfo ref, MethodTable.MatchableResolver resolver) {
		// The pure match fills ref; it is then checked against the earlier reference match.
		boolean matches = matches(sample, params, ref, resolver);

		if (matches) {
			// Only the shared prefix is compared, e.g. reference indices [2,5,7] and ref indices
			// [2,5] still match.
			if (reference.getMatchIndicesSize() > 0 && reference.matchIndex != MatchInfo.NO_MATCH) {
				// a reference match exists, check if our pure match equals it
				int sizeLimit = Math.min(reference.getMatchIndicesSize(), ref.getMatchIndicesSize());
				for (int i = 0; i < sizeLimit; i++) {
					if (ref.matchIndices[i] != reference.matchIndices[i]) {
						matches = false;
						break;
					}
				}
			}
		}

		return matches;
	}

	/**
	 * Matches the meta methods of the params, in order, against the matchable methods of the sample
	 * and stores the matched indices in ref.
	 * 
	 * @param params a list of metamethod providing the prims beginning with the root
	 */
	public static boolean matches(Sample sample, List<? extends MetaMethodProviding> params, MatchInfo ref,
			MethodTable.MatchableResolver resolver) {

		// Cursor over the sample methods. It only moves forward, so params are matched in order.
		int j = 0;

		// do not reset the whole MetaMethodInfos as we only access the last match (match.matchIndices)
		ref.matchIndex = MatchInfo.NO_MATCH;

		MethodRecord[] methods = sample.getMethods();

		// resize the matchIndices list to not check it on each access
		ref.ensureMatchIndicesCapacity((short) params.size());

		// a param may have no metamethod attached -> walk to the next one
		for (int i = 0; i < params.size(); i++) {
			MetaMethod method = params.get(i).getMetaMethod();

			// skip params without meta method
			for (; !hasMethod(method) && CollectionUtil.hasNext(params, i); i++, method = params.get(i).getMetaMethod()) {
			}

			// nothing matched yet and no element specified
			if (ref.matchIndex == MatchInfo.NO_MATCH && !hasMethod(method)) {
				// On this early false return, and at the no-match check after the loop, fullMatch
				// keeps the value from the previous call.
				return false;
			}

			// nothing to do, no element specified
			if (!hasMethod(method)) {
				continue;
			}

			boolean matched = false;

			// walk forwards to the first match
			while (j < methods.length) {
				if (!resolver.isMatchable(sample, j)) {
					j++;
					continue;
				}

				// Only the first matchable entry is compared, and a mismatch ends matching, so
				// params line up one-to-one with matchable calls.
				if (!methods[j].equals(method.getMethodRecord())) {
					ref.fullMatch = false;
					return false;
				}

				// we found a match, store the match index
				ref.matchIndices[i] = j;

				// remember the last matched index
				ref.matchIndex = j;

				j++;
				matched = true;
				break;
			}

			// no matching method found, the hierarchy and the sample do not fit
			if (!matched) {
				ref.fullMatch = false;
				return false;
			}
		}

		// no method matched at all
		if (ref.matchIndex == MatchInfo.NO_MATCH) {
			return false;
		}

		// check if there were additional calls (than the ones we matched)
		while (j < methods.length) {
			// Any matchable call left over makes this a partial match: the result is true, but
			// fullMatch is false.
			if (resolver.isMatchable(sample, j)) {
				ref.fullMatch = false;
				return true;
			}

			j++;
		}

		// a full match is reached all calls were processed as well
		ref.fullMatch = true;

		return true;
	}

	private static final boolean hasMethod(MetaMethod method) {
		return method != null;
	}

	/**
	 * Stores information about the last match.
	 * <p>
	 * This information will be reset on a call and should be cloned if needed to recall
	 */
	public static final class MatchInfo {
		/**
		 * Arrays grow in steps of this size.
		 */
		private static final int DEFAULT_CAPACITY = 32;
		/**
		 * no match - index is -1
		 */
		public static final int NO_MATCH = -1;

		/**
		 * contains the last match (the index of the last matched call
		 */
		public int matchIndex = NO_MATCH;

		/**
		 * signalizes whether every call (of the sample) was matched or not (so the sample has more calls)
		 */
		public boolean fullMatch = false;

		/**
		 * Contains the indices of the matched calls.
		 * call indices are the indices of the sample
		 */
		public int[] matchIndices = new int[DEFAULT_CAPACITY];

		/**
		 * Set only by ensureMatchIndicesCapacity; reset leaves it unchanged.
		 */
		private short matchIndicesSize = 0;

		/**
		 * <strong>May contain wrong values</strong>
		 * @return size of matchIndices array
		 * 
		 * @see ensureMatchIndicesCapacity
		 */
		public short getMatchIndicesSize() {
			return matchIndicesSize;
		}

		public MatchInfo() {
			Arrays.fill(matchIndices, NO_MATCH);
		}

		public void copyTo(MatchInfo target) {
			target.matchIndex = matchIndex;
			target.fullMatch = fullMatch;

			target.matchIndicesSize = matchIndicesSize;
			if (matchIndices != null) {
				// Reuses the target array when it is large enough and clears its tail. Otherwise
				// the target gets an exact-size copy.
				if (target.matchIndices.length >= matchIndicesSize) {
					System.arraycopy(matchIndices, 0, target.matchIndices, 0, matchIndicesSize);
					Arrays.fill(target.matchIndices, matchIndicesSize, target.matchIndices.length, NO_MATCH);
				} else {
					target.matchIndices = Arrays.copyOf(matchIndices, matchIndicesSize);
				}
			} else {
				target.matchIndices = null;
			}
		}

		/**
		 * ensures that the matchIndices array has the given size.
		 * 
		 * If the size wasn't big enough the array will be either of DEFAULT_CAPACITY size, if
		 * it was null, otherwise with the max of matchIndices.length + 32 or size.
		 * <strong>ALL previous values will be reset to -1</strong>
		 * 
		 * @param size
		 */
		public void ensureMatchIndicesCapacity(short size) {
			if (matchIndices == null || matchIndices.length < size) {
				// allocate space in 32 entries to avoid minor allocations
				matchIndices = new int[matchIndices == null ? DEFAULT_CAPACITY : Math.max(matchIndices.length + DEFAULT_CAPACITY, size)];
			}

			// reset all entries
			Arrays.fill(matchIndices, NO_MATCH);

			this.matchIndicesSize = size;
		}

		/**
		 * Clears the matches, but keeps matchIndicesSize and the array length.
		 */
		public void reset() {
			matchIndex = NO_MATCH;
			fullMatch = false;

			// reset all entries
			Arrays.fill(matchIndices, NO_MATCH);
		}
	}
}
