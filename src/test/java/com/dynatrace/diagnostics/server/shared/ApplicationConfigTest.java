/*
 * Checks that ApplicationConfig.deleteCascade, given a measure reference, removes from the profile
 * a transaction config reference whose transaction has a null measure list.
 */
package com.dynatrace.diagnostics.server.shared;

import static org.junit.jupiter.api.Assertions.assertFalse;

import org.junit.jupiter.api.Test;

import com.dynatrace.diagnostics.core.realtime.measures.JmxMeasure;
import com.dynatrace.diagnostics.core.realtime.measures.MeasureReference;
import com.dynatrace.diagnostics.core.realtime.measures.MetricGroupFactory;
import com.dynatrace.diagnostics.core.realtime.measures.MetricReference;

class ApplicationConfigTest {

	@Test
	void deletingAMeasureDropsATransactionWithoutMeasureList() {
		ApplicationConfig profile = new ApplicationConfig("shop", MetricGroupFactory.instance());
		TransactionConfig transaction = new TransactionConfig();
		// A null list rather than an empty one is the case under test; the assertion expects the
		// transaction to be dropped all the same.
		transaction.setMeasureReferences(null);
		TransactionConfigReference checkout = new TransactionConfigReference("checkout", transaction);
		profile.getTransactionConfigs().add(checkout);
		String jvm = MetricGroupFactory.instance().createJvmMetricGroup().getKeyId();
		MetricReference metric = MetricGroupFactory.instance().findMetricByMetricAndMetricGroupKeyId("Loaded Classes", jvm);

		profile.deleteCascade(new MeasureReference<>("Loaded Classes - shop", new JmxMeasure(metric)), true);

		assertFalse(profile.getTransactionConfigs().contains(checkout));
	}
}
