/*
 * Adds views to the Eclipse extension registry while the client is running. registerViews builds
 * an org.eclipse.ui.views extension as XML text, with one view element per descriptor, under a
 * random id. registerContribution wraps that text in a plugin element and adds it on behalf of the
 * named bundle. While the contribution is added, a temporary registry listener runs the callback
 * when a delta for that id arrives.
 */
package com.dynatrace.diagnostics.client.dashboard;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Set;
import java.util.UUID;

import org.eclipse.core.runtime.ContributorFactoryOSGi;
import org.eclipse.core.runtime.IContributor;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionDelta;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.IRegistryChangeEvent;
import org.eclipse.core.runtime.IRegistryChangeListener;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.RegistryFactory;
import org.osgi.framework.Bundle;

public class ContributionManager {

	public static void registerViews(Set<ViewDescriptor> descriptors, final Runnable callback, String contributingBundle) {

		// A random id lets the listener pick out this contribution among all registry deltas.
		final String extensionId = UUID.randomUUID().toString();
		StringBuffer buffer = new StringBuffer("<extension point=\"org.eclipse.ui.views\" id=\"");
		buffer.append(extensionId);
		buffer.append("\">");

		for (ViewDescriptor descriptor : descriptors) {
			appendViewExtension(descriptor, buffer);
		}

		buffer.append("</extension>");

		String content = buffer.toString();
		registerContribution(extensionId, content, callback, contributingBundle);
	}

	private static void appendViewExtension(ViewDescriptor descriptor, StringBuffer buffer) {
		buffer.append("<view name=\"");
		// Only the name is escaped, so quotes or ampersands in it cannot break the attribute.
		buffer.append(escapeAttribute(descriptor.getName()));

		String icon = descriptor.getIcon();
		if (icon != null) {
			buffer.append("\" icon=\"");
			buffer.append(icon);
		}

		buffer.append("\" category=\"");
		buffer.append(descriptor.getCategory());
		buffer.append("\" allowMultiple=\"");
		// Every contributed view allows multiple instances.
		buffer.append("true");
		buffer.append("\" class=\"");
		buffer.append(descriptor.getClassName());
		buffer.append("\" id=\"");
		buffer.append(descriptor.getId());
		buffer.append("\"></view>");
	}

	private static String escapeAttribute(String value) {
		if (value == null) {
			return null;
		}
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&apos;");
	}

	private static void registerContribution(final String extensionId, String content, final Runnable callback, String contributingBundle) {
		IRegistryChangeListener registryChangeListener = new IRegistryChangeListener() {

			@Override
			public void registryChanged(IRegistryChangeEvent event) {
				IExtensionDelta[] deltas = event.getExtensionDeltas();

				for (IExtensionDelta delta : deltas) {
					IExtension extension = delta.getExtension();
					// The callback runs once for each delta whose extension has this
					// contribution's id.
					if (extension.getSimpleIdentifier().equals(extensionId)) {
						callback.run();
					}
				}
			}
		};

		IExtensionRegistry registry = RegistryFactory.getRegistry();
		registry.addRegistryChangeListener(registryChangeListener);

		StringBuffer buffer = new StringBuffer(content);
		// addContribution reads a plugin.xml document, so the extension must sit under a plugin
		// root element.
		buffer.insert(0, "<plugin>");
		buffer.append("</plugin>");

		ByteArrayInputStream is = new ByteArrayInputStream(buffer.toString().getBytes(Charset.forName("UTF-8")));

		try {
			Bundle bundle = Platform.getBundle(contributingBundle);
			IContributor contributor = ContributorFactoryOSGi.createContributor(bundle);
			// persist=false keeps this contribution from being stored in the registry cache.
			registry.addContribution(is, contributor, false, null, null, null);
		} finally {
			// The listener is removed even when the contribution fails, so it is active only while
			// addContribution runs.
			registry.removeRegistryChangeListener(registryChangeListener);

			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
