package com.dynatrace.diagnostics.sdk.sessions;

import java.io.File;

/**
 * Meta data of a stored session: what it holds, where it lies and in which state it is.
 * <br>
 * The ordinals of the enums travel in requests and files ({@code fromOrd}): new constants go at
 * the end.
 */
public interface SessionMetaDataInterface {

	/** What a stored session holds */
	enum StoredSessionType {
		purepath,
		memdump_simple,
		memdump_extended,
		memdump_selective,
		threaddump,
		sampling,
		visit;

		public static StoredSessionType fromOrd(int ord) {
			if (ord < 0 || ord >= values().length) {
				return purepath;
			}
			return values()[ord];
		}

		/**
		 * The name the type is known by in texts and folder names, null for no type.
		 */
		public static String getName(StoredSessionType type) {
			return type == null ? null : type.name();
		}
	}

	/** State of a stored session */
	enum State {
		inprogress,
		finished,
		incomplete,
		corrupt;

		public static State fromOrd(int ord) {
			if (ord < 0 || ord >= values().length) {
				return corrupt;
			}
			return values()[ord];
		}
	}

	/** Which meta data class describes the session, for reading it back */
	enum SessionMetaDataDynamicType {
		PurePathSessionInfo,
		DumpMainInfo,
		MemoryDumpMainInfo,
		ThreadDumpMainInfo,
		SamplingDumpMainInfo,
		/** plain stored session meta data */
		SessionMetaData,
		VisitSessionInfo;

		/** Whether the session is a dump of resources (memory, threads, sampling). */
		public boolean isResourceDump() {
			return this == DumpMainInfo || this == MemoryDumpMainInfo || this == ThreadDumpMainInfo || this == SamplingDumpMainInfo;
		}

		public static SessionMetaDataDynamicType fromOrd(int ord) {
			if (ord < 0 || ord >= values().length) {
				return null;
			}
			return values()[ord];
		}
	}

	StoredSessionType getType();

	/** Which meta data class describes the session, for reading it back. */
	SessionMetaDataDynamicType getSessionMetaDataDynamicType();

	String getKeyId();

	String getName();

	String getDescription();

	State getState();

	File getDirectory();

	long getBeginTimestamp();

	long getEndTimestamp();

	long getSize();

	String getSystemProfileId();
}
