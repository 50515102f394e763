package com.dynatrace.diagnostics.oda;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.BundleContext;

/**
 * The activator class controls the plug-in life cycle
 */
public class Activator extends Plugin {

	// The plug-in ID
	public static final String PLUGIN_ID = "com.dynatrace.diagnostics.oda"; //$NON-NLS-1$

	// The shared instance
	private static Activator plugin;

	/**
	 * Tables keyed by their own id. Every method locks this map itself before
	 * touching it.
	 */
	Map<UUID, IDataTable> data = new HashMap<UUID, IDataTable>(0);

	public void clearAllData() {
		synchronized (data) {
			data.clear();
		}
	}

	public IDataTable removeDataTable(UUID id) {
		synchronized (data) {
			return data.remove(id);
		}
	}

	/**
	 * Returns a new list of the current ids, so changing the list does not add or remove tables.
	 */
	public List<UUID> getTables() {
		synchronized (data) {
			return new ArrayList<UUID>(data.keySet());
		}
	}

	public void addDataTable(IDataTable dataTable) {
		synchronized (data) {
			// The key is taken from the table. A table whose id is already present replaces the
			// earlier one.
			data.put(dataTable.getId(), dataTable);
		}
	}

	public IDataTable getDataTable(UUID id) {
		synchronized (data) {
			return data.get(id);
		}
	}

	/**
	 * The constructor
	 */
	public Activator() {
	}

	/*
	 * (non-Javadoc)
	 * @see org.osgi.framework.BundleActivator#start(org.osgi.framework.BundleContext)
	 */
	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		// The shared instance is published only after the superclass has started.
		setPluginInstance(this);
	}

	/*
	 * (non-Javadoc)
	 * @see org.osgi.framework.BundleActivator#stop(org.osgi.framework.BundleContext)
	 */
	@Override
	public void stop(BundleContext context) throws Exception {
		// The shared instance is cleared first, so getDefault returns null once stopping begins.
		// The tables are dropped only after super.stop returns.
		setPluginInstance(null);
		super.stop(context);
		clearAllData();
	}

	public static void setPluginInstance(Activator plugin) {
		Activator.plugin = plugin;
	}

	/**
	 * Returns the shared instance
	 * 
	 * @return the shared instance
	 */
	public static Activator getDefault() {
		return plugin;
	}

}
