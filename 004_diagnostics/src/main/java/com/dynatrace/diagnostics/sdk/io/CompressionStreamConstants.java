package com.dynatrace.diagnostics.sdk.io;

import com.dynatrace.diagnostics.sdk.io.compressors.CompressorFactory;

public class CompressionStreamConstants {

	public final static int CHUNK_START_IDENTIFIER = 0x404000; // identifies the begin of a compression data block
	public final static int CHUNK_END_IDENTIFIER = 0x40000040; // identifies the end of a compression data block
	
	public final static int COMPRESS_BUF_SIZE = 16*1024; // max amount of data, after stream-compression applied on, to be sent together in AgentResultMessage packet (in bytes)
	public final static int COMPRESS_MIN_SIZE = 128; 	// minimum of data to compress

	/** ids of {@link CompressionMode#COMPRESSION_DEFLATE} and {@link CompressionMode#COMPRESSION_LZO}, as constants for switch labels */
	public static final int COMPRESSION_DEFLATE = 10;
	public static final int COMPRESSION_LZO = 20;

	/**
	 * Gets the estimated maximum header size of the compressed data. The true header size depends on the input data
	 * and can vary, so this method returns an estimation.
	 * 
	 * @param compressionMode compressionMode
	 * @return 1000 if compression mode was not recognized
	 */
	public static int getMaxHeaderSize(int compressionMode) {
		if (compressionMode == CompressionMode.COMPRESSION_OFF.getId()) {
			return 0; // no overhead
		} else if (compressionMode == COMPRESSION_DEFLATE) {
			return 100;
		} else if (compressionMode == COMPRESSION_LZO) {
			return COMPRESS_BUF_SIZE / 16 + 64 + 3;
		}
		return 1000; // should be big enough for all reasonable compression algorithms
	}
	
	/**
	 * Read once at class initialization and defaults to LZO (20); a non-numeric property value
	 * makes class initialization fail with NumberFormatException.
	 */
	public final static int COMPRESS_DEFAULT_ID = Integer.valueOf( System.getProperty("com.dynatrace.diagnostics.communication.defaultcompression", 
			String.valueOf(CompressionMode.COMPRESSION_LZO.id)) );

	/**
	 * Gets the next compression mode with lower priority. E.g. LZ4 < LZO
	 * 
	 * @return Next compression mode with lower priority. If none could be found, -1 is returned
	 */
	public static int getNextLowerPriorityMode( int currentCompressMode ) {
		CompressionMode nextMode = CompressionMode.getNextLowerPriorityMode(currentCompressMode);
		if (nextMode == null) {
			return -1;
		} else {
			return nextMode.id;
		}
	}
    
	/**
     * Get the next higher priority compression mode. Higher priority means, that this mode is preferred over the given one.
     * E.g. if the current mode is LZ4, then we get back LZO.
     * @return Next compression mode with higher priority. If none could be found, -1 is returned
     */
	public static int getNextHigherPriorityMode( int currentCompressMode ) {
		CompressionMode nextMode = CompressionMode.getNextHigherPriorityMode(currentCompressMode);
		if (nextMode == null) {
			return -1;
		} else {
			return nextMode.id;
		}
	}

	public static boolean compressionModeWorking(CompressionMode mode) {
		return CompressorFactory.testCompression(mode);
	}

	/**
	 * An unknown id returns false without running a compression test.
	 */
	public static boolean compressionModeWorking(int currentCompressMode) {
		CompressionMode mode = CompressionMode.getCompressionMode(currentCompressMode);
		if (mode != null) {
			return compressionModeWorking(mode);
		}
		return false;
	}

	/**
	 * True only for the ids of the five declared modes.
	 */
	public static boolean haveCompressionMode(int c) {
		return (CompressionMode.getCompressionMode(c)!=null);
	}
	
    /**
     * Returns the human readable name of the compression type. For example LZO.
     * @return the name or null when the mode does not exist
     */
    public static String getCompressModeTxt(int compressMode) {
    	CompressionMode compressionMode = CompressionMode.getCompressionMode(compressMode);
        if (compressionMode != null) {
            return compressionMode.getName();
        } else {
        	return null;
        }
    }	

	/**
	 * A range check only: an id such as 7 is accepted here although haveCompressionMode(7) is
	 * false.
	 */
	public static boolean isValidCompressionMode(int modeReceived) {
		if (modeReceived >= CompressionMode.COMPRESSION_OFF.getId() && modeReceived <= 500) {
			return true;
		} else {
			return false;
		}
	}
}
