package com.dynatrace.diagnostics.sdk.io;

import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.Deflater;

/**
 * Constants for CompressOutputStream and CompressInputStream
 * The streams will both do or accept the ChunkStart identifier and
 * Chunk end identifier and decompress chunks only between these identifiers.
 */
public class CompressionStreamConstants {

	private static final Logger log = Logger.getLogger(CompressionStreamConstants.class.getName());

	private static boolean deflateEnabled = true;
	
	// bytes that identify the beginning and end of a compression chunk
	public static final int CHUNK_START_IDENTIFIER = 0x00404000;
	public static final int CHUNK_END_IDENTIFIER =   0x40000040;

	/**
	 * This is the chunk payload limit for both streams. The reader rejects larger chunks, so
	 * sender and receiver must agree.
	 */
	public static final int COMPRESS_BUF_SIZE = 16384;
	public static final int COMPRESS_MIN_SIZE = 128;

	public static final int COMPRESSION_OFF = 0;
	/**
	 * Only used during handshake 
	 */
	public static final int COMPRESSION_OFF_TURN_ON_CAPABLE = 5;
	public static final int COMPRESSION_DEFLATE = 10;
	public static final int COMPRESSION_LZO = 20;
	
	public static final int COMPRESS_DEFAULT = COMPRESSION_LZO;
	
	
	private static final String[] modesTxt = {"Uncompressed", "Uncompressed, changeable by handshake", "Deflate", "LZO"};
	/**
	 * This array is index-aligned with modesTxt and ordered from lowest to highest compression.
	 * The next-lower and next-higher lookups depend on that order.
	 */
	private static final int[] modesNum = {COMPRESSION_OFF, COMPRESSION_OFF_TURN_ON_CAPABLE, COMPRESSION_DEFLATE, COMPRESSION_LZO};

	/**
	 * Gets the estimated maximum header size of the compressed data. The true header size depends on the input data
	 * and can vary, so this method returns an estimation.
	 * 
	 * In some situations (uncompressable data), the actual size of the returned data may be bigger than the width of
	 * the header! Please note that this is the size of the header plus
	 * the size of the compressed data! 
	 * 
	 * @param compressionMode compressionMode
	 * @return 1000 if compression mode was not recognized
	 */
	public static int getMaxHeaderSize(int compressionMode)
	{
		switch(compressionMode)
		{
		case COMPRESSION_OFF:
			return 0; // no overhead
		case COMPRESSION_DEFLATE:
			return 100;
		case COMPRESSION_LZO:
			// 16384 / 16 + 64 + 3 = 1091 bytes of headroom.
			return COMPRESS_BUF_SIZE/16+64+3;
		default:
			log.warning("unknown compression mode:"+compressionMode);
			return 1000; // should be big enough for all reasonable compression algorithms!!
		}
	}
	
	/**
	 * Returns the next lower (regarding compression performance) supported mode for given compression mode, or -1 if
	 * no such mode is available.
	 * 
	 * @param originalMode originalMode
	 * @return -1 if no such mode is available, 0 if next lower is no compression,or any other supported compression mode
	 */
	public static int getNextLowerPriorityMode(int originalMode)
	{
		int idx = getIndexOfMode(originalMode);
		
		// Index 0 is COMPRESSION_OFF, which has no lower mode. Unknown modes also give -1.
		if(idx == -1 || idx == 0) return -1;
		
		int mode = modesNum[idx-1];
		
		// The handshake-only mode is never returned, so stepping down from DEFLATE yields
		// COMPRESSION_OFF.
		if (mode == COMPRESSION_OFF_TURN_ON_CAPABLE) {
			return COMPRESSION_OFF;
		}

		return mode;
	}
	
	/**
	 * Returns the next higher (regarding compression performance) supported mode for given compression mode, or -1 if no
	 * such mode is available.
	 * 
	 * @param originalMode originalMode
	 * @return -1 if no such mode is available, or any other supported compression mode
	 */
	public static int getNextHigherPriorityMode(int originalMode)
	{
		int idx = getIndexOfMode(originalMode);
		
		if(idx == -1 || idx == modesNum.length -1) return -1;
		
		int mode = modesNum[idx+1];
		
		// Stepping up from COMPRESSION_OFF skips the handshake-only mode and yields DEFLATE. From
		// LZO the result is -1.
		if(mode == COMPRESSION_OFF_TURN_ON_CAPABLE)
		{
			return COMPRESSION_DEFLATE;
		}
		
		return mode;
	}

	/**
	 * Returns whether compression mode is working or not.
	 * 
	 * @param mode mode
	 * @return true or false
	 */
	public static boolean compressionModeWorking(int mode)
	{
		switch (mode)
		{
			case COMPRESSION_OFF:
			case COMPRESSION_OFF_TURN_ON_CAPABLE:
				return true;
			case COMPRESSION_DEFLATE:
				// Deflate
				try
				{
					// Constructing a Deflater probes whether it is available. The deflateEnabled
					// switch can still turn it off.
					new Deflater().end();
					return deflateEnabled;
				}
				catch (Exception ex)
				{
					log.log(Level.WARNING, "Unable to use Deflate compression!", ex);
					return false;
				}
			case COMPRESSION_LZO:
				// LZO
				try
				{
					// LZO counts as working only if lzoInit reports success. Any exception means
					// it is not working.
					return LZOCompression.lzoInit();
				}
				catch (Exception e)
				{
					return false;
				}
			default:
				// unsupported mode
				return false;
		}
	}
	

	/**
	 * Checks if give algorithm is supported.
	 * 
	 * @param id id
	 * @return true or false
	 */
	public static boolean haveCompressionMode(int id)
	{
		if (getCompressModeTxt(id) == null)
		{
			return false;
		}
		
		return true;
	}
	

    /**
	 * Get text description for given compression id.
	 * 
	 * @param id id
	 * @return text for given id or null if id is not available
	 */
	public static String getCompressModeTxt(int id)
	{
    	int res = -1;
		
		for (int i=0; i < modesNum.length && res == -1;i++) {
			if (modesNum[i] == id)
				res = i;
		}
		
		if (res == -1) {
			return null;
		}
		return modesTxt[res];
    }
	
	
	/**
	 * Gets the numeric id for a given TXT compression mode label.
	 * 
	 * @param txt compression mode label
	 * @return compression id for given label
	 */
	public static int getCompressModeNumeric(String txt)
	{
		if (txt == null) {
			return -1;
		}
    	int res = -1;
		
		for (int i = 0; i < modesTxt.length && res == -1; i++) {
			// Labels match case-insensitively.
			if (modesTxt[i].equalsIgnoreCase(txt)) {
				res = i;
			}
		}
		
		if (res == -1) {
			return -1;
		}
		return modesNum[res];
	}
	
	
	/**
	 * Gets the index of given compression mode in the modesNum[] array of supported compression modes, or -1
	 * if the compression mode is not supported.
	 * 
	 * @param mode mode
	 * @return -1 if the compression mode is not supported or the index
	 */
	private static int getIndexOfMode(int mode)
	{
		int idxOfCurrent = -1;
		for(int i =0; i < modesNum.length && idxOfCurrent == -1; i++) {
			if(modesNum[i] == mode) idxOfCurrent = i;
		}
		return idxOfCurrent;
	}


	public static boolean isValidCompressionMode(int modeReceived) {
		// This is only a range check, so unknown ids such as 7 still pass. haveCompressionMode
		// checks for a known id.
		if(modeReceived <0 || modeReceived > 500) {
			return false;
		}
		
		return true;
		
	}


	/**
	 * Enables or disables the use of Deflate compression.
	 *
	 * @param compression whether Deflate may be used
	 */
	public static void enableDeflate(boolean compression)
	{
		// This is a process-wide setting read only by compressionModeWorking. The stream
		// constructors do not consult it.
		deflateEnabled = compression;
	}
}
