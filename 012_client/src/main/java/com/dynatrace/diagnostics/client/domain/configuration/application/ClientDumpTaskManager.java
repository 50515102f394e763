/*
 * Static factories that build one-shot, non-persistent task schedules for a memory dump, a thread
 * dump or a sampling run on one agent. Each method follows the same steps. It wraps the agent and
 * session in a DumpTaskAgentInfo and creates the schedule with a description naming the client. It
 * then gives the schedule a private time table that runs now and once, and attaches the task
 * parameters. Finally it wraps the schedule in a TaskScheduleReference under a unique name tied to
 * the session. Nothing is submitted here; the caller receives the reference.
 */
package com.dynatrace.diagnostics.client.domain.configuration.application;

import com.dynatrace.diagnostics.scheduling.api.SamplingTaskResult;
import com.dynatrace.diagnostics.global.AgentInfo;
import com.dynatrace.diagnostics.scheduling.api.ScheduleReference;
import com.dynatrace.diagnostics.scheduling.api.StringTaskResult;
import com.dynatrace.diagnostics.scheduling.api.TaskSchedule;
import com.dynatrace.diagnostics.scheduling.api.TaskScheduleReference;
import com.dynatrace.diagnostics.scheduling.api.TimeTable;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.sdk.ui.utils.TextUtils;
import com.dynatrace.diagnostics.server.interfaces.dump.DumpTaskAgentInfo;
import com.dynatrace.diagnostics.server.interfaces.memory.MemoryDumpTaskParams;
import com.dynatrace.diagnostics.server.interfaces.memory.MemoryDumpTaskSchedule;
import com.dynatrace.diagnostics.server.interfaces.memory.MemoryDumpType;
import com.dynatrace.diagnostics.server.interfaces.sampling.SamplingMode;
import com.dynatrace.diagnostics.server.interfaces.sampling.SamplingTaskParams;
import com.dynatrace.diagnostics.server.interfaces.sampling.SamplingTaskSchedule;
import com.dynatrace.diagnostics.server.interfaces.thread.ThreadDumpTaskParams;
import com.dynatrace.diagnostics.server.interfaces.thread.ThreadDumpTaskSchedule;
import com.dynatrace.diagnostics.util.compatible.Version;

import java.util.UUID;

public class ClientDumpTaskManager {

	/**
	 * dumpType, forceGC and isOptimize go to the parameter constructor. autoCalcBasics is passed
	 * on to setDoGCSize and removeRawFile to setRemoveRawFile.
	 */
	public static TaskScheduleReference<MemoryDumpTaskParams, StringTaskResult> createMemoryDumpTaskSchedule(
			AgentInfo agentInfo, SessionReference sessionReference,
			MemoryDumpType dumpType, boolean forceGC, boolean isOptimize,
			boolean removeRawFile, boolean autoCalcBasics) {

		DumpTaskAgentInfo dumpInfo = new DumpTaskAgentInfo(agentInfo,
				sessionReference);

		MemoryDumpTaskSchedule memoryDumpTask = new MemoryDumpTaskSchedule(
				"MemoryDumpTask");
		memoryDumpTask.setDescription(TextUtils.merge(
				"Task performing Memory Dumps triggered by the {0}.", Version
						.getClientName()));
		TimeTable timeTable = new TimeTable();
		// scheduleNowAndOnce in a private ScheduleReference gives this task its own time table
		// with a single immediate run.
		timeTable.scheduleNowAndOnce();
		memoryDumpTask.setPrivateSchedule(new ScheduleReference(timeTable));
		// Not persistent, matching the single now-and-once run.
		memoryDumpTask.setPersistant(false);

		MemoryDumpTaskParams dumpTaskParams = new MemoryDumpTaskParams(dumpInfo, dumpType, sessionReference, true, forceGC, isOptimize);
		dumpTaskParams.setDoGCSize(autoCalcBasics);
		dumpTaskParams.setRemoveRawFile(removeRawFile);
		memoryDumpTask.setParam(dumpTaskParams);

		// A random UUID is appended so each call gets a distinct name, in the form "<client name>
		// Memory Dump Task <uuid>".
		String name = TextUtils.merge("{0} Memory Dump Task",
				Version.getClientName()) + " " + UUID.randomUUID().toString();
		TaskScheduleReference<MemoryDumpTaskParams, StringTaskResult> taskScheduleReference = new TaskScheduleReference<MemoryDumpTaskParams, StringTaskResult>(
				name, (TaskSchedule) memoryDumpTask);
		// The reference carries the same session that the parameters were built with.
		taskScheduleReference.setSessionReference(sessionReference);

		return taskScheduleReference;
	}

	/**
	 * Same steps as the memory dump factory but with no dump options: the parameters take only the
	 * agent info, the session and a fixed true flag.
	 */
	public static TaskScheduleReference<ThreadDumpTaskParams, StringTaskResult> createThreadDumpTaskSchedule(
			AgentInfo agentInfo, SessionReference sessionReference) {
		DumpTaskAgentInfo dumpInfo = new DumpTaskAgentInfo(agentInfo,
				sessionReference);

		ThreadDumpTaskSchedule threadDumpTask = new ThreadDumpTaskSchedule(
				"ThreadDumpTask");
		threadDumpTask.setDescription(TextUtils.merge(
				"Task performing Thread Dumps triggered by the {0}.",
				Version.getClientName()));
		TimeTable timeTable = new TimeTable();
		timeTable.scheduleNowAndOnce();
		threadDumpTask.setPrivateSchedule(new ScheduleReference(timeTable));
		threadDumpTask.setPersistant(false);

		ThreadDumpTaskParams dumpTaskParams = new ThreadDumpTaskParams(
				dumpInfo, sessionReference, true);
		threadDumpTask.setParam(dumpTaskParams);

		String name = TextUtils.merge("{0} Thread Dump Task",
				Version.getClientName()) + " " + UUID.randomUUID().toString();
		TaskScheduleReference<ThreadDumpTaskParams, StringTaskResult> taskScheduleReference = new TaskScheduleReference<ThreadDumpTaskParams, StringTaskResult>(
				name, (TaskSchedule) threadDumpTask);
		taskScheduleReference.setSessionReference(sessionReference);

		return taskScheduleReference;
	}

	/**
	 * Same steps again, with samplingMode passed through to the sampling parameters.
	 */
	public static TaskScheduleReference<SamplingTaskParams, SamplingTaskResult> createSamplingTaskSchedule(
			AgentInfo agentInfo, SessionReference sessionReference,
			SamplingMode samplingMode) {
		DumpTaskAgentInfo dumpInfo = new DumpTaskAgentInfo(agentInfo,
				sessionReference);

		SamplingTaskSchedule samplingTask = new SamplingTaskSchedule(
				"SamplingTask");
		samplingTask.setDescription(TextUtils.merge(
				"Task performing Sampling triggered by the {0}.", Version
						.getClientName()));
		TimeTable timeTable = new TimeTable();
		timeTable.scheduleNowAndOnce();
		samplingTask.setPrivateSchedule(new ScheduleReference(timeTable));
		samplingTask.setPersistant(false);

		// The parameters take an array of agent infos; here the array holds just the one agent.
		SamplingTaskParams dumpTaskParams = new SamplingTaskParams(new DumpTaskAgentInfo[] { dumpInfo },
				sessionReference, samplingMode, true);
		samplingTask.setParam(dumpTaskParams);

		String name = TextUtils.merge("{0} Sampling Task",
				Version.getClientName()) + " " + UUID.randomUUID().toString();
		TaskScheduleReference<SamplingTaskParams, SamplingTaskResult> taskScheduleReference = new TaskScheduleReference<SamplingTaskParams, SamplingTaskResult>(
				name, samplingTask);
		taskScheduleReference.setSessionReference(sessionReference);

		return taskScheduleReference;
	}

}
