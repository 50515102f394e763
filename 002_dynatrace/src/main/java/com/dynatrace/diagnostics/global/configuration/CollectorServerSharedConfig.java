/*
 * Holds two ordered lists of HTTP header names, one for client addresses and one for hosts, plus a
 * nested DbAgentsConfig. Both lists start from the default arrays and are written to the memento
 * as one "header" child per entry, in list order. Restoring replaces a list only when its parent
 * node is present. Getters hand out copies, and setters replace the contents and fire a property
 * change only when the new list differs.
 */
package com.dynatrace.diagnostics.global.configuration;

import com.dynatrace.diagnostics.global.dbagent.DbAgentsConfig;
import com.dynatrace.diagnostics.sdk.dashboard.AbstractEditableConfig;
import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@SerializedBy({
	"com.dynatrace.diagnostics.collector.shared.protocol.server.CollectorControlChannelSerializationFactory",
	"com.dynatrace.diagnostics.core.serialization.MementoSerializationFactory",
	"com.dynatrace.diagnostics.collector.shared.CollectorServerSerializationFactory"
})
public class CollectorServerSharedConfig extends AbstractEditableConfig {

	public static final String MEMENTO_TYPE_ID = "collectorserversharedconfig";

	private static final String ipHeadersKey = "ipheaders";
	private static final String hostHeadersKey = "hostheaders";
	private static final String headerKey = "header";

	public CollectorServerSharedConfig() {
		// Field initializers run before this body, so ipHeaders already exists here, while the
		// final hostHeaders has to be assigned in the constructor.
		ipHeaders.addAll(Arrays.asList(DEFAULT_IP_HEADERS));
		hostHeaders = new ArrayList<String>();
		hostHeaders.addAll(Arrays.asList(DEFAULT_HOST_HEADERS));
	}

	public static final String[] DEFAULT_IP_HEADERS = {
		"rproxy_remote_address",
		"True-Client-IP",
		"X-Client-Ip",
		"X-Forwarded-For",
		"X-Http-Client-Ip"
	};

	private final List<String> ipHeaders = new ArrayList<String>();

	public static final String[] DEFAULT_HOST_HEADERS = {
		"X-Forwarded-Host",
		"X-Host",
		"Host"
	};

	private final List<String> hostHeaders;

	private final DbAgentsConfig dbAgentsConfig = new DbAgentsConfig();

	@Override
	public void saveState(MementoInterface memento, MementoCacheInterface mementoCache) {

		MementoInterface ipHeadersMemento = memento.createChild(ipHeadersKey);

		for (String ipHeader : ipHeaders) {
			// Each header becomes its own child node, and the name is stored under that same key
			// inside it.
			ipHeadersMemento.createChild(headerKey).putString(headerKey, ipHeader);
		}

		MementoInterface hostHeadersMemento = memento.createChild(hostHeadersKey);

		for (String hostHeader : hostHeaders) {
			hostHeadersMemento.createChild(headerKey).putString(headerKey, hostHeader);
		}

		dbAgentsConfig.saveState(memento.createChild(DbAgentsConfig.MEMENTO_TYPE_ID), mementoCache);
	}

	@Override
	protected void restoreValidatedState(MementoInterface memento,
			StatefulObjectCacheInterface cache) {

		MementoInterface ipHeadersMemento = memento.getChild(ipHeadersKey);

		// A missing node leaves the current list untouched, defaults included, while a node that
		// is present but has no children yields an empty list.
		if (ipHeadersMemento != null) {
			// clear the existing list
			ipHeaders.clear();

			MementoInterface[] headerMementos = ipHeadersMemento.getChildren(headerKey);

			for (MementoInterface headerMemento : headerMementos) {

				String header = headerMemento.getString(headerKey, null);

				// An entry without a string value is skipped rather than added as null.
				if (header != null) {
					ipHeaders.add(header);
				}
			}
		}

		MementoInterface hostHeadersMemento = memento.getChild(hostHeadersKey);

		if (hostHeadersMemento != null) {
			// clear the existing list
			hostHeaders.clear();

			MementoInterface[] headerMementos = hostHeadersMemento.getChildren(headerKey);

			for (MementoInterface headerMemento : headerMementos) {

				String header = headerMemento.getString(headerKey, null);

				if (header != null) {
					hostHeaders.add(header);
				}
			}
		}

		MementoInterface dbAgentsMemento = memento.getChild(DbAgentsConfig.MEMENTO_TYPE_ID);
		// The nested config is restored in place because the field is final and callers of
		// getDbAgentsConfig hold the same object.
		if (dbAgentsMemento != null) {
			dbAgentsConfig.restoreState(dbAgentsMemento, cache);
		}
	}

	@Override
	public String getMementoTypeId() {
		return MEMENTO_TYPE_ID;
	}

	public DbAgentsConfig getDbAgentsConfig() {
		return dbAgentsConfig;
	}

	public List<String> getIpHeadersList() {
		return new ArrayList<String>(ipHeaders);
	}

	public void setIpHeadersList(List<String> value) {
		if (value == null) {
			throw new NullPointerException();
		}
		// List.equals also compares order, so ["A","B"] against ["B","A"] counts as a change that
		// replaces the contents and fires the event.
		if (!ipHeaders.equals(value)) {
			ipHeaders.clear();
			ipHeaders.addAll(value);
			firePropertyChange(ipHeadersKey, null, ipHeaders);
		}
	}

	public List<String> getHostHeadersList() {
		return new ArrayList<String>(hostHeaders);
	}

	public void setHostHeadersList(List<String> value) {
		if (value == null) {
			throw new NullPointerException();
		}
		if (!hostHeaders.equals(value)) {
			hostHeaders.clear();
			hostHeaders.addAll(value);
			firePropertyChange(hostHeadersKey, null, value);
		}
	}

	// Copies only the two header lists, through the setters, so an event fires only for a list
	// that differs. dbAgentsConfig is left as it is.
	public void setFrom(CollectorServerSharedConfig other) {
		setIpHeadersList(other.getIpHeadersList());
		setHostHeadersList(other.getHostHeadersList());
	}
}
