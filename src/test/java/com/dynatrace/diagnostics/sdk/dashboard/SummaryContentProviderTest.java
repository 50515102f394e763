/*
 * Checks that an optional twelfth field in a type line names the class of a dashlet viewer's
 * summary content provider. The viewer creates one provider bound to itself and hands back that
 * same one later. A type without the field gives a plain SummaryDetailsProvider, while a class of
 * the wrong kind is refused. Each registry is built from one inline Note line, and the viewer sits
 * on a proxy portlet that only answers getConfig.
 */
package com.dynatrace.diagnostics.sdk.dashboard;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.dynatrace.diagnostics.sdk.ui.components.details.SummaryDetailsProvider;

import java.beans.PropertyChangeEvent;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;

import org.eclipse.swt.widgets.Composite;
import org.junit.jupiter.api.Test;

/**
 * A dashlet's viewer gets the provider of its summary tooltips and details from the dashlet's type,
 * which names the provider's class in the last field of its line in the type file.
 */
class SummaryContentProviderTest {

	private static final String NOTE = "com.dynatrace.diagnostics.sdk.dashboard.test.Note";

	private static PortletTypeRegistry registry(String summaryProviderField) throws IOException {
		// Field 6 names NotePortletConfig; passing "" leaves out the provider field, while "\t"
		// plus a class name adds it as field 12.
		String line = NOTE + "\tNote\t-\t-\tuser\tcom.dynatrace.diagnostics.sdk.dashboard.NotePortletConfig\t-\t-\t-\t-\t-" + summaryProviderField + "\n";
		PortletTypeRegistry registry = new PortletTypeRegistry();
		registry.load(new ByteArrayInputStream(line.getBytes(StandardCharsets.UTF_8)), SummaryContentProviderTest.class.getClassLoader());
		return registry;
	}

	@Test
	void viewerGetsTheProviderItsTypeNamesOnce() throws Exception {
		PortletConfig<?> config = registry("\t" + NoteSummaryProvider.class.getName()).getPortletType(NOTE).createPortletConfig();
		NoteViewer viewer = new NoteViewer(portlet(config));

		SummaryDetailsProvider<String> provider = viewer.getSummaryContentProvider();
		assertEquals(NoteSummaryProvider.class, provider.getClass());
		assertSame(viewer, provider.getViewer());
		// A second call returns the same instance, so the provider is created only once per
		// viewer.
		assertSame(provider, viewer.getSummaryContentProvider());
	}

	@Test
	void typeWithoutProviderGivesAPlainOneAndAWrongClassIsRefused() throws Exception {
		// String is not a SummaryDetailsProvider, so creating the provider fails with
		// PortletInitializationException.
		assertEquals(SummaryDetailsProvider.class, registry("").getPortletType(NOTE).createSummaryContentProvider().getClass());
		assertThrows(PortletInitializationException.class,
				() -> registry("\t" + String.class.getName()).getPortletType(NOTE).createSummaryContentProvider());
	}

	/** The summary provider the test type names. */
	public static class NoteSummaryProvider extends SummaryDetailsProvider<String> {
	}

	private static PortletInterface portlet(PortletConfig<?> config) {
		// The proxy returns the given configuration for getConfig and null for every other method.
		return (PortletInterface) Proxy.newProxyInstance(SummaryContentProviderTest.class.getClassLoader(), new Class<?>[] { PortletInterface.class },
				(proxy, method, args) -> "getConfig".equals(method.getName()) ? config : null);
	}

	/**
	 * Minimal viewer whose callbacks do nothing; the test needs only its provider handling.
	 */
	private static class NoteViewer extends AbstractPortletViewer<PortletConfig<?>, DataProviderInterface> {

		NoteViewer(PortletInterface portlet) {
			super(portlet, null);
		}

		@Override
		public void createContent(Composite parent) {
		}

		@Override
		protected void configChanged(PropertyChangeEvent event) {
		}

		@Override
		protected void dataModelChanged() {
		}
	}
}
