package com.dynatrace.diagnostics.sdk.ui.actions;

import com.dynatrace.diagnostics.discovery.Discovery;
import com.dynatrace.diagnostics.discovery.ExtensionInfo;
import com.dynatrace.diagnostics.discovery.ExtensionListener;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.Separator;
import org.jdom2.Element;

/**
 * Follows the extensions of one extension point whose elements contribute items to a tool bar or
 * menu, and tells its listeners about each item as bundles come and go. An element "separator" or
 * "groupMarker" (attribute "name") gives that item; any other element is made into an item by the
 * subclass. The attribute "group" of an element names the group the item goes to.
 */
public abstract class ContributionItemExtensionTracker implements ExtensionListener {

	private static final Logger logger = Logger.getLogger(ContributionItemExtensionTracker.class.getName());

	/**
	 * Is told about the items of the tracked extension point.
	 */
	public interface ContributionItemExtensionListener {

		void itemAdded(IContributionItem item, String groupName);

		void itemRemoved(String itemId);
	}

	private final String extensionPointId;

	private final List<ContributionItemExtensionListener> listeners = new CopyOnWriteArrayList<ContributionItemExtensionListener>();

	/** the items of each contributing bundle with their group names, in the order contributed */
	private final Map<String, Map<IContributionItem, String>> items = new LinkedHashMap<String, Map<IContributionItem, String>>();

	private boolean tracking = false;

	protected ContributionItemExtensionTracker(String extensionPointId) {
		this.extensionPointId = extensionPointId;
	}

	/**
	 * @return the item for the element, or null to leave the element out
	 */
	protected abstract IContributionItem createItem(Element config, ExtensionInfo info) throws Exception;

	/**
	 * The listener is told about the items known now and about every item added or removed later.
	 */
	public void addListener(ContributionItemExtensionListener listener) {
		listeners.add(listener);
		if (!tracking) {
			tracking = true;
			Discovery.instance().addExtensionListener(this);
			return;
		}
		synchronized (items) {
			for (Map<IContributionItem, String> bundleItems : items.values()) {
				for (Map.Entry<IContributionItem, String> entry : bundleItems.entrySet()) {
					listener.itemAdded(entry.getKey(), entry.getValue());
				}
			}
		}
	}

	/**
	 * Stops following the extension point; the listeners are told nothing more.
	 */
	public void removeAllListeners() {
		listeners.clear();
		if (tracking) {
			tracking = false;
			Discovery.instance().removeListener(this);
			List<Map<IContributionItem, String>> stale;
			synchronized (items) {
				stale = new ArrayList<Map<IContributionItem, String>>(items.values());
				items.clear();
			}
			for (Map<IContributionItem, String> bundleItems : stale) {
				for (IContributionItem item : bundleItems.keySet()) {
					item.dispose();
				}
			}
		}
	}

	public String getExtensionPointId() {
		return extensionPointId;
	}

	public void extensionAdded(ExtensionInfo info) {
		Map<IContributionItem, String> added = new LinkedHashMap<IContributionItem, String>();
		for (Element config : info.getConfigs()) {
			try {
				IContributionItem item;
				if ("separator".equals(config.getName())) {
					item = new Separator(config.getAttributeValue("name"));
				} else if ("groupMarker".equals(config.getName())) {
					item = new GroupMarker(config.getAttributeValue("name"));
				} else {
					item = createItem(config, info);
				}
				if (item != null) {
					added.put(item, config.getAttributeValue("group"));
				}
			} catch (Exception e) {
				logger.log(Level.WARNING, "Cannot create the item of " + config.getName() + " contributed by " + info.getBundleName(), e);
			}
		}
		synchronized (items) {
			Map<IContributionItem, String> bundleItems = items.get(info.getBundleName());
			if (bundleItems == null) {
				items.put(info.getBundleName(), added);
			} else {
				bundleItems.putAll(added);
			}
		}
		for (Map.Entry<IContributionItem, String> entry : added.entrySet()) {
			for (ContributionItemExtensionListener listener : listeners) {
				listener.itemAdded(entry.getKey(), entry.getValue());
			}
		}
	}

	public void extensionChanged(ExtensionInfo info) {
		extensionRemoved(info);
		extensionAdded(info);
	}

	public void extensionRemoved(ExtensionInfo info) {
		Map<IContributionItem, String> removed;
		synchronized (items) {
			removed = items.remove(info.getBundleName());
		}
		if (removed == null) {
			return;
		}
		for (IContributionItem item : new ArrayList<IContributionItem>(removed.keySet())) {
			for (ContributionItemExtensionListener listener : listeners) {
				listener.itemRemoved(item.getId());
			}
			item.dispose();
		}
	}

	public void serviceShutdown() {
		synchronized (items) {
			items.clear();
		}
	}
}
