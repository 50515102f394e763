/*
 * A stand-in for the .NET assembly reader and IL disassembler (packages cilicium.metadata and
 * cilicium.model), which stands nowhere in the code and no package registry serves. The client
 * uses it to show the IL code of a .NET method (client.domain.agent.instrumentation.
 * DecompileMethodIlAction). It reads and disassembles nothing: load reports that no assembly
 * reader is present, so the client shows its "cannot be decompiled" message.
 */
package com.dynatrace.diagnostics.cilicium.model;

import java.io.File;
import java.io.IOException;

public final class Module {

	private Module() {
	}

	public static Module load(File assemblyFile) throws IOException {
		throw new IOException("no .NET assembly reader present to read " + assemblyFile);
	}

	public Method getMethod(int rid) throws IOException {
		throw new IOException("no .NET assembly reader present to find method " + rid);
	}
}
