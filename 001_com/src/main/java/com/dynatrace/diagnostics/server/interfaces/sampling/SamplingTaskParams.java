/*
 * Parameters for a CPU sampling task: the session reference and lock flag from DumpTaskParams,
 * plus one SamplingMode and an array of agent infos. saveState writes the sampling mode and then
 * one child per agent. restoreValidatedState reads them back from the children named samplingmode
 * and dumpagentinfo, in place of the inherited per-agent restore. Several agents can be held at
 * once; forAgent splits them into single-agent params, and the single-agent accessors assume at
 * least one entry.
 */
package com.dynatrace.diagnostics.server.interfaces.sampling;

import com.dynatrace.diagnostics.server.interfaces.sampling.SamplingMode;
import com.dynatrace.diagnostics.global.GlobalAgentIdentifier;
import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectInterface;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.sdk.ui.utils.TextUtils;
import com.dynatrace.diagnostics.server.interfaces.dump.DumpTaskAgentInfo;
import com.dynatrace.diagnostics.server.interfaces.dump.DumpTaskParams;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Parameter representation for sampling tasks.
 */
@SerializedBy(value = "com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
public class SamplingTaskParams extends DumpTaskParams implements StatefulObjectInterface {

	/** memento type id */
	public static final String MEMENTO_TYPE_ID = "sampling";
	
	/** memento key of the identifier */
	public static final String KEY_IDENTIFIER = "identifier";
	
	/** the sampling mode */
	private SamplingMode samplingMode;

	/**
	 * Null after the no-argument constructor until it is set or restored; several methods here
	 * index or iterate it without a null check.
	 */
	private DumpTaskAgentInfo[] agentInfos;

	/**
	 * Dummy constructor.
	 */
	public SamplingTaskParams() {
		// Gives the memento restore a non-null default mode; agentInfos stays null.
		this.samplingMode = new SamplingMode();
	}

	/**
	 * @param agentInfos the agents to sample
	 * @param sessionRef the session reference
	 * @param samplingMode the sampling mode, must not be null
	 * @param sessionLocked true, if the session is locked
	 */
	public SamplingTaskParams(DumpTaskAgentInfo[] agentInfos,
			SessionReference sessionRef,
			SamplingMode samplingMode,
			boolean sessionLocked) {

		// Passes null as the first superclass argument, because the agents are held in agentInfos
		// instead.
		super(null, sessionRef, sessionLocked);
		this.agentInfos = agentInfos;
		// Checked only after the superclass and agentInfos are set, so a null mode makes
		// construction fail with IllegalArgumentException.
		if (samplingMode == null) throw new IllegalArgumentException("samplingMode was null");
		this.samplingMode = samplingMode;
	}

	@Override
	public String getMementoTypeId() {
		return MEMENTO_TYPE_ID;
	}
	
	@Override
	protected void restoreDumpTaskAgentInfo(MementoInterface memento, StatefulObjectCacheInterface objectCache) {
		//agent infos are restored in restoreValidatedState
	}
	
	@Override
	public void restoreValidatedState(MementoInterface memento, StatefulObjectCacheInterface objectCache) throws IllegalArgumentException {
		super.restoreValidatedState(memento, objectCache);
		
		MementoInterface mSampling = memento.getChild("samplingmode");
		// A memento without a samplingmode child falls back to a default mode instead of null.
		if (mSampling != null) {
			this.samplingMode = objectCache.restoreObjectState(mSampling, new SamplingMode());
		} else {
			this.samplingMode = new SamplingMode();
		}

		List<DumpTaskAgentInfo> agentInfoList = new ArrayList<DumpTaskAgentInfo>();
		MementoInterface[] infoMementos = memento.getChildren("dumpagentinfo");
		for (MementoInterface m : infoMementos) {
			agentInfoList.add(objectCache.restoreObjectState(m, new DumpTaskAgentInfo()));
		}
		// When the loop adds nothing, agentInfos becomes an empty array.
		this.agentInfos = agentInfoList.toArray(new DumpTaskAgentInfo[agentInfoList.size()]);
	}

	@Override
	public void saveState(MementoInterface memento, MementoCacheInterface memoryCache) {
		super.saveState(memento, memoryCache);
		
		memoryCache.addMementoChild(memento, this.samplingMode);
		
		// Requires agentInfos to be non-null; one child is added per agent, in array order.
		for (DumpTaskAgentInfo info : this.agentInfos) {
			memoryCache.addMementoChild(memento, info);
		}
	}
	
	@Override
	public String toString() {
		StringBuilder ret = new StringBuilder("SamplingParams[");
		DumpTaskAgentInfo[] dumpTaskAgentInfos = getDumpTaskAgentInfos();
		// Example: one agent prints SamplingParams[agent=A, session=S], and two print agents=[A,
		// B].
		if (dumpTaskAgentInfos.length == 1) {
			ret.append("agent=").append(dumpTaskAgentInfos[0]);
		} else {
			ret.append("agents=").append(Arrays.toString(dumpTaskAgentInfos));
		}
		ret.append(", ");
		ret.append("session=").append(getSessionReference());
		ret.append("]");
		return ret.toString();		
	}
	
	/**
	 * Builds a readable list of the agents. Each agent's presentable label is merged with its
	 * process id through the message pattern when an id is present, and the labels are joined by
	 * TextUtils.enumerate.
	 */
	public String getAgentIdentifiers() {
		List<String> presentableRepresentations = new ArrayList<String>(this.agentInfos.length);
		for (int i = 0; i < this.agentInfos.length; i++) {
			GlobalAgentIdentifier globalAgentIdentifier = this.agentInfos[i].getGlobalAgentIdentifier();
			String agentName = globalAgentIdentifier.getAgentMappingIdentifier().getPresentableLabel();
			if (globalAgentIdentifier.hasProcessId()) {
				agentName = TextUtils.merge(
											Messages.SamplingTaskParams_AGENT_NAME_WITH_PROCESS_ID,
											new Object[]{agentName,
											String.valueOf(globalAgentIdentifier.getProcessId())}
										   );
			}
			presentableRepresentations.add(agentName);
		}
		return TextUtils.enumerate(presentableRepresentations);
	}
	
	/**
	 * Returns the {@link SamplingMode}.
	 * @return the {@link SamplingMode}.
	 */
	public SamplingMode getSamplingMode() {
		return this.samplingMode;
	}
	
	/**
	 * Sets the given {@link SamplingMode}.
	 * @param samplingMode the {@link SamplingMode}.
	 */
	public void setSamplingMode(SamplingMode samplingMode) {
		this.samplingMode = samplingMode;
	}

	@Override
	public DumpTaskAgentInfo getDumpTaskAgentInfo() {
		// With assertions off, an array of several agents yields the first one and an empty array
		// throws ArrayIndexOutOfBoundsException.
		if (this.agentInfos.length != 1) {
			assert false : "requires exactly one agentInfo to be set";
		}
		return this.agentInfos[0];
	}

	public DumpTaskAgentInfo[] getDumpTaskAgentInfos() {
		return this.agentInfos;
	}
	
	/**
	 * A single agent cannot be set; callers must pass an array to setDumpTaskAgentInfos.
	 */
	@Override
	public void setDumpTaskAgentInfo(DumpTaskAgentInfo agentInfo) {
		throw new UnsupportedOperationException("use setDumpTaskAgentInfos()");
	}
	
	/**
	 * Stamps each agent's mapping identifier with this object's current session reference, so that
	 * reference should be set first; a null array clears the agents without stamping.
	 */
	public void setDumpTaskAgentInfos(DumpTaskAgentInfo[] dti) {
		this.agentInfos = dti;
		if (this.agentInfos != null) {
			for (DumpTaskAgentInfo info : this.agentInfos) {
				info.getGlobalAgentIdentifier().getAgentMappingIdentifier().setSessionReference(getSessionReference());
			}
		}
	}

	/**
	 * Returns single-agent params that share this object's SamplingMode instance and copy its lock
	 * flag.
	 */
	public SamplingTaskParams forAgent(DumpTaskAgentInfo agentInfo) {
		SamplingTaskParams ret = new SamplingTaskParams(new DumpTaskAgentInfo[]{agentInfo}, getSessionReference(), this.samplingMode, false);
		ret.setSessionLocked(this.isSessionLocked());
		return ret;
	}
	
	@Override
	protected void applySystemProfileNameForTaskInfos(String schedulename, String newProfileName) {
		DumpTaskAgentInfo[] dti = this.getDumpTaskAgentInfos();
		if (dti == null) {
			return;
		}
		
		for (int i = 0; i < dti.length; i++) {
			applySystemProfileNameForTaskInfo(dti[i], schedulename, newProfileName);
		}
	}

	@Override
	public DumpTaskAgentInfo.ScheduleMode getPersistenceMode() {
		// Takes the mode of the first agent only, so at least one agent is required.
		return getDumpTaskAgentInfos()[0].getMode();
	}
	
	@Override
	public SamplingTaskParams clone() {
		SamplingTaskParams ret = (SamplingTaskParams) super.clone();
		// Only samplingMode is rebuilt here, from its interval and duration, so the clone does not
		// share that object with this one.
		if (this.samplingMode != null) {
			ret.samplingMode = new SamplingMode(this.samplingMode.getInterval(), this.samplingMode.getDuration());
		}
		return ret;
	}
}
