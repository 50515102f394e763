/*
 * Matches a host to an expression term when the host name equals the term exactly, case included;
 * HostExpressionTermMatcher.createMatcher builds it for terms of type host.
 */
package com.dynatrace.diagnostics.core.monitors;

import com.dynatrace.diagnostics.infrastructure.Host;
import com.dynatrace.diagnostics.infrastructure.Infrastructure;

import java.util.Objects;

class DefaultHostExpressionTermMatcher extends HostExpressionTermMatcher {

   DefaultHostExpressionTermMatcher(Infrastructure<Host> infrastructure, String expressionTerm) {
      super(infrastructure, expressionTerm);
   }

   @Override
   boolean matches(Host host, String expressionTerm, Infrastructure<Host> infrastructure) {
      // Objects.equals lets a null host name be compared without throwing.
      return Objects.equals(host.getName(), expressionTerm);
   }
}
