/*
 * A stand-in for the Jode decompiler (net.sf.jode), which no package registry serves. The client
 * falls back to it when no jad binary is configured (client.decompiler.JavaDecompiler). It takes
 * the options it is given and decompiles nothing: decompile reports that no decompiler is present,
 * so the client shows its "cannot be decompiled" message.
 */
package net.sf.jode.decompiler;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.Writer;
import java.util.HashMap;
import java.util.Map;

public class Decompiler {

	private final Map<String, String> options = new HashMap<String, String>();
	private String classPath;
	private PrintWriter err;

	public void setOption(String option, String value) {
		options.put(option, value);
	}

	public void setClassPath(String classPath) {
		this.classPath = classPath;
	}

	public void setErr(PrintWriter err) {
		this.err = err;
	}

	public void decompile(String className, Writer writer, Object progress) throws IOException {
		String message = "no Java decompiler present to decompile " + className + " from " + classPath;
		if (err != null) {
			err.println(message);
			err.flush();
		}
		throw new IOException(message);
	}
}
