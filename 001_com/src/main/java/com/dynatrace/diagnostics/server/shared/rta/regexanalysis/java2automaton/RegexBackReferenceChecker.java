/*
 * Reports whether a regex contains a backreference: an unescaped backslash, outside quotes and
 * character classes, followed by k or a digit.
 */
package com.dynatrace.diagnostics.server.shared.rta.regexanalysis.java2automaton;

public class RegexBackReferenceChecker extends AbstractRegexChecker
{

  @Override
  public boolean containedIn(String s)
  {
    if (s.length() == 0)
    {
      return false;
    }
    this.input = s;
    while (this.hasNext())
    {
      this.next();
      if (this.inQuote() || this.isEscaped() || this.inCharClass())
      {
        continue;
      }
      switch (this.ch)
      {

        case "\\":
          // Consumes the escaped character directly; a trailing backslash makes next call error,
          // which throws IllegalArgumentException.
          this.next();
          if (this.check("k") || Character.isDigit(this.ch.charAt(0)))
          {
            return true;
          }
          break;

        default:
          break;
      }

    }
    return false;
  }

  @Override
  protected void error()
  {
    throw new IllegalArgumentException("Regex had an invalid back reference and could not be transformed.");
  }

}
