/*
 * Configures and supports injecting a JavaScript agent into servlet responses, while the
 * servlet-facing work is left to an implementation created by reflection. CreateInstance loads a
 * fixed set of enduser helper classes into the servlet class's loader through AgentExtras and then
 * instantiates the implementation there, so all of them resolve against the same loader. The
 * static volatile properties object supplies the injection mode, domain list and script URI.
 * Properties derives that URI from the agent script's embedded version, and isJavaScriptAgentUrl
 * later recognises requests for it. Per-thread state lives in a ThreadLocal, and HttpDateFormat
 * parses and shifts HTTP date headers.
 */
package com.dynatrace.diagnostics.agent.introspection;

import com.dynatrace.diagnostics.agent.Agent;
import com.dynatrace.diagnostics.agent.Logger;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Stack;
import java.util.TimeZone;

public abstract class ServletEndUserTaggingIntrospection {

	/**
	 * Immutable settings object: every field is final and set once in the constructor, so a
	 * changed configuration means building a new instance.
	 */
	public static class Properties {

		public final boolean debug;

		/**
		 * Holds one of the INJECTION_* constants; injectionClass is non-null only when the mode is
		 * INJECTION_SPECIFIC.
		 */
		public final int injectionMode;
		public final String injectionClass;

		/**
		 * domain is the trimmed raw string, or "-" if any comma-separated entry is "-"; domains
		 * holds the other trimmed entries, e.g. " a.com, -, b.com" gives domain "-" and domains
		 * ["a.com", "b.com"].
		 */
		public final String domain;
		public final String[] domains;
		public final String javaScriptAgentPath;
		public final byte[] javaScriptAgent;
		public final String javaScriptAgentVersion;
		public final String javaScriptAgentUri;

		/**
		 * Defaults to auto injection, path "/" and no script, so the version stays null; the empty
		 * domain string still yields one empty entry in domains because split returns the whole
		 * string.
		 */
		public Properties() {
			this( false, "auto", "", "/", null);
		}

		public Properties(boolean debug, String injectionMode, String domainStr, String agentPath,
				byte[] javaScriptAgent) {
			this.debug = debug;

			// Any value other than "auto" or "none" is kept as the name of the class to inject
			// into.
			if ("auto".equals(injectionMode)) {
				this.injectionMode = ServletEndUserTaggingIntrospection.INJECTION_AUTO;
				this.injectionClass = null;
			} else if ("none".equals(injectionMode)) {
				this.injectionMode = ServletEndUserTaggingIntrospection.INJECTION_NONE;
				this.injectionClass = null;
			} else {
				this.injectionMode = ServletEndUserTaggingIntrospection.INJECTION_SPECIFIC;
				this.injectionClass = injectionMode;
			}

			// domainStr must be non-null, since trim and split are called on it directly.
			String domain = domainStr.trim();
			String[] domains = domainStr.split(",");
			List tmp = new ArrayList();
			for (int i = 0; i < domains.length; ++i) {
				String dom = domains[i].trim();
				if ("-".equals(dom)) {
					domain = "-";
				} else {
					tmp.add(dom);
				}
			}
			this.domain = domain;
			this.domains = (String[]) tmp.toArray(new String[tmp.size()]);
			this.javaScriptAgent = javaScriptAgent;
			if (javaScriptAgent != null)
				this.javaScriptAgentVersion = parseVersion(javaScriptAgent);
			else
				this.javaScriptAgentVersion = null;
			// Appends a trailing slash unless the path is empty or already has one, e.g. "/js"
			// becomes "/js/"; agentPath must be non-null.
			this.javaScriptAgentPath = "".equals(agentPath) || agentPath.endsWith("/") ? agentPath : agentPath + "/";
			// With path "/js/" and version "123" this yields "/js/dtagent_123.js", which
			// isJavaScriptAgentUrl accepts because only digits sit between the prefix and ".js".
			this.javaScriptAgentUri = this.javaScriptAgentPath + ServletEndUserTaggingIntrospection.JS_AGENT_PREFIX
					+ javaScriptAgentVersion + ServletEndUserTaggingIntrospection.JS_AGENT_POSTFIX;
		}

		/**
		 * When the system property names a file, it is re-read on every call; on an I/O error the
		 * stack trace is printed and the bytes given at construction are returned instead.
		 */
		public byte[] getJavaScriptAgent() {
			if (JAVASCRIPT_AGENT_LOC != null)
				try {
					return bytes(new File(JAVASCRIPT_AGENT_LOC));
				} catch (IOException e) {
					e.printStackTrace();
				}
			return javaScriptAgent;
		}

		/**
		 * Returns the trimmed text between "version='" and the next "';", e.g. "version='542';"
		 * gives "542"; bytes are decoded with the platform default charset, and "" is returned
		 * when the marker is missing or nothing lies between.
		 */
		private static String parseVersion(byte[] javaScriptAgent) {
			String help = new String(javaScriptAgent);
			int versionIdx = help.indexOf(ServletEndUserTaggingIntrospection.VERSION_PREFIX);
			if (versionIdx >= 0) {
				int semicolonIdx = help.indexOf(ServletEndUserTaggingIntrospection.VERSION_SUFFIX, versionIdx);
				if ((semicolonIdx > 0)
						&& (versionIdx + ServletEndUserTaggingIntrospection.VERSION_PREFIX.length() < semicolonIdx)) {
					return help.substring(versionIdx + ServletEndUserTaggingIntrospection.VERSION_PREFIX.length(),
							semicolonIdx).trim();
				}
			}
			return "";
		}

		/**
		 * Sizes the buffer from the file length and reads it completely; readFully throws
		 * EOFException if fewer bytes arrive, and a failing close is ignored.
		 */
		private static byte[] bytes(File file) throws IOException {
			byte[] data = new byte[(int) file.length()];
			DataInputStream in = null;
			try {
				in = new DataInputStream(new FileInputStream(file));
				in.readFully(data);
			} finally {
				if (in != null)
					try {
						in.close();
					} catch (IOException e) {
					}
			}
			return data;
		}

		/**
		 * Same text as ETAG_POSTFIX followed by the script version.
		 */
		public String getETag() {
			return ":dtagent" + this.javaScriptAgentVersion;
		}
	}

	public static final String JS_AGENT_PREFIX = "dtagent_";
	public static final String JS_AGENT_POSTFIX = ".js";
	public static final String COLLECTOR_URI = "dynaTraceMonitor";

	public static final String ETAG_POSTFIX = ":dtagent";

	public static final String VERSION_PREFIX = "version='";
	public static final String VERSION_SUFFIX = "';";
	/**
	 * Read once at class initialisation, so changing the property later has no effect.
	 */
	private static final String JAVASCRIPT_AGENT_LOC = System
			.getProperty("com.dynatrace.diagnostics.agent.javaScriptAgent");

	private static final String agentUriToMatch;
	private static final String collectorUriToMatch;
	static {
		// A leading slash is forced so matches must begin at a path segment: "/dtagent_" and
		// "/dynaTraceMonitor" with the current constants.
		agentUriToMatch = JS_AGENT_PREFIX.startsWith("/") ? JS_AGENT_PREFIX : "/" + JS_AGENT_PREFIX;
		collectorUriToMatch = COLLECTOR_URI.startsWith("/") ? COLLECTOR_URI : "/" + COLLECTOR_URI;
	}

	public static final int INJECTION_AUTO = 0;
	public static final int INJECTION_SPECIFIC = 1;
	public static final int INJECTION_NONE = 2;

	/**
	 * Volatile so that replacing the whole Properties object becomes visible to other threads at
	 * once; readers see either the old or the new set, never a mix.
	 */
	public static volatile Properties properties = new Properties();

	/**
	 * A servlet class without a class loader was loaded by the bootstrap loader, so the system
	 * loader's parent is used instead; the helpers are loaded before the implementation so that it
	 * can resolve them.
	 */
	public static ServletEndUserTaggingIntrospection CreateInstance(Class servletClass) {
		if (properties.debug) {
			Logger.trace(ServletEndUserTaggingIntrospection.class,
					"Creating ServletEndUserTaggingIntrospectionImpl");
		}

		// load endUser classes within the servlet class's class loader.
		// (falls back to the system class loader's parent if the servlet class has no class loader)
		ClassLoader classLoader = servletClass.getClassLoader();
		if (classLoader == null)
			classLoader = ClassLoader.getSystemClassLoader().getParent();

		AgentExtras.load(classLoader,
				"com.dynatrace.diagnostics.agent.introspection.enduser.AgentInjectingPrintWriter");
		AgentExtras.load(classLoader,
				"com.dynatrace.diagnostics.agent.introspection.enduser.AgentInjectingResponseWrapper");
		AgentExtras.load(classLoader,
				"com.dynatrace.diagnostics.agent.introspection.enduser.AgentInjectingServletOutputStream");
		AgentExtras.load(classLoader,
				"com.dynatrace.diagnostics.agent.introspection.enduser.AgentInjectingWriter");
		AgentExtras.load(classLoader,
				"com.dynatrace.diagnostics.agent.introspection.enduser.CacheHookingRequestWrapper");
		AgentExtras.load(classLoader,
				"com.dynatrace.diagnostics.agent.introspection.enduser.CacheHookingResponseWrapper");
		AgentExtras.load(classLoader,
				"com.dynatrace.diagnostics.agent.introspection.enduser.ChainedAgentInjectingResponseWrapper");
		AgentExtras.load(classLoader,
				"com.dynatrace.diagnostics.agent.introspection.enduser.HtmlResponseParser");
		AgentExtras.load(classLoader,
				"com.dynatrace.diagnostics.agent.introspection.enduser.HttpContentType");
		AgentExtras.load(classLoader,
				"com.dynatrace.diagnostics.agent.introspection.enduser.JavaScriptAgentInjector");
		AgentExtras.load(classLoader,
				"com.dynatrace.diagnostics.agent.introspection.enduser.RequestInfo");
		AgentExtras.load(classLoader,
				"com.dynatrace.diagnostics.agent.introspection.enduser.TracingResponseWrapper");

		return (ServletEndUserTaggingIntrospection) AgentExtras.instantiate(classLoader,
				"com.dynatrace.diagnostics.agent.introspection.enduser.ServletEndUserTaggingIntrospectionImpl");
	}

	/**
	 * Plain suffix test: "/app/dynaTraceMonitor" matches, "/app/xdynaTraceMonitor" does not.
	 */
	public static boolean isJavaScriptCollectorUrl(String url) {
		return url.endsWith(collectorUriToMatch);
	}

	/**
	 * Trace for "/js/dtagent_123.js": pos starts on '3', walks back over the digits to '_', then
	 * steps forward to '1'; the nine characters before it are "/dtagent_", so the result is true.
	 * Zero digits are accepted too, as in "/dtagent_.js".
	 */
	public static boolean isJavaScriptAgentUrl(String url) {
		if (!url.endsWith(JS_AGENT_POSTFIX))
			return false;

		// skip the version digits in front of the suffix
		int pos = url.length() - JS_AGENT_POSTFIX.length() - 1;
		while (pos >= 0 && Character.isDigit(url.charAt(pos)))
			--pos;
		++pos;
		if (pos < agentUriToMatch.length())
			return false;
		return url.substring(pos - agentUriToMatch.length(), pos).equals(agentUriToMatch);
	}

	/**
	 * Each thread gets its own instance through taggingState, so the public fields are not
	 * synchronized.
	 */
	public static class EndUserTaggingState {

		public int depth;
		public Stack wrappedResponses = new Stack();
		public int requestID;
		public String dtCookieHeader;

	}

	/**
	 * initialValue builds a fresh state on a thread's first get; nothing here removes it, so it
	 * stays for the thread's lifetime.
	 */
	private static ThreadLocal taggingState = new ThreadLocal() {

		protected Object initialValue() {
			return new EndUserTaggingState();
		}
	};

	public static EndUserTaggingState getTaggingState() {
		return (EndUserTaggingState) taggingState.get();
	}

	/**
	 * Capture needs both end-user capture enabled and capture and licence accepted.
	 */
	protected static boolean mayCapture() {
		return Agent.getInstance().isCaptureEndUser() && Agent.getInstance().isCaptureAndLicenseOk();
	}

	/**
	 * Requests, responses and servlets are typed as Object, so this class compiles without
	 * referring to servlet API types.
	 */
	public abstract Object HandleSpecialWebRequests(Object req, Object resp);

	public abstract Object InjectCacheHookingRequestWrapper(Object req);

	public abstract Object InjectCacheHookingResponseWrapper(Object resp);

	public abstract Object EnterServlet(Object req, Object resp, Object servlet);

	public abstract void ExitServlet(Object req, Object resp);

	public static class HttpDateFormat {

		private static final TimeZone GMT = TimeZone.getTimeZone("GMT");

		/**
		 * Tries the RFC 1123, RFC 850 and asctime layouts in that order, all in GMT, and returns
		 * null if none parse; new formatters are built per call because SimpleDateFormat is not
		 * thread-safe.
		 */
		public static Date parseDate(String date) {
			SimpleDateFormat[] formats = new SimpleDateFormat[] {
					new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US),
					new SimpleDateFormat("EEEEEE, dd-MMM-yy HH:mm:ss zzz", Locale.US),
					new SimpleDateFormat("EEE MMMM d HH:mm:ss yyyy", Locale.US) };
			formats[0].setTimeZone(GMT);
			formats[1].setTimeZone(GMT);
			formats[2].setTimeZone(GMT);

			Date result = null;
			for (int i = 0; result == null && i < formats.length; ++i) {
				try {
					result = formats[i].parse(date);
				} catch (ParseException e) {
				}
			}

			if (result == null)
				return null;

			return result;
		}

		/**
		 * Parses, adds 1000 ms and reformats in the RFC 1123 layout whatever the input layout was;
		 * unparseable input is returned unchanged.
		 */
		public static String addOneSec(String date) {
			Date tmp = parseDate(date);
			if (tmp != null)
				return format(new Date(Math.max(tmp.getTime() + 1000, 0)));
			return date;
		}

		/**
		 * The clamp at 0 keeps the result from falling before the epoch.
		 */
		public static String subtractOneSec(String date) {
			Date tmp = parseDate(date);
			if (tmp != null)
				return format(new Date(Math.max(tmp.getTime() - 1000, 0)));
			return date;
		}

		public static String format(Date date) {
			SimpleDateFormat df = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
			df.setTimeZone(GMT);
			return df.format(date);
		}
	}
}
