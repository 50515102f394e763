package com.dynatrace.diagnostics.server.shared;

import java.io.Serializable;

/**
 * An API in a PurePath filter and whether paths of it are selected. Two records of the same API
 * are equal whatever their selection, so a set holds one state per API.
 */
public class APIFilterRecord implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String name;
	private boolean checked;

	public APIFilterRecord(String name, boolean checked) {
		this.name = name;
		this.checked = checked;
	}

	public String getName() {
		return name;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	@Override
	public int hashCode() {
		return name == null ? 0 : name.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof APIFilterRecord)) {
			return false;
		}
		String otherName = ((APIFilterRecord) obj).name;
		return name == null ? otherName == null : name.equals(otherName);
	}

	@Override
	public String toString() {
		return name + (checked ? " [x]" : " [ ]");
	}
}
