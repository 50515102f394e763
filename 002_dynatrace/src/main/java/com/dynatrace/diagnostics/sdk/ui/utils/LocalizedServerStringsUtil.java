package com.dynatrace.diagnostics.sdk.ui.utils;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Texts that the server produces for the client in the client's language. The message fields of
 * a server message class do not hold texts but references to them ("server strings": a marker
 * character, bundle name, "#", field name, an end character), and arguments merged into a server
 * string ({@link #mergeServerString(String, Object...)}) are appended to it. The client turns a
 * server string into text in its own locale ({@link #parseLocalizedServerString(String)}); the
 * server writes its own logs in English ({@link #englishify(String)}).
 */
public final class LocalizedServerStringsUtil {

	private static final Logger logger = Logger.getLogger(LocalizedServerStringsUtil.class.getName());

	/** First character of every server string. */
	public static final char MARKER = '\ufdd1';
	private static final char KEY_END = '\ufdd2';
	private static final char ARGUMENT = '\ufdd3';

	/** bundle name -> class loader of its message class */
	private static final Map<String, ClassLoader> bundleLoaders = new ConcurrentHashMap<String, ClassLoader>();
	/** message class -> bundle name */
	private static final Map<Class<?>, String> bundleNames = new ConcurrentHashMap<Class<?>, String>();
	/** "bundle#field" -> English pattern */
	private static final Map<String, String> englishPatterns = new ConcurrentHashMap<String, String>();

	private LocalizedServerStringsUtil() {
	}

	/**
	 * Sets each public static String field of the message class to the server string that refers
	 * to the key of the same name in the bundle.
	 */
	public static void initializeMessages(String bundleName, Class<?> messageClass) {
		bundleNames.put(messageClass, bundleName);
		bundleLoaders.put(bundleName, messageClass.getClassLoader());
		for (Field field : messageFields(messageClass)) {
			try {
				field.set(null, MARKER + bundleName + '#' + field.getName() + KEY_END);
			} catch (IllegalAccessException e) {
				logger.log(Level.WARNING, "Cannot set message field " + field, e);
			}
		}
	}

	/**
	 * Reads the English (default) texts of a message class that {@link #initializeMessages(String, Class)}
	 * set up, for {@link #englishify(String)}.
	 */
	public static void initializeEnglishMessages(Class<?> messageClass) {
		String bundleName = bundleNames.get(messageClass);
		if (bundleName == null) {
			throw new IllegalStateException(messageClass.getName() + " is not initialized as server messages");
		}
		Properties properties = new Properties();
		String resource = bundleName.replace('.', '/') + ".properties";
		try (InputStream in = messageClass.getClassLoader().getResourceAsStream(resource)) {
			if (in != null) {
				properties.load(in);
			} else {
				logger.warning("No English messages for " + bundleName);
			}
		} catch (IOException e) {
			logger.log(Level.WARNING, "Cannot read English messages for " + bundleName, e);
		}
		for (Field field : messageFields(messageClass)) {
			String text = properties.getProperty(field.getName());
			if (text != null) {
				englishPatterns.put(bundleName + '#' + field.getName(), text);
			}
		}
	}

	private static List<Field> messageFields(Class<?> messageClass) {
		List<Field> fields = new ArrayList<Field>();
		for (Field field : messageClass.getDeclaredFields()) {
			int m = field.getModifiers();
			if (Modifier.isStatic(m) && Modifier.isPublic(m) && !Modifier.isFinal(m) && field.getType() == String.class) {
				fields.add(field);
			}
		}
		return fields;
	}

	public static boolean isLocalizedServerString(String s) {
		return s != null && !s.isEmpty() && s.charAt(0) == MARKER;
	}

	/**
	 * The server string with the given arguments appended; it stays a server string.
	 */
	public static String mergeServerString(String serverString, Object... arguments) {
		StringBuilder sb = new StringBuilder(serverString);
		if (arguments != null) {
			for (Object argument : arguments) {
				sb.append(ARGUMENT).append(String.valueOf(argument));
			}
		}
		return sb.toString();
	}

	/**
	 * The English text of a server string (its English pattern with its arguments merged, the
	 * pattern alone when it has none); other strings are returned as they are.
	 */
	public static String englishify(String s) {
		if (!isLocalizedServerString(s)) {
			return s;
		}
		String key = key(s);
		String pattern = englishPatterns.get(key);
		if (pattern == null) {
			pattern = key;
		}
		return merge(pattern, arguments(s), true);
	}

	/**
	 * The text of a server string in the default locale, arguments merged; a key not found gives
	 * its English text, else the key itself.
	 */
	public static String parseLocalizedServerString(String s) {
		if (!isLocalizedServerString(s)) {
			return s;
		}
		String key = key(s);
		int hash = key.lastIndexOf('#');
		String pattern = null;
		if (hash > 0) {
			String bundleName = key.substring(0, hash);
			ClassLoader loader = bundleLoaders.get(bundleName);
			try {
				ResourceBundle bundle = loader != null ? ResourceBundle.getBundle(bundleName, Locale.getDefault(), loader)
						: ResourceBundle.getBundle(bundleName);
				pattern = bundle.getString(key.substring(hash + 1));
			} catch (MissingResourceException e) {
				// falls back to English
			}
		}
		if (pattern == null) {
			pattern = englishPatterns.get(key);
		}
		if (pattern == null) {
			pattern = key;
		}
		return merge(pattern, arguments(s), false);
	}

	private static String key(String s) {
		int end = s.indexOf(KEY_END);
		return end < 0 ? s.substring(1) : s.substring(1, end);
	}

	private static String[] arguments(String s) {
		int end = s.indexOf(KEY_END);
		if (end < 0 || end == s.length() - 1) {
			return new String[0];
		}
		return s.substring(end + 2).split(String.valueOf(ARGUMENT), -1);
	}

	private static String merge(String pattern, String[] arguments, boolean english) {
		if (arguments.length == 0) {
			return pattern;
		}
		Object[] texts = new Object[arguments.length];
		for (int i = 0; i < arguments.length; i++) {
			texts[i] = english ? englishify(arguments[i]) : parseLocalizedServerString(arguments[i]);
		}
		try {
			return MessageFormat.format(pattern, texts);
		} catch (IllegalArgumentException e) {
			return pattern;
		}
	}
}
