/*
 * Pastes a measure reference through a clipboard stub into a provider built around one profile,
 * whose subscription already holds another reference, then searches the subscription by identity
 * for the pasted reference.
 */
package com.dynatrace.diagnostics.client.domain.configuration.application;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dynatrace.diagnostics.core.realtime.measures.MeasureReference;
import com.dynatrace.diagnostics.sdk.dashboard.copypaste.ClipboardAccessor;
import com.dynatrace.diagnostics.server.shared.ApplicationConfig;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

import org.eclipse.swt.dnd.Transfer;
import org.junit.jupiter.api.Test;

/**
 * Pasting monitor measures into a profile whose subscription holds a reference without a
 * resolved measure.
 */
class MonitorConfigurationComponentDataProviderTest {

	@Test
	void pastedMeasuresAreAddedBesideAReferenceWithoutMeasure() {
		ApplicationConfig applicationConfig = new ApplicationConfig("Profile", null);
		MeasureReference<?> unresolved = new MeasureReference<>("unresolved", "unresolved", "metric", "group", "", "", "", "", null);
		applicationConfig.getMeasureSubscription().add(unresolved);
		final MeasureReference<?> pasted = new MeasureReference<>("pasted", "pasted", "metric", "group", "", "", "", "", null);

		// The profile is the only collaborator given; all the others are null, so paste must work
		// from the profile alone.
		MonitorConfigurationComponentDataProvider provider = new MonitorConfigurationComponentDataProvider(null, null, applicationConfig, null, null, null);
		// The stub always reports clipboard data. Only a request typed as MeasureReference gets
		// the pasted reference; any other typed request gets an empty list, and an untyped request
		// gets an empty collection.
		provider.paste(new ClipboardAccessor() {
			@Override
			public boolean isClipboardHoldingData(Transfer[] transfers) {
				return true;
			}

			@Override
			public Collection<?> receiveUntyped(Transfer transfer) {
				return Collections.emptyList();
			}

			@SuppressWarnings("unchecked")
			@Override
			public <T> Collection<T> receive(Class<T> clazz, Transfer transfer) {
				// A fresh ArrayList rather than the immutable singleton, so the provider can
				// modify what it receives.
				return clazz == MeasureReference.class ? (Collection<T>) new ArrayList<Object>(Collections.singletonList(pasted)) : new ArrayList<T>();
			}
		});

		// Compared with ==, so only the pasted object itself counts, not an equal copy.
		boolean added = false;
		for (Object measureReference : applicationConfig.getMeasureSubscription()) {
			added |= measureReference == pasted;
		}
		assertTrue(added);
	}
}
