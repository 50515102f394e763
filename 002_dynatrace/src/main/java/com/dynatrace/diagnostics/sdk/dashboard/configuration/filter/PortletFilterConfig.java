package com.dynatrace.diagnostics.sdk.dashboard.configuration.filter;

import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.criterias.AbstractFilterCriterion;
import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.ObjectCopyException;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;

/**
 * The filter of a dashlet. It takes the criteria of the types the dashlet supports (all, when
 * none are named); for each type it either has its own criterion or holds a copy of the one of the
 * dashboard's filter ({@link #applyCritera(FilterConfigInterface)}), taken again at each change of
 * that filter ({@link #setDashboardFilterConfig(AbstractFilterConfig)}). Types inherit by default.
 */
public class PortletFilterConfig extends AbstractFilterConfig {

	private static final Logger LOG = Logger.getLogger(PortletFilterConfig.class.getName());

	private static final String MEMENTO_SPECIFIC = "specific"; //$NON-NLS-1$
	private static final String ATTRIBUTE_CLASS = "class"; //$NON-NLS-1$
	/** Fired when a type changes between inherited and dashlet-specific. */
	public static final String PROPERTY_INHERITANCE_MAP = "inheritanceMap"; //$NON-NLS-1$

	private final Set<Class<? extends AbstractFilterCriterion>> supportedTypes = new HashSet<Class<? extends AbstractFilterCriterion>>();
	/** the types for which the dashlet has its own criterion */
	private final Set<Class<? extends AbstractFilterCriterion>> specificTypes = new HashSet<Class<? extends AbstractFilterCriterion>>();
	/** the filter of the dashlet's dashboard; null while the dashlet has none */
	private transient AbstractFilterConfig dashboardFilterConfig;
	private final transient PropertyChangeListener dashboardFilterListener = event -> applyCritera(dashboardFilterConfig);

	public PortletFilterConfig() {
	}

	@SafeVarargs
	public PortletFilterConfig(Class<? extends AbstractFilterCriterion>... supportedTypes) {
		for (Class<? extends AbstractFilterCriterion> type : supportedTypes) {
			this.supportedTypes.add(type);
		}
	}

	public Collection<Class<? extends AbstractFilterCriterion>> getSupportedTypes() {
		return new ArrayList<Class<? extends AbstractFilterCriterion>>(supportedTypes);
	}

	/** Takes criteria of the given types only (of all, when none are given). */
	public void setSupportedTypes(Collection<Class<? extends AbstractFilterCriterion>> types) {
		supportedTypes.clear();
		supportedTypes.addAll(types);
	}

	@Override
	public boolean supports(Class<? extends AbstractFilterCriterion> criterionClass) {
		if (supportedTypes.isEmpty()) {
			return true;
		}
		for (Class<? extends AbstractFilterCriterion> type : supportedTypes) {
			if (type.isAssignableFrom(criterionClass)) {
				return true;
			}
		}
		return false;
	}

	/** Whether the dashlet takes the criterion of the type from the dashboard's filter. */
	public boolean isInheritedCriterion(Class<? extends AbstractFilterCriterion> type) {
		for (Class<? extends AbstractFilterCriterion> specific : specificTypes) {
			if (specific.isAssignableFrom(type) || type.isAssignableFrom(specific)) {
				return false;
			}
		}
		return true;
	}

	public void setInheritedCriterion(Class<? extends AbstractFilterCriterion> type, boolean inherited) {
		boolean changed = inherited ? specificTypes.remove(type) : specificTypes.add(type);
		if (changed) {
			setDirty(true);
			incrementRuntimeRevision();
			if (inherited) {
				// the dashboard's criterion again; where the dashboard has none, a new one, as a new dashlet holds
				AbstractFilterCriterion criterion = dashboardFilterConfig == null ? null : dashboardFilterConfig.getCriterion(type);
				try {
					addCriterion(criterion != null ? (AbstractFilterCriterion) criterion.copy() : AbstractFilterCriterion.createNewInstance(type));
				} catch (ObjectCopyException | InstantiationException | IllegalAccessException e) {
					LOG.log(Level.WARNING, "Could not inherit filter criterion " + type.getName(), e); //$NON-NLS-1$
				}
			}
			firePropertyChange(PROPERTY_INHERITANCE_MAP, Boolean.valueOf(!inherited), Boolean.valueOf(inherited));
		}
	}

	/** Follows the dashboard's filter (null for none): takes its criteria now and at each of its changes. */
	public void setDashboardFilterConfig(AbstractFilterConfig dashboardFilterConfig) {
		if (this.dashboardFilterConfig != null) {
			this.dashboardFilterConfig.removePropertyChangeListener(dashboardFilterListener);
		}
		this.dashboardFilterConfig = dashboardFilterConfig;
		if (dashboardFilterConfig != null) {
			dashboardFilterConfig.addPropertyChangeListener(dashboardFilterListener);
			applyCritera(dashboardFilterConfig);
		}
	}

	/**
	 * Takes copies of the dashboard filter's criteria for all supported types the dashlet
	 * inherits.
	 */
	public void applyCritera(FilterConfigInterface dashboardFilter) {
		for (AbstractFilterCriterion criterion : dashboardFilter.getAllCriteria()) {
			if (!supports(criterion.getClass()) || !isInheritedCriterion(criterion.getClass())) {
				continue;
			}
			try {
				addCriterion((AbstractFilterCriterion) criterion.copy());
			} catch (ObjectCopyException e) {
				LOG.log(Level.WARNING, "Could not inherit filter criterion " + criterion.getTypeId(), e); //$NON-NLS-1$
			}
		}
	}

	/** Whether the filter is a dashlet's filter that takes criteria of the type. */
	public static boolean supportsInheritance(FilterConfigInterface filterConfig, Class<? extends AbstractFilterCriterion> type) {
		return filterConfig instanceof PortletFilterConfig && ((PortletFilterConfig) filterConfig).supports(type);
	}

	/** Whether the filter is a dashlet's filter that inherits criteria of the type. */
	public static boolean supportsInheritanceAndIsInherited(FilterConfigInterface filterConfig, Class<? extends AbstractFilterCriterion> type) {
		return supportsInheritance(filterConfig, type) && ((PortletFilterConfig) filterConfig).isInheritedCriterion(type);
	}

	@Override
	public void copyStateFrom(FilterConfigInterface other) {
		super.copyStateFrom(other);
		if (other instanceof PortletFilterConfig) {
			specificTypes.clear();
			specificTypes.addAll(((PortletFilterConfig) other).specificTypes);
		}
	}

	@Override
	public void saveState(MementoInterface memento, MementoCacheInterface cache) {
		super.saveState(memento, cache);
		for (Class<? extends AbstractFilterCriterion> type : specificTypes) {
			memento.createChild(MEMENTO_SPECIFIC).putString(ATTRIBUTE_CLASS, type.getName());
		}
	}

	@Override
	protected void restoreValidatedState(MementoInterface memento, StatefulObjectCacheInterface cache) {
		super.restoreValidatedState(memento, cache);
		specificTypes.clear();
		for (MementoInterface child : memento.getChildren(MEMENTO_SPECIFIC)) {
			String className = child.getString(ATTRIBUTE_CLASS, null);
			try {
				specificTypes.add(Class.forName(className, false, getClass().getClassLoader()).asSubclass(AbstractFilterCriterion.class));
			} catch (ClassNotFoundException | RuntimeException e) {
				LOG.log(Level.WARNING, "Filter type " + className + " is ignored", e); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
	}
}
