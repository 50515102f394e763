package com.dynatrace.diagnostics.agent.introspection;

import com.dynatrace.diagnostics.agent.Agent;
import com.dynatrace.diagnostics.agent.DebugFlags;
import com.dynatrace.diagnostics.agent.EventSender;
import com.dynatrace.diagnostics.agent.ExceptionHelper;
import com.dynatrace.diagnostics.agent.Logger;
import com.dynatrace.diagnostics.agent.TraceTag;

import java.lang.reflect.Method;

/**
 * Introspection for tibco message tagging.
 */
public class TibcoTaggingIntrospection {

    /**
     * Read once at class load, so the flag cannot change for this class while it is running.
     */
    private static final boolean debugPathCorrelation = DebugFlags.debugPathCorrelationJava;

    /**
     * This Method stores th actual tag string in the specified TIBCO Message.
     *
     * @param argThis  The receiver of the method.
     * @param message  The TIBCO Message within which the tag shall be set.
     * @param groupId  The groupId of the sending subsystem.
     * @param linkType 36 inserts a synchronous link, any other value an asynchronous one.
     */
    private static void setTagToTibcoMessage( final Object argThis,
                                              final Object message,
                                              final short groupId,
                                              final int linkType ) {

        // Capture needs both the TIBCO tagging switch and a valid capture licence; see mayCapture.
        if( !mayCapture() )
            return;

        if( message == null )
            return;

        // With no current trace tag there is nothing to propagate, so the message is left
        // untouched.
        TraceTag tag = Introspection.checkTag();
        if( tag == null )
            return;

        try {
            // The finally block runs on every exit from this try, so endIntrospection is called
            // even on this early return and on any reflection failure.
            if( !tag.beginSingleEventIntrospection() )
                return;
            Class msg = message.getClass();
            // The lookup comes before tag.enter, so a message without a public add(String, Object)
            // throws here. The error is logged and no link event is sent.
            Method addField = msg.getMethod( "add", String.class, Object.class );

            tag.enter();

            // When bit value 4 of modePathBlocked is set, the link event is skipped, but the tag
            // string is still written into the message below.
            if( (tag.pathState.modePathBlocked & 4) != 4 ) {

                if( debugPathCorrelation ) {
                    Logger.getInstance().log( 7,
                            "INSERT LINK - JMSTaggingIntrospection (agentId:" + tag.pathState.agentId + ", tagId:"
                                    + tag.pathState.tagId + ", hopCount:" + tag.pathState.tagHopCount + ")" );
                }

                // Both send entry points pass 37, so sends always insert an asynchronous link.
                if( linkType == 36 )
                    EventSender.addInsertLinkEvent( tag );
                else
                    EventSender.addInsertAsyncLinkEvent( tag );
            }

            // dtdTraceTagInfo
            addField.invoke( message, new Object[] { "dtdTraceTagInfo", tag.asString() } );

        } catch( Exception e ) {
            // Checking the level first avoids building the stack trace string when it would not be
            // logged.
            if( Logger.getInstance().isLoggable( 5 ) )
                Logger.getInstance().log( 5, ExceptionHelper.stackTraceToString( e ) );
        } finally {
            tag.endIntrospection();
        }
    }


    /**
     * This method acts as a helper function which extracts the tag string from the TIBCO message by using Java
     * reflection
     * and returns this string at the end.
     *
     * @param tibcoMsg The TIBCO Message containing the tag information which has to extracted.
     *
     * @return The tag string, or null if none is present or it could not be read.
     */
    static String getTagStringFromTibcoMessage( final Object tibcoMsg ) {
        if( tibcoMsg == null )
            return null;

        Class msg = tibcoMsg.getClass();

        try {

            // get( String index )
            Method getField = msg.getMethod( "get", String.class );
            Object property = getField.invoke( tibcoMsg, new Object[] { "dtdTraceTagInfo" } );

            if( property == null )
                return null;

            // A value that is not a String throws ClassCastException here, which is caught, so the
            // caller gets null.
            return (String) property;

        } catch( Exception e ) {
            if( Logger.getInstance().isLoggable( 5 ) )
                Logger.getInstance().log( 5, ExceptionHelper.stackTraceToString( e ) );
        }

        return null;
    }


    /**
     * This methods removes the tag string from the message properties by using Java reflection.
     *
     * @param tibcoMsg The TIBCO Message which serves as the source where the tag shall be removed from.
     */
    static void removeTagStringFromTibcoMessage( final Object tibcoMsg ) {
        if( tibcoMsg == null )
            return;

        Class msg = tibcoMsg.getClass();

        try {

            // removeField( String index )
            Method removeField = msg.getMethod( "removeField", String.class );
            // The field name must match the one written by setTagToTibcoMessage and read by
            // getTagStringFromTibcoMessage.
            removeField.invoke( tibcoMsg, new Object[] { "dtdTraceTagInfo" } );

        } catch( Exception e ) {
            if( Logger.getInstance().isLoggable( 5 ) )
                Logger.getInstance().log( 5, ExceptionHelper.stackTraceToString( e ) );
        }
    }


    /**
     * Called when a message send is entered.
     * It injects a new tag into the message.
     *
     * @param argThis This pointer to the object called on.
     * @param message The TIBCO Message to tag.
     * @param groupId The groupId of the sending subsystem.
     */
    public static void MethodEnterMessageSend( final Object argThis,
                                               final Object message,
                                               final short groupId ) {

        setTagToTibcoMessage( argThis, message, groupId, 37 );
    }


    public static void MethodExitMessageSend( final Object argThis,
                                              final Object message ) {

        // Removes the injected field after the send, so the caller's message object does not keep
        // the tag.
        removeTagStringFromTibcoMessage( message );
    }


    /**
     * Called when a message send request is entered.
     * It injects a new tag into the message.
     *
     * @param argThis This pointer to the object called on.
     * @param message The TIBCO Message to tag.
     * @param groupId The groupId of the sending subsystem.
     */
    public static void MethodEnterMessageSendRequest( final Object argThis,
                                                      final Object message,
                                                      final short groupId ) {

        setTagToTibcoMessage( argThis, message, groupId, 37 );
    }


    public static void MethodExitMessageSendRequest( final Object returnMessage,
                                                     final Object argThis,
                                                     final Object message ) {

        removeTagStringFromTibcoMessage( message );
        // The reply may also carry the field, so it is cleared too. A null reply is ignored.
        removeTagStringFromTibcoMessage( returnMessage );
    }


    /**
     * This methods starts the sub path when a message is received.
     *
     * @param message The received TIBCO Message containing the tag string.
     */
    public static void MethodEnterOnMsg( final Object message ) {

        // Must be balanced by endSubPath in MethodExitOnMsg for the same message.
        MessageTaggingIntrospection.startSubPath( message, 1 );
    }


    /**
     * This method ends the sub path when the message handling is finished.
     *
     * @param message The received TIBCO Message.
     */
    public static void MethodExitOnMsg( final Object message ) {

        MessageTaggingIntrospection.endSubPath( message );
    }


    private static boolean mayCapture() {
        return Agent.getInstance().isCaptureTibcoTagging() && Agent.getInstance().isCaptureAndLicenseOk();
    }


}
