package com.dynatrace.diagnostics.sdk.io;

import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.ByteProgressCalculator;
import com.dynatrace.diagnostics.util.modern.ChannelUtils;
import com.dynatrace.diagnostics.util.modern.Check;
import com.dynatrace.diagnostics.util.modern.FlagUtils;

import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.channels.ReadableByteChannel;
import java.nio.charset.Charset;
import java.util.EnumSet;
import java.util.UUID;

import javax.annotation.Nonnull;

/**
 * Static helpers for a length-prefixed wire format: arrays and strings carry an int length where
 * -1 means null, UUIDs a leading null flag, and streams a long byte count.
 */
public class DataIOUtil {

	public static final Charset UTF8 = Charset.forName("utf-8");

	/**
	 * writes a char[] to a DataOutput stream
	 * 
	 * @param out
	 *            the DataOutput sink
	 * @param chars
	 *            the char[] to write
	 * @throws IOException
	 *             on any I/O error
	 */
	public static void writeChars(final DataOutputInterface out, final char[] chars) throws IOException {
		// Null is written as length -1 so that readChars returns null, which is distinct from an
		// empty array.
		if (chars == null) {
			out.writeInt(-1);
		} else {
			// readChars enforces the same limit, so anything written here can be read back.
			if (chars.length > DataTransport.MAX_CHARARRAY_SIZE) {
				throw new IllegalArgumentException("illegal char array size " + chars.length + " (max. char array size is " + DataTransport.MAX_CHARARRAY_SIZE + ")");
			}
			out.writeInt(chars.length);
			for (final char c : chars) {
				out.writeChar(c);
			}
		}
	}

	/**
	 * writes a String to a DataOutput stream
	 * 
	 * @param out
	 *            the String sink
	 * @param s
	 *            the String to write
	 * @throws IOException
	 *             on any I/O error
	 */
	public static void writeString(final DataOutputInterface out, final String s) throws IOException {
		// A null String stays null on the wire, so readString can tell it apart from "".
		char[] chars = null;
		if (s != null) {
			chars = s.toCharArray();
		}
		writeChars(out, chars);
	}

	/**
	 * writes a UUID to a DataOutput stream
	 * 
	 * @param out
	 *            the UUID sink
	 * @param uuid
	 *            the UUID to write
	 * @throws IOException
	 *             on any I/O error
	 */
	public static void writeUuid(final DataOutputInterface out, final UUID uuid) throws IOException {
		// The flag is true for null. readUuid reads it with the same meaning.
		if (uuid == null) {
			out.writeBoolean(true);
		} else {
			out.writeBoolean(false);
			out.writeLong(uuid.getMostSignificantBits());
			out.writeLong(uuid.getLeastSignificantBits());
		}
	}

	/**
	 * writes a byte[] to a DataOutput stream
	 * 
	 * @param out
	 *            the DataOutput sink
	 * @param bytes
	 *            the byte array to write
	 * @throws IOException
	 *             on any I/O error
	 */
	public static void writeByteArray(final DataOutputInterface out, final byte[] bytes) throws IOException {
		// -1 marks null. The size limit matches the one readByteArray checks.
		if (bytes == null) {
			out.writeInt(-1);
		} else {
			if (bytes.length > DataTransport.MAX_BYTEARRAY_SIZE) {
				throw new IllegalArgumentException("illegal byte array size " + bytes.length + " (max. byte array size is " + DataTransport.MAX_BYTEARRAY_SIZE + ")");
			}
			out.writeInt(bytes.length);
			out.write(bytes);
		}
	}

	/**
	 * copies the bytes from an InputStream to a DataOutput stream. This is a
	 * convenience method and is equivalent to
	 * writeStream(out,intputStream,length,null).
	 * 
	 * @param out
	 *            the DataOutput sink
	 * @param inputStream
	 *            the InputStream source
	 * @param length
	 *            number of bytes to copy
	 * @throws IOException
	 *             on any I/O error
	 */
	public static void writeStream(final DataOutputInterface out, final InputStream inputStream, final long length) throws IOException {
		writeStream(out, inputStream, length, null);
	}

	/**
	 * copies the bytes from an InputStream to a DataOutput stream.
	 * 
	 * @param out
	 *            the DataOutput sink
	 * @param inputStream
	 *            the InputStream source
	 * @param length
	 *            number of bytes to copy
	 * @param progressInfo
	 *            you can optionally pass a progressMonitor to get info about
	 *            the progress of the copy
	 * @throws IOException
	 *             on any I/O error
	 */
	public static void writeStream(final DataOutputInterface out, final InputStream inputStream, final long length, final ProgressInfoInterface progressInfo) throws IOException {
		if (inputStream == null) {
			throw new IllegalArgumentException("inputStream must not be null");
		}
		if (length < 0) {
			throw new IllegalArgumentException("length must be >= 0");
		}

		ByteProgressCalculator byteProgress = null;
		if (progressInfo != null) {
			byteProgress = new ByteProgressCalculator(length, progressInfo);
			byteProgress.updateProgress(0, true);
		}
		int bufferSize = 16 * 1024;
		final byte[] buffer = new byte[bufferSize];
		long sumBytesRead = 0;
		// The count is sent before any data. The source must then supply exactly that many bytes,
		// because the prefix cannot be taken back if the copy stops early.
		out.writeLong(length);
		while (sumBytesRead < length) {
			// The last read is shortened so no more than length bytes are taken from the source,
			// e.g. length 20000 reads 16384 and then 3616.
			if ((length - sumBytesRead) < bufferSize) {
				bufferSize = (int) (length - sumBytesRead);
			}

			final int bytesRead = inputStream.read(buffer, 0, bufferSize);
			// If the source ends too early, progress is set to 100 and the call fails after part
			// of the payload was already sent.
			if (bytesRead == -1) {
				// this should have never happened
				if (progressInfo != null) {
					progressInfo.setProgressMessage("reached end of stream unexpectedly");
					progressInfo.setProgress(100);
				}
				throw new IllegalStateException("reached end of stream unexpectedly");
			}
			out.write(buffer, 0, bytesRead);
			sumBytesRead += bytesRead;
			// Cancellation is checked only after a chunk has been written, so a cancelled copy
			// leaves a partial payload on the sink.
			if (progressInfo != null && byteProgress != null) {
				if (progressInfo.isCanceled()) {
					// the user may have aborted this operation
					progressInfo.error("File transfer aborted by user");
					throw new RuntimeException("File transfer aborted by user");
				}
				byteProgress.updateProgress(sumBytesRead, true);
			}
		}
		if (progressInfo != null) {
			progressInfo.done();
		}
	}

	/**
	 * copies the bytes of a File to a DataOutput stream. This is a convenience
	 * method and is equivalent to writeFile(out,file,null).
	 * 
	 * @param out
	 *            the DataOutput sink
	 * @param file
	 *            the File source
	 * @throws IOException
	 *             on any I/O error
	 */
	public static void writeFile(final DataOutputInterface out, final File file) throws IOException {
		writeFile(out, file, null);
	}

	/**
	 * copies the bytes of a File to a DataOutput stream.
	 * 
	 * @param out
	 *            the DataOutput sink
	 * @param file
	 *            the File source
	 * @param progress
	 *            you can optionally pass a progressMonitor to get info about
	 *            the progress of the copy
	 * @throws IOException
	 *             on any I/O error
	 */
	public static void writeFile(final DataOutputInterface out, final File file, final ProgressInfoInterface progress) throws IOException {
		if (file == null) {
			throw new IllegalArgumentException("file must not be null");
		}
		if (!file.exists()) {
			throw new IllegalArgumentException("file must exist: " + file.getAbsolutePath());
		}
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(file);
			// The count comes from file.length() at this moment. If the file shrinks before it is
			// read, writeStream throws on the early end of stream.
			writeStream(out, fis, file.length(), progress);
		} finally {
			if (fis != null) {
				fis.close();
			}
		}
	}

	/**
	 * writes int to the passes buffer using the variable integer encoding.
	 * 
	 * @param buffer
	 * @param i
	 * @return the number of bytes written.
	 */
	public static int putVarInt(final byte[] buffer, final int i) {
		// zig-zag encoding, computed on long so the shifted value does not overflow
		final long val = ((long) i << 1) ^ ((long) i >> 31);
		// The zig-zag value is in 0..0xFFFFFFFF, so it never needs more than 5 bytes, e.g. -1
		// becomes 1, 1 becomes 2 and -3 becomes 5.
		return putVarUInt0(buffer, val);
	}

	/**
	 * writes (unsigned) int to the passes buffer using the variable integer
	 * encoding.
	 * 
	 * @param buffer
	 * @param i
	 * @return the number of bytes written.
	 */
	public static int putVarUInt(final byte[] buffer, final int i) {
		// Masking into a long keeps the unsigned value, e.g. -1 becomes 4294967295 and takes 5
		// bytes.
		return putVarUInt0(buffer, i & 0xffffffffL);
	}

	/**
	 * Writes 7 bits per byte, lowest group first, with the high bit set on every byte except the
	 * last, e.g. 300 becomes 0xAC 0x02. The buffer must hold at least size bytes.
	 */
	private static int putVarUInt0(final byte[] buffer, final long i) {
		final int size = calculateVarIntSize(i);
		// The cases fall through on purpose, so every byte from size-1 down to 0 is filled. Each
		// cast keeps only the low 8 bits of its shift.
		switch (size) {
		case 5:
			buffer[4] = (byte) (0x80 | (i >> 28));
		case 4:
			buffer[3] = (byte) (0x80 | (i >> 21));
		case 3:
			buffer[2] = (byte) (0x80 | (i >> 14));
		case 2:
			buffer[1] = (byte) (0x80 | (i >> 7));
		case 1:
			buffer[0] = (byte) (0x80 | (i));
		}

		// Only the final byte has its continuation bit cleared.
		buffer[size - 1] = (byte) (buffer[size - 1] & 0x7F);
		return size;
	}

	/**
	 * The thresholds are 2^7, 2^14, 2^21 and 2^28. Callers pass values up to 2^32-1, so the result
	 * is at most 5.
	 */
	private static int calculateVarIntSize(final long val) {
		if (val < 128) {
			return 1;
		} else if (val < 16_384) {
			return 2;
		} else if (val < 2_097_152) {
			return 3;
		} else if (val < 268_435_456) {
			return 4;
		} else {
			return 5;
		}
	}

	/**
	 * reads a char[] from a DataInput stream
	 * 
	 * @param in
	 *            the DataInput stream
	 * @return the char[] that has been read, can be null, or an empty array!
	 * @throws IOException
	 *             on any I/O error
	 */
	public static char[] readChars(final DataInputInterface in) throws IOException {
		// -1 means null. Other negative lengths and lengths over the limit are rejected before the
		// array is allocated.
		final int length = in.readInt();
		if (length == -1) {
			return null;
		} else if (length >= 0 && length <= DataTransport.MAX_CHARARRAY_SIZE) {
			final char[] chars = new char[length];
			for (int i = 0; i < chars.length; i++) {
				chars[i] = in.readChar();
			}
			return chars;
		} else {
			if (length > DataTransport.MAX_CHARARRAY_SIZE) {
				throw new IllegalArgumentException("illegal char array size " + length + " (max. char array size is " + DataTransport.MAX_CHARARRAY_SIZE + ")");
			}
			throw new IllegalArgumentException("negative char array size on stream (" + length + ")");
		}
	}

	/**
	 * reads a String from a DataInput stream
	 * 
	 * @param in
	 *            the DataInput stream
	 * @return the String that has been read, can be null
	 * @throws IOException
	 *             on any I/O error
	 */
	public static String readString(final DataInputInterface in) throws IOException {
		String s = null;
		final char[] chars = readChars(in);
		if (chars != null) {
			s = new String(chars);
		}
		return s;
	}

	/**
	 * reads a UUID from a DataInput stream
	 * 
	 * @param in
	 *            the DataInput stream
	 * @return the UUID that has been read, can be null
	 * @throws IOException
	 *             on any I/O error
	 */
	public static UUID readUuid(final DataInputInterface in) throws IOException {
		UUID uuid = null;
		// true means null, matching writeUuid.
		final boolean isNull = in.readBoolean();
		if (!isNull) {
			final long mostSigBits = in.readLong();
			final long leastSigBits = in.readLong();
			uuid = new UUID(mostSigBits, leastSigBits);
		}
		return uuid;
	}

	/**
	 * copies the following bytes from a DataInput stream to an OutputStream
	 * 
	 * @param in
	 *            the DataInput stream
	 * @param outputStream
	 *            the OutputStream sink
	 * @param progressInfo
	 *            you can pass a progressMonitor to get information about the
	 *            progress of this operation
	 * @throws IOException
	 *             on any I/O error
	 */
	public static void readStream(final DataInputInterface in, final OutputStream outputStream, final ProgressInfoInterface progressInfo) throws IOException {
		readStream(in, outputStream, progressInfo, true);
	}

	/**
	 * With sendIsDone false, done() is not reported from here, which leaves it to the caller.
	 */
	private static void readStream(final DataInputInterface in, final OutputStream outputStream, final ProgressInfoInterface progressInfo, final boolean sendIsDone) throws IOException {
		try {
			if (outputStream == null) {
				throw new IllegalArgumentException("outputStream must not be null");
			}
			// The count is the prefix written by writeStream. The payload is read as full 16 KB
			// chunks plus one remainder, e.g. 40000 = 2 x 16384 + 7232.
			final long length = in.readLong();

			final int bufferSize = 16 * 1024;
			final byte[] buffer = new byte[bufferSize];
			ByteProgressCalculator byteProgress = null;
			if (progressInfo != null) {
				byteProgress = new ByteProgressCalculator(length, progressInfo);
				byteProgress.updateProgress(0, true);
			}
			long sumBytesRead = 0;
			final long first = length / bufferSize;
			for (long i = 0; i < first; i++) {
				in.read(buffer, 0, bufferSize);
				sumBytesRead += bufferSize;

				// Once the output stream does not accept any more data, the
				// remaining input is only read and skipped so that the
				// input stays in sync before the error is rethrown.
				try {
					outputStream.write(buffer, 0, bufferSize);
				} catch (final IOException e) {
					for (i++; i < first; i++) {
						in.read(buffer, 0, bufferSize);
						sumBytesRead += bufferSize;
					}
					final int last = (int) (length % bufferSize);
					in.read(buffer, 0, last);
					sumBytesRead += last;
					throw e;
				}
				if (progressInfo != null && byteProgress != null) {
					if (progressInfo.isCanceled()) {
						// the user may have aborted this operation
						throw new RuntimeException("File transfer aborted by user");
					}
					byteProgress.updateProgress(sumBytesRead, true);
				}
			}
			final int last = (int) (length % bufferSize);
			in.read(buffer, 0, last);
			outputStream.write(buffer, 0, last);

			if (progressInfo != null && sendIsDone) {
				progressInfo.done();
			}
		} catch (final RuntimeException e) {
			if (progressInfo != null) {
				progressInfo.error(e.getMessage());
			}
			throw e;
		} catch (final Error e) {
			if (progressInfo != null) {
				progressInfo.error(e.getMessage());
			}
			throw e;
		} catch (final IOException e) {
			if (progressInfo != null) {
				progressInfo.error(e.getMessage());
			}
			throw e;
		}
	}

	/**
	 * copies the following bytes from a DataInput stream to an OutputStream;
	 * this is a convenience method for
	 * readStream(in,outputStream,null)
	 * 
	 * @param in
	 *            the DataInput stream
	 * @param outputStream
	 *            the OutputStream sink
	 * @throws IOException
	 *             on any I/O error
	 */
	public static void readStream(final DataInputInterface in, final OutputStream outputStream) throws IOException {
		readStream(in, outputStream, null);
	}

	/**
	 * copies the following bytes from a DataInput stream to an OutputStream;
	 * this is a convenience method for
	 * readFile(InputStream,OutputStream,null)
	 * 
	 * @param in
	 *            the DataInput stream
	 * @param outputStream
	 *            the OutputStream sink
	 * @throws IOException
	 *             on any I/O error
	 */
	public static void readFile(final DataInputInterface in, final OutputStream outputStream) throws IOException {
		readFile(in, outputStream, null);
	}

	/**
	 * copies the following bytes from a DataInput stream to an OutputStream
	 * 
	 * @param in
	 *            the DataInput stream
	 * @param outputStream
	 *            the OutputStream sink
	 * @param progressInfo
	 *            you can pass a progressMonitor to get information about the
	 *            progress of this operation
	 * @throws IOException
	 *             on any I/O error
	 */
	public static void readFile(final DataInputInterface in, final OutputStream outputStream, final ProgressInfoInterface progressInfo) throws IOException {
		if (outputStream == null) {
			throw new IllegalArgumentException("outputStream must not be null");
		}
		readStream(in, outputStream, progressInfo);
	}

	public static void readFile(final DataInputInterface in, final File outputFile, final ProgressInfoInterface progressInfo, final boolean sendIsDone) throws IOException {
		final FileOutputStream fos = new FileOutputStream(outputFile);
		try {
			readStream(in, fos, progressInfo, sendIsDone);
		} finally {
			fos.close();
		}
	}

	public static void readFile(final DataInputInterface in, final File outputFile, final ProgressInfoInterface progressInfo) throws IOException {
		final FileOutputStream fos = new FileOutputStream(outputFile);
		try {
			readFile(in, fos, progressInfo);
		} finally {
			fos.close();
		}
	}

	/**
	 * reads a byte array from a DataInput stream
	 * 
	 * @param in
	 *            the DataInput stream
	 * @return the array that has been read, can be null
	 * @throws IOException
	 *             on any I/O error
	 */
	public static byte[] readByteArray(final DataInputInterface in) throws IOException {
		final int length = in.readInt();
		final byte[] bytes;
		if (length == -1) {
			bytes = null;
		} else {
			// Lengths are checked before allocation, as in readChars.
			if (length < 0 || length > DataTransport.MAX_BYTEARRAY_SIZE) {
				if (length > DataTransport.MAX_BYTEARRAY_SIZE) {
					throw new IllegalArgumentException("illegal byte array size " + length + " (max. byte array size is " + DataTransport.MAX_BYTEARRAY_SIZE + ")");
				}
				throw new IllegalArgumentException("negative byte array size on stream (" + length + ")");
			}
			bytes = new byte[length];
			in.read(bytes);
		}
		return bytes;
	}

	/**
	 * reads a variable length unsigned int from a DataInput stream. The maximum
	 * number of bytes to be read is 5!
	 * 
	 * @param in
	 *            the DataInput stream
	 * @return the unsigned int
	 * @throws IOException
	 *             on any I/O error
	 */
	public static int readVarUInt(final DataInputInterface in) throws IOException {
		// Decodes the putVarUInt format: 7 bits per byte, lowest group first, continuing while the
		// byte is negative, e.g. 0xAC 0x02 gives 300. A fifth byte that still has its continuation
		// bit set is rejected.
		int result = 0;
		byte b = in.readByte();
		result = (b & 0x7F);
		if (b < 0) {
			b = in.readByte();
			result |= ((b & 0x7F) << 7);
			if (b < 0) {
				b = in.readByte();
				result |= ((b & 0x7F) << 14);
				if (b < 0) {
					b = in.readByte();
					result |= ((b & 0x7F) << 21);
					if (b < 0) {
						b = in.readByte();
						// Only the low 4 bits of the fifth byte fit into the int. Higher bits are
						// shifted out.
						result |= ((b & 0x7F) << 28);
						if (b < 0) {
							throw new IOException("Could not decode varInt");
						}
					}
				}
			}
		}

		return result;
	}

	/**
	 * reads a variable length int from a DataInput stream The maximum number of
	 * bytes to be read is 5!
	 * 
	 * @param in
	 *            the DataInput stream
	 * @return the int
	 * @throws IOException
	 *             on any I/O error
	 */
	public static int readVarInt(final DataInputInterface in) throws IOException {
		final int result = readVarUInt(in);
		// Reverses the zig-zag mapping: 1 gives -1, 2 gives 1 and 5 gives -3.
		return (result >>> 1) ^ (-(result & 1));
	}

	/**
	 * reads a variable length long from a DataInput stream. The maximum number
	 * of bytes to be read is 10!
	 * 
	 * @param in
	 *            the DataInput stream
	 * @return the long
	 * @throws IOException
	 *             on any I/O error
	 */
	public static long readVarLong(final DataInputInterface in) throws IOException {
		// The result is zig-zag decoded. At most 10 bytes are read, because s reaches 63 on the
		// tenth byte and a further continuation bit throws.
		long result = 0;
		int s = 0;
		do {
			final byte b = in.readByte();
			result |= ((long) (b & 0x7F) << s);
			if (b < 0) {
				s += 7;
				if (s >= 64) {
					throw new IOException("Could not decode varLong");
				}
			} else {
				return (result >>> 1) ^ (-(result & 1));
			}
		} while (true);
	}

	/**
	 * writes an int to an OutputStream
	 * 
	 * @param out
	 *            the OutputStream
	 * @param v
	 *            the int
	 * @throws IOException
	 *             on any I/O error
	 */
	public static void writeInt(final OutputStream out, final int v) throws IOException {
		// Big-endian, most significant byte first, the order readInt expects.
		out.write((v >>> 24) & 0xFF);
		out.write((v >>> 16) & 0xFF);
		out.write((v >>> 8) & 0xFF);
		out.write((v >>> 0) & 0xFF);
	}

	/**
	 * reads an int from an InputStream
	 * 
	 * @param in
	 *            the InputStream
	 * @return the int
	 * @throws IOException
	 *             on any I/O error
	 */
	public static int readInt(final InputStream in) throws IOException {
		final int ch1 = in.read();
		final int ch2 = in.read();
		final int ch3 = in.read();
		final int ch4 = in.read();
		// A -1 from any of the four reads makes the OR negative, so a short stream is reported as
		// EOF instead of a partial int.
		if ((ch1 | ch2 | ch3 | ch4) < 0) {
			throw new EOFException();
		}
		return ((ch1 << 24) + (ch2 << 16) + (ch3 << 8) + (ch4 << 0));
	}

	/**
	 * Each constant contributes the bit given by getBitNo. createEnumSet scans back only bits
	 * 0..31.
	 */
	public static <T extends Enum<T> & IntBitmaskProviding> int createIntBitmask(final EnumSet<T> bitSource) {
		int result = 0;
		for (final IntBitmaskProviding value : bitSource) {
			result = FlagUtils.setFlag(result, value.getBitNo());
		}
		return result;
	}

	/**
	 * The resolver is called once for each set bit among bits 0..31, and its result is added to
	 * the set.
	 */
	public static <T extends Enum<T> & IntBitmaskProviding> EnumSet<T> createEnumSet(final int bits, final Class<T> enumType, final IntBitmaskResolver<T> resolver) {
		final EnumSet<T> result = EnumSet.noneOf(enumType);
		for (int i = 0; i < 32; i++) {
			if (FlagUtils.isFlagSet(bits, i)) {
				result.add(resolver.resolve(i));
			}
		}
		return result;
	}


	/**
	 * Reads an int length in the buffer's byte order, then that many UTF-8 bytes. The buffer must
	 * be heap-backed and writable because the text is decoded from buffer.array(). Its capacity
	 * caps the string length, and its contents are overwritten.
	 */
	public static String readUtf8String(@Nonnull final ReadableByteChannel channel, @Nonnull final ByteBuffer buffer) throws IOException {
		Check.notNull(channel);
		if (buffer.isDirect()) {
			throw new IllegalArgumentException("requiring a non-direct byteBuffer");
		}
		if (buffer.isReadOnly()) {
			throw new IllegalArgumentException("requireing a writeable byteBuffer");
		}
		buffer.clear();
		buffer.limit(4);

		ChannelUtils.readFully(channel, buffer);
		buffer.flip();
		final int stringLength = buffer.getInt();
		if (stringLength < 0 || stringLength > buffer.capacity()) {
			throw new IllegalArgumentException("illegal string length " + stringLength + " (buffer capacity is " + buffer.capacity() + ")");
		}
		buffer.clear();
		buffer.limit(stringLength);
		ChannelUtils.readFully(channel, buffer);
		return new String(buffer.array(), 0, stringLength, UTF8);
	}

	public static String readUtf8String(@Nonnull final ReadableByteChannel channel) throws IOException {
		// This overload rejects strings longer than 128 UTF-8 bytes.
		final ByteBuffer buffer = ByteBuffer.allocate(128);
		return readUtf8String(channel, buffer);
	}

	/**
	 * Counterpart of readUtf8String: an int byte count followed by the bytes. Space is checked
	 * first, so a failing call leaves the buffer unchanged.
	 */
	public static void writeUtf8String(@Nonnull final ByteBuffer buffer, @Nonnull final String string) {
		final byte[] bytes = Check.notNull(string).getBytes(UTF8);
		// The count is in UTF-8 bytes, not chars, e.g. "é" needs 4 + 2 = 6 bytes.
		if (buffer.remaining() < 4 + bytes.length) {
			throw new IllegalArgumentException("buffer requires " + (4 + bytes.length) + " bytes but only has " + buffer.remaining() + " bytes");
		}
		buffer.putInt(bytes.length);
		buffer.put(bytes);
	}

}
