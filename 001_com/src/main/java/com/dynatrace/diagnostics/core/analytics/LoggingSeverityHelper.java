package com.dynatrace.diagnostics.core.analytics;

import com.dynatrace.diagnostics.core.analytics.logging.AbstractJavaLoggingResolver;
import com.dynatrace.diagnostics.core.analytics.logging.DotnetLoggingResolver;
import com.dynatrace.diagnostics.core.analytics.logging.JULResolver;
import com.dynatrace.diagnostics.core.analytics.logging.Log4J2Resolver;
import com.dynatrace.diagnostics.core.analytics.logging.Log4JResolver;
import com.dynatrace.diagnostics.core.analytics.logging.LogbackResolver;
import com.dynatrace.diagnostics.core.analytics.logging.LoggingResolver;
import com.dynatrace.diagnostics.core.analytics.logging.NativeLoggingResolver;
import com.dynatrace.diagnostics.core.analytics.logging.PHPLoggingResolver;
import com.dynatrace.diagnostics.core.analytics.logging.SAPResolver;
import com.dynatrace.diagnostics.core.datacenter.shared.PurePathNodeInfoIdentifier;

/**
 * General purpose class helping to resolve log severity levels.
 */
public class LoggingSeverityHelper {

	/**
	 * Order matters: the first resolver whose handlesClass accepts the class name wins, for the
	 * identifier, for the level text and for the API name.
	 */
	private static final AbstractJavaLoggingResolver[] resolvers = new AbstractJavaLoggingResolver[] { new LogbackResolver(), new Log4J2Resolver(), new Log4JResolver(), new SAPResolver() };
	/**
	 * Kept out of the array on purpose: it is only the fallback for level text when no Java
	 * resolver claims the class.
	 */
	private static final AbstractJavaLoggingResolver julResolver = new JULResolver();
	private static final LoggingResolver phpResolver = new PHPLoggingResolver();
	private static final LoggingResolver nativeResolver = new NativeLoggingResolver();
    private static final DotnetLoggingResolver dotnetResolver = new DotnetLoggingResolver();
	 
	/**
	 * Searches if the class name equals to one the known logging framework clients. If it finds out that this
	 * class implements any of the supported frameworks then corresponding resolver will return the corresponding
	 * {@link PurePathNodeInfoIdentifier}.
	 * 
	 * Method returns the generic Java log identifier if the argument is null or the class is unknown.
	 * 
	 * @param className The class name of the logging client
	 */
	private static PurePathNodeInfoIdentifier getIdentifierForClass(String className) {
	  // A missing class name falls back to the generic Java log identifier, the same as an unknown
	  // class.
	  if (className == null) {
	    return PurePathNodeInfoIdentifier.EXECPATHNODE_JAVALOG;
	  }
	  for (int i = 0; i < resolvers.length; i++) {
      if (resolvers[i].handlesClass(className)) {
        return resolvers[i].getNodeInfoIdentifier();
      }
	  }
	  return PurePathNodeInfoIdentifier.EXECPATHNODE_JAVALOG;
	}
  
  /**
   * A null class name gives the bare number. An unknown class is named by the JUL resolver
   * instead, unlike getIdentifierForClass, which returns the generic identifier.
   */
  private static String getLevelAsStringForClass(String className, int severity) {
    if (className == null)  {
      return Integer.toString(severity);
    }
    
    for (int i = 0; i < resolvers.length; i++) {
      if (resolvers[i].handlesClass(className)) {
        return resolvers[i].getLoggingLevelAsString(severity);
      }
    }
    return julResolver.getLoggingLevelAsString(severity);
  }
  
  private static String getPhpLevelAsString(String className, int severity) {
    // PHP levels are named only when the PHP resolver claims the class; otherwise the bare number
    // is returned.
    if (className == null || !phpResolver.handlesClass(className)) {
      return Integer.toString(severity);
    } else {
      return phpResolver.getLoggingLevelAsString(severity);
    }
  }
  
	/**
	 * Method returns value of given logging level as a String, resolved by the technology's logging resolver
	 * (.NET, Java, PHP or native). Returns the int as a String for all other technologies.
	 * 
	 * @param technology The technology of the logged level.
	 * @param className The name of the class invoking the logging methods.
	 * @param loggingLevel The logging level ordinal from the enumeration.
	 * @return The String representation of the given logging level, or the int as a String if the logging level is unknown to
	 *         the library.
	 */
	public static String getLoggingLevelAsString(int technology, String className, int loggingLevel) {
	  // Technology codes: 2 is .NET, 1 Java, -128 PHP, 4 native. Any other code returns the level
	  // unchanged as text, e.g. technology 3 with level 5 gives "5".
	  if (technology == 2) { // .NET
	    return dotnetResolver.getLoggingLevelAsString(loggingLevel);
	  } else if (technology == 1) { // Java
	    return getLevelAsStringForClass(className, loggingLevel);
	  } else if (technology == -128) { // PHP
	    return getPhpLevelAsString(className, loggingLevel);
	  } else if (technology == 4) { // native
      return nativeResolver.getLoggingLevelAsString(loggingLevel);
    } else {
	    return Integer.toString(loggingLevel);
	  }
	}

	/**
	 * Provides <code>PurePathNodeInfoIdentifier</code> for the given logging framework class.
	 * Will return <code>PurePathNodeInfoIdentifier.EXECPATHNODE_LOG</code> for any unknown technology.
	 */
	public static PurePathNodeInfoIdentifier getLogIdentifier(int technology, String className) {
	  // Native (4) has no branch here and, like any other unknown code, gets EXECPATHNODE_LOG.
	  if (technology == 2) { // .NET
	    return dotnetResolver.getNodeInfoIdentifier(className); 
	  } else if (technology == 1) { // Java
  	  return getIdentifierForClass(className);
	  } else if (technology == -128) { // PHP
	    return PurePathNodeInfoIdentifier.EXECPATHNODE_PHP_LOGGING;
	  }
	  return PurePathNodeInfoIdentifier.EXECPATHNODE_LOG;
	}
	
	/**
	 * Method returns the name of the API - Logback, Log4J 2, Log4J 1 or SAP, based on the class which invokes the framework
	 * functionality.
	 * 
	 * @param className The name of the class invoking the logging method.
	 * @return The name of the framework resolved from the class name provided. If the framework represented by the given 
	 *         class is unknown then returns "Log".  
	 */
	public static String getAPI(String className) {
	  // JUL classes also end up as "Log", because the JUL resolver is not in the array.
	  if (className == null) {
	    return "Log";
	  }
	  
	  for (int i = 0; i < resolvers.length; i++) {
      if (resolvers[i].handlesClass(className)) {
        return resolvers[i].getAPI();
      }
    }
		return "Log";
	}

}
