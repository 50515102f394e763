package com.dynatrace.diagnostics.sdk.io.compressors;

import com.dynatrace.diagnostics.sdk.io.ByteArrayCompressor;

import java.io.File;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 *	This is the wrapper for the native LZO-implementation in the library JavaMiniLZO.
 *	The native methods should only be called after lzoInit() was called.
 *
 *	The native lib is searched in the tools/lib and lib directories below the platform root.
 */
public class LZOCompression implements ByteArrayCompressor{
	
	private final static Logger logger = Logger.getLogger(LZOCompression.class.getName());

	private final static String LIB_NAME = "JavaMiniLZO";
	
	public static final String PROPERTY_PLATFORM_ROOT = "com.dynatrace.diagnostics.platformroot";

	public static final String PROPERTY_LZO_DISABLE   = "com.dynatrace.diagnostics.disableLZO";
	
	/**
	 * Shared by all users. Once isInitialized is set, lzoInit returns initStatus and never
	 * retries, even after a failure.
	 */
	private static boolean isInitialized = false;
	private static boolean initStatus = false;
	
	
	/*****************************************************************
	*
	*	native methods
	*
	*****************************************************************/
	
	/**	init 
	*	prepares lzo library
	*	return: 0 on success
	**/
	private static native int init();

	/**	getMaxInSize 
	*	returns max input size for compression
	*	return: max in size
	**/
	private static native int getMaxInSize();
	
	/**	getMaxOutSize 				
	*	returns max output size for compression
	*	return: max out size
	**/
	private static native int getMaxOutSize();
	
	/**	compress 
	*	compresses the given byte[] src at offset and length in len and puts it into byte[] dest  
	*	dest must have a buffer size of at least len from src + 64 + len from src / 16 + 3
	* 		src			-	input bytes
	* 		srcOffset	-	offset of data in src which will be compressed
	* 		srcLen			-	length of data in src which will be compressed
	* 		dest			-	output bytes
	*	return: number of bytes of output data
	**/
	private static native int compress(byte[] src, int srcOffset, int srcLen, byte[] dest);
	
	/*
	* decompress
	*      decompresses the given byte[] src at offset and length in len and puts it into byte[] dest
	*      the memory at byte[] dest MUST have the correct size, used for compressing.
	*              src                     -               input bytes
	*               srcOffset       -               offset of data in src which will be decompressed
	*               srcLen                  -               length of data in src which will be decompressed
	*               dest                    -               output bytes
	*      return: number of bytes of output data
	*/
	private static native int decompress(byte[] src, int srcOffset, int srcLen, byte[] dest);
	
	/*
	* decompressSafe
	*      decompresses the given byte[] src at offset and length in len and puts it into byte[] dest
	*              src                     -               input bytes
	*               srcOffset       -               offset of data in src which will be decompressed
	*               srcLen                  -               length of data in src which will be decompressed
	*               dest                    -               output bytes
	*      return: number of bytes of output data
	*/
	private static native int decompressSafe(byte[] src, int srcOffset, int srcLen, byte[] dest);
	
	/**	dynMemCompress 
	*	same as compress, but uses dynamically allocated memory in the library
	**/
	private static native int dynMemCompress(byte[] src, int srcOffset, int srcLen, byte[] dest);
	
	
	/**	dynMemDecompress 
	*	same as decompress, but uses dynamically allocated memory in the library
	**/
	private static native int dynMemDecompress(byte[] src, int srcOffset, int srcLen, byte[] dest);
	
	
	/*
	* dynMemDecompressSafe
	*      decompresses the given byte[] src at offset and length in len and puts it into byte[] dest using dynamically allocated memory
	*/	
	private static native int dynMemDecompressSafe(byte[] src, int srcOffset, int srcLen, byte[] dest);

	
	/*****************************************************************
	*
	*	init methods
	*
	*****************************************************************/
	
	/**
	*	This method LOADS the library, see javadoc of init(..)
	**/
	public static boolean lzoInit()
	{
		/**
		 *	check if lzo was loaded yet (isInitialized)
		 *	check if lzo is disabled by system property com.dynatrace.diagnostics.disableLZO
		 *	use the platform root given by com.dynatrace.diagnostics.platformroot, or the current directory otherwise
		 */
		if(isInitialized) {
			return initStatus;
		}

		String val = System.getProperty(LZOCompression.PROPERTY_LZO_DISABLE);
		String rootDir = System.getProperty( PROPERTY_PLATFORM_ROOT ); 
		// Only the exact string "true" disables LZO. This failure is cached like any other.
		if((val!= null)&&(val.equals("true"))) {
			logger.info("use of LZO compression disabled by system property " + LZOCompression.PROPERTY_LZO_DISABLE);
			initStatus = false;
			isInitialized = true;
			return false;
		}
		String libPath = "";
		// Without the root property the canonical working directory becomes the root; if that
		// fails, the root is empty.
		if(rootDir == null){
			try{
				File dir = new File(".");
				rootDir = dir.getCanonicalPath();
			}
			catch(IOException e){
                logger.log(Level.FINE, "error loading LZO library from:" + libPath + ". " + e.getClass().getName() + ": " + e.getMessage() );
				rootDir = "";
			}
		}
        // Platform file name, e.g. libJavaMiniLZO.so on Linux or JavaMiniLZO.dll on Windows.
        String mapped = System.mapLibraryName(LIB_NAME);
		try{
			libPath = rootDir;
			// First location: for a root ending in client, server or collector, the base becomes
			// the parent of rootDir. Example: root /opt/x/server gives
			// /opt/x/tools/lib/libJavaMiniLZO.so.
			if (!libPath.endsWith("jloadtrace") && (libPath.endsWith("client") || libPath.endsWith("server") || libPath.endsWith("collector"))) {
			    File dir = new File(rootDir, "..");
			    libPath = dir.getCanonicalPath();
			}
			libPath = libPath + File.separatorChar + "tools" + File.separatorChar + "lib" + File.separatorChar + mapped;

			// System.load needs an absolute path and throws UnsatisfiedLinkError if the file
			// cannot be loaded; that is caught so the second location is tried.
			System.load( libPath );
			int result = init();
			// Success needs both the load and a native init result of 0. A nonzero result falls
			// through to the second location.
			if(result == 0){
			    logger.fine("sucessfully loaded and initialized LZO libraray from " + libPath );
			    initStatus = true;
			    isInitialized = true;
			    return true;
			}
			logger.fine("didnt find lzo-lib in:" + libPath );
		}
		catch(UnsatisfiedLinkError ex) {
            logger.log(Level.FINE, "Can't load LZO library from:" + libPath + ". " + ex.getClass().getName() + ": " + ex.getMessage() );
		}
		catch(IOException e){
            logger.log(Level.FINE, "Error loading LZO library from:" + libPath + ". " + e.getClass().getName() + ": " + e.getMessage() );
		}
		// Second location: a trailing client, server or collector is stripped from rootDir itself.
		// Example: /opt/x/server gives /opt/x/lib/libJavaMiniLZO.so.
		try{
			if (rootDir.endsWith("client") || rootDir.endsWith("server") || rootDir.endsWith("collector")) {
			    File dir = new File(rootDir);
			    rootDir = dir.getParent();			
			}
			libPath = rootDir + File.separatorChar;
			libPath = libPath + "lib" + File.separatorChar + mapped;

			System.load( libPath );
			int result = init();
			if(result == 0){
			    logger.fine("sucessfully loaded and initialized LZO libraray from " + libPath );
			    initStatus = true;
			    return true;
			}
			logger.log(Level.INFO, "didnt find lzo-lib in:" + libPath );
			initStatus = false;
			return false;			
		}
		catch(UnsatisfiedLinkError ex) {
            logger.log(Level.FINE, "Can't load LZO library from:" + libPath + ". " + ex.getClass().getName() + ": " + ex.getMessage() );
			initStatus = false;
			return false;
		}
		finally {
			// Runs on every exit from the second attempt, so a failed load is never retried.
			isInitialized = true;
		}
	}
	
	/*****************************************************************
	*
	*	lzo de/compression methods
	*
	*****************************************************************/
	
	public static int lzoCompress(byte[] src, int srcOffset, int srcLen, byte[] dest)
	{
		// Native methods are linked only after lzoInit succeeded; before that, this throws
		// UnsatisfiedLinkError.
		return(dynMemCompress(src, srcOffset, srcLen, dest));
	}
	
	/**
	 * dest must have the size used when compressing, per the native decompress contract above.
	 */
	public static int lzoDecompress(byte[] src, int srcOffset, int srcLen, byte[] dest)
	{
		return(dynMemDecompress(src, srcOffset, srcLen, dest));
	}
	

	/****************************************************************
	 *	implementation of ByteArrayCompressor Interface
	 ****************************************************************/
	
	public String getAlgorithmName() {
		return "LZO";
	}

	/**
	 * data is ignored. Repeat calls return the cached lzoInit outcome.
	 */
	public boolean init( Object data ) throws java.io.IOException {
		return(lzoInit());
	}
	
	public int ba_compress(byte[] src, int srcOffset, int srcLen, byte[] dest) throws java.io.IOException {
		return(lzoCompress(src, srcOffset, srcLen, dest));	
	}
	
	/**
	 * destLen is not passed to the native call.
	 */
	public int ba_decompress(byte[] src, int srcOffset, int srcLen, byte[] dest, int destLen) throws java.io.IOException {
		return(lzoDecompress(src, srcOffset, srcLen, dest));	
	}

	
	
}
