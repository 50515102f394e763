/*
 * Converts internal business transaction data, stat counters and static measure keys into the
 * export datatypes used for exported data. getBusinessTransactionData keeps only user-defined
 * business transactions and keys each one by its URL-encoded name. Each of its measurements
 * becomes a one-sample ExecutionStatistics, keyed by the URL-encoded metric key id. getMeasureData
 * and getMeasureIds build MeasureIdentifier objects from measure references or static keys, and
 * getMeasureData copies count, min, max and sum from each counter. All methods are static and
 * share no state except the logger.
 */
package com.dynatrace.diagnostics.server.dataexport;

import com.dynatrace.diagnostics.core.common.UniqueMeasureIdentifier;
import com.dynatrace.diagnostics.global.StaticMeasureKey;
import com.dynatrace.diagnostics.global.counter.StatCounter;
import com.dynatrace.diagnostics.global.counter.StatCounterInterface;
import com.dynatrace.diagnostics.server.dataexport.datatypes.ExecutionStatistics;
import com.dynatrace.diagnostics.server.dataexport.datatypes.MeasureData;
import com.dynatrace.diagnostics.server.dataexport.datatypes.MeasureIdentifier;
import com.dynatrace.diagnostics.types.measure.MeasureReferenceInterface;
import com.dynatrace.diagnostics.types.purepath.BusinessTransactionData;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Mapping helper class for business transaction and measure objects.
 *
 */
public class BTAndMeasureHelper {

	private static final Logger logger = Logger.getLogger(BTAndMeasureHelper.class.getName());
	public static final String DEFAULT_ENCODING = "UTF-8"; //$NON-NLS-1$

	/**
	 * maps Collection of com.dynatrace.diagnostics.types.purepath.BusinessTransactionData to a Map
	 * of KEY->BusinessTransactionData (export datatype), where KEY is the URL-encoded name of the Business Transaction 
	 *	
	 * @param collectionBtd  Collection of com.dynatrace.diagnostics.types.purepath.BusinessTransactionData  
	 * @return "The Export form", aka data layout which would be expected in JSON exported data
	 */
	public static Map<String, com.dynatrace.diagnostics.server.dataexport.datatypes.BusinessTransactionData> getBusinessTransactionData( List<BusinessTransactionData> collectionBtd  ) {
		
		// LinkedHashMap keeps the order of the input list. If two transactions encode to the same
		// key, the later one replaces the earlier.
		Map<String, com.dynatrace.diagnostics.server.dataexport.datatypes.BusinessTransactionData> resultMap = new LinkedHashMap<String, com.dynatrace.diagnostics.server.dataexport.datatypes.BusinessTransactionData>();
		
		for ( BusinessTransactionData btd : collectionBtd ) {
			
			//only user defined
			if ((btd.getTransactionConfigInstance() !=null) &&
			    (btd.getTransactionConfigInstance().getTransactionConfig() != null)  &&
			    (btd.getTransactionConfigInstance().getTransactionConfig().isUserdefined())
			) {
				// urlEncode returns null only when the UTF-8 encoding is unsupported, and then
				// this transaction is left out of the result.
				String key = urlEncode(btd.getName());
				if (key == null) {
					continue; //ignore
				}
				com.dynatrace.diagnostics.server.dataexport.datatypes.BusinessTransactionData exportedBtd = new com.dynatrace.diagnostics.server.dataexport.datatypes.BusinessTransactionData();
				exportedBtd.setMeasures(toExecutionStatisticsMap(btd.getMeasurements()));
				exportedBtd.setSplittings(btd.getMeasuresToSplits(true));
				resultMap.put(key, exportedBtd);
			}
		}
		
		return resultMap;
		
	}
		
	/**
	 * Each measurement becomes a single-sample statistic. For example, a value of 42.0 gives count
	 * 1 and min = max = sum = 42.0. Entries are keyed only by metric key id, so two measures
	 * sharing that id collapse into one, and the later one wins.
	 */
	private static Map<String, ExecutionStatistics> toExecutionStatisticsMap(Map<MeasureReferenceInterface, Double> measurements ) {
		Map<String, ExecutionStatistics> es = new LinkedHashMap<String, ExecutionStatistics>();
		for (Entry<MeasureReferenceInterface, Double> entry : measurements.entrySet()) {
			String key = urlEncode(toMeasureIdentifier(entry.getKey()).getMetricKeyId());
			if (key == null) {
				continue; //urlEncode failed, skip
			}
			es.put(key, singleValueStatistics(entry.getValue().doubleValue()));
		}
		return es;
	}


	public static List<MeasureData> getMeasureData(final Map<UniqueMeasureIdentifier, StatCounter> uniqueMeasureIdentifierToStatCounter) {
		// A null map yields an empty list rather than null, so callers can iterate without a
		// check.
		if (uniqueMeasureIdentifierToStatCounter == null) {
			return new ArrayList<MeasureData>();
		}

		final List<MeasureData> result = new ArrayList<MeasureData>(uniqueMeasureIdentifierToStatCounter.keySet().size());

		// Produces one MeasureData per entry, in the map's iteration order.
		for (Entry<UniqueMeasureIdentifier, StatCounter> unique2Stat : uniqueMeasureIdentifierToStatCounter.entrySet()) {
			MeasureData actMeasureData = new MeasureData();
			actMeasureData.setMeasureId(toMeasureIdentifier(unique2Stat.getKey().getMeasureReference()));
			actMeasureData.setExecutionStatistics(toExecutionStatistics(unique2Stat.getValue()));
			result.add(actMeasureData);
		}
		return result;
	}



	/*
	 * Export Helpers
	 */

	private static ExecutionStatistics singleValueStatistics(double value) {
		// Treats the value as exactly one observation, so min, max and sum all equal it.
		ExecutionStatistics stat = new ExecutionStatistics();
		stat.setCount(1);
		stat.setMax(value);
		stat.setMin(value);
		stat.setSum(value);
		return stat;
	}

	/**
	 * Copies the counter's aggregates unchanged, so count 0 or unusual min/max values pass
	 * straight into the export.
	 */
	private static ExecutionStatistics toExecutionStatistics(StatCounterInterface sci) {
		ExecutionStatistics stat = new ExecutionStatistics();
		stat.setCount(sci.getCount());
		stat.setMax(sci.getMax());
		stat.setMin(sci.getMin());
		stat.setSum(sci.getSum());
		return stat;
	}

	/**
	 * The measure key comes from the referenced measure object, while the other three ids come
	 * directly from the reference.
	 */
	private static MeasureIdentifier toMeasureIdentifier(MeasureReferenceInterface<?> mri) {
		MeasureIdentifier mid = new MeasureIdentifier();
		mid.setMeasureKeyId(mri.getMeasure().getKey());
		mid.setMetricGroupKeyId(mri.getMetricGroupKeyId());
		mid.setMetricKeyId(mri.getMetricKeyId());
		mid.setParentKeyId(mri.getParentKeyId());
		return mid;
	}

	/**
	 * Fills the same four ids as toMeasureIdentifier, but from static keys, producing one
	 * identifier per key in list order.
	 */
	public static List<MeasureIdentifier> getMeasureIds(List<StaticMeasureKey> allMeasureKeys) {
		List<MeasureIdentifier> measureIds = new ArrayList<MeasureIdentifier>(
				allMeasureKeys.size());
		for (StaticMeasureKey measureKeyObj : allMeasureKeys) {
			MeasureIdentifier measureIdentifier = new MeasureIdentifier();
			measureIdentifier.setMeasureKeyId(measureKeyObj.getMeasureKeyId());
			measureIdentifier.setMetricGroupKeyId(measureKeyObj.getMetricGroupKeyId());
			measureIdentifier.setMetricKeyId(measureKeyObj.getMetricKeyId());
			measureIdentifier.setParentKeyId(measureKeyObj.getParentKeyId());
			measureIds.add(measureIdentifier);
		}
		return measureIds;
	}

	/**
	 * Uses form encoding, so spaces become '+'; for example "My BT" becomes "My+BT". On an
	 * unsupported encoding it logs a warning and returns null, and both callers skip null keys.
	 */
	private static String urlEncode(String mk) {
		try {
		return URLEncoder.encode(mk, DEFAULT_ENCODING);
		} catch (UnsupportedEncodingException e) {
			logger.log(Level.WARNING, "Error during mapping: Unsupported Encoding (not UTF-8)\n", e); //$NON-NLS-1$
		}
		return null;
	}
}
