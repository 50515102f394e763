package com.dynatrace.diagnostics.pde;

import com.dynatrace.diagnostics.sdk.file.Unpacker;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import javax.tools.ToolProvider;

/**
 * The Java tools the plug-in development needs: the compiler check and packing and unpacking of
 * plug-in jars.
 */
public final class JavaTools {

	private JavaTools() {
	}

	/** Whether this Java runtime brings a Java compiler (a JDK, not a JRE). */
	public static boolean compilerAvailable() {
		return ToolProvider.getSystemJavaCompiler() != null;
	}

	/**
	 * Packs the directory into a jar file. The directory's META-INF/MANIFEST.MF, if there is one,
	 * becomes the jar's manifest (the first entries, as bundles need it).
	 */
	public static void jarDirectory(File directory, File jarFile) throws IOException {
		File manifestFile = new File(directory, PluginProject.MANIFEST);
		JarOutputStream out;
		if (manifestFile.isFile()) {
			InputStream in = new FileInputStream(manifestFile);
			Manifest manifest;
			try {
				manifest = new Manifest(in);
			} finally {
				in.close();
			}
			out = new JarOutputStream(new FileOutputStream(jarFile), manifest);
		} else {
			out = new JarOutputStream(new FileOutputStream(jarFile));
		}
		try {
			addDirectory(out, directory, "", manifestFile);
		} finally {
			out.close();
		}
	}

	private static void addDirectory(JarOutputStream out, File directory, String path, File manifestFile) throws IOException {
		File[] files = directory.listFiles();
		if (files == null) {
			throw new IOException("cannot list " + directory.getAbsolutePath());
		}
		for (File file : files) {
			if (file.equals(manifestFile)) {
				continue;
			}
			String name = path + file.getName();
			if (file.isDirectory()) {
				out.putNextEntry(new JarEntry(name + "/"));
				out.closeEntry();
				addDirectory(out, file, name + "/", manifestFile);
			} else {
				JarEntry entry = new JarEntry(name);
				entry.setTime(file.lastModified());
				out.putNextEntry(entry);
				InputStream in = new FileInputStream(file);
				try {
					byte[] buffer = new byte[8192];
					int read;
					while ((read = in.read(buffer)) != -1) {
						out.write(buffer, 0, read);
					}
				} finally {
					in.close();
				}
				out.closeEntry();
			}
		}
	}

	/** Unpacks the jar file into the directory. */
	public static void unjar(File jarFile, File directory) throws IOException {
		if (!Unpacker.unzipFile(jarFile, directory)) {
			throw new IOException("cannot unpack " + jarFile.getAbsolutePath() + " to " + directory.getAbsolutePath());
		}
	}
}
