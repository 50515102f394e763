/*
 * Carries trace tags across JMS messages using reflection on whatever message object is
 * intercepted. Send interceptors write the current thread's TraceTag as the string property
 * "dtdTraceTagInfo" through setObjectProperty. Receive interceptors read that property back and
 * load it into the thread's tag, emit start-path or async-link events, and then strip the property
 * from the message. Listener and entry-point hooks delegate sub-path start and end to
 * MessageTaggingIntrospection. The per-tag messaging flag isTagCreatedByJMSReceive is set by the
 * receive hooks and read by the send, insert-link and entry-point hooks, and each tag change is
 * bracketed by beginIntrospection and endIntrospection.
 */
package com.dynatrace.diagnostics.agent.introspection;

import com.dynatrace.diagnostics.agent.Agent;
import com.dynatrace.diagnostics.agent.DebugFlags;
import com.dynatrace.diagnostics.agent.EventSender;
import com.dynatrace.diagnostics.agent.ExceptionHelper;
import com.dynatrace.diagnostics.agent.Logger;
import com.dynatrace.diagnostics.agent.TraceTag;

import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class JMSTaggingIntrospection 
{
	/**
	 * Read once at class load; it only decides whether the level-7 path-correlation trace lines
	 * are written.
	 */
	private static final boolean debugPathCorrelation = DebugFlags.debugPathCorrelationJava;

	/**
	 * Writes only when capture is allowed, the message is non-null, and the thread's tag either is
	 * active or was created by a JMS receive. Inside the first single-event introspection it
	 * writes the full tag string and may emit an async-link event; otherwise it writes the
	 * previous-tag string. Reflection failures are logged at level 5 and swallowed, so the send
	 * itself goes on.
	 */
	private static void setTagToJMSMessage(Object thiz, Object msgObj, short contextId)
	{
		if (!mayCapture())
			return;
		
		if (msgObj == null)
			return;
		
		TraceTag tag = Introspection.checkTag();
		
		if (null == tag || (!tag.isTag() && !tag.getMessagingState().isTagCreatedByJMSReceive))
			return;
		
		try 
		{
			if (!tag.beginIntrospection()) 
				return;
			
			Class messageClass = msgObj.getClass();
			// The method is resolved on the runtime class of the message, so any object exposing
			// setObjectProperty(String, Object) works; both Class arguments are loaded on first
			// use and cached in the static fields.
			Method setObjectPropertyMethod = messageClass.getMethod("setObjectProperty", new Class[] { stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String")), objectClass != null ? objectClass : (objectClass = loadClass("java.lang.Object")) });

			if (tag.beginSingleEventIntrospection()) 
			{
				tag.enter();
					
				// Bit 4 of modePathBlocked suppresses only the event, not the property write: a
				// value of 6 gives 6 & 4 = 4 and no event, while 3 gives 0 and an event is sent.
				if ((tag.pathState.modePathBlocked & 4) != 4)
				{
					if (debugPathCorrelation) Logger.getInstance().log(7, "INSERT LINK - JMSTaggingIntrospection (agentId:" + tag.pathState.agentId + ", tagId:" + tag.pathState.tagId + ", hopCount:" + tag.pathState.tagHopCount +")");
					EventSender.addInsertAsyncLinkEvent(tag);
				}
				
				setObjectPropertyMethod.invoke(msgObj, new Object[] { "dtdTraceTagInfo", tag.asString() });
			}
			else
				setObjectPropertyMethod.invoke(msgObj, new Object[] { "dtdTraceTagInfo", tag.asPrevTagString() });
		} 
		catch (Exception e) 
		{
			if (Logger.getInstance().isLoggable(5))
				Logger.getInstance().log(5, ExceptionHelper.stackTraceToString(e));
		} 
		finally 
		{
			// Runs after a swallowed exception and also when beginIntrospection returned false,
			// because those returns happen inside the try.
			tag.endIntrospection();
		}
	}

	/**
	 * Returns null for a null message, an absent property or any reflection failure; a non-String
	 * property value makes the cast throw, which is caught and also yields null.
	 */
	static String getTagStringFromJMSMessage(Object msgObj) 
	{	
		if (msgObj == null)
			return null;
		
		Class messageClass = msgObj.getClass();
		Method getObjectPropertyMethod;
		
		try
		{
			getObjectPropertyMethod = messageClass.getMethod("getObjectProperty", new Class[]{ stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String")) });
			
			Object ret = getObjectPropertyMethod.invoke(msgObj, new Object[]{ "dtdTraceTagInfo" });

			if (ret == null)
				return null;
			else
				return (String)ret;
		}
		catch (Exception e)
		{
			if (Logger.getInstance().isLoggable(5))
				Logger.getInstance().log(5, ExceptionHelper.stackTraceToString(e));
			
			return null;
		}
	}

	/**
	 * Removes the tag by copy, clear and restore: every property is read into a map,
	 * clearProperties wipes the message, then each entry except the tag key is set back. A failure
	 * before clearing leaves the message unchanged; a single entry that cannot be restored is
	 * logged and skipped so the rest are still restored.
	 */
	static void removeTagStringFromJMSMessage(Object msgObj) 
	{
		if (msgObj == null)
			return;
		
		Class messageClass = msgObj.getClass();
		Method getObjectPropertyMethod;
		Method getPropertyNamesMethod;
		Method clearPropertiesMethod;
		Method setObjectPropertyMethod;
		try 
		{
			getObjectPropertyMethod = messageClass.getMethod("getObjectProperty", new Class[]{ stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String")) });
			getPropertyNamesMethod = messageClass.getMethod("getPropertyNames", new Class[0]);
			clearPropertiesMethod = messageClass.getMethod("clearProperties", new Class[0]);
			setObjectPropertyMethod = messageClass.getMethod("setObjectProperty", new Class[] { stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String")), objectClass != null ? objectClass : (objectClass = loadClass("java.lang.Object")) });
			
			Map props = new HashMap();
			Enumeration en = (Enumeration)getPropertyNamesMethod.invoke(msgObj, new Object[0]);
			// A null enumeration is treated as no properties, so the message is still cleared.
			while (en != null && en.hasMoreElements()) 
			{
				Object key = en.nextElement();
				props.put(key, getObjectPropertyMethod.invoke(msgObj, new Object[] { key }));
			}

			clearPropertiesMethod.invoke(msgObj, new Object[0]);

			for(Iterator i = props.entrySet().iterator(); i.hasNext(); )
			{
				Map.Entry entry = (Map.Entry)i.next();
				Object key = entry.getKey();
				// Keys are compared through toString, so any key object whose text equals the tag
				// name is dropped.
				if (key.toString().equals("dtdTraceTagInfo"))
					continue;
				try
				{
					setObjectPropertyMethod.invoke(msgObj, new Object[] { key, entry.getValue() });
				}
				catch(Exception e)
				{
					if (debugPathCorrelation) 
					{
						if (Logger.getInstance().isLoggable(7))
							Logger.getInstance().log(7, "Unable to set property \"" + key + "\" to the message");
						if (Logger.getInstance().isLoggable(7))
							Logger.getInstance().log(7, "Caused by: " + e.getCause());
					} 
					else 
					{
						if (Logger.getInstance().isLoggable(2))
							Logger.getInstance().log(2, "Unable to set property \"" + key + "\" to the message");
						if (Logger.getInstance().isLoggable(2))
							Logger.getInstance().log(2, "Caused by: " + e.getCause());
					}
				}
			}
		} 
		catch (Exception e) 
		{
			if (Logger.getInstance().isLoggable(5))
				Logger.getInstance().log(5, ExceptionHelper.stackTraceToString(e));
		}
	}

	/* interceptors for the message sender */
	public static void methodEnterJMSMessageProducerSend(Object thiz, Object msgObj, short contextId) 
	{
		// Both send hooks share one path; the intercepted producer or publisher plays no part in
		// tagging.
		setTagToJMSMessage(thiz, msgObj, contextId);
	}

	public static void methodEnterJMSTopicPublisherPublish(Object thiz, Object msgObj, short contextId) 
	{
		setTagToJMSMessage(thiz, msgObj, contextId);
	}

	
	/* interceptors for the message receiver */
	public static void methodExitJMSMessageConsumerReceiveStartPath(Object msgObj) 
	{
		// Starts a new path from the tag carried in a received message, unless the thread already
		// holds an active tag.
		if (msgObj == null)
			return;
		
		TraceTag tag = Introspection.checkTag();
		if (null == tag)
			return;
		
		if (tag.isTag())
		{
			// An already tagged thread only counts the receive as an ignored sub-path; no tag is
			// read and the property stays on the message.
			tag.ignoredSubPathCount++;			
			if (debugPathCorrelation) Logger.getInstance().log(7, "SKIPPING START PATH - JMSTaggingIntrospection (agentId:" + tag.pathState.agentId + ", tagId:" + tag.pathState.tagId + ")");
			return;
		}
        
        try
        {
            if (!tag.beginIntrospection())
            	return;
                
            String tagStr = getTagStringFromJMSMessage(msgObj);
            
            if (tagStr == null)
            {
            	// Clearing the flag makes the later insert-link and entry-point hooks do nothing
            	// for this receive.
            	tag.getMessagingState().isTagCreatedByJMSReceive = false;
                return;
            }
            
            tag.readAndSetFromString(tagStr);

            if ((tag.pathState.modePathBlocked & 4) != 4)
            {
            	if (debugPathCorrelation) Logger.getInstance().log(7, "START PATH - JMSTaggingIntrospection - methodExitJMSMessageConsumerReceive (agentId:" + tag.pathState.agentId + ", tagId:" + tag.pathState.tagId + ", prevAgentid:" + tag.pathState.prevAgentId + ", prevTagId:" + tag.pathState.prevTagId + ", prevHopCount:" + tag.pathState.prevTagHopCount + ")");
            	Agent.getInstance().getEventSender().addStartPathEvent(tag);
            }	
            
            // The flag is set even when bit 4 blocked the start-path event, so the insert-link and
            // entry-point hooks still act.
            tag.getMessagingState().isTagCreatedByJMSReceive = true;            
            removeTagStringFromJMSMessage(msgObj);
        } 
        finally 
        {
        	tag.endIntrospection();
        }
	}

	public static void methodExitJMSMessageConsumerReceiveInsertLink(Object msgObj) 
	{
		if (msgObj == null)
			return;
		
        TraceTag tag = Introspection.checkTag();
        if (null == tag)
            return;
		
		// With receive entry-point capture switched off, the flag is cleared so
		// methodEnterJMSReceiveEntryPoint and methodExitJMSReceiveEntryPoint also skip.
		if (!mayCaptureJMSReceiveEntryPoint())
		{
			tag.getMessagingState().isTagCreatedByJMSReceive = false;
			return;
		}
		
		if (tag.getMessagingState().isTagCreatedByJMSReceive)
	    {
			try
			{
				if (!tag.beginIntrospection())
					return;

		        tag.enter();
		        
		        if ((tag.pathState.modePathBlocked & 4) != 4)
		        {
		            if (debugPathCorrelation) Logger.getInstance().log(7, "INSERT LINK - JMSTaggingIntrospection (agentId:" + tag.pathState.agentId + ", tagId:" + tag.pathState.tagId + ", hopCount:" + tag.pathState.tagHopCount +")");
		            EventSender.addInsertAsyncLinkEvent(tag);
		        }
		        
				// Records the node just linked as the previous hop in pathState.
				tag.pathState.prevAgentId = tag.pathState.agentId;
				tag.pathState.prevTagId = tag.pathState.tagId;
				tag.pathState.prevTagHopCount = tag.pathState.tagHopCount;
			}
			finally
			{
                tag.endIntrospection();
            }
	    }
	}
	
	public static void methodExitJMSMessageConsumerReceiveEndPath(Object msgObj) 
	{
		if (msgObj == null)
			return;
		
   		// The end-of-path work is delegated with the message itself.
   		MessageTaggingIntrospection.endSubPath(msgObj);
	}

	public static void methodEnterJMSMessageListenerOnMessage(Object msgObj) 
	{
		if (msgObj == null)
			return;
		
    	MessageTaggingIntrospection.startSubPath(msgObj, 0);

	}
	
	public static void methodExitJMSMessageListenerOnMessage(Object msgObj) 
	{
		if (msgObj == null)
			return;
		
    	MessageTaggingIntrospection.endSubPath(msgObj);

	}

	public static void methodEnterJMSReceiveEntryPoint() 
	{
        // Acts only after a receive set the flag and while the thread holds no active tag; it then
        // reinitializes the tag values and emits a fresh start-path event.
        TraceTag tag = Introspection.checkTag();
        if (null == tag)
            return;
        
        if (tag.getMessagingState().isTagCreatedByJMSReceive == false)
        	return;

		if (tag.isTag()) 
		{
			tag.ignoredSubPathCount++;
			if (debugPathCorrelation) Logger.getInstance().log(7, "SKIPPING START PATH - JMSTaggingIntrospection (agentId:" + tag.pathState.agentId + ", tagId:" + tag.pathState.tagId + ")");
			return;
		}
		
		try
		{
			if (!tag.beginIntrospection())
				return;
			
			tag.initTagValues();
			tag.getMessagingState().isTagCreatedByJMSReceive = true;
			
			if ((tag.pathState.modePathBlocked & 4) != 4)
			{
				if (debugPathCorrelation) Logger.getInstance().log(7, "START PATH - JMSTaggingIntrospection - methodEnterJMSReceiveEntryPoint (agentId:" + tag.pathState.agentId + ", tagId:" + tag.pathState.tagId + ", prevAgentid:" + tag.pathState.prevAgentId + ", prevTagId:" + tag.pathState.prevTagId + ", prevHopCount:" + tag.pathState.prevTagHopCount + ")");
				Agent.getInstance().getEventSender().addStartPathEvent(tag);
			}
		}
		finally
		{
			tag.endIntrospection();
		}
	}
	
	public static void methodExitJMSReceiveEntryPoint() 
	{
        TraceTag tag = Introspection.checkTag();
        if (null == tag)
            return;
        
        if (tag.getMessagingState().isTagCreatedByJMSReceive == false)
        	return;
        
    	// No message exists at this point, so endSubPath is called with null.
    	MessageTaggingIntrospection.endSubPath(null);

	}

	
	
	
	
	private static boolean mayCapture()
	{
		// Sending requires both the JMS tagging switch and capture-and-license to be on.
		return Agent.getInstance().isCaptureJmsTagging() && Agent.getInstance().isCaptureAndLicenseOk();
	}

	private static boolean mayCaptureJMSReceiveEntryPoint()
	{
		return Agent.getInstance().isCaptureJmsReceiveEntryTagging() && Agent.getInstance().isCaptureAndLicenseOk();
	}

	
    /**
     * Wraps ClassNotFoundException in NoClassDefFoundError; being an Error, it passes through the
     * catch (Exception) blocks above, although their finally blocks still run.
     */
    static Class loadClass(String clazz)
    {
    	try
    	{
			return Class.forName(clazz);
    	}
    	catch (ClassNotFoundException cnfe)
    	{
    		Error err = new NoClassDefFoundError();
    		err.initCause(cnfe);
    		throw err;
    	}
    }
    
    /**
     * Assigned lazily by the inline ternaries without locking; two threads racing on first use
     * both store the same Class object.
     */
    static Class stringClass;
    static Class objectClass;
}
