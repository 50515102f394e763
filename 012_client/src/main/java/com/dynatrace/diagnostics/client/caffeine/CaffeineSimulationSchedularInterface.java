/*
 * Declares one query that reports the simulation state as an int.
 */
package com.dynatrace.diagnostics.client.caffeine;

public interface CaffeineSimulationSchedularInterface
{
  int getSimulationState();
}
