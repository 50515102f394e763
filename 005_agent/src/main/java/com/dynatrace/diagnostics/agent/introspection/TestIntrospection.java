/*
 * Records the outcome of a Java test on the current thread's trace tag. Both entry points return
 * early unless the agent is running, Java test capture and capture/license checks pass, and a tag
 * exists. They then set the tag's test state and add the same attachment code. TestEnd marks
 * success, while TestFailure stores the throwable's stack trace and marks failure. When the debug
 * flag is set, each early return is logged at level 7.
 */
package com.dynatrace.diagnostics.agent.introspection;

import com.dynatrace.diagnostics.agent.Agent;
import com.dynatrace.diagnostics.agent.BootstrapAgent;
import com.dynatrace.diagnostics.agent.DebugFlags;
import com.dynatrace.diagnostics.agent.ExceptionHelper;
import com.dynatrace.diagnostics.agent.Logger;
import com.dynatrace.diagnostics.agent.TraceTag;

public class TestIntrospection{

    private static final boolean debug = DebugFlags.debugTestIntrospectionJava;
    
    /**
     * Holds no options. It exists only so the public static properties field has a type.
     */
    public static class Properties { 
    }

    public static Properties properties = new Properties();

    /**
     * Both checks go through the agent singleton and must both be true, so a disabled test capture
     * or a failed capture/license check stops all recording.
     */
    private static boolean mayCapture() {
        return Agent.getInstance().isCaptureJavaTests() && Agent.getInstance().isCaptureAndLicenseOk();
    }
    
 
    public static void TestEnd() {
    	if (!BootstrapAgent.checkStatus(BootstrapAgent.STATUS_AGENT_RUNNING)) {return;}

        if (debug) {Logger.getInstance().log(7, "Test End entered");}
        
        if (!mayCapture()) {
            if (debug) {Logger.getInstance().log(7, "myCapture == false");}
            return;
        }
        
        TraceTag tag = Introspection.checkTag();
        if (tag == null) {
            if (debug) {Logger.getInstance().log(7, "tag == null");}
            return;
        }
        
        if (!tag.isTag()) {
            if (debug) {Logger.getInstance().log(7, "tag.isTag() == false"); }            
            tag.setTag(false);
        }
        
        // The failed flag is reset before the attachment is added, so a failure recorded earlier
        // on this tag is not reported for this test end.
        tag.getTestState().failed = false;
        tag.addAttachment(4194304);
    }
    
    public static void TestFailure(final Throwable exception) {
    	if (!BootstrapAgent.checkStatus(BootstrapAgent.STATUS_AGENT_RUNNING)) {return;}

        if (debug) {Logger.getInstance().log(7, "Test Failure entered");}

        if (!mayCapture()) {
            if (debug) {Logger.getInstance().log(7, "myCapture == false"); }
            return;
        }
        
        // A null throwable returns before the tag is looked up, so a failure without an exception
        // records nothing.
        if (exception == null) {
            if (debug) {Logger.getInstance().log(7, "exception == null");}
            return;
        }

        final TraceTag tag = Introspection.checkTag();
        if (tag == null) {
            if (debug) {Logger.getInstance().log(7, "tag == null");}
            return;
        }
        
        // Any Exception raised while recording is logged and swallowed rather than thrown back to
        // the caller. The finally runs endIntrospection on every path that enters this block.
        try {
                                
            if (!tag.isTag()) {
                if (debug) {Logger.getInstance().log(7, "tag.isTag() == false"); }            
                tag.setTag(false);
            }
            tag.beginIntrospection();

            // The class name is used only for the debug log line.
            final String throwable  = exception.getClass().getName();
            if (debug) {Logger.getInstance().log(7, "throwable: " + throwable);}
            
            final String stackTrace = ExceptionHelper.stackTraceToString(exception);

            // The whole stack trace is stored as the failure message, not just the exception's
            // message text.
            tag.getTestState().failureMessage = stackTrace;
            tag.getTestState().failed = true;
            
            tag.addAttachment(4194304);
            
        }
        
        catch (final Exception ex) {        
            if (Logger.getInstance().isLoggable(2)){
                Logger.getInstance().log(2, " Test Event: " + ex.getMessage());
            }
            if (Logger.getInstance().isLoggable(0)){
                Logger.getInstance().log(0, ExceptionHelper.stackTraceToString(ex));
            }
        }
    	
    	finally {
    		tag.endIntrospection();
    	}
    }



}
