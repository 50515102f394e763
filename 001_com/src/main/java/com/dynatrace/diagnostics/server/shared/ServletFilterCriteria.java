/*
 * Filters execution paths by their URI and query string, checking each with its own pattern and
 * MatchTypes mode through the inherited match helper. Both patterns start empty with starts-with
 * matching, and isDefault reports that as the default state. While both patterns are empty or
 * null, the criteria is not considered and every path passes.
 */
package com.dynatrace.diagnostics.server.shared;

import com.dynatrace.diagnostics.util.serializer.SerializedBy;

@SerializedBy("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
public class ServletFilterCriteria extends ExecPathFilterCriteria
{
  private static final long serialVersionUID = 1L;

  private String uriPattern = "";
  private MatchTypes uriPatternMatch = MatchTypes.starts;
  private String queryPattern = "";
  private MatchTypes queryPatternMatch = MatchTypes.starts;

  public ServletFilterCriteria()
  {
  }

  public String getUriPattern()
  {
    return uriPattern;
  }

  public void setUriPattern(String uriPattern)
  {
    this.uriPattern = uriPattern;
  }

  public MatchTypes getUriPatternMatch()
  {
    return uriPatternMatch;
  }

  public void setUriPatternMatch(MatchTypes uriPatternMatch)
  {
    this.uriPatternMatch = uriPatternMatch;
  }

  public String getQueryPattern()
  {
    return queryPattern;
  }

  public void setQueryPattern(String queryPattern)
  {
    this.queryPattern = queryPattern;
  }

  public MatchTypes getQueryPatternMatch()
  {
    return queryPatternMatch;
  }

  public void setQueryPatternMatch(MatchTypes queryPatternMatch)
  {
    this.queryPatternMatch = queryPatternMatch;
  }

  @Override
  public boolean toConsider()
  {
    return (uriPattern != null && !"".equals(uriPattern)) || (queryPattern != null && !"".equals(queryPattern));
  }

  @Override
  public boolean match(ExecPathFilterSourceInterface execPath)
  {
    if (!toConsider())
    {
      return true;
    }
    
    // Both parts must match, and an empty pattern still takes part. For example, pattern "" with
    // starts accepts any URI, including null, while a null query fails against pattern "abc".
    return match(execPath.getUri(), uriPattern, uriPatternMatch) && match(execPath.getQuery(), queryPattern, queryPatternMatch);
  }

  @Override
  public boolean isDefault()
  {
    // Unlike toConsider, this does not treat a null pattern as default, and both match modes must
    // also still be starts.
    return ("".equals(uriPattern) && "".equals(queryPattern) && uriPatternMatch == MatchTypes.starts
        && queryPatternMatch == MatchTypes.starts);
  }

  @Override
  public FilterCriteriaTypes getFilterCriteriaType()
  {
    return FilterCriteriaTypes.servlet;
  }
}
