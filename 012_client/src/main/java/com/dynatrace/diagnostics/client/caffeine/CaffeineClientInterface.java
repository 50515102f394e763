/*
 * Declares one operation, shutDown, that implementing clients provide.
 */
package com.dynatrace.diagnostics.client.caffeine;

public interface CaffeineClientInterface
{
  void shutDown();
}
