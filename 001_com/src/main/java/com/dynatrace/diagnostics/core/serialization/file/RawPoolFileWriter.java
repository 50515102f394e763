package com.dynatrace.diagnostics.core.serialization.file;

import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.core.serialization.buffer.wrapper.DataOutputStreamWrapper;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes plain values (ints, bytes, longs) to a pool file after its {@link FileHeader}. Each
 * value is found again by its position, counted from the end of the header. The file is written
 * anew.
 */
abstract class RawPoolFileWriter {

	private static final int BUFFER_SIZE = 64 * 1024;

	private final File file;

	private final FileHeader.FileSignature fileSignature;

	private final DataOutputStream out;

	/** Position after the header of the next value written. */
	private long position;

	private boolean closed;

	RawPoolFileWriter(Version version, File file, FileHeader.FileSignature fileSignature) throws IllegalStateException {
		this.file = file;
		this.fileSignature = fileSignature;
		try {
			File parent = file.getAbsoluteFile().getParentFile();
			if (parent != null && !parent.isDirectory()) {
				parent.mkdirs();
			}
			this.out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(file), BUFFER_SIZE));
			DataOutputInterface headerOutput = new DataOutputStreamWrapper(out);
			FileHeader.writeHeader(headerOutput, fileSignature, version);
		} catch (IOException e) {
			throw new IllegalStateException("cannot open pool file " + file.getAbsolutePath(), e);
		}
	}

	private void checkOpen() throws IOException {
		if (closed) {
			throw new IOException("pool file " + file.getAbsolutePath() + " is closed");
		}
	}

	/** @return the position of the int */
	synchronized long writeInt(int value) throws IOException {
		checkOpen();
		long at = position;
		out.writeInt(value);
		position += 4;
		return at;
	}

	/** @return the position of the byte */
	synchronized long writeByte(byte value) throws IOException {
		checkOpen();
		long at = position;
		out.writeByte(value);
		position += 1;
		return at;
	}

	/** @return the position of the long */
	synchronized long writeLong(long value) throws IOException {
		checkOpen();
		long at = position;
		out.writeLong(value);
		position += 8;
		return at;
	}

	public synchronized void flush() throws IOException {
		if (!closed) {
			out.flush();
		}
	}

	public synchronized void close() throws IOException {
		if (!closed) {
			closed = true;
			out.close();
		}
	}

	public synchronized boolean isClosed() {
		return closed;
	}

	public File getFile() {
		return file;
	}

	public FileHeader.FileSignature getFileSignature() {
		return fileSignature;
	}
}
