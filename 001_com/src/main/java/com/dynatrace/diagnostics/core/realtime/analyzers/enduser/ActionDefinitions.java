package com.dynatrace.diagnostics.core.realtime.analyzers.enduser;

import com.dynatrace.diagnostics.util.NumberUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * holds static types information about actions
 *
 */
public class ActionDefinitions {

	/** maps action codes to their action types */
	private static Map<String, String> actionTypes = new HashMap<String, String>();

	/** stores list of known action types */
	private static List<String> knownActions = new ArrayList<String>();

	/** Stores Map with displaynames for keycodes **/
	private static HashMap<Integer, String> keyNames;

	static {
		initialize();
	}

	private static void initialize(){

		// Fresh collections, so the registrations below start from empty.
		actionTypes = new HashMap<String, String>();
		knownActions = new ArrayList<String>();

		// Several codes share a type; knownActions holds each type once, in order of first
		// registration.
		register("C","click");
		register("CC","click");
		register("U","click");
		register("D","click");
		register("S","scroll");
		register("TS","touch");
		register("TE","touch");
		register("B","blur");
		register("H","change");
		register("A","autocomplete");
		register("KD","keypress");
		register("KU","keypress");

		register("_load_","_load_");
		register("xhr","xhr");



		/* keyCodes to displayNames */
		keyNames = new HashMap<Integer, String>();
		// Codes missing here are shown by keyDisplayName as a letter, a digit or the number
		// itself.
		keyNames.put(13, "RETURN");
		keyNames.put( 9, "TAB");
		keyNames.put( 8, "BACKSPACE");
		keyNames.put(46, "DELETE");
		keyNames.put(27, "ESCAPE");
		keyNames.put(33, "PAGE UP");
		keyNames.put(34, "PAGE DOWN");
		keyNames.put(37, "LEFT ARROW");
		keyNames.put(39, "RIGHT ARROW");
		keyNames.put(116, "F5");
		keyNames.put(32, "SPACE");
}

	private static void register(String key, String type) {
		actionTypes.put(key, type);
		if (!knownActions.contains(type)) {
			knownActions.add(type);
		}
	}

	/**
	 * return type of action, or the action itself if its type is unknown
	 */
	private static String resolveType(String action){
		String actionType = actionTypes.get(action);
		if(actionType==null) {
			actionType = action;
		}
		return actionType;
	}


	/**
	 * Resolves the given action into a display type string. Only handle keypresses for now, all other actions are forwarded to the standard
	 * resolveType()
	 *
	 * @param action
	 *            to resolve
	 * @return type string for given action
	 */
	public static String getActionDisplayType(String action) {
		// Only "KD" or "KU" with a suffix is split, e.g. "KD13" gives "keypress <RETURN>". A bare
		// "KD" resolves to "keypress".
		if ((action.startsWith("KD") || action.startsWith("KU")) && (action.length() > 2)) {
			final int intKey = NumberUtil.parseInt(action.substring(2), action);
			// A result of -1 is taken as unparsable, so the whole action is resolved instead,
			// usually to itself.
			if(intKey == -1) {
				//unexpected content, resolve the whole action
				return resolveType(action);
			}
			String keyName = keyDisplayName(intKey);
			String operation = action.substring(0, 2);
			return resolveType(operation)+" <"+keyName+">";


		}

		return resolveType(action);
	}

	private static String keyDisplayName(int intKey) {
		if(keyNames.containsKey(intKey)) {
			return keyNames.get(intKey);
			//only return the character itself for ascii letters and digits
		}
		// ASCII letters and digits are shown as the character, e.g. 65 gives "A"; other codes are
		// shown as the number, e.g. 186 gives "186".
		char c = Character.toChars(intKey)[0];
		if((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')) {
			return c+"";
		}
		return intKey+"";
	}

	/**
	 * returns a boolean value indicating whether this is a known action (has a 'special' displayType)
	 *
	 * @param action
	 *            to check
	 * @return true if action has a resolved type, false if unresolved
	 */
	public static boolean isKnownAction(String action) {
		// check for keypress actions
		int pos = action.indexOf("<");
		// Display types are checked, not raw codes: "keypress <RETURN>" is cut to "keypress" and
		// is known, while "C" is not.
		if (pos != -1) {
			// cut off the key display name and just check for the action to be known
			action = action.substring(0, pos - 1).trim();
		}
		return knownActions.contains(action);
	}

}
