package com.dynatrace.diagnostics.global;

/**
 * Kinds of measures. The ordinal travels in requests and session files ({@link #fromOrdinal(int)}):
 * new constants go at the end.
 */
public enum MeasureType {
	Measure,
	MonitorMeasure,
	TransactionMeasure,
	ErrorDetectionMeasure,
	ViolationMeasure,
	JmxMeasure,
	JmxRateMeasure,
	ApiMeasure,
	ServletMeasure,
	RateMeasure,
	PmiMeasure,
	PmiRateMeasure,
	PerfMonMeasure,
	PerfMonRateMeasure,
	HostPerformanceMeasure,
	DbSqlServerPerformanceMeasure,
	DbOraclePerformanceMeasure,
	DbMySQLPerformanceMeasure,
	CoreMeasure,
	BtValueMeasure,
	JdbcMeasure,
	EndUserVisitMeasure,
	WebServiceMeasure,
	TierSubPathMeasure,
	ProcessPerformanceMeasure,
	PhpMeasure,
	PhpErrorMeasure,
	MethodMeasure,
	MemoryPoolMeasure,
	LoggingMeasure,
	JndiMeasure,
	JmsMeasure,
	GarbageCollectionMeasure,
	ExceptionMeasure,
	EventStatisticsMeasure,
	EndUserErrorMeasure,
	CollectorMeasure,
	ClientMeasure,
	WebserverMeasure,
	MobileWebRequestResponseTimeMeasure,
	MobileErrorMeasure,
	MobileActionMeasure,
	BrowserPerformanceMeasure,
	BrowserPerformanceJavaScriptMeasure,
	BrowserPerformanceNetworkMeasure,
	BrowserPerformanceRenderingMeasure,
	BrowserPerformanceServerMeasure,
	CicsTransactionMeasure,
	EjbMeasure,
	EndUserActionMeasure,
	EndUserPageActionMeasure,
	EndUserPageMeasure,
	EndUserStreamingMediaMeasure,
	HadoopMeasure,
	ImsApplicationMeasure,
	ImsTransactionMeasure,
	JvmStatMeasure,
	MemoryMeasure;

	private static final MeasureType[] VALUES = values();

	/**
	 * The type of the given ordinal, {@link #Measure} for an ordinal out of range.
	 */
	public static MeasureType fromOrdinal(int ordinal) {
		if (ordinal < 0 || ordinal >= VALUES.length) {
			return Measure;
		}
		return VALUES[ordinal];
	}

	public String getName() {
		return name();
	}
}
