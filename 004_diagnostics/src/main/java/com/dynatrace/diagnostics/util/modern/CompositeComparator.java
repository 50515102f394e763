/*
 * Chains comparators: compare asks each one in array order and returns the first nonzero result,
 * so later comparators only break ties left by earlier ones. If every comparator returns 0, or the
 * array is empty, the pair counts as equal.
 */
package com.dynatrace.diagnostics.util.modern;

import java.util.Comparator;

public class CompositeComparator<T> implements Comparator<T> {
                                                 
       private Comparator<T>[] comps;
       
       public CompositeComparator(Comparator<T>... comps) {
                       // The varargs array is kept as given, not copied.
                       this.comps = comps;
       }
       
       public static <T> Comparator<T> create(Comparator<T>... comparators) {
               return new CompositeComparator<T>(comparators);
       }
       
       @Override
    public int compare(T o1, T o2) {
               for (int i=0;i<comps.length;i++) {
                       int compare = comps[i].compare(o1, o2);
                       if (compare != 0) {
                               return compare;
                       }
               }
               return 0;
       }       
}
