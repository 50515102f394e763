package com.dynatrace.diagnostics.core.comparison.tree;

import com.dynatrace.diagnostics.core.comparison.Difference;
import com.dynatrace.diagnostics.core.comparison.DifferenceSet;
import com.dynatrace.diagnostics.core.comparison.ValueComparator;

import java.util.HashMap;

/**
 * Runs the Shasha/Zhang search on cheap lower-bound guesses, computes exact distances only for the
 * pairs the result uses, and repeats with the exact values known so far until the chosen mapping
 * stops changing.
 */
public abstract class MultipassTreeComparator<
TreeType extends TreeStructure<ValueType>,
DifferenceType extends DifferenceSet<TreeType, ValueType, ValueDifferenceType>,
ValueType,
ValueDifferenceType extends Difference<ValueType>
>
implements OrderedTreeStructureComparator<TreeType, DifferenceType, ValueType, ValueDifferenceType> {

	protected static final boolean PRINT_PROGRESS = true;
	protected static final boolean PRINT_RESULTS = true;
	protected static final boolean PRINT_OPS = false;
	
	protected ValueComparator<ValueType, ValueDifferenceType> valueComparator;
	
	public MultipassTreeComparator(ValueComparator<ValueType, ValueDifferenceType> valueComparator) {
		this.valueComparator = valueComparator;
	}

	@Override
	public abstract DifferenceType createDifferenceTemplate(TreeType baseTree, TreeType compareTree);
	
	/**
	 * get the weight of a value to be used for deletions and insertions, the so called distance to the void.
	 * as there is no interface provided for that, this is left to be implemented by derivated generic classes.
	 */
	protected abstract int getWeight(ValueType value);
	/**
	 * get the minimum distance between the two values. 
	 * as there is no information about the values themselfs available for the comparison process, 
	 * we need to provide some sort of "best-case" approximation. 
	 * the "worst-case" approximation is given by summing up the weights of both values.
	 * for the approximation to be useful, it should be as close as possible to the worst-case.   
	 */
	protected abstract int getMinDistance(ValueType base, ValueType compare);

	/**
	 * This value marks a match whose distance is only guessed. The validator finds guessed matches
	 * by comparing against it.
	 */
	protected final ValueDifferenceType GUESS_REFERENCE = null;
	
	/** exact value differences, keyed by (baseID << 32) | compareID */
	protected HashMap<Long, ValueDifferenceType> lookup;
	
	@Override
	public DifferenceType compare(TreeType base, TreeType compare) {
		
		GuessComparator guesser = new GuessComparator();
		ValidationComparator validator = new ValidationComparator();
		
		// This holds every exact pair difference learned during this call. The guesser reads it
		// and the validator writes it.
		lookup = new HashMap<Long, ValueDifferenceType>(base.size() * compare.size());

		guesser.Setup(base, compare);
		
		DifferenceType minDifference = createDifferenceTemplate(base, compare);
		double minDistance = Integer.MAX_VALUE;
		DifferenceType curDifference = createDifferenceTemplate(base, compare);
		double curDistance = Integer.MIN_VALUE;
		
		int cycle = 0;
		
		// The lookup is still empty here, so this first guess rests only on getMinDistance and
		// getWeight.
		double minGuess = guesser.compare(minDifference);
		minDistance = validator.compare(minDifference);
		System.out.printf("initial: guessed %f, was %f.\n", minGuess, minDistance);
		minDifference.print();
		// The second guess already sees the exact values found for the first one. If it picks the
		// same mapping, the loop never runs.
		double curGuess = guesser.compare(curDifference);

		// repeat guessing with the exact distances learned so far until the guess no longer changes
		while (!minDifference.equals(curDifference)) {
			// After 200 rounds the comparison gives up with a RuntimeException.
			if (++cycle >= 200)
				throw new RuntimeException("'til infinity...");

			curDistance = validator.compare(curDifference);
			System.out.printf("cycle %d: guessed %f, was %f \t min: %f.\n", cycle, curGuess, curDistance, minDistance);
			curDifference.print();
			
			// With "<=", a later result of equal distance replaces the earlier best.
			if (curDistance <= minDistance) {
				System.out.println("got new best match.");
				minDistance = curDistance;
				minDifference = curDifference;
			}

			// A fresh template is needed because the previous one may now be held as
			// minDifference.
			curDifference = createDifferenceTemplate(base, compare);
			curGuess = guesser.compare(curDifference);
		}
		
		System.out.println("done after " + cycle + " cycles.");
		minDifference.print();
		System.out.println("took " + lookup.size() + " value comparisons.");
		
		return minDifference;
	}

	@Override
	public double distance(TreeType base, TreeType compare) {
		return 0;
	}

	
	
	private class GuessComparator
	extends SZTreeComparator<TreeType, DifferenceType> {
		
		@Override
		protected int distance(TreeType base, int baseID, TreeType compare, int compareID) {
			if (compareID < 0)
				return getWeight(base.get(baseID));
			if (baseID < 0)
				return getWeight(compare.get(compareID));
			// The key puts baseID in the high 32 bits and compareID in the low 32. Example: 3 and
			// 5 give 0x0000000300000005. compareID is never negative here, so sign extension
			// cannot overwrite the high half.
			if (lookup.containsKey(((long)baseID << 32) | compareID))
				return (int) lookup.get(((long)baseID << 32) | compareID).getDistance();
			else 
				return getMinDistance(base.get(baseID), compare.get(compareID)); // an approximation is enough here, not an exact distance per tuple.
		}

		@Override
		protected void addDifference(DifferenceType difference, byte op,
				TreeType base, int baseID, TreeType compare, int compareID) {
			String kind;
			switch (op) {
				case 4: // replace
					{
						kind = "rep";
						ValueDifferenceType d = lookup.get(((long)baseID << 32) | compareID);
						if (d != null)
							difference.addMatch(baseID, compareID, d);
						else {
							// A pair not in the lookup is recorded as a guess, with getMinDistance
							// as its cost. The validator later swaps that cost for the exact one.
							difference.addGuess(baseID, compareID, GUESS_REFERENCE, distance(base, baseID, compare, compareID));
						}
					} break;
				case 2: // delete
					kind="del";
					// Deletions and insertions carry getWeight as their cost, the same as in
					// distance().
					difference.addDifference(baseID, compareID, 
							DifferenceSet.DifferenceKind.Delete, 
							compare.get(compareID), getWeight(compare.get(compareID)));
					break;
				case 1: // insert
					kind = "ins";
					difference.addDifference(baseID, compareID, 
							DifferenceSet.DifferenceKind.Insert, 
							base.get(baseID), getWeight(base.get(baseID)));
					break;
				default:
					throw new IllegalArgumentException("Invalid operation");
			}
		}

		@Override
		protected int depth(TreeType tree, int id) {
			return tree.depth(id);
		}

		@Override
		protected int size(TreeType tree) {
			return tree.size();
		}
		
	}

	private class ValidationComparator {
		
		/** replaces all guessed matches by exact value differences and returns the resulting distance */
		public double compare(DifferenceType guess) {
			// Only guessed matches are computed. Matches already taken from the lookup keep their
			// exact difference.
			for (int i=0; i < guess.matchCount; i++) {
				if (guess.matchDifferences.get(i) == GUESS_REFERENCE) {
					long matchPos = guess.getMatchPos(i);
					// ">>>" recovers baseID from the high half. The int cast keeps the low half as
					// compID.
					int baseID = (int)(matchPos >>> 32);
					int compID = (int)(matchPos);
					ValueDifferenceType difference = valueComparator.compare(guess.getBaseElement().get(baseID), guess.getCompareElement().get(compID));
					if (lookup.containsKey(matchPos))
						System.out.printf("map already contains %d,%d: old %f - new %f\n", baseID, compID, lookup.get(matchPos).getDistance(), difference.getDistance());
					lookup.put(matchPos, difference);
					// The guessed cost is removed and the exact cost added. Example: guess 2 and
					// exact 5 raise matchDistance by 3.
					guess.matchDistance -= getMinDistance(guess.getBaseElement().get(baseID), guess.getCompareElement().get(compID));
					guess.matchDistance += difference.getDistance();
					guess.matchDifferences.set(i, difference);
				}
			}
			return guess.getDistance();
		}
	}

}
