package com.dynatrace.diagnostics.agent.introspection;

import com.dynatrace.diagnostics.agent.Agent;
import com.dynatrace.diagnostics.agent.AgentNative;
import com.dynatrace.diagnostics.agent.BootstrapAgent;
import com.dynatrace.diagnostics.agent.DebugFlags;
import com.dynatrace.diagnostics.agent.ExceptionHelper;
import com.dynatrace.diagnostics.agent.Logger;
import com.dynatrace.diagnostics.agent.TraceTag;

/**
 * Exception introspection may be configured to be only applied:
 * <li>to a set of exception class name masks and </li>
 * <li>an optional list of messages.</li>
*/
public class ExceptionIntrospection {
	
	private static final boolean debug = DebugFlags.debugExceptionIntrospectionJava;
    
	/**
	 * This class holds all informations for the ExceptionIntrospection class
	 * properties
	 * 
	 * Fields:
	 * 
	 * 		boolean includeAllProperties
	 * 					If true, the result of the pattern match is inverted.
	 * 
	 * 		Arrays of configured match masks...
	 * 
	 * 		int patternCount
	 * 					Number of patterns used
	 * 
	 * 		boolean[] isEnabled
	 * 					Pattern enabled?
	 * 
	 * 		String[] throwableClassPatterns
	 * 					Patterns for the throwable class 
	 * 
	 * 		int[] throwableClassPatternMatches
	 * 					Pattern match type for a throwable class pattern
	 * 
	 * 		String[] messagePatterns
	 * 					Patterns for the exception message
	 * 
	 * 		int[] messagePatternMatches
	 * 					Type of match for a pattern
	 * 
     * Constants:
     * 
     * 		MAX_STACKTRACE_SIZE
     * 					default max stack trace size
     * 
     * 		MAX_STACKTRACES_PER_SECOND
     * 					default maximum allowed stacktraces per second
     * 
     * Public settings
     * 
     * 		boolean includeStackTrace = true
     * 					Include stack trace
     * 
	 * 		int maxCapturedStackTraceDepth 	= MAX_STACKTRACE_SIZE
	 * 					Maximum captured stack trace depth
	 * 
	 * 		int maxCapturedStackTracesPerInterval = MAX_STACKTRACES_PER_SECOND
	 * 					Maximum captured stack traces per interval
	 */
	static public class Properties {
		public boolean includeAllProperties = false;
		
	    /**
	     * isEnabled and the four pattern arrays are parallel and indexed from 0 to patternCount -
	     * 1.
	     */
	    public int  patternCount = 0;
	    public boolean[] isEnabled = null;
	    public String[] throwableClassPatterns = null;
	    public int[] throwableClassPatternMatches = null;
	    public String[] messagePatterns = null;
	    public int[] messagePatternMatches = null;
	    public boolean includeStackTrace = true;
	    public int maxCapturedStackTraceDepth = MAX_STACKTRACE_SIZE;
	    public int maxCapturedStackTracesPerInterval = MAX_STACKTRACES_PER_SECOND;
	}
	
	/**
	 * Shared and mutable. Replace the whole object rather than editing its arrays while events are
	 * being checked.
	 */
	static public Properties properties = new Properties();
	
	////////////////////////////////////////////////////////////////////////////
	// Constants / Static
	private static final int MAX_STACKTRACE_SIZE = 32;
	private static final int MAX_STACKTRACES_PER_SECOND = 128;

	// Empty stack trace
    private static final StackTraceElement[] emptyStackTrace = new StackTraceElement[0];
    private static volatile int numStackTraces = 0;
    private static volatile long timeStamp = 0; 
    
	
    /**
     * Re-entry guard keyed on the current tag. The first call marks the tag and returns false; any
     * later call before the flag is cleared returns true. Without a real tag, or with capture
     * disabled, it always returns false.
     */
    public static boolean ExceptionStart()
    {
    	if (!BootstrapAgent.checkStatus(BootstrapAgent.STATUS_AGENT_RUNNING)){
    		return false;
    	}
    	
        if (debug) Logger.getInstance().log(7, "Exception Start entered");

        if (!mayCapture()) {
            return false;
        }

        TraceTag tag = Introspection.checkTag();

        if (tag != null && tag.isTag()) {
            	if (debug) Logger.getInstance().log(7, "tag.isException: "+tag.isException);
                if (tag.isException) {
                	return true;
                }
                else {
                	tag.isException = true; 
                    return false;
                }
        }
        if (debug) Logger.getInstance().log(7, " tag == null");
        return false;
    }
    
    public static void ExceptionEvent(Throwable throwable, int methodId, boolean isException, boolean isError)
    {
    	if (!BootstrapAgent.checkStatus(BootstrapAgent.STATUS_AGENT_RUNNING)){
    		return;
    	}
    	
        if (!mayCapture()) {
            return;
        }

        if (throwable == null) {
            return;
        }

        // Return, if we are in exception introspection
        if (isException) {
        	if (debug) Logger.getInstance().log(7, "we are in exception introspection");
        	return;
        }
        
        TraceTag tag = Introspection.checkTag();
        if (tag == null) {
            return;
        }
        
        // Return unless entry point exceptions are captured or the tag is a real tag
        if (!(Agent.getInstance().isEntryPointException()
            || tag.isTag())) {
            return;
        }
        
        String throwableName = null;
        String message = null;
        
        try {
            throwableName = throwable.getClass().getName();

            // check if we have to introspect this exception
            if (debug) Logger.getInstance().log(7, "throwable: "+throwableName);
            
            message = throwable.getMessage();
            
            // Errors skip the pattern filter and are always recorded once past the earlier guards.
            if (!isError && !checkRules(throwableName, message))
            {
                // exception quality not met
                if (debug) Logger.getInstance().log(7, "checkRules failed");
                return;
            }
        }
        catch (Exception e) {
                if (Logger.getInstance().isLoggable(2)) 
                {
                    Logger.getInstance().log(2, " ExceptionEvent: " + throwableName + " is null");
                }
                if (Logger.getInstance().isLoggable(0)) 
                {
                    Logger.getInstance().log(0, ExceptionHelper.stackTraceToString(e));
                }
        }
        finally{
        	// This runs on every path through the rule check, including the early return when
        	// rules fail, so the mark set by ExceptionStart never outlives this event.
        	tag.isException = false; 
        }
        
        try {
            // Returning here still runs the finally block, so endIntrospection and the flag reset
            // happen either way.
            if (!tag.beginSingleEventIntrospection()) {
                return;
            }
            
            tag.enter();

            tag.methodState.captureCount = 0;

            StackTraceElement[] stackTrace = emptyStackTrace;
            
            // if enabled capture the stack trace, limited per second
            if (properties.includeStackTrace) {
                // Stack traces are rate-limited in windows that restart once more than 1000 ms
                // have passed. With a limit of 128, the 129th exception in a window is still sent,
                // but with an empty stack trace.
                if (timeStamp == 0) {
                	 timeStamp = System.currentTimeMillis();
                }
                long currentTimeStamp  = System.currentTimeMillis();
                if (currentTimeStamp - timeStamp > 1000){
                	numStackTraces = 0; //reset per second
                	timeStamp = currentTimeStamp;
                }
                if (numStackTraces < properties.maxCapturedStackTracesPerInterval){
	                stackTrace = throwable.getStackTrace();
	                numStackTraces++;
                }
            }
           
            // Depth is capped by configuration. A depth of 32 with a 50-frame trace sends 32
            // frames, and an empty or null trace sends 0.
            int stackTraceSize = Math.min(properties.maxCapturedStackTraceDepth,stackTrace == null ? 0 : stackTrace.length);
            // Dont record events if the path is blocked
            if ((tag.pathState.modePathBlocked & 4) != 4){
            	long time = AgentNative.getInstance().tickCount();
            	// Send the exception event
                Agent.getInstance().getEventSender().addExceptionEvent(methodId, time, tag, message, throwableName, stackTrace,stackTraceSize);
            }
        }
        catch (Exception e) {
                if (Logger.getInstance().isLoggable(2)) 
                {
                    Logger.getInstance().log(2, " ExceptionEvent: " + throwableName + " is null");
                }
                if (Logger.getInstance().isLoggable(0)) 
                {
                    Logger.getInstance().log(0, ExceptionHelper.stackTraceToString(e));
                }
        }
        finally{
        	// Mark the end of the introspection
        	tag.endIntrospection();
        	tag.isException = false; 
        }
    }

    private static boolean mayCapture(){
        return Agent.getInstance().isCaptureException() && Agent.getInstance().isCaptureAndLicenseOk();
    }
    
// handmade pattern matching >>>>>>>>>>>>>>>>>>>>>>>>>>
    
    /**
     * Checks the throwable class name and message against the configured patterns.
     */
    private static boolean checkRules(String throwableName, String message)
    {
        // The static reference is read once, so every parallel array used in this call comes from
        // the same Properties instance, even if it is replaced meanwhile.
        Properties props = properties;

        // With no patterns, every exception passes, whatever includeAllProperties is set to.
        if (props.patternCount == 0) {
        	// No patterns defined -> record all exceptions
            if (debug) Logger.getInstance().log(7, "no patterns defined");
            return true;
        }
        
        if (debug) {
        	Logger.getInstance().log(7, "throwableClass: "+throwableName+" message: "+message+
                                                        " includeAllProperties: "+props.includeAllProperties);                      
        }
        
        // some patterns defined
        boolean found = false;
        
        // go thru the list of patterns
        for (int i=0; i<props.patternCount; i++){
            
            if (debug) Logger.getInstance().log(7, 
                                                " isEnabled: "+props.isEnabled[i]+
                                                " throwableClassPattern: "+props.throwableClassPatterns[i]+
                                                " throwableClassPatternMatch: "+props.throwableClassPatternMatches[i]+
                                                " messagePattern: "+props.messagePatterns[i]+
                                                " messagePatternMatch: "+props.messagePatternMatches[i]);
            
            // Check for every rules if fulfilled... if all fulfilled a pattern is matching
            if (props.isEnabled[i] 
                && checkRule(throwableName, props.throwableClassPatterns[i], props.throwableClassPatternMatches[i])
                && checkRule(message, props.messagePatterns[i], props.messagePatternMatches[i])){
                
               found = true;
               
               break; // We found atleast one rule fulfilled
            }
        } 
        
        if (debug) Logger.getInstance().log(7, " found:"+found);
        
        // When includeAllProperties is false, only matching exceptions pass. When it is true, the
        // result is inverted, so matching exceptions are dropped and all others pass.
        return found ^ props.includeAllProperties;
    }
    
    private static boolean checkRule(String string, String pattern, int patternMatch){
        // A null message is tested as an empty string, so it passes an equals rule only with an
        // empty pattern.
        if (string == null) 
        {
            string = "";
        }
        
        // 1: starts with, 2: ends with, 3: contains, 4: equals
        switch (patternMatch) {
            case 1:
                return string.startsWith(pattern);
            case 2:
                return string.endsWith(pattern);
            case 3:
                return string.indexOf(pattern) > -1;
            case 4:
                return string.equals(pattern);
            // An unknown match type counts as a match, so it never excludes an exception.
            default:
                if (Logger.getInstance().isLoggable(5)) 
                {
                    Logger.getInstance().log(5, "Unknown patternMatch!");
                }
                return true;
        }
    }
// <<<<<<<<<<<<<<<<<<<<<<<<<<<<<
}
