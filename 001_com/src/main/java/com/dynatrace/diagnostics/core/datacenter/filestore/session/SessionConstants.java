/*
 * Shared constants for the session file store: file and directory names, the fixed byte layout of
 * the session header and info block, format versions, and magic values that mark files, paths,
 * nodes and subpaths.
 */
package com.dynatrace.diagnostics.core.datacenter.filestore.session;

import com.dynatrace.diagnostics.util.modern.DebugFlagUtils.DebugFlag;
import com.dynatrace.diagnostics.util.modern.DebugFlagUtils;
import com.dynatrace.diagnostics.core.datacenter.serapi.Range;
import com.dynatrace.diagnostics.util.compatible.Strings;

/*  
 * SessionConstants
 */
public interface SessionConstants {

	String SESSION_FILE_SUFFIX             = ".dtsf";
	String SESSION_FILE_NAME               = "session" + SESSION_FILE_SUFFIX;
	/**
	 * Resolves to the same name as SESSION_FILE_NAME, session.dtsf, while the current header file
	 * is metaSession.dtsf.
	 */
	String SESSION_HEADER_FILE_NAME_PRE30  = "session" + SESSION_FILE_SUFFIX;
	String SESSION_HEADER_FILE_NAME        = "metaSession" + SESSION_FILE_SUFFIX;
	String SESSION_DIR_SUFFIX              = ".session";
	String MEMORY_DUMP_DIR_SUFFIX          = ".memdump";
	String THREAD_DUMP_DIR_SUFFIX          = ".threaddump";
	String SAMPLING_DIR_SUFFIX             = ".sampling";

	int SESSION_HEADER_SIZE               = 40;
	int SESSION_INFO_DATE_INFOS           = 36; // total size before the time info...
	/**
	 * The info fields are eight-byte slots after the 40-byte header: start date at 56, end date at
	 * 64, path min start at 72, path max start at 80, size at 88 and path count at 96.
	 */
	int OFFSET_SESSION_INFO_START_DATE    = SESSION_HEADER_SIZE + 16;
	int OFFSET_SESSION_INFO_END_DATE      = SESSION_HEADER_SIZE + 24;
	int OFFSET_SESSION_INFO_PATH_MIN_START_TIME = SESSION_HEADER_SIZE + 32;
	int OFFSET_SESSION_INFO_PATH_MAX_START_TIME = SESSION_HEADER_SIZE + 40;
	/**
	 * SessionTimeSeriesUpdateFileWriter.performFixup writes the total session size as a long at
	 * this offset.
	 */
	int OFFSET_SESSION_INFO_SIZE          = SESSION_HEADER_SIZE + 48;
	int OFFSET_SESSION_INFO_PATH_COUNT    = SESSION_HEADER_SIZE + 56;
	int SESSION_HEADER_INFO_BYTES_V1      = 1024;
	int SESSION_HEADER_INFO_BYTES_V2      = 10 * 1024;
	/**
	 * The info block sizes exclude the header: 1024 - 40 = 984 bytes for V1 and 10240 - 40 = 10200
	 * for V2.
	 */
	int SESSION_INFO_BYTES_V1             = SESSION_HEADER_INFO_BYTES_V1 - SESSION_HEADER_SIZE;
	int SESSION_INFO_BYTES_V2             = SESSION_HEADER_INFO_BYTES_V2 - SESSION_HEADER_SIZE;

	int MAJOR_VERSION = 1;
	int MINOR_VERSION = 4;
	
	/**
	 * Computed when the interface initializes, by packing the signature's ASCII bytes through
	 * ByteHelpers.
	 */
	long MAGIC_BYTES     = ByteHelpers.stringSignatureToLong("DTSfFstd");
	long PATH_MAGIC_BYTES_LONG = 164190420614599752L;
	int NODE_MAGIC_BYTES   = 0x4E6F4465;
	int SUBPATH_START_MAGIC_BYTES   = Strings.asciiToInt("Sp.S");
	int SUBPATH_END_MAGIC_BYTES   = Strings.asciiToInt("Sp.E");

	int PATH_MAJOR_VERSION = 1;
	/**
	 * MINOR_VERSION 4 sits at the upper bound of this range.
	 */
	Range<Integer> ACCEPT_MINORS = new Range<Integer>(0, 4);

	String API_STRING_INDEX_FILE     = "apiCache.dtsf";
	String API_PRIORITY_INDEX_FILE   = "apiPriorityCache.dtsf";

	int PATH_FLAG_DEFECTIVE = 0x00000020;

	int POOL_FILE_SIZE_OFFSET = 16;

	/** When set, a session file's channel is forced to disk before it is closed. */
	DebugFlag FORCE_CHANNEL_ON_CLOSE = DebugFlagUtils.getBooleanFlag("com.dynatrace.diagnostics.filestore.forceChannelOnClose", false);
	
}
