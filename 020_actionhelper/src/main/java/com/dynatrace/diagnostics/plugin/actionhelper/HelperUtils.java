package com.dynatrace.diagnostics.plugin.actionhelper;

import com.dynatrace.diagnostics.plugin.extendedexecutor.GenericExecutor;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.PasswordAuthentication;
import java.net.URL;
import java.security.SecureRandom;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringEscapeUtils;

import sun.net.www.protocol.http.AuthCacheImpl;
import sun.net.www.protocol.http.AuthCacheValue;

/**
 * The Class HelperUtils.
 */
public class HelperUtils implements ActionConstants, EscapeConstants {

	/**
	 * Gets the exception as string.
	 *
	 * @param e the e
	 * @return the exception as string
	 * @throws UnsupportedEncodingException the unsupported encoding exception
	 */
	public static String getExceptionAsString(final Exception e) throws UnsupportedEncodingException {
		if (GenericExecutor.log.isLoggable(Level.FINER))
			GenericExecutor.log.finer("Entering getExceptionAsString method");
		return e.getClass().getCanonicalName() + " exception occurred." + " Message = '" + e.getMessage() + "'; "
				+ "Stacktrace is '" + getStackTraceAsString(e) + "'";
	}

	/**
	 * Gets the stack trace as string.
	 *
	 * @param e the e
	 * @return the stack trace as string
	 * @throws UnsupportedEncodingException the unsupported encoding exception
	 */
	private static String getStackTraceAsString(final Exception e) throws UnsupportedEncodingException {
		if (GenericExecutor.log.isLoggable(Level.FINER))
			GenericExecutor.log.finer("Entering getStackTraceAsString method");
		final ByteArrayOutputStream ba = new ByteArrayOutputStream();
		final PrintWriter pw = new PrintWriter(new OutputStreamWriter(ba, DEFAULT_ENCODING));
		e.printStackTrace(pw);
		pw.flush();

		return ba.toString(DEFAULT_ENCODING);
	}

	/**
	 * <p>
	 * Method replaces all unsafe characters with their safe
	 * representation in a map of string of the Windows machines.
	 * </p>
	 *
	 * @param map the input map of <string,string> as was supplied by user.
	 */
	public static void escapeCharsWin(final Map<String, String> map) {
		if (GenericExecutor.log.isLoggable(Level.FINER))
			GenericExecutor.log.finer("Entering escapeCharsWin method");
		final Set<Map.Entry<String, String>> entries = map.entrySet();
		for (final Map.Entry<String, String> entry : entries) {
			final String s;
			if (pWin.matcher(s = entry.getValue()).find()) {
				if (GenericExecutor.log.isLoggable(Level.FINER))
					GenericExecutor.log.finer(
							"escapeCharsWin method: key value is '" + entry.getKey() + "', original string before escaping symbols is ===>" + s + "<===");
				entry.setValue(escapeStringWin(s, "^&|()<> ", (char) 0x5e));
			} else {
				if (GenericExecutor.log.isLoggable(Level.FINER))
					GenericExecutor.log.finer(
							"escapeCharsWin method: key value is '" + entry.getKey() + "', original string ==>" + s + "<=== does not need escaping");
			}
		}
	}

	/**
	 * <p>
	 * Method replaces all unsafe characters with their safe
	 * representation in a map of strings of the Unix machines. Single quotes
	 * are replaced with the following construct: double quote, single quote,
	 * double quote; the other special characters are wrapped in single quotes.
	 * </p>
	 *
	 * @param map the input map of <string,string> as was supplied by user.
	 */
	public static void escapeCharsUnix(final Map<String, String> map) {
		if (GenericExecutor.log.isLoggable(Level.FINER))
			GenericExecutor.log.finer("Entering escapeCharsUnix method");
		final Set<Map.Entry<String, String>> entries = map.entrySet();
		for (final Map.Entry<String, String> entry : entries) {
			final String s;
			if (pUnix.matcher(s = entry.getValue()).find()) {
				if (GenericExecutor.log.isLoggable(Level.FINER))
					GenericExecutor.log.finer(
							"escapeCharsUnix method: key value is '" + entry.getKey() + "', original string before escaping symbols is ===>" + s + "<===");
				entry.setValue(escapeStringUnix(s));
			} else {
				if (GenericExecutor.log.isLoggable(Level.FINER))
					GenericExecutor.log.finer(
							"escapeCharsUnix method: key value is '" + entry.getKey() + "', original string ==>" + s + "<=== does not need escaping");
			}
		}
	}

	/**
	 * <p>
	 * Method replaces all non-quoted single quotes, replaces all unsafe characters
	 * with their safe representation in a string.
	 * </p>
	 *
	 * @param ins the original string.
	 * 
	 * @return the escaped string.
	 */
	public static String escapeStringUnix(final String ins) {
		if (GenericExecutor.log.isLoggable(Level.FINER))
			GenericExecutor.log.finer("Entering escapeStringUnix method");
		final StringBuilder sb = new StringBuilder();
		final String[] parts = ins.split("'", -1);
		int count = 0;
		for (final String s : parts) {
			if (count++ > 0)
				sb.append("\"").append("'").append("\"");
			if (!s.isEmpty())
				sb.append(escapeSubstringUnix(s,
						"!@$^" + (char) 0x26 + "*" + (char) 0x7e + "?.|/[]<> " + (char) 0x60 + (char) 0x22 + ";#()" + (char) 0x5c, '\''));
		}

		if (GenericExecutor.log.isLoggable(Level.FINER))
			GenericExecutor.log.finer("escapeStringUnix method: original string is ===>" + ins + "<===, escaped string is ===>" + sb.toString() + "<===");
		return sb.toString();
	}
	
	/**
	 * <p>
	 * Method replaces unsafe characters with their safe representation
	 * in a sub-strings of the Unix machines. Each character with potentially
	 * unsafe meaning is wrapped in the quote character.
	 * </p>
	 *
	 * @param ins 			the original string.
	 * @param specialChars 	the string containing special characters to escape.
	 * @param quote			the character to quote. 
	 * 
	 * @return the escaped string.
	 */
	public static String escapeSubstringUnix(final String ins, final String specialChars, char quote) {
		if (GenericExecutor.log.isLoggable(Level.FINER))
			GenericExecutor.log.finer("Entering escapeSubstringUnix method");
		StringBuilder sb = new StringBuilder();
		int start = 0;
		int found = -1;
		String s = ins;
		for (int i = 0; i < specialChars.length(); i++) {
			while (start < s.length()) {
				char ch = specialChars.charAt(i);
				if ((found = s.indexOf(ch, start)) > -1) {
					sb.append(s.substring(start, found)).append(quote).append(ch).append(quote);
					start = ++found;
				} else if (start != 0) {
					sb.append(s.substring(start));
					start = s.length();
				} else
					break;
			}
			if (start != 0) {
                s = sb.toString();
                sb = new StringBuilder();
			}
			start = 0;
			found = -1;
		}
		if (GenericExecutor.log.isLoggable(Level.FINER))
			GenericExecutor.log.finer("escapeSubstringUnix method: original string is ===>" + ins + "<===, escaped substring is ===>" + s + "<===");
		return s;
	}

	/**
	 * <p>
	 * Method replaces unsafe characters with their safe representation
	 * in a sub-strings of the Windows machines. Here each character 
	 * with potentially unsafe meaning is preceded by the quote character.
	 * </p>
	 *
	 * @param ins 				the original string.
	 * @param specialChars 		the string containing special characters to escape. 
	 * @param quote				the character to quote. 
	 * 
	 * @return the escaped string.
	 */
	public static String escapeStringWin(final String ins, final String specialChars, char quote) {
		if (GenericExecutor.log.isLoggable(Level.FINER))
			GenericExecutor.log.finer("Entering escapeStringWin method");
		StringBuilder sb = new StringBuilder();
		int start = 0;
		int found = -1;
		String s = ins;
		for (int i = 0; i < specialChars.length(); i++) {
			while (start < s.length()) {
				char ch = specialChars.charAt(i);
				if ((found = s.indexOf(ch, start)) > -1) {
					sb.append(s.substring(start, found)).append(quote).append(ch);
					start = ++found;
				} else if (start != 0) {
					sb.append(s.substring(start));
					start = s.length();
				} else
					break;
			}
			if (start != 0) {
                s = sb.toString();
                sb = new StringBuilder();
			}
			start = 0;
			found = -1;
		}
		if (GenericExecutor.log.isLoggable(Level.FINER))
			GenericExecutor.log.finer("escapeStringWin method: original string is ===>" + ins + "<===, escaped substring is ===>" + s + "<===");
		return s;
	}

	/**
	 * Executes the GET query against specified URL and returns the body of the response as a string.
	 *
	 * @param strUrl  the URL string.
	 * @param user    the username of the HTTP basic authentication.
	 * @param pwd     the password of the HTTP basic authentication.
	 * @return the string
	 * @throws UnsupportedEncodingException the unsupported encoding exception
	 */
	public static String getStringFromUrl(final String strUrl, final String user, final String pwd) throws UnsupportedEncodingException {
		if (GenericExecutor.log.isLoggable(Level.FINER))
			GenericExecutor.log.finer("Entering getStringFromUrl method: url is '" + strUrl + "', user is '" + user + ", password  is '***'");
		String xml = "";
		AuthCacheValue.setAuthCache(new AuthCacheImpl());
		Authenticator.setDefault(new Authenticator() {
			@Override
			protected PasswordAuthentication getPasswordAuthentication() {
				final PasswordAuthentication pa = new PasswordAuthentication(user, pwd.toCharArray());
				if (GenericExecutor.log.isLoggable(Level.FINER))
					GenericExecutor.log.finer("getPasswordAuthentication method: user is '" + pa.getUserName()
							+ "'; password is '***'; class is '"
							+ pa.getClass().getCanonicalName() + "'");
				return pa;
			}
		});

		// Create host name verifier that rejects host names not matching the certificate
		final HostnameVerifier matchingHostsOnly = new HostnameVerifier() {
			public boolean verify(String hostname, SSLSession session) {
				return false;
			}
		};

		HttpURLConnection urlConnection = null;
		try {
			// Install the default trust manager
			final SSLContext sc = SSLContext.getInstance("SSL");
			sc.init(null, null, new SecureRandom());
			HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
			// Install the host verifier
			HttpsURLConnection.setDefaultHostnameVerifier(matchingHostsOnly);

			final URL url = new URL(strUrl);
			urlConnection = (HttpURLConnection) url.openConnection();
			urlConnection.setRequestMethod("GET");
			urlConnection.setRequestProperty("Content-Type", "text/xml");
			final int httpResponseCode = urlConnection.getResponseCode();
			if (httpResponseCode != 200) {
				final String msg = "getStringFromUrl method: returned HTTP Response Code from the '" + strUrl + "' is '"
						+ httpResponseCode + "' but should be 200. Returned string is '"
						+ (urlConnection.getErrorStream() != null ? IOUtils.toString(urlConnection.getErrorStream()) : "") + "'";
				GenericExecutor.log.severe(msg);
				throw new RuntimeException(msg);
			}
			xml = IOUtils.toString(urlConnection.getInputStream());
		} catch (final Exception e) {
			GenericExecutor.log.severe("getStringFromUrl method: " + getExceptionAsString(e));
			throw new RuntimeException(e.getMessage(), e);
		} finally {
			if (urlConnection != null)
				urlConnection.disconnect();
		}
		return xml;
	}

	/**
	 * Creates an incident on the external server by executing the HTTP POST request
	 * against specified URL. Returns the link to the incident returned by the
	 * external server from the Location field of the Response header.
	 * 
	 * @param strUrl   the URL string.
	 * @param postData the post data payload.
	 * @param user     the username of the HTTP basic authentication.
	 * @param pwd      the password of the HTTP basic authentication.
	 * @param ssl      the ssl indicator; an https URL is checked against the JVM's default trust store and host name verification
	 * @return the string that is a link to the newly created incident on the
	 *         external server.
	 * @throws UnsupportedEncodingException the unsupported encoding exception
	 */
	public static String createIncident(final String strUrl, final String postData, final String user, final String pwd, final boolean ssl)
			throws UnsupportedEncodingException {
		if (GenericExecutor.log.isLoggable(Level.FINER))
			GenericExecutor.log.finer("Entering createIncident method: url is '" + strUrl + "', post data is '" + postData
					+ "', user is '" + user + ", password  is '***', ssl indicator is " + ssl);
		HttpURLConnection httpc = null;
		OutputStream os = null;
		BufferedReader rb = null;
		String location = "";
		try {
			AuthCacheValue.setAuthCache(new AuthCacheImpl());
			Authenticator.setDefault(new Authenticator() {
				@Override
				protected PasswordAuthentication getPasswordAuthentication() {
					final PasswordAuthentication pa = new PasswordAuthentication(user, pwd.toCharArray());
					if (GenericExecutor.log.isLoggable(Level.FINER))
						GenericExecutor.log.finer("getPasswordAuthentication method: user is '" + pa.getUserName()
								+ "'; password is '***'; class is '"
								+ pa.getClass().getCanonicalName() + "'");
					return pa;
				}
			});
			final URL url = new URL(strUrl);
			httpc = (HttpURLConnection) url.openConnection();
			httpc.setDoOutput(true);
			httpc.setRequestMethod("POST");
			httpc.setRequestProperty("Content-Type", "application/xml");
			os = httpc.getOutputStream();
			os.write(postData.getBytes());
			os.flush();
			// should receive 201 back
			if (httpc.getResponseCode() != 201) {
				final String msg = "createIncident method: Failed : HTTP error code : " + httpc.getResponseCode()
						+ " but should be 201";
				GenericExecutor.log.severe(msg);
				throw new RuntimeException(msg);
			}
			rb = new BufferedReader(new InputStreamReader((httpc.getInputStream())));
			String output;
			final StringBuilder sb = new StringBuilder();
			while ((output = rb.readLine()) != null) {
				sb.append(output);
			}
			if (GenericExecutor.log.isLoggable(Level.FINER))
				GenericExecutor.log.finer("createIncident method: output from the server: is '" + sb.toString() + "'");
			location = httpc.getHeaderField("Location");
			if (location == null) {
				final String msg = "createIncident method: the Location header must not be null. Method failed.";
				GenericExecutor.log.severe(msg);
				throw new RuntimeException(msg);
			}
			if (GenericExecutor.log.isLoggable(Level.FINER)) {
				final Map<String, List<String>> map = httpc.getHeaderFields();
				GenericExecutor.log.finer("createIncident method: Printing Response Header...\n");
				for (final Map.Entry<String, List<String>> entry : map.entrySet()) {
					GenericExecutor.log.finer("createIncident method:   Key : " + entry.getKey() + " , Value : " + entry.getValue());
				}
				GenericExecutor.log.finer("\ncreateIncident method: Get Response Header By Key ...\n");
				GenericExecutor.log.finer("createIncident method:   Location - " + location);
			}
		} catch (final Exception e) {
			GenericExecutor.log.severe("createIncident method: " + getExceptionAsString(e));
			throw new RuntimeException(e.getMessage(), e);
		} finally {
			try {
				if (os != null)
					os.close();
			} catch (final Exception e) {
			}
			try {
				if (rb != null)
					rb.close();
			} catch (final Exception e) {
			}
			if (httpc != null)
				httpc.disconnect();
		}
		return location;
	}

	public static void escapeHtml4(Map<String, String> map) {
		if (GenericExecutor.log.isLoggable(Level.FINER))
			GenericExecutor.log.finer("Entering escapeHtml4 method");
		final Set<Map.Entry<String, String>> entries = map.entrySet();
		for (final Map.Entry<String, String> entry : entries) {
			map.put(entry.getKey(), StringEscapeUtils.escapeHtml4(entry.getValue()));
		}
	}
}
