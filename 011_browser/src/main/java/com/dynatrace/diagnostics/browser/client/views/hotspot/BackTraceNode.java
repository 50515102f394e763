/*
 * Builds a caller tree upward from a set of activities: the root stands for the activities
 * themselves, and each child stands for one caller key a level further up. putActivity finds or
 * creates the child for a caller's key, and addActivity then charges a leaf's invocation and
 * internal time to it, so each node totals the leaf time that passes through it.
 */
package com.dynatrace.diagnostics.browser.client.views.hotspot;

import com.dynatrace.diagnostics.browser.server.model.Activity;
import com.dynatrace.diagnostics.browser.server.model.Aggregation;
import com.dynatrace.diagnostics.browser.util.IdentityHashSet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class BackTraceNode {
    Activity prototype;
    final List<BackTraceNode> children = new ArrayList<BackTraceNode>(4);
    /**
     * Maps each provider key to the same node held in children; children keeps first-seen order
     * until it is sorted.
     */
    final Map<Object, BackTraceNode> childrenMap = new HashMap<Object, BackTraceNode>();
    final IdentityHashSet<Activity> activities = new IdentityHashSet<Activity>();

    int numInvocations;
    long internalTime;
    int numCallerInvocations;

    public BackTraceNode(Activity prototype) {
        this.prototype = prototype;
    }

    public BackTraceNode putActivity(Activity child, Aggregation.KeyProvider provider) {
        Object key = provider.getKey(child);
        BackTraceNode node = childrenMap.get(key);
        if (node == null) {
            node = new BackTraceNode(child);
            children.add(node);
            childrenMap.put(key, node);
        }

        // Counts each caller instance once: if the same caller object is reached from two leaves,
        // numCallerInvocations stays 1 while numInvocations reaches 2.
        if (node.activities.add(child)) {
            node.numCallerInvocations++;
        }

        return node;
    }

    public void addActivity(Activity activity) {
        this.numInvocations++;
        this.internalTime += activity.getInternalDuration();
    }

    public Activity getPrototype() {
        return prototype;
    }

    public void sortByInternalTime() {
        // Sorts descending by internalTime, then recurses so that every level is ordered.
        Collections.sort(children, new Comparator<BackTraceNode>() {
            @Override
            public int compare(BackTraceNode o1, BackTraceNode o2) {
                long d1 = o1.internalTime;
                long d2 = o2.internalTime;
                if (d1 > d2) {
                    return -1;
                }
                if (d1 < d2) {
                    return 1;
                }
                return 0;
            }
        });
        for (BackTraceNode child : children) {
            child.sortByInternalTime();
        }
    }
}
