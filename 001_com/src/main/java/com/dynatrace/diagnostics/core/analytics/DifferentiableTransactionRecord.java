/*
 * Pairs two transaction records into one record whose counters are DifferentialStatCounter
 * instances built from the matching counters of both, and keeps the two inputs as base and source
 * records. createDifferential reads the descriptive fields from the first record if it is present
 * and otherwise from the second. It builds the four main counters and one differential counter per
 * alias counter name, then hands everything to the private constructor, which registers the alias
 * counters after the superclass is set up. getObjectKey builds a pipe-separated identity string
 * from a record's identifying fields and alias counter names.
 */
package com.dynatrace.diagnostics.core.analytics;

import com.dynatrace.diagnostics.global.counter.StatCounter;
import com.dynatrace.diagnostics.util.serializer.ExcludeFromSerializer;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;

/**
 * A differential TransactionRecord work with this.
 *
 */
@ExcludeFromSerializer("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
public class DifferentiableTransactionRecord extends TransactionRecord implements DifferentiableRecord<TransactionRecord>, DifferentialErrorwareRecord<TransactionRecord> {
	private static final long serialVersionUID = 1L;
	/**
	 * First argument of createDifferential; null when only the second record was given.
	 */
	private TransactionRecord baseRecord = null;
	/**
	 * Second argument of createDifferential; null when only the first record was given.
	 */
	private TransactionRecord sourceRecord = null;
	private static final String SEPARATOR = "|";

	/**
	 * Reached only through createDifferential, which always passes a non-null map; addCounters is
	 * iterated directly, so null would throw. The last argument is forwarded to the superclass as
	 * the agent group, and createDifferential supplies the application name there.
	 */
	private DifferentiableTransactionRecord(String key, String desc, String alias, String aliasKeyId, String aliasGroupKeyId, String fil, String[] splittingsKeys, double err, DifferentialStatCounter c, DifferentialStatCounter cv, DifferentialStatCounter ct, DifferentialStatCounter ctt, Map<String, DifferentialStatCounter> addCounters, String agentGroup) {
		super(key, desc, alias, aliasKeyId, aliasGroupKeyId, fil, splittingsKeys, err, c, cv, ct, ctt, agentGroup);

		// add aliasCounters (additional counters) to DiffCounter
		for (Entry<String, DifferentialStatCounter> entry : addCounters.entrySet()) {
			// Registered after super() so the alias counters sit beside the four main counters the
			// superclass already holds.
			putAliasCounter(entry.getKey(), entry.getValue());
		}
	}

	@Override
	public TransactionRecord getBaseRecord() {
		return this.baseRecord;
	}

	@Override
	public TransactionRecord getSourceRecord() {
		return this.sourceRecord;
	}

	/**
	 * @param baseRecord
	 * 		the base record to set
	 */
	public void setBaseRecord(final TransactionRecord baseRecord) {
		this.baseRecord = baseRecord;
	}

	/**
	 * @param sourceRecord
	 * 		the underlying record that has been computed from
	 */
	public void setSourceRecord(final TransactionRecord sourceRecord) {
		this.sourceRecord = sourceRecord;
	}

	/**
	 * Create the object key, unique identifier, for the specified record.
	 *
	 * @param record
	 * 		A non null reference of a {@link TransactionRecord} or a subclass (currently {@link DifferentiableTransactionRecord}).
	 * @return the object key as string instance, or null if specified record was null.
	 */
	public static Object getObjectKey(final TransactionRecord record) {
		// A null record yields a null key instead of an exception.
		if (record == null)
			return null;
		// The key starts with the separator and every appended part ends with one, and null parts
		// are skipped rather than written as "null". For example, tech type T, key id "k", no
		// application, splittings {"a","b"}, no alias and one alias counter "c" give "|T|k|[a,
		// b]|c|".
		StringBuilder sb = new StringBuilder(SEPARATOR);
		sb.append(record.getTechType()).append(SEPARATOR);
		if (record.getTransactionKeyId() != null) {
			sb.append(record.getTransactionKeyId()).append(SEPARATOR);
		}
		if (record.getApplicationName() != null) {
			sb.append(record.getApplicationName()).append(SEPARATOR);
		}
		if (record.getSplittings() != null) {
			sb.append(Arrays.toString(record.getSplittings())).append(SEPARATOR);
		}
		if (record.getAlias() != null) {
			sb.append(record.getAlias()).append(SEPARATOR);
		}
		// appending the keys of the counters to distinguish two different alias records
		for (String name : record.getAliasCounters().keySet()) {
			sb.append(name).append(SEPARATOR);
		}
		return sb.toString();
	}

	/**
	 * Function that converts two {@link TransactionRecord} objects to one {@link DifferentiableTransactionRecord} object
	 *
	 * @param a
	 * 		first base record
	 * @param b
	 * 		second Compare record
	 * @return the final {@link DifferentiableTransactionRecord} object
	 */
	public static DifferentiableTransactionRecord createDifferential(final TransactionRecord a, final TransactionRecord b) {
		// After this check at least one input is non-null, so one of the branches below always
		// fills the descriptive fields.
		if (a == null && b == null) {
			return null;
		}
		String transactionKeyId = null;
		String bttDescription = null;
		String alias = null;
		String aliasMetricKeyId = null;
		String aliasMetricGroupKeyId = null;
		String filterInformation = null;
		String applicationName = null;
		String[] splittings = null;
		double errorTransactionRate = -1;

		// Descriptive fields come only from a when a exists; b is read just when a is null, so
		// where both exist and differ, a's values win.
		if (a != null) {
			transactionKeyId = a.getTransactionKeyId();
			bttDescription = a.getBttDescription();
			alias = a.getAlias();
			aliasMetricKeyId = a.getAliasMetricKeyId();
			aliasMetricGroupKeyId = a.getAliasMetricGroupKeyId();
			filterInformation = a.getFilterInformation();
			applicationName = a.getApplicationName();
			splittings = a.getSplittings();
			errorTransactionRate = a.getErrorTransactionRate();
		} else if (b != null) {
			transactionKeyId = b.getTransactionKeyId();
			bttDescription = b.getBttDescription();
			alias = b.getAlias();
			aliasMetricKeyId = b.getAliasMetricKeyId();
			aliasMetricGroupKeyId = b.getAliasMetricGroupKeyId();
			filterInformation = b.getFilterInformation();
			applicationName = b.getApplicationName();
			splittings = b.getSplittings();
			errorTransactionRate = b.getErrorTransactionRate();
		}

		// A missing side is passed as null, and DifferentialStatCounter receives the one-sided
		// pair as is.
		DifferentialStatCounter counter = new DifferentialStatCounter(a != null ? a.getCounter() : null, b != null ? b.getCounter() : null);
		DifferentialStatCounter counterValue = new DifferentialStatCounter(a != null ? a.getCounterValue() : null, b != null ? b.getCounterValue() : null);
		DifferentialStatCounter counterTime = new DifferentialStatCounter(a != null ? a.getCounterTime() : null, b != null ? b.getCounterTime() : null);
		DifferentialStatCounter counterCpuTime = new DifferentialStatCounter(a != null ? a.getCounterCpuTime() : null, b != null ? b.getCounterCpuTime() : null);

		Map<String, DifferentialStatCounter> aliasCounters = new HashMap<String, DifferentialStatCounter>();
		// The key set comes from a; b's counter is looked up by the same name and is null where b
		// has no counter under it.
		if (a != null && b != null) {
			for (final Entry<String, StatCounter> entry : a.getAliasCounters().entrySet()) {
				StatCounter record1 = entry.getValue();
				StatCounter record2 = b.getAliasCounters().get(entry.getKey());
				DifferentialStatCounter diffCounter = new DifferentialStatCounter(record1, record2);
				aliasCounters.put(entry.getKey(), diffCounter);
			}
		} else if (a != null) {
			for (final Entry<String, StatCounter> entry : a.getAliasCounters().entrySet()) {
				StatCounter record1 = entry.getValue();
				StatCounter record2 = null;
				DifferentialStatCounter diffCounter = new DifferentialStatCounter(record1, record2);
				aliasCounters.put(entry.getKey(), diffCounter);
			}
		} else if (b != null) {
			for (final Entry<String, StatCounter> entry : b.getAliasCounters().entrySet()) {
				StatCounter record1 = null;
				StatCounter record2 = entry.getValue();
				DifferentialStatCounter diffCounter = new DifferentialStatCounter(record1, record2);
				aliasCounters.put(entry.getKey(), diffCounter);
			}
		}

		DifferentiableTransactionRecord record = new DifferentiableTransactionRecord(transactionKeyId, bttDescription, alias, aliasMetricKeyId, aliasMetricGroupKeyId,
				filterInformation, splittings, errorTransactionRate, counter, counterValue, counterTime, counterCpuTime, aliasCounters, applicationName);
		// These become the values returned by getBaseRecord and getSourceRecord.
		record.setBaseRecord(a);
		record.setSourceRecord(b);
		return record;
	}

}
