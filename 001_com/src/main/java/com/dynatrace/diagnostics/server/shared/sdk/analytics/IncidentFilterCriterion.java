/*
 * Dashboard filter criterion for incidents with three independent dimensions: rules, severities
 * and states. Each has a mode (all or selected) and a collection of chosen values. Setters replace
 * the contents of the final collections in place and fire property changes under keys that
 * changesState and changesSummary both recognise. isActive and getSummary derive their answers
 * from the modes and the collection sizes, with getSummary building one phrase per narrowing
 * dimension and joining them. Configuration round-trips through a memento; restoring goes through
 * the setters, so it fires the same events as edits do.
 */
package com.dynatrace.diagnostics.server.shared.sdk.analytics;

import com.dynatrace.diagnostics.core.incidents.IncidentState;
import com.dynatrace.diagnostics.global.AgentGroupReference;
import com.dynatrace.diagnostics.global.ClientServerConstants.Severity;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.criterias.AbstractFilterCriterion;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.criterias.ExternalFilterStringTranslation;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.criterias.FilterTranslatorIndex;
import com.dynatrace.diagnostics.sdk.memento.AbstractStatefulObject;
import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;
import com.dynatrace.diagnostics.sdk.ui.utils.TextUtils;
import com.dynatrace.diagnostics.server.shared.RuleConfigReference;
import com.dynatrace.diagnostics.util.serializer.ExcludeFromSerializer;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.logging.Logger;

@SerializedBy("com.dynatrace.diagnostics.core.serialization.MementoSerializationFactory")
public class IncidentFilterCriterion extends AbstractFilterCriterion {

	/**
	 * In isActive and getSummary, selected counts as narrowing regardless of how many rules are
	 * chosen, and all ignores the collection.
	 */
	public enum RulesMode {
		all, selected
	}

	public enum SeveritiesMode {
		all, selected
	}

	public enum StatesMode {
		all, selected
	}

	/**
	 * Used to tell a partial selection from a full one: selecting every severity or state is
	 * treated like all.
	 */
	public final static int ALL_SEVERITIES_SIZE = Severity.values().length;
	public final static int ALL_STATES_SIZE = IncidentState.values().length;

	private static final Logger LOG = Logger.getLogger(IncidentFilterCriterion.class.getName());

	private static final String TYPE_ID = "incident";
	private static final String RULES_MODE_KEY = "rulesmode"; //$NON-NLS-1$
	private static final String RULES_KEY = "rules"; //$NON-NLS-1$
	private static final String SEVERITIES_MODE_KEY = "severitiesmode"; //$NON-NLS-1$
	private static final String SEVERITIES_KEY = "severities"; //$NON-NLS-1$
	private static final String STATES_MODE_KEY = "statesmode"; //$NON-NLS-1$
	private static final String STATES_KEY = "states"; //$NON-NLS-1$

	private static final RulesMode DEFAULT_RULES_MODE = RulesMode.all;
	private static final SeveritiesMode DEFAULT_SEVERITIES_MODE = SeveritiesMode.all;
	private static final StatesMode DEFAULT_STATES_MODE = StatesMode.all;

	static {
		// Runs once when the class initialises and registers an IncidentFilterTranslator for the
		// key "if".
		FilterTranslatorIndex.registerExternalFilterHandler("if", new IncidentFilterTranslator());
	}

	private RulesMode rulesMode = DEFAULT_RULES_MODE;

	/**
	 * The collections are final; setters mutate their contents, so references handed out by the
	 * getters remain live.
	 */
	@ExcludeFromSerializer(value = "com.dynatrace.diagnostics.core.serialization.MementoSerializationFactory", initializedIfParent = "com.dynatrace.diagnostics.server.serialization.serializer.ClientServerRuleConfigReferenceSerializer30")
	private final Collection<RuleConfigReference> rules = new ArrayList<RuleConfigReference>();

	private SeveritiesMode severitiesMode = DEFAULT_SEVERITIES_MODE;
	private final Collection<Severity> severities = new ArrayList<Severity>();

	private StatesMode statesMode = DEFAULT_STATES_MODE;
	private final Collection<IncidentState> states = new ArrayList<IncidentState>();

	public RulesMode getRulesMode() {
		return rulesMode;
	}

	public void setRulesMode(RulesMode mode) {
		RulesMode prevMode = this.rulesMode;
		this.rulesMode = mode;
		firePropertyChange(RULES_MODE_KEY, prevMode, mode);
	}

	/**
	 * Returns the live collection; editing it directly fires no property change.
	 */
	public Collection<RuleConfigReference> getRules() {
		return rules;
	}

	public void setRules(Collection<RuleConfigReference> rules) {
		// Snapshots the old contents before clearing, so the event's old value is not the same
		// mutated collection; the new value is the caller's collection as passed.
		Collection<RuleConfigReference> prev = new ArrayList<RuleConfigReference>(this.rules);
		this.rules.clear();
		this.rules.addAll(rules);
		firePropertyChange(RULES_KEY, prev, rules);
	}

	public SeveritiesMode getSeveritiesMode() {
		return severitiesMode;
	}

	public void setSeveritiesMode(SeveritiesMode mode) {
		SeveritiesMode prevMode = this.severitiesMode;
		this.severitiesMode = mode;
		firePropertyChange(SEVERITIES_MODE_KEY, prevMode, mode);
	}

	public Collection<Severity> getSeverities() {
		return severities;
	}

	public void setSeverities(Collection<Severity> severities) {
		Collection<Severity> prev = new ArrayList<Severity>(this.severities);
		this.severities.clear();
		this.severities.addAll(severities);
		firePropertyChange(SEVERITIES_KEY, prev, severities);
	}

	public StatesMode getStatesMode() {
		return statesMode;
	}

	public void setStatesMode(StatesMode mode) {
		StatesMode prevMode = this.statesMode;
		this.statesMode = mode;
		firePropertyChange(STATES_MODE_KEY, prevMode, mode);
	}

	public Collection<IncidentState> getStates() {
		return states;
	}

	public void setStates(Collection<IncidentState> states) {
		Collection<IncidentState> prev = new ArrayList<IncidentState>(this.states);
		this.states.clear();
		this.states.addAll(states);
		firePropertyChange(STATES_KEY, prev, states);
	}

	@Override
	public boolean changesState(PropertyChangeEvent event) {
		String propertyName = event.getPropertyName();
		return RULES_MODE_KEY.equals(propertyName) || RULES_KEY.equals(propertyName) || SEVERITIES_MODE_KEY.equals(propertyName) || SEVERITIES_KEY.equals(propertyName) || STATES_MODE_KEY.equals(propertyName)
				|| STATES_KEY.equals(propertyName);
	}

	@Override
	public boolean changesSummary(PropertyChangeEvent event) {
		return changesState(event);
	}

	@Override
	protected AbstractStatefulObject createInstanceForCopy() {
		return new IncidentFilterCriterion();
	}

	/**
	 * {@inheritDoc}
	 *
	 * Returns string describing which states, severities and rules this filter takes into account
	 */
	@Override
	public String getSummary() {
		RulesMode rulesMode = getRulesMode();
		SeveritiesMode severitiesMode = getSeveritiesMode();
		// Only when all three modes are all does the summary use the single all-incidents message.
		if (rulesMode == RulesMode.all && severitiesMode == SeveritiesMode.all && statesMode == StatesMode.all) {
			return Messages.IncidentFilterCriterion_SUMMARY_ALL;
		}
		List<String> filterDescription = new ArrayList<String>(3);
		if (rulesMode == RulesMode.selected) {
			// Singular or plural wording only; the rule count itself is not shown.
			filterDescription.add(getRules().size() == 1 ? Messages.IncidentFilterCriterion_SUMMARY_INCIDENT_RULE : Messages.IncidentFilterCriterion_SUMMARY_INCIDENT_RULES);
		}
		if (severitiesMode == SeveritiesMode.selected) {
			// Concise wording (without the word incident) is used once an earlier phrase exists.
			// Rules selected plus only warning gives the rule phrase followed by
			// SUMMARY_WARNING_SEVERITY, not SUMMARY_WARNING_INCIDENT_SEVERITY.
			boolean concise = filterDescription.size() > 0;
			Collection<Severity> severities;
			int severitiesSize = (severities = getSeverities()).size();
			// An empty or full severity selection adds no phrase, even though the mode is
			// selected.
			if (severitiesSize > 0 && severitiesSize < ALL_SEVERITIES_SIZE) {
				if (severitiesSize == 1) {
					Severity severity = severities.iterator().next();
					switch (severity) {
						case informational:
							filterDescription.add(concise ? Messages.IncidentFilterCriterion_SUMMARY_INFORMATIONAL_SEVERITY : Messages.IncidentFilterCriterion_SUMMARY_INFORMATIONAL_INCIDENT_SEVERITY);
							break;
						case warning:
							filterDescription.add(concise ? Messages.IncidentFilterCriterion_SUMMARY_WARNING_SEVERITY : Messages.IncidentFilterCriterion_SUMMARY_WARNING_INCIDENT_SEVERITY);
							break;
						case severe:
							filterDescription.add(concise ? Messages.IncidentFilterCriterion_SUMMARY_SEVERE_SEVERITY : Messages.IncidentFilterCriterion_SUMMARY_SEVERE_INCIDENT_SEVERITY);
							break;
						default:
							LOG.warning("Unhandled Severity type");
							filterDescription.add(concise ? Messages.IncidentFilterCriterion_SUMMARY_UNHANDLED_SEVERITY : Messages.IncidentFilterCriterion_SUMMARY_UNHANDLED_INCIDENT_SEVERITY);
					}
				} else {
					// With two selected severities, the number message is merged with the argument
					// 2.
					if (concise)
						filterDescription.add(TextUtils.merge(Messages.IncidentFilterCriterion_SUMMARY_NUMBER_OF_SEVERITIES, new Object[] { severitiesSize }));
					else
						filterDescription.add(TextUtils.merge(Messages.IncidentFilterCriterion_SUMMARY_NUMBER_OF_INCIDENT_SEVERITIES, new Object[] { severitiesSize }));
				}
			}
		}
		if (statesMode == StatesMode.selected) {
			// Concise here when a rule or severity phrase was already added.
			boolean concise = filterDescription.size() > 0;
			Collection<IncidentState> states;
			int statesSize = (states = getStates()).size();
			if (statesSize > 0 && statesSize < ALL_STATES_SIZE) {
				if (statesSize == 1) {
					IncidentState state = states.iterator().next();
					switch (state) {
						case Created:
							filterDescription.add(concise ? Messages.IncidentFilterCriterion_SUMMARY_CREATED_STATE : Messages.IncidentFilterCriterion_SUMMARY_CREATED_INCIDENT_STATE);
							break;
						case InProgress:
							filterDescription.add(concise ? Messages.IncidentFilterCriterion_SUMMARY_IN_PROGRESS_STATE : Messages.IncidentFilterCriterion_SUMMARY_IN_PROGRESS_INCIDENT_STATE);
							break;
						case Confirmed:
							filterDescription.add(concise ? Messages.IncidentFilterCriterion_SUMMARY_CONFIRMED_STATE : Messages.IncidentFilterCriterion_SUMMARY_CONFIRMED_INCIDENT_STATE);
							break;
						default:
							LOG.warning("Unhandled IncidentState type");
							// The unhandled-state message has no concise variant.
							filterDescription.add(Messages.IncidentFilterCriterion_SUMMARY_UNHANDLED);
					}
				} else {
					if (concise)
						filterDescription.add(TextUtils.merge(Messages.IncidentFilterCriterion_SUMMARY_NUMBER_OF_STATES, new Object[] { statesSize }));
					else
						filterDescription.add(TextUtils.merge(Messages.IncidentFilterCriterion_SUMMARY_NUMBER_OF_INCIDENT_STATES, new Object[] { statesSize }));
				}
			}
		}
		// The collected phrases are joined into one enumeration with "and".
		return TextUtils.enumerateWithAnd(filterDescription);
	}

	@Override
	public String getTypeId() {
		return TYPE_ID;
	}

	@Override
	public boolean isActive() {
		// Active if rules are selected, or if severities or states are selected with a count
		// differing from the full count. An empty selection counts as active, but a full one does
		// not.
		return (getRulesMode() == RulesMode.selected) || (getSeveritiesMode() == SeveritiesMode.selected && getSeverities().size() != ALL_SEVERITIES_SIZE) || (getStatesMode() == StatesMode.selected && getStates().size() != ALL_STATES_SIZE);
	}

	@Override
	public boolean isApplicableForDashboards() {
		return true;
	}

	protected void restoreConfiguration(MementoInterface memento, StatefulObjectCacheInterface cache) {
		// Rules are read from children named "incidentrule", which must match the names
		// saveConfiguration produces through the cache.
		MementoInterface[] ruleChildren = memento.getChildren("incidentrule");
		// Missing keys fall back to the all defaults, and each setter call fires its property
		// change during restore.
		setRulesMode(memento.getEnum(RULES_MODE_KEY, DEFAULT_RULES_MODE));
		Collection<RuleConfigReference> rules = new ArrayList<RuleConfigReference>();
		for (MementoInterface child : ruleChildren) {
			rules.add(cache.restoreObjectState(child, new RuleConfigReference()));
		}
		setRules(rules);
		setSeveritiesMode(memento.getEnum(SEVERITIES_MODE_KEY, DEFAULT_SEVERITIES_MODE));
		// A missing array restores as an empty list.
		setSeverities(Arrays.asList(memento.getEnumArray(SEVERITIES_KEY, new Severity[0], Severity.class)));
		setStatesMode(memento.getEnum(STATES_MODE_KEY, DEFAULT_STATES_MODE));
		setStates(Arrays.asList(memento.getEnumArray(STATES_KEY, new IncidentState[0], IncidentState.class)));
	}

	protected void saveConfiguration(MementoInterface memento, MementoCacheInterface cache) {
		// Values are stored under keys, so the write order does not matter to
		// restoreConfiguration.
		memento.putEnum(RULES_MODE_KEY, getRulesMode());
		for (RuleConfigReference rule : getRules()) {
			cache.addMementoChild(memento, rule);
		}
		memento.putEnum(SEVERITIES_MODE_KEY, getSeveritiesMode());
		Collection<Severity> severities = getSeverities();
		memento.putEnumArray(SEVERITIES_KEY, severities.toArray(new Severity[severities.size()]));
		memento.putEnum(STATES_MODE_KEY, getStatesMode());
		Collection<IncidentState> states = getStates();
		memento.putEnumArray(STATES_KEY, states.toArray(new IncidentState[states.size()]));
	}

	@Override
	public boolean renameAgentGroup(AgentGroupReference groupRef, String newName, String originalName) {
		return false;
	}

	@Override
	public boolean renameBusinessTransaction(String name, String newName) {
		return false;
	}

	@Override
	public boolean renameIncidentRule(String name, String newName) {
		boolean result = false;
		// Renames every reference whose key matches, not just the first, by editing the references
		// in place without firing an event.
		for (RuleConfigReference rule : getRules()) {
			if (rule.getKeyId().equals(name)) {
				rule.setKeyId(newName);
				result = true;
			}
		}
		return result;
	}

	@Override
	public boolean renameHost(String name, String newName) {
		return false;
	}

	@Override
	public boolean renameHostGroup(String name, String newName) {
		return false;
	}

	@Override
	public ExternalFilterStringTranslation<IncidentFilterCriterion, IncidentFilterTranslator> createExternalFilterStringTranslation() {
		// Builds a new translator for each call, bound to this criterion.
		return new ExternalFilterStringTranslation<IncidentFilterCriterion, IncidentFilterTranslator>(new IncidentFilterTranslator(), this);
	}

}
