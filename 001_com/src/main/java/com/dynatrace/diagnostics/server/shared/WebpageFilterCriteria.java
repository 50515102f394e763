/*
 * Filters execution paths by a timer name and a page context taken from the path's HTTP tag, a
 * semicolon-separated string of KEY=value fields. The NA field gives the timer name, which is
 * URL-decoded, and the PC field gives the page context. Each is compared with its own pattern and
 * match mode. With both patterns empty the criteria passes every path; otherwise a path without a
 * usable tag fails.
 */
package com.dynatrace.diagnostics.server.shared;

import com.dynatrace.diagnostics.util.serializer.SerializedBy;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

@Deprecated
@SerializedBy("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
public class WebpageFilterCriteria extends ExecPathFilterCriteria
{
  private static final long serialVersionUID = 1L;

  private String timerNamePattern = "";
  private MatchTypes timerNamePatternMatch = MatchTypes.starts;
  private String pageContextPattern = "";
  private MatchTypes pageContextPatternMatch = MatchTypes.starts;

  public WebpageFilterCriteria()
  {
  }

  public String getTimerNamePattern()
  {
    return timerNamePattern;
  }

  public void setTimerNamePattern(String timerNamePattern)
  {
    this.timerNamePattern = timerNamePattern;
  }

  public MatchTypes getTimerNamePatternMatch()
  {
    return timerNamePatternMatch;
  }

  public void setTimerNamePatternMatch(MatchTypes timerNamePatternMatch)
  {
    this.timerNamePatternMatch = timerNamePatternMatch;
  }

  public String getPageContextPattern()
  {
    return pageContextPattern;
  }

  public void setPageContextPattern(String pageContextPattern)
  {
    this.pageContextPattern = pageContextPattern;
  }

  public MatchTypes getPageContextPatternMatch()
  {
    return pageContextPatternMatch;
  }

  public void setPageContextPatternMatch(MatchTypes pageContextPatternMatch)
  {
    this.pageContextPatternMatch = pageContextPatternMatch;
  }

  @Override
  public boolean toConsider()
  {
    return (timerNamePattern != null && !"".equals(timerNamePattern)) || (pageContextPattern != null && !"".equals(pageContextPattern));
  }

  @Override
  public boolean match(ExecPathFilterSourceInterface execPath)
  {
    if (!toConsider())
    {
      return true;
    }

    String timerName = null;
    String pageContext = null;
    // A null or empty tag, or a tag starting with "FW;", rejects the path before any field is
    // parsed.
    if (execPath.getHttpTag() == null || execPath.getHttpTag().startsWith("FW;") || execPath.getHttpTag().length() == 0)
    {
      return false;
    }

    String httpTag = execPath.getHttpTag();

    // When the key is missing, indexOf returns -1, so startIndex becomes 2, and the startIndex < 3
    // test below then uses an empty value. For example, for "PC=home;NA=x" the value runs from
    // index 3 up to the semicolon at 7, giving "home".
    int startIndex = httpTag.indexOf("PC=") + 3;
    int endIndex = httpTag.indexOf(';', startIndex);
    // If no semicolon follows the value, the field runs to the end of the tag.
    if (endIndex == -1)
    {
      endIndex = httpTag.length();
    }
    pageContext = startIndex < 3 ? "" : httpTag.substring(startIndex, endIndex);

    startIndex = httpTag.indexOf("NA=") + 3;
    endIndex = httpTag.indexOf(';', startIndex);
    if (endIndex == -1)
    {
      endIndex = httpTag.length();
    }
    timerName = startIndex < 3 ? "" : httpTag.substring(startIndex, endIndex);
    try
    {
      // Decoding turns '+' into a space and %XX escapes into UTF-8 characters, and a malformed
      // escape makes URLDecoder throw IllegalArgumentException. The page context is compared
      // without decoding.
      timerName = URLDecoder.decode(timerName, "UTF-8");
    }
    catch (UnsupportedEncodingException e)
    {
      throw new RuntimeException("error while decoding timerName", e);
    }

    return match(timerName, timerNamePattern, timerNamePatternMatch) && match(pageContext, pageContextPattern, pageContextPatternMatch);
  }

  @Override
  public boolean isDefault()
  {
    if (!"".equals(timerNamePattern))
    {
      return false;
    }

    if (!"".equals(pageContextPattern))
    {
      return false;
    }

    return (timerNamePatternMatch == MatchTypes.starts && pageContextPatternMatch == MatchTypes.starts);
  }

  @Override
  public FilterCriteriaTypes getFilterCriteriaType()
  {
    return FilterCriteriaTypes.webpage;
  }
}
