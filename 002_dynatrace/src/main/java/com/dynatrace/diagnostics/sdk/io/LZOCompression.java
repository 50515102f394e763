/*
 * Loads a native LZO library once per JVM and exposes its compression through ByteArrayCompressor
 * and through static helpers. lzoInit first honours a disabling system property. It then picks a
 * root directory, either the platform-root property or the canonical working directory, and tries
 * <root>/tools/lib and then <root>/lib, stepping up one level when the root ends in client, server
 * or collector. A load counts only when the native init returns 0, and the outcome is cached in
 * two static flags so later calls skip the file system. The compress and decompress wrappers call
 * native methods, which throw UnsatisfiedLinkError unless a load succeeded first.
 */
package com.dynatrace.diagnostics.sdk.io;

import java.io.File;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class LZOCompression implements ByteArrayCompressor {

	private static final Logger logger = Logger.getLogger(LZOCompression.class.getName());

	/**
	 * System.mapLibraryName turns this into a platform file name, for example libJavaMiniLZO.so on
	 * Linux or JavaMiniLZO.dll on Windows.
	 */
	private static final String LIB_NAME = "JavaMiniLZO";

	public static final String PROPERTY_PLATFORM_ROOT = "com.dynatrace.diagnostics.platformroot";
	public static final String PROPERTY_LZO_DISABLE = "com.dynatrace.diagnostics.disableLZO";

	/**
	 * Of these natives, the class itself calls only init, dynMemCompress and dynMemDecompress.
	 */
	@SuppressWarnings("unused")
	private static native int init();

	@SuppressWarnings("unused")
	private static native int getMaxInSize();

	@SuppressWarnings("unused")
	private static native int getMaxOutSize();

	@SuppressWarnings("unused")
	private static native int compress(byte[] src, int srcOffset, int srcLen, byte[] dest);

	@SuppressWarnings("unused")
	private static native int decompress(byte[] src, int srcOffset, int srcLen, byte[] dest);

	@SuppressWarnings("unused")
	private static native int decompressSafe(byte[] src, int srcOffset, int srcLen, byte[] dest);

	@SuppressWarnings("unused")
	private static native int dynMemCompress(byte[] src, int srcOffset, int srcLen, byte[] dest);

	@SuppressWarnings("unused")
	private static native int dynMemDecompress(byte[] src, int srcOffset, int srcLen, byte[] dest);

	@SuppressWarnings("unused")
	private static native int dynMemDecompressSafe(byte[] src, int srcOffset, int srcLen, byte[] dest);

	/**
	 * isInitialized marks that a final answer exists, and initStatus holds that answer, which
	 * every later call returns.
	 */
	private static boolean isInitialized = false;
	private static boolean initStatus = false;

	public static boolean lzoInit() {
		if (isInitialized) {
			return initStatus;
		}

		String val = System.getProperty(PROPERTY_LZO_DISABLE);
		String rootDir = System.getProperty(PROPERTY_PLATFORM_ROOT);

		// Only the exact, case-sensitive value true disables loading. The decision is cached, so
		// setting the property later has no effect.
		if (val != null && val.equals("true")) {
			logger.info("use of LZO compression disabled by system property " + PROPERTY_LZO_DISABLE);
			initStatus = false;
			isInitialized = true;
			return false;
		}

		String libPath = "";
		if (rootDir == null) {
			File dir;
			try {
				// Without the root property, the canonical form of the working directory is used.
				// If that fails, the root becomes empty.
				dir = new File(".");
				rootDir = dir.getCanonicalPath();
			} catch (IOException e) {
				logger.log(Level.FINE, "error loading LZO library from:" + libPath + ". "
						+ e.getClass().getName() + ": " + e.getMessage());
				rootDir = "";
			}
		}

		String mapped = System.mapLibraryName(LIB_NAME);

		try {

			libPath = rootDir;

			// The parent here is resolved from rootDir.
			// Example: rootDir /opt/x/server gives /opt/x/tools/lib/<lib>.
			if (!libPath.endsWith("jloadtrace")) {
				if (libPath.endsWith("client") || libPath.endsWith("server") || libPath.endsWith("collector")) {
					File dir = new File(libPath, "..");
					libPath = dir.getCanonicalPath();
				}
			}

			libPath += File.separatorChar + "tools" + File.separatorChar + "lib" + File.separatorChar + mapped;

			System.load(libPath);
			// A non-zero result here, or a load error, leaves both flags unset and falls through
			// to the second location.
			int result = init();
			if (result == 0) {
				logger.fine("sucessfully loaded and initialized LZO libraray from " + libPath);
				initStatus = true;
				isInitialized = true;
				return true;
			} else {
				logger.fine("didnt find lzo-lib in:" + libPath);
			}

		} catch (UnsatisfiedLinkError ex) {
			logger.log(Level.FINE, "Can't load LZO library from:" + libPath + ". "
					+ ex.getClass().getName() + ": " + ex.getMessage());

		} catch (IOException e) {
			logger.log(Level.FINE, "Error loading LZO library from:" + libPath + ". "
					+ e.getClass().getName() + ": " + e.getMessage());
		}

		try {

			// Works from the unmodified rootDir, not from the first attempt's path. For example,
			// rootDir /opt/x/server gives /opt/x/lib/<lib>.
			if (rootDir.endsWith("client") || rootDir.endsWith("server") || rootDir.endsWith("collector")) {
				File dir = new File(rootDir);
				rootDir = dir.getParent();
			}

			libPath = rootDir + File.separatorChar;

			libPath += "lib" + File.separatorChar + mapped;
			java.lang.System.load(libPath);

			int result = init();
			if (result == 0) {
				logger.fine("sucessfully loaded and initialized LZO libraray from " + libPath);
				initStatus = true;
				return true;
			} else {
				logger.log(Level.INFO, "didnt find lzo-lib in:" + libPath);
				initStatus = false;
				return false;
			}

		} catch (UnsatisfiedLinkError ex) {
			logger.log(Level.FINE, "Can't load LZO library from:" + libPath + ". "
					+ ex.getClass().getName() + ": " + ex.getMessage());
			initStatus = false;
			return false;
		} finally {
			isInitialized = true;
		}

	}

	/**
	 * Uses the dynMem native variant and hands its int result back unchanged. ba_compress
	 * delegates here, and ba_decompress delegates to lzoDecompress in the same way.
	 */
	public static int lzoCompress(byte[] src, int srcOffset, int srcLen, byte[] dest) {
		return dynMemCompress(src, srcOffset, srcLen, dest);
	}

	public static int lzoDecompress(byte[] src, int srcOffset, int srcLen, byte[] dest) {
		return dynMemDecompress(src, srcOffset, srcLen, dest);
	}

	public String getAlgorithmName() {
		return "LZO";
	}

	public boolean init(Object param) throws IOException {
		return lzoInit();
	}

	public int ba_compress(byte[] src, int srcoffset, int srclength, byte[] dst) throws IOException {
		return lzoCompress(src, srcoffset, srclength, dst);
	}

	public int ba_decompress(byte[] src, int srcoffset, int srclength, byte[] dst, int dstlength)
			throws IOException {
		return lzoDecompress(src, srcoffset, srclength, dst);
	}

}
