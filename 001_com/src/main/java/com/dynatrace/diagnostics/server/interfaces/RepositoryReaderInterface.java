/*
 * Read access to the diagnostic repository, combined from several provider interfaces. It adds
 * measure lookup, plus the connection-state and listener hooks of the base interface. Besides
 * reads, it exposes timing and counting figures for repository work, as plain longs or stat
 * counters. It also has one method that stores an external measure definition, so a holder of a
 * reader can write that data too.
 */
package com.dynatrace.diagnostics.server.interfaces;

import com.dynatrace.diagnostics.core.aggregators.BaselinesChartProviderInterface;
import com.dynatrace.diagnostics.core.aggregators.PercentilesProvider;
import com.dynatrace.diagnostics.core.ci.CIBackendProvider;
import com.dynatrace.diagnostics.core.ci.dto.ExternalMeasureDefinitionDTO;
import com.dynatrace.diagnostics.core.common.ApplicationInfo;
import com.dynatrace.diagnostics.core.incidents.IncidentRecordProvider;
import com.dynatrace.diagnostics.core.status.Status;
import com.dynatrace.diagnostics.core.threshold.ThresholdBeanSequenceProviderInterface;
import com.dynatrace.diagnostics.core.timeseries.TimeSeriesRecordProvider;
import com.dynatrace.diagnostics.global.counter.StatCounterInterface;
import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;

import java.util.List;

/**
 * Interface for classes that require read access to the DiagnosticRepository
 */
public interface RepositoryReaderInterface
		extends BaselinesChartProviderInterface, PercentilesProvider, CIBackendProvider, IncidentRecordProvider,
		ThresholdBeanSequenceProviderInterface, TimeSeriesRecordProvider, MeasureProvider, RepositoryBaseInterface {
	/** Retrieves application infos from ApplicationConfig table. */
	public List<ApplicationInfo> getApplicationInfos(ProgressInfoInterface progress);

	List<Status> getPendingStatuses();

	/**
	 * Separate from isConnected inherited from the base interface; the implementation decides how
	 * the two relate.
	 */
	boolean canRead();

	/**
	 * From here through getInsertsPerSecondWrittenInRepo the methods only report metrics; plain
	 * long results state no unit in this interface.
	 */
	long getSwitchTempTablesTime();

	StatCounterInterface getWritingIncidentsTime();

	StatCounterInterface getReadingIncidentsTime();

	StatCounterInterface getReadingMeasurementsTime();

	StatCounterInterface getReadingPercentilesTime();

	long getRepositoryAgingTaskTime();

	long getTimeForWritingDynamicMeasures();

	long getTimeForWritingTemporaryMeasurements();

	StatCounterInterface getReadingBaseliningSettingsTime();

	StatCounterInterface getSaveBaseliningSettingsTime();

	int getInsertsPerSecondWrittenInRepo();

	ExternalMeasureDefinitionDTO getExternalMeasureDefinition(String externalMeasureDefinitionId);

	/**
	 * A store method on the reader interface means callers that hold only a reader can still
	 * persist external measure definitions.
	 */
	void storeExternalMeasureDefinition(final ExternalMeasureDefinitionDTO definition);
}
