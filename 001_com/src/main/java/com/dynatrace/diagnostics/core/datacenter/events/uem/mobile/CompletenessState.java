package com.dynatrace.diagnostics.core.datacenter.events.uem.mobile;

/**
 * Completeness state and corruption reason codes shared by attachments and other entities.
 */
public interface CompletenessState {

    /**
     * Each reason code is its own bit, from 1 to 1 << 13. 0 means no reason, because
     * BaseAttachment starts with 0, and BaseAttachment.addCorruptionReason combines codes with OR.
     */
    short TRUNCATED = 1;

    short SUBPATH_TIMEOUT = 1 << 1;

    short FAILED_ATTACHMENT_DATA_RESOLUTION = 1 << 2;

    short AGENT_ERROR = 1 << 3;

    short INCOMPLETE_NODE = 1 << 4;

    short SERVICE_RELEVANT_FIELD_NOT_RESOLVED = 1 << 5;

    short FAILED_METHOD_METADATA_RESOLUTION = 1 << 6;

    short FAILED_AGENT_METADATA_RESOLUTION = 1 << 7;

    short ATTACHMENT_FAILURE = 1 << 8;

    short SERVICE_CALL_IDENTIFIER_INFORMATION_MISSING = 1 << 9;

    short NODE_OVERFLOW = 1 << 10;

    short MAX_DETECTION_DEPTH_REACHED = 1 << 11;

    short SERVICE_CALL_END_TIME_INVALID = 1 << 12;

    /**
     * Highest code in use. A new reason needs a bit not used by any code above.
     */
    short PROMOTED_SERVICE_ON_SUBPATH_WITHOUT_PARENT = 1 << 13;
    
    /**
     * The completeness state of an entity.
     */
    enum State {
        /**
         * Non of the service detection has started yet.
         */
        INITIAL,
        /**
         * The entity is incomplete, because either the agent has delivered corrupted/incomplete data or the service detection has issues to resolve the data.
         */
        PARTLY_COMPLETE,
        /**
         * The entity is complete, all data has been received and the service detection run successfully.
         */
        COMPLETE,
        /**
         * One or more important fields could not be resolved, because either the agent has delivered corrupted/incomplete/no data or the service detection has issues to resolve the data.
         */
        CORRUPT;

        /**
         * Get a flag, indicating whether the state is finished.
         * The state is finished for {@link #COMPLETE} and {@link #CORRUPT}.
         * @return true if the state is finished; false otherwise
         */
        public boolean isFinished() {
            // INITIAL and PARTLY_COMPLETE are unfinished, so the entity may still change state.
            return this == COMPLETE || this == CORRUPT;
        }
    }

    /**
     * Get the completeness state of an entity. Values are described by {@link State}.
     * @return the state; not null
     */
    State getState();

    /**
     * The reason for the partly complete/corruption of this entity.
     * A corrupted attachment is indicated with a state of corrupt and may have several reasons.
     * The value of these reasons is bitwise orred together to all values needed.
     *
     * Some reasons are:
     * <ol>
     *     <li>TRUNCATED: And attachment has been truncated</li>
     *     <li>SUBPATH_TIMEOUT: The subpath detection had a timeout during despoiling</li>
     *     <li>FAILED_ATTACHMENT_DATA_RESOLUTION: Some data in the attachment could not be resolved by the agent</li>
     *     <li>AGENT_ERROR: The agent reported an error</li>
     *     <li>INCOMPLETE_NODE: A node is incomplete for some reason</li>
     *     <li>SERVICE_RELEVANT_FIELD_NOT_RESOLVED: The service detection could not resolve a service relevant field</li>
     *     <li>FAILED_METHOD_METADATA_RESOLUTION: Metadata for a method could not be resolved</li>
     *     <li>FAILED_AGENT_METADATA_RESOLUTION: Metadata for an agent could not be resolved</li>
     * </ol>
     *
     * @return the reasons for the occurrence of a corruption, orred together
     */
    short getCorruptionReason();
}
