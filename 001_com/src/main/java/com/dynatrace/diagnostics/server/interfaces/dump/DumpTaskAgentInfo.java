/*
 * Pairs an agent identifier with a schedule mode for a dump task, and makes that pair persistable
 * through mementos, cloneable and comparable. saveState writes the identifier as a child and the
 * mode under the mode key. restoreValidatedState reads both back and keeps the current value when
 * either is missing. equals and hashCode use the same two fields, so instances stay usable as hash
 * keys as long as those fields are not changed.
 */
package com.dynatrace.diagnostics.server.interfaces.dump;

import com.dynatrace.diagnostics.global.AgentInfo;
import com.dynatrace.diagnostics.global.GlobalAgentIdentifier;
import com.dynatrace.diagnostics.sdk.dashboard.AbstractEditableConfig;
import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

/**
 * Information about an agent for a DumpTask.
 */
@SerializedBy({ "com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory",
	"com.dynatrace.diagnostics.core.serialization.MementoSerializationFactory"})
public class DumpTaskAgentInfo extends AbstractEditableConfig implements Cloneable {

	public static final String MEMENTO_TYPE_ID = "dumpagentinfo";
	
	@SerializedBy({ "com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory"})
	public static enum ScheduleMode {
		// fromOrd depends on declaration order: direct is 0 and persistent is 1, so reordering the
		// constants changes what stored ordinals decode to.
		direct,
		persistent;
		
		// Checks the range itself rather than relying on the array access to throw: fromOrd(1)
		// returns persistent, while fromOrd(2) or fromOrd(-1) throws IndexOutOfBoundsException
		// with a fixed message.
		public static ScheduleMode fromOrd(int ord) {
			if(ord < 0 || ord >= values().length) {
				throw new IndexOutOfBoundsException("Invalid ordinal");
			}
			return values()[ord];
		}
	}
	
	private static final String MODE_KEY = "mode"; 
	
	private GlobalAgentIdentifier globalAgentIdentifier = new GlobalAgentIdentifier();
	// No-arg construction, which is used as the template before a memento restore, starts in
	// persistent mode; the constructors that take an agent or an identifier default to direct.
	private ScheduleMode mode = ScheduleMode.persistent;
	
	public DumpTaskAgentInfo() {
		super();
	}

	public DumpTaskAgentInfo(AgentInfo agentInfo) {
		this(new GlobalAgentIdentifier(agentInfo), ScheduleMode.direct);
	}
	
	public DumpTaskAgentInfo(AgentInfo agentInfo, SessionReference ref) {
		this(new GlobalAgentIdentifier(agentInfo, ref), ScheduleMode.direct);
	}


	public DumpTaskAgentInfo(GlobalAgentIdentifier globalAgentIdentifier, ScheduleMode mode) {
		this();
		this.globalAgentIdentifier = globalAgentIdentifier;
		this.mode = mode;
	}

	/**
	 * @param mode
	 */
	public DumpTaskAgentInfo(ScheduleMode mode) {
		// Keeps the default empty identifier and replaces only the mode.
		this();
		this.mode = mode;
	}
	
	/**
	 * @param globalAgentIdentifier
	 */
	public DumpTaskAgentInfo(GlobalAgentIdentifier globalAgentIdentifier) {
		this(globalAgentIdentifier, ScheduleMode.direct);
	}
	
	public GlobalAgentIdentifier getGlobalAgentIdentifier() {
		return globalAgentIdentifier;
	}
	
	public void setGlobalAgentIdentifier(GlobalAgentIdentifier agentInfo) {
		this.globalAgentIdentifier = agentInfo;
	}
	
	public ScheduleMode getMode() {
		return mode;
	}
	
	public void setMode(ScheduleMode value) {
		this.mode = value;
	}
	
	public void restoreValidatedState(MementoInterface memento,
			StatefulObjectCacheInterface cache) throws IllegalArgumentException {
		
		// The identifier is restored using the existing instance as a template; if the child is
		// absent, the current identifier stays.
		MementoInterface globalagentidChild = memento.getChild("globalagentid");
		if (globalagentidChild != null) {
			globalAgentIdentifier = cache.restoreObjectState(globalagentidChild, globalAgentIdentifier);
		}
		// Falls back to the current mode, so a memento without the mode key leaves the mode
		// unchanged.
		setMode(memento.getEnum(MODE_KEY, getMode()));
	}

	@Override
	public void saveState(MementoInterface memento,
			MementoCacheInterface cache) {
		cache.addMementoChild(memento, globalAgentIdentifier);
		memento.putEnum(MODE_KEY, getMode());
	}
	
	@Override
	public String getMementoTypeId() {
		return MEMENTO_TYPE_ID;
	}
	
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("agentinfo[");
		sb.append(globalAgentIdentifier.toString());
		sb.append(", ");
		// The output looks like agentinfo[<identifier>, mode=direct].
		sb.append(MODE_KEY + "=").append(mode);
		sb.append("]");
		return sb.toString();
	}
	
	@Override
	public DumpTaskAgentInfo clone() {
		DumpTaskAgentInfo dumpAgentInfo = (DumpTaskAgentInfo) super.clone();
		// Replaces the shallow copy's identifier with its own clone, so changing one object's
		// identifier leaves the other's alone.
		dumpAgentInfo.globalAgentIdentifier = globalAgentIdentifier.clone();
		return dumpAgentInfo;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime
				* result
				+ ((globalAgentIdentifier == null) ? 0 : globalAgentIdentifier
						.hashCode());
		result = prime * result + ((mode == null) ? 0 : mode.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		
		if (obj == null) {
			return false;
		}
		
		// Requiring an exact class match means a subclass instance never equals a
		// DumpTaskAgentInfo, even when its fields match.
		if (getClass() != obj.getClass()) {
			return false;
		}
		
		DumpTaskAgentInfo other = (DumpTaskAgentInfo) obj;
		if (globalAgentIdentifier == null) {
			if (other.globalAgentIdentifier != null) {
				return false;
			}
		} else if (!globalAgentIdentifier.equals(other.globalAgentIdentifier)) {
			return false;
		}
		
		if (mode == null) {
			if (other.mode != null) {
				return false;
			}
		} else if (!mode.equals(other.mode)) {
			return false;
		}
		
		return true;
	}
	
}
