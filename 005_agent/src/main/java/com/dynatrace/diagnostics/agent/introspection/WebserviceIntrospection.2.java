/*
 * Records web service calls for tracing through static hooks placed at the entry and exit points
 * of SOAP and related web service client and server stacks. Each hook reads endpoint and operation
 * names from the library's objects by reflection and stores them on a TraceTag. Most client hooks
 * get a tag from WebServiceIntrospectionUtils.getEntryPointTag, fill in the names, finalize the
 * tag in a finally block and, when byte capture is on, start socket capture for the same serial
 * number. Server requests enter through MethodEnterWebserviceServlet, which decides whether to
 * join or start a path, and leave through MethodExitWebserviceServlet and EndSubPath. The link
 * hooks write the tag onto outbound requests and send link events. Shared state lives in the tag's
 * WebServiceState and in the static Properties, whose capture flag is copied into
 * WebServiceIntrospectionUtils.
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

public class WebserviceIntrospection {

	/**
	 * Empty argument array that MethodEnterInvocationWrapperInvokeMethod uses in place of null
	 * parameters, so the operation name is built from zero arguments.
	 */
	private static Object[] NOARGS_O = new Object[0];
	/**
	 * Parameter-type signature for reflective lookups of methods that take one String, such as
	 * getHeader and getProperty.
	 */
	private static Class<?>[] ARGS_ONE_STRING = new Class[] { String.class };
	/**
	 * Parameter-type signature for lookups of methods that take one Object, used for getMetaData
	 * and map-style get calls.
	 */
	private static Class<?>[] ARGS_ONE_OBJECT = new Class[] { Object.class };

	/**
	 * Placeholders used by MethodEnterRPCProviderInvokeMethod: UNKNOWN replaces the class name of
	 * a null target, and NULL replaces the name of a null method.
	 */
	private static String UNKNOWN = "-";
	private static String NULL = "null";

	/**
	 * Turns on level-7 trace logging in the servlet, sub-path and entry-point methods. It is read
	 * once from DebugFlags when the class loads.
	 */
	private static boolean debug = DebugFlags.debugWebserviceIntrospectionJava;
	/**
	 * Gates the START PATH, SKIPPING and END PATH log lines that follow path correlation across
	 * agents.
	 */
	private static final boolean debugPathCorrelation = DebugFlags.debugPathCorrelationJava;

	/**
	 * Mutable settings that the hooks read through the static properties field. The capture-bytes
	 * flag decides whether request sizes are measured and whether socket capture starts after a
	 * client call.
	 */
	public static class Properties {
		/**
		 * whether the request and response bytes should be captured
		 */
		private boolean isCaptureBytes = false;

		/**
		 * Sets the local flag and copies the same value into WebServiceIntrospectionUtils so both
		 * stay in step. Because the copy happens on any instance, changing the flag on an instance
		 * that was never installed through setProperties still changes the utils flag.
		 */
		public void setCaptureBytes(boolean isCaptureBytes) {
			this.isCaptureBytes = isCaptureBytes;
			WebServiceIntrospectionUtils.setCaptureBytesEnabled(isCaptureBytes);
		}

		public boolean getIsCaptureBytes() {
			return isCaptureBytes;
		}
	}

	/**
	 * Current settings. The hooks read isCaptureBytes from this field on every call, so a
	 * replacement takes effect with the next hook.
	 */
	private static Properties properties = new Properties();

	/**
	 * Swaps in new settings and copies their capture flag into the utils, since the new instance
	 * may hold a different value from the one last copied. prop must not be null, because its
	 * field is read at once.
	 */
	public static void setProperties(Properties prop) {
		properties = prop;
		WebServiceIntrospectionUtils.setCaptureBytesEnabled(properties.isCaptureBytes);
	}

	public static Properties getProperties() {
		return properties;
	}

	/**
	 * Client hook for an RPC call. It reads the target endpoint address and the operation name
	 * from the call object by reflection, then passes the parameters along with the operation.
	 * getOperationName's result goes through toString, so any return type works. If it returns
	 * null, the resulting exception is logged and the operation stays unset, while the endpoint
	 * may already be set. The tag is finalized either way, and socket capture still starts
	 * afterwards when byte capture is on.
	 */
	public static void MethodEnterRPCCallInvoke(Object argThis, Object parameters, int serialNo) {

		// A null tag means this call is not recorded, and there is nothing to finalize.
		TraceTag tag = WebServiceIntrospectionUtils.getEntryPointTag(serialNo, "WebserviceIntrospection.MethodEnterRPCCallInvoke", true);
		if (tag == null){
			return;
		}

		try {
			final Class<?> callClass = argThis.getClass();
			// Passing null as the parameter-type array finds a no-argument method, and passing
			// null arguments to invoke calls it with none.
			Method m = callClass.getMethod("getTargetEndpointAddress", null);
			WebServiceIntrospectionUtils.setWebServiceEndPointName(tag, (String)m.invoke(argThis, null), serialNo);
			
			m = callClass.getMethod("getOperationName", null);
			WebServiceIntrospectionUtils.setWebServiceOperationName(tag, m.invoke(argThis, null).toString(), parameters);
			
		} catch (Exception e) {
			if (Logger.getInstance().isLoggable(5))
				Logger.getInstance().log(5,
						" MethodEnterRPCCallInvoke: " + ExceptionHelper.getMessage(e));
			if (Logger.getInstance().isLoggable(2))
				Logger.getInstance().log(2, ExceptionHelper.stackTraceToString(e));
		} catch (LinkageError le) {
			if (Logger.getInstance().isLoggable(5))
				Logger.getInstance().log(5,
						" MethodEnterRPCCallInvoke: " + ExceptionHelper.getMessage(le));
			if (Logger.getInstance().isLoggable(2))
				Logger.getInstance().log(2, ExceptionHelper.stackTraceToString(le));
		} finally {
			// Runs on every path once a tag was obtained, failures included, so the finalize that
			// matches getEntryPointTag always happens.
			WebServiceIntrospectionUtils.finalizeTraceTag(tag, "/WebserviceIntrospection.MethodEnterRPCCallInvoke", true);
		}
		
		// Sits after the finally, so socket capture starts even when reading the names failed.
		if (properties.isCaptureBytes){
			SocketIntrospection.startSocketCapture(serialNo);
		}

	}
	
	/**
	 * Axis engine send hook that runs on both sides. On the server side it only sets
	 * webserviceAxisEngineSendServerSide and returns, which skips socket capture;
	 * MethodExitWebserviceCall later reads that flag and clears it. On the client side the
	 * endpoint comes from getTo().getAddress(), and the operation comes from
	 * getOperationContext().getAxisOperation().getName(), passed with no parameters.
	 */
	public static void MethodEnterAxisEngineSend(Object messageContext, int serialNo) {

		TraceTag tag = WebServiceIntrospectionUtils.getEntryPointTag(serialNo, "WebserviceIntrospection.MethodEnterAxisEngineSend", true);
		if (tag == null){
			return;
		}

		try {
			TraceTag.WebServiceState webServiceState = tag.getWebServiceState();
			Class<?> c = messageContext.getClass();
			
			Method m = c.getMethod("isServerSide", null);
			// Unboxing the Boolean throws if isServerSide returns null. The catch handles that,
			// and the call stays unnamed.
			if ((Boolean)m.invoke(messageContext, null)){
				webServiceState.webserviceAxisEngineSendServerSide = true;
				// The finally block still finalizes the tag on this return.
				return;
			}

			// getMethod with no trailing arguments is the same no-parameter lookup as passing
			// null.
			m = c.getMethod("getTo");
			Object endpointReference = m.invoke(messageContext, null);
			
			m = endpointReference.getClass().getMethod("getAddress");
			WebServiceIntrospectionUtils.setWebServiceEndPointName(tag, (String)m.invoke(endpointReference, null), serialNo);
			
			// Each step of the chain throws if the previous call returned null. The endpoint stays
			// set, but the operation is not.
			m = messageContext.getClass().getMethod("getOperationContext");
			Object operationContext = m.invoke(messageContext, null);
			
			c = operationContext.getClass();
			m = c.getMethod("getAxisOperation");
			Object axisOperation = m.invoke(operationContext, null);
			
			c = axisOperation.getClass();
			m = c.getMethod("getName");
			Object name = m.invoke(axisOperation, null);
			
			WebServiceIntrospectionUtils.setWebServiceOperationName(tag, name.toString(), null);
			
		} catch (Exception e) {
			if (Logger.getInstance().isLoggable(5))
				Logger.getInstance().log(5,
						" MethodEnterAxisEngineSend: " + ExceptionHelper.getMessage(e));
			if (Logger.getInstance().isLoggable(2))
				Logger.getInstance().log(2, ExceptionHelper.stackTraceToString(e));
		} catch (LinkageError le) {
			if (Logger.getInstance().isLoggable(5))
				Logger.getInstance().log(5,
						" MethodEnterAxisEngineSend: " + ExceptionHelper.getMessage(le));
			if (Logger.getInstance().isLoggable(2))
				Logger.getInstance().log(2, ExceptionHelper.stackTraceToString(le));
		} finally {
			WebServiceIntrospectionUtils.finalizeTraceTag(tag, "/WebserviceIntrospection.MethodEnterAxisEngineSend", true);
		}
		
		if (properties.isCaptureBytes){
			SocketIntrospection.startSocketCapture(serialNo);
		}

	}

	/**
	 * Uses the invoking object's toString as the endpoint and the SOAP operation's getMethodName
	 * as the operation, together with the parameter values. A null soapoperation, or a
	 * getMethodName result that is not a String, ends in the catch with only the endpoint set.
	 */
	public static void MethodEnterJavaToSOAPInvoke(Object argThis, Object soapoperation, Object parameters, int serialNo) {
		
		TraceTag tag = WebServiceIntrospectionUtils.getEntryPointTag(serialNo, "WebserviceIntrospection.MethodEnterJavaToSOAPInvoke", true);
		if (tag == null){
			return;
		}

		try {
			Class<?> javaToSoapClass = argThis.getClass();
			Method m = javaToSoapClass.getMethod("toString");
			WebServiceIntrospectionUtils.setWebServiceEndPointName(tag, (String)m.invoke(argThis, null), serialNo);

			javaToSoapClass = soapoperation.getClass();
			m = javaToSoapClass.getMethod("getMethodName");
			WebServiceIntrospectionUtils.setWebServiceOperationName(tag, (String)m.invoke(soapoperation, null), parameters);

		} catch (Exception e) {
			if (Logger.getInstance().isLoggable(5))
				Logger.getInstance().log(5,
						" MethodEnterJavaToSOAPInvoke: " + ExceptionHelper.getMessage(e));
			if (Logger.getInstance().isLoggable(2))
				Logger.getInstance().log(2, ExceptionHelper.stackTraceToString(e));
		} catch (LinkageError le) {
			if (Logger.getInstance().isLoggable(5))
				Logger.getInstance().log(5,
						" MethodEnterJavaToSOAPInvoke: " + ExceptionHelper.getMessage(le));
			if (Logger.getInstance().isLoggable(2))
				Logger.getInstance().log(2, ExceptionHelper.stackTraceToString(le));
		} finally {
			WebServiceIntrospectionUtils.finalizeTraceTag(tag, "/WebserviceIntrospection.MethodEnterJavaToSOAPInvoke", true);
		}
		
		if (properties.isCaptureBytes){
			SocketIntrospection.startSocketCapture(serialNo);
		}

	}
	
	/**
	 * Passes everything to WebServiceIntrospectionUtils.startSocketCapture under this hook's name.
	 * No endpoint or operation is read here.
	 */
	public static void MethodEnterStubInvokeInvoke(int serialNo) {
		WebServiceIntrospectionUtils.startSocketCapture(serialNo, "WebserviceIntrospection.MethodEnterStubInvokeInvoke");
	}

	/**
	 * Sets the endpoint from the URL argument before any reflection, so it is recorded even if the
	 * operation lookup fails. The operation name and its parameter descriptors come from
	 * context.getOperation(). Unlike most client hooks, this one never starts socket capture.
	 * After the returns in its catch blocks, the finally still finalizes the tag.
	 */
	public static void MethodEnterConnectionInvoke(Object context, URL url, int serialNo) {
		
		final String tag_member = "WebserviceIntrospection.MethodEnterConnectionInvoke";
		
		TraceTag tag = WebServiceIntrospectionUtils.getEntryPointTag(serialNo, tag_member, true);
		if (tag == null){
			return;
		}
		
		try {
			WebServiceIntrospectionUtils.setWebServiceEndPointName(tag, url.toString(), serialNo);
			
			final Class<?> contextClass = context.getClass();
			
			Method m = contextClass.getMethod("getOperation", null);
			Object operationDesc = m.invoke(context, null);
			
			final Class<?> operationDescClass = operationDesc.getClass();
			m = operationDescClass.getMethod("getName");
			String methodName = (String)m.invoke(operationDesc, null);
			
			m = operationDescClass.getMethod("getParameters");
			// getParameters must return an ArrayList or the cast throws. toArray turns the
			// descriptors into the array that the operation-name setter takes.
			ArrayList<?> parameterDescs = (ArrayList<?>)m.invoke(operationDesc, null);
			WebServiceIntrospectionUtils.setWebServiceOperationName(tag, methodName, parameterDescs.toArray());
		} catch (Exception e) {
			if (Logger.getInstance().isLoggable(5))
				Logger.getInstance().log(5,
						" MethodEnterConnectionInvoke: " + ExceptionHelper.getMessage(e));
			if (Logger.getInstance().isLoggable(2))
				Logger.getInstance().log(2, ExceptionHelper.stackTraceToString(e));
			return;
		} catch (LinkageError le) {
			if (Logger.getInstance().isLoggable(5))
				Logger.getInstance().log(5,
						" MethodEnterConnectionInvoke: " + ExceptionHelper.getMessage(le));
			if (Logger.getInstance().isLoggable(2))
				Logger.getInstance().log(2, ExceptionHelper.stackTraceToString(le));
			return;
		} finally {
			WebServiceIntrospectionUtils.finalizeTraceTag(tag, "/" + tag_member, true);
		}
	}
	
	/**
	 * Finds the endpoint through getPort().getBindingInfo().getAddress() and the operation through
	 * getName on the operation object itself, both via toString. Parameter values are passed with
	 * the operation.
	 */
	public static void MethodEnterWeblogicOperationInvoke(Object argThis, Object parameters, int serialNo) {
		
		final String namingBase = "WebserviceIntrospection.MethodEnterWeblogicOperationInvoke";
		
		TraceTag tag = WebServiceIntrospectionUtils.getEntryPointTag(serialNo, namingBase, true);
		if (tag == null){
			return;
		}

		try {
			Class<?> operationClass = argThis.getClass();

			Method m = operationClass.getMethod("getPort", null);
			Object port = m.invoke(argThis, null);
						
			Class<?> portClass = port.getClass();
			m = portClass.getMethod("getBindingInfo", null);
			Object bindingInfo = m.invoke(port, null);
			
			Class<?> bindingInfoClass = bindingInfo.getClass();
			m = bindingInfoClass.getMethod("getAddress", null);
			WebServiceIntrospectionUtils.setWebServiceEndPointName(tag, m.invoke(bindingInfo,null).toString(), serialNo);
			
			m = operationClass.getMethod("getName", null);
			WebServiceIntrospectionUtils.setWebServiceOperationName(tag, m.invoke(argThis, null).toString(), parameters);

		} catch (Exception e) {
			if (Logger.getInstance().isLoggable(5))
				Logger.getInstance().log(5,
						" MethodEnterWeblogicOperationInvoke: " + ExceptionHelper.getMessage(e));
			if (Logger.getInstance().isLoggable(2))
				Logger.getInstance().log(2, ExceptionHelper.stackTraceToString(e));
		} catch (LinkageError le) {
			if (Logger.getInstance().isLoggable(5))
				Logger.getInstance().log(5,
						" MethodEnterWeblogicOperationInvoke: " + ExceptionHelper.getMessage(le));
			if (Logger.getInstance().isLoggable(2))
				Logger.getInstance().log(2, ExceptionHelper.stackTraceToString(le));
		} finally {
			WebServiceIntrospectionUtils.finalizeTraceTag(tag, "/" + namingBase, true);
		}
		
		if (properties.isCaptureBytes){
			SocketIntrospection.startSocketCapture(serialNo);
		}
	}
	
	/**
	 * Fetches the tag at entry, ignores the result and reads no names.
	 */
	public static void MethodEnterClientDispatcherDispatch(int serialNo) {
		WebServiceIntrospectionUtils.getEntryPointTag(serialNo, "WebserviceIntrospection.MethodEnterClientDispatcherDispatch", false);
	}

	/**
	 * Exit hook that looks up the tag without a serial number. It reads the operation name and its
	 * parameters from getWsMethod(), then reads the endpoint from the context property
	 * javax.xml.rpc.service.endpoint.address. The operation is set first, so a missing property
	 * leaves only the operation recorded.
	 */
	public static void MethodExitClientDispatcherDispatch(Object argThis) {
		TraceTag tag = WebServiceIntrospectionUtils.getCheckedTraceTag("WebserviceIntrospection.MethodExitClientDispatcherDispatch", true);
		if (tag == null){
			return;
		}
		
		try {
			final Class<?> clientDispatcherClass = argThis.getClass();
			
			Method m = clientDispatcherClass.getMethod("getWsMethod", null);
			final Object wsMethod = m.invoke(argThis, null);
			
			m = wsMethod.getClass().getMethod("getMethodName");
			String methodName= (String)m.invoke(wsMethod, null);
			
			m = wsMethod.getClass().getMethod("getParameters");
			// getParameters must return an Iterator. It is drained into a list so the parameters
			// can be passed as an array.
			final Iterator<?> parameterIter = (Iterator<?>)m.invoke(wsMethod, null);
			
			ArrayList<Object> parameters = new ArrayList<Object>();
			while(parameterIter.hasNext()){
				parameters.add(parameterIter.next());
			}
			
			WebServiceIntrospectionUtils.setWebServiceOperationName(tag, methodName, parameters.toArray());
			
			m = clientDispatcherClass.getMethod("getContext", null);
			final Object context = m.invoke(argThis, null);
			
			m = context.getClass().getMethod("getProperty", ARGS_ONE_STRING );
			final Object endpoint = m.invoke(context, "javax.xml.rpc.service.endpoint.address");
			
			// Passes 0 as the serial number because this exit hook does not receive one.
			WebServiceIntrospectionUtils.setWebServiceEndPointName(tag, endpoint.toString(), 0);

		} catch (Exception e) {
			if (Logger.getInstance().isLoggable(5))
				Logger.getInstance().log(5,
						" MethodExitClientDispatcherDispatch: " + ExceptionHelper.getMessage(e));
			if (Logger.getInstance().isLoggable(2))
				Logger.getInstance().log(2, ExceptionHelper.stackTraceToString(e));
			return;
		} catch (LinkageError le) {
			if (Logger.getInstance().isLoggable(5))
				Logger.getInstance().log(5,
						" MethodExitClientDispatcherDispatch: " + ExceptionHelper.getMessage(le));
			if (Logger.getInstance().isLoggable(2))
				Logger.getInstance().log(2, ExceptionHelper.stackTraceToString(le));
			return;
		} finally {
            WebServiceIntrospectionUtils.finalizeTraceTag(tag, "/WebserviceIntrospection.MethodExitClientDispatcherDispatch", true);
		}
	}

	/**
	 * Closes a client web service call. It marks the state as client side, writes -1 into the four
	 * size fields when bytes were not captured, adds attachment 32 and finalizes. If the Axis
	 * server-side flag is set, the flag is cleared and the method returns without attaching
	 * anything.
	 */
	public static void MethodExitWebserviceCall(int serialNo){

		TraceTag tag = WebServiceIntrospectionUtils.getCheckedTraceTag(serialNo, "WebserviceIntrospection.MethodExitWebserviceCall", false);
		if (tag == null){
			return;
		}

		TraceTag.WebServiceState webServiceState = tag.getWebServiceState();
		// The flag comes from the server branch of MethodEnterAxisEngineSend. If it were not
		// cleared here, the next client call that ends on this tag would also return at this
		// point.
		if (webServiceState.webserviceAxisEngineSendServerSide){
			webServiceState.webserviceAxisEngineSendServerSide = false;
			return;
		}
		
		// 0 marks the client side; MethodExitWebserviceServlet sets 1 for the server side.
		webServiceState.webserviceSide = 0;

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
	 * Server entry for a web service request that arrives through a servlet. It returns the serial
	 * number to continue, or -1 for a WSDL fetch that has no SOAPAction header; a negative
	 * incoming serial number is returned unchanged. Between beginIntrospection and
	 * endIntrospection it clears the names, sorts the request by its forwarding tag, may start
	 * tagging or a path, then stores the HTTP tag and request size and marks the state as a
	 * servlet call.
	 */
	public static int MethodEnterWebserviceServlet(Object request, int serialNo) {

		if (debug)
			Logger.getInstance().log(7,
					"WebserviceIntrospection.MethodEnterWebserviceServlet()");

		if (serialNo < 0) {
			return serialNo;
		}

		String httpTag = null;

		TraceTag tag = Introspection.checkTag();
		if (tag == null){
			return serialNo;
		}
		
		try{
			// When introspection cannot begin, the serial number is returned unchanged, and the
			// finally still calls endIntrospection.
			if(!tag.beginIntrospection()){
				return serialNo;
			}

			// Clears the endpoint and operation names left on this tag before the current request
			// fills them in.
			WebServiceIntrospectionUtils.setWebServiceEndPointName(tag, null, serialNo);
			TraceTag.WebServiceState webServiceState = tag.getWebServiceState();
			
			webServiceState.webserviceOperationName = null;

			try {
				Method m = request.getClass()
						.getMethod("getQueryString", null);
				// setAccessible lets the method be invoked even when the request class is not
				// public. The check avoids the call when the flag is already set.
				if (!m.isAccessible()) {
					m.setAccessible(true);
				}
				String queryString = (String) m.invoke(request, null);

				// browser requests the wsdl
				// don't care about that anyway
				if (queryString != null && queryString.regionMatches(true, 0, "WSDL", 0, 4)) {

					// A query string starting with "WSDL" (in any case) is a document fetch. It
					// is still handled as a service call if a SOAPAction header is present.
					Method getHeader = request.getClass().getMethod("getHeader",
							ARGS_ONE_STRING);

					if (!getHeader.isAccessible()) {
						getHeader.setAccessible(true);
					}

					String soapAction = (String) getHeader.invoke(request,
							"SOAPAction");

					if (soapAction == null){
						return -1;
					}
				}
			} catch (Exception e) {
				// Reading the query string or header failed. The request is then handled as a
				// service call rather than being dropped.
				if (Logger.getInstance().isLoggable(5))
					Logger.getInstance().log(5,
							" MethodEnterWebserviceServlet: "
									+ ExceptionHelper.getMessage(e));
				if (Logger.getInstance().isLoggable(2))
					Logger.getInstance().log(2,
							ExceptionHelper.stackTraceToString(e));
			} catch (LinkageError le) {
				if (Logger.getInstance().isLoggable(5))
					Logger.getInstance().log(5,
							" MethodEnterWebserviceServlet: "
									+ ExceptionHelper.getMessage(le));
				if (Logger.getInstance().isLoggable(2))
					Logger.getInstance().log(2,
							ExceptionHelper.stackTraceToString(le));
			}

			// Checked after the WSDL test, so a WSDL fetch still returns -1 even when capture is
			// not allowed.
			if (!Agent.getInstance().isCaptureAndLicenseOk()){
				return serialNo;
			}

			// Recorded before any tagging change, so the forwarding branch can tell a nested entry
			// from the first one.
			boolean alreadyTagging = tag.isTag();

			// Only an untagged request reads an incoming forwarding tag. On a tag that is already
			// tagging, httpTag stays null, and the forwarding test relies on the tag stored
			// earlier.
			if (!alreadyTagging) {
				httpTag = Introspection.getHTTPForwardingTagFromHTTPRequest(request);
			}

			if (debug)
				Logger.getInstance().log(7, "httpTag: " + httpTag);

			if (debug)
				Logger.getInstance().log(7, "isTag: " + tag.isTag());

			// TagTypes:
			// 1. a forwarding / recording -> normal agent
			// 2. a loadtesting tag -> start tagging if not started yet
			// 3. a direct webservice request via a browser -> tag only if
			// the webservice entry point is enabled

			if ((webServiceState.httpTag == null && httpTag == null)) {
				// Neither a stored nor an incoming tag exists, so the request did not come from
				// another agent. It is tagged only when web service capture is enabled and
				// checkForEntryPoint, without forcing, finds the web service entry point enabled.
				// Otherwise the serial number is returned and nothing is recorded.
				if (debug)
					Logger.getInstance().log(7, "browser");

				// webservice
				// send from a webbrowser / soapui / testcomplete
				if (!WebServiceIntrospectionUtils.webserviceCaptureEnabled())
					return serialNo;

				checkForEntryPoint(tag, false);

				if (!tag.isTag()){
					return serialNo;
				}
			} else if ((webServiceState.httpTag != null && webServiceState.httpTag.startsWith("FW;"))
					|| (httpTag != null && httpTag.startsWith("FW;"))) {
				// One of the tags starts with FW;, so the request continues a forwarded path. On a
				// tag already tagging, a nested entry raises ignoredSubPathCount so that
				// EndSubPath skips one end. For example, two nested entries leave the count at 1;
				// the inner EndSubPath lowers it to 0 and the outer one ends the path.
				if (debug)
					Logger.getInstance().log(7, "forwarding");

				if (!WebServiceIntrospectionUtils.webserviceCaptureEnabled()){
					return serialNo;
				}
				
				if (alreadyTagging) {
					tag.ignoredSubPathCount++;
					if (debugPathCorrelation){
						Logger.getInstance().log(
								7,
								"SKIPPING START PATH - WebserviceIntrospection (agentId:"
										+ tag.pathState.agentId + ", tagId:" + tag.pathState.tagId + ")");
					}
				} else {
					// Adopts the incoming forwarding tag, then sends a start-path event unless the
					// 4 bit of modePathBlocked is set. A mode of 5 blocks the event; a mode of 3
					// does not.
					Introspection.setHTTPForwardingTag(httpTag, tag);

					if ((tag.pathState.modePathBlocked & 4) != 4){

						if (debugPathCorrelation){
							Logger.getInstance().log(
									7,
									"START PATH - Webservice Introspection - MethodEnterWebserviceServlet"
											+ " (agentId:"
											+ tag.pathState.agentId + ", tagId:" + tag.pathState.tagId
											+ ", prevAgentid:"
											+ tag.pathState.prevAgentId + ", prevTagId:"
											+ tag.pathState.prevTagId + ", prevHopCount:"
											+ tag.pathState.prevTagHopCount+ ")");
						}
						Agent.getInstance().getEventSender().addStartPathEvent(tag);

					}
				}

			} else {
				// Any other tag is treated as load testing. checkForEntryPoint is forced past the
				// entry-point setting, and the capture check only comes afterwards, so tagging may
				// already have begun when this returns early.
				if (debug)
					Logger.getInstance().log(7, "loadtesting");

				// loadtesting
				checkForEntryPoint(tag, true);

				if (!WebServiceIntrospectionUtils.webserviceCaptureEnabled()){
					return serialNo;
				}
			}

			// Keeps the stored tag when this request brought none, so a later EndSubPath on a
			// nested entry still sees FW;.
			if (httpTag != null) {
				webServiceState.httpTag = httpTag;
			}
			
			// The response size starts from zero for this request; the request size is measured
			// only when byte capture is on.
			webServiceState.responseBodySize = 0;

			if (properties.isCaptureBytes) {
				ServletIntrospection.getRequestSize(request, webServiceState);
			}

			// EndSubPath sets this back to false.
			webServiceState.isWebServiceServlet = true;
			return serialNo;
			
		}finally{
			// Runs on every return after checkTag succeeded, including the -1 return and the early
			// returns.
			tag.endIntrospection();
			
			if (debug)
				Logger.getInstance().log(7,
						"/WebserviceIntrospection.MethodEnterWebserviceServlet()");
		}

		
	}

	/**
	 * Server-side counterpart of MethodExitWebserviceCall: sets webserviceSide to 1, adds the same
	 * attachment and finalizes.
	 */
	public static void MethodExitWebserviceServlet(int serialNo){

		TraceTag tag = WebServiceIntrospectionUtils.getCheckedTraceTag(serialNo, "WebserviceIntrospection.MethodExitWebserviceServlet", false);
		if (tag == null){
			return;
		}
		
		tag.getWebServiceState().webserviceSide = 1;

		tag.addAttachment(32);
		WebServiceIntrospectionUtils.finalizeTraceTag(tag, "/WebserviceIntrospection.MethodExitWebserviceServlet", false);

	}

	/**
	 * The endpoint is the context property className, and the operation is the name of the
	 * reflected method argument together with the argument values. method must be a
	 * java.lang.reflect.Method, or the cast throws after the endpoint is set.
	 */
	public static void MethodEnterObjectServiceInvoke(Object method,
			Object objects, Object context, int serialNo) {

		TraceTag tag = WebServiceIntrospectionUtils.getEntryPointTag(serialNo, "WebserviceIntrospection.MethodEnterObjectServiceInvoke", true);
		if (tag == null){
			return;
		}

		try {
			final Class<?> c = context.getClass();
			final Method m = c.getMethod("getProperty", ARGS_ONE_STRING );
			WebServiceIntrospectionUtils.setWebServiceEndPointName(tag, (String) m
					.invoke(context, "className"), serialNo);

			final Method m2= (Method)method;
			WebServiceIntrospectionUtils.setWebServiceOperationName(tag, m2.getName(), objects);

		} catch (Exception e) {
			if (Logger.getInstance().isLoggable(5))
				Logger.getInstance().log(5,
						" MethodEnterObjectServiceInvoke: "
								+ ExceptionHelper.getMessage(e));
			if (Logger.getInstance().isLoggable(2))
				Logger.getInstance().log(2,
						ExceptionHelper.stackTraceToString(e));
			return;
		} catch (LinkageError le) {
			if (Logger.getInstance().isLoggable(5))
				Logger.getInstance().log(5,
						" MethodEnterObjectServiceInvoke: "
								+ ExceptionHelper.getMessage(le));
			if (Logger.getInstance().isLoggable(2))
				Logger.getInstance().log(2,
						ExceptionHelper.stackTraceToString(le));
			return;
		} finally {
			WebServiceIntrospectionUtils.finalizeTraceTag(tag, "/WebserviceIntrospection.MethodEnterObjectServiceInvoke", true);
		}

	}

	/**
	 * Tolerates null arguments: a null target gives "-" as the endpoint, and a null method gives
	 * "null" as the operation name, so neither null causes an exception here.
	 */
	public static void MethodEnterRPCProviderInvokeMethod(Object method,
			Object object, Object objects, int serialNo) {

		TraceTag tag = WebServiceIntrospectionUtils.getEntryPointTag(serialNo, "WebserviceIntrospection.MethodEnterRPCProviderInvokeMethod", true);
		if (tag == null){
			return;
		}

		try {
			WebServiceIntrospectionUtils.setWebServiceEndPointName(tag, (object != null) ? object.getClass()
					.getName() : UNKNOWN, serialNo);

			WebServiceIntrospectionUtils.setWebServiceOperationName(tag, (method != null) ? ((Method) method)
					.getName() : NULL, objects);

		} catch (Exception e) {
			if (Logger.getInstance().isLoggable(5))
				Logger.getInstance().log(5,
						" MethodEnterRPCProviderInvokeMethod: "
								+ ExceptionHelper.getMessage(e));
			if (Logger.getInstance().isLoggable(2))
				Logger.getInstance().log(2,
						ExceptionHelper.stackTraceToString(e));
			return;
		} catch (LinkageError le) {
			if (Logger.getInstance().isLoggable(5))
				Logger.getInstance().log(5,
						" MethodEnterRPCProviderInvokeMethod: "
								+ ExceptionHelper.getMessage(le));
			if (Logger.getInstance().isLoggable(2))
				Logger.getInstance().log(2,
						ExceptionHelper.stackTraceToString(le));
			return;
		} finally {
			WebServiceIntrospectionUtils.finalizeTraceTag(tag, "/WebserviceIntrospection.MethodEnterRPCProviderInvokeMethod", true);
		}

	}

	/**
	 * Exit hook that names the endpoint by the class of the returned implementation object. The
	 * operation is the local part of the Axis operation's name, with no parameters. A null retVal
	 * fails before any name is set.
	 */
	public static void MethodExitAbstractMessageReceiverGetTheImplementationObject(
			Object retVal, Object messageContext, int serialNo) {

		TraceTag tag = WebServiceIntrospectionUtils.getEntryPointTag(serialNo, "WebserviceIntrospection.MethodExitAbstractMessageReceiverGetTheImplementationObject", true);
		if (tag == null){
			return;
		}

		try {
			final Class<?> implClass = retVal.getClass();
			
			WebServiceIntrospectionUtils.setWebServiceEndPointName(tag, implClass.getName(), serialNo);

			Class<?> c = messageContext.getClass();
			Method m = c.getMethod("getAxisOperation");
				
			Object axisOperation = m.invoke(messageContext, null);
				
			c = axisOperation.getClass();
			m = c.getMethod("getName");
				
			Object qName = m.invoke(axisOperation, null);
			
			c = qName.getClass();
			m = c.getMethod("getLocalPart");
			
			final String localPart = (String)m.invoke(qName, null);
			WebServiceIntrospectionUtils.setWebServiceOperationName(tag, localPart, null);

		} catch (Exception e) {
			if (Logger.getInstance().isLoggable(5))
				Logger
						.getInstance()
						.log(
								5,
								" MethodExitAbstractMessageReceiverGetTheImplementationObject: "
										+ ExceptionHelper.getMessage(e));
			if (Logger.getInstance().isLoggable(2))
				Logger.getInstance().log(2,
						ExceptionHelper.stackTraceToString(e));
			return;
		} catch (LinkageError le) {
			if (Logger.getInstance().isLoggable(5))
				Logger
						.getInstance()
						.log(
								5,
								" MethodExitAbstractMessageReceiverGetTheImplementationObject: "
										+ ExceptionHelper.getMessage(le));
			if (Logger.getInstance().isLoggable(2))
				Logger.getInstance().log(2,
						ExceptionHelper.stackTraceToString(le));
			return;
		} finally {
			WebServiceIntrospectionUtils.finalizeTraceTag(tag, "/WebserviceIntrospection.MethodExitAbstractMessageReceiverGetTheImplementationObject", true);
		}

	}

	/**
	 * The endpoint is the String from getInfo on the handler. The operation comes from the
	 * method-name argument together with the parameters.
	 */
	public static void MethodEnterInvocationHandlerInvoke(Object argThis,
			String method, Object parameters, int serialNo) {

		TraceTag tag = WebServiceIntrospectionUtils.getEntryPointTag(serialNo, "WebserviceIntrospection.MethodEnterInvocationHandlerInvoke", true);
		if (tag == null){
			return;
		}

		try {

			Class<?> c = argThis.getClass();
			Method m = c.getMethod("getInfo", null);
			
			WebServiceIntrospectionUtils.setWebServiceEndPointName(tag, (String) m
					.invoke(argThis, null), serialNo);
			
			WebServiceIntrospectionUtils.setWebServiceOperationName(tag, method, parameters);
			
		} catch (Exception e) {
			if (Logger.getInstance().isLoggable(5))
				Logger.getInstance().log(5,
						" MethodEnterInvocationHandlerInvoke: "
								+ ExceptionHelper.getMessage(e));
			if (Logger.getInstance().isLoggable(2))
				Logger.getInstance().log(2,
						ExceptionHelper.stackTraceToString(e));
			return;
		} catch (LinkageError le) {
			if (Logger.getInstance().isLoggable(5))
				Logger.getInstance().log(5,
						" MethodEnterInvocationHandlerInvoke: "
								+ ExceptionHelper.getMessage(le));
			if (Logger.getInstance().isLoggable(2))
				Logger.getInstance().log(2,
						ExceptionHelper.stackTraceToString(le));
			return;
		} finally {
			WebServiceIntrospectionUtils.finalizeTraceTag(tag, "/WebserviceIntrospection.MethodEnterInvocationHandlerInvoke", true);
		}

	}

	/**
	 * Server exit for a dispatcher. The operation and its parameters come from getWsMethod(); a
	 * null wsMethod returns with nothing set, though the finally still finalizes. The endpoint is
	 * the toString of getJClass() when the dispatcher has that method. Otherwise
	 * NoSuchMethodException selects the getWsPort().getEndpoint().getJwsClass() chain, and its
	 * class name is used. Serial number 0 is passed because the hook receives none.
	 */
	public static void MethodExitServerDispatcherDispatch(Object argThis) {
		
		TraceTag tag = WebServiceIntrospectionUtils.getCheckedTraceTag("WebserviceIntrospection.MethodExitServerDispatcherDispatch", true);
		if (tag == null){
				
			return;
		}

		try {
			final Class<?> c = argThis.getClass();
			
			Method m = c.getMethod("getWsMethod", null);
			final Object wsMethod = m.invoke(argThis, null);
			
			if (wsMethod == null){
				return;
			}
			
			m = wsMethod.getClass().getMethod("getMethodName", null);
			final String methodName = (String)m.invoke(wsMethod, null);
			
			m = wsMethod.getClass().getMethod("getParameters", null);
			final Iterator<?> parameterIter = (Iterator<?>)m.invoke(wsMethod, null);
			
			final ArrayList<Object> parameters = new ArrayList<Object>();
			while(parameterIter.hasNext()){
				parameters.add(parameterIter.next());
			}
				
			WebServiceIntrospectionUtils.setWebServiceOperationName(tag, methodName, parameters.toArray());
			
			try{
				m = c.getMethod("getJClass", null);
				final Object jClass = m.invoke(argThis,null);
				WebServiceIntrospectionUtils.setWebServiceEndPointName(tag, jClass.toString(), 0);
				
			} catch (java.lang.NoSuchMethodException e) {
				m = c.getMethod("getWsPort", null);
				final Object wsPort = m.invoke(argThis, null);
				
				Class<?> wsPortClass = wsPort.getClass();
				m= wsPortClass.getMethod("getEndpoint", null);
				final Object endpoint = m.invoke(wsPort, null);

				final Class<?> endpointClass = endpoint.getClass();
				m = endpointClass.getMethod("getJwsClass", null);
				final Class<?> clasz = (Class<?>)m.invoke(endpoint, null);
				WebServiceIntrospectionUtils.setWebServiceEndPointName(tag, clasz.getName(), 0);
			}
			
		} catch (Exception e) {
			if (Logger.getInstance().isLoggable(5))
				Logger.getInstance().log(5,
						" MethodExitServerDispatcherDispatch: "
								+ ExceptionHelper.getMessage(e));
			if (Logger.getInstance().isLoggable(2))
				Logger.getInstance().log(2,
						ExceptionHelper.stackTraceToString(e));
			return;
		} catch (LinkageError le) {
			if (Logger.getInstance().isLoggable(5))
				Logger.getInstance().log(5,
						" MethodExitServerDispatcherDispatch: "
								+ ExceptionHelper.getMessage(le));
			if (Logger.getInstance().isLoggable(2))
				Logger.getInstance().log(2,
						ExceptionHelper.stackTraceToString(le));
			return;
		} finally {
            WebServiceIntrospectionUtils.finalizeTraceTag(tag, "/WebserviceIntrospection.MethodExitServerDispatcherDispatch", true);
		}

	}
	
	/**
	 * Finds the Java method behind the operation descriptor; a null method returns before any name
	 * is set. The endpoint is the method's declaring class name, and the operation is the
	 * descriptor's name with its parameter descriptors.
	 */
	public static void MethodEnterJavaProviderInvoke(Object context, int serialNo) {

		TraceTag tag = WebServiceIntrospectionUtils.getEntryPointTag(serialNo, "WebserviceIntrospection.MethodEnterJavaProviderInvoke", true);
		if (tag == null){
				
			return;
		}

		try {
			final Class<?> contextClass = context.getClass();
			
			Method m = contextClass.getMethod("getOperation", null);
			Object operationDesc = m.invoke(context, null);

			final Class<?> operationDescClass = operationDesc.getClass();
			m = operationDescClass.getMethod("getMethod");
			final Method method = (Method)m.invoke(operationDesc, null);			
			if (method == null) {				
				return;
			}		
			
			WebServiceIntrospectionUtils.setWebServiceEndPointName(tag, method.getDeclaringClass().getName(), serialNo);			
			m = operationDescClass.getMethod("getName");
			String methodName = (String)m.invoke(operationDesc, null);
			
			m = operationDescClass.getMethod("getParameters");
			ArrayList<?> parameterDescs = (ArrayList<?>)m.invoke(operationDesc, null);
			
			WebServiceIntrospectionUtils.setWebServiceOperationName(tag, methodName, parameterDescs.toArray());

		} catch (Exception e) {
			if (Logger.getInstance().isLoggable(5))
				Logger.getInstance().log(5,
						" MethodEnterJavaProviderInvoke: "
								+ ExceptionHelper.getMessage(e));
			if (Logger.getInstance().isLoggable(2))
				Logger.getInstance().log(2,
						ExceptionHelper.stackTraceToString(e));
			return;
		} catch (LinkageError le) {
			if (Logger.getInstance().isLoggable(5))
				Logger.getInstance().log(5,
						" MethodEnterJavaProviderInvoke: "
								+ ExceptionHelper.getMessage(le));
			if (Logger.getInstance().isLoggable(2))
				Logger.getInstance().log(2,
						ExceptionHelper.stackTraceToString(le));
			return;
		} finally {
			WebServiceIntrospectionUtils.finalizeTraceTag(tag, "/WebserviceIntrospection.MethodEnterJavaProviderInvoke", true);
		}

	}

	/**
	 * Server-side end of a sub-path begun by MethodEnterWebserviceServlet. isWebServiceServlet is
	 * cleared before beginIntrospection, so it is reset even when introspection cannot begin. Only
	 * a tag that is tagging and on a sub-path is changed.
	 */
	public static void EndSubPath(int serialNo) {

		if (debug)
			Logger.getInstance().log(7,
					"WebserviceIntrospection.EndSubPath()");

		if (serialNo < 0) {
			return;
		}

		TraceTag tag = Introspection.checkTag();
		if (tag == null){
			return;
		}

		tag.getWebServiceState().isWebServiceServlet = false;

		try{
			if(!tag.beginIntrospection()){
				return;
			}

			if (tag.isTag() && tag.isOnSubPath()){				

				TraceTag.WebServiceState webServiceState = tag.getWebServiceState();
				
				// A missing stored tag, or one without FW;, means the tagging did not come from a
				// forwarded path. The tag is cleared with false, and a level-5 message is logged.
				if (webServiceState.httpTag == null
						|| !webServiceState.httpTag.startsWith("FW;")) {
					Logger
							.getInstance()
							.log(
									5,
									"WebserviceIntrospection possibly cleared a tag started by another introspection class");
					tag.clearTag(false);
					return;
				}

				// A count of zero or less means this is the outermost entry, so clearTag(true)
				// ends the path. Otherwise one nested entry is used up instead.
				if (tag.ignoredSubPathCount <= 0) {
					
					if (debugPathCorrelation){
						Logger.getInstance().log(
								7,
								"END PATH - Webservice Introspection - EndSubPath (agentId:"
										+ tag.pathState.agentId + ", tagId:" + tag.pathState.tagId
										+ ")");
					}
					tag.clearTag(true);
				} else {
					tag.ignoredSubPathCount--;
					if (debugPathCorrelation){
						Logger.getInstance().log(
								7,
								"SKIPPING END PATH - WebserviceIntrospection (agentId:"
										+ tag.pathState.agentId + ", tagId:" + tag.pathState.tagId + ")");
					}
				}
			}
		}  finally{
			tag.endIntrospection();

			if (debug)
				Logger.getInstance().log(7,
						"/WebserviceIntrospection.EndSubPath()");
		}

	}

	/**
	 * Link hook on an outbound HTTP request. Within a single-event introspection it enters the
	 * tag, writes the tag onto the request, sends a link event and finalizes. captureObject then
	 * runs on the same request. If beginSingleEventIntrospection fails, the return still passes
	 * through the finally but skips captureObject.
	 */
	public static void MethodExitSOAPToHTTPCreateHTTPRequest(
			Object outboundHTTPRequest, int serialNo) {

		TraceTag tag = WebServiceIntrospectionUtils.getCheckedTraceTag(serialNo, "WebserviceIntrospection.MethodExitSOAPToHTTPCreateHTTPRequest", false);
		if (tag == null){
			return;
		}

		try {
			if (!tag.beginSingleEventIntrospection()){
				return;
			}
			tag.enter();

			WebServiceIntrospectionTaggingUtils.setTraceTagOnOutboundHttpRequest(tag, outboundHTTPRequest);

			WebServiceIntrospectionUtils.sendLinkEvent(tag, "MethodExitSOAPToHTTPCreateHTTPRequest");

		} finally {
			WebServiceIntrospectionUtils.finalizeTraceTag(tag, "/WebserviceIntrospection.MethodExitSOAPToHTTPCreateHTTPRequest", true);
		}

		Introspection.captureObject(outboundHTTPRequest, tag);
	}

	/**
	 * Hands the message context to captureObject between the tag lookup and finalize; no names are
	 * read.
	 */
	public static void WebsphereMethodEnterHTTPSenderWriteToSocket(
			Object msgContext, int serialNo) {

		TraceTag tag = WebServiceIntrospectionUtils.getEntryPointTag(serialNo, "WebserviceIntrospection.WebsphereMethodEnterHTTPSenderWriteToSocket", false);
		if (tag == null){
			return;
		}

		Introspection.captureObject(msgContext, tag);
		
		WebServiceIntrospectionUtils.finalizeTraceTag(tag, "/WebserviceIntrospection.WebsphereMethodEnterHTTPSenderWriteToSocket", false);

	}

	/**
	 * Follows the same link sequence as MethodExitSOAPToHTTPCreateHTTPRequest, but writes the tag
	 * onto a message context and does not capture the object.
	 */
	public static void sendRemoteCallEvent(Object msgContext, int serialNo) {

		TraceTag tag = WebServiceIntrospectionUtils.getCheckedTraceTag(serialNo, "WebserviceIntrospection.sendRemoteCallEvent", false);
		if (tag == null){
			return;
		}

		try {
			if (!tag.beginSingleEventIntrospection()){
				return;
			}
			tag.enter();
			
			WebServiceIntrospectionTaggingUtils.setTraceTagOnMessageContext(tag, msgContext);

			WebServiceIntrospectionUtils.sendLinkEvent(tag, "sendRemoteCallEvent");

		} finally {
			WebServiceIntrospectionUtils.finalizeTraceTag(tag, "/WebserviceIntrospection.sendRemoteCallEvent", true);
		}

	}

	/**
	 * Follows the same link sequence, writing the tag onto an HTTP method object.
	 */
	public static void sendRemoteCallEventAxis2(Object httpMethod, int serialNo) {

		TraceTag tag = WebServiceIntrospectionUtils.getCheckedTraceTag(serialNo, "WebserviceIntrospection.sendRemoteCallEventAxis2", false);
		if (tag == null){
			return;
		}

		try {
			if (!tag.beginSingleEventIntrospection()){
				return;
			}
			tag.enter();

			WebServiceIntrospectionTaggingUtils.setTraceTagOnHttpMethod(tag, httpMethod);
			WebServiceIntrospectionUtils.sendLinkEvent(tag, "sendRemoteCallEventAxis2");

		} finally {
			WebServiceIntrospectionUtils.finalizeTraceTag(tag, "/WebserviceIntrospection.sendRemoteCallEventAxis2", true);
		}

	}
	
	/**
	 * Turns on tagging when capture and license are allowed, the web service entry point is
	 * enabled or forceSkip is true, and the tag is not tagging yet. checkBlockNewExecPath is
	 * called just before setTag(true), and only on that path. For example, forceSkip false with
	 * the entry point disabled returns with no tagging, while forceSkip true sets tagging whatever
	 * that setting is.
	 */
	private static void checkForEntryPoint(TraceTag tag, boolean forceSkip) {

		try {
			if (debug) {
				Logger.getInstance().log(7,
						"WebserviceIntrospection.checkForEntryPoint()");
				Logger.getInstance().log(
						7,
						"webservice entryPoint: "
								+ Agent.getInstance().isEntryPointWebservice());
			}

			if (!Agent.getInstance().isCaptureAndLicenseOk()){
				return;
			}
			
			if (!forceSkip && !Agent.getInstance().isEntryPointWebservice()){
				return;
			}
			
			if (tag.isTag()){
				return;
			}
			
			Agent.getInstance().checkBlockNewExecPath(tag);
			tag.setTag(true);
			
			if (debug) {
				Logger.getInstance().log(7, "webservice entryPoint tag set: "+ tag.toString());
			}
			
		} finally {
			if (debug)
				Logger.getInstance().log(7,
						"/WebserviceIntrospection.checkForEntryPoint()");
		}

	}
	
	/**
	 * The endpoint is the url argument's toString. The parameters and method name come from public
	 * methods found on the call object's superclass and invoked on the object itself. A getParams
	 * result that is not a Vector fails the cast after the endpoint is set.
	 */
	public static void MethodEnterApacheSoapCallInvoke(Object argThis, Object url, int serialNo) 
	{
		TraceTag tag = WebServiceIntrospectionUtils.getEntryPointTag(serialNo, "WebserviceIntrospection.MethodEnterApacheSoapCallInvoke", true);
		if (tag == null){
			return;
		}

		try {
			WebServiceIntrospectionUtils.setWebServiceEndPointName(tag, url.toString(), serialNo);

			Class<?> callClass = argThis.getClass().getSuperclass();
			// getMethod on the superclass still finds the public methods it declares or inherits,
			// and invoking them on argThis runs any override.
			Vector<?> v = (Vector<?>) callClass.getMethod("getParams", null).invoke(argThis, null);
			WebServiceIntrospectionUtils.setWebServiceOperationName(tag, (String)callClass.getMethod("getMethodName", null).invoke(argThis, null), v.toArray());

		} catch (Exception e) {
			if (Logger.getInstance().isLoggable(5))
				Logger.getInstance().log(5,
						" MethodEnterApacheSoapCallInvoke: " + ExceptionHelper.getMessage(e));
			if (Logger.getInstance().isLoggable(2))
				Logger.getInstance().log(2, ExceptionHelper.stackTraceToString(e));
		} catch (LinkageError le) {
			if (Logger.getInstance().isLoggable(5))
				Logger.getInstance().log(5,
						" MethodEnterApacheSoapCallInvoke: " + ExceptionHelper.getMessage(le));
			if (Logger.getInstance().isLoggable(2))
				Logger.getInstance().log(2, ExceptionHelper.stackTraceToString(le));
		} finally {
			WebServiceIntrospectionUtils.finalizeTraceTag(tag, "/WebserviceIntrospection.MethodEnterApacheSoapCallInvoke", true);
		}
		
		if (properties.isCaptureBytes){
			SocketIntrospection.startSocketCapture(serialNo);
		}
	}
	
	/**
	 * Builds an operation signature from the request body: the local part of the body block's
	 * name, followed by the return types of getParam0 through getParamN-1. N is the number of
	 * fields declared on the block value's class. For example, a value class with two fields whose
	 * getParam0 returns int and getParam1 returns String gives name(int,java.lang.String). If any
	 * getParamK below N is missing, an exception is thrown and no name is set.
	 */
	public static void MethodEnterStreamingSenderSend(String endpoint, Object state, int serialNo) {

		TraceTag tag = WebServiceIntrospectionUtils.getEntryPointTag(serialNo, "WebserviceIntrospection.MethodEnterStreamingSenderSend", true);
		if (tag == null){
			return;
		}

		try {
			Method m = state.getClass().getMethod("getRequest", null);
			Object internalSOAPMessage = m.invoke(state, null);

			m = internalSOAPMessage.getClass().getMethod("getBody", null);
			Object soapBlockInfo = m.invoke(internalSOAPMessage, null);			
			
			m = soapBlockInfo.getClass().getMethod("getValue", null);
			Object soapBlockValue = m.invoke(soapBlockInfo, null);
			
			Class<?> soapBlockValueClass = soapBlockValue.getClass();		

			m = soapBlockInfo.getClass().getMethod("getName", null);
			Object qname = m.invoke(soapBlockInfo,null);
			
			m = qname.getClass().getMethod("getLocalPart", null);
			String actionMethodName = (String) m.invoke(qname, null);
			
	
			//parameters
			StringBuffer bufWebserviceOperationName = new StringBuffer().append(actionMethodName);
			char delim = '(';
			Method method;
			int numParams = soapBlockValueClass.getDeclaredFields().length;
			
			for (int i = 0;i < numParams; i++) {
				method = soapBlockValueClass.getMethod("getParam" + i, null);
				Class<?> returnType = method.getReturnType();
				// Primitive types are appended through Class.toString, which gives just the name,
				// such as int. For other types toString adds a "class " or "interface " prefix, so
				// getName is used instead.
				if (returnType.isPrimitive()){
					
					bufWebserviceOperationName.append(delim).append(returnType);
				}
				else
				{
					bufWebserviceOperationName.append(delim).append(returnType.getName());
				}
				// The first type is preceded by "(" and every later one by ",".
				delim = ',';
			}
			
			bufWebserviceOperationName.append(")");		
			WebServiceIntrospectionUtils.setWebServiceOperationName(tag,bufWebserviceOperationName.toString(), null );
			// Here the endpoint is set after the operation, so a reflection failure leaves both
			// unset.
			WebServiceIntrospectionUtils.setWebServiceEndPointName(tag, endpoint, serialNo);

			if (Logger.getInstance().isLoggable(2)) {
				Logger.getInstance().log(2, "MethodEnterStreamingSenderSend");
			}
			
		} catch (Exception e) {
			if (Logger.getInstance().isLoggable(5))
				Logger.getInstance().log(5,
						" MethodEnterStreamingSenderSend: " + ExceptionHelper.getMessage(e));
			if (Logger.getInstance().isLoggable(2))
				Logger.getInstance().log(2, ExceptionHelper.stackTraceToString(e));
		} catch (LinkageError le) {
			if (Logger.getInstance().isLoggable(5))
				Logger.getInstance().log(5,
						" MethodEnterStreamingSenderSend: " + ExceptionHelper.getMessage(le));
			if (Logger.getInstance().isLoggable(2))
				Logger.getInstance().log(2, ExceptionHelper.stackTraceToString(le));
		} finally {
			WebServiceIntrospectionUtils.finalizeTraceTag(tag, "/WebserviceIntrospection.MethodEnterStreamingSenderSend", true);
		}
		
		if (properties.isCaptureBytes){
			SocketIntrospection.startSocketCapture(serialNo);
		}

	}
	
	/**
	 * Link hook for a URL connection. Unlike the other link hooks it does not call tag.enter()
	 * before writing the tag, and its link event uses the label sendSOAPRemoteCallEvent.
	 */
	public static void MethodEnterHttpSOAPConnectionSendMessage(
			Object httpUrlConnection, int serialNo){

		TraceTag tag = WebServiceIntrospectionUtils.getCheckedTraceTag(serialNo, "WebserviceIntrospection.MethodEnterHttpSOAPConnectionSendMessage", false);
		if (tag == null){
			return;
		}

		try {
			if (!tag.beginSingleEventIntrospection()){
				return;
			}

			WebServiceIntrospectionTaggingUtils.setTraceTagOnURLConnection(tag, httpUrlConnection);
			WebServiceIntrospectionUtils.sendLinkEvent(tag, "sendSOAPRemoteCallEvent");

		} finally {
			WebServiceIntrospectionUtils.finalizeTraceTag(tag, "/WebserviceIntrospection.MethodEnterHttpSOAPConnectionSendMessage", true);
		}
	}
	
	/**
	 * The endpoint name is the target's class name, or its first interface's name when the class
	 * declares a field named methodState2. With no target, it is the return type of the object's
	 * declared getTarget that takes the soapContext's class. Null parameters become an empty array
	 * before the operation name is set.
	 */
	public static void MethodEnterInvocationWrapperInvokeMethod(
			String methodname, Object object, Object target, Object objects, Object soapContext, int serialNo) {

		TraceTag tag = WebServiceIntrospectionUtils.getEntryPointTag(serialNo, "WebserviceIntrospection.MethodEnterInvocationWrapperInvokeMethod", true);
		if (tag == null){
			return;
		}

		try {
			
			if (target != null){
				String className = target.getClass().getName();

				final Class<?> c = target.getClass();
				
				// getDeclaredField throws when the field is absent, and getInterfaces()[0] throws
				// when there are no interfaces. In both cases the class name is kept.
				try{				
					c.getDeclaredField("methodState2");
					className = c.getInterfaces()[0].getName();				
				} catch (Throwable t){
					// silent
				}

				WebServiceIntrospectionUtils.setWebServiceEndPointName(tag, className, serialNo);
			}
			else
			{
				final Method m = object.getClass()
						.getDeclaredMethod("getTarget",
								new Class[] { soapContext.getClass() });
				WebServiceIntrospectionUtils.setWebServiceEndPointName(tag, m
						.getReturnType().getName(), serialNo);
			}
			
			if (objects == null){
				objects = NOARGS_O;
			}

			// The parameters are only treated as Object[] here, for the debug listing of each
			// parameter's class. Otherwise they are passed on as a plain Object.
			if (debug) {
				final Object[] o = (Object[]) objects;
				
				for (int i = 0; i < o.length; i++) {
					
					final Class<?> c = o[i].getClass();
					
					if (debug)
						Logger.getInstance().log(7,
								"param " + i + ": " + c + ", primitive: " + c.isPrimitive());
					if (debug)
						Logger.getInstance().log(7, "   " + c.getName());
				}
			}

			WebServiceIntrospectionUtils.setWebServiceOperationName(tag, methodname, objects);

		} catch (Exception e) {
			if (Logger.getInstance().isLoggable(5))
				Logger.getInstance().log(5,
						" MethodEnterInvocationWrapperInvokeMethod: "
								+ ExceptionHelper.getMessage(e));
			if (Logger.getInstance().isLoggable(2))
				Logger.getInstance().log(2,
						ExceptionHelper.stackTraceToString(e));
			return;
		} catch (LinkageError le) {
			if (Logger.getInstance().isLoggable(5))
				Logger.getInstance().log(5,
						" MethodEnterInvocationWrapperInvokeMethod: "
								+ ExceptionHelper.getMessage(le));
			if (Logger.getInstance().isLoggable(2))
				Logger.getInstance().log(2,
						ExceptionHelper.stackTraceToString(le));
			return;
		} finally {
			WebServiceIntrospectionUtils.finalizeTraceTag(tag, "/WebserviceIntrospection.MethodEnterInvocationWrapperInvokeMethod", true);
		}

	}
	
	/**
	 * Link hook for a SOAP HTTP connection. A null connection returns before the tag is looked up.
	 */
	public static void sendSOAPRemoteCallEvent(
			Object connection, int serialNo) {
		
		if (connection == null){
			return;
		}

		TraceTag tag = WebServiceIntrospectionUtils.getCheckedTraceTag(serialNo, "WebserviceIntrospection.sendSOAPRemoteCallEvent", false);
		if (tag == null){
			return;
		}

		try {
			if (!tag.beginSingleEventIntrospection()){
				return;
			}
			tag.enter();			

			WebServiceIntrospectionTaggingUtils.setTraceTagOnOracleSOAPHTTPConnection(tag, connection);

			WebServiceIntrospectionUtils.sendLinkEvent(tag, "sendSOAPRemoteCallEvent");

		} finally {
			WebServiceIntrospectionUtils.finalizeTraceTag(tag, "/WebserviceIntrospection.sendSOAPRemoteCallEvent", true);
		}

	}
	
	/**
	 * Sets the operation first, from the Method that getMethod returns, passing parameter types
	 * rather than values. The endpoint is then read from the request context map under the key
	 * javax.xml.ws.service.endpoint.address. If the map or the address is missing, only the
	 * operation is recorded. When byte capture is on, socket capture starts after the finally
	 * either way.
	 */
	public static void MethodEnterDelegateBaseSend(Object messageStruct, int serialNo) {

		TraceTag tag = WebServiceIntrospectionUtils.getEntryPointTag(serialNo, "WebserviceIntrospection.MethodEnterDelegateBaseSend", true);
		if (tag == null){
			return;
		}

		try {
			Class<?> delegateBaseClass = messageStruct.getClass();
			Method m = delegateBaseClass.getMethod("getMethod");
			Method method = (Method) m.invoke(messageStruct, null);			
		
			// A null from getMethod throws here, before any name is recorded.
			WebServiceIntrospectionUtils.setWebServiceOperationName(tag, method.getName(), method.getParameterTypes());
		
			m = delegateBaseClass.getMethod("getMetaData", ARGS_ONE_OBJECT);
			Object contextMap = m.invoke(messageStruct, "com.sun.xml.ws.context.request");
			
			m = contextMap.getClass().getMethod("get", ARGS_ONE_OBJECT);
			Object endPoint = m.invoke(contextMap, "javax.xml.ws.service.endpoint.address");
				
			WebServiceIntrospectionUtils.setWebServiceEndPointName(tag, endPoint.toString(), serialNo);

		} catch (Exception e) {
			if (Logger.getInstance().isLoggable(5))
				Logger.getInstance().log(5,
						" MethodEnterDelegateBaseSend: "
								+ ExceptionHelper.getMessage(e));
			if (Logger.getInstance().isLoggable(2))
				Logger.getInstance().log(2,
						ExceptionHelper.stackTraceToString(e));
		} catch (LinkageError le) {
			if (Logger.getInstance().isLoggable(5))
				Logger.getInstance().log(5,
						" MethodEnterDelegateBaseSend: "
								+ ExceptionHelper.getMessage(le));
			if (Logger.getInstance().isLoggable(2))
				Logger.getInstance().log(2,
						ExceptionHelper.stackTraceToString(le));
		} finally {
			WebServiceIntrospectionUtils.finalizeTraceTag(tag, "/WebserviceIntrospection.MethodEnterDelegateBaseSend", true);
		}

		if (properties.isCaptureBytes){
			SocketIntrospection.startSocketCapture(serialNo);
		}

	}
	
	/**
	 * The endpoint name is taken, in order, from the implementation link's java-class property,
	 * then its ejb-name property, then the literal "unknown". The operation is the method-name
	 * argument together with the parameters.
	 */
	public static void MethodEnterImplementationContainerInvokeMethod(
			String methodName, Object params, Object configurationContext,
			int serialNo) {

		TraceTag tag = WebServiceIntrospectionUtils.getEntryPointTag(serialNo, "WebserviceIntrospection.MethodEnterImplementationContainerInvokeMethod", true);
		if (tag == null){
			return;
		}
		
		try {
			final Class<?> implementationContainerClass = configurationContext.getClass();
			Method m = implementationContainerClass.getMethod("getImplementationLink", null);
			Object implementationLink = m.invoke(configurationContext, null);
			
			final Class<?> implementationLinkClass = implementationLink.getClass();
			m = implementationLinkClass.getMethod("getProperty", ARGS_ONE_STRING );
			
			// The same getProperty Method object is reused to look up the second key.
			String endPoint = (String) m.invoke(implementationLink, "java-class");
			
			if (endPoint == null){
				endPoint = (String)m.invoke(implementationLink, "ejb-name");
			}
			
			if (endPoint == null){
				endPoint = "unknown";			
			}
			
			WebServiceIntrospectionUtils.setWebServiceEndPointName(tag, endPoint, serialNo);
			WebServiceIntrospectionUtils.setWebServiceOperationName(tag, methodName, params);

		} catch (Exception e) {
			if (Logger.getInstance().isLoggable(5))
				Logger.getInstance().log(5,
						" MethodEnterObjectServiceInvoke: "
								+ ExceptionHelper.getMessage(e));
			if (Logger.getInstance().isLoggable(2))
				Logger.getInstance().log(2,
						ExceptionHelper.stackTraceToString(e));
			return;
		} catch (LinkageError le) {
			if (Logger.getInstance().isLoggable(5))
				Logger.getInstance().log(5,
						" MethodEnterObjectServiceInvoke: "
								+ ExceptionHelper.getMessage(le));
			if (Logger.getInstance().isLoggable(2))
				Logger.getInstance().log(2,
						ExceptionHelper.stackTraceToString(le));
			return;
		} finally {
			WebServiceIntrospectionUtils.finalizeTraceTag(tag, "/WebserviceIntrospection.MethodEnterImplementationContainerInvokeMethod", true);
		}
	}
	
	/**
	 * The endpoint is the toString of getURL on the proxy. The operation is the invoked method's
	 * name together with the actual argument values.
	 */
	public static void MethodEnterHessianProxyInvoke(Object argThis, Method method, Object[] parameters, int serialNo) {

		TraceTag tag = WebServiceIntrospectionUtils.getEntryPointTag(serialNo, "WebserviceIntrospection.MethodEnterHessianProxyInvoke", true);
		if (tag == null){
			return;
		}
		
		try {			
			final Class<?> hessianProxyClass = argThis.getClass();
			final Method getUrlMethod = hessianProxyClass.getMethod("getURL");
			final Object url = getUrlMethod.invoke(argThis, null);			

			WebServiceIntrospectionUtils.setWebServiceEndPointName(tag, url.toString(), serialNo);
			WebServiceIntrospectionUtils.setWebServiceOperationName(tag, method.getName(), parameters);

		} catch (Exception e) {
			if (Logger.getInstance().isLoggable(5))
				Logger.getInstance().log(5,
						" MethodEnterHessianProxyInvoke: " + ExceptionHelper.getMessage(e));
			if (Logger.getInstance().isLoggable(2))
				Logger.getInstance().log(2, ExceptionHelper.stackTraceToString(e));
		} catch (LinkageError le) {
			if (Logger.getInstance().isLoggable(5))
				Logger.getInstance().log(5,
						" MethodEnterHessianProxyInvoke: " + ExceptionHelper.getMessage(le));
			if (Logger.getInstance().isLoggable(2))
				Logger.getInstance().log(2, ExceptionHelper.stackTraceToString(le));
		} finally {
			WebServiceIntrospectionUtils.finalizeTraceTag(tag, "/WebserviceIntrospection.MethodEnterHessianProxyInvoke", true);
		}
		
		if (properties.isCaptureBytes){
			SocketIntrospection.startSocketCapture(serialNo);
		}

	}
	
	/**
	 * Server exit hook without a serial number. A null method leaves both names unset; otherwise
	 * the endpoint is set through the overload that takes no serial number.
	 */
	public static void MethodExitHessianSkeletonInvoke(Method method) {

		TraceTag tag = WebServiceIntrospectionUtils.getCheckedTraceTag("WebserviceIntrospection.MethodExitHessianSkeletonInvoke", true);
		if (tag == null){
			return;
		}
		
		try {

			if (method != null) {
				WebServiceIntrospectionUtils.setWebServiceEndPointName(tag, method.getDeclaringClass().getName());
				WebServiceIntrospectionUtils.setWebServiceOperationName(tag, method.getName(), method.getParameterTypes());
			}

		} catch (Exception e) {
			if (Logger.getInstance().isLoggable(5))
				Logger.getInstance().log(5,
						" MethodExitHessianSkeletonInvoke: "
								+ ExceptionHelper.getMessage(e));
			if (Logger.getInstance().isLoggable(2))
				Logger.getInstance().log(2,
						ExceptionHelper.stackTraceToString(e));
			return;
		} catch (LinkageError le) {
			if (Logger.getInstance().isLoggable(5))
				Logger.getInstance().log(5,
						" MethodExitHessianSkeletonInvoke: "
								+ ExceptionHelper.getMessage(le));
			if (Logger.getInstance().isLoggable(2))
				Logger.getInstance().log(2,
						ExceptionHelper.stackTraceToString(le));
			return;
		} finally {
			WebServiceIntrospectionUtils.finalizeTraceTag(tag, "/WebserviceIntrospection.MethodExitHessianSkeletonInvoke", true);
		}

	}
	
	/**
	 * Like MethodEnterStubInvokeInvoke, this only starts socket capture.
	 */
	public static void MethodEnterEndpointIFInvocationHandlerInvoke(int serialNo) {
		WebServiceIntrospectionUtils.startSocketCapture(serialNo, "WebserviceIntrospection.MethodEnterEndpointIFInvocationHandlerInvoke");		
	}
	
	/**
	 * The endpoint is read first, so a failed endpoint lookup leaves the operation name unset. The
	 * context map key differs from MethodEnterDelegateBaseSend, and get is looked up with an Object
	 * parameter. No socket capture starts here.
	 */
	public static void MethodEnterEndpointDelegateBaseSend(Object messageStruct, int serialNo) {

        TraceTag tag = WebServiceIntrospectionUtils.getEntryPointTag(serialNo, "WebserviceIntrospection.MethodEnterEndpointDelegateBaseSend", true);
		if (tag == null){
			return;
		}
		
		try {
			Method method = messageStruct.getClass().getMethod("getMetaData", ARGS_ONE_OBJECT );
			
			Object contextmap = method.invoke(messageStruct, "com.sun.xml.internal.ws.context.request");
			
			method = contextmap.getClass().getMethod("get", ARGS_ONE_OBJECT);
			Object endpoint = method.invoke(contextmap, "javax.xml.ws.service.endpoint.address");
			
			WebServiceIntrospectionUtils.setWebServiceEndPointName(tag, endpoint.toString(), serialNo);
			
			method = messageStruct.getClass().getMethod("getMethod", null);
			method = (Method)method.invoke(messageStruct, null);
			
			WebServiceIntrospectionUtils.setWebServiceOperationName(tag, method.getName(), method.getParameterTypes());
			
		} catch (Exception e) {
			if (Logger.getInstance().isLoggable(5))
				Logger.getInstance().log(5,
						" MethodEnterEndpointDelegateBaseSend: " + ExceptionHelper.getMessage(e));
			if (Logger.getInstance().isLoggable(2))
				Logger.getInstance().log(2, ExceptionHelper.stackTraceToString(e));
		} catch (LinkageError le) {
			if (Logger.getInstance().isLoggable(5))
				Logger.getInstance().log(5,
						" MethodEnterEndpointDelegateBaseSend: " + ExceptionHelper.getMessage(le));
			if (Logger.getInstance().isLoggable(2))
				Logger.getInstance().log(2, ExceptionHelper.stackTraceToString(le));
		} finally {
			WebServiceIntrospectionUtils.finalizeTraceTag(tag, "/WebserviceIntrospection.MethodEnterEndpointDelegateBaseSend", true);
		}

	}
	
	/**
	 * Reads the public field requestContext from the stub, since getField finds only public
	 * fields, and then its endpoint address. The operation is the method's name with its parameter
	 * types.
	 */
	public static void MethodEnterJaxwsSEIStubInvoke(Object argThis, Method method, int serialNo) {

        TraceTag tag = WebServiceIntrospectionUtils.getEntryPointTag(serialNo, "WebserviceIntrospection.MethodEnterJaxwsSEIStubInvoke", true);
		if (tag == null){
			return;
		}
		
		try {
			Class<?> seiStubClass = argThis.getClass();
			Field f = seiStubClass.getField("requestContext");
			Object requestContext = f.get(argThis);
			
			Method m = requestContext.getClass().getMethod("getEndpointAddress", null);
			Object endpoint = m.invoke(requestContext, null);
			
			WebServiceIntrospectionUtils.setWebServiceEndPointName(tag, endpoint.toString(), serialNo);
			
			WebServiceIntrospectionUtils.setWebServiceOperationName(tag, method.getName(), method.getParameterTypes());
			
		} catch (Exception e) {
			if (Logger.getInstance().isLoggable(5))
				Logger.getInstance().log(5,
						" MethodEnterJaxwsSEIStubInvoke: " + ExceptionHelper.getMessage(e));
			if (Logger.getInstance().isLoggable(2))
				Logger.getInstance().log(2, ExceptionHelper.stackTraceToString(e));
		} catch (LinkageError le) {
			if (Logger.getInstance().isLoggable(5))
				Logger.getInstance().log(5,
						" MethodEnterJaxwsSEIStubInvoke: " + ExceptionHelper.getMessage(le));
			if (Logger.getInstance().isLoggable(2))
				Logger.getInstance().log(2, ExceptionHelper.stackTraceToString(le));
		} finally {
			WebServiceIntrospectionUtils.finalizeTraceTag(tag, "/WebserviceIntrospection.MethodEnterJaxwsSEIStubInvoke", true);
		}
		
		if (properties.isCaptureBytes){
			SocketIntrospection.startSocketCapture(serialNo);
		}

	}
	
	/**
	 * Server entry that uses the invoked method: its declaring class becomes the endpoint, and its
	 * name with parameter types becomes the operation. A null method leaves both unset.
	 */
	public static void MethodEnterJaxwsServerInvoke(Method method, int serialNo) {

        TraceTag tag = WebServiceIntrospectionUtils.getEntryPointTag(serialNo, "WebserviceIntrospection.MethodEnterJaxwsServerInvoke", true);
		if (tag == null){
			return;
		}

		try {

			if (method != null) {
				WebServiceIntrospectionUtils.setWebServiceEndPointName(tag, method.getDeclaringClass().getName(), serialNo);
				WebServiceIntrospectionUtils.setWebServiceOperationName(tag, method.getName(), method.getParameterTypes());
			}

		} catch (Exception e) {
			if (Logger.getInstance().isLoggable(5))
				Logger.getInstance().log(5,
						" MethodEnterJaxwsServerInvoke: "
								+ ExceptionHelper.getMessage(e));
			if (Logger.getInstance().isLoggable(2))
				Logger.getInstance().log(2,
						ExceptionHelper.stackTraceToString(e));
			return;
		} catch (LinkageError le) {
			if (Logger.getInstance().isLoggable(5))
				Logger.getInstance().log(5,
						" MethodEnterJaxwsServerInvoke: "
								+ ExceptionHelper.getMessage(le));
			if (Logger.getInstance().isLoggable(2))
				Logger.getInstance().log(2,
						ExceptionHelper.stackTraceToString(le));
			return;
		} finally {
			WebServiceIntrospectionUtils.finalizeTraceTag(tag, "/WebserviceIntrospection.MethodEnterJaxwsServerInvoke", true);
		}

	}
	
	/**
	 * The endpoint is the client's getUrl, reached through getClient on the proxy. The operation
	 * is the method's name with its parameter types.
	 */
	public static void MethodEnterXFireProxyInvoke(Object argThis,
			Method method, int serialNo) {
		
        TraceTag tag = WebServiceIntrospectionUtils.getEntryPointTag(serialNo, "WebserviceIntrospection.MethodEnterXFireProxyInvoke", true);
		if (tag == null){
			return;
		}
		
		try {

			Class<?> c = argThis.getClass();
			Method m = c.getMethod("getClient", null);
			Object client = m.invoke(argThis, null);
			
			c = client.getClass();
			m = c.getMethod("getUrl", null);
			Object url = m.invoke(client, null);
			
			WebServiceIntrospectionUtils.setWebServiceEndPointName(tag, url.toString(), serialNo );
			WebServiceIntrospectionUtils.setWebServiceOperationName(tag, method.getName(), method.getParameterTypes());
			
		} catch (Exception e) {
			if (Logger.getInstance().isLoggable(5))
				Logger.getInstance().log(5,
						" MethodEnterXFireProxyInvoke: " + ExceptionHelper.getMessage(e));
			if (Logger.getInstance().isLoggable(2))
				Logger.getInstance().log(2, ExceptionHelper.stackTraceToString(e));
		} catch (LinkageError le) {
			if (Logger.getInstance().isLoggable(5))
				Logger.getInstance().log(5,
						" MethodEnterXFireProxyInvoke: " + ExceptionHelper.getMessage(le));
			if (Logger.getInstance().isLoggable(2))
				Logger.getInstance().log(2, ExceptionHelper.stackTraceToString(le));
		} finally {
			WebServiceIntrospectionUtils.finalizeTraceTag(tag, "/WebserviceIntrospection.MethodEnterXFireProxyInvoke", true);
		}
		
		if (properties.isCaptureBytes){
			SocketIntrospection.startSocketCapture(serialNo);
		}

	}
	
	/**
	 * Finds the endpoint through getClient().getEndpoint().getEndpointInfo().getAddress() on the
	 * proxy, each step by reflection.
	 */
	public static void MethodEnterCXFClientProxyInvoke(Object argThis,
			Method method, int serialNo) {

        TraceTag tag = WebServiceIntrospectionUtils.getEntryPointTag(serialNo, "WebserviceIntrospection.MethodEnterCXFClientProxyInvoke", true);
		if (tag == null){
			return;
		}
		
		try {
			Class<?> c = argThis.getClass();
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
			if (Logger.getInstance().isLoggable(5))
				Logger.getInstance().log(5,
						" MethodEnterCXFClientProxyInvoke: " + ExceptionHelper.getMessage(e));
			if (Logger.getInstance().isLoggable(2))
				Logger.getInstance().log(2, ExceptionHelper.stackTraceToString(e));
		} catch (LinkageError le) {
			if (Logger.getInstance().isLoggable(5))
				Logger.getInstance().log(5,
						" MethodEnterCXFClientProxyInvoke: " + ExceptionHelper.getMessage(le));
			if (Logger.getInstance().isLoggable(2))
				Logger.getInstance().log(2, ExceptionHelper.stackTraceToString(le));
		} finally {
			WebServiceIntrospectionUtils.finalizeTraceTag(tag, "/WebserviceIntrospection.MethodEnterCXFClientProxyInvoke", true);
		}
		
		if (properties.isCaptureBytes){
			SocketIntrospection.startSocketCapture(serialNo);
		}

	}
	
	/**
	 * Gets the tag through the overload that takes no serial number. The endpoint is the method's
	 * declaring class, and the operation is its name with its parameter types; a null method
	 * throws into the catch.
	 */
	public static void MethodEnterAbstractInvokerInvoke(Method method) {

		TraceTag tag = WebServiceIntrospectionUtils.getEntryPointTag("WebserviceIntrospection.MethodEnterInvocationHandlerInvoke", true);
		if (tag == null){
			return;
		}

		try {
			WebServiceIntrospectionUtils.setWebServiceEndPointName(tag, method.getDeclaringClass().getName());
			WebServiceIntrospectionUtils.setWebServiceOperationName(tag, method.getName(), method.getParameterTypes());

		} catch (Exception e) {
			if (Logger.getInstance().isLoggable(5))
				Logger.getInstance().log(5,
						" MethodEnterAbstractInvokerInvoke: "
								+ ExceptionHelper.getMessage(e));
			if (Logger.getInstance().isLoggable(2))
				Logger.getInstance().log(2,
						ExceptionHelper.stackTraceToString(e));
			return;
		} catch (LinkageError le) {
			if (Logger.getInstance().isLoggable(5))
				Logger.getInstance().log(5,
						" MethodEnterAbstractInvokerInvoke: "
								+ ExceptionHelper.getMessage(le));
			if (Logger.getInstance().isLoggable(2))
				Logger.getInstance().log(2,
						ExceptionHelper.stackTraceToString(le));
			return;
		} finally {
			WebServiceIntrospectionUtils.finalizeTraceTag(tag, "/WebserviceIntrospection.MethodEnterAbstractInvokerInvoke", true);
		}

	}
	
}
