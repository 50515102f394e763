package com.dynatrace.diagnostics.server.shared.rta.regexanalysis.java2automaton;

/**
 * Implementations report input they cannot rewrite through error(), not through the returned
 * string.
 */
abstract class AbstractRegexPreparer extends RegexAnalyzerBase
{

  /**
   * Prepare the input regular expression string.
   *
   * @param s
   *         the original regex string
   * @return the prepared regex string
   */
  public abstract String prepare(String s);

}
