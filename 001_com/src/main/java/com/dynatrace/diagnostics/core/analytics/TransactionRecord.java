/*
 * Aggregates statistics for one business transaction and one combination of splitting values: a
 * hit count, summed values, response and CPU times, one counter per evaluated measure, and an
 * error count. A record is built either from a transaction configuration, which creates empty
 * counters and derives the description and filter text, or from ready-made counters through the
 * other constructor or init. Each update goes through accumulate, except that a visit-context
 * record counts only the first transaction of each visit, and later ones can only turn that visit
 * into an error. calculateRates then derives the error rate, and equality and hashing use the
 * name, alias, application name and splittings.
 */
package com.dynatrace.diagnostics.core.analytics;

import com.dynatrace.diagnostics.core.analytics.abstractanalyzer.BaseRecord;
import com.dynatrace.diagnostics.core.datacenter.shared.AnalyzerResultRecordInterface;
import com.dynatrace.diagnostics.global.ServiceContext;
import com.dynatrace.diagnostics.global.counter.StatCounter;
import com.dynatrace.diagnostics.server.shared.Localizer;
import com.dynatrace.diagnostics.server.shared.util.TransactionConfigurationUtils;
import com.dynatrace.diagnostics.types.measure.MeasureReferenceInterface;
import com.dynatrace.diagnostics.types.purepath.NodeInfoInterface;
import com.dynatrace.diagnostics.types.purepath.TransactionConfigInstance;
import com.dynatrace.diagnostics.types.purepath.TransactionConfigInterface;
import com.dynatrace.diagnostics.types.purepath.TransactionDataConfigInterface;
import com.dynatrace.diagnostics.types.visit.VisitInterface;
import com.dynatrace.diagnostics.util.serializer.ExcludeFromSerializer;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;
import com.dynatrace.diagnostics.util.ui.DisplayableObject;

import java.io.Serializable;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Server JVM TransactionRecord implementation.
 */
@SerializedBy("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
public class TransactionRecord extends BaseRecord implements ErrorAwareRecord, AnalyzerResultRecordInterface,
    DisplayableObject, Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * accumulate adds 1.0 per transaction, so its count and sum give the number of accumulated
	 * transactions.
	 */
	private StatCounter counter;
	private StatCounter counterValue;
	/**
	 * Response and CPU time totals; accumulate leaves them untouched for visit transactions.
	 */
	private StatCounter counterTime;
	private StatCounter counterCpuTime;

	private String bttName = null;
	private String bttDescription = null;
	private String alias = null;
	private String filterInformation = null;
	private String[] splittings = null;

	/**
	 * Keyed by measure key id; only keys present here collect values in accumulate, and all other
	 * measures are dropped.
	 */
	private Map<String, StatCounter> aliasCounters;

    /**
     * Maps a visit id to whether an error has already been counted for that visit; created on the
     * first visit-context update.
     */
    private Map<Long,Boolean> visits;

	/**
	 * Raised by accumulate for each error and by update when a clean visit turns into an error.
	 */
	private int errorTransactionCount;

	private double errorRate;

	/**
	 * Cache flag and value are left out of client-server serialization, so a received record
	 * rebuilds the string on first use.
	 */
	@ExcludeFromSerializer("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
	private boolean isCachedSplittingString = false;

	@ExcludeFromSerializer("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
	private String cachedSplittingString = null;

	/**
	 * Null until setContext is called; only VISIT switches update to per-visit counting.
	 */
	private ServiceContext context;

	private String applicationName;

    private String aliasMetricKeyId;

    private String aliasMetricGroupKeyId;

	public TransactionRecord() {
	}

	/**
	 * Initializes all fields
	 * 
	 * @param bttName
	 * @param bttDescription
	 * @param alias
	 * @param aliasMetricKeyId
     * @param aliasMetricGroupKeyId
	 * @param filterInformation
	 * @param splittings
	 * @param errors
	 * @param errorRate
	 * @param counter
	 * @param counterValue
	 * @param counterTime
	 * @param aliasCounters
	 * @param applicationName
	 * @param counterCpuTime
	 */
	public void init(String bttName, String bttDescription, String alias, String aliasMetricKeyId,
                     String aliasMetricGroupKeyId,  String filterInformation, String[] splittings, int errors,
                     double errorRate, StatCounter counter, StatCounter counterValue, StatCounter counterTime,
                     StatCounter counterCpuTime, Map<String, StatCounter> aliasCounters, String applicationName) {
		// Overwrites these fields from the arguments and keeps the passed counters and map
		// themselves instead of copies; context and visits stay as they were.
		this.bttName = bttName;
		this.bttDescription = bttDescription;
		this.alias = alias;
		this.aliasMetricKeyId = aliasMetricKeyId;
		this.aliasMetricGroupKeyId = aliasMetricGroupKeyId;
		this.filterInformation = filterInformation;
		this.splittings = splittings;
		this.errorTransactionCount = errors;
		this.errorRate = errorRate;
		this.counter = counter;
		this.counterValue = counterValue;
		this.counterTime = counterTime;
		this.counterCpuTime = counterCpuTime;
		this.aliasCounters = aliasCounters;
		this.applicationName = applicationName;
	}

	/**
	 * Constructor
	 * 
	 * @param cic
	 * @param alias
	 * @param splittings
	 * @param measureValues
	 */
	public TransactionRecord(TransactionConfigInstance cic, MeasureReferenceInterface<?> alias,
	    String[] splittings, Map<MeasureReferenceInterface<?>, Double> measureValues) {
		this.bttName = cic.getKeyId();
		this.splittings = splittings;
		// initialize with data from config instance
		TransactionConfigInterface tci = cic.getTransactionConfig();
		// A non-empty key id becomes the alias together with its metric ids; otherwise the alias
		// falls back to getId and both metric ids stay null.
		if (alias.getKeyId() != null && !alias.getKeyId().equals("")) {
			this.alias = alias.getKeyId();
			this.aliasMetricKeyId = alias.getMetricKeyId();
			this.aliasMetricGroupKeyId = alias.getMetricGroupKeyId();

		} else {
			this.alias = alias.getId();
		}
		// With no transaction config, the description and filter information stay null.
		if (tci != null) {
			this.bttDescription = tci.getDescription();
			StringBuilder filterInfo = new StringBuilder();
			for (TransactionDataConfigInterface transactionDataConfig : tci
			    .getTransactionDataConfigs()) {
				// only filters are listed
				if (transactionDataConfig.getFunction() == TransactionDataConfigInterface.FunctionType.filter) {
					// Each filter config adds its text plus "; ", so two filters A and B give "A;
					// B; ".
					filterInfo.append(transactionDataConfig.toString())
					    .append("; ");
				}
			}

			this.filterInformation = filterInfo.toString();
		}

		// All four counters start empty and are filled by later updates.
		this.counter = new StatCounter();
		this.counterValue = new StatCounter();
		this.counterTime = new StatCounter();
		this.counterCpuTime = new StatCounter();

		// LinkedHashMap keeps the alias counters in configuration order; without a config the map
		// stays empty, so accumulate records no measure values.
		this.aliasCounters = new LinkedHashMap<String, StatCounter>();
		if (tci != null) {
			for (TransactionDataConfigInterface td : tci.getTransactionDataConfigs()) {
				if (td.getFunction() == TransactionDataConfigInterface.FunctionType.evaluate) {
					MeasureReferenceInterface<?> mri = td.getMeasureReference();
					
					// skip entries without a measure reference
					if (mri == null) {
						continue;
					}

					// A repeated key id replaces the earlier counter with a fresh one, leaving one
					// counter per key.
					this.aliasCounters.put(mri.getKeyId(), new StatCounter());
				}
			}
		}
	}

	public TransactionRecord(String bttName, String bttDescription, String alias, String aliasMetricKeyId,
                             String aliasMetricGroupKeyId, String filterInformation, String[] splittings, double errorRate,
                             StatCounter counter, StatCounter counterValue, StatCounter counterTime,
                             StatCounter counterCpuTime, String applicationName) {
		// Unlike init, this constructor leaves the error count at zero and aliasCounters null
		// until putAliasCounter creates the map.
		this.bttName = bttName;
		this.bttDescription = bttDescription;
		this.alias = alias;
		this.aliasMetricKeyId = aliasMetricKeyId;
		this.aliasMetricGroupKeyId = aliasMetricGroupKeyId;
		this.filterInformation = filterInformation;
		this.splittings = splittings;
		this.errorRate = errorRate;
		this.counter = counter;
		this.counterValue = counterValue;
		this.counterTime = counterTime;
		this.counterCpuTime = counterCpuTime;
		this.applicationName = applicationName;
	}

	/**
	 * @param aliasKey
	 * @param value
	 */
	public void putAliasCounter(String aliasKey, StatCounter value) {
		// Creates the map on demand for records built by the counter-based constructor.
		if (this.aliasCounters == null) {
			this.aliasCounters = new LinkedHashMap<String, StatCounter>();
		}
		this.aliasCounters.put(aliasKey, value);
	}

	/**
	 * @param value
	 * @param time
	 * @param measureValues
	 */
	public void update(double value, double time, double cpuTime, Map<MeasureReferenceInterface<?>, Double> measureValues,
	    boolean isError, VisitInterface visit, String applicationName) {

		// A visit record counts each visit once. For example, visit 7 first arrives clean, so
		// accumulate runs and 7 maps to false; a later error from visit 7 only raises the error
		// count and sets the entry to true; further errors from visit 7 change nothing.
		if (isVisitTransaction() && visit != null) {

			if (this.visits == null) {
				this.visits = new HashMap<Long, Boolean>();
			}

			long visitId = visit.getVisitID();
			if (visits.containsKey(visitId)) {
				// for next transactions from the same visit, if the current one is an error,
				// and previous was no error, then increase error counter
				if (isError && !visits.get(visitId)) {
					errorTransactionCount++;
					visits.put(visitId, isError);
				}
			} else {
				// first transaction from this visit, accumulate error and value
				accumulate(value, time, cpuTime, measureValues, isError, true, applicationName);
				visits.put(visitId, isError);
			}
		} else {
			// regular transaction handling
			accumulate(value, time, cpuTime, measureValues, isError, false, applicationName);
		}
	}

	/**
	 * Updates transaction information in the data aggregate; times are only added if skipTimes is false
	 * 
	 * @param value
	 * @param time
	 * @param measureValues
	 * @param isError
	 * @param skipTimes
	 * @param applicationName 
	 */
	private void accumulate(double value, double time, double cpuTime,
	                        Map<MeasureReferenceInterface<?>, Double> measureValues,
	                        boolean isError, boolean skipTimes, String applicationName) {
		// measureValues must not be null because its entries are iterated below; applicationName
		// takes the value from the latest call.
		this.counter.add(1.0);
		this.counterValue.add(value);
		this.applicationName = applicationName;

		// count errors
		if (isError) {
			this.errorTransactionCount++;
		}

		// times are not accumulated for visit transactions
		if (!skipTimes) {
			this.counterTime.add(time);
			this.counterCpuTime.add(cpuTime);
		}

		for (Map.Entry<MeasureReferenceInterface<?>, Double> entry : measureValues.entrySet()) {
			// Measures are matched by key id, and values for measures without a counter here are
			// ignored.
			StatCounter counter = this.aliasCounters.get(entry.getKey().getKeyId());
			if (counter != null) {

				// add measure value to counter
				counter.add(entry.getValue().doubleValue());
			}
		}
	}

	/**
	 * Orders records by their counter sum
	 * 
	 * @param other
	 * @return int
	 */
	@Override
	public int compareTo(Record other) {
		// Orders by the counter sum, which for records filled by accumulate equals the transaction
		// count; other must be a TransactionRecord or the cast throws ClassCastException.
		if (this.counter.sum < ((TransactionRecord) other).counter.sum) {
			return -1;
		} else if (this.counter.sum == ((TransactionRecord) other).counter.sum) {
			return 0;
		} else {
			return 1;
		}
	}

	/**
	 * 
	 * @param nii
	 * @return boolean
	 */
	@Override
	public boolean matchesNode(NodeInfoInterface nii) {
		// A transaction record never matches a single node.
		return false;
	}

	/**
	 * getter
	 * 
	 * @return the alias
	 */
	public String getAlias() {
		return alias;
	}

	
	public final String getAliasMetricKeyId() {
	    return aliasMetricKeyId;
	}

    public final String getAliasMetricGroupKeyId() {
        return aliasMetricGroupKeyId;
    }

    /**
	 * getter
	 * 
	 * @return the bttName
	 */
	public String getTransactionKeyId() {
		return bttName;
	}

	/**
	 * @return the transaction name, the same value as {@link #getTransactionKeyId()}
	 */
	public String getBttName() {
		return bttName;
	}

	/**
	 * @return the values of the grouping measures (the splittings) as one string, or null
	 */
	public String getGroup() {
		// Same string as getSplittingsAsString, including its caching.
		return getSplittingsAsString();
	}

	/**
	 * getter
	 * 
	 * @return the filterInformation
	 */
	public String getFilterInformation() {
		return this.filterInformation;
	}

	/**
	 * getter
	 * 
	 * @return the counter
	 */
	public StatCounter getCounter() {
		return counter;
	}

	/**
	 * getter
	 * 
	 * @return the errors
	 */
	public int getErrorTransactionCount() {
		return this.errorTransactionCount;
	}

	/**
	 * @return the errorTransactionRate
	 */
	public double getErrorTransactionRate() {
		return this.errorRate;
	}

	/**
	 * getter
	 * 
	 * @return the counterTime
	 */
	public StatCounter getCounterTime() {
		return counterTime;
	}

	/**
	 * getter
	 * 
	 * @return the value
	 */
	public StatCounter getCounterValue() {
		return counterValue;
	}

	/**
	 * getter
	 * 
	 * @return the bttDescription
	 */
	public String getBttDescription() {
		return bttDescription;
	}

	/**
	 * getter
	 * 
	 * @return the counterCpuTime
	 */
	public StatCounter getCounterCpuTime() {
		return counterCpuTime;
	}

	/**
	 * @return the applicationName
	 */
	public String getApplicationName() {
		return applicationName;
	}

	/**
	 * @return the splittings
	 */
	public String[] getSplittings() {
		return splittings;
	}

	/**
	 * @param splittings the splittings to set
	 */
	public void setSplittings(String[] splittings) {
		this.splittings = splittings;
		this.isCachedSplittingString = false;
	}

	/**
	 * @return the splittings as string
	 */
	public String getSplittingsAsString() {
		// Null splittings give null without touching the cache. The string is built once and
		// reused until setSplittings resets the flag; changing the array returned by getSplittings
		// in place does not refresh it.
		if (splittings == null) {
			return null;
		} else if (!isCachedSplittingString) {
			this.isCachedSplittingString = true;
			this.cachedSplittingString = TransactionConfigurationUtils.convertSplittingsToString(Arrays.asList(splittings));
		}

		return this.cachedSplittingString;
	}

	/**
	 * @return the recordType
	 */
	@Override
	public Record.RecordType getRecordType() {
		return Record.RecordType.TransactionRecord;
	}
	
	/**
	 * @return Map<String, StatCounter>
	 */
	public Map<String, StatCounter> getAliasCounters() {
		// With no map present this returns a fresh empty map, so entries put into it are not kept
		// by the record.
		return aliasCounters == null ? new HashMap<String, StatCounter>(0) : aliasCounters;
	}

	/**
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		// Starts from the superclass hash, then mixes in alias, application name, name and the
		// splittings by content, the same fields that equals checks.
		int result = super.hashCode();
		result = prime * result + ((alias == null) ? 0 : alias.hashCode());
		// applicationName is overwritten by each accumulate call, so hash and equality can change
		// after update.
		result = prime * result + ((applicationName == null) ? 0 : applicationName.hashCode());
		result = prime * result + ((bttName == null) ? 0 : bttName.hashCode());
		result = prime * result + Arrays.hashCode(splittings);
		return result;
	}

	/**
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!super.equals(obj)) {
			return false;
		}
		// Requires the exact class, so an instance of a subclass never equals a plain
		// TransactionRecord.
		if (this.getClass() != obj.getClass()) {
			return false;
		}
		TransactionRecord other = (TransactionRecord) obj;

		if (this.bttName == null) {
			if (other.bttName != null) {
				return false;
			}
		} else if (!this.bttName.equals(other.bttName)) {
			return false;
		}
		if (this.alias == null) {
			if (other.alias != null) {
				return false;
			}
		} else if (!this.alias.equals(other.alias)) {
			return false;
		}
		if (this.applicationName == null) {
			if (other.applicationName != null) {
				return false;
			}
		} else if (!this.applicationName.equals(other.applicationName)) {
			return false;
		}
		if (this.splittings == null) {
			if (other.splittings != null) {
				return false;
			}
		} else if (!Arrays.equals(this.splittings, other.splittings)) {
			return false;
		}
		return true;
	}

	public void calculateRates() {
		// Divides errors by the count in floating point: 3 errors over 12 transactions give 0.25.
		// With a count of zero the rate becomes NaN when there are no errors and infinity
		// otherwise.
		double newRate =
		    (1.0 / getCounter().getCount()) * getErrorTransactionCount();
		this.errorRate = newRate;
	}

	public boolean isVisitTransaction() {
		// Compared by identity against the enum constant; a null context means regular handling.
		return context == ServiceContext.VISIT;
	}

	public String getDisplayName() {
		// The localized name is looked up by the transaction key id.
		return Localizer.getLocalizedBusinessTransactionName(this.getTransactionKeyId());
	}

	public final void setContext(ServiceContext ctx) {
		this.context = ctx;
	}

	public final ServiceContext getContext() {
		return context;
	}

	@Override
	public int getErrorBaseCount() {
		// The base for the error rate is the counter's count, the same number calculateRates
		// divides by.
		return getCounter().getCount();
	}

	@Override
	public int getErrorCount() {
		return getErrorTransactionCount();
	}
}
