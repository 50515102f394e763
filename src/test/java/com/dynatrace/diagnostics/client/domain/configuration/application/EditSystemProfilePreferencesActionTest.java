/*
 * Checks that deleting a transaction through the profile preferences action fetches the profile,
 * removes the transaction from it and stores that same object. A proxy communication manager
 * answers getSystemProfile immediately by invoking the callback's handleReturnValueInUI with the
 * prepared profile, so the deletion runs inside the call, and the proxy records the profile handed
 * to storeSystemProfile.
 */
package com.dynatrace.diagnostics.client.domain.configuration.application;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.dynatrace.diagnostics.client.communication.CommunicationManagerInterface;
import com.dynatrace.diagnostics.core.realtime.measures.MetricGroupFactory;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.sdk.sessions.StoredSessionReference;
import com.dynatrace.diagnostics.server.shared.ApplicationConfig;
import com.dynatrace.diagnostics.server.shared.TransactionConfig;
import com.dynatrace.diagnostics.server.shared.TransactionConfigReference;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

class EditSystemProfilePreferencesActionTest {

	/** A transaction without measures is deleted from the profile that is then saved. */
	@Test
	void deletingATransactionWithoutMeasuresRemovesIt() {
		ApplicationConfig profile = new ApplicationConfig("shop", MetricGroupFactory.instance());
		// An empty transaction config, so the transaction has no measures.
		TransactionConfigReference checkout = new TransactionConfigReference("checkout", new TransactionConfig());
		profile.getTransactionConfigs().add(checkout);
		ApplicationConfig[] stored = new ApplicationConfig[1];
		CommunicationManagerInterface communication = (CommunicationManagerInterface) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { CommunicationManagerInterface.class }, (proxy, method, args) -> {
					if ("getSystemProfile".equals(method.getName())) {
						// Looked up with the exact parameter type ApplicationConfig;
						// getDeclaredMethod throws if the callback's class declares the method
						// only with another parameter type.
						Method handle = args[0].getClass().getDeclaredMethod("handleReturnValueInUI", ApplicationConfig.class);
						handle.setAccessible(true);
						handle.invoke(args[0], profile);
					} else if ("storeSystemProfile".equals(method.getName())) {
						// The profile being saved is the third argument of the store call.
						stored[0] = (ApplicationConfig) args[2];
					}
					return null;
				});
		SessionReference session = new StoredSessionReference("shop");

		// One session, mapped to the key id of the only transaction to delete.
		new EditSystemProfilePreferencesAction().deleteTransactions(communication,
				Collections.<SessionReference, List<String>>singletonMap(session, Arrays.asList(checkout.getKeyId())));

		// Same instance, so the fetched profile was edited in place and that object was stored.
		assertSame(profile, stored[0]);
		assertFalse(profile.getTransactionConfigs().contains(checkout));
	}
}
