/*
 * Placeholder engine that matches nothing. After initialize, every call returns an all-false array
 * with one slot per stored regex.
 */
package com.dynatrace.diagnostics.server.shared.rta.regexanalysis.engine;

import java.util.List;

public class RegexEngineDummy implements RegexEngineInterface
{
  private List<String> regexes;

  public RegexEngineDummy()
  {
    // dummy constructor
  }

  @Override
  public synchronized void initialize(List<String> regexes)
  {
    this.regexes = regexes;
  }

  @Override
  public boolean[] matches(String s)
  {
    return new boolean[this.regexes.size()];
  }

}
