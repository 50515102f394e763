/*
 * Carries the parameters of a scheduled thread dump task, adding to DumpTaskParams only a memento
 * type id and a toString. The save and restore overrides pass straight through to DumpTaskParams,
 * so all persisted fields live there. The class is Serializable and is marked for the
 * client-server serialization factory.
 */
package com.dynatrace.diagnostics.server.interfaces.thread;

import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectInterface;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.server.interfaces.dump.DumpTaskAgentInfo;
import com.dynatrace.diagnostics.server.interfaces.dump.DumpTaskParams;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

import java.io.Serializable;

@SerializedBy("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
public class ThreadDumpTaskParams extends DumpTaskParams implements StatefulObjectInterface, Serializable {
    /**
     * Changing this value makes Java deserialization reject instances serialized with the old
     * value.
     */
    private static final long serialVersionUID = 1l;

    /**
     * ThreadDumpTaskSchedule.restoreParameterState looks up the saved parameter child under this
     * constant, and leaves the parameter unset when no child has that name.
     */
    public static final String MEMENTO_TYPE_ID = "threaddump";

    // constructor used by serialization framework
    public ThreadDumpTaskParams() {
        super();
    }

    public ThreadDumpTaskParams(DumpTaskAgentInfo dumpTaskAgentInfo, SessionReference sessionReference, boolean destroyOnFinished) {
        super(dumpTaskAgentInfo, sessionReference, destroyOnFinished);
    }

    @Override
    public String getMementoTypeId() {
        return MEMENTO_TYPE_ID;
    }

    @Override
    public void restoreValidatedState(MementoInterface memento, StatefulObjectCacheInterface objectCache)
            throws IllegalArgumentException {
        super.restoreValidatedState(memento, objectCache);
    }

    @Override
    public void saveState(MementoInterface memento, MementoCacheInterface mementoCache) {
        super.saveState(memento, mementoCache);
    }

    @Override
    public String toString() {
        // Includes only the agent info and the session reference, not the destroyOnFinished flag.
        StringBuilder sb = new StringBuilder("ThreadDumpParams[");
        sb.append("agents=").append(getDumpTaskAgentInfo()).append(", ");
        sb.append("session=").append(getSessionReference()).append(", ");
        sb.append("]");
        return sb.toString();
    }
}
