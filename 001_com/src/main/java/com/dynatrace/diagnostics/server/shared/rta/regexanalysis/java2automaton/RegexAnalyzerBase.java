/*
 * Shared cursor for scanning a regex string one character at a time. next advances, records the
 * current and previous characters, and tracks character-class nesting and \Q...\E quoting.
 * Subclasses consult this state to skip characters that are escaped, quoted or inside a class.
 * Subclasses set input, call next while hasNext, and write output into result. error is their hook
 * for malformed input, and next calls it when reading past the end.
 */
package com.dynatrace.diagnostics.server.shared.rta.regexanalysis.java2automaton;

abstract class RegexAnalyzerBase
{
  protected int index;
  protected String ch;
  protected String previous;
  protected String input;
  protected StringBuilder result;


  /**
   * Starts at -1, so the first unescaped '[' raises it to 0, where inCharClass becomes true; each
   * unescaped ']' lowers it again.
   */
  private int charClassDepth;
  private boolean quoted;

  public RegexAnalyzerBase()
  {
    this.reset();
  }

  protected abstract void error();

  /**
   * Clears all cursor state so one instance can scan a new input, as RegexOptionsPreparer does
   * between passes.
   */
  protected final void reset()
  {
    this.input = null;
    this.ch = null;
    this.previous = null;
    this.result = new StringBuilder();
    this.index = -1;
    this.charClassDepth = -1;
    this.quoted = false;
  }

  /**
   * Reads past the current character without a bounds check, so callers check hasNext first.
   */
  protected char peek()
  {
    return this.input.charAt(this.index + 1);
  }

  protected boolean peek(String c)
  {
    return peek(c, 1);
  }

  protected boolean peek(String c, int offset)
  {
    return String.valueOf(this.input.charAt(this.index + offset)).equals(c);
  }

  protected boolean peek(char c)
  {
    return peek(c, 1);
  }

  protected boolean peek(char c, int offset)
  {
    return this.input.charAt(this.index + offset) == c;
  }

  protected boolean check(String c)
  {
    return this.ch.equals(c);
  }

  protected boolean check(char c)
  {
    return (this.ch.charAt(0) == c);
  }

  /**
   * Compares s against input starting at the current character (offset 0). On a full match it
   * advances index by s.length() without updating ch or previous.
   */
  protected boolean readAhead(String s)
  {
    int i;
    for (i = 0; i < s.length(); ++i)
    {
      if (this.index + i >= this.input.length() - 1 || !this.peek(s.charAt(i), i))
      {
        return false;
      }
    }
    this.index += i;
    return true;
  }

  protected String next()
  {
    ++this.index;
    if (this.index >= this.input.length())
    {
      this.error();
    }
    this.previous = this.ch;
    this.ch = String.valueOf(this.input.charAt(this.index));
    // Uses the backslash count before this character, so an escaped bracket never changes the
    // nesting depth.
    if (!this.isEscaped() && !this.inQuote())
    {
      if ((this.check("[")))
      {
        this.enterCharClass();
      }
      else if (this.check("]"))
      {
        this.exitCharClass();
      }
    }
    if (this.isEscaped())
    {
      if (this.check("Q"))
      {
        this.quoted = true;
      }
      else if (this.check("E"))
      {
        this.quoted = false;
      }
    }
    return this.ch;
  }

  protected boolean hasNext()
  {
    return this.index < this.input.length() - 1;
  }

  /**
   * Counts the consecutive backslashes right before the current character; two leave it unescaped,
   * three escape it.
   */
  protected boolean isEscaped()
  {
    if (this.previous == null)
    {
      return false;
    }
    int count = 0;
    for (int j = this.index - 1; j >= 0 && this.input.charAt(j) == '\\'; --j)
    {
      ++count;
    }
    return count % 2 == 1;
  }

  protected boolean inCharClass()
  {
    return this.charClassDepth >= 0;
  }

  protected boolean inQuote()
  {
    return this.quoted;
  }

  private void enterCharClass()
  {
    ++this.charClassDepth;
  }

  private void exitCharClass()
  {
    --this.charClassDepth;
  }

  protected void append(String s)
  {
    this.result.append(s);
  }

  protected void append(char c)
  {
    this.result.append(c);
  }

}
