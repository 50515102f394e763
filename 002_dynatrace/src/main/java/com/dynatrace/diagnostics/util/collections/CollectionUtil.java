package com.dynatrace.diagnostics.util.collections;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public abstract class CollectionUtil {
	
	private CollectionUtil() {
		// do not implement
	}

	/**
	 * truncates the given list, starting at the given startIndex.
	 * 
	 * @param list
	 * @param startIndex
	 */
	public static void truncate(final List<?> list, final int startIndex) {
		// Each removal shifts the tail down, so index i keeps being removed until the size drops
		// to startIndex. A startIndex at or past the end changes nothing.
		for (int i = startIndex; i < list.size();) {
			list.remove(i); // note: always remove the same index!
		}
	}

	/**
	 * Checks whether in the given list there are more values after the given
	 * index
	 * 
	 * @param list
	 * @param index
	 *            current position
	 * @return
	 */
	public static boolean hasNext(List<?> list, int index) {
		assert index >= 0;
		// True when at least one element follows index. With size 3, index 1 gives true and index
		// 2 gives false.
		return list.size() > index + 1;
	}

	/**
	 * Swaps two ranges in the given list.
	 * 
	 * for example, given the list
	 * {a,b,c,d,e,f,g,h,i,j,k,l} the positions 0,2,6,10 will result in the list
	 * {g,h,i,j,k,d,e,f,a,b,c,l}
	 * 
	 * @param list
	 * @param startPos1
	 * @param endPos1
	 * @param startPos2
	 * @param endPos2
	 * 
	 * @precondition startPos1 <= endPos1 < startPos2 <= endPos2
	 */
	public static <T> void swap(final List<T> list, final int startPos1, final int endPos1,
			final int startPos2, final int endPos2) {
		if (list == null) {
			throw new IllegalArgumentException("the given list must not be null");
		}
		if (list.size() < 2) {
			throw new IllegalArgumentException("the given list must have a size > 1");
		}
		// Ranges are inclusive and may hold a single element (start equal to end), but they must
		// not overlap. Positions past the end surface as IndexOutOfBoundsException from subList.
		if (!(startPos1 <= endPos1 && endPos1 < startPos2 && startPos2 <= endPos2)) {
			throw new IllegalArgumentException(
					"illegal positions given. it's required that "
							+ "startPos1 < endPos1 < startPos2 < endPos2: "
							+ startPos1 + " / " + endPos1 + " / " + startPos2 + " / "
							+ endPos2);
		}

		// Both ranges are copied out before any removal, since a subList view becomes undefined
		// once the backing list is structurally changed.
		final List<T> firstPart = New.ArrayList(list.subList(startPos1, endPos1 + 1));
		final List<T> secondPart = New.ArrayList(list.subList(startPos2, endPos2 + 1));

		// start removing from the back to the front. this way the positions
		// are not moved
		for (int i = endPos2; i >= startPos2; i--) {
			list.remove(i);
		}
		// The second range is removed first, so the first range's positions are still valid here.
		// For 0,2,6,10 the list becomes {d,e,f,l}. The first part then goes in at 6 - 2 + 4 = 8,
		// which is startPos2 minus the first length plus the second length, with the ones
		// cancelling.
		for (int i = endPos1; i >= startPos1; i--) {
			list.remove(i);
		}

		// add the second part to the front
		list.addAll(startPos1, secondPart);
		// add the first part behind the elements that were between the two ranges:
		// startPos2 shifted by the removed first part and the inserted second part
		list.addAll(startPos2 - (endPos1 - startPos1) + (endPos2 - startPos2),
				firstPart);
	}

	/**
	 * Swaps two ranges in the given list.
	 * 
	 * for example, given the list
	 * {a,b,c,d,e,f,g,h,i,j,k,l} the positions 0,6,10 will result in the list
	 * {g,h,i,j,k,a,b,c,d,e,f,l}
	 * 
	 * @param list
	 * @param startPos
	 * @param mark
	 * @param endPos
	 * 
	 * @precondition startPos < mark <= endPos
	 */
	public static <T> void swap(final List<T> list, final int startPos, final int mark,
			final int endPos) {
		if (list == null) {
			throw new IllegalArgumentException("the given list must not be null");
		}
		if (list.size() < 2) {
			throw new IllegalArgumentException("the given list must have a size > 1");
		}
		// Requires startPos < mark <= endPos. With mark equal to endPos, a single element moves to
		// startPos, and the elements from startPos to mark - 1 end up behind the moved part.
		if (!(startPos < mark && mark <= endPos) || startPos >= endPos) {
			throw new IllegalArgumentException("illegal positions given. it's required that "
							+ "startPos < mark < endPos: "
							+ startPos + " / " + mark + " / " + endPos);
		}

		// Copied before removal because the subList view does not survive the removals.
		final List<T> secondPart = New.ArrayList(list.subList(mark, endPos + 1));

		// start removing the second part
		for (int i = mark; i <= endPos; i++) {
			// The loop only counts endPos - mark + 1 removals. Each one takes the element that has
			// just shifted into mark.
			list.remove(mark);
		}

		// add the second part to the position startPos
		list.addAll(startPos, secondPart);
	}

    /**
     * Returns the size of a collection. It takes care of null value
     *
     * @param collection the collection to determine the size
     * @return the size of the given collection, 0 if the collection is null
     */
    public static int getSize( final Collection<?> collection ) {
        // A null collection counts as 0.
        return collection != null ? collection.size() : 0;
    }

    /**
     * Used by the {@see CollectionUtil#transform(Iterable, Transformer)}
     */
    public static interface Transformer<FROM, TO> {
        TO transform( FROM from );
    }

    /**
     * This class combines the functionality of Iterable and delegates the
     * appropriate functions to the underlying collection added in the constructor
     */
    public static class TransformedIterable<F, T> implements Iterable<T> {

        private final Iterable<F> delegate;
        private Transformer<? super F, ? extends T> transformer;

        public TransformedIterable( final Iterable<F> delegate,
                                    final Transformer<? super F, ? extends T> transformer ) {
            this.delegate = delegate;
            this.transformer = transformer;
        }

        @Override
        public Iterator<T> iterator() {
            // Each iterator() call starts a new pass over the delegate and calls the transformer
            // again for every element. Results are not cached.
            return new Iterator<T>() {
                private final Iterator<F> delegateIterator = delegate.iterator();

                @Override
                public boolean hasNext() {
                    return delegateIterator.hasNext();
                }

                @Override
                public T next() {
                    return transformer.transform( delegateIterator.next() );
                }

                @Override
                public void remove() {
                    // Removes from the underlying delegate, so this works only where the
                    // delegate's iterator supports remove.
                    delegateIterator.remove();
                }

            };
        }
    }

    /**
     * Only some functions are delegated to the underlying collection.
     *
     * @param fromCollection the collection to get the values from
     * @param transformer the transformer used to transfer the structure
     * @return the transformed Iterable collection
     * @see com.dynatrace.diagnostics.util.collections.CollectionUtil.TransformedIterable
     */
    public static <FROM, TO> Iterable<TO> transform( final Iterable<FROM> fromCollection,
                                                     final Transformer<? super FROM, TO> transformer ) {
        // Returns a lazy view, so later changes to fromCollection show up in the next iteration.
        return new TransformedIterable<FROM, TO>( fromCollection, transformer );
    }
}
