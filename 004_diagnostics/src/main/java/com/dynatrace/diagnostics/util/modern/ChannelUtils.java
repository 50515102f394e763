package com.dynatrace.diagnostics.util.modern;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.channels.ReadableByteChannel;
import java.nio.channels.WritableByteChannel;

/**
 * Contains static utility methods for dealing with NIO channels
 */
public class ChannelUtils {

    /**
     * Read until the buffer is completely full, or -1 is returned.
     */
    public static void readFully(ReadableByteChannel channel, ByteBuffer buffer) throws IOException {
        // At end of stream the loop stops with the buffer only partly filled. Callers must check
        // buffer.hasRemaining() to detect a short read.
        int bytesRead = 0;
        while (buffer.hasRemaining() && bytesRead != -1) {
            bytesRead = channel.read(buffer);
        }
    }

    /**
     * Read until the buffer is completely full, or -1 is returned. Start reading at given file position.
     */
    public static void readFully(FileChannel channel, ByteBuffer buffer, long position) throws IOException {
        // A positional read leaves the channel's own position unchanged, so the offset is tracked
        // here and advanced by each read.
        long curPosition = position;
        int bytesRead = 0;
        while (buffer.hasRemaining() && bytesRead != -1) {
            bytesRead = channel.read(buffer, curPosition);
            curPosition += bytesRead;
        }
    }

    /**
     * Write until all buffer bytes are written
     *
     * @return The number of bytes written to the channel.
     */
    public static int writeFully(WritableByteChannel channel, ByteBuffer buffer) throws IOException {
        // Returns the byte count remaining on entry, which equals the bytes written once the loop
        // ends.
        int totalBytesToWrite = buffer.remaining();
        int bytesToWrite = totalBytesToWrite;

        while (bytesToWrite > 0) {
            bytesToWrite -= channel.write(buffer);
        }
        return totalBytesToWrite;
    }

    /**
     * Write until all buffer bytes are written. Start writing at given file position.
     */
    public static void writeFully(FileChannel channel, ByteBuffer buffer, long position) throws IOException {
        int bytesToWrite = buffer.remaining();
        int bytesWritten = 0;
        // As with the positional read, the channel position is not moved; curPosition advances by
        // each partial write.
        long curPosition = position;
        while (bytesWritten < bytesToWrite) {
            int written = channel.write(buffer, curPosition);
            bytesWritten += written;
            curPosition += written;
        }
    }
}
