/*
 * Rewrites each top-level bracketed character class into a parenthesized expression and copies
 * everything outside classes unchanged. A negated class gets .&~ before its parts, an &&
 * intersection becomes &, and adjacent parts such as simple items followed by a nested class are
 * joined with |. For example, [^a] becomes (.&~[a]) and a[bc]d becomes a([bc])d. Malformed class
 * syntax calls error, which throws IllegalArgumentException.
 */
package com.dynatrace.diagnostics.server.shared.rta.regexanalysis.java2automaton;

class RegexCharClassPreparer extends AbstractRegexPreparer
{

  @Override
  public String prepare(String s)
  {
    this.input = s;

    while (this.hasNext())
    {
      while (this.hasNext())
      {
        this.next();
        // Stops copying at the '[' that opens a class; that '[' is not copied, because
        // parseBracketedClass emits the replacement.
        if (this.inCharClass())
        {
          break;
        }
        this.append(this.ch);
      }
      if (this.hasNext())
      {
        this.parseBracketedClass(true);
      }
    }

    return this.result.toString();
  }



  private void parseNestedClass()
  {
    this.parseBracketedClass(false);
  }

  private void parseBracketedClass(boolean topLevel)
  {
    if (!this.check("["))
    {
      this.error();
    }
    this.next();
    if (this.check("&"))
    {
      if (this.hasNext() && this.peek("&"))
      {
        this.next();
        this.next();
      }
    }
    this.parseClassExpression();
    if (this.check("&"))
    {
      if (this.hasNext() && this.peek("&"))
      {
        this.next();
        this.next();
      }
    }
    if (this.check("]"))
    {
      // At top level the closing ] stays current, so the loop in prepare advances past it; a
      // nested class steps past its own ] so the enclosing expression continues at the next
      // character.
      if (!topLevel)
      {
        this.next();
      }
    }
    else
    {
      this.error();
    }
  }

  private void parseClassExpression()
  {
    this.append("(");

    if (this.check("^"))
    {
      this.append(".&~");
      this.next();
    }
    if (this.check("[") && !this.isEscaped())
    {
      this.parseNestedClass();
    }
    else
    {
      this.parseSimpleClass();
    }

    if (this.check("&") && this.hasNext() && this.peek("&"))
    {
      // An && directly before ] is not taken as an intersection here; parseBracketedClass steps
      // over it before checking for ].
      if (!this.peek("]", 2))
      {
        this.next();
        this.next();
        this.append("&");
        this.parseClassExpression();
      }
    }
    else
    {
      if (!this.check("]"))
      {
        this.append("|");
        this.parseClassExpression();
      }
    }
    this.append(")");
  }

  private void parseSimpleClass()
  {
    this.append("[");
    // Collects items until &&, a nested [ or the closing ], so each simple run becomes one
    // bracketed group.
    while (!this.check("&") || !this.hasNext() || !this.peek("&"))
    {
      if (this.check("["))
      {
        break;
      }
      if (this.check("]"))
      {
        break;
      }
      this.parseClassItem();
    }
    this.append("]");
  }

  private void parseClassItem()
  {
    // Looks one character ahead: a following - makes the current character the start of a range,
    // as in a-z.
    if (this.peek("-"))
    {
      this.parseRange();
    }
    else
    {
      this.parseLiteralRun();
    }
  }

  private void parseRange()
  {
    this.append(String.valueOf(this.ch));
    this.next();
    if (!this.check("-"))
    {
      this.error();
    }
    else
    {
      this.append("-");
    }
    this.next();
    this.append(String.valueOf(this.ch));
    this.next();
  }

  private void parseLiteralRun()
  {
    while (true)
    {
      // The backslash was copied on the previous pass, so an escaped ] or [ is copied as well and
      // does not end the run.
      if (this.isEscaped())
      {
        this.appendCurrent();
        continue;
      }
      if (this.check("&"))
      {
        if (this.hasNext() && this.peek("&"))
        {
          break;
        }
      }
      if (this.check("["))
      {
        break;
      }
      if (this.check("]"))
      {
        break;
      }
      // Stops before a character that starts a range, so parseClassItem can hand it to parseRange.
      if (this.hasNext() && this.peek("-"))
      {
        break;
      }
      this.appendCurrent();
    }
  }

  private void appendCurrent()
  {
    this.append(String.valueOf(this.ch));
    this.next();
  }

  @Override
  protected void error()
  {
    throw new IllegalArgumentException("Regex had an invalid character class syntax and could not be transformed.");
  }

}
