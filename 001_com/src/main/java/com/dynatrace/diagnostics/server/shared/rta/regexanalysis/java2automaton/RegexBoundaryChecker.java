/*
 * Reports whether a regex uses an anchor or boundary matcher, ignoring quoted text and character
 * classes. For example, ^a returns true while [^a] returns false.
 */
package com.dynatrace.diagnostics.server.shared.rta.regexanalysis.java2automaton;

public class RegexBoundaryChecker extends AbstractRegexChecker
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
        case "^":
          return true;

        case "$":
          return true;

        case "\\":
          this.next();
          // Any other escaped character lets the scan continue; a trailing backslash reaches error
          // through next.
          switch (this.ch)
          {
            case "b":
            case "B":
            case "A":
            case "G":
            case "z":
            case "Z":
              return true;
          }
          break;

      }
    }
    return false;
  }

  @Override
  protected void error()
  {
    throw new IllegalArgumentException("Regex had an invalid boundary matcher and could not be transformed.");
  }

}
