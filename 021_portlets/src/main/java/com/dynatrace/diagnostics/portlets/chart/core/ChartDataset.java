package com.dynatrace.diagnostics.portlets.chart.core;

import com.dynatrace.diagnostics.portlets.chart.dataset.ChartPortletDatasetInterface;

import java.util.ArrayList;
import java.util.List;

import org.jfree.data.general.DatasetChangeEvent;
import org.jfree.data.general.DatasetChangeListener;
import org.jfree.data.general.DatasetGroup;

/**
 * Generic presentation of a dataset that can be used in a chart. This is a wrapper class and also implements the {@link ChartPortletDatasetInterface} interface
 * required.<br>
 * 
 * In JFreeChart some Plot implementations only accept some specialized dataset interfaces. This is why we create this subclassing hierarchy. Note that the
 * corresponding {@link Chart} class is typed accordingly.
 * 
 * @param <T>
 *            the key type
 */
public abstract class ChartDataset<T extends Comparable<T>> implements ChartPortletDatasetInterface<T> {

    /**
     * Every access goes through mutex, except getDatasetChangeListeners, which returns the live
     * list without locking.
     */
    private List<DatasetChangeListener> datasetChangeListeners = new ArrayList<DatasetChangeListener>(2);

    private DatasetGroup datasetGroup;

    /** mutex class to serialize access to datasetChangeListeners */
    private final Object mutex = new Object();

    /**
     * get the internal list of dataset change listeners.
     * 
     * @return the internal list of dataset change listeners
     */
    public List<DatasetChangeListener> getDatasetChangeListeners() {
        return datasetChangeListeners;
    }

    /**
     * Register changelistener
     * 
     * @param listener
     */
    public void addChangeListener(DatasetChangeListener listener) {
        synchronized (mutex) {
            // Duplicates are allowed and each one is notified. Removal drops one occurrence.
            datasetChangeListeners.add(listener);
        }
    }

    public void removeChangeListener(DatasetChangeListener listener) {
        synchronized (mutex) {
            datasetChangeListeners.remove(listener);
        }
    }

    /**
     * @return the datasetGroup
     */
    public DatasetGroup getGroup() {
        return datasetGroup;
    }

    /**
     * @param datasetGroup
     *            the datasetGroup to set
     */
    public void setGroup(DatasetGroup datasetGroup) {
        this.datasetGroup = datasetGroup;
    }

    @Override
    public void rechart() {
        // The event names this dataset as both source and dataset. Listeners run while mutex is
        // held. They are notified from a copy of the list, so a listener may add or remove
        // listeners; such changes take effect on the next rechart.
        DatasetChangeEvent event = new DatasetChangeEvent(this, this);
        synchronized (mutex) {
            for (DatasetChangeListener datasetChangeListener : new ArrayList<DatasetChangeListener>(datasetChangeListeners)) {
                datasetChangeListener.datasetChanged(event);
            }
        }
    }

    public abstract List<T> getKeys();

    public abstract T getKey(int index);

}
