package com.dynatrace.diagnostics.server.shared.request;

/**
 * The ordinals serve as request and response ids. Add new constants only at the end, since
 * inserting or reordering shifts every later id.
 */
public enum InternalRequestResponseIdentifier
{
	SessionReferences,
	QuietSystemProfiles,
	SystemProfile,
	SystemProfiles,
	HotSensorPlacement,
	ConnectedAndDisconnectedAgents,
	CreateMemoryDump,
	CreateThreadDump,
	CreateSample,
	CurrentSchedules,
	StopSchedules,
	RunSchedulesNow,
	TryRunSchedule,
	SuspendResumeSchedules,
	AddSchedule,
	EditSchedule,
	DeleteSchedules,
	StoreSystemProfile,
	StoredSessions,
	AgentInfos,
	IncidentManagement,
	ModifyIncidents,
	IncidentRules,
	ScheduleJob,
	UserPermissionConfiguration,	// load a list of UserPermissionConfigurations from the server
	IncidentDowntime,					// for handling incident downtimes
	ExportToTarget,
	FreezeSessions,
	SessionStatus,
	LicenseEditionId,
	ApiStringsOfSession,
	;

	public static InternalRequestResponseIdentifier resolveOrdinal(int ordinal)
	{
		// Valid ordinals are 0 to 30. Any other value throws ArrayIndexOutOfBoundsException.
		return values()[ordinal];
	}

}
