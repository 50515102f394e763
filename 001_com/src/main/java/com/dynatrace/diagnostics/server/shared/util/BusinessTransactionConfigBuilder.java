package com.dynatrace.diagnostics.server.shared.util;

import com.dynatrace.diagnostics.global.AggregatorType;
import com.dynatrace.diagnostics.server.shared.TransactionDataConfig;
import com.dynatrace.diagnostics.types.purepath.ConcatenatorType;

/**
 * This class assists the builder-pattern using a fluent interface to a {@link TransactionDataConfig}
 */
public class BusinessTransactionConfigBuilder {
	private final TransactionDataConfig dataConfig;

	public BusinessTransactionConfigBuilder(TransactionDataConfig config) {
		dataConfig = config;
	}

	/**
	 * Use the last encountered measure value for further processing or trending.
	 * @return The builder itself for fluent interface purposes.
	 */
	public BusinessTransactionConfigBuilder last() {
		if (dataConfig != null) {
			dataConfig.setAggregation(AggregatorType.last);
		}
		return this;
	}

	/**
	 * Use the first encountered measure value for further processing or trending.
	 * @return The builder itself for fluent interface purposes.
	 */
	public BusinessTransactionConfigBuilder first() {
		if (dataConfig != null) {
			dataConfig.setAggregation(AggregatorType.first);
		}
		return this;
	}

	/**
	 * Use the sum of all encountered measure values for further processing or trending.
	 * @return The builder itself for fluent interface purposes.
	 */
	public BusinessTransactionConfigBuilder sum() {
		if (dataConfig != null) {
			dataConfig.setAggregation(AggregatorType.sum);
		}
		return this;
	}

	/**
	 * Use the count of all encountered measure values for further processing or trending.
	 * @return The builder itself for fluent interface purposes.
	 */
	public BusinessTransactionConfigBuilder count() {
		if (dataConfig != null) {
			dataConfig.setAggregation(AggregatorType.count);
		}
		return this;
	}

	/**
	 * Use the average of all encountered measure values for further processing or trending.
	 * @return The builder itself for fluent interface purposes.
	 */
	public BusinessTransactionConfigBuilder avg() {
		if (dataConfig != null) {
			dataConfig.setAggregation(AggregatorType.avg);
		}
		return this;
	}

	/**
	 * Logic concatenation with the next data measure for a group or filter expression
	 * @return The builder itself for fluent interface purposes.
	 */
	public BusinessTransactionConfigBuilder or() {
		if (dataConfig != null) {
			dataConfig.setConcatenator(ConcatenatorType.or);
		}
		return this;
	}
	
	/**
	 * Logic concatenation with the next data measure for a group or filter expression
	 * @return The builder itself for fluent interface purposes.
	 */
	public BusinessTransactionConfigBuilder and() {
		if (dataConfig != null) {
			dataConfig.setConcatenator(ConcatenatorType.and);
		}
		return this;
	}
	
}
