package com.dynatrace.diagnostics.sdk.plugins.logging;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.logging.FileHandler;
import java.util.zip.GZIPOutputStream;

/**
 * A rotating file handler that, when closed, gzips the older generations of its log files
 * (generation 1 and up, unique number 0) next to them and deletes the plain files.
 */
public class CompressingFileHandler extends FileHandler {

	private final String pattern;
	private final int count;

	public CompressingFileHandler(String pattern, int limit, int count, boolean append) throws IOException {
		super(pattern, limit, count, append);
		this.pattern = pattern;
		this.count = count;
	}

	@Override
	public synchronized void close() {
		super.close();
		for (int generation = 1; generation < count; generation++) {
			File file = new File(pattern.replace("%u", "0").replace("%g", Integer.toString(generation)));
			if (file.isFile()) {
				compress(file);
			}
		}
	}

	private static void compress(File file) {
		File target = new File(file.getPath() + ".gz");
		try (InputStream in = new FileInputStream(file); OutputStream out = new GZIPOutputStream(new FileOutputStream(target))) {
			byte[] buffer = new byte[8192];
			int read;
			while ((read = in.read(buffer)) > 0) {
				out.write(buffer, 0, read);
			}
		} catch (IOException e) {
			target.delete();
			return;
		}
		file.delete();
	}
}
