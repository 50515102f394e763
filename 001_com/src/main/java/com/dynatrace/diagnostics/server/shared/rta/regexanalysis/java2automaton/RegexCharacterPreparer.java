package com.dynatrace.diagnostics.server.shared.rta.regexanalysis.java2automaton;

class RegexCharacterPreparer extends AbstractRegexPreparer
{

  @Override
  public String prepare(String s)
  {
    if (s.length() == 0)
    {
      return s;
    }
    this.input = s;
    while (this.hasNext())
    {
      this.next();
      if (this.inQuote() || this.isEscaped())
      {
        this.append(this.ch);
        continue;
      }

      if (!this.check("\\"))
      {
        this.append(this.ch);
        continue;
      }

      this.next();
      switch (this.ch)
      {
        case "t":
          this.append("\t");
          break;
        case "x":
          this.parseHexEscape();
          break;
        case "u":
          this.parseUnicodeEscape();
          break;
        case "0":
          this.parseOctalEscape();
          break;
        case "n":
          this.append("\n");
          break;
        case "r":
          this.append("\r");
          break;
        case "f":
          this.append("\f");
          break;
        case "a":
          this.append("\u0007");
          break;
        case "e":
          this.append("\u001B");
          break;
        case "c":
          this.parseControlEscape();
          break;
        default:
          this.append("\\");
          this.append(this.ch);
          break;
      }
    }
    return this.result.toString();
  }

  private void parseHexEscape()
  {
    if (this.peek("{"))
    {
      this.next();
      int c;
      int hd = 0;
      while ((c = Character.digit(this.next().charAt(0), 16)) >= 0)
      {
        hd = (hd << 4) + c;
      }
      if (!this.check("}"))
      {
        this.error();
      }
      this.append((char) hd);
    }
    else
    {
      this.parseHexDigits(2);
    }
  }

  private void parseUnicodeEscape()
  {
    this.parseHexDigits(4);
  }

  private void parseHexDigits(int n)
  {
    int hd = 0;
    for (int i = 0; i < n; ++i)
    {
      int c = Character.digit(this.next().charAt(0), 16);
      if (c < 0)
      {
        this.error();
      }
      hd = (hd << 4) + c;
    }
    this.append((char) hd);
  }

  private void parseOctalEscape()
  {
    int c = 0;
    int first = Character.digit(this.peek(), 8);
    if (first < 0 || first >= 8)
    {
      this.error();
    }
    else
    {
      this.next();
      int od = first;
      c = Character.digit(this.peek(), 8);
      if (c >= 0 && c < 8)
      {
        this.next();
        od = (od << 3) + c;
        c = Character.digit(this.peek(), 8);
        if (c >= 0 && c < 8 && first < 4) // three digit octal escape
        {
          this.next();
          od = (od << 3) + c;
        }
      }
      this.append((char) od);
    }
  }

  private void parseControlEscape()
  {
    int c = this.next().charAt(0);
    c ^= 0x40;
    this.append((char) c);
  }

  @Override
  protected void error()
  {
    throw new IllegalArgumentException("Regex had an invalid character syntax and could not be transformed.");
  }

}
