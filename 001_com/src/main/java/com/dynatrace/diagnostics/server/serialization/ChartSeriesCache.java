package com.dynatrace.diagnostics.server.serialization;

import com.dynatrace.diagnostics.core.serialization.cache.DefaultSerializationCache;
import com.dynatrace.diagnostics.core.serialization.cache.SerializationCache;
import com.dynatrace.diagnostics.server.shared.chartprocessing.BusinessTransactionChartSeries;
import com.dynatrace.diagnostics.server.shared.chartprocessing.ChartSeries;
import com.dynatrace.diagnostics.server.shared.chartprocessing.DefaultChartSeries;

public class ChartSeriesCache extends DefaultSerializationCache<ChartSeries<?>> {

	public ChartSeriesCache(SerializationCache.ReferenceType referenceType) {
		super(referenceType);
	}

	@Override
	public ChartSeries<?> createNewEntry(Object key) {
		// The key is the concrete series class. Only DefaultChartSeries and
		// BusinessTransactionChartSeries are accepted; any other key throws
		// IllegalArgumentException. Without a key (a series read from a stream, whose class its
		// serializer reads first) no empty entry is made.
		if (key == null)
			return null;
		else if (key.equals(DefaultChartSeries.class))
			return new DefaultChartSeries<Object>();
		else if(key.equals(BusinessTransactionChartSeries.class))
			return new BusinessTransactionChartSeries<Object>();
		else
			throw new IllegalArgumentException("Invalid key " + key);
	}

	public SerializationCache.CacheElementType getCacheType() {
		return SerializationCache.CacheElementType.ChartSeriesCache;
	}
}
