package com.dynatrace.diagnostics.sdk.ui.utils;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

/**
 * Maps the identifiers of built-in objects (measures, business transactions ...) to their display
 * names. An identifiers class and a display names class hold public static String constants of the
 * same names: the identifier value is the key, the display name of the same constant the value.
 */
public final class RuntimeLocalizationUtil {

	private static final RuntimeLocalizationUtil INSTANCE = new RuntimeLocalizationUtil();

	private RuntimeLocalizationUtil() {
	}

	public static RuntimeLocalizationUtil getInstance() {
		return INSTANCE;
	}

	/**
	 * @return identifier value -> display name, for each constant of displayNames that has a
	 *         namesake in identifiers; constants without one, or null on either side, are left out
	 */
	public Map<String, String> buildLocalizationMap(Class<?> identifiers, Class<?> displayNames) {
		Map<String, String> map = new HashMap<String, String>();
		for (Field displayField : displayNames.getFields()) {
			if (!isStringConstant(displayField)) {
				continue;
			}
			try {
				Field idField = identifiers.getField(displayField.getName());
				if (!isStringConstant(idField)) {
					continue;
				}
				String id = (String) idField.get(null);
				String displayName = (String) displayField.get(null);
				if (id != null && displayName != null) {
					map.put(id, displayName);
				}
			} catch (NoSuchFieldException e) {
				// a display name without identifier is not looked up by identifier
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			}
		}
		return map;
	}

	/**
	 * @return the display name of the identifier, the identifier itself when the map has none
	 */
	public String getLocalizedString(Map<String, String> localizationMap, String key) {
		if (key == null) {
			return null;
		}
		String displayName = localizationMap.get(key);
		return displayName == null ? key : displayName;
	}

	private static boolean isStringConstant(Field field) {
		int m = field.getModifiers();
		return Modifier.isStatic(m) && Modifier.isPublic(m) && field.getType() == String.class;
	}
}
