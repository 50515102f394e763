package com.dynatrace.diagnostics.portlets.session.browser;

import com.dynatrace.diagnostics.portlets.resources.MessageConstants;
import com.dynatrace.diagnostics.sdk.sessions.SessionMetaDataInterface;

/**
 * Provides <code>toString</code> functions for some important enumeration types.
 */
public class EnumPresenter {
	
	/**
	 * An adaption of the helper enum {@link SessionMetaDataInterface.StoredSessionType} for the sake of grouping with respect to the type of artifact.
	 */
	public static enum ArtifactGroupType {
		/** One of the known types, see {@link SessionMetaDataInterface.StoredSessionType}. */
		purepath,
		/** One of the known types, see {@link SessionMetaDataInterface.StoredSessionType}. */
		memdump,
		/** One of the known types, see {@link SessionMetaDataInterface.StoredSessionType}. */
		threaddump,
		/** One of the known types, see {@link SessionMetaDataInterface.StoredSessionType}. */
		sampling,
		/** Others, especially new or unknown artifact types. */
		unknown;

		/**
		 * @return the type corresponding to the ordinal integer <code>i</code>.
		 * @throws IndexOutOfBoundsException if there is no type to the given ordinal value.
		 */
		public static ArtifactGroupType fromOrd(int i) {
			// Valid ordinals are 0 to 4, so fromOrd(4) is unknown and fromOrd(5) throws.
			if (i < 0 || i >= values().length)
				throw new IndexOutOfBoundsException("Invalid ordinal");
			return values()[i];
		}
		
		/**
		 * A null type makes the switch throw NullPointerException.
		 */
		public static ArtifactGroupType instance(SessionMetaDataInterface.StoredSessionType type) {
			
			// The three memory dump variants collapse into the single memdump group.
			switch (type) {
			case purepath:
				return ArtifactGroupType.purepath;
				
			case memdump_simple:
			case memdump_extended:
			case memdump_selective:
				return ArtifactGroupType.memdump;
				
			case threaddump:
				return ArtifactGroupType.threaddump;
				
			case sampling:
				return ArtifactGroupType.sampling;
			}
			// Stored session types not handled above map to the unknown entry.
			return ArtifactGroupType.unknown;
		}
	}

	/**
	 * Returns a presentation text for the given type of artifact (singular).
	 */
	public static String getArtifactTypeLabel(SessionMetaDataInterface.StoredSessionType type) {
		// A null type throws NullPointerException. Any type not listed gets "Unknown Type".
		switch(type) {
		case purepath:
			return "PurePath Session";
		case memdump_simple:
			return "Total Memory (Simple)";
		case memdump_extended:
			return "Total Memory (Extended)";
		case memdump_selective:
			return "Selective Memory Dump";
		case threaddump:
			return "Thread Dump";
		case sampling:
			return "Sampling";
		default:
			return "Unknown Type";
		}
	}

	/**
	 * Returns a presentation text for the given type of artifact (plural).
	 */
	public static String getArtifactsTypeLabel(SessionMetaDataInterface.StoredSessionType type) {
		switch(type) {
		case purepath:
			return "PurePath Sessions";
		case memdump_simple:
		// Simple and extended share one plural label, although their singular labels differ.
		case memdump_extended:
			return "Total Memory Dumps";
		case memdump_selective:
			return "Selective Memory Dumps";
		case threaddump:
			return "Thread Dumps";
		case sampling:
			return "Samplings";
		default:
			return "Unknown Type";
		}
	}

	/**
	 * Returns a presentation text for all artifacts of the given group type (plural).
	 */
	public static String getArtifactGroupTypeLabel(ArtifactGroupType type) {
		// Null is handled here, unlike the two StoredSessionType label methods, and gets the same
		// text as unknown.
		if (type == null) {
			return "Unknown Types";
		}
		
		switch(type) {
		case purepath:
			return "PurePath Sessions";
		case memdump:
			return "Memory Dumps";
		case threaddump:
			return "Thread Dumps";
		case sampling:
			return "Samplings";
		default:
			return "Unknown Types";
		}
	}
	
	/**
	 * @param state the artifact's state
	 * @return a string presentation
	 */
	public static String getArtifactStateLabel(SessionMetaDataInterface.State state) {
		// Null and unlisted states both give "unknown state". Only finished takes its text from
		// MessageConstants.
		if (state == null) {
			return "unknown state";
		}
		
		switch(state) {
		case finished:
			return MessageConstants.ARTIFACT_STATE_FINISHED;
		case incomplete:
			return "incomplete";
		case inprogress:
			return "in progress";
		case corrupt:
			return "corrupt";
		default:
			return "unknown state";
		}
	}

}
