package com.dynatrace.diagnostics.sdk.io;

import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.ByteProgressCalculator;
import com.dynatrace.diagnostics.util.modern.ChannelUtils;
import com.dynatrace.diagnostics.util.modern.Check;
import com.dynatrace.diagnostics.util.modern.FlagUtils;
import com.dynatrace.diagnostics.util.validation.NonNull;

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

/**
 * Utility class with utility methods for writing to streams.
 * And for reading from streams.
 */
public class DataIOUtil {

	/**
	 * Charset for the length-prefixed strings read from and written to channels and byte buffers.
	 */
	public final static Charset UTF8 = Charset.forName("utf-8");
	/**
	 * Chunk size for stream copying here; DefaultDataSocket also uses it for its buffered socket
	 * streams.
	 */
	static final int STREAM_FILE_BUF_SIZE = 16384;
	/**
	 * Limit in chars, checked on write and on read, so an oversized length is rejected before any
	 * array is allocated.
	 */
	private final static int MAX_CHAR_ARRAY_SIZE = 5 * 1024 * 1024; //5MB
	private final static int MAX_BYTE_ARRAY_SIZE = 10 * 1024 * 1024;

	/**
	 * Writes an int length (-1 for null, 0 for an empty array) followed by each char; readChars is
	 * the matching reader.
	 */
	public static void writeChars(DataOutputInterface out, char[] chars) throws IOException{
		if (chars == null) {
			out.writeInt(-1);
		} else {
			if (chars.length > MAX_CHAR_ARRAY_SIZE) {
				throw new IllegalArgumentException("illegal char array size " + chars.length +
						" (max. char array size is " + MAX_CHAR_ARRAY_SIZE + ")");
			}
			//first store length, might be 0 => empty string
			out.writeInt(chars.length);
			for (char c : chars) {
				out.writeChar(c);
			}
		}
	}

	public static void writeString(DataOutputInterface out, String s) throws IOException{
		char[] chars = null;
		if (s != null) {
			chars = s.toCharArray();
		}
		writeChars(out, chars);
	}

	/**
	 * Wire form is a boolean null marker (true means null), then the most and the least
	 * significant halves as two longs, in the order readUuid reads them.
	 */
	public static void writeUuid(DataOutputInterface out, UUID uuid) throws IOException {
		if (uuid == null) {
			out.writeBoolean(true);
		} else {
			out.writeBoolean(false);
			out.writeLong(uuid.getMostSignificantBits());
			out.writeLong(uuid.getLeastSignificantBits());
		}
	}

	/**
	 * Length -1 marks null; arrays over the 10 MiB limit throw before anything is written, so no
	 * partial record reaches the output.
	 */
	public static void writeByteArray(DataOutputInterface out, byte[] bytes) throws IOException{
		if (bytes == null) {
			out.writeInt(-1); //represents null array
		} else {
			if (bytes.length > MAX_BYTE_ARRAY_SIZE) {
				throw new IllegalArgumentException("illegal byte array size " + bytes.length +
						" (max. byte array size is " + MAX_BYTE_ARRAY_SIZE + ")");
			}
			out.writeInt(bytes.length);
			out.write(bytes);
		}
	}

	public static void writeStream(DataOutputInterface out, InputStream inputStream, long length) throws IOException {
		writeStream(out, inputStream, length, null);
	}

	/**
	 * Writes data from a stream to the output.
	 * Note that this does not modify the stream in any way, it is up to the caller to close the
	 * stream after it has been read.
	 * 
	 * @param out
	 * @param inputStream stream from which to read data.
	 * @param length number of bytes that are available.
	 * @throws IOException
	 */
	public static void writeStream(DataOutputInterface out, InputStream inputStream, long length, ProgressInfoInterface progressInfo) throws IOException {
		if (inputStream == null) {
			throw new IllegalArgumentException("inputStream must not be null");
		}
		if (length < 0) {
			throw new IllegalArgumentException("length must be >= 0");
		}
		ByteProgressCalculator byteProgress = null;
		if (progressInfo != null){
			byteProgress = new ByteProgressCalculator(length, progressInfo);
			byteProgress.updateProgress(0, true);
		}
		//send an (empty) file to the client
		int bufferSize = STREAM_FILE_BUF_SIZE;
		byte[] buffer = new byte[bufferSize];
		// The length prefix goes out before any data, so the reader knows how many bytes to
		// expect.
		out.writeLong(length);

		long bytesWritten = 0;

		while(bytesWritten < length){
			long n = length - bytesWritten;
            // Shrinks the last read so no more than length bytes are taken from the stream, e.g.
            // length 20000 reads 16384, then 3616.
            if (n < bufferSize) {
				bufferSize = (int) n;
            }
			int bytesRead = inputStream.read(buffer, 0, bufferSize);
			// read may return fewer bytes than asked for. Only -1 ends the loop early, which means
			// the stream held less than the announced length.
			if (bytesRead == -1) {
				//we may end up here if the modified the size of the data which was streamed.
				if (progressInfo != null) {
					progressInfo.setProgressMessage("reached end of stream unexpectedly");
					progressInfo.setProgress(100);
				}
				throw new IllegalStateException("reached end of stream unexpectedly");
			}
			out.write(buffer, 0, bytesRead);
			bytesWritten += bytesRead;
			if (progressInfo != null && byteProgress != null) {
				// Cancellation is checked only after a chunk has been written, so up to one buffer
				// goes out before the abort.
				if (progressInfo.isCanceled()) {
					progressInfo.error("File transfer aborted by user");
					throw new RuntimeException("File transfer aborted by user");
				}
				byteProgress.updateProgress(bytesWritten, true);
			}

		}
		if (progressInfo != null) {
			progressInfo.done();
		}
	}


	public static void writeFile(DataOutputInterface out, File file) throws IOException{
		writeFile(out, file, null);
	}

	/**
	 * The length comes from file.length() at call time. If the file shrinks during the copy,
	 * writeStream throws on the early end.
	 */
	public static void writeFile(DataOutputInterface out, File file, ProgressInfoInterface progress) throws IOException{
		if (file == null) {
			throw new IllegalArgumentException("file must not be null");
		}
		if (!file.exists()) {
			throw new IllegalArgumentException("file must exist: " + file.getAbsolutePath());
		}

		FileInputStream fis = null;
		try {
			fis = new FileInputStream(file);
			writeStream(out, fis, file.length(), progress);
		} finally {
			// Closed here because writeStream leaves the stream open.
			if (fis != null) {
				fis.close();
			}
		}
	}

	/**
	 * Encode integer value to variable length int encoding (ZigZag encoding) in the given byte array.
	 * The size of the variable length encoding depends on the given value.
	 * @param buffer byte array which needs to have at least five byte space
	 * @param i value to be encoded
	 * @return number of bytes written to the buffer, between 1 and 5
	 */
	public static int putVarInt(byte[] buffer, int i){
		// ZigZag maps signed to unsigned so small magnitudes stay short: 0->0, -1->1, 1->2, -2->3.
		// It is done in long so that Integer.MIN_VALUE maps to 2^32-1 without overflow, which
		// takes 5 bytes.
		long l = ((long)i << 1) ^ ((long)i >> 31);
		int size = calculateVarIntSize(l);
		// The cases fall through on purpose. Each byte holds 7 bits, least significant group
		// first, with the continuation bit 0x80 set. E.g. 300 zigzags to 600, giving bytes 0xD8
		// 0x04.
		switch(size){
			case 5: buffer[4] = (byte)(l >> 28 | 0x80);
			case 4: buffer[3] = (byte)(l >> 21 | 0x80);
			case 3: buffer[2] = (byte)(l >> 14 | 0x80);
			case 2: buffer[1] = (byte)(l >> 7  | 0x80);
			case 1: buffer[0] = (byte)(l | 0x80);
		}
		// readVarInt and readVarLong stop at the first byte with this bit clear.
		buffer[size-1] &= 0x7F; //set MSB of last encoded byte to 0
		return size;
	}

	/**
	 * Calculates the size of the given variable length encoded int.
	 * @param l
	 * @return size is between 1 and 5
	 */
	private static int calculateVarIntSize(long l) {
		//1: 2^0 - 2^7-1	(1-127)
		//2: 2^7 - 2^14-1	(128-16383)
		//3: 2^14 - 2^21-1	(16384-2097151)
		//4: 2^21 - 2^28-1	(2097152-268435455)
		//5: everything above
		return l < (1L<<7) ? 1 : l < (1L<<14) ? 2 : l < (1L<<21) ? 3 : l < (1L<<28) ? 4 : 5;
	}

	/**
	 * -1 means null and 0..MAX_CHAR_ARRAY_SIZE is a length; any other value throws before
	 * allocating.
	 */
	public static char[] readChars(DataInputInterface in) throws IOException {
		int length = in.readInt();
		if (length == -1) {
			return null; //special value for null array
		} else if (length < 0 || length > MAX_CHAR_ARRAY_SIZE ) {
			if (length > MAX_CHAR_ARRAY_SIZE) {
				throw new IllegalArgumentException("illegal char array size " + length +
						" (max. char array size is " + MAX_CHAR_ARRAY_SIZE + ")");
			}
			throw new IllegalArgumentException("negative char array size on stream (" + length + ")");
		}

		char[] chars = new char[length];
		for (int i = 0; i < length; i++) {
			chars[i] = in.readChar();
		}
		return chars;
	}

	/**
	 * A -1 length yields null, not an empty string, so null survives the round trip.
	 */
	public static String readString(DataInputInterface in) throws IOException {
		String s = null;
		char[] chars = readChars(in);
		if (chars != null) {
			s = new String(chars);
		}
		return(s);
	}

	/**
	 * Reads an UUID from a DataInputInterface or returns null if the next object on the stream is null.
	 * UUIDs that come from the Java UUID implemenation will be correctly created by this function.
	 * Attention: some exotic implementations of a UUID generator may write it differently, so that
	 * the output will not match a Java UUID.
	 * @param in
	 * @return the UUID read, or null
	 * @throws IOException
	 */
	public static UUID readUuid(DataInputInterface in) throws IOException {
		UUID uuid = null;
		// Null marker written by writeUuid; when it is true, no longs follow.
		boolean isNull = in.readBoolean();
		if (!isNull) {
			long mostSigBits = in.readLong();
			long leastSigBits = in.readLong();
			uuid = new UUID(mostSigBits, leastSigBits);
		}
		return uuid;
	}

	public static void readStream(DataInputInterface in, OutputStream out, ProgressInfoInterface progressInfo) throws IOException {
		readStream(in, out, progressInfo, true);
	}

	/**
	 * With doSendFinish false, done() is not sent, so the caller can keep the progress open after
	 * this transfer. Errors are reported either way.
	 */
	private static void readStream(DataInputInterface in, OutputStream out, ProgressInfoInterface progressInfo, boolean doSendFinish) throws IOException {
		try {
			if (out == null) {
				throw new IllegalArgumentException("outputStream must not be null");
			}
			// Length prefix from writeStream. Whole buffers are copied, then the remainder, e.g.
			// 40000 bytes = 2 x 16384 + 7232.
			long length = in.readLong();
			int bufferSize = STREAM_FILE_BUF_SIZE;
			byte[] buffer = new byte[bufferSize];
			ByteProgressCalculator byteProgress = null;
			if (progressInfo != null) {
				byteProgress = new ByteProgressCalculator(length, progressInfo);
				byteProgress.updateProgress(0, true);
			}
			long bytesRead = 0;
			long iterations = length / bufferSize;
			for (long i = 0; i < iterations; i++) {
				in.read(buffer, 0, bufferSize);
				bytesRead += bufferSize;
				// On a write failure, the rest of this record is still consumed from the input
				// before rethrowing, so the input stays positioned at the next record.
				try {
					out.write(buffer, 0, bufferSize);
				} catch (IOException e) {
					//other end hung up on us or target stream no longer writeable
					//empty steam before escalating exception
					for (i += 1; i < iterations; i++) {
						in.read(buffer, 0, bufferSize);
						bytesRead += bufferSize;
					}
					int remainingBytes = (int) (length % bufferSize);
					in.read(buffer, 0, remainingBytes);
					bytesRead += remainingBytes;
					throw e;
				}
				if (progressInfo != null && byteProgress != null) {
					if (progressInfo.isCanceled()) {
						throw new RuntimeException("File transfer aborted by user");
					}
					byteProgress.updateProgress(bytesRead, true);
				}
			}
			int remainingBytes = (int) (length % bufferSize);
			in.read(buffer, 0, remainingBytes);
			out.write(buffer, 0, remainingBytes);
			if (progressInfo != null && doSendFinish) {
				progressInfo.done();
			}
		} catch (RuntimeException e) {
			if (progressInfo != null) {
				progressInfo.error(e.getMessage());
			}
			throw e;
		} catch (Error e) {
			if (progressInfo != null) {
				progressInfo.error(e.getMessage());
			}
			throw e;
		} catch (IOException e) {
			if (progressInfo != null) {
				progressInfo.error(e.getMessage());
			}
			throw e;
		} finally {
			if (progressInfo != null && doSendFinish) {
				progressInfo.done(); //in case no error has happened there will be a dangling progress info.
			}
		}
	}

	public static void readStream(DataInputInterface in, OutputStream out) throws IOException {
		readStream(in, out, null);
	}

	public static void readFile(DataInputInterface in, OutputStream out) throws IOException{
		readFile(in, out, null);
	}

	/**
	 * Saves file to a stream.
	 * 
	 * @param in source for the data stream
	 * @param out target to write the data to
	 * @throws IOException
	 */
	public static void readFile(DataInputInterface in, OutputStream out, ProgressInfoInterface progressInfo) throws IOException{
		if (out == null) {
			throw new IllegalArgumentException("outputStream must not be null");
		}
		readStream(in, out, progressInfo);
	}

	/**
	 * doSendFinish is passed through. The file is closed even when readStream throws.
	 */
	public static void readFile(DataInputInterface in, File out, ProgressInfoInterface progressInfo, boolean doSendFinish) throws IOException{
		FileOutputStream fos = new FileOutputStream(out);
		try {
			readStream(in, fos, progressInfo, doSendFinish);
		} finally {
			fos.close();
		}
	}

	public static void readFile(DataInputInterface in, File out, ProgressInfoInterface progressInfo) throws IOException{
		FileOutputStream fos = new FileOutputStream(out);
		try {
			readFile(in, fos, progressInfo);
		} finally {
			fos.close();
		}
	}

	/**
	 * Same null and length rules as readChars, with the byte array limit.
	 */
	public static byte[] readByteArray(DataInputInterface in) throws IOException {
		int length = in.readInt();
		byte[] bytes = null;
		if (length == -1) {
			return null; //special value for null array
		} else if (length < 0 || length > MAX_BYTE_ARRAY_SIZE) {
			if (length > MAX_BYTE_ARRAY_SIZE) {
				throw new IllegalArgumentException("illegal byte array size " + length +
						" (max. byte array size is " + MAX_BYTE_ARRAY_SIZE + ")");
			}
			throw new IllegalArgumentException("negative byte array size on stream (" + length + ")");
		}
		bytes = new byte[length];
		in.read(bytes);
		return bytes;
	}

	/**
	 * Decodes a variable length encoded integer value from the given input
	 * @param in DataInputInterface to read from
	 * @return integer value
	 * @throws IOException if data on the stream was not properly encoded (either cut off or no end bit found).
	 */
	public static int readVarInt(DataInputInterface in) throws IOException {
		// Mirrors putVarInt: up to five 7-bit groups, least significant first. A negative byte
		// means another byte follows; a fifth byte that is still negative throws.
		int result = 0;
		//first byte
		byte b = in.readByte();
		result = b & 0x7F;
		if(b<0){
			//second byte
			b = in.readByte();
			result |= (b & 0x7F) << 7;
			if(b<0){
				//third byte
				b = in.readByte();
				result |= (b & 0x7F) << 14;
				if(b<0){
					//fourth byte
					b = in.readByte();
					result |= (b & 0x7F) << 21;
					if(b<0){
						//fifth byte
						b = in.readByte();
						result |= b << 28;
						if(b<0){
							throw new IOException("Could not decode varInt");
						}
					}
				}
			}
		}
		// convert back to positive / negative value (undo ZigZag encoding)
		return (result >>> 1) ^ -(result & 1);
	}

	/**
	 * Decodes a variable length encoded long value from the given input
	 * @param in DataInputInterface to read from
	 * @return long value
	 * @throws IOException if data on the stream was not properly encoded (either cut off or no end bit found).
	 */
	public static long readVarLong(DataInputInterface in) throws IOException {
		// Up to ten 7-bit groups (shift 0 to 63). If the tenth byte still carries the continuation
		// bit, decoding fails.
		long result = 0;
		int s = 0;
		do {
			byte b = in.readByte();
			result |= (((long) (b & 0x7F)) << s);
			if(b >= 0){
				// convert back to positive / negative value (undo ZigZag encoding)
				return (result >>> 1) ^ -(result & 1);
			}
			s += 7;
		} while (s < 64);
		throw new IOException("Could not decode varLong");
	}
	
	/* read and write for raw streams */
	public static void writeInt(OutputStream out,int v) throws IOException {
		// Big-endian, most significant byte first, the order readInt expects.
		out.write((v >>> 24) & 0xFF);
		out.write((v >>> 16) & 0xFF);
		out.write((v >>>  8) & 0xFF);
		out.write((v >>>  0) & 0xFF);
	}
	
	public static int readInt(InputStream in) throws IOException {
		int ch1 = in.read();
		int ch2 = in.read();
		int ch3 = in.read();
		int ch4 = in.read();
		// read returns -1 at end of stream, so any missing byte makes the OR negative. One check
		// after all four reads covers them all.
		if ((ch1 | ch2 | ch3 | ch4) < 0) {
			throw new EOFException();
		}
		return (ch1 << 24) + (ch2 << 16) + (ch3 << 8) + (ch4 << 0);
	}

	/**
	 * Each constant sets its own bit number; an empty set gives 0.
	 */
	public static <T extends Enum<T> & IntBitmaskProviding>	int createIntBitmask(EnumSet<T> bitSource){
		int result = 0;
		for (IntBitmaskProviding value : bitSource){
			result = FlagUtils.setFlag(result, value.getBitNo());
		}
		return result;
	}

	/**
	 * Tests all 32 bit positions. The resolver is called for every set bit, so it must handle any
	 * bit number that can appear in bits.
	 */
	public static <T extends Enum<T> & IntBitmaskProviding> EnumSet<T> createEnumSet(int bits, Class<T> enumType,
	                                                                                 IntBitmaskResolver<T> resolver){
		EnumSet<T> result = EnumSet.noneOf(enumType);
		for(int i=0;i<Integer.SIZE;++i){
			if (FlagUtils.isFlagSet(bits, i)){
				result.add(resolver.resolve(i));
			}
		}
		return result;
	}

	/**
	 * One buffer holds the 4-byte length and then the string bytes, and it is decoded through
	 * array(); hence the heap and writable checks. Strings longer than its capacity are rejected.
	 */
	public static String readUtf8String(@NonNull ReadableByteChannel channel, @NonNull ByteBuffer buffer) throws IOException{
		Check.notNull(channel);
		if (buffer.isDirect()){
			throw new IllegalArgumentException("requiring a non-direct byteBuffer");
		}
		if (buffer.isReadOnly()){
			throw new IllegalArgumentException("requireing a writeable byteBuffer");
		}
		buffer.clear();
		// A limit of 4 makes readFully take exactly the length prefix and none of the string.
		buffer.limit(4);
		ChannelUtils.readFully(channel, buffer);
		buffer.flip();

		final int stringLength = buffer.getInt();
		if (stringLength < 0 || stringLength > buffer.capacity()) {
			throw new IOException("illegal string length on channel (" + stringLength +
					", buffer capacity is " + buffer.capacity() + ")");
		}
		buffer.clear();
		buffer.limit(stringLength);
		ChannelUtils.readFully(channel, buffer);

		return new String(buffer.array(), 0, stringLength, UTF8);
	}

	public static String readUtf8String(@NonNull ReadableByteChannel channel) throws IOException{
		// With this 128-byte buffer, this overload accepts only strings of up to 128 encoded
		// bytes.
		ByteBuffer buffer = ByteBuffer.allocate(128);
		return readUtf8String(channel, buffer);
	}

	/**
	 * Writes the UTF-8 byte count as an int, then the bytes, in the form readUtf8String reads.
	 * Room is checked first, so a failed call leaves the buffer untouched.
	 */
	public static void writeUtf8String(@NonNull ByteBuffer buffer, @NonNull String string){

		final byte[] bytes = Check.notNull(string).getBytes(UTF8);

		// Counts encoded bytes, not chars: "é" is 2 bytes, so it needs 6 in total.
		if (buffer.remaining() < 4 + bytes.length){
			throw new IllegalArgumentException("buffer requires " + (4 + bytes.length) + " bytes but only has " + buffer.remaining() + " bytes");
		}

		buffer.putInt(bytes.length);
		buffer.put(bytes);

	}

}
