package com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.criterias;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Set;

import com.dynatrace.diagnostics.global.AgentGroupReference;
import com.dynatrace.diagnostics.sdk.dashboard.AbstractEditableConfig;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.TextPattern;
import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;

/**
 * One criterion of a filter configuration (a timeframe, agents, PurePaths, ...). A criterion
 * is known by its type id, tells whether it restricts anything ({@link #isActive()}) and
 * describes itself in a summary. Its state is saved under the type id; subclasses write and read
 * their own settings in {@link #saveConfiguration} and {@link #restoreConfiguration}.
 */
public abstract class AbstractFilterCriterion extends AbstractEditableConfig {

	public static final String MEMENTO_TYPE = "criterion"; //$NON-NLS-1$
	public static final String ATTRIBUTE_TYPE = "type"; //$NON-NLS-1$

	/** Separates the text of a pattern in a filter string from its match type. */
	public static final char PATTERN_MATCH_SEPARATOR = '@';

	/**
	 * Turns a part of a filter string into a criterion (the older form of
	 * {@link ExternalFilterTranslator}).
	 */
	public interface ExternalFilterHandler {
		AbstractFilterCriterion createFilterCriterionForFilterString(String filterWithMetadata, String filterWithoutMetadata,
				Set<AbstractFilterCriterion> existingFilters);
	}

	/** The id of the criterion's type, the same for all instances of a class. */
	public abstract String getTypeId();

	/** Whether the criterion restricts anything. */
	public abstract boolean isActive();

	/** A short text that says what the criterion lets pass. */
	public abstract String getSummary();

	/** Whether the criterion tests records itself or combines other criteria; simple unless a subclass says otherwise. */
	public FilterType getFilterType() {
		return FilterType.SIMPLE;
	}

	/** Sets the criterion back to its defaults; a criterion without settings of its own has nothing to reset. */
	public void reset() {
	}

	/**
	 * Whether the change alters the saved state of the criterion; every change does unless a
	 * subclass says otherwise.
	 */
	public boolean changesState(PropertyChangeEvent event) {
		return true;
	}

	/** Whether the change alters the summary. */
	public boolean changesSummary(PropertyChangeEvent event) {
		return changesState(event);
	}

	/**
	 * Takes the other criterion's settings into this one where both are of one kind.
	 *
	 * @return whether the other criterion was merged; here never
	 */
	public boolean merge(AbstractFilterCriterion otherCriterion) {
		return false;
	}

	/**
	 * @return whether reports show the criterion
	 */
	public boolean isReportable() {
		return true;
	}

	/** Whether the criterion may be set on a dashboard's filter. */
	public boolean isApplicableForDashboards() {
		return true;
	}

	public boolean renameAgentGroup(AgentGroupReference agentGroup, String oldName, String newName) {
		return false;
	}

	public boolean renameBusinessTransaction(String oldName, String newName) {
		return false;
	}

	public boolean renameIncidentRule(String oldName, String newName) {
		return false;
	}

	public boolean renameHost(String oldName, String newName) {
		return false;
	}

	public boolean renameHostGroup(String oldName, String newName) {
		return false;
	}

	/**
	 * The pair of this criterion and the translator that writes it as filter strings; null when
	 * the criterion has no filter string form.
	 */
	public ExternalFilterStringTranslation<? extends AbstractFilterCriterion, ? extends ExternalFilterTranslator<? extends AbstractFilterCriterion>> createExternalFilterStringTranslation() {
		return null;
	}

	@Override
	public String getMementoTypeId() {
		return MEMENTO_TYPE;
	}

	@Override
	public void saveState(MementoInterface memento, MementoCacheInterface cache) {
		memento.putString(ATTRIBUTE_TYPE, getTypeId());
		saveConfiguration(memento, cache);
	}

	@Override
	protected void restoreValidatedState(MementoInterface memento, StatefulObjectCacheInterface cache) {
		String type = memento.getString(ATTRIBUTE_TYPE, null);
		if (type != null && !type.equals(getTypeId())) {
			throw new IllegalArgumentException("criterion of type " + type + " cannot restore " + getTypeId()); //$NON-NLS-1$ //$NON-NLS-2$
		}
		restoreConfiguration(memento, cache);
	}

	/** Writes the settings of the criterion. */
	protected void saveConfiguration(MementoInterface memento, MementoCacheInterface cache) {
	}

	/** Reads the settings written by {@link #saveConfiguration}. */
	protected void restoreConfiguration(MementoInterface memento, StatefulObjectCacheInterface cache) {
	}

	@Override
	public String toString() {
		return getTypeId() + ": " + getSummary(); //$NON-NLS-1$
	}

	/** The criteria as a new modifiable list. */
	public static Collection<AbstractFilterCriterion> list(AbstractFilterCriterion... criteria) {
		return new ArrayList<AbstractFilterCriterion>(Arrays.asList(criteria));
	}

	/** A new instance made by the class's constructor without arguments. */
	public static <T extends AbstractFilterCriterion> T createNewInstance(Class<T> criterionClass) throws InstantiationException, IllegalAccessException {
		try {
			return criterionClass.getDeclaredConstructor().newInstance();
		} catch (NoSuchMethodException e) {
			InstantiationException ie = new InstantiationException(criterionClass.getName() + " has no constructor without arguments"); //$NON-NLS-1$
			ie.initCause(e);
			throw ie;
		} catch (java.lang.reflect.InvocationTargetException e) {
			InstantiationException ie = new InstantiationException("constructor of " + criterionClass.getName() + " failed"); //$NON-NLS-1$ //$NON-NLS-2$
			ie.initCause(e.getCause());
			throw ie;
		}
	}

	/**
	 * Sets text and match type of the pattern from a filter string part of the form
	 * {@code <text>[@<match type>]}, e.g. {@code /shop@starts}. Without a known match type the
	 * whole string is the text and the match type is the default one.
	 */
	public static void parsePattern(TextPattern pattern, String filterString) {
		int separator = filterString.lastIndexOf(PATTERN_MATCH_SEPARATOR);
		if (separator >= 0) {
			TextPattern.MatchType type = TextPattern.MatchType.fromExternalId(filterString.substring(separator + 1));
			if (type != null) {
				pattern.setText(filterString.substring(0, separator));
				pattern.setType(type);
				return;
			}
		}
		pattern.setText(filterString);
		pattern.setType(TextPattern.DEFAULT_TYPE);
	}
}
