/*
 * Part of the stand-in for the .NET assembly reader (see cilicium.model.Module): metadata tokens.
 */
package com.dynatrace.diagnostics.cilicium.metadata;

public final class Token {

	private Token() {
	}

	/** the row id of a metadata token: its low three bytes (the high byte names the table) */
	public static int getRID(int token) {
		return token & 0x00FFFFFF;
	}
}
