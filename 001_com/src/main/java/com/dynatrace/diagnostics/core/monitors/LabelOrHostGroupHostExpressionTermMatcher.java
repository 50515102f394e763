/*
 * Matches a host when the term equals either the name of the host's group or the name of one of
 * its labels. Group and label ids are resolved to objects through the infrastructure, and ids that
 * resolve to null are skipped instead of causing an error.
 */
package com.dynatrace.diagnostics.core.monitors;

import com.dynatrace.diagnostics.infrastructure.Host;
import com.dynatrace.diagnostics.infrastructure.HostGroup;
import com.dynatrace.diagnostics.infrastructure.HostLabel;
import com.dynatrace.diagnostics.infrastructure.Infrastructure;

import java.util.Objects;

class LabelOrHostGroupHostExpressionTermMatcher extends HostExpressionTermMatcher {

   LabelOrHostGroupHostExpressionTermMatcher(Infrastructure<Host> infrastructure, String expressionTerm) {
      super(infrastructure, expressionTerm);
   }

   @Override
   boolean matches(Host host, String expressionTerm, Infrastructure<Host> infrastructure) {
      // check hostgroup
      HostGroup hostGroupForId = infrastructure.getHostGroupForId(host.getHostGroupId());
      // The group name is checked first; a match there skips all label lookups.
      if (hostGroupForId != null && Objects.equals(hostGroupForId.getName(), expressionTerm)) {
         return true;
      }
      // check host label
      return hasLabelNamed(host.getLabelIds(), expressionTerm, infrastructure);
   }

   private boolean hasLabelNamed(Iterable<String> labelIds, String expressionTerm, Infrastructure<Host> infrastructure) {
      // Labels are checked in order and the first label whose name equals the term ends the
      // search; an empty label list yields false.
      for (String hostLabelId : labelIds) {
         HostLabel hostLabel = infrastructure.getLabelForId(hostLabelId);
         if (hostLabel != null && Objects.equals(hostLabel.getName(), expressionTerm)) {
            return true;
         }
      }
      return false;
   }
}
