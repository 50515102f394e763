/*
 * Matches a host when the name of the site its site id resolves to equals the term exactly.
 */
package com.dynatrace.diagnostics.core.monitors;

import com.dynatrace.diagnostics.infrastructure.Host;
import com.dynatrace.diagnostics.infrastructure.Infrastructure;
import com.dynatrace.diagnostics.infrastructure.Site;

import java.util.Objects;

class SiteHostExpressionTermMatcher extends HostExpressionTermMatcher {

   SiteHostExpressionTermMatcher(Infrastructure<Host> infrastructure, String expressionTerm) {
      super(infrastructure, expressionTerm);
   }

   @Override
   boolean matches(Host host, String expressionTerm, Infrastructure<Host> infrastructure) {
      Site siteForId = infrastructure.getSiteForId(host.getSiteId());
      // A site id that resolves to no site makes the host not match instead of throwing.
      return siteForId != null && Objects.equals(siteForId.getName(), expressionTerm);
   }
}
