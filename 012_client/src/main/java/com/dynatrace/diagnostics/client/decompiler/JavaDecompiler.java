/*
 * Writes raw class bytes to disk and rebuilds Java source from them in one of two ways. jode runs
 * the JODE library in process: it recreates the package folder tree under outPath so the library
 * can find the class by name on that class path, then writes the source to outputStream. jad saves
 * the bytes as a fixed temp.class, runs an external jad executable on it, and returns everything
 * the process prints as a string.
 */
package com.dynatrace.diagnostics.client.decompiler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;

import net.sf.jode.decompiler.Decompiler;

public class JavaDecompiler {
	static public void jode(String className, byte[] byteCode,String outPath, OutputStream outputStream,OutputStream errorStream) throws IOException {

		// Figure out working base dir
		String[] folders = className.split("\\.");
		// For className "a.b.C" and outPath "/out" this yields "/out/a/b"; the last segment is the
		// class name, so the loop stops one short.
		StringBuilder pathBuilder = new StringBuilder(outPath);
		for (int f = 0; f < folders.length - 1; f++) {
			pathBuilder.append("/");
			pathBuilder.append(folders[f]);
		}
		String path = pathBuilder.toString();
		File dir = new File(path);
		dir.mkdirs();

		// Same example gives "/out/a/b/C.class", matching the folders made above.
		String fileName = outPath + "/"+ className.replace('.', '/') + ".class";

		FileOutputStream fileOutputStream = new FileOutputStream(fileName);
		fileOutputStream.write(byteCode);
		fileOutputStream.close();
		
		Decompiler dc = new Decompiler();
		dc.setOption("immediate", "0");
		PrintWriter errorPrintWriter = new PrintWriter(errorStream);
		// The class path is outPath, so the library resolves className to the file just written.
		dc.setClassPath(outPath);
		dc.setErr(errorPrintWriter);
		dc.decompile(className, new OutputStreamWriter(outputStream), null);
	}
	static public String jad(byte[] byteCode, File outPath, String jadBinary,boolean disassemble,boolean source) throws IOException {

		outPath.mkdirs();
		
		File tempFile = new File(outPath, "temp.class");
		FileOutputStream fileOutputStream = new FileOutputStream(tempFile);
		fileOutputStream.write(byteCode);
		fileOutputStream.close();
		
		String option ="";

		// Both flags give "-a" and disassemble alone gives "-dis"; otherwise the option stays
		// empty.
		if (disassemble && source) {
			option = "-a";
		} else if (disassemble) {
			option = "-dis";
		} 
		
		ProcessBuilder pb = new ProcessBuilder(jadBinary,"-p",option,tempFile.getAbsolutePath() );
		// Error output is merged in, so the returned string also holds any messages jad prints.
		pb.redirectErrorStream(true);
		pb.directory(outPath);		
		Process p = pb.start();
		try {
			int ch = p.getInputStream().read();
			StringBuffer sourceCode = new StringBuffer();
			// Each byte read is appended as one char until end of stream, which comes when the
			// process closes its output.
			while(ch !=-1) {			
				sourceCode.append((char)ch);
				ch = p.getInputStream().read();
			}
			return sourceCode.toString();
		} finally {
			// Runs even if reading throws, so the process and its streams are always released.
			p.getOutputStream().close();
			p.getInputStream().close();
			p.getErrorStream().close();
			p.destroy();
		}
	}
}
