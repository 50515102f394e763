package com.dynatrace.diagnostics.server.shared.rta.regexanalysis.engine;

import java.util.List;

/**
 * Implementations must return arrays with the same length and order as the list passed to
 * initialize.
 */
public interface RegexEngineInterface
{
  /**
   * Initialize the regex engine
   * @param regexes the regular expressions to match against
   */
  void initialize(List<String> regexes);

  /**
   * Run the regex engine
   * @param s the String to match the regular expressions against
   * @return a boolean array that is index consistent to the regular expressions, entry at index i is true if and only if the regular
   * expression at index i matched the String s.
   */
  boolean[] matches(String s);

}
