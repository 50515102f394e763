/*
 * Immutable holder for an edit mode, a key and a user property value. The byte constructor turns
 * the raw mode into an EDIT_MODE through getEditMode and then delegates to the enum constructor.
 */
package com.dynatrace.diagnostics.server.protocol;

import com.dynatrace.diagnostics.server.shared.UserPropertiesConstants;

public class EditUserPropertyReturnType {

	private UserPropertiesConstants.EDIT_MODE mode;
	private String key;
	private String userProperty;

	public EditUserPropertyReturnType(byte editMode, String key,
			String userProperty) {
		this(UserPropertiesConstants.EDIT_MODE.getEditMode(editMode), key, userProperty);
	}

	public EditUserPropertyReturnType(UserPropertiesConstants.EDIT_MODE mode, String key,
			String userProperty) {
		this.mode = mode;
		this.key = key;
		this.userProperty = userProperty;
	}

	public UserPropertiesConstants.EDIT_MODE getMode() {
		return this.mode;
	}

	public String getKey() {
		return this.key;
	}

	public String getUserProperty() {
		return this.userProperty;
	}

}
