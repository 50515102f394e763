package com.dynatrace.diagnostics.sdk.io;

import com.dynatrace.diagnostics.sdk.io.compressors.Compressor;
import com.dynatrace.diagnostics.sdk.io.compressors.CompressorFactory;
import com.dynatrace.diagnostics.sdk.io.streams.ChunkedOutputStream;
import com.dynatrace.diagnostics.sdk.io.streams.ConditionallyCompressingOutputStream;
import com.dynatrace.diagnostics.sdk.io.streams.ConditionallyDecompressingInputStream;
import com.dynatrace.diagnostics.sdk.io.streams.IoStatsAwareInputStream;
import com.dynatrace.diagnostics.sdk.io.streams.IoStatsAwareOutputStream;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Objects;
import java.util.logging.Logger;

import javax.net.ssl.SSLSocket;

/**
 * Wraps a connected {@link java.net.Socket} and provides input/output streams,
 * automatic stream buffering and stream compression.
 * 
 * <p/>
 * The input and output streams are returned wrapped into {@link IoStatsAwareInputStream} and {@link IoStatsAwareOutputStream}
 * to provide recording of read/written/transported bytes via {@link IoStats}.
 * 
 * <p/>
 * A call to {@link #close()} closes the socket, the input stream and the output stream given that the {@link #getInputStream()}
 * and {@link #getOutputStream()} methods have been called before.
 * 
 * @see Socket
 * @see IoStats
 * @see IoStatsAware
 * 
 * 
 */
public class DefaultDataSocket implements DataSocket {

	private static final Logger logger = Logger.getLogger(DefaultDataSocket.class.getName());
	private final Socket socket;
	private final boolean useBufferedStreams;
	private final IoStatsImpl ioStats = new IoStatsImpl();
	private final IoStatsAccessor defaultIoStatsAccessor = new DefaultIoStatsAccessor(ioStats);
	private final IoStatsAccessor compressedIoStatsAccessor = new CompressedIoStatsAccessor(ioStats);
	private final IoStatsAccessor compressedAndUncompressedIoStatsAccessor = new CompressedAndUncompressedIoStatsAccessor(ioStats);
	private final CompressionMode compressionMode;

	private IoStatsAwareInputStream _inStream;
	private IoStatsAwareOutputStream _outStream;
	private DataInput _dataInput;
	private DataOutput _dataOutput;
	final String logInfo;

	/**
	 * Creates a new instance.
	 * 
	 * @param socket
	 *            the wrapped Socket
	 * @param useBufferedStreams
	 *            when true, use buffering for the output and input streams
	 * 
	 */
	public DefaultDataSocket(Socket socket, boolean useBufferedStreams, CompressionMode compressionMode) {
		this.useBufferedStreams = useBufferedStreams;
		// A null mode throws NullPointerException here, before the socket check, so a call with
		// both arguments null reports the mode and not the socket.
		this.compressionMode = Objects.requireNonNull(compressionMode);
		if (socket == null) {
			throw new IllegalArgumentException("socket must not be null");
		}
		this.socket = socket;
		// Socket.getInetAddress() returns null for an unconnected socket, so the socket must
		// already be connected or this line throws NullPointerException.
		this.logInfo = "remoteAddress=" + socket.getInetAddress().getHostAddress() + ", localPort=" + socket.getLocalPort();
	}

	@Override
	public Socket getSocket() {
		return this.socket;
	}

	/**
	 * Returns the input stream of the wrapped Socket.
	 * 
	 * If buffered streams are enabled, the input stream is wrapped into a {@link BufferedInputStream},
	 * otherwise {@link Socket#getInputStream()} is used.
	 * 
	 * If compression is enabled, wraps a {@link ConditionallyDecompressingInputStream} around the stream.
	 * 
	 * 
	 * 
	 * @return the stream
	 * @throws IOException
	 * 
	 */
	@Override
	public IoStatsAwareInputStream getInputStream() throws IOException {
		// The stream is built on the first call and cached. Later calls return the same wrapper,
		// and close() can close it. Building a second wrapper would split buffered data between
		// two buffers.
		if (_inStream == null) {
			_inStream = getInputStreamInternal();
		}

		return _inStream;

	}

	/**
	 * Returns the output stream of the wrapped Socket.
	 * 
	 * If buffered streams are enabled, the output stream is wrapped into a {@link BufferedOutputStream},
	 * otherwise {@link Socket#getOutputStream()} is used directly.
	 * 
	 * If compression is enabled, a {@link ConditionallyCompressingOutputStream} instance is used.
	 * 
	 * 
	 * @return the stream
	 * @throws IOException
	 */
	@Override
	public IoStatsAwareOutputStream getOutputStream() throws IOException {
		if (_outStream == null) {
			_outStream = getOutputStreamInternal();
		}

		return _outStream;
	}

	@Override
	public synchronized DataInput getDataInput() throws IOException {
		if (_dataInput == null) {
			_dataInput = new DataInputStreamDataInput(getInputStream());
		}
		return _dataInput;
	}

	@Override
	public synchronized DataOutput getDataOutput() throws IOException {
		if (_dataOutput == null) {
			_dataOutput = new DataOutputStreamDataOutput(getOutputStream());
		}
		return _dataOutput;
	}

	private IoStatsAwareInputStream getInputStreamInternal() throws IOException {

		InputStream socketInputStream = socket.getInputStream();
		// The 16 KiB buffer sits directly on the socket, below any decompression and below the
		// compressed-bytes counter.
		socketInputStream = useBufferedStreams ? new BufferedInputStream(socketInputStream, 16 * 1024) : socketInputStream;

		String logInfo = "remoteAddress=" + socket.getInetAddress().getHostAddress() + ", localPort=" + socket.getLocalPort();


		InputStream is;
		IoStatsAccessor rawAccessor;
		Compressor compressor = CompressorFactory.getCompressor(this.compressionMode);
		// With compression on, two stats wrappers are stacked. The inner one counts the compressed
		// bytes taken from the wire. The outer one counts the decompressed bytes handed to the
		// caller.
		switch (this.compressionMode) {
		case COMPRESSION_DEFLATE:
		case COMPRESSION_LZ4:
		case COMPRESSION_LZO:
			is = new ConditionallyDecompressingInputStream(compressor, new IoStatsAwareInputStream(socketInputStream, compressedIoStatsAccessor), logInfo);
			rawAccessor = defaultIoStatsAccessor;

			break;
		// The missing break is deliberate: an unknown mode is logged and then handled like
		// COMPRESSION_OFF.
		default:
			logger.severe("instream:invalid compression-mode: " + compressionMode+", turning off compression");
		case COMPRESSION_OFF:
			is = socketInputStream;
			// With no compression, a single wrapper counts each byte as both compressed and
			// uncompressed, so both counter pairs stay equal.
			rawAccessor = this.compressedAndUncompressedIoStatsAccessor;
			break;

		}
		return new IoStatsAwareInputStream(is, rawAccessor);

	}

	private IoStatsAwareOutputStream getOutputStreamInternal() throws IOException {

		OutputStream socketOutputStream = socket.getOutputStream();

		OutputStream os;
		Compressor compressor = CompressorFactory.getCompressor(this.compressionMode);

		IoStatsAccessor rawAccessor;
		String logInfo = "remoteAddress=" + socket.getInetAddress().getHostAddress() + ", localPort=" + socket.getLocalPort();

		switch (compressionMode) {
		case COMPRESSION_DEFLATE:
		case COMPRESSION_LZ4:
		case COMPRESSION_LZO:
			// From outside in, the chain is compressor, then the compressed-bytes counter, then
			// the optional 16 KiB buffer, then the socket. The counter therefore counts bytes
			// handed to the buffer, whether or not they have been flushed yet.
			ChunkedOutputStream cos = new ConditionallyCompressingOutputStream(compressor, getCompressStreamWithStats(socketOutputStream), logInfo);
			os = cos;
			rawAccessor = defaultIoStatsAccessor;
			break;
		default:
			// Like the input side, an unknown mode falls through to the uncompressed path after
			// logging.
			logger.severe("outstream:invalid compression-mode: " + compressionMode+", turning off compression");
		case COMPRESSION_OFF:
			os = getOutputStream(socketOutputStream);
			rawAccessor = this.compressedAndUncompressedIoStatsAccessor;
			break;

		}
		return new IoStatsAwareOutputStream(os, rawAccessor);

	}

	private IoStatsAwareOutputStream getCompressStreamWithStats(OutputStream socketOutputStream) {
		return new IoStatsAwareOutputStream(getOutputStream(socketOutputStream), compressedIoStatsAccessor);
	}

	private OutputStream getOutputStream(OutputStream socketOutputStream) {
		return useBufferedStreams ? new BufferedOutputStream(socketOutputStream, 16 * 1024) : socketOutputStream;
	}

	@Override
	public boolean isHealthy() {
		// Every shutdown direction and the closed state make the socket unhealthy, even if it is
		// still connected or bound.
		return (socket.isConnected() || socket.isBound()) && !socket.isInputShutdown() && !socket.isOutputShutdown() && !socket.isClosed();
	}

	/**
	 * Returns the current number of transported bytes on the socket. The value contains the total bytes written and read via this instance.
	 * 
	 * 
	 * @return the number of bytes transported.
	 */
	@Override
	public IoStats getIoStats() {
		return ioStats;
	}

	/**
	 * Closes the input stream and output stream (iff they have been called before) and also closes the wrapped socket.
	 * 
	 * @throws IOException
	 */
	@Override
	public void close() throws IOException {
		try {
			//close output stream if it was used
			if (_outStream != null) {
				// Output is closed before input, so its buffered data is flushed while the socket
				// is still open, and both are closed before the socket. Only streams that were
				// requested are closed.
				_outStream.close();
			}
		} finally {
			try {
				//close input stream if it was used
				if (_inStream != null) {
					_inStream.close();
				}
			} finally {
				// A socket that is already closed, possibly by closing its streams above, is left
				// as it is.
				if (socket != null && !socket.isClosed()) {
					try {
						// SSLSocket throws UnsupportedOperationException from shutdownInput and
						// shutdownOutput, so only plain sockets are half-closed first.
						if (!(socket instanceof SSLSocket)) {
							socket.shutdownInput();
							socket.shutdownOutput();
						}
					} finally {
						socket.close();
					}
					// Anything other than a closed socket after close() is reported as an
					// IOException instead of being ignored.
					if (!socket.isClosed())
						throw new IOException("socket still open");
				}
			}
		}

	}

	@Override
	public boolean isClosed() {
		return socket == null || socket.isClosed();
	}

}
