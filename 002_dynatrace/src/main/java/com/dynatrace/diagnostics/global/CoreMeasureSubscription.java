/*
 * Keeps an ordered list of measure references in a CopyOnWriteArrayList and uses the sign of each
 * reference's runtime id as its visibility state: positive ids are live, zero means the reference
 * was never inserted remotely, and negative ids mark a reference as removed but still held. get,
 * contains, iterator and the predicate queries skip null or negative-id entries, while size,
 * indexOf, listIterator, subList and toArray see every entry. set and remove(int) negate ids
 * instead of dropping entries that have a positive id. restoreState rebuilds the list from memento
 * children, and saveState writes it back in sorted order.
 */
package com.dynatrace.diagnostics.global;

import com.dynatrace.diagnostics.global.MeasureType;
import com.dynatrace.diagnostics.sdk.core.ReferenceObjectIterable;
import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectInterface;
import com.dynatrace.diagnostics.util.modern.Predicate;
import com.dynatrace.diagnostics.util.modern.Version;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.NoSuchElementException;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A collection of measure references. Only non-deleted references are visible.
 */
@SerializedBy({"com.dynatrace.diagnostics.collector.shared.protocol.server.CollectorControlChannelSerializationFactory", 
  "com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory"})
public class CoreMeasureSubscription<T extends CoreMeasureReferenceInterface<? extends MeasureConfig>> implements ReferenceObjectIterable,
               StatefulObjectInterface, Serializable, List<T>, CoreMeasureSubscriptionInterface<T> {
  
    private static final long serialVersionUID = 1L;
  
    // Backing list. Entries may be null, and a reference marked removed keeps its place (or is
    // moved to the end by set), so index positions count hidden entries too. Copy-on-write lets
    // iteration run over a snapshot while other calls modify the list.
    private List<T> measures = new CopyOnWriteArrayList<T>();

    // Returns null both for a null slot and for a reference with a negative runtime id, so callers
    // cannot tell the two apart; an index out of range still throws from the list.
    public T get(int index) {
	   T ref = this.measures.get(index);
	   if (ref != null) {
	       if (ref.getRuntimeId() < 0)
	           return null;
	   }
	   return ref;
	}

    // Stores the given list itself rather than a copy, so later changes the caller makes to it
    // show up here.
    public void setMeasures(CopyOnWriteArrayList<T> measures) {
        this.measures = measures;
    }
    
    /**
     * @return the given reference if it is already stored at the index, the previous reference
     *         if it had a runtime-id, null otherwise.
     */
	public T set(int index, T value) {
	    // Example: slot 2 holds a reference with runtime id 7 and a new reference is set there.
	    // The old one becomes -7, the new one takes slot 2, the old one is appended at the end and
	    // returned. Setting the same instance again returns it with no change.
	    T prev = measures.get(index);
	    if (prev == value) {
	        return value;
	    }
	    // A null slot or a reference with id zero is simply overwritten, and null is returned. An
	    // already negative id is left as it is and that reference is still moved to the end.
	    if (prev != null && prev.getRuntimeId() != 0) {
	        // mark the previous reference as removed
	        if (prev.getRuntimeId() > 0) {
	            prev.setRuntimeId(-prev.getRuntimeId());
	        }
            // keep the previous reference at the end of the list
	        measures.set(index, value);
            // Appending keeps the hidden reference in the list, so size grows by one for each such
            // replacement.
            measures.add(prev);
            return prev;
	    }
        measures.set(index, value);
	    return null;
	}

	// Counts hidden and null entries, so it can exceed the number of elements iterator() returns.
	public int size() {
        return measures.size();
    }

    // Appends without checking for duplicates or runtime id; a reference whose id is negative is
    // stored but stays hidden.
    public boolean add(T measure) {
        return measures.add(measure);
    }
    
    public boolean contains(Object o) {
    	// indexOf matches by equals and finds only the first equal entry. The result is false if
    	// that entry is hidden or has no data object.
    	int index = measures.indexOf(o);
    	if (index < 0) {
    		return false;
    	}
    	T measure = measures.get(index);
    	if (measure == null || measure.getRuntimeId() < 0) {
    	    return false;
    	}
    	Object object = measure.getDataObjectReadOnly();
    	if (object == null) {
    	    return false;
    	}	
        return true;
    }

    // Wraps the list's snapshot iterator so null entries and negative-id references are skipped;
    // see ReferenceObjectIterator for how remove hides or drops the current element.
    public Iterator<T> iterator() {
        return new ReferenceObjectIterator(measures.iterator());
    }

    // This and the following bulk and positional operations delegate straight to the list, so they
    // act on hidden and null entries like any other, and none of them negates runtime ids.
    public void add(int index, T element) {
        measures.add(index, element);
    }

    public boolean addAll(Collection<? extends T> c) {
        return measures.addAll(c);
    }

    public boolean addAll(int index, Collection<? extends T> c) {
        return measures.addAll(index, c);
    }

    public void clear() {
        measures.clear();
    }

    public boolean containsAll(Collection<?> c) {
        return measures.containsAll(c);
    }

    public int indexOf(Object o) {
        return measures.indexOf(o);
    }

    public boolean isEmpty() {
        return measures.isEmpty();
    }

    public int lastIndexOf(Object o) {
        return measures.lastIndexOf(o);
    }

    public ListIterator<T> listIterator() {
        return measures.listIterator();
    }

    public ListIterator<T> listIterator(int index) {
        return measures.listIterator(index);
    }

    public boolean remove(Object measure) {
       // A null argument removes the first null slot through equals-based removal.
       if (measure == null) {
           return measures.remove(measure);
       }
       // remove the identical object from the list, not just an equal one
       boolean changed;
       int removed;
       // Each pass first collects every index holding this exact instance, then removes those
       // entries in ascending order. A pass is repeated from scratch whenever the list changed
       // underneath it.
       do {
           changed = false;
           List<Integer> indiciesOfEqual = new ArrayList<Integer>(1);
           int currentIdx = 0;
           for(Iterator<T> iter = measures.iterator(); iter.hasNext(); currentIdx++) {
               T referrence = iter.next();
               if (referrence == measure) {
                   indiciesOfEqual.add(Integer.valueOf(currentIdx));
               }
           }
           removed= 0;
           for (Integer index : indiciesOfEqual) {
               T removedRef;
               try {
                   // Each earlier removal shifts later entries left by one, hence the subtraction.
                   // Matches at 1 and 4 are removed at index 1 and then at index 3.
                   removedRef = measures.remove(index.intValue() - removed);
               } catch (IndexOutOfBoundsException ioob) { // list was modified concurrently
                   changed = true;
                   break; // restart
               }
               // The re-added entry goes to the end of the list, so a restart can change the order
               // of unrelated references.
               if (removedRef != measure) {
                   // removed another object: put it back and retry
                   measures.add(removedRef);
                   changed = true;
                   break; // restart
               }
               removed++;
           }
       } while (changed);
       // True when the final pass removed at least one instance.
       return removed != 0;
    }
    
    public T remove(int index) {
        // A null slot is left in place and reported as null.
        T reference = measures.get(index);
        if (reference == null) {
            return null;
        }
        // Only a zero id leads to a physical removal. A positive id is negated in place, so the
        // list length and the indexes of later entries stay unchanged.
        if (reference.getRuntimeId() == 0) {
            // never inserted measure in the remote.
            return measures.remove(index);
        } else if (reference.getRuntimeId() < 0) {
            // already hidden measure
            return null;
        }
        // mark as deleted, return the reference object
        reference.setRuntimeId(-reference.getRuntimeId());
        return reference;
    }
    
    public boolean removeAll(Collection<?> c) {
        return measures.removeAll(c);
    }

    public boolean retainAll(Collection<?> c) {
        return measures.retainAll(c);
    }

    public List<T> subList(int fromIndex, int toIndex) {
        return measures.subList(fromIndex, toIndex);
    }

    public Object[] toArray() {
        return measures.toArray();
    }

    public <P> P[] toArray(P[] a) {
        return measures.toArray(a);
    }
    
    /**
     * @return "measures"
     */
    public String getMementoTypeId() {
        return "measures";
    } 

    // Only the measure type reaches createMeasure; the metric id and metric group id are not
    // stored in the new reference.
    @Deprecated
    protected T createMeasure20(MeasureType measureType, String metricID, String metricGroupID) {
        return createMeasure(measureType);
    }
    
    /**
     * Creates a new empty measure reference of the given measure type.
     * The reference does not contain a metric-id, nor a metric-group-id.
     */
    @SuppressWarnings("unchecked")
    public T createMeasure(MeasureType measureType) {
        // The reference gets a null first constructor argument and a fresh CoreMeasure. Because
        // the cast to T is unchecked, a mismatch surfaces only where a caller uses the result as a
        // narrower type.
        CoreMeasure<MeasureConfig> measure = new CoreMeasure<MeasureConfig>();
        measure.setMeasureType(measureType);

        return (T)new CoreMeasureReference<MeasureConfig>(null, measure);
    }
    
    /**
     * @return true if the restored reference <code>ref</code> is kept, false otherwise
     */
    protected boolean isValid(T ref) {
        // restoreState consults this for each restored child, and subclasses can narrow it. The
        // default drops only null results.
        return ref != null;
    }

    /* (non-Javadoc)
     * @see com.dynatrace.diagnostics.sdk.memento.StatefulObjectInterface#restoreState(MementoInterface, StatefulObjectCacheInterface)
     */
    public void restoreState(MementoInterface memento, StatefulObjectCacheInterface objectCache) throws IllegalArgumentException {
        // Children named measure are rebuilt in memento order. When there are none, the current
        // list is left untouched rather than cleared.
        MementoInterface[] children = memento.getChildren("measure");
        if(children != null && children.length > 0) {
            ArrayList<T> measuresList = new ArrayList<T>();
            for (MementoInterface child : children) {
                T measureRef = null;
                // A memento whose version major is below 3 goes through restoreMeasure20. A
                // memento with no version takes the current path.
                if (memento.getVersion() != null && memento.getVersion().getMajor() < 3)
                    measureRef = restoreMeasure20(child, objectCache);
                else
                {
                    MeasureType measureType;
                    if (child.getString("measuretype", null) != null) {
                        // backward compatibility - the key may be written with lowercase "t"
                        measureType = child.getEnum("measuretype", MeasureType.Measure);
                    } else {
                        measureType = child.getEnum("measureType", MeasureType.Measure);
                    }
                    measureRef = createMeasure(measureType);
                    measureRef = objectCache.restoreObjectState(child, measureRef);
                }
                // Invalid references are skipped. Each kept reference is migrated first, and then
                // its parent key is set to its key when the two differ.
                if (isValid(measureRef)) {
                    migrateMeasure(measureRef, memento.getVersion());
                    measuresList.add(measureRef);
                    
                    // keep the parent key in sync with the key
                    if (measureRef.getKeyId() != null && !measureRef.getKeyId().equals(measureRef.getParentKeyId()))
                        measureRef.setParentKeyId(measureRef.getKeyId());
                }
            }
            // The whole list is replaced by a new one, so references held before the restore,
            // including a list passed to setMeasures, are no longer used.
            measures = new CopyOnWriteArrayList<T>(measuresList);
        }
    }

    // No-op by default; restoreState calls it with the memento's version, which may be null.
    protected void migrateMeasure(T ref, Version version) {
    }

	/**
	 * Restores a measure stored by a memento version below 3
	 */
	protected T restoreMeasure20(MementoInterface child, StatefulObjectCacheInterface objectCache) {
		// Reads the older lowercase type key, then lets the cache fill the remaining state into
		// the new reference.
		T measure = createMeasure20(child.getEnum("measuretype", MeasureType.Measure), child.getString("metricid", null), child.getString("metricgroupid", null));
		measure = objectCache.restoreObjectState(child, measure);

		return measure;
	}

    /* (non-Javadoc)
     * @see com.dynatrace.diagnostics.sdk.memento.StatefulObjectInterface#saveState(MementoInterface, MementoCacheInterface)
     */
    public void saveState(MementoInterface memento, MementoCacheInterface mementoCache) {
        if (measures != null) {
            // Works on a copy so that sorting does not reorder the live list; null entries are
            // removed before sorting.
            List<T> sortedMeasures = new ArrayList<T>(measures);
            sortedMeasures.removeAll(Collections.singleton(null));
            // A null comparator means natural ordering, so the references must be Comparable here
            // or sorting throws ClassCastException.
            sortedMeasures.sort(null);
            for (T measureRef : sortedMeasures) {
                CoreMeasure<?> measure = (CoreMeasure<?>) measureRef.getDataObjectReadOnly();
                // References without a data object, and transaction or monitor measures, are not
                // written. Hidden references with negative ids are written like any others.
                if (measure != null && !measure.getMeasureType().equals(MeasureType.TransactionMeasure)
                    && !measure.getMeasureType().equals(MeasureType.MonitorMeasure)) {
                    mementoCache.addMementoChild(memento, measureRef);
                }
            }
        }
    }
    
    @SuppressWarnings("unchecked")
	@Override
    public CoreMeasureSubscription<T> clone() {
        CoreMeasureSubscription<T> clone; 
        try
        {
            // super.clone copies the field, so at first the clone shares the list; below, it is
            // given a new list of cloned references.
            clone = (CoreMeasureSubscription<T>) super.clone();
        } catch(CloneNotSupportedException e) {
            throw new InternalError(e.getMessage()); // should never happen
        }
        if (measures != null) {
            ArrayList<T> list = new ArrayList<T>(measures.size());
            for (T measureRef : measures) {
                // Null slots are dropped in the clone, so the clone's indexes can differ from this
                // list's.
                if (measureRef == null) {
                    continue;
                }
                list.add((T) (Object) measureRef.clone());
            }
            clone.measures = new CopyOnWriteArrayList<T>(list);
        }
        return clone;
    }

    /**
     * Returns an iterator over all references, including hidden ones.
     * Removing through the iterator removes the reference from this
     * subscription.
     * 
     * @return Iterator object that encapsulates the real Iterator
     *         of the delegate.
     */
    public Iterator<T> referenceIterator() {
        // Unlike iterator(), this one yields hidden and null entries as well.
        return (new DelegatingDeletingReferenceIterator(measures.iterator()));
    }

    // The copy-on-write snapshot iterator does not support remove, so remove here is routed to the
    // identity-based remove(Object) of the enclosing subscription. The snapshot being iterated is
    // unaffected by that removal.
    private class DelegatingDeletingReferenceIterator implements Iterator<T> {
        private Iterator<T> delegate;
        private T last;
        
        public DelegatingDeletingReferenceIterator(Iterator<T> delegate) {
            this.delegate = delegate;

        }

        public boolean hasNext() {
            return delegate.hasNext();
        }

        public T next() {
            last = delegate.next();
            return last;
        }

        public void remove() {
            CoreMeasureSubscription.this.remove(last);
        }
    }
    
    // Looks ahead one element. hasNext searches for the next visible reference and stores it in
    // next. next() hands that reference out and resets to STATE_INITIAL, so the following hasNext
    // searches again. Repeated hasNext calls without next() do not advance.
    private class ReferenceObjectIterator implements Iterator<T> {
        
        // iterator is initialized but no element found yet
        private static final byte STATE_INITIAL = 0;
        // in search mode, the next() element has already been found.
        private static final byte STATE_FOUND = 1;
        // there is no user visible item available (e.g. all elements are deleted in the remote)
        private static final int STATE_END = 2;
            
        private final Iterator<T> iterator;
        private T last;
        private T next;
        private byte state;

        public ReferenceObjectIterator(Iterator<T> iterator) {
            this.iterator = iterator;
            state = STATE_INITIAL;
        }

        public boolean hasNext() {
            if (iterator == null) {
                return false;
            }
            if (state > STATE_INITIAL) {
                return (state == STATE_FOUND);
            }
            return findNext();
        }

        /**
         * Skips null entries and negative-id references. Reaching the end sets STATE_END, after
         * which hasNext stays false and next() throws.
         */
        private boolean findNext() {
            T element = null;
            while (iterator.hasNext()) {
                element = iterator.next();
                if (element == null) {
                    continue;
                }
                if (element.getRuntimeId() < 0) {
                    // marked as removed
                    continue;
                }
                next = element;
                state = STATE_FOUND;
                return true; 
            }
            state = STATE_END;
            return false;
        }

        public T next() throws NoSuchElementException {
            if (iterator == null) {
                throw new NoSuchElementException();
            }
            // A call to next() without a prior hasNext() performs the search itself.
            if (state == STATE_INITIAL) {
                findNext();
            }
            if (state == STATE_END) {
                throw new NoSuchElementException();
            }
            last = next;
            state = STATE_INITIAL; // force search next iteration
            return last;
        }

        public void remove() throws IllegalStateException {
            if (last == null) {
                throw new IllegalStateException();
            }
            // A positive id is negated, so the reference stays in the list but is hidden. Only a
            // zero id leads to physical removal through the identity-based remove(Object). An
            // already negative id is left unchanged.
            if (last.getRuntimeId() > 0) {
                last.setRuntimeId(-last.getRuntimeId());
            }
            
            if (last.getRuntimeId() == 0) {
                // nothing in the remote.
                CoreMeasureSubscription.this.remove(last);
            }
        }
    }

	/**
	 * Gets the number of MeasureReferences which match the passed predicate. 
	 * 
	 * @param predicate the predicate to count with
	 * @return the number of matching MeasureReferences
	 */
	public int getMatchingMeasureReferencesCount(Predicate<T> predicate) {
		// Iterates this subscription, so only visible references are tested. A null predicate
		// throws as soon as there is at least one visible reference.
		int counter = 0;
			
		for (T reference : this) {
			if (predicate.eval(reference)) {
				counter++;
			}
		}
			
		return counter;
	}
	   
	/**
	 * Gets all MeasureReferences which match the passed predicate. 
	 * 
	 * @param predicate the predicate to match with
	 * @return All matching MeasureReferences
	 */
	public Collection<T> getMatchingMeasureReferences(Predicate<T> predicate) {
		// Uses the same filtering as the count method. The result is a new list in list order,
		// which the caller may modify.
		Iterator<T> iterator = this.iterator();
		List<T> result = new ArrayList<T>();
			
		while (iterator.hasNext()) {
			T measureReference = iterator.next();
			if (predicate.eval(measureReference)) {
				result.add(measureReference);
			}
		}
			
		return result;
	}
}
