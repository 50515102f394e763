/*
 * Filters execution path nodes against a selector, leaving the concrete criteria to subclasses
 * while counting every node seen and every node accepted. Callers can switch skipping on and off
 * between calls, and while it is on only active link nodes pass.
 */
package com.dynatrace.diagnostics.core.datacenter.filestore.metaindex;

import com.dynatrace.diagnostics.core.datacenter.serapi.MatchEntryInterface;
import com.dynatrace.diagnostics.core.datacenter.serapi.SerializationException;
import com.dynatrace.diagnostics.server.shared.DefaultExecPathSelector;
import com.dynatrace.diagnostics.types.purepath.ExecPathInterface;
import com.dynatrace.diagnostics.server.shared.ExecPathNodeMetaInfo;

public abstract class ExecPathNodeSelectorMatcher implements MatchEntryInterface<ExecPathNodeMetaInfo> {

   protected final DefaultExecPathSelector filter;

   private int matchedCount;
   private int totalCount;
   private boolean skipping;

   public ExecPathNodeSelectorMatcher(DefaultExecPathSelector filter) {
      // A null filter is replaced by a default selector, so subclasses can use filter without a
      // null check.
      if (filter == null) {
         this.filter = new DefaultExecPathSelector();
      } else {
         this.filter = filter;
      }
   }

   public void startWorkOnSubPath(ExecPathInterface pathToWorkOn) {
   }

   public void finishWorkOnSubPath(ExecPathInterface pathToWorkOn) {
   }

   @Override
   public boolean match(ExecPathNodeMetaInfo path) throws SerializationException {
      // Counted before any test, so inactive and skipped nodes still add to the total.
      totalCount++;

      if (!path.isActive()) {
         return false;
      }

      // Active link nodes are accepted without checkCriteria and regardless of skipping. For
      // example, 5 calls with 1 inactive node, 1 link node and 3 others of which 2 pass the
      // criteria give a total of 5, matched 3 and not matched 2.
      if (path.isLinkNode()) {
         matchedCount++;
         return true;
      } else {
         if (skipping) {
            return false;
         }
         if (!checkCriteria(path)) {
            return false;
         }
      }
      matchedCount++;
      return true;
   }

   /**
    * Checks the given metainfo object against the selection criteria this matcher cares about.
    * 
    * @param path the execution path meta info object to check.
    * @return True if match detected
    */
   protected abstract boolean checkCriteria(ExecPathNodeMetaInfo path);

   public void skipUpcomingNodes() {
      this.skipping = true;
   }

   public void matchUpcomingNodes() {
      this.skipping = false;
   }

   public int getTotalCount() {
      return totalCount;
   }

   public int getMatchedCount() {
      return matchedCount;
   }

   public int getNotMatchedCount() {
      return totalCount - matchedCount;
   }

}
