/*
 * Turns raw CAS UEM field values into normalized strings, using aggregation rules parsed from XML.
 * normalize dispatches by field. Page titles and user action names go through an ordered list of
 * regex rules. Source and target URLs go through URI rules, looked up first by exact id, then by
 * regex, then by host. All other fields are only passed through encodeSpecialChars. For URLs, the
 * chosen rule picks the base and its parameter groups pick which query parameters are appended.
 * "-" marks a value that is empty, unmatched or excluded, and the parsed config set in the
 * constructor is the only state.
 */
package com.dynatrace.diagnostics.core.dcrum;

import com.dynatrace.diagnostics.core.dcrum.configuration.CasUemXmlCfg;
import com.dynatrace.diagnostics.core.dcrum.configuration.GlobParamType;
import com.dynatrace.diagnostics.core.dcrum.configuration.LglobParamType;
import com.dynatrace.diagnostics.core.dcrum.configuration.PageOrActionRule;
import com.dynatrace.diagnostics.core.dcrum.configuration.ParamsType;
import com.dynatrace.diagnostics.core.dcrum.configuration.PatternParamType;
import com.dynatrace.diagnostics.core.dcrum.configuration.RegexParamType;
import com.dynatrace.diagnostics.core.dcrum.configuration.RglobParamType;
import com.dynatrace.diagnostics.core.dcrum.configuration.SimpleParamType;
import com.dynatrace.diagnostics.core.dcrum.configuration.UriType;
import com.dynatrace.diagnostics.core.dcrum.CasUemField;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

public class CasUemDataNormalizerImpl implements CasUemDataNormalizer
{
  private static final Logger logger = Logger.getLogger(CasUemDataNormalizerImpl.class.getName());

  /**
   * Rule set with one page rule and one user action rule that both include any value whole through
   * the single group of (.*). It also has two static regex URI rules, for http and https, that are
   * enabled, define no params and have definedParamsOnly false, so a matching URL keeps its
   * no-params form.
   */
  public static final String DEFAULT_CONFIG = "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>"
      + "<aggregationRules>"
        + "<version><dynaTrace>5.6.0.5527</dynaTrace><console>12.2.0.151</console></version>"
        + "<userActions>"
          + "<userAction>"
            + "<name>(.*)</name>"
            + "<inclusionPolicy>include</inclusionPolicy>"
          + "</userAction>"
        + "</userActions>"
        + "<pageNames>"
          + "<pageName>"
            + "<name>(.*)</name>"
            + "<inclusionPolicy>include</inclusionPolicy>"
          + "</pageName>"
        + "</pageNames>"
        + "<uris>"
          + "<uri>"
            + "<regexId>(http://.*)</regexId>"
            + "<staticRegex>true</staticRegex>"
            + "<name></name>"
            + "<definedParamsOnly>false</definedParamsOnly>"
            + "<disable>false</disable>"
          + "</uri>"
          + "<uri>"
            + "<regexId>(https://.*)</regexId>"
            + "<staticRegex>true</staticRegex>"
            + "<name></name>"
            + "<definedParamsOnly>false</definedParamsOnly>"
            + "<disable>false</disable>"
          + "</uri>"
        + "</uris>"
      + "</aggregationRules>";
  
  /**
   * Null when the constructor got null or empty XML; normalize then applies no rules at all.
   */
  private final CasUemXmlCfg config;
  
  /**
   * Any exception thrown by CasUemXmlCfg while reading the XML propagates to the caller, so no
   * normalizer exists for bad XML.
   */
  public CasUemDataNormalizerImpl(String configXml) throws Exception {
    if (configXml == null || configXml.isEmpty()) {
      this.config = null;
    } else {
      this.config = new CasUemXmlCfg(configXml);
    }
  }

  /**
   * StringUtils.isEmpty treats both null and a zero-length value as empty, so either one gives "-"
   * before the config or the field is looked at.
   */
  @Override
  public String normalize(CasUemField field, CharSequence value)
  {
    if (StringUtils.isEmpty(value))
      return "-";
    
    String str = value.toString();
    
    if (this.config == null)
      return CasUemNormalizerUtil.encodeSpecialChars(str);
    
    switch (field)
    {
      case PAGE_TITLE:
        return normalizePageOrAction(str, this.config.getPageRules());

      case USER_ACTION_NAME:
        return normalizePageOrAction(str, this.config.getActionRules());

      // Source and target URLs share the same URI rule list.
      case SOURCE_URL:
      case TARGET_URL:
        return normalizeUri(str, this.config.getUriRules());
        
      default:
        return CasUemNormalizerUtil.encodeSpecialChars(str);
    }
  }
  
  /**
   * The first rule whose regex is found anywhere in the value, case-insensitively, decides the
   * result: an include rule yields a group, an exclude rule yields "-". If no rule matches, the
   * result is "-". Each regex is compiled again on every call.
   */
  private static String normalizePageOrAction(String pageOrAction, List<PageOrActionRule> rules)
  {
    for (PageOrActionRule rule : rules)
    {
      // Only the rule's regex goes through normalizeChars; the value is matched as given.
      String regexp = CasUemNormalizerUtil.normalizeChars(rule.getRegexp());
      
      Matcher m = Pattern.compile(regexp, Pattern.CASE_INSENSITIVE).matcher(pageOrAction);
      if (m.find())
      {
        if (logger.isLoggable(Level.FINE))
          logger.log(Level.FINE, String.format("normalizePageOrAction(): pageOrAction=%s ; matchesPattern=%s", pageOrAction, regexp));
        
        String res = "-";
        // Group 1 is used only when the regex has exactly one group; with zero or several groups,
        // the whole match is used. Example: rule (.*) on "Home Page" gives group 1 "Home Page".
        if (rule.include())
          res = m.groupCount() == 1 ? m.group(1) : m.group();
                
        return CasUemNormalizerUtil.encodeSpecialChars(res);
      }
    }
    
    return "-";
  }
  
  /**
   * Returns "-" when the URI can't be parsed, no rule matches, or the chosen rule excludes it.
   * Otherwise it returns the encoded base URL with any matched parameters appended.
   */
  private static String normalizeUri(String uri, List<UriType> rules)
  {
    CasUemURI casUemURI = CasUemURI.createCasUemRI(uri);
    if (casUemURI == null)
      return "-";
    
    // Lookup order is exact id, then regex, then host, and within each kind the earliest rule in
    // the list wins.
    UriType rule = findIdRule(casUemURI, rules); // URI
    if (rule == null)
    {
      rule = findRegexRule(casUemURI, rules); // regex
      if (rule == null)
        rule = findHostRule(casUemURI, rules); // host
    }
    
    if (rule == null)
      return "-";
    
    boolean include = true;
    // Only non-host rules honour disable; a null disable flag counts as enabled.
    if (!rule.isHostType())
      include = rule.isDisable() != null && rule.isDisable() ? false : true;
    
    String paramValue = null;
    if (include)
    {
      // A non-empty paramValue always starts with "?". Example: definedParamsOnly true and no
      // group matches, so paramValue is null and the result is "-".
      if (rule.getParams() != null && rule.getParams().size() > 0)
      {
        paramValue = matchParamsGroups(casUemURI, rule.getParams());
        include = paramValue != null && !paramValue.isEmpty() || !rule.isDefinedParamsOnly();
        if (include && paramValue != null && !paramValue.isEmpty() && !rule.isDefinedParamsOnly())
          include = true;
      }
      else
        include = !rule.isDefinedParamsOnly();
          
      if (rule.getName() != null && !rule.getName().isEmpty())
        ;
    }
    
    if (include)
    {
      // The base comes from the rule kind: an id rule uses the no-params URL, a regex rule uses a
      // regex group, and a host rule uses the scheme and host.
      if (rule.isIdType())
        uri = casUemURI.getNoParamsUrl();
      else if (rule.isRegexType())
      {
        String noParenthesisRegex = CasUemNormalizerUtil.cutPartInParenthesis(rule.getRegexId());
        // When cutPartInParenthesis returns something other than the regex, group 1 of the
        // no-params URL is used. If there is no match or the regex has more than one group, uri
        // keeps the original input, parameters included.
        if (!rule.getRegexId().equals(noParenthesisRegex))
        {
          Matcher rm0 = Pattern.compile(rule.getRegexId(), Pattern.CASE_INSENSITIVE).matcher(casUemURI.getNoParamsUrl());
          if (rm0.find() && rm0.groupCount() == 1)
            uri = rm0.group(1);
        }
        else
          uri = casUemURI.getNoParamsUrl();
      }
      else if (rule.isHostType())
        uri = casUemURI.getSchemeAndHost();
      
      if (paramValue != null && !paramValue.isEmpty() && !"&".equals(paramValue) )
        uri += paramValue;
    }
    
    return include ? CasUemNormalizerUtil.encodeSpecialChars(uri) : "-";
  }
  
  /**
   * Tries each parameter group in order and keeps the first one that yields a non-empty string.
   * Example: group A yields "" and group B yields "a=1&b", so the result is "?a=1&b". Null means
   * no group matched.
   */
  private static String matchParamsGroups(CasUemURI casUemURI, List<ParamsType> paramsGroups)
  {
    String paramValue = "?";
    
    for (ParamsType group : paramsGroups)
    {
      paramValue += matchParamsGroup(casUemURI, group);
      if ("?".equals(paramValue))
        continue;
      else
      {
        if (logger.isLoggable(Level.FINE))
          logger.log(Level.FINE, String.format("paramsGroup matched:paramsGroup=%s", group.getSimpleOrGlobOrLglob()));
        
        break;
      }
    }
    
    return "?".equals(paramValue) ? null : paramValue;
  }
  
  /**
   * Every spec in the group must match, or the whole group yields "". Matched URI parameters come
   * out sorted by their index and joined with "&", followed by any regex matches on the query.
   */
  private static String matchParamsGroup(CasUemURI casUemURI, ParamsType paramsGroups)
  {
    String paramValue = "";
    List<CasUemURIParam> params = casUemURI.getParams();
    // A URI without parameters returns "" before any spec is tried, so regex specs on the query
    // are not tried either.
    if (params == null || params.size() <= 0)
      return paramValue;
    
    List<CasUemURIParam> groupParams = new ArrayList<CasUemURIParam>(), queryParams = new ArrayList<CasUemURIParam>();
    for (Object obj : paramsGroups.getSimpleOrGlobOrLglob())
    {
      CasUemURIParam uriPatternMatched = null;
      String queryPatternMatched = null;
      
      if (obj instanceof SimpleParamType)
        uriPatternMatched = findSimpleParam(params, (SimpleParamType)obj);
      else if (obj instanceof GlobParamType)
        uriPatternMatched = findGlobParam(params, (GlobParamType)obj);
      else if (obj instanceof LglobParamType)
        uriPatternMatched = findLglobParam(params, (LglobParamType)obj);
      else if (obj instanceof RglobParamType)
        uriPatternMatched = findRglobParam(params, (RglobParamType)obj);
      else if (obj instanceof PatternParamType)
        uriPatternMatched = findPatternParam(params, (PatternParamType)obj);
      else if (obj instanceof RegexParamType)
        queryPatternMatched = matchRegexParam(casUemURI.getQuery(), (RegexParamType)obj);
      
      // matchRegexParam returns "" rather than null on no match, so a regex spec never makes the
      // group fail; it just adds nothing.
      if (queryPatternMatched != null)
      {
        if (!queryPatternMatched.isEmpty())
          queryParams.add(new CasUemURIParam(-1, queryPatternMatched));
        
        continue;
      }
      
      if (uriPatternMatched != null)
      {
        // Insertion keeps groupParams in ascending index order, and equal indexes go after
        // existing ones. Example: indexes 3, then 1, then 2 give [1,2,3].
        if (groupParams.size() == 0)
          groupParams.add(uriPatternMatched);
        else
        {
          for (int i =0; i < groupParams.size(); i++)
          {
            if (groupParams.get(i).getIdx() > uriPatternMatched.getIdx())
            {
              groupParams.add(i, uriPatternMatched);
              break;
            }
            else if (i == groupParams.size() - 1)
            {
              groupParams.add(uriPatternMatched);
              break;
            }
          }
        }
      }
      else
      {
        // Reached when a non-regex spec finds no parameter, or when the spec is of none of the
        // listed types.
        if (logger.isLoggable(Level.FINE))
          logger.log(Level.FINE, String.format("paramsGroup not matched:paramsGroup=%s", obj));
        
        return "";
      }
    }
    
    // URI parameters are joined first, so regex query matches always come after them whatever
    // their position in the URI.
    for (CasUemURIParam uriParam : groupParams)
      if (uriParam != null)
      {
        if (!"".equals(paramValue))
          paramValue += "&";
       
        paramValue += uriParam.getParam();
      }
    
    for (CasUemURIParam queryParam : queryParams)
      if (queryParam != null)
      {
        if (!"".equals(paramValue))
          paramValue += "&";
       
        paramValue += queryParam.getParam();
      }
    
    return paramValue;
  }
  
  /**
   * Prefix match ignoring case. The returned param keeps the URI index but holds only the
   * configured id, so the value is dropped. Example: id "sid" with param "SID=abc" gives "sid".
   */
  private static CasUemURIParam findGlobParam(List<CasUemURIParam> patternParams, GlobParamType globParam)
  {
    for (CasUemURIParam uriParam : patternParams)
      if (uriParam.getParam().toLowerCase().startsWith(globParam.getId().toLowerCase()))
        return new CasUemURIParam(uriParam.getIdx(), globParam.getId());
    
    return null;
  }
  
  /**
   * Prefix match ignoring case that returns the URI parameter whole, value included.
   */
  private static CasUemURIParam findLglobParam(List<CasUemURIParam> patternParams, LglobParamType lglobParam)
  {
    for (CasUemURIParam uriParam : patternParams)
      if (uriParam.getParam().toLowerCase().startsWith(lglobParam.getId().toLowerCase()))
        return uriParam;
    
    return null;
  }
  
  /**
   * Suffix match ignoring case that returns the URI parameter whole.
   */
  private static CasUemURIParam findRglobParam(List<CasUemURIParam> patternParams, RglobParamType rglobParam)
  {
    for (CasUemURIParam uriParam : patternParams)
      if (uriParam.getParam().toLowerCase().endsWith(rglobParam.getId().toLowerCase()))
        return uriParam;
    
    return null;
  }
  
  /**
   * Whole-parameter equality ignoring case; the first equal parameter is returned.
   */
  private static CasUemURIParam findSimpleParam(List<CasUemURIParam> patternParams, SimpleParamType simpleParam)
  {
    for (CasUemURIParam uriParam : patternParams)
      if (uriParam.getParam().equalsIgnoreCase(simpleParam.getId()))
        return uriParam;
    
    return null;
  }
  
  /**
   * Needs a case-insensitive prefix match on the id, and the rest of the parameter must fully
   * match the regex. The result is the id plus group 1, or the whole match when the regex has no
   * group. Example: id "page=", regex (\d+) and param "page=42" give "page=42".
   */
  private static CasUemURIParam findPatternParam(List<CasUemURIParam> patternParams, PatternParamType patternParam)
  {
    for (CasUemURIParam uriParam : patternParams)
      if (uriParam.getParam().toLowerCase().startsWith(patternParam.getId().toLowerCase()))
      {
        String uriParamNoPrefix = uriParam.getParam().substring(patternParam.getId().length(), uriParam.getParam().length());
        // String.matches needs the whole remainder to match, and case-sensitively, unlike the
        // prefix test. A failing parameter is skipped and the search goes on.
        if (!uriParamNoPrefix.matches(patternParam.getRegex()))
          continue;
        
        String regexVal = "";
        Matcher rm0 = Pattern.compile(patternParam.getRegex()).matcher(uriParamNoPrefix);
        if (rm0.find())
        {
          if (rm0.groupCount() == 0)
            regexVal = rm0.group(0);
          else if (rm0.groupCount() > 0)
            regexVal = rm0.group(1);
        }
        
        return new CasUemURIParam(uriParam.getIdx(), patternParam.getId() + regexVal);
      }
    
    return null;
  }

  /**
   * Returns the first case-insensitive match of the regex anywhere in the query, or "" when there
   * is none.
   */
  private static String matchRegexParam(String query, RegexParamType regexParam)
  {
    String regexVal = "";
    
    Matcher rm0 = Pattern.compile(regexParam.getRegexId(), Pattern.CASE_INSENSITIVE).matcher(query);
    if (rm0.find())
      regexVal += rm0.group();
      
    return regexVal;
  }
  
  /**
   * Exact string equality between the normalized scheme and host and the normalized, lowercased
   * hostId of each host rule.
   */
  private static UriType findHostRule(CasUemURI casUemURI, List<UriType> rules)
  {
    String host = CasUemNormalizerUtil.normalizeChars(casUemURI.getSchemeAndHost());
    for (UriType rule : rules)
      if (rule.isHostType())
      {
        boolean matchesPattern = host.equals(CasUemNormalizerUtil.normalizeChars(rule.getHostId()).toLowerCase());
        
        if (logger.isLoggable(Level.FINE))
          logger.log(Level.FINE, String.format("rule:hostId=%s, matchesPattern=%s", rule.getHostId(), matchesPattern));
        
        if (matchesPattern)
          return rule;
      }
    
    return null;
  }
  
  /**
   * Each regex rule is searched, not fully matched, in the lowercased no-params URL, so a regex
   * matching any substring selects the rule.
   */
  private static UriType findRegexRule(CasUemURI casUemURI, List<UriType> rules)
  {
    String url = casUemURI.getNoParamsUrl().toLowerCase();
    for (UriType rule : rules)
      if (rule.isRegexType())
      {
        boolean matchesPattern = Pattern.compile(CasUemNormalizerUtil.normalizeChars(rule.getRegexId()), Pattern.CASE_INSENSITIVE).matcher(url).find();
        
        if (logger.isLoggable(Level.FINE))
          logger.log(Level.FINE, String.format("rule:regexId=%s, matchesPattern=%s", rule.getRegexId(), matchesPattern));
        
        if (matchesPattern)
          return rule;
      }
    
    return null;
  }
  
  /**
   * Exact equality between the lowercased no-params URL and each id rule's lowercased, normalized
   * id.
   */
  private static UriType findIdRule(CasUemURI casUemURI, List<UriType> rules)
  {
    String url = casUemURI.getNoParamsUrl().toLowerCase();
    for (UriType rule : rules)
      if (rule.isIdType())
      {
        boolean matchesPattern = url.equals(CasUemNormalizerUtil.normalizeChars(rule.getId().toLowerCase()));
        if (matchesPattern)
        {
          if (logger.isLoggable(Level.FINE))
            logger.log(Level.FINE, String.format("rule:id=%s, matchesPattern=%s", rule.getId(), matchesPattern));
          
          return rule;
        }
      }
    
    return null;
  }
}
