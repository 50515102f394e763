/*
 * Maps JVM heap and non-heap memory figures from ServerStatistics into
 * ServerStatisticsInformation. A separate update method adds event and PurePath buffer counters
 * from BackendMemoryStatistics to an existing result. update expects an already created result,
 * such as one produced by convert, and each step fills its own separate set of fields.
 */
package com.dynatrace.diagnostics.server.service.mapping;

import com.dynatrace.diagnostics.core.datacenter.shared.BackendMemoryStatistics;
import com.dynatrace.diagnostics.server.service.data.ServerStatisticsInformation;
import com.dynatrace.diagnostics.server.shared.ServerStatistics;

/**
 * Utility class for mapping a {@link ServerStatistics} object to a {@link ServerStatisticsInformation} object.
 */
public class ServerStatisticsMapping extends BaseMapping<ServerStatistics, ServerStatisticsInformation> {
	@Override
	public ServerStatisticsInformation convert(ServerStatistics serverStatistics) {
		// There is no null check here, unlike the other mappers: a null ServerStatistics throws
		// NullPointerException instead of yielding null.
		ServerStatisticsInformation serverStatisticsInformation = new ServerStatisticsInformation();

		serverStatisticsInformation.setHeapMemoryCommitted(serverStatistics.getHeapMemoryCommitted());
		serverStatisticsInformation.setHeapMemoryInit(serverStatistics.getHeapMemoryInit());
		serverStatisticsInformation.setHeapMemoryMax(serverStatistics.getHeapMemoryMax());
		serverStatisticsInformation.setHeapMemoryUsed(serverStatistics.getHeapMemoryUsed());
		serverStatisticsInformation.setNonHeapMemoryCommitted(serverStatistics.getNonHeapMemoryCommitted());
		serverStatisticsInformation.setNonHeapMemoryInit(serverStatistics.getNonHeapMemoryInit());
		serverStatisticsInformation.setNonHeapMemoryMax(serverStatistics.getNonHeapMemoryMax());
		serverStatisticsInformation.setNonHeapMemoryUsed(serverStatistics.getNonHeapMemoryUsed());

		return serverStatisticsInformation;
	}

	/**
	 * Mutates the given result in place and returns nothing; both arguments must be non-null, and
	 * calling it again simply overwrites the same counters.
	 */
	public void update(ServerStatisticsInformation result, BackendMemoryStatistics backendMemoryStatistics) {
		result.setSkippedEvents(backendMemoryStatistics.getCounterSkipEvents());
		result.setSkippedPurePaths(backendMemoryStatistics.getCounterSkipExecPaths());
		result.setSkippedExitEventsDueToMissingEntryEvent(backendMemoryStatistics.getCounterSkippedExitEventsDueToMissingEntryEvent());
		result.setSkippedNodesDueToTruncation(backendMemoryStatistics.getCounterSkippedNodesDueToTruncation());
		result.setReceivedEvents(backendMemoryStatistics.getEventsReceivedCount());
		result.setPurePathBufferNodes(backendMemoryStatistics.getExecPathBufferNodesCount());
		result.setPurePathBufferSize(backendMemoryStatistics.getExecPathBufferSize());
	}

	/**
	 * The shared instance is typed as BaseMapping, so callers holding it reach convert but must
	 * cast to call update.
	 */
	public static final BaseMapping<ServerStatistics, ServerStatisticsInformation> INSTANCE = new ServerStatisticsMapping();
}
