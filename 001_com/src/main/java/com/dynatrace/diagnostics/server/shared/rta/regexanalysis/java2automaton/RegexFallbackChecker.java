package com.dynatrace.diagnostics.server.shared.rta.regexanalysis.java2automaton;

public class RegexFallbackChecker
{

  /**
   * Check if the given regular expression contains a syntax that is not
   * supported by Java2Automaton and that requires fallback to the Java Standard-lib.
   *
   * @param s
   *         the regular expression
   * @return true, if it contains unsupported syntax, false otherwise
   */
  public static boolean containsFallback(String s)
  {
    if (s.length() == 0)
    {
      return false;
    }

    // Any of these constructs routes the regex to java.util.regex. An error() in a checker throws
    // IllegalArgumentException, which GiantAutomaton also turns into a fallback.
    if (new RegexQuantifierChecker().containedIn(s))
    {
      return true;
    }
    else if (new RegexBackReferenceChecker().containedIn(s))
    {
      return true;
    }
    else if (new RegexBoundaryChecker().containedIn(s))
    {
      return true;
    }
    else if (new RegexSpecialConstructChecker().containedIn(s))
    {
      return true;
    }
    else
    {
      return new RegexUnsupportedCharClassChecker().containedIn(s);
    }
  }

}
