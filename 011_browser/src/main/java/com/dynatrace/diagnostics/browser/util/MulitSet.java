/*
 * Counts how often each element is added by mapping it to its count, with iteration in
 * first-insertion order. getMax and getEntries both read these counts.
 */
package com.dynatrace.diagnostics.browser.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MulitSet<T> {
    private final Map<T, Integer> data = new LinkedHashMap<T, Integer>();

    public void add(T e) {
        Integer cnt = data.get(e);
        if (cnt == null) {
            cnt = 0;
        }
        data.put(e, cnt + 1);
    }

    /**
     * Counts distinct elements, not the total number of add calls.
     */
    public int size() {
        return data.size();
    }

    public T getMax() {
        T maxKey = null;
        // Because the start is 0 and the test is strict, the earliest inserted element wins a tie,
        // and an empty set returns null.
        int maxValue = 0;
        for (Map.Entry<T, Integer> entry : data.entrySet()) {
            if (entry.getValue() > maxValue) {
                maxKey = entry.getKey();
                maxValue = entry.getValue();
            }
        }
        return maxKey;
    }
    
    public List<Map.Entry<T, Integer>> getEntries() {
        List<Map.Entry<T, Integer>> entries = new ArrayList<Map.Entry<T,Integer>>(data.entrySet());
        // Collections.sort is stable, so entries with equal counts keep insertion order.
        Collections.sort(entries, new Comparator<Map.Entry<T, Integer>>() {
            @Override
            public int compare(Map.Entry<T, Integer> o1, Map.Entry<T, Integer> o2) {
                return NumberUtil.compareInt(o2.getValue(), o1.getValue());
            }
        });
        return entries;
    }


}
