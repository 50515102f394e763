package com.dynatrace.diagnostics.sdk.dashboard.requests;

/**
 * The requests a dashlet sends on a user's action (and the responses to them). They travel by
 * ordinal, so new ones go at the end.
 */
public enum InteractiveRequestResponseIdentifier {
	ActionGroupCreation,
	ActivateConfiguration,
	AddAgentGroup,
	AddCustomIncident,
	AddPortlet,
	AddScheduledDowntime,
	AddSeries,
	ClearSession,
	CreateIncidentRule,
	CreateNewDashboard,
	CreateSystemProfile,
	CustomizeDashlet,
	DatabaseDrillDown,
	DecompileMethod,
	DefineApis,
	DeleteAgentGroups,
	DeleteConfigurations,
	DeleteSessions,
	DeleteTransactions,
	DownloadSession,
	EditIncident,
	EditMeasure,
	EditSensorGroup,
	EditSession,
	EditSystemProfile,
	EnableSystemProfile,
	ExportPurePaths,
	ExportSession,
	ExportSystemProfile,
	GetExplainPlan,
	ImportSystemProfile,
	Incident,
	IncidentAction,
	InstrumentationWizard,
	ManageDashboards,
	ManageServerPreferences,
	MeasureSubscription,
	OpenInIDE,
	OpenIntegrationLink,
	OpenMonitorInChart,
	OpenSession,
	PasteSystemProfile,
	ReAnalyzeSession,
	RenameSession,
	RestartServer,
	SearchPurePath,
	SendModifiedSessions,
	ShutdownServer,
	StartSessionRecording,
	StopSessionRecording,
	StoreSession,
	Transaction,
	ActivateDashboard,
	AddConfiguration,
	DynamicToConcreteMeasure,
	RenameConfiguration;

	/**
	 * The identifier of the ordinal as written to the wire.
	 *
	 * @throws ArrayIndexOutOfBoundsException for an ordinal out of range
	 */
	public static InteractiveRequestResponseIdentifier resolveOrdinal(int ordinal) {
		return values()[ordinal];
	}
}
