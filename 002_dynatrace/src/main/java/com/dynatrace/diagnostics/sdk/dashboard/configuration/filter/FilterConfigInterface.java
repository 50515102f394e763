package com.dynatrace.diagnostics.sdk.dashboard.configuration.filter;

import java.beans.PropertyChangeListener;
import java.util.Collection;

import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.criterias.AbstractFilterCriterion;

/**
 * A set of filter criteria, at most one of each class, that together restrict the data a
 * dashboard or dashlet shows.
 */
public interface FilterConfigInterface {

	/** The criterion of the class (or a subclass of it); null if the config holds none. */
	<T extends AbstractFilterCriterion> T getCriterion(Class<T> criterionClass);

	/** The criteria that are instances of the class. */
	<T extends AbstractFilterCriterion> Collection<T> getCriteria(Class<T> criterionClass);

	/** The criteria that restrict anything. */
	Collection<AbstractFilterCriterion> getActiveCriteria();

	/** All criteria the config holds; the live collection. */
	Collection<AbstractFilterCriterion> getAllCriteria();

	/** Whether one of the criteria restricts anything. */
	boolean isActive();

	/** The summaries of the active criteria. */
	String getSummary();

	/** Replaces the criteria by copies of those of the other config. */
	void copyStateFrom(FilterConfigInterface other);

	void addPropertyChangeListener(PropertyChangeListener listener);

	void removePropertyChangeListener(PropertyChangeListener listener);
}
