/*
 * Base class for dump task parameters: one agent info, the session the dump belongs to, a
 * session-lock flag and labels to apply on creation. saveState and restoreValidatedState move all
 * four through a memento. restoreDumpTaskAgentInfo and applySystemProfileNameForTaskInfos are
 * overridable hooks for the agent part. equals and hashCode cover only the agent info and the
 * session reference, while clone copies every mutable part.
 */
package com.dynatrace.diagnostics.server.interfaces.dump;

import com.dynatrace.diagnostics.global.GlobalAgentIdentifier;
import com.dynatrace.diagnostics.global.GlobalAgentMappingIdentifier;
import com.dynatrace.diagnostics.sdk.memento.AbstractStatefulObject;
import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.sdk.sessions.SessionType;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

import java.util.ArrayList;
import java.util.List;

/**
 * The object contains params for a dump task.
 */
@SerializedBy({ "com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory" })
public abstract class DumpTaskParams extends AbstractStatefulObject implements Cloneable {
	
	// Memento keys: each label is a LABEL_KEY child under the CREATE_LABELS_KEY child, and
	// VALUE_KEY holds its text.
	private static final String DELETION_LOCK_KEY = "deletionlock";
	private static final String CREATE_LABELS_KEY = "createlabels";
	private static final String LABEL_KEY = "label";
	private static final String VALUE_KEY = "value";
	
	// Stays null after the no-arg constructor until it is set or restored, and getPersistenceMode
	// needs it to be set.
	private DumpTaskAgentInfo dumpTaskInfo = null;
	private SessionReference sessionReference;
	private boolean isSessionLocked = false;
	private List<String> dumpCreationLabels = null;
	
	public DumpTaskParams() {
		new DumpTaskAgentInfo();
	}
	
	public DumpTaskParams(DumpTaskAgentInfo dumpTaskInfo, SessionReference sessionReference, boolean isSessionLocked) {
		this();
		this.dumpTaskInfo = dumpTaskInfo;
		this.sessionReference = sessionReference;
		this.isSessionLocked = isSessionLocked;
	}

	public SessionReference getSessionReference() {
		return sessionReference;
	}

	public void setSessionReference(SessionReference sessionReference) {
		this.sessionReference = sessionReference;
	}

	public boolean isSessionLocked() {
		return isSessionLocked;
	}

	public void setSessionLocked(boolean isSessionLocked) {
		this.isSessionLocked = isSessionLocked;
	}
	
	public DumpTaskAgentInfo getDumpTaskAgentInfo() {
		return dumpTaskInfo;
	}
	
	// These final accessors work on the same field, so they keep reading and writing it even if a
	// subclass overrides getDumpTaskAgentInfo or setDumpTaskAgentInfo.
	public final DumpTaskAgentInfo getDumpTaskAgentInfoSerializer() {
		return dumpTaskInfo;
	}

	public void setCreateLabels(List<String> dumpCreationLabels) {
		this.dumpCreationLabels = dumpCreationLabels;
	}

	public List<String> getCreateLabels() {
		return dumpCreationLabels;
	}
	
	public void setDumpTaskAgentInfo(DumpTaskAgentInfo dumpTaskInfo) {
		this.dumpTaskInfo = dumpTaskInfo;
	}
	
	public final void setDumpTaskAgentInfoSerializer(DumpTaskAgentInfo dumpTaskInfo) {
		this.dumpTaskInfo = dumpTaskInfo;
	}
	
	
	public void restoreValidatedState(MementoInterface memento, StatefulObjectCacheInterface cache)
			throws IllegalArgumentException {
		
		// The agent info is restored first, through the overridable hook, so a subclass can
		// replace how agent info is read.
		restoreDumpTaskAgentInfo(memento, cache);
		
		MementoInterface sessionChild = memento.getChild("session");
		if (sessionChild != null) {
			
			//Default SessionType is untyped
			SessionReference defaultSessionReference = SessionReference.createSessionReference(sessionChild.getEnum("type", SessionType.untyped), 
					"UNDEFINED_STORED_SESSION_ID");
			
			// The template takes the child's type entry (untyped if absent) and a fixed id; the
			// cache restores the stored state onto it before it is set.
			if (defaultSessionReference != null) {
				setSessionReference(cache.restoreObjectState(sessionChild, defaultSessionReference));
			}
		}

		// A missing lock entry reads as unlocked.
		setSessionLocked(memento.getBoolean(DELETION_LOCK_KEY, false));

		MementoInterface createLabelParent = memento.getChild(CREATE_LABELS_KEY);
		if (createLabelParent != null) {
			// Labels without a value are dropped. For example, three label children where one
			// lacks a value restore as a two-element list in stored order.
			MementoInterface[] labels = createLabelParent.getChildren(LABEL_KEY);
			
			if (labels != null) {
				List<String> list = new ArrayList<String>(labels.length);
				for (int labelNumber = 0;labelNumber < labels.length; labelNumber++) {
					String s = labels[labelNumber].getString(VALUE_KEY, null);
					if (s != null) {
						list.add(s);
					}
				}
				// The labels are replaced only when getChildren returns an array; a null result
				// leaves the current labels as they are.
				setCreateLabels(list);
			}
		}
	}

	/**
	 * A method to restore the agent infos
	 * @param memento
	 * @param cache
	 */
	protected void restoreDumpTaskAgentInfo(MementoInterface memento, StatefulObjectCacheInterface cache) {
		// The child is found by DumpTaskAgentInfo's memento type id and restored into a fresh
		// no-arg instance, which starts in persistent mode.
		MementoInterface agentInfoChild = memento.getChild(DumpTaskAgentInfo.MEMENTO_TYPE_ID);
		if (agentInfoChild != null) {
			setDumpTaskAgentInfo(cache.restoreObjectState(agentInfoChild, new DumpTaskAgentInfo()));
		}
	}

	@Override
	public void saveState(MementoInterface memento, MementoCacheInterface cache) {
		// The agent info and session reference are written only when present; on restore, a
		// missing one leaves the corresponding field as it was.
		if (this.dumpTaskInfo != null) {
			cache.addMementoChild(memento, this.dumpTaskInfo);
		}
		
		if (this.getSessionReference() != null) {
			cache.addMementoChild(memento, this.getSessionReference());
		}
        memento.putBoolean(DELETION_LOCK_KEY, isSessionLocked());
        
        // The labels child is always created, even when there are no labels.
        MementoInterface createLabelParent = memento.createChild(CREATE_LABELS_KEY);
        List<String> labels = getCreateLabels();
        if (labels != null) {
            for (String label:labels) {
                MementoInterface labelMem = createLabelParent.createChild(LABEL_KEY);
                labelMem.putString(VALUE_KEY, label);
            }
        }

	}
	
	@Override
	public boolean equals(Object obj) {
		// Any DumpTaskParams subclass passes this check, and the comparison then moves to the
		// typed overload.
		if(!(obj instanceof DumpTaskParams)) {
			return false;
		}
		
		return equals((DumpTaskParams)obj);
	}
	
	// Compares only the agent info and the session reference, so two params that differ just in
	// lock flag or labels are equal; this matches hashCode.
	public boolean equals(DumpTaskParams obj) {
		if (obj == this) {
			return true;
		}

		if(obj == null) {
			return false;
		}
		
		//infos
		if (dumpTaskInfo == null && obj.dumpTaskInfo != null) {
			return false;
		}
		
		if (dumpTaskInfo != null && obj.dumpTaskInfo == null) {
			return false;
		}
		
		if (dumpTaskInfo != null && !this.dumpTaskInfo.equals(obj.dumpTaskInfo)) {
			return false;
		}
		
		//session ref
		if (sessionReference == null && obj.sessionReference != null) {
			return false;
		}
		
		if (sessionReference != null && obj.sessionReference == null) {
			return false;
		}
		
		if (sessionReference != null && !this.sessionReference.equals(obj.sessionReference)) {
			return false;
		}
		
		return true;
	}
	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime
				* result
				+ ((dumpTaskInfo == null) ? 0 : dumpTaskInfo.hashCode());
		result = prime
				* result
				+ ((sessionReference == null) ? 0 : sessionReference.hashCode());
		return result;
	}


	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder("DumpTaskParams[");
		sb.append("agents=").append(dumpTaskInfo).append(", ");
		sb.append("session=").append(sessionReference).append(", ");
		sb.append("locked=").append(isSessionLocked);
		sb.append("]");
		return sb.toString();
	}
	
	@Override
	public DumpTaskParams clone() {
		// After the shallow copy, the agent info, session reference and label list are replaced
		// with copies, so the clone can change without touching this object.
		DumpTaskParams dumpTaskParams = (DumpTaskParams) super.clone();
		
		if (dumpTaskInfo != null) {
			dumpTaskParams.dumpTaskInfo = dumpTaskInfo.clone();
		}
		
		if (sessionReference != null) {
			dumpTaskParams.sessionReference = sessionReference.clone();
		}
		
		if (dumpCreationLabels != null) {
			dumpTaskParams.dumpCreationLabels = new ArrayList<String>();
			dumpTaskParams.dumpCreationLabels.addAll(dumpCreationLabels);
		}
		return dumpTaskParams;
	}

	public void applySystemProfileName(String profileName, String newName) {
		// An empty profileName matches any session; otherwise the session's unique id must equal
		// it. For example, applySystemProfileName("A", "B") turns a reference with id A into one
		// of the same type with id B, while a reference with id C is left alone.
		if (sessionReference != null && (profileName.isEmpty() || sessionReference.getUniqueSessionId().equals(profileName))) {
			sessionReference = SessionReference.createSessionReference(sessionReference.getType(), newName);
		}
		// The agent infos are processed even when the session reference did not match.
		applySystemProfileNameForTaskInfos(profileName, newName);
	}
	
	// Handles the single agent info; it is protected so subclasses can apply the rename to their
	// own infos.
	protected void applySystemProfileNameForTaskInfos(String profileName, String newName) {
		if (dumpTaskInfo != null) {
			applySystemProfileNameForTaskInfo(dumpTaskInfo, profileName, newName);
		}
	}
	
	protected void applySystemProfileNameForTaskInfo(DumpTaskAgentInfo oldsysprofile, String profileName, String newName) {
		if (oldsysprofile == null) {
			return;
		}
		// Walks from identifier to mapping identifier to session reference, stopping quietly at
		// the first null. The new reference is set on the mapping identifier in place, using the
		// same matching rule for an empty profileName.
		GlobalAgentIdentifier globalAgentIdentifier = oldsysprofile.getGlobalAgentIdentifier();
		if (globalAgentIdentifier != null) {
			GlobalAgentMappingIdentifier agentMappingIdentifier = globalAgentIdentifier.getAgentMappingIdentifier();
			if (agentMappingIdentifier != null) {
				SessionReference ref = agentMappingIdentifier.getSessionReference();
				if (ref != null && (profileName.isEmpty() || ref.getUniqueSessionId().equals(profileName))) {
					agentMappingIdentifier.setSessionReference(SessionReference.createSessionReference(ref.getType(), newName));
				}
			}
		}		
	}
	
	public DumpTaskAgentInfo.ScheduleMode getPersistenceMode() {
		// Requires an agent info to be set; otherwise this throws NullPointerException.
		return getDumpTaskAgentInfo().getMode();
	}

	
}
