/*
 * Static helpers that read and write whole files in memory: raw bytes, UTF-8 text, lines, gzip
 * content, jar entries and file copies. Readers gather the full content into one byte array. The
 * write helpers create missing parent folders first and only print I/O errors, while the text
 * readers turn I/O errors into unchecked exceptions. The gzip readers share readStream, which can
 * keep partly decompressed data.
 */
package com.dynatrace.diagnostics.browser.util;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class FileUtil {

	private static final Logger log = Logger.getLogger(FileUtil.class.getName());

	/**
	 * Reads a text file and return its lines.
	 * 
	 * @param file
	 *            The file for extracting the lines.
	 * @return The lines as an array of strings or null in case of an error.
	 */
	public static String[] lines(String file) {
		List<String> lines = new ArrayList<String>();
		BufferedReader r = null;
		try {
			r = new BufferedReader(new FileReader(file));

			String line;
			while ((line = r.readLine()) != null)
				lines.add(line);

			return lines.toArray(new String[lines.size()]);
		} catch (IOException e) {
			// On any read error the partial lines are discarded and null is returned, so callers
			// must check for null.
			return null;
		} finally {
			if (r != null)
				try {
					r.close();
				} catch (IOException ignore) {
				}
		}
	}

	public static byte[] bytes(String fileName) throws IOException {
		return bytes(new File(fileName));
	}

	public static byte[] bytes(File file) throws IOException {
		// The array is sized from the file length at call time and readFully fills exactly that
		// many bytes, so a file that shrinks meanwhile fails with EOFException and bytes added
		// later are not read.
		byte[] data = new byte[(int) file.length()];

		DataInputStream in = null;
		try {
			in = new DataInputStream(new FileInputStream(file));

			in.readFully(data);
			return data;
		} finally {
			if (in != null)
				try {
					in.close();
				} catch (IOException ignore) {
				}
		}
	}

	public static byte[] gzipBytes(byte[] bytes, boolean returnIncompleteUnzipped) throws IOException {
		return gzipBytes(new ByteArrayInputStream(bytes), returnIncompleteUnzipped);
	}

	public static byte[] gzipBytes(File file) throws IOException {
		FileInputStream fileIn = new FileInputStream(file);
		try {
			// Closing the GZIPInputStream in gzipBytes also closes fileIn; the close here covers
			// the case where reading the gzip header fails and that stream is never created.
			return gzipBytes(fileIn, false);
		} finally {
			fileIn.close();
		}
	}

	public static byte[] gzipBytes(InputStream input, boolean returnIncompleteUnzipped) throws IOException {
		InputStream in = null;
		// The gzip header is read in the GZIPInputStream constructor, so input that is not gzip
		// fails there, before readStream runs.
		try {
			in = new GZIPInputStream(input, 65536);

			return readStream(in, returnIncompleteUnzipped);
		} finally {
			if (in != null)
				try {
					in.close();
				} catch (IOException ignore) {
				}
		}
	}

	private static byte[] readStream(InputStream in, boolean returnIncompleteUnzipped) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();

		// Reads in 128 KiB chunks until read returns -1.
		byte[] data = new byte[131072];
		int cnt;
		try {
			while ((cnt = in.read(data)) >= 0) {
				out.write(data, 0, cnt);
			}
		} catch (IOException e) {
			// With returnIncompleteUnzipped, bytes decompressed before the error are kept; for
			// example, a truncated archive that yields 300 KiB before failing returns those 300
			// KiB after a warning.
			if (returnIncompleteUnzipped) {
				log.log(Level.WARNING, "Error while unzipping content. Using truncated content");
			} else
				throw e;
		}
		return out.toByteArray();
	}

	public static byte[] bytes(File file, String jarEntryName) throws IOException {
		JarFile jarFile = new JarFile(file);

		JarEntry jarEntry = jarFile.getJarEntry(jarEntryName);
		if (jarEntry == null) {
			jarFile.close();
			throw new IOException("The jar file " + file.toString() + " does not contain the entry " + jarEntryName);
		}

		// The size comes from the jar entry and is checked against the int range before the array
		// is allocated.
		final long size = jarEntry.getSize();
		if (size > Integer.MAX_VALUE) {
			jarFile.close();
			throw new IOException("jar entry holds too much content for a single byte array.");
		}

		byte[] data = new byte[(int) size];

		DataInputStream in = null;
		try {
			in = new DataInputStream(jarFile.getInputStream(jarEntry));
			in.readFully(data);

			jarFile.close();
			return data;
		} finally {
			if (in != null)
				try {
					in.close();
				} catch (IOException ignore) {
				}
			try {
				jarFile.close();
			} catch (IOException ignore) {
			}
		}
	}

	/**
	 * Copies a file to a destination folder and returns the copied file.
	 * 
	 * @param srcFile
	 *            The file to copy.
	 * @param destFolder
	 *            The destination folder.
	 * @param override
	 *            Flag whether already existing destination files will be overridden.
	 * @return The copied file.
	 * @throws IOException
	 *             If I/O issues arise while copying the file.
	 */
	public static File copy(File srcFile, String destFolder, boolean override) throws IOException {
		// The whole source is read into memory before the folder is created or the target is
		// checked, so the source is read even when the copy is skipped.
		byte[] srcBytes = bytes(srcFile);

		File dir = new File(destFolder);
		// mkdirs returns false when the folder already exists, so isDirectory separates that case
		// from a real failure.
		if (!dir.mkdirs() && !dir.isDirectory())
			throw new RuntimeException("Could not create directory " + dir.getAbsolutePath());

		File destFile = new File(destFolder, srcFile.getName());

		if (override || !destFile.exists()) {
			FileOutputStream out = new FileOutputStream(destFile);
			try {
				out.write(srcBytes);
			} finally {
				out.close();
			}
		}

		// The target path is returned whether or not the file was written.
		return new File(destFolder, srcFile.getName());
	}

	/**
	 * Copies a file to a destination.
	 * 
	 * @param srcFile
	 *            The file to copy.
	 * @param destFile
	 *            The destination file.
	 * @param overwrite
	 *            Flag whether the destination file should be overwritten in case it already exists.
	 * @return True, if the file was copied within normal procedures, false in case the destination files already
	 *         existed.
	 * @throws IOException
	 *             If I/O issues arise while copying the file.
	 */
	public static boolean copy(File srcFile, File destFile, boolean overwrite) throws IOException {
		// The result of mkdirs is ignored here; a folder that could not be created shows up when
		// the output stream is opened.
		destFile.getParentFile().mkdirs();

		byte[] srcBytes = bytes(srcFile);
		if (overwrite || !destFile.exists()) {
			FileOutputStream out = new FileOutputStream(destFile);
			try {
				out.write(srcBytes);
			} finally {
				out.close();
			}
			return true;
		} else
			return false;
	}

	public static void writeBytes(String fileName, byte[] bytes) {
		File file = new File(fileName);
		writeBytes(file, bytes);

	}

	/**
	 * Only a failure to create the parent folder throws; write errors are printed and not
	 * rethrown, so callers see no failure.
	 */
	public static void writeBytes(File file, byte[] bytes) {
		// Taking the absolute file first gives a bare name such as out.bin a parent, the working
		// directory.
		File dir = file.getAbsoluteFile().getParentFile();
		if (!dir.mkdirs() && !dir.isDirectory())
			throw new RuntimeException("Could not create directory " + dir.getAbsolutePath());

		FileOutputStream outFile = null;
		try {
			outFile = new FileOutputStream(file);
			outFile.write(bytes);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (outFile != null)
					outFile.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public static void writeGzipBytes(File file, byte[] bytes) {
		File dir = file.getAbsoluteFile().getParentFile();
		if (!dir.mkdirs() && !dir.isDirectory())
			throw new RuntimeException("Could not create directory " + dir.getAbsolutePath());

		OutputStream outFile = null;
		try {
			// The gzip trailer is written when the stream is closed in finally, so the file is a
			// complete archive only after that close.
			outFile = new GZIPOutputStream(new FileOutputStream(file), 65536);
			outFile.write(bytes);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (outFile != null)
					outFile.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public static void writeGzipBytes(File file, ByteBuffer bytes) {
		File dir = file.getAbsoluteFile().getParentFile();
		if (!dir.mkdirs() && !dir.isDirectory())
			throw new RuntimeException("Could not create directory " + dir.getAbsolutePath());

		OutputStream outFile = null;
		try {
			outFile = new GZIPOutputStream(new FileOutputStream(file), 65536);

			// Each chunk of the snapshot is written in turn, which compresses the same data as the
			// joined array without building it.
			for (byte[] buffer : bytes.getBuffers())
				outFile.write(buffer);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (outFile != null)
					outFile.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public static String text(String fileName) {
		try {
			// The bytes are decoded as UTF-8, and read errors become a RuntimeException, so
			// callers handle no checked exception.
			return new String(bytes(fileName), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// should never happen
			throw new RuntimeException("UTF-8");
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	public static String text(File file) {
		try {
			return new String(bytes(file), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// should never happen
			throw new RuntimeException("UTF-8");
		} catch (IOException e) {
			throw new RuntimeException(e);
		}

	}
	
	public static void writeText(File file, String text) {
		try {
			writeBytes(file, text.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}

	public static void writeText(String fileName, String text) {
		try {
			writeBytes(fileName, text.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}

	public static String text(InputStream in) {
		try {
			try {
				// The stream is read to its end and closed in finally, even when reading fails.
				byte[] bytes = readStream(in, false);
				return new String(bytes, "UTF-8");
			} finally {
				in.close();
			}
		} catch (UnsupportedEncodingException e) {
			// should never happen
			throw new RuntimeException("UTF-8");
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}
}
