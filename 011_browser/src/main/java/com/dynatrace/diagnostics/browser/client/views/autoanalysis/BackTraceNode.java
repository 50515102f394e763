/*
 * Aggregation tree node: each node holds a prototype activity, children keyed by an Aggregation
 * key, the set of activity objects merged into it, invocation counts and summed internal time.
 * putActivity finds or creates the child for an activity's key, addActivity adds to the invocation
 * count and internal time, and sortByInternalTime orders the whole subtree by time, largest first.
 */
package com.dynatrace.diagnostics.browser.client.views.autoanalysis;

import com.dynatrace.diagnostics.browser.server.model.Activity;
import com.dynatrace.diagnostics.browser.server.model.Aggregation;
import com.dynatrace.diagnostics.browser.util.IdentityHashSet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class BackTraceNode  {

  Activity prototype;
  final List<BackTraceNode> children = new ArrayList<BackTraceNode>(4);
  /**
   * childrenMap gives lookup by key, and children keeps the same nodes in an order that can be
   * sorted.
   */
  final Map<Object, BackTraceNode> childrenMap = new HashMap<Object, BackTraceNode>();
  /**
   * Identity-based, so the same activity object counts only once toward numCallerInvocations even
   * if it is put twice.
   */
  final IdentityHashSet<Activity> activities = new IdentityHashSet<Activity>();
  int numInvocations;
  long internalTime;
  int numCallerInvocations;

  public BackTraceNode(Activity prototype) {
    this.prototype = prototype;
  }


  /**
   * Example: two distinct activities with the same key give one child with numCallerInvocations 2,
   * while putting the same activity twice leaves it at 1. numInvocations and internalTime change
   * only through addActivity.
   */
  public BackTraceNode putActivity(Activity child, Aggregation.KeyProvider provider) {
    Object key = provider.getKey(child);
    BackTraceNode node = childrenMap.get(key);
    if (node == null) {
      node = new BackTraceNode(child);
      children.add(node);
      childrenMap.put(key, node);
    }
    if (node.activities.add(child)) {
      node.numCallerInvocations++;
    }
    return node;
  }

  public void addActivity(Activity activity) {
    numInvocations++;
    internalTime += activity.getInternalDuration();
  }

  public Activity getPrototype() {
    return prototype;
  }

  /**
   * Sorts by internalTime in descending order; ties keep their order because Collections.sort is
   * stable. Each child then sorts its own children recursively.
   */
  public void sortByInternalTime() {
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
