package com.dynatrace.diagnostics.server.shared.sdk.analytics;

import com.dynatrace.diagnostics.sdk.memento.AbstractStatefulObject;
import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;
import com.dynatrace.diagnostics.server.shared.ExecPathNodeMetaInfo;

/**
 * This class represents a data filter criterion based on the is error flag. From the
 * user point of view, it lets filtering data in a dashboard to only consider invocations
 * for which "is error" = true.
 * 
 */

public class ErrorDetectionExecPathNodeMetaInfoFilterCriterion extends ExecPathNodeMetaInfoFilterCriterion {

	private static final String TYPE_ID = "errordetectionexecpathnodemetainfofiltercriterion"; //$NON-NLS-1$
	
	// key constant for the alsoIncludeNodesBasedOnLastEventType flag
	private static final String ALSO_INCLUDE_NODES_KEY = "alsoincludenodesbasedonlasteventtype";
	
	// flag that allows to configure if a node should be included in the error detection
	// based on its last event type, too
	private boolean alsoIncludeNodesBasedOnLastEventType;
	
	public ErrorDetectionExecPathNodeMetaInfoFilterCriterion(boolean alsoIncludeNodesBasedOnLastEventType) {
		super();
		this.alsoIncludeNodesBasedOnLastEventType = alsoIncludeNodesBasedOnLastEventType;
	}

	@Override
	public boolean matches(ExecPathNodeMetaInfo info) {
		// A node whose error flag is set matches regardless of
		// alsoIncludeNodesBasedOnLastEventType. The last event type is read only when the flag is
		// clear and that option is on.
		if (info.isErrorDetected()) {
			return true;
		} else if (alsoIncludeNodesBasedOnLastEventType) {
			// if the error flag is not detected, check if the last event type (27 or 28) indicates an error
			int lastEventType = info.getLastEventType();
			if (lastEventType == 27 || lastEventType == 28) {
				return true;
			}
		}
		return false;
	}
	
	@Override
	protected AbstractStatefulObject createInstanceForCopy() {
		return new ErrorDetectionExecPathNodeMetaInfoFilterCriterion(false);
	}

	@Override
	public String getTypeId() {
		return TYPE_ID;
	}

	@Override
	protected void saveConfiguration(MementoInterface theMemento, MementoCacheInterface theCache) {
		theMemento.putBoolean(ALSO_INCLUDE_NODES_KEY, alsoIncludeNodesBasedOnLastEventType);
	}

	@Override
	protected void restoreConfiguration(MementoInterface theMemento, StatefulObjectCacheInterface theCache) {
		// Falls back to the current field value when the key is absent, so the value set by the
		// constructor survives a memento that lacks the key.
		this.alsoIncludeNodesBasedOnLastEventType = theMemento.getBoolean(ALSO_INCLUDE_NODES_KEY, this.alsoIncludeNodesBasedOnLastEventType);
	}

	@Override
	public String getSummary() {
		// Fixed text that does not vary with alsoIncludeNodesBasedOnLastEventType.
		return "Filtering nodes without errors";
	}

}
