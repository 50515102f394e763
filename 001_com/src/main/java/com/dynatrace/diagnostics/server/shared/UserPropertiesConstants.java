/*
 * Holds the shared constants for user properties: an edit mode enum that maps to and from a
 * one-byte flag, integer return codes and property key names.
 */
package com.dynatrace.diagnostics.server.shared;

public class UserPropertiesConstants {

	public enum EDIT_MODE {
		ADD(ADD_MODE_FLAG), REMOVE(REMOVE_MODE_FLAG);
	
		private byte flag;
		
		EDIT_MODE(byte flag) {
			this.flag = flag;
		}
		
		public byte getByte() {
			return flag;
		}
		
		/**
		 * Decoding is lenient: only the ADD flag 0 yields ADD, and any other byte, for example 1
		 * or 7, yields REMOVE.
		 */
		public static EDIT_MODE getEditMode(byte flag) {
			if (flag == ADD_MODE_FLAG) {
				return ADD;
			}
			return REMOVE;
		}
	}
	
	private static byte ADD_MODE_FLAG = 0;
	private static byte REMOVE_MODE_FLAG = 1;
	
	public static final int USER_PROPERTIES_RETURN_TYPE_SUCCESS = 0;
	public static final int USER_PROPERTIES_RETURN_TYPE_ERROR = -1;
	
	public static final String USER_PROPERTIES_APPLICATION_FAVORITES = "application_favorites";
	public static final String USER_PROPERTIES_BT_FAVORITES = "bt_favorites";
	public static final String USER_PROPERTIES_BT_FAVORITES_DELIMITER = "__bt__";
	public static final String USER_PROPERTIES_LAST_SYSTEM_PROFILE = "last_system_profile";
	public static final String USER_PROPERTIES_INFRASTRUCTURE_FILTERS = "infrastructure_filters";
	
}
