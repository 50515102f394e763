/*
 * Selects the hosts of an infrastructure that satisfy one expression term. createMatcher picks a
 * subclass from the term's type. getMatchingHosts walks every infrastructure host and keeps those
 * for which that subclass's matches returns true. The private Nil variant is returned for
 * incomplete or unrecognized terms and matches nothing.
 */
package com.dynatrace.diagnostics.core.monitors;

import com.dynatrace.diagnostics.infrastructure.Host;
import com.dynatrace.diagnostics.infrastructure.Infrastructure;
import com.dynatrace.diagnostics.server.shared.MasterMonitorConfig;
import com.google.common.base.Predicate;
import com.google.common.collect.FluentIterable;

import java.util.Collection;
import java.util.Collections;

abstract class HostExpressionTermMatcher {
   private final Infrastructure<Host> infrastructure;
   private final String expression;

   HostExpressionTermMatcher(Infrastructure<Host> infrastructure, String expression) {
      this.infrastructure = infrastructure;
      this.expression = expression;
   }

   static HostExpressionTermMatcher createMatcher(final MasterMonitorConfig.HostExpressionTerm hostExpressionTerm, Infrastructure<Host> infrastructure) {
      // A missing term, type or term text yields a matcher with no hosts instead of null, so
      // createMatcher never returns null and callers need no null check.
      if (hostExpressionTerm == null || hostExpressionTerm.getType() == null || hostExpressionTerm.getExpressionTerm() == null) {
         return new NilHostExpressionTermMatcher();
      }
      switch (hostExpressionTerm.getType()) {
         case host:
            return new DefaultHostExpressionTermMatcher(infrastructure, hostExpressionTerm.getExpressionTerm());
         case hostGroup:
            return new LabelOrHostGroupHostExpressionTermMatcher(infrastructure, hostExpressionTerm.getExpressionTerm());
         case site:
            return new SiteHostExpressionTermMatcher(infrastructure, hostExpressionTerm.getExpressionTerm());
      }
      // Reached for a type value not handled by the switch; it also yields the empty matcher.
      return new NilHostExpressionTermMatcher();
   }

   Collection<? extends Host> getMatchingHosts() {
      // The set is built eagerly at call time from the hosts present then, and toSet keeps equal
      // hosts only once.
      return FluentIterable.from(infrastructure.getHosts()).filter(new Predicate<Host>() {
         @Override
         public boolean apply(Host host) {
            return HostExpressionTermMatcher.this.matches(host, expression, infrastructure);
         }
      }).toSet();
   }

   abstract boolean matches(Host host, String expressionTerm, Infrastructure<Host> infrastructure);

   private static class NilHostExpressionTermMatcher extends HostExpressionTermMatcher {
      private NilHostExpressionTermMatcher() {
         // The null infrastructure and expression are never read, because getMatchingHosts is
         // overridden below and returns an empty set directly.
         super(null, null);
      }

      @Override
      Collection<Host> getMatchingHosts() {
         return Collections.emptySet();
      }

      @Override
      boolean matches(Host host, String expressionTerm, Infrastructure<Host> infrastructure) {
         return false;
      }
   }
}
