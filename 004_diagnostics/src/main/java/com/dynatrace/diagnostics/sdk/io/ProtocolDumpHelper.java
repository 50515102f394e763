package com.dynatrace.diagnostics.sdk.io;

import com.dynatrace.diagnostics.util.modern.logging.LoggerFactory;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.logging.Logger;

/**
 * Dump helper, to dump the event buffer of {@link AbstractEventWriter}s and {@link AbstractEventReader}s
 * when an error occurs that could be traced back.
 * 
 */
public class ProtocolDumpHelper {
	private static final Logger log = LoggerFactory.make();

	/**
	 * Tries to create the protocol dump.
	 * 
	 * @param content Content to write (can be null)
	 * @param dumpDirectory Directory to write dump files into
	 * @param componentName Name of writing component
	 * @param fileExtension File extension (.dat / .tmp .. etc, including the leading dot)
	 * @throws IOException if an error occurs
	 */
	public static void createProtocolDump(ByteBuffer content, File dumpDirectory, String componentName, String fileExtension) throws IOException {

		// The result of mkdirs is ignored; a directory that cannot be created shows up when the
		// file is opened.
		dumpDirectory.mkdirs();
		int id = 0;
		File file = null;
		// Picks the first free numbered name. If comp_0.dat and comp_1.dat exist, the dump goes to
		// comp_2.dat.
		do {
			file = new File(dumpDirectory, componentName + "_" + id + fileExtension);
			id++;
		} while (file.exists());

		log.warning("Dumping event buffer of '" + componentName + "' to file: " + file.getAbsolutePath());

		// Mode "rw" creates the file. A null content leaves an empty file.
		RandomAccessFile raf = new RandomAccessFile(file, "rw");
		FileChannel channel = raf.getChannel();
		try {
			if (content != null) {
				// Writing advances the position of the caller's buffer, so its remaining bytes
				// count as consumed afterwards.
				channel.write(content);
			}
		} finally {
			channel.close();
			raf.close();
		}

	}
}
