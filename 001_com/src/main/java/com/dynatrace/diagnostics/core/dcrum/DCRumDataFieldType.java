/*
 * Primitive data types a DCRum field can hold, each with the lowercase key that
 * CasUemField.toString appends after the colon.
 */
package com.dynatrace.diagnostics.core.dcrum;

public enum DCRumDataFieldType {
	TXT("txt"), CHAR("char"), BYTE("byte"), SHORT("short"), INT("int"), LONG("long"), UBYTE("ubyte"), USHORT("ushort"), UINT("uint"), ULONG("ulong"), FLOAT("float"), DOUBLE("double"), IP("ip"), JSON("json");

	private final String key;

	private DCRumDataFieldType(String key) {
		this.key = key;
	}

	public String getKey() {
		return key;
	}
}
