/*
 * Applies inline flags given in a leading (?...) group, accepting only s and i, then rewrites the
 * rest in up to two passes over its own output. Without s, each unescaped dot outside classes and
 * quotes becomes a class that excludes line terminators. With i, each letter is expanded to both
 * cases, so (?i)ab becomes [aA][bB]. Any other flag calls error, which throws
 * IllegalArgumentException.
 */
package com.dynatrace.diagnostics.server.shared.rta.regexanalysis.java2automaton;

class RegexOptionsPreparer extends AbstractRegexPreparer
{

  @Override
  public String prepare(String s)
  {
    if (s.length() == 0)
    {
      return s;
    }
    this.input = s;
    // Reads the first character so the check for (? can inspect it; only a group at the very start
    // is treated as flags.
    this.next();

    boolean isdotall = false;
    boolean isCaseInsensitive = false;

    if (this.check("(") && this.hasNext() && this.peek("?"))
    {
      this.next();
      this.next();

      while (!this.check(")"))
      {
        switch (this.ch)
        {
          case "s":
            isdotall = true;
            break;

          case "i":
            isCaseInsensitive = true;
            break;

          default:
            this.error();
        }
        this.next();
      }
      this.next();
      // index now sits on the first character after ), so the pattern from there on is kept and
      // the flag group is dropped.
      this.result.append(s.substring(this.index));
    }
    else
    {
      this.result.append(s);
    }

    if (!isdotall)
    {
      // Each pass rescans the previous pass's output from the start with fresh cursor state.
      this.resetToResult();
      this.replaceDots();
    }

    if (isCaseInsensitive)
    {
      this.resetToResult();
      this.makeCaseInsensitive();
    }

    return this.result.toString();
  }

  private void replaceDots()
  {
    while (this.hasNext())
    {
      this.next();
      switch (this.ch)
      {
        case ".":
          if (!this.isEscaped() && !this.inCharClass() && !this.inQuote())
          {
            // any character except line terminators
            this.append("([^\\r\\n\\u0085\\u2028\\u2029])");
            break;
          }
        // An escaped dot, or one inside a class or quote, falls through and is copied unchanged.
        default:
          this.append(this.ch);
          break;
      }
    }
  }

  private void makeCaseInsensitive()
  {
    while (this.hasNext())
    {
      this.next();
      if (!Character.isLetter(this.ch.charAt(0)) || this.isEscaped() || this.inQuote())
      {
        this.append(this.ch);
        continue;
      }
      if (this.inCharClass())
      {
        // A range inside a class is emitted in both cases, so a-c becomes a-cA-C.
        if (this.peek("-"))
        {
          String originalValue = this.ch;
          this.next();
          this.next();
          this.append(originalValue.toLowerCase());
          this.append("-");
          this.append(this.ch.toLowerCase());
          this.append(originalValue.toUpperCase());
          this.append("-");
          this.append(this.ch.toUpperCase());
          continue;
        }
        this.append(this.ch.toLowerCase());
        this.append(this.ch.toUpperCase());
        continue;
      }
      // Outside a class a letter becomes a two-member class, so x becomes [xX].
      this.append("[");
      this.append(this.ch.toLowerCase());
      this.append(this.ch.toUpperCase());
      this.append("]");

    }

  }

  private void resetToResult()
  {
    String previousResult = this.result.toString();
    this.reset();
    this.input = previousResult;
  }


  @Override
  protected void error()
  {
    throw new IllegalArgumentException("Regex had an invalid regex option and could not be transformed.");
  }

}
