package com.dynatrace.diagnostics.server.shared.rta.regexanalysis.java2automaton;

/**
 * Scan state lives in the instance and is not reset, so each regex needs a fresh checker.
 */
public abstract class AbstractRegexChecker extends RegexAnalyzerBase
{

  /**
   * Whether or not the given regex String contains the construct this checker looks for.
   *
   * @param s
   *            the regex String
   * @return true, if the construct is contained, false otherwise
   */
  public abstract boolean containedIn(String s);

}
