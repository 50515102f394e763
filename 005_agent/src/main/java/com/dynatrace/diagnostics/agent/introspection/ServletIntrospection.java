package com.dynatrace.diagnostics.agent.introspection;

import com.dynatrace.diagnostics.agent.ExceptionHelper;
import com.dynatrace.diagnostics.agent.Logger;
import com.dynatrace.diagnostics.agent.TraceTag;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Settings of the servlet sensor as the server sends them, the session being recorded, and the
 * request size measure.
 */
public class ServletIntrospection {

	public static class Properties {
		public boolean isCaptureBytes = false;
		public boolean includeAllProperties = false;
		public boolean alwaysSendDynatraceHeader = false;
		public boolean[] isEnabled = new boolean[0];
		public String[] uriPatterns = new String[0];
		public int[] uriPatternMatches = new int[0];
		public String[] queryPatterns = new String[0];
		public int[] queryPatternMatches = new int[0];
		public int patternCount = 0;
		public Set headerNamesToCapture = new HashSet();
		public Set parameterNamesToCapture = new HashSet();
		public Set requestAttributeNamesToCapture = new HashSet();
		public Set sessionAttributeNamesToCapture = new HashSet();
		public List accessors = new ArrayList();
	}

	public static Properties properties = new Properties();

	/**
	 * Name of the session being recorded, null when none is.
	 */
	public static String recordingSession = null;

	private static final Class[] NO_ARGS = new Class[0];
	private static final Class[] ARGS_ONE_STRING = new Class[] { String.class };

	/**
	 * Sets the request's header size (each header line as "name: value" plus CR LF) and body size
	 * (the content length, -1 when unknown) from an HTTP servlet request, reached by reflection.
	 */
	public static void getRequestSize(Object request, TraceTag.ServletState state) {
		try {
			Class c = request.getClass();
			state.requestBodySize = ((Integer) c.getMethod("getContentLength", NO_ARGS).invoke(request, (Object[]) null)).intValue();
			int headerSize = 0;
			Enumeration names = (Enumeration) c.getMethod("getHeaderNames", NO_ARGS).invoke(request, (Object[]) null);
			Method getHeader = c.getMethod("getHeader", ARGS_ONE_STRING);
			while (names != null && names.hasMoreElements()) {
				String name = (String) names.nextElement();
				Object value = getHeader.invoke(request, new Object[] { name });
				headerSize += name.length() + 2 + (value == null ? 0 : value.toString().length()) + 2;
			}
			state.requestHeaderSize = headerSize;
		} catch (Exception e) {
			if (Logger.getInstance().isLoggable(2)) {
				Logger.getInstance().log(2, "getRequestSize: " + ExceptionHelper.getMessage(e));
			}
		}
	}
}
