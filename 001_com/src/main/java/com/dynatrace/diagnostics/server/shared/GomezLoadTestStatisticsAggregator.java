/*
 * Turns transaction-analyzer results for a session and timeframe into per-row load-test
 * statistics. The constructor builds one analyzer task handler, and every call to
 * calcWebServerTime reuses it. Each call checks that the session has a system profile and runs a
 * transaction analysis over the timeframe. It keeps only records with at least three splitting
 * values and wraps each one's counter statistics with those splittings and the application name.
 * With no profile or no records, the result is an empty immutable list.
 */
package com.dynatrace.diagnostics.server.shared;

import com.dynatrace.diagnostics.core.analytics.TransactionAnalyzerParameters;
import com.dynatrace.diagnostics.core.analytics.TransactionRecord;
import com.dynatrace.diagnostics.core.timeseries.DefaultTimeSeriesRecord;
import com.dynatrace.diagnostics.core.timeseries.StatisticalRecord;
import com.dynatrace.diagnostics.global.ServiceContext;
import com.dynatrace.diagnostics.global.counter.StatCounter;
import com.dynatrace.diagnostics.sdk.analytics.AnalyzerType;
import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoAdapter;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.GenericFilterConfig;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.timeframes.LocationIndependentTimeframe;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.server.interfaces.ServerInterface;
import com.dynatrace.diagnostics.server.shared.sdk.analytics.AnalyzerSemaphore;
import com.dynatrace.diagnostics.server.shared.sdk.analytics.AnalyzerTaskHandler;
import com.dynatrace.diagnostics.util.collections.New;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class GomezLoadTestStatisticsAggregator implements GomezLoadTestStatisticsProvider {

	/**
	 * Smallest splitting count a record needs, because calcWebServerTime reads indexes 0, 1 and 2.
	 */
	private static final int minSplittings = 3;

	private final ServerInterface serverInterface;
	private final AnalyzerTaskHandler analyzerTaskHandler;

	public GomezLoadTestStatisticsAggregator(ServerInterface serverInterface) {
		
		if (serverInterface == null)
			throw new IllegalArgumentException("'serverInterface' is null.");
		
		AnalyzerSemaphore analyzerSemaphore = serverInterface.getAnalyzerSemaphore();
			
		// Built once and shared by all calls, from the server's session manager, analyzer
		// semaphore and analyzer factory. The two middle arguments are null.
		analyzerTaskHandler = new AnalyzerTaskHandler(serverInterface, serverInterface.getSessionManager(), analyzerSemaphore, 
			null, null, serverInterface.getAnalyzerFactory()); 
		
		this.serverInterface = serverInterface;
	}

	@Override
	public List<LoadTestStatRecord> calcWebServerTime(SessionReference sessionReference, LocationIndependentTimeframe timeframe) {
		
		if (timeframe == null)
			throw new IllegalArgumentException("'timeframe' is null.");
		if (sessionReference == null)
			throw new IllegalArgumentException("'sessionReference' is null.");
		
		// Without a system profile for the session, no analysis runs and the method returns the
		// empty list.
		if (serverInterface.getSystemProfile(sessionReference) != null) {
			TransactionAnalyzerParameters parameters = new TransactionAnalyzerParameters(null, false);
			parameters.setContext(ServiceContext.SERVER);
			parameters.setName("Gomez Convergence Load Test Web Server Time");

			GenericFilterConfig config = new GenericFilterConfig();
			// Time-selection mode with the given timeframe limits the analysis to that window.
			DefaultExecPathSelector selector = new DefaultExecPathSelector();
			selector.setTimeframe(timeframe);
			selector.setMode(ExecPathSelector.Mode.timeSelection);
			
			// The analyzer result is cast unchecked to transaction records. A null or empty result
			// leads to the empty list below.
			@SuppressWarnings("unchecked")
			Collection<TransactionRecord> records = (Collection<TransactionRecord>) analyzerTaskHandler.runAnalyzer(sessionReference,
					AnalyzerType.transaction, selector, config, parameters, new ProgressInfoAdapter(),
					serverInterface.getMemoryChecker()).getResult();
			
			if (records != null && !records.isEmpty()) {
				List<LoadTestStatRecord> result = New.ArrayList(records.size());
				// Every row is stamped with the timeframe's end time, so all rows from one call
				// share one timestamp.
				long recordTst = timeframe.getEndTime();
				for (TransactionRecord rec : records) {
					
					String[] splittings = rec.getSplittings();
					if (splittings.length < minSplittings)
						continue;	// we need at least AI, PI and MI to be a valid Convergence record
					StatisticalRecord record = toStatisticalRecord(rec, recordTst);
					// Splittings map by constructor position: index 0 goes to accountId, index 1
					// to monitorId and index 2 to stepId. For splittings {a, b, c, d}, a row gets
					// accountId a, monitorId b and stepId c, and d is ignored.
					result.add(new LoadTestStatRecord(rec.getApplicationName(),
						splittings[0], splittings[1], splittings[2], record));
				}
				return result;
			}
		}
		
		return Collections.emptyList();
	}

	/**
	 * Copies the record's counter into a time-series record. Min, max and sum are cast to float,
	 * the count is kept as is, and tst becomes the timestamp.
	 */
	private StatisticalRecord toStatisticalRecord(TransactionRecord record, long tst) {
		StatCounter counterValue = record.getCounterValue();
		StatisticalRecord result = new DefaultTimeSeriesRecord((float)counterValue.getMin(), (float)counterValue.getMax(),
			(float)counterValue.getSum(), counterValue.getCount(), tst);
		return result;
	}

	/**
	 * One result row: three identifiers taken from a transaction record's splittings, its
	 * application name and its statistics.
	 */
	public static class LoadTestStatRecord {
		
		private final String accountId, stepId, monitorId;
		private final StatisticalRecord data;
		
		private String applicationName;

		public LoadTestStatRecord(String applicationName, String accountId, String monitorId, String stepId, StatisticalRecord data) {
			this.accountId = accountId;
			this.monitorId = monitorId;
			this.stepId = stepId;
			this.data = data;
			
			this.applicationName = applicationName;
		}

		public String getApplicationName() {
			return applicationName;
		}

		public String getAccountId() {
			return accountId;
		}

		public String getStepId() {
			return stepId;
		}

		public String getMonitorId() {
			return monitorId;
		}

		public StatisticalRecord getData() {
			return data;
		}

		@Override
		public String toString() {
			return "LoadTestStatRecord [ai=" + accountId + ", pi=" + stepId + ", mi=" + monitorId + ", data=" + data
					+ ", application=" + applicationName + "]";
		}
		
	}
}
