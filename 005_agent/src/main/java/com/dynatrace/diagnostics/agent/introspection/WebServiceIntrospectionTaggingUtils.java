/*
 * Writes a trace tag into a "dynaTrace" request header on outgoing web-service calls and reads
 * that header back from incoming requests. Each client or request object is reached by reflection,
 * by method name and parameter types, so the agent needs no compile-time link to those libraries.
 * Every setter builds the header text with getTagHeaderValue, and the Oracle connection path fills
 * in its header set through setTraceTagOnProperties. Failures are logged and swallowed so the
 * instrumented call goes on. Every method except setTraceTagOnProperties also catches
 * LinkageError.
 */
package com.dynatrace.diagnostics.agent.introspection;

import com.dynatrace.diagnostics.agent.DebugFlags;
import com.dynatrace.diagnostics.agent.ExceptionHelper;
import com.dynatrace.diagnostics.agent.Logger;
import com.dynatrace.diagnostics.agent.TraceTag;

import java.lang.reflect.Method;
import java.util.Hashtable;
import java.util.Properties;

public class WebServiceIntrospectionTaggingUtils {
	
	/**
	 * Copied once when the class is initialised, so later changes to the debug flag are not seen
	 * here.
	 */
	private static boolean debugEnabled = DebugFlags.debugWebserviceIntrospectionJava;

	private static Class[] ARGS_TWO_STRINGS = new Class[]{String.class, String.class};
	private static Class[] ARGS_ONE_STRING = new Class[]{String.class};
	/**
	 * Shared argument array naming the header to read; passed as-is to every getHeader invocation.
	 */
	private static Object[] ARGS_TAGHEADER = new Object[]{"dynaTrace"};
	private static Class[] ARGS_PROPERTIES = new Class[]{Properties.class};


	/**
	 * Works on any object with public getProperty(String) and setProperty(String, Object). If the
	 * stored property is not a Hashtable, the cast fails, the error is logged and no header is
	 * written.
	 */
	public static void setTraceTagOnMessageContext(TraceTag tag, Object msgContext) {
		if (debugEnabled) Logger.getInstance().log(7, "WebserviceIntrospection." + "setTraceTagOnMessageContext");
		
		try {
			Method m = msgContext.getClass().getMethod("getProperty", ARGS_ONE_STRING);
			Hashtable hashtable = (Hashtable)m.invoke(msgContext, new Object[]{"HTTP-Request-Headers"});
			if(hashtable == null) {
				hashtable = new Hashtable();
			}
			
			// put replaces an existing dynaTrace entry, so tagging the same context twice still
			// leaves a single header.
			hashtable.put("dynaTrace", getTagHeaderValue(tag));
			
			// write the header table back to the message context
			m = msgContext.getClass().getMethod("setProperty", new Class[]{String.class, Object.class});
			// Needed when the table was created above; for an existing table it hands back the
			// same instance.
			m.invoke(msgContext, new Object[]{"HTTP-Request-Headers" , hashtable });
			
			if (debugEnabled) Logger.getInstance().log(7, "Setting http tag on MessageContext.... " + getTagHeaderValue(tag));
			 
		} catch (Exception e) {
			if (Logger.getInstance().isLoggable(5)) Logger.getInstance().log(5, " setTraceTagOnMessageContext: " + ExceptionHelper.getMessage(e));
			if (Logger.getInstance().isLoggable(2)) Logger.getInstance().log(2, ExceptionHelper.stackTraceToString(e));
		}
		 catch (LinkageError le) {
			if (Logger.getInstance().isLoggable(5)) Logger.getInstance().log(5, " setTraceTagOnMessageContext: " + ExceptionHelper.getMessage(le));
			if (Logger.getInstance().isLoggable(2)) Logger.getInstance().log(2, ExceptionHelper.stackTraceToString(le));
		}
		
		if (debugEnabled) Logger.getInstance().log(7, "/WebserviceIntrospection." + "setTraceTagOnMessageContext");

	}
	

	/**
	 * Catches only Exception; a null properties or tag gives a NullPointerException that is logged
	 * and ignored.
	 */
	public static void setTraceTagOnProperties(TraceTag tag, Properties properties) {
		if (debugEnabled) Logger.getInstance().log(7, "WebserviceIntrospection." + "setTraceTagOnProperties");

		try {
			properties.setProperty("dynaTrace", getTagHeaderValue(tag));
			if (debugEnabled) Logger.getInstance().log(7, "Setting http tag on Properties.... " + getTagHeaderValue(tag));
		} catch (Exception e) {
			if (Logger.getInstance().isLoggable(5)) Logger.getInstance().log(5, " setTraceTagOnProperties: " + ExceptionHelper.getMessage(e));
			if (Logger.getInstance().isLoggable(2)) Logger.getInstance().log(2, ExceptionHelper.stackTraceToString(e));
		}
					
		if (debugEnabled) Logger.getInstance().log(7, "/WebserviceIntrospection." + "setTraceTagOnProperties");

	}

	
	public static void setTraceTagOnURLConnection(TraceTag tag, Object urlConnection) {
		if (debugEnabled) Logger.getInstance().log(7, "WebserviceIntrospection." + "setTraceTagOnURLConnection");
		
		try {
			// getMethod finds only public methods, inherited ones included, so any class with a
			// public setRequestProperty(String, String) is accepted.
			Method m = urlConnection.getClass().getMethod("setRequestProperty", ARGS_TWO_STRINGS);			
			m.invoke(urlConnection, new Object[]{"dynaTrace", getTagHeaderValue(tag)});
			
			if (debugEnabled) Logger.getInstance().log(7, "Setting http tag on URLConnection.... " + getTagHeaderValue(tag));
			
		} catch (Exception e) {
			if (Logger.getInstance().isLoggable(5)) Logger.getInstance().log(5, " setTraceTagOnURLConnection: " + ExceptionHelper.getMessage(e));
			if (Logger.getInstance().isLoggable(2)) Logger.getInstance().log(2, ExceptionHelper.stackTraceToString(e));
		}
		
		catch (LinkageError le) {
			if (Logger.getInstance().isLoggable(5)) Logger.getInstance().log(5, " setTraceTagOnURLConnection: " + ExceptionHelper.getMessage(le));
			if (Logger.getInstance().isLoggable(2)) Logger.getInstance().log(2, ExceptionHelper.stackTraceToString(le));
		}
		
		if (debugEnabled) Logger.getInstance().log(7, "/WebserviceIntrospection.setTraceTagOnURLConnection");

	}
	
	/**
	 * Unlike the methods above, this one writes no debug entry or exit lines.
	 */
	public static void setTraceTagOnHttpMethod(TraceTag tag, Object httpMethod) {
		try {
			Method m = httpMethod.getClass().getMethod("addRequestHeader", ARGS_TWO_STRINGS);			
			m.invoke(httpMethod, new Object[]{"dynaTrace", getTagHeaderValue(tag)});
			
			if (debugEnabled) Logger.getInstance().log(7, "Setting http tag on HTTPMethod.... " + getTagHeaderValue(tag));
			
		} catch (Exception e) {
			if (Logger.getInstance().isLoggable(5)) Logger.getInstance().log(5, " setTraceTagOnHttpMethod: " + ExceptionHelper.getMessage(e));
			if (Logger.getInstance().isLoggable(2)) Logger.getInstance().log(2, ExceptionHelper.stackTraceToString(e));
		}
		catch (LinkageError le) {
			if (Logger.getInstance().isLoggable(5)) Logger.getInstance().log(5, " setTraceTagOnHttpMethod: " + ExceptionHelper.getMessage(le));
			if (Logger.getInstance().isLoggable(2)) Logger.getInstance().log(2, ExceptionHelper.stackTraceToString(le));
		}
	}
	
	public static void setTraceTagOnOracleSOAPHTTPConnection(TraceTag tag, Object oracleSOAPHTTPConnection) {
		try {
			Class c = oracleSOAPHTTPConnection.getClass();
			// A null parameter-type array selects the no-argument overload; the null invoke
			// argument below likewise passes no arguments.
			Method m = c.getMethod("getRequestHeaders", null);
			Properties properties = (Properties)m.invoke(oracleSOAPHTTPConnection, null);
			
			// no request headers yet: create and register a new set
			if (properties == null) {
				properties = new Properties();
				m = c.getMethod("setRequestHeaders", ARGS_PROPERTIES);
				m.invoke(oracleSOAPHTTPConnection, properties);
			}
			
			// The new set is registered before it is filled, so the tag lands in the same instance
			// the connection was given.
			setTraceTagOnProperties(tag, properties);
		} catch (Exception e) {
			if (Logger.getInstance().isLoggable(5)) Logger.getInstance().log(5, " setTraceTagOnOracleSOAPHTTPConnection: " + ExceptionHelper.getMessage(e));
			if (Logger.getInstance().isLoggable(2)) Logger.getInstance().log(2, ExceptionHelper.stackTraceToString(e));
		} catch (LinkageError le) {
			if (Logger.getInstance().isLoggable(5)) Logger.getInstance().log(5, " setTraceTagOnOracleSOAPHTTPConnection: " + ExceptionHelper.getMessage(le));
			if (Logger.getInstance().isLoggable(2)) Logger.getInstance().log(2, ExceptionHelper.stackTraceToString(le));
		}
	}
	
	public static void setTraceTagOnOutboundHttpRequest(TraceTag tag, Object outboundHttpRequest) {
		try {
			Class c = outboundHttpRequest.getClass();
			
			Method m = c.getMethod("setHeader",ARGS_TWO_STRINGS);
			// A freshly looked-up Method normally reports false here; making it accessible lets a
			// public method declared in a non-public class be invoked.
			if (!m.isAccessible())
				m.setAccessible(true);
			m.invoke(outboundHttpRequest, new Object[]{"dynaTrace", getTagHeaderValue(tag)});
		} catch (Exception e) {
			if (Logger.getInstance().isLoggable(5)) Logger.getInstance().log(5, " setTraceTagOnOutboundHttpRequest: " + ExceptionHelper.getMessage(e));
			if (Logger.getInstance().isLoggable(2)) Logger.getInstance().log(2, ExceptionHelper.stackTraceToString(e));
		}
		catch (LinkageError le) {
			if (Logger.getInstance().isLoggable(5)) Logger.getInstance().log(5, " setTraceTagOnOutboundHttpRequest: " + ExceptionHelper.getMessage(le));
			if (Logger.getInstance().isLoggable(2)) Logger.getInstance().log(2, ExceptionHelper.stackTraceToString(le));
		}
	}
	
	
	
	/**
	 * Returns the raw header text, or null both when the header is missing and when any lookup
	 * fails, so callers cannot tell the two apart. Its log messages use the name
	 * getHTTPForwardingTagFromHTTPRequest.
	 */
	public static String getTraceTagFromInboundHttpRequest(Object inboundHttpRequest) {
		
		String httpTag = null;		
		
		try {

		    Class httpRequestClass = inboundHttpRequest.getClass();
		    
		    Method m = httpRequestClass.getMethod("getHeader", ARGS_ONE_STRING);
		    if (!m.isAccessible())
				m.setAccessible(true);
		    
		    // check tag header value
		    httpTag = (String)m.invoke(inboundHttpRequest,  ARGS_TAGHEADER);
		    		    
		    // Only the debug log distinguishes a missing header from a present one.
		    if (debugEnabled) {
		    	if (httpTag == null) {
		    		Logger.getInstance().log(7, "No HTTP tag set.");
		    	} else {
		    		Logger.getInstance().log(7, "HTTP tag: " + httpTag);
		    	}
		    }

		} catch (Exception e) {
			if (Logger.getInstance().isLoggable(5)) Logger.getInstance().log(5, " getHTTPForwardingTagFromHTTPRequest: " + ExceptionHelper.getMessage(e));
			if (Logger.getInstance().isLoggable(2)) Logger.getInstance().log(2, ExceptionHelper.stackTraceToString(e));
		}
		catch (LinkageError le) {
			if (Logger.getInstance().isLoggable(5)) Logger.getInstance().log(5, " getHTTPForwardingTagFromHTTPRequest: " + ExceptionHelper.getMessage(le));
			if (Logger.getInstance().isLoggable(2)) Logger.getInstance().log(2, ExceptionHelper.stackTraceToString(le));
		}
		return httpTag;		
	}


	/**
	 * Joins a fixed marker and six pathState fields with semicolons, in a fixed order that readers
	 * of the header depend on. For example, values 12, 345, 2, 7, 300 and false give
	 * "FW;12;345;2;7;300;false". A null tag throws, which each caller catches and logs.
	 */
	private static String getTagHeaderValue(TraceTag tag) {
		return "FW" + ";" +
			tag.pathState.agentId + ";" +
			tag.pathState.tagId + ";" +
			tag.pathState.tagHopCount + ";" +
			tag.pathState.entryAgentId + ";" +
			tag.pathState.entryTagId + ";" +
			tag.pathState.modePathBlocked;
	}

}
