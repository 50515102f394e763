/*
 * Receives calls from hooks placed on web service client and server methods, reads an endpoint
 * name and an operation name from the host objects by reflection, and records them on a TraceTag.
 * Most enter hooks share one shape: they fetch a tag from WebServiceIntrospectionUtils and return
 * at once on null, then read host objects inside a try that logs any Exception or LinkageError
 * instead of rethrowing it. They finalize the tag in finally, then start socket byte capture when
 * the shared Properties flag is on. The servlet hook and EndSubPath decide whether a request
 * starts, joins or skips a traced path. The link-event hooks write the tag onto outbound requests.
 */
package com.dynatrace.diagnostics.agent.introspection;

import com.dynatrace.diagnostics.agent.Agent;
import com.dynatrace.diagnostics.agent.DebugFlags;
import com.dynatrace.diagnostics.agent.ExceptionHelper;
import com.dynatrace.diagnostics.agent.Logger;
import com.dynatrace.diagnostics.agent.TraceTag;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

/**
 * Holds only static state and static hooks; every hook that consults capture settings reads the
 * single shared properties field, so one setProperties call changes capture behaviour for all of
 * them at once.
 */
public class WebserviceIntrospection {

	// no args
	private static Object[] NOARGS_O = new Object[0];

	// one String argument
	private static Class[] ARGS_ONE_STRING = new Class[] {
			WebserviceIntrospection.stringClass == null ? (WebserviceIntrospection.stringClass = classForName("java.lang.String")) : WebserviceIntrospection.stringClass
	};
		
	// one object argument
	private static Class[] ARGS_ONE_OBJECT = new Class[] {
			WebserviceIntrospection.objectClass == null ? (WebserviceIntrospection.objectClass = classForName("java.lang.Object")) : WebserviceIntrospection.objectClass
	};
		
	/**
	 * Endpoint name recorded by MethodEnterRPCProviderInvokeMethod when the target object is null.
	 */
	private static String UNKNOWN = "-";
	/**
	 * Operation name recorded by MethodEnterRPCProviderInvokeMethod when the reflected method is
	 * null.
	 */
	private static String NULL = "null"; 
	
	/**
	 * Not final, unlike debugPathCorrelation below, so it can be reassigned at run time; it gates
	 * the level 7 trace lines in the servlet, EndSubPath, entry point and parameter logging code.
	 */
	private static boolean debug = DebugFlags.debugWebserviceIntrospectionJava;
	private static final boolean debugPathCorrelation = DebugFlags.debugPathCorrelationJava;
	
	/**
	 * Starts with capture bytes off; it is replaced as a whole by setProperties rather than
	 * changed in place, and is read by every hook that decides whether to start socket capture or
	 * fill in sizes.
	 */
	private static Properties properties = new Properties();
	
	/**
	 * Static fields initialize in textual order, so these two are still null when the
	 * ARGS_ONE_STRING and ARGS_ONE_OBJECT initializers above run; those initializers assign them
	 * through classForName, and because these declarations carry no initializer of their own, the
	 * assigned values are kept and not reset to null.
	 */
	static Class stringClass;
	static Class objectClass;

	/**
	 * Swaps in the whole Properties object and pushes its capture flag to
	 * WebServiceIntrospectionUtils so both places agree; it reads the private field directly,
	 * which Java permits for a nested class.
	 */
	public static void setProperties(Properties prop) {
		properties = prop;
		WebServiceIntrospectionUtils.setCaptureBytesEnabled(prop.isCaptureBytes);
	}
	
	public static Properties getProperties() {
		return properties;
	}
	
	/**
	 * The endpoint comes from getTargetEndpointAddress and the operation from getOperationName,
	 * both looked up on the runtime class of argThis. Reflection failures are logged and
	 * swallowed, the tag is finalized in finally, and socket capture starts only afterwards and
	 * only when capture bytes is on.
	 */
	public static void MethodEnterRPCCallInvoke(Object argThis, Object parameters, int serialNo) {
		TraceTag tag = WebServiceIntrospectionUtils.getEntryPointTag(serialNo, "WebserviceIntrospection.MethodEnterRPCCallInvoke", true);
		// A null tag means WebServiceIntrospectionUtils declined this call, so nothing is recorded
		// and no capture starts.
		if (tag == null) { return; }

		try {
			Class callClass = argThis.getClass();
			
			// getMethod with null parameter types finds the public no-argument method, and invoke
			// with a null argument array passes no arguments.
			Method m = callClass.getMethod("getTargetEndpointAddress", null);
			WebServiceIntrospectionUtils.setWebServiceEndPointName(tag, (String)m.invoke(argThis, null), serialNo);
			
			m = callClass.getMethod("getOperationName", null);
			// The operation result is converted with toString rather than cast, so any object type
			// works; a null result raises a NullPointerException that the catch below logs,
			// leaving only the endpoint recorded.
			WebServiceIntrospectionUtils.setWebServiceOperationName(tag, m.invoke(argThis, null).toString(), parameters);
		} catch (Exception e) {
			// Level 5 gets the short message and level 2 the full stack trace; the same pair
			// repeats in every hook, so a reflection failure is never rethrown into the
			// instrumented call.
			if (Logger.getInstance().isLoggable(5)) {
				Logger.getInstance().log(5, new StringBuffer().append(" MethodEnterRPCCallInvoke: ").append(ExceptionHelper.getMessage(e)).toString());
			}
			if (Logger.getInstance().isLoggable(2)) {
				Logger.getInstance().log(2, ExceptionHelper.stackTraceToString(e));
			}
		} catch (LinkageError le) {
			if (Logger.getInstance().isLoggable(5)) {
				Logger.getInstance().log(5, new StringBuffer().append(" MethodEnterRPCCallInvoke: ").append(ExceptionHelper.getMessage(le)).toString());
			}
			if (Logger.getInstance().isLoggable(2)) {
				Logger.getInstance().log(2, ExceptionHelper.stackTraceToString(le));
			}
		} finally {
			// Reached whether the reflection succeeded, failed or returned early, so
			// finalizeTraceTag always pairs with the successful getEntryPointTag above.
			WebServiceIntrospectionUtils.finalizeTraceTag(tag, "/WebserviceIntrospection.MethodEnterRPCCallInvoke", true);
		}
		
		// Sits after the try, so capture starts only once the tag work is closed, and an exception
		// thrown by startSocketCapture is not caught here.
		if (properties.isCaptureBytes) {
			SocketIntrospection.startSocketCapture(serialNo);
		}
	}
	
	/**
	 * Serves both directions of a message send: when isServerSide returns true it only sets
	 * webserviceAxisEngineSendServerSide and returns, leaving MethodExitWebserviceCall to clear
	 * that flag and skip its client bookkeeping. Otherwise the endpoint comes from
	 * getTo().getAddress() and the operation from
	 * getOperationContext().getAxisOperation().getName(), with no parameters passed.
	 */
	public static void MethodEnterAxisEngineSend(Object messageContext, int serialNo) {
		TraceTag tag = WebServiceIntrospectionUtils.getEntryPointTag(serialNo, "WebserviceIntrospection.MethodEnterAxisEngineSend", true);
		if (tag == null) { return; }

		try {
			TraceTag.WebServiceState webServiceState = tag.getWebServiceState();
			Class c = messageContext.getClass();
			
			// это ответ!
			Method m = c.getMethod("isServerSide", null);
			// Unboxing throws NullPointerException if isServerSide returns null, which the catch
			// logs. The return inside the try still passes through finally but also skips the
			// socket capture at the end of the method.
			if ((Boolean)m.invoke(messageContext, null)) {
				webServiceState.webserviceAxisEngineSendServerSide = true;
				return;
			}

			m = c.getMethod("getTo", null);
			Object endpointReference = m.invoke(messageContext, null);
			
			// getAddress is looked up on the runtime class of the endpoint reference, so a null
			// from getTo breaks the chain with a NullPointerException before any name is set.
			m = endpointReference.getClass().getMethod("getAddress", null);
			WebServiceIntrospectionUtils.setWebServiceEndPointName(tag, (String)m.invoke(endpointReference, null), serialNo);

			m = messageContext.getClass().getMethod("getOperationContext", null);
			Object operationContext = m.invoke(messageContext, null);
			
			c = operationContext.getClass();
			m = c.getMethod("getAxisOperation", null);
			Object axisOperation = m.invoke(operationContext, null);
			
			c = axisOperation.getClass();
			m = c.getMethod("getName", null);
			Object name = m.invoke(axisOperation, null);
			WebServiceIntrospectionUtils.setWebServiceOperationName(tag, name.toString(), null);
		} catch (Exception e) {
			if (Logger.getInstance().isLoggable(5)) {
				Logger.getInstance().log(5, new StringBuffer().append(" MethodEnterAxisEngineSend: ").append(ExceptionHelper.getMessage(e)).toString());
			}
			if (Logger.getInstance().isLoggable(2)) {
				Logger.getInstance().log(2, ExceptionHelper.stackTraceToString(e));
			}
		} catch (LinkageError le) {
			if (Logger.getInstance().isLoggable(5)) {
				Logger.getInstance().log(5, new StringBuffer().append(" MethodEnterAxisEngineSend: ").append(ExceptionHelper.getMessage(le)).toString());
			}
			if (Logger.getInstance().isLoggable(2)) {
				Logger.getInstance().log(2, ExceptionHelper.stackTraceToString(le));
			}
		} finally {
			WebServiceIntrospectionUtils.finalizeTraceTag(tag, "/WebserviceIntrospection.MethodEnterAxisEngineSend", true);
		}
		
		if (properties.isCaptureBytes) {
			SocketIntrospection.startSocketCapture(serialNo);
		}
	}

	/**
	 * The endpoint name is whatever argThis.toString() yields, invoked reflectively, and the
	 * operation name is getMethodName of soapoperation, paired with the raw parameters object.
	 */
	public static void MethodEnterJavaToSOAPInvoke(Object argThis, Object soapoperation, Object parameters, int serialNo) {
		TraceTag tag = WebServiceIntrospectionUtils.getEntryPointTag(serialNo, "WebserviceIntrospection.MethodEnterJavaToSOAPInvoke", true);
		if (tag == null) { return; }

		try {
			Class javaToSoapClass = argThis.getClass();
			
			Method m = javaToSoapClass.getMethod("toString", null);
			WebServiceIntrospectionUtils.setWebServiceEndPointName(tag, (String)m.invoke(argThis, null), serialNo);
			
			javaToSoapClass = soapoperation.getClass();
			
			m = javaToSoapClass.getMethod("getMethodName", null);
			WebServiceIntrospectionUtils.setWebServiceOperationName(tag, (String)m.invoke(soapoperation, null), parameters);
		} catch (Exception e) {
			if (Logger.getInstance().isLoggable(5)) {
				Logger.getInstance().log(5, new StringBuffer().append(" MethodEnterJavaToSOAPInvoke: ").append(ExceptionHelper.getMessage(e)).toString());
			}
			if (Logger.getInstance().isLoggable(2)) {
				Logger.getInstance().log(2, ExceptionHelper.stackTraceToString(e));
			}
		} catch (LinkageError le) {
			if (Logger.getInstance().isLoggable(5)) {
				Logger.getInstance().log(5, new StringBuffer().append(" MethodEnterJavaToSOAPInvoke: ").append(ExceptionHelper.getMessage(le)).toString());
			}
			if (Logger.getInstance().isLoggable(2)) {
				Logger.getInstance().log(2, ExceptionHelper.stackTraceToString(le));
			}
		} finally {
			WebServiceIntrospectionUtils.finalizeTraceTag(tag, "/WebserviceIntrospection.MethodEnterJavaToSOAPInvoke", true);
		}
		
		if (properties.isCaptureBytes) {
			SocketIntrospection.startSocketCapture(serialNo);
		}
	}
	
	/**
	 * Records no names; WebServiceIntrospectionUtils.startSocketCapture receives the serial number
	 * and this hook's name.
	 */
	public static void MethodEnterStubInvokeInvoke(int serialNo) {
		// we don't need to do any further work here
		WebServiceIntrospectionUtils.startSocketCapture(serialNo, "WebserviceIntrospection.MethodEnterStubInvokeInvoke");
	}

	/**
	 * The endpoint is the URL passed in, set before any reflection so it survives a later failure;
	 * the operation name and parameter descriptors come from context.getOperation(). Unlike most
	 * enter hooks, this one never starts socket capture.
	 */
	public static void MethodEnterConnectionInvoke(Object context, URL url, int serialNo) {
		TraceTag tag = WebServiceIntrospectionUtils.getEntryPointTag(serialNo, "WebserviceIntrospection.MethodEnterConnectionInvoke", true);
		if (tag == null) { return; }

		try {
			// set endpoint
			String urlString =  url.toString();
			WebServiceIntrospectionUtils.setWebServiceEndPointName(tag, urlString, serialNo);
			
			Class contextClass = context.getClass();
			Method m = contextClass.getMethod("getOperation", null);
			Object operationDesc = m.invoke(context, null);
			
			// name
			Class operationDescClass = operationDesc.getClass();
			m = operationDescClass.getMethod("getName", null);
			String methodName = (String)m.invoke(operationDesc, null);
			
			// parameters
			m = operationDescClass.getMethod("getParameters", null);			
			// The cast requires getParameters to return an ArrayList or a subclass; any other list
			// type throws ClassCastException, leaving the operation unset while the endpoint is
			// already recorded.
			ArrayList parameterDescs = (ArrayList)m.invoke(operationDesc, null);
			
			WebServiceIntrospectionUtils.setWebServiceOperationName(tag, methodName, parameterDescs.toArray());
		} catch (Exception e) {
			if (Logger.getInstance().isLoggable(5)) {
				Logger.getInstance().log(5, new StringBuffer().append(" MethodEnterConnectionInvoke: ").append(ExceptionHelper.getMessage(e)).toString());
			}
			if (Logger.getInstance().isLoggable(2)) {
				Logger.getInstance().log(2, ExceptionHelper.stackTraceToString(e));
			}
		} catch (LinkageError le) {
			if (Logger.getInstance().isLoggable(5)) {
				Logger.getInstance().log(5, new StringBuffer().append(" MethodEnterConnectionInvoke: ").append(ExceptionHelper.getMessage(le)).toString());
			}
			if (Logger.getInstance().isLoggable(2)) {
				Logger.getInstance().log(2, ExceptionHelper.stackTraceToString(le));
			}
		} finally {
			WebServiceIntrospectionUtils.finalizeTraceTag(tag, "/WebserviceIntrospection.MethodEnterConnectionInvoke", true);
		}
	}
	
	
	/**
	 * The endpoint comes from argThis.getPort().getBindingInfo().getAddress() via toString and the
	 * operation from argThis.getName(). A null anywhere in the port chain leaves both names unset,
	 * while a failure in getName leaves only the endpoint set.
	 */
	public static void MethodEnterWeblogicOperationInvoke(Object argThis, Object parameters, int serialNo) {
		TraceTag tag = WebServiceIntrospectionUtils.getEntryPointTag(serialNo, "WebserviceIntrospection.MethodEnterWeblogicOperationInvoke", true);
		if (tag == null) { return; }

		try {
			Class operationClass = argThis.getClass();
			
			Method m = operationClass.getMethod("getPort", null);
			Object port = m.invoke(argThis, null);
			
			Class portClass = port.getClass();
			m = portClass.getMethod("getBindingInfo", null);
			Object bindingInfo = m.invoke(port, null);
			
			Class bindingInfoClass = bindingInfo.getClass();
			m = bindingInfoClass.getMethod("getAddress", null);
			WebServiceIntrospectionUtils.setWebServiceEndPointName(tag, m.invoke(bindingInfo, null).toString(), serialNo);
			
			m = operationClass.getMethod("getName", null);
			WebServiceIntrospectionUtils.setWebServiceOperationName(tag, m.invoke(argThis, null).toString(), parameters);
		} catch (Exception e) {
			if (Logger.getInstance().isLoggable(5)) {
				Logger.getInstance().log(5, new StringBuffer().append(" MethodEnterWeblogicOperationInvoke: ").append(ExceptionHelper.getMessage(e)).toString());
			}
			if (Logger.getInstance().isLoggable(2)) {
				Logger.getInstance().log(2, ExceptionHelper.stackTraceToString(e));
			}
		} catch (LinkageError le) {
			if (Logger.getInstance().isLoggable(5)) {
				Logger.getInstance().log(5, new StringBuffer().append(" MethodEnterWeblogicOperationInvoke: ").append(ExceptionHelper.getMessage(le)).toString());
			}
			if (Logger.getInstance().isLoggable(2)) {
				Logger.getInstance().log(2, ExceptionHelper.stackTraceToString(le));
			}
		} finally {
			WebServiceIntrospectionUtils.finalizeTraceTag(tag, "/WebserviceIntrospection.MethodEnterWeblogicOperationInvoke", true);
		}
		
		if (properties.isCaptureBytes) {
			SocketIntrospection.startSocketCapture(serialNo);
		}
	}
	
	/**
	 * Only obtains an entry point tag and discards the result; the names are read later by
	 * MethodExitClientDispatcherDispatch, which finds its tag through getCheckedTraceTag without a
	 * serial number.
	 */
	public static void MethodEnterClientDispatcherDispatch(int serialNo) {
		// no need to get the properties, since we'll only capture bytes
		WebServiceIntrospectionUtils.getEntryPointTag(serialNo, "WebserviceIntrospection.MethodEnterClientDispatcherDispatch", false);
	}
	
	/**
	 * Exit counterpart of the dispatch hook: it sets the operation name first from getWsMethod(),
	 * then reads the endpoint from the context property javax.xml.rpc.service.endpoint.address,
	 * passing serial number 0 because this hook receives none.
	 */
	public static void MethodExitClientDispatcherDispatch(Object argThis) {
		TraceTag tag = WebServiceIntrospectionUtils.getCheckedTraceTag("WebserviceIntrospection.MethodExitClientDispatcherDispatch", true);
		if (tag == null) { return; }

		try {
			Class clientDispatcherClass = argThis.getClass();
			
			Method m = clientDispatcherClass.getMethod("getWsMethod", null);
			Object wsMethod = m.invoke(argThis, null);
			
			m = wsMethod.getClass().getMethod("getMethodName", null);
			String methodName = (String)m.invoke(wsMethod, null);
			
			m = wsMethod.getClass().getMethod("getParameters", null);
			Iterator parameterIter = (Iterator)m.invoke(wsMethod, null);
			ArrayList parameters = new ArrayList();
			// Drains the iterator so an array can be passed on; three parameters give an array of
			// length three, and none gives an empty array.
			while (parameterIter.hasNext()) {
				parameters.add(parameterIter.next());
			}
				
			WebServiceIntrospectionUtils.setWebServiceOperationName(tag, methodName, parameters.toArray());
			
			m = clientDispatcherClass.getMethod("getContext", null);
			Object context = m.invoke(argThis, null);
			
			m = context.getClass().getMethod("getProperty", ARGS_ONE_STRING);
			Object endpoint = m.invoke(context, new Object[]{ "javax.xml.rpc.service.endpoint.address" });
			WebServiceIntrospectionUtils.setWebServiceEndPointName(tag, endpoint.toString(), 0);
		} catch (Exception e) {
			if (Logger.getInstance().isLoggable(5)) {
				Logger.getInstance().log(5, new StringBuffer().append(" MethodExitClientDispatcherDispatch: ").append(ExceptionHelper.getMessage(e)).toString());
			}
			if (Logger.getInstance().isLoggable(2)) {
				Logger.getInstance().log(2, ExceptionHelper.stackTraceToString(e));
			}
		} catch (LinkageError le) {
			if (Logger.getInstance().isLoggable(5)) {
				Logger.getInstance().log(5, new StringBuffer().append(" MethodExitClientDispatcherDispatch: ").append(ExceptionHelper.getMessage(le)).toString());
			}
			if (Logger.getInstance().isLoggable(2)) {
				Logger.getInstance().log(2, ExceptionHelper.stackTraceToString(le));
			}
		} finally {
			WebServiceIntrospectionUtils.finalizeTraceTag(tag, "/WebserviceIntrospection.MethodExitClientDispatcherDispatch", true);
		}
	}
	
	/**
	 * Closes a client call. When MethodEnterAxisEngineSend marked the call server side, the flag
	 * is reset and the method returns without attaching or finalizing, so the next call on this
	 * tag starts clean. Otherwise webserviceSide becomes 0, in contrast to the 1 set by
	 * MethodExitWebserviceServlet, sizes are set to -1 when bytes are not captured, and attachment
	 * 32 is added before finalizing.
	 */
	public static void MethodExitWebserviceCall(int serialNo) {
		TraceTag tag = WebServiceIntrospectionUtils.getCheckedTraceTag(serialNo, "WebserviceIntrospection.MethodExitWebserviceCall", false);
		if (tag == null) { return; }

		TraceTag.WebServiceState webServiceState = tag.getWebServiceState();
		if (webServiceState.webserviceAxisEngineSendServerSide) {
			webServiceState.webserviceAxisEngineSendServerSide = false;
			return;
		}

		webServiceState.webserviceSide = 0;		
		
		// With capture off no sizes were measured, so -1 keeps an unmeasured size apart from a
		// measured size of 0.
		if (!properties.isCaptureBytes) {
			webServiceState.requestHeaderSize = -1;
			webServiceState.requestBodySize = -1;
			webServiceState.responseHeaderSize = -1;			
			webServiceState.responseBodySize = -1;
		}
		tag.addAttachment(32);
		
		WebServiceIntrospectionUtils.finalizeTraceTag(tag, "/WebserviceIntrospection.MethodExitWebserviceCall", false);
	}

	/**
	 * Decides whether an incoming servlet request is traced. It returns the serial number
	 * unchanged except for a WSDL query without a SOAPAction header, which returns -1. Between
	 * beginIntrospection and the endIntrospection in finally, it clears the names, then takes one
	 * of three branches: no forwarding tag, a tag starting with FW;, or any other tag. Request
	 * size is captured when bytes are, and the state is marked as a web service servlet.
	 */
	public static int MethodEnterWebserviceServlet(Object request, int serialNo) {
		if (debug) {
			Logger.getInstance().log(7, "WebserviceIntrospection.MethodEnterWebserviceServlet()");
		}

		// A negative serial number is handed back untouched without any tag work.
		if (serialNo < 0)
		{
			return serialNo;
		}

		String httpTag = null;

		TraceTag tag = Introspection.checkTag();
		if (tag == null)
		{
			return serialNo;
		}
		
		try
		{
			// When introspection cannot begin the method returns here; the finally below still
			// runs endIntrospection in that case.
			if (!tag.beginIntrospection())
			{
				return serialNo;
			}
			
			// Endpoint and operation are cleared first so names left on this tag by an earlier
			// call do not carry over into this request.
			WebServiceIntrospectionUtils.setWebServiceEndPointName(tag, null, serialNo); // Do we know endpoint here?
			
			TraceTag.WebServiceState webServiceState = tag.getWebServiceState();
			webServiceState.webserviceOperationName = null; // Do we know operation name here?
	
			String queryString = null;
			try
			{
				Method m = request.getClass().getMethod("getQueryString", null);
				// isAccessible reports only the override flag, so setAccessible(true) is applied
				// before invoking; this lets invoke succeed even when the request's runtime class
				// is not public.
				if (!m.isAccessible()) {
					m.setAccessible(true);
				}
				queryString = (String)m.invoke(request, null);
		
				// a WSDL request without a SOAPAction header is not traced
				final String WSDL_QUERY_STR="WSDL";
				// Prefix match in any case: "WSDL", "wsdl" and "WSDL=x" match. The
				// query string carries no leading '?'.
				if (queryString != null && queryString.regionMatches(true, 0, WSDL_QUERY_STR, 0, WSDL_QUERY_STR.length())) {
					
					Method getHeader = request.getClass().getMethod("getHeader", ARGS_ONE_STRING);
					if (!getHeader.isAccessible()) {
						getHeader.setAccessible(true);
					}
					// Example: query string wsdl with no SOAPAction header returns -1 here; the
					// same query with any SOAPAction value falls through and is considered for
					// tracing like any other request.
					String soapAction = (String)getHeader.invoke(request, new Object[] {"SOAPAction"});
					if (soapAction == null) {
						return -1;
					}
				}
			} catch (Exception e) {
				// A failure while reading the query string or header is only logged, and the
				// request is still considered for tracing.
				if (Logger.getInstance().isLoggable(5)) {
					Logger.getInstance().log(5, new StringBuffer().append(" MethodEnterWebserviceServlet: ").append(ExceptionHelper.getMessage(e)).toString());
				}
				if (Logger.getInstance().isLoggable(2)) {
					Logger.getInstance().log(2, ExceptionHelper.stackTraceToString(e));
				}
			} catch (LinkageError le) {
				if (Logger.getInstance().isLoggable(5)) {
					Logger.getInstance().log(5, new StringBuffer().append(" MethodEnterWebserviceServlet: ").append(ExceptionHelper.getMessage(le)).toString());
				}
				if (Logger.getInstance().isLoggable(2)) {
					Logger.getInstance().log(2, ExceptionHelper.stackTraceToString(le));
				}
			}
	
			// Without capture and license nothing is tagged, so the method leaves before reading
			// any forwarding tag from the request.
			if (!Agent.getInstance().isCaptureAndLicenseOk())
			{
				return serialNo; 
			}
	
			boolean alreadyTagging = tag.isTag();
			// The forwarding tag is read from the request only when the tag is not yet tagging; an
			// already tagging tag keeps httpTag null here.
			if (!alreadyTagging)
			{
				httpTag = Introspection.getHTTPForwardingTagFromHTTPRequest(request);		
			}
			
			if (debug) {
				Logger.getInstance().log(7, new StringBuffer().append("httpTag: ").append(httpTag).toString());
				Logger.getInstance().log(7, new StringBuffer().append("isTag: ").append(tag.isTag()).toString());
			}
	
			// No stored and no incoming tag: this branch checks webserviceCaptureEnabled before
			// checkForEntryPoint, and gives up unless that check left the tag tagging.
			if (webServiceState.httpTag == null && httpTag == null) {
				//
				// we have no httpTag 
				// so we have no incoming tag from another agent
				//
				//
				// if not forwarding we check the entrypoints 
				//
				if (debug) {
					Logger.getInstance().log(7, "browser");
				}
				
				if (!WebServiceIntrospectionUtils.webserviceCaptureEnabled())
				{
					return serialNo;
				}
				
				checkForEntryPoint(tag, false);
				
				// check was successful?
				if (!tag.isTag())
				{
					return serialNo;
				}
				
			} else if ((webServiceState.httpTag != null && webServiceState.httpTag.startsWith("FW;")) ||
					   (httpTag != null && httpTag.startsWith("FW;"))) {
				//
				// we have tag -> we are in forwarding
				// or
				// we are not yet confirmed really forwarding -> no entrypoint check
				// return in this case only if "webservice capture" is not enabled
				// because we won't tag again if already tagged 
				//
				if (debug) {
					Logger.getInstance().log(7, "forwarding");
				}
				
				if (!WebServiceIntrospectionUtils.webserviceCaptureEnabled())
				{
					return serialNo;
				}

				// Forwarding branch. An already tagging tag bumps ignoredSubPathCount instead of
				// starting a path; EndSubPath decrements it and clears the tag only at 0, so the
				// two must stay paired. Example: a nested entry raises the count from 0 to 1, its
				// EndSubPath lowers it back to 0 without clearing, and the outer EndSubPath then
				// clears the tag.
				if (alreadyTagging) {
					tag.ignoredSubPathCount++;		// no need to synchronize, it's on the same thread
					if (debugPathCorrelation) {
						Logger.getInstance().log(7, new StringBuffer()
							.append("SKIPPING START PATH - WebserviceIntrospection (agentId:").append(tag.pathState.agentId)
							.append(", tagId:").append(tag.pathState.tagId).append(")")
							.toString());					
					}
				} else {
					// Copies the incoming forwarding tag onto the tag, then sends a start path
					// event unless bit 4 of modePathBlocked is set.
					Introspection.setHTTPForwardingTag(httpTag, tag);
					if ((tag.pathState.modePathBlocked & 4) != 4) {
						if (debugPathCorrelation) {
							Logger.getInstance().log(7, new StringBuffer()
								.append("START PATH - Webservice Introspection - MethodEnterWebserviceServlet (agentId:").append(tag.pathState.agentId)
								.append(", tagId:").append(tag.pathState.tagId)
								.append(", prevAgentid:").append(tag.pathState.prevAgentId)
								.append(", prevTagId:").append(tag.pathState.prevTagId)
								.append(", prevHopCount:").append(tag.pathState.prevTagHopCount)
								.append(")")
								.toString());					
						}
						Agent.getInstance().getEventSender().addStartPathEvent(tag);
					}
				}
			} else {
				//
				// we are on load testing if we reach here
				//
				if (debug) {
					Logger.getInstance().log(7, "loadtesting");
				}
				
				// Load testing branch: checkForEntryPoint is forced past the entry point setting
				// and runs before the capture check, so the tag may become tagging even when the
				// method then returns early.
				checkForEntryPoint(tag, true);			
				
				if (!WebServiceIntrospectionUtils.webserviceCaptureEnabled())
				{
					return serialNo;
				}
			}
	
			// Only a freshly read tag overwrites the stored one; a null httpTag leaves any earlier
			// stored value in place.
			if (httpTag != null)
			{
				webServiceState.httpTag = httpTag;
			}
			
	        // Response body size is reset to 0 before request sizes are filled in by
	        // ServletIntrospection.getRequestSize, which happens only when bytes are captured.
	        webServiceState.responseBodySize = 0;
	        if (properties.isCaptureBytes) {
				ServletIntrospection.getRequestSize(request, webServiceState);
	        }
			
			// Reached only on paths that get this far; EndSubPath resets the flag to false.
			webServiceState.isWebServiceServlet = true;
			return serialNo;
		}
		finally
		{
			tag.endIntrospection();
			if (debug) {
				Logger.getInstance().log(7, "/WebserviceIntrospection.MethodEnterWebserviceServlet()");
			}
		}
	}
	
	/**
	 * Server side counterpart of MethodExitWebserviceCall: it sets webserviceSide to 1 and adds
	 * attachment 32 without touching the size fields, then finalizes.
	 */
	public static void MethodExitWebserviceServlet(int serialNo) {
		TraceTag tag = WebServiceIntrospectionUtils.getCheckedTraceTag(serialNo, "WebserviceIntrospection.MethodExitWebserviceServlet", false);
		if (tag == null) { return; }

		tag.getWebServiceState().webserviceSide = 1;
		tag.addAttachment(32);

		WebServiceIntrospectionUtils.finalizeTraceTag(tag, "/WebserviceIntrospection.MethodExitWebserviceServlet", false);
	}
	
	/**
	 * The endpoint is the context property className and the operation is the name of the
	 * reflected Method passed in as an Object, with objects as parameters; the endpoint is set
	 * before the cast, so a failed cast leaves only it recorded.
	 */
	public static void MethodEnterObjectServiceInvoke(Object method, Object objects, Object context, int serialNo) {
		TraceTag tag = WebServiceIntrospectionUtils.getEntryPointTag(serialNo, "WebserviceIntrospection.MethodEnterObjectServiceInvoke", true);
		if (tag == null) { return; }

		try {
			Class c = context.getClass();
			
			Method m = c.getMethod("getProperty", ARGS_ONE_STRING);
			WebServiceIntrospectionUtils.setWebServiceEndPointName(tag, (String)m.invoke(context, new Object[]{"className"}), serialNo);
			
			m = (Method)method;
			WebServiceIntrospectionUtils.setWebServiceOperationName(
					tag, 
					m.getName(), 
					objects);
		} catch (Exception e) {
			if (Logger.getInstance().isLoggable(5)) {
				Logger.getInstance().log(5, new StringBuffer().append(" MethodEnterObjectServiceInvoke: ").append(ExceptionHelper.getMessage(e)).toString());
			}
			if (Logger.getInstance().isLoggable(2)) {
				Logger.getInstance().log(2, ExceptionHelper.stackTraceToString(e));
			}
		} catch (LinkageError le) {
			if (Logger.getInstance().isLoggable(5)) {
				Logger.getInstance().log(5, new StringBuffer().append(" MethodEnterObjectServiceInvoke: ").append(ExceptionHelper.getMessage(le)).toString());
			}
			if (Logger.getInstance().isLoggable(2)) {
				Logger.getInstance().log(2, ExceptionHelper.stackTraceToString(le));
			}
		} finally {
			WebServiceIntrospectionUtils.finalizeTraceTag(tag, "/WebserviceIntrospection.MethodEnterObjectServiceInvoke", true);
		}
	}
	
	/**
	 * Handles null inputs without reflection: a null object yields endpoint UNKNOWN and a null
	 * method yields operation NULL, so a call with both null records - and null.
	 */
	public static void MethodEnterRPCProviderInvokeMethod(Object method, Object object, Object objects, int serialNo) {
		TraceTag tag = WebServiceIntrospectionUtils.getEntryPointTag(serialNo, "WebserviceIntrospection.MethodEnterRPCProviderInvokeMethod", true);
		if (tag == null) { return; }

		try {
			WebServiceIntrospectionUtils.setWebServiceEndPointName(tag, (object != null) ? object.getClass().getName() : UNKNOWN, serialNo);
			WebServiceIntrospectionUtils.setWebServiceOperationName(tag, (method != null) ? ((Method)method).getName() : NULL, objects);
		} catch (Exception e) {
			if (Logger.getInstance().isLoggable(5)) {
				Logger.getInstance().log(5, new StringBuffer().append(" MethodEnterRPCProviderInvokeMethod: ").append(ExceptionHelper.getMessage(e)).toString());
			}
			if (Logger.getInstance().isLoggable(2)) {
				Logger.getInstance().log(2, ExceptionHelper.stackTraceToString(e));
			}
		} catch (LinkageError le) {
			if (Logger.getInstance().isLoggable(5)) {
				Logger.getInstance().log(5, new StringBuffer().append(" MethodEnterRPCProviderInvokeMethod: ").append(ExceptionHelper.getMessage(le)).toString());
			}
			if (Logger.getInstance().isLoggable(2)) {
				Logger.getInstance().log(2, ExceptionHelper.stackTraceToString(le));
			}
		} finally {
			WebServiceIntrospectionUtils.finalizeTraceTag(tag, "/WebserviceIntrospection.MethodEnterRPCProviderInvokeMethod", true);
		}
	}
	
	/**
	 * The endpoint is the class name of the returned implementation object and the operation is
	 * the local part of the qualified name from messageContext.getAxisOperation().getName(); no
	 * parameters are passed and no socket capture follows.
	 */
	public static void MethodExitAbstractMessageReceiverGetTheImplementationObject(
		Object retVal, Object messageContext, int serialNo) {
		TraceTag tag = WebServiceIntrospectionUtils.getEntryPointTag(serialNo, "WebserviceIntrospection.MethodExitAbstractMessageReceiverGetTheImplementationObject", true);
		if (tag == null) { return; }

		try {
			Class implClass = retVal.getClass();
			WebServiceIntrospectionUtils.setWebServiceEndPointName(tag, implClass.getName(), serialNo);
			Class c = messageContext.getClass();
			
			Method m = c.getMethod("getAxisOperation", null);
			Object axisOperation = 	m.invoke(messageContext, null);
			
			c = axisOperation.getClass();
			m = c.getMethod("getName", null);
			Object qName = m.invoke(axisOperation, null);
			
			c = qName.getClass();
			m = c.getMethod("getLocalPart", null);
			String localPart = (String)m.invoke(qName, null);
			WebServiceIntrospectionUtils.setWebServiceOperationName(tag, localPart, null);			
		} catch (Exception e) {
			if (Logger.getInstance().isLoggable(5)) {
				Logger.getInstance().log(5, new StringBuffer().append(" MethodExitAbstractMessageReceiverGetTheImplementationObject: ").append(ExceptionHelper.getMessage(e)).toString());
			}
			if (Logger.getInstance().isLoggable(2)) {
				Logger.getInstance().log(2, ExceptionHelper.stackTraceToString(e));
			}
		} catch (LinkageError le) {
			if (Logger.getInstance().isLoggable(5)) {
				Logger.getInstance().log(5, new StringBuffer().append(" MethodExitAbstractMessageReceiverGetTheImplementationObject: ").append(ExceptionHelper.getMessage(le)).toString());
			}
			if (Logger.getInstance().isLoggable(2)) {
				Logger.getInstance().log(2, ExceptionHelper.stackTraceToString(le));
			}
		} finally {
			WebServiceIntrospectionUtils.finalizeTraceTag(tag, "/WebserviceIntrospection.MethodExitAbstractMessageReceiverGetTheImplementationObject", true);
		}

	}
	
	/**
	 * The endpoint is whatever getInfo returns on argThis, cast to String; the operation name
	 * arrives directly as the method argument together with the parameters object.
	 */
	public static void MethodEnterInvocationHandlerInvoke(Object argThis, String method, Object parameters, int serialNo) {
		TraceTag tag = WebServiceIntrospectionUtils.getEntryPointTag(serialNo, "WebserviceIntrospection.MethodEnterInvocationHandlerInvoke", true);
		if (tag == null) { return; }

		try {
			Class c = argThis.getClass();
			
			Method m = c.getMethod("getInfo", null);
			WebServiceIntrospectionUtils.setWebServiceEndPointName(tag, (String)m.invoke(argThis, null), serialNo);
			WebServiceIntrospectionUtils.setWebServiceOperationName(tag, method, parameters);
		} catch (Exception e) {
			if (Logger.getInstance().isLoggable(5)) {
				Logger.getInstance().log(5, new StringBuffer().append(" MethodEnterInvocationHandlerInvoke: ").append(ExceptionHelper.getMessage(e)).toString());
			}
			if (Logger.getInstance().isLoggable(2)) {
				Logger.getInstance().log(2, ExceptionHelper.stackTraceToString(e));
			}
		} catch (LinkageError le) {
			if (Logger.getInstance().isLoggable(5)) {
				Logger.getInstance().log(5, new StringBuffer().append(" MethodEnterInvocationHandlerInvoke: ").append(ExceptionHelper.getMessage(le)).toString());
			}
			if (Logger.getInstance().isLoggable(2)) {
				Logger.getInstance().log(2, ExceptionHelper.stackTraceToString(le));
			}
		} finally {
			WebServiceIntrospectionUtils.finalizeTraceTag(tag, "/WebserviceIntrospection.MethodEnterInvocationHandlerInvoke", true);
		}
	}
	
	/**
	 * Reads the operation first, then tries getJClass for the endpoint and, when that method does
	 * not exist, walks getWsPort().getEndpoint().getJwsClass() and uses that class name. A null
	 * getWsMethod result returns early, with finally still finalizing the tag.
	 */
	public static void MethodExitServerDispatcherDispatch(Object argThis) {
		TraceTag tag = WebServiceIntrospectionUtils.getCheckedTraceTag("WebserviceIntrospection.MethodExitServerDispatcherDispatch", true);
		if (tag == null) { return; }

		try {
			Class c = argThis.getClass();
			Method m = c.getMethod("getWsMethod", null);
			Object wsMethod = m.invoke(argThis, null);
			
			if (wsMethod == null) { 
		 		return;
			}
						
			m = wsMethod.getClass().getMethod("getMethodName", null);
			String methodName = (String)m.invoke(wsMethod, null);
				
			m = wsMethod.getClass().getMethod("getParameters", null);
			Iterator parameterIter = (Iterator)m.invoke(wsMethod, null);
			ArrayList parameters = new ArrayList();
			while (parameterIter.hasNext()) {
				parameters.add(parameterIter.next());
			}
				
			WebServiceIntrospectionUtils.setWebServiceOperationName(tag, methodName, parameters.toArray());
			
			try {
				m = c.getMethod("getJClass", null);
				Object jClass = m.invoke(argThis, null);
				WebServiceIntrospectionUtils.setWebServiceEndPointName(tag, jClass.toString(), 0);
			} catch (NoSuchMethodException e) {
				// try the next solution.
				m = c.getMethod("getWsPort", null);
				// Exceptions thrown inside this fallback are not handled by the inner catch and
				// reach the outer one, which logs them; the operation name set above stays
				// recorded.
				Object wsPort = m.invoke(argThis, null);					
				c = wsPort.getClass();
				
				m = c.getMethod("getEndpoint", null);
				Object endpoint = m.invoke(wsPort, null);
				c = endpoint.getClass();
					
				m = c.getMethod("getJwsClass", null);
				Class clasz = (Class)m.invoke(endpoint, null);
				WebServiceIntrospectionUtils.setWebServiceEndPointName(tag,
						clasz.getName(), 0);
			}
		} catch (Exception e) {
			if (Logger.getInstance().isLoggable(5)) {
				Logger.getInstance().log(5, new StringBuffer().append(" MethodExitServerDispatcherDispatch: ").append(ExceptionHelper.getMessage(e)).toString());
			}
			if (Logger.getInstance().isLoggable(2)) {
				Logger.getInstance().log(2, ExceptionHelper.stackTraceToString(e));
			}
		} catch (LinkageError le) {
			if (Logger.getInstance().isLoggable(5)) {
				Logger.getInstance().log(5, new StringBuffer().append(" MethodExitServerDispatcherDispatch: ").append(ExceptionHelper.getMessage(le)).toString());
			}
			if (Logger.getInstance().isLoggable(2)) {
				Logger.getInstance().log(2, ExceptionHelper.stackTraceToString(le));
			}
		} finally {
			WebServiceIntrospectionUtils.finalizeTraceTag(tag, "/WebserviceIntrospection.MethodExitServerDispatcherDispatch", true);
		}
	}

	/**
	 * The endpoint is the declaring class of the Method from context.getOperation().getMethod();
	 * when that Method is null the hook returns before recording anything, with finally still
	 * finalizing. Operation name and parameter descriptors come from the same operation
	 * description.
	 */
	public static void MethodEnterJavaProviderInvoke(Object context, int serialNo) {
		TraceTag tag = WebServiceIntrospectionUtils.getEntryPointTag(serialNo, "WebserviceIntrospection.MethodEnterJavaProviderInvoke", true);
		if (tag == null) { return; }

		try {
			Class contextClass = context.getClass();
			
			Method m = contextClass.getMethod("getOperation", null);
			Object operationDesc = m.invoke(context, null);
			
			Class operationDescClass = operationDesc.getClass();
			m = operationDescClass.getMethod("getMethod", null);
			Method method = (Method)m.invoke(operationDesc, null);
			
			if (method == null) {
		 		return;
			}
			WebServiceIntrospectionUtils.setWebServiceEndPointName(tag, method.getDeclaringClass().getName(), serialNo);
			
			m = operationDescClass.getMethod("getName", null);
			String methodName = (String)m.invoke(operationDesc, null);
			
			m = operationDescClass.getMethod("getParameters", null);
			ArrayList parameterDescs = (ArrayList)m.invoke(operationDesc, null);
			WebServiceIntrospectionUtils.setWebServiceOperationName(tag, methodName, parameterDescs.toArray());
		} catch (Exception e) {
			if (Logger.getInstance().isLoggable(5)) {
				Logger.getInstance().log(5, new StringBuffer().append(" MethodEnterJavaProviderInvoke: ").append(ExceptionHelper.getMessage(e)).toString());
			}
			if (Logger.getInstance().isLoggable(2)) {
				Logger.getInstance().log(2, ExceptionHelper.stackTraceToString(e));
			}
		} catch (LinkageError le) {
			if (Logger.getInstance().isLoggable(5)) {
				Logger.getInstance().log(5, new StringBuffer().append(" MethodEnterJavaProviderInvoke: ").append(ExceptionHelper.getMessage(le)).toString());
			}
			if (Logger.getInstance().isLoggable(2)) {
				Logger.getInstance().log(2, ExceptionHelper.stackTraceToString(le));
			}
		} finally {
			WebServiceIntrospectionUtils.finalizeTraceTag(tag, "/WebserviceIntrospection.MethodEnterJavaProviderInvoke", true);
		}
	}

	/**
	 * Closes a sub path opened on the servlet side. isWebServiceServlet is reset before
	 * beginIntrospection, so it clears even when introspection cannot begin. Only a tag that is
	 * tagging and on a sub path is touched: with a FW; forwarding tag, a positive
	 * ignoredSubPathCount is decremented instead of clearing and a count of 0 clears with true;
	 * without one, a level 5 message is logged and the clear passes false.
	 */
	public static void EndSubPath(int serialNo)
	{
		if (debug) {
			Logger.getInstance().log(7, "WebserviceIntrospection.EndSubPath()");
		}

		if (serialNo < 0)
		{
			return;
		}

		TraceTag tag = Introspection.checkTag();
		if (tag == null)
		{
			return;
		}
		
		// no longer tracing into a webservice servlet
		tag.getWebServiceState().isWebServiceServlet = false;
		
		try
		{
			if (!tag.beginIntrospection())
			{
				return;
			}
			
			if (tag.isTag() && tag.isOnSubPath())
			{
				TraceTag.WebServiceState webServiceState = tag.getWebServiceState();
				if (webServiceState.httpTag != null && webServiceState.httpTag.startsWith("FW;"))
				{
					if (tag.ignoredSubPathCount > 0) {
						tag.ignoredSubPathCount--;		// no need to synchronize; it's on the same thread
						if (debugPathCorrelation) {
							Logger.getInstance().log(7, new StringBuffer()
								.append("SKIPPING END PATH - WebserviceIntrospection (agentId:").append(tag.pathState.agentId)
								.append(", tagId:").append(tag.pathState.tagId).append(")")
								.toString());					
						}
					} else {
						if (debugPathCorrelation) {
							Logger.getInstance().log(7, new StringBuffer()
								.append("END PATH - Webservice Introspection - EndSubPath (agentId:").append(tag.pathState.agentId)
								.append(", tagId:").append(tag.pathState.tagId).append(")")
								.toString());					
						}
						tag.clearTag(true);
					}
				}
				else
				{
					Logger.getInstance().log(5, "WebserviceIntrospection possibly cleared a tag started by another introspection class");
					
					// don't send close path event because a forwarding tag was not received for this subpath
					tag.clearTag(false);
				}
			}
		}
		finally
		{
			tag.endIntrospection();
			if (debug) {
				Logger.getInstance().log(7, "/WebserviceIntrospection.EndSubPath()");
			}
		}
	}

	/**
	 * Writes the tag onto the newly built outbound HTTP request and sends a link event.
	 * tag.enter() runs only after beginSingleEventIntrospection succeeds, and finalize happens in
	 * finally either way. captureObject runs after the try only when that early return was not
	 * taken, since the return ends the method once finally completes.
	 */
	public static void MethodExitSOAPToHTTPCreateHTTPRequest(Object outboundHTTPRequest, int serialNo) {
		TraceTag tag = WebServiceIntrospectionUtils.getCheckedTraceTag(
				serialNo,
				"WebserviceIntrospection.MethodExitSOAPToHTTPCreateHTTPRequest", false);
		if (tag == null) { return; }
		
		try {
			if (!tag.beginSingleEventIntrospection()) { return; }
		
			tag.enter();
	
			WebServiceIntrospectionTaggingUtils.setTraceTagOnOutboundHttpRequest(tag, outboundHTTPRequest);
			WebServiceIntrospectionUtils.sendLinkEvent(tag, "MethodExitSOAPToHTTPCreateHTTPRequest");
		} finally {
			WebServiceIntrospectionUtils.finalizeTraceTag(tag, "/WebserviceIntrospection.MethodExitSOAPToHTTPCreateHTTPRequest", true);
		}

		Introspection.captureObject(outboundHTTPRequest, tag);
	}

	/**
	 * Captures the message context object on the entry point tag with no reflection and no error
	 * handling, then finalizes with the same false flag used to obtain the tag.
	 */
	public static void WebsphereMethodEnterHTTPSenderWriteToSocket(Object msgContext, int serialNo) {
		TraceTag tag = WebServiceIntrospectionUtils.getEntryPointTag(serialNo, "WebserviceIntrospection.WebsphereMethodEnterHTTPSenderWriteToSocket", false);
		if (tag == null) { return; }
		
		Introspection.captureObject(msgContext, tag);
		WebServiceIntrospectionUtils.finalizeTraceTag(tag, "/WebserviceIntrospection.WebsphereMethodEnterHTTPSenderWriteToSocket", false);
	}
	
	/**
	 * Same begin, enter, tag, send sequence as MethodExitSOAPToHTTPCreateHTTPRequest, but the tag
	 * is written onto a message context and no object is captured afterwards.
	 */
	public static void sendRemoteCallEvent(Object msgContext, int serialNo) {
		TraceTag tag = WebServiceIntrospectionUtils.getCheckedTraceTag(serialNo, "WebserviceIntrospection.sendRemoteCallEvent", false);
		if (tag == null) { return; }

		try {
			if (!tag.beginSingleEventIntrospection()) { return; }
			
			tag.enter();
	
			WebServiceIntrospectionTaggingUtils.setTraceTagOnMessageContext(tag, msgContext);
			WebServiceIntrospectionUtils.sendLinkEvent(tag, "sendRemoteCallEvent");
		} finally {
			WebServiceIntrospectionUtils.finalizeTraceTag(tag, "/WebserviceIntrospection.sendRemoteCallEvent", true);
		}
	}
	
	/**
	 * Same sequence as sendRemoteCallEvent, with the tag written onto an HTTP method object
	 * instead.
	 */
	public static void sendRemoteCallEventAxis2(Object httpMethod, int serialNo) {
		TraceTag tag = WebServiceIntrospectionUtils.getCheckedTraceTag(serialNo, "WebserviceIntrospection.sendRemoteCallEventAxis2", false);
		if (tag == null) { return; }

		try {
			if (!tag.beginSingleEventIntrospection()) { return; }

			tag.enter();
			WebServiceIntrospectionTaggingUtils.setTraceTagOnHttpMethod(tag, httpMethod);
			WebServiceIntrospectionUtils.sendLinkEvent(tag, "sendRemoteCallEventAxis2");
		} finally {
			WebServiceIntrospectionUtils.finalizeTraceTag(tag, "/WebserviceIntrospection.sendRemoteCallEventAxis2", true);
		}			
	}
	
	/**
	 * Makes an untagged tag tagging when allowed. It returns unchanged when capture and license
	 * are not ok, when neither forceSkip nor the webservice entry point setting is true, or when
	 * the tag is already tagging. checkBlockNewExecPath runs before setTag(true), so the execution
	 * path limit check sees the tag before it is switched on.
	 */
	private static void checkForEntryPoint(TraceTag tag, boolean forceSkip) {
		try {
			if (debug) {
				Logger.getInstance().log(7, "WebserviceIntrospection.checkForEntryPoint()");
				Logger.getInstance().log(7, new StringBuffer().append("webservice entryPoint: ").append(Agent.getInstance().isEntryPointWebservice()).toString());
			}
	
			// no need to calculate tag, we don't tag
			if (!Agent.getInstance().isCaptureAndLicenseOk()) {
				return;
			}
			
			if (!(forceSkip || Agent.getInstance().isEntryPointWebservice())) {
				return;
			}
	
			if (tag.isTag())
			{
				return;
			}
			
	        // check if we already exceeded the max execution path - limit
	        Agent.getInstance().checkBlockNewExecPath(tag);
	
			tag.setTag(true);
	
			if (debug) {
				Logger.getInstance().log(7, new StringBuffer().append("webservice entryPoint tag set: ").append(tag.toString()).toString());
			}
		} finally {
			if (debug) {
				Logger.getInstance().log(7, "/WebserviceIntrospection.checkForEntryPoint()");
			}
		}
	}
	
	/**
	 * The endpoint is url.toString(), set first; getParams and getMethodName are looked up as
	 * public methods on the superclass of argThis and invoked on argThis itself. The parameter
	 * Vector is converted to an array.
	 */
	public static void MethodEnterApacheSoapCallInvoke(Object argThis, Object url, int serialNo) {
		TraceTag tag = WebServiceIntrospectionUtils.getEntryPointTag(serialNo, "WebserviceIntrospection.MethodEnterApacheSoapCallInvoke", true);
		if (tag == null) { return; }

		try {
			WebServiceIntrospectionUtils.setWebServiceEndPointName(tag, url.toString(), serialNo);
			Class callClass = argThis.getClass().getSuperclass();
			
			Method m = callClass.getMethod("getParams", null);
			Vector v = (Vector)m.invoke(argThis, null);
			WebServiceIntrospectionUtils.setWebServiceOperationName(tag, 
					(String)callClass.getMethod("getMethodName", null).invoke(argThis, null), 
					v.toArray());
		} catch (Exception e) {
			if (Logger.getInstance().isLoggable(5)) {
				Logger.getInstance().log(5, new StringBuffer().append(" MethodEnterApacheSoapCallInvoke: ").append(ExceptionHelper.getMessage(e)).toString());
			}
			if (Logger.getInstance().isLoggable(2)) {
				Logger.getInstance().log(2, ExceptionHelper.stackTraceToString(e));
			}
		} catch (LinkageError le) {
			if (Logger.getInstance().isLoggable(5)) {
				Logger.getInstance().log(5, new StringBuffer().append(" MethodEnterApacheSoapCallInvoke: ").append(ExceptionHelper.getMessage(le)).toString());
			}
			if (Logger.getInstance().isLoggable(2)) {
				Logger.getInstance().log(2, ExceptionHelper.stackTraceToString(le));
			}
		} finally {
			WebServiceIntrospectionUtils.finalizeTraceTag(tag, "/WebserviceIntrospection.MethodEnterApacheSoapCallInvoke", true);
		}
		
		if (properties.isCaptureBytes) {
			SocketIntrospection.startSocketCapture(serialNo);
		}
	}
	
	/**
	 * Builds an operation name with a signature from the request body: the local part of the
	 * body's qualified name followed by the return types of getParam0, getParam1 and so on. The
	 * number of getParam methods called equals the number of fields declared on the value class,
	 * so each must exist or getMethod throws and nothing is recorded.
	 */
	public static void MethodEnterStreamingSenderSend(String endpoint, Object state, int serialNo)
	{
		TraceTag tag = WebServiceIntrospectionUtils.getEntryPointTag(serialNo, "WebserviceIntrospection.MethodEnterStreamingSenderSend", true);
		if (tag == null) { return; }

		try 
		{
			Method m= state.getClass().getMethod("getRequest", null);
			Object internalSOAPMessage = m.invoke(state, null);

			m = internalSOAPMessage.getClass().getMethod("getBody", null); 
			Object soapBlockInfo = m.invoke(internalSOAPMessage, null);
			
			m = soapBlockInfo.getClass().getMethod("getValue", null);
			Object soapBlockValue = m.invoke(soapBlockInfo, null);
			
			Class soapBlockValueClass = soapBlockValue.getClass();

			m = soapBlockInfo.getClass().getMethod("getName", null);
			Object qname = m.invoke(soapBlockInfo, null);
			
			m = qname.getClass().getMethod("getLocalPart", null);
			String actionMethodName = (String) m.invoke(qname, null); 

			StringBuffer bufWebserviceOperationName = new StringBuffer().append(actionMethodName); 
			char delim = '(';
			// Example: a value class with two fields whose getParam0 returns int and getParam1
			// returns String gives op(int,java.lang.String). Primitives append the Class itself
			// because its toString for a primitive is just the type name, while other classes use
			// getName to avoid the class prefix that toString adds.
			int numParams = soapBlockValueClass.getDeclaredFields().length;
			for (int i=0;i < numParams; i++){
				Method method = soapBlockValueClass.getMethod("getParam" + i, null); 
				Class returnType =  method.getReturnType();
				if (returnType.isPrimitive()) {
					bufWebserviceOperationName.append(delim).append(returnType);
				} else {
					bufWebserviceOperationName.append(delim).append(returnType.getName());
				}
				delim = ',';
			}
			bufWebserviceOperationName.append(")");

			WebServiceIntrospectionUtils.setWebServiceOperationName(tag, bufWebserviceOperationName.toString(), null);
			WebServiceIntrospectionUtils.setWebServiceEndPointName(tag, endpoint, serialNo);

			// A level 2 marker is logged only after both names were set.
			if (Logger.getInstance().isLoggable(2)) {
				Logger.getInstance().log(2, "MethodEnterStreamingSenderSend"); 
			}
		} catch (Exception e) {
			if (Logger.getInstance().isLoggable(5)) {
				Logger.getInstance().log(5, new StringBuffer().append(" MethodEnterStreamingSenderSend: ").append(ExceptionHelper.getMessage(e)).toString());
			}
			if (Logger.getInstance().isLoggable(2)) {
				Logger.getInstance().log(2, ExceptionHelper.stackTraceToString(e));
			}
		} catch (LinkageError le) {
			if (Logger.getInstance().isLoggable(5)) {
				Logger.getInstance().log(5, new StringBuffer().append(" MethodEnterStreamingSenderSend: ").append(ExceptionHelper.getMessage(le)).toString());
			}
			if (Logger.getInstance().isLoggable(2)) {
				Logger.getInstance().log(2, ExceptionHelper.stackTraceToString(le));
			}
		} finally {
			WebServiceIntrospectionUtils.finalizeTraceTag(tag, "/WebserviceIntrospection.MethodEnterStreamingSenderSend", true);
		}
		
		if (properties.isCaptureBytes) {
			SocketIntrospection.startSocketCapture(serialNo);
		}
	}
	
	/**
	 * Writes the tag onto a URL connection and sends a link event labelled
	 * sendSOAPRemoteCallEvent; unlike the other link hooks it does not call tag.enter().
	 */
	public static void MethodEnterHttpSOAPConnectionSendMessage(Object httpUrlConnection, int serialNo) {
		TraceTag tag = WebServiceIntrospectionUtils.getCheckedTraceTag(serialNo, "WebserviceIntrospection.MethodEnterHttpSOAPConnectionSendMessage", false);
		if (tag == null) { return; }

		try {
			if (!tag.beginSingleEventIntrospection()) { return; }
			
			WebServiceIntrospectionTaggingUtils.setTraceTagOnURLConnection(tag, httpUrlConnection);
			WebServiceIntrospectionUtils.sendLinkEvent(tag, "sendSOAPRemoteCallEvent");
		} finally {
			WebServiceIntrospectionUtils.finalizeTraceTag(tag, "/WebserviceIntrospection.MethodEnterHttpSOAPConnectionSendMessage", true);
		}
	}
	
	
	/**
	 * A non-null target gives its class name as endpoint, or its first interface name when the
	 * class declares a methodState2 field. A null target gives the return type name of object's
	 * declared getTarget method whose parameter type is soapContext's class. A null objects
	 * becomes an empty array before the operation name is set.
	 */
	public static void MethodEnterInvocationWrapperInvokeMethod(
			String methodname, 
			Object object, 
			Object target, 
			Object objects, 
			Object soapContext, 
			int serialNo) {
		
		TraceTag tag = WebServiceIntrospectionUtils.getEntryPointTag(
				serialNo, 
				"WebserviceIntrospection.MethodEnterInvocationWrapperInvokeMethod", 
				true);
		if (tag == null) { return; }
		
		try {
			if (target != null) {
				String className = target.getClass().getName();
				Class c = target.getClass();
				
				try {
					// classes with a "methodState2" field are named after their first interface
					c.getDeclaredField("methodState2");
					// The catch swallows both a missing field and a class with no interfaces, in
					// which case className keeps the class name set above.
					className = c.getInterfaces()[0].getName();
				} catch (Throwable t) {					
				}
				
				WebServiceIntrospectionUtils.setWebServiceEndPointName(tag, className, serialNo);
			} else {
				// getDeclaredMethod matches the parameter type exactly, so getTarget must be
				// declared on object's own class with soapContext's runtime class as its
				// parameter.
				Method m = object.getClass().getDeclaredMethod("getTarget", new Class[] { soapContext.getClass() });
				WebServiceIntrospectionUtils.setWebServiceEndPointName(tag, m.getReturnType().getName(), serialNo);
			}
			
			if (objects == null) {
				objects = NOARGS_O;
			}
			
			// Debug only: logs each parameter's class and whether it is primitive, after the null
			// case has been replaced by an empty array.
			if (debug) {
				Object[] o = (Object[])objects;
				for (int i=0; i<o.length; i++) {
					Class c = o[i].getClass();
					if (debug) {Logger.getInstance().log(7, new StringBuffer().append("param ").append(i).append(": ").append(c).append(", primitive: ").append(c.isPrimitive()).toString()); };
					if (debug) {Logger.getInstance().log(7, new StringBuffer().append("   ").append(c.getName()).toString()); };
				}
			}
			
			WebServiceIntrospectionUtils.setWebServiceOperationName(tag, methodname, objects);
			
		} catch (Exception e) {
			if (Logger.getInstance().isLoggable(5)) {
				Logger.getInstance().log(5, new StringBuffer().append(" MethodEnterInvocationWrapperInvokeMethod: ").append(ExceptionHelper.getMessage(e)).toString());
			}
			if (Logger.getInstance().isLoggable(2)) {
				Logger.getInstance().log(2, ExceptionHelper.stackTraceToString(e));
			}
		} catch (LinkageError le) {
			if (Logger.getInstance().isLoggable(5)) {
				Logger.getInstance().log(5, new StringBuffer().append(" MethodEnterInvocationWrapperInvokeMethod: ").append(ExceptionHelper.getMessage(le)).toString());
			}
			if (Logger.getInstance().isLoggable(2)) {
				Logger.getInstance().log(2, ExceptionHelper.stackTraceToString(le));
			}
		} finally {
			WebServiceIntrospectionUtils.finalizeTraceTag(tag, "/WebserviceIntrospection.MethodEnterInvocationWrapperInvokeMethod", true);
		}
	}
	
	/**
	 * Returns before any tag lookup when the connection is null; otherwise follows the begin,
	 * enter, tag, send sequence with the tag written onto the connection.
	 */
	public static void sendSOAPRemoteCallEvent(Object connection, int serialNo) {
		if (connection == null) { return; }
		
		TraceTag tag = WebServiceIntrospectionUtils.getCheckedTraceTag(serialNo, "WebserviceIntrospection.sendSOAPRemoteCallEvent", false);
		if (tag == null) { return; }
			
		try {
			if (!tag.beginSingleEventIntrospection()) { return; }
		
			tag.enter();
			
			WebServiceIntrospectionTaggingUtils.setTraceTagOnOracleSOAPHTTPConnection(tag, connection);
			WebServiceIntrospectionUtils.sendLinkEvent(tag, "sendSOAPRemoteCallEvent");
		} finally {
			WebServiceIntrospectionUtils.finalizeTraceTag(tag, "/WebserviceIntrospection.sendSOAPRemoteCallEvent", true);
		}
	}
	
	/**
	 * Operation name and parameter types come from messageStruct.getMethod(); the endpoint is read
	 * from the request context map under com.sun.xml.ws.context.request with key
	 * javax.xml.ws.service.endpoint.address. The operation is set first, so a failed endpoint
	 * lookup still leaves it recorded.
	 */
	public static void MethodEnterDelegateBaseSend(
			Object messageStruct, 
			int serialNo) {
		TraceTag tag = WebServiceIntrospectionUtils.getEntryPointTag(serialNo, "WebserviceIntrospection.MethodEnterDelegateBaseSend", true);
		if (tag == null) { return; }

		try {
			Class delegateBaseClass = messageStruct.getClass();
			
			Method m = delegateBaseClass.getMethod("getMethod", null);
			Method method = (Method)m.invoke(messageStruct, null);
			
			WebServiceIntrospectionUtils.setWebServiceOperationName(
					tag, 
					method.getName(),
					method.getParameterTypes());
			
			// getMethod matches parameter types exactly, so getMetaData and get are found only if
			// declared with an Object parameter; the String keys are passed as plain Objects.
			m = delegateBaseClass.getMethod("getMetaData", ARGS_ONE_OBJECT);
			Object contextMap = m.invoke(messageStruct, new Object[] {"com.sun.xml.ws.context.request"});
			
			m = contextMap.getClass().getMethod("get", ARGS_ONE_OBJECT);
			Object endPoint = m.invoke(contextMap, new Object[] {"javax.xml.ws.service.endpoint.address"});
			
			WebServiceIntrospectionUtils.setWebServiceEndPointName(tag, endPoint.toString(), serialNo);			
		} catch (Exception e) {
			if (Logger.getInstance().isLoggable(5)) {
				Logger.getInstance().log(5, new StringBuffer().append(" MethodEnterDelegateBaseSend: ").append(ExceptionHelper.getMessage(e)).toString());
			}
			if (Logger.getInstance().isLoggable(2)) {
				Logger.getInstance().log(2, ExceptionHelper.stackTraceToString(e));
			}
		} catch (LinkageError le) {
			if (Logger.getInstance().isLoggable(5)) {
				Logger.getInstance().log(5, new StringBuffer().append(" MethodEnterDelegateBaseSend: ").append(ExceptionHelper.getMessage(le)).toString());
			}
			if (Logger.getInstance().isLoggable(2)) {
				Logger.getInstance().log(2, ExceptionHelper.stackTraceToString(le));
			}
		} finally {
			WebServiceIntrospectionUtils.finalizeTraceTag(tag, "/WebserviceIntrospection.MethodEnterDelegateBaseSend", true);
		}
		
		if (properties.isCaptureBytes) {
			SocketIntrospection.startSocketCapture(serialNo);
		}
	}

	/**
	 * The endpoint is the implementation link's java-class property, else its ejb-name property,
	 * else the literal unknown; the method name and params arrive as arguments. Example:
	 * java-class null and ejb-name set records the ejb-name value.
	 */
	public static void MethodEnterImplementationContainerInvokeMethod(
			String methodName, 
			Object params, 
			Object configurationContext, 
			int serialNo)
	{
		TraceTag tag = WebServiceIntrospectionUtils.getEntryPointTag(
				serialNo, 
				"WebserviceIntrospection.MethodEnterImplementationContainerInvokeMethod", true);
		if (tag == null) { return; }

		try 
		{
			Class implementationContainerClass = configurationContext.getClass();
			Method m = implementationContainerClass.getMethod("getImplementationLink", null);
			Object implementationLink = 	m.invoke(configurationContext, null);
			m = implementationLink.getClass().getMethod("getProperty", ARGS_ONE_STRING);
			String endPoint = (String)m.invoke(implementationLink, new Object[]{ "java-class" });
			if (endPoint == null)
			{
				endPoint= (String)m.invoke(implementationLink, new Object[]{ "ejb-name" });
			}
			if (endPoint == null)
			{
				endPoint= "unknown";
			}
			
			WebServiceIntrospectionUtils.setWebServiceEndPointName(tag, endPoint, serialNo);
			WebServiceIntrospectionUtils.setWebServiceOperationName(
					tag, 
					methodName, 
					params);
		}
		catch (Exception e)
		{
			if (Logger.getInstance().isLoggable(5)) 
			{
				Logger.getInstance().log(5, new StringBuffer().append(" MethodEnterObjectServiceInvoke: ").append(ExceptionHelper.getMessage(e)).toString());
			}
			if (Logger.getInstance().isLoggable(2)) 
			{
				Logger.getInstance().log(2, ExceptionHelper.stackTraceToString(e));
			}
		}
		catch (LinkageError le)
		{
			if (Logger.getInstance().isLoggable(5)) 
			{
				Logger.getInstance().log(5, new StringBuffer().append(" MethodEnterObjectServiceInvoke: ").append(ExceptionHelper.getMessage(le)).toString());
			}
			if (Logger.getInstance().isLoggable(2)) 
			{
				Logger.getInstance().log(2, ExceptionHelper.stackTraceToString(le));
			}
		}
		finally
		{
			WebServiceIntrospectionUtils.finalizeTraceTag(tag, "/WebserviceIntrospection.MethodEnterImplementationContainerInvokeMethod", true);
		}
	}

	/**
	 * The endpoint is argThis.getURL() converted with toString, and the operation is the invoked
	 * Method's name paired with the actual argument values rather than parameter types.
	 */
	public static void MethodEnterHessianProxyInvoke(Object argThis, Method method, Object[] parameters, int serialNo) {
		TraceTag tag = WebServiceIntrospectionUtils.getEntryPointTag(serialNo, "WebserviceIntrospection.MethodEnterHessianProxyInvoke", true);
		if (tag == null) { return; }

		try {
			Class hessianProxyClass = argThis.getClass();

			// server URL where webservice is called 
			Method getUrlMethod = hessianProxyClass.getMethod("getURL", null);
			Object url = getUrlMethod.invoke(argThis, null);

			WebServiceIntrospectionUtils.setWebServiceEndPointName(tag, url.toString(), serialNo);

			// call method + arguments
			WebServiceIntrospectionUtils.setWebServiceOperationName(tag, method.getName(), parameters);
		} catch (Exception e) {
			if (Logger.getInstance().isLoggable(5)) {
				Logger.getInstance().log(5, new StringBuffer().append(" MethodEnterHessianProxyInvoke: ").append(ExceptionHelper.getMessage(e)).toString());
			}
			if (Logger.getInstance().isLoggable(2)) {
				Logger.getInstance().log(2, ExceptionHelper.stackTraceToString(e));
			}
		} catch (LinkageError le) {
			if (Logger.getInstance().isLoggable(5)) {
				Logger.getInstance().log(5, new StringBuffer().append(" MethodEnterHessianProxyInvoke: ").append(ExceptionHelper.getMessage(le)).toString());
			}
			if (Logger.getInstance().isLoggable(2)) {
				Logger.getInstance().log(2, ExceptionHelper.stackTraceToString(le));
			}
		} finally {
			WebServiceIntrospectionUtils.finalizeTraceTag(tag, "/WebserviceIntrospection.MethodEnterHessianProxyInvoke", true);			
		}

		if (properties.isCaptureBytes) {
			SocketIntrospection.startSocketCapture(serialNo);
		}
	}

	/**
	 * Exit hook with no serial number: a non-null method supplies its declaring class as endpoint
	 * and its name and parameter types as operation; a null method records nothing, but the tag is
	 * still finalized.
	 */
	public static void MethodExitHessianSkeletonInvoke(Method method) {

		TraceTag tag = WebServiceIntrospectionUtils.getCheckedTraceTag(
				"WebserviceIntrospection.MethodExitHessianSkeletonInvoke", true);
		if (tag == null) { return; }

		try {
			if (method != null) {				
				WebServiceIntrospectionUtils.setWebServiceEndPointName(tag, method.getDeclaringClass().getName());
				WebServiceIntrospectionUtils.setWebServiceOperationName(tag, method.getName(), method.getParameterTypes());
			}
		} catch (Exception e) {
			if (Logger.getInstance().isLoggable(5)) {
				Logger.getInstance().log(5, new StringBuffer().append(" MethodExitHessianSkeletonInvoke: ").append(ExceptionHelper.getMessage(e)).toString());
			}
			if (Logger.getInstance().isLoggable(2)) {
				Logger.getInstance().log(2, ExceptionHelper.stackTraceToString(e));
			}
		} catch (LinkageError le) {
			if (Logger.getInstance().isLoggable(5)) {
				Logger.getInstance().log(5, new StringBuffer().append(" MethodExitHessianSkeletonInvoke: ").append(ExceptionHelper.getMessage(le)).toString());
			}
			if (Logger.getInstance().isLoggable(2)) {
				Logger.getInstance().log(2, ExceptionHelper.stackTraceToString(le));
			}
		} finally {
			WebServiceIntrospectionUtils.finalizeTraceTag(tag, "/WebserviceIntrospection.MethodExitHessianSkeletonInvoke", true);
		}
	}
	
	/**
	 * Like MethodEnterStubInvokeInvoke, only starts socket capture through
	 * WebServiceIntrospectionUtils under this hook's name.
	 */
	public static void MethodEnterEndpointIFInvocationHandlerInvoke(int serialNo) {
		WebServiceIntrospectionUtils.startSocketCapture(serialNo, "WebserviceIntrospection.MethodEnterEndpointIFInvocationHandlerInvoke");
	}
	
	/**
	 * Reads the same data as MethodEnterDelegateBaseSend, under the context key
	 * com.sun.xml.internal.ws.context.request and in the opposite order: the endpoint is set
	 * first, so a failure fetching the Method leaves only the endpoint recorded. No socket capture
	 * follows.
	 */
	public static void MethodEnterEndpointDelegateBaseSend(
			Object messageStruct, 
			int serialNo) {
		TraceTag tag = WebServiceIntrospectionUtils.getEntryPointTag(serialNo, "WebserviceIntrospection.MethodEnterEndpointDelegateBaseSend", true);
		if (tag == null) { return; }

		try {
			Method method = messageStruct.getClass().getMethod("getMetaData", ARGS_ONE_OBJECT);
			Object contextmap = method.invoke(messageStruct, new Object[]{"com.sun.xml.internal.ws.context.request"});
			
			method = contextmap.getClass().getMethod("get", ARGS_ONE_OBJECT);
			Object endpoint = method.invoke(contextmap, new Object[]{"javax.xml.ws.service.endpoint.address"});
			WebServiceIntrospectionUtils.setWebServiceEndPointName(tag, endpoint.toString(), serialNo);			
			
			method = messageStruct.getClass().getMethod("getMethod", null);
			method = (Method)method.invoke(messageStruct, null);
			WebServiceIntrospectionUtils.setWebServiceOperationName(tag, method.getName(), method.getParameterTypes());
		} catch (Exception e) {
			if (Logger.getInstance().isLoggable(5)) {
				Logger.getInstance().log(5, new StringBuffer().append(" MethodEnterEndpointDelegateBaseSend: ").append(ExceptionHelper.getMessage(e)).toString());
			}
			if (Logger.getInstance().isLoggable(2)) {
				Logger.getInstance().log(2, ExceptionHelper.stackTraceToString(e));
			}
		} catch (LinkageError le) {
			if (Logger.getInstance().isLoggable(5)) {
				Logger.getInstance().log(5, new StringBuffer().append(" MethodEnterEndpointDelegateBaseSend: ").append(ExceptionHelper.getMessage(le)).toString());
			}
			if (Logger.getInstance().isLoggable(2)) {
				Logger.getInstance().log(2, ExceptionHelper.stackTraceToString(le));
			}
		} finally {
			WebServiceIntrospectionUtils.finalizeTraceTag(tag, "/WebserviceIntrospection.MethodEnterEndpointDelegateBaseSend", true);
		}
	}

	/**
	 * getField finds only public fields, so requestContext must be public on argThis's class; the
	 * endpoint comes from its getEndpointAddress, and the operation from the invoked Method's name
	 * and parameter types.
	 */
	public static void MethodEnterJaxwsSEIStubInvoke(Object argThis, Method method, int serialNo) {
		TraceTag tag = WebServiceIntrospectionUtils.getEntryPointTag(serialNo, "WebserviceIntrospection.MethodEnterJaxwsSEIStubInvoke", true);
		if (tag == null) { return; }

		try {
			Class seiStubClass = argThis.getClass();

			// server URL where webservice is called 
			Field f = seiStubClass.getField("requestContext");
			Object requestContext = f.get(argThis);
			
			Method m = requestContext.getClass().getMethod("getEndpointAddress", null);
			Object endpoint = m.invoke(requestContext, null);
			WebServiceIntrospectionUtils.setWebServiceEndPointName(tag, endpoint.toString(), serialNo);

			// call method + arguments
			WebServiceIntrospectionUtils.setWebServiceOperationName(tag, method.getName(), method.getParameterTypes());
		} catch (Exception e) {
			if (Logger.getInstance().isLoggable(5)) {
				Logger.getInstance().log(5, new StringBuffer().append(" MethodEnterJaxwsSEIStubInvoke: ").append(ExceptionHelper.getMessage(e)).toString());
			}
			if (Logger.getInstance().isLoggable(2)) {
				Logger.getInstance().log(2, ExceptionHelper.stackTraceToString(e));
			}
		} catch (LinkageError le) {
			if (Logger.getInstance().isLoggable(5)) {
				Logger.getInstance().log(5, new StringBuffer().append(" MethodEnterJaxwsSEIStubInvoke: ").append(ExceptionHelper.getMessage(le)).toString());
			}
			if (Logger.getInstance().isLoggable(2)) {
				Logger.getInstance().log(2, ExceptionHelper.stackTraceToString(le));
			}
		} finally {
			WebServiceIntrospectionUtils.finalizeTraceTag(tag, "/WebserviceIntrospection.MethodEnterJaxwsSEIStubInvoke", true);			
		}

		if (properties.isCaptureBytes) {
			SocketIntrospection.startSocketCapture(serialNo);
		}
	}

	/**
	 * A non-null Method supplies both the endpoint, as its declaring class name, and the
	 * operation; a null Method leaves both unset while the tag is still finalized.
	 */
	public static void MethodEnterJaxwsServerInvoke(Method method, int serialNo) {
		TraceTag tag = WebServiceIntrospectionUtils.getEntryPointTag(serialNo, "WebserviceIntrospection.MethodEnterJaxwsServerInvoke", true);
		if (tag == null) { return; }

		try {
			if (method != null) {				
				WebServiceIntrospectionUtils.setWebServiceEndPointName(tag, method.getDeclaringClass().getName(), serialNo);
				WebServiceIntrospectionUtils.setWebServiceOperationName(tag, method.getName(), method.getParameterTypes());
			}
		} catch (Exception e) {
			if (Logger.getInstance().isLoggable(5)) {
				Logger.getInstance().log(5, new StringBuffer().append(" MethodEnterJaxwsServerInvoke: ").append(ExceptionHelper.getMessage(e)).toString());
			}
			if (Logger.getInstance().isLoggable(2)) {
				Logger.getInstance().log(2, ExceptionHelper.stackTraceToString(e));
			}
		} catch (LinkageError le) {
			if (Logger.getInstance().isLoggable(5)) {
				Logger.getInstance().log(5, new StringBuffer().append(" MethodEnterJaxwsServerInvoke: ").append(ExceptionHelper.getMessage(le)).toString());
			}
			if (Logger.getInstance().isLoggable(2)) {
				Logger.getInstance().log(2, ExceptionHelper.stackTraceToString(le));
			}
		} finally {
			WebServiceIntrospectionUtils.finalizeTraceTag(tag, "/WebserviceIntrospection.MethodEnterJaxwsServerInvoke", true);
		}
	}

    /**
     * Notify the introspection module that an XFire proxy execution is about to commence and extract and set the endpoint and operation name.
     *
     * @param argThis   the this argument, the proxy instance
     * @param method    the invoked method
     * @param serialNo  the serial number for threading information
     */
    public static void MethodEnterXFireProxyInvoke(Object argThis, Method method, int serialNo) {
        // The endpoint is argThis.getClient().getUrl() converted with toString; a null client or
        // URL raises a NullPointerException that is logged, leaving the operation unset.
        TraceTag tag = WebServiceIntrospectionUtils.getEntryPointTag(serialNo, "WebserviceIntrospection.MethodEnterXFireProxyInvoke", true);
        if (tag == null) {
        	return;
        }

        try {
            Class c = argThis.getClass();
            Method m = c.getMethod("getClient", null);
            Object client = m.invoke(argThis, null);

            c = client.getClass();
            m = c.getMethod("getUrl", null);
            Object url = m.invoke(client, null);
            WebServiceIntrospectionUtils.setWebServiceEndPointName(tag, url.toString(), serialNo);

            WebServiceIntrospectionUtils.setWebServiceOperationName(tag, method.getName(), method.getParameterTypes());
        } catch (Exception e) {
			if (Logger.getInstance().isLoggable(5)) {
				Logger.getInstance().log(5, new StringBuffer().append(" MethodEnterXFireProxyInvoke: ").append(ExceptionHelper.getMessage(e)).toString());
			}
			if (Logger.getInstance().isLoggable(2)) {
				Logger.getInstance().log(2, ExceptionHelper.stackTraceToString(e));
			}
        } catch (LinkageError le) {
			if (Logger.getInstance().isLoggable(5)) {
				Logger.getInstance().log(5, new StringBuffer().append(" MethodEnterXFireProxyInvoke: ").append(ExceptionHelper.getMessage(le)).toString());
			}
			if (Logger.getInstance().isLoggable(2)) {
				Logger.getInstance().log(2, ExceptionHelper.stackTraceToString(le));
			}
        } finally {
            WebServiceIntrospectionUtils.finalizeTraceTag(tag, "/WebserviceIntrospection.MethodEnterXFireProxyInvoke", true);
        }

        if (properties.isCaptureBytes) {
            SocketIntrospection.startSocketCapture(serialNo);
        }
    }

    /**
     * Notify the introspection module that a CXF client proxy execution is about to commence.
     *
     * @param argThis   the this argument, the client proxy instance
     * @param method    the invoked method
     * @param serialNo  the serial number for threading information
     */
    public static void MethodEnterCXFClientProxyInvoke(Object argThis, Method method, int serialNo) {
        // The endpoint address is four reflective steps away, getClient, getEndpoint,
        // getEndpointInfo and getAddress, each looked up on the runtime class of the previous
        // result; the operation name is set only after all four succeed.
        TraceTag tag = WebServiceIntrospectionUtils.getEntryPointTag(serialNo, "WebserviceIntrospection.MethodEnterCXFClientProxyInvoke", true);
        if (tag == null) {
        	return;
        }

        try {
            Class c = argThis.getClass();
            Method m = c.getMethod("getClient", null);
            Object client = m.invoke(argThis, null);

            c = client.getClass();
            m = c.getMethod("getEndpoint", null);
            Object endpoint = m.invoke(client, null);

            c = endpoint.getClass();
            m = c.getMethod("getEndpointInfo", null);
            Object endPointInfo = m.invoke(endpoint, null);

            c = endPointInfo.getClass();
            m = c.getMethod("getAddress", null);
            Object address = m.invoke(endPointInfo, null);
            WebServiceIntrospectionUtils.setWebServiceEndPointName(tag, address.toString(), serialNo);

            WebServiceIntrospectionUtils.setWebServiceOperationName(tag, method.getName(), method.getParameterTypes());
        } catch (Exception e) {
			if (Logger.getInstance().isLoggable(5)) {
				Logger.getInstance().log(5, new StringBuffer().append(" MethodEnterCXFClientProxyInvoke: ").append(ExceptionHelper.getMessage(e)).toString());
			}
			if (Logger.getInstance().isLoggable(2)) {
				Logger.getInstance().log(2, ExceptionHelper.stackTraceToString(e));
			}
        } catch (LinkageError le) {
			if (Logger.getInstance().isLoggable(5)) {
				Logger.getInstance().log(5, new StringBuffer().append(" MethodEnterCXFClientProxyInvoke: ").append(ExceptionHelper.getMessage(le)).toString());
			}
			if (Logger.getInstance().isLoggable(2)) {
				Logger.getInstance().log(2, ExceptionHelper.stackTraceToString(le));
			}
        } finally {
            WebServiceIntrospectionUtils.finalizeTraceTag(tag, "/WebserviceIntrospection.MethodEnterCXFClientProxyInvoke", true);
        }

        if (properties.isCaptureBytes) {
            SocketIntrospection.startSocketCapture(serialNo);
        }
    }
	
    /**
     * Obtains its tag without a serial number and records the Method's declaring class as endpoint
     * and its name and parameter types as operation; a null method throws a NullPointerException
     * that is logged.
     */
    public static void MethodEnterAbstractInvokerInvoke(Method method) {
		TraceTag tag = WebServiceIntrospectionUtils.getEntryPointTag("WebserviceIntrospection.MethodEnterInvocationHandlerInvoke", true);
		if (tag == null) { return; }

		try {
			WebServiceIntrospectionUtils.setWebServiceEndPointName(tag, method.getDeclaringClass().getName());
			WebServiceIntrospectionUtils.setWebServiceOperationName(tag, method.getName(), method.getParameterTypes());
		} catch (Exception e) {
			if (Logger.getInstance().isLoggable(5)) {
				Logger.getInstance().log(5, new StringBuffer().append(" MethodEnterAbstractInvokerInvoke: ").append(ExceptionHelper.getMessage(e)).toString());
			}
			if (Logger.getInstance().isLoggable(2)) {
				Logger.getInstance().log(2, ExceptionHelper.stackTraceToString(e));
			}
		} catch (LinkageError le) {
			if (Logger.getInstance().isLoggable(5)) {
				Logger.getInstance().log(5, new StringBuffer().append(" MethodEnterAbstractInvokerInvoke: ").append(ExceptionHelper.getMessage(le)).toString());
			}
			if (Logger.getInstance().isLoggable(2)) {
				Logger.getInstance().log(2, ExceptionHelper.stackTraceToString(le));
			}
		} finally {
			WebServiceIntrospectionUtils.finalizeTraceTag(tag, "/WebserviceIntrospection.MethodEnterAbstractInvokerInvoke", true);
		}
	}


    /**
     * Loads a class by name, turns ClassNotFoundException into a NoClassDefFoundError carrying the
     * original as cause, and passes any Throwable on through rethrowUnchecked so the static
     * initializers above can call it without declaring checked exceptions.
     */
    static Class classForName(String className) {
        try {
            try {
                return Class.forName(className);
            } catch (ClassNotFoundException cnfe) {
                throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(cnfe);
            }
        } catch (Throwable t) { throw rethrowUnchecked(t); }
    }

    /**
     * Throws its argument unchanged: the cast to T is unchecked and erased, so no
     * ClassCastException occurs, and the RuntimeException return type lets callers write throw
     * rethrowUnchecked(t) to satisfy the compiler. It never returns normally.
     */
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T { throw (T)thrown; }
    
	/**
	 * Mutable settings holder; the outer class reads isCaptureBytes directly, which Java allows
	 * for private members of a nested class.
	 */
	public static class Properties {
		private boolean isCaptureBytes = false;
		
		/**
		 * Updates this instance and the WebServiceIntrospectionUtils flag together, even when this
		 * instance is not the one installed by setProperties.
		 */
		public void setCaptureBytes(boolean isCaptureBytes) {
			this.isCaptureBytes = isCaptureBytes;
			WebServiceIntrospectionUtils.setCaptureBytesEnabled(isCaptureBytes);
		}
		
		public boolean getIsCaptureBytes() {
			return this.isCaptureBytes;
		}
	}
}
