/*
 * Part of the stand-in for the .NET assembly reader and IL disassembler (see Module): it
 * disassembles nothing and reports that no IL disassembler is present.
 */
package com.dynatrace.diagnostics.cilicium.model;

import java.io.IOException;

public final class Stringifier {

	private Stringifier() {
	}

	public static String getDisassembledMethod(Method method) throws IOException {
		throw new IOException("no IL disassembler present to disassemble " + method.getName());
	}
}
