/*
 * Declares one contract: implementers supply a no-argument shutDown operation.
 */
package com.dynatrace.diagnostics.client.caffeine;

public interface CaffeineExtendedClientInterface
{
  void shutDown();
}
