/*
 * Captures TIBCO message sends, requests, replies and received messages as messaging attachments
 * on the current thread's trace tag. Each public hook ignores a negative serial number or a null
 * message, then calls addMessageAttachment with a transmission type and an attachment code, which
 * is 8 in the enter hooks and 16 in the exit hooks. That method checks the capture flags and may
 * mark the tag as a new entry point. It then fills the tag's messaging state, reading the subject
 * by reflection, and adds the attachment while the tag is flagged as introspecting.
 */
package com.dynatrace.diagnostics.agent.introspection;

import com.dynatrace.diagnostics.agent.Agent;
import com.dynatrace.diagnostics.agent.DebugFlags;
import com.dynatrace.diagnostics.agent.ExceptionHelper;
import com.dynatrace.diagnostics.agent.Logger;
import com.dynatrace.diagnostics.agent.TraceTag;

import java.lang.reflect.Method;

public class TibcoIntrospection {


    private static final boolean debug = DebugFlags.debugTibcoIntrospectionJava;

    /**
     * Read through the shared static instance. Contents are copied into the tag only when
     * captureContents is true.
     */
    public static class Properties {
        //default false
        public boolean captureContents = false;
    }
    
    public static Properties properties = new Properties();
    
    private static boolean mayCapture() {
        if (debug) {
            Logger.getInstance().log(7,"tibco-mayCapture: " + 
                    Agent.getInstance().isCaptureTibco());
        }
        return Agent.getInstance().isCaptureTibco()
        && Agent.getInstance().isCaptureAndLicenseOk();
    }
    

    /*******************************************************************
     * TIBCO Introspection Methods
     ******************************************************************/
    
    
    public static void MethodEnterOnMsg(final Object tibcoMsg, final int serialNo){
        // A received message is recorded with transmission type 1 at entry.
        if ((serialNo < 0) || tibcoMsg == null) { return; }        
        addMessageAttachment(tibcoMsg, (byte)1, 8);
    }
    
    public static void MethodEnterSend(final Object argThis, final Object tibcoMsg, int serialNo) {
        if ( (serialNo < 0) || tibcoMsg == null) { return; }        
        addMessageAttachment(tibcoMsg, (byte)0, 8);
    }

    /**
     * Only the reply message is recorded, with type 0 and the exit code 16.
     */
    public static void MethodExitSendReply(final Object argThis, final Object replyMsg,
            final Object requestMsg, final int serialNo) {
        if ( (serialNo < 0) || replyMsg == null) { return; }        
        addMessageAttachment(replyMsg, (byte)0, 16); 
    }
    
    public static void MethodEnterSendRequest(final Object argThis, final Object requestMsg, int serialNo) {
        if ( (serialNo < 0) || requestMsg == null) { return; }        
        addMessageAttachment(requestMsg, (byte)0, 8);
    }
    
    /**
     * The response is the first parameter here, unlike the other hooks, and is recorded with type
     * 1 and the exit code 16.
     */
    public static void MethodExitSendRequest(final Object responseMsg, final Object argThis, int serialNo) 
    {
        if ( (serialNo < 0) || responseMsg == null) { return; }        
        addMessageAttachment(responseMsg, (byte)1, 16);
    }

    private static void addMessageAttachment(Object Msg, byte messageType, int attachment){

        if (!mayCapture()) {
            return;
        }

        TraceTag tag = Introspection.checkTag();
        if (tag == null) {
            return;
        }
        
        // Runs before the introspecting flag is set, so a message can start a new tagged path even
        // though its own attachment is added afterwards.
        checkForEntryPoint(tag);
        
        // A local copy of the static reference means one message reads a single Properties
        // instance even if the field is replaced meanwhile.
        final Properties props = properties;

        try {
            // Cleared in the finally, so an exception from the messaging state or toString still
            // leaves the flag false.
            tag.setIntrospecting(true);
            tag.methodState.captureCount = 0;
            
            TraceTag.MessagingState ms = tag.getMessagingState(); 
            ms.destinationName = getTibcoSendSubject(Msg);
            // A null subject covers a missing method, a failed invocation or a null return, and
            // all of them are stored as "unavailable".
            if (ms.destinationName == null) { ms.destinationName = "unavailable"; }
            ms.messageType = 6;

            // message size is not known
            ms.messageSize = -1l;
            ms.transmissionType = messageType; 

            // Contents are cleared otherwise, because the messaging state belongs to the tag and
            // would still hold the previous message's text.
            if (props.captureContents) {ms.messageContents = Msg.toString();}
            else {ms.messageContents = null;}

            tag.addAttachment(attachment);
        }
    
        finally {
            tag.setIntrospecting(false);
        }
    }
    
    
    /**
     * Looks up a public no-argument getSendSubject on the runtime class. Any exception, including
     * a missing method or a non-String result failing the cast, yields null.
     */
    private static String getTibcoSendSubject(final Object message){

        final String retVal;
        
        try {
            final Class<?> c = message.getClass();
            final Method m = c.getMethod("getSendSubject");
            retVal = (String) m.invoke(message);
        }
        catch (final Exception e){
            if (debug) {
                Logger.getInstance().log(7, ExceptionHelper.stackTraceToString(e));
            }
            return null;
        }

        if(retVal == null) {return null;}
        else {return retVal;}
        
    }
    
 
    /**
     * Returns true only when this call tagged the thread. For example, with TIBCO entry points
     * enabled and an untagged tag, it runs the block check, tags the thread and returns true, and
     * a second message on the same thread then returns false.
     */
    private static boolean checkForEntryPoint(final TraceTag tag) {

        // requires Tibco entry points to be enabled and capture/license to be ok
        if ( (Agent.getInstance().isEntryPointTibco()) && (Agent.getInstance().isCaptureAndLicenseOk())) {
            // already tagged: no new entry point needed
            if (tag.isTag()) { return false; }
            Agent.getInstance().checkBlockNewExecPath(tag);
            tag.setTag(true);
            return true;
        }

        return false;
    }
    
    
    
}
