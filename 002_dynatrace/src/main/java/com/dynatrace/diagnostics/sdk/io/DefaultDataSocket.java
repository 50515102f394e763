/*
 * Wraps a socket in lazily created, cached input and output streams that count traffic into one
 * shared IoStatsImpl. Mode 0, and any unknown mode after a severe log, uses the plain or buffered
 * socket streams. Modes 10 and 20 layer a compressing stream over a counting wrapper of the socket
 * stream. close tears down output, input and then the socket, and each step runs even when an
 * earlier one throws.
 */
package com.dynatrace.diagnostics.sdk.io;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.logging.Logger;

import javax.net.ssl.SSLSocket;

public class DefaultDataSocket implements DataSocket {

    private final static Logger logger = Logger.getLogger(DefaultDataSocket.class.getName());

    private final Socket socket;
    private final boolean useBufferedStreams;
    /**
     * Shared by all three accessors below and returned from getIoStats; each stream layer reports
     * into it through one of those accessors.
     */
    private final IoStatsImpl ioStats = new IoStatsImpl();
    private final IoStatsAccessor defaultIoStatsAccessor = new DefaultIoStatsAccessor(ioStats);
    private final IoStatsAccessor compressedIoStatsAccessor = new CompressedIoStatsAccessor(ioStats);
    private final IoStatsAccessor compressedAndUncompressedIoStatsAccessor = new CompressedAndUncompressedIoStatsAccessor(ioStats);
    private final int compressionMode;
    
    /**
     * Cached on the first getInputStream/getOutputStream call and closed by close; they stay null
     * if never requested, which close tolerates.
     */
    private IoStatsAwareInputStream dataInput;
    private IoStatsAwareOutputStream dataOutput;

    public DefaultDataSocket(Socket socket,  boolean useBufferedStreams, int compressionMode) {
        this.useBufferedStreams = useBufferedStreams;
        this.compressionMode = compressionMode;
        if (socket == null) {
            throw new IllegalArgumentException("socket must not be null");
        }
        this.socket = socket;
    }

    @Override
    public Socket getSocket() {
        return socket;
    }

    @Override
    public IoStatsAwareInputStream getInputStream() throws IOException {
        if (dataInput == null) {
            dataInput = getInputStreamInternal();
        }
        return dataInput;
    }


    @Override
    public IoStatsAwareOutputStream getOutputStream() throws IOException {
        if (dataOutput == null) {
            dataOutput = getOutputStreamInternal();
        }
        return dataOutput;
    }

    private IoStatsAwareInputStream getInputStreamInternal() throws IOException {
    	final InputStream socketInputStream = socket.getInputStream();
    	final InputStream is;
    	final IoStatsAccessor rawAccessor;
    	switch (compressionMode) {
    	default:
    		logger.severe("instream:invalid compression-mode: " + compressionMode 
    				+ ", turning off compression" );
    		//$FALL-THROUGH$
    	case 0:
    		is = (useBufferedStreams)
    				? new BufferedInputStream(socketInputStream, DataIOUtil.STREAM_FILE_BUF_SIZE)
    		: socketInputStream;
    		// Without compression, wire bytes and caller bytes are the same, so a single wrapper
    		// reports through the combined accessor.
    		rawAccessor = compressedAndUncompressedIoStatsAccessor;
    		break;
    	case 10:
    	case 20:
    	{
    		final String logInfo = "remoteAddress=" + socket.getInetAddress().getHostAddress() + ", localPort=" + socket.getLocalPort();    		
    		// Two layers: the inner wrapper counts bytes as they come off the socket, before
    		// decompression, and the outer wrapper built below counts the decompressed bytes. No
    		// BufferedInputStream is added on this path.
    		final CompressInputStream cis = new CompressInputStream(
					new IoStatsAwareInputStream(socketInputStream, compressedIoStatsAccessor), compressionMode, logInfo);
    		is = cis;
    		rawAccessor = defaultIoStatsAccessor;
    		break;
    	}
    	}
    	return new IoStatsAwareInputStream(is, rawAccessor);
    }

    private IoStatsAwareOutputStream getOutputStreamInternal() throws IOException {
    	final OutputStream socketOutputStream = socket.getOutputStream();
    	final String logInfo = "remoteAddress=" + socket.getInetAddress().getHostAddress() + ", localPort=" + socket.getLocalPort();
    	final OutputStream os;
    	final IoStatsAccessor rawAccessor;
    	switch (compressionMode) {
    	default:
    		logger.severe("outstream:invalid compression-mode: " + compressionMode 
    				+ ", turning off compression");
    		//$FALL-THROUGH$
    	case 0:
    		os = (useBufferedStreams)
    				? new BufferedOutputStream(socketOutputStream, DataIOUtil.STREAM_FILE_BUF_SIZE)
    		: socketOutputStream;
    		rawAccessor = compressedAndUncompressedIoStatsAccessor;
    		break;
    	case 10:
    	case 20:
    	{
    		// Mirrors the input side: the inner wrapper counts compressed bytes sent to the
    		// socket, and the outer one counts the bytes callers write.
    		final CompressOutputStream cos = new CompressOutputStream(
    				new IoStatsAwareOutputStream(socketOutputStream, compressedIoStatsAccessor), compressionMode, logInfo);
    		os = cos;
    		rawAccessor = defaultIoStatsAccessor;
    		break;
    	}
    	}
    	return new IoStatsAwareOutputStream(os, rawAccessor); 
    }

    @Override
    public boolean isHealthy() {
        // Healthy means connected or at least bound, with neither direction shut down and the
        // socket not closed.
        return (socket.isConnected() || socket.isBound()) && !socket.isInputShutdown() && !socket.isOutputShutdown() && !socket.isClosed();
    }

    @Override
    public IoStats getIoStats() {
        return ioStats;
    }

    @Override
    public void close() throws IOException {
        // Output is closed first so buffered data is flushed while the socket is still open; the
        // nested finally blocks still close input and socket if this throws.
        try {
            if (dataOutput != null) {
                dataOutput.close();
            }
        } finally {
            try {
                if (dataInput != null) {
                    dataInput.close();
                }
            } finally {
                if (socket != null && !socket.isClosed()) {
                    try {
                        // SSLSocket does not support shutdownInput/shutdownOutput and throws
                        // UnsupportedOperationException, so half-closing is done only for plain
                        // sockets.
                        if (!(socket instanceof SSLSocket)) {
                            socket.shutdownInput();
                            socket.shutdownOutput();
                        }
                    } finally {
                        socket.close();
                    }
                    // Reports a close that left the socket open as an IOException to the caller.
                    if (!socket.isClosed()) {
                        throw new IOException("socket still open");
                    }
                }
            }
        }
    }

	@Override
	public boolean isClosed() {
		// The null case cannot arise through the constructor, which rejects a null socket.
		return socket == null || socket.isClosed();
	}

}
