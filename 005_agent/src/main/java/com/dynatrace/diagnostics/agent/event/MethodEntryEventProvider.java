/*
 * Serializes a method entry event into an event buffer. The record holds the method id and serial
 * number, then a tick count and CPU time pair, then the captured arguments, then the trace tag
 * header, then one block per attachment flag set on the tag. Callers first store the per-event
 * values in a shared Context through MethodEntryContext, and write later reads them back from
 * tag.context, so setContext must run before write for that tag. Attachment blocks go out in a
 * fixed order that a reader of the buffer has to follow. A BufferOverflowException from any
 * EventBuffer call leaves write at once and skips everything after it.
 */
package com.dynatrace.diagnostics.agent.event;

import com.dynatrace.diagnostics.agent.BufferOverflowException;
import com.dynatrace.diagnostics.agent.EventBuffer;
import com.dynatrace.diagnostics.agent.Logger;
import com.dynatrace.diagnostics.agent.TraceTag;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MethodEntryEventProvider extends EventProvider {
	/**
	 * Written in place of an attribute value that is null.
	 */
	private static final String SUD_ATTRIBUTE_NULL_REPRESENTATION = "null";
	/**
	 * Written in place of an attribute value whose toString throws.
	 */
	private static final String SUD_ATTRIBUTE_TOSTRING_ERRONOUS_REPRESENTATION = "<unable to query value>";

	@Override
	public final int getEventType() {
		return 1;
	}

    /**
     *  Static context for "Method Entry" Event
     */
    public static final class MethodEntryContext {

        /**
         *  Stores all values of a method entry event in the context.
         *
         * @param methodId ID of current method
         * @param serialNo serial of current method
         * @param proxy    is the event a proxy event
         */
    	public final static void setContext(Context context, int methodId, int serialNo, long agent_tick_count, long cpu_time, boolean delayedEvent, boolean proxy) {
            // Each value goes into a generic Context slot (int0, int1, long1, long0, boolean0,
            // boolean1), and the getters below read the same slots, so moving a value to another
            // slot means changing both its setter and its getter.
            setMethodId(context, methodId);
            setSerialNo(context, serialNo);
            setAgentTickCount(context, agent_tick_count);
            setCurrentThreadCpuTime(context, cpu_time);
            setDelayedEvent(context, delayedEvent);
            setProxyEvent(context, proxy);
        }

        /**
         * The proxy flag lives in boolean1 and the delayed flag in boolean0; write checks the
         * delayed flag first.
         */
        public static boolean isProxyEvent(Context context) { return context.boolean1; }

        public static void setProxyEvent(Context context, boolean proxyEvent) { context.boolean1 = proxyEvent; }

        static final void setMethodId(Context context, int methodId) { context.int0 = methodId; }

        static final int getMethodId(Context context) { return context.int0; }

        static final void setSerialNo(Context context, int serialNo) { context.int1 = serialNo; }

        static final int getSerialNo(Context context) { return context.int1; }

        static final void setDelayedEvent(Context context, boolean delayedEvent) { context.boolean0 = delayedEvent; }

        static final boolean isDelayedEvent(Context context) { return context.boolean0; }

        static final void setCurrentThreadCpuTime(Context context, long cpuTime) { context.long0 = cpuTime; }

        static final long getCurrentThreadCpuTime(Context context) { return context.long0; }

        static final void setAgentTickCount(Context context, long agentTickCount) { context.long1 = agentTickCount; }

        static final long getAgentTickCount(Context context) { return context.long1; }
    }

	/**
	 * Catches every Throwable, Errors included, so a faulty attribute's toString never breaks
	 * serialization of the whole event.
	 */
	private static String getSUDAttributeAsString(Object attribute) {
		if(attribute == null) {
			return SUD_ATTRIBUTE_NULL_REPRESENTATION;
		}

		try {
			return attribute.toString();
		}
		catch(Throwable t) {
			return SUD_ATTRIBUTE_TOSTRING_ERRONOUS_REPRESENTATION;
		}
	}

	/**
	 * Layout: five strings, an entry point byte (1 or 0), header size and body size as two ints,
	 * the header block, then request attributes and session attributes. A null or empty header map
	 * writes only a count of 0.
	 */
	private boolean webRequest(long bufferPtr, TraceTag.ServletState servletState) throws BufferOverflowException {
		EventBuffer.putString(bufferPtr, servletState.clientIP);
        EventBuffer.putString(bufferPtr, servletState.requestMethod);
        EventBuffer.putString(bufferPtr, servletState.uri);
        EventBuffer.putString(bufferPtr, servletState.queryString);
        EventBuffer.putString(bufferPtr, servletState.httpTag);
		EventBuffer.put(bufferPtr, servletState.entryPoint ? (byte) 1 : (byte) 0);
		
		EventBuffer.putInt2(bufferPtr, servletState.requestHeaderSize, servletState.requestBodySize);
        
        if (servletState.requestHeaders != null && !servletState.requestHeaders.isEmpty()) {
            EventBuffer.putInt(bufferPtr, servletState.requestHeaders.size());
            final Set<Map.Entry<String, List<String>>> set1 = servletState.requestHeaders.entrySet();
            Iterator<Map.Entry<String, List<String>>> itr1 = set1.iterator();
            while (itr1.hasNext()) {
                final Map.Entry<String, List<String>> entry1 = itr1.next();
                EventBuffer.putString(bufferPtr, entry1.getKey());
                List<String> valueList = entry1.getValue();
                // Each header's value count comes just before its values, so a reader knows how
                // many strings to take; every value list must be non-null.
                EventBuffer.putInt(bufferPtr, valueList.size());
                for (int i = 0; i < valueList.size(); ++i) {
                    EventBuffer.putString(bufferPtr, valueList.get(i));
                }
            }
        } else {
            EventBuffer.putInt(bufferPtr, 0);
        }
        
        putServletAttribute(bufferPtr, servletState.requestAttributes);
        putServletAttribute(bufferPtr, servletState.sessionAttributes);

        return true;
	}

	/**
	 * Writes a count and then key and value string pairs; null or empty maps write just 0. Keys
	 * are cast to String, so any other key type throws ClassCastException. Values pass through
	 * getSUDAttributeAsString, so a null value is sent as "null".
	 */
	private static final void putServletAttribute(long bufferPtr, Map requestAttributes) throws BufferOverflowException {
		if(requestAttributes == null || requestAttributes.isEmpty()) {
			EventBuffer.putInt(bufferPtr, 0);
			return;
		}

		EventBuffer.putInt(bufferPtr, requestAttributes.size());

        final Set<Map.Entry> attrSet = requestAttributes.entrySet();
        Iterator<Map.Entry> itr = attrSet.iterator();

        while (itr.hasNext()) {
            final Map.Entry entry = itr.next();
            String key = (String) entry.getKey();
            EventBuffer.putString(bufferPtr, key);
            Object attribute = entry.getValue();
            String valueStr = getSUDAttributeAsString(attribute);
            EventBuffer.putString(bufferPtr, valueStr);
        }
	}

	/**
	 * Unlike the other helpers, this one's result depends on sendMessageAttachment, and false
	 * makes write stop before later attachments.
	 */
	private boolean messaging(long bufferPtr, TraceTag.MessagingState messagingState) throws BufferOverflowException {
		return sendMessageAttachment(bufferPtr, messagingState);
	}

	private boolean jndi(long bufferPtr, TraceTag.JndiState jndiState) throws BufferOverflowException {
        EventBuffer.putString(bufferPtr, jndiState.lookupName);
        return true;
	}

	private boolean ejb(long bufferPtr, TraceTag.EJBState ejbState) throws BufferOverflowException {
        EventBuffer.put(bufferPtr, ejbState.ejbType);
        return true;
	}

	private boolean sync(long bufferPtr, TraceTag.SyncState syncState) throws BufferOverflowException {
        EventBuffer.putLong(bufferPtr, syncState.syncTime);
        return true;
	}

	/**
	 * Reads waitTime from the same SyncState that sync uses, so both blocks can come from one
	 * state object.
	 */
	private boolean wait(long bufferPtr, TraceTag.SyncState syncState) throws BufferOverflowException {
        EventBuffer.putLong(bufferPtr, syncState.waitTime);
        return true;
	}

	private boolean euWebRequest(long bufferPtr, TraceTag.EuWebRequestState euWebRequestState) throws BufferOverflowException {
		EventBuffer.putString(bufferPtr, euWebRequestState.sessionCookie);
		EventBuffer.putString(bufferPtr, euWebRequestState.pageContextCookie);
		EventBuffer.putString(bufferPtr, euWebRequestState.referrer);
		EventBuffer.putInt(bufferPtr, euWebRequestState.requestID);
		return true;
	}

	
    /**
     * Writes the statement, then a bind parameter count and key and value string pairs. A null
     * value is sent as an empty string, and every key must be non-null because toString is called
     * on it.
     */
    private boolean sql(long bufferPtr, TraceTag.JdbcState jdbcState) throws BufferOverflowException {
        EventBuffer.putString(bufferPtr, jdbcState.sql);

        if (jdbcState.sqlBindParams != null && !jdbcState.sqlBindParams.isEmpty()) {
            EventBuffer.putInt(bufferPtr, jdbcState.sqlBindParams.size());
            final Set<Map.Entry> set = jdbcState.sqlBindParams.entrySet();
            Iterator<Map.Entry> itr = set.iterator();
            while (itr.hasNext()) {

                Map.Entry item = itr.next();
                Object key = item.getKey();
                Object value = item.getValue();
                String stringVal = "";
                if (value != null)
                    stringVal = value.toString();


                // The isLoggable check avoids building the log string when level 2 is off.
                if (Logger.getInstance().isLoggable(2))
                    Logger.getInstance().log(2, "key:" + key.toString() + " value:" + stringVal);

                EventBuffer.putString(bufferPtr, key.toString());
                EventBuffer.putString(bufferPtr, stringVal);
            }
        } else {
            EventBuffer.putInt(bufferPtr, 0);
        }
        
        

        // Runs only after every field has been written; if a BufferOverflowException is thrown
        // earlier, the JDBC state is not cleared.
        jdbcState.clear();
        return true;
    }

	/**
	 * It additionally writes all captured data associated with the trace tag.
	 * That will be
	 * - servlet request
	 * - messaging
	 * - jndi lookup
	 * - ejb call
	 * - synchronized
	 * - wait
	 * - sql
	 * - end user web request
	 *
	 * @see com.dynatrace.diagnostics.agent.event.EventProvider#write(long, com.dynatrace.diagnostics.agent.TraceTag)
	 */
	@Override
	public final boolean write(long bufferPtr, final TraceTag tag) throws BufferOverflowException {

		final Context c = tag.context;

		// Method id and serial number, as stored by setContext.
		EventBuffer.putInt2(bufferPtr, MethodEntryContext.getMethodId(c), MethodEntryContext.getSerialNo(c));

		// Write all information that shall be relevant to CPU metrics
		// ======================================================

        if(MethodEntryContext.isDelayedEvent(c)) {
            // Delayed events take precedence: if both the delayed and proxy flags are set, the
            // delayed tick count and CPU time are written.
            EventBuffer.putLong2(bufferPtr, tag.methodState.delayedTickCount, tag.methodState.delayedCpuTime);
        }
        else if(MethodEntryContext.isProxyEvent(c)) {
            // Proxy events have no CPU time of their own, so 0 is written in its place.
            EventBuffer.putLong2(bufferPtr, tag.methodState.proxyTickCount, 0L);
        }
        else {
            // Normal case: the tick count and CPU time captured in the context when the event was
            // created.
            EventBuffer.putLong2(bufferPtr, MethodEntryContext.getAgentTickCount(c), MethodEntryContext.getCurrentThreadCpuTime(c));		
        }

        
     // Write captured arguments
		// ======================================================
        final int argCount = MethodEntryContext.isDelayedEvent(c) ? (tag.methodState.delayedCaptureCount & 255)
                                                                  : (tag.methodState.captureCount & 255);

        // separate running indices for integer, floating point and object arguments
        int tint = 0;
        // Each capture type advances only its own index. For example, types [1, 4, 9, 2] call
        // writeArgument with indices 0 (int), 0 (float), 0 (object) and 1 (int).
        int tflt = 0;
        int tobj = 0;

        // argCount was masked to 0 through 255, and the byte cast keeps the low 8 bits, so for
        // example 200 is stored as -56 and the reader must treat it as unsigned.
        EventBuffer.put(bufferPtr, (byte) argCount);

        // Reads captureTypes[0] through captureTypes[argCount - 1], so the array must hold at
        // least argCount entries.
        for(int i=0; i<argCount; i++) { // We need to iterate the entry tag from 0

            switch (tag.methodState.captureTypes[i]) {
                case 1:
                case 2:
                case 3:
                case 6:
                case 7:
                case 8:
                case 10:
                    writeArgument(bufferPtr, tag, tag.methodState.captureTypes[i], tint++);
                    break;

                case 4:
                case 5:
                    writeArgument(bufferPtr, tag, tag.methodState.captureTypes[i], tflt++);
                    break;

                case 9:
                case 15:
                    writeArgument(bufferPtr, tag, tag.methodState.captureTypes[i], tobj++);
                    break;

                case 16:
                    // Type 16 writes only its type byte and carries no value.
                    EventBuffer.put(bufferPtr, (byte) 16);
                    break;

            // catch all
                default:
                    break;
            }
        }
        
        // Write tag data
		// ======================================================
        // write tag in dynatrace format
        EventBuffer.putInt3(bufferPtr, tag.pathState.tagId,
                MethodEntryContext.isDelayedEvent(c) ? tag.methodState.delayedHopCount : tag.pathState.tagHopCount, tag.getAttachments());

		// check if we have any captured data to be written
		if (tag.hasAttachments()) {

			// Each flag below is tested on its own, and blocks are always written in the order 1,
			// 8, 128, 256, 1024, 2048, 4096, 2097152. A tag with flags 1 and 4096 therefore writes
			// the web request block and then the SQL block.
			boolean result;

            if(tag.hasAttachment(1)) {
            	// When the Tomcat flag is set, the Tomcat state is serialized in the same servlet
            	// layout instead of the generic servlet state.
            	result = webRequest(bufferPtr, tag.hasTomcatAttachment ? tag.getTomcatState() : tag.getServletState());
            	if (!result) return false;
            	
            }
            if(tag.hasAttachment(8)) {
            	result = messaging(bufferPtr, tag.getMessagingState());
            	// A false result stops writing, but bytes already put into the buffer for this
            	// event stay there.
            	if (!result) return false;
            	
            }

            if(tag.hasAttachment(128)) {
            	result = jndi(bufferPtr, tag.getJndiState());
            	if (!result) return false;
            	
            }

            if(tag.hasAttachment(256)) {
            	result = ejb(bufferPtr, tag.getEJBState());
            	if (!result) return false;
            	
            }

            if(tag.hasAttachment(1024)) {
            	result = sync(bufferPtr, tag.getSyncState());
            	if (!result) return false;
            	
            }

            if(tag.hasAttachment(2048)) {
            	// Wait uses the same SyncState object as sync, writing its waitTime rather than
            	// syncTime.
            	result = wait(bufferPtr, tag.getSyncState());
            	if (!result) return false;
            	
            }

            if(tag.hasAttachment(4096)) {
            	result = sql(bufferPtr, tag.getJdbcState());
            	if (!result) return false;
            	
            }

            if(tag.hasAttachment(2097152)) {
            	// The end user web request block always comes last, after the SQL block, when both
            	// flags are set.
            	result = euWebRequest(bufferPtr, tag.getEuWebRequestState());
            	if (!result) return false;
            	
            }
		}

		// Reached when no attachments are present or every present attachment helper returned
		// true.
		return true;
	}
}
