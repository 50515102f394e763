/*
 * Turns log calls into log events on a trace tag, for java.util.logging records (LogEvent) and for
 * loggers reached by reflection (LogEventSAP, LogEventLog4j). Each entry method checks the capture
 * flags and the tag, gets severity, logger name, level value and message, and filters them through
 * checkRules against the shared static properties. Events that pass are sent between
 * beginSingleEventIntrospection and endIntrospection. The static initializer only logs any
 * reflection permission that is missing.
 */
package com.dynatrace.diagnostics.agent.introspection;

import com.dynatrace.diagnostics.agent.Agent;
import com.dynatrace.diagnostics.agent.AgentNative;
import com.dynatrace.diagnostics.agent.DebugFlags;
import com.dynatrace.diagnostics.agent.ExceptionHelper;
import com.dynatrace.diagnostics.agent.Logger;
import com.dynatrace.diagnostics.agent.TraceTag;

import java.lang.reflect.Method;
import java.lang.reflect.ReflectPermission;
import java.security.Permission;
import java.util.logging.LogRecord;

public class LogIntrospection {

  private static final boolean debug = DebugFlags.debugLogIntrospectionJava;

  // Data structure for the cached properties

  public static class Properties {
    /**
     * When true, checkRules inverts its result, so matching rules exclude events instead of
     * including them.
     */
    public boolean includeAllProperties = false;
    /**
     * Number of rules; checkRules reads index i of all five arrays for i below this, so each needs
     * at least patternCount entries.
     */
    public int patternCount = 0;
    /**
     * A false entry makes checkRules skip that rule entirely.
     */
    public boolean isEnabled[] = null;
    public String severityPatterns[] = null;
    /**
     * Match codes for checkRule: 4 equals, 1 startsWith, 2 endsWith, 3 contains; any other code
     * matches everything.
     */
    public int severityPatternMatches[] = null;
    public String loggerNamePatterns[] = null;
    public int loggerNamePatternMatches[] = null;
  }

  /**
   * checkRules reads this reference once per call, so one check sees a single Properties object
   * even if the field is replaced meanwhile.
   */
  public static Properties properties = new Properties();

  static {
    Permission[] needed = getPermissionsNeeded();
    // A missing permission is only logged; the class still loads and later reflective calls may
    // fail inside the capture methods.
    Permission[] unsatisfied = Tools.checkPermissions(needed);
    if (unsatisfied.length > 0) {
      // simply log an error message
      Logger.getInstance().log(5, "Unsatisfied Permissions - Logging Sensor might not work");
      for (int i = 0; i < unsatisfied.length; ++i) {
        Logger.getInstance().log(5, "  " + unsatisfied[i]);				
      }
    }
  }

   /**
    * All filters, including checkRules, run before beginSingleEventIntrospection, so a filtered
    * record never opens an introspection.
    */
   public static void LogEvent(int methodId, LogRecord logRecord) {
    if (debug) Logger.getInstance().log(7, "Entering LogEvent");
    if (!mayCapture()) {
      if (debug) Logger.getInstance().log(7, "mayCapture is false");
      return;
    }
    if (logRecord == null) {
      if (debug) Logger.getInstance().log(7, "logRecord was null");
      return;
    }
    TraceTag tag = Introspection.checkTag();
    if (tag == null) // this code does not activate tagging!
      return;
    String severity = logRecord.getLevel().getName();
    String loggerName = logRecord.getLoggerName();
    if (!checkRules(severity, loggerName)) { 
      if (debug) Logger.getInstance().log(7, "checkRules failed");
      return;
    }
    // endIntrospection in finally also runs when beginSingleEventIntrospection returns false.
    try {
      if (!tag.beginSingleEventIntrospection()) {
        return;
      }
      tag.enter();
      tag.methodState.captureCount = 0;
      int levelValue = logRecord.getLevel().intValue();
      // Bit 4 of modePathBlocked suppresses only the send; the tag is still entered. E.g. 5 has
      // bit 4 set, so no event; 3 does not, so the event is sent.
      if ((tag.pathState.modePathBlocked & 4) != 4) {
        long timeStamp = AgentNative.getInstance().tickCount();
        Agent.getInstance().getEventSender().addLogEvent(methodId, timeStamp, tag, logRecord.getMessage(), levelValue, logRecord.getLoggerName());
      }
    } finally {
      tag.endIntrospection();
    }
  }

  /**
   * argThis is the logger object and logRecord the record; unlike LogEvent, the tag is checked
   * before the null record.
   */
  public static void LogEventSAP(Object argThis, int methodId, Object logRecord) {
    if (debug) Logger.getInstance().log(7, "Entering LogEventSAP");
    if (!mayCapture()) {
      if (debug) Logger.getInstance().log(7, "mayCapture is false");
      return;
    }
    TraceTag tag = Introspection.checkTag();
    if (tag == null) // this code does not activate tagging!
      return;
    if (logRecord == null) {
      if (debug) Logger.getInstance().log(7, "logRecord was null");
      return;
    }
    try {
      if (!tag.beginSingleEventIntrospection()) {
        return;
      }

      // use reflection since the logger and record types are only known
      // at runtime
      String loggerName = null;
      String severity = null;
      int levelValue = -1;
      String message = null;
      // A failure here is only logged: values read before it are kept, the rest stay null or -1,
      // and checkRules still decides. E.g. if getSeverity fails, severity is null, which checkRule
      // treats as "".
      try {
        Method m = argThis.getClass().getMethod("getName");
        if (!m.isAccessible()) m.setAccessible(true);
        loggerName = (String)m.invoke(argThis);
        if (loggerName == null) loggerName = "";

        m = logRecord.getClass().getMethod("getSeverity");
        if (!m.isAccessible()) m.setAccessible(true);
        levelValue = ((Integer)m.invoke(logRecord)).intValue();
        // E.g. a severity of 450 gives "Warning" for the rule check, while 450 itself is sent as
        // the level value.
        severity = getSAPLevelString(levelValue);

        m = logRecord.getClass().getMethod("getMessage");
        if (!m.isAccessible()) m.setAccessible(true);
        message = (String)m.invoke(logRecord); 
      } catch (Exception e) {
        if (Logger.getInstance().isLoggable(5))
          Logger.getInstance().log(5, " LogEventSAP: " + ExceptionHelper.getMessage(e));
        if (Logger.getInstance().isLoggable(2))
          Logger.getInstance().log(2, ExceptionHelper.stackTraceToString(e));
      }
      if (!checkRules(severity, loggerName)) { 
        if (debug) Logger.getInstance().log(7, "checkRules failed");
        return;
      }
      tag.enter();
      tag.methodState.captureCount = 0;
      if ((tag.pathState.modePathBlocked & 4) != 4) {
        long timeStamp = AgentNative.getInstance().tickCount();    
        Agent.getInstance().getEventSender().addLogEvent(methodId, timeStamp, tag, message, levelValue, loggerName);
      }
    } finally {
      tag.endIntrospection();
    }
  }

  /**
   * Unlike LogEventSAP, a reflection failure here drops the event, and checkRules runs inside the
   * reflection try.
   */
  public static void LogEventLog4j(Object argThis, int methodId, Object level, Object message) {
    if (!mayCapture())
      return;
    TraceTag tag = Introspection.checkTag();
    if (tag == null) // this code does not activate tagging!
      return;
    try {
      if (!tag.beginSingleEventIntrospection())
        return;
      String loggerName = null;
      String severity = null;
      int levelValue = Integer.MAX_VALUE;
      try {
        Class classLevel = level.getClass();
        Method method = classLevel.getMethod("toInt");
        if (!method.isAccessible()) method.setAccessible(true);
        Object objectLevelValue = method.invoke(level);
        // A null toInt result falls back to Integer.MAX_VALUE, the same value the variable starts
        // with.
        if (objectLevelValue == null)
          levelValue = Integer.MAX_VALUE;
        else
          levelValue = ((Integer)objectLevelValue).intValue();

        method = classLevel.getMethod("toString");
        if (!method.isAccessible()) method.setAccessible(true);
        Object objectSeverity = method.invoke(level);
        severity = (String)objectSeverity;

        Class classLogger = argThis.getClass();
        method = classLogger.getMethod("getName");
        if (!method.isAccessible()) method.setAccessible(true);
        Object objectName = method.invoke(argThis);
        // loggerName stays null when getName returns null; checkRule treats it as "".
        if (objectName != null)
          loggerName = objectName.toString();

        if (!checkRules(severity, loggerName)) { 
          if (debug) Logger.getInstance().log(7, "checkRules failed");
          // This return still passes through the outer finally, so endIntrospection runs.
          return;
        }

      } catch (Exception e) {
        if (Logger.getInstance().isLoggable(6))
          Logger.getInstance().log(6, "Cannot capture Log Request: " + ExceptionHelper.getMessage(e));
        return;  // problem during reflection!
      }

      tag.enter();
      tag.methodState.captureCount = 0;
      if ((tag.pathState.modePathBlocked & 4) != 4) {
        long timeStamp = AgentNative.getInstance().tickCount();
        // The message object is passed on as received, without conversion to a string.
        Agent.getInstance().getEventSender().addLogEvent(methodId, timeStamp, tag, message, levelValue, loggerName);
      }
    } finally {
      tag.endIntrospection();
    }
  }

  private static boolean mayCapture() {
    return Agent.getInstance().isCaptureLogger() && Agent.getInstance().isCaptureAndLicenseOk();
  }

  /**
   * Returns true when the event should be captured. The first enabled rule whose severity and
   * logger-name patterns both match sets found. E.g. a rule WARNING/4 with com./1: severity
   * "WARNING" and logger "com.x" match, so the event is captured, or excluded if
   * includeAllProperties is true. With patternCount 0, found is false, so events are captured only
   * when includeAllProperties is true.
   */
  private static boolean checkRules(String severity, String loggerName) {
    Properties props = properties;
    boolean found = false;
    if (debug) Logger.getInstance().log(7, "severity: "+severity+" loggerName: "+loggerName+" includeAllProperties: "+props.includeAllProperties);
    for (int i=0; i < props.patternCount; i++) {
      if (debug) Logger.getInstance().log(7, " isEnabled: "+props.isEnabled[i]+" severityPattern: "+props.severityPatterns[i]+" severityPatternMatch: "+props.severityPatternMatches[i]+" loggerNamePattern: "+props.loggerNamePatterns[i]+" loggerNamePatternMatch: "+props.loggerNamePatternMatches[i]);
      if (!props.isEnabled[i]) 
        continue; // skip this rule
      if (checkRule(severity,props.severityPatterns[i], props.severityPatternMatches[i])
          && checkRule(loggerName,props.loggerNamePatterns[i], props.loggerNamePatternMatches[i])) {
        found = true;
        break; // this rule matches: stop scanning!
      }
    }
    if (debug) Logger.getInstance().log(7, " found:"+found);
    // if includeAllProperties is true we exclude the matching entries 
    if (props.includeAllProperties)
      return !found;
    else
      // if includeAllProperties is false we include the matching entries
      return found;
  }

  /**
   * A null name is compared as "", so it equals or contains only an empty pattern.
   */
  private static boolean checkRule(String name, String rulePattern, int matchType) {
    if (name == null)
      name = "";
    switch (matchType) {
      case 4:
        return name.equals(rulePattern);
      case 1:
        return name.startsWith(rulePattern);
      case 2:
        return name.endsWith(rulePattern);
      case 3:
        return name.indexOf(rulePattern) > -1;
      default:
        if (Logger.getInstance().isLoggable(5))
          Logger.getInstance().log(5, "Unknown patternMatch!");
        // Unknown codes match, so a bad rule does not block events.
        return true;
    }
  }

  /**
   * Maps ranges: below 100 All, 100 to 199 Debug, 200 to 299 Path, 300 to 399 Info, 400 to 499
   * Warning, 500 to 599 Error, 600 to 700 inclusive Fatal, exactly 701 None, exactly 800 Group.
   * E.g. 700 gives Fatal, and 750 or 801 gives Unknown.
   */
  private static String getSAPLevelString(int levelValue) {
    if (levelValue < 100)
      return "All";
    else
    if (levelValue < 200)
      return "Debug";
    else
    if (levelValue < 300)
      return "Path";
    else
    if (levelValue < 400)
      return "Info";
    else
    if (levelValue < 500)
      return "Warning";
    else
    if (levelValue < 600)
      return "Error";
    else
    if (levelValue <= 700)
      return "Fatal";
    else
    if (levelValue == 701)
      return "None";
    else
    if (levelValue == 800)
      return "Group";
    return "Unknown";
  }

  /**
   * Needed because the reflective capture methods call setAccessible(true); the static initializer
   * checks this list.
   */
  public static Permission[] getPermissionsNeeded() {
    return new Permission[] {
        new ReflectPermission("suppressAccessChecks"),
    };
  } 

}
